/*
 * Provides a Swing panel for entering a personal identity number (a birthdate field, a code field
 * and a country-flag combo box) and resolving it to a numeric uid in PU.dbo.unique_id. Key
 * releases drive it: editing the birthdate runs checkPnr, each release in the code field runs
 * testPerson, and Enter in the Id field runs getFromId. A resolved uid is shown through setId and
 * passed to the owning component by dispatchIdSet. State such as mMode, birthdate, code1Str,
 * nridStr, hasPNR, hasNRID and updPnr is shared by these paths. Static helpers validate numbers
 * per country by checksum and map a number to a uid without any panel.
 */
package obdeRio;

import ismart.admin.AdminDialog2;
import ismart.app.App;
import ismart.base.NTxUtredDialog;
import ismart.base.iSmartApp;
import ismart.base.iSmartPics;
import ismart.base.rasBokningsBok;
import ismart.coord.AdPanelBas;
import ismart.ldonor.LDnjure;
import ismart.tx.TxRecIdPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import obderio.Privileges;
import obderio.crypt;
import obderio.date;
import obderio.db;
import obderio.gui;

/**
 * Locks its own fields once an id is set; makeActive reopens them for a new lookup.
 */
public class PersonId extends JPanel implements KeyListener,ItemListener
{
	private static final long serialVersionUID = -5404662364668927459L;
	/**
	 * Digits of the uid currently shown; getFromId and the insert path in testPerson build SQL
	 * from it.
	 */
	public String curId="";
	public String birthdate="";
	public final static int PARENT_SMARTDIALOG2=2;
	public final static int PARENT_BOKNBOK2=3;
	/**
	 * The owning component; dispatchIdSet reports resolved ids to it only if it is one of the
	 * handled types.
	 */
	Object mPar=null; 
	private Font mF=new Font("Verdana",Font.PLAIN,9);
	/**
	 * mMode holds the number type: 1 to 5 for the first five flags and 1000 for the last. mPriv
	 * stays -1 until setPRIVILEGES runs, and while it is -1 makeActive only locks the code fields.
	 */
	int mParTyp=0,mW,mMode,mPriv=-1; 
	private String curTable="",curDB=App.getDB();
	/**
	 * _init is false while setData changes the flag selection, so itemStateChanged ignores that
	 * event. updPnr is true between fixPnr and the next setId, and it makes testPerson update the
	 * existing uid instead of inserting one.
	 */
	boolean checkDate=true,isSecure=false,updPnr=false,_init=false;
	public String code1Str="",modeStr="",nridStr=""; // for caller
	private NRID mNRID=null;
	public boolean hasNRID=false,hasPNR=false; 
	private JLabel mTxt,mIdTxt; 
	JTextField mBdate,mCode1,mCode2;
	public JTextField mId; 
	JComboBox<Object> flagList;
	JButton mFix; 
	public PersonId()
	{
		
	}
	/**
	 * Builds the components at once, so every field exists before any other method is called. The
	 * panel adds itself to cont when cont is given.
	 */
	public PersonId(int x,int y,Container cont,Font f,Object par,int parentTyp)
	{
		birthdate="";	
		mPar=par;
		mParTyp=parentTyp;
		if (f!=null) mF=f;
		setLayout(null);
		makeGUI();
		setLocation(x,y);
		if(cont!=null) cont.add(this);
	}
	public boolean isFocusOwner() { return mCode1.isFocusOwner(); }
	public boolean isIdFocusOwner() { return mId.isFocusOwner(); }
	public void setCurTable(String tbl) { curTable=tbl; }
	public void setDatabase(String db) { curDB=db; }
	/**
	 * In secure mode the code field is blanked, and setData also leaves it empty.
	 */
	public void setSecure(boolean b)
	{
		isSecure=b;
		if (b) mCode1.setText("");
	}
	/**
	 * Resetting mPriv to 0 takes it off -1, so later makeActive calls enable the fields even if
	 * both flags are false.
	 */
	public void setPRIVILEGES(boolean sel,boolean ins)
	{
		mPriv=0;
		if (sel) mPriv|=Privileges.MAYSELECT;
		if (ins) mPriv|=Privileges.MAYINSERT;
	}
	/*
	 * escape single quotes for use inside an SQL string literal
	 */
	private static String sqlEsc(String s)
	{
		return (s==null) ? null : s.replace("'","''");
	}
	/**
	 * Uses the same idSet call for every handled parent type; a null or unknown parent gets no
	 * notice.
	 */
	private void dispatchIdSet(String idStr,boolean tableCrea)
	{
		if (mPar==null) return;
		if (mPar instanceof AdPanelBas)
		{
			((AdPanelBas)mPar).idSet(idStr,tableCrea);
		}
		else if (mPar instanceof TxRecIdPanel)
		{
			((TxRecIdPanel)mPar).idSet(idStr,tableCrea);
		}
		else if (mPar instanceof NTxUtredDialog)
		{
			((NTxUtredDialog)mPar).idSet(idStr,tableCrea);
		}
		else if (mPar instanceof LDnjure)
		{
			((LDnjure)mPar).idSet(idStr,tableCrea);
		}
		else if (mPar instanceof rasBokningsBok)
		{
			((rasBokningsBok)mPar).idSet(idStr,tableCrea);
		}		
		else if (mPar instanceof AdminDialog2)
		{
			((AdminDialog2)mPar).idSet(idStr,tableCrea);
		}
	}
	/**
	 * Acts only once eight digits are present. The first two digits choose the path: 0 or over 21
	 * is tested as an NRID, 18 to 20 is tested as a calendar date, and anything else (such as 21)
	 * clears the field with a century warning. For example, "19811218" passes testDate, is
	 * redisplayed with dashes and unlocks the code field.
	 */
	public void checkPnr() // birthdate field edited
	{
		String s=db.removeNonNumbers(mBdate.getText());
		if (s.length()==8)
		{
			int ar=Integer.parseInt(s.substring(0,2));
			if (ar==0||ar>21) // X number
			{
				NRID nr=new NRID(s);
				if (nr.testFdata()==false)
				{
					mBdate.setText("");
				}
				else
				{
					// ok
					mCode1.setEditable(true);
					mCode1.requestFocusInWindow();
				}
				return;
			}
			else if (ar<18||ar>20) 
			{	
				mBdate.setText("");
				db.message(getText(8));
				return;
			}
			if (date.testDate(s))
			{ 					
				mBdate.setText(date.formatDate(s,1)); // 1 is add dashes
				mCode1.setEditable(true);
				// The last flag is the general number type; its format help is shown once a valid
				// date has been entered.
				if (flagList.getSelectedIndex()==(flagList.getItemCount()-1)) // FAKE
				{
					db.message(getText(10));
				}
				mCode1.requestFocusInWindow();
			}	
			else 
			{	
				mBdate.setText("");
			}
		}
	}
	/**
	 * Sex is read from the parity of one code digit: the third for modes 1, 2 and 4, and the
	 * fourth for mode 3. Other modes, and a letter at that place, give '0'. For example, mode 1
	 * with code "9876" reads '7', which is odd, so the result is 'M'. An NRID-only person is asked
	 * through mNRID instead.
	 */
	public char getSex()
	{
		if (hasPNR==false&&hasNRID==true)
		{
			return mNRID.GetGender();			
		}
		char c=0;
		int offset=-1;
		if (mMode==1||mMode==2||mMode==4) offset=2;
		else if (mMode==3) offset=3;
		else return '0';
		if (offset>=0&&offset<code1Str.length()) c=code1Str.charAt(offset);
		if (Character.isLetter(c)) return '0';
		return (((c-48)%2)==0)? 'K' : 'M' ;
	}
	public String getBirthdate() // need for db records
	{
		return mBdate.getText();
	}
	public String getId() { return mId.getText(); }
	public String getCode1() { return mCode1.getText(); }
	/**
	 * When no full birthdate is stored, the age comes from mNRID. Otherwise the day difference is
	 * divided by 365.25; for example, 3652.5 days gives 10.0, or "10" when truncated. A negative
	 * age gives "".
	 */
	public String getAge(String atDate,boolean inyears,boolean truncate)
	{
		if (birthdate.length()<8) return mNRID.GetAge(atDate,inyears,truncate);
		float age=db.dateToInt(atDate)-db.dateToInt(mBdate.getText());
		if (inyears)
		{
			age=(float)(age/365.25);
			if (truncate) 
			{
				int v=(int)age;
				return (v>=0) ? String.valueOf(v) : "";
			}
		}
		return (age>=0) ? String.valueOf(age) : "";
	}
	/**
	 * Shows a resolved id and locks the entry fields. It also clears updPnr, which ends any fix
	 * started by fixPnr.
	 */
	public void setId(String idstr)
	{
		curId=idstr;
		mId.setText(curId);
		mCode1.setEditable(false);
		mId.setEditable(false);
		flagList.setEnabled(false);
		makeActive(false);
		updPnr=false; 
	}
	/**
	 * Looks a person up by the uid typed in the Id field. If a current table is set, a left join
	 * reports whether that uid already has a row there (column 4). If the row is missing, the user
	 * is asked to add it, and a refusal reopens the panel without showing the person.
	 */
	public void getFromId()
	{		
		String idStr=rasDB.removeNonNumbers(mId.getText());
		if (idStr.length()==0) return;
		curId=idStr;
		// PU.dbo.unique_id (uid,birthdate,code1,code2,oid,mode,NRID)
		boolean b=curTable!=null&&curTable.length()>0;
		String s="select a.birthdate,a.code1,a.mode,a.NRID";
		if (b) s+=",b.id";
		s+=" from PU.dbo.unique_id a";
		if (b) 
		{
			s+=" left join "+curDB+".dbo."+curTable;
			s+=" b on a.uid=b.id";
		}
		s+=" where a.uid="+curId;
		s=App.sendDatabase(s);
		boolean empty=db.EMPTY(s);
		if (db.ERROR(s,true,s)==false&&empty==false)
		{
			rasDB rDb=new rasDB(s);
			boolean tableCrea=false;
			if (b&&rDb.getField(0,4).length()==0)
			{
				tableCrea=addIdToCurTable();
				if (tableCrea==false)
				{
					makeActive(true);
					return;
				}
			}
			setData(rDb.getField(0,0),rDb.getField(0,1),
					rDb.getField(0,2),rDb.getField(0,3),curId);
			dispatchIdSet(idStr,tableCrea);					
		}
		else
		{
			if (empty) rasDB.message(getText(5));
			makeActive(true);			
		}
	}
	/**
	 * Returns true only if the user answers Yes and the insert reports no error.
	 */
	private boolean addIdToCurTable()
	{
		if (JOptionPane.showConfirmDialog(null,
				getText(3),"Confirm",JOptionPane.YES_NO_OPTION)!=0) return false;
		String s="insert into "+curDB+".dbo."+curTable;
		s+=" (id,cc) values ("+curId+",1)";
		s=App.sendDatabase(s);
		return db.ERROR(s,true,s)==false;				
	}
	/**
	 * Loads a stored person into the fields. A 12-character NRID is kept separately. When there is
	 * no birthdate, the NRID is split into its first 8 characters for the date field and the rest
	 * for the code. The flag index is the mode minus 1, capped at the last item, so mode 1000
	 * selects the final flag.
	 */
	public void setData(String bstr,String kodstr,String mode,String nrstr,String idstr)
	{
		if (nrstr.length()==12) 
		{
			mNRID=new NRID(nrstr); 
			hasNRID=mNRID.isValid();
		}
		else { mNRID=null; hasNRID=false; } 
		birthdate=db.removeNonNumbers(bstr);
		code1Str=kodstr;		
		modeStr=mode;
		setId(idstr);		
		nridStr=nrstr;
		hasPNR=birthdate.length()>=8;
		mTxt.setToolTipText(null);
		if (hasPNR)
		{
			bstr=date.formatDate(bstr,1);
			if (nrstr.length()==12) mTxt.setToolTipText(nrstr);
		}
		else if (hasNRID)
		{
			bstr=nrstr.substring(0,8);
			kodstr=nrstr.substring(8);			
		}
		else bstr="";
		 checkDate=false;
		mBdate.setText(bstr);
		mCode1.setText(isSecure ? "" : kodstr);
		mMode=(mode.length()>0) ? Integer.valueOf(mode) : 0;
		String ps=rasDB.removeNonNumbers(mode); 
		int z=(ps.length()>0) ? Integer.parseInt(ps)-1 : 0;
		int tot=flagList.getItemCount();
		if (z>(tot-1)) z=tot-1;
		// _init is cleared so that this programmatic selection does not clear the birthdate
		// through itemStateChanged.
		_init=false;
		flagList.setSelectedIndex(z);
		_init=true;
		makeActive(false);
	}
	/**
	 * The fix button shows either when an unsecured general-format (1000) code starts with "X", or
	 * when no full birthdate is stored. Activating also clears all fields and moves focus to the
	 * birthdate.
	 */
	public void makeActive(boolean b)
	{
		mCode1.setEditable(false);
		mCode2.setEditable(false);
		if (mPriv==-1) return;
		mTxt.setEnabled(true);
		mBdate.setEditable(b);
		mIdTxt.setEnabled(true);
		mId.setEditable(b);
		flagList.setEnabled(b);
		boolean fix=!isSecure&&mMode==1000&&mCode1.getText().startsWith("X");
		if (fix==false&&hasPNR==false) fix=true;
		mFix.setVisible(fix); 
		mFix.setEnabled(fix); 
		mFix.setBackground((fix) ? Color.GREEN : Color.LIGHT_GRAY);
		if (b)
		{
			clearGUI();
			mBdate.requestFocusInWindow();
		}
	}
	public void focusBirthdate()
	{
		mBdate.setCaretPosition(0);
		mBdate.moveCaretPosition(mBdate.getText().length());
		mBdate.requestFocusInWindow();
	}
	public String addStringForPrinting()
	{
		String s="";
		s+=rasHtmlViewer.addStringForPrinting(getText(1),
				rasDB.removeNonNumbers(mBdate.getText()) +"-"+ mCode1.getText(),true,3);
		s+=iSmartApp.addTextfieldForPrinting("Id:",mId,true,3);
		return s;
	}
	static Hashtable<String,String> translate=null;
	/**
	 * Builds the column-label table once and then reuses it, so every caller receives the same
	 * instance.
	 */
	public static Hashtable<String,String> getTranslateHash(String s)
	{
		/*
		PU.dbo.unique_id (uid, birthdate, code1, code2, oid, mode, NRID) 
		*/
		if (translate==null)
		{
			 translate=new Hashtable<String,String>();
			 translate.put("PU.dbo.ldonor_remiss","UNIKT PERSONID");
			 translate.put("uid","Unikt ID");
			 translate.put("birthdate","F\u00d6DELSEDATUM");
			 translate.put("code1","KOD");
			 translate.put("code2","KOD2");
			 translate.put("oid","GAMMALT UID");
			 translate.put("mode","TYP AV PERSONNUMMER");
			 translate.put("NRID","NATIONELLT RESERV-ID");
		}
		return translate;
	}
	public static String printConvert(String colname,String data)
	{
		if (data.length()==0) return data;
		return data;
	}

