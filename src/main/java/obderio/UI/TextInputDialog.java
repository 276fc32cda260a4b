/*
 * Shows the same kind of text dialog with a null layout and pixel-placed components, with optional
 * preset entries or a choice-only mode, and keeps sizes in step through a resize listener. init
 * clamps the size, builds the combo box, text panel and buttons through gui factory helpers, runs
 * updateGUI once, then on every resize, and shows the dialog. Editable dialogs are
 * application-modal, so the constructor returns only after OK or Cancel, when getData gives the
 * result. The static helpers build and edit strings of numbered parts led by marks from
 * makeMarkText.
 */
package obderio.UI;

import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.lang;

// This class is used to show the content as a dialog window.
public class TextInputDialog extends JDialog implements ItemListener {
	private static final long serialVersionUID = -5704250333444398812L;
	JPanel txtPanel;

	private JTextArea mText;
	private JComboBox<String> mChoices;
	private JButton mOK, mClose;

	private String textStr;
	/**
	 * _init keeps itemStateChanged from acting on events during construction and during its own
	 * reset; confirm is set only by OK or by a choice-only pick.
	 */
	boolean isHTML = false, confirm = false, _init = false, onlychoice = false;
	Font mF9 = new Font("Verdana", Font.PLAIN, 9);
	Font mF10 = new Font("Verdana", Font.PLAIN, 10);

	public TextInputDialog(String txt, String[] choices, int w, int h, int caretpos) {
		init(txt, choices, w, h, caretpos, false);		
	}
	public TextInputDialog(String txt, int w, int h, int caretpos, boolean readOnly) {
		init(txt, null, w, h, caretpos, readOnly);
	}
	public TextInputDialog(String txt, String[] choices, int w, int h, int caretpos, boolean readOnly) {
		init(txt, choices, w, h, caretpos, readOnly);
	}
	public TextInputDialog(String txt, ArrayList<String> choices, int w, int h, int caretpos, boolean readOnly) {
		init(txt, choices.toArray(new String[0]), w, h, caretpos, readOnly);
	}
	public TextInputDialog(ArrayList<String> choices) {
		// Set before init, which then sizes the window to the entries and builds no text area.
		onlychoice = true;
		init("", choices.toArray(new String[0]), -1, -1, 0, false);	
	}
	public void init(String txt, String[] choices, int w, int h, int caretpos, boolean readOnly) {
		// Sizes below 220 by 150 are raised, which always applies to the -1 values from the
		// choice-only constructor.
		if (w < 220) w = 220;
		if (h < 150) h = 150;
		setSize(w,h);
		setLayout(null);
		textStr = txt == null ? "" : txt;
		
		if (onlychoice) setTitle(R_string.curDict.get("recip_choose"));
		else setTitle(readOnly ? R_string.curDict.get("msg"): R_string.curDict.get("msg"));
		
		if (readOnly) {
			setModalityType(ModalityType.MODELESS);
			setResizable(true);
		}
		else {
			setModalityType(ModalityType.APPLICATION_MODAL);
			setResizable(false);
		}
		int y = 0;
		if (choices != null) {
			if (onlychoice) {
				// Width fits the longest entry drawn in mF9 plus 30 pixels, at least 220; a height
				// of 70 leaves room for the box only, and updateGUI hides the buttons in this
				// mode.
				w = Math.max(gui.findLongestText(choices, mF9)+30, 220);
				this.setSize(w, 70);
			}
			
			mChoices = gui.makeJComboBox(2, y, w-20, 20, mF9, false, true, this, this, null);
			mChoices.addItem("");
			for (int i = 0; i < choices.length; i++) mChoices.addItem(choices[i]);
			mChoices.setMaximumRowCount(50);
			y +=20;
		}
		int z = textStr.indexOf("<html>");
		// Only the text inside <html>…</html> is edited; getData wraps the result again.
		if (z != -1) {isHTML = true; textStr = textStr.substring(z+6); z = textStr.indexOf("</html>"); if (z != -1) textStr = textStr.substring(0,z);}
		if (!onlychoice) {
			mText = gui.makeJTextArea(0,0,0,0,mF10, true, this, false, null);
			mText.setLineWrap(true);
			mText.setWrapStyleWord(true);
			
			JScrollPane scroll = new JScrollPane(mText);
			scroll.setEnabled(true);
			// The panel takes the height below the box minus 60 for the buttons: with h = 150 and
			// choices, y = 20, the panel is 70 high, y ends at 90 and the dialog becomes 160 high;
			// without choices the panel is 90 high, giving the same 160.
			txtPanel = gui.makeJPanel(2, y, w-20, h-y-60, null,this,'B');
			txtPanel.add(scroll);
			
			mText.setText(textStr);
			if (caretpos > 0) mText.setCaretPosition(caretpos);
			mText.setEditable(!readOnly);
			
			y += (h-y-60);
			this.setSize(w, y+70);
		}
		// Buttons sit 66 pixels above the current bottom, 94 in the example above, and Cancel 114
		// pixels from the right edge.
		mOK = gui.makeJButton("OK", 2,getHeight()-66,96,18,mF9, true, this, null, null);
		if (readOnly) mOK.setEnabled(false);
		mOK.addActionListener(e -> { confirm = true; setVisible(false);});
		mClose = gui.makeJButton(lang.get(lang.CANCEL), getWidth()-114,getHeight()-66,96,18,mF9, true, this, null, null);
		mClose.addActionListener(e -> setVisible(false));
		
		// Called directly because the resize listener is registered only afterwards.
		updateGUI();
		gui.centerOnScreen(this);
		setAlwaysOnTop(!readOnly);
		
		addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent e) {
				TextInputDialog.this.updateGUI();
			}

