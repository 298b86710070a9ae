/*
 * Hosts a filter list whose rows come from a FilterListViewAdapter built in InitializeView, and
 * forwards data, dimension, selection, listener and swipe settings to that adapter. Each setter
 * that changes what rows show also calls notifyDataSetChanged so the list redraws.
 * setGestureDetectorCompat adds a touch listener that first offers each event to a gesture
 * detector and then passes it to this view's own list handling.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.FilterListViewAdapter;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.interfaces.ChartMeasurementSwipeInterface;

public class FilterSettingsPhone extends ListView {
    private ListView listView;
    public FilterListViewAdapter listViewAdapter;

    /**
     * InitializeView runs here after the delegated constructor has already run it, so the adapter
     * ends up assigned a second time.
     */
    public FilterSettingsPhone(Context context) { this(context, null); InitializeView(context); }

    public FilterSettingsPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitializeView(context);
    }

    /**
     * Must run before any setter, because every public method uses listViewAdapter, and
     * setGestureDetectorCompat also uses listView.
     */
    private void InitializeView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.filter_settings_layout, this, false);

        listView = (ListView) findViewById(R.id.filter_listView);

        listViewAdapter = new FilterListViewAdapter(context);
        listView.setAdapter(listViewAdapter);
    }

    /**
     * The position is read from this view and restored on this view, while focus is requested on
     * listView.
     */
    public void setData(Model data) {
        // Keep the current selection across the data refresh
        int position = getSelectedItemPosition();

        // A null model returns without touching the adapter, the selection or focus.
        if(data != null) {
            listViewAdapter.setData(data);
            listViewAdapter.notifyDataSetChanged();
            setSelection(position);
            listView.requestFocus();
        }
    }

    public void setDimensionIdx(int dimensionIdx) {
        listViewAdapter.setDimensionIdx(dimensionIdx);
        listViewAdapter.notifyDataSetChanged();
    }

    public void setSelectedIdx(int selectedIdx) {
        listViewAdapter.setSelectedIdx(selectedIdx);
        listViewAdapter.notifyDataSetChanged();
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        listViewAdapter.setFilterChangeListener(listener);
    }

    /**
     * Both onFilter overloads must be implemented; a caller passing int values binds to the int
     * version and one passing Integer values binds to the boxed version.
     */
    public interface OnFilterChangeListener {
        void onFilter(int dimensionIdx, int itemIdx);
        void onFilter(Integer dimensionIdx, Integer itemIdx);
        void onWholeFilter(int dimensionIdx);
        void onDimensionItemFilter(DimensionItem item, boolean isChecked);
        void onMeasurementFilter(int dimensionIdx, int measurementIdx, int minValue, int maxValue, boolean isChecked);
    }

    private GestureDetectorCompat mDetector;

    /**
     * mDetector must be set before the first touch reaches listView, since the listener
     * dereferences it on every event.
     */
    public void setGestureDetectorCompat(GestureDetectorCompat gestureDetectorCompat) {

        mDetector = gestureDetectorCompat;

        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // allow swipe even when over a listview
                v.getParent().requestDisallowInterceptTouchEvent(!mDetector.onTouchEvent(event));

                // allow normal list view click events
                return onTouchEvent(event);
            }
        });
    }

    public void setSwipeInteface(ChartMeasurementSwipeInterface swipeInterface) {
        listViewAdapter.setSwipeInterface(swipeInterface);
    }
}
