/*
 * Loads a fixed set of bundled images into a list whose positions match the integer constants,
 * then serves them by index or by file name. Files not yet in the list are read from disk on
 * demand, and copies rescaled to a requested width are cached beside them. The images list is the
 * shared state: the constructor fills it in FileNames order and later calls only append, so each
 * constant keeps pointing at its own entry. Every load goes through loadAnImageFromFile, which
 * greys the image when main.incognito is set. replaceImage swaps the image at an index, and
 * getIconList builds a sorted picker list from the "ICON-...-20." entries.
 */
package uk.co.zenvoza.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

import uk.co.zenvoza.PCTMain;

// Holds a collection of images, loaded into a list
public class YCImages extends PCTMain {

	// constructor
	public YCImages(PCTMain main, Display display) {

		// Loads each bundled file from the classpath in array order, so list position i matches
		// the constant whose value is i (e.g. ICON_HORN = 19 pairs with "ICON-HORN.gif");
		// FileNames and the constants must be kept in step when either changes.
		for (int i = 0; i < FileNames.length; i++) {
			ImageDef imgDef = new ImageDef(FileNames[i]);
			imgDef.img = loadAnImageFromFile(main, display, FileNames[i], true);
			if (imgDef.img == null)
				System.out.println("ERROR: YCImages images index " + i + " ("
						+ FileNames[i] + ") img=" + imgDef.img);
			// Every entry is appended, even when its load failed, so positions stay aligned with
			// the constants.
			images.add(imgDef);
			// Width and height are cached in the entry so getByNameAndSize can match and scale
			// without reading image data again.
			imgDef.w = imgDef.img.getImageData().width;
			imgDef.h = imgDef.img.getImageData().height;
		}
	}

	// Where the images are held
	List<ImageDef> images = new ArrayList<ImageDef>();

