/*
 * Builds an SWT panel for a loco's consist settings in CVs 19, 21 and 22, and keeps it in step
 * with the CV values held on locoRow.loco. The constructor lays out an address field and check
 * boxes, each tied by its tooltip to one CV bit, then calls refresh to load them. refresh copies
 * the CV values and sync states into the controls and attaches the two shared listeners. The
 * listeners write each edit back with setLocoCV, mark that CV with sync state 'U' and flag the row
 * dirty. dispose releases the row and disposes the scrolled composite holding every control.
 */
package uk.co.zenvoza.UI.decoderCfg;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

public class UILocoZimoConsist {
	private PCTMain 				main;
	public  UILocoRow				locoRow;
	public  Composite				tComp;
	public  ScrolledComposite 		sComp;
	public  Composite				comp;

	Label			labConAddr;
	Text			txtConAddr;
	Label			labConAddrINFO;
	Button			butInverted;
	Label			labOutputs;
	Button [] 		butOutput;
	Button			butAutoSwitch;

	/**
	 * Set once refresh has attached the listeners, so later refreshes detach them first; otherwise
	 * the setText in refresh would fire modListener and write back to the loco, and every refresh
	 * would attach the listeners again.
	 */
	private boolean	hasListeners;
	/**
	 * The CVs this panel edits, passed to the footer; the constructor appends CVs 19, 21 and 22
	 * after the footer is created.
	 */
	private List<SheetCV> sheetCVs;
	private UIFooter uiFooter;

	public UILocoZimoConsist(PCTMain main, Composite parent, Loco loco, UILocoRow locoRow){

		String			toolTip;
		String			name;
		Control			lastCtl;
		int				sz;

		this.main			= main;
		this.locoRow		= locoRow;


		tComp				= CtlUtil.createTComp(parent);
		this.sheetCVs		= new ArrayList<SheetCV>();
		this.uiFooter = CtlUtil.createUIFooter(main, this.tComp, this.sheetCVs, locoRow);
		this.sComp				= CtlUtil.createPanelSComp(this.tComp, this.uiFooter);
		this.comp				= CtlUtil.createPanelComp(main, this.sComp);
		


		// Row count used only for the scroll height below.
		sz		= 10;

		labConAddr = CtlUtil.createPrompt(		main, comp, 0, RTStrings.get().RT_PromptConsistAddr,
												new FormAttachment(0, Common.STANDARD_H_MARGIN),
												new FormAttachment(0, Common.STANDARD_V_MARGIN),
												null,
												null,
												Common.STANDARD_PROMPT_WIDTH_WIDE,
												Common.FIELD_HEIGHT);
		txtConAddr 	= CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#19.0-6",
														new FormAttachment(labConAddr, Common.STANDARD_H_SEPARATION),
														new FormAttachment(0, Common.STANDARD_V_MARGIN),
														null,
														null,
														Common.STANDARD_CV_FIELD_WIDTH,
														Common.FIELD_HEIGHT);
		labConAddrINFO = CtlUtil.createPrompt(		main, comp, 0, RTStrings.get().RT_PromptConsistAddrINFO,
														new FormAttachment(txtConAddr, Common.STANDARD_H_SEPARATION_MORE),
														new FormAttachment(0, Common.STANDARD_V_MARGIN),
														new FormAttachment(100, -Common.STANDARD_H_MARGIN),
														null,
														-1,
														Common.FIELD_HEIGHT);
		labConAddrINFO.setForeground(main.clr_grey96);
		
		// CV 19 is registered whole because the address field covers bits 0-6 and the inverted box
		// covers bit 7.
		this.sheetCVs.add(new SheetCV(19,SheetCV.ALL_BITS));


		butInverted	= CtlUtil.createButton(main, comp, SWT.CHECK, RTStrings.get().RT_ConsistInvertedDir,
											null,
											"CV#19.7",
											new FormAttachment(0, Common.STANDARD_H_MARGIN),
											new FormAttachment(txtConAddr, Common.STANDARD_V_SEPARATION),
											null,
											null,
											-1,
											Common.FIELD_HEIGHT);
		labOutputs = CtlUtil.createPrompt(		main, comp, 0, RTStrings.get().RT_PromptConsistOutputs,
												new FormAttachment(0, Common.STANDARD_H_MARGIN),
												new FormAttachment(butInverted, Common.STANDARD_V_SEPARATION),
												null,
												null,
												Common.STANDARD_PROMPT_WIDTH_WIDE,
												Common.FIELD_HEIGHT);

