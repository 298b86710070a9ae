/*
 * Maps Measurement entities onto the SQLite table MEASUREMENT for greenDAO and adds a query for
 * all measurements of one cube item. A row holds an id, two reference ids, a name and a format
 * mask as text, four integer columns and a MID column. Reading and binding both follow the CREATE
 * column order. Two ids go through their own accessors: column _measurid through setmID/getmID,
 * and column MID through setMeasurID/getMeasurID. The cube-item query is built once and then
 * reused with a new parameter on each call.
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

import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.database.helper.DAOSession;

public class DAOMeasurement extends AbstractDao<Measurement, Long> {

    public static final String TABLENAME = "MEASUREMENT";
    private DAOSession daoSession;
    private Query<Measurement> measurement_CubeItemQuery;

    public DAOMeasurement(DaoConfig config) {
        super(config);
    }

    public DAOMeasurement(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEASUREMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Id
                "\"_measurid\" INTEGER," + // 1: measurId
                "\"_cubeitemid\" INTEGER," + // 2: cubeItemId
                "\"NAME\" TEXT," + // 3: name
                "\"FORMATMASK\" TEXT," + // 4: formatMask
                "\"AGREGARETYPE\" INTEGER," + // 5: agregareType
                "\"SORTINDEX\" INTEGER," + // 6: sortIndex
                "\"TOTAL\" INTEGER," + // 7: total
                "\"TYPE\" INTEGER," + // 8: type
                "\"MID\" INTEGER);"); // 9: mid
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEASUREMENT\"";
        db.execSQL(sql);
    }

    /**
     * Returns all measurements of the given cube item.
     */
    public List<Measurement> _queryMeasurementsCubeItem(long cubeItemId) {
        // Built under the lock on first use. The first call's id fills parameter 0, but
        // setParameter below replaces it on every call, so one compiled query serves any cube
        // item.
        synchronized (this) {
            if (measurement_CubeItemQuery == null) {
                QueryBuilder<Measurement> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CubeItemId.eq(cubeItemId));
                measurement_CubeItemQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query instance, so setting the parameter cannot change another
        // thread's run.
        Query<Measurement> query = measurement_CubeItemQuery.forCurrentThread();
        query.setParameter(0, cubeItemId);
        // list loads every matching row, so a cube item with no measurements yields an empty list.
        return query.list();
    }

    @Override
    protected void attachEntity(Measurement entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Measurement readEntity(Cursor cursor, int offset) {
        // On this path a NULL text column becomes an empty string and a NULL number becomes 0,
        // while the in-place readEntity below yields null for both. For example, a NULL NAME gives
        // an empty string here and null there.
        Measurement entity = new Measurement( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // _measurid
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // _cubeitemid
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // NAME
                cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // FORMATMASK
                cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // AGREGARETYPE
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // SORTINDEX
                cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // TOTAL
                cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), // TYPE
                cursor.isNull(offset + 9) ? 0 : cursor.getLong(offset + 9) // MID
        );
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected void readEntity(Cursor cursor, Measurement entity, int offset) {
        // Refreshes an existing entity and keeps null for NULL columns. Column 1 is written
        // through setmID, while column 9 (MID) goes to setMeasurID.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setmID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCubeItemID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setNamet(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFormatMask(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAgregareType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSortIndex(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTotal(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setMeasurID(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(Measurement entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so a newly inserted measurement
        // carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Measurement entity) {
        // The statement is reused across rows, so the bindings are cleared first, and any value
        // skipped below as null then goes in as NULL.
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Long mId = entity.getmID();
        if (mId != null) {
            // getmID feeds the _measurid column at position 2, the same column readEntity reads
            // back through setmID.
            stmt.bindLong(2, mId);
        }

        Long CubeItemID = entity.getCubeItemID();
        if (CubeItemID != null) {
            stmt.bindLong(3, CubeItemID);
        }

        // The name is taken from getName, but reads write it back through setNamet.
        String Namet = entity.getName();
        if (Namet != null) {
            stmt.bindString(4, Namet);
        }

        String FormatMask = entity.getFormatMask();
        if (FormatMask != null) {
            stmt.bindString(5, FormatMask);
        }

        Number agregareType = entity.getAgregareType();
        if (agregareType != null) {
            // The four Number fields bind through longValue at positions 6–9, so they are stored
            // as SQLite integers whatever Number subtype the entity holds.
            stmt.bindLong(6, agregareType.longValue());
        }

        Number sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(7, sortIndex.longValue());
        }

        Number total = entity.getTotal();
        if (total != null) {
            stmt.bindLong(8, total.longValue());
        }

        Number type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type.longValue());
        }

        Integer mID = entity.getMeasurID();
        // getMeasurID returns an Integer, which is bound at position 10 into MID; readEntity reads
        // that column back with getLong.
        if (mID != null) {
            stmt.bindLong(10, mID);
        }
    }

    @Override
    protected Long getKey(Measurement entity) {
        return entity != null? entity.getId(): null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity Measurement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor index and the bind position minus one. CubeItemId is the
         * property the cube-item query filters on.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property MeasurId = new Property(1, Long.class, "measurId", false, "_measurid");
        public static final Property CubeItemId = new Property(2, Long.class, "cubeItemId", false, "_cubeitemid");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
        public static final Property FormatMask = new Property(4, String.class, "formatMask", false, "FORMATMASK");
        public static final Property AgregareType = new Property(5, Number.class, "agregareType", false, "AGREGARETYPE");
        public static final Property SortIndex = new Property(6, Number.class, "sortIndex", false, "SORTINDEX");
        public static final Property Total = new Property(7, Number.class, "total", false, "TOTAL");
        public static final Property Type = new Property(8, Number.class, "type", false, "TYPE");
        public static final Property MId = new Property(9, Long.class, "mid", false, "MID");
    }

}
