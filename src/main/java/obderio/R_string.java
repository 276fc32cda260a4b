/*
 * Looks up display texts by key from per-language dictionaries built from lines of the form
 * "<key>value". Each non-English dictionary falls back to a shared English one in defaultDict,
 * which the constructors create first. curDict points to the most recently built dictionary. The R
 * enum gives fixed keys, which a static map, built once, turns into text keys.
 */
package obderio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComboBox;

import obderio.UI.ComboBox;

public class R_string {


	public enum R {AGE, CANCEL, CLOSE, COMMENTS, DATE, DELETE, DONORHOSPITAL,  
		   GENDER,  LOGIN, NAME, NO, OPEN, PRINT, PW, SAVE, SAVEDATA, SCNR,
		   USER, YES}
	
	static Map<R,String> map=null;
	
	public static int ADDCOLON=1, FIRSTCHAR=2;
	public static R_string defaultDict, curDict; 
	public String lang=null;
	boolean isdefault=false;
	public Hashtable<String,String> dict=new Hashtable<>();
	
	/*
	 *  lang names the text resource /obderio/Rstrings/<lang>.txt
	 *  "EN" is the default dictionary, used for keys missing elsewhere
	 */
	public R_string(String lang) {
		 
		// A second "EN" request returns at once, leaving this object's dict empty and curDict
		// unchanged.
		if (lang.equals("EN") && defaultDict!=null)
			return;
		
		if (!lang.equals("EN") && defaultDict==null)
			defaultDict=new R_string("EN");
		
		if (lang.equals("EN"))
	    		isdefault=true;
				
		setLang(lang);	
		makeNumHash();	
		// Set last, so curDict ends on this object even after building defaultDict above pointed
		// it at the English one.
		curDict=this;
	}
	
	public R_string(byte[] dict) {
		
		if (defaultDict==null)
			defaultDict=new R_string("EN");
		
		setLang(dict);
		makeNumHash();
		curDict=this;
	}
	
	public String getLanguage() { return lang; }
	
	private void setLang(String lang) {
		
		this.lang = lang;
		
		// Maps three-letter login codes to resource names, so "SWE" loads
		// /obderio/Rstrings/SE.txt.
		if (this.lang.equals("SWE"))
			this.lang = "SE";
		else if (this.lang.equals("ENG"))
			this.lang = "EN";
			
		String path="/obderio/Rstrings/"+this.lang+".txt";
		try {
			URL url=this.getClass().getResource(path);
			if (url==null){
				// For an unsupported language, the message is shown and dict stays empty. Lookups
				// then fall through to defaultDict, or give "*key*" in the default dictionary.
				db.message("Detta språk stöds inte");
				return;
			}
			String data;
			InputStreamReader is=new InputStreamReader(url.openStream(),Charset.forName("ISO-8859-1"));
			BufferedReader reader=new BufferedReader(is);
			data=reader.lines().collect(Collectors.joining("\n"));
			String[] list=data.split("\n");
			for (int i=0; i<list.length; i++) {
				int start=list[i].indexOf('<');
				int end=list[i].indexOf('>');
				// Lines without a '<' before a '>' are skipped, as are empty values. A key seen
				// again takes the later value.
				if (start != -1 && end != -1 && end > start ) {
					String key=list[i].substring(start+1,end);
					String value=list[i].substring(end+1);
					if (value.length() > 0) {
						if (dict.containsKey(key))
							dict.replace(key,value);
						else
							dict.put(key,value);
					}
					
					
				}
			}
			
		} catch (IOException e) {
			db.message(e.toString());
		}
			
	}

