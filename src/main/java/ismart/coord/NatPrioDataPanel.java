/*
 * Shows one request row from the parent's shared data descriptor in a Swing form, lets it be
 * edited, and turns it back into text. Each row holds two tagged strings of the form "#Label
 * value;". showData reads the "basdata" (recipient) and "sokdata" (donor request) strings through
 * extractData into the widgets. makeBaseDataStr and makeDonRequestStr write the same tags back
 * from the widgets. makeFaxPdf reads the stored row, not the widgets, and lays it out as a
 * two-column PDF that it opens in the desktop viewer. The isInit flag lets code change the
 * active/inactive combo without triggering its inactivation listener.
 */
package ismart.coord;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.R_string;
import obderio.UI.ICD10;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.lang;

/** Show data for a selected request,
 an instance of <code>rasPanel</code>.
 */
class NatPrioDataPanel extends rasPanel
{
	private static final long serialVersionUID = 7211062504076883769L;

	public static enum DATA {SAVE_SCNR, SAVE_ACCEPT, CONFIRM};
	public ArrayList<DATA> waitingFor=new ArrayList<>();
	
	public static NationellRotaPanel mThis;
	/**
	 * Owning panel; supplies the shared data descriptor, the urgency table and the current request
	 * number used by the combo listeners.
	 */
	NatPrioPanel par;
	public rasDataDescriptor datadesc;
	/**
	 * While false, the mAktiv listener returns early, so code can set that combo without calling
	 * par.inactivate().
	 */
	boolean isInit=false;
	static boolean skipDataUpdate=false;
	/**
	 * ICD-10 codes currently shown in icdTxt; passed to the ICD10 dialog as its starting value and
	 * replaced when the dialog returns a selection.
	 */
	String icdKoder="";
	/**
	 * Data row last passed to showData; makeFaxPdf reads this row, so it stays -1 until a row has
	 * been shown.
	 */
	int curDataRow=-1;
	
	JPanel requestPanel;
	JLabel organTxt, requestTxt, centerTxt, signTxt, blgrTxt, accBlgrTxt,
		scnrTxt, diagnTxt, icdTxt, ageTxt, konTxt, langdTxt, viktTxt, xtestTxt,
		orsakTxt, minVtxt, maxVtxt, reqLminTxt, reqLmaxTxt, phoneTxt, coordTxt;
	JComboBox<String> mOrgan, mRequest, mBlgr, mRh, mCenter, mAktiv, mKon, mSupportTyp, mOrsak;
	JTextField mScnr, mDiagnos, mAge, mLangd, mVikt, mViktMin, mViktMax,
		mReqLMin, mReqLMax, mPhone, mCoord;
	rasTidpunkt mDatum, mPrioDate, mUpDate, mMekSupport, mInnoSupport, mNedtagning;
	JCheckBox mBlgrA, mBlgrAB, mBlgrB, mBlgrO;
	ButtonGroup xtestGrp;
	JRadioButton xtestJa, xtestNej;
	JButton mICD, faxShow, faxSave;
	
	/**
	 * Non-null only while an ICD-10 dialog is open; ICDdialogClosed disposes it and resets it to
	 * null.
	 */
	ICD10 icdDialog=null;
	Timer t;
	
	/** Create a <code>NatPrioDataPanel</code> object. */
	public NatPrioDataPanel(NatPrioPanel p)
	{
		// datadesc must be set before makeGUI so that later reads and the parent share the same
		// descriptor.
		par=p; datadesc=par.datadesc;
		makeGUI();
	}
	
