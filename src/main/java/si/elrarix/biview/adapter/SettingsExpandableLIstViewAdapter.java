/*
 * Drives the settings screen's expandable list for the selected server and runs login and logout
 * against it. getGroupCount and getChildrenCount derive the row layout from mServer. A cloud
 * server gets four groups: account, credentials with a login button, dashboard actions, and the
 * server list. Any other server gets a single server-list group, and no server gets none.
 * getChildView inflates a new tagged cell per bind through inflateCell, then fills it from the
 * server and from the LOGIN_STATUS flag in the default SharedPreferences. The three AsyncTask
 * subclasses read the bound username and password fields, update the stored credentials, session
 * id and login flag, report to ServerSelectedInterface, and call notifyDataSetChanged so the cells
 * rebind from the new state.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import si.elrarix.biview.Application;
import si.elrarix.biview.MainActivity;
import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.enums.NetworkReturnStatus;
import si.elrarix.biview.ui.AutoResizeTextView;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.utils.LoginResponse;
import si.elrarix.biview.utils.LoginUtils;
import si.elrarix.biview.utils.Utils;

/**
 * Holds the selected server, the server list and the views the login tasks read from; both binding
 * and the tasks change this state, so the list must be notified after any change to mServer for
 * the group layout to match it.
 */
public class SettingsExpandableLIstViewAdapter extends BaseExpandableListAdapter {
    /**
     * Spinner of the most recently bound login cell; it stays null until that cell has been bound,
     * and the spinner methods do nothing while it is null.
     */
    private ProgressBar mLoginProgress;

    /**
     * Callbacks to the host screen. In this adapter openDrawer is fired by a server info icon,
     * login and logout by the tasks, and clearData and openRefreshView only by LogOutInTask; login
     * is called from doInBackground, so it runs on the worker thread.
     */
    public interface ServerSelectedInterface {
        void serverSelected(Server selectedServer);
        void logout(Server selectedServer);
        void login(Server selectedServer);
        void clearData();
        void openDrawer(Server selectedServer);
        void openRefreshView();
    }

    /**
     * Attached to every inflated child cell by inflateCell; getChildView reads its identifier to
     * choose how to bind the cell, and the stored position is the child position within its group.
     */
    public class TagHolder {
        private int mPosition = 0;
        private CellIdentifier mIdentifier;

        public TagHolder(int position, CellIdentifier identifier) {
            this.mPosition = position;
            this.mIdentifier = identifier;
        }

        public int getPosition() { return mPosition; }
        public CellIdentifier getIdentifier() { return mIdentifier; }

        public void setPosition(int position) { this.mPosition = position; }
        public void setIdentifier(CellIdentifier identifier) { this.mIdentifier = identifier; }
    }

    /**
     * Kinds of child cell: a server row, the add-server row, the cloud account row, the username,
     * password and login rows, and the dashboard action rows.
     */
    private enum CellIdentifier {
        CISERVER,
        CINEWSERVER,
        CICLOUDCELL,
        CIUSERCELL,
        CIPASSWORDCELL,
        CILOGINCELL,
        CIDASHBORDCELL,
    }

    private final Context mContext;
    private Server[] mServerList;
    /**
     * Selected server; whether it is a cloud server decides the whole group layout, and a null
     * value empties the list.
     */
    private Server mServer;
    /**
     * Taken from the stored LOGIN_STATUS preference at construction.
     */
    private boolean mLoginStatus;
    private final LayoutInflater mInfalInflater;
    private ServerSelectedInterface mDrawerListener;
    private LoginUtils.LoginResponceInterface mLoginResponceListener;
    /**
     * Username and password fields of the most recently bound cells; LoginTask and LogOutInTask
     * read the credentials from them in onPreExecute, so they are null until those cloud cells
     * have been bound.
     */
    private EditText mEditUsername;
    private EditText mEditPassword;
    /**
     * Set on a touch-down on a server info icon and cleared on the matching touch-up, so only a
     * complete press opens the drawer.
     */
    private boolean mTouched = false;
    private byte[] mEncryptedPassword;
    /**
     * Password of the current server as returned by passwordString(), replaced by an empty string
     * when that is null; the password cell shows it while logged in.
     */
    private String mPassword = "";
    /**
     * mLoginFinished is set false by LoginTask.onPreExecute and true on LogOutInTask's path where
     * login is skipped; mLogoutFinished goes false in LogOutTask.onPreExecute and true in its
     * onPostExecute.
     */
    private boolean mLoginFinished = true;
    private boolean mLogoutFinished = true;

