/*
 * Supplies the program's interface text in Swedish or English from numeric message ids, plus small
 * string helpers for SQL and XML. get(int) reads the shared langStr on every call, so changing
 * langStr switches all later lookups. get(int, String) and convertJN both build on get(int). The
 * public int fields name some of the ids.
 */
package obderio;

public class lang
{
	
	 /**
	  * Exactly "SWE" selects Swedish in every get(int) case, and any other value, even "swe",
	  * selects English. A null value makes get throw NullPointerException, because equals is
	  * called on it.
	  */
	 public static String langStr = "SWE";
	 
	// OBDERIO
  public static int NO=1;
  public static int YES=2;
  public static int OS_NOT_SUPPORTED =3;
  
  public static int LOGIN = 8;

  public static int SAVE = 30;
  public static int DELETE = 31;
  public static int SAVEDATA = 32;
  public static int CANCEL = 33;
  public static int DELETEDATA = 34;
  public static int CLEAR = 35;
  public static int LEFT =37;
  public static int RIGHT =38;
  public static int UPDATE  =39;
  public static int PNR = 40;
  public static int SURNAME = 41;
  public static int FIRSTNAME = 42;
  public static int NAME = 43;
  public static int SCNR = 44;
  public static int PRINT = 45;
  public static int DATE = 46;
  public static int DIAGNOSIS = 47;
  public static int AGE = 48;
  public static int GENDER = 49;
  public static int MALE =50;
  public static int FEMALE = 51;
  public static int LENGTH = 52;
  public static int WEIGHT = 53;
  public static int CROSSMATCH = 54;
  public static int SEARCH = 56;
  public static int BLGR = 70;
  public static int DONOR = 77;
  public static int DEAD = 80;
  public static int STATUS = 81;
  public static int BAD_DATE = 82;
  
  public static int UPDATE_FAILURE = 200;
  public static int SIGNDATA = 210;
  public static int SAVEDBY = 211;
  public static int CONFIRM = 213;
  public static int CLOSETABITEM = 250;
  
