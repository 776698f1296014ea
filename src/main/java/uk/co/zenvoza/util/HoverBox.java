/*
 * Opens an undecorated tool window on top of the main shell, sized to its title and text and
 * placed with its top-left corner at the mouse cursor; it disposes itself on any click or when it
 * is deactivated.
 */
package uk.co.zenvoza.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import uk.co.zenvoza.PCTMain;

/**
 * Description:
 * A small pop-up at the mouse cursor showing a title and a longer, wrapped text.
 * It closes when clicked or when it loses the focus.
 */

public class HoverBox
{
	public static void open(PCTMain main, String title, String text) {
		final Shell shell = new Shell(main.topShell, SWT.ON_TOP | SWT.TOOL);
		shell.setBackground(main.clr_hoverBox);
		shell.setLayout(new GridLayout(1, false));

		Label labTitle = new Label(shell, SWT.NONE);
		labTitle.setFont(main.fontBold);
		labTitle.setBackground(main.clr_hoverBox);
		labTitle.setText(title);

		Label labText = new Label(shell, SWT.WRAP);
		labText.setFont(main.fontNormal);
		labText.setBackground(main.clr_hoverBox);
		labText.setText(text);
		GridData gd = new GridData();
		// Text wider than SZ400 is held to that width and wraps; shorter text keeps its own width.
		gd.widthHint = Math.min(Common.SZ400, labText.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		labText.setLayoutData(gd);

		Listener closeListener = new Listener() {
			public void handleEvent(Event e) {
				shell.dispose();
			}
		};
		shell.addListener(SWT.Deactivate, closeListener);
		shell.addListener(SWT.MouseDown, closeListener);
		// The labels cover most of the shell, so each takes the listener so that a click on it
		// closes the box.
		labTitle.addListener(SWT.MouseDown, closeListener);
		labText.addListener(SWT.MouseDown, closeListener);

		shell.pack();
		shell.setLocation(PCTMain.topDisplay.getCursorLocation());
		shell.open();
	}
}
