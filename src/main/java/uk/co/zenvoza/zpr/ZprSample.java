/*
 * Holds one Sample entry of a ZPR file; the parser builds it when a positive NUMMER arrives and
 * then assigns later properties of that section straight into these public fields.
 */
package uk.co.zenvoza.zpr;

public class ZprSample {
    public int nummer;    // NUMMER=
    public String pfad;   // PFAD=
    public String name;   // NAME=
    public int art;       // ART=
    public long size;     // SIZE=
    public long l1;       // L1=
    public long l2;       // L2=
    public long event1Pos;
    public long event1Typ;
    public long event1Akt;
    public long event2Pos;
    public long event2Typ;
    public long event2Akt;
    public int sr;
    public String info;
    public boolean loop;  // LOOP=
    public boolean playShort;
    public int fnr;
    
    public ZprSample(int nummer) {
        this.nummer=nummer;
        
        // With these defaults, a property absent from the file reads as an empty string, zero or
        // false rather than null.
        name="";
        art=0;
        size=0;
        pfad = "";
        l1=0;
        l2=0;
        event1Pos=0;
        event1Typ=0;
        event1Akt=0;
        event2Pos=0;
        event2Typ=0;
        event2Akt=0;
        sr=0;
        info="";
        loop=false;
        playShort=false;
        fnr=0;
    }
}
