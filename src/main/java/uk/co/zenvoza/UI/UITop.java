package uk.co.zenvoza.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.layout.UILayoutD2D;
import uk.co.zenvoza.util.YCImages;

/**
 * Main user interface for the top level window
 */
public class UITop {

	public PCTMain main;
	
	public UIUnit uiUnit;
	public CTabFolder tf;
	public CTabItem tiLayout;
	public CTabItem tiRoster;
	
	public UILayoutD2D uiLayout;
	public UIRoster uiRoster;
	
	/**
	 * Build the top level user interface
	 * @param cctoMain Main program screen
	 */
	public UITop(PCTMain cctoMain) {

		main = cctoMain;
		
		FormLayout formLayout = new FormLayout();
		main.topShell.setLayout(formLayout);
		main.topShell.setBackground(main.clr_YCRed);
		main.topShell.setForeground(main.clr_white);
		
		// *************************************************************
		// Common controls across the top
		uiUnit = new UIUnit(main, main.topShell);
		
		// Main tab folder
		tf = new CTabFolder(main.topShell,  SWT.BORDER);
		tf.setFont(main.fontNormal);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0,0);
		// The tab folder fills the space under the common control strip, leaving 24 pixels free at
		// the bottom.
		fd.top = new FormAttachment(uiUnit.comp,  0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, -24);
		tf.setLayoutData(fd);
		tf.setBackground(main.clr_YCRed);
		tf.setForeground(main.clr_white);
		
		// Layout designer (if available)
		if (main.allowLayoutDesign) {
			tiLayout = new CTabItem(tf, SWT.NONE);
			tiLayout.setText(RTStrings.get().RT_Layout);
			tiLayout.setImage(main.yci.get(YCImages.LAYOUT_20WHITE));
		} 
		
		tiRoster = new CTabItem(tf, SWT.NONE);
		tiRoster.setText(RTStrings.get().RT_Roster);
		tiRoster.setImage(main.yci.get(YCImages.ROSTER_20));
			
		// Tab click listener
		tf.addListener(SWT.Selection, tfListener);
		// Setting the selection from code sends no Selection event, so the roster is built
		// directly below.
		tf.setSelection(tiRoster);
		
		createUIRoster();
		
	}
		
	/*
	 * *********** Listeners ******************
	 */
	
	/*
	 * Tab folder selection listener
	 */
	Listener tfListener = new Listener() {
	    public void handleEvent(Event e) {

	    	// Events can still arrive while the window is being torn down.
	    	if (tf==null || tf.isDisposed()) return;
	    	
	    	// Find which tab is now selected
	    	CTabItem selItem = tf.getSelection();
    		
	    	if (selItem != null) {

		    	// Tab item selected is for the layout
		    	if(selItem.equals(tiLayout)) {
		    		createUILayout();
		    		// The selected tab shows the plain icon and the other tab the white variant.
		    		tiRoster.setImage(main.yci.get(YCImages.ROSTER_20WHITE));
		    		tiLayout.setImage(main.yci.get(YCImages.LAYOUT_20));
		    		
		    	// Tab item selected is for the roster
		    	} else if(selItem.equals(tiRoster)) {
		    		createUIRoster();
		    		tiRoster.setImage(main.yci.get(YCImages.ROSTER_20));
		    		tiLayout.setImage(main.yci.get(YCImages.LAYOUT_20WHITE));
		    		
		    	}

	    	}		    		
	    }};

	/**
	 * Build the layout design user interface
	 */
	protected void createUILayout() {
		
		// Built once on first selection and reused afterwards.
		if (uiLayout == null) {
			uiLayout = new UILayoutD2D(main, tf);
			tiLayout.setControl(uiLayout.comp);
		}
		
	}

	/**
	 * Build the roster user interface
	 */
	protected void createUIRoster() {
		
		if (uiRoster == null) {
			uiRoster = new UIRoster(main, tf);
			tiRoster.setControl(uiRoster.comp);
		}
		
	}
	
}
