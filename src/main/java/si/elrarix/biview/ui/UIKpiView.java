/*
 * Shows one KPI value with its delta, an up or down arrow and a coloured delta background,
 * computed from a Model for a given measurement, aggregation, format mask and base value. The full
 * constructor inflates the layout and caches the label and image views. setData, or a
 * model-completed or reload-and-redraw broadcast received while attached, calls reloadTable, which
 * asks the model for a KPI object and passes it to updateViewWithKPIObject. The receiver is
 * registered on attach and unregistered on detach, so broadcast-driven reloads happen only while
 * the view is in a window.
 */
package si.elrarix.biview.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.classes.model.BIKPIObject;
import si.elrarix.biview.classes.model.BINotifications;
import si.elrarix.biview.classes.model.Model;

public class UIKpiView extends ConstraintLayout {
    private Model model;
    private String title;
    private int agregateType;
    private String formatMask;
    private int measurementId;
    private long baseValue;
    /**
     * Maximum text size in pixels, as returned by getDimension, used for both the title and delta
     * labels; the value label gets its own larger tablet or mobile size.
     */
    private float mMaxDeltaSize;
    private float mMaxValueSize;

    /* UI Components */
    private AutoResizeTextView ValueLabel;
    private AutoResizeTextView DeltaValueLabel;
    private AutoResizeTextView KpiTitle;
    private ConstraintLayout DeltaLayout;
    private ImageView DeltaImage;

    /**
     * Only the model-completed and reload-and-redraw actions change the view; progress and
     * reload-view messages are only logged. Each branch calls equals on the action, so an intent
     * with a null action would throw here.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BINotifications.ProcessUpdateNotification)) {
                float progress_float = intent.getFloatExtra("progress", 0);
                // Progress arrives as a fraction: for example 0.425 becomes 42.5, and the int cast
                // truncates it to 42.
                Integer progress = (int)(progress_float * 100);
                String message = intent.getStringExtra("notification");
                Log.d("receiver", "Progress: " + progress);
            } else if(intent.getAction().equals(BINotifications.ReloadViewNotification)) {
                String message = intent.getStringExtra("message");
                Log.d("receiver", "Got message: " + message);
            } else if(intent.getAction().equals(BINotifications.ModelIsCompletedNotificationm)) {
                String message = intent.getStringExtra("message");
                modelCreated();
                Log.d("receiver", "Got message: " + message);
            } else if(intent.getAction().equals(BINotifications.ReloadAndRedrawNotification)) {
                String message = intent.getStringExtra("message");
                reloadTable();
                Log.d("receiver", "Got message: " + message);
            }
        }
    };

    public UIKpiView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates kpi_view and assigns the label, layout and image fields that
     * setTitle and updateViewWithKPIObject use. _baseValue is auto-unboxed into a long, so a null
     * argument throws a NullPointerException.
     */
    public UIKpiView(Context context, Model _model, String _title, int _aggregateType, String _formatMask, int _measurementId, Long _baseValue) {
        super(context);
        model = _model;
        title = _title;
        agregateType = _aggregateType;
        formatMask = _formatMask;
        measurementId = _measurementId;
        baseValue = _baseValue;

        mMaxDeltaSize = context.getResources().getDimension(R.dimen.kpi_title_mobile);
        // Tablets get a separate value size and also the extra resize pass at the end of
        // updateViewWithKPIObject.
        mMaxValueSize = Application.isDeviceTablet ? context.getResources().getDimension(R.dimen.kpi_value_tablet) : context.getResources().getDimension(R.dimen.kpi_value_mobile);

        LayoutInflater.from(context).inflate(R.layout.kpi_view, this, true);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        ValueLabel = (AutoResizeTextView) findViewById(R.id.kpi_value);
        DeltaValueLabel = (AutoResizeTextView) findViewById(R.id.kpi_delta);
        KpiTitle = (AutoResizeTextView) findViewById(R.id.kpi_title);
        DeltaLayout = (ConstraintLayout) findViewById(R.id.kpi_constr_delta);
        DeltaImage = (ImageView) findViewById(R.id.kpi_img_delta);

        KpiTitle.setMaxTextSize(mMaxDeltaSize);
        DeltaValueLabel.setMaxTextSize(mMaxDeltaSize);
        ValueLabel.setMaxTextSize(mMaxValueSize);
    }

    public UIKpiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIKpiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same receiver is registered four times, once per action; the single
        // unregisterReceiver call in onDetachedFromWindow removes all four registrations at once.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(BINotifications.ReloadViewNotification));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(BINotifications.ProcessUpdateNotification));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(BINotifications.ModelIsCompletedNotificationm));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(BINotifications.ReloadAndRedrawNotification));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    private void resizeText() {
        // Restores the max size, caps the height at 100 pixels and resets the text size to the
        // maximum before AutoResizeTextView's own resizeText runs, so each pass starts from the
        // largest size.
        ValueLabel.setMaxTextSize(mMaxValueSize);
        ValueLabel.setMaxHeight(100);
        ValueLabel.setTextSize(mMaxValueSize);

        ValueLabel.resizeText();
    }

    public void setTitle(String _title) {
        title = _title;
        KpiTitle.setText(_title);
    }

    public void setData(Model _model) {
        model = _model;
        reloadTable();
    }

    private void modelCreated() {
        reloadTableAndRedrow(true);
    }

    private void reloadTableAndRedrow(boolean redrawChart) {
        reloadTable();
    }

    private void reloadTable() {
        // With no model nothing is updated, and the labels keep whatever text they already had.
        if (model != null) {
            BIKPIObject kpiObject = model.getKPIForMeasurement(measurementId, agregateType, formatMask, baseValue);

            updateViewWithKPIObject(kpiObject);
        }
    }

    private void updateViewWithKPIObject(BIKPIObject kpiObject) {
        // kpiObject is used without a null check, so getKPIForMeasurement must return an object.
        ValueLabel.setText(kpiObject.value);
        DeltaValueLabel.setText(kpiObject.delta);
        if(kpiObject.positive) {
            DeltaImage.setBackground(getResources().getDrawable(R.drawable.up_arrow));
            // The cast requires kpi_constr_delta's background to be a GradientDrawable, whose fill
            // is recoloured in place: the main theme colour for a positive delta and the second
            // theme colour otherwise.
            GradientDrawable bgShape = (GradientDrawable) DeltaLayout.getBackground();
            bgShape.setColor(getResources().getColor(R.color.MainThemeColor));
        } else {
            DeltaImage.setBackground(getResources().getDrawable(R.drawable.down_arrow));
            GradientDrawable bgShape = (GradientDrawable) DeltaLayout.getBackground();
            bgShape.setColor(getResources().getColor(R.color.SecondThemeColor));
        }

        if(Application.isDeviceTablet) {
            resizeText();
        }
    }
}