    public SettingsExpandableLIstViewAdapter(Context context, Server selectedServer, Server[] serverList, ServerSelectedInterface onOpenDrawer, LoginUtils.LoginResponceInterface loginResponceListener, boolean loginStatus) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mLoginStatus = preferences.getBoolean(Config.LOGIN_STATUS, false);
        mContext = context;
        mServerList = serverList;
        this.mDrawerListener = onOpenDrawer;
        this.mLoginResponceListener = loginResponceListener;
        // setServer also loads mPassword from the server, so the password cell has a value to show
        // when logged in.
        setServer(selectedServer);
        mInfalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Shows the spinner of the last bound login cell; each task calls it from onPreExecute, so it
     * runs on the UI thread.
     */
    public void startSpinnerAnimation() {
        if (mLoginProgress != null) {
            mLoginProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the spinner again with INVISIBLE, which keeps its space in the row; the tasks call
     * this from onPostExecute.
     */
    public void stopSpinnerAnimation() {
        if (mLoginProgress != null) {
            mLoginProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getGroupCount() {
        // For example a cloud server yields 4 groups (account, credentials, dashboards, servers),
        // a non-cloud server 1 group, and null 0, which LogOutInTask uses to empty the list for a
        // moment.
        int count = (mServer == null ? 0 : Utils.isCloudServer(mServer) ? 4 : 1);
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // Counts mirror the rows inflateCell builds for each group; with 3 servers the server
        // group has 4 children, the last being the add-server row.
        if (mServer != null) {
            if (Utils.isCloudServer(mServer)) {
                switch (groupPosition) {
                    case 0:
                        count = 1;
                        break;
                    case 1:
                        count = 3;
                        break;
                    case 2:
                        count = 2;
                        break;
                    case 3:
                        count = mServerList.length + 1;
                        break;
                }
            } else {
                // A non-cloud server shows only the server group, so group 0 holds the server list
                // plus the add-server row.
                count = mServerList.length + 1;
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        String groupName = "";
        // Cloud groups 1 and 2 get an empty header; group 0 shows the server name in upper case
        // and group 3 the localized servers label, while the single non-cloud group uses a fixed
        // English title.
        if (Utils.isCloudServer(mServer)) {
            switch (groupPosition) {
                case 0:
                    groupName = (mServer == null ? "" : mServer.getName().toUpperCase());
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    groupName = mContext.getResources().getString(R.string.servers);
                    break;
            }
        } else {
            groupName = "SERVERS";
        }
        return groupName;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child = "";
        // getChildView asks only for server rows, whose positions below mServerList.length map
        // directly onto the array; the add-server row at the position equal to the length is never
        // looked up here.
        if (Utils.isCloudServer(mServer)) {
            switch (groupPosition) {
                case 0:
                    child = (mServer == null ? "" : mServer.getName().toUpperCase());
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    child = mServerList[childPosition];
                    break;
            }
        } else {
            child = mServerList[childPosition];
        }
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0; since hasStableIds returns false, the list view does
        // not rely on these ids to track rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group headers reuse convertView, unlike child cells, which are always freshly inflated.
        if (convertView == null) {
            convertView = mInfalInflater.inflate(R.layout.settings_group_header, null);
        }
        String headerTitle = (String) getGroup(groupPosition);
        AutoResizeTextView lblListHeader = (AutoResizeTextView) convertView.findViewById(R.id.expandable_listview_group_title);
        lblListHeader.setMaxTextSize(mContext.getResources().getDimension(R.dimen.text_group));
        lblListHeader.setText(headerTitle);
        // Expanding the group on every bind keeps all groups open; a group the user collapses is
        // expanded again the next time its header is bound.
        ExpandableListView expandableListView = (ExpandableListView) parent;
        expandableListView.expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;

        // convertView is ignored and every bind inflates a new cell, so state held in the views,
        // such as typed text, is lost unless copied over as the username cell does.
        if (Utils.isCloudServer(mServer)) {
            view = inflateCell(groupPosition, childPosition, true);
        } else {
            view = inflateCell(groupPosition, childPosition, false);
        }

        if (view != null) {
            TagHolder tagHolder = (TagHolder) view.getTag();

            // Cloud-only cells are bound here; the server and add-server rows below are bound for
            // either layout.
            if (Utils.isCloudServer(mServer)) {
                if (tagHolder.getIdentifier().equals(CellIdentifier.CICLOUDCELL)) {
                    ImageView cloudImage = (ImageView) view.findViewById(R.id.image);
                    TextView titleView = (TextView) view.findViewById(R.id.textName);
                    TextView detailView = (TextView) view.findViewById(R.id.textUsername);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                    boolean status = preferences.getBoolean(Config.LOGIN_STATUS, false);
                    // While logged in the title is the raw username; otherwise it shows the name
                    // built by parseBiCloudName, such as "John Smith" for "john.smith@host", with
                    // the login shown under it.
                    if (status) {
                        titleView.setText(mServer.getUsername());
                        detailView.setText("");
                    } else {
                        titleView.setText(parseBiCloudName(mServer.getUsername()));
                        detailView.setText(mServer.getUsername());
                    }
                    cloudImage.setImageResource(R.drawable.sourcetype_database);
                    titleView.setTextColor(mContext.getResources().getColor(R.color.black));
                    detailView.setTextColor(mContext.getResources().getColor(R.color.black));
                } else if (tagHolder.getIdentifier().equals(CellIdentifier.CIUSERCELL)) {
                    // The field keeps the last bound username cell, and the login tasks read their
                    // input from it. Each bind inflates a new cell, so the last one's text is kept.
                    EditText typed = mEditUsername;
                    mEditUsername = (EditText) view.findViewById(R.id.editText);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                    boolean status = preferences.getBoolean(Config.LOGIN_STATUS, false);
                    // When logged in the field is locked and shows the server's username, falling
                    // back to the last stored login name, or to "biviewdemo" if none was stored.
                    if (status) {
                        mEditUsername.getText().clear();
                        if (mServer.getUsername() != null && !mServer.getUsername().equals("")) {
                            mEditUsername.append(mServer.getUsername());
                        } else {
                            String name = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).getString(Config.CURRENT_LOGIN_NAME, "biviewdemo");
                            mEditUsername.append(name);
                        }
                        mEditUsername.setEnabled(false);
                    } else {
                        String name = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).getString(Config.CURRENT_LOGIN_NAME, "biviewdemo");
                        // Logged out: text from the previous username cell is carried over, and
                        // only if that is blank or whitespace is the stored login name filled in.
                        if (typed != null && StringUtils.trimToNull(typed.getText().toString()) != null) {
                            mEditUsername.append(typed.getText());
                        }
                        if (StringUtils.trimToNull(mEditUsername.getText().toString()) == null) {
                            mEditUsername.append(name);
                        }
                        mEditUsername.setEnabled(true);
                    }
                } else if (tagHolder.getIdentifier().equals(CellIdentifier.CIPASSWORDCELL)) {
                    // The password field is captured and filled only while the list is on screen;
                    // otherwise mEditPassword keeps pointing at the previous cell.
                    if (parent.isShown()) {
                        mEditPassword = (EditText) view.findViewById(R.id.editText);
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                        boolean status = preferences.getBoolean(Config.LOGIN_STATUS, false);
                        // Logged in shows the current server's password, locked; logged out
                        // prefills the text biviewdemo only when the remembered login name is that
                        // same default, and otherwise starts empty.
                        if (status) {
                            mEditPassword.append(mPassword);
                            mEditPassword.setEnabled(false);
                        } else {
                            String name = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).getString(Config.CURRENT_LOGIN_NAME, "biviewdemo");
                            if (name.equals("biviewdemo")) {
                                mEditPassword.append(name);
                            } else {
                                mEditPassword.getText().clear();
                            }
                            mEditPassword.setEnabled(true);
                        }

                    }
                } else if (tagHolder.getIdentifier().equals(CellIdentifier.CILOGINCELL)) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                    boolean status = preferences.getBoolean(Config.LOGIN_STATUS, false);
                    TextView loginView = (TextView) view.findViewById(R.id.login);
                    ProgressBar spinner = (ProgressBar) view.findViewById(R.id.spinner);
                    // The spinner reference is taken from whichever login cell was bound last, and
                    // that is the one start/stopSpinnerAnimation toggles.
                    this.mLoginProgress = spinner;

                    // The button reads logout in the negative colour while logged in, and login in
                    // the theme colour otherwise.
                    if (status) {
                        loginView.setText(mContext.getString(R.string.logout));
                        loginView.setTextColor(mContext.getResources().getColor(R.color.negativeThemeColor));
                    } else {
                        loginView.setText(mContext.getString(R.string.login));
                        loginView.setTextColor(mContext.getResources().getColor(R.color.themeColor));
                    }
                } else if (tagHolder.getIdentifier().equals(CellIdentifier.CIDASHBORDCELL)) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.sign);
                    TextView textView = (TextView) view.findViewById(R.id.text);
                    // Child 0 is the create-account action and child 1 the edit-dashboards action;
                    // getChildrenCount gives this group exactly 2 rows.
                    if (childPosition == 0) {
                        imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.plus_sign));
                        textView.setText(mContext.getResources().getString(R.string.create_new_account));
                    } else {
                        imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_sign));
                        textView.setText(mContext.getResources().getString(R.string.edit_dashboards));
                    }
                }
            }

            // Server rows are bound the same way for cloud and non-cloud layouts.
            if (tagHolder.getIdentifier().equals(CellIdentifier.CISERVER)) {
                Server server = (Server) getChild(groupPosition, childPosition);

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                TextView titleView = (TextView) view.findViewById(R.id.server_title);
                TextView detailView = (TextView) view.findViewById(R.id.server_host);
                ImageView imageView = (ImageView) view.findViewById(R.id.server_info);

                // The checkbox marks the row whose id equals the selected server's id; no listener
                // is attached to it here.
                checkBox.setChecked((server.getId() == mServer.getId()));
                titleView.setText(server.getName());
                titleView.setTextColor(mContext.getResources().getColor(R.color.black));
                detailView.setText(server.getHost());
                // The info icon carries its child position as its tag; onServerTouch uses it as
                // the index into mServerList, which matches because server rows occupy positions 0
                // to length minus one.
                imageView.setOnTouchListener(onServerTouch);
                imageView.setTag(Integer.valueOf(childPosition));
                // A flag of exactly 0 hides the icon; a null flag or any other value shows it.
                if (server.getEditableFlag() != null && server.getEditableFlag() == 0) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            } else
                if (tagHolder.getIdentifier().equals(CellIdentifier.CINEWSERVER)) {
                    TextView textView = (TextView) view.findViewById(R.id.text);
                    textView.setText(mContext.getResources().getString(R.string.add_new_server));
                    textView.setTextColor(mContext.getResources().getColor(R.color.black));
                }
        }
        return view;
    }

    /**
     * Shared touch listener for every server info icon; it returns true for all events, so it
     * consumes the whole touch on the icon.
     */
    View.OnTouchListener onServerTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTouched = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mTouched) {
                    // The exact-class check excludes ImageView subclasses; the tag is unboxed from
                    // the Integer set in getChildView.
                    if (v.getClass() == ImageView.class) {
                        int pos = (int) v.getTag();
                        mDrawerListener.openDrawer(mServerList[pos]);
                    }
                    mTouched = false;
                }
            }

            return true;
        }
    };

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child, including action rows such as add server and login, reports as selectable
        // so child clicks are delivered.
        return true;
    }

    /**
     * Each call inflates a new view with a null parent, so the row root's layout parameters are
     * not resolved against the list.
     */
    private View inflateCell(int groupPosition, int childPosition, boolean isCloud) {
        View view = null;
        if (!isCloud) {
            // For non-cloud servers the group position is ignored: positions below the list length
            // are server rows, and the position equal to it is the add-server row.
            if (childPosition != mServerList.length) {
                view = mInfalInflater.inflate(R.layout.settings_server, null);
                TagHolder tagHolder = new TagHolder(childPosition, CellIdentifier.CISERVER);
                view.setTag(tagHolder);
            } else {
                view = mInfalInflater.inflate(R.layout.settings_add_server_cell, null);
                TagHolder tagHolder = new TagHolder(childPosition, CellIdentifier.CINEWSERVER);
                view.setTag(tagHolder);
            }
        } else {
            if (groupPosition == 0) {
                view = mInfalInflater.inflate(R.layout.settings_bicloud, null);
                TagHolder tagHolder = new TagHolder(childPosition, CellIdentifier.CICLOUDCELL);
                view.setTag(tagHolder);
            } else if (groupPosition == 1) {
                // The credentials group has three rows in fixed order: username, password, login
                // button; other positions leave view null, though getChildrenCount never reports
                // more than 3.
                if (childPosition == 0) {
                    view = mInfalInflater.inflate(R.layout.settings_username, null);
                    TagHolder tagHolder = new TagHolder(childPosition, CellIdentifier.CIUSERCELL);
                    view.setTag(tagHolder);
                } else if (childPosition == 1) {
                    view = mInfalInflater.inflate(R.layout.settings_password, null);
                    TagHolder tagHolder = new TagHolder(childPosition, CellIdentifier.CIPASSWORDCELL);
                    view.setTag(tagHolder);
                } else if (childPosition == 2) {
                    view = mInfalInflater.inflate(R.layout.settings_login, null);
                    TagHolder tagHolder = new TagHolder(childPosition, CellIdentifier.CILOGINCELL);
                    view.setTag(tagHolder);
                }
            } else if (groupPosition == 2) {
                view = mInfalInflater.inflate(R.layout.settings_dashboard, null);
                TagHolder tagHolder = new TagHolder(childPosition, CellIdentifier.CIDASHBORDCELL);
                view.setTag(tagHolder);
            } else {
                if (childPosition != mServerList.length) {
                    view = mInfalInflater.inflate(R.layout.settings_server, null);
                    TagHolder tagHolder = new TagHolder(childPosition, CellIdentifier.CISERVER);
                    view.setTag(tagHolder);
                } else {
                    view = mInfalInflater.inflate(R.layout.settings_add_server_cell, null);
                    TagHolder tagHolder = new TagHolder(childPosition, CellIdentifier.CINEWSERVER);
                    view.setTag(tagHolder);
                }
            }
        }

        return view;
    }

    /**
     * The task constructor already sets the adapter's mServer to loginServer on the calling
     * thread, before any work starts; needToCheckLoginFields decides whether the typed credentials
     * are validated and used for a cloud server.
     */
    public void performLogin(Server loginServer, boolean needToCheckLoginFields) {
        LoginTask task = new LoginTask(this, loginServer, needToCheckLoginFields);
        task.execute();
    }

    /**
     * Only a cloud server is logged out; for any other server this does nothing.
     */
    public void performLogout(Server logoutServer) {
        if (Utils.isCloudServer(logoutServer)) {
            LogOutTask task = new LogOutTask(this);
            task.execute();
        }
    }

    /**
     * Logs out of logoutServer and into loginServer in one task, always validating the typed
     * fields when the login server is a cloud server.
     */
    public void performLogOutIn(Server loginServer, Server logoutServer) {
        LogOutInTask task = new LogOutInTask(this, logoutServer, loginServer);
        task.execute();
    }

    public void setServerList(Server[] serverList, Server server) {
        // The selected server is replaced before the list, and both are in place before the
        // notifications trigger a rebind.
        setServer(server);
        mServerList = serverList;
        // Invalidating and then notifying a change makes the list drop its current data and rebind
        // every row from the new server and list.
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    public void setServer(Server server) {
        this.mServer = server;
        // A null server leaves mPassword unchanged, so the password survives the brief null set by
        // LogOutInTask.onPostExecute.
        if (server != null) {
            this.mPassword = server.passwordString();
            if (mPassword == null) {
                mPassword = "";
            }
        }
    }

    // Builds a display name such as "First Last" from a "first.last@domain" or "first_last@domain" login.
    private String parseBiCloudName(String biCloudName) {
        // With an @, the part before it is split at the first dot, or at the first underscore if
        // there is no dot, and each half is capitalized: "jane_doe@host" gives "Jane Doe" and
        // "a.b_c@host" gives "A B_c"; a local part with neither separator, such as "jdoe@host",
        // yields an empty string.
        String userName = "";
        if (biCloudName != null) {
            int pos = biCloudName.indexOf("@");
            if (pos > -1) {
                String name = biCloudName.substring(0, pos);
                int dotPos = name.indexOf(".");
                if (dotPos == -1) {
                    dotPos = name.indexOf("_");
                }
                if (dotPos > -1) {
                    String firstName = name.substring(0, dotPos);
                    String lastName = name.substring(dotPos + 1, name.length());
                    if (firstName.length() > 0) {
                        firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
                    }
                    if (lastName.length() > 0) {
                        lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
                    }
                    userName = String.format("%s %s", firstName, lastName);
                }
            } else if (biCloudName.length() > 0) {
                userName = biCloudName.substring(0, 1).toUpperCase() + biCloudName.substring(1);
            }
        }
        return userName;
    }

    /**
     * Logs into one server: onPreExecute validates and captures fields on the UI thread,
     * doInBackground stores credentials and requests a session, and onPostExecute refreshes the
     * list. Its mPassword shadows the adapter's field of the same name.
     */
    private class LoginTask extends AsyncTask<Void, Void, Boolean> {
        private boolean mAllowLogin;
        private boolean mFieldCheck;
        private String mUsername;
        private String mPassword;
        private SettingsExpandableLIstViewAdapter mAdapter;

        private LoginTask(SettingsExpandableLIstViewAdapter adapter, Server loginServer, boolean fieldCheck) {
            mAdapter = adapter;
            mFieldCheck = fieldCheck;
            // LoginTask has no mServer of its own, so this assigns the adapter's selected server.
            mServer = loginServer;
        }

        @Override
        protected void onPreExecute() {
            mLoginFinished = false;
            mAllowLogin = true;
            mAdapter.startSpinnerAnimation();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
            // The old session id is blanked before the request, so a failed login leaves no
            // previous session stored.
            preferences.edit().putString(Config.LOGIN_SESSION_ID, "").apply();
            if (Utils.isCloudServer(mServer)) {
                // Credentials are read from the last bound cells only for a cloud server with
                // field checking on; a failed check sets mAllowLogin false, which skips the
                // network request.
                if (mFieldCheck) {
                    if (Utils.checkUsernameAndPassword(mContext, mEditUsername, mEditPassword)) {
                        mUsername = mEditUsername.getText().toString();
                        mPassword = mEditPassword.getText().toString();
                        mAllowLogin = true;
                    } else {
                        mAllowLogin = false;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean logoutSuccess) {
            // Runs on the UI thread whatever the result, so the cells rebind from the preferences
            // just written.
            mAdapter.notifyDataSetChanged();
            mAdapter.stopSpinnerAnimation();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean loginStatus = false;
            if (mAllowLogin) {
                if (Utils.isCloudServer(mServer)) {
                    // The typed credentials are saved through DatabaseUtils before the session
                    // request is made.
                    DatabaseUtils.updateServer(mServer, mUsername, mPassword);
                }
                LoginResponse loginResponse = LoginUtils.getLoginSessionID(mServer);
                if (loginResponse.networkReturnStatus == NetworkReturnStatus.OK) {
                    // setServer reloads mPassword from mServer.passwordString() after the
                    // credentials were saved.
                    setServer(mServer);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
                    // Only a cloud server with a non-empty username counts as logged in; a
                    // successful login to any other server stores false.
                    loginStatus = false;
                    if (Utils.isCloudServer(mServer)) {
                        if (!mServer.getUsername().equals("")) {
                            loginStatus = true;
                        }
                    }
                    preferences.edit().putBoolean(Config.LOGIN_STATUS, loginStatus).apply();
                    preferences.edit().putString(Config.LOGIN_SESSION_ID, loginResponse.sessionID).apply();
                    // The host is told of the login from this worker thread, and errors go to
                    // mLoginResponceListener from the same thread.
                    mDrawerListener.login(mServer);
                    return true;
                } else {
                    mLoginResponceListener.onError(loginResponse.networkReturnStatus);
                    return false;
                }
            } else {
                // A failed field check still switches to the cloud server and reports it to the
                // host, but no request is made and false is returned.
                if (Utils.isCloudServer(mServer)) {
                    setServer(mServer);
                    mDrawerListener.login(mServer);
                }
            }
            return false;
        }
    }

    /**
     * Logs out of the adapter's current server: local state is cleared on the UI thread first,
     * then the server is told and a logout broadcast is sent from the worker thread.
     */
    private class LogOutTask extends AsyncTask<Void, Void, Void> {
        private String mSessionId;
        private SettingsExpandableLIstViewAdapter mAdapter;

        private LogOutTask(SettingsExpandableLIstViewAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            mLogoutFinished = false;
            mAdapter.startSpinnerAnimation();
            DatabaseUtils.deleteCubeData(0L);
            mDrawerListener.logout(null);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
            // The username is remembered as CURRENT_LOGIN_NAME so the username and password cells
            // prefill from it after logout.
            if (mServer.getUsername() != null && !mServer.getUsername().equals("")) {
                preferences.edit().putString(Config.CURRENT_LOGIN_NAME, mServer.getUsername()).apply();
            }
            preferences.edit().putBoolean(Config.LOGIN_STATUS, false).apply();
            // The session id must be read before it is blanked on the next line, because
            // doInBackground sends it with the logout request.
            mSessionId = preferences.getString(Config.LOGIN_SESSION_ID, "");
            preferences.edit().putString(Config.LOGIN_SESSION_ID, "").apply();
            if (Utils.isCloudServer(mServer)) {
                DatabaseUtils.updateServer(mServer, "", "");
            }
            // The refresh rebinds the cells while LOGIN_STATUS is already false, so they show the
            // logged-out state before the request completes.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            LoginUtils.performLogout(mServer, mSessionId);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
            // LAST_SRV is reset to 1 and the auth token cleared once the logout request has
            // returned.
            preferences.edit().putLong("LAST_SRV", 1L).apply();
            Utils.setAuthToken("");

            // Receivers registered with LocalBroadcastManager for LogOutCompletedNotification are
            // told the logout finished; this is sent from the worker thread, before onPostExecute
            // runs.
            Intent intent = new Intent(MainActivity.LogOutCompletedNotification);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mAdapter.stopSpinnerAnimation();
            mLogoutFinished = true;
        }
    }

    /**
     * Switches servers: logs out of mLogoutServer and then, in the same background run, logs into
     * mLoginServer. mFieldCheck is always true, so a cloud login server always needs valid typed
     * credentials.
     */
    private class LogOutInTask extends AsyncTask<Void, Void, Boolean> {
        private String mSessionId;
        private boolean mFieldCheck;
        private boolean mAllowLogin;
        private String mUsername;
        private String mPassword;
        private Server mLogoutServer;
        private Server mLoginServer;
        private SettingsExpandableLIstViewAdapter mAdapter;


        private LogOutInTask(SettingsExpandableLIstViewAdapter adapter, Server logoutServer, Server loginServer) {
            this.mAdapter = adapter;
            this.mLogoutServer = logoutServer;
            this.mLoginServer = loginServer;
            this.mFieldCheck = true;
        }

        @Override
        protected void onPreExecute() {
            mAdapter.startSpinnerAnimation();
            // The host opens its refresh view and clears its data before any logout or login work.
            mDrawerListener.openRefreshView();
            mDrawerListener.clearData();
            // Local logout teardown happens only for a cloud logout server; for any other,
            // mSessionId is never read and stays null for the request in doInBackground.
            if (Utils.isCloudServer(mLogoutServer)) {
                DatabaseUtils.deleteCubeData(0L);
                mDrawerListener.logout(null);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
                if (mLogoutServer.getUsername() != null && !mLogoutServer.getUsername().equals("")) {
                    preferences.edit().putString(Config.CURRENT_LOGIN_NAME, mLogoutServer.getUsername()).apply();
                }
                preferences.edit().putBoolean(Config.LOGIN_STATUS, false).apply();
                mSessionId = preferences.getString(Config.LOGIN_SESSION_ID, "");
                preferences.edit().putString(Config.LOGIN_SESSION_ID, "").apply();
                if (Utils.isCloudServer(mLogoutServer)) {
                    DatabaseUtils.updateServer(mLogoutServer, "", "");
                }
            }
            mAllowLogin = true;
            // Fields are validated only for a cloud login server; a non-cloud login always
            // proceeds.
            if (Utils.isCloudServer(mLoginServer)) {
                if (mFieldCheck) {
                    if (Utils.checkUsernameAndPassword(mContext, mEditUsername, mEditPassword)) {
                        mUsername = mEditUsername.getText().toString();
                        mPassword = mEditPassword.getText().toString();
                        mAllowLogin = true;
                    } else {
                        mAllowLogin = false;
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The logout request runs whatever kind of server mLogoutServer is; the session id is
            // then blanked so only the one from the login below gets stored.
            LoginUtils.performLogout(mLogoutServer, mSessionId);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
            preferences.edit().putLong("LAST_SRV", 1L).apply();
            Utils.setAuthToken("");
            PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext()).edit().putString(Config.LOGIN_SESSION_ID, "").apply();
            boolean loginStatus = false;
            if (mAllowLogin) {
                if (Utils.isCloudServer(mLoginServer)) {
                    DatabaseUtils.updateServer(mLoginServer, mUsername, mPassword);
                }
                // The adapter switches to the new server before the request, so rows bound
                // meanwhile already show it (onProgressUpdate, on the UI thread).
                publishProgress();
                preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
                LoginResponse loginResponse = LoginUtils.getLoginSessionID(mLoginServer);
                // Unlike LoginTask, a non-cloud server counts as logged in on success here; a
                // cloud server needs a non-empty username.
                if (loginResponse.networkReturnStatus == NetworkReturnStatus.OK) {
                    if (Utils.isCloudServer(mLoginServer)) {
                        if (mLoginServer.getUsername() != null && !mLoginServer.getUsername().equals("")) {
                            loginStatus = true;
                        }
                    } else {
                        loginStatus = true;
                    }
                    preferences.edit().putBoolean(Config.LOGIN_STATUS, loginStatus).apply();
                    preferences.edit().putString(Config.LOGIN_SESSION_ID, loginResponse.sessionID).apply();
                    mDrawerListener.login(mLoginServer);
                    return true;
                } else {
                    // On failure the error is reported, LOGIN_STATUS is stored as false, and the
                    // host is still told of a login to the new server.
                    mLoginResponceListener.onError(loginResponse.networkReturnStatus);
                    preferences.edit().putBoolean(Config.LOGIN_STATUS, loginStatus).apply();
                    mDrawerListener.login(mLoginServer);
                    return false;
                }
            } else {
                // Validation failed: for a cloud server the adapter still switches through
                // publishProgress and the host is told, but no request is sent.
                if (Utils.isCloudServer(mLoginServer)) {
                    publishProgress();
                    mDrawerListener.login(mLoginServer);
                    mLoginFinished = true;
                } else {
                    mLoginFinished = true;
                }
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            setServer(mLoginServer);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Boolean logoutSuccess) {
            // Setting null first drops the group count to 0 and empties the list, then the login
            // server's layout is rebuilt from scratch; setServer(null) leaves mPassword as it was.
            setServer(null);
            mAdapter.notifyDataSetChanged();
            setServer(mLoginServer);
            mAdapter.notifyDataSetChanged();
            mAdapter.stopSpinnerAnimation();

        }
    }
}
