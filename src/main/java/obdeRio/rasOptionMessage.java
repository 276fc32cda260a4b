/*
 * Builds and shows a modal option dialog whose text, icon and buttons are scaled by a zoom factor,
 * and whose buttons carry caller-supplied texts. The constructor first picks the icon from a type
 * code. It then walks the pane's component tree with examin, which stores the named Swing
 * sub-panels, the message label, the icon label and the button into fields. Every later step works
 * on those fields: fonts are resized, the icon image is scaled, and the button gets a listener
 * that sets the pane's value to its text. Extra buttons are added, long text goes into a text
 * pane, and the dialog is created, sized, centered and shown.
 */
package obdeRio;

import ismart.app.App;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import obderio.gui;

import sun.awt.image.ToolkitImage;

/** Example of modifying messages from the JOptionPane
 */
public class rasOptionMessage extends JOptionPane {
	private static final long serialVersionUID = -6481460891072707066L;
	JPanel buttonArea = null;
    JPanel textArea = null;
    JPanel realBody = null;
    JPanel separator = null;
    JPanel body = null;
    JLabel label = null;
    JLabel iconLabel = null;
    JButton button = null;
    Font buttonFont = null;
    Font labelFont = null;
    String[] buttonText = null;
    
    public rasOptionMessage(String title,String txt,String[] buttxt,int icontype, float zoom) {
        // show is fixed to false, so the diagnostic printing in examin and the blank lines below
        // stay off.
        boolean show = false;
        
        // Store argument for later
        this.buttonText = buttxt;
        // Codes map 0 to error, 1 to information, 2 to warning and 3 to question; any other value
        // sets no icon here.
        if (icontype==1) {
        	this.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
        } else if (icontype==2) {
        	this.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
        } else if (icontype==0) {
        	this.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
        } else if (icontype==3) {
        	this.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
        }
        
        // First traverse the parent and collect
        // string/scrollpane/icon
        Component[] comps = this.getComponents();
        // examin recurses into every JPanel, so this pass already reaches nested panels. textArea
        // and buttonArea must have been found by it, because the next two loops call methods on
        // them.
        for (int ix=0;ix<comps.length;ix++) {
            this.examin(comps[ix],show);
            if (show) {
                System.out.println();
            }
        }
        
        // Then traverse the textArea and collect
        // its components
        Component[] textAreacomps = textArea.getComponents();
        for (int ix=0;ix<textAreacomps.length;ix++) {
            this.examin(textAreacomps[ix],show);
        }
        
        // Then traverse the buttonArea and collect
        // buttons
        Component[] butAreacomps = buttonArea.getComponents();
        for (int ix=0;ix<butAreacomps.length;ix++) {
	    this.examin(butAreacomps[ix],show);
	}

        
        // Now we have all objects, update them
        // String
        if (label!=null) {
	    // The label's current font is scaled by zoom and applied before the text is set, e.g. 12
	    // pt at zoom 1.5 becomes 18 pt.
	    FontMetrics metrics = label.getFontMetrics(label.getFont());
	    labelFont = resizeFont(metrics,zoom);
	    label.setFont(labelFont);
	    label.setText(txt);
        }
        // Icon
        if (iconLabel!=null) {
	    try {
		// The icon is assumed to be an ImageIcon backed by a ToolkitImage. A failed cast or a null
		// is caught and printed, and the original icon stays.
		ImageIcon icon = (ImageIcon)iconLabel.getIcon();
		Image image = icon.getImage();
		
		BufferedImage bi = ((ToolkitImage) image).getBufferedImage();
		bi = gui.scaleBufferedImage(bi,zoom);
		iconLabel.setIcon(new ImageIcon(bi));
	    } catch (Exception e) {
		System.out.println(e.toString());
	    }
        }

	// First button

	if (button!=null) {
	    FontMetrics metrics = button.getFontMetrics(button.getFont());
	    buttonFont = resizeFont(metrics,zoom);
	    button.setFont(buttonFont);
	    
	    // Remove listeners
	    ActionListener[] listeners = button.getActionListeners();
	    for (int ix=0;ix<listeners.length;ix++) {
		button.removeActionListener(listeners[ix]);
	    }
	    button.addActionListener(ev -> returnValue(button));
	} else {
	    // With no button found, a fallback Verdana font is made, e.g. zoom 1.5 gives size 18; the
	    // added buttons below use it.
	    buttonFont = new Font("Verdana",Font.PLAIN,(int)(12*zoom));
	}
	
	// Add buttons
	if (buttxt!=null) {
	    // buttxt[0] relabels the existing button, so a non-null buttxt needs that button to have
	    // been found and at least one entry. Each further text becomes a new button appended to
	    // buttonArea with the same font and value-setting listener.
	    button.setText(buttxt[0]);
	    for (int ix=1;ix<buttxt.length;ix++) {
		JButton but = new JButton();
		but.setText(buttxt[ix]);
		but.setFont(buttonFont);
		
		but.addActionListener(ev -> returnValue(but));
		
		buttonArea.add(but);
	    }
	}
	
	boolean isbig = false;
	// Texts over 250 characters are also put in a read-only JTextPane in textArea, and the dialog
	// is later widened.
	if (txt.length()>250) {
            JTextPane tpane = new JTextPane();
            tpane.setFont(labelFont);
            tpane.setEditable(false);
            tpane.setText(txt);
            textArea.add(tpane);
            isbig = true;
        }
	
        
        // Make dialog
        JDialog dialog = createDialog(title);
        
        Dimension dim = App.screensize;
        
        if (isbig) {
            // Only the width changes, to 80% of App.screensize (1600 px gives 1280 px); the height
            // stays the dialog's current height.
            dialog.setPreferredSize(new Dimension((int)(dim.getWidth()*0.8),dialog.getHeight()));
        }


        dialog.pack();
        gui.centerOnScreen(dialog);
        // The dialog from createDialog is modal, so this call blocks until setting the pane's
        // value closes it; the choice is then readable with getValue().
        dialog.setVisible(true);
    }
    
