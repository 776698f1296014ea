/*
 * Drives a LocoNet command station through a jssc serial port: it finds and opens the port,
 * decodes frames the station sends, and builds checksummed frames for layout power, loco speed,
 * direction and functions, and CV reads and writes. open(), reached through connect(), must run
 * before anything else, because it allocates the receive buffers and the 128-entry slot table that
 * later calls read. Incoming bytes arrive on the jssc event thread, which appends them to recData
 * while holding the recBufMutex flag and decodes them at once in processIncomingMsg, updating
 * DCCLocoState and the DCCSystem power state. Throttle setters only change DCCLocoState. A daemon
 * monitor thread started by startMonitor resends speed, direction and functions for each loco in
 * DCCLocoState.locoStates, about every 2.5 s or sooner when woken. Request/reply calls set
 * expectingResponse so the listener keeps its buffers, then poll recvMsg for a matching reply; the
 * CV calls also stop the monitor first.
 */
package uk.co.zenvoza.hardware;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Command Station Control for LocoNet Emulator Unit 
 */
public class LocoNet {

	/** 
	 * DCCSystem
	 */
	DCCSystem dccSystem;
	
	/**
	 * ERROR CONSTANTS
	 */
	
	private static final int DCCPORT_ERROR_LocoNet_NF = -1;
	/**
	 * Error codes are distinct negative numbers from -1 down to -30. Public methods return them in
	 * the same int that carries a success value (1 from open, a speed step, a CV value), so
	 * callers treat a negative result as failure.
	 */
	private static final int DCCPORT_ERROR_OPENCOMMSTATE = -2;
	private static final int DCCPORT_ERROR_SETCOMMSTATE = -3;
	private static final int DCCPORT_ERROR_SETCOMMTIMEOUTS = -4;
	private static final int DCCPORT_ERROR_NOTCONNECTED = -5;
	private static final int DCCPORT_ERROR_FAILEDCOMMQUERYSEND = -6;
	private static final int DCCPORT_ERROR_FAILEDCOMMQUERYRECV = -7;
	private static final int DCCPORT_ERROR_DEVICEISNOTLocoNet = -8;
	private static final int DCCPORT_ERROR_FAILEDREADCVSEND = -9;
	private static final int DCCPORT_ERROR_FAILEDREADCVRECV = -10;
	private static final int DCCPORT_ERROR_FAILEDWRITECVSEND = -11;
	private static final int DCCPORT_ERROR_FAILEDWRITECVRECV = -12;
	private static final int DCCPORT_ERROR_WRITECVNOTOK = -13;
	private static final int DCCPORT_ERROR_CHOOSEADDRESS = -14;
	private static final int DCCPORT_ERROR_LAYOUTOFF = -15;
	private static final int DCCPORT_ERROR_LAYOUTON = -16;
	private static final int DCCPORT_ERROR_SPEEDSTEP = -17;
	private static final int DCCPORT_ERROR_FUNCNOTIMPL = -18;
	private static final int DCCPORT_ERROR_13FUNCSREQD = -19;
	private static final int DCCPORT_ERROR_FKEY0TO4 = -20;
	private static final int DCCPORT_ERROR_FKEY5TO8 = -21;
	private static final int DCCPORT_ERROR_FKEY9TO12 = -22;
	private static final int DCCPORT_ERROR_FKEY13TO20 = -23;
	private static final int DCCPORT_ERROR_FKEY21TO28 = -24;
	private static final int DCCPORT_ERROR_FAILED = -25;
	
	private static final int DCCPORT_ERROR_GETSLOTFORADDR = -26;
	
	/**
	 * These four match the programming status bits with values 1, 2, 4 and 8, in that order, and
	 * both getCVValue and writeCVValue return them.
	 */
	private static final int DCCPORT_ERROR_WRITECV_NODEC_ONPROGTRK = -27;
	private static final int DCCPORT_ERROR_WRITECV_DEC_NOACK = -28;
	private static final int DCCPORT_ERROR_WRITECV_DEC_COMPAREACK = -29;
	private static final int DCCPORT_ERROR_WRITECV_ABORT = -30;
	
	/**
	 * CONSTANTS
	 * 
	 */

	private static final int READ_TIMEOUT_MS = 500;
	private static final int READ_RETRIES = 4;
	
	/**
	 * DYNAMIC VARIABLES
	 */
	
	private static SerialPort serialPort = null;

	/**
	 * Created by createPortListener during open() and registered with the port; cleanUpPort
	 * removes it before the port is closed.
	 */
	private static SerialPortEventListener portListener;

	/**
	 * Holds up to MAX_REC_BUFS byte chunks, one per RXCHAR event, in arrival order. The listener
	 * thread and recvMsg both use it, guarded by recBufMutex; consumed entries are set to null
	 * rather than removed.
	 */
	private static byte[][] recData;
	/**
	 * A plain flag used as a lock. It is taken only through tryTakeRecBufMutex, whose class-level
	 * synchronization makes the test-and-set a single step; it is volatile so each thread sees the
	 * other's release.
	 */
	private static volatile boolean recBufMutex;
	private static final int MAX_REC_BUFS = 100;
	/**
	 * Number of recData entries in use, counting null ones below it. It drops to 0 when the last
	 * entry is consumed and is set to 1 when a partial frame is parked in entry 0.
	 */
	private static int recBufSz;
	
	
	// Time after which a retry should happen
	private static final int SLEEP_PERIOD = 25;
	
	// Maximum number of retries (when waiting for the receive buffer mutex)
	private static final int MAX_RETRIES = 100;
	
	// Maximum number of retries (when waiting for receipt of a message)
	private static final int MAX_REC_RETRIES = 200;
	
	/**
	 * Number of 250 ms polls stopMonitor makes before it gives up.
	 */
	private static final int MAX_WAITS = 10;
	
	/**
	 * getCVValue, writeCVValue and getSlotForAddr set this around their exchange so that
	 * processIncomingMsg decodes frames but leaves them in recData for recvMsg to match.
	 */
	private static boolean expectingResponse = false; // keeps incoming msgs in the buffer for a waiting caller
	/**
	 * Starts true; the DCCPORT_LOG variable can only set it to true, so it never turns logging
	 * off.
	 */
	private static boolean log = true;
	
	// 128 Slot Management
	private static int addrP1;  // used by slot manager
	/**
	 * calcAddrBytes leaves address/128 in addrP1 and the low 7 bits in addrP2. The 0xBF and 0xE7
	 * branches of processIncomingMsg also write both fields, and the 0xE7 branch puts the low part
	 * in addrP1, so the listener thread and callers share them.
	 */
	private static int addrP2;  // used by slot manager
	/**
	 * Indexed by slot number 0–127, holding a loco address or -1 when unknown. Filled by
	 * getSlotForAddr and by decoded 0xE7 frames, and null until open() allocates it.
	 */
	private static int[] slots = null;
		
	// DCCLocoState Field Update Identifiers
	private static final int WHICHDATA_SPEED = 0;
	private static final int WHICHDATA_DIR = 1;
	private static final int WHICHDATA_F0TO4 = 2;
	private static final int WHICHDATA_F5TO8 = 3;
	private static final int WHICHDATA_F9TO12 = 4;
	private static final int WHICHDATA_F13TO19 = 5;
	private static final int WHICHDATA_F20 = 6;
	private static final int WHICHDATA_F21TO28 = 7;
	/**
	 * DIRF covers direction plus F0–F4 together, the contents of one 0xA1 frame.
	 */
	private static final int WHICHDATA_DIRF = 8;
			
	
	/**
	 * Set only when recvMsg finds no port; callers append it to their error text.
	 */
	private static String lastRecvErr;
	
    /**
     * Keeps the DCCSystem whose connection, version and power fields this class updates. Port,
     * buffer and slot state is static, so every instance shares it.
     */
    public LocoNet(DCCSystem dccSystem) {
    	this.dccSystem = dccSystem;
    }

	/**
	 * Connect
	 * @param port
	 */
	public int connect(int port){
		
		// open() runs only when the requested port number is found. Otherwise systemVersion keeps
		// its earlier value, and that value decides the connected state below.
		if (findLocoNetPort(port) == port)
			dccSystem.systemVersion = open();
		
		// open() returns 1 on success and a negative code on failure, so a positive value means
		// the port is ready.
		if (dccSystem.systemVersion > 0)
			dccSystem.setConnectedState(true);
		
		return dccSystem.systemVersion;
		
	}
	
	/**
	 * Disconnect
	 * 
	 */
	public int disconnect() {
		
		// Whatever close() returns, the connected state is cleared and 0 is returned.
		close();
		dccSystem.setConnectedState(false);
		return 0;

	}
	
	/**
	 * Locates the requested COM port among the available serial ports
	 * 
	 */
	public int findLocoNetPort(int userThisSpecificPort) {
		int portLoop;

    	// Only a value beginning with 'Y' changes the log flag.
    	String envValue = System.getenv("DCCPORT_LOG");
		if (envValue != null && envValue.length()>0) {   
			if (envValue.charAt(0) == 'Y')
		    	log = true;
		}
		
    	System.out.println("LocoNet.findLocoNetPort(" + String.valueOf(userThisSpecificPort) + ")");
		
		// jssc returns the port names the OS reports; both a null and an empty list give the
		// not-found code.
		String[] portNames = SerialPortList.getPortNames();
        if (portNames == null)
        {
			dccSystem.latestCommMsg = "ERROR: DCCPort.findLocoNetPort - no ports found";
			System.out.println(dccSystem.latestCommMsg);
			return LocoNet.DCCPORT_ERROR_LocoNet_NF;
        }
        if (portNames.length == 0)
        {
			dccSystem.latestCommMsg = "ERROR: DCCPort.findLocoNetPort - no ports available";
			System.out.println(dccSystem.latestCommMsg);
        	return LocoNet.DCCPORT_ERROR_LocoNet_NF;
        }
		
		String wantPortName = null;
        // Only a positive number becomes a name, e.g. 3 becomes "COM3". With 0 or less,
        // wantPortName stays null, nothing matches, and the not-found code is returned.
        if (userThisSpecificPort > 0)
        	wantPortName = "COM" + userThisSpecificPort;
        
	    for (portLoop = 0; portLoop < portNames.length; portLoop++) {
	    	SerialPort chkSerialPort = new SerialPort(portNames[portLoop]);
	    	
	    	String chkPortName = chkSerialPort.getPortName();

        	if (wantPortName != null && chkPortName != null) {
	            // compareTo needs an exact, case-sensitive match of the whole name.
	            if (wantPortName.compareTo(chkPortName) == 0) {
	    	    	System.out.println("DCCPort.findLocoNetPort - port found ok: " + wantPortName);
	    	    	// The matched SerialPort object is stored but not opened; open() does that
	    	    	// next.
	    	    	serialPort = chkSerialPort;  
	            	return userThisSpecificPort;  // caller passes a SPECIFIC port - it must be found
	    		}
	        }
	    }
	    
	    // port not found
		dccSystem.latestCommMsg = "ERROR: DCCPort.findLocoNetPort - port not found: " + wantPortName + 
				" - check device is plugged in and correct COM port is selected";
		System.out.println(dccSystem.latestCommMsg);
		return LocoNet.DCCPORT_ERROR_LocoNet_NF;
	}


		

