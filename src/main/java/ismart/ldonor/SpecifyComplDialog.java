package ismart.ldonor;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import obderio.UI.ICD10;
import obderio.db;
import obderio.gui;

/**
 * Modal editor for one "L"+idx entry of a data string. Only that entry's ICD and TXT parts are
 * rewritten; everything before and after them is kept as it is.
 */
class SpecifyComplDialog extends JDialog implements ActionListener,ItemListener {
	private static final long serialVersionUID = 3344273915148031798L;

	private JComboBox<String> mChoice ;
	private JTextArea	mText ;
	private JButton		mICDbut ;
	private JButton		mOK ;
	private JButton		mClose ;
	private String		mLabel ;      // t.ex. "L5" eller "L12"
	private String		icdStr ;      // ICD10-kod (som originalet)
	private String		textStr ;     // text (som originalet)
	private String		beforeStr ;   // föregående del av datasträngen att bevaras
	private String		afterStr ;    // efterföljande del av datasträngen att bevaras
	private String		returStr ;    // korrigerade delar i sin ursprungsordning
	private String[]	str_array ;   // arrayen motsvarar antalet textrader
	private int			oldidx = -1 ; // index i str_array (mChoice) att spara nuvarande text

	boolean			confirm = false ;
	boolean			_init = false ;
	boolean			mMultiline = false ;

	/**
	 * @param tdata - datasträng, innehåller tex L1ICD:C56;L1TXT:text;<br>
	 * @param idx - index som bildar etiketten "L"+idx i datasträngen
	 */
	public SpecifyComplDialog (String tdata, int idx, boolean showICD, String[] multiLine) {
		super() ;
		setModal(true) ;

		tdata = db.demaskTabReturn(tdata) ;
		mLabel = "L"+String.valueOf(idx) ;
		// Length of the tag "L"+idx+"ICD:" or "L"+idx+"TXT:", which is right only for idx below
		// 100.
		int offset = (idx < 10? 6 : 7) ;  // for origin L1 :"L1ICD:" or L21 :"L21ICD:"
		int z1 = tdata.indexOf(mLabel+"ICD:") ;
		int start_x = z1 ;
		int z2 = (z1==-1? -1 : tdata.indexOf(';',z1)) ;
		int stop_x = z2 ;
		icdStr = (z1 >= 0 && z2 > z1? tdata.substring(z1+offset,z2):"") ;
		z1 = tdata.indexOf(mLabel+"TXT:") ;
		// The replaced span starts at the ICD tag, or at the TXT tag when there is no ICD, and
		// ends at the last semicolon found, so ICD must come before TXT. For example,
		// "A;L1ICD:x;L1TXT:y;B;" with idx 1 keeps "A;" and "B;". With neither tag, the whole
		// string becomes beforeStr and new parts are appended.
		if (start_x == -1) start_x = z1 ;
		z2 = (z1==-1? -1 : tdata.indexOf(';',z1)) ;
		if (z1 != -1 && z2 != -1) stop_x = z2 ;
		textStr = (z1 >= 0 && z2 > z1? tdata.substring(z1+offset,z2):"") ;
		beforeStr = (start_x==-1? tdata : tdata.substring(0,start_x)) ;
		afterStr = (stop_x==-1? "" : tdata.substring(stop_x+1)) ;
		if (multiLine != null) {
			str_array = getItemStr(multiLine.length) ;
		}

		setTitle(getText(1)) ;
		setLayout(null) ;
		setResizable(false);
		int x = 15 ;
		int y = 4 ;
		if (showICD) {
			JLabel label = gui.makeJLabel(getText(1),x,y,-1,18,App.mF10,true, this, null) ;
			mICDbut = gui.makeJButton("ICD-10",x+label.getWidth()+2,y,85,18,App.mF9,true, this, this, null) ;
			mICDbut.setToolTipText(icdStr) ;
			y += 20 ;
		}
		if (multiLine != null) {
			mMultiline = true ;
			x = 10 ;
			mChoice = gui.makeJComboBox (10, y, 196, 18, App.mF10, false, true, this, this, null) ;
			for (int i=0;i<multiLine.length;i++) {
				mChoice.addItem(multiLine[i]) ;
			}
			y += 20 ;
		}
		mText = gui.makeJTextArea (0,0,0,0, App.mF9,true,this, false, null) ;
		mText.setLineWrap(true) ;
		mText.setWrapStyleWord(true) ;
		JScrollPane sc1 = new JScrollPane(mText) ;
		sc1.setEnabled(true) ;
		JPanel panel = gui.makeJPanel(x,y,196,60,null,this,'B');
		panel.add(sc1) ;
		setCurText(0) ;
		String text = getText(2) ;
		int okX = panel.getX() + 1 ;
		y += 65 ;
		mOK = gui.makeJButton(text, okX, y, 96,18, App.mF9, true, this, this, null) ;
		mClose = gui.makeJButton(iSmartApp.getText(8,""), panel.getX()+panel.getWidth()-97, y, 96,18, App.mF9, true, this, this, null) ;
		int width = panel.getX() + panel.getWidth() + 30 ;
		y += 70 ;
		setSize(width,y) ;
		gui.centerOnScreen(this);
		_init = true ;
		// Because the dialog is modal, the constructor returns only after the dialog is hidden,
		// and the caller can then read getData at once.
		setVisible(true) ;
		setAlwaysOnTop(true) ;
	}

