/*
 * A Swing dialog that generates an RSA key pair, saves the private key encrypted under a password,
 * and saves the public key as Base64 text. The private key goes to a fixed file in the user's home
 * folder, and the public key goes to a file the user picks. Controls unlock in a fixed order:
 * Generate enables the first password field, a first password that passes isValidPw enables the
 * second field, and an exact match enables both save buttons. keyReleased keeps pw1str and pw2str
 * in step with the fields. savePrivateKey reads pw1str and privkey, so it depends on generation
 * having run first. getText returns Swedish labels when the login language is "SWE" and English
 * otherwise.
 */
package ismart.admin;

import ismart.app.App;

import java.awt.FileDialog;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import obderio.db;
import obderio.gui;

/**
 * The dialog is its own KeyListener on both password fields, so keyReleased drives the enable
 * chain.
 */
public class SSHkeys2 extends JDialog implements KeyListener {

	private static final long serialVersionUID = -4674634149730996624L;
	private JLabel mMachineIdTxt;
	private JLabel mPW1txt, mPW2txt;
	private JLabel mInstruct;
	private JTextField mMachineId;
	private JPasswordField mPW1, mPW2;
    private JButton  mGenerate, mSavePriv, mSavePub;
	/**
	 * Set by generateKeyPair and null before it runs, so both save paths depend on generation
	 * happening first.
	 */
	PublicKey pubkey=null;
	PrivateKey privkey=null;
	/**
	 * Copies of the password fields, refreshed on each key release in that field.
	 */
	String pw1str="", pw2str="";

	/**
	 * pub64str and priv64str are set by generateKeyPair from the keys' standard encodings, and
	 * encrypted64str holds the last ciphertext written.
	 */
	String pub64str, priv64str, salt64str, encrypted64str;
	/**
	 * Assigned in the constructor; savePrivateKey overwrites this one file each time.
	 */
	String sshPrivKeyPath="";

	public SSHkeys2() {
		
		setTitle(getText(1));
		setLayout(null);
		setResizable(false);

		// Null layout, so every control is placed by hand: x restarts at 10 and y steps down 25,
		// 25, 22 and 28 pixels per row.
		int x=10;
		int y=10;
		mMachineIdTxt = gui.makeJLabel("Machine Id:", x,y,-1,18, App.mF10,true,this,null);		
		mMachineId = gui.makeJTextField(x+=mMachineIdTxt.getWidth()+5,y,280,18, App.mF9,false,this, null, null);
		mMachineId.setText(App.machineId);
		// Right edge of the machine id field; the password fields stretch to it so their right
		// edges line up.
		int x2 = mMachineId.getX()+mMachineId.getWidth();

		String s = getText(10);
		x=10;	
		y+=25;
		mGenerate = gui.makeJButton(s, 10, y, 140, 16, App.mF9, true, this,  null, null);			
		mGenerate.addActionListener(e->generateKeyPair());
		
		s = getText(2)+":";
		x=10;
		y+=25;
		mPW1txt = gui.makeJLabel(s, 10,y,-1,18, App.mF10,false,this,null);
		mPW1 = new JPasswordField();
		mPW1.setEnabled(false);
		// The field starts 15 px past its label's width, and x then marks that start for the width
		// calculation.
		mPW1.setLocation(x+=mPW1txt.getWidth()+15,y);
		mPW1.setSize(x2-x,18);
		mPW1.setFont(App.mF10);
		mPW1.setEchoChar('*');
		mPW1.addKeyListener(this);
		add(mPW1);
		
		s = getText(3)+":";
		x=10;
		y+=22;
		mPW2txt = gui.makeJLabel(s, 10,y,-1,18, App.mF10,false,this,null);
		mPW2 = new JPasswordField();
		mPW2.setEnabled(false);
		// Uses mPW1txt's width, not mPW2txt's, so both password fields start at the same x.
		mPW2.setLocation(x+=mPW1txt.getWidth()+15,y);
		mPW2.setSize(x2-x,18);
		mPW2.setFont(App.mF10);
		mPW2.setEchoChar('*');
		mPW2.addKeyListener(this);
		add(mPW2);

		// Splits the row between two buttons with a 14 px gap; for example, x2=400 gives two 193
		// px buttons, the second starting at 207.
		x2-=14; x2/=2;
		s = getText(5);
		x=10;	
		y+=28;
		mSavePriv = gui.makeJButton(s, 10, y, x2, 16, App.mF9, false, this,  null, null);			
		mSavePriv.addActionListener(e->savePrivateKey());

		s = getText(6);
		x=14+x2;
		mSavePub = gui.makeJButton(s, x, y, x2, 16, App.mF9, false, this,  null, null);			
		mSavePub.addActionListener(e->savePublicKey());

		mInstruct = gui.makeJLabel("", 10,y+20, mMachineId.getX()+mMachineId.getWidth(), 18, App.mF9,true,this, null);
		mInstruct.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// Width is the two buttons plus margins; height adds 70 below the buttons to fit the
		// instruction label and the title bar.
		setSize(2*x2+2*22, mSavePub.getY()+mSavePub.getHeight()+70);
		
		gui.centerOnScreen(this);

		sshPrivKeyPath 	= System.getProperty("user.home")+"\\wtx_java_ssh_privkey.txt";

		// The constructor shows the dialog itself, so callers only need to construct it.
		this.setVisible(true);
	}

