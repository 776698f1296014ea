package uk.co.zenvoza.hardware;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Serial driver for the command station. Every field except dccSystem is static, so all instances
 * share one port, one receive queue, one monitor thread and one sequence counter.
 */
public class MXULFA {
	
	DCCSystem dccSystem = null;
	

	//Error codes for outbound port comms
	private static final int DCCPORT_ERROR_MXULFA_NF = (-1);
	private static final int DCCPORT_ERROR_OPENCOMMSTATE = (-2);
	private static final int DCCPORT_ERROR_SETCOMMSTATE = (-3);
	private static final int DCCPORT_ERROR_SETCOMMTIMEOUTS = (-4);
	private static final int DCCPORT_ERROR_NOTCONNECTED = (-5);
	private static final int DCCPORT_ERROR_FAILEDCOMMQUERYSEND = (-6);
	private static final int DCCPORT_ERROR_FAILEDCOMMQUERYRECV = (-7);
	private static final int DCCPORT_ERROR_DEVICEISNOTMXULFA = (-8);
	private static final int DCCPORT_ERROR_FAILEDREADCVSEND = (-9);
	private static final int DCCPORT_ERROR_FAILEDREADCVRECV = (-10);
	private static final int DCCPORT_ERROR_FAILEDWRITECVSEND = (-11);
	private static final int DCCPORT_ERROR_FAILEDWRITECVRECV = (-12);
	private static final int DCCPORT_ERROR_WRITECVNOTOK = (-13);
	private static final int DCCPORT_ERROR_CHOOSEADDRESS = (-14);
	private static final int DCCPORT_ERROR_LAYOUTOFF = (-15);
	private static final int DCCPORT_ERROR_LAYOUTON = (-16);
	private static final int DCCPORT_ERROR_SPEEDSTEP = (-17);
	private static final int DCCPORT_ERROR_FUNCNOTIMPL = (-18);
	private static final int DCCPORT_ERROR_13FUNCSREQD = (-19);
	private static final int DCCPORT_ERROR_FKEY0TO4 = (-20);
	private static final int DCCPORT_ERROR_FKEY5TO8 = (-21);
	private static final int DCCPORT_ERROR_FKEY9TO12 = (-22);
	private static final int DCCPORT_ERROR_FKEY13TO20 = (-23);
	private static final int DCCPORT_ERROR_FKEY21TO28 = (-24);
	private static final int DCCPORT_ERROR_FAILED = (-25);
	private static final int DCCPORT_ERROR_GETSLOTFORADDR = (-26);
	private static final int DCCPORT_ERROR_WRITECV_NODEC_ONPROGTRK = (-27);
	private static final int DCCPORT_ERROR_WRITECV_DEC_NOACK = (-28);
	private static final int DCCPORT_ERROR_WRITECV_DEC_COMPAREACK = (-29);
	private static final int DCCPORT_ERROR_WRITECV_ABORT = (-30);
    
	
	//Device types we support
	private static int deviceType = 0;
	private static final int DEVICE_TYPE_UNKNOWN = 0;
	private static final int DEVICE_TYPE_MXULF = 1;
	private static final int DEVICE_TYPE_KLUG = 2;
	
	//Timings
	private static final int READ_TIMEOUT_MS = 500;
	private static final int READ_RETRIES = 4;
	
	
	//Driver variables
	private static SerialPort serialPort = null;
	private static SerialPortEventListener portListener;
	
	
	//Incoming SerialPort Buffer
	private static byte[][] recData;
	private static boolean recBufMutex; //so that only one concurrent access to receive buffer via eventlistener or main thread
	private static final int MAX_REC_BUFS = 100; //max number of buffered recd messages waiting processing
	private static int recBufSz; //number of rec buffers waiting processing
	
	//Timings
	private static final int SLEEP_PERIOD = 25; //millis - thread wait loop timing
	private static final int MAX_RETRIES = 100; //mutex wait retries - 2.5 seconds in total
	private static final int MAX_REC_RETRIES = 200; //receive wait retries - 5 seconds in total
	private static final int MAX_WAITS = 10; //number of checks while waiting for the monitor to stop
	
	//Communications state flags and variables
	private static boolean expectingResponse = false;
	private static boolean commsInUseMutex = false;
	
	//Logging flag - obtained from the environment variable 'DCCPORT_LOG'
	//   Developers only - not intended for end users.
	private static boolean log = true;
	
	/**
	 * Request sequence byte, 0 to 255, wrapping via incPCSeq. Replies echo it in byte 3.
	 */
	private static int fromPCSeq = 0; //from PC message sequence
	
	//timer for periodic queries to update track status
	private static Timer timer = null;
	/**
	 * Cleared while CV reads and writes are in progress and on disconnect; set again on every exit
	 * path of those methods.
	 */
	private static boolean pollRequired = false;
	public static String deviceDetails = null;
	
