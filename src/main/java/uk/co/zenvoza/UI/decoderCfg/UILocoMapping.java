/*
 * Builds an SWT page for editing a locomotive decoder's function-mapping CVs and writes every edit
 * straight back into the Loco held by locoRow. The constructor creates the outer container,
 * footer, scrolled composite and inner panel once; refresh() then disposes and rebuilds every
 * control from the current CV values. The page has a style combo and a mapping grid for CVs 33-46.
 * For isZimo decoders it adds an expand bar with five dimming groups and seventeen swiss mapping
 * groups. Four shared listener fields find the control that raised an event by comparing it
 * against the widget arrays; each then rewrites only the bits that control owns, marks the LocoCV
 * sync state 'U' and sets the row dirty. sheetCVs collects every CV the page shows and is handed
 * to the footer.
 */
package uk.co.zenvoza.UI.decoderCfg;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.controls.CtlYCScale;
import uk.co.zenvoza.objects.DecoderType;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

/**
 * Owns one mapping page. All widgets under comp are thrown away and recreated by each refresh, so
 * the widget fields are only valid until the next removeAllControls.
 */
public class UILocoMapping {
	/**
	 * Application object passed to every CtlUtil and Util helper; it also supplies the white
	 * background colour and the image store used for the two swiss mapping diagrams.
	 */
	private PCTMain main;
	
	/**
	 * Supplies the Loco whose CVs every control reads and every listener writes; dispose sets it
	 * to null.
	 */
	public UILocoRow locoRow;
	/**
	 * Outer container built once in the constructor; it holds the footer and the scrolled
	 * composite and is not rebuilt by refresh.
	 */
	public Composite tComp;
	/**
	 * Scroll viewport whose content size is set at the end of refresh and again by calcSCompSize;
	 * dispose disposes it.
	 */
	public ScrolledComposite sComp;
	/**
	 * Inner panel inside sComp; its children are exactly what removeAllControls disposes and
	 * refresh recreates.
	 */
	public Composite comp;

	/**
	 * Recomputed at the start of every refresh from the decoder type's manufacturer prefix; it
	 * gates the CV61 style choice, the expand bar, the extra listeners and the larger sheetCVs
	 * list.
	 */
	boolean isZimo;
	/**
	 * True only when isZimo holds and CV61 reads 97 at refresh time; it selects the 8-column
	 * mapping grid instead of the staggered 14-column grid.
	 */
	boolean zimo97;
	
	Label labMappingStyle;
	Combo comboMappingStyle;
	/**
	 * Sized anew by each refresh: 10 titles and an [8][14] grid for zimo97, otherwise 16 titles
	 * and a [14][14] grid whose unused cells stay null.
	 */
	Label[] labMapTitle;
	Label[] labMapFKey;
	Text[] txtMapCV;
	/**
	 * Indexed [column][row]; row r edits CV 33+r. A checkbox's bit is found by counting the
	 * non-null boxes to its left in the same row, starting from bit 7.
	 */
	Button[][] butMap;
	
	/**
	 * Created only for isZimo decoders and reset to null by removeAllControls, so they are null
	 * for other decoders.
	 */
	ExpandBar eBar;
	ExpandItem eItemDGs;
	ExpandItem eItemSMGs;
	Composite compDGs;
	Composite compSMGs;

	/**
	 * Five dimming groups with one CV each: row r edits CV 508+r, that is CVs 508 to 512.
	 */
	private static final int DG_COUNT = 5;
	/**
	 * Parallel arrays indexed by dimming row. The level lives in bits 3-7 and the prevent, blink
	 * and invert blink flags in bits 0, 1 and 2 of the same CV.
	 */
	Label[] labDimLevel;
	Text[] txtDimLevel;
	CtlYCScale[] scaleDimLevel;
	Button[] chkDimPrevent;
	Button[] chkDimBlink;
	Button[] chkDimInvertBlink;
	
	/**
	 * Seventeen swiss mapping groups of six consecutive CVs each. Rows 0-12 start at 430+6*row
	 * (430 to 502); rows 13-16 start at 800+6*(row-13) (800, 806, 812, 818).
	 */
	private static final int SMG_COUNT = 17;
	/**
	 * Parallel arrays indexed by group row. Offsets from cvStart are: 0 for the F key and invert
	 * flag, 1 for the M key and its three flags, and 2-5 for the four outputs, each sharing its CV
	 * with a dim group.
	 */
	Label[] labSMFKey;
	Combo[] comboSMFKey;
	Button[] butSMInvert;
	Label[] labSMMKey;
	Combo[] comboSMMKey;
	Button[] chkSMReqMKey;
	Label[] labSMFwdRev;
	Button[] chkSMOutputsOfMKeyOffFWD;
	Button[] chkSMOutputsOfMKeyOffREV;
	Label[] labSMSplit4;
	Label[] labSMOutput;
	Combo[] comboSMOutput1FWD;
	Combo[] comboSMOutput2FWD;
	Combo[] comboSMOutput1REV;
	Combo[] comboSMOutput2REV;
	Label[] labSMDimGrp;
	Combo[] comboSMOutput1FWDDimGrp;
	Combo[] comboSMOutput2FWDDimGrp;
	Combo[] comboSMOutput1REVDimGrp;
	Combo[] comboSMOutput2REVDimGrp;
	
	/**
	 * Every CV the page shows, added as SheetCV entries with ALL_BITS. It is refilled by each
	 * refresh and emptied in place by removeAllControls.
	 */
	private List<SheetCV> sheetCVs;
	/**
	 * Created once with sheetCVs; refresh ends by calling its refresh so it reflects the rebuilt
	 * list.
	 */
	private UIFooter uiFooter;
	
	/**
	 * The build order follows the arguments. sheetCVs must exist before createUIFooter receives
	 * it, the footer before createPanelSComp which is given it, and comp before refresh fills it.
	 */
	public UILocoMapping(PCTMain main, Composite parent, Loco loco, final UILocoRow locoRow) {
		this.main = main;
		this.locoRow = locoRow;
		
		//	create the overall composite panel which will take care of all page layout
		tComp = CtlUtil.createTComp(parent);

		//	add the footer
		sheetCVs = new ArrayList<>();
		// Receives the same list object that each refresh later fills, which is why
		// removeAllControls clears the list rather than assigning a new one.
		uiFooter = CtlUtil.createUIFooter(main, tComp, sheetCVs, locoRow);
		
		//	create the scrolled composite which will contain the mapping panel
		sComp = CtlUtil.createPanelSComp(tComp, uiFooter);

		//	create the mapping panel within the scrolled composite
		comp = CtlUtil.createPanelComp(main, sComp);
		
		//	populate the panel with all the controls
		refresh();
		
	}
	
	/**
	 * Rebuilds the page in this order: dispose old widgets, detect the decoder kind, build the
	 * style combo and mapping grid, build the expand bar for isZimo, size the scroll area, load
	 * dimming and swiss values, then attach listeners. Listeners come last because setText on Text
	 * and Combo raises Modify events, which would otherwise write the loaded values straight back
	 * as edits.
	 */
	public void refresh() {
		// Disposing first also empties sheetCVs, so after this call the list holds only CVs added
		// during this pass.
		removeAllControls();
		// Height accumulator. It stays 16 for non-isZimo decoders, giving a content height of
		// 2*STANDARD_V_MARGIN + 17*(FIELD_HEIGHT+STANDARD_V_SEPARATION). For isZimo it grows with
		// each expand item's height.
		int sz = 16;
		
		//	are we dealing with a Zimo Decoder
		isZimo = false;
		// Both flags are reset on every pass, so a changed decoder type or CV61 value is picked up
		// by the next refresh.
		zimo97 = false;
		// A null decoder type leaves isZimo false, so a loco without a known type gets the generic
		// 14-column grid.
		DecoderType decType = locoRow.loco.getDecoderType(main);
		if (decType != null) {
			if (decType.manufacturer.startsWith("Zimo")) {
				isZimo = true;
			}
		}
		if (isZimo) {
			// CV61 is read only for isZimo decoders; for any other decoder its value has no effect
			// on the layout.
			int cv61 = locoRow.loco.getLocoCVValue(61);
			if (cv61 == 97) {zimo97 = true;}
		}

		labMappingStyle = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_MappingStyle, 
							new FormAttachment(0, Common.STANDARD_H_MARGIN),
							new FormAttachment(0, Common.STANDARD_V_MARGIN),
							null, null,
							-1, Common.STACKED_BUTTON_HEIGHT);
		// The CV#61 tooltip appears only where this combo actually edits CV61.
		String styleToolTip = "";
		if (isZimo) {styleToolTip = "CV#61";}
		comboMappingStyle = CtlUtil.createDropDown(main, comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, styleToolTip,
								new FormAttachment(labMappingStyle, Common.STANDARD_H_SEPARATION_MORE),
								new FormAttachment(0, Common.STANDARD_V_MARGIN), 
								null, null,
								-1, Common.STACKED_BUTTON_HEIGHT);
		// The item list depends on isZimo. On a read-only combo, setText only takes effect for
		// text present in the items, so the chosen style text must be one of them.
		comboMappingStyle.setItems(Util.listMappingStyles(isZimo));
		// Non-isZimo decoders always show the NMRA style; for isZimo, any CV61 value other than 97
		// also shows NMRA.
		String styleValue;
		if (zimo97) {
			styleValue = RTStrings.get().RT_MappingStyleZimoSpecial;
		}
		else {
			styleValue = RTStrings.get().RT_MappingStyleNMRA;
		}
		comboMappingStyle.setText(styleValue);
		if (isZimo) {
			// CV61's sync state colours both the combo and its label, and CV61 joins sheetCVs only
			// when this page can edit it.
			char syncState = locoRow.loco.getCVSyncState(61);	//	set the synchronisation colour
			Util.setSyncColour(main, comboMappingStyle, syncState);
			Util.setSyncColour(main, labMappingStyle, syncState);
			sheetCVs.add(new SheetCV(61, SheetCV.ALL_BITS));
		}
		
