/*
 * Drives the dashboard's sliding filter panel through Robolectric and checks what the table,
 * chart, KPI card, filter checkboxes and filter icon show afterwards. Each test opens "Revenue by
 * region" on a fresh database, and setUp has already expanded the panel; the test then acts by
 * dispatching touch and drag events. Table rows are read from the first table's cell pages at the
 * current offset. Filter rows come from the pager page whose list is tagged with the requested
 * pivot position. Pivots run on the model's worker, so closeAndPivot holds that worker while the
 * panel collapses and waits for it before any view is read.
 */
package si.elrarix.biview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.stubserver.BiServer;
import si.elrarix.biview.ui.PivotSortLayout;

/** The sliding filter panel of the dashboard screen: item filters, the whole-dimension checkbox, the pivot strip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DashboardFilterPanelTest {

    /**
     * Set by setUp and replaced by the parked-dimension test, which opens its own dashboard; every
     * helper reads its views from here.
     */
    private DetailFragment details;

    @Before
    public void setUp() {
        StandIn.freshDatabase();
        details = StandIn.openDashboard("Revenue by region");
        // Filter rows and the pivot strip are read from the panel's views, so each test starts
        // with the panel open.
        slide(PanelState.EXPANDED);
    }

    @Test
    public void uncheckedItemsAreLeftOutOfTablesChartsAndKpis() {
        View row = filterRows(0).get(0);
        assertEquals("North", ((CheckBox) row.findViewById(R.id.filter_check)).getText().toString());
        // North is the first Region item; with it unchecked, the totals drop to South plus West:
        // 23,170.25 + 32,071.15 = 55,241.40.
        tap(row);
        assertEquals(Arrays.asList("South 23,170.25", "West 32,071.15", "Total 55,241.40"), tableRows());
        assertEquals(Arrays.asList("South=23170.25", "West=32071.15"),
                DashboardChartTest.points(DashboardChartTest.chartView(details.graphViews.get(0))));
        assertEquals("55,241.40", text(details.kpiViews.get(0), R.id.kpi_value));
        assertEquals(Arrays.asList(false, true, true), checks(0));
        // filter_on marks an active item filter; it returns to the plain filter drawable once the
        // dimension's filter is lifted.
        assertEquals(R.drawable.filter_on, filterIcon());

        // the Region checkbox takes the filter off the whole dimension
        CheckBox region = details.getView().findViewById(R.id.pivot_checkbox);
        region.performClick();
        // The click starts model work; reading the table before that work ends would still see the
        // filtered rows.
        StandIn.await(() -> !details.mData.isWorking());
        assertEquals(Arrays.asList("North 30,620.50", "South 23,170.25", "West 32,071.15", "Total 85,861.90"),
                tableRows());
        assertEquals(Arrays.asList(true, true, true), checks(0));
        assertEquals(R.drawable.filter, filterIcon());
    }

    @Test
    public void thePivotStripOrderGroupsTheTableWhenThePanelCloses() throws Exception {
        PivotSortLayout strip = details.getView().findViewById(R.id.filter_pivotSortLayout);
        // The strip shows one letter per dimension, in pivot order: Region, Product, Year.
        assertEquals("RPY", letters(strip));
        moveFirstLetterToTheEnd(strip);
        assertEquals("PYR", letters(strip));
        // Reordering alone changes nothing: the table keeps its Region rows until the panel
        // closes.
        assertEquals("North 30,620.50", tableRows().get(0));

        closeAndPivot();
        // Product now leads, so rows group by product: 75,521.50 + 3,100.00 + 7,240.40 =
        // 85,861.90, the same total as by region.
        assertEquals(Arrays.asList("Bikes 75,521.50", "Gloves 3,100.00", "Helmets 7,240.40", "Total 85,861.90"),
                tableRows());
        assertEquals(Arrays.asList("Bikes=75521.5", "Gloves=3100.0", "Helmets=7240.4"),
                DashboardChartTest.points(DashboardChartTest.chartView(details.graphViews.get(0))));
        // Filter page 0 follows the new order and now lists Product items.
        assertEquals("Bikes", ((CheckBox) filterRows(0).get(0).findViewById(R.id.filter_check)).getText().toString());
    }

    @Test
    public void afterADrillDownAFilterPageStillTogglesItsOwnDimension() {
        // A tap on North drills into it; the wait below ends when the drill level reaches 2.
        View north = ((ViewGroup) details.mTables.get(0).findViewById(R.id.details_listview_item_table)).getChildAt(0);
        tap(north);
        StandIn.await(() -> details.mData.drillDownLevel() == 2);
        // Unchecks South, the second Region item, while drilled into North.
        tap(filterRows(0).get(1));
        // Page 0 still belongs to Region and page 1 to Product, so only Region's South is off.
        assertEquals(Arrays.asList(true, false, true), checks(0));
        assertEquals(Arrays.asList(true, true, true), checks(1));
        // Leaving out South does not touch North's products, which still add up to 30,620.50.
        assertEquals(Arrays.asList("Bikes 25,800.50", "Gloves 1,320.00", "Helmets 3,500.00", "Total 30,620.50"),
                tableRows());
    }

    @Test
    public void aPivotKeepsTheItemFilters() throws Exception {
        // Unchecks North before the pivot.
        tap(filterRows(0).get(0));
        moveFirstLetterToTheEnd((PivotSortLayout) details.getView().findViewById(R.id.filter_pivotSortLayout));
        closeAndPivot();
        // Grouped by product with North left out: 49,721.00 + 1,780.00 + 3,740.40 = 55,241.40, the
        // same as South plus West.
        assertEquals(Arrays.asList("Bikes 49,721.00", "Gloves 1,780.00", "Helmets 3,740.40", "Total 55,241.40"),
                tableRows());
        // Region has moved to the third pivot position, so its checks, with North still off, are
        // on page 2.
        assertEquals(Arrays.asList(false, true, true), checks(2));
        assertEquals(R.drawable.filter_on, filterIcon());
    }

    @Test
    public void aParkedDimensionIsLeftOutOfThePivotStrip() throws Exception {
        // a stand-in of its own, whose Revenue by region has Product parked
        Path data = Files.createTempFile("bi-data", ".txt");
        String text = new String(Files.readAllBytes(Paths.get(BiServer.DATA_FILE)), StandardCharsets.UTF_8);
        // The first Product dimension line of the data copy gets position=PARKED; the pipe is
        // escaped because replaceFirst takes a regular expression.
        Files.write(data, text.replaceFirst("dimension   Product \\| sort=ANAME",
                "dimension   Product | sort=ANAME | position=PARKED").getBytes(StandardCharsets.UTF_8));
        BiServer server = new BiServer(0, data.toFile()).start();
        try {
            details = StandIn.openDashboard(server, "Revenue by region");
            slide(PanelState.EXPANDED);
            // Product is missing from the strip, leaving Region and Year.
            assertEquals("RY", letters((ViewGroup) details.getView().findViewById(R.id.filter_pivotSortLayout)));
        } finally {
            // Stops the server and deletes the copy even when an assertion fails.
            server.stop();
            Files.delete(data);
        }
    }

    /** Presses the first letter for longer than a tap, then drags it to the end of the strip. */
    private static void moveFirstLetterToTheEnd(PivotSortLayout strip) {
        View letter = strip.getChildAt(0);
        // Both touch events share this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        letter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 150 ms of looper time between the press and the drag keeps the press from ending as a
        // tap.
        DashboardChartTest.idle(150);
        // The drag starts over the first letter and moves to 5 px inside the strip's right edge,
        // where the letter is dropped.
        drag(strip, DragEvent.ACTION_DRAG_STARTED, letter.getLeft() + 10);
        drag(strip, DragEvent.ACTION_DRAG_LOCATION, strip.getWidth() - 5);
        drag(strip, DragEvent.ACTION_DRAG_ENDED, strip.getWidth() - 5);
        // Lifts the finger 400 ms after the press, ending the gesture that ACTION_DOWN began.
        letter.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 10, 10, 0));
        DashboardChartTest.idle(100);
    }

    /** Opens or closes the panel; Robolectric does not draw, so the settling is run as drawing would. */
    private void slide(PanelState state) {
        SlidingUpPanelLayout panel = details.getView().findViewById(R.id.sliding_layout);
        panel.setPanelState(state);
        // Allows up to 100 frames of 16 ms, 1.6 s of looper time, for the panel to reach the
        // state; the assertion fails if it has not.
        for (int i = 0; i < 100 && panel.getPanelState() != state; i++) {
            DashboardChartTest.idle(16);
            panel.computeScroll();
        }
        assertEquals(state, panel.getPanelState());
    }

    /**
     * Closing the panel re-pivots the model on its worker thread, while the filter lists read the model on the
     * main thread: the worker is held while the panel slides (the pivot starts there), and its work is awaited
     * before the main looper runs again.
     */
    private void closeAndPivot() throws Exception {
        // Reads the model's private executor by reflection, so renaming mExService breaks this
        // helper.
        Field worker = Model.class.getDeclaredField("mExService");
        worker.setAccessible(true);
        ExecutorService service = (ExecutorService) worker.get(details.mData);
        CountDownLatch sliding = new CountDownLatch(1);
        // Keeps the worker busy until the panel has collapsed; the await gives up after 15 s.
        service.submit(() -> sliding.await(15, TimeUnit.SECONDS));
        slide(PanelState.COLLAPSED);
        // Releases the worker so the pivot queued during the slide can run.
        sliding.countDown();
        // Waits up to 15 s for an empty task submitted after the pivot; a timeout throws and fails
        // the test.
        service.submit(() -> { }).get(15, TimeUnit.SECONDS);
        StandIn.await(() -> !details.mData.isWorking());
    }

    private static void drag(View view, int action, float x) {
        // Only x decides where the strip drops a letter; y is fixed at 10.
        view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(10).build());
    }

    private void tap(View view) {
        // DOWN and UP 50 ms apart read as a click; the helper then waits until the model has no
        // work running.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        StandIn.await(() -> !details.mData.isWorking());
    }

    /** The rows of the filter page of the given pivot position. */
    private List<View> filterRows(int page) {
        ViewPager pages = details.getView().findViewById(R.id.filter_list_pager);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            ViewGroup list = pages.getChildAt(i).findViewById(R.id.filter_listView);
            // The pager keeps several pages as children, and each list's tag holds its pivot
            // position; the tag is unboxed here, so an untagged list throws.
            if ((Integer) list.getTag() == page) {
                for (int j = 0; j < list.getChildCount(); j++) {
                    rows.add(list.getChildAt(j));
                }
            }
        }
        return rows;
    }

    private List<Boolean> checks(int page) {
        List<Boolean> checks = new ArrayList<>();
        for (View row : filterRows(page)) {
            checks.add(((CheckBox) row.findViewById(R.id.filter_check)).isChecked());
        }
        return checks;
    }

    private int filterIcon() {
        // Identifies the icon by the drawable resource its background was created from.
        return shadowOf(details.getView().findViewById(R.id.filter_icon).getBackground()).getCreatedFromResId();
    }

    private static String letters(ViewGroup strip) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Joins each child's dimension-name text, so R, P and Y give "RPY".
            letters.append(text(strip.getChildAt(i), R.id.text_dimension_name));
        }
        return letters.toString();
    }

    /** Each table row as the user reads it: the item and the value of the measurement shown. */
    private List<String> tableRows() {
        // Lets pending layouts run so the rows reflect the last change.
        DashboardChartTest.idle(100);
        ViewGroup list = details.mTables.get(0).findViewById(R.id.details_listview_item_table);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewPager cells = list.getChildAt(i).findViewById(R.id.cell_pager);
            for (int j = 0; j < cells.getChildCount(); j++) {
                // Only the cell page at the pager's current offset is shown: with current item 1
                // and width 300, that is the page whose left is 300.
                if (cells.getChildAt(j).getLeft() == cells.getCurrentItem() * cells.getWidth()) {
                    rows.add(text(list.getChildAt(i), R.id.column1) + " " + text(cells.getChildAt(j), R.id.column2));
                }
            }
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
