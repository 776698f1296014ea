/*
 * Mutable record identified by nummer; name starts as an empty string rather than null, and
 * stufen, typ, pantoaus and hg_schaltwerk all start at zero.
 */
package uk.co.zenvoza.zpr;

public class DiSet {

    public int nummer;
    public String name;
    public int stufen;
    public int typ;
    public int pantoaus;
    public int hg_schaltwerk;

    public DiSet(int nummer_) {
        nummer = nummer_;
        name = "";
        stufen = 0;
        typ = 0;
        pantoaus = 0;
        hg_schaltwerk = 0;
    }
}
