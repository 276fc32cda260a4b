/*
 * Builds a JCheckBox whose size is fixed from its text and a scaling factor, places it in a parent
 * container at given coordinates, and can replace its icon with a scaled copy of the first image
 * given.
 */
package obdeRio;

import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import obderio.UI.Panel;
import obderio.gui;

public class rCheckBox extends JCheckBox
{
   private static final long serialVersionUID = 464978714142701769L;
   private float scaling = 1f;
   private Font font = null;

   public rCheckBox(String text,Font f,float scaling)
   {
       super(text);
       this.scaling = scaling;
       font = f;
       this.setFont(f);
       // Width is the value gui.findTextLength returns plus 30 scaled units, so scaling 1.5 adds
       // 45; height is 18 scaled, which is 27 at 1.5.
       int len  = gui.findTextLength(text,font)+(int)(scaling*30f);
       this.setSize(len, (int)(scaling*18f));
   }

   public void localize(Object parent,int x,int y)
   {
      if(parent instanceof Panel)
         ((Panel)parent).add(this);
      else if(parent instanceof JPanel)
         ((JPanel)parent).add(this);
      this.setLocation(x,y); 
   }
   
   public void setIcons(BufferedImage[] bf)
   {
	   // Only the first image is used, and a null or empty array leaves the current icon in place.
	   if((bf != null) && (bf.length > 0))
	   {
		 BufferedImage imf = bf[0];
		 int w = imf.getWidth();
		 int h = imf.getHeight();
		 if(scaling != 1)
			 imf = gui.scaleBufferedImage(imf, (int)(this.scaling*w),(int)(this.scaling*h));
		 this.setIcon(new ImageIcon(imf));
	   }
   }
   
}