	/**
	 * Lays out the components left to right at absolute x offsets. mCode2 is placed off-panel and
	 * hidden. The final x plus the Id field width gives the panel width.
	 */
	private void makeGUI()
	{	
		int x=0;
		mTxt=gui.makeJLabel(getText(1),x,0,-1,18,mF,false,this,null);
		mBdate=gui.makeJTextField(x+=(mTxt.getWidth()+5),1,80,18,mF,false,this,this,null);		
		x+=82; 
		mCode1=gui.makeJTextField(x,1,46,18,mF,false,this,this,null);
		mCode2=gui.makeJTextField(2000,2000,0,0,mF,false,this,this,null);
		x+=50;
		flagList=PersonId.makeFlagComboBox(x,2,36,16,true,this,this);
		x+=36;
		mFix=gui.makeJButton("",x,2,8,16,mF,false,this,null,null);
		mFix.setToolTipText(getText(15));
		mFix.addActionListener(e -> fixPnr());
		x+=10;
		mIdTxt=gui.makeJLabel("Id:",x,1,-1,18,mF,false,this,null);
		mId=gui.makeJTextField(x+=(mIdTxt.getWidth()+5),1,40,18,mF,false,this,this,null);
		mCode2.setVisible(false);
		mW=x+40; 
		setSize(mW,19);
		// Called while mPriv is still -1, so it only locks the code fields until setPRIVILEGES is
		// called.
		makeActive(true);
		_init=true;
	}
	/**
	 * Resetting the flag to index 0 fires itemStateChanged when the selection changes, because
	 * _init is true by then.
	 */
	public void clearGUI()
	{
		curId="";
		mBdate.setText("");
		mCode1.setText("");
		mCode2.setText("");
		mId.setText("");
		flagList.setSelectedIndex(0);
	}
	/**
	 * Returns Swedish text when the login language is "SWE" and English otherwise. Unlisted
	 * numbers give "".
	 */
	public static String getText(int z)
	{
		String lang=App.loginData.language;
		switch(z)
		{
			case 1: return (lang.equals("SWE")) ? "Personnummer:" : "Personal number:";
			case 2: return (lang.equals("SWE")) ? "Felaktigt personnummer!" : "Unvalid personal number!";
			case 3: return (lang.equals("SWE")) ? "Skall denna nya identitet sparas?" : "Create new identity?";
			case 4: return (lang.equals("SWE")) ? "Denna person har mer \u00e4n en identitet, kontakta administrat\u00f6r!" :
				"This person has more than one identity, contact administrator!";
			case 5: return (lang.equals("SWE")) ? "Denna identitet finns inte i databasen" :
				"This identity does not exist in the database";
			case 6: return (lang.equals("SWE")) ? "Beh\u00f6righet saknas!" : "No PRIVILEGES!";
			case 8: return (lang.equals("SWE")) ? "Kontrollera sekel!" : "Check century!";
			case 10: return (lang.equals("SWE")) ? "Anv\u00e4nd ett av f\u00f6ljande format:" +
					"\n\n   Scandianummer - S12345" + 
					"\n   Eurotransplant no - E12345" + 
					"\n   Reservnummer - R12345"+
					"\n\tAllm\u00e4nt format - X12345" +
					"\n\nKlicka d\u00e4refter <Return>" :
						"Use one of the following format:" +
							"\n\n   Scandianumber - S12345" + 
							"\n   Eurotransplant no - E12345" + 
							"\n   Reserve number - R12345"+
							"\n   General format - X12345" +
							"\n\n Click then <Return>" ;
			case 15: return (lang.equals("SWE")) ? 
				"Anv\u00e4nd denna knapp f\u00f6r att \u00e4ndra till korrekt personnummer. "+
				"Klicka, v\u00e4lj r\u00e4tt flagga i flaggmenyn och ange korrekta sista siffror." : 
				"Use this button to enter correct personal number. "+
				"Click, choose flag from the flag menu and enter correct last numbers.";
		}
		return "";
	}

