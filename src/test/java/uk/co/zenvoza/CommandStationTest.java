/*
 * Drives the application's header, settings, roster and throttle screens by firing SWT events at
 * their widgets, against two python3 stub servers started in start() on ECOS_PORT and XN_PORT.
 * Each test checks both the application's own state and what the stub reports to a second socket
 * client opened by xn() or ecos(). Private widgets are reached by reflection through get(), and
 * each widget access runs inside ui(). A CV operation started by a click is awaited by op(), which
 * watches its progress window's shell field. All tests share one static PCTMain and one pair of
 * stub processes, so each network test starts with connect() instead of relying on the state
 * another test left.
 */
package uk.co.zenvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.decoderCfg.UILocoDetail;
import uk.co.zenvoza.UI.throttle.UIThrottle;
import uk.co.zenvoza.controls.CtlYCSpeed;
import uk.co.zenvoza.hardware.DCCSystem;
import uk.co.zenvoza.hardware.ECOS;
import uk.co.zenvoza.hardware.ECOSObject;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.SheetCV;
import uk.co.zenvoza.util.CVOperation;

/**
 * Talking to the layout through DCCSystem, driven through the program's own screens against the stand-ins in
 * stubs/ (ECoS on port 15471, LI-Ethernet on 5550; -DecosPort / -DxpressnetPort to use others), started here unless
 * one already answers.
 */
public class CommandStationTest {

	/**
	 * The same port is passed to the stub script and typed into Settings, so the application and
	 * the stub meet on it; -DecosPort / -DxpressnetPort change both at once.
	 */
	static final int ECOS_PORT = Integer.getInteger("ecosPort", 15471);
	static final int XN_PORT = Integer.getInteger("xpressnetPort", 5550);
	static final String ECOS_SYS = "ESU ECOS", XN_SYS = "Lenz LI-Ethernet";
	/**
	 * Shared by every test; start() sets it once, and later tests see whatever connection and
	 * settings earlier ones left behind.
	 */
	static PCTMain main;
	static Process ecosStandIn, xnStandIn;

