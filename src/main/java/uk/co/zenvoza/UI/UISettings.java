/*
 * Shows a modal settings dialog and applies or stores what the user picks there. The choices cover
 * the DCC system and its connection (serial port, or IP address and port), the license key, the
 * decoder-types and roster folders, throttle style, text scale, power restore and
 * programming-on-main options. open builds every widget from fields of the main object. The shared
 * listeners handle clicks and edits while the dialog is up, and OK copies the values back to main
 * and to the Java Preferences node. The dialog can also fetch a version file over HTTP, download a
 * newer decoder-definitions zip or installer on a background daemon thread, and finish the job in
 * continueDDDownload or continueSWDownload. Those later calls depend on the static tempDir,
 * zipFile and exeFile left by the matching check method.
 */
package uk.co.zenvoza.UI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.hardware.CommSerial;
import uk.co.zenvoza.hardware.DCCSystem;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.HttpDownloadUtility;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

/**
 * One instance backs one dialog: open sets shell and creates the widgets, every listener reads
 * those widgets, and closeListener disposes the shell and nulls it again.
 */
public class UISettings {

	/**
	 * Application object holding the state this dialog reads on open and writes back, such as
	 * dccSystem, licenseKey, roster, fonts, colours and images.
	 */
	PCTMain main;
	
	private Shell shell;
	private Composite compGreen;
	private Composite compRed;
	private Label labTitlePic;
	private Label labSettingsPic;
	private Label labTitle;

	private Label labSystem;
	private Combo comboSystem;
	private Label labPort;
	private Combo comboPort;
	private Text txtIPAddr;
	private Label labIPPort;
	private Text txtIPPort;
	
	private Label labLic;
	private Text txtLic;
	
	private Label labSysPic;
	private Label labRosterFolderPrompt;
	private Label labRosterFolder;
	private Label labDecTypesFolderPrompt;
	private Label labDecTypesFolder;
	private Button butSetRosterFolder;
	private Button butSetDecTypesFolder;
	private Button butDecTypesCheckForUpdates;
	private Button butDefaultRosterFolder;
	private Button butDefaultDecTypesFolder;
	private Button butExportRoster;
	
	private Link linkReleaseNotes;

	private Button butRestorePower;
	
	private Button butPOMWrite;
	/**
	 * Staged programming-on-main write choice: checkbox clicks change only this field, and OK
	 * copies it to main.dccSystem.pomWrite.
	 */
	private boolean pomWrite;
	private Button butPOMRead;
	/**
	 * Staged read counterpart of pomWrite; hideOrShowConnectionControls also forces it to false
	 * when the chosen system lacks support.
	 */
	private boolean pomRead;

	
	private Button butRememberThrottlePos;
	
	private Label labSWVersionPrompt;
	private Label labSWVersion;
	private Button butCheckSWUpdates;
	
	private Label labThrottleStyle;
	private Combo comboThrottleStyle;

	private Label labTextScaling;
	private Combo comboTextScaling;
	private Label labTextScaleInfo;
	
	
	private Button butOK;
	private Button butCancel;
	
	
	/**
	 * Static, so a value set by a check method is still there when the later continue method runs;
	 * both update flows share this folder.
	 */
	static String tempDir;
	static String exeFile;
	static String zipFile;
	