    /**
     * Builds a 2048-bit RSA pair from a strong SecureRandom, stores both keys with their Base64
     * encodings, then enables and focuses the first password field; an unavailable algorithm is
     * only reported through db.message.
     */
    private void generateKeyPair() {

	    try {
	
	    	KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
	    	SecureRandom random;
			
			random = SecureRandom.getInstanceStrong();
		   	// setSeed adds the 55 generated bytes to the generator's existing seed rather than
		   	// replacing it; generateSeed on a strong source may block until entropy is available.
		   	random.setSeed(random.generateSeed(55));
		    keyGen.initialize(2048, random);
		    KeyPair pair = keyGen.generateKeyPair();
		    pubkey = pair.getPublic();
		    privkey = pair.getPrivate();
	
			pub64str = Base64.getEncoder().encodeToString(pubkey.getEncoded());
			priv64str = Base64.getEncoder().encodeToString(privkey.getEncoded());
		
			mPW1txt.setEnabled(true);
			mPW1.setEnabled(true);
			mPW1.requestFocusInWindow();
		
	    }
	    catch (NoSuchAlgorithmException e) {db.message(e.toString()); }
	} 	


	/**
	 * Derives an AES key from pw1str, encrypts the private key with AES-GCM, and writes the Base64
	 * ciphertext; any exception is shown to the user and printed, and no retry is made.
	 */
	private void savePrivateKey() {
		
		// Hyphens are stripped, so "ab-12" and "ab12" give the same bytes; decrypting later needs
		// the same machine id, since these bytes feed both the key derivation and the cipher.
		String uId = App.machineId.replace("-", "");
		byte[] salt = uId.getBytes(StandardCharsets.UTF_8);

		SecretKeyFactory factory;
		try {
			
			byte[] enc;
			// PBKDF2 with 65536 iterations and a 256-bit output, which makes keyraw an AES-256
			// key.
			KeySpec spec = new PBEKeySpec(pw1str.toCharArray(), salt, 65536, 256);
			factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			byte[] keyraw = factory.generateSecret(spec).getEncoded();
			SecretKey secret = new SecretKeySpec(keyraw, "AES");

			// the salt also serves as the GCM nonce
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secret, new GCMParameterSpec(128, salt));
			
			// GCM appends its 128-bit tag, so enc is 16 bytes longer than the encoded private key.
			enc = cipher.doFinal(privkey.getEncoded());
			encrypted64str = Base64.getEncoder().encodeToString(enc);

			FileWriter fw = new FileWriter(sshPrivKeyPath);
			fw.write(encrypted64str);
			fw.close();      
			// The DOS hidden flag works only where that attribute view exists; elsewhere
			// setAttribute throws after the file is already written, and the catch below reports
			// it.
			Files.setAttribute(Paths.get(sshPrivKeyPath), "dos:hidden", true, LinkOption.NOFOLLOW_LINKS);

		} catch (Exception e) {
			db.message(e.toString());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Hides this dialog, asks for a target with an AWT save dialog preset to the home folder and a
	 * default name, and writes pub64str there; on cancel it returns with the dialog still hidden.
	 */
	private void savePublicKey() {
		
		setVisible(false);
		FileDialog fd = new FileDialog(App.mApp, getText(12), FileDialog.SAVE);
		fd.setDirectory(System.getProperty("user.home"));
		fd.setFile("wtx_java_ssh_pubkey.txt");
		fd.setVisible(true);
		String path = fd.getFile();
		if (path== null) return;

		path = fd.getDirectory()+path;			
		try {
			FileWriter fw = new FileWriter(path);
			fw.write(pub64str);
			fw.close();      
		} catch (IOException e) { db.message(e.toString());}
	
	}
	

	/**
	 * Requires at least seven characters and at least one ASCII capital, small letter and digit;
	 * letters outside A–Z and a–z, such as Å, count toward none of these. For example, "abcdefg1"
	 * fails on the capital check and shows text 20.
	 */
	boolean isValidPw(String s) {
		
		// A too-short password fails before mInstruct is touched, so any earlier message stays on
		// screen.
		if (s.length()<7) return false;
		boolean CapitalPresent=false, LowerCasePresent=false, NumberPresent=false;
		for (int i=0; i<s.length();i++) {
			if (s.charAt(i)>='A' && s.charAt(i)<='Z') CapitalPresent=true;
			if (s.charAt(i)>='a' && s.charAt(i)<='z') LowerCasePresent=true;
			if (s.charAt(i)>='0' && s.charAt(i)<='9') NumberPresent=true;
		}

		if (!CapitalPresent)	{mInstruct.setText(getText(20)); return false;}
		mInstruct.setText("");
		
		if (!LowerCasePresent)	{mInstruct.setText(getText(21)); return false;}
		mInstruct.setText("");

		if (!NumberPresent)	{mInstruct.setText(getText(22)); return false;}
		mInstruct.setText("");
		
		return true;

	}
	
	
	/**
	 * Maps a text id to a label; ids without a case return an empty string.
	 */
	public String getText(int z) {
		
		String langStr = App.loginData.language;
		

		switch (z) {

			case 1: if (langStr.equals("SWE")) return "SSH nycklar";
					else return "SSH keys";

			case 2: if (langStr.equals("SWE")) return "Ange l\u00f6senord f\u00f6r privat nyckel";
					else return "Enter password for private key";

			case 3: if (langStr.equals("SWE")) return "Upprepa det privata l\u00f6senordet";
					else return "Repeat the private password";

			case 5: if (langStr.equals("SWE")) return "Spara privat nyckel";
					else return "Save private key";

			case 6: if (langStr.equals("SWE")) return "Spara publik nyckel";
					else return "Save public key";

			case 10: if (langStr.equals("SWE")) return "Generera nyckelpar";
					else return "Generate key pair";

			case 12: if (langStr.equals("SWE")) return "Spara publik nyckel som...";
					else return "Save public key as...";

			case 20: if (langStr.equals("SWE")) return "M\u00e5ste inneh\u00e5lla minst en stor bokstav...";
					else return "Must include at least one capital letter...";

			case 21: if (langStr.equals("SWE")) return "M\u00e5ste inneh\u00e5lla minst en liten bokstav...";
					else return "Must include at least one small letter...";

			case 22: if (langStr.equals("SWE")) return "M\u00e5ste inneh\u00e5lla minst en siffra...";
					else return "Must include at least one number...";

			default: return "";
		}
	}
		
	
	// ===================================================================================
	// Keylistener
	// ===================================================================================
	@Override	public void keyTyped(KeyEvent ke) {}
	@Override	public void keyPressed(KeyEvent ke) {}

	/**
	 * Runs after every key release in either password field and updates the enabled state that
	 * follows from the new text.
	 */
	@Override
	public void keyReleased(KeyEvent ke) {
			
		if ( ke.getSource()==mPW1) {
			char[] c = mPW1.getPassword();
			pw1str = new String(c);
			boolean valid = isValidPw(pw1str);
			mPW2txt.setEnabled(valid);		
			mPW2.setEnabled(valid);
		}
			
		else if ( ke.getSource()==mPW2) {
			
			char[] c = mPW2.getPassword();
			pw2str = new String(c);
			// The first password is locked while anything is typed in the confirmation, so it
			// cannot change under a partial match.
			mPW1txt.setEnabled(pw2str.length()==0);		
			mPW1.setEnabled(pw2str.length()==0);
			
			// The length test comes first so substring cannot go past pw1str; any character that
			// stops the entry being a prefix of pw1str clears the field, e.g. "Abx" against
			// "Abcdef1".
			if (pw2str.length()>pw1str.length() || !pw2str.equals(pw1str.substring(0,pw2str.length()))) mPW2.setText("");
			boolean b = pw1str.equals(pw2str);
			
			mSavePriv.setEnabled(b);
			mSavePub.setEnabled(b);
		}
	}	
	
	
			
}
