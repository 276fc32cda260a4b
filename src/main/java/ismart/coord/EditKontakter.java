/*
 * Runs a modal dialog for editing one contact column of a donor record, where the contacts are
 * kept as one string of "name;phone;" pairs. The constructor loads that string from the parent
 * panel's data descriptor. For a new entry it instead starts empty and offers the parent's free
 * columns. Add, Remove and Save each rebuild dataStr by splicing the edited name and phone in
 * place of the selected entry, using extractDataParts, and then refill the result menu from the
 * rebuilt string. Save passes the string, column name and label to the parent and closes the
 * dialog.
 */
package ismart.coord;

import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.rasAdressBok;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;

import obderio.R_string;
import obderio.db;
import obderio.gui;

class EditKontakter extends JDialog {
	
	private static final long serialVersionUID = -5473054637488532233L;
	KontakterPanel par;
	KontaktMenuItemPanel item;
	rasDataDescriptor ddesc = null;
	/**
	 * freeReservName holds the first free column whose name contains "_res" after its first
	 * character, and stays empty if there is none.
	 */
	String curKontakt, curId, colName, dataStr, freeReservName = "";
	ArrayList<String> freeCols = null;
	/**
	 * Maps column names to localized role captions, so the chooser can show captions and map a
	 * picked caption back to its column.
	 */
	Hashtable<String,String> hashT = null;
	rasDB mAdrbokData;

	JComboBox<String> mChoice, mResultMeny, mAdrBok;
	JLabel mNamnTxt, mTelTxt, mAdrBokTxt, mAnv;
	JTextField mLabel, mNamn, mTel;
	JButton mAdd, mSave, mRemove;
	
	public EditKontakter(KontakterPanel p, KontaktMenuItemPanel ip)
	{ setModal(true);
	  par = p; item = ip;
	  hashT = makeHashtable();
	  ddesc = par.getDataDesc();
	  // A null item panel means a new contact, so the column is picked later in makeGUI from the
	  // free columns.
	  if (ip == null)
	  { freeCols = p.getFreeCols();
	    dataStr = "";
	  }
	  else
	  { colName = ip.colStr;
	    dataStr = db.restoreMacString(findData(colName));
	  }
	  makeGUI();
	}
	
	public String findData(String col)
	{ if (ddesc == null) return "";
	  return ddesc.findChildData(col, "PU.dbo.ddonor_kontakt");
	}

	/**
	 * Pairs the first 12 entries of tableCols with getText(2) to getText(13), for example
	 * tableCols[0] with "Coordinator" or "Koordinator".
	 */
	public static Hashtable<String,String> makeHashtable()
	{ Hashtable<String,String>hash = new Hashtable<String,String>();
	  for (int i = 0; i < 12; i++)
	    hash.put(KontakterPanel.tableCols[i], getText(2+i));
	  return hash;
	}
	
	/**
	 * Reverse lookup by linear scan. It returns "" when no caption matches, and callers then fall
	 * back to the reserve column. If two keys share a caption, the one the enumeration yields
	 * first wins.
	 */
	public static String findHashKey(String content, Hashtable<String,String> hash)
	{ Enumeration<String> keys = hash.keys();
	  while (keys.hasMoreElements())
	  { String key = keys.nextElement();
	    if (hash.get(key).equals(content)) return key;
	  }
	  return "";
	}
	
	public void updateKontaktList(JComboBox<String> box, String s, boolean inclLabel)
	{ if (box == null) return;
	  if (s == null) s = "";
	  int z;
	  String labelStr;
	  box.removeAllItems();
	  // The blank first item makes index 0 mean "no entry selected", which the other methods rely
	  // on.
	  box.addItem("");
	  // the label text follows the euro sign
	  z = s.indexOf((int)'€');
	  labelStr = (z == -1) ? "" : s.substring(z+1);
	  if (z != -1) s = s.substring(0,z);	
	  // When a label is present, the editable text field replaces the column chooser.
	  mChoice.setVisible(labelStr.length() == 0);
	  mLabel.setVisible(labelStr.length() > 0);
	  // Add and Remove pass false here, so label text the user has typed is not overwritten.
	  if (inclLabel) mLabel.setText(labelStr);
	  ArrayList<String> items = KontaktMenuItemPanel.extractMenuItems(s);
	  for (String item : items)
		  box.addItem(item);
	  resizeWindow();
	}
	
	private void selectKontaktItem()
	{ int v = mResultMeny.getSelectedIndex();
	  String sv[] = extractDataParts(v, dataStr);
	  // Index 0 yields blank parts, so choosing the blank item clears the fields and disables
	  // Remove.
	  mRemove.setEnabled(v != 0);
	  mNamn.setText(sv[1]);
	  mTel.setText(sv[2]);
	}
	
