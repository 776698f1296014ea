package uk.co.zenvoza.hardware;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Sends and receives Z21 frames over one UDP socket. A background thread splits each datagram into
 * messages. It first offers each message to the up to three pending waits, and only then passes it
 * to z21. The wait state is static, so all instances share one pending wait.
 */
public class UDPSocket {

	public static int waitEventRC;	// set to 0 if event is matched, -1 if not
	public static Z21Msg waitForMsg = null; 
	/**
	 * A 'Y' at position i compares data byte i, so the mask must not be longer than the data of
	 * any message with the same len and command, or the compare indexes past the array.
	 */
	public static String waitForMatchMask; 	// must be same length as waitMsg.data (Y=compare, N=ignore)
	public static Z21Msg waitGotMsg; 	// the matched message that was received
	public static Z21Msg waitForMsg2 = null; 
	public static String waitForMatchMask2; 	// must be same length as waitMsg.data (Y=compare, N=ignore)
	public static Z21Msg waitForMsg3 = null; 
	public static String waitForMatchMask3; 	// must be same length as waitMsg.data (Y=compare, N=ignore)
	public static final int DONT_WAIT_FOR_REPLY = 0;
	public static final int WAIT_FOR_REPLY = 1;
	
	private static final int SLEEP_PERIOD = 25; // 25ms
	/**
	 * Unused here; only the WAITEVENT pair below drives doWait.
	 */
	private static final int MAX_RETRIES = 100; // 100 x 25 = 2500 ms
	private static final int WAITEVENT_SLEEP_PERIOD = 25; // 25ms
	private static final int WAITEVENT_MAX_RETRIES = 200; // 200 x 25 = 5 seconds

	

	private DatagramSocket socket = null;
	private InetAddress inetAddr;
    private String addr;
    private int port;
    
    public Z21 z21 = null;	// for passing incoming event messages to

    private static boolean log = true;

	
	/**
	 * Clears the shared wait slots, so building a new instance cancels any wait in progress.
	 */
	public UDPSocket() {
		waitForMsg = null;
		waitForMsg2 = null;
		waitForMsg3 = null;
		z21 = null;
	}	// UDPSocket()
	
	public boolean connect(String ipAddr, int ipPort) {
		
		// Open socket to passed address and port, and start a new thread to listen for incoming 
		// messages and pass them up to the Z21.

		try {
			// Binds the local port to the same number as the remote port before connecting.
			socket = new DatagramSocket(ipPort); 
		} catch (IOException e) {
			System.out.println("ERROR: Create Socket failed - "+e);
			cleanupSockets();
			return false;
		}
		
		if (socket == null) {
			System.out.println("ERROR: Socket did not open");
			cleanupSockets();
			return false;
		} else {
			// The listener starts before the socket is connected. Every failure path closes the
			// socket, and that ends the listener through its IOException.
			if (beginListeningThread() == false) {
				cleanupSockets();
				return false;
			}	// listening thread did not start properly
		}	// socket did not open properly
		
        this.addr = ipAddr;
        this.port = ipPort;

		try {
			InetAddress addr = InetAddress.getByName(ipAddr);
			// Once connected, datagrams from any other address or port are not delivered to
			// receive().
			socket.connect( addr, ipPort );
		} catch (UnknownHostException e) {
			System.out.println("ERROR: Socket did not connect - "+e);
			e.printStackTrace();
			cleanupSockets();
			return false;
		}
		
		return true;
		
	}	// connect()

