/*
 * Drives a server's cube board as a user would, using Robolectric on a phone-sized screen. setUp
 * starts from freshDatabase with model 101's data and creates a bare Activity; show() then hosts a
 * CategoryAdapter on a VerticalViewPager and waits until Sales' cube pager has laid out. Views are
 * found by the title text in each board page's two category slots. Results are checked on screen
 * and by reading the database afresh through a cleared session. The LoadCubeListener records opens
 * and copies in calls and the last info request in infoCube, so tests assert on those after clicks
 * and drags.
 */
package si.elrarix.biview.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.StandIn;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.CubeCategory;
import si.elrarix.biview.classes.main.CubePage;
import si.elrarix.biview.classes.main.DataHolder;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.database.provider.DAOCubeCategory;
import si.elrarix.biview.database.provider.DAOCategoryToCube;
import si.elrarix.biview.database.table.DBOCategoryToCube;
import si.elrarix.biview.interfaces.LoadCubeListener;
import si.elrarix.biview.ui.CubeInfo;
import si.elrarix.biview.ui.NewCategory;
import si.elrarix.biview.ui.VerticalViewPager;
import si.elrarix.biview.utils.DatabaseUtils;

/** The category board: CategoryAdapter on a VerticalViewPager, hosted in a plain Activity, as a host screen would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CategoryBoardTest {

    private Activity activity;
    private long serverId;
    private VerticalViewPager board;
    private CategoryAdapter adapter;
    /**
     * Ordered log of listener callbacks, such as "open <title>", "copy" or "save"; tests check
     * both order and membership.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set only by a tap on a tile's info button; null until then.
     */
    private Cube infoCube;

    /**
     * One listener serves every test, and show() attaches it before the adapter receives data.
     */
    private final LoadCubeListener cubes = new LoadCubeListener() {
        public void onCubeInfoClickListener(Cube cube) { infoCube = cube; }
        public void onCubeClickListener(Cube cube) { calls.add("open " + cube.getTitle()); }
        public void onCubeCopyListener() { calls.add("copy"); }
    };

    @Before
    public void setUp() {
        StandIn.freshDatabase();
        // Model 101 supplies the Sales and Finance categories and the cubes whose titles are
        // asserted below.
        StandIn.loadModel(101);
        // The first server owns the board, and every category and cube query below is scoped to
        // its id.
        serverId = DatabaseUtils.getServers(Application.getInstance()).get(0).getId();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(DataHolder data) {
        // Order matters: the listener and adapter are set and the pager is shown before setData,
        // and the await holds until page views exist and Sales' nested cube pager has a child,
        // since before that category() and cubePage() find nothing.
        board = new VerticalViewPager(activity);
        adapter = new CategoryAdapter(activity);
        adapter.setOnCubeLoadListener(cubes);
        board.setAdapter(adapter);
        activity.setContentView(board);
        adapter.setData(data);
        StandIn.await(() -> board.getChildCount() > 0 && category("Sales") != null
                && ((ViewPager) category("Sales")).getChildCount() > 0);
    }

    /** The server's category with this id, read fresh from the database (null when there is none). */
    private static CubeCategory stored(long id) {
        DAOSession session = DatabaseHelper.getSession(Application.getInstance(), false);
        // The session is cleared first so the load skips cached entities and shows what the
        // adapter or form actually wrote.
        session.clear();
        return session.getCubeCategoryDao().load(id);
    }

    private static CubeCategory stored(String title) {
        DAOSession session = DatabaseHelper.getSession(Application.getInstance(), false);
        session.clear();
        // unique() expects at most one category with this title; each test inserts a title only
        // once.
        return session.getCubeCategoryDao().queryBuilder().where(DAOCubeCategory.Properties.Title.eq(title)).unique();
    }

    /** The board of the server, with its custom category "Favourites" added on the page after the server's. */
    private DataHolder withFavourites() {
        // Position 5f ranks above the server's categories, so with Sales and Finance filling the
        // first page's two slots, Favourites opens the second page.
        long id = DatabaseUtils.insertCategory(activity, "Favourites", serverId, 5f, CubeCategory.TYPE_CUSTOM);
        DataHolder data = DatabaseUtils.getCubes(activity, serverId);
        // Re-read from the database so the added category carries its generated id.
        data.addCategory(stored(id));
        return data;
    }

    /** The cube pager of the category with this title, on any board page the pager holds. */
    private View category(String title) {
        // Only pages the pager currently holds as children are searched, so a category on a
        // destroyed or not yet created page yields null; tests wait on this to see page changes.
        for (int i = 0; i < board.getChildCount(); i++) {
            View page = board.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.text_category_1)).getText().toString()))
                return page.findViewById(R.id.pager_category_1);
            if (title.equals(((TextView) page.findViewById(R.id.text_category_2)).getText().toString()))
                return page.findViewById(R.id.pager_category_2);
        }
        return null;
    }

    private static ViewGroup cubePage(View pager) {
        // The nested pager's first child is taken as the cube page on screen, with tiles as its
        // children in slot order.
        return (ViewGroup) ((ViewPager) pager).getChildAt(0);
    }

    private static String tileTitle(ViewGroup page, int index) {
        View tile = page.getChildAt(index);
        // Hidden tiles mark empty slots and read as "", which is how tests assert that a slot
        // holds no cube.
        return tile.getVisibility() == View.VISIBLE ? ((TextView) tile.findViewById(R.id.text)).getText().toString() : "";
    }

    /** The system's drag after a long press on a tile: start, move over the target page's slot, drop, end. */
    private void drop(View target, int slot) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The page is treated as four equal slots across its width: slot 0 lands at 0.5/4, one
        // eighth of the width from the left edge, slot 2 at 2.5/4 = 62.5%; y is the vertical
        // middle.
        float x = at[0] + target.getWidth() * (slot + 0.5f) / 4f, y = at[1] + target.getHeight() / 2f;
        // The actions follow the system's drag order, and each is followed by an await so that
        // work posted by one event runs before the next.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED}) {
            // Dispatching through the view root lets the framework route each event to the view
            // under x, y.
            target.getViewRootImpl().dispatchDragEvent(
                    DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
            StandIn.await(() -> true);
        }
    }

    private static List<DBOCategoryToCube> links(long cubeId) {
        DAOSession session = DatabaseHelper.getSession(Application.getInstance(), false);
        // Read fresh; each row ties the cube to one category with a slot position.
        session.clear();
        return session.getCategoryToCubeDao().queryBuilder().where(DAOCategoryToCube.Properties.CubeId.eq(cubeId)).list();
    }

    @Test
    public void theBoardShowsEachCategorysCubesAndADragMovesACubeWithinItsCategory() {
        DataHolder data = DatabaseUtils.getCubes(activity, serverId);
        show(data);
        ViewGroup sales = cubePage(category("Sales"));
        assertEquals("Revenue by region", tileTitle(sales, 0));
        assertEquals("Orders by month", tileTitle(sales, 1));
        // Sales has only two cubes, so its third slot is empty.
        assertEquals("", tileTitle(sales, 2));
        ViewGroup finance = cubePage(category("Finance"));
        assertEquals("Costs per cost centre", tileTitle(finance, 0));
        assertEquals("Forecast 2025", tileTitle(finance, 1));
        // A tap on a tile reaches onCubeClickListener with that tile's cube.
        sales.getChildAt(0).performClick();
        assertEquals("open Revenue by region", calls.get(0));

        // The second slot of Sales' first cube page; before the drag, its stored link position is
        // 1.
        Cube orders = data.getCategory(0).getCubePage(0).getCube(CubePage.Position.SECOND);
        assertEquals(1, links(orders.getId()).get(0).getPosition().intValue());
        // true means the tile handled the long press and the drag has started.
        assertTrue(sales.getChildAt(1).performLongClick());
        // Dropping on slot 0 of its own category swaps the two tiles.
        drop(sales, 0);
        assertEquals("Orders by month", tileTitle(sales, 0));
        assertEquals("Revenue by region", tileTitle(sales, 1));
        // The stored position is awaited rather than asserted at once, since the write may land
        // after the screen changes.
        StandIn.await(() -> links(orders.getId()).get(0).getPosition().intValue() == 0);
    }

    @Test
    public void aCubeDroppedOnACustomCategoryIsCopiedThereAndAServerCategoryRefusesIt() {
        DataHolder data = withFavourites();
        show(data);
        ViewGroup sales = cubePage(category("Sales"));
        Cube orders = data.getCategory(0).getCubePage(0).getCube(CubePage.Position.SECOND);
        // The cube's own category, used below to check that the original link stays as it was.
        long salesId = orders.getCubeCategory_id();
        sales.getChildAt(1).performLongClick();
        ViewGroup finance = cubePage(category("Finance"));
        // Finance is a server category, so the drop is refused: its empty slot 2 stays empty and
        // no link is added.
        drop(finance, 2);
        assertEquals("", tileTitle(finance, 2));
        assertEquals(1, links(orders.getId()).size());

        // A new long press starts a second drag, because the refused one has ended.
        sales.getChildAt(1).performLongClick();
        // Jumps without animation to the second page, which holds Favourites, then waits for its
        // cube pager.
        board.setCurrentItem(1, false);
        StandIn.await(() -> cubePage(category("Favourites")) != null);
        ViewGroup favourites = cubePage(category("Favourites"));
        assertEquals("", tileTitle(favourites, 0));
        // On a custom category the drop copies: the cube fills Favourites' slot 0, stays in Sales'
        // slot 1, and the copy listener fires.
        drop(favourites, 0);
        assertEquals("Orders by month", tileTitle(favourites, 0));
        assertEquals("Orders by month", tileTitle(sales, 1));
        assertTrue(calls.contains("copy"));
        List<DBOCategoryToCube> links = links(orders.getId());
        // The copy adds a second link for the same cube id; the Sales link is expected first and
        // the Favourites link, at position 0, second.
        assertEquals(2, links.size());
        assertEquals(salesId, (long) links.get(0).getCategory_id());
        assertEquals(stored("Favourites").getId(), links.get(1).getCategory_id());
        assertEquals(0, links.get(1).getPosition().intValue());
    }

    @Test
    public void theSearchKeepsOnlyTheMatchingCubes() {
        show(DatabaseUtils.getCubes(activity, serverId));
        // "order" keeps only Orders by month, and Finance, left with no cube, drops off the board.
        adapter.getFilter().filter("order");
        StandIn.await(() -> category("Finance") == null && category("Sales") != null
                && ((ViewPager) category("Sales")).getChildCount() > 0);
        ViewGroup sales = cubePage(category("Sales"));
        assertEquals("Orders by month", tileTitle(sales, 0));
        assertEquals("", tileTitle(sales, 1));

        // Matching ignores case: "COST centre" finds Costs per cost centre, and Sales, now empty,
        // is gone.
        adapter.getFilter().filter("COST centre");
        StandIn.await(() -> category("Sales") == null && category("Finance") != null
                && ((ViewPager) category("Finance")).getChildCount() > 0);
        assertEquals("Costs per cost centre", tileTitle(cubePage(category("Finance")), 0));
        assertEquals("", tileTitle(cubePage(category("Finance")), 1));

        // An empty filter brings back every category with all its cubes.
        adapter.getFilter().filter("");
        StandIn.await(() -> category("Sales") != null && category("Finance") != null
                && ((ViewPager) category("Finance")).getChildCount() > 0);
        assertEquals("Forecast 2025", tileTitle(cubePage(category("Finance")), 1));
    }

    @Test
    public void newCategoryCreatesRenamesAndDeletesACustomCategory() {
        // a board of Sales alone: the first page has room for one more category
        DataHolder sales = new DataHolder();
        sales.addCategory(DatabaseUtils.getCubes(activity, serverId).getCategory(0));
        show(sales);
        assertNull(category("Finance"));
        NewCategory form = new NewCategory(activity);
        // The form asks the adapter for an insert position on the current board page, and asks
        // which server owns the new category.
        form.setGetCategoryPositionInterface(new NewCategory.GetCategoryPositionInterface() {
            public float getInsertCategoryPosition() { return adapter.getInsertCategoryPosition(board.getCurrentItem()); }
            public long getServerId() { return serverId; }
        });
        form.setOnCategoryChangeListener(new NewCategory.OnNewCategoryListener() {
            public void onSave() { calls.add("save"); }
            public void onUpdate() { calls.add("update"); }
            public void onDelete() { calls.add("delete"); }
            public void onCancel() { calls.add("cancel"); }
        });
        // Added on top of the board rather than replacing it, so the board is still there for the
        // later steps.
        activity.addContentView(form, new ViewGroup.LayoutParams(-1, -2));
        EditText name = (EditText) form.findViewById(R.id.input_title);
        // a new category has nothing to delete
        assertEquals(View.GONE, form.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.delete_line).getVisibility());
        // Confirming an empty title sets an error on the field and calls no listener.
        form.findViewById(R.id.confirm).performClick();
        assertNotNull(name.getError());
        assertTrue(calls.isEmpty());

        name.setText("Favourites");
        form.findViewById(R.id.confirm).performClick();
        StandIn.await(() -> calls.contains("save"));
        CubeCategory created = stored("Favourites");
        assertEquals(CubeCategory.TYPE_CUSTOM, created.getType().intValue());
        // With the board on page 0, getInsertCategoryPosition yields -0.5, and the form stores
        // that as the position.
        assertEquals(-0.5f, created.getPosition().floatValue(), 0f);

        // the host puts the new category on its board; a long press on its title opens it for editing
        DataHolder data = DatabaseUtils.getCubes(activity, serverId);
        data.addCategory(created);
        // The adapter hands the id, title and position of a long-pressed category title to the
        // form, which then edits that category.
        adapter.setOnCategoryListener((id, title, position) -> form.setCategory(id, title, position));
        adapter.setData(data);
        StandIn.await(() -> category("Finance") != null);
        // Favourites was appended after the server's two categories, so it sits on the second page
        // in its first slot, text_category_1.
        board.setCurrentItem(1, false);
        StandIn.await(() -> category("Favourites") != null);
        View page = (View) category("Favourites").getParent();
        page.findViewById(R.id.text_category_1).performLongClick();
        assertEquals("Favourites", name.getText().toString());
        name.setText("Starred");
        form.findViewById(R.id.confirm).performClick();
        StandIn.await(() -> calls.contains("update"));
        // Renaming changes only the title; type and position stay as they were created.
        CubeCategory renamed = stored(created.getId());
        assertEquals("Starred", renamed.getTitle());
        assertEquals(CubeCategory.TYPE_CUSTOM, renamed.getType().intValue());
        assertEquals(-0.5f, renamed.getPosition().floatValue(), 0f);

        // The delete button shows once an existing category is being edited.
        assertEquals(View.VISIBLE, form.findViewById(R.id.delete).getVisibility());
        form.findViewById(R.id.delete).performClick();
        StandIn.await(() -> calls.contains("delete"));
        // Deletion removes the row, so a fresh load returns null.
        assertNull(stored(created.getId()));
    }

    @Test
    public void aKeptPageStillOpensItsCategoryAfterAnotherPageIsDestroyed() {
        DataHolder data = withFavourites();
        // Three more custom categories make six categories, three board pages of two.
        for (String title : new String[]{"Starred", "Later", "Archive"}) {
            data.addCategory(stored(DatabaseUtils.insertCategory(activity, title, serverId, 6f, CubeCategory.TYPE_CUSTOM)));
        }
        show(data);
        // The edit listener is set after show(), so it must reach pages that already exist as well
        // as pages created later.
        adapter.setOnCategoryListener((id, title, position) -> calls.add("edit " + title));
        board.setCurrentItem(2, false);   // three pages away: the first page is destroyed
        StandIn.await(() -> category("Archive") != null && category("Sales") == null);
        // Page 1 stayed as a neighbour of page 2; moving back to it recreates page 0.
        board.setCurrentItem(1, false);
        StandIn.await(() -> category("Sales") != null);
        ((View) category("Favourites").getParent()).findViewById(R.id.text_category_1).performLongClick();
        // The kept page's title still reports its own category after the page next to it was
        // destroyed and rebuilt.
        assertTrue(calls.contains("edit Favourites"));
    }

    @Test
    public void theInfoButtonOfACubeShowsItsCard() {
        show(DatabaseUtils.getCubes(activity, serverId));
        // The info button reports the cube through onCubeInfoClickListener instead of opening it.
        cubePage(category("Sales")).getChildAt(0).findViewById(R.id.info).performClick();
        assertNotNull(infoCube);
        CubeInfo card = new CubeInfo(activity);
        // The card loads the cube by id and fills in its title, description, type icon and both
        // dates.
        card.setCube(infoCube.getId());
        activity.setContentView(card);
        assertEquals("Revenue by region", ((TextView) card.findViewById(R.id.text)).getText().toString());
        assertEquals("Revenue and quantity per region, product and year",
                ((TextView) card.findViewById(R.id.info_description)).getText().toString());
        assertEquals(R.drawable.pivot_circle,
                shadowOf(((ImageView) card.findViewById(R.id.cube_type)).getDrawable()).getCreatedFromResId());
        Calendar updated = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the expected day, month and year
        // come out in the zone the test runs in.
        updated.setTimeInMillis(1700000000000L);
        assertDate(card, updated, R.id.uploaded_day, R.id.uploaded_month, R.id.uploaded_year);
        Calendar downloaded = Calendar.getInstance();
        // The downloaded date is read back from the cube rather than fixed, since the expectation
        // must match whatever the cube holds.
        downloaded.setTime(infoCube.getDownlodedDate());
        assertDate(card, downloaded, R.id.downloaded_day, R.id.downloaded_month, R.id.downloaded_year);
    }

    private void assertDate(View card, Calendar date, int day, int month, int year) {
        // The day is zero-padded to two digits, so 5 becomes "05"; the month is the R.array.months
        // entry at Calendar's zero-based index, so January is element 0.
        assertEquals(String.format(Locale.US, "%02d", date.get(Calendar.DAY_OF_MONTH)),
                ((TextView) card.findViewById(day)).getText().toString());
        assertEquals(activity.getResources().getStringArray(R.array.months)[date.get(Calendar.MONTH)],
                ((TextView) card.findViewById(month)).getText().toString());
        assertEquals(String.valueOf(date.get(Calendar.YEAR)), ((TextView) card.findViewById(year)).getText().toString());
    }

    @Test
    public void categoriesAndCubesMatchByIdValueAboveTheLongCache() {
        DataHolder data = new DataHolder();
        // Ids 200 to 302 lie outside the -128..127 range that Long.valueOf caches, so equal ids
        // are separate objects; the test passes only if matching compares values.
        Cube a = new Cube(Long.valueOf(300), null, Long.valueOf(200), 300, 0, null, 0, "A", 0, new Date(), 1L, 1L, 0, 1);
        Cube b = new Cube(Long.valueOf(301), null, Long.valueOf(200), 301, 0, null, 1, "B", 0, new Date(), 1L, 1L, 0, 1);
        data.addCube(a, new CubeCategory(Long.valueOf(200), 1L, "Big", 0, 0));
        data.addCube(b, new CubeCategory(Long.valueOf(200), 1L, "Big", 0, 0));
        // Both adds name category 200, so a single category holds both cubes.
        assertEquals(1, data.listSize());
        assertEquals(1, data.size());
        // A copy of a matches by value, while a cube with id 302 in the same category does not.
        assertTrue(data.getCategory(0).getCubePage(0).contains(a.copyCube()));
        assertFalse(data.getCategory(0).getCubePage(0).contains(
                new Cube(Long.valueOf(302), null, Long.valueOf(200), 302, 0, null, 0, "C", 0, new Date(), 1L, 1L, 0, 1)));
    }
}
