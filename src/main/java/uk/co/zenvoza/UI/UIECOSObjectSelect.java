/*
 * Shows a modal dialog listing the objects in ECOS.objects so the user can link one of them to a
 * single roster loco, optionally limited to objects whose address equals the loco's.
 * refreshObjectList rebuilds the table from that shared static list. The Refresh, Create and
 * Delete buttons first call the command station through main.dccSystem.ecos and rebuild the table
 * only when the call succeeds. Choosing a row with a positive object id enables Delete and Select;
 * Select or a default selection stores the id on the loco row, closes the dialog and may open a
 * throttle. Closing saves the window bounds and clears the held references, so no handler can use
 * them afterwards.
 */
package uk.co.zenvoza.UI;

import java.util.Iterator;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.hardware.ECOS;
import uk.co.zenvoza.hardware.ECOSObject;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;

/**
 * A dialog used for matching locos in the roster to ECOS objects.
 * 
 */
public class UIECOSObjectSelect
{
	PCTMain main;
	UILocoRow locoRow;
	Loco loco;
	/**
	 * When true, a successful match opens a throttle for the matched loco once the dialog has
	 * closed. The constructor sets it to false, so callers must set it after construction.
	 */
	public boolean openThrottleOnCompletion;
	
	private Shell shell;
	private Button chkOnlyShowMatchingAddr;
	private Table tabObjects;
	TableColumn tcObjId, tcObjName, tcObjAddr, tcObjProtocol, tcObjMatchedTo;
	private Button butRefresh, butCreate, butDelete, butMatch, butCancel;

