package obderio.interfaces;

import obderio.UI.Panel;
import obderio.Yaswa;

/**
 * Callback from subpopups
 */
public interface YaswaListener {

  /**
   * Receives the popup action together with the panel that raised it.
   */
  public void yaswaPopup(Yaswa.ACTION action, Panel panel);

}
