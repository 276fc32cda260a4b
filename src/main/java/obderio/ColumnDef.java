package obderio;

/**
 * Holds one database column's name, type name, default value, length and flags, parsed from
 * strings. An empty datatype becomes -1, and nullable is true only for "1".
 */
public class ColumnDef {
	public String colname;
	public String typename;
	public String defaultValue;
	public String len;
	public int datatype;
	public boolean remove, nullable;
	
	public ColumnDef(String colname, String typename, String datatype, String defval, String len, String nullable) {
		this.colname=colname;
		this.typename=typename;
		this.defaultValue=defval;
		this.datatype = datatype.length()>0? Integer.parseInt(datatype) : -1;
		this.len=len;
		this.nullable = nullable.equals("1");
		this.remove=false;
	}
	
	public String getColumnTypeStr() {
		return typename;
	}
	
	public int getColumnTypeInt() {
		return datatype;
	}
	
	public String getDefaultStr() {
		return defaultValue;
	}
	
	/**
	 * True for type names containing char, text or date, such as varchar or datetime.
	 */
	public boolean needsQuote() {
		return (typename.contains("char") || typename.contains("text") || typename.contains("date"));
	}

}
