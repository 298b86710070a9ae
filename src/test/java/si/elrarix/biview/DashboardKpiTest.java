package si.elrarix.biview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import si.elrarix.biview.ui.CubeCellView;

/** The KPI cards of the dashboard screen: value, delta against the previous load, arrow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DashboardKpiTest {

    @Before
    public void setUp() {
        StandIn.freshDatabase();
    }

    @Test
    public void theDeltaIsTakenAgainstThePreviousLoad() {
        DetailFragment details = StandIn.openDashboard("Revenue by region");
        View card = details.kpiViews.get(0);
        // the first load has nothing to compare with
        assertCard(card, "85,861.90", "+85,861.90", R.drawable.up_arrow, R.color.MainThemeColor);

        // back to the list, and the dashboard loaded again from the server
        int loads = StandIn.server().calls("BimoGetDashView");
        details.getView().findViewById(R.id.button_back).performClick();
        ExpandableListView list = details.getActivity().findViewById(R.id.expandable_listview);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof CubeCellView
                    && ((CubeCellView) list.getChildAt(i)).getCube().getTitle().equals("Revenue by region")) {
                row = list.getChildAt(i);
            }
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        StandIn.await(() -> details.task == null || details.task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(loads + 1, StandIn.server().calls("BimoGetDashView"));
        card = details.kpiViews.get(0);
        assertCard(card, "85,861.90", "+0.00", R.drawable.up_arrow, R.color.MainThemeColor);

        // drilled into North, the card shows North's revenue, below the previous load's total
        View north = ((ViewGroup) details.mTables.get(0).findViewById(R.id.details_listview_item_table)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        north.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        north.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        StandIn.await(() -> details.mData.drillDownLevel() == 2 && !details.mData.isWorking());
        DashboardChartTest.idle(100);
        assertCard(card, "30,620.50", "-55,241.40", R.drawable.down_arrow, R.color.SecondThemeColor);
    }

    private static void assertCard(View card, String value, String delta, int arrow, int pill) {
        assertEquals(value, ((TextView) card.findViewById(R.id.kpi_value)).getText().toString());
        assertEquals(delta, ((TextView) card.findViewById(R.id.kpi_delta)).getText().toString());
        assertEquals(arrow, shadowOf(card.findViewById(R.id.kpi_img_delta).getBackground()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(card.getContext(), pill),
                ((GradientDrawable) card.findViewById(R.id.kpi_constr_delta).getBackground()).getColor().getDefaultColor());
    }
}
