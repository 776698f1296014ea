package uk.co.zenvoza.objects;

/**
 * A LayoutItem that displays a label on the screen.
 * 
 */

public class LayoutItemLabel {
    
    /** The x1 co-ordinate */
    public int x1;

    /** The y1 co-ordinate */
    public int y1;
    
    /** The x2 co-ordinate */
    public int x2;
    
    /** The y2 co-ordinate */
    public int y2;
    
    /** The label text */
    public String txt;

    
    
    /**
     * Constructor.
     * 
     */
    public LayoutItemLabel(int x1, int y1, int x2, int y2, String txt) {
        
        // The two corners and the text are stored as given, with no ordering of x1/x2 or y1/y2
        // enforced.
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.txt  = txt;
    }
}
