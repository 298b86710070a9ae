/*
 * Exercises the server form and the server list against the running test server, each built in a
 * bare Activity. Tests fill or tap fields and then read back toasts, the servers stored through
 * DatabaseUtils, and the callbacks the form made to a recording OnServerChangeListener. The form
 * helper always starts in create mode with host, port, user and password typed in, so each test
 * changes only the field it is about. The last test joins a ServerListAdapter and a settings group
 * through an item click listener. It then checks that picking a server marks it, fills the group
 * and lets its login row log in.
 */
package si.elrarix.biview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.StandIn;
import si.elrarix.biview.adapter.ServerListAdapter;
import si.elrarix.biview.adapter.SettingsExpandableLIstViewAdapter;
import si.elrarix.biview.adapter.SettingsExpandableListviewGroupAdapter;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.interfaces.OnServerChangeListener;
import si.elrarix.biview.stubserver.BiServer;
import si.elrarix.biview.utils.DatabaseUtils;

/** The server form (NewServer) and the server list with the settings group, hosted in a plain Activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ServerFormTest {

    private Activity activity;
    /**
     * Names of the listener callbacks in the order they fired; tests wait on it with contains and
     * read it by index.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Records each callback as a word and does nothing else, so the form's outcome is seen only
     * through calls and the database.
     */
    private final OnServerChangeListener listener = new OnServerChangeListener() {
        public void onServerDelete(long id) { calls.add("delete"); }
        public void onCancel() { calls.add("cancel"); }
        public void onServerLoad(Server server) { calls.add("load"); }
        public void onServerCreate() { calls.add("create"); }
        public void onServerUpdate() { calls.add("update"); }
    };

    @Before
    public void setUp() {
        StandIn.freshDatabase();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Shows a new form in create mode and types the running server's host and port and the test
     * account. The name and token fields are not typed here.
     */
    private NewServer form() {
        NewServer form = new NewServer(activity);
        form.setOnHideListener(listener);
        activity.setContentView(form);
        form.unsetEdit();
        type(form, R.id.new_server_hostname, BiServer.HOST);
        type(form, R.id.new_server_port, String.valueOf(StandIn.server().getPort()));
        type(form, R.id.new_server_username, StandIn.USER);
        type(form, R.id.new_server_password, StandIn.PASSWORD);
        return form;
    }

    private static void type(NewServer form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Waits until more than shown toasts have appeared, then returns the newest text. Passing the
     * count seen so far keeps a second check from reading the first toast again.
     */
    private static String toastAfter(int shown) {
        StandIn.await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void testConnectionLogsInToTheServerAndNamesAWrongPassword() {
        NewServer form = form();
        form.findViewById(R.id.new_server_test_connection).performClick();
        assertEquals(activity.getString(R.string.test_connection_succed), toastAfter(0));

        type(form, R.id.new_server_password, "wrong");
        // The label next to the test button starts the same connection test, this time with the
        // wrong password.
        form.findViewById(R.id.new_server_test_connection_label).performClick();
        assertEquals(activity.getString(R.string.test_connection_invalid_username_or_password), toastAfter(1));
        // A connection test, whether it passes or fails, stores no server.
        assertEquals(0, DatabaseUtils.getServers(activity).size());
    }

    @Test
    public void confirmStoresANewServerAndUpdatesAnEditedOne() {
        NewServer form = form();
        type(form, R.id.new_server_name, "Office");
        form.findViewById(R.id.new_server_confirm).performClick();
        // The database is read only after the create callback has fired, which the test waits for.
        StandIn.await(() -> calls.contains("create"));
        ArrayList<Server> servers = DatabaseUtils.getServers(activity);
        assertEquals(1, servers.size());
        Server stored = servers.get(0);
        assertEquals("Office", stored.getName());
        assertEquals(StandIn.server().getPort(), (int) stored.getPort());
        // The token was never typed, yet the stored token equals StandIn.TOKEN.
        assertEquals(StandIn.TOKEN, stored.getToken());
        assertEquals(StandIn.USER, stored.getUsername());
        // passwordString gives back the password as typed.
        assertEquals(StandIn.PASSWORD, stored.passwordString());

        // setEdit switches the same form to edit mode and refills its fields from the stored
        // server.
        form.setEdit(stored);
        assertEquals("Office", ((EditText) form.findViewById(R.id.new_server_name)).getText().toString());
        type(form, R.id.new_server_name, "Office 2");
        type(form, R.id.new_server_username, "anna");
        type(form, R.id.new_server_password, "tulip7");
        form.findViewById(R.id.new_server_confirm).performClick();
        StandIn.await(() -> calls.contains("update"));
        servers = DatabaseUtils.getServers(activity);
        assertEquals(1, servers.size());
        // There is still one row, with the same id, so an edit updates the server in place instead
        // of adding one.
        assertEquals(stored.getId(), servers.get(0).getId());
        assertEquals("Office 2", servers.get(0).getName());
        assertEquals("anna", servers.get(0).getUsername());
        assertEquals("tulip7", servers.get(0).passwordString());
        // The token survives the edit, although only name, user and password were changed.
        assertEquals(StandIn.TOKEN, servers.get(0).getToken());
    }

    @Test
    public void anEmptyFieldStopsTheSaveAndTakesTheFocus() {
        NewServer form = form();
        EditText token = (EditText) form.findViewById(R.id.new_server_token);
        // Only the token is emptied; every other field stays filled from form().
        token.setText("");
        form.findViewById(R.id.new_server_confirm).performClick();
        // The error lands on the empty token field, which also takes the focus, while the filled
        // name field gets no error.
        assertNotNull(token.getError());
        assertTrue(token.hasFocus());
        assertNull(((EditText) form.findViewById(R.id.new_server_name)).getError());
        StandIn.await(() -> true);
        // After pending work has run, no callback has fired and nothing is stored.
        assertTrue(calls.isEmpty());
        assertEquals(0, DatabaseUtils.getServers(activity).size());

        form.findViewById(R.id.new_server_cancel).performClick();
        // Cancel still reaches the listener after a refused save.
        assertEquals("cancel", calls.get(0));
    }

    @Test
    public void theServerListShowsTheStoredServersAndTheChosenOneFillsTheSettingsGroup() {
        StandIn.addServer("Cloud", StandIn.USER, StandIn.PASSWORD);
        // Cloud is added before Office, and the list shows them in that order.
        StandIn.addServer("Office", "anna", "tulip7");
        final ServerListAdapter servers = new ServerListAdapter(activity);
        // A thread-safe list, because the polling await reads its size while the login callback
        // adds to it.
        final List<Server> logins = new CopyOnWriteArrayList<>();
        final SettingsExpandableListviewGroupAdapter settings = new SettingsExpandableListviewGroupAdapter(activity,
                null, new SettingsExpandableLIstViewAdapter.ServerSelectedInterface() {
                    public void serverSelected(Server selectedServer) { }
                    public void logout(Server selectedServer) { }
                    public void login(Server selectedServer) { logins.add(selectedServer); }
                    public void clearData() { }
                    public void openDrawer(Server selectedServer) { }
                    public void openRefreshView() { }
                });
        ListView list = new ListView(activity);
        list.setAdapter(servers);
        // A click marks the row in the list adapter and hands its server to the settings adapter;
        // the group fills only after setmServer.
        list.setOnItemClickListener((parent, view, position, id) -> {
            servers.setSelected(position);
            settings.setmServer(servers.getItem(position));
        });
        SettingsExpandableListViewGroup group = new SettingsExpandableListViewGroup(activity);
        group.setAdapter(settings);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Both views fill the width and get zero height, so their weights of 1 and 2 split the
        // height one to two.
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(group, new LinearLayout.LayoutParams(-1, 0, 2));
        activity.setContentView(root);
        servers.setData(DatabaseUtils.getServers(activity).toArray(new Server[0]));
        // Waits until both stored servers are laid out as rows before their text is read.
        StandIn.await(() -> list.getChildCount() == 2);
        assertEquals("Cloud", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Office", ((TextView) list.getChildAt(1)).getText().toString());

        // Clicks row 1, Office.
        list.performItemClick(list.getChildAt(1), 1, servers.getItemId(1));
        // The password row appearing shows that the group has been filled from the chosen server.
        StandIn.await(() -> group.findViewById(R.id.settings_password) != null);
        // The chosen row's leading drawable is the blue circle, and the other row's drawable is
        // the empty one.
        Drawable mark = ((CheckedTextView) list.getChildAt(1)).getCompoundDrawables()[0];
        assertEquals(R.drawable.small_circle_blue, shadowOf(mark).getCreatedFromResId());
        assertEquals(R.drawable.small_circle_none,
                shadowOf(((CheckedTextView) list.getChildAt(0)).getCompoundDrawables()[0]).getCreatedFromResId());
        // The group title shows the server name in capitals, "OFFICE".
        assertEquals("OFFICE", ((TextView) group.mListView.getChildAt(0)
                .findViewById(R.id.expandable_listview_group_title)).getText().toString());
        assertEquals("anna", ((EditText) group.findViewById(R.id.settings_username).findViewById(R.id.editText))
                .getText().toString());
        assertEquals("tulip7", ((EditText) group.findViewById(R.id.settings_password).findViewById(R.id.editText))
                .getText().toString());

        // the login row checks the typed account against the server
        int calls = StandIn.server().calls("BiLogin");
        group.findViewById(R.id.settings_login).performClick();
        StandIn.await(() -> logins.size() == 1);
        assertEquals(calls + 1, StandIn.server().calls("BiLogin"));
        // The server handed to login carries the account shown in the group, anna.
        assertEquals("anna", logins.get(0).getUsername());
    }
}
