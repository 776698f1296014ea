package uk.co.zenvoza.objects;

/**
 * Definition of a Manufacturer, just ID and Name.
 */
public class Manufacturer {
    
    /** Unique name of the Manufacturer */
    public String name;

    /** ID for this Manufacturer */
    public int id;

    /** Has this Manufacturer been processed yet? */
    public boolean processed;

    
    
    /**
     * Constructor.
     * 
     * @param name     The decoder manufacturer name
     * @param id       The decoder manufacturer ID
     */
    public Manufacturer(String name, int id) {
        // processed is not assigned here, so it starts as false by Java default.
        this.name = name;
        this.id = id;
    }
}
