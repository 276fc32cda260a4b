/*
 * Gathers and edits planning data for a called-in kidney recipient, with a dialysis row and a PDF
 * printout. The constructor sets the organ code, the side and the time-point column names. It then
 * stacks the GUI sections from the top down, each one starting a few pixels below the y its maker
 * returned. showData loads the stored dialysis form and the last dialysis time into the row, and
 * updateOrganRecipData turns the row back into SQL update text for the same child table. getText
 * supplies Swedish or English labels by key.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.app.App;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import obdeRio.rasPDFeditor;

import obderio.db;
import obderio.gui;

/**
 * GUI where info on a called-in kidney recipient is gathered. Times are entered.
 */
class NjurRecKoordPanel extends OrganRecPanel{
	private static final long serialVersionUID = 8295929500951102846L;
	JLabel mDialysTxt;
	JLabel mDiaSenastTxt;
	JTextField mDiaSenast;
	ButtonGroup grDialys;
	JRadioButton diaHD;
	JRadioButton diaPD;
	JRadioButton diaPre;

	/**
	 * The side number picks the title key 9+sid, so sid 1 shows key 10 ("Kidney 1") and sid 2
	 * shows key 11; organ, sidNo and cols are assigned before init and the make calls that follow.
	 */
	public NjurRecKoordPanel(int x, int y, AdPanelBas p, int sid) {
		organ="KI";
		sidNo=sid;
		// Eight column names, used as the time-point fields of this panel.
		String[] scols=new String[]{"inringd_tidp","tsjh_tidp","avdinfo_tidp","fastande","primjour_tidp","opinfo_tidp","uvainfojour_tidp", "tplabinfo_tidp"};		
		cols=scols;
		// initial position
		mX=x;
		mY=y;
		mPar=p;
		datadesc=mPar.mDataDesc;
		init(getText(9+sidNo));
		makeSidaMenu(15,25);
		y=makeEnhetMenu(maxX+100,-1);
		// Each maker returns the bottom edge of what it built, so adding a section means feeding
		// its result into the next call.
		y=makeScnrGUI(15,y+8);
		y=makeTidpGUI(0, 2, 10,y+8);
		y=makeTransportMenu(10,y+4);
		y=makeTidpGUI(2,-1, 10,y+4);
		y=makeDialys(15,y+4);
		y=makeBlodtransfusion(15,y+4);
		
		y=makeAktInf(15,y+4);
		y=makeXtest(15,y+4,true,false);
		y=makeXtestSvar(15,y+4);
		y=makeSamples(15,y+4);
		y=makeKommentar(15,y+4,100);
		makeSaveUidUser();
	}
	/**
	 * Lays out one row from left to right, moving guiX past each widget's width, with a 5-pixel
	 * gap after each label; a negative x or y keeps the current guiX or guiY. Returns the bottom
	 * edge of the last-dialysis field.
	 */
	protected int makeDialys(int x,int y){
		int xLen=20;
		if(x>=0)guiX=x;
		if(y>=0)guiY=y;
		mDialysTxt=gui.makeJLabel(getText(60), guiX, guiY, -1, xLen, App.mF9, false, this, null);
		// The group makes HD, PD and Predial mutually exclusive.
		grDialys=new ButtonGroup();
		diaHD=gui.makeJRadioButton(getText(61), guiX+=mDialysTxt.getWidth()+5, guiY, -1, xLen, App.mF9, false,grDialys, this, null, null);
		diaPD=gui.makeJRadioButton(getText(62), guiX+=diaHD.getWidth(), guiY, -1, xLen, App.mF9, false,grDialys, this, null, null);
		diaPre=gui.makeJRadioButton(getText(63), guiX+=diaPD.getWidth(), guiY, -1, xLen, App.mF9, false,grDialys, this, null, null);
		mDiaSenastTxt=gui.makeJLabel(getText(64), guiX+=diaPre.getWidth()+5, guiY, -1, xLen, App.mF9, false, this, null);
		mDiaSenast=gui.makeJTextField(guiX+=mDiaSenastTxt.getWidth()+5, y, 140, xLen, App.mF9, false, this, null, null);
        updateMax(mDiaSenast);
        return mDiaSenast.getY()+mDiaSenast.getHeight();				
	}
	public void showData(){
		dataRow = findDataRow();
		String ps=datadesc.findChildData("dialys_form","PU.dbo.ddonor_organ",dataRow);
		// Clearing first means a stored value matching none of the codes, for example an empty
		// one, leaves no button selected.
		grDialys.clearSelection();
		diaHD.setSelected(ps.equals("HD"));
		diaPD.setSelected(ps.equals("PD"));
		diaPre.setSelected(ps.equals("PRE"));
		ps=datadesc.findChildData("dialys_senast","PU.dbo.ddonor_organ",dataRow);
		// Passed through db.restoreMacString, which pairs with db.adjustMacString in
		// updateOrganRecipData.
		ps=db.restoreMacString(ps);
		mDiaSenast.setText(ps);
		_showData();
		// Called with false, so the widgets end up enabled only when the panel owns the organ.
		dimGUI(false);
	}
	/**
	 * return a string of SQL-update statements for the dialysis data.
	 */
	public String updateOrganRecipData(){
		// ps stays empty when no button is selected, so an empty form value is written.
		String s="";
		String ps="";
		if(diaHD.isSelected())ps="HD";
		else if(diaPD.isSelected())ps="PD";
		else if (diaPre.isSelected())ps="PRE";
		// Writes the same codes HD, PD and PRE that showData matches against.
		s+=datadesc.childUpdSQLstr_str(s,"dialys_form", ps,"PU.dbo.ddonor_organ", dataRow);
		ps=mDiaSenast.getText();
		ps=db.adjustMacString(ps);
		// Caps the adjusted text at 32 characters; a 40-character entry keeps only its first 32.
		if(ps.length()>32)ps=ps.substring(0, 32);
		// The accumulated SQL string is passed in and returned, so each statement adds to it.
		s=datadesc.childUpdSQLstr_str(s,"dialys_senast", ps,"PU.dbo.ddonor_organ", dataRow);
		return s;
	}
	/**
	 * Create a new pdf and open it
	 */
	public void printPdf(){
		com.itextpdf.text.Document doc=new com.itextpdf.text.Document();
		try {
			// The ".pdf" suffix lets the desktop pick a PDF viewer, and deleteOnExit removes the
			// file when the JVM ends.
			File f=File.createTempFile("tmp", ".pdf");
			f.deleteOnExit();
			// The writer must be attached before doc.open, or nothing added to the document is
			// written to the file.
			PdfWriter.getInstance(doc, new FileOutputStream(f));
			doc.open();
			Paragraph p;
			// first add donor data
			p=new Paragraph();
      // Header: the panel title followed by the current donor id.
      rasPDFeditor.addChunk(p, getText(9+sidNo), App.pdf_f1, "          Donator: "+mPar.curId, App.pdf_f1, 0,0);
      doc.add(p);
      p=new Paragraph();
      rasPDFeditor.addChunk(p, "OBS- DATA INTE KOMPLETT", App.pdf_f1, "", App.pdf_f1, 0,0);
      doc.add(p);
			ArrayList<Paragraph>plist=getParagraphList();
			int sz=plist.size();
			for (int i=0;i<sz;i++) {
        doc.add(plist.get(i));
      } 
      
			// Closing before opening the file makes sure the viewer gets a complete PDF.
			doc.close();
			Desktop.getDesktop().open(f);
			
		} catch (FileNotFoundException | DocumentException e) {
			// Failures are only printed, so no PDF opens and the user sees no message.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Dimming applies to the base widgets too; the text field uses setEditable, so its value stays
	 * readable when locked.
	 */
	public void dimGUI(boolean dim){
		super._dimGUI(dim);
		boolean enable=!dim&&ownsOrgan;
		mDialysTxt.setEnabled(enable);
		diaHD.setEnabled(enable);
		diaPD.setEnabled(enable);
		diaPre.setEnabled(enable);
		mDiaSenastTxt.setEnabled(enable);
		mDiaSenast.setEditable(enable);
	}
	/**
	 * Clears the base fields first, then the dialysis selection and the last-dialysis text.
	 */
	public void clearGUI(){//overrides
        super._clearGUI();
        grDialys.clearSelection();
        mDiaSenast.setText("");
	}
	/**
	 * Returns Swedish text when App.langStr is "SWE" and English for any other value; an unknown
	 * key returns an empty string.
	 */
	public static String getText(int key){
		String lang = App.langStr;
		switch(key){
		case 10: if (lang.equals("SWE"))return "Njure 1, planering";
			else return "Kidney 1,planning";
		case 11: if (lang.equals("SWE"))return "Njure 2, planering";
			else return "Kidney 2, planning";
		case 13:
			if (lang.equals("SWE")) {	return "Sida:";
            } else return "Side:";
		case 15:
			if(lang.equals("SWE")){
				return "Invänta akut X-test";
			}else return "Wait for acute X-match";
			case 16: if (lang.equals("SWE"))return "X-testsvar till:";
			else return "X-match result to:";
		
			case 17: if (lang.equals("SWE"))return "Prover/mjälte och DD form med njuren";
			else return "Tests/spleen and DD form with kidney";
		case 28:
			if(lang.equals("SWE")){
				return "Scandianummer:";
	        } else return "Scandia number:";
		case 29: if (lang.equals("SWE"))return "Tx-enhet:";
			else return "Tx unit:";
		
		case 31:
            if (lang.equals("SWE"))return "Njurrecipient inringd";
            else return "Kidney recipient called in";
        case 32:
            if (lang.equals("SWE"))return "Beräknas till avdelning";
            else return "Arrival at hospital";
        case 33: if (lang.equals("SWE"))return "Transpl avdelning informerad";
            else return "Tx ward informed";
        case 34: if (lang.equals("SWE"))return "Primärjour (transpl) informerad";
            else return "Tx surgeon on call informed";
        case 35: if (lang.equals("SWE"))return "Tx operation informerad";
            else return "Tx op theater informed";
        case 36: if (lang.equals("SWE"))return "UVA/IVA informerade";
            else return "ICU informed";
        case 37: if (lang.equals("SWE"))return "Tp-lab informerade";
            else return "Tx lab informed";
        
		case 40: if (lang.equals("SWE"))return "Start bänkkirurgi";
			else return "Abdominal incision";
		case 41: if (lang.equals("SWE"))return "Anestesistart";
			else return "Abdominal incision";
		case 42: if (lang.equals("SWE"))return "Operation Bukstart";
			else return "Abdominal incision";
		case 43: if (lang.equals("SWE"))return "Transplantation start";
			else return "Abdominal incision";
		case 50: if (lang.equals("SWE"))return "Kommentarer";
			else return "Comments";
		case 60: if (lang.equals("SWE"))return "Dialys:";
			else return "Dialysis:";
		case 61: if (lang.equals("SWE"))return "HD";
			else return "HD";
		case 62: if (lang.equals("SWE"))return "PD";
			else return "PD";
		case 63: if (lang.equals("SWE"))return "Predial";
			else return "Predial";
		case 64: if (lang.equals("SWE"))return "-senast:";
			else return "-last time:";
			
		}
		return "";
	}

}
