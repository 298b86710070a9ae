/*
 * Hosts the phone filter panel: a filter icon that shows whether a filter is set, a non-swipeable
 * pager of per-dimension checkboxes, a PivotSortLayout for choosing a dimension, and a swipeable
 * pager of filter lists with a circle indicator. Swiping the filter pager drags the checkbox pager
 * along pixel for pixel, then snaps it to the same page. Picking a dimension in the sort layout
 * scrolls the filter pager. mDimensionIdx is the current dimension position that these paths keep
 * in step. setPivotData builds the checkbox pages, setData refreshes the icon, checkbox and filter
 * lists, and checkbox clicks go out through the listener as a whole-dimension filter.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.FilterPagerAdapter;
import si.elrarix.biview.adapter.PivotPagerAdapter;
import si.elrarix.biview.adapter.TableIconPagerAdapter;
import si.elrarix.biview.classes.NonSwipeableViewPager;
import si.elrarix.biview.classes.PivotHolder;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.interfaces.PivotItemSelectionInterface;

public class FilterOverlay extends LinearLayout {

    private Context mContext;
    private View mView;
    private ImageView mFilterIcon;
    /**
     * Index 0 is the plain icon shown when no filter is set; index 1 is the one tinted blue when a
     * filter is active.
     */
    private Drawable[] mFilterIconArray;
    private ViewPager mViewPager;
    private ViewPager mFilter;
    private PivotSortLayout mPivotSortLayout;
    private NonSwipeableViewPager mPivotPager;
    private Model mData;
    private PivotPagerAdapter mPivotPagerAdapter;
    private FilterPagerAdapter mFilterAdapter;
    private TableIconPagerAdapter mTableIconPagerAdapter;
    private CirclePageIndicator mCirclePageIndicator;
    private FilterSettingsPhone.OnFilterChangeListener mListener;
    /**
     * Position of the current dimension page, shared by the filter pager, checkbox pager,
     * indicator and sort layout.
     */
    private int mDimensionIdx = 0;
    /**
     * Pairs read by the checkbox listener, which sends the first value for the current dimension
     * to onWholeFilter.
     */
    ArrayList<Pair<Long, BIPivotHelperObject>> mPivotArray;

    /**
     * The first three constructors pass no listener, so it comes from setOnFilterChangeListener;
     * only the last constructor takes one directly.
     */
    public FilterOverlay(Context context) {
        super(context);
        InitializeView(context, null);
    }

    public FilterOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitializeView(context, null);
    }

    public FilterOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InitializeView(context, null);
    }


    public FilterOverlay(Context context, FilterSettingsPhone.OnFilterChangeListener listener) {
        super(context);
        InitializeView(context, listener);
    }

    private void InitializeView(Context context, FilterSettingsPhone.OnFilterChangeListener listener) {
        mContext = context;
        mListener = listener;
        // setData tints index 1 after calling mutate, which keeps the tint off other drawables
        // loaded from the same resource.
        mFilterIconArray = new Drawable[]{mContext.getResources().getDrawable(R.drawable.filter), mContext.getResources().getDrawable(R.drawable.filter_on)};

        mView = LayoutInflater.from(context).inflate(R.layout.filter_overlay, this, true);
        mFilterIcon = (ImageView) findViewById(R.id.filter_icon);
        mFilterIcon.setBackground(mFilterIconArray[0]);
        int color = mContext.getResources().getColor(R.color.pageindicator_underline);
        mFilterIcon.setColorFilter(color);

        mPivotPager = (NonSwipeableViewPager) findViewById(R.id.viewpager_pivot_checkbox);
        mPivotSortLayout = (PivotSortLayout) findViewById(R.id.filter_pivotSortLayout);
        mPivotSortLayout.setPivotItemSelectionInterface(onPivotItemSelection);
        // Keeps up to five checkbox pages on each side of the current one created.
        mPivotPager.setOffscreenPageLimit(5);
        mPivotPagerAdapter = new PivotPagerAdapter(context, onCheckboxClickListener);
        mPivotPager.setAdapter(mPivotPagerAdapter);

        mFilter = (ViewPager) findViewById(R.id.filter_list_pager);
        // This listener makes the checkbox pager follow the filter pager.
        mFilter.addOnPageChangeListener(onPageChangeListener);
        mFilter.setOffscreenPageLimit(0);
        mFilterAdapter = new FilterPagerAdapter(context);

        mFilter.setAdapter(mFilterAdapter);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.circleindicator);
        mCirclePageIndicator.setViewPager(mFilter);
    }

    public void setData(Model data) {
        mData = data;
        if (data != null) {
            // An active filter shows the filter_on drawable tinted blue with SRC_ATOP; otherwise
            // the plain icon with the underline color filter is shown, as in InitializeView.
            if (data.isFilterSet()) {
                int color = mContext.getResources().getColor(R.color.blue);
                Drawable wrapDrawable = DrawableCompat.wrap(mFilterIconArray[1]);
                wrapDrawable.mutate();
                DrawableCompat.setTint(wrapDrawable, color);
                DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_ATOP);
                mFilterIcon.setBackground(wrapDrawable);

            } else {
                mFilterIcon.setBackground(mFilterIconArray[0]);
                int color = mContext.getResources().getColor(R.color.pageindicator_underline);
                mFilterIcon.setColorFilter(color);
            }

            int position = mPivotPager.getCurrentItem();
            // The checkbox on the current pivot page is ticked only when no filter is set for that
            // page's dimension, so a filtered dimension gives false.
            mPivotPagerAdapter.setCheckBoxForPosition(mPivotPager.getChildAt(mPivotPager.getCurrentItem()), position, (data.isFilterSetForDimension(data.arrayOfPivotHelpers().get(position).dimenisonIndex.intValue())) ? false : true);

            mFilterAdapter.setData(mData);
            // The filter adapter is notified on the first call, or after mfirst is set again by
            // setFirst or a checkbox click. mfirst is then cleared, so later calls only pass the
            // data.
            if (mfirst)
                mFilterAdapter.notifyDataSetChanged();
            mfirst = false;
            mCirclePageIndicator.setCurrentItem(mDimensionIdx);
            mCirclePageIndicator.notifyDataSetChanged();
        } else {
            mFilterIcon.setBackground(mFilterIconArray[0]);
            int color = mContext.getResources().getColor(R.color.pageindicator_underline);
            mFilterIcon.setColorFilter(color);
        }
        // The white background is applied on both branches, including when data is null.
        mView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        this.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    }


    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Last scroll state of the filter pager, used to ignore onPageScrolled calls while the
        // pager is idle.
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                // Copies the filter pager's offset onto the checkbox pager. With a width of 1000
                // px, page 2 and a 300 px offset, the checkbox pager is scrolled to 2300.
                mPivotPager.scrollTo(mPivotPager.getWidth() * position + positionOffsetPixels, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Reads the current item, which equals position here, and pushes it to the indicator
            // and to the sort layout's selection.
            setDimensionIdx(mFilter.getCurrentItem());
            mPivotSortLayout.selectDimensionByIndex(mDimensionIdx);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once scrolling stops, the checkbox pager's current item is set, without
                // animation, to match the page it was scrolled to by hand.
                mPivotPager.setCurrentItem(mFilter.getCurrentItem(), false);
            }
        }
    };


    public PivotItemSelectionInterface onPivotItemSelection = new PivotItemSelectionInterface() {
        @Override
        public void onPivotItemSelection(int idx, boolean pivot) {
            // Sets the index and smooth-scrolls the filter pager, whose page-change callbacks then
            // move the checkbox pager and indicator. The pivot flag is not used.
            mDimensionIdx = idx;
            mFilter.setCurrentItem(mDimensionIdx, true);
        }
    };

    public void setDimensionIdx(int dimensionIdx) {
        mDimensionIdx = dimensionIdx;
        mCirclePageIndicator.setCurrentItem(mDimensionIdx);
        mCirclePageIndicator.notifyDataSetChanged();
    }

    /**
     * Same as the one-argument version; pivot is ignored.
     */
    public void setDimensionIdx(int dimensionIdx, boolean pivot) {
        setDimensionIdx(dimensionIdx);
    }

    public void setPivotData(ArrayList<Pair<Long, BIPivotHelperObject>> clonedArray, Model data) {
        mPivotArray = clonedArray;
        // The sort layout receives the current index so its selection stays on the same dimension
        // after new data arrives.
        mPivotSortLayout.setData(clonedArray, data, mDimensionIdx);
        if (data != null) {
            PivotHolder[] items = new PivotHolder[data.getNumberOfPivotDimensions().intValue()];
            for (int i = 0; i < data.getNumberOfPivotDimensions().intValue(); i++) {
                // Each holder is built from three values: checked when the dimension has no
                // filter, whether the page has any filter items, and the dimension title.
                PivotHolder item = new PivotHolder(!data.isFilterSetForDimension(data.arrayOfPivotHelpers().get(i).dimenisonIndex.intValue()), data.numberOfFilterDimensionItemsForDimensionPage(i).intValue() > 0, data.arrayOfPivotHelpers().get(i).dimensionTitle);
                items[i] = item;
            }
            mPivotPagerAdapter.setDimensions(items);

            // Returns the filter pager to the remembered dimension after the pages are rebuilt.
            mFilter.setCurrentItem(mDimensionIdx);
        }
    }


    private PivotPagerAdapter.FilterChangeInterface onCheckboxClickListener = new PivotPagerAdapter.FilterChangeInterface() {
        @Override
        public void onCheckboxClick(int position) {
            // Marks the model as working and sets mfirst so the next setData refreshes the filter
            // pages. It then requests a whole-dimension filter for the current dimension's id from
            // the pivot array; the clicked position is not used.
            mData.setWorking(true);
            mfirst = true;
            mListener.onWholeFilter(mPivotArray.get(mDimensionIdx).first.intValue());
        }

    };

    public void setOnFilterChangeListener(FilterSettingsPhone.OnFilterChangeListener onFilterPhoneChangeCB) {
        // The adapter and this overlay share the same listener.
        mFilterAdapter.setOnFilterChangeListener(onFilterPhoneChangeCB);
        mListener = onFilterPhoneChangeCB;
    }

    public void resetPager() {
        mFilterAdapter.resetPages();
    }

    /**
     * Starts true so the first setData notifies the filter adapter.
     */
    boolean mfirst = true;

    public void setFirst(boolean first) {
        mfirst = first;
    }
}
