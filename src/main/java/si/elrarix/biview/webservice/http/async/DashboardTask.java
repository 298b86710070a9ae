/*
 * Loads one server's dashboard (cube) data in the background, reading the local database unless a
 * refresh is forced and falling back to it when the network fails. doInBackground loads the Server
 * from the database when only an id was given, stores the id under "LAST_SRV", then calls
 * fetchData. On a null result it logs in once through LoginUtils, stores the session ID in shared
 * preferences and retries. The stored ID must be written before the retry, because fetchData reads
 * it from there. onPostExecute passes the result to the fragment's pager adapter, closes the
 * pull-to-refresh layout and reports a non-OK login status.
 */
package si.elrarix.biview.webservice.http.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

import si.elrarix.biview.Application;
import si.elrarix.biview.MainFragment;
import si.elrarix.biview.adapter.MainPagerAdapter;
import si.elrarix.biview.classes.main.DataHolder;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.enums.NetworkReturnStatus;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.utils.LoginResponse;
import si.elrarix.biview.utils.LoginUtils;
import si.elrarix.biview.webservice.http.WebServiceHelper;
import si.elrarix.biview.webservice.json.DashboardListParser;

/**
 * Async task for managing Server data download
 * 
 */
public class DashboardTask extends AsyncTask<Void, Void, DataHolder> {
	/**
	 * When true, the cached read is skipped and the network is tried whenever a Server is known.
	 */
	private boolean refresh;

	private MainFragment mFragment;
	private long serverId;
	private Server mServer;
	private LoginResponse response;

	/**
	 * Constructor
	 * 
	 * @param fragment
	 * @param serverId
	 * @param forceLoad
	 */
	public DashboardTask(MainFragment fragment, final long serverId, boolean forceLoad) {
		this.refresh = forceLoad;
		this.mFragment = fragment;
		this.serverId = serverId; // serverId needs to be known even when server is not known
		this.mServer = null; // null, since you should do a DB query
	}

	/**
	 * server must be non-null, since its id is read here.
	 */
	public DashboardTask(MainFragment fragment, final Server server, boolean forceLoad) {
		this.refresh = forceLoad;
		this.mFragment = fragment;
		this.mServer = server;
		this.serverId = server.getId();
	}

	@Override
	protected void onPreExecute() {

		// The loading layout is not opened when Application.isFixedLogin is set.
		if (mFragment != null && !Application.isFixedLogin) {
			// display loading
			mFragment.openPTRLayout();
		}

		super.onPreExecute();
	}

	@Override
	protected DataHolder doInBackground(Void... params) {
		DataHolder data = null;

		if (mFragment != null) {
			// Only a non-negative id is looked up; with a negative id and no Server, mServer stays
			// null, no network fetch happens and only the cache is read.
			if (mServer == null && serverId > -1) {
				// extra load server from database
				mServer = DatabaseUtils.getServer(Application.getInstance(), serverId);
			}

			if (!refresh) {
				// if server data is to be shown from database
				data = DatabaseUtils.getCubes(Application.getInstance(), serverId);
			}
			// persist last server id
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application
					.getInstance());
			prefs.edit().putLong("LAST_SRV", serverId).apply();

			// Example: refresh false and the cache returns data, so the network is skipped;
			// refresh true always fetches.
			if (mServer != null && (data == null || refresh)) {
				data = fetchData(mFragment);

				// login and retry
				if (data == null) {
					// Kept in a field so onPostExecute can report its networkReturnStatus.
					response = LoginUtils.getLoginSessionID(mServer);
					if (response != null && response.sessionID != null
							&& !response.sessionID.equals("")) {
						// A null or empty sessionID skips the retry, leaving data null for the
						// final cache read.
						prefs.edit().putString(Config.LOGIN_SESSION_ID, response.sessionID).apply();
						// and try again
						data = fetchData(mFragment);
					}
				}
			}
		}
		// Reached when the network path failed or was skipped, so cached cubes are returned
		// instead; with refresh false this repeats the earlier cache query.
		if (data == null && mFragment != null) {
			data = DatabaseUtils.getCubes(Application.getInstance(), serverId);
		}
		return data;
	}

	@Override
	protected void onPostExecute(DataHolder result) {

		MainPagerAdapter adapter = mFragment.mMainPagerAdapter;
		adapter.setData(result);

		mFragment.closePTRLayout();

		// response is set only when a login was attempted, so a first fetch that succeeds shows no
		// error.
		if (response != null && !response.networkReturnStatus.equals(NetworkReturnStatus.OK)) {
			mFragment.showError(response.networkReturnStatus);
		}

		super.onPostExecute(result);
	}

	/**
	 * Fetch data from the server and save it on the database.
	 * 
	 * @param fragment Server fragment instance
	 * @return Category dashboard data from the server.
	 */
	private DataHolder fetchData(MainFragment fragment) {

		DataHolder data = null;

		JsonFactory factory = new JsonFactory();

		try {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
			// Defaults to "" until a login has stored a session, so the first fetch may fail and
			// lead to login.
			String sessionID = prefs.getString(Config.LOGIN_SESSION_ID, "");

			DatabaseUtils.deleteCubeData(0);
			HttpURLConnection dashconnection;

			// Only the exact protocol "http" takes plain GET; any other value goes through
			// httpsGet with an explicit method and timeout.
			if (mServer.getProtocol().equals("http"))
				dashconnection = WebServiceHelper.httpGet(WebServiceHelper.getDashboardListUrl(
						mServer.getHost(), mServer.getPort(), mServer.getProtocol()), sessionID);
			else
				dashconnection = WebServiceHelper.httpsGet(WebServiceHelper.getDashboardListUrl(
						mServer.getHost(), mServer.getPort(), mServer.getProtocol()), null, "GET",
						Config.HTTP_CONNECTION_TIMEOUT, sessionID);

			InputStream dashStream = null;
			JsonParser parser = null;
			try {
				dashStream = dashconnection.getInputStream();
				parser = factory.createJsonParser(dashStream);

			// The parser writes the dashboards into the database for serverId, and the result is
			// read back from there, so the returned data matches what was stored.
			DashboardListParser.parse(parser, Application.getInstance(), serverId);
			data = DatabaseUtils.getCubes(Application.getInstance(), serverId);
			} finally {
			// Stream, parser and connection are released in turn; a close error is logged and
			// swallowed so the later releases still run.
			if (dashStream != null) {
				try {
					dashStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (parser != null) {
				try {
					parser.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dashconnection != null)
				dashconnection.disconnect();
			}

		} catch (IOException e1) {
			// On any caught exception data stays null, which doInBackground takes as the signal to
			// log in and retry.
			e1.printStackTrace();
		} catch (NullPointerException e2) {
			e2.printStackTrace();
		} catch (IllegalStateException e3) {
			e3.printStackTrace();
		}

		return data;
	}
}
