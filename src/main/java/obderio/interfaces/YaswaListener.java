/*
 * Callback through which sub-popups hand an action and a panel back.
 */
package obderio.interfaces;

import obderio.UI.Panel;
import obdeRio.GetScandiaAuth;

/**
 * Callback from subpopups
 */
public interface YaswaListener {

  public void yaswaPopup(GetScandiaAuth.ACTION action, Panel panel);

}
