/*
 * Holds one server entry: display name, address, port, SSL mode and SQL server name, all set once
 * by the constructor.
 */
package ismart.app;

class ServerData2 {
    String name;
    String ipadr;
    int port;
    int ssl_mode;
    String sqlserver;

    public ServerData2(String name, String ipadr, int port, int ssl_mode, String sqlserver){
        this.name = name;
        this.ipadr = ipadr;
        this.port = port;
        this.ssl_mode = ssl_mode;
        this.sqlserver=sqlserver;
    }
}
