/*
 * Shows and edits one examination row as a single line of controls: a label field, a state combo,
 * two rasTidpunkt time fields, an approval box, and Save and answer buttons. showData(ddesc, row,
 * guest) stores the descriptor and row that findData reads, then fills the controls, and guest
 * mode disables editing. saveData first inserts an examins row when the parent has no link in the
 * owner column and records the new row in the owner table. It then writes the changed columns plus
 * label, user and timestamp, and asks the parent to reload. Static helpers supply texts, column
 * headings, print conversion and the select statement.
 */
package obdeRio;

import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.ldonor.LDutredPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class rasExaminPanel extends rasPanel
{
	private static final long serialVersionUID = -5638353594373146881L;
	
	/**
	 * In guest mode editing controls are disabled and the state listener restores the stored
	 * state.
	 */
	private boolean isGuestDB = false;
	/**
	 * Stays false until makeGUI finishes, so the state listener ignores selections made while the
	 * combo is filled.
	 */
	private boolean _init = false;
	/**
	 * Only an LDutredPanel parent receives this panel and feeds findData, the owner lookup and the
	 * reload after saving.
	 */
	public Object par = null;
	/**
	 * Read by findData together with curRow; both are set by showData(ddesc, row, guest).
	 */
	private rasDataDescriptor ddesc;
	private int curRow;
	
	private String mLabelTxt;
	private String mOwnerTable;
	private String mOwnerColumn;
	private String mName;
	/**
	 * Set by setdata and passed on to the PDF editor.
	 */
	private String mFdat;
	
	private int posX;
	private int posY;
	/**
	 * Label width plus a gap of 5; it is the x offset of the first control after the label.
	 */
	private int labelW;
	
	private JTextField mLabel;
	private JComboBox<String> mState;
	private rasTidpunkt mRemSentTime;
	private rasTidpunkt mDateTime;
	private JCheckBox mGodk;
	private JButton mSave;
	private JButton mSvar;
		
	public rasExaminPanel(String labelTxt,int x,int y,String name,String owTable,String owColumn,Object parent)
	{
		par = parent;
		mLabelTxt = labelTxt;
		posX = x;
		posY = y;
		mName = name;
		mOwnerTable = owTable;
		mOwnerColumn = owColumn;
		makeGUI();
		if(par instanceof LDutredPanel)
		  ((LDutredPanel)par).add(this);
	}
	
	/**
	 * Returns "" unless the parent is an LDutredPanel and a descriptor is set, so calls before the
	 * first showData get empty strings.
	 */
	public  String findData(String colname)
	{
		if(par instanceof LDutredPanel)
			if(ddesc != null)
			return ddesc.findData(colname,curRow);
		return "";
	}
	
	/**
	 * Writes the current user into sign3 of this row, then reloads the descriptor and shows the
	 * same row again; a reply longer than two characters is shown as a message.
	 */
	public void getData()
	{
		String s = "update "+App.getDB()+".dbo.examins set sign3='";
		s += App.getFullUser()+"' where no="+findData("no");
		String retstr = App.sendDatabase(s);
		if(retstr.length() > 2)
	     db.message(retstr);
		
		if(ddesc != null)
		{
		   ddesc.getData();
		   showData(ddesc,curRow,isGuestDB);
		}
	}
	
	public void showData(rasDataDescriptor ddesc,int curRow,boolean isGuestDB)
	{
		this.isGuestDB = isGuestDB;
		this.ddesc = ddesc;
		this.curRow = curRow; 
		showData();
		// This overrides the dokid-based setting made inside showData(): a row of -1 or guest mode
		// disables the answer button.
		mSvar.setEnabled(this.curRow != -1 && (!this.isGuestDB));
	}
	
	@Override
	public void showData()
	{
		String s = db.restoreMacString(findData("label"));
		
		// Stored labels fill the field only when no fixed label text was given; a colon is added,
		// and the field stays editable only when nothing is stored, so 'Test' shows as 'Test:'
		// read-only.
		if(mLabelTxt.length() == 0)
		{
		   if(s.length() > 0) s +=":";
		   mLabel.setText(s);
		   mLabel.setEditable(s.length() == 0);
		}
		
		if(isGuestDB && mLabel.isEditable())
			mLabel.setEditable(false);
		
		s = findData("state");
		// The stored state is the combo index, and an empty value selects index 0, the blank
		// entry.
		mState.setSelectedIndex(s.length() == 0 ? 0 : Integer.parseInt(s));
		mState.setToolTipText(mState.getSelectedIndex() > 0 ? getText(19)+" av "+findData("sign1") : "");
		
		s = findData("remsent");
		mRemSentTime.showData(s);
		mRemSentTime.doEnable(!isGuestDB);
		
		s = findData("utid");
		mDateTime.showData(s);
		mDateTime.doEnable(!isGuestDB);
		
		s = findData("godk");
		mGodk.setSelected(s.equals("J"));
		mGodk.setToolTipText(mGodk.isSelected() ? getText(18)+" av "+findData("sign2") : "");
		mGodk.setEnabled(!isGuestDB);
		
		// The answer button's text and tooltip depend on whether a document id exists, and it is
		// disabled when none does.
		boolean dokid = findData("dokid").length() > 0;
		mSvar.setEnabled(dokid);
		mSvar.setToolTipText(dokid ? getText(25)+findData("sign3") : "");
		mSvar.setText(dokid ? getText(20) : getText(21));
		
		mSave.setEnabled(!isGuestDB);
	}
	
	public void showData(db datan,String namn,boolean isGuestDB)
	{
		this.isGuestDB = isGuestDB; 
		showData(datan,namn);
	}
	
	/**
	 * Copies into mData the first row of datan whose column 0 equals namn, or an empty db if none
	 * matches; the answer button is enabled only if a row was found outside guest mode.
	 */
	public void showData(db datan,String namn)
	{		
		mData = new db("");
		
		for(int i=0;i < datan.countRows();i++)
		{  
		  	  String s = datan.getField(i,0);
		  	  if(s.equals(namn))
		  	  {
		  		 mData = new db(datan.getRow(i)); 
		  		 break;
		  	  }
		}
		
		showData();
		mSvar.setEnabled(mData.countRows() > 0 && (!isGuestDB));
	}
	
	/**
	 * Opens the PDF editor for this row's document, passing the database, table and column that
	 * hold the document id, plus the row id and mFdat.
	 */
	private void showDocument()
	{
		new rasPDFeditor(findData("dokid"),findData("label"),findData("no"),new String[]{App.getDB(),"examins","dokid"},
				     new String[]{findData("id"),mFdat,""},true,this);
	}
	
	/**
	 * Returns false when nothing is saved: an insert or link failure, an error reply, or a
	 * declined confirmation.
	 */
	public boolean saveData(boolean setSavedMess)
	{ 
		String owner = "";
		String owid = "";
		if(par instanceof LDutredPanel)
		{
		  owner = ((LDutredPanel)par).findData(mOwnerColumn);
		  owid = ((LDutredPanel)par).findData("id");
		}

		// An empty owner column on the parent means no examins row is linked yet, so one is
		// inserted first.
		boolean isnew = owner.length() == 0;
		
		// Without a name, one is made from the label text by removing a trailing colon and keeping
		// at most 16 characters, so 'Test:' becomes 'Test'.
		if(mName.length() == 0)
		{
		   mName = db.adjustMacString(mLabel.getText());
		   if(mName.length() > 0 && mName.charAt(mName.length()-1) == ':') 
		   	  mName = mName.substring(0,mName.length()-1);
		   if(mName.length() > 16) mName = mName.substring(0,16); 
		}
		
		// nytt?
		
		if(isnew)
		{
		  String s ="set nocount off;";
		  s += "insert into " + App.getDB() + ".dbo.examins ";
		  s += "(id,label,anv,tstamp,cc) values (" + owid + ",'";
		  s += quoteText(mName)+"','"+App.getFullUser()+"',(select getdate()),1);";
		  // select scope_identity() returns the no of the inserted row, which is read from the
		  // trimmed reply.
		  s += "select scope_identity();";
		  String retstr = App.sendDatabase(s);
		  
		  if(db.gotERROR(retstr)) return false;
		  
		  String noStr = retstr.trim();
		  if(noStr.length() == 0) 
		  {
			 db.message("Kan inte spara data"); 
			 return false;
		  }
		  
		  // Stores the new no in the owner table and bumps its cc; if the reply is longer than two
		  // characters, the inserted row is deleted again so it is not left unlinked.
		  s = "update "+App.getDB()+".dbo."+mOwnerTable+" set ";
		  s += mOwnerColumn+"="+noStr+",cc=cc+1 where id="+owid;
		  retstr = App.sendDatabase(s);
		  
		  if(retstr.length() > 2)
		  {
		    s = "delete from " + App.getDB() + ".dbo.examins" + " where no="+noStr+" and id="+owid;
		    retstr = App.sendDatabase(s);
		    db.message("Kan inte spara data");
		    return false;
		  } 
	      // From here owner holds the examins no used in the final update's where clause.
	      owner = noStr;
		  isnew = true;
		}
		String s = "";
		
		int indx = mState.getSelectedIndex();
		// Index 0 maps to an empty value; a longer result from sql.updSQLstr_int means state was
		// added to the SET list, and only then is sign1 recorded.
		String ssCol = indx == 0 ? "" : ""+indx;
		
		String s1 = sql.updSQLstr_int(s,"state",findData("state"),ssCol);
		if(s1.length() > s.length()) s = s1+",sign1='"+App.getFullUser()+"'";
		
		// The time fields extend the SET list through their own change test.
		s = mRemSentTime.testTidpunktUpdate(s,findData("remsent"),"remsent");
		s = mDateTime.testTidpunktUpdate(s, findData("utid"), "utid");
		
		ssCol = mGodk.isSelected() ? "J" : "";
		s1 = sql.updSQLstr_str(s,"godk",findData("godk"),ssCol);
		if(s1.length() > s.length()) s = s1+",sign2='"+App.getFullUser()+"'";
		
		// label
		if(s.length() > 0)s += ',';
		// label is written on every save.
		s+= "label='"+quoteText(mName)+"'";
		
		if(s.length() == 0) return false;
		
		s += ",tstamp=(select getdate()),anv='"+App.getFullUser()+"'";
		// A new row was inserted with cc 1, so cc is bumped only for existing rows.
		if(!isnew) s += ",cc=cc+1";
		
		// Existing rows ask for confirmation when setSavedMess is true, and any answer but Yes (0)
		// cancels the save.
		if(!isnew && setSavedMess && JOptionPane.showConfirmDialog(this,iSmartApp.getText(102,""),"",JOptionPane.YES_NO_OPTION) != 0) return false;	
		
		String table = App.getDB();
		s = "update " + table + ".dbo.examins set "+s+" where no=";
		s += owner+" and id="+owid;
		String retstr = App.sendDatabase(s);

		if(db.gotERROR(retstr)) return false;
		
		// For an existing row, the ldonor_bas row with id owid also has its cc bumped.
		if(!isnew)
		{
		  s = "update " + table + ".dbo.ldonor_bas set cc=cc+1";
		  s += " where id="+owid;
		  retstr = App.sendDatabase(s);
		}
		
	    if(par instanceof LDutredPanel)
			  ((LDutredPanel)par).getData();
			  
		return true;
	}
	
	/**
	 * Builds one print line from the label, the state text getText(11+state) (so state 1 gives
	 * text 12), the formatted remsent date, utid cut to 16 characters, approval and a document
	 * marker.
	 */
	public String printData()
	{
		String info = "";
		String data = findData("label");
		String s = findData("state");
		
	    if(s.length() > 0) 
	    {	
	        info += getText(11+Integer.parseInt(s))+" ";
	    }
	    
		s = findData("remsent");
		if(s.length() > 0) 
		{
		  info += getText(10)+" "+date.formatDate(s, 1) +" ";
	    }
		
        s = findData("utid");
		if(s.length() > 0) 
		{
		  if(s.length() > 16) s = s.substring(0,16);
		  info += getText(11)+" "+s+" ";
	    }
		
		s = findData("godk");
		if(s.length() > 0 && s.charAt(0) == 'J') 
		{
		  info += getText(18)+" ";
	    }
		
		s = findData("dokid");
		if(s.length() > 0) 
		{
		  info += "DOKUMENT FINNS";
	    }

	    
		return rasHtmlViewer.addTabForPrinting(1)+
		rasHtmlViewer.addStringForPrinting2(data+":",info,false,2);
	}
	
	@Override
	public void makeGUI()
	{	
		// Controls are laid out left to right, and each xp+= adds the previous control's width
		// plus a gap, so positions depend on this order.
		int xp = 0;
		int yp = 0;
		
		mLabel = gui.makeJTextField(0, 0, 115, 18,App.mF2, false, this, null,null);
		if(mLabelTxt.length() > 0)mLabel.setText(mLabelTxt + ":");
		
		labelW = mLabel.getWidth() + 5;
		
	    mState = gui.makeJComboBox(xp+=labelW, yp,135,18, App.mF2, false, false, this, this, null);
	    mState.setEnabled(false);
	    // A blank entry at index 0, then texts 12 to 14 at indices 1 to 3, matching stored state
	    // numbers.
	    mState.addItem("");
	    
	    for(int i=12;i<15;i++)
	    	mState.addItem(getText(i));
	    
	    gui.adjustJComboBoxWidth(mState);
	    
	    // guests may not change the state: restore the stored value
	    mState.addItemListener(new ItemListener()
	    {
		  public void itemStateChanged(ItemEvent ev)
		  {
			// Ignored until makeGUI has finished, so filling the combo causes no reset.
			if(_init == false)return;
			if(ev.getStateChange() == ItemEvent.SELECTED && isGuestDB)
			{
			  String s = findData("state"); 
			  mState.setSelectedIndex(s.length() == 0 ? 0 : Integer.parseInt(s));
			} 
		  }
	    });
	    
	    mRemSentTime = new rasTidpunkt(getText(10),false,xp+=mState.getWidth()+5,yp,this,App.mF2,null);
	    
	    mDateTime = new rasTidpunkt(getText(11),true,xp+=mRemSentTime.getWidth()+5,yp,this,App.mF2,null);
	    
	    mGodk = gui.makeJCheckBox(getText(18),xp+=mDateTime.getWidth()+5,yp, -1, 16, App.mF2, false, this, null,null);
	    
	    mSave = gui.makeJButton(App.localize(R_string.R.SAVE),xp+=mGodk.getWidth()+15,yp,70,16,App.mF9,false,this,this,null);
		mSave.addActionListener(event -> saveData(true));
		
		mSvar = gui.makeJButton(getText(20),xp+=mSave.getWidth()+25,yp,85,16,App.mF9,false,this,this,null);
		mSvar.addActionListener(event -> showDocument());
		
		// The panel's width ends at the answer button's right edge, and the null layout keeps
		// these absolute positions.
		this.setSize(xp+=mSvar.getWidth(),20);
		this.setLocation(posX,posY);
		this.setLayout(null);
		
		_init = true;
	}
	
	/**
	 * Moves every control after the label by the difference, so labelW 120 and max 150 shift each
	 * control by 30; the label field keeps its size.
	 */
	public void setLabelWidth(int max)
	{
	    int dif = max-labelW;
	    labelW = max;
	    mRemSentTime.setLocation(mRemSentTime.getX()+dif, mRemSentTime.getY());
	    mDateTime.setLocation(mDateTime.getX()+dif, mDateTime.getY());
	    mState.setLocation(mState.getX()+dif, mState.getY());
	    mGodk.setLocation(mGodk.getX()+dif, mGodk.getY());
	    mSave.setLocation(mSave.getX()+dif, mSave.getY());
	    mSvar.setLocation(mSvar.getX()+dif, mSvar.getY());
	}
	
	public int updateMaxLen(int max)
	{
		// Gives the larger of labelW and max, so 120 and 150 give 150.
		return labelW > max ? labelW : max;
	}
	
	public void dimGUI(boolean set)
	{
		mLabel.setEnabled(!set);
		mRemSentTime.dimGUI(set);
		mDateTime.dimGUI(set);
		mState.setEnabled(!set);
		mGodk.setEnabled(!set);
		mSave.setEnabled(!set);
		// Dimming also disables the answer button, but undimming leaves it as it is.
		if(set) mSvar.setEnabled(false);
	}
	
	/**
	 * The label and the buttons are left unchanged.
	 */
	public void clearGUI()
	{
		mRemSentTime.clearGUI();
		mDateTime.clearGUI();
		mState.setSelectedIndex(0);
	    mGodk.setSelected(false);
	}	
		
	static Hashtable<String,String> translate = null;

	/**
	 * Built on the first call and cached in a static field; the table key uses App.getDB() as it
	 * is at that time.
	 */
	public static Hashtable<String,String> getTranslateHash(String dbName)
    {
       if(translate == null)
       {
    	 translate = new Hashtable<String,String>();
    	 translate.put(App.getDB()+".dbo.examins", "UNDERSÖKNINGAR");
    	 App.addStandardTranslate(translate);
    	 translate.put("no","UNIKT ID");
    	 translate.put("state","STATUS");
    	 translate.put("remsent","REMISS SKICKAD");
    	 translate.put("utid", "BOKAD TID");
    	 translate.put("godk","GODKÄNT RESULTAT");
    	 translate.put("dokid", "DOKUMENT-ID");
    	 translate.put("label", "TYP AV UNDERSÖKNING");
    	 translate.put("sign1", "SIGNATUR 1");
         translate.put("sign2", "SIGNATUR 2");
         translate.put("sign3", "SIGNATUR 3");
       } 
       return translate;
    }
    
    public static String printConvert(String colName,String s)
    {
    	if(s.length() == 0) return s;
    	if(colName.equals("state"))
    	{
    		// For state, digits are extracted and the matching state text appended with 'Anm'
    		// expanded, so '2' gives '2 [=' plus getText(13) plus ']'.
    		int indx = Integer.parseInt(db.removeNonNumbers(s));
    		s += " [="+getText(11+indx).replace("Anm","Anmärkning")+"]";
    	}
    	return s;
    }
    
    /**
     * Returns the Swedish text when the login language is SWE and English otherwise; unknown ids
     * give "".
     */
    public static String getText(int id)
	{
		String s = App.loginData.language;
		switch(id)
		{
		  case 10: return s.equals("SWE") ? "--remiss skickad:" : "--??? sent:";
		  case 11: return s.equals("SWE") ? "--bokad tid:" : "--datetime booked:"; 
		  case 12: return s.equals("SWE") ? "Boka inte" : "Dont book";
		  case 13: return s.equals("SWE") ? "Svar ua" : "Answer ua";
		  case 14: return s.equals("SWE") ? "Anm finns" : "Answer note";
		  case 18: return s.equals("SWE") ? "Godkänt" : "Accepted";
		  case 19: return s.equals("SWE") ? "Registrerat" : "Registered";
		  case 20: return s.equals("SWE") ? "Svar" : "Answer";
	   	  case 21: return s.equals("SWE") ? "Ange svar" : "Set answer";
		  case 22: return s.equals("SWE") ? "Svar angett" : "Response set";
		  case 25: return s.equals("SWE") ? "Dokument sparat av " : "Document saved by ";
		}
		return "";
	}
		
	/**
	 * Columns read by makeSQLselectStr; the prefixed remsent and utid names are passed to
	 * db.makeSelectStr as they stand.
	 */
	public static String _colarray[] = {"no","id","state","¤remsent","£utid","godk","dokid","label","sign1","sign2","sign3","anv","tstamp","cc"};
	
	public static String makeSQLselectStr(String owid)
	{
		String s = db.makeSelectStr(_colarray);
        s += " from "+App.getDB()+".dbo.examins";
        s += " where id="+owid;
        return s;
	}
	
	public void setdata(String fdat, String table)
	{
		mFdat = fdat;
	}
	
	/**
	 * Doubles single quotes for use inside an SQL string literal, and null becomes "".
	 */
	private static String quoteText(String s)
	{
		return s == null ? "" : s.replace("'", "''");
	}
}
