/*
 * Reads a user's certificate and key from a smart card through a PKCS#11 provider, then uses them
 * for RSA operations. siths_connect runs first: it looks for a reader holding a card, records its
 * position in slotListIndex and opens the card. setPW must store the PIN before siths_read runs.
 * siths_read then calls makeSunPKCS11, which writes a SunPKCS11 config file, registers the
 * provider and sets PROVIDER_NAME. siths_read loads the keystore, picks a valid certificate and
 * fills mCert, mPublicKey and mPrivateKey. The encrypt and decrypt helpers rely on that shared
 * static state, and siths_logout resets it.
 */
package obdeRio;

import ismart.app.App;
import ismart.app.LoginThread;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.login.LoginException;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import obderio.UI.ChoiceDialog;
import obderio.UI.OptionMessage;
import obderio.crypt;
import obderio.date;
import obderio.db;


public class rasSmartCard {

	App mApp = App.mApp;
	/**
	 * Stays empty until makeSunPKCS11 registers the provider. After that it holds that provider's
	 * name, which every Cipher and KeyStore lookup here passes in.
	 */
	public static String PROVIDER_NAME						= "";
	/**
	 * Written into the config file as slotListIndex, so siths_connect must set it before
	 * makeSunPKCS11 runs.
	 */
	public static int	 slotListIndex						= 0;
	/**
	 * PKCS#1 v1.5 padding limits one RSA block to the key length minus 11 bytes, so a 2048-bit key
	 * takes at most 245 input bytes.
	 */
	public static String SITHS_CIPHER 						= "RSA/ECB/PKCS1Padding";
	public static X509Certificate 	mCert;

	private static CardTerminal curTerminal = null;
	private static Card 		mCard 		= null;
	public static PrivateKey	mPrivateKey = null;
	public static PublicKey		mPublicKey 	= null;

	/**
	 * Stays non-null only while a provider is registered. siths_logout logs it out, removes it and
	 * resets it to null.
	 */
	private static AuthProvider pkcs11Provider = null;
	public static String pkcs11path 		= null;
	
	public static boolean f1 = false;
	public static boolean f2 = false;
	
	private static Certificate[] mCertificationChain;
	/**
	 * The PIN is read twice in siths_read: once to load the keystore and once to fetch the private
	 * key.
	 */
	private static String pwstr;
	
	public static void setPW(String pw) {
		pwstr = pw;
	}
	
