/*
 * Shows virus serology results for the record held by the parent object mPar, reading child rows
 * of PU.dbo.virusSerologi through the parent's ddesc when the parent is a NjTxRecipPanel or
 * LDnjure. activate fills the date combo with a leading blank and one date per row, and choosing a
 * date calls showVirusData. showVirusData turns that row's result codes into a char array, groups
 * them into HTML label texts and resizes the labels and the panel to fit. Static helpers build the
 * same groups for printing and map column names, display names and result codes. The constructor
 * runs makeGUI first, because the other methods use the labels and combo it creates.
 */
package ismart.tx;

import ismart.app.App;
import ismart.coord.AdPanelBas;
import ismart.ldonor.LDnjure;
import ismart.nrecip.NjTxRecipPanel;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import obdeRio.rasHtmlViewer;
import obdeRio.rasPanel;

import obderio.gui;

public class VirusPanel2 extends rasPanel implements ActionListener,ItemListener {

	private static final long serialVersionUID = -2094782912408336893L;
	Object mPar;
	VIRUSMODE mMode;
	String curId;
	int mX,mY;
		
	int curRow;
	public enum VIRUSMODE {
		DDONOR,
		LDONOR,
		RECIPIENT
	};
	
	boolean init=false;
	JButton mVirusButton;
	JComboBox<String> mVirusDates;
	JLabel mBlScreen,mHerpes,mOvriga,mBlodPCR;	
	
	/**
	 * The index of each name here is its slot in the arrays from makeVirusarray, and each name is
	 * also read as a column name. The grouping methods look names up, so changing the order does
	 * not change their output.
	 */
	public static String viruses[]={"HIV","HBsAg","antiHBc","antiHBs","HCV","HBpcr","HCVpcr","CMV","HSV","EBV","VZV","toxoplasmos","lues","HTLV"};
	/**
	 * Built on the first getTranslateHash call and then shared by every instance.
	 */
	static Hashtable<String,String> translate=null;
	
	
	public VirusPanel2(Object par,VIRUSMODE mode,int x,int y) {
		mPar=par;mMode=mode;mX=x;mY=y;
		makeGUI();
	}
	
	/**
	 * Returns the column value of child row z. For any other parent it returns "", so
	 * makeVirusarray then yields all zeros.
	 */
	public String findData(String colname,int z) {
		if (mPar instanceof NjTxRecipPanel) return ((NjTxRecipPanel)mPar).ddesc.findChildData(colname,"PU.dbo.virusSerologi",z);
		if (mPar instanceof LDnjure) return ((LDnjure)mPar).ddesc.findChildData(colname,"PU.dbo.virusSerologi",z);
		return "";
	}

	/**
	 * Returns -1 for other parents, so the loops in activate and printAllData run zero times.
	 */
	public int countRows() {
		if (mPar instanceof NjTxRecipPanel) return ((NjTxRecipPanel)mPar).ddesc.countChildRows("PU.dbo.virusSerologi");
		if (mPar instanceof LDnjure) return ((LDnjure)mPar).ddesc.countChildRows("PU.dbo.virusSerologi");
		return -1;
	}
	
	public void getData() {
		if (mPar instanceof NjTxRecipPanel) {((NjTxRecipPanel)mPar).ddesc.refreshChildData("PU.dbo.virusSerologi");((NjTxRecipPanel)mPar).showData();}
		else if (mPar instanceof LDnjure) {((LDnjure)mPar).ddesc.refreshChildData("PU.dbo.virusSerologi");((LDnjure)mPar).showData();}
		else if (mPar instanceof AdPanelBas) 
		((AdPanelBas)mPar).getData();
		
	}
	/**
	 * Gives the parent's own table qualified with App.getDB(), or "" when the parent is neither
	 * known type.
	 */
	public String getParTableName() {
		String tname=App.getDB();
		if (mPar instanceof NjTxRecipPanel) tname+=".dbo.smart_tx";
		else if (mPar instanceof LDnjure) tname+=".dbo.ldonor_bas";
		else tname="";
		return tname;
	}
	
	/**
	 * Each slot holds the first character of the column's value, or 0 when the value is empty. For
	 * example, a value "P" in column HIV gives array[0]=='P'.
	 */
	public char[] makeVirusarray(int z) {
		char[] array=new char[viruses.length];
		for (int i=0;i<viruses.length;i++) {
			String s=findData(viruses[i],z);
			array[i]=s.length()>0 ? s.charAt(0) : 0;
		}
		return array;
	}
	

