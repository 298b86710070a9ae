/*
 * Tests a server login in the background and shows the outcome. doInBackground asks LoginUtils for
 * a session ID, and only the resulting network status is passed on. onPostExecute maps that status
 * to a message, flags the button as success only for OK and shows a toast. The button is held by
 * SoftReference, so nothing is shown if it has been collected.
 */
package si.elrarix.biview.webservice.http.async;

import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.ref.SoftReference;

import si.elrarix.biview.R;
import si.elrarix.biview.enums.NetworkReturnStatus;
import si.elrarix.biview.ui.ProgressButton;
import si.elrarix.biview.utils.LoginResponse;
import si.elrarix.biview.utils.LoginUtils;

public class TestServerConnectionTask extends AsyncTask<Void, Void, NetworkReturnStatus> {
    private SoftReference<ProgressButton> buttonRef;

    private String host, token, user, password;
    int port;
    boolean secure;

    public TestServerConnectionTask(ProgressButton button, String host, int port,
                                    String targetHost, String token, String user,
                                    String password, boolean secure
    ) {
        buttonRef = new SoftReference<>(button);
        this.host = host;
        this.port = port;
        this.token = token;
        this.user = user;
        this.password = password;
        this.secure = secure;
    }

    @Override
    protected void onPreExecute() {
        ProgressButton button = buttonRef.get();
        if (button != null) {
            button.startProgress();
        }

        super.onPreExecute();
    }

    @Override
    protected NetworkReturnStatus doInBackground(Void... params) {

        // Only the status leaves this method; the session ID itself is not kept.
        LoginResponse response = LoginUtils.getLoginSessionID(host, port, token, user, password, secure);
        // first we need to get session id
        if (response!=null && response.networkReturnStatus.equals(NetworkReturnStatus.OK) && !response.sessionID.equals("")) {
        }
        // A null response becomes a null status, which onPostExecute reports as a failed
        // connection.
        return response == null ? null : response.networkReturnStatus;
    }

    @Override
    protected void onPostExecute(NetworkReturnStatus status) {
        ProgressButton button = buttonRef.get();
        String message;
        if (button != null) {



            // A null status, ERROR and any status not listed here all show the failed-connection
            // message.
            if (status == null) {
                message = button.getContext().getString(R.string.test_connection_failed);
            } else
                switch (status) {
                    case INVALID_USERNAME_OR_PASSWORD:
                        message = button.getContext().getString(R.string.test_connection_invalid_username_or_password);
                        break;
                    case OK:
                        message = button.getContext().getString(R.string.test_connection_succed);
                        break;
                    case ERROR:
                    default:
                        message  = button.getContext().getString(R.string.test_connection_failed);
                        break;
                }
            // The success look appears only for OK; invalid credentials and errors both show as
            // failure.
            button.showStatus(status == NetworkReturnStatus.OK, 3500);
            Toast.makeText(button.getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        }
        super.onPostExecute(status);
    }

}
