/*
 * Mutable record keyed by nummer; its hgvolume field starts at zero until assigned.
 */
package uk.co.zenvoza.zpr;

public class HGSet {

    public int nummer;
    public int hgvolume;

    public HGSet(int nummer_) {
        nummer = nummer_;
        hgvolume = 0;
    }
}
