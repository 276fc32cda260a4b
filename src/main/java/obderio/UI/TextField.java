package obderio.UI;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import obderio.gui;

/**
 * Text field whose preferred width follows its text and is kept between minW and maxW.
 */
public class TextField extends JTextField {
    private static final long serialVersionUID = -3399339697494129871L;

    /**
     * A maxW of zero or less means there is no upper limit.
     */
    public int minW = 50, maxW = -1;
    public Container par = null;

    public TextField() {
        super();
        init(gui.mF11, true, true);
        setBorder(Color.LIGHT_GRAY, 2);
        // Replaces the 50x22 preferred size set by init.
        setPreferredSize(new Dimension(30,22));
    }

    public TextField(Font font, boolean enable, boolean editable, Container p) {
        super();
        par = p;
        init(font, enable, editable);
    }
	
    public TextField(Font font, boolean enable, boolean editable, Container cont, boolean addContainer) {
        super();
        par = cont;
        init(font, enable, editable);
        if(addContainer) cont.add(this);
    }

    public TextField(Font font, boolean enable, boolean editable, Container cont, GridBagConstraints c) {
        super();
        par = cont;
        init(font, enable, editable);
        add(cont, c);
    }

    public void init(Font font, boolean enable, boolean editable) {
        setFont(font);
        setEnabled(enable);
        setEditable(editable);
        // Defaults are a preferred and minimum width of 50, a maximum of 500 and a height of 22.
        setSizes(50, 50, 500, 22);
        addKeyListener(new KeyListener() {
                public void keyTyped(KeyEvent e) {
                        adjustW();
                }
				
                public void keyReleased(KeyEvent e) { }
				
                public void keyPressed(KeyEvent e) { }
        });
    }
    
    /**
	 * @param c The line color.
	 * @param inset The left inset inside the line.
	 */
    public void setBorder(Color c, int inset) {
        setBorder(new CompoundBorder(BorderFactory.createLineBorder(c), new EmptyBorder(0,inset,0,0)));
    }

    public void setText(String ps) {
        super.setText(ps);
        adjustW();
    }

    public void setText(String ps, Dimension dim) {
        adjustW(ps, dim.width, dim.height);
        setText(ps);
    }
    
    /**
	 * @param s The text to measure.
	 * @param min The minimum width.
	 * @param h The height.
	 */
    public void adjustW(String s, int min, int h) {
        // Adds 15 px of padding and applies the minimum. For example, text 40 px wide with min 50
        // gives 55.
        int w = gui.findTextLength(s, getFont());
        w = Math.max(min, w+15);
        setPreferredSize(new Dimension(w, h));
    }

    /**
	 * @param max The maximum width.
	 */
    public void adjustW(int max) {
        // Stored so that later text changes keep the same cap.
        maxW = max;
        adjustW();
    }
	
    /*
     * Fits the preferred size to the current text, within minW and maxW
     */
    public void adjustW() {
        int w, h;
        Font f = getFont();

        Panel panel = null;
        if(par instanceof Panel)
                panel = (Panel)par;

        Graphics g = null;
        if(panel != null)
                g = panel.getGraphics();

        // Without a Panel parent that has graphics, the height is estimated as font size + 11.
        // With font metrics it is the font height + 6.
        if(g == null) {
                h = f.getSize()+11;
                w = gui.findTextLength(getText(), f);
        } else {
            FontMetrics	metrics = g.getFontMetrics(f);
            h = metrics.getHeight()+6;
            w = metrics.stringWidth(getText());
        }

        // The minimum is applied before the maximum, so maxW wins if minW exceeds it. For example,
        // text 200 px wide with maxW 150 gives 150.
        w = Math.max(minW, w+15);
        if(maxW > 0 && w > maxW) w = maxW;
        setPreferredSize(new Dimension(w,h));
        // Revalidates so the parent layout picks up the new preferred size.
        if(panel != null) panel.revalidate();
    }

    /*
     * Sets the size to fit the current text, limited by the maximum width
     */
    public void updateSize() {
        // Sets the actual size rather than the preferred size. The height is fixed at 22 and the
        // width is at least 50 and no more than the maximum size.
        int w = gui.findTextLength(getText(), getFont());
        w = Math.max(50,w+15);
        Dimension dim = getMaximumSize();
        if(w > dim.width) w = dim.width;
        setSize(new Dimension(w,22));
    }

    /**
	 * @param pref The preferred width.
	 * @param min The minimum width.
	 * @param max The maximum width.
	 * @param h The height.
	 */
    public void setSizes(int pref, int min, int max, int h) {
        setPreferredSize(new Dimension(pref, h));
        // The fields mirror the minimum and maximum sizes so that adjustW can clamp against them.
        minW = min;
        setMinimumSize(new Dimension(min,h));
        maxW = max;
        setMaximumSize(new Dimension(max, h));
    }	
	
    /*
     * Public function to set constraints and add component to container
     */
    public void add(Container cont, GridBagConstraints c) {
        cont.add(this, c);
    }
}