		// Each new line of widgets hangs its top from the control in prevLineCtrl, which is
		// advanced after each line so the rows stack downward.
		Control prevLineCtrl = labMappingStyle;
		if (zimo97) {
			//	in this mode, 8 mapping columns are shown: FA6-FA1, FA(rev) and FA(fwd)
			labMapTitle = new Label[10];
			labMapFKey = new Label[14];
			txtMapCV = new Text[14];
			butMap = new Button[8][14];
			  
			//row 1
			//	FKey title
			labMapTitle[0] = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_FKey, 
									new FormAttachment(0, Common.STANDARD_H_MARGIN),
									new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION + 10),
									null, null,
									Common.STANDARD_MAP_COL_WIDTH, Common.STACKED_BUTTON_HEIGHT);
			//	CV Title
			labMapTitle[1] = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_CVValue, 
									new FormAttachment(labMapTitle[0], Common.STANDARD_H_SEPARATION),
									new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION + 10),
									null, null,
									Common.STANDARD_CV_FIELD_WIDTH, Common.STACKED_BUTTON_HEIGHT);
			//	map field titles
			String faTitle;
			// Columns 0-5 are titled FA6 down to FA1, then column 6 is reverse and column 7
			// forward. Each title is offset from the CV header by
			// col*(STANDARD_MAP_COL_WIDTH+STANDARD_H_SEPARATION)+STANDARD_H_SEPARATION_MORE. The
			// checkboxes use the same formula against the CV field, which has the same width, so
			// each column lines up under its title.
			for (int colLoop = 0; colLoop < 8; colLoop++) {
				//	set the FA title
				if (colLoop < 6) {
					faTitle = "FA" + (6 - colLoop);
				}
				else if (colLoop ==  6) {
					faTitle = "FA" + RTStrings.get().RT_DropDownRev;
				}
				else {
					faTitle = "FA" + RTStrings.get().RT_DropDownFwd;
				}
				//	show the map title
				labMapTitle[2+colLoop] = CtlUtil.createPrompt(main, comp, SWT.NONE, faTitle, 
											new FormAttachment(labMapTitle[1], 
																(Common.STANDARD_MAP_COL_WIDTH * colLoop) + 
																(Common.STANDARD_H_SEPARATION * colLoop) +
																Common.STANDARD_H_SEPARATION_MORE),
											new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION + 10),
											null, null,
											Common.STANDARD_MAP_COL_WIDTH, Common.STACKED_BUTTON_HEIGHT);				
			}
			// The first data row hangs from the CV header; the header row itself used an extra 10
			// pixels of separation.
			prevLineCtrl = labMapTitle[1];
			//	show the data fields for each row
			for (int rowLoop = 0; rowLoop < 14; rowLoop++) {
				//	populate the row title
				String FKeyName;
				// Rows 0 and 1 are F0 forward and F0 reverse; from row 2 the label is F(row-1), so
				// row 13 reads F12 and edits CV 46.
				if (rowLoop == 0) {
					FKeyName = "F0" + RTStrings.get().RT_DropDownFwd;
				}
				else if (rowLoop == 1) {
					FKeyName = "F0" + RTStrings.get().RT_DropDownRev;
				}
				else {
					FKeyName = "F" + (rowLoop-1);
				}
				labMapFKey[rowLoop] = CtlUtil.createPrompt(main, comp, SWT.NONE, FKeyName, 
												new FormAttachment(0, Common.STANDARD_H_MARGIN),
												new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION),
												null, null,
												Common.STANDARD_MAP_COL_WIDTH, Common.STACKED_BUTTON_HEIGHT);
				//	add the CV value text field for the row
				txtMapCV[rowLoop] = CtlUtil.createNumericField(main, comp, SWT.BORDER, 
												"CV#" + (33 + rowLoop), 
												new FormAttachment(labMapFKey[rowLoop], Common.STANDARD_H_SEPARATION),
												new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION),
												null, null,
												Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				//	set the value and synchronisation status of the field
				int cvVal = locoRow.loco.getLocoCVValue(33 + rowLoop);
				// Loaded before modListener is attached, so this setText writes nothing back.
				txtMapCV[rowLoop].setText("" + cvVal);
				// One sync state per CV colours the row's text field and all of its checkboxes
				// alike.
				char syncState = locoRow.loco.getCVSyncState(33 + rowLoop);
				Util.setSyncColour(main, txtMapCV[rowLoop], syncState);
				
				//	show the map checkboxes for each row
				for (int colLoop = 0; colLoop < 8; colLoop++) {
					//	add the CV button for the row
					butMap[colLoop][rowLoop] = CtlUtil.createButton(main, comp, SWT.CHECK, "", null,
									"CV#" + (33 + rowLoop), 
									new FormAttachment(txtMapCV[rowLoop], 
															(Common.STANDARD_MAP_COL_WIDTH * colLoop) + 
															(Common.STANDARD_H_SEPARATION * colLoop) +
															Common.STANDARD_H_SEPARATION_MORE),
									new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION),
									null, null,
									Common.STANDARD_MAP_COL_WIDTH, Common.STACKED_BUTTON_HEIGHT);
					//	set the value and synchronisation status of the button
					butMap[colLoop][rowLoop].setSelection(Util.isBitSet(cvVal, (7 - colLoop)));
					// Column c shows bit 7-c: column 0 (FA6) is bit 7 and column 7 (forward) is
					// bit 0. The listeners' left-to-right count gives the same mapping because no
					// cell here is null.
					Util.setSyncColour(main, butMap[colLoop][rowLoop], syncState);					
				}
				// The next row attaches under this row's F key label.
				prevLineCtrl = labMapFKey[rowLoop];		
				// One entry per mapping row, so this grid contributes CVs 33 to 46.
				sheetCVs.add(new SheetCV((33+rowLoop), SheetCV.ALL_BITS));
			}
		}
		else {	//	for all other decoders, we need to show 14 columns across, and 14 rows down
			//	each row has 8 checkboxes: rows 0-3 use columns 6-13, rows 4-7 use columns 3-10
			//	and the remaining rows use columns 0-7
			labMapTitle = new Label[16];
			labMapFKey = new Label[14];
			txtMapCV = new Text[14];
			butMap = new Button[14][14];
			
			//row 1
			//	FKey title
			labMapTitle[0] = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_FKey, 
									new FormAttachment(0, Common.STANDARD_H_MARGIN),
									new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION + 10),
									null, null,
									Common.STANDARD_MAP_COL_WIDTH, Common.STACKED_BUTTON_HEIGHT);
			//	CV Title
			labMapTitle[1] = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_CVValue, 
									new FormAttachment(labMapTitle[0], Common.STANDARD_H_SEPARATION),
									new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION + 10),
									null, null,
									Common.STANDARD_CV_FIELD_WIDTH, Common.STACKED_BUTTON_HEIGHT);
			//	map field titles
			String faTitle;
			// Columns 0-11 are titled FA(12-col), so FA12 down to FA1, followed by reverse at
			// column 12 and forward at column 13.
			for (int colLoop = 0; colLoop < 14; colLoop++) {
				//	set the FA title
				if (colLoop < 12) {
					faTitle = "FA" + (12 - colLoop);
				}
				else if (colLoop ==  12) {
					faTitle = "FA" + RTStrings.get().RT_DropDownRev;
				}
				else {
					faTitle = "FA" + RTStrings.get().RT_DropDownFwd;
				}
				//	show the map title
				labMapTitle[2+colLoop] = CtlUtil.createPrompt(main, comp, SWT.NONE, faTitle, 
										new FormAttachment(labMapTitle[1], 
															(Common.STANDARD_MAP_COL_WIDTH * colLoop) + 
															(Common.STANDARD_H_SEPARATION * colLoop) +
															Common.STANDARD_H_SEPARATION_MORE),
										new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION + 10),
										null, null,
										Common.STANDARD_MAP_COL_WIDTH, Common.STACKED_BUTTON_HEIGHT);				
			}
			prevLineCtrl = labMapTitle[1];
			//	show the data fields for each row
			for (int rowLoop = 0; rowLoop < 14; rowLoop++) {
				//	populate the row title
				String FKeyName;
				if (rowLoop == 0) {
					FKeyName = "F0" + RTStrings.get().RT_DropDownFwd;
				}
				else if (rowLoop == 1) {
					FKeyName = "F0" + RTStrings.get().RT_DropDownRev;
				}
				else {
					FKeyName = "F" + (rowLoop-1);
				}
				labMapFKey[rowLoop] = CtlUtil.createPrompt(main, comp, SWT.NONE, FKeyName, 
												new FormAttachment(0, Common.STANDARD_H_MARGIN),
												new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION),
												null, null,
												Common.STANDARD_MAP_COL_WIDTH, Common.STACKED_BUTTON_HEIGHT);
				//	add the CV value text field for the row
				txtMapCV[rowLoop] = CtlUtil.createNumericField(main, comp, SWT.BORDER, 
												"CV#" + (33 + rowLoop), 
												new FormAttachment(labMapFKey[rowLoop], Common.STANDARD_H_SEPARATION),
												new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION),
												null, null,
												Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				//	set the value and synchronisation status of the field
				int cvVal = locoRow.loco.getLocoCVValue(33 + rowLoop);
				txtMapCV[rowLoop].setText("" + cvVal);
				char syncState = locoRow.loco.getCVSyncState(33 + rowLoop);
				Util.setSyncColour(main, txtMapCV[rowLoop], syncState);
				
				//	show the map checkboxes for each row
				int bit = 7;
				// Every row gets exactly 8 checkboxes on a sliding window of columns. bit starts
				// at 7 and drops only when a box is created, so the leftmost created box holds bit
				// 7 and the rightmost bit 0.
				for (int colLoop = 0; colLoop < 14; colLoop++) {
					boolean create = false;
					// Rows 0-3 (F0 forward, F0 reverse, F1, F2) use columns 6-13, so for CV33 FA6
					// is bit 7 and forward is bit 0. Rows 4-7 use columns 3-10; for example row 4
					// (F3, CV37) maps FA9..FA2 to bits 7..0. Rows 8-13 use columns 0-7, FA12..FA5.
					if (rowLoop >= 0 && rowLoop < 4) {
						if (colLoop >= 6) {create = true;}
					}
					else if (rowLoop >= 4 && rowLoop < 8) {
						if (colLoop >= 3 && colLoop < 11) {create = true;}
					}
					else {
						if (colLoop < 8) {create = true;}
					}
					// only display checkboxes for columns which are relevant for this row
					if (create) {
						//	add the CV button for the row
						butMap[colLoop][rowLoop] = CtlUtil.createButton(main, comp, SWT.CHECK, "", null,
										"CV#" + (33 + rowLoop), 
										new FormAttachment(txtMapCV[rowLoop], 
																(Common.STANDARD_MAP_COL_WIDTH * colLoop) + 
																(Common.STANDARD_H_SEPARATION * colLoop) +
																Common.STANDARD_H_SEPARATION_MORE),
										new FormAttachment(prevLineCtrl, Common.STANDARD_V_SEPARATION),
										null, null,
										Common.STANDARD_MAP_COL_WIDTH, Common.STACKED_BUTTON_HEIGHT);
						//	set the value and synchronisation status of the button
						butMap[colLoop][rowLoop].setSelection(Util.isBitSet(cvVal, bit));
						Util.setSyncColour(main, butMap[colLoop][rowLoop], syncState);
						// Decremented once per created box, so it ends at -1 after the eighth.
						bit--;
					}
				}
				// Every row adds its CV whether or not all its columns were shown, giving 14
				// entries here as well.
				sheetCVs.add(new SheetCV((33+rowLoop), SheetCV.ALL_BITS));
				prevLineCtrl = labMapFKey[rowLoop];		
			}
		}
		// Holds two collapsed items for the dimming and swiss groups, placed under the last
		// mapping row.
		if (isZimo) {
			//	create the Dimming Group/Swiss Mapping Group expand bar
			eBar = new ExpandBar(comp, SWT.BORDER);
			FormData fd = new FormData();
			fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
			// Anchored at 100% on the right so the bar stretches with comp's width.
			fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
			fd.top = new FormAttachment(prevLineCtrl, Common.STANDARD_V_MARGIN);
			eBar.setLayoutData(fd);

			//	create the dimming group expand item
			//	start with the item itself, then its composite and then its control
			eItemDGs = new ExpandItem(eBar, SWT.NONE);
			compDGs = new Composite(eBar, SWT.NONE);
			eItemDGs.setText(RTStrings.get().RT_eBarZimoDimmingGroups);
			eItemDGs.setControl(compDGs);
			// Both items start collapsed on every refresh, so an item the user had expanded closes
			// when the page is rebuilt.
			eItemDGs.setExpanded(false);
			
			//	create the swiss mapping group expand item
			//	start with the item itself, then its composite and then its control
			eItemSMGs = new ExpandItem(eBar, SWT.NONE);
			compSMGs = new Composite(eBar, SWT.NONE);
			eItemSMGs.setText(RTStrings.get().RT_eBarZimoSwissMappingGroups);
			eItemSMGs.setControl(compSMGs);
			eItemSMGs.setExpanded(false);
			
			//	make the composites white
			compDGs.setBackground(main.clr_white);
			compSMGs.setBackground(main.clr_white);

			FormLayout fl = new FormLayout();
			compDGs.setLayout(fl);
			
			fl = new FormLayout();
			compSMGs.setLayout(fl);
			
			//	in compDGs, we need 5 rows, each with 6 columns
			//	label, level, scale, then the prevent, blink and invert blink checkboxes
			labDimLevel = new Label[DG_COUNT];
			txtDimLevel = new Text[DG_COUNT];
			scaleDimLevel = new CtlYCScale[DG_COUNT];
			chkDimPrevent = new Button[DG_COUNT];
			chkDimBlink = new Button[DG_COUNT];
			chkDimInvertBlink = new Button[DG_COUNT];
			// The first dimming row sits at the top margin; after each row fAt is replaced by an
			// attachment just under that row's text field.
			FormAttachment fAt = new FormAttachment(0, Common.STANDARD_V_MARGIN);
			// The tooltips name the bit fields of CV 508+row: .3-7 for the level shown by both
			// text and scale (range 0 to 31), and .0, .1, .2 for the three flags.
			for (int row = 0; row < DG_COUNT; row++) {
				//	dim lab
				labDimLevel[row] = CtlUtil.createPrompt(main, compDGs, SWT.NONE, 
										RTStrings.get().RT_ZimoDimGrpLevel + " " + (row + 1), 
										new FormAttachment(0, Common.STANDARD_H_MARGIN),
										fAt,
										null, null,
										Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
				//	dim txt
				txtDimLevel[row] = CtlUtil.createNumericField(main, compDGs, SWT.BORDER, 
										"CV#" + (508 + row) + ".3-7", 
										new FormAttachment(labDimLevel[row], Common.STANDARD_H_SEPARATION),
										fAt,
										null, null,
										Common.STANDARD_CV_FIELD_WIDTH_SMALL, Common.FIELD_HEIGHT);
				//	dim scale
				scaleDimLevel[row] = CtlUtil.createHScale(main, compDGs, 
										"CV#" + (508 + row) + ".3-7", 
										0, 31, 4, 1,
										new FormAttachment(txtDimLevel[row], Common.STANDARD_H_SEPARATION),
										fAt,
										null, null,
										Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
				//	prevent part or all of group being dimmed or changed at startup
				chkDimPrevent[row] = CtlUtil.createButton(main, compDGs, SWT.CHECK, RTStrings.get().RT_ZimoDimGrpPrevent,
										null, 
										"CV#" + (508 + row) + ".0", 
										new FormAttachment(scaleDimLevel[row], Common.STANDARD_H_SEPARATION_MORE),
										fAt,
										null, null,
										-1, Common.STANDARD_SCALE_HEIGHT);
				//	make part or all of group blink
				chkDimBlink[row] = CtlUtil.createButton(main, compDGs, SWT.CHECK, RTStrings.get().RT_ZimoDimGrpBlink, 
										null, 
										"CV#" + (508 + row) + ".1", 
										new FormAttachment(chkDimPrevent[row], Common.STANDARD_H_SEPARATION_MORE),
										fAt,
										null, null,
										-1, Common.STANDARD_SCALE_HEIGHT);
				//	invert blink
				chkDimInvertBlink[row] = CtlUtil.createButton(main, compDGs, SWT.CHECK, RTStrings.get().RT_ZimoDimGrpInvertBlink, 
										null, 
										"CV#" + (508 + row) + ".2", 
										new FormAttachment(chkDimBlink[row], Common.STANDARD_H_SEPARATION_MORE),
										fAt,
										null, null,
										-1, Common.STANDARD_SCALE_HEIGHT);
				//	increment the form attachment for the next line of controls
				fAt = new FormAttachment(txtDimLevel[row], Common.STANDARD_V_SEPARATION);
				// Adds CVs 508 to 512.
				sheetCVs.add(new SheetCV((508+row), SheetCV.ALL_BITS));
			}

			//	increase the dg expand bar item size to match the combined heights
			sz += (6 * (Common.STANDARD_V_SEPARATION + Common.FIELD_HEIGHT + 6));
			// The item height is 16 + 6*(STANDARD_V_SEPARATION+FIELD_HEIGHT+6), using six row
			// pitches for five groups.
			eItemDGs.setHeight(sz);
			
			//	now create the swiss mapping groups
			//	initialise them all
			labSMFKey = new Label[SMG_COUNT];
			comboSMFKey = new Combo[SMG_COUNT];
			butSMInvert = new Button[SMG_COUNT];
			labSMMKey = new Label[SMG_COUNT];
			comboSMMKey = new Combo[SMG_COUNT];
			chkSMReqMKey = new Button[SMG_COUNT];
			labSMFwdRev = new Label[SMG_COUNT];
			chkSMOutputsOfMKeyOffFWD = new Button[SMG_COUNT];
			chkSMOutputsOfMKeyOffREV = new Button[SMG_COUNT];
			labSMSplit4 = new Label[SMG_COUNT]; 
			labSMOutput = new Label[SMG_COUNT]; 
			comboSMOutput1FWD = new Combo[SMG_COUNT]; 
			comboSMOutput2FWD = new Combo[SMG_COUNT]; 
			comboSMOutput1REV = new Combo[SMG_COUNT]; 
			comboSMOutput2REV = new Combo[SMG_COUNT]; 
			labSMDimGrp = new Label[SMG_COUNT];
			comboSMOutput1FWDDimGrp = new Combo[SMG_COUNT]; 
			comboSMOutput2FWDDimGrp = new Combo[SMG_COUNT]; 
			comboSMOutput1REVDimGrp = new Combo[SMG_COUNT]; 
			comboSMOutput2REVDimGrp = new Combo[SMG_COUNT]; 
			
			//	SMG_COUNT blocks, each of 6 CVs
			int blockH = ((Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 5) + Common.STANDARD_V_MARGIN;
			int cvStart;
			FormAttachment fAtLab;
			FormAttachment fAtCtl;
			for (int row = 0; row < SMG_COUNT; row++) {
				// For example, row 12 gives 430+72 = 502 (CVs 502-507), and row 13 switches to
				// 800.
				cvStart = 430 + (row * 6);
				if (row >=  13) {
					cvStart = 800 + ((row-13) * 6);
				}
				// Each group is positioned absolutely at row*blockH. The key labels sit one field
				// height above the block's vertical middle and the key combos at the middle.
				fAtLab = new FormAttachment(0, Common.STANDARD_V_MARGIN + (row * blockH) + (blockH/2) - (Common.FIELD_HEIGHT));
				fAtCtl = new FormAttachment(0, Common.STANDARD_V_MARGIN + (row * blockH) + (blockH/2));
				//	show the F Key using a combo box
				labSMFKey[row] = CtlUtil.createPrompt(main, compSMGs, SWT.NONE, 
						RTStrings.get().RT_ZimoSMFKey + " " + (row + 1), 
						new FormAttachment(0, Common.STANDARD_H_MARGIN),
						fAtLab,
						null, null,
						Common.SZ145, Common.FIELD_HEIGHT);
				comboSMFKey[row] = CtlUtil.createDropDown(main, compSMGs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, 
						"CV#" + cvStart + ".0-4", 
						new FormAttachment(0, Common.STANDARD_H_MARGIN),
						fAtCtl,
						null, null,
						Common.SZ135, Common.FIELD_HEIGHT);
				comboSMFKey[row].setItems(Util.listAllFKeys(true, false, true, false, false, 28));
				// The invert flag is bit 7 of cvStart and sits under the F key combo.
				butSMInvert[row] = CtlUtil.createButton(main, compSMGs, SWT.CHECK, 
						RTStrings.get().RT_ZimoSMInvert, null, 
						"CV#" + cvStart + ".7", 
						new FormAttachment(0, Common.STANDARD_H_MARGIN),
						new FormAttachment(comboSMFKey[row], Common.STANDARD_V_SEPARATION),
						null, null,
						-1, Common.STANDARD_SCALE_HEIGHT);
				//	show the MKey using a combo box
				labSMMKey[row] = CtlUtil.createPrompt(main, compSMGs, SWT.NONE, 
						RTStrings.get().RT_ZimoSMMKey, 
						new FormAttachment(comboSMFKey[row], Common.STANDARD_H_SEPARATION),
						fAtLab,
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboSMMKey[row] = CtlUtil.createDropDown(main, compSMGs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, 
						"CV#" + (cvStart+1) + ".0-4", 
						new FormAttachment(comboSMFKey[row], Common.STANDARD_H_SEPARATION),
						fAtCtl,
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboSMMKey[row].setItems(Util.listAllFKeys(true, false, true, false, false, 28));
				// The M key requirement flag is bit 7 of cvStart+1.
				chkSMReqMKey[row] = CtlUtil.createButton(main, compSMGs, SWT.CHECK, 
						RTStrings.get().RT_ZimoSMWhenMKeyOn, null, 
						"CV#" + (cvStart+1) + ".7", 
						new FormAttachment(comboSMFKey[row], Common.STANDARD_H_SEPARATION_MORE),
						new FormAttachment(comboSMFKey[row], Common.STANDARD_V_SEPARATION),
						null, null,
						-1, Common.STANDARD_SCALE_HEIGHT);
				// The diagram image and the two M key flags start 1.5 field heights above the
				// block middle; fAtCtl is rebuilt with this same value before each of them.
				fAtCtl = new FormAttachment(0, Common.STANDARD_V_MARGIN + (row * blockH) + (blockH/2) - ((Common.FIELD_HEIGHT/2 + Common.FIELD_HEIGHT)));
				labSMFwdRev[row] = CtlUtil.createPrompt(main, compSMGs, SWT.NONE, "", 
						new FormAttachment(comboSMMKey[row], Common.STANDARD_H_SEPARATION),
						fAtCtl,
						null, null,
						Common.SZ120, Common.SZ70);
				labSMFwdRev[row].setImage(main.yci.get(YCImages.SWISS_FWD_REV));
				fAtCtl = new FormAttachment(0, Common.STANDARD_V_MARGIN + (row * blockH) + (blockH/2) - ((Common.FIELD_HEIGHT/2 + Common.FIELD_HEIGHT)));
				chkSMOutputsOfMKeyOffFWD[row] = CtlUtil.createButton(main, compSMGs, SWT.CHECK, 
						RTStrings.get().RT_ZimoSMMKeyOutsOff, null, 
						"CV#" + (cvStart+1) + ".6", 
						new FormAttachment(labSMFwdRev[row], Common.STANDARD_H_SEPARATION_MORE),
						fAtCtl,
						null, null,
						-1, Common.STANDARD_SCALE_HEIGHT);
				// The reverse flag (bit 5) sits 1.5 field heights below the forward flag (bit 6)
				// of the same CV.
				chkSMOutputsOfMKeyOffREV[row] = CtlUtil.createButton(main, compSMGs, SWT.CHECK, 
						RTStrings.get().RT_ZimoSMMKeyOutsOff, null, 
						"CV#" + (cvStart+1) + ".5", 
						new FormAttachment(labSMFwdRev[row], Common.STANDARD_H_SEPARATION_MORE),
						new FormAttachment(chkSMOutputsOfMKeyOffFWD[row], Common.FIELD_HEIGHT + (Common.FIELD_HEIGHT/2)),
						null, null,
						-1, Common.STANDARD_SCALE_HEIGHT);
				fAtCtl = new FormAttachment(0, Common.STANDARD_V_MARGIN + (row * blockH) + (blockH/2) - ((Common.FIELD_HEIGHT/2 + Common.FIELD_HEIGHT)));
				labSMSplit4[row] = CtlUtil.createPrompt(main, compSMGs, SWT.NONE, "", 
						new FormAttachment(chkSMOutputsOfMKeyOffREV[row], Common.STANDARD_H_SEPARATION),
						fAtCtl,
						null, null,
						Common.SZ25, Common.SZ70);
				labSMSplit4[row].setImage(main.yci.get(YCImages.SWISS_SPLIT4));
				// The output column places its header at top, then the combos for cvStart+2 to
				// cvStart+5 at top + k*(FIELD_HEIGHT+STANDARD_V_SEPARATION) for k = 1 to 4.
				int top = Common.STANDARD_V_MARGIN + (row * blockH);
				labSMOutput[row] = CtlUtil.createPrompt(main, compSMGs, SWT.NONE, 
						RTStrings.get().RT_ZimoSMOutput, 
						new FormAttachment(labSMSplit4[row], Common.STANDARD_H_SEPARATION),
						new FormAttachment(0, top),
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboSMOutput1FWD[row] = CtlUtil.createDropDown(main, compSMGs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, 
						"CV#" + (cvStart+2) + ".0-3", 
						new FormAttachment(labSMSplit4[row], Common.STANDARD_H_SEPARATION),
						new FormAttachment(0, top + Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION),
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				// Each output combo gets its own item list from listAUXOutputs; its text is later
				// loaded from the low 4 bits of its CV through calcAuxOutputToTxt.
				comboSMOutput1FWD[row].setItems(Util.listAUXOutputs(locoRow));
				comboSMOutput2FWD[row] = CtlUtil.createDropDown(main, compSMGs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, 
						"CV#" + (cvStart+3) + ".0-3", 
						new FormAttachment(labSMSplit4[row], Common.STANDARD_H_SEPARATION),
						new FormAttachment(0, top + ((Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 2)),
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboSMOutput2FWD[row].setItems(Util.listAUXOutputs(locoRow));
				comboSMOutput1REV[row] = CtlUtil.createDropDown(main, compSMGs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, 
						"CV#" + (cvStart+4) + ".0-3", 
						new FormAttachment(labSMSplit4[row], Common.STANDARD_H_SEPARATION),
						new FormAttachment(0, top + ((Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 3)),
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboSMOutput1REV[row].setItems(Util.listAUXOutputs(locoRow));
				comboSMOutput2REV[row] = CtlUtil.createDropDown(main, compSMGs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, 
						"CV#" + (cvStart+5) + ".0-3", 
						new FormAttachment(labSMSplit4[row], Common.STANDARD_H_SEPARATION),
						new FormAttachment(0, top + ((Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 4)),
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboSMOutput2REV[row].setItems(Util.listAUXOutputs(locoRow));
				// The dim group column sits right of the first output combo and reuses the same
				// four vertical offsets, so each dim group appears beside the output that shares
				// its CV.
				labSMDimGrp[row] = CtlUtil.createPrompt(main, compSMGs, SWT.NONE, 
						RTStrings.get().RT_ZimoSMUseDimGrp, 
						new FormAttachment(comboSMOutput1FWD[row], Common.STANDARD_H_SEPARATION),
						new FormAttachment(0, top),
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH + 25, Common.FIELD_HEIGHT);
				comboSMOutput1FWDDimGrp[row] = CtlUtil.createDropDown(main, compSMGs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, 
						"CV#" + (cvStart+2) + ".5-7", 
						new FormAttachment(comboSMOutput1FWD[row], Common.STANDARD_H_SEPARATION),
						new FormAttachment(0, top + Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION),
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboSMOutput1FWDDimGrp[row].setItems(Util.listDimGroups(locoRow));
				
				comboSMOutput2FWDDimGrp[row] = CtlUtil.createDropDown(main, compSMGs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, 
						"CV#" + (cvStart+3) + ".5-7", 
						new FormAttachment(comboSMOutput1FWD[row], Common.STANDARD_H_SEPARATION),
						new FormAttachment(0, top + ((Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 2)),
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboSMOutput2FWDDimGrp[row].setItems(Util.listDimGroups(locoRow));
				comboSMOutput1REVDimGrp[row] = CtlUtil.createDropDown(main, compSMGs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, 
						"CV#" + (cvStart+4) + ".5-7", 
						new FormAttachment(comboSMOutput1FWD[row], Common.STANDARD_H_SEPARATION),
						new FormAttachment(0, top + ((Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 3)),
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboSMOutput1REVDimGrp[row].setItems(Util.listDimGroups(locoRow));
				comboSMOutput2REVDimGrp[row] = CtlUtil.createDropDown(main, compSMGs, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, 
						"CV#" + (cvStart+5) + ".5-7", 
						new FormAttachment(comboSMOutput1FWD[row], Common.STANDARD_H_SEPARATION),
						new FormAttachment(0, top + ((Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 4)),
						null, null,
						Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboSMOutput2REVDimGrp[row].setItems(Util.listDimGroups(locoRow));
				
				//	add the CV numbers to the list so that they can be added to the project
				sheetCVs.add(new SheetCV(cvStart, SheetCV.ALL_BITS));
				// Six CVs per group, 102 in all. Together with CV61, the 14 mapping CVs and the 5
				// dimming CVs, an isZimo page lists 122 CVs.
				sheetCVs.add(new SheetCV((cvStart + 1), SheetCV.ALL_BITS));
				sheetCVs.add(new SheetCV((cvStart + 2), SheetCV.ALL_BITS));
				sheetCVs.add(new SheetCV((cvStart + 3), SheetCV.ALL_BITS));
				sheetCVs.add(new SheetCV((cvStart + 4), SheetCV.ALL_BITS));
				sheetCVs.add(new SheetCV((cvStart + 5), SheetCV.ALL_BITS));
			}
			
			//	increase the smg expand bar item size to match the combined heights
			sz += Util.adjustForDPI(main, 74) * (Common.STANDARD_V_SEPARATION + Common.FIELD_HEIGHT + 6);
			// sz is not reset after the dimming item, so this height is the dimming height plus
			// the swiss term with 74 passed through Util.adjustForDPI.
			eItemSMGs.setHeight(sz);
			
			// Queued with asyncExec, so it runs after this refresh returns and replaces the
			// content size set synchronously below.
			calcSCompSize();
			// The bar is new on each refresh, so adding the listener here never stacks duplicates.
			eBar.addExpandListener(expandListener);
		}
		// For non-isZimo decoders this is the final content size; for isZimo it holds only until
		// the queued calcSCompSize runs.
		CtlUtil.setSCompSize(sComp, comp, Common.PANEL_MIN_WIDTH_MAPPING, (Common.STANDARD_V_MARGIN * 2) + (sz+1) * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION));
		
		//	force the layout manager to recheck the scrolled composite
		comp.layout();
					
		//	show the start up values
		if (isZimo) {
			// Values are loaded before the listeners are attached further down, so these setText
			// and setSelection calls are not treated as edits.
			for (int row = 0; row < DG_COUNT; row++) {
				//	show the current value for the dimming level
				int cvVal = locoRow.loco.getLocoCVValue(508 + row);
				char syncState = locoRow.loco.getCVSyncState(508 + row);
				// The level is bits 3-7. For example, a CV of 43 gives (43 & 0xF8) >> 3 = 5, and
				// 43 & 7 = 3 ticks prevent and blink but not invert blink.
				int dimLevel = ((cvVal & 0xF8) >> 3);
				txtDimLevel[row].setText("" + dimLevel);
				scaleDimLevel[row].setSelection(dimLevel);
				chkDimPrevent[row].setSelection((cvVal & 1) != 0);
				chkDimBlink[row].setSelection((cvVal & 2) != 0);
				chkDimInvertBlink[row].setSelection((cvVal & 4) != 0);
				//	set the synchronisation status of the field and scale
				Util.setSyncColour(main, txtDimLevel[row], syncState);
				Util.setSyncColour(main, scaleDimLevel[row], syncState);
				Util.setSyncColour(main, chkDimPrevent[row], syncState);
				Util.setSyncColour(main, chkDimBlink[row], syncState);
				Util.setSyncColour(main, chkDimInvertBlink[row], syncState);
			}
			int cvStart;
			int fVal;
			for (int row = 0; row < SMG_COUNT; row++) {
				cvStart = 430 + (row * 6);
				if (row >=  13) {
					cvStart = 800 + ((row-13) * 6);
				}
				// The CV is read once per group and its single sync state colours the F key combo,
				// its label and the invert box.
				int cvVal = locoRow.loco.getLocoCVValue(cvStart);
				char syncState = locoRow.loco.getCVSyncState(cvStart);
				String val = "<" + RTStrings.get().RT_DropDownNone + ">";
				//	the F Key is held in bits 0-4 of the CV
				//		cv value 0 == none
				//		cv value 1-28 == combo value F1-F28
				//		cv value 29 == combo value F0
				fVal = (cvVal & 0x1F);		//	only interested in the first 5 bits
				if ((fVal > 0) && (fVal <= 28)) {
					val = "F" + fVal;
				}
				else if (fVal == 29) {
					val = "F0";
				}
				comboSMFKey[row].setText(val);
				Util.setSyncColour(main, comboSMFKey[row], syncState);	
				Util.setSyncColour(main, labSMFKey[row], syncState);	
				// Bit 7 drives the invert box. Bits 5 and 6 of this CV have no control, but the F
				// key write keeps them.
				butSMInvert[row].setSelection((cvVal & 128) != 0);
				Util.setSyncColour(main, butSMInvert[row], syncState);	
				
				// cvStart+1 holds the M key in bits 0-4 and three flags: 128 for M key required,
				// 64 for forward outputs off, 32 for reverse outputs off.
				int cvVal2 = locoRow.loco.getLocoCVValue(cvStart+1);
				char syncState2 = locoRow.loco.getCVSyncState(cvStart+1);
				val = "<" + RTStrings.get().RT_DropDownNone + ">";
				//	the M Key is held in bits 0-4 of the CV
				//		cv value 0 == none
				//		cv value 1-28 == combo value F1-F28
				//		cv value 29 == combo value F0
				fVal = (cvVal2 & 0x1F);		//	only interested in the first 5 bits
				if ((fVal > 0) && (fVal <= 28)) {
					val = "F" + fVal;
				}
				else if (fVal == 29) {
					val = "F0";
				}
				comboSMMKey[row].setText(val);
				Util.setSyncColour(main, comboSMMKey[row], syncState2);	
				Util.setSyncColour(main, labSMMKey[row], syncState2);	
				chkSMReqMKey[row].setSelection((cvVal2 & 128) != 0);
				Util.setSyncColour(main, chkSMReqMKey[row], syncState2);	
				chkSMOutputsOfMKeyOffFWD[row].setSelection((cvVal2 & 64) != 0);
				Util.setSyncColour(main, chkSMOutputsOfMKeyOffFWD[row], syncState2);	
				chkSMOutputsOfMKeyOffREV[row].setSelection((cvVal2 & 32) != 0);
				Util.setSyncColour(main, chkSMOutputsOfMKeyOffREV[row], syncState2);	

				int cvVal3 = locoRow.loco.getLocoCVValue(cvStart+2);
				char syncState3 = locoRow.loco.getCVSyncState(cvStart+2);
				// Each output CV splits into the output number in bits 0-3 and the dim group in
				// bits 5-7. For example, 67 (0x43) shows output 3 and dim group 2.
				fVal = (cvVal3 & 15);		//	only need the bottom 4 bits
				val = Util.calcAuxOutputToTxt(fVal);
				comboSMOutput1FWD[row].setText(val);
				Util.setSyncColour(main, comboSMOutput1FWD[row], syncState3);	

				fVal = (cvVal3 & 224) >> 5;		//	only need the top 3 bits
				val = "<" + RTStrings.get().RT_DropDownNone + ">";
				if (fVal > 0) {
					val = "" + fVal;
				}
				comboSMOutput1FWDDimGrp[row].setText(val);
				Util.setSyncColour(main, comboSMOutput1FWDDimGrp[row], syncState3);	
				
				int cvVal4 = locoRow.loco.getLocoCVValue(cvStart+3);
				char syncState4 = locoRow.loco.getCVSyncState(cvStart+3);
				fVal = cvVal4 & 15;		//	only need the bottom 4 bits
				val = Util.calcAuxOutputToTxt(fVal);
				comboSMOutput2FWD[row].setText(val);
				Util.setSyncColour(main, comboSMOutput2FWD[row], syncState4);	

				fVal = (cvVal4 & 224) >> 5;		//	only need the top 3 bits
				val = "<" + RTStrings.get().RT_DropDownNone + ">";
				if (fVal > 0) {
					val = "" + fVal;
				}
				comboSMOutput2FWDDimGrp[row].setText(val);
				Util.setSyncColour(main, comboSMOutput2FWDDimGrp[row], syncState4);	

				int cvVal5 = locoRow.loco.getLocoCVValue(cvStart+4);
				char syncState5 = locoRow.loco.getCVSyncState(cvStart+4);
				fVal = cvVal5 & 15;		//	only need the bottom 4 bits
				val = Util.calcAuxOutputToTxt(fVal);
				comboSMOutput1REV[row].setText(val);
				Util.setSyncColour(main, comboSMOutput1REV[row], syncState5);	

				fVal = (cvVal5 & 224) >> 5;		//	only need the top 3 bits
				val = "<" + RTStrings.get().RT_DropDownNone + ">";
				if (fVal > 0) {
					val = "" + fVal;
				}
				comboSMOutput1REVDimGrp[row].setText(val);
				Util.setSyncColour(main, comboSMOutput1REVDimGrp[row], syncState5);	
				
				int cvVal6 = locoRow.loco.getLocoCVValue(cvStart+5);
				char syncState6 = locoRow.loco.getCVSyncState(cvStart+5);
				fVal = cvVal6 & 15;		//	only need the bottom 4 bits
				val = Util.calcAuxOutputToTxt(fVal);
				comboSMOutput2REV[row].setText(val);
				Util.setSyncColour(main, comboSMOutput2REV[row], syncState6);	

				fVal = (cvVal6 & 224) >> 5;		//	only need the top 3 bits
				val = "<" + RTStrings.get().RT_DropDownNone + ">";
				if (fVal > 0) {
					val = "" + fVal;
				}
				comboSMOutput2REVDimGrp[row].setText(val);
				Util.setSyncColour(main, comboSMOutput2REVDimGrp[row], syncState6);	
			}			
		}		
		//	set up the event listeners
		comboMappingStyle.addModifyListener(modListener);
		// Listeners are attached only now. txtMapCV has 14 entries in both layouts.
		for (int row = 0; row < txtMapCV.length; row++) {
			if (txtMapCV[row] != null) {
				txtMapCV[row].addModifyListener(modListener);
			}
		}
		// Null cells in the staggered layout get no listener.
		for (int col = 0; col < butMap.length; col++) {
			for (int row = 0; row < butMap[col].length; row++) {
				if (butMap[col][row] != null) {
					butMap[col][row].addSelectionListener(butSelListener);
				}
			}
		}
		// The scales use the untyped listener on SWT.Modify; text fields and combos use
		// modListener and checkboxes use butSelListener.
		if (isZimo) {
			for (int row = 0; row < DG_COUNT; row++) {
				txtDimLevel[row].addModifyListener(modListener);
				scaleDimLevel[row].addListener(SWT.Modify, listener);
				chkDimPrevent[row].addSelectionListener(butSelListener);
				chkDimBlink[row].addSelectionListener(butSelListener);
				chkDimInvertBlink[row].addSelectionListener(butSelListener);
			}
			for (int row = 0; row < SMG_COUNT; row++) {
				comboSMFKey[row].addModifyListener(modListener);
				butSMInvert[row].addSelectionListener(butSelListener);
				comboSMMKey[row].addModifyListener(modListener);
				chkSMReqMKey[row].addSelectionListener(butSelListener);
				chkSMOutputsOfMKeyOffFWD[row].addSelectionListener(butSelListener);
				chkSMOutputsOfMKeyOffREV[row].addSelectionListener(butSelListener);
				comboSMOutput1FWD[row].addModifyListener(modListener);
				comboSMOutput2FWD[row].addModifyListener(modListener);
				comboSMOutput1REV[row].addModifyListener(modListener);
				comboSMOutput2REV[row].addModifyListener(modListener);
				comboSMOutput1FWDDimGrp[row].addModifyListener(modListener);
				comboSMOutput2FWDDimGrp[row].addModifyListener(modListener);
				comboSMOutput1REVDimGrp[row].addModifyListener(modListener);
				comboSMOutput2REVDimGrp[row].addModifyListener(modListener);
			}
		}

		//	show the correct button status
		uiFooter.refresh();		
	}

	/**
	 * Disposes comp's children. This also takes the expand bar and its two composites, since they
	 * sit under comp. Every array is then nulled so the listeners' null checks treat the page as
	 * empty until the next build.
	 */
	private void removeAllControls() {
		Control[] children = comp.getChildren();
		if (children != null) {
			if (children.length > 0) {
				for (int cLoop = 0; cLoop < children.length; cLoop++) {
					children[cLoop].dispose();
				}
			}
		}
		
		labMappingStyle = null;
		comboMappingStyle = null;
		labMapTitle = null;
		labMapFKey = null;
		txtMapCV = null;
		butMap = null;
		// Cleared rather than reassigned, so the object handed to createUIFooter in the
		// constructor stays the one refresh fills.
		sheetCVs.clear();
		
		eBar = null;
		eItemDGs = null;
		eItemSMGs = null;
		compDGs = null;
		compSMGs = null;
		
		labDimLevel = null;
		txtDimLevel = null;
		scaleDimLevel = null;
		chkDimPrevent = null;
		chkDimBlink = null;
		chkDimInvertBlink = null;
		labSMFKey = null;
		comboSMFKey = null;
		butSMInvert = null;
		labSMMKey = null;
		comboSMMKey = null;
		chkSMReqMKey = null;
		labSMFwdRev = null;
		chkSMOutputsOfMKeyOffFWD = null;
		chkSMOutputsOfMKeyOffREV = null;
		labSMSplit4 = null;
		labSMOutput = null;
		comboSMOutput1FWD = null;
		comboSMOutput2FWD = null;
		comboSMOutput1REV = null;
		comboSMOutput2REV = null;
		labSMDimGrp = null;
		comboSMOutput1FWDDimGrp = null;
		comboSMOutput2FWDDimGrp = null;
		comboSMOutput1REVDimGrp = null;
		comboSMOutput2REVDimGrp = null;
		
	}

	/**
	 * Drops locoRow and disposes sComp together with comp inside it; tComp and the footer are not
	 * disposed here.
	 */
	public void dispose() {
		locoRow = null;
		if (sComp != null) {
			if (!sComp.isDisposed()) {sComp.dispose();}
		}
		sComp = null;
	}
	
	/**
	 * Single handler for every text field and combo. It tests the event widget against the style
	 * combo, then the mapping CV fields, then the dimming level fields, then the swiss combos, and
	 * returns after the first match.
	 */
	ModifyListener modListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (e.widget.equals(comboMappingStyle)) {
				//	only bother to check if a selection has been made if this is a Zimo Decoder
				//	as we need to update CV#61 so that the mapping table displays as it should
				if (isZimo) {
					String style = comboMappingStyle.getText();
					int oldVal = locoRow.loco.getLocoCVValue(61);
					int newVal = oldVal;
					// NMRA writes 0 and the special style writes 97; any other text keeps the old
					// value, so nothing is written.
					if (style.compareTo(RTStrings.get().RT_MappingStyleNMRA) == 0) {
						newVal = 0;
					}
					else if (style.compareTo(RTStrings.get().RT_MappingStyleZimoSpecial) == 0) {
						newVal = 97;
					}
					if (newVal != oldVal) {
						locoRow.setDirty(true);
						LocoCV locCV = locoRow.loco.setLocoCV(61, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null) {locCV.syncState = 'U';}
						// The rebuild is deferred because refresh disposes comboMappingStyle, the
						// widget still delivering this event; running later also lets the new CV61
						// pick the grid layout.
						requestRefresh();
					}
				}
				return;
			}
			if (txtMapCV != null) {
				if (txtMapCV.length > 0) {
					for (int row = 0; row < txtMapCV.length; row++) {
						if (e.widget.equals(txtMapCV[row])) {
							//	update CV number
							int oldVal = locoRow.loco.getLocoCVValue(33 + row);
							// Empty or non-numeric text becomes 0, then the value is clamped to
							// 0-255. For example, "300" becomes 255, "-4" becomes 0 and "abc"
							// becomes 0.
							int newVal = 0;
							try {
								newVal = Integer.valueOf(txtMapCV[row].getText());
							} catch (Exception ex) {
								newVal = 0;
							}
							if (newVal < 0) {newVal = 0;}
							if (newVal > 255) {newVal = 255;}
							String newAsTxt = "" + newVal;
							// A corrected value is written back with this listener detached, so
							// the setText does not re-enter this handler.
							if (newAsTxt.compareTo(txtMapCV[row].getText()) != 0) {
								txtMapCV[row].removeModifyListener(modListener);
								txtMapCV[row].setText("" + newVal);
								txtMapCV[row].addModifyListener(modListener);
							}
							// No write happens when the value is unchanged. For example, "07"
							// against a stored 7 only gets its text corrected.
							if (newVal != oldVal) {
								LocoCV locCV = locoRow.loco.setLocoCV(33 + row, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, txtMapCV[row], 'U');
								//	update the checkboxes so that they represent the correct bits of the CV value
								int bit = 7;
								// The row's checkboxes are re-derived from newVal with the same
								// left-to-right count refresh used. Each box's selection listener
								// is detached around its update.
								for (int col = 0; col < butMap.length; col++) {
									if (butMap[col][row] != null) {
										butMap[col][row].removeSelectionListener(butSelListener);
										butMap[col][row].setSelection(Util.isBitSet(newVal, bit));
										Util.setSyncColour(main, butMap[col][row], 'U');										
										butMap[col][row].addSelectionListener(butSelListener);
										bit--;
									}
								}
								locoRow.setDirty(true);
							}
							return;
						}
					}
				}
			}
			if (txtDimLevel != null) {
				if (txtDimLevel.length > 0) {
					//	a change to one of the dimming level TextBoxes has been made
					for (int row = 0; row < DG_COUNT; row++) {
						// Both the text and the scale listeners are detached, so updating one from
						// the other cannot bounce back here.
						if (e.widget.equals(txtDimLevel[row])) {
							txtDimLevel[row].removeModifyListener(modListener);
							scaleDimLevel[row].removeListener(SWT.Modify, listener);
							int newVal = 0;
							try {
								newVal = Integer.valueOf(txtDimLevel[row].getText());
								if (newVal < 0) {newVal = 0;}
								// Out-of-range numbers are clamped to 0-31; a parse failure gives
								// 0.
								if (newVal > 31) {newVal = 31;}
							} catch (Exception ex) {
								newVal = 0;
							}
							//	update the display value
							String newTxtValue = "" + newVal;
							// The text is rewritten only when it differs, for example "40" becomes
							// "31".
							if (newTxtValue.compareTo(txtDimLevel[row].getText()) != 0) {txtDimLevel[row].setText("" + newVal);}
							//	update the display scale
							scaleDimLevel[row].setSelection(newVal);
							//	get the current CV value
							int cvOld = locoRow.loco.getLocoCVValue(508 + row);
							//	preserve the prevent and blink bits (bits 0 to 2), and then add on the new value. 
							int cvNew = (cvOld & 7) | (newVal << 3);	
							// The new value is (old & 7) | (level << 3). For example, old 43 with
							// level 9 gives 3 | 72 = 75. This path writes and marks 'U' even when
							// the value is unchanged.
							LocoCV locCV = locoRow.loco.setLocoCV(508 + row, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
							if (locCV != null) {locCV.syncState = 'U';}
							Util.setSyncColour(main, txtDimLevel[row], 'U');
							Util.setSyncColour(main, scaleDimLevel[row], 'U');
							locoRow.setDirty(true);
							txtDimLevel[row].addModifyListener(modListener);
							scaleDimLevel[row].addListener(SWT.Modify, listener);
							locoRow.setDirty(true);
							return;
						}
					}
				}
			}	

			// cvStart is recomputed per row with the same formula refresh used, so each combo maps
			// to the CV it was built for.
			if (comboSMFKey != null) {
				if (comboSMFKey.length > 0) {
					//	a change to one of the Zimo Swiss Mapping Group controls has been made
					String newValTxt;
					int newVal;
					for (int row = 0; row < SMG_COUNT; row++) {
						int cvStart = 430 + (row * 6);
						if (row >=  13) {
							cvStart = 800 + ((row-13) * 6);
						}
						if (e.widget.equals(comboSMFKey[row])) {
							//	get the new value from the F Key combo
							newValTxt = comboSMFKey[row].getText();
							//	CV value 0 == none; CV 1-28 == F1-F28; CV 29 == F0 
							newVal = 0;
							if (newValTxt.compareTo("<" + RTStrings.get().RT_DropDownNone + ">") == 0) {
								newVal = 0;
							}
							else {
								try {
									newVal = Integer.valueOf(newValTxt.substring(1));
									if (newVal > 28) {newVal = 28;}
									if (newVal < 1) {newVal = 29;}
								} catch (Exception ex) {
									newVal = 0;
								}
							}
							//	we can now save the new CV value, when preserving any other bits
							int oldVal = locoRow.loco.getLocoCVValue(cvStart);
							// Bits 5-7 are kept. For example, old 133 (invert plus F5) set to F0
							// gives 128 | 29 = 157; a write happens only if the result differs.
							int cvNew = (oldVal & 0xE0) | newVal;	
							if (oldVal != cvNew) {
								LocoCV locCV = locoRow.loco.setLocoCV(cvStart, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, comboSMFKey[row], 'U');
								Util.setSyncColour(main, labSMFKey[row], 'U');
								locoRow.setDirty(true);
							}
							return;
						}
						else if (e.widget.equals(comboSMMKey[row])) {
							//	get the new value from the M Key combo
							newValTxt = comboSMMKey[row].getText();
							//	CV value 0 == none; CV 1-28 == F1-F28; CV 29 == F0 
							newVal = 0;
							if (newValTxt.compareTo("<" + RTStrings.get().RT_DropDownNone + ">") == 0) {
								newVal = 0;
							}
							else {
								try {
									newVal = Integer.valueOf(newValTxt.substring(1));
									if (newVal > 28) {newVal = 28;}
									if (newVal < 1) {newVal = 29;}
								} catch (Exception ex) {
									newVal = 0;
								}
							}
							//	we can now save the new CV value, when preserving any other bits
							int oldVal = locoRow.loco.getLocoCVValue(cvStart + 1);
							// Same encoding as the F key, with bits 5-7 keeping the three M key
							// flags of cvStart+1.
							int cvNew = (oldVal & 0xE0) | newVal;	
							if (oldVal != cvNew) {
								LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 1, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, comboSMMKey[row], 'U');
								Util.setSyncColour(main, labSMMKey[row], 'U');
								locoRow.setDirty(true);
							}
							return;
						}
						else if (e.widget.equals(comboSMOutput1FWD[row])) {
							//	get the new value from the FWD output combo
							newValTxt = comboSMOutput1FWD[row].getText();
							// The text is turned into an output number by convertAuxTxtToAuxNum.
							newVal = Util.convertAuxTxtToAuxNum(newValTxt);
							//	set the new value when preserving any other bits
							int oldVal = locoRow.loco.getLocoCVValue(cvStart + 2);
							// The upper nibble is kept. For example, 67 set to output 5 gives 64 |
							// 5 = 69.
							int cvNew = (oldVal & 0xF0) | newVal;	
							if (oldVal != cvNew) {
								LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 2, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, comboSMOutput1FWD[row], 'U');
								locoRow.setDirty(true);
							}
							return;
						}
						else if (e.widget.equals(comboSMOutput2FWD[row])) {
							//	get the new value from the FWD output combo
							newValTxt = comboSMOutput2FWD[row].getText();
							newVal = Util.convertAuxTxtToAuxNum(newValTxt);
							//	set the new value when preserving any other bits
							int oldVal = locoRow.loco.getLocoCVValue(cvStart + 3);
							int cvNew = (oldVal & 0xF0) | newVal;	
							if (oldVal != cvNew) {
								LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 3, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, comboSMOutput2FWD[row], 'U');
								locoRow.setDirty(true);
							}
							return;
						}
						else if (e.widget.equals(comboSMOutput1REV[row])) {
							//	get the new value from the REV output combo
							newValTxt = comboSMOutput1REV[row].getText();
							newVal = Util.convertAuxTxtToAuxNum(newValTxt);
							//	set the new value when preserving any other bits
							int oldVal = locoRow.loco.getLocoCVValue(cvStart + 4);
							int cvNew = (oldVal & 0xF0) | newVal;	
							if (oldVal != cvNew) {
								LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 4, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, comboSMOutput1REV[row], 'U');
								locoRow.setDirty(true);
							}
							return;
						}
						else if (e.widget.equals(comboSMOutput2REV[row])) {
							//	get the new value from the REV output combo
							newValTxt = comboSMOutput2REV[row].getText();
							newVal = Util.convertAuxTxtToAuxNum(newValTxt);
							//	set the new value when preserving any other bits
							int oldVal = locoRow.loco.getLocoCVValue(cvStart + 5);
							int cvNew = (oldVal & 0xF0) | newVal;	
							if (oldVal != cvNew) {
								LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 5, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, comboSMOutput2REV[row], 'U');
								locoRow.setDirty(true);
							}
							return;
						}
						else if (e.widget.equals(comboSMOutput1FWDDimGrp[row])) {
							//	get the new value from the combo
							newValTxt = comboSMOutput1FWDDimGrp[row].getText();
							//	CV value 0 == none; CV 1-5 == DimGroups
							newVal = 0;
							try {
								newVal = Integer.valueOf(newValTxt);
								if (newVal > 5) {newVal = 5;}
								if (newVal < 1) {newVal = 0;}
							} catch (Exception ex) {
								newVal = 0;
							}
							//	we can now save the new CV value, when preserving any other bits
							int oldVal = locoRow.loco.getLocoCVValue(cvStart + 2);
							// Bits 0-3 are kept and the group goes into bits 5-7. For example, old
							// 35 set to group 4 gives 3 | 128 = 131.
							int cvNew = (oldVal & 15) | (newVal << 5);	
							if (oldVal != cvNew) {
								LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 2, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, comboSMOutput1FWDDimGrp[row], 'U');
								locoRow.setDirty(true);
							}
							return;
						}
						else if (e.widget.equals(comboSMOutput2FWDDimGrp[row])) {
							//	get the new value from the combo
							newValTxt = comboSMOutput2FWDDimGrp[row].getText();
							//	CV value 0 == none; CV 1-5 == DimGroups
							newVal = 0;
							try {
								newVal = Integer.valueOf(newValTxt);
								if (newVal > 5) {newVal = 5;}
								if (newVal < 1) {newVal = 0;}
							} catch (Exception ex) {
								newVal = 0;
							}
							//	we can now save the new CV value, when preserving any other bits
							int oldVal = locoRow.loco.getLocoCVValue(cvStart + 3);
							int cvNew = (oldVal & 15) | (newVal << 5);	
							if (oldVal != cvNew) {
								LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 3, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, comboSMOutput2FWDDimGrp[row], 'U');
								locoRow.setDirty(true);
							}
							return;
						}
						else if (e.widget.equals(comboSMOutput1REVDimGrp[row])) {
							//	get the new value from the combo
							newValTxt = comboSMOutput1REVDimGrp[row].getText();
							//	CV value 0 == none; CV 1-5 == DimGroups
							newVal = 0;
							try {
								newVal = Integer.valueOf(newValTxt);
								if (newVal > 5) {newVal = 5;}
								if (newVal < 1) {newVal = 0;}
							} catch (Exception ex) {
								newVal = 0;
							}
							//	we can now save the new CV value, when preserving any other bits
							int oldVal = locoRow.loco.getLocoCVValue(cvStart + 4);
							int cvNew = (oldVal & 15) | (newVal << 5);	
							if (oldVal != cvNew) {
								LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 4, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, comboSMOutput1REVDimGrp[row], 'U');
								locoRow.setDirty(true);
							}
							return;
						}
						else if (e.widget.equals(comboSMOutput2REVDimGrp[row])) {
							//	get the new value from the combo
							newValTxt = comboSMOutput2REVDimGrp[row].getText();
							//	CV value 0 == none; CV 1-5 == DimGroups
							newVal = 0;
							try {
								newVal = Integer.valueOf(newValTxt);
								if (newVal > 5) {newVal = 5;}
								if (newVal < 1) {newVal = 0;}
							} catch (Exception ex) {
								newVal = 0;
							}
							//	we can now save the new CV value, when preserving any other bits
							int oldVal = locoRow.loco.getLocoCVValue(cvStart + 5);
							int cvNew = (oldVal & 15) | (newVal << 5);	
							if (oldVal != cvNew) {
								LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 5, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, comboSMOutput2REVDimGrp[row], 'U');
								locoRow.setDirty(true);
							}
							return;
						}
					}
				}
			}
		}
	};
	
	/**
	 * Single handler for every checkbox. It tests mapping boxes first, then the dimming flags,
	 * then the swiss flags, and returns after the first match.
	 */
	SelectionListener butSelListener = new SelectionListener() {

		// Default selection needs no action for checkboxes here.
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if (butMap != null) {
				if (butMap.length > 0) {
					for (int col = 0; col < butMap.length; col++) {
						for (int row = 0; row < butMap[col].length; row++) {
							if (e.widget.equals(butMap[col][row])) {
								int oldVal = locoRow.loco.getLocoCVValue(33 + row);
								//	work out which bit this checkbox represents by counting the checkboxes before it
								int bit = 7;
								// Counts the non-null boxes left of the clicked one. For example,
								// in staggered row 4 a click on column 5 passes columns 3 and 4,
								// giving bit 5.
								for (int colB = 0; colB < butMap.length; colB++) {
									if (butMap[colB][row] != null) {
										if (butMap[colB][row].equals(butMap[col][row])) {
											break;
										}
										bit--;
									}
								}
								// Leaves without writing if the count falls outside 0-7.
								if (bit < 0) {return;}
								if (bit > 7) {return;}

								//	set the new value when preserving any other bits
								int newVal = Util.setBit(oldVal, bit, butMap[col][row].getSelection());
								// The text is updated with modListener detached, so the same
								// change is not processed a second time as a typed edit.
								txtMapCV[row].removeModifyListener(modListener);
								txtMapCV[row].setText("" + newVal);
								txtMapCV[row].addModifyListener(modListener);					
								LocoCV locCV = locoRow.loco.setLocoCV(33 + row, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, txtMapCV[row], 'U');	
								//	update the checkboxes so that they represent the correct bits of the CV value
								bit = 7;
								// All boxes in the row are re-derived from the written value using
								// the same count, so they always match the CV.
								for (int colB = 0; colB < butMap.length; colB++) {
									if (butMap[colB][row] != null) {
										butMap[colB][row].removeSelectionListener(butSelListener);
										butMap[colB][row].setSelection(Util.isBitSet(newVal, bit));
										Util.setSyncColour(main, butMap[colB][row], 'U');										
										butMap[colB][row].addSelectionListener(butSelListener);
										bit--;
									}
								}
								locoRow.setDirty(true);
								return;
							}
						}
					}
				}
			}
			// Each dimming flag sets one bit of CV 508+row through Util.setBit, leaving the level
			// bits untouched.
			if (chkDimPrevent != null) {
				if (chkDimPrevent.length > 0) {
					for (int row = 0; row < DG_COUNT; row++) {
						if (e.widget.equals(chkDimPrevent[row])) {
							int cvOld = locoRow.loco.getLocoCVValue(508 + row);
							int cvNew = Util.setBit(cvOld, 0, chkDimPrevent[row].getSelection());
							LocoCV locCV = locoRow.loco.setLocoCV(508 + row, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
							if (locCV != null) {locCV.syncState = 'U';}
							Util.setSyncColour(main, chkDimPrevent[row], 'U');	
							locoRow.setDirty(true);
							return;
						}
						else if (e.widget.equals(chkDimBlink[row])) {
							int cvOld = locoRow.loco.getLocoCVValue(508 + row);
							int cvNew = Util.setBit(cvOld, 1, chkDimBlink[row].getSelection());
							LocoCV locCV = locoRow.loco.setLocoCV(508 + row, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
							if (locCV != null) {locCV.syncState = 'U';}
							Util.setSyncColour(main, chkDimBlink[row], 'U');	
							locoRow.setDirty(true);
							return;
						}
						else if (e.widget.equals(chkDimInvertBlink[row])) {
							int cvOld = locoRow.loco.getLocoCVValue(508 + row);
							int cvNew = Util.setBit(cvOld, 2, chkDimInvertBlink[row].getSelection());
							LocoCV locCV = locoRow.loco.setLocoCV(508 + row, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
							if (locCV != null) {locCV.syncState = 'U';}
							Util.setSyncColour(main, chkDimInvertBlink[row], 'U');	
							locoRow.setDirty(true);
							return;
						}
					}
				}
			}
			// The invert flag is bit 7 of cvStart; the M key required, forward off and reverse off
			// flags are bits 7, 6 and 5 of cvStart+1.
			if (butSMInvert != null) {
				if (butSMInvert.length > 0) {
					for (int row = 0; row < SMG_COUNT; row++) {
						int cvStart = 430 + (row * 6);
						if (row >=  13) {
							cvStart = 800 + ((row-13) * 6);
						}
						if (e.widget.equals(butSMInvert[row])) {
							int cvOld = locoRow.loco.getLocoCVValue(cvStart);
							int cvNew = Util.setBit(cvOld, 7, butSMInvert[row].getSelection());
							LocoCV locCV = locoRow.loco.setLocoCV(cvStart, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
							if (locCV != null) {locCV.syncState = 'U';}
							Util.setSyncColour(main, butSMInvert[row], 'U');	
							locoRow.setDirty(true);
							return;
						}					
						else if (e.widget.equals(chkSMReqMKey[row])) {
							int cvOld = locoRow.loco.getLocoCVValue(cvStart + 1);
							int cvNew = Util.setBit(cvOld, 7, chkSMReqMKey[row].getSelection());
							LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 1, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
							if (locCV != null) {locCV.syncState = 'U';}
							Util.setSyncColour(main, chkSMReqMKey[row], 'U');	
							locoRow.setDirty(true);
							return;
						}
						else if (e.widget.equals(chkSMOutputsOfMKeyOffFWD[row])) {
							int cvOld = locoRow.loco.getLocoCVValue(cvStart + 1);
							int cvNew = Util.setBit(cvOld, 6, chkSMOutputsOfMKeyOffFWD[row].getSelection());
							LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 1, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
							if (locCV != null) {locCV.syncState = 'U';}
							Util.setSyncColour(main, chkSMOutputsOfMKeyOffFWD[row], 'U');	
							locoRow.setDirty(true);
							return;
						}
						else if (e.widget.equals(chkSMOutputsOfMKeyOffREV[row])) {
							int cvOld = locoRow.loco.getLocoCVValue(cvStart + 1);
							int cvNew = Util.setBit(cvOld, 5, chkSMOutputsOfMKeyOffREV[row].getSelection());
							LocoCV locCV = locoRow.loco.setLocoCV(cvStart + 1, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
							if (locCV != null) {locCV.syncState = 'U';}
							Util.setSyncColour(main, chkSMOutputsOfMKeyOffREV[row], 'U');	
							locoRow.setDirty(true);
							return;
						}
					}
				}
			}			
		}
	};
	
	/**
	 * Queues refresh on the UI thread via asyncExec, so it runs after the current event handler
	 * has returned.
	 */
	protected void requestRefresh() {
		//	ask the composite to refresh itself
		PCTMain.topDisplay.asyncExec(new Runnable() {
			// Rebuilds the whole page, including the widget that asked for the refresh.
			public void run() {
				refresh();
			}
		});
	}
	
	/**
	 * Recomputes the scroll content height for isZimo pages from the expand bar state. It is
	 * deferred with asyncExec, so it reads the items after the current refresh or expand event has
	 * finished.
	 */
	private void calcSCompSize() {
		//	get the dimensions of the composite so that the size of the scroll composite can be set
		PCTMain.topDisplay.asyncExec(new Runnable() {
			public void run() {
				try {
					// The height is a base of 500 passed through Util.adjustForDPI, plus both item
					// headers, plus the body height of each item that is currently expanded.
					int sz = Util.adjustForDPI(main, 500);
					sz += eItemDGs.getHeaderHeight() + eItemSMGs.getHeaderHeight();
					if (eItemDGs.getExpanded()) {sz += eItemDGs.getHeight();}
					if (eItemSMGs.getExpanded()) {sz += eItemSMGs.getHeight();}
					CtlUtil.setSCompSize(sComp, comp, Common.PANEL_MIN_WIDTH_MAPPING, (Common.STANDARD_V_MARGIN * 2) + sz);
					//		re-layout the scrolled composite, its contained composite and its parent
					sComp.layout();
					comp.layout();
					// The parent is laid out too, so the viewport and footer take up the new size.
					sComp.getParent().layout();
					return;
				} catch (Exception e) {
				//	do nothing
				}
			}
		});
	}
	
	/**
	 * Both expanding and collapsing change the needed height, so both events recompute it.
	 */
	ExpandListener expandListener = new ExpandListener() {

		@Override
		public void itemCollapsed(ExpandEvent e) {
			calcSCompSize();
		}

		@Override
		public void itemExpanded(ExpandEvent e) {
			calcSCompSize();
		}
		
	};
	
	/**
	 * Handles Modify from the dimming scales. It mirrors the value into the text field and writes
	 * bits 3-7 of CV 508+row, with both listeners detached meanwhile.
	 */
	Listener listener = new Listener() {
		public void handleEvent(Event e) {
			if (scaleDimLevel != null) {
				if (scaleDimLevel.length > 0) {
					//	a change to one of the dimming level scales has been made
					for (int row = 0; row < DG_COUNT; row++) {
						if (e.widget.equals(scaleDimLevel[row])) {
							txtDimLevel[row].removeModifyListener(modListener);
							scaleDimLevel[row].removeListener(SWT.Modify, listener);
							// Clamped to 0-31, the same range the scale was created with.
							int newVal = scaleDimLevel[row].getSelection();
							if (newVal < 0) {newVal = 0;}
							if (newVal > 31) {newVal = 31;}
							//	update the display scale
							if (newVal != scaleDimLevel[row].getSelection()) {
								scaleDimLevel[row].setSelection(newVal);
							}
							//	update the display value
							txtDimLevel[row].setText("" + newVal);
							//	get the current CV value
							int cvOld = locoRow.loco.getLocoCVValue(508 + row);
							//	preserve the prevent, and blink bits, and then add on the new value. 
					        //	set the five dimming level bits (bits 3 to 7) to the new value. 
							int cvNew = (cvOld & 7) | (newVal << 3);	
							// Unlike the text path, this writes and marks 'U' only when the CV
							// actually changes. For example, old 43 with level 5 gives 3 | 40 =
							// 43, so nothing is written.
							if (cvNew != cvOld) {
								LocoCV locCV = locoRow.loco.setLocoCV(508 + row, cvNew, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV !=  null) {locCV.syncState = 'U';}
								Util.setSyncColour(main, txtDimLevel[row], 'U');
								Util.setSyncColour(main, scaleDimLevel[row], 'U');
								locoRow.setDirty(true);
							}
							txtDimLevel[row].addModifyListener(modListener);
							scaleDimLevel[row].addListener(SWT.Modify, listener);
							return;
						}
					}
					return;
				}
				else {
					return;
				}
			}
			else {
				return;
			}
		}
	};		
}
