package obdeRio;

import ismart.app.App;

import java.awt.Dialog;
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

import obderio.gui;
import obderio.lang;

public class TextInputDialog extends JDialog implements ItemListener {
	private static final long serialVersionUID = 3344273915148031798L;
	
	JPanel txtPanel;
	private JTextArea mText;
	private JComboBox<String> mChoices;
	private JButton mOK,mClose;
	private String textStr;
	boolean isHTML = false;
	boolean confirm = false;
	boolean _init = false;
	boolean onlychoice = false;
	
    public TextInputDialog(String txt, String[] choices, int w, int h, int caretpos) {
    	init(txt, choices, w, h, caretpos,false);
    }
    
    public TextInputDialog(String txt, int w, int h, int caretpos, boolean readOnly) {
    	init(txt, null, w, h, caretpos,readOnly);
    }
    public TextInputDialog(String txt, String[] choices, int w, int h, int caretpos, boolean readOnly) {
    	init(txt, choices, w, h, caretpos,readOnly);
    }
    public TextInputDialog(String txt, ArrayList<String> choices, int w, int h, int caretpos, boolean readOnly) {
    	init(txt, choices.toArray(new String[0]), w, h, caretpos,readOnly);
    }
    public TextInputDialog(ArrayList<String> choices) {
    	onlychoice = true;
    	init("", choices.toArray(new String[0]), -1, -1, 0,false);
    }
    
    public void init(String txt, String[] choices, int w, int h, int caretpos, boolean readOnly) {
    	if (w<220) w=220;
    	if (h<150) h=150;
        setSize(w,h);
        setLayout(null);
        textStr = txt==null ? "": txt;
        if (onlychoice) setTitle("V\u00e4lj recipient");
        else setTitle(readOnly ? getText(10) : getText(1));
        
        if (readOnly) {
            setModalityType(Dialog.ModalityType.MODELESS);//klicka på andra fönster direkt utan stänga
        	setResizable(true);
        } else {
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        	setResizable(false);
        }
        int z;
        int y=0;
        if (choices!=null) {
        	if (onlychoice) {
        		w = Math.max(gui.findLongestText(choices,App.mF9)+30,220);
        		setSize(w,70);
        	}
        	mChoices = gui.makeJComboBox(2, y, w-20, 20, App.mF9, false, true, this, this, null);
        	mChoices.addItem("");
        	for (int i=0;i<choices.length;i++) mChoices.addItem(choices[i]);
        	mChoices.setMaximumRowCount(50);
        	y+=20;
        }
        z = textStr.indexOf("<html>");
        if (z!=-1) {
        	isHTML = true;
        	textStr = textStr.substring(z+6);
        	z = textStr.indexOf("</html>");
        	if (z!=-1) textStr = textStr.substring(0,z);
        }
        if (!onlychoice) {
	        mText =  gui.makeJTextArea(0, 0, 0, 0, App.mF10, true, this, false, null);
	        mText.setLineWrap(true);
	        mText.setWrapStyleWord(true);
	        JScrollPane sc1 = new JScrollPane(mText);
	        sc1.setEnabled(true);
	        int h1;
	        txtPanel = gui.makeJPanel(2, y, w-20, h1=h-y-60, null, this, 'B');
	        txtPanel.add(sc1);
	        mText.setText(textStr);
	        if (caretpos>0) mText.setCaretPosition(caretpos);
	        mText.setEditable(!readOnly);
	        y+=h1;
	        setSize(w,(y+70));
        }
        mOK = gui.makeJButton("OK", 2, getHeight()-66, 96, 18, App.mF9, true, this, null, null);
        if (readOnly) mOK.setEnabled(false);
        mOK.addActionListener(event -> {
            confirm = true;
            setVisible(false);
        });
        mClose = gui.makeJButton(lang.get(lang.CANCEL), getWidth()-114, getHeight()-66, 96, 18, App.mF9, true, this, null, null);
        mClose.addActionListener(event -> {setVisible(false);});

        updateGUI();
        gui.centerOnScreen(this);
        setAlwaysOnTop(!readOnly);
        addComponentListener(new ComponentListener() {
			@Override
			public void componentResized(ComponentEvent e) {updateGUI();}
			public void componentMoved(ComponentEvent e) {}
			public void componentShown(ComponentEvent e){}
			public void componentHidden(ComponentEvent e){}
        });
        _init = true;
        setVisible(true);
    }
    
