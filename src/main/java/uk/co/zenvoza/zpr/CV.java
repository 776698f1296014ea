/*
 * Mutable public pair holding num and val, both set directly by the constructor.
 */
package uk.co.zenvoza.zpr;

public class CV {

    public int num;
    public int val;

    public CV(int num_, int val_) {
        num = num_;
        val = val_;
    }
}
