/*
 * Holds the display strings of one payback row shown in the table.
 */
package ismart.coord;

class PaybackItem {
	String category;
	String organtype;
	String donornumber;
	String cause;
	String age;
	String ABO;
	String txDate;
	String toCenter;
	String fromCenter;
}
