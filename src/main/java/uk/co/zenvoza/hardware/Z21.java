/*
 * Drives a DCC command station over UDP by building X-Bus style byte frames and sending them
 * through the shared static DCCSystem.udpSocket. Request/response operations arm one to three
 * expected-reply patterns with UDPSocket.setupWaitForEvent* before sending, then block in
 * UDPSocket.doWait and read UDPSocket.waitEventRC. Each X-Bus frame sent here ends with an XOR
 * byte filled by setXBusXOR. connect must run first: it creates the socket, hands it a reference
 * to this object, queries the status and may start a periodic status poll on the SWT display
 * timer. Unsolicited frames reach handleIncomingEvent, which updates power and loco state; results
 * go back as int codes plus the shared DCCSystem.latestCommMsg.
 */
package uk.co.zenvoza.hardware;

import java.util.Calendar;

import org.eclipse.swt.widgets.Display;

import uk.co.zenvoza.util.Util;

public class Z21 {

	/**
	 * Receives every power-state and connected-state change made here, each power change followed
	 * by updateUnitUI so the display follows.
	 */
	private DCCSystem dccSystem;
	/**
	 * Static, so one switch covers all instances; it gates only the trace output, while ERROR
	 * messages are printed regardless.
	 */
	private static boolean log = true;
	
	/**
	 * Written only in connect (reset to 0) and startRegularStateQueryTimer (set to the start
	 * time); the poll timer compares the current time against it.
	 */
	private long lastUpdateTS;

	public Z21 (DCCSystem dccSystem) {
		this.dccSystem = dccSystem;
	}
	
	///////////////////////////////////////////////////////////////////////
	// Z21 commands - DCC Stop / Start
	public int setLayoutPower (boolean desiredPowerState) {
		// Returns 0 once a power reply is matched and DCCSystem updated, the wait's RC when
		// nothing matches, or -1 when the link is down or the reply's DB0 is not 0, 1 or 2.
		if (log) System.out.println("Z21.setLayoutPower("+desiredPowerState+")");
		if (!checkWeAreUp("setLayoutPower", true)) return -1;
		byte [] xDataWait = new byte[3];
		xDataWait[0] = (byte)0x61;	// X-Header
		xDataWait[1] = (byte)0x00;
		xDataWait[2] = (byte)0x00;
		// Armed before the send so a reply arriving straight after it can still be matched; the
		// pattern string has one character per data byte of the expected frame (three here).
		UDPSocket.setupWaitForEvent(new Z21Msg(0x07, 0x40, 0x61, 0x00, xDataWait), "Y??");
		int xHdr = (byte)(desiredPowerState ? 0x21 : 0x21);
		// DB0 0x81 is sent when power is wanted on and 0x80 when off.
		int xDB0 = desiredPowerState ? 0x81 : 0x80;
		byte [] xData = new byte[3];
		xData[0] = (byte)xHdr;	// X-Header
		xData[1] = (byte)xDB0;
		// Example: 0x21 ^ 0x81 = 0xA0, so the on request goes out as 21 81 A0.
		xData[2] = setXBusXOR(xData);
		// The first argument is four plus the data length, as in every frame this class sends with
		// data: 3 + 4 = 7 here.
		Z21Msg msg = new Z21Msg(0x07, 0x40, xHdr, xDB0, xData);
		DCCSystem.udpSocket.send(msg);
		// wait for InfoPowerOff or InfoPowerOn
		Z21Msg resultMsg = UDPSocket.doWait();
		// A -1 RC or a null message both mean no matching reply arrived; the RC itself is returned
		// so callers see the wait's own code.
		if (UDPSocket.waitEventRC == -1 || resultMsg == null) {
			DCCSystem.latestCommMsg = "ERROR: Z21.setLayoutPower - failed to set Power State "+desiredPowerState+" RC="+UDPSocket.waitEventRC;
			System.out.println(DCCSystem.latestCommMsg);
			return UDPSocket.waitEventRC;
		}
		// The length check guards the data[1] read; a shorter or null payload drops to the
		// unknown-state error below.
		if ((resultMsg.data != null) && (resultMsg.data.length >= 3)) {
			// data[1] is the reply's DB0: 0 and 2 both map to off, 1 to on.
			switch(resultMsg.data[1]) {
			case 0:
			case 2:
				dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
				dccSystem.updateUnitUI();
				return 0;
			case 1:
				dccSystem.setPowerState(DCCSystem.POWER_STATE_ON);
				dccSystem.updateUnitUI();
				return 0;
			}
		}
		DCCSystem.latestCommMsg = "ERROR: Z21.setLayoutPower - unknown Power State";
		System.out.println(DCCSystem.latestCommMsg);
		return -1;
	}
	
	///////////////////////////////////////////////////////////////////////
	// Set up the xBusXOR for an xBus msg
	private byte setXBusXOR (byte [] xData) {
		// XOR logic: if they're the same, then result=0, if different=1
		// XOR every element except the last and put the result into the last element
		int pos = 0;
		// Seeds the last byte with the first, then XORs in every byte between them, so the array
		// must hold at least one byte (an empty array throws). Example for {0x21, 0x24, _}: 0x21 ^
		// 0x24 = 0x05 is stored and returned.
		xData[xData.length-1] = xData[pos++];
		while (pos < (xData.length-1)) {
			xData[xData.length - 1] = (byte)(xData[xData.length - 1] ^ xData[pos++]);
		}
		return xData[xData.length-1];
	}
	
