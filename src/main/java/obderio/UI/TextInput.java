/*
 * Shows a dialog that edits or displays a text, optionally with a drop-down of preset entries, or
 * offers only the drop-down to pick one entry. Each constructor stores its options in fields and
 * calls init, which strips an <html> wrapper, builds the grid layout in makeGUI and shows the
 * dialog. An editable dialog is application-modal, so setVisible blocks and the constructor
 * returns only after OK or Cancel hides it; getData then reads the result. The static helpers pack
 * numbered parts into one string and read, replace or remove single parts, each part led by a mark
 * from makeMarkText.
 */
package obderio.UI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.lang;

public class TextInput extends JDialog implements ItemListener {

	private static final long serialVersionUID = -4744843704328527217L;
	
	private String textStr;
	public ArrayList<String> choices = null;
	
	/**
	 * _init stays false while the dialog is built and during the reset in itemStateChanged, so
	 * selection events from those steps are ignored; confirm turns true only through OK or a pick
	 * in choice-only mode.
	 */
	boolean isHTML = false, confirm = false, _init = false, onlychoice = false, readOnly = false;
	int caretpos = 0;
	
	Font curFont = gui.mF11;
	
	Panel txtPanel;
	private JTextArea mText;
	private ComboBox mChoices;
	private Button mOK;
	private Button mClose;
	
	public TextInput(String txt, String[] alternativ, int cpos) {
		choices = new ArrayList<String>();
		for (int i = 0; i < alternativ.length; i++) {
			choices.add(alternativ[i]);	
		}
		caretpos = cpos;
		init(txt, caretpos, false);
	}
	public TextInput(String txt, int cpos, boolean readonly) {
		readOnly = readonly;
		caretpos = cpos;
		init(txt, caretpos, readOnly);
	}
	public TextInput(String txt, String[] alternativ, int cpos, boolean readonly) {
		choices = new ArrayList<String>();
		for (int i = 0; i < alternativ.length; i++) {
			choices.add(alternativ[i]);	
		}
		readOnly = readonly;
		caretpos = cpos;
		init(txt, caretpos, readOnly);
	}
	public TextInput(String txt, ArrayList<String> alternativ, int cpos, boolean readonly) {
		choices = alternativ;
		readOnly = readonly;
		caretpos = cpos;
		init(txt, caretpos, readOnly);
	}
	/**
	 * Choice-only mode builds no text area, and picking any entry other than the leading blank
	 * closes the dialog with confirm set.
	 */
	public TextInput(ArrayList<String> alternativ) {
		choices = alternativ;
		onlychoice = true;
		init("", 0, false);
	}
	public void init(String txt, int caretpos, boolean readOnly) {
		textStr = txt == null ? "" : txt;
		
		if (onlychoice) setTitle(R_string.curDict.get("recip_choose"));
		else setTitle(readOnly ? R_string.curDict.get("msg"): R_string.curDict.get("msg"));
		
		// Only the text between <html> and </html> is edited, and getData adds the wrapper back:
		// "ab<html>x</html>" shows "x" and a confirmed result is "<html>x</html>".
		int z = textStr.indexOf("<html>");
		if (z != -1) { 
			isHTML = true; 
			textStr = textStr.substring(z + 6);
			z = textStr.indexOf("</html>");
			if (z != -1) textStr = textStr.substring(0, z);
		}
		
		makeGUI();
		
		// Set before setVisible because a modal setVisible blocks until the dialog is hidden, and
		// picks made meanwhile must already be handled.
		_init = true;
		setVisible(true);
	}
	
