package uk.co.zenvoza.UI.decoderCfg;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlYCScale;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.util.Util;

/*
 * Handlers that push edited sound engine control values from the widgets back into the
 * locomotive's CVs, and refresh the widgets from those CVs.
 */
public class UILocoZimoSoundEngine {
	
	private PCTMain main;
	public UILocoRow locoRow;
	
	Label labCam;
	Combo comboCam;
	
	// Extra Quick Selects section UI elements
	Label labExtraQuickSelectsDesc;

	/**
	 * Utility routine to update the value of a single bit in a CV.  Creates a new LocCV setting, if needed.
	 * @param cvNum The CV number
	 * @param bit Which bit we want to set/clear - 0 (lsb) to 7 (msb)
	 * @param bitVal Value to set the bit to
	 * @return True if the bit value was modified
	 */
	protected boolean updateCVBit (int cvNum, int bit, boolean bitVal) {
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);
		int newVal = Util.setBit(oldVal, bit, bitVal);
		if (newVal != oldVal ) {
			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, -2, -2);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * Update the labExtraQuickSelectsDesc label from CV#345 and CV#835
	 */
	protected void updateExtraQuickSelectsDesc() {
		int cv345 = locoRow.loco.getLocoCVValue(345);
		int cv835 = locoRow.loco.getLocoCVValue(835);
		
		labExtraQuickSelectsDesc.setText ("");
		
		if (cv345 > 0) { 
			if (cv835 <= 1) {
				RTStrings.get();
				labExtraQuickSelectsDesc.setText("(" + RTStrings.RT_Just + " F" + cv345 + ")");
			} else {
				RTStrings.get();
				labExtraQuickSelectsDesc.setText("(F" + cv345 + " " + RTStrings.RT_To + " F" + (cv345 + cv835 - 1) + ")");
			}
		}
	}
	
	
	/**
	 * Utility function to update a function assignment CV, using a combo entry that ranges over <na/test/f1-f28>
	 * @param cvNum The CV number
	 * @param combo The Combo to get the new value from
	 * @param lab The label to modify, if there's a change
	 */
	protected void updateFKeyByCombo (int cvNum, Combo combo, Label lab) {
		String newValTxt = combo.getText();
		int newVal = 0;
		// Possible reads are <na/Test>, <na>, <Test>, <fx> where x is a number from 1 to 28
		
		RTStrings.get();
		if (newValTxt.compareTo("<" + RTStrings.RT_DropDownNone + ">") == 0 ) {
			newVal = 0;
		}
		RTStrings.get();
		if (newValTxt.compareTo("<" + RTStrings.RT_DropDownAlwaysOn + ">") == 0 ) {
			newVal = 0;
			if (cvNum == 310) {
				newVal = 255;
			}
		} else {
			try {
				newVal = Integer.valueOf(newValTxt.substring(1)); // Skip the initial F and hope for the better on a number....
				if (newVal < 1)   newVal = 0;
				if (newVal > 28 ) newVal = 28;
			} catch (Exception e) {
				newVal = 0;
			}
		}
		
		
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);
		
		// Special logic for CV#313: if the current CV value is >=100, keep the +100 offset.
		if (cvNum == 313) {
			if (oldVal >= 100) newVal = newVal + 100;
		}

