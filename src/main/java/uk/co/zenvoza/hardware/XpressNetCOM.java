package uk.co.zenvoza.hardware;

import java.util.ArrayList;
import java.util.Arrays;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Hardware interface for Lenz LI-USB - XpressNet direct over serial port
 * 
 * Port-level stuff as for Prodigy, messages as XpressNetSocket: FF FE, XpressNet header, data, XOR.
 * Replies come back as FF FE, broadcasts as FF FD.
 */
public class XpressNetCOM
{
	DCCSystem dccSystem;
	
	/*
	 * Error codes
	 */
	private static final int DCCPORT_ERROR_LENZ_NF                    = -1;
	private static final int DCCPORT_ERROR_OPENCOMMSTATE              = -2;
	private static final int DCCPORT_ERROR_NOTCONNECTED               = -5;
	private static final int DCCPORT_ERROR_FAILEDCOMMQUERYRECV        = -7;
	private static final int DCCPORT_ERROR_FAILEDREADCVRECV           = -10;
	private static final int DCCPORT_ERROR_WRITECVNOTOK               = -13;
	private static final int DCCPORT_ERROR_LAYOUTOFF                  = -15;
	private static final int DCCPORT_ERROR_LAYOUTON                   = -16;
	private static final int DCCPORT_ERROR_SPEEDSTEP                  = -17;
	
	/**
	 * 25 ms x 200 retries = 5 seconds before command gives up.
	 */
	private static final int   WAITEVENT_SLEEP_PERIOD = 25; // for event waiters
	private static final int   WAITEVENT_MAX_RETRIES  = 200; // for event waiter - 5 secs
	
	// the "command accepted" reply
	private static final byte[] OK_REPLY = xnMsg(0x01, 0x04);
	
	// internals for managing the receive buffer
	private SerialPort      serialPort = null;
	private SerialPortEventListener portListener;
	/**
	 * Only the listener and cleanUpConnection touch this. A partial message waits here for the
	 * next receive event.
	 */
	private byte[]          recBuf = new byte[0];  // bytes received, not yet a whole message
	
	/**
	 * command writes this after the mask, and the listener reads it first, so the mask the
	 * listener sees always belongs to it.
	 */
	private volatile byte[]  expectedData;     // expected reply, null when not waiting
	private String           expectedDataMask; // 'Y' = byte must match
	private volatile boolean waitingForEventHappened;
	private volatile byte[]  gotWaitedForData; // null if the command station refused the command
	
	// address for use with state manipulation at top level
	private int      mostRecentAddress;
	
	private static boolean log = true;

	/**
	 * Constructor for class - with all the port level functions.
	 */
	public XpressNetCOM(DCCSystem dccSystem)
	{
		this.dccSystem = dccSystem;
	}

	//---------------------------------------------------------------------------------
	// BASEPORT
	
	/**
	 * Called to find the LI-USB on the specified comm port number
	 * 
	 *  @param useThisSpecificPort is port to try to use, 0 to 255
	 *  @return the actual comm port number it was found on, or -1 for none
	 */
	private int findLenzPort(int useThisSpecificPort)
	{
		// Only a number above 0 can match. 0 or less always ends in not found.
		String wantPortName = "COM"+useThisSpecificPort;
		String[] portList = SerialPortList.getPortNames();       // get list of ALL ports on this machine
		for (int portLoop = 0; portList != null && portLoop < portList.length; portLoop++)
		{
			SerialPort chkSerialPort = new SerialPort(portList[portLoop]);
			if (useThisSpecificPort > 0 && wantPortName.equals(chkSerialPort.getPortName()))
			{
				serialPort = chkSerialPort;
				return useThisSpecificPort;
			}
		}
		DCCSystem.latestCommMsg = "ERROR: XpressNetCOM.findLenzPort - port not found: "+wantPortName;
		System.out.println(DCCSystem.latestCommMsg);
		return DCCPORT_ERROR_LENZ_NF;
	}
	
