/*
 * Mutable record identified by nummer; the constructor sets name to an empty string rather than
 * null, and stufen, slots and pantoaus to zero.
 */
package uk.co.zenvoza.zpr;

public class DSet {

    public int nummer;
    public String name;
    public int stufen;
    public int slots;
    public int pantoaus;

    public DSet(int nummer_) {
        nummer = nummer_;
        name = "";
        stufen = 0;
        slots = 0;
        pantoaus = 0;
    }

}
