/*
 * Plain holder pairing a short name and a full name with an integer total.
 */
package ismart.coord;

class AdStatusData
 {
  public String name;
  public String fullname;
  public int tot;
  
  public AdStatusData(String n, String fn, int s) { name=n; fullname=fn; tot=s; }
 }
