package uk.co.zenvoza.hardware;

public class XpressNetCOM {

	DCCSystem dccSystem;

	public XpressNetCOM(DCCSystem dccSystem) {
		this.dccSystem = dccSystem;
	}

	public int connect(int comPort) { return -1; }
	public void cleanUpConnection() { }
	public int disconnect() { return 0; }
	public int getCVValue(int cvNum, boolean isFirstItem, boolean isLastItem) { return -1; }
	public int writeCVValue(int cvNum, int value, boolean isFirstItem, boolean isLastItem) { return -1; }
	public int setLayoutPower(boolean on) { return -1; }
	public int setCurrentAddress(int locoAddress) { return 0; }
	public int setCurrentSpeedAndDir(char dir, int speed) { return -1; }
	public String setCurrentFKeys(int locoAddress, String fKeys) { return null; }
	public void requestLocoState(int address) { }
	public static byte calcAddrHI(int addr) { return 0; }
	public static byte calcAddrLO(int addr) { return 0; }
	public static String bytesToString(byte[] msg) { return ""; }
	public static boolean checkForIncompleteMsg(byte[] buf) { return false; }
}
