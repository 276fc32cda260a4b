package ismart.coord;

class TableData {
	String no;	// The ID of the row
	Object[] data;
	
	/**
	 * The data array is stored by reference, not copied.
	 */
	public TableData(String no,Object[] data)
	{
		this.no=no;
		this.data=data;
	}
}
