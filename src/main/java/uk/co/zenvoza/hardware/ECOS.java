/*
 * Drives a command station over a line-based text protocol, using the socket held in the static
 * DCCSystem.tcpSocket that connect() creates. Most calls first pass checkWeAreUp, build a command
 * string, send it, and read the outcome from TCPSocket's static fields replyIncludedRC and
 * replyAsLines. Asynchronous events are parsed by handleIncomingEvent, which updates power state
 * and per-loco state. CV reads and writes use two separate wait channels: one for the
 * programming-track status on object 1, and one for the CV result on object 5 or 7. This lets a
 * track request and a CV read be pending at the same time. The roster list, latestCommMsg and the
 * reply fields are static, so every instance and caller shares them.
 */
package uk.co.zenvoza.hardware;

import java.util.ArrayList;
import java.util.List;

public class ECOS
	{
	/**
	 * Turns the progress println calls on or off; lines that start with "ERROR:" print whatever
	 * its value.
	 */
	private static boolean log = true;
	private DCCSystem dccSystem;
	/**
	 * Stays null until queryRoster gets a good list reply. Each good reply replaces it with a new
	 * list, and it is never merged with the old one.
	 */
	public static List<ECOSObject> objects = null;	// all Objects addr and name pairings
	/**
	 * requestObject sends a plain "view" request only for REQUEST_LEVEL_VIEW; any other level
	 * value asks for "view, control".
	 */
	public static final int REQUEST_LEVEL_VIEW = 1;
	public static final int REQUEST_LEVEL_CONTROL = 2;
	public static final int REQUEST_LEVEL_NEEDS_STEAL = -2;
	public static final int REQUEST_LEVEL_ERROR = -1;
	/**
	 * Passed to checkWeAreUp so that an object id below 1 makes the call stop before anything is
	 * sent.
	 */
	private static final boolean OBJ_REQD = true;
	private static final boolean OBJ_NOT_REQD = false;
	
	// constructor
	public ECOS(DCCSystem ds)
		{
		dccSystem = ds;
		}
	
	// connect to the ECOS
	public int connect(String ipAddr, int ipPort)
		{
		if (log) System.out.println("ECOS.connect(" + ipAddr + "/" + ipPort + ")");
		
		int rc, sz;
		
		// Only the first connect does any work: when a socket already exists the method returns 0
		// without reconnecting or re-querying.
		if (DCCSystem.tcpSocket == null)
			{
			if (ipAddr == null)
				{
				System.out.println("ERROR: ECOS.connect - IP Address for DCC System server not defined");
				return -1;
				}
			
			// The new socket is given its back-reference to this instance before it connects.
			DCCSystem.tcpSocket = new TCPSocket();
			DCCSystem.tcpSocket.ecos = this;
			
			if (!DCCSystem.tcpSocket.connect(ipAddr, ipPort))
				{
				System.out.println("ERROR: ECOS.connect - failed");
				// The socket field is cleared on failure so a later connect builds a fresh one,
				// and checkWeAreUp reports "no socket" until then.
				DCCSystem.tcpSocket = null;
				return -1;
				}
			else if (log) System.out.println("ECOS.connect OK");
			
			// Marked connected before the power and roster queries, so a roster failure below
			// still leaves the system marked connected with the socket open.
			dccSystem.setConnectedState(true);
			
			// construct command to query the layout Power State for the ECOS and set our flag correctly
			rc = queryTrackPower();
			// The three cases cover every value queryTrackPower returns, so the power state is
			// always overwritten; -1 is passed through as an undetermined state.
			switch (rc)
				{
				case -1:	// failed to determine
				case 0:		// off
				case 1:		// on
					dccSystem.setPowerState(rc);
					dccSystem.updateUnitUI();
					break;
				}

			// A roster failure such as the version check returns its negative code here, and the
			// system-object subscription below is skipped.
			rc = queryRoster();
			   if (rc < 0) return rc;
			
			// ask for updates on the system object
			byte tcpSend[] = TCPSocket.convertStringToBytes("request(1, view)");
			sz = DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
			if (sz != tcpSend.length)
				{
				System.out.println("ERROR: ECOS.connect - no reply on request(1, view) rc=" + sz);
				return -1;
				}
			else if (log) System.out.println("request(1, view) gave endRC=" + TCPSocket.replyIncludedRC);
			}
		return 0;
		}
	
	// query the ECOS for the state of the track Power
	private int queryTrackPower()
		{
		// Returns 1 for GO, 0 for STOP or SHUTDOWN, and -1 when the link is down, the reply is
		// missing or bad, or no status line is recognised.
		if (log) System.out.println("ECOS.queryTrackPower()");
		
		// handle being down
		if (!checkWeAreUp(-1, "queryTrackPower", OBJ_NOT_REQD)) return -1;

		// now let's go...
		byte tcpSend[] = TCPSocket.convertStringToBytes("get(1, status)");
		// send returns the number of bytes sent; any other count is treated as no reply.
		int sz = DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		if (sz != tcpSend.length)
			{
			System.out.println("ERROR: ECOS.queryTrackPower - no reply on get(1, status) rc=" + sz);
			return -1;
			}
		else if (log) System.out.println("get(1, status) gave endRC=" + TCPSocket.replyIncludedRC);
		// A bare "OK" left in latestCommMsg by the exchange is cleared so it is not kept as the
		// latest message.
		if (DCCSystem.latestCommMsg != null && DCCSystem.latestCommMsg.compareTo("OK") == 0)
			DCCSystem.latestCommMsg = null;

		// A nonzero return code or an empty reply gives -1 before any line is examined.
		if (TCPSocket.replyIncludedRC != 0 || TCPSocket.replyAsLines == null || TCPSocket.replyAsLines.length <= 0)
			return -1;
		
		String infoStatus = null;
		for (int lLoop=0; lLoop<TCPSocket.replyAsLines.length; lLoop++)
			if (TCPSocket.replyAsLines[lLoop].startsWith("1 status["))
				try
					{
					infoStatus = getStringParm("status", TCPSocket.replyAsLines[lLoop]);
					if (infoStatus == null) {}	// do nothing, no status value
					else if (infoStatus.compareTo("STOP") == 0)
						return 0;	// power is off
					else if (infoStatus.compareTo("GO") == 0)
						return 1;	// power is on
					else if (infoStatus.compareTo("SHUTDOWN") == 0)
						return 0;	// power is off
					}
				catch (Exception e) {}
		return -1;	// reply otherwise invalid
		}
	
	// disconnect from the ECOS
	public int disconnect()
		{
		// Returns -1 without touching the socket if checkWeAreUp fails; the socket object itself
		// stays set, and cleanUpConnection is what nulls it.
		if (log) System.out.println("ECOS.disconnect()");
		
		if (!checkWeAreUp(-1, "disconnect", OBJ_NOT_REQD)) return -1;

		// now let's go...
			{
			// Closes the underlying connection before the system is marked disconnected.
			DCCSystem.tcpSocket.cleanupSockets();
			if (log) System.out.println("ECOS.disconnect OK");
			dccSystem.setConnectedState(false);
			return 0;
			}
		}
	
	// called when program exits - give a chance to tidyup
	public void cleanUpConnection()
		{
		if (log) System.out.println("ECOS.cleanUpConnection()");
		// With no socket there is nothing to close. Otherwise disconnect runs and the field is
		// then cleared so a later connect starts fresh.
		if (DCCSystem.tcpSocket == null) return;
		disconnect();
		DCCSystem.tcpSocket = null;
		}
	
	// set the power on the layout
	public int setLayoutPower(boolean desiredPowerState)
		{
		// Sends set(1, go) or set(1, stop). An empty reply counts as success and returns 0; a
		// nonzero reply code is returned as it stands.
		if (log) System.out.println("ECOS.setLayoutPower(" + desiredPowerState + ")");
		if (!checkWeAreUp(-1, "setLayoutPower", OBJ_NOT_REQD)) return -1;
		byte tcpSend[];
		
		// now let's go...
		if (desiredPowerState) tcpSend = TCPSocket.convertStringToBytes("set(1, go)");
		else tcpSend = TCPSocket.convertStringToBytes("set(1, stop)");
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		
		// With no reply lines there is no return code to test, so success is assumed.
		if (TCPSocket.replyAsLines == null || TCPSocket.replyAsLines.length <= 0)
			return 0;
		else if (TCPSocket.replyIncludedRC == 0)
			{
			if (log) System.out.println("ECOS.setLayoutPower - appeared to be successful");
			return 0;
			}
		else
			{
			System.out.println("ERROR: ECOS.setLayoutPower - failed - RC=" + TCPSocket.replyIncludedRC);
			return TCPSocket.replyIncludedRC;
			}
		}

	/**
	 * fKeys holds one character per function, starting at F0, and only 'Y' means on. For example,
	 * "NYN" sends func[0,0], func[1,1] and func[2,0] to the object. Each command is sent without
	 * waiting, and the loop stops at the first nonzero code the socket reports. In that case the
	 * remaining functions are not sent and the local state is left as it was.
	 */
	public int setCurrentFKeys(int ecosObjId, int addr, String fKeys)
		{
		if (log) System.out.println("ECOS.setCurrentFKeys(" + ecosObjId + ", Addr=" + addr + ", fKeys=[" + fKeys + "])");
		if (!checkWeAreUp(ecosObjId, "setCurrentFKeys", OBJ_REQD)) return -1;
		byte tcpSend[];
		int stat;
		char fCh;
		
		for (int fLoop=0; fLoop<fKeys.length(); fLoop++)
			{
			fCh = fKeys.charAt(fLoop);
			stat = 0;
			if (fCh == 'Y') stat = 1;
			// Example for object 1000 with fKeys "NY": the second pass builds set(1000,
			// func[1,1]).
			tcpSend = TCPSocket.convertStringToBytes("set(" + ecosObjId + ", func[" + fLoop + "," + stat + "])");
			DCCSystem.tcpSocket.send(tcpSend, TCPSocket.DONT_WAIT_FOR_REPLY);
			if (log) System.out.println("setCurrentFKeys.list gave endRC=" + TCPSocket.replyIncludedRC + " extraMsg=" + DCCSystem.latestCommMsg);
			
			if (TCPSocket.replyIncludedRC != 0)
				return TCPSocket.replyIncludedRC;
			}

		// on positive reply, let's change what's on the screen
		// but we should probably check this was for the CURRENT loco
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(ecosObjId, false);
		// The local state is updated without any reply being read. It is padded to 29 entries
		// first, so "NY" is stored as "NY" followed by 27 'N' characters, and an empty fKeys
		// stores 29 'N' characters.
		if (lState != null)
			{
			while (fKeys.length() < 29) fKeys = fKeys + "N";
			lState.setFKeys(fKeys, false);
			}

		return 0;
		}
	
	// set the current speed for the current loco (or just the direction)
	public int setCurrentSpeedAndDir(int ecosObjId, char dir, int speed)
		{
		// Speed and direction go out in one command, and the local state is updated without
		// waiting for the reply. Example: object 1000, dir 'F', speed 40 gives set(1000,
		// speed[40], dir[0]). Any dir other than 'B' is sent as 0.
		if (log) System.out.println("ECOS.setCurrentSpeedAndDir(" + ecosObjId + ", dir=" + dir + ", speed=[" + speed + "])");
		if (!checkWeAreUp(ecosObjId, "setCurrentSpeedAndDir", OBJ_REQD)) return -1;
		byte tcpSend[];

		// speed and direction are sent in a single command
		int dirVal = 0;
		if (dir == 'B') dirVal = 1;
		tcpSend = TCPSocket.convertStringToBytes("set(" + ecosObjId + ", speed[" + speed + "], dir[" + dirVal + "])");
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.DONT_WAIT_FOR_REPLY);
		
		// on positive reply, let's change what's on the screen
		// but we should probably check this was for the CURRENT loco
		DCCLocoState lState = DCCLocoState.findOrAddLocoState(ecosObjId, false);
		if (lState != null)
			{
			lState.setSpeed(speed, false);
			lState.setDirection(dir, false);
			}
		
		if (log) System.out.println("setCurrentSpeedAndDir.list gave endRC=" + TCPSocket.replyIncludedRC + " extraMsg=" + DCCSystem.latestCommMsg);
		// Returns whatever reply code the socket last recorded, because this send did not wait for
		// a reply of its own.
		return TCPSocket.replyIncludedRC;
		}
	
	// does nothing for ECOS as no global current address exists for the system
	public void setCurrentAddress(int addr)
		{
		if (log) System.out.println("ECOS.setCurrentAddress(addr=" + addr + "]) - DOES NOTHING!");
		}
	
	// query the roster
	public int queryRoster()
		{
		// Runs three exchanges in order: get(1, info) for the system text and version check,
		// queryObjects(10, size) for the roster size, and queryObjects(10, name, addr, protocol)
		// to rebuild the objects list. A failed send at any step returns -1, and the remaining
		// steps are skipped.
		if (log) System.out.println("ECOS.queryRoster()");
		byte tcpSend[];
		
		// refresh the list if possible
		if (!checkWeAreUp(-1, "queryRoster", OBJ_NOT_REQD)) return -1;
		
		// The system info lines start with "1 ". That prefix is stripped and the remaining text is
		// joined with ", " to form the info string.
		tcpSend = TCPSocket.convertStringToBytes("get(1, info)");
		int rc1 = DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		if (rc1 != tcpSend.length)
			{
			System.out.println("ERROR: ECOS.queryRoster - no reply on get.info rc=" + rc1);
			return -1;
			}
		else if (log) System.out.println("get.info gave endRC=" + TCPSocket.replyIncludedRC);
		// if reply was received, pass the system info on
		if (TCPSocket.replyIncludedRC == 0 && TCPSocket.replyAsLines != null && TCPSocket.replyAsLines.length > 0)
			{
			String infoStatus = null;
			for (int lLoop=0; lLoop<TCPSocket.replyAsLines.length; lLoop++)
				if (TCPSocket.replyAsLines[lLoop].startsWith("1 "))
					{
					if (infoStatus == null)
						infoStatus = TCPSocket.replyAsLines[lLoop].substring(2);
					else
						infoStatus = infoStatus + ", " + TCPSocket.replyAsLines[lLoop].substring(2);
					
					// check the application version is high enough
					int pos = TCPSocket.replyAsLines[lLoop].indexOf("ApplicationVersion[");
					// "ApplicationVersion[" is 19 characters long, so pos+19 is where the version
					// text starts. Example: ...ApplicationVersion[4.1.2]... gives aver "4.1.2",
					// majVer 4 and verP2 1.
					if (pos > 0)
						{
						String aver = TCPSocket.replyAsLines[lLoop].substring(pos+19);
						pos = aver.indexOf(']');
						if (pos > 0)
							{
							aver = aver.substring(0, pos);
							if (log) System.out.println("ECOS Application Version is " + aver);
							pos = aver.indexOf('.');
							if (pos > 0)
								{
								try	{
									String majVerAsTxt = aver.substring(0, pos);
									int majVer = Integer.valueOf(majVerAsTxt);
									int pos2 = aver.indexOf('.', pos+1);
									int verP2 = 0;
									// verP2 is taken only when a second dot follows the first;
									// otherwise it stays 0.
									if (pos2 > pos)
										{
										// take the bit between
										String verP2AsTxt = aver.substring(pos+1, pos2);
										verP2 = Integer.valueOf(verP2AsTxt);
										}
									// Example: 4.1.2 passes, while 3.9.0 and 4.0.5 fail. A failure
									// sets latestCommMsg and returns -1 before setInfoState is
									// called and before any roster is fetched.
									if (majVer < 4 || (majVer == 4 && verP2 < 1))
										{
										DCCSystem.latestCommMsg = "*******ERROR: ECOS Application Version must be at least 4.1 to use Programming Track";
										if (log) System.out.println(DCCSystem.latestCommMsg);
										return -1;
										}
									}
								catch (Exception ix) {}
								}
							}
						}
					}
			// Receives null when the reply had no "1 " lines.
			dccSystem.setInfoState(infoStatus);
			}
		
		// now let's go...
		// send this to the ECOS...
		tcpSend = TCPSocket.convertStringToBytes("queryObjects(10, size)");
		// The size is used only for logging; the list below is built from however many lines come
		// back.
		rc1 = DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		if (rc1 != tcpSend.length)
			{
			System.out.println("ERROR: ECOS.queryRoster - no reply on queryObjects.size rc=" + rc1);
			return -1;
			}
		else if (log) System.out.println("queryObjects.size gave endRC=" + TCPSocket.replyIncludedRC);
		int rosterSize = -1;
		if (TCPSocket.replyIncludedRC == 0 && TCPSocket.replyAsLines != null && TCPSocket.replyAsLines.length > 0)
			{
			for (int lLoop=0; lLoop<TCPSocket.replyAsLines.length; lLoop++)
				if (TCPSocket.replyAsLines[lLoop].startsWith("10 size["))
					try {
						// "10 size[" is 8 characters long. Example: "10 size[5]" gives the
						// substring "5", which is 5. A value that is not a number leaves -1.
						rosterSize = Integer.valueOf(TCPSocket.replyAsLines[lLoop].substring(8, TCPSocket.replyAsLines[lLoop].length()-1));
						}
					catch (Exception e)
						{
						rosterSize = -1;
						}

			if (rosterSize > -1)
				if (log) System.out.println("RosterSize=" + rosterSize);
			}
		
		// now let's go...
		// send this so get roster/list content
		tcpSend = TCPSocket.convertStringToBytes("queryObjects(10, name, addr, protocol)");
		rc1 = DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		if (rc1 != tcpSend.length)
			{
			System.out.println("ERROR: ECOS.queryRoster - no reply on queryObjects.list rc=" + rc1);
			return -1;
			}
		else if (log) System.out.println("queryObjects.list gave endRC=" + TCPSocket.replyIncludedRC);
		// if reply was received, rebuild the object list
		if (TCPSocket.replyIncludedRC == 0 && TCPSocket.replyAsLines != null && TCPSocket.replyAsLines.length > 0)
			{
			// The list is replaced only on a good reply. A failed send or an error code keeps the
			// previous list, or leaves null if there was none.
			objects = new ArrayList<ECOSObject>();
			for (int lLoop=0; lLoop<TCPSocket.replyAsLines.length; lLoop++)
				if (TCPSocket.replyAsLines[lLoop].indexOf(" name[") > 0)
					{
					// have to do this the long way as name values can have spaces in them
					String[] words = TCPSocket.replyAsLines[lLoop].split(" ");
					// The split is used only to read the object id from the first word. Requiring
					// more than three words means the id plus at least the three bracketed fields
					// are present.
					if (words != null && words.length > 3)
						{
						try
							{
							// Example: 1000 name["Class 47"] addr[3] protocol[DCC28] gives objId
							// 1000, name Class 47, addr 3 and protocol DCC28. A line that fails to
							// parse is logged and skipped, and the rest are still added.
							int objId = Integer.valueOf(words[0]);
							String name = getStringParm("name", TCPSocket.replyAsLines[lLoop]);
							int addr = getIntParm("addr", TCPSocket.replyAsLines[lLoop]);
							String protocol = getStringParm("protocol", TCPSocket.replyAsLines[lLoop]);
							if (log) System.out.println("roster: objId=" + objId + " name='" + name + "' addr=" + addr + " protocol='" + protocol + "'");
							objects.add(new ECOSObject(objId, name, addr, protocol));
							}
						catch (Exception e)
							{
							System.out.println("roster Exception - " + e);
							}
						}
					}
			}
		return 0;
		}
	
	// extract values from the ECOS reply line
	private int getIntParm(String parmName, String txt) throws Exception
		{
		// Example: "addr" in "1000 addr[3] x" gives parmPos 5, valStart 5+4+1 = 10 and valEnd 11,
		// so the value is "3". A missing field throws. A missing ']' makes valEnd -1, so substring
		// throws, as does a value that is not a number.
		int parmPos = txt.indexOf(parmName+"[");
		if (parmPos >= 0)
			{
			int valStart = parmPos+parmName.length()+1;
			int valEnd = txt.indexOf(']', valStart);
			String val = txt.substring(valStart, valEnd);
			return Integer.valueOf(val);
			}
		else
			throw new Exception("getIntParmsException");
		}
	
	// extract values from the ECOS reply line
	private String getStringParm(String parmName, String txt) throws Exception
		{
		// Works like getIntParm but returns the text. If the value is wrapped in double quotes
		// they are stripped, so name["My Loco"] gives My Loco.
		int parmPos = txt.indexOf(parmName+"[");
		if (parmPos >= 0)
			{
			int valStart = parmPos+parmName.length()+1;
			int valEnd = txt.indexOf(']', valStart);
			String val = txt.substring(valStart, valEnd);
			if (val.startsWith("\"") && val.endsWith("\""))
				val = val.substring(1, val.length()-1);
			return val;
			}
		else
			throw new Exception("getStringParmsException");
		}
	
	// allocate a new object in the ECOS for the loco
	public int createNewObject(int ecosObjId, int addr, String name)
		{
		// Appends a new entry to list object 10 with the given address and a quoted name. The new
		// id is read from a "10 id[...]" reply line. The method returns -1 when the link is down
		// and 0 when no id line is found; ecosObjId is only logged.
		if (log) System.out.println("ECOS.createNewObject(" + ecosObjId + ") for addr " + addr + " name " + name);
		if (!checkWeAreUp(-1, "createNewObject", OBJ_NOT_REQD)) return -1;

		if (log) System.out.println("ECOS.createNewObject... let's go...");
		
		byte[] tcpSend = TCPSocket.convertStringToBytes("create(10, addr[" + addr + "], name[\"" + name + "\"], append)");
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		if (log) System.out.println("createNewObject.list gave endRC=" + TCPSocket.replyIncludedRC);
		if (TCPSocket.replyIncludedRC == 0 && TCPSocket.replyAsLines != null && TCPSocket.replyAsLines.length > 0)
			for (int lLoop=0; lLoop<TCPSocket.replyAsLines.length; lLoop++)
				if (TCPSocket.replyAsLines[lLoop].startsWith("10 id["))
					try
						{
						int objId = getIntParm("id", TCPSocket.replyAsLines[lLoop]);
						if (log) System.out.println("new object created: " + objId);
						return objId;
						}
					catch (Exception e) {}
		return 0;
		}
	
	// delete an object in the ECOS
	public int deleteObject(int objId)
		{
		if (log) System.out.println("ECOS.deleteObject(" + objId + ")");
		// Returns objId when the reply has code 0 and at least one line, and -1 in every other
		// case, including a link that is down or an id below 1.
		if (!checkWeAreUp(objId, "deleteObject", OBJ_REQD)) return -1;
		byte[] tcpSend = TCPSocket.convertStringToBytes("delete(" + objId + ")");
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		if (log) System.out.println("deleteObject.list gave endRC=" + TCPSocket.replyIncludedRC);
		if (TCPSocket.replyIncludedRC == 0 && TCPSocket.replyAsLines != null && TCPSocket.replyAsLines.length > 0)
			return objId;
		else
			return -1;
		}
	
	// request monitoring on an object in the ECOS
	public int requestObject(int objId, int level)
		{
		if (log) System.out.println("ECOS.requestObject(" + objId + " level=" + level + ")");
		// An object id below 1 is rejected here before anything is sent.
		if (!checkWeAreUp(objId, "requestObject", OBJ_REQD)) return -1;
		byte[] tcpSend;
		if (level == REQUEST_LEVEL_VIEW)
			tcpSend = TCPSocket.convertStringToBytes("request(" + objId + ", view)");
		else
			tcpSend = TCPSocket.convertStringToBytes("request(" + objId + ", view, control)");
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		return -1;
		}
	
	// handle an incoming event
	public void handleIncomingEvent(String[] eventAsLines, int eventRC)
		{
		// eventAsLines[0] is the event header, such as "<EVENT 1000>". The lines after it carry
		// the changes for that object, in the form "1000 speed[40]". Reply-style lines are
		// rewritten into the same shape before they are checked.
		if (log) System.out.println("ECOS.handleIncomingEvent (RC=" + eventRC + "): " + eventAsLines[0]);
		
		// An event needs a well-formed header and at least one line after it; otherwise it is
		// ignored.
		if (!eventAsLines[0].startsWith("<EVENT ") || !eventAsLines[0].endsWith(">") || eventAsLines.length <= 1)
			return;
		
		try {
			// get the object id from the first line
			int lLoop, objId = Integer.valueOf(eventAsLines[0].substring(7, eventAsLines[0].length()-1));
			if (log) System.out.println("  ObjId for Event: " + objId);
			if (objId <= 0) return;
			
			// Each data line's first word must equal this text, so the line belongs to the event's
			// object.
			String shouldStart = "" + objId;
			for (lLoop=1; lLoop<eventAsLines.length; lLoop++)
				{
				// a reply line carries the objid followed by a comma and then the info
				if (eventAsLines[lLoop].startsWith("<REPLY "))
					{
					// Example: "<REPLY get(1000, speed[40])>" is cut from just after the '(' to
					// "1000, speed[40])>", and the trailing ")>" is then removed. That leaves
					// "1000, speed[40]", whose first word is "1000,".
					int p = eventAsLines[lLoop].indexOf("("+objId+",");
					if (p > 0)
						eventAsLines[lLoop] = eventAsLines[lLoop].substring(p+1);
					// strip a trailing ')>' from the line
					if (eventAsLines[lLoop].charAt(eventAsLines[lLoop].length()-2) == ')' &&
						eventAsLines[lLoop].charAt(eventAsLines[lLoop].length()-1) == '>')
						eventAsLines[lLoop] = eventAsLines[lLoop].substring(0, eventAsLines[lLoop].length()-2);

					// Reply lines carry a comma after the id, so the expected first word gains a
					// comma. This happens once for each REPLY line met.
					shouldStart = shouldStart + ",";
					}

				String[] words = eventAsLines[lLoop].split(" ");
				
				// End lines are skipped, and lines with a single word or the wrong first word are
				// only logged.
				if (eventAsLines[lLoop].startsWith("<END "))
					{}	// nothing to be done at the moment
				else if (words.length <= 1)
					System.out.println("    - WARNING: unexpected info received for object " + objId + " - " + eventAsLines[lLoop]);
				else if (words[0].compareTo(shouldStart) != 0)
					System.out.println("    - WARNING: unexpected info received for object " + objId + " - " + eventAsLines[lLoop] + " - objId different from expected (" + shouldStart + ")");
				else
					{
					if (log) System.out.println("    - process information received relating to object " + objId + " - " + words[1] +
							" len=" + words.length + " (normally 2)");

					// Object 1 changes only the power state: STOP turns it off and GO turns it on.
					// Any other status is logged, and a line with no status field is dropped by
					// the catch.
					if (objId == 1)	// "object id 1" - a system message
						{
						// this will normally be "GO" for power on or "STOP" for power off
						try
							{
							// get the event parm
							String parmStatus = getStringParm("status", eventAsLines[lLoop]);
							
							// do something if we can...
							if (parmStatus == null || parmStatus.length() <= 0)
								{}	// ignore the message
							else if (parmStatus.compareTo("STOP") == 0)
								{
								// power is now off, so set that and change status on screen
								dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
								dccSystem.updateUnitUI();
								}
							else if (parmStatus.compareTo("GO") == 0)
								{
								// power is now on, so set that and change status on screen
								dccSystem.setPowerState(DCCSystem.POWER_STATE_ON);
								dccSystem.updateUnitUI();
								}
							else
								System.out.println("WARNING: system status event received with unknown status value: " + parmStatus);
							}
						catch (Exception e) {}	// just ignore
						}
					else
						{
						if (log) System.out.println("    - info received relating to object " + objId + " - " + words[1]);
						// Other objects update a loco state only when one is returned. The second
						// word chooses the field, and checking func[ before funcset[ is not a
						// problem because "funcset[" does not start with "func[".
						DCCLocoState lState = DCCLocoState.findOrAddLocoState(objId, false);
						if (lState == null) {}	// we don't know about this loco so just ignore this
						else if (words[1].startsWith("speed["))
							try {
								int speed = getIntParm("speed", eventAsLines[lLoop]);
								// Speeds outside 0..127 are dropped without a message.
								if (speed >= 0 && speed <= 127)
									{
									lState.setSpeed(speed, false);
									if (log) System.out.println("    - speed set, lState now: " + lState);
									}
								}
							catch (Exception e) {}
						else if (words[1].startsWith("dir["))
							try {
								int dir = getIntParm("dir", eventAsLines[lLoop]);
								// Direction 0 is forward ('F') and 1 is backward ('B'); any other
								// value only logs.
								if (dir == 0) lState.setDirection('F', false);
								else if (dir == 1) lState.setDirection('B', false);
								if (log) System.out.println("    - dir set, lState now: " + lState);
								}
							catch (Exception e) {}
						else if (words[1].startsWith("func["))
							try {
								String funcChg = getStringParm("func", eventAsLines[lLoop]);
								if (funcChg != null && funcChg.length() > 0)
									{
									String[] funcWords = funcChg.split(",");
									// Example: func[3,1] gives funcChg "3,1", so function 3 is set
									// to 'Y'. The parts are trimmed, so "3, 1" gives the same
									// result. Anything other than exactly two parts is ignored.
									if (funcWords != null && funcWords.length == 2)
										{
										int funcNum = Integer.valueOf(funcWords[0].trim());
										int funcState = Integer.valueOf(funcWords[1].trim());
										if (funcNum >= 0 && funcNum <= 29 && funcState >= 0 && funcState <= 1)
											{
											char onOrOff = 'N';
											if (funcState == 1) onOrOff = 'Y';
											lState.setSingleFKey(funcNum, onOrOff, false);
											if (log) System.out.println("    - fkey set, lState now: " + lState);
											}
										}
									}
								}
							catch (Exception e) {}
						else if (words[1].startsWith("funcset["))
							try {
								String allFuncs = getStringParm("funcset", eventAsLines[lLoop]);
								// funcset is a 29-character string of digits in which '1' means
								// on. For example, "1000…0" stores 'Y' for F0 and 'N' for the
								// rest. A string of any other length is ignored.
								if (allFuncs != null && allFuncs.length() == 29)
									{
									String fKeys = "";
									for (int i=0; i<29; i++)
										if (allFuncs.charAt(i) == '1')
											fKeys = fKeys + 'Y';
										else
											fKeys = fKeys + 'N';
									lState.setFKeys(fKeys, false);
									if (log) System.out.println("    - funcset set, lState now: " + lState);
									}
								}
							catch (Exception e) {}
						else if (words[1].startsWith("control["))
							{
							// "control[" is 8 characters long, so substring(7) logs the value
							// together with its brackets; no state is changed.
							if (log) System.out.println("    - control: " + words[1].substring(7));
							}
						}
					}
				}
			}
		catch (Exception e)
			{
			// A parse error that escapes the inner catches, such as a bad header id, lands here.
			// Any lines after the one that failed are left unprocessed.
			System.out.println("ERROR: ECOS.handleIncomingEvent - " + e);
			}
		}
	
	// query the ECOS for info about the specific loco
	public int queryLocoState(DCCLocoState lState, int ecosObjId)
		{
		// Reads speed, dir and funcset for the object and writes them into the lState passed in;
		// no lookup is done. It returns -1 only when checkWeAreUp fails, and 0 whether or not a
		// usable reply came back.
		if (log) System.out.println("ECOS.queryLocoState(" + ecosObjId + ")");
		if (!checkWeAreUp(ecosObjId, "queryLocoState", OBJ_REQD)) return -1;
		
		byte tcpSend[] = TCPSocket.convertStringToBytes("get(" + ecosObjId + ", speed, dir, funcset)");
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		// if reply was received, update the loco state
		if (TCPSocket.replyIncludedRC == 0 && TCPSocket.replyAsLines != null && TCPSocket.replyAsLines.length > 0)
			{
			int lLoop;
			// Each line is matched by the leading space before the field name, which puts the
			// object id in front. Only the first matching branch handles a line, tested in the
			// order speed, dir, func, funcset.
			for (lLoop=0; lLoop<TCPSocket.replyAsLines.length; lLoop++)
				if (TCPSocket.replyAsLines[lLoop].indexOf(" speed[") > 0)
					{
					if (log) System.out.println("RECV from specific loco query objId: " + ecosObjId + " speed: " + TCPSocket.replyAsLines[lLoop]);
					try {
						int speed = getIntParm("speed", TCPSocket.replyAsLines[lLoop]);
						if (speed >= 0 && speed <= 127)
							{
							lState.setSpeed(speed, false);
							if (log) System.out.println("    - speed recvd, lState now: " + lState);
							}
						}
					catch (Exception e) {}
					}
				else if (TCPSocket.replyAsLines[lLoop].indexOf(" dir[") > 0)
					{
					if (log) System.out.println("RECV from specific loco query objId: " + ecosObjId + " dir: " + TCPSocket.replyAsLines[lLoop]);
					try {
						int dir = getIntParm("dir", TCPSocket.replyAsLines[lLoop]);
						if (dir == 0) lState.setDirection('F', false);
						else if (dir == 1) lState.setDirection('B', false);
						if (log) System.out.println("    - dir recvd, lState now: " + lState);
						}
					catch (Exception e) {}
					}
				else if (TCPSocket.replyAsLines[lLoop].indexOf(" func[") > 0)
					{
					if (log) System.out.println("RECV from specific loco query objId: " + ecosObjId + " func: " + TCPSocket.replyAsLines[lLoop]);
					try {
						String funcChg = getStringParm("func", TCPSocket.replyAsLines[lLoop]);
						if (funcChg != null && funcChg.length() > 0)
							{
							String[] funcWords = funcChg.split(",");
							if (funcWords != null && funcWords.length == 2)
								{
								int funcNum = Integer.valueOf(funcWords[0].trim());
								int funcState = Integer.valueOf(funcWords[1].trim());
								if (funcNum >= 0 && funcNum <= 29 && funcState >= 0 && funcState <= 1)
									{
									char onOrOff = 'N';
									if (funcState == 1) onOrOff = 'Y';
									lState.setSingleFKey(funcNum, onOrOff, false);
									if (log) System.out.println("    - fkey recvd, lState now: " + lState);
									}
								}
							}
						}
					catch (Exception e) {}
					}
				else if (TCPSocket.replyAsLines[lLoop].indexOf(" funcset[") > 0)
					{
					if (log) System.out.println("RECV from specific loco query objId: " + ecosObjId + " funcset: " + TCPSocket.replyAsLines[lLoop]);
					try {
						String allFuncs = getStringParm("funcset", TCPSocket.replyAsLines[lLoop]);
						if (allFuncs != null && allFuncs.length() == 29)
							{
							String fKeys = "";
							for (int i=0; i<29; i++)
								if (allFuncs.charAt(i) == '1')
									fKeys = fKeys + 'Y';
								else
									fKeys = fKeys + 'N';
							lState.setFKeys(fKeys, false);
							if (log) System.out.println("    - funcset recvd, lState now: " + lState);
							}
						}
					catch (Exception e) {}
					}
			return 0;
			}
		else
			return 0;
		}

	// check we are up
	private boolean checkWeAreUp(int ecosObjId, String who, boolean objReqd)
		{
		// Checks run in order: no socket, connection down, then an object id below 1 when one is
		// required. Each failure stores its message in latestCommMsg as well as printing it.
		// Example: setCurrentFKeys with id 0 fails the third check.
		if (DCCSystem.tcpSocket == null)
			{
			DCCSystem.latestCommMsg = "ERROR: ECOS." + who + " - no socket";
			System.out.println(DCCSystem.latestCommMsg);
			return false;
			}
		else if (!DCCSystem.tcpSocket.isConnectionUp())
			{
			DCCSystem.latestCommMsg = "ERROR: ECOS." + who + " - not connected";
			System.out.println(DCCSystem.latestCommMsg);
			return false;
			}
		else if (objReqd && ecosObjId < 1)
			{
			DCCSystem.latestCommMsg = "ERROR: ECOS." + who + " - loco has no ECOS Object Id defined - cannot complete";
			System.out.println(DCCSystem.latestCommMsg);
			return false;
			}
		return true;
		}
	
	// get a cv value from the ECOS (either on main or programming track)
	// if POM, then pomAddr holds the Address (ie loco or accessory) only and not an objectId
	public int getCVValue(int ecosObjId, int cvNum, boolean isFirstItem, boolean isLastItem, boolean pom, int pomAddr)
		{
		// Takes one of three paths: paged POM for CV numbers above 999, plain POM, or the
		// programming track. It returns the value 0..255, -1 on a failed or bad read, -2 when no
		// reply line matched, or the wait channel's nonzero code. isFirstItem and isLastItem let a
		// batch of programming-track reads take the track once and release it once.
		if (log) System.out.println("ECOS.getCVValue(" + ecosObjId + ", CV#" + cvNum + " isFirst=" + isFirstItem + " isLast=" + isLastItem + ")");
		int rc;
		
		// No object id is needed here, because POM works by pomAddr and the programming track is a
		// fixed object.
		if (!checkWeAreUp(ecosObjId, "getCVValue", OBJ_NOT_REQD)) return -1;

		// ****************************************
		// **** POM ***************************
		// ****************************************
		if (pom)
			{
			if (cvNum > 999)
				{
				// split the CV number into page (CV#31), page index (CV#32) and CV within the page
				int cv31 = cvNum / 1000000;
				int cv32 = ((cvNum - (cv31 * 1000000)) / 1000);
				int cvNumPaged = cvNum - ((cv31 * 1000000) + (cv32 * 1000));
				
				byte[] tcpSend;
				
				// get the POM
				System.out.println("requesting POM...");
				// Object 7 is requested before any POM command is sent to it.
				tcpSend = TCPSocket.convertStringToBytes("request(7,view)");
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				
				// set the page and page index values
				System.out.println("write CV#31 on POM...");
				String msgTxt = "set(7,mode[writedccpomloco],addr[" + pomAddr + "],cv[31," + cv31 + "])";
				tcpSend = TCPSocket.convertStringToBytes(msgTxt);
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				System.out.println("write CV#32 on POM...");
				msgTxt = "set(7,mode[writedccpomloco],addr[" + pomAddr + "],cv[32," + cv32 + "])";
				tcpSend = TCPSocket.convertStringToBytes(msgTxt);
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);

				// get the cv
				System.out.println("read CV on POM...");
				// The match is registered before the read command is sent, so the result event
				// arriving after the send can be caught by doWait2. Only lines starting with, for
				// example, "7 cv[234," count.
				TCPSocket.setupWaitForEvent2("7", "7 cv[" + cvNumPaged + ",");
				msgTxt = "set(7,mode[readdccpomloco],addr[" + pomAddr + "],cv[" + cvNumPaged + "])";
				tcpSend = TCPSocket.convertStringToBytes(msgTxt);
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				TCPSocket.doWait2();
				if (TCPSocket.waitEvent2RC != 0)
					{
					System.out.println("ERROR: ECOS.waitForCVReadEventPOM[paged] - failed waiting for response RC=" + TCPSocket.waitEvent2RC);
					// The page registers are reset and the POM released on every exit path,
					// including failures.
					resetPagedPOM(pomAddr);
					return TCPSocket.waitEvent2RC;
					}
				else if (TCPSocket.waitingForEvent2Lines == null || TCPSocket.waitingForEvent2Lines.length == 0)
					{
					System.out.println("ERROR: ECOS.waitForCVReadEventPOM[paged] - failed getting response for CV read");
					resetPagedPOM(pomAddr);
					return -1;
					}

				// we should be able to parse this now!
				int cvVal = -2;
				if (TCPSocket.waitingForEvent2Lines != null && TCPSocket.waitingForEvent2Lines.length > 0)
					{
					String lookingFor = "7 cv[" + cvNumPaged + ",";
					for (int lLoop=0; lLoop<TCPSocket.waitingForEvent2Lines.length; lLoop++)
						{
						//string starts with the CV
						if (TCPSocket.waitingForEvent2Lines[lLoop].startsWith(lookingFor))
							try {
								String result = getStringParm("cv", TCPSocket.waitingForEvent2Lines[lLoop]);
								String[] words = result.split(",");
								if (words.length != 3)
									{
									System.out.println("ERROR: ECOS.getCVValuePOM[paged] - read failed - " + TCPSocket.waitingForEvent2Lines[lLoop]);
									cvVal = -1;
									break;
									}
								else if (words[2].compareTo("ok") != 0)
									{
									System.out.println("ERROR: ECOS.getCVValuePOM[paged] - read not OK - " + TCPSocket.waitingForEvent2Lines[lLoop]);
									cvVal = -1;
									break;
									}
								else
									try
										{
										cvVal = Integer.valueOf(words[1]);
										if (cvVal >= 0 && cvVal <= 255)
											break;
										else
											{
											System.out.println("ERROR: ECOS.getCVValuePOM[paged] - read gave out of bounds value - " + TCPSocket.waitingForEvent2Lines[lLoop]);
											cvVal = -1;
											break;
											}
										}
									catch (Exception e2)
										{
										System.out.println("ERROR: ECOS.getCVValuePOM[paged] - read gave non-numeric result - " + TCPSocket.waitingForEvent2Lines[lLoop]);
										cvVal = -1;
										break;
										}
								}
							catch (Exception e) {}
						}
					}
				
				// reset POMs, even if we get an invalid reading from the ECOS
				resetPagedPOM(pomAddr);
				// cvVal is still -2 only when no line started with the expected prefix.
				if (cvVal < 0 && cvVal == -2)
					System.out.println("ERROR: ECOS.getCVValuePOM[paged] - read error");
				
				if (log) System.out.println("ECOS.getCVValuePOM[paged] - came back with value " + cvVal);
				return cvVal;
				}
			else
				{
				// Same as the paged path, but it asks for the CV number directly and only needs to
				// release object 7 afterwards.
				byte[] tcpSend;
				
				// get the POM
				System.out.println("requesting POM...");
				tcpSend = TCPSocket.convertStringToBytes("request(7,view)");
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				
				// get the cv
				System.out.println("read CV on POM...");
				TCPSocket.setupWaitForEvent2("7", "7 cv[" + cvNum + ",");
				String msgTxt = "set(7,mode[readdccpomloco],addr[" + pomAddr + "],cv[" + cvNum + "])";
				tcpSend = TCPSocket.convertStringToBytes(msgTxt);
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				TCPSocket.doWait2();
				if (TCPSocket.waitEvent2RC != 0)
					{
					System.out.println("ERROR: ECOS.waitForCVReadEventPOM - failed waiting for response RC=" + TCPSocket.waitEvent2RC);
					// Object 7 is released before returning on error, because the reset helper is
					// used only on the paged path.
					DCCSystem.tcpSocket.send(TCPSocket.convertStringToBytes("release(7,view)"), TCPSocket.WAIT_FOR_REPLY);
					return TCPSocket.waitEvent2RC;
					}
				else if (TCPSocket.waitingForEvent2Lines == null || TCPSocket.waitingForEvent2Lines.length == 0)
					{
					System.out.println("ERROR: ECOS.waitForCVReadEventPOM - failed getting response for CV read");
					DCCSystem.tcpSocket.send(TCPSocket.convertStringToBytes("release(7,view)"), TCPSocket.WAIT_FOR_REPLY);
					return -1;
					}

				// we should be able to parse this now!
				int cvVal = -2;
				if (TCPSocket.waitingForEvent2Lines != null && TCPSocket.waitingForEvent2Lines.length > 0)
					{
					String lookingFor = "7 cv[" + cvNum + ",";
					for (int lLoop=0; lLoop<TCPSocket.waitingForEvent2Lines.length; lLoop++)
						{
						//string starts with the CV
						if (TCPSocket.waitingForEvent2Lines[lLoop].startsWith(lookingFor))
							try {
								String result = getStringParm("cv", TCPSocket.waitingForEvent2Lines[lLoop]);
								String[] words = result.split(",");
								if (words.length != 3)
									{
									System.out.println("ERROR: ECOS.getCVValuePOM - read failed - " + TCPSocket.waitingForEvent2Lines[lLoop]);
									cvVal = -1;
									break;
									}
								else if (words[2].compareTo("ok") != 0)
									{
									System.out.println("ERROR: ECOS.getCVValuePOM - read not OK - " + TCPSocket.waitingForEvent2Lines[lLoop]);
									cvVal = -1;
									break;
									}
								else
									try
										{
										cvVal = Integer.valueOf(words[1]);
										if (cvVal >= 0 && cvVal <= 255)
											break;
										else
											{
											System.out.println("ERROR: ECOS.getCVValuePOM - read gave out of bounds value - " + TCPSocket.waitingForEvent2Lines[lLoop]);
											cvVal = -1;
											break;
											}
										}
									catch (Exception e2)
										{
										System.out.println("ERROR: ECOS.getCVValuePOM - read gave non-numeric result - " + TCPSocket.waitingForEvent2Lines[lLoop]);
										cvVal = -1;
										break;
										}
								}
							catch (Exception e) {}
						}
					}
				System.out.println("releasing POM...");
				tcpSend = TCPSocket.convertStringToBytes("release(7,view)");
				// The release is sent whether or not the read succeeded.
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				if (cvVal < 0 && cvVal == -2)
					System.out.println("ERROR: ECOS.getCVValuePOM - read error");
				
				if (log) System.out.println("ECOS.getCVValuePOM - came back with value " + cvVal);
				return cvVal;
				}
			}
		else
			{
			// programming track
			if (cvNum > 999)
				{
				// paged CV values are not supported on the programming track
				DCCSystem.latestCommMsg = "ERROR: ECOS.getCVValue - paged CVs (>999) not supported for ECOS on the programming track";
				System.out.println(DCCSystem.latestCommMsg);
				return -1;
				}
				
			// On the first item of a batch, the prog-status wait is registered and request(5,view)
			// is sent. The wait itself happens only after the read command below has also been
			// sent.
			if (isFirstItem)
				// ask for the programming track; its availability is checked after the command is sent
				setUpWaitForProgTrackAvailability();

			// register to be interested in the CV reply from the ECOS
			TCPSocket.setupWaitForEvent2("5", "5 cv[" + cvNum + ",");

			// now let's go
			byte tcpSend[] = TCPSocket.convertStringToBytes("set(5,mode[readdccdirect],cv[" + cvNum + "])");
			// Example: cvNum 8 sends set(5,mode[readdccdirect],cv[8]), and only lines starting
			// with "5 cv[8," are awaited.
			DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				
			if (isFirstItem)
				{
				// The track is held only when prog-status 1 is seen. On failure the pending CV
				// wait is cleared and -1 is returned without a release.
				rc = waitForProgTrackAvailability();
				if (rc != 0)
					{
					System.out.println("ERROR: ECOS.getCVValue - never obtained programming track");
					TCPSocket.clearEvent2Wait();
					return -1;
					}
				}
	
			// just wait for result
			TCPSocket.doWait2();
			if (TCPSocket.waitEvent2RC != 0)
				{
				System.out.println("ERROR: ECOS.waitForCVReadEvent - failed waiting for response RC=" + TCPSocket.waitEvent2RC);
				// Failures release the track only on the last item, so the middle items of a batch
				// keep it.
				if (isLastItem) releaseProgTrack();
				return TCPSocket.waitEvent2RC;
				}
			else if (TCPSocket.waitingForEvent2Lines == null || TCPSocket.waitingForEvent2Lines.length == 0)
				{
				System.out.println("ERROR: ECOS.waitForCVReadEvent - failed getting response for CV read");
				if (isLastItem) releaseProgTrack();
				return -1;
				}

			// we should be able to parse this now!
			int cvVal = -2;
			// Parsing follows the POM paths: 5 cv[8,3,ok] gives 3.
			if (TCPSocket.waitingForEvent2Lines != null && TCPSocket.waitingForEvent2Lines.length > 0)
				{
				String lookingFor = "5 cv[" + cvNum + ",";
				for (int lLoop=0; lLoop<TCPSocket.waitingForEvent2Lines.length; lLoop++)
					{
					//string starts with the CV
					if (TCPSocket.waitingForEvent2Lines[lLoop].startsWith(lookingFor))
						try {
							String result = getStringParm("cv", TCPSocket.waitingForEvent2Lines[lLoop]);
							String[] words = result.split(",");
							if (words.length != 3)
								{
								System.out.println("ERROR: ECOS.getCVValue - read failed - " + TCPSocket.waitingForEvent2Lines[lLoop]);
								cvVal = -1;
								break;
								}
							else if (words[2].compareTo("ok") != 0)
								{
								System.out.println("ERROR: ECOS.getCVValue - read not OK - " + TCPSocket.waitingForEvent2Lines[lLoop]);
								cvVal = -1;
								break;
								}
							else
								try
									{
									cvVal = Integer.valueOf(words[1]);
									if (cvVal >= 0 && cvVal <= 255)
										break;
									else
										{
										System.out.println("ERROR: ECOS.getCVValue - read gave out of bounds value - " + TCPSocket.waitingForEvent2Lines[lLoop]);
										cvVal = -1;
										break;
										}
									}
								catch (Exception e2)
									{
									System.out.println("ERROR: ECOS.getCVValue - read gave non-numeric result - " + TCPSocket.waitingForEvent2Lines[lLoop]);
									cvVal = -1;
									break;
									}
						}
						catch (Exception e) {}
					}
				}

			// The result of the release is not checked; the read value is returned regardless.
			if (isLastItem)
				releaseProgTrack();
			if (cvVal < 0 && cvVal == -2)
				System.out.println("ERROR: ECOS.getCVValue - read error");
			
			if (log) System.out.println("ECOS.getCVValue - came back with value " + cvVal);
			return cvVal;
			}	// programming track
		}
	
	// reset the page and page index values to 0 and release the POM
	private void resetPagedPOM(int pomAddr)
		{
		// Writes 0 to CV31 and CV32 so the decoder leaves paged mode, then gives up object 7. Each
		// send waits for a reply, but the replies are not examined.
		System.out.println("reset CV#31 on POM...");
		byte[] tcpSend = TCPSocket.convertStringToBytes("set(7,mode[writedccpomloco],addr[" + pomAddr + "],cv[31,0])");
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		System.out.println("reset CV#32 on POM...");
		tcpSend = TCPSocket.convertStringToBytes("set(7,mode[writedccpomloco],addr[" + pomAddr + "],cv[32,0])");
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		System.out.println("releasing POM...");
		tcpSend = TCPSocket.convertStringToBytes("release(7,view)");
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		}
	
	// release the programming track for use
	private int releaseProgTrack()
		{
		// register to be interested in the programming track status event that should follow
		TCPSocket.setupWaitForEvent("1", "1 prog-status[");

		// now let's go
		byte tcpSend[] = TCPSocket.convertStringToBytes("release(5,view)");
		// The prog-status wait is registered before release(5,view) goes out. Success needs a "1
		// prog-status[0]" line; otherwise the method returns -1 or the wait's nonzero code.
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);

		// just wait for result
		TCPSocket.doWait();
		if (TCPSocket.waitEventRC != 0)
			{
			System.out.println("ERROR: ECOS.releaseProgTrack - failed releasing programming track RC=" + TCPSocket.waitEventRC);
			return TCPSocket.waitEventRC;
			}
		else if (TCPSocket.waitingForEventLines == null || TCPSocket.waitingForEventLines.length == 0)
			{
			System.out.println("ERROR: ECOS.releaseProgTrack - failed getting response for programming track release");
			return -1;
			}

		// a prog-status of 0 means the track was released
		boolean isOk = false;
		for (int lLoop=0; lLoop<TCPSocket.waitingForEventLines.length; lLoop++)
			if (TCPSocket.waitingForEventLines[lLoop].startsWith("1 prog-status["))
				try {
					String progStatus = getStringParm("prog-status", TCPSocket.waitingForEventLines[lLoop]);
					if (progStatus.compareTo("0") == 0)
						{
						isOk = true;
						break;
						}
					}
				catch (Exception e) {}

		if (!isOk)
			{
			System.out.println("ERROR: ECOS.releaseProgTrack - programming track did not respond as expected");
			return -1;
			}
		else
			return 0;
		}

	// set up to wait for the info on that the programming track is available
	private void setUpWaitForProgTrackAvailability()
		{
		// register to be interested in the programming track status event that should follow
		TCPSocket.setupWaitForEvent("1", "1 prog-status[");

		// now let's go - ask for the programming track
		byte tcpSend[] = TCPSocket.convertStringToBytes("request(5,view)");
		// Only sends the request and does not wait. waitForProgTrackAvailability must follow it
		// later, after the CV command has also been sent, to collect the prog-status event.
		DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
		return;
		}
		
	private int waitForProgTrackAvailability()
		{
		// just wait for result
		TCPSocket.doWait();
		// Blocks on the first wait channel, which setUpWaitForProgTrackAvailability armed. It
		// succeeds only if a "1 prog-status[1]" line arrived.
		if (TCPSocket.waitEventRC != 0)
			{
			System.out.println("ERROR: ECOS.waitForProgTrackAvailability - failed waiting for programming track RC=" + TCPSocket.waitEventRC);
			return TCPSocket.waitEventRC;
			}
		else if (TCPSocket.waitingForEventLines == null || TCPSocket.waitingForEventLines.length == 0)
			{
			System.out.println("ERROR: ECOS.waitForProgTrackAvailability - failed getting response for programming track");
			return -1;
			}

		// a prog-status of 1 means the track is ours
		boolean isOk = false;
		for (int lLoop=0; lLoop<TCPSocket.waitingForEventLines.length; lLoop++)
			if (TCPSocket.waitingForEventLines[lLoop].startsWith("1 prog-status["))
				try {
					String progStatus = getStringParm("prog-status", TCPSocket.waitingForEventLines[lLoop]);
					if (progStatus.compareTo("1") == 0)
						{
						isOk = true;
						break;
						}
					}
				catch (Exception e) {}

		if (!isOk)
			{
			System.out.println("ERROR: ECOS.waitForProgTrackAvailability - programming track did not respond as expected");
			return -1;
			}

		System.out.println("ECOS.waitForProgTrackAvailability - OK");
		return 0;
		}
	
	// set a cv value on the ECOS (either on main or programming track)
	// if POM, then pomAddr holds the Address (ie loco or accessory) only and not an objectId
	public int writeCVValue(int ecosObjId, int cvNum, int value, boolean isFirstItem, boolean isLastItem, boolean pom, int pomAddr)
		{
		// Unlike getCVValue, an object id is required here, so an id below 1 stops even a POM
		// write. Both POM paths return 0 without reading the replies. Only the programming-track
		// path checks the echoed result.
		if (log) System.out.println("ECOS.writeCVValue(" + ecosObjId + ", CV#" + cvNum + "=" + value +
				" pom=" + pom + " pomAddr=" + pomAddr + ")");
		byte tcpSend[];
		int rc;
		
		if (!checkWeAreUp(ecosObjId, "writeCVValue", OBJ_REQD)) return -1;

		if (pom)
			{
			if (cvNum > 999)
				{
				// split out the page and page index values
				int cv31 = cvNum / 1000000;
				int cv32 = ((cvNum - (cv31 * 1000000)) / 1000);
				int cvNumPaged = cvNum - ((cv31 * 1000000) + (cv32 * 1000));
				System.out.println("requesting POM...");
				tcpSend = TCPSocket.convertStringToBytes("request(7,view)");
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);

				// set the page and page index values
				System.out.println("write CV#31 on POM...");
				String msgTxt = "set(7,mode[writedccpomloco],addr[" + pomAddr + "],cv[31," + cv31 + "])";
				tcpSend = TCPSocket.convertStringToBytes(msgTxt);
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				System.out.println("write CV#32 on POM...");
				msgTxt = "set(7,mode[writedccpomloco],addr[" + pomAddr + "],cv[32," + cv32 + "])";
				tcpSend = TCPSocket.convertStringToBytes(msgTxt);
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);

				// now set the cv
				System.out.println("write CV on POM...");
				msgTxt = "set(7,mode[writedccpomloco],addr[" + pomAddr + "],cv[" + cvNumPaged + "," + value + "])";
				tcpSend = TCPSocket.convertStringToBytes(msgTxt);
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);

				// and then set page and page index values to something sensible - ie both 0 to revert to non-paged mode
				resetPagedPOM(pomAddr);
				return 0;
				}
			else
				{
				System.out.println("requesting POM...");
				tcpSend = TCPSocket.convertStringToBytes("request(7,view)");
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				
				// now set the cv
				System.out.println("write CV on POM...");
				// Example: pomAddr 3, CV 29 and value 6 give
				// set(7,mode[writedccpomloco],addr[3],cv[29,6]).
				String msgTxt = "set(7,mode[writedccpomloco],addr[" + pomAddr + "],cv[" + cvNum + "," + value + "])";
				tcpSend = TCPSocket.convertStringToBytes(msgTxt);
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				System.out.println("releasing POM...");
				tcpSend = TCPSocket.convertStringToBytes("release(7,view)");
				DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				return 0;
				}
			}
		else
			{
			// As with reads, paged CV numbers are refused on the programming track.
			if (cvNum > 999)
				{
				// paged CV values are not supported on the programming track
				DCCSystem.latestCommMsg = "ERROR: ECOS.writeCVValue - paged CVs (>999) not supported for ECOS on the programming track";
				System.out.println(DCCSystem.latestCommMsg);
				return -1;
				}

			if (isFirstItem)
				// ask for the programming track; its availability is checked after the command is sent
				setUpWaitForProgTrackAvailability();

			// register to be interested in the CV reply from the ECOS
			TCPSocket.setupWaitForEvent2("5", "5 cv[" + cvNum + "," + value + ",");

			// now let's go
			tcpSend = TCPSocket.convertStringToBytes("set(5,mode[writedccdirect],cv[" + cvNum + "," + value + "])");
			DCCSystem.tcpSocket.send(tcpSend, TCPSocket.WAIT_FOR_REPLY);
				
			if (isFirstItem)
				{
				// The same ordering as the read path applies: the track is requested, the write is
				// sent, and only then is the track's availability awaited.
				rc = waitForProgTrackAvailability();
				if (rc != 0)
					{
					System.out.println("ERROR: ECOS.setCVValue - never obtained programming track");
					TCPSocket.clearEvent2Wait();
					return -1;
					}
				}
			
			// just wait for result
			TCPSocket.doWait2();
			if (TCPSocket.waitEvent2RC != 0)
				{
				System.out.println("ERROR: ECOS.waitForCVWriteEvent - failed waiting for response RC=" + TCPSocket.waitEvent2RC);
				if (isLastItem) releaseProgTrack();
				return TCPSocket.waitEvent2RC;
				}
			else if (TCPSocket.waitingForEvent2Lines == null || TCPSocket.waitingForEvent2Lines.length == 0)
				{
				System.out.println("ERROR: ECOS.waitForCVWriteEvent - failed getting response for CV write");
				if (isLastItem) releaseProgTrack();
				return -1;
				}

			// we should be able to parse this now!
			rc = -2;
			// rc stays -2 when no line matched. It becomes 0 when the third part is "ok" and -1
			// for a malformed or rejected result. Example: 5 cv[8,3,ok] gives 0.
			if (TCPSocket.waitingForEvent2Lines != null && TCPSocket.waitingForEvent2Lines.length > 0)
				{
				String lookingFor = "5 cv[" + cvNum + "," + value + ",";
				for (int lLoop=0; lLoop<TCPSocket.waitingForEvent2Lines.length; lLoop++)
					{
					//string starts with the CV/value
					if (TCPSocket.waitingForEvent2Lines[lLoop].startsWith(lookingFor))
						try {
							String result = getStringParm("cv", TCPSocket.waitingForEvent2Lines[lLoop]);
							String[] words = result.split(",");
							if (words.length != 3)
								{
								System.out.println("ERROR: ECOS.setCVValue - write failed - " + TCPSocket.waitingForEvent2Lines[lLoop]);
								rc = -1;
								break;
								}
							else if (words[2].compareTo("ok") != 0)
								{
								System.out.println("ERROR: ECOS.setCVValue - write not OK - " + TCPSocket.waitingForEvent2Lines[lLoop]);
								rc = -1;
								break;
								}
							else
							// got it!
								{
								rc = 0;
								}
							}
						catch (Exception e) {}
					}
				}

			// The track is released only after the last item of a batch, whatever rc is.
			if (isLastItem)
				releaseProgTrack();
			if (rc < 0 && rc == -2)
				System.out.println("ERROR: ECOS.setCVValue - write error");
			
			if (log) System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ECOS.setCVValue - came back with rc " + rc);
			return rc;
			}	// programming track
		}
	}
