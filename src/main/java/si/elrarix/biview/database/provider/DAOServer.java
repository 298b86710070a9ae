/*
 * Maps the Server entity to the SERVER SQLite table for greenDAO, converting each of its 19 fields
 * between entity objects, cursor rows and insert statement parameters. greenDAO's AbstractDao
 * drives the calls: bindValues fills a prepared statement on insert or update,
 * updateKeyAfterInsert writes the new row id back, and the readEntity overloads build or refresh
 * entities from query cursors. The Properties ordinals, the column order in createTable, the
 * cursor offsets and the bind indexes must all line up, so adding or moving a column means
 * changing all four together. The only other lookup is _queryServer, which caches one compiled
 * query on the DAO instance.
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

import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.helper.DAOSession;

/**
 * Keyed by Long, the type of the _id column, which getKey and readKey return.
 */
public class DAOServer extends AbstractDao<Server, Long> {

    /**
     * Matches the quoted table name hard-coded in createTable and dropTable, so renaming the table
     * means changing all three.
     */
    public static final String TABLENAME = "SERVER";

    /**
     * Properties of entity Server
     */
    public static class Properties {

        /**
         * Each ordinal equals the column's position in createTable and its offset from the cursor
         * start in readEntity, and bindValues binds it at ordinal + 1, because SQLiteStatement
         * parameters count from 1. For example, Host has ordinal 3, is read at offset + 3 and is
         * bound at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DefaultFlag = new Property(1, Number.class, "defaultFlag", false, "DEFAULTFLAG");
        public final static Property EditableFlag = new Property(2, Number.class, "editableFlag", false, "EDITABLEFLAG");
        public final static Property Host = new Property(3, String.class, "host", false, "HOST");
        public final static Property HostEditableFlag = new Property(4, Number.class, "hostEditableFlag", false, "HOSTEDITABLEFLAG");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property NameEditableFlag = new Property(6, Number.class, "nameEditableFlag", false, "NAMEEDITABLEFLAG");
        public final static Property Username = new Property(7, String.class, "username", false, "USERNAME");
        public final static Property UsernameEditableFlag = new Property(8, Number.class, "usernameEditableFlage", false, "USERNAMEEDITABLEFLAG");
        /**
         * Declared as byte[], so the value is read with getBlob and bound with bindBlob as raw
         * bytes, with no string conversion either way.
         */
        public final static Property Password = new Property(9, byte[].class, "password", false, "PASSWORD");
        public final static Property PasswordEditableFlag = new Property(10, Number.class, "passwordEditableFlag", false, "PASSWORDEDITABLEFLAG");
        public final static Property Port = new Property(11, Number.class, "port", false, "PORT");
        public final static Property PortEditableFlag = new Property(12, Number.class, "portEditableFlag", false, "PORTEDITABLEFLAG");
        public final static Property Protocol = new Property(13, String.class, "protocol", false, "PROTOCOL");
        public final static Property ProtocolEditableFlag = new Property(14, Number.class, "protocolEditableFlag", false, "PROTOCOLEDITABLEFLAG");
        public final static Property Token = new Property(15, String.class, "token", false, "TOKEN");
        public final static Property TokenEditableFlag = new Property(16, Number.class, "tokenEditableFlag", false, "TOKENEDITABLEFLAG");
        public final static Property ServerID = new Property(17, Number.class, "serverID", false, "SERVERID");
        public final static Property ServerType = new Property(18, Number.class, "serverType", false, "SERVERTYPE");
    }

    /**
     * Stays null when the DAO is built through the single-argument constructor, and attachEntity
     * passes whatever it holds to every entity it attaches.
     */
    private DAOSession daoSession;
    /**
     * Compiled once by _queryServer and then reused for every id. Access is guarded by
     * synchronizing on this DAO.
     */
    private Query<Server> server_CubeCategoryQuery;

    public DAOServer(DaoConfig config) {
        super(config);
    }

