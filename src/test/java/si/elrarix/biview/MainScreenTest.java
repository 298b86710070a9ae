package si.elrarix.biview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.classes.model.Database;
import si.elrarix.biview.utils.DatabaseUtils;

/** The jobs of the main screen, run from MainActivity against the stand-in BI server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {

    /**
     * Every row title of the expected list in display order, each ending in a pipe, the same form
     * that seen() builds; the list has two groups, as the awaited getGroupCount() == 2 elsewhere
     * shows.
     */
    private static final String LIST = "Sales|Revenue by region|Orders by month|Finance|Costs per cost centre|Forecast 2025|";

    /**
     * Default preferences of the application, written in setUp and loggedIn and read back in
     * assertions on LOGIN_STATUS and LOGIN_SESSION_ID.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // DatabaseHelper keeps its database in static fields; clearing them gives each test an
        // empty store, so server rows and cube data from an earlier test do not leak in.
        StandIn.freshDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        // With an onboarding version stored, launch() lands on the main screen;
        // onboardingShowsThreePagesUntilSkipped removes it and sees OnBoardingActivity started
        // instead.
        prefs.edit().putInt(si.elrarix.biview.utils.Config.ON_BOARDING_VERSION, 21000003).commit();
    }

    private static MainActivity launch() {
        // setup() creates, starts and resumes the activity; the idle then runs work that onCreate
        // posted before the test reads any views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return activity;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock and runs every message due in that time;
        // background threads are not waited for, which is what StandIn.await is for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws frames for a second: the sliding panel moves in computeScroll, which drawing calls. */
    private static void frames(MainActivity activity) {
        // The canvas matches the w360dp-h640dp configuration; 60 frames of 16 ms give the panel
        // about a second to settle in EXPANDED or COLLAPSED.
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idle(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private Server loggedIn(String user, String password) {
        // Stores a row with the given account and makes it the server the app starts with, so
        // launch() loads its dashboards straight away.
        Server srv = StandIn.addServer("Cloud", user, password);
        StandIn.useServer(srv);
        // The literal key is the one the assertions read back through prefs.
        prefs.edit().putBoolean("LOGIN_STATUS", true).commit();
        return srv;
    }

    private static MainFragment main(MainActivity activity) {
        // A phone adds the main fragment under MAIN_FRAGMENT; when that tag is absent the fragment
        // is looked up as MAIN, so the helpers serve both layouts.
        Fragment phone = activity.getFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        return (MainFragment) (phone != null ? phone : activity.getFragmentManager().findFragmentByTag("MAIN"));
    }

    /** The refresh banner is out while a DashboardTask runs. */
    private static boolean loading(MainActivity activity) {
        // Reads the adapter's auto refresh flag from the fragment's field, the same state that
        // shows the banner.
        return main(activity).mMainPagerAdapter.mIsAutoRefresh;
    }

    private static ExpandableListView dashboards(MainActivity activity) {
        return activity.findViewById(R.id.expandable_listview);
    }

    private static ExpandableListView settings(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Gives the second pager page time to lay out its list before it is looked up.
        idle(100);
        return activity.findViewById(R.id.settings_list);
    }

    private static View child(ExpandableListView list, int group, int child) {
        // The flat position counts every expanded header and child above the row: with groups 0
        // and 1 expanded and two children under group 0, group 1 child 2 is flat position 6.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The list holds views only for visible rows, so a row outside the window has no child
        // view until the list scrolls to it.
        if (flat < list.getFirstVisiblePosition() || flat > list.getLastVisiblePosition()) {
            list.setSelection(flat);   // scrolled to, as the user would
            idle(100);
        }
        // getChildAt counts from the first visible row; flat position 6 with row 2 first visible
        // is child index 4.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static void click(ExpandableListView list, int group, int child) {
        View row = child(list, group, child);
        // Goes through the list's own item click path with the row's real position, so the app's
        // click listener runs as for a user's tap; 0 is passed as the row id.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static TextView text(ExpandableListView list, int group, int child, int id) {
        return child(list, group, child).findViewById(id);
    }

    /** The titles on the rows of the dashboard list, as the user reads them. */
    private static String seen(ExpandableListView list) {
        // Idles first so rows from the last adapter change are laid out before they are read.
        idle(100);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Header rows carry the group title view; dashboard rows fall back to the item title
            // view.
            TextView title = list.getChildAt(i).findViewById(R.id.expandable_listview_group_title);
            if (title == null) {
                title = list.getChildAt(i).findViewById(R.id.expandable_listview_item_title);
            }
            // Only rows laid out now are read, so the string is what is on screen, each title
            // ending in a pipe as in LIST.
            text.append(title.getText()).append('|');
        }
        return text.toString();
    }

    private static void tap(View view) {
        // A down and an up at the same moment, 5 px inside the view, make a tap for views that
        // react to touches rather than clicks, such as server_info.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void onboardingShowsThreePagesUntilSkipped() {
        // Without a stored onboarding version, the main activity starts OnBoardingActivity.
        prefs.edit().remove(si.elrarix.biview.utils.Config.ON_BOARDING_VERSION).commit();
        MainActivity activity = launch();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric records the started intent but does not run it, so the test builds that
        // activity itself.
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class, started).setup().get();
        ViewPager pager = onBoarding.findViewById(R.id.pager);
        TextView button = onBoarding.findViewById(R.id.button);
        assertEquals(3, pager.getAdapter().getCount());
        // The button reads skip before the last page and done once page index 2, the third, shows.
        assertEquals(onBoarding.getString(R.string.boarding_button_skip), button.getText().toString());
        pager.setCurrentItem(2);
        assertEquals(onBoarding.getString(R.string.boarding_button_done), button.getText().toString());
        // Done finishes onboarding, and the last assert shows that the next launch does not start
        // it again.
        button.performClick();
        assertTrue(onBoarding.isFinishing());

        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void dashboardsComeFromTheServerThenFromTheDatabaseElseTheEmptyView() throws Exception {
        Server srv = loggedIn("anna", "tulip7");
        // The server runs for the whole test run, so its call counts keep growing; they are
        // compared before and after.
        int calls = StandIn.server().calls("BimoGetDashboardList");
        MainActivity activity = launch();
        StandIn.await(() -> !loading(activity));
        assertTrue(StandIn.server().calls("BimoGetDashboardList") > calls);
        assertEquals(LIST, seen(dashboards(activity)));

        // the server away: the list comes from the database
        int closed;
        // Port 0 picks a free port; once the socket closes, nothing listens there, so the app's
        // connection to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Points the logged-in row at the closed port, with its credentials and token unchanged.
        DatabaseUtils.updateServer(activity, srv.getId(), "Cloud", "127.0.0.1", closed, null, "anna", "tulip7",
                StandIn.TOKEN, false);
        MainActivity second = launch();
        StandIn.await(() -> !loading(second));
        // The same titles still show, now read from the cube data the first launch stored.
        assertEquals(LIST, seen(dashboards(second)));

        // and nothing stored: the empty view and the error
        DatabaseUtils.deleteCubeData(0L);
        // With the stored cube data deleted as well, the third launch has neither server nor
        // database to load from.
        MainActivity third = launch();
        StandIn.await(() -> !loading(third));
        assertEquals(0, dashboards(third).getExpandableListAdapter().getGroupCount());
        ViewGroup frame = third.findViewById(R.id.swipe_frame);
        // The empty view is the frame's last child, and its first child holds the message.
        ViewGroup empty = (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(third.getString(R.string.no_dashboards), ((TextView) empty.getChildAt(0)).getText().toString());
        assertEquals(third.getString(R.string.test_connection_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshReloadsFromTheServer() throws Exception {
        loggedIn("anna", "tulip7");
        MainActivity activity = launch();
        StandIn.await(() -> !loading(activity));
        // A second of looper time lets earlier posted work settle, so the count read next covers
        // only the pull.
        idle(1000);
        int calls = StandIn.server().calls("BimoGetDashboardList");
        pull(activity);
        // Exactly one more list call: a pull reloads once.
        assertEquals(calls + 1, StandIn.server().calls("BimoGetDashboardList"));
        assertEquals(LIST, seen(dashboards(activity)));
    }

    /** Pulls the dashboard list down and waits for the reload. */
    private static void pull(MainActivity activity) throws Exception {
        // SwipeRefreshLayout calls its listener when the spinner's animation ends, which takes drawn frames
        // with their times that Robolectric doesn't give: the test makes that call.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, so it is read by reflection.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swiperefresh))).onRefresh();
        // The refresh starts its task at once, so the flag is already up before any looper time
        // passes.
        assertTrue(loading(activity));
        idle(500);
        StandIn.await(() -> !loading(activity));
    }

    @Test
    public void logInOnTheSettingsPageAndLogOut() {
        // A row with an empty user and password becomes the starting server, with LOGIN_STATUS not
        // set.
        StandIn.useServer(StandIn.addServer("Cloud", "", ""));
        MainActivity activity = launch();
        ExpandableListView list = settings(activity);

        // Group 1 of the settings list holds the login rows: user at child 0, password at child 1,
        // the login button at child 2.
        text(list, 1, 0, R.id.editText).setText("");
        click(list, 1, 2);
        assertEquals(activity.getString(R.string.login_failed_missing_username), ShadowToast.getTextOfLatestToast());
        // the app goes on to load the cloud row's list with its stored (empty: built-in) account, which fails
        String invalid = activity.getString(R.string.test_connection_invalid_username_or_password);
        // The second toast comes from that failed list load; waiting for it keeps it from being
        // read as the next login's result.
        StandIn.await(() -> ShadowToast.shownToastCount() == 2);

        text(list, 1, 0, R.id.editText).setText("anna");
        text(list, 1, 1, R.id.editText).setText("wrong");
        click(list, 1, 2);
        // The wrong password brings the third toast and leaves the app logged out.
        StandIn.await(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("LOGIN_STATUS", false));
        idle(100);
        // The typed user name stays in its field after the failure.
        assertEquals("anna", text(list, 1, 0, R.id.editText).getText().toString());

        text(list, 1, 0, R.id.editText).setText("anna");
        text(list, 1, 1, R.id.editText).setText("tulip7");
        click(list, 1, 2);
        // A good login loads both groups and stores a session that the server keeps open.
        StandIn.await(() -> dashboards(activity).getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(prefs.getBoolean("LOGIN_STATUS", false));
        assertEquals(LIST, seen(dashboards(activity)));
        assertEquals(activity.getString(R.string.logout), text(list, 1, 2, R.id.login).getText().toString());
        String session = prefs.getString("LOGIN_SESSION_ID", "");
        assertTrue(StandIn.server().isSessionLive(session));

        // The same row now logs out: the server ends the session, the list empties and the user
        // field can be edited again.
        click(list, 1, 2);
        StandIn.await(() -> !StandIn.server().isSessionLive(session));
        idle(100);
        assertEquals(0, dashboards(activity).getExpandableListAdapter().getGroupCount());
        assertEquals(activity.getString(R.string.login), text(list, 1, 2, R.id.login).getText().toString());
        assertTrue(text(list, 1, 0, R.id.editText).isEnabled());
    }

    @Test
    public void switchingServerReloadsTheListFromTheNewOne() {
        // Two rows: the cloud row with its own account, then the row that starts logged in.
        Server cloud = StandIn.addServer("Cloud", "anna", "tulip7");
        Server demo = loggedIn("demo", "demo123");
        MainActivity activity = launch();
        StandIn.await(() -> !loading(activity));
        // The first launch stores cube data for the starting row.
        assertNotNull(DatabaseUtils.getCubes(activity, demo.getId()));

        // to the cloud row: its stored account logs in and the list comes from there
        int calls = StandIn.server().calls("BimoGetDashboardList");
        // Group 0, child 0 is the cloud row here, as the wait for its cube data confirms.
        click(settings(activity), 0, 0);
        StandIn.await(() -> DatabaseUtils.getCubes(activity, cloud.getId()) != null && !loading(activity));
        assertTrue(StandIn.server().calls("BimoGetDashboardList") > calls);
        // The row keeps its stored account after the switch.
        assertEquals("anna", DatabaseUtils.getServer(activity, cloud.getId()).getUsername());
        assertEquals(LIST, seen(dashboards(activity)));

        // back to the other one: the cloud session is closed
        String session = prefs.getString("LOGIN_SESSION_ID", "");
        // The cloud session was read just before switching back, to check below that it ends.
        int again = StandIn.server().calls("BimoGetDashboardList");
        click(settings(activity), 3, 1);
        StandIn.await(() -> DatabaseUtils.getCubes(activity, demo.getId()) != null && !loading(activity));
        // Switching away closes the previous server's session.
        assertFalse(StandIn.server().isSessionLive(session));
        assertTrue(StandIn.server().calls("BimoGetDashboardList") > again);
        assertEquals(LIST, seen(dashboards(activity)));
    }

    @Test
    public void addAServerInThePanelAndEditIt() throws Exception {
        StandIn.useServer(StandIn.addServer("Cloud", "", ""));
        MainActivity activity = launch();
        ExpandableListView list = settings(activity);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // The sliding panel holds the server form; group 0 of its list has the fields in the order
        // of values below: name, host, port, user, password, token.
        ExpandableListView form = activity.findViewById(R.id.new_server1).findViewById(R.id.listview);
        View save = activity.findViewById(R.id.bar_save);

        click(list, 3, 1);
        // The panel only moves while frames are drawn.
        frames(activity);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        // The password is left empty: the first save then stores nothing, so only the one row
        // stays, and focus goes to the password field.
        String[] values = {"Office", "127.0.0.1", String.valueOf(StandIn.server().getPort()), "demo", "", "DEMO-SERVER"};
        for (int i = 0; i < values.length; i++) {
            text(form, 0, i, R.id.editText).setText(values[i]);
        }
        save.performClick();
        assertEquals(1, DatabaseUtils.getServers(activity).size());
        assertTrue(text(form, 0, 4, R.id.editText).isFocused());

        text(form, 0, 4, R.id.editText).setText("secret");
        save.performClick();
        frames(activity);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        // The new row is second in the table, after the cloud row.
        Server added = DatabaseUtils.getServers(activity).get(1);
        assertEquals("secret", added.passwordString());
        // passwordString returns the typed text, while the stored bytes differ from it.
        assertNotEquals("secret", new String(added.getPassword()));
        assertEquals("Office", text(list, 3, 1, R.id.server_title).getText().toString());

        // Tapping the row's info view, not the row, opens the form filled with that server for
        // editing.
        tap(child(list, 3, 1).findViewById(R.id.server_info));
        frames(activity);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        assertEquals("Office", text(form, 0, 0, R.id.editText).getText().toString());
        text(form, 0, 0, R.id.editText).setText("Head office");
        save.performClick();
        frames(activity);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals("Head office", text(list, 3, 1, R.id.server_title).getText().toString());
        // Renaming the server keeps its stored password.
        assertEquals("secret", DatabaseUtils.getServer(activity, added.getId()).passwordString());

        // made the current server, its wrong password loads no list until the form corrects it
        click(list, 3, 1);
        StandIn.await(() -> !loading(activity));
        assertEquals(0, dashboards(activity).getExpandableListAdapter().getGroupCount());
        // a server that is not the cloud's has the server list as its only group
        tap(child(list, 0, 1).findViewById(R.id.server_info));
        frames(activity);
        // The password StandIn's server accepts is saved through the same form.
        text(form, 0, 4, R.id.editText).setText(StandIn.PASSWORD);
        save.performClick();
        frames(activity);
        // A pull reloads the list with the corrected account.
        pull(activity);
        assertEquals(LIST, seen(dashboards(activity)));
    }

    @Test
    public void afterViewingAPresetServerANewServerCanStillBeSaved() {
        MainActivity activity = launch();   // an empty server table: the settings page seeds the presets
        ExpandableListView list = settings(activity);
        View save = activity.findViewById(R.id.bar_save);
        // Group 3, child 1 is a seeded preset; its info view opens the form.
        tap(child(list, 3, 1).findViewById(R.id.server_info));
        frames(activity);
        assertEquals("Demo Server", text(list, 3, 1, R.id.server_title).getText().toString());
        assertEquals(View.INVISIBLE, save.getVisibility());   // a preset is not editable
        activity.findViewById(R.id.bar_cancel).performClick();
        frames(activity);
        // Group 3, child 2 opens the form again with save shown.
        click(list, 3, 2);
        frames(activity);
        assertEquals(View.VISIBLE, save.getVisibility());

        // a port that is not a number keeps the form open and stores nothing
        ExpandableListView form = activity.findViewById(R.id.new_server1).findViewById(R.id.listview);
        // The port field reads "eighty", which is not a number.
        String[] values = {"Office", "127.0.0.1", "eighty", "demo", "demo123", "DEMO-SERVER"};
        for (int i = 0; i < values.length; i++) {
            text(form, 0, i, R.id.editText).setText(values[i]);
        }
        save.performClick();
        frames(activity);
        assertEquals(PanelState.EXPANDED, ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState());
        // Only the two seeded presets remain stored.
        assertEquals(2, DatabaseUtils.getServers(activity).size());
    }

    @Test
    public void theWebLinkRowsOpenCustomTabs() {
        StandIn.useServer(StandIn.addServer("Cloud", "", ""));
        MainActivity activity = launch();
        ExpandableListView list = settings(activity);
        // The two rows of group 2 open these addresses, in this order.
        String[] urls = {si.elrarix.biview.utils.Config.DEFAULT_BICLOUD_REGISTER,
                si.elrarix.biview.utils.Config.DEFAULT_BICLOUD_DASHBOARDS};
        for (int row = 0; row < 2; row++) {
            click(list, 2, row);
            Intent tab = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals(urls[row], tab.getDataString());
            // The session extra marks the view intent as a Custom Tabs one.
            assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        }
    }

    @Test
    public void fixedLoginBuildLogsInAndOut() {
        // what Application.onCreate sets in a fixed-login build of the STOOTS flavour
        Application.isFixedLogin = true;
        // These static fields are set before launch, so the main screen shows the login views
        // txtUsername, txtPassword and txtLogin used below.
        Application.serverLoad = Database.ServerLoad.STOOTSBRAZIL;
        // the row of the server that such a build looks up by its host name: src/test/resources/hosts (surefire's
        // -Djdk.net.hosts.file) resolves that name to this machine, where the stand-in runs
        DatabaseUtils.insertServer(Application.getInstance(), "Stoots PRO", "server-a.example", StandIn.server().getPort(),
                "", "", "", "CLOUD-SERVER", false);
        MainActivity activity = launch();
        TextView login = activity.findViewById(R.id.txtLogin);
        TextView user = activity.findViewById(R.id.txtUsername);
        user.setText("anna");
        ((TextView) activity.findViewById(R.id.txtPassword)).setText("tulip7");
        login.performClick();
        ExpandableListView list = dashboards(activity);
        // The login loads both groups, and the button turns to logout.
        StandIn.await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(seen(list).startsWith("Sales|Revenue by region|"));
        assertEquals(activity.getString(R.string.logout), login.getText().toString());
        String session = prefs.getString("LOGIN_SESSION_ID", "");

        login.performClick();
        StandIn.await(() -> !StandIn.server().isSessionLive(session)
                && activity.getString(R.string.login).equals(login.getText().toString()));
        StandIn.await(() -> list.getExpandableListAdapter().getGroupCount() == 0);
        // Logging out clears the user field; the default of true in getBoolean means LOGIN_STATUS
        // must be stored as false.
        assertEquals("", user.getText().toString());
        assertFalse(prefs.getBoolean("LOGIN_STATUS", true));
    }

    @Test
    public void tappingADashboardOpensItOnTopOfTheListAndBackReturns() {
        loggedIn("anna", "tulip7");
        MainActivity activity = launch();
        StandIn.await(() -> !loading(activity));
        // Dash view calls are counted so the wait below sees this dashboard being loaded.
        int views = StandIn.server().calls("BimoGetDashView");
        click(dashboards(activity), 0, 0);
        idle(100);
        // On a phone the detail is pushed under DETAIL_FRAGMENT and hides the main fragment.
        Fragment detail = activity.getFragmentManager().findFragmentByTag("DETAIL_FRAGMENT");
        assertTrue(detail.isVisible());
        assertTrue(main(activity).isHidden());
        StandIn.await(() -> StandIn.server().calls("BimoGetDashView") > views);
        // Back once its panels show: a Back during the load (its task is cancelled with an interrupt) was seen to
        // leave the main thread waiting for a SQLite connection under Robolectric
        StandIn.await(() -> ((ViewGroup) detail.getView().findViewById(R.id.list)).getChildCount() > 0);
        // Back pops the detail and shows the list again.
        activity.onBackPressed();
        idle(100);
        assertTrue(main(activity).isVisible());
        assertTrue(detail.isHidden());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void onATabletTheDashboardOpensBesideTheList() {
        loggedIn("anna", "tulip7");
        MainActivity activity = launch();
        StandIn.await(() -> !loading(activity));
        click(dashboards(activity), 0, 0);
        // On a tablet the detail is the layout's own detailFragment beside the list, so the main
        // fragment stays visible.
        Fragment detail = activity.getFragmentManager().findFragmentById(R.id.detailFragment);
        StandIn.await(() -> ((ViewGroup) detail.getView().findViewById(R.id.list)).getChildCount() > 0);
        assertTrue(main(activity).isVisible());

        activity.onBackPressed();
        // With no pushed detail to pop, Back moves the task to the background.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
