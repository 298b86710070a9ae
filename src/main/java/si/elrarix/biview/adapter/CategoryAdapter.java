/*
 * Feeds a vertical pager with category pages built from a DataHolder, and lets a text filter
 * narrow the pages. originalDataHolder keeps the full data while dataHolder is what the pager
 * currently shows. setData sets both, and the filter replaces only dataHolder. Listeners given to
 * the adapter are stored so they can be moved onto each new original holder and detached from the
 * previous one. Each page is keyed by a PageObject recording its view and position, which
 * getItemPosition uses to ask the holder whether that page must be rebuilt.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.CategoryPage;
import si.elrarix.biview.classes.main.DataHolder;
import si.elrarix.biview.interfaces.CategoryListener;
import si.elrarix.biview.interfaces.LoadCubeListener;
import si.elrarix.biview.ui.PagerAdapter;
import si.elrarix.biview.ui.VerticalViewPager;

public class CategoryAdapter extends PagerAdapter implements Filterable {
    private Context context;
    /**
     * originalDataHolder is the unfiltered data. dataHolder is read by getCount and the page
     * methods, and is either the same object or a filtered result.
     */
    DataHolder originalDataHolder, dataHolder;
    private FilterCategory filter;
    private CategoryListener categoryListener;
    private LoadCubeListener cubeListener;

    public CategoryAdapter(Context context) {
        this.context = context;
        originalDataHolder = null;
        dataHolder = null;
        filter = null;
        cubeListener = null;
        categoryListener = null;
    }

    /**
     * Listeners are detached from the old holder first so it stops reporting events. Any active
     * filter is dropped because dataHolder is reset to the new data, and null data leaves the
     * pager with zero pages.
     */
    public void setData(DataHolder data) {
        if (originalDataHolder != null) {
            originalDataHolder.setOnCubeListener(null);
            originalDataHolder.setOnCategoryListener(null);
        }

        originalDataHolder = data;
        dataHolder = data;
        // The pages already shown are rebuilt from the new holder.
        if (originalDataHolder != null) {
            originalDataHolder.setRefresh();
        }

        if (originalDataHolder != null) {
            originalDataHolder.setOnCubeListener(cubeListener);
            originalDataHolder.setOnCategoryListener(categoryListener);
        }
        notifyDataSetChanged();
    }

    public void setOnCategoryListener(CategoryListener listener) {
        // Stored so that setData can attach the listener to any holder set later.
        categoryListener = listener;
        if (originalDataHolder != null) {
            originalDataHolder.setOnCategoryListener(categoryListener);
        }
    }

    /**
     * Stored so that setData can attach the listener to any holder set later.
     */
    public void setOnCubeLoadListener(LoadCubeListener listener) {
        cubeListener = listener;
        if (originalDataHolder != null) {
            originalDataHolder.setOnCubeListener(listener);
        }
    }

    /**
     * Returns 100.0f when no data is set. Otherwise it asks the shown holder, so after filtering
     * the index refers to the filtered categories.
     */
    public float getInsertCategoryPosition(int index) {
        if (dataHolder == null) return 100.0f;
        return dataHolder.getInsertCategoryPosition(index);
    }

    @Override
    public int getCount() {
        return dataHolder != null ? dataHolder.size() : 0;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        // The page is inflated without a parent, filled by the holder for its position and
        // inserted at child index 0. The returned PageObject is the key the pager later passes to
        // destroyItem, getItemPosition and isViewFromObject.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_category_page, null, false);
        dataHolder.initCategoryView(view, position);
        ((VerticalViewPager) collection).addView(view, 0);
        return new PageObject(view, position);
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        // The holder releases its view for the position only when data is present, but the page
        // view is always removed from the pager.
        if (dataHolder != null)
            dataHolder.removeCategoryView(position);
        ((VerticalViewPager) view).removeView(((PageObject) object).view);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate the page. It is returned when there is no data,
        // when the holder has no page at the stored position, or when that page is flagged for
        // refresh. Otherwise the base class decides.
        int res;
        if (dataHolder == null)
            return POSITION_NONE;
        else {
            if (object != null) {
                CategoryPage cp = dataHolder.getCategoryPage(((PageObject) object).position);
                if (cp == null || cp.getRefresh())
                    return POSITION_NONE;
            }
            res = super.getItemPosition(object);
        }
        return res;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity with the view the key was created for, and a null key never
        // matches.
        return object != null && view == ((PageObject) object).view;
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and reused for every later filter call.
        if (filter == null) {
            filter = new FilterCategory();
        }
        return filter;
    }

    /**
     * The position is fixed at creation, so getItemPosition checks the holder at the position the
     * page was built for.
     */
    private static class PageObject {
        public View view;
        public int position;

        public PageObject(View view, int position) {
            this.view = view;
            this.position = position;
        }
    }

    private class FilterCategory extends Filter {
        public FilterCategory() {
            super();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Android runs performFiltering on a worker thread. An empty or null constraint
            // restores the unfiltered data, whose pages are rebuilt in place of the filtered
            // ones. originalDataHolder must be non-null here.
            if (constraint == null || constraint.length() == 0) {
                originalDataHolder.setRefresh();
                results.values = originalDataHolder;
                results.count = originalDataHolder.size();
            } else {
                // The holder filters the full data rather than the current filtered set, so each
                // new constraint starts from all categories.
                DataHolder filteredItems = originalDataHolder.filter(constraint.toString());
                results.values = filteredItems;
                results.count = filteredItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android calls this on the UI thread. Only the shown holder is swapped, and
            // originalDataHolder and its listeners stay as they were.
            dataHolder = (DataHolder) results.values;
            notifyDataSetChanged();
        }
    }
}