	/*
	 * get UID from personal identity number,return -1, if no valid combo
	 */
	public static int getUid(String pnr, boolean insert)
	{
		pnr=NRID.removeNonDigitOrUpperLetter(pnr);
		if (pnr.length()!=12) return -1;
		boolean isNRID=NRID.isValid(pnr);
		String bdate="",code1="",s,whereStr="where ";
		if (isNRID) whereStr+="NRID='"+pnr+"'";
		else 
		{
			bdate=pnr.substring(0,8);
			code1=pnr.substring(8);
			if (testPersonnummerSE(bdate,code1)==false) return -1;
			whereStr+="birthdate='"+bdate+"' and code1='"+code1+"'";
		}
		s="select uid from PU.dbo.unique_id "+whereStr;
		s=App.sendDatabase(s);
		s=db.removeNonNumbers(s);
		if (s.length()>10) return -1;
		if (s.length()==0) // need to insert
		{
			if (insert==false) return -1;
			s="insert into PU.dbo.unique_id (";
			if (isNRID) s+="NRID,mode) "; 
			else s+="birthdate,code1,mode)";
			s+=" values ('";
			if (isNRID) s+=pnr+"',1);";
			else s+=bdate+"','"+code1+"',1);";
			s+="select uid from PU.dbo.unique_id "+whereStr+";";
			s=App.sendDatabase(s);
			s=db.removeNonNumbers(s);
			if (s.length()>10) return -1;
		}
		return (s.length()==0) ? -1 : Integer.parseInt(s);
	}
	/**
	 * Runs on every key release in the code field. It waits until the code has the length for the
	 * chosen type (4, or 5 for mode 3); mode 1000 waits for Enter instead. An NRID is used only
	 * for mode 1. A single match shows that uid, several matches show a warning, and no match asks
	 * before inserting or, in fix mode, updating.
	 */
	private void testPerson(boolean isReturn)
	{
		if (flagList==null) mMode=1;
		else if (flagList.getSelectedIndex()==(flagList.getItemCount()-1)) mMode=1000; 
		else mMode=flagList.getSelectedIndex()+1;
		int noSifr=4;
		if (mMode==3) noSifr=5;
		else if (mMode==1000) noSifr=10;
		modeStr=String.valueOf(mMode); 
		String code1=mCode1.getText();
		if (mMode==1000) 
		{
			if (!isReturn) return;
		}
		else if (code1.length()!=noSifr) return;
		String fdate=mBdate.getText();
		mNRID=new NRID(fdate+code1);
		if (mNRID.isValid()&&mMode==1) 
		{
			birthdate="";
			code1Str="";
			nridStr=fdate+code1; 
			hasNRID=true;
		}
		else
		{
			birthdate=fdate;
			nridStr="";
			mNRID=null;
			hasNRID=false;
		}
		if (code1.length()==noSifr||(mMode==1000&&isReturn))
		{
			if (birthdate.length()>=8)
			{
				if (testPersonnummer(birthdate,code1,mMode)==false)				
					{
						JOptionPane.showMessageDialog(null,getText(2));
						mCode1.setText("");
						return;		
					}
			}
			
			code1Str=code1; 
			mBdate.setEditable(false);
			mCode1.setEditable(false);
			flagList.setEnabled(false);
			String s,selStr;
			boolean hasTable=curTable.length()>0;
			boolean addedToTable=false;
			selStr=""; 
			// The closing quote of the last value is added by the next line, shared by both
			// branches.
			if (birthdate.length()>0) selStr="where a.birthdate='"+sqlEsc(birthdate)+"' and a.code1='"+sqlEsc(code1Str);
			else if (nridStr.length()>0) selStr="where a.NRID='"+sqlEsc(nridStr);
			selStr+="' and a.mode="+modeStr;
			s="select a.uid";
			if (hasTable) s+=",b.id";
			s+=" from PU.dbo.unique_id a ";
			if (hasTable)
			{
				s+="left join "+curDB+".dbo."+curTable+" b on a.uid=b.id ";
			}			
			s+=selStr;
			s=App.sendDatabase(s);
			if (db.gotERROR(s)) 
			{ 
				makeActive(true); 
				return; 
			}
			else if (db.EMPTY(s)) s="";
			String[] cols=db.splitInRows(s);
			if (cols.length>1) 
			{
				db.message(getText(4));
				return;
			}
			String[] parts=(cols.length==1) ? db.splitRow(cols[0]) : null;			
			if (cols.length==0||parts==null||parts[0].length()==0)
			{
				Object[] options = {"Ja","Nej","Avbryt"};
				if (JOptionPane.showOptionDialog(null,
						getText(3),"",
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,options,null)!=0)
				{
					makeActive(true);
					return;
				}				
				if (updPnr) { updatePnr(curId); return; }
				else // new record
				{	
					if (birthdate.length()>=8) selStr="where birthdate='"+sqlEsc(birthdate)+"' and code1='"+sqlEsc(code1Str);
					else if (nridStr.length()==12) selStr="where NRID='"+sqlEsc(nridStr);
					else return;
					selStr+="' and mode="+modeStr;
					String bstr=(birthdate.length()==0) ? "null" : "'"+sqlEsc(birthdate)+"'";
					String mstr=(code1Str.length()==0) ? "null" : "'"+sqlEsc(code1Str)+"'"; 
					String rstr=(nridStr.length()==0) ? "null" : "'"+sqlEsc(nridStr)+"'";
					s="set nocount off;"; 
					// The insert runs only when no row matches, and scope_identity returns the new
					// uid as the new curId.
					s+="if not exists (select uid from PU.dbo.unique_id "+selStr+")";				
					s+="insert into PU.dbo.unique_id (birthdate,code1,mode,NRID)";				
					s+=" values ("+bstr+","+mstr+","+modeStr+","+rstr+");";				
					s+="select scope_identity();"; 
					curId=App.sendDatabase(s);
					curId=db.removeNonNumbers(curId);
					if (hasTable)
					{
						s="insert into "+curDB+".dbo."+curTable;
						s+=" (id,cc) values ("+curId+",1);";
						s=App.sendDatabase(s);
						// Any reply longer than ten characters from the table insert is shown as a
						// message, and the panel is reopened.
						if (s.length()>10) 
						{
							db.message(s);
							makeActive(true);
							return;
						}
					}
					if (nridStr.length()==12)
					{
						mNRID=new NRID(nridStr);
						hasNRID=true;
					}
					if (hasTable) addedToTable=true;
					setId(curId);
				}
			}
			else
			{
				// The person exists but has no row in the current table; the user is asked before
				// one is added.
				if (hasTable&&parts[1].length()==0)
				{
					setId(parts[0]);
					addedToTable=addIdToCurTable();
					if (addedToTable==false)
					{
						makeActive(true);
						return;
					}
				}
				else
				{
					curId=parts[0];
					setId(curId);
				}
			}
			
			dispatchIdSet(curId,addedToTable);
		}
	}
	/*
	 * really update pnr
	 */
	private void updatePnr(String idStr)
	{	
		String s;
		if (hasPNR==false)
		{
			s="update PU.dbo.unique_id set birthdate='"+sqlEsc(birthdate)+"',";
			s+="code1='"+sqlEsc(code1Str)+"' where uid="+idStr;
		}
		else
		{
			int _mode=0; 
			if (flagList==null) _mode=1;
			else if (flagList.getSelectedIndex()==(flagList.getItemCount()-1)) _mode=1000;
			else _mode=flagList.getSelectedIndex()+1; 
			s="update PU.dbo.unique_id set code1='";
			s+=sqlEsc(code1Str)+"',mode="+String.valueOf(_mode);
			s+=" where uid="+idStr;
		}
		s=App.sendDatabase(s);
		if (db.ERROR(s,true,s))
		{
			makeActive(true);
			return;
		}
		getFromId();
	}
	/*
	 * replace a temporary number with the correct personal number
	 */
	private void fixPnr()
	{
		if (updPnr) return;
		mFix.setBackground(Color.RED);
		updPnr=true;
		flagList.setEnabled(hasNRID==false); 
		if (hasPNR==false) // enter pnr at birthdate
		{
			mBdate.setText("");
			mCode1.setText("");
			mBdate.setEditable(true);
			mBdate.requestFocusInWindow();
		}
		else
		{
			mCode1.setText("");
			mCode1.setEditable(true);
			mCode1.requestFocusInWindow();					
		}
	}

