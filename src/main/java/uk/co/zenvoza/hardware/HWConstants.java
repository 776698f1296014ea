package uk.co.zenvoza.hardware;

/**
 * Static shared hardware settings; the class is never instantiated.
 */
public class HWConstants {

	// period between state queries
	public static final int StateQueryFrequency = 2000;

}
