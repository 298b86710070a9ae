/*
 * Holds one meta dimension row: its key, the owning cube item's key and an integer ident, with
 * plain getters and setters. __setDaoSession stores the session together with the meta dimension
 * DAO it provides, or clears both when given null.
 */
package si.elrarix.biview.database.table;

import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOMetaDimension;

public class DBOMetaDimension {

    private Long id;
    private Long cubeItemId;
    /**
     * Boxed, so it is null when the object is built through the one-argument constructor.
     */
    private Integer ident;

    /** Used to resolve relations */
    private transient DAOSession daoSession;

    /** Used for active entity operations. */
    private transient DAOMetaDimension myDao;

    public DBOMetaDimension(Long id) {
        this.id = id;
    }

    public DBOMetaDimension(Long id, Long cubeItemId, Integer ident) {
        this.id = id;
        this.cubeItemId = cubeItemId;
        this.ident = ident;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMetaDimensionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCubeItemId() {
        return cubeItemId;
    }

    public void setCubeItemId(Long cubeItemId) {
        this.cubeItemId = cubeItemId;
    }

    public Integer getIdent() {
        return ident;
    }

    public void setIdent(Integer ident) {
        this.ident = ident;
    }

}
