/*
 * Checks that a dashboard's KPI card shows the total revenue with a delta, arrow and pill colour
 * measured against the previous load. The test serves a temporary copy of the server's data file
 * and rewrites one West helmets row between loads. reload reopens the dashboard from the list and
 * asserts that each reopening fetched the layout from the server exactly once. assertCard compares
 * the value and delta text, the arrow's drawable resource and the pill's fill colour.
 */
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

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import si.elrarix.biview.stubserver.BiServer;
import si.elrarix.biview.ui.CubeCellView;

/** The KPI cards of the dashboard screen: value, delta against the previous load, arrow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DashboardKpiTest {

    @Before
    public void setUp() {
        // Each test begins from an empty database.
        StandIn.freshDatabase();
    }

    @Test
    public void theDeltaIsTakenAgainstThePreviousLoad() throws IOException {
        // a stand-in of its own, whose data changes between the loads: West's helmets of 2024
        Path data = Files.createTempFile("bi-data", ".txt");
        String text = new String(Files.readAllBytes(Paths.get(BiServer.DATA_FILE)), StandardCharsets.UTF_8);
        // The row whose revenue is rewritten; text.replace must match it exactly, so changed
        // spacing in the data file leaves the data unchanged.
        String helmets = "row West  | Helmets | 2024 |   150.00 |  3";
        BiServer server = new BiServer(0, data.toFile());
        try {
            // The copy must hold the data before the server starts.
            Files.write(data, text.getBytes(StandardCharsets.UTF_8));
            server.start();
            DetailFragment details = StandIn.openDashboard(server, "Revenue by region");
            View card = details.kpiViews.get(0);
            // the first load has nothing to compare with
            assertCard(card, "85,861.90", "+85,861.90", R.drawable.up_arrow, R.color.MainThemeColor);

            // 150.00 becomes 349.50, so the total rises by 199.50 to 86,061.40.
            Files.write(data, text.replace(helmets, helmets.replace("150.00", "349.50")).getBytes(StandardCharsets.UTF_8));
            card = reload(details, server);
            assertCard(card, "86,061.40", "+199.50", R.drawable.up_arrow, R.color.MainThemeColor);

            // 349.50 becomes 0.00, so the total falls by 349.50 to 85,711.90, shown with the down
            // arrow on the second theme colour.
            Files.write(data, text.replace(helmets, helmets.replace("150.00", "0.00")).getBytes(StandardCharsets.UTF_8));
            card = reload(details, server);
            assertCard(card, "85,711.90", "-349.50", R.drawable.down_arrow, R.color.SecondThemeColor);

            // drilled into North, the card shows North's revenue, below the previous load's total
            View north = ((ViewGroup) details.mTables.get(0).findViewById(R.id.details_listview_item_table)).getChildAt(0);
            long down = SystemClock.uptimeMillis();
            north.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
            north.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            // The drill is over once the level reaches 2 and the model has no work running.
            StandIn.await(() -> details.mData.drillDownLevel() == 2 && !details.mData.isWorking());
            DashboardChartTest.idle(100);
            assertCard(card, "30,620.50", "-55,440.90", R.drawable.down_arrow, R.color.SecondThemeColor);
        } finally {
            server.stop();
            Files.delete(data);
        }
    }

    /** Back to the list, and the dashboard loaded again from the server; returns the new KPI card. */
    private static View reload(DetailFragment details, BiServer server) {
        // Counts layout requests before leaving, so the reopening can be checked to fetch exactly
        // once.
        int loads = server.calls("BimoGetDashView");
        details.getView().findViewById(R.id.button_back).performClick();
        ExpandableListView list = details.getActivity().findViewById(R.id.expandable_listview);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only CubeCellView children carry a cube; if several match the title, the last one is
            // used.
            if (list.getChildAt(i) instanceof CubeCellView
                    && ((CubeCellView) list.getChildAt(i)).getCube().getTitle().equals("Revenue by region")) {
                row = list.getChildAt(i);
            }
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Waits until the load task has finished, or until no task was started at all.
        StandIn.await(() -> details.task == null || details.task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(loads + 1, server.calls("BimoGetDashView"));
        // The card is read again from kpiViews after the load rather than reusing the old
        // reference.
        return details.kpiViews.get(0);
    }

    private static void assertCard(View card, String value, String delta, int arrow, int pill) {
        assertEquals(value, ((TextView) card.findViewById(R.id.kpi_value)).getText().toString());
        assertEquals(delta, ((TextView) card.findViewById(R.id.kpi_delta)).getText().toString());
        // The arrow is identified by the drawable resource its background was created from.
        assertEquals(arrow, shadowOf(card.findViewById(R.id.kpi_img_delta).getBackground()).getCreatedFromResId());
        // The pill's background is a GradientDrawable, and its default fill colour must equal the
        // given colour resource.
        assertEquals(ContextCompat.getColor(card.getContext(), pill),
                ((GradientDrawable) card.findViewById(R.id.kpi_constr_delta).getBackground()).getColor().getDefaultColor());
    }
}