	public void activate(boolean b) {
		if (b) {
			if (mPar instanceof NjTxRecipPanel) this.curId=((NjTxRecipPanel)mPar).ddesc.findData("id");
			else if (mPar instanceof LDnjure) this.curId=((LDnjure)mPar).ddesc.findData("id");
			// The blank entry at index 0 shifts every row by one, so combo index i shows row i-1.
			mVirusDates.removeAllItems();
			mVirusDates.addItem("");
			int z=countRows();
			for (int i=0;i<z;i++) {
				mVirusDates.addItem(findData("date",i));
			}	
			// Selects the first date when any rows exist, otherwise the blank. The explicit
			// showVirusData call still refreshes the labels when the selection does not change and
			// no item event fires.
			curRow=(mVirusDates.getItemCount()>1 ? 1 : 0);
			mVirusDates.setSelectedIndex(curRow);
			showVirusData();
			
		}
		mVirusButton.setEnabled(b);
		this.mVirusDates.setEnabled(b);
		// On deactivation the combo returns to the blank and mBlScreen is cleared, but the other
		// labels keep their text.
		if (!b)mVirusDates.setSelectedIndex(0);
		if (!b)mBlScreen.setText("");	
	}
	
	/**
	 * The groups come in the order blood screen, blood PCR, herpes, toxo/lues, which differs from
	 * the getText numbering where PCR is 4.
	 */
	public static String[] makeVirusStrings(char[] array) {
		String[] r=new String[4];
		r[0]=makeBlodsmitteString(array);
		r[1]=makeBlodPCRString(array);
		r[2]=makeHerpesString(array);
		r[3]=makeToxoLuesString(array);
		return r;
	}
	public static String makeBlodsmitteString(char[] array) {
		String s="";
		s+=getTextPart("HIV",array);
		s+=getTextPart("HTLV",array);
		s+=getTextPart("HBsAg",array);
		s+=getTextPart("antiHBc",array);
		s+=getTextPart("antiHBs",array);
		s+=getTextPart("HCV",array);
		return s;
	}

	public static String makeHerpesString(char[] array) {
		String s="";
		s+=getTextPart("CMV",array);
		s+=getTextPart("HSV",array);
		s+=getTextPart("EBV",array);
		s+=getTextPart("VZV",array);	
		return s;
	}

	public static String makeToxoLuesString(char[] array) {
		String s="";
		s+=getTextPart("toxoplasmos",array);
		s+=getTextPart("lues",array);
		return s;
	}
	public static String makeBlodPCRString(char[] array) {
		String s="";
		s+=getTextPart("HBpcr",array);
		s+=getTextPart("HCVpcr",array);
		return s;
	}
	/**
	 * Does a linear search for the name and returns "" for an unknown name, an empty slot (0) or
	 * code 'D'. For example, 'P' for antiHBc gives "<B>anti-HBc</B>:pos ". A code other than P, N
	 * or B keeps the name with an empty result.
	 */
	public static String getTextPart(String virus,char[] array) {
		int i=0;
		for (i=0;i<viruses.length;i++) if (viruses[i].equals(virus)) break;
		if (i==viruses.length) return "";
		if (array[i]==0 || (array[i]=='D')) return "";
		return "<B>"+getRealName(virus)+"</B>:"+getResultText(array[i])+" ";
	}
	public void showVirusData() {
		// The blank entry gives -1, so the groups stay empty and each label shows only its
		// heading.
		curRow=mVirusDates.getSelectedIndex()-1;
			
		char[] array=makeVirusarray(curRow);
		String blscr="",herpes="",blodpcr="",ovriga="";
		if (curRow>=0) {
			blscr=makeBlodsmitteString(array);
			herpes=makeHerpesString(array);
			ovriga=makeToxoLuesString(array);
			blodpcr=makeBlodPCRString(array);
		}
		mBlScreen.setText("<html><B>"+getText(1)+"</B>"+blscr+"</html>");
		mBlScreen.setEnabled(true);
		mHerpes.setText("<html><B>"+getText(2)+"</B>"+herpes+"</html>");
		mHerpes.setEnabled(true);
		// mOvriga exists only in LDONOR mode and mBlodPCR only in the other modes, as makeGUI
		// creates them.
		if (mOvriga!=null) {
			mOvriga.setText("<html><B>"+getText(3)+"</B>"+ovriga+"</html>");
			mOvriga.setEnabled(true);
		}
		if (mBlodPCR!=null) {
			mBlodPCR.setText("<html><B>"+getText(4)+"</B>"+blodpcr+"</html>");
			mBlodPCR.setEnabled(true);	
		}
		// Widths are set before updateLocations, which places mBlodPCR 30 px right of mHerpes's
		// new right edge.
		updateW(mBlScreen);
		updateW(mHerpes);
		updateW(mOvriga);
		updateW(mBlodPCR);
		
		updateLocations();
		
		// The panel width becomes the rightmost label edge plus 5 px.
		int w=mBlScreen.getX()+mBlScreen.getWidth();
		w=Math.max(w,mHerpes.getX()+mHerpes.getWidth());
		if (mOvriga!=null) w=Math.max(w, mOvriga.getX()+mOvriga.getWidth());
		if (mBlodPCR!=null) w=Math.max(w, mBlodPCR.getX()+mBlodPCR.getWidth());
		this.setSize(w+5,this.getHeight());
	}
	
