/*
 * Builds and runs an SWT throttle window for one loco: an address field, the loco image, a "no
 * power" overlay, direction and stop buttons, a speed slider and 29 function key buttons (F0 to
 * F28). User actions on these widgets are turned into speed, direction and function commands on
 * main.dccSystem. State updates coming back through locoStateListener are written into the same
 * fields (currentSpeed, currentDir, currentFKeys) and widgets, so both paths share that state. The
 * constructor does the setup, picks the layout by style and registers the listeners; closing the
 * shell saves the window position and sets main to null, which makes the timer and the state
 * listener return early.
 */
package uk.co.zenvoza.UI.throttle;

import java.util.Calendar;
import java.util.Iterator;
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
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.controls.CtlYCSpeed;
import uk.co.zenvoza.hardware.DCCLocoState;
import uk.co.zenvoza.hardware.DCCSystem;
import uk.co.zenvoza.hardware.ECOS;
import uk.co.zenvoza.hardware.HWConstants;
import uk.co.zenvoza.hardware.LocoStateListener;
import uk.co.zenvoza.hardware.SystemListener;
import uk.co.zenvoza.objects.FKey;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

/**
 * User interface loco throttle.
 */

public class UIThrottle {
	/** Top level class */
	private PCTMain main;
	
	/** SWT Shell */
	public Shell shell;
	/** Loco we are throttling */
	private Loco loco;
	
	/** Loco address label */
	private Label labAddr;
	/** Loco address field */
	private Text txtAddr;
	/** Label to hold loco image */
	private Label labImage;
	/** Loco 'no power' indicator label */
	private Label labNoPower;
	/** Buttons for F0->F28 (index maps F key numbers) */
	private Button[] butFKeys;
	/** Labels for F0->F28 (index maps F key numbers) */
	private Label[] labFKeys;
	/** Labels for F0->F28 (index maps F key numbers) - these have a coloured top edge */
	private Label[] lightFKeys;
	/** Speed control */
	private CtlYCSpeed scaleSpeed;
	/** Emergency stop/go button */
	private Button butStop;
	/** Direction toggle button */
	private Button butDir;
	/** Table listing of loco functions */
	private Table fkeyTable;
	/** Table listing column headers */
	private TableColumn[] fkeyColumns;
	
	/** Current loco address */
	private int currentAddr;
	/** Current direction */
	private int currentDir;
	/** Current speed */
	private int currentSpeed;
	/** Last known 'on-the-move' state */
	private boolean lastKnownOnTheMove;
	
	/** Current F key states */
	private boolean[] currentFKeys;
	/** Whether keys are momentary (or not) */
	private boolean[] fkeysMomentary;
	
	/** Forward */
	public static final int DIR_FORWARD = 1;
	/** Reverse */
	public static final int DIR_BACKWARD = 2;
	
	/** Full throttle style */
	public static final int STYLE_FULL = 0;
	/** Mid size */
	public static final int STYLE_MID = 1;
	/** Compact style */
	public static final int STYLE_COMPACT = 2;
	/** List style */
	public static final int STYLE_LIST = 3;

	/** Current style */
	public int style;
	
	/** Image width */
	private int imgW;
	/** Image height */
	private int imgH;
	
	/** Throttle width */
	private int throttleW;
	/** Throttle height */
	private int throttleH;

	/** Time (ms) of the last loco state update */
	private long lastUpdateTS;
	