	private void setLang(byte[] data) {

		// Byte data is read as UTF-8, not ISO-8859-1 like resource files, and the dictionary is
		// labelled "LO".
		lang = "LO";
		
		try {
			String sdata=new String(data,StandardCharsets.UTF_8);
			String[] list=sdata.split("\n");
			for (int i=0; i<list.length; i++) {
				int start=list[i].indexOf('<');
				int end=list[i].indexOf('>');
				if (start != -1 && end != -1 && end > start ) {
					String key=list[i].substring(start+1,end);
					String value=list[i].substring(end+1);
					if (value.length() > 0) {
						if (dict.containsKey(key))
							dict.replace(key,value);
						else
							dict.put(key,value);
					}
					
					
				}
			}
			
		} catch (Exception e) {
			db.message(e.toString());
		}
	}
	
	public String get(String key) {
		
		if (this.dict!=null && this.dict.containsKey(key))
			return dict.get(key);
		// Missing keys fall back to the English dictionary; if that also lacks the key, it is
		// returned wrapped in asterisks, e.g. "*save*".
		if (!isdefault)
			return defaultDict.get(key);
		 return "*"+key+"*";
	}
	
	public String get(String key, int flags) {
        String s=get(key);
        // The colon is added before truncation, so ADDCOLON|FIRSTCHAR on "Save" gives just "S".
        if ((flags & ADDCOLON)==ADDCOLON) 
              s += ":";
        if ((flags & FIRSTCHAR)==FIRSTCHAR) {
               if (s.length() > 0)
            	  s=s.substring(0,1);
        }
        return s;
	}
	
	public String get(R key) {
		
		// Enum keys resolve through map to a text key and then take the same fallback path as
		// string keys.
		if (!map.containsKey(key))
			return "";
		String s=map.get(key);
		return get(s);
	}
	
	public String get(R key, int flags) {
        String s=get(key);
        if ((flags & ADDCOLON)==ADDCOLON) 
              s += ":";
        if ((flags & FIRSTCHAR)==FIRSTCHAR) {
               if (s.length() > 0)
            	  s=s.substring(0,1);
        }
        return s;
	}
	
	/**
	 * Reverse lookup: returns the first key whose value equals s, searching this dictionary and
	 * then the English one, or s itself when nothing matches.
	 */
	public String getLabel(String s) {
		if (dict.containsValue(s)) 
			for (Map.Entry<String,String> entry: dict.entrySet()) {
				if (s.equals(entry.getValue()))
					return entry.getKey();
			}
		 if (defaultDict.dict.containsValue(s)) 
				for (Map.Entry<String,String> entry: defaultDict.dict.entrySet()) {
					if (s.equals(entry.getValue()))
						return entry.getKey();
				}		
		return s;
	}
	
	private static void makeNumHash() {
		if (map!=null)
			return;
		map=new HashMap<>();
		map.put(R.AGE,"age");
		map.put(R.CANCEL,"cancel");
		map.put(R.CLOSE,"close");
		map.put(R.COMMENTS,"comments");
		map.put(R.DATE,"date");
		map.put(R.DELETE,"delete");
		map.put(R.DONORHOSPITAL,"donorhospital");
		map.put(R.GENDER,"gender");
		map.put(R.LOGIN,"login");
		map.put(R.NAME,"name");
		map.put(R.NO,"no");
		map.put(R.OPEN,"open");
		map.put(R.PRINT,"print");
		map.put(R.PW,"pw");
		map.put(R.SAVE,"save");
		map.put(R.SAVEDATA,"savedata");
		map.put(R.SCNR,"scandianr");
		map.put(R.USER,"user");
		map.put(R.YES,"yes");
		
	}
	
	public static String getLanguageCode(String language) {
		
		// These display names match the entries fillLanguageMenu adds; the empty first entry, or
		// any other name, gives "".
		if (language.equals("English"))
			return "ENG";
		if (language.equals("Svenska"))
			return "SWE";
		return "";
	}
	
	public static void fillLanguageMenu(JComboBox<String> cb) {
				
		cb.removeAllItems();
		cb.addItem("");
		cb.addItem("English");
		cb.addItem("Svenska");
	}
	
	public static void fillLanguageMenu(ComboBox cb) {
		
		cb.removeAllItems();
		cb.addItem("");
		cb.addItem("English");
		cb.addItem("Svenska");
		
	}
	
}
