/*
 * Persists Dimension rows through greenDAO. Each row links to a cube item by _cubeItemId and also
 * holds a name and the position, sort, total and type numbers. bindValues writes placeholders 1 to
 * 9 in column order, the readEntity pair reads the same nine columns from a cursor offset, and
 * Properties ordinals 0 to 8 index those columns, so any column change must touch all of them
 * together. One cached query returns a cube item's dimensions ordered by DIMID; another finds a
 * single dimension by _id. Entities leaving this DAO carry its session through attachEntity.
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

import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.database.helper.DAOSession;

/**
 * Maps Dimension to DIMENSION. DID holds the server's dimension id, DIMID the 0-based storage
 * index, which is the D1..D6 slot of FACTTABLE.
 */
public class DAODimension extends AbstractDao<Dimension, Long> {

    public static final String TABLENAME = "DIMENSION";
    private DAOSession daoSession;
    /**
     * Both cached queries are created on first use under this DAO's lock and reused afterwards
     * with fresh parameters.
     */
    private Query<Dimension> dimension_CubeItemQuery;
    private Query<Dimension> dimension_ItemQuery;

    public DAODimension(DaoConfig config) {
        super(config);
    }

    public DAODimension(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a repeated call on an existing database is a no-op rather than an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DIMENSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Id
                "\"DID\" INTEGER," + // 1: dID
                "\"DIMID\" INTEGER," + // 2: dimID
                "\"_cubeItemId\" INTEGER," + // 3: cubeItemId
                "\"NAME\" TEXT," + // 4: name
                "\"POSITION\" INTEGER," + // 5: position
                "\"SORT\" INTEGER," + // 6: sort
                "\"TOTAL\" INTEGER," + // 7: total
                "\"TYPE\" INTEGER);"); // 8: type
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIMENSION\"";
        db.execSQL(sql);
    }

    /**
     * Returns all dimensions of the given cube item, ordered by DIMID.
     */
    public List<Dimension> _queryDimensionsCubeItem(long cubeItemId) {
        // Only query construction is locked, so two threads cannot each build and store one.
        // Execution runs on a per-thread copy outside the lock.
        synchronized (this) {
            if (dimension_CubeItemQuery == null) {
                QueryBuilder<Dimension> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CubeItemId.eq(cubeItemId));
                // Ascending DIMID gives slot order, so rows stored with DIMIDs 2, 0 and 1 come
                // back as 0, 1, 2.
                queryBuilder.orderAsc(Properties.DimID);
                dimension_CubeItemQuery = queryBuilder.build();
            }
        }
        Query<Dimension> query = dimension_CubeItemQuery.forCurrentThread();
        // The cached query still holds the id of its first caller, so parameter 0 must be reset on
        // every call.
        query.setParameter(0, cubeItemId);
        return query.list();
    }

    /**
     * Looks up the dimension of a dimension item by its _id, or returns null if none exists.
     */
    public Dimension _queryDimensionItem(long dimensionId) {
        synchronized (this) {
            if (dimension_ItemQuery == null) {
                QueryBuilder<Dimension> queryBuilder = queryBuilder();
                // The condition is on the primary key, so the list below has at most one entry.
                queryBuilder.where(Properties.Id.eq(dimensionId));
                dimension_ItemQuery = queryBuilder.build();
            }
        }
        Query<Dimension> query = dimension_ItemQuery.forCurrentThread();
        query.setParameter(0, dimensionId);
        List<Dimension> list = query.list();
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    protected void attachEntity(Dimension entity) {
        super.attachEntity(entity);
        // Passes the DAO's session to each loaded or inserted dimension. It is null when the
        // one-argument constructor built the DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Dimension readEntity(Cursor cursor, int offset) {
        // NULL text reads as "" and NULL numbers as 0. position and sort are int parameters.
        Dimension entity = new Dimension( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // DID
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // DIMID
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // _cubeItemId
                cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // NAME
                cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // POSITION
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // SORT
                cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // TOTAL
                cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8) // TYPE
        );
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected void readEntity(Cursor cursor, Dimension entity, int offset) {
        // Refresh path with the same defaults as the constructor path: ids stay null when NULL,
        // NAME becomes "" and the four numbers become 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setdID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDimID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCubeItemId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5));
        entity.setSort(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6));
        entity.setTotal(cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(Dimension entity, long rowId) {
        // Stores the row id SQLite assigned, so a dimension inserted with a null id afterwards
        // knows its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Dimension entity) {
        // Placeholder numbers are the column position plus one: DID is column 1, so it binds at 2.
        // Clearing first leaves any null field below as NULL in the row.
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Long dID = entity.getdID();
        if (dID != null) {
            stmt.bindLong(2, dID);
        }

        Long dimID = entity.getDimID();
        if (dimID != null) {
            stmt.bindLong(3, dimID);
        }

        Long CubeItemId = entity.getCubeItemId();
        if (CubeItemId != null) {
            stmt.bindLong(4, CubeItemId);
        }

        // A null name leaves NAME as SQL NULL. Reading the row back then yields "" instead of
        // null.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        // position, sort, total and type pass through longValue, so a fractional Number would be
        // truncated before storage.
        Number position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(6, position.longValue());
        }

        Number sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(7, sort.longValue());
        }

        Number total = entity.getTotal();
        if (total != null) {
            stmt.bindLong(8, total.longValue());
        }

        Number type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type.longValue());
        }
    }

    @Override
    protected Long getKey(Dimension entity) {
        // A null entity yields a null key rather than throwing.
        return entity != null? entity.getId(): null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO update an existing dimension row in place.
        return true;
    }

    /**
     * Properties of entity Dimension.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match createTable's column positions. The last argument is the SQL column
         * name, so CubeItemId maps to _cubeItemId and DimID to DIMID.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property DID = new Property(1, Long.class, "dID", false, "DID");
        public static final Property DimID = new Property(2, Long.class, "dimID", false, "DIMID");
        public static final Property CubeItemId = new Property(3, Long.class, "cubeItemId", false, "_cubeItemId");
        public static final Property Name = new Property(4, String.class, "name", false, "NAME");
        public static final Property Position = new Property(5, Number.class, "position", false, "POSITION");
        public static final Property Sort = new Property(6, Number.class, "sort", false, "SORT");
        public static final Property Total = new Property(7, Number.class, "total", false, "TOTAL");
        public static final Property Type = new Property(8, Number.class, "type", false, "TYPE");
    }

}
