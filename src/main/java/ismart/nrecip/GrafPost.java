/*
 * Holds one drawn bar: raw MFI, description, bead number and its on-screen rectangle, used for
 * click hit tests.
 */
package ismart.nrecip;

import java.awt.Rectangle;

class GrafPost {
	float rawMfi;
	String desc;
	int bead;
	Rectangle r;

	public GrafPost(float rawMfi, String desc, int bead, Rectangle r) {
		this.rawMfi = rawMfi;
		this.desc = desc;
		this.bead = bead;
		this.r = r;
	}
}
