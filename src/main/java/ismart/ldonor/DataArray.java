/*
 * Pairs a date string with a number string, both set by the constructor.
 */
package ismart.ldonor;

class DataArray {
  String date;
  String no;
  public DataArray(String d,String n) { date=d; no=n; }
}
