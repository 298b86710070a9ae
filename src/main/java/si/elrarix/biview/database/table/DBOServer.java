/*
 * Holds one server connection record: host, port, protocol, username, password bytes, token,
 * server id and type, editable flags for most of these fields, and a lazily loaded list of cube
 * categories for this server's id. The full constructor takes plain ints, which autobox to Integer
 * and are stored as Number. Getters either return that Number unchanged or narrow it to Integer.
 * getCategory needs a session attached through __setDaoSession unless the list is already cached.
 * resetCategory drops the cache, so the next getCategory queries again.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import java.util.List;

import si.elrarix.biview.classes.main.CubeCategory;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCubeCategory;
import si.elrarix.biview.database.provider.DAOServer;

public class DBOServer {

    private Long id;
    /**
     * Flags are Number. The int constructor stores Integer, so intValue narrowing is exact for
     * those values, but a Double set later is truncated, e.g. 1.9 becomes 1.
     */
    private Number defaultFlag;
    private Number editableFlag;
    private String host;
    private Number hostEditableFlag;
    private String name;
    private Number nameEditableFlag;
    private String username;
    private Number usernameEditableFlag;
    /**
     * The getter and setter pass the same array reference, so a caller who changes that array
     * changes this record.
     */
    private byte[] password;
    private Number passwordEditableFlag;
    private Number port;
    private Number portEditableFlag;
    private String protocol;
    private Number protocolEditableFlag;
    private String token;
    private Number tokenEditableFlag;
    private Number serverID;
    private Number serverType;

    /**
     * Null means not loaded yet, which makes getCategory query.
     */
    private List<CubeCategory> category;

    /**
     * Null until __setDaoSession is called. While it is null, getCategory throws unless the list
     * is already cached.
     */
    private transient DAOSession daoSession;

    private transient DAOServer myDao;

    /**
     * Leaves every field null, including id, so a later getCategory passes a null id to the query.
     */
    public DBOServer() {
    }

    public DBOServer(Long id) {
        this.id = id;
    }

    /**
     * Takes primitive ints, so none of these numbers can be null here. The cached category list
     * stays null.
     */
    public DBOServer(Long id, int defaultFlag, int editableFlag, String host, int hostEditableFlag, String name, int nameEditableFlag, String username, int usernameEditableFlag, byte[] password, int passwordEditableFlag, int port, int portEditableFlag, String protocol, int protocolEditableFlag, String token, int tokenEditableFlag, int serverID, int serverType) {
        this.id = id;
        this.defaultFlag = defaultFlag;
        this.editableFlag = editableFlag;
        this.host = host;
        this.hostEditableFlag = hostEditableFlag;
        this.name = name;
        this.nameEditableFlag = nameEditableFlag;
        this.username = username;
        this.usernameEditableFlag = usernameEditableFlag;
        this.password = password;
        this.passwordEditableFlag = passwordEditableFlag;
        this.port = port;
        this.portEditableFlag = portEditableFlag;
        this.protocol = protocol;
        this.protocolEditableFlag = protocolEditableFlag;
        this.token = token;
        this.tokenEditableFlag = tokenEditableFlag;
        this.serverID = serverID;
        this.serverType = serverType;
    }

    /**
     * A null session detaches the record and also clears the server DAO.
     */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getServerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returned as the stored Number without narrowing, as are getServerID and getServerType.
     */
    public Number getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(Number defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public Integer getEditableFlag() {
        return editableFlag != null ? editableFlag.intValue() : null;
    }

    public void setEditableFlag(Number editableFlag) {
        this.editableFlag = editableFlag;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getHostEditableFlag() {
        return hostEditableFlag != null ? hostEditableFlag.intValue() : null;
    }

    public void setHostEditableFlag(Number hostEditableFlag) {
        this.hostEditableFlag = hostEditableFlag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNameEditableFlag() {
        return nameEditableFlag != null ? nameEditableFlag.intValue() : null;
    }

    public void setNameEditableFlag(Number nameEditableFlag) {
        this.nameEditableFlag = nameEditableFlag;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getUsernameEditableFlag() {
        return usernameEditableFlag != null ? usernameEditableFlag.intValue() : null;
    }

    public void setUsernameEditableFlag(Number usernameEditableFlag) {
        this.usernameEditableFlag = usernameEditableFlag;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public Integer getPasswordEditableFlag() {
        return passwordEditableFlag != null ? passwordEditableFlag.intValue() : null;
    }

    public void setPasswordEditableFlag(Number passwordEditableFlag) {
        this.passwordEditableFlag = passwordEditableFlag;
    }

    public Integer getPort() {
        return port != null ? port.intValue() : null;
    }

    public void setPort(Number port) {
        this.port = port;
    }

    public Integer getPortEditableFlag() {
        return portEditableFlag != null ? portEditableFlag.intValue() : null;
    }

    public void setPortEditableFlag(Number portEditableFlag) {
        this.portEditableFlag = portEditableFlag;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Integer getProtocolEditableFlag() {
        return protocolEditableFlag != null ? protocolEditableFlag.intValue() : null;
    }

    public void setProtocolEditableFlag(Number protocolEditableFlag) {
        this.protocolEditableFlag = protocolEditableFlag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getTokenEditableFlag() {
        return tokenEditableFlag != null ? tokenEditableFlag.intValue() : null;
    }

    public void setTokenEditableFlag(Number tokenEditableFlag) {
        this.tokenEditableFlag = tokenEditableFlag;
    }

    public Number getServerID() {
        return serverID;
    }

    public void setServerID(Number serverID) {
        this.serverID = serverID;
    }

    public Number getServerType() {
        return serverType;
    }

    public void setServerType(Number serverType) {
        this.serverType = serverType;
    }

    /**
     * Loads categories on first use by querying with this server's id. Later calls return the same
     * cached list until resetCategory is called.
     */
    public List<CubeCategory> getCategory() {
        if (category == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOCubeCategory targetDao = daoSession.getCubeCategoryDao();
            // The query runs outside the lock. If another thread stored a list meanwhile, that
            // list is kept and this result is discarded.
            List<CubeCategory> ordersNew = targetDao._queryCubeCategoriesServer(id);
            synchronized (this) {
                if (category == null) {
                    // A null query result leaves the cache empty, so the next call queries again.
                    category = ordersNew;
                }
            }
        }
        return category;
    }

    /**
     * Locks the same monitor as getCategory's store, so clearing cannot interleave with it. The
     * next getCategory reloads from the session.
     */
    public synchronized void resetCategory() {
        category = null;
    }
}
