/*
 * Represents a stored cube row with its numeric metadata, dates and foreign keys, and lazily
 * resolves its related categories and details through the attached DAOSession. Numeric columns are
 * kept as Number, and several getters narrow them to Long or Integer when read. Every relation
 * getter follows the same steps: if its field is empty it requires a session, queries the target
 * DAO outside the lock, then stores the result under synchronized(this) only if no other thread
 * stored one first. The reset methods clear a cached field so the next getter call queries again.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

import si.elrarix.biview.classes.main.CubeCategory;
import si.elrarix.biview.classes.main.CubeDetails;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCube;
import si.elrarix.biview.database.provider.DAOCubeCategory;
import si.elrarix.biview.database.provider.DAOCubeDetails;

public class DBOCube {

    private Long id;
    private Long cubeDetails_id;
    private Long cubeCategory_id;
    private Number cubeID;
    private Number billable;
    private Date downlodedDate;
    private Number position;
    private String title;
    private Number type;
    private Date updateDate;
    private Long server_id;
    private Long cubeServerId;
    private Number sourceType;
    private Number panelCount;

    /**
     * These are lazily filled caches, where null means not loaded yet. A query that returns null
     * leaves the field null, so the next call queries again.
     */
    private List<CubeCategory> category;
    private CubeCategory cubeCategory;
    private CubeDetails cubeDetails;

    private transient DAOSession daoSession;
    private transient DAOCube myDao;


    public DBOCube(Long id) {
        this.id = id;
    }

    /**
     * Assigns every column while the relation caches stay null; they are loaded on demand.
     */
    public DBOCube(Long id, Long cubeDetails_id, Long cubeCategory_id, Number cubeID, Number billable, Date downlodedDate, Number position, String title, Number type, Date updateDate, Long server_id, Long cubeServerId, Number sourceType, Number panelCount) {
        this.id = id;
        this.cubeCategory_id = cubeCategory_id;
        this.cubeDetails_id = cubeDetails_id;
        this.billable = billable;
        this.cubeID = cubeID;
        this.downlodedDate = downlodedDate;
        this.position = position;
        this.title = title;
        this.type = type;
        this.updateDate = updateDate;
        this.server_id = server_id;
        this.cubeServerId = cubeServerId;
        this.sourceType = sourceType;
        this.panelCount = panelCount;
    }

    /**
     * Leaves every field null, so the narrowing getters return null until setters have run.
     */
    public DBOCube(){};

    /**
     * Passing null detaches the entity. Relation getters whose cache is still empty then throw
     * DaoException, while values already cached are still returned.
     */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCubeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCubeDetails_Id() {
        return cubeDetails_id;
    }

    public void setCubeDetails_Id(Long cubeDetails_id) {
        this.cubeDetails_id = cubeDetails_id;
    }

    public Long getCubeCategory_id() {
        return cubeCategory_id;
    }

    public void setCubeCategory_id(Long cubeCategory_id) {
        this.cubeCategory_id = cubeCategory_id;
    }

    /**
     * Narrows whatever Number was stored with longValue(), so a stored Double 12.9 comes back as
     * 12. A null value stays null instead of being unboxed.
     */
    public Long getCubeID() {
        return cubeID != null ? cubeID.longValue() : null;
    }

    public void setCubeID(Number cubeID) {
        this.cubeID = cubeID;
    }

    public Number getBillable() {
        return billable;
    }

    public void setBillable(Number billable) {
        this.billable = billable;
    }

    public Date getDownlodedDate() {
        return downlodedDate;
    }

    public void setDownlodedDate(Date downlodedDate) {
        this.downlodedDate = downlodedDate;
    }

    public Number getPosition() {
        return position;
    }

    public void setPosition(Number position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Narrows with intValue(): a stored Long 300 comes back as Integer 300, and a null type yields
     * null.
     */
    public Integer getType() {
        return type != null ? type.intValue() : null;
    }

    public void setType(Number type) {
        this.type = type;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Long getServer_id() {
        return server_id;
    }

    public void setServer_id(Long server_id) {
        this.server_id = server_id;
    }

    public Long getCubeServerId() {
        return cubeServerId;
    }

    public void setCubeServerId(Long cubeServerId) {
        this.cubeServerId = cubeServerId;
    }

    public Integer getSourceType() {
        return sourceType != null ? sourceType.intValue() : null;
    }

    public void setSourceType(Number sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Uses the same null-preserving intValue() narrowing as getType and getSourceType.
     */
    public Integer getPanelCount() {
        return panelCount != null ? panelCount.intValue() : null;
    }

    public void setPanelCount(Number panelCount) {
        this.panelCount = panelCount;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<CubeCategory> getCubeCategories() {
        // The outer check skips the query once the list is loaded. The inner check, inside the
        // lock, keeps the first stored list if two threads raced, and the other query's result is
        // discarded.
        if (category == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOCubeCategory targetDao = daoSession.getCubeCategoryDao();
            // Categories are looked up by this cube's own id, not by cubeCategory_id.
            List<CubeCategory> categoryNew = targetDao._queryCubeCategoriesCube(id);
            synchronized (this) {
                if (category == null) {
                    category = categoryNew;
                }
            }
        }
        return category;
    }

    /**
     * Queries with this cube's id and server_id, and caches the result in the same cubeCategory
     * field that getCubeCategoryFromID fills.
     */
    public CubeCategory getCubeCategory() {
        if (cubeCategory == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOCubeCategory targetDao = daoSession.getCubeCategoryDao();
            CubeCategory categoryNew = targetDao._queryCubeCategoryCube(id, server_id);
            synchronized (this) {
                if(cubeCategory == null) {
                    cubeCategory = categoryNew;
                }
            }
        }
        return cubeCategory;
    }

    /**
     * Shares the cubeCategory cache with getCubeCategory, so once either method has stored a
     * value, this one returns it without using cubeCategoryID. For example, if getCubeCategory()
     * has cached category A, then getCubeCategoryFromID(7L) still returns A.
     */
    public CubeCategory getCubeCategoryFromID(Long cubeCategoryID) {
        if (cubeCategory == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOCubeCategory targetDao = daoSession.getCubeCategoryDao();
            CubeCategory categoryNew = targetDao._queryCubeCategoryCube(id, cubeCategoryID);
            synchronized (this) {
                if(cubeCategory == null) {
                    cubeCategory = categoryNew;
                }
            }
        }
        return cubeCategory;
    }

    public CubeDetails getCubeDetails() {
        if (cubeDetails == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOCubeDetails targetDao = daoSession.getCubeDetailsDao();
            // Details are queried by this cube's id and stay cached until resetCubeDetails runs.
            CubeDetails cubeDetailsNew = targetDao._queryCubeDetails(id);
            synchronized (this) {
                if(cubeDetails == null) {
                    cubeDetails = cubeDetailsNew;
                }
            }
        }
        return cubeDetails;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    synchronized public void resetCategory() {
        // Only the to-many list is cleared; cubeCategory and cubeDetails keep their cached values.
        // The method takes the same lock as the guarded store in getCubeCategories.
        category = null;
    }
    /** Resets a to-one relationship, making the next get call to query for a fresh result. */
    synchronized public void resetCubeDetails() {
        // Holds the same lock as the store in getCubeDetails, and the next call queries again by
        // id.
        cubeDetails = null;
    }
}
