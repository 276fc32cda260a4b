/*
 * Holds a column name and its conversion character; both fields are public and set once in the
 * constructor.
 */
package obdeRio;

/** A column rasDataDescriptor selects through convert: '£' date and time, '¤' date, '€' time. */
public class ConvertSQLanrop {
	public String colname;
	public char convertChar;

	public ConvertSQLanrop(String colname, char c) {
		this.colname = colname;
		convertChar = c;
	}
}