	// The indexes of the images (in order as in the list)
	public static final int DEC_ERROR = 0, DEC_INFO = 1, DEC_REQUIRED = 2,
			DEC_WARN = 3, ICON = 4, SAVE = 5, DELETE = 6, ICON_VOLDOWN = 7,
			ICON_VOLUP = 8, ICON_VOLDOWN_20 = 9, ICON_VOLUP_20 = 10,
			ICON_MUTE = 11, ICON_MUTE_20 = 12, ICON_SOUNDS = 13,
			ICON_SOUNDS_20 = 14, ICON_LIGHTS = 15, ICON_LIGHTS_20 = 16,
			ICON_BRAKE = 17, ICON_BRAKE_20 = 18, ICON_HORN = 19,
			ICON_HORN_20 = 20, ICON_GUARD = 21, ICON_GUARD_20 = 22,
			ICON_WHISTLE = 23, ICON_WHISTLE_20 = 24, ICON_ANNOUNCEMENT = 25,
			ICON_ANNOUNCEMENT_20 = 26, THROTTLE = 27, THROTTLE_20 = 28,
			ICON_SHUNT = 29, ICON_SHUNT_20 = 30, ICON_COAST = 31,
			ICON_COAST_20 = 32, ICON_NOTCHUP = 33, ICON_NOTCHUP_20 = 34,
			ICON_CLAG = 35, ICON_CLAG_20 = 36, ICON_SETOFF = 37,
			ICON_SETOFF_20 = 38, ICON_ECHO = 39, ICON_ECHO_20 = 40,
			ICON_AIR = 41, ICON_AIR_20 = 42, ICON_COMPRESSOR = 43,
			ICON_COMPRESSOR_20 = 44, ICON_FLANGE = 45, ICON_FLANGE_20 = 46,
			ICON_CLACK = 47, ICON_CLACK_20 = 48, ICON_LEVER = 49,
			ICON_LEVER_20 = 50, ICON_SELECT = 51, ICON_SELECT_20 = 52,
			ICON_SMOKE = 53, ICON_SMOKE_20 = 54, ICON_COAL = 55,
			ICON_COAL_20 = 56, ICON_BLOWER = 57, ICON_BLOWER_20 = 58,
			ICON_INJECTOR = 59, ICON_INJECTOR_20 = 60, ICON_PUMP = 61,
			ICON_PUMP_20 = 62, ICON_WATER = 63, ICON_WATER_20 = 64,
			ICON_COUPLING = 65, ICON_COUPLING_20 = 66, ICON_VALVE = 67,
			ICON_VALVE_20 = 68, ICON_CABLIGHT = 69, ICON_CABLIGHT_20 = 70,
			ICON_LOWBEAM = 71, ICON_LOWBEAM_20 = 72, ICON_BRAKESOFF = 73,
			ICON_BRAKESOFF_20 = 74, ICON_COACHLIGHTS = 75,
			ICON_COACHLIGHTS_20 = 76, ICON_DOOR = 77, ICON_DOOR_20 = 78,
			ICON_DOORS = 79, ICON_DOORS_20 = 80, ICON_SOUND = 81,
			ICON_SOUND_20 = 82, ICON_F = 83, ICON_F_20 = 84, FWD = 85,
			REV = 86, STOP = 87, ROSTER = 88, LAYOUT = 89, ROSTER_20 = 90,
			LAYOUT_20 = 91, ADD = 92, ADD_20 = 93, READ = 94, READ_20 = 95,
			WRITE = 96, WRITE_20 = 97, DETAIL = 98, DETAIL_20 = 99, CVS = 100,
			CVS_20 = 101, DELETE_20 = 102, SAVE_20 = 103, POWER_ON = 104,
			POWER_OFF = 105, UNDO = 106, UNDO_20 = 107, TITLE = 108,
			ROSTER_20WHITE = 109, LAYOUT_20WHITE = 110, SETTINGS = 111,
			SPROG2 = 112, SPROG3 = 113, SPROGNANO = 114, MXULFA = 115,
			MX10 = 116, PIKOSMART = 117, Z21 = 118, ECOS = 119, LENZUSB = 120,
			HORNBYELINK = 121, DYNAMIS = 122, NCEPCIF = 123, PRODIGY = 124,
			HORNBYELITE = 125, DIGITRAXPR4 = 126, ICON_SANDER = 127,
			ICON_SANDER_20 = 128, ICON_FAN = 129, ICON_FAN_20 = 130,
			ICON_SIGNAL = 131, ICON_SIGNAL_20 = 132, ICON_CROSSING = 133,
			ICON_CROSSING_20 = 134, ICON_ANIMAL = 135, ICON_ANIMAL_20 = 136,
			ICON_VACUUM = 137, ICON_VACUUM_20 = 138, ICON_IGNITION = 139,
			ICON_IGNITION_20 = 140, ICON_MAGIC = 141, ICON_MAGIC_20 = 142,
			ICON_SIREN = 143, ICON_SIREN_20 = 144, ICON_CHURCH = 145,
			ICON_CHURCH_20 = 146, ICON_SPIRAX = 147, ICON_SPIRAX_20 = 148,
			ICON_CLUNK = 149, ICON_CLUNK_20 = 150, ICON_MUSIC = 151,
			ICON_MUSIC_20 = 152, ICON_BIRD = 153, ICON_BIRD_20 = 154,
			ICON_DRAINCOCK = 155, ICON_DRAINCOCK_20 = 156, ICON_EJECTOR = 157,
			ICON_EJECTOR_20 = 158, ICON_TRUCKS = 159, ICON_TRUCKS_20 = 160,
			ICON_BELL = 161, ICON_BELL_20 = 162, ICON_SLIP = 163,
			ICON_SLIP_20 = 164, ICON_BUFFER = 165, ICON_BUFFER_20 = 166,
			SOUNDFILES = 167, SOUNDFILES_20 = 168, ICON_ADDR = 169,
			ICON_ADDR_20 = 170, ICON_MOTOR = 171, ICON_MOTOR_20 = 172,
			ICON_MAPPING = 173, ICON_MAPPING_20 = 174, ICON_DC = 175,
			ICON_DC_20 = 176, ICON_CONSIST = 177, ICON_CONSIST_20 = 178,
			ICON_INPUTMAP = 179, ICON_INPUTMAP_20 = 180, FWD_30 = 181,
			REV_30 = 182, STOP_30 = 183, CHKBOX_N = 184, CHKBOX_Y = 185,
			CHKBOX_R = 186, CHKBOX_F = 187, CHKBOX_I = 188, EXPORT = 189,
			EXPORT_20 = 190, IMPORT = 191, IMPORT_20 = 192,
			SWISS_FWD_REV = 193, SWISS_SPLIT4 = 194, CONNECTED = 195,
			DISCONNECTED = 196, CHKBOX_S = 197, LAYOUT_PALETTE_STRAIGHT = 198,
			LAYOUT_PALETTE_CURVE_JOIN = 199,
			LAYOUT_PALETTE_TURNOUT_STRAIGHT = 200,
			LAYOUT_PALETTE_TURNOUT_CURVED = 201,
			LAYOUT_PALETTE_TURNOUT_3WAY = 202,
			LAYOUT_PALETTE_TURNOUT_DOUBLE_CROSS = 203,
			LAYOUT_PALETTE_CURSOR = 204, LAYOUT_POINT = 205,
			LAYOUT_PALETTE_LABEL = 206, DR5000 = 207, LENZLAN = 208,
			STOPGreen = 209, STOPRed = 210, STOP30Green = 211,
			STOP30Red = 212, TOOL_EXIT = 213, HELP = 214,
			TRACK_POWER_IS_OFF = 215, YCCERTIF = 216, MORE_INFO = 217,
			RESET = 218, DUPLICATE = 219, DUPLICATE_20 = 220, KLUG = 221,
			EXTENDED_INFO = 222, EASYMAP = 223;

