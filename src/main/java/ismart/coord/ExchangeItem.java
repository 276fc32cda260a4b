/*
 * Holds one exchange option row as six text fields, filled by ExchangeTable.setData.
 */
package ismart.coord;

class ExchangeItem {

	String organtype;
	String kategorityp;
	String center;
	String scandianumber;
	String ABO;
	String donornumber;
	
}
