package obdeRio;

import obderio.date;
import obderio.db;

/**
 * Wraps a 12-character code made only of digits and upper-case letters: characters 0..7 are
 * digits, 8 and 9 are letters, 10 is the gender character and 11 the check character.
 */
public class NRID {

	private String nrid = "";
	
	public NRID(String newnrid) {
		// Throws NullPointerException on null. Anything else is stripped to digits and upper-case
		// letters, so "8501-01AB 1C2" becomes "850101AB1C2" before any test sees it.
		nrid = NRID.removeNonDigitOrUpperLetter(newnrid);
	}
	
	// ================== boolean isValid()
	// Return true if nrid is ok
	public boolean isValid() {
		// The length test runs first because every later test reads fixed positions up to index
		// 11.
		if (nrid.length() != 12) return false;
		if (!testKontrollsiffra()) return false;
		if (!testGender()) return false;
		if (!testFdata()) return false;
		if (!testLetters()) return false;
				
		return true;
	}
	public static boolean isValid(String arg_nrid) {
		NRID r = new NRID(arg_nrid);
		return r.isValid();
	}

	
	// ================== boolean testKontrollsiffra()
	// Return false if the weighted digit sum of the 12 characters is not divisible by 10
	public boolean testKontrollsiffra() {
		int res = 0;
		if (nrid.length() != 12) return false;
		for (int i=0;i<nrid.length();i++) {
			// Get numeric character value
			int value = Character.getNumericValue(nrid.charAt(i));
			// Letters give getNumericValue 10..35, so their char code is used instead, e.g. 'A'
			// counts as 65.
			if (value == -1 || value>9) value = nrid.charAt(i);
			
			// Multiply with 2 or 1 depending on odd/even position
			int multiplier = (i%2==0) ? 2 : 1;
			// Even positions (0, 2, ..., 10) are doubled and odd ones are taken once.
			int product = value*multiplier;
			
			// Add product's digits
			if (product>9) {
				// Every decimal digit of the product is added, so 'A' at an even position gives
				// 130 and adds 1+3+0 = 4, and 7 gives 14 and adds 5.
				String str_product = String.valueOf(product);
				for (int j=0;j<str_product.length();j++) {
					res = res + Character.getNumericValue(str_product.charAt(j));
				}
			} else {
				res = res + product;
			}
		}

		// check modulo 10
		if (res%10 == 0) return true;
		
		return false;
	}
		
	// ================== boolean testGender()
	// NRID has to be 11 characters already
	// Return false if character 11 is outside A..Z and 0..9 or is A..Z but not uppercase or is I,O,Q,V,W
	public boolean testGender() {
		if (nrid.length() < 11) return false;
		char c = nrid.charAt(10);
		
		// Character(10) is outside A..Z and 0..9?
		if (!Character.isLetterOrDigit(c)) return false;
		
		// Character(10) is A..Z but not uppercase?
		if (Character.isLetter(c) && !Character.isUpperCase(c)) return false;
		
		// Character(10) is I,O,Q,V,W?
		if ( c=='I' || c=='O' || c=='Q' || c=='V' || c=='W') return false;

		return true;
	}
	
	public char GetGender() {
		
		// Returns '0' when the character is invalid or a letter. Otherwise an even digit gives 'K'
		// and an odd one gives 'M'.
		if (!testGender()) return '0';
		char c = nrid.charAt(10);
		// Character(10) is A..Z?
		if (Character.isLetter(c)) return '0';
		if (Character.isDigit(c)) {
			int digit = Character.getNumericValue(c);
			
			if (digit%2 == 0) return 'K';
			return 'M';
		}
		return '0';
	}
	
	// ================== boolean testFdata()
	// Return false if Fdata in nrid is weird
	// YYMD..
	public boolean testFdata() {
		// Only the digits are read here, so on a valid code str_nrid starts with characters 0..7.
		String str_nrid = db.removeNonNumbers(nrid);
		if (str_nrid.length() < 8) return false;
		
		// Get date parts
		int year = Integer.parseInt(str_nrid.substring(0, 2));
		// A year code of 00 is allowed, and so is any code of 22 or more.
		if (year !=0 && year < 22) return false;
		
		int month = Integer.parseInt(str_nrid.substring(2, 4));
		
		int mainyear = Integer.parseInt(str_nrid.substring(4, 6));
		int mainday = Integer.parseInt(str_nrid.substring(6, 8));
		// With year code 00, digits 4-5 must be at least 20 and digits 6-7 must be 40..59.
		// Otherwise digits 4-5 must be 0..12 and digits 6-7 must be 1..31.
		if (year==0) {
			// Mainyear should be >=20
			// Mainday should be 40..59
			if (mainyear < 20) return false;
			if (mainday < 40 || mainday > 59) return false;	
		} else {
			// Mainyear musn't be <0 or >12
			// Mainday musn't be <1 or >31
			if (mainyear < 0 || mainyear > 12) return false;
			if (mainday < 1 || mainday > 31) return false;
		}
		
		return true;
	}
	
