/*
 * Holds one decoded or outgoing message as its total length, command word, the two sub-command
 * bytes used for LAN_X traffic, and a private copy of the payload. UDPSocket.splitMessages builds
 * these from received datagrams, and UDPSocket.send and combineMsgs turn len and command back into
 * the 4-byte header. The constants give the command and sub-command codes, and toString uses the
 * two display helpers to turn them into names for logging.
 */
package uk.co.zenvoza.hardware;

public class Z21Msg {
	
	// Model for one single message.
	
	public static final int LEN_EMPTY = 0;
	public static final int LEN_VARIES = -1;

	public static final int CMD_NONE = 0x00;
	public static final int CMD_LAN_GET_SERIAL_NUMBER = 0x10;
	public static final int CMD_LAN_LOGOFF = 0x30;
	public static final int CMD_LAN_X = 0x40;
	public static final int CMD_LAN_SET_BROADCAST_FLAGS = 0x50;
	public static final int CMD_LAN_GET_BROADCAST_FLAGS = 0x51;
	public static final int CMD_LAN_SYSTEMSTATE_DATACHANGED = 0x84;
	public static final int CMD_LAN_SYSTEMSTATE_GETDATA = 0x85;
	public static final int CMD_LAN_GET_HWINFO = 0x1A;
	public static final int CMD_LAN_GET_CODE = 0x18;
	public static final int CMD_LAN_GET_LOCOMODE = 0x60;
	public static final int CMD_LAN_SET_LOCOMODE = 0x61;
	public static final int CMD_LAN_GET_TURNOUTMODE = 0x70;
	public static final int CMD_LAN_SET_TURNOUTMODE = 0x71;

	/**
	 * Several LAN_X constants share an xHeader value, for example 0x21 for version, status and
	 * track power, so only xHeader together with DB0 tells those messages apart.
	 */
	public static final int LAN_X_NONE = 0x00;
	public static final int LAN_X_GET_VERSION_XHEADER = 0x21;
	public static final int LAN_X_GET_VERSION_DB0 = 0x21;
	public static final int LAN_X_GET_STATUS_XHEADER = 0x21;
	public static final int LAN_X_GET_STATUS_DB0 = 0x24;
	public static final int LAN_X_SET_TRACK_POWER_OFF_XHEADER = 0x21;
	public static final int LAN_X_SET_TRACK_POWER_OFF_DB0 = 0x80;
	public static final int LAN_X_SET_TRACK_POWER_ON_XHEADER = 0x21;
	public static final int LAN_X_SET_TRACK_POWER_ON_DB0 = 0x81;
	
	public static final int LAN_X_BC_TRACK_POWER_OFF_XHEADER = 0x61;
	public static final int LAN_X_BC_TRACK_POWER_OFF_DB0 = 0x00;
	public static final int LAN_X_BC_TRACK_POWER_ON_XHEADER = 0x61;
	public static final int LAN_X_BC_TRACK_POWER_ON_DB0 = 0x01;
	public static final int LAN_X_BC_PROGRAMMER_MODE_XHEADER = 0x61;
	public static final int LAN_X_BC_PROGRAMMER_MODE_DB0 = 0x02;
	public static final int LAN_X_BC_TRACK_SHORT_CIRCUIT_XHEADER = 0x61;
	public static final int LAN_X_BC_TRACK_SHORT_CIRCUIT_DB0 = 0x08;

	public static final int LAN_X_STATUS_CHANGED_XHEADER = 0x62;
	public static final int LAN_X_STATUS_CHANGED_DB0 = 0x22;

	public static final int LAN_X_SET_STOP_XHEADER = 0x80;
	
	public static final int LAN_X_BC_STOPPED_XHEADER = 0x81;
	public static final int LAN_X_BC_STOPPED_DB0 = 0x00;

	public static final int LAN_X_GET_FIRMWARE_VERSION_XHEADER = 0xF1;
	public static final int LAN_X_GET_FIRMWARE_VERSION_DB0 = 0x0A;
	
	public static final int LAN_X_GET_LOCO_INFO_XHEADER = 0xE3;
	public static final int LAN_X_GET_LOCO_INFO_DB0 = 0xF0;
	/**
	 * SET_LOCO_DRIVE and SET_LOCO_FUNCTION share xHeader 0xE4, so xCommandForDisplay uses DB0 0xF8
	 * to pick the function name.
	 */
	public static final int LAN_X_SET_LOCO_DRIVE_XHEADER = 0xE4;
	public static final int LAN_X_SET_LOCO_FUNCTION_XHEADER = 0xE4;
	public static final int LAN_X_SET_LOCO_FUNCTION_DB0 = 0xF8;
	public static final int LAN_X_LOCO_INFO_XHEADER = 0xEF;
	
