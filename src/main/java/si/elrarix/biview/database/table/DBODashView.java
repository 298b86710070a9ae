/*
 * Holds one dashboard view row: its key, its cube item's key, a version, its size and position, a
 * source type and a panel count. All of these are boxed, so any of them may be null. Once
 * __setDaoSession attaches a DAOSession, the two relation getters load data on their first call
 * and keep it. The cube item is loaded by cubeItemId and the panels by this row's own id. A
 * relation passed to the full constructor is returned without a session or a query.
 */
package si.elrarix.biview.database.table;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.Panel;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCubeItem;
import si.elrarix.biview.database.provider.DAODashView;
import si.elrarix.biview.database.provider.DAOPanel;

public class DBODashView {

    private Long id;
    private Long cubeItemId;
    private Number height;
    private Number version;
    private Number width;
    private Number x;
    private Number y;

    /** Used to resolve relations */
    private transient DAOSession daoSession;

    /** Used for active entity operations. */
    private transient DAODashView myDao;

    /**
     * Caches for the lazy relation getters. Null means not loaded yet, and a value set here by the
     * constructor means no database query is made.
     */
    private CubeItem cubeItem;
    private List<Panel> panels;

    private Number sourceType;

    private Number panelCount;

    public DBODashView(Long id) {
        this.id = id;
    }

    /**
     * Parameters take version before height, unlike the field order. sourceType and panelCount are
     * not set here and stay null.
     */
    public DBODashView(Long id, Long cubeItemId, Number version, Number height, Number width, Number x, Number y) {
        this.id = id;
        this.cubeItemId = cubeItemId;
        this.height = height;
        this.version = version;
        this.width = width;
        this.x = x;
        this.y = y;
    }

    public DBODashView(Long id, Long cubeItemId, Number version, Number height, Number width, Number x, Number y,Number sourceType, Number panelCount) {
        this.id = id;
        this.cubeItemId = cubeItemId;
        this.height = height;
        this.version = version;
        this.width = width;
        this.x = x;
        this.y = y;
        this.sourceType = sourceType;
        this.panelCount = panelCount;
    }

    public DBODashView(Long id, Long cubeItemId, Number version, Number height, Number width, Number x, Number y, CubeItem cubeItem, List<Panel> panels, Number sourceType, Number panelCount) {
        this.id = id;
        this.cubeItemId = cubeItemId;
        this.height = height;
        this.version = version;
        this.width = width;
        this.x = x;
        this.y = y;
        this.cubeItem = cubeItem;
        this.panels = panels;
        this.sourceType = sourceType;
        this.panelCount = panelCount;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DAOSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDashViewDao() : null;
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

    public Number getHeight() {
        return height;
    }

    public void setHeight(Number height) {
        this.height = height;
    }

    public Number getVersion() {
        return version;
    }

    public void setVersion(Number version) {
        this.version = version;
    }

    public Number getWidth() {
        return width;
    }

    public void setWidth(Number width) {
        this.width = width;
    }

    public Number getX() {
        return x;
    }

    public void setX(Number x) {
        this.x = x;
    }

    public Number getY() {
        return y;
    }

    public void setY(Number y) {
        this.y = y;
    }

    /** To-one relationship, resolved on first access. */
    public CubeItem getCubeItem() {
        // The query runs outside the lock, so two threads may both query. The second null check
        // inside the lock keeps only the first result, so every caller gets the same instance. If
        // the query returns null the field stays null, and the next call queries again.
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
    public List<Panel> getPanels() {
        if (panels == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DAOPanel targetDao = daoSession.getPanelDao();
            // Panels are looked up by this view's own id, not by cubeItemId.
            List<Panel> panelsNew = targetDao._queryPanels(id);
            synchronized (this) {
                if(panels == null) {
                    // The result is copied into a fresh list. A null query result becomes an empty
                    // list, which is cached, so later calls do not query again.
                    panels = new ArrayList<>();
                    if (panelsNew != null) {
                        panels.addAll(panelsNew);
                    }
                }
            }
        }
        return panels;
    }

    public Number getSourceType() {
        return sourceType;
    }

    public void setSourceType(Number sourceType) {
        this.sourceType = sourceType;
    }

    public Number getPanelCount() { return panelCount; }

    public void setPanelCount(Number panelCount) { this.panelCount = panelCount;  }

}
