/*
 * Drives a DCC command station on a serial port through jSSC, using only static methods and static
 * state. findSPROGPort picks the port, and open configures it at 9600 8N1 with RTS/CTS flow
 * control. open also installs a receive listener that queues incoming chunks in recData, then
 * identifies the device from its reply to "?". Each command is an ASCII line ending in CR written
 * by sendMsg, and recvMsg then gathers the reply chunks until the "P> " prompt. A daemon monitor
 * thread started by startMonitor keeps resending each DCCLocoState's speed, direction and function
 * keys as "O" packets with an XOR check byte, while the public setters only update that state and
 * wake the thread. CV reads and writes and power changes stop the thread first.
 */
package uk.co.zenvoza.hardware;

import java.util.ArrayList;
import java.util.Iterator;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;
import jssc.SerialPortTimeoutException;

/**
 * Every field and method is static, so the class holds at most one serial port, one receive
 * listener and one monitor thread per JVM at a time.
 */
@SuppressWarnings("WeakerAccess")
public class SPROG
{
    /**
     * Negative return codes shared by the public methods; many failing paths pair one of these
     * with a readable reason stored in DCCSystem.latestCommMsg, so callers should test for a
     * negative result and then show that message.
     */
    private static final int    DCCPORT_ERROR_SPROG_NF            = -1;
    private static final int    DCCPORT_ERROR_OPENCOMMSTATE       = -2;
    private static final int    DCCPORT_ERROR_SETCOMMSTATE        = -3;
    private static final int    DCCPORT_ERROR_SETCOMMTIMEOUTS     = -4;
    private static final int    DCCPORT_ERROR_NOTCONNECTED        = -5;
    private static final int    DCCPORT_ERROR_FAILEDCOMMQUERYSEND = -6;
    private static final int    DCCPORT_ERROR_FAILEDCOMMQUERYRECV = -7;
    private static final int    DCCPORT_ERROR_DEVICEISNOTSPROG    = -8;
    private static final int    DCCPORT_ERROR_FAILEDREADCVSEND    = -9;
    private static final int    DCCPORT_ERROR_FAILEDREADCVRECV    = -10;
    private static final int    DCCPORT_ERROR_FAILEDWRITECVSEND   = -11;
    private static final int    DCCPORT_ERROR_FAILEDWRITECVRECV   = -12;
    private static final int    DCCPORT_ERROR_WRITECVNOTOK        = -13;
    private static final int    DCCPORT_ERROR_CHOOSEADDRESS       = -14;
    private static final int    DCCPORT_ERROR_LAYOUTOFF           = -15;
    private static final int    DCCPORT_ERROR_LAYOUTON            = -16;
    private static final int    DCCPORT_ERROR_SPEEDSTEP           = -17;
    private static final int    DCCPORT_ERROR_FUNCNOTIMPL         = -18;
    private static final int    DCCPORT_ERROR_13FUNCSREQD         = -19;
    private static final int    DCCPORT_ERROR_FKEY0TO4            = -20;
    private static final int    DCCPORT_ERROR_FKEY5TO8            = -21;
    private static final int    DCCPORT_ERROR_FKEY9TO12           = -22;
    private static final int    DCCPORT_ERROR_FKEY13TO20          = -23;
    private static final int    DCCPORT_ERROR_FKEY21TO28          = -24;
    private static final int    DCCPORT_ERROR_FAILED              = -25;
    /**
     * Per-try timeout for the polling read path in recvMsg; with READ_RETRIES of 4 a polling read
     * gives up after about 4 × 500 ms = 2 s.
     */
    private static final int    READ_TIMEOUT_MS                   = 500;
    private static final int    READ_RETRIES                      = 4; // 2 seconds is now read timeout
    /**
     * Chosen by findSPROGPort and reused by every later call; close sets it back to null, so
     * findSPROGPort must run again before the next open.
     */
    private static              SerialPort                     serialPort        = null;
    /**
     * Created by open through createPortListener; while it is non-null, recvMsg reads from recData
     * instead of polling the port. cleanUpPort detaches it from the port but leaves the field set.
     */
    private static              SerialPortEventListener       portListener;
    /**
     * Queue of raw byte chunks, one per RXCHAR event, written by the listener at index recBufSz
     * and drained in order by recvMsg, which nulls each slot it copies.
     */
    private static              byte[][]                       recData;
    /**
     * Lock flag guarding recData and recBufSz between the jSSC event thread and the caller of
     * recvMsg; take it with waitRecBufMutex and release it with freeRecBufMutex.
     */
    private static              boolean                        recBufMutex;
    private static final        int                            MAX_REC_BUFS      = 100;
    /**
     * Number of filled slots in recData; only open and recvMsg reset it to 0, and recvMsg does so
     * only when it consumes the last filled slot.
     */
    private static              int                            recBufSz;
    /**
     * Poll interval shared by the mutex wait, the listener-mode receive loop and startMonitor's
     * start-up check; stopMonitor uses it multiplied by 10.
     */
    private static final        int                            SLEEP_PERIOD      = 25; // 25ms
    /**
     * Mutex wait limit: 100 × 25 ms = 2.5 s before waitRecBufMutex takes the lock regardless.
     */
    private static final        int                            MAX_RETRIES       = 100; // 2500ms i.e. 2.5s
    /**
     * Listener-mode receive limit: 200 passes, each with at least a 25 ms sleep, so recvMsg waits
     * at least 5 s before returning null.
     */
    private static final        int                            MAX_REC_RETRIES   = 200; // 5000ms i.e. 5.0s
    /**
     * stopMonitor polls up to 10 times at 250 ms, about 2.5 s in total.
     */
    private static final        int                            MAX_WAITS         = 10;  // see stopMonitor
    /**
     * Gates the tracing of every sent and received byte; it starts true, and findSPROGPort can
     * only set it to true again.
     */
    private static              boolean                        log               = true;

    /**
     * Reason for the latest recvMsg failure, read by open, getReadySignal and the CV methods when
     * they build their error text; the listener path returns null without changing it, so it can
     * hold an older reason.
     */
    private static String lastRecvErr;

    /**
     * Looks for the port named "COM" followed by useThisSpecificPort among the ports jSSC reports,
     * and stores it in serialPort without opening it. It returns the port number on a match and
     * DCCPORT_ERROR_SPROG_NF otherwise. With a value of 0 or less no name is wanted, so the loop
     * matches nothing and the result is DCCPORT_ERROR_SPROG_NF. Example: 3 matches a port named
     * "COM3" and returns 3.
     */
    public static int findSPROGPort(int useThisSpecificPort)
    {
        // Only a value starting with 'Y' changes the flag, so "Yes" or "Y" turn logging on; any
        // other value, or no variable at all, leaves it as it is.
        String envValue = System.getenv("DCCPORT_LOG");
        if (envValue != null && envValue.length() > 0 && envValue.charAt(0) == 'Y')
            log = true;

        System.out.println("SPROG.findSPROGPort(" + useThisSpecificPort + ")");

        // The null and empty cases are handled separately below, but both return the same
        // not-found code.
        String[] portList = SerialPortList.getPortNames();

        if (portList == null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.findSPROGPort - no ports found";
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_SPROG_NF;
        }

        if (portList.length == 0)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.findSPROGPort - no ports available";
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_SPROG_NF;
        }

        String wantPortName = null;
        // Port names are compared exactly, so only the Windows-style "COMn" naming can match.
        if (useThisSpecificPort > 0) wantPortName = "COM" + useThisSpecificPort;

        for (int portLoop = 0; portLoop < portList.length; portLoop++)
        {
            // Constructing a SerialPort only wraps the name; nothing is opened while scanning.
            SerialPort chkSerialPort = new SerialPort(portList[portLoop]);
            String chkPortName = chkSerialPort.getPortName();

            if (wantPortName != null && chkPortName != null)
            {
                if (wantPortName.compareTo(chkPortName) == 0)
                {
                    System.out.println("DCCPort.findSPROGPort - port found ok: " + wantPortName);
                    // useThisSpecificPort will be non-zero in this case
                    serialPort = chkSerialPort;
                    return useThisSpecificPort;
                }
            }
        }

