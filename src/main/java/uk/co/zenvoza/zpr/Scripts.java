/*
 * Mutable record pairing an id with a name that starts empty rather than null.
 */
package uk.co.zenvoza.zpr;

public class Scripts {

    public int id;
    public String name;

    public Scripts(int id_) {
        id = id_;
        name = "";
    }
}
