/*
 * Loads language dictionaries that map lowercase labels to display texts and looks texts up by
 * label, by enum key or in reverse. Each text file holds lines of the form "<Label>text", read
 * from the classpath under /Rstrings/. A static English instance in defaultDict backs every other
 * language, so a label missing there is searched in English. The static enum-to-label map is built
 * by the constructor, so at least one instance must be constructed before get(R) is called.
 */
package obdeRio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import obderio.db;

public class R_strings2 {

	// Fixed resource string keys: headlines, buttons, error messages etc
	public enum R {
		AGE, CLOSE, COMMENTS, DATE, DONORHOSPITAL, GENDER, LOGIN, NAME, NO, OPEN, PRINT, PW, SAVE, SAVEDATA, SCNR, USER, YES
	}

	/**
	 * Static and shared by every instance; stays null until the first constructor runs
	 * makeNumHash.
	 */
	static Map<R, String> map = null;

	/**
	 * Bit flags for the two-argument get methods and may be combined: 3 appends a colon and then
	 * keeps only the first character.
	 */
	public static int ADDCOLON = 1;
	public static int FIRSTCHAR = 2;

	// ==============================================
	// Static variabler
	// ==============================================
	public static R_strings2 defaultDict; // English dictionary, used as fallback

	// ==============================================
	// Instans variabler
	// ==============================================
	public String lang = null; // e.g. "SWE"

	/**
	 * Keys are always lowercase, because both setLang and get(String) lowercase the label.
	 */
	public Hashtable<String, String> dict = new Hashtable<>(); // Label -> text
																// mappings
	boolean isdefault = false;

	// ==============================================
	// Konstruktor
	// ==============================================
	public R_strings2(String newlang) {

		// Keep loaded default
		if (newlang.equals("EN") && defaultDict != null)
			return;
		// Set up default if none exist yet
		if (!newlang.equals("EN") && defaultDict == null)
			defaultDict = new R_strings2("EN");

		// Constructing a non-English language first builds the English default, and that inner
		// call reaches this line with "EN" while defaultDict is still null, so it becomes the
		// default.
		if (newlang.equals("EN"))
			isdefault = true;

		setLang(newlang);
		makeNumHash();

	}

	private void setLang(String lang) {
		this.lang = lang; //e.g. "SWE" when set
		// Example: "SWE" reads /Rstrings/SWE.txt.
		String languageFile = "/Rstrings/"+lang+".txt";
		
		try {
			URL URLin = getClass().getResource(languageFile);

			// A missing file leaves dict empty, so every lookup in this instance falls through to
			// the English default.
			if (URLin == null) {
				db.message("Detta språk stöds inte");
				return;
			}
			
			String data = new BufferedReader(new InputStreamReader(URLin.openStream())).lines().collect(Collectors.joining("\n"));
			
			// Split data into array of strings
			String rads[] = data.split("\n");
			
			// Find labels and texts 
			for (int i=0; i<rads.length;i++) {
				int openpos = rads[i].indexOf('<');
				int endpos = rads[i].indexOf('>');
				if (openpos != -1 && endpos != -1 && endpos>openpos) {
					// Example: the line "<Save>Spara" gives label "save" and text "Spara"; the
					// text keeps everything after '>', including leading spaces.
					String label = rads[i].substring(openpos+1, endpos).toLowerCase();
					String text = rads[i].substring(endpos+1);
					// Lines with nothing after '>' are skipped, and a label seen again overwrites
					// the earlier text.
					if (text.length()>0) {
						if (!dict.containsKey(label)) {
							dict.put(label, text);
						} else {
							dict.replace(label, text);
						}
					}
				}
			}
		} catch (IOException e) {
			db.message(e.toString());
		}
		

	}

	// ==============================================
	// Hämta text för visning
	// String
	// ==============================================
	public String get(String str) {
		str = str.toLowerCase();
		if (dict != null && dict.containsKey(str)) {
			return dict.get(str);
		} else if (!isdefault){
			// Only a non-default instance delegates; in the default instance a missing label
			// yields "".
			return defaultDict.get(str);			
		} else 
			return "";
	}

	public String get(String str, int code) {
		str = get(str);
		if ((code & ADDCOLON) == ADDCOLON) str += ":";
		// The colon is added before the cut, so with both flags "Save" becomes "S", and an empty
		// text becomes ":".
		if ((code & FIRSTCHAR) == FIRSTCHAR && str.length()>0) str = str.substring(0, 1);
		return str;
	}



	// ==============================================
	// Get ResString (R)
	// ==============================================
	public String get(R req) {
		String str;
		// Throws NullPointerException if no instance has been constructed yet, because map is
		// still null.
		if (!map.containsKey(req)) return "";
		
		str = map.get(req);
		
		// The enum is only a route to a label, so the text still comes from this language or the
		// English fallback.
		return get(str);
	}
	public String get(R req, int code) {
		String str = get(req);
		if ((code & ADDCOLON) == ADDCOLON) str += ":";

		if ((code & FIRSTCHAR) == FIRSTCHAR && str.length()>0) str = str.substring(0, 1); 

		return str;
	}

	
	
	/**
	 * Hashtable order is unspecified, so if two labels share the same text either label may be
	 * returned.
	 */
	public String getLabel(String text) {
		// use this to map back from 'Historik' to 'historia'
		if (dict.containsValue(text)) {
			Iterator<Map.Entry<String, String>> itr = dict.entrySet().iterator();
			while(itr.hasNext())
			{
				Map.Entry<String, String> entry = itr.next();
				if (text.equals(entry.getValue())) {
					return entry.getKey();
				}
			}
		}
		if (defaultDict != null && defaultDict.dict.containsValue(text)) {
			Iterator<Map.Entry<String, String>> itr = defaultDict.dict.entrySet().iterator();
			while(itr.hasNext())
			{
				Map.Entry<String, String> entry = itr.next();
				if (text.equals(entry.getValue())) {
					return entry.getKey();
				}
			}
		}
		// Text found in neither dictionary is returned unchanged.
		return text;
	}

	private static void makeNumHash() {
		if (map != null) return;
		map = new HashMap<R, String>();
		map.put(R.AGE, "age");
		map.put(R.CLOSE, "close");
		map.put(R.COMMENTS, "comments");
		map.put(R.DATE, "date");
		map.put(R.DONORHOSPITAL, "donorhospital");
		map.put(R.GENDER, "gender");
		map.put(R.LOGIN, "login");
		map.put(R.NAME, "name");
		map.put(R.NO, "no");
		map.put(R.OPEN, "open");
		map.put(R.PRINT, "print");
		map.put(R.PW, "pw");
		map.put(R.SAVE, "save");
		map.put(R.SAVEDATA, "savedata");
		map.put(R.SCNR, "scandianr");
		map.put(R.USER, "user");
		map.put(R.YES, "yes");
	}
}
