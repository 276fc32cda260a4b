/*
 * Holds one offer's type, tx unit, and its yes and no answers.
 */
package ismart.coord;

class OfferRec {
	String type;
	String txenh;
	String jatack, nejtack;

}