	/**
	 * A null socket always fails; with notConnIsErr false, a socket whose connection is down still
	 * passes, which lets disconnect tear it down. On failure latestCommMsg names the caller.
	 */
	private boolean checkWeAreUp (String who, boolean notConnIsErr) {
		if (DCCSystem.udpSocket == null) {
			DCCSystem.latestCommMsg = "ERROR: Z21."+who+" - no socket";
			System.out.println(DCCSystem.latestCommMsg);
			return false;
		}
		if (!DCCSystem.udpSocket.isConnectionUp() && notConnIsErr) {
			DCCSystem.latestCommMsg = "ERROR: Z21."+who+" - not connected";
			System.out.println(DCCSystem.latestCommMsg);
			return false;
		}
		return true;
	}

	/**
	 * fKeys is read as a Y/N string indexed by function number, so the first block needs at least
	 * 21 characters or charAt throws. Frames are sent without waiting for any reply, and 0 is
	 * returned once the check passes.
	 */
	public int setCurrentFKeys (int addr, String fKeys, int startAtFKey) {
		if (log) System.out.println("Z21.setCurrentFKeys(Addr="+addr+", fKeys=["+fKeys+"] startAtFKey = "+startAtFKey+")");
		if (!checkWeAreUp("setCurrentFKeys", true)) return -1;
		// Function keys
		if (startAtFKey < 21) {
			// Below 21 all of F0 to F20 are resent, whatever startAtFKey is, as 21 frames combined
			// into one send.
			Z21Msg [] msgs = new Z21Msg[21];
			for (int f = 0; f <= 20; f++) {
				char onOrOff = fKeys.charAt(f);
				byte [] xData = new byte[6];
				xData[0] = (byte)0xE4;	// X-Header
				xData[1] = (byte)0xF8;
				xData[2] = UDPSocket.getHighByte(addr);
				xData[3] = UDPSocket.getLowByte(addr);
				// The low six bits carry the function number and bit 6 is set when on: F5 on gives
				// 5 | 64 = 0x45, F5 off stays 0x05.
				int ttnnnnnn = f;
				if (onOrOff == 'Y') ttnnnnnn |= (1 << 6);
				xData[4] = (byte)ttnnnnnn;
				xData[5] = setXBusXOR(xData);
				msgs[f] = new Z21Msg(0x0A, 0x40, 0xE4, 0xF8, xData);
			}
			if (log) System.out.println("*****>>>>>>>>>>> Z21.setFKeys F0-F20");
			// combineMsgs merges the 21 frames so they reach the socket in a single send call.
			DCCSystem.udpSocket.send(UDPSocket.combineMsgs(msgs));
		}
		if (startAtFKey >= 21) {
			if (!checkWeAreUp("setCurrentFKeys", true)) return -1;
			// Slot f - 21 is filled for each index from 21 up to fKeys.length() - 1, so the eight
			// slots hold F21 to F28.
			Z21Msg [] msgs = new Z21Msg[8];
			for (int f = 21; f < fKeys.length(); f++) {
				char onOrOff = fKeys.charAt(f);
				byte [] xData = new byte[6];
				xData[0] = (byte)0xE4;	// X-Header
				xData[1] = (byte)0xF8;
				xData[2] = UDPSocket.getHighByte(addr);
				xData[3] = UDPSocket.getLowByte(addr);
				int ttnnnnnn = f;
				if (onOrOff == 'Y') ttnnnnnn |= (1 << 6);
				xData[4] = (byte)ttnnnnnn;
				xData[5] = setXBusXOR(xData);
				msgs[f-21] = new Z21Msg(0x0A, 0x40, 0xE4, 0xF8, xData);
			}
			if (log) System.out.println("*****>>>>>>>>>>> Z21.setFKeys F21-F28");
			DCCSystem.udpSocket.send(UDPSocket.combineMsgs(msgs));
			return 0;
		}
		return 0;
	}
	
	public void setCurrentAddress (int addr) {
		if (log) System.out.println("Z21.setCurrentAddress(addr="+addr+"]) - DOES NOTHING!");
		// no need to do anything as speed/F-Key commands send the loco address
	}

	/**
	 * Fire-and-forget: 0 is returned as soon as the frame is handed to the socket, with no reply
	 * checked.
	 */
	public int setCurrentSpeedAndDir (int addr, char dir, int speed) {
		if (log) System.out.println("Z21.setCurrentSpeedAndDir(dir="+dir+", speed=["+speed+"])");
		if (!checkWeAreUp("setCurrentSpeedAndDir", true)) return -1;
		byte [] xData = new byte[6];
		xData[0] = (byte)0xE4;	// X-Header
		xData[1] = (byte)0x13;
		xData[2] = UDPSocket.getHighByte(addr);
		xData[3] = UDPSocket.getLowByte(addr);
		// speed goes raw into the low seven bits, so it must stay within 0 to 127 or it spills
		// into the direction bit. Bit 7 is added only for 'F'; any other dir leaves it clear.
		// Example: speed 40 forward gives 40 + 128 = 168 (0xA8).
		int rvvvvvvv = speed;
		if (dir == 'F') rvvvvvvv += (1 << 7);
		xData[4] = (byte)rvvvvvvv;
		xData[5] = setXBusXOR(xData);
		Z21Msg msg = new Z21Msg(0x0A, 0x40, 0xE4, 0x13, xData);
		DCCSystem.udpSocket.send(msg);
		return 0;
	}
	
