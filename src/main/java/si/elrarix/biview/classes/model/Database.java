/*
 * Static data-access helpers over greenDAO: each call opens a session through DatabaseHelper with
 * the application instance, builds a query on the relevant DAO and returns entities, ids or id
 * maps. The server helpers seed preset server rows into an empty table and write login details
 * onto the chosen row. The cube helpers find the fact tables, cube items, dimensions, measurements
 * and panels of a cube by joining each table to CubeItem, and translate between the dimension and
 * measurement id columns. The class keeps no state of its own; everything lives in the database.
 */
package si.elrarix.biview.classes.model;

import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import si.elrarix.biview.Application;
import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.FactTable;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.details.Panel;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.database.provider.DAOCubeItem;
import si.elrarix.biview.database.provider.DAODashView;
import si.elrarix.biview.database.provider.DAODimension;
import si.elrarix.biview.database.provider.DAOFactTable;
import si.elrarix.biview.database.provider.DAOMeasurement;
import si.elrarix.biview.database.provider.DAOPanel;
import si.elrarix.biview.database.provider.DAOServer;

public final class Database
{
    /**
     * Private constructor; every member is static.
     */
    private Database() { }

    /**
     * Selects which preset server getFixedServer looks up and preLoadServers seeds; STOOTS and
     * STOOTSBRAZIL resolve to the same host.
     */
    public enum ServerLoad {
        STOOTS,
        STOOTSBRAZIL,
        GLOBALREPORTING,
        OTHER
    }

    /**
     * Looks up the stored server for the preset host and calls preLoadServers when it is not
     * found, then writes the given username and password onto that row and saves it; returns null
     * when no row matches even after that.
     */
    public static Server getFixedServer(ServerLoad serverLoad, String username, String password)
    {
        String host = "";
        Server loginServer = null;
        // OTHER matches no case and keeps the host it started with.
        switch (serverLoad)
        {
            case STOOTS: { host = "server-a.example"; break;}
            case STOOTSBRAZIL: { host = "server-a.example"; break;}
            case GLOBALREPORTING: { host = "server-b.example"; break;}
            default: break;
        }

        DAOSession session = DatabaseHelper.getSession(Application.getInstance().getApplicationContext(), true);
        DAOServer serverDao = session.getServerDao();
        QueryBuilder<Server> qb = serverDao.queryBuilder();
        qb.where(DAOServer.Properties.Host.eq(host));
        Query<Server> query = qb.build();
        List<Server> found = query.list();
        // When several rows share the host, the first one returned is used.
        if (found.size() > 0)
        {
            loginServer = found.get(0);
        }

        // preLoadServers inserts only into an empty table, so the second lookup finds a row only
        // when seeding added this host; a hit replaces whatever preLoadServers returned, and a
        // miss leaves that return value in place.
        if (loginServer == null)
        {
            loginServer = Database.preLoadServers(serverLoad);
            // The builder still holds the host condition, so rebuilding it reruns the same lookup
            // against the table after any inserts.
            query = qb.build();
            found = query.list();
            if (found.size() > 0)
            {
                loginServer = found.get(0);
            }
        }

        // UPDATE DATA (LOGIN INFORMATION)
        if (loginServer != null)
        {
            // The row is updated in place, so the credentials persist for later getDefaultServer
            // or getAllServers calls.
            loginServer.setUsername(username);
            loginServer.setEncryptedPassword(password);
            serverDao.update(loginServer);
        }

        return loginServer;
    }

    // Inserts the preset servers when none are stored; only the Stoots server is returned
    public static Server preLoadServers(ServerLoad server)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAOServer dao = daoSession.getServerDao();

        Server temp;

