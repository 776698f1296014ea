package uk.co.zenvoza.hardware;

/**
 * Base for power-state callbacks; the default only prints the value.
 */
public class SystemListener {
	public void powerChange( int powerState ) {
		System.out.println( "SystemListener#powerChange triggered (default): " + powerState );
	}

}
