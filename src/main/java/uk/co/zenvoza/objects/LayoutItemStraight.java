package uk.co.zenvoza.objects;

/**
 * A LayoutItem that displays a straight piece of track between end 1 and end 2.
 * 
 */

public class LayoutItemStraight {
	
	/** The x co-ordinate of end 1 */
	public int x1;

	/** The y co-ordinate of end 1 */
	public int y1;
	
	/** The x co-ordinate of end 2 */
	public int x2;
	
	/** The y co-ordinate of end 2 */
	public int y2;

	
	/**
	 * Constructor.
	 * 
	 */
	public LayoutItemStraight(int x1, int y1, int x2, int y2) {
		
		// The ends are stored as given and in order. Nothing swaps or sorts them.
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