	// ================== GetAge(date, boolean)
	// arguments: date: at what date - if this is empty, then get this date
	// <boolean> - get age in year format (if false, return days since birth)
	// <boolean> - true => return age as integer; false => return decimal number
	public String GetAge(String atdate, boolean yearFormat, boolean intFormat) {
		// Get birthdate alone
		int year = Integer.parseInt(this.nrid.substring(0,2));
		
		// pnr with year 0 means uncertain birthdate
		if (year == 0)  return "";
		
		// Convert encoded century to 19, 20 or 21
		year = year-22;
		// Each year code maps to a century in a cycle of three: 22 gives 19, 23 gives 20, 24 gives
		// 21, 25 gives 19 again.
		year = 19+(year%3);
		// Century plus characters 2..7 gives eight characters. Throws if nrid is shorter than 8 or
		// starts with non-digits.
		String birthdate = String.valueOf(year)+this.nrid.substring(2,8);
		
		// Has a date been specified?
		// year month day
		// Otherwise use todays date
		if (atdate == null || atdate.length() == 0) atdate = date.today();
		
		// The difference is a whole number of days, and 365.25 then turns it into years.
		double f_age = date.dateToInt(atdate)-date.dateToInt(birthdate);
		
		if (yearFormat) {
			f_age = f_age/365.25;
			if (intFormat) {
				int i_age = (int) f_age;
				if (i_age<0) return "";
				return String.valueOf(i_age);
			} else {
				if (f_age < 0) return "";
				return String.valueOf(f_age);
			}
		} else {
			if (f_age < 0) return "";
			return String.valueOf(f_age);
		}
	} 
	
	
	// ================== testLetters()
	// Return false if letters in nrid is weird
	public boolean testLetters() {
		if (nrid.length() < 10) return false;
		// Characters 8 and 9 must both be upper-case letters other than I, O, Q, V and W.
		for (int i=8; i<10; i++) {
			char letter = nrid.charAt(i);
			if (!Character.isLetter(letter) || !Character.isUpperCase(letter)) return false;
			if ( letter=='I' || letter=='O' || letter=='Q' || letter=='V' || letter=='W') return false;
		}
		
		return true;
	}

	
	// ================== convertBirthdate()
	
	public String convertBirthdate() {
		String str_nrid = db.removeNonNumbers(nrid);
		
		// Returns "" unless at least eight digits remain after removing the letters; only the
		// first eight are used.
		if (str_nrid.length() < 8) return "";
		str_nrid = str_nrid.substring(0, 8);
		
		// Get YYMMDD
		int year = Integer.parseInt(str_nrid.substring(0, 2));
		if (year == 0) {
			// Uncertain birthdate
			return "";
		}
		    
		// Year codes 1..21 are returned as the eight digits, unchanged.
		if (year < 22) return str_nrid;
		
		// Convert encoded century to 19, 20 or 21
		year = year-22;
		year = 19+(year%3);
		// Example: "23" followed by "010203" gives "20010203".
		return String.valueOf(year)+str_nrid.substring(2);
	}
	
		
	// ******************************************************************************
	// ================== STATIC FUNCTIONS
	// ******************************************************************************
	
	// ================== removeNonDigitOrUpperLetter()
	// Remove everything except digits and upper case letters in a string
	public static String	removeNonDigitOrUpperLetter(String newnrid) {
		char[] chars = newnrid.toCharArray();
		StringBuffer buf = new StringBuffer("");
		
		for (int i=0; i<chars.length; i++){
			char c = chars[i];
			if (Character.isDigit(c)) {
				// Digit - include
				buf.append(c);
			} else {
				// Not digit - check if uppercase letter
				if (Character.isLetter(c) && Character.isUpperCase(c)) buf.append(c);
			}
		}
		
		return buf.toString();
	}
	
	
}
