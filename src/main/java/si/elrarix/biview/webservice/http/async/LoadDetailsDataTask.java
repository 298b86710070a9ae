/*
 * Loads a cube's dashboard in the background and turns it into a Model for the detail screen.
 * Unless the view is already loaded or pivoted, it first downloads the dashboard definition and
 * then its cell data, and after a failed request it logs in again and retries that request once.
 * Afterwards it builds the model from the local database. The worker thread sets the shared
 * progress, max and title fields before each publishProgress, and onProgressUpdate reads them on
 * the UI thread. The JSON parsers call back into publishProgres with their read offset, which
 * places each download in a 35-point band.
 */
package si.elrarix.biview.webservice.http.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

import si.elrarix.biview.Application;
import si.elrarix.biview.DetailFragment;
import si.elrarix.biview.R;
import si.elrarix.biview.adapter.ExpandableCategoryAdapter;
import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.DashView;
import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.details.Panel;
import si.elrarix.biview.classes.main.Cube;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.classes.model.BINotifications;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.database.helper.DatabaseHelper;
import si.elrarix.biview.enums.NetworkReturnStatus;
import si.elrarix.biview.enums.NotificationType;
import si.elrarix.biview.enums.ProgressUpdateType;
import si.elrarix.biview.interfaces.AsyncTaskInterface;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.utils.LoginResponse;
import si.elrarix.biview.utils.LoginUtils;
import si.elrarix.biview.webservice.http.WebServiceHelper;
import si.elrarix.biview.webservice.json.DashViewDataParser;
import si.elrarix.biview.webservice.json.DashViewParser;

import static si.elrarix.biview.enums.ProgressUpdateType.ONLINE;
import static si.elrarix.biview.enums.ProgressUpdateType.PROGRESS;
import static si.elrarix.biview.enums.ProgressUpdateType.TITLE;

public class LoadDetailsDataTask extends AsyncTask<Void, ProgressUpdateType, Model> implements AsyncTaskInterface {

    /**
     * Receives progress and results; clearRefs nulls it once the task has finished.
     */
    DetailFragment mFragment;
    private Context mContext;
    /**
     * True only for tasks built by the refresh constructor; it routes completion to the cube menu
     * listener instead of the fragment.
     */
    private boolean mRefresh = false;

    private ExpandableCategoryAdapter.CubeMenuInterface mCubeMenuListener;

    /**
     * The cube's id keys every database lookup for the dashboard and cube item.
     */
    private Cube cube;
    /**
     * dashViewIdServer is the server-side id and is cast to int when the URLs are built.
     */
    private long serverId;
    private long dashViewId, dashViewIdServer;
    /**
     * -1 means no cube item is stored yet; getDashView replaces it with the id of the newly
     * inserted item.
     */
    private long cubeItemId;
    /**
     * If either loaded or pivot is true, the network is skipped and the model comes straight from
     * the database.
     */
    private boolean pivot, loaded, online;
    private DashView dashView;
    /**
     * Volatile because the worker thread writes it and onProgressUpdate reads it on the UI thread.
     */
    private volatile String title;
    private LoginResponse loginResponse;

    /**
     * -1 means unset; onProgressUpdate only applies values above zero, so the initial -1 never
     * reaches the progress bar.
     */
    private volatile int progress, max;
    /**
     * step is the base of the current progress band, and stepMaxBytes is the current response
     * length used as the divisor; -1 turns off offset-based updates.
     */
    private int step, stepMaxBytes;

    /**
     * Static, so every constructor call replaces it with a handler for the newest task; getData
     * passes it to the Model.
     */
    public static Handler resultHandler;

    public LoadDetailsDataTask(DetailFragment fragment, Context context, Cube cube, long dashViewId, long dashViewIdServer, long serverId, boolean loaded, boolean pivot) {
        this.mFragment = fragment;
        this.mContext = context;
        this.dashViewId = dashViewId;
        this.dashViewIdServer = dashViewIdServer;
        this.serverId = serverId;
        this.loaded = loaded;
        this.dashView = null;
        this.progress = -1;
        this.max = -1;
        this.step = 0;
        this.pivot = pivot;
        this.online = true;
        this.stepMaxBytes = 0;
        this.title = null;
        this.cube = cube;
        // Stays at ERROR unless a re-login in doInBackground replaces it.
        this.loginResponse = new LoginResponse(NetworkReturnStatus.ERROR, "");

        // Reads the stored dashboard and cube item for this cube; cubeItemId falls back to -1 when
        // none is stored.
        if (this.dashView == null) {
            this.dashView = DatabaseUtils.getDashView(cube.getId());
        }

        CubeItem cubeItem = DatabaseUtils.getCubeItem(cube.getId());
        this.cubeItemId = cubeItem == null ? -1 : cubeItem.getId();


        // A Handler built without a Looper argument binds to the constructing thread's Looper, so
        // the task must be constructed on a thread that has one, such as the UI thread.
        resultHandler = new HandlerExtension(this);

    }

