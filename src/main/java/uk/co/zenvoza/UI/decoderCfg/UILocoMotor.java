/*
 * Builds a scrolling settings panel for one locomotive's motor CVs and keeps its widgets in step
 * with the values stored on the loco. The constructor lays out the rows and records each CV it
 * shows in a list that the footer also receives. It ends by calling refresh, which loads every
 * widget from the loco and then attaches the listeners. Edits come back through four listener
 * objects, one each for text and combo changes, scale moves, checkbox clicks and mouse releases on
 * the curve. Each one clamps or decodes the new value, writes it with setLocoCV, marks it 'U',
 * recolours the widget and sets the row dirty. A listener is detached from a widget while that
 * widget's text or selection is set from code, so a programmatic change never runs back through
 * its own handler.
 */
package uk.co.zenvoza.UI.decoderCfg;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.controls.CtlYCScale;
import uk.co.zenvoza.controls.CtlYCSpeedCurve;
import uk.co.zenvoza.objects.DecoderType;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

/**
 * One instance backs one loco row's motor panel. Every handler reaches the loco through
 * locoRow.loco, so locoRow must stay set for as long as the widgets can raise events.
 */
public class UILocoMotor {
	/**
	 * Application object passed to every CtlUtil factory and Util.setSyncColour call. It also
	 * supplies default CV values through getDefaultForCV and the grey used for info labels.
	 */
	private PCTMain main;
	/**
	 * Row whose loco supplies and receives every value on this panel. setDirty(true) on it follows
	 * every accepted edit, and dispose sets it to null.
	 */
	public UILocoRow locoRow;
	
	/**
	 * Outer composite from createTComp. It is the parent passed to both the footer and the scroll
	 * composite.
	 */
	public Composite tComp;
	/**
	 * Scroll area around comp. Its content size is set once at the end of the constructor, and it
	 * is the composite that dispose disposes.
	 */
	public ScrolledComposite sComp;
	/**
	 * Content composite inside sComp. Every prompt, field, scale and the curve is laid out on it
	 * with FormAttachments.
	 */
	public Composite comp;

	// acceleration rate
	Label labAccRate;
	/**
	 * Shows CV 3 together with scaleAccRate; modListener and listener each rewrite the other
	 * widget, so the two always show the same number after an edit.
	 */
	Text txtAccRate;
	CtlYCScale scaleAccRate;
	
	// deceleration rate
	Label labDecRate;
	/**
	 * Shows CV 4 together with scaleDecRate, kept equal by the same pair of handlers as the
	 * acceleration row.
	 */
	Text txtDecRate;
	CtlYCScale scaleDecRate;

	// active braking rate
	Label labActBrakeKey;
	/**
	 * Read-only list for CV 309. Its text is either the none entry in angle brackets or "F"
	 * followed by a number from 1 to 28, which modListener decodes and refresh builds.
	 */
	Combo comboActBrakeKey;
	Label labActBrakeRate;
	/**
	 * Created only when the decoder check passes. refresh and the voltage-row layout test this
	 * field alone to decide whether the whole braking row exists.
	 */
	Text txtActBrakeRate;
	CtlYCScale scaleActBrakeRate;
	/**
	 * Mirrors bit 6 of CV 394 only. butSelListener changes that bit and leaves the rest of the CV
	 * as stored.
	 */
	Button chkbxNoAccelWithBrakeYet;
	
	// Start voltage
	Label labVStart;
	/**
	 * txtVStart, txtVMid and txtVHigh hold CV 2, 6 and 5. Besides their own modListener branches,
	 * the curve-type branch and curveListener also write into them.
	 */
	Text txtVStart;
	
	// Mid-range voltage
	Label labVMid;
	Text txtVMid;
	
	// Max voltage
	Label labVHigh;
	Text txtVHigh;

	// Curve type dropdown
	Label labCurveType;
	/**
	 * Selecting an entry changes CV 29 bit 4 and may preset CV 5 and 6. PopulateCurve sets its
	 * text back from the stored values, so the displayed entry always follows the CVs.
	 */
	Combo comboCurveType;
	
	
	// custom curve 
	CtlYCSpeedCurve curve;
	
	// Motor Frequency
	Label labZimoMotorFreq;
	/**
	 * Non-null only when the decoder check passes. refresh uses this field as the flag for the
	 * whole block, from motor frequency down to chkbx40khz.
	 */
	Text txtZimoMotorFreq;
	Label labZimoMotorFreqINFO;
	
	// EMF Intensity
	Label labZimoEMFIntensity;
	Text txtZimoEMFIntensity;
	CtlYCScale scaleZimoEMFIntensity;
	Label labZimoEMFIntensityINFO;
	
	// EMF Control
	Label labZimoEMFControl;
	Text txtZimoEMFControl;
	Label labZimoEMFControlINFO;
	
	// V Ref
	Label labZimoVRef;
	Text txtZimoVRef;
	CtlYCScale scaleZimoVRef;
	
	// Exp acceleration
	Label labZimoExpAccel;
	Text txtZimoExpAccel;
	Label labZimoExpAccelINFO;
	 
	// Exp deceleration
	Label labZimoExpDecel;
	Text txtZimoExpDecel;
	Label labZimoExpDecelINFO;
	
	/**
	 * Mirrors bit 5 of CV 112; created in the same conditional block as the motor-frequency row.
	 */
	Button chkbx40khz;
	
	/**
	 * False until the first refresh has attached the listeners. It tells later refresh calls to
	 * detach them first, so reloading values does not fire the handlers and re-adding does not
	 * register them twice.
	 */
	private boolean hasListeners;
	/**
	 * Each CV, or single CV bit, shown on this panel, in the order the rows are built. It is
	 * passed to the footer when the footer is created.
	 */
	private List<SheetCV> sheetCVs;
	/**
	 * Footer created over tComp with sheetCVs and locoRow. refresh calls its refresh after
	 * reloading the panel.
	 */
	private UIFooter uiFooter;
	
