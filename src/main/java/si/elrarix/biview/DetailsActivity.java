/*
 * Abstract base for cube detail screens. onCreate clears its view and state fields and reads the
 * cube, server cube and server ids plus the loaded and online flags from the launching Intent. It
 * then looks up the selected cube and finishes when the ids are invalid. It publishes a
 * main-looper handler and a weakly linked result handler through static fields so other code can
 * message the current screen, and onDestroy withdraws the model handler. Subclasses supply the
 * notification, dimming and filter-page hooks, which do nothing here.
 */
package si.elrarix.biview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.classes.model.BINotifications;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.enums.NotificationType;
import si.elrarix.biview.ui.AutoResizeTextView;
import si.elrarix.biview.ui.Chart.Chart;
import si.elrarix.biview.ui.NetworkToggleButton;
import si.elrarix.biview.ui.ProgressBar;
import si.elrarix.biview.ui.SortLayout;
import si.elrarix.biview.ui.Table;
import si.elrarix.biview.ui.ToggleImageView;
import si.elrarix.biview.ui.UIKpiView;
import si.elrarix.biview.ui.VerticalViewPager;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.utils.FontUtils;
import si.elrarix.biview.webservice.http.async.LoadDetailsDataTask;

public abstract class DetailsActivity extends Activity implements View.OnClickListener {
    public static final int DIM_ALPHA = 222;
    public static final String EXTRA_CUBE_ID = "EX_CUB_ID";
    public static final String EXTRA_CUBE_LOADED = "EX_CUB_LOADED";
    public static final String EXTRA_ONLINE = "EX_ONLINE";
    public static final String EXTRA_SERVER_ID = "EX_SRV_ID";
    public static final String EXTRA_SERVER_CUBE_ID = "EX_SRV_CUB_ID";
    /**
     * Static, so shared by every instance: each onCreate overwrites both, and the most recently
     * created screen is the one that receives messages.
     */
    public static Handler modelHandler;
    public static Handler resultHandler;
    Handler backButtonHandler;
    /**
     * Bound to the main looper, so its messages run on the UI thread whichever thread posts them.
     */
    Handler modelTasksHandler = new Handler(Looper.getMainLooper()) {
        private Message message;

        @Override
        public void handleMessage(Message msg) {
        }
    };
    public boolean tableGraphLoadedFlag;
    public boolean layoutDoneFlag;
    public boolean dataLoadedFlag;
    public Model data;
    public SortLayout dimensionPivotSortLayout;
    public boolean online;
    public DrawerLayout drawerLayout;
    public Table[] tables;
    public Chart[] charts;
    public UIKpiView[] kpis;
    public Cube cube;
    public VerticalViewPager verticalPager;
    public DashView dashView;
    public ProgressBar tableProgress;
    public AutoResizeTextView title;
    public AutoResizeTextView subTitle;
    public NetworkToggleButton networkStatus;
    long cubeId;
    long serverCubeId;
    long serverId;
    int width;
    int height;
    long pivotPopupWindowDismissTimeHack;
    long filterPopupWindowsDismissTimeHack;

    /**
     * Keeps the activity only through a weak reference, so a queued message does not keep a
     * destroyed screen reachable. The no-argument Handler constructor binds it to the looper of
     * the creating thread, which is the main thread when built in onCreate.
     */
    private static class HandlerExtension extends Handler {
        private final WeakReference<DetailsActivity> currentActivity;

        public HandlerExtension(DetailsActivity ca) {
            currentActivity = new WeakReference<DetailsActivity>(ca);
        }

        @Override
        public void handleMessage(Message message) {
        }

    }
    LinearLayout leftDrawer;
    FrameLayout root;
    ProgressDialog dialog;
    /**
     * Volatile so a write on one thread is seen by reads on another without extra locking.
     */
    volatile boolean exitFlag;
    PopupWindow progressContainer;
    View progressView;
    PopupWindow filterContainer;
    PopupWindow pivotContainer;
    Button buttonConfirm;
    LoadDetailsDataTask task;
    ViewTreeObserver viewObserver;
    ToggleImageView buttonPivot;
    ToggleImageView buttonFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtils.setCustomFont(getWindow().getDecorView().getRootView(), getAssets());

        tables = null;
        charts = null;
        data = null;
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
        // Only the progress bar is built here; the other views and popups start null and must be
        // assigned before methods such as hideProgress use them.
        tableProgress = new ProgressBar(getApplicationContext());
        tableGraphLoadedFlag = false;
        layoutDoneFlag = false;
        exitFlag = false;

        backButtonHandler = null;
        dialog = null;

        // A missing extra yields -1 for each id and false for each flag.
        cubeId = getIntent().getLongExtra(EXTRA_CUBE_ID, -1);
        serverCubeId = getIntent().getLongExtra(EXTRA_SERVER_CUBE_ID, -1);
        serverId = getIntent().getLongExtra(EXTRA_SERVER_ID, -1);
        dataLoadedFlag = getIntent().getBooleanExtra(EXTRA_CUBE_LOADED, false);
        online = getIntent().getBooleanExtra(EXTRA_ONLINE, false);

        // model selection
        cube = DatabaseUtils.getSelectedCube(cubeId);

        // finish only schedules the close; onCreate still runs to the end and installs the static
        // handlers. For example, an Intent without EXTRA_CUBE_ID gives cubeId -1 and closes the
        // screen even when the server id is valid.
        if (cubeId < 0 || !Server.isValidServer(serverId)) {
            finish();
        }

        modelHandler = modelTasksHandler;
        resultHandler = new HandlerExtension(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Identity check: if a newer instance has already replaced the static handler, that
        // handler is left in place, and only this instance's own handler is cleared. resultHandler
        // is not cleared here.
        if (modelHandler == modelTasksHandler) {
            modelHandler = null;
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    /**
     * Hooks for subclasses; the base versions do nothing.
     */
    public void notifyData(boolean refresh, NotificationType type){};

    void setForegroundAlpha(boolean hide){};

    public void reloadFilterPage(){};

    /**
     * Restores the foreground before closing the progress popup, which must already exist because
     * onCreate leaves it null.
     */
    public void hideProgress() {
        setForegroundAlpha(false);
        progressContainer.dismiss();

    }

    public void setDashView(DashView dashView) {
        this.dashView = dashView;
    }

    public void setData(Model data) {
        this.data = data;
    }

    @Override
    public void onClick(View view) {
        modelHandler.obtainMessage();
    }

    private void updateResults(Message message) {
        // message.what is read as a NotificationType code; every type other than the percent
        // update is ignored.
        switch (NotificationType.fromInt(message.what)) {
            case NOTIFYPROGRESSUPDATEWITHPERCENT: // progress
                // For this type obj must carry a BINotificationsProcessUpdate, otherwise the cast
                // throws.
                BINotifications.BINotificationsProcessUpdate up = (BINotifications.BINotificationsProcessUpdate) message.obj;
                // At the start-of-process marker the bar's maximum is reset to 100 so later
                // percentages map onto it.
                if (up.percent == BINotifications.StartOfProcess) {
                    tableProgress.setMax(100);
                }
                tableProgress.setTitle(up.descriptionText);
                // percent is a fraction scaled to the 0 to 100 range and truncated: 0.42 becomes
                // 42, 0.999 becomes 99.
                tableProgress.setProgress((int) (up.percent * 100.0f));
                break;
            default:
                break;
        }
    }

}
