/*
 * Builds a scrollable panel of 29 rows, F0 to F28, each with a name field, an icon chooser with a
 * preview and a momentary checkbox, and keeps the rows in step with the FKey entries of the
 * locomotive held by locoRow. The constructor lays out the rows and calls refresh to load values.
 * refresh detaches the listeners while it writes, so loading is not taken as an edit. The
 * listeners write user changes straight into the loco's FKey entries, creating one when it is
 * missing, and mark the row dirty. autoCalc runs only after the user confirms the button press; it
 * rebuilds all 29 entries from decoder CV values and sound lists and then refreshes.
 */
package uk.co.zenvoza.UI.decoderCfg;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.FKey;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

// Function key names, icons and momentary settings for a locomotive
public class UILocoFKeys {

	PCTMain main = null;
	public UILocoRow locoRow;

	public Composite tComp;

	public ScrolledComposite sComp;
	public Composite comp;

	Label labNotes;
	/**
	 * Parallel arrays indexed by function number 0..28; index i of every array belongs to row Fi.
	 */
	Label[] labFKeyNum;
	Text[] txtFKeyName;
	Button[] chkbxMomentary;
	Combo[] comboIcon; // selected icon name
	Label[] labIcon; // icon display
	/**
	 * Repeats the row's F label at the right edge, where it anchors the right-to-left chain of
	 * checkbox, icon preview and combo.
	 */
	Label[] labFKeyNumAgain;
	Button butAuto;