	/**
	 * Opens the LocoNet RS232 communications port
	 * 
	 * Also sets up listener for responses
	 *
	 * 
	 * @return 1 if opened, an error code otherwise
	 */
	public int open() {
		
		System.out.println("LocoNet.open");

		// serialPort is set only by a successful findLocoNetPort, so calling open() first fails
		// here.
		if (serialPort == null) {
			dccSystem.latestCommMsg = "ERROR: DCCPort.open - port not available";
			System.out.println(dccSystem.latestCommMsg);
			return LocoNet.DCCPORT_ERROR_OPENCOMMSTATE;
		}
	    
		if (serialPort.isOpened())
	    {
			dccSystem.latestCommMsg = "ERROR: DCCPort.open - port already open elsewhere - cannot open again";
			System.out.println(dccSystem.latestCommMsg);
	    	return LocoNet.DCCPORT_ERROR_OPENCOMMSTATE;
	    }
		
	    try {
			if (!serialPort.openPort())
		    {
				dccSystem.latestCommMsg = "ERROR: DCCPort.open - open failed";
				System.out.println(dccSystem.latestCommMsg);
		    	return LocoNet.DCCPORT_ERROR_OPENCOMMSTATE;
		    }

		    // 57600 baud, 8 data bits, 1 stop bit, no parity. If the driver rejects these
		    // settings, the port that was just opened is closed again through cleanUpPort.
		    if (serialPort.setParams(57600, 8, 1, SerialPort.PARITY_NONE) == false)
		    {
				dccSystem.latestCommMsg = "ERROR: DCCPort.open - setParms on port failed";
				System.out.println(dccSystem.latestCommMsg);
			    cleanUpPort();
			    return LocoNet.DCCPORT_ERROR_OPENCOMMSTATE;
		    }
		} catch (SerialPortException e) {
			dccSystem.latestCommMsg = "ERROR: DCCPort.open - exception opening port - "+e;
			System.out.println(dccSystem.latestCommMsg);
			return LocoNet.DCCPORT_ERROR_OPENCOMMSTATE;
		}
		
	    try {
			serialPort.setRTS(false);
		} catch (SerialPortException e) {
			dccSystem.latestCommMsg = "ERROR: DCCPort.open - exception in setRTS - "+e;
			System.out.println(dccSystem.latestCommMsg);
			return LocoNet.DCCPORT_ERROR_OPENCOMMSTATE;
		}

	    try {
			serialPort.setDTR(false);
		} catch (SerialPortException e) {
			dccSystem.latestCommMsg = "ERROR: DCCPort.open - exception in setDTR - "+e;
			System.out.println(dccSystem.latestCommMsg);
			return LocoNet.DCCPORT_ERROR_OPENCOMMSTATE;
		}

	    try {
			// Enables hardware RTS/CTS handshaking for both receive and transmit.
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
		} catch (SerialPortException e) {
			dccSystem.latestCommMsg = "ERROR: DCCPort.open - exception in setFlowControlMode - "+e;
			System.out.println(dccSystem.latestCommMsg);
			return LocoNet.DCCPORT_ERROR_OPENCOMMSTATE;
		}
		
	    
	    System.out.println("port open... checking LocoNet...");
	    
	    // Buffers and both lock flags are reset before the listener is registered, so the first
	    // RXCHAR event starts with an empty buffer and no lock held.
	    recData = new byte[MAX_REC_BUFS][];
	    recBufMutex = false;
	    DCCLocoState.locoStateMutex = false;
		recBufSz = 0;
		
		
		// Only RXCHAR events are requested from the port.
		int mask = SerialPort.MASK_RXCHAR; //Prepare mask
		try {
			serialPort.setEventsMask(mask);
		} catch (SerialPortException e1) {
			e1.printStackTrace();
		}//Set mask
		// A failure to set the mask or to register the listener is only printed; open() still
		// returns 1, and without the listener no incoming data is read.
		createPortListener();

		if (portListener != null)
		{
			try {
				serialPort.addEventListener(portListener);
			} catch (SerialPortException e1) {
				e1.printStackTrace();
			}
		}
		
		// initialise array of slots for searching based on addr
		slots = new int[128];
		// Every slot starts at -1, meaning no loco address is known for it; isSlotKnown and
		// getSlotForAddrOnlyIfKnowm rely on that marker.
		for(int i=0;i<128;i++)
		{
			slots[i] = -1;
		}
	    
	    return 1;
	}
	
	
	/** 
	 * Cleanup Port
	 *
	 * @return true if success
	 */
	boolean cleanUpPort()
	{

		System.out.println("LocoNet.cleanUpPort");
		
		// Returns false with nothing done when no port was ever found.
		if (serialPort == null)
			return false;
		
		// Stopping the monitor ends the thread that calls sendMsg before the port is closed under
		// it.
		stopMonitor();

		if (portListener != null)
		{
			try {
				serialPort.removeEventListener();
			} catch (SerialPortException e) {
				e.printStackTrace();
			}
		}		
		try {
			// closePort's own result becomes the return value; if it throws, the exception is
			// printed and false is returned.
			return serialPort.closePort();
		} catch (SerialPortException e) {
			System.out.println("DCCPort.cleanUpPort - done");
		}
		return false;
	}
	
	
	/**
	 * Creates the serial event listener that collects incoming data
	 * into the receive buffers and processes it
	 */
	void createPortListener()
	{
		// The listener runs on jssc's event thread, not the caller's, so recData, recBufSz, slots
		// and the addrP fields it touches are shared with recvMsg and the throttle methods.
		portListener = new SerialPortEventListener() 
		{
			
			public void serialEvent(SerialPortEvent event)
			{
				if (log == true)
					System.out.println("EVENT type=" + event.getEventType() + " event=" + event);
				if(event.isRXCHAR())
				{
					
					// For RXCHAR, the event value is the number of bytes waiting in the input
					// buffer, and exactly that many are read.
					int sz = event.getEventValue();
					if(sz>0)
					{
						try {
							
							// The lock is held across the read and the whole of
							// processIncomingMsg, and it is released in finally even when
							// readBytes throws.
							waitRecBufMutex("SerialPortEventListener");  // mutex as we are about to insert into the buffer
							// When all 100 entries are in use, this event's bytes are not read and
							// only an error is printed.
							if (recBufSz < MAX_REC_BUFS)
							{ 
								recData[recBufSz] = serialPort.readBytes(sz);
								if (log == true)
								{
									String debugTxt = "RECEIVED "+ sz + " bytes into buf index[" + recBufSz + "] data: ";
									for(int i=0;i<recData[recBufSz].length;i++)
										debugTxt += "["+hex(recData[recBufSz][i])+"]";
									System.out.println(debugTxt + " recBufSz=" + recBufSz);
								}						
									
									
								// The count goes up before decoding so that processIncomingMsg
								// sees the new entry.
								recBufSz++;
								processIncomingMsg();
								
							}
							else
								System.out.println("ERROR: Too many unprocessed incoming messages - most recent discarded");
							
						}
						catch (SerialPortException ex)
						{
							System.out.println("RXCHAR exception - " + ex);
						}
						finally
						{
							freeRecBufMutex("SerialPortEventListener");
						}
					}
				}
				else if(event.isCTS())
				{
					// For CTS and DSR events, a value of 1 means the line is on; these events are
					// only logged.
					if(event.getEventValue() == 1)
					{
						if (log == true)
							System.out.println("CTS - ON");
					}
					else
					{
						if (log == true)
							System.out.println("CTS - OFF");
					}
				}
				else if(event.isDSR())
				{
					if(event.getEventValue() == 1)
					{
						if (log == true)
							System.out.println("DSR - ON");
					}
					else
					{
						if (log == true)
							System.out.println("DSR - OFF");
					}
				}
			}
		};
	}
	

