/*
 * Groups CV entries under lokP1 and lokP2; the constructor gives each instance its own empty,
 * mutable ArrayList for cvs.
 */
package uk.co.zenvoza.zpr;

import java.util.ArrayList;
import java.util.List;

public class LokspezCVs {

    public int lokP1;
    public int lokP2;
    public List<CV> cvs;

    public LokspezCVs(int p1, int p2) {
        lokP1 = p1;
        lokP2 = p2;
        cvs = new ArrayList<>();
    }
}
