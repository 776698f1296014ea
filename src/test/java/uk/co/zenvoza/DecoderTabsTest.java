/*
 * Builds a roster loco on the test decoder type registered in start(), opens its configuration
 * tabs by firing SWT events, edits widgets picked out by type and tool-tip text, and checks the CV
 * value, the sync state 'U', the background colour and the dirty flag each edit leaves. Tool tips
 * of the form CV#n tie each widget to the CV it edits, which is how find() locates them. Each test
 * does its widget work inside one TestApp.ui call and starts with newLoco(), which stores the row
 * in a field that clean() resets after the test. The last test checks the list and conversion
 * helpers in Util with no window.
 */
package uk.co.zenvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.UIRoster;
import uk.co.zenvoza.UI.decoderCfg.UIZimoEasyMap;
import uk.co.zenvoza.controls.CtlYCScale;
import uk.co.zenvoza.hardware.DCCSystem;
import uk.co.zenvoza.objects.DecoderCV;
import uk.co.zenvoza.objects.DecoderType;
import uk.co.zenvoza.objects.FKey;
import uk.co.zenvoza.util.Util;
import uk.co.zenvoza.util.YCImages;

/**
 * Edits a new roster loco (ZIMO MS sound decoder) on its decoder tabs, built by the roster and UILocoDetail
 * as a user gets them, and checks the CVs each tab's sheet names; plus the rules of the lists behind the tabs.
 */
public class DecoderTabsTest {

	static PCTMain main;
	static RTStrings rt;
	/**
	 * Set by newLoco() and read by assertUnwritten and clean(); null until a test creates a loco.
	 */
	UILocoRow row;

	@BeforeClass
	public static void start() {
		main = TestApp.start();
		rt = RTStrings.get();
		TestApp.ui(new Callable<Object>() {
			public Object call() {
				// Registers the one decoder type the tests use; newLoco() names it by the
				// manufacturer and type strings given here. Its CV29 desc is the text the CVs-tab
				// test later finds in the hover box.
				DecoderType decType = new DecoderType(main, "Zimo", "MSSound", null, "MS-Test");
				decType.defnFile = "Zimo-MS-Sound-Test";
				DecoderCV cv29 = new DecoderCV(29);
				cv29.name = "Configuration";
				cv29.desc = "Bit 5 long address";
				decType.cvList.add(cv29);
				// Created only when absent, so decoder types already loaded are kept and this one
				// is added to them.
				if (main.decoderTypes == null) main.decoderTypes = new ArrayList<DecoderType>();
				main.decoderTypes.add(decType);
				return null;
			}
		});
	}

	@After
	public void clean() {
		TestApp.ui(new Callable<Object>() {
			public Object call() {
				if (row != null) row.setDirty(false);	// no unsaved-loco prompt at exit
				return null;
			}
		});
	}

	/** A new roster loco (New button) given the test decoder, as the Details tab does */
	void newLoco() {
		UIRoster rost = main.uiTop.uiRoster;
		rost.butLocoAdd.notifyListeners(SWT.Selection, new Event());
		row = rost.selectedLocoRow;
		row.loco.name = "Test";
		row.loco.manufacturer = "Zimo";
		row.loco.decoderType = "MS-Test";
		// Called after the decoder fields are set, so the configuration tabs are built for the
		// test decoder type.
		rost.locoDetail.recreateCfgTabs(rost);
	}

	/** Selects a tab of the loco detail as a click does and returns its panel */
	Composite openTab(String text) {
		// The first CTabFolder found depth first under the roster; setSelection fires nothing, so
		// Selection is sent by hand as a click would.
		CTabFolder tf = find(main.uiTop.uiRoster.comp, CTabFolder.class, null, 0);
		for (CTabItem ti : tf.getItems()) {
			if (ti.getText().equals(text)) {
				tf.setSelection(ti);
				tf.notifyListeners(SWT.Selection, new Event());
				return (Composite)ti.getControl();
			}
		}
		// fail() throws, so the return after it is never reached.
		fail("no tab " + text);
		return null;
	}

