/*
 * Generates an RSA key pair in a dialog, writes the private key to disk encrypted with a user
 * password, and lets the user export the public key to a chosen file. The steps run in a fixed
 * order driven by enabling controls: the generate button enables the first password field,
 * keyReleased validates it and enables the repeat field, and a matching repeat enables both save
 * buttons. State passes between steps through instance fields. The generated keys, their Base64
 * strings and the typed passwords are all kept as fields. The static machineId feeds both the
 * display and the key derivation.
 */
package obderio;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import obderio.UI.Button;
import obderio.UI.GridbagConstraints;
import obderio.UI.Label;
import obderio.UI.TextField;
import obderio.UI.loginW;

public class SSHkeys extends JDialog implements KeyListener  {
	/*
	 * Used for saving public key to use in generated java programs for connection
	 * to servers.

	1. Save unencrypted public key in a text file.
	2. Save encrypted private key, which is used by this program for connecting to a server.
	 	The machine id is used as salt for the encryption.
	 */
	
	private static final long serialVersionUID = -8567041150040881659L;
	private JFrame par;
	private Label mMachineIdTxt, mPW1txt, mPW2txt, mInstruct;
	private TextField mMachineId;
	private JPasswordField mPW1, mPW2;
	private Button mGenerate, mSavePriv, mSavePub;
	public static String machineId;
	/**
	 * Set by generateKeyPair; the save buttons stay disabled until after it has run, so
	 * savePrivateKey and savePublicKey can rely on these and on pub64str.
	 */
	PublicKey pubkey=null;
	PrivateKey privkey=null;
	/**
	 * Cached copies of the password fields, refreshed on every key release; savePrivateKey derives
	 * its key from pw1str, not from the field.
	 */
	String pw1str="", pw2str="";
	String pub64str, priv64str, salt64str, encrypted64str;
	R_string R;
	boolean doConvert;
	boolean isMac = false;
	boolean isWin = false;

	/**
	 * On an OS that is neither Windows nor macOS it returns before makeLayout, so the dialog is
	 * never built or shown and every other field keeps its default.
	 */
	public SSHkeys(JFrame fr, String lang, boolean convert) {
		String myOS = System.getProperty("os.name").toLowerCase();
        isWin = (myOS.indexOf( "win" ) != -1);
        isMac = (myOS.indexOf( "mac" ) != -1);
        if (!isMac && !isWin) {
        	db.message("Unsupported os");
        	return;
        }
		par=fr;
		R = new R_string(lang);
		doConvert = convert;
		machineId = crypt.getMachineId();
		
		makeLayout();
		setVisible(true);
	}
	
	private void makeLayout() {
		Font f = new Font( "Verdana", Font.PLAIN, 10);

		setTitle(R.get("sshKeys"));
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		GridbagConstraints c = new GridbagConstraints();
		
		JPanel machinePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		mMachineIdTxt = new Label("Machine Id:", f, true);
		machinePanel.add(mMachineIdTxt);
		mMachineId = new TextField(f, true, false, this, false);
		mMachineId.setText(machineId);
		machinePanel.add(mMachineId);
		contentPane.add(machinePanel,  c.position(0,0).size(2, 1).anchor(GridBagConstraints.LINE_START).insets(new Insets(20, 15, 2,10)));
		
		mGenerate = new Button(R.get("sshGen"),f,true,contentPane,c.position(0,1).size(1, 1).insets(new Insets(2,18,2,0)));
		mGenerate.addActionListener(e -> generateKeyPair() );
		
		mPW1txt = new Label(R.get("sshPrompt")+":", f, false, contentPane, c.position(0,2));
		mPW2txt = new Label(R.get("sshRepeat")+":", f, false, contentPane, c.position(0,3));
		mPW1 = new JPasswordField();
		mPW1.setPreferredSize(new Dimension(120, 20));
		mPW1.setEnabled(false);
		mPW1.setFont(f);
		mPW1.setEchoChar('*');
		mPW1.addKeyListener(this);
		contentPane.add(mPW1, c.position(1,2).insets(new Insets(2,4,2,15)));
		mPW2 = new JPasswordField();
		mPW2.setPreferredSize(new Dimension(120, 20));
		mPW2.setEnabled(false);
		mPW2.setFont(f);
		mPW2.setEchoChar('*');
		mPW2.addKeyListener(this);
		contentPane.add(mPW2, c.position(1,3));
		
		JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		mSavePriv = new Button(R.get("sshSavePriv"), f, false, butPanel);
		mSavePriv.addActionListener(e -> savePrivateKey() );
		mSavePub = new Button(R.get("sshSavePub"), f, false, butPanel);
		mSavePub.addActionListener(e -> savePublicKey() );
		contentPane.add(butPanel, c.position(0,4).size(2, 1).anchor(GridBagConstraints.LINE_END));

		mInstruct = new Label("", f, true, contentPane, c.position(0,5).insets(new Insets(4, 15,8,8)).anchor(GridBagConstraints.LINE_END));
		mInstruct.setPreferredSize(new Dimension(250, 20));

		pack();
		// Taken after pack so the dialog cannot be shrunk below the size its components need.
		this.setMinimumSize(new Dimension(this.getWidth(), this.getHeight()));
		gui.centerOnScreen(this);
	}

