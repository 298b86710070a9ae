/*
 * Drives a four-group settings list for one Server. Group 0 shows a cloud-account card when the
 * server's id is 1. Group 1 has a username row and a password row for each editable credential,
 * followed by a login row. Group 2 has two rows that open web pages. Group 3 is a titled header
 * with no rows. upCount sets the number of credential rows, and getChildView remaps row positions
 * to match. Tapping the login row saves the entered credentials through DatabaseUtils, then on a
 * background thread gets a session, logs it out and passes the server to the listener. setmServer
 * swaps the server and redraws.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.widget.Space;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.enums.NetworkReturnStatus;
import si.elrarix.biview.ui.AutoResizeTextView;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.utils.LoginResponse;
import si.elrarix.biview.utils.LoginUtils;
import si.elrarix.biview.utils.Utils;

public class SettingsExpandableListviewGroupAdapter extends BaseExpandableListAdapter {

    /**
     * The fields from the most recently bound username and password rows; the login click reads
     * from these.
     */
    private EditText mEditUsername;
    private EditText mEditPassword;
    /**
     * The id a server must have for isCloudServer to treat it as the cloud account.
     */
    private static long CLOUD_SERVER_HOST = 1l;

    private final Context mContext;
    private Server mServer;
    private SettingsExpandableLIstViewAdapter.ServerSelectedInterface mDrawerListener;
    /**
     * Set on ACTION_DOWN so that ACTION_UP opens a page only after a press that started on the
     * row.
     */
    private boolean mTouched = false;
    private boolean mFinished = false;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("ContentValues", "onTextChanged: " + s);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * The server may be null: group titles, row counts and upCount all handle that case.
     */
    public SettingsExpandableListviewGroupAdapter(Context context, Server server, SettingsExpandableLIstViewAdapter.ServerSelectedInterface drawerInterface) {
        this.mContext = context;
        this.mServer = server;
        this.mDrawerListener = drawerInterface;
    }

    /**
     * Clears mFinished before rebinding, so getChildView checks the layout of each recycled view.
     */
    @Override
    public void notifyDataSetChanged() {
        mFinished = false;
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return 4;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: a server that is not the cloud account, with both credential flags set to 1,
        // gives 0, 3, 2 and 0 rows.
        int count = 0;
        switch (groupPosition) {
            case 0:
                count = isCloudServer(mServer) ? 1 : 0;
                break;
            case 1:
                // The +1 is the login row, so with no editable credentials group 1 still shows
                // that single row.
                count = upCount(mServer) + 1;
                break;
            case 2:
                count = 2;
                break;
            case 3:
                count = 0;
                break;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        String title = null;
        switch (groupPosition) {
            case 0:
                // The group 0 title is the server name in upper case, or empty when there is no
                // server.
                title = mServer == null ? "" : mServer.getName().toUpperCase();
                break;
            case 1:
                title = "";
                break;
            case 2:
                title = "";
                break;
            case 3:
                title = "Servers".toUpperCase();
                break;
        }
        return title;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.settings_group_header, null);
            // Minimum height of 80 pixels.
            convertView.setMinimumHeight(80);
        }


        String headerTitle = (String) getGroup(groupPosition);

        AutoResizeTextView lblListHeader = (AutoResizeTextView) convertView.findViewById(R.id.expandable_listview_group_title);
        lblListHeader.setMaxTextSize(mContext.getResources().getDimension(R.dimen.text_group));
        lblListHeader.setText(headerTitle);

        ExpandableListView listView = (ExpandableListView) parent;
        // Expands each group as its header is bound, so every group stays open.
        listView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupID, int childID, boolean b, View view, ViewGroup viewGroup) {

        LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With one editable credential, map the two login rows onto the field it needs and the button.
        if (groupID == 1 && upCount(mServer) == 1) {
            // Example: with only the password editable, row 0 becomes 1 (password) and row 1
            // becomes 2 (login). With only the username editable, row 0 stays 0.
            childID = childID == 0 ? (mServer.getUsernameEditableFlag() == 1 ? 0 : 1) : 2;
        }

        // A new view is inflated from the group and the remapped row.
        if (view == null) {
            if (groupID == 0) { // bicloud
                view = infalInflater.inflate(R.layout.settings_bicloud, null);
            } else if (groupID == 1) {// Login info
                if(upCount(mServer) > 0) {
                    if (childID == 0) { // username
                        view = infalInflater.inflate(R.layout.settings_username, null);
                    } else if (childID == 1) { // password
                        view = infalInflater.inflate(R.layout.settings_password, null);
                    } else {// login button
                        view = infalInflater.inflate(R.layout.settings_login, null);
                    }
                }else{
                    // With no editable credential, group 1's only row is the login row.
                    view = infalInflater.inflate(R.layout.settings_login, null);
                }
            } else if (groupID == 2) { // Dashboard button
                view = infalInflater.inflate(R.layout.settings_dashboard, null);
            } else if(groupID == 3){ // spacer
                LinearLayout linearLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
                linearLayout.setLayoutParams(params);
                linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.pageindicator_underline));
                view = linearLayout;
            }
        } else if(!mFinished) {
            // A recycled view is identified by its root id and is replaced when that id differs
            // from the layout the row needs. The check runs only while mFinished is false.
            int ident = view.getId();
            if (groupID == 0 && ident != R.id.settings_bicloud) { // bicloud
                view = infalInflater.inflate(R.layout.settings_bicloud, null);
            } else if (groupID == 1) {// Login info
                if(upCount(mServer) > 0) {
                    if (childID == 0 && ident != R.id.settings_username) { // username
                        view = infalInflater.inflate(R.layout.settings_username, null);
                    } else if (childID == 1 && ident != R.id.settings_password) { // password
                        view = infalInflater.inflate(R.layout.settings_password, null);
                    } else if(childID == 2 && ident != R.id.settings_login){// login button
                        view = infalInflater.inflate(R.layout.settings_login, null);
                    }
                }else if(ident != R.id.settings_login){
                    view = infalInflater.inflate(R.layout.settings_login, null);
                }
            } else if (groupID == 2 && ident != R.id.settings_dashboard) { // Dashboard button
                view = infalInflater.inflate(R.layout.settings_dashboard, null);
            } else if(groupID == 3 ){ // spacer
                LinearLayout linearLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
                linearLayout.setLayoutParams(params);
                linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.pageindicator_underline));
                view = linearLayout;
            }
        }


        // Binding is chosen by the view's root id, not by group. A null view gives 0 and is
        // returned without any binding.
        int id = view == null ? 0 : view.getId();
        if (id == R.id.settings_bicloud) { // BiCloud
            if(isCloudServer(mServer)){
                ImageView image = (ImageView) view.findViewById(R.id.image);
                TextView textName = (TextView) view.findViewById(R.id.textName);
                TextView textUsername = (TextView) view.findViewById(R.id.textUsername);
                // The card shows a display name parsed from the username, along with the raw
                // username.
                textName.setText(parseBiCloudName(mServer.getUsername()));
                textUsername.setText(mServer.getUsername());
            }else{
                //we need to return an empty view if not cloud server
                view = new Space(mContext);
            }
        }  else if (id == R.id.settings_username) { // Username
            mEditUsername = (EditText) view.findViewById(R.id.editText);
            // Clearing and then appending replaces any typed text with the stored username every
            // time the row is bound.
            mEditUsername.getText().clear();
            mEditUsername.append(mServer.getUsername());
        } else if (id == R.id.settings_password) { // Password
            mEditPassword = (EditText) view.findViewById(R.id.editText);
            mEditPassword.getText().clear();
            mEditPassword.append(mServer.passwordString());
        } else if (id == R.id.settings_login) {
            // The rows are not selectable, so the list's child click never reaches this row.
            view.setOnClickListener(onLoginClick);
        } else if (id == R.id.settings_dashboard) {
            ImageView image = (ImageView) view.findViewById(R.id.sign);
            TextView text = (TextView) view.findViewById(R.id.text);
            if (childID == 0) {
                image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.plus_sign));
                text.setText(mContext.getResources().getString(R.string.create_new_account));
                view.setTag("account");
            } else {
                image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_sign));
                text.setText(mContext.getResources().getString(R.string.edit_dashboards));
                view.setTag("dashboard");
            }

            // A touch listener is used because these rows are not selectable, so the list's child
            // click does not fire.
            view.setOnTouchListener(onEditTouch);
        }

        return view;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    View.OnClickListener onLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Continues only when Utils.checkUsernameAndPassword accepts the two fields.
            if (Utils.checkUsernameAndPassword(mContext, mEditUsername, mEditPassword)) {
                // Starts from the stored credentials and takes a field's text only when that
                // credential is marked editable.
                String username = mServer.getUsername();
                String password = mServer.passwordString();

                if (mServer.getUsernameEditableFlag() == 1) {
                    username = mEditUsername.getText().toString();
                }

                if (mServer.getPasswordEditableFlag() == 1) {
                    password = mEditPassword.getText().toString();
                }

                // The database write comes first; the login is attempted only if updateServer
                // reports success.
                boolean success = DatabaseUtils.updateServer(mServer, username, password);

                if (success) {
                    // The network calls run on a separate thread, so the listener is also called
                    // from that thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            LoginResponse loginResponse = LoginUtils.getLoginSessionID(mServer);

                            if (loginResponse.networkReturnStatus == NetworkReturnStatus.OK) {
                                // A non-empty session id is logged out right away. An exception
                                // from the logout is printed and does not stop the listener call.
                                if (loginResponse.sessionID != null && !loginResponse.sessionID.equals("")) {
                                    try {
                                        LoginUtils.performLogout(mServer, loginResponse.sessionID);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // The listener is called only when the login status is OK; any
                                // other status ends the thread silently.
                                mDrawerListener.login(mServer);
                            }

                        }
                    });

                    thread.start();
                }
            }
        }

    };

    View.OnTouchListener onEditTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTouched = true;

            } else if (event.getAction() == MotionEvent.ACTION_UP && mTouched) {

                // The tag set in getChildView picks which fixed web address opens in a Custom Tab.
                if (v.getTag().equals("account")) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.launchUrl(mContext, Uri.parse("http://www.google.com"));
                } else if (v.getTag().equals("dashboard")) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.launchUrl(mContext, Uri.parse("http://www.dashboards.example"));
                }

                mTouched = false;
            }
            // Returning true consumes the whole gesture, which is what lets the row receive the
            // later ACTION_UP.
            return true;
        }
    };

    public void setmServer(Server server) {
        mServer = server;
        notifyDataSetChanged();
    }

    /**
     * Examples: "first.last@x" becomes "First Last". An underscore is used only when there is no
     * dot: "first_last@x" becomes "First Last". "solo@x" becomes "" and "admin" becomes "Admin".
     * Only the first separator splits, so "a.b.c@x" becomes "A B.c".
     */
    private String parseBiCloudName(String value) {
        String result = "";
        int pos = value.indexOf("@");
        if (pos > -1) {
            String tmp = value.substring(0, pos);
            int posdot = tmp.indexOf(".");
            if (posdot == -1) {
                posdot = tmp.indexOf("_");
            }
            if (posdot > -1) {
                String name = tmp.substring(0, posdot);
                String surname = tmp.substring(posdot + 1, tmp.length());
                if (name.length() > 0) {
                    name = name.substring(0, 1).toUpperCase() + name.substring(1);
                }
                if (surname.length() > 0) {
                    surname = surname.substring(0, 1).toUpperCase() + surname.substring(1);
                }
                result = String.format("%s %s", name, surname);
            }
        } else if (value.length() > 0) {
            result = value.substring(0, 1).toUpperCase() + value.substring(1);
        }
        return result;
    }

    /**
     * Counts the username and password flags equal to 1 (0 to 2). It returns 0 when the server or
     * either flag is null. The parameter hides the field of the same name.
     */
    public int upCount(Server mServer) {
        int value = 0;
        if(mServer != null) {
            if (mServer.getUsernameEditableFlag() != null && mServer.getPasswordEditableFlag() != null) {

                if (mServer.getUsernameEditableFlag() == 1) {
                    value++;
                }
                if (mServer.getPasswordEditableFlag() == 1) {
                    value++;
                }
            }
        }
        return value;
    }

    /**
     * A fixed pixel estimate: 40 + 140 × (rows in groups 0–2 plus the 4 headers). A server that is
     * not the cloud account, with both flags set, gives 40 + 140 × (0 + 3 + 2 + 4) = 1300.
     */
    public int getMeasuredHeight() {
        int lineHeight = 40;
        int childcount = getChildrenCount(0) + getChildrenCount(1) + getChildrenCount(2);
        int groupconnt = getGroupCount();
        childcount += groupconnt;

        int total = lineHeight + (childcount*140);


        return total  ;
    }

    /**
     * True only for a non-null server whose id equals the boxed value 1.
     */
    public boolean isCloudServer(Server server){
        if(server != null && server.getId().equals(CLOUD_SERVER_HOST)){
            return true;
        }else{
            return false;
        }
    }
}
