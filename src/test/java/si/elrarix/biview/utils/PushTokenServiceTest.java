/*
 * Checks that the app routes the push token refresh intent to BiViewFirebaseInstanceIDService, and
 * that starting that service logs the current token. The first half asks the package manager which
 * services in this package answer the refresh action. The second half starts the service under
 * Robolectric and reads the log entries under its tag.
 */
package si.elrarix.biview.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The push registration service: the system starts it when the push service hands out a new token. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenServiceTest {

    @Test
    public void aTokenRefreshReadsTheNewTokenAndHandsItOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the push service's token refresh event reaches it
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()), 0);
        // Exactly one service in the package answers the refresh action.
        assertEquals(1, services.size());
        assertEquals(BiViewFirebaseInstanceIDService.class.getName(), services.get(0).serviceInfo.name);

        // startCommand with flags 0 and start id 1 runs the service's start handling once.
        Robolectric.buildService(BiViewFirebaseInstanceIDService.class).create().startCommand(0, 1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BIFirebaseIIDService");
        assertEquals(1, logs.size());
        // The single log entry is the prefix followed by the token that FirebaseInstanceId
        // returns.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), logs.get(0).msg);
    }
}
