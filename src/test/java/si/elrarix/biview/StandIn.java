package si.elrarix.biview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.stubserver.BiServer;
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
        DatabaseUtils.insertServer(Application.getInstance(), name, BiServer.HOST, server().getPort(), "",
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
}
