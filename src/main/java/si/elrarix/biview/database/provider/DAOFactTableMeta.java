/*
 * Maps FactTableMeta entities onto the two-column SQLite table FACTTABLEMETA (id and cube item id)
 * for greenDAO, and adds a lookup of the one row that belongs to a cube item. createTable,
 * readEntity, bindValues and Properties all use the column order _id, _cubeItemId. The lookup
 * query is built once and reused, and only its parameter changes from call to call.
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

import si.elrarix.biview.classes.details.FactTableMeta;
import si.elrarix.biview.database.helper.DAOSession;

public class DAOFactTableMeta extends AbstractDao<FactTableMeta, Long> {

    public static final String TABLENAME = "FACTTABLEMETA";
    private DAOSession daoSession;
    private Query<FactTableMeta> factTableMetaQuery_CubeItemQuery;

    public DAOFactTableMeta(DaoConfig config) {
        super(config);
    }

    public DAOFactTableMeta(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FACTTABLEMETA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Id
                "\"_cubeItemId\" INTEGER);"); // 1: cubeItemId
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACTTABLEMETA\"";
        db.execSQL(sql);
    }

    /**
     * Returns the single fact table meta entry of the given cube item.
     */
    public FactTableMeta _queryFactTableMeta(long cubeItemId) {
        // The query is built lazily under the DAO's lock, so concurrent first calls create a
        // single query. The id from the first call fills parameter 0, but the setParameter below
        // overwrites it on every call, the first included.
        synchronized (this) {
            if (factTableMetaQuery_CubeItemQuery == null) {
                QueryBuilder<FactTableMeta> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CubeItemId.eq(cubeItemId));
                factTableMetaQuery_CubeItemQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not interfere with other threads using the shared query.
        Query<FactTableMeta> query = factTableMetaQuery_CubeItemQuery.forCurrentThread();
        query.setParameter(0, cubeItemId);
        // unique returns null when the cube item has no row and throws a DaoException when it has
        // more than one.
        return query.unique();
    }

    @Override
    protected void attachEntity(FactTableMeta entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected FactTableMeta readEntity(Cursor cursor, int offset) {
        FactTableMeta entity = new FactTableMeta( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // _cubeItemId
        );
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected void readEntity(Cursor cursor, FactTableMeta entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL _cubeItemId stays null here, just as in the constructor path above.
        entity.setCubeItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(FactTableMeta entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FactTableMeta entity) {
        // The statement is reused, so clearing it makes a null cube item id bind as NULL instead
        // of keeping an earlier value.
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Long CubeItemId = entity.getCubeItemId();
        if (CubeItemId != null) {
            stmt.bindLong(2, CubeItemId);
        }
    }

    @Override
    protected Long getKey(FactTableMeta entity) {
        return entity != null? entity.getId(): null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity FactTableMeta.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 matches cursor index 1 and bind position 2, and the lookup above filters on
         * this property.
         */
        public static final Property CubeItemId = new Property(1, Long.class, "cubeItemId", false, "_cubeItemId");
    }

}
