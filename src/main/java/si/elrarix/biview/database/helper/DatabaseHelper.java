/*
 * Keeps process-wide singletons for the app's SQLite database: one open helper for BiViewDB, one
 * DAOMaster, and at most one read session and one write session, each created lazily under the
 * class lock.
 */
package si.elrarix.biview.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import si.elrarix.biview.database.DAOMaster;

public class DatabaseHelper extends DAOMaster.DevOpenHelper {
	
	private static final String DATABASE_NAME = "BiViewDB";
	private static DatabaseHelper sInstance;
	private static DAOSession sSessionR;
	private static DAOSession sSessionW;
	private static DAOMaster sMaster;

	private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
		
	}

	public static synchronized DatabaseHelper getInstance(Context context){
		if(sInstance == null){
			sInstance = new DatabaseHelper(context, DATABASE_NAME, null);
		}
		return sInstance;
	}
	
	/**
	 * The master is built from the first database passed in; later calls ignore their argument.
	 */
	public static synchronized DAOMaster getMaster(SQLiteDatabase db){
		if(sMaster == null){
			sMaster = new DAOMaster(db);
		}
		return sMaster;
	}
	
	/**
	 * writable must not be null, because unboxing a null Boolean throws.
	 */
	public static synchronized DAOSession getSession(Context context, Boolean writable){
		SQLiteDatabase db;
		if(writable)
			db = getInstance(context).getWritableDatabase();
		else
			db = getInstance(context).getReadableDatabase();
		
		// Each session is created once from the shared master and then returned on every later
		// call.
		if(sSessionW == null && writable)
			sSessionW = getMaster(db).newSession();
		if(sSessionR == null && !writable)
			sSessionR = getMaster(db).newSession();
			
		return writable ? sSessionW : sSessionR;
	}
	
}
