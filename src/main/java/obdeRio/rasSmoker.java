/*
 * Shows and edits a patient's smoking status and pack-year count as a bordered panel with a choice
 * menu and a text field, and writes the same pair into a PDF paragraph. setData fills the menu and
 * field from stored codes; getData reads them back as a code and a digit string. The pack-year
 * field only accepts input for the previous-smoker and current-smoker choices, a rule both
 * itemStateChanged and dimGUI enforce. Every visible text comes from getText, switched on the
 * login language.
 */
package obdeRio;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.TabSettings;

import ismart.app.App;

import java.awt.event.ItemEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import obderio.gui;

public class rasSmoker extends rasPanel {
	private static final long serialVersionUID = 1056059327832149612L;
	boolean init = false;
	
	/**
	 * Maps each stored code to its display text for addPdf; it is built once when the class
	 * initialises, so it keeps the language in effect at that moment and needs App.loginData
	 * already set.
	 */
	public static Hashtable<String, String> smokeLabels = new Hashtable<String, String>() {
		private static final long serialVersionUID = 8795744412072485053L;

	{
	    put("", "");
	    put("NO", getText(11));
	    put("PR", getText(12));
	    put("CU", getText(13));
	}};

	String isSmoker;
	String yearPacks;
	
	JLabel mLabel1;
	JLabel mLabel2;
	JComboBox<String> mSmokeMeny;
	JTextField mYpack;
	/**
	 * Stored codes in menu order: index 0 is blank, 1 non-smoker, 2 previous smoker, 3 current
	 * smoker; the menu items are getText(10+i), and getText(10) is empty.
	 */
	String[] label = {"", "NO", "PR", "CU" };

	/**
	 * Lays out label, menu and pack-year field left to right, each x advanced past the previous
	 * component's width; a positive width fixes the panel width, otherwise the panel ends 10
	 * pixels after the pack-year field.
	 */
	public rasSmoker(int w, int h, int width) {		
            TitledBorder bord = BorderFactory.createTitledBorder(getText(1));
            bord.setTitleFont(App.mF10b);
            setBorder(bord);
            setLocation(w, h);
            setLayout(null);

            // label
            String text = getText(2);
            int x = 0;
            int y = 15;
            mLabel1 = gui.makeJLabel(text, 0, y, -1, 18, App.mF9, false, this, null);

            mSmokeMeny =  gui.makeJComboBox(x+=mLabel1.getWidth()+5, y, 110, 18, App.mF9, false, false, this, this, null); 
            for (int i=0; i<label.length;i++) mSmokeMeny.addItem(getText(10+i));
            gui.adjustJComboBoxWidth(mSmokeMeny);
            
            // pack-year
            mLabel2 = gui.makeJLabel(getText(3), x+=mSmokeMeny.getWidth()+10, y, -1, 18, App.mF9, false, this, null);
            mYpack = gui.makeJTextField(x+=mLabel2.getWidth()+5, y, 30, 18, App.mF9, true, this, null, null);
	
            if (width>0) setSize(width, 42);
            else setSize(mYpack.getX()+mYpack.getWidth()+10, 42);
            setVisible(true);

            // Until this flag is set, itemStateChanged ignores events, such as those fired while
            // the menu is filled before mYpack exists.
            init = true;
        }

        /**
         * Looks up the stored code from setData, not the current menu choice; an unknown code
         * gives an empty string.
         */
        public String getSmokerStr() {
            for (int i=0; i<label.length; i++) {
		if (isSmoker.equals(label[i])) return getText(10+i);
            }
            return "";
	}
	
	public String getYearPack() {
            return yearPacks;
	}

	@Override
	public void dimGUI(boolean dim) {
            
            this.setEnabled(!dim);
            mLabel1.setEnabled(!dim);
            mLabel2.setEnabled(!dim);
            mSmokeMeny.setEnabled(!dim);
            // Pack-year is editable only when enabled and the choice is index 2 or 3, a previous
            // or current smoker.
            mYpack.setEditable(!dim && mSmokeMeny.getSelectedIndex()>1);
	}
	
	@Override
	public void clearGUI() {
            mSmokeMeny.setSelectedIndex(0);
            mYpack.setText("");
	}
	
	/**
	 * Resetting to index 0 first means a code not in label leaves the menu blank; smoker must be
	 * non-null because equals is called on it.
	 */
	public void setData(String smoker, String yearPack) {
            
            isSmoker = smoker;
            yearPacks = yearPack;

	   // smoker meny
            mSmokeMeny.setSelectedIndex(0);
            for (int i=0; i<label.length;i++) if (smoker.equals(label[i])) mSmokeMeny.setSelectedIndex(i);
            
            mYpack.setText(yearPack);
	}

	/**
	 * Returns the code of the chosen item ("" when the blank item is chosen) and only the digits
	 * of the pack-year text.
	 */
	public String[] getData() {
            String[] r = { "", "" };

            int y = mSmokeMeny.getSelectedIndex();
            if (y>0) r[0] = label[y];
            r[1] = rasDB.removeNonNumbers(mYpack.getText());
            return r;
	}
	
    public static void addPdf(Document d, String smoker, Font f1, String packyear, Font f2) throws DocumentException {
        Paragraph p = new Paragraph();
        p.setTabSettings(new TabSettings(12f));
        
        String ps = smokeLabels.get(smoker);
        rasPDFeditor.addChunk(p, getText(1)+": ", f1, ps, f2, 0, 1);
        
        // The pack-year chunk is added only for non-empty text; packyear must be non-null.
        if (packyear.length()>0) rasPDFeditor.addChunk(p, getText(3)+" ", f1, packyear, f2, 2, 0);
        d.add(p);
    }
	
	public static String getText(int id) {
            String lang = App.loginData.language;
            switch (id) {
            case 1:
		if (lang.equals("SWE")) return "R\u00f6kning/tobak"; 
		return "Smoking/tobacco";
            case 2:
		if (lang.equals("SWE")) return ""; 
		return "";
            case 3:
		if (lang.equals("SWE")) return "Pack-year:"; 
		return "Pack-year:";
            
            case 11:
		if (lang.equals("SWE")) return "Icke r\u00f6kare"; 
		return "Non-smoker"; 
            case 12:
		if (lang.equals("SWE")) return "Tidigare r\u00f6kare"; 
		return "Previous smoker"; 
            case 13:
		if (lang.equals("SWE")) return "R\u00f6kare"; 
		return "Smoker"; 
            
            }
            return "";
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
            if (!init) return;
            if (e.getSource()==mSmokeMeny) {
		int y = mSmokeMeny.getSelectedIndex();
		// Choosing blank or non-smoker (index 0 or 1) locks and clears the pack-year; the other
		// choices unlock it and move focus there.
		mYpack.setEditable(y>1);
		if (y<2) mYpack.setText("");
		else mYpack.requestFocusInWindow();
            }
	}

}
