/*
 * Drives an XpressNet command station over the one TCP connection kept in the static
 * DCCSystem.tcpSocket, covering the connect handshake, track power, loco speed and functions, CV
 * reads and writes, and loco-state queries. Most outgoing requests follow one order: register the
 * expected reply with TCPSocket.addWaitForEvent, send the frame, call TCPSocket.doWait, then read
 * the result from static TCPSocket fields that every request shares. Each frame starts 0xFF 0xFE
 * and ends with an XOR checksum built by calcXOR. Unrequested frames arrive through
 * handleIncomingMessage, which dispatches on the header byte, updates power state and returns any
 * bytes left after the frame. Loco speed, direction and function flags are cached in DCCLocoState
 * entries.
 */
package uk.co.zenvoza.hardware;

import java.util.ArrayList;

/**
 * Implements an XpressNet IP interface
 */
public class XpressNetSocket {

    /**
     * Receives the connected-state and power-state updates made by connect, close, disconnect and
     * the incoming power frames, so it must be non-null before any of those run.
     */
    DCCSystem dccSystem = null;

    static final private int READ_TIMEOUT_MS = 500;
    static final private int READ_RETRIES = 4;
    
    private byte recData[][];
    private boolean recBufMutex;
    private static final int MAX_REC_BUFS = 1000;
    private int recBufSz;
    private static final int SLEEP_PERIOD = 25;
    private static final int MAX_RETRIES = 100;
    private static final int MAX_REC_RETRIES = 200;
    private static final int MAX_WAITS = 10;
    

    private static final int WAITEVENT_SLEEP_PERIOD = 25;	        // time in millisecs to sleep (yield)
    private static final int WAITEVENT_MAX_RETRIES = 200; 	    // number of times we check for the awaited event - sets max wait at WAITEVENT_MAX_RETRIES*WAITEVENT_SLEEP_PERIOD
    private byte expectedData[][];
    private String expectedDataMask[];
    private int expectedMsgCount;
    /**
     * Public and never written in this class; waitForExpectedMsg only reads it.
     */
    public boolean waitingForEventHappened;	
    private byte gotWaitedForData[];
    private static final int MAX_EXPECTED_BUFS = 20;
    
    /**
     * Static switch for the verbose console tracing; lines starting ERROR are printed whether or
     * not it is set.
     */
    private static boolean log = true;

    private int mostRecentAddress;				// set by setCurrentAddress/setCurrentFKeys, used by setCurrentSpeedAndDir
    
    public XpressNetSocket(DCCSystem sys) {
        this.dccSystem = sys;
    }