	private void adressbokSelected()
	{ int z = mAdrBok.getSelectedIndex();
	  if (z == 0) return;
	  // The combo box is offset by its blank first item, so row z-1 is read, with fields 3 and 4
	  // used as name and phone.
	  mNamn.setText(mAdrbokData.getField(z-1,3));
	  mTel.setText(mAdrbokData.getField(z-1,4));
	}
	
	// Splits the "name;phone;" list into: text before entry idx, its name, its phone, and the rest
	private String[] extractDataParts(int idx, String s)
	{ String ss[] = {"","","",""};
	  // An empty string returns four blanks. Index 0 puts the whole string in the rest, so adding
	  // then prepends the new pair.
	  if (s.length() == 0) return ss;
	  else if (idx == 0)
	  { ss[3] = s;
	    return ss;
	  }
	  ss[0] = s;
	  int cc = 0;
	  // Each pass skips one "name;phone;" pair. Example: s="A;1;B;2;", idx=2 moves cc to 4 and
	  // gives {"A;1;","B","2",""}.
	  while (--idx > 0)
	  { if (cc != -1) cc = s.indexOf(';', cc);
	    if (cc != -1) cc = s.indexOf(';', ++cc);
	    if (cc != -1) cc++;
	  }
	  // When idx is past the last pair, the whole string stays in ss[0] and the rest is blank, so
	  // a new pair is appended.
	  if (cc == -1) return ss;
	  ss[0] = s.substring(0,cc);
	  s = s.substring(cc);
	  if ((cc = s.indexOf(';')) != -1)
	  { ss[1] = s.substring(0,cc);
	    s = s.substring(cc+1);
	    if ((cc = s.indexOf(';')) != -1)
	    { ss[2] = s.substring(0,cc);
	      s = s.substring(cc+1);
	    }
	  }
	  ss[3] = s;
      return ss;
	}
	
	private void addKontaktItem()
	{ String s[] = extractDataParts(mResultMeny.getSelectedIndex(), dataStr), ss;
	  this.dataStr = s[0];
	  ss = mNamn.getText();
	  // Semicolons are turned into spaces so typed text cannot break the pair format.
	  ss = ss.replace(';',' ');
	  // An empty name leaves the pair out entirely, which is how Remove deletes an entry after
	  // clearing the name.
	  if (ss.length() > 0)
	  { this.dataStr += ss + ';';
	    ss = mTel.getText();
	    ss = ss.replace(';',' ');
  	    this.dataStr += ss + ';';
	  }
	  this.dataStr += s[3];
	}
	
	private void saveKontaktData()
	{ String ps = (item == null) ? (String)mChoice.getSelectedItem() : mLabel.getText();
      par.saveKontaktData(dataStr, colName, ps);
      dispose();
	}
	
