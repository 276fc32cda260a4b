/*
 * JCheckBox sized from its text width plus a scaled margin, with helpers to attach it to a panel
 * at a position and to use a scaled image as its icon.
 */
package obderio.UI;

import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import obderio.gui;

public class rCheckBox extends JCheckBox{
  private static final long serialVersionUID = 464978714142701769L;
  private float scaling = 1f;
  private Font font = null;
  public rCheckBox(String s, Font f, float sc){
    super(s);
    scaling = sc;
    font=f;
    setFont(f);
    // The width is the text's pixel length plus 30 × scaling, and the height is 18 × scaling;
    // scaling 1.5 adds 45 and gives a height of 27.
    int w=gui.findTextLength(s,font)+((int)(30f*scaling));
    setSize(w,(int)(18f*scaling));

  }
  public void localize(Object p, int x, int y){
    // Adds itself only to a Panel or JPanel; for any other object it is just positioned.
    if (p instanceof Panel)     ((Panel)p).add(this);
    else if (p instanceof JPanel)   ((JPanel)p).add(this);
    setLocation(x,y);

  }
  public void setIcons(BufferedImage[] images){
    if ((images!=null)&&(images.length>0)){
      // Uses only the first image, scaled by the factor only when scaling differs from 1.
      BufferedImage image=images[0];
      int w=image.getWidth();
      int h=image.getHeight();
      if (scaling!=1) image=gui.scaleBufferedImage(image,(int)(scaling*w),(int)(scaling*h));
      setIcon(new ImageIcon(image));
    }
  }
}
