/*
 * Shows a login form for the server stored with id 1L and toggles between logging in and logging
 * out. The shared LOGIN_STATUS preference decides the starting state and which task a tap on
 * mLogin starts. LoginTask validates the fields and fetches a session id; on success it stores the
 * status and session id, tells the server-selected listener, and broadcasts "LOGIN". The receiver
 * registered while the view is attached forwards that broadcast to the fragment's onLogin.
 * LogOutTask clears the stored login state, resets the server credentials, notifies the server and
 * broadcasts the logout-completed message.
 */
package si.elrarix.biview.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import si.elrarix.biview.Application;
import si.elrarix.biview.MainActivity;
import si.elrarix.biview.MainFragment;
import si.elrarix.biview.R;
import si.elrarix.biview.adapter.SettingsExpandableLIstViewAdapter;
import si.elrarix.biview.classes.main.Server;
import si.elrarix.biview.classes.model.Database;
import si.elrarix.biview.enums.NetworkReturnStatus;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.DatabaseUtils;
import si.elrarix.biview.utils.LoginResponse;
import si.elrarix.biview.utils.LoginUtils;
import si.elrarix.biview.utils.Utils;

public class FixedLoginView extends LinearLayout {

    private MainFragment mFragment;
    private EditText mEditUsername;
    private EditText mEditPassword;
    private TextView mLogin;
    private TextView mLogut;

    private Context mContext;

    private Server mServer;

    private SettingsExpandableLIstViewAdapter.ServerSelectedInterface mServerSelectedListener;

    public FixedLoginView(Context context, SettingsExpandableLIstViewAdapter.ServerSelectedInterface serverSelectedListener) {
        // mFragment stays null on this path, and mContext and mServerSelectedListener are set
        // again after the other constructor has set them.
        this(context, null, null, serverSelectedListener);

        mContext = context;

        mServerSelectedListener = serverSelectedListener;

    }


    public FixedLoginView(Context context, MainFragment mFragment, AttributeSet attrs, SettingsExpandableLIstViewAdapter.ServerSelectedInterface serverSelectedListener) {
        super(context, attrs);
        mContext = context;
        mServerSelectedListener = serverSelectedListener;

        // The form always starts from the server row with id 1L; LoginTask may replace mServer
        // later.
        mServer = DatabaseUtils.getServer(mContext, 1L);

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.login_fixed_phone, this, true);

        LinearLayout ll = (LinearLayout) findViewById(R.id.loginLayout);
        // Makes the inflated loginLayout fill this view in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(params);

        mEditUsername = (EditText) findViewById(R.id.txtUsername);
        mEditPassword = (EditText) findViewById(R.id.txtPassword);