	/**
	 * currentLoco is not read here; refresh takes the loco from locoRow instead.
	 */
	public UILocoFKeys(PCTMain main, Composite parent, Loco currentLoco, UILocoRow locoRow) {

		this.locoRow = locoRow;
		this.main = main;

		// Three nested containers: tComp holds the scrolled sComp, whose content comp is the
		// parent of every control created below.
		this.tComp = CtlUtil.createTComp(parent);
		this.sComp = CtlUtil.createPanelSComp(this.tComp, null);
		this.comp = CtlUtil.createPanelComp(this.main, this.sComp);

		this.labNotes = CtlUtil.createPrompt(this.main, this.comp,
				SWT.NONE, RTStrings.get().RT_FKeyNotes,
				new FormAttachment(0, 25),
				new FormAttachment(0, 5),
				new FormAttachment(100, -25),
				null, -1, Common.BUTTON_HEIGHT);

		// add a label, name field and checkbox for each FKey
		this.labFKeyNum = new Label[29]; 
		this.txtFKeyName = new Text[29]; 
		this.chkbxMomentary = new Button[29]; 
		this.comboIcon = new Combo[29]; 
		this.labIcon = new Label[29]; 
		// The icon list is fetched once and shared as the item set of all 29 combos.
		String[] iconItems = this.main.yci.getIconList();

		this.labFKeyNumAgain = new Label[29]; 

		for (int fLoop = 0; fLoop < 29; fLoop++) {
			// Rows are spaced from the notes prompt by a fixed pitch, so row n sits
			// STANDARD_V_MARGIN + n*(FIELD_HEIGHT + STANDARD_V_SEPARATION) below it; F3, for
			// example, is three pitches below F0.
			FormAttachment topAttachment = new FormAttachment(this.labNotes, Common.STANDARD_V_MARGIN + (fLoop *  (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION)));

			this.labFKeyNum[fLoop] = new Label(this.comp, SWT.NONE);
			this.labFKeyNum[fLoop].setFont(main.fontNormal);
			this.labFKeyNum[fLoop].setText("F" + fLoop);
			FormData formData = new FormData();
			formData.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
			formData.top = topAttachment;
			formData.width = Common.SZ50;
			formData.height = Common.FIELD_HEIGHT;
			this.labFKeyNum[fLoop].setLayoutData(formData);
			this.labFKeyNum[fLoop].setBackground(main.clr_white);
	
			this.labFKeyNumAgain[fLoop] = new Label(this.comp, SWT.NONE);
			this.labFKeyNumAgain[fLoop].setFont(main.fontNormal);
			this.labFKeyNumAgain[fLoop].setText("F" + fLoop);
			this.labFKeyNumAgain[fLoop].setAlignment(SWT.RIGHT);
			formData = new FormData();
			formData.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
			formData.top = topAttachment;
			formData.width = Common.SZ50;
			formData.height = Common.FIELD_HEIGHT;
			this.labFKeyNumAgain[fLoop].setLayoutData(formData);
			this.labFKeyNumAgain[fLoop].setBackground(main.clr_white);

			// The right-hand controls are created right to left because each FormAttachment takes
			// its neighbour object, which must already exist.
			this.chkbxMomentary[fLoop] = new Button (this.comp, SWT.CHECK);
			this.chkbxMomentary[fLoop].setFont(main.fontNormal);
			this.chkbxMomentary[fLoop].setText(RTStrings.get().RT_Momentary);
			formData = new FormData();
			formData.right = new FormAttachment(this.labFKeyNumAgain[fLoop], -Common.STANDARD_H_SEPARATION);
			formData.top = topAttachment;
			formData.height= Common.FIELD_HEIGHT;
			this.chkbxMomentary[fLoop].setLayoutData(formData);
			this.chkbxMomentary[fLoop].setSelection(false);
			this.chkbxMomentary[fLoop].setBackground(main.clr_white);

			this.labIcon[fLoop] = new Label(this.comp, SWT.NONE);
			// Starts with no icon text; refresh sets the real icon once values load.
			setIcon(main, fLoop, "");
			this.labIcon[fLoop].setAlignment(SWT.CENTER);
			formData = new FormData();
			formData.right = new FormAttachment(this.chkbxMomentary[fLoop], -Common.STANDARD_H_SEPARATION);
			formData.top = topAttachment;
			formData.width = Common.SZ40;
			formData.height = Common.FIELD_HEIGHT;
			this.labIcon[fLoop].setLayoutData(formData);
			this.labIcon[fLoop].setBackground(main.clr_white);
			
			this.comboIcon[fLoop] = new Combo(this.comp, SWT.DROP_DOWN | SWT.READ_ONLY);
			this.comboIcon[fLoop].setFont(main.fontNormal);
			formData = new FormData();
			formData.right = new FormAttachment(this.labIcon[fLoop], -Common.STANDARD_H_SEPARATION);
			formData.top = topAttachment;
			formData.width = Common.SZ150;
			formData.height = Common.FIELD_HEIGHT;
			this.comboIcon[fLoop].setLayoutData(formData);
			this.comboIcon[fLoop].setItems(iconItems);
			this.comboIcon[fLoop].setText("");

			// Created last so it can stretch between the left F label and the combo and take
			// whatever width remains.
			this.txtFKeyName[fLoop] = new Text(this.comp, SWT.BORDER);
			this.txtFKeyName[fLoop].setFont(main.fontNormal);
			this.txtFKeyName[fLoop].setText("");
			this.txtFKeyName[fLoop].setMessage(RTStrings.get().RT_HintFKeyName + " " + fLoop + ">");
			formData = new FormData();
			formData.left = new FormAttachment(this.labFKeyNum[fLoop], Common.STANDARD_H_SEPARATION);
			formData.top = topAttachment;
			formData.right = new FormAttachment(this.comboIcon[fLoop], -Common.STANDARD_H_SEPARATION);
			formData.height= Common.FIELD_HEIGHT;
			this.txtFKeyName[fLoop].setLayoutData(formData);
			
			// Listeners are attached only after the initial setText calls, so the default values
			// do not count as edits.
			this.chkbxMomentary[fLoop].addSelectionListener(this.selMomListener);
			this.txtFKeyName[fLoop].addModifyListener(this.modTextListener);
			this.comboIcon[fLoop].addModifyListener(this.modTextListener);

		} // for

		// add names and states from current locomotive
		refresh();

		// The button is attached below the F28 name field, so it follows the last row.
		this.butAuto = CtlUtil.createButton(main, this.comp,
				SWT.PUSH, RTStrings.get().RT_AutoCalcFKeys, null, null, null,
				new FormAttachment(this.txtFKeyName[28], Common.STANDARD_V_MARGIN),
				new FormAttachment(100, -Common.STANDARD_H_MARGIN),
				null, -1, Common.STACKED_BUTTON_HEIGHT);
		this.butAuto.addSelectionListener(this.selListener);
		// Scroll content height allows 32 row pitches plus two margins: the 29 key rows and three
		// more for the notes prompt and the button.
		CtlUtil.setSCompSize(this.sComp, this.comp, Common.PANEL_MIN_WIDTH_FKEYS, Common.STANDARD_V_MARGIN * 2 + 32 * (Common.FIELD_HEIGHT + Common.STANDARD_V_SEPARATION));

	}

