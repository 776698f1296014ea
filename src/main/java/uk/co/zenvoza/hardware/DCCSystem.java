/*
 * Routes every command-station operation from the rest of the program to one driver, chosen by a
 * switch on systemType. The operations are track power, function keys, loco address, speed and
 * direction, CV read and write, connect and disconnect. The instance holds the settings those
 * drivers need: the serial port or IP address and port, the POM flags, the connection flag and the
 * track power state. Each driver object is created in the constructor with this instance, and the
 * static latestCommMsg carries message text from a driver call back to setPower, connect and
 * disconnect. Changing the system type, port or IP settings first powers the track off through the
 * current driver, and listeners are told the power state. Connection settings are saved and loaded
 * through java.util.prefs under keys chosen per system type.
 */
package uk.co.zenvoza.hardware;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import uk.co.zenvoza.RTStrings;

public class DCCSystem {

	/**
	 * Holds one of the POWER_STATE_* values and is what listeners receive and what isTrackOn
	 * tests. setPower never changes it, so forcePowerOn, forcePowerOff and ensurePowerOff set it
	 * themselves before calling setPower.
	 */
	public int trackPowerState;
	public static final int POWER_STATE_UNKNOWN = -1;
	public static final int POWER_STATE_OFF = 0;
	public static final int POWER_STATE_ON = 1;
	
	/**
	 * Static, so it is shared by every instance. setPower, connect and disconnect clear it before
	 * their driver call and read it afterwards.
	 */
	public static String latestCommMsg = null; // to accumulate messages for the user
	
	/**
	 * systemType picks the branch in every dispatch switch below. systemVersion is overwritten by
	 * the value a driver's connect returns, or by SPROG.open when a SPROG type is powered on.
	 */
	public int systemType;
	public int systemVersion;
	/**
	 * The codes are compared by value only. Some have names but no case in setPower, allFKeys, the
	 * CV methods or connect: SYSTEM_TYPE_MX10, SYSTEM_TYPE_DYNAMIS, SYSTEM_TYPE_NCEPCIF,
	 * SYSTEM_TYPE_HORNBYELINK, SYSTEM_TYPE_HORNBYELITE, SYSTEM_TYPE_DIGITRAXPR4 and
	 * SYSTEM_TYPE_DR5000_NATIVE. For those types the calls take the default branch.
	 */
	public static final int SYSTEM_TYPE_UNKNOWN = 0;
	public static final int SYSTEM_TYPE_ECOS = 1;
	public static final int SYSTEM_TYPE_MXULFA = 2;
	public static final int SYSTEM_TYPE_MX10 = 3;
	public static final int SYSTEM_TYPE_PIKO_SMART = 4;
	public static final int SYSTEM_TYPE_Z21 = 5;
	public static final int SYSTEM_TYPE_SPROG2 = 6;
	public static final int SYSTEM_TYPE_SPROG3 = 7;
	public static final int SYSTEM_TYPE_SPROGNANO = 8;	
	public static final int SYSTEM_TYPE_LENZUSB = 9;
	public static final int SYSTEM_TYPE_HORNBYELINK = 10;
	public static final int SYSTEM_TYPE_DYNAMIS = 11;
	public static final int SYSTEM_TYPE_NCEPCIF = 12;
	public static final int SYSTEM_TYPE_PRODIGY = 13;
	public static final int SYSTEM_TYPE_HORNBYELITE = 14;
	public static final int SYSTEM_TYPE_DIGITRAXPR4 = 15;
	public static final int SYSTEM_TYPE_DR5000_Z21MODE = 16;
	public static final int SYSTEM_TYPE_DR5000_NATIVE = 17;
	public static final int SYSTEM_TYPE_LENZLAN = 18;
	public static final int SYSTEM_TYPE_DR5000_XPRESSNETMODE = 19;
	public static final int SYSTEM_TYPE_LOCONET = 20;
	
	/**
	 * Returned by getConnectionType. CONN_TYPE_SHARED_SOCKET makes getConnectionDesc show the IP
	 * settings and makes isTrackOn also require the connected flag; every other value is shown as
	 * a COM port.
	 */
	public static final int CONN_TYPE_SOLE = 0;
	public static final int CONN_TYPE_SHARED_SOCKET = 1;
	public static final int CONN_TYPE_SHARED_COM = 2;
	
	/**
	 * Both comPort and ipPort start at -1. getConnectionDesc treats any value below 1 as unknown.
	 * When no key is stored, getPrefsConnection loads comPort as 0, which is still shown as
	 * unknown.
	 */
	public int comPort;
	public String ipAddr;
	public int ipPort;
	/**
	 * These are user choices. usePomRead and usePomWrite pass them on only for system types that
	 * take part in POM, and return false for the rest.
	 */
	public boolean pomWrite;
	public boolean pomRead;
	
	/**
	 * Static fields that the constructor sets to null, so building any DCCSystem clears them for
	 * all instances.
	 */
	public static TCPSocket tcpSocket;
	public static UDPSocket udpSocket;
	
	/**
	 * getInfoStatus shows a null infoStatus as "-". connected is changed through setConnectedState
	 * and is read only by isTrackOn, and only for shared-socket types.
	 */
	public String infoStatus;
	public boolean connected;
	
	public int lastUsedAddr = 3;
	
	/**
	 * One driver object per family, all built in the constructor. SPROG has no field and is
	 * reached only through static calls. Some MXULFA and LocoNet calls also go through the class
	 * rather than these fields.
	 */
	public ECOS ecos;
	public Z21 z21;
	public XpressNetCOM xPressNetCOM;
	public XpressNetSocket xPressNetSocket;
	public ProdigyCOM prodigyCOM;
	public LocoNet locoNet;
	public MXULFA mxulfa;

	public DCCSystem() {
		trackPowerState = POWER_STATE_UNKNOWN;
		systemType = SYSTEM_TYPE_UNKNOWN;
		systemVersion = 0;
		comPort = -1;
		ipAddr = null;
		ipPort = -1;
		tcpSocket = null;
		udpSocket = null;
		infoStatus = null;
		connected = false;
		pomWrite = false;
		pomRead = false;

		// The list is created before the drivers receive this instance. notifyAllSystemListeners
		// also returns early when the list is null or empty.
		this.systemListeners = new ArrayList<SystemListener>();

		ecos = new ECOS(this);
		z21 = new Z21(this);
		xPressNetCOM = new XpressNetCOM(this);
		xPressNetSocket = new XpressNetSocket(this);
		prodigyCOM = new ProdigyCOM(this);
		locoNet = new LocoNet(this);
		mxulfa = new MXULFA(this);
	}
	
