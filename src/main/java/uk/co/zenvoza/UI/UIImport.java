/*
 * Runs a modal import dialog that brings loco definitions into the roster from four sources: a
 * local roster zip, a download by number, a browsable online library, or a local .zpr file.
 * Choosing an entry in the style combo sets importStyle and rebuilds the lower controls through
 * createControls. Their buttons all share one selection listener, which tells them apart by
 * widget. Every source ends in importOneLoco, which unzips into the roster folder or imports the
 * .zpr, then adds a new roster row or reloads the row whose file name matches. The dialog's
 * position is kept in user preferences between openings.
 */
package uk.co.zenvoza.UI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.controls.CtlUtil;
import uk.co.zenvoza.objects.LibEntry;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.util.Common;
import uk.co.zenvoza.util.HttpDownloadUtility;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

/**
 * Every widget is held in a field so the shared listeners can compare event sources against them;
 * a style-specific widget's field is null whenever the current style did not create it.
 */
public class UIImport {
	PCTMain 		main;

	private Shell     shell;

	private Label		labTitlePic;
	private Label		labTitle;
	private Label		labDownload;
	private Label		labYCNum;
	private Text		txtYCNum;
	private Button		butDownload;
	private Label		labImportLocal;
	private Button		butImportLocal;
	private Button		butCancel;
	private Label		labCertif;
	private Label		labImportStyle;
	private Combo		comboImportStyle;
	private Tree		treeLib;
	private Button		butLibDownload;
	private Label		labSearch;
	private Text		txtSearch;
	private Button		butSearch;
	private Label		labLibPic;

	/**
	 * Starts at -1 until a style is chosen, then holds one of the STYLE_ constants. doImportLocal
	 * and importOneLoco only test it against STYLE_ZPR, so every other value takes the zip path.
	 */
	private int			importStyle;

	/**
	 * These values only need to be distinct, since they are compared with == and used as switch
	 * labels.
	 */
	private static final int	STYLE_ZIP = 1;
	private static final int	STYLE_NUM = 2;
	private static final int	STYLE_LIB = 3;
	private static final int	STYLE_ZPR = 4;


	/**
	 * Only stores the application object; no widget exists until open is called.
	 */
	public UIImport(PCTMain main) {
		this.main = main;
	}

	/**
	 * Builds the fixed part of the dialog (logo, title, style prompt and combo, close button) and
	 * shows it. The style-specific controls appear only once the combo changes.
	 */
	public void open()  {

		// Reset on every opening, so a reused instance starts with no style chosen.
		importStyle = -1;

		shell = new Shell(PCTMain.topDisplay, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText(RTStrings.get().RT_DlgImport);
		shell.setSize(Common.DLGIMPORT_WIDTH, Common.DLGIMPORT_HEIGHT);

		// This is the node closeListener writes to. A missing key reads as -1, which falls back to
		// 100,100 below.
		Preferences prefs = Preferences.userRoot().node("/ycpct/dlgImport");

		int posX = prefs.getInt("x", -1);
		int posY = prefs.getInt("y", -1);

		// If either coordinate is negative both are reset, so a stored x of -20 with a y of 300
		// becomes 100,100.
		if (posX < 0 || posY < 0) {
			posX = 100;
			posY = 100;
		}

		shell.setLocation(posX, posY);

		// Close arrives both from the window trim and from closeDlg, so saving the position in
		// this one listener covers both ways out.
		shell.addListener(SWT.Close, closeListener);

		FormLayout layout = new FormLayout();
		shell.setLayout(layout);

		//  logo
		labTitlePic = new Label(shell, SWT.NONE);
		labTitlePic.setImage(main.yci.get(YCImages.IMPORT));
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 25);
		fd.top = new FormAttachment(0, 25);
		labTitlePic.setLayoutData(fd);

		//  title
		labTitle = new Label(shell, SWT.NONE);
		labTitle.setFont(main.fontTitle);
		labTitle.setText(RTStrings.get().RT_DlgImportHeader);
		fd = new FormData();
		fd.left = new FormAttachment(labTitlePic, 10);
		fd.top = new FormAttachment(0, 25);
		labTitle.setLayoutData(fd);

		// import style
		labImportStyle = CtlUtil.createPrompt(main, shell, SWT.NONE, RTStrings.get().RT_ImportStyle,
				new FormAttachment(0, Common.STANDARD_H_MARGIN),
				new FormAttachment(labTitlePic, Common.STANDARD_V_MARGIN),
				null, null, -1, Common.FIELD_HEIGHT);
		// Passing null gives the prompt label the platform's default background.
		labImportStyle.setBackground(null);

		comboImportStyle = CtlUtil.createDropDown(main, shell, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.WRAP, null,
				new FormAttachment(labImportStyle, Common.STANDARD_H_SEPARATION*4),
				new FormAttachment(labTitlePic, Common.STANDARD_V_MARGIN),
				new FormAttachment(100, -Common.STANDARD_H_MARGIN),
				null, Common.SZ350, Common.FIELD_HEIGHT);


		// modListener matches the chosen text against these same strings rather than using the
		// index, so their order here does not affect behaviour.
		String[] styles = {RTStrings.get().RT_ImportStyle_ZIP, RTStrings.get().RT_ImportStyle_Num, RTStrings.get().RT_ImportStyle_Lib, RTStrings.get().RT_ImportStyle_ZPR};
		comboImportStyle.setItems(styles);

		// cancel button
		butCancel = new Button(shell, SWT.PUSH);
		butCancel.setFont(main.fontNormal);
		butCancel.setText(RTStrings.get().RT_Close);
		fd = new FormData();
		// The library tree and its download button attach to this button, so it must exist before
		// createControls first runs.
		fd.right = new FormAttachment(100, -25);
		fd.bottom = new FormAttachment(100, -25);
		fd.width = Common.SZ80;
		fd.height = Common.BUTTON_HEIGHT;
		butCancel.setLayoutData(fd);
		butCancel.addSelectionListener(butSelListener);

		// Added only after labImportStyle and butCancel exist, because the handler rebuilds
		// controls that attach to both.
		comboImportStyle.addModifyListener(modListener);

		// Shell.open does not block, so this method returns while the dialog is still showing.
		shell.open();
	}



