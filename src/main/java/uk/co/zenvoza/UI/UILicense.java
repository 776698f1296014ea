/*
 * Shows a modal window where the user types a license key. Each edit copies the text into
 * main.licenseKey and runs Util.parseLicense, and the returned code sets the status label and
 * decides whether OK is enabled. OK stores the key in the user preferences and closes the window,
 * and Cancel only closes it. The close listener then also closes the main window if
 * main.licenseValid is still false, drops its reference to main and disposes this window. The
 * request button opens a pre-filled mail message naming this computer, and show() must run before
 * any of the three listener fields has widgets to act on.
 */
package uk.co.zenvoza.UI;

import java.awt.Desktop;
import java.net.URI;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

// License key entry/request dialog
// Display a modal dialog. The text entered in the GUI must be valid
// for the application initialisation to continue.
public class UILicense {

	/**
	 * Owning application object, used for fonts, the parent shell and license state, and written
	 * with the typed key; it is set to null once the dialog closes.
	 */
	PCTMain main;

	private Shell shell;
	private Button butCancel;
	private Button butOK;
	private Button butRequest;
	private Label lab;
	private Label labNeed;
	private Label labValid;
	private Text txtKey;

	/**
	 * Only stores the application; no widgets exist until show() runs.
	 */
	public UILicense(PCTMain m) {
		main = m;
		shell = null;
	}
	
