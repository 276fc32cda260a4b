package ismart.nrecip;

import ismart.app.App;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obderio.Privileges;

/**
 * Waiting-list panel; it dispatches its own menu items, button clicks, checkbox clicks and timer
 * ticks, and enables or disables the patient, recipient and donor controls.
 */
public class NTxVantelista extends rasPanel implements ListSelectionListener, KeyListener, TableModelListener, ChangeListener, ItemListener, ActionListener
{

	//Linking data...
	public rasDataDescriptor mDataDesc=null;  //Data source

	/**
	 * List view selector that actionTaken sets from the chosen menu item; the start value 1 is the
	 * same code the "complete list" item sets.
	 */
	int curSel=1;
	/**
	 * When false, curDonor is never read by the DSA button handler, so curDonor may then be null
	 * or stale.
	 */
	boolean curADonor=false;
	boolean disableFortur=false;
	/**
	 * Row index into mDataDesc for the selected patient; the DSA handler reads id, birthdate,
	 * code1 and name from this row.
	 */
	int curRowInData;
	CurDonor curDonor;

    private JPanel mPatientPanel;
	private JPanel mDonorPanel;
	private JPanel mRecipientPanel;
    
    private JLabel mPankrValTxt;
    private JLabel changeVlTxt;
    private JLabel donIdTxt;
    private JLabel donScnrTxt;
    private JLabel donHLAtxt1;
    private JLabel donHLAtxt2;
    private JLabel donAgeTxt;
    private JLabel donRecTxt;
    private JLabel donXtestTxt;
    private JLabel donXtest1Txt;
    private JLabel donXtest2Txt;
    private JLabel donValjTxt;
	private JLabel donRecName;
	private JLabel donKDRItxt;
	private JLabel donBlgrTxt;
    private JLabel mMMProgTxt;
    private JLabel mHemvistTxt;

    private JTextField mPnr;
    private JTextField mName;
    private JTextField mScnr;

    private JTextField donId;
    private JTextField donScnr;
    private JTextField donAge;
    private JTextField donRec;
    private JTextField donXtestTtiter;
    private JTextField donXtestBtiter;
	private JTextField donKDRI;
	private JTextField donBlgr;

    private JCheckBox selAv;
    private JCheckBox mFtur;
    private JCheckBox accHCV;
    private JCheckBox aktAB;
    private JCheckBox mSNx;
    private JCheckBox ciDSA;

    private JComboBox<String> selBlgr;
    private JComboBox<String> selEnh;

    private JComboBox<String> mPankrVal;
    private JComboBox<String> changeVl;
    private JComboBox<String> donXtestT;
    private JComboBox<String> donXtestB;
    private JComboBox<String> donPrio;
    private JComboBox<String> mMMProg;
    private JComboBox<String> mHemvist;

    private JButton mClearKrit;
    private JButton mDSA;
    private JButton mOpenRecip;
    private JButton addKommVl;
    private JButton saveDonXtest;
    private JButton makeUrval;
    private JButton searchOld;
    private JButton mDCD;
    private JButton mHLA;

	/**
	 * Its ticks arrive through actionPerformed and are told apart from other sources by reference.
	 */
	Timer t;
    /**
     * stateChanged returns at once while this is false.
     */
    public boolean isInit = false;

