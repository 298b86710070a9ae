/*
 * Shows a cube's detail dashboard. loadDetails stores the cube identifiers and may start a
 * LoadDetailsDataTask. setDashView rebuilds the scroll list from a DashView's panels, setData
 * passes a Model to those child views, and notifyData refreshes them after local broadcasts,
 * filters, pivots, drills and sorts. A pull-to-refresh header slides in from above through
 * showRefreshView and is hidden again by closeRefreshView. Listeners and the broadcast receiver
 * are attached in onResume and detached in onPause, and onDestroyView drops the view references
 * and the pending delayed reload.
 */
package si.elrarix.biview;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import si.elrarix.biview.classes.BaseBackPressedListener;
import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.details.Panel;
import si.elrarix.biview.classes.details.PivotHelper;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.model.BICellElement;
import si.elrarix.biview.classes.model.BINotifications;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.classes.model.BISortObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.database.helper.DAOSession;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.enums.PanelChartType;
import si.elrarix.biview.interfaces.NotfiyDataReloadInterface;
import si.elrarix.biview.interfaces.PhoneDimensionPivotInterface;
import si.elrarix.biview.interfaces.ScrollViewScrolledInterface;
import si.elrarix.biview.ui.AutoResizeTextView;
import si.elrarix.biview.ui.Chart.Chart;
import si.elrarix.biview.ui.DetailTable;
import si.elrarix.biview.ui.DrillUpButtonView;
import si.elrarix.biview.ui.FilterOverlay;
import si.elrarix.biview.ui.FilterSettingsPhone;
import si.elrarix.biview.ui.LockableNestedScrollView;
import si.elrarix.biview.ui.PhoneGraphView;
import si.elrarix.biview.ui.PivotSortLayout;
import si.elrarix.biview.ui.ProgressBar;
import si.elrarix.biview.ui.SortLayout;
import si.elrarix.biview.ui.Table;
import si.elrarix.biview.ui.UIKpiView;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.utils.UpdateNotificationParcelable;
import si.elrarix.biview.webservice.http.async.LoadDetailsDataTask;

/**
 * Holds the whole detail screen state; view fields are set in onCreateView and nulled in
 * onDestroyView, so methods that touch them assume the view currently exists.
 */
public class DetailFragment extends Fragment {

    //result handler
    public static Handler resultHandler;
    /* Extras */
    public static final String EXTRA_CUBE_ID = "EX_CUB_ID";
    /**
     * Keys for extras naming the server-side cube, the server, whether the cube was loaded and the
     * online state; none of them is read within this class.
     */
    public static final String EXTRA_SERVER_CUBE_ID = "EX_SRV_CUB_ID";
    public static final String EXTRA_SERVER_ID = "EX_SRV_ID";
    public static final String EXTRA_CUBE_LOADED = "EX_CUB_LOADED";
    public static final String EXTRA_ONLINE = "EX_ONLINE";
    //broadcasts result
    public static final String DETAIL_ACTIVITY_FINISHING = "DetailActivityFinishing";

    public static final int DIM_ALPHA = 222;
    private Context mContext;
    private SlidingUpPanelLayout mSlidingPaneLayout;
    private FrameLayout mFrameLayout;
    private ConstraintLayout mActionBar;
    public AutoResizeTextView mTitle;
    public AutoResizeTextView mSubTitle;

    public LockableNestedScrollView mScrollView;
    public LinearLayout mScrollList;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ConstraintLayout mRefreshLayout;
    /**
     * Bottom edge of the refresh header from its last layout; the header is translated up by this
     * much to hide it, and each new table receives it as an offset.
     */
    private int mRefreshHeight;

    private FrameLayout mRootPhone;
    /**
     * Child views built by prepareRecycleViews, one per panel of the matching type; setData and
     * notifyData iterate them, and clearScrollList empties them.
     */
    public ArrayList<UIKpiView> kpiViews = new ArrayList<>();
    public ArrayList<PhoneGraphView> graphViews = new ArrayList<>();
    public ArrayList<DetailTable> mTables = new ArrayList<>();
    public Table[] tables;
    public FilterSettingsPhone filterPanel;
    //tableView loaded flag
    public boolean tableGraphLoadedFlag;
    //dashView
    public DashView dashView;
    public Cube cube;
    public ProgressBar tableProgress;
    public UIKpiView[] kpis;
    public Chart[] charts;
    public SortLayout dimensionPivotSortLayout;
    //state
    public boolean isSorting = false;
    public DrillUpButtonView mDrillUpButton;
    /**
     * Stack of drilled cells, newest last: onDrillIn pushes, onDrillOut pops and shows the new top
     * as subtitle, and UpdateData clears it. Drill-out controls show only while it is non-empty
     * and drillDownLevel exceeds 1.
     */
    public ArrayList<BICellElement> mDrilledCellElements;
    public FilterOverlay mFilterPanelLayout;
    /**
     * Set by the filter callbacks and ReslovePivot; notifyData passes it to each table, skips
     * updatePivotData while it is true, and then resets it to false.
     */
    private boolean mIsFiltered = false;
    public Model mData;
    long serverCubeId;
    long cubeId;
    long serverId;
    long filterPopupWindowsDismissTimeHack;
    long pivotPopupWindowDismissTimeHack;
    int height;
    int width;
    public boolean layoutDoneFlag;
    /**
     * The notNull argument of loadDetails, passed on to each LoadDetailsDataTask started from
     * loadDetails or onResume.
     */
    public boolean dataLoadedFlag;
    public long sortStartTime;
    /**
     * False after onActivityCreated and true after the first onResume; onPause never resets it, so
     * only the first resume can start a deferred load.
     */
    public boolean mOnResume = false;