	/**
	 * Reloads every row from locoRow.loco, showing blanks for a missing loco or a missing entry.
	 */
	public void refresh() {

		Loco currentLoco = locoRow.loco;

		// populate the display from the current locomotive
		for (int fLoop = 0; fLoop < 29; fLoop++) {

			// Listeners come off first, because setText on the Text and the Combo fires modify
			// events, which would otherwise create FKey entries and mark the row dirty during a
			// plain reload.
			this.chkbxMomentary[fLoop].removeSelectionListener(this.selMomListener);
			this.txtFKeyName[fLoop].removeModifyListener(this.modTextListener);
			this.comboIcon[fLoop].removeModifyListener(this.modTextListener);

			FKey fkey = null;
			String fName = "";
			String iconName = "";
			boolean momentary = false;
			// With no loco, or no entry for this number, the row shows blanks and an unticked box.
			if (currentLoco != null) {
				fkey = currentLoco.getFKey(fLoop);
				if (fkey != null) {
					fName = fkey.name;
					iconName = fkey.iconName;
					momentary = fkey.momentary;
				}
			}
			// Null fields in an entry are shown as empty, because SWT's setText rejects null.
			if (iconName == null) iconName = "";
			if (fName == null) fName = "";
			this.labFKeyNum[fLoop].setText("F" + fLoop);
			this.labFKeyNumAgain[fLoop].setText("F" + fLoop);
			this.chkbxMomentary[fLoop].setSelection(momentary);
			setIcon(this.main, fLoop, iconName);
			this.comboIcon[fLoop].setText(iconName);
			this.txtFKeyName[fLoop].setText(fName);
			// Listeners go back on only after all of this row's widgets hold the loaded values.
			this.chkbxMomentary[fLoop].addSelectionListener(this.selMomListener);
			this.txtFKeyName[fLoop].addModifyListener(this.modTextListener);
			this.comboIcon[fLoop].addModifyListener(this.modTextListener);

		} // for

	}

	/**
	 * Only the auto button uses this listener. The user must confirm with OK before autoCalc
	 * overwrites every name, icon and momentary flag.
	 */
	SelectionListener selListener = new SelectionListener() {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) { }

		@Override
		public void widgetSelected(SelectionEvent e) {

			if (e.widget.equals(UILocoFKeys.this.butAuto)) {

				MessageBox messageBoxNow = new MessageBox(UILocoFKeys.this.main.topShell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
				messageBoxNow.setText(RTStrings.get().RT_ConfirmAutoFKeyTitle);
				messageBoxNow.setMessage(RTStrings.get().RT_ConfirmAutoFKey);
				int buttonID = messageBoxNow.open();

				// Cancel, or closing the box, returns some other id, which leaves the keys
				// untouched.
				switch (buttonID){
				case SWT.OK:
					break;
				default:
					return;
				}

				autoCalc();
			}

		}

	};

