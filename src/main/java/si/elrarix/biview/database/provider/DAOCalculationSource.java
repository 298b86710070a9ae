/*
 * Maps CalculationSource entities to the CALCULATIONSOURCE SQLite table through greenDAO. greenDAO
 * calls createTable, readEntity, bindValues and the key methods when it loads, inserts or updates
 * rows. The Property ordinals, the CREATE TABLE column list, the cursor offsets in readEntity and
 * the 1-based bind indexes in bindValues all describe the same column order and must be changed
 * together. The session given to the second constructor is handed to every entity this DAO
 * attaches. _queryCalculationSource adds a cached per-measurement lookup that returns only the
 * ident values.
 */
package si.elrarix.biview.database.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;

import si.elrarix.biview.classes.details.CalculationSource;
import si.elrarix.biview.database.helper.DAOSession;

/** 
 * DAO for table "CALCULATIONSOURCE".
*/
public class DAOCalculationSource extends AbstractDao<CalculationSource, Long> {

    public static final String TABLENAME = "CALCULATIONSOURCE";

    /**
     * Properties of entity CalculationSource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal is the column's position, so ordinal 2 is read at cursor offset+2 and bound
         * at statement index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MeasurementId = new Property(1, Long.class, "measurementId", false, "_measurementId");
        public final static Property CalculationSource = new Property(2, Integer.class, "ident", false, "IDENT");
    }

    /**
     * Stored on each entity in attachEntity; it stays null when the one-argument constructor was
     * used.
     */
    private DAOSession daoSession;

    private Query<CalculationSource> calculationSource_MeasurementQuery;

    public DAOCalculationSource(DaoConfig config) {
        super(config);
    }
    
    public DAOCalculationSource(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _measurementId is NOT NULL, so inserting an entity whose measurementId is null leaves
        // bind index 2 empty and SQLite rejects the row.
        db.execSQL("CREATE TABLE " + constraint + "\"CALCULATIONSOURCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"_measurementId\" INTEGER NOT NULL," + // 1: measurementId
                "\"IDENT\" INTEGER);"); // 2: ident
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALCULATIONSOURCE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(CalculationSource entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected CalculationSource readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code can read
        // rows whose columns follow another table's in a joined result. Each NULL column becomes a
        // null field.
        CalculationSource entity = new CalculationSource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // measurementId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // ident
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Returns the IDENT value of every row whose _measurementId equals the argument, or null
     * instead of an empty list when no row matches.
     */
    public ArrayList<Integer> _queryCalculationSource(long measurementId) {
        synchronized (this) {
            // The query is built once under the lock with the first caller's id as its value,
            // which is why parameter 0 is set again on every call below.
            if (calculationSource_MeasurementQuery == null) {
                QueryBuilder<CalculationSource> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MeasurementId.eq(measurementId));
                calculationSource_MeasurementQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not change the value seen by other threads using the cached query.
        Query<CalculationSource> query = calculationSource_MeasurementQuery.forCurrentThread();
        query.setParameter(0, measurementId);
        ArrayList<Integer> items;
        // The lazy list is opened only to count matches and is closed at once; the loop below runs
        // the query a second time to read the idents.
        LazyList<CalculationSource> rows = query.listLazy();
        int rowCount = rows.size();
        rows.close();
        if (rowCount > 0) {
            items = new ArrayList<Integer>();
            for (CalculationSource item : query.listLazy()) {
                items.add(item.getIdent());
            }
        } else
        {
            items = null;
        }
        return items;
    }
    
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, CalculationSource entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeasurementId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIdent(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CalculationSource entity, long rowId) {
        // The row id SQLite reports for the insert is written into the entity, so later updates
        // and deletes can find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(CalculationSource entity) {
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
    protected void bindValues(SQLiteStatement stmt, CalculationSource entity) {
        // Earlier bindings on the reused compiled statement are cleared first, so a null field
        // stays unbound and is stored as NULL instead of keeping an old value. An unbound index 1
        // on insert lets SQLite assign the INTEGER PRIMARY KEY.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long measurementId = entity.getMeasurementId();
        if (measurementId != null) {
            stmt.bindLong(2, measurementId);
        }
 
        Integer ident = entity.getIdent();
        if (ident != null) {
            stmt.bindLong(3, ident);
        }
    }

}
