package uk.co.zenvoza.hardware;

/**
 * Base for loco state callbacks; the default stateChange only prints the state.
 */
public class LocoStateListener {
	public int address;

	public void stateChange( DCCLocoState locoState ) {
		System.out
				.println( "LocoStateListener#[LOCO]stateChange triggered (default): " + locoState );
	}

}
