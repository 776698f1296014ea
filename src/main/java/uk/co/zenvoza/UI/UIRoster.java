/*
 * Builds and drives the roster screen: a row of add, export, import and duplicate buttons, a
 * scrollable column of loco rows on the left of a movable vertical sash, and a detail panel for
 * the one selected loco. populateRosterListUI turns main.roster into rows, chaining each row's top
 * to the one above. It then restores the last selected loco from preferences, or falls back to the
 * first row. Hover, selection, save, reload, delete and duplicate all go through this class, which
 * keeps main.roster, locoRows and the child composites of rostComp in step. The sash position and
 * the last selected loco file name are persisted with java.util.prefs.
 */
package uk.co.zenvoza.UI;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.decoderCfg.UILocoDetail;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

/**
 * Holds the roster screen's widgets together with its hover and selection state. The constructor
 * only lays out the empty screen; the rows appear when populateRosterListUI is called.
 */
public class UIRoster
{
	// reference to the main app object
	PCTMain	main;

	// components on this screen
	public Composite	comp;            // outer composite

	/**
	 * Export and duplicate start disabled and are enabled by mouseClickLoco, so both act on
	 * selectedLocoRow only once a row has been picked.
	 */
	public Button		butLocoAdd;
	public Button		butLocoExport;
	public Button		butLocoImport;
	public Button		butDuplicate;

	/**
	 * The sash's x offset in pixels is kept in vSashPos, which the roster list's right edge
	 * follows through its form attachment.
	 */
	public Sash				vSash;
	public int				vSashPos;

	public ScrolledComposite	rostSComp;
	public Composite			rostComp;

	// loco row under the mouse and currently selected loco row
	public UILocoRow				currentMouseOver;
	/**
	 * At most one row is selected; mouseClickLoco clears the old row's flag and colour before
	 * marking the new one.
	 */
	public UILocoRow				selectedLocoRow;
	
	/**
	 * The label is shown from construction until populateRosterListUI hides it and reveals
	 * rostSComp.
	 */
	Label	labLoading;

	public UILocoDetail	locoDetail;

	/**
	 * Width reserved on each row's right for the vertical scroll bar; 16 is used until
	 * populateRosterListUI measures the real bar.
	 */
	int sBarW = 16;

	// all the loco rows being displayed
	List<UILocoRow> locoRows;

