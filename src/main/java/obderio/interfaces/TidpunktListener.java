package obderio.interfaces;

import obderio.UI.Tidpunkt;

public interface TidpunktListener {

  /**
   * containsResult tells the listener whether the Tidpunkt carries a result.
   */
  public boolean onTidpunktTrigger(Tidpunkt tidp, boolean containsResult); // CallBack, like triggers or writes

}
