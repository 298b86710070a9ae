/*
 * Runs one user session against the multi-column table on a tablet-sized screen, using model 101.
 * The test hosts a Table in a bare Activity and registers a local broadcast receiver for the
 * model's reload notifications. The receiver counts each notification and refreshes the table's
 * adapter, and each row's cells are read off the ListView. after() runs one user action and waits
 * for the count to rise, so every assertion sees the table as refreshed after that action.
 */
package si.elrarix.biview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import si.elrarix.biview.R;
import si.elrarix.biview.StandIn;
import si.elrarix.biview.classes.model.BINotifications;
import si.elrarix.biview.interfaces.TableChangedListener;

/** The multi-column table (ui.Table with FactTableAdapter) on a tablet, its host refreshing it on the model's news. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1024dp-h768dp")
public class FactTableTest {

    private Table table;
    private ListView list;
    /**
     * Drill callbacks in order, as "in;" and "out;".
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Raised by the receiver on each reload notification; after() compares against the value taken
     * before the action.
     */
    private int reloads;

    @Before
    public void setUp() {
        StandIn.freshDatabase();
    }

    /** The rows on screen, one "cell,cell,...;" each. */
    private String rows() {
        StandIn.await(() -> true);
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < list.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) list.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                // Cells are joined with commas, and numbers carry comma thousands separators, so
                // "30,620.50" is one cell; expected strings are only compared as whole text.
                text.append(c > 0 ? "," : "").append(((TextView) row.getChildAt(c)).getText());
            }
            text.append(';');
        }
        return text.toString();
    }

    /** Runs a user's action and waits for the model's reload news, which the host answers by refreshing. */
    private String after(Runnable action) {
        int before = reloads;
        action.run();
        // The action alone does not change the rows; they change once the receiver has refreshed
        // the adapter.
        StandIn.await(() -> reloads > before);
        return rows();
    }

    private View cell(int row, int column) {
        return ((ViewGroup) list.getChildAt(row)).getChildAt(column);
    }

    @Test
    public void openCloseSortDrillAndGoBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        table = new Table(activity);
        table.setDataHandler(new TableChangedListener() {
            public void pivot(View imageView) { }
            public void drillIn() { events.append("in;"); }
            public void drillOut() { events.append("out;"); }
            public void measurementOrderChanged() { }
        });
        IntentFilter news = new IntentFilter(BINotifications.ReloadViewNotification);
        // Both kinds of reload notification count, since a refresh must follow either one.
        news.addAction(BINotifications.ReloadAndRedrawNotification);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads++;
                // The host's part: without this refresh the list would keep its old rows.
                table.adapter.notifyDataSetChanged();
            }
        }, news);
        table.setData(StandIn.loadModel(101));
        activity.setContentView(table);
        list = table.findViewById(R.id.table_list);
        View back = table.findViewById(R.id.table_back);
        String regions = "North,30,620.50,183,167.32;South,23,170.25,134,172.91;West,32,071.15,127,252.53;"
                + "Total,85,861.90,444,193.38;";
        // Each region with its measures, followed by a Total row.
        assertEquals(regions, rows());

        // A tap opens North into its products (with North's total); a second tap closes it.
        assertEquals("North,Bikes,25,800.50,47,548.95;,Gloves,1,320.00,66,20.00;,Helmets,3,500.00,70,50.00;"
                + ",Total,30,620.50,183,167.32;South,,23,170.25,134,172.91;West,,32,071.15,127,252.53;"
                + "Total,,85,861.90,444,193.38;", after(() -> cell(0, 0).performClick()));
        // While North is open, every row gains a product column, blank for South, West and Total,
        // and North's products end with North's own total; closing it restores the exact starting
        // rows.
        assertEquals(regions, after(() -> cell(0, 0).performClick()));

        // A tap on the Revenue header sorts the rows by revenue.
        ViewGroup headers = table.findViewById(R.id.table_headers);
        String sorted = "South,23,170.25,134,172.91;North,30,620.50,183,167.32;West,32,071.15,127,252.53;"
                + "Total,85,861.90,444,193.38;";
        // Sorted ascending by revenue: South 23,170.25, North 30,620.50, West 32,071.15, with
        // Total kept last.
        assertEquals(sorted, after(() -> headers.getChildAt(3).performClick()));

        // A long press drills into South: its products alone, and the back cell; back returns to the regions.
        assertEquals("Gloves,1,120.00,56,20.00;Helmets,2,050.00,41,50.00;Bikes,20,000.25,37,540.55;"
                + "Total,23,170.25,134,172.91;", after(() -> cell(0, 0).performLongClick()));
        // The drill into South keeps the revenue sort (Gloves 1,120.00, Helmets 2,050.00, Bikes
        // 20,000.25) and shows the back cell.
        assertEquals(View.VISIBLE, back.getVisibility());
        // Back returns to the sorted regions, not to the first order.
        assertEquals(sorted, after(() -> back.performClick()));
        assertEquals(View.GONE, back.getVisibility());
        assertEquals("in;out;", events.toString());
        // Back at the top level, onBackButtonPressed returns false, because the table has nothing
        // left to go back to.
        assertFalse(table.onBackButtonPressed());
    }
}