	/**
	 * One handler for every push button. It compares the event widget with the current field
	 * values, which works because createControls reassigns those fields each time it recreates the
	 * buttons.
	 */
	SelectionListener butSelListener = new SelectionListener() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (e.widget.equals(butCancel)) {
				closeDlg();
			} else if (e.widget.equals(butImportLocal)) {
				doImportLocal();
			} else if (e.widget.equals(butDownload)) {
				int ycNum;
				try {
					// Integer.valueOf rejects empty or non-numeric text such as "12a", and the
					// catch below then shows the bad-number box. Any text it accepts, including a
					// leading sign, is passed on.
					ycNum = Integer.valueOf(txtYCNum.getText());
					downloadAndImport(ycNum);
				} catch (Exception ex) {
					MessageBox messageBoxNow = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					messageBoxNow.setText(RTStrings.get().RT_YCNumBadTitle);
					messageBoxNow.setMessage(RTStrings.get().RT_YCNumBadMsg);
					int buttonID = messageBoxNow.open();
					switch(buttonID) {
					case SWT.OK:
						break;
					default:
						break;
					}
					return;
				}


			} else if (e.widget.equals(butLibDownload)) {

				// Only a single selected row with a non-empty second column counts as a loco
				// entry. Group rows built by loadLib and the placeholder row have an empty name
				// and are ignored.
				TreeItem[] tiSels = treeLib.getSelection();
				if (tiSels == null) return;
				if (tiSels.length != 1) return;
				TreeItem tiSel = tiSels[0];
				String name = tiSel.getText(1);
				if (name == null) return;
				if (name.length() <= 0) return;
				// The first column of a leaf holds the library code, which is the key used to find
				// its LibEntry.
				String code = tiSel.getText(0);

				LibEntry le;

				// Linear search for the first entry whose code matches exactly; if none matches,
				// the press does nothing.
				Iterator<LibEntry> it = main.lib.iterator();
				while (it.hasNext()) {
					le = it.next();
					if (le.code.compareTo(code) == 0) {
						butLibDownload.setEnabled(true);
						// Also refreshes the preview for this entry, which makes its own separate
						// download.
						setLibImage(main, le.imgFile);

						// Chooses the download folder: TEMP if it is set and non-empty, otherwise
						// Util.getDecTypesFolder, and only if that is null too a fixed drive root.
						String tempDir = System.getenv("TEMP");
						if (tempDir != null)
							if (tempDir.length() == 0) tempDir = null;
						if (tempDir == null) tempDir = Util.getDecTypesFolder(main);
						if (tempDir == null) tempDir = "c:\\";

						// defFile is a path on the library site, and only the part after the last
						// slash names the local file. For example, "gb/x/Roster-A.zip" becomes
						// "Roster-A.zip".
						String ycFile = le.defFile;
						int pos = ycFile.lastIndexOf('/');
						if (pos > 0) ycFile = ycFile.substring(pos + 1);

						try {
							// The exists check after the download looks for this same name, so
							// deleting any earlier copy first means a file found there came from
							// this download.
							File f = new File(tempDir + File.separator + ycFile);
							if (f.exists())
								f.delete();

							HttpDownloadUtility.downloadFile("https://www.loco-library.example/" + le.defFile, tempDir, null);
							if (! f.exists()) {
								Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_FailedDownloadLibEntry);
								return;
							}
						} catch (IOException ioe) {
							Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_FailedDownloadLibEntry + " - " + ioe);
							return;
						}

						// importStyle is STYLE_LIB here, so importOneLoco takes its zip branch.
						UILocoRow locoRow = importOneLoco(tempDir, ycFile);

						// Success is reported only when a row was added or reloaded; a null result
						// shows nothing more here.
						if (locoRow != null) {
							Util.alert(shell, SWT.ICON_INFORMATION, RTStrings.get().RT_Success, RTStrings.get().RT_SuccessDownloadDefn);
						}

						// Stops at the first matching code, so a code listed twice in the library
						// is imported only once.
						break;
					}
				}
			} else if (e.widget.equals(butSearch)) {
				// Runs a case-insensitive substring search over the code and name columns of every
				// row. It moves to the next match after the current selection and wraps to the
				// first match.
				String find = txtSearch.getText();
				if (find == null) return;
				if (find.trim().length() <= 0) return;
				find = find.toUpperCase();

				List<TreeItem> tiAll = new ArrayList<TreeItem>();
				// The tree is flattened depth-first with parents before children, so "next"
				// follows the rows from top to bottom as they are displayed.
				getAllTreeItems(treeLib.getItems(), tiAll);
				if (tiAll == null) return;
				if (tiAll.isEmpty()) return;
				Iterator<TreeItem> it = tiAll.iterator();

				TreeItem ti;
				TreeItem currentSelTI = null;
				TreeItem firstMatchTI = null;
				TreeItem nextMatchTI = null;
				String c1, c2;
				boolean selReached = false;

				TreeItem[] tiSels = treeLib.getSelection();

				// Without exactly one selected row, the search starts from the top.
				if (tiSels != null)
					if (tiSels.length == 1)
						currentSelTI = tiSels[0];

				while (it.hasNext()) {
					ti = it.next();

					c1 = ti.getText(0);
					c2 = ti.getText(1);
					if (c1 != null) c1 = c1.toUpperCase();
					if (c2 != null) c2 = c2.toUpperCase();

					// Both sides are upper-cased, so a search for "class" matches a name "Class
					// 37".
					if ((c1 != null && c1.indexOf(find) > -1) ||
						(c2 != null && c2.indexOf(find) > -1)) {

						// With no selection, the first match anywhere in the tree is taken.
						if (currentSelTI == null) {
							nextMatchTI = ti;
							break;
						}

						// Remembered so the search can wrap when no match follows the selection.
						if (firstMatchTI == null) firstMatchTI = ti;

						// The selected row is never its own next match. With matches A, B
						// (selected) and C the result is C, and with A and C (selected) it wraps
						// to A.
						if (selReached) {
							nextMatchTI = ti;
							break;
						}

						// selReached can only become true when the selected row itself matches, so
						// a selected row that does not match sends the search to the first match.
						if (selReached == false)
							if (ti.equals(currentSelTI)) selReached = true;
					}
				}

				if (nextMatchTI != null) {
					setTreeSelection(nextMatchTI);
					return;
				}

				// Nothing matched after the selection, so the search wraps. When no row matches at
				// all, the selection is left unchanged.
				if (firstMatchTI != null)
					setTreeSelection(firstMatchTI);
			}
		}
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {}
	};


	/**
	 * Saves the shell's top-left corner, then disposes the shell and nulls the field, so a later
	 * closeDlg sees no dialog.
	 */
	Listener closeListener = new Listener() {
		@Override
		public void handleEvent(Event e) {
			if (shell != null && !shell.isDisposed()) {
				Rectangle r = shell.getBounds();

				if (r != null) {
					// Bounds with zero width or height are not stored, so they cannot overwrite a
					// saved position.
					if (r.width > 0 && r.height > 0) {
						Preferences prefs = Preferences.userRoot().node("/ycpct/dlgImport");

						prefs.putInt("x", r.x);
						prefs.putInt("y", r.y);
					}
				}

				shell.dispose();
				shell = null;
			}
		}
	};


	/**
	 * Uses Shell.close rather than dispose, so the SWT.Close listener runs and stores the
	 * position.
	 */
	public void closeDlg() {
		if (shell != null && ! shell.isDisposed())
			shell.close();
	}

	/**
	 * Used by the search. Selecting a row from code does not fire the tree's selection listener,
	 * so this repeats that listener's work: it disables download, clears the preview, and
	 * re-enables download and fetches the picture when the row's code is a library code.
	 */
	protected void setTreeSelection(TreeItem ti) {
		treeLib.setSelection(ti);
		butLibDownload.setEnabled(false);
		labLibPic.setImage(null);
		String code = ti.getText(0);

		LibEntry le;

		Iterator<LibEntry> it = main.lib.iterator();
		while (it.hasNext()) {
			le = it.next();
			if (le.code.compareTo(code) == 0) {
				butLibDownload.setEnabled(true);
				setLibImage(main, le.imgFile);
				break;
			}
		}
	}

	/**
	 * Pre-order recursion that appends each item and then its descendants; the recursion is as
	 * deep as the tree.
	 */
	protected void getAllTreeItems(TreeItem[] tiOneLevel, List<TreeItem> items) {
		if (tiOneLevel == null) return;
		if (tiOneLevel.length == 0) return;

		for (int i=0; i<tiOneLevel.length; i++) {
			items.add(tiOneLevel[i]);
			getAllTreeItems(tiOneLevel[i].getItems(), items);
		}
	}

	/**
	 * Fetches the numbered definition archive into the temp folder and imports it like a local
	 * zip. For example, number 42 fetches and imports "Roster-YC42.zip".
	 */
	protected void downloadAndImport(int ycNum) {

		String tempDir = System.getenv("TEMP");
		if (tempDir != null)
			if (tempDir.length() == 0) tempDir = null;
		if (tempDir == null) tempDir = Util.getDecTypesFolder(main);
		if (tempDir == null) tempDir = "c:\\";

		String ycFile = "Roster-YC" + ycNum + ".zip";

		try {
			// A stale copy is removed so that the exists test below reflects this download only.
			File f = new File(tempDir + File.separator + ycFile);
			if (f.exists())
				f.delete();

			HttpDownloadUtility.downloadFile("https://www.loco-library.example/YCPCThrottle/LocoDefns/" + ycFile, tempDir, null);
			if (! f.exists()) {
				Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_FailedDownloadDefn);
				return;
			}
		} catch (IOException e) {
			Util.alert(shell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_FailedDownloadDefn + " - " + e);
			return;
		}

		// importStyle is STYLE_NUM here, so importOneLoco unzips the archive.
		UILocoRow locoRow = importOneLoco(tempDir, ycFile);

		if (locoRow != null) {
			Util.alert(shell, SWT.ICON_INFORMATION, RTStrings.get().RT_Success, RTStrings.get().RT_SuccessDownloadDefn);
		}
	}

	/**
	 * Lets the user pick one or more files and imports each in turn. The results of individual
	 * imports are not collected, so no summary is shown.
	 */
	public void doImportLocal() {

		FileDialog fileDialog = new FileDialog(main.topShell, SWT.OPEN | SWT.MULTI | SWT.TITLE);
		fileDialog.setText(RTStrings.get().RT_SelectLocoImportFileName);

		String tmp = System.getenv("TEMP");
		if (tmp == null) tmp = "c:\\";
		// Browsing starts in TEMP, the same folder the download paths save into.
		fileDialog.setFilterPath(tmp);
		fileDialog.setFileName("");

		String[] extList = new String[1];
		// The .zpr style filters on *.zpr. Every other style, including no style chosen, filters
		// on the roster zip name pattern.
		if (importStyle == STYLE_ZPR)
			extList[0] = "*.zpr";
		else
			extList[0] = "Roster-*.zip";

		fileDialog.setFilterExtensions(extList);

		// Returns null on cancel. With SWT.MULTI, getFileNames gives bare names that are relative
		// to getFilterPath, which is why folder and name are passed separately.
		String result = fileDialog.open();
		if (result == null) return;

		int fLoop;
		String[] chosenFiles = fileDialog.getFileNames();
		if (chosenFiles == null) return;
		if (chosenFiles.length == 0) return;

		String folder = fileDialog.getFilterPath();

		for (fLoop=0; fLoop<chosenFiles.length; fLoop++) {
			importOneLoco(folder, chosenFiles[fLoop]);
		}
	}


	/**
	 * Imports one file from folder and returns the roster row it added or reloaded, or null. The
	 * .zpr branch finds an existing loco by a properties name built from the .zpr name. The zip
	 * branch unzips into the roster folder and matches by the properties file the unzip reported.
	 */
	private UILocoRow importOneLoco(String folder, String locoFile) {

		UILocoRow result = null;

		System.out.println("Import: " + folder + "\\" + locoFile);

		if (importStyle == STYLE_ZPR) {
			// toFile builds the expected roster name "Roster-" + toFile + ".properties". That name
			// is used both to find an existing loco and as the file a new one is created under.
			String toFile = Util.removeExt(Util.getJustFileFromFullFile(locoFile));
			String zprFile = folder + File.separator + locoFile;

			Loco foundLoco = null;
			Loco loco;
			String justFile;

			Iterator<Loco> it = main.roster.iterator();
			while (it.hasNext()) {
				loco = it.next();

				justFile = Util.getJustFileFromFullFile(loco.fileName);

				// The match is exact and case-sensitive on the file part of each loco's stored
				// path.
				if (justFile.compareTo("Roster-" + toFile + ".properties") == 0) {
					foundLoco = loco;
					break;
				}
			}

			System.out.println("Import ZPR - " + toFile + " foundLoco=" + foundLoco);

			if (foundLoco == null) {
				System.out.println("new loco needs loading: " + toFile);

				// Captured before the new UILocoRow is created with rostComp as its parent, so it
				// still refers to the previous last row. Every child is cast to Composite.
				Control[] rowList = main.uiTop.uiRoster.rostComp.getChildren();
				Composite prevRowComp = null;
				if (rowList != null)
					if (rowList.length > 0)
						prevRowComp = (Composite) rowList[rowList.length - 1];

				Loco newLoco = Util.ImportZPR(main, shell, Util.getRosterFolder(main) + File.separator + "Roster-" + toFile + ".properties", null, zprFile);
				if (newLoco != null) {
					// The roster list, the row widget, the scroll minimum and the locoRows list
					// are updated together so the panel and the lists stay in step.
					main.roster.add(newLoco);
					UILocoRow locoRow = new UILocoRow(main, main.uiTop.uiRoster.rostComp, newLoco);

					FormData fd = new FormData();
					fd.left = new FormAttachment(0, 0);
					// Leaves room on the right for the roster's scroll bar width.
					fd.right = new FormAttachment(100, -main.uiTop.uiRoster.sBarW);
					fd.height = UILocoRow.ROW_HEIGHT;
					// The first row sits at the top of the panel; each later row stacks 2 pixels
					// below the one before it.
					if (prevRowComp == null)
						fd.top = new FormAttachment(0, 0);
					else
						fd.top = new FormAttachment(prevRowComp, 2);
					locoRow.comp.setLayoutData(fd);
					// The minimum scroll height is row height plus separation for each roster
					// entry. With a row height of 30 and a separation of 5, ten locos need 350
					// pixels.
					main.uiTop.uiRoster.rostSComp.setMinSize(Common.MIN_SASH_POS, (UILocoRow.ROW_HEIGHT + Common.STANDARD_V_SEPARATION) * main.roster.size());
					main.uiTop.uiRoster.rostComp.layout();

					main.uiTop.uiRoster.mouseClickLoco(locoRow, false);

					main.uiTop.uiRoster.locoRows.add(locoRow);

					// Only the .zpr branch saves here, because its loco was built from the .zpr.
					// The zip branch loads a properties file that already sits in the roster
					// folder.
					main.uiTop.uiRoster.saveLoco(locoRow);

					result = locoRow;

					// Returns focus to the import dialog after the roster panel has been updated.
					shell.setActive();
				}
			} else {
				// An existing loco keeps its row, which is reloaded from the .zpr and saved. If no
				// row is found for that loco, nothing changes and null is returned.
				UILocoRow locoRow = main.uiTop.uiRoster.findLocoRowForLoco(foundLoco);
				if (locoRow != null) {
					main.uiTop.uiRoster.mouseClickLoco(locoRow, false);

					main.uiTop.uiRoster.reloadLocoFRomZPR(locoRow, false, zprFile, shell);

					main.uiTop.uiRoster.saveLoco(locoRow);

					result = locoRow;
				}
			}
			return result;
		}

		// Extracts straight into the roster folder. rc counts the extracted files, and the code
		// then reads main.unzipLatestImgFile and main.unzipLatestPropFile as the image and
		// properties names from this archive.
		int rc = Util.unzip(main, folder + File.separator + locoFile, Util.getRosterFolder(main) + File.separator);

		// An rc of 0 or below is treated as failure; it is only logged and null is returned.
		if (rc > 0) {
			System.out.println("unzipped " + rc + " files... img=" + main.unzipLatestImgFile + " prop=" + main.unzipLatestPropFile);
			// When the archive held both an image and a properties file, the image reference
			// inside the properties file is rewritten to the image's full path in the roster
			// folder.
			if (main.unzipLatestImgFile != null &&
					main.unzipLatestPropFile != null) {
				List<String> lines = Util.readAllLines(Util.getRosterFolder(main) + File.separator + main.unzipLatestPropFile);
				if (lines != null) {
					if (! lines.isEmpty()) {
						rc = Util.writeFileLinesReplaceImage(Util.getRosterFolder(main) + File.separator + main.unzipLatestPropFile, Util.getRosterFolder(main) + File.separator + main.unzipLatestImgFile, lines);
						// A negative result from the rewrite is only logged; the import carries on
						// and still loads the loco.
						if (rc >= 0)
							System.out.println("Modified image reference in  " + folder + "\\" + Util.getRosterFolder(main) + "\\" +
									main.unzipLatestPropFile + " to " + Util.getRosterFolder(main) + "\\" +
									main.unzipLatestImgFile + " rc=" + rc);
						else
							System.out.println("ERROR: Error modifying image reference in  " + folder + "\\" + Util.getRosterFolder(main) + "\\" +
									main.unzipLatestPropFile + " to " + Util.getRosterFolder(main) + "\\" +
									main.unzipLatestImgFile + " rc=" + rc);
					}
				}
			}

			Loco foundLoco = null;
			Loco loco;
			String justFile;

			Iterator<Loco> it = main.roster.iterator();
			while (it.hasNext()) {
				loco = it.next();

				justFile = Util.getJustFileFromFullFile(loco.fileName);

				// A loco whose stored file matches the unzipped properties file has just been
				// overwritten on disk by the unzip, so it is reloaded rather than added.
				if (justFile.compareTo(main.unzipLatestPropFile) == 0) {
					System.out.println("overwrite existing loco: " + loco);
					foundLoco = loco;
					break;
				}
			}

			if (foundLoco == null) {
				System.out.println("new loco needs loading: " + main.unzipLatestPropFile);

				Control[] rowList = main.uiTop.uiRoster.rostComp.getChildren();
				Composite prevRowComp = null;
				if (rowList != null)
					if (rowList.length > 0)
						prevRowComp = (Composite) rowList[rowList.length - 1];

				// Loads the definition from the properties file the unzip has just written.
				Loco newLoco = Util.loadLocoDefn(main, Util.getRosterFolder(main) + File.separator + main.unzipLatestPropFile, null);
				System.out.println("newLoco=" + newLoco + " on " + main.unzipLatestPropFile);
				if (newLoco != null) {
					main.roster.add(newLoco);
					UILocoRow locoRow = new UILocoRow(main, main.uiTop.uiRoster.rostComp, newLoco);

					FormData fd = new FormData();
					fd.left = new FormAttachment(0, 0);
					fd.right = new FormAttachment(100, -main.uiTop.uiRoster.sBarW);
					fd.height = UILocoRow.ROW_HEIGHT;
					if (prevRowComp == null)
						fd.top = new FormAttachment(0, 0);
					else
						fd.top = new FormAttachment(prevRowComp, 2);
					locoRow.comp.setLayoutData(fd);
					main.uiTop.uiRoster.rostSComp.setMinSize(Common.MIN_SASH_POS, (UILocoRow.ROW_HEIGHT + Common.STANDARD_V_SEPARATION) * main.roster.size());
					main.uiTop.uiRoster.rostComp.layout();

					main.uiTop.uiRoster.mouseClickLoco(locoRow, false);

					main.uiTop.uiRoster.locoRows.add(locoRow);

					result = locoRow;
				}
			} else {
				UILocoRow locoRow = main.uiTop.uiRoster.findLocoRowForLoco(foundLoco);
				if (locoRow != null) {
					main.uiTop.uiRoster.mouseClickLoco(locoRow, false);

					// Rereads the overwritten file. No save follows, because the file on disk is
					// already current.
					main.uiTop.uiRoster.reloadLoco(locoRow, false);

					result = locoRow;
				}
			}
			return result;
		} else {
			System.out.println("ERROR: Error importing " + folder + "\\" + locoFile + " to " + Util.getRosterFolder(main) + " rc=" + rc);
		}
		return result;
	}

	/**
	 * Maps the combo's text onto importStyle by matching it against the localized labels. Any
	 * other text returns early and leaves both the style and the controls untouched.
	 */
	ModifyListener modListener = new ModifyListener() {

		@Override
		public void modifyText(ModifyEvent e) {

			if (e.widget.equals(comboImportStyle)) {
				String choice = comboImportStyle.getText();

				if (choice == null) return;
				if (choice.compareTo(RTStrings.get().RT_ImportStyle_ZIP) == 0)
					importStyle = STYLE_ZIP;
				else if (choice.compareTo(RTStrings.get().RT_ImportStyle_Num) == 0)
					importStyle = STYLE_NUM;
				else if (choice.compareTo(RTStrings.get().RT_ImportStyle_Lib) == 0)
					importStyle = STYLE_LIB;
				else if (choice.compareTo(RTStrings.get().RT_ImportStyle_ZPR) == 0)
					importStyle = STYLE_ZPR;
				else return;

				// Reached only with one of the four recognized styles, so the switch in
				// createControls always matches a case.
				createControls();
			}
		}
	};


	/**
	 * Disposes every style-specific widget and nulls its field, then builds the set for
	 * importStyle. The nulling matters because the shared listeners compare event widgets against
	 * these fields.
	 */
	private void createControls() {
		if (labImportLocal != null)
			if (! labImportLocal.isDisposed())
				labImportLocal.dispose();
		labImportLocal = null;

		if (butImportLocal != null)
			if (! butImportLocal.isDisposed())
				butImportLocal.dispose();
		butImportLocal = null;

		if (labDownload != null)
			if (! labDownload.isDisposed())
				labDownload.dispose();
		labDownload = null;

		if (butDownload != null)
			if (! butDownload.isDisposed())
				butDownload.dispose();
		butDownload = null;

		if (txtYCNum != null)
			if (! txtYCNum.isDisposed())
				txtYCNum.dispose();
		txtYCNum = null;

		if (labYCNum != null)
			if (! labYCNum.isDisposed())
				labYCNum.dispose();
		labYCNum = null;

		if (labCertif != null)
			if (! labCertif.isDisposed())
				labCertif.dispose();
		labCertif = null;

		if (treeLib != null)
			if (! treeLib.isDisposed())
				treeLib.dispose();
		treeLib = null;

		if (butLibDownload != null)
			if (! butLibDownload.isDisposed())
				butLibDownload.dispose();
		butLibDownload = null;

		if (labSearch != null)
			if (! labSearch.isDisposed())
				labSearch.dispose();
		labSearch = null;

		if (txtSearch != null)
			if (! txtSearch.isDisposed())
				txtSearch.dispose();
		txtSearch = null;

		if (butSearch != null)
			if (! butSearch.isDisposed())
				butSearch.dispose();
		butSearch = null;

		if (labLibPic != null)
			if (! labLibPic.isDisposed())
				labLibPic.dispose();
		labLibPic = null;


		FormData fd;

		// Each case attaches its first control 25 pixels below the style prompt, so all four
		// layouts start at the same height.
		switch (importStyle) {
		case STYLE_NUM:


			labDownload = new Label(shell, SWT.WRAP);
			labDownload.setFont(main.fontNormal);
			labDownload.setText(RTStrings.get().RT_ImportDownloadDesc);
			fd = new FormData();
			fd.left = new FormAttachment(0, 25);
			// The description wraps at the dialog width minus a 25-pixel margin on each side.
			fd.width = Common.DLGIMPORT_WIDTH - 50;
			fd.top = new FormAttachment(labImportStyle, 25);
			labDownload.setLayoutData(fd);

			butDownload = new Button(shell, SWT.PUSH);
			butDownload.setFont(main.fontNormal);
			butDownload.setText(RTStrings.get().RT_ImportDownload);
			fd = new FormData();
			fd.right = new FormAttachment(100, -25);
			fd.top = new FormAttachment(labDownload, 5);
			fd.width = Common.SZ80;
			fd.height = Common.BUTTON_HEIGHT;
			butDownload.setLayoutData(fd);

			txtYCNum = new Text(shell, SWT.BORDER);
			txtYCNum.setFont(main.fontNormal);
			txtYCNum.setText("");
			fd = new FormData();
			// The number field and its label are laid out right to left from the download button,
			// each 10 pixels left of the control it follows.
			fd.right = new FormAttachment(butDownload, -10);
			fd.width = Common.SZ100;
			fd.height = Common.FIELD_HEIGHT;
			fd.top = new FormAttachment(labDownload, 5);
			txtYCNum.setLayoutData(fd);

			labYCNum = new Label(shell, SWT.NONE);
			labYCNum.setFont(main.fontNormal);
			labYCNum.setText(RTStrings.get().RT_ImportDownloadYCNum);
			fd = new FormData();
			fd.right = new FormAttachment(txtYCNum, -10);
			fd.top = new FormAttachment(labDownload, 5);
			labYCNum.setLayoutData(fd);

			labCertif = new Label(shell, SWT.NONE);
			labCertif.setImage(main.yci.get(YCImages.YCCERTIF));
			fd = new FormData();
			fd.right = new FormAttachment(100,-25);
			fd.top = new FormAttachment(butDownload, 5);
			labCertif.setLayoutData(fd);

			// Listeners must be added on every rebuild, because the buttons are new objects each
			// time.
			butDownload.addSelectionListener(butSelListener);
			break;

		case STYLE_ZIP:


			labImportLocal = new Label(shell, SWT.WRAP);
			labImportLocal.setFont(main.fontNormal);
			labImportLocal.setText(RTStrings.get().RT_ImportLocalDesc);
			fd = new FormData();
			fd.left = new FormAttachment(0, 25);
			fd.width = Common.DLGIMPORT_WIDTH - 50;
			fd.top = new FormAttachment(labImportStyle, 25);
			labImportLocal.setLayoutData(fd);

			butImportLocal = new Button(shell, SWT.PUSH);
			butImportLocal.setFont(main.fontNormal);
			butImportLocal.setText(RTStrings.get().RT_ImportLocal);
			fd = new FormData();
			fd.right = new FormAttachment(100, -25);
			fd.top = new FormAttachment(labImportLocal, 5);
			fd.width = Common.SZ80;
			fd.height = Common.BUTTON_HEIGHT;
			butImportLocal.setLayoutData(fd);
			butImportLocal.addSelectionListener(butSelListener);
			break;

		case STYLE_LIB:


			labSearch = new Label(shell, SWT.WRAP);
			labSearch.setFont(main.fontNormal);
			labSearch.setText(RTStrings.get().RT_LibImportSearch);
			fd = new FormData();
			fd.left = new FormAttachment(0, 25);
			fd.top = new FormAttachment(labImportStyle, 25);
			labSearch.setLayoutData(fd);

			txtSearch = new Text(shell, SWT.BORDER);
			txtSearch.setFont(main.fontNormal);
			txtSearch.setText("");
			fd = new FormData();
			fd.left = new FormAttachment(labSearch, Common.STANDARD_H_SEPARATION_MORE);
			fd.width = Common.SZ250;
			fd.height = Common.FIELD_HEIGHT;
			fd.top = new FormAttachment(labImportStyle, 25);
			txtSearch.setLayoutData(fd);

			butSearch = new Button(shell, SWT.PUSH);
			// Makes Enter run the search.
			shell.setDefaultButton(butSearch);
			butSearch.setFont(main.fontNormal);
			butSearch.setText(RTStrings.get().RT_LibImportSearch);
			fd = new FormData();
			fd.left = new FormAttachment(txtSearch, Common.STANDARD_H_SEPARATION_MORE);
			fd.top = new FormAttachment(labImportStyle, 25);
			fd.width = Common.SZ80;
			fd.height = Common.BUTTON_HEIGHT;
			butSearch.setLayoutData(fd);

			// Single selection matches the handlers, which act only when exactly one row is
			// selected.
			treeLib = new Tree(shell, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);

			TreeColumn tc = new TreeColumn(treeLib, SWT.LEFT);
			tc.setText(RTStrings.get().RT_LibTreeColStructure);
			tc.setWidth(Common.LIBTREE_W_1);

			tc = new TreeColumn(treeLib, SWT.LEFT);
			tc.setText(RTStrings.get().RT_LibTreeColName);
			tc.setWidth(Common.LIBTREE_W_2);

			tc = new TreeColumn(treeLib, SWT.LEFT);
			tc.setText(RTStrings.get().RT_LibTreeColPubDate);
			tc.setWidth(Common.LIBTREE_W_3);

			treeLib.setHeaderVisible(true);

			fd = new FormData();
			fd.left = new FormAttachment(0, 25);
			fd.right = new FormAttachment(100, -25);
			// The tree stretches between the search row and the close button, so it takes up
			// whatever height the dialog leaves.
			fd.top = new FormAttachment(butSearch, 25);
			fd.bottom = new FormAttachment(butCancel, -25);
			treeLib.setLayoutData(fd);

			// This placeholder shows until loadLib clears the tree with removeAll. Its name column
			// is empty, so it can never be downloaded.
			TreeItem ti = new TreeItem(treeLib, SWT.NONE);
			String[] data = new String[3];
			data[0] = "Loading...";
			data[1] = "";
			data[2] = "";
			ti.setText(data);

			butLibDownload = new Button(shell, SWT.PUSH);
			butLibDownload.setFont(main.fontNormal);
			butLibDownload.setText(RTStrings.get().RT_ImportDownload);
			fd = new FormData();
			fd.right = new FormAttachment(butCancel, -Common.STANDARD_H_SEPARATION);
			fd.bottom = new FormAttachment(100, -25);
			fd.width = Common.SZ80;
			fd.height = Common.BUTTON_HEIGHT;
			butLibDownload.setLayoutData(fd);
			// Stays disabled until a leaf with a known library code is selected.
			butLibDownload.setEnabled(false);

			labLibPic = new Label(shell, SWT.NONE);
			labLibPic.setImage(null);
			fd = new FormData();
			fd.left = new FormAttachment(0, 25);
			fd.bottom = new FormAttachment(100,-25);
			fd.width = Common.LIB_IMG_W;
			fd.height = Common.LIB_IMG_H;
			labLibPic.setLayoutData(fd);


			butLibDownload.addSelectionListener(butSelListener);
			butSearch.addSelectionListener(butSelListener);
			treeLib.addSelectionListener(treeSelListener);

			// Deferred with asyncExec so the dialog can lay out and paint the placeholder first.
			// The library load itself still runs on the UI thread.
			PCTMain.topDisplay.asyncExec(new Runnable() {
				@Override
				public void run() {
					loadLib();
				}
			});

			break;

		case STYLE_ZPR:

			labImportLocal = new Label(shell, SWT.WRAP);
			labImportLocal.setFont(main.fontNormal);
			labImportLocal.setText(RTStrings.get().RT_ImportLocalDescZPR);
			fd = new FormData();
			fd.left = new FormAttachment(0, 25);
			fd.width = Common.DLGIMPORT_WIDTH - 50;
			fd.top = new FormAttachment(labImportStyle, 25);
			labImportLocal.setLayoutData(fd);

			butImportLocal = new Button(shell, SWT.PUSH);
			butImportLocal.setFont(main.fontNormal);
			butImportLocal.setText(RTStrings.get().RT_ImportLocal);
			fd = new FormData();
			fd.right = new FormAttachment(100, -25);
			fd.top = new FormAttachment(labImportLocal, 5);
			fd.width = Common.SZ80;
			fd.height = Common.BUTTON_HEIGHT;
			butImportLocal.setLayoutData(fd);
			butImportLocal.addSelectionListener(butSelListener);
			break;
		}


		// A new layout pass is needed because children were added or disposed after the shell
		// opened.
		shell.layout();
	}

	/**
	 * Clears the download button and the preview first, so a group row or an unknown code leaves
	 * both empty. Only a leaf with a name and a matching library code enables download and fetches
	 * its picture.
	 */
	SelectionListener treeSelListener = new SelectionListener() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			butLibDownload.setEnabled(false);
			labLibPic.setImage(null);

			TreeItem[] tiSels = treeLib.getSelection();
			if (tiSels == null) return;
			if (tiSels.length != 1) return;
			TreeItem tiSel = tiSels[0];
			String name = tiSel.getText(1);
			if (name == null) return;
			if (name.length() <= 0) return;
			String code = tiSel.getText(0);

			LibEntry le;

			Iterator<LibEntry> it = main.lib.iterator();
			while (it.hasNext()) {
				le = it.next();
				if (le.code.compareTo(code) == 0) {
					butLibDownload.setEnabled(true);
					setLibImage(main, le.imgFile);
					break;
				}
			}
		}
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {}
	};

	/**
	 * Replaces main.lib with a fresh load and rebuilds the tree as country, man, cat and subCat
	 * nodes with loco leaves. Groups are detected by comparing each entry with the one before it,
	 * so the list must be ordered by those fields; otherwise the same group node appears more than
	 * once.
	 */
	protected void loadLib() {

		main.lib = Util.loadLib(main);

		treeLib.removeAll();

		if (main.lib == null) return;
		if (main.lib.isEmpty()) return;

		// Because the tracked values start as empty strings, the first entry's non-empty fields
		// each open a new group node.
		String currentCountry = "";
		TreeItem currentTICountry = null;
		String currentMan = "";
		TreeItem currentTIMan = null;
		String currentCat = "";
		TreeItem currentTICat = null;
		String currentSubCat = "";
		TreeItem currentTISubCat = null;
		LibEntry le;
		String txtSubCat;
		TreeItem ti;
		String[] data;
		Iterator<LibEntry> it = main.lib.iterator();
		while (it.hasNext()) {
			le = it.next();
			txtSubCat = le.subCat;
			// A null subCat is treated as an empty string for comparison and display.
			if (txtSubCat == null) txtSubCat = "";
			// A new country resets the lower levels, so the same man under two countries gets a
			// node in each.
			if (le.country.compareTo(currentCountry) != 0) {
				ti = new TreeItem(treeLib, SWT.NONE);
				data = new String[3];
				data[0] = le.country;
				data[1] = "";
				data[2] = "";
				ti.setText(data);

				currentCountry = le.country;
				currentMan = "";
				currentCat = "";
				currentSubCat = "";
				currentTICountry = ti;
				currentTIMan = null;
				currentTICat = null;
				currentTISubCat = null;
				ti.setExpanded(true);
			}

			if (le.man.compareTo(currentMan) != 0) {
				ti = new TreeItem(currentTICountry, SWT.NONE);
				data = new String[3];
				data[0] = le.man;
				data[1] = "";
				data[2] = "";
				ti.setText(data);

				currentMan = le.man;
				currentCat = "";
				currentSubCat = "";
				currentTIMan = ti;
				currentTICat = null;
				currentTISubCat = null;
				ti.setExpanded(true);
			}

			if (le.cat.compareTo(currentCat) != 0) {
				ti = new TreeItem(currentTIMan, SWT.NONE);
				data = new String[3];
				data[0] = le.cat;
				data[1] = "";
				data[2] = "";
				ti.setText(data);

				currentCat = le.cat;
				currentSubCat = "";
				currentTICat = ti;
				currentTISubCat = null;
				ti.setExpanded(true);
			}

			// After a category change currentSubCat is "", so an entry with no subCat creates no
			// sub-category node here.
			if (txtSubCat.compareTo(currentSubCat) != 0) {
				ti = new TreeItem(currentTICat, SWT.NONE);
				data = new String[3];
				data[0] = txtSubCat;
				data[1] = "";
				data[2] = "";
				ti.setText(data);

				currentSubCat = txtSubCat;
				currentTISubCat = ti;
				ti.setExpanded(true);
			}

			// Leaf placement falls back up the hierarchy. In the case just described,
			// currentTISubCat is still null, so the leaf goes directly under its category.
			if (currentTISubCat != null)
				ti = new TreeItem(currentTISubCat, SWT.NONE);
			else if (currentTICat != null)
				ti = new TreeItem(currentTICat, SWT.NONE);
			else if (currentTIMan != null)
				ti = new TreeItem(currentTIMan, SWT.NONE);
			else if (currentTICountry != null)
				ti = new TreeItem(currentTICountry, SWT.NONE);
			else
				ti = new TreeItem(treeLib, SWT.NONE);

			// Only leaves carry a name in column 1, which is how the selection and download
			// handlers tell them apart from group rows.
			data = new String[3];
			data[0] = le.code;
			data[1] = le.name;
			data[2] = le.pubDate;
			ti.setText(data);
		}
	}

	/**
	 * Downloads the picture into the temp folder and shows it scaled to the library image width. A
	 * null or empty name, or any IOException, leaves the label with no image, so a failed picture
	 * fetch does not block selecting or downloading.
	 */
	protected void setLibImage(PCTMain main, String imgFile) {
		Image im = null;
		if (imgFile != null) {
			if (imgFile.length() > 0) {
				System.out.println("PIC: " + imgFile);

				String tempDir = System.getenv("TEMP");
				if (tempDir != null)
					if (tempDir.length() == 0) tempDir = null;
				if (tempDir == null) tempDir = Util.getDecTypesFolder(main);
				if (tempDir == null) tempDir = "c:\\";

				String ycFile = imgFile;
				// Only the part after the last slash names the local copy, the same rule the
				// definition download uses.
				int pos = ycFile.lastIndexOf('/');
				if (pos > 0) ycFile = ycFile.substring(pos + 1);

				try {
					File f = new File(tempDir + File.separator + ycFile);
					if (f.exists())
						f.delete();

					HttpDownloadUtility.downloadFile("https://www.loco-library.example/" + imgFile, tempDir, null);
					if (f.exists()) {
						// Loaded only when the download produced the file; LIB_IMG_W is also the
						// label's layout width.
						im = main.yci.getByNameAndSize(PCTMain.topDisplay, main, tempDir + File.separator + ycFile, Common.LIB_IMG_W);
					}
				} catch (IOException e) {
				}
			}
		}
		// This is reached on every path, even with null, so the previous entry's picture is always
		// replaced or cleared.
		labLibPic.setImage(im);
	}
}
