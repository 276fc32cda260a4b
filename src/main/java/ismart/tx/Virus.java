/*
 * A Swing panel that shows virus serology results for a parent screen, which may be one of three
 * panel types. The constructor picks the parent's data descriptor and table by the parent's
 * runtime type, then takes the child descriptor holding serology rows. showData fills the date
 * combo box from those rows and rebuilds the result list, filtered by three group check boxes.
 * Only for the AdPanelFlik02 parent, the scan and sign buttons read, store and show a scanned
 * document, or set or clear its signature in the database and then reload the parent. makeGUI must
 * run before doEnable and showData, because both use the components it creates.
 */
package ismart.tx;

import ismart.app.App;
import ismart.coord.AdPanelBas;
import ismart.coord.AdPanelFlik02;
import ismart.ldonor.LDnjure;
import ismart.nrecip.NjTxRecipPanel;

import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

import obdeRio.rasDataDescriptor;
import obdeRio.rasPDFeditor;

import obderio.Roles;
import obderio.UI.Button;
import obderio.UI.LabelCombobox;
import obderio.UI.Panel;
import obderio.UI.ScrollPane;
import obderio.UI.rSpringLayout;
import obderio.db;
import obderio.gui;

/**
 * The suppression covers the raw JList and DefaultListModel built in makeGUI and the cast back to
 * a typed model in makeVirusList.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class Virus extends Panel {
	private static final long serialVersionUID = 7386003695088425312L;

	public enum VIRUSMODE { DDONOR, LDONOR, RECIPIENT };
	// Set to true only at the end of makeGUI; showData returns early until then.
	boolean init = false;
	public Object par;
	String mIdStr;
	VIRUSMODE mode;
	String curId;
	String parTable;
	// Both stay null when the parent matches none of the three types, and ddesc also stays null
	// when the parent has no serology child descriptor.
	rasDataDescriptor ddesc = null, par_ddesc = null;
	// Set by showData from the virus_sign column; signVirus reads it to choose between signing and
	// unsigning.
	boolean issigned = false;

	// The GUI is built and disabled before the parent is inspected; a matching parent type
	// overwrites the mode argument.
	public Virus(Object p, VIRUSMODE m, Font f) {
		par = p;
		mode = m;
		curFont = f;
		makeGUI();
		doEnable(false);
		if(par instanceof AdPanelFlik02) {
			par_ddesc = ((AdPanelFlik02)par).mAdPar.mDataDesc;
			parTable = "PU.dbo.ddonor_bas";
			mode = VIRUSMODE.DDONOR;
		}
		else if(par instanceof NjTxRecipPanel) {
			par_ddesc = ((NjTxRecipPanel)par).ddesc;
			parTable = App.loginData.db+".dbo.smart_tx";
			mode = VIRUSMODE.RECIPIENT;
		}
		else if(par instanceof LDnjure) {
			par_ddesc = ((LDnjure)par).ddesc;
			parTable = App.loginData.db+".dbo.ldonor_bas";
			mode = VIRUSMODE.LDONOR;
		}
		if(par_ddesc == null)
			return;
		ddesc = par_ddesc.getChildDescriptor("PU.dbo.virusSerologi");
		if(ddesc == null)
			return;
	}
	// Reloads the parent's data; for an NjTxRecipPanel parent it also redisplays it.
	public void parGetData () {
		if(par instanceof AdPanelFlik02) {
			((AdPanelFlik02)par).mAdPar.getData();
		}
		else if(par instanceof NjTxRecipPanel) {
			((NjTxRecipPanel)par).ddesc.getData();
			((NjTxRecipPanel)par).showData();
		}
		else if(par instanceof LDnjure) {
			((LDnjure)par).getData();
		}
	}
	public void showData() {
		if(!init)
			return;
		int i, noitems;

		mVirusDates.box.removeAllItems();
		// The leading empty entry takes combo index 0, so row i sits at index i+1; selecting index
		// 1 therefore picks row 0, and an empty descriptor leaves index 0 selected.
		mVirusDates.box.addItem("");
		noitems = ddesc.countRows();
		for(i=0; i<noitems; i++)
			mVirusDates.box.addItem(ddesc.findData("date", i));

		mVirusDates.doEnable(true);
		mVirusDates.box.setSelectedIndex(noitems>0 ? 1 : 0);
		
		// doEnable(true) must come before the parent-specific branches below, which disable scan
		// and sign again for the two parents that have no scanned document.
		makeVirusList();
		doEnable(true);
		
		// ps is reused, first for the scan document uid and then for the signer name.
		String ps = "";
		if(par instanceof AdPanelFlik02) {
			AdPanelBas basP = ((AdPanelFlik02)par).mAdPar;
			curId = ((AdPanelFlik02)par).mAdPar.curId;
			mIdStr = basP.mDataDesc.findData("birthdate")+"-"+basP.mDataDesc.findData("code1")+"  "+
					basP.mDataDesc.findData("enamn")+", "+basP.mDataDesc.findData("fnamn");
			ps = basP.mDataDesc.findData("scan_virus_uid");
			// An empty uid means no document exists yet, so the button offers scanning and signing
			// stays disabled.
			boolean hasScanDoc = ps.length()>0;
			scanVirus.setText(hasScanDoc ? App.lang.get("doc_show") : App.lang.get("doc_scan"));
			signVirus.setEnabled(hasScanDoc);
			ps = basP.mDataDesc.findData("virus_sign");
			issigned = ps.length()>0;
			String t1 = issigned ? App.lang.get("signed_by") + " " + ps : App.lang.get("signdoc");
			// The tooltip carries the signing time only when a signer is stored; otherwise it is
			// cleared with null.
			String t2 = issigned ? basP.mDataDesc.findData("virus_tidp") : null;
			signVirus.setText(t1);
			signVirus.setToolTipText(t2);
		}
		else
		if(par instanceof LDnjure) {
			LDnjure njP = (LDnjure)par;
			curId = njP.curId;
			mIdStr = njP.curIdStr;
			scanVirus.setEnabled(false);
			signVirus.setEnabled(false);
		}
		else
		if(par instanceof NjTxRecipPanel) {
			NjTxRecipPanel recP = (NjTxRecipPanel)par;
			curId = recP.curId;
			mIdStr = recP.curIdStr;
			scanVirus.setEnabled(false);
			signVirus.setEnabled(false);
		}
	}
	// Clears the list, then finds the row whose date matches the selection; with no match the list
	// stays empty. Each checked group adds its columns in a fixed order, and makeListRow skips any
	// column without a P, N or B value.
	void makeVirusList() {
		DefaultListModel<String> model = (DefaultListModel<String>)vLista.getModel();
		model.removeAllElements();
		int curSel = findPositionInDatadesc((String)mVirusDates.box.getSelectedItem());
		if(curSel == -1)
			return;
		if(boxes[0].isSelected()) {
			makeListRow("HIV", curSel, false, model);
			makeListRow("HIVrna", curSel, false, model);
			makeListRow("HTLV", curSel, false, model);
			makeListRow("HBsAg", curSel, false, model);
			makeListRow("antiHBc", curSel, false, model);
			makeListRow("antiHBs", curSel, false, model);
			makeListRow("HBpcr", curSel, false, model);
			makeListRow("HCV", curSel, false, model);
			makeListRow("HCVpcr", curSel, false, model);
			makeListRow("HDV", curSel, false, model);
		}
		if(boxes[1].isSelected()) {
			makeListRow("CMV", curSel, false, model);
			makeListRow("HSV", curSel, false, model);
			makeListRow("EBV", curSel, false, model);
			makeListRow("VZV", curSel, false, model);
		}
		if(boxes[2].isSelected()) {
			makeListRow("Morbilli", curSel, false, model);
			makeListRow("covid19RNA", curSel, false, model);
			makeListRow("anti_covid19", curSel, false, model);
			makeListRow("toxoplasmos", curSel, false, model);
			makeListRow("lues", curSel, false, model);
		}
	}
	// Compares digits only, so "12-34" and "12/34" both become "1234" and match. With duplicate
	// dates the first row wins; a null, empty or unmatched date gives -1.
	int findPositionInDatadesc (String date) {
		int i;
		String d;

		if(date == null || date.length()==0)
			return -1;
		date = db.removeNonNumbers(date);
		for(i=0; i<ddesc.countRows(); i++) {
			d = db.removeNonNumbers(ddesc.findData("date", i));
			if(d.equals(date))
				return i;
		}
		return -1;
	}
	// The label comes from VirusItem's short name, or is empty for an unknown column. addspace
	// indents it by two spaces, though every call in makeVirusList passes false. The HTML wrapper
	// renders the label in bold before the translated result.
	void makeListRow(String col, int row, boolean addspace, DefaultListModel<String> model) {
		String s, data = ddesc.findData(col, row);
		data = updVirusText(data);
		if(data.length()>0) {
			s = VirusItem.getShortNameFromCol(col);
			if(addspace)
				s = "  " + s;
			model.addElement("<html><B>" + s + ": </B>" + data + "</html>");
		}
	}
	// Maps the stored result codes to translated text; any other value returns "", which makes
	// makeListRow drop the row.
	static String updVirusText (String s) {
		if(s.equals("P"))
			return App.lang.get("pos");
		if(s.equals("N"))
			return App.lang.get("neg");
		if(s.equals("B"))
			return App.lang.get("borderline");
		return "";
	}
	public void scanVirus() {
		// The signature is read directly from the parent descriptor here, not from the issigned
		// field.
		String sign = par_ddesc.findData("virus_sign");
		boolean issigned = sign.length()>0;
		
		// from AdPanelFlik02
		if(par instanceof AdPanelFlik02) {
			AdPanelBas grand = ((AdPanelFlik02)par).mAdPar;
			// Saving needs the KOORD role and a passing owner check, and it is withdrawn once the
			// document is signed.
			boolean maysave = Roles.hasRole(Roles.ROLES.KOORD) && App.testOwner(grand.mDataDesc.findData("ownerDB"), true);
			if(issigned)
				maysave = false;
			
			DocRecord docrec = new DocRecord(grand.mDataDesc.findData("scan_virus_uid"), grand.mDataDesc.findData("id"), "PU", "", 
					App.lang.get("virus_serol"), "", grand);
			docrec.hideData = grand.makeHideData();
			docrec.ownercol = "scan_virus_uid";
			docrec.maysave = maysave;
			// A null result from reading or saving aborts the flow; a document read from a file is
			// saved before it is shown.
			docrec = IdDocuments.document_read(docrec);
			if(docrec == null)
				return;
			if(docrec.readFromFile) {
				docrec = IdDocuments.document_save(docrec);
				if(docrec == null)
					return;
			}
			IdDocuments.document_show(docrec);
		}
	}
	
	// Requires both a document uid and a current id. Unsigning is allowed only for the master
	// login after confirmation; it clears the signature columns and unlocks the document. Signing
	// stores the user's name and the server time and locks the document. Either way cc is
	// incremented, both statements go out as one batch, any error is reported, and the parent is
	// reloaded.
	public void signVirus() {
		String dokUid = "", s = "";
		if(par instanceof AdPanelFlik02) 
			dokUid = ((AdPanelFlik02)par).mAdPar.mDataDesc.findData("scan_virus_uid");
		if(dokUid.length()==0 || curId.length()==0)
			return;
		if(issigned) {
			if(!App.isMaster)
				return;
			if(JOptionPane.showConfirmDialog(this, App.lang.get("virus_askunsign"), "", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
				return;
			s = "update PU.dbo.ddonor_bas set scan_virus_uid=null, virus_sign=null, virus_tidp=null, cc=cc+1 where id="+curId+";";
			s += "update PU.dbo.general_docs set locked=null where uid="+dokUid+";";
		}
		else {
			if(JOptionPane.showConfirmDialog(this, App.lang.get("virus_asksign"), "", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
				return;
			// Doubling single quotes keeps the user name inside the SQL string literal.
			s = "update PU.dbo.ddonor_bas set virus_sign='"+String.valueOf(App.getFullUser()).replace("'", "''");
			s += "', virus_tidp=(select getdate()), cc=cc+1 where id="+curId+";";
			s += "update PU.dbo.general_docs set locked='J' where uid="+dokUid+";";
		}
		s = App.sendDatabase(s);
		db.gotERROR(s);
		if(par instanceof AdPanelFlik02) 
			parGetData();
	}

	rasPDFeditor scanDialog = null;
	// Disposes the dialog if one is open and resets the field, so repeated calls do nothing.
	public void closeScanDialog() {
		if(scanDialog != null)
			scanDialog.dispose();
		scanDialog = null;
	}
	
	// Switches every control together; showData narrows scan and sign afterwards, so call this
	// before those adjustments.
	public void doEnable(boolean b) {
		setEnabled(b);
		mVirusDates.label.setEnabled(b);
		mVirusDates.box.setEnabled(b);
		for(int i=0; i<boxes.length; i++)
			boxes[i].setEnabled(b);
		mVirusButton.setEnabled(b);
		scanVirus.setEnabled(b);
		signVirus.setEnabled(b);
		vLista.setEnabled(b);
		sc.setEnabled(b);

	}

	LabelCombobox mVirusDates;
	Button mVirusButton, scanVirus, signVirus;
	Panel boxPanel;
	// One check box per virus group; index i uses label virus_grp(i+1) and gates the matching
	// block in makeVirusList.
	JCheckBox boxes[] = new JCheckBox [3];
	ScrollPane sc;
	JLabel data;
	BufferedImage curImage = null;
	JList<String> vLista;
	long tResz = 0;

	public void makeGUI() {
		setBgImage(App.virusImage);
		setLayout(new SpringLayout());
		TitledBorder bord = BorderFactory.createTitledBorder(App.lang.get("virus_serol"));
		bord.setTitleFont(gui.resizeFont(gui.mF12, 2));
		setBorder(bord);

		add((mVirusDates = new LabelCombobox(App.lang.get("virus") + ": ", curFont)));
		mVirusDates.setEnabled(true);
		// The empty entry is added before the listener is attached, and the listener uses
		// mVirusButton, which is created only afterwards.
		mVirusDates.box.addItem("");
		mVirusDates.box.addActionListener(e-> {
			String date =  (String)mVirusDates.box.getSelectedItem();
			// The button caption carries the selected date and becomes the dialog title when the
			// dialog is first created.
			mVirusButton.setText(App.lang.get("virus_open") + " " + date);
			makeVirusList();
		});

		add((mVirusButton = new Button(App.lang.get("virus_open"), curFont, true)));
		// The dialog is created lazily on the first click and only re-shown after that. In the
		// second branch a re-show also loads row selectedIndex-1, which offsets the leading empty
		// combo entry, and doShow runs on every click.
		mVirusButton.addActionListener(e ->	{
			if (App.isYaswaLogin) {
				if(virusDialog==null)
					virusDialog = new nVirusDialog(this, mVirusButton.getText(), ddesc);
				else
					virusDialog.setVisible(true);
			} else {
				if(virusDialog==null)
					virusDialog = new nVirusDialog(this, mVirusButton.getText(), ddesc);
				else {
					virusDialog.setVisible(true);				
					virusDialog.showData(mVirusDates.box.getSelectedIndex() - 1);
				}
				virusDialog.doShow();
			}
		});

		add((boxPanel = new Panel(false)));
		boxPanel.setBackground(gui.ALICEBLUE);
		boxPanel.setLayout(new BoxLayout (boxPanel, BoxLayout.Y_AXIS));
		for(int i=0; i<3; i++) {
			boxPanel.add((boxes[i] = new JCheckBox(App.lang.get("virus_grp"+String.valueOf(i+1)))));
			boxes[i].setFont(curFont);
			boxes[i].setOpaque(false);
			// All groups start checked, so the first list shows every virus column.
			boxes[i].setSelected(true);
			boxes[i].addActionListener(e-> {
				makeVirusList();
			});
		}
		add((vLista=new JList(new DefaultListModel())));
		vLista.setFont(curFont);
		vLista.setCellRenderer(new SelectedListCellRenderer());
		
		add((sc = new ScrollPane(vLista)));
		
		add((scanVirus = new Button(App.lang.get("scan"), curFont, true)));
		scanVirus.addActionListener((ActionEvent e) -> { scanVirus(); });
		add((signVirus = new Button(App.lang.get("signdoc"), curFont, true)));
		signVirus.addActionListener((ActionEvent e) -> { signVirus(); });
		
		// Layout constraints are applied before init becomes true, so showData cannot run against
		// an unpositioned panel.
		resizeW();
		init = true;
	}
	// Chains the dates box, open button, group panel and scroll pane from left to right. The
	// scroll pane is stretched to the panel's right and bottom edges with 5-pixel insets, and the
	// scan and sign buttons sit along its bottom under the dates box. Nothing happens unless the
	// layout is a SpringLayout.
	public void resizeW() {
		LayoutManager c = (LayoutManager)getLayout();
		if (c instanceof SpringLayout) {
			SpringLayout lo = ((SpringLayout)c);

			rSpringLayout.setConstraints(lo, mVirusDates, rSpringLayout.SIDE.LEFT, this, rSpringLayout.SIDE.LEFT, 12,
					this, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.TOP, 4);
			rSpringLayout.setConstraints(lo, mVirusButton, rSpringLayout.SIDE.LEFT, mVirusDates, rSpringLayout.SIDE.RIGHT, 0,
					mVirusDates, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.TOP, 4);
			rSpringLayout.setConstraints(lo, boxPanel, rSpringLayout.SIDE.LEFT, mVirusButton, rSpringLayout.SIDE.RIGHT, 5, 
					mVirusButton, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.TOP, 0);
			
			rSpringLayout.setConstraints(lo, sc, rSpringLayout.SIDE.LEFT, boxPanel, rSpringLayout.SIDE.RIGHT, 5,
					boxPanel, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.TOP, 0);
			rSpringLayout.setConstraintsH(lo, sc, rSpringLayout.SIDE.RIGHT, this, rSpringLayout.SIDE.RIGHT, -5);
			rSpringLayout.setConstraintsV(lo, sc, rSpringLayout.SIDE.BOTTOM, this, rSpringLayout.SIDE.BOTTOM, -5);
			
			rSpringLayout.setConstraints(lo, scanVirus, rSpringLayout.SIDE.LEFT, mVirusDates, rSpringLayout.SIDE.LEFT, 0, 
					sc, rSpringLayout.SIDE.BOTTOM, rSpringLayout.SIDE.BOTTOM, 0);
			rSpringLayout.setConstraints(lo, signVirus, rSpringLayout.SIDE.LEFT, scanVirus, rSpringLayout.SIDE.RIGHT, 6,
					scanVirus, rSpringLayout.SIDE.BOTTOM, rSpringLayout.SIDE.BOTTOM, 0);
		}
	}
	public void setAllFonts(Font f) {
		// curFont is updated first because the border title and the dialog both take the new font.
		// The cast relies on the TitledBorder that makeGUI installs.
		curFont = f;
		super.setAllFonts(f);
		TitledBorder bord = (TitledBorder)getBorder();
		bord.setTitleFont(gui.resizeFont(f, 2));
		if(virusDialog != null)
			virusDialog.setFonts(curFont);
	}
	
	nVirusDialog virusDialog = null;

	static Hashtable<String, String> translate = null;

	// Built once and then shared through the static field; it maps the table and column names to
	// uppercase display labels. The standard entries are added first, so a virus key that repeats
	// one of them replaces its value.
	public static Hashtable<String, String> getTranslateHash(String s) {
		if(translate==null) {
			translate = new Hashtable<String, String>();

			translate.put("PU.dbo.virusSerologi", "VIRUSSEROLOGI");

			App.addStandardTranslate(translate);

			translate.put("HIV", "HIV");
			translate.put("HIVrna", "HIV-RNA");
			translate.put("HTLV", "HTLV");
			translate.put("HBsAg", "HBs-ANTIGEN");
			translate.put("antiHBc", "HBc-ANTIKROPPAR");
			translate.put("antiHBs", "HBs-ANTIKROPPAR");
			translate.put("HCV", "HEPATIT C VIRUS");
			translate.put("HDV", "HEPATIT D VIRUS");
			translate.put("HBpcr", "HEPATIT B PCR");
			translate.put("HCVpcr", "HEPATIT C PCR");
			translate.put("CMV", "CYTOMEGALVIRUS");
			translate.put("HSV", "HERPES SIMPLEXVIRUS");
			translate.put("EBV", "EPSTEIN-BARRVIRUS ");
			translate.put("VZV", "VARICELLA-ZOSTERVIRUS");
			translate.put("Morbilli", "MORBILLIVIRUS");
			translate.put("vaccVZV", "VACCINATION MOT VZV");
			translate.put("vaccVZVdate", "DATUM VACCINATION MOT VZV");
			translate.put("toxoplasmos", "TOXOPLASMOS");
			translate.put("lues", "LUES/SYFILIS");
			translate.put("covid19RNA", "COVID19 ANTIGEN");
			translate.put("anti_covid19", "COVID19 ANTIKROPPAR");
			translate.put("covid19sample", "COVID19 SAMPLE");
			translate.put("komm", "KOMMENTAR");
			translate.put("locked", "VIRUSDATA LÅSTA");
		}
		return translate;
	}
}
