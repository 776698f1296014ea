package uk.co.zenvoza.objects;

/**
 * This is one row of CV settings. It covers either the whole CV (specificBit is ALL_BITS) or a
 * single bit, and -1 marks the override and operation values as unused.
 */
public class SheetCV {

    /** CVnum for the CV for this row */
    public int cvNum;

    /** Whether the override is for a specific bit, otherwise, it can be anything, not just 0 or 1, but 0 to 255 */
    public int specificBit;

    /** Use this value for all bit settings, as unspecified */
    public static final int ALL_BITS = -1;

    /** A specific set value for this CV, for the reqBits listed, valid 0-255.  Value -1 means not used */
    public int overrideValue;
    
    /** A specific operation value for this CV, using bits but on more than one bit, valid 0-255.  Value -1 means not used */
    public int operationValue;
    
    /** For operations, is this bit required to be on or set */
    public boolean reqBit0;

    /** For operations, is this bit required to be on or set */
    public boolean reqBit1;

    /** For operations, is this bit required to be on or set */
    public boolean reqBit2;

    /** For operations, is this bit required to be on or set */
    public boolean reqBit3;

    /** For operations, is this bit required to be on or set */
    public boolean reqBit4;

    /** For operations, is this bit required to be on or set */
    public boolean reqBit5;

    /** For operations, is this bit required to be on or set */
    public boolean reqBit6;

    /** For operations, is this bit required to be on or set */
    public boolean reqBit7;



    /**
     * Constructor for all bits override.
     * 
     * @param cvNum         The cv num
     * @param specificBit   Whether the override is for a specific bit
     */
    public SheetCV(int cvNum, int specificBit) {

        this.cvNum = cvNum;
        this.specificBit = specificBit;

        // -1 marks both values as not used, so callers must check for -1 before applying either
        // one.
        this.overrideValue = -1;
        this.operationValue = -1;

        this.reqBit0 = false;
        this.reqBit1 = false;
        this.reqBit2 = false;
        this.reqBit3 = false;
        this.reqBit4 = false;
        this.reqBit5 = false;
        this.reqBit6 = false;
        this.reqBit7 = false;
    }

    /**
     * Constructor for specific bit override.
     * 
     * @param cvNum         The cv num
     * @param specificBit   Whether the override is for a specific bit
     * @param overrideValue Return this value when the CV/bit is called
     */
    public SheetCV(int cvNum, int specificBit, int overrideValue) {

        // The reqBit flags are not assigned here, so they keep Java's default of false, the same
        // as in the other constructor.
        this.cvNum = cvNum;
        this.specificBit = specificBit;
        this.overrideValue = overrideValue;
        this.operationValue = -1;
    }
}
