package uk.co.zenvoza.UI.decoderCfg;

import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

/**
 * This class displays the easy map matrix for the Zimo decoder for configuring functions.
 */
public class UIZimoEasyMap {
	PCTMain main;
	UILocoRow locoRow;
	
	private Shell shell;
	
	Label labInfo;
	Table tabMap;
	TableColumn tcAction;
	TableColumn[] tcFKeys;		// Columns for F0 forward, F0 reverse and F1 to F28

	int[] userSoundNumbers;		// Sound number and Looping associated with each of the columns of EFFECT.
	boolean[] userSoundLooping;

	char [] boxActiveBrake;
	char [] boxShunt;
	char [] boxMomentum;
	char [] boxMain;
	char [] boxUser;
	char [] boxMute;
	char [] boxVolDown;
	char [] boxVolUp;
	char [] boxQuickSel;
	char [] boxSpeedLock;
	char [] boxCoast;
	char [] boxNotchUp;
	char [] boxBlowOff;
	char [][] boxAUX;
	char [][] boxEFFECT;
	char [][] boxServos;
	
	Button butApply;
	Button butCancel;

	boolean applyInputMapping = true;
		
	public UIZimoEasyMap(PCTMain main, UILocoRow locoRow) {
		this.main = main;
		this.locoRow = locoRow;
	}

	/**
	 * Shows the UIZimoEasyMap window, sets everything up for the given loco.
	 */
	public void open() {
		shell = new Shell(PCTMain.topDisplay, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		shell.setText(RTStrings.get().RT_ZimoEasyMapTitle);
		
		Preferences prefs = Preferences.userRoot().node("/ycpct/zimoEasyMap"); //$NON-NLS-1$
		int x = prefs.getInt("x", -1); //$NON-NLS-1$
		int y = prefs.getInt("y", -1); //$NON-NLS-1$
		int w = prefs.getInt("w", -1); //$NON-NLS-1$
		int h = prefs.getInt("h", -1); //$NON-NLS-1$
	
		// -1 means never saved. A window saved at a negative position is also put back at 50, 50.
		if((x < 0) || (y < 0)) {
			x = 50;
			y = 50;
		}
		if((w < 0) || (h < 0)) {				
			w = Util.adjustForDPI(main, 1000);
			h = Util.adjustForDPI(main, 700);
		}
		
		shell.setLocation(x, y);
		shell.setSize(w,  h);

		shell.addListener(SWT.Close, closeListener);
		
		FormLayout layout = new FormLayout ();
		shell.setLayout(layout);
		
		labInfo = CtlUtil.createPrompt(main, shell, SWT.NONE, RTStrings.get().RT_EasyMapInfo,
				new FormAttachment(0, Common.STANDARD_H_MARGIN), new FormAttachment(0, Common.STANDARD_V_MARGIN),
				new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, -1, Common.FIELD_HEIGHT);
		labInfo.setFont(main.fontNormal);
		labInfo.setBackground(null);

		// The main table
		tabMap = new Table(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		tabMap.setFont(main.fontNormal);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
		fd.top = new FormAttachment(labInfo, 10);
		fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
		fd.bottom = new FormAttachment(100, -50);
		tabMap.setLayoutData(fd);
		
		tabMap.setHeaderVisible(true);
		tabMap.setLinesVisible(true);

		// The first column is the action/output
		tcAction = new TableColumn(tabMap, SWT.NONE);
		tcAction.setText(RTStrings.get().RT_ZEMTableEasyMap);
		tcAction.setWidth(Common.SZ350);
		tcAction.setResizable(true);
				
		// The columns of the matrix are the function keys
		tcFKeys = new TableColumn[30];		// F0 forward, F0 reverse, then F1 to F28

		for(int fLoop = 0; fLoop < 30; fLoop++) {
			tcFKeys[fLoop] = new TableColumn(tabMap, SWT.NONE);
			String t;
			switch(fLoop) {
			case 0:
				t = "F0" + RTStrings.get().RT_DropDownFwd; //$NON-NLS-1$
				break;
			case 1:
				t = "F0" + RTStrings.get().RT_DropDownRev; //$NON-NLS-1$
				break;
			default:
				t = "F" + (fLoop - 1); //$NON-NLS-1$
				break;
			}
			tcFKeys[fLoop].setText(t);
			if (fLoop < 2) {
				tcFKeys[fLoop].setWidth(Common.SZ50);
			}
			else {
				tcFKeys[fLoop].setWidth(Common.SZ35);
			}
			tcFKeys[fLoop].setResizable(true);
		}
		
		// Rows:
		// 14 AUX rows
		// 13 standard extra rows (brake, shunt, etc.)
		// 4 servos
		// Anything from 0 to n output rows (one per user sound).
		
		for(int aLoop = 0; aLoop < 14; aLoop++) {
			// Get the section name.
			String auxName = null;
			
			if (locoRow.loco.auxNames.length > aLoop) {
				auxName = locoRow.loco.auxNames[aLoop];
			}
			
			// A missing or empty AUX name falls back to the generated output name.
			if (auxName == null || (auxName != null && auxName.length() == 0)) {
				auxName = Util.calcAuxOutputToTxtFull14(aLoop);
			}

			// Append the effect of the first 10 outputs to the name.
			// Outputs 1 to 8 have their effect in CV125 to CV132, outputs 9 and 10 in CV159 and CV160.
			if (aLoop < 10) {
				// Example: output 9 (aLoop 8) uses CV159, and output 10 uses CV160.
				int cvNum = 125 + aLoop;
				if (aLoop >= 8) {
					cvNum = 159 + aLoop - 8;
				}

				int effectCV = locoRow.loco.getLocoCVValue(cvNum);
				String effectTxt = Util.zimoTranslateEffectCVToText(effectCV);
				if (effectTxt != null && effectTxt.length() > 0) {
					auxName += " (" + effectTxt;
					// Bits 0 and 1 of the effect CV: 1 adds forward, 2 adds reverse, and other
					// values add no direction.
					if ((effectCV & 0x03) == 1) {
						auxName += "," + RTStrings.get().RT_DropDownFwd;
					}
					else if ((effectCV & 0x03) == 2) {
						auxName += "," + RTStrings.get().RT_DropDownRev;
					}
					auxName += ")";
				}
			}

			String[] data;

			data = makeBlankRowData(auxName);
			TableItem ti = new TableItem(tabMap, SWT.NONE);
			ti.setText(data);
		}
		
		// Add the other integrated functions
		String[] data;
		
		// This row order must match the row numbers used in toggleMapItem and
		// populateTableWithMatrixData.
		data = makeBlankRowData(RTStrings.get().RT_EasyMap_ActiveBrake);
		TableItem ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);

		data = makeBlankRowData(RTStrings.get().RT_EasyMap_ShuntMode);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);

		data = makeBlankRowData(RTStrings.get().RT_EasyMap_ReduceMom);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);

