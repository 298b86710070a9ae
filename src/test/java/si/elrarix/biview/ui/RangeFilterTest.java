/*
 * Drives the tablet filter panel against a loaded model and checks which regions the revenue range
 * filter keeps. A listener passes FilterSettings' measurement callback straight into the model's
 * range filter, and a synthetic touch drag moves the revenue slider. The model's cell table is
 * then read column by column to see which regions remain. The test first halves the range and then
 * drags back to the full range, and the asserts on reported fractions, visible rows and
 * isFilterSet follow that order. SortLayoutTest also uses column.
 */
package si.elrarix.biview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.StandIn;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.model.BICellElement;
import si.elrarix.biview.classes.model.Model;

/** The measurement range filter (FilterSettings, tablet panel): a slider hides the items outside the range. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1024dp-h768dp")
public class RangeFilterTest {

    @Before
    public void setUp() {
        StandIn.freshDatabase();
    }

    /**
     * Joins one column of every row of the model's cell table, with a ';' after each value. North,
     * West and Total read "North;West;Total;", and an empty table gives "". Comparing the whole
     * string therefore checks both which rows are present and their order.
     */
    static String column(Model model, int index) {
        StringBuilder text = new StringBuilder();
        for (ArrayList<BICellElement> row : model.visualeObject.visualeTableOfCells()) {
            text.append(row.get(index).value).append(';');
        }
        return text.toString();
    }

    /**
     * Sends down, move and up events 50 ms apart at one height, so the slider sees one complete
     * gesture that ends at toX. The press lands 10 px above the bar's bottom edge.
     */
    static void drag(RangeSeekBar bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() - 10;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void movingTheRevenueSliderOnRegionHidesTheRegionsBelowTheRange() {
        final Model model = StandIn.loadModel(101);
        // Holds the last min and max the panel reported; an array lets the anonymous listener
        // write values that the test reads after the drag.
        final float[] reported = new float[2];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterSettings settings = new FilterSettings(activity);
        settings.setOnFilterChangeListener(new FilterSettings.OnFilterChangeListener() {
            public void onFilter(Integer dimensionId, Integer measurementId) { }
            public void onDimensionFilter(int dimensionIndex, int itemIndex, boolean rebuild) { }
            public void onMeasurementFilter(int dimensionId, int measurementIndex, float min, float max, boolean grow) {
                reported[0] = min;
                reported[1] = max;
                // Applying the filter here is what changes the model that the asserts read; the
                // panel itself only reports the range.
                model.applayRangeFilterForDimensionID(dimensionId, measurementIndex, min, max);
            }
            public void onDimensionItemFilter(DimensionItem item, boolean selected) { }
        });
        settings.setData(model);
        activity.setContentView(settings);
        StandIn.await(() -> true);

        // One list per pivot dimension, each with its items; then one row per measurement.
        ViewGroup dimensions = settings.findViewById(R.id.dimension_filter_container);
        ListView regions = dimensions.getChildAt(0).findViewById(R.id.filter_dimension_item_list);
        assertEquals(3, dimensions.getChildCount());
        // Child 1 of the region list is South, the second region, so the list keeps the model's
        // item order.
        assertEquals("South", ((TextView) regions.getChildAt(1)).getText().toString());

        // Revenue's row (the first measurement) is set on its first dimension, Region: North 30,620.50,
        // South 23,170.25, West 32,071.15. Its slider spans the lowest to the highest region.
        ViewGroup measurements = settings.findViewById(R.id.measurement_filter_container);
        FilterMeasurementItem revenue = (FilterMeasurementItem) measurements.getChildAt(0);
        // The slider is the first child of the revenue row's bar container.
        RangeSeekBar bar = (RangeSeekBar) ((ViewGroup) revenue.findViewById(R.id.bar_container)).getChildAt(0);
        // The drag starts at a margin of 10 dp in pixels, and the usable track is the width minus
        // that margin on both sides. Halfway along the track is reported as a min of 0.5 with the
        // max left at 1, so the values are fractions of the span.
        float left = 10 * bar.getResources().getDisplayMetrics().density;
        drag(bar, left, left + (bar.getWidth() - 2 * left) * 0.5f);
        assertEquals(0.5f, reported[0], 0.01f);
        assertEquals(1f, reported[1], 0f);

        // Half way is 27,620.70: South drops out of the rows and the total.
        StandIn.await(() -> column(model, 0).equals("North;West;Total;"));
        // Column 1 holds revenue: North plus West is 30,620.50 + 32,071.15 = 62,691.65.
        assertEquals("30,620.50;32,071.15;62,691.65;", column(model, 1));
        assertTrue(model.isFilterSet());

        // Back to the full range: the filter is lifted and South returns.
        drag(bar, bar.getWidth() / 2f, 0);
        StandIn.await(() -> column(model, 0).equals("North;South;West;Total;"));
        // The fourth cell is the restored total: 30,620.50 + 23,170.25 + 32,071.15 = 85,861.90.
        assertEquals("85,861.90", column(model, 1).split(";")[3]);
        assertFalse(model.isFilterSet());
    }
}
