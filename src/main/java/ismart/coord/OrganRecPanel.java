package ismart.coord;

import com.itextpdf.text.Paragraph;

import ismart.admin.DbEnhetPanel;
import ismart.app.App;
import ismart.base.iSmartPics;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.crypt;
import obderio.db;
import obderio.gui;

public class OrganRecPanel extends rasPanel implements KeyListener	{
private static final long serialVersionUID = 6801631486299248270L;

  String organ = "";
  int sidNo = -1;
  boolean ownsOrgan = false;

	String [] cols = new String[] {""};
	AdPanelBas mPar;
	rasDataDescriptor datadesc;

  int dataRow = -1;
  int guiX, guiY;
  int maxX = 0, maxY = 0;
	int mX, mY;
  JLabel mSidaTxt = null;
  JLabel mRecipScnrTxt = null;
  JLabel mPnrTxt = null;
  JLabel mEnhetTxt = null;
  JLabel blodTxt = null;
  JLabel infTxt = null;
  JLabel xtestWaitTxt = null;
  JLabel xtestToTxt = null;
  JLabel xtestSvarTxt = null;
  JLabel mUidTxt=null, mAnvTxt=null;
  JLabel ABOTxt = null;
  JTextField mRecipScnr = null;
  JTextField mPnr = null;
  JTextField xtestTo = null;
  JComboBox<String> mSida = null;
  JComboBox<String> mRecipEnhet = null;
  JComboBox<String> mTransport = null;
  JCheckBox transportTyp = null, proverMed = null;
  JCheckBox [] mRecipBox;
	rasTidpunkt [] mRecipTidp;
	JPanel tiderPanel = null;
	JLabel [] mTiderTxt;
	JTextField [] mTider;
  ButtonGroup grBlod = null, grInf = null;
  ButtonGroup grXtest = null, grXsvar = null, grABO = null;
  JRadioButton blodJa = null, blodNej = null;
  JRadioButton infJa = null, infNej = null;
  JRadioButton xtestJa = null, xtestNej = null;
  JRadioButton xtestNeg = null, xtestPos = null;
  JRadioButton ABOJa = null, ABONej = null;
  JTextArea mKomm = null;
  JScrollPane sc1 = null;
  JButton mSave = null, mPrint=null;

	protected void init(String title)	{
    setLocation(mX, mY);
    setLayout(null);

    if (title.length() > 0)	{
			TitledBorder bord = BorderFactory.createTitledBorder(title);
			bord.setTitleFont(App.mF10b);
			setBorder(bord);
		}

    mRecipBox = new JCheckBox [cols.length];
		mRecipTidp = new rasTidpunkt[cols.length];
  }

  protected int findDataRow() {
    int rows = datadesc.countChildRows("PU.dbo.ddonor_organ");
    for (int i = 0; i < rows; i++) {
      if (datadesc.findChildData("organ",  "PU.dbo.ddonor_organ",i).equals(organ) &&
          datadesc.findChildData("number", "PU.dbo.ddonor_organ",i).equals(String.valueOf(sidNo))	) {
        return i;
      }
    }
    return -1;
  }

  public boolean _testOwner() {
    return App.testOwner((String)mRecipEnhet.getSelectedItem(), mPar.isGuestDB);
  }

