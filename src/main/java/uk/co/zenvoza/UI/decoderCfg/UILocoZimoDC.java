/*
 * Builds a scrollable SWT panel of check boxes that each edit one bit of a locomotive's decoder
 * CVs for DC running: bit 2 of CV29, bits 6 and 7 of CV14, and thirty function-output bits spread
 * over CVs 13, 14, 840 and 841. The constructor lays out the boxes, records the CVs the panel
 * touches in sheetCVs, and then calls refresh. refresh copies the loco's current CV values into
 * the boxes, colours each box by its CV's sync state, and re-attaches the one shared listener.
 * That listener writes a toggled box back into its CV, marks the CV and the box 'U', and flags the
 * row dirty.
 */
package uk.co.zenvoza.UI.decoderCfg;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

public class UILocoZimoDC 
{
	/**
	 * Passed to every CtlUtil factory call and every Util.setSyncColour call.
	 */
	private PCTMain main;
	public UILocoRow locoRow;
	public Composite tComp;
	public ScrolledComposite sComp;
	public Composite comp;

	Button butEnableDC;
	Button butMomentum;
	Button butRegulated;
	Label labOutputs;
	/**
	 * Holds thirty boxes indexed by fLoop 0 to 29, in the order of the index-to-CV/bit mapping
	 * used in the constructor, refresh and the listener.
	 */
	Button[] butOutput;

	/**
	 * Starts false so the first refresh does not try to remove listeners that were never added.
	 */
	private boolean hasListeners;

	/**
	 * Entries are added after createUIFooter has already received this list object.
	 */
	private List<SheetCV> sheetCVs;
	private UIFooter uiFooter;
	
