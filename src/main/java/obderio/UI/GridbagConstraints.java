/*
 * Fluent subclass of GridBagConstraints: each method assigns the matching inherited public fields
 * and returns this, so calls chain, as in new GridbagConstraints().position(0, row).
 */
package obderio.UI;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridbagConstraints extends GridBagConstraints {
	private static final long serialVersionUID = -7926249681834125990L;
	
    //-----------position, size, ipad, insets, anchor, fill, weight
    public GridbagConstraints position(int column, int row) {gridx=column;gridy=row;return this;}
    
    public GridbagConstraints size(int w, int h) {gridwidth=w;gridheight=h;return this;}
    
    public GridbagConstraints ipad(int x, int y) {ipadx=x;ipady=y;return this;}
    
    /**
     * The method shares its name with the inherited field: c.anchor(x) calls this method, while
     * c.anchor = x assigns the field directly.
     */
    public GridbagConstraints anchor(int a) {anchor=a;return this;}
    
    public GridbagConstraints insets(Insets i) {insets=i;return this;}
    
    public GridbagConstraints fill(int k) {fill=k;return this;}
    
    public GridbagConstraints weight(double wx, double wy) {weightx=wx; weighty=wy;return this;}
}
