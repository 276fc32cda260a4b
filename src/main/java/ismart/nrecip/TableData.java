/*
 * Holder for a table name, a prefix and an isused flag.
 */
package ismart.nrecip;

class TableData
	{
	String table, prefix;
	boolean isused;

	public TableData(String t, String p, boolean b)
		{
		table = t;
		prefix = p;
		isused = b;
		}
	}
