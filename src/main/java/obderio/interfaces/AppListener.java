/*
 * Callbacks an application implements so other code can send database queries and look up
 * preferences, text replacements and column definitions. Through them it can also set texts and
 * the language and drive login and socket setup and teardown.
 */
package obderio.interfaces;

import obderio.ColumnDef;
import obderio.R_string;
import obderio.UI.PrefsDialog;
import obderio.structs.LoginData;
import obderio.structs.ServerData;

// Application db requests come in here
public interface AppListener {

  public String requestDatabase(String query);

  public String getYaswaReplace(String key);

  public ColumnDef[] getColumnDefs(String key);

  public String getPreference(PrefsDialog.token key);

  public void app_gotDBanswer(String answer);

  public void setText(String code, String text);

  public R_string login_setLanguage(String lang);

  public void login_makeSocket(ServerData serv, LoginData login);

  public void login_cancel();

  public boolean login(LoginData login);

  public void closeSocket();

}
