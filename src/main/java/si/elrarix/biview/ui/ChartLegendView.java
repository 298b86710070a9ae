/*
 * Legend list for a doughnut chart that toggles entries and passes swipes on. Touches on the list
 * feed a gesture detector that drives the swipe interface. Item clicks toggle values in a
 * selection list the caller shares by reference, then report the toggled index. setIndex swaps in
 * a new list and scrolls to its last entry. setData only fills the adapter, while reload also
 * makes it redraw its rows.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.ChartLegendAdapter;
import si.elrarix.biview.classes.details.ChartValueHolder;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.onSwipeListener;
import si.elrarix.biview.interfaces.ChartMeasurementSwipeInterface;
import si.elrarix.biview.interfaces.ChartPieSelectionChangeInterface;

/**
 * View that represents legend in doughnut chart
 */
public class ChartLegendView extends LinearLayout {

    public LinearLayout view;
    private ListView listView;
    private ChartLegendAdapter adapter;
    /**
     * Holds the same list object the caller passed in or gave to setIndex, so clicks add and
     * remove values in the caller's list directly.
     */
    private ArrayList<Integer> selectedIndexArray;
    private GestureDetectorCompat mDetector;

    public ChartLegendView(Context context, ArrayList<Integer> selectedIndexArray, int[] colorArray, final ChartMeasurementSwipeInterface swipeInterface, final ChartPieSelectionChangeInterface pieSelectionChangeInterface) {
        super(context);
        mDetector = new GestureDetectorCompat(context, new onSwipeListener(swipeInterface, 0.3F));
        this.selectedIndexArray = selectedIndexArray;
        this.view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.chart_legend, null, false);
        // Stops parents from intercepting so swipes stay with the legend, then feeds the gesture
        // detector. It returns the legend view's own onTouchEvent result, and when that is false
        // the ListView still handles the event, so item clicks keep working.
        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                mDetector.onTouchEvent(event);
                return onTouchEvent(event);
            }
        };
        listView = (ListView) view.findViewById(R.id.chart_legend_table);
        listView.setOnTouchListener(onTouchListener);
        adapter = new ChartLegendAdapter(context, colorArray);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id serves as the legend index. With a null selection list a click does
                // nothing and fires no callback.
                int index = (int) id;
                if (ChartLegendView.this.selectedIndexArray != null) {
                    // Toggles the index. The Integer cast makes remove drop the value rather than
                    // the element at that position: with [2, 5], clicking id 5 leaves [2].
                    if (ChartLegendView.this.selectedIndexArray.contains(index))
                        ChartLegendView.this.selectedIndexArray.remove((Integer) index);
                    else
                        ChartLegendView.this.selectedIndexArray.add(index);

                    adapter.setSelectedIndex(ChartLegendView.this.selectedIndexArray);
                    pieSelectionChangeInterface.onLegendSelectionChange(index);
                }
            }
        });

        addView(view);
    }

    /**
     * Method that sets data to chart legend
     *
     * @param valueHolderArray array of values in chart
     * @param currentIndex     measurement of chart values
     * @param mColors          array of colors for each chart value
     */
    public void setData(ArrayList<ChartValueHolder> valueHolderArray, Measurement currentIndex, int[] mColors) {
        // Does not notify the adapter, so reload is needed when rows are already on screen.
        adapter.setData(valueHolderArray, currentIndex, mColors);
    }

    /**
     * Method that reload table with new data
     *
     * @param valueHolderArray array of values in chart
     * @param currentIndex     measurement of chart values
     * @param mColors          array of colors for each chart value
     */
    public void reload(ArrayList<ChartValueHolder> valueHolderArray, Measurement currentIndex, int[] mColors) {
        setData(valueHolderArray, currentIndex, mColors);
        adapter.notifyDataSetChanged();
    }

    /**
     * Method that set selection index array to chart legend
     *
     * @param selectedIndex selection index
     */
    public void setIndex(ArrayList<Integer> selectedIndex) {
        // Scrolls to the last value in the list, or to row 0 when the list is empty. With [1, 4,
        // 7] the list scrolls to 7.
        int firstItemSelected = 0;
        if (selectedIndex.size() > 0) {
            firstItemSelected = selectedIndex.get(selectedIndex.size() - 1);
        }
        adapter.setSelectedIndex(selectedIndex);
        listView.smoothScrollToPosition(firstItemSelected);
        this.selectedIndexArray = selectedIndex;
    }
}
