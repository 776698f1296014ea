/*
 * Tests the program's downloads from start to finish against a local HTTP server. Each test gets
 * the shared program from TestApp and fetches a file into the folder the screens download to with
 * HttpDownloadUtility.downloadFile. It then does the import or unzip step the screen would do next
 * by hand, and checks the roster or the disk. The server runs for the whole class and is destroyed
 * afterwards, but only if this class started it. Private widgets and UIImport.importOneLoco are
 * reached by reflection, and widget work goes through TestApp.ui so it runs on the display thread.
 */
package uk.co.zenvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.zenvoza.UI.UIImport;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.UIProgress;
import uk.co.zenvoza.objects.LibEntry;
import uk.co.zenvoza.util.HttpDownloadUtility;
import uk.co.zenvoza.util.Util;

/**
 * The download jobs against the stand-in server (python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/www,
 * reached through -Dzenvoza.downloadServer, set by surefire; started here unless one already answers). The screens'
 * closing message boxes are driven around: the tests take the download and import/unzip steps the way the screens do.
 */
public class DownloadTest {

	/**
	 * Base of the per-loco zips; the tests append a file name such as Roster-YC101.zip.
	 */
	static final String LIB = "https://www.loco-library.example/YCPCThrottle/LocoDefns/";
	/**
	 * Base for the version files, the decoder definitions zip and the program installer.
	 */
	static final String VENDOR = "https://www.vendor.example/YCPCThrottle/";
	/** The stand-in's port, from the server surefire points the downloads at */
	static final int HTTP_PORT = java.net.URI.create(System.getProperty("zenvoza.downloadServer")).getPort();
	/**
	 * The process this class started, or null when something already answered on the port.
	 */
	static Process httpStandIn;

	@BeforeClass
	public static void startServer() throws IOException {
		// standIn polls the port up to 100 times, 100 ms apart, and returns the process even if
		// the port never answers; stubs/www is resolved from the working directory.
		httpStandIn = TestApp.standIn(HTTP_PORT, "python3", "-m", "http.server", "" + HTTP_PORT, "--bind", "127.0.0.1", "--directory", "stubs/www");
	}

	@AfterClass
	public static void stopServer() {
		// A null here means an already-running server was reused, and that server is left running.
		if (httpStandIn != null) httpStandIn.destroy();
	}

	/** The download folder the screens use */
	static String tempDir(PCTMain main) {
		// An unset or empty TEMP falls back to the decoder types folder.
		String t = System.getenv("TEMP");
		return t != null && t.length() > 0 ? t : Util.getDecTypesFolder(main);
	}

	/**
	 * getDeclaredField sees only fields declared on the object's own class, not inherited ones; a
	 * wrong name throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the import dialog from the roster and chooses the import style */
	static void openImport(final PCTMain main, final String style) {
		// Pressing the roster's import button creates main.uiImport, so the style combo can only
		// be found after that press.
		TestApp.ui(new Callable<Object>() {
			public Object call() throws Exception {
				main.uiTop.uiRoster.butLocoImport.notifyListeners(SWT.Selection, new Event());
				((Combo) field(main.uiImport, "comboImportStyle")).setText(style);
				return null;
			}
		});
	}

	/** UIImport.importOneLoco, as the download buttons call it after the download */
	static UILocoRow importOneLoco(final PCTMain main, final String folder, final String file) {
		return TestApp.ui(new Callable<UILocoRow>() {
			public UILocoRow call() throws Exception {
				// importOneLoco is private, hence the reflection; it takes the folder and the file
				// name separately.
				Method m = UIImport.class.getDeclaredMethod("importOneLoco", String.class, String.class);
				m.setAccessible(true);
				UILocoRow row = (UILocoRow) m.invoke(main.uiImport, folder, file);
				// Closed here, as the download buttons' path ends, so the next openImport builds
				// the dialog again.
				main.uiImport.closeDlg();
				return row;
			}
		});
	}

	/**
	 * Returns the text before the first space of the last line, so "1.4 notes" gives "1.4"; an
	 * empty file makes lines.get(-1) throw.
	 */
	static String firstWordOfLastLine(File f) throws IOException {
		List<String> lines = Files.readAllLines(f.toPath());
		return lines.get(lines.size() - 1).split(" ")[0];
	}

	@Test
	public void importLocoByNumber() throws Exception {
		// start returns the same program on every call, so the roster and dialogs carry over
		// between tests.
		PCTMain main = TestApp.start();
		openImport(main, RTStrings.get().RT_ImportStyle_Num);
		String tmp = tempDir(main);
		// A null third argument means no progress dialog is driven; the zip is saved under tmp by
		// its own name, which is the name importOneLoco is then given.
		HttpDownloadUtility.downloadFile(LIB + "Roster-YC101.zip", tmp, null);
		UILocoRow row = importOneLoco(main, tmp, "Roster-YC101.zip");
		assertEquals("YC101-Jinty 3F", row.loco.name);
		assertTrue(main.roster.contains(row.loco));
	}