	/**
	 * Applies to each test method separately; a single waitFor may run up to its 15000 limit, so a
	 * test with several long waits can still be cut short here.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void start() throws IOException {
		// The arguments after the port form the command line, and the port is also handed to the
		// script as its own argument.
		ecosStandIn = TestApp.standIn(ECOS_PORT, "python3", "stubs/ecos_stub.py", "" + ECOS_PORT);
		xnStandIn = TestApp.standIn(XN_PORT, "python3", "stubs/xpressnet_stub.py", "" + XN_PORT);
		main = TestApp.start();
	}

	@AfterClass
	public static void stop() {
		// The header button toggles the connection, so it is clicked only while connected, before
		// the stub processes are destroyed.
		ui(() -> { if (main.dccSystem.connected) click(main.uiTop.uiUnit.butConnect); return null; });
		if (ecosStandIn != null) ecosStandIn.destroy();
		if (xnStandIn != null) xnStandIn.destroy();
	}

	static <T> T ui(Callable<T> c) {
		return TestApp.ui(c);
	}

	/**
	 * Every wait in this class goes through here with the same 15000 passed to TestApp.waitFor.
	 */
	static void waitFor(Callable<Boolean> c) {
		TestApp.waitFor(c, 15000);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String field) {
		try {
			Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void click(Widget w) {
		// Calls the Selection listeners directly with an empty Event; the widget's own state, such
		// as a check button's tick, is left alone, so callers set it first where it matters, as
		// fkey() and the POM-read step do.
		w.notifyListeners(SWT.Selection, new Event());
	}

	/** Settings: the system and the stand-in's address, OK (after Disconnect in the header if connected) */
	static void settings(String sys, int port) {
		ui(() -> {
			// Clicked only when connected, because the same button would connect otherwise.
			if (main.dccSystem.connected) click(main.uiTop.uiUnit.butConnect);
			click(main.uiTop.uiUnit.butSettings);
			((Combo) get(main.uiSettings, "comboSystem")).setText(sys);
			((Text) get(main.uiSettings, "txtIPAddr")).setText("127.0.0.1");
			((Text) get(main.uiSettings, "txtIPPort")).setText("" + port);
			// The values typed above take effect only when the OK listener runs; tests then read
			// them back from main.dccSystem and the preferences.
			click(get(main.uiSettings, "butOK"));
			return null;
		});
	}

	/** Settings, then Connect in the header; fails at once (before any error box) when the stand-in is not there */
	static void connect(String sys, int port) throws Exception {
		new Socket("127.0.0.1", port).close();
		settings(sys, port);
		ui(() -> { click(main.uiTop.uiUnit.butConnect); return null; });
		// Asserted straight after the click with no wait, so the connection must be made within
		// the click's handler.
		assertTrue(main.dccSystem.connected);
	}

	/** Roster New, with an address and name on the Details tab */
	static UILocoRow newLoco(int addr) {
		return ui(() -> {
			// Relies on the New button leaving the new loco as selectedLocoRow with its detail
			// panel showing, since the text fields filled below and the returned row are both
			// taken from there.
			click(main.uiTop.uiRoster.butLocoAdd);
			((Text) get(main.uiTop.uiRoster.locoDetail.uiLocoDets, "txtAddr")).setText("" + addr);
			((Text) get(main.uiTop.uiRoster.locoDetail.uiLocoDets, "txtName")).setText("CS" + addr);
			return main.uiTop.uiRoster.selectedLocoRow;
		});
	}

	/** Shows a tab of the selected loco's details */
	static void tab(String item) {
		ui(() -> {
			UILocoDetail detail = main.uiTop.uiRoster.locoDetail;
			((CTabFolder) get(detail, "tf")).setSelection((CTabItem) get(detail, item));
			detail.loadTab();
			return null;
		});
	}

	/** Runs what starts a CV operation, and waits for the operation to finish (its progress window closed) */
	static void op(Runnable start) {
		// main.uiProg is read after start.run() inside the same ui call and kept, so the wait
		// watches that operation's window even if the field is later replaced.
		Object prog = ui(() -> { start.run(); return main.uiProg; });
		// Ends when the progress object's private shell field is null; a renamed field makes get()
		// throw inside the wait.
		waitFor(() -> get(prog, "shell") == null);
	}

	/** Drops the box the result of the operation just started would open: the test looks at the loco instead */
	static void noResultBox() {
		// Swaps main.cvOperation for one whose startAction and finishAction do nothing; callers
		// run this in the same ui call right after the click that starts the real operation, as
		// the Details test does.
		main.cvOperation = new CVOperation(main, new ArrayList<SheetCV>(), null, CVOperation.ACTION_READ, CVOperation.CALLER_DETS_READ_ADDR, null) {
			protected void startAction(int action) {
			}
			public void finishAction(PCTMain m) {
			}
		};
	}

	static String cvs(Loco loco, int... nums) {
		String s = "";
		for (int n : nums) {
			LocoCV cv = loco.getLocoCV(n);
			// The empty string makes val and syncState join as text; without it an int plus a char
			// would be added as numbers. Example: CV1 with val 4 and syncState 'W' gives "1=4W", a
			// CV the loco lacks gives "1=-", and entries are joined by single spaces.
			s += (s.isEmpty() ? "" : " ") + n + "=" + (cv == null ? "-" : cv.val + "" + cv.syncState);
		}
		return s;
	}

	/** Asks the LI-Ethernet stand-in itself (another client): its reply, header and data */
	static int[] xn(int... msg) throws Exception {
		// Its own connection, separate from the application's, so the stub's state is checked from
		// outside; each read gives up after 3000 ms.
		try (Socket s = new Socket("127.0.0.1", XN_PORT)) {
			s.setSoTimeout(3000);
			// Frame: 0xFF 0xFE, then the message bytes, then one check byte that is the XOR of all
			// message bytes. Example: xn(0x21, 0x24) sends FF FE 21 24 05, since 0x21 ^ 0x24 =
			// 0x05.
			byte[] out = new byte[msg.length + 3];
			out[0] = (byte) 0xFF;
			out[1] = (byte) 0xFE;
			for (int i = 0; i < msg.length; i++) {
				out[i + 2] = (byte) msg[i];
				out[out.length - 1] ^= out[i + 2];
			}
			s.getOutputStream().write(out);
			DataInputStream in = new DataInputStream(s.getInputStream());
			// Loops until a reply frame arrives; a read timeout or a closed stream ends it with an
			// exception instead.
			while (true) {
				// The first byte of each frame is skipped; the second tells a reply (0xFE) from a
				// broadcast.
				in.readUnsignedByte();
				int kind = in.readUnsignedByte(), hdr = in.readUnsignedByte();
				// The low four bits of the header give the number of data bytes, so a header whose
				// low nibble is 2 yields a three-element array of the header and two data bytes.
				// The trailing check byte is read and dropped unverified.
				int[] reply = new int[(hdr & 0x0F) + 1];
				reply[0] = hdr;
				for (int i = 1; i < reply.length; i++) reply[i] = in.readUnsignedByte();
				in.readUnsignedByte();
				if (kind == 0xFE) return reply;	// FF FD: a broadcast
			}
		}
	}

	/** Sends commands to the ECoS stand-in itself (another client): the reply to the last */
	static String ecos(String... cmds) throws Exception {
		// Commands are written exactly as given, with no line ending added; reply is reset for
		// each command, so only the last command's lines are returned.
		try (Socket s = new Socket("127.0.0.1", ECOS_PORT)) {
			s.setSoTimeout(3000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String reply = "";
			for (String cmd : cmds) {
				s.getOutputStream().write(cmd.getBytes());
				reply = "";
				// l starts empty so at least one line is read; each line is appended after the
				// test, so the result includes the <END line itself. A closed stream makes
				// readLine return null and startsWith throw.
				for (String l = ""; !l.startsWith("<END"); reply += l + "\n") l = in.readLine();
			}
			return reply;
		}
	}

	@Test
	public void settingsTakeTheSystemAndTheStandInsAddress() {
		// Settings only, no connect: the in-memory system, the preferences node and the header
		// label are checked.
		settings(XN_SYS, XN_PORT);
		assertEquals(DCCSystem.SYSTEM_TYPE_LENZLAN, main.dccSystem.systemType);
		assertEquals("127.0.0.1/" + XN_PORT, main.dccSystem.ipAddr + "/" + main.dccSystem.ipPort);
		Preferences prefs = Preferences.userRoot().node("/ycpct/settings");
		assertEquals(DCCSystem.SYSTEM_TYPE_LENZLAN, prefs.getInt("systemType", 0));
		assertEquals("127.0.0.1/" + XN_PORT, prefs.get("ipAddrXpressNet", null) + "/" + prefs.getInt("ipPortXpressNet", 0));
		// The header label is checked with a wait rather than at once.
		waitFor(() -> main.uiTop.uiUnit.labSystemPort.getText().endsWith("127.0.0.1/" + XN_PORT));

		// POM reads ticked for the ECoS, then a system without them chosen: OK leaves them off
		ui(() -> {
			click(main.uiTop.uiUnit.butSettings);
			((Combo) get(main.uiSettings, "comboSystem")).setText(ECOS_SYS);
			((Button) get(main.uiSettings, "butPOMRead")).setSelection(true);
			click(get(main.uiSettings, "butPOMRead"));
			((Combo) get(main.uiSettings, "comboSystem")).setText(XN_SYS);
			click(get(main.uiSettings, "butOK"));
			return null;
		});
		assertFalse(main.dccSystem.pomRead);
	}

	@Test
	public void headerConnectsSwitchesTrackPowerAndDisconnects() throws Exception {
		connect(XN_SYS, XN_PORT);
		// Asked from a second connection so the test works from whatever power state an earlier
		// test left; index 2 is the second data byte after the header.
		boolean wasOn = xn(0x21, 0x24)[2] == 0x00;	// the stand-in's status: 00 power on, 01 off
		waitFor(() -> main.dccSystem.isTrackOn() == wasOn);
		for (int i = 0; i < 2; i++) {
			// The expected new state is the opposite of the current one; the two passes toggle
			// power there and back, leaving it as found.
			boolean on = main.dccSystem.trackPowerState != DCCSystem.POWER_STATE_ON;
			ui(() -> { click(main.uiTop.uiUnit.butPower); return null; });
			// Checked without a wait, so the power command has reached the stub by the time the
			// click returns; only the header label is waited for.
			assertEquals(on ? 0x00 : 0x01, xn(0x21, 0x24)[2]);
			String shown = RTStrings.get().RT_PromptLAYOUTSTATUS + ": " + (on ? RTStrings.get().RT_On : RTStrings.get().RT_Off);
			waitFor(() -> main.dccSystem.isTrackOn() == on && main.uiTop.uiUnit.labSystemPower.getText().startsWith(shown));
		}
		ui(() -> { click(main.uiTop.uiUnit.butConnect); return null; });
		assertFalse(main.dccSystem.connected);
		// Called directly rather than through the header so its return value can be checked; the
		// assert after it shows the application is left connected.
		assertNull(ui(() -> main.dccSystem.connect()));	// connecting again tells of no error (the header would show it)
		assertTrue(main.dccSystem.connected);
	}

	@Test
	public void addressTabFooterReadsAndWritesAllUnknownAndChangedCVs() throws Exception {
		connect(XN_SYS, XN_PORT);
		Loco loco = newLoco(4).loco;
		tab("tiAddr");
		Object footer = get(main.uiTop.uiRoster.locoDetail.uiLocoAddr, "uiFooter");
		// The four address CVs get known values marked unwritten ('U'), so Write all on sheet
		// sends each of them.
		for (int[] cv : new int[][] {{1, 4}, {17, 192}, {18, 4}, {29, 6}}) loco.setLocoCV(cv[0], cv[1], LocoCV.NOCHANGE, LocoCV.NOCHANGE).syncState = 'U';
		op(() -> click(get(footer, "butWriteAllOnSheet")));
		// CV1 and CV18 are spoilt locally to 0, so the Read all that follows must bring 4 and 4
		// back from the stub's decoder.
		loco.setLocoCV(1, 0, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
		loco.setLocoCV(18, 0, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
		op(() -> click(get(footer, "butReadAllOnSheet")));
		assertEquals("1=4W 17=192W 18=4W 29=6W", cvs(loco, 1, 17, 18, 29));
		// unknown: only CV1, and only CV1 changed by the user is written
		loco.setLocoCV(1, 0, LocoCV.NOCHANGE, LocoCV.NOCHANGE).syncState = '?';
		loco.setLocoCV(18, 0, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
		op(() -> click(get(footer, "butReadUnknownOnSheet")));
		assertEquals("1=4W 18=0W", cvs(loco, 1, 18));
		// CV1 becomes 9, marked 'U': Write changes sends only it, and the final Read all shows 9
		// for CV1 while CV18 comes back as the 4 still on the decoder.
		loco.setLocoCV(1, 9, LocoCV.NOCHANGE, LocoCV.NOCHANGE).syncState = 'U';
		op(() -> click(get(footer, "butWriteChangesOnSheet")));
		op(() -> click(get(footer, "butReadAllOnSheet")));
		assertEquals("1=9W 17=192W 18=4W 29=6W", cvs(loco, 1, 17, 18, 29));
	}

	/** Selects the CVs tab's row of a CV, which puts the value field and the Read and Write buttons on it */
	static Object cvRow(int cv) {
		tab("tiCVs");
		return ui(() -> {
			Object cvs = main.uiTop.uiRoster.locoDetail.uiLocoCVs;
			((Table) get(cvs, "tabCVs")).setSelection(cvItem(cvs, cv));
			((Table) get(cvs, "tabCVs")).notifyListeners(SWT.Selection, new Event());
			return cvs;
		});
	}

	static TableItem cvItem(Object cvs, int cv) {
		// Compares the first column's text with the plain CV number; null when no row shows it.
		for (TableItem ti : ((Table) get(cvs, "tabCVs")).getItems()) if (ti.getText(0).equals("" + cv)) return ti;
		return null;
	}

	@Test
	public void cvsTabRowWritesAndReadsItsCV() throws Exception {
		connect(XN_SYS, XN_PORT);
		Loco loco = newLoco(3).loco;
		// CV3 starts at 1, so the 12 typed below is a user change and shows as unwritten.
		loco.setLocoCV(3, 1, -1, -1);
		Object cvs = cvRow(3);
		ui(() -> { ((Text) get(cvs, "txtCVValue")).setText("12"); return null; });
		assertEquals("3=12U", cvs(loco, 3));
		op(() -> click(get(cvs, "butWrite")));
		// The row is selected again, then 1 is typed locally, so the 12 seen after the read can
		// only have come from the stub.
		Object cvs2 = cvRow(3);
		ui(() -> { ((Text) get(cvs2, "txtCVValue")).setText("1"); return null; });
		op(() -> click(get(cvs2, "butRead")));
		assertEquals("3=12W", cvs(loco, 3));
		assertEquals(12, loco.getLocoCV(3).lastKnownWriteVal);
		assertEquals("12", ui(() -> cvItem(cvs2, 3).getText(1)));
	}

	@Test
	public void cancelledRowReadLeavesTheLastKnownValue() throws Exception {
		connect(XN_SYS, XN_PORT);
		Loco loco = newLoco(3).loco;
		loco.setLocoCV(3, 7, -1, 7);
		Object cvs = cvRow(3);
		// Read and Cancel are clicked in one ui call with nothing between them; op() then waits
		// for the progress window to close.
		op(() -> {
			click(get(cvs, "butRead"));
			click(get(main.uiProg, "butCancel"));
		});
		assertEquals(7, loco.getLocoCV(3).lastKnownWriteVal);
	}

	@Test
	public void detailsResetReadAddressIdentifyAndExtendedInfo() throws Exception {
		connect(XN_SYS, XN_PORT);
		UILocoRow row = newLoco(5);
		Loco loco = row.loco;
		Object dets = main.uiTop.uiRoster.locoDetail.uiLocoDets;
		// Reset, as the Details button starts it once confirmed: the decoder is back at address 3
		List<SheetCV> reset = new ArrayList<SheetCV>();
		// The reset write is started through startCVOperation directly, without the Details
		// button's confirmation step.
		reset.add(new SheetCV(8, SheetCV.ALL_BITS, 8));
		op(() -> main.startCVOperation(new CVOperation(main, reset, row, CVOperation.ACTION_WRITE, CVOperation.CALLER_DETS_RESET, null)));
		// noResultBox() runs right after the click in the same ui call, so no result box opens and
		// the CVs are checked on the loco instead.
		op(() -> { click(get(dets, "butReadAddr")); noResultBox(); });
		assertEquals("1=3W 17=192W 18=3W 29=6W", cvs(loco, 1, 17, 18, 29));
		// Reading the address also moves loco.addr from the 5 given in newLoco to 3.
		assertEquals(3, loco.addr);
		op(() -> click(get(dets, "butIdentMan")));
		assertEquals("Zimo Elektronik", loco.manufacturer);
		List<SheetCV> model = new ArrayList<SheetCV>();
		// Puts a set value into CV250 on the stub's decoder, so the decoder-type identification
		// that follows has a fixed answer to check.
		model.add(new SheetCV(250, SheetCV.ALL_BITS, 0xDD));
		op(() -> main.startCVOperation(new CVOperation(main, model, row, CVOperation.ACTION_WRITE, CVOperation.CALLER_DETS_READ_MANUFACTURER, null)));
		op(() -> click(get(dets, "butIdentDecType")));
		assertEquals("MX645", loco.decoderType);
		// Extended info reads the Zimo identity CVs, as the Details button starts it once confirmed
		List<SheetCV> info = new ArrayList<SheetCV>();
		for (int cv : new int[] {7, 65, 839, 250, 251, 252, 253, 105, 106, 254, 255, 256}) info.add(new SheetCV(cv, SheetCV.ALL_BITS, cv));
		op(() -> { main.startCVOperation(new CVOperation(main, info, row, CVOperation.ACTION_READ, CVOperation.CALLER_DETS_EXTENDED_INFO, null)); noResultBox(); });
		// Only the start of the text is compared; the rest is not checked.
		assertTrue(ui(() -> main.uiTop.uiRoster.locoDetail.uiLocoDets.getExtendedInfoText()).startsWith("Zimo firmware version 40.0\n"));
	}

	/** The open ECoS object selector's shell */
	static Shell objSelect() {
		// Found by window title among the display's shells; disposed ones are skipped and null is
		// returned when none matches.
		for (Shell s : PCTMain.topDisplay.getShells()) if (!s.isDisposed() && s.getText().equals(RTStrings.get().RT_ECOSObjSelectTitle)) return s;
		return null;
	}

	static <T extends Control> T child(Shell s, Class<T> c, String text) {
		// Looks only at direct children. A non-null text is compared through a Button cast, so a
		// text may only be passed together with Button.class.
		for (Control w : s.getChildren()) if (c.isInstance(w) && (text == null || ((Button) w).getText().equals(text))) return c.cast(w);
		return null;
	}

	static void selectObj(Shell s, int objId) {
		Table table = child(s, Table.class, null);
		// Every matching row is selected and the Selection listener is fired once; with no match
		// the event still fires with whatever selection the table had.
		for (TableItem ti : table.getItems()) if (ti.getText(0).equals("" + objId)) table.setSelection(ti);
		table.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void ecosObjectSelectorRefreshesCreatesDeletesAndLinks() throws Exception {
		connect(ECOS_SYS, ECOS_PORT);
		Loco loco = newLoco(3).loco;
		RTStrings rts = RTStrings.get();
		Shell s = ui(() -> { click(get(main.uiTop.uiRoster.locoDetail.uiLocoDets, "butECOSSelect")); return objSelect(); });
		// Another client creates an object at the stub, so the application's list is out of date
		// until Refresh is pressed.
		ecos("create(10, addr[3], name[\"Other\"], append)");
		int n = ECOS.objects.size();
		ui(() -> { click(child(s, Button.class, rts.RT_ECOSRefreshObjects)); return null; });
		assertEquals(n + 1, ECOS.objects.size());
		ui(() -> { click(child(s, Button.class, rts.RT_Create)); return null; });
		// Create appends to ECOS.objects, named and addressed from the loco ("CS3" from
		// newLoco(3)); the stub is then asked for it to prove it exists there too.
		ECOSObject made = ECOS.objects.get(ECOS.objects.size() - 1);
		assertEquals("CS3/3", made.name + "/" + made.addr);
		assertTrue(ecos("get(" + made.objId + ", name)").contains("name[\"CS3\"]"));
		ui(() -> { selectObj(s, made.objId); click(child(s, Button.class, rts.RT_Delete)); return null; });
		// After Delete the stub answers the get with an END line carrying an error code instead of
		// the name. The local count is n + 1: one up for the refresh, then one up and one down for
		// create and delete.
		assertTrue(ecos("get(" + made.objId + ", name)").contains("<END 15"));
		assertEquals(n + 1, ECOS.objects.size());
		// Selecting object 1000 links it to the loco, closes the selector and opens no throttle.
		ui(() -> { selectObj(s, 1000); click(child(s, Button.class, rts.RT_Select)); return null; });
		assertEquals(1000, loco.ecosObjId);
		assertTrue(s.isDisposed());
		assertNull(loco.throttle);
	}

	static UIThrottle throttle(UILocoRow row) {
		return ui(() -> {
			((Control) get(row, "labThrottle")).notifyListeners(SWT.MouseDown, new Event());
			return row.loco.throttle;
		});
	}

	static void speed(UIThrottle t, int v) {
		ui(() -> {
			CtlYCSpeed speed = get(t, "scaleSpeed");
			// setSelection alone fires nothing, so Modify is sent by hand to pass the speed
			// through the throttle's listener.
			speed.setSelection(v);
			speed.notifyListeners(SWT.Modify, new Event());
			return null;
		});
	}

	static void fkey(UIThrottle t, int f, boolean on) {
		// Not wrapped in ui(): callers invoke it from inside their own ui block.
		Button key = ((Button[]) get(t, "butFKeys"))[f];
		key.setSelection(on);
		click(key);
	}

	@Test
	public void ecosThrottleDrivesTheLocoInEachStyle() throws Exception {
		connect(ECOS_SYS, ECOS_PORT);
		UILocoRow row = newLoco(3);
		ui(() -> { ((Text) get(main.uiTop.uiRoster.locoDetail.uiLocoDets, "txtECOSObjId")).setText("1000"); return null; });
		String state = "get(1000, speed, dir, func[1])";
		// Styles 0 to 3; each pass opens a throttle in that style and closes it again.
		for (int style = 0; style < 4; style++) {
			main.currentThrottleStyle = style;
			// The second client takes control with force before setting the speed; 30 + style
			// differs on every pass, so the opened throttle must show the stub's current speed
			// rather than a leftover.
			ecos("request(1000, control, force)", "set(1000, speed[" + (30 + style) + "])");
			UIThrottle t = throttle(row);
			assertEquals(style, t.style);
			assertEquals(30 + style, (int) ui(() -> ((CtlYCSpeed) get(t, "scaleSpeed")).getSelection()));
			speed(t, 40);
			ui(() -> { click(get(t, "butDir")); fkey(t, 1, true); return null; });
			// The match relies on the stub printing the speed, dir and func lines one after
			// another, each later line prefixed with the object id.
			waitFor(() -> ecos(state).contains("speed[40]\n1000 dir[1]\n1000 func[1,1]"));
			ui(() -> { click(get(t, "butStop")); fkey(t, 1, false); click(get(t, "butDir")); return null; });
			waitFor(() -> ecos(state).contains("speed[0]\n1000 dir[0]\n1000 func[1,0]"));
			// a change made at the command station shows on the throttle
			ecos("request(1000, control, force)", "set(1000, speed[77])");
			waitFor(() -> ((CtlYCSpeed) get(t, "scaleSpeed")).getSelection() == 77);
			// Speed back to 0 before the toggle closes the throttle, so the next pass starts from
			// a stopped loco.
			speed(t, 0);
			throttle(row);
			assertNull(row.loco.throttle);
		}
	}

	@Test
	public void lenzThrottleDrivesALongAddress() throws Exception {
		connect(XN_SYS, XN_PORT);
		// 1234 is 0x04D2; the queries below send it with 0xC0 ORed into the high byte, as 0xC4
		// 0xD2.
		UILocoRow row = newLoco(1234);
		main.currentThrottleStyle = UIThrottle.STYLE_FULL;
		UIThrottle t = throttle(row);
		speed(t, 40);
		ui(() -> { fkey(t, 0, true); fkey(t, 1, true); fkey(t, 28, true); return null; });
		// the stand-in's state of 1234 (C0|04 D2): speed and direction, F0-F4; F21-F28
		waitFor(() -> xn(0xE3, 0x00, 0xC4, 0xD2)[2] == (0x80 | 40) && xn(0xE3, 0x00, 0xC4, 0xD2)[3] == 0x11 && xn(0xE3, 0x09, 0xC4, 0xD2)[3] == 0x80);
		ui(() -> { click(get(t, "butStop")); click(get(t, "butDir")); return null; });
		// Stop plus a direction change leaves that byte at 0: speed 0 and the 0x80 bit cleared.
		waitFor(() -> xn(0xE3, 0x00, 0xC4, 0xD2)[2] == 0x00);
		// Toggles the throttle closed again.
		throttle(row);
	}

	@Test
	public void connectGivesUpOnACommandStationThatDoesNotAnswer() throws Exception {
		ServerSocket silent = null;
		// A port already in use fails to bind and the loop moves on to the next.
		for (int port = 30000; silent == null; port++) {	// Settings take ports below 32768
			try {
				// Bound on loopback with a backlog of 5 and never accepted, so the connection is
				// made at socket level but nothing is ever sent back.
				silent = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
			}
		}
		try {
			settings(XN_SYS, silent.getLocalPort());
			long t0 = System.currentTimeMillis();
			ui(() -> main.dccSystem.connect());
			assertFalse(main.dccSystem.connected);
			// connect() must give up in under 15000 ms of wall-clock time rather than hang.
			assertTrue(System.currentTimeMillis() - t0 < 15000);
		} finally {
			// Closed in finally so a failed assertion does not leave the port held for the rest of
			// the run.
			silent.close();
		}
	}
}