	public UIECOSObjectSelect(PCTMain main_, UILocoRow locoRow_, Loco loco_) {
		main = main_;
		locoRow = locoRow_;
		loco = loco_;
		openThrottleOnCompletion = false;
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(PCTMain.topDisplay, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(RTStrings.get().RT_ECOSObjSelectTitle);
		
		// closeListener writes to this same node, so the dialog reopens with its last bounds.
		Preferences prefs = Preferences.userRoot().node("/ycpct/ecosObjSelect");
		int posX = prefs.getInt("x", -1); // use x=-1 as flag to indicate no saved values
		int posY = prefs.getInt("y", -1); // use y=-1 as flag to indicate no saved values
		int posW = prefs.getInt("w", -1); // use w=-1 as flag to indicate no saved values
		int posH = prefs.getInt("h", -1); // use h=-1 as flag to indicate no saved values

		// Position and size fall back separately: saved x=200, y=-1, w=800, h=500 gives location
		// 100,100 but keeps the 800x500 size.
		if (posX < 0 || posY < 0) {
			posX = 100;
			posY = 100;
		}
		if (posW < 0 || posH < 0) {
			posW = Util.adjustForDPI(main, 750);
			posH = Util.adjustForDPI(main, 600);
		}
		shell.setSize(posW, posH);
		shell.setLocation(posX, posY);
		
		// The label ends with the loco's address. The box starts checked, so the first list shows
		// only objects with that address.
		chkOnlyShowMatchingAddr = CtlUtil.createButton(main, shell, SWT.CHECK, RTStrings.get().RT_ECOSSelObjShowOnlyAddrMatch + " " + loco.addr, null, null, null,
				new FormAttachment(0, Common.STANDARD_V_MARGIN), new FormAttachment(100, -Common.STANDARD_H_MARGIN), null, -1, Common.FIELD_HEIGHT);
		chkOnlyShowMatchingAddr.setSelection(true);
		chkOnlyShowMatchingAddr.setBackground(null);

		// SINGLE selection lets getSelectedTableItem see at most one selected row.
		tabObjects = new Table(shell, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		tabObjects.setFont(main.fontNormal);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, Common.STANDARD_H_MARGIN);
		// The fixed 50-pixel offsets leave room above for the top button row and below for the
		// Select and Cancel row.
		fd.top = new FormAttachment(0, 50);
		fd.right = new FormAttachment(100, -Common.STANDARD_H_MARGIN);
		fd.bottom = new FormAttachment(100, -50);
		tabObjects.setLayoutData(fd);
		tabObjects.setHeaderVisible(true);
		tabObjects.setLinesVisible(true);
		
		butRefresh = CtlUtil.createButton(main, shell, SWT.PUSH, 
    			RTStrings.get().RT_ECOSRefreshObjects, 
    			null, 
    			null, 
    			new FormAttachment(0, Common.STANDARD_H_MARGIN), 
    			new FormAttachment(0, Common.STANDARD_V_MARGIN), 
    			null, null, 
    			Common.SZ200, 
    			Common.BUTTON_HEIGHT);
		butCreate = CtlUtil.createButton(main, shell, SWT.PUSH,
    			RTStrings.get().RT_Create,
    			null, 
    			RTStrings.get().RT_CreateECOSObjectToolTip, 
    			new FormAttachment(butRefresh, Common.STANDARD_H_SEPARATION), 
    			new FormAttachment(0, Common.STANDARD_V_MARGIN), 
    			null, null, 
    			Common.SZ100, 
    			Common.BUTTON_HEIGHT);
		butDelete = CtlUtil.createButton(main, shell, SWT.PUSH, 
    			RTStrings.get().RT_Delete,
    			null, 
    			RTStrings.get().RT_DeleteECOSObjectToolTip, 
    			new FormAttachment(butCreate, Common.STANDARD_H_SEPARATION), 
    			new FormAttachment(0, Common.STANDARD_V_MARGIN), 
    			null, null, 
    			Common.SZ100, 
    			Common.BUTTON_HEIGHT);
		// Delete and Select stay disabled until tabSelListener sees a row whose id parses to 1 or
		// more.
		butDelete.setEnabled(false);

		// Column order matters: refreshObjectList fills cells by index, and getObjIdFromTableItem
		// reads the id from column 0.
		tcObjId = new TableColumn(tabObjects, SWT.NONE);
		tcObjId.setText(RTStrings.get().RT_ECOSObjTableObjId);
		tcObjId.setWidth(120);
		tcObjId.setResizable(true);
		
		tcObjName = new TableColumn(tabObjects, SWT.NONE);
		tcObjName.setText(RTStrings.get().RT_ECOSObjTableObjName);
		tcObjName.setWidth(250);
		tcObjName.setResizable(true);
		
		tcObjAddr = new TableColumn(tabObjects, SWT.NONE);
		tcObjAddr.setText(RTStrings.get().RT_ECOSObjTableObjDCCAddr);
		tcObjAddr.setWidth(100);
		tcObjAddr.setResizable(true);
		
		tcObjProtocol = new TableColumn(tabObjects, SWT.NONE);
		tcObjProtocol.setText(RTStrings.get().RT_ECOSObjTableObjProtocol);
		tcObjProtocol.setWidth(100);
		tcObjProtocol.setResizable(true);
		
		tcObjMatchedTo = new TableColumn(tabObjects, SWT.NONE);
		tcObjMatchedTo.setText(RTStrings.get().RT_ECOSObjTableObjMatchedTo);
		tcObjMatchedTo.setWidth(300);
		tcObjMatchedTo.setResizable(true);
		
		
		// Cancel is pinned to the bottom-right corner and Select is attached to its left edge, so
		// Cancel has to exist first.
		butCancel = CtlUtil.createButton(main, shell, SWT.PUSH, 
    			RTStrings.get().RT_Cancel,
    			null, 
    			null, 
    			null, null, 
    			new FormAttachment(100, -Common.STANDARD_H_MARGIN), 
    			new FormAttachment(100, -Common.STANDARD_V_MARGIN), 
    			Common.SZ100, 
    			Common.BUTTON_HEIGHT);
		butMatch = CtlUtil.createButton(main, shell, SWT.PUSH, 
    			RTStrings.get().RT_Select,
    			null, 
    			RTStrings.get().RT_SelectECOSObject, 
    			null, null, 
    			new FormAttachment(butCancel, -Common.STANDARD_H_SEPARATION), 
    			new FormAttachment(100, -Common.STANDARD_V_MARGIN), 
    			Common.SZ100, 
    			Common.BUTTON_HEIGHT);
    	butMatch.setEnabled(false);


		shell.addListener(SWT.Close, closeListener);
		
		FormLayout layout = new FormLayout();
		shell.setLayout(layout);
		
		// This needs the checkbox and both action buttons to exist. Listeners are added
		// afterwards, so filling the table fires none of them.
		refreshObjectList();
		
		butCancel.addSelectionListener(butSelListener);
		butMatch.addSelectionListener(butSelListener);
		butRefresh.addSelectionListener(butSelListener);
		butDelete.addSelectionListener(butSelListener);
		butCreate.addSelectionListener(butSelListener);
		tabObjects.addListener (SWT.MouseDown, cellSelListener);
		tabObjects.addSelectionListener(tabSelListener);
		chkOnlyShowMatchingAddr.addSelectionListener(butSelListener);
		
		shell.open();
	}
	
	/**
	 * Rebuilds every row from the cached ECOS.objects without contacting the command station. It
	 * disables Delete and Select because the rebuild drops any selection. A null or empty list
	 * leaves the table empty. An exception while building rows shows an error alert, and the rows
	 * already added stay.
	 */
	private void refreshObjectList() {
		removeCurrentCellEditors();
		tabObjects.removeAll();
		butDelete.setEnabled(false);
    	butMatch.setEnabled(false);
		if (ECOS.objects == null || ECOS.objects.isEmpty()) {
			return;
		}
		try {
			for (ECOSObject ob : ECOS.objects) {
				// With loco.addr 3 and the box checked, an object at address 3 is shown and one at
				// address 4 is skipped.
				if (chkOnlyShowMatchingAddr.getSelection() && ob.addr != loco.addr) {
					continue;
				}
				String[] colData = new String[5];
				colData[0] = (new Integer(ob.objId)).toString();
				colData[1] = ob.name;
				colData[2] = (new Integer(ob.addr)).toString();
				colData[3] = ob.protocol;
				colData[4] = "";
				
				// This local variable hides the field. Column 4 names the roster loco that already
				// uses this object id, or stays blank when none does.
				UILocoRow locoRow = main.uiTop.uiRoster.findLocoRowForECOSObjId(ob.objId);
				if (locoRow != null) {
					colData[4] = locoRow.loco.name;
				}
				
				TableItem ti = new TableItem (tabObjects, SWT.NONE);
				ti.setText(colData);
			}
		} catch (Exception e) {
			Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_ECOSRefreshFailedTitle, RTStrings.get().RT_ECOSRefreshFailedMsg);
		}
	}
	