        // Seeding happens only when the table is empty; with any stored server nothing is inserted
        // and null is returned.
        Server[] servers = Database.getAllServers();
        if (servers != null && servers.length > 0)
        {
            temp = null;
        }
        else
        {
            // This branch inserts one row with the flags shown and keeps it in temp;
            // getFixedServer later overwrites its credentials.
            if (server == ServerLoad.STOOTS || server == ServerLoad.STOOTSBRAZIL)
            {
                String serverHost = "server-a.example";
                temp = new Server(null);
                temp.setHost(serverHost);
                temp.setName("Stoots PRO");
                temp.setPort(81);
                temp.setProtocol("https");
                temp.setToken("CLOUD-SERVER");
                temp.setUsername("");
                temp.setEncryptedPassword("");
                temp.setDefaultFlag(1);
                temp.setEditableFlag(0);
                dao.insert(temp);
            }
            else if (server == ServerLoad.GLOBALREPORTING)
            {
                // GLOBALREPORTING inserts one row with serverType 2 and some fields marked
                // editable, then clears temp so the caller receives null.
                temp = new Server(null);
                temp.setServerID(0);
                temp.setHost("server-b.example");
                temp.setName("BICloud");
                temp.setPort(443);
                temp.setProtocol("https");
                temp.setToken("CLOUD-SERVER");
                temp.setNameEditableFlag(0);
                temp.setHostEditableFlag(0);
                temp.setPortEditableFlag(0);
                temp.setProtocolEditableFlag(1);
                temp.setTokenEditableFlag(0);
                temp.setUsernameEditableFlag(1);
                temp.setPasswordEditableFlag(1);
                temp.setDefaultFlag(1);
                temp.setServerType(2);
                temp.setEditableFlag(0);
                temp.setUsername("demo-user-a");
                temp.setEncryptedPassword("PASSWORD_PLACEHOLDER_A");
                dao.insert(temp);
                temp = null;
            }
            else
            {
                // Any other value inserts two rows, serverID 0 and serverID 1, the second with
                // every editable flag off; null is returned.
                temp = new Server(null);
                temp.setServerID(0);
                temp.setHost("server-b.example");
                temp.setName("BICloud");
                temp.setPort(443);
                temp.setProtocol("https");
                temp.setToken("CLOUD-SERVER");
                temp.setNameEditableFlag(0);
                temp.setHostEditableFlag(0);
                temp.setPortEditableFlag(0);
                temp.setProtocolEditableFlag(1);
                temp.setTokenEditableFlag(0);
                temp.setUsernameEditableFlag(1);
                temp.setPasswordEditableFlag(1);
                temp.setDefaultFlag(1);
                temp.setServerType(2);
                temp.setEditableFlag(0);
                temp.setUsername("demo-user-a");
                temp.setEncryptedPassword("PASSWORD_PLACEHOLDER_A");
                dao.insert(temp);

                Server restTemp = new Server(null);
                restTemp.setServerID(1);
                restTemp.setHost("server-c.example");
                restTemp.setName("Demo Server");
                restTemp.setPort(80);
                restTemp.setProtocol("https");
                restTemp.setToken("DEMO-SERVER");
                restTemp.setUsername("demo-user-b");
                restTemp.setEncryptedPassword("PASSWORD_PLACEHOLDER_B");
                restTemp.setEditableFlag(0);
                restTemp.setUsernameEditableFlag(0);
                restTemp.setPasswordEditableFlag(0);
                restTemp.setNameEditableFlag(0);
                restTemp.setHostEditableFlag(0);
                restTemp.setPortEditableFlag(0);
                restTemp.setTokenEditableFlag(0);
                restTemp.setProtocolEditableFlag(0);
                restTemp.setServerType(2);
                dao.insert(restTemp);
                temp = null;
            }
        }

