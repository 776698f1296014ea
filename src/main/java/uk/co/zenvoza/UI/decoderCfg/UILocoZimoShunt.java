/*
 * Builds a settings panel for the shunting options held in CVs 155, 156 and 124 of a locomotive,
 * and keeps its widgets and the loco's CV values in step. The constructor lays out two
 * function-key drop-downs and two checkboxes in a scrolled panel with a footer, registers the
 * three CVs with that footer, then calls refresh. refresh copies the loco's current CV values and
 * sync states into the widgets while the listeners are detached, then reattaches them. From then
 * on, the listeners write each user edit back into the loco, colour the control as 'U' and mark
 * the row dirty.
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

public class UILocoZimoShunt {
	private PCTMain main;
	
	public UILocoRow locoRow;
	public Composite tComp;
	public ScrolledComposite sComp;
	public Composite comp;

	/**
	 * Each prompt label is coloured with the same sync state as the control beside it, so a change
	 * shows on both.
	 */
	Label labHalfSpeedKey;
	Combo comboHalfSpeedKey;
	Label labMomKey;
	Combo comboMomKey;
	Button butQuarterMom;
	Button butRemoveExpMom;

	/**
	 * False until the first refresh, so the first call skips removing listeners that were never
	 * added.
	 */
	private boolean hasListeners;
	/**
	 * The CVs this panel edits, handed to the footer before they are added to the list.
	 */
	private List<SheetCV> sheetCVs;
	private UIFooter uiFooter;

	public UILocoZimoShunt(PCTMain main, Composite parent, Loco loco, UILocoRow locoRow) {
		this.main = main;
		this.locoRow = locoRow;

		// top-level composite
		tComp = CtlUtil.createTComp(parent);

		sheetCVs = new ArrayList<SheetCV>();
		uiFooter = CtlUtil.createUIFooter(main, tComp, sheetCVs, locoRow);

		// scrolledcomposite inside the top-level composites
		sComp = CtlUtil.createPanelSComp(tComp, uiFooter);
		// inner composite where the contents will be put
		this.comp = CtlUtil.createPanelComp(main, sComp);

		// Row count used only in the content height below: 2 * STANDARD_V_MARGIN + 11 *
		// (FIELD_HEIGHT + STANDARD_V_SEPARATION).
		int sz = 10;

		labHalfSpeedKey = CtlUtil.createPrompt(main, this.comp, 0, RTStrings.get().RT_PromptShuntHalfSpeedKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(0, Common.STANDARD_V_MARGIN), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		comboHalfSpeedKey = CtlUtil.createDropDown(main, this.comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#155",
				new FormAttachment(labHalfSpeedKey, Common.STANDARD_H_SEPARATION), new FormAttachment(0, Common.STANDARD_V_MARGIN), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		// Both drop-downs offer keys up to F28, matching the 1..28 range that refresh and
		// modifyText accept.
		comboHalfSpeedKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		sheetCVs.add(new SheetCV(155, SheetCV.ALL_BITS));

		labMomKey = CtlUtil.createPrompt(main, this.comp, 0, RTStrings.get().RT_PromptShuntMomentumKey, new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(comboHalfSpeedKey, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_PROMPT_WIDTH_WIDE, Common.FIELD_HEIGHT);
		comboMomKey = CtlUtil.createDropDown(main, this.comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE, "CV#156",
				new FormAttachment(labMomKey, Common.STANDARD_H_SEPARATION), new FormAttachment(comboHalfSpeedKey, Common.STANDARD_V_SEPARATION), null, null, Common.STANDARD_CV_FIELD_WIDTH, Common.FIELD_HEIGHT);
		comboMomKey.setItems(Util.listAllFKeys(true, false, false, false, false, 28));
		sheetCVs.add(new SheetCV(156, SheetCV.ALL_BITS));

		butQuarterMom = CtlUtil.createButton(main, this.comp, SWT.CHECK, RTStrings.get().RT_ShuntMomentumQuarter, null, "CV#124.1",
				new FormAttachment(comboMomKey, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(comboHalfSpeedKey, Common.STANDARD_V_SEPARATION), null, null, -1, Common.FIELD_HEIGHT);
		butRemoveExpMom = CtlUtil.createButton(main, this.comp, SWT.CHECK, RTStrings.get().RT_ShuntNoExpMomentum, null, "CV#124.0",
				new FormAttachment(butQuarterMom, Common.STANDARD_H_SEPARATION_MORE), new FormAttachment(comboHalfSpeedKey, Common.STANDARD_V_SEPARATION), null, null, -1, Common.FIELD_HEIGHT);
		// One SheetCV entry covers CV 124, since both checkboxes are bits of that single CV.
		sheetCVs.add(new SheetCV(124, SheetCV.ALL_BITS));
		
		// sets the content size
		CtlUtil.setSCompSize(this.sComp, this.comp, Common.PANEL_MIN_WIDTH_SHUNT, (Common.STANDARD_V_MARGIN * 2) + ((sz + 1) * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)));

		hasListeners = false;
		refresh();
	}

	/**
	 * Listeners are detached while values are pushed into the widgets, because Combo.setText
	 * raises a modify event that would otherwise be written back as a user edit and mark the row
	 * dirty.
	 */
	public void refresh() {
		if (hasListeners) {
			comboHalfSpeedKey.removeModifyListener(modListener);
			comboMomKey.removeModifyListener(modListener);
			butQuarterMom.removeSelectionListener(butSelListener);
			butRemoveExpMom.removeSelectionListener(butSelListener);
		}
		
		// Both checkboxes come from one read of CV 124 and share its sync state.
		int flags = locoRow.loco.getLocoCVValue(124);
		boolean bitNoExpMom = Util.isBitSet(flags, 0);
		boolean bitQuarterMom = Util.isBitSet(flags, 1);
		butQuarterMom.setSelection(bitQuarterMom);
		char syncState = locoRow.loco.getCVSyncState(124);
		Util.setSyncColour(main, butQuarterMom, syncState);
		butRemoveExpMom.setSelection(bitNoExpMom);
		Util.setSyncColour(main, butRemoveExpMom, syncState);

		int halfKey = locoRow.loco.getLocoCVValue(155);
		int momKey = locoRow.loco.getLocoCVValue(156);
		String fVal;
		
		// A value of 1..28 shows as a key name, so 5 becomes "F5". Zero, 29 or anything else shows
		// the none entry.
		if (halfKey >= 1 && halfKey <= 28) fVal = "F" + halfKey;
		else fVal = "<" + RTStrings.get().RT_DropDownNone + ">";
		comboHalfSpeedKey.setText(fVal);
		syncState = locoRow.loco.getCVSyncState(155);
		Util.setSyncColour(main, comboHalfSpeedKey, syncState);
		Util.setSyncColour(main, labHalfSpeedKey, syncState);

		if (momKey >= 1 && momKey <= 28) fVal = "F" + momKey;
		else fVal = "<" + RTStrings.get().RT_DropDownNone + ">";
		comboMomKey.setText(fVal);
		syncState = locoRow.loco.getCVSyncState(156);
		Util.setSyncColour(main, comboMomKey, syncState);
		Util.setSyncColour(main, labMomKey, syncState);

		comboHalfSpeedKey.addModifyListener(modListener);
		comboMomKey.addModifyListener(modListener);
		butQuarterMom.addSelectionListener(butSelListener);
		butRemoveExpMom.addSelectionListener(butSelListener);
		hasListeners = true;
		// The footer is refreshed last, once the widgets reflect the loco.
		uiFooter.refresh();
	}

	/**
	 * Drops the row reference and disposes the scrolled composite, which takes the inner composite
	 * and its widgets with it.
	 */
	public void dispose() {
		locoRow = null;
		if (sComp != null && !sComp.isDisposed()) sComp.dispose();
		sComp = null;
	}
	
	/**
	 * Each click rewrites only its own bit of CV 124 (bit 1 for quarter momentum, bit 0 for no
	 * exponential momentum), keeping the other bits, and always marks the row dirty.
	 */
	SelectionListener butSelListener = new SelectionListener() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (e.widget.equals(butQuarterMom)) {
				int new124 = Util.setBit(locoRow.loco.getLocoCVValue(124), 1, butQuarterMom.getSelection());
				LocoCV locCV = locoRow.loco.setLocoCV(124, new124, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				// setLocoCV may return null, in which case only the widget colour is updated.
				if (locCV != null) locCV.syncState = 'U';
				Util.setSyncColour(main, butQuarterMom, 'U');
				locoRow.setDirty(true);
			}
			else if (e.widget.equals(butRemoveExpMom)) {
				int new124 = Util.setBit(locoRow.loco.getLocoCVValue(124), 0, butRemoveExpMom.getSelection());
				LocoCV locCV = locoRow.loco.setLocoCV(124, new124, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
				if (locCV != null) locCV.syncState = 'U';
				Util.setSyncColour(main, butRemoveExpMom, 'U');
				locoRow.setDirty(true);
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {}
	};

	/**
	 * Turns the chosen combo text back into a CV number and stores it only when it differs from
	 * the loco's current value.
	 */
	ModifyListener modListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			if (e.widget.equals(comboHalfSpeedKey)) {
				int newVal = 0;

				String newValTxt = comboHalfSpeedKey.getText();
				// The none entry stores 0, the same value refresh shows as none.
				if (newValTxt.compareTo("<" + RTStrings.get().RT_DropDownNone + ">") == 0) newVal = 0;
				else {
					// The leading "F" is stripped, so "F12" gives 12. Numbers above 28 are clamped
					// to 28, and text that doesn't parse becomes 0.
					try { newVal = Integer.valueOf(newValTxt.substring(1)); if (newVal < 1) newVal = 0; if (newVal > 28) newVal = 28; }
					catch (Exception ex) { newVal = 0; }
				}
				
				int oldVal = locoRow.loco.getLocoCVValue(155);
				// An unchanged value leaves the sync colour and the dirty flag as they were, so
				// reselecting the same key is not recorded as an edit.
				if (oldVal != newVal) {
					LocoCV locCV = locoRow.loco.setLocoCV(155, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, comboHalfSpeedKey, 'U');
					Util.setSyncColour(main, labHalfSpeedKey, 'U');
					locoRow.setDirty(true);
				}
			}
			else if (e.widget.equals(comboMomKey)) {
				int newVal = 0;

				String newValTxt = comboMomKey.getText();
				if (newValTxt.compareTo("<" + RTStrings.get().RT_DropDownNone + ">") == 0) newVal = 0;
				else {
					// Same parsing as for the half-speed key: "F7" gives 7, and unparsable text
					// gives 0.
					try { newVal = Integer.valueOf(newValTxt.substring(1)); if (newVal < 1) newVal = 0; if (newVal > 28) newVal = 28; }
					catch (Exception ex) { newVal = 0; }
				}
				
				int oldVal = locoRow.loco.getLocoCVValue(156);
				if (oldVal != newVal) {
					LocoCV locCV = locoRow.loco.setLocoCV(156, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
					if (locCV != null) locCV.syncState = 'U';
					Util.setSyncColour(main, comboMomKey, 'U');
					Util.setSyncColour(main, labMomKey, 'U');
					locoRow.setDirty(true);
				}
			}
		}
	};
}
