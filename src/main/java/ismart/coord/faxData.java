/*
 * Holds a byte array together with an ftyp string.
 */
package ismart.coord;

class faxData {
	byte[] data;
	String ftyp;
	
	public faxData(byte[] data,String ftyp)
	{
		this.data=data;
		this.ftyp=ftyp;
	}

}
