/*
 * A greenDAO master that creates and drops the table for each DAO type, registers every DAO class,
 * and opens sessions over the shared database. Schema version 1 is handed to SQLiteOpenHelper.
 * DevOpenHelper deals with a version change by dropping and rebuilding every table, so all stored
 * data is lost. Sessions share the db and daoConfigMap that the constructor fills.
 */
package si.elrarix.biview.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.provider.DAOCalculationSource;
import si.elrarix.biview.database.provider.DAOCategoryToCube;
import si.elrarix.biview.database.provider.DAOCube;
import si.elrarix.biview.database.provider.DAOCubeCategory;
import si.elrarix.biview.database.provider.DAOCubeDetails;
import si.elrarix.biview.database.provider.DAOCubeItem;
import si.elrarix.biview.database.provider.DAODashView;
import si.elrarix.biview.database.provider.DAODimension;
import si.elrarix.biview.database.provider.DAODimensionItem;
import si.elrarix.biview.database.provider.DAOFactTable;
import si.elrarix.biview.database.provider.DAOFactTableMeta;
import si.elrarix.biview.database.provider.DAOMeasurement;
import si.elrarix.biview.database.provider.DAOMetaDimension;
import si.elrarix.biview.database.provider.DAOMetaMeasurement;
import si.elrarix.biview.database.provider.DAOPanel;
import si.elrarix.biview.database.provider.DAOServer;

public class DAOMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; raising it
     * makes the helper call onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, greenDAO adds IF NOT EXISTS, so an existing table is left as it
        // is instead of causing an error.
        DAOFactTable.createTable(db, ifNotExists);
        DAODashView.createTable(db, ifNotExists);
        DAODimension.createTable(db, ifNotExists);
        DAODimensionItem.createTable(db, ifNotExists);
        DAOMeasurement.createTable(db, ifNotExists);
        DAOCubeItem.createTable(db, ifNotExists);
        DAOPanel.createTable(db, ifNotExists);
        DAOFactTableMeta.createTable(db, ifNotExists);
        DAOMetaDimension.createTable(db, ifNotExists);
        DAOMetaMeasurement.createTable(db, ifNotExists);
        DAOCalculationSource.createTable(db, ifNotExists);

        DAOServer.createTable(db, ifNotExists);
        DAOCube.createTable(db, ifNotExists);
        DAOCubeDetails.createTable(db, ifNotExists);
        DAOCubeCategory.createTable(db, ifNotExists);

        DAOCategoryToCube.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a table that is missing is skipped instead of raising an SQL error.
        DAOFactTable.dropTable(db, ifExists);
        DAODashView.dropTable(db, ifExists);
        DAODimension.dropTable(db, ifExists);
        DAODimensionItem.dropTable(db, ifExists);
        DAOMeasurement.dropTable(db, ifExists);
        DAOCubeItem.dropTable(db, ifExists);
        DAOPanel.dropTable(db, ifExists);
        DAOFactTableMeta.dropTable(db, ifExists);
        DAOMetaDimension.dropTable(db, ifExists);
        DAOMetaMeasurement.dropTable(db, ifExists);
        DAOCalculationSource.dropTable(db, ifExists);

        DAOServer.dropTable(db, ifExists);
        DAOCube.dropTable(db, ifExists);
        DAOCubeDetails.dropTable(db, ifExists);
        DAOCubeCategory.dropTable(db, ifExists);

        DAOCategoryToCube.dropTable(db, ifExists);
    }

    /**
     * Left abstract because onUpgrade is not defined here; a subclass must choose how to migrate.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passing SCHEMA_VERSION lets the framework call onCreate for a new database file and
            // onUpgrade when the stored version differs.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate runs only on a new, empty database, where none of the
            // tables exist yet.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registered class gets its config in daoConfigMap, which sessions use to make DAOs. A
     * new DAO type must be added here and in both createAllTables and dropAllTables.
     */
    public DAOMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DAOFactTable.class);
        registerDaoClass(DAODashView.class);
        registerDaoClass(DAODimension.class);
        registerDaoClass(DAODimensionItem.class);
        registerDaoClass(DAOMeasurement.class);
        registerDaoClass(DAOCubeItem.class);
        registerDaoClass(DAOPanel.class);
        registerDaoClass(DAOFactTableMeta.class);
        registerDaoClass(DAOMetaDimension.class);
        registerDaoClass(DAOMetaMeasurement.class);
        registerDaoClass(DAOCalculationSource.class);

        registerDaoClass(DAOCube.class);
        registerDaoClass(DAOCubeDetails.class);
        registerDaoClass(DAOCubeCategory.class);
        registerDaoClass(DAOServer.class);
        registerDaoClass(DAOCategoryToCube.class);

    }

    /**
     * Session scope means a session hands back the same cached entity object for the same key.
     */
    public DAOSession newSession() {
        return new DAOSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller pick the identity scope, such as IdentityScopeType.None, which turns entity
     * caching off.
     */
    public DAOSession newSession(IdentityScopeType type) {
        return new DAOSession(db, type, daoConfigMap);
    }

}
