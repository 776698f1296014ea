package uk.co.zenvoza.objects;

/**
 * A sound that's in the Decoder.
 * 
 */

public class Sound {
    
    /** The sound number */
    public int num;
    
    /** The sound name */
    public String name;
    
    /** The sound 'name' from the decoder's documentation */
    public String docName;

    /** Whether this is a looping sound or not */
    public boolean looping;
    
    
    /**
     * Constructor.
     * 
     * @param num                The sound number
     */
    public Sound(int num) {
        
        this.num = num;
        // The names start as empty strings rather than null, so a new Sound's names can go into
        // the startsWith and compareTo checks in Loco.
        this.name = "";
        this.docName = "";
        this.looping = false;
    }
    
    
    /**
     * Print a basic version of this object.
     */
    @Override
	public String toString() {
        
        String v = "Sound{NUM=" + num + " NAME=" + name + " DOC=" + docName + " LOOP=" + looping;
    
        v += "}";
        return v;
    }
}
