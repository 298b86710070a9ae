/*
 * Round-trips the app's storage against the running test server. setUp logs in, and each fetch
 * goes through WebServiceHelper with that session, so the app's parsers write the JSON into the
 * database. The tests then read it back through DatabaseUtils, Database or the greenDAO sessions.
 * loadList has to run before loadDashView, since cube ids come from the stored dashboard list and
 * each dash view goes into a new cube item of one of those cubes. The fact rows are parsed into
 * that same item, after its layout has been stored.
 */
package si.elrarix.biview.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import si.elrarix.biview.Application;
import si.elrarix.biview.StandIn;
import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.details.FactTable;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.details.Panel;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.CubeCategory;
import si.elrarix.biview.classes.main.DataHolder;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.classes.model.Database;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.interfaces.AsyncTaskInterface;
import si.elrarix.biview.webservice.http.WebServiceHelper;
import si.elrarix.biview.webservice.json.DashViewDataParser;
import si.elrarix.biview.webservice.json.DashViewParser;
import si.elrarix.biview.webservice.json.DashboardListParser;

/**
 * What the app stores, read back through its own data layer (DatabaseUtils, Database, greenDAO) on Robolectric's
 * SQLite. The parsers get the stand-in server's answers, fetched as the app fetches them (LoginUtils, WebServiceHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

    /** The parsers only report progress to it; nothing is cancelled. */
    private static final AsyncTaskInterface TASK = new AsyncTaskInterface() {
        public boolean publishProgres(JsonParser jp) { return false; }
        public boolean publishProgres(JsonParser jp, String errorMSg) { return false; }
        public boolean isCanceled() { return false; }
    };

    private final Application app = Application.getInstance();
    private Server srv;
    private String session;

    @Before
    public void setUp() {
        StandIn.freshDatabase();
        srv = StandIn.addServer("Stand-in", StandIn.USER, StandIn.PASSWORD);
        // The one session, reused by every fetch of the test.
        session = LoginUtils.getLoginSessionID(srv).sessionID;
    }

    private JsonParser get(URL url) throws Exception {
        // Opens the HTTP response body as a Jackson streaming parser, which the app's parsers
        // consume token by token.
        return new JsonFactory().createJsonParser(WebServiceHelper.httpGet(url, session).getInputStream());
    }

    /** BimoGetDashboardList, stored by DashboardListParser and read back as DashboardTask does. */
    private DataHolder loadList() throws Exception {
        // The URL is built from the stored server's host and port with the "http" scheme, and the
        // result is stored under that server's id.
        DashboardListParser.parse(get(WebServiceHelper.getDashboardListUrl(srv.getHost(), srv.getPort(), "http")),
                app, srv.getId());
        return DatabaseUtils.getCubes(app, srv.getId());
    }

    /**
     * A category is iterable over its cubes; this copies them into a list so they can be read by
     * index and counted.
     */
    private static List<Cube> cubes(CubeCategory category) {
        List<Cube> cubes = new ArrayList<>();
        for (Cube cube : category) {
            cubes.add(cube);
        }
        return cubes;
    }

    /**
     * Maps a server-side dash view id to the local cube id by scanning every category. When no
     * cube matches, it throws AssertionError naming the id, so the test fails with that id.
     */
    private static long cubeOf(DataHolder list, long dashViewId) {
        for (int i = 0; i < list.listSize(); i++) {
            for (Cube cube : cubes(list.getCategory(i))) {
                if (cube.getCubeServerId() == dashViewId) {
                    return cube.getId();
                }
            }
        }
        throw new AssertionError("no cube " + dashViewId);
    }

    /** BimoGetDashView into a new cube item, as LoadDetailsDataTask.getDashView does; returns the item's id. */
    private long loadDashView(long cubeId, int dashViewId) throws Exception {
        // The cube item is created first, so the parser has an item id to attach the layout to.
        long item = DatabaseUtils.insertCubeItem(cubeId);
        DashViewParser.parse(TASK, app, get(WebServiceHelper.getDashViewUrl(srv.getHost(), srv.getPort(), dashViewId,
                "http")), item, null);
        return item;
    }

    @Test
    public void serverPasswordIsStoredEncryptedAndReadBackDecrypted() {
        DatabaseUtils.insertServer(app, "Second", "127.0.0.1", 8080, "", "anna", "tulip7", "CLOUD-SERVER", false);
        ArrayList<Server> servers = DatabaseUtils.getServers(app);
        // The newest server is the last in the list, after the one added in setUp.
        Server anna = servers.get(servers.size() - 1);
        assertEquals("anna", anna.getUsername());
        assertEquals("tulip7", anna.passwordString());
        assertEquals("tulip7", DatabaseUtils.getServer(app, anna.getId()).passwordString());

        // A raw query bypasses the DAO, so the test sees the bytes as they are kept in the table.
        Cursor row = DatabaseHelper.getSession(app, false).getDatabase().rawQuery(
                "SELECT PASSWORD FROM SERVER WHERE _id = ?", new String[]{String.valueOf(anna.getId())});
        row.moveToFirst();
        // ISO-8859-1 maps every byte to one char, so any blob converts and a plain "tulip7" inside
        // it would show.
        String stored = new String(row.getBlob(0), StandardCharsets.ISO_8859_1);
        row.close();
        assertFalse(stored, stored.contains("tulip7"));
    }

    @Test
    public void dashboardListReadsBackAsItsCategoriesAndCubes() throws Exception {
        DataHolder list = loadList();

        assertEquals(2, list.listSize());
        assertEquals("Sales", list.getCategory(0).getTitle());
        assertEquals("Finance", list.getCategory(1).getTitle());
        // The second category, Finance, carries the server type.
        assertEquals(CubeCategory.TYPE_SERVER, list.getCategory(1).getType().intValue());
        List<Cube> sales = cubes(list.getCategory(0)), finance = cubes(list.getCategory(1));
        assertEquals(Arrays.asList("Revenue by region", "Orders by month"),
                Arrays.asList(sales.get(0).getTitle(), sales.get(1).getTitle()));
        assertEquals(Arrays.asList("Costs per cost centre", "Forecast 2025"),
                Arrays.asList(finance.get(0).getTitle(), finance.get(1).getTitle()));
        assertEquals(Arrays.asList(2, 2), Arrays.asList(sales.size(), finance.size()));
        Cube orders = sales.get(1);
        // The second Sales cube keeps the server's id for it, 102.
        assertEquals(102L, (long) orders.getCubeServerId());
        // The update date keeps the epoch milliseconds that the server sent.
        assertEquals(1700000500000L, orders.getUpdateDate().getTime());
        assertEquals(2, orders.getPanelCount().intValue());
    }

    @Test
    public void dashViewAndItsRowsReadBackAsTheDimensionsMeasurementsAndFactsSent() throws Exception {
        long cubeId = cubeOf(loadList(), 101);
        long item = loadDashView(cubeId, 101);
        DashViewDataParser.parse(TASK, app, get(WebServiceHelper.getDashViewDataUrl(srv.getHost(), srv.getPort(),
                101, 0L, "http")), item);

        CubeItem cubeItem = Database.getCubeItem(cubeId);
        assertEquals(item, (long) cubeItem.getId());
        // dimensions by their slot (DIMID), each with its items in the server's order
        List<String> names = new ArrayList<>();
        // Slots 0 to 2 hold the three dimensions; the dID read from each differs from its slot by
        // one.
        for (int slot = 0; slot < 3; slot++) {
            Dimension d = cubeItem.getDimensions().get(slot);
            names.add(d.getdID() + ":" + d.getName());
        }
        assertEquals(Arrays.asList("1:Region", "2:Product", "3:Year"), names);
        List<String> regions = new ArrayList<>();
        for (DimensionItem i : cubeItem.getDimensions().get(0).getDimensionItems()) {
            regions.add(i.getDimItemId() + ":" + i.getName());
        }
        assertEquals(Arrays.asList("1:North", "2:South", "3:West"), regions);
        // measurements by id; each one's column (measurID) is its own, Avg price reads Revenue and Quantity
        Measurement avg = cubeItem.getMeasurement().get(3);
        assertEquals("Revenue", cubeItem.getMeasurement().get(1).getName());
        assertEquals("Quantity", cubeItem.getMeasurement().get(2).getName());
        assertEquals("Avg price", avg.getName());
        // The calculated measurement lists its sources as the ids of Revenue (1) and Quantity (2).
        assertEquals(Arrays.asList(1, 2), avg.getCalculationSource());
        // columns m1 and m2 are K1 and K2
        assertEquals(0, (int) cubeItem.getFactTableMeta().getMetaMeasurementRow().get(1));
        assertEquals(1, (int) cubeItem.getFactTableMeta().getMetaMeasurementRow().get(2));

        // 24 source rows summed into 18 fact rows; values stored x1000, the row count (a decimal) as it is
        FactTable[] facts = Database.getFactTableItems(cubeId);
        assertEquals(18, facts.length);
        long revenue = 0, north = 0, quantity = 0, count = 0, doubled = 0;
        for (FactTable f : facts) {
            revenue += f.getK1();
            north += f.getD1() == 1 ? f.getK1() : 0;
            quantity += f.getK2();
            count += f.getC0();
            doubled += f.getC0() == 2 ? 1 : 0;
        }
        // Revenue 85,861.90 × 1000 = 85,861,900 and North 30,620.50 × 1000 = 30,620,500, the same
        // totals the filter test reads, and quantity 444 becomes 444,000. The counts add up to 24,
        // and 6 rows have a count of 2: 6 × 2 + 12 × 1 = 24 source rows in 18 fact rows.
        assertArrayEquals(new long[]{85861900, 30620500, 444000, 24, 6},
                new long[]{revenue, north, quantity, count, doubled});

        List<Panel> panels = DatabaseUtils.getDashView(cubeId).getPanels();
        assertEquals(3, panels.size());
        Panel kpi = panels.get(0);
        assertEquals(Arrays.asList(Panel.PanelType.PanelTypeKPI.ordinal(), Panel.PanelType.PanelTypeTable.ordinal(),
                Panel.PanelType.PanelTypeChart.ordinal()),
                Arrays.asList(kpi.getType(), panels.get(1).getType(), panels.get(2).getType()));
        assertEquals("Total revenue", kpi.getKpiDescription());
        assertEquals(1, (int) kpi.getKpiMeasurementId());
        // The KPI panel keeps its description, its measurement id 1 and its value.
        assertEquals(100000, kpi.getKpiValue().intValue());
    }

    @Test
    public void panelsAreFoundThroughTheirDashViewAndNotByTheCubeItemsOwnId() throws Exception {
        DataHolder list = loadList();
        // a cube item whose layout import was rolled back has no dash view, so item and dash view ids part ways
        DatabaseUtils.insertCubeItem(cubeOf(list, 102));
        long revenue = cubeOf(list, 101), costs = cubeOf(list, 103);
        long revenueItem = loadDashView(revenue, 101);
        long costsItem = loadDashView(costs, 103);

        // Dash view 101 has three panels, and 103 has four.
        assertEquals(3, DatabaseUtils.getPanels(revenueItem).size());
        List<Panel> costPanels = DatabaseUtils.getPanels(costsItem);
        assertEquals(4, costPanels.size());
        Panel pie = costPanels.get(2);
        // The third panel of the costs view gets fixed dimension 2, saved through the write
        // session.
        pie.setFixedDimensionId(2);
        DatabaseHelper.getSession(app, true).getPanelDao().update(pie);
        // Only the costs cube reports the fixed dimension; revenue, with none set, gives an empty
        // list.
        assertEquals(Collections.singletonList(2), Database.getAllGraphsFixDimensions(costs));
        assertEquals(Collections.emptyList(), Database.getAllGraphsFixDimensions(revenue));
    }

    @Test
    public void renamingACustomCategoryKeepsItsType() {
        long id = DatabaseUtils.insertCategory(app, "Mine", srv.getId(), 2.5f, CubeCategory.TYPE_CUSTOM);
        // The update passes no type, only a new title, the server id and position 3.
        DatabaseUtils.updateCategory(app, id, "Favourite reports", srv.getId(), 3f);

        // read through the read session, which has not cached the row
        CubeCategory stored = DatabaseHelper.getSession(app, false).getCubeCategoryDao().load(id);
        assertNotNull(stored);
        assertEquals("Favourite reports", stored.getTitle());
        // The custom type survives the rename, and the position now reads 3.
        assertEquals(CubeCategory.TYPE_CUSTOM, stored.getType().intValue());
        assertEquals(3f, stored.getPosition().floatValue(), 0f);
    }
}