	//set in recvMsg when error occurs
	private static String lastRecvErr;
	
	
	public MXULFA(DCCSystem dc)
	{
		dccSystem = dc;
		deviceType = DEVICE_TYPE_UNKNOWN;
	}
	
	
	//called on unit initialisation (ie program start up)
	public int connect(int comPortHint)
	{
		commsInUseMutex = false;
		
		// A non-positive hint never matches, so open() only runs when COM<hint> is present.
		int comPort = findMXULFAPort(comPortHint);
		
		if (comPort == comPortHint)
		{
			dccSystem.systemVersion = open(); //NB MUST ONLY RUN THIS ONCE - SYSTEM WILL NOT RE-OPEN AFTER A CLOSE
		}
		
		if (dccSystem.systemVersion > 0)
		{
			dccSystem.setConnectedState(true); //yes we are connected
		}
		
		// When the port is not found, open() is skipped and whatever systemVersion already held is
		// returned.
		return dccSystem.systemVersion; //to comhandler - the port version number
	}
	
	
	//disconnect from mxulfa (stop monitoring) - called on user connect/disconnect button click
	public int disconnect() {
		// Cleared before cancelling, so a timer run that starts in between does nothing.
		pollRequired = false;
		timer.cancel();
		close();
		dccSystem.setConnectedState(false); //user has decided to disconnect
		if (dccSystem.trackPowerState != DCCSystem.POWER_STATE_OFF) {
			dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF); //track power off
			dccSystem.updateUnitUI(); //to comhandler
		}
		deviceDetails = null;
		return 0; //return to user - successfully disconnected
	}
	
	
	/**
	 * Method to scan the available serial ports for the one named COM&lt;useThisSpecificPort&gt;.<br>
	 * If found, the port is remembered (not opened) and its number returned, otherwise -1.<br>
	 */

	public int findMXULFAPort(int useThisSpecificPort) {
		//check to see if logging flag is set - developers only
		String logTest = System.getenv("DCCPORT_LOG");
		if (logTest != null && logTest.length() > 0
				&& logTest.charAt(0) == 'Y')
			log = true;
		
		
		System.out.println("MXULFA.findMXULFAPort(" + useThisSpecificPort + ")");
		
		String[] ports = SerialPortList.getPortNames();
		if (ports == null) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.findMXULFAPort - no ports found";
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_MXULFA_NF;
		}
		if (ports.length == 0) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.findMXULFAPort - no ports available";
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_MXULFA_NF;
		}

		String comPort = null;
		// With a hint of 0 or less, comPort stays null and the loop cannot match.
		if (useThisSpecificPort > 0) {
			//construct a string of form COM3
			comPort = "COM" + useThisSpecificPort;
		}
		
		for (int loop = 0; loop < ports.length; loop++) {

			// Building a SerialPort only names the port, it does not open it.
			SerialPort port = new SerialPort(ports[loop]);
			
			//don't open port here - just keep searching until we find it

			String portName = port.getPortName();
			if (comPort != null && portName != null
					&& comPort.compareTo(portName) == 0) {
				System.out
						.println("DCCPort.findMXULFAPort - port found ok: " + comPort);
				serialPort = port; //remember this port handle
				return useThisSpecificPort;
			} 
		}
		DCCSystem.latestCommMsg = "ERROR: DCCPort.findMXULFAPort - port not found: " + comPort
						+ " - check device is plugged in and correct COM port is selected";
		System.out.println(DCCSystem.latestCommMsg);
		return (DCCPORT_ERROR_MXULFA_NF);
	}

	
	//open selected COM port
	public int open() {

		System.out.println("MXULFA.open");
		
		if (serialPort == null) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.open - port not available";
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
		if (serialPort.isOpened()) {
			//port is already open somewhere else
			DCCSystem.latestCommMsg = "ERROR: DCCPort.open - port already open elsewhere - cannot open again";
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}

		try {
			// 9600 8N1
			if (!serialPort.openPort()) {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.open - open failed";
				System.out.println(DCCSystem.latestCommMsg);
				return DCCPORT_ERROR_OPENCOMMSTATE;
			}
			
			if (!serialPort.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE)) {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.open - setParms on port failed";
				System.out.println(DCCSystem.latestCommMsg);
				cleanUpPort();
				return DCCPORT_ERROR_OPENCOMMSTATE;
			}
		} catch (SerialPortException ex) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.open - exception opening port - "
					+ ex;
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}

		try {
			serialPort.setRTS(false);
		} catch (SerialPortException ex) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.open - exception in setRTS - " + ex;
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
		try {
			serialPort.setDTR(false);
		} catch (SerialPortException ex) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.open - exception in setDTR - " + ex;
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}
		try {
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
		} catch (SerialPortException ex) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.open - exception in setFlowControlMode - " + ex;
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_OPENCOMMSTATE;
		}

		System.out.println("port open... checking MXULFA...");

		//setup receiver listener for asynchronous processing
		recData = new byte[MAX_REC_BUFS][]; //create headers for comms buffers
		recBufMutex = false;
		DCCLocoState.locoStateMutex = false;
		recBufSz = 0; //nothing received yet
		// Only RXCHAR events are enabled, so the CTS and DSR branches of the listener are not
		// reached.
		int mask = SerialPort.MASK_RXCHAR;
		try {
			serialPort.setEventsMask(mask);
		} catch (SerialPortException e1) {
			e1.printStackTrace();
		}
		
		createPortListener(); //create the listener class
		if (portListener != null) {
			try {
				//then attach it to port to receive data (in background)
				serialPort.addEventListener(portListener);
			} catch (SerialPortException e1) {
				e1.printStackTrace();
			}
		}


		//equipment query: seq 10 0D 00
		//reply byte 7 is the device type, bytes 12, 13 and 19 the version, bytes 14 to 17 the date (DD MM CC YY)
		byte[] msgS = new byte[4];
		msgS[0] = (byte) fromPCSeq;
		incPCSeq();
		msgS[1] = 0x10;
		msgS[2] = 0x0D;
		msgS[3] = 0;
		String err = sendMsg(msgS);
		if (err != null) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.equipQuery - failed sending - " + err;
			System.out.println(DCCSystem.latestCommMsg);
			return (DCCPORT_ERROR_LAYOUTON);
		}
		
		byte[] msgR;
		// An all-0xFF pattern matches any reply of at least 25 bytes. The length check below
		// accepts only 25 or 29.
		byte[] wantData = new byte[25]; //only need 25 back not all 29
		for (int i=0;i<wantData.length;i++)
			wantData[i] = (byte)0xFF;
		
		if (log) System.out.println("Waiting for ACK");
		msgR = recvMsg(29, 25, wantData);
		if (msgR == null || (msgR != null && (msgR.length != 25 && msgR.length != 29))) { //accept either length
			DCCSystem.latestCommMsg = "ERROR: MXULFA.equipQuery - failed getting ACK - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
			return (DCCPORT_ERROR_LAYOUTON);
		}
		
		// Byte 7 of the equipment reply: 0x05 is KLUG, 0x04 is MXULF. Anything else fails the
		// open.
		int dev = unsign(msgR[7]);
		if (dev == 0x05) {
			deviceType = DEVICE_TYPE_KLUG;
			deviceDetails = "KLUG";
		}
		else if (dev == 0x04) {
			deviceType = DEVICE_TYPE_MXULF;
			deviceDetails = "MXULF";
		}
		else {
			DCCSystem.latestCommMsg = "ERROR: CAN bus - unsupported device type (only MXULF and KLUG supported)";
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
			pollRequired = true;
			return DCCPORT_ERROR_MXULFA_NF;
		}
		int sw1 = unsign(msgR[12]);
		int sw2 = unsign(msgR[13]);
		int dvR = unsign(msgR[19]);
		
		int dtD = unsign(msgR[14]);
		int dtM = unsign(msgR[15]);
		int dtC = unsign(msgR[16]);
		int dtY = unsign(msgR[17]);
		
		// Example: sw1 1, sw2 4, dvR 2 gives "MXULF 1.4.2 " followed by the date fields.
		MXULFA.deviceDetails = deviceDetails + " " + sw1 + "." + sw2 + "." + dvR + " " + dtD + "/" + dtM + "/" + dtC + dtY;
		System.out.println("====> Connected to device: " + deviceDetails);
		
		
		// First run after 100 ms, then every 5 s. Each run does nothing unless pollRequired is
		// set, which is how CV operations pause polling without cancelling the timer.
		timer = new Timer();
	    timer.scheduleAtFixedRate(
	      new TimerTask() {
	        public void run() {
	        	System.out.println("timer triggered - pollRequired=" + pollRequired);
	        	
	        	if (pollRequired) {
	        		
	        		// Order matters. Take the comms lock, then stop the monitor so its own
	        		// exchanges cannot consume this reply. The monitor is restarted and the lock
	        		// released afterwards.
	        		waitForCommsInUseMutex("[TIMER]"); //we are sending a message so we need to lock the port
	        		
	        		stopMonitor("timer");
	        		
					// The sequence is captured before incPCSeq so that reply byte 3 can be matched
					// against it.
					int thisSeq = fromPCSeq; //get latest sequence number to use for request
					byte[] msgS = new byte[4];
					msgS[0] = (byte) thisSeq;
					MXULFA.incPCSeq();
					msgS[1] = 0x10;
					msgS[2] = 0x0B; //check layout status - see if voltage measured is 0 (off) or > 0 (on)
					msgS[3] = 0;
					MXULFA.sendMsg(msgS);
					
					byte[] msgR;
					byte[] wantData = new byte[12]; //12 byte status reply
					wantData[0] = (byte)0xFF; //xx - any bus number is OK
					wantData[1] = 0x40;
					wantData[2] = 0x0B; //we are looking for layout status message response
					wantData[3] = (byte)thisSeq; //sequence
					wantData[4] = 0x00;
					wantData[5] = (byte)0xFF;
					wantData[6] = (byte)0xFF;
					wantData[7] = (byte)0xFF; //voltage in tenths of a volt
					wantData[8] = (byte)0xFF;
					wantData[9] = (byte)0xFF;
					wantData[10] = (byte)0xFF;
					wantData[11] = (byte)0xFF;
					
					if (log) System.out.println("[TIMER]Waiting for ACK1");
					msgR = recvMsg(12, 12, wantData);
					if (msgR != null && (msgR != null && msgR.length == 12)) {

						int volt1 = unsign(msgR[7]);
						
						// Tenths of a volt: 123 gives 12.3 V.
						double volt = volt1 / 10.0;

						System.out.println("[TIMER]Track voltage: " + volt + "V");
						// Power state is changed only when it differs, so the UI is updated only
						// on a real change.
						if (volt1 == 0 && dccSystem.trackPowerState != DCCSystem.POWER_STATE_OFF) {
							dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF); //track power off
							dccSystem.updateUnitUI(); //to comhandler
						}
						else if (volt1 > 0 && dccSystem.trackPowerState != DCCSystem.POWER_STATE_ON) {
							dccSystem.setPowerState(DCCSystem.POWER_STATE_ON); //track power on
							dccSystem.updateUnitUI(); //to comhandler
						}
					}
					else {
						//oh oh was error on this one
						DCCSystem.latestCommMsg = "ERROR: MXULFA.getTrackStatusReq[TIMER] - failed getting ACK1 - " + lastRecvErr;
						System.out.println(DCCSystem.latestCommMsg);
					}
					
	        		// This restart also brings back a monitor that was stopped by getCVValue or
	        		// writeCVValue, which do not restart it themselves.
	        		startMonitor();
	        		
	        		freeCommsInUseMutex("[TIMER]");
	        	}
	        }
	      },
	      100,        // run after 100 ms for first time
	      5*1000);  // run every 5 seconds
	    
	    // Set after scheduling. The first run is 100 ms away, so the flag is in place by then.
	    pollRequired = true;
		
		//now we are sure communicating with correct device type - start up the background monitor
		startMonitor(); //runs in a separate thread
		
		try {
			Thread.currentThread();
			Thread.sleep(150); // 0.15 seconds
		} catch (InterruptedException e1) {

		}
		
		// connect treats any value above 0 as connected.
		return 1; //overall correct version number is 1
	}

	
	/**
	 * Stops the monitor before removing the listener and closing. Returns false when there is no
	 * port or the close throws.
	 */
	boolean cleanUpPort() {
		
		System.out.println("MXULFA.cleanUpPort");
		
		if (serialPort == null)
			return false;
		
		stopMonitor("cleanupPort");

		if (portListener != null) {
			try {
				serialPort.removeEventListener();
			} catch (SerialPortException e) {
				e.printStackTrace();
			}
		}

		try {
			return serialPort.closePort();
		} catch (SerialPortException e) {
			System.out.println("DCCPort.cleanUpPort - done");
			return false;
		}
	}

	
	/**
	 * Each RXCHAR event reads one whole packet, byte by byte, up to and including the EOT.
	 * recBufMutex is held for the whole read, so recvMsg never sees a half-filled slot.
	 */
	void createPortListener() {
		
		portListener = new SerialPortEventListener()
		{ public void serialEvent(SerialPortEvent event)
		  { if (event.isRXCHAR())
		    { int sz = event.getEventValue();
		      if (sz > 0)
		      { 
		      	try
		        { 
		      		waitRecBufMutex("SerialPortEventListener");
		        	// When the queue is full nothing is read, so those bytes stay unread in the
		        	// port.
		        	if (recBufSz < MAX_REC_BUFS)
		        	{ 
		        		
		        		boolean gotEOT = false;
		        		int byteSz = 0;
		        		// A packet must reach its EOT within 255 bytes.
		        		byte[] bytes = new byte[255];
		        		while (!gotEOT) {
		        			//read one byte at a time until the EOT that ends the packet
		        			byte[] bRec = serialPort.readBytes(1);
		        			bytes[byteSz++] = bRec[0];
		        			// sendMsg-style escaping turns any 0x17 inside a packet into DLE plus
		        			// 0x37, so a raw 0x17 can only end a packet.
		        			if (bRec[0] == 0x17) {
		        				gotEOT = true;
		        			}
		        		}

		        		recData[recBufSz] = new byte[byteSz];
		        		for (int i=0;i<byteSz;i++)
		        			recData[recBufSz][i] = bytes[i];

		        		//unwrap the packet and process any unsolicited status replies
		        		if (transformPacketToMsg(recBufSz)) {	   
		        			recBufSz++; //only increment if the packet was kept
		        		}
		        		
		        		// The return still runs the finally block, so the mutex is released on
		        		// this path as well.
		        		return;
		        	}
					System.out.println("ERROR: Too many unprocessed incoming messages - most recent discarded"); 
				} catch (SerialPortException ex) {
					System.out.println("RXCHAR exception - " + ex); 
				} finally {
					freeRecBufMutex("SerialPortEventListener");
				}
		      }
		    }
		  else
			  if (event.isCTS()) { // CTS line has changed state
	        	  if (event.getEventValue() == 1) { // If line is ON     
	        		  if (log) System.out.println("CTS - ON");
	        	  } else {
	        		  if (log) System.out.println("CTS - OFF");
	        	  }
			  }
		  else if (event.isDSR()) { // DSR line has changed state
	        	if (event.getEventValue() == 1) { // If line is ON
	        		if (log) System.out.println("DSR - ON");
	        	} else {
	        		if (log) System.out.println("DSR - OFF");
	        	}
			  }
		  }
		};
	}

    
	//converts bytes into a string - depending on content of byte will return a single character representing byte value (most bytes), or a marker for hex 0A or 0D
	protected static String getPrintableChar(byte b)
	{ switch (b)
		{ case 10 : 
			{ //0A  line feed
			  	return "-LF-";
			}
		case 13 : 
			{//0D CR
			  	return "-CR-";
			}
		default:
			{
			  return "" + (char)b;
			}
		}
	}

	
	/**
	 * Spins until the flag is taken, with 25 ms sleeps. After MAX_RETRIES (100 tries, about 2.5 s)
	 * the caller goes ahead anyway with the flag set.
	 */
	private static void waitRecBufMutex(String caller) { 

		int retries = 0;
		while(!tryTakeRecBufMutex())
		{ 
			try { Thread.currentThread();
				Thread.sleep(SLEEP_PERIOD);
			} catch (InterruptedException e) {
			}
			if(++retries>MAX_RETRIES) {
				System.out.println(" >>>waitRecBufMutex TIMEOUT MAX RETRIES from " + caller);
				break;
			}
		}
		recBufMutex = true;
	}

	
	 private static synchronized void freeRecBufMutex(String caller) { 
		recBufMutex = false;
	}

	/**
	 * synchronized makes the test and the set a single step between the listener thread and
	 * recvMsg.
	 */
	private static synchronized boolean tryTakeRecBufMutex() {
		if (recBufMutex)
			return false;
		recBufMutex = true;
		return true;
	}

	 
	/**
	 * Serialises request/reply exchanges between the timer, CV reads and writes, and power
	 * changes. After about 2.5 s the flag is taken anyway. Every exit path of a caller must call
	 * freeCommsInUseMutex, or later callers wait out the full timeout.
	 */
	private static void waitForCommsInUseMutex(String caller) { 
		
		System.out.println(" >>>waitForCommsInUseMutex requested by " + caller);
		
		int retries = 0;
		while(commsInUseMutex)
		{ 
			try { Thread.currentThread();
				Thread.sleep(SLEEP_PERIOD);
			} catch (InterruptedException e) {
			}
			if(++retries>MAX_RETRIES) {
				System.out.println(" >>>!!!!!!!!!!!!!!waitForCommsInUseMutex TIMEOUT MAX RETRIES from " + caller);

				break;
			}
		}
		commsInUseMutex = true;
		
		System.out.println(" >>>waitForCommsInUseMutex given to " + caller);

	}

	
	 private static void freeCommsInUseMutex(String caller) { 
		commsInUseMutex = false;
		System.out.println(" >>>freeCommsInUseMutex freed by " + caller);
	}


	//check the port is available and open
	public static int getPortStatus() {

		System.out.println("MXULFA.getPortStatus");
		

		if (serialPort == null) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.getPortStatus - port not available";
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_NOTCONNECTED;
		}
		if (!serialPort.isOpened()) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.getPortStatus - port already open elsewhere - cannot open again";
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_NOTCONNECTED;
		}

		System.out.println("DCCPort.getPortStatus - OK");
		return 0;
	}

	
	//close comm point port
	public int close() {

		System.out.println("MXULFA.close");

		if (serialPort == null) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.close - port not available";
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_NOTCONNECTED;
		}
		if (!serialPort.isOpened()) {
			//port is already closed
			DCCSystem.latestCommMsg = "ERROR: DCCPort.close - port is not open - cannot close";
			System.out.println(DCCSystem.latestCommMsg);
			return 0; //ok
		}

		if (cleanUpPort() == false) {
			DCCSystem.latestCommMsg = "ERROR: DCCPort.close - port failed to close";
			System.out.println(DCCSystem.latestCommMsg);
			return DCCPORT_ERROR_FAILED;
		}

		System.out.println("DCCPort.close - OK");

		serialPort = null;
		return 0;
	}


	/**
	 * Frames a payload as SOH SOH, escaped payload, CRC, EOT. A payload byte equal to SOH, EOT or
	 * DLE is sent as DLE followed by that byte XOR 0x20. Returns null on success, otherwise error
	 * text.
	 */
	private static String sendMsg(byte[] msgS) {
		
		if (log) {
			String debugTxt = "****SEND: MXULFA.sendMsg - len="+ msgS.length + " data=";
			for (int i=0;i<msgS.length;i++) {
				debugTxt += "["+hex(msgS[i])+"]";
			}
			System.out.println(debugTxt);
		}
		
		//returns an error text on failure, null otherwise

		String err = null;

		if (serialPort==null) {
			err = "ERROR: sendMsg failed - port not open - check device is plugged in and correct COM port is selected";
			DCCSystem.latestCommMsg = err;
			System.out.println(DCCSystem.latestCommMsg);
			return err;
		}
		//packet length includes two SOH, DLE escapes, crc and EOT
		int len = 4 + msgS.length;
		for (int i=0;i<msgS.length;i++) {
			byte b = (byte)(msgS[i] & 0xFF);
			if (b==MXULFA.SOH || b==MXULFA.EOT || b==MXULFA.DLE) {
				len++;
			}
		}
		// The CRC is computed over the unescaped payload, and it is written without escaping.
		byte[] packet = new byte[len];
		int dest = 0;
		packet[dest++] = MXULFA.SOH;
		packet[dest++] = MXULFA.SOH;
		for (int i=0;i<msgS.length;i++) {
			byte b = (byte)(msgS[i] & 0xFF);
			if (b==MXULFA.SOH || b==MXULFA.EOT || b==MXULFA.DLE) {
				packet[dest++] = MXULFA.DLE;
				packet[dest++] = (byte)(b ^ 0x20);
			}
			else {
				packet[dest++] = b;
			}
		}
		
		//calc a checksum - CRC 8 bit
		
		packet[dest++] = get8BitCRC(msgS); //checksum
		packet[dest++] = MXULFA.EOT;



		try {			
			if (serialPort.writeBytes(packet) == true) {
				//success
				return null;
			}

			err = "failed write";
		} catch (SerialPortException ex) {
			err = "exception writing - " + ex;
		}
		return err;
	}


	/**
	 * Polls the receive queue up to MAX_REC_RETRIES times, sleeping SLEEP_PERIOD between passes
	 * (200 x 25 ms = about 5 s). Only wantData decides a match: every byte of it that is not 0xFF
	 * must equal the same byte of the message. maxBytes and wantedBytes only reach the log, so
	 * callers check the returned length themselves. On timeout null is returned and lastRecvErr
	 * keeps whatever it held before.
	 */
	private static byte[] recvMsg(int maxBytes, int wantedBytes, byte[] wantData)
	{
		//polls the receive buffers up to MAX_REC_RETRIES times looking for a message matching wantData
		//if wantData is null accepts the first message received
		//otherwise every byte of wantData that is not 0xFF must match the start of the message
		
		//returns null if port not open or fails
		
		if (serialPort==null) {
			lastRecvErr = "ERROR: recvMsg failed - port not open - check device is plugged in and correct COM port is selected";
			return null;
		}
		
		byte[] finalB = null;
		
		boolean gotCompleteMsg = false;
		
		if (log) {
			String debugTxt = "recvMsg called - want " + wantedBytes + " bytes, required first " + wantData.length + " to match data=";
			for (int i=0;i<wantData.length;i++) {
				debugTxt += "["+hex(wantData[i])+"]";
			}
			System.out.println(debugTxt);
		}
		
		
		
		int retries = 0;
		while (retries < MAX_REC_RETRIES) {
			
			retries++;
			
			
			// Each pass consumes at most one message, the first non-null slot. It is nulled before
			// the match test, so a message that does not match is dropped for good, and no other
			// waiter can see it.
			waitRecBufMutex("recvMsg with recBufSz="+recBufSz);
			
			if (recBufSz > 0) { //if there is receive data waiting process to find length

				for (int r=0;r<recBufSz;r++) {
					
					if (recData[r] != null) {
					
						byte[] resB = new byte[recData[r].length];
						for (int i=0;i<recData[r].length;i++)
							resB[i] = recData[r][i];
	
	
						if (log) {
							String debugTxt = "MXULFA.recvMsg - final result: " + resB + " len="+resB.length+" (wanted "+wantedBytes + ") data=";
							for (int i=0;i<resB.length;i++) {
								debugTxt += "["+hex(resB[i])+"]";
							}
							System.out.println(debugTxt);
						}
	
						recData[r] = null;
						// recBufSz returns to 0 only when the last filled slot has been taken, so
						// the listener refills from slot 0. Until then new packets are appended
						// after the consumed ones.
						if (r==recBufSz-1) {
							//all done - free down the received buffers
							recBufSz = 0;
							if (log) System.out.println("MXULFA.recvMsg - all recBufs processed - nice and clean right now");
						}
	
						if (finalB == null) {
							finalB = new byte[resB.length];
							for (int i=0;i<finalB.length;i++) {
								finalB[i] = resB[i];
							}
						}
						else {
							byte[] prevB = new byte[finalB.length];
							for (int i=0;i<prevB.length;i++) {
								prevB[i] = finalB[i];
							}
							finalB = new byte[prevB.length + resB.length];
							for (int i=0;i<prevB.length;i++) {
								finalB[i] = prevB[i];
							}
							for (int i=0;i<resB.length;i++) {
								finalB[i + prevB.length] = resB[i];
							}
	
						}
	
						if (log) {
							String debugTxt = "    - MXULFA.recvMsg - finalB: ";
							for (int i=0;i<finalB.length;i++) {
								debugTxt += "["+hex(finalB[i])+"]";
							}
							System.out.println(debugTxt);
						}
	
						if (wantData != null) {
							//match data against received message and only return when we have all we want
							
							gotCompleteMsg = true;
	
							if (finalB.length >= wantData.length) {
								//check the desired datapart matches (wantData). we accept complete match of much longer final message, even though this could be unusual
								for (int i=0;i<wantData.length;i++)
									if (wantData[i]!=(byte)0xFF && wantData[i]!=finalB[i]) {
										gotCompleteMsg=false;
										break;
									}
							}
							else gotCompleteMsg = false;
						}
						else {
							gotCompleteMsg = true;
						}
	
						// On a mismatch, breaking out goes on to the mutex release and sleep
						// below, so the next pass looks at the next slot.
						if (!gotCompleteMsg) {
							//no match - discard it and try again
							finalB = null;
							break; //break out of loop over recData
						}
	
						freeRecBufMutex("recvMsg1");
						
						if (log)
							System.out.println("Got Matched Message - finalB.len="+finalB.length);
						
						return finalB; //ok - return with match msg
					}	
					else if (recBufSz==0)
						break; //recdata buffer emptied already before we got to all
				}
			}
			
			freeRecBufMutex("recvMsg2");
			
			try {
				Thread.currentThread();
				Thread.sleep(SLEEP_PERIOD); // 25 milliseconds
			} catch (InterruptedException e) {
			}
		}
		
		return null; //we exceeded retry count so return with failed
	}

	
	/**
	 * Example: "= hD7 " gives 13 x 16 + 7 = 215. At least one character must follow the two
	 * digits, otherwise 0 is returned. 0 is also returned when there is no "= h".
	 */
	private static short GetValueFromMsg(String msg)
	//get value from received data (at moment, data usually comprises a single byte)
	//assumes msg is in hex eg '= hD7'
	{
		int pos; //index into msg buffer
		short v; //final result
		v = 0; //default
		pos = msg.indexOf("= h");
		if (pos == -1)
			return v;
		
		pos = pos + 3; //advance past '= h' to get the v value as a hex string
		if (pos+2 >= msg.length()) {
			//not long enough so abort
			System.out.println("ERROR: MXULFA.GetValueFromMsg failed - recv msg too short");
			return v;
		}
		
		//get value as 2 high order nibbles (nibble is half a hex byte)
		v = (short) ((convertHexCharToNumber(msg.charAt(pos)) * 16) + convertHexCharToNumber(msg.charAt(pos + 1)));
		
		return v; //return to caller
	}

	
	/**
	 * Any character that is not a hex digit gives 0.
	 */
	private static short convertHexCharToNumber(char ch)
	//convert a hex value to its integer equivalent
	//  A to F will return 10 to 15
	{
		switch(ch) {
			case '0':
				return 0;
			case '1':
				return 1;
			case '2':
				return 2;
			case '3':
				return 3;
			case '4':
				return 4;
			case '5':
				return 5;
			case '6':
				return 6;
			case '7':
				return 7;
			case '8':
				return 8;
			case '9':
				return 9;
			case 'A':
				return 10;
			case 'a':
				return 10;
			case 'B':
				return 11;
			case 'b':
				return 11;
			case 'C':
				return 12;
			case 'c':
				return 12;
			case 'D':
				return 13;
			case 'd':
				return 13;
			case 'E':
				return 14;
			case 'e':		
				return 14;
			case 'F':
				return 15;
			case 'f':
				return 15;
			default:
				return 0;
		}
	}


	/**
	 * Values outside 1 to 15, including 0, give '0'.
	 */
	public static byte convertNibbleToHexChar(short nibble)
	//convert an integer value to its hex equivalent
	// 10 to 15 will returns hex values of A to F
	{
		switch(nibble) {
			case 1:
				return '1';
			case 2:
				return '2';
			case 3:
				return '3';
			case 4:
				return '4';
			case 5:
				return '5';
			case 6:
				return '6';
			case 7:
				return '7';
			case 8:
				return '8';
			case 9:
				return '9';
			case 10:
				return 'A';
			case 11:
				return 'B';
			case 12:
				return 'C';
			case 13:
				return 'D';
			case 14:
				return 'E';
			case 15:
				return 'F';
			default:
				return '0';
		}
	}



	//nothing to wait for on this device
	private static void getReadySignal() {
	}


	/**
	 * Reads text in three-character groups: two hex digits and a separator. numOfPreceedingBytes
	 * counts characters. For "12 34 " and 6, 'F' gives 1^3 = '2', and any other selector gives 2^4
	 * = '6'.
	 */
	private static byte CalcXORNibble(byte[] msg, int msgOffset, int numOfPreceedingBytes, char firstOrSecondNibble)
	//calculates the XOR check value for a range of hex character pairs and returns either the first or second nibble result as a hex character
	{
		short result = 0; //XOR value is accumulated here
		short currentNibble;
		int i = 0; //loop counter over number of packet preceeding characters

		while (i < numOfPreceedingBytes)
		{
			if (firstOrSecondNibble == 'F') //for first nibble only XOR the first hex char of each pair
			{
				currentNibble = convertHexCharToNumber((char)msg[msgOffset+i]);
				i++;
				i++;
			}
			else
			{ //use the second hex char of each pair
				i++;
				currentNibble = convertHexCharToNumber((char)msg[msgOffset+i]);
				i++;
			}

			i++; //skip the separator

			result = (short) (result ^ currentNibble); //xor the nibble
		}

		//now get the answer as a character 0 to F
		return convertNibbleToHexChar(result);
	}


	//
	//Background monitor - sends speeds and function keys for locos that have changed
	//

	private static Runnable bgRunnable = null;
	private static Thread bgThread = null;
	
	private static boolean monitorStopRequested = false;
	private static boolean monitorActive = false;
	private static boolean monitorWakeRequest = false; 
	
	private static int mostRecentAddress = 0;
	

	//constants
	private static final int MONITOR_SLEEPS_TO_RESEND = 10; //each one is 25 millis so 10 = 250 millis
	private static final int MONITOR_SLEEP_TIME = 25; //millis

	
	//records the address and wakes the monitor thread
	public static int setCurrentAddress(int addr) {
		// Later setCurrentSpeedAndDir calls, and setCurrentFKeys calls with addr below 1, act on
		// this address.
		mostRecentAddress = addr;
		
		//add address to the list of addresses we need to keep communicating with
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(addr, false);
		if (lState == null) {
			System.out.println("ERROR: setCurrentAddress - Failed to find/register locoState");
			return -1;
		}
		
	    monitorWakeRequest = true; //will cause the monitor thread to re-send
	    
	    if (monitorActive == false)
	    	System.out.println("ERROR: Monitor not active - address may not be sent");
	    
	    return addr;
	}
	
	/**
	 * Acts on mostRecentAddress, so setCurrentAddress must come first. Nothing is sent here; the
	 * loco is updated and the monitor woken.
	 */
	public static int setCurrentSpeedAndDir(char dir, int speed) {
		
		if (log) System.out.println("MXULFA.setCurrentSpeedAndDir on addr " + mostRecentAddress + " dir=" + dir + " speed=" + speed);
		
		//add to the list of speeds/dirs we need to keep communicating with
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(mostRecentAddress, false);
		if (lState == null) {
			System.out.println("ERROR: setCurrentSpeedAndDir - Failed to find/register locoState");
			return -1;
		}
				
		lState.setSpeed(speed, false);
		lState.setDirection(dir, false);
		
		
	    monitorWakeRequest = true; //will cause the monitor thread to re-send
	    
	    if (monitorActive == false)
	    	System.out.println("ERROR: Monitor not active - speed/dir may not be sent");
	    
	    return 0; 
	}

	public static String setCurrentFKeys(int addr, String keys) {
		
		int useAddr = addr;
		if (useAddr < 1) {
			useAddr = MXULFA.mostRecentAddress; //to support cab implementations that do not pass address when fkeys sent
		}
		
		if (log) System.out.println("MXULFA.setCurrentFKeys on addr " + useAddr + " keys=" + keys);
		
		//add to the list of fkeys we need to keep communicating with
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(useAddr, false);
		if (lState == null) {
			System.out.println("ERROR: setCurrentFKeys - Failed to find/register locoState");
			return null;
		}
		
		if (keys != null) {
			String newKeys = keys;
			// Shorter strings are padded with 'N' to 29, so "YN" becomes "YN" plus 27 'N'. Longer
			// strings are kept as they are.
			while (newKeys.length() < 29) //pad to 29 characters with 'N' (no)
		    	newKeys = newKeys + "N";
		    lState.setFKeys(newKeys, false);
		}
		else
		   lState.setFKeys("NNNNNNNNNNNNNNNNNNNNNNNNNNNNN", false); // 29 chars all 'N', no fkey buttons pressed
		
	    monitorWakeRequest = true; //will cause the monitor thread to re-send (regardless of keys)
	    
	    if (monitorActive == false)
	    	System.out.println("ERROR: Monitor not active - fkeys may not be sent");
	    
	    return lState.getFKeys();  
	}
	

	/**
	 * Lookup table for get8BitCRC, indexed 0 to 255 by running checksum XOR data byte.
	 */
	private static final int[] crc8bit_table = {0,94,188,226,97,63,221,131,194,156,126,32,163,253,31,65,157,195,33,127,252,162,64,30, 95,1,227,189,62,96,130,220,35,125,159,193,66,28,254,160,225,191,93,3,128,
		222,60,98,190,224,2,92,223,129,99,61,124,34,192,158,29,67,161, 255,70,24,250,164,39,121,155,197,132,218,56, 102,229,187,89,7,219,133,103,57,
		186,228,6,88,25,71,165,251,120,38,196,154,101,59,217,135,4,90,184,230,167,249,27,69,198,152,122,36,248,166,68,26,153,199,37,123,58,
		100,134,216,91,5,231,185,140,210,48,110,237,179,81,15,78,16,242,172,47,113,147,205,17,79,173,243,112,46,204,146,211,141,111,49, 178,236,14,
		80,175,241,19,77,206,144,114,44,109,51,209,143,12, 82,176,238,50,108,142,208,83,13,239,177,240,174,76,18,145,207,45,115,202, 148,
		118,40,171,245,23,73,8,86,180,234,105,55,213,139,87,9,235,181,54,104,138,212,149,203,41,119,244,170,72,22,233,183,85,11,136,214,52,106,
		43,117,151,201,74,20,246,168,116,42,200,150,21,75,169,247,182,232,10,84,215,137,107,53};
	
	/**
	 * Framing bytes shared by sendMsg and the receive path. DLE is also the first command byte of
	 * every request, so it is always escaped on the wire.
	 */
	private static final int SOH = 0x01;
	private static final int EOT = 0x17;
	private static final int DLE = 0x10;
	
	/**
	 * Setup and start the communications with the connected MXULFA.<br>
	 * NOTE -1 returned if monitor already started
	 */
	public int startMonitor() {

		if (monitorActive) {
			System.out.println("ERROR: Failed to start monitor - appears to already be active");
			return -1;
		}
		
		monitorStopRequested = false;
		if (bgThread == null)
			mostRecentAddress = 0;
		monitorWakeRequest = false;
		
		//start background thread to constantly send speeds etc depending on values set
		bgRunnable = new Runnable() {
			public void run() {
				
				// Set inside the thread, which is why the caller sleeps and then checks it.
				monitorActive = true;
				
				while (monitorStopRequested == false) {
					
					if (DCCLocoState.locoStates != null && !DCCLocoState.locoStates.isEmpty()) {
						
						boolean hasThrottle;
						
						// The loco list stays locked for the whole sweep, including each serial
						// exchange, and each one can wait up to 5 s.
						DCCLocoState.getLocoStateMutex("MXULFA.startMonitor");
						for (DCCLocoState lState : DCCLocoState.locoStates) {
							
							if (log) System.out.println("******loco cycle loop - address " + lState.address + "***********");
							
							hasThrottle = false;
							
							if (log) System.out.println("   >>loco cycle loop - send reqd (potentially has throttle)");
							if (lState.getDirty()) {
								

								int speed = lState.getSpeed();
								String keys = lState.getFKeys();
								int rc = setLocoSpeed(lState.address, lState.getDirection(), speed, keys);
								// The rc==speed test is how success is seen, because setLocoSpeed
								// returns the speed step itself on success. Function keys are
								// handled only after a successful speed send.
								if (rc==speed && keys != null) {
									rc = allFKeys(lState.address, keys, lState.getDirection());
								}
								
								// Dirty is kept only when the speed send failed, so that loco is
								// retried next cycle.
								if (rc != DCCPORT_ERROR_SPEEDSTEP)
									lState.setDirty(false); //done it nothing changes
								
							}
						}

						DCCLocoState.freeLocoStateMutex();
					}

					//interruptible sleep period - ie when wake request received we wake up early to send out whatever new command is present in queue
					int shortSleeps = MONITOR_SLEEPS_TO_RESEND;
					// Sleeps up to MONITOR_SLEEPS_TO_RESEND x 25 ms (250 ms), and ends early once
					// a wake request is set.
					while (shortSleeps > 0 && monitorWakeRequest == false) {
						shortSleeps--;
						try {
							Thread.currentThread();
							Thread.sleep(MONITOR_SLEEP_TIME); // 25 millseconds
						} catch (InterruptedException e) {
						}
					}
					
					// Cleared after the sleep, so a request made during the sweep cuts the next
					// sleep short.
					monitorWakeRequest = false; //clear wake request
				}
				
				monitorActive = false;
			}
		};	
		
		bgThread = new Thread(bgRunnable);	
		bgThread.setDaemon(true); //allow application the exit even if this runnable is still running/sleeping when application stop requested
		bgThread.start();
		
		if (monitorActive == false) {
			//ensure bg task gets going before we exit this function
			try {
				Thread.currentThread();
				Thread.sleep(MONITOR_SLEEP_TIME); // 25 millseconds
			} catch (InterruptedException e) {
			}
		}
		
		if (monitorActive) {
			System.out.println("StartMonitor: OK");
			
			return 0;
		}
		System.out.println("ERROR: Failed to start monitor - commands may not be sent");
		return -2;
	}
	
	/**
	 * Waits up to MAX_WAITS x 250 ms (2.5 s) for the thread to leave its loop. Returns -1 if it is
	 * still active, which can happen while a sweep is inside a 5 s recvMsg.
	 */
	public static int stopMonitor(String caller) {
		
		if (monitorActive == false) {
			System.out.println("MXULFA.stopMonitor(called from " + caller + ") - ignored - not currently active anyway");
			return 0; //nothing to do anyway 
		}
		else
		   System.out.println("MXULFA.stopMonitor(called from " + caller + ") - request stop");
		
		monitorStopRequested = true; //signal stop
		
		int attempts = MAX_WAITS;
		
		do {
			if (!monitorActive) { //ok
				System.out.println("MXULFA.stopMonitor(called from " + caller + " - monitorActive=" + monitorActive);
				return 0;
			}
			try {
				Thread.currentThread();
				Thread.sleep(10 * SLEEP_PERIOD); // 250 milliseconds
			} catch (InterruptedException e) {
			}
		} while(--attempts>0); //give monitor time to really give up
		
		return -1; //failed did not stop in time 
	}

	
	/**
	 * CV numbers above 1023 are refused before any lock is taken. Polling is paused, the comms
	 * lock is taken and the monitor stopped. Every return path restores pollRequired and frees the
	 * lock, but the monitor stays stopped until the next timer poll restarts it.
	 */
	public static int getCVValue(int CVNumber, boolean pom, int pomAddr) {

		System.out.println("MXULFA.getCVValue(" + CVNumber + ") POM=" + pom + " pomAddr=" + pomAddr);
		
		if (CVNumber > 1023) {
			DCCSystem.latestCommMsg = "ERROR: MXULFA.getCVValue - paged CVs (>1023) not supported for MXULFA";
			System.out.println(DCCSystem.latestCommMsg);
			return -1;
		}
		
		pollRequired = false;
		
		waitForCommsInUseMutex("[READCV]"); //we are sending a message so we need to lock the port
		
		stopMonitor("getCVValue");

		int cvVal;
		if (pom) {
        
        //POM read: seq 10 13 [addr high + 0x80] [addr low] [cv high] [cv low], then wait for ACK1 and ACK2
        int origSeq = fromPCSeq; //get latest sequence number to use for request
   		byte[] msgS = new byte[7];
   		msgS[0] = (byte) origSeq;
   		incPCSeq();
   		msgS[1] = 0x10;
   		msgS[2] = 0x13;
   		// For POM the 0x80 bit is added to the address high byte. Address 1234 (0x04D2) is sent as
   		// 84 D2.
   		msgS[3] = (byte)(getHighByte(pomAddr) + 0x80);
   		msgS[4] = getLowByte(pomAddr);
   		msgS[5] = getHighByte(CVNumber);
   		msgS[6] = getLowByte(CVNumber);
   		String err = sendMsg(msgS);
   		if (err != null) {
   			DCCSystem.latestCommMsg = "ERROR: DCCPort.getCVValue[POM] - failed sending - " + err;
   			System.out.println(DCCSystem.latestCommMsg);
   			pollRequired = true;
   			freeCommsInUseMutex("[READCV]");
   			
   			return DCCPORT_ERROR_FAILEDREADCVSEND;
   		}
   		
		byte[] msgR;
		byte[] wantData = new byte[4]; //mxulfa cv ack has no command data beyond seq
		wantData[0] = (byte)0xFF; //xx
		wantData[1] = 0x40;
		wantData[2] = 0x13; //seqno CAT
		wantData[3] = (byte)origSeq; //SEQ
		
   		if (log) System.out.println("[ReadCVPOM]Waiting for ACK1");
		// ACK1 is 4 or 5 bytes long, with 0x40 0x13 and our sequence in bytes 1 to 3.
		msgR = recvMsg(4, 5, wantData); //.. 5th is 00
		if (msgR == null || (msgR != null && (msgR.length != 4 && msgR.length != 5))) {
			DCCSystem.latestCommMsg = "ERROR: MXULFA.getCVValue[POM] - failed getting ACK1 - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
			pollRequired = true;
			freeCommsInUseMutex("[READCV]");
			
			return DCCPORT_ERROR_FAILEDREADCVRECV;
		}
			
   		//wait for ACK2 carrying the cv number and value
   		wantData = new byte[10];
   		wantData[0] = (byte)0xFF; //xx
   		wantData[1] = 0x20;
   		wantData[2] = 0x13; //seqno CAT
   		wantData[3] = (byte)0xFF; //seqno from pc
   		wantData[4] = (byte)0xFF;
   		wantData[5] = (byte)0xFF;
   		wantData[6] = getHighByte(CVNumber);
   		wantData[7] = getLowByte(CVNumber);
   		wantData[8] = (byte)0xFF; //CV value
   		wantData[9] = (byte)0xFF;
   			
   		if (log) System.out.println("[ReadCVPOM]Waiting for ACK2");
        msgR = recvMsg(10, 10, wantData);
		if (msgR == null || (msgR != null && msgR.length != 10)) {
			DCCSystem.latestCommMsg = "ERROR: MXULFA.getCVValue - failed getting ACK2 - " + lastRecvErr;
			System.out.println(DCCSystem.latestCommMsg);
			expectingResponse = false;
			pollRequired = true;
			freeCommsInUseMutex("[READCV]");
			
			return DCCPORT_ERROR_FAILEDREADCVRECV;
		}

		//capture cvbyte value
        cvVal = msgR[8];
        // Byte 8 is the CV value. The byte is sign-extended, so -1 becomes 255.
        if (cvVal < 0) //convert to unsigned integer in range 0 to 255
        	cvVal = 256 + cvVal;
   		
		
        } //end POMode
        else {
			//NOPOM MODE

	        //read: seq 10 13 80 00 [cv high] [cv low], wait for ACK1, send ACK2, then wait for the data
	        int origSeq = fromPCSeq; //get latest sequence number to use for request
	   		byte[] msgS = new byte[7];
	   		msgS[0] = (byte) origSeq;
	   		
	   		incPCSeq();
	   		
	   		msgS[1] = 0x10;
	   		msgS[2] = 0x13;
	   		msgS[3] = (byte)0x80;
	   		msgS[4] = 0;
	   		msgS[5] = getHighByte(CVNumber);
	   		msgS[6] = getLowByte(CVNumber);
	   		String err = sendMsg(msgS);
	   		if (err != null) {
	   			DCCSystem.latestCommMsg = "ERROR: DCCPort.getCVValue - failed sending - " + err;
	   			System.out.println(DCCSystem.latestCommMsg);
	   			pollRequired = true;
				freeCommsInUseMutex("[READCV]");
	   			
	   			return DCCPORT_ERROR_FAILEDREADCVSEND;
	   		}
	   		
			byte[] msgR;
			byte[] wantData = new byte[4]; //mxulfa cv ack has no command data beyond seq
			wantData[0] = (byte)0xFF; //xx
			wantData[1] = 0x40;
			wantData[2] = 0x13; //seqno CAT
			wantData[3] = (byte)origSeq; //SEQ
			
	   		if (log) System.out.println("Waiting for ACK1");
			msgR = recvMsg(4, 5, wantData);
			if (msgR == null || (msgR != null && (msgR.length != 4 && msgR.length != 5))) {
				DCCSystem.latestCommMsg = "ERROR: MXULFA.getCVValue - failed getting ACK1 - " + lastRecvErr;
				System.out.println(DCCSystem.latestCommMsg);
				expectingResponse = false;
				pollRequired = true;
				freeCommsInUseMutex("[READCV]");
				
				return DCCPORT_ERROR_FAILEDREADCVRECV;
			}
			
			
			// msgR[0] is the station's sequence, sign-extended. Only its low byte is used after
			// incSeq.
			int csSeq = msgR[0]; //seque in ack1
			
	        //now send ACK2 to tell the station we are ready to receive the data
	   		msgS = new byte[5];
	   		msgS[0] = (byte) fromPCSeq;
	   		incPCSeq();
	   		
	   		// The PC's ACK2 (0x50 0x13) echoes the station's sequence plus one, telling it to send
	   		// the data.
	   		msgS[1] = 0x50;
	   		msgS[2] = 0x13;
	   		msgS[3] = (byte)incSeq(csSeq);
	   		msgS[4] = 0;
	   		
	   		err = sendMsg(msgS);
	   		if (err != null) {
	   			DCCSystem.latestCommMsg = "ERROR: DCCPort.getCVValue - failed sending ACK2 - " + err;
	   			System.out.println(DCCSystem.latestCommMsg);
	   			pollRequired = true;
				freeCommsInUseMutex("[READCV]");
				
	   			return DCCPORT_ERROR_FAILEDREADCVSEND;
	   		}
	   			
	   		wantData = new byte[10];
	   		// The data reply must carry the station's sequence plus one in byte 0.
	   		wantData[0] = (byte)incSeq(csSeq);
	   		wantData[1] = 0x20;
	   		wantData[2] = 0x13; //seqno CAT
	   		wantData[3] = (byte)0xFF; //seqno from pc
	   		wantData[4] = (byte)0x80; //to match what we sent
	   		wantData[5] = (byte)0x00; //to match what we sent
	   		wantData[6] = (byte)0xFF;
	   		// Only the CV low byte is matched here, because byte 6 is a wildcard.
	   		wantData[7] = getLowByte(CVNumber);
	   		wantData[8] = (byte)0xFF; //CV value
	   		wantData[9] = (byte)0x00;
	   			
	   		if (log) System.out.println("Waiting for ACK2");
	        msgR = recvMsg(10, 10, wantData);
			if (msgR == null || (msgR != null && msgR.length != 10)) {
				DCCSystem.latestCommMsg = "ERROR: MXULFA.getCVValue - failed getting ACK2 - " + lastRecvErr;
				System.out.println(DCCSystem.latestCommMsg);
				expectingResponse = false;
				pollRequired = true;
				freeCommsInUseMutex("[READCV]");
				
				return DCCPORT_ERROR_FAILEDREADCVRECV;
			}

			//capture cvbyte value
            cvVal = msgR[8];
            if (cvVal < 0) //convert to unsigned integer in range 0 to 255
            	cvVal = 256 + cvVal;            
        } //POM/NOPOM mode
		
		System.out.println("MXULFA.getCVValue - CV" + CVNumber + " read with value " + cvVal + " hex:"+ hex(cvVal));
		
		expectingResponse = false;
		pollRequired = true;
		freeCommsInUseMutex("[READCV]");
		
		return cvVal; //cv val as a single integer
	}


	/**
	 * CV numbers above 999 are refused. The locking and restore rules are the same as getCVValue.
	 * CVNewValue is sent as its low 8 bits, so 300 goes out as 44.
	 */
	public static int writeCVValue(int CVNumber, int CVNewValue, boolean pom, int pomAddr) {

		System.out.println("MXULFA.writeCVValue(" + CVNumber + ", " + CVNewValue + ") POM=" + pom + " pomAddr=" + pomAddr);
		
		if (CVNumber > 999) {
			DCCSystem.latestCommMsg = "ERROR: MXULFA.writeCVValue - paged CVs (>999) not supported for MXULFA";
			System.out.println(DCCSystem.latestCommMsg);
			return -1;
		}
		
		
		expectingResponse = true;
		pollRequired = false;
		waitForCommsInUseMutex("[WRITECV]"); //we are sending a message so we need to lock the port
		stopMonitor("writeCVValue");
		
		if (pom) {
			//POM write: seq 10 13 [addr high + 0x80] [addr low] [cv high] [cv low] [cv value]
			int origSeq = fromPCSeq; //get latest sequence number to use for request
			byte[] msgS = new byte[8];
			msgS[0] = (byte) origSeq;
			incPCSeq();
			msgS[1] = 0x10;
			msgS[2] = 0x13;
			msgS[3] = (byte)(getHighByte(pomAddr) + 0x80);
			msgS[4] = getLowByte(pomAddr);
			msgS[5] = getHighByte(CVNumber);
			msgS[6] = getLowByte(CVNumber);
			msgS[7] = (byte) CVNewValue;
			String err = sendMsg(msgS);
			if (err != null) {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.writeCVValue[POM] - failed sending - " + err;
				System.out.println(DCCSystem.latestCommMsg);
				pollRequired = true;
				freeCommsInUseMutex("[WRITECV]");
				return DCCPORT_ERROR_FAILEDWRITECVSEND;
			}
			
			byte[] msgR;
			byte[] wantData = new byte[4];
			wantData[0] = (byte)0xFF; //seqno SUB
			wantData[1] = 0x40;
			wantData[2] = 0x13; //seqno CAT
			wantData[3] = (byte)origSeq; //seqno PC
			if (log) System.out.println("Waiting for ACK1");
			
			msgR = recvMsg(5, 4, wantData); //.. last value is 00
			if (msgR == null || (msgR != null && (msgR.length != 5 && msgR.length != 4))) {
				DCCSystem.latestCommMsg = "ERROR: MXULFA.writeCVValue[POM] - failed getting ACK1 - " + lastRecvErr;
				System.out.println(DCCSystem.latestCommMsg);
				expectingResponse = false;
				pollRequired = true;
				freeCommsInUseMutex("[WRITECV]");
				return DCCPORT_ERROR_WRITECVNOTOK;
			}

			
			//wait for ACK2 carrying the cv number
			int csSeq = msgR[0]; //seque in ack1
			
			
			wantData = new byte[10];
			wantData[0] = (byte)incSeq(csSeq);
			wantData[1] = 0x20;
			wantData[2] = 0x13; //seqno CAT
			wantData[3] = (byte)0xFF;
			wantData[4] = (byte)0xFF;
			wantData[5] = (byte)0xFF;
			wantData[6] = getHighByte(CVNumber);
			wantData[7] = getLowByte(CVNumber);
			wantData[8] = (byte)0xFF; 
			wantData[9] = (byte)0xFF; //spare
			
			if (log) System.out.println("Waiting for ACK2");
			msgR = recvMsg(10, 10, wantData);
			if (msgR == null || (msgR != null && msgR.length != 10)) {
				DCCSystem.latestCommMsg = "ERROR: MXULFA.writeCVValue[POM] - failed getting ACK2 - " + lastRecvErr;
				System.out.println(DCCSystem.latestCommMsg);
				expectingResponse = false;
				pollRequired = true;
				freeCommsInUseMutex("[WRITECV]");
				return DCCPORT_ERROR_WRITECVNOTOK;
			}
			
		} else {
			
			//write: seq 10 13 80 00 [cv high] [cv low] [cv value]

			int origSeq = fromPCSeq; //get latest sequence number to use for request
			byte[] msgS = new byte[8];
			msgS[0] = (byte) origSeq;
			incPCSeq();
			msgS[1] = 0x10;
			msgS[2] = 0x13;
			msgS[3] = (byte)0x80;
			msgS[4] = 0;
			msgS[5] = getHighByte(CVNumber);
			msgS[6] = getLowByte(CVNumber);
			msgS[7] = (byte) CVNewValue;
			
			String err = sendMsg(msgS);
			if (err != null) {
				DCCSystem.latestCommMsg = "ERROR: DCCPort.writeCVValue - failed sending - " + err;
				System.out.println(DCCSystem.latestCommMsg);
				pollRequired = true;
				freeCommsInUseMutex("[WRITECV]");
				return DCCPORT_ERROR_FAILEDWRITECVSEND;
			}
			
			byte[] msgR;
			byte[] wantData = new byte[4];
			wantData[0] = (byte)0xFF; //seqno SUB
			wantData[1] = 0x40;
			wantData[2] = 0x13; //seqno CAT
			wantData[3] = (byte)origSeq; //seqno PC
			if (log) System.out.println("Waiting for ACK1");
			
			msgR = recvMsg(5, 4, wantData); //.. last value is 00
			if (msgR == null || (msgR != null && (msgR.length != 5 && msgR.length != 4))) {
				DCCSystem.latestCommMsg = "ERROR: MXULFA.writeCVValue - failed getting ACK1 - " + lastRecvErr;
				System.out.println(DCCSystem.latestCommMsg);
				expectingResponse = false;
				pollRequired = true;
				freeCommsInUseMutex("[WRITECV]");
				return DCCPORT_ERROR_WRITECVNOTOK;
			}

			
			//wait for ACK2 carrying the cv number
			int csSeq = msgR[0]; //seque in ack1
			
			
			wantData = new byte[10];
			wantData[0] = (byte)incSeq(csSeq);
			wantData[1] = 0x20;
			wantData[2] = 0x13; //seqno CAT
			wantData[3] = (byte)0xFF; //seqno from pc
			wantData[4] = (byte)0xFF;
			// Byte 5 separates the non-POM reply from a POM one.
			wantData[5] = (byte)0x00; //SUB5 MUST BE 00 FOR NON POM
			wantData[6] = (byte)0xFF;
			wantData[7] = getLowByte(CVNumber);
			wantData[8] = (byte)0xFF; 
			wantData[9] = (byte)0x00;
			
			if (log) System.out.println("Waiting for ACK2");
			msgR = recvMsg(10, 10, wantData);
			if (msgR == null || (msgR != null && msgR.length != 10)) {
				DCCSystem.latestCommMsg = "ERROR: MXULFA.writeCVValue - failed getting ACK2 - " + lastRecvErr;
				System.out.println(DCCSystem.latestCommMsg);
				expectingResponse = false;
				pollRequired = true;
				freeCommsInUseMutex("[WRITECV]");
				return DCCPORT_ERROR_WRITECVNOTOK;
			}
            
		} //end non pom mode
		
		expectingResponse = false;
		
		System.out.println("MXULFA.writeCVValue - CV"+CVNumber+" write with value " + CVNewValue + " OK");
		
		pollRequired = true;
		
		freeCommsInUseMutex("[WRITECV]");
		
		return 0;
	}

	
	/**
	 * Method to switch on/off the power to the connected DCC track.
	 * @param OnOrOff if true switch power on, off otherwise
	 * @return an integer. 
	 */

	public int setLayoutPower(boolean OnOrOff)
	{

		// Takes the comms lock and stops the monitor in both branches. Every exit restarts the
		// monitor and frees the lock. pollRequired is left unchanged.
		System.out.println("**************************************\nMXULFA.setLayoutPower(" + OnOrOff + ")");
		
		//make sure the loco list exists
		if (DCCLocoState.locoStates == null) {
			// Created here so notifyStopAll and the monitor always have a list to work on.
			DCCLocoState.locoStates = new ArrayList<DCCLocoState>();
		}
		
		waitForCommsInUseMutex("[POWER]");
		
        
		if (OnOrOff) { //power ON request from program

			stopMonitor("setLayoutPowerON");
			
				byte[] msgS = new byte[4];
				msgS[0] = (byte) fromPCSeq; //get latest sequence number to use for this power request
				incPCSeq();
				msgS[1] = 0x10;
				msgS[2] = 0x02;
				msgS[3] = 0x02;
				String err = sendMsg(msgS);
				if (err != null) {
					DCCSystem.latestCommMsg = "ERROR: DCCPort.setLayoutPower(on) - failed sending - " + err;
					System.out.println(DCCSystem.latestCommMsg);
					startMonitor();
					freeCommsInUseMutex("[POWER]");
					return DCCPORT_ERROR_LAYOUTON;
				}
				
				byte[] msgR;
				byte[] wantData = new byte[5];
				wantData[0] = (byte)0xFF; //xx
				wantData[1] = 0x40;
				wantData[2] = 0x02; //seqno CAT
				// The power-on ACK matches any sequence. Power-off matches the sequence it sent.
				wantData[3] = (byte)0xFF; //SEQ
				wantData[4] = (byte)0xFF;
				
				if (log) System.out.println("[POWERON]Waiting for ACK");
				msgR = recvMsg(5, 5, wantData);
				// A missing power-on ACK is logged, but the method still returns 0.
				if (msgR == null || (msgR != null && msgR.length != 5)) {
					DCCSystem.latestCommMsg = "ERROR: MXULFA.powerON - failed getting ACK - " + lastRecvErr;
					System.out.println(DCCSystem.latestCommMsg);
					expectingResponse = false;
					
					//should we return?
				}
				
				
				//we are now powered on (normal mode)

	            getReadySignal();
	            
	            startMonitor(); //bring monitor back into action (scans for periodic sending of speeds etc as determined by internal variables)
	            
				freeCommsInUseMutex("[POWER]");
			}
			else {
				
				stopMonitor("setLayoutPowerOFF");

				// Runs before the off request and before the monitor restarts, so the stop state
				// is what the monitor sends next.
				DCCLocoState.notifyStopAll(); //set stop status for all locos so the monitor sends them
				
				byte[] msgS = new byte[4];
				msgS[0] = (byte) fromPCSeq; //get latest sequence number to use for this power request
				incPCSeq();
				msgS[1] = 0x10;
				msgS[2] = 0x02;
				msgS[3] = 0x01; //is power off
				
				if (log) System.out.println("Sending Power OFF request");
				
				String err = sendMsg(msgS);
				if (err != null) {
					DCCSystem.latestCommMsg = "ERROR: DCCPort.setLayoutPower(off) - failed sending - " + err;
					System.out.println(DCCSystem.latestCommMsg);
					startMonitor();
					freeCommsInUseMutex("[POWER]");
					
					return DCCPORT_ERROR_LAYOUTOFF;
				}
				
				byte[] msgR;
				byte[] wantData = new byte[5];
				wantData[0] = (byte)0xFF; //xx
				wantData[1] = 0x40;
				wantData[2] = 0x02; //seqno CAT
				wantData[3] = msgS[0]; //SEQ
				wantData[4] = (byte)0xFF;
				
				if (log) System.out.println("[POWEROFF]Waiting for ACK");
				msgR = recvMsg(5, 5, wantData);
				if (msgR == null || (msgR != null && msgR.length != 5)) {
					DCCSystem.latestCommMsg = "ERROR: MXULFA.powerOFF - failed getting ACK - " + lastRecvErr;
					System.out.println(DCCSystem.latestCommMsg);
					expectingResponse = false;
					startMonitor();
					freeCommsInUseMutex("[POWER]");

					return DCCPORT_ERROR_LAYOUTOFF;
				}
				
				getReadySignal();
				
				//do this last so it cant trigger monitor thread
				startMonitor(); //bring monitor back into action (scans for periodic sending of speeds etc as determined by internal variables)
				
				freeCommsInUseMutex("[POWER]");
			}

		// Until setCurrentAddress is called again, speed and function-key calls without an address
		// use -1.
		mostRecentAddress = -1; //setLayoutPower was invoked deliberately not by address changes
		
		System.out.println("DCCPort.setLayoutPower - OnOrOff="+OnOrOff+" OK");
		
		return 0; //function didn't fail
	}


	/**
	 * Wraps 255 to 0 so the value always fits the single sequence byte.
	 */
	private static void incPCSeq() {
		fromPCSeq++;
		if (fromPCSeq > 0xFF) {
			fromPCSeq = 0;
		}
	}


	/**
	 * Sends one loco control frame and waits up to 5 s for its ACK. Returns SpeedStep on success,
	 * DCCPORT_ERROR_SPEEDSTEP otherwise. Example: address 3, forward, speed 10, F0 on gives seq 10
	 * 03 80 03 0A 1C 00 00 00 00.
	 */
	private static int setLocoSpeed(int LocoAddress, char FwdOrRev, int SpeedStep, String keys) {
	//returns SpeedStep if success or an error code (<0) if fail

		if (log) System.out.println("**************************************\nMXULFA.setLocoSpeed(ADDR="+LocoAddress+" DIR="+FwdOrRev+" SPEED="+SpeedStep+" KEYS="+keys+")");

		// High byte is addr / 256: 1234 gives 0x04 and 0xD2.
		int addrP1 = getHighByte(LocoAddress);
		int addrP2 = getLowByte(LocoAddress);
		
	   	//loco control: seq 10 03 [addr high | 0x80] [addr low] [speed] [dir/F0] [F1-F8] [F9-F12] [F13-F20] [F21-F28]
   
   byte[] msgS = new byte[11];
   msgS[0] = (byte) fromPCSeq; //get latest sequence number to use for this throttle request
   incPCSeq();
   msgS[1] = 0x10;
   msgS[2] = 0x03;
   msgS[3] = (byte)(addrP1 | 0x80); //turn on paged address bit
   msgS[4] = (byte)addrP2;
   msgS[5] = (byte)SpeedStep;
   
   // Base value 0x0C. 0x20 marks reverse, and any direction other than 'F', 'f' or '>' counts as
   // reverse. 0x10 is F0.
   int f = 0x0C;
   if (FwdOrRev=='F' || FwdOrRev=='f' || FwdOrRev=='>') ; //forward
   else
	   f = f | 0x20; //set reverse bit
   
   if (keys != null && keys.length()>=1 && keys.charAt(0)=='Y')
	   f = f | 0x10; //set F0 for index byte 0
   msgS[6] = (byte) f;
   
   f = 0x00;
   // Key string index n is function Fn, and each group is filled only when the string is long
   // enough. Strings from setCurrentFKeys are padded to 29 characters, which covers F0 to F28.
   if (keys != null && keys.length()>=9) {
	   if (keys.charAt(1)=='Y') f = f | 0x01;
	   if (keys.charAt(2)=='Y') f = f | 0x02;
	   if (keys.charAt(3)=='Y') f = f | 0x04;
	   if (keys.charAt(4)=='Y') f = f | 0x08;
	   if (keys.charAt(5)=='Y') f = f | 0x10;
	   if (keys.charAt(6)=='Y') f = f | 0x20;
	   if (keys.charAt(7)=='Y') f = f | 0x40;
	   if (keys.charAt(8)=='Y') f = f | 0x80;	   
   }
   msgS[7] = (byte) f;
   
   f = 0x00;
   if (keys != null && keys.length()>=13) {
	   if (keys.charAt(9)=='Y') f = f | 0x01;
	   if (keys.charAt(10)=='Y') f = f | 0x02;
	   if (keys.charAt(11)=='Y') f = f | 0x04;
	   if (keys.charAt(12)=='Y') f = f | 0x08;
   }
   msgS[8] = (byte) f;
   
   f = 0x00;
   if (keys != null && keys.length()>=20) {
	   if (keys.charAt(13)=='Y') f = f | 0x01;
	   if (keys.charAt(14)=='Y') f = f | 0x02;
	   if (keys.charAt(15)=='Y') f = f | 0x04;
	   if (keys.charAt(16)=='Y') f = f | 0x08;
	   if (keys.charAt(17)=='Y') f = f | 0x10;
	   if (keys.charAt(18)=='Y') f = f | 0x20;
	   if (keys.charAt(19)=='Y') f = f | 0x40;
	   if (keys.charAt(20)=='Y') f = f | 0x80;	   
   }
   msgS[9] = (byte) f;
   
   f = 0x00;
   if (keys != null && keys.length()>=29) {
	   if (keys.charAt(21)=='Y') f = f | 0x01;
	   if (keys.charAt(22)=='Y') f = f | 0x02;
	   if (keys.charAt(23)=='Y') f = f | 0x04;
	   if (keys.charAt(24)=='Y') f = f | 0x08;
	   if (keys.charAt(25)=='Y') f = f | 0x10;
	   if (keys.charAt(26)=='Y') f = f | 0x20;
	   if (keys.charAt(27)=='Y') f = f | 0x40;
	   if (keys.charAt(28)=='Y') f = f | 0x80;	   
   }
   msgS[10] = (byte) f;


   String err = sendMsg(msgS);
   if (err != null) {
		DCCSystem.latestCommMsg = "ERROR: DCCPort.setLocoSpeed(on) - failed sending - " + err;
		System.out.println(DCCSystem.latestCommMsg);
		return DCCPORT_ERROR_SPEEDSTEP;
	}
   
	byte[] msgR;
	byte[] wantData = new byte[5];
	wantData[0] = (byte)0xFF; //xx
	wantData[1] = 0x40;
	wantData[2] = 0x03; //seqno CAT
	wantData[3] = msgS[0]; //SEQ
	wantData[4] = (byte)0;
   
	msgR = recvMsg(5, 5, wantData);
	
	if (log) System.out.println("[LOCOCONTROL]Waiting for ACK");
   	if (msgR == null || (msgR != null && msgR.length != 5)) {
		DCCSystem.latestCommMsg = "ERROR: MXULFA.setLocoSpeed - failed getting ACK - " + lastRecvErr;
		System.out.println(DCCSystem.latestCommMsg);
		expectingResponse = false;
		return DCCPORT_ERROR_SPEEDSTEP;
	}

	return SpeedStep; //all ok
	}
	


	private static int fKey(int LocoAddress, int FKeyNumber, boolean OnOrOff) {
	//single function key setting is not implemented for this device

       return DCCPORT_ERROR_FUNCNOTIMPL;
	}


	/**
	 * Only checks that at least 13 key flags are present and sends nothing, because the keys
	 * already went out with setLocoSpeed. Returns 0 or DCCPORT_ERROR_13FUNCSREQD.
	 */
	private static int allFKeys(int LocoAddress, String OnOrOff, char FwdOrRevForKeys) {
		
		if (OnOrOff.length() < 13) {
			return DCCPORT_ERROR_13FUNCSREQD;
		}
		
		if (log) System.out.println("MXULFA.allFKeys("+LocoAddress+", [\""+OnOrOff+"\"])");
		
		return 0; //function didn't fail
	}


	/**
	 * Integer division, so 1234 gives 4. Only the low 8 bits of the quotient survive the cast.
	 */
	public static byte getHighByte(int value) {
		int v = value / 0x100;
		return (byte) v;
	}

	
	public static byte getLowByte(int value) {
		int v = value & 0xFF;
		return (byte) v;
	}

	
	public static String hex(byte b) {
		int i = unsign(b);
		return Integer.toHexString(i);
	}


	public static String hex(int i) {
		return Integer.toHexString(i);
	}

	
	/**
	 * Maps a signed byte to 0 to 255: -1 gives 255.
	 */
	public static short unsign(byte b) {
		if (b < 0) {
			return (short) (256 + b);
		}

		return b;
	}

	
	/**
	 * Preprocess the packets received from the underlying serial port.
	 *
	 * @param index the current buffer being processed
	 * @return returns true if the message has been kept for further processing, false if it was discarded
	 */
	protected boolean transformPacketToMsg(int index) {


		if (recData[index]==null)
			return false; //nothing to keep

		// Five bytes is the shortest frame this accepts: two SOH, one data byte, CRC and EOT.
		if (recData[index].length < 5)
		{
			//ignore too small packets
			if (log) System.out.println("ERROR: Discard message - less then 5 bytes");
			recData[index]=null; //discard
			return false;
		}

		//remove the two leading SOH bytes and undo the DLE escapes
        byte[] bytes = new byte[255];
        int dest = 0;
        boolean nextApplyDLE = false;
		for (int i=0;i<recData[index].length-2;i++) {
			byte b = recData[index][i];

        	if (i==0 && b==0x01) {
        		//skip these
        	}
        	else if (i==1 && b==0x01) {
        		//skip these
        	}
        	else if (!nextApplyDLE && b==0x10) {
        		//next char has DLE applied, but this one is discard
        		nextApplyDLE = true;
        	}
        	else if (nextApplyDLE) {
        		bytes[dest++] = (byte)(b ^ 0x20);
        		nextApplyDLE = false;
        	}
        	else {
        		bytes[dest++] = b;
        	}
		}


		//the last two bytes of the packet are a checksum and an EOT (0x17)
        byte b = recData[index][recData[index].length-2];
        b = recData[index][recData[index].length-1];
        // Only the final byte is tested. A frame that does not end in EOT is dropped, and its slot
        // is nulled.
        if (b!=0x17) {
			//ignore messages without complete end bits
        	if (log) System.out.println("ERROR: Discard message - did not end with EOT 0x17");
			recData[index]=null; //discard
			return false;
        }

		//trim down the message to remove what is now redundant
		recData[index] = new byte[dest];

		for (int i=0;i<dest;i++)
		{
			recData[index][i] = bytes[i];
		}

		if (log) {
			String debugTxt = "****RECV transformPacketToMsg: " + dest + " bytes into buf index[" + index + "] data: ";
			for (int i=0;i<recData[recBufSz].length;i++) {
				debugTxt += "["+hex(recData[recBufSz][i])+"]";
			}
			System.out.println(debugTxt);
		}
		
		if (recData[index].length >= 5) { //only check messages long enough to hold a status reply

			// An unsolicited layout status reply (byte 1 0x40, byte 2 0x0B) updates power state
			// here as soon as it arrives. It is still kept, so the timer's recvMsg can also match
			// it.
			switch(recData[index][1]) {
			case 0x40: //rc type message
				switch(recData[index][2]) {
				case 0x0B: // Layout Status

					// Byte 7 is track voltage in tenths of a volt: 0x7B = 123 gives 12.3 V, and 0
					// means power off.
					int volt1 = unsign(recData[index][7]);				
					double volt = volt1 / 10.0; //tenths of a volt

					System.out.println("Track voltage: " + volt + "V");
					
					if (volt1 == 0 && dccSystem.trackPowerState != DCCSystem.POWER_STATE_OFF) {
						dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF); //track power off
						dccSystem.updateUnitUI(); //to comhandler
					}
					else if (volt1 > 0 && dccSystem.trackPowerState != DCCSystem.POWER_STATE_ON) {
						dccSystem.setPowerState(DCCSystem.POWER_STATE_ON); //track power on
						dccSystem.updateUnitUI(); //to comhandler
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}


		return true; //message kept for further processing
	}

	
    /**
     * Method to calculate the XOR checksum of a message.<br>
     * 
     * @param bytes the array of bytes to calculate the checksum for.
     * @param len the number of bytes in the checksum.
     * @return a byte representing the checksum. 
     */

	private static byte setMsgCheckSum(byte[] bytes, int len) //checksum calc for message
	{
		int i; //counter for indexing
		byte chksum; //to hold result of approx code (checksum)
		chksum = (byte)0xFF;

		for (i = 0 ; i < (len - 1); i++)
		{
			chksum = (byte) (chksum ^ bytes[i]);
		}

		return chksum; //return final check sum value as a single character
	}
	

	/**
	 * Table-driven 8-bit CRC with a start value of 0xFF. Each step indexes the table with the
	 * running value XOR the next byte. An empty message gives 0xFF.
	 */
	static byte get8BitCRC(byte[] msg) {
		int checksum = 0xFF;
		for (int i = 0; i < msg.length; i++) {
			checksum = 0xFF & crc8bit_table[checksum ^ (msg[i] & 0xFF)];
		}
		return (byte)(checksum & 0xFF);
	}

	/**
	 * Next sequence after the station's own one: 0xFF gives 0. A sign-extended byte also works
	 * once cast back, because -1 + 1 = 0 and -128 + 1 casts to 0x81.
	 */
	private static int incSeq(int csSeq) {
		if (csSeq == 0xFF)
			return 0;
		return csSeq + 1;
	

	}
}
