/*
 * Mutable record keyed by lok and nummer; sample and lautst start at zero, and loop and playShort
 * both start false until assigned.
 */
package uk.co.zenvoza.zpr;

public class Func {

    public int lok;
    public int nummer;
    public int sample;
    public int lautst;
    public boolean loop;
    public boolean playShort;

    public Func(int lok_, int nummer_) {
        lok = lok_;
        nummer = nummer_;
        sample = 0;
        lautst = 0;
        loop = false;
        playShort = false;
    }
}
