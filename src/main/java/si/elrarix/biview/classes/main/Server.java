/*
 * Adds checks, BIEncryptor password handling and two built-in servers to the stored server row.
 * The built-in servers use the negative ids SERVER_ID_DEMO and SERVER_ID_NAVISION. getServer
 * builds a new instance for either id on each call and returns null for any other id.
 * isValidServer accepts those two ids or any id of zero or more.
 */
package si.elrarix.biview.classes.main;

import si.elrarix.biview.classes.model.BIEncryptor;
import si.elrarix.biview.database.table.DBOServer;

public class Server extends DBOServer {

    public static enum ServerType {
        SERVER_HEALTH (3)
        ;

        private final int val;

        private ServerType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

    }

    /**
     * Below -1, so these ids never fall in the range that checkServer and isValidServer accept for
     * ordinary rows.
     */
    private static final long SERVER_ID_DEMO = -2;
    private static final long SERVER_ID_NAVISION = -3;

    public Server() {
        super();
    }

    public Server(Long id) {
        super(id);
    }

    public Server(Long id, int serverDefault, int changeDefault, String host, int hostEditable, String name, int nameEditable, String username, int usernameEditable, byte[] password, int passwordEditable, int port, int portEditable, String protocol, int protocolEditable, String token, int tokenEditable, int serverID, int serverType) {
        super(id, serverDefault, changeDefault, host, hostEditable, name, nameEditable, username, usernameEditable, password, passwordEditable, port, portEditable, protocol, protocolEditable, token, tokenEditable, serverID, serverType);
    }

    //---------------------------------------------------------------------------------
    // Checks
    //---------------------------------------------------------------------------------
    public boolean checkServer() {
        // Fails when the id or port is negative. Otherwise it replaces null name, host, token and
        // username with empty strings before reporting success.
        boolean result = true;

        if (getId() > -1 && getPort().intValue() > -1) {

            if (getName() == null) setName("");
            if (getHost() == null) setHost("");
            if (getToken() == null) setToken("");
            if (getUsername() == null) setUsername("");
            if (getToken() == null) setToken("");

        } else {
            result = false;
        }

        return result;
    }

    //---------------------------------------------------------------------------------
    // Password
    //---------------------------------------------------------------------------------
    public String passwordString() {
        // Decrypts the stored password bytes.
        return BIEncryptor.decryptData(getPassword());
    }

    public void setEncryptedPassword(String password) {
        // Stores only the encrypted bytes, never the plain string.
        setPassword(BIEncryptor.encryptString(password));
    }

    /**
     * Static form used by the built-in server factories.
     */
    public static byte[] encryptPassword(String password) {
        return BIEncryptor.encryptString(password);
    }

    //---------------------------------------------------------------------------------
    // DemoServer
    //---------------------------------------------------------------------------------

    public static Server getDemoServer() {
        // Each call encrypts the password again and returns a new instance with fixed fields and
        // no edit flags set.
        return new Server(SERVER_ID_DEMO, 0, 0, "demo-server.example", 0, "BiView Demo", 0, "demo_user", 0, encryptPassword("YOUR_DEMO_PASSWORD"), 0, 80, 0, "http", 0, "DEMO-SERVER", 0, 0, ServerType.SERVER_HEALTH.ordinal());
    }

    public static Server getDemoNavisionServer() {
        return new Server(SERVER_ID_NAVISION, 0, 0, "demo-server.example", 0, "Biview NAV Demo", 0, "nav_demo_user", 0, encryptPassword("YOUR_NAV_DEMO_PASSWORD"), 0, 80, 0, "http", 0, "DEMO-SERVER", 0, 0, ServerType.SERVER_HEALTH.ordinal());
    }

    public static boolean isStaticServer(long serverId) {
        return (serverId == SERVER_ID_DEMO || serverId == SERVER_ID_NAVISION);
    }

    /**
     * Resolves only the two built-in ids; stored servers are not looked up here.
     */
    public static Server getServer(long serverid) {
        if (serverid == SERVER_ID_DEMO) {
            return getDemoServer();
        } else if (serverid == SERVER_ID_NAVISION) {
            return getDemoNavisionServer();
        }

        return null;
    }

    public static boolean isValidServer(long serverId) {
        // Accepts the two built-in ids or any non-negative id.
        return (serverId == SERVER_ID_DEMO || serverId == SERVER_ID_NAVISION || serverId > -1);
    }

}
