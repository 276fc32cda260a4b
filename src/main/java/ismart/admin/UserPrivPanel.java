package ismart.admin;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import obdeRio.PersonId;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasSmartCard;

import obderio.R_string;
import obderio.Roles;
import obderio.Roles.ROLES;
import obderio.crypt;
import obderio.db;
import obderio.gui;

public class UserPrivPanel extends rasPanel implements ActionListener, ItemListener, ListSelectionListener, KeyListener {
	private static final long	serialVersionUID	= 3562244394071909616L;
	//															0				1				2				3				4				5				6				7				8				9
	public static final String[] privlabels = {"nju:"	,	"njf:"	,	"njv:"	,	"ldu:"	,	"ldf:"	,	"koo:"	,	"cdn:"	,	"re1:"	,	"re2:"	,	"re3:"	};
	public static final int		NO_PRIV_LABELS	= privlabels.length;
	rasDataDescriptor 			mDataDesc = null;
	ArrayList<String>			arrayUID;
	boolean 					isInit = false;
	String						curDB, curEnhet, curUid = "";
	X509Certificate				mCert;
	PublicKey					mPubKey;
	private JComboBox<String> 	mDBs, mEnhet, mRolesMenu;
	private JTable				mUsersTable;
	private JPanel				mUserDataPanel, mPrivPanel, mRolesPanel, mCertPanel;
	private JLabel				mUserAnvTxt, mUserNamnTxt, mPwTxt, mBankidTxt, mEmailTxt, mAnv;
	private JTextField			mUserAnv, mUserNamn, mBankid, mEmail;
	private JPasswordField		mUserPW;
	private JCheckBox			mShowPwText, allowCert;
	private JButton 			mSetPW, mUserClear, mUserSave, mUserDel, mShowCert, mSetCert, mDelCert, mCRL;
	private JLabel 				mPrivTxt[], mActTxt[];
	private JCheckBox			mRoles[], mPriv[][];
	private JButton 			mPrivSet[];

	public UserPrivPanel(JTabbedPane flik) {
		super(0, 0, flik.getWidth(), flik.getHeight(), null, null, 'n', null, flik);
		makeGUI();
		if (!App.isMaster) { curDB = App.getDB(); curEnhet = App.loginData.unit; getData(); }
		else getDBs();
		mDBs.setVisible(App.isMaster);
		mEnhet.setVisible(App.isMaster);
	}

	private void getDBs() {
		mDBs.removeAllItems();
		mDBs.addItem("");
		String s = App.sendDatabase("select db from PU.dbo.wtx_dbs");
		if (db.ERROR(s, true, s)) return;
		rasDB rDb = new rasDB(s);
		String ps = "";
		for (int i = 0; i < rDb.countRows(); i++) {
			ps = rDb.getField(i, 0).substring(0, 2);
			mDBs.addItem(ps);
		}
		mDBs.setEnabled(true);
	}

	public String findUidFromField(String col, String val) {
		for (int i = 0; i < mDataDesc.countRows(); i++) 
			if (val.equals(mDataDesc.findData(col, i))) { 
				return mDataDesc.findData("uid", i);
			}
		return "";
	}

	public int findPositionFromField(String col, String val) {
		for (int i = 0; i < mDataDesc.countRows(); i++) 
			if (val.equals(mDataDesc.findData(col, i))) { 
				return i;
			}
		return -1;
	}

	public void getData() {
		if (!App.isMaster && !Roles.findRoles(ROLES.ADMIN)) return;
		mDataDesc = new rasDataDescriptor(new String[]{curDB + ".dbo.rasAdmin"}, true);
		mDataDesc.setAutocorrect_all(true);
		mDataDesc.setWhereString("enhet='" + curEnhet + "'");
		mDataDesc.setOrderString("anv asc");
		mDataDesc.getData();
		showUserList();
	}

	private void showUserList() {
		clearUserGUI();
		mUsersTable.getSelectionModel().removeListSelectionListener(this);
		((DefaultTableModel)mUsersTable.getModel()).setRowCount(0);
		arrayUID = new ArrayList<String>();
		if (!isInit || mDataDesc == null) return;
		int z = mRolesMenu.getSelectedIndex(); 
		ROLES r = null;
		for (ROLES p : ROLES.values()) if (p.ordinal() == z - 1) { r = p; break; }
		boolean hasR = false;
		String ps;
		Object[] datarad = new Object[2];
		for (int i = 0; i < mDataDesc.countRows(); i++) {
			if (r == null) hasR = true;
			else {
				ps = getRolesStr(i);
				hasR = Roles.findRoles(r, ps);
			}
			if (hasR) {
				arrayUID.add(mDataDesc.findData("uid", i));
				datarad[0] = mDataDesc.findData("anv", i);
				datarad[1] = db.restoreMacString(mDataDesc.findData("namn", i));
				((DefaultTableModel)mUsersTable.getModel()).addRow(datarad);
			}
		}
		mUsersTable.getSelectionModel().addListSelectionListener(this);
		gui.adjustJTableColumnWidth(mUsersTable, 10, true);
		dimUserGUI(true);
	}