	/** The n-th control of a type (with that tool tip, if given) below a composite, depth first */
	static <T extends Control> T find(Composite root, Class<T> type, String tip, int n) {
		List<T> found = new ArrayList<T>();
		collect(root, type, tip, found);
		// Fails with the type name and tip when fewer than n + 1 matches exist; n counts from 0 in
		// depth-first, parent-before-child order.
		assertTrue(type.getSimpleName() + " " + tip, found.size() > n);
		return found.get(n);
	}

	static <T extends Control> void collect(Composite root, Class<T> type, String tip, List<T> found) {
		List<Control> kids = new ArrayList<Control>(Arrays.asList(root.getChildren()));
		// Expand items' controls are added when getChildren leaves them out, and skipped when
		// already present so none is visited twice.
		if (root instanceof ExpandBar) {
			for (ExpandItem ei : ((ExpandBar)root).getItems()) {
				if (!kids.contains(ei.getControl())) kids.add(ei.getControl());	// not among the children on GTK
			}
		}
		for (Control c : kids) {
			// A match is recorded before its own children are searched, so a composite always
			// precedes anything inside it.
			if (type.isInstance(c) && (tip == null || tip.equals(c.getToolTipText()))) found.add(type.cast(c));
			if (c instanceof Composite) collect((Composite)c, type, tip, found);
		}
	}

