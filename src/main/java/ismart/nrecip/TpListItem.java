/*
 * Data holder for one entry. ProsangItem.convertToTpListItem fills most fields, but risktext,
 * koordtext, immuntext, kommText, prioval, selected, alder and margdon are not set there.
 */
package ismart.nrecip;

class TpListItem
	{
	String scnr;
	String pnr;
	String namn;
	int anmdat;
	short blgr;
	boolean tillf;
	String enhet;
	String enhkod;
	String text;
	String risktext;
	String koordtext;
	String immuntext;
	String kommText;
	short prioval;
	boolean selected;
	int vtid;
	short xtest;
	float alder;
	int margdon;
	boolean prioVeto;
	short prioHLA;
	short prioAge;
	short prioTid;
	long prioTot;
	String HLAupdStr;
	String encode;
	}