			@Override
			public void componentMoved(ComponentEvent e) {}

			@Override
			public void componentShown(ComponentEvent e) {}

			@Override
			public void componentHidden(ComponentEvent e) {}
		});
		_init = true;
		this.setVisible(true);
	}
	/**
	 * Reads the current window size: the panel gets width minus 20 and height minus the box height
	 * minus 70, and the buttons keep their 66-pixel distance from the bottom.
	 */
	public void updateGUI() {
		int w = getWidth(), h = getHeight();
		if (txtPanel != null) {
			int xtra = mChoices == null ? 0 : mChoices.getHeight();
			txtPanel.setSize(w-20,h-xtra-70);
		}
		if (onlychoice) {
			mOK.setVisible(false);
			mClose.setVisible(false);
		} else {
			mOK.setLocation(2, h-66);
			mClose.setLocation(w-114, h-66);
		}
	}
	/**
	 * Without a confirming OK or choice-only pick this returns the literal "CLOSE".
	 */
	public String getData() {
		if (confirm) {
			String s = (!onlychoice ? mText.getText() : (String)mChoices.getSelectedItem());
			if (isHTML) s = "<html>" + s + "</html>";
			return s;
		} else return "CLOSE";
	}

	/**
	 * A part is char 5, one digit, char 5, then the value up to the next char 5. z1 + 3 skips the
	 * whole mark.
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
		// Char 7 stored in place of char 5 is turned back, and db.demaskTabReturn undoes the tab
		// and return masking.
		return db.demaskTabReturn(ps.replace((char)7, (char)5));
	}
	/**
	 * n between 1 and s.length - 1 limits the output to the first n parts; any other n takes the
	 * whole array, each value masked before its mark.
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
	public static String swapPartSpecifyText(String s, String partStr, int part) {
		// An empty replacement deletes the part; if the mark is absent the string comes back as it
		// was.
		if (partStr.length() == 0) return removePartSpecifyText(s, part);
		
		String s2 = makeMarkText(part);
		int z1 = s.indexOf(s2);
		if (z1 == -1) return s;
		int z2 = s.indexOf(5, z1+3);
		String ps = s.substring(0, z1+3);
		ps += db.maskTabReturn(partStr.replace((char)5, (char)7));
		// z2 is -1 when the part was last, so nothing follows the new value.
		if (z2 > 0) ps += s.substring(z2);
		return ps;
	}
	public static String removePartSpecifyText(String s, int part) {
		String s2 = makeMarkText(part);
		int z1 = s.indexOf(s2);
		if (z1 == -1) return s;
		int z2 = s.indexOf(5, z1+3);
		// Drops the mark and its value up to the next char 5; a last part is cut off to the end.
		String ps = s.substring(0, z1);
		if (z2 > 0) ps += s.substring(z2);
		return ps;
	}	
	private static String makeMarkText(int z) {
		StringBuffer s2 = new StringBuffer("xxx");
		s2.setCharAt(0, (char)5);
		// The mark holds one character, the first of the decimal text of z.
		s2.setCharAt(1, String.valueOf(z).charAt(0));
		s2.setCharAt(2, (char)5);
		return s2.toString();
	}

	public void itemStateChanged(ItemEvent e) {
		if (! _init) return;
		if (e.getStateChange() != ItemEvent.SELECTED) return;
		// A pick replaces the whole text area content, then the box returns to blank with _init
		// off so that reset is ignored and the same entry can fire SELECTED again.
		if (e.getSource() == mChoices) {
			if (onlychoice) {confirm = true; setVisible(false); return;}
			mText.setText((String)mChoices.getSelectedItem());
			_init = false;
			mChoices.setSelectedIndex(0);
			_init = true;
		}
	}
}
