package uk.co.zenvoza.objects;

/**
 * A function key (or button or control) is defined as a number, with a name, and 
 * whether it's a momentary control.
 *  
 *
 */

public class FKey {   

    /** The function key number, unique */
    public int keyNum;
    
    /** The function key name, or null, if unused */
    public String name;
    
    /** Is the function key momentary or latched */
    public boolean momentary;
    
    /** The name of the icon to use if displaying */
    public String iconName;
    
    
    /**
     * Constructor.
     */
    public FKey(int keyNum) {
        
        // A new key has no name and no icon, and is latched until set. A null name marks the key
        // as unused.
        this.keyNum = keyNum;
        this.name = null;
        this.momentary = false;
        this.iconName = null;
    }
}
