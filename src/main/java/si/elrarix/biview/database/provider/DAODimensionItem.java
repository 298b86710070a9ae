/*
 * Persists DimensionItem rows through greenDAO, each linked to a dimension by _dimensionId.
 * bindValues fills placeholders 1 to 5 in column order, the readEntity pair reads the same five
 * columns from a cursor offset, and the Properties ordinals 0 to 4 index them, so all must change
 * together. Two cached queries serve lookups: all items of a dimension in SORTINDEX order, and one
 * item found by its dimension and DIMITEMID pair. Loaded or inserted entities receive this DAO's
 * session through attachEntity.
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

import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.database.helper.DAOSession;

/**
 * Maps DimensionItem to DIMENSIONITEM. DIMITEMID holds the server's item id, the value stored in
 * FACTTABLE's D1..D6, and SORTINDEX the item's order in the server's list.
 */
public class DAODimensionItem extends AbstractDao<DimensionItem, Long> {

    public static final String TABLENAME = "DIMENSIONITEM";
    private DAOSession daoSession;
    /**
     * Each cached query is built once under the DAO's lock and reused, with only its parameters
     * replaced per call.
     */
    private Query<DimensionItem> dimensionItem_DimensionQuery;
    private Query<DimensionItem> dimensionItem_ItemIdQuery;

    public DAODimensionItem(DaoConfig config) {
        super(config);
    }

    public DAODimensionItem(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the table again on an existing database does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DIMENSIONITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Id
                "\"_dimensionId\" INTEGER," + // 1: dimensionId
                "\"DIMITEMID\" INTEGER," + // 2: dimItemId
                "\"NAME\" TEXT," + // 3: name
                "\"SORTINDEX\" INTEGER);"); // 4: sortIndex
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIMENSIONITEM\"";
        db.execSQL(sql);
    }

    /**
     * Returns the items of the given dimension, ordered by sort index. Never null.
     */
    public List<DimensionItem> _queryDimensionItems(long dimensionId) {
        synchronized (this) {
            if (dimensionItem_DimensionQuery == null) {
                QueryBuilder<DimensionItem> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DimensionId.eq(dimensionId));
                // Ascending SORTINDEX, so items stored with indexes 3, 1 and 2 come back as 1, 2,
                // 3.
                queryBuilder.orderAsc(Properties.SortIndex);
                dimensionItem_DimensionQuery = queryBuilder.build();
            }
        }
        Query<DimensionItem> query = dimensionItem_DimensionQuery.forCurrentThread();
        // The cached query still holds the dimensionId it was first built with, so each call sets
        // its own.
        query.setParameter(0, dimensionId);
        return query.list();
    }

    /**
     * Looks up the item of the given dimension by the server's item id, or returns null.
     */
    public DimensionItem _queryDimensionItemByItemId(long dimensionId, long itemId) {
        synchronized (this) {
            if (dimensionItem_ItemIdQuery == null) {
                QueryBuilder<DimensionItem> queryBuilder = queryBuilder();
                // The two conditions are combined with AND. Their order fixes the parameter
                // indexes: 0 for dimensionId and 1 for itemId.
                queryBuilder.where(Properties.DimensionId.eq(dimensionId), Properties.DimItemId.eq(itemId));
                dimensionItem_ItemIdQuery = queryBuilder.build();
            }
        }
        Query<DimensionItem> query = dimensionItem_ItemIdQuery.forCurrentThread();
        query.setParameter(0, dimensionId);
        // Without this, the cached query would keep matching the itemId of its first caller.
        query.setParameter(1, itemId);
        List<DimensionItem> list = query.list();
        // When several rows share the pair, the first one returned wins. Nothing in this class
        // keeps the pair unique.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    protected void attachEntity(DimensionItem entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected DimensionItem readEntity(Cursor cursor, int offset) {
        // NULL DIMITEMID and SORTINDEX read as 0 and NULL NAME as "", while _id and _dimensionId
        // stay null when NULL.
        DimensionItem entity = new DimensionItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // _dimensionId
                cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // DIMITEMID
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // NAME
                cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4) // SORTINDEX
        );
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected void readEntity(Cursor cursor, DimensionItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDimensionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // Same defaults as the constructor path, so a refreshed entity matches a freshly built
        // one.
        entity.setDimItemId(cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3));
        entity.setSortIndex(cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(DimensionItem entity, long rowId) {
        // Puts SQLite's row id into the entity after insert, so an item inserted with a null id
        // gains its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DimensionItem entity) {
        // Clearing first leaves each null field below unbound, and therefore stored as NULL.
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        Long DimensionId = entity.getDimensionId();
        if (DimensionId != null) {
            stmt.bindLong(2, DimensionId);
        }

        // The Integer widens to long for binding. A null leaves DIMITEMID as NULL, which reads
        // back as 0.
        Integer dimItemId = entity.getDimItemId();
        if (dimItemId != null) {
            stmt.bindLong(3, dimItemId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        Long sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(5, sortIndex);
        }
    }

    @Override
    protected Long getKey(DimensionItem entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null? entity.getId(): null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true allows greenDAO update calls on existing item rows.
        return true;
    }

    /**
     * Properties of entity DimensionItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property DimensionId = new Property(1, Long.class, "dimensionId", false, "_dimensionId");
        /**
         * DimItemId is declared Integer, unlike the Long id columns, matching the int read in
         * readEntity.
         */
        public static final Property DimItemId = new Property(2, Integer.class, "dimItemId", false, "DIMITEMID");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
        public static final Property SortIndex = new Property(4, Long.class, "sortIndex", false, "SORTINDEX");
    }

}