		if (oldVal != newVal) {
			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, -2, -2);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			Util.setSyncColour (main, combo, 'U');
			Util.setSyncColour (main, lab, 'U');
			locoRow.setDirty(true);
		}
	}
	

	/**
	 * Utility function to update a numerical CV, using a combo entry that ranges 0-255
	 * @param cvNum The CV number
	 * @param combo The Combo to get the new value from
	 * @param lab The label to modify, if there's a change
	 */
	protected void updateNumericByCombo (int cvNum, Combo combo, Label lab) {
		String newValTxt = combo.getText();
		int newVal = 0;

		try {
			newVal = Integer.valueOf(newValTxt);
			if (newVal < 1)   newVal = 0;
			if (newVal > 255 ) newVal = 255;
		} catch (Exception e) {
			newVal = 0;
		}
		
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);

		if (oldVal != newVal) {
			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, -2, -2);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			Util.setSyncColour (main, combo, 'U');
			Util.setSyncColour (main, lab, 'U');
			locoRow.setDirty(true);
		}
	}

	
	/**
	 * Utility function to update some sound function assignment CV, using a text and combo entry that ranges 0-255/<null>/<Snd1-255>.
	 * Since we need bidrectional linking of these two text boxes, we have to remove listeners.  It would be nice if we could do this
	 * all with one listener.
	 * @param cvNum The CV number
	 * @param txt The CV Text to set/get.
	 * @param combo The CV Combo to set/get.
	 * @param lab The label to modify, if there's a change
	 */
	protected void updateSoundAssignmentByTxt (int cvNum, Text txt, Combo combo, Label lab) {

		txt.removeModifyListener(modListener);
		combo.removeModifyListener(modListener);
		
		int newVal = 0;
		try {
			newVal = Integer.valueOf(txt.getText());
			if (newVal < 0)   newVal = 0;
			if (newVal > 255) newVal = 255;
		} catch (Exception e2) {
			newVal = 0;
		}
		
		String newTxtValue = "" + newVal; 
		if (newTxtValue.compareTo(txt.getText()) != 0) {   // So we don't constantly update the text box
			txt.setText(""+newVal);
		}
		
		combo.setText(locoRow.loco.getSelectableSoundForNummer(newVal));
		
		LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, -2, -2);
		if (locCV != null) {
			locCV.syncState = 'U';
		}
		Util.setSyncColour (main, txt,   'U');
		Util.setSyncColour (main, combo, 'U');
		
		locoRow.setDirty(true);
		
		txt.addModifyListener(modListener);
		combo.addModifyListener(modListener);
	}


	/**
	 * Utility function to update some sound function assignment CV, using a text and combo entry that ranges 0-255/<null>/<Snd1-255>.
	 * Since we need bidrectional linking of these two text boxes, we have to remove listeners.  It would be nice if we could do this
	 * all with one listener.
	 * @param cvNum The CV number
	 * @param txt The CV Text to set/get.
	 * @param combo The CV Combo to set/get.
	 * @param lab The label to modify, if there's a change
	 */
	protected void updateSoundAssignmentByCombo (int cvNum, Text txt, Combo combo, Label lab) {

		String sndVal = combo.getText();
		int newVal = 0;

		// Clean up the string - take the number off the front, then leave the rest.
		RTStrings.get();
		if (sndVal.compareTo("<" + RTStrings.RT_DropDownNone + ">") != 0) {
			int pos = sndVal.indexOf(" "); 
			if (pos > 0) sndVal = sndVal.substring(0, pos);
			
			if (sndVal.trim().length() == 0) {
				newVal = 0;
				RTStrings.get();
				combo.setText("<" + RTStrings.RT_DropDownNone + ">");
			} else {
				newVal = Integer.valueOf(sndVal);
			}
		}
			
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);

		// If it's actually changed...
		if (oldVal != newVal) {
			// Remove listeners, if there are any.

			txt.removeModifyListener(modListener);

			if (newVal == 0) {
				RTStrings.get();
				combo.setText("<" + RTStrings.RT_DropDownNone + ">");
			}
			txt.setText(newVal+"");
		
			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, -2, -2);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			Util.setSyncColour (main, combo,   'U');
			Util.setSyncColour (main, txt,   'U');
			
			locoRow.setDirty(true);
		
			txt.addModifyListener(modListener);
		}
		
	}
	

	/**
	 * Utility function to update a volume adjustment combo and slider, using a combo entry with a non-linear dB output.
	 * @param cvNum The CV number
	 * @param combo The Combo to get the new value from
	 * @param scale The Scale to update
	 * @param lab The Label containing the decoder translation, if needed
	 */
	protected void updateVolAdjustByCombo (int cvNum, Combo combo, CtlYCScale scale, Label lab) {
		String volTxt = combo.getText();
		int newVal = Util.zimoTranslateVolAdjustFromDBLvl(volTxt);
		
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);
		if (oldVal != newVal) {
			
			scale.removeListener(24, listener);   // This is an extremely one-directional process - pseudo listeners confuse it.

			scale.setSelection(Util.zimoTranslateVolAdjustToIndex(newVal));

			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, -2, -2);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			Util.setSyncColour (main, scale, 'U');
			Util.setSyncColour (main, combo, 'U');
			Util.setSyncColour (main, lab,   'U');
			locoRow.setDirty(true);
			
			scale.addListener(24, listener);

		}
	}


	/**
	 * Update a single CV value with a text change
	 * @param cvNum The CV number
	 * @param txt The single line text box to update the CV from
	 * @param scale The scale to update, if necessary
	 * @param min CV minimum
	 * @param max CV maximum
	 */
	protected void updateCVValueByTxt(int cvNum, Text txt, CtlYCScale scale, int min, int max) {
		txt.removeModifyListener(modListener);
		scale.removeListener(24, listener);

		int defVal = locoRow.loco.getDefaultForCV(main, cvNum);
		int newVal = defVal;
		
		try {
			newVal = Integer.valueOf(txt.getText());
			if (newVal < min)   newVal = min;
			if (newVal > max) newVal = max;
		} catch (Exception e2) {
			newVal = defVal;
		}
		String newTxtValue = "" + newVal; 
		if (newTxtValue.compareTo(txt.getText()) != 0) {   // So we don't constantly update the text box
			txt.setText(""+newVal);
		}
		scale.setSelection(newVal);
		
		LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, -2, -2);
			
		if (locCV != null) {
			locCV.syncState = 'U';
		}
		Util.setSyncColour (main, txt,   'U');
		Util.setSyncColour (main, scale, 'U');
		
		locoRow.setDirty(true);
		
		txt.addModifyListener(modListener);
		scale.addListener(24, listener);

	}
	

	/**
	 * Update a single CV value based on the position of the Scale
	 * @param cvNum The CV number
	 * @param scale The CV Scale to set/get.
	 * @param txt The single line text box to update from the CV
	 * @param min CV minimum
	 * @param max CV maximum
	 */
	protected void updateCVByScale (int cvNum, CtlYCScale scale, Text txt, int min, int max) {
		txt.removeModifyListener(modListener);
		scale.removeListener(24, listener);

		int newVal = scale.getSelection();
		if (newVal < min)   newVal = min;
		if (newVal > max) newVal = max;
		if (newVal != scale.getSelection()) {   // Just in case we're overriding the scale's rules!
			scale.setSelection(newVal);
		}
		txt.setText(""+newVal);
		
		LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, -2, -2);
		if (locCV != null) {
			locCV.syncState = 'U';
		}
		Util.setSyncColour (main, txt,   'U');
		Util.setSyncColour (main, scale, 'U');
		
		locoRow.setDirty(true);
		
		txt.addModifyListener(modListener);
		scale.addListener(24, listener);

	}
	

	/**
	 * Update a single Volume Adjustment CV value based on the position of the Scale
	 * @param cvNum The CV number
	 * @param scale The CV Scale to set/get.
	 * @param combo The combo to update from the CV
	 * @param lab The label to mark, if there's a change
	 */
	protected void updateVolReductionByScale (int cvNum, CtlYCScale scale, Combo combo, Label lab) {
		int newIndex = scale.getSelection();
		int newVal = Util.zimoTranslateVolAdjustIndexToCVVal(newIndex);
		int oldVal = locoRow.loco.getLocoCVValue(cvNum);

		if (newVal != oldVal) {
			combo.removeModifyListener(modListener);
			scale.removeListener(24, listener);

			combo.setText(Util.zimoTranslateVolAdjustToDBLvl(newVal));
			
			LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, -2, -2);
			if (locCV != null) {
				locCV.syncState = 'U';
			}
			
			Util.setSyncColour (main, combo, 'U');
			Util.setSyncColour (main, scale, 'U');
			Util.setSyncColour (main, lab,   'U');
			
			locoRow.setDirty(true);
			
			combo.addModifyListener(modListener);
			scale.addListener(24, listener);

			locoRow.setDirty(true);   // We made a change, so tell the parent that this row is dirty
		}
	}
	
	
	/**
	 * Helper function to refresh the UI Combo controls based on the underlying CV value
	 */
	private void refreshComboCam() {
		int cv268 = locoRow.loco.getLocoCVValue(268);
		String[] vals = comboCam.getItems();
		
		switch (cv268) {
		case 1: comboCam.setText(vals[1]); break;
		case 2: comboCam.setText(vals[2]); break;
		case 3: comboCam.setText(vals[3]); break;
		case 4: comboCam.setText(vals[4]); break;
		case 192: comboCam.setText(vals[5]); break;
		default: comboCam.setText(vals[0]); break;
		}
		
		char syncState = locoRow.loco.getCVSyncState(268);

		Util.setSyncColour(main, comboCam, syncState);
		Util.setSyncColour(main, labCam, syncState);
	}
	

	/**
	 * Update the CV based on a drop-down combo change
	 */
	protected void updateComboCam () {
		// Combo index -> CV#268 value
		// 1..4 = 1..4
		// 5    = 192
		// else = 0
		
		int selItem = comboCam.getSelectionIndex();
		int newVal = 0;

		switch (selItem) {
		case 1: newVal =   1; break;
		case 2: newVal =   2; break;
		case 3: newVal =   3; break;
		case 4: newVal =   4; break;
		case 5: newVal = 192; break;
		default: newVal = 0;  break;
		}
		comboCam.removeModifyListener(modListener);
		
		LocoCV locCV = locoRow.loco.setLocoCV(268, newVal, -2, -2);
		if (locCV != null) {
			locCV.syncState = 'U';
		}
		Util.setSyncColour (main, comboCam, 'U');
		Util.setSyncColour (main, labCam, 'U');
		
		locoRow.setDirty(true);
		
		comboCam.addModifyListener(modListener);
		locoRow.setDirty(true);
	}

}