	/**
	 * Dispatches on mode; modes without a checker return false.
	 */
	public static boolean testPersonnummer(String bdate,String kod,int mode)
	{
		if (mode==1) return testPersonnummerSE(bdate,kod); 
		else if (mode==2) return testPersonnummerDK(bdate,kod);
		else if (mode==3) return testPersonnummerNO(bdate,kod);
		else if (mode==4) return testPersonnummerFI(bdate,kod);
		else if (mode==5) return testPersonnummerIS(bdate,kod);
		else if (mode==1000) return testPersonnummerXX(bdate,kod);
		return false;
	}
	/*
	 * Check swedish Person nummer
	 */
	public static boolean testPersonnummerSE(String bdate,String kod) 
	{
		if (date.dateToInt(bdate)<0) return false;
		if (kod.length()!=4) return false;
		if (kod.charAt(0)=='D'||kod.charAt(0)=='A') // kod13
		{
			char c=kod.charAt(2);
			if (c>='0'&&c<='9') return true;
			return false;
		}
		bdate=rasDB.removeNonNumbers(bdate);
		if (bdate.length()==8) bdate=bdate.substring(2);
		bdate+=kod;
		int sum=0,z;
		for (int i=0;i<9;i++)
		{		
			z=Integer.valueOf(bdate.charAt(i))-48;
			z*=(i%2==0) ? 2: 1;
			if (z>9) sum+=(z-10+1);
			else sum+=z;
		}
		z=sum/10;
		sum-=(z*10);
		z=10-sum;
		if (z==10) z=0;
		return (Integer.valueOf(bdate.charAt(9))-48==z);	
	}