		data = makeBlankRowData(RTStrings.get().RT_EasyMap_MainSounds);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);

		data = makeBlankRowData(RTStrings.get().RT_EasyMap_UserSounds);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);

		data = makeBlankRowData(RTStrings.get().RT_EasyMap_Mute);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);

		data = makeBlankRowData(RTStrings.get().RT_EasyMap_VolDown);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);

		data = makeBlankRowData(RTStrings.get().RT_EasyMap_VolUp);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);
		
		data = makeBlankRowData(RTStrings.get().RT_EasyMap_QuickSel);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);
		
		data = makeBlankRowData(RTStrings.get().RT_EasyMap_SpeedLock);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);

		data = makeBlankRowData(RTStrings.get().RT_EasyMap_Coast);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);
		
		data = makeBlankRowData(RTStrings.get().RT_EasyMap_NotchUp);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);

		data = makeBlankRowData(RTStrings.get().RT_EasyMap_BlowOff);
		ti = new TableItem(tabMap, SWT.NONE);
		ti.setText(data);

		// Add the servos
		for(int sLoop = 0; sLoop < 4; sLoop++) {
			data = makeBlankRowData(RTStrings.get().RT_EasyMap_Servo + " " + (sLoop + 1)); //$NON-NLS-1$
			ti = new TableItem(tabMap, SWT.NONE);
			ti.setText(data);
		}

		// Add the effects depending on if there are USER sounds selected.
		String[] userSounds = locoRow.loco.listAllSelectableSounds(false, false, false);
		userSoundNumbers = locoRow.loco.listAllSelectableSoundsNumbers(false);
		userSoundLooping = locoRow.loco.listAllSelectableSoundsLooping(false);
		if (userSounds != null && userSounds.length > 0) {
			for(int u = 0; u < userSounds.length; u++) {
				data = makeBlankRowData(userSounds[u]);
				ti = new TableItem(tabMap, SWT.NONE);
				ti.setText(data);
			}
		}

		// --------------------- Bottom ------------------- 
		// The cancel and apply buttons
		butCancel = CtlUtil.createButton(main, shell, SWT.PUSH, RTStrings.get().RT_Cancel,
				null, null, null, null,
				new FormAttachment(100, -Common.STANDARD_H_MARGIN), 
				new FormAttachment(100, -Common.STANDARD_V_MARGIN),
				Common.SZ100, Common.BUTTON_HEIGHT);
		butApply = CtlUtil.createButton(main, shell, SWT.PUSH, RTStrings.get().RT_Apply,
				null, null, null, null,
				new FormAttachment(butCancel, -Common.STANDARD_H_SEPARATION), 
				new FormAttachment(100, -Common.STANDARD_V_MARGIN),
				Common.SZ100, Common.BUTTON_HEIGHT);

		butCancel.addSelectionListener(butSelListener);
		butApply.addSelectionListener(butSelListener);
		
		tabMap.addMouseListener(mouseTabListener);
		
		// populateMatrix needs the rows above and userSoundNumbers, so it runs after them.
		populateMatrix();
		
		// OK, all ready so ready to go.		
		shell.open();
	}
	
	MouseListener mouseTabListener = new MouseListener() {
		@Override
		public void mouseDoubleClick(MouseEvent event) { }

		@Override
		public void mouseDown(MouseEvent event) { }

		@Override
		public void mouseUp(MouseEvent event) {
			// Only one row can be selected at a time.
			
			if(tabMap.getItemCount() > 0) {
				// Row 0's cell bounds are used to find the column under the pointer, since column
				// edges are the same in every row.
				TableItem item = tabMap.getItem(0);
				
				// Find the column number.  Columns are numbered from 0 to n.  Column 0 is the group/function name.
				int col = -1;
				for(int i = 0; i < tabMap.getColumnCount(); i++) {
					Rectangle rect = item.getBounds(i);
					if (event.x >= rect.x && event.x < rect.x + rect.width) {
						col = i;
						break;
					}
				}
				if (col < 0) {
					return;
				}
				
				TableItem[] selItems = tabMap.getSelection();
	
				if(selItems != null && selItems.length == 1) {
					item = selItems[0];
				}
				else  {
					return;
				}

				// The row comes from the table selection, not from the click position.
				int row = tabMap.getSelectionIndex();
				
				if (row >= 0) {
					// Table column n is box index n - 1.
					if(col > 0) {
						// A function column has been clicked so toggle it.
						toggleMapItem(item, row, col - 1);
					}
				}
			}
		}
	};
	
	/**
	 * Index 0 holds the name. The key cells show images only, so their text is blank.
	 */
	private String[] makeBlankRowData(String actionTxt) {
		String[] data;
		data = new String[30];
		data[0] = actionTxt;
		for(int i = 1; i < 30; i++) {
			data[i] = ""; //$NON-NLS-1$
		}
		return data;
	}
	
	/**
	 * Cycles the clicked cell. row follows the table order: 0 to 13 AUX, 14 to 26 single-key
	 * functions, 27 to 30 servos, 31 and up effects. col is the box index, one less than the table
	 * column. Only the box arrays change, and nothing reaches the loco until apply().
	 */
	protected void toggleMapItem(TableItem ti, int row, int col) {
		// col is 0 to 29
		//  0 = F0 forward, 1 = F0 reverse, 2 to 29 = F1 to F28
		
		// AUX outputs cycle N -> Y -> F -> R -> N.

		// For the single-key functions, selecting one column greys out all the others
		// and deselecting it makes all of them selectable again.

		if(row < 14) {
			// Is AUX
			switch(boxAUX[col][row]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.
				boxAUX[col][row] = 'Y';
				break;
			case 'Y':
				// Goes to forward only
				boxAUX[col][row] = 'F';
				break;
			case 'F':
				// Goes to reverse only
				boxAUX[col][row] = 'R';
				break;
			case 'R':
				// Goes OFF
				boxAUX[col][row] = 'N';
				break;
			}
		}
		else if (row == 14) {
			// Is Brake
			switch(boxActiveBrake[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxActiveBrake[f] = ' ';
				}
				boxActiveBrake[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxActiveBrake[f] = 'N';
				}
				break;
			}
		}
		else if (row == 15) {
			// Is SHUNT
			switch(boxShunt[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxShunt[f] = ' ';
				}
				boxShunt[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxShunt[f] = 'N';
				}
				break;
			}
		}
		else if (row == 16) {
			// Is MOM REDUCTION
			switch(boxMomentum[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxMomentum[f] = ' ';
				}
				boxMomentum[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxMomentum[f] = 'N';
				}
				break;
			}
		}		
		else if (row == 17) {
			// MAIN
			switch(boxMain[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxMain[f] = ' ';
				}
				boxMain[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxMain[f] = 'N';
				}
				break;
			}
		}
		else if (row == 18) {
			// USER
			switch(boxUser[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxUser[f] = ' ';
				}
				boxUser[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxUser[f] = 'N';
				}
				break;
			}
		}
		else if (row == 19) {
			// MUTE
			switch(boxMute[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxMute[f] = ' ';
				}
				boxMute[col] = 'Y';
				break;
			case 'Y':
				// Goes to inverted
				boxMute[col] = 'I';
				break;
			case 'I':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxMute[f] = 'N';
				}
				break;
			}

		}
		else if (row == 20) {
			// VOL DOWN
			switch(boxVolDown[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxVolDown[f] = ' ';
				}
				boxVolDown[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxVolDown[f] = 'N';
				}
				break;
			}
		}
		else if (row == 21) {
			// VOL UP
			switch(boxVolUp[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxVolUp[f] = ' ';
				}
				boxVolUp[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxVolUp[f] = 'N';
				}
				break;
			}
		}
		else if (row == 22) {
			// QUICK SELECT
			switch(boxQuickSel[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxQuickSel[f] = ' ';
				}
				boxQuickSel[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxQuickSel[f] = 'N';
				}
				break;
			}
		}
		else if (row == 23) {
			// SPEED LOCK
			switch(boxSpeedLock[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxSpeedLock[f] = ' ';
				}
				boxSpeedLock[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxSpeedLock[f] = 'N';
				}
				break;
			}
		}
		else if (row == 24) {
			// Coast
			switch(boxCoast[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxCoast[f] = ' ';
				}
				boxCoast[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxCoast[f] = 'N';
				}
				break;
			}
		}
		else if (row == 25) {
			// NOTCH UP
			switch(boxNotchUp[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxNotchUp[f] = ' ';
				}
				boxNotchUp[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxNotchUp[f] = 'N';
				}
				break;
			}
		}
		else if (row == 26) {
			// BLOW OFF
			switch(boxBlowOff[col]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxBlowOff[f] = ' ';
				}
				boxBlowOff[col] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxBlowOff[f] = 'N';
				}
				break;
			}
		}
		else if (row >= 27 && row <= 30) {
			// Is Servo
			int servoNum = row - 27;
			switch(boxServos[col][servoNum]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int f = 2; f < 30; f++) {
					boxServos[f][servoNum] = ' ';
				}
				boxServos[col][servoNum] = 'Y';
				break;
			case 'Y':
				// Goes OFF
				for (int f = 2; f < 30; f++) {
					boxServos[f][servoNum] = 'N';
				}
				boxServos[col][servoNum] = 'N';
				break;
			}
		}
		else if (row >= 31) {
			int eff = row - 31;
			
			// Effect cells cycle N -> Y -> F -> R -> N. Choosing a sound greys the rest of its
			// column, so a key plays one sound.
			switch(boxEFFECT[col][eff]) {
			case ' ':
				// All grey, nothing to do
				return;
			case 'N':
				// Already OFF, so turn ON for this function.  Continue.
				for (int e = 0; e < boxEFFECT[col].length; e++) {
					// Don't touch the F0 reverse column.
					if (col != 1) {
						boxEFFECT[col][e] = ' ';
					}
				}
				boxEFFECT[col][eff] = 'Y';
				break;
			case 'Y':
				// Goes to forward only
				boxEFFECT[col][eff] = 'F';
				break;				
			case 'F':
				// Goes to reverse only
				boxEFFECT[col][eff] = 'R';
				break;				
			case 'R':
				// Goes OFF
				for (int e = 0; e < boxEFFECT[col].length; e++) {
					if (col != 1) {
						boxEFFECT[col][e] = 'N';
					}
				}
				break;
			}
		}
		
		// Only the cell images are refreshed. The table rows are not rebuilt.
		populateTableWithMatrixData();
	}
	
	/**
	 * This listener is attached to the close event of the window.
	 */
	Listener closeListener = new Listener() {
		public void handleEvent(Event e) {
			// Guards against a close arriving after the shell has been disposed.
			if(shell == null || shell.isDisposed()) {
				return;
			}

			// Write the prefs.
			Rectangle r = shell.getBounds();
			if(r != null && (r.width > 0 && r.height > 0)) {
				Preferences prefs = Preferences.userRoot().node("/ycpct/zimoEasyMap"); //$NON-NLS-1$
				prefs.putInt("x", r.x); //$NON-NLS-1$
				prefs.putInt("y", r.y); //$NON-NLS-1$
				prefs.putInt("w", r.width); //$NON-NLS-1$
				prefs.putInt("h", r.height); //$NON-NLS-1$
			}

			shell.dispose();
			shell = null;
			// Drops references so the closed dialog holds neither the main window nor the loco
			// row.
			main = null;
			locoRow = null;
		}
	};

	/** 
	 * Closes the window if it is open.
	 */
	public void closeSettings() {
		if(shell != null && !shell.isDisposed()) {
			shell.close();
		}
	}
	
	SelectionListener butSelListener = new SelectionListener() {
		public void widgetSelected(SelectionEvent e) {
			if (e.widget.equals(butCancel)) {
				shell.close(); // Do not write anything back to the Loco
			}
			else if (e.widget.equals(butApply)) {
				int rc = apply();
				// A non-zero result keeps the window open so the matrix can be reduced.
				if (rc == 0) {
					locoRow.setDirty(true);
					main.uiTop.uiRoster.locoDetail.refresh();
					shell.close();
				}			
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			// Do nothing on default select.
		}
	};
	
	/**
	 * Fill the Matrix with settings from the decoder.
	 */
	private void populateMatrix() {
		boxActiveBrake = new char[30];			// FX Active Brake (CV 309)
		boxShunt = new char[30];				// Shunt function	(CV 155)
		boxMomentum = new char[30];				// Momentum reduction (CV 156)
		boxMain = new char[30];					// Main sounds pack	(CV 310)
		boxUser = new char[30];					// User sounds pack (CV 311)
		boxMute = new char[30];					// Mute background sound (CV 313)
		boxVolDown = new char[30];				// Volume decrease  (CV 396)
		boxVolUp = new char[30];				// Volume increase  (CV 397)
		boxQuickSel = new char[30];				// Quick sel		(CV 345)
		boxSpeedLock = new char[30];			// Speed lock		(CV 356)
		boxCoast = new char[30];				// Coast			(CV 374)
		boxNotchUp = new char[30];				// Notch Up			(CV 339)
		boxBlowOff = new char[30];				// Blow off			(CV 312)
		boxAUX = new char[30][14];	
		boxServos = new char[30][4];
		// User sounds are variable in number depending on the sounds defined for the loco.
		if (userSoundNumbers.length > 0) {
			boxEFFECT = new char[30][userSoundNumbers.length];	
		}
		else {
			boxEFFECT = null;
		}
		
		// Start with a blank state.
		for (int f = 0; f < 30; f++) {
			boxActiveBrake[f] = ' ';
			boxShunt[f] = ' ';
			boxMomentum[f] = ' ';
			boxMain[f] = ' ';
			boxUser[f] = ' ';
			boxMute[f] = ' ';
			boxVolDown[f] = ' ';
			boxVolUp[f] = ' ';
			boxQuickSel[f] = ' ';
			boxSpeedLock[f] = ' ';
			boxCoast[f] = ' ';
			boxNotchUp[f] = ' ';
			boxBlowOff[f] = ' ';
			
			for (int a = 0; a < 4; a++) {
				boxServos[f][a] = 'N';
			}
			for (int a = 0; a < 14; a++) {
				boxAUX[f][a] = 'N';
			}
			if (boxEFFECT != null) {
				for (int e = 0; e < userSoundNumbers.length; e++) {
						boxEFFECT[f][e] = ' ';
				}
			}
		}
		
		// Brake
		// NOTE: CV values 1 to 28 are F1 to F28, which are boxes 2 to 29 (F0 uses boxes 0 and 1).
		// So the box is the CV value plus 1.
		
		int cvVal = locoRow.loco.getLocoCVValue(309);
		// Example: CV309 = 3 puts 'Y' in column 4 (F3) and leaves every other column greyed. 0, or
		// anything above 28, makes columns 2 to 29 selectable.
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxActiveBrake[f] = 'N';
			}
		}
		else {
			boxActiveBrake[cvVal+1] = 'Y';
		}

		// Shunt
		cvVal = locoRow.loco.getLocoCVValue(155);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxShunt[f] = 'N';
			}
		}
		else {
			boxShunt[cvVal+1] = 'Y';
		}

		// Momentum Reduction
		cvVal = locoRow.loco.getLocoCVValue(156);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxMomentum[f] = 'N';
			}
		}
		else {
			boxMomentum[cvVal+1] = 'Y';
		}

		// Main sounds pack
		cvVal = locoRow.loco.getLocoCVValue(310);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxMain[f] = 'N';
			}
		}
		else {
			boxMain[cvVal+1] = 'Y';
		}

		// User sounds pack
		cvVal = locoRow.loco.getLocoCVValue(311);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxUser[f] = 'N';
			}
		}
		else {
			boxUser[cvVal+1] = 'Y';
		}

		// Mute background sound
		cvVal = locoRow.loco.getLocoCVValue(313);
		// Example: CV313 = 105 is F5 inverted, shown as 'I' in column 6.
		if (cvVal > 0 && cvVal <= 28) {
			boxMute[cvVal+1] = 'Y';
		}
		else if (cvVal > 100 && cvVal <= 128) {
			// Inverted function
			boxMute[cvVal-99] = 'I';
		}
		else {
			for (int f = 2; f < 30; f++) {
				boxMute[f] = 'N';
			}
		}

		// Volume down
		cvVal = locoRow.loco.getLocoCVValue(396);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxVolDown[f] = 'N';
			}
		}
		else {
			boxVolDown[cvVal+1] = 'Y';
		}

		// Volume up
		cvVal = locoRow.loco.getLocoCVValue(397);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxVolUp[f] = 'N';
			}
		}
		else {
			boxVolUp[cvVal+1] = 'Y';
		}

		// Quick Select
		cvVal = locoRow.loco.getLocoCVValue(345);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxQuickSel[f] = 'N';
			}
		}
		else {
			boxQuickSel[cvVal+1] = 'Y';
		}

		// Speed Lock
		cvVal = locoRow.loco.getLocoCVValue(356);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxSpeedLock[f] = 'N';
			}
		}
		else {
			boxSpeedLock[cvVal+1] = 'Y';
		}

		// Coast
		cvVal = locoRow.loco.getLocoCVValue(374);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxCoast[f] = 'N';
			}
		}
		else {
			boxCoast[cvVal+1] = 'Y';
		}

		// Notch up
		cvVal = locoRow.loco.getLocoCVValue(339);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxNotchUp[f] = 'N';
			}
		}
		else {
			boxNotchUp[cvVal+1] = 'Y';
		}

		// Blow off		(CV 312)
		cvVal = locoRow.loco.getLocoCVValue(312);
		if (cvVal <= 0 || cvVal > 28) {
			for (int f = 2; f < 30; f++) {
				boxBlowOff[f] = 'N';
			}
		}
		else {
			boxBlowOff[cvVal+1] = 'Y';
		}

		// Servos
		for(int sLoop = 0; sLoop < 4; sLoop++) {

			int cvServoFKey = locoRow.loco.getLocoCVValue(181 + sLoop);
			// A servo assigned to a key greys every column for that servo, so it can only be
			// cleared from its own cell.
			if (cvServoFKey > 0 && cvServoFKey <= 28) {
				for(int f = 0; f < 30; f++) {
					boxServos[f][sLoop] = ' ';
				}				
				boxServos[cvServoFKey+1][sLoop] = 'Y';
			}
			else {
				// An unassigned servo can't be put on F0, so both F0 columns stay grey.
				boxServos[0][sLoop] = ' ';
				boxServos[1][sLoop] = ' ';
				for(int f = 2; f < 30; f++) {
					boxServos[f][sLoop] = 'N';
				}				
			}
		}

		// AUX outputs
		
		// Get CV61 first and the contents of the 14 CVs - then set the AUXes.  If CV61 has a value of 97
		// the bits map straight onto the outputs.

		int cv61 = locoRow.loco.getLocoCVValue(61);
		int[] auxCVs = new int[14];
		
		for(int f = 0; f < 14; f++) {
			auxCVs[f] = locoRow.loco.getLocoCVValue(33 + f);
		}

		// Bit b of CV33 + f is row b of column f, so only the first 8 AUX rows fit. Example: CV35
		// = 6 sets rows 1 and 2 for column 2 (F1).
		if (cv61 == 97) {
			for(int f = 0; f < 14; f++) {
				for(int b = 0; b < 8; b++) {
					if (Util.isBitSet(auxCVs[f], b)) {
						boxAUX[f][b] = 'Y';
					}
				}
			}
		}
		else {
			// Extract the contents of the CVs 33 to 46 for the AUX outputs.
			
			for (int f = 0; f < 14; f++) {
				// Determine which of the 3 groups we're in and set the boxes up appropriately.
				if (f >= 0 && f < 4) {
					// CVs 33 to 36
					for(int b = 0; b < 8; b++) {
						if (Util.isBitSet(auxCVs[f], b)) {
							boxAUX[f][b] = 'Y';
						}
					}
				}
				else if (f >= 4 && f < 8) {
					// CVs 37 to 40, bits shifted up by 3 outputs
					for(int b = 0; b < 8; b++) {
						if (Util.isBitSet(auxCVs[f], b)) {
							boxAUX[f][b+3] = 'Y';
						}
					}
				}
				else if (f >= 8) {
					// CVs 41 to 46, bits shifted up by 6 outputs
					for(int b = 0; b < 8; b++) {
						if (Util.isBitSet(auxCVs[f], b)) {
							boxAUX[f][b+6] = 'Y';
						}
					}
				}
			}
		}
		
		// Then the SWGs.  Not all of them have to have values.
		
		for (int swg = 0; swg < 17; swg++) {
			// Determine the base CV number to read - there are 17 SWGs of 6 CVs each.

			int startCVNum;
			
			if (swg < 13) {
				// Example: SWG 12 starts at CV502 and SWG 13 at CV800, so SWG 16 uses CV818 to
				// CV823.
				startCVNum = 430 + (swg * 6);
			}
			else {
				startCVNum = 800 + ((swg - 13) * 6);
			}

			// Bits 0 to 4 of the first CV hold the function key.

			int fkey = locoRow.loco.getLocoCVValue(startCVNum) & 0x1F;
			if (fkey > 0) {
				// Found a function key.  Check the output AUXes, values 1 to 15, or 0 for no output.
				
				int fwd1 = locoRow.loco.getLocoCVValue(startCVNum+2) & 0x0F;
				int fwd2 = locoRow.loco.getLocoCVValue(startCVNum+3) & 0x0F;
				int rev1 = locoRow.loco.getLocoCVValue(startCVNum+4) & 0x0F;
				int rev2 = locoRow.loco.getLocoCVValue(startCVNum+5) & 0x0F;
				
				if (fwd1 > 0 || fwd2 > 0 || rev1 > 0 || rev2 > 0) {
					// This IS a function.  Get the column number.
					int col = fkey + 1;
					if (fkey == 29) {
						col = 1;		// Reverse F0
					}
										
					if (fwd1 > 0 && fwd1 <= 15) {
						int row = Util.calcSWGOutput(fwd1);
						if (row >= 0 && row < 14) {	// just make sure it's an AUX output.
							boxAUX[col][row] = 'F';
						}
					}
					if (fwd2 > 0 && fwd2 <= 15) {
						int row = Util.calcSWGOutput(fwd2);
						if (row >= 0 && row < 14) {	// just make sure it's an AUX output.
							boxAUX[col][row] = 'F';
						}
					}
					if (rev1 > 0 && rev1 <= 15) {
						int row = Util.calcSWGOutput(rev1);
						if (row >= 0 && row < 14) {	// just make sure it's an AUX output.
							// Forward and reverse on the same output combine into 'Y', while
							// reverse alone stays 'R'. This relies on forward being read before
							// reverse.
							if (boxAUX[col][row] == 'F') {
								boxAUX[col][row] = 'Y';	// The output is on forward and now reverse too
							}
							else {
								boxAUX[col][row] = 'R';
							}
						}
					}
					if (rev2 > 0 && rev2 <= 15) {
						int row = Util.calcSWGOutput(rev2);
						if (row >= 0 && row < 14) {	// just make sure it's an AUX output.
							if (boxAUX[col][row] == 'F') {
								boxAUX[col][row] = 'Y';	// The output is on forward and now reverse too
							}
							else {
								boxAUX[col][row] = 'R';
							}
						}
					}
				}
			}
		}
		
		// Then look up the effects CVs for the effect functions.
		if (boxEFFECT != null && userSoundNumbers != null) {
			if (userSoundNumbers.length > 0) {
				// Step through each function to map to a sound.
				for(int f = 0; f < 30; f++) {
					if (f != 1) {		// Skip the F0 reverse column.
						int cvNum = -1;
						// Column f is key f - 1, with three CVs per key. Example: F1 (column 2) is
						// CV513, F19 is CV567, F20 (column 21) is CV673 and F28 is CV697.
						if (f == 0) {
							cvNum = 570;
						}
						else if (f - 1 >= 1 && f - 1 <= 19) {
							cvNum = 513 + ((f - 2) * 3);				// F1 to F19
						}
						else if (f - 1 >= 20 && f - 1 <= 28) {
							cvNum = 673 + ((f - 21) * 3);				// F20 to F28
						}

						// Assume that we were not able to determine a match, this is set to true when found.
						boolean found = false;
						if (cvNum != -1) {
							cvVal = locoRow.loco.getLocoCVValue(cvNum);
							if (cvVal > 0) {
								// We have a user sound to map so step through the mapping to match that CVvalue to the column
								for (int s = 0; s < userSoundNumbers.length; s++) {
									// Only the first sound with a matching number is marked. The
									// other cells in this column keep the ' ' set above, so each
									// key shows at most one sound.
									if (userSoundNumbers[s] == cvVal) {
										boxEFFECT[f][s] = 'Y';
										
										// Set the stop on release, but only for F0
										if (f == 0) {
											// The F0 reverse column shows 'S' for the same sound.
											// apply() writes nothing for 'S'.
											boxEFFECT[f+1][s] = 'S';
										}
										
										// Match found so stop looking.
										found = true;
										break;
									}
								}
							}
						}
						
						// No sound found for this key so mark all effects as off.
						if (!found) {
							// Reached only for keys with no matching sound, which leaves all their
							// sounds selectable.
							for (int e = 0; e < boxEFFECT[f].length; e++) {
								if (f != 1) {
									boxEFFECT[f][e] = 'N';
								}
							}
						}
					}
				}
			}
		}
		
		// Calculate what to display based on application of input maps.
		if (applyInputMapping) {
			// Input maps are applied to copies, so the unmapped arrays stay the source for every
			// mapping. The copies replace them only at the end, and only if a mapping applied.
			char[] boxActiveBrakeIM = new char[boxActiveBrake.length];			// FX Active Brake (CV 309)
			for(int i = 0; i < boxActiveBrake.length; i++) {
				boxActiveBrakeIM[i] = boxActiveBrake[i];
			}
			char[] boxShuntIM = new char[boxShunt.length];						// Shunt function	(CV 155)
			for(int i = 0; i < boxShunt.length; i++) {
				boxShuntIM[i] = boxShunt[i];
			}
			char[] boxMomentumIM = new char[boxMomentum.length];				// Momentum reduction (CV 156)
			for(int i = 0; i < boxMomentum.length; i++) {
				boxMomentumIM[i] = boxMomentum[i];
			}
			char[] boxMainIM = new char[boxMain.length];						// Main sounds pack	(CV 310)
			for(int i = 0; i < boxMain.length; i++) {
				boxMainIM[i] = boxMain[i];
			}
			char[] boxUserIM = new char[boxUser.length];						// User sounds pack (CV 311)
			for(int i = 0; i < boxUser.length; i++) {
				boxUserIM[i] = boxUser[i];
			}
			char[] boxMuteIM = new char[boxMute.length];						// Mute background sound (CV 313)
			for(int i = 0; i < boxMute.length; i++) {
				boxMuteIM[i] = boxMute[i];
			}
			char[] boxVolDownIM = new char[boxVolDown.length];					// Volume decrease  (CV 396)
			for(int i = 0; i < boxVolDown.length; i++) {
				boxVolDownIM[i] = boxVolDown[i];
			}
			char[] boxVolUpIM = new char[boxVolUp.length];						// Volume increase  (CV 397)
			for(int i = 0; i < boxVolUp.length; i++) {
				boxVolUpIM[i] = boxVolUp[i];
			}
			char[] boxQuickSelIM = new char[boxQuickSel.length];				// Quick sel		(CV 345)
			for(int i = 0; i < boxQuickSel.length; i++) {
				boxQuickSelIM[i] = boxQuickSel[i];
			}
			char[] boxSpeedLockIM = new char[boxSpeedLock.length];				// Speed lock		(CV 356)
			for(int i = 0; i < boxSpeedLock.length; i++) {
				boxSpeedLockIM[i] = boxSpeedLock[i];
			}
			char[] boxCoastIM = new char[boxCoast.length];						// Coast			(CV 374)
			for(int i = 0; i < boxCoast.length; i++) {
				boxCoastIM[i] = boxCoast[i];
			}
			char[] boxNotchUpIM = new char[boxNotchUp.length];					// Notch Up			(CV 339)
			for(int i = 0; i < boxNotchUp.length; i++) {
				boxNotchUpIM[i] = boxNotchUp[i];
			}
			char[] boxBlowOffIM = new char[boxBlowOff.length];					// Blow off			(CV 312)
			for(int i = 0; i < boxBlowOff.length; i++) {
				boxBlowOffIM[i] = boxBlowOff[i];
			}

			// Make copies of the arrays so there's no chance of screwing the original up.
			char[][] boxServosIM = new char[boxServos.length][boxServos[0].length];
			for (int f = 0; f < boxServos.length; f++) {
				for (int a = 0; a < boxServos[0].length; a++) {
					boxServosIM[f][a] = boxServos[f][a];
				}
			}
			char[][] boxAUXIM = new char[boxAUX.length][boxAUX[0].length];
			for (int f = 0; f < boxAUX.length; f++) {
				for (int a = 0; a < boxAUX[0].length; a++) {
					boxAUXIM[f][a] = boxAUX[f][a];
				}
			}
			char[][] boxEFFECTIM = null;
			if (userSoundNumbers.length > 0) {
				boxEFFECTIM = new char[boxEFFECT.length][boxEFFECT[0].length];
				for (int f = 0; f < boxEFFECT.length; f++) {
					for (int a = 0; a < boxEFFECT[0].length; a++) {
						boxEFFECTIM[f][a] = boxEFFECT[f][a];
					}
				}
			}
			
			boolean someIMApplied = false;
			for(int f = 0; f <= 28; f++) {
				// CV400 + f is the input mapping for function key f.
				int cvNum = 400 + f;

				cvVal = locoRow.loco.getLocoCVValue(cvNum);

				// 0 means no mapping. 254 and above are skipped as well.
				if (cvVal > 0 && cvVal < 254) {
					boolean fwdOnly = false;
					boolean revOnly = false;
					// Each band of 29 encodes a key plus a mode. Example: 35 is forward-only key
					// 6, and 160 is inverted reverse-only key 2. A value left above 29, such as
					// 90, fails the range check below and is ignored.
					if (cvVal >= 30 && cvVal <= 58) {			// Forward only
						fwdOnly = true;
						cvVal -= 29;
					}
					else if (cvVal >= 59 && cvVal <= 87) {		// Reverse only
						revOnly = true;
						cvVal -= 58;
					}
					else if (cvVal >= 101 && cvVal <= 129) {	// Inverted
						cvVal -= 100;
					}
					else if (cvVal >= 130 && cvVal <= 158) {	// Inverted, forward only
						fwdOnly = true;
						cvVal -= 129;
					}
					else if (cvVal >= 159 && cvVal <= 187) {	// Inverted, reverse only
						revOnly = true;
						cvVal -= 158;
					}

					if (cvVal > 0 && cvVal <= 29) {				// F1 to F28, 29 is F0.
						// Column of the function key being mapped from.
						int fromFPos = cvVal + 1;
						if (cvVal == 29) {
							fromFPos = 0;
						}
						
						// Column of the function key being mapped onto.
						int toFPos = f + 1;
						if (f == 0) {
							toFPos = 0;
						}

						if (fromFPos != toFPos) {
							// The function has been mapped onto another function.
							
							// Wipe toFPos function so as to make room for a move of any pre-existing data on fromFPos.
							// NOTE: There could be no source data so all the following code will have no effect.  That's OK.

							if (boxActiveBrakeIM[toFPos] == 'Y') {
								for(int i = 0; i < boxActiveBrakeIM.length; i++) {
									boxActiveBrakeIM[i] = 'N';
								}
							}
							if (boxShuntIM[toFPos] == 'Y') {
								for(int i = 0; i < boxShuntIM.length; i++) {
									boxShuntIM[i] = 'N';
								}
							}
							if (boxMomentumIM[toFPos] == 'Y') {
								for(int i = 0; i < boxMomentumIM.length; i++) {
									boxMomentumIM[i] = 'N';
								}
							}
							if (boxMainIM[toFPos] == 'Y') {
								for(int i = 0; i < boxMainIM.length; i++) {
									boxMainIM[i] = 'N';
								}
							}
							if (boxUserIM[toFPos] == 'Y') {
								for(int i = 0; i < boxUserIM.length; i++) {
									boxUserIM[i] = 'N';
								}
							}
							if (boxMuteIM[toFPos] == 'Y' || boxMuteIM[toFPos] == 'I') {
								for(int i = 0; i < boxMuteIM.length; i++) {
									boxMuteIM[i] = 'N';
								}
							}
							if (boxVolDownIM[toFPos] == 'Y') {
								for(int i = 0; i < boxVolDownIM.length; i++) {
									boxVolDownIM[i] = 'N';
								}
							}
							if (boxVolUpIM[toFPos] == 'Y') {
								for(int i = 0; i < boxVolUpIM.length; i++) {
									boxVolUpIM[i] = 'N';
								}
							}
							if (boxQuickSelIM[toFPos] == 'Y') {
								for(int i = 0; i < boxQuickSelIM.length; i++) {
									boxQuickSelIM[i] = 'N';
								}
							}
							if (boxSpeedLockIM[toFPos] == 'Y') {
								for(int i = 0; i < boxSpeedLockIM.length; i++) {
									boxSpeedLockIM[i] = 'N';
								}
							}
							if (boxCoastIM[toFPos] == 'Y') {
								for(int i = 0; i < boxCoastIM.length; i++) {
									boxCoastIM[i] = 'N';
								}
							}
							if (boxNotchUpIM[toFPos] == 'Y') {
								for(int i = 0; i < boxNotchUpIM.length; i++) {
									boxNotchUpIM[i] = 'N';
								}
							}
							if (boxBlowOffIM[toFPos] == 'Y') {
								for(int i = 0; i < boxBlowOffIM.length; i++) {
									boxBlowOffIM[i] = 'N';
								}
							}
							
							for(int a = 0; a < boxServosIM[0].length; a++) {
								boxServosIM[toFPos][a] = 'N';
							}
							for(int a = 0; a < boxAUXIM[0].length; a++) {
								boxAUXIM[toFPos][a] = 'N';
							}
							if (boxEFFECTIM != null) {
								for(int a = 0; a < boxEFFECTIM[0].length; a++) {
									boxEFFECTIM[toFPos][a] = 'N';
								}
							}

							// Source cells are read from the unmapped arrays, so one mapping never
							// sees what another has already moved.
							if (boxActiveBrake[fromFPos] == 'Y') {
								for(int i = 0; i < boxActiveBrakeIM.length; i++) {
									if (i == toFPos) {
										boxActiveBrakeIM[i] = 'Y';
									}
									else {
										boxActiveBrakeIM[i] = 'N';
									}
								}
							}
							if (boxShunt[fromFPos] == 'Y') {
								for(int i = 0; i < boxShuntIM.length; i++) {
									if (i == toFPos) {
										boxShuntIM[i] = 'Y';
									}
									else {
										boxShuntIM[i] = 'N';
									}
								}
							}
							if (boxMomentum[fromFPos] == 'Y') {
								for(int i = 0; i < boxMomentumIM.length; i++) {
									if (i == toFPos) {
										boxMomentumIM[i] = 'Y';
									}
									else {
										boxMomentumIM[i] = 'N';
									}
								}
							}
							if (boxMain[fromFPos] == 'Y') {
								for(int i = 0; i < boxMainIM.length; i++) {
									if (i == toFPos) {
										boxMainIM[i] = 'Y';
									}
									else {
										boxMainIM[i] = 'N';
									}
								}
							}
							if (boxUser[fromFPos] == 'Y') {
								for(int i = 0; i < boxUserIM.length; i++) {
									if (i == toFPos) {
										boxUserIM[i] = 'Y';
									}
									else {
										boxUserIM[i] = 'N';
									}
								}
							}
							if (boxMute[fromFPos] == 'Y' || boxMute[fromFPos] == 'I') {
								for(int i = 0; i < boxMuteIM.length; i++) {
									if (i == toFPos) {
										boxMuteIM[i] = boxMute[fromFPos];
									}
									else {
										boxMuteIM[i] = 'N';
									}
								}
							}
							if (boxVolDown[fromFPos] == 'Y') {
								for(int i = 0; i < boxVolDownIM.length; i++) {
									if (i == toFPos) {
										boxVolDownIM[i] = 'Y';
									}
									else {
										boxVolDownIM[i] = 'N';
									}
								}
							}
							if (boxVolUp[fromFPos] == 'Y') {
								for(int i = 0; i < boxVolUpIM.length; i++) {
									if (i == toFPos) {
										boxVolUpIM[i] = 'Y';
									}
									else {
										boxVolUpIM[i] = 'N';
									}
								}
							}
							if (boxQuickSel[fromFPos] == 'Y') {
								for(int i = 0; i < boxQuickSelIM.length; i++) {
									if (i == toFPos) {
										boxQuickSelIM[i] = 'Y';
									}
									else {
										boxQuickSelIM[i] = 'N';
									}
								}
							}
							if (boxSpeedLock[fromFPos] == 'Y') {
								for(int i = 0; i < boxSpeedLockIM.length; i++) {
									if (i == toFPos) {
										boxSpeedLockIM[i] = 'Y';
									}
									else {
										boxSpeedLockIM[i] = 'N';
									}
								}
							}
							if (boxCoast[fromFPos] == 'Y') {
								for(int i = 0; i < boxCoastIM.length; i++) {
									if (i == toFPos) {
										boxCoastIM[i] = 'Y';
									}
									else {
										boxCoastIM[i] = 'N';
									}
								}
							}
							if (boxNotchUp[fromFPos] == 'Y') {
								for(int i = 0; i < boxNotchUpIM.length; i++) {
									if (i == toFPos) {
										boxNotchUpIM[i] = 'Y';
									}
									else {
										boxNotchUpIM[i] = 'N';
									}
								}
							}
							if (boxBlowOff[fromFPos] == 'Y') {
								for(int i = 0; i < boxBlowOffIM.length; i++) {
									if (i == toFPos) {
										boxBlowOffIM[i] = 'Y';
									}
									else {
										boxBlowOffIM[i] = 'N';
									}
								}
							}
							
							// Only source cells that aren't 'N' are copied. The target keeps the
							// 'N' it was just given wherever the source has nothing.
							for(int a = 0; a < boxServosIM[0].length; a++) {
								if (boxServos[fromFPos][a] != 'N') {
									boxServosIM[toFPos][a] = boxServos[fromFPos][a];
								}
							}
							for(int a = 0; a < boxAUXIM[0].length; a++) {
								if (boxAUX[fromFPos][a] != 'N') {
									boxAUXIM[toFPos][a] = boxAUX[fromFPos][a];
								}
							}
							if (boxEFFECTIM != null) {
								for(int a = 0; a < boxEFFECTIM[0].length; a++) {
									if (boxEFFECT[fromFPos][a] != 'N') {
										boxEFFECTIM[toFPos][a] = boxEFFECT[fromFPos][a];
									}
								}
							}
						}
						else {
							// Same key: only restrict the outputs to forward or reverse.
							if (fwdOnly) {
								// A mapping onto its own key only narrows direction: 'Y' becomes
								// 'F' or 'R'. Single-key functions and servos are left as they
								// are.
								for(int a = 0; a < boxAUXIM[0].length; a++) {
									if (boxAUXIM[toFPos][a] == 'Y') {
										boxAUXIM[toFPos][a] = 'F';
									}
								}
								if (boxEFFECTIM != null) {
									for(int a = 0; a < boxEFFECTIM[0].length; a++) {
										if (boxEFFECTIM[toFPos][a] == 'Y') {
											boxEFFECTIM[toFPos][a] = 'F';
										}
									}
								}
							}
							else if (revOnly){
								for(int a = 0; a < boxAUXIM[0].length; a++) {
									if (boxAUXIM[toFPos][a] == 'Y') {
										boxAUXIM[toFPos][a] = 'R';
									}
								}
								if (boxEFFECTIM != null) {
									for(int a = 0; a < boxEFFECTIM[0].length; a++) {
										if (boxEFFECTIM[toFPos][a] == 'Y') {
											boxEFFECTIM[toFPos][a] = 'R';
										}
									}
								}
							}
						}
						
						someIMApplied = true;
					}
				}
			}

			// If no input maps done the display is just what it was.
			if (someIMApplied) {
				// Done, copy input mapped arrays to display arrays, painting the display
				for (int i = 0; i < boxActiveBrake.length; i++) {
					boxActiveBrake[i] = boxActiveBrakeIM[i];
				}
				for (int i = 0; i < boxShunt.length; i++) {
					boxShunt[i] = boxShuntIM[i];
				}
				for (int i = 0; i < boxMomentum.length; i++) {
					boxMomentum[i] = boxMomentumIM[i];
				}
				for (int i = 0; i < boxMain.length; i++) {
					boxMain[i] = boxMainIM[i];
				}
				for (int i = 0; i < boxUser.length; i++) {
					boxUser[i] = boxUserIM[i];
				}
				for (int i = 0; i < boxMute.length; i++) {
					boxMute[i] = boxMuteIM[i];
				}
				for (int i = 0; i < boxVolDown.length; i++) {
					boxVolDown[i] = boxVolDownIM[i];
				}
				for (int i = 0; i < boxVolUp.length; i++) {
					boxVolUp[i] = boxVolUpIM[i];
				}
				for (int i = 0; i < boxQuickSel.length; i++) {
					boxQuickSel[i] = boxQuickSelIM[i];
				}
				for (int i = 0; i < boxSpeedLock.length; i++) {
					boxSpeedLock[i] = boxSpeedLockIM[i];
				}
				for (int i = 0; i < boxCoast.length; i++) {
					boxCoast[i] = boxCoastIM[i];
				}
				for (int i = 0; i < boxNotchUp.length; i++) {
					boxNotchUp[i] = boxNotchUpIM[i];
				}
				for (int i = 0; i < boxBlowOff.length; i++) {
					boxBlowOff[i] = boxBlowOffIM[i];
				}

				// Copy input mapped arrays into the normally displayed array to be shown.
				for (int f = 0; f < boxServos.length; f++) {
					for (int a = 0; a < boxServos[0].length; a++) {
						boxServos[f][a] = boxServosIM[f][a];
					}
				}
				for (int f = 0; f < boxAUX.length; f++) {
					for (int a = 0; a < boxAUX[0].length; a++) {
						boxAUX[f][a] = boxAUXIM[f][a];
					}
				}
				if (boxEFFECT != null) {
					for (int f = 0; f < boxEFFECT.length; f++) {
						for (int a = 0; a < boxEFFECT[0].length; a++) {
							boxEFFECT[f][a] = boxEFFECTIM[f][a];
						}
					}
				}
			}
		}
		
		// Finally, show the matrix data in the table

		populateTableWithMatrixData();
	}
	
	/**
	 * Sets the matrix data into the table for display.
	 * 
	 * Note that this function does not re-create the table data from what matches what the decoder
	 * has but instead just shows what the screen box data says it should be.
	 */
	private void populateTableWithMatrixData() {
		// Assumes 31 + userSoundNumbers.length rows in the order built by open().
		TableItem[] tiList = tabMap.getItems();
		for(int f = 0; f < 30; f++) {
			for(int a = 0; a < 14; a++) {
				setMatrixImage(tiList[a], f, boxAUX[f][a]);
			}
			setMatrixImage(tiList[14], f, boxActiveBrake[f]);
			setMatrixImage(tiList[15], f, boxShunt[f]);
			setMatrixImage(tiList[16], f, boxMomentum[f]);
			setMatrixImage(tiList[17], f, boxMain[f]);
			setMatrixImage(tiList[18], f, boxUser[f]);
			setMatrixImage(tiList[19], f, boxMute[f]);
			setMatrixImage(tiList[20], f, boxVolDown[f]);
			setMatrixImage(tiList[21], f, boxVolUp[f]);
			setMatrixImage(tiList[22], f, boxQuickSel[f]);
			setMatrixImage(tiList[23], f, boxSpeedLock[f]);
			setMatrixImage(tiList[24], f, boxCoast[f]);
			setMatrixImage(tiList[25], f, boxNotchUp[f]);
			setMatrixImage(tiList[26], f, boxBlowOff[f]);
			for (int e = 0; e < 4; e++) {
				setMatrixImage(tiList[27 + e], f, boxServos[f][e]);
			}
			for (int e = 0; e < userSoundNumbers.length; e++) {
				setMatrixImage(tiList[31 + e], f, boxEFFECT[f][e]);
			}
		}
	}
	
	/**
	 * ' ' and any unlisted value give no image, which leaves an empty cell.
	 */
	private void setMatrixImage(TableItem ti, int col, char value) {
		Image image = null;
		switch(value) {
		case 'F':
			image = main.yci.get(YCImages.CHKBOX_F);
			break;
		case 'I':
			image = main.yci.get(YCImages.CHKBOX_I);
			break;
		case 'N':
			image = main.yci.get(YCImages.CHKBOX_N);
			break;
		case 'R':
			image = main.yci.get(YCImages.CHKBOX_R);
			break;
		case 'S':
			image = main.yci.get(YCImages.CHKBOX_S);
			break;
		case 'Y':
			image = main.yci.get(YCImages.CHKBOX_Y);
			break;
		}		
		// +1 skips the name column.
		ti.setImage(col+1, image);
	}
		
	/**
	 * Gets the matrix values and writes them to the Loco CVs.
	 * @return int 0 if all OK, -1 if more SMGs are needed than are available
	 */
	private int apply() {
		
		// Check the SMGs as only 17 are available.
		// Each SMG holds two forward and two reverse outputs.
		
		int totalSMGsReqd = 0;
		
		for(int f = 0; f < 30; f++) {
			// Use the larger of the forward and reverse counts, rounding odd numbers up.
			
			int countFWD = 0;
			int countREV = 0;
			for(int a = 0; a < 14; a++) {
				// Turned on or off output?
				if(boxAUX[f][a] != 'N') {
					
					// Only rows after the eighth output, columns from F13 up, or direction-only outputs, are counted.
					if (a > 7 || f > 13 || boxAUX[f][a] != 'Y') {
						switch(boxAUX[f][a]) {
						case 'F':
							countFWD++;
							break;
						case 'R':
							countREV++;
							break;
						case 'Y':
							countFWD++;
							countREV++;
							break;
						}
					}
				}
			}

			if (countFWD > 0 || countREV > 0) {
				int countSMGsFWD = 0;
				int countSMGsREV = 0;
			
				// Rounds up to whole SMGs, each holding two outputs per direction. Example: 3
				// forward and 1 reverse give 2 and 1, so this key takes 2 SMGs.
				while (countFWD > 0) {
					countSMGsFWD++;
					countFWD = countFWD - 2;
				}
				
				while (countREV > 0) {
					countSMGsREV++;
					countREV = countREV - 2;
				}
				

				if (countSMGsFWD >= countSMGsREV) {
					totalSMGsReqd += countSMGsFWD;
				}
				else {
					totalSMGsReqd += countSMGsREV;
				}
			}
		}
		
		// Nothing has been written to the loco yet, so returning here leaves its CVs as they were.
		if (totalSMGsReqd > 17) {
				Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error,
				RTStrings.get().RT_NotEnoughSMGs + " " + totalSMGsReqd);
			return -1;
		}
		
		// CV61 set to 97, CV33 to CV46 are the AUX outputs for each function.

		setCV(61, 97);
		for (int i = 33; i <= 46; i++) {
			setCV(i, 0);	// Clear all the AUX outputs.
		}
		
		// CV400 to CV428 (input mapping) then need clearing.
		for (int i = 400; i <= 428; i++) {
			setCV(i, 0);
		}
		
		for (int swg = 0; swg < 17; swg++) {
			// Determine the base CV number - there are 17 SWGs of 6 CVs each.
			int startCVNum;
			if (swg < 13) {
				startCVNum = 430 + ((swg - 0) * 6);
			}
			else {
				startCVNum = 800 + ((swg - 13) * 6);
			}

			// Wipe out the variables.
			setCV(startCVNum + 0, 0);			// FKey
			setCV(startCVNum + 1, 0);			// blank
			setCV(startCVNum + 2, 0);			// SMG out 1 FWD
			setCV(startCVNum + 3, 0);			// SMG out 2 FWD
			setCV(startCVNum + 4, 0);			// SMG out 1 REV
			setCV(startCVNum + 5, 0);			// SMG out 2 REV
		}

		// Clear all other settings to 0.
		setCV(309, 0);		// FX Active Brake (CV 309)
		setCV(155, 0);		// Shunt function	(CV 155)
		setCV(156, 0);		// Momentum reduction (CV 156)
		setCV(310, 0);		// Main sounds pack	(CV 310)
		setCV(311, 0);		// User sounds pack (CV 311)
		setCV(313, 0);		// Mute background sound (CV 313)
		setCV(396, 0);		// Volume decrease  (CV 396)
		setCV(397, 0);		// Volume increase  (CV 397)
		setCV(345, 0);		// Quick sel		(CV 345)
		setCV(356, 0);		// Speed lock		(CV 356)
		setCV(374, 0);		// Coast			(CV 374)
		setCV(339, 0);		// Notch Up			(CV 339)
		setCV(312, 0);		// Blow off			(CV 312)

		for(int f = 0; f < 4; f++) {
			setCV(181+f, 0);	// Servos 0 to 3... CV181 to 184
		}

		// Clear the sound effect CVs.
		for(int f = 0; f < 30; f++) {
			if (f != 1) {		// Skip the F0 reverse column.
			
				int cvNum = -1;
	
				// F0 uses CV570, F1 to F19 start at CV513 and F20 to F28 at CV673, three CVs each.
	
				if (f == 0) {
					cvNum = 570;
				}
				else if (f - 1 >= 1 && f - 1 <= 19) {
					cvNum = 513 + ((f - 2) * 3);				// F1 to F19
				}
				else if (f - 1 >= 20 && f - 1 <= 28) {
					cvNum = 673 + ((f - 21) * 3);				// F20 to F28
				}
	
				if (cvNum != -1) {
					setCV(cvNum, 0);
					setCV(cvNum+1, 0);
					setCV(cvNum+2, 0);
				}
			}
		}

		// Set the single-key functions.  Box index minus 1 is the function key number.
		for (int i = 2; i < boxActiveBrake.length; i++) {
			if (boxActiveBrake[i] == 'Y') {
				setCV(309, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxShunt.length; i++) {
			if (boxShunt[i] == 'Y') {
				setCV(155, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxMomentum.length; i++) {
			if (boxMomentum[i] == 'Y') {
				setCV(156, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxMain.length; i++) {
			if (boxMain[i] == 'Y') {
				setCV(310, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxUser.length; i++) {
			if (boxUser[i] == 'Y') {
				setCV(311, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxMute.length; i++) {
			if (boxMute[i] == 'Y') {
				setCV(313, i - 1);
				break;
			}
			if (boxMute[i] == 'I') {
				// Inverted mute is stored with 100 added.
				setCV(313, i - 1 + 100);
				break;
			}
		}
		for (int i = 2; i < boxVolDown.length; i++) {
			if (boxVolDown[i] == 'Y') {
				setCV(396, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxVolUp.length; i++) {
			if (boxVolUp[i] == 'Y') {
				setCV(397, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxQuickSel.length; i++) {
			if (boxQuickSel[i] == 'Y') {
				setCV(345, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxSpeedLock.length; i++) {
			if (boxSpeedLock[i] == 'Y') {
				setCV(356, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxCoast.length; i++) {
			if (boxCoast[i] == 'Y') {
				setCV(374, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxNotchUp.length; i++) {
			if (boxNotchUp[i] == 'Y') {
				setCV(339, i - 1);
				break;
			}
		}
		for (int i = 2; i < boxBlowOff.length; i++) {
			if (boxBlowOff[i] == 'Y') {
				setCV(312, i - 1);
				break;
			}
		}

		// Servos
		for (int f = 0; f < 30; f++) {
			for (int a = 0; a < boxServos[f].length; a++) {
				switch (boxServos[f][a]) {
				case 'Y':
					setCV(181 + a, f - 1);
					break;
				}
			}
		}

		// Sound effects
		if (boxEFFECT != null && boxEFFECT.length > 0) {
			for (int f = 0; f < 30; f++) {
				if (f != 1) {
					int cvNum = -1;
					// Same per-key CV layout as in populateMatrix and the clearing pass.
					if (f == 0) {
						cvNum = 570;
					}
					else if (f - 1 >= 1 && f - 1 <= 19) {
						cvNum = 513 + ((f - 2) * 3);				// F1 to F19
					}
					else if (f - 1 >= 20 && f - 1 <= 28) {
						cvNum = 673 + ((f - 21) * 3);				// F20 to F28
					}

					if (cvNum != -1) {
						for (int a = 0; a < boxEFFECT[f].length; a++) {
							switch (boxEFFECT[f][a]) {
							case 'F':
							case 'R':
							case 'Y':
								setCV(cvNum, userSoundNumbers[a]);
								if (userSoundLooping[a]) {
									setCV(cvNum + 2, 8);
								}
								break;
							}

							// Column f is key f - 1. The F0 forward column gives -1, which is
							// clamped to key 0.
							int fkey = f - 1;
							if (fkey < 0) {
								fkey = 0;
							}
							// In the input mapping F0 is numbered 29.
							int fkeyForIM = fkey;
							if (fkey == 0) {
								fkeyForIM = 29;
							}

							// Forward or reverse only is done through the input mapping.
							switch (boxEFFECT[f][a]) {
							case 'F':
								setCV(400 + fkey, fkeyForIM + 29);
								break;
							case 'R':
								setCV(400 + fkey, fkeyForIM + 58);
								break;
							}
						}
					}
				}
			}
		}

		// AUX output CVs 33 to 46, one bit per output row.
		for (int f = 0; f < 14; f++) {
			// CV33 + f holds column f, and bit b is row b. Example: 'Y' in rows 0 and 2 of column
			// 3 (F2) gives CV36 = 5.
			int cvNum = 33 + f;
			int newVal = 0;
			for (int b = 0; b < 8; b++) {
				if (boxAUX[f][b] == 'Y') {
					newVal |= (1 << b);
				}
			}
			setCV(cvNum, newVal);
		}

		// SMGs are filled in order from 0. storeSMG ignores an index of 17 or more.
		int nextAvailableSMG = 0;			// Next SMG to use
		for(int f = 0; f < 30; f++) {		// The two F0 columns use function key 29.
			int fwd1 = 0;
			int fwd2 = 0;
			int rev1 = 0;
			int rev2 = 0;
			// Both F0 columns are written as key 29. Any other column f is key f - 1, e.g. column
			// 6 is F5.
			int fkey = (f < 2) ? 29 : f - 1;

			for(int a = 0; a < 14; a++) {
				// Turned on or off output?
				if(boxAUX[f][a] != 'N' && boxAUX[f][a] != ' ') {
					// Only rows after the eighth output, columns from F13 up, or direction-only outputs, use SMGs.
					if (a > 7 || f > 13 || boxAUX[f][a] != 'Y') {
						switch(boxAUX[f][a]) {
						case 'F':
							// A full forward pair closes the current SMG, reverse slots included,
							// and a new one is started for the same key.
							if (fwd1 != 0 && fwd2 != 0) {
								// Fwd1 and Fwd2 already assigned so need new one as FULL.  Store off the previous one first.								
								storeSMG(nextAvailableSMG, fkey, fwd1, fwd2, rev1, rev2);

								fwd1 = 0;
								fwd2 = 0;
								rev1 = 0;
								rev2 = 0;
								
								nextAvailableSMG++;
							}

							// Fwd 1 yet?
							if (fwd1 == 0) {
								fwd1 = Util.calcOutputForSWG(a);
							}
							else if (fwd2 == 0) {
								fwd2 = Util.calcOutputForSWG(a);
							}
							break;
						case 'R':
							if (rev1 != 0 && rev2 != 0) {
								// Needs storing as rev already assigned and full.
								storeSMG(nextAvailableSMG, fkey, fwd1, fwd2, rev1, rev2);

								fwd1 = 0;
								fwd2 = 0;
								rev1 = 0;
								rev2 = 0;
								
								nextAvailableSMG++;
							}

							// rev 1 yet?
							if (rev1 == 0) {
								rev1 = Util.calcOutputForSWG(a);
							}
							else if (rev2 == 0) {
								rev2 = Util.calcOutputForSWG(a);
							}
							break;
						case 'Y':
							// Both directions, so needs a forward and a reverse slot.
							
							if (fwd1 != 0 && fwd2 != 0) {
								// Needs storing as fwd already assigned and full.
								storeSMG(nextAvailableSMG, fkey, fwd1, fwd2, rev1, rev2);

								fwd1 = 0;
								fwd2 = 0;
								rev1 = 0;
								rev2 = 0;
								
								nextAvailableSMG++;
							}

							// Fwd 1 next?
							if (fwd1 == 0) {
								fwd1 = Util.calcOutputForSWG(a);
							}
							else if (fwd2 == 0) {
								fwd2 = Util.calcOutputForSWG(a);
							}
														
							// Rev too
							if (rev1 != 0 && rev2 != 0) {
								// Needs storing as rev already assigned and full.
								storeSMG(nextAvailableSMG, fkey, fwd1, fwd2, rev1, rev2);

								fwd1 = 0;
								fwd2 = 0;
								rev1 = 0;
								rev2 = 0;

								nextAvailableSMG++;
							}

							// rev 1 yet?
							if (rev1 == 0) {
								rev1 = Util.calcOutputForSWG(a);
							}
							else if (rev2 == 0) {
								rev2 = Util.calcOutputForSWG(a);
							}
							break;
						}
					}
				}
			}

			// Store off anything not yet stored.
			if (fwd1 != 0 || fwd2 != 0 || rev1 != 0 || rev2 != 0) {
				// The last, partly filled SMG for this key. Its unused slots keep the 0 written by
				// the clearing pass.
				storeSMG(nextAvailableSMG, fkey, fwd1, fwd2, rev1, rev2);

				fwd1 = 0;
				fwd2 = 0;
				rev1 = 0;
				rev2 = 0;

				nextAvailableSMG++;
			}
		}
		
		return 0;
	}
	
	/**
	 * Unused slots are not written, so the SMG must already have been cleared, as apply() does.
	 * Index 0 to 12 starts at CV430 + 6 × index and 13 to 16 at CV800 upwards. Example: SMG 13
	 * starts at CV800.
	 */
	private void storeSMG(int nextAvailableSMG, int fkey, int fwd1, int fwd2, int rev1, int rev2) {
		if (nextAvailableSMG >= 17) {
			return;
		}

		int startCVNum;
		if (nextAvailableSMG < 13) {
			startCVNum = 430 + ((nextAvailableSMG - 0) * 6);
		}
		else {
			startCVNum = 800 + ((nextAvailableSMG - 13) * 6);
		}

		setCV(startCVNum + 0, fkey);	// FKey
		if (fwd1 != 0) {
			setCV(startCVNum + 2, fwd1);			// SMG out 1 FWD
		}
		if (fwd2 != 0) {
			setCV(startCVNum + 3, fwd2);			// SMG out 2 FWD
		}
		if (rev1 != 0) {
			setCV(startCVNum + 4, rev1);			// SMG out 1 REV
		}
		if (rev2 != 0) {
			setCV(startCVNum + 5, rev2);			// SMG out 2 REV
		}
	}
	
	/**
	 * Writes only when the CV is missing or differs, and marks it 'U'. A CV already holding newVal
	 * keeps its current sync state.
	 */
	private void setCV(int cvNum, int newVal) {
		LocoCV locCV = locoRow.loco.getLocoCV(cvNum);
		if (locCV == null || (locCV != null && locCV.val != newVal)) {
			locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
			// Mark as Updated so the layers below know that these need WRITING.
			locCV.syncState = 'U';
		}
	}
}
