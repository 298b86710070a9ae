/*
 * Holds one dimension row: its key, two further ids kept as given, the owning cube item's key, a
 * name, and numeric position, sort, total and type values. After __setDaoSession attaches a
 * DAOSession, getCubeItem loads the cube item by cubeItemId, and getDimensionItems loads the items
 * by this row's id. Each result is loaded once and cached in its field. getDimensionItemByItemId
 * instead queries on every call and caches nothing.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCubeItem;
import si.elrarix.biview.database.provider.DAODimension;
import si.elrarix.biview.database.provider.DAODimensionItem;

public class DBODimension {

    private Long id;
    private Long dID;
    private Long dimID;
    private Long cubeItemId;
    private String name;
    private Number position;
    private Number sort;
    private Number total;
    private Number type;

    /** Used to resolve relations */
    private transient DAOSession daoSession;

    /** Used for active entity operations. */
    private transient DAODimension myDao;

    /**
     * Relation caches, where null means not yet loaded. Values passed to the relationship
     * constructor are returned without touching the database.
     */
    private CubeItem cubeItem;
    private List<DimensionItem> dimensionItems;

    public DBODimension(Long id) {
        this.id = id;
    }

    //Constructor without relationships
    public DBODimension(Long id, Long dID, Long dimID, Long cubeItemId, String name, int position, int sort, Number total, Number type) {
        this.id = id;
        this.dID = dID;
        this.dimID = dimID;
        this.cubeItemId = cubeItemId;
        this.name = name;
        this.position = position;
        this.sort = sort;
        this.total = total;
        this.type = type;
    }

    //Constructor with relationships
    public DBODimension(Long id, Long dID, Long dimID, Long cubeItemId, String name, int position, int sort, Number total, Number type, CubeItem cubeItem, List<DimensionItem> dimensionItems) {
        this.id = id;
        this.dID = dID;
        this.dimID = dimID;
        this.cubeItemId = cubeItemId;
        this.name = name;
        this.position = position;
        this.sort = sort;
        this.total = total;
        this.type = type;
        this.cubeItem = cubeItem;
        this.dimensionItems = dimensionItems;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDimensionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getdID() {
        return dID;
    }

    public void setdID(Long dID) {
        this.dID = dID;
    }

    public Long getDimID() {
        return dimID;
    }

    public void setDimID(Long dimID) {
        this.dimID = dimID;
    }

    public Long getCubeItemId() {
        return cubeItemId;
    }

    public void setCubeItemId(Long cubeItemId) {
        this.cubeItemId = cubeItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Number getPosition() {
        return position;
    }

    public void setPosition(Number position) {
        this.position = position;
    }

    public Number getSort() {
        return sort;
    }

    public void setSort(Number sort) {
        this.sort = sort;
    }

    public Number getTotal() {
        return total;
    }

    public void setTotal(Number total) {
        this.total = total;
    }

    public Number getType() {
        return type;
    }

    public void setType(Number type) {
        this.type = type;
    }

    /** To-one relationship, resolved on first access. */
    public CubeItem getCubeItem() {
        // The query runs outside the lock, and only the first assignment is kept, so concurrent
        // callers share one object. A null query result leaves the field null, so the next call
        // queries again.
        if (cubeItem == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOCubeItem targetDao = daoSession.getCubeItemDao();
            CubeItem cubeItemNew = targetDao._queryCubeItem(cubeItemId);
            synchronized (this) {
                if(cubeItem == null) {
                    cubeItem = cubeItemNew;
                }
            }
        }
        return cubeItem;
    }

    /** To-many relationship, resolved on first access. */
    public List<DimensionItem> getDimensionItems() {
        if (dimensionItems == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAODimensionItem targetDao = daoSession.getDimensionItemDao();
            // Items are keyed by this dimension's own id.
            List<DimensionItem> dimensionItemsNew = targetDao._queryDimensionItems(id);
            synchronized (this) {
                if(dimensionItems == null) {
                    // The loaded rows are copied into a new ArrayList owned by this object, and
                    // that list is returned on every later call.
                    dimensionItems = new ArrayList<DimensionItem>();
                    dimensionItems.addAll(dimensionItemsNew);
                }
            }
        }
        return dimensionItems;
    }

    /**
     * Looks up one item by this dimension's id together with the given item id. It requires an
     * attached session even when items are already cached, and each call runs a fresh query.
     */
    public DimensionItem getDimensionItemByItemId(Long dimensionItemId) {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        DAODimensionItem targetDao = daoSession.getDimensionItemDao();
        DimensionItem dimensionItemsNew = targetDao._queryDimensionItemByItemId(id, dimensionItemId);
        synchronized (this) {
            return dimensionItemsNew;
        }
    }

}
