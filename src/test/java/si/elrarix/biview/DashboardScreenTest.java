/*
 * Opens dashboards against the BiServer that StandIn runs and checks the DetailFragment screen.
 * The tests cover panel content, the no-data view, refresh with and without a valid session,
 * drill-down and drill-up, table paging and sorting, and the bar's back or full-screen button. Two
 * tests call DashViewParser.parse directly with a fake AsyncTaskInterface and check that no
 * database transaction stays open. Rows and headers are read as a user sees them: column1 paired
 * with the pager page at the current offset. The row and header readers call settle first, so
 * layouts and animations have run.
 */
package si.elrarix.biview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.interfaces.AsyncTaskInterface;
import si.elrarix.biview.stubserver.BiServer;
import si.elrarix.biview.ui.DetailTable;
import si.elrarix.biview.ui.PhoneGraphView;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.webservice.json.DashViewParser;

/** The dashboard screen (DetailFragment) opened from the dashboard list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DashboardScreenTest {

    @Before
    public void setUp() {
        StandIn.freshDatabase();
    }

    @Test
    public void openingADashboardShowsItsPanelsWithTheServersData() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        View screen = details.getView();
        assertEquals("Revenue by region", text(screen, R.id.bar_title));
        assertEquals("Total revenue", text(screen, R.id.kpi_title));
        // The value is the three regions added: 30,620.50 + 23,170.25 + 32,071.15 = 85,861.90.
        assertEquals("85,861.90", text(screen, R.id.kpi_value));
        assertEquals(1, details.graphViews.size());
        assertTrue(details.mScrollList.getChildAt(1) instanceof PhoneGraphView);
        assertEquals("Region Revenue", header(details));
        assertEquals(Arrays.asList("North 30,620.50", "South 23,170.25", "West 32,071.15", "Total 85,861.90"),
                rows(details));
    }

    @Test
    public void aDashboardWithoutPanelsShowsTheNoDataViewEachTimeItIsOpened() {
        DetailFragment details = StandIn.openDashboard("Forecast 2025");
        // A dashboard with no panels has a single child in the scroll list, and its first text is
        // the no_data string.
        assertEquals(1, details.mScrollList.getChildCount());
        assertEquals(details.getString(R.string.no_data), firstText(details.mScrollList.getChildAt(0)));
        details.getView().findViewById(R.id.button_back).performClick();
        settle();
        // Tapping the dashboard in the list again returns the same fragment; the child count stays
        // 1, so the no-data view is not added twice.
        assertEquals(details, StandIn.tapDashboard((MainActivity) details.getActivity(), "Forecast 2025"));
        assertEquals(1, details.mScrollList.getChildCount());
        assertEquals(details.getString(R.string.no_data), firstText(details.mScrollList.getChildAt(0)));
    }

    /** Leaving the screen while a layout is read stops its parser, which must leave no transaction open. */
    @Test
    public void stoppingTheLayoutParserLeavesNoDatabaseTransactionOpen() throws Exception {
        // A cancelled loader: both progress reports and isCanceled answer true, so any check the
        // parser makes tells it to stop.
        AsyncTaskInterface leftTheScreen = loader(true);
        // A minimal layout holding only a version.
        JsonParser json = new JsonFactory().createJsonParser("{\"result\":[{\"version\":\"1.0\"}]}");
        DashViewParser.parse(leftTheScreen, Application.getInstance(), json, 1L, new HashMap<>());
        // Opens the session's database and checks that no transaction is left open after the stop.
        assertFalse(DatabaseHelper.getSession(Application.getInstance(), true).getDatabase().inTransaction());
    }

    /** A layout whose stream breaks off while it is read is a failure to the caller (LoadDetailsDataTask). */
    @Test
    public void aLayoutStreamThatBreaksOffFailsToTheCaller() throws Exception {
        AsyncTaskInterface reading = loader(false);
        // The first stream yields JSON cut off inside a dimension object, and the second throws on
        // its first read, so the parser meets an IOException partway through.
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream(
                "{\"result\":[{\"version\":\"1.0\",\"dimensions\":[{\"dimensionId\":1,".getBytes(StandardCharsets.UTF_8)),
                new InputStream() {
                    public int read() throws IOException { throw new IOException("Connection reset"); }
                });
        try {
            DashViewParser.parse(reading, Application.getInstance(), new JsonFactory().createJsonParser(broken), 1L, new HashMap<>());
            // Reached only if parse returns normally.
            fail("the broken stream was taken as a whole layout");
        } catch (IOException expected) {
            // The IOException must reach the caller with its "Connection reset" message.
            assertEquals("Connection reset", expected.getMessage());
        }
        assertFalse(DatabaseHelper.getSession(Application.getInstance(), true).getDatabase().inTransaction());
    }

    /** The task a parser reports to (LoadDetailsDataTask), cancelled or still running. */
    private static AsyncTaskInterface loader(boolean cancelled) {
        return new AsyncTaskInterface() {
            // Both progress methods and isCanceled give the same answer, set by the cancelled
            // flag.
            public boolean publishProgres(JsonParser jp) { return cancelled; }
            public boolean publishProgres(JsonParser jp, String text) { return cancelled; }
            public boolean isCanceled() { return cancelled; }
        };
    }

    @Test
    public void pullingToRefreshReloadsTheDashboardFromTheServer() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        // Counts data requests so the refresh can be checked to make exactly one more.
        int loads = StandIn.server().calls("BimoGetDashViewData");
        pullToRefresh(details);
        assertEquals(loads + 1, StandIn.server().calls("BimoGetDashViewData"));
        assertEquals("85,861.90", text(details.getView(), R.id.kpi_value));
        assertEquals(Arrays.asList("North 30,620.50", "South 23,170.25", "West 32,071.15", "Total 85,861.90"),
                rows(details));
        assertEquals("Region Revenue", header(details));
        // After the refresh, refresh_layout sits above its parent's top, with a Y below zero.
        assertTrue(details.getView().findViewById(R.id.refresh_layout).getY() < 0);
    }

    @Test
    public void aRefreshLogsInAgainOnceWhenTheSessionHasExpiredAndKeepsTheStoredDataWhenThatFails() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        BiServer server = StandIn.server();
        int logins = server.calls("BiLogin");
        int loads = server.calls("BimoGetDashViewData");
        // Ends the server's sessions, so the next request needs a new login.
        server.endSessions();
        pullToRefresh(details);
        assertEquals(logins + 1, server.calls("BiLogin"));
        assertEquals(loads + 1, server.calls("BimoGetDashViewData"));
        // The first refresh succeeds after one extra login and loads the rows again.
        assertEquals("North 30,620.50", rows(details).get(0));

        server.endSessions();
        // Stores a wrong password for this dashboard's server, so logins after the next expiry
        // fail.
        DatabaseUtils.updateServer(DatabaseUtils.getServer(Application.getInstance(), details.serverId), "demo", "wrong");
        pullToRefresh(details);
        // The second refresh adds two BiLogin calls (logins + 1 becomes logins + 3), and the data
        // already shown stays.
        assertEquals(logins + 3, server.calls("BiLogin"));
        assertEquals("85,861.90", text(details.getView(), R.id.kpi_value));
        assertEquals(Arrays.asList("North 30,620.50", "South 23,170.25", "West 32,071.15", "Total 85,861.90"),
                rows(details));
        assertTrue(details.getView().findViewById(R.id.refresh_layout).getY() < 0);
    }

    @Test
    public void leavingTheScreenRightAfterAPullDropsTheWaitingReload() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        int loads = StandIn.server().calls("BimoGetDashViewData");
        // Only pulls; unlike pullToRefresh, it does not wait for the reload.
        pull(details);
        // the reload waits 500 ms for the banner; the screen is closed before that
        StandIn.launched.pause().stop().destroy();
        settle();
        // No new data request reached the server, so the delayed reload did not run after the
        // screen was destroyed.
        assertEquals(loads, StandIn.server().calls("BimoGetDashViewData"));
    }

    @Test
    public void theTitleAndDrillPathShowAgainWhenTheScreenComesBack() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        tapRow(details, 0);
        // Waits until the drill's sort work is over before pausing.
        StandIn.await(() -> !details.isSorting);
        // Pauses and resumes the activity, as when the user leaves the screen and comes back.
        StandIn.launched.pause().resume();
        settle();
        View screen = details.getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bar_title).getVisibility());
        assertEquals("Revenue by region", text(screen, R.id.bar_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bar_subtitle).getVisibility());
        // The subtitle shows the drill path, here the item that was drilled into.
        assertEquals("North", text(screen, R.id.bar_subtitle));
    }

    @Test
    public void swipingTheTablePagesThroughTheMeasurements() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        ViewPager pages = details.mTables.get(0).findViewById(R.id.dummy_pager);
        // Page 1 of the table's swipe pager shows the second measurement, Quantity.
        pages.setCurrentItem(1);
        assertEquals("Region Quantity", header(details));
        // The quantity total: 183 + 134 + 127 = 444.
        assertEquals(Arrays.asList("North 183", "South 134", "West 127", "Total 444"), rows(details));
        pages.setCurrentItem(2);
        assertEquals("Region Avg price", header(details));
        // The total row's average price is 85,861.90 / 444 ≈ 193.38.
        assertEquals("Total 193.38", rows(details).get(3));
    }

    @Test
    public void sortingByTheDimensionAndByAMeasurement() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        View header = headerView(details);
        // A first click on the dimension header sorts by name in descending order (West, South,
        // North), and the total row stays last.
        header.findViewById(R.id.column1).performClick();
        StandIn.await(() -> !details.isSorting);
        assertEquals(Arrays.asList("West 32,071.15", "South 23,170.25", "North 30,620.50", "Total 85,861.90"),
                rows(details));
        assertEquals(R.drawable.descending, icon(header.findViewById(R.id.sort_column1)));

        ViewPager measurements = header.findViewById(R.id.header_pager);
        // A click on the Revenue header sorts by value in ascending order (23,170.25 < 30,620.50 <
        // 32,071.15) and hides the dimension column's sort icon.
        measurements.getChildAt(0).findViewById(R.id.column2).performClick();
        StandIn.await(() -> !details.isSorting);
        assertEquals(Arrays.asList("South 23,170.25", "North 30,620.50", "West 32,071.15", "Total 85,861.90"),
                rows(details));
        assertEquals(View.GONE, header.findViewById(R.id.sort_column1).getVisibility());
        assertEquals(R.drawable.ascending, icon(measurements.getChildAt(0).findViewById(R.id.sort_column2)));
    }

    @Test
    public void drillingIntoARowAndBackUp() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        View screen = details.getView();
        tapRow(details, 0);
        StandIn.await(() -> !details.isSorting);
        // North's products add up to North's revenue: 25,800.50 + 1,320.00 + 3,500.00 = 30,620.50.
        assertEquals(Arrays.asList("Bikes 25,800.50", "Gloves 1,320.00", "Helmets 3,500.00", "Total 30,620.50"),
                rows(details));
        assertEquals("Product Revenue", header(details));
        assertEquals("North", text(screen, R.id.bar_subtitle));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bar_subtitle).getVisibility());
        assertEquals(View.VISIBLE, details.mDrillUpButton.getVisibility());
        assertEquals(details.getString(R.string.back), details.mDrillUpButton.button.getText().toString());
        assertEquals(View.VISIBLE, headerView(details).findViewById(R.id.button_drill_up).getVisibility());

        // Drilling up returns to the Region level, which hides the subtitle and both drill-up
        // buttons.
        details.mDrillUpButton.button.performClick();
        StandIn.await(() -> !details.isSorting);
        assertEquals(Arrays.asList("North 30,620.50", "South 23,170.25", "West 32,071.15", "Total 85,861.90"),
                rows(details));
        assertEquals("Region Revenue", header(details));
        assertEquals(View.GONE, screen.findViewById(R.id.bar_subtitle).getVisibility());
        assertEquals(View.GONE, details.mDrillUpButton.getVisibility());
        assertEquals(View.GONE, headerView(details).findViewById(R.id.button_drill_up).getVisibility());
    }

    @Test
    public void theBarsBackButtonReturnsToTheDashboardList() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        MainActivity activity = (MainActivity) details.getActivity();
        // On a phone, the bar's button shows the drill-out arrow and leaves the screen.
        assertEquals(R.drawable.drill_out_arrow, icon(details.getView().findViewById(R.id.button_back)));
        details.getView().findViewById(R.id.button_back).performClick();
        settle();
        assertTrue(details.isHidden());
        assertTrue(activity.getFragmentManager().findFragmentByTag("MAIN_FRAGMENT").isVisible());
        assertTrue(activity.findViewById(R.id.expandable_listview).isShown());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void theBarsButtonTogglesFullScreenOnTablets() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        // On a tablet, the list sits beside the dashboard under the tag MAIN, and the button hides
        // or shows it.
        android.app.Fragment list = details.getFragmentManager().findFragmentByTag("MAIN");
        assertEquals("85,861.90", text(details.getView(), R.id.kpi_value));
        View button = details.getView().findViewById(R.id.button_back);
        assertEquals(R.drawable.fullscreen, icon(button));
        button.performClick();
        settle();
        // The first click hides the list and switches the icon to fullscreen_exit; the second
        // click restores both.
        assertTrue(list.isHidden());
        assertEquals(R.drawable.fullscreen_exit, icon(button));
        button.performClick();
        settle();
        assertTrue(list.isVisible());
        assertEquals(R.drawable.fullscreen, icon(button));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String firstText(View view) {
        // Descends through first children until it reaches a TextView; a view that is neither a
        // TextView nor a ViewGroup throws ClassCastException.
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : firstText(((ViewGroup) view).getChildAt(0));
    }

    /** The text of the page a pager shows (its column2); Robolectric does not draw, so scrolls stop at their start. */
    private static String shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the one at the pager's current offset: current item 2 on a 300 px
            // pager means the page whose left is 600.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return text(page, R.id.column2);
            }
        }
        // No child at that offset means the pager has not laid that page out.
        throw new AssertionError("no page shown");
    }

    /** The first column's header and the measurement the table shows. */
    private static String header(DetailFragment details) {
        settle();
        View header = headerView(details);
        return text(header, R.id.column1) + " " + shown((ViewPager) header.findViewById(R.id.header_pager));
    }

    private static View headerView(DetailFragment details) {
        // The header row is the parent of its measurement pager.
        return (View) details.getView().findViewById(R.id.header_pager).getParent();
    }

    /** Each row as the user reads it: the dimension item and the value of the measurement shown. */
    private static List<String> rows(DetailFragment details) {
        // Settles first, so rows added by a pending layout or sort are read.
        settle();
        DetailTable table = details.mTables.get(0);
        ViewGroup list = table.findViewById(R.id.details_listview_item_table);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.column1) + " " + shown((ViewPager) row.findViewById(R.id.cell_pager)));
        }
        return rows;
    }

    private static int icon(View image) {
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** A tap on a table row: it lands on the table's swipe pager, which hands short taps to the rows. */
    private static void tapRow(DetailFragment details, int index) {
        settle();
        DetailTable table = details.mTables.get(0);
        View pager = table.findViewById(R.id.dummy_pager);
        View list = table.findViewById(R.id.details_listview_item_table);
        View row = ((ViewGroup) list).getChildAt(index);
        // The list's top plus the row's top plus half the row's height: a list top of 40, row top
        // of 0 and height of 48 give 40 + 0 + 24 = 64.
        float y = list.getTop() + row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, y, 0));
    }

    /** Pulls the dashboard down, as a user does to refresh it, and waits for the reload. */
    private static void pullToRefresh(DetailFragment details) {
        pull(details);
        settle();
        // Waits for the reload task; task must already be set here, or the lambda throws
        // NullPointerException.
        StandIn.await(() -> details.task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        settle();
    }

    /** Pulls the dashboard down and lets go; the reload starts 500 ms later. */
    private static void pull(DetailFragment details) {
        settle();
        View swipe = details.getView().findViewById(R.id.swiperefresh);
        // Starts at the view's horizontal middle, 10 px from the top, and drags 400 px down.
        drag(swipe, swipe.getWidth() / 2f, 10, 400);
        endSpinnerAnimation((ViewGroup) swipe);
    }

    /** A finger moved straight down (dy px) over the view, as for pull to refresh. */
    private static void drag(View view, float x, float y, float dy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten MOVE events 10 ms apart, each 40 px further down, make up the 400 px pull.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // Lifts at the full pull distance, 120 ms after the press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /**
     * The pull ends when the spinner's view animation ends; Robolectric does not draw, so view animations never
     * end by themselves: end it as drawing would.
     */
    private static void endSpinnerAnimation(ViewGroup swipe) {
        try {
            // View.onAnimationEnd is not public, so it is reached by reflection.
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                // Every child except the scroll view has its animation ended.
                if (swipe.getChildAt(i).getId() != R.id.scrollView) {
                    end.invoke(swipe.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed method fails the test, with the reflection error as the cause.
            throw new IllegalStateException(e);
        }
    }

    /** Lets animations, page scrolls and layouts run to their end. */
    private static void settle() {
        // Runs everything queued on the main looper within the next 2 s of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