	/**
	 * Finds the row whose checkbox fired by a linear search, then stores its state in that key's
	 * FKey entry. If the loco has no entry, it creates one with an empty name and icon. Relies on
	 * locoRow.loco being set.
	 */
	SelectionListener selMomListener = new SelectionListener() {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) { }

		@Override
		public void widgetSelected(SelectionEvent e) {

			for (int fLoop = 0; fLoop < UILocoFKeys.this.chkbxMomentary.length; fLoop++) {
				if (UILocoFKeys.this.chkbxMomentary[fLoop].equals(e.widget)) {
					FKey fkey = UILocoFKeys.this.locoRow.loco.getFKey(fLoop);
					if (fkey == null) {
						fkey = new FKey(fLoop);
						fkey.iconName = "";
						fkey.name = "";
						fkey.momentary = UILocoFKeys.this.chkbxMomentary[fLoop].getSelection();
						UILocoFKeys.this.locoRow.loco.fkeys.add(fkey);
					}
					else { // update existing entry
						fkey.momentary = UILocoFKeys.this.chkbxMomentary[fLoop].getSelection();
					}
					// Any change marks the row dirty; the return ends the search once the row is
					// found.
					UILocoFKeys.this.locoRow.setDirty(true);
					return;
				} // if
			} // for

		} // widgetSelected

	};
	
	/**
	 * Shared by the name fields and the icon combos. For each index it checks the name field
	 * first, then the combo, and changes only the matching field of the entry. A new entry gets
	 * blanks and momentary false for its other fields.
	 */
	ModifyListener modTextListener = new ModifyListener() {
		
		@Override
		public void modifyText(ModifyEvent e) {

			for (int fLoop = 0; fLoop < UILocoFKeys.this.txtFKeyName.length; fLoop++) {
				if (UILocoFKeys.this.txtFKeyName[fLoop].equals(e.widget)) {
					FKey fkey = UILocoFKeys.this.locoRow.loco.getFKey(fLoop);
					if (fkey == null) {
						fkey = new FKey(fLoop);
						fkey.iconName = "";
						fkey.name = UILocoFKeys.this.txtFKeyName[fLoop].getText();
						fkey.momentary = false;
						UILocoFKeys.this.locoRow.loco.fkeys.add(fkey);
					}
					else { // update existing entry
						fkey.name = UILocoFKeys.this.txtFKeyName[fLoop].getText();
					}
					UILocoFKeys.this.locoRow.setDirty(true);
					return;
				} // if
				else if (UILocoFKeys.this.comboIcon[fLoop].equals(e.widget)) {
					FKey fkey = UILocoFKeys.this.locoRow.loco.getFKey(fLoop);
					if (fkey == null) {
						fkey = new FKey(fLoop);
						fkey.iconName = UILocoFKeys.this.comboIcon[fLoop].getText();
						fkey.name = "";
						fkey.momentary = false;
						UILocoFKeys.this.locoRow.loco.fkeys.add(fkey);
					}
					else { // update existing entry
						fkey.iconName = UILocoFKeys.this.comboIcon[fLoop].getText();
					}
					UILocoFKeys.this.locoRow.setDirty(true);
					// An icon change also redraws the row's preview and, when the loco's throttle
					// is active, that throttle's image for the same key.
					setIcon(UILocoFKeys.this.main, fLoop, fkey.iconName);
					if (UILocoFKeys.this.locoRow.loco.throttleIsActive()) {
						UILocoFKeys.this.locoRow.loco.throttle.updateFKeyImage(UILocoFKeys.this.main, fLoop, fkey);
					}
					return;
				} // else if
			} // for

		} // modifyText

	};

	/**
	 * Shows the icon for iconName in row fLoop's preview label. A null or blank name clears the
	 * label text and loads nothing. Otherwise it asks yci for ICON-<name>-20.gif, so BRAKE gives
	 * ICON-BRAKE-20.gif. If that fails it tries ICON-F-20.gif, and if neither loads it shows the
	 * text NF with no image.
	 */
	private void setIcon(PCTMain main, int fLoop, String iconName) {
		
		if ((iconName == null) || ((iconName != null) && (iconName.trim().length() == 0))) {
			// blank, don't try and display anything
			this.labIcon[fLoop].setText("");
		}
		else {

    		Image img = main.yci.getByName(main, PCTMain.topDisplay, "ICON-" + iconName + "-20.gif");
    		if (img != null) {
    			this.labIcon[fLoop].setText("");
    			this.labIcon[fLoop].setImage(img);
    		}
    		else {
    			img = main.yci.getByName(main, PCTMain.topDisplay, "ICON-F-20.gif");
    			if (img != null) {
        			this.labIcon[fLoop].setText("");
        			this.labIcon[fLoop].setImage(img);
    			}
    			else {
    				// no image found
        			this.labIcon[fLoop].setImage(null);
        			this.labIcon[fLoop].setText("NF");
    			}
    		}

		} // if
	}

	public void dispose() {
	}

	/**
	 * Rebuilds names, icons and momentary flags for F0..F28 from the loco's CV values and sound
	 * lists. When several sources land on one key, appendName joins their names, and the first
	 * source to set an icon keeps it. The FKey objects are edited in place, with no separate
	 * write-back to the loco.
	 */
	protected void autoCalc() {

		// start by erasing names and icons
		FKey[] keys = new FKey[29];
		int cvVal;

		// Every key gets an entry, created and added to loco.fkeys when missing, so later steps
		// can index keys[0..28] without null checks.
		for (int fLoop = 0; fLoop < keys.length; fLoop++) {
			keys[fLoop] = null;
			if ((this.locoRow != null) && (this.locoRow.loco != null)) {
				keys[fLoop] = this.locoRow.loco.getFKey(fLoop);
			}
			if (keys[fLoop] == null) {
				// add new entry
				keys[fLoop] = new FKey(fLoop);
				this.locoRow.loco.fkeys.add(keys[fLoop]);
			} // if
			// default
			keys[fLoop].name = null;
			keys[fLoop].iconName = null;
			keys[fLoop].momentary = false;
		} // for

		// Each single CV below holds a key number, and only 1..28 is used, so these steps can
		// never name F0. For example, CV309 = 5 puts Active Brake on F5 and makes it momentary.
		cvVal = this.locoRow.loco.getLocoCVValue(309);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].momentary = true;
			keys[cvVal].name = appendName("Active Brake", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "BRAKE";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(155);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].name = appendName("ShuntingMode", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "SHUNT";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(156);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].name = appendName("Half Shunt", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "SHUNT";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(310);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].name = appendName("MainSounds", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "SOUNDS";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(313);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].name = appendName("Mute", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "MUTE";
		}
		else if ((cvVal > 100) && (cvVal <= 128)) {
			// CV313 also accepts 101..128, read as the key number plus 100: 105 gives F5.
			keys[cvVal-100].name = appendName("Mute", keys[cvVal-100].name);
			if (keys[cvVal-100].iconName == null) keys[cvVal-100].iconName = "MUTE";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(311);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].name = appendName("UserSounds", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "SOUNDS";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(396);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].momentary = true;
			keys[cvVal].name = appendName("Volume Decrease", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "VOLDOWN";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(397);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].momentary = true;
			keys[cvVal].name = appendName("Volume Increase", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "VOLUP";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(345);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].name = appendName("QuickSelect", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "SELECT";
			// CV835 counts QuickSelect keys laid on consecutive numbers. With CV345 = 10 and CV835
			// = 3, F10 gets QuickSelect, F11 QuickSelect#2 and F12 QuickSelect#3; any number past
			// 28 is skipped.
			int cv835 = this.locoRow.loco.getLocoCVValue(835);
			if (cv835 > 1) {
				for (int i = 2; i <= cv835; i++) {
					if ((cvVal + (i - 1)) <= 28) {
						keys[cvVal + (i - 1)].name = appendName("QuickSelect#" + i, keys[cvVal + (i - 1)].name);
						if (keys[cvVal + (i - 1)].iconName == null) keys[cvVal + (i - 1)].iconName = "SELECT";
					}
				}
			}
		}

		cvVal = this.locoRow.loco.getLocoCVValue(356);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].name = appendName("SpeedLock", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "F";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(374);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].name = appendName("Coast", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "COAST";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(339);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].name = appendName("Notch Up", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "NOTCHUP";
		}

		cvVal = this.locoRow.loco.getLocoCVValue(312);
		if ((cvVal > 0) && (cvVal <= 28)) {
			keys[cvVal].name = appendName("Blow Off", keys[cvVal].name);
			if (keys[cvVal].iconName == null) keys[cvVal].iconName = "BLOWER";
		}

		// CVs 181..184 give the keys for Servo 1..4.
		for (int sLoop = 0; sLoop < 4; sLoop++) {
			int cvServoFKey = this.locoRow.loco.getLocoCVValue(181 + sLoop);
			if ((cvServoFKey > 0) && (cvServoFKey <= 28)) {
				keys[cvServoFKey].name = appendName("Servo " + (sLoop + 1), keys[cvServoFKey].name);
				if (keys[cvServoFKey].iconName == null) keys[cvServoFKey].iconName = "F";
			}
		}

		// Aux lights associated with function keys
		int cv61 = this.locoRow.loco.getLocoCVValue(61);

		// Read auxiliary function map CVs
		int[] auxCVs = new int[14];
		for (int f = 0; f < 14; f++) {
			// auxCVs[f] holds CV33+f, so entries 0..13 cover CV33..CV46.
			auxCVs[f] = this.locoRow.loco.getLocoCVValue(33 + f);
		} // for

		// When CV61 equals 0x61, every bit b names auxNames[b] directly; otherwise the name index
		// is shifted by entry group.
		if (cv61 == 0x61) {
			for (int f = 0; f < 14; f++) {
				// entries 0 and 1 both map onto F0, the rest shift down by one
				int key = f;
				// Entry f goes to key f-1 for f > 0, so entries 0 and 1 both land on F0 and entry
				// 13 lands on F12.
				if (f > 0) key--;
				for (int b = 0; b < 8; b++) {
					if (Util.isBitSet(auxCVs[f], b)) {
						keys[key].name = appendName(this.locoRow.loco.auxNames[b], keys[key].name);
						if (keys[key].iconName == null) keys[key].iconName = "LIGHTS";
					} // if
				} // for b
			} // for f
		}
		else {
			// the output names used are offset depending on the map CV group
			for (int f = 0; f < 14; f++) {
				// Same key mapping as above. The auxNames index is b for entries 0..3, b+3 for
				// 4..7 and b+6 for 8..13. For example, entry 5 (CV38) with bit 1 set adds
				// auxNames[4] to F4.
				int key = f;
				if (f > 0) key--;
				if ((f >= 0) && (f < 4)) {
					for (int b = 0; b < 8; b++) {
						if (Util.isBitSet(auxCVs[f], b)) {
							keys[key].name = appendName(this.locoRow.loco.auxNames[b], keys[key].name);
							if (keys[key].iconName == null) keys[key].iconName = "LIGHTS";
						} // if
					} // for b
				}
				else if ((f >= 4) && (f < 8)) {
					for (int b = 0; b < 8; b++) {
						if (Util.isBitSet(auxCVs[f], b)) {
							keys[key].name = appendName(this.locoRow.loco.auxNames[b + 3], keys[key].name);
							if (keys[key].iconName == null) keys[key].iconName = "LIGHTS";
						} // if
					} // for b				
				}
				else if (f >= 8) {
					for (int b = 0; b < 8; b++) {
						if (Util.isBitSet(auxCVs[f], b)) {
							keys[key].name = appendName(this.locoRow.loco.auxNames[b + 6], keys[key].name);
							if (keys[key].iconName == null) keys[key].iconName = "LIGHTS";
						} // if
					} // for b				
				}
			} // for f
		} // if
		
		// Seventeen switch groups of six CVs each. Groups 0..12 start at 430+6*i (group 2 at 442),
		// and groups 13..16 start at 800+6*(i-13) (group 14 at 806).
		for (int switchIndex = 0; switchIndex < 17; switchIndex++) {
			int startCVNum;
			if (switchIndex < 13) {
				// CV430 -> 507
				startCVNum = 430 + (switchIndex * 6);
			}
			else {
				// CV800 -> 823
				startCVNum = 800 + ((switchIndex - 13) * 6);
			}

			cvVal = this.locoRow.loco.getLocoCVValue(startCVNum);
			// The low five bits of a group's first CV give its key, 0..31; zero means the group is
			// unassigned.
			int fkey = cvVal & 0x1f;
			if (fkey > 0) {
				// The low nibbles of the four CVs from offset 2 are two forward and two reverse
				// output codes; a group is named only if at least one code is nonzero.
				cvVal = this.locoRow.loco.getLocoCVValue(startCVNum + 2);
				int fwd1 = cvVal & 0x0f;
				cvVal = this.locoRow.loco.getLocoCVValue(startCVNum + 3);
				int fwd2 = cvVal & 0x0f;
				cvVal = this.locoRow.loco.getLocoCVValue(startCVNum + 4);
				int rev1 = cvVal & 0x0f;
				cvVal = this.locoRow.loco.getLocoCVValue(startCVNum + 5);
				int rev2 = cvVal & 0x0f;

				if ((fwd1 > 0) || (fwd2 > 0) || (rev1 > 0) || (rev2 > 0)) {
					// This switch output is assigned to an F-key
					if (fkey == 29) fkey = 0; // 29 maps onto F0
					// After 29 becomes F0, values 30 and 31 have no key and are skipped.
					if (fkey > 28) continue;

					int auxA = -1;
					int auxB = -1;
					int auxC = -1;
					int auxD = -1;

					// Util.calcSWGOutput turns each code into an output index. Only results 0..7
					// are kept, and a result equal to an earlier slot is dropped, so each output
					// is named at most once per group.
					if ((fwd1 > 0) && (fwd1 <= 15)) {
						int aux = Util.calcSWGOutput(fwd1);
						if ((aux >= 0) && (aux < 8)) auxA = aux;
					}
					if ((fwd2 > 0) && (fwd2 <= 15)) {
						int aux = Util.calcSWGOutput(fwd2);
						if ((aux >= 0) && (aux < 8)) auxB = aux;
						if (auxB == auxA) auxB = -1; // already in list, no repetitions
					} // if
					if ((rev1 > 0) && (rev1 <= 15)) {
						int aux =  Util.calcSWGOutput(rev1);
						if ((aux >= 0) && (aux < 8)) auxC = aux; // spot to store
						// or don't use if repeat
						if ((auxC == auxA) || (auxC == auxB)) auxC = -1;
					} // if
					if ((rev2 > 0) && (rev2 <= 15)) {
						int aux = Util.calcSWGOutput(rev2);
						if ((aux >= 0) && (aux < 8)) auxD = aux; // spot to store
						// or don't use if repeat
						if ((auxD == auxA) || (auxD == auxB) || (auxD == auxC)) auxD = -1;
					} // if

					// Add any new output names into the mix
					if (auxA != -1) {
						// Kept outputs are added with an SMG- prefix, in the order forward 1,
						// forward 2, reverse 1, reverse 2.
						keys[fkey].name = appendName("SMG-" + this.locoRow.loco.auxNames[auxA], keys[fkey].name);
						if (keys[fkey].iconName == null) keys[fkey].iconName = "LIGHTS";
					}
					if (auxB != -1) {
						keys[fkey].name = appendName("SMG-" + this.locoRow.loco.auxNames[auxB], keys[fkey].name);
						if (keys[fkey].iconName == null) keys[fkey].iconName = "LIGHTS";
					}
					if (auxC != -1) {
						keys[fkey].name = appendName("SMG-" + this.locoRow.loco.auxNames[auxC], keys[fkey].name);
						if (keys[fkey].iconName == null) keys[fkey].iconName = "LIGHTS";
					}
					if (auxD != -1) {
						keys[fkey].name = appendName("SMG-" + this.locoRow.loco.auxNames[auxD], keys[fkey].name);
						if (keys[fkey].iconName == null) keys[fkey].iconName = "LIGHTS";
					}

				} // if
			} // if
		} // for switches

		// The three lists are used as parallel arrays: index s gives a sound's name, number and
		// looping flag.
		String[] userSounds = this.locoRow.loco.listAllSelectableSounds(false, false, false);
		int[] userSoundNumbers = this.locoRow.loco.listAllSelectableSoundsNumbers(false);
		boolean[] userSoundLooping = this.locoRow.loco.listAllSelectableSoundsLooping(false);
		
		if ((userSoundNumbers != null) && (userSoundNumbers.length > 0)) {
			// f walks 30 list positions and skips position 1. Position 0 reads CV570, positions
			// 2..20 read 513+3*(f-2) (CV513..567), and positions 21..29 read 673+3*(f-21)
			// (CV673..697).
			for (int f = 0; f < 30; f++) {
				// scan through the list entries (skip #1 in the list)
				if (f == 1) continue;
				int cvNum = -1;
				if (f == 0) {
					// CV570
					cvNum = 570;
				}
				else if ((f-1 >= 1) && (f-1 <= 19)) {
					// CV513 -> 567
					cvNum = 513 + (( (f-1) - 1) * 3);
				}
				else if ((f-1 >= 20) && (f-1 <= 28)) {
					// CV673 -> 697
					cvNum = 673 + ( ((f-1) - 20) * 3);
				}

				if (cvNum == -1) continue;

				cvVal = this.locoRow.loco.getLocoCVValue(cvNum);
				// A nonzero CV value is matched against the sound numbers, and the first match
				// names the key.
				if (cvVal > 0) {
					// Find matching sound
					for (int s = 0; s < userSoundNumbers.length; s++) {
						if (userSoundNumbers[s] == cvVal) {
							int fkey = f;
							// Positions above 1 map to key f-1, so position 2 is F1 and position
							// 29 is F28; position 0 stays F0.
							if (fkey > 1) fkey--;
							keys[fkey].name = appendName(userSounds[s], keys[fkey].name);
							if (keys[fkey].iconName == null) keys[fkey].iconName = "SOUND";
							// A non-looping sound makes the key momentary; a looping one leaves
							// the flag as it is.
							if (!userSoundLooping[s]) keys[fkey].momentary = true;
							break;
						}
					}
				} // if

			} // for f
		}

		// Keys that no source touched get an empty name and icon, so refresh and later readers see
		// strings rather than null.
		for (int fLoop = 0; fLoop < 29; fLoop++) {
			if (keys[fLoop].name == null) {
				keys[fLoop].name = "";
			}
			if (keys[fLoop].iconName == null) {
				keys[fLoop].iconName = "";
			}
		} // for


		for (int f = 0; f <= 28; f++) {
			// CV400 -> 428
			int cvNum = 400 + f;
			cvVal = this.locoRow.loco.getLocoCVValue(cvNum);
		}

		// Trigger dirty and refresh the screen
		this.locoRow.setDirty(true);
		// Dirty is set once for the whole rebuild. refresh then shows the new values without its
		// writes firing the edit listeners.
		refresh();
		
	}

	/**
	 * Joins names with "+": a null current yields add alone, so adding "MainSounds" and then
	 * "Mute" gives "MainSounds+Mute".
	 */
	private String appendName(String add, String current) {
		if (current == null) return add;
		return current + "+" + add;
	} // appendName

}
