/*
 * Builds one header page per measurement for a ViewPager, showing that measurement's column name
 * and a sort-direction icon. Every live page is kept in a SparseArray keyed by its position.
 * setData and setIndicator use that map to update the pages already on screen instead of
 * rebuilding them. getItemPosition returns the stored position, so notifyDataSetChanged keeps
 * existing pages where they are. Tapping a page's name column calls the OnSortInterface callback.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.model.BISortObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.ui.AutoResizeTextView;

public class TableHeaderPagerAdapter extends PagerAdapter
{

    /**
     * Callback fired when the user taps the name column of any header page.
     */
    public interface OnSortInterface
    {
        void onMeasurementSort();
    }

    private Context context;
    private Model data;
    /**
     * Live page views keyed by page position; entries are added in instantiateItem and removed in
     * destroyItem, so only attached pages are ever updated.
     */
    private SparseArray<View> views;
    /**
     * Starting text size in pixels, read once from the dimension resource and reapplied on every
     * load.
     */
    private final float mMaxTextSize;
    private final OnSortInterface sortInterface;

    public TableHeaderPagerAdapter(Context context, Model data, OnSortInterface sortInterface)
    {
        this.context = context;
        this.data = data;
        this.views = new SparseArray<>();
        mMaxTextSize = context.getResources().getDimension(R.dimen.text_size_titlelightfont);
        this.sortInterface = sortInterface;
    }

    /**
     * Refreshes only the cached pages whose key is still below the new count, so no name is
     * requested for an index the new model lacks. Those views are updated in place before
     * notifyDataSetChanged, because getItemPosition keeps them from being recreated.
     */
    public void setData(Model data)
    {
        this.data = data;
        for (int i = 0; i < views.size(); i++)
        {
            int key = views.keyAt(i);
            if (key < getCount())
            {
                loadData(views.valueAt(i), key);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null model gives zero pages, so no item is instantiated and loadData is never reached
        // with null data.
        return data == null ? 0 : data.getNumberOfMeasurements();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Each page is inflated fresh, its name column is wired to the sort listener and filled,
        // and it is tagged with its position for getItemPosition. It is then cached and attached
        // to the container.
        LayoutInflater mLayoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ConstraintLayout view = (ConstraintLayout) mLayoutInflater.inflate(R.layout.details_listview_item_table_header_pageview, null);
        AutoResizeTextView textView = (AutoResizeTextView) view.findViewById(R.id.column2);
        textView.setOnClickListener(headerColumn2OnClickListener);
        loadData(view, position);
        view.setTag(position);
        views.append(position, view);
        container.addView(view);
        return view;
    }

    View.OnClickListener headerColumn2OnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            sortInterface.onMeasurementSort();
        }
    };

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        views.remove(position);
        container.removeView((View)object);
    }

    /**
     * Returns the position the page was created at, so the ViewPager treats every existing page as
     * unmoved when the data set changes.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return (Integer) ((View)object).getTag();
    }

    /**
     * Both the maximum and current text size are reset to the full dimension before resizeText, so
     * a refreshed page starts again from the full size and does not keep the size its previous
     * text ended with.
     */
    private void loadData(View view, int index)
    {
        if(view != null)
        {
            AutoResizeTextView textView = (AutoResizeTextView) view.findViewById(R.id.column2);
            textView.setText(data.nameOFMeauserementColumnAtIndex(index));
            textView.setMaxTextSize(mMaxTextSize);
            textView.setTextSize(mMaxTextSize);
            textView.resizeText();
        }
    }

    /**
     * Walks every cached page and hides its sort icon, except on the page whose key equals
     * measurementIndex. That page shows the ascending or descending image, but only when
     * isMeasurement is true and the direction is not None. For example, with pages 0 to 2 cached,
     * measurementIndex 1 and Asc, only page 1 shows the ascending icon.
     */
    public void setIndicator(boolean isMeasurement, int measurementIndex, BISortObject.BISortObjectType sortDirection)
    {
        int size = views.size();
        for (int i = 0; i < size; i++)
        {
            View view = null;
            int key = views.keyAt(i);
            view = views.get(key);
            ImageView img = (ImageView) view.findViewById(R.id.sort_column2);
            if (isMeasurement)
            {
                // keys are page positions, i.e. measurement indices
                if (measurementIndex == key)
                {
                    if (sortDirection != BISortObject.BISortObjectType.BISortObjectTypeNone)
                    {
                        if (sortDirection == BISortObject.BISortObjectType.BISortObjectTypeAsc)
                        {
                            img.setImageResource(R.drawable.ascending);
                        } else if (sortDirection == BISortObject.BISortObjectType.BISortObjectTypeDes)
                        {
                            img.setImageResource(R.drawable.descending);
                        }

                        img.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        img.setVisibility(View.GONE);
                    }
                }
                else
                {
                    img.setVisibility(View.GONE);
                }
            }
            else
            {
                img.setVisibility(View.GONE);
            }
        }
    }
}
