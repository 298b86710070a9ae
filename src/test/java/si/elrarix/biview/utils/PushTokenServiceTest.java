package si.elrarix.biview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Context;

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
        assertNotNull(app.getPackageManager().getServiceInfo(
                new ComponentName(app, BiViewFirebaseInstanceIDService.class), 0));

        Robolectric.buildService(BiViewFirebaseInstanceIDService.class).create().startCommand(0, 1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BIFirebaseIIDService");
        assertEquals(1, logs.size());
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), logs.get(0).msg);
    }
}
