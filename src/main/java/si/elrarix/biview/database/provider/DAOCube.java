/*
 * Maps Cube entities to the CUBE table for greenDAO and adds three cached lookups. One lists the
 * cubes linked to a category through CATEGORY_TO_CUBE; the other two each fetch a single cube by
 * _id with the same condition but separate cached queries. Reading turns NULL numeric columns into
 * 0 and a NULL title into "", while ids, foreign keys and dates stay null. Dates are stored as
 * epoch milliseconds in INTEGER columns. A new column must be added in Properties, createTable,
 * both readEntity methods and bindValues, in the same position.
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

import java.util.Date;
import java.util.List;

import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.table.DBOCategoryToCube;

/**
 * DAO for table "CUBE".
 */
public class DAOCube extends AbstractDao<Cube, Long> {

    public static final String TABLENAME = "CUBE";

    /**
     * Properties of entity Cube.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 13 are the column positions used as cursor offsets in readEntity. The bind
         * indexes in bindValues are these ordinals plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CategoryId = new Property(1, Long.class, "cubeCategory_id", false, "_cubeCategory_id");
        public final static Property CubeDetailsId = new Property(2, Long.class, "cubeDetails_id", false, "_cubeDetails_id");
        /**
         * This is a separate column from the _id key; the single-cube lookups below filter on _id,
         * not on this column.
         */
        public final static Property CubeID = new Property(3, Long.class, "cubeID", false, "CUBEID");
        public final static Property Billable = new Property(4, Number.class, "billable", false, "BILLABLE");
        /**
         * Stored as milliseconds from Date.getTime() and read back with new Date(long).
         */
        public final static Property DownloadedDate = new Property(5, Date.class, "donwloadedDate", false, "DOWNLOADEDDATE");
        public final static Property Position = new Property(6, Number.class, "position", false, "POSITION");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(8, Number.class, "type", false, "TYPE");
        public final static Property UpdateDate = new Property(9, Date.class, "updateDate", false, "UPDATEDATE");
        public final static Property ServerId = new Property(10, Long.class, "serverid", false, "_server_id");
        public final static Property CubeServerId = new Property(11, Long.class, "cubeServerId", false, "_cube_server_id"); // _cube_server_id
        public final static Property SourceType = new Property(12, Number.class, "sourceType", false, "SOURCETYPE");
        public final static Property PanelCount = new Property(13, Number.class, "panelCount", false, "PANELCOUNT");

    }

    /**
     * Stored on each entity in attachEntity; it stays null when the one-argument constructor was
     * used.
     */
    private DAOSession daoSession;

    /**
     * Each cached query is built on first use under the DAO lock and reused afterwards.
     * cube_CubeDetailsQuery and cube_CubeQuery hold the same _id condition, one for each
     * single-cube lookup.
     */
    private Query<Cube> cube_CubeCategoryQuery;
    private Query<Cube> cube_CubeDetailsQuery;
    private Query<Cube> cube_CubeQuery;

    public DAOCube(DaoConfig config) {
        super(config);
    }

    public DAOCube(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column carries NOT NULL, so every column except _id may hold NULL; readEntity maps
        // those NULLs to null, 0 or "".
        db.execSQL("CREATE TABLE " + constraint + "\"CUBE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"_cubeCategory_id\" INTEGER," + // 1: cubeCatecory_id
                "\"_cubeDetails_id\" INTEGER," + // 2: cubeDetails_id
                "\"CUBEID\" INTEGER," + // 3: cubeID
                "\"BILLABLE\" INTEGER," + // 4: billable
                "\"DOWNLOADEDDATE\" INTEGER," + // 5: donwloadedDate
                "\"POSITION\" INTEGER," + // 6: position
                "\"TITLE\" TEXT," + // 7: title
                "\"TYPE\" INTEGER," + // 8: type
                "\"UPDATEDATE\" INTEGER," + // 9: updateDate
                "\"_server_id\" INTEGER," + // 10: serverid
                "\"_cube_server_id\" INTEGER," + // 11: cubeServerId

                "\"SOURCETYPE\" INTEGER," + // 12: sourceType
                "\"PANELCOUNT\" INTEGER);"); // 13: panelCount
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUBE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void attachEntity(Cube entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Returns the cubes whose _id appears as cube_id in a CATEGORY_TO_CUBE row with the given
     * category_id. A cube appears once per matching link row, and no match gives an empty list.
     */
    public List<Cube> _queryCubeCategories(long cubeCategoryID) {
        synchronized (this) {
            if (cube_CubeCategoryQuery == null) {
                QueryBuilder<Cube> queryBuilder = queryBuilder();
                // This is an inner join of CUBE._id to CATEGORY_TO_CUBE.cube_id. Only the join
                // carries a condition, so parameter 0 below is the category id. The first caller's
                // id is built in, and each call overwrites it.
                Join join = queryBuilder.join(Properties.Id, DBOCategoryToCube.class, DAOCategoryToCube.Properties.CubeId);
                join.where(DAOCategoryToCube.Properties.CategoryId.eq(cubeCategoryID));
                cube_CubeCategoryQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so the parameter set next does not
        // change other threads' queries.
        Query<Cube> query = cube_CubeCategoryQuery.forCurrentThread();
        query.setParameter(0, cubeCategoryID);
        return query.list();
    }

    /**
     * Returns the cube whose _id equals cubeID, or null when no row has that key.
     */
    public Cube _queryCubeDetails(long cubeID) {
        synchronized (this) {
            if (cube_CubeDetailsQuery == null) {
                QueryBuilder<Cube> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Id.eq(cubeID));
                cube_CubeDetailsQuery = queryBuilder.build();
            }
        }
        Query<Cube> query = cube_CubeDetailsQuery.forCurrentThread();
        query.setParameter(0, cubeID);
        // list() executes the query each time it is called, so this expression runs it up to three
        // times. At most one row can match because _id is the primary key, and that row is
        // returned.
        return query.list() == null || query.list().isEmpty() ? null : query.list().get(0);
    }

    public Cube _queryCube(long cubeID) {
        synchronized (this) {
            if (cube_CubeQuery == null) {
                QueryBuilder<Cube> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Id.eq(cubeID));
                cube_CubeQuery = queryBuilder.build();
            }
        }
        Query<Cube> query = cube_CubeQuery.forCurrentThread();
        query.setParameter(0, cubeID);
        // Same result as _queryCubeDetails through its own cached query: the single matching cube
        // or null.
        return query.list() != null && query.list().size() > 0 ? query.list().get(0) : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Cube readEntity(Cursor cursor, int offset) {
        // The constructor receives the offset+2 column before the offset+1 column, so its argument
        // order differs from the column order. NULL in CUBEID, BILLABLE, POSITION, TYPE,
        // SOURCETYPE or PANELCOUNT becomes 0 and a NULL TITLE becomes "". A row read and then
        // saved therefore stores 0 or "" where it held NULL.
        Cube entity = new Cube( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // cubeDetails_Id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cubeCategory_id
                cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // cubeID
                cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // billable
                cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // donwloadedDate
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // position
                cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // title
                cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), // type
                cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)), // updateDate
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // serverid
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // cubeServerId
                cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12), // sourceType
                cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13) // panelCount
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, Cube entity, int offset) {
        // Refreshes an existing entity column by column through setters, with the same rules: NULL
        // becomes 0 for the numeric fields, "" for the title and null for ids and dates.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCubeCategory_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCubeDetails_Id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCubeID(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3));
        entity.setBillable(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
        entity.setDownlodedDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setPosition(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8));
        entity.setUpdateDate(cursor.isNull(offset + 9) ? null : new Date(cursor.getLong(offset + 9)));
        entity.setServer_id(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setCubeServerId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setSourceType(cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12));
        entity.setPanelCount(cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Cube entity, long rowId) {
        // The row id SQLite reports for the insert becomes the entity's id, so later updates find
        // the row by key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long getKey(Cube entity) {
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
        return true;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Cube entity) {
        // Earlier bindings on the reused statement are cleared, so any null field below stays
        // unbound and is stored as NULL. An unbound _id on insert lets SQLite assign the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long cubeCategory_id = entity.getCubeCategory_id();
        if (cubeCategory_id != null) {
            stmt.bindLong(2, cubeCategory_id);
        }

        Long cubeDetails_id = entity.getCubeDetails_Id();
        if (cubeDetails_id != null) {
            stmt.bindLong(3, cubeDetails_id);
        }

        Number cubeID = entity.getCubeID();
        if (cubeID != null) {
            // Fields held as Number are bound through longValue, so any Number subtype the entity
            // returns can be written.
            stmt.bindLong(4, cubeID.longValue());
        }

        Number billable = entity.getBillable();
        if (billable != null) {
            stmt.bindLong(5, billable.longValue());
        }

        Date downlodedDate = entity.getDownlodedDate();
        if (downlodedDate != null) {
            // Dates are bound as getTime() milliseconds, matching new Date(long) in readEntity.
            // For example, one second after the epoch is stored as 1000.
            stmt.bindLong(6, downlodedDate.getTime());
        }

        Number position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(7, position.longValue());
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }

        Number type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type.longValue());
        }

        Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(10, updateDate.getTime());
        }

        Long serverid = entity.getServer_id();
        if (serverid != null) {
            stmt.bindLong(11, serverid);
        }

        Long cubeServerId = entity.getCubeServerId();
        if (cubeServerId != null) {
            stmt.bindLong(12, cubeServerId);
        }

        Number sourceType = entity.getSourceType();
        if (sourceType != null) {
            // sourceType and panelCount go through intValue, so they are narrowed to int, unlike
            // the longValue fields above.
            stmt.bindLong(13, sourceType.intValue());
        }

        Number panelCount = entity.getPanelCount();
        if (panelCount != null) {
            stmt.bindLong(14, panelCount.intValue());
        }
    }


}