	public UIRoster(PCTMain main, Composite parent)
	{
		this.main = main;

		this.selectedLocoRow = null;
		this.currentMouseOver = null;
		
		// Rows are added in the same order as they are stacked on screen, so a row's index times
		// the row pitch gives its scroll offset in mouseClickLoco.
		this.locoRows = new ArrayList<UILocoRow>();

		////////////////////////////////////////
		// main composite
		this.comp = new Composite(parent, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		this.comp.setLayoutData(fd);
		FormLayout layout = new FormLayout();
		this.comp.setLayout(layout);

	
		////////////////////////////////////////
		// add/import buttons
		this.butLocoAdd = new Button(this.comp, SWT.PUSH);
		this.butLocoAdd.setFont(this.main.fontNormal);
		this.butLocoAdd.setText(RTStrings.get().RT_New);
		this.butLocoAdd.setImage(this.main.yci.get(YCImages.ADD_20));
		fd = new FormData();
		fd.left = new FormAttachment(0, 5);
		fd.top = new FormAttachment(0, 5);
		this.butLocoAdd.setLayoutData(fd);

		this.butLocoExport = new Button(this.comp, SWT.PUSH);
		this.butLocoExport.setFont(this.main.fontNormal);
		this.butLocoExport.setText(RTStrings.get().RT_ExportLoco + "...");
		this.butLocoExport.setImage(this.main.yci.get(YCImages.EXPORT_20));
		fd = new FormData();
		fd.left = new FormAttachment(this.butLocoAdd, 5);
		fd.top = new FormAttachment(0, 5);
		this.butLocoExport.setLayoutData(fd);
		this.butLocoExport.setEnabled(false);

		this.butLocoImport = new Button(this.comp, SWT.PUSH);
		this.butLocoImport.setFont(this.main.fontNormal);
		this.butLocoImport.setText(RTStrings.get().RT_ImportLoco + "...");
		this.butLocoImport.setImage(this.main.yci.get(YCImages.IMPORT_20));
		fd = new FormData();
		fd.left = new FormAttachment(this.butLocoExport, 5);
		fd.top = new FormAttachment(0, 5);
		this.butLocoImport.setLayoutData(fd);
		
		this.butDuplicate = new Button(this.comp, SWT.PUSH);
		this.butDuplicate.setToolTipText(RTStrings.get().RT_DuplicateLoco);
		this.butDuplicate.setImage(this.main.yci.get(YCImages.DUPLICATE_20));
		fd = new FormData();
		fd.left = new FormAttachment(this.butLocoImport, 5);
		fd.top = new FormAttachment(0, 5);
		this.butDuplicate.setLayoutData(fd);
		this.butDuplicate.setEnabled(false);

		////////////////////////////////////////
		// v-sash
		Preferences prefs = Preferences.userRoot().node("/ycpct/ui");
		// A stored value of 0, the default when nothing was saved, or anything below MIN_SASH_POS
		// falls back to DEFAULT_SASH_POS.
		this.vSashPos = prefs.getInt("rosterSashPos", 0);
		if (vSashPos < Common.MIN_SASH_POS)
			vSashPos = Common.DEFAULT_SASH_POS;
		// Keeps the sash inside the window: with an 800 pixel wide shell and a stored position of
		// 1000, the sash goes to 400. A zero width, before the shell is sized, skips this check.
		int parentW = this.main.topShell.getSize().x;
		if (parentW > 0 && vSashPos > parentW)
			vSashPos = parentW / 2;

		// The sash is placed by a left offset and a fixed width of 5, and sashSelListener rebuilds
		// this same FormData when it is dragged.
		this.vSash = new Sash(this.comp, SWT.VERTICAL|SWT.BORDER);
		fd = new FormData();
		fd.left = new FormAttachment(0, vSashPos);
		fd.top = new FormAttachment(0, 0);
		fd.width = 5;
		fd.bottom = new FormAttachment(100, 0);
		this.vSash.setLayoutData(fd);
		this.vSash.addSelectionListener(sashSelListener);
		
		////////////////////////////////////////
		// scrolled composite for loco rows
		this.rostSComp = new ScrolledComposite(this.comp, SWT.V_SCROLL);
		this.rostSComp.setExpandHorizontal(true);
		this.rostSComp.setExpandVertical(true);
		// This initial minimum height is replaced by a per-row value once rows exist.
		this.rostSComp.setMinSize(Common.MIN_SASH_POS, 2000);
		this.rostSComp.setAlwaysShowScrollBars(true);
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		// The list sits 20 pixels below the add button and ends at the sash, so moving the sash
		// resizes the list.
		fd.top = new FormAttachment(this.butLocoAdd, 20);
		fd.right = new FormAttachment(this.vSash, 0);
		fd.bottom = new FormAttachment(100, 0);
		this.rostSComp.setLayoutData(fd);

		////////////////////////////////////////
		// loco rows for roster
		this.rostComp = new Composite(this.rostSComp, SWT.NONE);
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		this.rostComp.setLayoutData(fd);
		layout = new FormLayout();
		this.rostComp.setLayout(layout);

		// The inner composite becomes the scrolled content, and the expand flags set above stretch
		// it to the viewport.
		this.rostSComp.setContent(this.rostComp);
		
		// hide rost comp for now until we have list to display
		this.rostSComp.setVisible(false);

		// set focus to rostSComp when it is activated, so the mouse scroll wheel works
		this.rostSComp.addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event e)
			{
				UIRoster.this.rostSComp.setFocus();
			}
		});

		////////////////////////////////////////
		this.butLocoAdd.addSelectionListener(this.selListener);
		this.butLocoExport.addSelectionListener(this.selListener);
		this.butLocoImport.addSelectionListener(this.selListener);
		this.butDuplicate.addSelectionListener(this.selListener);

		////////////////////////////////////////
		// loading message
		this.labLoading = new Label(this.comp, SWT.NONE);
		this.labLoading.setText(RTStrings.get().RT_Loading);
		this.labLoading.setAlignment(SWT.CENTER);
		fd = new FormData();
		fd.left = new FormAttachment(0, 10);
		fd.top = new FormAttachment(0, 50);
		this.labLoading.setLayoutData(fd);
		
		////////////////////////////////////////
		// if already a loco selected, load it
		if (this.selectedLocoRow != null)
		{
			loadLocoDetail();
			this.butLocoExport.setEnabled(true);
			this.butDuplicate.setEnabled(true);
		}
	}

	/**
	 * Dispatches all four toolbar buttons by comparing the event's widget against each button
	 * field.
	 */
	SelectionListener selListener = new SelectionListener()
	{
		public void widgetSelected(SelectionEvent e)
		{
			if (e.widget.equals(UIRoster.this.butLocoAdd))
			{
				// The new row is anchored under the last child of rostComp; the cast expects every
				// child there to be a Composite.
				Control[] rowList = UIRoster.this.rostComp.getChildren();
				Composite prevRowComp = null;
				if (rowList != null && rowList.length > 0)
					prevRowComp = (Composite)rowList[rowList.length -1];
				// The new loco goes into main.roster before its row is built, so the row count
				// used for the scroll height already includes it.
				Loco newLoco = new Loco("", 0, "");
				newLoco.decoderType = "";	// mark as unconfigured
				UIRoster.this.main.roster.add(newLoco);
				UILocoRow locoRow = new UILocoRow(UIRoster.this.main, UIRoster.this.rostComp, newLoco);
				
				FormData fd = new FormData();
				fd.left = new FormAttachment(0, 0);
				// The negative offset leaves room for the scroll bar so it does not cover the
				// row's right edge.
				fd.right = new FormAttachment(100, -UIRoster.this.sBarW);
				fd.height = UILocoRow.ROW_HEIGHT;
				if (prevRowComp == null)
					fd.top = new FormAttachment(0, 0);
				else
					fd.top = new FormAttachment(prevRowComp, 2);
			
				locoRow.comp.setLayoutData(fd);
				
				// now update scrollbar
				UIRoster.this.rostSComp.setMinSize(Common.MIN_SASH_POS, (UILocoRow.ROW_HEIGHT+Common.STANDARD_V_SEPARATION)*UIRoster.this.main.roster.size());
				// The minimum height set above is (ROW_HEIGHT + STANDARD_V_SEPARATION) times the
				// roster size; with, say, a 30 pixel row, a separation of 2 and 10 locos it is
				// 320, which gives the scroll bar its range.
				UIRoster.this.rostComp.layout();
		
				UIRoster.this.locoRows.add(locoRow);

				// and now select the row we just added
				mouseClickLoco(locoRow, false);
			}
			else if (e.widget.equals(UIRoster.this.butLocoExport))
			{
				exportLoco();
			}
			else if (e.widget.equals(UIRoster.this.butLocoImport))
			{
				importLoco();
			}
			else if (e.widget.equals(UIRoster.this.butDuplicate))
			{
				duplicateLoco();
			}
		}
		public void widgetDefaultSelected(SelectionEvent arg0) { }
	};

	/**
	 * add all the roster entries to the UI
	 */
	void populateRosterListUI()
	{
		////////////////////////////////////////
		// if we have rosters, spawn them within the following component
		this.currentMouseOver = null;

		// An empty or null roster skips row building but still swaps the loading label for the
		// list below.
		if (this.main.roster != null && !this.main.roster.isEmpty())
		{
			// The last selected loco is read from the "/ycpct" node, the same node mouseClickLoco
			// writes "lastLoco" to.
			Preferences prefs = Preferences.userRoot().node("/ycpct");
			String lastLocoSelected = prefs.get("lastLoco", null);
			// might be empty string ""
			if (lastLocoSelected != null && lastLocoSelected.trim().length() == 0)
				lastLocoSelected = null;

			// Takes the actual scroll bar width for the row insets; anything under 10 pixels is
			// treated as unmeasured and 16 is kept.
			ScrollBar sBar = this.rostSComp.getVerticalBar();
			if (sBar != null)
			{
				this.sBarW = sBar.getSize().x;
				if (this.sBarW < 10)
					this.sBarW = 16;
			}
			// Each row's top is attached 2 pixels below the previous row's composite, or to the
			// top edge for the first row.
			UILocoRow prevLocoRow = null;
			UILocoRow firstLoco = null;
			Iterator<Loco> it = this.main.roster.iterator();
			while (it.hasNext())
			{
				Loco loco = it.next();
				UILocoRow locoRow = new UILocoRow(this.main, this.rostComp, loco);
				
				FormData fd = new FormData();
				fd.left = new FormAttachment(0, 0);
				fd.right = new FormAttachment(100, -this.sBarW);
				fd.height = UILocoRow.ROW_HEIGHT;
				if (prevLocoRow == null)
					fd.top = new FormAttachment(0, 0);
				else
					fd.top = new FormAttachment(prevLocoRow.comp, 2);
				
				locoRow.comp.setLayoutData(fd);
				
				// Selection is decided only while nothing is selected yet. With a saved name, only
				// the row whose fileName matches is chosen. With no saved name, the first row
				// iterated is chosen, because selectedLocoRow is still null when it is reached.
				if (this.selectedLocoRow == null)
				{
					if (lastLocoSelected != null)
					{
						// compareTo expects loco.fileName to be non-null whenever a saved name
						// exists.
						if (lastLocoSelected.compareTo(loco.fileName) == 0)
						{
							locoRow.isSelected = true;
							this.selectedLocoRow = locoRow;
						}
					}
					else
					{
						locoRow.isSelected = true;
						this.selectedLocoRow = locoRow;
					}
				}
				if (firstLoco == null)
					firstLoco = locoRow;
				
				// set the row's initial colour
				locoRow.setColour();

				prevLocoRow = locoRow;
				
				this.locoRows.add(locoRow);
			}
			// if we have locos but didn't pick one as the last one selected, pick the first
			if (this.selectedLocoRow == null && firstLoco != null)
			{
				// Covers a saved name that matched no loco, for example a file removed since the
				// last run, by selecting the first row.
				this.selectedLocoRow = firstLoco;
				this.selectedLocoRow.isSelected = true;
				this.selectedLocoRow.setColour();
			}
			// and load the detail for the selected loco
			if (this.selectedLocoRow != null)
			{
				// Forcing the click reloads the detail panel, stores the preference and scrolls,
				// even though the row was already marked selected above.
				mouseClickLoco(this.selectedLocoRow, true);
				loadLocoDetail();
			}
			// now update scrollbar
			this.rostSComp.setMinSize(Common.MIN_SASH_POS, (UILocoRow.ROW_HEIGHT+Common.STANDARD_V_SEPARATION)*this.main.roster.size());
		}
		
		// now hide loading screen and show rostComp
		this.labLoading.setVisible(false);
		// The list is revealed here whether or not any rows were built.
		this.rostSComp.setVisible(true);
	}

	/**
	 * Clamps a drag to at least MIN_SASH_POS, re-lays out the parent so the list follows, and
	 * saves the position under the same key the constructor reads.
	 */
	SelectionListener sashSelListener = new SelectionListener()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// set new pos, and check against min value
			if (e.x < Common.MIN_SASH_POS)
				UIRoster.this.vSashPos= Common.MIN_SASH_POS;
			else
				UIRoster.this.vSashPos = e.x;
			FormData fd = new FormData();
			fd.left = new FormAttachment(0, UIRoster.this.vSashPos);
			fd.top = new FormAttachment(0, 0);
			fd.width = 5;
			fd.bottom = new FormAttachment(100, 0);
			UIRoster.this.vSash.setLayoutData(fd);
			UIRoster.this.vSash.getParent().layout();
			// now save new sash pos
			Preferences prefs = Preferences.userRoot().node("/ycpct/ui");
			prefs.putInt("rosterSashPos", UIRoster.this.vSashPos);
		}
		public void widgetDefaultSelected(SelectionEvent arg0) { }
	};
	
	/**
	 * Only one row is highlighted at a time: the previously hovered row is un-hovered and
	 * recoloured before the new one is marked. Repeated events for the same row return early.
	 */
	public void mouseIsOverLoco(UILocoRow uiLocoRow)
	{
		if (this.currentMouseOver != null)
		{
			if (this.currentMouseOver.equals(uiLocoRow))
			{
				// already hovering over this row
				return;
			}
			else
			{
				this.currentMouseOver.isHover = false;
				this.currentMouseOver.setColour();
			}
		}
		this.currentMouseOver = uiLocoRow;
		this.currentMouseOver.isHover = true;
		this.currentMouseOver.setColour();
	}
	
	/**
	 * Ignores an exit from a row that is no longer the tracked one, so a late exit event cannot
	 * clear the hover of a newer row.
	 */
	public void mouseIsOut(UILocoRow uiLocoRow)
	{
		if (this.currentMouseOver != null)
		{
			if (this.currentMouseOver.equals(uiLocoRow))
			{
				this.currentMouseOver.isHover = false;
				this.currentMouseOver.setColour();
				this.currentMouseOver = null;
			}
		}
	}

	/**
	 * Returns false for a null row. Otherwise it returns whether the row was found in locoRows and
	 * scrolled to. Re-clicking the selected row without force returns true at once and does no
	 * reload or scroll.
	 */
	public boolean mouseClickLoco(UILocoRow uiLocoRow, boolean force)
	{
		// set currently selected row
		if (uiLocoRow == null)
		{
			System.out.println("ERROR: mouseClickLoco - no locoRow specified");
			return false;
		}
		
		if (this.selectedLocoRow != null && this.selectedLocoRow.equals(uiLocoRow) && !force)
		{
			// same row
			return true;
		}

		// The old row is deselected and recoloured before the new one, so only one row ever shows
		// as selected.
		if (this.selectedLocoRow != null)
		{
			this.selectedLocoRow.isSelected = false;
			// now update colours of deselected row
			this.selectedLocoRow.setColour();
		}
		this.selectedLocoRow = uiLocoRow;
		this.selectedLocoRow.isSelected = true;
		this.selectedLocoRow.setColour();	// update colour

		// Each selection rebuilds the detail panel from scratch for the new row.
		loadLocoDetail();

		this.butLocoExport.setEnabled(true);
		this.butDuplicate.setEnabled(true);

		// Stores the selected file name so populateRosterListUI can restore this selection next
		// time.
		Preferences prefs = Preferences.userRoot().node("/ycpct");
		prefs.put("lastLoco", this.selectedLocoRow.loco.fileName);
		
		// scroll selected row into view if required
		boolean found = false;
		if (this.locoRows != null && uiLocoRow != null)
		{
			// The scroll offset is the number of rows before the target times the row pitch, so
			// the third row scrolls to 2 × (ROW_HEIGHT + STANDARD_V_SEPARATION).
			int yPos = 0;
			Iterator<UILocoRow> it = this.locoRows.iterator();
			while (it.hasNext())
			{
				UILocoRow chkRow = it.next();
				if (chkRow.equals(uiLocoRow))
				{
					found = true;
					break;
				}
				yPos += (UILocoRow.ROW_HEIGHT + Common.STANDARD_V_SEPARATION);
			}
			if (found)
			{
				// The offset is applied straight to the vertical bar as its selection value.
				ScrollBar vBar = this.rostSComp.getVerticalBar();
				if (vBar != null)
					vBar.setSelection(yPos);
			}
		}

		return found;
	}
	
	/**
	 * Safe to call repeatedly: the field is nulled after dispose, so a second call does nothing.
	 */
	public void disposeLocoPanels()
	{
		if (this.locoDetail != null)
		{
			this.locoDetail.dispose();
			this.locoDetail = null;
		}
	}
	
	/**
	 * Any existing panel is disposed first, so only one detail panel exists at a time. The new
	 * panel is built against this roster, and the caller holds the selection it shows.
	 */
	private UILocoDetail loadLocoDetail()
	{
		disposeLocoPanels();
		
		this.locoDetail = new UILocoDetail(this.main, this);
		
		this.locoDetail.redraw();
		
		return this.locoDetail;
	}

	/*******************************************************************************
	 * save the current locos definition to disk
	 * @param uiLocoRow
	 */
	public void saveLoco(UILocoRow uiLocoRow)
	{
		// make sure the key defn is complete: name/address
		if (uiLocoRow.loco.addr < 1 ||
			uiLocoRow.loco.name == null ||
			(uiLocoRow.loco.name != null && uiLocoRow.loco.name.trim().length() == 0))
		{
			// Saving needs an address of at least 1 and a non-blank name; otherwise an error box
			// is shown and nothing is written or marked clean.
			MessageBox messageBox = new MessageBox(this.main.topShell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(RTStrings.get().RT_MandField);
			messageBox.setMessage(RTStrings.get().RT_CompleteMandField);
			messageBox.open();
			return;
		}
			
		// see if we have a filename to save to
		if (uiLocoRow.loco.fileName == null ||
			(uiLocoRow.loco.fileName == null || uiLocoRow.loco.fileName.trim().length() == 0))
		{
			// get file name
			FileDialog fileDialog = new FileDialog(this.main.topShell, SWT.SAVE | SWT.TITLE);
			// A loco with no file name yet gets a save dialog opened in the roster folder,
			// proposing "Roster-<name>.properties". Cancelling returns with the loco still dirty.
			fileDialog.setText(RTStrings.get().RT_SelectNewLocoDefnFileName);
			fileDialog.setFilterPath(Util.getRosterFolder(this.main));
			fileDialog.setFileName("Roster-" + uiLocoRow.loco.name + ".properties");
			String [] extList = new String [1];
			extList[0] = "Roster-*.properties";
			fileDialog.setFilterExtensions(extList);
			String result = fileDialog.open();
			if (result == null)
				return;

			// Only the chosen file's name is used and is joined to the roster folder, so the
			// stored path always lies in that folder, whatever directory the dialog ended in.
			String chosenFileName = fileDialog.getFileName();

			// remember filename for saving
			uiLocoRow.loco.fileName = Util.getRosterFolder(this.main) + "/" + chosenFileName;

			// and update displayed name
			this.locoDetail.updateFileName();

			// and save the actual file
			if (uiLocoRow.loco.fileName != null &&
				uiLocoRow.loco.fileName.trim().length() > 0)
			{
				// A false result from Util.saveLoco returns before refresh and before the dirty
				// flag is cleared, so the row stays marked unsaved.
				if (!Util.saveLoco(this.main, uiLocoRow.loco))
					return;
			}
		}
		else
		{
			// save to the existing file
			if (!Util.saveLoco(this.main, uiLocoRow.loco))
				return;
		}

		// refresh in case calc's changed as a result of save
		this.locoDetail.refresh();

		// mark as cleaned
		uiLocoRow.setDirty(false);
	}

	/**
	 * After an OK confirmation, removes the loco's file if present, unlinks the row from the hover
	 * and selection state, and re-chains the following row. It then closes any active throttle and
	 * drops the loco from main.roster and locoRows. Cancelling leaves everything untouched.
	 */
	public void deleteLoco(UILocoRow uiLocoRow)
	{
		// get confirmation from user
		MessageBox messageBox = new MessageBox(this.main.topShell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
		messageBox.setText(RTStrings.get().RT_ConfirmDeleteTitle);
		String locoName = uiLocoRow.loco.name;
		if (locoName == null || (locoName != null && locoName.trim().length() == 0))
			locoName = RTStrings.get().RT_Unnamed;
		messageBox.setMessage(RTStrings.get().RT_ConfirmDeleteMessage + " (" + locoName + ")");
		int buttonID = messageBox.open();
		if (buttonID != SWT.OK)
			return;

		// now see if we have a filename to delete
		if (uiLocoRow.loco.fileName != null &&
			uiLocoRow.loco.fileName.trim().length() > 0)
		{
			// A loco with a null or blank file name has nothing on disk, so only its in-memory
			// entries are removed.
			String defnFile = uiLocoRow.loco.fileName.trim();
			// see if the related file exists
			File f = new File(defnFile);
			if (f.exists())
			{
				// try and delete it
				try
				{
					// If delete throws, an error box is shown and the method returns before any
					// roster or UI state changes.
					f.delete();
				}
				catch (Exception e)
				{
					// error deleting the file
					MessageBox messageBox2 = new MessageBox(this.main.topShell, SWT.ICON_ERROR | SWT.OK);
					messageBox2.setText(RTStrings.get().RT_DeleteLocoFileFailedTitle);
					messageBox2.setMessage(RTStrings.get().RT_DeleteLocoFileFailedMessage + " - " + e);
					messageBox2.open();
					return;
				}
			}
		}

		// since we're deleting it, clear the mouse-over row
		if (this.currentMouseOver != null && this.currentMouseOver.equals(uiLocoRow))
			this.currentMouseOver = null;

		// and clear the selection and its detail panel
		if (this.selectedLocoRow != null && this.selectedLocoRow.equals(uiLocoRow))
		{
			this.selectedLocoRow = null;
			disposeLocoPanels();
		}
		
		Loco loco = uiLocoRow.loco;

		////////////////////////////////////////
		// attach the row after the deleted one to the row before it
		Control[] rows = this.main.uiTop.uiRoster.rostComp.getChildren();
		if (rows != null && rows.length > 1)
		{
			Composite prevComp = null;
			for (int rLoop=0; rLoop<rows.length; rLoop++)
			{
				if (rows[rLoop].equals(uiLocoRow.comp))
				{
					// update next row if any
					if (rLoop < rows.length -1)
					{
						FormData fd = new FormData();
						fd.left = new FormAttachment(0, 0);
						fd.right = new FormAttachment(100, -this.sBarW);
						fd.height = UILocoRow.ROW_HEIGHT;
						if (prevComp == null)
							fd.top = new FormAttachment(0, 0);
						else
							fd.top = new FormAttachment(prevComp, 2);
						// Only the next row needs new layout data; the rows after it stay attached
						// to their own predecessors.
						rows[rLoop+1].setLayoutData(fd);
					}
					break;
				}
				prevComp = (Composite)rows[rLoop];
			}
		}

		// The throttle is closed before the loco leaves the roster.
		if (loco.throttleIsActive())
		{
			// close the loco throttle
			loco.throttle.closeThrottle();
		}

		this.main.roster.remove(loco);

		this.locoRows.remove(uiLocoRow);
		uiLocoRow.dispose();
		// update scrollbar
		this.rostSComp.setMinSize(Common.MIN_SASH_POS, (UILocoRow.ROW_HEIGHT+Common.STANDARD_V_SEPARATION)*this.main.roster.size());
		// Re-laying out after disposal closes the gap, and the scroll height set just before it
		// shrinks by one row pitch.
		this.rostComp.layout();

		// disable buttons that relate to selected loco
		this.butLocoExport.setEnabled(false);
		// Export and duplicate are disabled after any delete, whichever row was removed.
		this.butDuplicate.setEnabled(false);
	}

	/****************************************
	 * reloads an already loaded (selected) loco and populates the loco detail panel
	 */
	public void reloadLoco(UILocoRow uiLocoRow, boolean confirm)
	{
		// The confirmation dialog is skipped when confirm is false, for callers that have already
		// asked the user.
		if (confirm)
		{
			MessageBox messageBox = new MessageBox(this.main.topShell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
			messageBox.setText(RTStrings.get().RT_ConfirmReloadTitle);
			String locoName = uiLocoRow.loco.name;
			if (locoName == null || (locoName != null && locoName.trim().length() == 0))
				locoName = RTStrings.get().RT_Unnamed;
			messageBox.setMessage(RTStrings.get().RT_ConfirmReloadMessage + " (" + locoName + ")");
			int buttonID = messageBox.open();
			if (buttonID != SWT.OK)
			{
				return;
			}
		}

		// Reloads from the loco's stored file into the existing Loco object. On a null result only
		// a console message is printed and the row keeps its dirty state.
		Loco reloadedLoco = Util.loadLocoDefn(this.main, uiLocoRow.loco.fileName, uiLocoRow.loco);
		if (reloadedLoco == null)
		{
			System.out.println("reload failed");
		}
		else
		{
			// Uses the current detail panel, so this expects a panel to exist for the row, as it
			// does after mouseClickLoco.
			this.locoDetail.refresh();
			// mark as cleaned
			uiLocoRow.setDirty(false);
		}
	}

	/**
	 * Expects selectedLocoRow to be set; the export button is enabled only once a row has been
	 * selected.
	 */
	protected void exportLoco()
	{
		Loco loco = this.selectedLocoRow.loco;
		if (loco.isDirty)
		{
			MessageBox messageBox = new MessageBox(this.main.topShell, SWT.ICON_WARNING|SWT.CANCEL);
			messageBox.setText(RTStrings.get().RT_MustSaveFirstTitle);
			String locoName = loco.name;
			if (locoName == null || (locoName != null && locoName.trim().length() == 0))
				locoName = RTStrings.get().RT_Unnamed;
			messageBox.setMessage(RTStrings.get().RT_MustSaveFirstMessage + " (" + locoName + ")");
			messageBox.open();
			return;
		}
		
		// get folder
		FileDialog fileDialog = new FileDialog(this.main.topShell, SWT.SAVE | SWT.TITLE);
		fileDialog.setText(RTStrings.get().RT_SelectLocoExportFileName);
		// The dialog starts in the TEMP environment folder, or "c:\\" when that variable is unset.
		String tmp = System.getenv("TEMP");
		if (tmp == null)
			tmp = "c:\\";
		fileDialog.setFilterPath(tmp);
		fileDialog.setFileName("Roster-" + loco.name + ".zip");
		String [] extList = new String [1];
		extList[0] = "Roster-*.zip";
		fileDialog.setFilterExtensions(extList);
		String result = fileDialog.open();
		if (result == null)
			return;

		String chosenFileName = fileDialog.getFileName();

		String [] files;
		// The zip holds the definition file, plus the image file when the loco has one; the array
		// grows to two entries only in that case.
		if (loco.imgFile != null)
		{
			files = new String [2];
			files[1] = loco.imgFile;
		}
		else
			files = new String [1];
		
		// the loco definition file always goes first
		files[0] = loco.fileName;
		// The output path is built from the dialog's filter path and chosen name, not from the
		// full path returned by open.
		Util.zip(fileDialog.getFilterPath() + File.separator + chosenFileName, files);
	}
	
	/**
	 * duplicate current loco and all details
	 */
	private void duplicateLoco()
	{
		// Like export, duplication is refused while the source loco has unsaved changes, so the
		// copy starts from the saved state.
		Loco loco = this.selectedLocoRow.loco;
		if (loco.isDirty)
		{
			MessageBox messageBox = new MessageBox(this.main.topShell, SWT.ICON_WARNING|SWT.CANCEL);
			messageBox.setText(RTStrings.get().RT_MustSaveFirstTitle);
			String locoName = loco.name;
			if (locoName == null || (locoName != null && locoName.trim().length() == 0))
				locoName = RTStrings.get().RT_Unnamed;
			messageBox.setMessage(RTStrings.get().RT_MustSaveFirstMessage + " (" + locoName + ")");
			messageBox.open();
			return;
		}

		// get all the loco rows we have
		Control[] rowList = this.rostComp.getChildren();
		// The copy's row is chained under the last child of rostComp, in the same way the add
		// button does it.
		Composite prevRowComp = null;
		if (rowList != null && rowList.length > 0)
			prevRowComp = (Composite)rowList[rowList.length -1];
		// The copy takes the original's name with " - copy", the same address and decoder type,
		// and the rest through copyDetails. Its third constructor argument is empty, like a new
		// loco.
		Loco newLoco = new Loco(loco.name + " - copy", loco.addr, "");
		newLoco.decoderType = loco.decoderType;
		newLoco.copyDetails(loco);
		this.main.roster.add(newLoco);
		UILocoRow locoRow = new UILocoRow(this.main, this.rostComp, newLoco);
		
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, -this.sBarW);
		fd.height = UILocoRow.ROW_HEIGHT;
		if (prevRowComp == null)
			fd.top = new FormAttachment(0, 0);
		else
			fd.top = new FormAttachment(prevRowComp, 2);
	
		locoRow.comp.setLayoutData(fd);
		
		// now update scrollbar
		this.rostSComp.setMinSize(Common.MIN_SASH_POS, (UILocoRow.ROW_HEIGHT+Common.STANDARD_V_SEPARATION)*this.main.roster.size());
		this.rostComp.layout();

		this.locoRows.add(locoRow);
		
		// Marked dirty because it has not been saved; saveLoco will then ask for a file name for
		// it.
		locoRow.setDirty(true);
		
		// now select the row we just added
		mouseClickLoco(locoRow, false);
	}

	/**
	 * Opens the import window held by main.
	 */
	protected void importLoco()
	{
		this.main.uiImport.open();
	}

	/**
	 * Linear search returning the first row whose loco equals the argument, or null when none
	 * does.
	 */
	public UILocoRow findLocoRowForLoco(Loco loco)
	{
		UILocoRow locoRow; 
		Iterator<UILocoRow> it = this.locoRows.iterator();
		while (it.hasNext())
		{
			locoRow = it.next();
			if (locoRow.loco.equals(loco))
				return locoRow;
		}
		return null;
	}

	/**
	 * Returns the first row whose loco has the given ecosObjId, or null; a duplicate id yields
	 * only the earliest row in display order.
	 */
	public UILocoRow findLocoRowForECOSObjId(int objId)
	{
		UILocoRow locoRow; 
		Iterator<UILocoRow> it = this.locoRows.iterator();
		while (it.hasNext())
		{
			locoRow = it.next();
			if (locoRow.loco.ecosObjId == objId)
				return locoRow;
		}
		return null;
	}

	/**
	 * Returns the live list, so changes made by callers affect the rows this class iterates.
	 */
	public List<UILocoRow> getLocoRows()
	{
		return this.locoRows;
	}

	/*********************************
	 * Reloads it but uses new ZPR properties
	 * @param uiLocoRow
	 * @param confirm
	 * @param zprFile
	 * @param parentShell
	 */
	public void reloadLocoFRomZPR(UILocoRow uiLocoRow, boolean confirm, String zprFile, Shell parentShell)
	{
		// Follows the same confirm, reload and clean steps as reloadLoco, but reads through
		// Util.ImportZPR with the given ZPR file and parent shell.
		if (confirm)
		{
			MessageBox messageBox = new MessageBox(this.main.topShell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
			messageBox.setText(RTStrings.get().RT_ConfirmReloadTitle);
			String locoName = uiLocoRow.loco.name;
			if (locoName == null || (locoName != null && locoName.trim().length() == 0))
				locoName = RTStrings.get().RT_Unnamed;
			messageBox.setMessage(RTStrings.get().RT_ConfirmReloadMessage + " (" + locoName + ")");
			int buttonID = messageBox.open();
			if (buttonID != SWT.OK)
			{
				return;
			}
		}

		// A null result leaves the detail panel and dirty flag unchanged and only prints to the
		// console.
		Loco reloadedLoco = Util.ImportZPR(this.main, parentShell, uiLocoRow.loco.fileName, uiLocoRow.loco, zprFile);
		if (reloadedLoco == null)
		{
			System.out.println("reload failed");
		}
		else
		{
			this.locoDetail.refresh();
			// mark as cleaned
			uiLocoRow.setDirty(false);
		}
	}
}
