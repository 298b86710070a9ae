/*
 * Holds the fact table metadata row for one cube item: its key and cubeItemId. With a DAOSession
 * attached, getMetaDimension loads a list of integers and getMetaMeasurementRow loads a map from
 * integer to integer. Both are queried by cubeItemId rather than by this row's id, and each result
 * is cached once it is non-null.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.HashMap;

import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOFactTableMeta;
import si.elrarix.biview.database.provider.DAOMetaDimension;
import si.elrarix.biview.database.provider.DAOMetaMeasurement;

public class DBOFactTableMeta {

    private Long id;
    private Long cubeItemId;

    /** Used to resolve relations */
    private transient DAOSession daoSession;

    /** Used for active entity operations. */
    private transient DAOFactTableMeta myDao;

    /**
     * Caches for the two lazy getters, where null means not yet loaded.
     */
    private ArrayList<Integer> metaDimension;
    private HashMap<Integer, Integer> metaMeasurement;

    public DBOFactTableMeta(Long id) {
        this.id = id;
    }

    //Constructor without relationships
    public DBOFactTableMeta(Long id, Long cubeItemId) {
        this.id = id;
        this.cubeItemId = cubeItemId;
    }

    //Constructor with relationships
    public DBOFactTableMeta(Long id, Long cubeItemId,
                            HashMap<Integer, Integer> metaMeasurement) {
        this.id = id;
        this.cubeItemId = cubeItemId;
        this.metaMeasurement = metaMeasurement;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DAOSession daoSession) {
        // A null session clears myDao and makes either getter throw DaoException while its cache
        // is still null.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFactTableMetaDao() : null;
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

    public ArrayList<Integer> getMetaDimension() {
        if (metaDimension == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOMetaDimension targetDao = daoSession.getMetaDimensionDao();
            // The returned list is stored as is, and the same reference is handed to every caller.
            // A null result is queried again on the next call.
            ArrayList<Integer> newMetaDimension = targetDao._queryDimension(cubeItemId);
            synchronized (this) {
                if(metaDimension == null) {
                    metaDimension = newMetaDimension;
                }
            }
        }
        return metaDimension;
    }

    public HashMap<Integer, Integer> getMetaMeasurementRow() {
        if (metaMeasurement == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOMetaMeasurement targetDao = daoSession.getMetaMeasurementDao();
            // Uses the same double-checked load as getMetaDimension, also keyed by cubeItemId.
            HashMap<Integer, Integer> newMetaMeasurement = targetDao._queryMeasurement(cubeItemId);
            synchronized (this) {
                if(metaMeasurement == null) {
                    metaMeasurement = newMetaMeasurement;
                }
            }
        }
        return metaMeasurement;
    }

}
