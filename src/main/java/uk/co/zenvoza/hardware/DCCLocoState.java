/*
 * Keeps the speed, direction and function-key state of one locomotive address, and a static list
 * of such states looked up by address. Setters change a value only when it differs, then mark the
 * state dirty. Unless noNotify is passed, they also queue every registered listener's stateChange
 * on the SWT UI thread. The dirty flag is cleared only through setDirty. Access to the static list
 * goes through a flag-based mutex taken with getLocoStateMutex and released with
 * freeLocoStateMutex.
 */
package uk.co.zenvoza.hardware;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class DCCLocoState {
	public int address;
	private int speed;
	private char direction;
	/**
	 * One character per function 0 to 28 (29 in all); null means no keys have been set yet.
	 */
	private String fKeys;
	List<LocoStateListener> stateListeners;

	/**
	 * Set by every effective change, including changes with noNotify; cleared only by
	 * setDirty(false).
	 */
	private boolean isDirty;

	/**
	 * Passed as the noAdd argument: ALLOW_ADD (false) lets a missing address be created, NO_ADD
	 * (true) returns null instead.
	 */
	public static final boolean ALLOW_ADD = false;
	public static final boolean NO_ADD = true;

	static volatile boolean locoStateMutex;

	public static List<DCCLocoState> locoStates;
	/**
	 * The mutex wait polls every 25 ms for up to 100 retries, about 2.5 seconds.
	 */
	private static final int SLEEP_PERIOD_LOCOSTATE = 25;
	private static final int MAX_RETRIES_LOCOSTATE = 100;

	public DCCLocoState( int address ) {
		this.address = address;
		speed = 0;
		direction = 'F';
		fKeys = null;
		isDirty = false;
		stateListeners = new ArrayList<LocoStateListener>();
		System.out.println( "#############DCCLocoState.Constructor addr=" + address );
	}

	/**
	 * Listeners are notified even if nothing changed.
	 */
	public void allStop() {
		if( this.speed != 0 ) {
			this.speed = 0;
			isDirty = true;
		}
		if( this.direction != 'F' ) {
			this.direction = 'F';
			isDirty = true;
		}
		if( this.fKeys == null
				|| ( this.fKeys != null && this.fKeys.compareTo( "NNNNNNNNNNNNNNNNNNNNNNNNNNNNN" ) != 0 ) ) {
			this.fKeys = "NNNNNNNNNNNNNNNNNNNNNNNNNNNNN";
			isDirty = true;
		}
		notifyAllListeners();
	}

	public int getSpeed() {
		return speed;
	}

	/**
	 * With noNotify the state is still marked dirty; only the listener callback is skipped.
	 */
	public void setSpeed( int speed, boolean noNotify ) {
		if( speed != this.speed ) {
			this.speed = speed;
			isDirty = true;
			if( noNotify ) return;
			notifyAllListeners();
		}
	}

	public char getDirection() {
		return direction;
	}

	public void setDirection( char direction, boolean noNotify ) {
		if( direction != this.direction ) {
			isDirty = true;
			this.direction = direction;
			if( noNotify ) return;
			notifyAllListeners();
		}
	}

	public String getFKeys() {
		return fKeys;
	}

	/**
	 * Passing null always counts as a change; otherwise a change is a stored null or a different
	 * string.
	 */
	public void setFKeys( String fKeys, boolean noNotify ) {
		if( fKeys == null
				|| ( this.fKeys == null || ( fKeys != null && this.fKeys != null && fKeys
						.compareTo( this.fKeys ) != 0 ) ) ) {
			isDirty = true;
			this.fKeys = fKeys;
			if( noNotify ) return;
			notifyAllListeners();
		}
	}

	/**
	 * Rebuilds the 29-character string with one position replaced. From null, the other positions
	 * become spaces. Otherwise positions 0 to 28 are copied, so funcNum must be 0 to 28 and the
	 * stored string at least 29 long, or charAt throws.
	 */
	public void setSingleFKey( int funcNum, char onOrOff, boolean noNotify ) {
		String newFKeys = null;
		if( fKeys == null ) {
			newFKeys = "";
			if( funcNum > 0 ) {
				for( int i = 0; i < funcNum; i++ )
					newFKeys += " ";
			}
			newFKeys += onOrOff;
			if( funcNum < 28 ) {
				for( int i = funcNum + 1; i < 29; i++ )
					newFKeys += " ";
			}
		}
		else {
			newFKeys = "";
			if( funcNum > 0 ) {
				for( int i = 0; i < funcNum; i++ )
					newFKeys += fKeys.charAt( i );
			}
			newFKeys += onOrOff;
			if( funcNum < 28 ) {
				for( int i = funcNum + 1; i < 29; i++ )
					newFKeys += fKeys.charAt( i );
			}
		}

		// newFKeys is never null here, so this fires when nothing is stored yet or the string
		// differs.
		if( newFKeys == null
				|| ( this.fKeys == null || ( newFKeys != null && this.fKeys != null && newFKeys
						.compareTo( this.fKeys ) != 0 ) ) ) {
			isDirty = true;
			this.fKeys = newFKeys;
			if( noNotify ) return;
			notifyAllListeners();
		}
	}

	/**
	 * Resets values and drops listeners but leaves the entry in locoStates and the dirty flag
	 * untouched.
	 */
	public void dispose() {
		speed = 0;
		direction = 'F';
		fKeys = null;
		if( stateListeners != null ) stateListeners.clear();
	}

	/**
	 * A listener already present by equals is not added twice.
	 */
	public void addLocoStateListener( LocoStateListener locoStateListener ) {
		if( stateListeners != null ) {
			if( !stateListeners.isEmpty() ) {
				// Add stateListener if not already present
				int existingIndex = stateListeners.indexOf( locoStateListener );
				if( existingIndex >= 0 ) {
					return;
				}
			}
			stateListeners.add( locoStateListener );
			System.out.println( "addedLocoStateListener: " + locoStateListener + " to lState: "
					+ this );
		}
	}

	public void removeLocoStateListener( LocoStateListener locoStateListener ) {
		if( stateListeners != null && !stateListeners.isEmpty() )
			stateListeners.remove( locoStateListener );
	}

	/**
	 * Callbacks run later via asyncExec and read the state as it is then; exceptions thrown by a
	 * listener are not caught by this try.
	 */
	public void notifyAllListeners() {
		try {
			if( stateListeners != null && !stateListeners.isEmpty() ) {
				for( Iterator<LocoStateListener> it = stateListeners.iterator(); it.hasNext(); ) {
					final LocoStateListener locoStateListener = it.next();

					System.out.println( " notify{loco] " + locoStateListener );

					// deliver the change on the UI thread
					if( Display.getCurrent() == null ) {
						Display.getDefault().asyncExec( new Runnable() {
							@Override
							public void run() {
								locoStateListener.stateChange( DCCLocoState.this );
							}
						} );
					}
					else {
						Display.getCurrent().asyncExec( new Runnable() {
							@Override
							public void run() {
								locoStateListener.stateChange( DCCLocoState.this );
							}
						} );
					}
				}
			}
		} catch( Exception e ) {
			System.out.println( "DCCLocoState.notify[loco] exception - " + e );
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "DCCLocoState(ADDR=" + address + " DIR=" + direction + " SPEED=" + speed
				+ " FKEYS=" + fKeys + ")";
	}

	// address utilities
	static DCCLocoState findOrAddLocoState( int addr, boolean noAdd ) {
		if( addr < 1 ) {
			System.out
					.println( "ERROR: findOrAddLocoState - invalid address provided: " + addr );
			return null;
		}

		if( locoStates == null ) {
			locoStates = new ArrayList<DCCLocoState>();
		}

		getLocoStateMutex( "DCCLocoState.findOrAddLocoState" );

		if( !locoStates.isEmpty() ) {
			for( Iterator<DCCLocoState> it = locoStates.iterator(); it.hasNext(); ) {
				DCCLocoState lState = it.next();
				if( lState.address == addr ) {
					freeLocoStateMutex();
					return lState;
				}
			}
		}
		// A new state is created and added only when noAdd is false.
		if( noAdd == false ) {
			// did not find so create a new state for this address
			DCCLocoState newState = new DCCLocoState( addr );
			locoStates.add( newState );
			freeLocoStateMutex();
			return newState;
		}
		else {
			freeLocoStateMutex();
			return null;
		}
	}

	/**
	 * After more than 100 failed tries it sets the flag anyway and returns, so the caller then
	 * runs without exclusive access.
	 */
	public static void getLocoStateMutex( String caller ) {
		int retries = 0;
		while( true ) {
			synchronized( DCCLocoState.class ) {
				if( locoStateMutex == false ) {
					locoStateMutex = true;
					break;
				}
			}
			try {
				Thread.currentThread();
				Thread.sleep( SLEEP_PERIOD_LOCOSTATE );
			} catch( InterruptedException e ) {}

			if( ++retries > MAX_RETRIES_LOCOSTATE ) {
				System.out.println( "**** did not get locostatmutex - continuing anyway [caller="
						+ caller + "]" );
				locoStateMutex = true;
				break;
			}
		}
	}

	/**
	 * Clears the flag without checking which caller set it.
	 */
	public static void freeLocoStateMutex() {
		locoStateMutex = false;
	}

	public static DCCLocoState getLocoState( int address, boolean noAdd ) {
		return findOrAddLocoState( address, noAdd );
	}

	/**
	 * Holds the mutex while stopping every known state; listeners run afterwards on the UI thread.
	 */
	public static void notifyStopAll() {
		getLocoStateMutex( "DCCLocoState.notifyStopAll" );
		if( locoStates != null && !locoStates.isEmpty() ) {
			for( Iterator<DCCLocoState> it = locoStates.iterator(); it.hasNext(); ) {
				DCCLocoState lState = it.next();
				lState.allStop();
			}
		}
		freeLocoStateMutex();
	}

	public boolean getDirty() {
		return isDirty;
	}

	public void setDirty( boolean dirty ) {
		this.isDirty = dirty;
	}
}
