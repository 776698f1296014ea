package uk.co.zenvoza.hardware;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortList;

public class CommSerial {

	/**
	 * COM1 to COM9 are always listed. A detected port with one of those names is renamed in place
	 * with " available"; other detected ports are appended with " (available)".
	 */
	public static String[] getPorts() {
		// build default COM port lists

		List<String> ports = new ArrayList<String>();
		for( int i = 1; i <= 9; i++ )
			ports.add( "COM" + i );

		// now find available ones and add them, overwrite same name defaults
		String[] portList = SerialPortList.getPortNames();
		if( portList != null && portList.length > 0 ) {
			for( int portLoop = 0; portLoop < portList.length; portLoop++ ) {
				// The SerialPort is only used to read the name back.
				SerialPort chkSerialPort = new SerialPort( portList[portLoop] );
				String chkPortName = chkSerialPort.getPortName();
				if( chkPortName != null ) {
					Iterator<String> itP1 = ports.iterator();
					boolean found = false;
					int pos = 0;
					while( itP1.hasNext() ) {
						String pName = itP1.next();
						if( pName.compareTo( chkPortName ) == 0 ) {
							pName = pName + " available";
							// remove from list
							itP1.remove();
							// and re-add at the same position as available
							ports.add( pos, pName );
							found = true;
							break;
						}
						else {
							pos++;
						}
					}
					if( !found ) {
						// this port was not in the default list so add as
						// available
						ports.add( chkPortName + " (available)" );
					}
				}
			}
		}

		// rebuild the string[] array to return
		portList = new String[ports.size()];
		// Copies the list into an array in the same order.
		Iterator<String> itP = ports.iterator();
		int pCount = 0;
		while( itP.hasNext() ) {
			String pName = itP.next();
			portList[pCount++] = pName;
		}

		return portList;

	}

	/**
	 * Zero or negative gives an empty string.
	 */
	public static String getPort( int comPort ) {
		if( comPort > 0 ) return "COM" + comPort;
		else
			return "";
	}

}