	// Sizes the label to the width of its text without the HTML tags
	private void updateW(JLabel p)
	{
		if (p==null) return;
		// The non-greedy pattern removes each tag separately. The text is measured in bold, so the
		// width allows for the bold parts.
		String strippedText = p.getText().replaceAll("\\<.*?\\>", ""); 
		
		int width = p.getGraphics().getFontMetrics(p.getFont().deriveFont(Font.BOLD)).stringWidth(strippedText);
		p.setSize(width, p.getHeight());	
	}

	private void updateLocations() {
		
		// In DDONOR mode mBlodPCR keeps the position makeGUI gave it, x+125.
		if (mMode==VIRUSMODE.RECIPIENT) {
			mBlodPCR.setVisible(true);
			mBlodPCR.setLocation(mHerpes.getX()+mHerpes.getWidth()+30,mBlodPCR.getY());
		}
		else if (mMode==VIRUSMODE.LDONOR) {
			mOvriga.setVisible(true);
		}
		
	}


	
	/**
	 * Maps display names to column names. Only the PCR names are trimmed, and unknown names pass
	 * through unchanged.
	 */
	public static String getColName(String s) {
		if (s.equals("anti-HBc")) return "antiHBc";
		if (s.equals("anti-HBs")) return "antiHBs";
		if (s.trim().equals("HB-PCR")) return "HBpcr";
		if (s.trim().equals("HCV-PCR")) return "HCVpcr";
		if (s.equals("toxoplasma")) return "toxoplasmos";
		if (s.equals("lues")) return "lues";
		return s;
	}
	/**
	 * This is not the exact inverse of getColName: HBpcr shows as "Hepatit B", not "HB-PCR".
	 */
	public static String getRealName(String s) {
		if (s.equals("antiHBc")) return "anti-HBc";
		if (s.equals("antiHBs")) return "anti-HBs";
		if (s.equals("HBpcr")) return "Hepatit B";
		if (s.equals("HCVpcr")) return "Hepatit C";
		if (s.equals("toxoplasmos")) return "toxoplasma";
		if (s.equals("lues")) return "lues";
		return s;
	}
	/**
	 * Any other code, including 'D' and 0, gives "".
	 */
	public static String getResultText(char c) {
		if (c=='P') return "pos";if (c=='N') return "neg";if (c=='B') return "odec";
		return "";
	}

	
	public static String addHtml(String s) {
		return "<html>"+s+"</html>";
	}
	
	
	/**
	 * Each row prints a tab, its date, then each non-empty group from makeVirusStrings. countRows
	 * is re-evaluated on every pass.
	 */
	public String printAllData() {
		String txt=rasHtmlViewer.addStringForPrinting2("Virusserologi:","",false,2);
		for (int i=0;i<countRows();i++) {
			txt+=rasHtmlViewer.addTabForPrinting(1);
			txt+=rasHtmlViewer.addStringForPrinting2("",findData("date",i),false,3);
			for (String vs : makeVirusStrings(makeVirusarray(i))) {
				if (vs.length()>0) txt+=rasHtmlViewer.addStringForPrinting2("",vs,false,3);
			}
			txt+=rasHtmlViewer.addNewrowForPrinting();
		}
		txt+=rasHtmlViewer.addParagraphForPrinting();
		return txt;
	}