	private String[] getItemStr (int no) {
		String[] retur = new String[no] ;
		for (int i=0;i<no;i++) {
			retur[i] = extractText(textStr, i) ;
		}
		return retur ;
	}

	private void setCurText (int ch) {
		if (mMultiline) {
			// Store the edited text of the previous choice before showing the new one. On the
			// first call oldidx is -1, so nothing is stored.
			if (oldidx >= 0) {
				str_array[oldidx] = mText.getText() ;
			}
			mText.setText(str_array[ch]) ;
			oldidx = ch ;
		}
		else {
			mText.setText(textStr) ;
		}
	}

	/**
	 * Multi-line text is kept as " 0text 1text". An entry runs from its digit to the start of the
	 * next entry, so ch must be a single digit and an entry must not hold a space followed by the
	 * next entry's digit. For example, " 0ab 1cd" with ch 1 gives "cd".
	 */
	public static String extractText (String s, int ch) {
		String ps = "" ;
		int z1 = s.indexOf(" "+String.valueOf(ch)) ;
		if (z1 != -1) {
			int z2 = s.indexOf(" "+String.valueOf(ch+1),z1+2) ;
			ps = z2 > z1 ? s.substring(z1+2,z2) : s.substring(z1+2);
		}
		return ps ;
	}
	private void compileText () {
		if (mMultiline) {
			// The entry on screen has not been stored by setCurText yet. The loop rebuilds the
			// format that extractText reads.
			str_array[mChoice.getSelectedIndex()] = mText.getText() ;
			textStr = "" ;
			for (int i=0;i<str_array.length;i++) {
				textStr += " "+String.valueOf(i)+str_array[i] ;
			}
		}
		else {
			textStr = mText.getText() ;
		}
		returStr = beforeStr ;
		// An empty part drops its tag altogether.
		if (icdStr.length() > 0) returStr += mLabel+"ICD:"+icdStr+';' ;
		if (textStr.length() > 0) returStr += mLabel+"TXT:"+textStr+';' ;
		returStr += afterStr ;
		returStr = db.maskTabReturn(returStr) ;
	}

	public String getData() {
		// "CLOSE" means cancelled, the same result the ICD10 dialog's getData is checked for.
		return(confirm? returStr : "CLOSE") ;
	}

	private void getICDdialog () {
		// Lets the ICD10 dialog come above this one while it is open.
		setAlwaysOnTop(false) ;
		ICD10 dg = new ICD10 (icdStr, this, true, App.mApp) ;
		String str = dg.getData() ;
		setAlwaysOnTop(true) ;
		if (str.equals("CLOSE")) return ;
		icdStr = str ;
		mICDbut.setToolTipText(icdStr) ;
	}

	protected String getText (int z) {
		switch (z) {
			// Ange diagnoskod:
			case 1 :if (App.langStr.equals("SWE")) return ("Ange diagnoskod:") ;
					else return ("Set diagnosis code:") ;

			// Spara
			case 2 :if (App.langStr.equals("SWE")) return ("Spara");
					else return ("Save") ;

			// Diagnos, ICD-10 koder:
			case 10 :if (App.langStr.equals("SWE")) return ("Diagnos, ICD-10 koder:") ;
					else return ("Diagnosis, ICD-10 codes:") ;
		}
		return ("") ;
	}

	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource() == mICDbut) {   // finns bara om showICD
			getICDdialog() ;
		}
		else if (e.getSource() == mOK) {
			compileText () ;
			confirm = true ;
			setVisible(false);
		}
		else if (e.getSource() == mClose) {
			setVisible(false);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!_init) return ;       // blockera detta förrän alla objekt initierats
		if (e.getSource() == mChoice && e.getStateChange() == ItemEvent.SELECTED) {
			setCurText(mChoice.getSelectedIndex()) ;
		}
	}
}
