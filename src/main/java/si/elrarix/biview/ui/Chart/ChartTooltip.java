/*
 * Tooltip view for cartesian charts that shows a data point's category label and formatted
 * measurement value above two arrow shapes. setValues fills the labels and sets a pending flag,
 * and the next global layout pass reads that flag and places the arrows. In that pass the arrows
 * are slid along the tooltip's width so they keep pointing at the data point when the tooltip
 * cannot be centred over it. Only one of the two arrows stays visible, chosen by whether the point
 * lies above or below the tooltip. The layout step runs once per setValues call, because the flag
 * is cleared afterwards.
 */
package si.elrarix.biview.ui.Chart;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shinobicontrols.charts.CartesianSeries;
import com.shinobicontrols.charts.CategoryAxis;
import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.DefaultTooltipView;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.Tooltip;

import org.apache.commons.lang3.math.NumberUtils;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.model.BIDecimalPlacesCalculator;
import si.elrarix.biview.classes.model.BIValueFormatter;
import si.elrarix.biview.enums.PanelChartType;

public class ChartTooltip extends DefaultTooltipView implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Kept from setValues so onGlobalLayout can read the padding and plot area.
     */
    private ChartView chartView;

    private DataPoint<?, ?> dataPoint;

    private Tooltip tooltip;

    /**
     * Set by setValues and cleared in onGlobalLayout, so arrow placement only runs after new
     * values arrive.
     */
    private boolean isChanged = false;

    ConstraintLayout mainView;

    TextView itemLabel;
    TextView valueLabel;

    /**
     * Lower arrow; mUpperTriangle is the arrow used when the data point lies above the tooltip.
     */
    TriangleShapeView triangleShapeView;
    TriangleShapeView mUpperTriangle;

    public ChartTooltip(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with no parent and then added below, so the layout's own root is the tooltip's
        // only child.
        mainView = (ConstraintLayout) inflater.inflate(R.layout.chart_tooltip, null, false);
        itemLabel = (TextView) mainView.findViewById(R.id.itemLabel);
        valueLabel = (TextView) mainView.findViewById(R.id.valueLabel);

        triangleShapeView = (TriangleShapeView) mainView.findViewById(R.id.triangleShapeView);

        mUpperTriangle = (TriangleShapeView) mainView.findViewById(R.id.triangleShapeView2);

        this.addView(mainView);
        mainView.setBackgroundColor(getResources().getColor(R.color.transparent));

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        // Needed so onGlobalLayout fires once the tooltip has been measured and positioned and its
        // edges can be compared with the plot area.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setValues(Tooltip tooltip, DataPoint<?, ?> dataPoint, PanelChartType type, ChartView chartView, Measurement measurement) {
        this.tooltip = tooltip;
        this.chartView = chartView;
        this.dataPoint = dataPoint;

        final DefaultTooltipView defaultTooltipView = (DefaultTooltipView) tooltip.getView();
        final CartesianSeries<?> series = tooltip.getTrackedSeries();

        // These casts assume a category x axis and a numeric y axis; any other axis type throws
        // ClassCastException here.
        CategoryAxis xAxis = (CategoryAxis) series.getXAxis();
        NumberAxis yAxis = (NumberAxis) series.getYAxis();

        if (type != PanelChartType.PanelChartTypeHBar) {
            xAxis = (CategoryAxis) series.getXAxis();
            yAxis = (NumberAxis) series.getYAxis();
        }

        String xVal = dataPoint.getX().toString();
        String yVal = dataPoint.getY().toString();

        // Numeric x values are shown through the axis formatter; otherwise the x value's own
        // string is used as the label.
        if (NumberUtils.isNumber(xVal)) {
            xVal = xAxis.getFormattedString((Double) dataPoint.getX());
        }

        String yValExtra = "";

        if (NumberUtils.isNumber(yVal)) {
            yValExtra = yAxis.getFormattedString((Double) dataPoint.getY());
        }

        // The y value must be a Double. It is scaled to the fixed-point long that the format mask
        // formatter takes.
        Double temp = (Double) dataPoint.getY();
        final long value = (long) (temp * BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER);

        itemLabel.setText(xVal);
        valueLabel.setText(BIValueFormatter.getStringWithFormatMask(measurement.getFormatMask(), value));

        isChanged = true;
        // The actual arrow placement waits for onGlobalLayout.
        refreshDrawableState();
    }

    @Override
    public void onGlobalLayout() {
        // Skips layout passes that follow no new setValues call, and passes before any tooltip has
        // been set.
        if (isChanged && tooltip != null) {

            final CartesianSeries<?> series = tooltip.getTrackedSeries();

            CategoryAxis xAxis = (CategoryAxis) series.getXAxis();
            NumberAxis yAxis = (NumberAxis) series.getYAxis();

            final int paddingLeft = chartView.getPaddingLeft();
            final int paddingRight = chartView.getPaddingRight();
            // Pixel x of the data point; the steps below compare it with where a tooltip centred
            // on it would reach.
            final float value = xAxis.getPixelValueForUserValue((Double) dataPoint.getX());
            final float yValue = yAxis.getPixelValueForUserValue((Double) dataPoint.getY());
            final float centralPoint = tooltip.getMeasuredWidth() / 2 + tooltip.getLeft() + paddingLeft;
            final float amountLeft = value - tooltip.getLeft() - paddingLeft;
            final float amountRight = tooltip.getRight() - value - paddingRight;
            float bias = 0.5f;

            // The edges a tooltip centred on the point would have, adjusted for the chart view's
            // padding.
            float maxLeftPoint = value - tooltip.getMeasuredWidth() / 2 + paddingLeft;
            float maxRightPoint = value + tooltip.getMeasuredWidth() / 2 - paddingRight;

            // If both edges fit inside the plot area, the tooltip is centred over the point and
            // the arrows stay in the middle with bias 0.5.
            if (maxLeftPoint >= chartView.getShinobiChart().getPlotAreaRect().left && maxRightPoint <= chartView.getShinobiChart().getPlotAreaRect().right) {
                triangleShapeView.setVisibility(VISIBLE);
                mUpperTriangle.setVisibility(VISIBLE);
            } else if (maxLeftPoint < chartView.getShinobiChart().getPlotAreaRect().left) {
                // The arrow is moved to the point's offset from the tooltip's left edge. For
                // example, with width 200, left 0 and no padding, a point at x=50 gives bias 0.25;
                // a point at x=15 gives 0.075, so the arrow is pinned at 0 and hidden.
                bias = amountLeft / (float) tooltip.getWidth();
                if (bias < 0.1) {
                    bias = 0f;
                    triangleShapeView.setVisibility(GONE);
                    mUpperTriangle.setVisibility(GONE);
                } else {
                    triangleShapeView.setVisibility(VISIBLE);
                    mUpperTriangle.setVisibility(VISIBLE);
                }
            } else if (maxRightPoint > chartView.getShinobiChart().getPlotAreaRect().right) {
                // The mirror case: the point's distance from the right edge is turned into a bias
                // measured from the left. A point 30px from the right of a 200px tooltip gives 1 -
                // 0.15 = 0.85.
                bias = amountRight / (float) tooltip.getWidth();
                bias = 1 - bias;
                if (bias > 0.9) {
                    bias = 1f;
                    triangleShapeView.setVisibility(GONE);
                    mUpperTriangle.setVisibility(GONE);
                } else {
                    triangleShapeView.setVisibility(VISIBLE);
                    mUpperTriangle.setVisibility(VISIBLE);
                }
            }

            // Only one arrow stays: the upper one when the point lies above the tooltip's top,
            // otherwise the lower one. Arrows already hidden by the edge checks stay hidden.
            if (yValue < tooltip.getTop() && mUpperTriangle.isShown()) {
                triangleShapeView.setVisibility(GONE);
            } else {
                mUpperTriangle.setVisibility(GONE);
            }
            // Both arrows get the same horizontal bias, so whichever one stays visible points at
            // the same x.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mainView);
            constraintSet.setHorizontalBias(R.id.triangleShapeView, bias);
            constraintSet.setHorizontalBias(R.id.triangleShapeView2, bias);
            constraintSet.applyTo(mainView);

            // Clearing the flag before requestLayout keeps the layout pass that follows from
            // running this step again.
            isChanged = false;
            requestLayout();
        }
        isChanged = false;
    }
}
