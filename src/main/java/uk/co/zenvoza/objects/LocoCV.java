package uk.co.zenvoza.objects;

import uk.co.zenvoza.RTStrings;

/**
 * A representation of a Loco's CV (Configuration Value).
 * A CV is used to setup various aspects of a decoder.
 * Additionally the loaded and last known written values are maintained
 * so that we just need one LocoCV object per loco CV.
 * 
 */
public class LocoCV {
    
    /** CV number used for CV addressing */
    public int num;

    /** CV current value */
    public int val;
    
    /** The loaded value for this CV from the decoder.
     * -1 means unknown or not loaded yet, or unset. */
    public int loadedVal = UNKNOWN;

    /** The last known written value. Shown as unknown if -1.
     * -1 means unknown or not written yet, or unset. */
    public int lastKnownWriteVal = UNKNOWN;

    /** Value used as an unknown or non-set CV value */
    public static final int UNKNOWN = -1;

    /** Value used as a NOCHANGE value in a CV value, to indicate a new CV value should leave this existing value
     *  as it is */
    public static final int NOCHANGE = -2;

    /** Is the state of the CV value known? e.g. loaded, read, defined in Loco file, user changed it, or unknown? */
    public char syncState;
    
    /** Unknown value used for syncState */
    public static final char SYNC_STATE_UNKNOWN = '?';

    /** Known, came from config file */
    public static final char SYNC_STATE_FROM_CONFIG = 'C';

    /** Written to real physical decoder */
    public static final char SYNC_STATE_WRITTEN = 'W';

    /** Changed in PCT (not config) but not yet written to real physical decoder */
    public static final char SYNC_STATE_UNWRITTEN = 'U';

    /** Same as written when loaded from physical decoder */
    public static final char SYNC_STATE_GREEN = 'G';

    /** Different to written when loaded from physical decoder */
    public static final char SYNC_STATE_RED = 'R';
    

    /**
     * Constructor.
     * 
     * @param num     The CV number.
     * @param val     The CV value
     * @param loadedVal The loaded CV value (when read from ECoS).  Loaded value is optional.
     * @param lastKnownWriteVal The last written CV value.  Last written value is optional.
     */
    public LocoCV(int num, int val, int loadedVal, int lastKnownWriteVal) {
        this.num = num;
        this.val = val;
        // Every new CV starts as SYNC_STATE_UNKNOWN, and callers such as Loco.updateAddr set the
        // state afterwards.
        this.syncState = SYNC_STATE_UNKNOWN;
        // NOCHANGE (-2) leaves the field initialiser's UNKNOWN (-1) in place, so passing NOCHANGE
        // here omits that value.
        if ( loadedVal != NOCHANGE ) {
            this.loadedVal = loadedVal;
        }
        if ( lastKnownWriteVal != NOCHANGE ) {
            this.lastKnownWriteVal = lastKnownWriteVal;
        }
    }

    /**
     * Loaded val for display
     * 
     */
    public String loadedValForDisplay() {
        // Only UNKNOWN (-1) gets the localised placeholder text in angle brackets. Any other
        // value, including other negatives, is printed as a number.
        if ( loadedVal == UNKNOWN ) {
            return "<" + RTStrings.get().RT_Sound_UnknownLwr + ">";
        }
        return "" + loadedVal;
    }

    /**
     * Last known written val for display
     * 
     */
    public String lastKnownWriteValForDisplay() {
        if ( lastKnownWriteVal == UNKNOWN ) {
            return "<" + RTStrings.get().RT_Sound_UnknownLwr + ">";
        }
        return "" + lastKnownWriteVal;
    }

}