    /**
     * Opens the link only when DCCSystem.tcpSocket is null, then runs a fixed handshake: a status
     * query, a version query, and a final status query sent without waiting. Returns -1 when no
     * address is given or the socket fails to open, 0 when a socket already exists (nothing is
     * sent then), TCPSocket.waitEventRC when a handshake step fails, and 54 on success. Every
     * failure after the socket is created tears it down through cleanUpPort.
     */
    public int connect(String ipAddr, int ipPort) {
        System.out.println("XpressNet.open");
        if (log) {
            System.out.println("XpressNetSocket.connect(" + ipAddr + "/" + ipPort + ")");
        }

        if (DCCSystem.tcpSocket == null) {
            if (ipAddr != null) {
                // Need to create and open the socket
                DCCSystem.tcpSocket = new TCPSocket();
                // Gives the new socket a reference back to this object before it connects.
                DCCSystem.tcpSocket.xPressNetSocket = this;

                if (!DCCSystem.tcpSocket.connect(ipAddr, ipPort)) {
                    System.out.println("ERROR: XpressNetSocket.connect - failed");
                    // Discards the half-made socket and clears the static reference, so a later
                    // connect creates a new one instead of taking the already-connected branch.
                    cleanUpPort();
                    return -1;
                }
            } else {
                System.out.println("ERROR: XpressNetSocket.connect - IP Address for DCC System server not defined");
                return -1;
            }
        } else {
            // An existing socket is taken as connected without checking it; the handshake is
            // skipped and 0 returned.
            System.out.println("INFO: XpressNetSocket.connect - request ignored - apparently alraedy connected");
            return 0;
        }
        if (log) {
            System.out.println("XpressNetSocket.connect OK");
        }

        // Now query the command station status
        byte waitData[] = new byte[6];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x62;
        waitData[3] = (byte) 0x22;
        waitData[4] = (byte) 0x00;
        waitData[5] = (byte) 0x00;
        // The expected reply is registered before the request goes out, and TCPSocket.doWait is
        // called after the send; the outcome is then read from TCPSocket.waitEventRC,
        // replyIncludedRC and gotWaitedForData. Nearly every exchange in this class keeps that
        // order.
        TCPSocket.addWaitForEvent(true, waitData, "YYYY?X");

        byte data[] = new byte[5];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 0x21;
        data[3] = (byte) 0x24;
        // The last byte is the XOR of the bytes from index 2 onward, as calcXOR would compute it:
        // 0x21 ^ 0x24 = 0x05.
        data[4] = (byte) 0x05;

        int sz = DCCSystem.tcpSocket.send(data, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.queryStatus - failed RC=" + TCPSocket.waitEventRC);
            cleanUpPort();
            return TCPSocket.waitEventRC;
        }
        if (log) {
            System.out.println("queryStatus gave endRC=" + TCPSocket.replyIncludedRC);
        }

        // Now send a version request, we expect back a version reply
        waitData = new byte[7];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x63;
        waitData[3] = (byte) 0x21;
        waitData[4] = (byte) 0x00;
        waitData[5] = (byte) 0x00;
        waitData[6] = (byte) 0x00;
        // Bytes 4 and 5 of the version reply are left zero in the pattern and are read back after
        // the wait.
        TCPSocket.addWaitForEvent(true, waitData, "YYYY??X");

        data = new byte[5];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 0x21;
        data[3] = (byte) 0x21;
        // Here the checksum is 0x21 ^ 0x21 = 0x00.
        data[4] = (byte) 0x00;

        sz = DCCSystem.tcpSocket.send(data, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        // The reply must hold at least seven bytes because bytes 4 and 5 are logged just below.
        if (TCPSocket.waitEventRC != 0 || TCPSocket.gotWaitedForData == null || TCPSocket.gotWaitedForData.length < 7) {
            System.out.println("ERROR: XpressNetSocket.queryVersion - failed RC=" + TCPSocket.waitEventRC);
            cleanUpPort();
            return TCPSocket.waitEventRC;
        }
        if (log) {
            System.out.println("queryVersion gave XVer=" + UDPSocket.hex(TCPSocket.gotWaitedForData[4]) + " SWVer=" + UDPSocket.hex(TCPSocket.gotWaitedForData[5]));
        }

        // Connected state is set only after both queries have answered. The status query that
        // follows is sent without registering a wait, so its outcome is not checked here.
        dccSystem.setConnectedState(true);
        data = new byte[5];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 0x21;
        data[3] = (byte) 0x24;
        data[4] = (byte) 0x05;
        DCCSystem.tcpSocket.send(data, TCPSocket.DONT_WAIT_FOR_REPLY);
        System.out.println("XpressNet.connect - OK");
        return 54;
    }

    /**
     * Closes the shared socket and clears DCCSystem.tcpSocket, returning false when there was
     * none. Unlike close, it leaves the connected state in dccSystem as it was.
     */
    boolean cleanUpPort() {
        System.out.println("XpressNet.cleanUpPort");
        if (DCCSystem.tcpSocket == null) {
            return false;
        }
        DCCSystem.tcpSocket.cleanupSockets();
        DCCSystem.tcpSocket = null;
        return true;
    }

    /**
     * Polls waitingForEventHappened every WAITEVENT_SLEEP_PERIOD ms and stops after
     * WAITEVENT_MAX_RETRIES checks. Because the counter is tested after each sleep, that is 201
     * sleeps of 25 ms, just over 5 s. It clears gotWaitedForData first, so the result is null
     * unless another thread stores the matched message there during the wait. An interrupt only
     * cuts one sleep short.
     */
    private byte[] waitForExpectedMsg() {
        int retries = 0;
        gotWaitedForData = null;
        while (true) {
            if (waitingForEventHappened) {
                break;
            }
            try {
                Thread.sleep(WAITEVENT_SLEEP_PERIOD);
            } catch (InterruptedException e) {
            }
            if (++retries > WAITEVENT_MAX_RETRIES) {
                break;
            }
        }
        return gotWaitedForData;
    }

    /**
     * Check we are alive and connected
     *
     * @param who - string identifying this check instance - used for error
     * messages
     *
     * @return boolean true == yes; false = not
     */
    private boolean checkWeAreUp(String who) {
        // Each failure also leaves its text in DCCSystem.latestCommMsg as well as printing it.
        if (DCCSystem.tcpSocket == null) {
            DCCSystem.latestCommMsg = ("ERROR: XpressNet." + who + " - no socket");
            System.out.println(DCCSystem.latestCommMsg);
            return false;
        }
        // A socket object can exist while its connection is down, so both the reference and
        // isConnectionUp are checked.
        if (!DCCSystem.tcpSocket.isConnectionUp()) {
            DCCSystem.latestCommMsg = ("ERROR: XpressNet." + who + " - not connected");
            System.out.println(DCCSystem.latestCommMsg);
            return false;
        }
        return true;
    }

    /**
     * Returns -1 and leaves the connected state unchanged when there is no live connection.
     * Otherwise it tears down the socket, clears the shared reference and reports disconnected.
     * disconnect clears the state in every case.
     */
    public int close() {
        System.out.println("XpressNet.close");
        if (!checkWeAreUp("disconnect")) {
            return -1;
        }
        DCCSystem.tcpSocket.cleanupSockets();
        DCCSystem.tcpSocket = null;
        if (log) {
            System.out.println("XpressNet.disconnect OK");
        }
        dccSystem.setConnectedState(false);
        return 0;
    }

    /**
     * CV values returned by getCVValue and writeCVValue come through here, taken from byte 5 of
     * the reply.
     */
    private static short GetValueFromMsg(byte b) {
        return(UDPSocket.unsign(b));
    }

    /**
     * Set the current address for loco we are controlling. see
     * mostRecentAddress definintion for reason for this function
     * 
     * @return -1 if fails
     */
    public int setCurrentAddress(int addr) {
        // Only records the address and makes sure a DCCLocoState entry exists for it; nothing is
        // sent to the command station. Later setCurrentSpeedAndDir calls act on this stored
        // address.
        mostRecentAddress = addr;

        DCCLocoState lState = DCCLocoState.findOrAddLocoState(addr, false);
        if (lState == null) {
            System.out.println("ERROR: setCurrentAddress - Failed to find/register locoState");
            return -1;
        }
        return addr;
    }

    /**
     * Set the direction and speed for the loco we are
     * controlling. see mostRecentAddress definintion for reason for this
     * function
     *
     * @return -1 if fails
     */
    public int setCurrentSpeedAndDir(int addr, char dir, int speed) {
        // Both the command and the cached state use mostRecentAddress, so setCurrentAddress or
        // setCurrentFKeys must run first. After setLayoutPower it is -1 until one of them runs
        // again. setLocoSpeed returns the requested speed unless its connection check fails, so
        // this comparison catches a missing connection.
        int rc = setLocoSpeed(addr, mostRecentAddress, dir, speed);
        if (rc != speed) {
            System.out.println("ERROR: setCurrentSpeedAndDir - Failed to set dir/speed rc=" + rc);
            return -1;
        }
        DCCLocoState lState = DCCLocoState.findOrAddLocoState(mostRecentAddress, false);
        if (lState == null) {
            System.out.println("ERROR: setCurrentSpeedAndDir - Failed to find/register locoState");
            return -1;
        }
        // Speed and direction reach the cache only after setLocoSpeed returned the requested
        // speed.
        lState.setSpeed(speed, false);
        lState.setDirection(dir, false);
        return 0;
    }

    /**
     * Set the current FKeys for loco addr specifed, which also becomes the
     * most recently addressed one see mostRecentAddress definintion for reason for
     * this function
     *
     * @param addr
     * @param keys - a set of character "string" flags F0F1F2...Fn - Y
     * indicates on
     *
     * @return "F0F1...F28" if succeeded (with Y/N, where Y indicates that key is
     * on), null if failed
     */
    public String setCurrentFKeys(int addr, String keys) {
        // Makes addr the current loco before anything is sent, so later speed changes go to it as
        // well.
        mostRecentAddress = addr;

        // A negative code from allFKeys means no connection (-1) or a key string under 13
        // characters (-30). Nothing is cached in either case.
        int rc = allFKeys(mostRecentAddress, keys);
        if (rc < 0) {
            System.out.println("ERROR: setCurrentFKeys - Failed to set fkeys rc=" + rc);
            return null;
        }

        int useAddr = addr;
        if (useAddr < 1) {
            useAddr = mostRecentAddress;
        }

        DCCLocoState lState = DCCLocoState.findOrAddLocoState(useAddr, false);
        if (lState == null) {
            System.out.println("ERROR: setCurrentFKeys - Failed to find/register locoState");
            return null;
        }
        // The cache always gets 29 flags, F0 to F28. A shorter string is padded with N, so 13
        // characters gain 16 Ns, and null means all off, matching what allFKeys sent.
        if (keys != null) {
            String newKeys = keys;
            while (newKeys.length() < 29) {
                newKeys += "N";
            }
            lState.setFKeys(newKeys, false);
        } else {
            lState.setFKeys("NNNNNNNNNNNNNNNNNNNNNNNNNNNNN", false);
        }

        // Returns what the cache now holds for the loco, not the argument as passed.
        return lState.getFKeys();
    }
    
    /**
     * Reads one CV in two exchanges. A read request is acknowledged by a 0x01 0x04 0x05 frame,
     * then a second request gets a 0x63 reply with the value at index 5. Returns the value, -1 for
     * a CV over 999 or no connection, and -20 when either wait fails. Power is switched back on
     * after a failure or when isLastItem is set, so in a batch only the final read restores it.
     * isFirstItem is only logged.
     */
    public int getCVValue(int addr, int CVNumber, boolean isFirstItem, boolean isLastItem) {
        if (log) {
            System.out.println("XpressNet.getCVValue(" + addr + ", CV#" + CVNumber + " isFirst=" + isFirstItem + " isLast=" + isLastItem + ")");
        }

        if (CVNumber > 999) {
            DCCSystem.latestCommMsg = ("ERROR: XpressNetSocket.getCVValue - paged CVs (>999) not support for XpressNet");
            System.out.println(DCCSystem.latestCommMsg);
            return -1;
        }

        if (!checkWeAreUp("getCVValue")) {
            return -1;
        }
        // The CV is split into a 256-wide bank and an offset inside it: CV 300 is bank 1 with
        // offset 44. Because of the >999 check above, the last bank only ever sees 768 to 999.
        int cvLow = CVNumber;
        if (CVNumber >= 256) {
            if (CVNumber < 512) {
                cvLow = CVNumber - 256;
            } else if (CVNumber < 768) {
                cvLow = CVNumber - 512;
            } else if (CVNumber < 1024) {
                cvLow = CVNumber - 768;
            }
        }

        // Now send a read request, we expect back a service mode reply
        byte waitData[] = new byte[5];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x01;
        waitData[3] = (byte) 0x04;
        waitData[4] = (byte) 0x05;
        TCPSocket.addWaitForEvent(true, waitData, "YYYYY");

        byte data[] = new byte[6];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 0x22;
        data[3] = (byte) 0x18;
        data[4] = (byte) 0x00;
        data[5] = (byte) 0x00;
        // The bank chooses byte 3, 0x18 plus the bank number. CV 300 gives FF FE 22 19 2C and
        // checksum 0x22 ^ 0x19 ^ 0x2C = 0x17.
        if (CVNumber < 256) {
            data[3] = (byte) 0x18;
        } else if (CVNumber < 512) {
            data[3] = (byte) 0x19;
        } else if (CVNumber < 768) {
            data[3] = (byte) 0x1A;
        } else if (CVNumber < 1024) {
            data[3] = (byte) 0x1B;
        }
        data[4] = (byte) (cvLow);
        // calcXOR writes the checksum into the last byte itself; this assignment stores the same
        // value again.
        data[5] = calcXOR(data);

        int sz = DCCSystem.tcpSocket.send(data, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.getCVValue - failed RC=" + TCPSocket.waitEventRC);
            switchPowerBackOn();
            return -20;
        }
        if (log) {
            System.out.println("getCVValue gave endRC=" + TCPSocket.replyIncludedRC);
        }

        // The expected value reply starts 0x63, then 0x14 plus the same bank number, then the
        // offset at index 4.
        waitData = new byte[7];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x63;
        waitData[3] = (byte) 0x14;
        waitData[4] = (byte) 0x00;
        waitData[5] = (byte) 0x00;
        waitData[6] = (byte) 0x00;
        if (CVNumber < 256) {
            waitData[3] = (byte) 0x14;
        } else if (CVNumber < 512) {
            waitData[3] = (byte) 0x15;
        } else if (CVNumber < 768) {
            waitData[3] = (byte) 0x16;
        } else if (CVNumber < 1024) {
            waitData[3] = (byte) 0x17;
        }
        waitData[4] = (byte) cvLow;
        waitData[6] = calcXOR(data);
        TCPSocket.addWaitForEvent(true, waitData, "YYYYY?X");

        // This second request carries no CV number; its checksum is 0x21 ^ 0x10 = 0x31.
        data = new byte[5];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 0x21;
        data[3] = (byte) 0x10;
        data[4] = (byte) 0x31;

        sz = DCCSystem.tcpSocket.send(data, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.getCVValue ReqRes - failed RC=" + TCPSocket.waitEventRC);
            switchPowerBackOn();
            return -20;
        }
        if (log) {
            System.out.println("getCVValue ReqRes gave endRC=" + TCPSocket.gotWaitedForData[5]);
        }
        // Index 5 of the matched reply holds the CV value.
        short v = GetValueFromMsg(TCPSocket.gotWaitedForData[5]);
        System.out.println("XpressNet.getCVValue - CV" + CVNumber + " read with value " + v);
        if (isLastItem) {
            switchPowerBackOn();
        }
        return v;
    }

    /**
     * Stores the XOR of bytes 2 through length-2 into the last byte and returns it. The array
     * needs at least three bytes, and its final slot is always overwritten. For FF FE 21 81 and a
     * spare byte it writes 0x21 ^ 0x81 = 0xA0.
     */
    private static byte calcXOR(byte xData[]) {
        int pos = 2;
        xData[xData.length - 1] = xData[pos++];
        while (pos < xData.length - 1) {
            xData[xData.length - 1] ^= xData[pos++];
        }
        return(xData[xData.length - 1]);
    }

    /**
     * Writes one CV and then reads it back, using the same bank split and two-exchange pattern as
     * getCVValue. It returns the re-read value so the caller can compare it with CVNewValue; -1
     * and -20 mean the same as in getCVValue. Only the low 8 bits of CVNewValue are sent.
     */
    public int writeCVValue(int addr, int CVNumber, int CVNewValue, boolean isFirstItem, boolean isLastItem) {
        if (log) {
            System.out.println("XpressNet.writeCVValue(" + addr + ", CV#" + CVNumber + "=" + CVNewValue + ")");
        }

        if (CVNumber > 999) {
            DCCSystem.latestCommMsg = ("ERROR: XpressNetSocket.writeCVValue - paged CVs (>999) not supported for XpressNet");
            System.out.println(DCCSystem.latestCommMsg);
            return -1;
        }

        if (!checkWeAreUp("writeCVValue")) {
            return -1;
        }
        int cvLow = CVNumber;
        if (CVNumber >= 256) {
            if (CVNumber < 512) {
                cvLow = CVNumber - 256;
            } else if (CVNumber < 768) {
                cvLow = CVNumber - 512;
            } else if (CVNumber < 1024) {
                cvLow = CVNumber - 768;
            }
        }

        // Now send a write request, we expect back a servie mode reply
        byte waitData[] = new byte[5];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x01;
        waitData[3] = (byte) 0x04;
        waitData[4] = (byte) 0x05;
        TCPSocket.addWaitForEvent(true, waitData, "YYYYY");

        byte data[] = new byte[7];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 0x23;
        data[3] = (byte) 0x1C;
        data[4] = (byte) 0x00;
        data[5] = (byte) 0x00;
        data[6] = (byte) 0x00;
        // Write requests use 0x1C plus the bank, then the offset, then the value. CV 29 set to 6
        // becomes FF FE 23 1C 1D 06 with checksum 0x23 ^ 0x1C ^ 0x1D ^ 0x06 = 0x24.
        if (CVNumber < 256) {
            data[3] = (byte) 0x1C;
        } else if (CVNumber < 512) {
            data[3] = (byte) 0x1D;
        } else if (CVNumber < 768) {
            data[3] = (byte) 0x1E;
        } else if (CVNumber < 1024) {
            data[3] = (byte) 0x1F;
        }
        data[4] = (byte) cvLow;
        data[5] = (byte) CVNewValue;
        data[6] = calcXOR(data);

        int sz = DCCSystem.tcpSocket.send(data, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.writeCVValue - failed RC=" + TCPSocket.waitEventRC);
            switchPowerBackOn();
            return -20;
        }
        if (log) {
            System.out.println("writeCVValue gave endRC=" + TCPSocket.replyIncludedRC);
        }

        // The read-back reply is expected in the same 0x63 form as in getCVValue.
        waitData = new byte[7];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x63;
        waitData[3] = (byte) 0x14;
        waitData[4] = (byte) 0x00;
        waitData[5] = (byte) 0x00;
        waitData[6] = (byte) 0x00;
        if (CVNumber < 256) {
            waitData[3] = (byte) 0x14;
        } else if (CVNumber < 512) {
            waitData[3] = (byte) 0x15;
        } else if (CVNumber < 768) {
            waitData[3] = (byte) 0x16;
        } else if (CVNumber < 1024) {
            waitData[3] = (byte) 0x17;
        }
        waitData[4] = (byte) cvLow;
        TCPSocket.addWaitForEvent(true, waitData, "YYYYY?X");

        data = new byte[5];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 0x21;
        data[3] = (byte) 0x10;
        data[4] = (byte) 0x31;

        sz = DCCSystem.tcpSocket.send(data, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.writeCVValue ReqRes - failed RC=" + TCPSocket.waitEventRC);
            switchPowerBackOn();
            return -20;
        }
        if (log) {
            System.out.println("writeCVValue ReqRes gave endRC=" + TCPSocket.gotWaitedForData[5]);
        }
        short v = GetValueFromMsg(TCPSocket.gotWaitedForData[5]);
        System.out.println("XpressNet.writeCVValue - CV" + CVNumber + " re-read with value " + v);
        // As in getCVValue, power is restored only on the last item of a batch or after a failure.
        if (isLastItem) {
            switchPowerBackOn();
        }

        return v;
    }

    /**
     * Sends the same power-on frame as setLayoutPower(true), 0x21 0x81 with checksum 0xA0, and
     * waits for the 0x01 0x04 0x05 reply. A failure is only printed, so the CV methods return
     * their own codes either way. It uses tcpSocket without its own connection check; its callers
     * reach it only after their checkWeAreUp succeeded.
     */
    private void switchPowerBackOn() {
        // Now send an ON power request
        byte waitData[] = new byte[5];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x01;
        waitData[3] = (byte) 0x04;
        waitData[4] = (byte) 0x05;
        TCPSocket.addWaitForEvent(true, waitData, "YYYYY");

        byte data[] = new byte[5];
        data[0] = (byte) 0xFF;
        data[1] = (byte) 0xFE;
        data[2] = (byte) 0x21;
        data[3] = (byte) 0x81;
        data[4] = (byte) 0xA0;

        int sz = DCCSystem.tcpSocket.send(data, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.switchPowerBackOn - failed RC=" + TCPSocket.waitEventRC);
            return;
        }
        if (log) {
            System.out.println("switchPowerBackOn OK");
        }
    }

    /**
     * Set/reset power on layout on or off (all tracks).
     *
     * @return -1 if fails, 0 if succeeds
     */
    public int setLayoutPower(boolean OnOrOff) {
        // Returns -1 only when not connected. A power command whose wait fails is printed but the
        // method still returns 0.
        if (log) {
            System.out.println("XpressNet.setLayoutPower(" + OnOrOff + ")");
        }

        if (!checkWeAreUp("setLayoutPower")) {
            return -1;
        }
        // The shared loco-state list is created if absent, so it exists before notifyStopAll runs
        // in the off branch.
        if (DCCLocoState.locoStates == null) {
            DCCLocoState.locoStates = new ArrayList();
        }

        if (OnOrOff) {
            // Now send an ON power request
            byte waitData[] = new byte[5];
            waitData[0] = (byte) 0xFF;
            waitData[1] = (byte) 0xFE;
            waitData[2] = (byte) 0x01;
            waitData[3] = (byte) 0x04;
            waitData[4] = (byte) 0x05;
            TCPSocket.addWaitForEvent(true, waitData, "YYYYY");

            byte data[] = new byte[5];
            data[0] = (byte) 0xFF;
            data[1] = (byte) 0xFE;
            data[2] = (byte) 0x21;
            data[3] = (byte) 0x81;
            data[4] = (byte) 0xA0;

            int sz = DCCSystem.tcpSocket.send(data, TCPSocket.DONT_WAIT_FOR_REPLY);
            TCPSocket.doWait();
            if (TCPSocket.waitEventRC != 0) {
                System.out.println("ERROR: setLayoutPower.ON - failed RC=" + TCPSocket.waitEventRC);
            } else if (log) {
                System.out.println("setLayoutPower.ON OK");
            }
        } else {
            // Ensure all speeds are all reset to zero first
            DCCLocoState.notifyStopAll();

            // The off frame, 0x21 0x80 with checksum 0xA1, goes out only after the loco states
            // were told to stop.
            byte waitData[] = new byte[5];
            waitData[0] = (byte) 0xFF;
            waitData[1] = (byte) 0xFE;
            waitData[2] = (byte) 0x01;
            waitData[3] = (byte) 0x04;
            waitData[4] = (byte) 0x05;
            TCPSocket.addWaitForEvent(true, waitData, "YYYYY");

            byte data[] = new byte[5];
            data[0] = (byte) 0xFF;
            data[1] = (byte) 0xFE;
            data[2] = (byte) 0x21;
            data[3] = (byte) 0x80;
            data[4] = (byte) 0xA1;

            int sz = DCCSystem.tcpSocket.send(data, TCPSocket.DONT_WAIT_FOR_REPLY);
            TCPSocket.doWait();
            if (TCPSocket.waitEventRC != 0) {
                System.out.println("ERROR: XpressNetSocket.setLayoutPower.OFF - failed RC=" + TCPSocket.waitEventRC);
            } else if (log) {
                System.out.println("setLayoutPower.OFF OK");
            }
        }
        // Clears the current loco after any power change, so setCurrentSpeedAndDir needs a new
        // setCurrentAddress or setCurrentFKeys call before it targets a real loco again.
        mostRecentAddress = -1;
        System.out.println("XpressNet.setLayoutPower - OnOrOff=" + OnOrOff + " OK");
        return 0;
    }

    /**
     * set the speed and direction for the given loco
     *
     * @param addr
     * @param LocoAddress
     * @param FwdOrRev  - 'F' = FORWARD, anything else = REVERSE
     * @param SpeedStep
     * @return SpeedStep, or -1 if not connected
     */
    private int setLocoSpeed(int addr, int LocoAddress, char FwdOrRev, int SpeedStep) {
        // Builds an 0xE4 0x13 frame addressed to LocoAddress, with the address split into two
        // bytes by XpressNetCOM.calcAddrHI and calcAddrLO and the speed in byte 6.
        if (log) {
            System.out.println("XpressNet.setLocoSpeed(ADDR=" + LocoAddress + " DIR=" + FwdOrRev + " SPEED=" + SpeedStep + ")");
        }

        if (!checkWeAreUp("setCurrentSpeedAndDir")) {
            return -1;
        }

        byte speedCommand[] = new byte[8];
        speedCommand[0] = (byte) 0xFF;
        speedCommand[1] = (byte) 0xFE;
        speedCommand[2] = (byte) 0xE4;
        speedCommand[3] = (byte) 0x13;
        speedCommand[4] = (byte) 0;
        speedCommand[5] = (byte) 0;
        speedCommand[6] = (byte) 0;
        speedCommand[7] = (byte) 0;
        speedCommand[4] = XpressNetCOM.calcAddrHI(LocoAddress);
        speedCommand[5] = XpressNetCOM.calcAddrLO(LocoAddress);
        speedCommand[6] = (byte) SpeedStep;
        // Direction is bit 7 of the speed byte: speed 10 forward gives 0x8A, reverse gives 0x0A.
        // Any char other than 'F' means reverse.
        if (FwdOrRev == 'F') {
            speedCommand[6] |= 0x80;
        }
        speedCommand[7] = calcXOR(speedCommand);

        // The result is SpeedStep whatever waitEventRC reports; a failed wait is only printed.
        int sz = DCCSystem.tcpSocket.send(speedCommand, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.setLocoSpeed - failed RC=" + TCPSocket.waitEventRC);
        } else if (log) {
            System.out.println("setLocoSpeed OK");
        }
        return SpeedStep;
    }

    private int fKey(int LocoAddress, int FKeyNumber, boolean OnOrOff) {
        // Not implemented
        return -29;
    }

    /**
     * Sends F0 to F28 as five frames, each with its own 0x01 0x04 0x05 wait. The group bytes are
     * 0x20 (F0-F4), 0x21 (F5-F8), 0x22 (F9-F12), 0x23 (F13-F20) and 0x28 (F21-F28). Index n of the
     * string is Fn, and Y switches it on. Returns -1 without a connection and -30 for fewer than
     * 13 characters. Otherwise it returns 0 even if some frames failed, since those are only
     * printed.
     */
    private int allFKeys(int LocoAddress, String OnOrOff) {
        if (log) {
            System.out.println("XpressNet.allFKeys(" + LocoAddress + ", [\"" + OnOrOff + "\"])");
        }

        if (!checkWeAreUp("setCurrentFKeys")) {
            return -1;
        }

        if (OnOrOff == null) {
            OnOrOff = "NNNNNNNNNNNNNNNNNNNNNNNNNNNNN";
        }
        // At least F0 to F12 must be given. Anything from 13 to 28 characters is padded with N up
        // to 29, so the missing higher keys are sent as off.
        if (OnOrOff.length() < 13) {
            return -30;
        }
        while (OnOrOff.length() < 29) {
            OnOrOff += "N";
        }

        byte waitData[] = new byte[5];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x01;
        waitData[3] = (byte) 0x04;
        waitData[4] = (byte) 0x05;
        TCPSocket.addWaitForEvent(true, waitData, "YYYYY");

        byte fg1Command[] = new byte[8];
        fg1Command[0] = (byte) 0xFF;
        fg1Command[1] = (byte) 0xFE;
        fg1Command[2] = (byte) 0xE4;
        fg1Command[3] = (byte) 0x20;
        fg1Command[4] = (byte) 0;
        fg1Command[5] = (byte) 0;
        fg1Command[6] = (byte) 0;
        fg1Command[7] = (byte) 0;
        fg1Command[4] = XpressNetCOM.calcAddrHI(LocoAddress);
        fg1Command[5] = XpressNetCOM.calcAddrLO(LocoAddress);
        // F0 sits in bit 4 and F1 to F4 in bits 0 to 3, so F0 and F2 on gives 0x10 | 0x02 = 0x12.
        byte fVal = 0;
        if (OnOrOff.charAt(0) == 'Y') {
            fVal |= 0x10;
        }
        if (OnOrOff.charAt(4) == 'Y') {
            fVal |= 0x08;
        }
        if (OnOrOff.charAt(3) == 'Y') {
            fVal |= 0x04;
        }
        if (OnOrOff.charAt(2) == 'Y') {
            fVal |= 0x02;
        }
        if (OnOrOff.charAt(1) == 'Y') {
            fVal |= 0x01;
        }
        fg1Command[6] = fVal;
        fg1Command[7] = calcXOR(fg1Command);

        int sz = DCCSystem.tcpSocket.send(fg1Command, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.allFKeys.FG1 - failed RC=" + TCPSocket.waitEventRC);
        } else if (log) {
            System.out.println("allFKeys.FG1 OK");
        }

        waitData = new byte[5];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x01;
        waitData[3] = (byte) 0x04;
        waitData[4] = (byte) 0x05;
        TCPSocket.addWaitForEvent(true, waitData, "YYYYY");

        byte fg2Command[] = new byte[8];
        fg2Command[0] = (byte) 0xFF;
        fg2Command[1] = (byte) 0xFE;
        fg2Command[2] = (byte) 0xE4;
        fg2Command[3] = (byte) 0x21;
        fg2Command[4] = (byte) 0;
        fg2Command[5] = (byte) 0;
        fg2Command[6] = (byte) 0;
        fg2Command[7] = (byte) 0;
        fg2Command[4] = XpressNetCOM.calcAddrHI(LocoAddress);
        fg2Command[5] = XpressNetCOM.calcAddrLO(LocoAddress);
        // F5 to F8 fill bits 0 to 3, lowest key in the lowest bit. F9 to F12 use the same layout
        // in the next frame.
        fVal = 0;
        if (OnOrOff.charAt(8) == 'Y') {
            fVal |= 0x08;
        }
        if (OnOrOff.charAt(7) == 'Y') {
            fVal |= 0x04;
        }
        if (OnOrOff.charAt(6) == 'Y') {
            fVal |= 0x02;
        }
        if (OnOrOff.charAt(5) == 'Y') {
            fVal |= 0x01;
        }
        fg2Command[6] = fVal;
        fg2Command[7] = calcXOR(fg2Command);
        sz = DCCSystem.tcpSocket.send(fg2Command, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.allFKeys.FG2 - failed RC=" + TCPSocket.waitEventRC);
        } else if (log) {
            System.out.println("allFKeys.FG2 OK");
        }

        waitData = new byte[5];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x01;
        waitData[3] = (byte) 0x04;
        waitData[4] = (byte) 0x05;
        TCPSocket.addWaitForEvent(true, waitData, "YYYYY");

        byte fg3Command[] = new byte[8];
        fg3Command[0] = (byte) 0xFF;
        fg3Command[1] = (byte) 0xFE;
        fg3Command[2] = (byte) 0xE4;
        fg3Command[3] = (byte) 0x22;
        fg3Command[4] = (byte) 0;
        fg3Command[5] = (byte) 0;
        fg3Command[6] = (byte) 0;
        fg3Command[7] = (byte) 0;
        fg3Command[4] = XpressNetCOM.calcAddrHI(LocoAddress);
        fg3Command[5] = XpressNetCOM.calcAddrLO(LocoAddress);
        fVal = 0;
        if (OnOrOff.charAt(12) == 'Y') {
            fVal |= 0x08;
        }
        if (OnOrOff.charAt(11) == 'Y') {
            fVal |= 0x04;
        }
        if (OnOrOff.charAt(10) == 'Y') {
            fVal |= 0x02;
        }
        if (OnOrOff.charAt(9) == 'Y') {
            fVal |= 0x01;
        }
        fg3Command[6] = fVal;
        fg3Command[7] = calcXOR(fg3Command);
        sz = DCCSystem.tcpSocket.send(fg3Command, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.allFKeys.FG3 - failed RC=" + TCPSocket.waitEventRC);
        } else if (log) {
            System.out.println("allFKeys.FG3 OK");
        }

        waitData = new byte[5];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x01;
        waitData[3] = (byte) 0x04;
        waitData[4] = (byte) 0x05;
        TCPSocket.addWaitForEvent(true, waitData, "YYYYY");

        byte fg4Command[] = new byte[8];
        fg4Command[0] = (byte) 0xFF;
        fg4Command[1] = (byte) 0xFE;
        fg4Command[2] = (byte) 0xE4;
        fg4Command[3] = (byte) 0x23;
        fg4Command[4] = (byte) 0;
        fg4Command[5] = (byte) 0;
        fg4Command[6] = (byte) 0;
        fg4Command[7] = (byte) 0;
        fg4Command[4] = XpressNetCOM.calcAddrHI(LocoAddress);
        fg4Command[5] = XpressNetCOM.calcAddrLO(LocoAddress);
        // F13 to F20 fill a whole byte, F13 in bit 0 and F20 in bit 7, so only F13 and F20 on
        // gives 0x81.
        fVal = 0;
        if (OnOrOff.charAt(20) == 'Y') {
            fVal |= 0x80;
        }
        if (OnOrOff.charAt(19) == 'Y') {
            fVal |= 0x40;
        }
        if (OnOrOff.charAt(18) == 'Y') {
            fVal |= 0x20;
        }
        if (OnOrOff.charAt(17) == 'Y') {
            fVal |= 0x10;
        }
        if (OnOrOff.charAt(16) == 'Y') {
            fVal |= 0x08;
        }
        if (OnOrOff.charAt(15) == 'Y') {
            fVal |= 0x04;
        }
        if (OnOrOff.charAt(14) == 'Y') {
            fVal |= 0x02;
        }
        if (OnOrOff.charAt(13) == 'Y') {
            fVal |= 0x01;
        }
        fg4Command[6] = fVal;
        fg4Command[7] = calcXOR(fg4Command);
        sz = DCCSystem.tcpSocket.send(fg4Command, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.allFKeys.FG4 - failed RC=" + TCPSocket.waitEventRC);
        } else if (log) {
            System.out.println("allFKeys.FG4 OK");
        }

        waitData = new byte[5];
        waitData[0] = (byte) 0xFF;
        waitData[1] = (byte) 0xFE;
        waitData[2] = (byte) 0x01;
        waitData[3] = (byte) 0x04;
        waitData[4] = (byte) 0x05;
        TCPSocket.addWaitForEvent(true, waitData, "YYYYY");

        byte fg4bCommand[] = new byte[8];
        fg4bCommand[0] = (byte) 0xFF;
        fg4bCommand[1] = (byte) 0xFE;
        fg4bCommand[2] = (byte) 0xE4;
        fg4bCommand[3] = (byte) 0x28;
        fg4bCommand[4] = (byte) 0;
        fg4bCommand[5] = (byte) 0;
        fg4bCommand[6] = (byte) 0;
        fg4bCommand[7] = (byte) 0;
        fg4bCommand[4] = XpressNetCOM.calcAddrHI(LocoAddress);
        fg4bCommand[5] = XpressNetCOM.calcAddrLO(LocoAddress);
        // F21 to F28 use the same layout under group byte 0x28. Index 28 exists because the string
        // was padded to 29 characters above.
        fVal = 0;
        if (OnOrOff.charAt(28) == 'Y') {
            fVal |= 0x80;
        }
        if (OnOrOff.charAt(27) == 'Y') {
            fVal |= 0x40;
        }
        if (OnOrOff.charAt(26) == 'Y') {
            fVal |= 0x20;
        }
        if (OnOrOff.charAt(25) == 'Y') {
            fVal |= 0x10;
        }
        if (OnOrOff.charAt(24) == 'Y') {
            fVal |= 0x08;
        }
        if (OnOrOff.charAt(23) == 'Y') {
            fVal |= 0x04;
        }
        if (OnOrOff.charAt(22) == 'Y') {
            fVal |= 0x02;
        }
        if (OnOrOff.charAt(21) == 'Y') {
            fVal |= 0x01;
        }
        fg4bCommand[6] = fVal;
        fg4bCommand[7] = calcXOR(fg4bCommand);
        sz = DCCSystem.tcpSocket.send(fg4bCommand, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0) {
            System.out.println("ERROR: XpressNetSocket.allFKeys.FG4 - failed RC=" + TCPSocket.waitEventRC);
        } else if (log) {
            System.out.println("allFKeys.FG4 OK");
        }

        return 0;
    }

    /**
     * Same as cleanUpPort but public and without the return value; the connected state is not
     * changed.
     */
    public void cleanUpConnection() {
        cleanUpPort();
    }

    /**
     * Always reports disconnected and returns 0, even when close found no connection and returned
     * -1.
     */
    public int disconnect() {
        close();
        dccSystem.setConnectedState(false);
        return 0;
    }
    
    /**
     * Dispatches a raw frame on its third byte, the header after the two leading bytes. A handler
     * that recognises the frame returns the bytes after it in the same buffer. Null means nothing
     * is left or the frame was not recognised.
     */
    public byte[] handleIncomingMessage(byte msg[]) {
        if (log) {
            System.out.println("XpressNet.handleIncomingEvent(" + bytesToString(msg) + ")");
        }

        // Frames under three bytes have no header to switch on and are dropped.
        if (msg.length < 3) {
            return null;
        }

        switch (msg[2]) {
            case (byte) 0x63:
                return(Ver_State63(msg));
            case (byte) 0x62:
                return(Ver_State62(msg));
            case (byte) 0x61:
                return(ModeState61(msg));
            case (byte) 0x01:
                return(SvcModeAndOpMode01(msg));
            case (byte) 0x42:
                return(AccessoryInfo42(msg));
            case (byte) 0xE3:
                return(LocoInfoE3(msg));
            case (byte) 0xE4:
                return(LocoInfoE4(msg));
            case (byte) 0x83:
                return(LocoAvailability83(msg));
            case (byte) 0x84:
                return(LocoAvailModSel84(msg));
            case (byte) 0xA3:
                return(LocoUsedElse_A3(msg));
            case (byte) 0xA4:
                return(LocoUsedElsModSel_A4(msg));
            case (byte) 0xC5:
                return(DoubleHeader_C5(msg));
            case (byte) 0xC6:
                return(DoubleHeader_ModSel_C6(msg));
            case (byte) 0xE2:
                return(LocoInfoMultiUnitAddress_E2(msg));
            case (byte) 0xE5:
                return(LocoInfoMultiUnit_E5(msg));
            case (byte) 0xE6:
                return(LocoInfoDoubleHeader_E6(msg));
            default:
                if (log) {
                    System.out.println(" - message not handled - unsupported header");
                }
                break;
        }
        return null;		// not processed
    }

    private byte[] SvcModeAndOpMode01(byte msg[])
    {
        // Each case checks byte 3 and its checksum in byte 4 (0x01 ^ 0x04 = 0x05, 0x01 ^ 0x10 =
        // 0x11, and so on), then drops five bytes. None of these frames changes any state; they
        // are only logged.
        if (msg.length >= 5) {
            if (msg[3] == 0x04 && msg[4] == 0x05) {
                if (log) {
                    System.out.println(" - CSS/NORAT");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x02 && msg[4] == 0x03) {
                if (log) {
                    System.out.println(" - Error between Interface and CS - timed out");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x03 && msg[4] == 0x02) {
                if (log) {
                    System.out.println(" - Unknown error occurred (01 03 02)");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x05 && msg[4] == 0x04) {
                if (log) {
                    System.out.println(" - Error - CS is not talking to the LI right now");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x06 && msg[4] == 0x07) {
                if (log) {
                    System.out.println(" - Error - buffer overflow in LI - some messages may be lost");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x07 && msg[4] == 0x06) {
                if (log) {
                    System.out.println(" - CS is talking to LI again");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x08 && msg[4] == 0x09) {
                if (log) {
                    System.out.println(" - Error - cannot currently send commands to CS");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x09 && msg[4] == 0x08) {
                if (log) {
                    System.out.println(" - Errors in command parameters");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x10 && msg[4] == 0x11) {
                if (log) {
                    System.out.println(" - Unknown error occurred (01 10 11)");
                }
                return getRemainder(msg, 5);
            }
        }
        return null;
    }

    /**
     * Like the other stub handlers below, only logs and returns null, so bytes following such a
     * frame are not handed back.
     */
    private byte[] AccessoryInfo42(byte msg[])
    {
        if (log) {
            System.out.println(" - message not handled - Accessory info not supported");
        }
        return null;
    }

    private byte[] LocoInfoE3(byte msg[])// message handled elsewhere
    {
        if (log) {
            System.out.println(" - XpressNet ResponsesE3: handled elsewhere - should be result of a specific request");
        }
        return null;
    }

    private byte[] LocoInfoMultiUnitAddress_E2(byte msg[])
    {
        if (log) {
            System.out.println(" - message not handled - Loco Info Multi-Unit Address not supported");
        }
        return null;
    }

    private byte[] LocoInfoE4(byte msg[])
    {
        if (log) {
            System.out.println(" - Loco InfoE4: not implemented");
        }
        return null;
    }

    private byte[] LocoInfoMultiUnit_E5(byte msg[])
    {
        if (log) {
            System.out.println(" - message not handled - Loco Info Multi-Unit not supported");
        }
        return null;
    }

    private byte[] LocoInfoDoubleHeader_E6(byte msg[])
    {
        if (log) {
            System.out.println(" - message not handled - Loco Info Double-Header not supported");
        }
        return null;
    }

    private byte[] DoubleHeader_C5(byte msg[])
    {
        if (log) {
            System.out.println(" - message not handled - Double-Header Info not supported");
        }
        return null;
    }

    private byte[] DoubleHeader_ModSel_C6(byte msg[])
    {
        if (log) {
            System.out.println(" - message not handled - Double-Header Info (modSel) not supported");
        }
        return null;
    }

    private byte[] LocoAvailability83(byte msg[])
    {
        if (log) {
            System.out.println(" - message not handled - Loco Availability not supported");
        }
        return null;
    }

    private byte[] LocoAvailModSel84(byte msg[])
    {
        if (log) {
            System.out.println(" - message not handled - Loco Availability (modSel) not supported");
        }
        return null;
    }

    private byte[] LocoUsedElse_A3(byte msg[])
    {
        if (log) {
            System.out.println(" - message not handled - Loco Used Elsewhere not supported");
        }
        return null;
    }

    private byte[] LocoUsedElsModSel_A4(byte msg[])
    {
        if (log) {
            System.out.println(" - message not handled - Loco Used Elsewhere (modSel) not supported");
        }
        return null;
    }

    private byte[] ModeState61(byte msg[])
    {
        // The first four cases set the power state and refresh the unit UI: 0x01 0x60 means on,
        // while 0x00 0x61, 0x00 0x81 and 0x02 0x63 mean off. The later cases test only byte 3 and
        // log. Every matched case drops five bytes.
        if (msg.length >= 5) {
            if (msg[3] == 0x01 && msg[4] == 0x60) {
                dccSystem.setPowerState(DCCSystem.POWER_STATE_ON);
                dccSystem.updateUnitUI();
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x00 && msg[4] == 0x61) {
                dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
                dccSystem.updateUnitUI();
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x00 && msg[4] == (byte) 0x81) {
                dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
                dccSystem.updateUnitUI();
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x02 && msg[4] == 0x63) {
                dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
                dccSystem.updateUnitUI();
                return getRemainder(msg, 5);
            }
            if (msg[3] == (byte) 0x82) {
                if (log) {
                    System.out.println(" - Instruction not support by Command Station");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x12) {
                if (log) {
                    System.out.println(" - Short-circuit");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x13) {
                if (log) {
                    System.out.println(" - P-Info: data byte not found");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x1F) {
                if (log) {
                    System.out.println(" - Command Station busy");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == 0x11) {
                if (log) {
                    System.out.println(" - Command Station ready");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == (byte) 0x80) {
                if (log) {
                    System.out.println(" - Transfer errors");
                }
                return getRemainder(msg, 5);
            }
            if (msg[3] == (byte) 0x81) {
                if (log) {
                    System.out.println(" - Command Station busy response");
                }
                return getRemainder(msg, 5);
            }
        }
        // Frames shorter than five bytes, or with a byte 3 not listed above, reach here and return
        // null.
        if (log) {
            System.out.println(" - ModeState61: this type not implemented");
        }
        return null;
    }

    private byte[] Ver_State62(byte msg[])
    {
        // Status byte 0x00 sets power on and any other value sets it off, so any non-zero status
        // is read as off. Six bytes are consumed.
        if (msg.length >= 6 && msg[3] == 0x22) {
            if (log) {
                System.out.println(" - Command Station status: " + UDPSocket.hex(msg[4]));
            }
            if (msg[4] == 0x00) {
                dccSystem.setPowerState(DCCSystem.POWER_STATE_ON);
                dccSystem.updateUnitUI();
            } else {
                dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
                dccSystem.updateUnitUI();
            }
            return getRemainder(msg, 6);
        }
        if (log) {
            System.out.println(" - Ver/State62: not implemented");
        }
        return null;
    }

    private byte[] Ver_State63(byte msg[])                     // reply to a version request
    {
        // Only the 0x21 subtype is handled here; other 0x63 frames, such as the CV replies, return
        // null.
        if (msg.length >= 7 && msg[3] == 0x21) {
            if (log) {
                System.out.println(" - XpressNet software version: " + UDPSocket.hex(msg[4]) + ", " + UDPSocket.hex(msg[5]));
            }
            return getRemainder(msg, 7);
        }
        if (log) {
            System.out.println(" - SvcMode63 Info: not implemented in general handler - should be response to specific request");
        }
        return null;
    }

    /**
     * Copies msg from offset to the end into a new array, so a 9-byte buffer with offset 5 gives
     * its last 4 bytes. Null comes back when msg is null or the offset is at or past the end,
     * which is how the handlers report a fully used buffer.
     */
    private byte[] getRemainder(byte msg[], int offset) {
        if (msg == null) {
            return null;
        }
        if (offset < msg.length) {
            byte[] r = new byte[(msg.length - offset)];
            for (int i = 0; i < (msg.length - offset); i++) {
                r[i] = msg[i + offset];
            }
            return r;
        }
        return null;
    }

    /**
     * Wraps each byte's UDPSocket.hex text in square brackets and the whole in braces, for the
     * trace output.
     */
    private static String bytesToString(byte msg[]) {
        if (msg == null) {
            return("{null/dicarded invalid}");
        }
        String txt = "{";
        for (int i = 0; i < msg.length; i++) {
            txt += "[" + UDPSocket.hex(msg[i]) + "]";
        }
        txt += "}";
        return txt;
    }

    /**
     * Reads a loco's state from the command station in two exchanges and stores speed, direction
     * and F0 to F28 in its DCCLocoState. A failed wait returns early and leaves the cache
     * unchanged; nothing is returned to the caller.
     */
    public void requestLocoState(int addr) {
        if (log) {
            System.out.println("XpressNet.queryLocoState(" + addr + ")");
        }
        if (!checkWeAreUp("queryLocoState")) {
            return;
        }

        // Now send a LocoState request, we expect back a reply
        byte queryWait[] = new byte[8];
        queryWait[0] = (byte) 0xFF;
        queryWait[1] = (byte) 0xFE;
        queryWait[2] = (byte) 0xE4;
        queryWait[3] = (byte) 0x00;
        queryWait[4] = (byte) 0x00;
        queryWait[5] = (byte) 0x00;
        queryWait[6] = (byte) 0x00;
        queryWait[7] = (byte) 0x00;
        // The first reply is expected to begin with header 0xE4.
        TCPSocket.addWaitForEvent(true, queryWait, "YYY???X");

        byte queryRequest[] = new byte[7];
        queryRequest[0] = (byte) 0xFF;
        queryRequest[1] = (byte) 0xFE;
        queryRequest[2] = (byte) 0xE3;
        queryRequest[3] = (byte) 0x00;
        queryRequest[4] = (byte) 0;
        queryRequest[5] = (byte) 0;
        queryRequest[6] = (byte) 0;
        // The address bytes come from XpressNetCOM, as in the speed and function frames, and
        // calcXOR then fills byte 6.
        queryRequest[4] = XpressNetCOM.calcAddrHI(addr);
        queryRequest[5] = XpressNetCOM.calcAddrLO(addr);
        queryRequest[6] = calcXOR(queryRequest);
        
        int sz = DCCSystem.tcpSocket.send(queryRequest, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0 || TCPSocket.gotWaitedForData == null) {
            System.out.println("ERROR: XpressNetSocket.requestLocoState - failed RC=" + TCPSocket.waitEventRC);
            return;
        } else if (log) {
            System.out.println("requestLocoState OK");
        }
        // The reply is copied because gotWaitedForData is a static TCPSocket field that the second
        // wait below fills again.
        byte msgRP1[] = new byte[TCPSocket.gotWaitedForData.length];
        for (int i = 0; i < TCPSocket.gotWaitedForData.length; i++) {
            msgRP1[i] = TCPSocket.gotWaitedForData[i];
        }
        System.out.println("XpressNet.requestLocoState - LocoInfo[part1] - " + bytesToString(msgRP1));

        // Now we can ask for the rest of the data
        byte part2Wait[] = new byte[7];
        part2Wait[0] = (byte) 0xFF;
        part2Wait[1] = (byte) 0xFE;
        part2Wait[2] = (byte) 0xE3;
        part2Wait[3] = (byte) 0x52;
        part2Wait[4] = (byte) 0x00;
        part2Wait[5] = (byte) 0x00;
        part2Wait[6] = (byte) 0x00;
        // Part two is a second 0xE3 request with sub-byte 0x09, answered by a frame starting 0xE3
        // 0x52.
        TCPSocket.addWaitForEvent(true, part2Wait, "YYYY??X");

        byte part2Request[] = new byte[7];
        part2Request[0] = (byte) 0xFF;
        part2Request[1] = (byte) 0xFE;
        part2Request[2] = (byte) 0xE3;
        part2Request[3] = (byte) 0x09;
        part2Request[4] = (byte) 0;
        part2Request[5] = (byte) 0;
        part2Request[6] = (byte) 0;
        part2Request[4] = XpressNetCOM.calcAddrHI(addr);
        part2Request[5] = XpressNetCOM.calcAddrLO(addr);
        part2Request[6] = calcXOR(part2Request);     

        sz = DCCSystem.tcpSocket.send(part2Request, TCPSocket.DONT_WAIT_FOR_REPLY);
        TCPSocket.doWait();
        if (TCPSocket.waitEventRC != 0 || TCPSocket.gotWaitedForData == null) {
            System.out.println("ERROR: XpressNetSocket.requestLocoStateP2 - failed RC=" + TCPSocket.waitEventRC);
            return;
        } else if (log) {
            System.out.println("requestLocoStateP2 OK");
        }
            byte msgRP2[] = new byte[TCPSocket.gotWaitedForData.length];
            for (int i = 0; i < TCPSocket.gotWaitedForData.length; i++) {
                msgRP2[i] = TCPSocket.gotWaitedForData[i];
            }
            System.out.println("XpressNet.requestLocoState - LocoInfo[part2] - " + bytesToString(msgRP2));
            
            // we now need to extract the useful information
            // part 1: speed/dir at [4], F0-F4 at [5], F5-F12 at [6]; part 2: F13-F20 at [4], F21-F28 at [5]
            
            byte bSpeed = msgRP1[4];
            byte bFKT0 = msgRP1[5];
            byte bFKT1 = msgRP1[6];
            byte bFKT2 = msgRP2[4];
            byte bFKT3 = msgRP2[5];
            // Bit 7 of the speed byte gives the direction, set for 'F' and clear for 'B', the same
            // bit setLocoSpeed sets for forward. The low 7 bits are the speed, so 0x85 reads as
            // forward at 5.
            char dir = 'F';
            if ((bSpeed & 0x80) == 0) {
                dir = 'B';
            }
            int speed = bSpeed & 0x7F;
            String fKeys = "";
            // F0 comes from bit 4 and F1 to F4 from bits 0 to 3, the same layout allFKeys writes,
            // so the string starts with F0.
            if ((bFKT0 & 0x10) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT0 & 0x01) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT0 & 0x02) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT0 & 0x04) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT0 & 0x08) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }

            // F5 to F12 are bits 0 to 7 of byte 6, lowest key in the lowest bit. Bytes 4 and 5 of
            // part two give F13 to F20 and F21 to F28 the same way, for 29 characters in all.
            if ((bFKT1 & 0x01) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT1 & 0x02) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT1 & 0x04) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT1 & 0x08) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT1 & 0x10) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT1 & 0x20) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT1 & 0x40) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT1 & 0x80) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }

            if ((bFKT2 & 0x01) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT2 & 0x02) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT2 & 0x04) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT2 & 0x08) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT2 & 0x10) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT2 & 0x20) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT2 & 0x40) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT2 & 0x80) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }

            if ((bFKT3 & 0x01) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT3 & 0x02) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT3 & 0x04) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT3 & 0x08) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT3 & 0x10) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT3 & 0x20) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT3 & 0x40) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }
            if ((bFKT3 & 0x80) != 0) {
                fKeys += "Y";
            } else {
                fKeys += "N";
            }

            // The entry is found or created by address. If that fails, the decoded values are only
            // printed and the cache is not updated.
            DCCLocoState lState = DCCLocoState.findOrAddLocoState(addr, false);
            System.out.println("LocoInfo: Addr=" + addr + " dir=" + dir + " speed=" + speed + " fkeys=" + fKeys + " lState=" + lState);
            // Update our internal cache with this information...
            if (lState != null) {
                lState.setSpeed(speed, false);
                lState.setDirection(dir, false);
                lState.setFKeys(fKeys, false);
            }
        }
}
