/*
 * A JOptionPane whose font, icon and buttons are scaled by a factor. init walks the pane's
 * component tree to find its inner panels, label, icon label and default button by their Swing
 * names. It then resizes them, turns the button texts into buttons that set the pane's value to
 * their own text, and shows the dialog. The dialog from createDialog is modal and closes when the
 * pane's value changes, so each constructor blocks until a button is pressed or the window is
 * closed.
 */
package obderio.UI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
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

/**
 * As JOptionPane but scaled
 * Exposes internal components to change font, but cumbersome 
 *
 */
public class OptionMessage extends JOptionPane {
	private static final long serialVersionUID = 6526666913801907574L;
	JPanel buttonArea=null;
	JPanel textArea = null;
	JPanel realBody = null;
	JPanel separator = null;
	JPanel body = null;
	JLabel label = null;
	JLabel iconLabel = null;
	JButton button = null;
	Font buttonFont = null, labelFont = null;
	String[] buttonText = null;
	/**
	 * When true, the component search prints each component and its name to standard output; only
	 * the six-argument constructor sets it.
	 */
	boolean show;
	
	public OptionMessage(String title, String txt, String[] buttxt, int icontype, float scaling){
		init(title, txt, buttxt, icontype, scaling);
	}
	public OptionMessage(String title, String txt, String[] buttxt, int icontype){
		init(title, txt, buttxt, icontype, 1.0F);
	}
	public OptionMessage(String title, String txt, String[] buttxt, int icontype, float scaling, boolean b){
		show = b;
		init(title, txt, buttxt, icontype, scaling);
	}
	
	
	/**
	 * Init  OptionMessage
	 * @param title
	 * @param txt
	 * @param buttxt	button texts; the text of the pressed button becomes the value
	 * @param icontype	ERROR_MESSAGE = 0, INFORMATION_MESSAGE = 1, WARNING_MESSAGE = 2, QUESTION_MESSAGE = 3
	 * @param scaling
	 */
	private void init(String title, String txt, String[] buttxt, int icontype, float scaling) {
	
		buttonText = buttxt;
		
		/**
		 * 	static final int ERROR_MESSAGE = 0;
			static final int INFORMATION_MESSAGE = 1;
			static final int WARNING_MESSAGE = 2;
			static final int QUESTION_MESSAGE = 3;
			static final int PLAIN_MESSAGE = -1;
		 */
		if(icontype==1)
			setIcon(UIManager.getIcon("OptionPane.informationIcon"));
		else if(icontype==2)
			setIcon(UIManager.getIcon("OptionPane.warningIcon"));
		else if(icontype==0)
			setIcon(UIManager.getIcon("OptionPane.errorIcon"));
		else if(icontype==3)
			setIcon(UIManager.getIcon("OptionPane.questionIcon"));

		// The pane's UI has already built its children, so the search can find the label and the
		// default button now.
		Component[] comps = this.getComponents();
		if(show)
			System.out.println("Components: "+comps.length);
		
		for(int i=0;i<comps.length;i++)
			examin(comps[i]);
			
		//see if label is not null and set text and font
		if(label != null){
			FontMetrics metrics = label.getFontMetrics(label.getFont());
			// resizeFont truncates toward zero: 12 pt at 1.5 gives 18, and 13 pt gives 19.
			labelFont = resizeFont(metrics, scaling);
			label.setFont(labelFont);
			label.setText(txt);
		}

		if(iconLabel != null){
			try{
				ImageIcon icon = (ImageIcon) iconLabel.getIcon();
				Image image = icon.getImage();
			    // The cast yields a BufferedImage for scaling; any failure here is printed and the
			    // icon keeps its original size.
			    BufferedImage bi = ((ToolkitImage)image).getBufferedImage();
				bi = gui.scaleBufferedImage(bi,scaling);
				iconLabel.setIcon(new ImageIcon(bi));
			}
			catch(Exception e)
			{ System.out.println(e.toString()); }
			
		}

		//see if button is not null and set text and font
		if(button != null){
			FontMetrics metrics = button.getFontMetrics(button.getFont());
			buttonFont = resizeFont(metrics, scaling);
			button.setFont(buttonFont);
			// The pane's own listeners are removed so that pressing the default button sets the
			// value to its text rather than the default option.
			ActionListener[] list = button.getActionListeners();
			for(int i=0;i<list.length;i++)
				button.removeActionListener(list[i]);
			button.addActionListener((e)->{
					returnValue(button);
			});
		}
		else {
			// Without a found button, added buttons use 12 pt Verdana scaled, for example 18 pt at
			// 1.5.
			buttonFont = new Font("Verdana", Font.PLAIN, (int)(12f*scaling));
		}
		// replace buttons
		if(buttxt != null)
		{
			// The first text relabels the existing button and the rest become new buttons appended
			// in order, so {"Yes","No"} yields "Yes" and then "No".
			button.setText(buttxt[0]);
			
			for(int i=1;i<buttxt.length;i++)
			{
				JButton but = new JButton();
				but.setText(buttxt[i]);
				but.setFont(buttonFont);
				but.addActionListener((e)->{
					returnValue(but);
				});
				buttonArea.add(but);
			}
		}
		
		boolean isbig = false;
		// Text over 250 characters is also shown in a read-only text pane inside the text panel,
		// and the dialog is widened below.
		if(txt.length() > 250)
		{
			JTextPane tpane = new JTextPane();
			tpane.setFont(labelFont);
			tpane.setEditable(false);
			tpane.setText(txt);
			textArea.add(tpane);
			isbig = true;
		}
		
		JDialog dialog = this.createDialog(title);
		if(isbig)
		{
			Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
			// The width becomes 80% of the screen, so a 1920 pixel screen gives 1536, while the
			// height stays the dialog's current height.
			dialog.setPreferredSize(new Dimension((int)(screensize.getWidth()*0.8),dialog.getHeight()));
		}
		dialog.pack();
		gui.centerOnScreen(dialog);
		dialog.setVisible(true);
	}

