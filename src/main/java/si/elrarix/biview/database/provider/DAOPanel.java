/*
 * Maps PANEL rows, seventeen columns of integer and text values tied to a dashview id, to Panel
 * entities for greenDAO's AbstractDao. The base class calls the overrides here: two readEntity
 * variants turn cursor columns into a new or an existing Panel, bindValues fills insert
 * statements, and updateKeyAfterInsert stores the row id SQLite assigned. Each column's position
 * is fixed by its Properties ordinal, and the CREATE TABLE order, the cursor offsets and the
 * one-based bind indexes all follow it. _queryPanels serves a dashview's panels through one cached
 * query whose parameter is reset per call.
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

import si.elrarix.biview.classes.details.Panel;
import si.elrarix.biview.database.helper.DAOSession;

/**
 * DAO for table PANEL.
 */
public class DAOPanel extends AbstractDao<Panel, Long> {

    /**
     * The SQL strings in createTable and dropTable repeat this name literally rather than using
     * the constant, so a rename must touch all three.
     */
    public static final String TABLENAME = "PANEL";

    /**
     * Properties of entity Panel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DashviewId = new Property(1, Long.class, "dashviewId", false, "_dashviewId");
        /**
         * Declared as Number.class while the column is INTEGER; bindValues converts such fields
         * with intValue or longValue, and the readers hand back int or long.
         */
        public final static Property ChartType = new Property(2, Number.class, "chartType", false, "CHARTTYPE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property Type = new Property(4, Number.class, "type", false, "TYPE");
        public final static Property Height = new Property(5, Number.class, "height", false, "HEIGHT");
        public final static Property Width = new Property(6, Number.class, "width", false, "WIDTH");
        public final static Property X = new Property(7, Number.class, "x", false, "X");
        public final static Property Y = new Property(8, Number.class, "y", false, "Y");
        public final static Property KpiType = new Property(9, Number.class, "kpiType", false, "KPITYPE");
        public final static Property KpiValue = new Property(10, Number.class, "kpiValue", false, "KPIVALUE");
        public final static Property KpiFormatMask = new Property(11, String.class, "kpiFormatMask", false, "KPIFORMATMASK");
        public final static Property kpiDescription = new Property(12, String.class, "kpiDescription", false, "KPIDESCRIPTION");
        public final static Property KpiAgregateType = new Property(13, Number.class, "kpiAgregateType", false, "KPIAGREGATETYPE");
        public final static Property KpiMeasurementId = new Property(14, Number.class, "kpiMeasurementId", false, "KPIMEASUREMENTID");
        public final static Property KpiTempValue = new Property(15, Number.class, "kpiTempValue", false, "KPITEMPVALUE");
        public final static Property FixedDimensionId = new Property(16, Number.class, "fixedDimensionId", false, "FIXEDDIMENSIONID");
    }

    private DAOSession daoSession;

    /**
     * Built on the first _queryPanels call and then shared; each caller works on a per-thread copy
     * from forCurrentThread.
     */
    private Query<Panel> panel_DashviewQuery;

    public DAOPanel(DaoConfig config) {
        super(config);
    }

    public DAOPanel(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Apart from the _id primary key no column has a constraint, so unlike the meta tables a
        // panel may be stored with a null dashview id or any other null field.
        db.execSQL("CREATE TABLE " + constraint + "\"PANEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"_dashviewId\" INTEGER," + // 1: dashviewId
                "\"CHARTTYPE\" INTEGER," + // 2: chartType
                "\"TEXT\" TEXT," + // 3: text
                "\"TYPE\" INTEGER," + // 4: type
                "\"HEIGHT\" INTEGER," + // 5: height
                "\"WIDTH\" INTEGER," + // 6: width
                "\"X\" INTEGER," + // 7: x
                "\"Y\" INTEGER," + // 8: y
                "\"KPITYPE\" INTEGER," + // 9: kpiType
                "\"KPIVALUE\" INTEGER," + // 10: kpiValue
                "\"KPIFORMATMASK\" TEXT," + // 11: kpiFormatMask
                "\"KPIDESCRIPTION\" TEXT," + // 12: kpiDescription
                "\"KPIAGREGATETYPE\" INTEGER," + // 13: kpiAgregateType
                "\"KPIMEASUREMENTID\" INTEGER," + // 14: kpiMeasurementId
                "\"KPITEMPVALUE\" INTEGER," + // 15: kpiTempValue
                "\"FIXEDDIMENSIONID\" INTEGER);"); // 16: fixedDimensionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true it does
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PANEL\"";
        db.execSQL(sql);
    }