	public void setOpenThrottleOnCompletion(boolean openThrottle) {
		openThrottleOnCompletion = openThrottle;
	}
	
	/**
	 * Runs for Cancel, Select and the window's own close control. Bounds are saved only when width
	 * and height are positive. The null and disposed check stops a second run after the fields
	 * have been cleared.
	 */
	Listener closeListener = new Listener() {
		public void handleEvent(Event e) {
			if (shell != null && !shell.isDisposed()) {
				Rectangle r = shell.getBounds();
				if (r != null && r.width > 0 && r.height > 0) {
					Preferences prefs = Preferences.userRoot().node("/ycpct/ecosObjSelect");
					prefs.putInt("x", r.x);
					prefs.putInt("y", r.y);
					prefs.putInt("w", r.width);
					prefs.putInt("h", r.height);
				}
				shell.dispose();
				shell = null;
				main = null;
				locoRow = null;
				loco = null;
			}
		}
	};
	
	SelectionListener butSelListener = new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			// All five buttons and the checkbox share this listener, and the widget that fired
			// picks the branch.
			if (e.widget.equals(butCancel)) {
				shell.close();
			}
			else if (e.widget.equals(butRefresh)) {
				queryECOSObjectsAndRefresh();
			}
			else if (e.widget.equals(butCreate)) {
				// Sends the loco's current ecosObjId, address and name. A positive return means
				// success and triggers a roster re-query; zero or a negative return shows the
				// communications alert.
				int rc = main.dccSystem.ecos.createNewObject(loco.ecosObjId, loco.addr, loco.name);
				if (rc > 0) {
					queryECOSObjectsAndRefresh();
				}
				else {
					alertCommsFail();
				}
			}
			else if (e.widget.equals(butDelete)) {
				TableItem ti = getSelectedTableItem();
				int objId = getObjIdFromTableItem(ti);
				// A missing selection or an unparseable id gives 0, so the click then does
				// nothing.
				if (objId >= 1) {
					int rc = main.dccSystem.ecos.deleteObject(objId);
					if (rc > 0) {
						queryECOSObjectsAndRefresh();
					}
					else {
						alertCommsFail();
					}
				}
			}
			else if (e.widget.equals(butMatch)) {
				TableItem ti = getSelectedTableItem();
				int objId = getObjIdFromTableItem(ti);
				if (objId >= 1) {
					// closing the shell clears these fields, so keep them for the throttle
					PCTMain mainRef = main;
					UILocoRow matchedRow = locoRow;
					Loco matchedLoco = loco;
					// The id is stored before closing because closing nulls locoRow.
					locoRow.updateECOSObjId(objId);
					shell.close();
					if (openThrottleOnCompletion) {
						Util.openThrottle(mainRef, matchedRow, matchedLoco);
					}
				}
			}
			else if (e.widget.equals(chkOnlyShowMatchingAddr)) {
				refreshObjectList();
			}
		}
	};
	
	private void alertCommsFail() {
		Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_ECOSCommsFailTitle, RTStrings.get().RT_ECOSCommsFailMsg);
	}
	
	/**
	 * Only a negative queryRoster result counts as failure, so 0 leads to a refresh; create and
	 * delete need a positive result instead.
	 */
	private void queryECOSObjectsAndRefresh() {
		int rc = main.dccSystem.ecos.queryRoster();
		if (rc < 0) {
			alertCommsFail();
		}
		else {
			refreshObjectList();
		}
	}
	
	protected void removeCurrentCellEditors() {
	}

	Listener cellSelListener = new Listener () {
		public void handleEvent (Event e) {
	
			Point pt = new Point(e.x, e.y);
			TableItem ti = tabObjects.getItem(pt);
			if (ti != null) {
				int numcols = tabObjects.getColumnCount();
				for (int col = 0; col < numcols; col++) {
					Rectangle rect = ti.getBounds(col);
					if (rect.contains(pt)) {
					}
				}
			}
		}
	};
	
	/**
	 * Returns null unless exactly one row is selected.
	 */
	private TableItem getSelectedTableItem() {
		TableItem ti = null;
		TableItem[] tiSels = tabObjects.getSelection();
		if (tiSels != null && tiSels.length == 1) {
			ti = tiSels[0];
		}
		return(ti);
	}
	
	/**
	 * Reads the id text from column 0. For example, "42" gives 42, "0" or "-5" gives 0, and "abc"
	 * gives 0 through the caught parse exception. Callers treat 0 as no usable object.
	 */
	private int getObjIdFromTableItem(TableItem ti) {
		if (ti != null) {
			String objIdAsTxt = ti.getText(0);
			if (objIdAsTxt != null) {
				try {
					int objId = Integer.valueOf(objIdAsTxt);
					if (objId < 1) {
						return(0);
					}
					else {
						return(objId);
					}
				} catch (Exception e) {
					return(0);
				}
			}
		}
		return(0);
	}
	
	/**
	 * A default selection runs the same match-and-close steps as the Select button. A plain
	 * selection only enables the buttons.
	 */
	SelectionListener tabSelListener = new SelectionListener() {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			removeCurrentCellEditors();
			TableItem ti = getSelectedTableItem();
			int objId = getObjIdFromTableItem(ti);
			if (objId >= 1) {
				// closing the shell clears these fields, so keep them for the throttle
				PCTMain mainRef = main;
				UILocoRow matchedRow = locoRow;
				Loco matchedLoco = loco;
				locoRow.updateECOSObjId(objId);
				shell.close();
				if (openThrottleOnCompletion) {
					Util.openThrottle(mainRef, matchedRow, matchedLoco);
				}
			}
		}
		@Override
		public void widgetSelected(SelectionEvent e) {
			removeCurrentCellEditors();
			TableItem ti = getSelectedTableItem();
			int objId = getObjIdFromTableItem(ti);
			// The buttons are only enabled here; refreshObjectList is what disables them again.
			if (objId >= 1) {
				butDelete.setEnabled(true);
		    	butMatch.setEnabled(true);
			}
		}
	};
	
}
