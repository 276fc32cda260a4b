/*
 * Holds one bead's spec text together with its raw float reading.
 */
package ismart.nrecip;

class Bead {
	String spec;
	float rawdata;
	Bead(String spec, float rawdata) { this.spec = spec; this.rawdata = rawdata; }

}
