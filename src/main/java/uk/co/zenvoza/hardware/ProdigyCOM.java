package uk.co.zenvoza.hardware;

import java.util.ArrayList;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Hardware interface for Prodigy - direct over serial port
 * 
 * This is the home of the port-level stuff.
 *
 */
public class ProdigyCOM
{
	DCCSystem dccSystem;
	
	/*
	 * Error codes
	 * 
	 */
	private static final int DCCPORT_ERROR_PRODIGY_NF                 = -1;
	private static final int DCCPORT_ERROR_OPENCOMMSTATE              = -2;
	private static final int DCCPORT_ERROR_SETCOMMSTATE               = -3;
	private static final int DCCPORT_ERROR_SETCOMMTIMEOUTS            = -4;
	private static final int DCCPORT_ERROR_NOTCONNECTED               = -5;
	private static final int DCCPORT_ERROR_FAILEDCOMMQUERYSEND        = -6;
	private static final int DCCPORT_ERROR_FAILEDCOMMQUERYRECV        = -7;
	private static final int DCCPORT_ERROR_DEVICEISNOTPRODIGY         = -8;
	private static final int DCCPORT_ERROR_FAILEDREADCVSEND           = -9;
	private static final int DCCPORT_ERROR_FAILEDREADCVRECV           = -10;
	private static final int DCCPORT_ERROR_FAILEDWRITECVSEND          = -11;
	private static final int DCCPORT_ERROR_FAILEDWRITECVRECV          = -12;
	private static final int DCCPORT_ERROR_WRITECVNOTOK               = -13;
	private static final int DCCPORT_ERROR_CHOOSEADDRESS              = -14;
	private static final int DCCPORT_ERROR_LAYOUTOFF                  = -15;
	private static final int DCCPORT_ERROR_LAYOUTON                   = -16;
	private static final int DCCPORT_ERROR_SPEEDSTEP                  = -17;
	private static final int DCCPORT_ERROR_FUNCNOTIMPL                = -18;
	private static final int DCCPORT_ERROR_13FUNCSREQD               = -19;
	private static final int DCCPORT_ERROR_FKEY0TO4               = -20;
	private static final int DCCPORT_ERROR_FKEY5TO8               = -21;
	private static final int DCCPORT_ERROR_FKEY9TO12              = -22;
	private static final int DCCPORT_ERROR_FKEY13TO20             = -23;
	private static final int DCCPORT_ERROR_FKEY21TO28             = -24;
	private static final int DCCPORT_ERROR_FAILED                 = -25;
	
	private static final int  READ_TIMEOUT_MS                 = 500;
	private static final int  READ_RETRIES                    = 4;
	
	// internals for managing the receive buffer
	private SerialPort      serialPort = null;
	private  SerialPortEventListener portListener;
	
	private byte[][] recData;
	private boolean  recBufMutex;
	private static final int   MAX_REC_BUFS = 1000;
	private int      recBufSz;
	private static final int   SLEEP_PERIOD = 25; // for send/recv waiters
	private static final int   MAX_RETRIES  = 100; // for recv waiter
	private static final int   MAX_REC_RETRIES  = 200; // for recv waiter
	private static final int   MAX_WAITS  = 10; // for recv waiter
	private static final int   WAITEVENT_SLEEP_PERIOD = 25; // for event waiters
	private static final int   WAITEVENT_MAX_RETRIES  = 200; // for event waiter
	
	private byte [][] expectedData;     // expected replies
	private String[] expectedDataMask;  // per expected reply: 'Y' = byte must match
	private int      expectedMsgCount;  // number of expected replies set up
	
	public boolean    waitingForEventHappened;
	private byte []  gotWaitedForData;  // MUST be copied before use
	private static final int MAX_EXPECTED_BUFS = 20;
	
	// special handling for max bytes in message
	static byte []           oneMsg = null;
	static final int PCKT_TOO_LONG  = -2;
	static final int PCKT_INVALID   = -1;
	static final int PCKT_NO_DATA   =  0;
	static final int PCKT_POLL_CAB1 =  1;
	static final int PCKT_POLL_CAB2 =  2;
	static final int PCKT_POLL_CAB3 =  3;
	static final int PCKT_POLL_CAB4 =  4;
	static final int PCKT_POLL_CAB5 =  5;
	static final int PCKT_POLL_CAB6 =  6;
	static final int PCKT_POLL_CAB7 =  7;
	static final int PCKT_POLL_CAB8 =  8;
	static final int PCKT_POLL_CAB9 =  9;
	static final int PCKT_CLOCK     = 10;
	
	static final int PCKT_MULTIPLE_THROTTLE = 20;
	static final int PCKT_SINGLE_THROTTLE   = 21;
	static final int PCKT_DUNNO1            = 30;
	static final int PCKT_DUNNO2            = 31;
	
	private  String lastRecvErr;  // last receive error, reported on failed waits

	// address for use with state manipulation at top level
	private int      mostRecentAddress;

	/**
	 * Constructor for class - with all the port level functions.
	 */
	public ProdigyCOM(DCCSystem dccSystem)
	{
		this.dccSystem = dccSystem;
	}

	//---------------------------------------------------------------------------------
	// BASEPORT
	
	/**
	 * Called to find a Prodigy device on the specified comm port number
	 * 
	 *  @param useThisSpecificPort is port to try to use, 0 to 255
	 *  @return the actual comm port number it was found on, or -1 for none
	 *
	 */
	public int findProdigyPort(int useThisSpecificPort)
	{
		// The flag starts true, so this can only switch logging on.
		String envValue = System.getenv("DCCPORT_LOG");
		if ((envValue != null) && (envValue.length() > 0) && (envValue.charAt(0) == 'Y'))
			log = true;

		System.out.println("Prodigy.findProdigyPort(" + useThisSpecificPort + ")");
				
		// get the device name for the port
		String[] portList = SerialPortList.getPortNames();       // get list of ALL ports on this machine
		if (portList == null)
		{
			System.out.println("ERROR: Prodigy.findProdigyPort - no ports found");
			return DCCPORT_ERROR_PRODIGY_NF;
		}
		
		if (portList.length == 0)
		{
			System.out.println("ERROR: Prodigy.findProdigyPort - no ports available");
			return DCCPORT_ERROR_PRODIGY_NF;
		}
		
		String  wantPortName = null;
		
		// A port number of 0 or less leaves wantPortName null, so nothing matches and -1 is
		// returned.
		if (useThisSpecificPort > 0)
		{
			wantPortName = "COM"+useThisSpecificPort;
		}
		
		for (int portLoop = 0; portLoop < portList.length; portLoop++)
		{
			SerialPort   chkSerialPort = new SerialPort(portList[portLoop]);
			String chkPortName   = chkSerialPort.getPortName(); // from API
			if (wantPortName != null)
			{
				// The name must match exactly, so 3 needs a port listed as "COM3"; port names not
				// of the COMn form never match.
				if ((chkPortName != null) && (wantPortName.compareTo(chkPortName) == 0))
				{
					System.out.println("Prodigy.findProdigyPort - port found ok: "+wantPortName);
					// Kept for open(); serialPort is only replaced when a port matches.
					serialPort = chkSerialPort;
					return useThisSpecificPort;
				}
			}
		}
			
		System.out.println("ERROR: Prodigy.findProdigyPort - port not found: "+wantPortName);
		return DCCPORT_ERROR_PRODIGY_NF;
	}
	
