/*
 * Tests roster saving, loading and editing on the one program shared through TestApp. fill sets
 * every saved field, including characters that can break a file format. Locos are saved through
 * the roster panel or Util and loaded back, then compared as dump strings, so a lost or changed
 * field shows up as a text difference. The static main, rost and folder are set once in start and
 * shared by every test. Files saved by one test stay in the roster folder, so each test uses its
 * own loco names.
 */
package uk.co.zenvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.zenvoza.UI.UIImport;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.UIRoster;
import uk.co.zenvoza.objects.FKey;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.Sound;
import uk.co.zenvoza.util.Util;

/** Roster, loco files, decoder data and roster zips, driven through the roster panel, detail tabs, import and settings */
public class RosterTest {

	static PCTMain main;
	static UIRoster rost;
	static String folder;

	@BeforeClass
	public static void start() {
		main = TestApp.start();
		rost = main.uiTop.uiRoster;
		// Read on the display thread, like all the program's state here.
		folder = TestApp.ui(() -> Util.getRosterFolder(main));
	}

	/**
	 * Reflection read of a private field; only fields declared on the object's own class are
	 * found.
	 */
	static Object get(Object o, String field) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Sets every persisted field, with the characters a file format can trip on */
	static Loco fill(Loco loco, String name) {
		loco.name = name;
		loco.fileName = folder + File.separator + "Roster-" + name + ".properties";
		loco.imgFile = "C:\\pics\\" + name + ".png";
		loco.manufacturer = "Zimo Elektronik";
		loco.decoderType = "MS450";
		loco.owner = "Owner";
		// Leading and trailing spaces, '=', a newline and a backslash, all of which a
		// properties-style format must escape.
		loco.notes = " Notes = 1\nline 2 \\ ";
		loco.ecosObjId = 1004;
		// A function key with empty name and icon, to check that empty strings are saved as empty.
		FKey fkey = new FKey(2);
		fkey.name = "";
		fkey.iconName = "";
		loco.fkeys.add(fkey);
		fkey = new FKey(10);
		fkey.name = "Horn, long";
		fkey.iconName = "HORN";
		fkey.momentary = true;
		loco.fkeys.add(fkey);
		loco.updateAddr(1234);
		// setLocoCV returns the CV it set, so its syncState can be set in the same line.
		loco.setLocoCV(255288, 5, 5, 5).syncState = 'W';
		Sound sound = new Sound(3);
		// A comma and a '|' in one value, the separators used elsewhere in the test.
		sound.name = "Horn, two|tone";
		sound.docName = "horn.wav";
		sound.looping = true;
		loco.soundList.add(sound);
		// Writing index 13 needs auxNames to hold at least 14 entries.
		loco.auxNames[13] = "Cab light";
		return loco;
	}

	/**
	 * Joins every saved field into one string, lists in their order, so two locos match only if
	 * each field and each list order agree.
	 */
	static String dump(Loco l) {
		String s = l.fileName + "|" + l.name + "|" + l.addr + "|" + l.imgFile + "|" + l.manufacturer + "|" + l.decoderType + "|"
				+ l.owner + "|" + l.notes + "|" + l.ecosObjId + "|" + Arrays.toString(l.auxNames);
		for (FKey f : l.fkeys) s += "|F" + f.keyNum + f.name + f.iconName + f.momentary;
		for (LocoCV c : l.cvList) s += "|CV" + c.num + "=" + c.val + "," + c.loadedVal + "," + c.lastKnownWriteVal + c.syncState;
		for (Sound x : l.soundList) s += "|S" + x.num + x.name + x.docName + x.looping;
		return s;
	}

	/** New, then the loco's details, then Save (the file name given, so no dialog asks it) */
	static UILocoRow newSavedRow(String name) {
		// New adds a row and selects it, and that selected row is the one filled in.
		rost.butLocoAdd.notifyListeners(SWT.Selection, new Event());
		UILocoRow row = rost.selectedLocoRow;
		fill(row.loco, name);
		// Shows the detail tabs for this loco, so the save path also runs with the tabs open.
		rost.mouseClickLoco(row, true);	// the tabs show what the loco holds
		row.setDirty(true);
		// The file name is already set by fill, so saveLoco asks for none; must be called on the
		// display thread.
		rost.saveLoco(row);
		return row;
	}

