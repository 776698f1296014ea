/*
 * Builds a scrolling panel of 29 rows that edits a loco's input-mapping CVs 400 to 428 and keeps
 * each row in step with the stored CV value. The constructor lays out the rows and a footer, then
 * calls refresh. refresh decodes each CV into a function key, a direction and an invert flag, and
 * colours the widgets by the CV's sync state. Edits come back through the two listeners, which
 * re-encode the value, write it to the loco, mark it 'U' and set the row dirty. refresh detaches
 * those listeners while it sets widget values, so its own updates are not written back as edits.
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
import org.eclipse.swt.widgets.Combo;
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

public class UILocoZimoInputMapping {
	private PCTMain main;
	public UILocoRow locoRow;

	public Composite tComp;
	public ScrolledComposite sComp;
	public Composite comp;

	/**
	 * True once refresh has attached the listeners, so the next refresh removes them first and
	 * never adds a second copy.
	 */
	private boolean hasListeners;

	Label labMap[];
	Combo comboFKey[];
	Label labDir[];
	Combo comboDir[];
	Button butInvert[];

	/**
	 * Row index i edits CV 400+i, so the rows cover CVs 400 to 428.
	 */
	public static final int MAPS=29;

	private List<SheetCV> sheetCVs;
	private UIFooter uiFooter;

	public UILocoZimoInputMapping(PCTMain main,Composite parent,Loco loco,UILocoRow locoRow) {
		this.main=main;
		this.locoRow=locoRow;
		tComp=CtlUtil.createTComp(parent);
		sheetCVs=new ArrayList<SheetCV>();
		uiFooter=CtlUtil.createUIFooter(main, tComp, sheetCVs,locoRow);
		sComp=CtlUtil.createPanelSComp(tComp,uiFooter);
		comp=CtlUtil.createPanelComp(main,sComp);
		// Only used for the scroll area height below, which therefore allows for 34 row pitches
		// rather than MAPS.
		int sz=33;

		labMap=new Label[MAPS];
		comboFKey=new Combo[MAPS];
		labDir=new Label[MAPS];
		comboDir=new Combo[MAPS];
		butInvert=new Button[MAPS];

		Control prevLineCtrl=null;

		FormAttachment fAt;

		for(int mLoop=0;mLoop<MAPS;mLoop++) {
			// The first row hangs from the top margin; each later row hangs below the previous
			// row's function combo, set at the end of the loop.
			if(prevLineCtrl==null) fAt=new FormAttachment(0,Common.STANDARD_V_MARGIN);
			else fAt=new FormAttachment(prevLineCtrl,Common.STANDARD_V_SEPARATION);

			labMap[mLoop]=CtlUtil.createPrompt(main,comp,0,(RTStrings.get()).RT_PromptInputMap+mLoop+" "+(RTStrings.get()).RT_PromptInputMapsTo,new FormAttachment(0,Common.STANDARD_H_MARGIN),fAt,null,null,Common.STANDARD_PROMPT_WIDTH_WIDE,Common.FIELD_HEIGHT);

			// All three editable widgets of a row get the same CV text, e.g. row 5 gets "CV#405".
			comboFKey[mLoop]=CtlUtil.createDropDown(main,comp,SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE,"CV#"+(400+mLoop),new FormAttachment(labMap[mLoop],Common.STANDARD_H_SEPARATION),fAt,null,null,Common.SZ100,Common.FIELD_HEIGHT);

			comboFKey[mLoop].setItems(Util.listAllFKeys(false,false,true, true, false, 28));

			labDir[mLoop]=CtlUtil.createPrompt(main,comp,0, (RTStrings.get()).RT_PromptInputMapDir,new FormAttachment(comboFKey[mLoop],Common.STANDARD_H_MARGIN),fAt,null,null,Common.STANDARD_PROMPT_WIDTH_SMALL,Common.FIELD_HEIGHT);
			labDir[mLoop].setAlignment(SWT.RIGHT);

			comboDir[mLoop]=CtlUtil.createDropDown(main,comp,SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE,"CV#"+(400+mLoop),new FormAttachment(labDir[mLoop],Common.STANDARD_H_SEPARATION_MORE),fAt,null,null,Common.SZ75,Common.FIELD_HEIGHT);

			comboDir[mLoop].setItems(Util.listDirections(true));

			butInvert[mLoop]=CtlUtil.createButton(main,comp,SWT.CHECK,(RTStrings.get()).RT_InputMapInvert,null,"CV#"+(400+mLoop),new FormAttachment(comboDir[mLoop],Common.STANDARD_H_SEPARATION_MORE),fAt,null,null,-1,Common.FIELD_HEIGHT);

			// One footer entry per row, covering every bit of its CV.
			sheetCVs.add(new SheetCV(400+mLoop,SheetCV.ALL_BITS));

			prevLineCtrl=comboFKey[mLoop];
		}

		// Height is two margins plus (sz+1) rows of field height plus separation.
		CtlUtil.setSCompSize(sComp,comp,-1,Common.STANDARD_V_MARGIN*2+(sz+1)*(Common.FIELD_HEIGHT+Common.STANDARD_V_SEPARATION));

		hasListeners=false;

		refresh();
	}
	
	public void refresh() {
		if(hasListeners) {
			for(int mLoop=0;mLoop<MAPS;mLoop++) {
				comboFKey[mLoop].removeModifyListener(modListener);
				comboDir[mLoop].removeModifyListener(modListener);
				butInvert[mLoop].removeSelectionListener(butSelListener);
			}
		}

		// Decode example: 135 is above 100, so invert is set and 35 remains; 35 lies in 30..57, so
		// the row shows F6 forward.
		for(int mLoop=0;mLoop<MAPS;mLoop++) {
			int cvVal=locoRow.loco.getLocoCVValue(400+mLoop);

			String dispVal;
			String dirVal=(RTStrings.get()).RT_DropDownBoth;
			boolean invert=false;
			boolean hideDetails=true;
			// CV value: 1-29 both directions, 30-58 forward, 59-87 reverse (29/58/87 are F0), +100 inverts
			switch(cvVal) {
			// Zero, and any value outside the encoded ranges, shows "1:1" and hides the direction
			// and invert controls, as do the two direction-bit entries 254 and 255.
			case 0: dispVal="1:1"; break;
			case 254: dispVal=(RTStrings.get()).RT_InpMapDirBitFwd; break;
			case 255: dispVal=(RTStrings.get()).RT_InpMapDirBitRev; break;
			default:
				if(cvVal>100) {
					invert=true;
					cvVal-=100;
				}
				if((cvVal>=1)&&(cvVal<=28)) {
					dispVal="F"+cvVal;
					hideDetails=false;
				}
				else if(cvVal==29) {
					dispVal="F0";
					hideDetails=false;
				}
				else if((cvVal>=30)&&(cvVal<=57)) {
					dispVal="F"+(cvVal-29);
					dirVal=(RTStrings.get()).RT_DropDownFwd;
					hideDetails=false;
				}
				else if(cvVal==58) {
					dispVal="F0";
					dirVal=(RTStrings.get()).RT_DropDownFwd;
					hideDetails=false;
				}
				else if((cvVal>=59)&&(cvVal<=86)) {
					dispVal="F"+(cvVal-58);
					dirVal=(RTStrings.get()).RT_DropDownRev;
					hideDetails=false;
				}
				else if(cvVal==87) {
					dispVal="F0";
					dirVal=(RTStrings.get()).RT_DropDownRev;
					hideDetails=false;
				}
				else dispVal="1:1";
				break;
			}

			// Every widget in the row, labels included, takes the colour of this CV's sync state.
			char syncState=locoRow.loco.getCVSyncState(400+mLoop);
			Util.setSyncColour(main, comboFKey[mLoop],syncState);
			Util.setSyncColour(main, comboDir[mLoop],syncState);
			Util.setSyncColour(main, butInvert[mLoop],syncState);
			Util.setSyncColour(main, labMap[mLoop],syncState);
			Util.setSyncColour(main, labDir[mLoop],syncState);

			comboFKey[mLoop].setText(dispVal);
			comboDir[mLoop].setText(dirVal);
			butInvert[mLoop].setSelection(invert);

			labDir[mLoop].setVisible(!hideDetails);
			comboDir[mLoop].setVisible(!hideDetails);
			butInvert[mLoop].setVisible(!hideDetails);
		}

		// Listeners are re-attached only after every row has been set, so the setText and
		// setSelection calls above raise no edits.
		for(int mLoop=0;mLoop<MAPS;mLoop++) {
			comboFKey[mLoop].addModifyListener(modListener);
			comboDir[mLoop].addModifyListener(modListener);
			butInvert[mLoop].addSelectionListener(butSelListener);
		}

		hasListeners=true;
		uiFooter.refresh();
	}

	public void dispose() {
		locoRow=null;
		// Disposing the scrolled composite also disposes the row widgets inside it.
		if((sComp!=null)&&(!sComp.isDisposed())) sComp.dispose();
		sComp=null;
	}

	/**
	 * Finds the row by comparing the event's widget with each row's combos, handles only that row
	 * and returns.
	 */
	ModifyListener modListener=new ModifyListener() { @Override
	public void modifyText(ModifyEvent e) {
			for(int mLoop=0;mLoop<MAPS;mLoop++) {
				if(e.widget.equals(comboFKey[mLoop])) { // Change the function
					int oldVal=locoRow.loco.getLocoCVValue(400+mLoop);
					int newVal;
					int fKey=0;
					String fVal=comboFKey[mLoop].getText();
					boolean hideDetails=false;
					// The three fixed entries map straight to 0, 254 and 255 and hide the
					// direction and invert controls.
					if(fVal.compareTo("1:1")==0) {
						newVal=0;
						hideDetails=true;
					}
					else if(fVal.compareTo((RTStrings.get()).RT_InpMapDirBitFwd)==0) {
						newVal=254;
						hideDetails=true;
					}
					else if(fVal.compareTo((RTStrings.get()).RT_InpMapDirBitRev)==0) {
						newVal=255;
						hideDetails=true;
					}
					else {
						// The direction and invert flag are kept from the stored value, not read
						// from the direction combo. Example: old 162 (invert, 62 is reverse F4);
						// picking F7 gives 7+58+100 = 165.
						if(fVal.compareTo("F0")==0) fKey=29;
						else fKey=Integer.valueOf(fVal.substring(1));
						boolean invert=false;
						String dirVal=(RTStrings.get()).RT_DropDownBoth;
						int chkVal=oldVal;
						if(oldVal>100) {
							chkVal-=100;
							invert=true;
						}
						if((chkVal>=30)&&(chkVal<=58)) dirVal=(RTStrings.get()).RT_DropDownFwd;
						else if((chkVal>=59)&&(chkVal<=87)) dirVal=(RTStrings.get()).RT_DropDownRev;

						if(dirVal.compareTo((RTStrings.get()).RT_DropDownFwd)==0) newVal=fKey+29;
						else if(dirVal.compareTo((RTStrings.get()).RT_DropDownRev)==0) newVal=fKey+58;
						else newVal=fKey;
						if(invert) newVal+=100;
					}
					// The CV is written only on a real change; it is then marked unsynced,
					// recoloured and the row flagged dirty.
					if(oldVal!=newVal) {
						LocoCV locCV=locoRow.loco.setLocoCV(400+mLoop,newVal,LocoCV.NOCHANGE,LocoCV.NOCHANGE);	
						if(locCV!=null) locCV.syncState='U';
						Util.setSyncColour(main,labMap[mLoop],'U');
						Util.setSyncColour(main,comboFKey[mLoop],'U');
						Util.setSyncColour(main,labDir[mLoop],'U');
						Util.setSyncColour(main,comboDir[mLoop],'U');
						locoRow.setDirty(true);
					}

					// Visibility is updated even when the value did not change, so choosing a
					// function entry reveals the hidden controls.
					labDir[mLoop].setVisible(!hideDetails);
					comboDir[mLoop].setVisible(!hideDetails);
					butInvert[mLoop].setVisible(!hideDetails);
					return;
				}

				// Rebuilds the value from the stored function key and invert flag with the newly
				// chosen direction. Example: old 35 (F6 forward); choosing reverse gives 6+58 =
				// 64.
				if(e.widget.equals(comboDir[mLoop])) { // Change the direction
					int oldVal=locoRow.loco.getLocoCVValue(400+mLoop);
					int newVal=oldVal;
					int fKey=0;

					boolean invert=false;
					int chkVal=oldVal;
					if(oldVal>100) {
						invert=true;
						chkVal-=100;
					}

					if((chkVal>=1)&&(chkVal<=29)) fKey=chkVal;
					else if((chkVal>=30)&&(chkVal<=58)) fKey=chkVal-29;
					else if((chkVal>=59)&&(chkVal<=87)) fKey=chkVal-58;

					// Stored values outside the encoded ranges (0, or 254 and 255, whose minus-100
					// remainder matches no range) leave fKey at 0, which is clamped to 1, i.e. F1.
					if(fKey<1) fKey=1;
					if(fKey>29) fKey=29;

					String txtVal=comboDir[mLoop].getText();
					if(txtVal.compareTo((RTStrings.get()).RT_DropDownFwd)==0) newVal=fKey+29;
					else if(txtVal.compareTo((RTStrings.get()).RT_DropDownRev)==0) newVal=fKey+58;
					else newVal=fKey;
					if(invert) newVal+=100;

					if(oldVal!=newVal) {
						LocoCV locCV=locoRow.loco.setLocoCV(400+mLoop,newVal,LocoCV.NOCHANGE,LocoCV.NOCHANGE);
						if(locCV!=null) locCV.syncState='U';
						Util.setSyncColour(main,labMap[mLoop],'U');
						Util.setSyncColour(main,comboFKey[mLoop],'U');
						Util.setSyncColour(main,labDir[mLoop],'U');
						Util.setSyncColour(main,comboDir[mLoop],'U');
						locoRow.setDirty(true);
					}
					return;
				}
			}
		}
	};
	
	/**
	 * Toggles invert by adding or removing 100 on the stored value. Example: 64 checked becomes
	 * 164, and unchecked returns to 64.
	 */
	SelectionListener butSelListener=new SelectionListener() { @Override
	public void widgetDefaultSelected(SelectionEvent e) { }

	@Override
	public void widgetSelected(SelectionEvent e) {
			for(int mLoop=0;mLoop<MAPS;mLoop++) {
				if(e.widget.equals(butInvert[mLoop])) {
					int oldVal=locoRow.loco.getLocoCVValue(400+mLoop);
					int newVal=oldVal;
					if(butInvert[mLoop].getSelection()) {
						// Only values below 100 gain the offset, and only values between 100 and
						// 200 lose it, so 254 and 255 are never changed here.
						if(oldVal<100) newVal+=100;
					}
					else {
						if((oldVal>100)&&(oldVal<200)) newVal-=100;
					}
					if(oldVal!=newVal) {
						LocoCV locCV=locoRow.loco.setLocoCV(400+mLoop,newVal,LocoCV.NOCHANGE,LocoCV.NOCHANGE);
						if(locCV!=null) locCV.syncState='U';
						// Only the checkbox is recoloured; the other widgets in the row keep their
						// colour until the next refresh.
						Util.setSyncColour(main,butInvert[mLoop],'U');
						locoRow.setDirty(true);
					}
					return;
				}
			}
		}
	};

}
