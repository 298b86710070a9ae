package si.elrarix.biview;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.stubserver.BiServer;
import si.elrarix.biview.ui.CubeCellView;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.DatabaseUtils;

/**
 * Test fixture: the stand-in BI server, started once for the whole run on a free port of 127.0.0.1, a fresh
 * database for each test, server rows that point at the stand-in, and waiting for the app's background work.
 */
public final class StandIn {

    public static final String TOKEN = "DEMO-SERVER";
    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    private static BiServer server;

    /** The MainActivity that openDashboard started last, to pause, resume or destroy as the system does. */
    public static ActivityController<MainActivity> launched;

    private StandIn() {
    }

    public static synchronized BiServer server() {
        if (server == null) {
            try {
                server = new BiServer(0).start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** DatabaseHelper keeps its database in static fields, which outlive one test's application. */
    public static void freshDatabase() {
        try {
            for (String name : new String[]{"sInstance", "sSessionR", "sSessionW", "sMaster"}) {
                Field field = DatabaseHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a server row that points at the stand-in, with the given credentials, and returns it. */
    public static Server addServer(String name, String user, String password) {
        return addServer(server(), name, user, password);
    }

    /** Stores a server row that points at the given stand-in server, and returns it. */
    public static Server addServer(BiServer biServer, String name, String user, String password) {
        DatabaseUtils.insertServer(Application.getInstance(), name, BiServer.HOST, biServer.getPort(), "",
                user, password, TOKEN, false);
        ArrayList<Server> servers = DatabaseUtils.getServers(Application.getInstance());
        return servers.get(servers.size() - 1);
    }

    /** Makes the server the one the app starts with ("LAST_SRV"). */
    public static void useServer(Server srv) {
        PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).edit()
                .putLong("LAST_SRV", srv.getId()).commit();
    }

    /** Runs the main looper until the condition holds: AsyncTasks run on real threads and post back. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens a dashboard as a user does: MainActivity (onboarding done) with a logged-in server row pointing at
     * the stand-in, the dashboard list loaded, a tap on the dashboard's row; returns the DetailFragment once its
     * load has finished (one pane or two, as the test's qualifiers give).
     */
    public static DetailFragment openDashboard(String title) {
        return openDashboard(server(), title);
    }

    /** As openDashboard(title), with the server row pointing at the given stand-in server. */
    public static DetailFragment openDashboard(BiServer biServer, String title) {
        PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).edit()
                .putInt(Config.ON_BOARDING_VERSION, BuildConfig.VERSION_CODE)
                .putBoolean(Config.LOGIN_STATUS, true).commit();
        useServer(addServer(biServer, "Stand-in", USER, PASSWORD));
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        return tapDashboard(launched.get(), title);
    }

    /** Taps the dashboard's row in the list of a started MainActivity; returns the DetailFragment once loaded. */
    public static DetailFragment tapDashboard(MainActivity activity, String title) {
        final ExpandableListView list = activity.findViewById(R.id.expandable_listview);
        final View[] row = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child instanceof CubeCellView && ((CubeCellView) child).getCube().getTitle().equals(title)) {
                    row[0] = child;
                }
            }
            return row[0] != null;
        });
        list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
        // One pane: pushed with a tag; two panes: the layout's detailFragment.
        final android.app.FragmentManager fm = activity.getFragmentManager();
        await(() -> fm.findFragmentByTag("DETAIL_FRAGMENT") != null || fm.findFragmentById(R.id.detailFragment) != null);
        final DetailFragment details = (DetailFragment) (fm.findFragmentByTag("DETAIL_FRAGMENT") != null
                ? fm.findFragmentByTag("DETAIL_FRAGMENT") : fm.findFragmentById(R.id.detailFragment));
        await(() -> details.task != null && details.task.getStatus() == AsyncTask.Status.FINISHED);
        return details;
    }

    /**
     * Loads a dash view (by its id on the stand-in) the way DetailFragment does, without the screen: logs in, stores
     * the dashboard list (DashboardListParser), then runs LoadDetailsDataTask, which fetches the layout and rows and
     * builds the Model from the database. Returns that Model.
     */
    public static si.elrarix.biview.classes.model.Model loadModel(long dashViewId) {
        try {
            Server srv = addServer("Stand-in", USER, PASSWORD);
            useServer(srv);
            String session = si.elrarix.biview.utils.LoginUtils.getLoginSessionID(srv).sessionID;
            PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).edit()
                    .putString(Config.LOGIN_SESSION_ID, session).commit();
            java.net.HttpURLConnection list = si.elrarix.biview.webservice.http.WebServiceHelper.httpGet(
                    si.elrarix.biview.webservice.http.WebServiceHelper.getDashboardListUrl(srv.getHost(), srv.getPort(),
                            srv.getProtocol()), session);
            si.elrarix.biview.webservice.json.DashboardListParser.parse(
                    new org.codehaus.jackson.JsonFactory().createJsonParser(list.getInputStream()),
                    Application.getInstance(), srv.getId());
            si.elrarix.biview.classes.main.Cube cube = DatabaseHelper.getSession(Application.getInstance(), false)
                    .getCubeDao().queryBuilder().where(si.elrarix.biview.database.provider.DAOCube.Properties
                            .CubeServerId.eq(dashViewId)).unique();
            si.elrarix.biview.classes.model.Model model = new si.elrarix.biview.webservice.http.async
                    .LoadDetailsDataTask(null, Application.getInstance(), cube, cube.getId(), dashViewId, srv.getId(),
                    false, false).execute().get(15, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            return model;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