	/**
	 * Widgets are built top to bottom, and each is anchored through FormAttachment to one built
	 * earlier, so creation order matters: an anchor must exist before anything that attaches to
	 * it. The decoder type is read once and decides whether the braking row and the lower block
	 * are added.
	 */
	public UILocoMotor(PCTMain main, Composite parent, Loco loco, UILocoRow locoRow) {
		this.main = main;
		this.locoRow = locoRow;
		tComp = CtlUtil.createTComp(parent);
		sheetCVs = new ArrayList<SheetCV>();
		// The footer is made before the scroll composite because createPanelSComp takes it as an
		// argument; sheetCVs is still empty at this point and is filled as each row is added
		// below.
		uiFooter = CtlUtil.createUIFooter(main, tComp, sheetCVs, locoRow);
		
		sComp = CtlUtil.createPanelSComp(tComp, uiFooter);
		
		comp = CtlUtil.createPanelComp(main, sComp);
		
		FormAttachment altFA;
		// sz counts layout rows for the scroll height computed at the end. It starts at 5, gains 1
		// for the braking row, 1 after the voltage row and 7 for the lower block.
		int sz = 5;
		
		
		//
		// Acceleration and deceleration rates and their active brake versions
		// row 1 - accel rate
		// row 2 - decel rate
		// row 3 - brake rate, brake key, prevent accel while braking
		labAccRate = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_PromptAccRate, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(0, Common.STANDARD_V_MARGIN), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		// Field and scale share the prompt's top attachment, so the three sit on one row, each
		// placed to the right of the previous widget.
		txtAccRate = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#3", new FormAttachment(labAccRate, Common.STANDARD_H_SEPARATION), new FormAttachment(0, Common.STANDARD_V_MARGIN), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		// The 0 and 255 passed here match the range to which both handlers clamp CV 3 before
		// writing it.
		scaleAccRate = CtlUtil.createHScale(main, comp, "CV#3", 0, 255, 10, 1, new FormAttachment(txtAccRate, Common.STANDARD_H_SEPARATION), new FormAttachment(0, Common.STANDARD_V_MARGIN), null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		// ALL_BITS registers the whole CV, while entries such as (394, 6) further down register a
		// single bit.
		sheetCVs.add(new SheetCV(3, SheetCV.ALL_BITS));
		labDecRate = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_PromptDecRate, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(txtAccRate, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		txtDecRate = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#4", new FormAttachment(labDecRate, Common.STANDARD_H_SEPARATION), new FormAttachment(txtAccRate, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		scaleDecRate = CtlUtil.createHScale(main, comp, "CV#4", 0, 255, 10, 1, new FormAttachment(txtDecRate, Common.STANDARD_H_SEPARATION), new FormAttachment(txtAccRate, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
		sheetCVs.add(new SheetCV(4, SheetCV.ALL_BITS));
		// decType may be null; then neither the braking row nor the lower block is built, and
		// every field created inside those blocks stays null for the life of the panel.
		DecoderType decType = locoRow.loco.getDecoderType(main);
		if (decType != null &&  decType.manufacturer.startsWith("Zimo")) {
			labActBrakeRate = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_PromptActBrakeRate, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(txtDecRate, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
			txtActBrakeRate = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#349", new FormAttachment(labActBrakeRate, Common.STANDARD_H_SEPARATION), new FormAttachment(txtDecRate, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
			scaleActBrakeRate = CtlUtil.createHScale(main, comp, "CV#349", 0, 255, 10, 1, new FormAttachment(txtActBrakeRate,  Common.STANDARD_H_SEPARATION), new FormAttachment(txtDecRate, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
			sheetCVs.add(new SheetCV(349, SheetCV.ALL_BITS));
			// The key prompt is chained to the right of the brake-rate scale with the wider
			// separation, so the braking row carries rate, key and checkbox side by side.
			labActBrakeKey = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_PromptActBrakeKey, new FormAttachment(scaleActBrakeRate, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(txtDecRate, Common.STANDARD_V_SEPARATION), null, null, -1, Common.FIELD_HEIGHT);
			labActBrakeKey.setAlignment(SWT.RIGHT);
			comboActBrakeKey = CtlUtil.createDropDown(main, comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#309", new FormAttachment(labActBrakeKey, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(txtDecRate, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
			// The item list comes from Util. The handler expects each entry except the none entry
			// to be "F" followed by digits, because it parses everything after the first
			// character.
			comboActBrakeKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
			comboActBrakeKey.setToolTipText("CV#309");
			sheetCVs.add(new SheetCV(309, SheetCV.ALL_BITS));
			chkbxNoAccelWithBrakeYet = CtlUtil.createButton(main, comp, SWT.CHECK, RTStrings.get().RT_ProhibitAccelWhileBraking, null, "CV#394.6", new FormAttachment(comboActBrakeKey, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(txtDecRate, Common.STANDARD_V_SEPARATION), null, null, -1, Common.FIELD_HEIGHT);
			// Only bit 6 of CV 394 is registered, matching the single bit the checkbox controls.
			sheetCVs.add(new SheetCV(394, 6));
			// One extra row in the height sum for the braking row.
			sz++;
		}
		
		//
		// Vstart, Vmid, Vhigh
		// row 4
		if (txtActBrakeRate != null)
			altFA = new FormAttachment(txtActBrakeRate, (Common.STANDARD_V_SEPARATION * 10));
		else
			altFA = new FormAttachment(txtDecRate, (Common.STANDARD_V_SEPARATION * 10));
		// The voltage row sits ten separations below the brake-rate field when that row exists, or
		// below the deceleration field otherwise. The same if/else runs before each of the six
		// widgets so each gets its own FormAttachment with the same anchor.
		labVStart = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_PromptVStart, new FormAttachment(0, Common.STANDARD_H_MARGIN), altFA, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		if (txtActBrakeRate != null)
			altFA = new FormAttachment(txtActBrakeRate, (Common.STANDARD_V_SEPARATION * 10));
		else
			altFA = new FormAttachment(txtDecRate, (Common.STANDARD_V_SEPARATION * 10));
		txtVStart = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#2", new FormAttachment(labVStart, Common.STANDARD_H_SEPARATION), altFA, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		sheetCVs.add(new SheetCV(2, SheetCV.ALL_BITS));

		if (txtActBrakeRate != null)
			altFA = new FormAttachment(txtActBrakeRate, (Common.STANDARD_V_SEPARATION * 10));
		else
			altFA = new FormAttachment(txtDecRate, (Common.STANDARD_V_SEPARATION * 10));
		// VMid and VHigh prompts attach to the right of the previous field with the wider
		// separation, keeping all three voltages on one row.
		labVMid = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_PromptVMid, new FormAttachment(txtVStart, Common.STANDARD_H_SEPARATION_MORE), altFA, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		if (txtActBrakeRate != null)
			altFA = new FormAttachment(txtActBrakeRate, (Common.STANDARD_V_SEPARATION * 10));
		else
			altFA = new FormAttachment(txtDecRate, (Common.STANDARD_V_SEPARATION * 10));
		txtVMid = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#6", new FormAttachment(labVMid, Common.STANDARD_H_SEPARATION), altFA, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		sheetCVs.add(new SheetCV(6, SheetCV.ALL_BITS));
		
		if (txtActBrakeRate != null)
			altFA = new FormAttachment(txtActBrakeRate, (Common.STANDARD_V_SEPARATION * 10));
		else
			altFA = new FormAttachment(txtDecRate, (Common.STANDARD_V_SEPARATION * 10));
		labVHigh = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_PromptVHigh, new FormAttachment(txtVMid, Common.STANDARD_H_SEPARATION_MORE), altFA, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		if (txtActBrakeRate != null)
			altFA = new FormAttachment(txtActBrakeRate, (Common.STANDARD_V_SEPARATION * 10));
		else
			altFA = new FormAttachment(txtDecRate, (Common.STANDARD_V_SEPARATION * 10));
		txtVHigh = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#5", new FormAttachment(labVHigh, Common.STANDARD_H_SEPARATION), altFA, null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		// CV 5 is registered after CV 2 and 6, following the order the fields appear on screen.
		sheetCVs.add(new SheetCV(5, SheetCV.ALL_BITS));
		// One row in the height sum for the voltage row.
		sz++;
		
		//
		// Curve configuration
		// Row 5 - curve type dropdown
		// Row 6 - custom curve visual representation
		altFA = new FormAttachment(txtVStart, (Common.STANDARD_V_SEPARATION * 4));
		// The curve-type row is anchored to txtVStart, four separations below it, for both the
		// prompt and the combo.
		labCurveType = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_SpeedCurveType, new FormAttachment(0, Common.STANDARD_H_MARGIN), altFA, null, null, Common.STANDARD_PROMPT_WIDTH, Common.FIELD_HEIGHT);
		altFA = new FormAttachment(txtVStart, (Common.STANDARD_V_SEPARATION * 4));
		// The string lists CV 2, 5, 6 and bit 4 of 29, but only the bit of CV 29 is added to
		// sheetCVs here, since CV 2, 5 and 6 were registered with the voltage fields.
		comboCurveType = CtlUtil.createDropDown(main, comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#2,5,6,29.4", new FormAttachment(labCurveType, Common.STANDARD_H_SEPARATION), altFA, null, null, Common.SZ200, Common.FIELD_HEIGHT);
		sheetCVs.add(new SheetCV(29, 4));
		// modListener, curveListener and PopulateCurve all compare the text of these entries,
		// never their index, so reordering them changes only the display.
		comboCurveType.setItems(new String[]
				{
					RTStrings.get().RT_SPEEDCURVE1,
					RTStrings.get().RT_SPEEDCURVE2,
					RTStrings.get().RT_SPEEDCURVE3,
					RTStrings.get().RT_SPEEDCURVEFULL
				});
		// The curve control fills the width between the two margins and has the fixed height
		// SZ400, starting four separations below the curve-type prompt.
		curve = CtlUtil.YCNewSpeedCurve(main, comp, SWT.BORDER);
		FormData fd = new FormData();
		fd.left   = new FormAttachment(0, Common.STANDARD_H_MARGIN);
		fd.top    = new FormAttachment(labCurveType, (Common.STANDARD_V_SEPARATION * 4));
		fd.right  = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
		fd.height = Common.SZ400;
		curve.setLayoutData(fd);
		
		// speedTableH is added directly to the scroll height for the curve area; the row count sz
		// covers everything else.
		int speedTableH = Common.SZ450;
		if (decType != null &&  decType.manufacturer.startsWith("Zimo")) {
			//
			// Motor Frequency
			// row 8
			labZimoMotorFreq = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_MotorFreq, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(curve, (Common.STANDARD_V_SEPARATION * 10)), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
			txtZimoMotorFreq = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#9", new FormAttachment(labZimoMotorFreq, Common.STANDARD_H_SEPARATION), new FormAttachment(curve, (Common.STANDARD_V_SEPARATION * 10)), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
			sheetCVs.add(new SheetCV(9, SheetCV.ALL_BITS));
			// Info labels have right attachments at the panel margin, so they stretch to fill the
			// rest of the row, and they are drawn in main.clr_grey96.
			labZimoMotorFreqINFO = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_MotorFreqINFO, new FormAttachment(txtZimoMotorFreq, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(curve, (Common.STANDARD_V_SEPARATION * 10)), new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, -1, Common.FIELD_HEIGHT);
			labZimoMotorFreqINFO.setForeground(main.clr_grey96);
			
			//
			// EMF Intensity
			// Row 9
			labZimoEMFIntensity = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_EMFIntensity, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(txtZimoMotorFreq, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
			txtZimoEMFIntensity = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#58", new FormAttachment(labZimoEMFIntensity, Common.STANDARD_H_SEPARATION), new FormAttachment(txtZimoMotorFreq, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
			// The EMF intensity scale uses the same 0 to 255 range that its handlers clamp CV 58
			// to.
			scaleZimoEMFIntensity = CtlUtil.createHScale(main, comp, "CV#58", 0, 255, 10, 1, new FormAttachment(txtZimoEMFIntensity, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(txtZimoMotorFreq, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
			labZimoEMFIntensityINFO = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_EMFIntensityINFO, new FormAttachment(scaleZimoEMFIntensity, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(txtZimoMotorFreq, Common.STANDARD_V_SEPARATION), new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, -1, Common.FIELD_HEIGHT);
			labZimoEMFIntensityINFO.setForeground(main.clr_grey96);
			sheetCVs.add(new SheetCV(58, SheetCV.ALL_BITS));
			
			//
			// EMF Control
			// row 10
			labZimoEMFControl = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_EMFControl, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(txtZimoEMFIntensity, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
			txtZimoEMFControl = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#56", new FormAttachment(labZimoEMFControl, Common.STANDARD_H_SEPARATION), new FormAttachment(txtZimoEMFIntensity, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
			sheetCVs.add(new SheetCV(56, SheetCV.ALL_BITS));
			labZimoEMFControlINFO = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_EMFControlINFO, new FormAttachment(txtZimoMotorFreq, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(txtZimoEMFIntensity, Common.STANDARD_V_SEPARATION), new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, -1, Common.FIELD_HEIGHT);
			labZimoEMFControlINFO.setForeground(main.clr_grey96);
			
			//
			// V Ref
			// Row 11
			labZimoVRef = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_VRef, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(txtZimoEMFControl, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
			txtZimoVRef = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#57", new FormAttachment(labZimoVRef, Common.STANDARD_H_SEPARATION), new FormAttachment(txtZimoEMFControl, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
			// The VRef scale covers 0 to 255, the same range its handlers clamp CV 57 to.
			scaleZimoVRef = CtlUtil.createHScale(main, comp, "CV#57", 0, 255, 10, 1, new FormAttachment(txtZimoVRef, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(txtZimoEMFControl, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_SCALE_WIDTH, Common.STANDARD_SCALE_HEIGHT);
			sheetCVs.add(new SheetCV(57, SheetCV.ALL_BITS));
			
			//
			// Exp Accel
			// Row 12
			labZimoExpAccel = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_ExpAccel, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(txtZimoVRef, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
			txtZimoExpAccel = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#121", new FormAttachment(labZimoExpAccel, Common.STANDARD_H_SEPARATION), new FormAttachment(txtZimoVRef, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
			sheetCVs.add(new SheetCV(121, SheetCV.ALL_BITS));
			labZimoExpAccelINFO = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_ExpAccelINFO, new FormAttachment(txtZimoExpAccel, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(txtZimoVRef, Common.STANDARD_V_SEPARATION), new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, -1, Common.FIELD_HEIGHT);
			labZimoExpAccelINFO.setForeground(main.clr_grey96);

			//
			// Exp decel
			// Row 13
			labZimoExpDecel = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_ExpDecel, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(txtZimoExpAccel, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
			txtZimoExpDecel = CtlUtil.createNumericField(main, comp, SWT.BORDER, "CV#122", new FormAttachment(labZimoExpDecel, Common.STANDARD_H_SEPARATION), new FormAttachment(txtZimoExpAccel, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
			sheetCVs.add(new SheetCV(122, SheetCV.ALL_BITS));
			labZimoExpDecelINFO = CtlUtil.createPrompt(main, comp, SWT.NONE, RTStrings.get().RT_ExpDecelINFO, new FormAttachment(txtZimoExpDecel, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(txtZimoExpAccel, Common.STANDARD_V_SEPARATION), new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, -1, Common.FIELD_HEIGHT);
			labZimoExpDecelINFO.setForeground(main.clr_grey96);
			
			//
			// 40Khz
			// row 14
			chkbx40khz = CtlUtil.createButton(main, comp, SWT.CHECK, RTStrings.get().RT_motor40hkz, null, "CV#112.5", new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(txtZimoExpDecel, Common.STANDARD_V_SEPARATION), null, null, -1, Common.FIELD_HEIGHT);
			// Only bit 5 of CV 112 is registered, matching the checkbox.
			sheetCVs.add(new SheetCV(112, 5));
			
			// Seven rows: motor frequency, EMF intensity, EMF control, VRef, exponential
			// acceleration, exponential deceleration and the 40 kHz checkbox.
			sz += 7;
		}
		
		// Kept false so that this first refresh only adds listeners and does not try to remove
		// ones that were never attached.
		hasListeners = false;
		// Must follow all widget creation, since refresh writes into every field and then attaches
		// the listeners.
		refresh();
		
		// Height = two margins + speedTableH + (sz + 1) rows of FIELD_HEIGHT +
		// STANDARD_V_SEPARATION. A decoder that fails the check gives sz = 6, so 7 rows; one that
		// passes gives sz = 14, so 15 rows.
		CtlUtil.setSCompSize(sComp, comp, Common.PANEL_MIN_WIDTH_MOTOR, (Common.STANDARD_V_MARGIN * 2) + speedTableH + ((sz + 1) * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)));
	}
	
	
	/**
	 * One ModifyListener shared by every text field and both combos, choosing its branch by
	 * comparing e.widget against each field. Fields never created are null and never match,
	 * because equals(null) returns false.
	 */
	ModifyListener modListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (e.widget.equals(txtAccRate)) {
				// Detaching this listener and the scale listener first stops the setText and
				// setSelection below from re-entering either handler for the same edit.
				txtAccRate.removeModifyListener(modListener);
				scaleAccRate.removeListener(SWT.Modify, listener);
				
				// The loco's default for CV 3 replaces any text that does not parse; for example,
				// empty text or "abc" becomes the default, and the field is rewritten to show it.
				int defVal = locoRow.loco.getDefaultForCV(main, 3);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtAccRate.getText());
					if (newVal < 0) newVal = 1;
					// Clamping example: "300" becomes 255 and the field is rewritten to "255".
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				// The field is rewritten only when its text differs from the normalised number, so
				// "007" becomes "7" while "7" is left as typed.
				if (newTxtValue.compareTo(txtAccRate.getText()) != 0) {
					txtAccRate.setText("" + newVal);
				}
				scaleAccRate.setSelection(newVal);
				// NOCHANGE is passed for the last two arguments of setLocoCV. A null result is
				// tolerated: the colour and the dirty flag are still set.
				LocoCV locCV = locoRow.loco.setLocoCV(3, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtAccRate, 'U');
				Util.setSyncColour(main, scaleAccRate, 'U');
				// Marks the row as holding edits; every accepted change in this file ends with
				// this call.
				locoRow.setDirty(true);
				
				// Listeners are re-attached only after all programmatic updates to the pair are
				// done.
				txtAccRate.addModifyListener(modListener);
				scaleAccRate.addListener(SWT.Modify, listener);
				
			} else if (e.widget.equals(txtDecRate)) {
				// Same steps as the acceleration branch, applied to CV 4 and the deceleration
				// pair.
				txtDecRate.removeModifyListener(modListener);
				scaleDecRate.removeListener(SWT.Modify, listener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 4);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtDecRate.getText());
					if (newVal < 0) newVal = 1;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtDecRate.getText()) != 0) {
					txtDecRate.setText("" + newVal);
				}
				scaleDecRate.setSelection(newVal);
				LocoCV locCV = locoRow.loco.setLocoCV(4, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtDecRate, 'U');
				Util.setSyncColour(main, scaleDecRate, 'U');
				locoRow.setDirty(true);
				
				txtDecRate.addModifyListener(modListener);
				scaleDecRate.addListener(SWT.Modify, listener);
				
			} else if (e.widget.equals(txtActBrakeRate)) {
				// Reached only when the braking row exists; same steps as acceleration, applied to
				// CV 349.
				txtActBrakeRate.removeModifyListener(modListener);
				scaleActBrakeRate.removeListener(SWT.Modify, listener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 349);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtActBrakeRate.getText());
					if (newVal < 0) newVal = 1;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtActBrakeRate.getText()) != 0) {
					txtActBrakeRate.setText("" + newVal);
				}
				scaleActBrakeRate.setSelection(newVal);
				LocoCV locCV = locoRow.loco.setLocoCV(349, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtActBrakeRate, 'U');
				Util.setSyncColour(main, scaleActBrakeRate, 'U');
				locoRow.setDirty(true);
				
				txtActBrakeRate.addModifyListener(modListener);
				scaleActBrakeRate.addListener(SWT.Modify, listener);
				
			} else if (e.widget.equals(comboActBrakeKey)) {
				// Combo text maps to CV 309 as follows: the none entry gives 0, "F12" gives 12
				// from the text after the first character, unparsable text gives 0 and anything
				// above 28 gives 28.
				String newValTxt = comboActBrakeKey.getText();
				int newVal = 0;
				if (newValTxt.compareTo("<" + RTStrings.get().RT_DropDownNone + ">") == 0) {
					newVal = 0;
				} else {
					try {
						newVal = Integer.valueOf((newValTxt.substring(1)));
						if (newVal < 1) newVal = 0;
						if (newVal > 28) newVal = 28;
					} catch (Exception ex) {
						newVal = 0;
					}
				}
				
				// The loco is written only when the value actually changes, so picking the entry
				// already shown does not mark the row dirty.
				int oldVal = locoRow.loco.getLocoCVValue(309);
				if (oldVal != newVal) {
					LocoCV locCV = locoRow.loco.setLocoCV(309, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null)
						locCV.syncState = 'U';
					Util.setSyncColour(main, comboActBrakeKey, 'U');
					Util.setSyncColour(main, labActBrakeKey, 'U');
					locoRow.setDirty(true);
				}
				
			} else if (e.widget.equals(txtVStart)) {
				// The voltage fields have no scale, so only this listener is detached; negative
				// input clamps to 0 here.
				txtVStart.removeModifyListener(modListener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 2);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtVStart.getText());
					if (newVal < 0) newVal = 0;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtVStart.getText()) != 0) {
					txtVStart.setText("" + newVal);
				}
				LocoCV locCV = locoRow.loco.setLocoCV(2, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtVStart, 'U');
				locoRow.setDirty(true);
				
				txtVStart.addModifyListener(modListener);
				
			} else if (e.widget.equals(txtVMid)) {
				// Same steps as the start-voltage branch, applied to CV 6. curveListener and the
				// curve-type branch write this field with the listener detached, so those writes
				// do not reach here.
				txtVMid.removeModifyListener(modListener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 6);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtVMid.getText());
					if (newVal < 0) newVal = 0;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtVMid.getText()) != 0) {
					txtVMid.setText("" + newVal);
				}
				LocoCV locCV = locoRow.loco.setLocoCV(6, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtVMid, 'U');
				locoRow.setDirty(true);
				
				txtVMid.addModifyListener(modListener);
				
			} else if (e.widget.equals(txtVHigh)) {
				// Same steps as the start-voltage branch, applied to CV 5.
				txtVHigh.removeModifyListener(modListener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 5);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtVHigh.getText());
					if (newVal < 0) newVal = 0;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtVHigh.getText()) != 0) {
					txtVHigh.setText("" + newVal);
				}
				LocoCV locCV = locoRow.loco.setLocoCV(5, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtVHigh, 'U');
				locoRow.setDirty(true);
				
				txtVHigh.addModifyListener(modListener);
				
			} else if (e.widget.equals(txtZimoExpAccel)) {
				// Text-only branch for CV 121, following the same parse, clamp, default and write
				// steps as the voltage fields.
				txtZimoExpAccel.removeModifyListener(modListener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 121);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtZimoExpAccel.getText());
					if (newVal < 0) newVal = 0;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtZimoExpAccel.getText()) != 0) {
					txtZimoExpAccel.setText("" + newVal);
				}
				LocoCV locCV = locoRow.loco.setLocoCV(121, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtZimoExpAccel, 'U');
				locoRow.setDirty(true);
				
				txtZimoExpAccel.addModifyListener(modListener);
				
			} else if (e.widget.equals(txtZimoExpDecel)) {
				// Text-only branch for CV 122, with the same steps as the CV 121 branch.
				txtZimoExpDecel.removeModifyListener(modListener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 122);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtZimoExpDecel.getText());
					if (newVal < 0) newVal = 0;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtZimoExpDecel.getText()) != 0) {
					txtZimoExpDecel.setText("" + newVal);
				}
				LocoCV locCV = locoRow.loco.setLocoCV(122, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtZimoExpDecel, 'U');
				locoRow.setDirty(true);
				
				txtZimoExpDecel.addModifyListener(modListener);
				
			} else if (e.widget.equals(txtZimoEMFIntensity)) {
				// This field has a scale, so both listeners are detached and the scale is moved to
				// the clamped value, as in the acceleration branch; the target is CV 58.
				txtZimoEMFIntensity.removeModifyListener(modListener);
				scaleZimoEMFIntensity.removeListener(SWT.Modify, listener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 58);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtZimoEMFIntensity.getText());
					if (newVal < 0) newVal = 0;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtZimoEMFIntensity.getText()) != 0) {
					txtZimoEMFIntensity.setText("" + newVal);
				}
				scaleZimoEMFIntensity.setSelection(newVal);
				LocoCV locCV = locoRow.loco.setLocoCV(58, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtZimoEMFIntensity, 'U');
				Util.setSyncColour(main, scaleZimoEMFIntensity, 'U');
				locoRow.setDirty(true);
				
				txtZimoEMFIntensity.addModifyListener(modListener);
				scaleZimoEMFIntensity.addListener(SWT.Modify, listener);
				
			} else if (e.widget.equals(txtZimoVRef)) {
				// Field-and-scale branch for CV 57, with the same steps as the EMF intensity
				// branch.
				txtZimoVRef.removeModifyListener(modListener);
				scaleZimoVRef.removeListener(SWT.Modify, listener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 57);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtZimoVRef.getText());
					if (newVal < 0) newVal = 0;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtZimoVRef.getText()) != 0) {
					txtZimoVRef.setText("" + newVal);
				}
				scaleZimoVRef.setSelection(newVal);
				LocoCV locCV = locoRow.loco.setLocoCV(57, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtZimoVRef, 'U');
				Util.setSyncColour(main, scaleZimoVRef, 'U');
				locoRow.setDirty(true);
				
				txtZimoVRef.addModifyListener(modListener);
				scaleZimoVRef.addListener(SWT.Modify, listener);
				
			} else if (e.widget.equals(txtZimoMotorFreq)) {
				// Text-only branch for CV 9.
				txtZimoMotorFreq.removeModifyListener(modListener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 9);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtZimoMotorFreq.getText());
					if (newVal < 0) newVal = 0;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtZimoMotorFreq.getText()) != 0) {
					txtZimoMotorFreq.setText("" + newVal);
				}
				LocoCV locCV = locoRow.loco.setLocoCV(9, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtZimoMotorFreq, 'U');
				locoRow.setDirty(true);
				
				txtZimoMotorFreq.addModifyListener(modListener);
				
			} else if (e.widget.equals(txtZimoEMFControl)) {
				// Text-only branch for CV 56.
				txtZimoEMFControl.removeModifyListener(modListener);
				
				int defVal = locoRow.loco.getDefaultForCV(main, 56);
				int newVal = defVal;
				try {
					newVal = Integer.valueOf(txtZimoEMFControl.getText());
					if (newVal < 0) newVal = 0;
					if (newVal > 255) newVal = 255;
				} catch (Exception ex) {
					newVal = defVal;
				}
				String newTxtValue = ("" + newVal);
				if (newTxtValue.compareTo(txtZimoEMFControl.getText()) != 0) {
					txtZimoEMFControl.setText("" + newVal);
				}
				LocoCV locCV = locoRow.loco.setLocoCV(56, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtZimoEMFControl, 'U');
				locoRow.setDirty(true);
				
				txtZimoEMFControl.addModifyListener(modListener);
				
			} else if (e.widget.equals(comboCurveType)) {
				// Chosen text maps to values. The full entry sets bit 4 of CV 29. Entry 1 clears
				// it and zeroes CV 5 and 6. Entry 2 clears it and sets CV 6 = 0 and CV 5 = 255.
				// Entry 3 clears it and sets CV 6 = 127 and CV 5 = 255.
				String newValTxt = comboCurveType.getText();

				// Current values are read first so that only CVs whose value changes are written
				// and marked 'U'.
				int current29 = locoRow.loco.getLocoCVValue(29);
				int current5 = locoRow.loco.getLocoCVValue(5); // max
				int current6 = locoRow.loco.getLocoCVValue(6); // mid
				int new29 = current29;
				int new5 = current5;
				int new6 = current6;
				if (newValTxt.compareTo(RTStrings.get().RT_SPEEDCURVEFULL) == 0) {
					// The full entry leaves CV 5 and 6 as stored, since PopulateCurve then draws
					// from the 28 values starting at CV 67.
					new29 = Util.setBit(current29, 4, true);
				} else if (newValTxt.compareTo(RTStrings.get().RT_SPEEDCURVE1) == 0) {
					new29 = Util.setBit(current29, 4, false);
					new6 = 0;
					new5 = 0;
				} else if (newValTxt.compareTo(RTStrings.get().RT_SPEEDCURVE2) == 0) {
					new29 = Util.setBit(current29, 4, false);
					new6 = 0;
					new5 = 255;
				} else if (newValTxt.compareTo(RTStrings.get().RT_SPEEDCURVE3) == 0) {
					new29 = Util.setBit(current29, 4, false);
					new6 = 127;
					new5 = 255;
				}
				
				// setBit changes only bit 4, so the other bits of CV 29 keep their stored values.
				if (new29 != current29) {
					LocoCV locCV = locoRow.loco.setLocoCV(29, new29, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null)
						locCV.syncState = 'U';
					Util.setSyncColour(main, comboCurveType, 'U');
					Util.setSyncColour(main, labCurveType, 'U');
				}
				if (new5 != current5) {
					// The field is updated with its listener detached, so the CV 5 branch does not
					// run again and re-clamp a value already written here.
					txtVHigh.removeModifyListener(modListener);
					txtVHigh.setText(new5 + "");
					LocoCV locCV = locoRow.loco.setLocoCV(5, new5, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null)
						locCV.syncState = 'U';
					Util.setSyncColour(main, txtVHigh, 'U');
					txtVHigh.addModifyListener(modListener);
				}
				if (new6 != current6) {
					txtVMid.removeModifyListener(modListener);
					txtVMid.setText(new6 + "");
					LocoCV locCV = locoRow.loco.setLocoCV(6, new6, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null)
						locCV.syncState = 'U';
					Util.setSyncColour(main, txtVMid, 'U');
					txtVMid.addModifyListener(modListener);
				}
				
				// PopulateCurve sets this combo's text, which would fire this branch again;
				// detaching prevents the loop. The presets above map back to the same entry: 0/0
				// gives entry 1, CV 6 = 0 with CV 5 = 255 gives entry 2, and CV 6 = 127 gives
				// entry 3.
				comboCurveType.removeModifyListener(modListener);
				PopulateCurve();
				comboCurveType.addModifyListener(modListener);

				// Set even when every value already matched, so reselecting the current entry
				// still marks the row dirty.
				locoRow.setDirty(true);
			}
		}
	};
	
	/**
	 * After a left-button release on the curve, reads its points and writes them back according to
	 * the selected curve type. The handler expects the same number of points PopulateCurve gave
	 * it: 28, 1, 2 or 3.
	 */
	MouseListener curveListener = new MouseListener() {
		public void mouseDoubleClick(MouseEvent e) {}
		public void mouseDown(MouseEvent e) {}
		public void mouseUp(MouseEvent e) {
			if (e.button == 1) {
				int[] newValues = curve.GetValues();
				// An empty array means there is nothing to write, and the row is left clean.
				if (newValues.length > 0) {
					if (comboCurveType.getText().compareTo(RTStrings.get().RT_SPEEDCURVEFULL) == 0) {
						for (int i = 0; i < newValues.length; i++) {
							// Point i goes to CV 67 + i, so 28 points fill CV 67 through CV 94,
							// the same range PopulateCurve reads.
							LocoCV locCV = locoRow.loco.setLocoCV(67 + i, newValues[i], LocoCV.NOCHANGE, LocoCV.NOCHANGE);
							if (locCV != null)
								locCV.syncState = 'U';
						}
					} else if (comboCurveType.getText().compareTo(RTStrings.get().RT_SPEEDCURVE1) == 0) {
						// A one-point curve carries only the start value, which goes to CV 2 and
						// its field.
						txtVStart.removeModifyListener(modListener);
						txtVStart.setText("" + newValues[0]);
						LocoCV locCV = locoRow.loco.setLocoCV(2, newValues[0], LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null)
							locCV.syncState = 'U';
						Util.setSyncColour(main, txtVStart, 'U');
						txtVStart.addModifyListener(modListener);
						
					} else if (comboCurveType.getText().compareTo(RTStrings.get().RT_SPEEDCURVE2) == 0) {
						txtVStart.removeModifyListener(modListener);
						txtVStart.setText("" + newValues[0]);
						LocoCV locCV = locoRow.loco.setLocoCV(2, newValues[0], LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null)
							locCV.syncState = 'U';
						Util.setSyncColour(main, txtVStart, 'U');
						txtVStart.addModifyListener(modListener);
						
						// For the two-point curve, index 1 is the top point and goes to CV 5.
						txtVHigh.removeModifyListener(modListener);
						txtVHigh.setText("" + newValues[1]);
						locCV = locoRow.loco.setLocoCV(5, newValues[1], LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null)
							locCV.syncState = 'U';
						Util.setSyncColour(main, txtVHigh, 'U');
						txtVHigh.addModifyListener(modListener);
						
					} else if (comboCurveType.getText().compareTo(RTStrings.get().RT_SPEEDCURVE3) == 0) {
						txtVStart.removeModifyListener(modListener);
						txtVStart.setText("" + newValues[0]);
						LocoCV locCV = locoRow.loco.setLocoCV(2, newValues[0], LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null)
							locCV.syncState = 'U';
						Util.setSyncColour(main, txtVStart, 'U');
						txtVStart.addModifyListener(modListener);
						
						// For the three-point curve, index 1 goes to CV 6 and index 2 to CV 5.
						txtVMid.removeModifyListener(modListener);
						txtVMid.setText("" + newValues[1]);
						locCV = locoRow.loco.setLocoCV(6, newValues[1], LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null)
							locCV.syncState = 'U';
						Util.setSyncColour(main, txtVMid, 'U');
						txtVMid.addModifyListener(modListener);

						txtVHigh.removeModifyListener(modListener);
						txtVHigh.setText("" + newValues[2]);
						locCV = locoRow.loco.setLocoCV(5, newValues[2], LocoCV.NOCHANGE, LocoCV.NOCHANGE);
						if (locCV != null)
							locCV.syncState = 'U';
						Util.setSyncColour(main, txtVHigh, 'U');
						txtVHigh.addModifyListener(modListener);

					}
					// Runs whenever any points came back, whether or not they differ from the
					// stored values.
					locoRow.setDirty(true);
				}
			}
		}
	};
	
	/**
	 * Handles SWT.Modify on the four scales and writes the scale value into its paired text field
	 * and CV.
	 */
	Listener listener = new Listener() {
		public void handleEvent(Event e) {
			if (e.widget.equals(scaleAccRate)) {
				// Both listeners are detached so that the setText below does not run modListener
				// for the same edit.
				txtAccRate.removeModifyListener(modListener);
				scaleAccRate.removeListener(SWT.Modify, listener);
				
				int newVal = scaleAccRate.getSelection();
				// The selection is clamped to 0..255 and pushed back to the scale only if it was
				// outside that range.
				if (newVal < 0) newVal = 0;
				if (newVal > 255) newVal = 255;
				if (newVal != scaleAccRate.getSelection()) {
					scaleAccRate.setSelection(newVal);
				}
				// The text is always rewritten from the scale, so the pair shows the same number
				// after every move.
				txtAccRate.setText("" + newVal);
				LocoCV locCV = locoRow.loco.setLocoCV(3, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtAccRate, 'U');
				Util.setSyncColour(main, scaleAccRate, 'U');
				locoRow.setDirty(true);
				
				txtAccRate.addModifyListener(modListener);
				scaleAccRate.addListener(SWT.Modify, listener);
				
			} else if (e.widget.equals(scaleDecRate)) {
				// Same steps as the acceleration scale, applied to CV 4.
				txtDecRate.removeModifyListener(modListener);
				scaleDecRate.removeListener(SWT.Modify, listener);
				
				int newVal = scaleDecRate.getSelection();
				if (newVal < 0) newVal = 0;
				if (newVal > 255) newVal = 255;
				if (newVal != scaleDecRate.getSelection()) {
					scaleDecRate.setSelection(newVal);
				}
				txtDecRate.setText("" + newVal);
				LocoCV locCV = locoRow.loco.setLocoCV(4, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtDecRate, 'U');
				Util.setSyncColour(main, scaleDecRate, 'U');
				locoRow.setDirty(true);
				
				txtDecRate.addModifyListener(modListener);
				scaleDecRate.addListener(SWT.Modify, listener);
				
			} else if (e.widget.equals(scaleActBrakeRate)) {
				// Reached only when the braking row exists; writes CV 349.
				txtActBrakeRate.removeModifyListener(modListener);
				scaleActBrakeRate.removeListener(SWT.Modify, listener);
				
				int newVal = scaleActBrakeRate.getSelection();
				if (newVal < 0) newVal = 0;
				if (newVal > 255) newVal = 255;
				if (newVal != scaleActBrakeRate.getSelection()) {
					scaleActBrakeRate.setSelection(newVal);
				}
				txtActBrakeRate.setText("" + newVal);
				LocoCV locCV = locoRow.loco.setLocoCV(349, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtActBrakeRate, 'U');
				Util.setSyncColour(main, scaleActBrakeRate, 'U');
				locoRow.setDirty(true);
				
				txtActBrakeRate.addModifyListener(modListener);
				scaleActBrakeRate.addListener(SWT.Modify, listener);
				
			} else if (e.widget.equals(scaleZimoEMFIntensity)) {
				// Writes CV 58 from the EMF intensity scale.
				txtZimoEMFIntensity.removeModifyListener(modListener);
				scaleZimoEMFIntensity.removeListener(SWT.Modify, listener);
				
				int newVal = scaleZimoEMFIntensity.getSelection();
				if (newVal < 0) newVal = 0;
				if (newVal > 255) newVal = 255;
				if (newVal != scaleZimoEMFIntensity.getSelection()) {
					scaleZimoEMFIntensity.setSelection(newVal);
				}
				txtZimoEMFIntensity.setText("" + newVal);
				LocoCV locCV = locoRow.loco.setLocoCV(58, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtZimoEMFIntensity, 'U');
				Util.setSyncColour(main, scaleZimoEMFIntensity, 'U');
				locoRow.setDirty(true);
				
				txtZimoEMFIntensity.addModifyListener(modListener);
				scaleZimoEMFIntensity.addListener(SWT.Modify, listener);
				
			} else if (e.widget.equals(scaleZimoVRef)) {
				// Writes CV 57 from the VRef scale.
				txtZimoVRef.removeModifyListener(modListener);
				scaleZimoVRef.removeListener(SWT.Modify, listener);
				
				int newVal = scaleZimoVRef.getSelection();
				if (newVal < 0) newVal = 0;
				if (newVal > 255) newVal = 255;
				if (newVal != scaleZimoVRef.getSelection()) {
					scaleZimoVRef.setSelection(newVal);
				}
				txtZimoVRef.setText("" + newVal);
				LocoCV locCV = locoRow.loco.setLocoCV(57, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, txtZimoVRef, 'U');
				Util.setSyncColour(main, scaleZimoVRef, 'U');
				locoRow.setDirty(true);
				
				txtZimoVRef.addModifyListener(modListener);
				scaleZimoVRef.addListener(SWT.Modify, listener);
				
			}
		}
	};
	
	/**
	 * Reloads every widget from the loco's stored values and sync states, then attaches the
	 * listeners. It can be called more than once: hasListeners makes later calls detach everything
	 * before writing into the widgets.
	 */
	public void refresh() {
		// Detaching first keeps the setText and setSelection calls below from firing the handlers,
		// which would write values back and mark the row dirty.
		if (hasListeners) {
			txtAccRate.removeModifyListener(modListener);
			scaleAccRate.removeListener(SWT.Modify, listener);
			
			txtDecRate.removeModifyListener(modListener);
			scaleDecRate.removeListener(SWT.Modify, listener);
			
			// txtActBrakeRate stands for the whole braking row, and txtZimoMotorFreq further down
			// for the whole lower block.
			if (txtActBrakeRate != null) {
				txtActBrakeRate.removeModifyListener(modListener);
				scaleActBrakeRate.removeListener(SWT.Modify, listener);
				comboActBrakeKey.removeModifyListener(modListener);
				chkbxNoAccelWithBrakeYet.removeSelectionListener(butSelListener);
			}
			
			txtVStart.removeModifyListener(modListener);
			txtVMid.removeModifyListener(modListener);
			txtVHigh.removeModifyListener(modListener);
			
			comboCurveType.removeModifyListener(modListener);
			curve.removeMouseListener(curveListener);
			
			if (txtZimoMotorFreq != null) {
				txtZimoMotorFreq.removeModifyListener(modListener);
				txtZimoEMFIntensity.removeModifyListener(modListener);
				scaleZimoEMFIntensity.removeListener(SWT.Modify, listener);
				txtZimoEMFControl.removeModifyListener(modListener);
				txtZimoVRef.removeModifyListener(modListener);
				scaleZimoVRef.removeListener(SWT.Modify, listener);
				txtZimoExpAccel.removeModifyListener(modListener);
				txtZimoExpDecel.removeModifyListener(modListener);
				chkbx40khz.removeSelectionListener(butSelListener);
			}
		}
		
		int cv3 = locoRow.loco.getLocoCVValue(3);
		txtAccRate.setText("" + cv3);
		// Each widget is coloured from its own CV's sync state, and a scale shares its field's
		// colour.
		char syncState = locoRow.loco.getCVSyncState(3);
		Util.setSyncColour(main, txtAccRate, syncState);
		scaleAccRate.setSelection(cv3);
		Util.setSyncColour(main, scaleAccRate, syncState);

		int cv4 = locoRow.loco.getLocoCVValue(4);
		txtDecRate.setText("" + cv4);
		syncState = locoRow.loco.getCVSyncState(4);
		Util.setSyncColour(main, txtDecRate, syncState);
		scaleDecRate.setSelection(cv4);
		Util.setSyncColour(main, scaleDecRate, syncState);
		
		if (txtActBrakeRate != null) {
			int cv349 = locoRow.loco.getLocoCVValue(349);
			txtActBrakeRate.setText("" + cv349);
			syncState = locoRow.loco.getCVSyncState(349);
			Util.setSyncColour(main, txtActBrakeRate, syncState);
			scaleActBrakeRate.setSelection(cv349);
			Util.setSyncColour(main, scaleActBrakeRate, syncState);

			int cv309 = locoRow.loco.getLocoCVValue(309);
			// Only values from 1 to 28 show as a key: 5 shows "F5", while 0 or 40 shows the none
			// entry.
			String val309 = "<" + RTStrings.get().RT_DropDownNone + ">";
			if (cv309 > 0 && cv309 <= 28)
				val309 = "F" + cv309;
			comboActBrakeKey.setText(val309);
			syncState = locoRow.loco.getCVSyncState(309);
			Util.setSyncColour(main, comboActBrakeKey, syncState);
			Util.setSyncColour(main, labActBrakeKey, syncState);

			// The checkbox reflects bit 6 of CV 394 only.
			boolean bitProhibit = Util.isBitSet(locoRow.loco.getLocoCVValue(394), 6);
			chkbxNoAccelWithBrakeYet.setSelection(bitProhibit);
			syncState = locoRow.loco.getCVSyncState(394);
			Util.setSyncColour(main, chkbxNoAccelWithBrakeYet, syncState);
		}
		
		if (txtVStart != null) {
			int cv2 = locoRow.loco.getLocoCVValue(2);
			txtVStart.setText("" + cv2);
			syncState = locoRow.loco.getCVSyncState(2);
			Util.setSyncColour(main, txtVStart, syncState);
		}
		if (txtVMid != null) {
			int cv6 = locoRow.loco.getLocoCVValue(6);
			txtVMid.setText("" + cv6);
			syncState = locoRow.loco.getCVSyncState(6);
			Util.setSyncColour(main, txtVMid, syncState);
		}
		if (txtVHigh != null) {
			int cv5 = locoRow.loco.getLocoCVValue(5);
			txtVHigh.setText("" + cv5);
			syncState = locoRow.loco.getCVSyncState(5);
			Util.setSyncColour(main, txtVHigh, syncState);
		}

		// The curve-type colour follows CV 29's sync state. PopulateCurve then picks the combo
		// entry and the curve points while the combo's listener is still detached.
		syncState = locoRow.loco.getCVSyncState(29);
		Util.setSyncColour(main, comboCurveType, syncState);
		Util.setSyncColour(main, labCurveType, syncState);
		PopulateCurve();
		
		if (txtZimoMotorFreq != null) {
			int cv9 = locoRow.loco.getLocoCVValue(9);
			txtZimoMotorFreq.setText("" + cv9);
			syncState = locoRow.loco.getCVSyncState(9);
			Util.setSyncColour(main, txtZimoMotorFreq, syncState);
			
			int cv58 = locoRow.loco.getLocoCVValue(58);
			txtZimoEMFIntensity.setText("" + cv58);
			syncState = locoRow.loco.getCVSyncState(58);
			Util.setSyncColour(main, txtZimoEMFIntensity, syncState);
			scaleZimoEMFIntensity.setSelection(cv58);
			Util.setSyncColour(main, scaleZimoEMFIntensity, syncState);
			
			int cv56 = locoRow.loco.getLocoCVValue(56);
			txtZimoEMFControl.setText("" + cv56);
			syncState = locoRow.loco.getCVSyncState(56);
			Util.setSyncColour(main, txtZimoEMFControl, syncState);
			
			int cv57 = locoRow.loco.getLocoCVValue(57);
			txtZimoVRef.setText("" + cv57);
			syncState = locoRow.loco.getCVSyncState(57);
			Util.setSyncColour(main, txtZimoVRef, syncState);
			scaleZimoVRef.setSelection(cv57);
			Util.setSyncColour(main, scaleZimoVRef, syncState);
			
			int cv121 = locoRow.loco.getLocoCVValue(121);
			txtZimoExpAccel.setText("" + cv121);
			syncState = locoRow.loco.getCVSyncState(121);
			Util.setSyncColour(main, txtZimoExpAccel, syncState);
			
			int cv122 = locoRow.loco.getLocoCVValue(122);
			txtZimoExpDecel.setText("" + cv122);
			syncState = locoRow.loco.getCVSyncState(122);
			Util.setSyncColour(main, txtZimoExpDecel, syncState);
			
			// The checkbox reflects bit 5 of CV 112 only.
			boolean bit40khz = Util.isBitSet(locoRow.loco.getLocoCVValue(112), 5);
			chkbx40khz.setSelection(bit40khz);
			syncState = locoRow.loco.getCVSyncState(112);
			Util.setSyncColour(main, chkbx40khz, syncState);
			
		}
		
		// Listeners are added only after all values are loaded, so none of the loading writes
		// above reached a handler.
		txtAccRate.addModifyListener(modListener);
		scaleAccRate.addListener(SWT.Modify, listener);
		
		txtDecRate.addModifyListener(modListener);
		scaleDecRate.addListener(SWT.Modify, listener);
		
		if (txtActBrakeRate != null) {
			txtActBrakeRate.addModifyListener(modListener);
			scaleActBrakeRate.addListener(SWT.Modify, listener);
			comboActBrakeKey.addModifyListener(modListener);
			chkbxNoAccelWithBrakeYet.addSelectionListener(butSelListener);
		}
		
		txtVStart.addModifyListener(modListener);
		txtVMid.addModifyListener(modListener);
		txtVHigh.addModifyListener(modListener);
		
		comboCurveType.addModifyListener(modListener);
		curve.addMouseListener(curveListener);
		
		if (txtZimoMotorFreq != null) {
			txtZimoMotorFreq.addModifyListener(modListener);
			txtZimoEMFIntensity.addModifyListener(modListener);
			scaleZimoEMFIntensity.addListener(SWT.Modify, listener);
			txtZimoEMFControl.addModifyListener(modListener);
			txtZimoVRef.addModifyListener(modListener);
			scaleZimoVRef.addListener(SWT.Modify, listener);
			txtZimoExpAccel.addModifyListener(modListener);
			txtZimoExpDecel.addModifyListener(modListener);
			chkbx40khz.addSelectionListener(butSelListener);
		}
		
		// Set so that the next refresh detaches before reloading.
		hasListeners = true;
		
		// The footer is refreshed after the panel's own widgets.
		uiFooter.refresh();
	}
	
	/**
	 * Checkbox handler. Each box changes one bit of its CV through setBit, reading the current
	 * stored value first so the other bits are kept.
	 */
	SelectionListener butSelListener = new SelectionListener(){
		public void widgetDefaultSelected(SelectionEvent e) {}
		public void widgetSelected(SelectionEvent e) {
			
			if (e.widget.equals(chkbxNoAccelWithBrakeYet)) {
				// Bit 6 of CV 394 follows the checkbox state.
				int new394 = Util.setBit(locoRow.loco.getLocoCVValue(394), 6, chkbxNoAccelWithBrakeYet.getSelection());
				LocoCV locCV = locoRow.loco.setLocoCV(394, new394, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, chkbxNoAccelWithBrakeYet, 'U');
				locoRow.setDirty(true);
				
			} else if (e.widget.equals(chkbx40khz)) {
				
				// Bit 5 of CV 112 follows the 40 kHz checkbox state.
				int new112 = Util.setBit(locoRow.loco.getLocoCVValue(112), 5, chkbx40khz.getSelection());
				LocoCV locCV = locoRow.loco.setLocoCV(112, new112, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null)
					locCV.syncState = 'U';
				Util.setSyncColour(main, chkbx40khz, 'U');
				locoRow.setDirty(true);
				
			}
			
		}
		
	};
	
	/**
	 * Disposing sComp also disposes comp and every widget on it, as SWT disposes a composite's
	 * children. Clearing locoRow drops this panel's reference to the row.
	 */
	public void dispose() {
		locoRow = null;
		if (sComp != null && !sComp.isDisposed())
			sComp.dispose();
		sComp = null;
	}
	
	/**
	 * Chooses the combo entry and the curve points from the stored CVs. Example with bit 4 of CV
	 * 29 clear and CV 2 = 10: CV 5 = 0, CV 6 = 0 gives [10] and entry 1; CV 5 = 200, CV 6 = 0
	 * gives [10, 200] and entry 2; CV 6 = 100, CV 5 = 0 gives [10, 100, 255] and entry 3.
	 */
	private void PopulateCurve() {

		int CV5Max      = 0;
		int CV6Middle   = 0;
		int CV2Start    = 0;
		int [] points = null;
		
		// CV 2, 6 and 5 are read even when the full curve is used; only the three-point path needs
		// all of them.
		CV2Start    = locoRow.loco.getLocoCVValue(2);
	    CV6Middle   = locoRow.loco.getLocoCVValue(6);
        CV5Max      = locoRow.loco.getLocoCVValue(5);
        // Find out the curve type we're using
        if (Util.isBitSet(locoRow.loco.getLocoCVValue(29), 4)) {
        	// Bit 4 set selects the full curve of 28 values, read from CV 67 upward to match the
        	// indexes curveListener writes.
        	points = new int[28];
        	for (int i = 0; i < 28; i++)
        		points[i] = locoRow.loco.getLocoCVValue(67 + i);
    		comboCurveType.setText(RTStrings.get().RT_SPEEDCURVEFULL);
            
        } else {
            //Decide between our 3 speed settings
            if (CV5Max == 0 && CV6Middle == 0) {
            	// Both CV 5 and CV 6 at zero mean a one-point curve holding only the start value.
            	points = new int[1];
            	points[0] = CV2Start;
        		comboCurveType.setText(RTStrings.get().RT_SPEEDCURVE1);
            
            } else if (CV6Middle == 0) {
            	// CV 6 at zero with CV 5 non-zero gives a two-point curve of start and top.
            	points = new int[2];
            	points[0] = CV2Start;
            	points[1] = CV5Max;
        		comboCurveType.setText(RTStrings.get().RT_SPEEDCURVE2);
            
            } else {
            	// Any non-zero CV 6 gives three points. When CV 5 is zero the top point is drawn
            	// as 255, while the stored CV 5 stays 0 until the curve is edited.
            	points = new int[3];
            	points[0] = CV2Start;
            	points[1] = CV6Middle;
            	points[2] = CV5Max;
            	if (CV5Max == 0)
            		points[2] = 255;
        		comboCurveType.setText(RTStrings.get().RT_SPEEDCURVE3);
            
            }
            
        }
        
        // The curve keeps these points; curveListener later reads them back with GetValues and
        // expects the same count for the selected type.
        curve.populate(points);
    
	}
	
	
}
