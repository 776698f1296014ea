/*
 * Builds and drives the SWT panel for a locomotive's auxiliary function outputs, and ties each
 * widget to a CV, or to a bit field within one, of the loco held by locoRow. The constructor lays
 * out one name row per AUX output. For Zimo decoders it adds effect, direction and dim controls to
 * each row, plus groups for light, smoke and fan, coupler and unilateral-light settings, with an
 * extra pin-assignment group for the MSSound family, and it lists the CVs it shows in sheetCVs for
 * the footer. refresh() copies the loco's CV values and sync states into the widgets with the
 * handlers detached, then attaches modListener, listener and butSelListener. Those handlers run
 * the reverse path: they decode the edited widget into a CV value, merge it with the bits that
 * other widgets own, store it through setLocoCV, colour it with sync state 'U' and mark the row
 * dirty.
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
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

/**
 * One instance backs one AUX panel for the loco in locoRow. The constructor creates the widget
 * fields below, and refresh() and the three listener objects at the end of the class read them
 * again. Controls that a decoder does not get stay null. Those places either test isZimo, isMS or
 * null first, or compare with equals, which is false for null.
 */
public class UILocoAUX {

	/**
	 * Application object passed to every widget factory call, and the source of the grey info
	 * colour and the sync colouring.
	 */
	private PCTMain main;

	/**
	 * Gives access to the loco whose CVs and auxNames are shown and edited, and receives
	 * setDirty(true) after each stored change. dispose() sets it to null.
	 */
	public UILocoRow locoRow;

	/**
	 * tComp is the top container created on the parent and holds both the footer and sComp. sComp
	 * is a scrolled composite whose content is comp, the parent of every row and group built here.
	 */
	public Composite tComp; 
	public ScrolledComposite sComp;
	public Composite comp;

	/**
	 * True once refresh() has attached the handlers. refresh() reads it to decide whether there
	 * are listeners to detach before it writes values into the widgets.
	 */
	private boolean hasListeners;

	/**
	 * Per-output arrays, indexed 0 to auxCount-1. Only the doc-name label and text are filled for
	 * every decoder. The effect, direction and dim entries are filled only for Zimo, so they stay
	 * null elsewhere.
	 */
	Label[] labAUXDocNames;
	Text[] txtAUXDocNames;

	Label[] labEffect;
	Combo[] comboEffect;

	Label[] labDir;
	Combo[] comboDir;

	/**
	 * Dim check boxes. Outputs 0-7 map to bits 0-7 of CV114 and outputs 8 and up map to bit
	 * index-8 of CV152, with a ticked box meaning the bit is clear.
	 */
	Button[] butDim;

	/**
	 * Copied from the loco at construction. Every per-output loop in the class, including those in
	 * the listeners, runs to this count, so it must match the array lengths.
	 */
	int auxCount;

	/**
	 * Created only when isMS is true. The SUSI and IN pin controls inside it write CV201-204 and
	 * bits 2-6 of CV133.
	 */
	Group grpPins;
		Label labSUSI1;
		Combo comboSUSI1;
		Label labSUSI2;
		Combo comboSUSI2;
		Label labIN1;
		Combo comboIN1;
		Button butIN1Invert;
		Label labIN2;
		Combo comboIN2;
		Button butIN2Invert;
		Label labIN3;
		Combo comboIN3;
		Button butIN3Invert;
		Label labIN4;
		Combo comboIN4;
		Button butIN4Invert;
		Button butIN4asFA9;

	/**
	 * This group and the groups below are created only for Zimo decoders, so on other decoders all
	 * these fields stay null.
	 */
	Group grpLightMods;
		Label labDimLevel;
		Text txtDimLevel;
		CtlYCScale scaleDimLevel;
		Label labDimLevelINFO;
		Label labFlashCycle;
		Text txtFlashCycle;
		Label labFlashCycleINFO;
		Label labMinDim;
		Text txtMinDim;
		CtlYCScale scaleMinDim;
		Label labMinDimINFO;
		Label labFlashModStopLight;
		Text txtFlashModStopLight;
		Label labFlashModStopLightINFO;
		Label labDitchOff;
		Text txtDitchOff;
		CtlYCScale scaleDitchOff;
		Label labDitchOffINFO;
		Label labDitchKey;
		Combo comboDitchKey;
		Label labFadeIn;
		Text txtFadeIn;
		CtlYCScale scaleFadeIn;
		Label labFadeInINFO;
		Label labFadeOut;
		Text txtFadeOut;
		CtlYCScale scaleFadeOut;
		Label labFadeOutINFO;
	Group grpCoupler;
		Label labCouplerPullIn;
		Text txtCouplerPullIn;
		Label labCouplerPullInINFO;
		Label labCouplerDisengage;
		Text txtCouplerDisengage;
		Label labCouplerDisengageINFO;
	Group grpSmoke;
		Label labSmokeAutoOff;
		Text txtSmokeAutoOff;
		CtlYCScale scaleSmokeAutoOff;
		Label labSmokeAutoOffINFO;
		Label labSmokeStand;
		Text txtSmokeStand;
		CtlYCScale scaleSmokeStand;
		Label labSmokeConst;
		Text txtSmokeConst;
		CtlYCScale scaleSmokeConst;
		Label labSmokeAccel;
		Text txtSmokeAccel;
		CtlYCScale scaleSmokeAccel;
		Button chkbxFO4AsFan;
		Label labFanStand;
		Text txtFanStand;
		CtlYCScale scaleFanStand;
		Label labFanConst;
		Text txtFanConst;
		CtlYCScale scaleFanConst;
		Label labFanAccel;
		Text txtFanAccel;
		CtlYCScale scaleFanAccel;
	Group grpUnilat;
		Label labUnilatEnd1FKey;	// CV#107
		Combo comboUnilatEnd1FKey;
		Label labUnilatEnd1FAb;
		Combo comboUnilatEnd1FAb;
		Label labUnilatEnd1FAc;	// CV#109
		Combo comboUnilatEnd1FAc;
		Label labUnilatEnd2FKey;	// CV#108
		Combo comboUnilatEnd2FKey;
		Label labUnilatEnd2FAb;
		Combo comboUnilatEnd2FAb;
		Label labUnilatEnd2FAc;	// CV#110
		Combo comboUnilatEnd2FAc;

	/**
	 * Set from the decoder type in the constructor. isMS can only be true when isZimo is, because
	 * it is tested inside the Zimo branch.
	 */
	boolean isZimo;
	boolean isMS;

	/**
	 * CVs shown on this panel. The list is handed to the footer while still empty and is filled as
	 * the constructor builds each control.
	 */
	private List<SheetCV> sheetCVs;
	private UIFooter uiFooter;