    /**
     * At most one load runs at a time: every start cancels and drops the previous task first, and
     * onPause cancels it as well.
     */
    LoadDetailsDataTask task;
    ProgressDialog dialog;

    volatile boolean mExitFlag;
    Handler mBackButtonHandler;
    // Holds a pull's delayed reload, which onDestroyView drops.
    Handler mRefreshHandler = new Handler();
    ImageButton mButtonBack;
    /**
     * Icon ids for the back button in two-pane mode, filled in onActivityCreated and read by
     * onActionButtonClickCB.
     */
    private Map<String, Integer> mBackButtonDrawables = new HashMap<>();

    PopupWindow progressContainer;
    PopupWindow filterContainer;
    PopupWindow pivotContainer;
    ViewTreeObserver viewObserver;

    /**
     * Handles the four local actions registered in onResume. Progress updates are only logged;
     * each of the other three actions calls notifyData to refresh the child views from the current
     * model.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BINotifications.ProcessUpdateNotification))
            {
                UpdateNotificationParcelable msg = intent.getParcelableExtra("message");
                // Scales the fraction to a whole percent, truncating: a percent of 0.425 gives 42.
                final Integer progress = (int) (msg.percent * 100);
                Log.d("receiver", "Progress: " + progress);
            }
            else if (intent.getAction().equals(BINotifications.ReloadViewNotification))
            {
                String message = intent.getStringExtra("message");
                Log.d("receiver", "Got message: " + message);
                notifyData(false);
            }
            else if (intent.getAction().equals(BINotifications.ModelIsCompletedNotificationm))
            {
                String message = intent.getStringExtra("message");
                Log.d("receiver", "Got message: " + message);
                notifyData(true);

            }
            else if (intent.getAction().equals(BINotifications.ReloadAndRedrawNotification))
            {
                String message = intent.getStringExtra("message");
                Log.d("receiver", "Got message: " + message);
                notifyData(true);
            }
        }
    };

    /**
     * Clears the exit flag and drops the back-button handler; onPause removes any pending run of
     * it from mBackButtonHandler.
     */
    private Runnable resetExitFlag = new Runnable() {
        @Override
        public void run() {
            mExitFlag = false;
            mBackButtonHandler = null;
        }
    };

