/*
 * Shows and edits a list of dated records that are stored as one delimited string in the tprond
 * column of a smart_tx row, chosen by id and txno. The constructor builds the window, loads the
 * row, and starts a ten-second timer whose ticks reload the row when its rcc value has changed.
 * Selecting a date fills the two text areas and the combo box from that record. Saving rebuilds
 * the whole string, either replacing the selected record or putting a new one first, and writes it
 * back guarded by rcc. Which widgets are editable depends on whether the login unit is "mast".
 */
package ismart.nrecip;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import obdeRio.rasDB;

import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;

public class NjTxTpRondDialog extends JDialog implements ActionListener,
		ListSelectionListener,
		ChangeListener, 
		WindowListener
{
	private static final long serialVersionUID = -3339780634846789470L;
	Object mPar;
	App.PANEL parType;
	String mIdStr;
	String mId;
	String mTxno;
	String donIdStr;
	String toRond,rccStr;
	/**
	 * Raw records in stored order, each starting with char 3 and holding char-4-terminated fields;
	 * listSelected indexes this list with the row chosen in the date list.
	 */
	ArrayList<String> arrayRecords;
	String id, txno;
	String curDate;
	/**
	 * True from pressing New until the next reload; it makes saving put a fresh record first and
	 * makes the timer skip polling.
	 */
	boolean nypost=false;
	/**
	 * curidx is the selected record index, or -1 before any selection; totidx is the record count
	 * from the last load and is used to shift the selection when records are added.
	 */
	int curidx=-1, totidx;
	
	JList<String> mRondDates;
	DefaultListModel<String> datesModel;
	JLabel mAskTxt;
	JLabel mAnswerTxt;
	JTextArea mAsk;
	JTextArea mAnswer;
	JScrollPane sc1, sc2;
	JComboBox<String> mAction;
	JCheckBox mEnd;
	JButton mSave, mNew;
	javax.swing.Timer mTimer;
	

	public NjTxTpRondDialog(Object par, App.PANEL pType, String idstr,String txnostr)
	{
		mPar=par;
		parType=pType;
		id=idstr;
		txno=txnostr;
		makeGUI();
		getData();
		// The dialog itself receives timer ticks; actionPerformed tells them apart from button
		// clicks by their source.
		mTimer=new Timer(10 * 1000, this);
		mTimer.start();
	}
	public void setClosed()
	{
		// Stopping the timer first means no more reload queries run after the window is gone.
		mTimer.stop();
		dispose();
	}
	private void getData()
	{
		datesModel.removeAllElements();
		// Result field 0 holds the records, field 1 toRond and field 2 rcc.
		String s = "select tprond,toRond,rcc from " + App.getDB() + ".dbo.smart_tx where id=" + id
		+ " and txno=" + txno;
		s=App.sendDatabase(s);
		// On error or an empty result the list stays cleared, while the old records, count and rcc
		// are kept.
		if (db.ERROR(s,true, s) || db.EMPTY(s)) return;
		// The previous count lets showData move the selection down by the number of records that
		// were added.
		int old_tot = totidx;
		extractRecords(s);
		totidx = arrayRecords.size();
		db dB = new db(s);
		toRond = (dB.countRows()>0) ? dB.getField(0,1) : "";
		rccStr = (dB.countRows()>0) ? dB.getField(0,2) : "";
		showData(old_tot);
	}

	//***************************************************************************************
	private void extractRecords(String s)
	//***************************************************************************************
	{
		// Only the text before the first tab, the tprond field, is parsed. Each record runs from a
		// char 3 to the next one, and its date, between the char 3 and the first char 4, becomes a
		// list entry. Example: "\3A\4x\4\3B\4y\4" gives the records "\3A\4x\4" and "\3B\4y\4" and
		// the list entries A and B.
		arrayRecords=new ArrayList<String>();
		int pos=0;
		pos=s.indexOf('\t');
		if(pos>=0) s=s.substring(0, pos);
		// Text that does not start with char 3 yields no records.
		while(s.length()>0 && s.charAt(0)==3)
		{
			int nextRecord=s.indexOf(3,1);
			pos=s.indexOf((char)4);
			if(pos>0) datesModel.addElement(s.substring(1, pos));
			arrayRecords.add((nextRecord==-1) ? s : s.substring(0,nextRecord));
			if(nextRecord==-1) break;
			s=s.substring(nextRecord);
		}
	
	}
	private void showData(int oldtot)
	{
		nypost=false;
		// Example: curidx 0, old total 3, new total 4 after a record was put first, so index 1 is
		// selected, which is the same record. On the first load curidx is -1 and nothing is
		// selected.
		if(curidx != -1) mRondDates.setSelectedIndex(curidx + (totidx - oldtot) ); 
		// A "mast" user may edit only the answer, the action and the end box; any other user may
		// edit only the question.
		boolean b = App.loginData.unit.equals("mast");
		mAsk.setEditable(!b);
		mAnswer.setEditable(b);
		mAction.setEnabled(b);
		mEnd.setEnabled(b);
	}
	private void listSelected(int row)
	{
		if(row<0) return;
		boolean ismast = App.loginData.unit.equals("mast");
		curidx=row;

		// Fields are read in order: date, question, answer, action index, each ending in char 4. A
		// missing delimiter clears that widget and returns, so later widgets and the save button
		// keep their earlier state.
		String ps = arrayRecords.get(row);
		int startpos = 0;
		int pos = ps.indexOf((char)4, startpos);
		if(pos==-1) return;
		curDate = ps.substring(startpos+1, pos);
		startpos = pos+1;
		pos = ps.indexOf((char)4, startpos);
		if(pos==-1) {mAsk.setText(""); return;}
		String p1 = db.restoreMacString(ps.substring(startpos,pos));
		// Reverses the encoding done in saveData: '$' becomes a tab again and '£' becomes a
		// newline.
		p1=p1.replace('$','\t');
		p1=p1.replace('£','\n');
		mAsk.setText(p1);
		startpos = pos+1;
		pos = ps.indexOf((char)4, startpos);
		if(pos==-1) {mAnswer.setText(""); return;}
		p1 = db.restoreMacString(ps.substring(startpos,pos));
		p1=p1.replace('$','\t');
		p1=p1.replace('£','\n');
		mAnswer.setText(p1);
		startpos = pos+1;
		pos = ps.indexOf((char)4, startpos);
		if(pos==-1) {mAction.setSelectedIndex(0); }
		else
		{
			String s = ps.substring(startpos,pos);
			// A longer action field is reduced to its first digit, so "12" gives 1; an empty field
			// selects index 0.
			if(s.length()>1)
			{
				s = rasDB.removeNonNumbers(s); // crop til content
				s = s.substring(0, 1); // max first valid number
			}
			int idx = s.length()==0 ? 0 : Integer.valueOf(s);
	  	mAction.setSelectedIndex(idx>=0 ? idx : 0);
		}
	
		// set activity status
		mAsk.setEditable(!ismast);
		mAnswer.setEditable(ismast);
		mAction.setEnabled(ismast);
		mSave.setEnabled(true);
	}
	public void doTimeTask()
	{
		// Skips polling while hidden, with an empty id, while a new record is pending, or while
		// either text area has focus, so a reload cannot overwrite text being typed.
		if(!isVisible() || id.equals("")) return;
		if(nypost || mAsk.isFocusOwner() || mAnswer.isFocusOwner()) return;
		String s = "select rcc from " + App.getDB() + ".dbo.smart_tx where id=" + id
		           + " and txno=" + txno;
		s=App.sendDatabase(s);
		if (db.ERROR(s,false, "") || db.EMPTY(s)) return;
		// Reloads only when rcc differs from the value read at the last load, that is, after a
		// save has happened elsewhere.
		if(!s.trim().equals(rccStr))
		{
			getData();
		}
	  
	}
	private void saveData()
	{
		// Adding the last-read rcc makes the update match no row once another save has raised rcc.
		String selstr = " where id=" + id + " and txno=" + txno;
		if(rccStr!=null && rccStr.length()>0) selstr+=" and rcc=" + rccStr;
		
		String askStr = db.adjustMacString(mAsk.getText());
		askStr=askStr.replace('\t','$');
		// Both \r and \n become '£', so a CRLF pair is stored as two marks and shows up as two
		// newlines when read back.
		askStr=askStr.replace('\r','£');
		askStr=askStr.replace('\n','£');
		String answerStr = db.adjustMacString(mAnswer.getText());
		answerStr=answerStr.replace('\t','$');
		answerStr=answerStr.replace('\r','£');
		answerStr=answerStr.replace('\n','£');
		String ps;
		if(nypost)
		{
			// A new record gets today's date, the question, an empty answer and action "0".
			ps = (char)3 + date.formatDate(date.today(),1) + (char)4 + askStr + (char)4 + (char)4 + "0" + (char)4;
		}
		else
		{
			// An existing record keeps its date and takes the current question, answer and combo
			// index.
			ps = (char)3 + curDate + (char)4 + askStr + (char)4 + answerStr + (char)4 + mAction.getSelectedIndex() + (char)4;
		}
		// A new record goes in front and becomes index 0. Otherwise the selected record is
		// replaced in place and all other records are copied unchanged.
		String sndstr = (nypost) ? ps : "";
		for(int i=0; i<arrayRecords.size(); i++)
		{
		  if(!nypost && i==curidx) sndstr += ps;
		  else sndstr += arrayRecords.get(i);
		}
		// Single quotes are doubled so the string stays one SQL literal.
		String s1 = "update " + App.getDB() + ".dbo.smart_tx set tprond='" + sndstr.replace("'", "''") + "',toRond=";
		// toRond is 'N' only when a "mast" user has checked the end box; every other save writes
		// 'J'.
		s1 += App.loginData.unit.equals("mast") && mEnd.isSelected() ? "'N'" : "'J'";
		// rcc is incremented when it is known, or starts at 1 when it is empty.
		if(rccStr!=null && rccStr.length()>0) s1 += ",rcc=rcc+1";
		else s1 += ",rcc=1";
		s1+=selstr;
	  // If the user declines, nothing is sent, and nypost and the typed text stay as they are.
	  if(JOptionPane.showConfirmDialog(this,iSmartApp.getText(102, ""),
		                                 "",
		                                 JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
		s1=App.sendDatabase(s1);
		db.ERROR(s1,true, iSmartApp.getText(10, ""));
		// The reload clears nypost and, through showData, shifts the selection past a new first
		// record.
		getData();
	}
	
	//***************************************************************************************
	protected void makeGUI()
	//***************************************************************************************
  {
    // Uses absolute positions: the date list on the left; the question and answer areas, combo,
    // checkbox and buttons on the right. The window is made visible here, before getData fills the
    // list.
    setSize(500,350);
    setLayout(null);
    gui.centerOnScreen(this);
    setResizable(true);

 		mRondDates=new JList<String>( new DefaultListModel<String>());
		datesModel=(DefaultListModel<String>)mRondDates.getModel();
		datesModel.ensureCapacity(1000);
		mRondDates.setFont(App.mF9);
		mRondDates.setDragEnabled(false);
		mRondDates.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selection changes are handled in valueChanged.
		mRondDates.getSelectionModel().addListSelectionListener(this);
		mRondDates.setEnabled(true);
		gui.makeJPanel(0, 0, 95, 313, null, this, 'B').add(new JScrollPane(mRondDates));
		
		mAskTxt=gui.makeJLabel(getText(1) + ":", 105, 10, -1, 16, App.mF10, true, this, null);
	  mAsk=gui.makeJTextArea(105,25,200,90,App.mF10,false,this,false,null);
	  mAsk.setLineWrap(true); // enable wrapping
		mAsk.setWrapStyleWord(true); // line wrapping at word boundaries
    sc1=new JScrollPane(mAsk);
		sc1.setEnabled(false);
		gui.makeJPanel(105, 28, 370, 90, null, this, 'B').add(sc1);
		
		mAnswerTxt=gui.makeJLabel(getText(2) + ":", 105, 120, -1, 16, App.mF10, true, this, null);
	  mAnswer=gui.makeJTextArea(105,138,200,125,App.mF10,false,this,false,null);
	  mAnswer.setLineWrap(true); // enable wrapping
		mAnswer.setWrapStyleWord(true); // line wrapping at word boundaries
    sc2=new JScrollPane(mAnswer);
		sc2.setEnabled(false);
		gui.makeJPanel(105, 138, 370, 125, null, this, 'B').add(sc2);
	  
	  mAction=gui.makeJComboBox(105, 270,300,16, App.mF9, false, true, this, null, null);
	  // Index 0 is the empty entry, meaning no action. Entries 1 to 9 come from keys 100 to 108,
	  // so a stored index n shows key 99 plus n; for example, index 3 shows key 102.
	  mAction.addItem("");
	  for(int i=0;i<9;i++) mAction.addItem(getText(100+i));
	  
	  mEnd=gui.makeJCheckBox(getText(5), 105, 292, -1, 16, App.mF9, false, this, null, null);
	  
		mSave=gui.makeJButton(App.localize(R_string.R.SAVE), 272, 292, 100, 16, App.mF10, false, this, this, null);
		mNew=gui.makeJButton(getText(3), 374, 292, 100, 16, App.mF10, true, this, this, null);
	  addWindowListener(this);
    setVisible(true);    
  } 
  
	/**
	 * Returns the Swedish label when App.langStr is "SWE" and the other string otherwise; an
	 * unknown key gives "".
	 */
	public static String getText(int key)
	//***************************************************************************************
	{
		String lang=App.langStr;
		switch(key)
		{
			case 1:
			{
				if (lang.equals("SWE")) return "Anmälan till tp-rond";
				return "Notify to tx board";
			}
			case 2:
			{
				if(lang.equals("SWE")) return "Bedömning/utlåtande";
				return "jjjj";
			}
			case 3:
			{
				if(lang.equals("SWE")) return "Ny anmälan";
				return "New";
			}
			case 5:
			{
				if(lang.equals("SWE")) return "Ta bort från rond";
				return "Remove from conferance";
			}
			case 100:
			{
				if(lang.equals("SWE")) return "denovo-DSA - höjd basal immunsuppression" ;
				return "New";
			}
			case 101:
			{
				if(lang.equals("SWE")) return  "denovo-DSA - quadrupelterapi";
				return "New";
			}
			case 102:
			{
				if(lang.equals("SWE"))  return "denovo-DSA - antikroppseliminering";
				return "New";
			}
			case 103:
			{
				if(lang.equals("SWE")) return "denovo-DSA - kontrollfall";
				return "New";
			}
			case 104:
			{
				if(lang.equals("SWE")) return "inga DSA - oförändrad immunsuppression" ;
				return "New";
			}
			case 105:
			{
				if(lang.equals("SWE")) return "inga DSA - sänkt basal immunsuppression";
				return "New";
			}
			case 106:
			{
				if(lang.equals("SWE")) return "preformerade DSA - sjunkande" ;
				return "New";
			}
			case 107:
			{
				if(lang.equals("SWE")) return "preformerade DSA - oförändrat" ;
				return "New";
			}
			case 108:
			{
				if(lang.equals("SWE")) return "preformerade DSA - stigande";
				return "New";
			}
			case 109:
			{
				if(lang.equals("SWE")) return "DSA - höjd basal immunsuppression";
				return "New";
			}
			default: return "";
			
				
		}
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==mNew)
		{
			// Enters new-record mode: only the question can be edited until a save or a reload.
			nypost=true;
			mAsk.setText("");
			mAsk.setEditable(true);
			mAnswer.setText("");
			mAnswer.setEditable(false);
			mAction.setSelectedIndex(0);
			mAction.setEnabled(false);
			mSave.setEnabled(true);
			mAsk.requestFocusInWindow();
	  }
	  else if(e.getSource()==mSave)
	  {
	  	saveData();
	  }
		else if(e.getSource()==mTimer)
		{
			doTimeTask();
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent event){}
	
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if(e.getSource() == mRondDates.getSelectionModel())
		{
			// Ignores intermediate events while the selection is still changing, so each change
			// parses a record once.
			if (e.getValueIsAdjusting()) return;
			int row = mRondDates.getSelectedIndex();
			if(row==-1) return;
		  listSelected(row);
		} 
	}
	  
	@Override
	public void 	windowActivated(WindowEvent event){}
	@Override
	public void windowClosed(WindowEvent event){}
	@Override
	public void windowClosing(WindowEvent event) 
	{
	 // Closing from the window frame also stops the timer.
	 setClosed();
	}
	@Override
	public void windowDeactivated(WindowEvent event){}
	@Override
	public void windowDeiconified(WindowEvent event){}
	@Override
	public void windowIconified(WindowEvent event){}
	@Override
	public void windowOpened(WindowEvent event){}
}
