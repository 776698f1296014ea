/*
 * Mutable record pairing nummer with an info string that starts empty rather than null.
 */
package uk.co.zenvoza.zpr;

public class FA_Info {

    public int nummer;
    public String info;

    public FA_Info(int nummer_) {
        nummer = nummer_;
        info = "";
    }
}