	/**
	 * Three routes: POM reads above CV 1023 go through the CV31/CV32 page registers, other POM
	 * reads are sent directly, and non-POM reads use the programming track. Returns the CV value
	 * on an ACK, otherwise a negative code.
	 */
	public int getCVValue (int cvNum, boolean pom, int pomAddr) {
		if (log) System.out.println("Z21.getCVValue(CV#"+cvNum+" pom="+pom+" pomAddr="+pomAddr+"])");
		if (!checkWeAreUp("getCVValue", true)) return -1;
		if (pom) {
			if (cvNum > 1023) {
				// cvNum encodes CV#31 * 1000000 + CV#32 * 1000 + the paged CV number
				int cv31 = cvNum / 1000000;
				// Worked example: cvNum 2003017 gives cv31 = 2, cv32 = 3017 / 1000 = 3 and
				// cvNumPaged = 2003017 - 2003000 = 17.
				int cv32 = (cvNum - (cv31 * 1000000)) / 1000;
				int cvNumPaged = cvNum - ((cv31 * 1000000) + (cv32 * 1000));
				System.out.println("GETCVVALUE - RAWCV#"+cvNum+" CV#31="+cv31+" CV#32="+cv32+" CVNumPaged="+cvNumPaged);
				// First set/send CV31 and CV32 with the numbers to page to
				int rc31 = writePOM(pomAddr, 31, cv31);
				if (rc31 < 0) {
					DCCSystem.latestCommMsg = "ERROR: Z21.getCVValue - failed sending CV#31";
					System.out.println(DCCSystem.latestCommMsg);
					return rc31;
				}
				int rc32 = writePOM(pomAddr, 32, cv32);
				if (rc32 < 0) {
					DCCSystem.latestCommMsg = "ERROR: Z21.getCVValue - failed sending CV#32";
					System.out.println(DCCSystem.latestCommMsg);
					// After a failed CV32 write, CV31 is put back to 0 so the decoder is not left
					// paged.
					rc31 = writePOM(pomAddr, 31, 0);
					return rc32;
				}
				
				// Now read the paged CV
				byte [] xDataWait = new byte[3]; // 1
				xDataWait[0] = (byte)0x61;	// X-Header
				xDataWait[1] = (byte)0x13;
				xDataWait[2] = (byte)0x72;	// Checksum
				// Two patterns are armed so doWait can return on either the NACK frame or the
				// frame carrying the CV number; the last two positions are '?' because value and
				// checksum vary.
				UDPSocket.setupWaitForEvent(new Z21Msg(0x07, 0x40, 0x61, 0x13, xDataWait), "YYY");
				xDataWait = new byte[6];
				xDataWait[0] = (byte)0x64;	// X-Header
				xDataWait[1] = (byte)0x14;
				// CV numbers travel zero-based: paged CV 17 is sent as 16.
				xDataWait[2] = UDPSocket.getHighByte(cvNumPaged-1);
				xDataWait[3] = UDPSocket.getLowByte(cvNumPaged-1);
				xDataWait[4] = (byte)0;	// Checksum1
				xDataWait[5] = (byte)0;	// Checksum2
				UDPSocket.setupWaitForEvent2(new Z21Msg(0x0A, 0x40, 0x61, 0x12, xDataWait), "YYYY??");
				byte [] xData = new byte[8];
				xData[0] = (byte)0xE6;	// X-Header
				xData[1] = (byte)0x30;
				xData[2] = UDPSocket.getHighByte(pomAddr);
				xData[3] = UDPSocket.getLowByte(pomAddr);
				// The high bits of the zero-based CV number are ORed into 0xE4 here, while
				// writePOM uses 0xEC, so read and write frames differ in that byte.
				xData[4] = (byte)(0xE4 | UDPSocket.getHighByte(cvNumPaged-1));
				xData[5] = UDPSocket.getLowByte(cvNumPaged-1);
				// The value byte is left 0 because nothing is written.
				xData[6] = (byte)0;
				xData[7] = setXBusXOR(xData);
				Z21Msg msg = new Z21Msg(0x0C, 0x40, 0xE6, 0x30, xData);
				DCCSystem.udpSocket.send(msg);
				Z21Msg resultMsg = UDPSocket.doWait();
				int rc = -1;
				if( UDPSocket.waitEventRC == -1 || resultMsg == null) {
					DCCSystem.latestCommMsg = "ERROR: Z21.getCVValuePOM - failed to read CV "+cvNum+" RC="+UDPSocket.waitEventRC+" resultMsg="+resultMsg;
					System.out.println(DCCSystem.latestCommMsg);
				} else {
					if (resultMsg.data != null) {
						// Frames of length 7 are NACKs and length 10 carries the value in data[4].
						// Any other length, or a NACK whose DB0 is neither 0x12 nor 0x13, leaves
						// rc at -1 without a specific message.
						if (resultMsg.len == 7) {
							// NACK
							if (resultMsg.data[1] == 0x12) {
								DCCSystem.latestCommMsg = "ERROR: Z21.getCVValuePOOM - failed to read CV "+cvNum+" - NACK due to short circuit";
								System.out.println(DCCSystem.latestCommMsg);
							} else if (resultMsg.data[1] == 0x13) {
								DCCSystem.latestCommMsg = "ERROR: Z21.getCVValuePOM - failed to read CV "+cvNum+" - NACK - decoder not responding";
								System.out.println(DCCSystem.latestCommMsg);
							}
						} else if (resultMsg.len == 10) {
							// ACK - success
							int v = UDPSocket.unsign(resultMsg.data[4]);
							if (log) System.out.println("Z21.getCVValuePOM - read CV "+cvNum+" as value "+v);
							rc = v;
						}
					}
				}
				// Any failure, NACKs included, ends by overwriting latestCommMsg with this timeout
				// text.
				if (rc < 0) {
					DCCSystem.latestCommMsg = "ERROR: Z21.getCVValuePOM - failed to read CV "+cvNum+" - timeout";
					System.out.println(DCCSystem.latestCommMsg);
				}
				// Both page registers go back to 0 whether or not the read worked, adding about
				// 250 ms of writePOM pauses.
				writePOM(pomAddr, 31, 0);
				writePOM(pomAddr, 32, 0);
				return rc;
			} else {
				// If it's anything up to CV 1023
				byte [] xDataWait = new byte[3]; // 1
				xDataWait[0] = (byte)0x61;	// X-Header
				xDataWait[1] = (byte)0x13;
				xDataWait[2] = (byte)0x72;	// Checksum
				// Same reply handling as the paged route, with cvNum used directly and no page
				// registers touched.
				UDPSocket.setupWaitForEvent(new Z21Msg(0x07, 0x40, 0x61, 0x13, xDataWait), "YYY");
				xDataWait = new byte[6];
				xDataWait[0] = (byte)0x64;	// X-Header
				xDataWait[1] = (byte)0x14;
				xDataWait[2] = UDPSocket.getHighByte(cvNum-1);
				xDataWait[3] = UDPSocket.getLowByte(cvNum-1);
				xDataWait[4] = (byte)0;	// Checksum1
				xDataWait[5] = (byte)0;	// Checksum2
				UDPSocket.setupWaitForEvent2(new Z21Msg(0x0A, 0x40, 0x61, 0x12, xDataWait), "YYYY??");
				byte [] xData = new byte[8];
				xData[0] = (byte)0xE6;	// X-Header
				xData[1] = (byte)0x30;
				xData[2] = UDPSocket.getHighByte(pomAddr);
				xData[3] = UDPSocket.getLowByte(pomAddr);
				xData[4] = (byte)(0xE4 | UDPSocket.getHighByte(cvNum-1));
				xData[5] = UDPSocket.getLowByte(cvNum-1);
				xData[6] = (byte)0;
				xData[7] = setXBusXOR(xData);
				Z21Msg msg = new Z21Msg(0x0C, 0x40, 0xE6, 0x30, xData);
				DCCSystem.udpSocket.send(msg);
				Z21Msg resultMsg = UDPSocket.doWait();
				int rc = -1;
				if( UDPSocket.waitEventRC == -1 || resultMsg == null) {
					DCCSystem.latestCommMsg = "ERROR: Z21.getCVValuePOM - failed to read CV "+cvNum+" RC="+UDPSocket.waitEventRC+" resultMsg="+resultMsg;
					System.out.println(DCCSystem.latestCommMsg);
				} else {
					if (resultMsg.data != null) {
						if (resultMsg.len == 7) {
							// NACK
							if (resultMsg.data[1] == 0x12) {
								DCCSystem.latestCommMsg = "ERROR: Z21.getCVValuePOOM - failed to read CV "+cvNum+" - NACK due to short circuit";
								System.out.println(DCCSystem.latestCommMsg);
							} else if (resultMsg.data[1] == 0x13) {
								DCCSystem.latestCommMsg = "ERROR: Z21.getCVValuePOM - failed to read CV "+cvNum+" - NACK - decoder not responding";
								System.out.println(DCCSystem.latestCommMsg);
							}
						} else if (resultMsg.len == 10) {
							// ACK - success
							int v = UDPSocket.unsign(resultMsg.data[4]);
							if (log) System.out.println("Z21.getCVValuePOM - read CV "+cvNum+" as value "+v);
							rc = v;
						}
					}
				}
				if (rc < 0) {
					DCCSystem.latestCommMsg = "ERROR: Z21.getCVValuePOM - failed to read CV "+cvNum+" - timeout";
					System.out.println(DCCSystem.latestCommMsg);
				}
				return rc;
			}
		} else {
			// Encoded paged numbers are refused before any programming-track traffic is sent.
			if (cvNum > 999) {
				DCCSystem.latestCommMsg = "ERROR: Z21.readCVValue - paged CVs (>999) cannot be read on the programming track";
				System.out.println(DCCSystem.latestCommMsg);
				return -1;
			}
			// Read CV on Programming Track
			// Need to wait to see if anyone else is using the programming track
			if (waitForProgTrackAvailability() != 0) {
				DCCSystem.latestCommMsg = "ERROR: Z21.readCVValue - failed to switch to programming track mode";
				System.out.println(DCCSystem.latestCommMsg);
				return -1;
			}
			// Get ready to read CV
			byte [] xDataWait = new byte[3]; // 1
			xDataWait[0] = (byte)0x61;	// X-Header
			xDataWait[1] = (byte)0x13;
			xDataWait[2] = (byte)0x72;	// Checksum
			// Three patterns are armed, one for each of the two NACK frames handled below and one
			// for the reply carrying this CV number, so doWait can return on whichever comes
			// first.
			UDPSocket.setupWaitForEvent(new Z21Msg(0x07, 0x40, 0x61, 0x13, xDataWait), "YYY");
			xDataWait = new byte[3]; // 2
			xDataWait[0] = (byte)0x61;	// X-Header
			xDataWait[1] = (byte)0x12;
			xDataWait[2] = (byte)0x73;	// Checksum
			UDPSocket.setupWaitForEvent2(new Z21Msg(0x07, 0x40, 0x61, 0x12, xDataWait), "YYY");
			xDataWait = new byte[6]; // 3
			xDataWait[0] = (byte)0x64;	// X-Header
			xDataWait[1] = (byte)0x14;
			xDataWait[2] = UDPSocket.getHighByte(cvNum-1);
			xDataWait[3] = UDPSocket.getLowByte(cvNum-1);
			xDataWait[4] = (byte)0;	// Checksum1
			xDataWait[5] = (byte)0;	// Checksum2
			UDPSocket.setupWaitForEvent3(new Z21Msg(0x0A, 0x40, 0x61, 0x12, xDataWait), "YYYY??");
			// Send Read Request - DCC-CV-read
			byte [] xData = new byte[5];
			xData[0] = (byte)0x23;	// X-Header
			xData[1] = (byte)0x11;
			xData[2] = UDPSocket.getHighByte(cvNum-1);
			xData[3] = UDPSocket.getLowByte(cvNum-1);
			xData[4] = setXBusXOR(xData);
			Z21Msg msg = new Z21Msg(0x09, 0x40, 0x23, 0x11, xData);
			DCCSystem.udpSocket.send(msg);
			Z21Msg resultMsg = UDPSocket.doWait();
			int rc = -1;
			if( UDPSocket.waitEventRC == -1 || resultMsg == null) {
				DCCSystem.latestCommMsg = "ERROR: Z21.getCVValue - failed to read CV "+cvNum+" RC="+UDPSocket.waitEventRC+" resultMsg="+resultMsg;
				System.out.println(DCCSystem.latestCommMsg);
			} else {
				if (resultMsg.data != null) {
					if (resultMsg.len == 7) {
						// NACK
						if (resultMsg.data[1] == 0x12) {
							DCCSystem.latestCommMsg = "ERROR: Z21.getCVValue - failed to read CV "+cvNum+" - NACK due to short circuit";
							System.out.println(DCCSystem.latestCommMsg);
						} else if (resultMsg.data[1] == 0x13) {
							DCCSystem.latestCommMsg = "ERROR: Z21.getCVValue - failed to read CV "+cvNum+" - NACK - decoder not responding";
							System.out.println(DCCSystem.latestCommMsg);
						}
					} else if (resultMsg.len == 10) {
						// ACK - success
						int v = UDPSocket.unsign(resultMsg.data[4]);
						if (log) System.out.println("Z21.getCVValue - read CV "+cvNum+" as value "+v);
						rc = v;
					}
				}
			}
			if (rc < 0) {
				DCCSystem.latestCommMsg = "ERROR: Z21.getCVValue - failed to read CV "+cvNum+" - timeout";
				System.out.println(DCCSystem.latestCommMsg);
			}
			return rc;
		}
	}

