package uk.co.zenvoza.objects;

import uk.co.zenvoza.util.Util;

/**
 * A representation of a Decoder's CV (Configuration Value).
 * A CV is used to setup various aspects of a decoder.
 * 
 */

public class DecoderCV {
    
    /** CV number used for CV addressing */
    public int num;

    /** CV name */
    public String name;

    /** CV description - can be long */
    public String desc;
    
    /** CV category e.g. Basic, Control, Sound, Functions (F0-F4, Aux etc) */
    public String category;

    /** The CV default value. A value of -1 means not set. */
    public int defaultValue;
    
    /** The lowest allowed CV Value - e.g. 0. A value of -1 means not set. */
    public int rangeFrom;
    
    /** The highest allowed CV Value - e.g. 255. A value of -1 means not set. */
    public int rangeTo;

    
    /**
     * Constructor.
     * 
     * @param num           The CV number.
     */
    public DecoderCV(int num) {
        
        // -1 marks defaultValue, rangeFrom and rangeTo as not set, so callers must check for -1
        // before treating them as real CV values.
        this.num = num;
        this.name = null;
        this.desc = null;
        this.category = null;
        this.defaultValue = -1;
        this.rangeFrom = -1;
        this.rangeTo = -1;
    }

    /**
     * Print a basic version of this object.
     */
    @Override
	public String toString() {
        
        // Only the number and the name are shown; a name that is still null prints as "null".
        String v = "DecoderCV{#=" + Util.formatCVNumForDisplay(num) + " NAME=" + name;
    
        v += "}";
        return v;
    }
}