	static void select(Combo combo, String item) {
		// Fails naming the item when the combo lacks it; Combo.select fires nothing, so Modify is
		// sent by hand.
		assertTrue(item, combo.indexOf(item) >= 0);
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Modify, new Event());
	}

	static void check(Button but) {
		// Sets the tick, then sends Selection, since setSelection alone fires no event.
		but.setSelection(true);
		but.notifyListeners(SWT.Selection, new Event());
	}

	static void slide(CtlYCScale scale, int pos) {
		// Modify is sent after the position changes, since setSelection alone fires nothing.
		scale.setSelection(pos);
		scale.notifyListeners(SWT.Modify, new Event());
	}

	/** The loco's CV holds the value, unwritten, the widget shows that state and the loco is dirty */
	void assertUnwritten(int cvNum, int val, Control c) {
		assertEquals("CV#" + cvNum, val, row.loco.getLocoCVValue(cvNum));
		assertEquals('U', row.loco.getCVSyncState(cvNum));
		assertEquals(main.clr_sync_unwritten, c.getBackground());
		assertTrue(row.loco.isDirty);
	}

	static void run(Callable<Object> c) {
		TestApp.ui(c);
	}

	@Test
	public void addressAndMotorTabsSetTheirCVs() {
		run(new Callable<Object>() {
			public Object call() {
				newLoco();
				Composite tab = openTab(rt.RT_TabGenericAddr);
				Text shortAddr = find(tab, Text.class, "CV#1", 0);
				// Letters are refused and the field keeps its previous text, 3.
				shortAddr.setText("4x");	// numeric fields refuse letters
				assertEquals("3", shortAddr.getText());
				shortAddr.setText("42");
				assertUnwritten(1, 42, shortAddr);
				// Typing into CV1 also updates loco.addr.
				assertEquals(42, row.loco.addr);

				tab = openTab(rt.RT_TabGenericMotor);
				Combo brakeKey = find(tab, Combo.class, "CV#309", 0);
				// Picking F5 stores 5 in CV309.
				select(brakeKey, "F5");
				assertUnwritten(309, 5, brakeKey);
				return null;
			}
		});
	}

	@Test
	public void auxTabSetsEffectsLevelsAndPins() {
		run(new Callable<Object>() {
			public Object call() {
				newLoco();
				Composite tab = openTab(rt.RT_TabZimoAUX);
				Combo effect = find(tab, Combo.class, "CV#125", 0);
				// The second CV#125 combo is the direction; it is set before the effect, so the
				// value asserted next covers both choices.
				select(find(tab, Combo.class, "CV#125", 1), rt.RT_DropDownFwd);
				select(effect, rt.RT_ZimoEffect_Mars);
				assertUnwritten(125, 5, effect);	// Mars light forward only

				Text dim = find(tab, Text.class, "CV#60", 0);
				CtlYCScale dimScale = find(tab, CtlYCScale.class, "CV#60", 0);
				// 300 is above the limit: the value, the text and the scale all end at 255.
				dim.setText("300");
				assertUnwritten(60, 255, dim);
				assertEquals("255", dim.getText());
				assertEquals(255, (int)dimScale.getSelection());
				// The link works the other way too: moving the scale to 100 rewrites both the CV
				// and the text.
				slide(dimScale, 100);
				assertEquals(100, row.loco.getLocoCVValue(60));
				assertEquals("100", dim.getText());

				Combo in2 = find(tab, Combo.class, "CV#203.tensDigit", 0);
				// The tens-digit combo: IN pin 4 gives 40 in CV203.
				select(in2, rt.RT_DropDownINpin4);
				assertUnwritten(203, 40, in2);
				Combo susi1 = find(tab, Combo.class, "CV#201", 0);
				select(susi1, rt.RT_DropDownSUSIpin33);
				assertUnwritten(201, 33, susi1);
				return null;
			}
		});
	}

	@Test
	public void mappingTabSetsSwissMappingOutputs() {
		run(new Callable<Object>() {
			public Object call() {
				newLoco();
				Composite tab = openTab(rt.RT_TabGenericMapping);
				Combo out = find(tab, Combo.class, "CV#432.0-3", 0);
				// The item index equals the stored value in both cases checked: index 14 gives 14,
				// index 1 gives 1.
				select(out, out.getItem(14));
				assertUnwritten(432, 14, out);	// front light
				select(out, out.getItem(1));
				assertUnwritten(432, 1, out);	// FA1
				return null;
			}
		});
	}

	@Test
	public void shuntDCConsistAndInputMappingTabsSetTheirCVs() {
		run(new Callable<Object>() {
			public Object call() {
				newLoco();
				Composite tab = openTab(rt.RT_TabZimoShunt);
				Combo halfSpeed = find(tab, Combo.class, "CV#155", 0);
				select(halfSpeed, "F3");
				assertUnwritten(155, 3, halfSpeed);

				tab = openTab(rt.RT_TabZimoDC);
				Button dc = find(tab, Button.class, "CV#29.2", 0);
				// Bit 2 is worth 4; the expected 6 includes bit 1 as well.
				check(dc);
				assertUnwritten(29, 6, dc);

				tab = openTab(rt.RT_TabZimoConsist);
				Text consist = find(tab, Text.class, "CV#19.0-6", 0);
				consist.setText("10");
				assertUnwritten(19, 10, consist);

				tab = openTab(rt.RT_TabInputMapping);
				Combo key0 = find(tab, Combo.class, "CV#400", 0);
				select(key0, "F5");
				// The second CV#400 combo is the direction; with key F5 and reverse the CV holds
				// 63.
				select(find(tab, Combo.class, "CV#400", 1), rt.RT_DropDownRev);
				assertUnwritten(400, 63, key0);
				// Choosing the direction-bit entry in the key combo changes CV400 to 254.
				select(key0, rt.RT_InpMapDirBitFwd);
				assertEquals(254, row.loco.getLocoCVValue(400));
				return null;
			}
		});
	}

	@Test
	public void soundTabsSetVolumesAndTimes() {
		run(new Callable<Object>() {
			public Object call() {
				newLoco();
				Composite tab = openTab(rt.RT_TabZimoSoundEngine);
				Combo idleVol = find(tab, Combo.class, "CV#574", 0);
				// -6 dB is stored as 128 and moves the linked scale to position 2.
				select(idleVol, "-6 dB");
				assertUnwritten(574, 128, idleVol);
				assertEquals(2, (int)find(tab, CtlYCScale.class, "CV#574", 0).getSelection());

				tab = openTab(rt.RT_TabZimoSoundRandom);
				Text minInt = find(tab, Text.class, "CV#315", 0);
				minInt.setText("20");
				assertUnwritten(315, 20, minInt);
				Combo vol = find(tab, Combo.class, "CV#745", 0);
				// Moving the scale to 4 writes 64 and sets the combo's text to -12 dB, the reverse
				// of the link checked above.
				slide(find(tab, CtlYCScale.class, "CV#745", 0), 4);
				assertUnwritten(745, 64, vol);
				assertEquals("-12 dB", vol.getText());
				return null;
			}
		});
	}

	@Test
	public void easyMapWritesAndReadsASwissMappingGroup() {
		run(new Callable<Object>() {
			public Object call() {
				newLoco();
				// The dialog's shell is then looked up by its title through easyMap().
				new UIZimoEasyMap(main, row).open();
				Shell shell = easyMap();
				Table map = find(shell, Table.class, null, 0);
				map.setSelection(0);	// front light, on with F13 (column 15) in both directions
				Event click = new Event();
				// Only x is set on the MouseUp, at the centre of column 15; the row is the one
				// selected just before.
				Rectangle r = map.getItem(0).getBounds(15);
				click.x = r.x + r.width / 2;
				map.notifyListeners(SWT.MouseUp, click);
				String mark = map.getItem(0).getText(15);
				for (Button b : buttons(shell)) {
					// Apply is found among all buttons by its text; it closes the dialog and
					// writes the group of CV430, CV432 and CV434 asserted below.
					if (b.getText().equals(rt.RT_Apply)) b.notifyListeners(SWT.Selection, new Event());
				}
				assertTrue(shell.isDisposed());
				assertEquals(13, row.loco.getLocoCVValue(430));
				assertEquals(14, row.loco.getLocoCVValue(432));
				assertEquals(14, row.loco.getLocoCVValue(434));
				assertEquals('U', row.loco.getCVSyncState(432));

				new UIZimoEasyMap(main, row).open();
				shell = easyMap();
				map = find(shell, Table.class, null, 0);
				// Reopening reads the group back from the CVs and shows the same mark in column
				// 15.
				assertEquals(mark, map.getItem(0).getText(15));

				// on with F1 (column 3) in forward only: kept with its direction, as a group
				map.setSelection(0);
				r = map.getItem(0).getBounds(3);
				click.x = r.x + r.width / 2;
				map.notifyListeners(SWT.MouseUp, click);
				// Two clicks on the same cell of column 3 leave it showing CHKBOX_F, as asserted
				// next; the Event and r from the first round are reused.
				map.notifyListeners(SWT.MouseUp, click);
				assertEquals(main.yci.get(YCImages.CHKBOX_F), map.getItem(0).getImage(3));	// forward only
				for (Button b : buttons(shell)) {
					if (b.getText().equals(rt.RT_Apply)) b.notifyListeners(SWT.Selection, new Event());
				}
				new UIZimoEasyMap(main, row).open();
				shell = easyMap();
				// Checked after reopening, so the forward-only choice survived Apply.
				assertEquals(main.yci.get(YCImages.CHKBOX_F), find(shell, Table.class, null, 0).getItem(0).getImage(3));
				shell.close();
				return null;
			}
		});
	}

	static Shell easyMap() {
		for (Shell s : PCTMain.topDisplay.getShells()) {
			// Matches by title among undisposed shells; fails the test when none is open.
			if (!s.isDisposed() && rt.RT_ZimoEasyMapTitle.equals(s.getText())) return s;
		}
		fail("EasyMap not open");
		return null;
	}

	static Button[] buttons(Composite root) {
		List<Button> found = new ArrayList<Button>();
		collect(root, Button.class, null, found);
		return found.toArray(new Button[found.size()]);
	}

	static TableItem item(Table table, String cvText) {
		for (TableItem ti : table.getItems()) {
			if (ti.getText(0).equals(cvText)) return ti;
		}
		return null;
	}

	static void click(Table table, TableItem ti, int col) {
		// Runs pending events until none remain, so the rows have real bounds before getBounds is
		// read.
		while (PCTMain.topDisplay.readAndDispatch()) { }	// lays the rows out
		Rectangle r = ti.getBounds(col);
		Event e = new Event();
		// Both x and y point at the cell's centre, unlike the EasyMap clicks, which set only x.
		e.x = r.x + r.width / 2;
		e.y = r.y + r.height / 2;
		table.notifyListeners(SWT.MouseDown, e);
	}

	@Test
	public void cvsTabShowsFiltersEditsAndDescribesCVs() {
		run(new Callable<Object>() {
			public Object call() {
				newLoco();
				find(openTab(rt.RT_TabGenericAddr), Text.class, "CV#1", 0).setText("42");	// CV1 and CV29 unwritten
				// CV number 16000300 is shown as "16.300", in the same way formatCVNumForDisplay
				// turns 16001002 into "16.1.2".
				row.loco.setLocoCV(16000300, 5, -1, -1);	// an indexed CV, page 16
				// The bit and description columns clicked below need real on-screen bounds, so the
				// shell is widened before the tab opens.
				main.topShell.setSize(2400, 900);	// wide enough for all the CV table's columns
				Composite tab = openTab(rt.RT_ModelCVs);
				Table cvs = find(tab, Table.class, null, 0);
				TableItem cv29 = item(cvs, "29");
				// CV29 already shows 2 after the CV1 edit above.
				assertEquals("2", cv29.getText(1));
				assertEquals("5", item(cvs, "16.300").getText(1));

				cvs.setSelection(cv29);
				cvs.notifyListeners(SWT.Selection, new Event());
				Text value = find(cvs, Text.class, null, 0);
				// 34 is typed, then the bit 7 cell is clicked: 34 + 128 = 162.
				value.setText("34");
				assertEquals(34, row.loco.getLocoCVValue(29));
				assertEquals(main.clr_sync_unwritten, cv29.getBackground(1));
				click(cvs, cv29, 8);	// bit 7
				assertEquals(162, row.loco.getLocoCVValue(29));
				assertEquals("162", cv29.getText(1));

				// Show only unwritten drops 16.300, which was not marked unwritten.
				select(find(tab, Combo.class, null, 0), rt.RT_CVFilterShowOnlyUnwritten);
				assertNull(item(cvs, "16.300"));
				// Clicking column 7 of CV29 opens a hover shell whose Label holds the desc given
				// to CV29 in start().
				click(cvs, item(cvs, "29"), 7);	// description
				Shell hover = null;
				for (Shell s : main.topShell.getShells()) {
					for (Control c : s.getChildren()) {
						if (c instanceof Label && "Bit 5 long address".equals(((Label)c).getText())) hover = s;
					}
				}
				assertTrue("hover box", hover != null);
				// Disposed here so the hover shell does not stay open into later tests.
				hover.dispose();
				return null;
			}
		});
	}

	@Test
	public void fKeysTabNamesKeysPicksIconsAndMomentary() {
		run(new Callable<Object>() {
			public Object call() {
				newLoco();
				Composite tab = openTab(rt.RT_ModelFKeys);
				// Index 1 of each kind is the F1 row: the name text, the icon combo and the
				// Momentary button all land on getFKey(1).
				find(tab, Text.class, null, 1).setText("Horn");
				Combo icon = find(tab, Combo.class, null, 1);
				select(icon, icon.getItem(0));
				List<Button> momentary = new ArrayList<Button>();
				for (Button b : buttons(tab)) {
					if (rt.RT_Momentary.equals(b.getText())) momentary.add(b);
				}
				check(momentary.get(1));
				FKey f1 = row.loco.getFKey(1);
				assertEquals("Horn", f1.name);
				assertEquals(icon.getItem(0), f1.iconName);
				assertTrue(f1.momentary);
				assertTrue(row.loco.isDirty);
				return null;
			}
		});
	}

	@Test
	public void listsRoundTripWithTheirConverters() {
		for (String t : Util.listZimoEffects()) {
			// Every listed effect has its low two bits clear, and setting the value 2 still
			// converts back to the same text, so those bits are ignored on the way back.
			assertEquals(0, Util.zimoTranslateEffectTextToCV(t) & 3);
			assertEquals(t, Util.zimoTranslateEffectCVToText(Util.zimoTranslateEffectTextToCV(t) | 2));
		}
		assertEquals(72, Util.zimoTranslateEffectTextToCV(rt.RT_ZimoEffect_LoadSmoke));
		assertEquals(80, Util.zimoTranslateEffectTextToCV(rt.RT_ZimoEffect_StateSmoke));
		// 252 matches no listed effect and falls back to the constant text.
		assertEquals(rt.RT_ZimoEffect_Constant, Util.zimoTranslateEffectCVToText(252));	// unknown effect code

		String[] vols = Util.listVolumeAdjustValues();
		assertEquals(10, vols.length);
		for (int i = 0; i < vols.length; i++) {
			int cv = Util.zimoTranslateVolAdjustIndexToCVVal(i);
			// Round trip over all 10 entries: index to CV value and back, and dB text to CV value
			// and back.
			assertEquals(i, Util.zimoTranslateVolAdjustToIndex(cv));
			assertEquals(cv, Util.zimoTranslateVolAdjustFromDBLvl(vols[i]));
			assertEquals(vols[i], Util.zimoTranslateVolAdjustToDBLvl(cv));
		}
		// 255 also maps back to the first entry.
		assertEquals(vols[0], Util.zimoTranslateVolAdjustToDBLvl(255));	// 255 and 0 are both full volume
		// 120 is not a listed value; 128 is the nearest one returned.
		assertEquals(128, Util.getClosestZimoVolumeAdjustValue(120));
		// Index 12 lies beyond the 10 entries and gives 11.
		assertEquals(11, Util.zimoTranslateVolAdjustIndexToCVVal(12));

		for (String t : Util.listSUSIpins()) assertEquals(t, Util.getSUSIpinValue(Util.convertSUSIpinStringToValue(t)));
		// 12 here and the character '7' below are not in their lists and give each list's first
		// entry.
		assertEquals(Util.listSUSIpins()[0], Util.getSUSIpinValue(12));
		for (String t : Util.listINpins()) assertEquals(t, Util.getINpinValue(Util.convertINpinStringToValue(t)));
		assertEquals(Util.listINpins()[0], Util.getINpinValue('7'));

		String[] outs = Util.listAUXOutputs(null);
		assertEquals(16, outs.length);
		// outs is indexed by output code: the entry at each of the 16 codes converts back to that
		// code.
		for (int code = 0; code < 16; code++) assertEquals(code, Util.convertAuxTxtToAuxNum(outs[code]));
		for (int auxRow = 0; auxRow < 14; auxRow++) {
			// For the 14 AUX rows, calcOutputForSWG and calcSWGOutput undo each other, and the
			// row's full text equals the list entry at the row's code.
			assertEquals(auxRow, Util.calcSWGOutput(Util.calcOutputForSWG(auxRow)));
			assertEquals(Util.calcAuxOutputToTxtFull14(auxRow), outs[Util.calcOutputForSWG(auxRow)]);
		}
		assertEquals(-1, Util.calcSWGOutput(13));	// FA13 has no AUX row
		assertEquals("AUX9/FA7", Util.listAUXOutputsRange(null, 1, 7)[7]);
		assertEquals(32, Util.listAllFKeys(false, false, true, true, false, 28).length);	// 1:1, F0-F28, both direction bits

		for (int s = 0; s < 4; s++) assertEquals(s, Util.convertThrottleStyleFromDisplayText(Util.convertThrottleStyleToDisplayText(s)));
		// Only styles 0 to 3 have display text; 4 gives null, and an empty text maps back to 0.
		assertNull(Util.convertThrottleStyleToDisplayText(4));
		assertEquals(0, Util.convertThrottleStyleFromDisplayText(""));

		assertEquals("1024", Util.formatCVNumForDisplay(1024));
		assertEquals("16.1.2", Util.formatCVNumForDisplay(16001002));
		assertTrue(Util.isBitSet(32, 5));
		// Clearing bit 0 of 255 leaves 254; bit 5 above is worth 32.
		assertEquals(254, Util.setBit(255, 0, false));
		assertEquals(YCImages.DR5000, Util.getSystemImage(DCCSystem.SYSTEM_TYPE_DR5000_XPRESSNETMODE, null));
		// A system type with no image gives -1.
		assertEquals(-1, Util.getSystemImage(DCCSystem.SYSTEM_TYPE_LOCONET, null));
	}
}
