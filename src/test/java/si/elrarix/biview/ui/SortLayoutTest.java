/*
 * Checks the tablet pivot strip against a loaded model. SortLayout is built from the model's
 * current pivot, and its listener pivots the model on OK and only records Cancel. Each tap runs
 * pending main-looper work for 400 ms before the arrows' alpha or the child order is read.
 * RangeFilterTest.column reads the model's first table column to show whether a pivot took effect.
 */
package si.elrarix.biview.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.StandIn;
import si.elrarix.biview.classes.model.Model;

/** SortLayout, the tablet pivot strip: arrows move a dimension, OK pivots the model, Cancel leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1024dp-h768dp")
public class SortLayoutTest {

    @Before
    public void setUp() {
        StandIn.freshDatabase();
    }

    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void movingRegionRightAndConfirmingGroupsTheTableByProduct() {
        final Model model = StandIn.loadModel(101);
        // Log of listener calls: "cancel;" for Cancel, and each pivot id followed by a comma for
        // OK.
        final StringBuilder events = new StringBuilder();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout gets its own copy of the model's pivot list.
        SortLayout layout = new SortLayout(activity, null, new ArrayList<Number>(model.modelProperties.pivot), model);
        layout.setPivotListener(new SortLayout.DimensionPivotInterface() {
            public void onPivot(int[] newPivot) {
                ArrayList<Integer> pivot = new ArrayList<>();
                for (int id : newPivot) {
                    pivot.add(id);
                    events.append(id).append(',');
                }
                // The listener, not the layout, applies the new order to the model.
                model.pivotWithPivotArray(pivot);
            }
            public void onCancel() {
                events.append("cancel;");
            }
        });
        activity.setContentView(layout);
        StandIn.await(() -> true);

        // The arrows show only on the tapped dimension, and only where it can move: Region, the first, gets ">".
        View region = layout.getChildAt(0);
        // Before any tap, Region shows no right arrow.
        assertEquals(0f, region.findViewById(R.id.button_right).getAlpha(), 0f);
        tap(region);
        assertEquals(0f, region.findViewById(R.id.button_left).getAlpha(), 0f);
        assertEquals(1f, region.findViewById(R.id.button_right).getAlpha(), 0f);
        // Child 2, Year, shows no left arrow, since only the tapped dimension shows arrows.
        assertEquals(0f, layout.getChildAt(2).findViewById(R.id.button_left).getAlpha(), 0f);

        tap(region.findViewById(R.id.button_right));
        // One right arrow tap moves Region from index 0 to index 1.
        assertEquals(1, layout.indexOfChild(region));
        tap(layout.findViewById(R.id.button_cancel));
        assertEquals("cancel;", events.toString());
        // Cancel leaves the model as it was, so regions are still the rows.
        assertEquals("North;South;West;Total;", RangeFilterTest.column(model, 0));

        // OK hands over the dimension ids in their new order: Product (1), Region (0), Year (2).
        tap(layout.findViewById(R.id.button_ok));
        // The move made before Cancel still stands in the strip, so OK reports 1,0,2 without a
        // second move.
        assertEquals("cancel;1,0,2,", events.toString());
        // Once the model has pivoted, products become the rows.
        StandIn.await(() -> RangeFilterTest.column(model, 0).equals("Bikes;Gloves;Helmets;Total;"));
    }
}
