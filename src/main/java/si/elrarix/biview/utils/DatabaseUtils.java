/*
 * Static helpers that read and write the app's greenDAO tables: servers, cube categories, cubes,
 * and each cube's detail rows (cube items, dash views, panels, dimensions, measurements, fact and
 * meta tables). Every method gets a DAOSession from DatabaseHelper.getSession with the Application
 * instance, and the boolean flag it passes differs between methods. Several readers clear that
 * session first so that entities cached from an earlier load are read fresh. Detail rows hang off
 * a CubeItem row, so most queries join to CubeItem by id and the detail delete helpers take a
 * cube-item id. deleteCubeDetailData runs those deletes so that each row goes before the rows its
 * join passes through.
 */
package si.elrarix.biview.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.elrarix.biview.Application;
import si.elrarix.biview.classes.details.CalculationSource;
import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.details.FactTable;
import si.elrarix.biview.classes.details.FactTableMeta;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.details.MetaDimension;
import si.elrarix.biview.classes.details.MetaMeasurement;
import si.elrarix.biview.classes.details.Panel;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.CubeCategory;
import si.elrarix.biview.classes.main.CubeDetails;
import si.elrarix.biview.classes.main.DataHolder;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.helper.DatabaseHelper;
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
import si.elrarix.biview.database.table.DBOCategoryToCube;
import si.elrarix.biview.database.table.DBOCubeDetails;

/**
 * Only a holder of static methods: the constructor is private and no member uses the wrapped
 * context.
 */
public class DatabaseUtils extends ContextWrapper {
	private DatabaseUtils(Context base) {
		super(base);
	}

	public static Dimension[] getDimensions(long cubeId) {
		return getDimensions(cubeId, true);
	}

	/**
	 * Finds the dimensions whose CubeItemId matches the given cube-item id through a join on
	 * CUBE_ITEM. Returns an empty array when there are none, and null if any exception is thrown
	 * along the way.
	 */
	public static Dimension[] getDimensions(long cubeId, boolean limit) {
		Dimension[] arr = null;
		try {
			DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), false);
			DAODimension daoDimension = daoSession.getDimensionDao();
			QueryBuilder<Dimension> qbDimension = daoDimension.queryBuilder();
			Join j = qbDimension.join(DAODimension.Properties.CubeItemId, CubeItem.class, DAOCubeItem.Properties.Id);
			j.where(DAOCubeItem.Properties.Id.eq(cubeId));
			Query<Dimension> q = qbDimension.build();
			// The join's eq condition is the query's first bound parameter, so this rebinds index
			// 0 to the same cubeId before listing.
			q.setParameter(0, cubeId);
			List<Dimension> dimensions = q.list();
			ArrayList<Dimension> tempList = new ArrayList<Dimension>();
			tempList.addAll(dimensions);
			arr = tempList.toArray(new Dimension[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}

	public static Measurement[] getMeasurements(long cubeId) {
		return getMeasurements(cubeId, true);
	}

	/**
	 * Works like getDimensions: measurements are joined to CUBE_ITEM by CubeItemId and filtered on
	 * the cube-item id. The result is an empty array when nothing matches and null after any
	 * exception.
	 */
	public static Measurement[] getMeasurements(long cubeId, boolean limit) {
		Measurement[] arr = null;
		try {
			DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), false);
			DAOMeasurement daoMeasurement = daoSession.getMeasurementDao();
			QueryBuilder<Measurement> qbMeasurement = daoMeasurement.queryBuilder();
			Join j = qbMeasurement.join(DAOMeasurement.Properties.CubeItemId, CubeItem.class,
					DAOCubeItem.Properties.Id);
			j.where(DAOCubeItem.Properties.Id.eq(cubeId));
			Query<Measurement> q = qbMeasurement.build();
			q.setParameter(0, cubeId);
			List<Measurement> dimensions = q.list();
			arr = new Measurement[dimensions.size()];
			dimensions.toArray(arr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * Unlike getDimensions, the argument here is a cube id, because the filter is on
	 * CubeItem.CubeId, not CubeItem.Id. Returns null when no dash view matches.
	 */
	public static DashView getDashView(long cubeId) {
		DashView dashView = null;
		try {
			DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
			DAODashView daoDashView = daoSession.getDashViewDao();
			QueryBuilder<DashView> qbDashView = daoDashView.queryBuilder();

			Join j = qbDashView.join(DAODashView.Properties.CubeItemId, CubeItem.class, DAOCubeItem.Properties.Id);
			j.where(DAOCubeItem.Properties.CubeId.eq(cubeId));

			// unique() throws DaoException when more than one row matches; the catch below then
			// leaves dashView null.
			dashView = qbDashView.unique();
		} catch (DaoException de) {
			de.printStackTrace();
		}
		return dashView;
	}

	/**
	 * Takes a cube id despite the parameter name, since it filters CubeItem.CubeId. It returns the
	 * first matching item in query order, or null.
	 */
	public static CubeItem getCubeItem(Context context, long IdCubeItem) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCubeItem daoCubeItem = daoSession.getCubeItemDao();
		QueryBuilder<CubeItem> qbCubeItem = daoCubeItem.queryBuilder();
		List<CubeItem> cubeItemsList = qbCubeItem.where(DAOCubeItem.Properties.CubeId.eq(IdCubeItem)).list();
		CubeItem cubeItem = null;
		if (cubeItemsList != null && cubeItemsList.size() > 0) {
			cubeItem = cubeItemsList.get(0);
		}
		return cubeItem;
	}

	/**
	 * Joins CUBE_ITEM to CUBE on CubeId and keeps only the given cube's items. Returns an item
	 * only when exactly one exists; zero or two or more both give null.
	 */
	public static CubeItem getCubeItem(long IdCube) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCubeItem daoCubeItem = daoSession.getCubeItemDao();
		QueryBuilder<CubeItem> qbCube = daoCubeItem.queryBuilder();
		Join j = qbCube.join(DAOCubeItem.Properties.CubeId, Cube.class, DAOCube.Properties.Id);
		j.where(DAOCube.Properties.Id.eq(IdCube));
		Query<CubeItem> queryCube = qbCube.build();
		List<CubeItem> cubeItems = queryCube != null ? queryCube.list() : null;
		if (cubeItems != null && cubeItems.size() == 1) {
			return cubeItems.get(0);
		}
		return null;
	}

