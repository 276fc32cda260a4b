/*
 * Static Swing helpers: shared fonts and colors, text measuring, centering, image scaling, and
 * factory methods that build a component, give it bounds, font and enabled state, add it to a
 * container and optionally append it to a caller's list. Most factories place components by
 * absolute bounds, which only take effect in a container with a null layout such as those from
 * makeJPanel; the few overloads without coordinates rely on the container's layout manager. Text
 * widths come from an anonymous FontMetrics subclass over the given font. The scaling overloads
 * build the component at unscaled bounds and then multiply its size and location. The static
 * default-font fields and isMacGui are shared by all callers.
 */
package obderio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obderio.UI.Panel;

public class gui
{
	/**
	 * When true, the auto-widths of radio buttons and check boxes add 35 instead of 25 pixels, and
	 * the adjust-width helpers add 50 instead of 30.
	 */
	public static boolean isMacGui = false;
                          
	/**
	 * getColor builds its own Color objects, so reassigning this field or DARKBLUE does not change
	 * what getColor returns.
	 */
	public static Color ALICEBLUE = new Color(240, 248, 255);
	public static Color DARKBLUE = new Color(0, 0, 139);

	public static String defaultFontName = "Verdana";
	public static int defaultStyle = 0;
	public static int defaultSize = 11;
	/**
	 * Built once from the three fields above when the class loads; assigning those fields directly
	 * does not rebuild it, but makeDefaultFont does.
	 */
	public static Font defaultFont = new Font(defaultFontName, defaultStyle, defaultSize);

	/**
	 * Style 0 is Font.PLAIN and 1 is Font.BOLD; the trailing number is the point size.
	 */
	public static Font mF8 = new Font("Verdana", 0, 8);
	public static Font mF9 = new Font("Verdana", 0, 9);
	public static Font mF10 = new Font("Verdana", 0, 10);
	public static Font mF11 = new Font("Verdana", 0, 11);
	public static Font mF12 = new Font("Verdana", 0, 12);
	public static Font mF9b = new Font("Verdana", 1, 9);
	public static Font mF10b = new Font("Verdana", 1, 10);
	public static Font mF11b = new Font("Verdana", 1, 11);
	public static Font mF12b = new Font("Verdana", 1, 12);
                          
	///////////////////////////////////////////////////////////////////////////////////////
                          
	public enum COLOR
	{
		/**
		 * The colors getColor and styleTableHeader accept by name.
		 */
		ALICEBLUE, DARKBLUE
	}
                          
	///////////////////////////////////////////////////////////////////////////////////////
                          
	public gui() {}    // constructor
	
	///////////////////////////////////////////////////////////////////////////////////////
                          
	public static void init(Object component, Font font, boolean opaque, boolean enable)
	{
		// Only JRadioButton and JCheckBox are handled; any other object is ignored. Neither type
		// is a subclass of the other, so at most one branch runs.
		if (component instanceof JRadioButton)
		{
			JRadioButton radio = (JRadioButton) component;
			radio.setFont(font);
			radio.setOpaque(opaque);
			radio.setEnabled(enable);
		}
		if (component instanceof JCheckBox)
		{
			JCheckBox check = (JCheckBox) component;
			check.setFont(font);
			check.setOpaque(opaque);
			check.setEnabled(enable);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////

	public static void makeDefaultFont(String fname, int fstyle, int fsize)
	{
		// Null or empty names, non-positive styles and non-positive sizes keep the current values.
		// Passing style 0 therefore keeps a bold style rather than setting plain. For example,
		// makeDefaultFont(null, 0, 14) from the initial state gives Verdana plain 14.
		if (fname != null && fname.length() > 0)
			defaultFontName = fname;
		if (fstyle > 0)
			defaultStyle = fstyle;
		if (fsize > 0)
			defaultSize = fsize;
		defaultFont = new Font(defaultFontName, defaultStyle, defaultSize);
	}

	public static Font resizeFont(Font f, int deltasize)
	{
		// A negative delta shrinks the font; an 11-point font with delta -2 becomes 9 points with
		// the same name and style.
		return new Font(f.getName(), f.getStyle(), f.getSize() + deltasize);
	}

	// --------------------------------------------------------------------------------

	public static void centerOnScreen(JDialog dp)
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dim = toolkit.getScreenSize();
		// Uses the dialog's current size, so it must be sized first. For example, on a 1920x1080
		// screen a 400x300 dialog is placed at (760, 390).
		dp.setLocation(dim.width / 2 - dp.getWidth() / 2, dim.height / 2 - dp.getHeight() / 2);
	}

	public static void centerOnScreen(JFrame frame)
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dim = toolkit.getScreenSize();
		// Same arithmetic as the JDialog overload; with size 0x0 the frame's top-left corner lands
		// at the screen center.
		frame.setLocation(dim.width / 2 - frame.getWidth() / 2, dim.height / 2 - frame.getHeight() / 2);
	}