	/**
	 * Builds the whole panel for the decoder type of the given loco, sizes the scroll area from a
	 * running row count and ends with refresh(), so the widgets hold CV values as soon as
	 * construction returns. The decoder type is read from the loco parameter, while the output
	 * count and every CV value come from locoRow.loco.
	 */
	public UILocoAUX(final PCTMain main, Composite parent, Loco loco, UILocoRow locoRow) {
		this.main = main;
		this.locoRow = locoRow;
		
		// The footer is created before the scrolled composite because createPanelSComp takes it as
		// an argument, and comp can only be made once sComp exists.
		tComp = CtlUtil.createTComp(parent);
		sheetCVs = new ArrayList<SheetCV>();
		uiFooter = CtlUtil.createUIFooter(main, tComp, sheetCVs, locoRow);
		
		sComp = CtlUtil.createPanelSComp(tComp, uiFooter);
		comp = CtlUtil.createPanelComp(main, sComp);
		
		// sz counts layout rows for the final scroll height. It starts at 2 plus one per output
		// and grows below as rows and groups are added.
		auxCount = locoRow.loco.getAUXCount();
		int sz = 2 + auxCount;

		labAUXDocNames = new Label[auxCount];
		txtAUXDocNames = new Text[auxCount];
		labEffect = new Label[auxCount];
		comboEffect = new Combo[auxCount];
		labDir = new Label[auxCount];
		comboDir = new Combo[auxCount];
		butDim = new Button[auxCount];
		
		isZimo = false;
		isMS = false;
		
		// A null decoder type leaves both flags false, so the panel then shows only the doc-name
		// rows.
		DecoderType decType = loco.getDecoderType(main);
		if (decType!=null && decType.manufacturer.startsWith("Zimo")) {
			isZimo = true;
			if (decType.family.startsWith("MSSound")) {
				isMS = true;
			}
		}

		int cvNum;
		
		// One row per output: a prompt and a name field always, followed on Zimo decoders by an
		// effect drop-down, a direction drop-down and a dim check box on the same row.
		for (int fLoop=0; fLoop<auxCount; fLoop++) {
			String auxAsFO;
			// Chooses the text shown after the AUX number. Index 0 is labelled F0Fwd and index 1
			// F0Rev, indexes 1 to 3 also carry a colour name, and index 4 onwards maps to FA3, FA4
			// and so on. The default case labels every index from 14 up as FA13.
			switch (fLoop) {
			case 0: auxAsFO = "F0Fwd" + " (" + RTStrings.get().RT_ColourWhite + ")";
				break;
			case 1: auxAsFO = "F0Rev" + " (" + RTStrings.get().RT_ColourYellow + ")";
				break;
			case 2: auxAsFO = "FA1" + " (" + RTStrings.get().RT_ColourGreen + ")";
				break;
			// The colour name for index 3 depends on the manufacturer: Zimo decoders get the brown
			// string, all others the purple one.
			case 3: if (isZimo) {
					auxAsFO = "FA2" + " (" + RTStrings.get().RT_ColourBrown + ")";
				} else {
					auxAsFO = "FA2" + " (" + RTStrings.get().RT_ColourPurple + ")";
				}
				break;
			case 4: auxAsFO = "FA3";
				break;
			case 5: auxAsFO = "FA4";
				break;
			case 6: auxAsFO = "FA5";
				break;
			case 7: auxAsFO = "FA6";
				break;
			case 8: auxAsFO = "FA7";
				break;
			case 9: auxAsFO = "FA8";
				break;
			case 10: auxAsFO = "FA9";
				break;
			case 11: auxAsFO = "FA10";
				break;
			case 12: auxAsFO = "FA11";
				break;
			case 13: auxAsFO = "FA12";
				break;
			default: auxAsFO = "FA13";
				break;
			}
			// Rows are placed at fixed offsets from the top of comp rather than chained to the row
			// above. For example, index 2 sits at STANDARD_V_MARGIN + 2 * (FIELD_HEIGHT +
			// STANDARD_V_SEPARATION).
			int y = Common.STANDARD_V_MARGIN + fLoop * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION);
			// The prompt is RT_PromptAUX, then the 1-based output number, then the label from the
			// switch, so index 4 shows the prompt string followed by 5 FA3.
			labAUXDocNames[fLoop] = CtlUtil.createPrompt(main, comp, 0, 
					RTStrings.get().RT_PromptAUX + (fLoop+1) + " " + auxAsFO,
					new FormAttachment(0, Common.STANDARD_H_MARGIN), 
					new FormAttachment(0, y), 
					null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);

			// Free-text name field, 250 wide and attached to the right of the prompt. Its text is
			// kept in loco.auxNames, not in a CV.
			txtAUXDocNames[fLoop] = CtlUtil.createField(main, comp, SWT.BORDER, null, new FormAttachment(labAUXDocNames[fLoop], Common.STANDARD_H_SEPARATION), 
					new FormAttachment(0, y), 
					null, null, 250, Common.FIELD_HEIGHT);
	
			if (isZimo) {	// only for Zimo
				// The effect and direction prompts are right-aligned so that they sit against
				// their drop-downs.
				labEffect[fLoop] = CtlUtil.createPrompt(main, comp, 0, RTStrings.get().RT_PromptAUXEffect, 
						new FormAttachment(txtAUXDocNames[fLoop], Common.STANDARD_H_SEPARATION), 
						new FormAttachment(0, y), 
						null, null, Common.STANDARD_PROMPT_WIDTH_SMALL, Common.FIELD_HEIGHT);
					labEffect[fLoop].setAlignment(SWT.RIGHT);
		
				cvNum = 125 + fLoop; // 9th and 10th outputs use CV#159/160, later ones start at CV#195
				
				// Worked mapping: index 7 gives 125 + 7 = 132, index 9 gives 159 + 9 - 8 = 160,
				// and index 11 gives 195 + 11 - 10 = 196. The same calculation is repeated in
				// refresh() and twice in modListener, and all four places must stay in step.
				if (fLoop==8 || fLoop==9) {
					cvNum = 159 + fLoop - 8;
				}
				if (fLoop>9 ) {
					cvNum = 195 + fLoop - 10;
				}
		
				// Read-only drop-down tagged CV#<n>, so a value can only be picked from the effect
				// list set on the next line.
				comboEffect[fLoop] = CtlUtil.createDropDown(main, comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + cvNum, 
						new FormAttachment(labEffect[fLoop], Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(0, y), 
						null, null, Common.SZ175, Common.FIELD_HEIGHT);
				comboEffect[fLoop].setItems(Util.listZimoEffects());
				// One entry per output's effect CV. The direction drop-down shares that CV and
				// adds no entry of its own.
				sheetCVs.add(new SheetCV(cvNum, SheetCV.ALL_BITS));
	
				labDir[fLoop] = CtlUtil.createPrompt(main, comp, 0, RTStrings.get().RT_PromptAUXDir, 
						new FormAttachment(comboEffect[fLoop], Common.STANDARD_H_SEPARATION), 
						new FormAttachment(0, y), 
						null, null, Common.STANDARD_PROMPT_WIDTH_SMALL, Common.FIELD_HEIGHT);
					labDir[fLoop].setAlignment(SWT.RIGHT);
		
				// The direction drop-down is tagged with the same CV as the effect. It edits only
				// bits 0-1 of that CV, and the effect drop-down edits the rest.
				comboDir[fLoop] = CtlUtil.createDropDown(main, comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + cvNum, 
						new FormAttachment(labDir[fLoop], Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(0, y), 
						null, null, Common.SZ75, Common.FIELD_HEIGHT);

				comboDir[fLoop].setItems(Util.listDirections(true));
				
				// Outputs 0-7 take their dim flag from CV114 and the others from CV152, matching
				// the bit split used in refresh() and butSelListener.
				if (fLoop < 8) {
					butDim[fLoop] = CtlUtil.createButton(main, comp, SWT.CHECK, RTStrings.get().RT_PromptApplyDim, null, "CV#" + 114, 
							new FormAttachment(comboDir[fLoop], Common.STANDARD_H_SEPARATION_MORE), 
							new FormAttachment(0, y), 
							null, null, -1, Common.FIELD_HEIGHT);
				} else {
					butDim[fLoop] = CtlUtil.createButton(main, comp, SWT.CHECK, RTStrings.get().RT_PromptApplyDim, null, "CV#" + 152, 
							new FormAttachment(comboDir[fLoop], Common.STANDARD_H_SEPARATION_MORE), 
							new FormAttachment(0, y), null, null, -1, Common.FIELD_HEIGHT);
				}
			}	// end if (isZimo)
			// Each output adds two rows to sz on top of the one counted at the start, so a loco
			// with 4 outputs reaches sz = 2 + 4 + 8 = 14 before any groups.
			sz += 2;
		}
		if (isZimo) {
			// These are registered once here rather than per output, because CV114 and CV152 hold
			// the dim bits of all outputs. CV201-204 are listed for every Zimo decoder, although
			// only the MSSound pin group edits them.
			sheetCVs.add(new SheetCV(114, SheetCV.ALL_BITS));
			sheetCVs.add(new SheetCV(152, SheetCV.ALL_BITS));
			sheetCVs.add(new SheetCV(201, SheetCV.ALL_BITS));
			sheetCVs.add(new SheetCV(202, SheetCV.ALL_BITS));
			sheetCVs.add(new SheetCV(203, SheetCV.ALL_BITS));
			sheetCVs.add(new SheetCV(204, SheetCV.ALL_BITS));

			if (isMS) {
				// The pin group is attached ten separations below the last output's name field, so
				// it needs auxCount of at least 1. Its height is fixed at nine rows.
				grpPins = CtlUtil.newGroup(main, comp, 0, RTStrings.get().RT_AUXpins, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtAUXDocNames[auxCount-1], Common.STANDARD_V_SEPARATION * 10), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, 
						-1, (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 9);

				// SUSI pins

				labSUSI1 = CtlUtil.createPrompt(main, grpPins, 0, RTStrings.get().RT_PromptAUXsusi1, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);

				// Each SUSI pin takes a whole CV, 201 or 202, filled from Util.listSUSIpins() and
				// translated to and from the CV value by Util helpers.
				comboSUSI1 = CtlUtil.createDropDown(main, grpPins, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 201, 
						new FormAttachment(labSUSI1, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.SZ250, Common.FIELD_HEIGHT);
				comboSUSI1.setItems(Util.listSUSIpins());

				labSUSI2 = CtlUtil.createPrompt(main, grpPins, 0, RTStrings.get().RT_PromptAUXsusi2, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(labSUSI1, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);

				comboSUSI2 = CtlUtil.createDropDown(main, grpPins, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 202, 
						new FormAttachment(labSUSI2, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(labSUSI1, Common.STANDARD_V_MARGIN), 
						null, null, Common.SZ250, Common.FIELD_HEIGHT);
				comboSUSI2.setItems(Util.listSUSIpins());

				// IN pins

				labIN1 = CtlUtil.createPrompt(main, grpPins, 0, RTStrings.get().RT_PromptAUXin1, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(labSUSI2, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);

				// IN1 and IN2 share CV203 as its decimal ones and tens digits, and IN3 and IN4 do
				// the same with CV204. The suffix in each tag names the digit that combo owns.
				comboIN1 = CtlUtil.createDropDown(main, grpPins, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 203 + ".onesDigit",
						new FormAttachment(labIN1, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(labSUSI2, Common.STANDARD_V_MARGIN), 
						null, null, Common.SZ200, Common.FIELD_HEIGHT);
				comboIN1.setItems(Util.listINpins());

				// Invert flags are single bits of CV133: IN1 bit 4, IN2 bit 3, IN3 bit 2, IN4 bit
				// 5, and IN4-as-FA9 bit 6. Bit 0 belongs to the FO4-as-fan box in the smoke group.
				butIN1Invert = CtlUtil.createButton(main, grpPins, SWT.CHECK, RTStrings.get().RT_PromptInvertIN1, null, "CV#" + 133 + ".4", 
						new FormAttachment(comboIN1, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(labSUSI2, Common.STANDARD_V_MARGIN), 
						null, null, -1, Common.FIELD_HEIGHT);

				labIN2 = CtlUtil.createPrompt(main, grpPins, 0, RTStrings.get().RT_PromptAUXin2, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(labIN1, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);

				comboIN2 = CtlUtil.createDropDown(main, grpPins, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 203 + ".tensDigit",
						new FormAttachment(labIN2, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(labIN1, Common.STANDARD_V_MARGIN), 
						null, null, Common.SZ200, Common.FIELD_HEIGHT);
				comboIN2.setItems(Util.listINpins());

				butIN2Invert = CtlUtil.createButton(main, grpPins, SWT.CHECK, RTStrings.get().RT_PromptInvertIN2, null, "CV#" + 133 + ".3", 
						new FormAttachment(comboIN2, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(labIN1, Common.STANDARD_V_MARGIN), 
						null, null, -1, Common.FIELD_HEIGHT);

				labIN3 = CtlUtil.createPrompt(main, grpPins, 0, RTStrings.get().RT_PromptAUXin3, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(labIN2, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);

				comboIN3 = CtlUtil.createDropDown(main, grpPins, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 204 + ".onesDigit",
						new FormAttachment(labIN3, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(labIN2, Common.STANDARD_V_MARGIN), 
						null, null, Common.SZ200, Common.FIELD_HEIGHT);
				comboIN3.setItems(Util.listINpins());

				butIN3Invert = CtlUtil.createButton(main, grpPins, SWT.CHECK, RTStrings.get().RT_PromptInvertIN3, null, "CV#" + 133 + ".2", 
						new FormAttachment(comboIN3, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(labIN2, Common.STANDARD_V_MARGIN), 
						null, null, -1, Common.FIELD_HEIGHT);

				labIN4 = CtlUtil.createPrompt(main, grpPins, 0, RTStrings.get().RT_PromptAUXin4, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(labIN3, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);

				comboIN4 = CtlUtil.createDropDown(main, grpPins, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 204 + ".tensDigit",
						new FormAttachment(labIN4, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(labIN3, Common.STANDARD_V_MARGIN), 
						null, null, Common.SZ200, Common.FIELD_HEIGHT);
				comboIN4.setItems(Util.listINpins());

				butIN4Invert = CtlUtil.createButton(main, grpPins, SWT.CHECK, RTStrings.get().RT_PromptInvertIN4, null, "CV#" + 133 + ".5", 
						new FormAttachment(comboIN4, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(labIN3, Common.STANDARD_V_MARGIN), 
						null, null, -1, Common.FIELD_HEIGHT);

				// Attached to the right of the IN4 invert box on the same row, so the fourth IN
				// row carries three controls after its combo.
				butIN4asFA9 = CtlUtil.createButton(main, grpPins, SWT.CHECK, RTStrings.get().RT_PromptIN4asFA9, null, "CV#" + 133 + ".6", 
						new FormAttachment(butIN4Invert, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(labIN3, Common.STANDARD_V_MARGIN), 
						null, null, -1, Common.FIELD_HEIGHT);

				// Four extra scroll rows for the pin group. grpPins.layout() then positions its
				// children.
				sz += 4;
				grpPins.layout();
			}
			
			// On MSSound decoders the light group follows the pin group. Otherwise it follows the
			// last output row, because grpPins is null outside MSSound.
			if (isMS) {
				grpLightMods = CtlUtil.newGroup(main, comp, 0, RTStrings.get().RT_AUXLightMods, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(grpPins, Common.STANDARD_V_SEPARATION * 10), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, 
						-1, (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 10);
			} else {
				grpLightMods = CtlUtil.newGroup(main, comp, 0, RTStrings.get().RT_AUXLightMods, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtAUXDocNames[auxCount-1], Common.STANDARD_V_SEPARATION * 10), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, 
						-1, (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 10);
			}

				// Each setting row in the groups below chains its top to the field of the row
				// above. Inserting a row therefore means re-pointing the next row's top
				// attachment.
				labDimLevel = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_PromptAUXDimLevel, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				// Dim level is shown both as a number and as a 0-255 scale, both tagged CV#60. The
				// text and scale handlers each update the other.
				txtDimLevel = CtlUtil.createNumericField(main, grpLightMods, SWT.BORDER, "CV#" + 60, 
						new FormAttachment(labDimLevel, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
	
				scaleDimLevel = CtlUtil.createHScale(main, grpLightMods, "CV#" + 60, 
						0, 255, 10, 1, 
						new FormAttachment(txtDimLevel, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);

				// Info labels stretch to the right edge of the group and are drawn in grey.
				labDimLevelINFO = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_AUXDimLevelINFO, 
						new FormAttachment(scaleDimLevel, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null,
						-1, Common.FIELD_HEIGHT);
					labDimLevelINFO.setForeground(main.clr_grey96);
				
				sheetCVs.add(new SheetCV(60, SheetCV.ALL_BITS));
				
				labFlashCycle = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_PromptAUXFlashCycle, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtDimLevel, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				// Flash cycle has no scale, and modListener clamps it to 0-99 when it is edited.
				txtFlashCycle = CtlUtil.createNumericField(main, grpLightMods, SWT.BORDER, "CV#" + 117, 
						new FormAttachment(labFlashCycle, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtDimLevel, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
	
				labFlashCycleINFO = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_AUXFlashCycleINFO, 
						new FormAttachment(txtFlashCycle, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(txtDimLevel, Common.STANDARD_V_SEPARATION), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null,
						-1, Common.FIELD_HEIGHT);
					labFlashCycleINFO.setForeground(main.clr_grey96);
				
				sheetCVs.add(new SheetCV(117, SheetCV.ALL_BITS));
				
				labMinDim = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_PromptAUXMinDim, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtFlashCycle, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtMinDim = CtlUtil.createNumericField(main, grpLightMods, SWT.BORDER, "CV#" + 62, 
						new FormAttachment(labMinDim, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtFlashCycle, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
	
				scaleMinDim = CtlUtil.createHScale(main, grpLightMods, "CV#" + 62, 
						0, 9, 1, 1, 
						new FormAttachment(txtMinDim, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtFlashCycle, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
	
				labMinDimINFO = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_AUXMinDimINFO, 
						new FormAttachment(scaleMinDim, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(txtFlashCycle, Common.STANDARD_V_SEPARATION), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, 
						-1, Common.FIELD_HEIGHT);
					labMinDimINFO.setForeground(main.clr_grey96);
				
				sheetCVs.add(new SheetCV(62, SheetCV.ALL_BITS));
				
				labFlashModStopLight = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_PromptAUXFlashModStop, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtMinDim, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtFlashModStopLight = CtlUtil.createNumericField(main, grpLightMods, SWT.BORDER, "CV#" + 63, 
						new FormAttachment(labFlashModStopLight, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtMinDim, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				labFlashModStopLightINFO = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_AUXFlashModStopINFO, 
						new FormAttachment(txtFlashModStopLight, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(txtMinDim, Common.STANDARD_V_SEPARATION), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null,
						-1, Common.FIELD_HEIGHT);
					labFlashModStopLightINFO.setForeground(main.clr_grey96);
				
				sheetCVs.add(new SheetCV(63, SheetCV.ALL_BITS));
				
				// CV#64: low nibble is the ditch off time, high nibble the function key
				
				labDitchOff = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_PromptAUXDitchOff, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtFlashModStopLight, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				// The field and scale are limited to 0-15 to fit four bits. Their handlers merge
				// the value with the key nibble rather than using the generic CV helper.
				txtDitchOff = CtlUtil.createNumericField(main, grpLightMods, SWT.BORDER, "CV#" + 64 + ".0-3", 
						new FormAttachment(labDitchOff, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtFlashModStopLight, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				scaleDitchOff = CtlUtil.createHScale(main, grpLightMods, "CV#" + 64 + ".0-3", 
						0, 15, 1, 1, 
						new FormAttachment(txtDitchOff, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtFlashModStopLight, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);

				labDitchOffINFO = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_AUXDitchOffINFO, 
						new FormAttachment(scaleDitchOff, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(txtFlashModStopLight, Common.STANDARD_V_SEPARATION), 
						null, null, -1, Common.FIELD_HEIGHT);
					labDitchOffINFO.setForeground(main.clr_grey96);
				
				labDitchKey = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_PromptDitchKey, 
						new FormAttachment(labDitchOffINFO, Common.STANDARD_H_SEPARATION * 20), 
						new FormAttachment(txtFlashModStopLight, Common.STANDARD_V_SEPARATION), 
						null, null, -1, Common.FIELD_HEIGHT);
				
				// The list is requested up to 15, the largest key that four bits can hold. The
				// handler stores 0 for the none text.
				comboDitchKey = CtlUtil.createDropDown(main, grpLightMods, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 64 + ".4-7", 
						new FormAttachment(labDitchKey, Common.STANDARD_H_SEPARATION * 10), 
						new FormAttachment(txtFlashModStopLight, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboDitchKey.setItems(Util.listAllFKeys(true, false, false, false, false, 15));
					
				// CV64 is registered once and covers both nibbles.
				sheetCVs.add(new SheetCV(64, SheetCV.ALL_BITS));
				
				labFadeIn = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_PromptAUXFadeIn, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtDitchOff, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtFadeIn = CtlUtil.createNumericField(main, grpLightMods, SWT.BORDER, "CV#" + 190, 
						new FormAttachment(labFadeIn, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtDitchOff, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				scaleFadeIn = CtlUtil.createHScale(main, grpLightMods, "CV#" + 190, 
						0, 255, 10, 1, 
						new FormAttachment(txtFadeIn, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtDitchOff, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);

				labFadeInINFO = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_AUXFadeInINFO, 
						new FormAttachment(scaleFadeIn, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(txtDitchOff, Common.STANDARD_V_SEPARATION), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, 
						-1, Common.FIELD_HEIGHT);
					labFadeInINFO.setForeground(main.clr_grey96);
				
				sheetCVs.add(new SheetCV(190, SheetCV.ALL_BITS));
				
				labFadeOut = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_PromptAUXFadeOut, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtFadeIn, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtFadeOut = CtlUtil.createNumericField(main, grpLightMods, SWT.BORDER, "CV#" + 191, 
						new FormAttachment(labFadeOut, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtFadeIn, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				scaleFadeOut = CtlUtil.createHScale(main, grpLightMods, "CV#" + 191, 
						0, 255, 10, 1, 
						new FormAttachment(txtFadeOut, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtFadeIn, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);

				labFadeOutINFO = CtlUtil.createPrompt(main, grpLightMods, 0, RTStrings.get().RT_AUXFadeOutINFO, 
						new FormAttachment(scaleFadeOut, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(txtFadeIn, Common.STANDARD_V_SEPARATION), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, 
						-1, Common.FIELD_HEIGHT);
					labFadeOutINFO.setForeground(main.clr_grey96);
				
				sheetCVs.add(new SheetCV(191, SheetCV.ALL_BITS));
				
				grpLightMods.layout();
			
				// Smoke and fan settings follow the light group, which is eleven rows tall.
				grpSmoke = CtlUtil.newGroup(main, comp, 0, RTStrings.get().RT_AUXSmokeMods, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(grpLightMods, Common.STANDARD_V_SEPARATION * 10), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, 
						-1, (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 11);

				labSmokeAutoOff = CtlUtil.createPrompt(main, grpSmoke, 0, RTStrings.get().RT_PromptAUXSmokeAutoOff, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtSmokeAutoOff = CtlUtil.createNumericField(main, grpSmoke, SWT.BORDER, "CV#" + 353, 
						new FormAttachment(labSmokeAutoOff, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				scaleSmokeAutoOff = CtlUtil.createHScale(main, grpSmoke, "CV#" + 353, 
						0, 255, 10, 1, 
						new FormAttachment(txtSmokeAutoOff, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);

				labSmokeAutoOffINFO = CtlUtil.createPrompt(main, grpSmoke, 0, RTStrings.get().RT_AUXSmokeAutoOffINFO, 
						new FormAttachment(scaleSmokeAutoOff, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, -1, Common.FIELD_HEIGHT);
					labSmokeAutoOffINFO.setForeground(main.clr_grey96);
				
				sheetCVs.add(new SheetCV(353, SheetCV.ALL_BITS));
				
				labSmokeStand = CtlUtil.createPrompt(main, grpSmoke, 0, RTStrings.get().RT_PromptAUXSmokeStand, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtSmokeAutoOff, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtSmokeStand = CtlUtil.createNumericField(main, grpSmoke, SWT.BORDER, "CV#" + 137, 
						new FormAttachment(labSmokeStand, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtSmokeAutoOff, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				scaleSmokeStand = CtlUtil.createHScale(main, grpSmoke, "CV#" + 137, 
						0, 255, 10, 1, 
						new FormAttachment(txtSmokeStand, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtSmokeAutoOff, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
				
				sheetCVs.add(new SheetCV(137, SheetCV.ALL_BITS));
				
				labSmokeConst = CtlUtil.createPrompt(main, grpSmoke, 0, RTStrings.get().RT_PromptAUXSmokeConst, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtSmokeStand, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtSmokeConst = CtlUtil.createNumericField(main, grpSmoke, SWT.BORDER, "CV#" + 138, 
						new FormAttachment(labSmokeConst, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtSmokeStand, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				scaleSmokeConst = CtlUtil.createHScale(main, grpSmoke, "CV#" + 138, 
						0, 255, 10, 1, 
						new FormAttachment(txtSmokeConst, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtSmokeStand, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
				
				sheetCVs.add(new SheetCV(138, SheetCV.ALL_BITS));
				
				labSmokeAccel = CtlUtil.createPrompt(main, grpSmoke, 0, RTStrings.get().RT_PromptAUXSmokeAccel, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtSmokeConst, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtSmokeAccel = CtlUtil.createNumericField(main, grpSmoke, SWT.BORDER, "CV#" + 139, 
						new FormAttachment(labSmokeAccel, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtSmokeConst, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				scaleSmokeAccel = CtlUtil.createHScale(main, grpSmoke, "CV#" + 139, 
						0, 255, 10, 1, 
						new FormAttachment(txtSmokeAccel, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtSmokeConst, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
				
				sheetCVs.add(new SheetCV(139, SheetCV.ALL_BITS));
				
				// Check box on bit 0 of CV133. The fan rows below are chained to it.
				chkbxFO4AsFan = CtlUtil.createButton(main, grpSmoke, SWT.CHECK, RTStrings.get().RT_FO4AsFan, null, "CV#" + 133 + ".0", 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(labSmokeAccel, Common.STANDARD_V_MARGIN), 
						null, null, -1, Common.FIELD_HEIGHT);

				// The only entry here registered with 0 instead of SheetCV.ALL_BITS.
				sheetCVs.add(new SheetCV(133, 0));
				
				labFanStand = CtlUtil.createPrompt(main, grpSmoke, 0, RTStrings.get().RT_PromptAUXFanStand, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(chkbxFO4AsFan, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtFanStand = CtlUtil.createNumericField(main, grpSmoke, SWT.BORDER, "CV#" + 355, 
						new FormAttachment(labFanStand, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(chkbxFO4AsFan, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				scaleFanStand = CtlUtil.createHScale(main, grpSmoke, "CV#" + 355, 
						0, 255, 10, 1, 
						new FormAttachment(txtFanStand, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(chkbxFO4AsFan, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);

				sheetCVs.add(new SheetCV(355, SheetCV.ALL_BITS));
				
				labFanConst = CtlUtil.createPrompt(main, grpSmoke, 0, RTStrings.get().RT_PromptAUXFanConst, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtFanStand, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtFanConst = CtlUtil.createNumericField(main, grpSmoke, SWT.BORDER, "CV#" + 351, 
						new FormAttachment(labFanConst, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtFanStand, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				scaleFanConst = CtlUtil.createHScale(main, grpSmoke, "CV#" + 351, 
						0, 255, 10, 1, 
						new FormAttachment(txtFanConst, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtFanStand, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
				
				sheetCVs.add(new SheetCV(351, SheetCV.ALL_BITS));
				
				labFanAccel = CtlUtil.createPrompt(main, grpSmoke, 0, RTStrings.get().RT_PromptAUXFanAccel, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtFanConst, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtFanAccel = CtlUtil.createNumericField(main, grpSmoke, SWT.BORDER, "CV#" + 352, 
						new FormAttachment(labFanAccel, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtFanConst, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				
				scaleFanAccel = CtlUtil.createHScale(main, grpSmoke, "CV#" + 352, 
						0, 255, 10, 1, 
						new FormAttachment(txtFanAccel, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtFanConst, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
				
				sheetCVs.add(new SheetCV(352, SheetCV.ALL_BITS));
				
				grpSmoke.layout();
			
				// Coupler pull-in and disengage are whole CVs, 115 and 116, edited as plain
				// numbers with no scale. modListener clamps them to 0-99 and 0-199.
				grpCoupler = CtlUtil.newGroup(main, comp, 0, RTStrings.get().RT_AUXCouplerMods, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(grpSmoke, Common.STANDARD_V_SEPARATION * 10), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, 
						-1, (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 4);

				labCouplerPullIn = CtlUtil.createPrompt(main, grpCoupler, 0, RTStrings.get().RT_PromptAUXCouplerPullIn, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtCouplerPullIn = CtlUtil.createNumericField(main, grpCoupler, SWT.BORDER, "CV#" + 115, 
						new FormAttachment(labCouplerPullIn, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);

				labCouplerPullInINFO = CtlUtil.createPrompt(main, grpCoupler, 0, RTStrings.get().RT_AUXCouplerPullInINFO, 
						new FormAttachment(txtCouplerPullIn, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, -1, Common.FIELD_HEIGHT);
					labCouplerPullInINFO.setForeground(main.clr_grey96);
				
				sheetCVs.add(new SheetCV(115, SheetCV.ALL_BITS));
				
				labCouplerDisengage = CtlUtil.createPrompt(main, grpCoupler, 0, RTStrings.get().RT_PromptAUXCouplerDisengage, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(txtCouplerPullIn, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				txtCouplerDisengage = CtlUtil.createNumericField(main, grpCoupler, SWT.BORDER, "CV#" + 116, 
						new FormAttachment(labCouplerDisengage, Common.STANDARD_H_SEPARATION), 
						new FormAttachment(txtCouplerPullIn, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);

				labCouplerDisengageINFO = CtlUtil.createPrompt(main, grpCoupler, 0, RTStrings.get().RT_AUXCouplerDisengageINFO, 
						new FormAttachment(txtCouplerDisengage, Common.STANDARD_H_SEPARATION_MORE), 
						new FormAttachment(txtCouplerPullIn, Common.STANDARD_V_SEPARATION), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, 
						-1, Common.FIELD_HEIGHT);
					labCouplerDisengageINFO.setForeground(main.clr_grey96);
				
				sheetCVs.add(new SheetCV(116, SheetCV.ALL_BITS));
				
				grpCoupler.layout();
		
				// Two rows of three drop-downs, one row per end. Each row writes CV107 or CV108,
				// which packs a key and an output, plus CV109 or CV110, which holds a second
				// output.
				grpUnilat = CtlUtil.newGroup(main, comp, 0, RTStrings.get().RT_PromptUnilatGrp, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(grpCoupler, Common.STANDARD_V_SEPARATION * 10), 
						new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, 
						-1, (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION) * 4);
	
				// CV#107/108: bits 0-4 function key, bits 5-7 output
	
				labUnilatEnd1FKey = CtlUtil.createPrompt(main, grpUnilat, 0, RTStrings.get().RT_PromptUnilat1FKey, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				// The key combo owns bits 0-4 of CV107, which can hold up to 31, but the list and
				// the handler stop at F28.
				comboUnilatEnd1FKey = CtlUtil.createDropDown(main, grpUnilat, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 107 + ".0-4", 
						new FormAttachment(labUnilatEnd1FKey, Common.STANDARD_H_SEPARATION * 10), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboUnilatEnd1FKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
				
				labUnilatEnd1FAb = CtlUtil.createPrompt(main, grpUnilat, 0, RTStrings.get().RT_PromptUnilat1FAb, 
						new FormAttachment(comboUnilatEnd1FKey, Common.STANDARD_H_SEPARATION_MORE * 5), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, -1, Common.FIELD_HEIGHT);
		
				// The output combo owns bits 5-7, three bits for outputs 1-7. Its items come from
				// listAUXOutputsRange for that range.
				comboUnilatEnd1FAb = CtlUtil.createDropDown(main, grpUnilat, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 107 + ".5-7", 
						new FormAttachment(labUnilatEnd1FAb, Common.STANDARD_H_SEPARATION * 10), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboUnilatEnd1FAb.setItems(Util.listAUXOutputsRange(locoRow, 1, 7));
				
				labUnilatEnd1FAc = CtlUtil.createPrompt(main, grpUnilat, 0, RTStrings.get().RT_PromptUnilat1FAc, 
						new FormAttachment(comboUnilatEnd1FAb, Common.STANDARD_H_SEPARATION_MORE * 5), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, -1, Common.FIELD_HEIGHT);
		
				comboUnilatEnd1FAc = CtlUtil.createDropDown(main, grpUnilat, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 109, 
						new FormAttachment(labUnilatEnd1FAc, Common.STANDARD_H_SEPARATION * 10), 
						new FormAttachment(0, Common.STANDARD_V_MARGIN), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboUnilatEnd1FAc.setItems(Util.listAUXOutputsRange(locoRow, 1, 7));
	
				sheetCVs.add(new SheetCV(107, SheetCV.ALL_BITS));
				sheetCVs.add(new SheetCV(109, SheetCV.ALL_BITS));
	
				labUnilatEnd2FKey = CtlUtil.createPrompt(main, grpUnilat, 0, RTStrings.get().RT_PromptUnilat2FKey, 
						new FormAttachment(0, Common.STANDARD_H_MARGIN), 
						new FormAttachment(comboUnilatEnd1FKey, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		
				// The left edge is attached to the row-1 prompt rather than labUnilatEnd2FKey.
				// Both prompts start at the margin with STANDARD_PROMPT_WIDTH_WIDE, so the two key
				// combos line up.
				comboUnilatEnd2FKey = CtlUtil.createDropDown(main, grpUnilat, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 108 + ".0-4", 
						new FormAttachment(labUnilatEnd1FKey, Common.STANDARD_H_SEPARATION * 10), 
						new FormAttachment(comboUnilatEnd1FKey, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboUnilatEnd2FKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
				
				labUnilatEnd2FAb = CtlUtil.createPrompt(main, grpUnilat, 0, RTStrings.get().RT_PromptUnilat2FAb, 
						new FormAttachment(comboUnilatEnd2FKey, Common.STANDARD_H_SEPARATION_MORE * 5), 
						new FormAttachment(comboUnilatEnd1FKey, Common.STANDARD_V_SEPARATION), 
						null, null, -1, Common.FIELD_HEIGHT);
		
				comboUnilatEnd2FAb = CtlUtil.createDropDown(main, grpUnilat, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 108 + ".5-7", 
						new FormAttachment(labUnilatEnd2FAb, Common.STANDARD_H_SEPARATION * 10), 
						new FormAttachment(comboUnilatEnd1FKey, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboUnilatEnd2FAb.setItems(Util.listAUXOutputsRange(locoRow, 1, 7));
				
				labUnilatEnd2FAc = CtlUtil.createPrompt(main, grpUnilat, 0, RTStrings.get().RT_PromptUnilat2FAc, 
						new FormAttachment(comboUnilatEnd2FAb, Common.STANDARD_H_SEPARATION_MORE * 5), 
						new FormAttachment(comboUnilatEnd1FKey, Common.STANDARD_V_SEPARATION), 
						null, null, -1, Common.FIELD_HEIGHT);
		
				comboUnilatEnd2FAc = CtlUtil.createDropDown(main, grpUnilat, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#" + 110, 
						new FormAttachment(labUnilatEnd2FAc, Common.STANDARD_H_SEPARATION * 10), 
						new FormAttachment(comboUnilatEnd1FKey, Common.STANDARD_V_SEPARATION), 
						null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
				comboUnilatEnd2FAc.setItems(Util.listAUXOutputsRange(locoRow, 1, 7));
				
				sheetCVs.add(new SheetCV(108, SheetCV.ALL_BITS));
				sheetCVs.add(new SheetCV(110, SheetCV.ALL_BITS));
				
				// Thirteen rows cover the light, smoke, coupler and unilateral groups together. A
				// Zimo MSSound loco with 8 outputs ends at sz = 2 + 8 + 16 + 4 + 13 = 43.
				sz += 13;
			}

		// Content height is two margins plus sz + 1 rows of FIELD_HEIGHT + STANDARD_V_SEPARATION,
		// so sz = 14 gives 15 rows. The groups have fixed heights, so changing a group's height or
		// adding rows needs a matching change to sz.
		CtlUtil.setSCompSize(sComp, comp, Common.PANEL_MIN_WIDTH_AUX, 
				Common.STANDARD_V_MARGIN * 2 + (sz + 1) * ((Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)));

		// No listeners are attached yet, so the first refresh() skips detaching and only attaches
		// them after filling the widgets.
		hasListeners = false;
		refresh();

	}

	/**
	 * Re-reads every shown value and its sync state from locoRow.loco, writes them into the
	 * widgets, then attaches the handlers. The handlers are detached while values are set, because
	 * Text.setText and Combo.setText raise Modify events that would otherwise run the handlers as
	 * though the user had edited them. It can be called repeatedly, and hasListeners keeps detach
	 * and attach in pairs.
	 */
	public void refresh() {
		if (hasListeners) {
			for (int fLoop=0; fLoop<auxCount; fLoop++) {
				txtAUXDocNames[fLoop].removeModifyListener(modListener);
				// Testing comboEffect alone also covers comboDir and butDim, since the constructor
				// creates all three together.
				if (comboEffect[fLoop]!=null) {	// only set for Zimo
					comboEffect[fLoop].removeModifyListener(modListener);
					comboDir[fLoop].removeModifyListener(modListener);
					if (fLoop < 8) {
						butDim[fLoop].removeSelectionListener(butSelListener);
					} else {
						butDim[fLoop].removeSelectionListener(butSelListener);
					}
				}
			}
			
			// Mirror of the attach list further down. Any control added to one list must be added
			// to the other, or it either keeps its handler while refresh writes to it or gains
			// another copy on each refresh.
			if (isZimo) {
				txtDimLevel.removeModifyListener(modListener);
				scaleDimLevel.removeListener(SWT.Modify, listener);
				txtFlashCycle.removeModifyListener(modListener);

				txtMinDim.removeModifyListener(modListener);
				scaleMinDim.removeListener(SWT.Modify, listener);
				txtFlashModStopLight.removeModifyListener(modListener);

				txtDitchOff.removeModifyListener(modListener);
				scaleDitchOff.removeListener(SWT.Modify, listener);
				comboDitchKey.removeModifyListener(modListener);

				txtFadeIn.removeModifyListener(modListener);
				scaleFadeIn.removeListener(SWT.Modify, listener);
				txtFadeOut.removeModifyListener(modListener);
				scaleFadeOut.removeListener(SWT.Modify, listener);

				txtCouplerPullIn.removeModifyListener(modListener);
				txtCouplerDisengage.removeModifyListener(modListener);

				txtSmokeAutoOff.removeModifyListener(modListener);
				scaleSmokeAutoOff.removeListener(SWT.Modify, listener);
				txtSmokeStand.removeModifyListener(modListener);
				scaleSmokeStand.removeListener(SWT.Modify, listener);
				txtSmokeConst.removeModifyListener(modListener);
				scaleSmokeConst.removeListener(SWT.Modify, listener);
				txtSmokeAccel.removeModifyListener(modListener);
				scaleSmokeAccel.removeListener(SWT.Modify, listener);

				chkbxFO4AsFan.removeSelectionListener(butSelListener);
				txtFanStand.removeModifyListener(modListener);
				scaleFanStand.removeListener(SWT.Modify, listener);
				txtFanConst.removeModifyListener(modListener);
				scaleFanConst.removeListener(SWT.Modify, listener);
				txtFanAccel.removeModifyListener(modListener);
				scaleFanAccel.removeListener(SWT.Modify, listener);

				comboUnilatEnd1FKey.removeModifyListener(modListener);
				comboUnilatEnd1FAb.removeModifyListener(modListener);
				comboUnilatEnd1FAc.removeModifyListener(modListener);
				comboUnilatEnd2FKey.removeModifyListener(modListener);
				comboUnilatEnd2FAb.removeModifyListener(modListener);
				comboUnilatEnd2FAc.removeModifyListener(modListener);

			}
			
			// MSSound pin controls are detached in their own block because they exist only when
			// isMS is true.
			if (isMS) {
				comboSUSI1.removeModifyListener(modListener);	
				comboSUSI2.removeModifyListener(modListener);	
				comboIN1.removeModifyListener(modListener);	
				comboIN2.removeModifyListener(modListener);	
				comboIN3.removeModifyListener(modListener);	
				comboIN4.removeModifyListener(modListener);	
				butIN1Invert.removeSelectionListener(butSelListener);	
				butIN2Invert.removeSelectionListener(butSelListener);	
				butIN3Invert.removeSelectionListener(butSelListener);	
				butIN4Invert.removeSelectionListener(butSelListener);
				butIN4asFA9.removeSelectionListener(butSelListener);
			}
		}
		
		// CV114 and CV152 are read once before the loop, because every output's dim box reads one
		// bit of one of them.
		int cv114 = locoRow.loco.getLocoCVValue(114);
		int cv152 = locoRow.loco.getLocoCVValue(152);

		for (int fLoop=0; fLoop<auxCount; fLoop++) {
			String auxName = locoRow.loco.auxNames[fLoop];
			// A missing or empty stored name is replaced by the default from
			// Util.calcAuxOutputToTxtFull14. No handler is attached yet, so the default is shown
			// but not written back into auxNames.
			if (auxName==null || (auxName!=null && auxName.length()==0)) {
				auxName = Util.calcAuxOutputToTxtFull14(fLoop); 
			}
			txtAUXDocNames[fLoop].setText(auxName);
			
			if (comboEffect[fLoop]!=null) {
				int cvNum = 125 + fLoop;
				if (fLoop==8 || fLoop==9) {
					cvNum = 159 + fLoop - 8;
				}
				if (fLoop > 9) {
					cvNum = 195 + fLoop - 10;
				}

				// The effect text is derived from the full CV value. Its low two bits are read
				// separately below for the direction combo, and both controls take the same sync
				// colour because they share the CV.
				int effectCV = locoRow.loco.getLocoCVValue(cvNum);
				char syncState = locoRow.loco.getCVSyncState(cvNum);
				String effectTxt = Util.zimoTranslateEffectCVToText(effectCV);

				comboEffect[fLoop].setText(effectTxt);
				Util.setSyncColour(main, comboEffect[fLoop], syncState);
				Util.setSyncColour(main, labEffect[fLoop], syncState);
				
				// low two bits hold the direction
				if ((effectCV & 3) == 1) {
					// Reached when bits 0-1 equal 1. A value of 2 shows reverse, and both 0 and 3
					// fall through to the both entry, so CV 26 (binary 11010) shows reverse.
					comboDir[fLoop].setText(RTStrings.get().RT_DropDownFwd);
				} else if ((effectCV & 3) == 2) {
					comboDir[fLoop].setText(RTStrings.get().RT_DropDownRev);
				} else {
					comboDir[fLoop].setText(RTStrings.get().RT_DropDownBoth);
				}
				Util.setSyncColour(main, comboDir[fLoop], syncState);
				Util.setSyncColour(main, labDir[fLoop], syncState);
				
				// A ticked dim box means the output's bit is clear: index 3 with CV114 = 8 (only
				// bit 3 set) shows unticked, while index 9 reads bit 1 of CV152. Each box takes
				// the sync colour of the whole of CV114 or CV152, shared by all outputs in that
				// range.
				if (fLoop < 8) {
					butDim[fLoop].setSelection(!Util.isBitSet(cv114, fLoop));	// note /negation/
					syncState = locoRow.loco.getCVSyncState(114);
					Util.setSyncColour(main, butDim[fLoop], syncState);					
				} else {
					butDim[fLoop].setSelection(!Util.isBitSet(cv152, fLoop-8));	// note /negation/
					syncState = locoRow.loco.getCVSyncState(152);
					Util.setSyncColour(main, butDim[fLoop], syncState);					
				}

			}	// if (comboEffect!=null)

		} // line by line of aux
		
		// Zimo-only groups. Every control used here exists because the constructor built it under
		// the same test.
		if (isZimo) {
			
			// light modifications
			
			int cv60 = locoRow.loco.getLocoCVValue(60);
			// The text and scale receive the same value and colour, and the scale's Modify
			// listener is detached while its selection is set.
			txtDimLevel.setText(cv60+"");
			scaleDimLevel.setSelection(cv60);
			char syncState = locoRow.loco.getCVSyncState(60);
			Util.setSyncColour(main, txtDimLevel, syncState);
			Util.setSyncColour(main, scaleDimLevel, syncState);

			int cv117 = locoRow.loco.getLocoCVValue(117);
			txtFlashCycle.setText(cv117 + "");
			syncState = locoRow.loco.getCVSyncState(117);
			Util.setSyncColour(main, txtFlashCycle, syncState);

			int cv62 = locoRow.loco.getLocoCVValue(62);
			txtMinDim.setText(cv62 + "");
			scaleMinDim.setSelection(cv62);
			syncState = locoRow.loco.getCVSyncState(62);
			Util.setSyncColour(main, txtMinDim, syncState);
			Util.setSyncColour(main, scaleMinDim, syncState);

			int cv63 = locoRow.loco.getLocoCVValue(63);
			txtFlashModStopLight.setText(cv63 + "");
			syncState = locoRow.loco.getCVSyncState(63);
			Util.setSyncColour(main, txtFlashModStopLight, syncState);

			// CV64 splits into two nibbles. With CV64 = 0x35 (53) the off time is 5 and the key is
			// 3, shown as F3, and a key of 0 shows the none entry.
			int cv64 = locoRow.loco.getLocoCVValue(64);
			int ditchTime = cv64 & 0x0F;
			int ditchKey = (cv64 >> 4);

			txtDitchOff.setText(ditchTime+"");
			scaleDitchOff.setSelection(ditchTime);
			String fVal = "<" + RTStrings.get().RT_DropDownNone + ">";
			if (ditchKey > 0) {
				fVal = "F" + ditchKey;
			}
			comboDitchKey.setText(fVal);
			syncState = locoRow.loco.getCVSyncState(64);
			Util.setSyncColour(main, txtDitchOff, syncState);
			Util.setSyncColour(main, scaleDitchOff, syncState);
			Util.setSyncColour(main, comboDitchKey, syncState);

			int cv190 = locoRow.loco.getLocoCVValue(190);
			txtFadeIn.setText(cv190 + "");
			scaleFadeIn.setSelection(cv190);
			syncState = locoRow.loco.getCVSyncState(190);
			Util.setSyncColour(main, txtFadeIn, syncState);
			Util.setSyncColour(main, scaleFadeIn, syncState);

			int cv191 = locoRow.loco.getLocoCVValue(191);
			txtFadeOut.setText(cv191 + "");
			scaleFadeOut.setSelection(cv191);
			syncState = locoRow.loco.getCVSyncState(191);
			Util.setSyncColour(main, txtFadeOut, syncState);
			Util.setSyncColour(main, scaleFadeOut, syncState);

			// Smoke

			int cv353 = locoRow.loco.getLocoCVValue(353);
			txtSmokeAutoOff.setText(cv353 + "");
			scaleSmokeAutoOff.setSelection(cv353);
			syncState = locoRow.loco.getCVSyncState(353);
			Util.setSyncColour(main, txtSmokeAutoOff, syncState);
			Util.setSyncColour(main, scaleSmokeAutoOff, syncState);

			int cv137 = locoRow.loco.getLocoCVValue(137);
			txtSmokeStand.setText(cv137 + "");
			scaleSmokeStand.setSelection(cv137);
			syncState = locoRow.loco.getCVSyncState(137);
			Util.setSyncColour(main, txtSmokeStand, syncState);
			Util.setSyncColour(main, scaleSmokeStand, syncState);

			int cv138 = locoRow.loco.getLocoCVValue(138);
			txtSmokeConst.setText(cv138 + "");
			scaleSmokeConst.setSelection(cv138);
			syncState = locoRow.loco.getCVSyncState(138);
			Util.setSyncColour(main, txtSmokeConst, syncState);
			Util.setSyncColour(main, scaleSmokeConst, syncState);

			int cv139 = locoRow.loco.getLocoCVValue(139);
			txtSmokeAccel.setText(cv139 + "");
			scaleSmokeAccel.setSelection(cv139);
			syncState = locoRow.loco.getCVSyncState(139);
			Util.setSyncColour(main, txtSmokeAccel, syncState);
			Util.setSyncColour(main, scaleSmokeAccel, syncState);

			// Only bit 0 of CV133 feeds this box. Bits 2-6 are read in the MSSound block below.
			int cv133 = locoRow.loco.getLocoCVValue(133);
			boolean fo4AsFan = Util.isBitSet(cv133, 0);
			chkbxFO4AsFan.setSelection(fo4AsFan);

			int cv355 = locoRow.loco.getLocoCVValue(355);
			txtFanStand.setText(cv355 + "");
			scaleFanStand.setSelection(cv355);
			syncState = locoRow.loco.getCVSyncState(355);
			Util.setSyncColour(main, txtFanStand, syncState);
			Util.setSyncColour(main, scaleFanStand, syncState);

			int cv351 = locoRow.loco.getLocoCVValue(351);
			txtFanConst.setText(cv351 + "");
			scaleFanConst.setSelection(cv351);
			syncState = locoRow.loco.getCVSyncState(351);
			Util.setSyncColour(main, txtFanConst, syncState);
			Util.setSyncColour(main, scaleFanConst, syncState);

			int cv352 = locoRow.loco.getLocoCVValue(352);
			txtFanAccel.setText(cv352 + "");
			scaleFanAccel.setSelection(cv352);
			syncState = locoRow.loco.getCVSyncState(352);
			Util.setSyncColour(main, txtFanAccel, syncState);
			Util.setSyncColour(main, scaleFanAccel, syncState);

			// couplers
			
			int cv115 = locoRow.loco.getLocoCVValue(115);
			txtCouplerPullIn.setText(cv115 + "");
			syncState = locoRow.loco.getCVSyncState(115);
			Util.setSyncColour(main, txtCouplerPullIn, syncState);

			int cv116 = locoRow.loco.getLocoCVValue(116);
			txtCouplerDisengage.setText(cv116 + "");
			syncState = locoRow.loco.getCVSyncState(116);
			Util.setSyncColour(main, txtCouplerDisengage, syncState);

			// unilateral
			
			int cv107 = locoRow.loco.getLocoCVValue(107);
			int cv108 = locoRow.loco.getLocoCVValue(108);
			int cv109 = locoRow.loco.getLocoCVValue(109);
			int cv110 = locoRow.loco.getLocoCVValue(110);

			// CV107 = 101 (binary 1100101) gives key 101 & 0x1F = 5, shown as F5, and output 101
			// >> 5 = 3, shown as AUX5/FA3.
			int endKey = cv107 & 0x1F;
			if (endKey > 0) {
				fVal = "F" + endKey;
			} else {
				fVal = "<" + RTStrings.get().RT_DropDownNone + ">";
			}
			comboUnilatEnd1FKey.setText(fVal);
			
			// Output text is built as AUX(n+2)/FAn, and modListener parses it back by its last
			// character.
			int FAb = (cv107 >> 5);
			if (FAb > 0) {
				fVal = "AUX" + (FAb+2) + "/FA" + FAb;
			} else {
				fVal = "<" + RTStrings.get().RT_DropDownNone + ">";
			}
			comboUnilatEnd1FAb.setText(fVal);
			
			// CV109 holds the second output as a plain number and uses the same AUX(n+2)/FAn text,
			// so 4 shows AUX6/FA4.
			if (cv109 >0) {
				fVal = "AUX" + (cv109+2) + "/FA" + cv109;
			} else {
				fVal = "<" + RTStrings.get().RT_DropDownNone + ">";
			}
			comboUnilatEnd1FAc.setText(fVal);

			// The key and first-output combos share CV107 and so share one sync colour, while
			// CV109 has its own.
			syncState = locoRow.loco.getCVSyncState(107);
			Util.setSyncColour(main, comboUnilatEnd1FKey, syncState);
			Util.setSyncColour(main, comboUnilatEnd1FAb, syncState);
			Util.setSyncColour(main, labUnilatEnd1FKey, syncState);
			Util.setSyncColour(main, labUnilatEnd1FAb, syncState);

			syncState = locoRow.loco.getCVSyncState(109);
			Util.setSyncColour(main, comboUnilatEnd1FAc, syncState);
			Util.setSyncColour(main, labUnilatEnd1FAc, syncState);

			// End 2 repeats the same decoding on CV108 and CV110.
			endKey = cv108 & 0x1F;
			if (endKey > 0) {
				fVal = "F" + endKey;
			} else {
				fVal = "<" + RTStrings.get().RT_DropDownNone + ">";
			}
			comboUnilatEnd2FKey.setText(fVal);
			
			FAb = (cv108 >> 5);
			if (FAb > 0) {
				fVal = "AUX" + (FAb+2) + "/FA" + FAb;
			} else {
				fVal = "<" + RTStrings.get().RT_DropDownNone + ">";
			}
			comboUnilatEnd2FAb.setText(fVal);
			
			if (cv110 >0) {
				fVal = "AUX" + (cv110+2) + "/FA" + cv110;
			} else {
				fVal = "<" + RTStrings.get().RT_DropDownNone + ">";
			}
			comboUnilatEnd2FAc.setText(fVal);

			syncState = locoRow.loco.getCVSyncState(108);
			Util.setSyncColour(main, comboUnilatEnd2FKey, syncState);
			Util.setSyncColour(main, comboUnilatEnd2FAb, syncState);
			Util.setSyncColour(main, labUnilatEnd2FKey, syncState);
			Util.setSyncColour(main, labUnilatEnd2FAb, syncState);

			syncState = locoRow.loco.getCVSyncState(110);
			Util.setSyncColour(main, comboUnilatEnd2FAc, syncState);
			Util.setSyncColour(main, labUnilatEnd2FAc, syncState);

		}
		
		// MSSound pin controls are filled only when the pin group exists.
		if (isMS) {
			int cv201 = locoRow.loco.getLocoCVValue(201);	// SUSI
			int cv202 = locoRow.loco.getLocoCVValue(202);
			int cv203 = locoRow.loco.getLocoCVValue(203);	// IN
			int cv204 = locoRow.loco.getLocoCVValue(204);
			int cv133 = locoRow.loco.getLocoCVValue(133);	
	
			// Detached here as well, so the setText calls below cannot reach modListener. On the
			// first refresh these calls change nothing, since nothing is attached yet.
			comboSUSI1.removeModifyListener(modListener);
			comboSUSI2.removeModifyListener(modListener);
			comboIN1.removeModifyListener(modListener);
			comboIN2.removeModifyListener(modListener);
			comboIN3.removeModifyListener(modListener);
			comboIN4.removeModifyListener(modListener);
			butIN1Invert.removeSelectionListener(butSelListener);
			butIN2Invert.removeSelectionListener(butSelListener);
			butIN3Invert.removeSelectionListener(butSelListener);
			butIN4Invert.removeSelectionListener(butSelListener);
			butIN4asFA9.removeSelectionListener(butSelListener);

			// These bit positions must match those used by butSelListener and the tags set in the
			// constructor.
			boolean in4AsFA9 = Util.isBitSet(cv133, 6);
			boolean invertIN1 = Util.isBitSet(cv133, 4);
			boolean invertIN2 = Util.isBitSet(cv133, 3);
			boolean invertIN3 = Util.isBitSet(cv133, 2);
			boolean invertIN4 = Util.isBitSet(cv133, 5);
			
			butIN4asFA9.setSelection(in4AsFA9);
			butIN1Invert.setSelection(invertIN1);
			butIN2Invert.setSelection(invertIN2);
			butIN3Invert.setSelection(invertIN3);
			butIN4Invert.setSelection(invertIN4);
			
			comboSUSI1.setText(Util.getSUSIpinValue(cv201));
			comboSUSI2.setText(Util.getSUSIpinValue(cv202));

			String in = cv203 + "";	// ones digit is the first IN, tens digit the second
			while (in.length()<2) in = "0" + in;
			// Padding to two characters lets a one-digit value work: CV203 = 7 becomes 07, so IN1
			// shows pin 7 and IN2 pin 0, while CV203 = 42 gives IN1 2 and IN2 4.
			comboIN1.setText(Util.getINpinValue(in.charAt(in.length()-1)));
			comboIN2.setText(Util.getINpinValue(in.charAt(in.length()-2)));

			in = cv204 + "";
			while (in.length()<2) in = "0" + in;
			comboIN3.setText(Util.getINpinValue(in.charAt(in.length()-1)));
			comboIN4.setText(Util.getINpinValue(in.charAt(in.length()-2)));
			
			// All five CV133 boxes share that CV's sync colour.
			char syncState = locoRow.loco.getCVSyncState(133);
			Util.setSyncColour(main, butIN4asFA9, syncState);
			Util.setSyncColour(main, butIN1Invert, syncState);
			Util.setSyncColour(main, butIN2Invert, syncState);
			Util.setSyncColour(main, butIN3Invert, syncState);
			Util.setSyncColour(main, butIN4Invert, syncState);

			syncState = locoRow.loco.getCVSyncState(201);
			Util.setSyncColour(main, comboSUSI1, syncState);
			syncState = locoRow.loco.getCVSyncState(202);
			Util.setSyncColour(main, comboSUSI2, syncState);

			syncState = locoRow.loco.getCVSyncState(203);
			Util.setSyncColour(main, comboIN1, syncState);
			Util.setSyncColour(main, comboIN2, syncState);

			syncState = locoRow.loco.getCVSyncState(204);
			Util.setSyncColour(main, comboIN3, syncState);
			Util.setSyncColour(main, comboIN4, syncState);
		}
		
		
		// Attach order mirrors the detach list at the top of refresh(). Controls that do not exist
		// on this decoder are skipped by the same tests.
		for (int fLoop=0; fLoop<auxCount; fLoop++) {
			txtAUXDocNames[fLoop].addModifyListener(modListener);
			if (comboEffect[fLoop]!=null) {		// only set for Zimo
				comboEffect[fLoop].addModifyListener(modListener);
				comboDir[fLoop].addModifyListener(modListener);
				if (fLoop < 8) {
					butDim[fLoop].addSelectionListener(butSelListener);
				} else {
					butDim[fLoop].addSelectionListener(butSelListener);
				}
			}
		}
		
		if (isZimo) {
			txtDimLevel.addModifyListener(modListener);
			scaleDimLevel.addListener(SWT.Modify, listener);
			txtFlashCycle.addModifyListener(modListener);

			txtMinDim.addModifyListener(modListener);
			scaleMinDim.addListener(SWT.Modify, listener);
			txtFlashModStopLight.addModifyListener(modListener);

			txtDitchOff.addModifyListener(modListener);
			scaleDitchOff.addListener(SWT.Modify, listener);
			comboDitchKey.addModifyListener(modListener);

			txtFadeIn.addModifyListener(modListener);
			scaleFadeIn.addListener(SWT.Modify, listener);
			txtFadeOut.addModifyListener(modListener);
			scaleFadeOut.addListener(SWT.Modify, listener);

			txtCouplerPullIn.addModifyListener(modListener);
			txtCouplerDisengage.addModifyListener(modListener);

			txtSmokeAutoOff.addModifyListener(modListener);
			scaleSmokeAutoOff.addListener(SWT.Modify, listener);
			txtSmokeStand.addModifyListener(modListener);
			scaleSmokeStand.addListener(SWT.Modify, listener);
			txtSmokeConst.addModifyListener(modListener);
			scaleSmokeConst.addListener(SWT.Modify, listener);
			txtSmokeAccel.addModifyListener(modListener);
			scaleSmokeAccel.addListener(SWT.Modify, listener);

			chkbxFO4AsFan.addSelectionListener(butSelListener);
			txtFanStand.addModifyListener(modListener);
			scaleFanStand.addListener(SWT.Modify, listener);
			txtFanConst.addModifyListener(modListener);
			scaleFanConst.addListener(SWT.Modify, listener);
			txtFanAccel.addModifyListener(modListener);
			scaleFanAccel.addListener(SWT.Modify, listener);
			
			comboUnilatEnd1FKey.addModifyListener(modListener);
			comboUnilatEnd1FAb.addModifyListener(modListener);
			comboUnilatEnd1FAc.addModifyListener(modListener);
			comboUnilatEnd2FKey.addModifyListener(modListener);
			comboUnilatEnd2FAb.addModifyListener(modListener);
			comboUnilatEnd2FAc.addModifyListener(modListener);

			// MSSound handlers are attached inside the Zimo branch, matching the constructor,
			// where the pin group exists only for Zimo MSSound decoders.
			if (isMS) {
				comboSUSI1.addModifyListener(modListener);	
				comboSUSI2.addModifyListener(modListener);	
				comboIN1.addModifyListener(modListener);	
				comboIN2.addModifyListener(modListener);	
				comboIN3.addModifyListener(modListener);	
				comboIN4.addModifyListener(modListener);	
				butIN1Invert.addSelectionListener(butSelListener);	
				butIN2Invert.addSelectionListener(butSelListener);	
				butIN3Invert.addSelectionListener(butSelListener);	
				butIN4Invert.addSelectionListener(butSelListener);
				butIN4asFA9.addSelectionListener(butSelListener);
			}
			
		}

		// From here on, the next refresh() detaches the handlers before writing.
		hasListeners = true;

		uiFooter.refresh();

	}

	/**
	 * Disposing sComp also disposes comp and every control built in it, since SWT disposes a
	 * composite's children with it, and locoRow is cleared. The null and isDisposed tests let
	 * dispose() be called more than once.
	 */
	public void dispose() {
		locoRow = null;
		if (sComp != null && !sComp.isDisposed()) sComp.dispose();
		sComp = null;
	}
	
	/**
	 * Single handler for every text and drop-down on the panel. It finds the source by comparing
	 * e.widget with each field and returns after the first match. Fields never created are null
	 * and equals(null) is false, so on non-Zimo decoders only the doc-name texts can match. Most
	 * branches read the stored CV and merge in the edited part. They store it, set sync state and
	 * colours to 'U' and mark the row dirty only when the value changes.
	 */
	ModifyListener modListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			int fLoop;
			for (fLoop=0; fLoop<auxCount; fLoop++) {
				// Names are written straight into loco.auxNames on every text change. They have no
				// CV, so no sync state is touched.
				if (e.widget.equals(txtAUXDocNames[fLoop])) {
					locoRow.loco.auxNames[fLoop] = txtAUXDocNames[fLoop].getText();
					locoRow.setDirty(true);
					return;
				}

				if (e.widget.equals(comboEffect[fLoop])) {
					String newValTxt = comboEffect[fLoop].getText();
					// The effect text is turned into CV bits, which the next lines OR with the old
					// low two bits. For example, an old value of 13 and a translated 24 give (13 &
					// 3) | 24 = 25, keeping direction 1.
					int newVal = Util.zimoTranslateEffectTextToCV(newValTxt);

					// Same index-to-CV mapping as in the constructor and refresh().
					int cvNum = 125 + fLoop;
					if (fLoop==8 || fLoop==9) {
						cvNum = 159 + fLoop - 8;
					}
					if (fLoop > 9) {
						cvNum = 195 + fLoop - 10;
					}

					int oldVal = locoRow.loco.getLocoCVValue(cvNum);
					newVal = oldVal & 3 | newVal;	// keep the direction bits
					// Nothing is stored, recoloured or marked dirty when the merged value equals
					// the stored one, which also covers picking the current entry again.
					if (oldVal != newVal) {
						LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null) locCV.syncState = 'U';
						Util.setSyncColour(main, comboEffect[fLoop], 'U');
						Util.setSyncColour(main, labEffect[fLoop], 'U');
						locoRow.setDirty(true);
					}
					return;
				}

				if (e.widget.equals(comboDir[fLoop])) {
					String newValTxt = comboDir[fLoop].getText();
					int newVal = 0;

					// The text is matched against the localised forward and reverse strings.
					// Anything else, including the both entry, stores 0.
					if (newValTxt.compareTo(RTStrings.get().RT_DropDownFwd) == 0) {
						newVal = 1;
					} else if (newValTxt.compareTo(RTStrings.get().RT_DropDownRev) == 0) {
						newVal = 2;
					} else {
						newVal = 0;
					}

					int cvNum = 125 + fLoop;
					if (fLoop==8 || fLoop==9) {
						cvNum = 159 + fLoop - 8;
					}
					if (fLoop > 9) {
						cvNum = 195 + fLoop - 10;
					}

					// 0xFC keeps bits 2-7, so the old effect survives: an old value of 26 with
					// forward selected gives (26 & 0xFC) | 1 = 25.
					int oldVal = locoRow.loco.getLocoCVValue(cvNum);
					newVal = oldVal & 0xFC | newVal;	// keep the effect bits
					if (oldVal != newVal) {
						LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null) locCV.syncState = 'U';
						Util.setSyncColour(main, comboDir[fLoop], 'U');
						Util.setSyncColour(main, labDir[fLoop], 'U');
						locoRow.setDirty(true);
					}
					return;
				}
			}	// end of per-function loop
			
			// Pin handlers. These combos exist only on MSSound decoders.
			if (isMS) {
				if (e.widget.equals(comboSUSI1)) {
					String newValTxt = comboSUSI1.getText();
					// The pin text becomes the whole CV201 value via
					// Util.convertSUSIpinStringToValue.
					int newVal = Util.convertSUSIpinStringToValue(newValTxt);

					int oldVal = locoRow.loco.getLocoCVValue(201);
					if (oldVal != newVal) {
						LocoCV locCV = locoRow.loco.setLocoCV(201, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null) locCV.syncState = 'U';
						Util.setSyncColour(main, labSUSI1, 'U');
						Util.setSyncColour(main, comboSUSI1, 'U');
						locoRow.setDirty(true);
					}
					return;
				}

				if (e.widget.equals(comboSUSI2)) {
					String newValTxt = comboSUSI2.getText();
					int newVal = Util.convertSUSIpinStringToValue(newValTxt);

					int oldVal = locoRow.loco.getLocoCVValue(202);
					if (oldVal != newVal) {
						LocoCV locCV = locoRow.loco.setLocoCV(202, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null) locCV.syncState = 'U';
						Util.setSyncColour(main, labSUSI2, 'U');
						Util.setSyncColour(main, comboSUSI2, 'U');
						locoRow.setDirty(true);
					}
					return;
				}

				if (e.widget.equals(comboIN1)) {
					String newValCombo = comboIN1.getText();
					char newDigit = Util.convertINpinStringToValue(newValCombo);

					int oldVal = locoRow.loco.getLocoCVValue(203);
					String oldValTxt = oldVal + "";	// first in pair is units, second tens
					if (oldValTxt.length()<2) oldValTxt = "0" + oldValTxt;
					// IN1 replaces the ones digit and keeps the tens digit, read after padding.
					// With CV203 = 42 and pin 7 chosen, the text is 4 then 7, stored as 47.
					char otherDigit = oldValTxt.charAt(oldValTxt.length()-2);

					String newValTxt = otherDigit + "" + newDigit;
					int newVal = 0;
					// If the new digit is not a decimal digit the parse fails and the CV becomes
					// 0, clearing the other IN's digit as well.
					try	{
						newVal = Integer.parseInt(newValTxt);
					} catch (Exception eInt) {
						newVal = 0;
					}

					if (oldVal != newVal) {
						LocoCV locCV = locoRow.loco.setLocoCV(203, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null) locCV.syncState = 'U';
						Util.setSyncColour(main, labIN1, 'U');
						Util.setSyncColour(main, comboIN1, 'U');
						locoRow.setDirty(true);
					}
					return;
				}
				
				if (e.widget.equals(comboIN2)) {
					String newValCombo = comboIN2.getText();
					char newDigit = Util.convertINpinStringToValue(newValCombo);

					int oldVal = locoRow.loco.getLocoCVValue(203);
					String oldValTxt = oldVal + "";	// first in pair is units, second tens
					if (oldValTxt.length()<2) oldValTxt = "0" + oldValTxt;
					// IN2 keeps the ones digit and replaces the tens. CV203 = 42 with pin 5 chosen
					// gives 52, and a one-digit old value such as 7 is padded to 07 first, giving
					// 57.
					char otherDigit = oldValTxt.charAt(oldValTxt.length()-1);

					String newValTxt = newDigit + "" + otherDigit;
					int newVal = 0;
					try {
						newVal =Integer.parseInt(newValTxt);	
					} catch (Exception eInt) {
						newVal = 0;
					}

					if (oldVal != newVal) {
						LocoCV locCV = locoRow.loco.setLocoCV(203, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null) locCV.syncState = 'U';
						Util.setSyncColour(main, labIN2, 'U');
						Util.setSyncColour(main, comboIN2, 'U');
						locoRow.setDirty(true);
					}
					return;
				}
				
				// IN3 and IN4 repeat the IN1 and IN2 logic on CV204.
				if (e.widget.equals(comboIN3)) {
					String newValCombo = comboIN3.getText();
					char newDigit = Util.convertINpinStringToValue(newValCombo);

					int oldVal = locoRow.loco.getLocoCVValue(204);
					String oldValTxt = oldVal + "";	// first in pair is units, second tens
					if (oldValTxt.length()<2) oldValTxt = "0" + oldValTxt;
					char otherDigit = oldValTxt.charAt(oldValTxt.length()-2);

					String newValTxt = otherDigit + "" + newDigit;
					int newVal = 0;
					try {
						newVal = Integer.parseInt(newValTxt);
					} catch (Exception eInt) {
						newVal = 0;
					}

					if (oldVal != newVal) {
						LocoCV locCV = locoRow.loco.setLocoCV(204, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null) locCV.syncState = 'U';
						Util.setSyncColour(main, labIN3, 'U');
						Util.setSyncColour(main, comboIN3, 'U');
						locoRow.setDirty(true);
					}
					return;
				}
				
				if (e.widget.equals(comboIN4)) {
					String newValCombo = comboIN4.getText();
					char newDigit = Util.convertINpinStringToValue(newValCombo);

					int oldVal = locoRow.loco.getLocoCVValue(204);
					String oldValTxt = oldVal + "";	// first in pair is units, second tens
					if (oldValTxt.length()<2) oldValTxt = "0" + oldValTxt;
					char otherDigit = oldValTxt.charAt(oldValTxt.length()-1);

					String newValTxt = newDigit + "" + otherDigit;
					int newVal = 0;
					try {
						newVal = Integer.parseInt(newValTxt);
					} catch (Exception eInt) {
						newVal = 0;
					}

					if (oldVal != newVal) {
						LocoCV locCV = locoRow.loco.setLocoCV(204, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null) locCV.syncState = 'U';
						Util.setSyncColour(main, labIN4, 'U');
						Util.setSyncColour(main, comboIN4, 'U');
						locoRow.setDirty(true);
					}
					return;
				}
			}	// end if (isMS)
			
			// lights
			
			if (e.widget.equals(txtDimLevel)) {
				// Generic text handler, given the paired scale, both listeners, the CV number and
				// the range 0-255.
				Util.handleCVTxtModify(main, locoRow, txtDimLevel, scaleDimLevel, listener, modListener, 60, 0, 255);
				return;
			}

			if (e.widget.equals(txtFlashCycle)) {
				// No scale exists for this CV, so null is passed, and the range is 0-99.
				Util.handleCVTxtModify(main, locoRow, txtFlashCycle, null, listener, modListener, 117, 0, 99);
				return;
			}

			if (e.widget.equals(txtMinDim)) {
				Util.handleCVTxtModify(main, locoRow, txtMinDim, scaleMinDim, listener, modListener, 62, 0, 255);
				return;
			}

			if (e.widget.equals(txtFlashModStopLight)) {
				Util.handleCVTxtModify(main, locoRow, txtFlashModStopLight, null, listener, modListener, 63, 0, 255);
				return;
			}

			// The ditch-off text shares CV64 with the key combo, so it is handled here rather than
			// by handleCVTxtModify. The value is clamped, echoed to the text and scale, then
			// merged with the key nibble.
			if (e.widget.equals(txtDitchOff)) {
				// Both listeners are detached first, because setText on this field and
				// setSelection on the scale would otherwise re-enter these handlers.
				txtDitchOff.removeModifyListener(modListener);
				scaleDitchOff.removeListener(SWT.Modify, listener);

				int newVal = locoRow.loco.getDefaultForCV(main, 64)&0x0F;
				try	{
					// Non-numeric text, such as an emptied field, throws and stores 0. A value of
					// 20 is clamped to 15.
					newVal = Integer.valueOf(txtDitchOff.getText());
					if (newVal < 0) newVal = 0;
					if (newVal > 15) newVal = 15;
				} catch (Exception e2)	{
					newVal = 0;
				}
				String newTxtValue = newVal + "";

				// The field is rewritten only when the clamped value's text differs from what was
				// typed, as with 20 or 07.
				if (newTxtValue.compareTo(txtDitchOff.getText()) != 0)	{
					txtDitchOff.setText(newVal + "");
				}

				if (scaleDitchOff != null)	{
					scaleDitchOff.setSelection(newVal);
				}

				// Merge with the key nibble: an old CV64 of 0x35 (53) and an off time of 15 give
				// 15 + (3 << 4) = 63.
				int oldVal = locoRow.loco.getLocoCVValue(64);
				int ditchKey = (oldVal >> 4);
				newVal = newVal + (ditchKey << 4);

				// Unlike the combo handlers, this stores, recolours and marks dirty even when the
				// value is unchanged.
				LocoCV locCV = locoRow.loco.setLocoCV(64, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null) locCV.syncState = 'U';
				Util.setSyncColour(main, txtDitchOff, 'U');
				Util.setSyncColour(main, scaleDitchOff, 'U');
				locoRow.setDirty(true);

				// Both listeners are reattached before returning, restoring the state refresh()
				// left.
				txtDitchOff.addModifyListener(modListener);
				scaleDitchOff.addListener(SWT.Modify, listener);
				return;
			}

			if (e.widget.equals(comboDitchKey)) {
				String newValTxt = comboDitchKey.getText();
				int newVal = 0;

				// The none text stores key 0. Otherwise the text after the leading F is parsed, so
				// F7 gives 7, and values above 15 are cut to 15.
				if (newValTxt.compareTo("<" + RTStrings.get().RT_DropDownNone + ">") == 0) {
					newVal = 0;
				} else {
					try {
						newVal = Integer.valueOf(newValTxt.substring(1));
						if (newVal < 1) newVal = 0;
						if (newVal > 15) newVal = 15;
					} catch (Exception e1) {
						newVal = 0;
					}
				}

				// The key is shifted into the high nibble and the off time kept: key 7 with an old
				// CV64 of 0x35 gives (7 << 4) | 5 = 117.
				int oldVal = locoRow.loco.getLocoCVValue(64);
				int ditchOff = oldVal & 0x0F;
				newVal = newVal << 4;
				newVal = newVal | ditchOff;

				if (oldVal != newVal) {
					LocoCV locCV = locoRow.loco.setLocoCV(64, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, comboDitchKey, 'U');
					Util.setSyncColour(main, labDitchKey, 'U');
					locoRow.setDirty(true);
				}
				return;
			}

			// The end-1 key and first-output combos both write CV107, so a change to either
			// rebuilds the whole byte from the current texts of both combos.
			if (e.widget.equals(comboUnilatEnd1FKey) || e.widget.equals(comboUnilatEnd1FAb)) {
				String newValTxtFKey = comboUnilatEnd1FKey.getText();
				String newValTxtFA = comboUnilatEnd1FAb.getText();

				int newValFKey = 0;
				int newValFA = 0;
				
				// Only texts starting with F are parsed as keys. A key outside 1-28, or text that
				// does not parse, stores 0.
				if (newValTxtFKey.startsWith("F")) {
					try {
						newValFKey = Integer.valueOf(newValTxtFKey.substring(1));
						if (newValFKey < 1) newValFKey = 0;
						if (newValFKey > 28) newValFKey = 0;
					} catch (Exception e1) {
						newValFKey = 0;
					}
				}
				
				// Output texts starting with A are read by their last character only, which suits
				// the single digits 1-7: AUX5/FA3 gives 3. Anything else stores 0.
				if (newValTxtFA.startsWith("A")) {
					try {
						newValFA = Integer.valueOf(newValTxtFA.substring(newValTxtFA.length()-1));
						if (newValFA < 1) newValFA = 0;
						if (newValFA > 7) newValFA = 0;
					} catch (Exception e1) {
						newValFA = 0;
					}
				}

				int oldVal = locoRow.loco.getLocoCVValue(107);
				// Key and output are packed: F5 and AUX5/FA3 give 5 + (3 << 5) = 101, the same
				// value refresh() decodes.
				int newVal = newValFKey + (newValFA << 5);
				if (oldVal != newVal) {
					LocoCV locCV = locoRow.loco.setLocoCV(107, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, comboUnilatEnd1FKey, 'U');
					Util.setSyncColour(main, comboUnilatEnd1FAb, 'U');
					Util.setSyncColour(main, labUnilatEnd1FKey, 'U');
					Util.setSyncColour(main, labUnilatEnd1FAb, 'U');
					locoRow.setDirty(true);
				}
				return;
			}

			// CV109 holds only the output number, parsed the same way and stored unshifted.
			if (e.widget.equals(comboUnilatEnd1FAc)) {
				String newValTxtFA = comboUnilatEnd1FAc.getText();
				int newValFA = 0;
				
				if (newValTxtFA.startsWith("A")) {
					try {
						newValFA = Integer.valueOf(newValTxtFA.substring(newValTxtFA.length()-1));
						if (newValFA < 1) newValFA = 0;
						if (newValFA > 7) newValFA = 0;
					} catch (Exception e1) {
						newValFA = 0;
					}
				}
				
				int oldVal = locoRow.loco.getLocoCVValue(109);
				int newVal = newValFA;
				if (oldVal != newVal) {
					LocoCV locCV = locoRow.loco.setLocoCV(109, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, comboUnilatEnd1FAc, 'U');
					Util.setSyncColour(main, labUnilatEnd1FAc, 'U');
					locoRow.setDirty(true);
				}
				return;
			}

			// End 2 mirrors end 1 on CV108 and CV110.
			if (e.widget.equals(comboUnilatEnd2FKey) || e.widget.equals(comboUnilatEnd2FAb)) {
				String newValTxtFKey = comboUnilatEnd2FKey.getText();
				String newValTxtFA = comboUnilatEnd2FAb.getText();

				int newValFKey = 0;
				int newValFA = 0;
				
				if (newValTxtFKey.startsWith("F")) {
					try {
						newValFKey = Integer.valueOf(newValTxtFKey.substring(1));
						if (newValFKey < 1) newValFKey = 0;
						if (newValFKey > 28) newValFKey = 0;
					} catch (Exception e1) {
						newValFKey = 0;
					}
				}
				
				if (newValTxtFA.startsWith("A")) {
					try {
						newValFA = Integer.valueOf(newValTxtFA.substring(newValTxtFA.length()-1));
						if (newValFA < 1) newValFA = 0;
						if (newValFA > 7) newValFA = 0;
					} catch (Exception e1) {
						newValFA = 0;
					}
				}

				int oldVal = locoRow.loco.getLocoCVValue(108);
				int newVal = newValFKey + (newValFA << 5);
				if (oldVal != newVal) {
					LocoCV locCV = locoRow.loco.setLocoCV(108, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, comboUnilatEnd2FKey, 'U');
					Util.setSyncColour(main, comboUnilatEnd2FAb, 'U');
					Util.setSyncColour(main, labUnilatEnd2FKey, 'U');
					Util.setSyncColour(main, labUnilatEnd2FAb, 'U');
					locoRow.setDirty(true);
				}
				return;
			}

			if (e.widget.equals(comboUnilatEnd2FAc)) {
				
				String newValTxtFA = comboUnilatEnd2FAc.getText();
				int newValFA = 0;
				
				if (newValTxtFA.startsWith("A")) {
					try {
						newValFA = Integer.valueOf(newValTxtFA.substring(newValTxtFA.length()-1));
						if (newValFA < 1) newValFA = 0;
						if (newValFA > 7) newValFA = 0;
					} catch (Exception e1) {
						newValFA = 0;
					}
				}
				
				int oldVal = locoRow.loco.getLocoCVValue(110);
				int newVal = newValFA;
				if (oldVal != newVal) {
					LocoCV locCV = locoRow.loco.setLocoCV(110, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, comboUnilatEnd2FAc, 'U');
					Util.setSyncColour(main, labUnilatEnd2FAc, 'U');
					locoRow.setDirty(true);
				}
				return;
			}

			// light fading

			if (e.widget.equals(txtFadeIn)) {
				// Fade-in and fade-out use the generic helper with their scales and the range
				// 0-255.
				Util.handleCVTxtModify(main, locoRow, txtFadeIn, scaleFadeIn, listener, modListener, 190, 0, 255);
				return;
			}

			if (e.widget.equals(txtFadeOut)) {
				Util.handleCVTxtModify(main, locoRow, txtFadeOut, scaleFadeOut, listener, modListener, 191, 0, 255);
				return;
			}

			// coupling

			if (e.widget.equals(txtCouplerPullIn)) {
				// The coupler CVs have no scale and narrower ranges: pull-in 0-99, disengage
				// 0-199.
				Util.handleCVTxtModify(main, locoRow, txtCouplerPullIn, null, listener, modListener, 115, 0, 99);
				return;
			}

			if (e.widget.equals(txtCouplerDisengage)) {
				Util.handleCVTxtModify(main, locoRow, txtCouplerDisengage, null, listener, modListener, 116, 0, 199);
				return;
			}

			// smoke & fan

			if (e.widget.equals(txtSmokeAutoOff)) {
				// The smoke and fan rows use the same helper with their paired scales and the
				// range 0-255.
				Util.handleCVTxtModify(main, locoRow, txtSmokeAutoOff, scaleSmokeAutoOff, listener, modListener, 353, 0, 255);
				return;
			}

			if (e.widget.equals(txtSmokeStand)) {
				Util.handleCVTxtModify(main, locoRow, txtSmokeStand, scaleSmokeStand, listener, modListener, 137, 0, 255);
				return;
			}

			if (e.widget.equals(txtSmokeConst)) {
				Util.handleCVTxtModify(main, locoRow, txtSmokeConst, scaleSmokeConst, listener, modListener, 138, 0, 255);
				return;
			}

			if (e.widget.equals(txtSmokeAccel)) {
				Util.handleCVTxtModify(main, locoRow, txtSmokeAccel, scaleSmokeAccel, listener, modListener, 139, 0, 255);
				return;
			}
			
			if (e.widget.equals(txtFanStand)) {
				Util.handleCVTxtModify(main, locoRow, txtFanStand, scaleFanStand, listener, modListener, 355, 0, 255);
				return;
			}

			if (e.widget.equals(txtFanConst)) {
				Util.handleCVTxtModify(main, locoRow, txtFanConst, scaleFanConst, listener, modListener, 351, 0, 255);
				return;
			}

			if (e.widget.equals(txtFanAccel)) {
				Util.handleCVTxtModify(main, locoRow, txtFanAccel, scaleFanAccel, listener, modListener, 352, 0, 255);
				return;
			}
		}
			
	};

	/**
	 * Handles SWT.Modify from the CtlYCScale controls. It pushes the scale position into the
	 * paired text field and CV via Util.handleCVScaleModify, again returning after the first
	 * match. refresh() attaches it only to scales, and only on Zimo decoders.
	 */
	Listener listener = new Listener() {
		@Override
		public void handleEvent(Event e) {
			if (e.widget.equals(scaleDimLevel)) {
				Util.handleCVScaleModify(main, locoRow, scaleDimLevel, txtDimLevel, listener,modListener, 60, 0, 255);
				return;
			}

			if (e.widget.equals(scaleMinDim)) {
				Util.handleCVScaleModify(main, locoRow, scaleMinDim, txtMinDim, listener, modListener, 62, 0, 255);
				return;
			}

			// Like its text field, the ditch-off scale writes only the low nibble of CV64, so it
			// has its own code. Listeners are detached so that the text update does not feed back
			// through modListener.
			if (e.widget.equals(scaleDitchOff)) {
				txtDitchOff.removeModifyListener(modListener);
				scaleDitchOff.removeListener(SWT.Modify, listener);

				// The clamp holds the value to four bits: position 12 with an old CV64 of 0x35
				// stores 12 + 48 = 60.
				int newVal = scaleDitchOff.getSelection();
				if (newVal<0) newVal = 0;
				if (newVal>15) newVal = 15;
				if (newVal != scaleDitchOff.getSelection()) {
					scaleDitchOff.setSelection(newVal);	
				}
				txtDitchOff.setText(newVal + "");

				int oldVal = locoRow.loco.getLocoCVValue(64);
				int ditchKey = (oldVal >> 4);
				newVal = newVal + (ditchKey << 4);

				LocoCV locCV = locoRow.loco.setLocoCV(64, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null) locCV.syncState = 'U';
				Util.setSyncColour(main, txtDitchOff, 'U');
				Util.setSyncColour(main, scaleDitchOff, 'U');
				locoRow.setDirty(true);

				txtDitchOff.addModifyListener(modListener);
				scaleDitchOff.addListener(SWT.Modify, listener);
				return;
			}

			if (e.widget.equals(scaleFadeIn)) {
				Util.handleCVScaleModify(main, locoRow, scaleFadeIn, txtFadeIn, listener, modListener, 190, 0, 255);
				return;
			}
			
			if (e.widget.equals(scaleFadeOut)) {
				Util.handleCVScaleModify(main, locoRow, scaleFadeOut, txtFadeOut, listener, modListener, 191, 0, 255);
				return;
			}

			// smoke & fan

			if (e.widget.equals(scaleSmokeAutoOff)) {
				Util.handleCVScaleModify(main, locoRow, scaleSmokeAutoOff, txtSmokeAutoOff, listener, modListener, 353, 0, 255);
				return;
			}

			if (e.widget.equals(scaleSmokeStand)) {
				Util.handleCVScaleModify(main, locoRow, scaleSmokeStand, txtSmokeStand, listener, modListener, 137, 0, 255);
				return;
			}

			if (e.widget.equals(scaleSmokeConst)) {
				Util.handleCVScaleModify(main, locoRow, scaleSmokeConst, txtSmokeConst, listener, modListener, 138, 0, 255);
				return;
			}

			if (e.widget.equals(scaleSmokeAccel)) {
				Util.handleCVScaleModify(main, locoRow, scaleSmokeAccel, txtSmokeAccel, listener, modListener, 139, 0, 255);
				return;
			}

			if (e.widget.equals(scaleFanStand)) {
				Util.handleCVScaleModify(main, locoRow, scaleFanStand, txtFanStand, listener, modListener, 355, 0, 255);
				return;
			}

			if (e.widget.equals(scaleFanConst)) {
				Util.handleCVScaleModify(main, locoRow, scaleFanConst, txtFanConst, listener, modListener, 351, 0, 255);
				return;
			}

			if (e.widget.equals(scaleFanAccel)) {
				Util.handleCVScaleModify(main, locoRow, scaleFanAccel, txtFanAccel, listener, modListener, 352, 0, 255);
				return;
			}

	}};

	/**
	 * Handles check-box clicks. Each CV133 box flips one bit with Util.setBit and stores only when
	 * the byte changes. The dim boxes are matched last by scanning butDim and skipping null
	 * entries.
	 */
	SelectionListener butSelListener = new SelectionListener() {
		
		// Default selection is ignored; the check boxes act only on widgetSelected.
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {	
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (e.widget.equals(chkbxFO4AsFan)) {
				int old133 = locoRow.loco.getLocoCVValue(133);
				// Bit 0 is set or cleared from the new box state, and the other CV133 bits are
				// left for the pin boxes: with CV133 = 0x50, ticking gives 0x51.
				int new133 = Util.setBit(old133, 0, chkbxFO4AsFan.getSelection());
				if (old133 != new133) {
					LocoCV locCV = locoRow.loco.setLocoCV(133, new133, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, chkbxFO4AsFan, 'U');
					locoRow.setDirty(true);
				}					
				return;
			}
							
			// IN4-as-FA9 uses bit 6, and the invert boxes below use bits 4, 3, 2 and 5 for IN1 to
			// IN4.
			if (e.widget.equals(butIN4asFA9)) {
				int old133 = locoRow.loco.getLocoCVValue(133);
				int new133 = Util.setBit(old133, 6, butIN4asFA9.getSelection());
				if (old133 != new133) {
					LocoCV locCV = locoRow.loco.setLocoCV(133, new133, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, butIN4asFA9, 'U');
					locoRow.setDirty(true);
				}					
				return;
			}
			
			if (e.widget.equals(butIN1Invert)) {
				int old133 = locoRow.loco.getLocoCVValue(133);
				int new133 = Util.setBit(old133, 4, butIN1Invert.getSelection());
				if (old133 != new133) {
					LocoCV locCV = locoRow.loco.setLocoCV(133, new133, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, butIN1Invert, 'U');
					locoRow.setDirty(true);
				}					
				return;
			}
							
			if (e.widget.equals(butIN2Invert)) {
				int old133 = locoRow.loco.getLocoCVValue(133);
				int new133 = Util.setBit(old133, 3, butIN2Invert.getSelection());
				if (old133 != new133) {
					LocoCV locCV = locoRow.loco.setLocoCV(133, new133, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, butIN2Invert, 'U');
					locoRow.setDirty(true);
				}					
				return;
			}
							
			if (e.widget.equals(butIN3Invert)) {
				int old133 = locoRow.loco.getLocoCVValue(133);
				int new133 = Util.setBit(old133, 2, butIN3Invert.getSelection());
				if (old133 != new133) {
					LocoCV locCV = locoRow.loco.setLocoCV(133, new133, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, butIN3Invert, 'U');
					locoRow.setDirty(true);
				}					
				return;
			}
							
			if (e.widget.equals(butIN4Invert)) {
				int old133 = locoRow.loco.getLocoCVValue(133);
				int new133 = Util.setBit(old133, 5, butIN4Invert.getSelection());
				if (old133 != new133) {
					LocoCV locCV = locoRow.loco.setLocoCV(133, new133, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, butIN4Invert, 'U');
					locoRow.setDirty(true);
				}					
				return;
			}
			
			// Outputs 0-7 use bit fLoop of CV114 and later outputs use bit fLoop-8 of CV152.
			for (int fLoop=0; fLoop<auxCount; fLoop++) {
				if (butDim[fLoop]!=null) {
					if (e.widget.equals(butDim[fLoop])) {
						if (fLoop<8) {
							int old114 = locoRow.loco.getLocoCVValue(114);
							// The box state is negated before storing, so ticking clears the bit:
							// index 3 ticked with CV114 = 0xFF gives 0xF7.
							int new114 = Util.setBit(old114, fLoop, !butDim[fLoop].getSelection());
							if (old114 != new114) {
								LocoCV locCV = locoRow.loco.setLocoCV(114, new114, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) locCV.syncState = 'U';
								Util.setSyncColour(main, butDim[fLoop], 'U');
								locoRow.setDirty(true);
							}
						} else {
							int old152 = locoRow.loco.getLocoCVValue(152);
							// Index 9 ticked clears bit 1 of CV152, so 0x03 becomes 0x01.
							int new152 = Util.setBit(old152, fLoop-8, !butDim[fLoop].getSelection());
							if (old152 != new152) {
								LocoCV locCV = locoRow.loco.setLocoCV(152, new152, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
								if (locCV != null) locCV.syncState = 'U';
								Util.setSyncColour(main, butDim[fLoop], 'U');
								locoRow.setDirty(true);
							}
						}
						return;
					}
				}
			}
		}
	};
}