	/*
	 * Check Danish Person nummer
	 */
	public static boolean testPersonnummerDK(String bdate,String kod) 
	{
		String s=rasDB.removeNonNumbers(bdate);
		String ks=rasDB.removeNonNumbers(kod);
		if (s.length()<8||ks.length()<4) return false;
		int artal=Integer.parseInt(s.substring(0,4));
		int siffra7=Integer.parseInt(ks.substring(0,1)); 
		if (siffra7<4&&(artal<1900||artal>1999)) return false;
		s=s.substring(6,8)+s.substring(4,6)+s.substring(2,4); // DDMMYY
		if(s.equals("01011965")||s.equals("01011966")) return true;
		s+=ks; // 10 numbers		
		int sum=0,vikt,z;
		vikt=4;
		for (int i=0;i<10;i++)
		{		
			z=Integer.valueOf(s.charAt(i))-48;
			sum+=(z*vikt);
			vikt--;
			if(i==2) vikt=7;
		}
		return (sum%11==0);	
	}

	/*
	 * Check Norwegian Person nummer
	 */
	public static boolean testPersonnummerNO(String bdate,String kod) 
	{
		String s=rasDB.removeNonNumbers(bdate);
		String ks=rasDB.removeNonNumbers(kod);
		if (s.length()<8||ks.length()<5) return false;
		int artal=Integer.parseInt(s.substring(0,4));
		int indsiffra=Integer.parseInt(ks.substring(0,3));
		if (indsiffra>=0&&indsiffra<500) // 1900 to 1999  
		{
			if (artal<1900||artal>1999) return false;
		}
		else if (indsiffra>=500&&indsiffra<750) // 1854 to 1899 or 2000 to 2039
		{
			if (artal<1854||artal>2039) return false;
			if (artal>1899&&artal<2000) return false;
		}
		else if (indsiffra>=750&&indsiffra<900) // 2000 to 2039
		{
			if (artal<2000||artal>2039) return false;
		}
		else if (indsiffra>=900&&indsiffra<1000) // 1940 to 1999 or 2000 to 2039
		{
			if ((artal<1940||artal>1999)&&(artal<2000||artal>2039)) return false;
		}
		s=s.substring(6,8)+s.substring(4,6)+s.substring(2,4); // DDMMYY
		s+=ks; // 11 numbers
		int k1,k2;
		int[] x=new int[11];
		for (int i=0;i<11;i++) x[i]=Integer.valueOf(s.charAt(i))-48;
		k1=11-(3*x[0] + 7*x[1] + 6*x[2] + 1*x[3] + 8*x[4] + 9*x[5] + 4*x[6]
		               + 5*x[7] + 2*x[8])%11; 
		if (k1==11) k1=0;
		if (k1!=x[9]) return false;
		k2=11-(5*x[0] + 4*x[1] + 3*x[2] + 2*x[3] + 7*x[4] + 6*x[5] 
		               + 5*x[6] + 4*x[7] + 3*x[8] + 2*x[9])%11; 
		if (k2==11) k2=0;
		if (k2!=x[10]) return false;
		return true;	
	}