  public void _showData() {
  	ownsOrgan = App.testOwner("", mPar.isGuestDB);

    if (dataRow != -1) {
      String ownerDB = datadesc.findChildData("ownerDB", "PU.dbo.ddonor_organ",dataRow);
      ownsOrgan = App.testOwner(ownerDB, mPar.isGuestDB);

      if (mRecipEnhet != null)
        mRecipEnhet.setSelectedItem(ownerDB);

      if (mRecipScnr != null)
        mRecipScnr.setText(datadesc.findChildData("scnr", "PU.dbo.ddonor_organ",dataRow));
      if (mPnr != null)
      	mPnr.setText(ownsOrgan ? datadesc.findChildData("pnr", "PU.dbo.ddonor_organ",dataRow) : "");
      if (mSida != null) {
        String ps = datadesc.findChildData("sin_dx", "PU.dbo.ddonor_organ",dataRow);
        if (ps.length() > 0 && ps.charAt(0)=='S')
          mSida.setSelectedIndex(1);
        else if (ps.length() > 0 && ps.charAt(0)=='D')
          mSida.setSelectedIndex(2);
        else
          mSida.setSelectedIndex(0);
      }

		  //------------ Transporttyp --------------
      if (transportTyp != null) {
      	String ps = datadesc.findChildData("transport", "PU.dbo.ddonor_organ",dataRow);
      	transportTyp.setSelected(ps.length() > 0);
      	int z = ps.length() == 0 ? 0 : Integer.parseInt(ps);
      	if (mTransport != null) {
      		mTransport.setSelectedIndex(z);
      		mTransport.setEnabled(transportTyp.isSelected());
      	}
      }

      //------------------ Alla check-boxar + tid -------------------
      for (int i=0; i < cols.length; i++)	{
        String ps = datadesc.findChildData(cols[i], "PU.dbo.ddonor_organ",dataRow);
        if (mRecipBox[i] != null)
        	mRecipBox[i].setSelected(ps.length() > 0);
        if (mRecipTidp[i] != null)
        	mRecipTidp[i].showData(ps);
      }

      if (blodJa != null) {
        String ps = datadesc.findChildData("bltransf", "PU.dbo.ddonor_organ",dataRow);
        grBlod.clearSelection();
        blodJa.setSelected(ps.equals("J"));
        blodNej.setSelected(ps.equals("N"));
      }
      if (infJa != null) {
        String ps = datadesc.findChildData("inf", "PU.dbo.ddonor_organ",dataRow);
        grInf.clearSelection();
        infJa.setSelected(ps.equals("J"));
        infNej.setSelected(ps.equals("N"));
      }
      if (ABOJa != null) {
        String ps = datadesc.findChildData("AB0incomp", "PU.dbo.ddonor_organ",dataRow);
        grABO.clearSelection();
        ABOJa.setSelected(ps.equals("J"));
        ABONej.setSelected(ps.equals("N"));
      }
      if (xtestJa != null) {
        String ps = datadesc.findChildData("waitXtest", "PU.dbo.ddonor_organ",dataRow);
        grXtest.clearSelection();
        xtestJa.setSelected(ps.equals("J"));
        xtestNej.setSelected(ps.equals("N"));
        updateXtest();
      }
      if (xtestTo != null) {
        String ps = datadesc.findChildData("xtestTo", "PU.dbo.ddonor_organ",dataRow);
        ps = db.restoreMacString (ps);
        xtestTo.setText(ps);
      }
      if (xtestNeg != null) {
        String ps = datadesc.findChildData("xtestSvar", "PU.dbo.ddonor_organ",dataRow);
        grXsvar.clearSelection();
        xtestNeg.setSelected(ps.equals("N"));
        xtestPos.setSelected(ps.equals("P"));
      }
      if (proverMed != null)	{
        String ps = datadesc.findChildData("testsIncluded", "PU.dbo.ddonor_organ",dataRow);
        proverMed.setSelected(ps.length() > 0 && ps.charAt(0) == 'J');
      }

      //-------------------- Kommentar ----------------
      if (mKomm != null)	{
        String ps = datadesc.findChildData("komm", "PU.dbo.ddonor_organ",dataRow);
        mKomm.setText(rasDB.demaskTabReturn(db.restoreMacString(ps)));
        mKomm.setCaretPosition(0);
      }

      //----------- Anv + tidsstämpel, UID
      if (mAnvTxt != null) {
        String ps = datadesc.findChildData("tstamp", "PU.dbo.ddonor_organ",dataRow);
        if (ps.length() > 16) ps = ps.substring(0,16);
        ps = datadesc.findChildData("anv", "PU.dbo.ddonor_organ",dataRow) + " " + ps ;
        mAnvTxt.setText(ps);
      }
      if (mUidTxt != null)
      	mUidTxt.setText("#"+datadesc.findChildData("uid", "PU.dbo.ddonor_organ",dataRow));

    }	else
      clearGUI();

    boolean maySave = ownsOrgan && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) && !Roles.findRoles(Roles.ROLES.IVA);
    if (mSave != null)
    	mSave.setEnabled(App.isMaster() ? true : maySave);
    if (mPrint != null)
    	mPrint.setEnabled(App.isMaster() ? true : maySave);
  }

  public void saveOrganRecipData() {
  	String s = "";
  	if (organ.equals("MU"))
  		s = ((MultiorganRecKoordPanel)this).updateOrganRecipData();
  	else if (organ.equals("KI"))
  		s =  ((NjurRecKoordPanel)this).updateOrganRecipData();
  	else if (organ.equals("LI"))
  		s = ((LeverRecKoordPanel)this).updateOrganRecipData();
  	else if (organ.equals("HJ"))
  		s = ((HeartRecKoordPanel)this).updateOrganRecipData();
  	else if (organ.equals("LU"))
  		s = ((LungRecKoordPanel)this).updateOrganRecipData();
  	_saveOrganRecipData(s);
  }

  public void _saveOrganRecipData(String pp) {
  	String ps;
  	String s = pp;

  	if (mRecipScnr != null) {
  		s = datadesc.childUpdSQLstr_str(s, "scnr", mRecipScnr.getText().trim(), "PU.dbo.ddonor_organ", dataRow);
  	}

  	if (mRecipEnhet != null) {
  		s = datadesc.childUpdSQLstr_str(s, "ownerDB", (String)mRecipEnhet.getSelectedItem(), "PU.dbo.ddonor_organ", dataRow);
  	}

  	if (mPnr != null) {
  		s = datadesc.childUpdSQLstr_str(s, "pnr", mPnr.getText().trim(), "PU.dbo.ddonor_organ", dataRow);
  	}

  	if (mSida != null) {
      int z = mSida.getSelectedIndex();
      ps = "";
      if (z==1)
        ps = "S";
      else if (z==2)
        ps = "D";
      s = datadesc.childUpdSQLstr_str(s, "sin_dx", ps, "PU.dbo.ddonor_organ", dataRow);
    }

  	if (mTransport != null) {
  		int z = mTransport.getSelectedIndex();
  		ps = z == 0 ? "" : String.valueOf(z);
  		s = datadesc.childUpdSQLstr_str(s, "transport", ps, "PU.dbo.ddonor_organ", dataRow);
  	}

		for (int i=0; i < cols.length; i++)	{
			if (mRecipTidp[i] != null)
				s = mRecipTidp[i].testTidpunktUpdate(s,datadesc.findChildData(cols[i], "PU.dbo.ddonor_organ",dataRow),cols[i]);
		}

  	if (blodJa != null) {
  		ps = "";
  		if (blodJa.isSelected())
  			ps = "J";
  		else if (blodNej.isSelected())
  			ps = "N";
  		s = datadesc.childUpdSQLstr_str(s, "bltransf", ps, "PU.dbo.ddonor_organ", dataRow);
  	}
  	if (infJa != null) {
  		ps = "";
  		if (infJa.isSelected())
  			ps = "J";
  		else if (infNej.isSelected())
  			ps = "N";
  		s = datadesc.childUpdSQLstr_str(s, "inf", ps, "PU.dbo.ddonor_organ", dataRow);
  	}
  	if (ABOJa != null) {
  		ps = "";
  		if (ABOJa.isSelected())
  			ps = "J";
  		else if (ABONej.isSelected())
  			ps = "N";
  		s = datadesc.childUpdSQLstr_str(s, "AB0incomp", ps, "PU.dbo.ddonor_organ", dataRow);
  	}
  	if (xtestJa != null)  {
  		ps = "";
  		if (xtestJa.isSelected())
  			ps = "J";
  		else if (xtestNej.isSelected())
  			ps = "N";
  		s = datadesc.childUpdSQLstr_str(s, "waitXtest", ps, "PU.dbo.ddonor_organ", dataRow);
  	}
  	if (xtestNeg != null) {
  		ps = "";
  		if (xtestNeg.isSelected())
  			ps = "N";
  		else if (xtestPos.isSelected())
  			ps = "P";
  		s = datadesc.childUpdSQLstr_str(s, "xtestSvar", ps, "PU.dbo.ddonor_organ", dataRow);
  	}

  	if (xtestTo != null)	{
      ps = db.adjustMacString(xtestTo.getText());
  	 	s = datadesc.childUpdSQLstr_str(s, "xtestTo", ps, "PU.dbo.ddonor_organ", dataRow);
  	}
  	if (proverMed != null)	{
      s = datadesc.childUpdSQLstr_str(s, "testsIncluded", proverMed.isSelected() ? "J" : "", "PU.dbo.ddonor_organ", dataRow);
  	}
  	if (mKomm != null) {
  		ps = db.adjustMacString(rasDB.maskTabReturn(mKomm.getText()));
  	 	s = datadesc.childUpdSQLstr_str(s, "komm", ps, "PU.dbo.ddonor_organ", dataRow);
  	}

    if (s.length() == 0 || organ.length() == 0)
    	return;

    s = s + ",anv='" + App.getFullUser() + "',tstamp=(select getdate()),cc=cc+1 ";
	  String selstr = " where id=" + mPar.curId + " and organ='" + organ + "' and number='" + String.valueOf(sidNo) + "'";
		String sstr = "select id from PU.dbo.ddonor_organ" + selstr;
	  String p1 = "if not exists (" + sstr +") insert into PU.dbo.ddonor_organ (id,organ,number,cc) values (" + mPar.curId + ",'" + organ + "','";
	  p1 += String.valueOf(sidNo);
	  p1 += "',1)";
	  String p2 = "update PU.dbo.ddonor_organ set " + s + selstr;
	  String p3 = "update PU.dbo.ddonor_bas set cc=cc+1 where id="+mPar.curId;

	  String sndstr = "SQLLIST\u0001" + p1 + '\u0002' + '\u0001' + p2 + '\u0002' + '\u0001' + p3 + '\u0002';
	  String retur = App.sendDatabase(sndstr);
	  db.ERROR_multi(retur, true);

	  // uppdatera panelen:
	  mPar.getData();
    mPar.showData();

  }

  public String _makePlanTiderUpd() {
    String ps;
    String s = "";
  	if (mTider[0] != null) {
  		ps = db.adjustMacString(mTider[0].getText());
  		if (ps.length() > 0)
  			s = s + "ANTID:" + ps + '#';
  	}
  	if (mTider[1] != null) {
  		ps = db.adjustMacString(mTider[1].getText());
  		if (ps.length() > 0)
  			s = s + "RADTID:" + ps + '#';
  	}
  	if (mTider[2] != null)	{
  		ps = db.adjustMacString(mTider[2].getText());
  		if (ps.length() > 0)
  			s = s + "KIRTID:" + ps + '#';
		}
  	return s;
  }

  public static String extractOrganData(String label, String data) {
    int z = data.indexOf(label);
    if (z == -1)
      return "";

    int z2 = data.indexOf('#', z + label.length());
    if (z2 == -1)
      return data.substring(z + label.length());
    else
      return data.substring(z + label.length(), z2);
  }

	//======================================================================
	//
	//												LAY OUT CONTROLS
	//
	//======================================================================

  protected int makeSidaMenu(int x, int y) {
  	if (x >= 0) guiX = x;
  	if (y >= 0) guiY = y;
    mSidaTxt = gui.makeJLabel(getText(14),guiX,guiY,-1,18,App.mF9, false, this,null); //Sida:
  	mSida = gui.makeJComboBox(new String[]{"",getText(15),getText(16)},guiX+=mSidaTxt.getWidth()+5,guiY,55,18,App.mF9,false,false,this,null,null);
  	gui.adjustJComboBoxWidth(mSida);
  	updateMax(mSida);
  	return mSida.getY()+mSida.getHeight();
  }

  protected int makeScnrGUI(int x, int y) {
  	if (x >= 0) guiX = x;
  	if (y >= 0) guiY = y;

  	mRecipScnrTxt = gui.makeJLabel(getText(10),guiX,guiY,-1,18,App.mF9, false, this,null); //Scandianummer
  	mRecipScnr = gui.makeJTextField(x+=mRecipScnrTxt.getWidth()+5,y,60,18,App.mF9,false,this,null,null);

  	mPnrTxt = gui.makeJLabel(getText(12),x+=mRecipScnr.getWidth()+20,guiY,-1,18,App.mF9, false, this,null); //Pnr:
  	mPnr = gui.makeJTextField(x+=mPnrTxt.getWidth()+5,y,105,18,App.mF9,false,this,null,null);
  	updateMax(mPnr);
  	return mRecipScnr.getY()+mRecipScnr.getHeight();
  }

  protected int makeEnhetMenu(int x, int y) {
  	if (x >= 0) guiX = x;
  	if (y >= 0) guiY = y;
  	mEnhetTxt = gui.makeJLabel(getText(11),guiX,guiY,-1,18,App.mF9, false, this,null); //Tx enhet:
  	mRecipEnhet = gui.makeJComboBox(guiX+=mEnhetTxt.getWidth()+5,guiY,55,18,App.mF9,false,false,this, null,null);
  	mRecipEnhet.addItem("");

  	if (organ.equals("HJ") || organ.equals("LU")) {
  		mRecipEnhet.addItem("LU");
  		mRecipEnhet.addItem("GB");
  	}

  	else {
	  	if (App.mDbs == null)
  			App.mDbs = DbEnhetPanel.getDBs();
	  	for (int i = 0; App.mDbs != null && i < App.mDbs.length ; i++) {
	  		String ps = App.mDbs[i];
	  		if (!ps.equals("PU"))
	  			mRecipEnhet.addItem(ps);
	  	}
  	}
  	updateMax(mRecipEnhet);
  	return mRecipEnhet.getY()+mRecipEnhet.getHeight();
  }

  protected int makeTransportMenu(int x, int y) {
  	String text = getText(49); //Transport:
  	x = 10;
  	transportTyp = gui.makeJCheckBox(text, x, y, -1, 18,App.mF9,false,this,this,null);

  	transportTyp.addActionListener(e -> {
  			boolean b=transportTyp.isSelected();
				mTransport.setEnabled(b);
				if (!b) mTransport.setSelectedIndex(0);
			});

    mTransport = OrganRecPanel.makeTransportMenu(this,x+transportTyp.getWidth()+5,y,null);
    return mTransport.getY()+mTransport.getHeight();
  }

  public static JComboBox<String> makeTransportMenu(rasPanel p, int x, int y, ItemListener list) {
  	JComboBox<String> box = gui.makeJComboBox(x,y,55,18,App.mF2,false,false,p,list,null);
  	box.addItem("");
  	for (int i = 0; i < 8; i++)
  		box.addItem(getText(50+i));  // texterna 50 - 57
  	box.setMaximumRowCount(15);
  	gui.adjustJComboBoxWidth(box);
  	return box;
  }

	protected int makeTidpGUI(int start, int stop, int x, int y)	{

		if (stop == -1)  stop = cols.length;
		int no = stop-start;

		if (no < 1)  return -1;
		guiX = x;  guiY = y;

		String [] strs = new String[no];
		for (int i=0; i < no; i++)
			strs[i] = findText(cols[start+i]);
		int maxX = gui.findLongestText(strs,App.mF9);

		for (int i=start; i < stop; i++)	{
			mRecipBox[i] = gui.makeJCheckBox(findText(i),guiX,guiY,-1,18,App.mF9,false,this, null, null);
			mRecipBox[i].addActionListener(e -> updateRecipBoxes(e.getSource()));

			mRecipTidp[i] = new rasTidpunkt("",true,guiX+maxX+25,guiY,this,App.mF9, null);
			guiY += 18;
		}
		Component c = mRecipTidp[stop-1];
		updateMax(c);
		return c.getY()+c.getHeight();
	}

  protected int makeBlodtransfusion(int x, int y) {
  	if (x >= 0) guiX = x;
  	if (y >= 0) guiY = y;
  	blodTxt = gui.makeJLabel(getText(34),guiX,guiY,-1,18,App.mF9, false, this,null); //"Blodtransfusion senaste 3 mån",
  	grBlod = new ButtonGroup();
  	blodJa = gui.makeJRadioButton(App.localize(R_string.R.YES),guiX+=blodTxt.getWidth()+5,guiY,-1,18,App.mF9,false,grBlod, this,this,null);
  	blodNej = gui.makeJRadioButton(App.localize(R_string.R.NO),guiX+=blodJa.getWidth(),guiY,-1,18,App.mF9,false,grBlod,this,this,null);
  	updateMax(blodNej);
  	return blodNej.getY()+blodNej.getHeight();
  }

  protected int makeAktInf(int x, int y) {
  	if (x >= 0) guiX = x;
  	if (y >= 0) guiY = y;
  	infTxt = gui.makeJLabel(getText(35),guiX,guiY,-1,18,App.mF9, false, this,null); //"Infektion/feber",
  	grInf = new ButtonGroup();
  	infJa = gui.makeJRadioButton(App.localize(R_string.R.YES),guiX+=infTxt.getWidth()+5,guiY,-1,18,App.mF9,false,grInf, this,this,null);
  	infNej = gui.makeJRadioButton(App.localize(R_string.R.NO),guiX+=infJa.getWidth(),guiY,-1,18,App.mF9,false,grInf,this,this,null);
  	updateMax(infNej);
  	return infNej.getY()+infNej.getHeight();
  }

  protected int makeABO(int x, int y) {
  	if (x >= 0) guiX = x;
  	if (y >= 0) guiY = y;
  	ABOTxt = gui.makeJLabel(getText(37),guiX,guiY,-1,18,App.mF9, false, this,null); //"ABO-inkompatibel tx:",
  	grABO = new ButtonGroup();
  	ABOJa = gui.makeJRadioButton(App.localize(R_string.R.YES),guiX+=ABOTxt.getWidth()+5,guiY,-1,18,App.mF9,false,grABO, this,this,null);
  	ABONej = gui.makeJRadioButton(App.localize(R_string.R.NO),guiX+=ABOJa.getWidth(),guiY,-1,18,App.mF9,false,grABO,this,this,null);
  	updateMax(ABONej);
  	return ABONej.getY()+ABONej.getHeight();
  }


  protected int makeXtest(int x, int y, boolean inclTxt, boolean tworows) {
  	if (x >= 0) guiX = x;
  	if (y >= 0) guiY = y;
  	xtestWaitTxt = gui.makeJLabel(getText(30),guiX,guiY,-1,18,App.mF9, false, this,null); //Invänta akut X-test
  	grXtest = new ButtonGroup();
  	xtestJa = gui.makeJRadioButton(App.localize(R_string.R.YES),guiX+=xtestWaitTxt.getWidth()+5,guiY,-1,18,App.mF9,false,grXtest, this,this,null);
  	xtestNej = gui.makeJRadioButton(App.localize(R_string.R.NO),guiX+=xtestJa.getWidth(),guiY,-1,18,App.mF9,false,grXtest,this,this,null);

  	xtestJa.addActionListener(e -> updateXtest());
  	xtestNej.addActionListener(e -> updateXtest());

  	if (inclTxt) {
  		guiX = tworows ? xtestWaitTxt.getX()+10 : guiX+xtestNej.getWidth()+5;
  		if (tworows) y += 20;
	  	xtestToTxt = gui.makeJLabel(getText(36),guiX,y,-1,18,App.mF9, false, this,mLabels);
	  	xtestTo = gui.makeJTextField(guiX+=xtestToTxt.getWidth()+5,y,140,18,App.mF9,false,this,null,mTextFields);
	  	updateMax(xtestTo);
	  	return xtestTo.getY()+xtestTo.getHeight();
  	}

  	updateMax(xtestNej);
  	return xtestNej.getY()+xtestNej.getHeight();
  }

  protected int makeXtestSvar(int x, int y) {
  	if (x >= 0) guiX = x;
  	if (y >= 0) guiY = y;

  	xtestSvarTxt = gui.makeJLabel(getText(38),guiX,guiY,-1,18,App.mF9, false, this,null); //"Korstest/Crossmatch svar:",
  	grXsvar = new ButtonGroup();

  	xtestNeg = gui.makeJRadioButton(getText(17),guiX+=xtestSvarTxt.getWidth()+5,guiY,-1,20,App.mF9,false,grXsvar, this, null, null);
  	xtestPos = gui.makeJRadioButton(getText(18),guiX+=xtestNeg.getWidth(),guiY,-1,20,App.mF9,false,grXsvar,this,null,null);


  	updateMax(xtestPos);
  	return xtestPos.getY()+xtestPos.getHeight();
  }

  protected int makeSamples(int x, int y) {
  	if (x >= 0) guiX = x;
  	if (y >= 0) guiY = y;
  	proverMed = gui.makeJCheckBox (getText(32),guiX, guiY,-1,18,App.mF9,false,this,this,null);
  	updateMax(proverMed);
  	return proverMed.getY()+proverMed.getHeight();
  }

  protected int makeKommentar(int x, int y, int h) {
  	 if (x >= 0) guiX = x;
  	 if (y >= 0) guiY = y;

  	 int w = maxX - guiX;
     if (h == -1)  h = 82;

     //--- Sektion: Kommentar ----
     mKomm = gui.makeJTextArea(0,0,0,0,App.mF10,false,this,false,null);
     mKomm.setLineWrap(true);
     mKomm.setWrapStyleWord(true);
     sc1 = new JScrollPane(mKomm);
     JPanel pan = gui.makeJPanel(guiX,guiY,w,h,null,this,'B');
     pan.add(sc1);

     updateMax(pan);
     return pan.getY() + pan.getHeight();
	}

  protected int makePlanTider(int x, int y,boolean anest, boolean radiol, boolean kir)  {
    if (x >= 0) guiX = x;
    if (y >= 0) guiY = y;

    TitledBorder bord = BorderFactory.createTitledBorder(getText(130));
    bord.setTitleFont(App.mF9);
    tiderPanel = gui.makeJPanel(x,y,100,35,bord,this,'n');
    tiderPanel.setEnabled(false);
		int zx = gui.findLongestText(new String[] {getText(131),getText(132),getText(133),getText(134)},App.mF9)+5;
    mTiderTxt = new JLabel [4];  //Anest, Radiol, Kir, TotalTid
    mTider = new JTextField [4];
    y = 0;

    for (int i=0; i < 4; i++)	{
      if (i==0 && !anest) {
      	mTiderTxt[i]=null;  mTider[i] = null;   //anest
      } else if (i==1 && !radiol) {
      	mTiderTxt[i]=null;  mTider[i] = null;   //radiol
      } else if (i==2 && !kir) {
      	mTiderTxt[i]=null;  mTider[i] = null;   //kir
      } else {
      	mTiderTxt[i] = gui.makeJLabel(getText(131+i),x=15,y+=22,-1,20,App.mF9,false,tiderPanel,null);
      	mTider[i] = gui.makeJTextField(x+=zx,y,i<3 ? 130: 140,20,App.mF9,false,tiderPanel,null,null);
      	if (i < 3)  mTider[i].addKeyListener(this);   //uppdatera total-tiden
      }
    }
    tiderPanel.setSize(mTider[3].getX()+mTider[3].getWidth()+15, mTider[3].getY()+mTider[3].getHeight()+10);
    updateMax(tiderPanel);
    return tiderPanel.getY()+tiderPanel.getHeight();
  }

  protected void makeSaveUidUser() {
    //--- UID, Spara -----
    mSave = gui.makeJButton(App.localize(R_string.R.SAVE),maxX-105,maxY+4,70,16,App.mF9,false,this,this, null);
    mSave.addActionListener(e -> saveOrganRecipData());
    ImageIcon icon = new ImageIcon(crypt.convertStringToBinary(iSmartPics.printBut));
    mPrint = new JButton(icon);
    mPrint.setLocation(mSave.getX()+75,mSave.getY());
    mPrint.setSize(28,25);
    add(mPrint);
    mPrint.addActionListener(e -> {
    	if (organ.equals("KI") && sidNo == 1)
      	mPar.flik06.sinKidney.printPdf();
      else if (organ.equals("KI") && sidNo == 2)
      	mPar.flik06.dxKidney.printPdf();
	  	else if (organ.equals("LI") && sidNo == 1)
	  		mPar.flik07.leverRecPanel.printPdf();
    	else if(organ.equals("LI") && sidNo == 2)
    		mPar.flik07.segmentRecPanel.printPdf();
    	else if (organ.equals("PA"))
    		mPar.flik08.pancreasRecPanel.printPdf();
    	else if (organ.equals("HJ"))
    		mPar.flik09.recipHeart.printPdf();
  		else if (organ.equals("LU") && sidNo == 1)
  			mPar.flik10.recipLung1.printPdf();
  		else if (organ.equals("LU") && sidNo == 2)
  			mPar.flik10.recipLung2.printPdf();
  		else if (organ.equals("MU"))
  			mPar.flik11.multiRecPanel.printPdf();
  	});
    setSize(maxX+10,mSave.getY()+mSave.getHeight()+20);


    mAnvTxt = gui.makeJLabel("",mSave.getX()-132,mSave.getY()+16,200,18,App.mF9,true,this,null);
    mAnvTxt.setHorizontalAlignment(SwingConstants.RIGHT);
    mUidTxt = gui.makeJLabel("",4,getHeight()-20,50,18,App.mF9,false,this,null);
  }


  protected void updateMax(Component c)	{
  	int x = c.getX() + c.getWidth();
  	if (x > maxX) maxX = x;
  	int y = c.getY() + c.getHeight();
  	if (y > maxY) maxY = y;
  }

  protected void updateXtest()	{
  	if (xtestTo == null || xtestToTxt == null) return;
  	xtestTo.setText("");
  	if (xtestJa.isSelected())
  		xtestToTxt.setText(getText(31)); //-svar till:
  	else if (xtestNej.isSelected())
  		xtestToTxt.setText(getText(36)); //-beslut av:
  }

  public void updateRecipBoxes(Object o)	{
 	  JCheckBox box = (JCheckBox)o;
 	  int i=0;
 	  for (i=0; i < mRecipBox.length; i++)
 		if (box == mRecipBox[i])
 	 		break;
 	  boolean b=mRecipBox[i].isSelected();
 	  mRecipTidp[i].doEnable(b);
 	  if (!b)
 	  	mRecipTidp[i].clearGUI();
 	  else	{
 	  	mRecipTidp[i].showToday();
 			mRecipTidp[i].focusTim();
		}
  }

  public void updateTidpLabel(int z, String s) {
  	if (z >= mRecipBox.length)	return;
  	mRecipBox[z].setText(s);
  	int len = gui.findTextLength(s,mRecipBox[z].getFont());
  	mRecipBox[z].setSize(len + 40,mRecipBox[z].getHeight());
  }

  public void updateTider()	{
  	int  minT = 0;
  	int  maxT = 0;
  	int [] t = null;
  	for (int i=0; i < 3; i++)	{
  		if (mTider[i] != null)	{
  			t=tider_extractTider(mTider[i].getText());
  			minT += t[0];
  			maxT += t[1];
			}
  	}
  	String s1 = tider_convertMinToStr(minT);
  	String s2 = tider_convertMinToStr(maxT);
  	if (!s1.equals(s2))
  		s1 = s1 + " - "+s2;
  	mTider[3].setText(s1);
  }

	private int [] tider_extractTider(String s) {
    int [] retur = new int [] {-1,-1};   //tillbaks: 1-2 tider
    //avgränsare: - till och
    int z=-1;
    String [] marks = {"-","till","och"};
    int i;
    for (i=0; i < marks.length; i++)	{
      z = s.indexOf(marks[i]);
      if (z != -1) break;
    }
    String s1 = z==-1 ? s : s.substring(0,z);
    String s2 = z==-1 ? "" : s.substring(z+marks[i].length());

    retur[0] = tider_extractMins(s1);
    retur[1] = tider_extractMins(s2);
    if (retur[1] == 0) retur[1] = retur[0];
    if (retur[0] > retur[1]) {
    	int k = retur[0];
    	retur[0] = retur[1];
    	retur[1] = k;
    }
    return retur;
  }

  private int tider_extractMins(String s) {
  	int m=0;
    int z = s.indexOf('t');
    if (z == -1)  z = s.indexOf('h');
    if (z != -1) {  // finns t, extrahera timmar=n*60 lagg pa minuter
      String s1 = s.substring(0,z);  //siffror
      s = s.substring(z+1);   //minuter
      s1 = db.removeNonNumbers(s1);
      if (s1.length() > 0)
        m = 60 * Integer.parseInt(s1);
    }
    s = db.removeNonNumbers(s);
    if (s.length() > 0)
      m += Integer.parseInt(s);
    return m;
  }

  private String tider_convertMinToStr(int t) {
		String s = "";
		if (t > 59) {
			s=String.valueOf(t/60)+"h ";
			s+=String.valueOf(t%60)+"min";
		} else
			s=String.valueOf(t)+"min";
		return s;
	}

	public ArrayList<Paragraph> getParagraphList() {
		String s1, ps;

		ArrayList<Paragraph>list = new ArrayList<>();
		s1 = "";
		if (mSida != null)	{
			s1 = getText(14); //side
			ps = datadesc.findChildData("sin_dx", "PU.dbo.ddonor_organ",dataRow);
			if (ps.length() > 0 && ps.charAt(0)=='S')
				s1 += "  "+getText(15); //vanster
			else if (ps.length() > 0 && ps.charAt(0)=='D')
				s1 += "  "+getText(16); //hoger
			s1 += "           ";

		}
    if (mRecipEnhet != null)	{
      s1 += getText(11) + " "+datadesc.findChildData("ownerDB", "PU.dbo.ddonor_organ",dataRow);
    }
		if (s1.length() > 0)
			rasPDFeditor.addParagraph(s1,list);

  	s1 = "";
  	if (mRecipScnr != null)	{
  		s1= getText(10) + "  " + datadesc.findChildData("scnr", "PU.dbo.ddonor_organ",dataRow);
  		s1 += "           ";
  	}
    if (mPnr != null)	{
      s1 += getText(12) + "  "	+ datadesc.findChildData("pnr", "PU.dbo.ddonor_organ",dataRow);
    }
    if (s1.length() > 0)
      rasPDFeditor.addParagraph(s1,list);

    if (cols.length > 0) {
      for (int i=0; i < cols.length; i++)	{
      	s1 = findText(cols[i]) + ":  ";
      	if (organ.equals("HJ") && (i==8 || i==9 || i==10 || i==15 || i==17))
      		s1 = swapPdfText(i, s1);
        String tstr = datadesc.findChildData(cols[i], "PU.dbo.ddonor_organ",dataRow);
        if (tstr.length() > 16) tstr = tstr.substring(0,16);
        s1 += tstr;

        rasPDFeditor.addParagraph(s1,list);
        if (i==1) { //transport
          s1 = getText(49);  //transport:
          ps = datadesc.findChildData("transport", "PU.dbo.ddonor_organ",dataRow);
          if (ps.length() > 0)
            ps = getText(49+Integer.parseInt(ps));
          rasPDFeditor.addParagraph(getText(49)+"  "+ps,list);
        }
      }
    }

    if (blodJa != null)	{
      rasPDFeditor.addParagraph(getText(34)+":  " +
      				rasPDFeditor.toJaNej(datadesc.findChildData("bltransf", "PU.dbo.ddonor_organ",dataRow)),list);
    }

    if (infJa != null)	{
      rasPDFeditor.addParagraph(getText(35)+":  " +
      				rasPDFeditor.toJaNej(datadesc.findChildData("inf", "PU.dbo.ddonor_organ",dataRow)),list);
    }

    if (ABOJa != null)	{
      rasPDFeditor.addParagraph(getText(37)+":  " +
      				rasPDFeditor.toJaNej(datadesc.findChildData("AB0incomp", "PU.dbo.ddonor_organ",dataRow)),list);
    }

    if (xtestJa != null) {
      rasPDFeditor.addParagraph(getText(30) + ":  " +
      				rasPDFeditor.toJaNej(datadesc.findChildData("waitXtest", "PU.dbo.ddonor_organ",dataRow)) +
      				"  "+getText(31) + "  " + db.restoreMacString(datadesc.findChildData("xtestTo", "PU.dbo.ddonor_organ",dataRow)),list);
    }

    if (xtestNeg != null) {
      rasPDFeditor.addParagraph(getText(38) + "  " +	rasPDFeditor.toJaNej(datadesc.findChildData("xtestSvar", "PU.dbo.ddonor_organ",dataRow)),list);
    }

    if (proverMed != null)	{
      rasPDFeditor.addParagraph(getText(32) + ":  " +
      				rasPDFeditor.toJaNej(datadesc.findChildData("testsIncluded", "PU.dbo.ddonor_organ",dataRow)),list);
    }

    if (mKomm != null)	{
      ps = db.restoreMacString(datadesc.findChildData("komm", "PU.dbo.ddonor_organ",dataRow));
			ps = db.demaskTabReturn(ps);
      rasPDFeditor.addParagraph(getText(33)+":  " + ps,list);
    }
    return list;
  }

  public String swapPdfText(int i, String s) {
  	return s;
  }
	//======================================================================
	//
	//												  CLEAR / DIMGUI
	//
	//======================================================================

	public void _dimGUI(boolean dim) {

  	setEnabled(!dim);
  	boolean oB = !dim && ownsOrgan;
  	for (int i=0; i < mRecipBox.length; i++) {
  		if (mRecipBox[i] != null)
  			mRecipBox[i].setEnabled(oB);
  		if (mRecipTidp[i] != null)
	  		mRecipTidp[i].doEnable(!dim && oB && mRecipBox[i].isSelected());
  	}

  	if (mSidaTxt != null)		mSidaTxt.setEnabled(!dim);
    if (mSida != null)			mSida.setEnabled(!dim && oB);
  	if (mRecipScnrTxt != null) 	mRecipScnrTxt.setEnabled(!dim);
  	if (mRecipScnr != null)		mRecipScnr.setEditable(!dim && oB);
  	if (mPnrTxt != null)		mPnrTxt.setEnabled(!dim);
  	if (mPnr != null)			mPnr.setEditable(!dim && oB);
    if (mEnhetTxt != null)		mEnhetTxt.setEnabled(!dim);
    if (mRecipEnhet != null)	mRecipEnhet.setEnabled(!dim && oB);

  	if (transportTyp != null) {
  		transportTyp.setEnabled(!dim && oB);
  		if (mTransport != null)
  			mTransport.setEnabled(oB && transportTyp.isSelected());
  	}

    if (blodTxt != null)		blodTxt.setEnabled(!dim && oB);
    if (blodJa != null)			blodJa.setEnabled(!dim && oB);
    if (blodNej != null)		blodNej.setEnabled(!dim && oB);

    if (infTxt != null)			infTxt.setEnabled(!dim && oB);
    if (infJa != null)			infJa.setEnabled(!dim && oB);
    if (infNej != null)			infNej.setEnabled(!dim && oB);

    if (ABOTxt != null)			ABOTxt.setEnabled(!dim && oB);
    if (ABOJa != null)			ABOJa.setEnabled(!dim && oB);
    if (ABONej != null)			ABONej.setEnabled(!dim && oB);

    if (xtestWaitTxt != null)	xtestWaitTxt.setEnabled(!dim && oB);
    if (xtestJa != null)		xtestJa.setEnabled(!dim && oB);
    if (xtestNej != null)		xtestNej.setEnabled(!dim && oB);
  	if (xtestSvarTxt != null)	xtestSvarTxt.setEnabled(!dim && oB);
    if (xtestNeg != null)		xtestNeg.setEnabled(!dim && oB);
    if (xtestPos != null)		xtestPos.setEnabled(!dim && oB);
    if (proverMed != null)		proverMed.setEnabled(!dim && oB);

    if (xtestWaitTxt != null)	xtestWaitTxt.setEnabled(!dim && oB);
    if (xtestToTxt != null)		xtestToTxt.setEnabled(!dim && oB);
    if (xtestTo != null)		xtestTo.setEditable(!dim && oB);

  	if (tiderPanel != null) {
  		tiderPanel.setEnabled(!dim && oB);
	    for (int i=0; i < mTider.length; i++) {
	      if (mTiderTxt[i] != null) {
	      	mTiderTxt[i].setEnabled(!dim && oB);
	      	if (i < mTider.length -1)
	      		mTider[i].setEditable(!dim && oB);
	      }
	    }
  	}

  	if (sc1 != null)			sc1.setEnabled(!dim && oB);
  	if (mKomm != null)			mKomm.setEditable(!dim && oB);
  	if (dim && mSave != null)	mSave.setEnabled(false);
  	if (dim && mPrint != null)	mPrint.setEnabled(false);
  }


	public void _clearGUI()	{

  	if (mRecipScnr != null)		mRecipScnr.setText("");
  	if (mPnr != null)			mPnr.setText("");
  	if (mSida != null)			mSida.setSelectedIndex(0);
  	for (int i=0; i < cols.length; i++)	{
  		if (mRecipBox[i] != null)	mRecipBox[i].setSelected(false);
  		if (mRecipTidp[i] != null)	mRecipTidp[i].showData("");
  	}
  	if (mRecipEnhet != null)	mRecipEnhet.setSelectedIndex(0);
  	if (mTransport != null)		mTransport.setSelectedIndex(0);
  	if (transportTyp != null)	transportTyp.setSelected(false);

  	if (grBlod != null)			grBlod.clearSelection();
  	if (grInf != null)			grInf.clearSelection();
  	if (grXtest != null)		grXtest.clearSelection();
  	if (grABO != null)			grABO.clearSelection();
  	if (proverMed != null)		proverMed.setSelected(false);
  	if (xtestTo != null)		xtestTo.setText("");
  	if (grXsvar != null)		grXsvar.clearSelection();

  	if (proverMed != null)		proverMed.setEnabled(false);
  	if (xtestWaitTxt != null)	xtestWaitTxt.setEnabled(false);
    if (mKomm != null)			mKomm.setText("");
    if (mUidTxt != null)		mUidTxt.setText("");
    if (mAnvTxt != null)		mAnvTxt.setText("");

		if (tiderPanel != null) {
			for (int i=0; i < mTider.length; i++)	{
				if (mTider[i] != null)
					mTider[i].setText("");
			}
			return;
		}
  }


  static Hashtable <String, String> translate = null;
	public static Hashtable <String, String> getTranslateHash(String dbPref) {
		if (translate == null) {
			translate = new Hashtable<String, String>();
			translate.put(App.getDB()+".dbo.ddonor_organ", "DONERADE ORGAN");
			App.addStandardTranslate(translate);
			//=============================
			translate.put("organ",  "ORGAN");
		  translate.put("number",  "NUMMER");
		  translate.put("sin_dx",  "SIDA");
		  translate.put("liv_seg",  "LEVERSEGMENT");
		  translate.put("ownerDB",  "DATABAS MOTTAGARE");
		  translate.put("rec_id",  "MOTTAGARENS ID");
		  translate.put("scnr",  "SCANDIA DONORNUMBER");
		  translate.put("xtestHLA",  "KORSTEST O HLA SKICKADE");
		  translate.put("waitXtest",  "INVÄNTA KORSTEST");
		  translate.put("xtestTo",  "KORSTESTSVAR TILL");
		  translate.put("xtestSvar",  "KORSTEST KLAR");
		  translate.put("testsIncluded",  "BLODPROVER MEDSKICKADE");
		  translate.put("dialys_form",  "DIALYS METOD");
		  translate.put("dialys_senast",  "DIALYS SENAST");
		  translate.put("inringd_tidp",  "INRINGD TID");
		  translate.put("hamtad_tidp",  "HÄMTAD TID");
		  translate.put("tsjh_tidp",  "TILL SJUKHUS TID");
		  translate.put("txavd_tidp",  "TILL TX-AVDELNING TID");
      translate.put("transport",  "TRANSPORTTYP");
		  translate.put("avdinfo_tidp",  "AVDELNINGEN INFORMERAD TID");
		  translate.put("pump",  "PUMP TYP");
		  translate.put("bltransf",  "BLODTRANSFUSION");
		  translate.put("inf",  "INFEKTION");
		  translate.put("AB0incomp", "ABO-INKOMPATIBEL");
		  translate.put("fastande",  "FASTANDE TID");
		  translate.put("opanmald",  "OP-ANMÄLD TID");
		  translate.put("tplabinfo_tidp",  "TPLAB INFORMERADE TID");
		  translate.put("transfmed_info",  "TRANSFUSIONSMED INFORMERADE TID");
		  translate.put("opinfo_tidp",  "OP-AVD INFORMERAD TID");
		  translate.put("uvainfojour_tidp",  "JOUR/UPPVAKNING INFORMERADE TID");
		  translate.put("ivainfo_tidp",  "IVA INFORMERADE TID");
		  translate.put("perfusionist_tidp",  "PERFUSIONIST INFORMERAD TID");
		  translate.put("primjour_tidp",  "KIRURGJOUREN INFORMERAD TID");
		  translate.put("txkir_tidp",  "THORAXKIRURG INFORMERAD TID");
		  translate.put("thkir_name",  "THORAXKIRURG NAMN");
		  translate.put("thanest_name",  "THORAXANESTESIOLOG NAMN");
		  translate.put("ber_antid",  "BERÄKNAD ANESTESITID");
		  translate.put("ber_optid",  "BERÄKNAD OPERATIONSTID");
		  translate.put("backtabl_tidp",  "BACKTABLE TID");
		  translate.put("rectillop_tidp",  "RECIPIENT TILL OP TID");
		  translate.put("anstart_tidp",  "ANESTESISTART TID");
		  translate.put("opstart_tidp",  "OPERATIONSTART TID");
		  translate.put("txstart_tidp",  "THORAXSTART TID");
		  translate.put("hjarrive_tidp", "HJÄRTA ANLÄNDER TID");
		  translate.put("infostr",  "INFORMATION");
		  translate.put("komm",  "KOMMENTARER");
		  translate.put("multidata", "DATA MULTIVISCERAL TX");
		}
		return translate;
  }

	public static String printConvert(String colname, String data)	{
		if (data.length() == 0) return data;
		if (colname.equals("waitXtest") ||  colname.equals("testsIncluded") || colname.equals("bltransf") ||
				 colname.equals("inf")) {
			data += " [="+data.replace("J","Ja").replace("N","Nej").replace("Y","Yes")+"]";
		} else if (colname.equals("organ"))
			data += " [="+data.replace("KI","Njure").replace("LI","Lever").replace("HJ","Hjärta")
				.replace("LU","Lunga").replace("PA","Pankreas").replace("MU","Multivisceral")+"]";
		else if (colname.equals("dialys_form"))
			data += " [="+data.replace("HD","Hemodialys").replace("PD","Peritoneal dialys").replace("PRE","Predialytisk")+"]";
		else if (colname.equals("sin_dx"))
			data += " [="+data.replace("S","Vänster").replace("D","Höger")+"]";
		else if (colname.equals("xtestSvar"))
			data += " [="+data.replace("P","Positiv").replace("N","Negativ")+"]";
		else if (colname.contains("transport")) {
			int x = Integer.parseInt(db.removeNonNumbers(data));
			data += " [="+OrganRecPanel.getText(49+x)+"]";
		}

		return data;
	}


	private String findText(int i) {
		return findText(cols[i]);
	}

  private String findText(String s) {

  	if (s.equals("inringd_tidp"))       return getText(100);
	  if (s.equals("tsjh_tidp"))         return getText(101);
  	if (s.equals("avdinfo_tidp"))      return getText(102);
  	if (s.equals("primjour_tidp"))     return getText(103);
  	if (s.equals("opinfo_tidp"))       return getText(104);
	  if (s.equals("uvainfojour_tidp"))  return getText(105);
  	if (s.equals("tplabinfo_tidp")) {
  		//Denna gäller endast multi-TX!!
  		if (organ.equals("MU"))
  		  return getText(112);  // "Vävnadstypn lab informerad";
  		else return getText(106);
  	}
  	if (s.equals("hamtad_tidp"))       return getText(107);
  	if (s.equals("txavd_tidp"))        return getText(102);
  	if (s.equals("thanest_tidp")) {
  		if (organ.equals("MU") || organ.equals("LI"))      return getText(109);  //"Leveranestesi informerad";
  		if (organ.equals("HJ") || organ.equals("LU"))      return getText(121);
  		return "";
  	}
  	if (s.equals("ivainfo_tidp")) {
  		if (organ.equals("MU"))
  			return getText(108); //"CIVA informerad",
  		else if (organ.equals("HJ"))
  			return getText(108);
  		else
  			return getText(108);
  	}
  	if (s.equals("txkir_tidp"))        return getText(110); //"Tx-kirurg informerad";
  	if (s.equals("transfmed_info"))    return getText(111); //"Transfusionsmed informerad";
  	//--- tiderPanel---
  	if (s.equals("rectillop_tidp"))    return getText(113); //"Patient till op",
  	if (s.equals("backtabl_tidp"))     return getText(114); //"Start bänkkirurgi",
  	if (s.equals("anstart_tidp"))      return getText(115); //"Anestesistart",
  	if (s.equals("opstart_tidp"))      return getText(116); //"Operation Bukstart",
  	if (s.equals("txstart_tidp"))      return getText(117); //"Transplantation start",
  	//---- planering ----
  	if (s.equals("fastande"))          return getText(118); //"Fastande fr.o.m",
  	if (s.equals("opanmald"))          return getText(119); //"Op-anmäld",
  	if (s.equals("perfusionist_tidp")) return getText(120); //"Perfusionist informerad",
  	if (s.equals("hjarrive_tidp"))     return getText(122); //"Organ anländer";

  	return "";
  }

	public static String getText(int z) {
  	String lang = App.langStr;
  	switch (z) {
  	case 10: if (lang.equals("SWE")) return "Scandianummer:";  return "Scandia number:";
  	case 11: if (lang.equals("SWE")) return "Tx-enhet:";       return "Tx unit:";
  	case 12: if (lang.equals("SWE")) return "Pnr:";            return "Personal number:";
  	case 14: if (lang.equals("SWE")) return "Sida:";           return "Side:";
  	case 15: if (lang.equals("SWE")) return "vänster";        return "left";
  	case 16: if (lang.equals("SWE")) return "höger";          return "right";
  	case 17: if (lang.equals("SWE")) return "neg";             return "neg";
  	case 18: if (lang.equals("SWE")) return "pos";             return "pos";
  	case 30: if (lang.equals("SWE")) return "Invänta akut X-test"; return "Wait for acute X-match";
  	case 31: if (lang.equals("SWE")) return "-svar till:";       return "-result to:";
  	case 32: if (lang.equals("SWE")) return "Prover/mjälte och DD form med pankreas";	return "Tests/spleen and DD form with pancreas";
  	case 33: if (lang.equals("SWE")) return "Kommentarer";     return "Comments";
  	case 34: if (lang.equals("SWE")) return "Blodtransfusion senaste 3 mån"; return "Blood transfusion last 3 months";
  	case 35: if (lang.equals("SWE")) return "Infektion/feber";      return "Infection/fever";
  	case 36: if (lang.equals("SWE")) return "-beslut av:";     return "-decision by:";
  	case 37: if (lang.equals("SWE")) return "ABO-inkompatibel tx";     return "ABO incompatibel tx";
  	case 38: if (lang.equals("SWE")) return "Korstest/Crossmatch svar:"; return "Crossmatch result:";
  	case 49: if (lang.equals("SWE")) return "Transport:"; return "Transport:";
  	case 50: if (lang.equals("SWE")) return "Sjukresa";            return "Sjukresa";
  	case 51: if (lang.equals("SWE")) return "Ambulans";            return "Ambulans";
  	case 52: if (lang.equals("SWE")) return "Flygambulans";        return "Flygambulans";
  	case 53: if (lang.equals("SWE")) return "Vår flygtransport";   return "Our flygtransport";
  	case 54: if (lang.equals("SWE")) return "Vår marktransport";   return "Our marktransport";
  	case 55: if (lang.equals("SWE")) return "Egen transport";      return "Egen transport";
  	case 56: if (lang.equals("SWE")) return "Inneliggande";        return "Inneliggande";
  	case 57: if (lang.equals("SWE")) return "Reguljärflyg";       return "Reguljärflyg";
    //---TX-pdf
  	case 100: if (lang.equals("SWE")) return "Recipient inringd";     return "Recipient called in";
    case 101: if (lang.equals("SWE")) return "Beräknas till sjukhuset";   return "Arrival at hospital";
    case 102: if (lang.equals("SWE")) return "Tx-avdelning informerad";   return "Tx ward informed";
  	case 103: if (lang.equals("SWE")) return "Tx-primärjour informerad"; return "Tx surgeon on call informed";
  	case 104: if (lang.equals("SWE")) return "Tx operation informerad";   return "Tx op theater informed";
    case 105: if (lang.equals("SWE")) return "UVA/IVA informerad";        return "ICU informed";
  	case 106: if (lang.equals("SWE")) return "Tp-lab informerade";        return "Tx lab informed";
  	case 107: if (lang.equals("SWE")) return "Recipient upphämtas";      return "Recipient picked up";
  	case 108: if (lang.equals("SWE")) return "CIVA informerad";       return "ICU informed";
    case 109: if (lang.equals("SWE")) return "Leveranestesi informerad";  return "Liver anesthesia informed";
    case 110: if (lang.equals("SWE")) return "Tx-kirurg informerad";      return "Tx surgeon informed";
  	case 111: if (lang.equals("SWE")) return "Transfusionsmed informerad";return "Transfusion med informed";
  	case 112: if (lang.equals("SWE")) return "Vävnadstypn lab informerad";return "Tx lab informed";
  	//===== tiderPanel: ======
  	case 113: if (lang.equals("SWE")) return "Patient till op";           return "Patient to op";
  	case 114: if (lang.equals("SWE")) return "Start bänkkirurgi";        return "Backtable start";
  	case 115: if (lang.equals("SWE")) return "Anestesistart";             return "Anesthesia start";
  	case 116: if (lang.equals("SWE")) return "Operation Bukstart";        return "Abdominal incision";
  	case 117: if (lang.equals("SWE")) return "Transplantation start";     return "Transplantation start";
    //---- planering ----
  	case 118: if (lang.equals("SWE")) return "Fastande fr.o.m.";         return "Fastande fr.o.m:";
  	case 119: if (lang.equals("SWE")) return "Op-anmäld";               return "Referred op ward";
  	case 120: if (lang.equals("SWE")) return "Perfusionist informerad";   return "Perfusionist informed";
  	case 121: if (lang.equals("SWE")) return "Thoraxanestesi informerad"; return "Thoracic anesthesic informed";
  	case 122: if (lang.equals("SWE")) return "Organ anländer";           return "Organ arrives";
  	case 130: if (lang.equals("SWE")) return "Beräknad tidsåtgång, körschema";	return "Estimated times";
  	case 131: if (lang.equals("SWE")) return "Anestesitid:";
  	              return "Anesthesia, min:";
  	case 132: if (lang.equals("SWE")) return "Radiologtid:";
  	              return "Radiologist, min:";
  	case 133: if (lang.equals("SWE")) return "Knivtid:";
  	              return "Surgeon, min:";
  	case 134: if (lang.equals("SWE")) return "Totaltid:";
  	              return "Total time:";

  	}
  	return "";
  }

	@Override
	public void keyPressed(KeyEvent arg0) {
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		updateTider();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
  
}