        DCCSystem.latestCommMsg = "ERROR: DCCPort.findSPROGPort - port not found: " + wantPortName + " - check device is plugged in and correct COM port is selected";
        System.out.println(DCCSystem.latestCommMsg);
        return DCCPORT_ERROR_SPROG_NF;
    }

    /**
     * Opens serialPort, configures it, attaches the receive listener and then asks the device to
     * identify itself with "?" followed by CR. It returns 2, 3 or 4 according to which model
     * string appears in the reply, or a negative code. The query and identification failures call
     * cleanUpPort, so the port is closed again. findSPROGPort must have succeeded first.
     */
    public static int open()
    {
        System.out.println("SPROG.open");

        if (serialPort == null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.open - port not available";
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_OPENCOMMSTATE;
        }

        // A port already opened by this process must be closed through close before it can be
        // opened again.
        if (serialPort.isOpened())
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.open - port already open elsewhere - cannot open again";
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_OPENCOMMSTATE;
        }

        try
        {
            boolean ok = serialPort.openPort();//Open serial port
            if (!ok)
            {
                DCCSystem.latestCommMsg = "ERROR: DCCPort.open - open failed";
                System.out.println(DCCSystem.latestCommMsg);
                return DCCPORT_ERROR_OPENCOMMSTATE;
            }
            // 9600 baud, 8 data bits, 1 stop bit, no parity.
            ok = serialPort.setParams(SerialPort.BAUDRATE_9600,
                                      SerialPort.DATABITS_8,
                                      SerialPort.STOPBITS_1,
                                      SerialPort.PARITY_NONE); //Set params. Also you can set params by this string: serialPort.setParams(9600, 8, 1, 0);
            if (!ok)
            {
                DCCSystem.latestCommMsg = "ERROR: DCCPort.open - setParms on port failed";
                System.out.println(DCCSystem.latestCommMsg);
                // Closes the port opened just above, so that a later call to open does not find it
                // already open.
                cleanUpPort();
                return DCCPORT_ERROR_OPENCOMMSTATE;
            }
        }
        catch (SerialPortException e)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.open - exception opening port - " + e;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_OPENCOMMSTATE;
        }

        try
        {
            // Prepare port for use
            serialPort.setRTS(false);
        }
        catch (SerialPortException e)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.open - exception in setRTS - " + e;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_OPENCOMMSTATE;
        }

        try
        {
            // Prepare port for use
            serialPort.setDTR(false);
        }
        catch (SerialPortException e)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.open - exception in setDTR - " + e;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_OPENCOMMSTATE;
        }

        try
        {
            // Hardware handshake in both directions: output is paced by CTS, and RTS is driven for
            // the receive side.
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_OUT |
                                               SerialPort.FLOWCONTROL_RTSCTS_IN);
        }
        catch (SerialPortException e)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.open - exception in setFlowControlMode - " + e;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_OPENCOMMSTATE;
        }

        System.out.println("port open... checking SPROG...");

        // todo: check if strategy of callback listener going to work: notifying of data and sending immediately
        recData                            = new byte[MAX_REC_BUFS][];
        // The receive queue and both lock flags are reset before the listener exists, so the first
        // event fills slot 0 with no lock held.
        recBufMutex                        = false;
        DCCLocoState.locoStateMutex = false;
        recBufSz = 0;
        // see section: "Handling serial port events" of jSSC Help
        int mask = SerialPort.MASK_RXCHAR;
        try
        {
            serialPort.setEventsMask(mask);
        }
        catch (SerialPortException e1)
        {
            // A failed mask setting or listener registration is only printed, and open carries on
            // to the identification step.
            e1.printStackTrace();
        }

        // see section: "Receiving a data, the listener class" of jSSC Help
        createPortListener();

        if (portListener != null)
        {
            try
            {
                serialPort.addEventListener(portListener);
            }
            catch (SerialPortException e1)
            {
                e1.printStackTrace();
            }
        }

        // send "command station query"
        byte[] msgS = new byte[2];
        // '?' followed by CR asks the device to report its identity; in listener mode recvMsg
        // returns once the collected reply ends in the "P> " prompt.
        msgS[0] = 63;
        msgS[1] = 0x0d;
        String err = sendMsg(msgS);
        if (err != null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.open - failed checking for SPROG - " + err;
            System.out.println(DCCSystem.latestCommMsg);
            cleanUpPort();
            return DCCPORT_ERROR_FAILEDCOMMQUERYSEND;
        }

        // The 21-byte count is used only by the polling path; in listener mode both arguments are
        // ignored.
        byte[] msgR = recvMsg(1024, 21);
        if (msgR == null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.open - not a SPROG - " + lastRecvErr;
            System.out.println(DCCSystem.latestCommMsg);
            cleanUpPort();
            return DCCPORT_ERROR_FAILEDCOMMQUERYRECV;
        }
        String txtR = new String(msgR);
        System.out.println("device msgR=[" + txtR + "] len=" + msgR.length);

        // Response names the SPROG model, e.g. "SPROG 3 ..." or "SPROG Nano ..."
        if (txtR.indexOf("SPROG") < 0)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.open - device not a SPROG";
            System.out.println(DCCSystem.latestCommMsg);
            cleanUpPort();
            return DCCPORT_ERROR_DEVICEISNOTSPROG;
        }

        System.out.println("DCCPort.open - SPROG type: " + txtR);

        // -1 means none of the known model strings matched. The checks run in order, so a later
        // match overwrites an earlier one.
        int sprogVer = -1;

        // Example: a reply containing "SPROG 3 " gives 3. A reply containing "SPROG" but none of
        // these three strings falls through to the error below.
        if (txtR.indexOf("SPROG I") >= 0) sprogVer = 2;
        if (txtR.indexOf("SPROG 3 ") >= 0) sprogVer = 3;
        if (txtR.indexOf("SPROG Nano ") >= 0) sprogVer = 4;

        // On success the port stays open with the listener attached until close or cleanUpPort.
        if (sprogVer > 0) return sprogVer;

        DCCSystem.latestCommMsg = "ERROR: DCCPort.open - device does not appear to be a SPROG";
        System.out.println(DCCSystem.latestCommMsg);
        cleanUpPort();
        return DCCPORT_ERROR_DEVICEISNOTSPROG;
    }

    /**
     * Stops the monitor thread, detaches the listener and closes the port, returning closePort's
     * result. It returns false when there is no port or when closing throws. serialPort itself
     * stays set, and close clears it only after this succeeds.
     */
    public static boolean cleanUpPort()
    {
        boolean ok;

        System.out.println("SPROG.cleanUpPort");

        if (serialPort == null) return false;

        // The monitor is stopped first so its thread is not writing speed or function packets
        // while the port closes; stopMonitor waits up to about 2.5 s.
        stopMonitor();

        if (portListener != null)
        {
            try
            {
                serialPort.removeEventListener();
            }
            catch (SerialPortException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            ok = serialPort.closePort();
        }
        catch (SerialPortException e)
        {
            System.out.println("DCCPort.cleanUpPort - done");
            return false;
        }
        return ok;
    }

    /**
     * Builds the jSSC callback that runs on the library's event thread. On each RXCHAR event it
     * reads the reported number of bytes into the next free recData slot while holding the buffer
     * lock. CTS and DSR events are only logged.
     */
    static void createPortListener()
    {
        // see section: "Receiving a data, the listener class" of jSSC Help

        portListener = new SerialPortEventListener()
        {
            @Override
            public void serialEvent(SerialPortEvent event)
            {
                if (log) System.out.println("EVENT type=" + event.getEventType() + " event="+event);

                if (event.isRXCHAR())
                {
                    // For RXCHAR the event value is the count of bytes waiting in the input
                    // buffer, so readBytes(sz) asks for exactly what has already arrived.
                    int sz = event.getEventValue();
                    if (sz > 0)
                    {
                        try
                        {
                            // The lock is held across the read and the increment, so recvMsg never
                            // sees recBufSz count a slot that is still being filled.
                            waitRecBufMutex();
                            if (recBufSz < MAX_REC_BUFS)
                            {
                                recData[recBufSz] = serialPort.readBytes(sz);
                                if (log)
                                {
                                    String debugTxt = "RECEIVED " + sz + " bytes into buf index[" + recBufSz + "] data: ";
                                    for (int i = 0; i < recData[recBufSz].length; i++)
                                    {
                                        String printableChar = getPrintableChar(recData[recBufSz][i]);
                                        debugTxt += "[" + printableChar + ":" + recData[recBufSz][i] + "]";
                                    }
                                    System.out.println(debugTxt);
                                }
                                // The count advances only after the slot is filled; recvMsg copies
                                // slots 0 to recBufSz-1.
                                recBufSz++;
                                freeRecBufMutex();
                            }
                            else
                            {
                                // When all 100 slots are full, the lock is released without
                                // reading, so this event's bytes are not put into any slot.
                                freeRecBufMutex();
                                System.out.println("ERROR: Too many unprocessed incoming messages - most recent discarded");
                            }
                        }
                        catch (SerialPortException ex)
                        {
                            // The lock is released on failure too; otherwise the next
                            // waitRecBufMutex would spin for its full 2.5 s.
                            freeRecBufMutex();
                            System.out.println("RXCHAR exception - " + ex);
                        }
                    }
                }
                else if (event.isCTS())
                {
                    // An event value of 1 means the line is asserted, and 0 means it is released.
                    if (event.getEventValue() == 1)
                    {//If CTS line is ON
                        if (log)
                            System.out.println("CTS - ON");
                    }
                    else
                    {
                        if (log)
                            System.out.println("CTS - OFF");
                    }
                }
                else if (event.isDSR())
                {
                    if (event.getEventValue() == 1)
                    {//If DSR line is ON
                        if (log)
                            System.out.println("DSR - ON");
                    }
                    else
                    {
                        if (log)
                            System.out.println("DSR - OFF");
                    }
                }
            }
        };
    }

    /**
     * Turns a byte into log text: LF and CR become "-LF-" and "-CR-", and every other byte is cast
     * to char, so bytes above 127 come out as sign-extended characters.
     */
    protected static String getPrintableChar(byte b)
    {
        switch (b)
        {
            case 0x0a:
                return "-LF-";
            case 0x0d:
                return "-CR-";
            default:
                return "" + (char)b;
        }
    }

    /**
     * Spins on tryRecBufMutex, sleeping 25 ms between attempts. After MAX_RETRIES (100, about 2.5
     * s) it leaves the loop and sets recBufMutex itself. The caller therefore always proceeds as
     * if it holds the lock and must release it with freeRecBufMutex.
     */
    private static void waitRecBufMutex()
    {
        int retries = 0;
        while (!tryRecBufMutex())
        {
            try
            {
                Thread.currentThread().sleep(SLEEP_PERIOD);
            }
            catch (InterruptedException ex)
            {
                // :-D I've been woken up early
            }
            // Example: if the lock is held for 1 s, about 40 sleeps pass before the test succeeds.
            retries++;
            if (retries > MAX_RETRIES) break;
        }
        recBufMutex = true;
    }

    /**
     * Synchronized on the class, so the test and the set happen as one step between the event
     * thread and the receiving thread. It returns true only if this call changed the flag from
     * false to true.
     */
    private static synchronized boolean tryRecBufMutex()
    {
        if (recBufMutex) return false;
        recBufMutex = true;
        return true;
    }

    private static synchronized void freeRecBufMutex()
    {
        recBufMutex = false;
    }

    /**
     * Returns 0 only when a port has been chosen and is open; otherwise it returns
     * DCCPORT_ERROR_NOTCONNECTED with a reason in DCCSystem.latestCommMsg. It does not talk to the
     * device.
     */
    public static int getPortStatus()
    {
        System.out.println("SPROG.getPortStatus");

        if (serialPort == null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.getPortStatus - port not available";
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_NOTCONNECTED;
        }

        if (!serialPort.isOpened())
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.getPortStatus - port already open elsewhere - cannot open again";
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_NOTCONNECTED;
        }

        System.out.println("DCCPort.getPortStatus - OK");
        return 0;
    }

    /**
     * Closes the port through cleanUpPort and then forgets it. A chosen but unopened port gives 0
     * and keeps serialPort. A failed close returns DCCPORT_ERROR_FAILED and also keeps it, so
     * close can be called again.
     */
    public static int close()
    {
        System.out.println("SPROG.close");

        if (serialPort == null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.close - port not available";
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_NOTCONNECTED;
        }

        if (!serialPort.isOpened())
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.close - port is not open - cannot close";
            System.out.println(DCCSystem.latestCommMsg);
            return 0;
        }

        if (!cleanUpPort())
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.close - port failed to close";
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FAILED;
        }

        System.out.println("DCCPort.close - OK");
        serialPort = null;

        return 0;
    }

    /**
     * Writes the whole command in one writeBytes call and returns null on success or a short error
     * text, which callers copy into DCCSystem.latestCommMsg. It does not wait for a reply; the
     * matching recvMsg or getReadySignal must follow.
     */
    private static String sendMsg(byte[] msgS)
    {
        if (log)
        {
            // Logging runs before the null check, so sends to a missing port are still traced.
            String debugTxt = "SPROG.sendMsg - len=" + msgS.length + " data=";
            for (int i = 0; i < msgS.length; i++)
            {
                String printableChar = getPrintableChar(msgS[i]);
                debugTxt += "[" + printableChar + ":" + msgS[i] + "]";
            }
            System.out.println(debugTxt);
        }

        if (serialPort == null)
        {
            DCCSystem.latestCommMsg = "ERROR: sendMsg failed - port not open - check device is plugged in and correct COM port is selected";
            System.out.println(DCCSystem.latestCommMsg);
            return DCCSystem.latestCommMsg;
        }

        boolean ok;
        try
        {
            ok = serialPort.writeBytes(msgS);//Write data to port
            if (ok) return null;
            return "failed write";
        }
        catch (SerialPortException e)
        {
            return "exception writing - " + e;
        }
    }

    /**
     * Collects one reply from the device. With the listener installed, it drains recData chunks in
     * arrival order into one array until that array ends with "P> ", ignoring both parameters.
     * Without the listener, it polls the port, stopping at wantedBytes bytes or, when wantedBytes
     * is -1, at the first "P> ". It returns null on timeout or when nothing arrived.
     */
    private static byte[] recvMsg(int maxBytes, int wantedBytes)
    {
        if (serialPort == null)
        {
            lastRecvErr = "ERROR: recvMsg failed - port not open - check device is plugged in and correct COM port is selected";
            return null;
        }

        if (portListener != null)
        {
            // approach using serialEvent callback listener - wait for recBufMutex and try to build a
            // message, looping/sleeping/retrying until we get a mutex and have a message

            byte[] finalB = null;
            boolean gotCompleteMsg = false;
            // Each pass takes the buffer lock and drains every queued chunk. If the prompt has not
            // arrived, it releases the lock and sleeps 25 ms so the event thread can add more.
            for (int retries = 0; retries < MAX_REC_RETRIES; retries++)
            {
                waitRecBufMutex();

                if (recBufSz > 0) // something has been recved
                {
                    for (int r = 0; r < recBufSz; r++)
                    {
                        if (recData[r] != null)
                        {
                            // take a copy
                            byte[] resB = new byte[recData[r].length];
                            // Each slot is copied because it is nulled below and the listener may
                            // refill index r later.
                            for (int i = 0; i < recData[r].length; i++)
                                resB[i] = recData[r][i];

                            if (log)
                            {
                                String debugTxt = "SPROG.recvMsg - final result: " +
                                        resB + " len=" + resB.length +
                                        " (wanted " + wantedBytes + ") data=";
                                for (int i = 0; i < resB.length; i++)
                                {
                                    debugTxt += "[" + resB[i] + "]";
                                }
                                System.out.println(debugTxt);
                            }

                            // we've copied the data so can release this slot
                            recData[r] = null;
                            // The count is reset only after the last filled slot has been copied,
                            // so the listener starts again at slot 0; while earlier slots are
                            // being copied, it keeps appending after them.
                            if (r == recBufSz - 1)
                            {
                                recBufSz = 0;
                                if (log)
                                    System.out.println("SPROG.recvMsg - all recBufs processed - nice and clean right now");
                            }

                            // Example: chunks "SPR" and then "OG P> " give a finalB of 3 bytes and
                            // then 9 bytes, "SPROG P> ".
                            if (finalB == null)
                            {
                                // first data chunk
                                finalB = new byte[resB.length];
                                for (int i = 0; i < finalB.length; i++)
                                    finalB[i] = resB[i];
                            }
                            else
                            {
                                // append to previous data chunks
                                byte[] previousB = new byte[finalB.length];
                                for (int i = 0; i < previousB.length; i++)
                                    previousB[i] = finalB[i];
                                finalB = new byte[previousB.length + resB.length];
                                for (int i = 0; i < previousB.length; i++)
                                    finalB[i] = previousB[i];
                                for (int i = 0; i < resB.length; i++)
                                    finalB[i + previousB.length] = resB[i];
                            }

                            // resB is only part of msg - appended to finalB - is the current msg complete?
                            // we have our final msg when we get ending: 'P','>',' ' - check end of finalB:
                            int j = finalB.length;
                            // At least three bytes are needed. The test runs on the joined array,
                            // so a prompt split across chunks, such as "P>" followed by " ",
                            // completes on the second chunk.
                            if (j >= 3)
                            {
                                if (finalB[j - 1] == 0x20 && // space
                                        finalB[j - 2] == 0x3e && // '>'
                                        finalB[j - 3] == 0x50)   // 'P'
                                {
                                    gotCompleteMsg = true;
                                    if (log)
                                        System.out.println(" Completed message formed - with ready prompt len=" + finalB.length);
                                }
                            }
                            // The method returns as soon as the prompt is seen, so any later slots
                            // stay queued for the next recvMsg.
                            if (gotCompleteMsg)
                            {
                                freeRecBufMutex();
                                if (log) System.out.println("finalB.len=" + finalB.length);
                                return finalB;
                            }
                        }
                        // If the reset above emptied the queue, scanning stops.
                        if (recBufSz == 0) // serial event has updated this since last loop
                            break;
                    }
                }
                // no data await fresh serial event, retry...
                freeRecBufMutex();
                try
                {
                    Thread.currentThread().sleep(SLEEP_PERIOD);
                }
                catch (InterruptedException e)
                {
                }
            }
            // No prompt arrived within 200 passes; this path leaves lastRecvErr unchanged.
            return null;
        }

        // else use traditional recv data polling mechanism - blocking

        byte[] maxB = new byte[maxBytes + 1];
        int bytesSoFar = 0;

        lastRecvErr = null;

        // repeat until full msg received:
        for (int tries = 0; tries < READ_RETRIES; tries++)
        {
            try
            {
                byte[] msgR;
                // -1 reads whatever is buffered now, possibly nothing. A count makes jSSC wait up
                // to 500 ms for the remaining bytes and throw a timeout if they do not all arrive.
                if (wantedBytes == -1)
                {
                    msgR = serialPort.readBytes();
                }
                else
                {
                    // timeout value (last param) is ms - appears to be relative
                    msgR = serialPort.readBytes(wantedBytes - bytesSoFar, READ_TIMEOUT_MS);
                }
                if (msgR != null && msgR.length > 0)
                {
                    // append to what we have so far - we need to determine if we have the complete msg
                    for (int i = 0; i < msgR.length; i++)
                    {
                        maxB[bytesSoFar++] = msgR[i];
                        maxB[bytesSoFar] = 0;
                    }

                    if (log)
                    {
                        String debugTxt = "SPROG.recvMsg - recv chunk: " +
                                msgR + " len=" + msgR.length + " data=";
                        for (int i = 0; i < msgR.length; i++)
                        {
                            debugTxt += "[" + msgR[i] + "]";
                        }
                        System.out.println(debugTxt);
                    }

                    if (wantedBytes > 0)
                    {
                        // A counted read either returns the full remainder or throws a timeout, so
                        // one successful read reaches wantedBytes; timeouts are retried until the
                        // last try.
                        if (bytesSoFar >= wantedBytes) break;
                    }
                    else
                    {
                        // we have our final msg when we get ending: 'P','>',' '
                        if (wantedBytes == -1 && bytesSoFar > 4)
                        {
                            String msgTxt = new String(maxB);
                            if (msgTxt.indexOf("P> ") >= 0)
                                break;
                        }
                    }
                }
                // else still no data sent yet - so nothing yet to add - now need to wait long enough before
                // subsequent retry for data to be recvd
                if (wantedBytes == -1)
                {
                    try
                    {
                        Thread.sleep(READ_TIMEOUT_MS);
                    }
                    catch (InterruptedException e3)
                    {
                    }
                }
            }
            catch (SerialPortException | SerialPortTimeoutException e)
            {
                // give up on the last try, otherwise retry
                if (tries == (READ_RETRIES - 1))
                {
                    lastRecvErr = "exception recv - " + e;
                    return null;
                }
                if (log) System.out.println("retrying after - " + e);
            }
        }

        // Receiving nothing after all tries also returns null, and lastRecvErr stays null on this
        // path, which separates it from an exception.
        if (bytesSoFar == 0)
        {
            // maybe took action and changed speed etc: no recv needed
            if (log)
                System.out.println("SPROG.recvMsg - final result empty");
            return null;
        }
        else
        {
            // A trimmed copy, so the caller gets exactly the received bytes without the spare
            // space.
            byte[] resB = new byte[bytesSoFar];
            for (int i = 0; i < bytesSoFar; i++)
                resB[i] = maxB[i];

            if (log)
            {
                String debugTxt = "SPROG.recvMsg - final result: " +
                        resB + " len=" + resB.length +
                        " (wanted " + wantedBytes + ") data=";
                for (int i = 0; i < resB.length; i++)
                {
                    debugTxt += "[" + resB[i] + "]";
                }
                System.out.println(debugTxt);
            }
            return resB;
        }
    }

    /**
     * Parses the two hex digits that follow "= h" in a CV read reply. Example: "= h1F P> " gives
     * 16 × 1 + 15 = 31. It returns 0 when the marker is missing or fewer than three characters
     * follow it, so a value of 0 cannot be told apart from a parse failure here.
     */
    private static short GetValueFromMsg(String msg)
    {
        short v = 0;

        int pos = msg.indexOf("= h");
        if (pos == -1) return 0;
        pos += 3;

        if (pos + 2 >= msg.length())
        {
            System.out.println("ERROR: SPROG.GetValueFromMsg failed - recv msg too short");
            return 0;
        }
        // get 2 char value "0F" or "12":
        v = (short) (16 * convertHexCharToNumber(msg.charAt(pos)) + convertHexCharToNumber(msg.charAt(pos + 1)));
        return v;
    }

    /**
     * Accepts 0-9 and A-F in either case; any other character, including a space, maps to 0
     * instead of failing.
     */
    private static short convertHexCharToNumber(char ch)
    {
        switch (ch)
        {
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
            case 'a':
                return 10;
            case 'B':
            case 'b':
                return 11;
            case 'C':
            case 'c':
                return 12;
            case 'D':
            case 'd':
                return 13;
            case 'E':
            case 'e':
                return 14;
            case 'F':
            case 'f':
                return 15;
        }
        return 0;
    }

    /**
     * Returns the ASCII code of the upper-case hex digit for 0 to 15; for example, 11 gives 66
     * ('B'). Values outside that range give 48 ('0').
     */
    public static byte convertNibbleToHexChar(short nibble)
    {
        switch (nibble)
        {
            case 0:
                return 48;
            case 1:
                return 49;
            case 2:
                return 50;
            case 3:
                return 51;
            case 4:
                return 52;
            case 5:
                return 53;
            case 6:
                return 54;
            case 7:
                return 55;
            case 8:
                return 56;
            case 9:
                return 57;
            case 10:
                return 65;
            case 11:
                return 66;
            case 12:
                return 67;
            case 13:
                return 68;
            case 14:
                return 69;
            case 15:
                return 70;
        }
        return 48;
    }

    /**
     * Waits for the device's "P> " prompt after a command, so the next command is not sent before
     * this one has been answered. A missing prompt is only printed, and callers carry on as if the
     * command succeeded.
     */
    private static void getReadySignal()
    {
        // and get prompt or error?
        // 0x50,0x3e,0x20 == "P> "
        if (log)
            System.out.println("SPROG.getReadySignal()");

        // 3 is the prompt length for the polling path; in listener mode recvMsg waits for the
        // prompt itself, for up to about 5 s.
        byte[] msgR = recvMsg(1024, 3);
        if (msgR == null)
        {
            System.out.println("ERROR: DCCPort.getReadySignal - failed recv - " + lastRecvErr);
        }
    }

    /**
     * Computes one hex digit of the XOR check byte over the space-separated hex pairs starting at
     * msgOffset, stepping 3 bytes per "XY " pair. 'F' XORs the first digits and any other value
     * XORs the second ones. numOfPreceedingBytes bounds the start of the last pair read. Example
     * over "03 3F 8A ": the first digits give 0^3^8 = B and the second digits give 3^F^A = 6, so
     * the check byte is "B6", the same as 0x03 ^ 0x3F ^ 0x8A.
     */
    private static byte CalcXORNibble(byte[] msg, int msgOffset, int numOfPreceedingBytes, char firstOrSecondNibble)
    {
        // XOR of the first ('F') or second hex digit of each space-separated 2-digit group
        short currentNibble;
        short result = 0;
        for (int i = 0; i < numOfPreceedingBytes;)
        {
            if (firstOrSecondNibble == 'F')
            {
                currentNibble = convertHexCharToNumber((char) msg[msgOffset + i++]);
                i++;
            }
            else
            {
                i++;
                currentNibble = convertHexCharToNumber((char) msg[msgOffset + i++]);
            }
            i++;
            result = (short) (result ^ currentNibble);
        }
        return convertNibbleToHexChar(result);
    }

    /**
     * Monitor thread state: bgRunnable and bgThread hold the current loop. The flags are plain
     * static booleans shared between callers and the loop: callers set the stop and wake requests,
     * and only the loop sets monitorActive.
     */
    private static Runnable bgRunnable    = null;
    private static Thread   bgThread      = null;
    private static boolean  monitorStopRequested;
    private static boolean  monitorActive;
    private static boolean  monitorWakeRequest;
    /**
     * Address used by setCurrentSpeedAndDir, and by setCurrentFKeys when no address is given;
     * startMonitor sets it to 0 and setLayoutPower sets it to -1.
     */
    private static          int                            mostRecentAddress;
    /**
     * Resend period: the loop naps in 50 slices of 50 ms, so each loco's state is resent about
     * every 2.5 s unless a wake request cuts the nap short.
     */
    private static final    int                            MONITOR_SLEEPS_TO_RESEND     = 50; // assuming MONITOR_SLEEP_TIME 50ms => every 2.5 secs
    private static final    int                            MONITOR_SLEEP_TIME           = 50;

    /**
     * Records addr as the target for later speed and direction calls and makes sure a DCCLocoState
     * exists for it; nothing is sent here. It returns addr, or -1 when no state could be found or
     * added, and in that case mostRecentAddress has still been changed.
     */
    public static int setCurrentAddress(int addr)
    {
        mostRecentAddress = addr;

        DCCLocoState lState = DCCLocoState.findOrAddLocoState(addr, false);
        if (lState == null)
        {
            System.out.println("ERROR: setCurrentAddress - Failed to find/register locoState");
            return -1;
        }

        // now wake the monitor immediately so it sends new data soon rather than after next whole cycle
        monitorWakeRequest = true;
        // The wake flag is set even when the monitor is not running; startMonitor clears it when
        // it next runs.
        if (!monitorActive)
            System.out.println("ERROR: Monitor not active - address may not be sent");

        return addr;
    }

    /**
     * Stores speed and direction in the state for mostRecentAddress, so setCurrentAddress should
     * be called first; the monitor thread sends the values on its next pass. When sending,
     * setLocoSpeed treats 'F', 'f' and '>' as forward and any other character as reverse.
     */
    public static int setCurrentSpeedAndDir(char dir, int speed)
    {
        System.out.println("SPROG.setCurrentSpeedAndDir DIR=" + dir + " SPEED=" + speed);

        DCCLocoState lState = DCCLocoState.findOrAddLocoState(mostRecentAddress, false);
        if (lState == null)
        {
            System.out.println("ERROR: setCurrentSpeedAndDir - Failed to find/register locoState");
            return -1;
        }

        // note: anything specified for direction and speed is replaced (i.e. 0's aren't preserved from previous values that might be non-zero)
        lState.setSpeed(speed, false);
        lState.setDirection(dir, false);

        // now wake the monitor immediately so it sends new data soon rather than after next whole cycle
        monitorWakeRequest = true;
        if (!monitorActive)
            System.out.println("ERROR: Monitor not active - speed/dir may not be sent");

        return 0;
    }

    /**
     * Replaces all function-key flags for addr, or for mostRecentAddress when addr is below 1. The
     * string holds one flag per function, with index 0 for F0 and index 28 for F28, and allFKeys
     * treats only 'Y' as on. It returns the state's stored keys, or null if no state was
     * available.
     */
    public static String setCurrentFKeys(int addr, String keys)
    {
        int useAddr = addr;
        if (useAddr < 1) useAddr = mostRecentAddress;

        DCCLocoState lState = DCCLocoState.findOrAddLocoState(useAddr, false);
        if (lState == null)
        {
            System.out.println("ERROR: setCurrentFKeys - Failed to find/register locoState");
            return null;
        }

        // replace all fkeys, assuming this is desired rather than changing individual fkeys

        // pad keys string to full length (29) - also ok that nothing specified
        if (keys != null)
        {
            // Padded with 'N' to 29 characters, so the string is long enough for allFKeys to send
            // all five groups. Example: "YY" becomes "YY" followed by 27 'N', meaning F0 and F1
            // are on. Longer strings are kept unchanged.
            String newKeys = keys;
            while (newKeys.length() < 29) newKeys += "N";

            lState.setFKeys(newKeys, false);
        }
        else
            lState.setFKeys("NNNNNNNNNNNNNNNNNNNNNNNNNNNNN", false);

        // now wake the monitor immediately so it sends new data soon rather than after next whole cycle
        monitorWakeRequest = true;
        if (!monitorActive)
            System.out.println("ERROR: Monitor not active - fkeys may not be sent");

        return lState.getFKeys();
    }

    /**
     * Starts the daemon loop. The loop first sends "A 1" through throttleAddress and then, until
     * stopMonitor, sends each known loco's speed followed by its function keys, napping between
     * passes. It returns 0 once the thread has set monitorActive, -1 if the monitor was already
     * active, and -2 if the flag was not set within 25 ms, though the thread may still be
     * starting.
     */
    public static int startMonitor()
    {
        if (monitorActive)
        {
            System.out.println("ERROR: Failed to start monitor - appears to already be active");
            return -1;
        }

        monitorStopRequested = false;

        // The address and wake state are cleared so a stale wake request does not cut the first
        // nap short.
        mostRecentAddress = 0;
        monitorWakeRequest = false;

        bgRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                monitorActive = true;

                // LocoAddress 0 with frigToAddr 1 sends "A 1" and records 1 in FriggedToAddr;
                // setLocoSpeed moves that address away from any loco it commands.
                throttleAddress(0, 1);

                int shortSleeps;
                while (true)
                {
                    if (monitorStopRequested) break;
                    if (DCCLocoState.locoStates != null && !DCCLocoState.locoStates.isEmpty())
                    {
                        // The loco-state lock is held across the whole pass, including each send
                        // and prompt wait, and is released only after the last loco.
                        DCCLocoState.getLocoStateMutex("SPROG.startMonitor");
                        Iterator<DCCLocoState> it2 = DCCLocoState.locoStates.iterator();
                        while (it2.hasNext())
                        {
                            DCCLocoState lState = it2.next();

                            if (log)
                                System.out.println("******loco cycle loop - address " + lState.address + "***********");

                            // send speed and direction, then the fkeys if that worked
                            int speed = lState.getSpeed();
                            // setLocoSpeed returns the speed step on success, so a match means the
                            // speed packet went out and the function keys follow; an error code
                            // skips them for this loco.
                            int rc = setLocoSpeed(lState.address, lState.getDirection(), speed);
                            if (rc == speed)
                            {
                                // fkeys cared about:
                                String keys = lState.getFKeys();
                                // With null keys, no function packets are sent for this loco on
                                // this pass.
                                if (keys != null) rc = allFKeys(lState.address, keys);
                            }
                        }
                        DCCLocoState.freeLocoStateMutex();
                    }
                    // nap timer
                    shortSleeps = MONITOR_SLEEPS_TO_RESEND;
                    // The nap is checked every 50 ms, so a setter's wake request or a stop request
                    // is noticed within about 50 ms instead of after the full 2.5 s.
                    while (shortSleeps > 0)
                    {
                        // wake up?
                        if (monitorWakeRequest || monitorStopRequested) break;
                        shortSleeps--;
                        try
                        {
                            Thread.currentThread().sleep(MONITOR_SLEEP_TIME);
                        }
                        catch (InterruptedException e)
                        {
                            // :-D I've been woken up early
                        }
                    }
                    // A wake request made during the send pass ends the next nap at once; clearing
                    // the flag here then re-arms it.
                    monitorWakeRequest = false;
                }
                // Reached only when the loop leaves through a stop request; stopMonitor polls this
                // flag.
                monitorActive = false;
            }
        };

        bgThread = new Thread(bgRunnable);

        // Daemon, so this loop alone does not keep the JVM alive.
        bgThread.setDaemon(true); // let main program terminate if just this thread running
        bgThread.start();

        // wait for thread to start:
        if (!monitorActive)
        {
            // A single 25 ms wait, not a loop.
            try
            {
                Thread.currentThread().sleep(SLEEP_PERIOD);
            }
            catch (InterruptedException e)
            {
                // :-D I've been woken up early
            }
        }
        if (monitorActive)
        {
            System.out.println("StartMonitor: OK");
            return 0;
        }

        System.out.println("ERROR: Failed to start monitor - commands may not be sent");
        return -2;
    }

    /**
     * Asks the loop to exit and waits for it to clear monitorActive, polling every 250 ms. It
     * returns 0 when the loop has stopped or was never running, and -1 after 10 polls (about 2.5
     * s) with the thread still active. It neither interrupts nor joins the thread, so a pass held
     * in several prompt waits of up to 5 s each can outlast the limit.
     */
    public static int stopMonitor()
    {
        monitorStopRequested = true;
        int attempts = MAX_WAITS;
        while (true)
        {
            if (!monitorActive) break;
            try
            {
                Thread.currentThread().sleep(SLEEP_PERIOD * 10);
            }
            catch (InterruptedException e)
            {
                // :-D I've been woken up early
            }
            attempts--;
            if (attempts <= 0) return -1;
        }
        System.out.println("SPROG.stopMonitor - monitorActive=" + monitorActive);
        return 0;
    }

    /**
     * Reads a CV with the "C nnn" command and returns its value or a negative code. It stops the
     * monitor first and does not restart it, so speed refreshes stay off until
     * setLayoutPower(true) or startMonitor runs. Example: CV 29 is sent as "C 029" followed by CR.
     */
    public static int getCVValue(int CVNumber)
    {
        System.out.println("SPROG.getCVValue(" + CVNumber + ")");

        // Only three digits fit in the command, so CV numbers up to 999 are sent, zero-padded.
        if (CVNumber > 999)
        {
            DCCSystem.latestCommMsg = "ERROR: SPROG.getCVValue - paged CVs (>999) not supported for SPROG";
            System.out.println(DCCSystem.latestCommMsg);
            return -1;
        }

        // The monitor is stopped so its packets and prompts are not mixed into the CV reply read
        // below.
        stopMonitor();

        String CVNumberAsText = "" + CVNumber;
        while (CVNumberAsText.length() < 3)
            CVNumberAsText = "0" + CVNumberAsText;

        // send command "C nnn"
        byte[] msgS = new byte[6];
        msgS[0] = 67; // 'C'
        msgS[1] = 32; // ' '
        msgS[2] = (byte) CVNumberAsText.charAt(0);
        msgS[3] = (byte) CVNumberAsText.charAt(1);
        msgS[4] = (byte) CVNumberAsText.charAt(2);
        msgS[5] = 0x0d;

        String err = sendMsg(msgS);
        if (err != null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.getCVValue - failed sending - " + err;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FAILEDREADCVSEND;
        }

        // -1 makes the polling path wait for the "P> " prompt instead of a fixed byte count.
        byte[] msgR = recvMsg(1024, -1); // could be short though?
        // A reply of fewer than 6 bytes cannot hold the "= No A" text checked below.
        if (msgR == null || msgR.length < 6)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.getCVValue - failed recv - " + lastRecvErr;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FAILEDREADCVRECV;
        }

        // These bytes spell "= No A", the start of the no-acknowledgement reply. It is checked
        // before parsing so a missing decoder is not reported as value 0.
        if (msgR[0] == 61 && msgR[1] == 32 && msgR[2] == 78 && msgR[3] == 111 && msgR[4] == 32 && msgR[5] == 65)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.getCVValue - No Acknowledgement - decoder not found";
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FAILEDREADCVRECV;
        }

        // GetValueFromMsg returns 0 when the reply has no "= h" marker.
        short v = GetValueFromMsg(new String(msgR));

        System.out.println("DCCPort.getCVValue - CV" + CVNumber + " read with value " + v);
        return (int) v;
    }

    /**
     * Writes CVNewValue to CVNumber with "C nnn vvv", both zero-padded to three digits. Example:
     * CV 1 with value 3 is sent as "C 001 003" and CR. Like getCVValue, it stops the monitor and
     * leaves it stopped. It returns 0 when the reply starts with "OK", either directly or after
     * one leading character, and a negative code otherwise.
     */
    public static int writeCVValue(int CVNumber, int CVNewValue)
    {
        System.out.println("SPROG.writeCVValue(" + CVNumber + ", " + CVNewValue + ")");

        if (CVNumber > 999)
        {
            DCCSystem.latestCommMsg = "ERROR: SPROG.writeCVValue - paged CVs (>999) not supported for SPROG";
            System.out.println(DCCSystem.latestCommMsg);
            return -1;
        }

        stopMonitor();

        String CVNumberAsText = "" + CVNumber;
        while (CVNumberAsText.length() < 3)
            CVNumberAsText = "0" + CVNumberAsText;

        String CVValueAsText = "" + CVNewValue;
        while (CVValueAsText.length() < 3)
            CVValueAsText = "0" + CVValueAsText;

        // send command "C nnn vvv"
        byte[] msgS = new byte[10];
        msgS[0] = 67; // 'C'
        msgS[1] = 32; // ' '
        msgS[2] = (byte) CVNumberAsText.charAt(0);
        msgS[3] = (byte) CVNumberAsText.charAt(1);
        msgS[4] = (byte) CVNumberAsText.charAt(2);
        msgS[5] = 32; // ' '
        msgS[6] = (byte) CVValueAsText.charAt(0);
        msgS[7] = (byte) CVValueAsText.charAt(1);
        msgS[8] = (byte) CVValueAsText.charAt(2);
        msgS[9] = 0x0d;

        String err = sendMsg(msgS);
        if (err != null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.writeCVValue - failed sending - " + err;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FAILEDWRITECVSEND;
        }

        byte[] msgR = recvMsg(1024, -1); // could be short though?
        if (msgR == null || msgR.length < 2)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.writeCVValue - failed recv - " + lastRecvErr;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FAILEDWRITECVRECV;
        }

        // 79 and 75 are 'O' and 'K'; a reply with one character before "OK" also passes through
        // the check on bytes 1 and 2.
        if (msgR[0] != 79 || msgR[1] != 75)
        { //OK
            if (msgR.length > 2 && msgR[1] == 79 && msgR[2] == 75)
            {
                // OK after one leading char
            }
            else
                return DCCPORT_ERROR_WRITECVNOTOK;
        }

        System.out.println("DCCPort.writeCVValue - CV" + CVNumber + " write with value " + CVNewValue + " OK");
        return 0;
    }

    /**
     * The address last set on the device by an "A" command; setLocoSpeed switches it whenever it
     * equals the loco being commanded.
     */
    private static int FriggedToAddr = 0;

    /**
     * Sends an "A" command and waits for the prompt. LocoAddress only decides how many digits are
     * sent (1 to 4, with one digit below 10), while the digits themselves come from frigToAddr
     * padded to four. With LocoAddress 0 and frigToAddr 2 the message is "A 2" and CR. It returns
     * LocoAddress, or DCCPORT_ERROR_CHOOSEADDRESS if the send failed.
     */
    private static int throttleAddress(int LocoAddress, int frigToAddr)
    {
        // send msg
        if (log)
            System.out.println("***SPROG.throttleAddress(" + LocoAddress + " frigTo " + frigToAddr + ")");

        String LocoAddressAsText = "" + frigToAddr;
        FriggedToAddr = frigToAddr;

        // Padding to four lets each branch below take the last n digits by fixed index; for
        // example, "0002" gives '2' at index 3.
        while (LocoAddressAsText.length() < 4)
            LocoAddressAsText = "0" + LocoAddressAsText;

        int msgLen;
        if (LocoAddress < 10)
        {
            msgLen = 4;
        }
        else
        if (LocoAddress < 100)
        {
            msgLen = 5;
        }
        else
        if (LocoAddress < 1000)
        {
            msgLen = 6;
        }
        else
        {
            msgLen = 7;
        }
        byte[] msgS = new byte[msgLen];
        msgS[0] = 65; // 'A'
        msgS[1] = 32; // ' '

        if (LocoAddress < 10)
        {
            msgS[2] = (byte) LocoAddressAsText.charAt(3);
            msgS[3] = 0x0d;
        }
        else
        if (LocoAddress < 100)
        {
            msgS[2] = (byte) LocoAddressAsText.charAt(2);
            msgS[3] = (byte) LocoAddressAsText.charAt(3);
            msgS[4] = 0x0d;
        }
        else
        if (LocoAddress < 1000)
        {
            msgS[2] = (byte) LocoAddressAsText.charAt(1);
            msgS[3] = (byte) LocoAddressAsText.charAt(2);
            msgS[4] = (byte) LocoAddressAsText.charAt(3);
            msgS[5] = 0x0d;
        }
        else
        {
            msgS[2] = (byte) LocoAddressAsText.charAt(0);
            msgS[3] = (byte) LocoAddressAsText.charAt(1);
            msgS[4] = (byte) LocoAddressAsText.charAt(2);
            msgS[5] = (byte) LocoAddressAsText.charAt(3);
            msgS[6] = 0x0d;
        }

        String err = sendMsg(msgS);
        if (err != null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.throttleAddress - failed sending - " + err;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_CHOOSEADDRESS;
        }

        getReadySignal();
        if (log) System.out.println("***DCCPort.throttleAddress - use Loco address " + LocoAddress + " OK");
        return LocoAddress;
    }

    /**
     * Switches track power with '+' or '-' followed by CR, stopping the monitor first. Switching
     * on restarts the monitor after the prompt. Switching off calls DCCLocoState.notifyStopAll and
     * sends '-' three times, each followed by a prompt wait, leaving the monitor stopped.
     * Afterwards mostRecentAddress is -1, so speed calls target address -1 until setCurrentAddress
     * runs.
     */
    public static int setLayoutPower(boolean OnOrOff)
    {
        // '+' turns layout power on, '-' turns it off
        System.out.println("SPROG.setLayoutPower(" + OnOrOff + ")");
        String err;
        byte[] msgS;

        // The list is created if missing, so the monitor loop finds an empty list rather than
        // null.
        if (DCCLocoState.locoStates == null) DCCLocoState.locoStates = new ArrayList<DCCLocoState>();

        // The monitor is stopped first so the power commands and their prompt waits do not
        // interleave with speed packets from the monitor thread.
        stopMonitor();

        if (OnOrOff)
        {
            msgS = new byte[2];
            msgS[0] = 43; // '+'
            msgS[1] = 0x0d;
            err = sendMsg(msgS);
            if (err != null)
            {
                DCCSystem.latestCommMsg = "ERROR: DCCPort.setLayoutPower(on) - failed sending - " + err;
                System.out.println(DCCSystem.latestCommMsg);
                return DCCPORT_ERROR_LAYOUTON;
            }
            getReadySignal();
            // The result is ignored, so setLayoutPower reports success even if the monitor did not
            // start.
            startMonitor();
        }
        else
        {
            // Loco states are told to stop before power goes off; the monitor is already stopped,
            // so nothing here resends them.
            DCCLocoState.notifyStopAll();

            // send off 3 times to ensure all devices stop
            msgS = new byte[2];
            msgS[0] = 45; // '-'
            msgS[1] = 0x0d;
            err = sendMsg(msgS);
            if (err != null)
            {
                DCCSystem.latestCommMsg = "ERROR: DCCPort.setLayoutPower(off) - failed sending - " + err;
                System.out.println(DCCSystem.latestCommMsg);
                return DCCPORT_ERROR_LAYOUTOFF;
            }
            getReadySignal();

            err = sendMsg(msgS);
            if (err != null)
            {
                DCCSystem.latestCommMsg = "ERROR: DCCPort.setLayoutPower(off) - failed sending - " + err;
                System.out.println(DCCSystem.latestCommMsg);
                return DCCPORT_ERROR_LAYOUTOFF;
            }
            getReadySignal();
            err = sendMsg(msgS);
            if (err != null)
            {
                DCCSystem.latestCommMsg = "ERROR: DCCPort.setLayoutPower(off) - failed sending - " + err;
                System.out.println(DCCSystem.latestCommMsg);
                return DCCPORT_ERROR_LAYOUTOFF;
            }

            getReadySignal();
        }

        // This runs after startMonitor, which set the value to 0, so the final value is -1 in both
        // branches.
        mostRecentAddress = -1;

        System.out.println("DCCPort.setLayoutPower - OnOrOff=" + OnOrOff + " OK");
        return 0;
    }

    /**
     * Sends one speed and direction command and waits for the prompt, returning SpeedStep on
     * success or DCCPORT_ERROR_SPEEDSTEP. Address 0 uses the plain '>' or '<' form. Any other
     * address builds an "O" packet of hex pairs with an XOR check byte. 'F', 'f' and '>' mean
     * forward, and any other character means reverse.
     */
    private static int setLocoSpeed(int LocoAddress, char FwdOrRev, int SpeedStep)
    {
        if (log)
            System.out.println("SPROG.setLocoSpeed(ADDR=" + LocoAddress + " DIR=" + FwdOrRev + " SPEED=" + SpeedStep + ")");

        // If the device's "A" address equals this loco, it is switched to 1 or 2, whichever it is
        // not, before sending; for example, commanding loco 1 while FriggedToAddr is 1 first sends
        // "A 2".
        if (LocoAddress == FriggedToAddr) throttleAddress(0, FriggedToAddr == 1 ? 2 : 1);

        String SpeedStepAsText = "" + SpeedStep;

        if (LocoAddress == 0)
        {
            // no address: '>' (forward) or '<' (reverse) followed by the speed, no XOR byte

            int msgLen = 2 + SpeedStepAsText.length();
            // Example: speed 10 forward gives ">10" and CR, 4 bytes in all.
            byte[] msgS = new byte[msgLen];

            if (FwdOrRev == 'F' || FwdOrRev == 'f' || FwdOrRev == '>')
                msgS[0] = 62; // '>'
            else
                msgS[0] = 60; // '<'
            msgS[msgLen - 1] = 0x0d;
            for (int i = 0; i < SpeedStepAsText.length(); i++)
                msgS[1 + i] = (byte) SpeedStepAsText.charAt(i);

            String err = sendMsg(msgS);
            if (err != null)
            {
                DCCSystem.latestCommMsg = "ERROR: DCCPort.setLocoSpeed - failed sending - " + err;
                System.out.println(DCCSystem.latestCommMsg);
                return DCCPORT_ERROR_SPEEDSTEP;
            }

            getReadySignal();

            if (log)
                System.out.println("DCCPort.setLocoSpeed - SpeedStep=" + SpeedStep + " OK");
            return SpeedStep;
        }

        System.out.println("SET SPEED: addr=" + LocoAddress + " dir=" + FwdOrRev + " speed=" + SpeedStep);

        // message format: "O <address> 3F <speed/dir> <XOR check>" followed by CR

        int msgLen = 12;
        // 12 fixed bytes ("O ", " 3F ", the speed pair, a space, the check pair and CR) plus 2 for
        // a short address or 5 for the long "Xh hh" form; address 3 gives 14 bytes and address 300
        // gives 17.
        if (LocoAddress < 128)
            msgLen += 2;
        else
            msgLen += 5;

        byte[] msgS = new byte[msgLen];
        msgS[0] = 79; // 'O'
        msgS[1] = 32; // ' '

        // Example: 300 formats as "12C", which is padded to "012C" below.
        String HexAddress = String.format("%X", LocoAddress);

        if (LocoAddress < 128)
        {
            while (HexAddress.length() < 2)
                HexAddress = "0" + HexAddress;

            msgS[2] = (byte) HexAddress.charAt(0);
            msgS[3] = (byte) HexAddress.charAt(1);
        }
        else
        {
            while (HexAddress.length() < 4)
                HexAddress = "0" + HexAddress;
            // Example: 300 is below 0x1000, so the first pair is 'C' plus the digit '1' and the
            // second pair is "2C", giving "C1 2C"; 0x1234 would give "D2 34".
            if (LocoAddress < 0x1000)
                msgS[2] = 67; // 'C';
            else
            if (LocoAddress < 0x2000)
                msgS[2] = 68; // 'D'
            else
                msgS[2] = 69; // 'E'

            msgS[3] = (byte) HexAddress.charAt(1);
            msgS[4] = 32; // ' ';
            msgS[5] = (byte) HexAddress.charAt(2);
            msgS[6] = (byte) HexAddress.charAt(3);
        }
        // data byte 3F
        msgS[msgLen - 10] = 32; // ' ';
        msgS[msgLen - 9] = 51;  // '3'
        msgS[msgLen - 8] = 70;  // 'F'
        msgS[msgLen - 7] = 32;  // ' '

        msgS[msgLen - 6] = 63; // '?';
        msgS[msgLen - 5] = 63; // '?';
        msgS[msgLen - 4] = 32; // ' ';
        msgS[msgLen - 3] = 63; // '?';
        msgS[msgLen - 2] = 63; // '?';
        msgS[msgLen - 1] = 0x0d;  // CR
        // replace ? with the speed/dir byte and the XOR check byte

        // speed and dir can fit in one byte: bit 8 = F/R, bit 1-7 = speed
        int SpeedDir = SpeedStep;
        // Forward adds 128 to set the top bit; for example, speed 10 forward is 138, hex "8A",
        // while reverse stays "0A".
        if (FwdOrRev == 'F' || FwdOrRev == 'f' || FwdOrRev == '>') SpeedDir += 128;

        String HexData = String.format("%02X", SpeedDir);
        msgS[msgLen - 6] = (byte) HexData.charAt(0);
        msgS[msgLen - 5] = (byte) HexData.charAt(1);

        // The XOR covers the address, 3F and speed pairs, because msgLen - 5 bytes from index 2
        // end just before the check pair. Example: address 3, "3F" and "8A" give the check "B6",
        // so the packet is "O 03 3F 8A B6" and CR.
        msgS[msgLen - 3] = CalcXORNibble(msgS, 2, msgLen - 5, 'F');
        msgS[msgLen - 2] = CalcXORNibble(msgS, 2, msgLen - 5, 'S');

        String err = sendMsg(msgS);
        if (err != null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.speed(withAddr) - failed sending - " + err;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_SPEEDSTEP;
        }
        getReadySignal();

        return SpeedStep;
    }

    private static int fKey(int LocoAddress, int FKeyNumber, boolean OnOrOff)
    {
        return DCCPORT_ERROR_FUNCNOTIMPL;
    }

    /**
     * Sends a loco's function keys as three to five "O" packets, each followed by a prompt wait.
     * F0-F4, F5-F8 and F9-F12 are sent in turn, then F13-F20 when the string has at least 21
     * characters and F21-F28 when it has 29. OnOrOff holds one flag per function starting at F0,
     * and only 'Y' means on. It returns 0, or the negative code for the first group that failed to
     * send.
     */
    private static int allFKeys(int LocoAddress, String OnOrOff)
    {
        // Fewer than 13 flags cannot fill the first three groups, so nothing is sent.
        if (OnOrOff.length() < 13) return DCCPORT_ERROR_13FUNCSREQD;

        if (log)
            System.out.println("SPROG.allFKeys(" + LocoAddress + ", [\"" + OnOrOff + "\"])");

        // 9 fixed bytes ("O ", a space, the function pair, a space, the check pair and CR) plus
        // the address width as in setLocoSpeed, so a short address gives 11.
        int msgLen = 9;
        if (LocoAddress < 128)
            msgLen += 2;
        else
            msgLen += 5;

        byte[] msgS = new byte[msgLen];
        msgS[0] = 79; // 'O'
        msgS[1] = 32; // ' '

        String HexAddress = String.format("%X", LocoAddress); // not zero padded for small nums

        if (LocoAddress < 128)
        {
            while (HexAddress.length() < 2)
                HexAddress = "0" + HexAddress;

            msgS[2] = (byte) HexAddress.charAt(0);
            msgS[3] = (byte) HexAddress.charAt(1);
        }
        else
        {
            while (HexAddress.length() < 4)
                HexAddress = "0" + HexAddress;
            if (LocoAddress < 0x1000)
                msgS[2] = 67; // 'C';
            else
            if (LocoAddress < 0x2000)
                msgS[2] = 68; // 'D'
            else
                msgS[2] = 69; // 'E'

            msgS[3] = (byte) HexAddress.charAt(1);
            msgS[4] = 32; // ' ';
            msgS[5] = (byte) HexAddress.charAt(2);
            msgS[6] = (byte) HexAddress.charAt(3);
        }
        // DB = data bytes = 2 or 3
        msgS[msgLen - 7] = 32; // ' ';

        msgS[msgLen - 6] = 63; // '?'
        msgS[msgLen - 5] = 63; // '?'
        msgS[msgLen - 4] = 32; // ' ';
        msgS[msgLen - 3] = 63; // '?'
        msgS[msgLen - 2] = 63; // '?'
        msgS[msgLen - 1] = 0x0d;  // CR

        // replace ? with the function byte and the XOR check byte

        int fPos = msgLen - 6;

        // f0 to f4: 0=off, 1=on
        if (OnOrOff.charAt(0) == 'Y')
        {
            // The first hex digit is '9' when F0 is on and '8' when it is off; the copy at fPos +
            // 3 is overwritten by the check digits below.
            msgS[fPos + 0] = 57; // '9'
            msgS[fPos + 3] = 57; // '9'
        }
        else
        {
            msgS[fPos + 0] = 56; // '8'
            msgS[fPos + 3] = 56; // '8'
        }

        short FourFuncsMask = 0;
        // F1 to F4 map to 1, 2, 4 and 8. Example: "YYNNY" gives 1 + 8 = 9, so the pair is "99",
        // and for address 3 the check is 0x03 ^ 0x99 = 0x9A.
        if (OnOrOff.charAt(1) == 'Y') FourFuncsMask += 1;
        if (OnOrOff.charAt(2) == 'Y') FourFuncsMask += 2;
        if (OnOrOff.charAt(3) == 'Y') FourFuncsMask += 4;
        if (OnOrOff.charAt(4) == 'Y') FourFuncsMask += 8;
        msgS[fPos + 1] = convertNibbleToHexChar(FourFuncsMask);

        // fPos bytes from index 2 cover the address pair and the function pair, so the check is
        // their XOR.
        msgS[fPos + 3] = CalcXORNibble(msgS, 2, fPos, 'F');
        msgS[fPos + 4] = CalcXORNibble(msgS, 2, fPos, 'S');
        String err = sendMsg(msgS);
        if (err != null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.allFKeys(f0-4) - failed sending - " + err;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FKEY0TO4;
        }

        getReadySignal();

        // The same buffer is reused: only the function pair and the check change, with the first
        // digit set to 'B' for F5-F8 here and to 'A' for F9-F12 below.
        msgS[fPos + 0] = 66; // 'B'
        msgS[fPos + 3] = 66; // 'B'

        // f5 to f8: 0=off, 1=on
        FourFuncsMask = 0;
        if (OnOrOff.charAt(5) == 'Y') FourFuncsMask += 1;
        if (OnOrOff.charAt(6)  == 'Y') FourFuncsMask  += 2;
        if (OnOrOff.charAt(7)  == 'Y') FourFuncsMask  += 4;
        if (OnOrOff.charAt(8)  == 'Y') FourFuncsMask  += 8;
        msgS[fPos + 1] = convertNibbleToHexChar(FourFuncsMask);
        msgS[fPos + 3] = CalcXORNibble(msgS, 2, fPos, 'F');
        msgS[fPos + 4] = CalcXORNibble(msgS, 2, fPos, 'S');

        err = sendMsg(msgS);
        if (err != null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.allFKeys(f5-8) - failed sending - " + err;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FKEY5TO8;
        }

        getReadySignal();

        msgS[fPos + 0] = 65; // 'A'
        msgS[fPos + 3] = 65; // 'A'

        // f9 to f12: 0=off, 1=on
        FourFuncsMask = 0;
        if (OnOrOff.charAt(9)  == 'Y') FourFuncsMask  += 1;
        if (OnOrOff.charAt(10)  == 'Y') FourFuncsMask  += 2;
        if (OnOrOff.charAt(11)  == 'Y') FourFuncsMask  += 4;
        if (OnOrOff.charAt(12)  == 'Y') FourFuncsMask  += 8;
        msgS[fPos + 1] = convertNibbleToHexChar(FourFuncsMask);
        msgS[fPos + 3] = CalcXORNibble(msgS, 2, fPos, 'F');
        msgS[fPos + 4] = CalcXORNibble(msgS, 2, fPos, 'S');
        err = sendMsg(msgS);
        if (err != null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.allFKeys(f9-12) - failed sending - " + err;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FKEY9TO12;
        }

        getReadySignal();

        // With 13 to 20 flags, the extended groups are skipped and the three packets already sent
        // count as success.
        if (OnOrOff.length() < 21) return 0;

        // if we have f13 to f20 specified then send them as well

        byte[] msgS2 = new byte[msgS.length + 3];
        // The extended form needs three more bytes: a "DE" or "DF" selector pair, then the data
        // pair before the check; for address 3 the layout becomes "O 03 DE dd cc" and CR.
        for (int i = 0; i < msgS.length; i++)
            msgS2[i] = msgS[i];

        msgS2[fPos + 0] = 68; // 'D'
        msgS2[fPos + 1] = 69; // 'E'
        msgS2[fPos + 2] = 32; // ' '
        FourFuncsMask = 0;
        // The data pair takes its high digit from F20 to F17 and its low digit from F16 to F13, so
        // the highest function sits in the top bit. Example: with only F13 on the pair is "01",
        // and for address 3 the check is 0x03 ^ 0xDE ^ 0x01 = 0xDC.
        if (OnOrOff.charAt(20)  == 'Y') FourFuncsMask  += 8;
        if (OnOrOff.charAt(19)  == 'Y') FourFuncsMask  += 4;
        if (OnOrOff.charAt(18)  == 'Y') FourFuncsMask  += 2;
        if (OnOrOff.charAt(17)  == 'Y') FourFuncsMask  += 1;
        msgS2[fPos + 3] = convertNibbleToHexChar(FourFuncsMask);

        FourFuncsMask = 0;
        if (OnOrOff.charAt(16)  == 'Y') FourFuncsMask  += 8;
        if (OnOrOff.charAt(15)  == 'Y') FourFuncsMask  += 4;
        if (OnOrOff.charAt(14)  == 'Y') FourFuncsMask  += 2;
        if (OnOrOff.charAt(13)  == 'Y') FourFuncsMask  += 1;
        msgS2[fPos + 4] = convertNibbleToHexChar(FourFuncsMask);
        msgS2[fPos + 5] = 32; // ' '

        // fPos + 2 bytes from index 2 reach the start of the data pair, so the check covers the
        // address, the selector and the data.
        msgS2[fPos + 6] = CalcXORNibble(msgS2, 2, fPos + 2, 'F');
        msgS2[fPos + 7] = CalcXORNibble(msgS2, 2, fPos + 2, 'S');

        msgS2[fPos + 8] = 0x0d;

        if (log)
            System.out.println("DCCPort.fkeys13-20 ====================================> " + OnOrOff);
        if (log)
            System.out.println("DCCPort.fkeys13-20 ====================================> 01234567890123456789012345678");
        if (log)
            System.out.println("DCCPort.fkeys13-20 ====================================> 0         1         2");

        err = sendMsg(msgS2);

        if (err != null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.allFKeys(f13-20) - failed sending - " + err;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FKEY13TO20;
        }

        getReadySignal();

        // Stops after F20 unless all 29 flags are present.
        if (OnOrOff.length() < 29) return 0;

        // send last bit: f21 to f28
        msgS2[fPos + 0] = 68; // 'D'
        // Only the selector's second digit changes, to 'F'; fPos + 2 still holds the space from
        // the previous packet.
        msgS2[fPos + 1] = 70; // 'F'

        FourFuncsMask = 0;
        // Same order as above: F28 to F25 form the high digit and F24 to F21 the low one.
        if (OnOrOff.charAt(28)  == 'Y') FourFuncsMask  += 8;
        if (OnOrOff.charAt(27)  == 'Y') FourFuncsMask  += 4;
        if (OnOrOff.charAt(26)  == 'Y') FourFuncsMask  += 2;
        if (OnOrOff.charAt(25)  == 'Y') FourFuncsMask  += 1;
        msgS2[fPos + 3] = convertNibbleToHexChar(FourFuncsMask);

        FourFuncsMask = 0;
        if (OnOrOff.charAt(24)  == 'Y') FourFuncsMask  += 8;
        if (OnOrOff.charAt(23)  == 'Y') FourFuncsMask  += 4;
        if (OnOrOff.charAt(22)  == 'Y') FourFuncsMask  += 2;
        if (OnOrOff.charAt(21)  == 'Y') FourFuncsMask  += 1;
        msgS2[fPos + 4] = convertNibbleToHexChar(FourFuncsMask);
        msgS2[fPos + 5] = 32; // ' '

        msgS2[fPos + 6] = CalcXORNibble(msgS2, 2, fPos + 2, 'F');
        msgS2[fPos + 7] = CalcXORNibble(msgS2, 2, fPos + 2, 'S');

        msgS2[fPos + 8] = 0x0d;

        if (log)
            System.out.println("DCCPort.fkeys21-28 ====================================> " + OnOrOff);
        if (log)
            System.out.println("DCCPort.fkeys21-28 ====================================> 01234567890123456789012345678");
        if (log)
            System.out.println("DCCPort.fkeys21-28 ====================================> 0         1         2");

        err = sendMsg(msgS2);

        if (err != null)
        {
            DCCSystem.latestCommMsg = "ERROR: DCCPort.allFKeys(f21-28) - failed sending - " + err;
            System.out.println(DCCSystem.latestCommMsg);
            return DCCPORT_ERROR_FKEY21TO28;
        }

        getReadySignal();
        return 0;
    }
}
