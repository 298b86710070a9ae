package si.elrarix.biview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.ui.FilterSettingsPhone;

/**
 * One FilterSettingsPhone page per pivot dimension. mLists holds the live lists, indexed by
 * dimension, so setData can refresh them.
 */
public class FilterPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private FilterSettingsPhone[] mLists;
    private Model mData;
    private boolean mFirstLoad;
    private FilterSettingsPhone.OnFilterChangeListener mListener;

    public FilterPagerAdapter(Context context) {
        mContext = context;
        mLists = null;
        mFirstLoad = true;
    }

    public void setData(Model data) {
        mData = data;

        // The array is allocated on the first call, or by instantiateItem when it is missing. After that it is replaced only when the
        // dimension count changes, which drops the existing lists until their pages are
        // instantiated again.
        if(mData != null && mFirstLoad) {
            mLists = new FilterSettingsPhone[mData.getNumberOfPivotDimensions().intValue()];
        }

        //recreate the lists when the number of dimensions has changed
        if(mLists != null && mData != null && mLists.length != mData.getNumberOfPivotDimensions().intValue()) {
            mLists = new FilterSettingsPhone[mData.getNumberOfPivotDimensions().intValue()];
        }

        if(mLists != null && mLists.length > 0) {

            for (FilterSettingsPhone list : mLists) {
                if (list != null) {
                    // Each list gets back the dimension index stored in its tag by
                    // instantiateItem.
                    list.setDimensionIdx((int)list.getTag());
                    list.setData(mData);
                }
            }
        }

        // From here on, only a change in dimension count allocates a new array.
        mFirstLoad = false;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.getNumberOfPivotDimensions().intValue() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.filter_list_pivot_page, null);

        FilterSettingsPhone list = (FilterSettingsPhone) view.findViewById(R.id.filter_listView);
        list.setOnFilterChangeListener(mListener);
        list.setTag(position);
        setupList(list, position);

        // mLists is allocated here when setData or resetPages left it unset.
        if (mLists == null) mLists = new FilterSettingsPhone[getCount()];
        mLists[position] = list;

        view.setTag(position); //the page root keeps its dimension index
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    private void setupList(FilterSettingsPhone filterSettingsPhone, int position) {
        filterSettingsPhone.setDimensionIdx(position);
        filterSettingsPhone.setData(mData);
    }

    public void setOnFilterChangeListener(FilterSettingsPhone.OnFilterChangeListener listener) {
        mListener = listener;
    }

    /**
     * Drops the held lists, so setData no longer refreshes any of the current pages.
     */
    public void resetPages() {
        mLists = null;
    }
}
