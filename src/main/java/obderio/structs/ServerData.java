/*
 * Describes one server entry with its display name, address, port, SSL mode, SQL server name and
 * whether it is a custom entry. It is built from separate fields or from a string array.
 */
package obderio.structs;

/**
 * All data necessary for run-time-configured defined ssl-servers
 */
public class ServerData {
  public String name;
  public String ipadr;
  public int port;
  public int ssl_mode;
  public String sqlserver;
  public boolean iscustom;

  // **************************************************
  // constructor
  // **************************************************

  public ServerData(final String n, final String i, final int p, final int m, final String sq, final boolean cust) {
    name = n;
    ipadr = i;
    port = p;
    ssl_mode = m;
    sqlserver = sq;
    iscustom = cust;
  }

  /**
   * Fields are read by position as name, address, port, mode and SQL server, and missing entries
   * fall back to empty or 0, so {"a", "h", "443"} yields port 443, ssl_mode 0 and sqlserver "".
   * Non-numeric port or mode text makes Integer.parseInt throw NumberFormatException.
   */
  public ServerData(final String[] list, final boolean cust) {
    name = (list != null && list.length > 0 ? list[0] : "");
    ipadr = (list != null && list.length > 1 ? list[1] : "");
    port = (list != null && list.length > 2 ? Integer.parseInt(list[2]) : 0);
    ssl_mode = (list != null && list.length > 3 ? Integer.parseInt(list[3]) : 0);
    sqlserver = (list != null && list.length > 4 ? list[4] : "");
    iscustom = cust;
  }

  public void print() {
    System.out.println("Name: " + name);
    System.out.println("Ip: " + ipadr);
    System.out.println("Port: " + port);
    System.out.println("Mode: " + ssl_mode);
    System.out.println("SQLserver: " + sqlserver);
    System.out.println("Custom: " + iscustom);
  }

}
