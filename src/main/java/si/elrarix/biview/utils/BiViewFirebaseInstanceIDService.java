package si.elrarix.biview.utils;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class BiViewFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "BIFirebaseIIDService";

    /**
     * Calls onTokenRefresh on a new device registration.
     */
    @Override
    public void onTokenRefresh() {
        //Get updated Instance ID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends registration to the server. Currently does nothing.
     *
     * @param token Registered by Firebase Notification service.
     */
    private void sendRegistrationToServer(String token) {
    }
}
