package si.elrarix.biview.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Locks the screen orientation of an activity: phones stay in portrait, tablets in landscape.
 * Called before super.onCreate so the first layout already has the right orientation.
 */
public final class ScreenOrientation {

    private ScreenOrientation() {
    }

    public static void setScreenOrientation(Activity activity, boolean isTablet) {
        if (isTablet) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
