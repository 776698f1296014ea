package uk.co.zenvoza.util;

import java.util.Arrays;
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

	public static void openThrottle(PCTMain main, UILocoRow locoRow, Loco loco) { }

	// ---- loco library ----

	public static List<LibEntry> loadLib(PCTMain main) { return null; }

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
		if (zpr.decodertypNAME == null && zpr.cvs.isEmpty()) {
			System.out.println("ImportZPR: no project in " + zprFile);
			alert(parentShell, 1, rt.RT_Error, rt.RT_ImportZPRFailed + " - " + zprFile);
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