	private void makeGUI()
	{ int x, y, w;
	  String ps, s;
	  setLayout(null);
	  setResizable(false);
	  setTitle(getText(1));
      // mChoice
      String fixedStrs[] = null;
	  // Reserve columns are only remembered, not listed. Other free columns are shown by caption,
	  // and columns without a caption are skipped.
	  if (freeCols != null)
	  { ArrayList<String> strs = new ArrayList<String>();
		for (int i = 0; i < freeCols.size(); i++)
		{ ps = freeCols.get(i);
		  if (ps.indexOf("_res") > 0)
		  { if (freeReservName.length() == 0) freeReservName = ps;
	      }
		  else
		  { if (((ps = hashT.get(ps)) != null) && (ps.length() > 0)) strs.add(ps);
		  }
		}
		fixedStrs = new String[strs.size()];
		for (int i = 0; i < strs.size(); i++)
		  fixedStrs[i] = strs.get(i);
	  }
	  else fixedStrs = new String[]{""};
	  y = 10;
	  w = gui.findLongestText(fixedStrs, App.mF9);
	  mChoice = gui.makeJComboBox(fixedStrs, x = 10, 10, w+10, 20, App.mF9, false, true, this, null, null);
	  mChoice.setMaximumRowCount(20);
	  // A blank chooser item stands for the reserve column. Picking it makes the chooser editable
	  // and, because no caption is blank, maps it to freeReservName.
	  if (freeReservName.length() > 0) mChoice.addItem("");
	  // The initial column follows the first chooser item, falling back to the reserve column.
	  if (freeCols != null) colName = findHashKey(mChoice.getItemAt(0), hashT);
	  if ((freeCols != null) && (colName.length() == 0)) colName = freeReservName;
	  mChoice.addActionListener((e)->
	    { String ps1 = (String)mChoice.getSelectedItem();
		  mChoice.setEditable(ps1.length() == 0);
		  colName = findHashKey(ps1, hashT);
		  if (colName.length() == 0) colName = freeReservName;
	    } );
	  // mLabel
	  mLabel = gui.makeJTextField(x, y, mChoice.getWidth(), 20, App.mF9, true, this, null, null);
	  // Only reserve columns allow a free-text label.
	  mLabel.setEditable(colName.indexOf("_res") > 0);
      // mResultMeny
	  mResultMeny = gui.makeJComboBox(x += mChoice.getWidth(), y, 245, 20, App.mF9, false, true, this, null, null);
	  mResultMeny.addActionListener((e)->selectKontaktItem());
	  // mNamn
	  s = getText(20);
	  mNamnTxt = gui.makeJLabel(s, x = 10, y += 24, -1, 20, App.mF9, true, this, null);
      mNamn = gui.makeJTextField(x += mNamnTxt.getWidth()+5, y, 135, 20, App.mF9, true, this, null, null);      
	  // mTel
	  s = getText(21);
	  mTelTxt = gui.makeJLabel(s, x += 145, y, -1, 20, App.mF9, true, this, null);
	  mTel = gui.makeJTextField(x += mTelTxt.getWidth()+5, y, 100, 20, App.mF9, true, this, null, null);
      // mAdrBok
	  s = getText(22);
	  mAdrBokTxt = gui.makeJLabel(s, x = 10, y += 25, -1, 20, App.mF9, true, this, null);
      mAdrBok = gui.makeJComboBox(x += mAdrBokTxt.getWidth()+5, y, 235, 18, App.mF9, false, true, this, null, null);
      mAdrBok.addItem("");
      mAdrBok.addActionListener((e)->adressbokSelected());
      // The shared address book is created on first use and then reused by later dialogs.
      if (StatFunc.mAdressBok == null) StatFunc.mAdressBok = new rasAdressBok("", false);
      mAdrbokData = StatFunc.mAdressBok.exportData();
      for (int i = 0; i < mAdrbokData.countRows(); i++)
        mAdrBok.addItem(mAdrbokData.getField(i, 3));
      // remove, add, save
	  mRemove = gui.makeJButton("Ta bort", x = 130, y += 22, 70, 18, App.mF9, false, this, null, null);
	  mRemove.addActionListener((e)->
        { mNamn.setText("");
          addKontaktItem();
          updateKontaktList(mResultMeny, dataStr, false);
        } );
	  mAdd = gui.makeJButton("Addera", x += 70, y, 70, 18, App.mF9, true, this, null, null);
	  mAdd.addActionListener((e)->
	    {  addKontaktItem();
	       updateKontaktList(mResultMeny, dataStr, false);
	    } );
	  s = App.localize(R_string.R.SAVE);
	  mSave = gui.makeJButton(s, x += 70, y, 70, 18, App.mF9, true, this, null, null);
	  mSave.addActionListener((e)->
	    { addKontaktItem();
	      saveKontaktData();
	    } );
	  // The placement set here from the initial dialog size is replaced by resizeWindow.
	  mAnv = gui.makeJLabel("", getWidth()-310, getHeight()-50, 300, 18, App.mF9, true, this, null);
	  mAnv.setHorizontalAlignment(JLabel.RIGHT);
	  // The timestamp is cut to its first 16 characters before the user field is appended.
	  if ((ps = findData("tstamp")).length() > 16) ps = ps.substring(0,16);
	  mAnv.setText(ps+"  "+findData("anv"));
	  updateKontaktList(mResultMeny, dataStr, true);
	  resizeWindow();
	  gui.centerOnScreen(this);
	  addWindowListener(new WindowListener()
	  { public void windowOpened    (WindowEvent e){}
	    // Closing the window discards edits, because only the Save button calls saveKontaktData.
	    public void windowClosing   (WindowEvent e){ dispose(); }
	    public void windowClosed    (WindowEvent e){}
	    public void windowIconified (WindowEvent e){}
	    public void windowDeiconified(WindowEvent e){}
	    public void windowActivated (WindowEvent e){}
	    public void windowDeactivated(WindowEvent e){}
	  });
	  setVisible(true);
	}
	