  public static int FILEMENU = 300;
  
  
  /**
   * 'J' gives get(YES) and 'N' gives get(NO). Any other char, including lowercase 'j', gives the
   * empty string. With langStr "SWE", 'J' returns "Ja"; otherwise it returns "Yes".
   */
  public static String convertJN(char c)
  {
    if (c == 'J')
      return get(YES);
    if (c == 'N')
      return get(NO);
    
    return "";
  }
  public static String get(int x)
  {
  	// Ids are sparse, so an unlisted number such as 9 or 57 falls through to the empty string
  	// after the switch instead of failing.
  	switch (x)
  	{  	
  	case 1: return (langStr.equals("SWE") ? "Nej" : "No");
    case 2: return (langStr.equals("SWE") ? "Ja" : "Yes" );
    // The ENTERTEXT marker here and in id 211 is a placeholder that get(int, String) fills in.
    // get(int) alone returns it verbatim.
    case 3: return (langStr.equals("SWE") ? "Ditt operativsystem ENTERTEXT st\u00F6ds inte \u00E4n fullt ut" : "Your operative system ENTERTEXT is not yet fully supported");  	
    case 4: return (langStr.equals("SWE") ? "Ansluten till " : "Connected to ");
    case 5: return (langStr.equals("SWE") ? "Inte ansluten" : "Not connected");
    case 6: return (langStr.equals("SWE") ? "Koppla ner" : "Disconnect");
    case 7: return (langStr.equals("SWE") ? "Inloggad som " : "Logged in as ");
    case 8: return (langStr.equals("SWE") ? "Inloggning" : "Login");  	
    case 10: return (langStr.equals("SWE") ? "Uppkopplingen st\u00E4ngdes p.g.a. l\u00E5ng inaktivitet" : "The connection was closed due to long period of inactivity");
    case 11: return (langStr.equals("SWE") ? "Felaktiga inloggningsuppgifter" : "Bad login data");
    case 20: return (langStr.equals("SWE") ? "Detta \u00E4r inte en rasServer" : "This is not a rasServer");
    case 21: return (langStr.equals("SWE") ? "Programmet m\u00E5ste uppdateras, denna version till\u00E5ts inte k\u00F6ras!" : "Application must be updated, this version is not allowed to run!");
    case 22: return (langStr.equals("SWE") ? "En senare programversion finns!" : "A later application version exists!");
  	case 30 : return (langStr.equals("SWE") ? "Spara" : "Save");
  	case 31 : return (langStr.equals("SWE") ? "Ta bort" : "Delete");
  	case 32 : return (langStr.equals("SWE") ? "S\u00E4kert att data skall sparas?" : "Shall data be saved?");
  	case 33 : return (langStr.equals("SWE") ? "Avbryt" : "Cancel");
  	case 34 : return (langStr.equals("SWE") ? "\u00C4r det s\u00E4kert att data skall tas bort?" : "Shall data be deleted");
  	case 35 : return (langStr.equals("SWE") ? "Rensa" : "Clear");
  	case 36 : return (langStr.equals("SWE") ? "Skall data signeras?" : "Shall data be signed?");
  	case 37 : return (langStr.equals("SWE") ? "v\u00E4nster" : "left");
  	case 38 : return (langStr.equals("SWE") ? "h\u00F6ger" : "right");
  	case 39 : return (langStr.equals("SWE") ? "Uppdatera" : "Update");
  	case 40 : return (langStr.equals("SWE") ? "Personnummer" : "Personal number");
  	case 41 : return (langStr.equals("SWE") ? "Efternamn" : "Surname");
  	case 42 : return (langStr.equals("SWE") ? "F\u00F6rnamn" : "First name");
  	case 43 : return (langStr.equals("SWE") ? "Namn" : "Name");
  	case 44 : return (langStr.equals("SWE") ? "Scandianummer" : "Scandia number");
  	case 45 : return (langStr.equals("SWE") ? "Skriv ut..." : "Print..."); 
  	case 46 : return (langStr.equals("SWE") ? "Datum" : "Date"); 
  	case 47 : return (langStr.equals("SWE") ? "Diagnos" : "Diagnosis"); 
  	case 48 : return (langStr.equals("SWE") ? "\u00C5lder" : "Age"); 
  	case 49 : return (langStr.equals("SWE") ? "K\u00F6n" : "Gender"); 
  	case 50 : return (langStr.equals("SWE") ? "Man" : "Male"); 
  	case 51 : return (langStr.equals("SWE") ? "Kvinna" : "Female"); 
  	case 52 : return (langStr.equals("SWE") ? "L\u00E4ngd" : "Length"); 
  	case 53 : return (langStr.equals("SWE") ? "Vikt" : "Weight"); 
  	case 54 : return (langStr.equals("SWE") ? "Korstest/crossmatch" : "Crossmatch"); 
  	case 55 : return (langStr.equals("SWE") ? "Inmatning av HLA genotyp" : "Input of HLA genotype"); 
  	case 56 : return (langStr.equals("SWE") ? "S\u00F6k" : "Search"); 

		

  	case 70 : return (langStr.equals("SWE") ? "Blodgrupp" : "Blood group"); 
  	case 71 : return (langStr.equals("SWE") ? "Kommentar" : "Commentary"); 
		case 77 : return (langStr.equals("SWE") ? "Donator" : "Donor"); 
		
	  case 80 : return (langStr.equals("SWE") ? "Avliden" : "Dead"); 		  
	  case 81 : return (langStr.equals("SWE") ? "Status" : "Status"); 
	  case 82 : return (langStr.equals("SWE") ? "Felaktigt datum" : "Unvalid date"); 
	  
	  case 83 : return (langStr.equals("SWE") ? "S\u00F6kkriterier" : "Search criteria"); 

	  
		case 100 : return (langStr.equals("SWE") ? "Njure" : "Kidney"); 
		case 101 : return (langStr.equals("SWE") ? "Pankreas" : "Pancreas"); 
		case 102 : return (langStr.equals("SWE") ? "Lever" : "Liver"); 
		case 103 : return (langStr.equals("SWE") ? "Hj\u00E4rta" : "Heart"); 
		case 104 : return (langStr.equals("SWE") ? "Lunga" : "Lung"); 
		
		case 110 : return (langStr.equals("SWE") ? "Bokningsbok" : "Booking book"); 
		
		case 120 : return (langStr.equals("SWE") ? "Spara statistikfil" : "Save statistic file"); 
  	
  	case 200 : return (langStr.equals("SWE") ? "Data kunde inte uppdateras - troligen d\u00E4rf\u00F6r att annan anv\u00E4ndare nyligen uppdaterat. F\u00F6rs\u00F6k igen." : "Data could not be updated - probably because data have been updated by another user. Try again.");
  	case 201 : return (langStr.equals("SWE") ? "\u00C4r det s\u00E4kert att patienten inte skall ing\u00E5 i kvalitetsregistret?" : "Is it certain that this patient not shall be included in the quality registry?");
  	case 202 : return (langStr.equals("SWE") ? "ING\u00C5R INTE I KVALITETSREGRISTRET" : "NOT INCLUDED IN QUALITY REGISTRY");
  	case 210 : return (langStr.equals("SWE") ? "Skall data signeras?" : "Shall data be signed?");
  	case 211 : return (langStr.equals("SWE") ? "sparad ENTERTEXT av" : "saved ENTERTEXT by");
  	case 213 : return (langStr.equals("SWE") ? "Bekr\u00E4fta" : "Confirm");
  	case 250 : return (langStr.equals("SWE") ? "St\u00E4nger denna flik" : "Closes this tab");
  	case 300 : return (langStr.equals("SWE") ? "Arkiv" : "File");

  	
  	}
		return "";  	
  }
  
