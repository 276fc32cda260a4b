/*
 * Pairs a string value with an integer type code, both set once in the constructor.
 */
package ismart.nrecip;

class CompItem {
	String value;
	int vType;
	
	public CompItem(String value, int vType) {
		this.value = value;
		this.vType = vType;
	}

}