	/**
	 * Open the port: 57600 baud, 8 data bits, 1 stop bit, no parity, RTS/CTS handshake
	 */
	private int open()
	{
		System.out.println("XpressNetCOM.open");
		try
		{
			// The last 0 means no parity.
			if (!serialPort.openPort() || !serialPort.setParams(57600, 8, 1, 0))
			{
				DCCSystem.latestCommMsg = "ERROR: XpressNetCOM.open - open/setParams on port failed";
				System.out.println(DCCSystem.latestCommMsg);
				return DCCPORT_ERROR_OPENCOMMSTATE;
			}
			serialPort.setRTS(true);
			serialPort.setDTR(true);
			// RTS and DTR are raised before hardware handshaking is turned on.
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
			// The listener must exist before it is added to the port.
			createPortListener();
			serialPort.addEventListener(portListener, SerialPort.MASK_RXCHAR);
		}
		catch (SerialPortException e)
		{
			DCCSystem.latestCommMsg = "ERROR: XpressNetCOM.open - exception opening port - "+e;
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
		return 1;
	}
	
	/**
	 * Function for managing incoming data: collect bytes, cut out each whole message
	 */
	void createPortListener()
	{
		portListener = new SerialPortEventListener(){
		public void serialEvent(SerialPortEvent event) 
		{
			// serialPort is null after cleanUpConnection, and events that arrive then are dropped.
			if (!event.isRXCHAR() || event.getEventValue() < 1 || serialPort == null) return;
			try 
			{
				byte[] got = serialPort.readBytes(event.getEventValue());
				// The new bytes go after the leftovers from the previous event.
				byte[] buf = Arrays.copyOf(recBuf, recBuf.length + got.length);
				System.arraycopy(got, 0, buf, recBuf.length, got.length);
				while (true)
				{
					// resync: drop anything before FF FE (reply) or FF FD (broadcast)
					int start = 0;
					// Stops at FF FE, at FF FD, or at an FF that is the last byte, since its
					// second byte may not have come yet. Everything before it is dropped.
					while (start < buf.length && (buf[start] != (byte)0xFF ||
							(start+1 < buf.length && buf[start+1] != (byte)0xFE && buf[start+1] != (byte)0xFD)))
						start++;
					buf = Arrays.copyOfRange(buf, start, buf.length);
					// An empty or partial message stays in recBuf until more bytes arrive.
					if (checkForIncompleteMsg(buf)) break;
					// A message is FF FE, the header byte, (header & 0x0F) data bytes and the XOR.
					// E.g. header 0x62 gives 2+4 = 6 bytes.
					int len = (buf[2] & 0x0F) + 4;
					processIncomingMessage(Arrays.copyOf(buf, len));
					buf = Arrays.copyOfRange(buf, len, buf.length);
				}
				recBuf = buf;
			} 
			catch (SerialPortException ex)
			{
				System.out.println("RXCHAR exception - "+ex);
			}
		}};
	}	

	/**
	 * One whole message: the awaited reply, a refusal of the awaited command, or for XpressNetSocket to handle
	 */
	private void processIncomingMessage(byte[] msg)
	{
		if (log) System.out.println("XpressNetCOM.recv "+bytesToString(msg));
		byte[] exp = expectedData;
		if (exp != null)
		{
			// A refusal ends the wait whatever was expected.
			boolean refused = (msg[2] == 0x61 && msg[3] == (byte)0x82);  // instruction not supported
			// Mask positions count from the FF FE prefix, and only 'Y' positions are compared. So
			// a broadcast (FF FD) never matches. E.g. the status wait checks FF FE 62 22 and
			// ignores the state byte and the XOR.
			boolean matches = !refused && exp.length <= msg.length;
			for (int c = 0; matches && c < expectedDataMask.length(); c++)
				if (expectedDataMask.charAt(c) == 'Y' && exp[c] != msg[c])
					matches = false;
			if (refused || matches)
			{
				// This is cleared before the flag is set, so a second matching message goes to the
				// socket handler.
				expectedData = null;
				gotWaitedForData = refused ? null : msg;
				waitingForEventHappened = true; // kick - go get the result
				return;
			}
		}
		// Broadcasts and any reply nobody is waiting for.
		dccSystem.xPressNetSocket.handleIncomingMessage(msg);
	}

	/**
	 * Build a message: FF FE, the XpressNet bytes, XOR of the XpressNet bytes
	 */
	private static byte[] xnMsg(int... xBytes)
	{
		// The XOR byte starts as 0 in the new array. E.g. xnMsg(0x21, 0x24) gives FF FE 21 24 05.
		byte msgS[] = new byte [xBytes.length+3];
		msgS[0] = (byte)0xFF;
		msgS[1] = (byte)0xFE;
		for (int i = 0; i < xBytes.length; i++)
		{
			msgS[i+2] = (byte)xBytes[i];
			msgS[msgS.length-1] ^= msgS[i+2];
		}
		return msgS;
	}
	
	/**
	 * Send a command and wait (5 secs at most) for the reply that matches expected/mask
	 * 
	 * @return the reply, or null if none came, the command station refused it or the send failed
	 */
	private byte[] command(byte[] expected, String mask, int... xBytes)
	{
		byte msgS[] = xnMsg(xBytes);
		if (log) System.out.println("XpressNetCOM.sendMsg "+bytesToString(msgS));
		// All wait state is set before the write, so a reply that arrives during the write is
		// still caught. expectedData is set last.
		waitingForEventHappened = false;
		gotWaitedForData = null;
		expectedDataMask = mask;
		expectedData = expected;
		boolean sent = false;
		try
		{
			sent = serialPort.writeBytes(msgS);
		}
		catch (SerialPortException e)
		{
			System.out.println("ERROR: XpressNetCOM.sendMsg - exception writing - "+e);
		}
		// There is no wait at all when the write failed or threw.
		for (int retries = 0; sent && !waitingForEventHappened && retries < WAITEVENT_MAX_RETRIES; retries++)
		{
			try {Thread.sleep(WAITEVENT_SLEEP_PERIOD);}
			catch (InterruptedException e) {}
		}
		// A reply that arrives after this goes to the socket handler.
		expectedData = null;
		// A timeout and a refusal both give null.
		return waitingForEventHappened ? gotWaitedForData : null;
	}
	
	private boolean checkPort(String who)
	{
		if (serialPort != null) return true;
		DCCSystem.latestCommMsg = "ERROR: XpressNetCOM."+who+" - port not available";
		System.out.println(DCCSystem.latestCommMsg);
		return false;
	}

	// the same address bytes and trace text as ProdigyCOM
	public static byte calcAddrHI(int addr)
	{
		return ProdigyCOM.calcAddrHI(addr);
	}
	
	public static byte calcAddrLO(int addr)
	{
		return ProdigyCOM.calcAddrLO(addr);
	}
	
	/**
	 * @return true if the first message in msg (with or without FF FE / FF FD in front) is not all there yet
	 */
	public static boolean checkForIncompleteMsg(byte[] msg)
	{
		// Under 3 bytes is always incomplete, as the header byte may not be there yet.
		if (msg == null || msg.length < 3) return true;
		// Works with or without the prefix. E.g. FF FE 62 .. is complete at 2+1+2+1 = 6 bytes.
		int hdr = (msg[0] == (byte)0xFF && (msg[1] == (byte)0xFE || msg[1] == (byte)0xFD)) ? 2 : 0;
		// header byte, (header & 0x0F) data bytes, XOR
		return msg.length < hdr + (msg[hdr] & 0x0F) + 2;
	}
	
	public static String bytesToString(byte[] msg)
	{
		return ProdigyCOM.bytesToString(msg);
	}

	//---------------------------------------------------------------------------------
	// TOP-level code to interface to XpressNet functions
	//---------------------------------------------------------------------------------

	public void cleanUpConnection()
	{
		// Errors are ignored, so the port is always dropped. recBuf is emptied, so old bytes never
		// start the next connection's first message.
		if (serialPort == null) return;
		try
		{
			serialPort.removeEventListener();
		}
		catch (SerialPortException e) {}
		try
		{
			serialPort.closePort();
		}
		catch (SerialPortException e) {}
		serialPort = null;
		recBuf = new byte[0];
	}
	
	/**
	 * Open the port and ask the command station for its status and XpressNet version
	 * 
	 * @return the XpressNet version (0x36 = 3.6), or negative for error
	 */
	public int connect(int comPort)
	{
		System.out.println("XpressNetCOM.connect(COM"+comPort+")");
		// findLenzPort returns comPort only when the port is found. open returns 1 or a negative
		// number.
		if (findLenzPort(comPort) != comPort || open() < 0)
		{
			cleanUpConnection();
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
		// The status reply must start 62 22, and the mask skips the state byte after it. The
		// version is asked for only after a status reply; its reply starts 63 21 with the version
		// at [4].
		byte[] status = command(xnMsg(0x62, 0x22, 0), "YYYY", 0x21, 0x24);
		byte[] version = (status == null) ? null : command(xnMsg(0x63, 0x21, 0, 0), "YYYY", 0x21, 0x21);
		if (version == null)
		{
			DCCSystem.latestCommMsg = "ERROR: XpressNetCOM.connect - no reply to status/version request";
			System.out.println(DCCSystem.latestCommMsg);
			cleanUpConnection();
			return DCCPORT_ERROR_FAILEDCOMMQUERYRECV;
		}
		System.out.println("XpressNetCOM.connect - OK XVer="+UDPSocket.hex(version[4]));
		// The system is marked connected before the socket handler takes up the power state from
		// the status reply.
		dccSystem.setConnectedState(true);
		dccSystem.xPressNetSocket.handleIncomingMessage(status);	// takes up the power state
		return UDPSocket.unsign(version[4]);
	}

	public int disconnect()
	{
		cleanUpConnection();
		dccSystem.setConnectedState(false);
		return 0;
	}

	/**
	 * Called to set the layout power (track power) On or Off
	 *   
	 * @param OnOrOff true to turn layout on, False to turn off
	 * @return  0 for success
	 */
	public int setLayoutPower(boolean OnOrOff)
	{
		System.out.println("XpressNetCOM.setLayoutPower("+OnOrOff+")");
		if (!checkPort("setLayoutPower")) return DCCPORT_ERROR_NOTCONNECTED;
		
		// Makes sure the list exists before notifyStopAll runs.
		if (DCCLocoState.locoStates == null)
			DCCLocoState.locoStates = new ArrayList<DCCLocoState>();
		
		// need to force the throttles for all current locoState items to zero speed...
		if (!OnOrOff)
			DCCLocoState.notifyStopAll();
		
		// Speed commands after this use address -1 until setCurrentAddress is called.
		mostRecentAddress = -1; // setCurrentAddress required to set any other value
		
		// 21 81 turns power on and 21 80 turns it off. A timeout or a refusal gives the matching
		// error.
		if (command(OK_REPLY, "YYYYY", 0x21, OnOrOff ? 0x81 : 0x80) == null)
			return OnOrOff ? DCCPORT_ERROR_LAYOUTON : DCCPORT_ERROR_LAYOUTOFF;
		return 0;
	}

	/**
	 * Called to set the loco address to be used for direction and speed
	 *   
	 * @param addr   loco address to use
	 * @return  the loco address you provided, or a negative number for error
	 */
	public int setCurrentAddress(int addr)
	{
		// The address is stored even when the loco state cannot be found or added.
		mostRecentAddress = addr;
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(addr, false);
		if (lState == null)
		{
			System.out.println("ERROR: setCurrentAddress - Failed to find/register locoState");
			return -1;
		}
		return addr;
	}

	/**
	 * Called to set the current address locomotive forwards/reverse and speed step (128 steps)
	 *   
	 * @param dir   either 'F' or 'B'
	 * @param speed speed range 0 to 127 - ONLY IF VALID address was provided earlier in call to setCurrentAddress
	 * @return  0 for success, or a negative number for error
	 */
	public int setCurrentSpeedAndDir(char dir, int speed)
	{
		if (log) System.out.println("XpressNetCOM.setCurrentSpeedAndDir(ADDR="+mostRecentAddress+" DIR="+dir+" SPEED="+speed+")");
		if (!checkPort("setCurrentSpeedAndDir")) return DCCPORT_ERROR_NOTCONNECTED;
		
		// The speed is cut to 7 bits, and bit 7 is set for 'F'; any other dir is reverse. E.g. 'F'
		// at 64 gives 0xC0, and speed 128 wraps to 0.
		if (command(OK_REPLY, "YYYYY", 0xE4, 0x13, calcAddrHI(mostRecentAddress), calcAddrLO(mostRecentAddress),
				(speed & 0x7F) | ((dir == 'F') ? 0x80 : 0)) == null)
		{
			System.out.println("ERROR: setCurrentSpeedAndDir - Failed to set dir/speed");
			return DCCPORT_ERROR_SPEEDSTEP;
		}
		
		// The local state changes only after the command station has accepted the command.
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(mostRecentAddress, false);
		if (lState == null)
		{
			System.out.println("ERROR: setCurrentSpeedAndDir - Failed to find/register locoState");
			return -1;
		}
		lState.setSpeed(speed, false);
		lState.setDirection(dir, false);
		return 0;
	}

	/**
	 * Called to set the locomotive function (F) keys F0 to F28, in 5 groups
	 * 
	 * @param addr   loco address to use
	 * @param keys   F0 onwards as Y or N chars
	 * @return  the resulting fkey string, or null for error
	 */
	public String setCurrentFKeys(int addr, String keys)
	{
		if (log) System.out.println("XpressNetCOM.setCurrentFKeys("+addr+", [\""+keys+"\"])");
		mostRecentAddress = addr;
		if (!checkPort("setCurrentFKeys")) return null;
		
		// keys not given are treated as off
		String newKeys = (keys == null) ? "" : keys;
		while (newKeys.length() < 29) newKeys = newKeys + "N";
		
		// F0-F4 (F0 is 0x10, F1-F4 bits 0-3), F5-F8, F9-F12, F13-F20, F21-F28
		int[] group = {0x20, 0x21, 0x22, 0x23, 0x28};
		// Keys are padded with 'N' to 29 (F0-F28). Extra characters stay in newKeys but are never
		// sent. E.g. "YY" gives 0x11 for the first group.
		int[] fVal = {keyBits(newKeys, 1, 4) | ((newKeys.charAt(0) == 'Y') ? 0x10 : 0),
			keyBits(newKeys, 5, 4), keyBits(newKeys, 9, 4), keyBits(newKeys, 13, 8), keyBits(newKeys, 21, 8)};
		// Groups go in order. A failure returns at once, with the earlier groups already set and
		// the local state untouched.
		for (int g = 0; g < group.length; g++)
		{
			if (command(OK_REPLY, "YYYYY", 0xE4, group[g], calcAddrHI(addr), calcAddrLO(addr), fVal[g]) == null)
			{
				System.out.println("ERROR: setCurrentFKeys - Failed to set fkeys group "+UDPSocket.hex((byte)group[g]));
				return null;
			}
		}
		
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(addr, false);
		if (lState == null)
		{
			System.out.println("ERROR: setCurrentFKeys - Failed to find/register locoState");
			return null;
		}
		lState.setFKeys(newKeys, false);
		return lState.getFKeys();
	}
	
	// bits 0.. for the keys from first on, 'Y' = 1
	private static int keyBits(String keys, int first, int count)
	{
		// E.g. keyBits("NYYN", 1, 3) = 3: bits 0 and 1, for keys 1 and 2.
		int bits = 0;
		for (int b = 0; b < count; b++)
			if (keys.charAt(first+b) == 'Y')
				bits |= 1 << b;
		return bits;
	}
	
	// 'Y'/'N' for bits 0 to count-1
	private static String keyFlags(byte bits, int count)
	{
		String keys = "";
		// Only bits 0 to count-1 are read, so the sign of bits does not matter. E.g.
		// keyFlags(0x05, 4) gives "YNYN".
		for (int b = 0; b < count; b++)
			keys = keys + (((bits >> b) & 1) != 0 ? "Y" : "N");
		return keys;
	}

	/**
	 * Called to get the value of a Configuration Variable (CV), direct mode on the programming track
	 * 
	 * @return  the value of the CV being read (0 to 255), or a negative number for error
	 */
	public int getCVValue(int CVNumber, boolean isFirstItem, boolean isLastItem)
	{
		System.out.println("XpressNetCOM.getCVValue(CV#"+CVNumber+" isFirst="+isFirstItem+" isLast="+isLastItem+")");
		// newValue -1 makes programCV a read.
		return programCV(CVNumber, -1, isLastItem);
	}

	/**
	 * Called to write a CV value, direct mode on the programming track, and read back the result
	 * 
	 * @return  0 for success
	 */
	public int writeCVValue(int CVNumber, int CVNewValue, boolean isFirstItem, boolean isLastItem)
	{
		System.out.println("XpressNetCOM.writeCVValue(CV#"+CVNumber+"="+CVNewValue+" isFirst="+isFirstItem+" isLast="+isLastItem+")");
		// Only the low 8 bits are written and compared, so 256 writes 0 and expects 0 back.
		int v = programCV(CVNumber, CVNewValue & 0xFF, isLastItem);
		if (v < 0 || v == (CVNewValue & 0xFF)) return (v < 0) ? v : 0;
		DCCSystem.latestCommMsg = "ERROR: XpressNetCOM.writeCVValue - CV"+CVNumber+" reads back "+v;
		System.out.println(DCCSystem.latestCommMsg);
		return DCCPORT_ERROR_WRITECVNOTOK;
	}

	/**
	 * Read (newValue -1) or write a CV, then request the service mode result
	 * 
	 * @return  the value the command station reports for the CV, or negative for error
	 */
	private int programCV(int CVNumber, int newValue, boolean isLastItem)
	{
		// Numbers above 999 are refused before the port is checked.
		if (CVNumber > 999)
		{
			DCCSystem.latestCommMsg = "ERROR: XpressNetCOM - paged CVs (>999) not supported for XpressNet";
			System.out.println(DCCSystem.latestCommMsg);
			return -1;
		}
		if (!checkPort("programCV")) return DCCPORT_ERROR_NOTCONNECTED;
		
		// CV 256-511 etc. go in the low bits of the instruction
		int cvHi = (CVNumber >> 8) & 0x03;
		// Bits 8-9 of the CV number go into the instruction. E.g. CV 300 gives cvHi 1 and cvLow
		// 44, so a read is sent as 22 19 2C.
		int cvLow = CVNumber & 0xFF;
		byte[] sent = (newValue < 0) ? command(OK_REPLY, "YYYYY", 0x22, 0x18 | cvHi, cvLow)
			: command(OK_REPLY, "YYYYY", 0x23, 0x1C | cvHi, cvLow, newValue);
		// The result request goes out only if the command was accepted. Its reply, 63 (14|cvHi)
		// cvLow, carries the value at [5]. The reply to the leave command below is not checked.
		byte[] msgR = (sent == null) ? null : command(xnMsg(0x63, 0x14 | cvHi, cvLow, 0), "YYYYY", 0x21, 0x10);
		
		// leave service mode after the last CV, or on failure
		if (msgR == null || isLastItem)
			command(OK_REPLY, "YYYYY", 0x21, 0x81);
		if (msgR == null)
		{
			DCCSystem.latestCommMsg = "ERROR: XpressNetCOM - no service mode result for CV"+CVNumber;
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_FAILEDREADCVRECV;
		}
		System.out.println("XpressNetCOM - CV"+CVNumber+" has value "+UDPSocket.unsign(msgR[5]));
		return UDPSocket.unsign(msgR[5]);
	}
	
	/**
	 * Ask the command station for the speed, direction and function keys of a loco
	 */
	public void requestLocoState(int addr)
	{
		if (log) System.out.println("XpressNetCOM.requestLocoState("+addr+")");
		if (!checkPort("requestLocoState")) return;
		
		// part 1: speed/dir at [4], F0-F4 at [5], F5-F12 at [6]; part 2: F13-F20 at [4], F21-F28 at [5]
		byte[] msgRP1 = command(xnMsg(0xE4, 0, 0, 0, 0), "YYY", 0xE3, 0x00, calcAddrHI(addr), calcAddrLO(addr));
		byte[] msgRP2 = (msgRP1 == null) ? null
			: command(xnMsg(0xE3, 0x52, 0, 0), "YYYY", 0xE3, 0x09, calcAddrHI(addr), calcAddrLO(addr));
		if (msgRP2 == null)
		{
			System.out.println("ERROR: XpressNetCOM.requestLocoState - no loco info");
			return;
		}
		
		// F0 is bit 4 of [5] and F1-F4 are its bits 0-3. This gives a 29-character F0-F28 string
		// in the order setCurrentFKeys reads.
		String fKeys = keyFlags((byte)(msgRP1[5] >> 4), 1) + keyFlags(msgRP1[5], 4) + keyFlags(msgRP1[6], 8)
			+ keyFlags(msgRP2[4], 8) + keyFlags(msgRP2[5], 8);
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(addr, false);
		if (lState != null)
		{
			// Same encoding as setCurrentSpeedAndDir: bits 0-6 are the speed, and bit 7 is set for
			// 'F'.
			lState.setSpeed(msgRP1[4] & 0x7F, false);
			lState.setDirection(((msgRP1[4] & 0x80) != 0) ? 'F' : 'B', false);
			lState.setFKeys(fKeys, false);
		}
	}
}
