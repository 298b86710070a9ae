/*
 * Stores and loads METADIMENSION rows, each linking an integer ident to a cube item, through
 * greenDAO's AbstractDao. The base class calls back into this class: readEntity and readKey turn
 * cursor columns into entities, bindValues fills insert statements, and updateKeyAfterInsert
 * writes the SQLite row id back. Column positions follow the Properties ordinals, and the CREATE
 * TABLE order, cursor offsets and bind indexes must all match them. _queryDimension keeps one
 * lazily built query per DAO and rebinds the cube item id on each call.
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

import java.util.ArrayList;
import java.util.List;

import si.elrarix.biview.classes.details.MetaDimension;
import si.elrarix.biview.database.helper.DAOSession;

/**
 * DAO for table METADIMENSION.
 */
public class DAOMetaDimension extends AbstractDao<MetaDimension, Long> {

    public static final String TABLENAME = "METADIMENSION";

    /**
     * Properties of entity MetaDimension.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CubeItemId = new Property(1, Long.class, "cubeItemId", false, "_cubeItemId");
        /**
         * A NULL IDENT column is read back as 0, so after loading a missing ident cannot be told
         * apart from ident 0.
         */
        public final static Property Ident = new Property(2, Integer.class, "ident", false, "IDENT");
    }

    private DAOSession daoSession;

    private Query<MetaDimension> metaDimension_CubeItemQuery;

    public DAOMetaDimension(DaoConfig config) {
        super(config);
    }

    public DAOMetaDimension(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Returns the idents of the dimensions that belong to the given cube item, ordered by id.
     */
    public ArrayList<Integer> _queryDimension(long cubeItemId) {
        synchronized (this) {
            // The lock only serializes this lazy build; the id passed in here merely seeds the
            // parameter, which is overwritten below on every call.
            if (metaDimension_CubeItemQuery == null) {
                QueryBuilder<MetaDimension> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CubeItemId.eq(cubeItemId));
                queryBuilder.orderAsc(Properties.Id);
                metaDimension_CubeItemQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so setting the parameter on one
        // thread does not disturb another thread using the shared query.
        Query<MetaDimension> query = metaDimension_CubeItemQuery.forCurrentThread();
        query.setParameter(0, cubeItemId);

        ArrayList<Integer> array = new ArrayList<Integer>();

        // Rows arrive in ascending id order: for cube item 10 with rows (id 3, ident 7) and (id 1,
        // ident 5) the result is [5, 7]; no rows gives an empty list.
        List<MetaDimension> items = query.list();
        if (items.size() > 0) {
            for (MetaDimension item : items) {
                array.add(item.getIdent());
            }
        }

        return array;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _cubeItemId is NOT NULL, so inserting an entity with a null cubeItemId fails in SQLite,
        // because bindValues leaves that parameter unbound and it becomes NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"METADIMENSION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"_cubeItemId\" INTEGER NOT NULL," + // 1: cubeItemId
                "\"IDENT\" INTEGER);"); // 2: ident
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METADIMENSION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(MetaDimension entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected MetaDimension readEntity(Cursor cursor, int offset) {
        MetaDimension entity = new MetaDimension(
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
    protected void readEntity(Cursor cursor, MetaDimension entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCubeItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIdent(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MetaDimension entity) {
        // The statement is reused between inserts, and null fields below are skipped rather than
        // bound; clearing first makes those skipped slots NULL instead of the previous entity's
        // values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
        	// Left unbound, a null id reaches INTEGER PRIMARY KEY as NULL and SQLite chooses the
        	// row id, which updateKeyAfterInsert then copies into the entity.
        	stmt.bindLong(1, id);
        }
 
        Long cubeItemId = entity.getCubeItemId();
        if (cubeItemId != null) {
        	stmt.bindLong(2, cubeItemId);
        }
 
        Integer ident = entity.getIdent();
        if (ident != null) {
        	stmt.bindLong(3, ident);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MetaDimension entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(MetaDimension entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Fixed at false for this entity, while DAOPanel answers true.
        return false;
    }
    
}
