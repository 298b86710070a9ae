/*
 * Maps CubeCategory objects to rows of the CUBECATEGORY table for greenDAO. The Properties
 * ordinals, the createTable columns, the readEntity cursor offsets and the bindValues indexes all
 * describe the same eight columns in the same order. Rows are written by bindValues and read back
 * through readKey and the two readEntity methods. Entities passing through attachEntity receive
 * the session, through which they can load their cube list and server later. Three lookups (by
 * server, by cube, and by cube and server) are each built once on first use and then reused with
 * new parameter values.
 */
package si.elrarix.biview.database.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.CubeCategory;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.table.DBOCategoryToCube;

/**
 * DAO for table "CUBECATEGORY".
 */
public class DAOCubeCategory extends AbstractDao<CubeCategory, Long> {

    /**
     * DatabaseUtils.deleteCategoriesCubes deletes from this table by its literal name.
     */
    public static final String TABLENAME = "CUBECATEGORY";

    /**
     * Properties of entity CubeCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 must match the createTable column order, the readEntity offsets and
         * bindValues indexes minus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server_ID = new Property(1, Long.class, "server_id", false, "_server_id");
        public final static Property CategoryID = new Property(2, Number.class, "categoryID", false, "CATEGORYID");
        public final static Property Lock = new Property(3, Number.class, "lock", false, "LOCK");
        public final static Property Position = new Property(4, Number.class, "position", false, "POSITION");
        public final static Property StoreDescription = new Property(5, String.class, "storeDescription", false, "STOREDESCRIPTION");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(7, Number.class, "type", false, "TYPE");
    }

    /**
     * Handed to every attached entity; it stays null when the one-argument constructor is used.
     */
    private DAOSession daoSession;

    /**
     * Built lazily by the query methods below and shared by all threads; each caller works on its
     * own copy taken through forCurrentThread.
     */
    private Query<CubeCategory> cubeCategory_ServerQuery;
    private Query<CubeCategory> cubeCategory_CubeQuery;
    private Query<CubeCategory> cubeCategory_SingleCubeQuery;

    public DAOCubeCategory(DaoConfig config) {
        super(config);
    }