  //  lang.get with insert of text instead of ENTERTEXT 
  public static String get(int x, String s)
  {
  	// Splices s in place of the first ENTERTEXT only; texts without the marker, and the "" of
  	// unknown ids, come back unchanged. In English, get(SAVEDBY, "admin") gives "saved admin by".
  	// A null s becomes the text "null" through string concatenation.
  	String t = get(x);
  	int z = t.indexOf("ENTERTEXT");
  	if (z != -1)
  		t = t.substring(0,z) + s + t.substring(z+"ENTERTEXT".length());    	  	
  	return t;
  }
  
  /**
   * Doubles each single quote so an apostrophe stays inside the SQL literal: it's becomes
   * cast('it''s' as varbinary(4000)).
   */
  public static String cast(String s)
  {
    return "cast('" + s.replace("'", "''") + "' as varbinary(4000))"; 
  }
  

  /**
   * col is inserted as written, without quoting, so it must already be a valid column name or SQL
   * expression.
   */
  public static String convert(String col)
  {
    return "convert(nvarchar(4000)," + col + ", 2)"; 
  }
  
  /**
   * This fixed prolog belongs at the very start of an XML document.
   */
  public static String xml_declaration()
  {
  	return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
  }
  
	/**
	 * Only < and > are replaced, so "a<b" becomes "a#lt#b" and all other characters pass through
	 * unchanged.
	 */
	public static String xml_remove(String s)
	{
		s = s.replace("<", "#lt#");
		s = s.replace(">", "#gt#");
		return s;
	}

  /**
   * Any #lt# or #gt# already present before xml_remove also becomes a bracket here, so such input
   * does not come back identical.
   */
  public static String xml_restore(String s)
	{
		s = s.replace("#lt#", "<");
		s = s.replace("#gt#", ">");
		return s;
	}
  
}
