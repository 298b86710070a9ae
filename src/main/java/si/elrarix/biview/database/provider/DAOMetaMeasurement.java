/*
 * Maps METAMEASUREMENT rows, each tying an integer ident to a cube item, to MetaMeasurement
 * entities through greenDAO's AbstractDao. The base class drives persistence through the overrides
 * here: cursor columns become entities in readEntity, insert parameters are filled in bindValues,
 * and the assigned row id is copied back in updateKeyAfterInsert. _queryMeasurement turns a cube
 * item's rows into an ident-to-position lookup, reusing one cached query whose cube item parameter
 * is reset per call.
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

import java.util.HashMap;
import java.util.List;

import si.elrarix.biview.classes.details.MetaMeasurement;
import si.elrarix.biview.database.helper.DAOSession;

/**
 * DAO for table METAMEASUREMENT.
 */
public class DAOMetaMeasurement extends AbstractDao<MetaMeasurement, Long> {

    public static final String TABLENAME = "METAMEASUREMENT";

    /**
     * Properties of entity MetaMeasurement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CubeItemId = new Property(1, Long.class, "cubeItemId", false, "_cubeItemId");
        public final static Property Ident = new Property(2, Integer.class, "ident", false, "IDENT");
    }

    private DAOSession daoSession;

    /**
     * Shared by every call once built; the synchronized block guards it only while it is still
     * null.
     */
    private Query<MetaMeasurement> metaMeasurement_CubeItemQuery;

    public DAOMetaMeasurement(DaoConfig config) {
        super(config);
    }

    public DAOMetaMeasurement(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Maps the ident of each measurement of the given cube item to its position in the id-ordered result.
     */
    public HashMap<Integer, Integer> _queryMeasurement(long cubeItemId) {
        synchronized (this) {
            if (metaMeasurement_CubeItemQuery == null) {
                QueryBuilder<MetaMeasurement> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CubeItemId.eq(cubeItemId));
                queryBuilder.orderAsc(Properties.Id);
                metaMeasurement_CubeItemQuery = queryBuilder.build();
            }
        }
        Query<MetaMeasurement> query = metaMeasurement_CubeItemQuery.forCurrentThread();
        // Index 0 is the lone eq condition, so resetting it lets the one cached query answer for
        // any cube item, not just the first one asked for.
        query.setParameter(0, cubeItemId);

        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

        List<MetaMeasurement> list = query.list();
        // An empty result returns an empty map, never null.
        if (list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                MetaMeasurement item = list.get(i);
                // Value is the zero-based position in ascending id order: rows (id 1, ident 40),
                // (id 2, ident 12), (id 5, ident 40) give {40=2, 12=1}, since a repeated ident
                // keeps only its last position.
                map.put(item.getIdent(), i);
            }
        }

        return map;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _cubeItemId carries NOT NULL; when an entity is inserted with a null cubeItemId,
        // that parameter is left unbound and the insert is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"METAMEASUREMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"_cubeItemId\" INTEGER NOT NULL," + // 1: cubeItemId
                "\"IDENT\" INTEGER);"); // 2: ident
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METAMEASUREMENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(MetaMeasurement entity) {
        super.attachEntity(entity);
        // Gives the entity the session passed to the two-argument constructor; with the
        // one-argument constructor that session is null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected MetaMeasurement readEntity(Cursor cursor, int offset) {
        MetaMeasurement entity = new MetaMeasurement(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cubeItemId
                cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2) // ident
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, MetaMeasurement entity, int offset) {
        // Refreshes an existing instance with the same null rules as the constructing readEntity:
        // null id and cubeItemId stay null, and a null ident becomes 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCubeItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIdent(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MetaMeasurement entity) {
        // Needed because skipped null fields must bind as NULL, not as leftovers from the entity
        // last bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long cubeItemId = entity.getCubeItemId();
        if (cubeItemId != null) {
            stmt.bindLong(2, cubeItemId);
        }
 
        Integer ident = entity.getIdent();
        if (ident != null) {
            // Bind indexes are one-based, one above the Properties ordinal: Ident has ordinal 2
            // and binds at 3, matching cursor offset plus 2 on read.
            stmt.bindLong(3, ident);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MetaMeasurement entity, long rowId) {
        // rowId is the id SQLite assigned; storing it gives the entity the id that getKey later
        // returns.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(MetaMeasurement entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return false;
    }
    
}