	/**
	 * Fills every widget from row datarow of the descriptor, then enables the form. The top-row
	 * fields come from plain columns. The donor-request checkboxes and ranges come from "sokdata"
	 * and the recipient fields from "basdata", each value cut out by extractData.
	 */
	public void showData(int datarow)
	{
		// Clearing first means any tag missing from the row's strings leaves its widget blank
		// instead of showing the previous row's value.
		clearGUI(); curDataRow=datarow;
		
		String ps=datadesc.findData("organ",datarow);
		mOrgan.setSelectedItem(NatPrioPanel.translateOrganKod(ps));
		ps=datadesc.findData("typ",datarow);
		// An empty "typ" selects item 0; any other value must parse as an int and be a valid
		// index, or the call throws.
		mRequest.setSelectedIndex(ps.length()==0 ? 0:Integer.parseInt(ps));
		ps=datadesc.findData("enhet",datarow);
		mCenter.setSelectedItem(db.restoreMacString(ps));
		ps=datadesc.findData("tstamp",datarow);
		mDatum.showData(ps);
		ps=datadesc.findData("anv",datarow);
		signTxt.setText("Sign: "+ps);
		// The label is resized to fit its new text so that mAktiv can be moved to sit 20 pixels
		// after it, a few lines below.
		signTxt.setSize(gui.findTextLength(signTxt.getText(), signTxt.getFont()),
			signTxt.getHeight());
		ps=datadesc.findData("aktiv",datarow);
		// isInit is dropped around this programmatic selection so the mAktiv listener does not
		// treat it as a user request to inactivate.
		isInit=false;
		mAktiv.setSelectedIndex(ps.equals("J") ? 0:1);
		isInit=true;
		mAktiv.setLocation(signTxt.getX()+signTxt.getWidth()+20,mAktiv.getHeight());
		
		String data=datadesc.findData("sokdata",datarow);
		// This tag has no trailing space, so the value keeps its leading blank. For "#Blgr A AB ;"
		// it returns " A AB ", which contains both " A " and " AB ", so only the A and AB boxes
		// are checked.
		ps=extractData("#Blgr",data);
			boolean[] b=new boolean[4];
			if(ps.indexOf(" A ")!=-1) b[0]=true;
			if(ps.indexOf(" AB ")!=-1) b[1]=true;
			if(ps.indexOf(" B ")!=-1) b[2]=true;
			if(ps.indexOf(" O ")!=-1) b[3]=true;
			mBlgrA.setSelected(b[0]); mBlgrAB.setSelected(b[1]);
			mBlgrB.setSelected(b[2]); mBlgrO.setSelected(b[3]);
		// The trailing space in each label makes the match exact. "#Vikt " cannot match inside
		// "#Vikt_min ", and the value starts right after the space.
		ps=extractData("#Vikt_min ",data);
		mViktMin.setText(ps);
		ps=extractData("#Vikt_max ",data);
		mViktMax.setText(ps);
		ps=extractData("#Langd_min ",data);
		mReqLMin.setText(ps);
		ps=extractData("#Langd_max ",data);
		mReqLMax.setText(ps);
		
		// Recipient fields use the same tag format but come from the "basdata" column.
		data=datadesc.findData("basdata",datarow);
		ps=extractData("#Scnr ",data);
		mScnr.setText(ps);
		ps=extractData("#Diagnos ",data);
		mDiagnos.setText(db.restoreMacString(ps));
		ps=extractData("#ICD10 ",data);
		icdKoder=db.restoreMacString(ps);
		icdTxt.setText(icdKoder);
		ps=extractData("#Blgr ",data);
		mBlgr.setSelectedItem(ps);
		ps=extractData("#Rh ",data);
		mRh.setSelectedItem(ps);
		ps=extractData("#Age ",data);
		mAge.setText(ps);
		ps=extractData("#Kon ",data);
		// Gender, support type and cause are stored as combo indexes; empty maps to index 0, the
		// blank item.
		int z=ps.length()==0 ? 0:Integer.parseInt(ps);
		mKon.setSelectedIndex(z);
		ps=extractData("#Langd ",data);
		mLangd.setText(ps);
		ps=extractData("#Vikt ",data);
		mVikt.setText(ps);
		ps=extractData("#PrioDate ",data);
		mPrioDate.showData(ps);
		ps=extractData("#UpDate ",data);
		mUpDate.showData(ps);
		ps=extractData("#Korstest ",data);
		// Only the first character is checked ('J' or 'N'). With any other value, neither radio
		// button is selected, because clearGUI has already cleared the group.
		if(ps.length()>0 && ps.charAt(0)=='J') xtestJa.setSelected(true);
		else if(ps.length()>0 && ps.charAt(0)=='N') xtestNej.setSelected(true);
		ps=extractData("#MekDate ",data);
		mMekSupport.showData(ps);
		ps=extractData("#MekTyp ",data);
		z=ps.length()==0 ? 0:Integer.parseInt(ps);
		mSupportTyp.setSelectedIndex(z);
		ps=extractData("#InoDate ",data);
		mInnoSupport.showData(ps);
		ps=extractData("#NerDate ",data);
		mNedtagning.showData(ps);
		ps=extractData("#Orsak ",data);
		z=ps.length()==0 ? 0:Integer.parseInt(ps);
		mOrsak.setSelectedIndex(z);
		ps=extractData("#Phone ",data);
		mPhone.setText(db.restoreMacString(ps));
		ps=extractData("#Coord ",data);
		mCoord.setText(db.restoreMacString(ps));

		// The form stays disabled from makeGUI until a row is shown here.
		dimGUI(false);
		skipDataUpdate=true;
	}

	/**
	 * Builds the recipient "basdata" string from the widgets in a fixed tag order, leaving out
	 * empty fields. For example, Scnr "12-34" and Age "45,5" give "#Scnr 1234;#Age 45.5;",
	 * assuming the db helpers strip and convert as their names and the showData round trip
	 * suggest.
	 */
	public String makeBaseDataStr()
	{
		String s="", ps;
		// Only digits of the Scandia number are kept, so separators typed by the user are not
		// stored.
		ps=db.removeNonNumbers(mScnr.getText());
		if(ps.length()>0) s+="#Scnr "+ps+';';
		ps=db.adjustMacString(mDiagnos.getText());
		if(ps.length()>0) s+="#Diagnos "+ps+';';
		ps=db.adjustMacString(icdTxt.getText());
		if(ps.length()>0) s+="#ICD10 "+ps+';';
		ps=(String)mBlgr.getSelectedItem();
		if(ps.length()>0) s+="#Blgr "+ps+';';
		ps=(String)mRh.getSelectedItem();
		if(ps.length()>0) s+="#Rh "+ps+';';
		ps=db.removeNonNumbersKeepKommaToPunkt(mAge.getText());
		if(ps.length()>0) s+="#Age "+ps+';';
		int z=mKon.getSelectedIndex();
		// Index 0 is the blank choice, so gender is written only when male or female is selected.
		if(z>0) s+="#Kon "+String.valueOf(z)+';';
		ps=db.removeNonNumbersKeepKommaToPunkt(mLangd.getText());
		if(ps.length()>0) s+="#Langd "+ps+';';
		ps=db.removeNonNumbersKeepKommaToPunkt(mVikt.getText());
		if(ps.length()>0) s+="#Vikt "+ps+';';
		ps=mPrioDate.getDate();
		if(ps.length()>0) s+="#PrioDate "+ps+';';
		ps=mUpDate.getDate();
		if(ps.length()>0) s+="#UpDate "+ps+';';
		// ps is reset because the crossmatch value comes from radio buttons, not from a text
		// field.
		ps="";
		if(xtestJa.isSelected()) ps="J";
		else if(xtestNej.isSelected()) ps="N";
		if(ps.length()>0) s+="#Korstest "+ps+';';
		ps=mMekSupport.getDate();
		if(ps.length()>0) s+="#MekDate "+ps+';';
		z=mSupportTyp.getSelectedIndex();
		// ps still holds the mechanical-support date here, so the support type is written only
		// when that date is set, even if a type is selected.
		if(ps.length()>0) s+="#MekTyp "+String.valueOf(z)+';';
		ps=mInnoSupport.getDate();
		if(ps.length()>0) s+="#InoDate "+ps+';';
		ps=mNedtagning.getDate();
		if(ps.length()>0) s+="#NerDate "+ps+';';
		z=mOrsak.getSelectedIndex();
		// ps still holds the unlisting date, so the cause index is written only together with
		// "#NerDate".
		if(ps.length()>0) s+="#Orsak "+String.valueOf(z)+';';
		ps=db.adjustMacString(mPhone.getText());
		if(ps.length()>0) s+="#Phone "+ps+';';
		ps=db.adjustMacString(mCoord.getText());
		if(ps.length()>0) s+="#Coord "+ps+';';
		
		return s;
	}

