/*
 * A Swing row for one donated organ. It has radio buttons for local transplant, export or not
 * used, an optional left/right pair, an optional Life Port checkbox, and a button that fills a
 * destination label. setData decodes a stored status code and pulls the export destination out of
 * a labelled segment of a text string. complieData encodes the status back, and updateExportStr
 * writes the destination back into that string. The parent must be one of AdPanelFlik06 to
 * AdPanelFlik10: the constructor takes the base panel from it, and setData takes the offer panel
 * and tab index. A twin panel links the two halves of a paired organ.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import obdeRio.GetScandiaAuth;
import obdeRio.rasPDFeditor;

import obderio.R_string;
import obderio.db;
import obderio.gui;

public class OrganAllocPanel extends JPanel {
	private static final long serialVersionUID = 5135373673383397340L;
	/**
	 * Parent tab; only the five AdPanelFlik types are handled, so with any other parent basPanel
	 * stays null and the panel is never added to a container.
	 */
	private Object par = null;
    private int posX,posY,idx;
    OfferPanel offer = null;
	AdPanelBas basPanel = null;
    /**
     * firstLabel keeps the segment label given to the constructor; extractLabel is reset to it on
     * each setData and may then switch to "#DLUNGS".
     */
    String labelStr,extractLabel,firstLabel,data1,data2,oldexpstr="";    
    /**
     * The other panel of a paired organ; used to mirror the side choice and to refuse a
     * destination the twin already shows.
     */
    OrganAllocPanel twin = null;
    boolean hasSide,hasLPort;
    JLabel label,spec;
    ButtonGroup gr1,gr2;
	/**
	 * dx and sin exist only when the panel was built with a side choice, so code checks dx for
	 * null before touching either.
	 */
	JRadioButton dx = null,sin,localtx,export,kass;
    JCheckBox lifeport = null;
    JComboBox<String> expmenu2;
    JButton but;
        
    public OrganAllocPanel(Object p, int x, int y,String label,boolean addSida, boolean addLPort, String extr)  {        
        par = p;
        posX = x;
        posY = y;
        if(par instanceof AdPanelFlik06)        	
        	basPanel = ((AdPanelFlik06)par).mAdPar;
        else if(par instanceof AdPanelFlik07)
        	basPanel = ((AdPanelFlik07)par).mAdPar;
        else if(par instanceof AdPanelFlik08) 
        	basPanel = ((AdPanelFlik08)par).mAdPar;
        else if(par instanceof AdPanelFlik09) 
        	basPanel = ((AdPanelFlik09)par).mAdPar;
        else if(par instanceof AdPanelFlik10) 
        	basPanel = ((AdPanelFlik10)par).mAdPar;

        extractLabel = firstLabel = extr;
        labelStr = label;
        hasSide = addSida;
        hasLPort = addLPort;
        // makeGUI reads labelStr, hasSide and hasLPort, so it must run after they are assigned.
        makeGUI();
    }
    
    public void setTwinOrgan(OrganAllocPanel p) {
    	twin = p;
    }    
    
    /**
     * data holds up to three chars: status L/E/K, 'J' for Life Port, side L/R; for example "EJR"
     * selects export, ticks Life Port and selects the right side.
     */
    public void setData(String data,String text,String oldExpStr) {
        data1 = data;
        extractLabel = firstLabel;
        oldexpstr = oldExpStr;
        // extractExportStr uses extractLabel and oldexpstr, so both are set just before this call.
        data2 = extractExportStr(text);
        // A two-char result is taken as a unit code and turned into its display string.
        if(data2.length() == 2)
        	data2 = GetScandiaAuth.getUnitStrFromCode(data2);
        // offer and idx are set here, not in the constructor, so until the first setData the
        // button handler and checkExportStr return at once.
        if(par instanceof AdPanelFlik06) {
        	offer = ((AdPanelFlik06)par).njurOffer;
        	idx = 6;
        }
        if(par instanceof AdPanelFlik07) {
        	offer = ((AdPanelFlik07)par).leverOffer;
        	idx = 7;
        }
        if(par instanceof AdPanelFlik08) {
        	offer = ((AdPanelFlik08)par).pankrOffer;
        	idx = 8;
        }
        if(par instanceof AdPanelFlik09) {
        	offer = ((AdPanelFlik09)par).hjOffer;
        	idx = 9;
        }
        if(par instanceof AdPanelFlik10) {
        	offer = ((AdPanelFlik10)par).lungOffer;
        	idx = 10;
        }
        // Selections are cleared first so an empty or unknown code leaves nothing selected.
        gr2.clearSelection();
        if(data.length() > 0) {
            char c = data.charAt(0);
            if(c == 'L'){
            	localtx.setSelected(true);
            }
            else if(c =='E') {
            	export.setSelected(true);
            }
            else if(c == 'K') {
            	kass.setSelected(true);
            }
        }
        if(lifeport != null) {
        	lifeport.setSelected(data.length() > 1 && data.charAt(1) == 'J');
        }
        if(dx != null)
        	gr1.clearSelection();
        // Any third char other than L or R, such as 'D', leaves both side buttons unselected.
        if(data.length() > 2 &&  dx != null ) {
        	sin.setSelected(data.charAt(2) == 'L' ? true : false);
        	dx.setSelected( data.charAt(2) == 'R' ? true : false);
        }
        if(data2 != null)
        	spec.setText(db.restoreMacString(data2));
        // Clears the destination and disables the button unless export is selected, so a loaded
        // destination only survives for exported organs.
        exportChanged();
    }
    
    /**
     * Uses dx and sin without a null check, so it needs a panel built with the side choice; a
     * double lung has no side.
     */
    public void setDubbelLung(boolean b) {
    	label.setText(b ? "Lungor:" : "Lunga:");
    	dx.setEnabled(!b);
    	sin.setEnabled(!b);
    	if(b)
    		gr1.clearSelection();
    }
    
    /**
     * Returns {status code, destination unit code}. Example: local, no Life Port, left gives
     * "L_L"; nothing selected gives "___", which becomes "".
     */
    public String[] complieData() {
    	String[] retur = new String[] {"",""};
        StringBuffer buf = new StringBuffer();
        if(localtx.isSelected())
        	buf.append('L');
        else if(export.isSelected())
        	buf.append('E');
        else if(kass.isSelected())
        	buf.append('K');
        else 
        	buf.append('_');
        if(lifeport != null && lifeport.isSelected())
        	buf.append('J');
        else 
        	buf.append('_');
        if(dx == null) 
        	buf.append('_');
        else if(sin.isSelected())
        	buf.append('L');
        else if(dx.isSelected())
        	buf.append('R');
        else 
        	buf.append('_');
        retur[0] = buf.toString();
        if(retur[0].equals("___"))
        	retur[0] = "";
        // A non-empty code always has three chars, so for a selected double lung the side char
        // becomes 'D', e.g. "E_L" gives "E_D".
        if((par instanceof AdPanelFlik10) && retur[0].length() > 2 && 
        		((AdPanelFlik10)par).mDLung.isSelected()) {
        	StringBuffer strbuf = new StringBuffer(retur[0]);
        	strbuf.setCharAt(2, 'D');
        	retur[0] = strbuf.toString();
        }
        String exp = spec.getText();  

        exp = GetScandiaAuth.getUnitCodeFromStr(exp);
        retur[1] = db.adjustMacString(exp);
        return retur;
    }
    
    /**
     * Keeps the destination only if it equals "center [offertype]" of an offer row whose
     * COL_NEJTACK cell is empty. A match with a null or non-empty cell clears it and saves the
     * tab. No match clears it without saving.
     */
    public void checkExportStr() {
    	String s1 = spec.getText();
    	if(offer == null || s1 == null || s1.length() == 0)
    		return;
    	int rows = offer.mOfferTable.getRowCount();
    	boolean rowfound = false;
    	for(int i = 0; i < rows; i++) {
    		String cell1 = (String)offer.mOfferTable.getValueAt(i, OfferPanel.COL_OFFERTYPE);
    		if(cell1 == null)
    			continue;
    		String cell2 = (String)offer.mOfferTable.getValueAt(i, OfferPanel.COL_CENTER);
    		if(cell2 == null)
    			continue;
    		// Same format the button builds from a selected row.
    		cell2 += " [" + cell1 + "]";
    		if(s1.equals(cell2))      	{
    			rowfound = true;
    			String cell3 = (String)offer.mOfferTable.getValueAt(i, OfferPanel.COL_NEJTACK);
    			if(cell3 == null || cell3.length() > 0) {
    				spec.setText("");
    				basPanel.saveData(idx, true);
    				return;
    			}
    		}
    	}
    	if(!rowfound)
    		spec.setText("");
    }
    
    /**
     * Returns the text between extractLabel and the next ';'. For example, s "#A1xx;#B2yy;" with
     * label "#B2" gives "yy". A missing label gives oldexpstr, and a label with no ';' after it
     * gives "".
     */
    public String extractExportStr(String s) {
        if(extractLabel == null) 
        	return "";
        if((s == null || s.length() == 0) && (oldexpstr == null || oldexpstr.length() == 0))
        	return "";
        if(s == null)
        	s = "";
    	int z1 = s.indexOf(extractLabel);
        
        // The fallback changes extractLabel until the next setData, so updateExportStr calls for
        // this donor write under "#DLUNGS".
        if(z1 == -1 && extractLabel.equals("#LUNG1")) {
        	extractLabel = "#DLUNGS";
        	z1 = s.indexOf(extractLabel);
        }
        // Neither label found: keeps the destination passed to setData.
        if(z1 == -1) 
        	return oldexpstr;
        
 		int z2 = s.indexOf(';',z1);
        if(z2 == -1) 
        	return "";

        return s.substring(z1+extractLabel.length(),z2);
    }
    
    /**
     * Writes the current destination into the segment for extractLabel. When the destination is
     * empty and local is selected, the owner from the base panel is used. s is returned unchanged
     * when the code equals data2 as set by setData.
     */
    public String updateExportStr(String s) {
        
    	String ps = spec.getText();
    	if(ps.length() == 0 && this.localtx.isSelected()) {
    		ps = basPanel.findData("ownerDB");
    		ps = GetScandiaAuth.convertOwnerToYaswaCode(ps);
    	}
    	
    	ps = GetScandiaAuth.getUnitCodeFromStr(ps);
    	ps = db.adjustMacString(ps);
    	
    	// ';' ends a segment, so it is swapped for ':' inside the value.
    	ps = ps.replace(';',':');
    	if(ps.equals(data2))
    		return s;

    	int z = s.indexOf(extractLabel);
   
    	// No segment yet: append one, e.g. "#B2yy;".
    	if(z == -1) {
    		return s + extractLabel + ps + ';';
    	}
    	
    	// Det finns en ruta i strängen
    	String s1 = s.substring(0,z);
    	z = s.indexOf(';',z);
    	// When no ';' follows the label, the tail is dropped. Example: s "A#K1xx;B", ps "yy" gives
    	// "A#K1yy;B".
    	String s2 = (z > 0) ? s.substring(z+1) : "";
       	String rStr = s1 + extractLabel + ps + ';' + s2;
        
        return rStr;
    }
	
	
	
    /**
     * Acts only when the twin already has a side chosen; it then gets the opposite side. The twin
     * must also have side buttons.
     */
    private void sidaChanged(JRadioButton but) {
    	// Om man valt höger/vänster i ett av paneleina av dubbelorgan ska andra
    	// panelen automatisk ställas till vänster/höger
    	if(twin == null)
    		return;
    	if(!(twin.sin.isSelected() || twin.dx.isSelected()))
    		return;
    	if(but == sin)
    		twin.dx.setSelected(true);
    	else if(but == dx)
    		twin.sin.setSelected(true);
    }
    
    private void exportChanged() {
     	but.setEnabled(export.isSelected());
    	if(!export.isSelected())
    		spec.setText("");
    }

    /**
     * Adds one to z for a locally used organ; for an export it appends the unit name to
     * exportlist, using "Okänd" when none is found, except for "#OTX", where nothing is added.
     * Other codes return z unchanged.
     */
    public static int analyze(String bas, String label,String exportstr,
    		          ArrayList<String> exportlist, int z) {
    	if(bas.length() > 0) {
    		char c = bas.charAt(0);
    		if(c == 'L') 
    			z++;
    		else if(c == 'E') {
    			String enh = AdPanelBas.getTxunitFromExportStr(label, exportstr);
    			enh = GetScandiaAuth.getUnitStrFromCode(enh);
    			if(enh.length() == 0) {
    				if(label.equals("#OTX"))
    					;
    				else 
    					enh = "Okänd";
    			}
    			if(enh.length() > 0)
    				exportlist.add(enh);
    		}
        }
    	return z;
    }
    
    /**
     * Builds the line from data1 and data2 as last given to setData, not from the current
     * selections. For example, "Njure:", "E_R" and a destination give the label, the right-side
     * text, the export text, then "till" and the destination.
     */
    public void addPdf(Document d) throws DocumentException {      
    	String s = labelStr;
    	String ps = "";
    	System.out.println(s);
    	if(dx != null && this.data1 != null && data1.length() > 2) {
    		if(data1.charAt(2) == 'L')
    			ps = sin.getText();
    		else if(data1.charAt(2) == 'R')
    			ps = dx.getText();
       		s += "  " + ps;
    	}
    	ps = "";
    	if(data1 != null && data1.length() > 0) {
    		if(data1.charAt(0) == 'L')
    			ps = localtx.getText();
    		else if(data1.charAt(0) == 'E')
    			ps = export.getText();
    		else if(data1.charAt(0) == 'K')
    			ps = kass.getText();
       		s += " " + ps;
    		if(this.data2 != null && data2.length() > 0)
    			s += " till " + db.restoreMacString(data2);
    	}    
    	ps = "";
    	if(data1 != null && data1.length() > 1 && data1.charAt(1) == 'J')
       		s += "  " + getText(15) + ": " + App.localize(R_string.R.YES);
		rasPDFeditor.addParagraph(s, d);
    }
    
    void makeGUI() {
        setLayout(null);

        Font f1 = App.mF10;
        Font f2 = App.mF9;
        int x = 0;
        label = gui.makeJLabel(labelStr, 0, 2, -1, 18, f1, false, this, null);
        x += label.getWidth() + 5;
        if(hasSide) {
        	gr1 = new ButtonGroup();
        	// The side texts come from iSmartApp.getText 15 and 16; each control is placed at x,
        	// which then advances by the control's width.
        	sin = gui.makeJRadioButton(iSmartApp.getText(15, ""), x, 2, -1, 18, f2, false, gr1, this, null, null);
        	sin.addActionListener(e->sidaChanged((JRadioButton)e.getSource()));
        	x += sin.getWidth();
        	dx = gui.makeJRadioButton(iSmartApp.getText(16, ""), x, 2, -1, 18, f2, false, gr1, this, null, null);
        	dx.addActionListener(e->sidaChanged((JRadioButton)e.getSource()));
        	x += dx.getWidth() + 20;
        }
        gr2 = new ButtonGroup();
        localtx = gui.makeJRadioButton(getText(10), x, 2, -1, 18, f2, false, gr2, this, null, null);
    	localtx.addActionListener(e->exportChanged());
    	x += localtx.getWidth();
        export = gui.makeJRadioButton(getText(11), x, 2, -1, 18, f2, false, gr2, this, null, null);
    	export.addActionListener(e->exportChanged());
    	x += export.getWidth();
        kass = gui.makeJRadioButton(getText(12), x, 2, -1, 18, f2, false, gr2, this, null, null);
    	kass.addActionListener(e->exportChanged());
    	if(hasLPort) {
    		x += kass.getWidth() + 10;
            lifeport = gui.makeJCheckBox(getText(15), x, 2, -1, 18, f2, false, this, null, null);
            x += lifeport.getWidth() + 10;
    	}
    	else 
    		x += kass.getWidth() + 10;
        
        but = gui.makeJButton("->", x, 3, 28, 16, f2, false, this, null, null);
        but.setToolTipText("Ange destination och orsak för exporten");
        but.addActionListener(e-> {
        	if(offer == null) { //denna kan inte aktiveras!
        		return; 
        	}
        	// With an offer row selected, the destination is built from that row; otherwise a
        	// dialog is opened with the current destination, and "CLOSE" means no change.
        	int z = offer.mOfferTable.getSelectedRow();
        	if(z != -1) {
               	// Bygg export string av tabellens rad
            	String p1 = (String)offer.mOfferTable.getValueAt(z, OfferPanel.COL_CENTER);
            	if(p1 == null) 
            		p1 = "";
            	String p2 = (String)offer.mOfferTable.getValueAt(z, OfferPanel.COL_OFFERTYPE);
            	if(p2 == null) 
            		p2 = "";
            	// An empty center and offer type yield "" rather than " []".
            	if(p1.length() > 0 || p2.length() > 0) {
            		p1 += " [" + p2 + "]";
            	}
            	else 
            		p1 = "";
            	// Kontrollera ifall strängen redan används
            	if(twin != null && twin.spec.getText().equals(p1))
            		db.message("Raden har redan använts!");
            	else 
            		spec.setText(p1);
            }
        	else {

                ExportInput d = new ExportInput(db.restoreMacString( data2));
                String s = d.getData();
                if(s.equals("CLOSE"))
                	return;
                spec.setText(s);
            }
        });
        x += but.getWidth() + 5;
        spec = gui.makeJLabel("", x, 2, 1000, 18, f2, false, this, null);
        // Absolute layout: the fixed 1100 width leaves room for the 1000-wide destination label.
        setSize(1100,20);
        setLocation(posX,posY);
        if(par instanceof AdPanelFlik06)
        	((AdPanelFlik06)par).add(this);
        else if(par instanceof AdPanelFlik07)
        	((AdPanelFlik07)par).add(this);
        else if(par instanceof AdPanelFlik08)
        	((AdPanelFlik08)par).add(this);
        else if(par instanceof AdPanelFlik09)
        	((AdPanelFlik09)par).add(this);
        else if(par instanceof AdPanelFlik10)
        	((AdPanelFlik10)par).add(this);
        
    }
    
    
    /**
     * Here true enables the controls. Disabling also disables the button, but enabling does not
     * re-enable it; exportChanged does that when the status changes.
     */
    public void dimGUI(boolean dim) {
        this.setEnabled(dim);
        label.setEnabled(dim);
        if(dx != null) {
        	sin.setEnabled(dim);
        	dx.setEnabled(dim);
        }
        localtx.setEnabled(dim);
        export.setEnabled(dim);
        kass.setEnabled(dim);
        if(lifeport != null)
        	lifeport.setEnabled(dim);
        spec.setEnabled(dim);
        if(!dim)
        	but.setEnabled(false);
    }
    
    /**
     * Clears only the controls; data1, data2 and the button state stay as they are.
     */
    public void clearGUI() {
        if(dx != null)
        	gr1.clearSelection();
    	gr2.clearSelection();
        if(lifeport != null)
        	lifeport.setSelected(false);
        spec.setText("");
    }
    

    /**
     * Returns Swedish text when App.langStr is "SWE", English otherwise, and "" for an unknown
     * key.
     */
    public static String getText(int z) {
        String lang = App.langStr;
        switch(z) {
            case 10:
                if(lang.equals("SWE"))      return "transplanteras lokalt";
                else                        return "transplanted locally";  
            case 11:
                if(lang.equals("SWE"))      return "exporteras";
                else                        return "exported";  
            case 12:
                if(lang.equals("SWE"))      return "doneras inte";
                else                        return "not used";
            case 15:
                if(lang.equals("SWE"))      return "Life Port";
                else                        return "Life port";
 
        }
        return "";
    }
}