	public UILocoZimoDC(PCTMain main, Composite parent, Loco loco, UILocoRow locoRow)
		{
		this.main = main;
		this.locoRow = locoRow;

		// The footer is created before sComp because createPanelSComp takes it as an argument.
		tComp = CtlUtil.createTComp(parent);
		sheetCVs = new ArrayList<SheetCV>();
		uiFooter = CtlUtil.createUIFooter(main, tComp, sheetCVs, locoRow);
		sComp = CtlUtil.createPanelSComp(tComp, uiFooter);
		
      comp = CtlUtil.createPanelComp(main, sComp);

		// Used only in the final height calculation: 2 * STANDARD_V_MARGIN + 11 * (FIELD_HEIGHT +
		// STANDARD_V_SEPARATION).
		int sz = 10;
		
      butEnableDC = CtlUtil.createButton(main, comp, SWT.CHECK,
               RTStrings.get().RT_EnableDC, null, "CV#29.2",
              new FormAttachment(0, Common.STANDARD_H_MARGIN),
              new FormAttachment(0, Common.STANDARD_V_MARGIN), 
              null, null, -1, Common.FIELD_HEIGHT);
      sheetCVs.add(new SheetCV(29, 2));
      
      butMomentum = CtlUtil.createButton(main, comp, SWT.CHECK,
            RTStrings.get().RT_DCMomentum, null, "CV#14.6",
           new FormAttachment(0, Common.STANDARD_H_MARGIN),
           new FormAttachment(butEnableDC, Common.STANDARD_V_SEPARATION), 
           null, null, -1, Common.FIELD_HEIGHT);
      // Registering every bit of CVs 13, 14, 840 and 841 covers the momentum, regulated and output
      // boxes, so butRegulated adds no entry of its own.
      sheetCVs.add(new SheetCV(13, SheetCV.ALL_BITS));
      sheetCVs.add(new SheetCV(14, SheetCV.ALL_BITS));
      sheetCVs.add(new SheetCV(840, SheetCV.ALL_BITS));
      sheetCVs.add(new SheetCV(841, SheetCV.ALL_BITS));

      butRegulated = CtlUtil.createButton(main, comp, SWT.CHECK,
            RTStrings.get().RT_DCRegulated, null, "CV#14.7",
           new FormAttachment(0, Common.STANDARD_H_MARGIN),
           new FormAttachment(butMomentum, Common.STANDARD_V_SEPARATION), 
           null, null, -1, Common.FIELD_HEIGHT);

		// The label sits at the left margin, and the first row of output boxes is laid out to its
		// right.
		labOutputs = CtlUtil.createPrompt(main, comp, SWT.NONE,
				RTStrings.get().RT_PromptDCOutputs,
				new FormAttachment(0, Common.STANDARD_H_MARGIN),
				new FormAttachment(butRegulated, Common.STANDARD_V_SEPARATION), null, null, 
				Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);

		//-----------------------------------------------------------------------------------------

		// Individual function outputs
		
		butOutput = new Button[30];
		// lastCtl is the control each new box attaches to on its left, and vRel is the control it
		// sits below. The result is three rows: indices 0–13 below butRegulated, 14–21 below box
		// 13, and 22–29 below box 21.
		Control lastCtl = labOutputs;
		Control vRel = butRegulated;
		
		for (int fLoop = 0; fLoop < 30; fLoop++)
			{
			String toolTip;
			String name;
			// The mapping is: 0 and 1 are F0 forward and reverse on CV14 bits 0–1; 2–9 are F1–F8
			// on CV13 bits 0–7; 10–13 are F9–F12 on CV14 bits 2–5; 14–21 are F13–F20 on CV840;
			// 22–29 are F21–F28 on CV841. The tooltip shows this as CV#number.bit.
			switch (fLoop)
				{
				case 0:		toolTip = "CV#14.0";
								name = "F0" + RTStrings.get().RT_DropDownFwd;
								break;
								
				case 1:		toolTip = "CV#14.1";
								name = "F0" + RTStrings.get().RT_DropDownRev;
								break;
								
				case 2:		toolTip = "CV#13.0";
								name = "F1";
								break;
								
				case 3:		toolTip = "CV#13.1";
								name = "F2";
								break;

				case 4:		toolTip = "CV#13.2";
								name = "F3";
								break;

				case 5:		toolTip = "CV#13.3";
								name = "F4";
								break;

				case 6:		toolTip = "CV#13.4";
								name = "F5";
								break;

				case 7:		toolTip = "CV#13.5";
								name = "F6";
								break;

				case 8:		toolTip = "CV#13.6";
								name = "F7";
								break;

				case 9:		toolTip = "CV#13.7";
								name = "F8";
								break;

				case 10:		toolTip = "CV#14.2";
								name = "F9";
								break;

				case 11:		toolTip = "CV#14.3";
								name = "F10";
								break;

				case 12:		toolTip = "CV#14.4";
								name = "F11";
								break;

				case 13:		toolTip = "CV#14.5";
								name = "F12";
								break;

				case 14:		toolTip = "CV#840.0";
								name = "F13";
								// Starts a new row: the next box sits below the last box of the
								// previous row and restarts beside labOutputs.
								vRel = lastCtl;
								lastCtl = labOutputs;
								break;

				case 15:		toolTip = "CV#840.1";
								name = "F14";
								break;

				case 16:		toolTip = "CV#840.2";
								name = "F15";
								break;

				case 17:		toolTip = "CV#840.3";
								name = "F16";
								break;

				case 18:		toolTip = "CV#840.4";
								name = "F17";
								break;

				case 19:		toolTip = "CV#840.5";
								name = "F18";
								break;

				case 20:		toolTip = "CV#840.6";
								name = "F19";
								break;

				case 21:		toolTip = "CV#840.7";
								name = "F20";
								break;

				case 22:		toolTip = "CV#841.0";
								name = "F21";
								vRel = lastCtl;
								lastCtl = labOutputs;
								break;

				case 23:		toolTip = "CV#841.1";
								name = "F22";
								break;

				case 24:		toolTip = "CV#841.2";
								name = "F23";
								break;

				case 25:		toolTip = "CV#841.3";
								name = "F24";
								break;

				case 26:		toolTip = "CV#841.4";
								name = "F25";
								break;

				case 27:		toolTip = "CV#841.5";
								name = "F26";
								break;

				case 28:		toolTip = "CV#841.6";
								name = "F27";
								break;

				// Only index 29 reaches this branch, given the loop bounds.
				default:		toolTip = "CV#841.7";
								name = "F28";
								break;
				}
															  								
			butOutput[fLoop] = CtlUtil.createButton(main, comp, SWT.CHECK,
	            name, null, toolTip,
	            new FormAttachment(lastCtl , Common.STANDARD_H_SEPARATION_MORE),
	            new FormAttachment(vRel, Common.STANDARD_V_SEPARATION), 
	            null, null, -1, Common.FIELD_HEIGHT);
			// Each following box in the row attaches to the right of this one.
			lastCtl = butOutput[fLoop];
			}
		
		//-----------------------------------------------------------------------------------------

		CtlUtil.setSCompSize(sComp, comp, Common.PANEL_MIN_WIDTH_DC, Common.STANDARD_V_MARGIN * 2 + (sz + 1) * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION));

