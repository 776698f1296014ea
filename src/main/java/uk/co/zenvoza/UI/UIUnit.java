/*
 * Builds the strip of common controls across the top of the main window: a title picture, connect
 * and power toggle buttons, a system image and three status lines, plus help, settings and exit
 * buttons on the right. All button clicks go to one selection listener that dispatches on the
 * widget, calls the DCC system to connect, disconnect or switch track power, and reports any
 * returned error message in an alert. updateSystemDetails is the single place that copies the DCC
 * system's state into the labels and buttons. It runs at construction, after each connect or power
 * click, and from the system listener whenever the track power changes.
 */
package uk.co.zenvoza.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.hardware.DCCSystem;
import uk.co.zenvoza.hardware.SystemListener;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

/**
 * User interface for common controls
 */
public class UIUnit {

	PCTMain main;
	/**
	 * Other controls can attach to the bottom edge of this composite, as the main tab folder does.
	 */
	public Composite comp;
	
	public Label labSystemName;
	public Label labSystemPort;
	public Label labSystemPower;
	public Button butConnect;
	public Button butPower;
	public Label labTitlePic;
	public Button butSettings;
	public Label labSystemImage;
	public Button butExit;
	public Button butHelp;
	
	/**
	 * Build the user interface
	 * @param cctoMain Main
	 * @param parent Parent composite
	 */
	public UIUnit(PCTMain cctoMain, Composite parent) {
	
		main = cctoMain;
				
		comp = new Composite(parent, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0,0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		// The height is fixed and the strip spans the full width. Using FormData here requires the
		// parent to use a FormLayout.
		fd.height = Common.SZ65;
		comp.setLayoutData(fd);
		comp.setBackground(main.clr_YCGreen);
		comp.setForeground(main.clr_white);
	
		FormLayout formLayout = new FormLayout();
		comp.setLayout(formLayout);
		
		labTitlePic = new Label(comp, SWT.NONE);
		labTitlePic.setImage(main.yci.get(YCImages.TITLE));
		fd = new FormData();
		fd.left = new FormAttachment(0, 5);
		fd.top = new FormAttachment(0, 5);
		labTitlePic.setLayoutData(fd);

		// SWT.TOGGLE keeps the pressed state. updateSystemDetails resets the power button's
		// selection to match the actual track state.
		butConnect = new Button(comp, SWT.PUSH | SWT.TOGGLE);
		butConnect.setFont(main.fontNormal);
		butConnect.setText(RTStrings.get().RT_ConnectBut);
		butConnect.setImage(main.yci.get(YCImages.DISCONNECTED));
		butConnect.setToolTipText(RTStrings.get().RT_ConnectDisconnect);
		fd = new FormData();
		// The left-hand controls form a chain, each attached to the right edge of the one before
		// it.
		fd.left = new FormAttachment(labTitlePic, 25);
		fd.top = new FormAttachment(0, 5);
		butConnect.setLayoutData(fd);

		butPower = new Button(comp, SWT.PUSH | SWT.TOGGLE);
		butPower.setFont(main.fontNormal);
		butPower.setText(RTStrings.get().RT_PowerBut);
		butPower.setImage(main.yci.get(YCImages.POWER_OFF));
		butPower.setToolTipText(RTStrings.get().RT_SetLayoutPower);
		fd = new FormData();
		fd.left = new FormAttachment(butConnect, 5);
		fd.top = new FormAttachment(0, 5);
		butPower.setLayoutData(fd);
		
		labSystemImage = new Label(comp, SWT.NONE);
		fd = new FormData();
		fd.left = new FormAttachment(butPower, 5);
		fd.top = new FormAttachment(0, 2);
		fd.width = Common.SZ66;
		fd.height = Common.SZ66;
		labSystemImage.setLayoutData(fd);
		labSystemImage.setBackground(main.clr_YCGreen);
		
		labSystemName = new Label(comp, SWT.NONE);
		labSystemName.setFont(main.fontNormal);
		fd = new FormData();
		fd.left = new FormAttachment(labSystemImage, 5);
		fd.top = new FormAttachment(0, 5);
		fd.width = Common.SZ250;
		labSystemName.setLayoutData(fd);
		labSystemName.setBackground(main.clr_YCGreen);
		labSystemName.setForeground(main.clr_white);
		
		labSystemPort = new Label(comp, SWT.NONE);
		labSystemPort.setFont(main.fontNormal);
		fd = new FormData();
		fd.left = new FormAttachment(labSystemImage, 5);
		// The port line sits below the name and the power line below the port, giving three lines
		// beside the system image.
		fd.top = new FormAttachment(labSystemName, 2);
		labSystemPort.setLayoutData(fd);
		labSystemPort.setBackground(main.clr_YCGreen);
		labSystemPort.setForeground(main.clr_white);
		
		butExit = new Button(comp, SWT.PUSH);
		butExit.setFont(main.fontNormal);
		butExit.setText(RTStrings.get().RT_ExitButton);
		butExit.setImage(main.yci.get(YCImages.TOOL_EXIT));
		fd = new FormData();
		// The right-hand buttons chain from right to left, starting at the exit button.
		fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
		fd.top = new FormAttachment(0, 5);
		butExit.setLayoutData(fd);
		// moveAbove(null) puts the button at the top of the drawing order, so it paints over any
		// overlapping left-hand label when the window is narrow.
		butExit.moveAbove(null);
		
		butSettings = new Button(comp, SWT.PUSH);
		butSettings.setFont(main.fontNormal);
		butSettings.setText(RTStrings.get().RT_Settings);
		butSettings.setImage(main.yci.get(YCImages.SETTINGS));
		butSettings.setToolTipText(RTStrings.get().RT_Settings);
		fd = new FormData();
		fd.right = new FormAttachment(butExit, -Common.STANDARD_H_SEPARATION_MORE);
		fd.top = new FormAttachment(0, 5);
		butSettings.setLayoutData(fd);
		butSettings.moveAbove(null);
		
		butHelp = new Button(comp, SWT.PUSH);
		butHelp.setFont(main.fontNormal);
		butHelp.setText(RTStrings.get().RT_Help);
		butHelp.setImage(main.yci.get(YCImages.HELP));
		butHelp.setToolTipText(RTStrings.get().RT_Help);
		fd = new FormData();
		fd.right = new FormAttachment(butSettings, -Common.STANDARD_H_SEPARATION_MORE);
		fd.top = new FormAttachment(0, 10);
		butHelp.setLayoutData(fd);
		butHelp.moveAbove(null);
		
		labSystemPower = new Label(comp, SWT.NONE);
		labSystemPower.setFont(main.fontNormal);
		fd = new FormData();
		fd.left = new FormAttachment(labSystemImage, 5);
		fd.top = new FormAttachment(labSystemPort, 2);
		// The power line stops 25 pixels short of the settings button, so long status text does
		// not run under the right-hand buttons.
		fd.right = new FormAttachment(butSettings, -25);
		labSystemPower.setLayoutData(fd);
		labSystemPower.setBackground(main.clr_YCGreen);
		labSystemPower.setForeground(main.clr_white);
	
		// Set details for what system has been detected
		updateSystemDetails();

	    // Add all listeners
		butConnect.addSelectionListener(butSelListener);
		butPower.addSelectionListener(butSelListener);
		butSettings.addSelectionListener(butSelListener);
		butExit.addSelectionListener(butSelListener);
		butHelp.addSelectionListener(butSelListener);
		// Registering here lets power changes reported by the DCC system refresh the strip.
		main.dccSystem.addSystemListener(systemListener);
		
	}
	
	/*
	 * *********** Listener ******************
	 */
	
	/**
	 * Listener for System changes
	 */
	SystemListener systemListener = new SystemListener() {
		// updateSystemDetails moves its work to the UI thread with asyncExec, so this callback
		// need not run on that thread.
		public void powerChange(int newPowerState) {
			System.out.println("SystemListener#powerChange triggered[UIUnit]: " + newPowerState);
			updateSystemDetails();
		}
	};
	
	/*
	 * Listener for buttons
	 */
	SelectionListener butSelListener = new SelectionListener() {
		
		public void widgetSelected(SelectionEvent e) {
		
			String errMsg = null;
			
			// connect button
			if(e.widget.equals(butConnect)) {
				// Connect and disconnect run synchronously on the UI thread between the two cursor
				// changes. A null return means success; any other value is shown as an error.
				Util.setMouseCursor(main, 1);
				if (main.dccSystem.connected == false) {
					errMsg = main.dccSystem.connect();
				} else {
					errMsg = main.dccSystem.disconnect();
				}
				Util.setMouseCursor(main, 0);
				if (errMsg != null) {
					Util.alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, errMsg);
				}
				updateSystemDetails();
			
			// power button
			} else if(e.widget.equals(butPower)) {
				Util.setMouseCursor(main, 1);
				// Any state other than POWER_STATE_ON counts as off, so the click turns power on.
				// The local state is set before the hardware call; if switching on fails it is
				// reset to off, while a failure when switching off leaves it off.
				switch (main.dccSystem.trackPowerState) {
					case DCCSystem.POWER_STATE_ON:
						main.dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
						errMsg = main.dccSystem.setPower(false);
						break;
					default:
						main.dccSystem.setPowerState(DCCSystem.POWER_STATE_ON);
						errMsg = main.dccSystem.setPower(true);
						if (errMsg != null) {
							main.dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
						}
						break;
				}
				Util.setMouseCursor(main, 0);
				if (errMsg != null) {
					Util.alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, errMsg);
				}
				updateSystemDetails();
			
			// Settings button
			} else if(e.widget.equals(butSettings)) {
				main.uiSettings.open();
				
			// Exit button
			} else if(e.widget.equals(butExit)) {
				main.topShell.close();

			// Help button
			} else if(e.widget.equals(butHelp)) {
				Util.launchHelp("index.htm", main);
			}
			
		}

