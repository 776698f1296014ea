/*
 * Holds one Zuf entry, created by the parser only after both NUMMER and LOK are read.
 */
package uk.co.zenvoza.zpr;

public class Zuf {
    public int lok;  // LOK=
    public int nummer;  // NUMMER=
    public int sample;
    public int lautst;  // LAUTST=
    public int intmin;  // INTMIN=
    public int intmax;  // INTMAX=
    public int dauer;  // DAUER=
    public boolean stand;  // STAND
    public boolean fahrt;  // FAHRT
    
    public Zuf(int lok, int nummer) {
        this.lok=lok;
        this.nummer=nummer;
        
        sample=0;
        lautst=0;
        intmin=0;
        intmax=0;
        dauer=0;
        // stand and fahrt stay false unless a value begins with U+0001.
        stand=false;
        fahrt=false;
    }
}