	/*
	 * Check Finnish Person nummer
	 */
	public static boolean testPersonnummerFI(String bdate,String kod) 
	{
		char[] list={'A','B','C','D','E','F', // 0-5 values
		'H', 'J', 'K', 'L', 'M', 'N', 'P', 'R', 'S', 'T', 'U', 'V','W','X','Y'}; // 6-20 values
		if (kod.length()>4) kod=kod.substring(1);
		String s=rasDB.removeNonNumbers(bdate);
		s=s.substring(6,8)+s.substring(4,6)+s.substring(2,4); // DDMMYY
		s+=kod.substring(0,3); // 6 numbers
		int z=(Integer.valueOf(s)%31);
		char ch;
		if (z<10) ch=(char)(48+z);  
		else ch=list[z-10]; 
		if (kod.charAt(3)==ch) return true;
		return false;
	}

	/*
	 * Check Icelandic Person nummer
	 */
	public static boolean testPersonnummerIS(String bdate,String kod) 
	{
		String s=rasDB.removeNonNumbers(bdate);
		String ks=rasDB.removeNonNumbers(kod);
		if (s.length()<8||ks.length()<4) return false;
		int artal=Integer.parseInt(s.substring(0,4));
		int sekSifr=Integer.parseInt(ks.substring(3,4)); 
		if (sekSifr==8)
		{
			if (artal>1899) return false;
		}
		else if (sekSifr==9)
		{
			if (artal<1900||artal>1999) return false;
		}
		else if (sekSifr==0)
		{
			if (artal<2000) return false;
		}
			
		s=s.substring(6,8)+s.substring(4,6)+s.substring(2,4)+ks; // DDMMYY0000
		int sum=0,z,vikt;
		// Weights 3,2,7,6,5,4,3,2 over the first 8 digits, checked against the ninth digit. A
		// remainder of 0 gives check digit 0.
		vikt=3;
		for (int i=0;i<8;i++)
		{		
			z=Integer.valueOf(s.charAt(i))-48;
			sum+=(z*vikt);
			if (i==1) vikt=7;
			else vikt--;
		}
		return ((11-sum%11)%11)==(Integer.valueOf(s.charAt(8))-48);	
	}	
	/**
	 * General numbers need at least five characters. S or E must be followed only by digits, at
	 * most six. X allows up to eight characters in total and R exactly five; any other first
	 * letter fails.
	 */
	public static boolean testPersonnummerXX(String bdate,String kod) 
	{
		int klen=kod.length();
		if (klen<5) return false;
		char ch=kod.charAt(0);
		if (ch=='S'||ch=='E') // Scandia or Eurotransplant number
		{
			String ps=rasDB.removeNonNumbers(kod.substring(1));
			if (ps.length()>6||ps.length()!=(klen-1)) return false;
			else return true;
		}
		else if (ch=='X')
		{
			if (kod.length()>8) return false;
			else return true;
		}
		else if (ch=='R')
		{
			if (kod.length()>5) return false;
			else return true;
		}		
		return false;
	}
	
