/*
 * Pairs a display text with a Color, no other behaviour.
 */
package ismart.coord;

import java.awt.Color;

class allocData {
	String text;
	Color color;
	
	public allocData(String text,Color color)
	{
		this.text=text;
		this.color=color;
	}

}
