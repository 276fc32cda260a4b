/*
 * Mutable holder for one login: target server, database, unit, user, password, language and login
 * method, with print dumping it to standard output.
 */
package obderio.structs;

/**
 * Holds login data
 */
public class LoginData {
  public String server = "";
  public String db = "";
  public String unit = "";
  public String user = "";
  public String pw = "";
  public String language = "";
  public int loginMethod = 0;
  public boolean hasLocalLang = false;

  // ******************************************
  // constructors
  // ******************************************

  public LoginData() {
  }

  /**
   * The password is not a parameter, so pw stays empty until it is assigned directly.
   */
  public LoginData(final String serv, final String _db, final String enh, final String anv, final String lang, final int metod, final boolean hasLocal) {
    server = serv;
    db = _db;
    unit = enh;
    user = anv;
    language = lang;
    loginMethod = metod;
    hasLocalLang = hasLocal;
  }

  /**
   * An empty or null pw prints as itself, so the output shows whether a password is set without
   * showing it.
   */
  public void print() {
    System.out.println("Server: " + server);
    System.out.println("Db: " + db);
    System.out.println("Unit: " + unit);
    System.out.println("User: " + user);
    // the password itself is never written out
    System.out.println("Pw: " + (pw != null && !pw.isEmpty() ? "********" : pw));
    System.out.println("Lang: " + language);
    System.out.println("Metod: " + loginMethod);
    System.out.println("LocalLang: " + hasLocalLang);
  }

}
