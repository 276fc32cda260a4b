package ismart.coord;

/**
 * Data class for one row of ongoing data.
 */
class OngoingItem {
	/**
	 * All fields start as empty strings, not null.
	 */
	public OngoingItem() {

	}
	public String category="";
	public String spec="";
	public String dos="";
	public String ins="";
	public String uts="";
	public String yaswa="";
}