	@Test
	public void rosterLoadsAtStartAndListsItsLocos() {
		final Loco zulu = fill(new Loco("", 0, ""), "zulu");
		// zulu is saved before Alpha, so the order check below cannot pass by save order alone.
		TestApp.ui(() -> Util.saveLoco(main, zulu) && Util.saveLoco(main, fill(new Loco("", 0, ""), "Alpha")));
		// as at a start: no rows yet, then the program's loadRoster
		TestApp.ui(() -> {
			for (UILocoRow row : rost.getLocoRows()) row.dispose();
			rost.getLocoRows().clear();
			rost.selectedLocoRow = null;
			rost.disposeLocoPanels();
			// loadRoster is called with an empty argument array, as at a start with no arguments.
			Util.loadRoster(main, new String[0]);
			return null;
		});
		// Waits up to 10 s until every roster loco has a row on screen.
		TestApp.waitFor(() -> rost.getLocoRows().size() == main.roster.size(), 10000);
		int alpha = -1, z = -1;
		for (int i = 0; i < main.roster.size(); i++) {
			if (main.roster.get(i).fileName.equals(zulu.fileName)) z = i;
			if (main.roster.get(i).name.equals("Alpha")) alpha = i;
		}
		// Both locos must be found, with Alpha listed before zulu.
		assertTrue(alpha >= 0 && alpha < z);
		// zulu, read back from its file, matches what was saved.
		assertEquals(dump(zulu), dump(main.roster.get(z)));
	}

	@Test
	public void newLocoSavedAndLoadedAgainHasEveryFieldBack() {
		UILocoRow row = TestApp.ui(() -> newSavedRow("New"));
		assertFalse(row.loco.isDirty);
		// A null third argument makes loadLocoDefn return a newly read Loco.
		assertEquals(dump(row.loco), dump(Util.loadLocoDefn(main, row.loco.fileName, null)));
		// a second new loco, added below a row already there, gets a row on screen too
		assertTrue(TestApp.ui(() -> newSavedRow("New2").comp.getBounds().height) > 0);
	}

	@Test
	public void duplicateIsADirtyCopyWithoutAFileUntilSaved() {
		Loco orig = TestApp.ui(() -> newSavedRow("Orig").loco);
		UILocoRow copy = TestApp.ui(() -> {
			// Duplicate acts on the selected row, which is Orig just after its save.
			rost.butDuplicate.notifyListeners(SWT.Selection, new Event());
			return rost.selectedLocoRow;
		});
		assertEquals("Orig - copy", copy.loco.name);
		assertTrue(copy.loco.isDirty);
		assertEquals("", copy.loco.fileName);
		assertEquals(orig.cvList.size(), copy.loco.cvList.size());
		// The copy has no file name until one is given; setting it here lets saveLoco write it
		// without a dialog.
		copy.loco.fileName = folder + File.separator + "Roster-Orig - copy.properties";
		TestApp.ui(() -> { rost.saveLoco(copy); return null; });
		assertFalse(copy.loco.isDirty);
		assertEquals("Orig - copy", Util.loadLocoDefn(main, copy.loco.fileName, null).name);
	}

	@Test
	public void undoReloadsTheSameLocoFromItsFileDroppingEdits() {
		TestApp.ui(() -> {
			UILocoRow row = newSavedRow("Undo");
			Loco loco = row.loco;
			String saved = dump(loco);
			loco.name = "Edited";
			loco.owner = null;
			loco.fkeys.add(new FKey(5));
			// Adds a CV that the saved file does not hold, so the reload must also remove entries,
			// not only restore values.
			loco.setLocoCV(3, 9, -1, -1);
			loco.soundList.clear();
			row.setDirty(true);
			rost.reloadLoco(row, false);
			// The reload refills the same Loco object instead of replacing it.
			assertTrue(row.loco == loco);
			assertEquals(saved, dump(loco));
			assertFalse(loco.isDirty);
			// A missing file gives null.
			assertNull(Util.loadLocoDefn(main, folder + File.separator + "Roster-Missing.properties", loco));
			return null;
		});
	}

	@Test
	public void editedDetailsSetTheLocoAndTheTabsFollowTheDecoderType() {
		TestApp.ui(() -> {
			rost.butLocoAdd.notifyListeners(SWT.Selection, new Event());
			Loco loco = rost.selectedLocoRow.loco;
			Object dets = rost.locoDetail.uiLocoDets;
			((Text) get(dets, "txtAddr")).setText("42");
			((Text) get(dets, "txtName")).setText("Details");
			((Text) get(dets, "txtOwner")).setText("Me");
			((Text) get(dets, "txtImage")).setText("loco.png");
			((Text) get(dets, "txtNotes")).setText("Notes");
			Combo man = (Combo) get(dets, "comboMan");
			Combo dec = (Combo) get(dets, "comboDecoderType");
			man.setText("Zimo Elektronik");
			// Choosing the manufacturer sets CV 8 at once: 145 here, and 99 after the second
			// manufacturer in the check below.
			assertEquals(145, loco.getLocoCVValue(8));
			dec.setText("MX600");
			// The number of detail tabs follows the decoder type: 11, then 14, then 7 below.
			assertEquals(11, ((CTabFolder) get(rost.locoDetail, "tf")).getItemCount());
			dec.setText("MX645");
			assertEquals(14, ((CTabFolder) get(rost.locoDetail, "tf")).getItemCount());
			man.setText("Lenz Elektronik GmbH");
			dec.setText("Standard+");
			assertEquals(7, ((CTabFolder) get(rost.locoDetail, "tf")).getItemCount());
			// Each text box is written straight into the loco, with the address "42" read as the
			// number 42.
			assertEquals("Details|42|Me|loco.png|Notes|Lenz Elektronik GmbH|Standard+|99", loco.name + "|" + loco.addr + "|"
					+ loco.owner + "|" + loco.imgFile + "|" + loco.notes + "|" + loco.manufacturer + "|" + loco.decoderType + "|" + loco.getLocoCVValue(8));
			assertTrue(loco.isDirty);
			return null;
		});
	}