	/**
	 * Key in main when open ran; it is put back into main.licenseKey whenever a typed key fails
	 * Util.parseLicense.
	 */
	private String licOnOpen;
	
	
	/**
	 * Stores the owner only; no widgets exist until open is called.
	 */
	public UISettings(PCTMain mainIn) {
		this.main = mainIn;
	}

	
	/**
	 * Opens the settings dialog
	 * - sets up the UI
	 */
	public void open() {
		
		// The application-modal style blocks input to the application's other windows while the
		// dialog is open.
		shell = new Shell(PCTMain.topDisplay, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(RTStrings.get().RT_Settings);
		shell.setSize(Common.SETTINGS_WIDTH, Common.SETTINGS_HEIGHT);

		// The same node also receives the position from closeListener and the settings saved on
		// OK; the -1 defaults mean no position was ever saved.
		Preferences prefs = Preferences.userRoot().node("/ycpct/settings");
		int posX = prefs.getInt("x", -1);
		int posY = prefs.getInt("y", -1);
		// Any negative coordinate, saved or defaulted, falls back to (100, 100).
		if (posX < 0 || posY < 0) {
			posX = 100;
			posY = 100;
		}
		shell.setLocation(posX, posY);

		// Runs both for a title-bar close and for closeSettings, so the position is saved on every
		// exit path.
		shell.addListener(SWT.Close, closeListener);

		FormLayout layout;
		FormData fd;
		
		layout = new FormLayout();
		shell.setLayout(layout);

		// Header band: the green strip is 65 px adjusted for DPI, the 5 px red strip attaches
		// under it, and the first form row attaches its top to compRed.
		compGreen = new Composite(shell, SWT.NONE);
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.height = Util.adjustForDPI(main, 65);
		fd.right = new FormAttachment(100, 0);
		compGreen.setLayoutData(fd);
		compGreen.setBackground(main.clr_YCGreen);

		layout = new FormLayout();
		compGreen.setLayout(layout);

		compRed = new Composite(shell, SWT.NONE);
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(compGreen, 0);
		fd.height = Util.adjustForDPI(main, 5);
		fd.right = new FormAttachment(100, 0);
		compRed.setLayoutData(fd);
		compRed.setBackground(main.clr_YCRed);

		labTitlePic = new Label(compGreen, SWT.NONE);
		labTitlePic.setImage(main.yci.get(YCImages.TITLE));
		fd = new FormData();
		fd.left = new FormAttachment(0, 5);
		fd.top = new FormAttachment(0, 5);
		labTitlePic.setLayoutData(fd);

		labTitle = new Label(compGreen, SWT.NONE);
		labTitle.setFont(main.fontTitle);
		labTitle.setText(RTStrings.get().RT_SettingsDlgTitle);
		labTitle.setBackground(main.clr_YCGreen);
		fd = new FormData();
		fd.left = new FormAttachment(labTitlePic, 10);
		fd.top = new FormAttachment(0, 25);
		labTitle.setLayoutData(fd);

		labSettingsPic = new Label(compGreen, SWT.NONE);
		labSettingsPic.setImage(main.yci.get(YCImages.SETTINGS));
		fd = new FormData();
		fd.right = new FormAttachment(100, -5);
		fd.top = new FormAttachment(0, 5);
		labSettingsPic.setLayoutData(fd);
		labSettingsPic.setBackground(main.clr_YCGreen);

		// Each row puts a fixed-width prompt 25 px from the left edge and attaches its control to
		// the prompt's right side. Its top attaches to a widget of the row above, so moving a row
		// means re-attaching the top of the next row as well.
		labSystem = new Label(shell, SWT.NONE);
		labSystem.setFont(main.fontNormal);
		labSystem.setText(RTStrings.get().RT_PromptSYSTEM);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.width = Common.SZ200;
		fd.top = new FormAttachment(compRed, 25);
		fd.height = Common.FIELD_HEIGHT;
		labSystem.setLayoutData(fd);
		
		comboSystem = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		comboSystem.setFont(main.fontNormal);
		// The items come from dccSystem.getSystems. The current name comes from the stored
		// systemType, and a null name leaves the combo blank.
		String[] sysItems = main.dccSystem.getSystems();
		comboSystem.setItems(sysItems);
		String currentSys = DCCSystem.getSystemName(main.dccSystem.systemType);
		if (currentSys != null) {
			comboSystem.setText(currentSys);
		}
		else {
			comboSystem.setText("");
		}
		fd = new FormData();
		fd.left = new FormAttachment(labSystem, Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(compRed, 25);
		fd.width = Common.SZ250;
		comboSystem.setLayoutData(fd);

		// Sits right of the system combo until hideOrShowConnectionControls re-anchors it;
		// setSysPic fills in the image.
		labSysPic = new Label(shell, SWT.NONE);
		fd = new FormData();
		fd.left = new FormAttachment(comboSystem, Common.STANDARD_H_SEPARATION_MORE);
		fd.top = new FormAttachment(compRed, 25);
		fd.width = Common.SZ60;
		fd.height = Common.SZ60;
		labSysPic.setLayoutData(fd);
		setSysPic();

		////////////////////
		
		labPort = new Label(shell, SWT.NONE);
		labPort.setFont(main.fontNormal);

		// A shared-socket connection gets the IP-address prompt and every other type gets the port
		// prompt; hideOrShowConnectionControls repeats this choice, so the two places must agree.
		int connType = main.dccSystem.getConnectionType(DCCSystem.convertSystemNameToType(currentSys));
		switch (connType) {
		case DCCSystem.CONN_TYPE_SHARED_SOCKET:  // IP connection
			labPort.setText(RTStrings.get().RT_PromptIPAddr);
			break;
			
		default:
			labPort.setText(RTStrings.get().RT_PromptPORT);
			break;
		}
		
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.width = Common.SZ200;
		fd.top = new FormAttachment(comboSystem, Common.STANDARD_V_SEPARATION);
		fd.height = Common.FIELD_HEIGHT;
		labPort.setLayoutData(fd);

		// txtIPAddr and comboPort share the same left and top attachments and overlap;
		// hideOrShowConnectionControls makes exactly one of them visible.
		txtIPAddr = new Text(shell, SWT.NONE|SWT.BORDER);
		txtIPAddr.setFont(main.fontNormal);
		String ipAddr = "";
		if (main.dccSystem.ipAddr != null) {
			ipAddr = main.dccSystem.ipAddr;
		}
		txtIPAddr.setText(ipAddr);
		fd = new FormData();
		fd.left = new FormAttachment(labPort, Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(comboSystem, Common.STANDARD_V_SEPARATION);
		fd.width = Common.SZ250;
		fd.height = Common.FIELD_HEIGHT;
		txtIPAddr.setLayoutData(fd);


		labIPPort = new Label(shell, SWT.NONE);
		labIPPort.setFont(main.fontNormal);
		labIPPort.setText(RTStrings.get().RT_PromptIPPort);  // IP Port = 
		fd = new FormData();
		fd.left = new FormAttachment(txtIPAddr, Common.STANDARD_H_SEPARATION_MORE);
		fd.width = Common.SZ50;
		fd.top = new FormAttachment(comboSystem, Common.STANDARD_V_SEPARATION);
		fd.height = Common.FIELD_HEIGHT;
		labIPPort.setLayoutData(fd);

		txtIPPort = new Text(shell, SWT.NONE|SWT.BORDER);
		txtIPPort.setFont(main.fontNormal);
		
		String ipPort = "";
		// A port of 0 or less is shown blank rather than as a number.
		if (main.dccSystem.ipPort > 0) {
			ipPort = "" + main.dccSystem.ipPort;
		}
		txtIPPort.setText(ipPort);
		
		fd = new FormData();
		fd.left = new FormAttachment(labIPPort, Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(comboSystem, Common.STANDARD_V_SEPARATION);
		fd.width = Common.STANDARD_CV_FIELD_WIDTH;
		fd.height = Common.FIELD_HEIGHT;
		txtIPPort.setLayoutData(fd);
		
		comboPort = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		comboPort.setFont(main.fontNormal);
		// The port list is read fresh from CommSerial.getPorts, and the current name is derived
		// from the stored comPort number.
		String[] portItems = CommSerial.getPorts();
		comboPort.setItems(portItems);
		String currentPort = CommSerial.getPort(main.dccSystem.comPort);
		// An item matches when it equals the current name exactly, or starts with that name plus a
		// space; for example a current name COM3 picks an item COM3 USB Serial. If nothing
		// matches, the text stays unset. The else branch runs only for a null name or an empty
		// list.
		if (currentPort != null && portItems.length > 0) {
			for (int i = 0; i < portItems.length; i++) {
				if (portItems[i].compareTo(currentPort) == 0) {
					// Direct match
					comboPort.setText(currentPort);
					break;
				}
				else if (portItems[i].startsWith(currentPort + " ")) {
					// We know name of device
					comboPort.setText(portItems[i]);
					break;
				}
			}
		}
		else {
			comboPort.setText("");
		}
		fd = new FormData();
		fd.left = new FormAttachment(labPort, Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(comboSystem, Common.STANDARD_V_SEPARATION);
		fd.width = Common.SZ250;
		comboPort.setLayoutData(fd);
		
		
		////////////////////

		labLic = new Label(shell, SWT.NONE);
		labLic.setFont(main.fontNormal);
		labLic.setText(RTStrings.get().RT_PromptLICENSE);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.width = Common.SZ200;
		// Ten vertical separations leave a wide gap below the connection row.
		fd.top = new FormAttachment(comboPort, Common.STANDARD_V_SEPARATION * 10);
		fd.height = Common.FIELD_HEIGHT;
		labLic.setLayoutData(fd);

		txtLic = new Text(shell, SWT.NONE|SWT.BORDER);
		txtLic.setFont(main.fontNormal);
		// The key is captured before it is shown. The field shows the key, then " - ", then the
		// COMPUTERNAME environment variable.
		licOnOpen = main.licenseKey;
		txtLic.setText(main.licenseKey + " - " + System.getenv("COMPUTERNAME"));
		fd = new FormData();
		fd.left = new FormAttachment(labLic, Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(comboPort, Common.STANDARD_V_SEPARATION * 10);
		fd.width = Common.SZ400;
		fd.height = Common.FIELD_HEIGHT;
		txtLic.setLayoutData(fd);



		labDecTypesFolderPrompt = new Label(shell, SWT.NONE);
		labDecTypesFolderPrompt.setFont(main.fontNormal);
		labDecTypesFolderPrompt.setText(RTStrings.get().RT_PromptDecTypesFolder);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.width = Common.SZ200;
		fd.top = new FormAttachment(txtLic, Common.STANDARD_V_SEPARATION * 10);
		fd.height = Common.FIELD_HEIGHT;
		labDecTypesFolderPrompt.setLayoutData(fd);


		// The decoder-types row is laid out right to left: the update button sits on the right
		// margin, Reset to its left, "..." to the left of that, and the folder label stretches
		// between the prompt and "...".
		butDecTypesCheckForUpdates = new Button(shell, SWT.PUSH);
		butDecTypesCheckForUpdates.setFont(main.fontNormal);
		butDecTypesCheckForUpdates.setText(RTStrings.get().RT_CheckForUpdates + "...");
		fd = new FormData();
		fd.right = new FormAttachment(100, -25);
		fd.width = Common.SZ125;
		fd.top = new FormAttachment(txtLic, Common.STANDARD_V_SEPARATION * 10);
		fd.height = Common.BUTTON_HEIGHT;
		butDecTypesCheckForUpdates.setLayoutData(fd);


		butDefaultDecTypesFolder = new Button(shell, SWT.PUSH);
		butDefaultDecTypesFolder.setFont(main.fontNormal);
		butDefaultDecTypesFolder.setText(RTStrings.get().RT_Reset);
		fd = new FormData();
		fd.right = new FormAttachment(butDecTypesCheckForUpdates, -Common.STANDARD_H_SEPARATION);
		fd.width = Common.SZ70;
		fd.top = new FormAttachment(txtLic, Common.STANDARD_V_SEPARATION * 10);
		fd.height = Common.BUTTON_HEIGHT;
		butDefaultDecTypesFolder.setLayoutData(fd);


		butSetDecTypesFolder = new Button(shell, SWT.PUSH);
		butSetDecTypesFolder.setFont(main.fontNormal);
		butSetDecTypesFolder.setText("...");
		fd = new FormData();
		fd.right = new FormAttachment(butDefaultDecTypesFolder, -Common.STANDARD_H_SEPARATION);
		fd.width = Common.SZ30;
		fd.top = new FormAttachment(txtLic, Common.STANDARD_V_SEPARATION * 10);
		fd.height = Common.BUTTON_HEIGHT;
		butSetDecTypesFolder.setLayoutData(fd);


		labDecTypesFolder = new Label(shell, SWT.BORDER);
		labDecTypesFolder.setFont(main.fontNormal);
		// The label holds only a candidate path; nothing is stored until OK passes its text to
		// Util.setDecTypesFolder.
		labDecTypesFolder.setText(Util.getDecTypesFolder(main));
		fd = new FormData();
		fd.left = new FormAttachment(labDecTypesFolderPrompt, Common.STANDARD_H_SEPARATION);
		fd.right = new FormAttachment(butSetDecTypesFolder, -Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(txtLic, Common.STANDARD_V_SEPARATION * 10);
		fd.height = Common.FIELD_HEIGHT;
		labDecTypesFolder.setLayoutData(fd);


		////////////////////


		labRosterFolderPrompt = new Label(shell, SWT.NONE);
		labRosterFolderPrompt.setFont(main.fontNormal);
		labRosterFolderPrompt.setText(RTStrings.get().RT_PromptRosterFolder);  // Roster Folder = 
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.width = Common.SZ200;
		// This row attaches below the decoder row's "..." button rather than its label, with two
		// separations.
		fd.top = new FormAttachment(butSetDecTypesFolder, Common.STANDARD_V_SEPARATION * 2);
		fd.height = Common.FIELD_HEIGHT;
		labRosterFolderPrompt.setLayoutData(fd);


		butExportRoster = new Button(shell, SWT.PUSH);
		butExportRoster.setFont(main.fontNormal);
		butExportRoster.setText(RTStrings.get().RT_ExportRoster + "...");
		fd = new FormData();
		fd.right = new FormAttachment(100, -25);
		fd.width = Common.SZ125;
		fd.top = new FormAttachment(butSetDecTypesFolder, Common.STANDARD_V_SEPARATION * 2);
		fd.height = Common.BUTTON_HEIGHT;
		butExportRoster.setLayoutData(fd);

		
		butDefaultRosterFolder = new Button(shell, SWT.PUSH);
		butDefaultRosterFolder.setFont(main.fontNormal);
		butDefaultRosterFolder.setText(RTStrings.get().RT_Reset);
		fd = new FormData();
		fd.right = new FormAttachment(butExportRoster, -Common.STANDARD_H_SEPARATION);
		fd.width = Common.SZ70;
		fd.top = new FormAttachment(butSetDecTypesFolder, Common.STANDARD_V_SEPARATION * 2);
		fd.height = Common.BUTTON_HEIGHT;
		butDefaultRosterFolder.setLayoutData(fd);

		
		butSetRosterFolder = new Button(shell, SWT.PUSH);
		butSetRosterFolder.setFont(main.fontNormal);
		butSetRosterFolder.setText("...");
		fd = new FormData();
		fd.right = new FormAttachment(butDefaultRosterFolder, -Common.STANDARD_H_SEPARATION);
		fd.width = Common.SZ30;
		fd.top = new FormAttachment(butSetDecTypesFolder, Common.STANDARD_V_SEPARATION * 2);
		fd.height = Common.BUTTON_HEIGHT;
		butSetRosterFolder.setLayoutData(fd);

		
		labRosterFolder = new Label(shell, SWT.BORDER);
		labRosterFolder.setFont(main.fontNormal);
		// Like the decoder folder, this path is staged in the label until OK passes it to
		// Util.setRosterFolder.
		labRosterFolder.setText(Util.getRosterFolder(main));
		fd = new FormData();
		fd.left = new FormAttachment(labRosterFolderPrompt, Common.STANDARD_H_SEPARATION);
		fd.right = new FormAttachment(butSetRosterFolder, -Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(butSetDecTypesFolder, Common.STANDARD_V_SEPARATION * 2);
		fd.height = Common.FIELD_HEIGHT;
		labRosterFolder.setLayoutData(fd);


		////////////////////
		
		
		
		labThrottleStyle = new Label(shell, SWT.NONE);
		labThrottleStyle.setFont(main.fontNormal);
		labThrottleStyle.setText(RTStrings.get().RT_PromptThrottleStyle);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.width = Common.SZ200;
		fd.top = new FormAttachment(labRosterFolder, Common.STANDARD_V_SEPARATION);
		fd.height = Common.FIELD_HEIGHT;
		labThrottleStyle.setLayoutData(fd);
		
		comboThrottleStyle = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		comboThrottleStyle.setFont(main.fontNormal);
		String[] throttleStyleItems = Util.getThrottleStyles();
		comboThrottleStyle.setItems(throttleStyleItems);
		// The stored style is converted to display text so it can be compared with the combo
		// items; without an exact match the combo stays unset.
		String currentThrottleStyle = Util.convertThrottleStyleToDisplayText(
				Util.getCurrentThrottleStyle(main));
		if (currentThrottleStyle != null && throttleStyleItems.length > 0) {
			for (int i = 0; i < throttleStyleItems.length; i++) {
				if (throttleStyleItems[i].compareTo(currentThrottleStyle) == 0) {
					// Direct match
					comboThrottleStyle.setText(currentThrottleStyle);
					break;
				}
			}
		}
		else {
			comboThrottleStyle.setText("");
		}
		fd = new FormData();
		fd.left = new FormAttachment(labThrottleStyle, Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(labRosterFolder, Common.STANDARD_V_SEPARATION);
		fd.width = Common.SZ100;
		comboThrottleStyle.setLayoutData(fd);
		

		butRememberThrottlePos = new Button(shell, SWT.CHECK);
		butRememberThrottlePos.setFont(main.fontNormal);
		butRememberThrottlePos.setText(RTStrings.get().RT_RememberThrottlePos);
		// Unlike the POM options, clicking this box changes main.rememberThrottlePos at once; OK
		// only persists it.
		butRememberThrottlePos.setSelection(main.rememberThrottlePos);
		fd = new FormData();
		fd.left = new FormAttachment(comboThrottleStyle, Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(labRosterFolder, Common.STANDARD_V_SEPARATION + 3);
		butRememberThrottlePos.setLayoutData(fd);


		////////////////////


		labSWVersionPrompt = new Label(shell, SWT.NONE);
		labSWVersionPrompt.setFont(main.fontNormal);
		labSWVersionPrompt.setText(RTStrings.get().RT_PromptSWVer);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.width = Common.SZ200;
		fd.top = new FormAttachment(comboThrottleStyle, Common.STANDARD_V_SEPARATION);
		fd.height = Common.FIELD_HEIGHT;
		labSWVersionPrompt.setLayoutData(fd);


		labSWVersion = new Label(shell, SWT.BORDER);
		labSWVersion.setFont(main.fontNormal);
		labSWVersion.setText(RTStrings.get().RT_SoftwareVersion);
		fd = new FormData();
		fd.left = new FormAttachment(labSWVersionPrompt, Common.STANDARD_H_SEPARATION);
		// The right offset equals the update button's width plus its 25 px margin plus one
		// separation, so the version label ends just before that button.
		fd.right = new FormAttachment(100, -(Common.STANDARD_H_SEPARATION + 25 + Common.SZ125));
		fd.top = new FormAttachment(comboThrottleStyle, Common.STANDARD_V_SEPARATION);
		fd.height = Common.FIELD_HEIGHT;
		labSWVersion.setLayoutData(fd);


		butCheckSWUpdates = new Button(shell, SWT.PUSH);
		butCheckSWUpdates.setFont(main.fontNormal);
		butCheckSWUpdates.setText(RTStrings.get().RT_CheckForUpdates);
		fd = new FormData();
		fd.right = new FormAttachment(100, -25);
		fd.width = Common.SZ125;
		fd.top = new FormAttachment(comboThrottleStyle, Common.STANDARD_V_SEPARATION);
		fd.height = Common.BUTTON_HEIGHT;
		butCheckSWUpdates.setLayoutData(fd);
		
		
		// Wrapping the text in <A> tags makes the whole text a clickable link, handled by
		// listener.
		linkReleaseNotes = new Link(shell, SWT.DROP_DOWN);
		linkReleaseNotes.setFont(main.fontNormal);
		linkReleaseNotes.setText("<A>" + RTStrings.get().RT_ViewReleaseNotes + "</A>");
		fd = new FormData();
		fd.right = new FormAttachment(100, -25);
		fd.top = new FormAttachment(butCheckSWUpdates, Common.STANDARD_V_SEPARATION);
		fd.height = Common.BUTTON_HEIGHT;
		linkReleaseNotes.setLayoutData(fd);

		
		////////////////////

		
		butRestorePower = new Button(shell, SWT.CHECK);
		butRestorePower.setFont(main.fontNormal);
		butRestorePower.setText(RTStrings.get().RT_RestorePower);
		butRestorePower.setSelection(main.restorePower);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.top = new FormAttachment(butCheckSWUpdates, Common.STANDARD_V_SEPARATION + 3); 
		butRestorePower.setLayoutData(fd);

		
		
		labTextScaling = new Label(shell, SWT.NONE);
		labTextScaling.setFont(main.fontNormal);
		labTextScaling.setText(RTStrings.get().RT_PromptTextScale);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.width = Common.SZ200;
		fd.top = new FormAttachment(butRestorePower, Common.STANDARD_V_SEPARATION + 10);
		fd.height = Common.FIELD_HEIGHT;
		labTextScaling.setLayoutData(fd);
		
		comboTextScaling = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		comboTextScaling.setFont(main.fontNormal);
		String[] textScalingItems = Util.getTextScalingOptions();
		comboTextScaling.setItems(textScalingItems);
		// The current scale is formatted like the items, so a textScale of 125 gives "125%". The
		// else branch runs only when the option list is empty and sets "100%"; a value with no
		// matching item leaves the combo unset.
		String scale = main.textScale + "%";
		if (scale != null && textScalingItems.length > 0) {
			for (int i = 0; i < textScalingItems.length; i++) {
				if (textScalingItems[i].compareTo(scale) == 0) {
					// Direct match
					comboTextScaling.setText(scale);
					break;
				}
			}
		}
		else {
			comboTextScaling.setText("100%");
		}
		fd = new FormData();
		fd.left = new FormAttachment(labTextScaling, Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(butRestorePower, Common.STANDARD_V_SEPARATION + 10);
		fd.width = Common.SZ100;
		comboTextScaling.setLayoutData(fd);
		
		
		labTextScaleInfo = new Label(shell, SWT.NONE);
		labTextScaleInfo.setFont(main.fontNormal);
		labTextScaleInfo.setText(RTStrings.get().RT_PromptTextScaleInfo);
		fd = new FormData();
		fd.left = new FormAttachment(comboTextScaling, Common.STANDARD_H_SEPARATION);
		fd.top = new FormAttachment(butRestorePower, Common.STANDARD_V_SEPARATION + 10);
		fd.height = Common.FIELD_HEIGHT;
		labTextScaleInfo.setLayoutData(fd);
		

		////////////////////
			
		butPOMWrite = new Button(shell, SWT.CHECK);
		butPOMWrite.setFont(main.fontNormal);
		butPOMWrite.setText(RTStrings.get().RT_POM);
		// The staged flag starts from the system's current value, so OK without touching the box
		// keeps that value.
		pomWrite = main.dccSystem.pomWrite;
		butPOMWrite.setSelection(main.dccSystem.pomWrite);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.top = new FormAttachment(labTextScaleInfo, Common.STANDARD_V_SEPARATION + 3);
		butPOMWrite.setLayoutData(fd);

		butPOMRead = new Button(shell, SWT.CHECK);
		butPOMRead.setFont(main.fontNormal);
		butPOMRead.setText(RTStrings.get().RT_POMREAD);
		pomRead = main.dccSystem.pomRead;
		butPOMRead.setSelection(main.dccSystem.pomRead);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.top = new FormAttachment(butPOMWrite, Common.STANDARD_V_SEPARATION + 3);
		butPOMRead.setLayoutData(fd);
		
		// Must come after both POM checkboxes are created, because it shows, hides and may clear
		// them. It also moves labSysPic for IP systems.
		hideOrShowConnectionControls(currentSys);
		
			
		// Cancel is pinned to the bottom-right corner and OK attaches to its left.
		butCancel = new Button(shell, SWT.PUSH);
		butCancel.setFont(main.fontNormal);
		butCancel.setText(RTStrings.get().RT_Cancel);
		fd = new FormData();
		fd.right = new FormAttachment(100, -25);
		fd.bottom = new FormAttachment(100, -25);
		fd.width = Common.SZ80;
		fd.height = Common.BUTTON_HEIGHT;
		butCancel.setLayoutData(fd);

		
		butOK = new Button(shell, SWT.PUSH);
		butOK.setFont(main.fontNormal);
		butOK.setText(RTStrings.get().RT_OK);
		fd = new FormData();
		fd.right = new FormAttachment(butCancel, -Common.STANDARD_H_SEPARATION);
		fd.bottom = new FormAttachment(100, -25);
		fd.width = Common.SZ80;
		fd.height = Common.BUTTON_HEIGHT;
		butOK.setLayoutData(fd);


		// Listeners are attached only after every initial text is set, so those setText calls
		// never reach modListener. Otherwise they would reload connection prefs and could pop up
		// the not-implemented box during open.
		comboSystem.addModifyListener(modListener);
		butOK.addSelectionListener(butSelListener);
		butCancel.addSelectionListener(butSelListener);
		butSetRosterFolder.addSelectionListener(butSelListener);
		butSetDecTypesFolder.addSelectionListener(butSelListener);
		butDecTypesCheckForUpdates.addSelectionListener(butSelListener);
		butDefaultRosterFolder.addSelectionListener(butSelListener);
		butDefaultDecTypesFolder.addSelectionListener(butSelListener);
		butExportRoster.addSelectionListener(butSelListener);
		butCheckSWUpdates.addSelectionListener(butSelListener);
		butRememberThrottlePos.addSelectionListener(butSelListener);
		linkReleaseNotes.addListener(SWT.Selection, listener);
		butRestorePower.addSelectionListener(butSelListener);
		butPOMWrite.addSelectionListener(butSelListener);
		butPOMRead.addSelectionListener(butSelListener);
		// The license field has two listeners: each edit reparses it and colours the text, and
		// losing focus reparses it again and reports the result in a message box.
		txtLic.addModifyListener(modListener);
		txtLic.addFocusListener(focusListener);
		comboThrottleStyle.addModifyListener(modListener);

		shell.open();
	}



	/**
	 * Switches the connection row between the IP form and the serial form for the given system
	 * name, then shows the POM checkboxes only where supported; it is called from open and on
	 * every system change.
	 */
	private void hideOrShowConnectionControls(String sysName) {
		
		int connType = main.dccSystem.getConnectionType(DCCSystem.convertSystemNameToType(sysName));		
		switch (connType) {
		case DCCSystem.CONN_TYPE_SHARED_SOCKET:  // IP connection
			
			comboPort.setVisible(false);
			txtIPAddr.setVisible(true);
			labIPPort.setVisible(true);
			txtIPPort.setVisible(true);
			
			labPort.setText(RTStrings.get().RT_PromptIPAddr);  // IP Address = 
			
			// The IP row is wider than the combo, so the picture is anchored after txtIPPort; the
			// default branch anchors it after comboSystem again.
			FormData fd = new FormData();
			fd.left = new FormAttachment(txtIPPort, Common.STANDARD_H_SEPARATION_MORE);
			fd.top = new FormAttachment(compRed, 25);
			fd.width = Common.SZ60;
			fd.height = Common.SZ60;
			labSysPic.setLayoutData(fd);
			break;
			
		default:
			
			comboPort.setVisible(true);
			txtIPAddr.setVisible(false);
			labIPPort.setVisible(false);
			txtIPPort.setVisible(false);
			
			labPort.setText(RTStrings.get().RT_PromptPORT);  // Port = 
			
			// Reuses the fd declared in the IP case: the cases of a Java switch share one scope,
			// and this branch assigns fd before using it.
			fd = new FormData();
			fd.left = new FormAttachment(comboSystem, Common.STANDARD_H_SEPARATION_MORE);
			fd.top = new FormAttachment(compRed, 25);
			fd.width = Common.SZ60;
			fd.height = Common.SZ60;
			labSysPic.setLayoutData(fd);
			break;
		}
		
		// Hide or Show POM options based on system type
		System.out.println("POM? system is " +sysName);
		// When POM read is unsupported, main.dccSystem.pomRead and the staged flag are both
		// cleared right away, so the value stays cleared even if the dialog is then cancelled.
		if (main.dccSystem.supportsPomRead(sysName)) {
			butPOMRead.setVisible(true);
		}
		else {
			butPOMRead.setVisible(false);
			pomRead = main.dccSystem.pomRead = false;  // Default to no POMREAD unless supported
			butPOMRead.setSelection(main.dccSystem.pomRead);
		}
		
		if (main.dccSystem.supportsPomWrite(sysName)) {
			butPOMWrite.setVisible(true);
		}
		else {
			butPOMWrite.setVisible(false);
			pomWrite = main.dccSystem.pomWrite = false;  // Default to no POMWRITE unless supported
			butPOMWrite.setSelection(main.dccSystem.pomWrite);
		}

		// Re-runs the form layout so the new FormData for labSysPic and the visibility changes
		// take effect.
		shell.layout();
	}

	
	
	////////////////////////////////////////////////////////////////////////////


	SelectionListener butSelListener = new SelectionListener()
	{	
		// Dispatches on which widget fired; OK applies everything, and the other buttons either
		// change staged values or start side tasks.
		public void widgetSelected(SelectionEvent e)
		{
			if (e.widget.equals(butOK)) {
				
				// The POM flags staged by checkbox clicks are committed first.
				main.dccSystem.pomWrite = pomWrite;
				main.dccSystem.pomRead = pomRead;

				
				String sys = comboSystem.getText();
				// A negative type means the name was not recognised, and the current system type
				// is then left as it is.
				if (sys != null) {
					int sysType = DCCSystem.convertSystemNameToType(sys);
					if (sysType >= 0) {
						main.dccSystem.setSystemType(sysType);
					}
				}
				
				// Only the visible control is read, so a hidden port combo never overrides an IP
				// system and a hidden IP field never overrides a serial one.
				if (comboPort != null && comboPort.isVisible()) {
					String port = comboPort.getText();
					// For example "COM3 USB Serial" becomes "3 USB Serial", then "3", so setPort
					// receives 3; text that doesn't start with COM is ignored.
					if (port != null && port.startsWith("COM")) {
						port = port.substring(3); // Strip off COM prefix
						int pos = port.indexOf(" ");  // Separator between port and device if possible
						if (pos > 0) {
							port = port.substring(0, pos);
						}
						main.dccSystem.setPort(Integer.valueOf(port));
					}
				}
				
				if (txtIPAddr != null && txtIPAddr.isVisible()) {
					main.dccSystem.setIPAddr(txtIPAddr.getText());
					main.uiTop.uiUnit.updateSystemDetails();
				}
				
				if (txtIPPort != null && txtIPPort.isVisible()) {
					try {
						// A port is stored only when it lies between 1 and 32767, while
						// updateSystemDetails still runs for any numeric text; non-numeric text
						// throws and is caught, skipping both.
						int ipPort = Integer.valueOf(txtIPPort.getText());				
						if (ipPort > 0 && ipPort < 32768) {
							main.dccSystem.setIPPort(ipPort);
						}
						main.uiTop.uiUnit.updateSystemDetails();
					}
					catch (Exception ex) {
						// Ignore a non-numeric IP port
					}
				}

				Util.setRosterFolder(main, labRosterFolder.getText());
				
				Util.setDecTypesFolder(main, labDecTypesFolder.getText());
				
				String newThrottleStyle = comboThrottleStyle.getText();
				main.currentThrottleStyle = Util.convertThrottleStyleFromDisplayText(newThrottleStyle);
				
				main.restorePower = butRestorePower.getSelection();
				
				String scale = comboTextScaling.getText();

				// Every widget value is read before this point, because closing runs closeListener
				// and disposes the shell and its children; after it only main fields are used.
				closeSettings();
				
				Preferences prefs = Preferences.userRoot().node("/ycpct/settings");
				// Each boolean is stored as 1 or 0 under its own key in the settings node.
				prefs.putInt("systemType", main.dccSystem.systemType);
				prefs.putInt("throttleStyle", main.currentThrottleStyle);
				int remThrot = 0;
				if (main.rememberThrottlePos) {
					remThrot = 1;
				}
				prefs.putInt("rememberThrottlePos", remThrot);
				
				int restorePwr = 0;
				if (main.restorePower) {
					restorePwr = 1;
				}
				prefs.putInt("restorePower", restorePwr);

				int pomChk = 0;
				if (main.dccSystem.pomWrite) {
					pomChk = 1;
				}
				prefs.putInt("pom", pomChk);

				int pomReadChk = 0;
				if (main.dccSystem.pomRead) {
					pomReadChk = 1;
				}
				prefs.putInt("pomRead", pomReadChk);

				if (scale != null && scale.trim().length() > 0) {
					try {
						// The last character is dropped, so "125%" becomes "125" and is stored as
						// 125; a non-numeric value is skipped by the catch.
						scale = scale.substring(0, scale.length()-1);  // Remove % suffix
						int s = Integer.valueOf(scale);
						prefs.putInt("textScale", s);
					}
					catch (Exception ee) {
					}
				}
				
				// Store prefs for the currently selected DCC system
				main.dccSystem.putPrefsConnection(prefs);
			}
			else if (e.widget.equals(butCancel)) {
				
				closeSettings();
			}
			else if (e.widget.equals(butSetRosterFolder)) {
				
			    // The chooser starts at the current roster folder; a cancel returns null and a
			    // blank choice also leaves the label unchanged.
			    DirectoryDialog dialog = new DirectoryDialog(shell);
			    dialog.setText(RTStrings.get().RT_SelectRosterFolder);
			    dialog.setFilterPath(Util.getRosterFolder(main));
				String chosenFolder = dialog.open();
				if (chosenFolder == null) return;
				if (chosenFolder.trim().length() == 0) return;
				
				labRosterFolder.setText(chosenFolder);
			}
			else if (e.widget.equals(butSetDecTypesFolder)) {
				
			    DirectoryDialog dialog = new DirectoryDialog(shell);
			    dialog.setText(RTStrings.get().RT_SelectRosterFolder);
			    dialog.setFilterPath(Util.getDecTypesFolder(main));
				String chosenFolder = dialog.open();
				if (chosenFolder == null) return;
				if (chosenFolder.trim().length() == 0) return;
				
				labDecTypesFolder.setText(chosenFolder);
			}
			else if (e.widget.equals(butDecTypesCheckForUpdates)) {
				
				checkForDecoderDefnUpdates();
			}
			else if (e.widget.equals(butCheckSWUpdates)) {
				
				checkForSWUpdates();
			}
			else if (e.widget.equals(butDefaultRosterFolder)) {
				
				// The default path replaces the label only when it is non-empty, and it is still
				// saved only on OK.
				String chosenFolder = Util.getDefaultRosterFolder();
				if (chosenFolder != null && chosenFolder.length() > 0) {
					labRosterFolder.setText(chosenFolder);
				}
			}
			else if (e.widget.equals(butDefaultDecTypesFolder)) {
				
				String chosenFolder = Util.getDefaultDecTypesFolder();
				if (chosenFolder != null && chosenFolder.length() > 0) {
					labDecTypesFolder.setText(chosenFolder);
				}
			}
			else if (e.widget.equals(butExportRoster)) {
				
				exportAllLocos();
			}
			else if (e.widget.equals(butRememberThrottlePos)) {
				
				// Written straight to main, so this takes effect even if the dialog is then
				// cancelled.
				main.rememberThrottlePos = false;
		        if (butRememberThrottlePos.getSelection()) {
					main.rememberThrottlePos = true;
		        }
			}
			else if (e.widget.equals(butPOMWrite)) {
				
				// Staged only; butOK copies it to dccSystem.
				pomWrite = false;
		        if (butPOMWrite.getSelection()) {
		        	pomWrite = true;
		        }
			}
			else if (e.widget.equals(butPOMRead)) {
				
				pomRead = false;
		        if (butPOMRead.getSelection()) {
		        	pomRead = true;
		        }
			}
		}

		public void widgetDefaultSelected(SelectionEvent e)
		{
			// Do nothing
		}
	};	

	
	
	/**
	 * Handles the release-notes link by passing a fixed web address to Program.launch, which opens
	 * it with the desktop's default handler.
	 */
	Listener listener = new Listener() {
	      public void handleEvent(Event e) {
	 
	         if (e.widget.equals(linkReleaseNotes)) {
	        	 String URL = "https://www.vendor.example/YCPCThrottle/YCPCT.htm";
	        	 Program.launch(URL);
	         }
	      }
	};

	
	
	
	
	/**
	 * Handles edits to the system combo, the throttle-style combo and the license text; the
	 * throttle branch does nothing.
	 */
	ModifyListener modListener = new ModifyListener() {

		@Override
		public void modifyText(ModifyEvent e) {
			
			if (e.widget.equals(comboSystem)) {
				
				// If LocoNet system, or MRC Prodigy given, for now show a "not yet implemented" message
				String newSysName = comboSystem.getText();
				// The two names matched here only trigger an information box; the selection still
				// stands and the rest of the handler runs.
				if (newSysName.compareTo("LocoNet USB") == 0) {
					MessageBox messageBox = new MessageBox(shell, SWT.OK);
					messageBox.setText(RTStrings.get().RT_NotYetImplemented);
					messageBox.setMessage(newSysName + " - " + RTStrings.get().RT_ImplNotComplete);
					messageBox.open();
				}
				else if (newSysName.compareTo("Gaugemaster/MRC Prodigy") == 0) {
					MessageBox messageBox = new MessageBox(shell, SWT.OK);
					messageBox.setText(RTStrings.get().RT_NotYetImplemented);
					messageBox.setMessage(newSysName + " - " + RTStrings.get().RT_ImplNotComplete);
					messageBox.open();
				}
				
				// Picture and control visibility are updated before the prefs reload, so
				// hideOrShowConnectionControls sees the new name.
				setSysPic();
				hideOrShowConnectionControls(newSysName);
				
				// Get applicable prefs for the newly selected system
				
				Preferences prefs = Preferences.userRoot().node("/ycpct/settings");
				if (prefs != null) {
					
					// getPrefsConnection is given the settings node and the new system name; the
					// IP and port fields below are then refilled from main.dccSystem, so they show
					// whatever it holds afterwards.
					main.dccSystem.getPrefsConnection(prefs, newSysName);
					
					// IP address & Port
	
					String ipAddr = "";
					if (main.dccSystem.ipAddr != null) {
						ipAddr = main.dccSystem.ipAddr;
					}
					
					String ipPort = "";
					if (main.dccSystem.ipPort > 0) {
						ipPort = "" + main.dccSystem.ipPort;
					}
					
					txtIPAddr.setText(ipAddr);
					txtIPPort.setText(ipPort);
					
					
					// COM port
					String[] portItems = CommSerial.getPorts();
					comboPort.setItems(portItems);
					String currentPort = CommSerial.getPort(main.dccSystem.comPort);
					if (currentPort != null && portItems.length > 0) {
						for (int i = 0; i < portItems.length; i++) {
							if (portItems[i].compareTo(currentPort) == 0) {
								// Direct match
								comboPort.setText(currentPort);
								break;
							}
							else if (portItems[i].startsWith(currentPort + " ")) {
								// We know name of device
								comboPort.setText(portItems[i]);
								break;
							}
						}
					}
					else {
						comboPort.setText("");
					}
				}
			}
			
			else if (e.widget.equals(comboThrottleStyle)) {
				
				// Nothing to do here yet
			}
			
			else if (e.widget.equals(txtLic)) {
				
				// The listener is removed while the key is handled so that no text change made
				// during handling re-enters this handler; it is re-added at the end.
				txtLic.removeModifyListener(modListener);
				
				main.licenseKey = txtLic.getText();
				int licRC = Util.parseLicense(main);
				// Code 0 stores the key under the license node and restores the default text
				// colour. Codes 1 and 2 put licOnOpen back into main and turn the text red, and
				// any other code changes nothing.
				switch (licRC) {
				case 0:
					Preferences prefs = Preferences.userRoot().node("/ycpct/license");  // So we store an open-dated license for next run
					if (prefs != null) {
						prefs.put("license", main.licenseKey);
					}
					txtLic.setForeground(null);
					break;
				case 1:
					main.licenseKey = licOnOpen;
					txtLic.setForeground(main.clr_red);
					break;
				case 2:
					main.licenseKey = licOnOpen;
					txtLic.setForeground(main.clr_red);
					break;
				default:
					break;
				}

				txtLic.addModifyListener(modListener);
			}
		}
	};	  
	
	

	/**
	 * On leaving the license field the same text is parsed again, this time with a message box for
	 * codes 1 and 2 instead of a colour change.
	 */
	FocusListener focusListener = new FocusListener() {  // On lose focus check (if needed)

		@Override
		public void focusGained(FocusEvent ev) {
			; // Nothing
		}

		@Override
		public void focusLost(FocusEvent ev) {

			main.licenseKey = txtLic.getText();
			int licRC = Util.parseLicense(main);
			switch (licRC) {
			case 0:
				// Code 0 stores the key in the license node, just as the modify handler does.
				Preferences prefs = Preferences.userRoot().node("/ycpct/license");  // So we store an open-dated license for next run
				if (prefs != null) {
					prefs.put("license", main.licenseKey);
				}
				break;
			case 1:
				main.licenseKey = licOnOpen;
				MessageBox messageBox = new MessageBox(shell, SWT.OK);
				messageBox.setText(RTStrings.get().RT_LicInvalid);
				messageBox.setMessage(RTStrings.get().RT_LicenseKeyIsInvalid +
						" - " + RTStrings.get().RT_LicInvalid);
				messageBox.open();
				break;
			case 2:
				main.licenseKey = licOnOpen;
				messageBox = new MessageBox(shell, SWT.OK);
				messageBox.setText(RTStrings.get().RT_LicExpired);
				messageBox.setMessage(RTStrings.get().RT_LicenseKeyIsInvalid +
						" - " + RTStrings.get().RT_LicExpired);
				messageBox.open();
				break;
			default:
				break;
			}
			
		}
	};	  
	
	
	
	/**
	 * Sets the system picture (or removes it) when a new system is selected or when the main UI opens
	 */
	private void setSysPic() {

		// The system name is mapped to a type and then to an image id, and a negative id clears
		// the picture.
		String currentSys = comboSystem.getText();
		if (currentSys != null) {
			int picId = Util.getSystemImage(DCCSystem.convertSystemNameToType(currentSys), null);
			if (picId >= 0) {
				Image img = main.yci.get(picId);
				labSysPic.setImage(img);
			}
			else {
				labSysPic.setImage(null);
			}
		}
		else {
			labSysPic.setImage(null);
		}	
	}



	/**
	 * Fetches the version file on the UI thread and reads the version from it, then downloads the
	 * matching zip on a background thread; unzipping waits for continueDDDownload.
	 */
	protected void checkForDecoderDefnUpdates() {
		
		//////////////
		// Find and fetch version file
		
		tempDir = System.getenv("TEMP");
		// Fallback order for tempDir: the TEMP variable, with an empty value counted as missing,
		// then the decoder-types folder, then c:\.
		if (tempDir != null && tempDir.length() == 0) {
			tempDir = null;
		}
		if (tempDir == null) {
			tempDir = Util.getDecTypesFolder(main);  // Fall back to the decoder types folder
		}
		if (tempDir == null) {
			tempDir = "c:\\";
		}

		try {
			// Synchronous download into tempDir; any IOException alerts the user and stops the
			// check.
			HttpDownloadUtility.downloadFile("https://www.vendor.example//YCPCThrottle//DecoderDefnsVer.txt", tempDir, null);
		} catch (IOException e) {
			Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error,
					RTStrings.get().RT_FailedToDetermineLatestDDVersion +
					" - " + e);
			return;
		}
		

		// Read content of DecoderDefnsVer.txt

		String localVerFile = tempDir + File.separator + "DecoderDefnsVer.txt";
		File f = new File(localVerFile);
		String ver = null;
		String justVer = null;
		// Reads every line; a read error ends the loop the same way end of file does. A missing
		// file leaves ver null and falls through to the error below.
		if (f.exists()) {
			try {
				FileReader fileReader = new FileReader(localVerFile);
				BufferedReader buf_reader = new BufferedReader(fileReader);
				
				String line = "";
				while (line != null) {
					try {
						line = buf_reader.readLine();
					} catch (IOException e1) {
						line = null;
					}
					
					if (line != null && line.length() > 0) {
						ver = line;  // keep the last non-empty line
						System.out.println("Latest Version: " + ver);
						
						// justVer takes the text before the first space only when that text is
						// non-empty. For example the line "6.12 release" gives ver = the whole
						// line and justVer = "6.12". A line with no space changes ver but not
						// justVer.
						int pos = ver.indexOf(' ');
						if (pos > 0) {
							justVer = ver.substring(0,  pos);
							System.out.println("Just Version: " + justVer);
						}
					}
				}
				
				// The readers are closed only when the loop finishes normally; an exception skips
				// straight to the empty catch.
				buf_reader.close();
				fileReader.close();
			}
			catch (Exception ee) {
			}
		}

		// Both values are required: a file whose lines contain no usable space leaves justVer
		// null, and the user gets an error.
		if (ver == null || justVer == null) {
			Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error,
					RTStrings.get().RT_UnableToReadLatestDDVersion);
			return;
		}

		
		///////////////////////////
		// Fetch file from server

		String msg = "Decoder Definitions file is version " + justVer;
		System.out.println(msg);

		// The zip name embeds the version, so justVer 6.12 gives YCPCT-DecoderDefns_6.12.zip,
		// which continueDDDownload later looks for in tempDir.
		zipFile = "YCPCT-DecoderDefns_" + justVer + ".zip";
		
		// The progress object is created before the thread starts, because the thread calls
		// carryOn, cancelled or failed on main.uiProg.
		main.uiProg = new UIProgress(main, shell, UIProgress.RESTART_DD_DOWNLOAD);
		
		final Runnable bgRunnable = new Runnable () {

			@Override
			public void run() {
				try {
					int rc = HttpDownloadUtility.downloadFile("https://www.vendor.example/YCPCThrottle/" +
									zipFile, tempDir, main);
					// A return code of 0 counts as success and any other code is reported as
					// cancelled; an IOException goes to failed instead.
					if (rc == 0) {
						main.uiProg.carryOn();
					}
					else {
						main.uiProg.cancelled();
					}
				} catch (IOException e) {
					main.uiProg.failed(RTStrings.get().RT_Error,
							RTStrings.get().RT_FailedToDownloadDDZip + " - " + e);
				}
			}
		};

		Thread bgThread = new Thread(bgRunnable);
		// A daemon thread does not keep the JVM running if the application exits mid-download.
		bgThread.setDaemon(true);
		bgThread.start();	
		
		// ...control continues in UIProgress/UISettings:continueDDDownload()
	}
	
	
	
	/**
	 * Uses the static tempDir and zipFile set by checkForDecoderDefnUpdates, so it is only
	 * meaningful after that call.
	 */
	public void continueDDDownload() {
		
		///////////////////
		// Unzip
		
		String localZipFile = tempDir + File.separator + zipFile;
		
		File fZip = new File(localZipFile);
		if (!fZip.exists()) {
			Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error,
					RTStrings.get().RT_FailedToFindDownloadedDDZip + " - " + localZipFile);
			return;
		}
		
		System.out.println("continueDDownload localZipFile=" + localZipFile);
		
		// The box offers only OK, so any other result, such as closing the window, returns and
		// leaves the zip where it was downloaded.
		MessageBox messageBoxNow = new MessageBox(shell, SWT.OK | SWT.ICON_QUESTION);
		messageBoxNow.setText(RTStrings.get().RT_UpdateDDWhatNextTitle);
		messageBoxNow.setMessage(RTStrings.get().RT_UpdateDDWhatNextMessage + " (" + localZipFile + ")");
		int buttonID = messageBoxNow.open();
		switch (buttonID) {
		case SWT.OK:
			break;
		default:
			return;  // Just leave the downloaded file in place
		}

		// The result decides the outcome: a negative count means extraction failed, 0 means
		// nothing was extracted, and a positive count is reported as success with the count.
		int fileCount = Util.unzip(main, localZipFile, Util.getDecTypesFolder(main));
		if (fileCount < 0) {
			Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error,
					RTStrings.get().RT_FailureExtractingDDZip + " - " + localZipFile);
			return;
		}
		if (fileCount == 0) {
			Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error,
					RTStrings.get().RT_ExtractedNothingFromDDZip + " - " + localZipFile);
			return;
		}

		Util.alert(shell, SWT.ICON_INFORMATION, RTStrings.get().RT_Success,
				RTStrings.get().RT_ExtractedOKFromDDZip + " - " + localZipFile + " " + fileCount + " files");	
	}
	
	
	/**
	 * Fetches and reads the version the same way as the decoder check, compares it with the
	 * running version, and after confirmation downloads the installer in the background;
	 * continueSWDownload finishes the job.
	 */
	protected void checkForSWUpdates() {
		
		//////////////
		// Find and fetch version file
		
		tempDir = System.getenv("TEMP");
		if (tempDir != null && tempDir.length() == 0) {
			tempDir = null;
		}
		if (tempDir == null) {
			// Same fallback order for tempDir as in checkForDecoderDefnUpdates.
			tempDir = Util.getDecTypesFolder(main);  // Fall back to the decoder types folder
		}
		if (tempDir == null) {
			tempDir = "c:\\";
		}

		try {
			HttpDownloadUtility.downloadFile("https://www.vendor.example/YCPCThrottle/LatestVersion.txt", tempDir, null);
		} catch (IOException e) {
			Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error,
					RTStrings.get().RT_FailedToDetermineLatestVersion +
					" - " + e);
			return;
		}
		

		// Read content of LatestVersion.txt

		String localVerFile = tempDir + File.separator + "LatestVersion.txt";
		File f = new File(localVerFile);
		String ver = null;
		String justVer = null;
		if (f.exists()) {
			try {
				FileReader fileReader = new FileReader(localVerFile);
				BufferedReader buf_reader = new BufferedReader(fileReader);
				
				String line = "";
				while (line != null) {
					try {
						line = buf_reader.readLine();
					} catch (IOException e1) {
						line = null;
					}
					
					if (line != null && line.length() > 0) {
						ver = line;  // keep the last non-empty line
						System.out.println("Latest Version: " + ver);
						
						int pos = ver.indexOf(' ');
						if (pos > 0) {
							justVer = ver.substring(0,  pos);
							System.out.println("Just Version: " + justVer);
						}
					}
				}
				
				buf_reader.close();
				fileReader.close();
			}
			catch (Exception ee) {
			}
		}

		if (ver == null || justVer == null) {
			Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error,
					RTStrings.get().RT_UnableToReadLatestVersion);
			return;
		}

		
		///////////////////////////
		// Compare with the running version
		String runningVer = RTStrings.get().RT_SoftwareVersion;
		// The running version is taken from RT_SoftwareVersion up to its first space; with no
		// space the whole string is compared.
		int pos = runningVer.indexOf(' ');
		if (pos > 0) {
			runningVer = runningVer.substring(0,  pos);
			System.out.println("Just Version (running): " + runningVer);
		}
		
		// Any string difference counts, not only a higher version; for example latest 6.12 against
		// running 6.13 still offers the download.
		if (justVer.compareTo(runningVer) != 0) {

			String msg = "Newer version available (" + justVer +
						") - running version is " + runningVer;
			System.out.println(msg);
			
			MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
			messageBox.setText(RTStrings.get().RT_ConfirmDownloadSWTitle);
			messageBox.setMessage(RTStrings.get().RT_ConfirmDownloadSWMessage + " (" + justVer + ")");
			int buttonID = messageBox.open();
			switch (buttonID) {
			case SWT.OK:
				break;
			default:
				return;
			}
		}
		else {

			String msg = "Already up to date - latest is " + justVer +
					" - running version is " + runningVer;
			System.out.println(msg);

			Util.alert(shell, SWT.ICON_INFORMATION, RTStrings.get().RT_UpToDateTitle, RTStrings.get().RT_UpToDateMessage);
			return;
		}

		
		///////////////////////////
		// Fetch file from server

		exeFile = "YCPCThrottle_" + justVer + ".exe";
		
		// exeFile, set just above as YCPCThrottle_ plus the version plus .exe, is what
		// continueSWDownload later checks in tempDir.
		main.uiProg = new UIProgress(main, shell, UIProgress.RESTART_SW_DOWNLOAD);
		
		final Runnable bgRunnable = new Runnable () {

			@Override
			public void run() {
				try {
					int rc = HttpDownloadUtility.downloadFile("https://www.vendor.example/YCPCThrottle/" +
									exeFile, tempDir, main);
					// Same outcome mapping as the decoder download: 0 leads to carryOn, any other
					// code to cancelled, and an IOException to failed.
					if (rc == 0) {
						main.uiProg.carryOn();
					}
					else {
						main.uiProg.cancelled();
					}
				} catch (IOException e) {
					main.uiProg.failed(RTStrings.get().RT_Error,
							RTStrings.get().RT_FailedToDownloadInstaller + " - " + e);
				}
			}
		};

		Thread bgThread = new Thread(bgRunnable);
		bgThread.setDaemon(true);
		bgThread.start();	
		
		// ...control continues in UIProgress/UISettings:continueSWDownload()
	}
	
	
	/**
	 * Uses the static tempDir and exeFile set by checkForSWUpdates.
	 */
	public void continueSWDownload() {
		
		String localExeFile = tempDir + File.separator + exeFile;
		
		File fExe = new File(localExeFile);
		if (!fExe.exists()) {
			Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error,
					RTStrings.get().RT_FailedToFindDownloadedInstaller + " - " + localExeFile);
			return;
		}
		
		// An OK-only box again; any result other than OK leaves the installer in place.
		MessageBox messageBoxNow = new MessageBox(shell, SWT.OK | SWT.ICON_QUESTION);
		messageBoxNow.setText(RTStrings.get().RT_UpdateSWWhatNextTitle);
		messageBoxNow.setMessage(RTStrings.get().RT_UpdateSWWhatNextMessage + " (" + localExeFile + ")");
		int buttonID = messageBoxNow.open();
		switch (buttonID) {
		case SWT.OK:
			break;
		default:
			return;
		}

		try { 
			// The Windows explorer.exe /select switch opens the folder with the installer
			// highlighted rather than running it; a launch failure is only printed.
			new ProcessBuilder("explorer.exe", "/select," + localExeFile).start();
		} catch (IOException ex) {
			System.out.println("ERROR: Launch exception - " + ex + " on " +
					"explorer.exe /select," + localExeFile);
		}
	}


	
	/**
	 * Given a version string, extract the minor version part (integer part after the first dot)
	 * @param ver
	 * @return the minor version, or -1 if there is no dot or the rest isn't a plain integer
	 */
	private int extractMinorVersionPart(String ver) {
		
		// Example: "6.12" gives 12. "6.12.28" gives the substring "12.28", which is not an
		// integer, so the result is -1. No dot, or a dot at index 0, also gives -1.
		int pos = ver.indexOf('.');
		if (pos > 0) {
			
			try {
				String s = ver.substring(pos + 1);
				int v = Integer.valueOf(s);
				return v;
			}
			catch (Exception ex) {
				return(-1);
			}
		}

		return(-1);
	}

	
	/**
	 * Given a version string, extract the major version part (integer part up to the first dot)
	 * e.g. 6.12.28 will give 6
	 * @param ver
	 * @return the major version, or -1 if it can't be read
	 */
	private int extractMajorVersionPart(String ver) {
		
		// Example: "6.12.28" gives "6", so the result is 6. ".5" has its dot at index 0 and gives
		// -1, as does a string with no dot.
		int pos = ver.indexOf('.');
		if (pos > 0) {
			
			try {
				String s = ver.substring(0, pos);
				int v = Integer.valueOf(s);
				return v;
			}
			catch (Exception ex) {
				return(-1);
			}
		}

		return(-1);
	}
	

	/**
	 * Saves the window position, then disposes the shell; the early returns keep a second close
	 * event from touching a disposed or null shell.
	 */
	Listener closeListener = new Listener() {
		public void handleEvent(Event e) {
			
			if (shell == null) return;
			if (shell.isDisposed()) return;
			
			Rectangle r = shell.getBounds();
			if (r != null) {
				// A zero-sized bounds value is not saved, so open keeps the last good position.
				if (r.width > 0 && r.height > 0) {
					Preferences prefs = Preferences.userRoot().node("/ycpct/settings");
					prefs.putInt("x", r.x);
					prefs.putInt("y", r.y);
				}
			}

			shell.dispose();
			// Nulling shell lets closeSettings and this handler see that the dialog is gone.
			shell = null;
		}
	};

	
	/**
	 * Routes through shell.close so that closeListener runs; it does nothing if the dialog is
	 * already closed.
	 */
	public void closeSettings() {
		
		if (shell != null && !shell.isDisposed()) {
			shell.close();
		}
	}


	/**
	 * 			exportAllLocos
	 */
	protected void exportAllLocos() {
		
		////////////////////
		// Check none are dirty (which is likely to happen if currently editing one)
	
		Iterator rosIt = main.roster.iterator();
		// Any dirty loco aborts the export with a notice before a folder is asked for, so nothing
		// is written in that case.
		while (rosIt.hasNext()) {
			Loco loc = (Loco) rosIt.next();
			if (loc.isDirty) {
				Util.alert(shell, SWT.ICON_INFORMATION, RTStrings.get().RT_OpNotAllowedLocosDirtyTitle,
						RTStrings.get().RT_OpNotAllowedLocosDirtyMessage);
				return;
			}
		}

		
	    DirectoryDialog dialog = new DirectoryDialog(shell);
	    dialog.setText(RTStrings.get().RT_ExportAll);
		// The chooser starts at TEMP, or at c:\ when the variable is unset.
		String tmp = System.getenv("TEMP");
		if (tmp == null) {
			tmp = "c:\\";
		}
	    dialog.setFilterPath(tmp);

		String chosenFolder = dialog.open();
		if (chosenFolder == null) return;
		if (chosenFolder.trim().length() == 0) return;
		
		System.out.println("exporting to " + chosenFolder);
		
		rosIt = main.roster.iterator();
		while (rosIt.hasNext()) {
			Loco loc = (Loco) rosIt.next();

			String[] files;
			// files[0] is always the loco's own file; the image is added as a second entry only
			// when imgFile is set.
			if (loc.imgFile != null) {
				files = new String[2];
				files[1] = loc.imgFile;
			}
			else {
				files = new String[1];
			}
			files[0] = loc.fileName;
			// Writes one zip per loco, named Roster- plus the loco name plus .zip, into the chosen
			// folder.
			Util.zip(chosenFolder + File.separator + "Roster-" + loc.name + ".zip", files);
		}
		
		Util.alert(shell, SWT.ICON_INFORMATION, RTStrings.get().RT_ExportOKTitle, RTStrings.get().RT_ExportOKMessage);
	}
}
