/*
 * Represents a cube's stored description text and lazily loads the owning cube through the
 * attached DAOSession. getCube checks the cache, requires a session, queries outside the lock, and
 * stores the result under synchronized(this) unless another thread got there first. resetCube
 * clears the cache so the next call queries again.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCube;
import si.elrarix.biview.database.provider.DAOCubeDetails;

public class DBOCubeDetails {

    private Long id;
    private Long cube_id;
    private String descriptionText;

    private DBOCube cube;

    private transient DAOSession daoSession;

    private transient DAOCubeDetails myDao;


    public DBOCubeDetails(Long id) {
        this.id = id;
    }

    /**
     * The cube cache stays empty until getCube first runs with a session attached.
     */
    public DBOCubeDetails(Long id, Long cube_id, String descriptionText) {
        this.id = id;
        this.cube_id = cube_id;
        this.descriptionText = descriptionText;
    }


    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCubeDetailsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCube_id() {
        return cube_id;
    }

    public void setCube_id(Long cube_id) {
        this.cube_id = cube_id;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    /**
     * To-one relationship, resolved on first access (and after reset).
     */
    public DBOCube getCube() {
        if (cube == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOCube targetDao = daoSession.getCubeDao();
            // The cube is queried by the cube_id foreign key, not by this row's own id.
            DBOCube cubeDetailsNew = targetDao._queryCubeDetails(cube_id);
            synchronized (this) {
                if(cube == null) {
                    cube = cubeDetailsNew;
                }
            }
        }
        return cube;
    }

    /** Resets a to-one relationship, making the next get call to query for a fresh result. */
    synchronized public void resetCube() {
        // Taking the same lock as the store in getCube keeps this clear from interleaving with a
        // concurrent store.
        cube = null;
    }
}
