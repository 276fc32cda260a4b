/*
 * Holds a date string, a number string and a uid string, each set by the constructor.
 */
package ismart.ldonor;

class DateScnrList {
  String date;
  String no;
  String uid;
  public DateScnrList(String d,String n,String i) {
    date=d;
    no=n;
    uid=i;
  }
}