	/**
	 * The public key's getEncoded gives X.509 bytes and the private key's gives PKCS#8 bytes; both
	 * are stored Base64-encoded.
	 */
	private void generateKeyPair() {
		try {
			KeyPairGenerator keyGen;
			keyGen = KeyPairGenerator.getInstance("RSA");
			SecureRandom random = SecureRandom.getInstanceStrong();
			// Set the seed
			random.setSeed(random.generateSeed(55));
			keyGen.initialize(2048, random);
			KeyPair pair = keyGen.generateKeyPair();
			pubkey = pair.getPublic();
			privkey = pair.getPrivate();
			pub64str = Base64.getEncoder().encodeToString(pubkey.getEncoded());
			priv64str = Base64.getEncoder().encodeToString(privkey.getEncoded());

			// Password entry opens only now, so the later steps always have a key pair to work on.
			mPW1txt.setEnabled(true);
			mPW1.setEnabled(true);
			mPW1.requestFocusInWindow();
		} catch (NoSuchAlgorithmException e) {
			db.message(e.toString());
		}
	}
	
	/**
	 * Dashes are stripped from the machine id, and its UTF-8 bytes serve both as the PBKDF2 salt
	 * and as the GCM IV. The same password on the same machine therefore yields the same AES key.
	 */
	private void savePrivateKey() {
		String uId = machineId.replace("-", "");
		byte[] salt = uId.getBytes(StandardCharsets.UTF_8);
		Cipher cipher;
		try {
			// 65536 iterations of PBKDF2-HMAC-SHA256 produce 256 bits, which become an AES-256
			// key.
			KeySpec spec = new PBEKeySpec(pw1str.toCharArray(), salt, 65536, 256);
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			SecretKey secret = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secret, new GCMParameterSpec(128, salt)); 

			// With GCM and no padding, the output is the encrypted PKCS#8 bytes followed by a
			// 16-byte authentication tag.
			byte[] encrypted = cipher.doFinal(privkey.getEncoded()); 
			encrypted64str = Base64.getEncoder().encodeToString(encrypted);
			FileWriter fw = new FileWriter(loginW.pathToSSHprivKey);
			fw.write(encrypted64str);
			fw.close(); 
		} catch (Exception e) {
			db.message(e.toString());
			e.printStackTrace();
		}
	}

	private void savePublicKey() {
		// The dialog is hidden before the save dialog opens and is not shown again, whether the
		// user saves or cancels.
		setVisible(false);
		String keystr = pub64str;
		if (doConvert)
			keystr = crypt.makeBinaryString(keystr);
		FileDialog fd = new FileDialog(par, R.get("sshSavePubAs"), FileDialog.SAVE);
		fd.setDirectory(System.getProperty("user.home"));
		fd.setFile("wtx_java_ssh_pubkey.txt");
		fd.setVisible(true);
		String path = fd.getFile();
		// FileDialog returns a null file name when the user cancels.
		if (path == null)
			return;
		path = fd.getDirectory() + path;

		try {
			FileWriter fw = new FileWriter(path);
			fw.write(keystr);
			fw.close(); 
		} catch (IOException e) {
			db.message(e.toString());
		} 
	}
	
	/**
	 * Returns false without any message when the password is shorter than 7 characters. Otherwise
	 * it checks for an uppercase letter, then a lowercase one, then a digit, and shows the message
	 * for the first one missing. Only ASCII letters and digits count. For example, "abcdefg1"
	 * fails on the uppercase check.
	 */
	boolean isValidPw(String s) {
		if (s.length() < 7)
			return false;
		boolean hasCapital=false, hasLower=false, hasNumber=false;
		for (int i=0; i<s.length(); i++) {
			if (s.charAt(i)>='A' && s.charAt(i)<='Z')
				hasCapital = true;
			if (s.charAt(i)>='a' && s.charAt(i)<='z')
				hasLower = true;
			if (s.charAt(i)>='0' && s.charAt(i)<='9')
				hasNumber = true;
		}
		if (!hasCapital) {
			mInstruct.setText(R.get("sshCapital"));
			return false;
		} else
			mInstruct.setText("");
		if (!hasLower) {
			mInstruct.setText(R.get("sshSmall"));
			return false;
		} else
			mInstruct.setText("");
		if (!hasNumber) {
			mInstruct.setText(R.get("sshNumber"));
			return false;
		} else
			mInstruct.setText("");
		
		return true;
	}
	
	public boolean doenable() {
		// Check if machine id is complete...
		if (machineId.length() > 45)
			return true;
		return false;
	}
	
	@Override
	public void keyReleased(KeyEvent ke) {
		if (ke.getSource()==mPW1) {
			char[] c = mPW1.getPassword();
			pw1str = new String(c);
			boolean valid = isValidPw(pw1str);
			// The repeat field is usable only while the first password passes isValidPw.
			mPW2txt.setEnabled(valid);
			mPW2.setEnabled(valid);
		}
		else if (ke.getSource()==mPW2) {
			char[] c = mPW2.getPassword();
			pw2str = new String(c);
			// The first password stays editable only while the repeat field is empty, so the
			// target cannot change during confirmation.
			mPW1txt.setEnabled(pw2str.length()==0);
			mPW1.setEnabled(pw2str.length()==0);
			// The repeat must stay a prefix of the first password, or the field is cleared. With
			// "Abcdef1", typing "Ab" is kept, but "Ax" clears it.
			if (pw2str.length() > pw1str.length() || !pw2str.equals( (pw1str.substring(0,pw2str.length())) ))
				mPW2.setText("");
			// Both save buttons are enabled only on an exact match.
			boolean b = pw1str.equals(pw2str);
			mSavePriv.setEnabled(b);
			mSavePub.setEnabled(b);
		}
	}

	@Override
	public void keyPressed(KeyEvent ke) {
	}

	@Override
	public void keyTyped(KeyEvent ke) {
	}

}
