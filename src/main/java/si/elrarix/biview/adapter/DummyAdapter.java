/*
 * Serves blank pages to a ViewPager, with the page count set by setPageCount. Each page is a
 * freshly inflated dummy layout tracked by position in a SparseArray and removed from both the
 * array and the container when the pager destroys it.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import si.elrarix.biview.R;

public class DummyAdapter extends PagerAdapter {

    private final Context context;
    private SparseArray<View> views;
    private int mPageCount;

    public DummyAdapter(Context context) {
        this.context = context;
        this.views = new SparseArray<View>();
        this.mPageCount=0;
    }

    public void setPageCount(int count) {
        this.mPageCount=count;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the next lines add the view to the container
        // themselves.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.detail_listview_item_page_dummy, null);
        views.append(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Each page object is the page view itself.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        views.remove(position);
        container.removeView((View) object);
    }
}
