/*
 * Mutable record keyed by nummer; function, direction and sound all start at zero when it is
 * constructed.
 */
package uk.co.zenvoza.zpr;

public class Panto {

    public int nummer;
    public int function;
    public int direction;
    public int sound;

    public Panto(int nummer_) {
        nummer = nummer_;
        function = 0;
        direction = 0;
        sound = 0;
    }

}