	public void show() {
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open. open() at the end returns at once, so the caller's event loop must keep running
		// for the dialog to respond.
		shell = new Shell(main.topShell, SWT.TITLE | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setText(RTStrings.get().RT_LicenseDlgTitle);
		// A base size of 650 by 250, scaled through Util.adjustForDPI.
		shell.setSize(Util.adjustForDPI(main, 650), Util.adjustForDPI(main, 250));
		
		FormLayout layout = new FormLayout();
		shell.setLayout(layout);
		
		FormData fd;
		lab = new Label(shell, 0);
		lab.setFont(main.fontNormal);
		String computerName = Util.getComputerName();
		// The computer name appears in this prompt and is also put into the request mail body.
		lab.setText(RTStrings.get().RT_EnterLicensePrompt+" - COMPUTERNAME="+computerName);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.right = new FormAttachment(100, -25);
		fd.top = new FormAttachment(0, 25);
		fd.height = Common.BUTTON_HEIGHT;
		lab.setLayoutData(fd);

		labNeed = new Label(shell, 0);
		labNeed.setFont(main.fontNormal);
		labNeed.setText(RTStrings.get().RT_NoLicesneYet);
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.right = new FormAttachment(100, -25);
		fd.top = new FormAttachment(lab, 5);
		fd.height = Common.BUTTON_HEIGHT;
		labNeed.setLayoutData(fd);

		// Anchored to the right with a fixed width and empty at first; only the modify listener
		// fills it.
		labValid = new Label(shell, 0);
		labValid.setFont(main.fontNormal);
		labValid.setText("");
		fd = new FormData();
		fd.right = new FormAttachment(100, -25);
		fd.top = new FormAttachment(labNeed, 10);
		fd.height = Common.BUTTON_HEIGHT;
		fd.width = Common.SZ100;
		labValid.setLayoutData(fd);

		txtKey = new Text(shell, SWT.BORDER);
		txtKey.setFont(main.fontNormal);
		txtKey.setText("");
		fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		// The key field stretches from the left margin to 25 pixels short of labValid, so labValid
		// must be created before this attachment is made.
		fd.right = new FormAttachment(labValid, -25);
		fd.top = new FormAttachment(labNeed, 10);
		fd.height = Common.BUTTON_HEIGHT;
		txtKey.setLayoutData(fd);
		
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
		// Buttons are chained right to left: Cancel in the bottom right corner, OK to its left,
		// and Request to the left of OK.
		fd.right = new FormAttachment(butCancel, -Common.STANDARD_H_SEPARATION);
		fd.bottom = new FormAttachment(100, -25);
		fd.width = Common.SZ80;
		fd.height = Common.BUTTON_HEIGHT;
		butOK.setLayoutData(fd);
		// OK starts disabled and is enabled only when parseLicense returns 0.
		butOK.setEnabled(false);
		
		butRequest = new Button(shell, SWT.PUSH);
		butRequest.setFont(main.fontNormal);
		butRequest.setText(RTStrings.get().RT_RequestKey);
		fd = new FormData();
		fd.right = new FormAttachment(butOK, -Common.STANDARD_H_SEPARATION);
		fd.bottom = new FormAttachment(100, -25);
		fd.width = Common.SZ200;
		fd.height = Common.BUTTON_HEIGHT;
		butRequest.setLayoutData(fd);

		butRequest.addSelectionListener(butSelListener);
		butOK.addSelectionListener(butSelListener);
		butCancel.addSelectionListener(butSelListener);

		// The handlers compare e.widget against these fields, so they are attached only after
		// every widget exists.
		shell.addListener (SWT.Close, closeListener);
		txtKey.addModifyListener(modListener);
		shell.open();
	}

	SelectionListener butSelListener = new SelectionListener() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (e.widget.equals(butCancel)) {
				shell.close();
			}
			else if (e.widget.equals(butOK)) {
				// copy the entered license key to the main class
				main.licenseKey = txtKey.getText();
				// Remember this key so we don't have to ask again next time
				Preferences prefs = Preferences.userRoot().node("/ycpct/license");
				// The key is stored as the value named license in that per-user node.
				if (prefs != null) {
					prefs.put("license", main.licenseKey);
				}
				// Closing goes through closeListener. OK can only be pressed after a code of 0, so
				// the stored key has already been parsed.
				shell.close();
			}
			else if (e.widget.equals(butRequest)) {
				// Nothing happens when the platform offers no desktop mail support.
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
					try {
						String address, subject, body, myName;
						address = "info@vendor.example";
						subject = "Request%20Tweak%20and%20Drive%20Software%20License%20Key";
						String computerName = Util.getComputerName();
						body = "Please%20send%20me%20a%20software%20license%20key%20for%20computer:%20"+computerName;
						myName = "My%20Name:%20put%20your%20name%20here";
						// The pieces are percent-encoded by hand so that new URI accepts them,
						// with %20 for spaces and %0D%0A for line breaks. The body ends with a
						// line asking the user to add a name.
						String mailToString = "mailto:"+address+"?"+"subject="+subject+"&body="+body+"%0D%0A"+myName+"%0D%0A";
						URI mailto = new URI(mailToString);
						Desktop.getDesktop().mail(mailto);
					} catch (Exception ex) {
						// Something went wrong
					}
				}
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}
	};
	
	/**
	 * Runs for Cancel, for OK and for the window's own close control.
	 */
	Listener closeListener = new Listener() {
		public void handleEvent(Event e) {
			if (shell == null || shell.isDisposed()) {	// just in case
				return;
			}
			// Validity is read from main.licenseValid, not from the OK button state. When it is
			// false, the main window is closed as well.
			if (main.licenseValid == false) {
				// we are not going to continue since the user has not made the correct license entry
				main.topShell.close();
			}
			main = null;	// so we don't accidentally use main again
			// Disposing the window and setting shell to null makes any later close event return
			// early at the guard above.
			shell.dispose();
			shell = null;
		}
	};

	ModifyListener modListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			// copy the entered license key to the main class
			// so that parseLicense can test it
			main.licenseKey = txtKey.getText();
			// Runs on every change, including each typed character, so the status updates while
			// the key is being entered.
			int licRC = Util.parseLicense(main);	// check if license is valid
			// Codes 0, 1 and 2 select the accepted, invalid and expired texts; any other value
			// leaves the label and the OK button as they were. For example, a half-typed key that
			// returns 1 shows the invalid text and keeps OK disabled.
			switch (licRC) {
			case 0:
				labValid.setText(RTStrings.get().RT_LicOK);
				butOK.setEnabled(true);
				break;
			case 1:
				labValid.setText(RTStrings.get().RT_LicInvalid);
				butOK.setEnabled(false);
				break;
			case 2:
				labValid.setText(RTStrings.get().RT_LicExpired);
				butOK.setEnabled(false);
				break;
			}
		}

	};

}
