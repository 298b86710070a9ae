/*
 * Maps DBOCategoryToCube rows to the CATEGORY_TO_CUBE table for greenDAO; each row links a
 * category id to a cube id, with a server id and a position. greenDAO creates the table with
 * createTable, turns cursor rows into entities with readEntity, and writes entities back through
 * bindValues. The _id primary key is managed through getKey and updateKeyAfterInsert. DAOCube
 * joins against this table on cube_id and filters by category_id to list the cubes of a category.
 * Every column except _id is nullable, and NULL columns surface as null fields.
 */
package si.elrarix.biview.database.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.table.DBOCategoryToCube;

/** 
 * DAO for table "CATEGORY_TO_CUBE".
*/
public class DAOCategoryToCube extends AbstractDao<DBOCategoryToCube, Long> {

    public static final String TABLENAME = "CATEGORY_TO_CUBE";

    /**
     * Properties of entity CategoryToCube.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must match the column order in createTable and the cursor offsets in
         * readEntity. The bind indexes in bindValues are these ordinals plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * DAOCube filters on this column when listing the cubes of a category.
         */
        public final static Property CategoryId = new Property(1, Long.class, "category_id", false, "category_id");
        /**
         * DAOCube joins its _id to this column, so each row points at one cube.
         */
        public final static Property CubeId = new Property(2, Long.class, "cube_id", false, "cube_id");
        public final static Property ServerId = new Property(3, Long.class, "server_id", false, "server_id");
        /**
         * Declared as Number. It is read with getInt when a new entity is built, with getLong when
         * an existing one is refreshed, and written back through intValue.
         */
        public final static Property Position = new Property(4, Number.class, "position", false, "POSITION");
    }

    /**
     * Stored on each entity in attachEntity; it stays null when the one-argument constructor was
     * used.
     */
    private DAOSession daoSession;


    public DAOCategoryToCube(DaoConfig config) {
        super(config);
    }
    
    public DAOCategoryToCube(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY_TO_CUBE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"category_id\" INTEGER," + // 1: category_id
                "\"cube_id\" INTEGER," + // 2: cube_id
                "\"server_id\" INTEGER," + // 3: server_id
                "\"POSITION\" INTEGER)"); // 4: position
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY_TO_CUBE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(DBOCategoryToCube entity) {
        super.attachEntity(entity);
        // After the base class attaches the entity, it is given the same session as this DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected DBOCategoryToCube readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal. For example, with offset 5 the position
        // comes from cursor column 9.
        DBOCategoryToCube entity = new DBOCategoryToCube( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // category_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // cube_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // server_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // position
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
    protected void readEntity(Cursor cursor, DBOCategoryToCube entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategory_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCube_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setServer_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // When an existing entity is refreshed, position is read as a long, whereas the readEntity
        // above reads it as an int.
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBOCategoryToCube entity, long rowId) {
        // The row id SQLite reports for the insert becomes the entity's id, so later updates find
        // the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(DBOCategoryToCube entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBOCategoryToCube entity) {
        // Earlier bindings on the reused statement are cleared, so any null field below stays
        // unbound and is stored as NULL. An unbound _id on insert lets SQLite assign the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(2, category_id);
        }
 
        Long cube_id = entity.getCube_id();
        if (cube_id != null) {
            stmt.bindLong(3, cube_id);
        }
 
        Long server_id = entity.getServer_id();
        if (server_id != null) {
            stmt.bindLong(4, server_id);
        }
 
        Number position = entity.getPosition();
        if (position != null) {
            // The position is narrowed to int before binding, so a value outside the int range is
            // stored truncated rather than as given.
            stmt.bindLong(5, position.intValue());
        }
    }

}
