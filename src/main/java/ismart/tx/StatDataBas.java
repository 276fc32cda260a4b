/*
 * Plain holder of per-category counts and matching lists of strings. No list is created here, so
 * each starts null until assigned.
 */
package ismart.tx;

import java.util.ArrayList;

class StatDataBas {
	int tot;
	int livNo;
	int splitNo;
	int hjartNo;
	int klaffNo;
	int kidNo;
	ArrayList<String> liverStr;
	ArrayList<String> splitStr;
	ArrayList<String> hjartStr;
	ArrayList<String> klaffStr;
	ArrayList<String> kidneyStr;
	ArrayList<String> kidneyOfferStr;
}
