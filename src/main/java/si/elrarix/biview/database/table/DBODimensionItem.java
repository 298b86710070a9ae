/*
 * Holds one dimension item row: its key, the parent dimension's key, an item id, a name and a sort
 * index. Once __setDaoSession attaches a DAOSession, getDimension fetches the parent by
 * dimensionId through the dimension DAO. The result is cached in the public dimension field.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAODimension;
import si.elrarix.biview.database.provider.DAODimensionItem;

public class DBODimensionItem {

    private Long id;
    private Long dimensionId;
    /**
     * Read and written through getDimItemId and setDimItemId, whose capitalisation differs from
     * the field's.
     */
    private Integer dimItemID;
    private String name;
    private Long sortIndex;

    /** Used to resolve relations */
    private transient DAOSession daoSession;

    /** Used for active entity operations. */
    private transient DAODimensionItem myDao;

    /**
     * Public, and also settable through the relationship constructor. Any non-null value here is
     * returned by getDimension without a query.
     */
    public Dimension dimension;

    public DBODimensionItem(Long id) {
        this.id = id;
    }

    //Constructor without relationships
    public DBODimensionItem(Long id, Long dimensionId, Integer dimItemID, String name, Long sortIndex) {
        this.id = id;
        this.dimensionId = dimensionId;
        this.dimItemID = dimItemID;
        this.name = name;
        this.sortIndex = sortIndex;
    }

    //Constructor with relationships
    public DBODimensionItem(Long id, Long dimensionId, Integer dimItemID, String name, Long sortIndex, Dimension dimension) {
        this.id = id;
        this.dimensionId = dimensionId;
        this.dimItemID = dimItemID;
        this.name = name;
        this.dimension = dimension;
        this.sortIndex = sortIndex;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DAOSession daoSession) {
        // A null session clears myDao. getDimension then throws DaoException while dimension is
        // still null.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDimensionItemDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(Long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public Integer getDimItemId() {
        return dimItemID;
    }

    public void setDimItemId(Integer dimItemId) {
        this.dimItemID = dimItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Long sortIndex) {
        this.sortIndex = sortIndex;
    }

    /** To-one relationship, resolved on first access. */
    public Dimension getDimension() {
        if (dimension == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAODimension targetDao = daoSession.getDimensionDao();
            // The DAO returns a DBODimension, which is cast to Dimension before it is stored. The
            // lock and its second null check keep only the first loaded instance when threads
            // race.
            DBODimension dimensionNew = targetDao._queryDimensionItem(dimensionId);
            synchronized (this) {
                if(dimension == null) {
                    dimension = (Dimension) dimensionNew;
                }
            }
        }
        return dimension;
    }

}