	public void makeGUI() {
		setLayout(new GridBagLayout());
		GridbagConstraints c = new GridbagConstraints();
		c.anchor(GridBagConstraints.LINE_START).insets(new Insets(2,5,2,5));
		c.gridwidth = 2;
		if (choices != null) {
			add(mChoices = new ComboBox(curFont, true, false), c.position(0,0));
			// The leading blank entry is the neutral selection that itemStateChanged returns to
			// after each pick.
			mChoices.addItem("");
			for (int i = 0; i < choices.size(); i++) mChoices.addItem(choices.get(i));
			mChoices.setMaximumRowCount(50);
			mChoices.addItemListener(this);
		}
		
		if (!onlychoice) {
			mText = new JTextArea();
			mText.setFont(curFont);
			mText.setLineWrap(true);
			mText.setWrapStyleWord(true);
			mText.setEnabled(true);
			mText.setText(textStr);
			mText.setEditable(!readOnly);
			// The position must not exceed the length of the stripped text, since JTextArea
			// rejects positions past the end.
			if (caretpos > 0) mText.setCaretPosition(caretpos);
			ScrollPane sc;
			add(sc = new ScrollPane(mText), c.position(0,1));
			sc.setPreferredSize(new Dimension(200,75));
		}

		c.anchor(GridBagConstraints.LINE_END).insets(new Insets(2,5,5,0));
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.fill(GridBagConstraints.HORIZONTAL);
		add(mOK = new Button("OK", curFont, !readOnly), c.position(0, 2));
		// Setting confirm before hiding lets getData return the text once the modal setVisible in
		// init returns.
		mOK.addActionListener(e -> { confirm = true; setVisible(false); });
	
		add(mClose = new Button(lang.get(lang.CANCEL), curFont, true), c.insets(new Insets(2,0,5,5)).position(1, 2));
		mClose.addActionListener(e -> setVisible(false));
		
		this.pack();
		
		// Read-only dialogs are modeless, so init returns at once; editable ones block the
		// application until closed.
		if (readOnly) {
			setModalityType(ModalityType.MODELESS);
			setResizable(true);
		}
		else {
			setModalityType(ModalityType.APPLICATION_MODAL);
			setResizable(false);
		}
		gui.centerOnScreen(this);
		setAlwaysOnTop(!readOnly);
	}	
	/**
	 * Anything other than OK or a choice-only pick yields the literal "CLOSE".
	 */
	public String getData() {
		if (confirm) {
			String s = (!onlychoice ? mText.getText() : (String)mChoices.getSelectedItem());
			if (isHTML) s = "<html>" + s + "</html>";
			return s;
		} else return "CLOSE";
	}

	/**
	 * A part is char 5, one digit, char 5, then its value up to the next char 5 or the end. The
	 * search looks for the whole mark, and z1 + 3 steps past both char 5s and the digit.
	 */
	public static String extractSpecifyText(String s, int part) {
		String s2 = makeMarkText(part);
		int z1 = s.indexOf(s2);
		if (z1 == -1) return "";
		z1 = z1 + 3;
		int z2 = s.indexOf(5, z1);
		String ps;
		if (z2 == -1) ps = s.substring(z1);
		else ps = s.substring(z1, z2);
		// Char 7 replaces char 5 inside stored values, so turning it back restores values that
		// contained char 5.
		return db.demaskTabReturn(ps.replace((char)7, (char)5));
	}
	/**
	 * Builds parts 1..z, with z = n when 0 < n < s.length and s.length otherwise; for s =
	 * {"a","b","c"} and n = 2 the result is mark 1, masked "a", mark 2, masked "b", and n = 0
	 * takes all three.
	 */
	public static String compileSpecifyText(String[] s, int n) {
		int z;
		String ps = "";
		z = s.length;
		if (n > 0 && n < z) z = n;
		for (int i = 0; i <z ; i++) {
			String s1 = s[i];
			ps += makeMarkText(i+1)
				+ db.maskTabReturn(s1.replace((char)5, (char)7));
		}
		return ps;
	}
	/**
	 * An empty partStr removes the part; a missing mark returns s unchanged, so no new part is
	 * added.
	 */
	public static String swapPartSpecifyText(String s, String partStr, int part) {
		if (partStr.length() == 0) return removePartSpecifyText(s, part);
		
		String s2 = makeMarkText(part);
		int z1 = s.indexOf(s2);
		if (z1 == -1) return s;
		int z2 = s.indexOf(5, z1+3);
		String ps = s.substring(0, z1+3);
		ps += db.maskTabReturn(partStr.replace((char)5, (char)7));
		// With no later char 5, z2 is -1 and the new value ends the string.
		if (z2 > 0) ps += s.substring(z2);
		return ps;
	}
	public static String removePartSpecifyText(String s, int part) {
		String s2 = makeMarkText(part);
		int z1 = s.indexOf(s2);
		if (z1 == -1) return s;
		int z2 = s.indexOf(5, z1+3);
		// Cuts from the start of the mark to the next char 5, which starts the next mark; for the
		// last part everything from its mark on goes.
		String ps = s.substring(0, z1);
		if (z2 > 0) ps += s.substring(z2);
		return ps;
	}	
	private static String makeMarkText(int z) {
		StringBuffer s2 = new StringBuffer("xxx");
		s2.setCharAt(0, (char)5);
		// Only the first character of the number's decimal text goes into the mark.
		s2.setCharAt(1, String.valueOf(z).charAt(0));
		s2.setCharAt(2, (char)5);
		return s2.toString();
	}

	public void itemStateChanged(ItemEvent e) {
		if (! _init) return;
		if (e.getStateChange() != ItemEvent.SELECTED) return;
		// A JComboBox reports SELECTED only on a change, so resetting to the blank entry lets the
		// same entry be picked again, and clearing _init keeps that reset from copying the blank
		// into the text area.
		if (e.getSource() == mChoices) {
			if (onlychoice) {confirm = true; setVisible(false); return;}
			mText.setText((String)mChoices.getSelectedItem());
			_init = false;
			mChoices.setSelectedIndex(0);
			_init = true;
		}
	}
}
