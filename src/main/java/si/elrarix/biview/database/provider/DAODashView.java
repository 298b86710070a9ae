/*
 * Persists DashView layout records through greenDAO: each row links to a cube item and holds a
 * layout version, size, position, source type and panel count. bindValues fills statement
 * placeholders 1 to 9, the readEntity pair reads cursor columns offset+0 to offset+8, and the
 * Properties ordinals 0 to 8 name the same columns. Adding a column therefore means changing
 * createTable, both readers, bindValues and Properties in step. Two cached queries serve lookups,
 * one by cube item and one by _id. Entities that are read or inserted receive this DAO's session
 * through attachEntity.
 */
package si.elrarix.biview.database.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.database.helper.DAOSession;

/**
 * Maps DashView to DASHVIEW. Each row belongs to a cube item, and PANEL._dashviewId points to its
 * _id.
 */
public class DAODashView extends AbstractDao<DashView, Long> {

    public static final String TABLENAME = "DASHVIEW";
    /**
     * Stays null when the one-argument constructor is used.
     */
    private DAOSession daoSession;
    /**
     * Both queries are built on first use while holding this DAO's monitor, then shared by all
     * later calls.
     */
    private Query<DashView> dashView_CubeItemQuery;
    private Query<DashView> dashView_PanelQuery;

    public DAODashView(DaoConfig config) {
        super(config);
    }

    public DAODashView(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Lets a caller run table creation on every start without failing when DASHVIEW already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // VERSION is REAL, because the layout version is a float such as 1.0.
        db.execSQL("CREATE TABLE " + constraint + "\"DASHVIEW\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Id
                "\"_cubeItemId\" INTEGER," + // 1: cubeItemId
                "\"VERSION\" REAL," + // 2: version
                "\"HEIGHT\" INTEGER," + // 3: height
                "\"WIDTH\" INTEGER," + // 4: width
                "\"X\" INTEGER," + // 5: x
                "\"Y\" INTEGER," + // 6: y
                "\"SOURCETYPE\" INTEGER," + // 7: sourceType
                "\"PANELCOUNT\" INTEGER);"); // 8: panelCount
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DASHVIEW\"";
        db.execSQL(sql);
    }

    /**
     * Returns all dash views of the given cube item.
     */
    public List<DashView> _queryCubeItemDashViews(long cubeItemId) {
        // Only the build is synchronized, so two threads cannot each build and store a query.
        // Running the query happens outside the lock, on a per-thread copy.
        synchronized (this) {
            if (dashView_CubeItemQuery == null) {
                QueryBuilder<DashView> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CubeItemId.eq(cubeItemId));
                dashView_CubeItemQuery = queryBuilder.build();
            }
        }
        Query<DashView> query = dashView_CubeItemQuery.forCurrentThread();
        // The builder captured the first caller's cubeItemId, so each call overwrites parameter 0
        // with its own value.
        query.setParameter(0, cubeItemId);
        // Returns an empty list when the cube item has no dash views. No ordering is set, so the
        // row order is SQLite's.
        return query.list();
    }

    /**
     * Looks up the dash view of a panel by its _id, or returns null if none exists.
     */
    public DashView _queryPanelDashView(long dashviewId) {
        synchronized (this) {
            if (dashView_PanelQuery == null) {
                QueryBuilder<DashView> queryBuilder = queryBuilder();
                // Matches the primary key rather than a foreign column, so at most one row comes
                // back.
                queryBuilder.where(Properties.Id.eq(dashviewId));
                dashView_PanelQuery = queryBuilder.build();
            }
        }
        Query<DashView> query = dashView_PanelQuery.forCurrentThread();
        query.setParameter(0, dashviewId);
        List<DashView> list = query.list();
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    protected void attachEntity(DashView entity) {
        super.attachEntity(entity);
        // Gives each entity this DAO loads or inserts the DAO's session. With the one-argument
        // constructor, that session is null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected DashView readEntity(Cursor cursor, int offset) {
        // NULL numbers read as 0, because DashView.getLocation unboxes height, width, x and y.
        DashView entity = new DashView( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // _cubeItemId
                cursor.isNull(offset + 2) ? 0 : cursor.getFloat(offset + 2), // VERSION
                cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // HEIGHT
                cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // WIDTH
                cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // X
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // Y
                cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // SOURCETYPE
                cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8) // PANELCOUNT
        );
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected void readEntity(Cursor cursor, DashView entity, int offset) {
        // Refreshes an existing entity in place using the same NULL-to-0 rule as the constructor
        // path, so both readers give identical values for one row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCubeItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? 0 : cursor.getFloat(offset + 2));
        entity.setHeight(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3));
        entity.setWidth(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
        entity.setX(cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5));
        entity.setY(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6));
        entity.setSourceType(cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7));
        entity.setPanelCount(cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(DashView entity, long rowId) {
        // Writes the new row id back into the entity, so an entity inserted with a null id
        // afterwards carries its assigned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DashView entity) {
        // Clearing first means a null field below stays unbound and is written as NULL instead of
        // reusing an earlier binding.
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Long CubeItemId = entity.getCubeItemId();
        if (CubeItemId != null) {
            stmt.bindLong(2, CubeItemId);
        }

        // version is bound as a double to match the REAL column. The later layout numbers go
        // through longValue, which truncates any fraction, so a Number of 2.7 would be stored as
        // 2.
        Number version = entity.getVersion();
        if (version != null) {
            stmt.bindDouble(3, version.doubleValue());
        }

        Number height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(4, height.longValue());
        }

        Number width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(5, width.longValue());
        }

        Number x = entity.getX();
        if (x != null) {
            stmt.bindLong(6, x.longValue());
        }

        Number y = entity.getY();
        if (y != null) {
            stmt.bindLong(7, y.longValue());
        }

        // The getters of DBODashView, not DashView's public fields of the same names.
        Number sourceType = entity.getSourceType();
        if (sourceType != null) {
            stmt.bindLong(8, sourceType.longValue());
        }

        Number panelCount = entity.getPanelCount();
        if (panelCount != null) {
            stmt.bindLong(9, panelCount.longValue());
        }
    }

    @Override
    protected Long getKey(DashView entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null? entity.getId(): null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls to write changed fields back to an existing
        // row.
        return true;
    }

    /**
     * Properties of entity DashView.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must equal the column positions in createTable. The last argument is the column
         * name used in generated SQL, so CubeItemId resolves to _cubeItemId.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property CubeItemId = new Property(1, Long.class, "cubeItemId", false, "_cubeItemId");
        public static final Property Version = new Property(2, Number.class, "version", false, "VERSION");
        public static final Property Height = new Property(3, Number.class, "height", false, "HEIGHT");
        public static final Property Width = new Property(4, Number.class, "width", false, "WIDTH");
        public static final Property X = new Property(5, Number.class, "x", false, "X");
        public static final Property Y = new Property(6, Number.class, "y", false, "Y");
        public static final Property SourceType = new Property(7, Number.class, "sourceType", false, "SOURCETYPE");
        public static final Property PanelCount = new Property(8, Number.class, "panelCount", false, "PANELCOUNT");
    }

}