	/**
	 * Fire-and-forget POM write that never checks the link itself, so callers run checkWeAreUp
	 * first. It always returns 0. Example: writePOM(a, 31, 2) sends zero-based CV 30 as byte 4
	 * 0xEC, byte 5 0x1E, and value 2.
	 */
	private int writePOM (int pomAddr, int cvNum, int value) {
		byte [] xData = new byte[8];
		xData[0] = (byte)0xE6;	// X-Header
		xData[1] = (byte)0x30;
		xData[2] = UDPSocket.getHighByte(pomAddr);
		xData[3] = UDPSocket.getLowByte(pomAddr);
		xData[4] = (byte)(0xEC | UDPSocket.getHighByte(cvNum-1));
		xData[5] = UDPSocket.getLowByte(cvNum-1);
		// Only the low eight bits of value are sent.
		xData[6] = (byte)value;
		xData[7] = setXBusXOR(xData);
		Z21Msg msg = new Z21Msg(0x0C, 0x40, 0xE6, 0x30, xData);
		DCCSystem.udpSocket.send(msg);
		if (log) System.out.println("Z21.writePOMAndWait - write CV#"+cvNum+"="+value+" (request fired off - do not wait for any response on POM)");
		// No reply is awaited for POM writes, so just pause briefly
		Util.sleep(125);
		return 0;
	}
	/**
	 * POM writes are not confirmed and return 0 once sent; programming-track writes wait for the
	 * decoder's reply and succeed only when the echoed value matches.
	 */
	public int writeCVValue (int cvNum, int value, boolean pom, int pomAddr) {
		if (log) System.out.println("Z21.writeCVValue(CV#"+cvNum+"="+value+" POM="+pom+" pomAddr="+pomAddr+")");
		if (!checkWeAreUp("writeCVValue", true)) return -1;
		if (pom) {
			// POM writes switch to paging above 999, using the same cv31/cv32/cvNumPaged split as
			// getCVValue.
			if (cvNum > 999) {
				// First set paged CV#s (31 and 32)
				int cv31 = cvNum / 1000000;
				int cv32 = (cvNum - (cv31 * 1000000)) / 1000;
				int cvNumPaged = cvNum - ((cv31 * 1000000) + (cv32 * 1000));
				int rc31 = writePOM(pomAddr, 31, cv31);
				if (rc31 < 0) {
					DCCSystem.latestCommMsg = "ERROR: Z21.writeCVValue - failed sending CV#31";
					System.out.println(DCCSystem.latestCommMsg);
					return rc31;
				}
				int rc32 = writePOM(pomAddr, 32, cv32);
				if (rc32 < 0) {
					DCCSystem.latestCommMsg = "ERROR: Z21.writeCVValue - failed sending CV#32";
					System.out.println(DCCSystem.latestCommMsg);
					rc31 = writePOM(pomAddr, 31, 0);
					return rc32;
				}
				// And then write the CV paged num first before clearing all the rest out
				writePOM(pomAddr, cvNumPaged, value);
				writePOM(pomAddr, 31, 0);
				writePOM(pomAddr, 32, 0);
				return 0;
			} else {
				return writePOM(pomAddr, cvNum, value);
			}
		} else {
			// Encoded paged numbers are refused on the programming track.
			if (cvNum > 999) {
				DCCSystem.latestCommMsg = "ERROR: Z21.writeCVValue - paged CVs (>999) cannot be written on the programming track";
				System.out.println(DCCSystem.latestCommMsg);
				return -1;
			}
			// Need to wait to see if anyone else is using the programming track
			if (waitForProgTrackAvailability() != 0) {
				DCCSystem.latestCommMsg = "ERROR: Z21.writeCVValue - failed to switch to programming track mode";
				System.out.println(DCCSystem.latestCommMsg);
				return -1;
			}
			byte [] xDataWait = new byte[3]; // 1
			xDataWait[0] = (byte)0x61;	// X-Header
			xDataWait[1] = (byte)0x13;
			xDataWait[2] = (byte)0x72;	// Checksum
			UDPSocket.setupWaitForEvent(new Z21Msg(0x07, 0x40, 0x61, 0x13, xDataWait), "YYY");
			xDataWait = new byte[3]; // 2
			xDataWait[0] = (byte)0x61;	// X-Header
			xDataWait[1] = (byte)0x12;
			xDataWait[2] = (byte)0x73;	// Checksum
			UDPSocket.setupWaitForEvent2(new Z21Msg(0x07, 0x40, 0x61, 0x12, xDataWait), "YYY");
			xDataWait = new byte[6]; // 3
			xDataWait[0] = (byte)0x64;	// X-Header
			xDataWait[1] = (byte)0x14;
			xDataWait[2] = UDPSocket.getHighByte(cvNum-1);
			xDataWait[3] = UDPSocket.getLowByte(cvNum-1);
			xDataWait[4] = (byte)0;	// Checksum1
			xDataWait[5] = (byte)0;	// Checksum2
			// Third pattern expects the reply carrying this CV's zero-based number, with value and
			// checksum left open.
			UDPSocket.setupWaitForEvent3(new Z21Msg(0x0A, 0x40, 0x64, 0x14, xDataWait), "YYYY??");
			// Send Write Request - DCC-CV-write
			// X-Bus DCC basic operations
			byte [] xData = new byte[6];
			xData[0] = (byte)0x24;	// X-Header
			xData[1] = (byte)0x12;
			xData[2] = UDPSocket.getHighByte(cvNum-1);
			xData[3] = UDPSocket.getLowByte(cvNum-1);
			// value is cast to a byte, so only 0 to 255 is sent.
			xData[4] = (byte)value;
			xData[5] = setXBusXOR(xData);
			Z21Msg msg = new Z21Msg(0x0A, 0x40, 0x24, 0x12, xData);
			DCCSystem.udpSocket.send(msg);
			Z21Msg resultMsg = UDPSocket.doWait();
			// Unlike getCVValue, a failed wait returns the wait's RC straight away.
			if( UDPSocket.waitEventRC == -1 || resultMsg == null) {
				DCCSystem.latestCommMsg = "ERROR: Z21.writeCVValue - failed to read CV "+cvNum+" RC="+UDPSocket.waitEventRC;
				System.out.println(DCCSystem.latestCommMsg);
				return UDPSocket.waitEventRC;
			}
			if (resultMsg.data != null) {
				// A NACK whose DB0 is neither 0x12 nor 0x13 falls through to the timeout error
				// below.
				if (resultMsg.len == 7) {
					// NACK
					if (resultMsg.data[1] == 0x12) {
						DCCSystem.latestCommMsg = "ERROR: Z21.writeCVValue - failed to write CV "+cvNum+" - NACK due to short circuit";
						System.out.println(DCCSystem.latestCommMsg);
						return -1;
					} else if (resultMsg.data[1] == 0x13) {
						DCCSystem.latestCommMsg = "ERROR: Z21.writeCVValue - failed to write CV "+cvNum+" - NACK - decoder not responding";
						System.out.println(DCCSystem.latestCommMsg);
						return -1;
					}
				} else if (resultMsg.len == 10) {
					// ACK - success
					int v = UDPSocket.unsign(resultMsg.data[4]);
					// The reply echoes the stored value; any mismatch is treated as a failed
					// write.
					if (v == value) {
						if (log) System.out.println("Z21.writeCVValue - write CV "+cvNum+" as value "+v);
						return 0;
					}
					DCCSystem.latestCommMsg = "ERROR: Z21.writeCVValue - write CV "+cvNum+" as value "+value+" failed... confirmation value "+v;
					if (log) System.out.println(DCCSystem.latestCommMsg);
					return -1;
				}
			}
			DCCSystem.latestCommMsg = "ERROR: Z21.writeCVValue - failed to write CV "+cvNum+" - timeout";
			System.out.println(DCCSystem.latestCommMsg);
			return -1;
		}
	}
	
