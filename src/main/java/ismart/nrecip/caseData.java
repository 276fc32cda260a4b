/*
 * Holds a type string together with an integer date.
 */
package ismart.nrecip;

public class caseData {
  public String typ;
  public int date;

  public caseData(String myTyp, int myDate) {
    typ = myTyp;
    date = myDate;
  }

}