	// Image file names
	static final String FileNames[] = { "FieldDecError.gif",
			"FieldDecInfo.gif", "FieldDecRequired.gif", "FieldDecWarn.gif",
			"YCPCTx.ico", "Save.png", "Delete.png", "ICON-VOLDOWN.gif",
			"ICON-VOLUP.gif", "ICON-VOLDOWN-20.gif", "ICON-VOLUP-20.gif",
			"ICON-MUTE.gif", "ICON-MUTE-20.gif", "ICON-SOUNDS.gif",
			"ICON-SOUNDS-20.gif", "ICON-LIGHTS.gif", "ICON-LIGHTS-20.gif",
			"ICON-BRAKE.gif", "ICON-BRAKE-20.gif", "ICON-HORN.gif",
			"ICON-HORN-20.gif", "ICON-GUARD.gif", "ICON-GUARD-20.gif",
			"ICON-WHISTLE.gif", "ICON-WHISTLE-20.gif",
			"ICON-ANNOUNCEMENT.gif", "ICON-ANNOUNCEMENT-20.gif",
			"THROTTLE.png", "THROTTLE-20.png", "ICON-SHUNT.gif",
			"ICON-SHUNT-20.gif", "ICON-COAST.gif", "ICON-COAST-20.gif",
			"ICON-NOTCHUP.gif", "ICON-NOTCHUP-20.gif", "ICON-CLAG.gif",
			"ICON-CLAG-20.gif", "ICON-SETOFF.gif", "ICON-SETOFF-20.gif",
			"ICON-ECHO.gif", "ICON-ECHO-20.gif", "ICON-AIR.gif",
			"ICON-AIR-20.gif", "ICON-COMPRESSOR.gif",
			"ICON-COMPRESSOR-20.gif", "ICON-FLANGE.gif",
			"ICON-FLANGE-20.gif", "ICON-CLACK.gif", "ICON-CLACK-20.gif",
			"ICON-LEVER.gif", "ICON-LEVER-20.gif", "ICON-SELECT.gif",
			"ICON-SELECT-20.gif", "ICON-SMOKE.gif", "ICON-SMOKE-20.gif",
			"ICON-COAL.gif", "ICON-COAL-20.gif", "ICON-BLOWER.gif",
			"ICON-BLOWER-20.gif", "ICON-INJECTOR.gif",
			"ICON-INJECTOR-20.gif", "ICON-PUMP.gif", "ICON-PUMP-20.gif",
			"ICON-WATER.gif", "ICON-WATER-20.gif", "ICON-COUPLING.gif",
			"ICON-COUPLING-20.gif", "ICON-VALVE.gif", "ICON-VALVE-20.gif",
			"ICON-CABLIGHT.gif", "ICON-CABLIGHT-20.gif",
			"ICON-LOWBEAM.gif", "ICON-LOWBEAM-20.gif",
			"ICON-BRAKESOFF.gif", "ICON-BRAKESOFF-20.gif",
			"ICON-COACHLIGHTS.gif", "ICON-COACHLIGHTS-20.gif",
			"ICON-DOOR.gif", "ICON-DOOR-20.gif", "ICON-DOORS.gif",
			"ICON-DOORS-20.gif", "ICON-SOUND.gif", "ICON-SOUND-20.gif",
			"ICON-F.gif", "ICON-F-20.gif", "FWD.gif", "REV.gif",
			"STOP.gif", "Roster.gif", "Layout.gif", "Roster-20.png",
			"Layout-20.png", "ADD.png", "ADD-20.png", "READ.png",
			"READ-20.png", "WRITE.png", "WRITE-20.png", "Detail.png",
			"Detail-20.png", "CVs.png", "CVs-20.png", "Delete-20.png",
			"Save-20.png", "PowerON.png", "PowerOFF.png", "Undo.png",
			"Undo-20.png", "YCEngineDriverTitle.png", "Roster-20WHITE.png",
			"Layout-20WHITE.png", "Settings.png", "SPROG2.png",
			"SPROG3.png", "SPROGNano.png", "MXULFA.png", "MX10.png",
			"PIKOSmart.png", "Z21.png", "ECOS.png", "LenzUSB.png",
			"HornbyELink.png", "BachmannDynamis.png", "NCEPCIF.png",
			"Prodigy.png", "HornbyElite.png", "DigitraxPR4.png",
			"ICON-SANDER.gif", "ICON-SANDER-20.gif", "ICON-FAN.gif",
			"ICON-FAN-20.gif", "ICON-SIGNAL.gif", "ICON-SIGNAL-20.gif",
			"ICON-CROSSING.gif", "ICON-CROSSING-20.gif",
			"ICON-ANIMAL.gif", "ICON-ANIMAL-20.gif", "ICON-VACUUM.gif",
			"ICON-VACUUM-20.gif", "ICON-IGNITION.gif",
			"ICON-IGNITION-20.gif", "ICON-MAGIC.gif", "ICON-MAGIC-20.gif",
			"ICON-SIREN.gif", "ICON-SIREN-20.gif", "ICON-CHURCH.gif",
			"ICON-CHURCH-20.gif", "ICON-SPIRAX.gif", "ICON-SPIRAX-20.gif",
			"ICON-CLUNK.gif", "ICON-CLUNK-20.gif", "ICON-MUSIC.gif",
			"ICON-MUSIC-20.gif", "ICON-BIRD.gif", "ICON-BIRD-20.gif",
			"ICON-DRAINCOCK.gif", "ICON-DRAINCOCK-20.gif",
			"ICON-EJECTOR.gif", "ICON-EJECTOR-20.gif", "ICON-TRUCKS.gif",
			"ICON-TRUCKS-20.gif", "ICON-BELL.gif", "ICON-BELL-20.gif",
			"ICON-SLIP.gif", "ICON-SLIP-20.gif", "ICON-BUFFER.gif",
			"ICON-BUFFER-20.gif", "ICON-SOUNDFILES.gif",
			"ICON-SOUNDFILES-20.gif", "ICON-ADDR.gif", "ICON-ADDR-20.gif",
			"ICON-MOTOR.gif", "ICON-MOTOR-20.gif", "ICON-MAPPING.gif",
			"ICON-MAPPING-20.gif", "ICON-DC.gif", "ICON-DC-20.gif",
			"ICON-CONSIST.gif", "ICON-CONSIST-20.gif", "ICON-INPUTMAP.gif",
			"ICON-INPUTMAP-20.gif", "FWD-30.gif", "REV-30.gif",
			"STOP-30.gif", "CheckBox-N.png", "CheckBox-Y.png",
			"CheckBox-R.png", "CheckBox-F.png", "CheckBox-I.png",
			"EXPORT.png", "EXPORT-20.png", "IMPORT.png", "IMPORT_20.png",
			"SWISS_FWD_REV.png", "SWISS_SPLIT4.png", "CONNECTED.png",
			"DISCONNECTED.png", "CheckBox-S.png",
			"LayoutPaletteStraight.png", "LayoutPaletteCurvedJoin.png",
			"LayoutPaletteTurnoutStraight.png",
			"LayoutPaletteTurnoutCurved.png",
			"LayoutPaletteTurnout3Way.png",
			"LayoutPaletteTurnoutDoubleCross.png",
			"LayoutPaletteCursor.png", "LayoutPoint.png",
			"LayoutPaletteLabel.png", "DR5000.png", "LI-ETH.png",
			"STOPGreen.png", "STOPRed.png", "STOP30Green.png",
			"STOP30Red.png", "Exit.jpg", "help.png",
			"TrackPowerIsOff.png", "YCCertificate.jpg", "MoreInfo.png",
			"Reset.png", "duplicate.png", "duplicate_20.png", "KLUG.png",
			"EXTINFO.png", "EASYMAP.png" };

