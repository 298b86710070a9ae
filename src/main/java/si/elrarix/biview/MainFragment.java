package si.elrarix.biview;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import si.elrarix.biview.adapter.MainPagerAdapter;
import si.elrarix.biview.adapter.SettingsExpandableLIstViewAdapter;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.enums.NetworkReturnStatus;
import si.elrarix.biview.ui.FixedLoginView;
import si.elrarix.biview.ui.SettingsNewServer;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.utils.LoginUtils;
import si.elrarix.biview.webservice.http.async.DashboardTask;

/**
 * Main screen: a two-page pager (dashboards, settings) with the add/edit-server panel sliding up
 * over it. It answers the pager's, the settings list's and the server panel's callbacks and loads
 * the dashboards of the current server through DashboardTask.
 */
public class MainFragment extends Fragment implements MainPagerAdapter.PTRInterface,
        SettingsExpandableLIstViewAdapter.ServerSelectedInterface, LoginUtils.LoginResponceInterface,
        SettingsNewServer.ServerListChangedInterface {

    // DashboardTask fills the list through this adapter.
    public MainPagerAdapter mMainPagerAdapter;

    private Context mContext;
    private ViewPager mPager;
    private SlidingUpPanelLayout mSlidingLayout;
    private SettingsNewServer mSettingsNewServer;
    private FrameLayout mLoginContainer;

    private Server mServer;
    private DashboardTask mDashboardTask;

    // login and onError arrive on worker threads; they are handed on to the UI thread.
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Both logout tasks send LOGOUT after closing the session and resetting LAST_SRV, so the list
     * is cleared and the server list is read again.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MainActivity.LogOutCompletedNotification)) {
                mMainPagerAdapter.setData(null);
                mMainPagerAdapter.refreshServerList(null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // Registered for the whole life of the fragment, because MainActivity and
        // BaseBackPressedListener also call onPause and onResume by hand.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter(MainActivity.LogOutCompletedNotification));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main, container, false);
        mSlidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mSettingsNewServer = (SettingsNewServer) view.findViewById(R.id.settings_new_server);
        mLoginContainer = (FrameLayout) view.findViewById(R.id.login_container);

        mSettingsNewServer.setSlidingLayout(mSlidingLayout);
        mSettingsNewServer.setServerListChangedListener(this);

        // The adapter ignores cube clicks until it has a server, so the last used one is handed
        // over before the pages are built.
        long lastServerId = PreferenceManager.getDefaultSharedPreferences(mContext).getLong(Config.PREFERENCE_KEY_LAST_SERVER, -1);
        mServer = DatabaseUtils.getServer(mContext, lastServerId);

        mMainPagerAdapter = new MainPagerAdapter(getActivity(), this, this, this, this,
                (MainPagerAdapter.OpenCubeDetailsInterface) getActivity());
        mMainPagerAdapter.setServer(mServer);
        mPager.setAdapter(mMainPagerAdapter);

        if (Application.isFixedLogin) {
            mLoginContainer.addView(new FixedLoginView(getActivity(), this, null, this));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the details: the cube that was opened is no longer highlighted.
        mMainPagerAdapter.deactivateActiveView();
    }

    @Override
    public void onDestroy() {
        if (mDashboardTask != null) {
            mDashboardTask.cancel(false);
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * A load still waiting or running is cancelled, so only the newest one fills the list.
     * Without a known server the task looks the last used one up by id.
     */
    private void loadDashboards(boolean forceLoad) {
        if (mDashboardTask != null) {
            mDashboardTask.cancel(false);
        }

        if (mServer != null) {
            mDashboardTask = new DashboardTask(this, mServer, forceLoad);
        } else {
            long lastServerId = PreferenceManager.getDefaultSharedPreferences(mContext).getLong(Config.PREFERENCE_KEY_LAST_SERVER, -1);
            mDashboardTask = new DashboardTask(this, lastServerId, forceLoad);
        }
        mDashboardTask.execute();
    }

    public void openPTRLayout() {
        mMainPagerAdapter.showRefreshView(true);
    }

    public void closePTRLayout() {
        mMainPagerAdapter.closeRefreshView();
    }

    public void showError(NetworkReturnStatus networkReturnStatus) {
        // OK needs no message.
        if (networkReturnStatus == NetworkReturnStatus.INVALID_USERNAME_OR_PASSWORD) {
            Toast.makeText(mContext, R.string.test_connection_invalid_username_or_password, Toast.LENGTH_SHORT).show();
        } else if (networkReturnStatus == NetworkReturnStatus.ERROR) {
            Toast.makeText(mContext, R.string.test_connection_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A login to this server succeeded (FixedLoginView's LOGIN broadcast, or login below): it
     * becomes the current server and its dashboards are fetched from the server.
     */
    public void onLogin(Server server) {
        mServer = server;
        mMainPagerAdapter.setServer(server);
        loadDashboards(true);
    }

    //---------------------------------------------------------------------------------
    // MainPagerAdapter.PTRInterface
    //---------------------------------------------------------------------------------
    @Override
    public void loadData() {
        loadDashboards(false);
    }

    @Override
    public void onUpdate(boolean manualRefresh) {
        loadDashboards(manualRefresh);
    }

    //---------------------------------------------------------------------------------
    // SettingsExpandableLIstViewAdapter.ServerSelectedInterface
    //---------------------------------------------------------------------------------
    @Override
    public void serverSelected(Server selectedServer) {
        mServer = selectedServer;
        mMainPagerAdapter.setServer(selectedServer);
    }

    @Override
    public void logout(Server selectedServer) {
        mMainPagerAdapter.setData(null);
    }

    @Override
    public void login(final Server selectedServer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onLogin(selectedServer);
            }
        });
    }

    @Override
    public void clearData() {
        mMainPagerAdapter.setData(null);
    }

    @Override
    public void openDrawer(Server selectedServer) {
        // null adds a new server, any other server is edited.
        mSettingsNewServer.setData(selectedServer, selectedServer != null);
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public void openRefreshView() {
        mMainPagerAdapter.showRefreshView(true);
    }

    //---------------------------------------------------------------------------------
    // LoginUtils.LoginResponceInterface
    //---------------------------------------------------------------------------------
    @Override
    public void onError(final NetworkReturnStatus networkReturnStatus) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showError(networkReturnStatus);
            }
        });
    }

    //---------------------------------------------------------------------------------
    // SettingsNewServer.ServerListChangedInterface
    //---------------------------------------------------------------------------------
    @Override
    public void onServerInsert() {
        mMainPagerAdapter.refreshServerList(null);
    }

    @Override
    public void onServerUpdate(Long id) {
        // The current server is read again, so the next load logs in with what was saved.
        if (mServer != null && mServer.getId().equals(id)) {
            serverSelected(DatabaseUtils.getServer(mContext, id));
        }
        mMainPagerAdapter.refreshServerList(id);
    }
}
