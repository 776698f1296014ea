/*
 * Builds and runs the application's SWT window. begin creates the display and shell, reads DPI and
 * locale, restores window bounds and settings from the user Preferences tree, checks the license,
 * allocates one of two colour palettes, configures the DCC system, builds the UI and then runs the
 * event loop until the shell is disposed. Each UI class is constructed with this object, so the
 * fields begin sets earlier are already in place when they are built. Closing the shell goes
 * through closeListener to doExitApp, which may veto the close.
 */
package uk.co.zenvoza;

import com.sun.jna.platform.win32.WinReg;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import uk.co.zenvoza.UI.UIImport;
import uk.co.zenvoza.UI.UILicense;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.UIProgress;
import uk.co.zenvoza.UI.UISettings;
import uk.co.zenvoza.UI.UITop;
import uk.co.zenvoza.UI.decoderCfg.UIFooter;
import uk.co.zenvoza.hardware.DCCSystem;
import uk.co.zenvoza.objects.DecoderType;
import uk.co.zenvoza.objects.LibEntry;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.Manufacturer;
import uk.co.zenvoza.objects.TrackPlan;
import uk.co.zenvoza.util.CVOperation;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.RegUtilLibrary;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

public class PCTMain {

	/**
	 * Static so the display can be reached without a PCTMain reference; created once at the start
	 * of begin.
	 */
	public static Display topDisplay;
	public Shell topShell;
	public YCImages yci;
	public UITop uiTop;
	public DCCSystem dccSystem;
	public List<Loco> roster;
	public List<Manufacturer> manufacturers;
	public List<DecoderType> decoderTypes;
	public UISettings uiSettings;
	public UIImport uiImport;
	/**
	 * Loaded from the "throttleStyle" setting, 0 when absent.
	 */
	public int currentThrottleStyle;
	public UIProgress uiProg;
	public UILicense uiLic;
	public UIFooter uiFooter;
	public CVOperation cvOperation;
	public List<LibEntry> lib;
	/**
	 * Holds the stored key, or a localized placeholder when none is stored, so Util.parseLicense
	 * always receives a non-null string.
	 */
	public String licenseKey;
	public int expiryDate;
	public int maxThrottles;
	public boolean licenseValid;
	/**
	 * Result of Util.parseLicense: 0 valid, 1 invalid, 2 expired; continueStartUpActions only
	 * offers the system prompt when it is 0.
	 */
	int licRC;
	public boolean allowLayoutDesign;
	public int maxRosterSize;
	public boolean rememberThrottlePos;
	public boolean restorePower, restorePowerTo;
	/**
	 * Percentage, 100 by default; a stored value is accepted only from 1 to 199.
	 */
	public int textScale;

	public Color clr_hover;
	public Color clr_YCGreen;
	public Color clr_selected;
	public Color clr_hover_selected;
	public Color clr_white;
	public Color clr_YCRed;
	public Color clr_black;
	public Color clr_sync_unknown; // unknown state
	/**
	 * Left null in both palettes.
	 */
	public Color clr_sync_from_cfg;
	public Color clr_sync_unwritten;
	public Color clr_sync_written;
	public Color clr_grey64, clr_grey96, clr_grey192,clr_grey225;
	public Color clr_blue, clr_red_dark, clr_blue_light, clr_blue_mid;
	public Color clr_red, clr_red_vdark; 
	public Color clr_thr_green,clr_thr_lime, clr_thr_yellow,clr_thr_orange, clr_thr_red;
	public Color clr_sync_red,clr_sync_green;
	public Color clr_hoverBox;

	/**
	 * When true, begin allocates the grey palette instead of the coloured one.
	 */
	public boolean incognito = false;
	
	public Font fontNormal, fontBold, fontTiny, fontTitle;
	public static Cursor cursorWait;
	public static Cursor cursorNormal;
	public String unzipLatestPropFile;
	public String unzipLatestImgFile;
	public TrackPlan trackPlan;
	/**
	 * Loco number taken from the first command-line argument; a positive value is acted on in
	 * continueStartUpActions.
	 */
	public int autoSelectLoco;
	public int w8Scaling;
	public Point dpi;
	/**
	 * Null means the default English strings; any other language code is kept as reported by the
	 * default locale.
	 */
	public String lang;