    /**
     * Returns the panels of the given dashview, ordered by id.
     */
    public List<Panel> _queryPanels(long dashviewId) {
        synchronized (this) {
            // Only the lazy build is locked; the dashview id here only seeds the parameter that is
            // replaced below.
            if (panel_DashviewQuery == null) {
                QueryBuilder<Panel> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DashviewId.eq(dashviewId));
                queryBuilder.orderAsc(Properties.Id);
                panel_DashviewQuery = queryBuilder.build();
            }
        }
        Query<Panel> query = panel_DashviewQuery.forCurrentThread();
        // Parameter 0 is the single eq condition, so one compiled query answers for every
        // dashview; a dashview with no panels yields an empty list.
        query.setParameter(0, dashviewId);
        return query.list();
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Panel entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected Panel readEntity(Cursor cursor, int offset) {
        // Builds a new Panel with NULL numeric columns read as 0 and NULL text as an empty string,
        // except id, dashviewId and fixedDimensionId, which stay null; kpiTempValue is read as a
        // long, while the other numbers at offsets 2 to 14 are read as int.
        Panel entity = new Panel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dashviewId
                cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // chartType
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // text
                cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // type
                cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // height
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // width
                cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // x
                cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), // y
                cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // kpiType
                cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10), // kpiValue
                cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11), // kpiFormatMask
                cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // kpiDescription
                cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // kpiAgregateType
                cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // kpiMeasurementId
                cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15), // kpiTempValue
                cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // fixedDimensionId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset, giving null for a row without a key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, Panel entity, int offset) {
        // Refreshing an existing Panel follows different rules from the constructor path: every
        // NULL numeric column becomes null, not 0, and all numbers are read with getLong, while
        // NULL text still becomes an empty string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDashviewId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChartType(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setHeight(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setWidth(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setX(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setY(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setKpiType(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setKpiValue(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setKpiFormantMask(cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11));
        entity.setKpiDescription(cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12));
        entity.setKpiAgregateType(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setKpiMeasurementId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setKpiTempValue(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setFixedDimensionId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Panel entity) {
        // The reused statement keeps old values unless cleared; each field below is bound only
        // when non-null, so clearing is what makes a null field store NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long dashviewId = entity.getDashviewId();
        if (dashviewId != null) {
            stmt.bindLong(2, dashviewId);
        }
 
        Number chartType = entity.getChartType();
        if (chartType != null) {
            // chartType alone is converted with intValue and then widened back to long by
            // bindLong; the other Number fields use longValue directly.
            stmt.bindLong(3, chartType.intValue());
        }
 
        String text = entity.getText();
        if (text != null) {
            // A null text leaves index 4 unbound and is stored as NULL, which both readEntity
            // variants turn into an empty string, so null text does not survive a round trip.
            stmt.bindString(4, text);
        }
 
        Number type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type.longValue());
        }
 
        Number height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(6, height.longValue());
        }
 
        Number width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(7, width.longValue());
        }
 
        Number x = entity.getX();
        if (x != null) {
            stmt.bindLong(8, x.longValue());
        }
 
        Number y = entity.getY();
        if (y != null) {
            stmt.bindLong(9, y.longValue());
        }
 
        Number kpiType = entity.getKpiType();
        if (kpiType != null) {
            stmt.bindLong(10, kpiType.longValue());
        }
 
        Number kpiValue = entity.getKpiValue();
        if (kpiValue != null) {
            stmt.bindLong(11, kpiValue.longValue());
        }
 
        // Text columns use bindString at ordinal plus one: KpiFormatMask has ordinal 11 and binds
        // at 12, and kpiDescription has ordinal 12 and binds at 13.
        String kpiFormatMask = entity.getKpiFormantMask();
        if (kpiFormatMask != null) {
            stmt.bindString(12, kpiFormatMask);
        }
 
        String kpiDescription = entity.getKpiDescription();
        if (kpiDescription != null) {
            stmt.bindString(13, kpiDescription);
        }
 
        Number kpiAgregateType = entity.getKpiAgregateType();
        if (kpiAgregateType != null) {
            stmt.bindLong(14, kpiAgregateType.longValue());
        }
 
        Number kpiMeasurementId = entity.getKpiMeasurementId();
        if (kpiMeasurementId != null) {
            stmt.bindLong(15, kpiMeasurementId.longValue());
        }
 
        Number kpiTempValue = entity.getKpiTempValue();
        if (kpiTempValue != null) {
            stmt.bindLong(16, kpiTempValue.longValue());
        }
 
        Number fixedDimensionId = entity.getFixedDimensionId();
        if (fixedDimensionId != null) {
            // Index 17 is the last of the seventeen columns; adding a column means changing the
            // Properties ordinals, the CREATE TABLE list, both readEntity variants and this method
            // together.
            stmt.bindLong(17, fixedDimensionId.longValue());
        }
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Panel entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity so getKey returns it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected Long getKey(Panel entity) {
        // A null entity returns null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Answers true here, where both meta DAOs answer false.
        return true;
    }
    
}