	/**
	 * Only records the value: it neither sends anything to hardware nor notifies listeners.
	 * Callers pair it with setPower, which does notify.
	 */
	public void setPowerState(int newState) {
		this.trackPowerState = newState;
	}

	/**
	 * Matching is exact and case-sensitive, through compareTo equal to zero, against the same
	 * strings getSystemName returns. Any name that differs even by one space gives
	 * SYSTEM_TYPE_UNKNOWN. A null sysName throws NullPointerException, because compareTo is called
	 * on it.
	 */
	public static int convertSystemNameToType(String sysName) {
		int res = SYSTEM_TYPE_UNKNOWN;

		if(sysName.compareTo("SPROG II") == 0) {
			res = SYSTEM_TYPE_SPROG2;
		}
		
		else if(sysName.compareTo("SPROG 3") == 0) {
			res = SYSTEM_TYPE_SPROG3;
		}
		
		else if(sysName.compareTo("SPROG Nano") == 0) {
			res = SYSTEM_TYPE_SPROGNANO;
		}
		
		else if(sysName.compareTo("LocoNet USB") == 0) {
			res = SYSTEM_TYPE_LOCONET;
		}
		
		else if(sysName.compareTo("Zimo MXULF/KLUG") == 0) {
			res = SYSTEM_TYPE_MXULFA;
		}
		else if(sysName.compareTo("Zimo MX10") == 0) {
			res = SYSTEM_TYPE_MX10;
		}
		else if(sysName.compareTo("PIKO Smart") == 0) {
			res = SYSTEM_TYPE_PIKO_SMART;
		}
		else if(sysName.compareTo("Roco Z21") == 0) {
			res = SYSTEM_TYPE_Z21;
		}
		else if(sysName.compareTo("ESU ECOS") == 0) {
			res = SYSTEM_TYPE_ECOS;
		}
		else if(sysName.compareTo("Lenz LI-USB (23150/23151)") == 0) {
			res = SYSTEM_TYPE_LENZUSB;
		}
		else if(sysName.compareTo("Lenz LI-Ethernet") == 0) {
			res = SYSTEM_TYPE_LENZLAN;
		}
		else if(sysName.compareTo("Hornby ELink") == 0) {
			res = SYSTEM_TYPE_HORNBYELINK;
		}
		else if(sysName.compareTo("Bachmann Dynamis Ultima") == 0) {
			res = SYSTEM_TYPE_DYNAMIS;
		}
		else if(sysName.compareTo("NCE PC Interface") == 0) {
			res = SYSTEM_TYPE_NCEPCIF;
		}
		else if(sysName.compareTo("Gaugemaster/MRC Prodigy") == 0) {
			res = SYSTEM_TYPE_PRODIGY;
		}
		else if(sysName.compareTo("Hornby Elite") == 0) {
			res = SYSTEM_TYPE_HORNBYELITE;
		}
		else if(sysName.compareTo("Digitrax PR4") == 0) {
			res = SYSTEM_TYPE_DIGITRAXPR4;
		}
		
		else if(sysName.compareTo("Digikeijs DR5000 (Z21 Mode)") == 0) {
			res = SYSTEM_TYPE_DR5000_Z21MODE;
		}
		
		else if(sysName.compareTo("Digikeijs DR5000 (Native Mode)") == 0) {
			res = SYSTEM_TYPE_DR5000_NATIVE;
		}
		
		else if(sysName.compareTo("Digikeijs DR5000 (XpressNet Mode)") == 0) {
			res = SYSTEM_TYPE_DR5000_XPRESSNETMODE;
		}

		return res;
	}

	/**
	 * Only SYSTEM_TYPE_MXULFA can yield text, taken from the static MXULFA.deviceDetails. Every
	 * other type, and an MXULFA with no details, returns null.
	 */
	public static String getSystemMoreDetails(int sysType) {
		String res = null;
		switch(sysType) {
		case DCCSystem.SYSTEM_TYPE_MXULFA:
			if(MXULFA.deviceDetails != null) {
				res = MXULFA.deviceDetails;
			}
			break;
		case DCCSystem.SYSTEM_TYPE_ECOS: // can just have the default null
		default:
			break;
		}
		return res;
	}

	
	/**
	 * Inverse of convertSystemNameToType: each of the twenty known codes maps to the exact string
	 * that method maps back to the same code. Any other value gives "<unknown>".
	 */
	public static String getSystemName(int sysType) {
		String res = "<unknown>";
		switch(sysType) {
		case DCCSystem.SYSTEM_TYPE_ECOS:
			res = "ESU ECOS";
			break;
		case DCCSystem.SYSTEM_TYPE_PIKO_SMART:
			res = "PIKO Smart"; 
			break;
		case DCCSystem.SYSTEM_TYPE_MXULFA:
			res = "Zimo MXULF/KLUG"; 
			break;
		case DCCSystem.SYSTEM_TYPE_MX10:
			res = "Zimo MX10"; 
			break;
		case DCCSystem.SYSTEM_TYPE_Z21:
			res = "Roco Z21"; 
			break;
		case DCCSystem.SYSTEM_TYPE_SPROG2:
			res = "SPROG II"; 
			break;
		case DCCSystem.SYSTEM_TYPE_SPROG3: 
			res = "SPROG 3";
			break;
		case DCCSystem.SYSTEM_TYPE_SPROGNANO: 
			res = "SPROG Nano";
			break;
		case DCCSystem.SYSTEM_TYPE_LOCONET: 
			res = "LocoNet USB";
			break;
		case DCCSystem.SYSTEM_TYPE_LENZUSB:
			res = "Lenz LI-USB (23150/23151)";
			break;
		case DCCSystem.SYSTEM_TYPE_LENZLAN:
			res = "Lenz LI-Ethernet";
			break;
		case DCCSystem.SYSTEM_TYPE_HORNBYELINK:
			res = "Hornby ELink";
			break;
		case DCCSystem.SYSTEM_TYPE_DYNAMIS:
			res = "Bachmann Dynamis Ultima";
			break;
		case DCCSystem.SYSTEM_TYPE_NCEPCIF:
			res = "NCE PC Interface";
			break;
		case DCCSystem.SYSTEM_TYPE_PRODIGY:
			res = "Gaugemaster/MRC Prodigy";
			break;
		case DCCSystem.SYSTEM_TYPE_DIGITRAXPR4:
			res = "Digitrax PR4";
			break;
		case DCCSystem.SYSTEM_TYPE_HORNBYELITE:
			res = "Hornby Elite";
			break;
		case DCCSystem.SYSTEM_TYPE_DR5000_Z21MODE:
			res = "Digikeijs DR5000 (Z21 Mode)";
			break;
		case DCCSystem.SYSTEM_TYPE_DR5000_XPRESSNETMODE:
			res = "Digikeijs DR5000 (XpressNet Mode)";
			break;
		case DCCSystem.SYSTEM_TYPE_DR5000_NATIVE:
			res = "Digikeijs DR5000 (Native Mode)";
			break;
		case DCCSystem.SYSTEM_TYPE_UNKNOWN: 
		default:
			break;
		}
		
		return res;
	}

