package uk.co.zenvoza.objects;

/**
 * A join between two straight layout items.
 * 
 * The fromPoint and toPoint are recorded as 1 or 2.
 * 
 */

public class LayoutItemCurveJoin {
    
    /** The Layout item at the 'from' end of the join */
    public LayoutItemStraight liStraightFrom;

    /** The Layout item at the 'to' end of the join */
    public LayoutItemStraight liStraightTo;

    /** The from end point (1-2) of the join */
    public int fromPoint;
    
    /** The to end point (1-2) of the join */
    public int toPoint;
    
    
    /**
     * Constructor.
     * 
     * @param liStraightFrom The Layout item at the 'from' end of the join
     * @param liStraightTo   The Layout item at the 'to' end of the join
     * @param fromPoint      The from end point (1-2) of the join
     * @param toPoint        The to end point (1-2) of the join
     */
    public LayoutItemCurveJoin(LayoutItemStraight liStraightFrom, LayoutItemStraight liStraightTo, int fromPoint, int toPoint) {
        
        // Both ends are stored as given. 1 or 2 picks an end of each straight, and no check here
        // rejects other values.
        this.liStraightFrom = liStraightFrom;
        this.liStraightTo = liStraightTo;
        this.fromPoint = fromPoint;
        this.toPoint = toPoint;
    }
}
