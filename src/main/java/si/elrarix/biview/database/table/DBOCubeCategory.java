/*
 * Represents a stored cube category with its title, type, position and lock values, and lazily
 * loads its server and its cubes through the attached DAOSession. Both relation getters check the
 * cache, require a session, query outside the lock, and store the result under synchronized(this)
 * unless another thread stored one first. On load, the server relation is converted from a
 * DBOServer row into a Server object. resetCube clears only the cube list so that it is queried
 * again.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import java.util.List;

import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCube;
import si.elrarix.biview.database.provider.DAOCubeCategory;
import si.elrarix.biview.database.provider.DAOServer;

public class DBOCubeCategory {

    private Long id;
    private Long server_id;
    private Number categoryID;
    private Number lock;
    private Number position;
    private String storeDescription;
    private String title;
    private Number type;

    private List<Cube> cube;
    private Server server;

    private transient DAOSession daoSession;

    private transient DAOCubeCategory myDao;


    public DBOCubeCategory(Long id) {
        this.id = id;
    }

    /**
     * Leaves categoryID, lock, storeDescription and both relation caches null.
     */
    public DBOCubeCategory(Long id, Long server_id, String title, Number type, Number position) {
        this.id = id;
        this.server_id = server_id;
        this.title = title;
        this.type = type;
        this.position = position;
    }

    /**
     * Passing a non-null cube list or server preloads that cache, so the matching getter returns
     * it without touching the DAO or needing a session.
     */
    public DBOCubeCategory(Long id, Long server_id, Number categoryID, Number lock, Number position, String storeDescription, String title, Number type, List<Cube> cube, Server server) {
        this.id = id;
        this.server_id = server_id;
        this.categoryID = categoryID;
        this.lock = lock;
        this.position = position;
        this.storeDescription = storeDescription;
        this.title = title;
        this.type = type;
        this.cube = cube;
        this.server = server;
    }

    /**
     * A null session detaches the entity, and getters whose cache is still empty then throw
     * DaoException.
     */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCubeCategoryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServer_id() {
        return server_id;
    }

    public void setServer_id(Long server_id) {
        this.server_id = server_id;
    }

    public Number getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(Number categoryID) {
        this.categoryID = categoryID;
    }

    public Number getLock() {
        return lock;
    }

    public void setLock(Number lock) {
        this.lock = lock;
    }

    public Number getPosition() {
        return position;
    }

    public void setPosition(Number position) {
        this.position = position;
    }

    public String getStoreDescription() {
        return storeDescription;
    }

    public void setStoreDescription(String storeDescription) {
        this.storeDescription = storeDescription;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Number getType() {
        return type;
    }

    public void setType(Number type) {
        this.type = type;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Server getServer() {
        if (server == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOServer targetDao = daoSession.getServerDao();
            // The server is looked up by the server_id foreign key, not by this category's id.
            DBOServer serverNew = targetDao._queryServer(server_id);
            synchronized (this) {
                if(server == null) {
                    // Copies each column of the row into a new Server, narrowing every flag, the
                    // port, the server ID and the server type with intValue(). The Server is built
                    // only while the cache is still empty, so a row fetched by a racing thread is
                    // dropped.
                    server = new Server(serverNew.getId(), serverNew.getDefaultFlag().intValue(), serverNew.getEditableFlag().intValue(), serverNew.getHost(), serverNew.getHostEditableFlag().intValue(),
                                        serverNew.getName(), serverNew.getNameEditableFlag().intValue(), serverNew.getUsername(), serverNew.getUsernameEditableFlag().intValue(), serverNew.getPassword(),
                                        serverNew.getPasswordEditableFlag().intValue(), serverNew.getPort().intValue(), serverNew.getPortEditableFlag().intValue(), serverNew.getProtocol(), serverNew.getProtocolEditableFlag().intValue(),
                                        serverNew.getToken(), serverNew.getTokenEditableFlag().intValue(), serverNew.getServerID().intValue(), serverNew.getServerType().intValue());
                }
            }
        }
        return server;
    }

    public List<Cube> getCube() {
        if (cube == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOCube targetDao = daoSession.getCubeDao();
            // Cubes are found by this category's own id.
            List<Cube> cubeNew = targetDao._queryCubeCategories(id);
            synchronized (this) {
                if(cube == null) {
                    cube = cubeNew;
                }
            }
        }
        return cube;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    synchronized public void resetCube() {
        // Shares the lock with the guarded store in getCube; the cached server is left untouched.
        cube = null;
    }

}
