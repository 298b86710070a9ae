/*
 * Drives the dashboard charts with hand-built touch events on a 360 by 640 dp configuration and
 * checks the data in each chart's first series. Each test opens a dashboard by its title, finds
 * the ChartView inside the first graph view and compares its points as category=value strings.
 * After each gesture the helpers run the main looper for a set time, so paging animations,
 * long-press timeouts and selection updates finish before the asserts. setUp gives every test a
 * fresh database first.
 */
package si.elrarix.biview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.Series;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.elrarix.biview.classes.model.BIGraphObject;
import si.elrarix.biview.classes.model.BIVisualGraphElement;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.stubserver.BiServer;
import si.elrarix.biview.ui.PhoneGraphView;

/** The charts of the dashboard screen (column, line, pie) on the chart stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DashboardChartTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test begins from the same data.
        StandIn.freshDatabase();
    }

    @Test
    public void swipingTheColumnChartShowsTheNextMeasurement() {
        PhoneGraphView graph = StandIn.openDashboard("Revenue by region").graphViews.get(0);
        ChartView chart = chartView(graph);
        assertEquals(Arrays.asList("North=30620.5", "South=23170.25", "West=32071.15"), points(chart));
        // Dragging right to left, from x=300 to 60, pages forward to item 1, which charts the
        // second measurement; the drag from 60 back to 300 returns to item 0.
        swipe(chart, 300, 60);
        assertEquals(1, graph.pager.getCurrentItem());
        assertEquals(Arrays.asList("North=183.0", "South=134.0", "West=127.0"), points(chart));
        swipe(chart, 60, 300);
        assertEquals(0, graph.pager.getCurrentItem());
        assertEquals("North=30620.5", points(chart).get(0));
    }

    @Test
    public void aPercentOfTotalMeasurementChartsEachProductsShare() throws IOException {
        // a stand-in of its own, whose Revenue is a percent of the total, charted by product
        Path data = Files.createTempFile("bi-data", ".txt");
        // The copy gets two text replacements: Revenue is aggregated as PERCENTINTOT and the bar
        // chart is fixed to Product. If either source string is absent, replace leaves the text
        // unchanged and the expected shares fail.
        String text = new String(Files.readAllBytes(Paths.get(BiServer.DATA_FILE)), StandardCharsets.UTF_8);
        Files.write(data, text.replace("measurement Revenue   | format=#,##0.00",
                "measurement Revenue   | format=#,##0.00 | aggregate=PERCENTINTOT")
                .replace("chartType=BAR", "chartType=BAR | fixed=Product").getBytes(StandardCharsets.UTF_8));
        BiServer server = new BiServer(0, data.toFile()).start();
        try {
            PhoneGraphView graph = StandIn.openDashboard(server, "Revenue by region").graphViews.get(0);
            // The shares sum to 100: 87.96 + 8.43 + 3.61 = 100.00.
            assertEquals(Arrays.asList("Bikes=87.96", "Helmets=8.43", "Gloves=3.61"), points(chartView(graph)));
        } finally {
            server.stop();
            Files.delete(data);
        }
    }

    @Test
    public void theTopAndLowestItemsOfAChartAreOnlyItsLargestAndSmallestValues() {
        Model model = StandIn.loadModel(101);
        // Expected in this order, West before North, so the order is checked as well as the set.
        assertEquals(Arrays.asList("West", "North"), names(model.getGraphsItemsForMeasurementIDTop(0, null, 2)));
        assertEquals(Arrays.asList("South"), names(model.getGraphsItemsForMeasurementIDLow(0, null, 1)));
        // the chart's own graph keeps all its items, in their order
        assertEquals(Arrays.asList("North", "South", "West"), names(model.getGraphsItemsForMeasurementID(0, null)));
    }

    private static List<String> names(BIGraphObject graph) {
        List<String> names = new ArrayList<>();
        for (BIVisualGraphElement item : graph.grapItems()) {
            // Null items are kept as null entries, so the list length still matches the item
            // count.
            names.add(item == null ? null : item.name);
        }
        return names;
    }

    @Test
    public void aLongPressOnTheLineChartShowsTheTooltip() {
        ChartView chart = chartView(StandIn.openDashboard("Orders by month").graphViews.get(0));
        // Six months, so the plot divides into six equal bands.
        assertEquals(Arrays.asList("Jan=230.0", "Feb=238.0", "Mar=295.0", "Apr=277.0", "May=305.0", "Jun=335.0"),
                points(chart));
        View tooltip = chart.getShinobiChart().getCrosshair().getTooltip().getView();
        assertEquals(View.GONE, tooltip.getVisibility());
        // the third month's band of the plot area
        Rect plot = chart.getShinobiChart().getPlotAreaRect();
        // Midpoint of the third band: with a plot from 0 to 600 px, x = 600 * 2.5 / 6 = 250, the
        // middle of 200 to 300, which is Mar.
        float x = plot.left + plot.width() * 2.5f / 6;
        long down = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; with no ACTION_UP, the one-second idle lets the long press
        // fire.
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 100, 0));
        idle(1000);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        assertEquals("Mar", ((TextView) tooltip.findViewById(R.id.itemLabel)).getText().toString());
        assertEquals("295", ((TextView) tooltip.findViewById(R.id.valueLabel)).getText().toString());
    }

    @Test
    public void pieSlicesAndLegendRowsSelectEachOtherAndTheLegendSwipes() {
        DetailFragment details = StandIn.openDashboard("Costs per cost centre");
        PhoneGraphView graph = details.graphViews.get(0);
        ChartView chart = chartView(graph);
        ListView legend = graph.legendView.findViewById(R.id.chart_legend_table);
        assertEquals(Arrays.asList("Admin=49000.0", "IT=86300.0", "Logistics=123400.0", "Marketing=35300.0"),
                points(chart));
        // 49000 + 86300 + 123400 + 35300 = 294000, shown with grouping and two decimals.
        assertEquals("294,000.00", text(graph, R.id.piechart_center_value));
        assertEquals("Logistics 123,400.00", text(legend.getChildAt(2), R.id.chart_legend_category)
                + " " + text(legend.getChildAt(2), R.id.chart_legend_value));

        // a tap on the first slice (twelve to two o'clock) marks its legend row
        Rect plot = chart.getShinobiChart().getPlotAreaRect();
        // The point (r/2, -0.87r) from the centre lies at distance r, 30 degrees clockwise from
        // twelve o'clock (sin 30 = 0.5, cos 30 ≈ 0.87). Admin is 49000 of 294000, one sixth or 60
        // degrees, so 30 degrees is mid-slice. y is subtracted because screen y grows downward.
        float r = 0.35f * Math.min(plot.width(), plot.height());
        long down = SystemClock.uptimeMillis();
        float x = plot.exactCenterX() + r / 2;
        float y = plot.exactCenterY() - r * 0.87f;
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP 50 ms after DOWN at the same point makes a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        // Only the first row, Admin, is marked.
        assertEquals(Arrays.asList(true, false, false, false), marked(legend));
        // its value stays readable on the marked background
        assertTrue(ColorUtils.calculateContrast(((TextView) legend.getChildAt(0).findViewById(R.id.chart_legend_value))
                .getCurrentTextColor(), ContextCompat.getColor(legend.getContext(), R.color.chart_legend_sub)) >= 4.5);
        // a tap on a legend row selects its slice
        legend.performItemClick(legend.getChildAt(2), 2, 2);
        idle(100);
        Series<?> slices = chart.getShinobiChart().getSeries().get(0);
        // The legend click adds slice 2 to the selection and keeps slice 0 from the earlier tap.
        assertTrue(slices.isPointSelected(0) && slices.isPointSelected(2));
        assertFalse(slices.isPointSelected(1));
        assertEquals(Arrays.asList(true, false, true, false), marked(legend));

        // a swipe over the legend shows the next measurement
        swipe(legend, 140, 5);
        assertEquals(Arrays.asList("Admin=50000.0", "IT=88000.0", "Logistics=124000.0", "Marketing=36000.0"),
                points(chart));
        // 50000 + 88000 + 124000 + 36000 = 298000.
        assertEquals("298,000.00", text(graph, R.id.piechart_center_value));
        assertEquals("124,000.00", text(legend.getChildAt(2), R.id.chart_legend_value));
        // The legend swipe moved the graph's pager as well, to item 1.
        assertEquals(1, graph.pager.getCurrentItem());
    }

    /**
     * Depth-first search in child order; returns the first ChartView found, or null when there is
     * none.
     */
    static ChartView chartView(View view) {
        if (view instanceof ChartView) {
            return (ChartView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ChartView found = chartView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The data points handed to the chart's first series, as category=value. */
    static List<String> points(ChartView chart) {
        List<String> points = new ArrayList<>();
        // Reads only the first series; other series are not checked.
        DataAdapter<?, ?> data = chart.getShinobiChart().getSeries().get(0).getDataAdapter();
        for (int i = 0; i < data.size(); i++) {
            // The y value prints through Java's toString, so 230 appears as 230.0.
            points.add(data.get(i).getX() + "=" + data.get(i).getY());
        }
        return points;
    }

    /** A quick horizontal finger move across the view, at mid height. */
    static void swipe(View view, float fromX, float toX) {
        // Worked: swipe(view, 300, 60) sends moves at 276, 252, … 60, one every 5 ms, then UP at
        // 55 ms; the quick move reads as a fling.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle(5);
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 5, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 55, MotionEvent.ACTION_UP, toX, y, 0));
        // One second for the page-settle animation to finish before the caller asserts.
        idle(1000);
    }

    private static List<Boolean> marked(ListView legend) {
        int marked = ContextCompat.getColor(legend.getContext(), R.color.chart_legend_sub);
        List<Boolean> rows = new ArrayList<>();
        for (int i = 0; i < legend.getChildCount(); i++) {
            // Each row's background must be a ColorDrawable, or the cast fails the test.
            rows.add(((ColorDrawable) legend.getChildAt(i).getBackground()).getColor() == marked);
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void idle(long ms) {
        // Advances the paused main looper by ms, running the tasks due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