	/**
	 * Lays the widgets out again after the contents change. Minimum widths are 120 for the chooser
	 * or label, 270 for the result menu and 135 for each field. The buttons are right-aligned to
	 * the further right edge of the phone field or the result menu.
	 */
	private void resizeWindow()
	{ int w, w1, x;
	  if (mLabel.isVisible())
	  { w1 = gui.findTextLength(mLabel.getText(), mLabel.getFont())+10;
	    if (w1 < 120) w1 = 120;
	    mLabel.setSize(w1, mLabel.getHeight());
	    x = mLabel.getX() + mLabel.getWidth() + 10;
	  }
	  else
	  { gui.adjustJComboBoxWidth(mChoice);
	    w = mChoice.getWidth();
	    if (w < 120) mChoice.setSize(120, mChoice.getHeight());
	    x = mChoice.getX() + mChoice.getWidth() + 10;
	  }
	  gui.adjustJComboBoxWidth(mResultMeny);
	  w = mResultMeny.getWidth();
	  if (w < 270) w = 270;
	  mResultMeny.setLocation(x, mResultMeny.getY());
	  mResultMeny.setSize(w, mResultMeny.getHeight());
	  int partW[] = getPartMaxW();
	  w = partW[0]+10;
	  if (w < 135) w = 135;
	  mNamn.setSize(w, mNamn.getHeight());
	  mTelTxt.setLocation(mNamn.getX() + mNamn.getWidth() + 10, mTelTxt.getY());
	  mTel.setLocation(mTelTxt.getX() + mTelTxt.getWidth() + 5, mTelTxt.getY());
	  w = partW[1]+10;
	  if (w < 135) w = 135;
	  mTel.setSize(w, mTel.getHeight());
	  w = mTel.getX() + mTel.getWidth();
	  int w2 = mResultMeny.getX() + mResultMeny.getWidth();
	  if (w2 > w) w = w2;
	  x = w - mRemove.getWidth() - mAdd.getWidth() - mSave.getWidth();
	  mRemove.setLocation(x, mRemove.getY());
	  mAdd.setLocation(x += mRemove.getWidth(), mAdd.getY());
	  mSave.setLocation(x += mAdd.getWidth(), mSave.getY());
	  mAnv.setLocation(mSave.getX() + mSave.getWidth() - 300, mSave.getY() + 20);
	  // The dialog is 25 pixels wider than that right edge and 40 pixels taller than the bottom of
	  // the user label.
	  setSize(w + 25, mAnv.getY() + mAnv.getHeight() + 40);
	  gui.centerOnScreen(this);
	}
	
	/**
	 * Returns the widest name and phone text in pixels over entries 1 to count-1, skipping the
	 * blank item at 0.
	 */
	private int[] getPartMaxW()
	{ int retur[] = new int[2];
	  int w;
      for (int i = 1; i < mResultMeny.getItemCount(); i++)
      { String[] parts = extractDataParts(i, dataStr);
        w = gui.findTextLength(parts[1], mNamn.getFont());
        if (w > retur[0]) retur[0] = w;
        w = gui.findTextLength(parts[2], mTel.getFont());
        if (w > retur[1]) retur[1] = w;
      }
      return retur;
	}
	
	public static String getText(int z)
	{ String langStr = App.langStr;
	  switch(z)
	  {
	    case 1: if (langStr.equals("SWE")) return "Lägg till kontaktperson";
	            else return "Add contact"; 
	    case 2: if (langStr.equals("SWE")) return "Koordinator";
	    	    else return "Coordinator";
	    case 3: if (langStr.equals("SWE")) return "IVA-läkare";
        	    else return "ICU doctor";
	    case 4: if (langStr.equals("SWE")) return "Sjuksköterska";
    		    else return "Nurse";
	    case 5: if (langStr.equals("SWE")) return "Uttagsjour";
		        else return "Harvest dr";
	    case 6: if (langStr.equals("SWE")) return "Kontakt tp-lab";
		        else return "Contact tp lab";
	    case 7: if (langStr.equals("SWE")) return "Kontakt virologen";
		        else return "Contact virology";
	    
	    case 8: if (langStr.equals("SWE")) return "Njurbakjour";
		        else return "Kidney consultant";
	    case 9: if (langStr.equals("SWE")) return "Leverbakjour";
		        else return "Liver consultant";
	    case 10: if (langStr.equals("SWE")) return "Lever anestesiolog";
	             else return "Liver anestheologist";
	    case 11: if (langStr.equals("SWE")) return "Thorax uttagsjour";
	             else return "Thorax harvest dr";
	    case 12: if (langStr.equals("SWE")) return "Thorax bakjour";
	             else return "Thoracic consultant";
	    case 13: if (langStr.equals("SWE")) return "Thorax anestesiolog";
	             else return "Thoracic anestheologist";
	    
	    case 15: if (langStr.equals("SWE")) return "Kontaktpersoner";
    	         else return "Contact persons";
	    case 20: if (langStr.equals("SWE")) return "Namn:";
   	             else return "Name:";
	    case 21: if (langStr.equals("SWE")) return "Tel/sökare:";
	             else return "Phone/beeper:";
	    case 22: if (langStr.equals("SWE")) return "Adressboken:";
	             else return "Address book:";
	    
	    case 50: if (langStr.equals("SWE")) return "Lägg till ny";
	    	    else return "Add new";
	    
	    case 100: if (langStr.equals("SWE")) return "Kontakter";
                  else return "Contacts";
	    default: return "";
      }
	}
	
	
} // end of class EditKontakter