	@Override
	public void makeGUI() {
		// Uses absolute positions: the button spans 0–75, the combo starts at 76 with width 100,
		// and the labels start at x=186 in rows 17 px apart.
		this.setLayout(null);
		this.setLocation(mX,mY);
		int x=mX,y=mY;
		Container panel=this;
		
		x=0;y=2;
		mVirusButton=gui.makeJButton("Virus",0,2,75,16,App.mF9,false,panel,this,null);
		x+=76;
		mVirusDates=gui.makeJComboBox(x,y-1,100,18,App.mF9,false,false,panel,this,null);
		mVirusDates.addItem("");
		x+=110;
		y=2;
		this.mBlScreen=gui.makeJLabel("<HTML><B>"+getText(1)+"</B></HTML>",x,y,-1,16,App.mF9,false,panel,null);
		String s="<HTML><B>"+getText(2)+"</B></HTML>";
		y+=17;
		this.mHerpes=gui.makeJLabel(s,x,y,-1,16,App.mF9,false,panel,null);
		// Two label rows give h=32. LDONOR adds a third row, giving 48. The width of 1000 stays
		// until showVirusData shrinks it.
		int h=32;
		if (mMode==VIRUSMODE.LDONOR) {
			s="<HTML><B>"+getText(3)+"</B></HTML>";
			y+=17;
			this.mOvriga=gui.makeJLabel(s,x,y,-1,16,App.mF9,false,panel,null);
			h+=16;
		}
		else 
			mBlodPCR=gui.makeJLabel("<HTML><B>"+getText(4)+"</B></HTML>",x+125,y,-1,16,App.mF9,false,panel,null);
		
		this.setSize(1000,h+5);
		
		// Set last, so itemStateChanged ignores any selection events fired while the combo is
		// being built.
		init=true;
	}
	/**
	 * Standard entries are added before the virus entries, so a virus put with the same key
	 * replaces the standard value.
	 */
	public static Hashtable<String,String> getTranslateHash(String colname) {
		if (translate==null) {
			translate=new Hashtable<String,String>();
			translate.put("PU.dbo.virusSerologi","VIRUSSEROLOGI");
			App.addStandardTranslate(translate);
			translate.put("HIV","HIV");
			translate.put("HIVrna","HIV-RNA");
			translate.put("HTLV","HTLV");
			translate.put("HBsAg","HBs-ANTIGEN");
			translate.put("antiHBc","HBc-ANTIKROPPAR");
			translate.put("antiHBs","HBs-ANTIKROPPAR");
			translate.put("HCV","HEPATIT C VIRUS");
			translate.put("HDV","HEPATIT D VIRUS");
			translate.put("HBpcr","HEPATIT B PCR");
			translate.put("HCVpcr","HEPATIT C PCR");
			translate.put("CMV","CYTOMEGALVIRUS");
			translate.put("HSV","HERPES SIMPLEXVIRUS");
			translate.put("EBV","EPSTEIN-BARRVIRUS ");
			translate.put("VZV","VARICELLA-ZOSTERVIRUS");
			translate.put("Morbilli","MORBILLIVIRUS");
			translate.put("vaccVZV","VACCINATION MOT VZV");
			translate.put("vaccVZVdate","DATUM VACCINATION MOT VZV");
			translate.put("toxoplasmos","TOXOPLASMOS");
			translate.put("lues","LUES/SYFILIS");
			translate.put("covid19RNA","COVID19 ANTIGEN");
			translate.put("anti_covid19","COVID19 ANTIKROPPAR");
			translate.put("covid19sample","COVID19 SAMPLE");
			translate.put("komm","KOMMENTAR");
			translate.put("locked","VIRUSDATA LÅSTA");
		}
		return translate;
	}
	
	
	
	/**
	 * Empty data, identifier, date and metadata columns, and free-text columns are returned
	 * unchanged. Otherwise each code letter is spelled out in brackets, for example "P" becomes "P
	 * [=Positiv]".
	 */
	public static String printConvert(String colname,String data) {
		if (data.length()==0) return data;
		if (colname.equals("uid") 
				|| colname.equals("id") 
				|| colname.equals("date") 
				|| colname.equals("vaccVZVdate")
				|| colname.equals("anv") 
				|| colname.equals("tstamp")
				|| colname.equals("cc")) return data;
		if (colname.equals("covid19sample")||colname.equals("komm")) return data;
		
		data+=" [="+data.replace("P", "Positiv").replace("N", "Negativ").replace("B", "Gränsvärde").replace("J","Ja")+"]";
		return data;
	}
	
	/**
	 * Swedish text is used only when App.langStr equals "SWE". Codes 1–4 are the group headings,
	 * 10 is the title, and any other code gives "".
	 */
	public static String getText(int z) {
		String langStr=App.langStr;
		switch (z) {
		case 1:
			if (langStr.equals("SWE")) return "Blodsmittescreen: ";
			return "Blood ???:";
		case 2 :
			if (langStr.equals("SWE")) return "Humana herpesvirus: ";
			return "Human herpes viruses:";
		case 3:
			if (langStr.equals("SWE")) return "Övriga: ";
			return "Others:";
		case 4 :
			if (langStr.equals("SWE")) return "PCR i blod: ";
			return "PCR in blood:";
		case 10:
			if (langStr.equals("SWE")) return "Virusserologi";
			else return "Virus serology";
			
		}
		return "";
	}



	@Override
	public void actionPerformed(ActionEvent e) {
		e.getSource();
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED events are handled, so one change of date triggers one refresh rather than
		// also reacting to the deselection.
		if (init==false || e.getStateChange()!=ItemEvent.SELECTED) return;
		if (e.getSource()==mVirusDates) {
			showVirusData();
		}
	}
}