        return temp;
    }

    /**
     * Returns an empty array rather than null when no server is stored.
     */
    public static Server[] getAllServers()
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAOServer dao = daoSession.getServerDao();
        QueryBuilder queryBuilder = dao.queryBuilder();

        // Loads the rows once and sizes the array from them.
        List<Server> list = queryBuilder.list();
        Server servers[] = new Server[list.size()];
        list.toArray(servers);
        return servers;
    }

    // Get default server and return it to load it
    public static Server getDefaultServer()
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAOServer dao = daoSession.getServerDao();
        QueryBuilder<Server> queryBuilder = dao.queryBuilder();
        queryBuilder.where(DAOServer.Properties.DefaultFlag.eq(1));

        // Prefers the first row flagged default; when none is flagged it falls back to the first
        // stored server, and returns null only when the table is empty.
        if (queryBuilder.list() != null)
        {
            if (queryBuilder.list().size() > 0)
            {
                return queryBuilder.list().get(0);
            }
            else
            {
                queryBuilder = dao.queryBuilder();
                if (queryBuilder.list().size() > 0)
                    return queryBuilder.list().get(0);
            }
        }
        return null;
    }

    /**
     * Joins each fact table row to its CubeItem and keeps the rows whose cube has the given
     * cubeId; an unmatched cube gives an empty array.
     */
    public static FactTable[] getFactTableItems(Number cubeID)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAOFactTable dao = daoSession.getFactTableDao();

        QueryBuilder<FactTable> queryBuilder = dao.queryBuilder();
        Join<FactTable, CubeItem> join = queryBuilder.join(DAOFactTable.Properties.CubeID, CubeItem.class, DAOCubeItem.Properties.Id);
        join.where(DAOCubeItem.Properties.CubeId.eq(cubeID));

        List<FactTable> list = queryBuilder.list();
        FactTable factTable[] = new FactTable[list.size()];
        list.toArray(factTable);
        return factTable;
    }

    /**
     * Same join and filter as getFactTableItems, returned as a mutable ArrayList instead of an
     * array.
     */
    public static ArrayList<FactTable> getFactTableItemsSecond(Number cubeID)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAOFactTable dao = daoSession.getFactTableDao();
        QueryBuilder<FactTable> queryBuilder = dao.queryBuilder();
        Join<FactTable, CubeItem> join = queryBuilder.join(DAOFactTable.Properties.CubeID, CubeItem.class, DAOCubeItem.Properties.Id);
        join.where(DAOCubeItem.Properties.CubeId.eq(cubeID));

        ArrayList<FactTable> resultFactTable = new ArrayList<>();

        resultFactTable.addAll(queryBuilder.list());

        return resultFactTable;
    }

    public static void deleteFactTableItems(Number cubeID)
    {
    }

    /**
     * Matches on the CubeItem's cubeId column, not its primary key, and returns the first match or
     * null.
     */
    public static CubeItem getCubeItem(Number cubeID)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAOCubeItem dao = daoSession.getCubeItemDao();
        QueryBuilder<CubeItem> queryBuilder = dao.queryBuilder();
        queryBuilder.where(DAOCubeItem.Properties.CubeId.eq(cubeID));

        return queryBuilder.list().size() > 0 ? queryBuilder.list().get(0) : null;
    }

    // Returns dID of the dimension with the given dimID in the cube
    public static Number getPositionOfDimension(Number cubeID, Number dDimID)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAODimension dao = daoSession.getDimensionDao();

        QueryBuilder<Dimension> queryBuilder = dao.queryBuilder();
        queryBuilder.where(DAODimension.Properties.DimID.eq(dDimID));
        Join<Dimension, CubeItem> join = queryBuilder.join(DAODimension.Properties.CubeItemId, CubeItem.class, DAOCubeItem.Properties.Id);
        join.where(DAOCubeItem.Properties.CubeId.eq(cubeID));

        // Parameter 0 is the dimension condition on the base table and 1 the cube condition on the
        // join, so both are rebound here to the values they were built with.
        Query<Dimension> query = queryBuilder.build();
        query.setParameter(1, cubeID);
        query.setParameter(0, dDimID);

        List<Dimension> result = query.list();
        return (result != null && result.size() > 0) ? result.get(0).getdID() : null;
    }

    // Returns dimID of the dimension with the given dID in the cube
    public static Number getPositionOfDimensionByDimensionId(Number cubeID, Number dimensionId)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAODimension dao = daoSession.getDimensionDao();

        QueryBuilder<Dimension> queryBuilder = dao.queryBuilder();
        queryBuilder.where(DAODimension.Properties.DID.eq(dimensionId));
        Join<Dimension, CubeItem> join = queryBuilder.join(
                DAODimension.Properties.CubeItemId, CubeItem.class, DAOCubeItem.Properties.Id
        );
        join.where(DAOCubeItem.Properties.CubeId.eq(cubeID));

        // Mirror of getPositionOfDimension: filters on dID, returns dimID, and binds its
        // parameters in the same order.
        Query<Dimension> query = queryBuilder.build();
        query.setParameter(1, cubeID);
        query.setParameter(0, dimensionId);

        List<Dimension> result = query.list();
        return (result != null && result.size() > 0) ? result.get(0).getDimID() : null;
    }

    /**
     * Looks up each pivot dimID in the cube, sorts the found dimensions by dID ascending and
     * returns their dimIDs in that order; ids not found in the cube are dropped, and null is
     * returned if any step throws. For example, pivot [7, 3] whose dimensions have dID 2 and 1
     * comes back as [3, 7].
     */
    public static ArrayList<Number> getSortedPivotDimensions(ArrayList<Number> pivot, Number cubeID)
    {
        ArrayList<Number> resultArray = null;

        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAODimension dao = daoSession.getDimensionDao();

        QueryBuilder<Dimension> queryBuilder = dao.queryBuilder();
        // The DimID condition is parameter 0 and is rebound for each pivot entry below, so the
        // value given here never reaches a query that runs.
        queryBuilder.where(DAODimension.Properties.DimID.eq(0));
        Join<Dimension, CubeItem> join = queryBuilder.join(DAODimension.Properties.CubeItemId, CubeItem.class, DAOCubeItem.Properties.Id);
        join.where(DAOCubeItem.Properties.CubeId.eq(cubeID));
        Query<Dimension> dimensionQuery = null;
        ArrayList<Dimension> dimensionResult = new ArrayList<>();

        try
        {
            for (int i = 0; i < pivot.size(); i++)
            {
                // The query is built once and reused for every pivot entry.
                if (dimensionQuery == null)
                    dimensionQuery = queryBuilder.build();

                // forCurrentThread gives the instance of the built query for the calling thread,
                // on which the parameters are set on each pass.
                Query<Dimension> query = dimensionQuery.forCurrentThread();
                query.setParameter(0, pivot.get(i).intValue());
                query.setParameter(1, cubeID);

                List<Dimension> found = query.list();
                if (found != null && found.size() > 0)
                {
                    dimensionResult.add(found.get(0));
                }
            }

            Collections.sort(dimensionResult, new Comparator<Dimension>() {
                @Override
                public int compare(Dimension obj1, Dimension obj2)
                {
                    // Ascending by dID, compared as ints.
                    return obj1.getdID().intValue() - obj2.getdID().intValue();
                }
            });

            resultArray = new ArrayList<>();
            for (int i = 0; i < dimensionResult.size(); i++)
            {
                // Each result is narrowed to an Integer through intValue, whatever Number type the
                // entity returns.
                resultArray.add(dimensionResult.get(i).getDimID().intValue());
            }
        }
        catch (Exception e)
        {
            // Any failure discards partial results and yields null, so callers must handle null as
            // well as an empty list.
            e.printStackTrace();
            resultArray = null;
        }

        return resultArray;
    }

    // Returns mID of the measurement that belongs to the cube item
    public static Number getPositionOfMeasurement(Number cubeID, Number mID)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAOMeasurement dao = daoSession.getMeasurementDao();

        QueryBuilder<Measurement> queryBuilder = dao.queryBuilder();
        queryBuilder.where(DAOMeasurement.Properties.MId.eq(mID));

        Number mIDResult = null;
        List<Measurement> measurement = queryBuilder.list();
        // Rows are filtered by mID in SQL and by cube in Java: the first whose cubeItemID equals
        // cubeID wins, so the result is that row's mID, or null when none matches.
        for (Measurement m : measurement)
        {
            if (m.getCubeItemID().equals(cubeID))
            {
                mIDResult = m.getmID();
                break;
            }
        }

        return mIDResult;
    }

    // Returns dictionary with all positions of dimension with cubeID
    // Key : dID, Value : dimID
    public static HashMap<Integer, Integer> getDictionaryPositionsOfDimension(Number cubeID)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), false);
        DAODimension dao = daoSession.getDimensionDao();

        QueryBuilder<Dimension> queryBuilder = dao.queryBuilder();
        // Filters on the CubeItemId column directly, with no join to CubeItem.
        queryBuilder.where(DAODimension.Properties.CubeItemId.eq(cubeID));

        List<Dimension> list = queryBuilder.list();
        HashMap<Integer, Integer> dictionary = new HashMap<>();

        for (Dimension item : list)
        {
            // A repeated dID keeps the dimID of the last row read.
            dictionary.put(item.getdID().intValue(), item.getDimID().intValue());
        }
        return dictionary;
    }

    // Returns dictionary with all positions of measurement with cubeItemID
    // Key : mID, Value : measurID
    public static HashMap<Integer,Integer> getDictionaryPositionsOfMeasurement(Number cubeItemID)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), false);
        DAOMeasurement dao = daoSession.getMeasurementDao();

        QueryBuilder<Measurement> queryBuilder = dao.queryBuilder();
        Join<Measurement, CubeItem> join = queryBuilder.join(DAOMeasurement.Properties.CubeItemId, CubeItem.class, DAOCubeItem.Properties.Id);
        // The join compares CubeItem's primary key, so cubeItemID here is that key rather than a
        // cubeId.
        join.where(DAOCubeItem.Properties.Id.eq(cubeItemID));

        List<Measurement> list = queryBuilder.list();
        HashMap<Integer,Integer> resultDictionary = new HashMap<>();

        for (Measurement item : list)
        {
            resultDictionary.put(item.getmID().intValue(), item.getMeasurID().intValue());
        }

        return resultDictionary;
    }

    /**
     * Collects the mID of every measurement whose cube has the given cubeId, in query order and
     * without removing repeats.
     */
    public static ArrayList<Integer> getArrayFactTableMeasurementPosition(Number cubeID)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAOMeasurement dao = daoSession.getMeasurementDao();

        QueryBuilder<Measurement> queryBuilder = dao.queryBuilder();
        Join<Measurement, CubeItem> join = queryBuilder.join(DAOMeasurement.Properties.CubeItemId, CubeItem.class, DAOCubeItem.Properties.Id);
        join.where(DAOCubeItem.Properties.CubeId.eq(cubeID));

        ArrayList<Integer> resultArray = new ArrayList<Integer>();
        List<Measurement> list = queryBuilder.list();
        for (Measurement item : list)
        {
            resultArray.add(item.getmID().intValue());
        }

        return resultArray;
    }

    /**
     * Copies the dictionary's values into a list and sorts it ascending; repeated values stay as
     * separate entries, so values {5, 2, 5} give [2, 5, 5].
     */
    public static ArrayList<Integer> getSortedArrayOfDestinctMeasurementIdsFromDictionary(HashMap<Integer, Integer> measurementDic)
    {
        ArrayList<Integer> allMeasurementsArray = new ArrayList<Integer>();
        allMeasurementsArray.addAll(measurementDic.values());
        List<Integer> distinctMeasurementSet = new ArrayList<Integer>();
        distinctMeasurementSet.addAll(allMeasurementsArray);
        ArrayList<Integer> distinctMeasurementArray = new ArrayList<Integer>(); // Sorted
        distinctMeasurementArray.addAll(distinctMeasurementSet);

        Collections.sort(distinctMeasurementArray, new Comparator<Integer>() {
            @Override
            public int compare(Integer obj1, Integer obj2)
            {
                return obj1 - obj2;
            }
        });

        return distinctMeasurementArray;
    }

    /**
     * Position of mID in that sorted list, which is -1 when the dictionary has no such value; for
     * repeats the first index is returned.
     */
    public static int getFactTableMeasurementPositionInMeasurementDictionary(HashMap<Integer, Integer> measurementDic, int mID)
    {
        ArrayList<Integer> sortedDistinctArray = getSortedArrayOfDestinctMeasurementIdsFromDictionary(measurementDic);
        return sortedDistinctArray.indexOf(mID);
    }

    /**
     * Inverse of the method above: returns the value at the given sorted position, and throws
     * IndexOutOfBoundsException outside 0 to size minus one.
     */
    public static int getMeasurementIdInMeasurementDictionary(HashMap<Integer, Integer> measurementDic, int position)
    {
        ArrayList<Integer> sortedDistinctArray = getSortedArrayOfDestinctMeasurementIdsFromDictionary(measurementDic);
        return sortedDistinctArray.get(position);
    }

    // Returns array of fixed graphs dimensions (ID), for specific cube ID
    public static ArrayList<Integer> getAllGraphsFixDimensions(Number cubeID)
    {
        DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
        DAOPanel dao = daoSession.getPanelDao();

        QueryBuilder<Panel> queryBuilder = dao.queryBuilder();
        // Panels join their DashView, and it the CubeItem. Panels with no fixed dimension are
        // skipped.
        Join joinDashView = queryBuilder.join(DAOPanel.Properties.DashviewId, DashView.class, DAODashView.Properties.Id);
        Join<Panel, CubeItem> join = queryBuilder.join(joinDashView, DAODashView.Properties.CubeItemId, CubeItem.class, DAOCubeItem.Properties.Id);
        join.where(DAOCubeItem.Properties.CubeId.eq(cubeID));

        ArrayList<Integer> resultArray = new ArrayList<Integer>();
        List<Panel> list = queryBuilder.list();
        // Rows come in query order, and repeated fixed dimension ids are not merged.
        for (Panel panel : list)
        {
            if (panel.getFixedDimensionId() != null)
                resultArray.add(panel.getFixedDimensionId().intValue());
        }

        return resultArray;
    }
}
