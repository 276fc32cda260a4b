/*
 * Pairs a Rectangle with a tooltip string, no other behaviour.
 */
package ismart.coord;

import java.awt.Rectangle;

class tooltipItem {
	Rectangle r;
	String tip;
	
	public tooltipItem(Rectangle r,String tip)
	{
		this.r=r;
		this.tip=tip;
	}

}