	/**
	 * Open a port for communication
	 */
	public int open()
	{
		System.out.println("Prodigy.open");
		if (serialPort == null)
		{
			System.out.println("ERROR: Prodigy.open - port not available");
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
		
		if (serialPort.isOpened())
		{
			System.out.println("ERROR: Prodigy.open - port already open elsewhere - cannot open again");
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
    
		try
		{
			if (!serialPort.openPort())
			{
				System.out.println("ERROR: Prodigy.open - open failed");
				return DCCPORT_ERROR_OPENCOMMSTATE;
			}
    	
			// The jSSC order is baud, data bits, stop bits, parity: 38400 baud, 8 data bits, 1
			// stop bit, parity code 1 (odd).
			if (!serialPort.setParams(38400, 8, 1, 1))
			{
				System.out.println("ERROR: Prodigy.open - setParms on port failed");
				cleanUpPort();
				return DCCPORT_ERROR_OPENCOMMSTATE;
			}
    	
		}
		catch (SerialPortException e)
		{
			System.out.println("ERROR: Prodigy.open - exception opening port - "+e);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
		
		try
		{
			serialPort.setRTS(true);
		}
		catch (SerialPortException e)
		{
			System.out.println("ERROR: Prodigy.open - exception in setRTS - "+e);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
		
		try
		{
			serialPort.setDTR(true);
		}
		catch (SerialPortException e)
		{
			System.out.println("ERROR: Prodigy.open - exception in setDTR - "+e);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
		
		try
		{
			// 0 is jSSC's FLOWCONTROL_NONE.
			serialPort.setFlowControlMode(0);
		}
		catch (SerialPortException e)
		{
			System.out.println("ERROR: Prodigy.open - exception in setFlowControlMode - "+e);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
		
		System.out.println("port open... checking Prodigy...");
    	
		// Receive state is reset before the listener is attached, so the first event starts with
		// empty buffers.
		recData = new byte [MAX_REC_BUFS][];
		recBufMutex = false;
		DCCLocoState.locoStateMutex = false;
		recBufSz = 0;

		int mask = SerialPort.MASK_RXCHAR;
		try
		{
			serialPort.setEventsMask(mask);
		}
		catch (SerialPortException e1)
		{
			e1.printStackTrace();
		}
		// now - we can setup our event stuff
		
		createPortListener();
		if (portListener != null)
		{
			try
			{
				serialPort.addEventListener(portListener);
				System.out.println("added port listener: "+portListener);
			}
			catch (SerialPortException e1)
			{
				e1.printStackTrace();
			}
		}
		
		System.out.println("Prodigy.open");
		// connect stores this 1 as systemVersion, and any value above 0 there counts as connected.
		// Failures in setting the event mask or adding the listener are only printed and do not
		// change this result.
		return 1;
	}
	
	
	/**
	 * Internal function to close the port if faults occur during opening
	 */
	boolean cleanUpPort()
	{
		System.out.println("Prodigy.cleanUpPort");
		if (serialPort == null) return false;
		if (portListener != null)
		{
			try
			{
				serialPort.removeEventListener();
			}
			catch (SerialPortException e)
			{
				System.out.println("ERROR: Prodigy.cleanUpPort exception - "+e);
			}
			portListener = null;
		}
		try
		{
			return serialPort.closePort();
		}
		catch (SerialPortException e2)
		{
			System.out.println("ERROR: Prodigy.cleanUpPort - closePort exception - "+e2);
			return false;
		}
	}
	
	/**
	 * Function for managing each incoming message
	 * 
	 * We always read one byte at a time, as that way we can be sure to "see"
	 * messages in real sequence - collecting bytes until a packet type is recognised
	 */
	void createPortListener()
	{
		expectedData = new byte [MAX_EXPECTED_BUFS][];
		expectedDataMask = new String[MAX_EXPECTED_BUFS];
		expectedMsgCount = 0;
		
		portListener = new SerialPortEventListener(){
		public void serialEvent(SerialPortEvent event) 
		{
			if (log) System.out.println("EVENT type="+event.getEventType()+" event="+event);
			if(event.isRXCHAR())//If data is available
			{
				// The count of bytes waiting. They are read one at a time so each byte is
				// classified before the next one is added.
				int sz = event.getEventValue();
				try 
				{
					while (sz > 0)
					{
						if (serialPort == null) return;
						
						byte oneB[] = serialPort.readBytes(1);
						oneMsg = appendByte(oneMsg, oneB[0]);

						int pcktType = checkForIncompleteMsg(oneMsg);
						if (pcktType != PCKT_INVALID)
						{
							waitRecBufMutex();
							if (recBufSz < MAX_REC_BUFS)
							{
								// copy the one we got...
								recData[recBufSz] = new byte [oneMsg.length];
								for (int bL = 0; bL < oneMsg.length; bL++)
									recData[recBufSz][bL] = oneMsg[bL];
								recBufSz++;  // move pointer to next buf to use...
								processIncomingMessages(pcktType);
								freeRecBufMutex();
								
								// Reset only after a recognised packet has been stored;
								// unrecognised bytes keep building up until they match or become
								// too long.
								oneMsg = null; // and we just start a new one!
							}
						}
						sz--;
					}
				} 
				catch (SerialPortException ex)
				{
					if (serialPort == null) return;
					System.out.println("RXCHAR exception - "+ex);
				}
			}
			else if(event.isCTS())//If CTS line has changed state
			{
				if (event.getEventValue() == 1)//If line is ON
				{
					if (log) System.out.println("CTS - ON");
				}
				else //If line is OFF
				{
					if (log) System.out.println("CTS - OFF");
				}
			}
			else if(event.isDSR())///If DSR line has changed state
			{
				if (event.getEventValue() == 1)//If line is ON
				{
					if (log) System.out.println("DSR - ON");
				}
				else //If line is OFF
				{
					if (log) System.out.println("DSR - OFF");
				}
			}

		}};
	}	

	/**
	 * Returns a new array one byte longer; null input gives a 1-byte array.
	 */
	protected byte[] appendByte(byte[] msg, byte newB)
	{
		if (msg == null)
		{
			byte []littleOne = new byte [1];
			littleOne[0] = newB;
			return littleOne;
		}
		
		byte []resBytes = new byte [msg.length+1];
		for (int bL = 0; bL < msg.length; bL++)
			resBytes[bL] = msg[bL];
		resBytes[msg.length] = newB;
		return resBytes;
	}

	private String pkctTypeAsTxt(int pcktType)
	{
		switch (pcktType)
		{
		case PCKT_POLL_CAB1: return "Poll Cab 1";
		case PCKT_POLL_CAB2: return "Poll Cab 2";
		case PCKT_POLL_CAB3: return "Poll Cab 3";
		case PCKT_POLL_CAB4: return "Poll Cab 4";
		case PCKT_POLL_CAB5: return "Poll Cab 5";
		case PCKT_POLL_CAB6: return "Poll Cab 6";
		case PCKT_POLL_CAB7: return "Poll Cab 7";
		case PCKT_POLL_CAB8: return "Poll Cab 8";
		case PCKT_POLL_CAB9: return "Poll Cab 9";
		case PCKT_MULTIPLE_THROTTLE: return "Multiple Throttle";
		case PCKT_SINGLE_THROTTLE: return "Single Throttle";
		case PCKT_CLOCK: return "Clock";
		case PCKT_DUNNO1: return "Dunno1";
		case PCKT_DUNNO2: return "Dunno2";
		
		case PCKT_TOO_LONG: return "Too Long";
		case PCKT_NO_DATA: return "No Data";
		}
		return "Unkowwn";
	}


	/**
	 * Called after every received byte with the bytes gathered so far; PCKT_INVALID means keep
	 * collecting. Patterns are tried shortest first, so a 2-byte match is returned before any
	 * longer pattern sharing those two bytes gets a chance. Once more than 15 bytes build up
	 * without a match, the buffer is returned as PCKT_TOO_LONG, which caps a message at 16 bytes.
	 */
	public static int checkForIncompleteMsg(byte[] msg)
	{
		// we got called because we got some more hex data
		// if we have nothing it looks bad - discard this!!
		if (msg == null) return PCKT_INVALID;

		// we try to match recognisable packet types
		if (msg.length < 2) return PCKT_INVALID;
		if ((msg[0] == 0x00) && (msg[1] == 0x00))
			return PCKT_NO_DATA;

		if ((msg[0] == (byte)0xF8) && (msg[1] == 0x01))
			return PCKT_DUNNO2;

		// need at least 4 bytes to check value types
		if (msg.length < 4) return PCKT_INVALID;
		
		if ((msg[0] == (byte)0xdd) && (msg[1] == 0x00) && (msg[2] == (byte)0xdd) && (msg[3] == 0x00))
			return PCKT_MULTIPLE_THROTTLE;

		if ((msg[0] == 0x22) && (msg[1] == 0x00) && (msg[2] == 0x22) && (msg[3] == 0x00))
			return PCKT_SINGLE_THROTTLE;

		if ((msg[0] == 0x00) && (msg[1] == 0x00) && (msg[2] == 0x80) && (msg[3] == 0x01))
			return PCKT_DUNNO1;

		// need at least 6 bytes to check value types
		if (msg.length < 6) return PCKT_INVALID;

		if ((msg[0] ==  1) && (msg[1] ==  1) && (msg[2] ==  1) && (msg[3] ==  0) && (msg[4] ==  1) && (msg[5] ==  0))
			return PCKT_POLL_CAB1;

		if ((msg[0] ==  2) && (msg[1] ==  1) && (msg[2] ==  2) && (msg[3] ==  0) && (msg[4] ==  2) && (msg[5] ==  0))
			return PCKT_POLL_CAB2;

		if ((msg[0] ==  3) && (msg[1] ==  1) && (msg[2] ==  3) && (msg[3] ==  0) && (msg[4] ==  3) && (msg[5] ==  0))
			return PCKT_POLL_CAB3;

		if ((msg[0] ==  4) && (msg[1] ==  1) && (msg[2] ==  4) && (msg[3] ==  0) && (msg[4] ==  4) && (msg[5] ==  0))
			return PCKT_POLL_CAB4;

		if ((msg[0] ==  5) && (msg[1] ==  1) && (msg[2] ==  5) && (msg[3] ==  0) && (msg[4] ==  5) && (msg[5] ==  0))
			return PCKT_POLL_CAB5;

		if ((msg[0] ==  6) && (msg[1] ==  1) && (msg[2] ==  6) && (msg[3] ==  0) && (msg[4] ==  6) && (msg[5] ==  0))
			return PCKT_POLL_CAB6;

		if ((msg[0] ==  7) && (msg[1] ==  1) && (msg[2] ==  7) && (msg[3] ==  0) && (msg[4] ==  7) && (msg[5] ==  0))
			return PCKT_POLL_CAB7;

		if ((msg[0] ==  8) && (msg[1] ==  1) && (msg[2] ==  8) && (msg[3] ==  0) && (msg[4] ==  8) && (msg[5] ==  0))
			return PCKT_POLL_CAB8;

		if ((msg[0] ==  9) && (msg[1] ==  1) && (msg[2] ==  9) && (msg[3] ==   0) && (msg[4] ==  9) && (msg[5] ==  0))
			return PCKT_POLL_CAB9;

		// don;t know if the MSB may bve anything - X
		if ((msg[0] ==  0) && (msg[1] ==  1) && (msg[2] !=  msg[0]) && (msg[3] ==  0) && (msg[5] ==  0))
			return PCKT_CLOCK;

		if (msg.length > 15) return PCKT_TOO_LONG;
		
		return PCKT_INVALID;
	}
	
	/**
	 * Each stored buffer is first offered to the expectation list, then to handleIncomingMessage.
	 * A slot is emptied before matching and refilled only with unconsumed bytes, so the inner loop
	 * runs until nothing is left in that slot.
	 */
	protected void processIncomingMessages(int pcktType)
	{
		// we get called to process a possibly-large number of messages
		if (recBufSz > 0)
		{
			// we MUST process any expected msgs first - as this may set up for a match/wait
			
			for (int r = 0; r < recBufSz; r++)
			{
				boolean moreHere = true;
				while (moreHere)
				{
					if (recData[r] != null)
					{
						// we need to copy the data here - in case we discard any at "front" of message and the rest match
						// in which case we wandt the original buffer too!
						byte resB[] = new byte [recData[r].length];
						for (int i = 0; i < recData[r].length; i++)
							resB [i] = recData [r] [i];
						recData[r] = null;
						boolean handled = false;
						
						if (expectedMsgCount > 0)
						{
							for (int i = 0; i < expectedMsgCount; i++)
							{
								System.out.println("    compare expected["+i+"] "+bytesToString(expectedData[i])+" vs "+bytesToString(resB)+" mask: "+expectedDataMask[i]);
								// An entry is tried only when both its mask and its expected bytes
								// fit within the received message, so a short reply can never
								// match a longer expectation.
								if ((expectedData[i] != null) && (expectedDataMask[i] != null) && (expectedDataMask[i].length() <= resB.length) && (expectedData[i].length <= resB.length))
								{
								    boolean matches = true;
									for (int c = 0; c < expectedDataMask[i].length(); c++)
									{
										// Only 'Y' positions are compared; any other mask
										// character, such as '?', accepts any byte there.
										switch (expectedDataMask[i].charAt(c))
										{
										case 'Y':
											if (expectedData[i][c] != resB[c])
												matches = false;
											break;
										}
										if (!matches) break;
									}
									if (matches)
									{
										// we found a matching expected item!
										// we need to keep the remainder, if any
										if (expectedData[i].length < resB.length)
										{
											byte [] remainder = new byte [resB.length - expectedData[i].length];
											for (int b = 0; b < remainder.length; b++)
												remainder[b] = resB [ b+expectedData[i].length];
											recData[r] = new byte [remainder.length];
											for (int b = 0; b < remainder.length; b++)
												recData[r] [b] = remainder [b];
										}
										else
										{
											recData[r] = null;
											moreHere = false;
										}
										
										// The whole received message is handed over, including any
										// remainder, and a fresh copy is made so later changes to
										// resB cannot reach the waiter.
										gotWaitedForData = new byte [resB.length];
										for (int c = 0; c < resB.length; c++)
											gotWaitedForData [c] = resB [c];
										handled = true;
										// Expectations are one-shot: the first match clears the
										// list, so any repeat of that reply goes to
										// handleIncomingMessage.
										expectedMsgCount = 0;
										waitingForEventHappened = true; // kick - go get the result
										System.out.println("    got expected: "+bytesToString(gotWaitedForData));
										break;
									}
								}
							}
						}
						
						if (!handled)
						{
							// messages not claimed more than once...
							recData[r] = handleIncomingMessage(resB, pcktType);	// can buffer if required - will give us back what it does not claim
							if (recData[r] == null)
								moreHere = false;
						}
					}
				}
				
				// All slots have been drained by now, so the next stored message starts at slot 0.
				if (r == recBufSz-1)
					recBufSz = 0;
			} 
		}
	}
	
	/**
	 * This is a plain flag, not a lock. After about 100 × 25 ms = 2.5 s the wait gives up and
	 * takes the flag anyway.
	 */
	private void waitRecBufMutex()
	{
		int retries = 0;
		while (recBufMutex)
		{
			try {Thread.currentThread().sleep(SLEEP_PERIOD);}
			catch (InterruptedException e) {}
			retries++;
			if (retries > MAX_RETRIES) break;
		}
		recBufMutex = true;
		return;
	}
	
	private void freeRecBufMutex()
	{
		recBufMutex = false;		
	}

	/**
	 * Polls for up to about 201 × 25 ms ≈ 5 s and returns null on timeout. The caller must fill
	 * the expectation list and clear waitingForEventHappened before sending.
	 */
	private byte[] waitForExpectedMsg()
	{
		// we get called with expected entries already set up
		// we now wait for a message to input that matches one (ANY ONE) of the expectation list...
		int retries = 0;
		gotWaitedForData = null;
		while (!waitingForEventHappened)
		{
			try {Thread.currentThread().sleep(WAITEVENT_SLEEP_PERIOD);}
			catch (InterruptedException e) {}
			retries++;
			if (retries > WAITEVENT_MAX_RETRIES) break;
		}
		
		return gotWaitedForData;
	}

	/**
	 * Addresses below 100 get a zero high byte. Otherwise 0xC0 is added to the high byte: 1234
	 * (0x04D2) gives 0xC4 and 100 (0x0064) gives 0xC0.
	 */
	static byte calcAddrHI(int addr)
	{
		if (addr < 100)
			return (byte)0;
		int hi =  ((addr&0x0000ff00) + 0xC000) >> 8;
		return (byte)hi;
	}
	
	/**
	 * Below 100 the address itself is used; otherwise the low 8 bits, so 1234 gives 0xD2.
	 */
	static byte calcAddrLO(int addr)
	{
		if (addr < 100)
			return (byte)addr;
		int lo = (addr&0x000000ff);
		return (byte)lo;
	}
	/**
	 * Ask for status on current comm port, so caller knowns if it IS open
	 * 
	 * @return 0 if open, negative if not available
	 */
	public int getPortStatus()
	{
		System.out.println("Prodigy.getPortStatus");
		if (serialPort == null)
		{
			System.out.println("ERROR: Prodigy.getPortStatus - port not available");
			return DCCPORT_ERROR_NOTCONNECTED;
		}
		
		if (!serialPort.isOpened())
		{
			System.out.println("ERROR: Prodigy.getPortStatus - port already open elsewhere - cannot open again");
			return DCCPORT_ERROR_NOTCONNECTED;
		}
    	
		System.out.println("Prodigy.getPortStatus - OK");
		return 0;
	}
	
	/**
	 * Close down any current port that is open
	 * 
	 * @return 0 if closed OK or no port was open, negative for error
	 */
	public int close()
	{
		System.out.println("Prodigy.close");
		if (serialPort == null)
		{
			System.out.println("ERROR: Prodigy.close - port not available");
			return DCCPORT_ERROR_NOTCONNECTED;
		}
		
		if (!serialPort.isOpened())
		{
			System.out.println("ERROR: Prodigy.close - port is not open - cannot close");
			// A port that isn't open counts as closed successfully.
			return 0;
		}
    	
		if (!cleanUpPort())
		{
			System.out.println("ERROR: Prodigy.close - port failed to close");
	    	return DCCPORT_ERROR_FAILED;
		}
		
		System.out.println("Prodigy.close - OK");
		// Cleared so a later connect has to find the port again.
		serialPort = null;
		return 0;
	}
	

	/**
	 * Send message to port, unsigned bytes as numbers 0 to 255
	 */
	private String sendMsg(byte msgS[])
	{
		if (log)
		{
			String debugTxt = "Prodigy.sendMsg - len="+msgS.length+" data="+bytesToString(msgS);
			System.out.println(debugTxt);
		}
		if (serialPort == null)
		{
			return "ERROR: sendMsg failed - port not open";
		}
		
		try
		{
			// null means sent; any other return is the error text.
			if (serialPort.writeBytes(msgS))
			{
				return null;
			}
			else
			{
				return "failed write";
			}
		}
		catch (SerialPortException e)
		{
			return "exception writing - "+e;
		}
	}
	
	//---------------------------------------------------------------------------------
	// TOP-level code to interface to Prodigy functions
	//---------------------------------------------------------------------------------
	
	// java bytes are signed - convert to unsigned values (0 -> 255)

	private static short GetValueFromMsg(byte b)
	{
		return UDPSocket.unsign(b);
	}
	
	public static byte convertNibbleToHexChar(short nibble)
	{
		switch (nibble)
		{
		case 1: return (byte)'1';
		case 2: return (byte)'2';
		case 3: return (byte)'3';
		case 4: return (byte)'4';
		case 5: return (byte)'5';
		case 6: return (byte)'6';
		case 7: return (byte)'7';
		case 8: return (byte)'8';
		case 9: return (byte)'9';
		case 10: return 'A';
		case 11: return 'B';
		case 12: return 'C';
		case 13: return 'D';
		case 14: return 'E';
		case 15: return 'F';
		}
		
		// Anything outside 1..15, including 0 and negatives, gives '0'.
		return (byte) '0';
	}
	
	/**
	 * Called to set the loco address to be used for direction, speed and F-keys
	 * 
	 * Prodigy needs to know the currently active address for these new commands
	 *   
	 * @param addr   loco address to use
	 * @return  the loco address you provided, or a negative number for error
	 */
	public int setCurrentAddress(int addr)
	{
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
	 * Called to set the current address locomotive forwards/reverse and speed step
	 *   
	 * @param dir   either 'F' or 'R'
	 * @param speed speed range 0 to 127 - ONLY IF VALID address was provided earlier in call to setCurrentAddress
	 * @return  0 for success, or a negative number for error
	 */
	public int setCurrentSpeedAndDir(char dir, int speed)
	{
		int rc = setLocoSpeed(mostRecentAddress, dir, speed);

		// On success setLocoSpeed returns the requested step itself, so any other value is an
		// error code. The loco state is updated only after the frame has been sent.
		if (rc != speed)
		{
			System.out.println("ERROR: setCurrentSpeedAndDir - Failed to set dir/speed rc="+rc);
			return -1;
		}
		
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
	 * Called to set the current address locomothive function (F) keys - for ALL FUNCTIONS SUPPORTED
	 * 
	 * @param addr   loco address to use
	 * @param keys   F0 onwards as Y or N chars
	 * @return  the resulting fkey string, or null for error
	 */
	public String setCurrentFKeys(int addr, String keys)
	{
		mostRecentAddress = addr;
		int rc = allFKeys(mostRecentAddress, keys);
		
		if (rc < 0)
		{
			System.out.println("ERROR: setCurrentFKeys - Failed to set fkeys rc="+rc);
			return null;
		}

		int useAddr = addr;
		if (useAddr < 1)
			useAddr = mostRecentAddress;
		
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(useAddr, false);
		if (lState == null)
		{
			System.out.println("ERROR: setCurrentFKeys - Failed to find/register locoState");
			return null;
		}
		if (keys != null)
		{
			// Padded to 29 characters, F0..F28, with missing keys off.
			String newKeys = keys;
			while (newKeys.length() < 29) newKeys = newKeys + "N";
			lState.setFKeys(newKeys, false);
		}
		else
		{
			lState.setFKeys("NNNNNNNNNNNNNNNNNNNNNNNNNNNNN", false);
		}
		
		return lState.getFKeys();
	}
	
	/**
	 * Called to get the value of a Configuration Variable (CV)
	 * 
	 * @param CVNumber   CVnumber to read
	 * @return  the value of the CV being read (0 to 255), or a negative number for error
	 */
	public int getCVValue(int CVNumber)
	{
		System.out.println("Prodigy.getCVValue("+CVNumber+")");
		if (CVNumber > 999)
		{
			DCCSystem.latestCommMsg = "ERROR: Prodigy.readCVValue - paged CVs (>999) not supported for Prodigy";
			System.out.println(DCCSystem.latestCommMsg);
			return -1;
		}
		
		if (serialPort == null)
		{
			System.out.println("ERROR: Prodigy.getCVValue - port not available");
			return -1;
		}
		
		switchPowerBackOn();	// just to be sure... no harm done if already on

		// The expectation is set and the flag cleared before the request is sent, so a reply
		// arriving straight after the write can already be matched.
		expectedMsgCount = 0;
		expectedData[expectedMsgCount] = new byte [8];
		expectedData[expectedMsgCount][0] = (byte)0x66;
		expectedData[expectedMsgCount][1] = (byte)0x00;
		expectedData[expectedMsgCount][2] = (byte)0x66;
		expectedData[expectedMsgCount][3] = (byte)0x00;
		
		expectedData[expectedMsgCount][4] = (byte)0x00;
		expectedData[expectedMsgCount][5] = (byte)0x00;
		expectedData[expectedMsgCount][6] = (byte)0x00;
		expectedData[expectedMsgCount][7] = (byte)0x00;
		// The reply is 8 bytes long and only its first four must match; the CV value is taken from
		// offset 4.
		expectedDataMask[expectedMsgCount] = "YYYY????";
		expectedMsgCount++;
		waitingForEventHappened = false;

		// Frame layout: a 4-byte header, then each value byte followed by a 0 pad byte, the
		// checksum at length-2 and a final 0.
		byte msgS[] = new byte [10];
		msgS[0] = (byte)0x43;
		msgS[1] = (byte)0x00;
		msgS[2] = (byte)0x43;
		msgS[3] = (byte)0x00;
		// hi byte of cv
		msgS[4] = (byte)(CVNumber >> 8);
		msgS[5] = 0;
		// low byte of cv
		msgS[6] = (byte)(CVNumber & 0xff);
		msgS[7] = 0;
		msgS[8] = calcCheckSum(msgS);
		msgS[9] = 0;
		String err = sendMsg(msgS);
		if (err != null)
		{
			System.out.println("ERROR: Prodigy.getCVValue - failed sending - "+err);
			switchPowerBackOn();
			return DCCPORT_ERROR_FAILEDREADCVSEND;
		}
		
		byte msgR[] = waitForExpectedMsg();
		if (msgR == null)
		{
			System.out.println("ERROR: Prodigy.getCVValue - failed recv - "+lastRecvErr);
			switchPowerBackOn();
			return DCCPORT_ERROR_FAILEDREADCVRECV;
		}
		
		// Unsigned, so the value returned is 0..255 and can't be mistaken for a negative error
		// code.
		short v = GetValueFromMsg(msgR[4]);
		System.out.println("Prodigy.getCVValue - CV"+CVNumber+" read with value " + v);
		switchPowerBackOn();
		return v;
	}
	
	
	/**
	 * Fills the checksum slot (length-2) in place and also returns it. The checksum is the XOR of
	 * the bytes at even offsets from 4 up to, but not including, length-2; odd offsets are the
	 * zero padding. For a 14-byte speed frame to address 3, forward step 10, it is 0x00 ^ 0x03 ^
	 * 0x8A ^ 0x02 = 0x8B. The frame must be at least 5 bytes long.
	 */
	private static byte calcCheckSum(byte[] xData)
	{
	 	// calculate the checksum - XOR of every other byte from position 4, excluding the last 2 (checksum slot)
    	int pos = 4;
    	int chk = UDPSocket.unsign(xData[pos]);
    	
    	String checksumDebug = "ChkSum[";
    	checksumDebug = checksumDebug+" "+UDPSocket.hex(xData[pos]);
    	pos += 2;
    	while (pos < xData.length-2)
    	{
    		chk = chk ^ UDPSocket.unsign(xData[pos]);
        	checksumDebug = checksumDebug+" "+UDPSocket.hex(xData[pos]);
    		pos += 2;
    	}
    	
    	xData[xData.length-2] = (byte)chk;
    	checksumDebug = checksumDebug+"} gives "+xData[xData.length-2]+" from int "+chk;
        	
    	System.out.println("CHKSUM: "+checksumDebug);

		return xData[xData.length-2];
	}


	/**
	 * Called to write a CV value
	 * 
	 * @param CVNumber   CVnumber to write
	 * @param CVNewValue  CV value (0 to 255) to write into the CV specified
	 * @return  0 for success
	 */
	public int writeCVValue(int CVNumber, int CVNewValue)
	{
		System.out.println("Prodigy.writeCVValue("+CVNumber+", "+CVNewValue+")");
		if (CVNumber > 999)
		{
			DCCSystem.latestCommMsg = "ERROR: Prodigy.writeCVValue - paged CVs (>999) not supported for Prodigy";
			System.out.println(DCCSystem.latestCommMsg);
			return -1;
		}
		
		if (serialPort == null)
		{
			System.out.println("ERROR: Prodigy.writeCVValue - port not available");
			return -1;
		}

		expectedMsgCount = 0;
		expectedData[expectedMsgCount] = new byte [4];
		expectedData[expectedMsgCount][0] = (byte)0x33;
		expectedData[expectedMsgCount][1] = (byte)0x00;
		expectedData[expectedMsgCount][2] = (byte)0x33;
		expectedData[expectedMsgCount][3] = (byte)0x00;
		expectedDataMask[expectedMsgCount] = "YYYY";
		expectedMsgCount++;
		waitingForEventHappened = false;

		byte msgS[] = new byte [12];
		msgS[0] = (byte)0x24;
		msgS[1] = (byte)0x00;
		msgS[2] = (byte)0x24;
		msgS[3] = (byte)0x00;
		// hi byte of cv
		msgS[4] = (byte)(CVNumber >> 8);
		msgS[5] = 00;
		// low byte of cv
		msgS[6] = (byte)(CVNumber & 0xff);
		msgS[7] = 00;
		// data value
		msgS[8] = (byte)(CVNewValue & 0xff);
		msgS[9] = 00;
		
		msgS[10] = calcCheckSum(msgS);
		msgS[11] = 00;

		String err = sendMsg(msgS);
		if (err != null)
		{
			System.out.println("ERROR: Prodigy.writeCVValue - failed sending result request - "+err);
			switchPowerBackOn();
			return DCCPORT_ERROR_FAILEDWRITECVSEND;
		}
		
		byte msgR[] = waitForExpectedMsg();
		if (msgR == null)
		{
			System.out.println("ERROR: Prodigy.writeCVValue - failed recv - "+lastRecvErr);
			switchPowerBackOn();
			return DCCPORT_ERROR_FAILEDREADCVRECV;
		}
		
		System.out.println("Prodigy.writeCVValue - CV"+CVNumber+" - recvd ack of pgm cmd send");
		switchPowerBackOn();
		return 0;
	}

	/**
	 * Sends the same frame as setLayoutPower(true); the send result is not checked.
	 */
	private void switchPowerBackOn()
	{
		byte msgS[] = new byte [8];
		msgS[0] = (byte)0x82;
		msgS[1] = (byte)0x00;
		msgS[2] = (byte)0x82;
		msgS[3] = (byte)0x00;
		
		msgS[4] = (byte)0x82;
		msgS[5] = (byte)0x00;
		msgS[6] = (byte)0x82;
		msgS[7] = (byte)0x00;
		
		sendMsg(msgS);
	}
	
	/**
	 * Called to set the layout power (track power) On or Off
	 *   
	 * @param OnOrOff true to turn layout on, False to turn off
	 * @return  0 for success
	 */
	public int setLayoutPower(boolean OnOrOff)
	{
		System.out.println("Prodigy.setLayoutPower("+OnOrOff+")");

		if (serialPort == null)
		{
			System.out.println("ERROR: Prodigy.setLayoutPower - port not available");
			return -1;
		}
		
		if (DCCLocoState.locoStates == null)
			DCCLocoState.locoStates = new ArrayList<DCCLocoState>();
		
		if (OnOrOff)
		{
			// need 0x82 4 times
			byte msgS[] = new byte [8];
			msgS[0] = (byte)0x82;
			msgS[1] = (byte)0x00;
			msgS[2] = (byte)0x82;
			msgS[3] = (byte)0x00;
			
			msgS[4] = (byte)0x82;
			msgS[5] = (byte)0x00;
			msgS[6] = (byte)0x82;
			msgS[7] = (byte)0x00;
			
			String err = sendMsg(msgS);
			if (err != null)
			{
				System.out.println("ERROR: Prodigy.setLayoutPower(on) - failed sending - "+err);
				return DCCPORT_ERROR_LAYOUTON;
			}
		}
		else
		{
			// need to force the throttles for all current locoState items to zero speed...
			
			DCCLocoState.notifyStopAll();
			
			// need 0x92 4 times
			byte msgS[] = new byte [8];
			msgS[0] = (byte)0x92;
			msgS[1] = (byte)0x00;
			msgS[2] = (byte)0x92;
			msgS[3] = (byte)0x00;
			
			msgS[4] = (byte)0x92;
			msgS[5] = (byte)0x00;
			msgS[6] = (byte)0x92;
			msgS[7] = (byte)0x00;
			
			String err = sendMsg(msgS);
			if (err != null)
			{
				System.out.println("ERROR: Prodigy.setLayoutPower(off) - failed sending - "+err);
				return DCCPORT_ERROR_LAYOUTOFF;
			}
		}
		
		mostRecentAddress = -1; // setCurrentAddress required to set any other value
		
		System.out.println("Prodigy.setLayoutPower - OnOrOff="+OnOrOff+" OK");
		return 0;
	}


	/**
	 * Called to set the loco speed and direction - IMPLEMENTS CORE API command
	 *   
	 * @param LocoAddress is loco address value 1 - 9999
	 * @param FwdOrRev either 'F' or 'R'
	 * @param SpeedStep is speed step in range 0 to 127 according to FwdOrRev above
	 * @return  the speed step (from above) or negative error code
	 */
	private int setLocoSpeed(int LocoAddress, char FwdOrRev, int SpeedStep)
	{
		if (log) System.out.println("Prodigy.setLocoSpeed(ADDR="+LocoAddress+" DIR="+FwdOrRev+" SPEED="+SpeedStep+")");

		if (serialPort == null)
		{
			System.out.println("ERROR: Prodigy.setLocoSpeed - port not available");
			return -1;
		}

		// Bits 0-6 carry the step and bit 7 is set for forward. Step 10 gives 0x8A forward and
		// 0x0A for any other direction character; step 200 is masked to 72.
		byte dirSpeed = (byte)(SpeedStep&0x7f);
		if (FwdOrRev == 'F')
			dirSpeed |= 0x80;
		
		byte msgS[] = new byte [14];
		msgS[0] = (byte)0x25;
		msgS[1] = (byte)0x00;
		msgS[2] = (byte)0x25;
		msgS[3] = (byte)0x00;
		msgS[4] = calcAddrHI(LocoAddress);
		msgS[5] = (byte)0x00;
		msgS[6] = calcAddrLO(LocoAddress);
		msgS[7] = (byte)0x00;
		msgS[8] = dirSpeed;
		msgS[9] = (byte)0x00;
		msgS[10] = 0x02;
		msgS[11] = (byte)0x00;
		msgS[12] = calcCheckSum(msgS);
		msgS[13] = (byte)0;
		
		String err = sendMsg(msgS);
		if (err != null)
		{
			System.out.println("ERROR: Prodigy.setLocoSpeed - failed sending - "+err);
			return DCCPORT_ERROR_LAYOUTOFF;
		}

		// no speed value returned - may be acked??? Best ignored...
		
		return SpeedStep;
	}
	
	private int  allFKeys(int LocoAddress, String OnOrOff)
	{
		if (OnOrOff == null)
			OnOrOff = "NNNNNNNNNNNNNNNNNNNNNNNNNNNNN";
		// At least F0..F12 must be given, or -19 is returned before anything is sent.
		if (OnOrOff.length() < 13)
		{
	    	return DCCPORT_ERROR_13FUNCSREQD;
		}
		if (log) System.out.println("Prodigy.allFKeys("+LocoAddress+", [\""+OnOrOff+"\"])");

		if (serialPort == null)
		{
			System.out.println("ERROR: Prodigy.allFKeys - port not available");
			return -1;
		}

		// keys not given are treated as off
		while (OnOrOff.length() < 29)
			OnOrOff = OnOrOff + "N";

		// The first group puts F0 in bit 4 and F1..F4 in bits 0..3 under the 0x80 group bits, so
		// "YNNNY" gives 0x80 | 0x10 | 0x08 = 0x98.
		byte fVal = (byte)0x80;
		if (OnOrOff.charAt(0) == 'Y')
			fVal |= 0x10;
		if (OnOrOff.charAt(4) == 'Y')
			fVal |= 0x08;
		if (OnOrOff.charAt(3) == 'Y')
			fVal |= 0x04;
		if (OnOrOff.charAt(2) == 'Y')
			fVal |= 0x02;
		if (OnOrOff.charAt(1) == 'Y')
			fVal |= 0x01;
		
		byte msgS[] = new byte [12];
		msgS[0] = (byte)0x34;
		msgS[1] = (byte)0x00;
		msgS[2] = (byte)0x34;
		msgS[3] = (byte)0x00;
		msgS[4] = calcAddrHI(LocoAddress);
		msgS[5] = (byte)0x00;
		msgS[6] = calcAddrLO(LocoAddress);
		msgS[7] = (byte)0x00;
		msgS[8] = fVal;
		msgS[9] = (byte)0x00;
		msgS[10] = calcCheckSum(msgS);
		msgS[11] = (byte)0;
		
		sendMsg(msgS);
		
		// now F5 to F8
		fVal = (byte)0xb0;
		if (OnOrOff.charAt(8) == 'Y')
			fVal |= 0x08;
		if (OnOrOff.charAt(7) == 'Y')
			fVal |= 0x04;
		if (OnOrOff.charAt(6) == 'Y')
			fVal |= 0x02;
		if (OnOrOff.charAt(5) == 'Y')
			fVal |= 0x01;
		
		msgS = new byte [12];
		msgS[0] = (byte)0x44;
		msgS[1] = (byte)0x00;
		msgS[2] = (byte)0x44;
		msgS[3] = (byte)0x00;
		msgS[4] = calcAddrHI(LocoAddress);
		msgS[5] = (byte)0x00;
		msgS[6] = calcAddrLO(LocoAddress);
		msgS[7] = (byte)0x00;
		msgS[8] = fVal;
		msgS[9] = (byte)0x00;
		msgS[10] = calcCheckSum(msgS);
		msgS[11] = (byte)0;
		
		sendMsg(msgS);
		
		// now F9 to F12
		fVal = (byte)0xa0;
		if (OnOrOff.charAt(12) == 'Y')
			fVal |= 0x08;
		if (OnOrOff.charAt(11) == 'Y')
			fVal |= 0x04;
		if (OnOrOff.charAt(10) == 'Y')
			fVal |= 0x02;
		if (OnOrOff.charAt(9) == 'Y')
			fVal |= 0x01;
		
		msgS = new byte [12];
		msgS[0] = (byte)0x54;
		msgS[1] = (byte)0x00;
		msgS[2] = (byte)0x54;
		msgS[3] = (byte)0x00;
		msgS[4] = calcAddrHI(LocoAddress);
		msgS[5] = (byte)0x00;
		msgS[6] = calcAddrLO(LocoAddress);
		msgS[7] = (byte)0x00;
		msgS[8] = fVal;
		msgS[9] = (byte)0x00;
		msgS[10] = calcCheckSum(msgS);
		msgS[11] = (byte)0;
		
		sendMsg(msgS);
		
		// now F13 to F16 (4 funcs)
		fVal = (byte)0xd0;
		if (OnOrOff.charAt(16) == 'Y')
			fVal |= 0x08;
		if (OnOrOff.charAt(15) == 'Y')
			fVal |= 0x04;
		if (OnOrOff.charAt(14) == 'Y')
			fVal |= 0x02;
		if (OnOrOff.charAt(13) == 'Y')
			fVal |= 0x01;
		
		msgS = new byte [12];
		msgS[0] = (byte)0x74;
		msgS[1] = (byte)0x00;
		msgS[2] = (byte)0x74;
		msgS[3] = (byte)0x00;
		msgS[4] = calcAddrHI(LocoAddress);
		msgS[5] = (byte)0x00;
		msgS[6] = calcAddrLO(LocoAddress);
		msgS[7] = (byte)0x00;
		msgS[8] = fVal;
		msgS[9] = (byte)0x00;
		msgS[10] = calcCheckSum(msgS);
		msgS[11] = (byte)0;
		
		sendMsg(msgS);

		// now F17 to F20 (4 funcs)
		fVal = (byte)0xc0;
		if (OnOrOff.charAt(20) == 'Y')
			fVal |= 0x08;
		if (OnOrOff.charAt(19) == 'Y')
			fVal |= 0x04;
		if (OnOrOff.charAt(18) == 'Y')
			fVal |= 0x02;
		if (OnOrOff.charAt(17) == 'Y')
			fVal |= 0x01;
		
		msgS = new byte [12];
		msgS[0] = (byte)0x84;
		msgS[1] = (byte)0x00;
		msgS[2] = (byte)0x84;
		msgS[3] = (byte)0x00;
		msgS[4] = calcAddrHI(LocoAddress);
		msgS[5] = (byte)0x00;
		msgS[6] = calcAddrLO(LocoAddress);
		msgS[7] = (byte)0x00;
		msgS[8] = fVal;
		msgS[9] = (byte)0x00;
		msgS[10] = calcCheckSum(msgS);
		msgS[11] = (byte)0;
		
		sendMsg(msgS);
		
		// now F21 to F28 (8 funcs)
		fVal = (byte)0x00;
		if (OnOrOff.charAt(28) == 'Y')
			fVal |= 0x80;
		if (OnOrOff.charAt(27) == 'Y')
			fVal |= 0x40;
		if (OnOrOff.charAt(26) == 'Y')
			fVal |= 0x20;
		if (OnOrOff.charAt(25) == 'Y')
			fVal |= 0x10;
		if (OnOrOff.charAt(24) == 'Y')
			fVal |= 0x08;
		if (OnOrOff.charAt(23) == 'Y')
			fVal |= 0x04;
		if (OnOrOff.charAt(22) == 'Y')
			fVal |= 0x02;
		if (OnOrOff.charAt(21) == 'Y')
			fVal |= 0x01;

		msgS = new byte [12];
		msgS[0] = (byte)0xa4;
		msgS[1] = (byte)0x00;
		msgS[2] = (byte)0xa4;
		msgS[3] = (byte)0x00;
		msgS[4] = calcAddrHI(LocoAddress);
		msgS[5] = (byte)0x00;
		msgS[6] = calcAddrLO(LocoAddress);
		msgS[7] = (byte)0x00;
		msgS[8] = fVal;
		msgS[9] = (byte)0x00;
		msgS[10] = calcCheckSum(msgS);
		msgS[11] = (byte)0;
		
		sendMsg(msgS);

		return 0;
	}
	

	public void cleanUpConnection()
	{
		cleanUpPort();
	}
	
	
	public int connect(int comPort)
	{
		// open() runs only if the port was found under exactly that number; otherwise
		// systemVersion keeps its earlier value and is returned.
		if (findProdigyPort(comPort) == comPort)
			dccSystem.systemVersion = open();
		
		if (dccSystem.systemVersion > 0)
			dccSystem.setConnectedState(true);
		return dccSystem.systemVersion;
	}


	public int disconnect()
	{
		close();
		dccSystem.setConnectedState(false);
		
		return 0;
	}

	
	/**
	 * Always returns null, so the caller treats the whole message as consumed. A non-null result
	 * would be processed again in the same slot.
	 */
	private byte []handleIncomingMessage(byte []msg, int pcktType)
	{
		String handledMsg = null;
		
		switch (pcktType)
		{
		case PCKT_TOO_LONG: handledMsg = "<<<<<<<<<<<<<<<< Too Long >>>>>>>>>>>>>>>"; break;
		case PCKT_NO_DATA: handledMsg = "No data from last cab"; break;
		case PCKT_POLL_CAB1: handledMsg = "Poll Cab 1"; break;
		case PCKT_POLL_CAB2: handledMsg = "Poll Cab 2"; break;
		case PCKT_POLL_CAB3: handledMsg = "Poll Cab 3"; break;
		case PCKT_POLL_CAB4: handledMsg = "Poll Cab 4"; break;
		case PCKT_POLL_CAB5: handledMsg = "Poll Cab 5"; break;
		case PCKT_POLL_CAB6: handledMsg = "Poll Cab 6"; break;
		case PCKT_POLL_CAB7: handledMsg = "Poll Cab 7"; break;
		case PCKT_POLL_CAB8: handledMsg = "Poll Cab 8"; break;
		case PCKT_POLL_CAB9: handledMsg = "Poll Cab 9"; break;
		case PCKT_CLOCK:     handledMsg = "Clock"; break;
		case PCKT_MULTIPLE_THROTTLE:     handledMsg = "Multiple Throttle"; break;
		case PCKT_SINGLE_THROTTLE:     handledMsg = "Single Throttle"; break;
		case PCKT_DUNNO1: handledMsg = "**** Dunno 1 ****"; break;
		case PCKT_DUNNO2: handledMsg = "**** Dunno 2 ****"; break;
		}
		
		if (handledMsg == null)
			handledMsg = "!!!!!!!!!!!!!!!!! unknown type !!!!!!!!!!!!!!!!!";
		
		// we notionally delete any processed DATA in these here...
		
		if (log) System.out.println("handleIncomingMessage: " + handledMsg + " - "+bytesToString(msg));
		return null;
	}
		
	
	static String bytesToString(byte[] msg)
	{
		if (msg == null) return "{null/dicarded invalid}";
		String txt = "{";
		for (int i = 0; i < msg.length; i++)
			txt = txt+"["+UDPSocket.hex(msg[i])+"]";
		txt = txt+"}";
		
		return txt;
	}

	
	private static boolean log = true;
	
	
	public void requestLocoState(int addr)
	{
		if (log) System.out.println("Prodigy.requestLocoState()");
		if (serialPort == null)
		{
			System.out.println("ERROR: Prodigy.requestLocoState - port not available");
			return;
		}
	}
}