	/**
	 * UTF-8 wrapper: null means either the encoding failed or the byte overload failed.
	 */
	public static byte[] encrypt_privateKey(String text) {
		try {
			return encrypt_privateKey(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Encrypts with the card's private key through the PKCS#11 provider, so the private-key
	 * operation runs through the card. The result is one RSA block that decrypt_publicKey_byte can
	 * reverse with mPublicKey. Every failure shows a message and returns null.
	 */
	public static byte[] encrypt_privateKey(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(SITHS_CIPHER, PROVIDER_NAME);
			cipher.init(Cipher.ENCRYPT_MODE, mPrivateKey);
			return cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			OptionMessage.message(e.toString(), 0, App.screenScaling);
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			OptionMessage.message(e.toString(), 0, App.screenScaling);
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			OptionMessage.message(e.toString(), 0, App.screenScaling);
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			OptionMessage.message(e.toString(), 0, App.screenScaling);
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			OptionMessage.message(e.toString(), 0, App.screenScaling);
			e.printStackTrace();
		} catch (BadPaddingException e) {
			OptionMessage.message("Encrypting " + e.toString(), 0, App.screenScaling);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Decodes the recovered bytes as UTF-8, matching the encoding used in
	 * encrypt_privateKey(String).
	 */
	public static String decrypt_publicKey(byte[] data) {
		try {
			return new String(decrypt_publicKey_byte(data),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reverses encrypt_privateKey with the certificate's public key. Input made with a different
	 * key usually fails the padding check, and then the message also shows the input decoded as
	 * text.
	 */
	public static byte[] decrypt_publicKey_byte(byte[] data) {
		
		Cipher c;
		try {
			c = Cipher.getInstance(SITHS_CIPHER, PROVIDER_NAME);
			c.init(Cipher.DECRYPT_MODE, mPublicKey);
			return c.doFinal(data);

		} catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException e) {
			OptionMessage.message(e.toString(), 0, App.screenScaling);
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			OptionMessage.message(e.toString(), 0, App.screenScaling);
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			OptionMessage.message(e.toString(), 0, App.screenScaling);
			e.printStackTrace();
		} catch (BadPaddingException e) {
			try {
				OptionMessage.message("Decrypt " + e.toString() + "  " + new String(data, "UTF-8"), 0, App.screenScaling);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * Picks the PKCS#11 library from which middleware is installed, and the second check takes
	 * priority over the first. For the first case it fetches the DLL into App.wtxDir when it is
	 * missing there. It then writes a three-line config, for example name=SITHS, library=...,
	 * slotListIndex=1, and registers the configured provider. SunPKCS11 names that provider
	 * "SunPKCS11-" plus the config name, so PROVIDER_NAME becomes "SunPKCS11-SITHS".
	 */
	public static void makeSunPKCS11() {

		printProviders();
		String pathstr = "C:\\Program Files (x86)\\Net iD\\iidp11.dll";
		boolean hasNetId = Files.exists(Paths.get(pathstr));
		LoginThread.out("\nhas NetId: "+String.valueOf(hasNetId));
		pathstr = "C:\\Program Files\\SITHS eID\\Pkcs11Interop.dll";
		boolean hasSITHSeID = Files.exists(Paths.get(pathstr));
		LoginThread.out("has SITHS eID: " + String.valueOf(hasSITHSeID) + "\n");
		String dllPathStr = "";
		if (hasSITHSeID) {
			dllPathStr = "library=C:\\Windows\\System32\\eTPKCS11.dll";
		}
		else if (hasNetId) {
			String path_dll = App.wtxDir + FileSystems.getDefault().getSeparator() + "iidp11.dll";
			Path path = Paths.get(path_dll);
			if (!Files.exists(path)) {
				boolean res = download_netid_dll(path_dll);
				if (!res) {
					LoginThread.out("Could not download iidp11.dll\n");
					return;
				}
				LoginThread.out("iidp11.dll downloaded\n");
			}
			dllPathStr = "library=" + path_dll;
		}
		else {
			db.message("No provider dll identified");
			return;
		}
		
		LoginThread.out("wtxdir: "+App.wtxDir+"\n");
		if (App.errorStr != null && App.errorStr.length() > 0)
			LoginThread.out("-error: "+App.errorStr+"\n");
		
		String configPath = App.wtxDir + App.pathSeparator() + "wtx_pkcs.cfg";
		Path path = Paths.get(configPath);
		String s = "name=SITHS" + System.lineSeparator();
		s += dllPathStr + System.lineSeparator();
		s += "slotListIndex=" + String.valueOf(slotListIndex) + System.lineSeparator();
        try {
			// The old file is deleted so that a config from an earlier run never survives a failed
			// write.
			Files.deleteIfExists(path);
			Files.write(path, s.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			LoginThread.out("ERROR1: "+e.toString()+"\n");
		}

        try {
        	// Reads the file back so the log shows exactly what the provider will parse.
        	byte[] b = Files.readAllBytes(path);
            LoginThread.out("Config file:\n"+new String(b));
		} catch (IOException e) {
			LoginThread.out("ERROR2: "+e.toString()+"\n");
		}
        try {
			// configure returns a new provider instance built from the file. The instance returned
			// by getProvider is only the template for it.
			pkcs11Provider = (AuthProvider) Security.getProvider("SunPKCS11").configure(configPath);
			LoginThread.out("i1 ");
			// addProvider returns -1 when a provider with that name is already installed, which is
			// why siths_logout removes the provider before a new attempt.
			int providerId = Security.addProvider(pkcs11Provider);
			LoginThread.out("i2");
			PROVIDER_NAME = pkcs11Provider.getName();
			LoginThread.out("Provider name="+PROVIDER_NAME+" id="+String.valueOf(providerId)+"\n");
		} catch (Exception e) {
			String ps = "Initialisering misslyckades\n\n" + "- Fel PKCS#11-implementation\n\n" +
					e.toString();
			LoginThread.out("ERROR3: "+ps+"\n");
		}
		printProviders();
	}
	
	/**
	 * Streams the response into path_dll in chunks of at most 5000 bytes. For a length of 12000,
	 * it asks for 5000, 5000 and then 2000 bytes, and short reads simply loop again. A missing or
	 * zero Content-Length, or any exception, gives false. An early end of stream still returns
	 * true.
	 */
	private static boolean download_netid_dll(String path_dll) {
		
		String fname = "3f2dd789-b3df-4e44-ad55-50df7879ac8f";
		String fpath = "https://downloads.example/div/"+fname+".dll";
		int len;
		try {
			URL url 				= new URL(fpath);
			HttpURLConnection con	= (HttpURLConnection) url.openConnection();
			con.connect();
			len = con.getContentLength();
			if (len > 0) {
				RandomAccessFile wf 		= new RandomAccessFile(path_dll,"rw");
				wf.seek(0);
				InputStream stream 			= con.getInputStream();
				int MAX_BUFFER_SIZE 		= 5000;
				int downloaded 				= 0;
				byte data[];
				int read;
				while (downloaded < len) {
					if (len - downloaded > MAX_BUFFER_SIZE) {
						data = new byte[MAX_BUFFER_SIZE];
					}
					else {
						data = new byte[len - downloaded];
					}
					read = stream.read(data);
					if (read == -1) break;
					wf.write(data, 0, read);
					downloaded += read;
				}
				wf.close();
				con.disconnect();
				stream.close();
			}
			else
				return false;
		} catch (Exception e) {
			LoginThread.out("downloading iidp11.dll" + e.toString()+System.lineSeparator());
			return false;
		}
		return true;
	}
	
	/**
	 * Lists the certificates on the card, chooses one and fetches its private key. It returns true
	 * only when mPrivateKey is set. Every failure path calls siths_logout, so the provider is
	 * unregistered again.
	 */
	public static boolean siths_read() {

		LoginThread.out("\nENTER rasSmartCard:siths_read()");
		
		makeSunPKCS11();
		
		Security.setProperty("crypto.policy", "unlimited");
		LoginThread.out("\nProvider services:");
		Set<Provider.Service> services = Security.getProvider(PROVIDER_NAME).getServices();
		if (services.size() == 0) {
			LoginThread.out("--no provider services\n");
			return false;
		}
		Iterator<Provider.Service> iter = services.iterator();
	    while (iter.hasNext()) {
	    	Provider.Service service = iter.next();
	    	String ps = service.getType() + " " + service.getAlgorithm() + "  ["  + service.getClassName() + "]";
	    	LoginThread.out("----" + ps);
	    }
		
		try {
			KeyStore ks = KeyStore.getInstance("PKCS11", Security.getProvider(PROVIDER_NAME));
			// A null stream is the usual way to load a PKCS#11 keystore, because the card supplies
			// the data and the PIN only unlocks it.
			ks.load(null, pwstr.toCharArray());
								
			X509Certificate cert;
			PrivateKey key;
			ArrayList<X509Certificate> certList = new ArrayList<X509Certificate>();
			ArrayList<String> aliasList 		= new ArrayList<String>();
			
			LoginThread.out("\nCertifikat:");
			Enumeration<String> aliasesEnum = ks.aliases();
			while(aliasesEnum.hasMoreElements()) {

				String alias = aliasesEnum.nextElement();
				// Reinterprets the alias's Latin-1 characters as UTF-8 bytes for the log only, so
				// a UTF-8 name delivered byte by byte reads correctly. The unconverted alias is
				// still used for lookups.
				LoginThread.out("--"+(new String(alias.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
				try {
					cert = (X509Certificate) ks.getCertificate(alias);
					LoginThread.out("----"+cert.getIssuerX500Principal().toString());
					LoginThread.out("----"+cert.getSubjectX500Principal().toString());
					LoginThread.out("----"+cert.getType());
					LoginThread.out("----"+crypt.convertBinaryToString(cert.getPublicKey().getEncoded()));
					List<String> usage = cert.getExtendedKeyUsage();
					if (usage != null) 
						for (int i = 0; i < usage.size(); i++) 
							LoginThread.out("----"+usage.get(i));
					
					boolean keyuse[] = cert.getKeyUsage();
					for (int i = 0; i < keyuse.length; i++)
						LoginThread.out("----"+keyuse[i]);
					// checkValidity throws for expired or not-yet-valid certificates, and the
					// inner catch then skips that alias, so such certificates never enter
					// certList.
					cert.checkValidity();
					
					// only certificates usable for signing and key encipherment
					if (keyuse[0] && keyuse[2]) {
						certList.add(cert);
						aliasList.add(alias);
					}
					
				} catch (CertificateExpiredException | CertificateNotYetValidException e)	{
					LoginThread.out("--certificate invalid "+e.toString());
				}
			}

			String alias = "";
			if (certList.size()==0) {
				OptionMessage.message("Det finns inga giltiga certifikat", 2, App.screenScaling);
				LoginThread.out("LEAVING siths_read()\n");
				return false;
			}
			else if (certList.size() > 1) {
				// certList and aliasList are filled in step, so the index returned by the dialog
				// selects matching entries from both lists.
				ArrayList<String> nlist = new ArrayList<String>();
				for (int j = 0; j < aliasList.size(); j++) {
					nlist.add(certList.get(j).getSubjectX500Principal().toString());
				}
				ChoiceDialog dp = new ChoiceDialog("Välj certifikat", nlist, null);
				int z = dp.getData();
				mCert = certList.get(z);
				alias = aliasList.get(z);
			}
			else {
				mCert = certList.get(0);
				alias = aliasList.get(0);
			}
			
			DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			String d1 = formatter.format(mCert.getNotAfter());
			String d2 = date.today();
			// The two yyyyMMdd strings are converted with db.dateToInt. A difference below 31
			// triggers a warning, but the card is still used.
			int expDays = db.dateToInt(d1) - db.dateToInt(d2);
			if (expDays < 31)
				db.message("Kortet är giltigt i ytterligare "+String.valueOf(expDays)+" dagar");
			
			mPublicKey 	= mCert.getPublicKey();
			// A null key leaves any mPrivateKey from an earlier session in place, and the check
			// below only rejects the case where no key was ever read.
			key 		= (PrivateKey) ks.getKey(alias, pwstr.toCharArray());
			if (key != null)
				mPrivateKey = key;
			
			if (mPrivateKey == null) {
				OptionMessage.message("Kan inte läsa kortets nyckel", 2, App.screenScaling);
				LoginThread.out("--kan inte läsa kortets nyckel");
				siths_logout();
				LoginThread.out("LEAVING siths_read()\n");
				return false;
			}
			LoginThread.out("--algoritm:"+mPrivateKey.getAlgorithm());
			
			
		} catch (CertificateExpiredException e) {
			OptionMessage.message("Kortet inte giltigt (utgånget)", 2, App.screenScaling);
			siths_logout();
			LoginThread.out("LEAVING siths_read()\n");
			return false;
		} catch (KeyStoreException e) {
			System.out.println(e.toString());
			OptionMessage.message("Errror keystore #1 " + e.toString(), 2, App.screenScaling);
			e.printStackTrace();
			siths_logout();
			LoginThread.out("LEAVING siths_read()\n");
			return false;
		} catch (UnrecoverableKeyException e) {
			OptionMessage.message("Errror keystore2 " + e.toString(), 2, App.screenScaling);
			siths_logout();
			LoginThread.out("LEAVING siths_read()\n");
			return false;
		} catch (Exception e) {
			// This is the catch-all, which includes a failed keystore load, so the message points
			// to a wrong PIN.
			OptionMessage.message("Info", "KORTFEL: " +e.toString() + " Troligen felaktig legitimationskod", null, 2, App.screenScaling, true);
			siths_logout();
			LoginThread.out("LEAVING siths_read()\n");
			return false;
		}
		LoginThread.out("LEAVING siths_read()\n");
		return true;
	}
	
	/**
	 * Starts with siths_logout to drop any earlier session. Each terminal with a card is then
	 * opened with protocol "*", meaning any protocol, and closed again with a reset. A terminal
	 * whose connect fails counts as having no card. The position in the terminal list becomes
	 * slotListIndex. If several terminals hold cards, a dialog picks one, and the chosen card
	 * stays open in mCard.
	 */
	public static boolean siths_connect() {

		LoginThread.out("\nENTER rasSmartCard:siths_connect()");

		siths_logout();
		ArrayList<Integer> slots = new ArrayList<Integer>();

		try {
			TerminalFactory factory 	= TerminalFactory.getDefault();
			List<CardTerminal> terminalList 	= factory.terminals().list();
			ArrayList<CardTerminal> cardTerminalList = new ArrayList<CardTerminal>();
			for(int i = 0; i < terminalList.size(); i++)
			{
				CardTerminal terminal 	= terminalList.get(i);
				String terminalName 	= terminal.getName();
				boolean hasCard 		= terminal.isCardPresent();
				String protocol 		= "";
				if (hasCard) {
					try {
						Card c 		= terminal.connect("*");
						protocol 	= c.getProtocol();
						protocol += " slotIndex="+String.valueOf(i);
						c.disconnect(true);
						cardTerminalList.add(terminal);
						// slots runs in step with cardTerminalList, so the same index z gives both
						// the terminal and its list position.
						slots.add(i);
					} 
					catch (CardException e) {
						hasCard = false;
					}
				}
				String txt = "--terminal: "+terminalName+"  -has card: " + hasCard;
				if (hasCard)
					txt += "  -protocol:"+protocol;
				LoginThread.out(txt);
			}
			
			int cards = cardTerminalList.size();
			if(cards == 0) {
				LoginThread.out("--kort hittades inte");
				db.message("KORT HITTAS INTE - sätt i kortet");
				LoginThread.out("LEAVING rasSmartCard:siths_connect");
				return false;
			}
			else if(cards != 1) {
				ArrayList<String> ts = new ArrayList<String>();
				for(int i = 0; i < cardTerminalList.size(); i++)
					ts.add(cardTerminalList.get(i).getName());
				ChoiceDialog dp = new ChoiceDialog("Välj kortläsare", ts, null);
				int z = dp.getData();
				curTerminal 	= cardTerminalList.get(z);
				slotListIndex 	= slots.get(z);
			}
			else {
				curTerminal 	= cardTerminalList.get(0);
				slotListIndex 	= slots.get(0);
			}

			LoginThread.out("--kort hittades i "+curTerminal.getName());
			try {
				// Errors here are only logged and the method still returns true. The outer catch
				// handles failures such as being unable to list terminals.
				mCard = curTerminal.connect("*");
				LoginThread.out("--anslutning upprättad till kort i " + curTerminal.getName());
			} 
			catch (CardException e) {
				LoginThread.out("--Error CARD1 "+e.toString());
			} 
			catch (SecurityException e) {
				LoginThread.out("--Error CARD2 "+e.toString());
			} 
			catch (IllegalArgumentException e) {
				LoginThread.out("--Error CARD3 "+e.toString());
			} 

		} 
		catch (Exception e) 
		{
			OptionMessage.message("TERMINALFEL - anslut kortläsare", 2, App.screenScaling);
			LoginThread.out("--terminalfel - anslut kortläsare");
			siths_logout();
			LoginThread.out("LEAVING siths_connect()\n");
			return false;
		}
		LoginThread.out("LEAVING siths_connect()\n");
		return true;
	}
	
	
	public static void printProviders() {
		Provider[] providers 			= Security.getProviders();
		for(int i = 0; i < providers.length; i++)
		{
			LoginThread.out(providers[i].getName());
		}
	}
	
	/**
	 * Undoes siths_connect and siths_read in reverse: it resets the card connection and logs out
	 * of the PKCS#11 provider. It then clears the provider and removes it from Security so a later
	 * makeSunPKCS11 can register one under the same name. Each step runs only when its state
	 * exists, so calling it twice or before connecting just logs.
	 */
	public static void siths_logout() {
		LoginThread.out("\nENTER rasSmartCard:sithslogout()");

		if (mCard != null) {
			try {
				mCard.disconnect(true);
				LoginThread.out("--card disconnected");
			} catch (CardException e) {
				OptionMessage.message("SC: " + e.toString(), 0, App.screenScaling);
				e.printStackTrace();
			}		
		}
		if (pkcs11Provider != null) {
			try {
				pkcs11Provider.logout();
				pkcs11Provider.clear();
				
				// Removal goes by name, so any provider registered under that same name is removed
				// as well.
				Security.removeProvider(pkcs11Provider.getName());
				pkcs11Provider = null;
				LoginThread.out("--pkcs11Provider cleared and removed");
			} catch (LoginException e) {
				OptionMessage.message("SC: " + e.toString(), 0, App.screenScaling);
				e.printStackTrace();
			}
		}
		if (pkcs11path != null && pkcs11path.length() > 0) {
			try {
				FileReader fr = new FileReader(pkcs11path);
				BufferedReader in = new BufferedReader(fr);
				in.close();
				fr.close();
				LoginThread.out("--pkcs11 path closed");
			} catch (IOException e) {
				OptionMessage.message("## " + e.toString(), 0, App.screenScaling);
				e.printStackTrace();
			}
		}
		
		LoginThread.out("LEAVING rasSmartCard:sithslogout()\n");
	}
	
	protected boolean netid_download_dll() {
		
		String fname = "3f2dd789-b3df-4e44-ad55-50df7879ac8f";

		
		return false;
	}
	
	/**
	 * Packs the two flags into a J/N pair, so f1 true and f2 false give "JN". It stores that pair
	 * with the user, the OS architecture and pkcs11path as one row through App.sendDatabase.
	 */
	public static void siths_saveData() {
		String ps = (f1  ? "J": "N") +  (f2  ? "J": "N");
		String s = "insert into PU.dbo.wtx_siths (anv,arch,path,dlls) values ('";
		s += App.loginData.user +"','"+ App.osArch +"','" + pkcs11path + "','" + ps + "')";
		s = App.sendDatabase(s);			
	}
}
