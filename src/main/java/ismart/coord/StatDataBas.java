/*
 * Holds a total, five category counts and six string lists, without logic.
 */
package ismart.coord;

import java.util.ArrayList;

class StatDataBas {
	int tot;
	int livNo,splitNo,hjartNo,klaffNo,kidNo;
	ArrayList<String> liverStr,splitStr,hjartStr,klaffStr,kidneyStr,kidneyOfferStr;
}
