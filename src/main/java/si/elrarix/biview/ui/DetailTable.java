/*
 * Builds a data table for a Model: a list of rows whose measure columns page sideways, plus a
 * header row inflated into a floating layout supplied by the caller and placed over the table by
 * its top margin. The first-column title and the measure header pager start sorts, and the
 * drill-out button starts a drill-out. Both run as AsyncTasks that mark the list adapter busy,
 * change mData and then refresh the adapter. The page picked in any row is kept in mCurrentIdx and
 * reapplied to every pager by notifyDatasetChanged. Call setData and setListener before any sort
 * or drill-out, because both tasks use mData and the reload listener directly.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.DetailTableAdapter;
import si.elrarix.biview.adapter.DummyAdapter;
import si.elrarix.biview.adapter.TableHeaderPagerAdapter;
import si.elrarix.biview.classes.NonSwipeableViewPager;
import si.elrarix.biview.classes.OnDummyPageChangeSyncsListener;
import si.elrarix.biview.classes.OnHeaderPageChangeSyncsListener;
import si.elrarix.biview.classes.model.BISortObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.interfaces.NotfiyDataReloadInterface;
import si.elrarix.biview.interfaces.ViewPageChangedInterface;
import si.elrarix.biview.utils.Utils;

public class DetailTable extends FrameLayout {
	/**
	 * Measure page now shown. viewPageChangedInterface updates it, and notifyDatasetChanged pushes
	 * it back to the adapter and every pager.
	 */
	private int mCurrentIdx = 0;
	/**
	 * Zero-based measure page of the last sort, derived in sortColumn from a one-based column
	 * index. A first-column sort also gives 0.
	 */
	private int mSortedIdx = 0;

	/**
	 * Top margin of the floating header when the table is unscrolled. It is computed once on first
	 * layout, and setHeaderTop subtracts the scroll offset from it.
	 */
	public int mOriginalDummyTop = 0;
	/**
	 * Last top margin known for the floating header. sortColumn re-reads it from the layout params
	 * before notifying the listener.
	 */
	public int mCurrentDummyTop = 0;

	/**
	 * Makes the root layout listener position the floating header only on the first layout pass.
	 */
	private boolean mIsFirstLoad = true;
	/**
	 * Blocks sortColumn from starting another sort until SortingTask's onPostExecute clears it.
	 */
	private boolean mIsSorting = false;

	private OnHeaderPageChangeSyncsListener mHeaderPageChangeSyncsListener;
	/**
	 * Built in Initialize from the dummy pager, the header pager, the row pagers and the
	 * page-change callback. notifyDatasetChanged keeps its sorted index equal to the current page.
	 */
	private OnDummyPageChangeSyncsListener mDummyPageChangeSyncsListener;

	private ImageView mDrillOutButton;
	/**
	 * Holds the result of inflating the header with attachToRoot true, so it is mDummyHeaderLayout
	 * itself, and lookups on it search the whole floating layout.
	 */
	private View mHeader;
	/**
	 * Placeholder inside the table. Its getTop is part of the sum that places the floating header.
	 */
	private LinearLayout mDummy;
	private DummyAdapter mDummyAdapter;
	/**
	 * Drill out asicronous task
	 */
	private DrillOutTask mTask;
	/**
	 * Sorting asicronous task
	 */
	private SortingTask mSortingTask;
	/**
	 * Data model shown in the table
	 */
	private Model mData;
	/**
	 * Dummy pager with a page for each measure
	 */
	private CustomViewPager mDummyPager;
	/**
	 * Page dots bound to mDummyPager. Initialize consumes its touches, so it only mirrors the
	 * pager.
	 */
	public CirclePageIndicator mCirclePageIndicator;

	/**
	 * Sort arrow of the first column. It is visible only when that column is the sort key and has
	 * a direction.
	 */
	private ImageView mSortColumn1;
	/**
	 * TEXT VIEW FOR FIRST COLUMN
	 */
	private AutoResizeTextView mTvHeader1;
	/**
	 * Largest size for the first-column title, read from resources. resizeText restores it before
	 * refitting.
	 */
	private float mMaxTextSize;

	
	public NonScrollListView mListView; //List view instance in  detail table view
	public DetailTableAdapter mListAdapter; //Vertical list intance adapter
	private NonSwipeableViewPager mHeadPager; // View pager instance in top of detail table view
	private TableHeaderPagerAdapter mTableHeaderPagerAdapter; //Header adapter for vaious puposes: header for each measure, sort direction for each measure 

	
	/**
	 * Inflated with this view as root and attachToRoot true, so it refers to this view itself.
	 */
	public View mView;
	/**
	 * Caller-supplied container that floats above the table. setHeaderTop and fixHeaderTop move
	 * the header by changing its top margin.
	 */
	public LinearLayout mDummyHeaderLayout;
	private Handler mHandler;
	private Context mContext;
	private NotfiyDataReloadInterface mNotfiyDataReloadInterfaceListener;

	public boolean mIsTopOfTheTable;
	/**
	 * Height subtracted on first layout, so the header's original top sits that far above the
	 * placeholder's position.
	 */
	private final int mRefreshHeight;

	
	/**
	 * @param context Context
	 */
	public DetailTable(Context context, LinearLayout dummyHeaderLayout, int scrollY, int refreshHeight) {
		super(context);
		mContext = context;
		mDummyHeaderLayout = dummyHeaderLayout;
		mRefreshHeight = refreshHeight;
		// scrollY is the offset of the surrounding scroll at construction. It matters only for the
		// first header placement.
		Initialize(scrollY);
	}



	private void Initialize(final int scrollY)
	{
		this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// The header margin is the action bar height plus this view's top plus the
				// placeholder's top, minus mRefreshHeight. For example, bar 56, top 200,
				// placeholder 40 and refresh 60 give 236. If scrollY is 120, the applied margin
				// becomes 116.
				if (mIsFirstLoad) {
					mDummyHeaderLayout.setVisibility(View.VISIBLE);

					LayoutParams currentLayout = (LayoutParams)mDummyHeaderLayout.getLayoutParams();
					if (scrollY == 0) {
						mOriginalDummyTop = mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_height) + top + mDummy.getTop() - mRefreshHeight;
						// In this branch mCurrentDummyTop leaves out mRefreshHeight. For the
						// example above it is 296.
						mCurrentDummyTop = mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_height) + top + mDummy.getTop();

						currentLayout.setMargins(0, mOriginalDummyTop, 0, 0);
					}else{
						mOriginalDummyTop = mDummy.getTop() + top + mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_height) - mRefreshHeight;
						currentLayout.setMargins(0, mOriginalDummyTop - scrollY, 0 , 0);
					}
				}
				// This is cleared outside the if, so later layout passes leave the header where
				// setHeaderTop or fixHeaderTop put it.
				mIsFirstLoad = false;
			}
		});

		mData = null;
		mIsTopOfTheTable = false;
		mHandler = new Handler();
		mMaxTextSize = mContext.getResources().getDimension(R.dimen.text_size_titlelightfont);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		mView = inflater.inflate(R.layout.details_listview_item_table, this, true); //Inflate each top level view

		//Find and store internal instances
		mDummyPager = (CustomViewPager) mView.findViewById(R.id.dummy_pager);
		mListView = (NonScrollListView) mView.findViewById(R.id.details_listview_item_table);
		mDummyPager.setListView(mListView);
		mCirclePageIndicator = (CirclePageIndicator) mView.findViewById(R.id.circleindicator);
		mDummy = (LinearLayout) mView.findViewById(R.id.dummy);

		//Figuring out header
		mHeader = inflater.inflate(R.layout.details_listview_item_table_header, mDummyHeaderLayout, true);
		mDrillOutButton = (ImageView)mHeader.findViewById(R.id.button_drill_up);
		// Only the back_icon layer is tinted. SRC_IN keeps that bitmap's shape but paints it in
		// the theme color.
		LayerDrawable layerDrawable = (LayerDrawable)getResources().getDrawable(R.drawable.background_button_drill_out);
		//Fix colors
		BitmapDrawable gradientDrawable = (BitmapDrawable) layerDrawable.findDrawableByLayerId(R.id.back_icon);
		gradientDrawable.setColorFilter(mContext.getResources().getColor(R.color.MainThemeColor), PorterDuff.Mode.SRC_IN);
		mDrillOutButton.setBackground(layerDrawable);

		/**
		 * Set on click listener for drill out button.
		 */
		mDrillOutButton.setOnClickListener(imgButtonOnClickListener);

		/**
		 * Header of the first column.
		 * A TextView displays the title, an ImageView the sort direction.
		 * 
		 * Clicking the title sorts by the first column.
		 */
		mSortColumn1 = (ImageView)mHeader.findViewById(R.id.sort_column1);
		mTvHeader1 = (AutoResizeTextView)mHeader.findViewById(R.id.column1);
		mTvHeader1.setMaxTextSize(mMaxTextSize);
		mTvHeader1.setOnClickListener(headerColumn1OnClickListener);
		mTvHeader1.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// The title is refitted on each of its layout changes, but only while the
				// drill-out button is hidden.
				if (mDrillOutButton.getVisibility() == View.GONE) {
					resizeText(false);
				}
			}
		});

		/**
		 * Generate TableHeaderPagerAdapter (top view in detail table)
		 * and set it to the header pager.
		 */
		mHeadPager = (NonSwipeableViewPager) mHeader.findViewById(R.id.header_pager);
		// Keeps up to five pages on each side of the current one alive.
		mHeadPager.setOffscreenPageLimit(5);
		// mData is still null here. setData hands the real model to this adapter later.
		mTableHeaderPagerAdapter = new TableHeaderPagerAdapter(mContext, mData, onSortInterface);
		mHeadPager.setAdapter(mTableHeaderPagerAdapter);

		/**
		 * Footer views handed to the list adapter.
		 */
		View footer = inflater.inflate(R.layout.details_listview_item_table_footer, null);
		TextView tvFooter1 = (TextView)footer.findViewById(R.id.column1);
		TextView tvFooter2 = (TextView)footer.findViewById(R.id.column2);

		//Init DetailTableAdapter 
		mListAdapter = new DetailTableAdapter(mContext, mHeadPager, viewPageChangedInterface);

		
		// The screen width and the drill-out button width go to the adapter's header and footer
		// setup. The sync listener also gets the screen width.
		int fullWidth = Utils.getScreenWidth(mContext);
		int halfScreenWidth = fullWidth/2;
		
		
		// Sync pager scrolling
		// This will sync DummyPager with measures on other rows
		mDummyPageChangeSyncsListener = new OnDummyPageChangeSyncsListener(
				mDummyPager, mHeadPager,
				mListAdapter.mPagers,
				viewPageChangedInterface,
				Utils.getScreenWidth(mContext),
				mSortedIdx
				);

		//Attach adapter to the mListView
		mListAdapter.setHeaderFooter(mTvHeader1, 
				null,
				tvFooter1,
				tvFooter2,
				fullWidth,
				Math.round(getResources().getDimension(R.dimen.button_drill_out_width))
				);
		mListView.setAdapter(mListAdapter);
		// Rows do not take focus for their child views.
		mListView.setItemsCanFocus(false);

		/*
		 * HERE WE DEFINE DUMMY ADAPTER
		 * mDummyAdapter has one page for each measure; the circle indicator follows it.
		 */
		mDummyPager.setOffscreenPageLimit(5);
		mDummyAdapter = new DummyAdapter(mContext);
		mDummyPager.setAdapter(mDummyAdapter);
		mCirclePageIndicator.setViewPager(mDummyPager);
		mCirclePageIndicator.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes every touch so the indicator cannot change pages by itself.
				return true;
			}
		});
	}

	/**
	 * Public functions
	 */

	public void setListener(NotfiyDataReloadInterface listenerReload) {
		mNotfiyDataReloadInterfaceListener = listenerReload;
		// The list adapter gets the same listener, so row actions and table actions report to one
		// place.
		mListAdapter.setNotfiyDataReloadInterfaceListener(listenerReload);
	}

	/**
	 * Refits only the first-column title, and a call with true does nothing. The title is first
	 * reset to mMaxTextSize so the fit starts from full size and not from an earlier reduced one.
	 */
	private void resizeText(boolean isMeasurement){
		if (!isMeasurement) {
			mTvHeader1.setMaxTextSize(mMaxTextSize);
			mTvHeader1.setTextSize(mMaxTextSize);
			mTvHeader1.resizeText();
		}
	}

	public void setData(Model data)
	{
		this.mData = data;
		this.mListAdapter.setData(data);
		this.mListAdapter.notifyDataSetChanged();
		Log.d("ADAPTER ERROR", "DATA SET AND NOTIFIED");
		this.mTableHeaderPagerAdapter.setData(data);
		// The dummy pager gets one page per measure, or 0 when data is null.
		this.mDummyAdapter.setPageCount((data==null)?0:data.getNumberOfMeasurements().intValue());

		// A new model starts with the first-column arrow hidden and with the header adapter's
		// indicators set to BISortObjectTypeNone.
		setSortIndicatorsVisibility(false, BISortObject.BISortObjectType.BISortObjectTypeNone);
	}
	
	public void setDrillOutButtonVisibility(int visible) {
		this.mDrillOutButton.setVisibility(visible);
		// The title is refitted after the button's visibility changes.
		resizeText(false);
	}
	
	public void setSortIndicatorsVisibility(boolean isMeasurement, BISortObject.BISortObjectType direction){
		// Uses the measure page of the last sort.
		setSortIndicatorsVisibility(isMeasurement, direction, mSortedIdx);
	}

	/**
	 * Sort by column.
	 * Indicate which column is sorted and in which direction.
	 * 
	 * @param isMeasurement
	 * @param direction
	 * @param measurementCol
	 */
	public void setSortIndicatorsVisibility(boolean isMeasurement, BISortObject.BISortObjectType direction, int measurementCol){
		// A measure sort hides the first-column arrow. A first-column sort shows the ascending or
		// descending arrow, and BISortObjectTypeNone hides it. The header adapter then gets the
		// same choice for its per-measure arrows.
		if (isMeasurement) {
			mSortColumn1.setVisibility(View.GONE);
		}else{
			mSortColumn1.setVisibility(View.VISIBLE);
			if (direction == BISortObject.BISortObjectType.BISortObjectTypeAsc) {
				mSortColumn1.setImageResource(R.drawable.ascending);
			}else if(direction == BISortObject.BISortObjectType.BISortObjectTypeDes){
				mSortColumn1.setImageResource(R.drawable.descending);
			}else{
				mSortColumn1.setVisibility(View.GONE);
			}
		}

		TableHeaderPagerAdapter adapter = (TableHeaderPagerAdapter)this.mHeadPager.getAdapter();
		adapter.setIndicator(isMeasurement, measurementCol, direction);
	}
	
	
	/**
	 * top is the current scroll offset, and the header moves up by it from mOriginalDummyTop. For
	 * example, 236 and 100 give a margin of 136. The container is made visible first in case it
	 * was hidden.
	 */
	public void setHeaderTop(int top) {
		if (!mDummyHeaderLayout.isShown()) {
			mDummyHeaderLayout.setVisibility(View.VISIBLE);
		}
		LayoutParams currentLayout = (LayoutParams)mDummyHeaderLayout.getLayoutParams();
		currentLayout.topMargin = mOriginalDummyTop - top;
		mCurrentDummyTop = mOriginalDummyTop - top;
		mDummyHeaderLayout.setLayoutParams(currentLayout);
	}
	
	/**
	 * Sets an absolute margin and, unlike setHeaderTop, leaves mCurrentDummyTop unchanged.
	 */
	public void fixHeaderTop(int top) {
		LayoutParams currentLayout = (LayoutParams)mDummyHeaderLayout.getLayoutParams();
		currentLayout.topMargin = top;
		mDummyHeaderLayout.setLayoutParams(currentLayout);
	}

	public void notifyDatasetChanged(boolean refreshTable) {
		Log.d("DEBUG", "DATASET CHANGED");
		// The adapter gets the current page before it is notified, so rebuilt rows can use it.
		this.mListAdapter.setCurrentViewPagerItem(mCurrentIdx);
		
		// refreshTable only chooses the log message. The adapter is notified either way.
		if (refreshTable) {
			Log.d("ADAPTER ERROR", "LAYOUT CHANGED AND NOTIFIED");

		}else{
			Log.d("ADAPTER ERROR", "LAYOUT CHANGED NOT NOTIFIED!!!!!");
		}
		
		this.mListAdapter.notifyDataSetChanged();
		// The sync listener, header pager and dummy pager all move to the same page, so the header
		// and the dots match the rows.
		this.mDummyPageChangeSyncsListener.setSortedIndex(mCurrentIdx);
		this.mHeadPager.setCurrentItem(mCurrentIdx);
		this.mDummyPager.setCurrentItem(mCurrentIdx);
		
		resizeText(false);
	}
	
	/**
	 * Listeners
	 */

	View.OnClickListener imgButtonOnClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("DEBUG", "DRILLOUT");
			// Clicks are ignored while an earlier drill-out is pending or running.
			if (!isTaskRunning()) {
				mTask = new DrillOutTask(mListAdapter);
				mTask.execute();
			}
			
		}
	};

	View.OnClickListener headerColumn1OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Column 0 is the dimension column.
			sortColumn(true, 0);
		}
	};

	private ViewPageChangedInterface viewPageChangedInterface = new ViewPageChangedInterface() {
		@Override
		public void onPageChange(int index) {
			Log.d("DEBUG", "PAGE CHANGE");
			// Records the page picked in any row and mirrors it in the adapter and the indicator.
			// resizeText(true) leaves the title as it is.
			mCurrentIdx = index;
			mListAdapter.mPagerPosition = mCurrentIdx;
			mCirclePageIndicator.setCurrentItem(mCurrentIdx);
			resizeText(true);
		}
	};
	
	public void sortColumn(boolean isDimension, int measurementIdx){
		Log.d("DEBUG", "SORTING");
		// isDimension picks the first column. Otherwise measurementIdx is a one-based column
		// index. The flag stays true until SortingTask finishes, so repeated clicks start nothing.
		if (!mIsSorting) {
			mIsSorting = true;
			LayoutParams layout = (LayoutParams)mDummyHeaderLayout.getLayoutParams();
			// The header's current margin is stored before the listener reacts to the sort.
			mCurrentDummyTop = layout.topMargin;
			
			// For example, column 3 gives page 2, and column 0 gives 0.
			mSortedIdx = measurementIdx > 0 ? measurementIdx - 1 : 0;
			
			mNotfiyDataReloadInterfaceListener.onSort(this);
			
			if (!isSortingTaksRunning()) {
				mSortingTask = new SortingTask(isDimension, measurementIdx);
				mSortingTask.execute();
			}
		}
	}

	private TableHeaderPagerAdapter.OnSortInterface onSortInterface = new TableHeaderPagerAdapter.OnSortInterface() { //Every table pager has a listener and sort by measure if clicked
		@Override
		public void onMeasurementSort() {
			// Adding 1 turns the zero-based page into the column index, because column 0 is the
			// dimension. Page 1 sorts column 2.
			sortColumn(false, mDummyPager.getCurrentItem() + 1);
		}
	};



	/**
	 * Task
	 */

	private class SortingTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Fixed at construction. A dimension sort ignores mMeasurementIdx and uses column 0.
		 */
		private final boolean mIsDimension;
		private final int mMeasurementIdx;

		private SortingTask(boolean isDimension, int measurementIdx){
			mIsDimension = isDimension;
			mMeasurementIdx = measurementIdx;
		}

		@Override
		protected void onPreExecute() {
			// The adapter stays marked busy until onPostExecute.
			mListAdapter.setTaskStatus(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mIsDimension) {
				mData.sortInMainThredInColumn(0);
			}else{
				mData.sortInMainThredInColumn(mMeasurementIdx);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			mListAdapter.notifyDataSetChanged();
			mListAdapter.setTaskStatus(false);
			// The flag is cleared last, so the next sort is accepted only after the list has been
			// refreshed.
			setIsSorting(false);
		}
	}

	/**
	 * Drills out mData. The model is flagged working and the adapter busy, the listener is told
	 * before the model changes, and the given adapter is refreshed afterwards.
	 */
	private class DrillOutTask extends AsyncTask<Void, Void, Void>
	{
		public DetailTableAdapter adapter;

		private DrillOutTask(DetailTableAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		protected void onPreExecute() {
			mData.setWorking(true);
			mListAdapter.setTaskStatus(true);
			mNotfiyDataReloadInterfaceListener.onDrillOut();
		}

		@Override
		protected Void doInBackground(Void... params) {
			mData.drillOutInMainThread();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			mData.setWorking(false);
			mListAdapter.setTaskStatus(false);
			this.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * PENDING counts as running, so a task that was created but has not started still blocks a new
	 * one. A FINISHED task does not.
	 */
	public boolean isSortingTaksRunning() {
		return mSortingTask != null &&
				(
				mSortingTask.getStatus().equals(AsyncTask.Status.RUNNING) ||
				mSortingTask.getStatus().equals(AsyncTask.Status.PENDING)
				);
	}
	
	/**
	 * Same rule as isSortingTaksRunning, applied to the drill-out task.
	 */
	public boolean isTaskRunning() {
		return mTask != null &&
				(
				mTask.getStatus().equals(AsyncTask.Status.RUNNING) ||
				mTask.getStatus().equals(AsyncTask.Status.PENDING)
				);
	}

	public void setIsSorting(boolean bool) {
		mIsSorting = bool;
	}
}
