/*
 * Holder pairing a String id with an int vikt.
 */
package ismart.nrecip;

class TpListId
	{
	String id;
	int vikt;
	}
