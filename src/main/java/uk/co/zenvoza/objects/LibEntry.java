package uk.co.zenvoza.objects;

/**
 * An entry in the library to match a decoder that is supported by name, to
 * a decoder definition file.
 *  
 *
 */

public class LibEntry {

    /** The country */
    public String country;
    
    /** The manufacturer of the decoder */
    public String man;
    
    /** The decoder category */
    public String cat;
    
    /** The decoder sub-category */
    public String subCat;
    
    /** The decoder code */
    public String code;
    
    /** The decoder name */
    public String name;
    
    /** The decoder image file name */
    public String imgFile;
    
    /** The decoder definition file name */
    public String defFile;
    
    /** The publish date */
    public String pubDate;
    
    
    /**
     * Constructor.
     * 
     * @param country            The country name.
     * @param man                The manufacturer name.
     * @param cat                The decoder category.
     * @param subCat             The decoder sub category.
     * @param code               The decoder code.
     * @param name               The decoder name.
     * @param imgFile            The image file name.
     * @param defFile            The decoder definition file name.
     * @param pubDate            The decoder publish date.
     */
    public LibEntry(String country, String man, String cat, String subCat, String code, String name, String imgFile, String defFile, String pubDate) {
        
        // All fields are plain strings kept exactly as passed; pubDate is not parsed. defFile ties
        // this library entry to a decoder definition file, and imgFile to its picture.
        this.country = country;
        this.man = man;
        this.cat = cat;
        this.subCat = subCat;
        this.code = code;
        this.name = name;
        this.imgFile  = imgFile;
        this.defFile  = defFile;
        this.pubDate  = pubDate;
    }
}
