/*
 * Callback contract with two overloads, one per time-point type, each returning a boolean.
 */
package interfaces;

import obdeRio.rasTidpunkt;

import obderio.UI.Tidpunkt;

/** Interface för att kunna ta emot tidpunkter */
public interface TidpunktListener {
  public boolean onTidpunktTrigger(rasTidpunkt tidpunkt);

  public boolean onTidpunktTrigger(Tidpunkt tidpunkt);
}
