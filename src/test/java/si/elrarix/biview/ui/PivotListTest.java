/*
 * Checks that PivotDraggableList, shown in DetailsPhoneActivity for model 101's cube, reorders the
 * cube's dimensions by dragging and then restores or hands over the order. The test fills the drag
 * list with the model's pivot helpers, keyed by index, and keeps a separate list of them through
 * setClonedArray. dragFirstRowOverSecond swaps the first two rows with raw touch events, and
 * order() reads the row texts by adapter position. The listener logs a cancel or the confirmed
 * index list, and on confirm it also pivots the model with that list.
 */
package si.elrarix.biview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import si.elrarix.biview.Application;
import si.elrarix.biview.DetailsActivity;
import si.elrarix.biview.DetailsPhoneActivity;
import si.elrarix.biview.R;
import si.elrarix.biview.StandIn;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.interfaces.PhoneDimensionPivotInterface;
import si.elrarix.biview.utils.DatabaseUtils;

/** PivotDraggableList in DetailsPhoneActivity: drag the dimensions to a new order, then confirm or cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PivotListTest {

    /**
     * Built in the test from the inflated pivot layout; both helpers reach its drag list through
     * this field.
     */
    private PivotDraggableList pivotList;

    @Before
    public void setUp() {
        StandIn.freshDatabase();
    }

    /** The rows' texts, top to bottom, as the user reads them. */
    private String order() {
        StandIn.await(() -> true);
        // The drag list's first child is taken as its RecyclerView.
        RecyclerView rows = (RecyclerView) pivotList.dragListView.getChildAt(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Rows are read by adapter position rather than child order, so the text follows the
            // data order; each of the three rows needs a bound view holder.
            text.append(((TextView) rows.findViewHolderForAdapterPosition(i).itemView).getText()).append(',');
        }
        return text.toString();
    }

    /** Holds the first row for the long-press time, then drags it down over the second and lets go. */
    private void dragFirstRowOverSecond() {
        RecyclerView rows = (RecyclerView) pivotList.dragListView.getChildAt(0);
        float x = rows.getChildAt(0).getWidth() / 2f;
        float from = rows.getChildAt(0).getTop() + rows.getChildAt(0).getHeight() / 2f;
        // Both points are row centres, so the move ends over the middle of the second row.
        float to = rows.getChildAt(1).getTop() + rows.getChildAt(1).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pivotList.dragListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Advances the main looper past the long-press timeout plus 100 ms with the finger still
        // down, so the press becomes a drag before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        pivotList.dragListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, to, 0));
        pivotList.dragListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, to, 0));
        StandIn.await(() -> true);
    }

    @Test
    public void draggingRegionBelowProductAndConfirmingGroupsTheTableByProduct() {
        final Model model = StandIn.loadModel(101);
        Intent intent = new Intent(Application.getInstance(), DetailsPhoneActivity.class)
                .putExtra(DetailsActivity.EXTRA_CUBE_ID, model.cubeItem.getCubeId().longValue())
                .putExtra(DetailsActivity.EXTRA_SERVER_ID, DatabaseUtils.getServers(Application.getInstance()).get(0).getId());
        DetailsPhoneActivity activity = Robolectric.buildActivity(DetailsPhoneActivity.class, intent).setup().get();
        // Still running, so the activity accepted the cube and server ids passed as extras.
        assertFalse(activity.isFinishing());

        View pivotView = LayoutInflater.from(activity).inflate(R.layout.pivot_draggable_list, null);
        // The list's own layout replaces the activity's content, and the list is built on that
        // view.
        activity.setContentView(pivotView);
        pivotList = new PivotDraggableList(activity, pivotView);
        final StringBuilder events = new StringBuilder();
        pivotList.listener = new PhoneDimensionPivotInterface() {
            public void onPivot(ArrayList<BIPivotHelperObject> pivotObjects, int dimension) {
                ArrayList<Integer> pivot = new ArrayList<>();
                for (BIPivotHelperObject helper : pivotObjects) {
                    // The new order is reduced to dimension indexes; after the first two rows swap
                    // it reads [1, 0, 2], which the model then pivots with.
                    pivot.add(helper.dimenisonIndex);
                }
                events.append(pivot).append(';');
                model.pivotWithPivotArray(pivot);
            }
            public void onCancel() {
                events.append("cancel;");
            }
        };
        ArrayList<Pair<Long, BIPivotHelperObject>> items = new ArrayList<>();
        for (BIPivotHelperObject helper : model.arrayOfPivotHelpers()) {
            // Each helper's index in the list (0, 1, 2) becomes its row id.
            items.add(new Pair<>((long) items.size(), helper));
        }
        // The cloned array is a separate list, so reordering the shown items leaves it in the
        // first order for cancel to restore.
        pivotList.setClonedArray(new ArrayList<>(items));
        pivotList.dragListView.getAdapter().setItemList((List) items);
        assertEquals("Region,Product,Year,", order());

        // Cancel puts the dragged rows back in their first order.
        dragFirstRowOverSecond();
        // The drag alone reorders the shown rows right away.
        assertEquals("Product,Region,Year,", order());
        pivotView.findViewById(R.id.pivot_button_cancel).performClick();
        // Cancel restores the first order and reports only onCancel, with no pivot.
        assertEquals("Region,Product,Year,", order());
        assertEquals("cancel;", events.toString());

        // Confirm hands over the new order, and the table is grouped by Product.
        dragFirstRowOverSecond();
        pivotView.findViewById(R.id.pivot_button_confirm).performClick();
        // Confirm reports the swapped order as the indexes [1, 0, 2].
        assertEquals("cancel;[1, 0, 2];", events.toString());
        // After the pivot, the model's first column lists the products and a Total, so the table
        // is now grouped by Product.
        StandIn.await(() -> RangeFilterTest.column(model, 0).equals("Bikes;Gloves;Helmets;Total;"));
    }
}