    private void returnValue(JButton b) {
        setValue(b.getText());
    }
    
    /**
     * Keeps the font's name and style and multiplies its size, truncating, e.g. 13 × 1.25 = 16.25
     * becomes 16.
     */
    private Font resizeFont(FontMetrics metrics,float zoom) {
	Font f = metrics.getFont();
        String fname = f.getFontName();
	int fsize = (int)(f.getSize()*zoom);
	int fstyle = f.getStyle();
	return new Font(fname, fstyle, fsize);
    }
    
    /**
     * Classifies a component by its Swing name and stores matches in the fields. Any unnamed panel
     * overwrites textArea, so the last one visited wins; likewise the last label, icon label or
     * button with a matching name is kept.
     */
    private void examin(Object o,boolean show) {
        if (show) {
            System.out.println(o.toString());
        }
        if (o instanceof JPanel) {
            JPanel panel = (JPanel)o;
            String name = panel.getName();
            if (name==null) {
                this.textArea = panel;
            } else if (name.equals("OptionPane.buttonArea")) {
                this.buttonArea = panel;
            } else if (name.equals("OptionPane.realBody")) {
                this.realBody = panel;
            } else if (name.equals("OptionPane.separator")) {
                this.separator = panel;
            } else if (name.equals("OptionPane.body")) {
                this.body = panel;
            }
            if (show) {
                System.out.println("---"+name);
            }
            
            // Scan the panel
            Component[] components = ((JPanel)o).getComponents();
            for (int ix=0;ix<components.length;ix++) {
                this.examin(components[ix],show);
            }
        } else if (o instanceof JLabel) {
            JLabel lab = (JLabel)o;
            String name = lab.getName();
            if (name.equals("OptionPane.label")) {
                this.label = lab;
            } else if (name.equals("OptionPane.iconLabel")) {
                this.iconLabel = lab;
            }
            
            if (show) {
                System.out.println("---"+name);
            }
        } else if (o instanceof JButton) {
            JButton but = (JButton)o;
            String name = but.getName();
            if (name.equals("OptionPane.button")) {
                this.button = but;
            }
            if (show) {
                System.out.println("---"+name);
            }
        }
    }
    
}
