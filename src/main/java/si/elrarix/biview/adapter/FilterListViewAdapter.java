/*
 * Lists the filter items of one dimension page of a Model as check boxes, checked while an item is
 * not filtered. getView rewrites each row's tag with its current position, and the swipe-aware
 * touch listener attached at inflation reads that tag when tapped to report the position and
 * dimension index to the OnFilterChangeListener. The model, dimension index and listener are set
 * through setters and are read at bind or tap time.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.OnSwipeTouchListener;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.interfaces.ChartMeasurementSwipeInterface;
import si.elrarix.biview.ui.FilterSettingsPhone;

public class FilterListViewAdapter extends BaseAdapter {
    private Context mContext;
    private Model mData;
    private int mDimensionIdx;
    private int mSelectedIdx;
    private FilterSettingsPhone.OnFilterChangeListener mListener;

    private ChartMeasurementSwipeInterface swipeInterface;

    public FilterListViewAdapter(Context c) {
        mContext = c;
    }

    public void setData(Model data) {
        mData = data;
    }

    public void setDimensionIdx(int dimensionIdx) {
        mDimensionIdx = dimensionIdx;
    }

    public void setSelectedIdx(int selectedIdx) {
        mSelectedIdx = selectedIdx;
    }

    public void setFilterChangeListener(FilterSettingsPhone.OnFilterChangeListener listener) {
        mListener = listener;
    }

    public void setSwipeInterface(ChartMeasurementSwipeInterface swipeInterface) {
        this.swipeInterface = swipeInterface;
    }


    @Override
    public int getCount() {
        // No model gives an empty list.
        return mData != null ? mData.numberOfFilterDimensionItemsForDimensionPage(mDimensionIdx) : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.getDimensionItemWithRowIndex(position, mDimensionIdx);
    }

    @Override
    public long getItemId(int position) {
        // Uses the dimension item's own id rather than the row position.
        return mData.getDimensionItemWithRowIndex(position, mDimensionIdx).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        DimensionItem dimensionItem = (DimensionItem) getItem(position);

        if (view == null) {
            view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.filter_listview_item, viewGroup, false);
            View finalView = view;
            // Attached only when the row is inflated; it reads finalView's tag at tap time, and
            // that tag is rewritten on every recycle, so the reported position follows the item
            // shown now.
            view.setOnTouchListener(new OnSwipeTouchListener(mContext) {
                @Override
                public void onClick() {
                    super.onClick();


                    // A negative dimension index or row tag skips the callback.
                    if(mDimensionIdx > -1 && (Integer)finalView.getTag() > -1) {

                        DimensionItem item = (DimensionItem) getItem((Integer)finalView.getTag());

                        if(item != null && mListener != null) {
                            mListener.onFilter((int) (Integer) finalView.getTag(), mDimensionIdx);
                        }
                    }
                }
            });
        }

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.filter_check);
        // A null item leaves the text and checked state from whatever the recycled row showed
        // before.
        if (dimensionItem != null) {
            checkBox.setText(dimensionItem.getName());
            checkBox.setChecked(!mData.isDimensionItemFiltered(dimensionItem) ? true : false);
        }

        // Set after binding on every call, so the touch listener always sees the latest position.
        view.setTag(position);

        return view;
    }
}