		// The 15 output boxes form one row: each is attached to the right of the previous control,
		// and all share a top attachment below butInverted. The index-to-bit table here is
		// repeated in refresh and butSelListener, and all three must stay in step: 0-1 are CV 22
		// bits 0-1, 2-9 are CV 21 bits 0-7, 10-13 are CV 22 bits 2-5, and 14 is CV 22 bit 7,
		// leaving CV 22 bit 6 for butAutoSwitch.
		butOutput = new Button[15];
		lastCtl	= labOutputs;
		for (int fLoop = 0; fLoop < 15; fLoop++){
			switch (fLoop){
			case 0:		toolTip = "CV#22.0";	name = "F0"+RTStrings.get().RT_DropDownFwd;		break;
			case 1:		toolTip = "CV#22.1";	name = "F0"+RTStrings.get().RT_DropDownRev;		break;
			case 2:		toolTip = "CV#21.0";	name = "F1";									break;
			case 3:		toolTip = "CV#21.1";	name = "F2";									break;
			case 4:		toolTip = "CV#21.2";	name = "F3";									break;
			case 5:		toolTip = "CV#21.3";	name = "F4";									break;
			case 6:		toolTip = "CV#21.4";	name = "F5";									break;
			case 7:		toolTip = "CV#21.5";	name = "F6";									break;
			case 8:		toolTip = "CV#21.6";	name = "F7";									break;
			case 9:		toolTip = "CV#21.7";	name = "F8";									break;
			case 10:	toolTip = "CV#22.2";	name = "F9";									break;
			case 11:	toolTip = "CV#22.3";	name = "F10";									break;
			case 12:	toolTip = "CV#22.4";	name = "F11";									break;
			case 13:	toolTip = "CV#22.5";	name = "F12";									break;
			// Reached only for index 14.
			default:	toolTip = "CV#22.7";	name = "F13-F27";								break;
			}
			butOutput[fLoop] = CtlUtil.createButton(main, comp, SWT.CHECK, name, 
					null,
					toolTip,
					new FormAttachment(lastCtl, Common.STANDARD_H_SEPARATION_MORE),
					new FormAttachment(butInverted, Common.STANDARD_V_SEPARATION),
					null,
					null,
					-1,
					Common.FIELD_HEIGHT);
			lastCtl = butOutput[fLoop];
		}
		
		this.sheetCVs.add(new SheetCV(21,SheetCV.ALL_BITS));
		this.sheetCVs.add(new SheetCV(22,SheetCV.ALL_BITS));

		// Attaching below butOutput[0] places this below the whole output row, since every output
		// box shares the same top attachment.
		butAutoSwitch	= CtlUtil.createButton(main, comp, SWT.CHECK, RTStrings.get().RT_ConsistAutoSwitch,
											null,
											"CV#22.6",
											new FormAttachment(0, Common.STANDARD_H_MARGIN),
											new FormAttachment(butOutput[0], Common.STANDARD_V_SEPARATION),
											null,
											null,
											-1,
											Common.FIELD_HEIGHT);
		
		