	// Retrieve an image by index
	public Image get(Integer index) {
		// Negative indexes give null; an index past the end makes ArrayList throw
		// IndexOutOfBoundsException.
		if (index < 0)
			return null;
		return images.get(index).img;
	}

	// Retrieve by name
	public Image getByName(PCTMain main, Display display, String name) {
		// A null name gives null before any search or load is tried.
		if (name == null)
			return null;
		Iterator it;
		for (it = images.iterator(); it.hasNext();) {
			ImageDef imgDef = (ImageDef) it.next();
			// Scans in list order, so the earliest entry with this name wins; a name's first entry
			// is always added before any scaled copy of it, so the unscaled image is returned.
			if (imgDef.name.compareTo(name) == 0) {
				return imgDef.img; // return first appearance
			}
		}
		// We didn't find, so lets load it, add it to the list and return
		ImageDef imgDef = new ImageDef(name);
		// Not in the list, so it is read from disk (fromResource false), trying the path forms in
		// loadAnImageFromFile; on failure nothing is added to the list.
		imgDef.img = loadAnImageFromFile(main, display, name, false);
		if (imgDef.img == null)
			return null;
		// Caching the new entry means the next lookup of this name finds it in the scan above
		// instead of reading the file again.
		images.add(imgDef);
		imgDef.w = imgDef.img.getImageData().width;
		imgDef.h = imgDef.img.getImageData().height;
		return imgDef.img;
	}