    /* refresh constructor: the task reports completion to the cube menu listener instead of the fragment */
    public LoadDetailsDataTask(DetailFragment fragment, Context context, Cube cube, long dashViewId, long dashViewIdServer, long serverId, boolean loaded, boolean pivot, ExpandableCategoryAdapter.CubeMenuInterface mcubeMenuInterface) {
        this.mRefresh = true;
        this.mFragment = fragment;
        this.mContext = context;
        this.mCubeMenuListener = mcubeMenuInterface;
        this.dashViewId = dashViewId;
        this.dashViewIdServer = dashViewIdServer;
        this.serverId = serverId;
        this.loaded = loaded;
        this.dashView = null;
        this.progress = -1;
        this.max = -1;
        this.step = 0;
        this.pivot = pivot;
        this.online = true;
        this.stepMaxBytes = 0;
        this.title = null;
        this.cubeItemId = -1;
        this.cube = cube;
        this.loginResponse = new LoginResponse(NetworkReturnStatus.ERROR, "");

        if (this.dashView == null) {
            this.dashView = DatabaseUtils.getDashView(cube.getId());
        }

        if (this.cubeItemId == -1) {
            CubeItem cubeItem = DatabaseUtils.getCubeItem(cube.getId());
            this.cubeItemId = cubeItem == null ? -1 : cubeItem.getId();
        }

        resultHandler = new HandlerExtension(this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Model doInBackground(Void... params) {
        Model data = null;
        Server server = DatabaseUtils.getServer(Application.getInstance(), this.serverId);
        try {

            int loadFromDbProgressLength = 23;

            // Downloads run only when neither flag is set and the server row exists.
            if (!this.loaded && !this.pivot) {
                if (server != null) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
                    // Starts with the stored session ID, or an empty string when none has been
                    // saved.
                    String sessionID = preferences.getString(Config.LOGIN_SESSION_ID, "");

                    // getData reloads dashView from the database after the downloads, so clearing
                    // it here drops the stale copy.
                    this.dashView = null;
                    // if session id is still valid method will be done quickly. otherwise the session id must be refreshed
                    if (!getDashView(server, sessionID)) {

                        // A new session ID is saved and used only when it is non-empty, and the
                        // request is retried exactly once; a second failure is not retried.
                        this.loginResponse = LoginUtils.getLoginSessionID(server);
                        if (this.loginResponse != null && this.loginResponse.sessionID != null && !this.loginResponse.sessionID.equals("")) {
                            preferences.edit().putString(Config.LOGIN_SESSION_ID, this.loginResponse.sessionID).apply();
                            sessionID = this.loginResponse.sessionID;
                            getDashView(server, sessionID);
                        }

                    }

                    // Runs even if the dashboard download failed, with whichever session ID is
                    // current after any re-login.
                    if (!getDashViewData(server, sessionID)) {

                        this.loginResponse = LoginUtils.getLoginSessionID(server);
                        if (this.loginResponse != null && this.loginResponse.sessionID != null && !this.loginResponse.sessionID.equals("")) {
                            preferences.edit().putString(Config.LOGIN_SESSION_ID, this.loginResponse.sessionID).apply();
                            sessionID = this.loginResponse.sessionID;
                            getDashViewData(server, sessionID);
                        }

                    }
                }
            } else {
                loadFromDbProgressLength = 99;
            }


            data = getData(dashViewId, loadFromDbProgressLength);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return(data);

    }

    /**
     * Runs on the UI thread: each enum value picks which shared field is pushed into
     * fragment.tableProgress. ONLINE has no case here, so it changes nothing on the fragment.
     */
    @Override
    protected void onProgressUpdate(ProgressUpdateType... values) {

        // mRefresh marks tasks created by the refresh constructor, which do not update the fragment
        if (!mRefresh) {
            if (values != null && mFragment != null) {
                for (ProgressUpdateType value : values) {
                    switch (value) {
                        case MAX: {
                            if (max > 0) {
                                mFragment.tableProgress.setMax(max);
                            }
                            break;
                        }
                        case PROGRESS: {
                            if (progress > 0) {
                                mFragment.tableProgress.setProgress(progress);
                            }
                            break;
                        }
                        case TITLE: {
                            if (title != null) {
                                mFragment.tableProgress.setTitle(title);
                            }
                            break;
                        }
                    }
                }
            }
        }

        super.onProgressUpdate(values);
    }

    /**
     * A non-pivot load hands over both the dashboard and the model, while a pivot load only calls
     * notifyData. The title is shown only when the dashboard has a database id.
     */
    @Override
    protected void onPostExecute(Model data) {
        // mRefresh marks tasks created by the refresh constructor, which report to the cube menu listener
        if (!mRefresh) {
            if (mFragment != null) {
                if (!pivot) {
                    mFragment.setDashView(dashView);
                    mFragment.setData(data);
                    // Each KPI panel keeps the value of this load as its temporary value, which the
                    // next load carries over (getTemporaryKpiValues) as the base of the delta.
                    if (data != null && dashView != null) {
                        for (Panel p : dashView.getPanels()) {
                            if (Panel.PanelType.fromInt(p.getType()) == Panel.PanelType.PanelTypeKPI) {
                                p.setKpiTempValue(data.getKPIForMeasurement(p.getKpiMeasurementId(), p.getKpiAgregateType(), p.getKpiFormantMask(), 0).rawValue);
                                DatabaseHelper.getSession(Application.getInstance(), true).getPanelDao().update(p);
                            }
                        }
                    }
                } else {
                    mFragment.notifyData(true);
                }
                if (this.dashView != null && this.dashView.getId() != null) {
                    if (this.dashView.getCubeItem() != null && this.dashView.getCubeItem().getCube() != null) {
                        mFragment.mTitle.setText(this.dashView.getCubeItem().getCube().getTitle());
                        mFragment.mTitle.setVisibility(View.VISIBLE);
                    } else {
                        mFragment.mTitle.setText("");
                    }
                }
            }
        } else {
            // Refresh tasks always have a listener, because the refresh constructor is the only
            // place that sets mRefresh.
            mCubeMenuListener.onRefreshStop();
        }

        // Both modes close the refresh view; clearRefs then drops every reference, so the task
        // reports only once.
        if (mFragment != null)
            mFragment.closeRefreshView();
        clearRefs();
        super.onPostExecute(data);
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    public boolean publishProgres(JsonParser jp) {

        return  publishProgres(jp,null);
    }

    /**
     * The parsers call this while they read. The return value tells them whether the task was
     * cancelled so they can stop.
     */
    @Override
    public boolean publishProgres(JsonParser jp, String text) {
        if (stepMaxBytes > -1) {
            // For example, with a 10000-byte response and an offset of 5000, 35 / 10000 * 5000 =
            // 17.5 becomes 17, and with step 2 the progress is 19. When stepMaxBytes is 0, any
            // nonzero offset gives infinity, which is clamped to 35.
            float percent = 35.0f / stepMaxBytes * jp.getCurrentLocation().getCharOffset();
            int pro = (int) percent;
            if (pro > 35) {
                pro = 35;
            }
            progress = step + pro;

            if (text != null) {
                title = text;
                publishProgress(new ProgressUpdateType[]{PROGRESS, TITLE});
            } else {
                publishProgress(new ProgressUpdateType[]{PROGRESS});
            }

        }
        return (isCancelled());
    }

    @Override
    public boolean isCanceled() {

        return isCancelled();
    }

    /**
     * Dismisses any previous dialog and returns a new one for the context; the new dialog is not
     * shown here.
     */
    public static ProgressDialog initDialog(ProgressDialog loadingDialog, Context mContext) {
        if (loadingDialog!=null) {
            loadingDialog.dismiss();
        }
        return (new ProgressDialog(mContext));
    }


    //kupi dashview od strezniksa in normalizira podatke v tabele questdash, dashview ..itd.
    private boolean getDashView(Server server, String seassionID) {
        // success only records that the response stream opened; a parse error after that point
        // does not reset it.
        boolean success = false;
        HttpURLConnection urlConnection = null;
        JsonParser jp = null;
        InputStream inputStream = null;
        try {
            progress = 1;
            title = Application.getInstance().getResources().getString(R.string.progress_connecting);
            publishProgress(new ProgressUpdateType[]{TITLE, PROGRESS});

            if (server.getProtocol().equals("http")) {
                // http uses httpGet; every other protocol goes through httpsGet with an explicit
                // method and timeout.
                urlConnection = WebServiceHelper.httpGet(WebServiceHelper.getDashViewUrl(server.getHost(), server.getPort(), (int) dashViewIdServer, server.getProtocol()), seassionID);
            } else {
                urlConnection = WebServiceHelper.httpsGet(WebServiceHelper.getDashViewUrl(server.getHost(), server.getPort(), (int) dashViewIdServer, server.getProtocol()), null, "GET", Config.HTTP_CONNECTION_TIMEOUT, seassionID);
            }

            // getContentLength returns -1 when the length is unknown; the byte-based progress band
            // is used only when it is known.
            int contentLength = urlConnection != null ? urlConnection.getContentLength() : -1;

            if (contentLength > -1) {
                stepMaxBytes = contentLength;
                step = 2;
                max = contentLength;
                progress = step;
                publishProgress(new ProgressUpdateType[]{PROGRESS});
            }
            if (urlConnection != null)
                inputStream = urlConnection.getInputStream();

            success = inputStream != null;
            online = true;
            publishProgress(new ProgressUpdateType[]{ONLINE});

            JsonFactory jfactory = new JsonFactory();
            jp = jfactory.createJsonParser(inputStream);

            // The temporary KPI values must be read before deleteCubeDetailData wipes the panels,
            // so they can seed the panels the parser creates.
            HashMap<Long, Number> tmpKpiValues = getTemporaryKpiValues(DatabaseUtils.getPanels(cubeItemId));

            //wipe previous dashView datas
            DatabaseUtils.deleteCubeDetailData(cubeItemId);
            //insert in questdash new rowData and return it id
            cubeItemId = DatabaseUtils.insertCubeItem(cube.getId());
            //normalize Json into regular table data
            DashViewParser.parse(this, Application.getInstance(), jp, cubeItemId, tmpKpiValues);

            // Setting stepMaxBytes to -1 stops parser callbacks from moving the bar; with step 2
            // the bar ends at 2 + 35 = 37.
            if (contentLength > -1) {
                stepMaxBytes = -1;
                progress = step + 35;
                title = Application.getInstance().getString(R.string.progress_dashview_done);
                publishProgress(new ProgressUpdateType[]{PROGRESS, TITLE});
            }

        } catch (MalformedURLException e) {
            online = false;
            publishProgress(new ProgressUpdateType[]{ONLINE});
            e.printStackTrace();
        } catch (IOException e) {
            // An I/O failure also shows the timeout title and jumps to 37, where the data download
            // band begins.
            online = false;
            publishProgress(new ProgressUpdateType[]{ONLINE});
            e.printStackTrace();
            title = Application.getInstance().getString(R.string.progress_connection_timeout);
            progress = 37;
            publishProgress(new ProgressUpdateType[]{TITLE, PROGRESS});
        } finally {
        // Closes the parser, stream and connection in turn, whether or not the request succeeded.
        if (jp != null) {
            try {
                jp.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        }

        return success;
    }

    // update all points (cellvalues)
    private boolean getDashViewData(Server server, String sessionID) {
        // Does nothing and returns false when mContext is null. Parsing writes cell values under
        // the current cubeItemId.
        boolean success = false;
        HttpURLConnection urlConnection = null;
        JsonParser jp = null;
        InputStream inputStream = null;

        try {
            if (mContext != null) {
                // This band starts at 37, where the dashboard download ends.
                progress = 37;
                step = progress;
                title = Application.getInstance().getString(R.string.progress_connecting_data);
                publishProgress(new ProgressUpdateType[]{TITLE, PROGRESS});

                if (server.getProtocol().equals("http")) {
                    urlConnection = WebServiceHelper.httpGet(WebServiceHelper.getDashViewDataUrl(server.getHost(), server.getPort(), (int) dashViewIdServer, 0L, server.getProtocol()), sessionID);
                } else {
                    urlConnection = WebServiceHelper.httpsGet(WebServiceHelper.getDashViewDataUrl(server.getHost(), server.getPort(), (int) dashViewIdServer, 0L, server.getProtocol()), null, "GET", Config.HTTP_CONNECTION_TIMEOUT, sessionID);
                }

                int contentLength = urlConnection != null ? urlConnection.getContentLength() : -1;

                if (urlConnection != null)
                    inputStream = urlConnection.getInputStream();

                 success = inputStream != null;
                online = true;
                publishProgress(new ProgressUpdateType[]{ONLINE});

                JsonFactory jfactory = new JsonFactory();
                jp = jfactory.createJsonParser(inputStream);

                // With a known length, step becomes 38, so parser callbacks span 38 to 73.
                if (contentLength > -1) {

                    stepMaxBytes = contentLength;
                    progress = step + 1;
                    step = progress;

                    publishProgress(new ProgressUpdateType[]{PROGRESS});
                }
                DashViewDataParser.parse(this, mContext, jp, this.cubeItemId);

                if (contentLength > -1) {
                    stepMaxBytes = -1;
                    // 38 + 62 = 100 marks the end of the download.
                    progress = step + 62;
                    step = progress;
                    title = Application.getInstance().getString(R.string.progress_dashview_data_done);
                    publishProgress(new ProgressUpdateType[]{PROGRESS, TITLE});
                }
            }
        } catch (MalformedURLException e) {
            online = false;
            publishProgress(new ProgressUpdateType[]{ONLINE});
            e.printStackTrace();
        } catch (IOException e) {
            online = false;
            publishProgress(new ProgressUpdateType[]{ONLINE});
            e.printStackTrace();
            title = Application.getInstance().getString(R.string.progress_connection_timeout);
            // On an I/O failure the bar jumps straight to 100.
            progress = 100;
            publishProgress(new ProgressUpdateType[]{TITLE, PROGRESS});
        } finally {
        if (jp != null) {
            try {
                jp.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        }

        return success;
    }

    // creat model
    private Model getData(Long DashviewId, int loadFromDbProgressLength) {
        // Returns null when the cube item has no dimensions, for example when cubeItemId is -1.
        Model data = null;

        // Reloads the dashboard so the fragment receives the copy the parser just normalized.
        dashView = DatabaseUtils.getDashView(cube.getId());

        title = Application.getInstance().getString(R.string.progress_loading_data);
        // Increments whatever the downloads left: 100 becomes 101 and then 102. A loaded view
        // starts at -1, so it reaches only 1, and onProgressUpdate skips the 0.
        progress++;
        publishProgress(new ProgressUpdateType[]{TITLE, PROGRESS});


        Dimension[] dimensions = DatabaseUtils.getDimensions(cubeItemId, false);

        if (dimensions != null && dimensions.length > 0 ) {

            progress++;
            publishProgress(new ProgressUpdateType[]{PROGRESS});
            // The model gets the static resultHandler so it can post progress messages.
            data = new Model(DashviewId, resultHandler);

            //measurements and dimensions is fed in/gathered from model
            // but we can ask them from db as well
            Measurement[] measurements = data.cubeItem.measurementSorted().toArray(new Measurement[0]);

            data.setDimensions(dimensions);
            data.setMeasurements(measurements);

        }

        return data;
    }

    /**
     * Maps each panel's KPI measurement id to its stored temporary value. A null list gives a null
     * map, and panels with the same measurement id leave the last panel's value.
     */
    private HashMap<Long, Number> getTemporaryKpiValues(List<Panel> panels) {
        HashMap<Long, Number> temporaryKpiValues;
        if (panels == null) {
            temporaryKpiValues = null;
        } else {
            temporaryKpiValues = new HashMap<Long, Number>();
            for (Panel p : panels) {
                temporaryKpiValues.put(p.getKpiMeasurementId().longValue(), p.getKpiTempValue());
            }

        }
        return temporaryKpiValues;
    }

    // set null all references
    private void clearRefs () {
        // Because resultHandler is static, this clears the handler for whichever task set it last.
        this.mCubeMenuListener = null;
        this.mFragment = null;
        this.mContext = null;

        this.dashView = null;
        this.title = null;
        this.cube = null;
        this.loginResponse = null;
        this.dashView = null;
        this.resultHandler = null;
    }

    /**
     * Turns a percent notification into progress. The fraction is scaled by 100, so 0.42 becomes
     * 42. Other notification types are ignored.
     */
    private void updateResults(Message message) {
        switch (NotificationType.fromInt(message.what)) {
            case NOTIFYPROGRESSUPDATEWITHPERCENT:
                BINotifications.BINotificationsProcessUpdate data = (BINotifications.BINotificationsProcessUpdate) message.obj;
                title = data.descriptionText;
                progress = (int) (data.percent * 100f);
                publishProgress(new ProgressUpdateType[]{TITLE, PROGRESS});
                break;
        }
    }

    /**
     * Holds the task through a WeakReference, so queued messages do not keep a finished task
     * reachable; handleMessage only defers to the base class.
     */
    private static class HandlerExtension extends Handler {
        private final WeakReference<LoadDetailsDataTask> currentActivity;

        public HandlerExtension(LoadDetailsDataTask activity) {
            this.currentActivity = new WeakReference<LoadDetailsDataTask>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