    //Handle on/off patient functions
    protected void enablePatientGUI(boolean b)
	{
		// A unit of exactly "mast" counts as master; unit must not be null. Disabling a JPanel
		// does not disable its children in Swing, so each control is switched on its own below.
		// Some controls need only b, some also need master, and the editing controls also need
		// update rights for PRIV_NJURTX.
		boolean isMaster = App.loginData.unit.equals("mast");
		//Enable/disable full panel
		mPatientPanel.setEnabled(b && isMaster);

		//...and explicit components individually
		mHemvistTxt.setEnabled(b);
        mHemvist.setEnabled(b);
        mDCD.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
		changeVlTxt.setEnabled(b && isMaster);
        changeVl.setEnabled(b && isMaster && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
        addKommVl.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
        mHLA.setEnabled(b);
        accHCV.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        aktAB.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mSNx.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        // disableFortur keeps this checkbox off even for a master user with update rights.
        mFtur.setEnabled(b && !disableFortur && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mPankrValTxt.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mPankrVal.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mMMProgTxt.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mMMProg.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mDSA.setEnabled(b);
        mOpenRecip.setEnabled(b);

        // setSelected does not fire an ActionEvent, so this clearing never reaches the
        // updateVlData calls in actionPerformed and writes no data.
        if (!b) 	//Clean controls checkBox and combo
		{
            accHCV.setSelected(false);
            aktAB.setSelected(false);
            mSNx.setSelected(false);
            mFtur.setSelected(false);
            // Each of these combos must hold at least one item, or setSelectedIndex(0) throws
            // IllegalArgumentException.
            changeVl.setSelectedIndex(0);
            mPankrVal.setSelectedIndex(0);
            mMMProg.setSelectedIndex(0);
        }
	}

	//Handle on/off recipient functions
    protected void enableRecipientGUI(boolean b)
	{
		// Unlike the other two enable methods, this one resets the crossmatch fields, recipient
		// text and priority on every call, so turning the panel on also starts from blank values.
		boolean isMaster = App.loginData.unit.equals("mast");

		//Enable/disable full panel
		mRecipientPanel.setEnabled(b && isMaster);

		donRecTxt.setEnabled(b && isMaster);
		donRecName.setEnabled(b && isMaster);
        donXtestTxt.setEnabled(b && isMaster);
        donXtest1Txt.setEnabled(b && isMaster);
        donXtest2Txt.setEnabled(b && isMaster);
        donXtestT.setEnabled(b && isMaster);
        donXtestB.setEnabled(b && isMaster);
		// The titer fields stay read-only whatever b is.
		donXtestTtiter.setEditable(false);
		donXtestBtiter.setEditable(false);
        // Same rule as above: donXtestT, donXtestB and donPrio need at least one item each.
        donXtestT.setSelectedIndex(0);
        donXtestB.setSelectedIndex(0);
		donXtestTtiter.setText("");
		donXtestBtiter.setText("");
		donRec.setText("");
		donRecName.setText("");
        ciDSA.setEnabled(b && isMaster);
        // The save button is always turned off here, even when b is true.
        saveDonXtest.setEnabled(false);
        donValjTxt.setEnabled(b && isMaster);
		donPrio.setEnabled(b && isMaster);
        donPrio.setSelectedIndex(0);
	}

	//Handle on/off ADonor functions
    protected void enableADonorGUI(boolean b)
	{
		// Enables the donor fields only for a master unit; their text is cleared only when
		// disabling, so enabling keeps any values already shown.
		boolean isMaster = App.loginData.unit.equals("mast");
		//Enable/disable full panel
		mDonorPanel.setEnabled(b && isMaster);

		donIdTxt.setEnabled(b && isMaster);
		donScnrTxt.setEnabled(b && isMaster);
		donHLAtxt1.setEnabled(b && isMaster);
		donHLAtxt2.setEnabled(b && isMaster);
		donAgeTxt.setEnabled(b && isMaster);
		donBlgrTxt.setEnabled(b && isMaster);
		donKDRItxt.setEnabled(b && isMaster);
		makeUrval.setEnabled(b && isMaster);

        if(!b)
		{ 	//clean up...
            donId.setText("");
            donScnr.setText("");
            donHLAtxt1.setText("");
            donHLAtxt2.setText("");
            donAge.setText("");
            donBlgr.setText("");
            donKDRI.setText("");
        }
	}

	@Override
	public void dimGUI(boolean dim)
	{
		super.dimGUI(dim);

		// mArkiv follows the dim state, but the archive menu is turned on in both cases.
		mArkiv.setEnabled(!dim);
		enableArkivMenu(true);
	}


	@Override
	public void clearGUI()
    {
        // The base class clears first, then the panel is dimmed, which leaves mArkiv disabled.
        super.clearGUI();
        dimGUI(true);
    }
    
	/**
	 * Returns the label for a numeric key in Swedish or English. The numbers are sparse, so a
	 * missing key is not a gap to fill. actionTaken compares menu text against these strings, so
	 * changing a label here also changes which menu item it matches.
	 */
	public static String getText(int key)
	{
		String lang = App.langStr;
		// Only an exact "SWE" gives Swedish; any other language value, including lower case, gives
		// English.
		switch (key)
		{
			case 1:
				if (lang.equals("SWE")) { 
                    return "V\u00e4ntelista"; 
                } else 		 { 
                    return "Waiting list"; 
                }
			case 2:
				if(lang.equals("SWE")){ 
                    return "Aktuell v\u00e4ntelista "; 
                } else 			   { 
                    return "Current waiting list ";
                }
			case 3:
				if (lang.equals("SWE")) { 
                    return "L\u00e4s in v\u00e4ntelistan"; 
                } else 			   { 
                    return "Read waiting list"; 
                }
			case 5:
				if (lang.equals("SWE")) { 
                    return "Namn"; 
                } else 			   { 
                    return "Name"; 
                }
			case 6:
				if (lang.equals("SWE")) { 
                    return "Blgr"; 
                } else 			   { 
                    return "Blgr"; 
                }
			case 7:
				if (lang.equals("SWE")) { 
                    return "Anm datum"; 
                } else 			   { 
                    return "Date"; 
                }
			case 8:
				if (lang.equals("SWE")) { 
                    return "Scandianr"; 
                } else 			   { 
                    return "Scandiano"; 
                }
			case 9:
				if (lang.equals("SWE")) { 
                    return "Tillf"; 
                } else 			   { 
                    return "Temp"; 
                }
			case 10:
				if (lang.equals("SWE")) {
                    return "Marg"; 
                } else 			   { 
                    return "Marg"; 
                }
			case 11:
				if (lang.equals("SWE")) { 
                    return "Perm";
                } else 			   { 
                    return "Perm"; 
                }
			case 12:
				if (lang.equals("SWE")) { 
                    return "DCD njure";
                } else 			   { 
                    return "DCD kidney";
                }
			case 15:
				if (lang.equals("SWE")) { 
                    return "Inkludera tillf\u00e4lligt av listan"; 
                } else 			   { 
                    return "Include temporary off list";
                }
			case 16:
				if (lang.equals("SWE")) { 
                    return "Accepterar HCV-pos njure"; 
                } else 			   { 
                    return "Accept HCV pos kidney";
                }
			case 17:
				if (lang.equals("SWE")) { 
                    return "Aktuell f\u00f6r AB-njure"; 
                } else 			   { 
                    return "Accept AB kidney";
                }
			case 18:
				if (lang.equals("SWE")) { 
                    return "Accepterar DCD-njure"; 
                } else 			   { 
                    return "Accept DCD kidney";
                }
			case 19:
				if (lang.equals("SWE")) { 
                    return "Recipient urval"; 
                } else 			   { 
                    return "Recipient selection";
                }
			case 20:
				if (lang.equals("SWE")) { 
                    return "Marginell donator"; 
                } else 			   { 
                    return "Marginal donor";
                }
			case 21:
				if (lang.equals("SWE")) { 
                    return "Donatordata"; 
                } else 			   { 
                    return "Donor data";
                }
			case 22:
				if (lang.equals("SWE")) { 
                    return "Id"; 
                } else 			   { 
                    return "Id";
                }
			case 23:
				if (lang.equals("SWE")) { 
                    return "Scandianr"; 
                } else 			   { 
                    return "Scandia no";
                }
			case 24:
				if (lang.equals("SWE")) { 
                    return "\u00c5lder"; 
                } else 			   { 
                    return "Age";
                }
			case 25:
				if (lang.equals("SWE")) { 
                    return "Scandianr"; 
                } else 			   { 
                    return "Scandiano";
                }
			case 26:
				if (lang.equals("SWE")) { 
                    return "T-celler"; 
                } else 			   { 
                    return "T cells";
                }
			case 27:
				if (lang.equals("SWE")) { 
                    return "B-celler"; 
                } else 			   { 
                    return "B cells";
                }
			case 28:
				if (lang.equals("SWE")) { 
                    return "S\u00f6k urval";
                } else 			   { 
                    return "Search selection";
                }
            case 29:
				if (lang.equals("SWE")) { 
                    return "Prioritet";
                } else 			   { 
                    return "Priority";
                }
            case 30:
				if (lang.equals("SWE")) { 
                    return "\u00c4ndra status p\u00e5 listan";
                } else 			   { 
                    return "Change status on list";
                }
            case 31:
				if (lang.equals("SWE")) { 
                    return "Tillf\u00e4llig avanm\u00e4lan";
                } else 			   { 
                    return "Temporary withdrawal";
                }
            case 32:
				if (lang.equals("SWE")) { 
                    return "\u00c5teranm\u00e4lan";
                } else 			   { 
                    return "Back on list";
                }
            case 33:
				if (lang.equals("SWE")) { 
                    return "Definitiv avanm\u00e4lan";
                } else 			   { 
                    return "Permanent withdrawal";
                }
            case 34:
				if (lang.equals("SWE")) { 
                    return "Regional \u00e4ndring \u00e5tg\u00e4rdad";
                } else 			   { 
                    return "Regional change taken care of";
                }
            case 35:
				if (lang.equals("SWE")) { 
                    return "Patientinformation";
                } else 			   { 
                    return "Patient information";
                }
            case 36:
				if (lang.equals("SWE")) { 
                    return "Urvalskriterier";
                } else 			   { 
                    return "Selection criteria";
                }
            case 37:
				if (lang.equals("SWE")) { 
                    return "Blodgrupp:";
                } else 			   { 
                    return "Blood group:";
                }
            case 38:
				if (lang.equals("SWE")) { 
                    return "Enhet:";
                } else 			   { 
                    return "Unit:";
                }
            case 39:
				if (lang.equals("SWE")) { 
                    return "Hemvist:";
                } else 			   { 
                    return "Place of home:";
                }

            case 40:
				if (lang.equals("SWE")) { 
                    return "S\u00f6kkriterier";
                } else 			   { 
                    return "Search criteria";
                }
            case 41:
				if (lang.equals("SWE")) { 
                    return "Personnummer:";
                } else 			   { 
                    return "Personal number:";
                }
            case 42:
				if (lang.equals("SWE")) { 
                    return "Namn:";
                } else 			   { 
                    return "Name:";
                }
            case 46:
				if (lang.equals("SWE")) { 
                    return "Rensa kriterier";
                } else 			   { 
                    return "Clear criteria";
                }
           case 50:
				if (lang.equals("SWE")) { 
                    return "L\u00e5ngtidsavanm\u00e4lan";
                } else 			   { 
                    return "Longtime withdrawal";
                }
			case 53:
				if (lang.equals("SWE")) { 
                    return "accepterar HCV-njure";
                } else 			   { 
                    return "accept HCV kidney";
                }
			case 54:
				if (lang.equals("SWE")) {
                    return "accepterar INTE HCV-njure";
                } else 			   { 
                    return "NOT accept HCV kidney";
                }
			case 55:
				if (lang.equals("SWE")) { 
                    return "aktuell f\u00f6r AB-njure";
                } else 			   { 
                    return "may get AB kidney";
                }
			case 56:
				if (lang.equals("SWE")) { 
                    return "INTE aktuell f\u00f6r AB-njure";
                } else 			   { 
                    return "may NOT get AB kidney";
                }
			case 57:
				if (lang.equals("SWE")) { 
                    return "f\u00f6rtur";
                } else 			   { 
                    return "priority";
                }
			case 58:
				if (lang.equals("SWE")) { 
                    return "INTE f\u00f6rtur";
                } else 			   { 
                    return "NOT priority";
                }
			case 60:
				if (lang.equals("SWE")) { 
                    return "Hela listan";
                } else 			   { 
                    return "Complete list";
                }
			case 61:
				if (lang.equals("SWE")) { 
                    return "Marginella listan";
                } else 			   { 
                    return "Marginal list";
                }
			case 62:
				if (lang.equals("SWE")) {
                    return "Tillf\u00e4lligt av listan";
                } else 			   { 
                    return "Temporary off list";
                }
			case 63:
				if (lang.equals("SWE")) { 
                    return "Accepterar HCV-pos njure";
                } else 			   { 
                    return "Accept HCV positive kidney";
                }
			case 64:
				if (lang.equals("SWE")) { 
                    return "L\u00e5ngtid av listan";
                } else 			   { 
                    return "Long time off list"; 
                }
			case 66:
				if (lang.equals("SWE")) { 
                    return "F\u00f6rtur";
                } else 			   { 
                    return "Prio";
                }
			case 67:
				if (lang.equals("SWE")) { 
                    return "BCB - pankreas helorgan";
                } else 			   { 
                    return "BCB - pancreas whole organ";
                }
			case 68:
				if (lang.equals("SWE")) {
                    return "BCB - \u00f6cellstransplantation";
                } else 			   { 
                    return "BCB - islet cell transplantation";
                }
			case 70:
				if (lang.equals("SWE")) {
                    return "Kontroll tillf/perm av listan";
                } else 			   { 
                    return "Check temp/perm of list";
                }
			case 71:
				if (lang.equals("SWE")) {
                    return "Regionala \u00e4ndringar";
                } else 			   { 
                    return "Regional changes";
                }
			case 72:
				if (lang.equals("SWE")) {
                    return "Borttagna under inl\u00e4sning";
                } else 			   { 
                    return "Removed during reading";
                }
			case 73:
				if (lang.equals("SWE")) {
                    return "Saknar uppgift on hemort";
                } else 			   { 
                    return "Lacks home unit information"; 
                }
			case 75:
				if (lang.equals("SWE")) { 
                    return "Skriv ut..."; 
                } else 			   { 
                    return "Print..."; 
                }
			case 76:
				if (lang.equals("SWE")) { 
                    return "Exportera Excelfil..."; 
                } else 			   { 
                    return "Export Excel file..."; 
                }
			case 77:
				if (lang.equals("SWE")) { 
                    return "Blodgrupp saknas - kan inte l\u00e4gga till tplistan"; 
                } else 			   { 
                    return "Blood group missing - cannot add to waiting list"; 
                }
			case 78:
				if (lang.equals("SWE")) { 
                    return "Lista till Pdf..."; 
                } else 			   { 
                    return "List to Pdf..."; 
                }
			case 80:
				if (lang.equals("SWE")) { 
                    return "BCB"; 
                } else 			   { 
                    return "BCB"; 
                }
			case 81:
				if (lang.equals("SWE")) { 
                    return "SPK (Kombinerad njure-pankreas)"; 
                } else 			   { 
                    return "SPK (Combined kidney-pancreas)"; 
                }
			case 82:
				if (lang.equals("SWE")) { 
                    return "PAK (pankreas efter njure)";
                } else 			   { 
                    return "PAK (pancreas after kidney)"; 
                }
			case 83:
				if (lang.equals("SWE")) { 
                    return "PTA (pankreas enbart)"; 
                } else 			   { 
                    return "PTA (pancreas alone)"; 
                }
			case 84:
				if (lang.equals("SWE")) {
                    return "OTX (\u00d6-cellstransplantation)";
                } else 			   { 
                    return "OTX (islet cell transplantation)"; 
                }
			case 86:
				if (lang.equals("SWE")) { 
                    return "aktuell f\u00f6r SN [simultan egenefrektomi]"; 
                } else 			   { 
                    return "may get SN [simultaneous nephrectomy]"; 
                }
			case 87:
				if (lang.equals("SWE")) {
                    return "INTE aktuell f\u00f6r SN [simultan egenefrektomi]";
                } else 			   { 
                    return "may NOT get SN [simultaneous nephrectomy]"; 
                }
			case 90:
				if (lang.equals("SWE")) { 
                    return "F\u00f6rtur"; 
                } else 			   { 
                    return "Priority"; 
                }
			case 91:
				if (lang.equals("SWE")) { 
                    return "Korstest:"; 
                } else 			   {
                    return "Crossmatch:"; 
                }
			case 92:
				if (lang.equals("SWE")) { 
                    return "KDRI:"; 
                } else 			   { 
                    return "KDRI:"; 
                }
			case 93:
				if (lang.equals("SWE")) { 
                    return "Immunologisk kontraindikation (ex. DSA)"; 
                } else 			   { 
                    return "Immunological contraindication (DSA etc)"; 
                }
			case 94:
				if (lang.equals("SWE")) { 
                    return "SN [Simultan egennefrektomi]"; 
                } else 			   { 
                    return "SN [Simultaneous nephrectomy native kidneys]";
                }
			case 95:
				if (lang.equals("SWE")) { 
                    return "INTE aktuell f\u00f6r pankreastransplantation";
                } else 			   { 
                    return "may NOT get a pancreas transplant"; 
                }
			case 96:
				if (lang.equals("SWE")) { 
                    return "pankreas transplantation (SPK)"; 
                } else 			   { 
                    return "pancreas transplany (SPK)"; 
                }
			case 97:
				if (lang.equals("SWE")) { 
                    return "pankreas transplantation (PAK)"; 
                } else 			   { 
                    return "pancreas transplany (PAK)"; 
                }
			case 98:
				if (lang.equals("SWE")) { 
                    return "pankreas transplantation (PTA)";
                } else 			   {
                    return "pancreas transplany (PTA)";
                }
			case 99:
				if (lang.equals("SWE")) {
                    return "\u00f6-cellstransplantation (OTX)";
                } else 			   {
                    return "islet cell transplantation (OTX)";
                }
			case 100:
				if (lang.equals("SWE")) {
                    return "\u00c4r det s\u00e4kert att v\u00e4ntelistestatus skall \u00e4ndras f\u00f6r ";
                } else 			   {
                    return "Is it certain that waiting list status shall be changed for "; 
                }
			case 101:
				if (lang.equals("SWE")) {
                    return " i form av  ";
                } else 			   {
                    return " by ";
                }
			case 102:
				if (lang.equals("SWE")) {
                    return "\u00c4r det s\u00e4kert att hemvist skall \u00e4ndras f\u00f6r ";
                } else 			   {
                    return "Is it certain that home location shall be changed for "; 
                }
			case 109:
				if (lang.equals("SWE")) {
                    return "Mismatch-program";
                } else 			   {
                    return "Mismatch-Programme"; 
                }
			case 110:
				if (lang.equals("SWE")) {
                    return "STAMP";
                } else 			   {
                    return "STAMP"; 
                }
			case 111:
				if (lang.equals("SWE")) {
                    return "LAMP";
                } else 			   {
                    return "LAMP"; 
                }
			case 115:
				if (lang.equals("SWE")) {
                    return "STAMP/LAMP";
                } else 			   {
                    return "STAMP/LAMP"; 
                }
			case 140:
				if (lang.equals("SWE")) {
                    return "L\u00e4gg till information";
                } else 			   {
                    return "Add information"; 
                }
			case 141:
				if (lang.equals("SWE")) {
                    return "TILLF AV ";
                } else 			   {
                    return "TEMP OFF "; 
                }
			case 142:
				if (lang.equals("SWE")) {
                    return "L\u00c5NGTID AV ";
                } else 			   {
                    return "LONG TIME OFF "; 
                }
			case 143:
				if (lang.equals("SWE")) {
                    return "P\u00c5 VL ";
                } else 			   {
                    return "ON WL "; 
                }
			case 144:
				if (lang.equals("SWE")) {
                    return "PERM AV ";
                } else 			   {
                    return "PERM OFF "; 
                }
			case 145:
				if (lang.equals("SWE")) {
                    return "INFO ";
                } else 			   {
                    return "INFO "; 
                }
			case 150:
				if (lang.equals("SWE")) {
                    return "S\u00f6k bland alla";
                } else 			   {
                    return "Search in all"; 
                }
			case 151:
				if (lang.equals("SWE")) {
                    return "S\u00f6ker \u00e4ven efter patienter som inte \u00e4r p\u00e5 listan (komplett personnummer eller scandianummer kr\u00e4vs). ";
                } else 			   {
                    return "Perform a seach also among patient not on the list (complete pernal number or scandia number nedded)."; 
                }
		}
		// Keys with no case, such as 4 or 13, fall through to here and get an empty string.
		return "";
	}

    @Override
    public void actionTaken(String txt)
	{
		// Printing returns early, so it neither changes curSel nor reloads the table.
		if(txt.equals(getText(75))) { printList(); return;}

        // The menu text is matched, not a command id, so the menu must be built with the same
        // language as the one current now. The curSel codes do not follow the key order, for
        // example 64 sets 3 and 62 sets 2.
        if(txt.equals(getText(60)))     { curSel=1;}
        else if(txt.equals(getText(64))){ curSel=3;}
        else if(txt.equals(getText(62))){ curSel=2;}
        else if(txt.equals(getText(18))){ curSel=11;}
        else if(txt.equals(getText(63))){ curSel=7;}
        else if(txt.equals(getText(66))){ curSel=5;}
        else if(txt.equals(getText(67))){ curSel=8;}
        else if(txt.equals(getText(70))){ curSel=4;}
        else if(txt.equals(getText(72))){ curSel=6;}
        
		// This runs even when no item matched, in which case the table is reloaded with the
		// previous curSel.
		table_showTplist();
	}

    @Override
	public void actionPerformed(ActionEvent e)
    {
		// The base class handles the event first; the source checks below are exclusive, so each
		// event runs at most one branch.
		super.actionPerformed(e);
        
		if(e.getSource()==t)
		{
			doTimeTask();
		}
		else if(e.getSource()==selAv)
		{	table_showTplist();}
		else if(e.getSource()==searchOld)
		{	findOfflist();}
		else if(e.getSource()==accHCV)
		{	updateVlData(1);}
		else if(e.getSource()==aktAB)
		{	updateVlData(2);}
        else if(e.getSource()==mSNx)
		{	updateVlData(6);}
		else if(e.getSource()==mDCD)
		{	updateDCDdonor();}
		else if(e.getSource()==mDSA)
		{
			// All of these fields come from the current row, so curRowInData must point at the
			// selected patient.
			String recid = mDataDesc.findData("id", curRowInData);
			// The donor id is empty unless curADonor is set; when it is not set, curDonor is not
			// touched.
			String donid = curADonor ? curDonor.don_id:"";
			// Non-digits are stripped from the birthdate, so "1950-01-02" gives "19500102" and the
			// title reads "19500102-" + code1 + two spaces + name.
			String bd=rasDB.removeNonNumbers(mDataDesc.findData("birthdate", curRowInData));
            String name=bd + "-" + mDataDesc.findData("code1", curRowInData)+"  "+mDataDesc.findData("name", curRowInData);
			new FusionDialog(recid, donid).setWTitle(name);
		}
		else if(e.getSource()==makeUrval)
		{	makeUrval();}
		else if(e.getSource()==saveDonXtest)
		{	saveXtestSvar();}
		else if(e.getSource()==mClearKrit)
		{
			// Resetting the criteria sets selAv back to selected and the combos to their first
			// entry before the list is reloaded once.
			selAv.setSelected(true);
            selBlgr.setSelectedIndex(0);
            selEnh.setSelectedIndex(0);
            mPnr.setText("");
            mName.setText("");
            mScnr.setText("");
			table_showTplist();
		}
	}

    @Override
    public void tableChanged(TableModelEvent arg0) {	 }

    @Override
    public void stateChanged(ChangeEvent e)
	{
		if(!isInit) return;	
	}

}