	public void begin(String[] args) {
		topDisplay = new Display();
		topShell = new Shell(topDisplay);
		System.out.println("Starting ZenvoZa Tweak and Drive - "+RTStrings.get().RT_SoftwareVersion);
		
		// Read from the current user's desktop settings; only w8Scaling is kept, logPixels is just
		// logged.
		w8Scaling = RegUtilLibrary.regGetIntValue(WinReg.HKEY_CURRENT_USER,"Control Panel\\Desktop","Win8DpiScaling");
		int logPixels = RegUtilLibrary.regGetIntValue(WinReg.HKEY_CURRENT_USER,"Control Panel\\Desktop","LogPixels");
		dpi = topDisplay.getDPI();
		System.out.println("DPI="+dpi+" with w8Scaling="+w8Scaling+" logPixels="+logPixels);
		// 96 DPI is the 100% baseline, so only other values, for example 120 at 125% scaling, need
		// Common.adjustForDPI.
		if (dpi.x!=96) {
			Common.adjustForDPI(this);
		}
		
	    Locale locale = Locale.getDefault();
	    // Null, blank and "en" all collapse to null, so "en" gives null while "fr" stays "fr".
	    if (locale==null) lang=null;
	    else lang = locale.getLanguage();
		if (lang!=null && lang.trim().length()==0) lang = null;
		if (lang!=null && lang.compareTo("en")==0) lang = null;
	    if (lang==null) System.out.println("Language: default (English)");
	    else System.out.println("Language: "+lang);
		
		Preferences prefs;
		prefs = Preferences.userRoot().node("/ycpct/ui");
		textScale = 100;
		boolean posDone = false;
		if (prefs!=null) {
			Rectangle r = new Rectangle(0,0,0,0);
			r.x = prefs.getInt("topShell.x",0);
			r.y = prefs.getInt("topShell.y",0);
			r.width = prefs.getInt("topShell.w",0);
			r.height = prefs.getInt("topShell.h",0);
			// On first run the keys are missing and getInt returns 0, so the shell keeps its
			// default size and position.
			if (r.width > 0 && r.height > 0) {
				topShell.setBounds(r);
				posDone = true;
			}
		}
		uiProg = null;
		// These defaults only survive if the settings node is null; inside the block a stored
		// value other than 1, including a missing one, turns the flag off.
		rememberThrottlePos = true;
		currentThrottleStyle = 0;
		restorePower = true;
		prefs = Preferences.userRoot().node("/ycpct/settings");
		if (prefs!=null) {
			currentThrottleStyle = prefs.getInt("throttleStyle",0);
			int rememberThrot = prefs.getInt("rememberThrottlePos",0);
			if (rememberThrot == 1) rememberThrottlePos = true;
			else rememberThrottlePos = false;
			int restorePwr = prefs.getInt("restorePower",0);
			if (restorePwr == 1) restorePower = true;
			else restorePower = false;
			
			int scale = prefs.getInt("textScale",100);
			// Out-of-range values such as 0 or 250 are ignored and 100 is kept.
			if (scale > 0 && scale < 200) textScale = scale;
		}
		yci = new YCImages(this, topDisplay);
		Util.allocateFonts(this);
		cursorWait = new Cursor(topDisplay,SWT.CURSOR_WAIT);
		cursorNormal = new Cursor(topDisplay,SWT.CURSOR_ARROW);
		// Created before the license is parsed because an invalid or expired result calls
		// uiLic.show().
		uiLic = new UILicense(this);
		prefs = Preferences.userRoot().node("/ycpct/license");
		if (prefs!=null) {
			licenseKey = prefs.get("license",null);
		}
		if (licenseKey==null) {
			licenseKey = "<"+RTStrings.get().RT_Unlicensed+">";
		}
		licRC = Util.parseLicense(this);
		// Codes other than 0, 1 and 2 print nothing and show no dialog.
		switch (licRC) {
		case 0: System.out.println("License OK"); break;
		case 1: System.out.println("License Invalid"); uiLic.show(); break;
		case 2: System.out.println("License Expired"); uiLic.show(); break;
		}
		// Both branches fill the same fields; the grey set uses equal red, green and blue values
		// throughout.
		if (incognito) {
			clr_hover = new Color(topDisplay, 220,220,220);
			clr_selected = new Color(topDisplay, 190,190,190);
			clr_hover_selected = new Color(topDisplay, 200, 200, 200);
			clr_YCGreen= new Color (topDisplay, 97,97,97);
			clr_white = new Color (topDisplay, 255, 255, 255);
			clr_YCRed = new Color(topDisplay, 85,85,85);
			clr_black = new Color (topDisplay, 0,0,0);
			clr_sync_unknown = new Color (topDisplay, 255,255,225);
			clr_sync_from_cfg = null;
			clr_sync_unwritten = new Color (topDisplay,221,221,221);
			clr_sync_written = new Color (topDisplay,255,255,255);
			clr_grey64 = new Color(topDisplay,64,64,64);
			clr_grey96 = new Color(topDisplay,96,96,96);
			clr_grey192 = new Color(topDisplay,192,192,192);
			clr_grey225 = new Color(topDisplay,225,225,225);
			clr_blue = new Color (topDisplay,75,75,75);
			clr_red_dark = new Color (topDisplay, 64,64,64);
			clr_blue_light = new Color (topDisplay, 170,170,170);
			clr_blue_mid = new Color (topDisplay, 194,194,194);
			clr_red = new Color (topDisplay, 85,85,85);
			clr_red_vdark = new Color (topDisplay, 43,43,43);
			clr_thr_green = new Color(topDisplay,85,85,85);
			clr_thr_lime = new Color(topDisplay,134,134,134);
			clr_thr_yellow = new Color(topDisplay,142,142,142);
			clr_thr_orange = new Color(topDisplay,142,142,142);
			clr_thr_red = new Color(topDisplay,98,98,98);
			clr_sync_red = new Color(topDisplay,152,152,152);
			clr_sync_green = new Color(topDisplay,203,203,203);
			clr_hoverBox = new Color(topDisplay,236,236,236);
		} else {
			clr_hover = new Color(topDisplay, 200,200,255);
			clr_selected = new Color(topDisplay, 150,150,220);
			clr_hover_selected = new Color(topDisplay, 175, 175, 235);
			clr_YCGreen= new Color (topDisplay, 89,131,71);
			clr_white = new Color (topDisplay, 255, 255, 255);
			clr_YCRed = new Color(topDisplay, 153,51,51);
			clr_black = new Color (topDisplay, 0,0,0);
			clr_sync_unknown = new Color (topDisplay, 255,255,225);
			clr_sync_from_cfg = null;
			clr_sync_unwritten = new Color (topDisplay,255,210,200);
			clr_sync_written = new Color (topDisplay,255,255,255);
			clr_grey64 = new Color(topDisplay,64,64,64);
			clr_grey96 = new Color(topDisplay,96,96,96);
			clr_grey192 = new Color(topDisplay,192,192,192);
			clr_grey225 = new Color(topDisplay,225,225,225);
			clr_blue = new Color (topDisplay,0,0,225);
			clr_red_dark = new Color (topDisplay, 192,0,0);
			clr_blue_light = new Color (topDisplay, 127,127,255);
			clr_blue_mid = new Color (topDisplay, 164,164,255);
			clr_red = new Color (topDisplay, 255,0,0);
			clr_red_vdark = new Color (topDisplay, 128,0,0);
			clr_thr_green = new Color(topDisplay,0,255,0);
			clr_thr_lime = new Color(topDisplay,147,254,1);
			clr_thr_yellow = new Color(topDisplay,248,254,1);
			clr_thr_orange = new Color(topDisplay,255,172,0);
			clr_thr_red = new Color(topDisplay,252,40,3);
			clr_sync_red = new Color(topDisplay,255,100,100);
			clr_sync_green = new Color(topDisplay,100,255,100);
			clr_hoverBox = new Color(topDisplay,235,255,220);
		}
		topShell.setText(RTStrings.get().RT_Title+" - "+RTStrings.get().RT_Language+" - "+RTStrings.get().RT_SoftwareVersion);
		topShell.setImage(yci.get(YCImages.ICON));
		dccSystem = new DCCSystem();
		prefs = Preferences.userRoot().node("/ycpct/settings");
		// POM writing and reading stay off unless the stored "pom" or "pomRead" value is exactly
		// 1.
		dccSystem.pomWrite = false;
		dccSystem.pomRead = false;
		if (prefs!=null) {
			dccSystem.systemType = prefs.getInt("systemType", 0);
			dccSystem.getPrefsConnection(prefs, null);
			int pomChk = prefs.getInt("pom",0);
			if (pomChk==1) dccSystem.pomWrite=true;
			else dccSystem.pomWrite=false;
			int pomReadChk = prefs.getInt("pomRead",0);
			if (pomReadChk==1) dccSystem.pomRead=true;
			else dccSystem.pomRead=false;
		}
		Util.loadDecoderTypes(this);
		lib = null;
		// A non-numeric argument is swallowed, leaving autoSelectLoco at 0 so no loco is
		// auto-selected.
		if (args!=null && args.length>0 && args[0]!=null) {
			try {
				autoSelectLoco = Integer.valueOf(args[0]);
			} catch (Exception e) {}
		}
		// UITop is built last, after settings and import dialogs exist and after the palette,
		// fonts and DCC system are ready.
		uiSettings = new UISettings(this);
		uiImport = new UIImport(this);
		uiTop = new UITop(this);
		// Registered before the shell opens so every close request can be vetoed by doExitApp.
		topShell.addListener(SWT.Close, closeListener);
		trackPlan = new TrackPlan();
		topShell.open();
		// The roster is loaded only after the shell is open and the UI built.
		Util.loadRoster(this,args);
		// Runs until the shell is disposed, sleeping whenever no event is pending.
		while (!topShell.isDisposed()) {
			if (!topDisplay.readAndDispatch())
				topDisplay.sleep();
		}
		try {
			// Disposal errors at shutdown are ignored.
			topDisplay.dispose();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Setting doit to false cancels the close, which happens when the user picks Cancel on an
	 * unsaved-changes prompt.
	 */
	Listener closeListener = new Listener() {
		public void handleEvent(Event e) {
			e.doit = doExitApp();
		}
	};
	
	/**
	 * Keeps at most one CV operation: any current one is disposed before the new one takes its
	 * place.
	 */
	public void startCVOperation(CVOperation cvOp) {
		if (cvOperation!=null) {
			cvOperation.dispose();
			cvOperation = null;
		}
		cvOperation = cvOp;
	}

	/**
	 * Returns whether the window may close; it returns true without prompts when the shell is
	 * already gone or its bounds are empty.
	 */
	public boolean doExitApp() {
		if (topShell==null || topShell.isDisposed()) {
		} else {
			System.out.println("CLOSING APPLICATION...");
			Rectangle r = topShell.getBounds();
			if (r!=null && r.width > 0 && r.height > 0) {
				Preferences prefs = Preferences.userRoot().node("/ycpct/ui");
				prefs.putInt("topShell.x",r.x);
				prefs.putInt("topShell.y",r.y);
				prefs.putInt("topShell.w",r.width);
				prefs.putInt("topShell.h",r.height);
				// Each dirty loco that has a roster row gets a Yes/No/Cancel prompt: Yes saves it,
				// No discards, Cancel aborts the whole exit. The bounds above are already stored
				// even if the exit is cancelled.
				Iterator<Loco> iterator = roster.iterator();
				while (iterator.hasNext()) {
					Loco loc = iterator.next();
					UILocoRow uiLocoRow = uiTop.uiRoster.findLocoRowForLoco(loc);
					if (uiLocoRow!=null && loc.isDirty) {
						MessageBox messageBox = new MessageBox(topShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
						messageBox.setText(RTStrings.get().RT_ConfirmUnsavedChangesActionTitle);
						String locoName = loc.name;
						// A null or blank name is shown as the localized "unnamed" text.
						if (locoName==null || (locoName!=null && locoName.trim().length()==0)) locoName = RTStrings.get().RT_Unnamed;
						messageBox.setMessage(RTStrings.get().RT_ConfirmUnsavedChangesActionMessage+" ("+locoName+")");
						int buttonID = messageBox.open();
						if (buttonID==SWT.CANCEL) {
							return false;
						} else if (buttonID==SWT.YES){
							uiTop.uiRoster.saveLoco(uiLocoRow);
						}
					}
				}
				System.out.println("CHECKING SYSTEM STATE... power="+dccSystem.trackPowerState);
				// Only asked when track power is on; Yes both records the off state and switches
				// the power off.
				if (dccSystem.trackPowerState==DCCSystem.POWER_STATE_ON) {
					MessageBox messageBox = new MessageBox(topShell, SWT.ICON_QUESTION|SWT.YES|SWT.NO);
					messageBox.setText(RTStrings.get().RT_SwitchOffTrackPowerTitle);
					messageBox.setMessage(RTStrings.get().RT_SwitchOffTrackPowerMsg);
					int buttonID = messageBox.open();
					if (buttonID==SWT.YES) {
						dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
						dccSystem.setPower(false);
					}
				}
				// Disconnects last, after any power-off command has been sent.
				if (dccSystem.connected) dccSystem.disconnect();
				return true;
			}
		}
		return true;
	}

	/**
	 * Renumbers the roster, tries the command-line loco selection, and if no DCC system is chosen
	 * (systemType 0) while the license is valid, offers to open the settings.
	 */
	public void continueStartUpActions() {
		Util.resequenceRoster(this);
		if (autoSelectLoco > 0) {
			// Cleared only on success, so a later call can retry the selection.
			if (autoSelectYCLoco(autoSelectLoco)) autoSelectLoco = 0;
		}
		if (dccSystem.systemType==0 && licRC==0) {
			// no DCC system chosen yet, offer to open the settings
			MessageBox messageBox = new MessageBox(topShell, SWT.ICON_QUESTION|SWT.YES|SWT.NO);
			messageBox.setText(RTStrings.get().RT_ChooseSystemTitle);
			messageBox.setMessage(RTStrings.get().RT_ChooseSystemMsg);
			int buttonID = messageBox.open();
			if (buttonID==SWT.YES) {
				uiSettings.open();
			}
		}
	}
	
	/**
	 * Finds the first loco whose name is "YC", a number, then a dash, for example "YC123-Mallard"
	 * gives substring(2,5) = "123" and matches locoNum 123, then clicks its roster row. Names
	 * whose middle part is empty or not a number are skipped by the caught exception. Returns
	 * false when nothing matches or the click fails.
	 */
	public boolean autoSelectYCLoco(int locoNum) {
		System.out.println("continueStartUpActions locoNum="+locoNum);
		if (locoNum>0 && roster!=null && !roster.isEmpty()) {
			Iterator<Loco> rosterIterator = roster.iterator();
			while (rosterIterator.hasNext()) {
				Loco loc = rosterIterator.next();
				if (loc.name.startsWith("YC")) {
					int pos = loc.name.indexOf('-');
					if (pos>0) {
						String justNum = loc.name.substring(2,pos);
						try {
							int justInt = Integer.valueOf(justNum);
							if (justInt==locoNum) {
								System.out.println("   this is it... clicking... "+justInt);
								if (!uiTop.uiRoster.mouseClickLoco(uiTop.uiRoster.findLocoRowForLoco(loc),false)) {
									return false; // failed to select loco
								}
								return true; // found loco and selected it
							}
						} catch (Exception e) {}
					}
				}
			}
			return false;
		} else return false;
	}

}
