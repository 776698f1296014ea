package uk.co.zenvoza.UI.decoderCfg;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlYCScale;
import uk.co.zenvoza.util.Util;

public class UILocoZimoSoundEngine {

	private PCTMain main;
	public UILocoRow locoRow;
	public ScrolledComposite sComp;
	
	private int refreshFKey(final int cvNum, final Combo combo, final Label lab) {
		int cvVal=locoRow.loco.getLocoCVValue(cvNum);
		String valTxt="<" + RTStrings.get().RT_DropDownNone + ">";
		
		if (cvNum == 310 && cvVal == 255) {
			valTxt="<" + RTStrings.get().RT_DropDownAlwaysOn + ">";
		}
		if (cvNum == 311 && cvVal == 0) {
			valTxt="<" + RTStrings.get().RT_DropDownAlwaysOn + ">";
		} else {
			if (cvVal >= 100) cvVal-=100;
			if (cvVal > 0 && cvVal <= 28) valTxt="F" + cvVal;
			if (cvVal == 0 && cvNum == 310) valTxt="F" + cvVal;
		}
		
		combo.setText(valTxt);
		char syncState=locoRow.loco.getCVSyncState(cvNum);
		Util.setSyncColour(main, combo, syncState);
		Util.setSyncColour(main, lab, syncState);
		return cvVal;
	}

	private int refreshNumeric(final int cvNum, final Combo combo, final Label lab) {
		int cvVal=locoRow.loco.getLocoCVValue(cvNum);
		
		combo.setText(cvVal + "");
		char syncState=locoRow.loco.getCVSyncState(cvNum);
		Util.setSyncColour(main, combo, syncState);
		Util.setSyncColour(main, lab, syncState);
		return cvVal;
	}

	private void refreshCheckBoxByBit(final int cvNum, final int bit, final Button but) {
		int cvVal=locoRow.loco.getLocoCVValue(cvNum);
		but.setSelection(Util.isBitSet(cvVal, bit));
		
		char syncState=locoRow.loco.getCVSyncState(cvNum);
		Util.setSyncColour(main, but, syncState);
	}

	private void refreshTxtScale(final int cvNum, final Text txt, final CtlYCScale scale) {
		int cvVal=locoRow.loco.getLocoCVValue(cvNum);
		
		txt.setText(cvVal + "");
		scale.setSelection(cvVal);
		char syncState=locoRow.loco.getCVSyncState(cvNum);
		Util.setSyncColour(main, txt, syncState);
		Util.setSyncColour(main, scale, syncState);
	}

	private void refreshSoundAssignment(final int cvNum, final Text txtSound, final Combo comboSound, final Label labSound,
			final Combo comboVol, final CtlYCScale scaleVol, final Label labVol) {
		int cvSound=locoRow.loco.getLocoCVValue(cvNum);
		
		txtSound.setText(cvSound + "");
		String soundName=locoRow.loco.getSelectableSoundForNummer(cvSound);
		comboSound.setText(soundName);

		int cvVol=locoRow.loco.getLocoCVValue(cvNum + 1);
		int useVol=Util.getClosestZimoVolumeAdjustValue(cvVol);
		comboVol.setText(Util.zimoTranslateVolAdjustToDBLvl(useVol));
		scaleVol.setSelection(Util.zimoTranslateVolAdjustToIndex(useVol));

		char syncState=locoRow.loco.getCVSyncState(cvNum);
		Util.setSyncColour(main, txtSound, syncState);
		Util.setSyncColour(main, comboSound, syncState);

		syncState=locoRow.loco.getCVSyncState(cvNum + 1);
		Util.setSyncColour(main, labVol, syncState);
		Util.setSyncColour(main, comboVol, syncState);
		Util.setSyncColour(main, scaleVol, syncState);
	}

	public void dispose() {
		locoRow=null;
		if (sComp != null && !sComp.isDisposed()) sComp.dispose();
		sComp=null;
	}

	ExpandListener expandListener=new ExpandListener() {

		@Override
		public void itemCollapsed(ExpandEvent e) {
			calcSCompSize();
		}

		@Override
		public void itemExpanded(ExpandEvent e) {
			calcSCompSize();
		}		
		
	};
}