	public static final int LAN_X_GET_TURNOUT_INFO_XHEADER = 0x43;

	public static final int LAN_X_SET_TURNOUT_XHEADER = 0x53;
	public static final int LAN_X_TURNOUT_INFO_XHEADER = 0x43;
	
	public static final int LAN_X_CV_READ_XHEADER = 0x23;
	public static final int LAN_X_CV_READ_DB0 = 0x11;
	public static final int LAN_X_CV_WRITE_XHEADER = 0x24;
	public static final int LAN_X_CV_WRITE_DB0 = 0x12;
	/**
	 * The CV NACK replies use xHeader 0x61, the same as the track power broadcasts, so they are
	 * told apart in the same DB0 switch.
	 */
	public static final int LAN_X_CV_NACK_SC_XHEADER = 0x61;
	public static final int LAN_X_CV_NACK_SC_DB0 = 0x12;
	public static final int LAN_X_CV_NACK_XHEADER = 0x61;
	public static final int LAN_X_CV_NACK_DB0 = 0x13;
	public static final int LAN_X_CV_RESULT_XHEADER = 0x64;
	public static final int LAN_X_CV_RESULT_DB0 = 0x14;
	/**
	 * The POM write byte, write bit and read byte constants have identical xHeader and DB0 values,
	 * so these fields alone cannot distinguish them.
	 */
	public static final int LAN_X_CV_POM_WRITE_BYTE_XHEADER = 0xE6;
	public static final int LAN_X_CV_POM_WRITE_BYTE_DB0 = 0x30;
	public static final int LAN_X_CV_POM_WRITE_BIT_XHEADER = 0xE6;
	public static final int LAN_X_CV_POM_WRITE_BIT_DB0 = 0x30;
	public static final int LAN_X_CV_POM_READ_BYTE_XHEADER = 0xE6;
	public static final int LAN_X_CV_POM_READ_BYTE_DB0 = 0x30;

	/**
	 * len counts the 4-byte header plus the payload. splitMessages stores msgLen here with
	 * msgLen-4 data bytes, and send(Z21Msg) allocates len bytes and copies data from offset 4, so
	 * len must equal data.length + 4. For example, a 7-byte message carries 3 data bytes.
	 */
	public int len;
	public int command;
	
	/**
	 * splitMessages fills these only for CMD_LAN_X, from message bytes 4 and 5, which are also
	 * data[0] and data[1]; other commands leave them 0. The send paths never write them, so for
	 * outgoing messages the payload must already hold those bytes.
	 */
	public int xHeader;	// x-commands
	public int xDB0;
	
	public byte[] data;
	
	/**
	 * The payload is copied byte by byte, so reusing the caller's buffer afterwards does not
	 * change this message. A null payload stays null.
	 */
	public Z21Msg(int len, int command, int xHeader, int xDB0, byte[] data) {
		super();
		this.len = len;
		this.command = command;
		this.xHeader = xHeader;
		this.xDB0 = xDB0;
		this.data = null;
		if (data != null) {
			this.data = new byte[data.length];
			for (int i=0; i<data.length; i++) {
				this.data[i] = data[i];
			}
		}	// if data
	}	// constructor

