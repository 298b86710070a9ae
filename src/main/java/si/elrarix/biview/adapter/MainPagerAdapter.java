/*
 * Drives a two-page pager: page 0 is a pull-to-refresh expandable list of categories and cubes,
 * and page 1 is a settings list for servers and login. A swipe or a cube-menu refresh slides a
 * custom refresh panel into view and reports back through PTRInterface. The host then pushes
 * results in through setData and setServer, which update the list adapter, the no-data placeholder
 * and the settings page. The mIsRefreshing and mIsAutoRefresh flags are shared by both paths: they
 * decide whether clicks are accepted, whether the panel animates, and whether setData closes the
 * panel. The setters only act on pages that instantiateItem has already built.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import si.elrarix.biview.MainFragment;
import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.DataHolder;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.ui.CubeCellView;
import si.elrarix.biview.ui.ExpandableCategoryListView;
import si.elrarix.biview.ui.SettingsExpandableListView;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.LoginUtils;

public class MainPagerAdapter extends PagerAdapter {
    /**
     * Set by showRefreshView and cleared by closeRefreshView; while it is true, setData leaves the
     * refresh panel open.
     */
    public boolean mIsAutoRefresh = false;

    private static final int REFRESH_TIME_DEFAULT = 1500;

    private Server mServer;

    private MainFragment mFragment;
    private Context mContext;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ConstraintLayout mRefreshLayout;
    private ConstraintLayout mNoDataLayout;
    private FrameLayout mSwipeFrame;
    private ExpandableCategoryListView mExpandableListView;

    private ExpandableCategoryAdapter mExpandableListViewAdapter;
    private SettingsExpandableListView mSettingsView;

    FrameLayout mView;

    private PTRInterface mPtrListener;
    private OpenCubeDetailsInterface mOpenCubeListener;
    private LoginUtils.LoginResponceInterface mLoginResponseListener;

    private SettingsExpandableLIstViewAdapter.ServerSelectedInterface mServerSelectedListener;

    /**
     * The last row marked activated by a click, kept so deactivateActiveView can clear it later.
     */
    private View mActivatedView;

    /**
     * Height of the refresh panel, taken from its layout bottom; the panel is hidden by
     * translating it up by this amount.
     */
    private int mRefreshHeight;

    /**
     * While true, cube clicks are ignored and showRefreshView skips its opening animation.
     */
    private boolean mIsRefreshing= false;
    /**
     * Makes the first setData call skip closing the refresh panel.
     */
    private boolean mFirstLoad = true;

    /**
     * Callbacks from the list adapter: a start opens the panel, and a stop closes it and reports a
     * non-manual update through onUpdate(false).
     */
    private ExpandableCategoryAdapter.CubeMenuInterface cubeMenuListener = new ExpandableCategoryAdapter.CubeMenuInterface() {
        @Override
        public void onRefreshStart() {
            showRefreshView(true);
        }

        @Override
        public void onRefreshStop() {
            closeRefreshView();
            mPtrListener.onUpdate(false);
        }
    };

    public interface PTRInterface {
        void onUpdate(boolean manualRefresh);
        void loadData();
    }

    public interface OpenCubeDetailsInterface {
        void openCubeDetails(long cubeId, long cubeServerId,
                             boolean hasPivotTable, long serverId);
    }

    public MainPagerAdapter(Context context, MainFragment fragment, SettingsExpandableLIstViewAdapter.ServerSelectedInterface serverSelectedListener,
                            PTRInterface ptrListener, LoginUtils.LoginResponceInterface onLoginResponseListener,
                            OpenCubeDetailsInterface openCubeListener) {

        mFragment = fragment;
        mContext = context;
        mServerSelectedListener = serverSelectedListener;
        mPtrListener = ptrListener;
        mLoginResponseListener = onLoginResponseListener;
        mOpenCubeListener = openCubeListener;
    }

    @Override
    public int getCount() {
        // Fixed page count: position 0 is the cube list and any other position is the settings
        // page.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout page;

        if (position == 0) {
            mView = (FrameLayout) inflater.inflate(R.layout.activity_main_page_one, null);
            mSwipeRefreshLayout = mView.findViewById(R.id.swiperefresh);
            mSwipeFrame = mView.findViewById(R.id.swipe_frame);
            mRefreshLayout = mView.findViewById(R.id.refresh_layout);
            mExpandableListView = mView.findViewById(R.id.expandable_listview);

            // The placeholder starts out shown inside the swipe frame; setData removes it once
            // data arrives and re-adds it only for null data.
            mNoDataLayout = (ConstraintLayout) inflater.inflate(R.layout.no_dashboards, null);
            mSwipeFrame.addView(mNoDataLayout);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The handler reacts only while the panel is hidden above the top (y < 0); it
                    // stops the built-in spinner and shows the custom panel instead.
                    if (mRefreshLayout.getY() < 0) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        showRefreshView(true);

                        // The 0.5 s delay lets the panel slide in before the manual update starts.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mPtrListener.onUpdate(true);
                            }
                        }, 500); // 0.5 s delay
                    }
                }
            });

            mRefreshLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The layout bottom is used as the panel height, and translating by its
                    // negative keeps the panel above the visible area until showRefreshView
                    // animates it to y = 0.
                    mRefreshHeight = bottom;
                    mRefreshLayout.setTranslationY(0 - mRefreshHeight);
                }
            });

            // mServer may still be null at this point; setServer passes the server to the adapter
            // later.
            mExpandableListViewAdapter = new ExpandableCategoryAdapter(mContext, null, null, mServer, cubeMenuListener, null);
            mExpandableListView.setAdapter(mExpandableListViewAdapter);

            mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Clicks are ignored until a server is set and while a refresh is running.
                    if (mServer != null && !mIsRefreshing) {
                        mExpandableListViewAdapter.setSelectedIdx(groupPosition, childPosition);
                        v.setActivated(true);
                        mActivatedView = v;
                        mExpandableListViewAdapter.notifyDataSetChanged();

                        CubeCellView cubeView = (CubeCellView) v;

                        // The third argument is true only when the cell has a cube item and that
                        // item has fact table metadata.
                        mOpenCubeListener.openCubeDetails(
                                cubeView.getCube().getCubeID(),
                                cubeView.getCube().getCubeServerId(),
                                cubeView.getCubeItem() != null && cubeView.getCubeItem().getFactTableMeta() != null,
                                mServer.getId());
                    }

                    // Returning false marks the click as not consumed, so default list handling
                    // still runs.
                    return false;
                }
            });

            mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // NO OP
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    // Takes the top edge of the first visible row, or 0 when the list has no rows.
                    int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();

                    // Swipe-to-refresh is enabled only when the list is scrolled to its top; for
                    // example, a first row at top -30 disables it so the gesture scrolls the list
                    // instead.
                    mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
                }
            });

            container.addView(mView);

            // Data is loaded right away only when the stored login status preference is true.
            if (PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).
                    getBoolean(Config.LOGIN_STATUS, false)) {
                mPtrListener.loadData();
            }
            page = mView;
        } else {
            // Position 1 builds the settings page, passing it the host activity and the server and
            // login listeners.
            mSettingsView = new SettingsExpandableListView(mContext, mFragment.getActivity(),
                    mServerSelectedListener, mLoginResponseListener);
            container.addView(mSettingsView);
            page = mSettingsView;
        }

        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        View layout = (View) object;

        return (int) layout.getTag();
    }

    public void refreshServerList(Long serverId) {
        // mSettingsView is used without a check, so this must only be called after page 1 has been
        // instantiated.
        mSettingsView.refreshServerList(serverId);
    }

    public void setData(DataHolder categoryElements) {
        if (mExpandableListViewAdapter != null) {
            mExpandableListViewAdapter.setData(categoryElements);
            mExpandableListViewAdapter.notifyDataSetChanged();
        }

        if (mSwipeFrame != null) {
            // The placeholder is always removed first and then re-added only for null data, so it
            // is never added twice.
            mSwipeFrame.removeView(mNoDataLayout);

            if (categoryElements == null) {
                mSwipeFrame.addView(mNoDataLayout);
            }
        }

        if (mSettingsView != null) {
            // Receiving data puts the settings page into the logged-in state.
            mSettingsView.setLoginStatus(true);
        }

        // showRefreshView always sets mIsAutoRefresh, so a panel it opened stays open here; it
        // closes only through closeRefreshView (for example via onRefreshStop) or after the public
        // flag is cleared.
        if (!mFirstLoad && !mIsAutoRefresh) {
            closeRefreshView();
        }

        mFirstLoad = false;
    }

    public boolean getRefreshStatus() {
        return mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing();
    }

    public void setServer(Server server) {
        if (mServer != server) {
            // The settings page is told only when the server changes from one to another, not on
            // the first assignment from null.
            boolean hasNoServer = mServer == null;
            mServer = server;

            if (mExpandableListViewAdapter != null) {
                mExpandableListViewAdapter.setServer(server);
            }

            if (mSettingsView != null && !hasNoServer) {
                mSettingsView.setCurrentServer(server);
            }
        }
    }

    public void deactivateActiveView() {
        // Clears the selection only in single-pane mode, as set by the twoPaneMode boolean
        // resource.
        if (!mContext.getResources().getBoolean(R.bool.twoPaneMode) && mActivatedView != null) {
            mActivatedView.setActivated(false);
            mActivatedView.setSelected(false);
            mExpandableListViewAdapter.setSelectedIdx(null);
            mExpandableListViewAdapter.notifyDataSetChanged();
        }
    }

    public void showRefreshView(final boolean blockDefaults) {
        // The animation is skipped when page 0 is not built or a refresh is already showing, but
        // both flags are set in every case.
        if (mSwipeRefreshLayout != null && !mIsRefreshing) {
            // The animation is posted to the UI thread, so this method can be called from non-UI
            // callbacks.
            mFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.animate().y(0);
                }
            });
        }

        mIsAutoRefresh = true;
        mIsRefreshing = true;
    }

    public void closeRefreshView() {
        if (mSwipeRefreshLayout != null && mIsRefreshing) {
            // Slides the panel back above the top by its measured height, and only when it is
            // currently shown.
            mRefreshLayout.animate().y(0 - mRefreshHeight);
        }

        mIsRefreshing = false;
        mIsAutoRefresh = false;
    }
}