	/**
	 * Item order fixes the modes: index i stands for mode i+1, and the sixth, last item stands for
	 * mode 1000.
	 */
	public static JComboBox<Object> makeFlagComboBox(int x,int y,int xx,int yy,
			boolean enab,Container cont,ItemListener listn)
	{
		Object[] flags={
				new ImageIcon(crypt.convertStringToBinary(iSmartPics.svFlag)),
				new ImageIcon(crypt.convertStringToBinary(iSmartPics.dkFlag)),
				new ImageIcon(crypt.convertStringToBinary(iSmartPics.noFlag)),
				new ImageIcon(crypt.convertStringToBinary(iSmartPics.fiFlag)),
				new ImageIcon(crypt.convertStringToBinary(iSmartPics.isFlag)),
				new ImageIcon(crypt.convertStringToBinary(iSmartPics.xxFlag))
		};
		JComboBox<Object> box=new JComboBox<Object>(flags);
		box.setLocation(x,y);
		box.setSize(xx,yy);
		box.setEditable(false); 
		box.setEnabled(enab);
		if (listn!=null) box.addItemListener(listn);
		cont.add(box);
		return box;
	}
	/**
	 * In the code field, Enter submits a general (1000) number, Escape resets, and any other key
	 * re-tests the code. In any other field, releasing C or Escape resets. Enter in the Id field
	 * looks the uid up, and other keys in the birthdate field run checkPnr.
	 */
	@Override
	public void keyReleased(KeyEvent e) 
	{
		if (e.getSource()==mCode1)
		{
			if (e.getKeyCode()==KeyEvent.VK_ENTER&&mMode==1000) testPerson(true); 
			else if (e.getKeyChar()==KeyEvent.VK_ESCAPE)
			{
				clearGUI();
				makeActive(true);
			}
			else testPerson(false);
		}
		else if (e.getKeyCode()==KeyEvent.VK_C||e.getKeyChar()==KeyEvent.VK_ESCAPE)
		{
			clearGUI();
			makeActive(true);
		}
		else if (e.getSource()==mId&&e.getKeyChar()==KeyEvent.VK_ENTER)
		{
			getFromId();
		}
		else if (e.getSource()==mBdate)
		{
			checkPnr();
		}
	}
	// Implementation of KeyListener Interface:
	@Override
	public void keyPressed(KeyEvent e) 
	{

	}
	@Override
	public void keyTyped(KeyEvent ke) 
	{
	}
	/**
	 * A user flag change restarts birthdate entry. During a fix it instead reopens the code field
	 * and disables the fix button.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (_init==false||!(e.getStateChange()==ItemEvent.SELECTED)) return;
		if (e.getSource()==flagList) 
		{	
			if (updPnr==false)
			{
				mBdate.setText("");
				mBdate.requestFocusInWindow();
			}
			else
			{
				mCode1.setText("");
				mCode1.setEditable(true);
				mCode1.requestFocusInWindow();
				mFix.setEnabled(false);
			}
		} 
	}

}
