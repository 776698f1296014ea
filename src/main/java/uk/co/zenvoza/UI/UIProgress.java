/*
 * Shows a modal, always-on-top dialog with a 0 to 100 progress bar, a message label and a Cancel
 * button while an action runs elsewhere. Code outside this class drives it through the public
 * progress bar, setMessage and setTitle, and then ends it with carryOn, cancelled or failed. Each
 * of these queues its work on the top display's UI thread with asyncExec, closes the dialog and,
 * depending on restartWhat, passes control to the settings screen, the CV operation or the
 * start-up roster load. Closing the shell runs the close listener, which disposes it and sets both
 * main and shell to null, so later code must cope with both being null.
 */
package uk.co.zenvoza.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

/**
 * Progress dialog
 */
public class UIProgress {

	PCTMain main;
	
	private Shell shell;
	
	private Button butCancel;
	
	public ProgressBar progBar;
	
	private Label labInfo;

	/**
	 * Set to true only by the Cancel button; the dialog neither stops the action nor closes, so
	 * the code running the action must read this flag and then call cancelled.
	 */
	public boolean cancelRequested;
	public boolean cancelActioned;

	// Action to continue with once progress completes
	public static final int RESTART_SW_DOWNLOAD = 1;
	public static final int RESTART_DD_DOWNLOAD = 2;
	public static final int RESTART_CV_ACTION_READ_ALL = 3;
	public static final int RESTART_CV_ACTION_READ_UNKNOWN = 4;
	public static final int RESTART_CV_ACTION_WRITE_ALL = 5;
	public static final int RESTART_CV_ACTION_WRITE_CHANGES = 6;
	public static final int RESTART_CV_ACTION_READ = 7;
	public static final int RESTART_CV_ACTION_WRITE = 8;
	public static final int RESTART_LOAD_ROSTER = 9;

	/**
	 * Chooses the branch taken in carryOn and cancelled. In carryOn, RESTART_LOAD_ROSTER and any
	 * value outside the constants match no case, so nothing is queued and the dialog stays open.
	 */
	public int restartWhat;
	
	/**
	 * Build the progress dialog UI
	 * @param cctoMain Main
	 * @param parentShell Parent shell
	 * @param restartWhat Action to continue with once progress completes
	 */
	public UIProgress(PCTMain cctoMain, Shell parentShell, int restartWhat) {

		this.main = cctoMain;
		this.cancelRequested = false;
		this.cancelActioned = false;
		this.restartWhat = restartWhat;
		
		// There is no SWT.CLOSE style, so the window is closed only through the methods below.
		shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.TITLE);
		shell.setText(RTStrings.get().RT_ProgressDlgTitle);
		// The base size of 400 by 200 is scaled through Util.adjustForDPI.
		shell.setSize(Util.adjustForDPI(main, 400), Util.adjustForDPI(main, 200));
		
		FormLayout formLayout = new FormLayout();
		shell.setLayout(formLayout);
		
	    progBar = new ProgressBar (shell, SWT.HORIZONTAL);
	    progBar.setMinimum(0);
	    progBar.setMaximum(100);
	    progBar.setSelection(0);

	    FormData fd = new FormData();
	    // Attachments at 0 and 100 percent with offsets of 25 and -25 keep a 25 pixel inset on
	    // each side, so the bar stretches with the dialog.
	    fd.left = new FormAttachment(0, 25);
	    fd.right = new FormAttachment(100, -25);
	    fd.top = new FormAttachment(0, 25);
	    fd.height = Common.BUTTON_HEIGHT;
	    progBar.setLayoutData(fd);
		
		labInfo = new Label(shell, SWT.NONE);
		labInfo.setFont(main.fontNormal);
		labInfo.setText("");
	    fd = new FormData();
	    fd.left = new FormAttachment(0, 25);
	    fd.right = new FormAttachment(100, -25);
	    fd.top = new FormAttachment(progBar, 10);
	    fd.height = Common.BUTTON_HEIGHT;
	    labInfo.setLayoutData(fd);
	    
	    butCancel = new Button(shell, SWT.PUSH);
	    butCancel.setFont(main.fontNormal);
		butCancel.setText(RTStrings.get().RT_Cancel);
		// Cancel is hidden for the roster load, although cancelled still handles that case.
		if (restartWhat == RESTART_LOAD_ROSTER) butCancel.setVisible(false);

		fd = new FormData();
		fd.right = new FormAttachment(100, -25);
		fd.bottom = new FormAttachment(100, -25);
		fd.width = Common.SZ80;
		fd.height = Common.BUTTON_HEIGHT;
		butCancel.setLayoutData(fd);
	    
	    butCancel.addSelectionListener(butSelListener);
	    
	    shell.addListener(SWT.Close, closeListener);
	    