		hasListeners = false;
		// hasListeners is false at this point, so refresh skips the removal step and only adds
		// listeners.
		refresh();
		}

	//*************************************************************************************
	
	/**
	 * Refresh all the fields who's colour depend on if they match the decoder or not
	 */
	public void refresh()
		{
		// Removing before refresh re-adds the listeners keeps each button at a single
		// registration, so one click writes its CV once.
		if (hasListeners)
			{
			butEnableDC.removeSelectionListener(butSelListener);
			butMomentum.removeSelectionListener(butSelListener);
			butRegulated.removeSelectionListener(butSelListener);
			for (int fLoop = 0; fLoop < 30; fLoop++)
				{
				butOutput[fLoop].removeSelectionListener(butSelListener);
				}
			}
		
		boolean bitState;
		char syncState;

		int cv;
		
		// The DC box mirrors bit 2 of CV29 and takes its colour from CV29's sync state.
		bitState = Util.isBitSet(locoRow.loco.getLocoCVValue(29), 2);
		butEnableDC.setSelection(bitState);
		syncState = locoRow.loco.getCVSyncState(29);
		Util.setSyncColour(main, butEnableDC, syncState);

		// Each CV is read once here, and the loop below picks the matching value by CV number.
		int cv14 = locoRow.loco.getLocoCVValue(14);
		int cv13 = locoRow.loco.getLocoCVValue(13);
		int cv840 = locoRow.loco.getLocoCVValue(840);
		int cv841 = locoRow.loco.getLocoCVValue(841);

		bitState = Util.isBitSet(cv14, 6);
		butMomentum.setSelection(bitState);

		bitState = Util.isBitSet(cv14, 7);
		butRegulated.setSelection(bitState);

		// Momentum and regulated both live in CV14, so they share its sync colour.
		syncState = locoRow.loco.getCVSyncState(14);
		Util.setSyncColour(main, butMomentum, syncState);
		Util.setSyncColour(main, butRegulated, syncState);

		for (int fLoop = 0; fLoop < 30; fLoop++)
			{
			int cvNum, bit;

			// This must stay identical to the constructor's mapping; for example, fLoop 12 is F11
			// on CV14 bit 4.
			switch (fLoop)
				{
				case 0:		cvNum = 14;
								bit = 0;
								break;
								
				case 1:		cvNum = 14;
								bit = 1;
								break;
								
				case 2:		cvNum = 13;
								bit = 0;
								break;

				case 3:		cvNum = 13;
								bit = 1;
								break;

				case 4:		cvNum = 13;
								bit = 2;
								break;

				case 5:		cvNum = 13;
								bit = 3;
								break;

				case 6:		cvNum = 13;
								bit = 4;
								break;

				case 7:		cvNum = 13;
								bit = 5;
								break;

				case 8:		cvNum = 13;
								bit = 6;
								break;

				case 9:		cvNum = 13;
								bit = 7;
								break;

				case 10:		cvNum = 14;
								bit = 2;
								break;

				case 11:		cvNum = 14;
								bit = 3;
								break;

				case 12:		cvNum = 14;
								bit = 4;
								break;

				case 13:		cvNum = 14;
								bit = 5;
								break;

				case 14:		cvNum = 840;
								bit = 0;
								break;

				case 15:		cvNum = 840;
								bit = 1;
								break;

				case 16:		cvNum = 840;
								bit = 2;
								break;

				case 17:		cvNum = 840;
								bit = 3;
								break;

				case 18:		cvNum = 840;
								bit = 4;
								break;

				case 19:		cvNum = 840;
								bit = 5;
								break;

				case 20:		cvNum = 840;
								bit = 6;
								break;

				case 21:		cvNum = 840;
								bit = 7;
								break;

				case 22:		cvNum = 841;
								bit = 0;
								break;

				case 23:		cvNum = 841;
								bit = 1;
								break;

				case 24:		cvNum = 841;
								bit = 2;
								break;

				case 25:		cvNum = 841;
								bit = 3;
								break;

				case 26:		cvNum = 841;
								bit = 4;
								break;

				case 27:		cvNum = 841;
								bit = 5;
								break;

				case 28:		cvNum = 841;
								bit = 6;
								break;

				default:		cvNum = 841;
								bit = 7;
								break;
				}

			switch (cvNum)
				{
				case 14:		cv = cv14;
								break;
								
				case 841:	cv = cv841;
								break;

				case 840:	cv = cv840;
								break;

				// cvNum is always 13, 14, 840 or 841 here, so this branch serves only CV13.
				default:		cv = cv13;
								break;
				}
			
			// For example, if cv13 is 5 (binary 101), F1 (fLoop 2, bit 0) and F3 (fLoop 4, bit 2)
			// are ticked and F2 is cleared.
			butOutput[fLoop].setSelection(Util.isBitSet(cv, bit));
			syncState = locoRow.loco.getCVSyncState(cvNum);
			Util.setSyncColour(main, butOutput[fLoop], syncState);
			}

		// Listeners are attached only after every selection and colour has been set.
		butEnableDC.addSelectionListener(butSelListener);
		butMomentum.addSelectionListener(butSelListener);
		butRegulated.addSelectionListener(butSelListener);
		for (int fLoop = 0; fLoop < 30; fLoop++)
			{
			butOutput[fLoop].addSelectionListener(butSelListener);
			}

		hasListeners = true;
		
		// The footer is refreshed last, after all the boxes show the current values.
		uiFooter.refresh();
		}

	/**
	 * Dispose of held resources
	 */
	public void dispose()
		{
		// Clears the row reference and disposes the scrolled composite; the null and isDisposed
		// checks let dispose be called more than once.
		locoRow = null;
		
		if ((sComp != null) && (!sComp.isDisposed()))
			sComp.dispose();
		sComp = null;
		}

	
	/**
	 * Writes the toggled check box bit back into the matching loco CV
	 */
	SelectionListener butSelListener = new SelectionListener()
		{
		// Finds the clicked box by comparing widgets. Each branch reads the CV's current value,
		// sets or clears one bit to match the box, and stores it with NOCHANGE for the other two
		// arguments. The CV is marked 'U' only when setLocoCV returns an entry, but the box is
		// coloured 'U' and the row marked dirty either way.
		public void widgetSelected(SelectionEvent e)
			{
			if (e.widget.equals(butEnableDC))
				{
				// For example, if CV29 is 6 (binary 110), unticking the box clears bit 2 and
				// stores 2.
				int new29 = Util.setBit(locoRow.loco.getLocoCVValue(29), 2, butEnableDC.getSelection());
				LocoCV locCV = locoRow.loco.setLocoCV(29, new29, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				
				Util.setSyncColour(main, butEnableDC, 'U');
				locoRow.setDirty(true);
				}

			else if (e.widget.equals(butMomentum))
				{
				// For example, if CV14 is 0x0F, ticking momentum sets bit 6 and stores 0x4F; the
				// other bits are kept.
				int new14 = Util.setBit(locoRow.loco.getLocoCVValue(14), 6, butMomentum.getSelection());
				LocoCV locCV = locoRow.loco.setLocoCV(14, new14, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				
				Util.setSyncColour(main, butMomentum, 'U');
				locoRow.setDirty(true);
				}

			else if (e.widget.equals(butRegulated))
				{
				// Bit 7 of the same CV14 value; reading the CV fresh here keeps bit 6 as the
				// momentum branch last left it.
				int new14 = Util.setBit(locoRow.loco.getLocoCVValue(14), 7, butRegulated.getSelection());
				LocoCV locCV = locoRow.loco.setLocoCV(14, new14, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				
				Util.setSyncColour(main, butRegulated, 'U');
				locoRow.setDirty(true);
				}

			else
				{
				// Individual function outputs
				for (int fLoop = 0; fLoop < 30; fLoop++)
					{
					// Searches the thirty boxes in turn and returns after the first match, so at
					// most one CV is written per event.
					if (e.widget.equals(butOutput[fLoop]))
						{
						int cvNum, bit;
						
						switch (fLoop)
							{
							case 0:		cvNum = 14;
											bit = 0;
											break;
											
							case 1:		cvNum = 14;
											bit = 1;
											break;
											
							case 2:		cvNum = 13;
											bit = 0;
											break;

							case 3:		cvNum = 13;
											bit = 1;
											break;

							case 4:		cvNum = 13;
											bit = 2;
											break;

							case 5:		cvNum = 13;
											bit = 3;
											break;

							case 6:		cvNum = 13;
											bit = 4;
											break;

							case 7:		cvNum = 13;
											bit = 5;
											break;

							case 8:		cvNum = 13;
											bit = 6;
											break;

							case 9:		cvNum = 13;
											bit = 7;
											break;

							case 10:		cvNum = 14;
											bit = 2;
											break;

							case 11:		cvNum = 14;
											bit = 3;
											break;

							case 12:		cvNum = 14;
											bit = 4;
											break;

							case 13:		cvNum = 14;
											bit = 5;
											break;

							case 14:		cvNum = 840;
											bit = 0;
											break;

							case 15:		cvNum = 840;
											bit = 1;
											break;

							case 16:		cvNum = 840;
											bit = 2;
											break;

							case 17:		cvNum = 840;
											bit = 3;
											break;

							case 18:		cvNum = 840;
											bit = 4;
											break;

							case 19:		cvNum = 840;
											bit = 5;
											break;

							case 20:		cvNum = 840;
											bit = 6;
											break;

							case 21:		cvNum = 840;
											bit = 7;
											break;

							case 22:		cvNum = 841;
											bit = 0;
											break;

							case 23:		cvNum = 841;
											bit = 1;
											break;

							case 24:		cvNum = 841;
											bit = 2;
											break;

							case 25:		cvNum = 841;
											bit = 3;
											break;

							case 26:		cvNum = 841;
											bit = 4;
											break;

							case 27:		cvNum = 841;
											bit = 5;
											break;

							case 28:		cvNum = 841;
											bit = 6;
											break;

							default:		cvNum = 841;
											bit = 7;
											break;
							}

						// For example, fLoop 15 (F14) maps to CV840 bit 1.
						int newVal = Util.setBit(locoRow.loco.getLocoCVValue(cvNum), bit, butOutput[fLoop].getSelection());
						LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null)
							locCV.syncState = 'U';
						
						Util.setSyncColour(main, butOutput[fLoop], 'U');
						locoRow.setDirty(true);
						return;
						}
					}
				}
			}
		
		// Default selection events are ignored; only widgetSelected changes CVs.
		public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		};

	}