	// Retrieve an image by name (e.g. "BROOM1.png") and size(x),
	// if not found, scale up or down from the first image of the same
	// name
	public Image getByNameAndSize(Display display, PCTMain main,
			String name, int w) {
		// A null name gives null before any search or load is tried.
		if (name == null)
			return null;
		Iterator it;
		ImageDef firstByName = null;

		for (it = images.iterator(); it.hasNext();) {
			ImageDef imgDef = (ImageDef) it.next();
			if (imgDef.name.compareTo(name) == 0) {

				// Remembers the first entry with this name as the source for any scaling; scaling
				// from it rather than from an earlier scaled copy avoids compounding resampling
				// loss.
				if (firstByName == null)
					firstByName = imgDef;
				// Only the width is compared; a cached copy of the same width is reused whatever
				// its height.
				if (imgDef.w == w) {
					return imgDef.img; // return first appearance with this size
										// width
				}
			}
		}

		// OK, we didn't find a match of this width;
		// load the image if we don't have it at all
		if (firstByName == null) {

			// Didn't have this image; new one, so add it to the list
			// and then check the size
			ImageDef imgDef = new ImageDef(name);
			// The name is not in the list at all, so it is read from disk like getByName; if that
			// fails the method returns null.
			imgDef.img = loadAnImageFromFile(main, display, name, false);
			if (imgDef.img == null)
				return null;
			images.add(imgDef);
			imgDef.w = imgDef.img.getImageData().width;
			imgDef.h = imgDef.img.getImageData().height;

			// assign to the firstByName since this case
			// is fine for it too
			firstByName = imgDef;
		}

		// Height follows the source's aspect ratio, truncated and clamped to at least 1 pixel.
		// Example: a 40x20 source asked for w=20 gives ratio 2.0 and h=10; a 30x20 source gives
		// 20/1.5 = 13.33, so h=13; a 100x1 source gives 0.2, truncated to 0 and raised to 1.
		if (firstByName.w != w) {
			int scaledW = w;
			// keep the aspect ratio of the original
			double ratio = (double) firstByName.w / firstByName.h;
			double calcH = scaledW / ratio;
			int h = (int) calcH;
			if (h < 1)
				h = 1;
			Image iScaled = Util.scaleImage(main, firstByName.img,
					scaledW, h);
			// The scaled copy is cached under the same name, so a later request for this width
			// returns it from the loop above. If scaling gives null, the unscaled image is
			// returned.
			if (iScaled != null) {
				// We managed to create this image...
				// add the scaled image to the list and return
				ImageDef bySizeToo = new ImageDef(name);
				bySizeToo.img = iScaled;
				images.add(bySizeToo);
				bySizeToo.w = scaledW;
				bySizeToo.h = h;
				return bySizeToo.img;
			}
			// fall through and return the original
		}

		// when all else fails, return the "first-by-name"
		return firstByName.img;
	}