        mLogin = (TextView) findViewById(R.id.txtLogin);
        mLogut = (TextView) findViewById(R.id.txtLogout);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());

        boolean loggedin = preferences.getBoolean(Config.LOGIN_STATUS, false); // if user is not logged in, the default value is false
        // When logged in, the form shows the saved credentials read-only, and the same mLogin
        // control is relabelled to act as logout.
        if (loggedin) {
            // With no stored server, the fields stay empty but are still disabled.
            if (mServer != null) {
                mEditUsername.setText(mServer.getUsername());
                mEditPassword.setText(mServer.passwordString());
            }

            mEditUsername.setEnabled(false);
            mEditPassword.setEnabled(false);

            mLogin.setText(mContext.getString(R.string.logout));

        } else {
            mLogin.setText(mContext.getString(R.string.login));
            // When logged out, the username field gets focus so typing can start at once.
            mEditUsername.requestFocus();
        }

        this.mFragment = mFragment;

    }

    @Override
    protected void onAttachedToWindow() {
        // Listeners and the "LOGIN" receiver are added only while attached and removed in
        // onDetachedFromWindow, so each registerReceiver is paired with an unregister.
        mLogin.setOnClickListener(onLoginListener);
        mLogut.setOnClickListener(onLougoutListener);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("LOGIN"));

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the listeners on detach stops taps from starting tasks while the view is off
        // screen.
        mLogin.setOnClickListener(null);
        mLogut.setOnClickListener(null);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);

        super.onDetachedFromWindow();
    }



    /**
     * Each holds the last task started, so a tap can check whether that task has finished.
     */
    private LoginTask mLoginTask;
    private LogOutTask mLogoutTask;

    OnClickListener onLoginListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            //Hide keyboard
            if( v != null ) {
                InputMethodManager imm = (InputMethodManager)Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
            boolean loggedin = preferences.getBoolean(Config.LOGIN_STATUS, false); // if user is not logged in, the default value is false
            if (loggedin) {

                // An AsyncTask can execute only once, so a new instance is made each time; while
                // the previous one is pending or running, taps are ignored.
                if (mLogoutTask == null || mLogoutTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    mLogoutTask = new LogOutTask();
                    mLogoutTask.execute();
                }

            } else {

                if( mLoginTask == null || mLoginTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    mLoginTask = new LoginTask();
                    mLoginTask.execute();


                }

            }

        }
    };



    OnClickListener onLougoutListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clears the fields and removes cube data, cubes and servers through DatabaseUtils,
            // but leaves LOGIN_STATUS and the session id unchanged.
            mEditUsername.setText("");
            mEditPassword.setText("");

            DatabaseUtils.deleteCubeData(-1L);
            DatabaseUtils.deleteCube(-1L);
            DatabaseUtils.deleteServers();

        }
    };







    private boolean checkEntryFields() {
        boolean retVal = false;

        // Username is checked before password, so a missing username shows its toast and returns
        // before the password is checked, as long as the username field takes focus.
        if (mEditUsername.getText().toString().equals("")) {

            Toast.makeText(getContext(), R.string.login_failed_missing_username, Toast.LENGTH_SHORT).show();
            if( mEditUsername.requestFocus() ){
                InputMethodManager imm = (InputMethodManager)Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditUsername, 0);
                return retVal;
            }
        }

        if( mEditPassword.getText().toString().equals("")) {
            Toast.makeText(getContext(), R.string.login_failed_missing_password, Toast.LENGTH_SHORT).show();
            if( mEditPassword.requestFocus() ){
                InputMethodManager imm = (InputMethodManager)Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditPassword, 0);
                return retVal;
            }
        }

        return true;
    }




    private class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private String mUsername;
        private String mPassword;

        /**
         * Carries the result of field validation from onPreExecute on the UI thread to
         * doInBackground, which must not read the EditTexts.
         */
        private boolean mAllowLogin;

        @Override
        protected void onPreExecute() {
            mAllowLogin = true;

            // Store an empty session id in SP before logging in
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
            preferences.edit().putString(Config.LOGIN_SESSION_ID, "").apply();

            // **************** Read username and password and validate them
            if (Utils.checkUsernameAndPassword(mContext, mEditUsername, mEditPassword)) {
                // mServer is replaced with the fixed server matching the typed credentials, and
                // both the later background update and the receiver's onLogin use this object.
                mServer = Database.getFixedServer(Application.serverLoad, mEditUsername.getText().toString(), mEditPassword.getText().toString());

                mUsername = mEditUsername.getText().toString();
                mPassword = mEditPassword.getText().toString();
                mAllowLogin = true;
            } else {
                mAllowLogin = false;
            }
        }

        @Override
        protected void onPostExecute(Boolean param) {

            // A false result, from failed validation or a status other than OK, leaves the form
            // editable and its label unchanged.
            if (param) {

                mEditUsername.setEnabled(false);
                mEditPassword.setEnabled(false);

                mLogin.setText(mContext.getString(R.string.logout));
            }

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean retVal = false;

            // If validation failed, nothing is written and false is returned.
            if (mAllowLogin) {

                // **************** Update server in database
                DatabaseUtils.updateServer(mServer, mUsername, mPassword);

                // **************** Store login-data
                LoginResponse loginResponse = LoginUtils.getLoginSessionID(mServer);

                // Any status other than OK skips storing the login, calling the listener and
                // broadcasting, so the caller only sees success.
                if (loginResponse.networkReturnStatus == NetworkReturnStatus.OK) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
                    preferences.edit().putBoolean(Config.LOGIN_STATUS, true).apply();
                    preferences.edit().putString(Config.LOGIN_SESSION_ID, loginResponse.sessionID).apply();

                    // Runs on the background thread, not the UI thread.
                    mServerSelectedListener.login(mServer);

                    Intent intent = new Intent("LOGIN");
                    // LocalBroadcastManager delivers this later on the main thread, where
                    // mMessageReceiver calls the fragment's onLogin.
                    LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);

                    retVal = true;
                }
            }

            return retVal;
        }
    }


    private class LogOutTask extends AsyncTask<Void, Void, Void> {

        private String mSessionId;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the network call, so local state is cleared even if the
            // server logout fails.
            DatabaseUtils.deleteCubeData(0L);

            // Mark the user as logged out and clear the stored session id in SP
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
            preferences.edit().putBoolean(Config.LOGIN_STATUS, false).apply();
            // The session id must be read before the next line blanks it; in the other order
            // performLogout would receive "".
            mSessionId = preferences.getString(Config.LOGIN_SESSION_ID, "");
            preferences.edit().putString(Config.LOGIN_SESSION_ID, "").apply();

            // Reset server credentials
            DatabaseUtils.updateServer(mServer, "", "");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Notify server about logout
            LoginUtils.performLogout(mServer, mSessionId);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
            // Sets the stored "LAST_SRV" preference to 1L, the same server id the constructor
            // loads.
            preferences.edit().putLong("LAST_SRV", 1L).apply();

            // Send main activity message that user has been logged-out
            Intent intent = new Intent(MainActivity.LogOutCompletedNotification);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            // Restores the editable logged-out form the constructor shows when LOGIN_STATUS is
            // false.
            mEditUsername.setEnabled(true);
            mEditPassword.setEnabled(true);

            mEditUsername.getText().clear();
            mEditPassword.getText().clear();

            mLogin.setText(mContext.getString(R.string.login));

            mEditUsername.requestFocus();
        }

    }



    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "LOGIN" actions reach this receiver through its filter, and each one forwards
            // the current mServer to the fragment.
            if (intent.getAction().equals("LOGIN")) {
                mFragment.onLogin(mServer);
            }
        }
    };
}