	private int waitForProgTrackAvailability () {
		// No check is made; the programming track is always reported as available
		System.out.println("Z21.waitForProgTrackAvailability - unknown");
		return 0;
	}
	
	/**
	 * Does nothing when there is no socket; otherwise it disconnects and then drops the socket.
	 */
	public void cleanUpConnection () {
		if (log) System.out.println("Z21.cleanUpConnection()");
		if (DCCSystem.udpSocket == null) {
			return;
		}
		disconnect();
		// Clearing the field matters because connect builds a new socket only when this is null.
		DCCSystem.udpSocket = null;
	}

	///////////////////////////////////////////////////////////////////////
	// Disconnect from the DCC controller
	public int disconnect () {
		// Passes false to checkWeAreUp so a socket whose connection is already down can still be
		// closed; only a null socket makes this return -1.
		if (log) System.out.println("Z21.disconnect()");
		if (!checkWeAreUp("disconnect", false)) return -1;
		DCCSystem.udpSocket.cleanupSockets();
		if (log) System.out.println("Z21.disconnect OK");
		dccSystem.setConnectedState(false);
		return 0;
	}

	///////////////////////////////////////////////////////////////////////
	// Connect to the Z21 controller
	public int connect (String ipAddr, int ipPort) {
		// With a socket already present, all setup is skipped and only the poll timer logic below
		// runs, still returning 0.
		if (log) System.out.println("Z21.connect("+ipAddr+"/"+ipPort+")");
		if (DCCSystem.udpSocket == null) {
			if (ipAddr == null) {
				DCCSystem.latestCommMsg = "ERROR: Z21.connect - IP Address for DCC System server not defined";
				System.out.println(DCCSystem.latestCommMsg);
				return -1;
			}
			DCCSystem.udpSocket = new UDPSocket();
			// Gives the new socket a reference back to this instance.
			DCCSystem.udpSocket.z21 = this;
			if (!DCCSystem.udpSocket.connect(ipAddr, ipPort)) {
				// Both failure exits close the sockets and then run cleanUpConnection, which also
				// nulls the field so a later connect starts fresh.
				DCCSystem.udpSocket.cleanupSockets();
				cleanUpConnection();
				DCCSystem.latestCommMsg = "ERROR: Z21.connect - failed";
				System.out.println(DCCSystem.latestCommMsg);
				return -1;
			}
			if (!checkWeAreUp("connectChk", true)) {
				DCCSystem.udpSocket.cleanupSockets();
				cleanUpConnection();
				DCCSystem.latestCommMsg = "ERROR: Z21.connect - failed check";
				System.out.println(DCCSystem.latestCommMsg);
				return -1;
			}
			if (log) System.out.println("Z21.connect looks OK initially");
			// Initial request to the Z21 (header 0x10, no data)
			Z21Msg msg = new Z21Msg(0x04, 0x10, 0x00, 0x00, null);
			DCCSystem.udpSocket.send(msg);
			// Set up WAIT event for the status reply
			byte [] xDataWait = new byte[4];
			xDataWait[0] = (byte)0x62;	// X-Header
			xDataWait[1] = (byte)0x22;
			xDataWait[2] = (byte)0x00;
			xDataWait[3] = (byte)0x72;	// Checksum 
			// Armed before the status request goes out, with a four-character pattern for the four
			// data bytes of the expected status reply.
			UDPSocket.setupWaitForEvent(new Z21Msg(0x08, 0x40, 0x61, 0x13, xDataWait), "YY??");
			// Request the status
			byte [] xData = new byte[3];
			xData[0] = (byte)0x21;	// X-Header
			xData[1] = (byte)0x24;
			// XOR of 0x21 and 0x24 is 0x05, so the request is 21 24 05.
			xData[2] = setXBusXOR(xData);
			msg = new Z21Msg(0x07, 0x40, 0x21, 0x24, xData);
			DCCSystem.udpSocket.send(msg);
			// Broadcast Control Flags
			byte [] xBCData = new byte[4];
			// The broadcast-flags frame uses command 0x50 and carries its four bytes without an
			// XOR byte.
			xBCData[0] = (byte)0x01;	// DB0=Broadcast Flags 1
			xBCData[1] = (byte)0x00;
			xBCData[2] = (byte)0x01;	// DB1=Broadcast Flags 2
			xBCData[3] = (byte)0x00;
			msg = new Z21Msg(0x08, 0x50, 0x00, 0x00, xBCData);
			DCCSystem.udpSocket.send(msg);
			// 0x51 - Get broadcast flags
			msg = new Z21Msg(0x08, 0x51, 0x00, 0x00, null);
			DCCSystem.udpSocket.send(msg);
			// Wait for the status reply
			Z21Msg resultMsg = UDPSocket.doWait();
			// A failed status wait tears the connection down and returns -1.
			if( UDPSocket.waitEventRC == -1 || resultMsg == null) {
				DCCSystem.latestCommMsg = "ERROR: Z21.connect - failed to get system status";
				System.out.println(DCCSystem.latestCommMsg);
				cleanUpConnection();
				return -1;
			}
			int powerRC = -1;
			// Only an 8-byte reply is parsed, and only then is the connected state set; data[2] is
			// the status byte.
			if ((resultMsg.data != null) && (resultMsg.len == 8)) {
				dccSystem.setConnectedState(true);
				// 0x00 is the only status treated as power on; short circuit, emergency stop,
				// programming mode, 0x02 and 0x06 all count as off.
				switch (resultMsg.data[2]) {
				case 0x00:	// Track power ON
					dccSystem.setPowerState(DCCSystem.POWER_STATE_ON);
					dccSystem.updateUnitUI();
					powerRC = 0;
					break;
				case 0x04:	// Short circuit
					System.out.println("--Z21 currently on short circuit protection cut-out--");
					dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
					dccSystem.updateUnitUI();
					powerRC = 0;
					break;
				case 0x06:
				case 0x02:	// Track power OFF
					dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
					dccSystem.updateUnitUI();
					powerRC = 0;
					break;
				case 0x01:	// Emergency stop
					System.out.println("--Z21 currently on emergency stop--");
					dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
					dccSystem.updateUnitUI();
					powerRC = 0;
					break;
				case 0x20:	// Programming mode
					System.out.println("--Z21 currently in programming mode--");
					dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
					dccSystem.updateUnitUI();
					powerRC = 0;
					break;
				}
			}
			// An unrecognised status is only reported: the connection stays open and 0 is still
			// returned.
			if (powerRC != 0) {
				DCCSystem.latestCommMsg = "ERROR: Z21.connect - failed to determine system status on startup";
				System.out.println(DCCSystem.latestCommMsg);
			}
		}
		// Polling starts only when the DCC system asks for it.
		lastUpdateTS = 0;
		if (dccSystem.needRegularStateQuery()) {
			startRegularStateQueryTimer();
		}
		return 0;
	}
	private void startRegularStateQueryTimer () {
		Calendar nowCal = Calendar.getInstance();
		lastUpdateTS = nowCal.getTimeInMillis();
		// Display.getCurrent() is null off the SWT UI thread, so connect must run on that thread
		// whenever polling is needed.
		Display.getCurrent().timerExec(HWConstants.StateQueryFrequency, stateQueryTimer);
	}
	/**
	 * Reschedules itself after each run while the connection is up; once the socket is null or
	 * down it returns before rescheduling, which ends the polling.
	 */
	Runnable stateQueryTimer = new Runnable () {
		@Override
		public void run () {
			if (DCCSystem.udpSocket == null || !DCCSystem.udpSocket.isConnectionUp()) return;
			Calendar nowCal = Calendar.getInstance();
			long nowTS = nowCal.getTimeInMillis();
			// Request the status if more than 2 seconds have passed since lastUpdateTS
			if (nowTS > (lastUpdateTS + HWConstants.StateQueryFrequency)) {
				byte [] xData = new byte[3];
				xData[0] = (byte)0x21;	// X-Header
				xData[1] = (byte)0x24;
				xData[2] = setXBusXOR(xData);
				Z21Msg msg = new Z21Msg(0x07, 0x40, 0x21, 0x24, xData);
				DCCSystem.udpSocket.send(msg);
			}
			Display.getCurrent().timerExec(HWConstants.StateQueryFrequency, stateQueryTimer);
		}
	};

