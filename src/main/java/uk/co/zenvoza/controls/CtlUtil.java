/*
 * Factory helpers that build the SWT widgets used by the panels, each sized and placed by a
 * FormData attached to a FormLayout parent. A panel is built by calling createPanelSComp for the
 * scrolling viewport, then createPanelComp for the white content composite inside it, then
 * setSCompSize once the content height is known. The field, button, drop-down, scale, speed and
 * group helpers then add children to that content. These helpers share one rule: a null attachment
 * or a width or height of zero or less leaves that FormData entry unset, so the layout works it
 * out.
 */
package uk.co.zenvoza.controls;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.decoderCfg.UIFooter;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

public class CtlUtil {
	/**
	 * Builds a horizontal CtlYCScale and passes main and the range settings through the control's
	 * setters, which raise a page or step below 1 to 1; createHScale adds the layout data
	 * afterwards.
	 */
	static CtlYCScale YCNewHScale(PCTMain main, Composite parent, int min, int max, int page, int inc) {
		CtlYCScale w = new CtlYCScale(parent, SWT.HORIZONTAL);
		
		w.main = main;
		
		w.setMinimum(min);
		w.setMaximum(max);
		w.setPageIncrement(page);
		w.setIncrement(inc);

		return w;
	}
	
	/**
	 * Same as YCNewHScale but for the segmented CtlYCSpeed bar, whose setters apply the same
	 * minimums.
	 */
	static CtlYCSpeed YCNewHSpeed(PCTMain main, Composite parent, int min, int max, int page, int inc) {
		CtlYCSpeed w = new CtlYCSpeed(parent, SWT.HORIZONTAL);
		
		w.main = main;
		
		w.setMinimum(min);
		w.setMaximum(max);
		w.setPageIncrement(page);
		w.setIncrement(inc);

		return w;
	}
	
	/**
	 * Unlike the two helpers above, hands main to the control through finishInit rather than
	 * assigning the field directly, and passes the caller's style through.
	 */
	public static CtlYCSpeedCurve YCNewSpeedCurve(PCTMain main, Composite parent, int style) {
		CtlYCSpeedCurve w = new CtlYCSpeedCurve(parent, style);
		
		w.finishInit(main);
		return w;
	}
	
	/**
	 * Bare composite with a FormLayout, so its children must use FormData for placement.
	 */
	public static Composite createTComp(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		comp.setLayout(layout);
		return comp;
	}
   	
	/**
	 * Viewport that fills the parent's width from the top edge and scrolls both ways; the parent
	 * must use a FormLayout for the FormData set here to apply.
	 */
	public static ScrolledComposite createPanelSComp(Composite parent, final UIFooter uiFooter) {
		final ScrolledComposite sComp = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		sComp.setExpandHorizontal(true);
		sComp.setExpandVertical(true);
		// Minimum height fits ten field rows: the standard vertical margin plus ten times (field
		// height + row separation); below this size the scrollbars appear.
		sComp.setMinSize(100, Common.STANDARD_V_MARGIN + 10 * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)); 
		
		FormData fd; 

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		// With a footer, the bottom is attached to the footer composite, so the footer must
		// already exist and the viewport stops at its top edge; without one it runs to the
		// parent's bottom.
		if (uiFooter != null)
			fd.bottom = new FormAttachment(uiFooter.comp, 0);
		else
			fd.bottom = new FormAttachment(100, 0);
		sComp.setLayoutData(fd);
		
