/*
 * Builds the decoder address panel: a short address field for CV1, a long address field for CV17
 * and CV18, and check boxes for bits 5 and 0 of CV29, shown above a UIFooter that reads or writes
 * those CVs. The constructor registers each control's CV in the list it shares with the footer,
 * then calls refresh(), which loads values and sync colours from the loco and reattaches the
 * listeners. Edits go through modListener and butSelListener, which clamp input, store new CV
 * values on the loco, mark them 'U' and, when the edited address is the one in use, push it to the
 * loco and its row before marking the row dirty.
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

	public class UILocoAddr 
	{
		private PCTMain main;
		public UILocoRow locoRow;

		public Composite tComp;
		public ScrolledComposite sComp;
		public Composite comp;
		
		Label labShortAddr; 
		Text txtShortAddr;  //represents CV1
		Label labLongAddr;
		Text txtLongAddr;  //represents CV17+18
		Button butUseLongAddr;  //represents CV29.5
		Button butReverseDirection; //represents CV29.0

		/**
		 * False until the first refresh, so refresh removes listeners only once they have been
		 * added, and each control keeps exactly one listener across repeated refreshes.
		 */
		private boolean hasListeners;
		/**
		 * The same list object is given to the footer; the entries added below still count there
		 * because it is shared, not copied.
		 */
		private List<SheetCV> sheetCVs;
		private UIFooter uiFooter;
		
		public UILocoAddr(PCTMain aMain, Composite parent, Loco aLoco, UILocoRow aLocoRow)
		{
			main = aMain;
			locoRow = aLocoRow;
			
	        tComp = CtlUtil.createTComp(parent);
	        
	        sheetCVs = new ArrayList<SheetCV>();
	        uiFooter = CtlUtil.createUIFooter(main, tComp, sheetCVs, locoRow);
			
			// The scrolled panel is created after the footer because it is given the footer.
			sComp = CtlUtil.createPanelSComp(tComp, uiFooter);
	        comp = CtlUtil.createPanelComp(main, sComp);

	        labShortAddr = CtlUtil.createPrompt(aMain, comp, 0, RTStrings.get().RT_PromptShortAddr,
					new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(0, Common.STANDARD_V_MARGIN), null,
					null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
			txtShortAddr = CtlUtil.createNumericField(aMain, comp, SWT.BORDER, "CV#1", new FormAttachment(labShortAddr,
					Common.STANDARD_H_SEPARATION), new FormAttachment(0, Common.STANDARD_V_MARGIN), null, null,
					Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
			// Each control registers the CV it edits: ALL_BITS for whole-byte CVs, a bit number
			// for a single flag.
			sheetCVs.add(new SheetCV(1, SheetCV.ALL_BITS));
			
			labLongAddr = CtlUtil.createPrompt(aMain, comp, 0, RTStrings.get().RT_PromptLongAddr, new FormAttachment(
					0, Common.STANDARD_H_MARGIN), new FormAttachment(txtShortAddr, Common.STANDARD_V_SEPARATION), null,
					null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
			txtLongAddr = CtlUtil.createNumericField(aMain, comp, SWT.BORDER, "CV#17+18", new FormAttachment(
					labLongAddr, Common.STANDARD_H_SEPARATION), new FormAttachment(txtShortAddr,
					Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
			sheetCVs.add(new SheetCV(17, SheetCV.ALL_BITS));
			sheetCVs.add(new SheetCV(18, SheetCV.ALL_BITS));
			
			butUseLongAddr = CtlUtil.createButton(aMain, comp, SWT.CHECK, RTStrings.get().RT_UseLongAddr, null,
					"CV#29.5", new FormAttachment(txtLongAddr, Common.STANDARD_H_SEPARATION_MORE),
					new FormAttachment(txtShortAddr, Common.STANDARD_V_SEPARATION), null, null, -1, Common.FIELD_HEIGHT);
			sheetCVs.add(new SheetCV(29, 5));
			
			butReverseDirection = CtlUtil.createButton(aMain, comp, SWT.CHECK, RTStrings.get().RT_ReverseDirection,
					null, "CV#29.0", new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(txtLongAddr,
							Common.STANDARD_V_SEPARATION), null, null, -1, Common.FIELD_HEIGHT);
			sheetCVs.add(new SheetCV(29, 0));
        
	        CtlUtil.setSCompSize(sComp, comp, -1, (Common.STANDARD_V_MARGIN * 2) + 400);
	        
			hasListeners = false;
			refresh();  //initialise controls
		}
		
		public void refresh() //set control values from loco info
		{		 
			// Listeners are detached while values are loaded, so the setText and setSelection
			// calls below do not run the edit handlers and mark freshly loaded CVs 'U'.
			if (hasListeners)
			{
				txtShortAddr.removeModifyListener(modListener);
				txtLongAddr.removeModifyListener(modListener);
				butUseLongAddr.removeSelectionListener(butSelListener);
				butReverseDirection.removeSelectionListener(butSelListener);
			}
			
			txtShortAddr.setText(""+locoRow.loco.getLocoCVValue(1));
			txtLongAddr.setText("" + locoRow.loco.getLongAddr());
			// Both check boxes come from the same CV29 value, bits 5 and 0.
			boolean bitState = Util.isBitSet(locoRow.loco.getLocoCVValue(29),5);
			butUseLongAddr.setSelection(bitState);
			bitState = Util.isBitSet(locoRow.loco.getLocoCVValue(29),0);
			butReverseDirection.setSelection(bitState);
			
			char syncState = locoRow.loco.getCVSyncState(1);
			Util.setSyncColour(main, txtShortAddr, syncState);
			// long address colour combines the states of CV17 and CV18
			syncState = locoRow.loco.getCVSyncState(17);
			char syncState18 = locoRow.loco.getCVSyncState(18);
			// CV17's state is kept unless CV18's ranks higher, with the ranking W < C < ? < U; a
			// CV17 state outside those four is always kept. Example: CV17 'W' with CV18 '?'
			// colours the field as '?'.
			switch(syncState)
            {
                case 'C':
                	switch (syncState18)
		            {
                		case '?':
		                case 'U':
		                	syncState = syncState18;
			            	break;
		            }
                    break;

                case 'W':
                	switch (syncState18)
		            {
                		case '?':
		                case 'C':
		                case 'U':
		                	syncState = syncState18;
			            	break;
		            }
                    break;

                case '?':
                	switch (syncState18)
		            {
                		case 'U':
		                	syncState = syncState18;
			            	break;
		            }
                    break;
            }			
			Util.setSyncColour(main, txtLongAddr, syncState);
			// Both check boxes take CV29's single state because they share that byte.
			syncState = locoRow.loco.getCVSyncState(29);
			Util.setSyncColour(main, butUseLongAddr, syncState);
			Util.setSyncColour(main, butReverseDirection, syncState);
			
			txtShortAddr.addModifyListener(modListener);
			txtLongAddr.addModifyListener(modListener);
			butUseLongAddr.addSelectionListener(butSelListener);
			butReverseDirection.addSelectionListener(butSelListener);
			hasListeners = true;
			
			// Keeps the footer's CV count in step with the registered list.
			uiFooter.refresh();
		}
		
		
		/**
		 * Disposes the scrolled panel only if it is still live; nulling sComp makes a second call
		 * skip the dispose.
		 */
		public void dispose()
		{
			locoRow = null;
			if (sComp != null && !sComp.isDisposed()) 
			{
				sComp.dispose();
			}
			sComp = null;
		}

		
		SelectionListener butSelListener = new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{  
	            if (e.widget.equals(butUseLongAddr))
	            { 
	                // Only bit 5 changes; the other bits of the current CV29 value are kept. A
	                // null result from setLocoCV leaves no sync state to mark.
	                int new29 = Util.setBit(locoRow.loco.getLocoCVValue(29), 5, butUseLongAddr.getSelection());
	                LocoCV locCV = locoRow.loco.setLocoCV(29, new29, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
	                if (locCV != null)
	                    locCV.syncState = 'U';
	                
	                //CV29.5 significant, ensure loco address matches config
	                int useAddr = locoRow.loco.getAddr();
	                locoRow.loco.addr = useAddr;
	                locoRow.loco.updateAddr(useAddr);
	                locoRow.updateAddr();
	                
	                Util.setSyncColour(main, butUseLongAddr, 'U');
	        		locoRow.setDirty(true);
	            }
	            else 
	            if (e.widget.equals(butReverseDirection))
	            { 
	                // The direction bit does not affect the address, so no address update follows.
	                int new29 = Util.setBit(locoRow.loco.getLocoCVValue(29), 0, butReverseDirection.getSelection());
	                LocoCV locCV = locoRow.loco.setLocoCV(29, new29, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
	                if (locCV != null)
	                    locCV.syncState = 'U';
	                
	                Util.setSyncColour(main, butReverseDirection, 'U');
	        		locoRow.setDirty(true);
	            }
			}
	
			public void widgetDefaultSelected(SelectionEvent e)
			{ 
			}
		};

		
		ModifyListener modListener = new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (e.widget.equals(txtShortAddr))
				{
					// Detached so that the setText below does not call modifyText again; it is
					// reattached at the end of this branch.
					txtShortAddr.removeModifyListener(modListener);
					// The value is clamped to 1..127, and text that is not a number, empty text
					// included, falls back to 3. Examples: "200" gives 127, "0" gives 1, "abc"
					// gives 3.
					int newAddr = 3;
					try
					{
						newAddr = Integer.valueOf(txtShortAddr.getText());
						if (newAddr < 1)  newAddr = 1;
						if (newAddr > 127)  newAddr = 127;
					}
					catch (Exception ex)
					{
						newAddr = 3;
					}
					String newTxtValue = ""+newAddr;
					// The field is rewritten only when its text differs from the value, so "007"
					// becomes "7" while "7" is left as typed.
					if (newTxtValue.compareTo(txtShortAddr.getText()) != 0)
					{
						txtShortAddr.setText(""+newAddr);
					}
					LocoCV locCV = locoRow.loco.setLocoCV(1, newAddr, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null)
						locCV.syncState = 'U';
					Util.setSyncColour(main, txtShortAddr, 'U');
					// The loco's address follows CV1 only while the long-address box is unchecked.
					if (!butUseLongAddr.getSelection())
					{  //short address in use
						locoRow.loco.addr = newAddr;
						locoRow.loco.updateAddr(newAddr);
						locoRow.updateAddr();
					}
					locoRow.setDirty(true);
					txtShortAddr.addModifyListener(modListener);
				}
				else
				if (e.widget.equals(txtLongAddr))
				{
					// As for the short address, the listener is detached while the field is
					// rewritten; here the clamp range is 1..9999 and the fallback is again 3.
					txtLongAddr.removeModifyListener(modListener);
					int newAddr = 3;
					try
					{
						newAddr = Integer.valueOf(txtLongAddr.getText());
						if (newAddr < 1)  newAddr = 1;
						if (newAddr > 9999)  newAddr = 9999;
					}
					catch (Exception ex)
					{
						newAddr = 3;
					}
					String newTxtValue = ""+newAddr;
					if (newTxtValue.compareTo(txtLongAddr.getText()) != 0)
					{
						txtLongAddr.setText(""+newAddr);
					}
					// CV17 = 192 + high byte, CV18 = low byte
					int cv17 = 192;
					// Each pass of the loop takes 256 off and adds 1 to cv17. Example: 1234 goes
					// round four times, giving cv17 196 and cv18 210; 9999 gives 231 and 15.
					int calc = newAddr;
					while (calc > 255)
					{
						calc -= 256;
						cv17++;
					}
					int cv18 = calc;
					LocoCV locCV = locoRow.loco.setLocoCV(17, cv17, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null)
						locCV.syncState = 'U';
					locCV =  locoRow.loco.setLocoCV(18, cv18, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null)
						locCV.syncState = 'U';
					Util.setSyncColour(main, txtLongAddr, 'U');
					// The loco's address follows CV17 and CV18 only while the long-address box is
					// checked.
					if (butUseLongAddr.getSelection())
					{  //long address in use
						locoRow.loco.addr = newAddr;
						locoRow.loco.updateAddr(newAddr);
						locoRow.updateAddr();
					}
					locoRow.setDirty(true);
					txtLongAddr.addModifyListener(modListener);
				}
			}
		};
	}
