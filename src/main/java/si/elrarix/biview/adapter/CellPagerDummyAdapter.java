/*
 * Gives a pager the same page count as the cell value pager, one page per element after the first.
 * Each page is only an inflated placeholder layout, and no element data is written into it. Page
 * views are recorded by position as they are created and removed as they are destroyed.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.model.BICellElement;

public class CellPagerDummyAdapter extends PagerAdapter {
    private final Context context;
    private ArrayList<BICellElement> elementsArray;
    /**
     * Attached page views keyed by position, kept in step with instantiateItem and destroyItem.
     */
    private SparseArray<View> views;

    public CellPagerDummyAdapter(Context context) {
        this.context = context;
        views = new SparseArray<>();
    }

    public void setElementsArray(ArrayList<BICellElement> elementsArray) {
        this.elementsArray = elementsArray;
        // Only the page count changes. The pages carry no element data, so existing views stay as
        // they are.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A list of n elements gives n - 1 pages, and a null list or a single element gives none.
        return elementsArray != null && elementsArray.size() > 1 ? elementsArray.size() - 1 : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added to the container and returned as its own key,
        // which isViewFromObject compares by identity.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.detail_listview_item_page_dummy, null);
        views.append(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        views.remove(position);
        container.removeView((View) object);
    }
}
