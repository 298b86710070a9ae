/*
 * Stores and loads CubeItem rows through greenDAO. createTable and dropTable manage the two-column
 * table, bindValues copies an entity's fields into the insert or update statement, and the two
 * readEntity methods build a new entity from a cursor row or refresh an existing one. The CREATE
 * column order, the cursor offsets and the Properties ordinals must stay aligned: 0 is _id and 1
 * is _cubeId. _queryCubeItem builds its query once under the DAO's lock and reuses it on every
 * later lookup.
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

import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.database.helper.DAOSession;

/**
 * Maps CubeItem to CUBEITEM, one row per downloaded dash view of a cube. The detail tables
 * (DASHVIEW, DIMENSION, MEASUREMENT, FACTTABLE and the meta tables) point to its _id.
 */
public class DAOCubeItem extends AbstractDao<CubeItem, Long> {

    public static final String TABLENAME = "CUBEITEM";
    /**
     * Handed to every entity in attachEntity. It stays null when the one-argument constructor is
     * used, so attached entities then receive a null session.
     */
    private DAOSession daoSession;
    /**
     * Built lazily on the first lookup and kept for the DAO's lifetime. Later calls change only
     * its parameter.
     */
    private Query<CubeItem> cubeItem_Query;

    public DAOCubeItem(DaoConfig config) {
        super(config);
    }

    public DAOCubeItem(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CUBEITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Id
                "\"_cubeId\" INTEGER);"); // 1: cubeId
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUBEITEM\"";
        db.execSQL(sql);
    }

    /**
     * Looks up a cube item by its _id, or returns null if none exists.
     */
    public CubeItem _queryCubeItem(long cubeItemId) {
        synchronized (this) {
            if (cubeItem_Query == null) {
                QueryBuilder<CubeItem> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Id.eq(cubeItemId));
                cubeItem_Query = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the cached query, so setting the
        // parameter below does not disturb lookups on other threads.
        Query<CubeItem> query = cubeItem_Query.forCurrentThread();
        // The cached query still holds the id of whichever call built it, so each call must
        // overwrite parameter 0 with its own id.
        query.setParameter(0, cubeItemId);
        List<CubeItem> list = query.list();
        // _id is the primary key, so the list holds zero or one entry.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    protected void attachEntity(CubeItem entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected CubeItem readEntity(Cursor cursor, int offset) {
        CubeItem entity = new CubeItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // _cubeId
        );
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected void readEntity(Cursor cursor, CubeItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCubeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(CubeItem entity, long rowId) {
        // Copies SQLite's row id into the entity, so an entity inserted with a null id reports the
        // key the database assigned, for example rowId 7 makes getId() return 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CubeItem entity) {
        // Placeholders are 1-based and follow column order. Clearing first means a null field
        // below stays unbound and is written as NULL rather than keeping a value bound for an
        // earlier entity.
        stmt.clearBindings();

        Long Id = entity.getId();
        // A null id leaves _id unbound, so SQLite chooses a fresh key on insert.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Long CubeId = entity.getCubeId();
        if (CubeId != null) {
            stmt.bindLong(2, CubeId);
        }
    }

    @Override
    protected Long getKey(CubeItem entity) {
        return entity != null? entity.getId(): null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity CubeItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property CubeId = new Property(1, Long.class, "cubeId", false, "_cubeId");
    }

}