	// ---------------------------------------------------------------------------------

	public static Color getColor(COLOR c)
	{
		// The trailing return is required because the compiler does not treat a switch statement
		// over an enum as covering every path.
		switch (c)
		{
			case ALICEBLUE:
				return new Color(240, 248, 255);
			case DARKBLUE:
				return new Color(0, 0, 139);
		}
		return Color.BLACK;
	}

	// ---------------------------------------------------------------------------------

	public static BufferedImage scaleBufferedImage(BufferedImage image, float scale)
	{
		// Null input is returned as null.
		if (image == null)
			return image;
		// Sizes are truncated. For example, 100x50 at scale 1.5 gives 150x75, and at 0.333 gives
		// 33x16.
		int w = (int) (image.getWidth(null) * scale);
		int h = (int) (image.getHeight(null) * scale);
		return scaleBufferedImage(image, w, h);
	}

	public static BufferedImage scaleBufferedImage(BufferedImage image, int w, int h)
	{
		if (image == null)
			return image;
		try
		{
			// getScaledInstance returns a plain Image, so the result is drawn into a new ARGB
			// BufferedImage. A zero target width or height makes getScaledInstance throw. The
			// catch then leaves image holding the input, so the unscaled original is returned.
			Image scaledImage = image.getScaledInstance(w, h, Image.SCALE_DEFAULT);
			image = new BufferedImage(scaledImage.getWidth(null), scaledImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			Graphics2D bGr = image.createGraphics();
			bGr.drawImage(scaledImage, 0, 0, null);
			bGr.dispose();
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
		return image;
	}

	public static int findTextLength(String str, Font f)
	{
		// FontMetrics is abstract with a protected constructor, so an empty anonymous subclass is
		// enough to measure with a given font without a component or Graphics.
		FontMetrics mnetr = new FontMetrics(f)
		{
			private static final long serialVersionUID = 1L;
		};
		Rectangle2D bounds = mnetr.getStringBounds(str, null);
		// The fractional width is truncated, so 57.8 pixels becomes 57.
		return (int) bounds.getWidth();
	}

	public static int findLongestText(String[] strs, Font f)
	{
		int i, xx, len = 0;
		Rectangle2D bounds;
		FontMetrics mnetr = new FontMetrics(f)
		{
			private static final long serialVersionUID = 1L;
		};
		// Returns 0 for an empty array. Otherwise returns the widest truncated width among the
		// strings.
		for (i = 0; i < strs.length; i++)
		{
			bounds = mnetr.getStringBounds(strs[i], null);
			xx = (int) bounds.getWidth();
			if (xx > len)
				len = xx;
		}
		return len;
	}

	public static void styleTableHeader(JTableHeader header, COLOR bgColor, Font font, COLOR fontColor, boolean reorder)
	{
		// A null header does nothing, and each null argument leaves that header property as it is.
		// The reordering flag is always applied.
		if (header == null)
			return;
		if (bgColor != null)
			header.setBackground(gui.getColor(bgColor));
		if (font != null)
			header.setFont(font);
		if (fontColor != null)
			header.setForeground(gui.getColor(fontColor));
		header.setReorderingAllowed(reorder);
	}

	public static void sizeTableColumn(TableColumn col, int preferred, int min, int max, DefaultTableCellRenderer renderer)
	{
		// A value of 0 or less leaves that width unchanged, and a null renderer keeps the current
		// one.
		if (preferred > 0)
			col.setPreferredWidth(preferred);
		if (min > 0)
			col.setMinWidth(min);
		if (max > 0)
			col.setMaxWidth(max);
		if (renderer != null)
			col.setCellRenderer(renderer);
	}

	// --------------------------------------------------------------------------------

	public static void JTextField_selectAll(JTextField tf)
	{
		// Placing the caret at 0 and then moving it to the end selects the whole text, with the
		// caret left at the end.
		tf.setCaretPosition(0);
		tf.moveCaretPosition(tf.getText().length());
		tf.requestFocusInWindow();
	}

	public static int findJComboBoxIndex(JComboBox<String> box, String s)
	{
		// Returns the index of the first item equal to s, or -1 if none matches. s must be
		// non-null because equals is called on it.
		int i, z = -1;
		for (i = 0; i < box.getItemCount(); i++)
		{
			if (s.equals(box.getItemAt(i)))
			{
				z = i;
				break;
			}
		}
		return z;
	}

	// --------------------------------------------------------------------------------

	public static JLabel makeJLabel(String s, int x, int y, int w, int h, Font f, boolean enab, Container cont, ArrayList<JLabel> array, float scaling)
	{
		// The label is built at unscaled bounds, auto-measured sizes included, then scaled. For
		// example, x=10, w=100 at scaling 1.5 becomes x=15, w=150.
		JLabel label = makeJLabel(s, x, y, w, h, f, enab, cont, array);
		label.setSize((int) (scaling * label.getWidth()), (int) (scaling * label.getHeight()));
		label.setLocation((int) (scaling * label.getX()), (int) (scaling * label.getY()));
		return label;
	}

	public static JLabel makeJLabel(String s, Font f, boolean enab, Container cont, ArrayList<JLabel> array)
	{
		@SuppressWarnings("unused")
		int w = findTextLength(s, f);
		// No size or location is set, so the container's layout manager must place this label.
		JLabel lab = new JLabel(s);
		lab.setFont(f);
		lab.setEnabled(enab);
		cont.add(lab);
		if (array != null)
			array.add(lab);
		return lab;
	}

	public static JLabel makeJLabel(String s, Font f, boolean enab, Container cont, GridBagConstraints c)
	{
		JLabel label = new JLabel(s);
		label.setFont(f);
		label.setEnabled(enab);
		// The constraints decide placement within a GridBagLayout container. Unlike the other
		// label makers, this one keeps no list.
		cont.add(label, c);
		return label;
	}

	public static JLabel makeJLabel(String s, int x, int y, int w, int h, Font f, boolean enab, Container cont, ArrayList<JLabel> array)
	{
		Rectangle2D bounds;
		// A width or height of -1 means measure the text for it. For example, w=-1 with h=20
		// measures only the width.
		if (w == -1 || h == -1)
		{
			FontMetrics mnetr = new FontMetrics(f)
			{
				private static final long serialVersionUID = 1L;
			};
			bounds = mnetr.getStringBounds(s, null);
			if (w == -1)
				w = (int) bounds.getWidth();
			if (h == -1)
				h = (int) bounds.getHeight();
		}
		JLabel lab = new JLabel(s);
		lab.setSize(w, h);
		lab.setLocation(x, y);
		lab.setFont(f);
		lab.setEnabled(enab);
		cont.add(lab);
		if (array != null)
			array.add(lab);
		return lab;
	}

	// --------------------------------------------------------------------------------
                          
	public static JPanel makeJPanel(int x, int y, int xx, int yy, Border bord, Container cont, char lo) // lo= null, B=BorderLayout
	{
		// Any lo other than 'B' gives a null layout, so children need explicit bounds. cont may be
		// null, leaving the panel unattached.
		JPanel pan = new JPanel();
		pan.setSize(xx, yy);
		pan.setLocation(x, y);
		if (lo == 'B')
			pan.setLayout(new BorderLayout());
		else
			pan.setLayout(null);
		if (bord != null)
			pan.setBorder(bord);
		if (cont != null)
			cont.add(pan);
		return pan;
	}
                          
	public static Panel makePanel(int x, int y, int w, int h, ArrayList<Panel> dimarray)
	{
		// Passes no border, no container and ' ', so the panel gets a null layout and is only
		// recorded in dimarray.
		return makePanel(x, y, w, h, null, null, ' ', dimarray);
	}
                          
	public static Panel makePanel(int x, int y, int xx, int yy, Border bord, Container cont, char lo, ArrayList<Panel> dimarray)
	{
		// Same steps as makeJPanel, on a Panel, with the extra option to record it in dimarray.
		Panel pan = new Panel();
		pan.setSize(xx, yy);
		pan.setLocation(x, y);
		if (lo == 'B')
			pan.setLayout(new BorderLayout());
		else
			pan.setLayout(null);
		if (bord != null)
			pan.setBorder(bord);
		if (cont != null)
			cont.add(pan);
		if (dimarray != null)
			dimarray.add(pan);
		return pan;
	}
                          
	// --------------------------------------------------------------------------------
                          
	public static JTextField makeJTextField(int x, int y, int w, int h, Font f, boolean enab, Container cont, KeyListener list, ArrayList<JTextField> array)
	{
		JTextField tf = new JTextField();
		tf.setLocation(x, y);
		tf.setSize(w, h);
		tf.setFont(f);
		// Unlike the other makers, enab controls editability here, not the enabled state.
		tf.setEditable(enab);
		cont.add(tf);
		if (list != null)
			tf.addKeyListener(list);
		if (array != null)
			array.add(tf);
		return tf;
	}

	public static JTextField makeJTextField(int x, int y, int w, int h, Font f, boolean enab, Container cont, KeyListener list, ArrayList<JTextField> array, float scaling)
	{
		JTextField tf = makeJTextField(x, y, w, h, f, enab, cont, list, array);
		// A scaling of exactly 1.0 skips the resize; any other value multiplies size and location,
		// truncating.
		if (scaling != 1.0)
		{
			tf.setSize((int) (scaling * tf.getWidth()), (int) (scaling * tf.getHeight()));
			tf.setLocation((int) (scaling * tf.getX()), (int) (scaling * tf.getY()));
		}
		return tf;
	}

	public static JTextField makeJTextField(String s, int cols, Font f, boolean edit, boolean enab, Container cont)
	{
		// cols sets the field's preferred width in characters for a layout manager; no bounds are
		// set.
		JTextField tf = new JTextField(s, cols);
		tf.setFont(f);
		tf.setEditable(edit);
		tf.setEnabled(enab);
		cont.add(tf);
		return tf;
	}

	public static JTextArea makeJTextArea(int x, int y, int w, int h, Font f, boolean enab, Container cont, boolean bars, ArrayList<JTextArea> array)
	{
		JTextArea tf = new JTextArea();
		tf.setLocation(x, y);
		tf.setSize(w, h);
		tf.setFont(f);
		tf.setEditable(enab);
		// Long lines wrap at word boundaries rather than mid-word.
		tf.setLineWrap(true);
		tf.setWrapStyleWord(true);
		cont.add(tf);
		// With bars set, the text area moves into a scroll pane inside a BorderLayout panel at x,
		// y, w, h. A Swing component has one parent, so this takes it back out of cont. Without
		// bars, x, y, w and h place the text area itself.
		if (bars)
			makeJPanel(x, y, w, h, null, cont, 'B').add(new JScrollPane(tf));
		if (array != null)
			array.add(tf);
		return tf;
	}

	// --------------------------------------------------------------------------------
                          
	public static JComboBox<String> makeJComboBox(int x, int y, int w, int h, Font f, boolean edit, boolean enab, Container cont, ItemListener listn, ArrayList<JComboBox<String>> array)
	{
		// Starts with an empty item list; fill it later, for example with addComboBoxItems.
		return makeJComboBox(null, x, y, w, h, f, edit, enab, cont, listn, array);
	}
                          
	public static JComboBox<String> makeJComboBox(int x, int y, int w, int h, Font f, boolean edit, boolean enab, Container cont, ItemListener listn,
			ArrayList<JComboBox<String>> array, float scaling)
	{
		JComboBox<String> box = makeJComboBox(null, x, y, w, h, f, edit, enab, cont, listn, array);
		// The scaling is applied even when it is 1.0, with no effect then.
		box.setSize((int) (scaling * box.getWidth()), (int) (scaling * box.getHeight()));
		box.setLocation((int) (scaling * box.getX()), (int) (scaling * box.getY()));
		return box;
	}
                          
	public static JComboBox<String> makeJComboBox(String[] strs, int x, int y, int w, int h, Font f, boolean edit, boolean enab, Container cont,
			ItemListener listn, ArrayList<JComboBox<String>> array)
	{
		JComboBox<String> box;
		// A null array gives an empty box.
		if (strs != null)
			box = new JComboBox<String>(strs);
		else
			box = new JComboBox<String>();
		box.setLocation(x, y);
		box.setSize(w, h);
		box.setEditable(edit);
		box.setEnabled(enab);
		box.setFont(f);
		if (listn != null)
			box.addItemListener(listn);
		cont.add(box);
		if (array != null)
			array.add(box);
		return box;
	}
                          
	// --------------------------------------------------------------------------------
                          
	public static JButton makeJButton(String s, int x, int y, int w, int h, Font f, boolean enab, Container cont, ActionListener listn, ArrayList<JButton> array)
	{
		// cont, listn and array may each be null; the button is still returned.
		JButton but = new JButton(s);
		but.setSize(w, h);
		but.setLocation(x, y);
		but.setFont(f);
		but.setEnabled(enab);
		if (cont != null)
			cont.add(but);
		if (listn != null)
			but.addActionListener(listn);
		if (array != null)
			array.add(but);
		return but;
	}

	public static JButton makeJButton(String s, int x, int y, int w, int h, Font f, boolean enab, Container cont, ActionListener listn, ArrayList<JButton> array, float scaling)
	{
		JButton but = makeJButton(s, x, y, w, h, f, enab, cont, listn, array);
		// Size and location are multiplied only when scaling differs from 1.0.
		if (scaling != 1.0)
		{
			but.setSize((int) (scaling * but.getWidth()), (int) (scaling * but.getHeight()));
			but.setLocation((int) (scaling * but.getX()), (int) (scaling * but.getY()));
		}
		return but;
	}

	public static JButton makeJButton(String s, Font f, boolean enab, Container cont, ArrayList<JButton> array)
	{
		// No bounds are set, so cont's layout manager decides size and place.
		JButton but = new JButton(s);
		but.setFont(f);
		but.setEnabled(enab);
		if (cont != null)
			cont.add(but);
		if (array != null)
			array.add(but);
		return but;
	}

	// --------------------------------------------------------------------------------

	public static JRadioButton makeJRadioButton(String s, int x, int y, int w, int h, Font f, boolean enab, ButtonGroup grupp, Container cont, ActionListener listn,
			ArrayList<JRadioButton> array)
	{
		Rectangle2D bounds;
		// The 25- or 35-pixel margin added to a measured width makes room for the radio indicator
		// next to the text. For example, text 60 pixels wide gives w=85, or 95 on a Mac.
		if (w == -1 || h == -1)
		{
			FontMetrics mnetr = new FontMetrics(f)
			{
				private static final long serialVersionUID = 4178573832977142754L;
			};
			bounds = mnetr.getStringBounds(s, null);
			if (w == -1)
				w = (int) bounds.getWidth() + (isMacGui ? 35 : 25);
			if (h == -1)
				h = (int) bounds.getHeight();
		}
		JRadioButton but = new JRadioButton(s);
		but.setSize(w, h);
		but.setLocation(x, y);
		but.setFont(f);
		but.setEnabled(enab);
		// Adding the button to grupp makes it mutually exclusive with the group's other buttons.
		if (grupp != null)
			grupp.add(but);
		if (cont != null)
			cont.add(but);
		if (listn != null)
			but.addActionListener(listn);
		if (array != null)
			array.add(but);
		return but;
	}

	public static JCheckBox makeJCheckBox(String s, int x, int y, int w, int h, Font f, boolean enab, Container cont, ActionListener listn, ArrayList<JCheckBox> array)
	{
		Rectangle2D bounds;
		// Same -1 auto-size rule and margin as makeJRadioButton, without a button group.
		if (w == -1 || h == -1)
		{
			FontMetrics mnetr = new FontMetrics(f)
			{
				private static final long serialVersionUID = 4178573832977142754L;
			};
			bounds = mnetr.getStringBounds(s, null);
			if (w == -1)
				w = (int) bounds.getWidth() + (isMacGui ? 35 : 25);
			if (h == -1)
				h = (int) bounds.getHeight();
		}
		JCheckBox but = new JCheckBox(s);
		but.setSize(w, h);
		but.setLocation(x, y);
		but.setFont(f);
		but.setEnabled(enab);
		if (cont != null)
			cont.add(but);
		if (listn != null)
			but.addActionListener(listn);
		if (array != null)
			array.add(but);
		return but;
	}

	public static JCheckBox makeJCheckBox(String s, int x, int y, int w, int h, Font f, boolean enab, Container cont, ActionListener listn, ArrayList<JCheckBox> array, float scale)
	{
		// Only the width has the -1 sentinel here; h is used as given.
		if (w == -1)
			w = findTextLength(s, f) + (isMacGui ? 35 : 25);
		JCheckBox but = new JCheckBox(s)
		{
			private static final long serialVersionUID = 1L;
		};
		// All four bounds values are scaled directly, even when scale is 1.0. For example, x=20,
		// w=80 at 1.25 gives x=25, w=100.
		but.setSize((int) (scale * w), (int) (scale * h));
		but.setLocation((int) (scale * x), (int) (scale * y));
		but.setFont(f);
		but.setEnabled(enab);
		if (cont != null)
			cont.add(but);
		if (listn != null)
			but.addActionListener(listn);
		if (array != null)
			array.add(but);
		return but;
	}

	public static BufferedImage iconToImage(Icon icon)
	{
		BufferedImage image;
		// When the icon already wraps a BufferedImage, that same image object is returned, so
		// drawing into the result changes the icon's image.
		if (icon instanceof ImageIcon && ((ImageIcon) icon).getImage() instanceof BufferedImage)
			return (BufferedImage) ((ImageIcon) icon).getImage();
		else
		{
			// Other icons are painted with no component into an image compatible
			// with the default screen.
			int w = icon.getIconWidth();
			int h = icon.getIconHeight();
			// The image is sized to the icon's reported width and height and made compatible with
			// the default screen device's configuration.
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice gd = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gd.getDefaultConfiguration();
			image = gc.createCompatibleImage(w, h);
			Graphics2D g = image.createGraphics();
			icon.paintIcon(null, g, 0, 0);
			g.dispose();
			return image;
		}
	}

	// --------------------------------------------------------------------------------

	public static JTabbedPane makeJTabbedPane(int x, int y, int sizex, int sizey, Font f, Container cont)
	{
		// Tabs are added by the caller. The pane is placed by absolute bounds, so cont needs a
		// null layout.
		JTabbedPane tp = new JTabbedPane();
		tp.setLocation(x, y);
		tp.setSize(sizex, sizey);
		tp.setFont(f);
		cont.add(tp);
		return tp;
	}

	// --------------------------------------------------------------------------------

	public static void addComboBoxItems(JComboBox<String> box, ArrayList<String> list, boolean inclblank, boolean resize)
	{
		// Replaces every existing item. With inclblank set, an empty string comes first, so list
		// items start at index 1.
		box.removeAllItems();
		if (inclblank)
			box.addItem("");
		for (int i = 0; i < list.size(); i++)
			box.addItem(list.get(i));
		if (resize)
			gui.adjustJComboBoxWidth(box);
	}

	public static JComboBox<String> setTableComboBoxEditor(String[] items, JTable table, int col, int w, int mw, boolean edit)
	{
		int i;
		// The box uses a fixed Verdana 11 font instead of defaultFont.
		JComboBox<String> cB1 = new JComboBox<String>();
		cB1.setFont(new Font("Verdana", 0, 11));
		cB1.setEditable(edit);
		if (items != null)
		{
			for (i = 0; i < items.length; i++)
				cB1.addItem(items[i]);
			// The popup shows up to two more rows than there are items, so the whole list appears
			// without scrolling; 5 items give 8 rows.
			cB1.setMaximumRowCount(items.length + 2);
		}
		TableCellEditor cE1 = new DefaultCellEditor(cB1);
		TableColumn tc = table.getColumnModel().getColumn(col);
		tc.setPreferredWidth(w);
		tc.setMaxWidth(mw);
		// The returned box is the one the editor uses, so items added to it later appear in the
		// cell editor.
		tc.setCellEditor(cE1);
		return cB1;
	}
                          
	public static void adjustJCheckBoxWidth(JCheckBox box)
	{
		int x = 0;
		String ps;
		Rectangle2D bounds;
                          
		FontMetrics mnetr = new FontMetrics(box.getFont())
		{
			private static final long serialVersionUID = 1L;
		};
		ps = box.getText();
		bounds = mnetr.getStringBounds(ps, null);
		x = (int) (bounds.getWidth());
		// Width is the text width plus room for the check indicator: 30 pixels, or 50 on a Mac.
		// The current height is kept.
		box.setSize(x + (isMacGui ? 50 : 30), box.getHeight());
	}
                          
	public static void adjustJComboBoxWidth(JComboBox<String> box)
	{
		int i, x = 0, b;
		String ps;
		Rectangle2D bounds;
                          
		FontMetrics mnetr = new FontMetrics(box.getFont())
		{
			private static final long serialVersionUID = 1L;
		};
		// Measures each item and keeps the widest. An empty box therefore gets width 30, or 50 on
		// a Mac.
		for (i = 0; i < box.getItemCount(); i++)
		{
			ps = box.getItemAt(i);
			bounds = mnetr.getStringBounds(ps, null);
			b = (int) (bounds.getWidth());
			if (b > x)
				x = b;
		}
		box.setSize(x + (isMacGui ? 50 : 30), box.getHeight());
	}

	// --------------------------------------------------------------------------------

	public static JTable makeJTable(int x, int y, int sizex, int sizey, String[] cols, Container cont, ListSelectionListener listn, ArrayList<JTable> array)
	{
		TableModel tModel = new DefaultTableModel(cols, 0)
		{
			private static final long serialVersionUID = -1L;

			@Override
			public boolean isCellEditable(int row, int column)
			{
				// Every cell is read-only, whatever its contents.
				return false;
			}
		};
		JTable tabl = new JTable(tModel);
		tabl.setFont(new Font("Verdana", 0, 10));
		tabl.setDragEnabled(false);
		tabl.getTableHeader().setFont(new Font("Verdana", 0, 10));
		tabl.getTableHeader().setReorderingAllowed(false);
		// Auto-resize is off, so the preferred widths set by adjustJTableColumnWidth hold, and a
		// horizontal scroll bar appears when the columns exceed the view.
		tabl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// A disabled JTable ignores mouse and keyboard input, so selection changes come only from
		// code.
		tabl.setEnabled(false);
		tabl.getSelectionModel().addListSelectionListener(listn);
		// The table sits in a scroll pane inside a BorderLayout panel placed at x, y. The returned
		// table is not cont's direct child, and its parent is the scroll pane's viewport.
		makeJPanel(x, y, sizex, sizey, null, cont, 'B').add(new JScrollPane(tabl));
		if (array != null)
			array.add(tabl);
		return tabl;
	}
                          
	public static JTable makeJTable(int x, int y, int sizex, int sizey, TableModel tModel, Container cont, ListSelectionListener listn, ArrayList<JTable> array)
	{
		// Same setup as the column-name overload, except that editability is decided by the
		// supplied model.
		JTable tabl = new JTable(tModel);
		tabl.setFont(new Font("Verdana", 0, 10));
		tabl.setDragEnabled(false);
		tabl.getTableHeader().setFont(new Font("Verdana", 0, 10));
		tabl.getTableHeader().setReorderingAllowed(false);
		tabl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tabl.setEnabled(false);
		tabl.getSelectionModel().addListSelectionListener(listn);
		makeJPanel(x, y, sizex, sizey, null, cont, 'B').add(new JScrollPane(tabl));
		if (array != null)
			array.add(tabl);
		return tabl;
	}
                          
	public static void adjustJTableColumnWidth(JTable table, int padd, boolean fill) // fill to right
	{
		int i, i1, j, w1, w2, z, k, x, y;
		TableColumn col;
		Rectangle2D box;
		Object o;
		String s;
		FontMetrics mnetr = new FontMetrics(table.getFont())
		{
			private static final long serialVersionUID = 1L;
		};
		// A table with no rows or no columns is left unchanged, so the header is measured only
		// when there is data.
		int rows = table.getRowCount();
		int cols = table.getColumnCount();
		if (rows == 0 || cols == 0)
			return;
		for (i = 0; i < cols; i++)
		{
			col = table.getColumnModel().getColumn(i);
			o = col.getHeaderValue();
			// A header that is null or not a String is measured as "a", giving a narrow width.
			if (o == null || !(o.getClass().toString().equals("class java.lang.String")))
				s = "a";
			else
				s = (String) o;
			box = mnetr.getStringBounds(s, null);
			// Each width is the text width plus 6 pixels plus padd. For example, text 40 pixels
			// wide with padd 4 gives 50.
			w1 = (int) (box.getWidth()) + 6 + padd;
			for (j = 0; j < rows; j++)
			{
				o = table.getValueAt(j, i);
				// Cells that are not Strings count as empty and do not widen the column.
				if (o == null || !(o.getClass().toString().equals("class java.lang.String")))
					s = "";
				else
					s = (String) o;
				if (s != null && s.length() > 0)
				{
					box = mnetr.getStringBounds(s, null);
					w2 = (int) (box.getWidth()) + 6 + padd;
					if (w2 > w1)
						w1 = w2;
					// Inside the cell loop the column width is capped at 250, so wide cell text is
					// cut off in view rather than stretching the column.
					if (w1 > 250)
						w1 = 250; // max allowed col width
				}
			}
			col.setPreferredWidth(w1);
		}
		if (fill)
		{
			z = 0;
			for (i1 = 0; i1 < cols; i1++)
				z = z + table.getColumnModel().getColumn(i1).getPreferredWidth();
			// z is the free width: parent width minus a 20-pixel margin minus the sum of preferred
			// widths. The parent must already be laid out; a parent width of 0 makes z negative,
			// so nothing is filled.
			z = table.getParent().getWidth() - 20 - z;
			if (z > 0)
			{
				// Each column's preferred width grows by k. For example, a parent 500 wide with
				// columns totalling 300 over 3 columns gives z=180 and k=60.
				k = z / cols;
				x = z - k;
				for (i1 = 0; i1 < cols; i1++)
				{
					col = table.getColumnModel().getColumn(i1);
					y = col.getPreferredWidth();
					y += k;
					col.setPreferredWidth(y + (cols == i1 - 1 ? x : 0));
				}
			}
		}
	}               
}
