package uk.co.zenvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import uk.co.zenvoza.UI.UIImport;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.objects.DecoderType;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.util.Util;

/**
 * Import Loco in style ZPR from a small ZIMO sound project, its sound tabs, a re-import, and a file that is no project.
 */
public class ZprImportTest {

	static final File DIR = new File("target/zpr").getAbsoluteFile();

	/**
	 * Roster "Import loco...", style ZPR, then what "Import local" does with one chosen file (the file dialog cannot be
	 * driven); the dialog is closed and its style put back after, as other tests import zips through the same object.
	 */
	static Object importZpr(PCTMain main, String file, boolean closeDialogFirst) throws Exception {
		Field style = UIImport.class.getDeclaredField("importStyle");
		Field shell = UIImport.class.getDeclaredField("shell");
		Method imp = UIImport.class.getDeclaredMethod("importOneLoco", String.class, String.class);
		style.setAccessible(true);
		shell.setAccessible(true);
		imp.setAccessible(true);
		Object styleBefore = style.get(main.uiImport);
		main.uiTop.uiRoster.butLocoImport.notifyListeners(SWT.Selection, new Event());
		Shell dlg = (Shell) shell.get(main.uiImport);
		for (Control c : dlg.getChildren())
			if (c instanceof Combo) ((Combo) c).setText(RTStrings.get().RT_ImportStyle_ZPR);
		if (closeDialogFirst) dlg.close();	// an alert on a closed dialog cannot block the run
		try {
			return imp.invoke(main.uiImport, DIR.getPath(), file);
		} finally {
			if (!dlg.isDisposed()) dlg.close();
			style.set(main.uiImport, styleBefore);
		}
	}

	static Composite openTab(PCTMain main, String text) {
		for (Control c : main.uiTop.uiRoster.comp.getChildren())
			if (c instanceof CTabFolder)
				for (CTabItem ti : ((CTabFolder) c).getItems())
					if (ti.getText().equals(text)) {
						((CTabFolder) c).setSelection(ti);
						c.notifyListeners(SWT.Selection, new Event());
						return (Composite) ti.getControl();
					}
		throw new AssertionError("no tab " + text);
	}

	static void collect(Control c, List<Control> all) {
		all.add(c);
		if (c instanceof Composite)
			for (Control k : ((Composite) c).getChildren()) collect(k, all);
		if (c instanceof ExpandBar)	// on GTK its items' controls are not among its children
			for (ExpandItem ei : ((ExpandBar) c).getItems()) collect(ei.getControl(), all);
	}

	@Test
	public void importsZprLocoWithSoundsAndReimportRefillsIt() throws Exception {
		final PCTMain main = TestApp.start();
		final RTStrings rt = RTStrings.get();
		final String name = "Zpr" + System.currentTimeMillis();	// the roster folder outlives a run
		DIR.mkdirs();
		final int n = TestApp.ui(() -> main.roster.size());
		final UILocoRow row = TestApp.ui(() -> {
			String model = null;
			for (DecoderType t : main.decoderTypes)
				if (model == null && (t.defnFile.startsWith("Zimo-Sound") || t.defnFile.startsWith("Zimo-MS-Sound"))) model = t.model;
			Files.write(new File(DIR, name + ".zpr").toPath(), ("Decodertyp\n\"NAME\",\"" + model + "\"\n/Decodertyp\n"
					+ "Adresse\n\"LOKADR\",1234\n/Adresse\n"
					+ "Sample\n\"NUMMER\",1\n\"NAME\",\"Idle A\"\n\"ART\",0\n\"LOOP\",\u0001\n/Sample\n"
					+ "Sample\n\"NUMMER\",2\n\"NAME\",\"Horn B\"\n\"ART\",13\n/Sample\n"
					+ "Func\n\"NUMMER\",2\n\"LOK\",1\n\"SAMPLE\",2\n/Func\n"
					+ "FA_Info\n\"NUMMER\",1\n\"INFO\",\"Cab light\"\n/FA_Info\n"
					+ "\"CV\",3,12\n\"CV\",579,7\n").getBytes());

			UILocoRow r = (UILocoRow) importZpr(main, name + ".zpr", false);
			assertEquals(n + 1, main.roster.size());
			assertEquals(model, r.loco.decoderType);
			assertEquals('C', r.loco.getCVSyncState(3));
			assertEquals("Cab light", r.loco.auxNames[2]);
			assertTrue(r.loco.getFKey(2).momentary);
			Loco saved = Util.loadLocoDefn(main, r.loco.fileName, null);
			assertTrue(r.loco.fileName.endsWith("Roster-" + name + ".properties"));
			assertEquals(name, saved.name);
			assertEquals(1234, saved.addr);
			assertEquals(12, saved.getLocoCVValue(3));
			assertEquals("Horn B", saved.getFKey(2).name);
			assertEquals(2, saved.soundList.size());
			return r;
		});
		final Loco loco = row.loco;

		// one display-thread call per step, as a user's clicks, so the tabs' deferred work runs in between
		TestApp.ui(() -> {
			List<Control> all = new ArrayList<Control>();
			collect(openTab(main, rt.RT_TabZimoSoundEngine), all);
			boolean offered = false;
			for (Control c : all)
				offered |= c instanceof Combo && Arrays.asList(((Combo) c).getItems()).contains("1 Idle A (" + rt.RT_Art_Engine + ")");
			assertTrue(offered);
			return null;
		});
		TestApp.ui(() -> {
			List<Control> all = new ArrayList<Control>();
			collect(openTab(main, rt.RT_ModelSoundFiles), all);
			for (Control c : all)
				if (c instanceof Text && ((Text) c).getText().equals(rt.RT_Art_Horn)) ((Text) c).setText("Horn high");
			assertEquals("Horn high", loco.soundList.get(1).name);
			assertTrue(loco.isDirty);
			return null;
		});

		// re-import: same row refilled (rename undone), the open sound files tab adds sound 7 that CV579 names, saved
		TestApp.ui(() -> {
			assertSame(row, importZpr(main, name + ".zpr", false));
			assertEquals(n + 1, main.roster.size());
			assertEquals(rt.RT_Art_Horn, loco.soundList.get(1).name);
			assertEquals(7, loco.soundList.get(2).num);
			assertTrue(loco.soundList.get(2).docName.endsWith("CV#579)"));
			assertFalse(loco.isDirty);
			return null;
		});
	}

	@Test
	public void fileThatIsNoProjectOrFailsToParseAddsNoLoco() throws Exception {
		final PCTMain main = TestApp.start();
		DIR.mkdirs();
		final String name = "NoProject" + System.currentTimeMillis();
		Files.write(new File(DIR, name + ".zpr").toPath(), "PK\u0003\u0004 no sound project\n".getBytes());
		// a project whose parse stops part way (a sample's NAME before its NUMMER) is not imported as if whole
		Files.write(new File(DIR, name + "Cut.zpr").toPath(), ("Decodertyp\n\"NAME\",\"MX645\"\n/Decodertyp\n"
				+ "\"CV\",3,12\nSample\n\"NAME\",\"Idle A\"\n/Sample\n").getBytes());
		TestApp.ui(() -> {
			int n = main.roster.size();
			assertNull(importZpr(main, name + ".zpr", true));
			assertNull(importZpr(main, name + "Cut.zpr", true));
			assertEquals(n, main.roster.size());
			return null;
		});
	}
}
