/*
 * Pages through the values of a list of cell elements, with one page per element after the first.
 * Each page is a layout whose column2 text view shows an element's value. Page p shows element p +
 * 1, so the first element is never displayed. Live page views are tracked by position so that a
 * new list can be written into the existing pages before the pager is notified.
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
import si.elrarix.biview.ui.AutoResizeTextView;

public class CellPagerAdapter extends PagerAdapter {
    private final Context context;
    private ArrayList<BICellElement> elementsArray;
    /**
     * Attached page views keyed by position. Entries are added in instantiateItem and dropped in
     * destroyItem.
     */
    private SparseArray<View> views;

    public CellPagerAdapter(Context context) {
        this.context = context;
        views = new SparseArray<>();
    }

    public void setElementsArray(ArrayList<BICellElement> elementsArray) {
        this.elementsArray = elementsArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One page per element except the first. A list of 4 elements gives 3 pages, and a list of
        // 0 or 1 elements gives none.
        return elementsArray != null && elementsArray.size() > 1 ? elementsArray.size() - 1 : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.details_listview_item_page, null);
        loadData(view, position);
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

    @Override
    public void notifyDataSetChanged() {
        // The support PagerAdapter keeps existing pages unless getItemPosition says otherwise, so
        // their text is rewritten here. For example, with pages 0 to 2 alive and a new 3-element
        // list, the count is 2, so pages 0 and 1 are refreshed and page 2 is skipped.
        int sz = views.size();
        if (sz > 0) {
            for (int i = 0; i < sz; i++) {
                int p = views.keyAt(i);
                View view = views.get(p);
                if (p < getCount()) loadData(view, p);
            }
        }
        super.notifyDataSetChanged();
    }

    private void loadData(View view, int index) {
        AutoResizeTextView txtName = null;
        if (view != null) {
            txtName = (AutoResizeTextView) view.findViewById(R.id.column2);
            // Offset by one to skip the first element, matching getCount.
            BICellElement e = elementsArray.get(index + 1);
            txtName.setText(e.value);
        }
    }
}
