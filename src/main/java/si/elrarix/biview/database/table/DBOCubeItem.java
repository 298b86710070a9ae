/*
 * Represents a cube item and lazily assembles its dashviews, dimensions, measurements, cube and
 * fact table metadata from the attached DAOSession. Map relations are built from a queried list
 * and keyed by an int id taken from each element, while object relations are stored as returned.
 * Each cached getter queries outside the lock and stores the result under synchronized(this) only
 * if the field is still null, so concurrent first calls may query twice but keep one result. No
 * method here clears a cache, whereas getDimensionsArray queries fresh on every call.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.FactTableMeta;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCube;
import si.elrarix.biview.database.provider.DAOCubeItem;
import si.elrarix.biview.database.provider.DAODashView;
import si.elrarix.biview.database.provider.DAODimension;
import si.elrarix.biview.database.provider.DAOFactTableMeta;
import si.elrarix.biview.database.provider.DAOMeasurement;

public class DBOCubeItem {

    private Long id;
    private Long cubeId;

    /**
     * Null means not loaded yet, while an empty map means loaded with no matching rows.
     */
    private HashMap<Integer, DashView> dashviews;
    private HashMap<Integer, Dimension> dimensions;
    private HashMap<Integer, Measurement> measurement;
    private Cube cube;
    private FactTableMeta factTableMeta;

    private transient DAOSession daoSession;
    private transient DAOCubeItem myDao;

    public DBOCubeItem(Long id) {
        this.id = id;
    }

    public DBOCubeItem(Long id, Long cubeId) {
        this.id = id;
        this.cubeId = cubeId;
    }

    /**
     * Non-null maps passed here preload the caches, so the matching getters return them without
     * needing a session. cube and factTableMeta stay null and load lazily.
     */
    public DBOCubeItem(Long id, Long cubeId, HashMap<Integer, DashView> dashviews, HashMap<Integer, Dimension> dimensions, HashMap<Integer, Measurement> measurement) {
        this.id = id;
        this.cubeId = cubeId;
        this.dashviews = dashviews;
        this.dimensions = dimensions;
        this.measurement = measurement;
    }

    /**
     * Same as the previous constructor, but factTableMeta is preloaded too, so getFactTableMeta
     * skips its query.
     */
    public DBOCubeItem(Long id, Long cubeId, HashMap<Integer, DashView> dashviews, HashMap<Integer, Dimension> dimensions, HashMap<Integer, Measurement> measurement, FactTableMeta factTableMeta) {
        this.id = id;
        this.cubeId = cubeId;
        this.dashviews = dashviews;
        this.dimensions = dimensions;
        this.measurement = measurement;
        this.factTableMeta = factTableMeta;
    }

    /**
     * A null session detaches the entity, and getters whose cache is still empty then throw
     * DaoException.
     */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCubeItemDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCubeId() {
        return cubeId;
    }

    public void setCubeId(Long cubeId) {
        this.cubeId = cubeId;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public HashMap<Integer, DashView> getDashviews() {
        if (dashviews == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAODashView targetDao = daoSession.getDashViewDao();
            // Dashviews are queried by this item's own id.
            List<DashView> dashViewsNew = targetDao._queryCubeItemDashViews(id);
            synchronized (this) {
                if(dashviews == null) {
                    // Each element is keyed by its id narrowed with intValue(), and a later
                    // element with the same key replaces the earlier one. For example, elements
                    // with ids 4, 9 and 4 give a map of size 2 that holds the second id-4 entry.
                    dashviews = new HashMap<Integer, DashView>();

                    for(DashView item : dashViewsNew){
                        dashviews.put(item.getId().intValue(), item);
                    }
                }
            }
        }
        return dashviews;
    }

    public HashMap<Integer, Dimension> getDimensions() {
        if (dimensions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAODimension targetDao = daoSession.getDimensionDao();
            List<Dimension> dimensionsNew = targetDao._queryDimensionsCubeItem(id);
            synchronized (this) {
                if(dimensions == null) {
                    dimensions = new HashMap<Integer, Dimension>();

                    for(Dimension item : dimensionsNew){
                        // Keyed by getDimID() rather than by the row id; duplicate keys overwrite
                        // as in getDashviews.
                        dimensions.put(item.getDimID().intValue(), item);
                    }
                }
            }
        }
        return dimensions;
    }

    /**
     * Unlike getDimensions, this always checks the session and runs a new query. It returns a
     * fresh list in query order that neither reads nor fills the dimensions map, so changing it
     * leaves the cache unaffected.
     */
    public ArrayList<Dimension> getDimensionsArray() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        ArrayList<Dimension> result = new ArrayList<>();
        DAODimension targetDao = daoSession.getDimensionDao();
        List<Dimension> dimensionsNew = targetDao._queryDimensionsCubeItem(id);
        synchronized (this) {
            result.addAll(dimensionsNew);
            return result;
        }
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public HashMap<Integer, Measurement> getMeasurement() {
        if (measurement == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOMeasurement targetDao = daoSession.getMeasurementDao();
            List<Measurement> measurementNew = targetDao._queryMeasurementsCubeItem(id);
            synchronized (this) {
                if(measurement == null) {
                    measurement = new HashMap<Integer, Measurement>();

                    for(Measurement item : measurementNew){
                        // Keyed by getmID() narrowed to int; a repeated key keeps the last
                        // measurement seen.
                        measurement.put(item.getmID().intValue(), item);
                    }
                }
            }
        }
        return measurement;
    }

    public Cube getCube() {
        if (cube == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOCube targetDao = daoSession.getCubeDao();
            // The cube is looked up by the cubeId foreign key, not by this item's id.
            Cube cubeNew = targetDao._queryCube(cubeId);
            synchronized (this) {
                if(cube == null) {
                    cube = cubeNew;
                }
            }
        }
        return cube;
    }

    public FactTableMeta getFactTableMeta() {
        if (factTableMeta == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOFactTableMeta targetDao = daoSession.getFactTableMetaDao();
            // The metadata is looked up by this item's own id, not by cubeId.
            FactTableMeta newFactTableMeta = targetDao._queryFactTableMeta(id);
            synchronized (this) {
                if(factTableMeta == null) {
                    factTableMeta = newFactTableMeta;
                }
            }
        }
        return factTableMeta;
    }

}