		shell.open();
	}
	
	/*
	 * Listen for controls being selected in the dialog
	 */
	SelectionListener butSelListener = new SelectionListener() {
	
		public void widgetSelected(SelectionEvent e) {
			
			// Cancel button
			if(e.widget.equals(butCancel)) {
				System.out.println("Cancel Requested");
				cancelRequested = true;
			}
			
		}

		public void widgetDefaultSelected(SelectionEvent e) {		}
	};
	
	/*
	 * Listener for window close
	 */
	Listener closeListener = new Listener() {
		public void handleEvent(Event e) {
			
			// The guard covers a close event that arrives after the shell is gone. Clearing main
			// is why every runnable below copies main into a local before it calls shell.close().
			if(shell !=null && !shell.isDisposed()) {
				main=null;
				shell.dispose();
				shell = null;
			}
		}
	};
	
	
	/**
	 * Continue processing now that progress is finished
	 */
	public void carryOn() {

		// Only the download cases and the CV cases queue a continuation.
		switch (restartWhat) {
			case RESTART_SW_DOWNLOAD:
				PCTMain.topDisplay.asyncExec(new Runnable() {
					public void run() {
						// shell.close() fires closeListener, which sets main to null, so the copy
						// taken here is what makes the call after the close work.
						PCTMain m = main;
						shell.close();
						m.uiSettings.continueSWDownload();
					}
				});	
				break;
			case RESTART_DD_DOWNLOAD:
				PCTMain.topDisplay.asyncExec(new Runnable() {
					public void run() {
						PCTMain m = main;
						shell.close();
						m.uiSettings.continueDDDownload();
					}
				});	
				break;
			case RESTART_CV_ACTION_READ_ALL:
			case RESTART_CV_ACTION_READ_UNKNOWN:
			case RESTART_CV_ACTION_WRITE_ALL:
			case RESTART_CV_ACTION_WRITE_CHANGES:
			case RESTART_CV_ACTION_READ:
			case RESTART_CV_ACTION_WRITE:
				PCTMain.topDisplay.asyncExec(new Runnable() {
					public void run() {
						PCTMain m = main;
						shell.close();
						m.cvOperation.finishAction(m);
					}
				});	
				break;
		}	
		
	}	

	/**
	 * Handle cancel of the progress action
	 */
	public void cancelled() {

		switch (restartWhat) {
			case RESTART_CV_ACTION_READ_ALL:
			case RESTART_CV_ACTION_READ_UNKNOWN:
			case RESTART_CV_ACTION_WRITE_ALL:
			case RESTART_CV_ACTION_WRITE_CHANGES:
			case RESTART_CV_ACTION_READ:
			case RESTART_CV_ACTION_WRITE:
				// main is null once the dialog has been closed, and in that case nothing is
				// queued.
				if (main != null) {
					PCTMain.topDisplay.asyncExec(new Runnable() {
						public void run() {
							PCTMain m = main;
							// This is checked again because the shell may have been closed between
							// queueing the runnable and running it.
							if(shell !=null && !shell.isDisposed()) {
								shell.close();
							}
							if (m != null && m.cvOperation != null) {
								m.cvOperation.finishAction(m);
							}
						}
					});
				}	
				break;
			case RESTART_LOAD_ROSTER:
				PCTMain.topDisplay.asyncExec(new Runnable() {
					public void run() {
						// continueStartUpActions runs before the close, and keepMain keeps the
						// reference because the close sets main to null.
						if (main == null ) return;
						PCTMain keepMain = main;
						main.continueStartUpActions();
						if(shell !=null && !shell.isDisposed()) {
							shell.close();
						}
						keepMain.uiTop.uiRoster.populateRosterListUI();
						// Auto select locos if requested
						if (keepMain.autoSelectLoco > 0) {
							// autoSelectLoco is cleared only when the selection succeeds, so after
							// a failed selection it stays set.
							if (keepMain.autoSelectYCLoco(keepMain.autoSelectLoco)) {
								keepMain.autoSelectLoco = 0;
							}
						}
					}
				});
				// Returning skips the generic close below, because this runnable closes the shell
				// itself.
				return;
		}	
		
		// The download cases and any other value only close the dialog.
		if (main != null) {
			PCTMain.topDisplay.asyncExec(new Runnable() {
				public void run() {
					if(shell !=null && !shell.isDisposed()) {
						shell.close();
					}
				}
			});
		}
		
	}	

	/**
	 * Handle failure of the progress action
	 */
	public void failed(String title, String msg) {

		PCTMain.topDisplay.asyncExec(new Runnable() {
			public void run() {
				// The alert is parented to the progress shell so that it shows above the dialog.
				// After a failure no follow-up action runs.
				Util.alert(shell, SWT.ICON_ERROR, title,msg);
				shell.close();
			}
		});
		
	}

	// Set the message in the dialog
	public void setMessage(String newMsg) {
		// labInfo is an SWT widget, so this must be called on the UI thread before the dialog is
		// closed.
		labInfo.setText(newMsg);
	}
	
	// Set the title in the dialog
	public void setTitle(String newTitle) {
		// The base title is kept and the new text is appended after " - ", so repeated calls
		// replace the suffix rather than stacking suffixes.
		shell.setText(RTStrings.get().RT_ProgressDlgTitle + " - " + newTitle);
	}
	
}
