/*
 * Shows and edits one organ's rotation list from the PU.dbo.NatRotalist table. Rows are ordered by
 * uid descending, so data row 0 is the current rotation, and later rows are older ones picked from
 * a combo box. The table lists units in rotaorder order, and a popup on column 2 records a unit's
 * accept or decline in the positional accept and acceptAnv strings. Confirming closes the current
 * record and inserts a new one with the first accepting unit moved to the end of the order. A
 * 15-second Swing timer reloads the data and redraws when the top row's uid or cc changes, and
 * each of the three writes increments cc so that other clients see the change.
 */
package ismart.coord;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;

import obderio.R_string;
import obderio.Roles;
import obderio.db;
import obderio.gui;

/**
 * The class is passed as the ActionListener and ItemListener to the gui factory methods, but only
 * item selections on mOldRotas do anything.
 */
public class NationellRotaPanel extends rasPanel
    implements ActionListener, ItemListener
{
    private static final long serialVersionUID = 5005504096127856561L;
    public enum ORGAN { PANKREAS, LEVER };

    static App mApp = App.mApp;
    /**
     * Static reference to the most recently constructed panel; rotaAct uses it as the popup's
     * invoker.
     */
    public static NationellRotaPanel mThis;
    public rasDataDescriptor mDataDesc;

    /**
     * Chooses the rotator names, how many accept positions mayConfirm and doConfirm look at (2 or
     * 4), and the organ code written by doConfirm.
     */
    public ORGAN rotaOrgan = ORGAN.PANKREAS;
    /**
     * The first letter of each name is the code used in rotaorder. The array is built once in
     * makeGUI from the rotaOrgan in effect at that time.
     */
    String[] mRotators = null;
    /**
     * Data row currently shown. Editing, saving and confirming are enabled only when it is 0, the
     * current rotation.
     */
    Integer curSelDRow = -1;
    /**
     * Cleared while mOldRotas is rebuilt, so that the selection events fired by
     * removeAllItems/addItem do not call showData.
     */
    boolean isInit = false;

    JComboBox<String> mOrgan;
    JComboBox<String> mBypass;
    JTextField mScnr;
    JTable mRotaTable;
    JPopupMenu accPopup;
    JMenuItem[] accPopupItems;

    JLabel mRotaTxt;
    JComboBox<String> mOldRotas;
    JButton mSaveDonor, mConfirm;
    javax.swing.Timer t;

    public NationellRotaPanel() {
        super(0, 0, 1000, 500, null, null, 'n', null, null);
        mThis = this;
        panelType = "RotaPanel";
        // Starts on the pancreas rows, newest first, so row 0 is the open rotation.
        mDataDesc = new rasDataDescriptor(
            new String[]{"PU.dbo.NatRotalist"}, true);
        mDataDesc.setWhereString("organ='PA'");
        mDataDesc.setOrderString("uid desc");
        mDataDesc.setAutocorrect_all(true);
        mDataDesc.getData();
        // makeGUI must run first, because listOldRotations and showData use the combo boxes, table
        // and buttons it creates.
        makeGUI();
        listOldRotations();
        showData(0);

        // A 15000 ms first and repeat delay. A Swing timer fires on the event thread, so
        // doTimeTask can touch the components directly.
        t = new javax.swing.Timer(15000, null);
        t.setInitialDelay(15000);
        t.addActionListener(new AbstractAction() {
            private static final long serialVersionUID = -3146305425562572852L;

            @Override
            public void actionPerformed(ActionEvent arg0) {
                doTimeTask();
            }
        });
        t.start();
    }

    // Reload and refresh the view if the current rotation has changed
    public void doTimeTask() {
        // The top row's uid and cc are captured before the reload. A new uid means a new rotation
        // was inserted, and a higher cc means the row was written.
        String uidStr = findData("uid", 0);
        String ccStr = findData("cc", 0);
        mDataDesc.getData();
        if (!uidStr.equals(findData("uid", 0)) ||
            !ccStr.equals(findData("cc", 0))) {
            listOldRotations();
            showData(0);
        }
    }

    String findData(String col, int i) {
        return mDataDesc.findData(col, i);
    }

    /**
     * Rebuilds the history combo. Entry 0 stands for data row 0, and each later row with a
     * non-empty organ is labelled by its timestamp. The combo index is passed straight to showData
     * as the data row.
     */
    public void listOldRotations() {
        String ps;
        int tot = mDataDesc.countRows();

        isInit = false;
        mOldRotas.removeAllItems();
        mOldRotas.addItem("<aktuell rotation>");
        for (int i=1; i<tot; i++) {
            ps = mDataDesc.findData("organ", i);
            if (ps.length() == 0) continue;
            ps = mDataDesc.findData("tstamp", i);
            // A longer timestamp is cut to its first 16 characters to keep the combo narrow.
            if (ps.length() > 16)
                ps = ps.substring(0, 16);
            mOldRotas.addItem(ps);
        }
        gui.adjustJComboBoxWidth(mOldRotas);
        // With only the current row there is no history to choose from.
        mOldRotas.setEnabled(tot > 1);
        isInit = true;
    }

    public void showData(int z) {
        char c;
        String ps;

        // Set first, because mayConfirm below reads curSelDRow.
        curSelDRow = z;
        mScnr.setText(mDataDesc.findData("scnr", z));
        mScnr.setEditable(z==0 && Roles.findRoles(Roles.ROLES.KOORD));
        // Each character of rotaorder is matched against the rotators' first letters, and position
        // i fills table row i. For example, with the pancreas names, an order of "GUMH" puts #1
        // Göteborg, #2 Uppsala, #3 Malmö, #4 Huddinge.
        String odr = mDataDesc.findData("rotaorder", z);
        for (int i=0; i<odr.length(); i++) {
            c = odr.charAt(i);
            for (int j=0; j<mRotators.length; j++) {
                if (mRotators[j].charAt(0) == c) {
                    mRotaTable.setValueAt("#" + String.valueOf(1+i), i, 0);
                    mRotaTable.setValueAt(mRotators[j], i, 1);
                }
            }
        }
        // Extend table to fit no of rows in table
        Rectangle r = mRotaTable.getCellRect(odr.length()-1, 0, true);
        // The height is set to four row heights, taken from the last filled row.
        mRotaTable.setSize(mRotaTable.getWidth(), 4*r.height);

        // Table to fit width of its columns, panel to fit table.
        r = mRotaTable.getCellRect(0, mRotaTable.getColumnCount()-1, true);
        mRotaTable.setSize(r.x + r.width, mRotaTable.getHeight());
        // The panel height follows the table and is at least 100. The width reaches to the confirm
        // button's right edge plus 10.
        int h = mRotaTable.getY() + mRotaTable.getHeight() + 10;
        if (h < 100) h = 100;
        setSize(mConfirm.getX()+mConfirm.getWidth()+10, h);
        mRotaTable.updateUI();

        ps = mDataDesc.findData("bypass", z);
        // An empty bypass column selects the blank entry. Otherwise the stored number is the combo
        // index that doConfirm wrote (1 or 2).
        mBypass.setSelectedIndex(ps.length()==0 ? 0 : Integer.parseInt(ps));
        mBypass.setEnabled(curSelDRow == 0 && mayConfirm(true));

        mSaveDonor.setEnabled(curSelDRow == 0 &&
            Roles.findRoles(Roles.ROLES.KOORD));
        // This must come after the bypass index is set above, because mayConfirm(false) reads
        // mBypass.getSelectedIndex().
        mConfirm.setEnabled(curSelDRow == 0 && mayConfirm(false));
    }

    private void saveDonorId() {
        // Only the digits are kept. An empty result is stored as SQL null rather than as an empty
        // string.
        String ps = db.removeNonNumbers(mScnr.getText());
        if (ps.length() == 0)
            ps = "null";
        else
            ps = "'" + ps + "'";
        String s = "update PU.dbo.NatRotalist set scnr=" + ps;
        // Om skadenummer ändras rensas alla godkännanden/nej
        s += ",accept=null,acceptAnv=null,cc=cc+1 where uid=" +
            findData("uid", 0);
        if (JOptionPane.showConfirmDialog(App.mApp,
            "Är det säkert att donatorns scandianummer skall ändras? " +
            "Acceptdata kommer att försvinna!", "",
            JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
            // The update runs only after the user confirms. It targets the current row (row 0),
            // then reloads and redraws.
            s = App.sendDatabase(s);
            db.ERROR(s, true, s);
            mDataDesc.getData();
            showData(0);
        }
    }

    /**
     * idx is the selected table row, which is the same position in rotaorder, accept and
     * acceptAnv.
     */
    private void acceptDenyOrgan(boolean acc, int idx) {
        String ps, anvS, s;

        if (JOptionPane.showConfirmDialog(App.mApp,
            "Är det säkert att enhetens accept/nej tack skall uppdateras?", 
            "",
            JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
            // Reload so the strings are built from the latest stored answers.
            mDataDesc.getData();
            ps = makeAcceptStr(acc, idx);
            anvS = makeAcceptAnvStr(idx);
            s = "update PU.dbo.NatRotalist set accept='" + ps + "'," +
                "acceptAnv='" + anvS;
            // Incrementing cc lets every other client's timer notice the new answer within one
            // tick.
            s += "',cc=cc+1 where uid=" + findData("uid", 0);
            s = App.sendDatabase(s);
            db.ERROR(s, true, s);
            mDataDesc.getData();
            showData(0);
        }
    }
    
    /**
     * accept holds one character per rotation position: '0' for no answer, 'J' for accept, 'N' for
     * decline. For example, an empty value becomes "0000", and accepting at idx 2 gives "00J0".
     * With no selected row (idx -1), an empty string is returned.
     */
    public String makeAcceptStr(boolean acc, int idx) {
        String ps;

        if (idx == -1) return "";
        ps = findData("accept", 0);
        if (ps.length() == 0) ps = "0000";
        StringBuffer buf = new StringBuffer(ps);
        buf.setCharAt(idx, acc ? 'J' : 'N');
        return buf.toString();
    }

    /**
     * acceptAnv holds one '#'-prefixed segment per position. The loop finds the (idx+1)-th '#'.
     * That segment is replaced with the user name, two spaces and the current date-time, and
     * everything from the next '#' is kept. For example, "####" with idx 1 gives "#" + "#user
     * time" + "##". If there are too few '#' characters, the string comes back unchanged.
     */
    public String makeAcceptAnvStr(int idx) {
        String ps, s;
        int z;

        if (idx == -1) return "";
        ps = findData("acceptAnv", 0);
        if (ps.length() == 0) ps = "####";

        z = -1;
        for (int i=0; i<idx+1; i++) {
            z = ps.indexOf('#', z+1);
            if (z == -1) break;
        }
        if (z == -1) return ps;
        s = ps.substring(0, z);
        s += "#" + App.getFullUser() + "  ";
        s += iSmartApp.getCurrentDateTime();
        z = ps.indexOf('#', z+1);
        if (z != -1) s += ps.substring(z);
        return s;
    }

    /**
     * Reads from the displayed row rather than row 0, so old rotations show who answered. For
     * example, "#X#Y##" with idx 1 returns "Y". An empty acceptAnv returns "".
     */
    public String findAcceptAnvStr(int idx) {
        String ps;
        int z;

        if (idx == -1) return "";
        ps = findData("acceptAnv", curSelDRow);
        z = -1;
        for (int i=0; i<idx+1; i++) {
            z = ps.indexOf('#', z+1);
            if (z == -1) break;
        }
        ps = ps.substring(z+1);
        z = ps.indexOf('#');
        if (z != -1) ps = ps.substring(0, z);
        return ps;
    }

    /**
     * Both modes require the coordinator role and a donor number on the displayed row. With
     * isbypass set, only those two are checked; showData uses this to enable the bypass combo.
     */
    public boolean mayConfirm(boolean isbypass) {
        char c;
        String ps;

        if (!Roles.findRoles(Roles.ROLES.KOORD)) return false;
        ps = mDataDesc.findData("scnr", curSelDRow);
        if (ps.length() == 0) return false;
        if (isbypass) return true;

        ps = mDataDesc.findData("accept", curSelDRow);
        if (ps.length() == 0) ps = "0000";
        int w = ps.indexOf('J');

        // Minst ett JA och vald prioregel => får bekräftas
        if (w != -1 && mBypass.getSelectedIndex() > 0) return true;

        // Gå igenom 4 positioner. Första tecken styr:
        // 0 = sluta. J - ok
        for (int i=0; i<(rotaOrgan == ORGAN.LEVER ? 2 : 4); i++) {
            c = ps.charAt(i);
            if (c == '0') return false;
            if (c == 'J') return true;
        }
        return true;
    }

    /**
     * Returns without a message if the role, order or accept string is missing.
     */
    public void doConfirm() {
        if (!Roles.findRoles(Roles.ROLES.KOORD)) return;
        String order = mDataDesc.findData("rotaorder", curSelDRow);
        if (order.length() == 0) return;

        String accStr = mDataDesc.findData("accept", curSelDRow);
        if (accStr.length() == 0) return;
        if (rotaOrgan == ORGAN.LEVER) accStr = accStr.substring(0, 2);

        int z = accStr.indexOf('J');
        String nOrder = z==-1 ? order :
            order.substring(0,z) + order.substring(z+1) + order.charAt(z);
        if (rotaOrgan == ORGAN.LEVER) accStr += "00";
        String organStr = "";
        if (rotaOrgan == ORGAN.PANKREAS) organStr = "'PA'";
        else if (rotaOrgan == ORGAN.LEVER) organStr = "'LE'";

        // Avsluta rotation:
        // 1. Sätt anv, bypass, tstamp och cc på gammal rotation
        // 2. Ny komplett rotation med ny order,organ,cc.
        int w = mBypass.getSelectedIndex();
        // Bypass index 0 is stored as null, matching showData's reading of an empty column as
        // index 0.
        String ps = w==0 ? "null" : String.valueOf(w);
        // Both statements go in one sendDatabase call as an SQLLIST. Each statement is preceded by
        // char 1 and followed by char 2. The old row gets the user, bypass, server time and a cc
        // increment, and the new row starts with cc 1.
        String s = "SQLLIST" + (char)1 +
            "update PU.dbo.NatRotalist set anv='" + App.getFullUser();
        s += "', bypass=" + ps;
        s += ",tstamp=(select getdate()),cc=cc+1 where uid=" +
            mDataDesc.findData("uid", curSelDRow) + (char)2;
        // Start new record
        s += (char)1 + "insert into PU.dbo.NatRotalist " +
            "(rotaorder,organ,cc) " +
            "values ('" + nOrder + "'," + organStr + ",1)" + (char)2;
        if (JOptionPane.showConfirmDialog(App.mApp,
            "Är det säkert att rotapositionen skall avslutas och " +
            "ny skapas?", "",
            JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
            s = App.sendDatabase(s);
            db.ERROR(s, true, s);
            mDataDesc.getData();
            // The history list is rebuilt too, because the insert adds a row and the closed
            // rotation moves to index 1.
            listOldRotations();
            showData(0);
        }
    }

    /**
     * Runs when the bypass choice changes. Confirm is enabled only if some unit has accepted and a
     * bypass reason is chosen. The role and positional checks are left to the next showData.
     */
    private void updConfirmGUI() {
        String accStr = mDataDesc.findData("accept", curSelDRow);
        if (accStr.length() == 0) accStr = "0000";
        mConfirm.setEnabled(
            accStr.indexOf('J') != -1 && mBypass.getSelectedIndex()>0);
    }

    @Override
    public void makeGUI() {
        TitledBorder bord = BorderFactory.createTitledBorder(getText(6));
        bord.setTitleFont(App.mF10b);
        setBorder(bord);

        if (rotaOrgan == ORGAN.PANKREAS)
            mRotators = new String[] {
                "Uppsala", "Göteborg", "Huddinge", "Malmö"
            };
        else if (rotaOrgan == ORGAN.LEVER)
            mRotators = new String[] {
                "Göteborg", "Huddinge"
            };

        // One action shared by the save button, the table's column 2, both popup items and the
        // confirm button. The source decides the branch.
        Action rotaAct = new AbstractAction() {
            private static final long serialVersionUID = 5295360419769845566L;

            @Override
            public void actionPerformed(ActionEvent e) {
                int row, col;
                if (e.getSource() == mSaveDonor) {
                    saveDonorId();
                }

                else if (e.getSource() == mRotaTable) {
                    // For table events the action command carries the row number as text.
                    row = Integer.valueOf(e.getActionCommand());
                    col = ((JTable)e.getSource()).getSelectedColumn();
                    if (col == 2) {
                        Rectangle r = mRotaTable.getCellRect(row, col, false);
                        Component b = (Component)e.getSource();
                        Point p = b.getLocationOnScreen();
                        // The popup is shown first, then moved to the clicked cell's screen
                        // position: the table's screen origin plus the cell offset.
                        accPopup.show(NationellRotaPanel.mThis, 0, 0);
                        accPopup.setLocation(p.x+r.x, p.y+r.y);
                    }
                }

                else if (e.getSource() == accPopupItems[0]) {
                    // The selected row is the position whose answer is changed.
                    acceptDenyOrgan(true,
                        Integer.valueOf(mRotaTable.getSelectedRow()));
                }
                else if (e.getSource() == accPopupItems[1]) {
                    acceptDenyOrgan(false,
                        Integer.valueOf(mRotaTable.getSelectedRow()));
                }
                else if (e.getSource() == mConfirm) {
                    doConfirm();
                }
            }
        };

        int x=10, y=20;
        mOrgan = gui.makeJComboBox(
            x, y, 85, 17, App.mF9, false, true, this, this, null);
        mOrgan.addItem("Pankreas");
        mOrgan.addItem("Lever");
        mOrgan.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Switching organ refilters the data, resets the table to 4 or 2 empty rows, and
                // reloads before redrawing.
                int rows = 0, z = mOrgan.getSelectedIndex();
                if (z == 0) {
                    rotaOrgan = ORGAN.PANKREAS;
                    mDataDesc.setWhereString("organ='PA'");
                    rows = 4;
                }
                else if (z == 1) {
                    rotaOrgan = ORGAN.LEVER;
                    mDataDesc.setWhereString("organ='LE'");
                    rows = 2;
                }
                DefaultTableModel tm =
                    ((DefaultTableModel)mRotaTable.getModel());
                tm.setRowCount(0);
                for (int i=0; i<rows; i++) {
                    Object[] datarad = new Object[4];
                    tm.addRow(datarad);
                }
                mDataDesc.getData();
                listOldRotations();
                showData(0);
            }
        });

        gui.makeJLabel(getText(7), x, y+17, -1, 16, App.mF9, true, this, null);
        mScnr = gui.makeJTextField(
            x, y+33, 85, 16, App.mF9, true, this, null, null);
        mSaveDonor = gui.makeJButton(
            App.localize(R_string.R.SAVE), x, y+51, 85, 16, App.mF9, false,
            this, rotaAct, null);
        x += mOrgan.getWidth() + 20;

        // Only column 2 is editable. Outside the test server this requires the coordinator role,
        // the current rotation shown, a saved donor number and a unit name in the row. On the test
        // server the role check is skipped.
        TableModel model2 = new DefaultTableModel(4, 4) {
            private static final long serialVersionUID = 6163880967478340119L;

            @Override
            public boolean isCellEditable(int row, int column) {
                if (column<2) return false;
                if (column == 2) {
                    boolean testServer =
                        iSmartApp.getSQLserver().equals("Test SSL");
                    if (testServer) {
                        if (curSelDRow != 0 || findData("scnr",0).length() == 0)
                            return false;
                    }
                    else if (!Roles.findRoles(Roles.ROLES.KOORD) ||
                        curSelDRow != 0 || findData("scnr",0).length() == 0)
                        return false;
                    String txenh = (String)mRotaTable.getValueAt(row, 1);
                    if (txenh == null || txenh.length() == 0) return false;
                    if (testServer) return true;
                    if (rotaOrgan == ORGAN.PANKREAS) {
                        if (Roles.findRoles(Roles.ROLES.KOORD)) return true;
                        char c = txenh.charAt(0);
                        if (c=='M' && App.getDB().equals("MA"))
                            return true;
                        if (c == 'G' && App.getDB().equals("GB"))
                            return true;
                        if ((c == 'H' || c == 'U') &&
                            (App.getDB().equals("HU") ||
                                App.getDB().equals("UP")))
                            return true;
                        return false;
                    }
                    else if (rotaOrgan == ORGAN.LEVER) {
                        if (Roles.findRoles(Roles.ROLES.KOORD)) return true;
                        if (App.getDB().equals("HU") ||
                            App.getDB().equals("UP") ||
                            App.getDB().equals("GB")) return true;
                        return false;
                    }
                    else return false;
                }
                return false;
            }
        };

        mRotaTable = new JTable(model2);
        mRotaTable.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        mRotaTable.setLocation(x, y);
        mRotaTable.setSize(168, 85);

        mRotaTable.setFont(App.mF9);
        mRotaTable.setDragEnabled(false);
        mRotaTable.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);
        // Auto-resize is turned off so that the fixed column widths below hold; showData sizes the
        // table to them.
        mRotaTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        mRotaTable.setEnabled(true);
        mRotaTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        DefaultTableCellRenderer centerRenderer =
            new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(javax.swing.JLabel.CENTER);

        TableColumn tc = mRotaTable.getColumnModel().getColumn(0);
        tc.setCellRenderer(centerRenderer);
        tc.setPreferredWidth(28); tc.setMaxWidth(28);
        tc = mRotaTable.getColumnModel().getColumn(1);
        tc.setPreferredWidth(100); tc.setMaxWidth(100);
        // Column 2 is handed to RotaColumn together with rotaAct. rotaAct's table branch reads the
        // clicked row from the action command.
        new RotaColumn(mRotaTable, rotaAct, 2, this);
        tc = mRotaTable.getColumnModel().getColumn(2);
        tc.setPreferredWidth(20); tc.setMaxWidth(20);
        tc = mRotaTable.getColumnModel().getColumn(3);
        tc.setPreferredWidth(20); tc.setMaxWidth(20);

        accPopup = new JPopupMenu();
        accPopupItems = new JMenuItem[2];
        // Item 0 records an accept and item 1 a decline, matching the branches in rotaAct.
        for (int i=0; i<2; i++) {
            accPopupItems[i] = new JMenuItem(getText(10+i));
            accPopupItems[i].setFont(new Font("Verdana", Font.PLAIN, 9));
            accPopupItems[i].addActionListener(rotaAct);
            accPopup.add(accPopupItems[i]);
        }
        add(mRotaTable);

        x = mRotaTable.getX() + mRotaTable.getWidth();
        y = 10;
        mRotaTxt = gui.makeJLabel(
            "Rotationer:", x, 10, -1, 18, App.mF10b, true, this, null);
        mOldRotas = gui.makeJComboBox(
            x, y+18, 200, 18, App.mF9, false, false, this, this, null);
        mBypass = gui.makeJComboBox(x,y+38,50,16,App.mF9, false,false,
            this,this,null);
        mBypass.addItem("");
        mBypass.addItem(getText(100));
        mBypass.addItem(getText(101));
        gui.adjustJComboBoxWidth(mBypass);
        mBypass.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updConfirmGUI();
            }
        });
        // Placed so that its bottom lines up with the fourth table row.
        mConfirm = gui.makeJButton(
            getText(15), x, mRotaTable.getY() + 4*mRotaTable.getRowHeight() - 16,
            160, 16, App.mF9, false, this, rotaAct, null);

        // From here on, itemStateChanged may react to selections.
        isInit = true;
    }

    /**
     * Returns Swedish text when App.langStr is "SWE" and English otherwise. Unknown ids return an
     * empty string.
     */
    public static String getText(int z) {
        String lang = App.langStr;
        switch (z) {
        case 6: if (lang.equals("SWE")) {return "Nationell rotalista";}
        else {return "National rotation list";}
        case 7: if (lang.equals("SWE")) {return "Donatornummer:";}
        else {return "Donor number:";}

        case 10: if (lang.equals("SWE")) {return "accepterar organ";}
        else {return "accept organ";}
        case 11: if (lang.equals("SWE")) {return "tackar nej till organ";}
        else {return "no thanks to organ";}

        case 15: if (lang.equals("SWE")) {return "Bekräfta och avsluta";}
        else {return "Confirm and end";}

        case 100: if (lang.equals("SWE")) {return "Annan prioregel gäller";}
        else {return "Other priority rule present";}
        case 101: if (lang.equals("SWE")) {return "Muntligt nej bekräftas";}
        else {return "Orally refrained confirmed";}

        default: return "";
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Ignores events while the history combo is being rebuilt, and deselection events. Only
        // the following selection triggers a redraw.
        if (!isInit || e.getStateChange() != ItemEvent.SELECTED) return;

        if (e.getSource() == mOldRotas) {
            showData(mOldRotas.getSelectedIndex());
        }
    }
}
