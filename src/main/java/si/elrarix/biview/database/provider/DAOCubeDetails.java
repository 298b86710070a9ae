/*
 * Maps CubeDetails objects, each a cube row id with its description text, to the three columns of
 * the CUBEDETAILS table for greenDAO. The Properties ordinals, the createTable columns, the cursor
 * offsets in readEntity and the bind indexes in bindValues follow the same order, so a new column
 * has to be added to all four at the same place. A single lookup by cube row is built on first use
 * and reused for every later call.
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

import si.elrarix.biview.classes.main.CubeDetails;
import si.elrarix.biview.database.helper.DAOSession;

/**
 * DAO for table "CUBEDETAILS".
 */
public class DAOCubeDetails extends AbstractDao<CubeDetails, Long> {

    public static final String TABLENAME = "CUBEDETAILS";

    /**
     * Properties of entity CubeDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CubeId = new Property(1, Long.class, "cube_id", false, "_cube_id");
        public final static Property DescriptionText = new Property(2, String.class, "descriptionText", false, "DESCRIPTIONTEXT");
    }

    private DAOSession daoSession;

    /**
     * Built once by _queryCubeDetails and reused for every cube id.
     */
    private Query<CubeDetails> cubeDetails_CubeQuery;

    public DAOCubeDetails(DaoConfig config) {
        super(config);
    }

    public DAOCubeDetails(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CUBEDETAILS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"_cube_id\" INTEGER," + // 1: cube_id
                "\"DESCRIPTIONTEXT\" TEXT);"); // 2: descriptionText
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUBEDETAILS\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void attachEntity(CubeDetails entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Looks up the details of the given cube row (_cube_id). Returns the first match or null.
     */
    public CubeDetails _queryCubeDetails(long cubeId) {
        // Synchronized so that two threads calling at the same moment build the query only once;
        // the first cube id is only a starting value, which setParameter overwrites on every call.
        synchronized (this) {
            if (cubeDetails_CubeQuery == null) {
                QueryBuilder<CubeDetails> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CubeId.eq(cubeId));
                cubeDetails_CubeQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own instance, so the parameter set here cannot leak into another
        // thread's lookup.
        Query<CubeDetails> query = cubeDetails_CubeQuery.forCurrentThread();
        query.setParameter(0, cubeId);
        List<CubeDetails> list = query.list();
        // createTable puts no UNIQUE constraint on _cube_id, so if a cube has several detail rows,
        // only the first one returned is used.
        return list.isEmpty() ? null : list.get(0);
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
    public CubeDetails readEntity(Cursor cursor, int offset) {
        // NULL ids stay null, while a NULL description reads as an empty string.
        CubeDetails entity = new CubeDetails( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cube_id
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2) // descriptionText
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, CubeDetails entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCube_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDescriptionText(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(CubeDetails entity, long rowId) {
        // SQLite's new rowid for the INTEGER PRIMARY KEY becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long getKey(CubeDetails entity) {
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
    protected void bindValues(SQLiteStatement stmt, CubeDetails entity) {
        // Clearing first makes every null field below go in as NULL instead of keeping the
        // previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long cube_id = entity.getCube_id();
        // A null cube id is stored as NULL, and _queryCubeDetails never finds such a row.
        if (cube_id != null) {
            stmt.bindLong(2, cube_id);
        }

        String descriptionText = entity.getDescriptionText();
        if (descriptionText != null) {
            stmt.bindString(3, descriptionText);
        }
    }

}
