/*
 * Pairs a short and a full name with a total count, all set through the constructor.
 */
package ismart.tx;

class StatusData {
	String name;
	String fullname;
	int tot;
	
	public StatusData(String n, String fn, int i) {
		name=n;
		fullname=fn;
		tot=i;
	}

}