	public void cleanupSockets() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				;  // keep going
			}
		}	// socket still open
		socket = null;
	}	// cleanupSockets()
	
	public boolean isConnectionUp() {
		
		// True only after connect() has succeeded, not just after the socket is bound.
		if (socket == null || socket.isConnected() == false) return false;
		
		return true;
		
	}	// isConnectionUp()

	private boolean beginListeningThread() {
		
		if (log) System.out.println("Starting socket listener for receiving...");

        Runnable bgRunnable = new Runnable() {
				@Override
				public void run() {
					
					boolean terminateListener = false;
					

					if (log) System.out.println("Runnable started: listeningThread");
					
					while (terminateListener == false) {

						// Datagrams longer than 2048 bytes are cut to the buffer length, so
						// trailing messages in them are lost.
						byte[] recvBuf = new byte[2048];
						int recvPort = 0;
						int recvByteCount = 0;
						
						try {

							DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
							
							socket.receive(packet);
							
							inetAddr = packet.getAddress();
							recvPort = packet.getPort();
							recvByteCount = packet.getLength();
							
							if (log) System.out.println("socket received "+recvByteCount+" bytes from "+
									inetAddr.toString()+":"+recvPort);
							
							if (recvByteCount > 0) {	// got new message
							
								Z21Msg[] msgs = splitMessages(packet.getData(), recvByteCount);

								if (msgs != null && msgs.length > 0) {
									for (int mLoop=0; mLoop<msgs.length; mLoop++) {
										boolean dealtWith = handleReceivedMessage(msgs[mLoop]);
										// A message that ended a wait never reaches z21. With z21
										// null, unmatched messages are dropped.
										if (dealtWith == false && z21 != null) {
											// not a reply to a previously sent message that is waiting
											z21.handleIncomingEvent(msgs[mLoop]);
										}	// not dealt with
									}	// for all msgs
								}
								
							}	// msg received
							
						}
						catch (IOException e) {
							// This is also how the thread ends normally: closing the socket makes
							// receive() throw.
							if (log) System.out.println("Closing Notify Listener - "+e);
							terminateListener = true;
							break;
						}
						
						
					}	// while !terminateListener

					if (log) System.out.println("Runnable ended: listeningThread");
					
				}	// run()
			};	// Runnable	
			
			Thread bgThread = new Thread(bgRunnable);
			// Daemon, so a listener blocked in receive() does not keep the JVM alive.
			bgThread.setDaemon(true);
			bgThread.start();

			return true;
	}	// beginListeningThread()
	
	
	/**
	 * Slots are tried in order 1, 2, 3, and the first match wins. A match clears all three slots,
	 * so exactly one reply ends a wait. A message must equal the slot's len and command before the
	 * mask is applied.
	 */
	protected boolean handleReceivedMessage(Z21Msg msg) {
		
		System.out.println("UDPSocket.handleReceivedMessage("+msg+")");

		if (waitForMsg != null && waitForMatchMask != null && msg.len == waitForMsg.len && 
				msg.command == waitForMsg.command) {
			boolean matchGood = true;
			for (int i=0; i<waitForMatchMask.length(); i++) {
				if (waitForMatchMask.charAt(i) == 'Y' && msg.data[i] != waitForMsg.data[i]) {
					matchGood = false;
					break;
				}	// mismatch
			}	// for i
			if (matchGood) {
				System.out.println(" - matched to waitMsg1");
				waitEventRC = 0;
				waitGotMsg = msg;
				waitingForEventHappened = true;

				// reset all waits
				waitForMsg = null;
				waitForMsg2 = null;
				waitForMsg3 = null;

				return true;
			}	// matched to waitForMsg
		}	// match waitForMsg

		// Slot 2 is read into locals once, so a setup or reset on another thread cannot null it
		// between the null check and the compare.
		Z21Msg wMsg2 = waitForMsg2;
		String wMask2 = waitForMatchMask2;
		if (wMsg2 != null && wMask2 != null && msg.len == wMsg2.len && 
				msg.command == wMsg2.command) {
			boolean matchGood = true;
			for (int i=0; i<wMask2.length(); i++) {
				if (wMask2.charAt(i) == 'Y' && msg.data[i] != wMsg2.data[i]) {
					matchGood = false;
					break;
				}	// mismatch
			}	// for i
			if (matchGood) {
				System.out.println(" - matched to waitMsg2");
				waitEventRC = 0;
				waitGotMsg = msg;
				waitingForEventHappened = true;

				// reset all waits
				waitForMsg = null;
				waitForMsg2 = null;
				waitForMsg3 = null;

				return true;
			}	// matched to waitForMsg2
		}	// match waitForMsg2
		
		Z21Msg wMsg3 = waitForMsg3;
		String wMask3 = waitForMatchMask3;
		if (wMsg3 != null && wMask3 != null && msg.len == wMsg3.len && 
				msg.command == wMsg3.command) {
			boolean matchGood = true;
			for (int i=0; i<wMask3.length(); i++) {
				if (wMask3.charAt(i) == 'Y' && msg.data[i] != wMsg3.data[i]) {
					matchGood = false;
					break;
				}	// mismatch
			}	// for i
			if (matchGood) {
				System.out.println(" - matched to waitMsg3");
				waitEventRC = 0;
				waitGotMsg = msg;
				waitingForEventHappened = true;

				// reset all waits
				waitForMsg = null;
				waitForMsg2 = null;
				waitForMsg3 = null;

				return true;
			}	// matched to waitForMsg3
			return false;
		}	// match waitForMsg3
		
		
		return false;	// no waits matched this message
		
	}	// handleReceivedMessage()
	

	/**
	 * Each frame is a 2-byte little-endian total length (header included), a 2-byte little-endian
	 * command, then data. For example, 08 00 40 00 21 24 05 xx is len 8, command 0x40, with 4 data
	 * bytes.
	 */
	protected Z21Msg[] splitMessages(byte[] data, int totalLen) {

		// Split a byte buffer into individual messages.
		// Entry:
		//   data = byte array of messages
		//   totalLen = length of data (may be less than the length of the array)
		// Exit:
		//   message(s) returned as an array.
		//   If no messages, returns null.

		// work out how many messages are in the passed buffer
		int numOfMsgs = 0;
		int ptr = 0;
		// First pass only counts, so the array in the second pass is exactly sized. Both passes
		// stop at the first length under 4 or past the end, and any bytes after that are ignored.
		while (ptr < totalLen-2) {
			int msgLen = convertIntFromBytes(data[ptr], data[ptr+1]);
			if (msgLen >= 4 && msgLen <= totalLen - ptr) {
				ptr += msgLen;
				numOfMsgs++;
			} else {
				break;	// error in message
			}
		}

		// split the data into individual messages
		if (numOfMsgs > 0) {
			ptr = 0;
			int msgIndex = 0;
			Z21Msg[] msgs = new Z21Msg[numOfMsgs];
			while (ptr < totalLen-2) {
				int msgLen = convertIntFromBytes(data[ptr], data[ptr+1]);
				if (msgLen >= 4 && msgLen <= totalLen - ptr) {

					int cmd = convertIntFromBytes(data[ptr+2], data[ptr+3]);
					int xHeader = 0;
					int xDB0 = 0;
					if (cmd == Z21Msg.CMD_LAN_X) {
						// xHeader and xDB0 are copies: data still starts with these same two
						// bytes.
						if (msgLen > 4) xHeader = unsign(data[ptr+4]);
						if (msgLen > 5) xDB0 = unsign(data[ptr+5]);
					}	// we have LAN_X sub-command
					
					byte[] msgData = new byte[msgLen - 4];	// the header is always 4 bytes.
					for (int bLoop=0; bLoop<msgData.length; bLoop++) {
						msgData[bLoop] = data[ptr + 4 + bLoop];
					}	// for bLoop

					msgs[msgIndex] = new Z21Msg(msgLen, cmd, xHeader, xDB0, msgData);

					ptr += msgLen;
					msgIndex++;
				} else {
					break;	// error in message
				}
			}	// while ptr
			
			return msgs;
			
		} else {
			// no messages in data
			return null;
		}	// at least 1 message
		
	}	// splitMessages()

	/**
	 * Little-endian: bytes 0x04, 0x01 give 1 * 256 + 4 = 260.
	 */
	private int convertIntFromBytes(byte lowByte, byte highByte) {

		short lowShort = unsign(lowByte);
		short highShort = unsign(highByte);
		return (highShort * 256) + lowShort;
		
	}	// convertIntFromBytes()
	
	/**
	 * Gives the upper byte only for values 0 to 65535. For example, 260 gives 1 here and 4 from
	 * getLowByte.
	 */
	public static byte getHighByte(int value) {
		// Return the unsigned value of the MS byte of an int.
		int v = value / 256;
		return (byte)v;
	}
	
	public static byte getLowByte(int value) {
		// Return the unsigned value of the LS byte of an int.
		int v = value & 255;	// AND with 11111111
		return (byte)v;
	}
	
	public static String hex(byte b) {
		// Return the unsigned value of the passed byte as a hex string.
		int i = unsign(b);
		return Integer.toHexString(i);
	}
	
	public static String hex(int i) {
		// Assumes that the value is unsigned (probably because it came from hex(byte)).
		return Integer.toHexString(i);
	}
	
	/**
	 * Example: -1 (0xFF) becomes 256 - 1 = 255.
	 */
	public static short unsign(byte b) {
		// Return an unsigned equivalent value of 0-255 for the passed byte value.
		if (b < 0) {
			return (short)(256 + b);
		} else {
			return b;
		}	// negative so needs adding to 256 to calc correct value
	}	// unsign()
	
	/**
	 * Any exception returns -1, including a socket that was never opened or was closed.
	 */
	public int send(byte[] data) {
		
		// Send a message to the Z21 on the established socket.
		// Entry:
		//   data = byte array of data to send
		// Exit:
		//   number of bytes sent, or -1 if failed
		
		if (data == null) return -1;
		
		try {

			if (log) {
				new String(data);
				String debugTxt = "UDPSocket.send - len="+data.length+" data=";
				for (int i=0; i<data.length; i++) {
					debugTxt += "["+hex(data[i])+"]";
				}
				System.out.println(debugTxt);
			}

			// Addressed to inetAddr, which is set by the listener from the sender of the last
			// datagram received.
			DatagramPacket packet = new DatagramPacket(data, data.length, inetAddr, port);
			socket.send(packet);

			if (log)
	            System.out.println("UDPSocket.send sent "+data.length+" bytes");

			return data.length;

		} catch (Exception e) {
			System.out.println("ERROR: UCPSocket.send failed - "+e);
			return -1;
		}
		
	}	// send()

	
	/**
	 * Each message's len must equal 4 + data length. A larger len leaves zero bytes in the buffer,
	 * and a smaller one overruns it.
	 */
	public static byte[] combineMsgs(Z21Msg[] msgs) {
		
		// Put all the passed messages into one single buffer of bytes, ready to be sent.
		
		int sz = 0;
		for (int mLoop=0; mLoop<msgs.length; mLoop++) {
			sz += msgs[mLoop].len;
		}
		byte[] all = new byte[sz];
		
		int pos = 0;
		for (int mLoop=0; mLoop<msgs.length; mLoop++) {
			all[pos++] = getLowByte(msgs[mLoop].len);
			all[pos++] = getHighByte(msgs[mLoop].len);
			all[pos++] = getLowByte(msgs[mLoop].command);
			all[pos++] = getHighByte(msgs[mLoop].command);
			if (msgs[mLoop].data != null) {
				for (int i=0; i<msgs[mLoop].data.length; i++) {
					all[pos++] = msgs[mLoop].data[i];
				}
			}	// if data
		}	// for mLoop

		return all;
		
	}	// combineMsgs()
	
	
	/**
	 * msg.len must be at least 4 + data length, or the copy runs past the buffer.
	 */
	public void send(Z21Msg msg) {
	
		// Build the 4-byte header plus data for a single message and send it.
		
		byte[] data = new byte[msg.len];
		data[0] = getLowByte(msg.len);
		data[1] = getHighByte(msg.len);
		data[2] = getLowByte(msg.command);
		data[3] = getHighByte(msg.command);
		
		if (msg.data != null && msg.data.length > 0) {
			for (int bLoop=0; bLoop<msg.data.length; bLoop++) {
				data[4+bLoop] = msg.data[bLoop];
			}
		}	// have valid data
		
		DCCSystem.udpSocket.send(data);
		
	}	// send()


	public static byte[] convertStringToBytes(String txt) {

		// Convert a String to a byte array using the platform default charset.
		
		return txt.getBytes();
		
	}	// convertStringToBytes()

	public static boolean waitingForEventHappened = false;	// set to true when wait msg is received
	
	/**
	 * Polls every 25 ms and gives up after 200 polls, about 5 seconds. Interrupts are ignored but
	 * still count as polls. On timeout this returns null, because setupWaitForEvent cleared
	 * waitGotMsg.
	 */
	public static Z21Msg doWait() {
		
		int retries = 0;
		while ( ! waitingForEventHappened) {
			try {
				Thread.currentThread().sleep(WAITEVENT_SLEEP_PERIOD);
			} catch (InterruptedException e) {
			}
			if (++retries > WAITEVENT_MAX_RETRIES) break;	// waitGotMsg will be null
		}
		
		return waitGotMsg;
		
	}	// doWait()
	

	/**
	 * Call this before sending the request, so a reply that arrives before doWait starts is still
	 * caught.
	 */
	public static void setupWaitForEvent(Z21Msg waitMsg, String matchMask) {
		
		// Sets up to wait for a specific incoming message from the Z21 (or timeout).
		// The waiting method that sends a message to the Z21 will normally call this
		// method just before it sends its own message, and will then use it
		// in a loop to wait until the event is received from Z21 (or timed out).
		// Entry:
		//   waitMsg = the msg that we are looking to receive in a msgFromZ21
		//   matchMask = a string of the same length as the data in the msg we are waiting for
		//               Y = yes compare this byte, N = ignore this byte when comparing msgs.
		//               So if we are waiting for a specific loco address then the first couple
		//               of bytes would be "YY".  We could wait for the last byte also to 
		//               be a specific response, "YYN" for example.

		waitEventRC = -1;
		waitingForEventHappened = false;
		waitForMsg = waitMsg;
		waitForMatchMask = matchMask;
		waitGotMsg = null;

		// Clearing slots 2 and 3 here means setupWaitForEvent2/3 must be called after this method,
		// never before it.
		waitForMsg2 = null;
		waitForMatchMask2 = null;
		waitForMsg3 = null;
		waitForMatchMask3 = null;
		
	}	// setupWaitForEvent()

	/**
	 * Alternative reply that also ends the current wait. It only has effect after
	 * setupWaitForEvent has reset the shared state.
	 */
	public static void setupWaitForEvent2(Z21Msg waitMsg, String matchMask) {	
		waitForMsg2 = waitMsg;
		waitForMatchMask2 = matchMask;
	}

	public static void setupWaitForEvent3(Z21Msg waitMsg, String matchMask) {	
		waitForMsg3 = waitMsg;
		waitForMatchMask3 = matchMask;
	}
	

}	// UDPSocket