    public DAOServer(DaoConfig config, DAOSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }


    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on a
     * database that already has the table does nothing instead of failing. Declaring _id as
     * INTEGER PRIMARY KEY makes it SQLite's rowid alias.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SERVER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DEFAULTFLAG\" INTEGER," + // 1: defaultFlag
                "\"EDITABLEFLAG\" INTEGER," + // 2: editableFlag
                "\"HOST\" TEXT," + // 3: host
                "\"HOSTEDITABLEFLAG\" INTEGER," + // 4: hostEditableFlag
                "\"NAME\" TEXT," + // 5: name
                "\"NAMEEDITABLEFLAG\" INTEGER," + // 6: nameEditableFlag
                "\"USERNAME\" TEXT," + // 7: username
                "\"USERNAMEEDITABLEFLAG\" INTEGER," + // 8: usernameEditableFlage
                "\"PASSWORD\" TEXT," + // 9: password
                "\"PASSWORDEDITABLEFLAG\" INTEGER," + // 10: passwordEditableFlag
                "\"PORT\" INTEGER," + // 11: port
                "\"PORTEDITABLEFLAG\" INTEGER," + // 12: portEditableFlag
                "\"PROTOCOL\" TEXT," + // 13: protocol
                "\"PROTOCOLEDITABLEFLAG\" INTEGER," + // 14: protocolEditableFlag
                "\"TOKEN\" TEXT," + // 15: token
                "\"TOKENEDITABLEFLAG\" INTEGER," + // 16: tokenEditableFlag
                "\"SERVERID\" INTEGER," + // 17: serverID
                "\"SERVERTYPE\" INTEGER);"); // 18: serverType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERVER\"";
        db.execSQL(sql);
    }

    /**
     * Looks up a single server by its id, or returns null if none exists.
     */
    public Server _queryServer(long ServerID) {
        // The lock only covers building the shared query, so two threads arriving at the same time
        // cannot both build and store one.
        synchronized (this) {
            if (server_CubeCategoryQuery == null) {
                QueryBuilder<Server> queryBuilder = queryBuilder();
                // The id passed on the first call only becomes the compiled query's initial
                // parameter. Later calls replace it through setParameter below, so the cached
                // query still works for other ids.
                queryBuilder.where(Properties.Id.eq(ServerID));
                server_CubeCategoryQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting its parameter
        // cannot disturb another thread using the same cached query.
        Query<Server> query = server_CubeCategoryQuery.forCurrentThread();
        query.setParameter(0, ServerID);
        // Gives null when no row has this _id. Since _id is the primary key, at most one row can
        // match.
        return query.list().isEmpty() ? null : query.list().get(0);
    }

    @Override
    protected void attachEntity(Server entity) {
        // The base class registers the entity first, and then the entity gets the session
        // reference it needs for later session-based operations.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's block, so it is read at offset + 0. A
        // NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Server readEntity(Cursor cursor, int offset) {
        // A NULL column gets a substitute value instead of null, and the substitute depends on the
        // column. DEFAULTFLAG, EDITABLEFLAG, USERNAMEEDITABLEFLAG and PASSWORDEDITABLEFLAG become
        // 1. The other numeric columns become 0, text columns become "", and only id and password
        // stay null. For example, a row whose PORT and DEFAULTFLAG are NULL yields port 0 and
        // defaultFlag 1.
        Server entity = new Server( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? 1 : cursor.getInt(offset + 1), // defaultFlag
                cursor.isNull(offset + 2) ? 1 : cursor.getInt(offset + 2), // editableFlag
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // host
                cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // hostEditableFlag
                cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // name
                cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // nameEditableFlag
                cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // username
                cursor.isNull(offset + 8) ? 1 : cursor.getInt(offset + 8), // usernameEditableFlage
                cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9), // password
                cursor.isNull(offset + 10) ? 1 : cursor.getInt(offset + 10), // passwordEditableFlag
                cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11), // port
                cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12), // portEditableFlag
                cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13), // protocol
                cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // protocolEditableFlag
                cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15), // token
                cursor.isNull(offset + 16) ? 0 : cursor.getInt(offset + 16), // tokenEditableFlag
                cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17), // serverID
                cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18) // serverType
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, Server entity, int offset) {
        // Overwrites every field of an existing entity in place, using exactly the same NULL
        // substitutes as the constructing overload above. Any change to a default must be made in
        // both places so that reloading and refreshing agree.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDefaultFlag(cursor.isNull(offset + 1) ? 1 : cursor.getInt(offset + 1)); // defaultFlag
        entity.setEditableFlag(cursor.isNull(offset + 2) ? 1 : cursor.getInt(offset + 2)); // editableFlag
        entity.setHost(cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3)); // host
        entity.setHostEditableFlag(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4)); // hostEditableFlag
        entity.setName(cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5)); // name
        entity.setNameEditableFlag(cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6)); // nameEditableFlag
        entity.setUsername(cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7)); // username
        entity.setUsernameEditableFlag(cursor.isNull(offset + 8) ? 1 : cursor.getInt(offset + 8)); // usernameEditableFlage
        entity.setPassword(cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9)); // password
        entity.setPasswordEditableFlag(cursor.isNull(offset + 10) ? 1 : cursor.getInt(offset + 10)); // passwordEditableFlag
        entity.setPort(cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11)); // port
        entity.setPortEditableFlag(cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12)); // portEditableFlag
        entity.setProtocol(cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13)); // protocol
        entity.setProtocolEditableFlag(cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14)); // protocolEditableFlag
        entity.setToken(cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15)); // token
        entity.setTokenEditableFlag(cursor.isNull(offset + 16) ? 0 : cursor.getInt(offset + 16)); // tokenEditableFlag
        entity.setServerID(cursor.isNull(offset + 17) ? 0 : cursor.getInt(offset + 17)); // serverID
        entity.setServerType(cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18)); // serverType
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Server entity) {
        // The statement is reused across entities, so clearing first keeps values from the
        // previous entity in parameters that this entity skips. A skipped parameter is then
        // written as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When id is null the parameter stays NULL, and SQLite assigns the next rowid to the
            // _id column because it is an INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }

        // Number fields are bound through longValue, so a non-integral value such as 2.7 is stored
        // as 2.
        Number defaultFlag = entity.getDefaultFlag();
        if (defaultFlag != null) {
            stmt.bindLong(2, defaultFlag.longValue());
        }

        Number editableFlag = entity.getEditableFlag();
        if (editableFlag != null) {
            stmt.bindLong(3, editableFlag.longValue());
        }

        String host = entity.getHost();
        if (host != null) {
            stmt.bindString(4, host);
        }

        Number hostEditableFlag = entity.getHostEditableFlag();
        if (hostEditableFlag != null) {
            stmt.bindLong(5, hostEditableFlag.longValue());
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        Number nameEditableFlag = entity.getNameEditableFlag();
        if (nameEditableFlag != null) {
            stmt.bindLong(7, nameEditableFlag.longValue());
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(8, username);
        }

        Number usernameEditableFlage = entity.getUsernameEditableFlag();
        if (usernameEditableFlage != null) {
            stmt.bindLong(9, usernameEditableFlage.longValue());
        }

        byte[] password = entity.getPassword();
        if (password != null) {
            // A null password leaves parameter 10 unbound, so the stored value is NULL, and
            // readEntity reads it back as null rather than an empty array.
            stmt.bindBlob(10, password);
        }

        Number passwordEditableFlag = entity.getPasswordEditableFlag();
        if (passwordEditableFlag != null) {
            stmt.bindLong(11, passwordEditableFlag.longValue());
        }

        Number port = entity.getPort();
        if (port != null) {
            stmt.bindLong(12, port.longValue());
        }

        Number portEditableFlag = entity.getPortEditableFlag();
        if (portEditableFlag != null) {
            stmt.bindLong(13, portEditableFlag.longValue());
        }

        String protocol = entity.getProtocol();
        if (protocol != null) {
            stmt.bindString(14, protocol);
        }

        Number protocolEditableFlag = entity.getProtocolEditableFlag();
        if (protocolEditableFlag != null) {
            stmt.bindLong(15, protocolEditableFlag.longValue());
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(16, token);
        }

        Number tokenEditableFlag = entity.getTokenEditableFlag();
        if (tokenEditableFlag != null) {
            stmt.bindLong(17, tokenEditableFlag.longValue());
        }

        Number serverID = entity.getServerID();
        if (serverID != null) {
            stmt.bindLong(18, serverID.longValue());
        }

        Number serverType = entity.getServerType();
        if (serverType != null) {
            // serverType has property ordinal 18, so it goes to the last parameter, 19, matching
            // the 19 columns in createTable.
            stmt.bindLong(19, serverType.longValue());
        }

    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Server entity, long rowId) {
        // Copies SQLite's rowid into the entity. Because _id aliases the rowid, the entity's id
        // then equals the stored primary key even when it was null before the insert.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long getKey(Server entity) {
        // A null entity yields a null key instead of throwing, and an entity that has not been
        // inserted also yields null through its unset id.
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
        // Returning true tells greenDAO that update and refresh calls are allowed on Server rows.
        return true;
    }
}