	/**
	 * Decodes the received buffers and updates the loco states / power state accordingly
	 */
	protected void processIncomingMsg()
	{
		if (log == true)
			System.out.println("LocoNet.processIncomingMsg - called...");

		// finalB joins the bytes of every entry visited in this call, so a frame split across two
		// RXCHAR reads is rebuilt before decoding.
		byte [] finalB = null;
			
			int r;
			if (recBufSz > 0)
			{
				// Entries are visited from index 0; null entries were consumed earlier and are
				// skipped.
				for (r = 0;r < recBufSz;r++)
				{
					if (recData[r] != null)
					{
						byte [] resB = new byte[recData[r].length];
						int i;
						for(i=0;i<recData[r].length;i++)
							resB[i] = recData[r][i];
						
						if (log == true)
						{
							String debugTxt = "LocoNet.processIncomingMsg - final result: " + resB + " len=" + resB.length + " data=";
							for(i=0;i<resB.length;i++)
								debugTxt += "["+hex(resB[i])+"]";
							System.out.println(debugTxt);
						}

						// When nobody is waiting, each entry is released once copied and the
						// buffer is emptied at the last entry. While a caller waits, entries stay
						// for recvMsg and are decoded again from index 0 on the next event.
						if (expectingResponse == false)
							recData[r] = null;  // mark as required no more
						
						if (r == recBufSz -1)
						{
		    				if (expectingResponse == false)
		    				{
		    					recBufSz = 0;
		    					if (log == true)
		    						System.out.println("LocoNet.processIncomingMsg - all recBufs processed - cleaned incoming buffer");
		    				}
		    				else
		    				{
		    					if (log == true)
		    						System.out.println("LocoNet.processIncomingMsg - all recBufs processed - keeping as something is waiting for response");
		    				}
						}					
							
						// Example: a first read of [A0 05] and a second of [10 4A] give finalB =
						// [A0 05 10 4A], one complete 4-byte frame.
						if (finalB == null)
						{
							finalB = new byte[resB.length];
							for (i=0;i<finalB.length;i++)
								finalB[i] = resB[i];
						}
						else
						{
							byte [] prevB = new byte[finalB.length];
							for(i=0;i<prevB.length;i++)
								prevB[i] = finalB[i];
				         	finalB = new byte[prevB.length + resB.length];
				         	for(i=0;i<prevB.length;i++)
				         		finalB[i] = prevB[i];
				         	for(i=0;i<resB.length;i++)
				         		finalB[i+prevB.length] = resB[i];
						}
						
						int didMsgLen;

						boolean moreToProcess = true;
						
						while(moreToProcess == true)
						{
						
							// At least two bytes are needed, because variable-length frames carry
							// their length in byte 1.
							if(finalB.length>1)
							{
								if (log == true)
									System.out.println("LocoNet.processIncomingMsg - nxtmsg: " + finalB.length + " type=" + hex(finalB[0]));
								
								didMsgLen = 0;

								// The opcode range gives the length: 0x80–0x8F is 2 bytes,
								// 0xA0–0xBF is 4, 0xD0–0xDF is 6, and 0xE0–0xEF takes byte 1 as
								// the length. Any other first byte leaves needLen at 0, no branch
								// below handles it, didMsgLen stays 0, and decoding of finalB
								// stops.
								int needLen = 0;
								// The casts make the bounds signed bytes, -128 to -113 for
								// 0x80–0x8F, matching finalB's signed values.
								if(finalB[0] >= (byte)0x80 && finalB[0] <= (byte)0x8F)
									needLen = 2;
								else if(finalB[0] >= (byte)0xA0 && finalB[0] <= (byte)0xBF)
									needLen = 4;
								else if(finalB[0] >= (byte)0xD0 && finalB[0] <= (byte)0xDF)
									needLen = 6;
								else if(finalB[0] >= (byte)0xE0 && finalB[0] <= (byte)0xEF)
									needLen = finalB[1];
								// A short frame is parked whole in entry 0 only when the buffer
								// was just emptied. The next read is appended after it and the
								// frame is decoded then; e.g. [E7 0E 01] is 3 of 14 bytes and
								// waits.
								if (finalB.length < needLen)
								{
									// incomplete message - keep it so the rest can be appended later
									if (recBufSz == 0)
									{
										recData[0] = finalB;
										recBufSz = 1;
									}
									break;
								}
	
	
								// now deal with the contents of the message
								if(finalB[0] >= (byte)0x80 && finalB[0] <= (byte)0x8F)
								{
									// 2 Byte Msgs
								    switch(finalB[0])
								    {
								    	case (byte) 0x85:  // OPC_IDLE
								    		// Idle and global-off both set power off, and every
								    		// power change refreshes the unit display.
								    		dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
											dccSystem.updateUnitUI();
								    		break;
								    		
								    	case (byte) 0x83:  // OPC_GPON
								    		dccSystem.setPowerState(DCCSystem.POWER_STATE_ON);
											dccSystem.updateUnitUI();
								    		break;
								    		
								    	case (byte) 0x82:  // OPC_GPOFF
								    		dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
											dccSystem.updateUnitUI();
								    		break;
								    }
									// The length comes from the range, so a 2-byte opcode with no
									// case here is still skipped as 2 bytes.
									didMsgLen = 2;
								}
								else if((finalB[0] >= (byte)0xB0 && finalB[0] <= (byte)0xBF)
										|| (finalB[0] >= (byte)0xA0 && finalB[0] <= (byte)0xAF))
								{
									if (log == true)
										System.out.println("LocoNet.processIncomingMsg - 4 Byte Msg");
	
									// 4 Byte Msgs
								    switch(finalB[0])
								    {
								    	case (byte) 0xa0:  // OPC_LOCO_SPD
											{
												// Frames for slot 124 are ignored. For other slots
												// with no known address, fireSlotRequest is sent
												// instead of a state update, and this frame's data
												// is not applied.
												int slot = finalB[1];
												if(slot!=124)
												{
													int speed = finalB[2];
													int addr = slots[slot];
													if (log == true)
														System.out.println("RECVd Slot " + slot + " (addr=" + addr + ") speed " + speed);
													if(isSlotKnown(slot))
														refreshLocoState(slot,WHICHDATA_SPEED,speed,' ',null,false);
													else
														fireSlotRequest(slot);
												}
											}
								    		break;
	
								    	case (byte) 0xa1:  // OPC_LOCO_DIRF
								    		{
												int slot = finalB[1];
												if(slot!=124)
												{
													int dirF = finalB[2];
													int addr = slots[slot];
													if (log == true)
														System.out.println("RECVd Slot " + slot + " (addr=" + addr + ") dirF=" + dirF);
													if(isSlotKnown(slot))
													{
														// Bit 32 sets direction 'B', otherwise 'F'. Bit 16
														// is F0 and bits 1, 2, 4 and 8 are F1–F4, giving a
														// Y/N string in the order F0..F4. E.g. dirF 49 =
														// 32+16+1 gives 'B' and "YYNNN".
														char dir = 'F';
														if((dirF & 32)==32)
															dir = 'B';
														
														String keys = "";
														if((dirF & 16)==16)
															keys += "Y";
														else
															keys += "N";
														
														if((dirF & 1)==1)
															keys += "Y";
														else
															keys += "N";
	
														if((dirF & 2)==2)
															keys += "Y";
														else
															keys += "N";
	
														if((dirF & 4)==4)
															keys += "Y";
														else
															keys += "N";
														
														if((dirF & 8)==8)
															keys += "Y";
														else
															keys += "N";
														
														refreshLocoState(slot,WHICHDATA_DIRF,0,dir,keys,false);
													}
													else
																fireSlotRequest(slot);
												}
											}
								    		break;
	
								    	case (byte) 0xa2:  // OPC_LOCO_SND
								    		// ^^ f5 > f8 in lower nybble
								    		{
												int slot = finalB[1];
												if(slot!=124)
												{
													int f5to8 = finalB[2];
													int addr = slots[slot];
													if (log == true)
														System.out.println("RECVd Slot " + slot + " (addr=" + addr + ") f5to8=" + f5to8);
													if(isSlotKnown(slot))
													{
														String keys = "";
														// Bits 1, 2, 4 and 8 give F5, F6, F7 and F8; e.g.
														// 0x05 gives "YNYN".
														if((f5to8 & 1)==1)
															keys += "Y";
														else
															keys += "N";
	
														if((f5to8 & 2)==2)
															keys += "Y";
														else
															keys += "N";
	
														if((f5to8 & 4)==4)
															keys += "Y";
														else
															keys += "N";
														
														if((f5to8 & 8)==8)
															keys += "Y";
														else
															keys += "N";
														
														refreshLocoState(slot,WHICHDATA_F5TO8,0,' ',keys,false);
													}
													else
																fireSlotRequest(slot);
												}
											}
								    		break;
	
								    	case (byte) 0xa3:
								    		// ^^ f9 > f12 in lower nybble
								    		{
												int slot = finalB[1];
												if(slot!=124)
												{
													int f9to12 = finalB[2];
													int addr = slots[slot];
													if (log == true)
														System.out.println("RECVd Slot " + slot + " (addr=" + addr + ") f9to12=" + f9to12);
													if(isSlotKnown(slot))
													{
														String keys = "";
														// Same nibble decoding for F9–F12; e.g. 0x0C gives
														// "NNYY".
														if((f9to12 & 1)==1)
															keys += "Y";
														else
															keys += "N";
	
														if((f9to12 & 2)==2)
															keys += "Y";
														else
															keys += "N";
	
														if((f9to12 & 4)==4)
															keys += "Y";
														else
															keys += "N";
														
														if((f9to12 & 8)==8)
															keys += "Y";
														else
															keys += "N";
														
														refreshLocoState(slot,WHICHDATA_F9TO12,0,' ',keys,false);
													}
													else
																fireSlotRequest(slot);
												}
											}
								    		break;
	
								    	case (byte) 0xbf:  // OPC_LOCO_ADR
								    		{
								    			// Only logged. The address is rebuilt as byte1 × 128
								    			// + byte2, e.g. [BF 02 2C] gives 2×128+44 = 300;
								    			// slots[] is not changed here.
								    			addrP1 = finalB[2];
								    			addrP2 = finalB[1];
	    										int addr = (addrP2 * 128) + addrP1;
	    										if (log == true)
	    											System.out.println("RECVd Slot Request for addr=" + addr);
								    		}
								    		break;
	
								    	case (byte) 0xb5:  // OPC_SLOT_STAT1
								    		if (log == true)
								    			System.out.println("RECVd Slot Status Write");
								    		break;
	
									}
									// Every 0xA0–0xBF opcode consumes 4 bytes, whether or not it
									// is handled.
									didMsgLen = 4;
								}						
								else if((finalB[0] >= (byte)0xD0 && finalB[0] <= (byte)0xDF))
								{
									if (log == true)
										System.out.println("LocoNet.processIncomingMsg - 6 Byte Msg");
	
									// 6 Byte Msgs
								    switch(finalB[0])
								    {
								    	case (byte) 0xd4:  // OPC_PEER_XFER
											{
												// Only frames whose byte 1 is 32 are decoded. Byte 3
												// selects the group: 5 carries F20 in bit 32 of byte
												// 4, and 8 carries F13–F19 in bits 1 to 64.
												if(finalB[1]==32)
												{
													int slot = finalB[2];
													if(slot!=124)
													{
														int grp = finalB[3];
														int addr = slots[slot];
													
													
														if(grp==5)
														{
															int f20 = finalB[4];
															
															String keys;
															
															if((f20 & 32)==32)
																keys = "Y";
															else
																keys = "N";
															
															if (log == true)
																System.out.println("RECVd Slot " + slot + " (addr=" + addr + ") f20=" + keys);
	
															if(isSlotKnown(slot))
																refreshLocoState(slot,WHICHDATA_F20,0,' ',keys,false);
															else
																fireSlotRequest(slot);
														}
														else if(grp==8)
														{
															slot = finalB[2];
															
															int f13to19 = finalB[4];
															
															String keys = "";
															
															// Example: byte 4 = 0x41 (65) sets bits 1 and 64,
															// giving "YNNNNNY", so F13 and F19 are on.
															if((f13to19 & 1)==1)
																keys += "Y";
															else
																keys += "N";
			
															if((f13to19 & 2)==2)
																keys += "Y";
															else
																keys += "N";
			
															if((f13to19 & 4)==4)
																keys += "Y";
															else
																keys += "N";
			
															if((f13to19 & 8)==8)
																keys += "Y";
															else
																keys += "N";
			
															if((f13to19 & 16)==16)
																keys += "Y";
															else
																keys += "N";
			
															if((f13to19 & 32)==32)
																keys += "Y";
															else
																keys += "N";
			
															if((f13to19 & 64)==64)
																keys += "Y";
															else
																keys += "N";
															
															if (log == true)
																System.out.println("RECVd Slot " + slot + " (addr=" + addr + ") f13-19=" + keys);

															if(isSlotKnown(slot))
																refreshLocoState(slot,WHICHDATA_F13TO19,0,' ',keys,false);
															else
																fireSlotRequest(slot);
														}
															
													}
												}
											}
								    		break;
	
							    	}
									// Every 0xD0–0xDF opcode consumes 6 bytes.
									didMsgLen = 6;
								}
								else if((finalB[0] >= (byte)0xE0 && finalB[0] <= (byte)0xEF))
								{
									if (log == true)
										System.out.println("LocoNet.processIncomingMsg - Var Byte Msg");
	
									// Variable Byte Msgs
									int sz = finalB[1];
	
								    switch(finalB[0])
								    {
								    	case (byte) 0xe7:  // OPC_SL_RD_DATA
								    		if (log == true)
								    			System.out.println("RECVd E7 status msg");
								    		
								    		// Fields read: slot from byte 2, address low part from
								    		// byte 4 and high part from byte 9, speed from 5, dirF
								    		// from 6, and F5–F8 from 10. E.g. byte 4 = 0x2C and
								    		// byte 9 = 0x02 give 2×128+44 = 300.
								    		if(sz>9)
								    		{
												int slot = finalB[2];
												if(slot!=124)
												{
													addrP1 = finalB[4];
													addrP2 = finalB[9];
													int addr = (addrP2 *  128) + addrP1; 
								    				int speed = finalB[5];
								    				int dirF = finalB[6];
								    				int f5to8 = finalB[10];
								    				if (log == true)
								    					System.out.println(" E7 stat: slot=" + slot + " addr=" + addr + " spd=" + speed + " dirF=" + dirF + " f5to8=" + f5to8); 
								    				// Storing the address first makes the slot known, so
								    				// refreshLocoState below finds the loco.
								    				slots[slot] = addr; 
								    				// The speed and direction updates pass noNotify
								    				// true, so listeners are told once, after the F5–F8
								    				// update, with all three changes applied.
								    				refreshLocoState(slot,WHICHDATA_SPEED,speed,' ',null,true);
	
								    				char dir = 'F';
													if((dirF & 32)==32)
														dir = 'B';
													
													String keys;
													if((dirF & 16)==16)
														keys = "Y";
													else
														keys = "N";
													
													if((dirF & 1)==1)
														keys += "Y";
													else
														keys += "N";
	
													if((dirF & 2)==2)
														keys += "Y";
													else
														keys += "N";
	
													if((dirF & 4)==4)
														keys += "Y";
													else
														keys += "N";
													
													if((dirF & 8)==8)
														keys += "Y";
													else
														keys += "N";
													
													refreshLocoState(slot,WHICHDATA_DIRF,0,dir,keys,true);
										
													if((f5to8 & 1)==1)
														keys = "Y";
													else
														keys = "N";
	
													if((f5to8 & 2)==2)
														keys += "Y";
													else
														keys += "N";
	
													if((f5to8 & 4)==4)
														keys += "Y";
													else
														keys += "N";
													
													if((f5to8 & 8)==8)
														keys += "Y";
													else
														keys += "N";
													
													refreshLocoState(slot,WHICHDATA_F5TO8,0,dir,keys,false);
												}
							    			}
								    		break;
								    		
								    	case (byte) 0xe6:
											if (log == true)
												System.out.println("RECVd E6 status msg");
									    	// Only the slot in byte 3 is used: an unknown slot
									    	// gets a slot request, and a known one gets nothing.
									    	if(sz>3)
									    	{
												int slot = finalB[3];
												if (slot!=124 && !isSlotKnown(slot))
													fireSlotRequest(slot);
											}
								    		break;
	
							    	}
									didMsgLen = sz;
								}
								
								moreToProcess = false;
								// Bytes left after a decoded frame become the new finalB and are
								// decoded next. E.g. [83 7C A0 05 10 4A]: the first pass consumes
								// 2 bytes and the second the 4-byte speed frame. A frame that
								// exactly fills finalB ends the loop with finalB unchanged.
								if (didMsgLen > 0 && finalB.length > didMsgLen)
								{
									byte [] mv = new byte[finalB.length - didMsgLen];
									for (i=0;i<mv.length;i++)
										mv[i] = finalB[i + didMsgLen];
									
									finalB = mv;
									
									moreToProcess = true;
								}
							}
							else
							{
								// a lone first byte - keep it so the rest can be appended later
								if (recBufSz == 0 && finalB.length == 1 && finalB[0] < 0)
								{
									recData[0] = finalB;
									recBufSz = 1;
								}
								moreToProcess = false;  // a single byte cannot be decoded
							}
						} // while moreToProcess == true
					} // recData[] is not empty	
					// Once the buffer has been emptied at its last entry, there is nothing more to
					// visit.
					if (recBufSz == 0)
						return;
				}
			} // recBufSz > 0 
	}
	

