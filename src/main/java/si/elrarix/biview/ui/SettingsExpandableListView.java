/*
 * Shows the settings screen as an expandable list and turns taps on its rows into login, logout,
 * web page and server-selection actions. On creation it loads all servers from the database, picks
 * the current one, then builds the adapter from that list and server. The click handler branches
 * on whether the current server is a cloud server. For cloud servers, taps are routed by group and
 * child position. Otherwise every child tap is handled as a server row. Selecting a different
 * server logs out of the old one and into the new, updates mServer and notifies the listener.
 * refreshServerList and setCurrentServer push later changes back into the adapter.
 */
package si.elrarix.biview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.adapter.SettingsExpandableLIstViewAdapter;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.classes.model.Database;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.LoginUtils;
import si.elrarix.biview.utils.Utils;

public class SettingsExpandableListView extends FrameLayout {

	private Context mContext;
	private SettingsExpandableLIstViewAdapter.ServerSelectedInterface mServerSelectedListener;
	private LoginUtils.LoginResponceInterface mLoginResponceListener;
	private Activity mActivity;
	private ExpandableListView mListView;
	private Server mServer;
	private Server[] mServerList;
	private SettingsExpandableLIstViewAdapter mListViewAdapter;
	private AuthTokenTask mTokenTask;

	public SettingsExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitializeView(context);
	}

	public SettingsExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		InitializeView(context);
	}

	/**
	 * The only constructor that sets the activity and both listeners; the other two leave them
	 * null, and those nulls are passed on to the adapter.
	 */
	public SettingsExpandableListView(Context context, Activity activity, SettingsExpandableLIstViewAdapter.ServerSelectedInterface serverSelectedListener, LoginUtils.LoginResponceInterface loginResponceInterface) {
		super(context);
		mActivity = activity;
		mServerSelectedListener = serverSelectedListener;
		mLoginResponceListener = loginResponceInterface;
		InitializeView(context);
	}

	/**
	 * setupServerList must run before the adapter is built, because the adapter is given mServer
	 * and mServerList.
	 */
	private void InitializeView(Context context) {
		mContext = context;
		setupServerList(null);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_main_page_two, this, true);
		mListView = (ExpandableListView) findViewById(R.id.settings_list);
		mListViewAdapter = new SettingsExpandableLIstViewAdapter(context, mServer, mServerList, mServerSelectedListener, mLoginResponceListener, false);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Cloud layout: group 1 child 2 is the login/logout row, group 2 holds the
				// register and dashboard links, and group 3 lists the servers.
				if (Utils.isCloudServer(mServer)) {
					if (groupPosition == 1 && childPosition == 2) {
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
						// The saved LOGIN_STATUS flag, false when never stored, decides the
						// action: not logged in calls performLogin(mServer, true), otherwise
						// performLogout.
						boolean loginstatus = settings.getBoolean(Config.LOGIN_STATUS, false);
						if (!loginstatus) {
							mListViewAdapter.performLogin(mServer, true);
						} else {
							mListViewAdapter.performLogout(mServer);
						}
					} else if (groupPosition == 2 && childPosition == 0) {//Register
						CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
						// The register page opens in a Custom Tab launched from the activity,
						// while the dashboard below is launched from the context.
						customTabsIntent.launchUrl(mActivity, Uri.parse(Config.DEFAULT_BICLOUD_REGISTER));
					} else if (groupPosition == 2 && childPosition == 1) {//DashBoard
						CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
						customTabsIntent.launchUrl(mContext, Uri.parse(Config.DEFAULT_BICLOUD_DASHBOARDS));
					} else
						if (groupPosition == 3) {//favorite server
							// Positions past the last server, such as an extra trailing row, open
							// the drawer with null instead of a server.
							if(childPosition < mServerList.length) {
								// Only a view whose class is exactly ImageView carries an Integer
								// position tag and opens the drawer for that server; any other
								// view is expected to carry a TagHolder.
								if (v.getClass() == ImageView.class) {
									int pos = (Integer)v.getTag();
									mServerSelectedListener.openDrawer(mServerList[pos]);
								} else {
									int pos = ((SettingsExpandableLIstViewAdapter.TagHolder) v.getTag()).getPosition();
									// The identity check skips the logout/login and listener call
									// when the tapped server is already current.
									if (mServer != mServerList[pos]) {
										mListViewAdapter.performLogOutIn(mServerList[pos], mServer);
										mServer = mServerList[pos];
										mServerSelectedListener.serverSelected(mServer);
									}
								}
							} else mServerSelectedListener.openDrawer(null);
						} else {
							// Other cloud rows report the tap as unhandled, so the list applies
							// its default handling.
							return false;
						}
				} else {
					// Outside cloud mode the group position is ignored and any child is treated as
					// a server row.
					if(childPosition < mServerList.length) {
						if (v.getClass() == ImageView.class) {
							int pos = (Integer)v.getTag();
							mServerSelectedListener.openDrawer(mServerList[pos]);
						} else {
							int pos = ((SettingsExpandableLIstViewAdapter.TagHolder) v.getTag()).getPosition();
							if (mServer != mServerList[pos]) {
								mListViewAdapter.performLogOutIn(mServerList[pos], mServer);
								mServer = mServerList[pos];
								mServerSelectedListener.serverSelected(mServer);
							}
						}
					} else mServerSelectedListener.openDrawer(null);
				}
				return true;
			}
		});
	}


	/**
	 * Chooses mServer in three steps: the id saved under LAST_SRV, then newIdServer (which is then
	 * saved), then the first list entry. Example: saved id 5 is absent and newIdServer is 7 and
	 * present, so LAST_SRV becomes 7 and that server is current.
	 */
	private void setupServerList(Long newIdServer) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

		// -1 stands for no saved server.
		long lastServerId = settings.getLong("LAST_SRV", -1);

		mServerList = Database.getAllServers();
		if (mServerList == null || mServerList.length == 0) {
			// An empty database is seeded from Application.serverLoad and then read again.
			Database.preLoadServers(Application.serverLoad);
			mServerList = Database.getAllServers();
		}
		mServer = null;
		int idx, sz = mServerList.length;
		for (idx = 0; idx < sz; idx++) {
			if (mServerList[idx] != null && mServerList[idx].getId() == lastServerId) {
				mServer = mServerList[idx];
				break;
			}
		}
		// The new id is looked up only when the saved id matched nothing.
		if (mServer == null && newIdServer != null) {
			for (idx = 0; idx < sz; idx++) {
				if (mServerList[idx] != null && mServerList[idx].getId().equals(newIdServer)) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
					preferences.edit().putLong("LAST_SRV", newIdServer).apply();
					mServer = mServerList[idx];
					break;
				}
			}
		}
		// With an empty list mServer stays null.
		if (mServer == null) {
			if (mServerList.length > 0)
				mServer = mServerList[0];
		}
	}


	public void refreshServerList(Long idServer) {
		setupServerList(idServer);
		mListViewAdapter.setServerList(mServerList, mServer);
	}



	/**
	 * In the background it fetches a token only when the cached one is empty. Then, on the main
	 * thread, it opens the dashboard URL in a browser.
	 */
	private class AuthTokenTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected Void doInBackground(Void... params) {

			if (Utils.getAuthToken().equals("")) {
				String newtoken = LoginUtils.getAuthToken(mServer);
				Utils.setAuthToken(newtoken);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			String url = "http://dashboard-host.example:8000/dashboards/";
			String authHeaderval = "JWT " + Utils.getAuthToken();
			Bundle headers = new Bundle();
			headers.putString("Authorization", authHeaderval);
			Intent broswer = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The browser-headers extra holds a Bundle with the Authorization header "JWT " plus
			// the token, for browsers that read it.
			broswer.putExtra("com.android.browser.headers", headers);
			mActivity.startActivity(broswer);
		}
	}

	/**
	 * Replaces the adapter instead of updating it, passing true where InitializeView passes false,
	 * so the list is rebuilt around the given server.
	 */
	public void setCurrentServer(Server server) {
		mServer = server;
		mListViewAdapter = new SettingsExpandableLIstViewAdapter(mContext, server, mServerList, mServerSelectedListener, mLoginResponceListener, true);
		mListView.setAdapter(mListViewAdapter);
		mListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Only notifies the adapter, so the list is redrawn.
	 */
	public void setLoginStatus(boolean b) {
		mListViewAdapter.notifyDataSetChanged();
	}
}