	/**
	 * Returns null on success and a failure text otherwise. Each driver branch treats rc 0 as
	 * success and otherwise appends the code; for example rc -2 gives the failed-power text
	 * followed by " rc=-2".
	 */
	public String setPower(boolean state) {
		RTStrings.get();
		// RTStrings.get() runs before its static text is read. Starting from the failure text
		// means any path that never reaches a zero rc still returns non-null, including the
		// unknown-type branch.
		String MsgStr = RTStrings.RT_FailedPower;
		// Cleared so that a message present after the driver call comes from this operation.
		latestCommMsg = null;
		
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			// SYSTEM_TYPE_ECOS and SYSTEM_TYPE_PIKO_SMART share the ecos driver. The two arms
			// differ only in the flag passed.
			if(state) {
				int rc = ecos.setLayoutPower(true);
				if(rc == 0) {// 0 is OK !!
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}
			else {
				int rc = ecos.setLayoutPower(false);
				if(rc == 0) {
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}
			break;
		case SYSTEM_TYPE_MXULFA:
			if(state) {
				int rc = mxulfa.setLayoutPower(true);
				if(rc == 0) {// 0 is OK !!
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}
			else {
				int rc = mxulfa.setLayoutPower(false);
				if(rc == 0) {
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}
			break;
		case SYSTEM_TYPE_Z21:
		// The DR5000 in Z21 mode is driven by the same z21 object as SYSTEM_TYPE_Z21.
		case SYSTEM_TYPE_DR5000_Z21MODE:
			if(state) {
				int rc = z21.setLayoutPower(true);
				if(rc == 0) {// 0 is OK !!
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}
			else {
				int rc = z21.setLayoutPower(false);
				if(rc == 0) {
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:
			if(state) {
				// Power-on first cleans up the port. It opens SPROG only when findSPROGPort
				// returns the configured comPort. If the port is not found, no power command is
				// sent and the plain failure text is returned, with no rc part.
				SPROG.cleanUpPort();
				
				if(SPROG.findSPROGPort(this.comPort) == this.comPort) {
					this.systemVersion = SPROG.open();
					int rc = SPROG.setLayoutPower(true);
					if(rc == 0) {// 0 is OK !!
						MsgStr = null;
					}
					else {
						MsgStr += " rc=" + rc;
					}
				}
			}
			else {
				// Power-off sends the command and then closes the port whatever rc was. The next
				// power-on therefore finds and opens the port again.
				int rc = SPROG.setLayoutPower(false);
				if(rc == 0) {
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
				SPROG.close();
			}	
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		// Both XpressNet-over-network types use the xPressNetSocket driver.
		case SYSTEM_TYPE_LENZLAN:
			if(state) {
				int rc = xPressNetSocket.setLayoutPower(true);
				if(rc == 0) {// 0 is OK !!
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}
			else {
				int rc = xPressNetSocket.setLayoutPower(false);
				if(rc == 0) {
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}	
			break;

		case SYSTEM_TYPE_LENZUSB: 

			if(state) {
				// The USB interface goes through the serial XpressNet driver rather than the
				// socket one.
				int rc = xPressNetCOM.setLayoutPower(true);
				if(rc == 0) {// 0 is OK !!
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}
			else {
				int rc = xPressNetCOM.setLayoutPower(false);
				if(rc == 0) {
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}	
			break;
			
		case SYSTEM_TYPE_PRODIGY:
			if(state) {
				int rc = prodigyCOM.setLayoutPower(true);
				if(rc == 0) {// 0 is OK !!
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}
			else {
				int rc = prodigyCOM.setLayoutPower(false);
				if(rc == 0) {
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}			
			break;
			
		case SYSTEM_TYPE_LOCONET:
			if(state) {
				int rc = locoNet.setLayoutPower(true);
				if(rc == 0) {// 0 is OK !!
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}
			else {
				int rc = locoNet.setLayoutPower(false);
				if(rc == 0) {
					MsgStr = null;
				}
				else {
					MsgStr += " rc=" + rc;
				}
			}	
			break;
			
		// Nothing is sent. The failure text is still returned, and listeners are still notified
		// below.
		case SYSTEM_TYPE_UNKNOWN:
		default:
			RTStrings.get();
			System.out.println(RTStrings.RT_UnitOPFailed_UnknownSystemType);
			break;
		}
		// Record the latest comms message if there is one
		if(latestCommMsg != null && MsgStr != null) {
			MsgStr += "\n" + latestCommMsg;
		}

		// Runs on every call, success or failure, and reports whatever trackPowerState the caller
		// set beforehand.
		notifyAllSystemListeners();

		return MsgStr;
	}

	/**
	 * Returns 0 on success and a negative value on failure. For drivers that return a String, null
	 * counts as failure (-1) and any non-null string as success (0). ecosObjId is used only by the
	 * ecos driver and startFKey only by the z21 driver; values is passed through unchanged.
	 */
	public int allFKeys(int ecosObjId, int locoAddress, String values, int startFKey) {
		System.out.println("DCCSystem.allFKeys" + " ADDR#" + locoAddress + " KEYS=" + values + " startFKey=" + startFKey);
		int res = 0;
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			res = ecos.setCurrentFKeys(ecosObjId, locoAddress, values);
			break;
		case SYSTEM_TYPE_MXULFA:
			String retStr = MXULFA.setCurrentFKeys(locoAddress, values);
			if(retStr == null) { 
				res = -1; 
			}
			else {
				res = 0;
			}
			break;
		case SYSTEM_TYPE_Z21:
		case SYSTEM_TYPE_DR5000_Z21MODE:
			res = z21.setCurrentFKeys(locoAddress, values, startFKey);
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3: 
		case SYSTEM_TYPE_SPROGNANO: 
			String retStr2 = SPROG.setCurrentFKeys(locoAddress, values);
			if(retStr2 == null) { 
				res = -1; 
			}
			else {
				res = 0;
			}
			break;
		case SYSTEM_TYPE_LENZUSB:
			String retStr3 = xPressNetCOM.setCurrentFKeys(locoAddress, values);
			if(retStr3 == null) { 
				res = -1; 
			}
			else {
				res = 0;
			}
			break;
		case SYSTEM_TYPE_PRODIGY:
			String retStr4 = prodigyCOM.setCurrentFKeys(locoAddress, values);
			if(retStr4 == null) { 
				res = -1; 
			}
			else {
				res = 0;
			}
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LENZLAN:
			String retStr5 = xPressNetSocket.setCurrentFKeys(locoAddress, values);
			if(retStr5 == null) { 
				res = -1; 
			}
			else {
				res = 0;
			}
			break;
		case SYSTEM_TYPE_LOCONET:
			String retStr6 = LocoNet.setCurrentFKeys(locoAddress, values);
			if(retStr6 == null) { 
				res = -1; 
			}
			else {
				res = 0;
			}
			break;
		case SYSTEM_TYPE_UNKNOWN:
		default:
			RTStrings.get();
			System.out.println(RTStrings.RT_UnitOPFailed_UnknownSystemType);
			res = -1;
			break;
		}

		return res;
	}

	/**
	 * Sets the loco address on the active driver. There is no result; an unhandled type only
	 * prints the unknown-type message.
	 */
	public void setCurrentAddress(int locoAddress) {
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			ecos.setCurrentAddress(locoAddress);
			break;
		case SYSTEM_TYPE_MXULFA:
			MXULFA.setCurrentAddress(locoAddress);
			break;
		case SYSTEM_TYPE_Z21:
		case SYSTEM_TYPE_DR5000_Z21MODE:
			z21.setCurrentAddress(locoAddress);
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:
			SPROG.setCurrentAddress(locoAddress);
			break;
		case SYSTEM_TYPE_LENZUSB:
			xPressNetCOM.setCurrentAddress(locoAddress);
			break;
		case SYSTEM_TYPE_PRODIGY:
			prodigyCOM.setCurrentAddress(locoAddress);
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LENZLAN:
			xPressNetSocket.setCurrentAddress(locoAddress);
			break;
		case SYSTEM_TYPE_LOCONET:
			LocoNet.setCurrentAddress(locoAddress);
			break;
		case SYSTEM_TYPE_UNKNOWN:
		default:
			RTStrings.get();
			System.out.println(RTStrings.RT_UnitOPFailed_UnknownSystemType);
			break;
		}

	}

	/**
	 * The ecos driver receives the object id rather than the address. Only the z21 and
	 * xPressNetSocket drivers receive locoAddress; the rest receive just direction and speed. An
	 * unhandled type returns -1.
	 */
	public int setCurrentSpeedAndDir(int locoAddress, int ecosObjId, char dir, int speed) {
		System.out.println("DCCSystem.setCurrentSpeedAndDir" + " ADDR#" + locoAddress + " DIR=" + dir + " SPEED=" + speed);
		int res = 0;
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			res = ecos.setCurrentSpeedAndDir(ecosObjId, dir, speed);
			break;
		case SYSTEM_TYPE_MXULFA:
			res = MXULFA.setCurrentSpeedAndDir(dir, speed);
			break;
		case SYSTEM_TYPE_Z21:
		case SYSTEM_TYPE_DR5000_Z21MODE:
			res = z21.setCurrentSpeedAndDir(locoAddress, dir, speed);
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:
			res = SPROG.setCurrentSpeedAndDir(dir, speed);
			break;
		case SYSTEM_TYPE_LENZUSB:
			res = xPressNetCOM.setCurrentSpeedAndDir(dir, speed);
			break;
		case SYSTEM_TYPE_PRODIGY:
			res = prodigyCOM.setCurrentSpeedAndDir(dir, speed);
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LENZLAN:
			// should we use ecosObjId here or locoAddress?
			res = xPressNetSocket.setCurrentSpeedAndDir(locoAddress, dir, speed);
			break;
		case SYSTEM_TYPE_LOCONET:
			res = LocoNet.setCurrentSpeedAndDir(dir, speed);
			break;
		case SYSTEM_TYPE_UNKNOWN:
		default:
			RTStrings.get();
			System.out.println(RTStrings.RT_UnitOPFailed_UnknownSystemType);
			res = -1;
			break;
		}
		return res;
	}

	public int readCVValue(int address,
			               int ecosObjId, 
			               int cvNum, 
			               boolean isCurrentAddress,
			               boolean isMessageAfter,
			               boolean _pom,
			               int pomAddress) {
		System.out.println("DCCSystem.readCVValue" + " CV#" + cvNum);

		// Starts at -1, the result for an unhandled type. Otherwise the driver's value is returned
		// as it is.
		int res = -1;
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			// Only the ecos driver receives the object id, and it is the one driver here that gets
			// every option.
			res = ecos.getCVValue(ecosObjId,
					              cvNum, 
					              isCurrentAddress,
					              isMessageAfter,
					              _pom,
					              pomAddress);
			break;
		case SYSTEM_TYPE_MXULFA:
			// The POM flag and POM address reach only the MXULFA, z21 and ecos drivers. The SPROG,
			// Prodigy and LocoNet reads receive nothing but the CV number.
			res = MXULFA.getCVValue(cvNum, _pom, pomAddress);
			break;
		case SYSTEM_TYPE_Z21:
		case SYSTEM_TYPE_DR5000_Z21MODE:
			res = z21.getCVValue(cvNum, _pom, pomAddress);
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:
			res = SPROG.getCVValue(cvNum);
			break;
		case SYSTEM_TYPE_LENZUSB:
			res = xPressNetCOM.getCVValue(cvNum,
					               isCurrentAddress,
					               isMessageAfter);
			break;
		case SYSTEM_TYPE_PRODIGY:
			res = prodigyCOM.getCVValue(cvNum); // don't expect 'after' for this for now
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LENZLAN:
			// The socket XpressNet driver is the only one given the plain loco address.
			res = xPressNetSocket.getCVValue(address,
					                       cvNum,
								           isCurrentAddress,
								           isMessageAfter);
			break;
		case SYSTEM_TYPE_LOCONET:
			res = LocoNet.getCVValue(cvNum);
			break;
		case SYSTEM_TYPE_UNKNOWN:
		default:
			RTStrings.get();
			System.out.println(RTStrings.RT_UnitOPFailed_UnknownSystemType);
			res = -1;
			break;
		}
		return res;
	}

	/**
	 * Works like readCVValue, with the value added. LocoNet also receives the POM arguments here,
	 * which it does not get on read. rc stays -1 for an unhandled type.
	 */
	public int writeCVValue(int address, int ecosObjId, int cvNum, int val, boolean isWriteCV, 
			                boolean isCurrentAddress,
			                boolean isMessageAfter,
			                boolean _pom,
			                int pomAddress) {
		System.out.println("DCCSystem.writeCVValue" + " CV#" + cvNum + " value=" + val);
		int rc = -1;
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			rc = ecos.writeCVValue(ecosObjId, cvNum, val, isCurrentAddress,
	                               isMessageAfter, _pom, pomAddress);
			break;
		case SYSTEM_TYPE_MXULFA:
			rc = MXULFA.writeCVValue(cvNum, val, _pom, pomAddress);
			break;
		case SYSTEM_TYPE_Z21:
		case SYSTEM_TYPE_DR5000_Z21MODE:
			rc = z21.writeCVValue(cvNum, val, _pom, pomAddress);
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:
			rc = SPROG.writeCVValue(cvNum, val);
			break;
		case SYSTEM_TYPE_LENZUSB:
			rc = xPressNetCOM.writeCVValue(cvNum,
					                   val,
					                   isCurrentAddress,
					                   isMessageAfter);
			break;
		case SYSTEM_TYPE_PRODIGY:
			rc = prodigyCOM.writeCVValue(cvNum,
					                   val); // don't expect 'after' for this for now
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LENZLAN:
			rc = xPressNetSocket.writeCVValue(address,
					                   cvNum,
									   val, 
					                   isCurrentAddress,
					                   isMessageAfter);
			break;
		case SYSTEM_TYPE_LOCONET:
			rc = LocoNet.writeCVValue(cvNum, val, _pom, pomAddress);
			break;
		case SYSTEM_TYPE_UNKNOWN:
		default:
			RTStrings.get();
			System.out.println(RTStrings.RT_UnitOPFailed_UnknownSystemType);
			break;
		}
		return rc;
	}

	/**
	 * For the listed types, the state is looked up by ECOS object id when needsECOSObjectId is
	 * true, and by loco address otherwise. Any type not listed, such as SYSTEM_TYPE_MX10, returns
	 * null after printing the unknown-type message.
	 */
	public DCCLocoState getLocoState(int address, int ecosObjId, boolean createIfNotFound) {
		DCCLocoState retState = null;

		switch(this.systemType) {
		case SYSTEM_TYPE_DR5000_Z21MODE:
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
		case SYSTEM_TYPE_MXULFA:
		case SYSTEM_TYPE_Z21:
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:	
		case SYSTEM_TYPE_LENZUSB:
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LENZLAN:
		case SYSTEM_TYPE_LOCONET:
		case SYSTEM_TYPE_PRODIGY:

			System.out.println("getLocoState..." + " addr=" + address + " needsECOS=" + needsECOSObjectId());
			if(needsECOSObjectId()) {
				retState = findOrAddLocoStateECOS(address, ecosObjId, createIfNotFound);
			}
			else {
				retState = DCCLocoState.getLocoState(address, createIfNotFound);
			}
			break;
			
		case SYSTEM_TYPE_UNKNOWN:
		default:
			RTStrings.get();
			System.out.println(RTStrings.RT_UnitOPFailed_UnknownSystemType);
			break;
		}

		return retState;
	}

	/**
	 * Object ids below 1 return null before the shared list is touched. The list is created on
	 * first use so the scan can run.
	 */
	private DCCLocoState findOrAddLocoStateECOS(int loco_address, int _ecos_obj_id, boolean createIfNotFound) {
		if(_ecos_obj_id < 1) {
			System.out.println("ERROR: findOrAddLocoStateECOS - invalid address provided: " + _ecos_obj_id);
			return null;
		}

		if(DCCLocoState.locoStates == null) {
			DCCLocoState.locoStates = new ArrayList<DCCLocoState>();
		}

		// Every return after this point frees the mutex first: on a match, when creation is not
		// wanted, and after adding.
		DCCLocoState.getLocoStateMutex("DCCLocoState.findOrAddLocoStateECOS");

		if(!DCCLocoState.locoStates.isEmpty()) {
			DCCLocoState workState = null;
			Iterator<DCCLocoState> lIterator = DCCLocoState.locoStates.iterator();
			while(lIterator.hasNext()) {
				workState = lIterator.next();
				// Entries are compared by their address field, which for these entries holds the
				// object id. For example, an object id of 1005 matches a state built as new
				// DCCLocoState(1005). The first match wins if there are duplicates.
				if(workState.address == _ecos_obj_id) { // ID is set specially in ECOS
					DCCLocoState.freeLocoStateMutex();
					return workState;
				}		
			}
		}

		//----------------- if reach here then not found
		if(!createIfNotFound) {
			DCCLocoState.freeLocoStateMutex();
			return null;
		}

		// create if requested
		DCCLocoState newState = new DCCLocoState(_ecos_obj_id);
		DCCLocoState.locoStates.add(newState); // add to list

		DCCLocoState.freeLocoStateMutex();
		return newState;
	}

	/**
	 * Builds a new array on each call, in a fixed display order, with 13 names. Each name is one
	 * convertSystemNameToType recognises, though that method recognises more names than are
	 * offered here.
	 */
	public String[] getSystems() {
		String[] systems = {
				"Digikeijs DR5000 (XpressNet Mode)",
				"Digikeijs DR5000 (Z21 Mode)",
			    "ESU ECOS",
			    "Gaugemaster/MRC Prodigy",
			    "Lenz LI-USB (23150/23151)",
			    "Lenz LI-Ethernet",
			    "PIKO Smart",
			    "Roco Z21",
			    "SPROG II",
			    "SPROG 3",
			    "SPROG Nano",
			    "LocoNet USB",
			    "Zimo MXULF/KLUG"
		};

		return systems;
	}

	public void setSystemType(int systemType) {
		// Runs while systemType still holds the old value, so the power-off command goes to the
		// driver of the system being left.
		ensurePowerOff();
		this.systemType = systemType;
		updateUnitUI();
	}

	public void setPort(Integer port) {
		// Sends the power-off with the old port still set. A null port throws NullPointerException
		// when it is unboxed.
		ensurePowerOff();
		this.comPort = port.intValue();
		updateUnitUI();
	}

	private void ensurePowerOff() {
		// OFF is recorded first so that the notification inside setPower reports OFF. Any failure
		// text from setPower is discarded.
		this.setPowerState(POWER_STATE_OFF);
		this.setPower(false);
	}

	/**
	 * ON is recorded before setPower, so listeners are first told ON. If setPower returns a
	 * failure text, the state falls back to OFF and updateUnitUI notifies again, so listeners see
	 * ON and then OFF.
	 */
	public void forcePowerOn() {
		this.setPowerState(POWER_STATE_ON);
		String msg = this.setPower(true);
		if(msg != null) {
			this.setPowerState(POWER_STATE_OFF);
		}
		updateUnitUI();
	}

	/**
	 * Listeners are notified twice: once inside setPower and once by updateUnitUI. The setPower
	 * result is not checked.
	 */
	public void forcePowerOff() {
		this.setPowerState(POWER_STATE_OFF);
		this.setPower(false);
		updateUnitUI();
	}

	// 0 = sole, 1 = shared socket, 2 = shared COM
	public int getConnectionType(int sysType) {
		// Types with no case, such as SYSTEM_TYPE_HORNBYELINK, fall to the default and count as
		// sole connections, as the SPROG types do explicitly.
		int connType = CONN_TYPE_SOLE;
		switch(sysType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
		case SYSTEM_TYPE_DR5000_Z21MODE:
		case SYSTEM_TYPE_Z21:
		case SYSTEM_TYPE_LENZLAN:
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:	
		case SYSTEM_TYPE_MX10:
		case SYSTEM_TYPE_DR5000_NATIVE:
			connType = CONN_TYPE_SHARED_SOCKET;
			break;
			
		case SYSTEM_TYPE_MXULFA:
		case SYSTEM_TYPE_LENZUSB:
		case SYSTEM_TYPE_PRODIGY:
		case SYSTEM_TYPE_LOCONET:	
			connType = CONN_TYPE_SHARED_COM;
			break;
			
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3: 
		case SYSTEM_TYPE_SPROGNANO: 
		case SYSTEM_TYPE_UNKNOWN:
		default:
			connType = CONN_TYPE_SOLE;
			break;
		}
		return connType;
	}

	/**
	 * Shared-socket types show the IP address and port, or placeholders when they are unset. For
	 * example, an address with port 0 shows "<unknown port>". Every other type is shown as a
	 * serial port: a comPort of 4 appears as "COM4", and any value below 1 appears as "<unknown>".
	 */
	public String getConnectionDesc() {
		int connType = this.getConnectionType(this.systemType); 
		String res = "";
		if(connType == CONN_TYPE_SHARED_SOCKET) {
			RTStrings.get();
			if(ipAddr == null) {
				res = RTStrings.RT_PromptIPAddr + ": <unknown>";
			}
			else if(ipPort < 1) {
				res = RTStrings.RT_PromptIPAddr + ": " + ipAddr + "/" + "<unknown port>";
			}
			else {
				res = RTStrings.RT_PromptIPAddr + ": " + ipAddr + "/" + ipPort;
			}
		}
		
		else { // for now we just assume shared serial port
			RTStrings.get();
			if(comPort < 1){
				res = RTStrings.RT_PromptPORT + ": <unknown>";
			}
			else {
				res = RTStrings.RT_PromptPORT + ": " + "COM" + comPort;
			}
		}
		return res;
	}

	public String getInfoStatus() {
		if(this.infoStatus != null){
			return this.infoStatus;
		}
		return "-";
	}

	/**
	 * Listeners are notified, but they receive only the power state, not the text.
	 */
	public void setInfoState(String info) {
		this.infoStatus = info;
		updateUnitUI();
	}

	/**
	 * True only for SYSTEM_TYPE_ECOS and SYSTEM_TYPE_PIKO_SMART. getLocoState uses it to choose
	 * lookup by object id instead of by address.
	 */
	public boolean needsECOSObjectId() {
		boolean res = false;
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			res = true;
			break;
		case SYSTEM_TYPE_MXULFA:
		case SYSTEM_TYPE_Z21:
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:
		case SYSTEM_TYPE_LENZUSB:
		case SYSTEM_TYPE_PRODIGY:
		case SYSTEM_TYPE_LENZLAN:
		case SYSTEM_TYPE_DR5000_Z21MODE:
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LOCONET:	
			res = false;
			break;
		case SYSTEM_TYPE_UNKNOWN:
		default:
			res = false;
			break;
		}
		return res;
	}
	
	public void setConnectedState(boolean v) {
		this.connected = v;
		updateUnitUI();
	}

	public void setIPAddr(String s) {
		// Power is turned off through the current address before it changes. There is no separate
		// updateUnitUI call, but setPower inside ensurePowerOff already notifies listeners.
		ensurePowerOff();
		this.ipAddr = s;
	}

	public void setIPPort(int p) {
		ensurePowerOff();
		this.ipPort = p;
	}

	public void updateUnitUI() {
		this.notifyAllSystemListeners();
	}

	/**
	 * Returns latestCommMsg, where null means there is no message. Most branches clean up the old
	 * connection before connecting; the MXULFA and LocoNet branches connect directly. The SPROG
	 * types have no case, because their port is opened by setPower.
	 */
	public String connect() {
		latestCommMsg = null;
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			ecos.cleanUpConnection();
			this.systemVersion = ecos.connect(this.ipAddr, this.ipPort);
			if(latestCommMsg != null) {
				// An "OK" reply is treated as no message, so a successful connect returns null.
				if(latestCommMsg.compareTo("OK") == 0) { // ECOS seems to return this for success
					latestCommMsg = null;
				}
			}
			break;
		case SYSTEM_TYPE_Z21:
		case SYSTEM_TYPE_DR5000_Z21MODE:
			z21.cleanUpConnection();
			this.systemVersion = z21.connect(this.ipAddr, this.ipPort);
			break;
			
		case SYSTEM_TYPE_MXULFA:
			this.systemVersion = this.mxulfa.connect(this.comPort);
			break;
			
		case SYSTEM_TYPE_LENZUSB:
			xPressNetCOM.cleanUpConnection();
			this.systemVersion = xPressNetCOM.connect(this.comPort);
			break;
		case SYSTEM_TYPE_LENZLAN:
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
			xPressNetSocket.cleanUpConnection();
			this.systemVersion = xPressNetSocket.connect(this.ipAddr, this.ipPort);
			break;
			
		case SYSTEM_TYPE_PRODIGY:
			prodigyCOM.cleanUpConnection();
			this.systemVersion = prodigyCOM.connect(this.comPort);
			break;
			
		case SYSTEM_TYPE_LOCONET:
			// There is no break here, so control continues into the default branch, which only
			// ends the switch.
			this.systemVersion = locoNet.connect(this.comPort);
			
		case SYSTEM_TYPE_UNKNOWN:
		default:
			break;
		}
		return latestCommMsg;
	}
	
	public String disconnect() {
		latestCommMsg = null;
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			// rc is declared in this first case, and its scope is the whole switch block, so the
			// later cases assign it without declaring it again.
			int rc = this.ecos.disconnect();
			// A negative rc returns a formatted error at once, for example a driver name followed
			// by ".disconnect failed RC=-3". Otherwise the method returns latestCommMsg.
			if(rc < 0) {
				return "ECOS.disconnect failed RC=" + rc;
			}
			break;
			
		case SYSTEM_TYPE_DR5000_Z21MODE:
		case SYSTEM_TYPE_Z21:
			rc = this.z21.disconnect();
			if(rc < 0) {
				return "Z21.disconnect failed RC=" + rc;
			}
			break;
			
		case SYSTEM_TYPE_MXULFA:
			rc = this.mxulfa.disconnect();
			if(rc < 0) {
				return "MXULFA.disconnect failed RC=" + rc;
			}
			break;
			
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LENZLAN:
			rc = this.xPressNetSocket.disconnect();
			if(rc < 0) {
				return "XpressNet.disconnect failed RC=" + rc;
			}
			break;
			
		case SYSTEM_TYPE_LENZUSB:
			rc = this.xPressNetCOM.disconnect();
			if(rc < 0) {
				return "XpressNet.disconnect failed RC=" + rc;
			}
			break;
			
		case SYSTEM_TYPE_PRODIGY:
			rc = this.prodigyCOM.disconnect();
			if(rc < 0) {
				return "prodigy.disconnect failed RC=" + rc;
			}
			break;
			
		case SYSTEM_TYPE_LOCONET:
			rc = this.locoNet.disconnect();
			if(rc < 0) {
				return "LocoNet.disconnect failed RC=" + rc;
			}
			break;
			
		case SYSTEM_TYPE_UNKNOWN:
		default:
			break;
		}
		return latestCommMsg;
	}

	/**
	 * The port is always stored for its type, even -1. The address is written only when non-null,
	 * since Preferences.put rejects a null value. MXULFA, the SPROG types and LocoNet share the
	 * "comPort" key, so a port saved for one is read back for the others.
	 */
	public void putPrefsConnection(Preferences prefs) {
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			prefs.putInt("ipPortECOS", this.ipPort);
			if(this.ipAddr != null) {
				prefs.put("ipAddrECOS", this.ipAddr);
			}
			break;
		case SYSTEM_TYPE_Z21:
			prefs.putInt("ipPortZ21", this.ipPort);
			if(this.ipAddr != null) { 
				prefs.put("ipAddrZ21", this.ipAddr);
			}
			break;
		case SYSTEM_TYPE_DR5000_Z21MODE:
			prefs.putInt("ipPortDR5000Z21Mode", this.ipPort);
			if(this.ipAddr != null) { 
				prefs.put("ipAddrDR5000Z21Mode", this.ipAddr);
			}
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
			prefs.putInt("ipPortDR5000XpressNet", this.ipPort);
			if(this.ipAddr != null) { 
				prefs.put("ipAddrDR5000XpressNet", this.ipAddr);
			}
			break;	
		case SYSTEM_TYPE_LENZLAN:
			prefs.putInt("ipPortXpressNet", this.ipPort);
			if(this.ipAddr != null) { 
				prefs.put("ipAddrXpressNet", this.ipAddr);
			}
			break;
		case SYSTEM_TYPE_MXULFA:
			prefs.putInt("comPort", this.comPort);
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:
			prefs.putInt("comPort", this.comPort);
			break;
		case SYSTEM_TYPE_LENZUSB:
			prefs.putInt("comPortLenz", this.comPort);
			break;
		case SYSTEM_TYPE_PRODIGY:
			prefs.putInt("comPortProdigy", this.comPort);
			break;
		case SYSTEM_TYPE_LOCONET:
			prefs.putInt("comPort", this.comPort);
		default:
			break;
		}
	}

	/**
	 * A non-null sysName picks the type by display name without changing systemType; a null one
	 * uses the current type. An unrecognised name gives SYSTEM_TYPE_UNKNOWN, and then no field
	 * changes.
	 */
	public void getPrefsConnection(Preferences prefs, String sysName) {
		int usedSystemType = SYSTEM_TYPE_UNKNOWN;
		if(sysName != null) {
			usedSystemType = convertSystemNameToType(sysName);
		}
		else {
			usedSystemType = this.systemType;
		}

		switch(usedSystemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			// When no key is stored, ipAddr becomes null and the port takes the fixed default
			// written in each call. The serial types default to 0, which getConnectionDesc shows
			// as unknown. Loading a network type leaves comPort as it was, and the reverse also
			// holds.
			this.ipAddr = prefs.get("ipAddrECOS", null);
			this.ipPort = prefs.getInt("ipPortECOS", 15471);
			break;
		case SYSTEM_TYPE_Z21:
			this.ipAddr = prefs.get("ipAddrZ21", null);
			this.ipPort = prefs.getInt("ipPortZ21", 21105);
			break;
		case SYSTEM_TYPE_DR5000_Z21MODE:
			this.ipAddr = prefs.get("ipAddrDR5000Z21Mode", null);
			this.ipPort = prefs.getInt("ipPortDR5000Z21Mode", 21105);
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
			this.ipAddr = prefs.get("ipAddrDR5000XpressNet", null);
			this.ipPort = prefs.getInt("ipPortDR5000XpressNet", 5550);
			break;
		case SYSTEM_TYPE_LENZLAN:
			this.ipAddr = prefs.get("ipAddrXpressNet", null);
			this.ipPort = prefs.getInt("ipPortXpressNet", 5550);
			break;
		case SYSTEM_TYPE_MXULFA:
			this.comPort = prefs.getInt("comPort", 0);
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO: 
			this.comPort = prefs.getInt("comPort", 0);
			break;
		case SYSTEM_TYPE_LENZUSB:
			this.comPort = prefs.getInt("comPortLenz", 0);
			break;
		case SYSTEM_TYPE_PRODIGY:
			this.comPort = prefs.getInt("comPortProdigy", 0);
			break;
		case SYSTEM_TYPE_LOCONET:
			this.comPort = prefs.getInt("comPort", 0);	
		default:
			break;
		}
	}

	/**
	 * Only SYSTEM_TYPE_DR5000_Z21MODE returns true; plain SYSTEM_TYPE_Z21 and every other type
	 * return false.
	 */
	public boolean needRegularStateQuery() {
		boolean ret = false;
		switch(this.systemType) {
		case SYSTEM_TYPE_DR5000_Z21MODE:
			ret = true;
			break;
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
		case SYSTEM_TYPE_LENZUSB:
		case SYSTEM_TYPE_PRODIGY:	
		case SYSTEM_TYPE_LENZLAN:
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
			ret = false;
			break;
		case SYSTEM_TYPE_MXULFA:
		case SYSTEM_TYPE_Z21:
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3: 
		case SYSTEM_TYPE_SPROGNANO:
		case SYSTEM_TYPE_LOCONET:
		
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Only the z21, xPressNetCOM, prodigyCOM and xPressNetSocket drivers are asked for a loco's
	 * state. Every other type does nothing.
	 */
	public void requestLocoState(final int address) {
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
		case SYSTEM_TYPE_MXULFA: 
			break;
		case SYSTEM_TYPE_DR5000_Z21MODE:
		case SYSTEM_TYPE_Z21:
			this.z21.requestLocoState(address);
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:
			break;
		case SYSTEM_TYPE_LENZUSB:
			this.xPressNetCOM.requestLocoState(address);
			break;
		case SYSTEM_TYPE_PRODIGY:
			this.prodigyCOM.requestLocoState(address);
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LENZLAN:
			this.xPressNetSocket.requestLocoState(address);
			break;
		case SYSTEM_TYPE_LOCONET:
			break;
		default:
			break;
		}
	}

	public boolean isTrackOn() {
		// The local connected hides the field, so the field is read as this.connected. For
		// non-socket types the connected flag is ignored. For example, a SYSTEM_TYPE_Z21 that is
		// not connected reports false even with the state ON, while a SPROG type with the state ON
		// reports true.
		boolean connected = ((getConnectionType(this.systemType) != CONN_TYPE_SHARED_SOCKET) ||
				    (this.connected));
		
	    return (  connected && this.trackPowerState == DCCSystem.POWER_STATE_ON);
	}
	
	// system listeners
	List<SystemListener> systemListeners;
	
	public void addSystemListener(SystemListener lsnr) {
		this.systemListeners.add(lsnr);
	}
	
	public void removeSystemListener(SystemListener lsnr) {
		this.systemListeners.remove(lsnr);
	}
	
	/**
	 * Each listener receives only trackPowerState, in the order the listeners were added.
	 */
	public void notifyAllSystemListeners() {
		if(this.systemListeners == null || this.systemListeners.isEmpty()) {
			return;
		}
		
		Iterator<SystemListener> sIterator = this.systemListeners.iterator();
		while(sIterator.hasNext()) {
			SystemListener lsnr = sIterator.next();
			
			// just do power for now
			lsnr.powerChange(this.trackPowerState);
		}
	
	}

	/**
	 * The user's pomRead flag is passed on only for the ecos, MXULFA and z21 types. Every other
	 * type, LocoNet included, returns false.
	 */
	public boolean usePomRead() {
		boolean ret = false;
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			ret = this.pomRead;
			break;
		case SYSTEM_TYPE_MXULFA:
			ret = this.pomRead;
			break;
		case SYSTEM_TYPE_DR5000_Z21MODE:
		case SYSTEM_TYPE_Z21:
			ret = this.pomRead;
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:
			ret = false;
			break;
		case SYSTEM_TYPE_LENZUSB:
			ret = false;
			break;
		case SYSTEM_TYPE_PRODIGY:
			ret = false;
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LENZLAN:	
			ret = false;
			break;
		case SYSTEM_TYPE_LOCONET:
			ret = false;
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	
	/**
	 * Takes a display name, not a type code. It is true for the MXULFA, Z21 and ecos types and
	 * false for all others, and a null name throws inside convertSystemNameToType.
	 */
	public boolean supportsPomRead(String system) {
		boolean res = false;
		int sysType = convertSystemNameToType(system);
		switch(sysType) {
		case SYSTEM_TYPE_UNKNOWN:
			break;
		case SYSTEM_TYPE_MXULFA: 
			res = true;
			break;
		case SYSTEM_TYPE_DR5000_Z21MODE:
		case SYSTEM_TYPE_Z21:
			res = true;
			break;
		case SYSTEM_TYPE_ECOS: 
		case SYSTEM_TYPE_PIKO_SMART: 
			res = true;
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE: 
		case SYSTEM_TYPE_LENZLAN: 
		case SYSTEM_TYPE_LENZUSB:
		case SYSTEM_TYPE_LOCONET:
			res = false;
		default:
			break;
		}
		
		return res;
	}
	
	/**
	 * Matches usePomRead, except that LocoNet also passes on the pomWrite flag.
	 */
	public boolean usePomWrite() {
		boolean ret = false;
		switch(this.systemType) {
		case SYSTEM_TYPE_ECOS:
		case SYSTEM_TYPE_PIKO_SMART:
			ret = this.pomWrite;
			break;
		case SYSTEM_TYPE_MXULFA:
			ret = this.pomWrite;
			break;
		case SYSTEM_TYPE_DR5000_Z21MODE:
		case SYSTEM_TYPE_Z21:
			ret = this.pomWrite;
			break;
		case SYSTEM_TYPE_SPROG2: 
		case SYSTEM_TYPE_SPROG3:
		case SYSTEM_TYPE_SPROGNANO:
			ret = false;
			break;
		case SYSTEM_TYPE_LENZUSB:
			ret = false;
			break;
		case SYSTEM_TYPE_PRODIGY:
			ret = false;
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE:
		case SYSTEM_TYPE_LENZLAN:	
			ret = false;
			break;
		case SYSTEM_TYPE_LOCONET:
			ret = this.pomWrite;	
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	
	/**
	 * Matches supportsPomRead, except that LocoNet also reports true. Its case then continues into
	 * the default branch, which only ends the switch.
	 */
	public boolean supportsPomWrite(String system) {
		boolean res = false;
		int sysType = convertSystemNameToType(system);
		switch(sysType) {
		case SYSTEM_TYPE_UNKNOWN:
			break;
		case SYSTEM_TYPE_MXULFA: 
			res = true;
			break;
		case SYSTEM_TYPE_DR5000_Z21MODE:
		case SYSTEM_TYPE_Z21:
			res = true;
			break;
		case SYSTEM_TYPE_ECOS: 
		case SYSTEM_TYPE_PIKO_SMART: 
			res = true;
			break;
		case SYSTEM_TYPE_DR5000_XPRESSNETMODE: 
		case SYSTEM_TYPE_LENZLAN: 
		case SYSTEM_TYPE_LENZUSB:
			res = false;
			break;
		case SYSTEM_TYPE_LOCONET:
			res = true;
		default:
			break;
		}
		
		return res;
	}
	
}