	/**
	 * Applies one decoded field group to the DCCLocoState of the slot's address. It returns false
	 * with no change when the slot has no address, and true otherwise, even if the lookup gives
	 * null. keys must cover the group: 4 chars for F5–F8 and F9–F12, 5 for DIRF and F0TO4, 7 for
	 * F13–F19, and 8 for F21–F28, or charAt throws.
	 */
	private boolean refreshLocoState(int slot,int whichData,int speed,char dir,String keys, boolean noNotify)
	{
		// on any update (speed/dir/funcs)
		if (slots[slot] == -1)
			return false;
		
		int addr = slots[slot];
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(addr,false);
		// The lock is taken after the lookup and released after any notify; the monitor thread
		// brackets its walk of locoStates with the same lock.
		DCCLocoState.getLocoStateMutex("LocoNet.refreshLocoState");
		if(lState!=null)
		{
			switch(whichData)
			{
				case WHICHDATA_SPEED:
					lState.setSpeed(speed,false);
					break;
					
				case WHICHDATA_DIR:
					lState.setDirection(dir,true);
					break;
	
				case WHICHDATA_F0TO4:
					lState.setSingleFKey(0, keys.charAt(0),true);
					lState.setSingleFKey(1, keys.charAt(1),true);
					lState.setSingleFKey(2, keys.charAt(2),true);
					lState.setSingleFKey(3, keys.charAt(3),true);
					lState.setSingleFKey(4, keys.charAt(4),true);
					break;
	
				case WHICHDATA_F5TO8:
					lState.setSingleFKey(5, keys.charAt(0),true);
					lState.setSingleFKey(6, keys.charAt(1),true);
					lState.setSingleFKey(7, keys.charAt(2),true);
					lState.setSingleFKey(8, keys.charAt(3),true);
					break;
	
				case WHICHDATA_F9TO12:
					lState.setSingleFKey(9, keys.charAt(0),true);
					lState.setSingleFKey(10, keys.charAt(1),true);
					lState.setSingleFKey(11, keys.charAt(2),true);
					lState.setSingleFKey(12, keys.charAt(3),true);
					break;
					
				case WHICHDATA_F13TO19:
					lState.setSingleFKey(13, keys.charAt(0),true);
					lState.setSingleFKey(14, keys.charAt(1),true);
					lState.setSingleFKey(15, keys.charAt(2),true);
					lState.setSingleFKey(16, keys.charAt(3),true);
					lState.setSingleFKey(17, keys.charAt(4),true);
					lState.setSingleFKey(18, keys.charAt(5),true);
					lState.setSingleFKey(19, keys.charAt(6),true);
					break;
	
				case WHICHDATA_F20:
					lState.setSingleFKey(20, keys.charAt(0),true);
					break;
	
				case WHICHDATA_F21TO28:
					lState.setSingleFKey(21, keys.charAt(0),true);
					lState.setSingleFKey(22, keys.charAt(1),true);
					lState.setSingleFKey(23, keys.charAt(2),true);
					lState.setSingleFKey(24, keys.charAt(3),true);
					lState.setSingleFKey(25, keys.charAt(4),true);
					lState.setSingleFKey(26, keys.charAt(5),true);
					lState.setSingleFKey(27, keys.charAt(6),true);
					lState.setSingleFKey(28, keys.charAt(7),true);
					break;
	
				case WHICHDATA_DIRF:
					lState.setDirection(dir,true);
					lState.setSingleFKey(0, keys.charAt(0),true);
					lState.setSingleFKey(1, keys.charAt(1),true);
					lState.setSingleFKey(2, keys.charAt(2),true);
					lState.setSingleFKey(3, keys.charAt(3),true);
					lState.setSingleFKey(4, keys.charAt(4),true);
					break;
					
			}
			
			// Callers that apply several groups in a row pass true on all but the last, as the
			// 0xE7 branch does.
			if (noNotify == false)
				lState.notifyAllListeners();
		}
		DCCLocoState.freeLocoStateMutex();
		
		return true;
	}

	
	/**
	 * True when slots[] holds an address for the slot. slot must be 0–127, or the array access
	 * throws.
	 */
	private boolean isSlotKnown(int slot)
	{
		if (slots[slot] == -1)
			return false;
		return true;
	}
	
	/**
	 * Sends [BB slot 00 chk] without waiting; e.g. slot 5 gives chk = FF^BB^05^00 = 0x41. A later
	 * 0xE7 frame for the slot, once decoded, fills slots[]. Here it runs on the listener thread
	 * while the buffer lock is held.
	 */
	private void fireSlotRequest(int slot)
	{
		if (log == true)
			System.out.println("LocoNet.fireSlotRequest hoping to get details for Slot " + slot);
		byte[] msgS = new byte[4];
		msgS[0] = (byte)0xbb;
		msgS[1] = (byte) slot;
		msgS[2] = 0;
		msgS[3] = setMsgCheckSum(msgS,4);
		sendMsg(msgS);
	}
    
	
	/**
	 * CR and LF become visible markers. Any other byte is cast to char, so a negative byte becomes
	 * a char in the U+FF80–U+FFFF range.
	 */
	protected static String getPrintableChar(byte b)
	{
		String r;
		switch(b)
		{
			case 13: r = "-CR-";  // CR
				break;
			case 10: r = "-LF-";  // LF
				break;
			default:
				r = Character.toString((char)b);
		}
		return r;
	}

	
	/**
	 * Polls tryTakeRecBufMutex every 25 ms. After the 101st failed try (about 2.5 s) it logs a
	 * timeout and leaves the loop. In either case it sets recBufMutex itself and returns, and the
	 * caller goes on as the holder.
	 */
	private static void waitRecBufMutex(String caller)
	{
		int retries = 0;
		while (!tryTakeRecBufMutex())
		{
			try
			{
				Thread.currentThread().sleep( SLEEP_PERIOD );	
			} catch (InterruptedException ex) {} // token sleep			
			
			retries++;
			if (retries > MAX_RETRIES)
			{
	    		System.out.println(" >>>waitRecBufMutex TIMEOUT MAX RETRIES from " + caller);
	    		break;
			}
		}
		recBufMutex = true;
	}
	
	
	/**
	 * Clears the flag whoever set it. Every path that called waitRecBufMutex must reach this, or
	 * the next waiter times out after about 2.5 s.
	 */
	private static void freeRecBufMutex(String caller)
	{
		recBufMutex = false;
	}
	
	
	/**
	 * synchronized on the LocoNet class, so the test and the set are one step and two threads
	 * can't both see the flag clear and take it.
	 */
	private static synchronized boolean tryTakeRecBufMutex()
	{
		if (recBufMutex == true)
			return false;
		recBufMutex = true;
		return true;
	}
	
	
	/**
	 * Returns the first offset where wantData matches, with 0xFF in wantData matching any byte, or
	 * -1. E.g. data [83 7C B4 6F 01 25] with want [B4 6F 01 25] gives 2. A literal 0xFF can never
	 * be required, and an empty wantData matches at 0.
	 */
	private static int findWantedMsg(byte[] data, byte[] wantData)
	{
		for (int s = 0; s + wantData.length <= data.length; s++)
		{
			boolean match = true;
			for (int i = 0; i < wantData.length; i++)
			{
				if (wantData[i] != (byte)0xff && wantData[i] != data[s + i])
				{
					match = false;
					break;
				}
			}
			if (match)
				return s;
		}
		return -1;
	}
	
	
	/**
	 * Get the status of the LocoNet port
	 * @return 0 if the port is open, an error code otherwise
	 */
	public static int getPortStatus() {
		
		System.out.println("LocoNet.getPortStatus");

		// Returns 0 only when a port was found and is currently open; both other cases give -5.
		if (serialPort == null) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.getPortStatus - port not available";
			System.out.println(DCCSystem.latestCommMsg);
	    	return LocoNet.DCCPORT_ERROR_NOTCONNECTED;
		}
	    
		if (!serialPort.isOpened())
	    {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.getPortStatus - port already open elsewhere - cannot open again";
			System.out.println(DCCSystem.latestCommMsg);
	    	return LocoNet.DCCPORT_ERROR_NOTCONNECTED;
	    }
	    
	    
	    System.out.println("DCCPort.getPortStatus - OK");

