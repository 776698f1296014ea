package uk.co.zenvoza.objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.zenvoza.PCTMain;
import uk.co.zenvoza.util.Util;

/**
 * A decoder's type is defined by manufacturer, family and model
 *
 * The family and model values only matter in relation to the Manufacturer.
 * 
 * An additional attribute is the filename of a decoder definition file, describing
 * attributes (CVs etc.) of a given decoder.
 * 
 */

public class DecoderType {
    
    /** The manufacturer.  Can be empty, but doesn't need to be */
    public String manufacturer;
    
    /** The decoder model name/number.  Can be empty, but doesn't need to be */
    public String model;
    
    /** The decoder family. A name that's the same for a family of decoders.
     * Can be empty, but doesn't need to be */
    public String family;
    
    /** The decoder definition file name, if defined, or null */
    public String defnFile;
    
    /** A list of CVs defined for this type of decoder */
    public List<DecoderCV> cvList;
    
    
    
    /**
     * Constructor.
     * 
     * @param pct           The PCT main object
     * @param manufacturer  The manufacturer
     * @param family        The decoder family
     * @param defnFile      The decoder definition file name (or null), for a long list of CVs etc
     * @param model         The decoder model name
     */
    public DecoderType(PCTMain pct, String manufacturer, String family, String defnFile, String model) {
        
        this.manufacturer = manufacturer;
        this.model = model;
        this.family = family;
        this.defnFile = defnFile;
        
        // The list is created before the definition is loaded, so it already exists when this
        // object is passed to Util.loadDecoderDefn.
        cvList = new ArrayList<DecoderCV> ();
        
        // Without a definition file the type keeps an empty CV list, so getCV returns null for
        // every number.
        if ( defnFile != null ) {
            Util.loadDecoderDefn(pct, this);
        }
    }

    /**
     * Gets the CV for a decoder, by number, using indexes of -1 as not set
     * 
     * @param num CVnum
     * @return Returns the decoder CV
     */
    public DecoderCV getCV(int num) {
        return getCV (num, -1, -1);
    }
    
    /**
     * Gets the CV for a decoder, by number and up to 2 indexes
     * 
     * @param num CVnum
     * @return Returns the decoder CV
     */
    public DecoderCV getCV(int num, int index1, int index2) {
        // This is a linear search that returns the first CV with a matching number. The index
        // arguments are not compared.
        DecoderCV decCV;
        if ( cvList != null && ! cvList.isEmpty() ) {
            Iterator it = cvList.iterator();
            while (it.hasNext()) {
                decCV = (DecoderCV) it.next();
                if ( decCV.num == num ) {
                    // XXXX MUST UPDATE THIS WHEN INDEXES ARE USED
                    return decCV;
                }
            }
        }
        // Returns null when the list is empty or holds no CV with this number.
        return null;
    }
}