	/**
	 * Builds the "sokdata" donor-request string. With A and O checked and weight 60 to 80 it gives
	 * "#Blgr A O ;#Vikt_min 60;#Vikt_max 80;". The blood-group value starts and ends with a space
	 * so showData can find each group as " X ".
	 */
	public String makeDonRequestStr()
	{
		String s="";
		if(mBlgrA.isSelected() || mBlgrAB.isSelected()
			|| mBlgrB.isSelected() || mBlgrO.isSelected())
		{
			s+="#Blgr ";
			if(mBlgrA.isSelected()) s+="A ";
			if(mBlgrAB.isSelected()) s+="AB ";
			if(mBlgrB.isSelected()) s+="B ";
			if(mBlgrO.isSelected()) s+="O ";
			s+=';';
		}
		String ps=db.removeNonNumbersKeepKommaToPunkt(mViktMin.getText());
		if(ps.length()>0) s+="#Vikt_min "+ps+';';
		ps=db.removeNonNumbersKeepKommaToPunkt(mViktMax.getText());
		if(ps.length()>0) s+="#Vikt_max "+ps+';';
		ps=db.removeNonNumbersKeepKommaToPunkt(mReqLMin.getText());
		if(ps.length()>0) s+="#Langd_min "+ps+';';
		ps=db.removeNonNumbersKeepKommaToPunkt(mReqLMax.getText());
		if(ps.length()>0) s+="#Langd_max "+ps+';';
		return s;
	}
	
	/**
	 * Returns the text between the end of the first occurrence of label and the next ';'. It
	 * returns "" if the label is absent or has no terminating ';'. For "#Scnr 12;#Age 45;" and
	 * "#Age ", the result is "45". A value that itself contains ';' is cut at that character.
	 */
	private String extractData(String label, String dStr)
	{
		int z1=dStr.indexOf(label);
		if(z1==-1) return "";
		z1+=label.length();
		int z2=dStr.indexOf(';',z1);
		if(z2==-1) return "";
		dStr=dStr.substring(z1,z2);
		return dStr;
	}

