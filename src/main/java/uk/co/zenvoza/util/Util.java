package uk.co.zenvoza.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UIECOSObjectSelect;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.UIProgress;
import uk.co.zenvoza.UI.throttle.UIThrottle;
import uk.co.zenvoza.controls.CtlYCScale;
import uk.co.zenvoza.hardware.DCCSystem;
import uk.co.zenvoza.objects.DecoderCV;
import uk.co.zenvoza.objects.DecoderType;
import uk.co.zenvoza.objects.FKey;
import uk.co.zenvoza.objects.LibEntry;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.LocoCV;
import uk.co.zenvoza.objects.Manufacturer;
import uk.co.zenvoza.objects.Sound;
import uk.co.zenvoza.zpr.CV;
import uk.co.zenvoza.zpr.FA_Info;
import uk.co.zenvoza.zpr.Func;
import uk.co.zenvoza.zpr.ZPR;
import uk.co.zenvoza.zpr.ZprSample;

public class Util {

	// ---- screens, decoder tabs, bits and lists ----

	/** Vetoes any typed or pasted text that is not all digits */
	public static final VerifyListener validateNumericListener = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
			for (int i = 0; i < e.text.length(); i++) {
				if (!Character.isDigit(e.text.charAt(i))) e.doit = false;
			}
		}
	};

	/** Scales a 96 dpi pixel size to the screen, as Common.adjustForDPI does */
	public static int adjustForDPI(PCTMain main, int px) {
		return (int)Math.round(px * main.dpi.x / 96.0);
	}

	public static void alert(Shell shell, int iconStyle, String title, String message) {
		if (shell == null || shell.isDisposed()) {	// its window has gone: trace it only
			System.out.println(title + ": " + message);
			return;
		}
		MessageBox mb = new MessageBox(shell, iconStyle | SWT.OK);
		mb.setText(title);
		mb.setMessage(message);
		mb.open();
	}

	/** Tells the user a DCC command failed (rc != 0), with the system's latest message */
	public static void alertLatestIssue(int rc, String latestCommMsg) {
		if (rc == 0) return;
		System.out.println("Command failed rc=" + rc + " latestCommMsg=" + latestCommMsg);
		Shell shell = PCTMain.topDisplay.getActiveShell();
		alert(shell != null ? shell : PCTMain.topDisplay.getShells()[0], SWT.ICON_ERROR, RTStrings.get().RT_Error,
				RTStrings.get().RT_CommsMsgRecvd + " " + (latestCommMsg == null ? rc : latestCommMsg));
	}

	/** Creates the program's fonts from the system font, scaled by main.textScale (percent) */
	public static void allocateFonts(PCTMain main) {
		FontData fd = PCTMain.topDisplay.getSystemFont().getFontData()[0];
		int h = Math.max(1, Math.round(fd.getHeight() * main.textScale / 100f));
		main.fontNormal = new Font(PCTMain.topDisplay, fd.getName(), h, SWT.NORMAL);
		main.fontBold = new Font(PCTMain.topDisplay, fd.getName(), h, SWT.BOLD);
		main.fontTiny = new Font(PCTMain.topDisplay, fd.getName(), Math.max(1, h * 3 / 4), SWT.NORMAL);
		main.fontTitle = new Font(PCTMain.topDisplay, fd.getName(), h * 3 / 2, SWT.BOLD);
	}

	/** The background for a CV sync state, null (default) for 'C' and unknown states */
	private static Color syncColour(PCTMain main, char syncState) {
		switch (syncState) {
		case 'U': return main.clr_sync_unwritten;
		case 'W': return main.clr_sync_written;
		case '?': return main.clr_sync_unknown;
		case 'G': return main.clr_sync_green;
		case 'R': return main.clr_sync_red;
		default: return main.clr_sync_from_cfg;
		}
	}

	public static void setSyncColour(PCTMain main, Control control, char syncState) {
		control.setBackground(syncColour(main, syncState));
	}

	public static void setSyncColour(PCTMain main, TableItem item, int column, char syncState) {
		item.setBackground(column, syncColour(main, syncState));
	}

	/** 1 shows the wait cursor, 0 the normal one */
	public static void setMouseCursor(PCTMain main, int busy) {
		main.topShell.setCursor(busy == 1 ? PCTMain.cursorWait : PCTMain.cursorNormal);
	}

	/** A new image of the given size; the source is left as it is */
	public static Image scaleImage(PCTMain main, Image source, int width, int height) {
		return new Image(PCTMain.topDisplay, source.getImageData().scaledTo(width, height));
	}

	/** YCImages index of the picture of a DCCSystem.SYSTEM_TYPE_*, or -1 */
	public static int getSystemImage(int systemType, DCCSystem dccSystem) {
		int[] pics = {-1, YCImages.ECOS, YCImages.MXULFA, YCImages.MX10, YCImages.PIKOSMART, YCImages.Z21,
				YCImages.SPROG2, YCImages.SPROG3, YCImages.SPROGNANO, YCImages.LENZUSB, YCImages.HORNBYELINK,
				YCImages.DYNAMIS, YCImages.NCEPCIF, YCImages.PRODIGY, YCImages.HORNBYELITE, YCImages.DIGITRAXPR4,
				YCImages.DR5000, YCImages.DR5000, YCImages.LENZLAN, YCImages.DR5000};
		if (systemType < 0 || systemType >= pics.length) return -1;
		return pics[systemType];
	}

	/** Sets a CV from its text field (clamped), keeps the scale (may be null) in step, marks it unwritten and the loco dirty */
	public static void handleCVTxtModify(PCTMain main, UILocoRow locoRow, Text txt, CtlYCScale scale, Listener listener, ModifyListener modListener, int cvNum, int min, int max) {
		txt.removeModifyListener(modListener);
		if (scale != null) scale.removeListener(SWT.Modify, listener);
		int newVal;
		try {
			newVal = Math.min(max, Math.max(min, Integer.valueOf(txt.getText())));
		} catch (Exception e) {
			newVal = locoRow.loco.getDefaultForCV(main, cvNum);
		}
		if (txt.getText().compareTo("" + newVal) != 0) txt.setText("" + newVal);
		setLocoCVUnwritten(main, locoRow, cvNum, newVal, txt, scale);
		txt.addModifyListener(modListener);
		if (scale != null) scale.addListener(SWT.Modify, listener);
	}

	/** Sets a CV from its scale (clamped) and text field, marks it unwritten and the loco dirty */
	public static void handleCVScaleModify(PCTMain main, UILocoRow locoRow, CtlYCScale scale, Text txt, Listener listener, ModifyListener modListener, int cvNum, int min, int max) {
		txt.removeModifyListener(modListener);
		scale.removeListener(SWT.Modify, listener);
		int newVal = Math.min(max, Math.max(min, scale.getSelection()));
		txt.setText("" + newVal);
		setLocoCVUnwritten(main, locoRow, cvNum, newVal, txt, scale);
		txt.addModifyListener(modListener);
		scale.addListener(SWT.Modify, listener);
	}

	private static void setLocoCVUnwritten(PCTMain main, UILocoRow locoRow, int cvNum, int newVal, Text txt, CtlYCScale scale) {
		LocoCV locCV = locoRow.loco.setLocoCV(cvNum, newVal, LocoCV.NOCHANGE, LocoCV.NOCHANGE);
		if (locCV != null) locCV.syncState = LocoCV.SYNC_STATE_UNWRITTEN;
		setSyncColour(main, txt, LocoCV.SYNC_STATE_UNWRITTEN);
		if (scale != null) {
			scale.setSelection(newVal);
			setSyncColour(main, scale, LocoCV.SYNC_STATE_UNWRITTEN);
		}
		locoRow.setDirty(true);
	}

	/** Opens a help page that ships under /help on the class path, copied out for the system browser */
	public static void launchHelp(String page, PCTMain main) {
		try {
			File f = new File(System.getProperty("java.io.tmpdir"), "ycpct-help-" + page);
			Files.copy(PCTMain.class.getResourceAsStream("/help/" + page), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (!Program.launch(f.getAbsolutePath())) System.out.println("launchHelp: no program opens " + f);
		} catch (Exception e) {
			System.out.println("launchHelp: " + page + " " + e);
		}
	}

	/** bit 0 is the lowest */
	public static boolean isBitSet(int value, int bit) {
		return ((value >> bit) & 1) != 0;
	}

	/** bit 0 is the lowest */
	public static int setBit(int value, int bit, boolean on) {
		return on ? value | (1 << bit) : value & ~(1 << bit);
	}

	/** An encoded CV number p1*1000000 + p2*1000 + cv as "p1.p2.cv", "p1.cv" or "cv" */
	public static String formatCVNumForDisplay(int cvNum) {
		int p1 = cvNum / 1000000;
		int p2 = (cvNum / 1000) % 1000;
		if (p1 > 0 && p2 > 0) return p1 + "." + p2 + "." + (cvNum % 1000);
		if (p1 > 0) return p1 + "." + (cvNum % 1000);
		return "" + cvNum;
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private static int indexOf(String[] items, String txt) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(txt)) return i;
		}
		return -1;
	}

	private static String none() {
		return "<" + RTStrings.get().RT_DropDownNone + ">";
	}

	/** Function key items: <None>, 1:1, F0, F1..FmaxFKey, <AlwaysOn>, direction bits; b2 is unused */
	public static String[] listAllFKeys(boolean includeNone, boolean b2, boolean includeF0, boolean includeInputMapSpecials, boolean includeAlwaysOn, int maxFKey) {
		List<String> keys = new ArrayList<String>();
		if (includeNone) keys.add(none());
		if (includeInputMapSpecials) keys.add("1:1");
		if (includeF0) keys.add("F0");
		for (int f = 1; f <= maxFKey; f++) keys.add("F" + f);
		if (includeAlwaysOn) keys.add("<" + RTStrings.get().RT_DropDownAlwaysOn + ">");
		if (includeInputMapSpecials) {
			keys.add(RTStrings.get().RT_InpMapDirBitFwd);
			keys.add(RTStrings.get().RT_InpMapDirBitRev);
		}
		return keys.toArray(new String[keys.size()]);
	}

	/** The Swiss mapping output texts for codes 0..15 */
	public static String[] listAUXOutputs(UILocoRow locoRow) {
		String[] outs = new String[16];
		for (int code = 0; code < 16; code++) outs[code] = calcAuxOutputToTxt(code);
		return outs;
	}

	public static String[] listAUXOutputsRange(UILocoRow locoRow, int from, int to) {
		String[] outs = new String[to - from + 2];
		outs[0] = none();
		for (int n = from; n <= to; n++) outs[n - from + 1] = "AUX" + (n + 2) + "/FA" + n;
		return outs;
	}

	/** Swiss mapping output code (CV#432 bits 0-3: 1-13 FA1-FA13, 14 front, 15 rear light) as text */
	public static String calcAuxOutputToTxt(int auxCode) {
		if (auxCode < 1 || auxCode > 15) return none();
		return calcAuxOutputToTxtFull14(auxCode >= 14 ? auxCode - 14 : auxCode + 1);
	}

	/** Name of AUX row 0..13: front light, rear light, FA1..FA12 */
	public static String calcAuxOutputToTxtFull14(int auxIndex) {
		if (auxIndex == 0) return "AUX1/F0Fwd";
		if (auxIndex == 1) return "AUX2/F0Rev";
		return "AUX" + (auxIndex + 1) + "/FA" + (auxIndex - 1);
	}

	public static int convertAuxTxtToAuxNum(String txt) {
		return Math.max(0, indexOf(listAUXOutputs(null), txt));
	}

	/** AUX row 0..13 to its Swiss mapping output code */
	public static int calcOutputForSWG(int auxRow) {
		return auxRow < 2 ? auxRow + 14 : auxRow - 1;
	}

	/** Swiss mapping output code to its AUX row 0..13, or -1 */
	public static int calcSWGOutput(int swgCode) {
		if (swgCode == 14 || swgCode == 15) return swgCode - 14;
		if (swgCode >= 1 && swgCode <= 12) return swgCode + 1;
		return -1;
	}

	public static String[] listDimGroups(UILocoRow locoRow) {
		return new String[] {none(), "1", "2", "3", "4", "5"};
	}

	public static String[] listDirections(boolean b) {
		return new String[] {RTStrings.get().RT_DropDownBoth, RTStrings.get().RT_DropDownFwd, RTStrings.get().RT_DropDownRev};
	}

	public static String[] listMappingStyles(boolean isZimo) {
		if (isZimo) return new String[] {RTStrings.get().RT_MappingStyleNMRA, RTStrings.get().RT_MappingStyleZimoSpecial};
		return new String[] {RTStrings.get().RT_MappingStyleNMRA};
	}

	// the CV#203/204 digit of each listINpins() item
	private static final String IN_PIN_DIGITS = "0124";

	public static String[] listINpins() {
		return new String[] {none(), RTStrings.get().RT_DropDownINpin1, RTStrings.get().RT_DropDownINpin2, RTStrings.get().RT_DropDownINpin4};
	}

	public static String getINpinValue(char digit) {
		return listINpins()[Math.max(0, IN_PIN_DIGITS.indexOf(digit))];
	}

	public static char convertINpinStringToValue(String txt) {
		return IN_PIN_DIGITS.charAt(Math.max(0, indexOf(listINpins(), txt)));
	}

	/** CV#201/202 values 0, 11, 22 .. 66 */
	public static String[] listSUSIpins() {
		return new String[] {RTStrings.get().RT_DropDownSUSIpin00, RTStrings.get().RT_DropDownSUSIpin11, RTStrings.get().RT_DropDownSUSIpin22,
				RTStrings.get().RT_DropDownSUSIpin33, RTStrings.get().RT_DropDownSUSIpin44, RTStrings.get().RT_DropDownSUSIpin55,
				RTStrings.get().RT_DropDownSUSIpin66};
	}

	public static String getSUSIpinValue(int cvValue) {
		return listSUSIpins()[cvValue % 11 == 0 && cvValue >= 0 && cvValue <= 66 ? cvValue / 11 : 0];
	}

	public static int convertSUSIpinStringToValue(String txt) {
		return Math.max(0, indexOf(listSUSIpins(), txt)) * 11;
	}

	// ZIMO effect code (CV#125 ff bits 2-7) of each listZimoEffects() item
	private static final int[] EFFECT_CODES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 22, 23, 24};

	public static String[] listZimoEffects() {
		RTStrings s = RTStrings.get();
		return new String[] {s.RT_ZimoEffect_Constant, s.RT_ZimoEffect_Mars, s.RT_ZimoEffect_Random, s.RT_ZimoEffect_Flashing,
				s.RT_ZimoEffect_SingleStrobe, s.RT_ZimoEffect_DoubleStrobe, s.RT_ZimoEffect_Rotary, s.RT_ZimoEffect_Gyralite,
				s.RT_ZimoEffect_Ditch1Right, s.RT_ZimoEffect_Ditch1Left, s.RT_ZimoEffect_Ditch2Right, s.RT_ZimoEffect_Ditch2Left,
				s.RT_ZimoEffect_Uncoupler, s.RT_ZimoEffect_SoftStart, s.RT_ZimoEffect_StopLight, s.RT_ZimoEffect_OffWhenDriving,
				s.RT_ZimoEffect_Off5Minutes, s.RT_ZimoEffect_Off10Minutes, s.RT_ZimoEffect_LoadSmoke, s.RT_ZimoEffect_StateSmoke,
				s.RT_ZimoEffect_SlowFade, s.RT_ZimoEffect_Flourescent, s.RT_ZimoEffect_BrakeSparks};
	}

	/** Effect name of an effect CV; the direction bits 0-1 are ignored */
	public static String zimoTranslateEffectCVToText(int cvValue) {
		int i = EFFECT_CODES.length - 1;
		while (i > 0 && EFFECT_CODES[i] != (cvValue >> 2 & 63)) i--;
		return listZimoEffects()[i];
	}

	/** Effect bits of an effect name, bits 0-1 clear */
	public static int zimoTranslateEffectTextToCV(String txt) {
		return EFFECT_CODES[Math.max(0, indexOf(listZimoEffects(), txt))] << 2;
	}

	// volume adjustment CV values in 3 dB steps from full (0, as 255) down to -27 dB
	private static final int[] VOL_ADJUST = {0, 181, 128, 91, 64, 45, 32, 23, 16, 11};

	public static String[] listVolumeAdjustValues() {
		String[] vals = new String[VOL_ADJUST.length];
		for (int i = 0; i < vals.length; i++) vals[i] = -3 * i + " dB";
		return vals;
	}

	public static String zimoTranslateVolAdjustToDBLvl(int cvValue) {
		return listVolumeAdjustValues()[zimoTranslateVolAdjustToIndex(cvValue)];
	}

	public static int zimoTranslateVolAdjustFromDBLvl(String txt) {
		return VOL_ADJUST[Math.max(0, indexOf(listVolumeAdjustValues(), txt))];
	}

	/** Index 0..9 of the volume adjustment nearest to a CV value */
	public static int zimoTranslateVolAdjustToIndex(int cvValue) {
		int v = cvValue == 0 ? 256 : cvValue;
		int best = 0;
		for (int i = 1; i < VOL_ADJUST.length; i++) {
			if (Math.abs(VOL_ADJUST[i] - v) < Math.abs((best == 0 ? 256 : VOL_ADJUST[best]) - v)) best = i;
		}
		return best;
	}

	public static int zimoTranslateVolAdjustIndexToCVVal(int index) {
		return VOL_ADJUST[Math.min(VOL_ADJUST.length - 1, Math.max(0, index))];
	}

	public static int getClosestZimoVolumeAdjustValue(int cvValue) {
		return VOL_ADJUST[zimoTranslateVolAdjustToIndex(cvValue)];
	}

	/** Display names in UIThrottle.STYLE_* order */
	public static String[] getThrottleStyles() {
		return new String[] {RTStrings.get().RT_ThrottleStyleFull, RTStrings.get().RT_ThrottleStyleMid,
				RTStrings.get().RT_ThrottleStyleCompact, RTStrings.get().RT_ThrottleStyleList};
	}

	public static int getCurrentThrottleStyle(PCTMain main) {
		return main.currentThrottleStyle;
	}

	public static String convertThrottleStyleToDisplayText(int style) {
		if (style < 0 || style > 3) return null;
		return getThrottleStyles()[style];
	}

	public static int convertThrottleStyleFromDisplayText(String txt) {
		return Math.max(0, indexOf(getThrottleStyles(), txt));
	}

	public static String[] getTextScalingOptions() {
		return new String[] {"80%", "90%", "100%", "110%", "125%", "150%", "175%"};
	}

	// ---- roster files, decoder data, zip ----

	public static String getRosterFolder(PCTMain main) {
		String folder = Preferences.userRoot().node("/ycpct/settings").get("rosterFolder", getDefaultRosterFolder());
		new File(folder).mkdirs();
		return folder;
	}

	public static void setRosterFolder(PCTMain main, String folder) {
		Preferences.userRoot().node("/ycpct/settings").put("rosterFolder", folder);
	}

	public static String getDefaultRosterFolder() {
		return System.getProperty("user.home") + File.separator + "TweakAndDrive" + File.separator + "Roster";
	}

	public static String getDecTypesFolder(PCTMain main) {
		String folder = Preferences.userRoot().node("/ycpct/settings").get("decTypesFolder", getDefaultDecTypesFolder());
		new File(folder).mkdirs();
		return folder;
	}

	public static void setDecTypesFolder(PCTMain main, String folder) {
		if (folder.equals(getDecTypesFolder(main))) return;
		Preferences.userRoot().node("/ycpct/settings").put("decTypesFolder", folder);
		loadDecoderTypes(main);
	}

	/** The decoder data shipped with the program is read from the class path (/DecoderDefns/) where this folder lacks a file */
	public static String getDefaultDecTypesFolder() {
		return System.getProperty("user.home") + File.separator + "TweakAndDrive" + File.separator + "DecoderDefns";
	}

	/** Loads every Roster-*.properties of the roster folder, then the progress dialog's cancelled() lists them */
	public static void loadRoster(PCTMain main, String[] args) {
		main.roster = new ArrayList<Loco>();
		main.uiProg = new UIProgress(main, main.topShell, UIProgress.RESTART_LOAD_ROSTER);
		main.uiProg.setTitle(RTStrings.get().RT_LoadingRoster);
		File[] files = new File(getRosterFolder(main)).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (name.startsWith("Roster-") && name.endsWith(".properties")) {
				Loco loco = loadLocoDefn(main, files[i].getPath(), null);
				if (loco != null) main.roster.add(loco);
			}
		}
		main.uiProg.cancelled();
	}

	public static void resequenceRoster(PCTMain main) {
		Collections.sort(main.roster, new Comparator<Loco>() {
			public int compare(Loco a, Loco b) {
				int c = a.name.compareToIgnoreCase(b.name);
				return c != 0 ? c : a.fileName.compareTo(b.fileName);
			}
		});
	}

	/** Reads a loco file (Java properties, see saveLoco) into reloadInto, or a new Loco; null on failure */
	public static Loco loadLocoDefn(PCTMain main, String fileName, Loco reloadInto) {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			System.out.println("ERROR: loading loco " + fileName + " - " + e);
			return null;
		}
		Loco loco = reloadInto != null ? reloadInto : new Loco("", 0, fileName);
		loco.fileName = fileName;
		loco.name = p.getProperty("name", "");
		loco.imgFile = p.getProperty("imgFile");
		loco.manufacturer = p.getProperty("manufacturer");
		loco.decoderType = p.getProperty("decoderType");
		loco.owner = p.getProperty("owner");
		loco.notes = p.getProperty("notes", "");
		loco.ecosObjId = Integer.parseInt(p.getProperty("ecosObjId", "-1"));
		loco.fkeys.clear();
		loco.cvList.clear();
		loco.soundList.clear();
		Arrays.fill(loco.auxNames, "");
		// numbered keys in number order: shorter first, then alphabetical
		List<String> keys = new ArrayList<String>(p.stringPropertyNames());
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String a, String b) {
				return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
			}
		});
		for (String key : keys) {
			String val = p.getProperty(key);
			int num = key.indexOf('.') < 0 ? -1 : Integer.parseInt(key.substring(key.indexOf('.') + 1));
			String[] f = val.split(",", 3);
			if (key.startsWith("fkey.")) {
				FKey fkey = new FKey(num);
				fkey.momentary = Boolean.parseBoolean(f[0]);
				fkey.iconName = f[1];
				fkey.name = f[2];
				loco.fkeys.add(fkey);
			} else if (key.startsWith("cv.")) {
				char sync = f[2].charAt(0);
				LocoCV locCV = loco.setLocoCV(num, Integer.parseInt(f[0]), Integer.parseInt(f[0]), Integer.parseInt(f[1]));
				locCV.syncState = (sync == 'W' || sync == 'U') ? sync : LocoCV.SYNC_STATE_FROM_CONFIG;
			} else if (key.startsWith("sound.")) {
				Sound sound = new Sound(num);
				sound.looping = Boolean.parseBoolean(f[0]);
				String rest = val.substring(val.indexOf(',') + 1);
				sound.name = rest.substring(0, rest.lastIndexOf('|'));
				sound.docName = rest.substring(rest.lastIndexOf('|') + 1);
				loco.soundList.add(sound);
			} else if (key.startsWith("aux.") && num < loco.auxNames.length) {
				loco.auxNames[num] = val;
			}
		}
		loco.addr = Integer.parseInt(p.getProperty("addr", "0"));
		return loco;
	}

	/** Writes the loco to loco.fileName; the CVs' loaded values become their values, as after a reload */
	public static boolean saveLoco(PCTMain main, Loco loco) {
		List<String> lines = new ArrayList<String>();
		lines.add("# Tweak and Drive loco definition");
		putProp(lines, "name", loco.name);
		putProp(lines, "addr", "" + loco.addr);
		putProp(lines, "imgFile", loco.imgFile);
		putProp(lines, "manufacturer", loco.manufacturer);
		putProp(lines, "decoderType", loco.decoderType);
		putProp(lines, "owner", loco.owner);
		putProp(lines, "notes", loco.notes);
		putProp(lines, "ecosObjId", "" + loco.ecosObjId);
		for (FKey fkey : loco.fkeys)
			putProp(lines, "fkey." + fkey.keyNum, fkey.momentary + "," + Objects.toString(fkey.iconName, "") + "," + Objects.toString(fkey.name, ""));
		for (LocoCV locCV : loco.cvList) {
			locCV.loadedVal = locCV.val;
			putProp(lines, "cv." + locCV.num, locCV.val + "," + locCV.lastKnownWriteVal + "," + locCV.syncState);
		}
		for (Sound sound : loco.soundList)
			putProp(lines, "sound." + sound.num, sound.looping + "," + sound.name + "|" + sound.docName);
		for (int i = 0; i < loco.auxNames.length; i++)
			if (loco.auxNames[i].length() > 0) putProp(lines, "aux." + i, loco.auxNames[i]);
		try {
			Files.write(Paths.get(loco.fileName), lines, StandardCharsets.UTF_8);
			return true;
		} catch (IOException e) {
			alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, loco.fileName + " - " + e);
			return false;
		}
	}

	/** Adds key=value (skipped for null) with Java properties escapes for backslash, line breaks and leading blanks */
	private static void putProp(List<String> lines, String key, String val) {
		if (val == null) return;
		StringBuilder b = new StringBuilder(key + "=");
		for (char c : val.toCharArray()) {
			if (c == '\n') b.append("\\n");
			else if (c == '\r') b.append("\\r");
			else if (c == '\\' || (b.length() == key.length() + 1 && Character.isWhitespace(c))) b.append('\\').append(c);
			else b.append(c);
		}
		lines.add(b.toString());
	}

	/** Manufacturers.txt (id|name) and DecoderTypes.txt (manufacturer|family|model|defnFile) */
	public static void loadDecoderTypes(PCTMain main) {
		main.manufacturers = new ArrayList<Manufacturer>();
		for (String[] m : readDecoderData(main, "Manufacturers.txt"))
			main.manufacturers.add(new Manufacturer(m[1], Integer.parseInt(m[0])));
		main.decoderTypes = new ArrayList<DecoderType>();
		for (String[] t : readDecoderData(main, "DecoderTypes.txt"))
			main.decoderTypes.add(new DecoderType(main, t[0], t[1], t[3], t[2]));
	}

	/** Definition file: cv|name|category|default|min|max|description, -1 = unset, in display order */
	public static void loadDecoderDefn(PCTMain main, DecoderType decType) {
		for (String[] c : readDecoderData(main, decType.defnFile)) {
			DecoderCV decCV = new DecoderCV(Integer.parseInt(c[0]));
			decCV.name = c[1];
			decCV.category = c[2];
			decCV.defaultValue = Integer.parseInt(c[3]);
			decCV.rangeFrom = Integer.parseInt(c[4]);
			decCV.rangeTo = Integer.parseInt(c[5]);
			decCV.desc = c[6];
			decType.cvList.add(decCV);
		}
	}

	/** The |-separated lines of a decoder data file in the decoder types folder, else of the copy shipped with the program */
	private static List<String[]> readDecoderData(PCTMain main, String name) {
		List<String[]> rows = new ArrayList<String[]>();
		File f = new File(getDecTypesFolder(main), name);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(f.exists() ? new FileInputStream(f)
				: Util.class.getResourceAsStream("/DecoderDefns/" + name), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null)
				if (line.trim().length() > 0 && !line.startsWith("#")) rows.add(line.split("\\|", 7));
		} catch (Exception e) {
			System.out.println("ERROR: reading decoder data " + name + " - " + e);
		}
		return rows;
	}

	public static String[] getManufacturers(PCTMain main) {
		String[] names = new String[main.manufacturers.size()];
		for (int i = 0; i < names.length; i++) names[i] = main.manufacturers.get(i).name;
		return names;
	}

	public static String[] getDecoderTypes(PCTMain main, String manufacturer) {
		List<String> models = new ArrayList<String>();
		for (DecoderType decType : main.decoderTypes)
			if (decType.manufacturer.equals(manufacturer)) models.add(decType.model);
		return models.toArray(new String[0]);
	}

	public static DecoderType findDecoderType(PCTMain main, String manufacturer, String model) {
		for (DecoderType decType : main.decoderTypes)
			if (decType.manufacturer.equals(manufacturer) && decType.model.equals(model)) return decType;
		return null;
	}

	/** By name, or by id when id >= 0 */
	public static Manufacturer findManufacturer(PCTMain main, String name, int id) {
		for (Manufacturer m : main.manufacturers)
			if (m.name.equals(name) || m.id == id) return m;
		return null;
	}

	public static Manufacturer findManufacturerById(PCTMain main, int id) {
		return findManufacturer(main, null, id);
	}

	/** Extracts the entries under their bare names; sets main.unzipLatestPropFile/ImgFile; number of files, -1 on error */
	public static int unzip(PCTMain main, String zipFile, String destFolder) {
		main.unzipLatestPropFile = null;
		main.unzipLatestImgFile = null;
		int count = 0;
		try (ZipFile zf = new ZipFile(zipFile)) {
			for (ZipEntry ze : Collections.list(zf.entries())) {
				String name = getJustFileFromFullFile(ze.getName());
				if (ze.isDirectory()) continue;
				Files.copy(zf.getInputStream(ze), Paths.get(destFolder, name), StandardCopyOption.REPLACE_EXISTING);
				count++;
				if (name.toLowerCase().endsWith(".properties")) main.unzipLatestPropFile = name;
				else if (name.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp)")) main.unzipLatestImgFile = name;
			}
		} catch (IOException e) {
			System.out.println("ERROR: unzip " + zipFile + " to " + destFolder + " - " + e);
			return -1;
		}
		return count;
	}

	/** Zips the existing files among files, each under its bare name */
	public static void zip(String zipFile, String[] files) {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (String file : files) {
				if (file == null || !new File(file).isFile()) continue;
				zos.putNextEntry(new ZipEntry(getJustFileFromFullFile(file)));
				Files.copy(Paths.get(file), zos);
				zos.closeEntry();
			}
		} catch (IOException e) {
			System.out.println("ERROR: zip " + zipFile + " - " + e);
		}
	}

	public static List<String> readAllLines(String file) {
		try {
			return Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.out.println("ERROR: reading " + file + " - " + e);
			return null;
		}
	}

	/** Writes the lines to propFile with the imgFile line naming newImageFile; number of lines, -1 on error */
	public static int writeFileLinesReplaceImage(String propFile, String newImageFile, List<String> lines) {
		List<String> imgLine = new ArrayList<String>();
		putProp(imgLine, "imgFile", newImageFile);
		boolean found = false;
		for (int i = lines.size() - 1; i >= 0; i--)
			if (lines.get(i).startsWith("imgFile=")) {
				if (imgLine.isEmpty()) lines.remove(i);
				else lines.set(i, imgLine.get(0));
				found = true;
			}
		if (!found) lines.addAll(imgLine);
		try {
			Files.write(Paths.get(propFile), lines, StandardCharsets.UTF_8);
			return lines.size();
		} catch (IOException e) {
			System.out.println("ERROR: writing " + propFile + " - " + e);
			return -1;
		}
	}

	public static String getJustFileFromFullFile(String path) {
		if (path == null) return "";
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	public static String removeExt(String fileName) {
		int pos = fileName.lastIndexOf('.');
		return pos < 0 ? fileName : fileName.substring(0, pos);
	}

	// ---- licence ----

	// The vendor signs each key with its private key; only the public key ships with the program
	static final String LICENSE_PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEzPKn59TjIqNg8O7cL5lyIyZTAHzDutr78Y5GBn6BVH/eVowYH0bIe9aS2QLgfB+cefJpp1ag5nZjK1hrI+Yhww==";

	/**
	 * Check main.licenseKey and set the licence fields of main from it.
	 * A key is COMPUTERNAME:expiry(yyyymmdd, 0 = none):maxThrottles:maxRosterSize:layoutDesign(0/1):signature,
	 * the signature (base64) being the vendor's ECDSA signature of the text before it.
	 * @return 0 valid, 1 invalid, 2 expired
	 */
	public static int parseLicense(PCTMain main) {
		main.licenseValid = false;
		main.allowLayoutDesign = false;
		main.expiryDate = 0;
		main.maxThrottles = 0;
		main.maxRosterSize = 0;
		String key = main.licenseKey;
		if (key == null) return 1;
		key = key.trim();
		String[] parts = key.split(":");
		if (parts.length != 6 || !parts[0].equalsIgnoreCase(getComputerName())) return 1;
		int expiry, throttles, rosterSize;
		try {
			expiry = Integer.parseInt(parts[1]);
			throttles = Integer.parseInt(parts[2]);
			rosterSize = Integer.parseInt(parts[3]);
			Signature sig = Signature.getInstance("SHA256withECDSA");
			sig.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(LICENSE_PUBLIC_KEY))));
			sig.update(key.substring(0, key.lastIndexOf(':')).getBytes(StandardCharsets.UTF_8));
			if (!sig.verify(Base64.getDecoder().decode(parts[5]))) return 1;
		} catch (Exception e) {
			return 1;	// malformed key
		}
		main.expiryDate = expiry;
		main.maxThrottles = throttles;
		main.maxRosterSize = rosterSize;
		if (expiry != 0 && expiry < Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))) return 2;
		main.licenseValid = true;
		main.allowLayoutDesign = parts[4].equals("1");
		return 0;
	}

	/**
	 * @return the name of this computer, which a licence key is bound to
	 */
	public static String getComputerName() {
		String name = System.getenv("COMPUTERNAME");
		if (name == null || name.trim().length() == 0) {
			try {
				name = InetAddress.getLocalHost().getHostName();
			} catch (Exception e) {
				name = "UNKNOWN";
			}
		}
		return name.trim().toUpperCase();
	}

	// ---- throttle ----

	/**
	 * Opens the throttle window for a loco (the only place one is made). A system that drives ECoS objects
	 * needs the loco linked to one first: then the object selector opens, and the throttle once one is chosen.
	 */
	public static void openThrottle(PCTMain main, UILocoRow locoRow, Loco loco) {
		if (main.dccSystem.needsECOSObjectId() && loco.ecosObjId < 1) {
			alert(main.topShell, SWT.ICON_INFORMATION, RTStrings.get().RT_ThrottleNeedsECOSObjTitle, RTStrings.get().RT_ThrottleNeedsECOSObjMessage);
			UIECOSObjectSelect objSelect = new UIECOSObjectSelect(main, locoRow, loco);
			objSelect.setOpenThrottleOnCompletion(true);
			return;
		}
		loco.throttle = new UIThrottle(main, loco);
	}

	// ---- loco library ----

	/**
	 * Download the library index from the library server: one entry a line,
	 * country|man|cat|subCat|code|name|imgFile|defFile|pubDate (other lines are skipped)
	 * @return the entries sorted by country, manufacturer, category, sub-category, code (as the import tree groups them), or null on failure
	 */
	public static List<LibEntry> loadLib(PCTMain main) {
		String tempDir = System.getenv("TEMP");
		if (tempDir == null || tempDir.length() == 0) tempDir = getDecTypesFolder(main);

		List<String> lines = null;
		try {
			HttpDownloadUtility.downloadFile("https://www.loco-library.example/YCPCThrottle/LocoDefns/Library.txt", tempDir, null);
			lines = readAllLines(tempDir + File.separator + "Library.txt");
		} catch (IOException e) {
			System.out.println("ERROR: Library list download - " + e);
		}
		if (lines == null) {
			alert(main.topShell, SWT.ICON_ERROR, RTStrings.get().RT_Error, RTStrings.get().RT_FailedDownloadLibList);
			return null;
		}

		List<LibEntry> lib = new ArrayList<LibEntry>();
		for (String line : lines) {
			String[] f = line.split("\\|", -1);
			if (f.length == 9)
				lib.add(new LibEntry(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]));
		}
		Collections.sort(lib, new Comparator<LibEntry>() {
			public int compare(LibEntry a, LibEntry b) {
				int c = a.country.compareTo(b.country);
				if (c == 0) c = a.man.compareTo(b.man);
				if (c == 0) c = a.cat.compareTo(b.cat);
				if (c == 0) c = a.subCat.compareTo(b.subCat);
				return c != 0 ? c : a.code.compareTo(b.code);
			}
		});
		return lib;
	}

	// ---- ZIMO sound projects ----

	/** ZIMO sound assignment CVs, and the ZSP sample types (ART) as FKey icons, in RT_Art_ order */
	private static final int[] ZIMO_ASSIGN_CVS = {573, 575, 577, 579, 581, 583, 585, 589, 591, 593, 595, 597, 599, 601};
	private static final String[] ZIMO_ART_ICONS = ("SOUND,SOUND,WHISTLE,WHISTLE,BELL,COAL,INJECTOR,AIR,SOUND,GUARD,ANNOUNCEMENT,"
			+ "COUPLING,SOUND,HORN,BLOWER,BRAKE,DRAINCOCK,SOUND,MOTOR,TRUCKS,FLANGE,SOUND,SOUND,SOUND,SOUND,SOUND").split(",");

	/**
	 * Fills a new loco, or refills reloadInto, from a ZIMO sound project (.zpr); the caller saves it.
	 * Returns null, after an alert, when the file cannot be read as a project.
	 */
	public static Loco ImportZPR(PCTMain main, Shell parentShell, String propFile, Loco reloadInto, String zprFile) {
		RTStrings rt = RTStrings.get();
		ZPR zpr = new ZPR(main, zprFile);
		if (!zpr.isValid || zpr.decodertypNAME == null && zpr.cvs.isEmpty()) {
			System.out.println("ImportZPR: no project in " + zprFile);
			alert(parentShell, SWT.ICON_ERROR, rt.RT_Error, rt.RT_ImportZPRFailed + " - " + zprFile);
			return null;
		}
		Loco loco = reloadInto;
		if (loco == null) {
			loco = new Loco("", 0, propFile);
		} else {
			loco.fkeys.clear();
			loco.cvList.clear();
			loco.soundList.clear();
			Arrays.fill(loco.auxNames, "");
		}
		loco.name = removeExt(getJustFileFromFullFile(zprFile));
		loco.fileName = propFile;

		Manufacturer man = findManufacturerById(main, 145);
		loco.manufacturer = man != null ? man.name : "Zimo";
		// the project's decoder type, else the longest known model it starts with (e.g. MX645P22 -> MX645)
		loco.decoderType = zpr.decodertypNAME;
		String[] models = getDecoderTypes(main, loco.manufacturer);
		if (models != null && loco.decoderType != null && findDecoderType(main, loco.manufacturer, loco.decoderType) == null) {
			String best = null;
			for (String model : models)
				if (zpr.decodertypNAME.startsWith(model) && (best == null || model.length() > best.length()))
					best = model;
			if (best != null)
				loco.decoderType = best;
		}

		for (CV cv : zpr.cvs)
			loco.setLocoCV(cv.num, cv.val, cv.val, LocoCV.UNKNOWN);
		if (zpr.adresseLOKADR > 0)
			loco.updateAddr(zpr.adresseLOKADR);
		for (LocoCV locCV : loco.cvList) {
			locCV.loadedVal = locCV.val;
			locCV.lastKnownWriteVal = LocoCV.UNKNOWN;
			locCV.syncState = LocoCV.SYNC_STATE_FROM_CONFIG;
		}

		String[] arts = {rt.RT_Art_Engine, rt.RT_Art_Undefined, rt.RT_Art_ShortWhistle, rt.RT_Art_LongWhistle, rt.RT_Art_Bell,
				rt.RT_Art_CoalShovelling, rt.RT_Art_Injector, rt.RT_Art_AirPump, rt.RT_Art_OilBurner, rt.RT_Art_Guard,
				rt.RT_Art_Announcement, rt.RT_Art_Coupling, rt.RT_Art_Generator, rt.RT_Art_Horn, rt.RT_Art_BlowOff,
				rt.RT_Art_BrakeSqueal, rt.RT_Art_Cylinder, rt.RT_Art_Thyristor, rt.RT_Art_eMotor, rt.RT_Art_TrucksCoach,
				rt.RT_Art_Flange, rt.RT_Art_Thyristor2, rt.RT_Art_PantoOn, rt.RT_Art_PantoOff, rt.RT_Art_PantoRun, rt.RT_Art_Turbo};
		for (ZprSample sample : zpr.samples) {
			Sound sound = new Sound(sample.nummer);
			sound.name = sample.art >= 0 && sample.art < arts.length ? arts[sample.art] : rt.RT_Art_Unknown;
			sound.docName = sample.name;
			sound.looping = sample.loop;
			loco.soundList.add(sound);
		}

		// function sounds name the keys, first sound set wins
		for (Func func : zpr.funcs) {
			for (ZprSample sample : zpr.samples) {
				if (sample.nummer == func.sample && loco.getFKey(func.nummer) == null) {
					FKey fkey = new FKey(func.nummer);
					fkey.name = sample.name;
					fkey.momentary = !func.loop;
					fkey.iconName = sample.art >= 0 && sample.art < ZIMO_ART_ICONS.length ? ZIMO_ART_ICONS[sample.art] : "SOUND";
					loco.fkeys.add(fkey);
				}
			}
		}

		// FA<n> is AUX index n+1 (0 and 1 are F0 forward and reverse)
		for (FA_Info fa : zpr.fa_infos)
			if (fa.nummer + 1 < loco.auxNames.length)
				loco.auxNames[fa.nummer + 1] = fa.info;

		System.out.println("ImportZPR: " + zprFile + " -> " + propFile + " cvs=" + loco.cvList.size() + " sounds=" + loco.soundList.size());
		return loco;
	}

	/**
	 * Adds to the loco's sound list, in number order, the sounds named by the ZIMO sound assignment CVs that it lacks.
	 */
	public static void autoAddAssignableSounds(Loco loco) {
		RTStrings rt = RTStrings.get();
		String[] what = {rt.RT_Sound_Idle, rt.RT_Sound_ChgDir, rt.RT_Sound_Halt, rt.RT_Sound_Thy, rt.RT_Sound_SetOff, rt.RT_Sound_BlowOff,
				rt.RT_Sound_eMotor, rt.RT_Sound_SwitchGear, rt.RT_Sound_Thy, rt.RT_Sound_PantUp, rt.RT_Sound_PantDown,
				rt.RT_Sound_PantStop, rt.RT_Sound_Turbo, rt.RT_Sound_DynBrake};
		for (int i = 0; i < ZIMO_ASSIGN_CVS.length; i++) {
			int num = loco.getLocoCVValue(ZIMO_ASSIGN_CVS[i]);
			boolean have = num <= 0;
			int pos = loco.soundList.size();
			for (int s = pos - 1; s >= 0; s--) {
				if (loco.soundList.get(s).num == num) have = true;
				if (loco.soundList.get(s).num > num) pos = s;
			}
			if (have) continue;
			Sound sound = new Sound(num);
			sound.name = rt.RT_Sound_Unknown;
			sound.docName = what[i] + " (" + rt.RT_Sound_From + " CV#" + ZIMO_ASSIGN_CVS[i] + ")";
			loco.soundList.add(pos, sound);
		}
	}
}
