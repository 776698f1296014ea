package uk.co.zenvoza.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A single TrackPlan for a complete model railway track
 * 
 * Contains the details of the track plan
 * 
 */

public class TrackPlan {
    
    /** TrackPlan name */
    public String name;

    /** TrackPlan file name */
    public String fileName;
    
    public List<LayoutItemStraight> liStraights;
    
    public List<LayoutItemLabel> liLabels;
    
    /** A list of Curve joins between straights
     * The from and to items are Layout Items of LayoutItemStraight */
    public List<LayoutItemCurveJoin> liCurveJoins;
    
    
    /**
     * Constructor - for creating a trackPlan for testing etc.
     * 
     */
    public TrackPlan() {
        
        // This builds a fixed sample plan rather than reading one from a file, so fileName stays
        // null.
        this.name = "<new>";
        this.fileName = null;
        
        this.liStraights = new ArrayList<LayoutItemStraight> ();
        LayoutItemStraight liS1 = new LayoutItemStraight(150, 50, 300, 50);
        this.liStraights.add(liS1);
        LayoutItemStraight liS2 = new LayoutItemStraight(325, 75, 325, 200);
        this.liStraights.add(liS2);
        LayoutItemStraight liS3 = new LayoutItemStraight(600, 400, 700, 500);
        this.liStraights.add(liS3);
        
        this.liLabels = new ArrayList<LayoutItemLabel> ();
        LayoutItemLabel liL1 = new LayoutItemLabel(200, 65, 300, 85, "A Label");
        this.liLabels.add(liL1);
        LayoutItemLabel liL2 = new LayoutItemLabel(110, 580, 400, 600, "Another Label");
        this.liLabels.add(liL2);
        LayoutItemLabel liL3 = new LayoutItemLabel(110, 10, 500, 25, "Not yet implemented!");
        this.liLabels.add(liL3);
        
        this.liCurveJoins = new ArrayList<LayoutItemCurveJoin> ();
        // Each pair of straights is joined twice, once for each pairing of ends (1 to 2 and 2 to
        // 1). The list can therefore hold more than one join between the same two straights.
        LayoutItemCurveJoin j1 = new LayoutItemCurveJoin(liS1, liS2, 1, 2);
        this.liCurveJoins.add(j1);
        LayoutItemCurveJoin j2 = new LayoutItemCurveJoin(liS1, liS2, 2, 1);
        this.liCurveJoins.add(j2);
        LayoutItemCurveJoin j3 = new LayoutItemCurveJoin(liS3, liS2, 2, 1);
        this.liCurveJoins.add(j3);   
        LayoutItemCurveJoin j4 = new LayoutItemCurveJoin(liS3, liS2, 1, 2);
        this.liCurveJoins.add(j4);  
    }
}