    /**
     * Number of panels in the current dashView, recomputed by setDashView; zero makes it show the
     * no-data layout instead of panel views.
     */
    private int panelCount = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_details, container, false);
        // Stores the application context; views and tasks created later in this class receive this
        // context until setContext replaces it.
        mContext = getActivity().getApplicationContext();
        mSlidingPaneLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mRootPhone = (FrameLayout) view.findViewById(R.id.root);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.slide_frame);
        mActionBar = (ConstraintLayout) view.findViewById(R.id.action_bar);
        mTitle = (AutoResizeTextView) view.findViewById(R.id.bar_title);
        mSubTitle = (AutoResizeTextView) view.findViewById(R.id.bar_subtitle);
        mButtonBack = (ImageButton) view.findViewById(R.id.button_back);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mRefreshLayout= (ConstraintLayout) view.findViewById(R.id.refresh_layout);
        mScrollView = (LockableNestedScrollView) view.findViewById(R.id.scrollView);
        mScrollList = (LinearLayout) view.findViewById(R.id.list);
        mFilterPanelLayout = (FilterOverlay) view.findViewById(R.id.filter_panel);
        // The pivot panel is looked up inside the filter overlay, not in the fragment's root view.
        mPivotPanel = (PivotSortLayout) mFilterPanelLayout.findViewById(R.id.filter_pivotSortLayout);
        return view;
    }

    private LinearLayout mOverlay;
    private PivotHelper mPivotHelper;
    private PivotSortLayout mPivotPanel;
    /**
     * The firstLoad argument of loadDetails; when true, loadDetails does not start the load and
     * onResume starts it instead.
     */
    private boolean mFirstLoad;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        mScrollView.setScrollViewScrolledInterface(onScrollViewScrolledInterface);
        mFilterPanelLayout.setOnFilterChangeListener(onFilterPhoneChangeCB);
        mPivotPanel.setPivotListener(onPhoneDimensionPivot);
        mDrillUpButton = new DrillUpButtonView(mContext);
        mTitle.setMaxTextSize(Application.getInstance().getResources().getDimension(R.dimen.text_size_extra_large));
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mSubTitle.setMaxTextSize(Application.getInstance().getResources().getDimension(R.dimen.text_size_actionbar_subtext));

        //reset values
        mSubTitle.setText("");
        // Fresh lists replace any left from an earlier view, because onDestroyView sets these
        // fields to null.
        mDrilledCellElements = new ArrayList<>();
        mTables = new ArrayList<>();
        graphViews = new ArrayList<>();
        kpiViews = new ArrayList<>();
        mData = null;
        task = null;
        pivotPopupWindowDismissTimeHack = 0;
        filterPopupWindowsDismissTimeHack = 0;
        height = 0;
        width = 0;
        dashView = null;
        progressContainer = null;
        filterContainer = null;
        pivotContainer = null;
        dimensionPivotSortLayout = null;
        tableProgress = new ProgressBar(mContext);
        tableGraphLoadedFlag = false;
        layoutDoneFlag = false;
        mExitFlag = false;
        mBackButtonHandler = null;
        dialog = null;

        mPivotHelper = new PivotHelper();

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Acts only while the refresh header sits above the top edge, where
                        // closeRefreshView leaves it; while the header is shown at y 0 the pull is
                        // ignored.
                        if (mRefreshLayout.getY() < 0)
                        {
                            // Stops the library spinner at once; progress is shown by sliding the
                            // custom header in instead.
                            mSwipeRefreshLayout.setRefreshing(false);

                            // Reloading needs the login status in default shared preferences to be
                            // true; otherwise the pull only stops the spinner.
                            Boolean isLoggedIn = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(Config.LOGIN_STATUS, false);
                            if (isLoggedIn)
                            {
                                showRefreshView(false);

                                // The reload is posted 500 ms later through mRefreshHandler, so
                                // onDestroyView can drop it if the view is torn down in between.
                                mRefreshHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UpdateData(false);
                                    }
                                }, 500);
                            }
                        }
                    }
                }
        );

        // On each layout the header's bottom edge becomes mRefreshHeight and the header moves up
        // by that amount to start fully hidden; a header laid out from 0 to 120 px gets
        // translation -120.
        mRefreshLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int left1, int top1, int right1, int bottom1) {
                mRefreshHeight = bottom;
                mRefreshLayout.setTranslationY(0 - mRefreshHeight);
            }
        });

        // Only the filter header starts a drag of the sliding panel, and the panel is raised above
        // its sibling views.
        mSlidingPaneLayout.setDragView(R.id.filter_header);
        mSlidingPaneLayout.bringToFront();

        MainActivity activity = (MainActivity) getActivity();
        // Back presses in the activity go to a BaseBackPressedListener that is given the activity
        // and the sliding panel.
        activity.setmOnBackPressedListener(new BaseBackPressedListener(activity, mSlidingPaneLayout));
        mBackButtonDrawables.put("fullscreen", R.drawable.fullscreen);
        mBackButtonDrawables.put("fullscreen_exit", R.drawable.fullscreen_exit);

        if (task != null)
            showRefreshView(false);
        mOnResume = false;
    }

    @Override
    public void onResume(){

        if (mPivotHelper != null) {
            mPivotHelper = null;
        }
        // A new PivotHelper on each resume drops any dimension order picked before the pause.
        mPivotHelper = new PivotHelper();
        // onPause hid the title and the drill path.
        mTitle.setVisibility(View.VISIBLE);
        // The subtitle comes back only when a drilled cell value is set as its text.
        if (!mSubTitle.getText().equals(""))
            mSubTitle.setVisibility(View.VISIBLE);
        mButtonBack.setOnClickListener(onActionButtonClickCB);
        mSlidingPaneLayout.addPanelSlideListener(panelSlideListener);
        mScrollView.setScrollViewScrolledInterface(onScrollViewScrolledInterface);
        mFilterPanelLayout.setOnFilterChangeListener(onFilterPhoneChangeCB);
        mPivotPanel.setPivotListener(onPhoneDimensionPivot);
        //register receiver
        IntentFilter intentFilter = new IntentFilter(BINotifications.ReloadViewNotification);
        intentFilter.addAction(BINotifications.ReloadAndRedrawNotification);
        intentFilter.addAction(BINotifications.ProcessUpdateNotification);
        intentFilter.addAction(BINotifications.ModelIsCompletedNotificationm);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, intentFilter);

    // Runs only when loadDetails stored a cube with firstLoad true and this is the first resume
    // since onActivityCreated.
    if (cube != null && !mOnResume && mFirstLoad)
    {
        if (this.task != null)
        {
            task.cancel(true);
            task = null;
        }
        // only run data load on phones
        if (!getResources().getBoolean(R.bool.twoPaneMode)) {
            showRefreshView(false);
            this.task = new LoadDetailsDataTask(this, mContext, cube, cubeId, serverCubeId, serverId, dataLoadedFlag, false);
            this.task.execute();
        }
    }
        mOnResume = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mTitle.setVisibility(View.GONE);
        hideHeaderSubTitle();
        // With the helper gone, the collapse check in panelSlideListener skips pivoting until
        // onResume creates a new one.
        mPivotHelper = null;
        if (task != null){
            task.cancel(true);
            task = null;
        }
        mButtonBack.setOnClickListener(null);

        //deregister receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        //deregister callback
        if (mSlidingPaneLayout != null)
            mSlidingPaneLayout.removePanelSlideListener(panelSlideListener);

        //deregister callback
        if (filterContainer != null)
            filterContainer.setOnDismissListener(null);

        if (filterPanel != null)
            filterPanel.setOnFilterChangeListener(null);

        if (mBackButtonHandler != null)
        {
            // Removes a pending resetExitFlag, so it cannot change the exit flag after the pause.
            mBackButtonHandler.removeCallbacks(resetExitFlag);
            mBackButtonHandler = null;
        }

        if(viewObserver != null){
            viewObserver = null;
        }

        if (mScrollView != null)
            mScrollView.setScrollViewScrolledInterface(onScrollViewScrolledInterface);


        if (mFilterPanelLayout != null)
            mFilterPanelLayout.setOnFilterChangeListener(onFilterPhoneChangeCB);

        if (mPivotPanel != null)
            mPivotPanel.setPivotListener(onPhoneDimensionPivot);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Application.getInstance().mustDie(this);

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mRefreshHandler.removeCallbacksAndMessages(null);
        mRootPhone =  null;
        mFrameLayout = null;
        mActionBar = null;
        mTitle = null;
        mSubTitle = null;
        mButtonBack = null;
        mSwipeRefreshLayout = null;
        mRefreshLayout = null;
        mScrollView = null;
        mScrollList = null;
        mFilterPanelLayout= null;
        mPivotPanel = null;
        mPivotHelper = null;

        //clear elements
        if (graphViews != null)
        {
            // Each chart view is destroyed before the list reference is dropped.
            for (PhoneGraphView view: graphViews) {
                view.destroyView();
            }
        }

        if (kpiViews != null)
        {
            for (UIKpiView view: kpiViews) {
            }
        }

        if (mTables != null)
        {
            for (DetailTable mTable : mTables) {
            }
        }

        kpiViews = null;
        graphViews = null;
        mTables = null;
        mDrilledCellElements = null;
        mData = null;
        onScrollViewScrolledInterface = null;

        Application.getInstance().mustDie(this);
    }

    /**
     * Creates one child view per panel by type, then adds them grouped: all KPI and text views,
     * then all charts, then all tables. Panels ordered table, chart, KPI are therefore shown as
     * KPI, chart, table. A drill-up button follows the tables.
     */
    private void prepareRecycleViews(List<Panel> panels)
    {
        //ui view offset correction
        int dummyOffset = 0;
        // The overlay is created once, below the action bar, inside the slide frame; on later
        // calls it is reused and the current scroll offset is passed to the new tables.
        if (mOverlay == null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0,mActionBar.getHeight(),0,0);
            mOverlay = new LinearLayout(mContext);
            mOverlay.setLayoutParams(params);
            mFrameLayout.addView(mOverlay);
        }
        else
        {
            dummyOffset = mScrollView.getScrollY();
            mOverlay.setVisibility(View.VISIBLE);
        }
        // A null or empty panel list adds nothing, not even the drill-up button.
        if (panels != null && panels.size() > 0)
        {

            for (int i = 0; i < panels.size(); ++i)
            {
                Panel panel = panels.get(i);

                // A panel type that matches none of the cases adds no view.
                Panel.PanelType type = Panel.PanelType.fromInt(panel.getType());
                switch (type)
                {
                    case PanelTypeTable:
                        {

                            DetailTable table = new DetailTable(mContext, mOverlay, dummyOffset, mRefreshHeight);
                            table.setListener(notfiyDataReloadInterface);
                            mTables.add(table);

                        break;
                    }
                    case PanelTypeChart:
                    {

                        PhoneGraphView graphView = new PhoneGraphView(mContext, PanelChartType.fromInt(panel.getChartType()));
                        graphViews.add(graphView);
                        break;
                    }
                    case PanelTypeKPI:
                    case PanelTypeText:
                    {
                        // KPI and text panels share UIKpiView, which gets the model held at build
                        // time; setData later passes newer models to it.
                        UIKpiView kpiView = new UIKpiView(mContext, mData,
                                panel.getKpiDescription(), panel.getKpiAgregateType(), panel.getKpiFormantMask(),
                                panel.getKpiMeasurementId(), Long.valueOf(panel.getKpiTempValue()));
                        kpiView.setTitle(panel.getKpiDescription());
                        kpiViews.add(kpiView);

                        break;
                    }
                }
            }
            for (int i = 0; i < kpiViews.size(); i++)
            {
                mScrollList.addView(kpiViews.get(i));
            }
            for (int i = 0; i < graphViews.size(); i++)
            {
                mScrollList.addView(graphViews.get(i));
            }
            for (int i = 0; i < mTables.size(); i++)
            {
                mScrollList.addView(mTables.get(i));

            }

            // The drill-up button is added only when at least one table exists, and it is bound to
            // the first table's adapter only.
            if (mTables.size() > 0)
            {
                mDrillUpButton.setListener(notfiyDataReloadInterface);
                mDrillUpButton.setAdapter(mTables.get(0).mListAdapter);
                mScrollList.addView(mDrillUpButton);
            }
        }

    }
    /**
     * Empties the child lists and the scroll list only when a dashView is already set; with none
     * set the call changes nothing. The overlay is hidden rather than removed, so
     * prepareRecycleViews can reuse it.
     */
    private void clearScrollList()
    {
        //clear scrollView
        if (dashView != null)
        {
            mTables.clear();
            kpiViews.clear();
            graphViews.clear();
            mScrollList.removeAllViews();
            // removeAllViews already took the no-data view out of the list, so only the reference
            // is dropped.
            noDataLayout = null;
            if (mOverlay != null)
            {
                mOverlay.setVisibility(View.INVISIBLE);
            }
            if (mFilterPanelLayout != null)
                mFilterPanelLayout.setFirst(true);
        }
    }
    /**
     * Replaces the dashboard by clearing the old views, refreshing the new DashView from the
     * database session, and building its panel views or a no-data view. Passing null clears the
     * list and shows the no-data view.
     */
    public void setDashView(DashView dashView)
    {
        // clear views
        clearScrollList();

        // Assigned only after clearScrollList, which tests the previous dashView to decide whether
        // there are views to remove.
        this.dashView = dashView;
        if (dashView != null) {
            // The entity is refreshed through a database session before its panels are counted and
            // read.
            DAOSession daoSession = DatabaseHelper.getSession(Application.getInstance(), true);
            daoSession.refresh(dashView);
        }
        panelCount = 0;
        if (this.dashView != null && this.dashView.getPanels() != null)
            panelCount = this.dashView.getPanels().size();

        // With panels, any no-data view is removed and panel views are built; with none, one
        // no-data view is inflated, and an existing one is never added twice.
        if (panelCount > 0)
        {
            //reset no data visibility
            if (noDataLayout != null)
            {
                mScrollList.removeView(noDataLayout);
                noDataLayout = null;
            }
            prepareRecycleViews(this.dashView.getPanels());
        }
        else {
            if (noDataLayout == null)
            {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                noDataLayout = (ConstraintLayout) inflater.inflate(R.layout.no_data, mScrollList, false);
                mScrollList.addView(noDataLayout);
            }
        }
    }

    private ConstraintLayout noDataLayout;
    /**
     * Sets the model on all child views. A null model clears the list and shows the no-data view.
     */
    public void setData(final Model data) {
        mData = data;
        // Drill-out controls are visible only below the top drill level with a drilled cell
        // recorded: drillDownLevel 2 with one drilled cell shows them, level 1 keeps them hidden.
        int visbility = View.GONE;
        if (mData != null)
        {
            if (mData.drillDownLevel() > 1 && mDrilledCellElements.size() > 0) {
                visbility = View.VISIBLE;
            }
            mDrillUpButton.toggleVisibility(visbility);

            mFilterPanelLayout.setData(data);

            if (kpiViews != null)
            {
                for (UIKpiView kpiView: kpiViews) {
                    kpiView.setData(mData);
                }
            }

            if (graphViews != null)
            {
                for (PhoneGraphView graphView: graphViews) {
                    graphView.setData(mData);
                }
            }

            if (mTables != null)
            {
                for (DetailTable table: mTables) {
                    table.setData(mData);
                    table.setDrillOutButtonVisibility(visbility);
                }
            }

            if (mDrillUpButton != null){
                mDrillUpButton.setData(mData);
            }

            if (mFilterPanelLayout != null)
                mFilterPanelLayout.setData(mData);

            // The pivot choices in the filter panel are rebuilt from the new model.
            updatePivotData();
        }
        else {
            //clean view
            setDashView(null);
        }
    }

    /**
     * Refreshes every child view from the current mData without rebuilding them: charts redraw,
     * and tables update drill-out buttons, sort indicators and content. Then the header closes and
     * the model is marked not working, all under the fragment's lock.
     */
    public void notifyData(boolean modelReset) {
        synchronized(this) {

            if (mData != null) {

                if (graphViews != null) {
                    for (PhoneGraphView graphView : graphViews) {
                        graphView.notifyDatasetChanged();
                    }
                }

                int visbility = View.GONE;

                if (mData.drillDownLevel() > 1 && mDrilledCellElements.size() > 0)
                    visbility = View.VISIBLE;

                mDrillUpButton.toggleVisibility(visbility);

                if (mTables != null) {
                    for (DetailTable table : mTables) {

                            table.setDrillOutButtonVisibility(visbility);

                            // The sort type comes from the measurement sort when one is set;
                            // otherwise, for drillDownLevel 2, pivot entry 1 gives a dimension
                            // index, which is looked up in sortDictionary.
                            BISortObject.BISortObjectType sortObjectType;
                            if (mData.sortObject.isMeasurementSort)
                                sortObjectType = mData.sortObject.measurementSortType;
                            else {
                                int idx = mData.modelProperties.pivot.get(mData.drillDownLevel() - 1).intValue();
                                sortObjectType = BISortObject.BISortObjectType.fromInt(mData.sortObject.sortDictionary().get(idx).intValue());


                            }
                            table.setSortIndicatorsVisibility(mData.sortObject.isMeasurementSort, sortObjectType);
                        table.setIsSorting(false);
                        table.notifyDatasetChanged(mIsFiltered);
                    }
                }
                // Hides the header shown by a pull, drill, sort, filter or pivot once the views
                // are updated.
                closeRefreshView();
                if (mFilterPanelLayout != null) {
                    mFilterPanelLayout.setData(mData);
                    // While a filter or pivot is being applied, the pivot list in the filter panel
                    // is not rebuilt.
                    if (!mIsFiltered)
                        updatePivotData();
                }
                mData.setWorking(false);
            }
            // Reset even when mData is null, so the next notification is treated as unfiltered.
            mIsFiltered = false;

        }
    }

    /**
     * Pairs each pivot helper of the model with its dimenisonIndex as a Long key, in model order;
     * indices 3 and 1 give pairs (3, first helper) and (1, second helper). A shallow clone of that
     * list goes to the filter panel; with no helpers the panel is left unchanged.
     */
    private void updatePivotData()
    {
        //update pivot objects
        if (mData != null && mData.arrayOfPivotHelpers().size() > 0) {
            ArrayList<Pair<Long, BIPivotHelperObject>> pivotArray = new ArrayList<>();
            for (int i = 0; i < mData.arrayOfPivotHelpers().size(); i++) {
                pivotArray.add(new Pair(Long.valueOf(mData.arrayOfPivotHelpers().get(i).dimenisonIndex),
                        mData.arrayOfPivotHelpers().get(i)));
            }
            //must clone!!!
            ArrayList<Pair<Long,BIPivotHelperObject>> clonedArray = (ArrayList) pivotArray.clone();
            mFilterPanelLayout.setPivotData(clonedArray, mData);
        }
    }

    /**
     * When isSorting is false, cancels any running task, clears the drill path and starts a fresh
     * load for the stored cube ids, always passing false as the loaded flag. When isSorting is
     * true it does nothing.
     */
    private void UpdateData(boolean isSorting) {
        if (!isSorting)
        {
            //run async task to fetch new data
            if (this.task != null) {
                task.cancel(true);
                task = null;
            }
            mDrilledCellElements.clear();
            this.task = new LoadDetailsDataTask(this, mContext, cube, cubeId, serverCubeId, serverId, false, false);
            this.task.execute();
        }
    }

    /**
     * Builds the full dimension order: if the helper lists fewer dimensions than the model, the
     * model's first entries stay in front. Five model helpers and three picked give the first two
     * model indices, then the three picked ones. It then updates the filter panel index and
     * applies pivotWithPivotArray.
     */
    private void ReslovePivot(PivotHelper pivotHelper)
    {
        if (pivotHelper.getPivotHelperObjects() != null)
        {
            showRefreshView(true);
            mIsFiltered = true;
            ArrayList<Integer> pivotArray = new ArrayList<>();

            int diff = mData.arrayOfPivotHelpers().size() - pivotHelper.getPivotHelperObjects().size();
            if (diff > 0)
            {
                for (int i = 0; i < diff; i++) {
                    BIPivotHelperObject item = mData.arrayOfPivotHelpers().get(i);
                    int idx = item.dimenisonIndex;
                    pivotArray.add(Integer.valueOf(idx));
                }
            }
            for (BIPivotHelperObject item: pivotHelper.getPivotHelperObjects()) {
                int idx = item.dimenisonIndex;
                pivotArray.add(Integer.valueOf(idx));
            }
            //update dim index
            mFilterPanelLayout.setDimensionIdx(pivotHelper.getIndex(), true);
            //apply pivot
            mData.pivotWithPivotArray(pivotArray);
        }
    }


    /**
     * Slides the refresh header to y 0, stores blockDefaults as isSorting and records the start
     * time; after onDestroyView it does nothing.
     */
    private void showRefreshView(boolean blockDefaults)
    {
        if (mRefreshLayout != null)
        {
            this.isSorting = blockDefaults;
            this.sortStartTime = System.currentTimeMillis();
            mRefreshLayout.animate().y(0);
        }
    }

    /**
     * Moves the header back above the top edge by its measured height and clears isSorting; unlike
     * showRefreshView it does not check that the view still exists.
     */
    public void closeRefreshView(){
        mRefreshLayout.animate().y(0 - mRefreshHeight);
        this.isSorting = false;
    }

    //Table
    private void moveTableHeader(int change){
        if (mTables != null)
        {
            for (DetailTable table: mTables) {
                int anchorPoint = table.getTop() + mActionBar.getTop() + mActionBar.getHeight();
                if (anchorPoint <= mScrollView.getScrollY())
                    table.fixHeaderTop(0);
                else
                    table.setHeaderTop(change);
            }
        }
    }

    private void closeActivity()
    {
        // Broadcasts DETAIL_ACTIVITY_FINISHING through the local broadcast manager; this class
        // registers no receiver for that action.
        Intent intent = new Intent(DETAIL_ACTIVITY_FINISHING);
        LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
    }

    private void hideHeaderSubTitle()
    {
        mSubTitle.setVisibility(View.GONE);
    }

    //slide view
    SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {

        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Acts only when the panel closes from expanded or dragging. It compares the picked
            // order with the model's order position by position and pivots on the first mismatch:
            // picked 2,0,1 against model 0,1,2 differs at once. Equal orders leave the data
            // untouched.
            if((previousState == SlidingUpPanelLayout.PanelState.EXPANDED) || (previousState == SlidingUpPanelLayout.PanelState.DRAGGING)) {
                //handle state change
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    //panel got hidden, pivot if the dimension order changed
                    if (mPivotHelper != null && mPivotHelper.getPivotHelperObjects() != null) {
                        ArrayList<BIPivotHelperObject> helperObjects = mPivotHelper.getPivotHelperObjects();
                        ArrayList<BIPivotHelperObject> dataHelpers = mData.arrayOfPivotHelpers();

                        int count = mPivotHelper.getPivotHelperObjects().size();
                        boolean doPivot = false;
                        for (int i = 0; i < count; i++) {
                            BIPivotHelperObject helperObject = helperObjects.get(i);
                            BIPivotHelperObject dataHelper = dataHelpers.get(i);

                            if (helperObject.dimenisonIndex != dataHelper.dimenisonIndex) {
                                doPivot = true;
                                break;
                            }
                        }

                        if (doPivot) {
                            //trigger pivoting
                            ReslovePivot(mPivotHelper);
                        }
                    }
                }
            }

        }
    };



    /**
     * In two-pane mode the button toggles the fragment tagged MAIN between shown and hidden and
     * swaps the icon to match; with no such fragment nothing happens. On a single pane it acts as
     * a back press.
     */
    View.OnClickListener onActionButtonClickCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getResources().getBoolean(R.bool.twoPaneMode)) {
                MainActivity activity = (MainActivity) getActivity();
                FragmentManager fm = activity.getFragmentManager();

                Fragment fragment = fm.findFragmentByTag("MAIN");

                if (fragment != null) {
                    if (fragment.isVisible()) {
                        fm.beginTransaction().hide(fragment).commit();
                        ((ImageButton)v).setImageResource(mBackButtonDrawables.get("fullscreen_exit"));
                    } else {
                        fm.beginTransaction().show(fragment).commit();
                        ((ImageButton)v).setImageResource(mBackButtonDrawables.get("fullscreen"));
                    }
                }
            }
            else
                getActivity().onBackPressed();
        }
    };

    /**
     * Each filter callback marks the model as working before changing it. Dimension item filters
     * refresh the views at once through notifyData; row and whole-dimension selections set
     * mIsFiltered and call no refresh here.
     */
    FilterSettingsPhone.OnFilterChangeListener onFilterPhoneChangeCB = new FilterSettingsPhone.OnFilterChangeListener() {
        @Override
        public void onMeasurementFilter(int dimensionId, int measurementId, int minValue, int maxValue, boolean grow) {
        }

        @Override
        public void onDimensionItemFilter(DimensionItem item, boolean filterOn) {
            if (mData != null)
            {
                mData.setWorking(true);
                mData.applaySingleFilterWithDimensionItem(item, filterOn);
                notifyData(true);
            }
        }

        // Both onFilter overloads, boxed and primitive, do the same selection on the model.
        @Override
        public void onFilter(Integer index, Integer dimensionIndex) {
            if (mData != null)
            {
                mData.setWorking(true);
                mIsFiltered = true;
                mData.selectDimensionItemAtRowIndex(index, dimensionIndex);
            }
        }

        @Override
        public void onFilter(int index, int dimensionIndex) {
            if (mData != null)
            {
                mData.setWorking(true);
                mIsFiltered = true;
                mData.selectDimensionItemAtRowIndex(index, dimensionIndex);
            }
        }

        @Override
        public void onWholeFilter(int index) {
            mData.setWorking(true);
            mIsFiltered = true;
            mData.selectFilterOnDimension(index);
        }
    };

    //Scroll view interface
    public ScrollViewScrolledInterface onScrollViewScrolledInterface = new ScrollViewScrolledInterface() {
        @Override
        public void onScroll(int y) {

            // Every scroll step repositions the table headers through moveTableHeader.
            moveTableHeader(y);
        }
    };

    public PhoneDimensionPivotInterface onPhoneDimensionPivot = new PhoneDimensionPivotInterface() {
        @Override
        public void onPivot(ArrayList<BIPivotHelperObject> vector, int idx) {
            // Only records the picked order and index; the pivot is applied when the sliding panel
            // collapses, through panelSlideListener, and the subtitle is cleared and hidden.
            mPivotHelper.setPivotHelperObjects(vector);
            mPivotHelper.setIndex(idx);
            mSubTitle.setText("");
            mSubTitle.setVisibility(View.GONE);
        }

        @Override
        public void onCancel() {

        }
    };
    //drill and sort listener
    NotfiyDataReloadInterface notfiyDataReloadInterface = new NotfiyDataReloadInterface() {
        @Override
        public void onDrillIn(final BICellElement cellElement) {
            Log.d("ADAPTER ERROR", "ON DRILL IN");
            // Posts the update to the UI thread, where it shows the header, pushes the cell onto
            // the drill stack and shows its value as subtitle, hiding the subtitle when the value
            // is empty.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRefreshView(true);
                    mSubTitle.setText(cellElement.value);

                    mDrilledCellElements.add(cellElement);
                    if (mSubTitle.getText().equals(""))
                        mSubTitle.setVisibility(View.GONE);
                    else
                        mSubTitle.setVisibility(View.VISIBLE);

                    try {
                        int drillDownlvl = mData.drillDownLevel() - 1;   //idx on 0 based arrays
                        //drill down buttons
                        String dimensionTitle = Application.getInstance().getString(R.string.back);
                        mDrillUpButton.button.setText(dimensionTitle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onDrillOut() {
            // Pops the newest drilled cell and shows the one below it as subtitle; after the last
            // pop the subtitle is cleared and hidden, and an empty stack stays empty. Unlike
            // onDrillIn this runs on the calling thread.
            showRefreshView(true);

            ArrayList<BICellElement> tmp = mDrilledCellElements;
            try {
                if (tmp.size() > 0)
                    tmp.remove(tmp.size() - 1);
                if (tmp.size() > 0) {
                    final BICellElement cellElement = tmp.get(tmp.size() - 1);

                    mSubTitle.setText(cellElement.value);

                    int drillDownlvl = mData.drillDownLevel() - 1;   //idx on 0 based arrays
                    //drill down buttons
                    String dimensionTitle = Application.getInstance().getString(R.string.back);
                    mDrillUpButton.button.setText(dimensionTitle);
                } else {
                    mSubTitle.setText("");
                }
                if (mSubTitle.getText().equals(""))
                    mSubTitle.setVisibility(View.GONE);
                else
                    mSubTitle.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSort(DetailTable table) {
            // A sort only shows the header with isSorting set; notifyData later clears the flag
            // and passes false to setIsSorting on each table.
            showRefreshView(true);
        }
    };

    /**
     * Stores the ids and flags every later load uses, shows the header and reads the cube. With a
     * cube and firstLoad false the load starts now; with firstLoad true it waits for onResume;
     * with no cube found nothing starts.
     */
    public void loadDetails(Long cubeID, Long cubeServerId, boolean notNull, Long serverId, boolean firstLoad)
    {
        //store vars
        cubeId = cubeID;
        serverCubeId = cubeServerId;
        this.serverId = serverId;
        dataLoadedFlag = notNull;
        mFirstLoad = firstLoad;

        // show progress bar
        showRefreshView(false);
        cube = DatabaseUtils.getSelectedCube(cubeId);
        if (cube != null && !firstLoad )
        {
            if (this.task != null)
            {
                task.cancel(true);
                task = null;
            }
        this.task = new LoadDetailsDataTask(this, mContext, cube, cubeId, serverCubeId, this.serverId, dataLoadedFlag, false);
            this.task.execute();
        }
    }

    /**
     * Replaces the context used for views and tasks created from now on; onCreateView sets it
     * again to the application context.
     */
    public void setContext(Context context){
        mContext = context;
    }

}
