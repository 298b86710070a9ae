/*
 * Maps FactTable entities onto the SQLite table FACTTABLE for greenDAO. A row holds an id, a
 * required cube ID, six integer columns D1–D6 and six long columns K1–K5 and C0. createTable and
 * dropTable manage the schema, and readEntity and bindValues convert between cursor rows and
 * entities. All of these share one column order that the CREATE statement, the cursor offsets, the
 * bind positions and the Properties ordinals must keep in step. After an insert the base class
 * calls updateKeyAfterInsert, so the entity carries the row id SQLite assigned.
 */
package si.elrarix.biview.database.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;

import si.elrarix.biview.classes.details.FactTable;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.table.DBOCubeCategory;

public class DAOFactTable extends AbstractDao<FactTable, Long> {

    public static final String TABLENAME = "FACTTABLE";
    private DAOSession daoSession;
    private Query<DBOCubeCategory> cubecategory_ServerQuery;
    private Query<DBOCubeCategory> cubecategory_CubeQuery;
    private Query<DBOCubeCategory> cubecategory_SingleCubeQuery;

    /**
     * Leaves daoSession null, so attachEntity hands a null session to every entity loaded through
     * a DAO built this way.
     */
    public DAOFactTable(DaoConfig config) {
        super(config);
    }

    public DAOFactTable(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "FACTTABLE" (...),
        // so running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes the cursor index used by readEntity (0–13) and the bind position
        // used by bindValues (index + 1), so a new or moved column must change all three and
        // Properties together; _id is INTEGER PRIMARY KEY, so an insert without an id gets
        // SQLite's next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"FACTTABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Id
                "\"_cubeid\" INTEGER NOT NULL," + // 1: cubeID
                "\"D1\" INTEGER," + // 2: d1
                "\"D2\" INTEGER," + // 3: d2
                "\"D3\" INTEGER," + // 4: d3
                "\"D4\" INTEGER," + // 5: d4
                "\"D5\" INTEGER," + // 6: d5
                "\"D6\" INTEGER," + // 7: d6
                "\"K1\" INTEGER," + // 8: k1
                "\"K2\" INTEGER," + // 9: k2
                "\"K3\" INTEGER," + // 10: k3
                "\"K4\" INTEGER," + // 11: k4
                "\"K5\" INTEGER," + // 12: k5
                "\"C0\" INTEGER);"); // 13: c0
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACTTABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected void attachEntity(FactTable entity) {
        super.attachEntity(entity);
        // The base attach runs first, and then the entity receives this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected FactTable readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 3 the _id
        // comes from column 3 and C0 from column 16. A NULL in D1–C0 reads as 0, so a D1 left null
        // when saved (bindValues skips it) comes back as 0, while id and cube ID keep null.
        FactTable entity = new FactTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // _cubeid
                cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // D1
                cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // D2
                cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // D3
                cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // D4
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // D5
                cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // D6
                cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8), // K1
                cursor.isNull(offset + 9) ? 0 : cursor.getLong(offset + 9), // K2
                cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10), // K3
                cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11), // K4
                cursor.isNull(offset + 12) ? 0 : cursor.getLong(offset + 12), // K5
                cursor.isNull(offset + 13) ? 0 : cursor.getLong(offset + 13) // C0
        );
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column, so the key is known without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected void readEntity(Cursor cursor, FactTable entity, int offset) {
        // Refreshes an existing entity with the same NULL-to-0 rule as the constructor path, so
        // both reads give equal values for one row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCubeID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setD1(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2));
        entity.setD2(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3));
        entity.setD3(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
        entity.setD4(cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5));
        entity.setD5(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6));
        entity.setD6(cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7));
        entity.setK1(cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8));
        entity.setK2(cursor.isNull(offset + 9) ? 0 : cursor.getLong(offset + 9));
        entity.setK3(cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10));
        entity.setK4(cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11));
        entity.setK5(cursor.isNull(offset + 12) ? 0 : cursor.getLong(offset + 12));
        entity.setC0(cursor.isNull(offset + 13) ? 0 : cursor.getLong(offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(FactTable entity, long rowId) {
        // rowId is what SQLite returned for the insert, and writing it back gives a new entity
        // with a null id its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FactTable entity) {
        // The statement is reused, so clearing it first keeps a parameter skipped below for a null
        // value from holding the previous entity's binding.
        stmt.clearBindings();

        Long Id = entity.getId();
        // A null id leaves parameter 1 as NULL, and SQLite then picks the _id.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Long CubeID = entity.getCubeID();
        // A null cube ID leaves parameter 2 as NULL, and the NOT NULL _cubeid column rejects that,
        // so the insert fails.
        if (CubeID != null) {
            stmt.bindLong(2, CubeID);
        }

        Number d1 = entity.getD1();
        if (d1 != null) {
            // Positions follow column order: Dn binds at n + 2, Kn at n + 7 and C0 at 14. Each
            // Number goes through longValue, so a Double 2.9 would be stored as 2.
            stmt.bindLong(3, d1.longValue());
        }

        Number d2 = entity.getD2();
        if (d2 != null) {
            stmt.bindLong(4, d2.longValue());
        }

        Number d3 = entity.getD3();
        if (d3 != null) {
            stmt.bindLong(5, d3.longValue());
        }

        Number d4 = entity.getD4();
        if (d4 != null) {
            stmt.bindLong(6, d4.longValue());
        }

        Number d5 = entity.getD5();
        if (d5 != null) {
            stmt.bindLong(7, d5.longValue());
        }

        Number d6 = entity.getD6();
        if (d6 != null) {
            stmt.bindLong(8, d6.longValue());
        }

        Number k1 = entity.getK1();
        if (k1 != null) {
            stmt.bindLong(9, k1.longValue());
        }

        Number k2 = entity.getK2();
        if (k2 != null) {
            stmt.bindLong(10, k2.longValue());
        }

        Number k3 = entity.getK3();
        if (k3 != null) {
            stmt.bindLong(11, k3.longValue());
        }

        Number k4 = entity.getK4();
        if (k4 != null) {
            stmt.bindLong(12, k4.longValue());
        }

        Number k5 = entity.getK5();
        if (k5 != null) {
            stmt.bindLong(13, k5.longValue());
        }

        Number c0 = entity.getC0();
        if (c0 != null) {
            stmt.bindLong(14, c0.longValue());
        }
    }

    @Override
    protected Long getKey(FactTable entity) {
        // Gives null both for a null entity and for one not yet inserted.
        return entity != null? entity.getId(): null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return false;
    }

    /**
     * Properties of entity FactTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, equal to the cursor column index in readEntity. The
         * boolean marks _id as the primary key, and the last argument is the SQL column name that
         * query builders use.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property CubeID = new Property(1, Long.class, "cubeID", false, "_cubeid");
        public static final Property D1 = new Property(2, Number.class, "d1", false, "D1");
        public static final Property D2 = new Property(3, Number.class, "d2", false, "D2");
        public static final Property D3 = new Property(4, Number.class, "d3", false, "D3");
        public static final Property D4 = new Property(5, Number.class, "d4", false, "D4");
        public static final Property D5 = new Property(6, Number.class, "d5", false, "D5");
        public static final Property D6 = new Property(7, Number.class, "d6", false, "D6");
        public static final Property K1 = new Property(8, Number.class, "k1", false, "K1");
        public static final Property K2 = new Property(9, Number.class, "k2", false, "K2");
        public static final Property K3 = new Property(10, Number.class, "k3", false, "K3");
        public static final Property K4 = new Property(11, Number.class, "k4", false, "K4");
        public static final Property K5 = new Property(12, Number.class, "k5", false, "K5");
        public static final Property C0 = new Property(13, Number.class, "c0", false, "C0");
    }

}