	/**
	 * Dispatches on command and then X-Header; only headers 0x61, 0x62 and 0xEF change state, and
	 * every other frame is ignored.
	 */
	public void handleIncomingEvent (Z21Msg z21Msg) {
		if (log) System.out.println("Z21.handleIncomingEvent("+z21Msg+")");
		switch (z21Msg.command) {
		case 0x40:
			switch (z21Msg.xHeader) {
			case 0x21:
				switch (z21Msg.xDB0) {
				default:
					break;
				}
				break;
			// DB0 0x00, 0x02 and 0x08 all count as power off; 0x01 is power on.
			case 0x61:	// power state change
				switch (z21Msg.xDB0) {
				case 0x00:
				case 0x02:
				case 0x08:
					dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
					dccSystem.updateUnitUI();
					break;
				case 0x01:
					dccSystem.setPowerState(DCCSystem.POWER_STATE_ON);
					dccSystem.updateUnitUI();
					break;
				}
				break;
			case 0x62:
				// data is indexed without a null check, so this assumes a payload of at least
				// three bytes. Status bytes map as in connect: 0x00 on, the listed others off, and
				// unknown values are ignored.
				if (z21Msg.data[1] == 0x22) {
					switch (z21Msg.data[2]) {
					case 0x00:	// Track power ON
						dccSystem.setPowerState(DCCSystem.POWER_STATE_ON);
						dccSystem.updateUnitUI();
						break;
					case 0x01:
					case 0x02:
					case 0x04:
					case 0x06:
					case 0x20:
						dccSystem.setPowerState(DCCSystem.POWER_STATE_OFF);
						dccSystem.updateUnitUI();
						break;
					}
				}
				break;
			case 0x81:
				switch (z21Msg.xDB0) {
				default:
					break;
				}
				break;
			case 0xE4:
				switch (z21Msg.xDB0) {
				default:
					break;
				}
				break;
			// Needs at least nine data bytes, since data[1] to data[8] are read.
			case 0xEF:	{	// Loco info
				int db0 = UDPSocket.unsign(z21Msg.data[1]);
				int db1 = UDPSocket.unsign(z21Msg.data[2]);
				int db2 = UDPSocket.unsign(z21Msg.data[3]);
				int db3 = UDPSocket.unsign(z21Msg.data[4]);
				int db4 = UDPSocket.unsign(z21Msg.data[5]);
				int db5 = UDPSocket.unsign(z21Msg.data[6]);
				int db6 = UDPSocket.unsign(z21Msg.data[7]);
				int db7 = UDPSocket.unsign(z21Msg.data[8]);
				// The address is 14 bits: the low six bits of db0 times 256 plus db1. Example: db0
				// 0x03, db1 0xE8 gives 3 × 256 + 232 = 1000.
				int lokAddr = ((db0 & 0x3F) * 256) + db1;
				int dccSteps = db2 & 0x07;
				char dir = 'F';
				// A set bit 7 means forward, matching the bit setCurrentSpeedAndDir sets for 'F'.
				if ((db3 & (1 << 7)) == 0) dir = 'B';
				int speed = db3 & 0x7F;
				// F0 is db4 bit 4, F1-F4 are db4 bits 0-3, then F5 onwards from db5, db6 and db7
				String fKeys = "";
				if ((db4 & (1 << 4)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db4 & (1 << 0)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db4 & (1 << 1)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db4 & (1 << 2)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db4 & (1 << 3)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db5 & (1 << 0)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db5 & (1 << 1)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db5 & (1 << 2)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db5 & (1 << 3)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db5 & (1 << 4)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db5 & (1 << 5)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db5 & (1 << 6)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db5 & (1 << 7)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db6 & (1 << 0)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db6 & (1 << 1)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db6 & (1 << 2)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db6 & (1 << 3)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db6 & (1 << 4)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db6 & (1 << 5)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db6 & (1 << 6)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db6 & (1 << 7)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db7 & (1 << 0)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db7 & (1 << 1)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db7 & (1 << 2)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db7 & (1 << 3)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db7 & (1 << 4)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db7 & (1 << 5)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db7 & (1 << 6)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				if ((db7 & (1 << 7)) != 0) {
					fKeys += "Y";
				} else {
					fKeys += "N";
				}
				// Pass the received loco info on to the matching loco state
				DCCLocoState lState = DCCLocoState.findOrAddLocoState(lokAddr, false);
				System.out.println("LocoInfo: Addr="+lokAddr+" dir="+dir+" speed="+speed+" fkeys="+fKeys+" lState="+lState);
				if (lState != null) {
					lState.setSpeed(speed, false);
					lState.setDirection(dir, false);
					lState.setFKeys(fKeys, false);
				}
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * No reply is awaited; any loco info frame that comes back is handled in the 0xEF case of
	 * handleIncomingEvent.
	 */
	public void requestLocoState (int addr) {
		if (log) System.out.println("Z21.requestLocoState()");
		if (!checkWeAreUp("requestLocoState", true)) return;
		byte [] xData = new byte[5];
		xData[0] = (byte)0xE3;	// X-Header
		xData[1] = (byte)0xF0;
		xData[2] = UDPSocket.getHighByte(addr);
		xData[3] = UDPSocket.getLowByte(addr);
		xData[4] = setXBusXOR(xData);
		Z21Msg msg = new Z21Msg(0x09, 0x40, 0xE3, 0xF0, xData);
		DCCSystem.udpSocket.send(msg);
	}
}
