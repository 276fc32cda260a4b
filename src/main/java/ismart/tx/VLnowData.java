/*
 * Holds eleven integer counters, each starting at zero, with no behavior.
 */
package ismart.tx;

class VLnowData {
	int tot = 0;
	int tillfav = 0;
	int a = 0;
	int b = 0;
	int o = 0;
	int ab = 0;
	int _1st = 0;
	int _2nd = 0;
	int _3rd = 0;
	int _4th = 0;
	int _5th = 0;
}