	    return 0;
	}

	
	/**
	 * Closes the LocoNet RS232 communications port
	 * @return 0 if closed or not open, an error code otherwise
	 */
	public int close() {
		
		System.out.println("LocoNet.close");

		if (serialPort == null) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.close - port not available";
			System.out.println(DCCSystem.latestCommMsg);
	    	return LocoNet.DCCPORT_ERROR_NOTCONNECTED;
		}
	    
		// A port that exists but is already closed counts as success.
		if (!serialPort.isOpened())
	    {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.close - port is not open - cannot close";
			System.out.println(DCCSystem.latestCommMsg);
	    	return 0;
	    }
	    
	    if (cleanUpPort() == false)
	    {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.close - port failed to close";
			System.out.println(DCCSystem.latestCommMsg);
	    	return DCCPORT_ERROR_FAILED;
	    }
	    
	    System.out.println("DCCPort.close - OK");

        // Dropping the reference means findLocoNetPort must locate the port again before the next
        // open(), as connect() does.
        serialPort = null;
	    return 0;
	    
	}
	
	
	/** 
	 * format bytearray into a String suitable for output
	 * 
	 * @param msgS
	 * @return
	 */
	private static String msgForOutput(byte[] msgS)
	{
		// Hex is unpadded; e.g. [A0 05] prints as "len=2 data=[a0][5]".
		String t = "len=" +msgS.length + " data=";
		int i;
		for(i=0;i<msgS.length;i++)
		{
			t += "["+hex(msgS[i])+"]";					
		}						
		return t;
	}
	

	/*
	 * Send a msg to the LocoNet unit 
	 * 
	 * Returns:
	 *    null if ok
	 *    error String if not
	 */
	private static String sendMsg(byte[] msgS)
	{
		// Returns null on success. Otherwise it returns an error string: the no-port text, which
		// is also copied into latestCommMsg, "failed write", or the exception text. Callers report
		// the other two.
		if (log == true)
		{
			String debugTxt = msgForOutput(msgS);
			System.out.println(debugTxt);
		}
		if (serialPort == null) {
			DCCSystem.latestCommMsg = "ERROR: sendMsg failed - port not open - check device is plugged in and correct COM port is selected";
			System.out.println(DCCSystem.latestCommMsg);
			return DCCSystem.latestCommMsg;
		}
		try {
			if (serialPort.writeBytes(msgS))
				return null;
			return "failed write";
		} catch (SerialPortException ex) {
			return "exception writing - " + ex;
		}
	}
	
	
	
	
	/*
	 * Wait to Recv a msg from the LocoNet unit 
	 * 
	 * Input:  
	 *   maxBytes - max number of bytes to expect in response for each packet (can receive multiple packets)
	 *   wantedBytes - total number of bytes expected in all
	 *   wantData - must match the first bytes of the msg (0xFF matches any byte)
	 * 
	 * Returns:
	 *   NULL if error or timeout
	 */
	private static byte[] recvMsg(int maxBytes,int wantedBytes,byte[] wantData)
	{
		
		
		// lastRecvErr is set only in this no-port case.
		if (serialPort == null) {
			lastRecvErr = "ERROR: recvMsg failed - port not open - check device is plugged in and correct COM port is selected";
			return null;
		}
	
		// finalB lives across retries, so bytes consumed in an earlier 25 ms pass are kept and
		// later reads are appended to them.
		byte[] finalB = null;

		boolean gotCompleteMsg = false;
		
		if (log == true)
		{
			String debugTxt = "recvMsg called - want " + wantedBytes + " bytes, required first " + wantData.length + " to match data=";
			for(int i=0;i<wantData.length;i++)
				debugTxt += "["+hex(wantData[i])+"]";
			System.out.println(debugTxt);
		}
		
		
		//Wait for a specified number of bytes to become available
		int retries = 0;
		
		// Up to 200 passes, each ending in a 25 ms sleep, give about 5 s before null is returned.
		while (retries < MAX_REC_RETRIES)  // MAY NEED TO LOOP FOR A WHILE
		{
			retries++;

			int r;

			// The lock is taken for each pass and freed before returning or before the sleep, so
			// the listener can add data between passes.
			waitRecBufMutex("recvMsg with recBufSz=" + recBufSz); // the listener can trigger at any time
				
			if (recBufSz > 0)
			{
				for (r = 0;r < recBufSz;r++)
				{
					if (recData[r] != null)
					{
						byte [] resB = new byte[recData[r].length];
						int i;
						for(i=0;i<recData[r].length;i++)
							resB[i] = recData[r][i];
						
						if (log == true)
						{
							String debugTxt = "LocoNet.recvMsg - final result: " + resB + " len=" + resB.length + " (wanted " + wantedBytes + ") data=";
							for(i=0;i<resB.length;i++)
								debugTxt += "["+hex(resB[i])+"]";
							System.out.println(debugTxt);
						}

						
						// recvMsg releases each entry it reads, even while expectingResponse is
						// set.
						recData[r] = null;  // mark as required no more
							
						if (r == recBufSz -1)
						{
		    				recBufSz = 0;
	    					if (log == true)
	    						System.out.println("LocoNet.recvMsg - all recBufs processed - nice and clean right now");
	    			
						}					
							
						if (finalB == null)
						{
							finalB = new byte[resB.length];
							for (i=0;i<finalB.length;i++)
								finalB[i] = resB[i];
						}
						else
						{
							byte [] prevB = new byte[finalB.length];
							for(i=0;i<prevB.length;i++)
								prevB[i] = finalB[i];
				         	finalB = new byte[prevB.length + resB.length];
				         	for(i=0;i<prevB.length;i++)
				         		finalB[i] = prevB[i];
				         	for(i=0;i<resB.length;i++)
				         		finalB[i+prevB.length] = resB[i];
						}
						
						if (log == true)
						{
							String debugTxt = "    - LocoNet.recvMsg - finalB: ";
							for(i=0;i<finalB.length;i++)
								debugTxt += "["+hex(finalB[i])+"]";
							System.out.println(debugTxt);
						}
						
						// needs to wait for this specific msg to stop receiving
						if (wantData != null)
						{
							if (log == true)
								System.out.println("check if this is the msg we are waiting for");
							gotCompleteMsg = true;
		
							// A match needs at least wantData.length bytes; 0xFF in wantData
							// matches anything.
							if(finalB.length>=wantData.length)
							{
								for(i=0;i<wantData.length;i++)
								{
									if(wantData[i] != (byte)0xff && wantData[i] != finalB[i])
									{
										gotCompleteMsg = false;
										if (log == true)
											System.out.println("not the msg we want - waiting again (failed on index " + i + ")");   
										break;
									}
								}
							}
							else
							{
								gotCompleteMsg = false;  // will need to wait for more bytes
								if (log == true)
									System.out.println("not this one (too short) - waiting again");
							}
						}
						else
							gotCompleteMsg = true;
						
						
						// When the start doesn't match, the wanted header may appear further in,
						// and finalB is cut to begin there; e.g. [83 7C B4 6F 01 25] is cut at
						// offset 2. With no match anywhere, the bytes are kept for the next pass.
						if (gotCompleteMsg == false)
						{
							// message is not (yet) the msg that we are waiting for - look further into the received bytes
							int at = findWantedMsg(finalB, wantData);
							if (at < 0)
								break;   // ensure we keep waiting, keeping what has been received so far
							finalB = Arrays.copyOfRange(finalB, at, finalB.length);
						}
						// A matched frame shorter than wantedBytes waits for more data. A longer
						// one is returned whole, trailing bytes included.
						if (finalB.length < wantedBytes)
							break;   // the wanted msg has started but is not complete yet - keep waiting for the rest
						
						// The return below skips the release at the end of the pass, so the lock
						// is freed here.
						freeRecBufMutex("recvMsg1");
						
						// msg is of interest
						if (log == true)
							System.out.println("Got Matched Message - finalB.len=" + finalB.length);
						
						return finalB;
					} // recData[] is not empty	
					// Once recBufSz has been reset at the last entry, the scan for this pass ends.
					if (recBufSz == 0)
						break;
				}
			} // recBufSz > 0
			freeRecBufMutex("recvMsg2");
			try
			{
				Thread.currentThread().sleep( SLEEP_PERIOD );	
			} catch (InterruptedException ex) {} // token sleep			
		
		} // retry loop
		
		return null;
	}
	
	
	
	/**
	 * Reads the two hex digits after "= h". At least one character must follow them, e.g. "x =
	 * h1F\r" gives 1×16+15 = 31. A missing "= h" or too short a string gives 0.
	 */
	private static short GetValueFromMsg(String msg)
	{
		int pos;
		short v = 0;
		pos = msg.indexOf("= h");
		if (pos == -1) 
			return 0;

		pos += 3;  // strp = 

		if (pos+2 >= msg.length() )
		{
			System.out.println("ERROR: LocoNet.GetValueFromMsg failed - recv msg too short");
			return 0;
		}
		v = (short)( (convertHexCharToNumber(msg.charAt(pos)) * 16) + convertHexCharToNumber(msg.charAt(pos+1)) );

		return v;
	}

	
	/**
	 * Accepts 0–9 and a–f in either case; anything else gives 0, the same as '0'.
	 */
	private static short convertHexCharToNumber(char ch)
	{
		switch(ch)
		{
			case '0' : return 0;
			case '1' : return 1;
			case '2' : return 2;
			case '3' : return 3;
			case '4' : return 4;
			case '5' : return 5;
			case '6' : return 6;
			case '7' : return 7;
			case '8' : return 8;
			case '9' : return 9;
			
			case 'a' : return 10;
			case 'A' : return 10;
			
			case 'b' : return 11;
			case 'B' : return 11;
	
			case 'c' : return 12;
			case 'C' : return 12;
	
			case 'd' : return 13;
			case 'D' : return 13;
	
			case 'e' : return 14;
			case 'E' : return 14;
	
			case 'f' : return 15;
			case 'F' : return 15;

		}
		return 0;
	}
	
	
	/**
	 * Returns the ASCII code of an upper-case hex digit for 0–15, e.g. 11 gives 'B'; any other
	 * value gives '0'.
	 */
	public static byte convertNibbleToHexChar(short nibble)
	{
		switch(nibble)
		{
			case 0 : return '0';
			case 1 : return '1';
			case 2 : return '2';
			case 3 : return '3';
			case 4 : return '4';
			case 5 : return '5';
			case 6 : return '6';
			case 7 : return '7';
			case 8 : return '8';
			case 9 : return '9';
	
			case 10 : return 'A';
			case 11 : return 'B';
			case 12 : return 'C';
			case 13 : return 'D';
			case 14 : return 'E';
			case 15 : return 'F';
		}
		return '0';
	}
	
	
	
	private static void getReadySignal()
	{
		//just a dummy - not used for LocoNet connections
	}
	
	
	
	/**
	 * Calculate the checksum nibble for a msg, starting at offset, over the number of bytes
	 * 
	 * @param msg
	 * @param msgOffset
	 * @param numOfPreceedingBytes
	 * @param firstOrSecondNibble
	 * @return
	 */
	private static byte CalcXORNibble(byte[] msg, int msgOffset, int numOfPreceedingBytes, char firstOrSecondNibble)
	{
		// Reads text three characters per byte: 'F' takes the first character of each group and
		// any other value takes the second, XORing their hex values. E.g. "12 34 " over 6
		// characters gives 1^3 = 2 → '2' for 'F', and 2^4 = 6 → '6' otherwise.
		short i, currentNibble, result = 0;

		for (i = 0;i < numOfPreceedingBytes;)
		{
			//Depending on which char has to be converted we use a different nibble
			if (firstOrSecondNibble == 'F')
			{				
				currentNibble = convertHexCharToNumber((char)msg[msgOffset + i]);	
				i++;	
				i++;
			}
			else
			{
				i++;
				currentNibble = convertHexCharToNumber((char)msg[msgOffset+i]);
				i++;
			}
			i++;
				                
			//Use the bitwise operator to calc running checksum (result)
			result = (short) (result ^ currentNibble);         
		}

		//Convert the short back into a hex char
		return convertNibbleToHexChar(result);
	}
	
	
	
    /** Thread for running background task to continuously send comamnds **/
    private static Runnable bgRunnable = null;
    private static java.lang.Thread bgThread = null;
    /**
     * stopMonitor sets monitorStopRequested. The thread clears monitorActive on its way out, and
     * stopMonitor polls that flag.
     */
    private static boolean monitorStopRequested;
    private static boolean monitorActive;
    /**
     * Cuts the thread's sleep short so a throttle change is resent without waiting the full
     * period.
     */
    private static boolean monitorWakeRequest;
    /**
     * The thread sleeps up to 50 × 50 ms = 2.5 s between resend passes.
     */
    private static final int MONITOR_SLEEPS_TO_RESEND = 50;
    private static final int MONITOR_SLEEP_TIME = 50;
    /**
     * The address the throttle setters act on. It is 0 after startMonitor and -1 after
     * setLayoutPower; setCurrentSpeedAndDir then skips the slot lookup.
     */
    private static int mostRecentAddress;

	
	/** 
	 * remember the address to do throttle on between loops
	 *  
	 * @param addr
	 * @return
	 */
	public static int setCurrentAddress(int addr)
	{
		mostRecentAddress = addr;
		
		// Looks up the loco state, and a null result gives -1. No frame is sent here; the woken
		// monitor does the sending.
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(addr,false);
		if (lState == null)
		{
			System.out.println("ERROR: setCurrentAddress - Failed to find/register locoState");
			return -1;
		}

		monitorWakeRequest = true; // try to wake the monitor if it is waiting
		
		if (monitorActive == false)
			System.out.println("ERROR: Monitor not active - address may not be sent");
		
		return addr;
	}
	
	
	/** remember the dir & speed to do throttle on between loops
	 */
	public static int setCurrentSpeedAndDir(char dir, int speed)
	{
		if (log == true)
			System.out.println("LocoNet.setCurrentSpeedAndDir on addr " + mostRecentAddress + " dir=" + dir + " speed=" + speed);

		// When the address has no slot yet, getSlotForAddr sends a request and can block for about
		// 5 s waiting for the reply. The slot logged below is the value from before that lookup.
		if (mostRecentAddress > 0)
		{
			int slot = getSlotForAddrOnlyIfKnowm(mostRecentAddress);
			if(slot==-1)
				getSlotForAddr(mostRecentAddress);
			if (log == true)
				System.out.println("LocoNet.setCurrentSpeedAndDir slot=" + slot);
		}
			
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(mostRecentAddress,false);
		if (lState == null)
		{
			System.out.println("ERROR: setCurrentSpeedAndDir - Failed to find/register locoState");
			return -1;
		}

		// Only the stored state changes. On its next pass the monitor, woken by the flag, sends
		// the 0xA1 and 0xA0 frames.
		lState.setSpeed(speed,false);
		lState.setDirection(dir,false);
		monitorWakeRequest = true; 
		
		if (monitorActive == false)
			System.out.println("ERROR: Monitor not active - speed/dir may not be sent");
		
		return 0;
	}
	
	/** remember the function keys to do throttle on between loops
	 */
	public static String setCurrentFKeys(int addr,String keys)
	{
		// An address below 1 means the current throttle address.
		int useAddr = addr;
		if (useAddr < 1)
			useAddr = mostRecentAddress;
			
		if (log == true)
			System.out.println("LocoNet.setCurrentFKeys on addr " + useAddr + " keys=" + keys);
		

		if (useAddr > 0)
		{
			int slot = getSlotForAddrOnlyIfKnowm(useAddr);
			if(slot==-1)
				getSlotForAddr(useAddr);
			if (log == true)
				System.out.println("LocoNet.setCurrentFKeys slot=" + slot);
		}

		
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(useAddr,false);
		if (lState == null)
		{
			System.out.println("ERROR: setCurrentFKeys - Failed to find/register locoState");
			return null;
		}

		if (keys != null)
		{
			String newKeys = keys;
			// Pads to 29 characters, F0 to F28, with 'N' so allFKeys sends every group; e.g. "YN"
			// becomes "YN" followed by 27 'N'.
			while (newKeys.length() < (22+6+1))
				newKeys = newKeys + "N";
			lState.setFKeys(newKeys,false);
		}
		else	
			lState.setFKeys("NNNNNNNNNNNNNNNNNNNNNNNNNNNNN",false);
			
		monitorWakeRequest = true; 
		
		if (monitorActive == false)
			System.out.println("ERROR: Monitor not active - fkeys may not be sent");
		
		return lState.getFKeys();
	}
	

	
	/** 
	 * Start background thread to continuously set current address speed and direction
	 * 
	 * The background task can be stopped with stopMonitor()
	 * 
	 * @return 0 if successful
	 * 			or
	 * 		   a negative code if failed
	 */
	public int startMonitor() 
	{
		// Refuses while monitorActive is set, which includes a thread still running after
		// stopMonitor gave up.
		if(monitorActive == true)
		{
			System.out.println("ERROR: Failed to start monitor - appears to already be active");
			return -1;
		}
		
		monitorStopRequested = false;
		mostRecentAddress = 0;

		monitorWakeRequest = false;
		
		bgRunnable = new Runnable() {
			
			@Override
			public void run() 
			{
				int sleeps;
				// The thread sets monitorActive itself, so it becomes true only once the thread
				// actually runs.
				monitorActive = true;

				while(monitorStopRequested==false)
				{
					// re-send any speeds that have been set
					if(DCCLocoState.locoStates != null)
					if (!DCCLocoState.locoStates.isEmpty())
					{
						// The loco-state lock is held for the whole pass, including every serial
						// write.
						DCCLocoState.getLocoStateMutex("LocoNet.startMonitor");
						Iterator<DCCLocoState> it = DCCLocoState.locoStates.iterator();
						while(it.hasNext())
						{
							DCCLocoState lState = it.next();
							if (log == true)
								System.out.println("******loco cycle loop - address " + lState.address + "***********");
							boolean hasThrottle = false;
		
							if (log == true)
								System.out.println("   >>loco cycle loop - send reqd (potentially has throttle)");
							int rc;
							
							int speed = lState.getSpeed();
							String keys = lState.getFKeys(); 
							// setLocoSpeed returns the speed only when both of its frames were
							// sent. An unknown slot gives -1 and a send error gives -17, and in
							// those cases no function frames follow.
							rc = setLocoSpeed(lState.address, lState.getDirection(), speed, keys);
							if (rc == speed)
							{
								if (keys != null)
								{
									rc = allFKeys(lState.address, keys, lState.getDirection());
								}
							}
						}
						DCCLocoState.freeLocoStateMutex();
					}
					
					
					// snooze....
					// allow several shorts to allow quick responses
					sleeps = MONITOR_SLEEPS_TO_RESEND;
					// Up to 50 sleeps of 50 ms; a wake or stop request ends the wait early, and
					// the wake flag is then cleared.
					while(sleeps>0 && monitorWakeRequest == false && monitorStopRequested == false)
					{
							sleeps--;
						    try {
								Thread.currentThread().sleep( MONITOR_SLEEP_TIME );	// wait 50ms
							} catch (InterruptedException ex) {}
					}
					
					monitorWakeRequest = false;
				}
				monitorActive = false;
			}
		};
		
		bgThread = new Thread(bgRunnable);
        bgThread.setDaemon(true);
        bgThread.start();
        
		// One 25 ms wait gives the new thread time to set monitorActive. If it starts later, -2 is
		// returned although the thread still runs.
		if (monitorActive == false)
		    try {
				Thread.currentThread().sleep( SLEEP_PERIOD );
			} catch (InterruptedException ex) {}
		
		if(monitorActive == true)
		{
		   	System.out.println("StartMonitor: OK");
		    return 0;
		}
		
		System.out.println("ERROR: Failed to start monitor - commands may not be sent");
		return -2;
	}
	
	
	/** 
	 * Stop background thread of throttle commands
	 * @return 0 if successful
	 * 			or
	 * 		   -1 if failed
	 */
	public static int stopMonitor() 
	{
		int attempts;
		monitorStopRequested = true;
		attempts = MAX_WAITS;
		// Checks before sleeping, so an inactive monitor gives 0 at once. Otherwise it polls every
		// 250 ms and returns -1 after 10 polls (about 2.5 s), with the stop request left set.
		for(;;)
		{
		    if (monitorActive == false)
		    {
		    	System.out.println("LocoNet.stopMonitor - monitorActive=" + monitorActive);
		    	break;
		    		
		    }
		    try {
				Thread.currentThread().sleep( 250 );	// slow down a bit...
			} catch (InterruptedException ex) {}
		    
		    attempts--;
		    if (attempts<=0)
		    	return -1;
		}
		return 0;
	}
	
	
	/** 
	 * retrieve value of a CV
	 * 
	 * @param CVNumber 
	 * @return
	 */
	public static int getCVValue(int CVNumber) {
		System.out.println("LocoNet.getCVValue(" + CVNumber + ")");
		
		// CV numbers above 999 are refused before anything is sent.
		if(CVNumber >999 )
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.getCVValue - paged CVs (>999) not supported for LocoNet";
			System.out.println(DCCSystem.latestCommMsg);
	    	return -1;
		}
	    
		int cvP1;
		int cvP2; 
		
		// **************************
		// STEP 1 - flag we are expecting msgs from the node (so they are kept while processIncomingMsg is called)
		expectingResponse = true;
		
		// **************************
		// STEP 2a - kill the throttles/locomotive monitor
		stopMonitor();  

					
		// **************************
		// STEP 2 - write msg to LocoNet REQUESTING start of cv value read
		
	    cvP1 = 0;
	    // Splits CV−1 into two parts: each 256 adds 16 to cvP1, and a remainder above 127 adds 1
	    // to cvP1 and keeps the low 7 bits. E.g. CV 300: 299 → 43 with cvP1 16; CV 200: 199 → 71
	    // with cvP1 1.
	    cvP2 = CVNumber - 1;
	    while (cvP2 > 255)
	    {
	    	cvP2 -= 256;
	    	cvP1 += (1 * 16);  // x16
	    }
	    if (cvP2 > 127)
	    {
	    	cvP2 -= 128;
	    	cvP1 += 1;
	    }
					
	    // The header bytes of this read request are fixed. Only bytes 8 and 9 vary with the CV,
	    // and byte 13 holds the checksum.
	    int msgLen = 14;
	    byte []msgS = new byte[msgLen];
	    
		msgS[0] = (byte)0xEF;
		msgS[1] = (byte)0x0E;
		msgS[2] = (byte)0x7C;
		msgS[3] = (byte)0x2b;
		msgS[4] = (byte)0x00;
		msgS[5] = (byte)0x00;
		msgS[6] = (byte)0x00;
		msgS[7] = (byte)0x00;
		// DIRECT CV ADDR
		msgS[8] = (byte)cvP1;
		msgS[9] = (byte)cvP2;   
		// DIRECT CV VAL
		msgS[10] = (byte)0x00;
		msgS[11] = (byte)0x7F;
		msgS[12] = (byte)0x7F;   
	    
	    msgS[msgLen-1] = setMsgCheckSum(msgS, msgLen); 
	    
		String err = sendMsg(msgS);
		if (err != null)
	    {
			DCCSystem.latestCommMsg = "ERROR: LocoNet.getCVValue - failed sending - "+err;
			System.out.println(DCCSystem.latestCommMsg);
	    	return LocoNet.DCCPORT_ERROR_FAILEDREADCVSEND;
	    }


		// STEP 3 - WAIT FOR LONG_ACK
		byte[] wantData = new byte[4];
		// The first reply expected is this exact 4-byte frame; recvMsg skips any bytes that come
		// before it.
		wantData[0] = (byte)0xb4;
		wantData[1] = (byte)0x6f;
		wantData[2] = (byte)0x01;
		wantData[3] = (byte)0x25;
		
		if (log == true)
			System.out.println(">>>>>>>>> getLONG_ACK WAITING...");

		byte[] msgR = recvMsg(4,4,wantData);
		
		if (log == true)
			System.out.println("<<<<<<<<<<< getLONG_ACK DONE WAITING...");
		
		// On failure, expectingResponse is cleared so the listener goes back to freeing buffers;
		// the monitor stays stopped.
		if (msgR == null || (msgR != null && msgR.length<4))
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.getCVValue - failed LONG_ACK recv - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_FAILEDREADCVRECV;
		}

					
		// STEP 4 - WAIT FOR CVVALUE MSG
		wantData = new byte[11];
		// Only the first four bytes are checked, because the 0xFF entries match anything, and then
		// 14 bytes are required in all.
		wantData[0] = (byte)0xe7;
		wantData[1] = (byte)0x0E;
		wantData[2] = (byte)0x7C;
		wantData[3] = (byte)0x2b;
		
		wantData[4] = (byte)0xFF;
		wantData[5] = (byte)0xFF;
		wantData[6] = (byte)0xFF;
		wantData[7] = (byte)0xFF;
		wantData[8] = (byte)0xFF;
		wantData[9] = (byte)0xFF;
		wantData[10] = (byte)0xFF;
					
		
		if (log == true)
			System.out.println(">>>>>>>>> getCVVALUE WAITING...");
		
		msgR = recvMsg(14,14,wantData);
		
		if (log == true)
			System.out.println("<<<<<<<<<<< getCVVALUE DONE WAITING...");
		
		int cvVal;

		if (msgR == null || (msgR != null && msgR.length<14))
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.getCVValue - failed CVVALUE recv - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_FAILEDREADCVRECV;
		}
		
		
		//1 byte - Programming Status
		//Bit 0 - No Decoder Detected 
		//Bit 1 - No ACK
		//Bit 2 - Compare Ack
		//Bit 3 - User Aborted
		int pstat = msgR[4];
		
		// Status bits are tested in the order 1, 2, 4, 8, so when several are set the lowest one
		// decides the code.
		if ((pstat & 1) == 1)
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.getCVValue - failed CVVALUE read [no decoder detected] - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_WRITECV_NODEC_ONPROGTRK;
		}
		
		if ((pstat & 2) == 2)
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.getCVValue - failed CVVALUE read [no ack] - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_WRITECV_DEC_NOACK;
		}
		
		if ((pstat & 4) == 4)
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.getCVValue - failed CVVALUE read [compare ack] - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_WRITECV_DEC_COMPAREACK;
		}
		
		if ((pstat & 8) == 8)
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.getCVValue - failed CVVALUE read [user aborted] - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_WRITECV_ABORT;
		}
		
		// The low 7 bits come from byte 10, and bit value 2 of byte 8 adds 128. E.g. byte 10 =
		// 0x48 (72) with byte 8 = 0x02 gives 200.
		cvVal = msgR[10];
		
		// top bit of the value is carried separately
		int valVCH = msgR[8];
		if ((valVCH & 2) == 2)
			cvVal += 128;
			
		// **************************
		// STEP 99 - clean up
		
 		expectingResponse = false;
 		
		// Nothing here restarts the monitor stopped in step 2a; setLayoutPower(true) starts it.
		System.out.println("LocoNet.getCVValue - CV" + CVNumber + " read with value " + cvVal);
    	
		return cvVal;			

	}
	

	
	/** 
	 * Write CV value
	 * 
	 * @param CVNumber 
	 * @param CVNewValue 
	 * @param pom true if making a POM call
	 * @param pomAddr the locomotive number for POM
	 * 
	 * @return 0 if successful, error code otherwise
	 */
	public static int writeCVValue(int CVNumber, int CVNewValue, boolean pom, int pomAddr) 
	{
		if (pom == true)
		{
			System.out.println("LocoNet.writeCVValue(" + CVNumber + ", " + CVNewValue + " on pomAddr " + pomAddr + ")" );
			if(CVNumber >999 )
			{
				DCCSystem.latestCommMsg = "ERROR: LocoNet.writeCVValue - paged CVs (>999) not yet implemented - TODO";
				System.out.println(DCCSystem.latestCommMsg);
		    	return -1;
			}
		}
		else
		{
			System.out.println("LocoNet.writeCVValue(" + CVNumber + ", " + CVNewValue + ")");
			if(CVNumber >999 )
			{
				DCCSystem.latestCommMsg = "ERROR: LocoNet.writeCVValue - paged CVs (>999) not supported for LocoNet on the programming track";
				System.out.println(DCCSystem.latestCommMsg);
		    	return -1;
			}
		}
			

		// **************************
		// STEP 1 - flag we are expecting msgs from the node (so they are kept while processIncomingMsg is called)
		expectingResponse = true;
		
		// **************************
		// STEP 2 - kill the throttles/locomotive monitor
		stopMonitor();  
					
		// **************************
		// STEP 3 - write msg to LocoNet REQUESTING start of cv value write
		
	    int cvP1 = 0;
	    // Same CV split as in getCVValue; e.g. CV 300 gives cvP2 = 43 and cvP1 = 16.
	    int cvP2 = CVNumber - 1;
	    while (cvP2 > 255)
	    {
	    	cvP2 -= 256;
	    	cvP1 += (1 * 16);  // x16
	    }
	    if (cvP2 > 127)
	    {
	    	cvP2 -= 128;
	    	cvP1 += 1;
	    }
					
	    // A value above 127 is split: its low 7 bits go in byte 10 and 2 is added to cvP1. E.g.
	    // 200 sends 72 and adds 2.
	    int cvVal = CVNewValue;
	    if (cvVal > 127)
	    {
	    	cvVal -= 128;
	    	cvP1 += (1 * 2);  // x2
	    }
	    
	    
	    int msgLen = 14;
	    byte []msgS = new byte[msgLen];
	    
		msgS[0] = (byte)0xEF;
		msgS[1] = (byte)0x0E;
		// POM puts the loco address in bytes 5 and 6 as two 7-bit parts, e.g. 300 gives byte 5 = 2
		// and byte 6 = 44. The programming-track form leaves those bytes at 0.
		if (pom)
		{
			msgS[2] = (byte)0x7C;  
			msgS[3] = (byte)0x6f;
			msgS[4] = (byte)0x00;
			msgS[5] = (byte)((pomAddr >> 7) & 0x7F);
			msgS[6] = (byte)(pomAddr & 0x7F);
			msgS[7] = (byte)0x00;
		}
		else
		{
			msgS[2] = (byte)0x7C;  
			msgS[3] = (byte)0x6b;
			msgS[4] = (byte)0x00;
			msgS[5] = (byte)0x00;
			msgS[6] = (byte)0x00;
			msgS[7] = (byte)0x00;
		}
		// DIRECT CV ADDR
		msgS[8] = (byte)cvP1;
		msgS[9] = (byte)cvP2;
		// CV VAL
		msgS[10] = (byte)cvVal;
		msgS[11] = (byte)0x7F;
		msgS[12] = (byte)0x7F;
	    
	    msgS[msgLen-1] = setMsgCheckSum(msgS, msgLen); 
	    
		String err = sendMsg(msgS);
		if (err != null)
	    {
			DCCSystem.latestCommMsg = "ERROR: LocoNet.writeCVValue - failed sending - "+err;
			System.out.println(DCCSystem.latestCommMsg);
	    	return LocoNet.DCCPORT_ERROR_FAILEDWRITECVSEND;
	    }


		
		// STEP 4 - WAIT FOR LONG_ACK CONFIRMATION
		byte[] wantData = new byte[4];
		wantData[0] = (byte)0xb4;
		wantData[1] = (byte)0x6f;
		wantData[2] = (byte)0x01;
		wantData[3] = (byte)0x25;
		
		
		if (log == true)
			System.out.println(">>>>>>>>> getLONG_ACK WAITING...");

		byte[] msgR = recvMsg(4,4,wantData);
		
		if (log == true)
			System.out.println("<<<<<<<<<<< getLONG_ACK DONE WAITING...");
		
		if (msgR == null || (msgR != null && msgR.length<4))
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.writeCVValue - failed LONG_ACK recv - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_FAILEDWRITECVRECV;
		}
		

		// For POM, no second reply is awaited; the acknowledgement alone gives 0.
		if (pom)
		{
			expectingResponse = false;
			
			System.out.println("LocoNet.writeCVValue(POM) - CV" + CVNumber + " write with value " + CVNewValue + " REQUESTED OK");
	    	
			return 0;
		}


		
		// STEP 5 - WAIT FOR CVVALUE MSG
		wantData = new byte[11];
		// This reply header differs from the read one only in byte 3, matching the byte 3 of the
		// request built above.
		wantData[0] = (byte)0xe7;
		wantData[1] = (byte)0x0E;
		wantData[2] = (byte)0x7C;
		wantData[3] = (byte)0x6b;
		
		wantData[4] = (byte)0xFF;
		wantData[5] = (byte)0xFF;
		wantData[6] = (byte)0xFF;
		wantData[7] = (byte)0xFF;
		wantData[8] = (byte)0xFF;
		wantData[9] = (byte)0xFF;
		wantData[10] = (byte)0xFF;
					
		
		if (log == true)
			System.out.println(">>>>>>>>> writeCVVALUE WAITING...");
		
		msgR = recvMsg(14,14,wantData);
		
		if (log == true)
			System.out.println("<<<<<<<<<<< writeCVVALUE DONE WAITING...");
		
		if (msgR == null || (msgR != null && msgR.length<14))
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.writeCVValue - failed CVVALUE write ackn - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_WRITECVNOTOK;
		}
		
		//1 byte - Programming Status
		//Bit 0 - No Decoder Detected 
		//Bit 1 - No ACK
		//Bit 2 - Compare Ack
		//Bit 3 - User Aborted
		int pstat = msgR[4];
		
		if ((pstat & 1) == 1)
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.writeCVValue - failed CVVALUE write [no decoder detected] - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_WRITECV_NODEC_ONPROGTRK;
		}
		
		if ((pstat & 2) == 2)
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.writeCVValue - failed CVVALUE write [no ack] - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_WRITECV_DEC_NOACK;
		}
		
		if ((pstat & 4) == 4)
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.writeCVValue - failed CVVALUE write [compare ack] - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_WRITECV_DEC_COMPAREACK;
		}
		
		if ((pstat & 8) == 8)
		{
			DCCSystem.latestCommMsg = "ERROR: LocoNet.writeCVValue - failed CVVALUE write [user aborted] - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_WRITECV_ABORT;
		}
			
		// **************************
		// STEP 99 - clean up

        expectingResponse = false;

		System.out.println("LocoNet.writeCVValue - CV" + CVNumber + " write with value " + CVNewValue + " OK");

		return 0;			

	}
	
	
	
	/**
	 * Set DC Layout Power
	 *  
	 * @param on  true for power on, false for power off
	 * @return 0 if successful, an error code otherwise
	 */
	public int setLayoutPower(boolean on) 
	{
		System.out.println("LocoNet.setLayoutPower(" + on + ")" );

		// Creates an empty loco list if none exists yet, so the monitor started below has a list
		// to walk.
		if(DCCLocoState.locoStates==null)
			DCCLocoState.locoStates = new ArrayList<DCCLocoState>();    
		
		// kill the monitor
        stopMonitor();
                    	
		if (on == true)
		{
			// The power-on frame is [83 7C], since 0xFF^0x83 = 0x7C.
			byte[] msgS = new byte[2];
			msgS[0] = (byte)0x83;
			msgS[1] = setMsgCheckSum(msgS, 2);
			String err = sendMsg(msgS);
			if (err != null)
		    {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.setLayoutPower(on) - failed sending - "+err;
				System.out.println(DCCSystem.latestCommMsg);
		    	return LocoNet.DCCPORT_ERROR_LAYOUTON;
		    }

			getReadySignal();
		    
		    // Only power-on restarts the monitor, so after power-off no throttle frames are
		    // resent.
		    startMonitor();
		}
		else
		{
			// Loco states are told to stop before the off frame [82 7D] is sent.
			DCCLocoState.notifyStopAll();

			byte[] msgS = new byte[2];
			msgS[0] = (byte)0x82;
			msgS[1] = setMsgCheckSum(msgS, 2);
			String err = sendMsg(msgS);
			if (err != null)
		    {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.setLayoutPower(off) - failed sending - "+err;
				System.out.println(DCCSystem.latestCommMsg);
		    	return LocoNet.DCCPORT_ERROR_LAYOUTOFF;
		    }
	
			getReadySignal();
		}
		
		// -1 makes the throttle setters skip the slot lookup until setCurrentAddress chooses a
		// loco.
		mostRecentAddress = -1;  // do this here anyway
		
		System.out.println("DCCPort.setLayoutPower - OnOrOff=" + on + " OK");

		return 0;			
	}
	
	
	

	/**
	 * Set Loco Speed
	 *  
	 * @param LocoAddress
	 * @param FwdOrRev 'F', 'f' or '>' for forward, anything else for reverse
	 * @param SpeedStep speed step to send
	 * @return SpeedStep or an error code
	 */
	private static int setLocoSpeed(int LocoAddress, char FwdOrRev, int SpeedStep, String keys) 
	{
		// Only a loco whose slot is already known is driven; an unknown address returns -1 and
		// sends nothing.
		int slot = getSlotForAddrOnlyIfKnowm(LocoAddress);
		if (slot < 0)
			return slot;
		
		if (log == true)
			System.out.println("LocoNet.setLocoSpeed(ADDR=" + LocoAddress + " (slot " + slot + ") DIR=" + FwdOrRev + " SPEED=" + SpeedStep + ")" );

		System.out.println("SET SPEED: addr=" + LocoAddress + " (slot " + slot + ") dir=" + FwdOrRev + " speed=" + SpeedStep); 
    	
		byte[] msgS;
		String err;
		int dirF;
		
		// Reverse adds 32, F0 adds 16, and F1–F4 add 1, 2, 4 and 8. E.g. 'R' with keys "YNYNN"
		// gives 32+16+2 = 50.
		if (FwdOrRev == 'F' || FwdOrRev == 'f' || FwdOrRev == '>')
			dirF = 0;
		else
			dirF = 32;
		
		if (keys != null && keys.length() >= 5)
		{
			if(keys.charAt(0) == 'Y')
				dirF+=16;
			if(keys.charAt(1) == 'Y')
				dirF+=1;
			if(keys.charAt(2) == 'Y')
				dirF+=2;
			if(keys.charAt(3) == 'Y')
				dirF+=4;
			if(keys.charAt(4) == 'Y')
				dirF+=8;
		}
			
		//send preliminary
		int msgLen = 4;
		// Direction and F0–F4 go first in 0xA1, then the speed step in 0xA0, both addressed by
		// slot.
		msgS = new byte[msgLen];
		msgS[0] = (byte)0xa1;
		msgS[1] = (byte)slot;
		msgS[2] = (byte)dirF;
		msgS[msgLen-1] = setMsgCheckSum(msgS, msgLen);
		err = sendMsg(msgS);
		if (err != null)
	    {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.speed(withAddr P1) - failed sending - "+err;
			System.out.println(DCCSystem.latestCommMsg);
	    	return LocoNet.DCCPORT_ERROR_SPEEDSTEP;
	    }

		//send actual speed
		msgS = new byte[msgLen];
		msgS[0] = (byte)0xa0;
		msgS[1] = (byte)slot;
		msgS[2] = (byte)SpeedStep;
		msgS[msgLen-1] = setMsgCheckSum(msgS, msgLen);
		err = sendMsg(msgS);
		if (err != null)
	    {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.speed(withAddr P2) - failed sending - "+err;
			System.out.println(DCCSystem.latestCommMsg);
	    	return LocoNet.DCCPORT_ERROR_SPEEDSTEP;
	    }

		getReadySignal();
		
		return SpeedStep;
	}
	

	
	/**
	 * Set Loco fKey (not implemented for LocoNet)
	 *  
	 * @param LocoAddress
	 * @param FKeyNumber
	 * @param OnOrOff
	 * @return DCCPORT_ERROR_FUNCNOTIMPL
	 */
	private static int fKey(int LocoAddress, int FKeyNumber, boolean OnOrOff) 
	{
		return DCCPORT_ERROR_FUNCNOTIMPL;
	}
	

	
	/**
	 * Set Loco allFKeys
	 *  
	 * @param LocoAddress
	 * @param OnOrOff String of: Y & N
	 * @param FwdOrRev 'F', 'f' or '>' for forward, anything else for reverse
	 * @return 0 if successful or an error code
	 */
	private static int allFKeys(int LocoAddress, String OnOrOff, char FwdOrRev) 
	{
		int slot = getSlotForAddrOnlyIfKnowm(LocoAddress);
		if (slot < 0)
			return slot;

		// Fewer than 13 characters (F0–F12) gives -19 before anything is sent. The F13–F20 and
		// F21–F28 groups are sent only when the string reaches 21 and 29 characters.
		if(OnOrOff.length()<13)
			return DCCPORT_ERROR_13FUNCSREQD;
		
		if (log == true)
			System.out.println("LocoNet.allFKeys(" + LocoAddress + ", [\"" + OnOrOff+"\"])" );

		calcAddrBytes(LocoAddress);

		int dirF;
		int msgLen;
		String err;
		byte [] msgS;

		// Builds the same 0xA1 direction and F0–F4 frame that setLocoSpeed sends.
		if(OnOrOff != null && OnOrOff.length() >= 5)
		{
			if (FwdOrRev == 'F' || FwdOrRev == 'f' || FwdOrRev == '>')
				dirF = 0;
			else
				dirF = 32;
		
			if(OnOrOff.charAt(0) == 'Y')
				dirF+=16;
			if(OnOrOff.charAt(1) == 'Y')
				dirF+=1;
			if(OnOrOff.charAt(2) == 'Y')
				dirF+=2;
			if(OnOrOff.charAt(3) == 'Y')
				dirF+=4;
			if(OnOrOff.charAt(4) == 'Y')
				dirF+=8;

			//send msg for f0 - f4
			msgLen = 4;
			msgS = new byte[msgLen];
			msgS[0] = (byte)0xa1;
			msgS[1] = (byte)slot;
			msgS[2] = (byte)dirF;
			msgS[msgLen-1] = setMsgCheckSum(msgS, msgLen);
			err = sendMsg(msgS);
			if (err != null)
		    {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.allFKeys(withAddr F0-F4) - failed sending - "+err;
				System.out.println(DCCSystem.latestCommMsg);
		    	return LocoNet.DCCPORT_ERROR_FKEY0TO4;
		    }
		}
		
		if(OnOrOff != null && OnOrOff.length() >= 5)
		{
			// F5–F8 go in the low nibble of an 0xA2 frame.
			dirF = 0;
		
			if(OnOrOff.charAt(5) == 'Y')
				dirF+=1;
			if(OnOrOff.charAt(6) == 'Y')
				dirF+=2;
			if(OnOrOff.charAt(7) == 'Y')
				dirF+=4;
			if(OnOrOff.charAt(8) == 'Y')
				dirF+=8;

			//send msg for f5 - f8
			msgLen = 4;
			msgS = new byte[msgLen];
			msgS[0] = (byte)0xa2;
			msgS[1] = (byte)slot;
			msgS[2] = (byte)dirF;
			msgS[msgLen-1] = setMsgCheckSum(msgS, msgLen);
			err = sendMsg(msgS);
			if (err != null)
		    {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.allFKeys(withAddr F5-F8) - failed sending - "+err;
				System.out.println(DCCSystem.latestCommMsg);
		    	return LocoNet.DCCPORT_ERROR_FKEY5TO8;
		    }
		}
		
		if(OnOrOff != null && OnOrOff.length() >= 13)
		{
			// F9–F12 go in an 11-byte 0xED frame whose data byte starts at 32, with the four keys
			// in bits 1 to 8.
			dirF = 32;
		
			if(OnOrOff.charAt(9) == 'Y')
				dirF+=1;
			if(OnOrOff.charAt(10) == 'Y')
				dirF+=2;
			if(OnOrOff.charAt(11) == 'Y')
				dirF+=4;
			if(OnOrOff.charAt(12) == 'Y')
				dirF+=8;

			//send msg for f9 - f12
 			msgLen = 11;
			msgS = new byte[msgLen];

			msgS[0] = (byte)0xed;
			msgS[1] = (byte)0x0B;
			msgS[2] = (byte)0x7F;

			// Addresses of 128 and up use two address bytes: addrHI = 0xC0 + (address/256 & 0x3F),
			// and addrLO's bit 7 moves into bit value 2 of byte 4. E.g. 200 gives addrHI 0xC0 and
			// addrLO 0xC8, so byte 4 = 0x07, byte 5 = 0x40 and byte 6 = 0x48.
			if(LocoAddress >= 128)
			{
				byte addrHI = (byte)(0xC0 + ((LocoAddress/256) & 0x3F));
				byte addrLO = (byte)((LocoAddress) & 0xFF);  
				msgS[3] = (byte)0x33;
				msgS[4] = (byte)0x05;
				
				// addrLO bit 7
				if ( (addrLO & (1 << 7)) != 0 )
					msgS[4] |= 2;
			
				msgS[5] = (byte)(addrHI & 0x7F);
				msgS[6] = (byte)(addrLO & 0x7F);
				msgS[7] = (byte) dirF;
			}
			else
			{
				// Addresses below 128 take one byte, so the data moves one byte earlier.
				msgS[3] = (byte)0x23;
				msgS[4] = (byte)0x02;
				msgS[5] = (byte)(LocoAddress & 0x7F);
				msgS[6] = (byte) dirF;
				msgS[7] = 0x00;
			}

			msgS[8] = 0x00;
			msgS[9] = 0x00;
					
			msgS[msgLen-1] = setMsgCheckSum(msgS, msgLen);
			err = sendMsg(msgS);
			if (err != null)
		    {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.allFKeys(withAddr F9-F12) - failed sending - "+err;
				System.out.println(DCCSystem.latestCommMsg);
		    	return LocoNet.DCCPORT_ERROR_FKEY9TO12;
		    }
		}
		
		if(OnOrOff != null && OnOrOff.length() >= 21)
		{
			dirF = 0;
		
			// F13–F19 fill bits 1 to 64 of the data byte.
			if(OnOrOff.charAt(13) == 'Y')
				dirF+=1;
			if(OnOrOff.charAt(14) == 'Y')
				dirF+=2;
			if(OnOrOff.charAt(15) == 'Y')
				dirF+=4;
			if(OnOrOff.charAt(16) == 'Y')
				dirF+=8;
			if(OnOrOff.charAt(17) == 'Y')
				dirF+=16;
			if(OnOrOff.charAt(18) == 'Y')
				dirF+=32;
			if(OnOrOff.charAt(19) == 'Y')
				dirF+=64;

			//send msg for f13 - f20
 			msgLen = 11;
			msgS = new byte[msgLen];

			msgS[0] = (byte)0xed;
			msgS[1] = (byte)0x0B;
			msgS[2] = (byte)0x7F;

			if(LocoAddress >= 128)
			{
				// For long addresses the group byte 0x5e is byte 7 and the data is byte 8, while
				// short addresses move both one byte earlier. F20 is carried as bit value 8 of
				// byte 4.
				msgS[3] = (byte)0x43;

				byte addrHI = (byte)(0xC0 + ((LocoAddress/256) & 0x3F));
				byte addrLO = (byte)((LocoAddress) & 0xFF);  
				
				msgS[4] = (byte)0x05;
				
				// addrLO bit 7
				if ( (addrLO & (1 << 7)) != 0 )
					msgS[4] |= 2;
			
				// set on f20
				if(OnOrOff.charAt(20) == 'Y')
					msgS[4] |= 8;
				
				msgS[5] = (byte)(addrHI & 0x7F);
				msgS[6] = (byte)(addrLO & 0x7F);
				msgS[7] = 0x5e;
				msgS[8] = (byte) dirF;
			}
			else
			{
				msgS[3] = (byte)0x33;
				msgS[4] = (byte)0x02;
				
				// set on f20
				if(OnOrOff.charAt(20) == 'Y')
					msgS[4] |= 8;
				
				msgS[5] = (byte)(LocoAddress & 0x7F);
				msgS[6] = 0x5e;
				msgS[7] = (byte) dirF;
				msgS[8] = 0x00;
			}

			msgS[9] = 0x00;
					
			msgS[msgLen-1] = setMsgCheckSum(msgS, msgLen);
			err = sendMsg(msgS);
			if (err != null)
		    {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.allFKeys(withAddr F13-F20) - failed sending - "+err;
				System.out.println(DCCSystem.latestCommMsg);
		    	return LocoNet.DCCPORT_ERROR_FKEY13TO20;
		    }
		}
		
		if(OnOrOff != null && OnOrOff.length() >= 29)
		{
			dirF = 0;
			int topF = 2;
		
			// F21–F27 fill bits 1 to 64, and F28 is carried as bit value 4 of byte 4, as F20 used
			// 8.
			if(OnOrOff.charAt(21) == 'Y')
				dirF+=1;
			if(OnOrOff.charAt(22) == 'Y')
				dirF+=2;
			if(OnOrOff.charAt(23) == 'Y')
				dirF+=4;
			if(OnOrOff.charAt(24) == 'Y')
				dirF+=8;
			if(OnOrOff.charAt(25) == 'Y')
				dirF+=16;
			if(OnOrOff.charAt(26) == 'Y')
				dirF+=32;
			if(OnOrOff.charAt(27) == 'Y')
				dirF+=64;

			//send msg for f21 - f28
 			msgLen = 11;
			msgS = new byte[msgLen];

			msgS[0] = (byte)0xed;
			msgS[1] = (byte)0x0B;
			msgS[2] = (byte)0x7F;

			if(LocoAddress >= 128)
			{

				msgS[3] = (byte)0x43;

				byte addrHI = (byte)(0xC0 + ((LocoAddress/256) & 0x3F));
				byte addrLO = (byte)((LocoAddress) & 0xFF);  
				
				msgS[4] = (byte)0x05;
				
				// addrLO bit 7
				if ( (addrLO & (1 << 7)) != 0 )
					msgS[4] |= 2;
			
				// set on f28
				if(OnOrOff.charAt(28) == 'Y')
					msgS[4] |= 4;
				
				msgS[5] = (byte)(addrHI & 0x7F);
				msgS[6] = (byte)(addrLO & 0x7F);
				msgS[7] = 0x5f;
				msgS[8] = (byte) dirF;
			}
			else
			{
				msgS[3] = (byte)0x33;
				msgS[4] = (byte)0x02;
				
				// set on f28
				if(OnOrOff.charAt(28) == 'Y')
					msgS[4] |= 4;
				
				msgS[5] = (byte)(LocoAddress & 0x7F);
				msgS[6] = 0x5f;
				msgS[7] = (byte) dirF;
				msgS[8] = 0x00;
			}
			msgS[9] = 0x00;
					
			msgS[msgLen-1] = setMsgCheckSum(msgS, msgLen);
			err = sendMsg(msgS);
			if (err != null)
		    {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.allFKeys(withAddr F21-F28) - failed sending - "+err;
				System.out.println(DCCSystem.latestCommMsg);
		    	return LocoNet.DCCPORT_ERROR_FKEY21TO28;
		    }
			
		}
		
		return 0;
	}
	
	
	/**
	 * Linear scan of the 128 slots, returning the first that holds the address, or -1. slots is
	 * allocated by open(), so this needs an opened port.
	 */
	private static int getSlotForAddrOnlyIfKnowm(int LocoAddress)
	{
		int i;
		for(i=0;i<slots.length;i++)
		{
			if(slots[i] != -1)
				if(slots[i] == LocoAddress)
					return i;
		}
		return -1;
	}
	
	/**
	 * Sends the 0xBF request and waits up to about 5 s for the 14-byte 0xE7 reply carrying the
	 * address. On success it records slots[slot] and returns the slot; a send failure gives -14
	 * and no reply gives -26.
	 */
	private static int getSlotForAddr(int LocoAddress)
	{
		
		expectingResponse = true;
		
		byte[] msgS = new byte[4];
		msgS[0] = (byte)0xbf;
		// E.g. address 300 gives addrP1 = 2 and addrP2 = 44, so the request is [BF 02 2C chk].
		calcAddrBytes(LocoAddress);
		msgS[1] = (byte) addrP1;
		msgS[2] = (byte) addrP2;
		msgS[3] = setMsgCheckSum(msgS,4);
		
		String err = sendMsg(msgS);
		if (err != null)
	    {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.getSlotForAddr(" + LocoAddress + ") - failed sending - "+err;
			System.out.println(DCCSystem.latestCommMsg);
	    	expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_CHOOSEADDRESS;
	    }
		
		// slot data reply carrying this address
		byte[] wantData = new byte[10];
		// The reply is matched on its 0xE7 0x0E header and the address parts at byte 4 (low) and
		// byte 9 (high); every other byte is a wildcard.
		wantData[0] = (byte)0xe7;
		wantData[1] = (byte)0x0e;

		wantData[2] = (byte)0xff;  // slot
		wantData[3] = (byte)0xff;  // stat
		wantData[4] = (byte)addrP2;
		wantData[5] = (byte)0xff;  // spd
		wantData[6] = (byte)0xff;  // dirf
		wantData[7] = (byte)0xff;  // trk
		wantData[8] = (byte)0xff;  // ss2
		wantData[9] = (byte)addrP1;
		
		if (log == true)
			System.out.println(">>>>>>>>> getSlotForAddr WAITING...");

		byte[] msgR = recvMsg(14,14,wantData);
		
		if (log == true)
			System.out.println("<<<<<<<<<<< getSlotForAddr DONE WAITING...");
		
		if (msgR == null || (msgR != null && msgR.length<14))
		{
			DCCSystem.latestCommMsg = "ERROR: DCCPort.getSlotForAddr - failed recv - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
		    expectingResponse = false;
	    	return LocoNet.DCCPORT_ERROR_GETSLOTFORADDR;
		}		
		
		int slot = msgR[2];
		// The fields are formatted only for the log.
		String f = "Slot=" + slot;
		f+= " Stat=" + hex(msgR[3]);
		f+= " Spd="  + hex(msgR[5]);
		f+= " DirF=" + hex(msgR[6]);
		f+= " Trk="  + hex(msgR[7]);
		f+= " SS2="  + hex(msgR[8]);
		f+= " Fnc="  + hex(msgR[10]);
		f+= " ID1="  + hex(msgR[11]);
		f+= " ID2="  + hex(msgR[12]);
		
		
		if (log == true)
			System.out.println("getSlotForAddr OK: " + f);
		
		slots[slot] = LocoAddress;
		
		expectingResponse = false;
		
		return slot;
	}
	
	
	/**
	 * Integer division, so 300 gives 1. Values of 65536 or more wrap, e.g. 70000/256 = 273, which
	 * gives 17 as a byte.
	 */
	public static byte getHighByte(int value) {

		int v = value/256;
		return (byte)v;
				
	}

	
	/**
	 * E.g. 300 & 0xFF = 44.
	 */
	public static byte getLowByte(int value) {

		int v = value & 0x00ff;
		return (byte)v;
				
	}

	
	/**
	 * Unsigned and unpadded: (byte)0xA0 gives "a0" and 5 gives "5".
	 */
	public static String hex(byte b)
	{
		int i = unsign(b);
		return Integer.toHexString(i);
	}

	
	/**
	 * A negative int prints as 8 two's-complement digits, e.g. -1 gives "ffffffff".
	 */
	public static String hex(int i)
	{
		return Integer.toHexString(i);
	}
	
	
	// if the byte is unsigned into a short it appears as signed 
	public static short unsign(byte b)
	{
	    // E.g. -96, which is 0xA0, gives 160.
	    if (b<0) return (short) (256 + b);
	    return b;
	}
	
	/**
	 * len counts the checksum position, and bytes 0..len−2 are XORed into 0xFF, so the XOR of the
	 * whole frame is 0xFF. E.g. [A0 05 10 ?]: FF^A0 = 5F, ^05 = 5A, ^10 = 4A.
	 */
	private static byte setMsgCheckSum(byte[] bytes, int len)
	{
		int i;
	    byte chksum = (byte)0xFF;

	    for (i = 0 ;i < (len-1);i++ ) {
	      chksum = (byte) (chksum ^ bytes[i]);
	    }

	    return chksum; 
	}
	
	
	/** mutual calculation function for building up slot data the normal way */
	private static void calcAddrBytes(int addr)
	{
		// Subtracts 128 repeatedly: 300 gives addrP1 = 2 and addrP2 = 44, while any address below
		// 128, e.g. 3, gives addrP1 = 0 and addrP2 = 3.
		addrP1 = 0;
		addrP2 = 0;
		
		if(addr >= 128)
		{
			int calc = addr;
			while (calc >= 128)
			{
				addrP1++;
				calc -= 128;
			}
			addrP2 = calc;
		}
		else
		{
			addrP2 = addr;
		}
		
	}
	
	
}