	/**
	 * Constructor.
	 * Creates component GUI. Sets up various items and listeners.
	 * 
	 * @param main Top level class
	 * @param loco Loco requiring throttle
	 */
	public UIThrottle(PCTMain main, Loco loco) {
		this.loco = loco; 
		this.main = main;
		
		// The style is copied once here, and every layout switch in the constructor and the image
		// swaps in the listeners read this copy.
		style = main.currentThrottleStyle;

		currentAddr = loco.addr;
		// Index 0 to 28 is the function number. Keys start off and are set only from a state
		// string read below.
		currentFKeys = new boolean[29];
		
		for (int fLoop = 0; fLoop < 29; fLoop++) {
			currentFKeys[fLoop] = false;
		}

		// Get initial settings for this loco...
		// Use the ecos object id for ECOS connected systems. For all others use the real
		// loco address.
		int useAddr = loco.addr;
		// ECOS systems key loco state by the ECOS object id rather than by the DCC address, so the
		// lookups below and the listener matching in stateChange use whichever id applies.
		if (main.dccSystem.needsECOSObjectId()) {
			useAddr = loco.ecosObjId;
		}
		
		DCCLocoState lState = main.dccSystem.getLocoState(useAddr, useAddr, true);
		
		if (lState == null) {
			// No state immediately available - use defaults and fetch the state again
			
			currentDir = DIR_FORWARD;
			currentSpeed = 0;
			lState = main.dccSystem.getLocoState(useAddr, useAddr, false);
			
		} else {
			// State immediately available - use this

			if (lState.getDirection() == 'F') {
				currentDir = DIR_FORWARD;
			} else {
				currentDir = DIR_BACKWARD;
			}
			currentSpeed = lState.getSpeed();

			String keys = lState.getFKeys();

			// The key string holds one character per function, F0 first, and 'Y' marks a key as
			// on. A string of any other length is ignored, so all keys stay off. For example,
			// "YNY" followed by 26 'N' turns on F0 and F2.
			if (keys != null && keys.length() == 29) {
				for (int fLoop = 0; fLoop < 29; fLoop++) {
					if (keys.charAt(fLoop) == 'Y') {
						currentFKeys[fLoop] = true;
					}
				}
			}
		}
		
		if (lState != null) {
			// Registering here routes later state updates for this loco into stateChange.
			lState.addLocoStateListener(locoStateListener);
			
			// For ECOS systems, always query the loco state
			
			if (main.dccSystem.ecos != null && main.dccSystem.needsECOSObjectId()) {
				// A return of 0 is taken as a good query, and its speed, direction and keys
				// replace the values read above.
				if (main.dccSystem.ecos.queryLocoState(lState, loco.ecosObjId) == 0) {
					// Query ok - take up the returned state
					
					if (lState.getDirection() == 'F') {
						currentDir = DIR_FORWARD;
					} else {
						currentDir = DIR_BACKWARD;
					}
					currentSpeed = lState.getSpeed();
					
					String keys = lState.getFKeys();
					
					if (keys != null && keys.length() == 29) {
						for (int fLoop = 0; fLoop < 29; fLoop++) {
							if (keys.charAt(fLoop) == 'Y') {
								currentFKeys[fLoop] = true;
							}
						}
					}
				}
			}
		}
		
		// False matches the red stop image set further down, so the call to updateOnTheMovePic
		// near the end swaps to green only when currentSpeed is non-zero.
		lastKnownOnTheMove = false;

		int fkeyLabelH;
		int fkeyButH;

		// Each style sets the window size, the function key button and label heights and the image
		// size from Common. Any unknown style falls back to the full sizes.
		switch (style) {
			case STYLE_MID:
				throttleW = Common.THROTTLE_MID_WIDTH;
				throttleH = Common.THROTTLE_MID_HEIGHT;
				fkeyLabelH = Common.THROTTLE_MID_FKEY_LABEL_HEIGHT;
				fkeyButH = Common.THROTTLE_MID_FKEY_HEIGHT;
				imgW = Common.THROTTLE_MID_IMG_WIDTH;
				imgH = Common.THROTTLE_MID_IMG_HEIGHT;
				break;
				
			case STYLE_COMPACT:
				throttleW = Common.THROTTLE_COMPACT_WIDTH;
				throttleH = Common.THROTTLE_COMPACT_HEIGHT;
				fkeyLabelH = Common.THROTTLE_COMPACT_FKEY_LABEL_HEIGHT;
				fkeyButH = Common.THROTTLE_COMPACT_FKEY_HEIGHT;
				imgW = Common.THROTTLE_COMPACT_IMG_WIDTH;
				imgH = Common.THROTTLE_COMPACT_IMG_HEIGHT;
				break;
				
			case STYLE_LIST:
				throttleW = Common.THROTTLE_LIST_WIDTH;
				throttleH = Common.THROTTLE_LIST_HEIGHT;
				fkeyLabelH = Common.THROTTLE_LIST_FKEY_LABEL_HEIGHT;
				fkeyButH = Common.THROTTLE_LIST_FKEY_HEIGHT;
				imgW = Common.THROTTLE_LIST_IMG_WIDTH;
				imgH = Common.THROTTLE_LIST_IMG_HEIGHT;
				break;
				
			case STYLE_FULL:
			default:
				throttleW = Common.THROTTLE_FULL_WIDTH;
				throttleH = Common.THROTTLE_FULL_HEIGHT;
				fkeyLabelH = Common.THROTTLE_FULL_FKEY_LABEL_HEIGHT;
				fkeyButH = Common.THROTTLE_FULL_FKEY_HEIGHT;
				imgW = Common.THROTTLE_FULL_IMG_WIDTH;
				imgH = Common.THROTTLE_FULL_IMG_HEIGHT;
				break;
		}
		
		shell = new Shell(main.topShell, SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText("Throttle - "+loco.name);
		shell.setSize(throttleW, throttleH);

		// The client area is read just after setSize and is used only to centre the no-power icon
		// at 342.
		Rectangle winRect = shell.getClientArea();

		// Default position
		int posX = 100;
		int posY = 100;

		// Retrieve saved previous location from the preferences.
		Preferences prefs = Preferences.userRoot().node("/ycpct/throttle");

		int tempX, tempY;
		// Positions are stored under "<loco name>.x" and "<loco name>.y". The default of -1 means
		// nothing was saved, and both values must be 0 or more to replace the 100,100 default.
		tempX = prefs.getInt(loco.name+".x", -1);
		tempY = prefs.getInt(loco.name+".y", -1);
		
		if (tempX >= 0 && tempY >= 0) {
			posX = tempX;
			posY = tempY;
		}
		
		// When positions are not remembered, the saved values are dropped. The window starts at
		// 10,10 and is moved right of any open throttle whose right edge lies beyond the current
		// x. For example, throttles at x=10 and x=320, each 300 wide, end at posX=622 in either
		// order, and posY is taken from the rightmost one.
		if (!main.rememberThrottlePos) {
			posX = 10;
			posY = 10;
			
			// Work out next visible throttle and position accordingly (crudely) L->R
			for (Iterator<Loco> itL = main.roster.iterator(); itL.hasNext();) {
				Loco loc = itL.next();
				// The equals test keeps this throttle from pushing itself along.
				if (loc.throttle != null && loc.throttleIsActive() && !loc.throttle.equals(this)) {
					if (loc.throttle.shell != null && !loc.throttle.shell.isDisposed()) {
						Rectangle r = loc.throttle.shell.getBounds();
						if (r != null && (r.x+r.width) > posX) {
							posX = r.x + r.width + 2;
							posY = r.y;
						}
					}
				}
			}
		}
		
		shell.setLocation(posX, posY);
		// The close listener saves the position under the same keys read above, so the next window
		// for this loco can reuse it.
		shell.addListener(SWT.Close, closeListener);
		
		FormLayout layout = new FormLayout();
		shell.setLayout(layout);

		labAddr = new Label(shell, SWT.NONE);
		labAddr.setFont(main.fontNormal);
		labAddr.setText(RTStrings.get().RT_LocoAddr);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
		fd.top = new FormAttachment(0, Common.STANDARD_V_MARGIN);
		fd.height = Common.FIELD_HEIGHT;
		labAddr.setLayoutData(fd);

		// The address field is read-only; updateAddr is the only place its text changes after
		// this.
		txtAddr = new Text(shell, SWT.READ_ONLY | SWT.BORDER);
		txtAddr.setFont(main.fontNormal);
		txtAddr.setText(""+currentAddr);
		fd = new FormData();
		fd.left = new FormAttachment(labAddr, Common.STANDARD_H_MARGIN);
		fd.top = new FormAttachment(0, Common.STANDARD_V_MARGIN);
		fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
		fd.height = Common.FIELD_HEIGHT;
		txtAddr.setLayoutData(fd);

		labImage = new Label(shell, SWT.NONE);
		labImage.setAlignment(SWT.CENTER);
		fd = new FormData();
		fd.top = new FormAttachment(txtAddr, Common.STANDARD_V_MARGIN);
		fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
		// Compact and list styles leave 40 pixels on the right of the image for the stop and
		// direction buttons, which stack there.
		if (style == STYLE_COMPACT || style == STYLE_LIST) {
			fd.right = new FormAttachment(100, -(Common.STANDARD_H_MARGIN+40));
		} else {
			fd.right = new FormAttachment(100, -(Common.STANDARD_H_MARGIN));
		}
		fd.height = imgH;
		labImage.setLayoutData(fd);

		// setImage needs labImage and imgW, so it must run after both have been set.
		setImage();
		
		labNoPower = new Label(shell, SWT.NONE);
		fd = new FormData();
		
		// Crude... but this widget is small
		fd.top = new FormAttachment(txtAddr, Common.STANDARD_V_MARGIN + (imgH/2-20));
		int imgWb = winRect.width - (Common.STANDARD_H_MARGIN*2);
		if (style == STYLE_COMPACT) {
			imgWb -= 40;
		}
		fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN + (imgWb/2-37));
		labNoPower.setLayoutData(fd);
		labNoPower.setImage(main.yci.get(YCImages.TRACK_POWER_IS_OFF));
		// moveAbove(null) puts the label at the top of the drawing order, so it overlays the image
		// label.
		labNoPower.moveAbove(null);
		hideShowPowerWarning();
		
		// Direction button
		butDir = new Button(shell, SWT.PUSH);
		butDir.setText("");
		fd = new FormData();

		// Mid and full styles put the direction button at the left under the image. Compact and
		// list put it at the right, 40 pixels lower, under the stop button, which sits just below
		// the address field (424, 431).
		switch (style) {
			case STYLE_MID:
				if (currentDir == DIR_FORWARD) {
					butDir.setImage(main.yci.get(YCImages.FWD_30));
				} else {
					butDir.setImage(main.yci.get(YCImages.REV_30));
				}
				fd.width = Common.SZ36;
				fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
				fd.top = new FormAttachment(labImage, Common.STANDARD_V_MARGIN);
				break;
				
			case STYLE_COMPACT:
				if (currentDir == DIR_FORWARD) {
					butDir.setImage(main.yci.get(YCImages.FWD_30));
				} else {
					butDir.setImage(main.yci.get(YCImages.REV_30));
				}
				fd.width = Common.SZ36;
				fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
				fd.top = new FormAttachment(txtAddr, Common.STANDARD_V_MARGIN+40);
				break;

			case STYLE_LIST:
				if (currentDir == DIR_FORWARD) {
					butDir.setImage(main.yci.get(YCImages.FWD_30));
				} else {
					butDir.setImage(main.yci.get(YCImages.REV_30));
				}
				fd.width = Common.SZ36;
				fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
				fd.top = new FormAttachment(txtAddr, Common.STANDARD_V_MARGIN+40);
				break;

			case STYLE_FULL:
			default:
				if (currentDir == DIR_FORWARD) {
					butDir.setImage(main.yci.get(YCImages.FWD));
				} else {
					butDir.setImage(main.yci.get(YCImages.REV));
				}
				fd.width = Common.SZ50;
				fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
				fd.top = new FormAttachment(labImage, Common.STANDARD_V_MARGIN);
				break;
		}
		// Both control buttons are square, using their style's width as the height.
		fd.height = fd.width;
		butDir.setLayoutData(fd);
		butDir.setToolTipText(RTStrings.get().RT_DirToolTip);
		
		// Emergency stop button
		butStop = new Button(shell, SWT.PUSH);
		butStop.setText("");
		fd = new FormData();

		switch (style) {
			case STYLE_MID:
				butStop.setImage(main.yci.get(YCImages.STOP30Red));
				fd.width = Common.SZ36;
				fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
				fd.top = new FormAttachment(labImage, Common.STANDARD_V_MARGIN);
				break;
				
			case STYLE_COMPACT:
				butStop.setImage(main.yci.get(YCImages.STOP30Red));
				fd.width = Common.SZ36;
				fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
				fd.top = new FormAttachment(txtAddr, Common.STANDARD_V_MARGIN);
				break;
				
			case STYLE_LIST:
				butStop.setImage(main.yci.get(YCImages.STOP30Red));
				fd.width = Common.SZ36;
				fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
				fd.top = new FormAttachment(txtAddr, Common.STANDARD_V_MARGIN);
				break;

			case STYLE_FULL:
			default:
				butStop.setImage(main.yci.get(YCImages.STOPRed));
				fd.width = Common.SZ50;
				fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
				fd.top = new FormAttachment(labImage, Common.STANDARD_V_MARGIN);
				break;
		}
		fd.height = fd.width;
		butStop.setLayoutData(fd);
		butStop.setToolTipText(RTStrings.get().RT_StopToolTip);

		// Speed
		int h = Common.SZ50;
		if (style == STYLE_COMPACT || style == STYLE_MID) {
			h = Common.SZ36;
		}
		
		FormAttachment faL;
		FormAttachment faR;

		// In compact and list styles the slider spans the full width, because the buttons sit
		// beside the image. In mid and full styles it runs between the direction and stop buttons.
		if (style == STYLE_COMPACT || style == STYLE_LIST) {
			faL = new FormAttachment(0, Common.STANDARD_H_MARGIN);
			faR = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
		} else {
			faL = new FormAttachment(butDir, Common.STANDARD_H_SEPARATION);
			faR = new FormAttachment(butStop, -Common.STANDARD_H_SEPARATION);
		}
		
		scaleSpeed = CtlUtil.createHSpeed(main, shell, null, 0, 127, 10, 1,
				faL,
				new FormAttachment(labImage, Common.STANDARD_V_MARGIN),
				faR, 
				null, -1, h);
		// The Modify listener is only added at 576, so setting the initial value here runs no
		// handler and sends no command.
		scaleSpeed.setSelection(currentSpeed);
		
		// Place F buttons
		butFKeys = new Button[29];
		labFKeys = new Label[29];
		lightFKeys = new Label[29];
		fkeysMomentary = new boolean[29];
		
		int row = 0;
		int col = 0;
		int availableWidth = shell.getClientArea().width;
		availableWidth -= Common.STANDARD_H_MARGIN*2;
		availableWidth -= Common.STANDARD_H_SEPARATION*2;
		// Usable width is split into three columns, or one column in list style. For example, a
		// 300-pixel client area with margin 5 and separation 5 gives 300-10-10=280, so each button
		// is 93 pixels wide after integer division.
		int buttonWidth = availableWidth / 3;
		
		if (style == STYLE_LIST) {
			buttonWidth = availableWidth;
		}
		
		for (int fLoop = 0; fLoop < 29; fLoop++) {
			// Keys default to toggle buttons. A key defined as momentary becomes a push button and
			// is flagged, so it gets the mouse listener instead of the selection listener.
			int cstyle = SWT.TOGGLE;
			FKey fkey = loco.getFKey(fLoop);
			String fkeyLabel = "F"+fLoop;
			fkeysMomentary[fLoop] = false;
			
			if (fkey != null) {
				if (fkey.momentary) {
					cstyle = SWT.PUSH;
					fkeysMomentary[fLoop] = true;
				}
				fkeyLabel = fkey.name; 
			}
			
			butFKeys[fLoop] = new Button(shell, cstyle);
			butFKeys[fLoop].setFont(main.fontNormal);
			
			// List style puts the number and name on the button. The other styles show only the
			// number and put the name in a label underneath.
			if (style == STYLE_LIST) {
				butFKeys[fLoop].setText("F"+fLoop+" - "+fkeyLabel);
			} else {
				butFKeys[fLoop].setText(""+fLoop);
			}
			
			// Only toggle keys can show a pressed state, so only those restore the loaded state.
			if (cstyle == SWT.TOGGLE && currentFKeys[fLoop]) {
				butFKeys[fLoop].setSelection(true);
			}
			
			fd = new FormData();
			// Column and row give the offset. For example, col 2 with width 93, separation 5 and
			// margin 5 is 5+2*98=201 pixels from the left. Each row drops by the button height
			// plus separation plus label height.
			fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN + (col*(buttonWidth+Common.STANDARD_H_SEPARATION)));
			fd.width = buttonWidth;
			fd.top = new FormAttachment(scaleSpeed, Common.STANDARD_V_MARGIN + (row*(fkeyButH+Common.STANDARD_V_SEPARATION + fkeyLabelH)));
			fd.height = fkeyButH;
			butFKeys[fLoop].setLayoutData(fd);

			// Top track covering
			lightFKeys[fLoop] = new Label(shell, SWT.NONE);
			lightFKeys[fLoop].setFont(main.fontNormal);
			
			fd = new FormData();
			fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN + (col*(buttonWidth+Common.STANDARD_H_SEPARATION)));
			fd.width = buttonWidth;
			fd.top = new FormAttachment(butFKeys[fLoop], -2);
			fd.height = 4;
			lightFKeys[fLoop].setLayoutData(fd);