	@Test
	public void importLocoFromLibrary() throws Exception {
		final PCTMain main = TestApp.start();
		// Cleared so the wait below can only pass once choosing the library style has loaded the
		// index again.
		main.lib = null;
		openImport(main, RTStrings.get().RT_ImportStyle_Lib);
		// Waits up to 10 s, checking on the display thread.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.lib != null;
			}
		}, 10000);
		final UIImport imp = main.uiImport;
		TestApp.ui(new Callable<Object>() {
			public Object call() throws Exception {
				// sorted for the tree: Bachmann before Hornby, though the index lists Hornby first
				TreeItem uk = ((Tree) field(imp, "treeLib")).getItem(0);
				assertEquals("UK", uk.getText(0));
				assertEquals("Bachmann", uk.getItem(0).getText(0));
				((Text) field(imp, "txtSearch")).setText("class 08");
				((Button) field(imp, "butSearch")).notifyListeners(SWT.Selection, new Event());
				// Searching selects the matching library entry in the tree, and the picture label
				// shows its image.
				assertEquals("YC202", ((Tree) field(imp, "treeLib")).getSelection()[0].getText(0));
				assertNotNull(((Label) field(imp, "labLibPic")).getImage());
				return null;
			}
		});
		// The entry the search found is taken by position; the assertion on its code guards that
		// position.
		LibEntry le = main.lib.get(1);
		assertEquals("YC202", le.code);
		String tmp = tempDir(main);
		// defFile is a path from the library host's root, not from the LIB base.
		HttpDownloadUtility.downloadFile("https://www.loco-library.example/" + le.defFile, tmp, null);
		UILocoRow row = importOneLoco(main, tmp, "Roster-YC202.zip");
		assertEquals("YC202-Class 08 shunter", row.loco.name);
		assertTrue(main.roster.contains(row.loco));
	}

	@Test
	public void decoderDefinitionUpdate() throws Exception {
		final PCTMain main = TestApp.start();
		String tmp = tempDir(main);
		HttpDownloadUtility.downloadFile("https://www.vendor.example//YCPCThrottle//DecoderDefnsVer.txt", tmp, null);
		// The archive name comes from the version file, so a last line beginning "7" gives
		// YCPCT-DecoderDefns_7.zip.
		String zip = "YCPCT-DecoderDefns_" + firstWordOfLastLine(new File(tmp, "DecoderDefnsVer.txt")) + ".zip";
		// The dialog is made on the display thread and stored in main.uiProg before downloadFile
		// is given main; the wait below reads that dialog's bar.
		main.uiProg = TestApp.ui(new Callable<UIProgress>() {
			public UIProgress call() {
				return new UIProgress(main, main.topShell, UIProgress.RESTART_DD_DOWNLOAD);
			}
		});
		// A return of 0 means the whole file arrived.
		assertEquals(0, HttpDownloadUtility.downloadFile(VENDOR + zip, tmp, main));
		// Waits up to 5 s for the bar to reach 100, which shows progress was reported.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.uiProg.progBar.getSelection() == 100;
			}
		}, 5000);
		main.uiProg.cancelled();
		// continueDDDownload after its confirmation box
		assertTrue(Util.unzip(main, tmp + File.separator + zip, Util.getDecTypesFolder(main)) > 0);
		assertTrue(new File(Util.getDecTypesFolder(main), "Zimo-MS-Sound-Update.txt").exists());
	}

	@Test
	public void programUpdate() throws Exception {
		final PCTMain main = TestApp.start();
		String tmp = tempDir(main);
		HttpDownloadUtility.downloadFile(VENDOR + "LatestVersion.txt", tmp, null);
		String ver = firstWordOfLastLine(new File(tmp, "LatestVersion.txt"));
		// checkForSWUpdates offers the download when the versions differ
		assertNotEquals(RTStrings.get().RT_SoftwareVersion.split(" ")[0], ver);
		main.uiProg = TestApp.ui(new Callable<UIProgress>() {
			public UIProgress call() {
				return new UIProgress(main, main.topShell, UIProgress.RESTART_SW_DOWNLOAD);
			}
		});
		// The installer name is built from the server's version, as the update offer would build
		// it.
		assertEquals(0, HttpDownloadUtility.downloadFile(VENDOR + "YCPCThrottle_" + ver + ".exe", tmp, main));
		main.uiProg.cancelled();
		assertTrue(new File(tmp, "YCPCThrottle_" + ver + ".exe").exists());
	}

	@Test
	public void failedOrCancelledDownloadSavesNothing() throws Exception {
		final PCTMain main = TestApp.start();
		String tmp = tempDir(main);
		// not on the server: throws, so the screens alert; no file for them to find
		try {
			// A file missing on the server throws IOException; fail() is reached only if nothing
			// is thrown.
			HttpDownloadUtility.downloadFile(LIB + "Roster-YC999.zip", tmp, null);
			fail();
		} catch (IOException e) {
		}
		assertFalse(new File(tmp, "Roster-YC999.zip").exists());
		// Cancel in the progress dialog: non-zero, the part saved is deleted
		File f = new File(tmp, "LatestVersion.txt");
		// Deleted first so a copy left by programUpdate cannot make the final check fail.
		f.delete();
		main.uiProg = TestApp.ui(new Callable<UIProgress>() {
			public UIProgress call() {
				return new UIProgress(main, main.topShell, UIProgress.RESTART_SW_DOWNLOAD);
			}
		});
		// Set before the call, so the download is cancelled from the start.
		main.uiProg.cancelRequested = true;
		// A cancelled download returns -1 rather than throwing.
		assertEquals(-1, HttpDownloadUtility.downloadFile(VENDOR + "LatestVersion.txt", tmp, main));
		main.uiProg.cancelled();
		assertFalse(f.exists());
	}
}
