/*
 * Holds a total count and a single liverStr list of strings.
 */
package ismart.coord;

import java.util.ArrayList;

class StatDataMin {
	int tot;
	ArrayList<String> liverStr;
}
