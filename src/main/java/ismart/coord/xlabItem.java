/*
 * Pairs a tidp string with an int value, no other behaviour.
 */
package ismart.coord;

class xlabItem {
	String tidp;
	int val;
	
	public xlabItem(String tidp,int val)
	{
		this.tidp=tidp;
		this.val=val;
	}
}