    public void updateGUI() {
    	int xtra = 0;
    	int w = getWidth();
    	int h = getHeight();
    	if (txtPanel!=null) {
	    	if (mChoices!=null) {
	    		xtra = mChoices.getHeight();
	    	}
	    	txtPanel.setSize(w-20, (h-xtra)-70);
    	}
    	if (onlychoice) {
        	mOK.setVisible(false);
        	mClose.setVisible(false);
    	} else {
	    	mOK.setLocation(2, h-66);
	    	mClose.setLocation(w-114, h-66);
    	}
    }
    
    public String getData() {
    	if (confirm) {
    		String s = !onlychoice ? mText.getText() : (String)mChoices.getSelectedItem();
    		if (isHTML) s = "<html>"+s+"</html>"; 
    		return s;
    	}
    	return "CLOSE";
    }
    
    // Each part is prefixed by a marker of char 5, the part digit and char 5
    public static String extractSpecifyText(String s, int part) {
    	String markText = makeMarkText(part).substring(1);
    	int z1 = findMark(s, markText);
    	if (z1==-1) return "";
    	z1+=2;
		int z2 = s.indexOf('\u0005',z1);
		String ps;
		if (z2==-1) ps = s.substring(z1);
		else ps = s.substring(z1,z2);
    	return rasDB.demaskTabReturn(ps.replace('\u0007','\u0005'));
    }
    
    public static String compileSpecifyText(String []s, int n) {
    	String ps = "";
    	int z = s.length;
    	if (n>0 && n<z) z = n;
    	for (int i=0;i<z;i++) {
    		String s1 = s[i];
    		ps+=(makeMarkText(i+1)+rasDB.maskTabReturn(s1.replace('\u0005','\u0007')));
    	}
    	return ps;
    }
    
    public static String swapPartSpecifyText(String s, String partStr, int part) {
    	if (partStr.length()==0) return removePartSpecifyText(s, part);
    	String markText = makeMarkText(part).substring(1);
    	int z1 = findMark(s, markText);
    	if (z1==-1) return s;
		int z2 = s.indexOf('\u0005',z1+2);
		String ps = s.substring(0,z1+2);
		ps+=rasDB.maskTabReturn(partStr.replace('\u0005','\u0007'));
		if (z2>0) ps += s.substring(z2);
    	return ps;
    }
    
    public static String removePartSpecifyText(String s, int part) {
    	String markText = makeMarkText(part).substring(1);
    	int z1 = findMark(s, markText);
    	if (z1==-1) return s;
		int z2 = s.indexOf('\u0005',z1+2);
		String ps = s.substring(0,z1);
		if (z2>0) ps += s.substring(z2);
    	return ps;
    }
    
    // Walks the markers in order and returns the index of the part digit, or -1
    private static int findMark(String s, String markText) {
        int z = s.indexOf('\u0005');
        while (z!=-1 && z+2<s.length()) {
            if (s.startsWith(markText, z+1)) return z+1;
            z = s.indexOf('\u0005', z+3);
        }
        return -1;
    }
    
    private static String makeMarkText(int z) {
        StringBuffer markText = new StringBuffer("xxx");
        markText.setCharAt(0,'\u0005');
        markText.setCharAt(1, String.valueOf(z).charAt(0));
        markText.setCharAt(2, '\u0005');
        return markText.toString();
    }
    
    protected String getText(int z) {
        switch (z) {
        case 1: return App.loginData.language.equals("SWE") ? "Mata in text" : "Text input";
        case 2: return App.loginData.language.equals("SWE") ? "\u00d6verf\u00f6r patienten till: " : "Transfer the patient to: ";
        
        case 10: return App.loginData.language.equals("SWE") ? "Meddelande" : "Message";
        }
    	return "";
    }

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!_init) return;
		if (e.getSource()==mChoices) {
			if (onlychoice) {
				confirm=true;
				setVisible(false);
				return;
			}
			mText.setText((String)mChoices.getSelectedItem());
			_init = false;
			mChoices.setSelectedIndex(0);
			_init = true;
		}
	}
}