  /**
   * Builds the request as a fax-style PDF from the stored row at curDataRow, not from the widgets,
   * so unsaved edits are not included. It writes the file to a temporary location and opens it
   * with the desktop's default PDF viewer.
   */
  public void makeFaxPdf(boolean save)
  {
		Document d=new Document();
    try 
    {
			// The temporary file is scheduled for deletion when the JVM exits, so it lasts only
			// for the current session.
			File f=File.createTempFile("tmp",".pdf");
			f.deleteOnExit();
			PdfWriter.getInstance(d, new FileOutputStream(f));
      d.open();
			
			String organ=datadesc.findData("organ",curDataRow);
			String request=datadesc.findData("typ",curDataRow);
			// Request type n is labelled with NationellPrio text number 29+n; a non-numeric "typ"
			// throws NumberFormatException, which is not caught below.
			if(request.length()>0) request=NationellPrio.getText(29
				+Integer.parseInt(request));
			String basdata=datadesc.findData("basdata",curDataRow);
			String sokdata=datadesc.findData("sokdata",curDataRow);

			PdfPTable head=new PdfPTable(2);
			head.setHorizontalAlignment(Element.ALIGN_LEFT);
			head.setLockedWidth(true);
			float[] collen=new float[2]; collen[0]=270; collen[1]=300;
			head.setTotalWidth(collen);
			Font pdf_f=FontFactory.getFont("Courier",11,com.itextpdf.text.BaseColor.BLACK);
			pdf_f.setStyle(Font.BOLD);
			Font pdf_f2=FontFactory.getFont("Courier",14,com.itextpdf.text.BaseColor.BLACK);
			pdf_f2.setStyle(Font.BOLD);
			Font pdf_f3=FontFactory.getFont("Courier",14,Font.BOLD|Font.UNDERLINE,com.itextpdf.text.BaseColor.BLACK);
			
			String dbStr=App.getDB();
			// The database code "TE" gets the same letterhead as "MA". An unknown code gets "???"
			// lines plus the code itself.
			if(dbStr.equals("TE")) dbStr="MA"; 
			String[] adress=null;
			if(dbStr.equals("GB")) adress=new String[]{"The transplant institue",
				"Example Medical Centre","SE-000 00 Exampletown","Sweden"};
			else if(dbStr.equals("MA") && (organ.equals("HJ")||organ.equals("LU")))
				adress=new String[]{"Dept of Thoracic Surgery",
					"Sample Regional Clinic","Sweden",""};
			else if(dbStr.equals("MA"))
				adress=new String[]{"The transplant institue",
					"Example Medical Centre","SE-000 00 Exampletown","Sweden"};
			else adress=new String[]{"???","???","???",dbStr};
			// Empty address lines are skipped. Each shown line adds an empty left cell and the
			// text in the right cell, so the address sits in the 300-point right column.
			for(int i=0;i<adress.length;i++)
			{
				if(adress[i].length()>0)
				{
					// empty first column shifts the address to the right
					addBorderlessCell("",head,pdf_f,-1,1);
					addBorderlessCell(adress[i],head,pdf_f,-1,0);
				}
			}
			d.add(head);

			// Adds vertical space between the address block and the main table.
			d.add(new Paragraph("")); d.add(Chunk.NEWLINE);
			
			// Two equal 300-point columns; cells with span 2 fill a whole row, and cells with span
			// 0 or 1 fill one column, so these come in pairs.
			PdfPTable main=new PdfPTable(2);
			main.setHorizontalAlignment(Element.ALIGN_LEFT);
			main.setLockedWidth(true);
			main.setPaddingTop(90);
			collen=new float[2]; collen[0]=300; collen[1]=300;
			main.setTotalWidth(collen);

			String ps="";
			// Maps the two-letter organ code to a bilingual heading; an unlisted code leaves only
			// the request text.
			if(organ.equals("LI")) ps="LEVER / LIVER";
			else if(organ.equals("HJ")) ps="HJÄRTA / HEART";
			else if(organ.equals("LU")) ps="LUNGA / LUNG";
			else if(organ.equals("PA")) ps="PANKREAS / PANCREAS";
			else if(organ.equals("MU")) ps="MULTIORGAN";
			else if(organ.equals("KI")) ps="NJURE / KIDNEY";
			addBorderlessCell(request+"  "+ps,main,pdf_f2,40,2);
			addBorderlessCell("Recipient data:",main,pdf_f3,35,2);
			addBorderlessCell("Diagnosis:   "+extractData("#Diagnos ",basdata),main,pdf_f,30,2);
			// Age and Scandia number share one row, each in half of it; the same pairing is used
			// for blood group and gender, weight and height, and support date and type.
			addBorderlessCell("Ålder/Age:   "+extractData("#Age ",basdata),main,pdf_f,30,0);
			addBorderlessCell("Scandianumber:   "+extractData("#Scnr ",basdata),main,pdf_f,30,0);
			// Blood group and Rh are joined without a gap, so "A" and "+" print as "A+".
			ps=extractData("#Blgr ",basdata)+extractData("#Rh ",basdata);
			addBorderlessCell("Blodgrupp/Blood group:   "+ps,main,pdf_f,30,0);
			ps=extractData("#Kon ",basdata);
			// Gender index 1 prints as male and 2 as female; any other stored value, including
			// empty, prints as it is.
			if(ps.length()>0 && ps.charAt(0)=='1') ps="Man/Male";
			else if(ps.length()>0 && ps.charAt(0)=='2') ps="Kvinna/Female";
			addBorderlessCell("Kön/Gender:   "+ps,main,pdf_f,30,0);
			addBorderlessCell("Vikt/Weight:   "+extractData("#Vikt ",basdata),main,pdf_f,30,0);
			addBorderlessCell("Längd/Height:   "+extractData("#Langd ",basdata),main,pdf_f,30,0);
			addBorderlessCell("Mechanical support since: "+extractData("#MekDate ",basdata),main,pdf_f,30,0);
			ps=extractData("#MekTyp ",basdata);
			// A support type that is empty or starts with '0' leaves the right-hand cell blank.
			if(ps.length()>0 && ps.charAt(0)!='0') ps="Typ: "+ps;
			else ps="";
			addBorderlessCell(ps,main,pdf_f,30,0);
			addBorderlessCell("Inotropic support since: "+extractData("#InoDate ",basdata),main,pdf_f,30,2);
			ps=extractData("#Korstest ",basdata);
			if(ps.length()>0 && ps.charAt(0)=='J') ps="Ja/Yes";
			else if(ps.length()>0 && ps.charAt(0)=='N') ps="Nej/No";
			addBorderlessCell("Korstest krävs/Crossmatch needed:",main,pdf_f,30,0);
			addBorderlessCell(ps,main,pdf_f,30,0);

			addBorderlessCell("Donor request:",main,pdf_f3,35,2);
			// Each of the four group tokens is searched for in the raw "#Blgr" value. When all
			// four are found, "Alla/Any" is printed; otherwise the found groups are listed in
			// order, and if none are found the value is blank.
			ps=extractData("#Blgr",sokdata);
			String[] blgrs=new String[]{"A ","AB "," B","O "};
			boolean[] b=new boolean[blgrs.length]; int cc=0;
			for(int i=0;i<blgrs.length;i++){b[i]=ps.indexOf(blgrs[i])!=-1; if(b[i]) cc++;}
			if(cc!=4)
			{ ps="";
				for(int i=0;i<b.length;i++)
				{
					if(b[i]) ps+=blgrs[i].trim()+"   ";
				}
			}
			else ps="Alla/Any";
			addBorderlessCell("Blodgrupp/Blood group:   "+ps,main,pdf_f,30,2);
			ps=extractData("#Vikt_min ",sokdata);
			String p1=extractData("#Vikt_max ",sokdata);
			// Min and max become a range, for example "60-80  kg". Only a min gives ">60  kg",
			// only a max gives "<80  kg", and neither leaves the value blank. Height is formatted
			// the same way below.
			if(ps.length()>0 && p1.length()>0) ps+="-"+p1+"  kg";
			else if(ps.length()>0) ps=">"+ps+"  kg";
			else if(p1.length()>0) ps="<"+p1+"  kg";
			else ps="";
			addBorderlessCell("Vikt/Weight:   "+ps,main,pdf_f,30,2);
			ps=extractData("#Langd_min ",sokdata);
			p1=extractData("#Langd_max ",sokdata);
			if(ps.length()>0 && p1.length()>0) ps+="-"+p1+"  cm";
			else if(ps.length()>0) ps=">"+ps+"  cm";
			else if(p1.length()>0) ps="<"+p1+"  cm";
			else ps="";
			addBorderlessCell("Längd/Height:  "+ps,main,pdf_f,30,2);
			addBorderlessCell("Please contact Transplant Coordinator on call",main,pdf_f3,35,2);
			ps=extractData("#Phone ",basdata);
			addBorderlessCell("Mobil/Cell phone:  "+ps,main,pdf_f,30,2);
			ps=extractData("#Coord ",basdata);
			addBorderlessCell("Koordinator/Coordinator:  "+ps,main,pdf_f,30,2);
			ps=extractData("#UpDate ",basdata);
			addBorderlessCell("Datum first call:  "+ps,main,pdf_f,30,1);
			// Today's date is taken when the PDF is built, not from the stored row.
			ps=date.formatDate(date.today(),1);
			addBorderlessCell("Dagens datum/Today:  "+ps,main,pdf_f,30,2);

			d.add(main);
			
      // The document must be closed before the file is opened, so that the writer has written out
      // the complete PDF.
      d.close();
			
			Desktop.getDesktop().open(f);
    } 
    catch(FileNotFoundException | DocumentException e) {e.printStackTrace();}
    catch(IOException e) {e.printStackTrace();}
  }
	
