package uk.co.zenvoza.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.RTStrings;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.controls.CtlYCScale;
import uk.co.zenvoza.hardware.DCCSystem;
import uk.co.zenvoza.objects.DecoderType;
import uk.co.zenvoza.objects.LibEntry;
import uk.co.zenvoza.objects.Loco;
import uk.co.zenvoza.objects.Manufacturer;

public class Util {

	// ---- screens, decoder tabs, bits and lists ----

	public static final VerifyListener validateNumericListener = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
		}
	};

	public static int adjustForDPI(PCTMain main, int px) { return px; }
	public static void alert(Shell shell, int iconStyle, String title, String message) { }
	public static void alertLatestIssue(int rc, String latestCommMsg) { }
	public static void allocateFonts(PCTMain main) { }
	public static void setSyncColour(PCTMain main, Control control, char syncState) { }
	public static void setSyncColour(PCTMain main, TableItem item, int column, char syncState) { }
	public static void setMouseCursor(PCTMain main, int busy) { }
	public static Image scaleImage(PCTMain main, Image source, int width, int height) { return null; }
	public static int getSystemImage(int systemType, DCCSystem dccSystem) { return -1; }
	public static void handleCVTxtModify(PCTMain main, UILocoRow locoRow, Text txt, CtlYCScale scale, Listener listener, ModifyListener modListener, int cvNum, int min, int max) { }
	public static void handleCVScaleModify(PCTMain main, UILocoRow locoRow, CtlYCScale scale, Text txt, Listener listener, ModifyListener modListener, int cvNum, int min, int max) { }
	public static void launchHelp(String page, PCTMain main) { }
	public static boolean isBitSet(int value, int bit) { return false; }
	public static int setBit(int value, int bit, boolean on) { return value; }
	public static String formatCVNumForDisplay(int cvNum) { return ""+cvNum; }
	public static void sleep(int ms) { }
	public static String[] listAllFKeys(boolean includeNone, boolean b2, boolean includeF0, boolean includeInputMapSpecials, boolean includeAlwaysOn, int maxFKey) { return null; }
	public static String[] listAUXOutputs(UILocoRow locoRow) { return null; }
	public static String[] listAUXOutputsRange(UILocoRow locoRow, int from, int to) { return null; }
	public static String calcAuxOutputToTxt(int auxCode) { return null; }
	public static String calcAuxOutputToTxtFull14(int auxIndex) { return null; }
	public static int convertAuxTxtToAuxNum(String txt) { return 0; }
	public static int calcOutputForSWG(int auxRow) { return 0; }
	public static int calcSWGOutput(int swgCode) { return 0; }
	public static String[] listDimGroups(UILocoRow locoRow) { return null; }
	public static String[] listDirections(boolean b) { return null; }
	public static String[] listMappingStyles(boolean isZimo) { return null; }
	public static String[] listINpins() { return null; }
	public static String getINpinValue(char digit) { return null; }
	public static char convertINpinStringToValue(String txt) { return '0'; }
	public static String[] listSUSIpins() { return null; }
	public static String getSUSIpinValue(int cvValue) { return null; }
	public static int convertSUSIpinStringToValue(String txt) { return 0; }
	public static String[] listZimoEffects() { return null; }
	public static String zimoTranslateEffectCVToText(int cvValue) { return null; }
	public static int zimoTranslateEffectTextToCV(String txt) { return 0; }
	public static String[] listVolumeAdjustValues() { return null; }
	public static String zimoTranslateVolAdjustToDBLvl(int cvValue) { return null; }
	public static int zimoTranslateVolAdjustFromDBLvl(String txt) { return 0; }
	public static int zimoTranslateVolAdjustToIndex(int cvValue) { return 0; }
	public static int zimoTranslateVolAdjustIndexToCVVal(int index) { return 0; }
	public static int getClosestZimoVolumeAdjustValue(int cvValue) { return cvValue; }
	public static String[] getThrottleStyles() { return null; }
	public static int getCurrentThrottleStyle(PCTMain main) { return 0; }
	public static String convertThrottleStyleToDisplayText(int style) { return null; }
	public static int convertThrottleStyleFromDisplayText(String txt) { return 0; }
	public static String[] getTextScalingOptions() { return null; }

	// ---- roster files, decoder data, zip ----

	public static String getRosterFolder(PCTMain main) { return null; }
	public static void setRosterFolder(PCTMain main, String folder) { }
	public static String getDefaultRosterFolder() { return null; }
	public static String getDecTypesFolder(PCTMain main) { return null; }
	public static void setDecTypesFolder(PCTMain main, String folder) { }
	public static String getDefaultDecTypesFolder() { return null; }
	public static void loadRoster(PCTMain main, String[] args) { }
	public static void resequenceRoster(PCTMain main) { }
	public static Loco loadLocoDefn(PCTMain main, String fileName, Loco reloadInto) { return null; }
	public static boolean saveLoco(PCTMain main, Loco loco) { return false; }
	public static void loadDecoderTypes(PCTMain main) { }
	public static void loadDecoderDefn(PCTMain main, DecoderType decType) { }
	public static String[] getManufacturers(PCTMain main) { return null; }
	public static String[] getDecoderTypes(PCTMain main, String manufacturer) { return null; }
	public static DecoderType findDecoderType(PCTMain main, String manufacturer, String model) { return null; }
	public static Manufacturer findManufacturer(PCTMain main, String name, int id) { return null; }
	public static Manufacturer findManufacturerById(PCTMain main, int id) { return null; }
	public static int unzip(PCTMain main, String zipFile, String destFolder) { return -1; }
	public static void zip(String zipFile, String[] files) { }
	public static List<String> readAllLines(String file) { return null; }
	public static int writeFileLinesReplaceImage(String propFile, String newImageFile, List<String> lines) { return -1; }
	public static String getJustFileFromFullFile(String path) { return path; }
	public static String removeExt(String fileName) { return fileName; }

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

	public static void openThrottle(PCTMain main, UILocoRow locoRow, Loco loco) { }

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
			alert(main.topShell, 1, RTStrings.get().RT_Error, RTStrings.get().RT_FailedDownloadLibList);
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

	public static Loco ImportZPR(PCTMain main, Shell parentShell, String propFile, Loco reloadInto, String zprFile) { return null; }
	public static void autoAddAssignableSounds(Loco loco) { }
}