			setFKeyImage(main, fLoop, fkey);
			
			// Labels exist only when the style has a label height and is not list; otherwise
			// labFKeys stays null, which setLight checks for.
			if (fkeyLabelH > 0 && style != STYLE_LIST) {
				labFKeys[fLoop] = new Label(shell, SWT.NONE);
				labFKeys[fLoop].setFont(main.fontNormal);
				labFKeys[fLoop].setAlignment(SWT.CENTER);
				labFKeys[fLoop].setText(fkeyLabel);
				butFKeys[fLoop].setToolTipText("F"+fLoop+" - "+fkeyLabel);
				
				fd = new FormData();
				fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN + (col*(buttonWidth+Common.STANDARD_H_SEPARATION)));
				fd.width = buttonWidth;
				// The offset adds fkeyButH to the row offset, so the label falls under its button
				// within the same row band.
				fd.top = new FormAttachment(butDir, Common.STANDARD_V_MARGIN + (row*(fkeyButH+ Common.STANDARD_V_SEPARATION + fkeyLabelH)) + fkeyButH);
				fd.height = fkeyLabelH;
				labFKeys[fLoop].setLayoutData(fd);
			} else {
				butFKeys[fLoop].setToolTipText("F"+fLoop+" - "+fkeyLabel);
			}
			
			// Momentary keys use mouse down/up, the others use selection
			if (fkeysMomentary[fLoop]) {
				butFKeys[fLoop].addMouseListener(mouseListener);
			} else {
				butFKeys[fLoop].addSelectionListener(selListener);
			}
			
			if (cstyle == SWT.TOGGLE && currentFKeys[fLoop]) {
				setLight(fLoop, true);
			} else {
				setLight(fLoop, false);
			}
			
			// Keys fill three per row, so F0 to F2 form row 0 and F3 starts row 1. List style puts
			// one key per row.
			col++;

			// three across, or one per row in list style
			if (style == STYLE_LIST) {
				col = 0;
				row++;
			} else if (col >= 3) {
				col = 0;
				row++;
			}
		}

		scaleSpeed.addListener(SWT.Modify, listener);
		
		butDir.addSelectionListener(selListener);
		butStop.addSelectionListener(selListener);
		
		if (main.dccSystem.needsECOSObjectId()) {
			// ECOS systems are asked for control of this loco's object before commands are sent.
			main.dccSystem.ecos.requestObject(loco.ecosObjId, ECOS.REQUEST_LEVEL_CONTROL);
		}
		
		// Reset to 0 here; startRegularStateQueryTimer overwrites it with the current time when
		// polling is used.
		lastUpdateTS = 0;

		if (main.dccSystem.needRegularStateQuery()) {
			startRegularStateQueryTimer();
		}
		
		updateOnTheMovePic();
		
		// stateChange compares incoming non-ECOS updates with this address; updateAddr keeps it in
		// step.
		locoStateListener.address = currentAddr;

		shell.addListener(SWT.Resize, resizeListener);
		
		shell.open();
		
		// Registered last. closeThrottle removes it when main and its DCC system are still set.
		main.dccSystem.addSystemListener(systemListener);
	}
	
	/**
	 * Keeps the shell width at the throttle width whenever the shell is resized.
	 */
	Listener resizeListener = new Listener() {
		public void handleEvent(Event ev) {
			// Width is pinned to the style's throttle width and only the height may change. Once
			// the width matches, the resize this call triggers does nothing more.
			Rectangle r = shell.getBounds();
			
			if (r.width != throttleW) {
				shell.setSize(throttleW, r.height);
			}
		}
	};
	
	/**
	 * Starts the regular loco state query cycle, for systems that need one.
	 */
	private void startRegularStateQueryTimer() {
		// Stamping the time now keeps the first tick from querying at once. A tick queries only
		// when no update has arrived for more than one full period.
		Calendar nowCal = Calendar.getInstance();
		lastUpdateTS = nowCal.getTimeInMillis();
		PCTMain.topDisplay.timerExec(HWConstants.StateQueryFrequency, stateQueryTimer);
	}
	
	Runnable stateQueryTimer = new Runnable() {
		@Override
		public void run() {
			// main is set to null on close, so this ends the self-rescheduling cycle.
			if (main == null) {
				return;
			}

			Calendar nowCal = Calendar.getInstance();
			long nowTS = nowCal.getTimeInMillis();
			
			// Every stateChange refreshes lastUpdateTS, so while updates keep arriving no query is
			// sent.
			if (nowTS > lastUpdateTS+HWConstants.StateQueryFrequency) {
				System.out.println("Throttle requesting loco state: "+loco+"...");
				main.dccSystem.requestLocoState(loco.addr);
			}
			
			PCTMain.topDisplay.timerExec(HWConstants.StateQueryFrequency, stateQueryTimer);
		}
	};
	
	/**
	 * On/off lights
	 * @param index 0 (F0) to 28 (F28)
	 * @param on True = light on, False = light off
	 */
	private void setLight(int index, boolean on) {
		// On shows a red strip, button and label. Off shows a very dark red strip with a grey
		// button and label. The label is skipped in styles that create none.
		if (on) {
			lightFKeys[index].setBackground(main.clr_red);
			lightFKeys[index].setForeground(main.clr_red);
			butFKeys[index].setBackground(main.clr_red);
			if (labFKeys[index] != null) {
				labFKeys[index].setBackground(main.clr_red);
			}
		} else {
			lightFKeys[index].setBackground(main.clr_red_vdark);
			lightFKeys[index].setForeground(main.clr_red_vdark);
			butFKeys[index].setBackground(main.clr_grey192);
			if (labFKeys[index] != null) {
				labFKeys[index].setBackground(main.clr_grey192);
			}
		}
	}
	
	/**
	 * System event listener.
	 */
	SystemListener systemListener = new SystemListener() {
		@Override
		public void powerChange(int powerState) {
			// State change (powerState == POWER_xyz)
			System.out.println("SystemListener#powerChange triggered[Throttle]: "+powerState);
			// Any power state change re-evaluates the overlay, whatever the new state.
			hideShowPowerWarning();
		}
	};
	
	
	/**
	 * Event listener that receives loco address specific state updates. This listener is passed to
	 * the 'state holder' class.
	 */
	LocoStateListener locoStateListener = new LocoStateListener() {
		@Override
		public void stateChange(DCCLocoState locoState) {
			// After close, main is null, so late notifications are ignored.
			if (main == null) {
				return;
			}

			System.out.println("Throttle "+currentAddr+" received state notify on "+locoState);
			
			// An update for another loco makes this listener detach from that state object. ECOS
			// matches by object id, other systems by currentAddr, so after updateAddr the old
			// address's updates detach too.
			if (main.dccSystem.needsECOSObjectId()) {
				if (locoState.address != loco.ecosObjId) {
					// Not our event
					locoState.removeLocoStateListener(this);
					return;
				}
			} else {
				if (locoState.address != currentAddr) {
					//Address not matched - remove our listener from that address and get out of here
					locoState.removeLocoStateListener(this);
					return;
				}
			}
			
			int newSpeed = locoState.getSpeed();
			if (newSpeed != currentSpeed) {
				// The Modify listener is removed while the slider is set, so a speed reported by
				// the system is not sent back out as a new command.
				scaleSpeed.removeListener(SWT.Modify, listener);
				currentSpeed = newSpeed;
				scaleSpeed.setSelection(currentSpeed);
				scaleSpeed.addListener(SWT.Modify, listener);
				updateOnTheMovePic();
			}
			
			char newDir = locoState.getDirection();
			// Only a real change between 'B' and 'F' is acted on; any other character leaves the
			// direction and its image alone.
			if (newDir == 'B' && currentDir == DIR_FORWARD) {
				currentDir = DIR_BACKWARD;
				switch (style) {
					case STYLE_MID:
					case STYLE_COMPACT:
					case STYLE_LIST:
						butDir.setImage(main.yci.get(YCImages.REV_30));
						break;
	
					default:
						butDir.setImage(main.yci.get(YCImages.REV));
						break;
				}
			} else if (newDir == 'F' && currentDir == DIR_BACKWARD) {
				currentDir = DIR_FORWARD;
				switch (style) {
					case STYLE_MID:
					case STYLE_COMPACT:
					case STYLE_LIST:
						butDir.setImage(main.yci.get(YCImages.FWD_30));
						break;

					default:
						butDir.setImage(main.yci.get(YCImages.FWD));
						break;
				}
			}
			
			String keys = locoState.getFKeys();

			// Momentary keys are skipped because the mouse owns their state. Toggle keys change
			// only when they differ, and any character other than 'Y' counts as off.
			if (keys != null && keys.length() == 29) {
				// Only non momentary keys are checked against the new state.

				for (int fLoop = 0; fLoop < 29; fLoop++) {
					if (!fkeysMomentary[fLoop]) {
						char newKeyState = keys.charAt(fLoop);
						if (newKeyState == 'Y' && !currentFKeys[fLoop]) {
							currentFKeys[fLoop] = true;
							butFKeys[fLoop].setSelection(true);
							setLight(fLoop, true);
						} else if (newKeyState != 'Y' && currentFKeys[fLoop]) {
							currentFKeys[fLoop] = false;
							butFKeys[fLoop].setSelection(false);
							setLight(fLoop, false);
						}
					}
				}
			}

			Calendar nowCal = Calendar.getInstance();
			// This timestamp is what stateQueryTimer checks before asking for state.
			lastUpdateTS = nowCal.getTimeInMillis();
		}
	};
	
	
	/**
	 * Mouse button (F)unction key listeners.
	 */
	MouseListener mouseListener = new MouseListener() {
		
		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDown(MouseEvent e) {
			// Builds one character per button from each button's selection, forces the pressed
			// momentary key to 'Y' and sends the whole string with that key's index. For example,
			// pressing momentary F2 while F0 is toggled on sends "YNY" followed by 26 'N'.
			String onOrOff = "";
			int fkey = 0;

			for (int fLoop = 0; fLoop < butFKeys.length; fLoop++) {
				currentFKeys[fLoop] = butFKeys[fLoop].getSelection();
				
				char thisState = 'N';
				if (currentFKeys[fLoop]) {
					thisState = 'Y';
				}
				
				if (e.widget.equals(butFKeys[fLoop])) {
					fkey = fLoop;
					
					if (fkeysMomentary[fLoop]) {
						thisState = 'Y';
						
						setLight(fLoop, true);
					}
				}
				
				onOrOff = onOrOff + thisState;
			}
			
			System.out.println("sending fkeys ["+onOrOff+"] - mouseDown");
			
			main.dccSystem.allFKeys(loco.ecosObjId, currentAddr, onOrOff, fkey);
		}

		public void mouseUp(MouseEvent e) {
			// Same as mouseDown, but the released momentary key is sent as 'N' and its light
			// turned off. fkey stays 0 if no button matches.
			String onOrOff = "";
			int fkey = 0;
			
			for (int fLoop = 0; fLoop < butFKeys.length; fLoop++) {
				currentFKeys[fLoop] = butFKeys[fLoop].getSelection();

				char thisState = 'N';
				if (currentFKeys[fLoop]) {
					thisState = 'Y';
				}
				
				if (e.widget.equals(butFKeys[fLoop])) {
					fkey = fLoop;
					
					if (fkeysMomentary[fLoop]) {
						thisState = 'N';

						setLight(fLoop, false);
					}
				}
				onOrOff = onOrOff + thisState;
			}
			
			System.out.println("sending fkeys ["+onOrOff+"] - mouseUp");
			main.dccSystem.allFKeys(loco.ecosObjId, currentAddr, onOrOff, fkey);
			
		}
	};
	
	/**
	 * Listener for dragger function.
	 */
	Listener listener = new Listener() {
		public void handleEvent(Event e) {
			
			if (e.widget.equals(scaleSpeed)) {
				// The new speed is sent with the current direction, and the stop button image is
				// updated if the loco started or stopped.
				currentSpeed = scaleSpeed.getSelection();
				updateOnTheMovePic();
				
				System.out.println("scaleSpeed="+currentSpeed);
				main.dccSystem.setCurrentAddress(currentAddr);
				char dir = 'F';
				if (currentDir == DIR_BACKWARD) {
					dir = 'B';
				}
				// Clearing the shared message first means alertLatestIssue sees only a message
				// from this call.
				DCCSystem.latestCommMsg = null;
				int rc = main.dccSystem.setCurrentSpeedAndDir(loco.addr, loco.ecosObjId, dir, currentSpeed);
				Util.alertLatestIssue(rc, DCCSystem.latestCommMsg);
				
			}
		}
	};
	
	/**
	 * Listener for the direction, stop and function key buttons.
	 */
	SelectionListener selListener = new SelectionListener() {
		public void widgetSelected(SelectionEvent e) {
			
			// Toggles the direction and its image, then resends the current speed with the new
			// direction, so the loco keeps its speed.
			if (e.widget.equals(butDir)) {
				if (currentDir == DIR_BACKWARD) {
					currentDir = DIR_FORWARD;
					switch (style) {
						case STYLE_MID:
						case STYLE_COMPACT:
						case STYLE_LIST:
							butDir.setImage(main.yci.get(YCImages.FWD_30));
							break;
		
						default:
							butDir.setImage(main.yci.get(YCImages.FWD));
							break;
					}
				} else {
					currentDir = DIR_BACKWARD;
					switch (style) {
						case STYLE_MID:
						case STYLE_COMPACT:
						case STYLE_LIST:
							butDir.setImage(main.yci.get(YCImages.REV_30));
							break;

						default:
							butDir.setImage(main.yci.get(YCImages.REV));
							break;
					}
				}

				main.dccSystem.setCurrentAddress(currentAddr);
				char dir = 'F';
				if (currentDir == DIR_BACKWARD) {
					dir = 'B';
				}
				DCCSystem.latestCommMsg = null;
				int rc = main.dccSystem.setCurrentSpeedAndDir(loco.addr, loco.ecosObjId, dir, currentSpeed);
				Util.alertLatestIssue(rc, DCCSystem.latestCommMsg);
				
			} else if (e.widget.equals(butStop)) {
				// Stop sets the speed to 0 but keeps the current direction in the command.
				currentSpeed = 0;
				scaleSpeed.setSelection(currentSpeed);
				
				main.dccSystem.setCurrentAddress(currentAddr);
				char dir = 'F';

				if (currentDir == DIR_BACKWARD) {
					dir = 'B';
				}
				
				DCCSystem.latestCommMsg = null;
				int rc = main.dccSystem.setCurrentSpeedAndDir(loco.addr, loco.ecosObjId, dir, currentSpeed);
				Util.alertLatestIssue(rc, DCCSystem.latestCommMsg);
				updateOnTheMovePic();
			} else {
				// A toggle key click refreshes every key's state and light from the button
				// selections, then sends the full 29-character Y/N string with the clicked key's
				// index.
				String onOrOff = "";
				int fkey = 0;
				
				for (int fLoop = 0; fLoop < butFKeys.length; fLoop++) {
					currentFKeys[fLoop] = butFKeys[fLoop].getSelection();

					char thisState = 'N';
					if (currentFKeys[fLoop]) {
						thisState = 'Y'; 
					}
					
					if (thisState == 'Y') {
						setLight(fLoop, true);
					} else {
						setLight(fLoop, false);						
					}
					
					if (e.widget.equals(butFKeys[fLoop])) {
						fkey = fLoop;
					}
					onOrOff = onOrOff + thisState;
				}
				
				System.out.println("sending fkeys ["+onOrOff+"] Click");
				
				main.dccSystem.allFKeys(loco.ecosObjId, currentAddr, onOrOff, fkey);
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}
	};
	
	
	/**
	 * Listens for close requests. This really just saves the 'remember' info, then sets
	 * up for the resources to be reclaimed.
	 */
	Listener closeListener = new Listener() {
		public void handleEvent(Event e) {
			// The position is saved only for a live shell with a positive size. loco.throttle is
			// cleared before loco itself, because that step needs the reference.
			if (shell == null || shell.isDisposed()) {
				// Do nothing
			} else {
				Rectangle r = shell.getBounds();

				if (r != null && r.width > 0 && r.height > 0) {
					Preferences prefs = Preferences.userRoot().node("/ycpct/throttle");
					prefs.putInt(loco.name+".x", r.x);
					prefs.putInt(loco.name+".y", r.y);
				}
				shell = null;
				loco.throttle = null;
				loco = null;
			}
			
			// main is cleared in every case, which makes stateQueryTimer, stateChange and
			// hideShowPowerWarning return early from now on.
			main = null;
		}
	};
	
	/**
	 * Cleans up the GUI and listeners
	 */
	public void closeThrottle() {
		// Closing the shell raises the Close event that closeListener handles.
		if (shell != null && !shell.isDisposed()) {
			shell.close();
		}
		
		// The field is set to null after removal, so a second call skips this step.
		if (systemListener != null && main != null && main.dccSystem != null) {
			main.dccSystem.removeSystemListener(systemListener);
			systemListener = null;
		}
	}
	
	/**
	 * Updates the picture on the emergency stop button to show the 'on-the-move' state. Ideally
	 * we'll show 'emergency stop' or 'all-systems-go'
	 */
	protected void updateOnTheMovePic() {
		// The image is swapped only when the moving state flips: green for non-zero speed, red at
		// zero. For example, 0 to 5 turns it green, and 5 to 10 changes nothing.
		boolean newOnTheMove = false;
		
		if (currentSpeed != 0) {
			newOnTheMove = true;
		}
		
		if (newOnTheMove != lastKnownOnTheMove) {
			lastKnownOnTheMove = newOnTheMove;
			
			switch (style) {
				case STYLE_MID:
				case STYLE_COMPACT:
				case STYLE_LIST:
					if (lastKnownOnTheMove) {
						butStop.setImage(main.yci.get(YCImages.STOP30Green));
					} else {
						butStop.setImage(main.yci.get(YCImages.STOP30Red));
					}
					break;
				
				default:
					if (lastKnownOnTheMove) {
						butStop.setImage(main.yci.get(YCImages.STOPGreen));
					} else {
						butStop.setImage(main.yci.get(YCImages.STOPRed));
					}
					break;
			} //switch
		}
	}

	/**
	 * Function called when the user changes the loco address in the Roster view and saves that change
	 * whilst we have an open throttle for that loco.
	 * 
	 * @param newAddr New loco address
	 */
	public void updateAddr(int newAddr) {
		// The listener's address must follow the new address, or stateChange would drop updates
		// for it and detach.
		currentAddr = newAddr;
		locoStateListener.address = currentAddr;
		txtAddr.setText(""+currentAddr);
	}

	/**
	 * Called to set the loco throttle image for the loco we are showing throttle settings for.
	 */
	private void setImage() {
		// The image is fetched at this style's image width, and a null result clears the label.
		Image img = main.yci.getByNameAndSize(PCTMain.topDisplay, main, loco.imgFile, imgW);
		
		if (img != null) {
			labImage.setImage(img);
		} else {
			labImage.setImage(null);
		}
	}
	
	/**
	 * User requested image change, so update the image label on the throttle.
	 */
	public void updateImage() {
		setImage();
	}
	
	/**
	 * Called to set each of the loco function key images.
	 * 
	 * @param fLoop Function key number (0->28)
	 * @param fkey FKey valued used to work out actual image required
	 */
	private void setFKeyImage(PCTMain main, int fLoop, FKey fkey) {
		// A missing key, or a null or blank icon name, falls back to "F", giving "ICON-F-20.gif";
		// otherwise the name is "ICON-<icon>-20.gif".
		String icon;
		
		if (fkey != null) {
			icon = fkey.iconName;
			if (icon == null) {
				icon = "F";
			} else if (icon.trim().length() == 0) {
				icon = "F";
			}
		} else {
			icon = "F";
		}
		
		Image img = main.yci.getByName(main, PCTMain.topDisplay, "ICON-"+icon+"-20.gif"); 
		if (img != null) {
			butFKeys[fLoop].setImage(img);
		} else {
			butFKeys[fLoop].setImage(null);
		}
	}

	/**
	 * User requested this function key image change, so update the control.
	 * 
	 * @param main Top level class (allows access to roster)
	 * @param fLoop Function key number (0->28)
	 * @param fkey FKey valued used to work out actual image required
	 */
	public void updateFKeyImage(PCTMain main, int fLoop, FKey fkey) {
		setFKeyImage(main, fLoop, fkey);
	}

	/**
	 * Hides or shows the 'no power' indicator.
	 */
	public void hideShowPowerWarning() {
		if (main == null) return;
		if (main.dccSystem == null) return;

		// Run through asyncExec on the display, so power events from other threads are applied on
		// the UI thread. Visibility is read from isTrackOn when the runnable runs.
		PCTMain.topDisplay.asyncExec(new Runnable() {
			@Override
			public void run() {
				labNoPower.setVisible(!main.dccSystem.isTrackOn());
			}
		});
	}
}
