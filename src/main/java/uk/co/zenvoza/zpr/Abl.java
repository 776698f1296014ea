/*
 * Mutable record keyed by lok and nummer; the constructor sets sample and lautst to 0, where they
 * stay until assigned.
 */
package uk.co.zenvoza.zpr;

public class Abl {

    public int lok;
    public int nummer;
    public int sample;
    public int lautst;

    public Abl(int lok_, int nummer_) {
        lok = lok_;
        nummer = nummer_;
        sample = 0;
        lautst = 0;
    }
}