		return sComp;
	}
	
	
	/**
	 * Creates the white content composite and installs it as the viewport's content, so it must be
	 * called after createPanelSComp and before setSCompSize.
	 */
	public static Composite createPanelComp(PCTMain main, final ScrolledComposite sComp) {
		Composite comp = new Composite(sComp, SWT.NONE);
		comp.setBackground(main.clr_white);
		comp.setForeground(main.clr_black);

		FormLayout layout = new FormLayout();
		comp.setLayout(layout);
		
		sComp.setContent(comp);
		
		// On activation, focus goes to the scrolled composite itself rather than staying with
		// whatever child had it.
		sComp.addListener(SWT.Activate, new Listener()
		{ 
			public void handleEvent(Event e)
			{
				sComp.setFocus();
			}
		});
		
		return comp;
	}
	
	
	/**
	 * Like the other create helpers, builds one FormData from only the non-null attachments and
	 * the positive sizes; for example, width 0 and height 20 sets only fd.height.
	 */
	public static Label createPrompt(PCTMain main, Composite parent, int style, String txt, FormAttachment fdLeft,
			FormAttachment fdTop, FormAttachment fdRight, FormAttachment fdBottom, int width, int height) {
		Label lab = new Label(parent, style);
		lab.setFont(main.fontNormal);
		lab.setText(txt);
		
			FormData fd = new FormData();
			if (fdLeft != null) fd.left = fdLeft;
			if (fdTop != null) fd.top = fdTop;
			if (fdRight != null) fd.right = fdRight;			
			if (fdBottom != null) fd.bottom = fdBottom;
			if (width > 0) fd.width = width;
			if (height > 0) fd.height = height;
		lab.setLayoutData(fd);
		lab.setBackground(main.clr_white);

		return lab;
	}
	
	
	
	/**
	 * Gives the content composite a fixed height across the full width and makes that height the
	 * viewport's minimum height, so vertical scrolling starts once the viewport is shorter than
	 * the content.
	 */
	public static void setSCompSize(ScrolledComposite sComp, Composite comp, int width, int height) {
		FormData fd; 

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.height = height;
		int useW = width;
		// A width of 0 or less falls back to 100, the same minimum width createPanelSComp uses;
		// for example, width -1 and height 400 gives a minimum size of 100 by 400.
		if (useW < 1) useW = 100;
			
		sComp.setMinSize(useW, fd.height);
		comp.setLayoutData(fd);
	}


	
	public static Text createField(PCTMain main, Composite parent, int style, String toolTip, FormAttachment fdLeft,
			FormAttachment fdTop, FormAttachment fdRight, FormAttachment fdBottom, int width, int height) {
		Text txt = new Text(parent, style);
		txt.setFont(main.fontNormal);
			FormData fd = new FormData();
			if (fdLeft != null) fd.left = fdLeft;
			if (fdTop != null) fd.top = fdTop;
			if (fdRight != null) fd.right = fdRight;			
			if (fdBottom != null) fd.bottom = fdBottom;
			if (width > 0) fd.width = width;
			if (height > 0) fd.height = height;
		txt.setLayoutData(fd);
		txt.setBackground(main.clr_white);
		if (toolTip != null) txt.setToolTipText(toolTip);
		
		return txt;
	}	


	/**
	 * A plain field from createField with the shared numeric verify listener from Util attached to
	 * every edit.
	 */
	public static Text createNumericField(PCTMain main, Composite parent, int style, String toolTip,
			FormAttachment fdLeft, FormAttachment fdTop, FormAttachment fdRight, FormAttachment fdBottom, int width,
			int height) {
		Text txt = createField(main, parent, style, toolTip, fdLeft, fdTop, fdRight, fdBottom, width, height);
		txt.addVerifyListener(Util.validateNumericListener);
		return txt;
	}	
	

	public static Button createButton(PCTMain main, Composite parent, int style, String txt, Image image,
			String toolTip, FormAttachment fdLeft, FormAttachment fdTop, FormAttachment fdRight,
			FormAttachment fdBottom, int width, int height) {
		Button but = new Button(parent, style);
		but.setFont(main.fontNormal);
			FormData fd = new FormData();
			if (fdLeft != null) fd.left = fdLeft;
			if (fdTop != null) fd.top = fdTop;
			if (fdRight != null) fd.right = fdRight;			
			if (fdBottom != null) fd.bottom = fdBottom;
			if (width > 0) fd.width = width;
			if (height > 0) fd.height = height;
		but.setLayoutData(fd);
		if (txt != null) but.setText(txt);
		if (image != null) but.setImage(image);
		if (toolTip != null) but.setToolTipText(toolTip);
		// Only a style exactly equal to SWT.CHECK gets the white background; a check style
		// combined with other bits keeps the default.
		if (style == SWT.CHECK) but.setBackground(main.clr_white);
		return but;
	}


	public static Combo createDropDown(PCTMain main, Composite parent, int style, String toolTip, FormAttachment fdLeft,
			FormAttachment fdTop, FormAttachment fdRight, FormAttachment fdBottom, int width, int height) {
		Combo combo = new Combo(parent, style);
		combo.setFont(main.fontNormal);
			FormData fd = new FormData();
			if (fdLeft != null) fd.left = fdLeft;
			if (fdTop != null) fd.top = fdTop;
			if (fdRight != null) fd.right = fdRight;			
			if (fdBottom != null) fd.bottom = fdBottom;
			if (width > 0) fd.width = width;
			if (height > 0) fd.height = height;
		combo.setLayoutData(fd);
		combo.setBackground(main.clr_white);
		if (toolTip != null) combo.setToolTipText(toolTip);

		return combo;
	}


	public static CtlYCScale createHScale(PCTMain main, Composite parent, String toolTip, int min, int max, int page,
			int inc, FormAttachment fdLeft, FormAttachment fdTop, FormAttachment fdRight,
			FormAttachment fdBottom, int width, int height) {
			
		CtlYCScale scale = YCNewHScale(main, parent, min, max, page, inc);
			FormData fd = new FormData();
			if (fdLeft != null) fd.left = fdLeft;
			if (fdTop != null) fd.top = fdTop;
			if (fdRight != null) fd.right = fdRight;			
			if (fdBottom != null) fd.bottom = fdBottom;
			if (width > 0) fd.width = width;
			if (height > 0) fd.height = height;
		scale.setLayoutData(fd);
		scale.setBackground(main.clr_white);
		if (toolTip != null) scale.setToolTipText(toolTip);
		
		return scale;
	}
	
	public static CtlYCSpeed createHSpeed(PCTMain main, Composite parent, String toolTip, int min, int max, int page,
			int inc, FormAttachment fdLeft, FormAttachment fdTop, FormAttachment fdRight, FormAttachment fdBottom,
			int width, int height) {

		CtlYCSpeed speed = YCNewHSpeed(main, parent, min, max, page, inc);
			FormData fd = new FormData();
			if (fdLeft != null) fd.left = fdLeft;
			if (fdTop != null) fd.top = fdTop;
			if (fdRight != null) fd.right = fdRight;			
			if (fdBottom != null) fd.bottom = fdBottom;
			if (width > 0) fd.width = width;
			if (height > 0) fd.height = height;
		speed.setLayoutData(fd);
		// Unlike the scale, the speed bar is given a light grey background.
		speed.setBackground(main.clr_grey225);
		if (toolTip != null) speed.setToolTipText(toolTip);
		
		return speed;
	}


	/**
	 * A labelled group placed by FormData like the other helpers.
	 */
	public static Group newGroup(PCTMain main, Composite parent, int style, String txt, FormAttachment fdLeft,
			FormAttachment fdTop, FormAttachment fdRight, FormAttachment fdBottom, int width, int height) {
		Group grp = new Group(parent, style);
		grp.setFont(main.fontNormal);
			FormData fd = new FormData();
			if (fdLeft != null) fd.left = fdLeft;
			if (fdTop != null) fd.top = fdTop;
			if (fdRight != null) fd.right = fdRight;			
			if (fdBottom != null) fd.bottom = fdBottom;
			if (width > 0) fd.width = width;
			if (height > 0) fd.height = height;
		grp.setLayoutData(fd);
		grp.setBackground(main.clr_white);
		if (txt != null) grp.setText(txt);
		// The group gets its own FormLayout so its children can be placed with FormData too.
		FormLayout layout = new FormLayout();
		grp.setLayout(layout);

		return grp;
	}

	
	/**
	 * Builds the footer that createPanelSComp can attach the viewport above.
	 */
	public static UIFooter createUIFooter(PCTMain main, Composite parent, List<SheetCV> sheetCVs, UILocoRow locoRow) {
		return new UIFooter(main, parent, sheetCVs, locoRow);
	}

	
	
}