	@Test
	public void exportedLocoZipImportsIntoTheRosterWithItsImage() throws Exception {
		File away = new File(System.getProperty("user.home"), "away");
		// A folder outside the roster folder, so the import has to copy the files across.
		away.mkdirs();
		File img = new File(away, "pic.png");
		Files.write(img.toPath(), new byte[] { 1, 2, 3 });
		Loco loco = fill(new Loco("", 0, ""), "Imported");
		loco.fileName = away + File.separator + "Roster-Imported.properties";
		loco.imgFile = img.getPath();
		// The roster's own copy is removed, so the first import below creates it anew.
		new File(folder, "Roster-Imported.properties").delete();
		// what Export Loco zips: the loco file first, then its image
		Util.saveLoco(main, loco);
		// Entries are stored by file name only, as the entry checks below show.
		Util.zip(away + File.separator + "Roster-Imported.zip", new String[] { loco.fileName, loco.imgFile });
		try (ZipFile zf = new ZipFile(new File(away, "Roster-Imported.zip"))) {
			assertEquals(2, zf.size());
			assertTrue(zf.getEntry("Roster-Imported.properties") != null && zf.getEntry("pic.png") != null);
		}
		Method imp = UIImport.class.getDeclaredMethod("importOneLoco", String.class, String.class);
		imp.setAccessible(true);
		// The second round imports over the copy the first round made.
		for (int i = 0; i < 2; i++) {	// new, then over the roster's own copy
			UILocoRow row = (UILocoRow) TestApp.ui(() -> imp.invoke(main.uiImport, away.getPath(), "Roster-Imported.zip"));
			// Import points both the loco file and the image at the roster folder, and copies the
			// image there.
			assertEquals(folder + File.separator + "Roster-Imported.properties", row.loco.fileName);
			assertEquals(folder + File.separator + "pic.png", row.loco.imgFile);
			assertTrue(new File(row.loco.imgFile).exists());
			assertEquals(1004, row.loco.ecosObjId);
		}
		// A file that is not a zip makes unzip return -1.
		assertEquals(-1, Util.unzip(main, img.getPath(), folder));
	}

	@Test
	public void settingsStoreTheChosenFoldersAndResetToTheDefaults() throws Exception {
		File dec = new File(System.getProperty("user.home"), "myDecoders");
		dec.mkdirs();
		// A decoder folder with a single entry, so the count after OK shows the types were read
		// again from it.
		Files.write(new File(dec, "DecoderTypes.txt").toPath(), "Zimo Elektronik|MX|MX999|Zimo-MX.txt\n".getBytes());
		String other = new File(System.getProperty("user.home"), "myRoster").getPath();
		TestApp.ui(() -> {
			// as if chosen with "...": the labels, then OK
			main.uiSettings.open();
			((Label) get(main.uiSettings, "labRosterFolder")).setText(other);
			((Label) get(main.uiSettings, "labDecTypesFolder")).setText(dec.getPath());
			((Button) get(main.uiSettings, "butOK")).notifyListeners(SWT.Selection, new Event());
			// OK applies both chosen folders at once, without a restart.
			assertEquals(other, Util.getRosterFolder(main));
			assertEquals(1, main.decoderTypes.size());
			assertFalse(Util.findDecoderType(main, "Zimo Elektronik", "MX999").cvList.isEmpty());
			// Reset, then OK
			main.uiSettings.open();
			((Button) get(main.uiSettings, "butDefaultRosterFolder")).notifyListeners(SWT.Selection, new Event());
			((Button) get(main.uiSettings, "butDefaultDecTypesFolder")).notifyListeners(SWT.Selection, new Event());
			((Button) get(main.uiSettings, "butOK")).notifyListeners(SWT.Selection, new Event());
			// The reset buttons plus OK bring back both default folders, and the default folder's
			// decoder types come back with them.
			assertEquals(Util.getDefaultRosterFolder(), Util.getRosterFolder(main));
			assertEquals(Util.getDefaultDecTypesFolder(), Util.getDecTypesFolder(main));
			assertTrue(Util.findDecoderType(main, "Zimo Elektronik", "MS450").defnFile.startsWith("Zimo-MS-Sound"));
			return null;
		});
	}
}