	private void returnValue(JButton b)
	{
        // Callers compare getValue() with the strings they passed in buttxt.
        this.setValue(b.getText());
	}
	
	private Font resizeFont(FontMetrics metrics, float scaling) {
		
		Font f = metrics.getFont();
		String fname = f.getFontName();
		int fsize = (int)((float)f.getSize()*scaling) ;
		int fstyle = f.getStyle();
		return new Font(fname, fstyle, fsize);
	}

	/**
	 * examine components, save from JOptionPane
	 * @param o
	 */
	private void examin(Object o)
	{
		if(show)
			System.out.println(o.toString());
		if(o instanceof JPanel)
		{
			JPanel panel = (JPanel) o;
			String name =panel.getName();
			// A panel without a name is taken as the text area; if several are unnamed, the last
			// one visited wins.
			if(name==null)
				textArea = panel;
			else if(name.equals("OptionPane.buttonArea"))
				buttonArea = panel;
			else if(name.equals("OptionPane.realBody"))
				realBody = panel;
			else if(name.equals("OptionPane.separator"))
				separator = panel;
			else if(name.equals("OptionPane.body"))
				body = panel;
			if(show)
				System.out.println("---"+name);
		//get the components
			Component[] components = panel.getComponents();
			if(show)
				System.out.println("---components: "+components.length);
			for(int i=0;i<components.length;i++){
				//recurse
				examin(components[i]);
			}
		}
		else if(o instanceof JLabel)
		{ //find the icon label
			JLabel lab = (JLabel) o;
			String name = lab.getName();
			if(name.equals("OptionPane.label"))
				label = lab;
			else if(name.equals("OptionPane.iconLabel"))
				iconLabel = lab;
			if(show)
				System.out.println("---"+name);
		}
		else if(o instanceof JButton)
		{
			JButton but = (JButton) o;
			String name = but.getName();
			if(name.equals("OptionPane.button"))
				button = but;
			if(show)
				System.out.println("---"+name);
		}
	}

	/**
	 * Show 'quick 'n dirty' message
	 * @param s
	 * @param icon
	 * @param scaling
	 */
	public static void message(String s, int icon, float scaling)
	{
		// The dialog is shown and closed inside the constructor, so these helpers return only
		// after it has been dismissed and discard the chosen value.
		new OptionMessage("Information", s, null, icon, scaling);
	}

	/**
	 * Show 'quick 'n dirty' message
	 * @param s
	 * @param buttons
	 * @param icon
	 * @param scaling
	 */
	public static void message(String s, String[] buttons, int icon, float scaling)
	{
		new OptionMessage("Information", s, buttons, icon, scaling);
	}
	
	public static void message(String label, String s, String[] buttons, int icon, float scaling)
	{
		new OptionMessage(label, s, buttons, icon, scaling);
	}

	public static void message(String label, String s, String[] buttons, int icon, float scaling, boolean show)
	{
		new OptionMessage(label, s, buttons, icon, scaling,show);
	}
	
}