	@Override
	public String toString() {
		// Hex output has no leading zeros, so command 0x40 reads "x40=LAN_X" and a data byte 0x05
		// reads " x5".
		String t = "Z21Msg{len="+len+" cmd="+"x"+UDPSocket.hex(command)+"=";
		t += commandForDisplay(command);
		// The xHdr name is only added for LAN_X, since other commands leave xHeader and xDB0 at 0.
		if (command == CMD_LAN_X) t += " xHdr="+xCommandForDisplay(command, xHeader, xDB0);
		if (data != null && data.length > 0) {
			for (int bLoop=0; bLoop<data.length; bLoop++) {
				t+= " x"+UDPSocket.hex(data[bLoop]);
			}
		}
			t+="}";
		return t;
	}
	
	
	/**
	 * Any command code that is not listed shows as "UNKNOWN".
	 */
	private String commandForDisplay(int command) {
		
		switch (command) {
			case CMD_NONE:
				return "NONE";
			case CMD_LAN_GET_SERIAL_NUMBER:
				return "LAN_GET_SERIAL_NUMBER";
			case CMD_LAN_GET_CODE:
				return "LAN_GET_CODE";
			case CMD_LAN_GET_HWINFO:
				return "LAN_GET_HWINFO";
			case CMD_LAN_LOGOFF:
				return "LAN_LOGOFF";
			case CMD_LAN_X:
				return "LAN_X";
			case CMD_LAN_SET_BROADCAST_FLAGS:
				return "LAN_SET_BROADCAST_FLAGS";
			case CMD_LAN_GET_BROADCAST_FLAGS:
				return "LAN_GET_BROADCAST_FLAGS";
			case CMD_LAN_GET_LOCOMODE:
				return "LAN_GET_LOCOMODE";
			case CMD_LAN_SET_LOCOMODE:
				return "LAN_SET_LOCOMODE";
			case CMD_LAN_GET_TURNOUTMODE:
				return "LAN_GET_TURNOUTMODE";
			case CMD_LAN_SET_TURNOUTMODE:
				return "LAN_SET_TURNOUTMODE";
			case CMD_LAN_SYSTEMSTATE_DATACHANGED:
				return "LAN_SYSTEMSTATE_DATACHANGED";
			case CMD_LAN_SYSTEMSTATE_GETDATA:
				return "LAN_SYSTEMSTATE_GETDATA";
			default:
				return "UNKNOWN";
		}	// switch command
		
	}	// commandForDisplay()
	
	
	private String xCommandForDisplay(int command, int xHeader, int xDB0) {
		
		// Case labels must be distinct, so each shared xHeader value appears once and DB0 picks
		// the name. For example, xHeader 0x61 with DB0 0x12 gives "CV_NACK_SC". Because 0x43 is
		// labelled by GET_TURNOUT_INFO, a received turnout info message also shows as
		// "GET_TURNOUT_INFO".
		switch (xHeader) {
			case LAN_X_NONE:
				return "NONE";
			case LAN_X_GET_VERSION_XHEADER:
				switch (xDB0) {
					case LAN_X_GET_VERSION_DB0:
						return "GET_VERSION";
					case LAN_X_GET_STATUS_DB0:
						return "GET_STATUS";
					case LAN_X_SET_TRACK_POWER_OFF_DB0:
						return "SET_TRACK_POWER_OFF";
					case LAN_X_SET_TRACK_POWER_ON_DB0:
						return "SET_TRACK_POWER_ON";
				}	// switch xDB0
				// Reached when the DB0 under xHeader 0x21 matches none of the four known values.
				return "<generalState>";
			case LAN_X_BC_TRACK_POWER_OFF_XHEADER:
				switch (xDB0) {
					case LAN_X_BC_TRACK_POWER_OFF_DB0:
						return "BC_TRACK_POWER_OFF";
					case LAN_X_BC_TRACK_POWER_ON_DB0:
						return "BC_TRACK_POWER_ON";
					case LAN_X_BC_PROGRAMMER_MODE_DB0:
						return "BC_PROGRAMMER_MODE";
					case LAN_X_BC_TRACK_SHORT_CIRCUIT_DB0:
						return "BC_TRACK_SHORT_CIRCUIT";
					case LAN_X_CV_NACK_SC_DB0:
						return "CV_NACK_SC";
					case LAN_X_CV_NACK_DB0:
						return "CV_NACK";
				}	// switch xDB0
				return "<generalBCState>";
			case LAN_X_STATUS_CHANGED_XHEADER:
				return "STATUS_CHANGED";
			case LAN_X_SET_STOP_XHEADER:
				return "SET_STOP";
			case LAN_X_BC_STOPPED_XHEADER:
				switch (xDB0) {
					case LAN_X_BC_STOPPED_DB0:
						return "BC_STOPPED";
				}
				return "<stoppedBCState>";
			case LAN_X_GET_FIRMWARE_VERSION_XHEADER:
				return "GET_FIRMWARE_VERSION";
			case LAN_X_GET_LOCO_INFO_XHEADER:
				return "GET_LOCO_INFO";
			case LAN_X_SET_LOCO_DRIVE_XHEADER:
				switch (xDB0) {
					case LAN_X_SET_LOCO_FUNCTION_DB0:
						return "SET_LOCO_FUNCTION";
				}
				// Any DB0 other than 0xF8 under xHeader 0xE4 is shown as a drive command.
				return "SET_LOCO_DRIVE";
			case LAN_X_LOCO_INFO_XHEADER:
				return "LOCO_INFO";
			case LAN_X_CV_POM_WRITE_BYTE_XHEADER:
				// only check for POM write byte here as databytes are same for read/write byte/bit
				return "<POMAction>";
			case LAN_X_CV_READ_XHEADER:
				return "CV_READ";
			case LAN_X_CV_WRITE_XHEADER:
				return "CV_WRITE";
			case LAN_X_GET_TURNOUT_INFO_XHEADER:
				return "GET_TURNOUT_INFO";
			case LAN_X_SET_TURNOUT_XHEADER:
				return "SET_TURNOUT";
			case LAN_X_CV_RESULT_XHEADER:
				return "CV_RESULT";
			default:
				return "UNKNOWN";
		}	// switch xHeader
		
	}	// xCommandForDisplay()

	
}
