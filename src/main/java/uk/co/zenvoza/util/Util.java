package uk.co.zenvoza.util;

import java.util.List;

import org.eclipse.swt.SWT;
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
import uk.co.zenvoza.UI.UIECOSObjectSelect;
import uk.co.zenvoza.UI.UILocoRow;
import uk.co.zenvoza.UI.throttle.UIThrottle;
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

	public static int parseLicense(PCTMain main) { return 1; }
	public static String getComputerName() { return ""; }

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

	public static List<LibEntry> loadLib(PCTMain main) { return null; }

	// ---- ZIMO sound projects ----

	public static Loco ImportZPR(PCTMain main, Shell parentShell, String propFile, Loco reloadInto, String zprFile) { return null; }
	public static void autoAddAssignableSounds(Loco loco) { }
}