    public DAOCubeCategory(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // POSITION is REAL, because new categories are placed between two others at x.5.
        db.execSQL("CREATE TABLE " + constraint + "\"CUBECATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"_server_id\" INTEGER," + // 1: server_id
                "\"CATEGORYID\" INTEGER," + // 2: categoryID
                "\"LOCK\" INTEGER," + // 3: lock
                "\"POSITION\" REAL," + // 4: position
                "\"STOREDESCRIPTION\" TEXT," + // 5: storeDescription
                "\"TITLE\" TEXT," + // 6: title
                "\"TYPE\" INTEGER);"); // 7: type
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUBECATEGORY\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void attachEntity(CubeCategory entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Returns the categories of the given server, ordered by position.
     */
    public List<CubeCategory> _queryCubeCategoriesServer(long serverId) {
        // The lock lets only one thread build the query. The server id used here only serves the
        // first build, because every call sets its own value at parameter 0 below.
        synchronized (this) {
            if (cubeCategory_ServerQuery == null) {
                QueryBuilder<CubeCategory> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Server_ID.eq(serverId));
                queryBuilder.orderAsc(Properties.Position);
                cubeCategory_ServerQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter does not
        // disturb the same query running on another thread.
        Query<CubeCategory> query = cubeCategory_ServerQuery.forCurrentThread();
        query.setParameter(0, serverId);
        return query.list();
    }

    /**
     * Joins this table's _id to CATEGORY_TO_CUBE.category_id and filters on that table's cube_id.
     */
    public List<CubeCategory> _queryCubeCategoriesCube(long cubeId) {
        synchronized (this) {
            if (cubeCategory_CubeQuery == null) {
                QueryBuilder<CubeCategory> queryBuilder = queryBuilder();
                Join join = queryBuilder.join(Properties.Id, DBOCategoryToCube.class, DAOCategoryToCube.Properties.CategoryId);
                join.where(DAOCategoryToCube.Properties.CubeId.eq(cubeId));
                cubeCategory_CubeQuery = queryBuilder.build();
            }
        }
        Query<CubeCategory> query = cubeCategory_CubeQuery.forCurrentThread();
        query.setParameter(0, cubeId);
        return query.list();
    }

    /**
     * The same join, filtered on the link's cube_id and server_id. Returns the first match or null.
     */
    public CubeCategory _queryCubeCategoryCube(long cubeId, long serverId) {
        synchronized (this) {
            if (cubeCategory_SingleCubeQuery == null) {
                QueryBuilder<CubeCategory> queryBuilder = queryBuilder();
                Join join = queryBuilder.join(Properties.Id, DBOCategoryToCube.class, DAOCategoryToCube.Properties.CategoryId);
                // The link's cube_id becomes parameter 0 and its server_id parameter 1, matching
                // the setParameter calls below; swapping the two conditions would swap what each
                // value filters.
                join.where(DAOCategoryToCube.Properties.CubeId.eq(cubeId), DAOCategoryToCube.Properties.ServerId.eq(serverId));
                cubeCategory_SingleCubeQuery = queryBuilder.build();
            }
        }
        Query<CubeCategory> query = cubeCategory_SingleCubeQuery.forCurrentThread();
        query.setParameter(0, cubeId);
        query.setParameter(1, serverId);
        List<CubeCategory> list = query.list();
        // If a cube is linked to several categories of the server, only the first row is kept, and
        // with no ORDER BY the row SQLite returns first decides which one that is.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the row's offset; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CubeCategory readEntity(Cursor cursor, int offset) {
        // NULL numbers read as 0 and NULL text as "". The cube list and the server stay null, so
        // both relations load lazily.
        CubeCategory entity = new CubeCategory( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // server_id
                cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // categoryID
                cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // lock
                cursor.isNull(offset + 4) ? 0 : cursor.getFloat(offset + 4), // position
                cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // storeDescription
                cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // title
                cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // type
                (List<Cube>) null, (Server) null
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, CubeCategory entity, int offset) {
        // Refreshes an entity already in memory with the same NULL defaults as the constructor
        // form, so a reloaded row and a fresh one read alike.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCategoryID(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2));
        entity.setLock(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3));
        // getFloat narrows the stored REAL to float, so a position of 2.5 reads back exactly,
        // while a long fraction loses digits.
        entity.setPosition(cursor.isNull(offset + 4) ? 0 : cursor.getFloat(offset + 4));
        entity.setStoreDescription(cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(CubeCategory entity, long rowId) {
        // _id is the INTEGER PRIMARY KEY, so SQLite's new rowid becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long getKey(CubeCategory entity) {
        // A null entity yields no key instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets the base DAO run updates on these rows.
        return true;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, CubeCategory entity) {
        // The statement is reused between rows, so clearing first keeps a value from the previous
        // row from standing in for a null field here; every null field is written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id, the _id slot stays NULL and SQLite assigns the next rowid on insert, which
        // updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long server_id = entity.getServer_id();
        // A category saved without a server id gets NULL, which the equality filter of
        // _queryCubeCategoriesServer never matches.
        if (server_id != null) {
            stmt.bindLong(2, server_id);
        }

        Number categoryID = entity.getCategoryID();
        // longValue drops any fraction, so a categoryID held as 3.9 is stored as 3; lock and type
        // are bound the same way.
        if (categoryID != null) {
            stmt.bindLong(3, categoryID.longValue());
        }

        Number lock = entity.getLock();
        if (lock != null) {
            stmt.bindLong(4, lock.longValue());
        }

        Number position = entity.getPosition();
        if (position != null) {
            // Bound as a double, so a position of 1.5 keeps its fraction.
            stmt.bindDouble(5, position.doubleValue());
        }

        String storeDescription = entity.getStoreDescription();
        if (storeDescription != null) {
            stmt.bindString(6, storeDescription);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }

        Number type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type.longValue());
        }
    }

}