		public void widgetDefaultSelected(SelectionEvent e) {	}
	};

	/**
	 * Update the labels with details of which system we are connected to/detected.
	 */
	public void updateSystemDetails() {
		
		PCTMain.topDisplay.asyncExec(new Runnable() {
			public void run() {
				// The connection type decides whether the user connects manually. Only the shared
				// socket and shared COM types show the connect button.
				int connType = main.dccSystem.getConnectionType(main.dccSystem.systemType);
				
				// For shared socket and shared COM connections show the connect button and set whether we are connected
				if ( (connType == DCCSystem.CONN_TYPE_SHARED_SOCKET) || (connType == DCCSystem.CONN_TYPE_SHARED_COM) )  {
					butConnect.setVisible(true);
					if (main.dccSystem.connected) {
						butConnect.setImage(main.yci.get(YCImages.CONNECTED));
						butPower.setEnabled(true);
					} else {
						butConnect.setImage(main.yci.get(YCImages.DISCONNECTED));
						butPower.setEnabled(false);
					}
				// Otherwise hide the connect button and allow power control
				} else {
					// For every other type, power control is always enabled.
					butConnect.setVisible(false);
					butPower.setEnabled(true);
				}
				// When power is on, the line reads layout status On followed by the system's info
				// status; every other state shows only Off.
				switch (main.dccSystem.trackPowerState) {
					case DCCSystem.POWER_STATE_ON:
						RTStrings rts = RTStrings.get();
						labSystemPower.setText(rts.RT_PromptLAYOUTSTATUS + ": " + rts.RT_On + "    " + rts.RT_InfoStatus + ": " + main.dccSystem.getInfoStatus());
						butPower.setImage(main.yci.get(YCImages.POWER_ON));
						butPower.setSelection(true);
						break;
					default:
						RTStrings rts1 = RTStrings.get();
						labSystemPower.setText(rts1.RT_PromptLAYOUTSTATUS + ": " + rts1.RT_Off);
						butPower.setImage(main.yci.get(YCImages.POWER_OFF));
						butPower.setSelection(false);
						break;
				}
				
				String sysDets = main.dccSystem.getSystemName(main.dccSystem.systemType);
				String moreDetails = main.dccSystem.getSystemMoreDetails(main.dccSystem.systemType);
				// The extra details, when present, replace the plain system name instead of being
				// appended to it.
				if (moreDetails != null) sysDets = moreDetails;
				
				labSystemName.setText(RTStrings.get().RT_PromptSYSTEM + ": " + sysDets);		
				labSystemPort.setText(main.dccSystem.getConnectionDesc());
				labSystemImage.setImage(main.yci.get(Util.getSystemImage(main.dccSystem.systemType, main.dccSystem)));
				// The label is resized to fit its new text and the parent is laid out again, so
				// text that changed length is redrawn in full.
				labSystemPower.setSize(labSystemPower.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
				labSystemPower.getParent().layout();
			}
		});
		
	}
	
}