	/**
	 * Returns the loaded image, or null on any failure; no exception escapes. fromResource reads
	 * "/images/<name>" from the classpath. Otherwise three filesystem paths are tried in order:
	 * "/images/<name>" from the root, the name as given (relative to the working directory unless
	 * already absolute), then "/<name>".
	 */
	static Image loadAnImageFromFile(PCTMain main, Display display,
			String imageFileName, Boolean fromResource) {
		InputStream sourceStream = null;
		try {
			if (fromResource) {
				// Load from resource
				sourceStream = PCTMain.class
						.getResourceAsStream("/images/" + imageFileName);
			} else {
				// Load from file
				try {
					// FileInputStream throws when the file is missing, so sourceStream stays null
					// and the next path form is tried.
					File f = new File("/images/" + imageFileName);
					sourceStream = new FileInputStream(f	);
				} catch (Exception ooops) {
					// do nothing
				}
				if (sourceStream == null) {
					try {
						File f = new File(imageFileName);
						sourceStream = new FileInputStream(f	);
					} catch (Exception ooops) {
						// do nothing
					}
				}
				if (sourceStream == null) {
					try {
						File f = new File("/" + imageFileName);
						sourceStream = new FileInputStream(f	);
					} catch (Exception ooops) {
						// do nothing
					}
				}
			}
		} catch (Exception ooops) {
			System.out
					.println("Failed to load image " + imageFileName);
		}
		// Decoding and creating the image happen here, outside the path attempts, so a file that
		// exists but cannot be decoded is reported as a load failure and gives null.
		if (sourceStream != null) {
			try {
				ImageData source = new ImageData(sourceStream);
				Image imageLoadIt = new Image(display, source);
				// The stream is closed only after the pixels have been decoded into ImageData.
				sourceStream.close();
				// In incognito mode a grey copy replaces the colour image. The original is
				// disposed at once because SWT images hold native resources that are only freed by
				// dispose.
				if (main.incognito) {
					// grey out for incognito mode
					Image oldImage = imageLoadIt;
					imageLoadIt = new Image(display, oldImage,
							SWT.IMAGE_GRAY);
					oldImage.dispose();
				}
				return imageLoadIt;
			} catch (Exception ooops) {
				System.out
						.println("Failed to load image file " + imageFileName);
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns true when the entry at index now holds the new picture. It returns false when every
	 * load attempt gives null, or when any exception occurs, including an index outside the list.
	 */
	public Boolean replaceImage(PCTMain main, Display display,
			Integer index, String filename) {
		Image newImage;
		try {
			// Tries three name forms in turn: "/images/" prefixed, as given, then "/" prefixed.
			// Each form is passed through loadAnImageFromFile's own path attempts as well.
			newImage = loadAnImageFromFile(main, display,
					"/images/" + filename, false);
			if (newImage == null) {
				newImage = loadAnImageFromFile(main, display, filename,
						false);
			}
			if (newImage == null) {
				newImage = loadAnImageFromFile(main, display, "/"
						+ filename, false);
				if (newImage == null) {
					return false; // did not load image
				}
			}
			// scale to fit within 400 x 200, keeping the aspect ratio
			ImageData fullImageData = newImage.getImageData();
			int width = fullImageData.width;
			int height = fullImageData.height;
			// The smaller of the two factors is used, so the result fits within 400x200 with its
			// aspect ratio kept. Example: 800x200 gives factors 0.5 and 1.0, so 0.5 and 400x100;
			// 200x100 gives 2.0 and 2.0, so the image is enlarged to 400x200.
			double scalefactorX = 400.0 / width;
			double scalefactorY = 200.0 / height;
			double actualScalefactor = 0.0;
			if (scalefactorX < scalefactorY) {
				actualScalefactor = scalefactorX;
			} else {
				actualScalefactor = scalefactorY;
			}
			// The casts truncate, so a dimension can come out one pixel under the exact product.
			Image scaledImage = new Image(topDisplay,
					fullImageData.scaledTo(
							(int) (width * actualScalefactor),
							(int) (height * actualScalefactor)));
			// The same incognito greying as in loadAnImageFromFile is applied, because scaling
			// builds a new image from the raw data.
			if (main.incognito) {
				// grey out for incognito mode
				Image oldImage = scaledImage;
				scaledImage = new Image(display, oldImage,
						SWT.IMAGE_GRAY);
				oldImage.dispose();
			}
			if (scaledImage != null) {
				// Replaces only the img field. The entry's name, w and h are left as they were, so
				// name and width lookups still use the old values.
				images.get(index).img = scaledImage;
			} else {
				images.get(index).img = newImage;
			}

		} catch (Exception uhoh) {
			return false; // Did not load image
		}
		return true; // loaded and replaced image
	}

	/**
	 * Returns a sorted array of icon names with "" first, meaning no icon.
	 */
	public String[] getIconList() {

		// Returns a sorted list of icon names (from the "ICON-...-20." files)
		List<String> icons = new ArrayList<String>();
		Iterator itI;
		for (itI = images.iterator(); itI.hasNext();) {
			ImageDef imgDef = (ImageDef) itI.next();
			// Only names beginning "ICON-" and containing "-20." are kept. Any matching entry is
			// listed, including ones added later by name lookups or scaling, so a name can appear
			// more than once.
			if (imgDef.name.startsWith("ICON-")) {
				if (imgDef.name.indexOf("-20.") > 0) {
					// Strips the "ICON-" prefix and everything from the last "-20." on. Example:
					// "ICON-HORN-20.gif" becomes "HORN-20.gif", then "HORN".
					String name = imgDef.name.substring(5);
					int suffixPos = name.lastIndexOf("-20.");
					name = name.substring(0, suffixPos);
					icons.add(name);
				}
			}
		}

		// Create a sorted list of strings
		String[] list = new String[icons.size() + 1];
		int doneCount = 0;
		int loop = 0;
		String lowest = null;
		Iterator it;
		// Slot 0 is the empty entry, which is why the array is one longer than the icon count.
		list[loop++] = ""; // add an empty entry at the top (no icon)
		doneCount++;

		// Selection sort: each pass finds the lowest remaining name by String.compareTo, which
		// compares case-sensitively, and removes it. The loop therefore runs once per icon and
		// takes quadratic time.
		for (; doneCount < list.length; doneCount++) {
			lowest = null;
			for (it = icons.iterator(); it.hasNext();) {
				String s = (String) it.next();
				if (lowest == null || (s.compareTo(lowest) < 0)) {
					lowest = s; // this is lower so remember it
				}
			}
			list[loop++] = new String(lowest); // found the lowest so load it
			// List.remove drops only one equal string, so a duplicate name stays for the next pass
			// and is listed again.
			icons.remove(lowest); // remove from list of strings
		}
		return list;
	}
}
