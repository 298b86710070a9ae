package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid, a push service SDK
// that no package registry here serves), written from this app's calls: a service whose
// onTokenRefresh runs each time it is started, as when the push service hands out a new token.
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
