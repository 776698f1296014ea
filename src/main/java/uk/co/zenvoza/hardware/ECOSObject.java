package uk.co.zenvoza.hardware;

/**
 * Holds one object's numeric id, name, address and protocol as public fields set by the
 * constructor.
 */
public class ECOSObject {

	public int objId;
	public String name;
	public int addr;
	public String protocol;

	public ECOSObject( int objId, String name, int addr, String protocol ) {
		this.objId = objId;
		this.name = name;
		this.addr = addr;
		this.protocol = protocol;
	}

}