	/**
	 * Adds one borderless cell. A height of 0 or less keeps the natural height, and a span of 0 or
	 * 1 leaves the cell one column wide.
	 */
	private void addBorderlessCell(String s, PdfPTable t, Font f, float h, int span)
	{
		PdfPCell c=new PdfPCell(new Phrase(s,f));
		
		c.setBorder(Rectangle.NO_BORDER); if(h>0) c.setFixedHeight(h);
		if(span>1) c.setColspan(span);
		t.addCell(c);
	}
	
  /**
   * Callback for the ICD-10 dialog. "CLOSE" means no new selection. Any other string replaces the
   * stored and shown codes. The button is enabled again and the dialog is disposed. It must be
   * called only while icdDialog is open, because icdDialog is dereferenced.
   */
  public void ICDdialogClosed(String s)
	{
		if(!s.equals("CLOSE")) {icdKoder=s; icdTxt.setText(s);}
		mICD.setEnabled(true);
		icdDialog.dispose(); icdDialog=null;
	}
	
	// ************ create interface *********************
	// ***************************************************
	
	@Override
	public void makeGUI()
	{
		// Absolute positioning: each widget is placed by pixel, and x advances by the previous
		// widget's width plus a gap, so widths set by adjustJComboBoxWidth move everything after
		// them.
		setLayout(null);
		java.awt.Font f=App.mF9;
		
		//row 1
		String text=getText(10);
		int x=15, y=20; 
		organTxt=gui.makeJLabel(text,x,y,-1,20,f,false,this,null);
		mOrgan=gui.makeJComboBox(x+=organTxt.getWidth()+10,y,-1,20,f,
			false,false,this,null,null);
		NatPrioPanel.fillOrganMenu(mOrgan); gui.adjustJComboBoxWidth(mOrgan);
		// Mirrors the organ choice into column 0 of the parent table row for par.curNo. The
		// request and center combos below use columns 1 and 2. JComboBox also fires item events
		// for programmatic changes, so showData and clearGUI update that row too.
		mOrgan.addItemListener(new java.awt.event.ItemListener()
			{public void itemStateChanged(java.awt.event.ItemEvent e)
		{
			int z=par.findTableRow(par.curNo);
			if(z!=-1) par.mUrgTable.setValueAt(mOrgan.getSelectedItem(),z,0);}});
			
		requestTxt=gui.makeJLabel(NationellPrio.getText(11)+":",x+=mOrgan.getWidth()+20,y,-1,20,f,false,this,null);
		mRequest=gui.makeJComboBox(null,x+=requestTxt.getWidth()+10,y,-1,20,f,
			false,false,this,null,null);
		NatPrioPanel.fillRequestMenu(mRequest); gui.adjustJComboBoxWidth(mRequest);
		mRequest.addItemListener(new java.awt.event.ItemListener()
			{public void itemStateChanged(java.awt.event.ItemEvent e)
		{
			int z=par.findTableRow(par.curNo);
			if(z!=-1) par.mUrgTable.setValueAt(mRequest.getSelectedItem(),z,1);}});
			
		centerTxt=gui.makeJLabel(getText(14)+":",x+=mRequest.getWidth()+20,y,-1,20,f,false,this,null);
		mCenter=gui.makeJComboBox(x+=centerTxt.getWidth()+10,y,30,20,f,
			true,false,this,null,null);
		NatPrioPanel.fillCenterMenu(mCenter); gui.adjustJComboBoxWidth(mCenter);
		mCenter.addItemListener(new java.awt.event.ItemListener()
			{public void itemStateChanged(java.awt.event.ItemEvent e)
		{
			int z=par.findTableRow(par.curNo);
			if(z!=-1) par.mUrgTable.setValueAt(mCenter.getSelectedItem(),z,2);}});

		mDatum=new rasTidpunkt(lang.get(lang.DATE)+":",false,x+=mCenter.getWidth()+20,y,this,f,null);
		mDatum.doEnable(false);
		
		signTxt=gui.makeJLabel("",x+=mDatum.getWidth()+20,y,2,20,f,false,this,null);
		mAktiv=gui.makeJComboBox(new String[]
			{getText(20),getText(21)},x+=signTxt.getWidth()+20,y,2,
			20,f,false,false,this,null,null);
		gui.adjustJComboBoxWidth(mAktiv);
		mAktiv.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(java.awt.event.ItemEvent e)
			{
				// The listener acts only on user selections while isInit is true, and it ignores
				// the DESELECTED event that accompanies each change.
				if(!isInit || e.getStateChange()!=ItemEvent.SELECTED) return;
				par.inactivate();
				// After asking the parent to inactivate, the selection is flipped back with isInit
				// off so this listener is not entered again. The combo's shown state is thus left
				// to the parent's handling.
				int z=mAktiv.getSelectedIndex(); isInit=false; //reenters
				mAktiv.setSelectedIndex(z==0 ? 1:0); isInit=true;
			}
		});
				
		//row 2
		text=lang.get(lang.SCNR)+":";
		x=15; y+=35;
		scnrTxt=gui.makeJLabel(text,x,y,-1,20,f,false,this,null);
		mScnr=gui.makeJTextField(x+=scnrTxt.getWidth()+10,y,70,20,f,false,this,null,null);
		diagnTxt=gui.makeJLabel(lang.get(lang.DIAGNOSIS)+":",x+=mScnr.getWidth()+15,y,-1,20,f,false,this,null);
		mDiagnos=gui.makeJTextField(x+=diagnTxt.getWidth()+10,y,200,20,f,false,this,null,null);
		
		mICD=gui.makeJButton("ICD-10",x+=mDiagnos.getWidth()+5,y+1,80,18,App.mF9,false,this,null,null);
		mICD.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				mICD.setEnabled(false);
				// The button stays disabled until ICDdialogClosed runs, so only one dialog can be
				// open at a time.
				icdDialog=new ICD10(icdKoder,par,false,App.mApp);
			}
		});
		// The label is made very wide so that long lists of codes are not cut off.
		icdTxt=gui.makeJLabel("",x+=85,y,2000,20,f,false,this,null);
		
		//row 3
		text=lang.get(lang.BLGR)+":";
		x=15; y+=35;
		blgrTxt=gui.makeJLabel(text,x,y,-1,20,f,false,this,null);
		mBlgr=gui.makeJComboBox(x+=blgrTxt.getWidth()+10,y,-1,20,f,false,
			false,this,null,null);
		iSmartApp.fillBlgrMenu(mBlgr); gui.adjustJComboBoxWidth(mBlgr);
		mRh=gui.makeJComboBox(new String[] {"","+","-"},x+=mBlgr.getWidth(),y,
			-1,20,f,false,false,this,null,null);
		gui.adjustJComboBoxWidth(mRh);
		
		ageTxt=gui.makeJLabel(lang.get(lang.AGE)+":",x+=mRh.getWidth()+15,y,-1,20,
			App.mF9,true,this,null);
		mAge=gui.makeJTextField(x+=ageTxt.getWidth()+10,y,45,20,f,false,this,null,null);
		konTxt=gui.makeJLabel(lang.get(lang.GENDER)+":",x+=mAge.getWidth()+15,y,-1,20,
			App.mF9,true,this,null);
		mKon=gui.makeJComboBox(new String[]{"",lang.get(lang.MALE),lang.get(lang.FEMALE)},
			x+=konTxt.getWidth()+10,y,2,20,f,false,false,this,null,null);
		gui.adjustJComboBoxWidth(mKon);
		
		//row 4
		text=lang.get(lang.LENGTH)+":";
		x=15; y+=25;
		langdTxt=gui.makeJLabel(text,x,y,-1,20,App.mF9,true,this,null);
		mLangd=gui.makeJTextField(x+=langdTxt.getWidth()+10,y,45,20,f,false,
			this,null,null);
		viktTxt=gui.makeJLabel(lang.get(lang.WEIGHT)+":",x+=mLangd.getWidth()+10,y,-1,20,App.mF9,true,this,null);
		mVikt=gui.makeJTextField(x+=viktTxt.getWidth()+10,y,45,20,f,false,this,null,null);
		
		//row 5
		text=getText(25)+":";
		x=15; y+=25;
		mPrioDate=new rasTidpunkt(text,false,x,y,this,f,null);
		mUpDate=new rasTidpunkt(getText(26)+":",false,x+=mPrioDate.getWidth()+15,y,this,f,null);
			
		//row 6
		text=lang.get(lang.CROSSMATCH)+":";
		x=15; y+=25;
		xtestTxt=gui.makeJLabel(text,x,y,-1,20,App.mF9,true,this,null);
		xtestGrp=new ButtonGroup();
		xtestJa=gui.makeJRadioButton(App.localize(R_string.R.YES),x+=xtestTxt.getWidth()+10,y,-1,20,f,false,xtestGrp,this,null,null);
		xtestNej=gui.makeJRadioButton(lang.get(lang.NO),x+=xtestJa.getWidth(),y,-1,20,f,false,xtestGrp,this,null,null);
		
		//row 7
		text=getText(27)+":";
		x=15; y+=25;
		mMekSupport=new rasTidpunkt(text,false,x,y,this,f,null);
		mSupportTyp=gui.makeJComboBox(new String[] {""},x+=mMekSupport.getWidth()+10,y,-1,20,f,
			false,false,this,null,null);
		gui.adjustJComboBoxWidth(mSupportTyp);
		
		//row 8
		text=getText(28)+":";
		x=15; y+=25;
		mInnoSupport=new rasTidpunkt(text,false,x,y,this,f,null);
		//row 9
		text=getText(29)+":";
		x=15; y+=32;
		mNedtagning=new rasTidpunkt(text,false,x,y,this,f,null);
		orsakTxt=gui.makeJLabel(getText(30)+":",x+=mNedtagning.getWidth()+10,y,-1,20,App.mF9,true,this,null);
		mOrsak=gui.makeJComboBox(new String[]{"",getText(100),getText(101),getText(102),getText(103)},
			x+=orsakTxt.getWidth()+10,y,2,20,f,false,false,this,null,null);
		gui.adjustJComboBoxWidth(mOrsak);
		
		//right side panel
		TitledBorder bord=BorderFactory.createTitledBorder(getText(35));
		bord.setTitleFont(App.mF9);
		// The donor-request box starts 30 pixels right of the cause combo, level with row 3; its
		// size is corrected once its children exist.
		requestPanel=gui.makeJPanel(mOrsak.getX()+mOrsak.getWidth()+30,blgrTxt.getY(),500,150,bord,this,'n');

		text=getText(40);
		x=15; y=20;
		accBlgrTxt=gui.makeJLabel(text,x,y,-1,20,App.mF9,true,requestPanel,null);
		mBlgrA=gui.makeJCheckBox("A",x+=accBlgrTxt.getWidth()+5,y,-1,20,App.mF9,true,requestPanel,null,null);
		mBlgrAB=gui.makeJCheckBox("AB",x+=mBlgrA.getWidth()+5,y,-1,20,App.mF9,true,requestPanel,null,null);
		mBlgrB=gui.makeJCheckBox("B",x+=mBlgrAB.getWidth()+5,y,-1,20,App.mF9,true,requestPanel,null,null);
		mBlgrO=gui.makeJCheckBox("O",x+=mBlgrB.getWidth()+5,y,-1,20,App.mF9,true,requestPanel,null,null);

		text=getText(32)+":";
		x=15; y+=25;
		minVtxt=gui.makeJLabel(text,x,y,-1,20,App.mF9,true,requestPanel,null);
		mViktMin=gui.makeJTextField(x+=minVtxt.getWidth()+5,y,45,20,App.mF9,true,requestPanel,null,null);
		maxVtxt=gui.makeJLabel(getText(33)+":",x+=mViktMin.getWidth()+10,y,-1,20,App.mF9,true,requestPanel,null);
		mViktMax=gui.makeJTextField(x+=maxVtxt.getWidth()+5,y,45,20,App.mF9,true,requestPanel,null,null);
		
		text=getText(43);
		x=15; y+=25;
		reqLminTxt=gui.makeJLabel(text,x,y,-1,20,App.mF9,true,requestPanel,null);
		mReqLMin=gui.makeJTextField(x+=reqLminTxt.getWidth()+10,y,45,20,f,false,requestPanel,null,null);
		reqLmaxTxt=gui.makeJLabel(getText(44),x+=mReqLMin.getWidth()+10,y,-1,20,App.mF9,true,requestPanel,null);
		mReqLMax=gui.makeJTextField(x+=reqLmaxTxt.getWidth()+5,y,45,20,App.mF9,true,requestPanel,null,null);
		
		// Shrinks the box to its contents: 30 pixels past the O checkbox's right edge, and 20
		// below the last row.
		requestPanel.setSize(30+mBlgrO.getX()+mBlgrO.getWidth(),mReqLMax.getY()+mReqLMax.getHeight()+20);

		//bottom right side panel
		phoneTxt=gui.makeJLabel("Mobil/cell phone:",
			x=requestPanel.getX()+4,y=requestPanel.getY()+requestPanel.getHeight()+2,
			-1,20,App.mF9,true,this,null);
		// Phone and coordinator fields are sized so that label plus field span the request box's
		// width.
		mPhone=gui.makeJTextField(x+=phoneTxt.getWidth()+10,y,requestPanel.getWidth()-phoneTxt.getWidth()-16,20,f,false,this,null,null);
		
		y+=22; coordTxt=gui.makeJLabel("Coordinator/Name:",x=phoneTxt.getX(),y,-1,20,App.mF9,true,this,null);
		mCoord=gui.makeJTextField(x+=coordTxt.getWidth()+10,y,requestPanel.getWidth()-coordTxt.getWidth()-16,20,f,false,this,null,null);

		// Two 120-pixel buttons with a 4-pixel gap, placed to end near the request box's right
		// edge, level with the cause combo.
		x=requestPanel.getX()+requestPanel.getWidth()-245;
		faxShow=gui.makeJButton(getText(16),x,y=mOrsak.getY(),120,20,App.mF9,
			true,this,null,null);
		faxShow.addActionListener(new java.awt.event.ActionListener()
			{public void actionPerformed(java.awt.event.ActionEvent e)
		{makeFaxPdf(false);}});
		faxSave=gui.makeJButton(getText(17),x+=faxShow.getWidth()+4,y,120,20,App.mF9,
			true,this,null,null);
		faxSave.addActionListener(new java.awt.event.ActionListener()
			{public void actionPerformed(java.awt.event.ActionEvent e)
		{makeFaxPdf(true);}});
		// Preferred size reaches the right edge of the active combo and the bottom of the fax
		// buttons.
		setPreferredSize(new Dimension(mAktiv.getX()+mAktiv.getWidth()+10,
			faxSave.getY()+faxSave.getHeight()+10));
		// The form starts disabled until showData is called.
		dimGUI(true);
	}
	
	/** Reset/clear and dim GUI. */
	public void disablePanel()
	{
		// Dimming before clearing leaves the form disabled and empty, as it is before the first
		// showData.
		dimGUI(true);
		clearGUI();
	}
	
	/** Enables/disables this GUI or part of it. */
	@Override
	public void dimGUI(boolean dim)
	{
		// Labels and combos are enabled or disabled, while text fields only change editability, so
		// their text stays readable when dimmed.
		organTxt.setEnabled(!dim); mOrgan.setEnabled(!dim);
		requestTxt.setEnabled(!dim); mRequest.setEnabled(!dim);
		centerTxt.setEnabled(!dim); mCenter.setEnabled(!dim);
		mDatum.doDim(dim); signTxt.setEnabled(!dim);
		mAktiv.setEnabled(!dim);
		blgrTxt.setEnabled(!dim); mBlgr.setEnabled(!dim); mRh.setEnabled(!dim);
		scnrTxt.setEnabled(!dim); mScnr.setEditable(!dim);
		diagnTxt.setEnabled(!dim); mDiagnos.setEditable(!dim); mICD.setEnabled(!dim); icdTxt.setEnabled(!dim);
		ageTxt.setEnabled(!dim); mAge.setEditable(!dim);
		konTxt.setEnabled(!dim); mKon.setEnabled(!dim);
		langdTxt.setEnabled(!dim); mLangd.setEditable(!dim);
		viktTxt.setEnabled(!dim); mVikt.setEditable(!dim);
		mPrioDate.doEnable(!dim); mUpDate.doEnable(!dim);
		mMekSupport.doEnable(!dim); mSupportTyp.setEnabled(!dim);
		mInnoSupport.doEnable(!dim); mNedtagning.doEnable(!dim);
		orsakTxt.setEnabled(!dim); mOrsak.setEnabled(!dim);
		xtestTxt.setEnabled(!dim); xtestJa.setEnabled(!dim); xtestNej.setEnabled(!dim);
		requestPanel.setEnabled(!dim);
		accBlgrTxt.setEnabled(!dim);
		mBlgrA.setEnabled(!dim); mBlgrAB.setEnabled(!dim); mBlgrB.setEnabled(!dim); mBlgrO.setEnabled(!dim);
		faxShow.setEnabled(!dim); faxSave.setEnabled(!dim);
		// The save-as-fax button stays disabled in both states, overriding the line above.
		faxSave.setEnabled(false);
		requestPanel.setEnabled(!dim);
		minVtxt.setEnabled(!dim); maxVtxt.setEnabled(!dim);
		mViktMin.setEditable(!dim); mViktMax.setEditable(!dim);
		reqLminTxt.setEnabled(!dim); mReqLMin.setEditable(!dim);
		reqLmaxTxt.setEnabled(!dim); mReqLMax.setEditable(!dim);
		phoneTxt.setEnabled(!dim); mPhone.setEditable(!dim);
		coordTxt.setEnabled(!dim); mCoord.setEditable(!dim);
	}
	
	/** Clear all fields. */
	@Override
	public void clearGUI()
	{
		// Resetting the organ, request and center combos fires their listeners, which write the
		// blank values into the parent table row for par.curNo if it exists.
		mOrgan.setSelectedIndex(0); mRequest.setSelectedIndex(0); mCenter.setSelectedIndex(0);
		mDatum.clearGUI();
		signTxt.setText("");
		// isInit guards this reset for the same reason as in showData.
		isInit=false; mAktiv.setSelectedIndex(0); isInit=true;
		mPrioDate.clearGUI();
		mUpDate.clearGUI();
		mMekSupport.clearGUI();
		mInnoSupport.clearGUI();
		mSupportTyp.setSelectedIndex(0);
		mNedtagning.clearGUI();
		mOrsak.setSelectedIndex(0);
		mLangd.setText(""); mVikt.setText("");
		mBlgr.setSelectedIndex(0); mRh.setSelectedIndex(0);
		mBlgrA.setSelected(false); mBlgrAB.setSelected(false);
		mBlgrB.setSelected(false); mBlgrO.setSelected(false);
		mViktMin.setText(""); mViktMax.setText("");
		mReqLMin.setText(""); mReqLMax.setText("");
		mScnr.setText(""); mDiagnos.setText(""); icdTxt.setText("");
		mAge.setText(""); mKon.setSelectedIndex(0);
		// A ButtonGroup has to be cleared as a group; with a group in place, deselecting a single
		// radio button does not turn it off.
		xtestGrp.clearSelection();
		mPhone.setText(""); mCoord.setText("");
	}
	
	/** Returns the localized text numbered <code>index</code>. */
	static public String getText(int index)
	{
		// Chooses Swedish text when App.langStr is "SWE" and English otherwise. An index not
		// listed returns "". Indexes 100 to 103 are the cause choices, stored in "#Orsak" as combo
		// indexes 1 to 4.
		String lang=App.langStr;
		switch(index)
    {
      case 10: if(lang.equals("SWE")) return "Recipient - organ:";
							 else return "Recipient - organ:";
			case 11: if(lang.equals("SWE")) return "Request:";
							 else return "Requestr:";
			case 12: if(lang.equals("SWE")) return "Prio 1 hjärta";
							 else return "Prio 1 heart";
			case 13: if(lang.equals("SWE")) return "Nationell prio lever";
							 else return "National prio liver";
			case 14: if(lang.equals("SWE")) return "Center";
							 else return "Center";
			case 16: if(lang.equals("SWE")) return "Visa som fax";
							 else return "Show as fax";
			case 17: if(lang.equals("SWE")) return "Spara som fax";
							 else return "Save as fax";
			case 20: if(lang.equals("SWE")) return "Aktiv request";
							 else return "Active request";
			case 21: if(lang.equals("SWE")) return "Inaktiverad";
							 else return "Inactivated";
      case 25: if(lang.equals("SWE")) return "Datum för prio";
              else return "Prio date";
      case 26: if(lang.equals("SWE")) return "Datum för uppsättning";
              else return "List date";
      case 27: if(lang.equals("SWE")) return "Datum för mekanisk support";
              else return "Mechanical support date";
      case 28: if(lang.equals("SWE")) return "Datum för inotrop support";
              else return "List inotrop support";
      case 29: if(lang.equals("SWE")) return "Datum för nedtagning";
              else return "Unlist support";
      case 30: if(lang.equals("SWE")) return "Orsak";
              else return "Cause";
			case 32: if(lang.equals("SWE")) return "Vikt min (kg)";
              else return "Weight min (kg)";
      case 33: if(lang.equals("SWE")) return "Vikt max (kg)";
              else return "Weight max (kg)";
			case 35: if(lang.equals("SWE")) return "Donor request";
              else return "Donor request";
			case 40: if(lang.equals("SWE")) return "Acceptabla blodgrupper:";
              else return "Acceptable blood groups:";
      case 41: if(lang.equals("SWE")) return "Vikt min (kg):";
              else return "Weight min:";
      case 42: if(lang.equals("SWE")) return "Vikt max (kg):";
              else return "Weight max:";
      case 43: if(lang.equals("SWE")) return "Längd min (cm):";
              else return "Length min (cm):";
      case 44: if(lang.equals("SWE")) return "Längd max (cm):";
              else return "Length max (cm):";
			case 100: if(lang.equals("SWE")) return "transplanterad";
              else return "transplanted";
			case 101: if(lang.equals("SWE")) return "ej transplanterbar";
              else return "not transplantable";
			case 102: if(lang.equals("SWE")) return "avliden";
              else return "deceased";
			case 103: if(lang.equals("SWE")) return "förbättrad";
              else return "improved";
    }
    return "";
	}

}