	private void getUserData() {
		clearUserGUI(); 
		int z = findPositionFromField("uid", curUid); 
		if (z == -1) return;
		mUserAnv.setText(mDataDesc.findData("anv", z));
		mUserAnv.setEditable(false);
		mUserNamn.setText(db.restoreMacString(mDataDesc.findData("namn", z)));
		mUserPW.setText("");
		mUserAnv.setEditable(false);
		mBankid.setText(mDataDesc.findData("bankid", z));
		mEmail.setText(mDataDesc.findData("email", z));
		decodePrivStr(getPrivStr(z));
		decodeRolesStr(getRolesStr(z));
		allowCert.setSelected(mDataDesc.findData("allowcert", z).equals("J"));
		try {
			byte[] _b = null;
			InputStream _i = null;
			String cert = mDataDesc.findData("cert2", z);
			if (cert.length() == 0) cert = mDataDesc.findData("cert", z);
			if (cert.length() > 0) {
				_b = crypt.convertStringToBinary(cert); 
				_i = new ByteArrayInputStream(_b);
				mCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new BufferedInputStream(_i));
			}
			String pubkey = mDataDesc.findData("pubkey", z);
			if (pubkey.length() > 0) {
				if (pubkey.startsWith("SqlBinary")) mPubKey = mCert.getPublicKey();
				else { 
					_b = crypt.convertStringToBinary(pubkey); 
					_i = new ByteArrayInputStream(_b);
					KeyFactory generator = KeyFactory.getInstance("RSA");
					EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(_b);
					mPubKey = generator.generatePublic(publicKeySpec);
				}
			}
		}
		catch (CertificateException e) { e.printStackTrace(); }
		catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
		catch (InvalidKeySpecException e) { e.printStackTrace(); }
		mAnv.setText(mDataDesc.findData("sanv", z) + " " + mDataDesc.findData("tstamp", z));
		dimUserGUI(false);
		mUserAnv.setEditable(false);
		mUserSave.setEnabled(true);
		mUserDel.setEnabled(true);
	}

	public void saveUserData() {
		String ustr = mUserAnv.getText();
		if (ustr.indexOf(229) != -1 || ustr.indexOf(228) != -1 || ustr.indexOf(246) != -1 ||
				ustr.indexOf(197) != -1 || ustr.indexOf(196) != -1 || ustr.indexOf(214) != -1 ||
				ustr.indexOf(252) != -1 || ustr.indexOf(220) != -1) { 
			db.message(getText(19));
			mUserAnv.setText("");
			mUserAnv.requestFocusInWindow();
			return;
		}
		String s, pwstr, privstr, rolestr;
		if (mUserAnv.isEditable()) {
			for (int i = 0; i < mDataDesc.countRows(); i++) {
				if (ustr.equals(mDataDesc.findData("anv", i))) {
					db.message(getText(15)); 
					curUid = mDataDesc.findData("uid", i); 
					getUserData(); 
					return;
				}
			}
		}
		privstr = makePRIVILEGEStr(); 
		rolestr = makeRolesStr();
		String bankid = rasDB.removeNonNumbers(mBankid.getText());
		if (bankid.length() > 0) {
			if (bankid.length() != 12 || !PersonId.testPersonnummerSE(bankid.substring(0, 8), bankid.substring(8))) { 
				db.message("Felaktigt BankID (personnummer) - 12 siffror"); 
				mBankid.setText("");
				mBankid.requestFocusInWindow();
				return;
			}
			bankid = "'" + bankid + "'";
		}
		else bankid = "null";
		String email = mEmail.getText().trim();
		if (email.indexOf('@') == -1) email = "";
		email = email.length() == 0 ? "null" : "'" + email.replace("'", "''") + "'";
		if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(102, ""), iSmartApp.getText(103, ""), JOptionPane.YES_NO_OPTION) != 0) return;
		String nameStr = db.adjustMacString(mUserNamn.getText()).replace("'", "''");
		if (mUserAnv.isEditable()) {
			pwstr = new String(mUserPW.getPassword());
			if (pwstr.length() > 0) {
				if (!verifyPassword(pwstr, true)) return;
				pwstr = "0x" + crypt.makeBinaryString(pwstr);
			} else pwstr = "null";
			s = "set nocount off;";
			s += "insert into " + curDB + ".dbo.rasAdmin (anv,enhet,namn,bankid,email,pw,sanv,priv2,roles2,tstamp,inloggs) values ('";
			s += ustr.replace("'", "''") + "','" + curEnhet + "','" + nameStr + "'," + bankid + "," + email + "," + pwstr + ",'" + App.getFullUser();
			s += "','" + privstr + "','" + rolestr + "',(select getdate()),0);";
			s +="select scope_identity();";
			s = App.sendDatabase(s);
			if (!db.ERROR(s, true, "")) {
				curUid = s.trim();
			}
		} else {
			s = "update " + curDB + ".dbo.rasAdmin set namn='" + nameStr + "'";
			s += ",bankid=" + bankid + "," + "email=" + email;
			s += ",priv2='" +privstr + "',roles2='" + rolestr + "'"; 
			s += iSmartApp.addUTstamp("sanv");
			s += " where uid=" + curUid;
			s = App.sendDatabase(s);
			if (!s.equals("OK")) db.message(s);
		}
		getData();
		getUserData();
	}

	public void deleteUser() {
		if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(104, ""), iSmartApp.getText(103, ""), JOptionPane.YES_NO_OPTION) != 0) return;
		String s;
		s = "delete from " + curDB + ".dbo.rasAdmin where uid=" + curUid;
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, s)) return;
		getData();
		clearUserGUI();
	}

	private String getPrivStr(int z) {
		String	roles;
		roles = mDataDesc.findData("priv2", z); 
		return crypt.restoreBinaryString(roles);
	}

	private void decodePrivStr(String s) {
		int z = 0;
		String s1;
		for (int i = 0; i < NO_PRIV_LABELS; i++) {
			z = s.indexOf(privlabels[i]);
			if (z == -1) s1 = "NNNN"; else s1 = s.substring(z + 4, z + 8);
			for (int j = 0; j < 4; j++)
				mPriv[i][j].setSelected(s1.charAt(j) == 'J');
		}
	}

	private String makePRIVILEGEStr() { 
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < NO_PRIV_LABELS; i++) {
			buf.append(privlabels[i]);
			for (int j = 0; j < 4; j++) 
				buf.append(mPriv[i][j].isSelected() ? 'J' : 'N');
		}
		return crypt.makeBinaryString(new String(buf));
	}

	private String getRolesStr(int z) {
		String	roles = mDataDesc.findData("roles2", z);
		if (roles.length() == 0) roles = mDataDesc.findData("roles", z);
		return crypt.restoreBinaryString(roles);
	}

	private void decodeRolesStr(String s) {
		for (int i = 0; i < 9; i++)
			mRoles[i].setSelected(s.length() > i && s.charAt(i) == 'J');
	}

	private String makeRolesStr() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 9; i++)
			buf.append(mRoles[i].isSelected() ? 'J' : 'N');
		return crypt.makeBinaryString(new String(buf));
	}

	public void setPassword() {
		String s, pwstr;
		pwstr = new String(mUserPW.getPassword());
		if (!verifyPassword(pwstr, true)) {
			mUserPW.setText("");
			mUserPW.requestFocusInWindow();
			return;
		}
		pwstr = "0x" + crypt.makeBinaryString(pwstr);
		s = "update " + curDB + ".dbo.rasAdmin set pw=" + pwstr;
		s += " where uid=" + curUid;
		mUserPW.setText("");
		mSetPW.setEnabled(false);
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, s)) return;
		db.message(getText(9));
	}

	public static void changePW(String pwstr) {
		if (!verifyPassword(pwstr, true)) return;
		String s = "0x" + crypt.makeBinaryString(pwstr);
		s = "update " + App.getDB() + ".dbo.rasAdmin set pw=" + s;
		s +=" where anv='" + iSmartApp.getUser() + "' and enhet='" + App.loginData.unit + "'";
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, s)) return;
		App.pwStr = pwstr;
		db.message(getText(12));
	}

	public static boolean verifyPassword(String pwstr, boolean alert) {
		int z = pwstr.length(); char ch;
		int a = 0, b = 0, c = 0;
		for (int i = 0; i < z; i++) {
			ch = pwstr.charAt(i); 
			if (ch >= '0' && ch <= '9') a++;
			else if ((ch >= 'a' && ch <= 'z') || ch == 229 || ch == 228 || ch == 246) b++;
			else if ((ch >= 'A' && ch <= 'Z') || ch == 197 || ch == 196 || ch == 214) c++;
		}
		if (!(a > 1 && b > 1 && c > 0 && z >= 6)) {
			if (alert) db.message(getText(10));
			return false;
		}
		return true;
	}

	public static void showCertificate(X509Certificate cert) {
		try {
			File f3 = File.createTempFile("tmp", ".crt");
			f3.deleteOnExit();
			RandomAccessFile f = new RandomAccessFile(f3, "rw");
			f.write(cert.getEncoded());
			f.close();
			Desktop.getDesktop().open(f3);
		}
		catch (IOException e) { db.message(e.toString()); } 
		catch (CertificateEncodingException e) { e.printStackTrace(); }
	}

	public void setCertificate() {
		X509Certificate cert = null;
		Object[] options = {"Fr\u00e5n kort", "Fr\u00e5n fil", "Avbryt"};
		int n = JOptionPane.showOptionDialog(this, "Hur skall certifikatet l\u00e4sas?", "L\u00e4gg till certifikat",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		if (n == 0) {
			db.message("S\u00e4tt anv\u00e4ndarens kort i kortl\u00e4saren innan du klickar p\u00e5 OK"); 
			if (!rasSmartCard.siths_read()) return;
			cert = rasSmartCard.mCert;
			rasSmartCard.siths_logout();
		} else if (n == 1) {
			FileDialog f = new FileDialog(App.mApp);  
			f.setMode(FileDialog.LOAD);
			f.setFile("");
			f.setVisible(true);
			if (f.getFile() == null) return;
			byte []b = null;
			try {
				RandomAccessFile nFile = new RandomAccessFile(f.getDirectory() + f.getFile(), "r");
				b = new byte[(int)nFile.length()]; 
				nFile.readFully(b);
				nFile.close();
			} catch (IOException e) { App.out(e.toString()); return; }
			try {
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				cert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream (b));
			} catch (CertificateException e) { App.out(e.toString()); return; }
		} else return;
		String s, certStr = "";
		try { certStr = crypt.convertBinaryToString(cert.getEncoded()); }
		catch (CertificateEncodingException e) { db.message(e.toString()); return; }
		String enhStr = curEnhet;
		if (enhStr.length() == 0) enhStr = "mast";
		s = "update " + curDB + ".dbo.rasAdmin set cert=" + "0x" + certStr;
		s += ",cert2='" + certStr + "'";
		s += ", pubkey=0x" + crypt.convertBinaryToString(cert.getPublicKey().getEncoded());
		s += ", pubkeystr='" + cert.getPublicKey().toString() + "'";
		s += " where uid=" + curUid;
		s = App.sendDatabase(s);
		getData();
		getUserData();
	}

	public void deleteCertificate() {
		if (JOptionPane.showConfirmDialog(this, getText(34), "", JOptionPane.YES_NO_OPTION) != 0) return;
		String s, enhStr = curEnhet;
		if (enhStr.length() == 0) enhStr = "mast";
		s = "update " + curDB + ".dbo.rasAdmin set ";
		s += "cert=null, pubkey=null, pubkeystr=null, cert2=null";
		s += " where uid=" + curUid;
		s = App.sendDatabase(s);
		getData();
		getUserData();
	}

	public void doCRL() {
		InputStream inStream = null;
		try {
			URL url = new URL("http://crl1.siths.se/sithstype1cav1.crl");
			URLConnection connection = url.openConnection();
			inStream = connection.getInputStream();
			File f3 = File.createTempFile("tmp", ".crl");
			f3.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(f3);
			byte[] buf = new byte[2048];
			int len = 0;
			while ((len = inStream.read(buf)) != -1) fos.write(buf, 0, len);
			inStream.close();
			fos.flush();
			fos.close();
			Desktop.getDesktop().open(f3);
			inStream = new FileInputStream(f3);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509CRL crl = (X509CRL) cf.generateCRL(inStream);
			String dbs = "select db from PU.dbo.wtx_dbs";
			dbs = App.sendDatabase(dbs);
			db dbList = new db(dbs), data = null;
			String db1, s, anv, enh, ps;
			for (int x = 0; x < dbList.countRows(); x++) {
				db1 = dbList.getField(x, 0);
				if (db1.equals("PU")) continue;
				s = "select anv,enhet,cert from " + db1 + ".dbo.rasAdmin where cert is not null";
				s = App.sendDatabase(s);
				data = new db(s);
				for (int i = 0; i < data.countRows(); i++) {
					anv = data.getField(i, 0);
					enh = data.getField(i, 1);
					ps = data.getField(i, 2);
					if (ps.length() > 0) {
						try  { 
							byte[] b = crypt.convertStringToBinary(ps);
							ByteArrayInputStream bin = new ByteArrayInputStream(b);
							X509Certificate _cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new BufferedInputStream(bin));
							if (!validCertificate(_cert, crl)) {
								ps = "update " + db1 + ".dbo.rasAdmin set cert=null, cert2=null,";
								ps += " pubkey=null where anv='";
								ps +=  anv.replace("'", "''") + "' and enhet='" + enh.replace("'", "''") + "'";
								ps = App.sendDatabase(ps);
							}
						} catch (CertificateException e) { db.message(e.toString()); }
					}
				}
			}
		} catch (IOException e) { db.message(e.toString());
		} catch (CertificateException e) { db.message(e.toString());
		} catch (CRLException e) { db.message(e.toString());
		} finally {
			if (inStream != null) {
				try { inStream.close(); }
				catch (IOException e) { e.printStackTrace(); }
			}
		}
	}

	public static boolean validCertificate(X509Certificate cert, X509CRL crl) {
		try {
			cert.checkValidity(new Date());
			return  !crl.isRevoked(cert);
		}
		catch (CertificateExpiredException e) { db.message(e.toString()); e.printStackTrace(); return false; }
		catch (CertificateNotYetValidException e) { db.message(e.toString()); e.printStackTrace(); return false; }
	}

	@Override
	public void makeGUI() {
		Font f = App.mF10;
		super.makeGUI();
		curDB = App.getDB();
		curEnhet = App.loginData.unit;
		boolean ismaster = App.isMaster;
		mDBs = gui.makeJComboBox(20, 2, 50, 18, f, false, ismaster, this, this, null);
		mDBs.setVisible(ismaster);
		mEnhet = gui.makeJComboBox(72, 2, 70, 18, f, false, ismaster, this, this, null);
		mEnhet.setVisible(ismaster);

		mRolesMenu = gui.makeJComboBox(199, 2, 120, 18, f, false, true, this, this, null);
		mRolesMenu.addItem("");
		for (ROLES p : ROLES.values())
			mRolesMenu.addItem(p.name());
		mRolesMenu.setMaximumRowCount(25);

		Object[] colNames = {getText(2) /* "Anvandare" */, getText(3) /* "Namn"*/};
		TableModel model = new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = 2588343478970627208L;
			@Override public boolean isCellEditable(int row, int column) { return false; }
		};
		mUsersTable = db.makeJTable(0, 0, 0, 0, model, this, this, null);
		mUsersTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mUsersTable.setEnabled(true);
		JPanel p1 = gui.makeJPanel(20, 20, 300, super.getHeight() - 50, null, this, 'B');
		p1.add(new JScrollPane(mUsersTable));
		TitledBorder bord = BorderFactory.createTitledBorder(getText(4) /* "Anvandardata" */);
		bord.setTitleFont(App.mF10b);
		mUserDataPanel = gui.makeJPanel(323, 13, 330, super.getHeight() - 42, bord, this, 'n');
		mUserDataPanel.setEnabled(false);
		String s = getText(5) + ":"; // "Anvandare:"
		int x = 10, y = 20;
		mUserAnvTxt = gui.makeJLabel(s, 10, 20, -1, 18, f, false, mUserDataPanel, null);
		mUserAnv = gui.makeJTextField(x += mUserAnvTxt.getWidth() + 5, y + 1, 80, 18, f, false, mUserDataPanel, this, mTextFields);

		s = getText(6) + ":"; //"Namn:"
		x = 10; y += 22;
		mUserNamnTxt = gui.makeJLabel(s, 10, y, -1, 18, f, false, mUserDataPanel, null);
		mUserNamn = gui.makeJTextField(x += mUserNamnTxt.getWidth() + 5, y + 1, 140, 18, f, false, mUserDataPanel, null, mTextFields);

		s = getText(7) + ":"; // "Losenord:"
		x = 10; y += 22;
		mPwTxt = gui.makeJLabel(s, 10, y, -1, 18, f, false, mUserDataPanel, null);
		mUserPW = new JPasswordField(); 
		mUserPW.setSize(92, 18);
		mUserPW.setLocation(x += mPwTxt.getWidth() + 10, y + 1);
		mUserPW.setFont(f); 
		mUserPW.setEchoChar('*'); 
		mUserPW.addKeyListener(this);
		mUserDataPanel.add(mUserPW);

		s = getText(17);
		x = x + 95;
		mShowPwText = gui.makeJCheckBox(s, x, y, -1, 18, f, true, mUserDataPanel, this, null);
		mSetPW = gui.makeJButton("set", x += mShowPwText.getWidth() + 10, y + 2, 55, 16, f, true, mUserDataPanel, this, null);
		// Bank id
		s = getText(18) + ":"; // "BankID";
		x = 10; y += 22;
		mBankidTxt = gui.makeJLabel(s, 10, y, -1, 18, f, false, mUserDataPanel, null);
		mBankid = gui.makeJTextField(x += mBankidTxt.getWidth() + 5, y + 1, 110, 18, f, false, mUserDataPanel, this, mTextFields);
		// E-mail address
		s = getText(20); // "E-post:";
		x = 10; y += 22;
		mEmailTxt = gui.makeJLabel(s, 10, y, -1, 18, f, false, mUserDataPanel, null);
		mEmail = gui.makeJTextField(x += mEmailTxt.getWidth() + 5, y + 1, 250, 18, f, false, mUserDataPanel, this, mTextFields);
		bord = BorderFactory.createTitledBorder(getText(13) /* "Behorigheter" */);
		bord.setTitleFont(App.mF9b);
		y += 35;
		mPrivPanel = gui.makeJPanel(15, y, 290, 210, bord, mUserDataPanel, 'n');
		mActTxt = new JLabel[4]; 
		mActTxt[0] = gui.makeJLabel("SEL", 143, 7, -1, 18, App.mF3, true, mPrivPanel, null); 
		mActTxt[1] = gui.makeJLabel("INS", 168, 7, -1, 18, App.mF3, true, mPrivPanel, null); 
		mActTxt[2] = gui.makeJLabel("UPD", 193, 7, -1, 18, App.mF3, true, mPrivPanel, null); 
		mActTxt[3] = gui.makeJLabel("DEL", 218, 7, -1, 18, App.mF3, true, mPrivPanel, null); 
		mPrivTxt = new JLabel[10];
		mPrivSet = new JButton[10];
		mPriv = new JCheckBox[10][4];
		for (int i = 0; i < 10; i++) {
			mPrivTxt[i] = gui.makeJLabel(getText(100 + i), 15, 20 + i * 18, -1, 18, App.mF2, true, mPrivPanel, null);
			for (int j = 0; j < 4; j++)
				mPriv[i][j] = gui.makeJCheckBox("", 140 + 25 * j, 20 + i * 18, -1, 18, App.mF2, true, mPrivPanel, null, null);
			mPrivSet[i] = gui.makeJButton("", 245, 25 + i * 18, 10, 10, App.mF2, true, mPrivPanel, this, null);
		}
		bord = BorderFactory.createTitledBorder(getText(14) /* "Roller" */);
		bord.setTitleFont(App.mF9b);
		y += 210;
		mRolesPanel = gui.makeJPanel(15, y, 290, 195, bord, mUserDataPanel, 'n');
		mRoles = new JCheckBox[9];
		for (int i = 0; i < 9; i++) 
			mRoles[i] = gui.makeJCheckBox(getText(130 + i), 15, 20 + i * 18, -1, 18, App.mF2, true, mRolesPanel, null, null);
		y = mRolesPanel.getY() + mRolesPanel.getHeight();
		x = 141; 
		mAnv = gui.makeJLabel("", mRolesPanel.getX(), y, mRolesPanel.getWidth() - 5, 18, f, false, mUserDataPanel, null); mAnv.setHorizontalAlignment(JLabel.RIGHT);
		s = iSmartApp.getText(4, "");
		y = y + 20;
		mUserClear = gui.makeJButton(s, 17, y, 80, 16, f, true, mUserDataPanel, this, null);
		mUserSave = gui.makeJButton(App.localize(R_string.R.SAVE), x, y, 80, 16, f, false, mUserDataPanel, this, null);
		mUserDel = gui.makeJButton(iSmartApp.getText(3, ""), x + 82, y, 80, 16, f, false, mUserDataPanel, this, null);

		bord = BorderFactory.createTitledBorder(getText(30)); // Cert handling
		bord.setTitleFont(App.mF10b);
		mCertPanel = gui.makeJPanel(654, 13, 150, 130, bord, this, 'n');
		mShowCert = gui.makeJButton(getText(31), 5, 15, 140, 16, f, true, mCertPanel, this, null);
		mSetCert = gui.makeJButton(getText(32), 5, 33, 140, 16, f, true, mCertPanel, this, null);
		mDelCert = gui.makeJButton(getText(33), 5, 51, 140, 16, f, true, mCertPanel, this, null);
		allowCert = gui.makeJCheckBox(getText(35), 5, 71, -1, 18, f, false, mCertPanel, null, null);
		allowCert.addActionListener(e -> {
			String s4 = "update " + curDB + ".dbo.rasAdmin set ";
			s4 += "allowcert=" + (allowCert.isSelected() ? "'J'" : "null");
			s4 += ",sanv='" + App.getFullUser() + "',tstamp=(select getdate())";
			s4 += " where uid=" + curUid;
			s4 = App.sendDatabase(s4);
			db.ERROR(s4, true, "");
			getData();
		});
		mCRL = gui.makeJButton("CRL", 5, 105, 140, 16, f, App.isMaster, mCertPanel, this, null);
		dimUserGUI(true);
		mAppTab.addTab(getText(50) /* "Anvandare och behorigheter" */, null, new rasScrollPane(this), "");
		mAppTab.setSelectedIndex(mAppTab.getTabCount() - 1);
		isInit = true;
	}

	public void dimUserGUI(boolean dim) {
		mUserDataPanel.setEnabled(!dim);
		mUserAnvTxt.setEnabled(!dim);
		mUserAnv.setEditable(!dim);
		mUserNamnTxt.setEnabled(!dim);
		mUserNamn.setEditable(!dim);
		mPwTxt.setEnabled(!dim);
		mUserPW.setEditable(!dim);
		mShowPwText.setEnabled(!dim);
		mSetPW.setEnabled(false);
		mBankidTxt.setEnabled(!dim);
		mBankid.setEditable(!dim);
		mEmailTxt.setEnabled(!dim);
		mEmail.setEditable(!dim);
		boolean b = App.isMaster || App.loginData.unit.equals("mast");
		b = true;
		mPrivPanel.setEnabled(!dim && b);
		for (int i = 0; i < 4; i++) mActTxt[i].setEnabled(!dim && b);
		for (int i = 0; i < 10; i++) {
			mPrivTxt[i].setEnabled(!dim && b);
			for (int j = 0; j < 3; j++)
				mPriv[i][j].setEnabled(!dim && b);
			// DEL privilege may only be changed by master
			mPriv[i][3].setEnabled(App.isMaster ? !dim && b : false);
			mPrivSet[i].setEnabled(!dim && b);
		}
		boolean anyRole = false;
		for (int i = 0; i < 9; i++) {
			boolean hRole = false;
			switch (i) {
			case 0: hRole = Roles.findRoles(ROLES.ADMIN); if (hRole) anyRole = true; break; 
			case 1: hRole = Roles.findRoles(ROLES.CHANGEUNIT); if (hRole) anyRole = true; break; 
			case 2: hRole = Roles.findRoles(ROLES.CODESYSTEM); if (hRole) anyRole = true; break; 
			case 3: hRole = Roles.findRoles(ROLES.PATOLOG); if (hRole) anyRole = true; break; 
			case 4: hRole = Roles.findRoles(ROLES.IMMUNOLOG); if (hRole) anyRole = true; break; 
			case 5: hRole = Roles.findRoles(ROLES.VIROLOG); if (hRole) anyRole = true; break; 
			case 6: hRole = Roles.findRoles(ROLES.KOORD); if (hRole) anyRole = true; break; 
			case 7: hRole = Roles.findRoles(ROLES.IVA) || Roles.findRoles(ROLES.KOORD); if (hRole) anyRole = true; break; 
			case 8: hRole = Roles.findRoles(ROLES.BMATP); if (hRole) anyRole = true; break; 
			default: hRole = false;
			}
			mRoles[i].setEnabled(!dim && (App.isMaster || hRole));
		}
		mRolesPanel.setEnabled(!dim && (App.isMaster || anyRole));
		mUserSave.setEnabled(false);
		mUserDel.setEnabled(false);
		mCertPanel.setEnabled(!dim);
		mShowCert.setEnabled(!dim && mCert != null);
		mSetCert.setEnabled(!dim && (App.isMaster || Roles.findRoles(ROLES.ADMIN)));
		mDelCert.setEnabled(!dim && mCert != null && (App.isMaster || Roles.findRoles(ROLES.ADMIN)));
		allowCert.setEnabled(!dim && (Roles.findRoles(ROLES.ADMIN) || App.isMaster) && App.serverVersion > 99);
	}

	public void clearUserGUI() {
		mUserAnv.setText("");
		mUserNamn.setText("");
		mUserPW.setText("");
		mBankid.setText("");
		mEmail.setText("");
		mShowPwText.setSelected(false);
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 4; j++)
				mPriv[i][j].setSelected(false);
		for (int i = 0; i < 9; i++)
			mRoles[i].setSelected(false);
		mAnv.setText("");
		mCert = null;
		mPubKey = null;
	}

	public static String getText(int z) {
		String lang = App.loginData.language;
		switch (z) {
		case 1: if (lang.equals("SWE")) return "St\u00e4ng fliken"; else return "Close tab";
		case 2: if (lang.equals("SWE")) return "Anv\u00e4ndare"; else return "User";
		case 3: if (lang.equals("SWE")) return "Namn"; else return "Name";
		case 4: if (lang.equals("SWE")) return "Anv\u00e4ndardata"; else return "User data";
		case 5: if (lang.equals("SWE")) return "Anv\u00e4ndare"; else return "User";
		case 6: if (lang.equals("SWE")) return "Namn"; else return "Name";
		case 7: if (lang.equals("SWE")) return "L\u00f6senord"; else return "Password";
		case 8: if (lang.equals("SWE")) return "L\u00f6senordet kunde inte \u00e4ndras"; else return "Password was changed";
		case 9: if (lang.equals("SWE")) return "L\u00f6senordet \u00e4ndrat"; else return "Password changed";
		case 10: if (lang.equals("SWE")) return "L\u00f6senordet m\u00e5ste vara minst 6 tecken varav minst 2 siffror, 1 stor och 2 sm\u00e5 bokst\u00e4ver"; 
		else return "Password must be at least 6 characters, of which 2 numbers, 1 upper and 2 lower characters";
		case 11: if (lang.equals("SWE")) return "ERROR L\u00f6senordet kunde inte \u00e4ndras!!"; else return "ERROR Password could not be changed!!";
		case 12: if (lang.equals("SWE")) return "L\u00f6senordet \u00e4ndrades!!"; else return "Password was changed!!";
		case 13: if (lang.equals("SWE")) return "Beh\u00f6righeter"; else return "PRIVILEGES";
		case 14: if (lang.equals("SWE")) return "Roller"; else return "Roles";
		case 15: if (lang.equals("SWE")) return "Anv\u00e4ndaren finns redan p\u00e5 denna enhet"; else return "This user already exsists at this unit";
		case 16: if (lang.equals("SWE")) return "L\u00f6senordet m\u00e5ste vara minst 6 tecken"; else return "Password must be at least 6 character long";
		case 17: if (lang.equals("SWE")) return "visa text"; else return "show text";
		case 18: if (lang.equals("SWE")) return "BankID (pnr)"; else return "BankID (personal nr)";
		case 19: if (lang.equals("SWE")) return "Svenska tecken eller specialtecken (\u00e5,\u00e4,\u00f6,\u00c5,\u00c4,\u00d6,\u00fc,\u00dc) inte till\u00e5tna"; else
			return "Swedish characters (\u00e5,\u00e4,\u00f6,\u00c5,\u00c4,\u00d6,\u00fc,\u00dc) not allowed";
		case 20: if (lang.equals("SWE")) return "E-post:"; else return "E-mail:";
		
		case 30: if (lang.equals("SWE")) return "Certifikathantering"; else return "Certificate handling";
		case 31: if (lang.equals("SWE")) return "Visa certifikatet"; else return "Show certificate";
		case 32: if (lang.equals("SWE")) return "Spara certifikat"; else return "Save certificate";
		case 33: if (lang.equals("SWE")) return "Ta bort certifikatet"; else return "Remove certificate";
		case 34: if (lang.equals("SWE")) return "S\u00e4kert att certifikatet skall tas bort?"; else return "Certain that certificate shall be removed?";
		case 35: if (lang.equals("SWE")) return "Till\u00e5t skickat cert"; else return "Allow sent cert";

		
		case 50: if (lang.equals("SWE")) return "Anv\u00e4ndare och beh\u00f6righeter"; else return "User and PRIVILEGES";

		case 100: if (lang.equals("SWE")) return "Njurtx - utredning"; else return "Renal tx - preop";
		case 101: if (lang.equals("SWE")) return "Njurtx - uppf\u00f6ljning "; else return "Renal tx - follow-up";
		case 102: if (lang.equals("SWE")) return "Njurtx - v\u00e4ntelista"; else return "Renal tx - waiting list";
		case 103: if (lang.equals("SWE")) return "LD - utredning"; else return "LD - preop";
		case 104: if (lang.equals("SWE")) return "LD - uppf\u00f6ljning"; else return "LD - follow-up";
		case 105: if (lang.equals("SWE")) return "Koordinering"; else return "Coordination";
		case 106: if (lang.equals("SWE")) return "Avliden donator"; else return "Diseased donor";
		case 107: if (lang.equals("SWE")) return "Reserv 1"; else return "1";
		case 108: if (lang.equals("SWE")) return "Reserv 2"; else return "2";
		case 109: if (lang.equals("SWE")) return "Reserv 3"; else return "3";

		case 130: if (lang.equals("SWE")) return "Administrat\u00f6r"; else return "Administrator";
		case 131: if (lang.equals("SWE")) return "Till\u00e5t dataexport"; else return "Data export";
		case 132: if (lang.equals("SWE")) return "\u00c4ndra i kodmenysystem"; else return "Code menu system";
		case 133: if (lang.equals("SWE")) return "Patolog"; else return "Pathologist";
		case 134: if (lang.equals("SWE")) return "Immunolog"; else return "Immunologist";
		case 135: if (lang.equals("SWE")) return "Virolog"; else return "Virolog";
		case 136: if (lang.equals("SWE")) return "Koordinator"; else return "Coordinator";
		case 137: if (lang.equals("SWE")) return "IVA/DOSS"; else return "ICU";
		case 138: if (lang.equals("SWE")) return "BMA Tplab"; else return "BMA Tx lab";
		default: return "";
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!isInit || e.getStateChange() != ItemEvent.SELECTED) return;
		if (e.getSource() == mDBs) {
			((DefaultTableModel)mUsersTable.getModel()).setRowCount(0);
			mEnhet.removeAllItems();
			clearUserGUI(); dimUserGUI(true);
			String dbStr = (String)mDBs.getSelectedItem();
			if (dbStr.length() != 2) return;
			curDB = dbStr;
			String s = "select enhet from PU.dbo.wtx_enheter where db='" + curDB + "'";
			s = App.sendDatabase(s); 
			rasDB data = new rasDB(s);
			mEnhet.addItem("");
			for (int i = 0; i < data.countRows(); i++) {
				String ps = data.getField(i, 0);
				if (ps.length() != 4 || ps.equals("mast")) continue;
				mEnhet.addItem(ps);
			}
			mEnhet.setEnabled(true);
		}
		else if (e.getSource() == mEnhet) {
			((DefaultTableModel)mUsersTable.getModel()).setRowCount(0);
			curEnhet = (String)mEnhet.getSelectedItem();
			if (curEnhet.length() == 0) curEnhet = "mast";
			getData();
		} else if (e.getSource() == mRolesMenu) showUserList();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		for (int i = 0; i < 10; i++) {
			if (e.getSource() == mPrivSet[i]) {
				for (int j = 0; j < 3; j++)
					mPriv[i][j].setSelected(true);
				return;
			}
		}
		if (e.getSource() == mShowPwText) {
			mUserPW.setEchoChar(mShowPwText.isSelected() ? '\u0000' : '*');
			mUserPW.requestFocusInWindow();
		}
		else if (e.getSource() == mSetPW) setPassword();
		else if (e.getSource() == mUserSave) saveUserData();
		else if (e.getSource() == mUserDel) deleteUser();
		else if (e.getSource() == mUserClear) {
			clearUserGUI(); 
			curUid = "";
			dimUserGUI(false); 
			mUserAnv.setEditable(true);
			mUserAnv.requestFocusInWindow();
		}
		else if (e.getSource() == mShowCert) showCertificate(mCert);
		else if (e.getSource() == mSetCert) setCertificate();
		else if (e.getSource() == mDelCert) deleteCertificate();
		else if (e.getSource() == mCRL) doCRL();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		int z;
		if (e.getValueIsAdjusting()) return;
		if (e.getSource() == mUsersTable.getSelectionModel() && (z = mUsersTable.getSelectedRow()) != -1) {
			curUid = findUidFromField("anv", (String)mUsersTable.getValueAt(z, 0));
			getUserData();
		}
	}

	@Override public void keyPressed(KeyEvent arg0) { }
	@Override public void keyTyped(KeyEvent e) { }

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == mUserAnv) { 
			if (curDB == null || curDB.length() == 0 || curEnhet == null) return;
			mUserSave.setEnabled(mUserAnv.getText().length() > 3);
		}
		else if (e.getSource() == mUserPW) {
			if (curDB == null || curDB.length() == 0 || curEnhet == null) return;
			mSetPW.setEnabled(!mUserAnv.isEditable() && verifyPassword(new String(mUserPW.getPassword()), false)); 
		}
		else if (e.getSource() == mBankid) {
			String ps = db.removeNonNumbers(mBankid.getText()); 
			int z = ps.length();
			if (z > 12 || (z == 12 && !PersonId.testPersonnummerSE(ps.substring(0, 8), ps.substring(8)))) mBankid.setText("");
		}
	}
}