	/**
	 * The argument is matched against DashView.CubeItemId, so it is a cube-item id. The result is
	 * null, never an empty list, when the cube has no panels.
	 */
	public static List<Panel> getPanels(long IdCube) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), false);
		// The write session stores each load's KPI values, and panel ids are reused after a
		// reload: what this session cached would be an older load's panel.
		daoSession.clear();
		DAOPanel daoPanel = daoSession.getPanelDao();
		QueryBuilder<Panel> qbPanel = daoPanel.queryBuilder();
		Join j = qbPanel.join(DAOPanel.Properties.DashviewId, DashView.class, DAODashView.Properties.Id);
		j.where(DAODashView.Properties.CubeItemId.eq(IdCube));
		Query<Panel> queryCube = qbPanel.build();

		if (queryCube != null && queryCube.list().isEmpty() == false) {
			// list() runs the query again here, so the returned list is a second, separate result.
			return queryCube.list();
		}
		return null;

	}

	public static Cube getSelectedCube(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCube daoCube = daoSession.getCubeDao();
		QueryBuilder<Cube> qb = daoCube.queryBuilder();
		qb.where(DAOCube.Properties.Id.eq(cubeID));
		List<Cube> cubes = qb.list();
		if (cubes.size() > 0) {
			return cubes.get(0);
		}
		return null;
	}

	/**
	 * Builds a DataHolder of the server's cubes, each paired with its category. A cube with no
	 * category is skipped. The method returns null, not an empty holder, when the server has no
	 * categorised cubes.
	 */
	public static DataHolder getCubes(Context context, long serverId) {
		DataHolder output = null;
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), false);
		// Cleared so that cubes, categories and links edited through other sessions are read from
		// the database, not from this session's cache.
		daoSession.clear();
		DAOCube daoCube = daoSession.getCubeDao();
		QueryBuilder<Cube> qbCubes = daoCube.queryBuilder();
		qbCubes.where(DAOCube.Properties.ServerId.eq(serverId));
		Query<Cube> qCubes = qbCubes.build();
		qCubes.setParameter(0, serverId);
		List<Cube> cubeList = qCubes.list();

		if (cubeList != null) {
			CubeCategory cubeCategory = null;
			int cubeCategoryType = 0;
			
			for (Cube dbocube : cubeList) {
				
				Long cubeCategoryId = null;
				// Defaults kept when the cube has no category; cubeCategoryTitle stays null and
				// the cube is then left out below.
				float cubeCategoryPosition = -1;
				String cubeCategoryTitle = null;

				Long cubeId = dbocube.getId();
				String cubeTitle = dbocube.getTitle();
				int cubeType = dbocube.getType();
				Long cubeServerID = serverId;
				Long cubeDownloadDateLong = dbocube.getDownlodedDate() == null ? null : dbocube.getDownlodedDate()
						.getTime();
				// Unlike the download date, the update date has no null check, so every stored
				// cube needs one.
				Long cubeUpdateDateLong = dbocube.getUpdateDate().getTime();
				
				if (dbocube.getCubeCategory() != null) {
					cubeCategoryId = dbocube.getCubeCategory().getId();
					cubeCategoryTitle = dbocube.getCubeCategory().getTitle();
					cubeCategoryType = dbocube.getCubeCategory().getType().intValue();
					cubeCategoryPosition = dbocube.getCubeCategory().getPosition().floatValue();
				}
				// The cube's place in its category is kept on its CATEGORY_TO_CUBE row.
				float cubePosition = 0;
				// Example: a cube in category 5 whose link row has position 2.0 gets cubePosition
				// 2.0. Without a link row, or with a null position, it stays 0.
				if (cubeCategoryId != null) {
					List<DBOCategoryToCube> links = daoSession.getCategoryToCubeDao().queryBuilder().where(
							DAOCategoryToCube.Properties.CubeId.eq(cubeId),
							DAOCategoryToCube.Properties.CategoryId.eq(cubeCategoryId)).limit(1).list();
					if (!links.isEmpty() && links.get(0).getPosition() != null) {
						cubePosition = links.get(0).getPosition().floatValue();
					}
				}

				if (cubeCategoryId != null) {
					// The previous iteration's CubeCategory object is reused unless this check
					// finds a different id, so neighbouring cubes can share one category instance.
					if (cubeCategory == null || cubeCategory.getId() != cubeCategoryId) {
						cubeCategory = new CubeCategory(cubeCategoryId, serverId, cubeCategoryTitle, cubeCategoryType,
								cubeCategoryPosition);
					}
				}

				Cube cube = null;
				if (cubeId != null && cubeServerID != null) {
					Date cubeDownloadDate = cubeDownloadDateLong == null ? null : new Date(cubeDownloadDateLong);
					Date cubeUpdateDate = new Date(cubeUpdateDateLong);
					// The rebuilt Cube takes its position from the link row and its category id
					// from the loaded category, not from the stored cube's own columns.
					cube = new Cube(cubeId, dbocube.getCubeDetails_Id(), cubeCategoryId, cubeId, 0, cubeDownloadDate,
							cubePosition, cubeTitle, cubeType, cubeUpdateDate, serverId, dbocube.getCubeServerId(),
							dbocube.getSourceType(), dbocube.getPanelCount());
				}

				// Only cubes that belong to a category are collected
				if (cubeCategoryId != null) {
					// The holder is created lazily, on the first categorised cube only.
					if (output == null) {
						output = new DataHolder();
					}
					output.addCube(cube, cubeCategory);
				}

			}
		}
		return output;
	}

	/**
	 * Reads every SERVER row with a raw cursor. The result is an empty list, never null, when
	 * there are none or a DaoException occurs.
	 */
	public static ArrayList<Server> getServers(Context context) {
		ArrayList<Server> serverList = new ArrayList<Server>();
		try {

			DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), false);
			DAOServer daoServer = daoSession.getServerDao();
			String table = daoServer.getTablename();
			String[] selectionArgs = null;
			String selection = null;
			Cursor cur = daoSession.getDatabase().query(table, daoServer.getAllColumns(), selection, selectionArgs, null,
					null, null);
			if (cur != null) {
				try {
					// move(1) steps from before the first row to each row in turn and returns
					// false past the last one, so an empty cursor never enters the loop.
					while (cur.move(1)) {
						// The indices 0 to 18 follow the order of getAllColumns(), which must
						// match the order of the Server constructor's parameters.
						Server server = new Server(cur.getLong(0), cur.getInt(1), cur.getInt(2), cur.getString(3),
								cur.getInt(4), cur.getString(5), cur.getInt(6), cur.getString(7), cur.getInt(8),
								cur.getBlob(9), cur.getInt(10), cur.getInt(11), cur.getInt(12), cur.getString(13),
								cur.getInt(14), cur.getString(15), cur.getInt(16), cur.getInt(17), cur.getInt(18));
						serverList.add(server);
					}
				} catch (DaoException e) {
					e.printStackTrace();
				} finally {
					// Closed in finally so the cursor is released even when building a Server
					// throws.
					cur.close();
				}
			}
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return serverList;
	}

	/**
	 * Returns the static server for static ids, otherwise the stored server with the given id.
	 */
	public static Server getServer(Context context, long serverID) {
		Server server = null;

		if (Server.isStaticServer(serverID)) {
			// Static servers are answered without touching the database.
			server = Server.getServer(serverID);
		} else {

			DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
			DAOServer daoServer = daoSession.getServerDao();

			QueryBuilder<Server> qb = daoServer.queryBuilder();

			qb.where(DAOServer.Properties.Id.eq(serverID));

			// unique() gives null when no row has this id.
			server = qb.unique();

		}
		return server;
	}

	/**
	 * Inserts a new active server and always returns true; a failing insert throws instead of
	 * returning false.
	 */
	public static boolean insertServer(Context context, String strName, String strUrl, int portNumber,
			String strContext, String strUsername, String strPassword, String token, boolean isHttps) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOServer daoServer = daoSession.getServerDao();

		String strProtocol = isHttps ? "https" : "http";
		int intActive = 1;

		// The password goes through Server.encryptPassword before it is stored, and the protocol
		// string comes from isHttps ("https" or "http").
		Server server = new Server(null, 1, 1, strUrl, 1, strName, 1, strUsername, 1,
				Server.encryptPassword(strPassword), intActive, portNumber, 1, strProtocol, 1, token, 1, 0,
				Server.ServerType.SERVER_HEALTH.ordinal());
		daoServer.insert(server);
		return true;
	}

	/**
	 * Overwrites only the username and password of an already loaded server and writes the row
	 * back. Returns false, touching nothing, when oldServer is null.
	 */
	public static boolean updateServer(Server oldServer, String userName, String strPassword) {
		boolean inserted = false;
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOServer daoServer = daoSession.getServerDao();
		if (oldServer != null) {

			oldServer.setUsername(userName);
			oldServer.setEncryptedPassword(strPassword);
			daoServer.update(oldServer);
			inserted = true;
		} else {
			inserted = false;
		}
		return inserted;
	}

	/**
	 * Loads the server by id and rewrites its name, host, port, token, credentials and protocol.
	 * Returns false when no row has that id.
	 */
	public static boolean updateServer(Context context, long id, String strName, String strUrl, int portNumber,
			String strContext, String strUsername, String strPassword, String token, boolean isHttps) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOServer daoServer = daoSession.getServerDao();
		boolean inserted = false;
		String strProtocol = isHttps ? "https" : "http";

		Server server = daoServer._queryServer(id);
		if (server != null) {
			server.setName(strName);

			server.setHost(strUrl);
			server.setPort(portNumber);
			server.setToken(token);

			server.setUsername(strUsername);
			server.setEncryptedPassword(strPassword);
			server.setProtocol(strProtocol);

			daoServer.update(server);
			inserted = true;
		} else {
			inserted = false;
		}
		return inserted;
	}

	/**
	 * Deletes by primary key and always returns true, whether or not a row existed.
	 */
	public static boolean deleteServer(Context context, long id) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOServer daoServer = daoSession.getServerDao();
		daoServer.deleteByKey(id);
		return true;
	}

	/**
	 * Inserts a category with the given title, server, position and type. Returns the id that
	 * insert assigns to the new entity.
	 */
	public static long insertCategory(Context context, String strNewCategoryName, long serverId,
			float intCategoryPosition, int type) {

		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCubeCategory daoCubeCategory = daoSession.getCubeCategoryDao();
		CubeCategory cubeCategory = new CubeCategory(null, serverId, null, null, intCategoryPosition, null,
				strNewCategoryName, type, null, null);

		daoCubeCategory.insert(cubeCategory);

		return cubeCategory.getId();
	}

	/**
	 * The categoryId must exist: load returns null for a missing key and the setters below would
	 * then throw.
	 */
	public static boolean updateCategory(Context context, long categoryId, String strCategoryTitle, long serverID,
			float intCategoryPosition) {

		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCubeCategory daoCubeCategory = daoSession.getCubeCategoryDao();
		// The stored row is loaded, so the fields not set below (type, lock...) keep their values.
		CubeCategory cubeCategory = daoCubeCategory.load(categoryId);
		cubeCategory.setTitle(strCategoryTitle);
		cubeCategory.setServer_id(serverID);
		cubeCategory.setPosition(intCategoryPosition);
		daoCubeCategory.update(cubeCategory);

		return true;

	}

	/**
	 * Builds an entity holding only the id, because delete needs nothing but the key.
	 */
	public static boolean deleteCategory(Context context, long categoryID) {

		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCubeCategory daoCubeCategory = daoSession.getCubeCategoryDao();
		CubeCategory cubeCategory = new CubeCategory(categoryID);
		daoCubeCategory.delete(cubeCategory);

		return true;

	}

	/**
	 * Finds the cube whose CATEGORY_TO_CUBE link has this server, category and position; the join
	 * matches the link's CubeId against the cube's primary key. Returns null when nothing matches,
	 * and unique() throws if two links share that slot.
	 */
	public static Cube loadCube(Context context, long serverID, long categoryID, long position) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCube daoCube = daoSession.getCubeDao();
		QueryBuilder<Cube> qb = daoCube.queryBuilder();
		Join j = qb.join(DBOCategoryToCube.class, DAOCategoryToCube.Properties.CubeId);
		j.where(DAOCategoryToCube.Properties.ServerId.eq(serverID),
				DAOCategoryToCube.Properties.CategoryId.eq(categoryID),
				DAOCategoryToCube.Properties.Position.eq(position));
		Cube cube = qb.unique();

		return cube;
	}

	/**
	 * Creates a cube from a dash view, then its CubeDetails row. Returns the new cube id, or -1
	 * when dashView is null.
	 */
	public static long insertCube(Context context, long serverID, DashView dashView) {
		long cubeID = -1;
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCube daoCube = daoSession.getCubeDao();

		if (dashView != null) {
			Cube cube = new Cube(null, null, null, 0, dashView.billable.ordinal(), null, null, dashView.name,
					dashView.type.ordinal(), new Date(dashView.updated), serverID, dashView.getId(),
					dashView.sourceType, dashView.panelCount);
			// The cube must be inserted first: insertCubeDetails needs its generated id, both for
			// the details row and to find the cube again.
			daoCube.insert(cube);
			cubeID = cube.getId();
			insertCubeDetails(context, dashView, cubeID);
		}

		return cubeID;
	}

	public static void updateCubeDate(Cube cube) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCube daoCube = daoSession.getCubeDao();
		// Stamps the cube with the current time as its download date.
		cube.setDownlodedDate(new Date(System.currentTimeMillis()));
		daoCube.update(cube);
	}

	/**
	 * Takes a cube-item id: the join finds the cube whose id equals that item's CubeId. It updates
	 * the first match and does nothing when there is none.
	 */
	public static void updateCubeDownloadDate(Long cubeItemID, Date date) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCube daoCube = daoSession.getCubeDao();
		QueryBuilder<Cube> qb = daoCube.queryBuilder();
		Join j = qb.join(CubeItem.class, DAOCubeItem.Properties.CubeId);
		j.where(DAOCubeItem.Properties.Id.eq(cubeItemID));
		List<Cube> cubes = qb.list();
		if (cubes.size() > 0) {
			Cube c = cubes.get(0);
			c.setDownlodedDate(date);
			daoCube.update(c);
		}
	}

	/**
	 * Inserts the description row for a cube, then writes its id back into the cube's
	 * CubeDetails_Id column. On a DaoException it returns whatever was built before the failure,
	 * which may be null or an unlinked row.
	 */
	public static DBOCubeDetails insertCubeDetails(Context context, DashView dashView, long cubeID) {
		CubeDetails cubeDetails = null;
		try {
			DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
			DAOCubeDetails daoCubeDetails = daoSession.getCubeDetailsDao();
			cubeDetails = new CubeDetails(null, cubeID, dashView.description);
			daoCubeDetails.insert(cubeDetails);

			long cubeID_Details = cubeDetails.getId();

			// Update of Cube
			DAOCube daoCube = daoSession.getCubeDao();
			QueryBuilder<Cube> qb = daoCube.queryBuilder();
			qb.where(DAOCube.Properties.Id.eq(cubeID));

			Cube cube = qb.unique();
			cube.setCubeDetails_Id(cubeID_Details);
			daoCube.update(cube);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return cubeDetails;
	}

	/**
	 * Inserts one category-to-cube link. The return value is -1 in every case; the new row's id is
	 * not passed back.
	 */
	public static long insertCategoryToCube(Context context, long serverID, long categoryID, long cubeID, float position) {
		long category_cube_id = -1;
		try {
			DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
			DAOCategoryToCube daoCategoryToCube = daoSession.getCategoryToCubeDao();
			DBOCategoryToCube ctc = new DBOCategoryToCube(null, categoryID, cubeID, serverID, position);
			daoCategoryToCube.insert(ctc);
		} catch (DaoException e) {
			try {
				e.printStackTrace();
			} catch (DaoException de) {
				de.printStackTrace();
			}
		}
		return category_cube_id;
	}

	public static long insertCubeItem(long cubeID) {
		long itemCubeId = -1;
		try {
			DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
			DAOCubeItem daoCubeItems = daoSession.getCubeItemDao();
			CubeItem cubeItem = new CubeItem(null, cubeID);
			// insert returns the new row id, which becomes the result; it stays -1 if a
			// DaoException is caught.
			itemCubeId = daoCubeItems.insert(cubeItem);
		} catch (DaoException e) {
			try {
				e.printStackTrace();
			} catch (DaoException de) {
				de.printStackTrace();
			}
		}
		return itemCubeId;
	}

	/**
	 * Deletes through the raw database with bound arguments, so every link row matching the cube
	 * and category pair is removed, duplicates included.
	 */
	public static void deleteCategoryToCube(Context context, long cubeId, long categoryId) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCategoryToCube daoCategoryToCube = daoSession.getCategoryToCubeDao();
		String table = daoCategoryToCube.getTablename();
		String sel = DAOCategoryToCube.Properties.CubeId.columnName + "=? AND "
				+ DAOCategoryToCube.Properties.CategoryId.columnName + "=?";
		String[] selArg = new String[] { String.valueOf(cubeId), String.valueOf(categoryId) };
		daoSession.getDatabase().delete(table, sel, selArg);
	}

	/**
	 * Deletes the cubes, categories and category-to-cube links of the server.
	 * 
	 * @param context
	 * @param serverID
	 * @param deleteCustomCategoryAndCubes
	 *            nothing is deleted unless this is set.
	 */
	public static void deleteCategoriesCubes(Context context, long serverID, boolean deleteCustomCategoryAndCubes) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		if (deleteCustomCategoryAndCubes) {
			String sel_cube = DAOCube.Properties.ServerId.columnName + "=?";
			String sel_category = DAOCubeCategory.Properties.Server_ID.columnName + "=?";
			String sel_category_to_cube = DAOCategoryToCube.Properties.ServerId.columnName + "=?";
			String[] sel_arg = new String[] { String.valueOf(serverID) };

			// The three deletes share one transaction, so the cube, category and link deletions
			// are committed together.
			daoSession.getDatabase().beginTransaction();
			daoSession.getDatabase().delete("CUBE", sel_cube, sel_arg);
			daoSession.getDatabase().delete("CUBECATEGORY", sel_category, sel_arg);
			daoSession.getDatabase().delete("CATEGORY_TO_CUBE", sel_category_to_cube, sel_arg);
			daoSession.getDatabase().setTransactionSuccessful();
			daoSession.getDatabase().endTransaction();
		}
	}

	/**
	 * The argument is a cube-item id. Panels are found through two joins, PANEL to DASH_VIEW to
	 * CUBE_ITEM, so the dash views must still exist when this runs.
	 */
	public static void deleteCubePanels(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOPanel daoPanel = daoSession.getPanelDao();

		try {

			QueryBuilder<Panel> qb = daoPanel.queryBuilder();

			Join joinDashVie = qb.join(DAOPanel.Properties.DashviewId, DashView.class, DAODashView.Properties.Id);
			Join joinCubeItem = qb.join(joinDashVie, DAODashView.Properties.CubeItemId, CubeItem.class,
					DAOCubeItem.Properties.Id);

			joinCubeItem.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<Panel> toBeDeleted = qb.list();
			// deleteInTx removes the whole list in one transaction; an empty list deletes nothing.
			daoPanel.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public static void deleteCubeDimensions(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAODimension daoDimension = daoSession.getDimensionDao();
		
		try {
			QueryBuilder<Dimension> qb = daoDimension.queryBuilder();
			Join joinCubeItem = qb.join(DAODimension.Properties.CubeItemId, CubeItem.class,
					DAOCubeItem.Properties.Id);
		
			joinCubeItem.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<Dimension> toBeDeleted = qb.list();
			daoDimension.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public static void deleteCubeDimensionItems(long cubeID) {
		
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAODimensionItem daoDimensionItem = daoSession.getDimensionItemDao();
		try {
			QueryBuilder<DimensionItem> qb = daoDimensionItem.queryBuilder();
			
			// Dimension items carry no cube-item id of their own, so the path runs through their
			// dimension; their dimensions must still exist.
			Join joinDimesion = qb.join(DAODimensionItem.Properties.DimensionId, Dimension.class,
					DAODimension.Properties.Id);
			Join joinCubeItem = qb.join(joinDimesion, DAODimension.Properties.CubeItemId, CubeItem.class,
					DAOCubeItem.Properties.Id);
			joinCubeItem.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<DimensionItem> toBeDeleted = qb.list();
			daoDimensionItem.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public static void deleteCubeMeasurements(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOMeasurement daoMeasurement = daoSession.getMeasurementDao();
		
		try {
			QueryBuilder<Measurement> qb = daoMeasurement.queryBuilder();
			Join joinCubeItem = qb.join(DAOMeasurement.Properties.CubeItemId, CubeItem.class,
					DAOCubeItem.Properties.Id);
			joinCubeItem.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<Measurement> toBeDeleted = qb.list();
			daoMeasurement.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public static void deleteCubeFactData(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOFactTable daoFactTable = daoSession.getFactTableDao();
		try {
			QueryBuilder<FactTable> qb = daoFactTable.queryBuilder();
			// Fact rows link to the cube item through their CubeID property, matched against
			// CubeItem.Id.
			Join joinCubeItem = qb.join(DAOFactTable.Properties.CubeID, CubeItem.class, DAOCubeItem.Properties.Id);
			joinCubeItem.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<FactTable> toBeDeleted = qb.list();
			daoFactTable.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public static void deleteCubeFactMetaData(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOFactTableMeta daoFactTableMeta = daoSession.getFactTableMetaDao();

		try {
			QueryBuilder<FactTableMeta> qb = daoFactTableMeta.queryBuilder();
			Join joinCubeItem = qb.join(DAOFactTableMeta.Properties.CubeItemId, CubeItem.class,
					DAOCubeItem.Properties.Id);
			joinCubeItem.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<FactTableMeta> toBeDeleted = qb.list();
			daoFactTableMeta.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public static void deleteCubeMetaDimensionData(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOMetaDimension daoMetaDimension = daoSession.getMetaDimensionDao();

		try {
			QueryBuilder<MetaDimension> qb = daoMetaDimension.queryBuilder();
			Join joinCubeItem = qb.join(DAOMetaDimension.Properties.CubeItemId, CubeItem.class,
					DAOCubeItem.Properties.Id);
			joinCubeItem.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<MetaDimension> toBeDeleted = qb.list();
			daoMetaDimension.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public static void deleteCubeMetaMeasurementData(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOMetaMeasurement daoMetaMeasurement = daoSession.getMetaMeasurementDao();

		try {
			QueryBuilder<MetaMeasurement> qb = daoMetaMeasurement.queryBuilder();
			Join joinCubeItem = qb.join(DAOMetaMeasurement.Properties.CubeItemId, CubeItem.class,
					DAOCubeItem.Properties.Id);
			joinCubeItem.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<MetaMeasurement> toBeDeleted = qb.list();
			daoMetaMeasurement.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public static void deleteCubeCalculationSourceData(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCalculationSource daoCalculationSource = daoSession.getCalculationSourceDao();

		try {
			QueryBuilder<CalculationSource> qb = daoCalculationSource.queryBuilder();
			// Calculation sources reach the cube item through their measurement, so this has to
			// run before the measurements are deleted.
			Join joinMeasurment = qb.join(DAOCalculationSource.Properties.MeasurementId, Measurement.class,
					DAOMeasurement.Properties.Id);
			Join joinCubeItem = qb.join(joinMeasurment, DAOMeasurement.Properties.CubeItemId, CubeItem.class,
					DAOCubeItem.Properties.Id);
			joinCubeItem.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<CalculationSource> toBeDeleted = qb.list();
			daoCalculationSource.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public static void deleteCubeDashView(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAODashView daoDashView = daoSession.getDashViewDao();

		try {
			QueryBuilder<DashView> qb = daoDashView.queryBuilder();
			Join joinCubeItem = qb.join(DAODashView.Properties.CubeItemId, CubeItem.class,
					DAOCubeItem.Properties.Id);
			joinCubeItem.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<DashView> toBeDeleted = qb.list();
			daoDashView.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the cube item with this id. Every other detail helper joins through this row, so it
	 * is removed last.
	 */
	public static void deleteCubeItem(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCubeItem daoCubeItem = daoSession.getCubeItemDao();
		try {
			QueryBuilder<CubeItem> qb = daoCubeItem.queryBuilder();
			qb.where(DAOCubeItem.Properties.Id.eq(cubeID));
			List<CubeItem> toBeDeleted = qb.list();
			daoCubeItem.deleteInTx(toBeDeleted);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public static void deleteServers() {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOServer daoServer = daoSession.getServerDao();
		daoServer.deleteAll();
	}

	/**
	 * A negative id deletes every cube, a positive id deletes that one cube, and 0 deletes
	 * nothing.
	 */
	public static void deleteCube(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCube daoCube = daoSession.getCubeDao();
		if (cubeID < 0) {
			daoCube.deleteAll();
		} else if (cubeID > 0) {
			daoCube.deleteByKey(cubeID);
		}
	}

	/**
	 * Empties every cube, category, link and detail table regardless of the argument, then clears
	 * the session so no deleted entity can still be served from its cache.
	 */
	public static void deleteCubeData(long cubeID) {
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		DAOCategoryToCube daoCategoryToCube = daoSession.getCategoryToCubeDao();
		daoCategoryToCube.deleteAll();
		DAOCubeCategory daoCubeCategory = daoSession.getCubeCategoryDao();
		daoCubeCategory.deleteAll();
		DAOCube daoCube = daoSession.getCubeDao();
		daoCube.deleteAll();
		DAOCubeDetails daoCubeDetails = daoSession.getCubeDetailsDao();
		daoCubeDetails.deleteAll();
		DAOCubeItem daoCubeItem = daoSession.getCubeItemDao();
		daoCubeItem.deleteAll();
		DAODashView daoDashView = daoSession.getDashViewDao();
		daoDashView.deleteAll();
		DAODimension daoDimension = daoSession.getDimensionDao();
		daoDimension.deleteAll();
		DAODimensionItem daoDimensionItem = daoSession.getDimensionItemDao();
		daoDimensionItem.deleteAll();
		DAOFactTable daoFactTable = daoSession.getFactTableDao();
		daoFactTable.deleteAll();
		DAOMeasurement daoMeasurement = daoSession.getMeasurementDao();
		daoMeasurement.deleteAll();
		DAOMetaMeasurement daoMetaMeasurement = daoSession.getMetaMeasurementDao();
		daoMetaMeasurement.deleteAll();
		DAOMetaDimension daoMetaDimension = daoSession.getMetaDimensionDao();
		daoMetaDimension.deleteAll();
		DAOCalculationSource daoCalculationSource = daoSession.getCalculationSourceDao();
		daoCalculationSource.deleteAll();
		DAOFactTableMeta daoFactTableMeta = daoSession.getFactTableMetaDao();
		daoFactTableMeta.deleteAll();
		DAOPanel daoPanel = daoSession.getPanelDao();
		daoPanel.deleteAll();

		daoSession.clear();
	}

	/**
	 * The order matters: panels before dash views, dimension items before dimensions, calculation
	 * sources before measurements, and the cube item last, since each delete finds its rows by
	 * joining through the tables that are deleted after it.
	 */
	public static void deleteCubeDetailData(long cubeID) {
		deleteCubePanels(cubeID);
		deleteCubeFactData(cubeID);
		deleteCubeDashView(cubeID);
		deleteCubeFactMetaData(cubeID);
		deleteCubeMetaDimensionData(cubeID);
		deleteCubeMetaMeasurementData(cubeID);
		deleteCubeCalculationSourceData(cubeID);
		deleteCubeDimensionItems(cubeID);
		deleteCubeDimensions(cubeID);
		deleteCubeMeasurements(cubeID);
		deleteCubeItem(cubeID);

		// Cleared afterwards so later reads do not return entities this session cached before the
		// deletes.
		DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
		daoSession.clear();
	}
}
