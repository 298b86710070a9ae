/*
 * Sends in-app broadcasts through LocalBroadcastManager. They signal that a model is built, that a
 * view should reload or reload and redraw, and report progress. Each method builds an Intent whose
 * action is one of the public strings here and puts its payload under the "message" key. One
 * shared instance is created lazily by getInstance. The float constants name progress stage values
 * and are not read by this class.
 */
package si.elrarix.biview.classes.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import si.elrarix.biview.R;
import si.elrarix.biview.utils.UpdateNotificationParcelable;

public class BINotifications {

    /**
     * Receivers must register for these action strings exactly as they are written.
     */
    public static String ModelIsCompletedNotificationm = "si.elrarix.BIView.ModelIsCompletedNotification";
    public static String ReloadViewNotification = "si.elrarix.BIView.ReloadViewNotification";
    public static String ReloadAndRedrawNotification = "si.elrarix.BIView.ReloadAndRedrawNotification";

    public static String ProcessUpdateNotification = "si.elrarix.BIView.ProcessUpdateNotification";

    public static float StartOfProcess = 0.0f;
    public static float FactTableLoadValue = 0.1f;
    public static float PrimaryHolderCreatedValue = 1.0f;
    public static float VisualModelObjectCreatedValue = 0.9f;
    public static float VisualModelObjectRepairRowsValue = 1.0f;

    private static BINotifications instance = null;
    private Model model;

    public static BINotifications getInstance() {
        if (instance == null) {
            instance = new BINotifications();
        }
        return instance;
    }

    /**
     * This is a non-static inner class, so creating one needs an outer instance, for example
     * getInstance().new BINotificationsProcessUpdate(0.5f, text).
     */
    public class BINotificationsProcessUpdate {
        public float percent;
        public String descriptionText;
        public BINotificationsProcessUpdate(float percent, String description) {
            this.percent = percent;
            this.descriptionText = description;
        }
    }

    public void notifyModelIsCompletedCreating(Model model) {
        Intent intent = new Intent(BINotifications.ModelIsCompletedNotificationm);
        // model and its context must be non-null, since the message text comes from a string
        // resource.
        intent.putExtra("message",model.context.getString(R.string.progress_model_completed));
        // putExtra has just created the extras bundle, so this check passes and the broadcast is
        // sent.
        if (intent.getExtras() != null) {
            LocalBroadcastManager.getInstance(model.context).sendBroadcast(intent);
        }
    }

    public void notifyReloadView(Context context) {
        Intent intent = new Intent(BINotifications.ReloadViewNotification);
        intent.putExtra("message",context.getString(R.string.progress_model_reload_view));
        if (intent.getExtras() != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void notifyReloadAndRedrawView(Context context) {
        Intent intent = new Intent(BINotifications.ReloadAndRedrawNotification);
        intent.putExtra("message",context.getString(R.string.progress_model_reload_redraw_view));
        if (intent.getExtras() != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void notifyProgressUpdateWithPercent(Context context, float percent, String notificationString) {
        Intent intent = new Intent(BINotifications.ProcessUpdateNotification);
        // Here "message" holds a Parcelable rather than a String, so progress receivers must read
        // it as a Parcelable.
        intent.putExtra("message",new UpdateNotificationParcelable(percent, notificationString));
        if (intent.getExtras() != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
