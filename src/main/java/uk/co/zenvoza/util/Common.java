/*
 * Keeps layout sizes as public static ints given in pixels at 96 dpi, plus two counts.
 * adjustForDPI rewrites the pixel fields in place through reflection, so it has to run before any
 * code reads them, and only once: a second call would scale the already scaled values again.
 * Fields are picked by type and name, so a new int field is scaled unless it is named in the skip
 * test.
 */
package uk.co.zenvoza.util;

import java.lang.reflect.Field;

import uk.co.zenvoza.PCTMain;

/**
 * Description:
 * Layout sizes in pixels at 96 dpi (scaled once by adjustForDPI) and a few counts.
 */

public class Common
{
	/**
	 * Each SZnn name gives its 96 dpi value; after adjustForDPI the value differs, e.g. SZ16 holds
	 * 24 at 144 dpi.
	 */
	public static int SZ16 = 16;
	public static int SZ25 = 25;
	public static int SZ30 = 30;
	public static int SZ35 = 35;
	public static int SZ36 = 36;
	public static int SZ40 = 40;
	public static int SZ44 = 44;
	public static int SZ45 = 45;
	public static int SZ50 = 50;
	public static int SZ60 = 60;
	public static int SZ65 = 65;
	public static int SZ66 = 66;
	public static int SZ70 = 70;
	public static int SZ75 = 75;
	public static int SZ80 = 80;
	public static int SZ85 = 85;
	public static int SZ100 = 100;
	public static int SZ120 = 120;
	public static int SZ125 = 125;
	public static int SZ135 = 135;
	public static int SZ145 = 145;
	public static int SZ150 = 150;
	public static int SZ175 = 175;
	public static int SZ200 = 200;
	public static int SZ250 = 250;
	public static int SZ315 = 315;
	public static int SZ350 = 350;
	public static int SZ400 = 400;
	public static int SZ450 = 450;
	public static int SZ500 = 500;

	public static int BUTTON_HEIGHT = 28;
	public static int STACKED_BUTTON_HEIGHT = 40;
	public static int FIELD_HEIGHT = 24;
	public static int STANDARD_H_MARGIN = 10;
	public static int STANDARD_V_MARGIN = 10;
	public static int STANDARD_H_SEPARATION = 5;
	public static int STANDARD_H_SEPARATION_MORE = 10;
	public static int STANDARD_V_SEPARATION = 5;
	public static int STANDARD_PROMPT_WIDTH = 200;
	public static int STANDARD_PROMPT_WIDTH_SMALL = 60;
	public static int STANDARD_PROMPT_WIDTH_WIDE = 250;
	public static int STANDARD_PROMPT_WIDTH_VWIDE = 300;
	public static int STANDARD_CV_FIELD_WIDTH = 80;
	public static int STANDARD_CV_FIELD_WIDTH_SMALL = 45;
	public static int STANDARD_MAP_COL_WIDTH = 50;
	public static int STANDARD_SCALE_WIDTH = 300;
	public static int STANDARD_SCALE_WIDTH_SMALL = 120;
	public static int STANDARD_SCALE_HEIGHT = 24;
	public static int MIN_SASH_POS = 300;
	public static int DEFAULT_SASH_POS = 400;
	public static int DLGIMPORT_WIDTH = 800;
	public static int DLGIMPORT_HEIGHT = 600;
	public static int SETTINGS_WIDTH = 750;
	public static int SETTINGS_HEIGHT = 600;
	public static int LIBTREE_W_1 = 150;
	public static int LIBTREE_W_2 = 350;
	public static int LIBTREE_W_3 = 120;
	public static int LIB_IMG_W = 300;
	public static int LIB_IMG_H = 100;
	public static int PALETTE_BUTTON_SIZE = 32;
	public static int PANEL_MIN_WIDTH_AUX = 900;
	public static int PANEL_MIN_WIDTH_CONSIST = 650;
	public static int PANEL_MIN_WIDTH_DC = 650;
	public static int PANEL_MIN_WIDTH_FKEYS = 650;
	public static int PANEL_MIN_WIDTH_MAPPING = 900;
	public static int PANEL_MIN_WIDTH_MOTOR = 800;
	public static int PANEL_MIN_WIDTH_SHUNT = 650;
	public static int PANEL_MIN_WIDTH_ZRANDOM = 750;
	public static int PANEL_MIN_WIDTH_ZSOUND = 900;
	public static int THROTTLE_FULL_WIDTH = 300;
	public static int THROTTLE_FULL_HEIGHT = 820;
	public static int THROTTLE_FULL_FKEY_HEIGHT = 34;
	public static int THROTTLE_FULL_FKEY_LABEL_HEIGHT = 16;
	public static int THROTTLE_FULL_IMG_WIDTH = 270;
	public static int THROTTLE_FULL_IMG_HEIGHT = 100;
	public static int THROTTLE_MID_WIDTH = 250;
	public static int THROTTLE_MID_HEIGHT = 700;
	public static int THROTTLE_MID_FKEY_HEIGHT = 30;
	public static int THROTTLE_MID_FKEY_LABEL_HEIGHT = 14;
	public static int THROTTLE_MID_IMG_WIDTH = 220;
	public static int THROTTLE_MID_IMG_HEIGHT = 80;
	public static int THROTTLE_COMPACT_WIDTH = 220;
	public static int THROTTLE_COMPACT_HEIGHT = 540;
	public static int THROTTLE_COMPACT_FKEY_HEIGHT = 28;
	/**
	 * A zero stays zero after scaling, so these throttle styles keep no label height at any dpi.
	 */
	public static int THROTTLE_COMPACT_FKEY_LABEL_HEIGHT = 0;
	public static int THROTTLE_COMPACT_IMG_WIDTH = 150;
	public static int THROTTLE_COMPACT_IMG_HEIGHT = 80;
	public static int THROTTLE_LIST_WIDTH = 260;
	public static int THROTTLE_LIST_HEIGHT = 1000;
	public static int THROTTLE_LIST_FKEY_HEIGHT = 22;
	public static int THROTTLE_LIST_FKEY_LABEL_HEIGHT = 0;
	public static int THROTTLE_LIST_IMG_WIDTH = 190;
	public static int THROTTLE_LIST_IMG_HEIGHT = 80;

	// Counts, not pixels: never scaled
	public static int ZIMO_MAX_AUX = 14;
	public static int OPERATION_RETRIES = 3;

	/**
	 * Scale every pixel size by main.dpi.x/96 (the counts are left alone).
	 */
	public static void adjustForDPI(PCTMain main) {
		// The factor comes from the horizontal dpi only: 120 dpi gives 1.25, while 96 dpi gives
		// 1.0 and leaves every size as it is.
		double f = main.dpi.x / 96.0;
		// getFields lists only public fields, so a size made private or protected here would not
		// be scaled.
		for (Field fld : Common.class.getFields()) {
			// Any int field that is a count must be named here as well, or it will be multiplied
			// like a pixel size.
			if (fld.getType() != int.class || fld.getName().equals("ZIMO_MAX_AUX") || fld.getName().equals("OPERATION_RETRIES")) {
				continue;
			}
			try {
				// Math.round rounds halves up: at 1.25, STANDARD_H_MARGIN 10 gives 12.5 and
				// becomes 13, and SZ25 gives 31.25 and becomes 31.
				fld.setInt(null, (int)Math.round(fld.getInt(null) * f));
			} catch (IllegalAccessException e) {
				// A failed field is only traced; the loop goes on and that field keeps its 96 dpi
				// value.
				System.out.println("Common.adjustForDPI: "+e);
			}
		}
	}
}