		// With sz = 10 the content height is 2 * STANDARD_V_MARGIN + 11 * (FIELD_HEIGHT +
		// STANDARD_V_SEPARATION).
		CtlUtil.setSCompSize(sComp, comp, Common.PANEL_MIN_WIDTH_CONSIST, Common.STANDARD_V_MARGIN * 2 + (sz+1) * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION));

		hasListeners	= false;

		// Loads the current CV values and attaches the listeners for the first time.
		refresh();
	}

	/**
	 * Reloads every control from the loco's stored CV values and sync states, so it can be called
	 * again whenever those values change outside this panel.
	 */
	public void refresh(){

		int		bits;
		char	syncState;
		int		cvNum;
		int		bit;
		int		cvVal;
		int		cv21;
		int		cv22;
		boolean	bitState;

		// Listeners come off before any control is changed, so the updates below are not taken as
		// user edits.
		if (hasListeners){
			txtConAddr.removeModifyListener(modListener);
			butInverted.removeSelectionListener(butSelListener);
			for (int fLoop = 0; fLoop < 15; fLoop++){
				butOutput[fLoop].removeSelectionListener(butSelListener);
			}
			butAutoSwitch.removeSelectionListener(butSelListener);
		}
		// CV 19 holds the inverted flag in bit 7 and the consist address in bits 0-6.
		bits		= locoRow.loco.getLocoCVValue(19);
		bitState	= Util.isBitSet(bits, 7);
		butInverted.setSelection(bitState);
		syncState = locoRow.loco.getCVSyncState(19);
		Util.setSyncColour(main, butInverted, syncState);
		
		// For example, a stored value of 0x85 (133) ticks the inverted box and shows address 5.
		bits = bits & 0x7F;
		txtConAddr.setText(bits + "");
		Util.setSyncColour(main, txtConAddr, syncState);

		// Each CV is read once, and each box picks its bit from the cached value.
		cv22 = locoRow.loco.getLocoCVValue(22);
		cv21 = locoRow.loco.getLocoCVValue(21);
		for (int fLoop = 0; fLoop < 15; fLoop++){
			switch (fLoop){
			case 0:		cvNum = 22;		bit = 0;		break;
			case 1:		cvNum = 22;		bit = 1;		break;
			case 2:		cvNum = 21;		bit = 0;		break;
			case 3:		cvNum = 21;		bit = 1;		break;
			case 4:		cvNum = 21;		bit = 2;		break;
			case 5:		cvNum = 21;		bit = 3;		break;
			case 6:		cvNum = 21;		bit = 4;		break;
			case 7:		cvNum = 21;		bit = 5;		break;
			case 8:		cvNum = 21;		bit = 6;		break;
			case 9:		cvNum = 21;		bit = 7;		break;
			case 10:	cvNum = 22;		bit = 2;		break;
			case 11:	cvNum = 22;		bit = 3;		break;
			case 12:	cvNum = 22;		bit = 4;		break;
			case 13:	cvNum = 22;		bit = 5;		break;
			default:	cvNum = 22;		bit = 7;		break;
			}
			if(cvNum ==22){
				cvVal = cv22;
			}
			else{
				cvVal = cv21;
			}
			butOutput[fLoop].setSelection(Util.isBitSet(cvVal, bit));
			// Each box takes the sync colour of the CV its bit lives in.
			syncState = locoRow.loco.getCVSyncState(cvNum);
			Util.setSyncColour(main, butOutput[fLoop], syncState);
		}

		butAutoSwitch.setSelection(Util.isBitSet(cv22, 6));
		syncState = locoRow.loco.getCVSyncState(22);
		Util.setSyncColour(main, butAutoSwitch, syncState);

		// Listeners are attached only after every control is set, so none of the changes above
		// writes back to the loco.
		txtConAddr.addModifyListener(modListener);
		butInverted.addSelectionListener(butSelListener);
		for (int fLoop = 0; fLoop < 15; fLoop++){
			butOutput[fLoop].addSelectionListener(butSelListener);
		}
		butAutoSwitch.addSelectionListener(butSelListener);

		hasListeners		= true;
		uiFooter.refresh();

	}
	
	/**
	 * Disposing sComp also disposes comp and every control inside it.
	 */
	public void dispose(){
		this.locoRow = null;
		if (sComp != null && !sComp.isDisposed()){
			sComp.dispose();
		}
		sComp = null;

	}

	/**
	 * One listener serves every check box. It finds the source by comparing the event widget and
	 * rewrites only that box's bit over the loco's current CV value, so the other bits in the CV
	 * are kept.
	 */
	SelectionListener butSelListener = new SelectionListener(){

		public void	widgetDefaultSelected(SelectionEvent e){
		}
		public void	widgetSelected(SelectionEvent e){
			int				cvNum;
			int				bit;
			int				newVal;
			LocoCV locCV;

			if (e.widget.equals(butInverted)){

				newVal	= Util.setBit(locoRow.loco.getLocoCVValue(19), 7, butInverted.getSelection());
				locCV = locoRow.loco.setLocoCV(19, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				//we manually change the flag to notify to the user that it has been updated
				//here so it shows up in the UI adjacent to the control changed before the CV
				//is sync'd to the loco
				if (locCV != null){
					locCV.syncState = 'U';
				}
				Util.setSyncColour(main, butInverted, 'U');

				locoRow.setDirty(true);
				// Each branch returns once handled, so only one CV is written per event.
				return;
			}
			if (e.widget.equals(butAutoSwitch)){

				newVal	= Util.setBit(locoRow.loco.getLocoCVValue(22), 6, butAutoSwitch.getSelection());
				locCV = locoRow.loco.setLocoCV(22, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				//we manually change the flag to notify to the user that it has been updated
				//here so it shows up in the UI adjacent to the control changed before the CV
				//is sync'd to the loco
				if (locCV != null){
					locCV.syncState = 'U';
				}
				Util.setSyncColour(main, butAutoSwitch, 'U');

				locoRow.setDirty(true);
				return;
			}
			// Finds the output box's index and maps it to a CV and bit with the same table as the
			// constructor and refresh.
			for (int fLoop = 0; fLoop < 15; fLoop++){
				if (e.widget.equals(butOutput[fLoop])){
					switch (fLoop){
					case 0:		cvNum = 22;		bit = 0;		break;
					case 1:		cvNum = 22;		bit = 1;		break;
					case 2:		cvNum = 21;		bit = 0;		break;
					case 3:		cvNum = 21;		bit = 1;		break;
					case 4:		cvNum = 21;		bit = 2;		break;
					case 5:		cvNum = 21;		bit = 3;		break;
					case 6:		cvNum = 21;		bit = 4;		break;
					case 7:		cvNum = 21;		bit = 5;		break;
					case 8:		cvNum = 21;		bit = 6;		break;
					case 9:		cvNum = 21;		bit = 7;		break;
					case 10:	cvNum = 22;		bit = 2;		break;
					case 11:	cvNum = 22;		bit = 3;		break;
					case 12:	cvNum = 22;		bit = 4;		break;
					case 13:	cvNum = 22;		bit = 5;		break;
					default:	cvNum = 22;		bit = 7;		break;
					}
					newVal	= Util.setBit(locoRow.loco.getLocoCVValue(cvNum), bit, butOutput[fLoop].getSelection());
					locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					//we manually change the flag to notify to the user that it has been updated
					//here so it shows up in the UI adjacent to the control changed before the CV
					//is sync'd to the loco
					if (locCV != null){
						locCV.syncState = 'U';
					}
					Util.setSyncColour(main, butOutput[fLoop], 'U');

					locoRow.setDirty(true);
					return;
				}
			}
		}
	};

	ModifyListener modListener = new ModifyListener(){

		// Handles edits to the consist address, clamps the value to 0-127 and writes it to CV 19
		// with the existing bit 7 kept.
		public void modifyText(ModifyEvent e){
			int					prevVal;
			int					newVal;
			boolean				inverted;
			String				newTxtValue;
			LocoCV locCV;

			
			if (e.widget.equals(txtConAddr)){
				// Detached while working, because the setText below would otherwise fire this
				// listener again.
				txtConAddr.removeModifyListener(modListener);
				
				prevVal = locoRow.loco.getLocoCVValue(19);
				inverted = Util.isBitSet(prevVal, 7);
				newVal = prevVal;
				
				try{
					// Integer.valueOf throws on empty or non-numeric text. Out-of-range values are
					// clamped, so "200" becomes 127 and the field is rewritten to show it.
					newVal	= Integer.valueOf(txtConAddr.getText());
					if (newVal < 0){	newVal = 0;		}
					if (newVal > 127){	newVal = 127;	}
				}
				catch (Exception ex){
					// On unparsable input the stored address comes back, so clearing the field
					// shows the old address again and nothing is written.
					newVal	= prevVal & 0x7F;
				}
				newTxtValue	= newVal + "";
				// Text is rewritten only when it differs from the cleaned value, which also
				// normalises input such as "007" to "7".
				if (newTxtValue.compareTo(txtConAddr.getText()) != 0){
					txtConAddr.setText(newVal + "");
				}
				// The field edits only bits 0-6, so the inverted flag is added back before the
				// compare, or it would be cleared on every edit.
				if(inverted){
					newVal = newVal | 0x80;
				}
				
				// Typing the value already stored neither writes the CV nor marks the row dirty.
				if (newVal != prevVal){
					locCV = locoRow.loco.setLocoCV(19, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					//we manually change the flag to notify to the user that it has been updated
					//here so it shows up in the UI adjacent to the control changed before the CV
					//is sync'd to the loco
					if (locCV != null){
						locCV.syncState = 'U';
					}
					Util.setSyncColour(main, txtConAddr, 'U');
					locoRow.setDirty(true);
				}
				txtConAddr.addModifyListener(modListener);
			}
		}
	};
}
