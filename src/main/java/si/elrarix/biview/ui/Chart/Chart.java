/*
 * Hosts one chart panel: a vertical layout whose weighted frame holds a ShinobiChart view, with a
 * pie-centre overlay drawn above it, plus a chart-type button and a measurement radio row. Data
 * enters through setData or resetGraph, which look up the cached BIGraphObject for the current
 * measurement, refresh the min, max and average labels when present, and start a collapse
 * animation. Its end listener swaps the button icon and animates the chart back in for the new
 * type. Gesture callbacks forward horizontal swipes to the ChartMeasurementSwipeInterface. Long
 * presses synthesize touch events to open the crosshair tooltip on the bar nearest the finger.
 */
package si.elrarix.biview.ui.Chart;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.CategoryAxis;
import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.Crosshair;
import com.shinobicontrols.charts.Data;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.TickMark;
import com.shinobicontrols.charts.Tooltip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.Colors;
import si.elrarix.biview.classes.details.ChartValueHolder;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.model.BIGraphObject;
import si.elrarix.biview.classes.model.BIValueFormatter;
import si.elrarix.biview.classes.model.BIVisualGraphElement;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.classes.onSwipeListener;
import si.elrarix.biview.enums.PanelChartType;
import si.elrarix.biview.interfaces.ChartMeasurementSwipeInterface;
import si.elrarix.biview.interfaces.ChartPieSelectionChangeInterface;
import si.elrarix.biview.ui.AnimatedImageButton;
import si.elrarix.biview.utils.FontUtils;

/**
 * Base chart for all types of charts
 */

public class Chart extends LinearLayout {
    /**
     * Model behind the chart. It is null until setData runs, stays null on the AttributeSet path
     * and is cleared on detach; resetGraph dereferences it without a check.
     */
    Model data;
    /**
     * Index into data.getMeasurements() and into graphObjects. It is changed by the measurement
     * radio buttons and by setMeasurementIndex.
     */
    public int measurementIndex;
    /**
     * -1 marks the totals as not computed; resetGraph and setupChart put that marker back.
     */
    float sum, average;
    int animationTime;
    /**
     * Position of the last point selected on the chart, or -1 when none is selected or the series
     * selection changed.
     */
    int selectedPosition;
    /**
     * Current chart kind, read by every animation, selection and swipe switch; setupChart falls
     * back to PanelChartTypeLine when no kind was given.
     */
    PanelChartType type;
    PanelChartType previousType;
    public ArrayList<ChartValueHolder> dimensionData;
    /**
     * First entry of data.allFixedDimensionsForCharts, or null when that list is null or empty;
     * passed on when graph items are fetched.
     */
    public Integer fixedDimensionId;
    boolean selected, showAxis;
    public Measurement measurement;
    boolean graphDrawFlag, globalLayoutFlag;
    // top
    private RelativeLayout topContainer;
    /**
     * Radio group filled by initMeasurementList, with one button per measurement and a divider
     * between neighbours.
     */
    RadioGroup measurementContainer;
    /**
     * Underline that onMeasurementClickCB slides and resizes beneath the tapped measurement.
     */
    View radioLine;
    // center
    FrameLayout chartContainer;
    ChartView chart;
    AnimatedImageButton graphTypeButton;
    /**
     * Pie-centre overlay inflated in setupChart; valueText is its value label.
     */
    ConstraintLayout circle;
    TextView valueText;
    // bottom
    TextView lowValue, hightValue, averageValue;
    private ChartMeasurementSwipeInterface chartMeasurementSwipeInterface;
    private ChartPieSelectionChangeInterface chartPieSelectionChangeInterface;
    private View.OnTouchListener onTouchListener;
    /**
     * Data point picked by openClosesCrosshair (bar index, bar value). The tooltip listener
     * centres on it while the tooltip is still hidden.
     */
    DataPoint<?, ?> selectedDataPoint;

    /**
     * Lazily filled cache with one slot per measurement; notifyFilterChanged drops the whole array
     * so it is rebuilt.
     */
    private BIGraphObject[] graphObjects;

    /**
     * Returns the graph object for measurement mIdx, fetching it from the model on first use and
     * caching it. mIdx must lie in 0..measurements-1. Cached entries keep the fixedDimensionId
     * that was current when they were fetched.
     */
    public BIGraphObject graphObject(int mIdx) {
        if (graphObjects == null) {
            // The array is sized from the model the first time it is used, so data must be set
            // before the first call.
            graphObjects = new BIGraphObject[this.data.getNumberOfMeasurements()];
        }
        if (graphObjects.length > 0 && graphObjects[mIdx] == null) {
            graphObjects[mIdx] = this.data.getGraphsItemsForMeasurementID(mIdx, this.fixedDimensionId);
        }
        // A model with zero measurements yields an empty array, and null is returned for every
        // index.
        if (graphObjects.length == 0) return null; else return graphObjects[mIdx];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Drops the chart listeners, the callbacks, the tooltip and the model, and unhooks the
     * measurement buttons. onAttachedToWindow only calls super, so nothing here re-registers them
     * if the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        chartTooltip = null;
        chart.getShinobiChart().setOnTickMarkUpdateListener(null);
        chart.getShinobiChart().setOnGestureListener(null);
        chart.getShinobiChart().setOnTrackingInfoChangedForTooltipListener(null);
        chart.getShinobiChart().setOnSeriesSelectionListener(null);
        chartMeasurementSwipeInterface = null;
        chartPieSelectionChangeInterface = null;
        data = null;
        if (measurementContainer != null) {
            int count = measurementContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                if (measurementContainer.getChildAt(i) != null)
                    measurementContainer.getChildAt(i).setOnClickListener(null);
            }
        }
    }

    /**
     * A null type is ignored, so the previous type is kept.
     */
    public void setType(PanelChartType type) {
        if (type != null) {
            this.type = type;
        }
    }

    /**
     * Reports Bar while type is still null.
     */
    public PanelChartType getType() {
        return type == null ? PanelChartType.PanelChartTypeBar : type;
    }

    /**
     * During construction chart is still null, so initData stores the model without drawing; later
     * calls redraw through resetGraph.
     */
    public void setData(Model data) {
        this.data = data;
        initData();
    }

    public void setMeasurementTitle(String title) {

    }

    /**
     * The alpha is applied to the measurement's tint only when a model is present; otherwise the
     * plain tint is returned.
     */
    private int getGraphColor(float alpha) {
        return data != null ?
                Colors.getColorWithAlpha(Colors.getMainTintColorForIndex(measurementIndex), alpha) :
                Colors.getMainTintColorForIndex(measurementIndex);
    }

    /**
     * Clearing the cache makes the next graphObject call refetch from the model, for example after
     * the filter changed.
     */
    public void notifyFilterChanged() {
        graphObjects = null;
    }

    public void setMeasurementIndex(int index) {
        measurementIndex = index;
    }

    /**
     * Redraws only when the model has at least one dimension and the chart view already exists.
     */
    private void initData() {
        if (data != null && data.getNumberOfDimensions() > 0) {
            if (chart != null) {
                resetGraph();
            }
        }
    }

    /**
     * First half of a type switch: collapses the chart over 300 ms while the type button grows to
     * 1.2x and its overlay alpha climbs from 1 to 254. graphAnimatorListenerCB then plays the
     * matching expand animation.
     */
    private void initGraph() {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(graphTypeButton, "scaleX", 1f, 1.2f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(graphTypeButton, "scaleY", 1f, 1.2f);
        ObjectAnimator animatorColor = ObjectAnimator.ofInt(graphTypeButton, "overlayColorAlpha", 1, 254);
        // The pivot decides where the chart shrinks towards: the bottom centre for line and pie,
        // the left middle for bar and horizontal bar, and the centre with a half turn for any
        // other type.
        switch (type) {
            case PanelChartTypeLine:
                chart.setPivotX((float) (chart.getWidth() / 2));
                chart.setPivotY(chart.getHeight());
                set.playTogether(ObjectAnimator.ofFloat(chart, "scaleY", 1, 0), animatorX, animatorY);
                break;
            case PanelChartTypeBar:
            case PanelChartTypeHBar:
                chart.setPivotX(0);
                chart.setPivotY(chart.getHeight()/2);
                set.playTogether(ObjectAnimator.ofFloat(chart, "scaleX", 1, 0), animatorX, animatorY);
                break;
            case PanelChartTypePie:
                chart.setPivotX((float) (chart.getWidth() / 2));
                chart.setPivotY(chart.getHeight());
                set.playTogether(ObjectAnimator.ofFloat(chart, "scaleY", 1, 0), animatorX, animatorY);
                break;
            default:
                chart.setPivotX((float) (chart.getWidth() / 2));
                chart.setPivotY((float) (chart.getHeight() / 2));
                set.playTogether(ObjectAnimator.ofFloat(chart, "scaleX", 1, 0),
                        ObjectAnimator.ofFloat(chart, "scaleY", 1, 0),
                        ObjectAnimator.ofFloat(chart, "rotation", 0, 180),
                        animatorX, animatorY);
                break;
        }
        set.setInterpolator(new AnticipateOvershootInterpolator());
        animatorColor.setInterpolator(new LinearInterpolator());
        // The colour animator runs on its own, with a linear interpolator, and is given the set's
        // 300 ms so both finish together.
        animatorColor.setDuration(set.getDuration());
        set.start();
        animatorColor.start();
        // The listener is added after start; the set only ends on a later frame, so its end
        // callback is still delivered.
        set.addListener(graphAnimatorListenerCB);
        previousType = type;
    }

    /**
     * Resets selection and totals, selects the measurement and fixed dimension, refreshes the min,
     * max and average labels, then runs the switch animation. data must be non-null and
     * measurementIndex valid.
     */
    public void resetGraph() {
        this.dimensionData = null;
        this.selected = false;
        this.sum = -1;
        this.average = -1;
        measurement = data.getMeasurements()[measurementIndex];
        // Only the first fixed dimension is used; with none, null is passed to the model.
        if (data.allFixedDimensionsForCharts == null || data.allFixedDimensionsForCharts.size() == 0) {
            fixedDimensionId = null;
        } else {
            fixedDimensionId = data.allFixedDimensionsForCharts.get(0);
        }
        // The summary labels are touched only when the top container exists; missing values show
        // "N/A".
        if (topContainer != null) {
            BIGraphObject graphObject = graphObject(measurementIndex);
            if (graphObject != null) {
                 // Each value goes through longValue before formatting, so a floating value such
                 // as 12.7 is formatted as 12.
                 lowValue.setText(graphObject.minimum == null ? "N/A" : BIValueFormatter.
                         maskMeasurementFloatValue(graphObject.minimum.longValue(), measurement));

                hightValue.setText(graphObject.maximum == null ? "N/A" : BIValueFormatter.
                        maskMeasurementFloatValue(graphObject.maximum.longValue(), measurement));

                averageValue.setText(graphObject.average == null ? "N/A" : BIValueFormatter.
                        maskMeasurementFloatValue(graphObject.average.longValue(), measurement));
            }
        }
        // The animation restarts on every reset, including a reset caused only by picking another
        // measurement.
        initGraph();
    }

    /**
     * Builds one name and value pair per graph item, in item order. A null item name is replaced
     * by nullValueReplacement, and a null graph object gives an empty list.
     */
    public ArrayList<ChartValueHolder> getFirstDimensionSum(Integer measurementIndex, String nullValueReplacement, BIGraphObject graphObject) {
        ArrayList<ChartValueHolder> result = new ArrayList<ChartValueHolder>();

        if (graphObject != null) {
            int count = graphObject.grapItems().length;
            for (int i = 0; i < count; i++) {
                BIVisualGraphElement item = graphObject.grapItems()[i];
                String s = item.name != null? item.name : nullValueReplacement;
                result.add(new ChartValueHolder(s, item.realValue.floatValue()));
            }
        }
        return result;
    }

    // When tickmarks are drawn
    public ShinobiChart.OnTickMarkUpdateListener onTickMarkUpdateListener = new ShinobiChart.OnTickMarkUpdateListener() {
        @Override
        public void onUpdateTickMark(TickMark tick, Axis<?, ?> axis) {
            // Only horizontal-axis labels are filtered. A label is shown only when it has text,
            // fits inside the plot area and is at least 5 px clear of every label already kept in
            // this pass.
            if (axis.getOrientation() == Axis.Orientation.HORIZONTAL) {
                Point point = tick.getLabelCenter();
                Paint paint = tick.getLabelPaint();
                if (tick.getLabelText() != null) {
                    // Seeing a label text that is already cached means a new drawing pass has
                    // begun, so the spans from the previous pass are discarded.
                    if (tickMarkCache.containsKey(tick.getLabelText())) {
                        tickMarkCache.clear();
                    }
                    // The label span is its centre plus or minus half the measured text width. For
                    // example, 40 px of text centred at x=120 spans 100..140.
                    float labelHalfWidth = paint.measureText(tick.getLabelText()) / 2;
                    float positionLeft = point.x - labelHalfWidth;
                    float positionRight = point.x + labelHalfWidth;
                    if (positionLeft >= chart.getShinobiChart().getPlotAreaRect().left &&
                            positionRight <= chart.getShinobiChart().getPlotAreaRect().right) {
                        if (isOverlapping(positionLeft, positionRight)) {
                            tick.setLabelShown(false);
                        } else {
                            tickMarkCache.put(tick.getLabelText(), new Pair<Float, Float>(positionLeft, positionRight));
                            tick.setLabelShown(true);
                        }
                    } else {
                        tick.setLabelShown(false);
                    }
                } else {
                    tick.setLabelShown(false);
                }
            }
        }
    };

    /**
     * Label text mapped to the (left, right) pixel span of each horizontal label kept in the
     * current tick pass.
     */
    HashMap<String, Pair<Float, Float>> tickMarkCache;

    /**
     * True when the new span touches any cached span widened by 5 px: its left edge lies inside,
     * its right edge lies inside, or it covers the cached span. With 100..140 cached, 143..180
     * overlaps because 143 <= 145, while 146..180 does not.
     */
    private boolean isOverlapping(float positionLeft, float positionRight) {
        int overlappingOffset = 5;
        for (Map.Entry<String, Pair<Float, Float>> pair : tickMarkCache.entrySet()) {
            if (positionLeft >= pair.getValue().first - overlappingOffset &&
                    positionLeft <= pair.getValue().second + overlappingOffset) {
                return true;
            } else if (positionRight >= pair.getValue().first - overlappingOffset &&
                    positionRight <= pair.getValue().second + overlappingOffset) {
                return true;
            } else if (positionLeft <= pair.getValue().first + overlappingOffset &&
                    positionRight >= pair.getValue().second - overlappingOffset) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the radio row from the model's measurements. Each button's tag is its measurement
     * index, which onMeasurementClickCB reads back; the first button is checked at the end.
     */
    private void initMeasurementList() {
        Measurement[] measurements = data.getMeasurements();
        if (measurements != null) {
            measurementContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int count = measurements.length;
            for (int i = 0; i < count; i++) {
                RadioButton mea = (RadioButton) inflater.inflate(R.layout.chart_measurement_radio_button, measurementContainer, false);
                mea.setText(measurements[i].getName());
                mea.setTag(i);
                mea.setOnClickListener(onMeasurementClickCB);
                FontUtils.setCustomFont(mea, getContext().getAssets());
                // A divider goes before every button after the first, so n measurements give 2n-1
                // children and the dividers carry no tag.
                if (i > 0) {
                    measurementContainer.addView(inflater.inflate(R.layout.line_vertical, measurementContainer, false));
                }
                measurementContainer.addView(mea);
            }
            // Child 0 is always a radio button, never a divider, so the first measurement is the
            // one checked.
            if (measurementContainer.getChildCount() > 0) {
                measurementContainer.check(measurementContainer.getChildAt(0).getId());
            }
        }
    }

    private Animator.AnimatorListener graphAnimatorListenerCB = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Second half of a type switch. The collapse set's listeners are removed, the button
            // shrinks back from 1.2x and its alpha falls from 254 to 1 over 700 ms while the chart
            // grows back.
            animation.removeAllListeners();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(graphTypeButton, "scaleX", 1.2f, 1.0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(graphTypeButton, "scaleY", 1.2f, 1.0f);
            ObjectAnimator animatorColor = ObjectAnimator.ofInt(graphTypeButton, "overlayColorAlpha", 254, 1);
            // Scale and rotation are restored first so the expand animation starts from a known
            // state, whatever the collapse left behind.
            chart.setScaleX(1f);
            chart.setScaleY(1f);
            chart.setRotation(0f);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(700);
            switch (type) {
                case PanelChartTypeLine:
                    graphTypeButton.setImageResource(R.drawable.line_graph);
                    graphTypeButton.setOverlayColor(getGraphColor(1.0f));
                    chart.setPivotX((float) (chart.getWidth() / 2));
                    chart.setPivotY(chart.getHeight());
                    set.playTogether(ObjectAnimator.ofFloat(chart, "scaleY", 0, 1), animatorX, animatorY);
                    break;
                // Horizontal bars share the bar icon and the bottom-centre vertical grow, unlike
                // the left-pivot collapse.
                case PanelChartTypeBar:
                case PanelChartTypeHBar:
                    graphTypeButton.setImageResource(R.drawable.h_bar);
                    graphTypeButton.setOverlayColor(getGraphColor(1.0f));
                    chart.setPivotX((float) (chart.getWidth() / 2));
                    chart.setPivotY(chart.getHeight());
                    set.playTogether(ObjectAnimator.ofFloat(chart, "scaleY", 0, 1), animatorX, animatorY);
                    break;
                // Pie and every other type get the pie icon and grow while turning from 180 back
                // to 0 degrees about the centre.
                default:
                    graphTypeButton.setImageResource(R.drawable.pie_chart);
                    graphTypeButton.setOverlayColor(getGraphColor(1.0f));
                    chart.setPivotX((float) (chart.getWidth() / 2));
                    chart.setPivotY((float) (chart.getHeight() / 2));
                    set.playTogether(ObjectAnimator.ofFloat(chart, "scaleX", 0, 1),
                            ObjectAnimator.ofFloat(chart, "scaleY", 0, 1),
                            ObjectAnimator.ofFloat(chart, "rotation", 180, 0),
                            animatorX, animatorY);
                    break;
            }
            set.setInterpolator(new AnticipateOvershootInterpolator());
            animatorColor.setInterpolator(new LinearInterpolator());
            animatorColor.setDuration(set.getDuration());
            set.start();
            animatorColor.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled collapse leaves the chart at full size and upright, with no expand
            // animation.
            animation.removeAllListeners();
            chart.setScaleX(1f);
            chart.setScaleY(1f);
            chart.setRotation(0f);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private View.OnClickListener onMeasurementClickCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a view whose tag is an Integer selects a measurement; anything else leaves
            // measurementIndex as it is but still moves the underline.
            int index = -1;
            if (v.getTag() != null && v.getTag() instanceof Integer) {
                index = (Integer) v.getTag();
            }
            if (index > -1) {
                measurementIndex = index;
                resetGraph();
            }
            // The underline is inset by 10% of the button width on each side. For a button at
            // x=200 that is 100 px wide, diff is 10, so the line moves to x=210 and narrows to 80
            // px.
            float diff = ((float) v.getWidth()) * 0.1f;
            ObjectAnimator animatorMove = ObjectAnimator.ofFloat(radioLine, "x", radioLine.getX(), v.getX() + diff);
            // The width is animated through the layout params on each frame, because a
            // ValueAnimator only produces values and does not change the view by itself.
            ValueAnimator animatorWidth = ValueAnimator.ofInt(radioLine.getWidth(), (int)(v.getWidth() - diff - diff));
            animatorWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = radioLine.getLayoutParams();
                    params.width = val;
                    radioLine.setLayoutParams(params);
                }
            });
            animatorMove.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorMove.setDuration(500);
            animatorWidth.setDuration(500);
            animatorMove.start();
            animatorWidth.start();
        }
    };

    private View.OnClickListener onGraphTypeClickCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles the type Bar -> HBar -> Line -> Pie -> Bar, with Plot -> Bubble -> Pie; any
            // other type goes to Bar. resetGraph then animates the change.
            switch (type) {
                case PanelChartTypeLine:
                    type = PanelChartType.PanelChartTypePie;
                    break;
                case PanelChartTypeBar:
                    type = PanelChartType.PanelChartTypeHBar;
                    break;
                case PanelChartTypeHBar:
                    type = PanelChartType.PanelChartTypeLine;
                    break;
                case PanelChartTypePie:
                    type = PanelChartType.PanelChartTypeBar;
                    break;
                case PanelChartTypePlot:
                    type = PanelChartType.PanelChartTypeBubble;
                    break;
                case PanelChartTypeBubble:
                    type = PanelChartType.PanelChartTypePie;
                    break;
                default:
                    type = PanelChartType.PanelChartTypeBar;
                    break;
            }
            resetGraph();
        }
    };

    /**
     * Chart selection change
     */

    // When an item has been selected on the chart
    public ShinobiChart.OnSeriesSelectionListener onGraphSelectionCB = new ShinobiChart.OnSeriesSelectionListener() {
        @Override
        public void onSeriesSelectionStateChanged(Series<?> series) {
            // A series-level selection change clears the remembered point position.
            selectedPosition = -1;
        }

        @Override
        public void onPointSelectionStateChanged(Series<?> series, int position) {
            // Line charts move the crosshair focus to the tapped point; pie charts toggle the
            // slice in the shared selection list; every other type ignores point selection.
            switch (type) {
                case PanelChartTypeLine:
                    DataPoint<String, Float> p1;
                    if (position > -1) {
                        p1 = (DataPoint<String, Float>) series.getDataAdapter().get(position);
                    }
                    else {
                        p1 = null;
                    }
                    if (p1 != null) {
                        Data<?, ?> dataPoint = series.getDataAdapter().get(position);
                        chart.getShinobiChart().getCrosshair().setFocus(dataPoint);
                    }
                break;
                case PanelChartTypePie:
                    // selected flips on every pie point event, whichever slice it concerns.
                    selected = !selected;
                    if (position > -1) {
                        DataPoint<?,?> point = (DataPoint<?,?>)series.getDataAdapter().get(position);
                    }
                    selectedPosition = position;
                    // This cast means the pie branch only works when this object is a ChartPie.
                    ChartPie chart = (ChartPie) Chart.this;
                    // Selections that came from the legend leave the list and listener untouched,
                    // and the flag is cleared so the next tap counts again.
                    if (!chart.selectingFromLegend) {
                        // Casting to Integer makes remove delete the matching element rather than
                        // the element at that index.
                        if (chart.selectedIndexArray.contains(position)) {
                            chart.selectedIndexArray.remove((Integer)position);
                        }
                        else {
                            chart.selectedIndexArray.add(position);
                        }
                        // chartPieSelectionChangeInterface must be non-null here; only two of the
                        // constructors set it.
                        chartPieSelectionChangeInterface.onPieSelectionChange(chart.selectedIndexArray);
                    }
                    chart.selectingFromLegend = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tooltip and crosshair
     */
    private ChartTooltip chartTooltip;

    /**
     * Places the crosshair tooltip and fills its content from ChartTooltip.setValues. The tracked
     * series must use a NumberAxis for y, and optionalPointA must be non-null with Double
     * coordinates.
     */
    public ShinobiChart.OnTrackingInfoChangedForTooltipListener onTrackingInfoChangedForTooltipListener = new ShinobiChart.OnTrackingInfoChangedForTooltipListener() {

        @Override
        public void onTrackingInfoChanged(Tooltip tooltip, DataPoint<?, ?> dataPoint, DataPoint<?, ?> optionalPointA, DataPoint<?, ?> optionalPointB) {
            NumberAxis yAxis = (NumberAxis)tooltip.getTrackedSeries().getYAxis();
            // The interpolated y is moved 80 pixels along the y axis and turned back into a user
            // value, so the tooltip sits offset from the point it describes.
            Double interpolatedYValue = (Double)optionalPointA.getY();
            float interpolatedYPixel = yAxis.getPixelValueForUserValue(interpolatedYValue) - 80;
            Double y = yAxis.getUserValueForPixelValue(interpolatedYPixel);
            // While the tooltip is still hidden and a bar was picked by openClosesCrosshair, the
            // tooltip is centred on that bar instead of the tracked point.
            if (selectedDataPoint != null && !tooltip.isShown()) {
                tooltip.setCenter(selectedDataPoint);
                chartTooltip.setValues(tooltip, selectedDataPoint, type, chart, measurement);
            }
            else {
                DataPoint<Double,Double> myDataPoint = new DataPoint<>((Double)optionalPointA.getX(), y);
                tooltip.setCenter(myDataPoint);
                chartTooltip.setValues(tooltip, dataPoint, type, chart, measurement);
            }

            tooltipTouch = false;
        }
    };

    /**
     * Set by click before a synthetic touch and cleared by the tooltip and gesture callbacks.
     */
    private boolean tooltipTouch = false;

    /**
     * Number of long presses handled since the last long-press release; it selects the touch
     * offset in openClosesCrosshair and wraps after 2.
     */
    private int mLongTouchCount = 0;

    /**
     * Gesture bridge between the chart and the host. Single touches and swipes drive a fake drag
     * through chartMeasurementSwipeInterface; long touches open the crosshair tooltip through
     * synthetic taps; swipes while the tooltip is open release it.
     */
    public ShinobiChart.OnGestureListener gestureListener = new ShinobiChart.OnGestureListener() {
        @Override
        public void onSingleTouchDown(ShinobiChart shinobiChart, PointF pointF) {
            mThirdClick = false;
            Log.d("TOUCHED", "onSingleTouchDown: " + pointF.toString());
            // chartMeasurementSwipeInterface is null for the AttributeSet constructor and after
            // detach; the drag is skipped then.
            if (chartMeasurementSwipeInterface != null) {
                // The drag starts at the touch x, and onSingleTouchUp or onSwipeEnd ends it.
                chartMeasurementSwipeInterface.beginFakeDrag(pointF.x);
            }
        }

        @Override
        public void onSecondTouchDown(ShinobiChart shinobiChart, PointF pointF, PointF pointF1) {

        }

        @Override
        public void onDoubleTapDown(ShinobiChart shinobiChart, PointF pointF) {

        }

        @Override
        public void onLongTouchDown(ShinobiChart shinobiChart, PointF pointF) {
            Log.d("TOUCHED", "onLongTouchDown: " + pointF.toString());
            // The press point is remembered so later synthetic taps can fall back to it.
            selPoint = pointF;
            // A tooltip is opened only when none is showing. The counter runs 1, 2, 3 and is then
            // reset to 0, so openClosesCrosshair sees 0, 1 or 2.
            if (!shinobiChart.getCrosshair().getTooltip().isShown()) {
                openClosesCrosshair(pointF, mLongTouchCount);
                mLongTouchCount++;
            }
            if (mLongTouchCount > 2) {
                mLongTouchCount = 0;
            }
        }

        @Override
        public void onSecondTouchUp(ShinobiChart shinobiChart, PointF pointF, PointF pointF1) {

        }

        @Override
        public void onLongTouchUp(ShinobiChart shinobiChart, PointF pointF) {
            Log.d("TOUCHED", "onLongTouchUp: " + pointF.toString());
            tooltipTouch = false;
            if (shinobiChart.getCrosshair().getTooltip().isShown()) {
                // When the press ends with the tooltip open, a down and then an up 10 ms later are
                // sent at selPoint, or at the release point if selPoint is null.
                long downTime = SystemClock.uptimeMillis();
                long eventTime = downTime + 10;
                float x;
                float y;
                if (selPoint != null) {
                    x = selPoint.x;
                    y = selPoint.y;
                }
                else {
                    x = pointF.x;
                    y = pointF.y;
                }
                MotionEvent event = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        MotionEvent.ACTION_DOWN,
                        x,
                        y,
                        0
                );
                chart.dispatchTouchEvent(event);
                MotionEvent upEvent = MotionEvent.obtain(
                        downTime,
                        eventTime + 10,
                        MotionEvent.ACTION_UP,
                        x,
                        y,
                        0
                );
                chart.dispatchTouchEvent(upEvent);
            }
            // Every long-press release restarts the offset sequence at 0.
            mLongTouchCount = 0;
        }

        @Override
        public void onSingleTouchUp(ShinobiChart shinobiChart, PointF pointF) {
            Log.d("TOUCHED", "onSingleTouchUp: " + pointF.toString());
            // tooltipTouch is cleared before the fake drag is ended.
            tooltipTouch = false;
            if (!tooltipTouch) {

            }
            if (chartMeasurementSwipeInterface != null) {
                chartMeasurementSwipeInterface.endFakeDrag(pointF.x);
            }
        }

        @Override
        public void onDoubleTapUp(ShinobiChart shinobiChart, PointF pointF) {

        }

        @Override
        public void onSwipe(ShinobiChart shinobiChart, PointF pointF, PointF pointF1) {
            tooltipTouch = false;
            if (!shinobiChart.getCrosshair().getTooltip().isShown()) {
                // These are displacements, not velocities. A mainly horizontal move stops the
                // parent from intercepting the gesture.
                float xVelocity = Math.abs(pointF1.x - pointF.x);
                float yVelocity = Math.abs(pointF1.y - pointF.y);
                if (xVelocity > yVelocity) {
                    requestDisallowInterceptTouchEvent(true);
                }
                if (chartMeasurementSwipeInterface == null) return;
                // Pie charts scroll twice as far: a drag from x=100 to x=160 scrolls by 120
                // instead of 60.
                if (type == PanelChartType.PanelChartTypePie) {
                    chartMeasurementSwipeInterface.scrollTo(2 * (pointF1.x - pointF.x));
                }
                else {
                    chartMeasurementSwipeInterface.scrollTo(pointF1.x - pointF.x);
                }
            }
        }

        @Override
        public void onPinch(ShinobiChart shinobiChart, PointF pointF, PointF pointF1, PointF pointF2) {

        }

        @Override
        public void onPinchEnd(ShinobiChart shinobiChart, PointF pointF, boolean b, PointF pointF1) {

        }

        @Override
        public void onSwipeEnd(ShinobiChart shinobiChart, PointF pointF, boolean b, PointF pointF1) {
            tooltipTouch = false;
            Log.d("TOUCHED", "onSwipeEnd: " + pointF.toString());
            // With no tooltip showing, the swipe ends the fake drag; with a tooltip showing, a
            // delayed synthetic tap is sent instead.
            if (!shinobiChart.getCrosshair().getTooltip().isShown() && chartMeasurementSwipeInterface != null) {
                chartMeasurementSwipeInterface.endFakeDrag(pointF.x);
            }
            if (shinobiChart.getCrosshair().getTooltip().isShown()) {
                clickUp(chart, pointF);
                Log.d("TOUCHED CANCEL SWIPE", "onSwipeEnd: " + pointF.toString());
            }
        }
    };

    /**
     * Down time of the last synthetic press from click.
     */
    long downTime = 0;
    /**
     * Last long-press or synthetic tap position; clickUp and onLongTouchUp aim their taps here
     * when it is set.
     */
    PointF selPoint;

    /**
     * Sends only an ACTION_DOWN at origin, with an event time 200 ms after the down time. The
     * matching up comes later from onLongTouchUp or clickUp.
     */
    public void click(View view, PointF origin) {
        tooltipTouch = true;
        downTime = SystemClock.uptimeMillis();
        long eventTime = downTime + 200;
        MotionEvent downEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                origin.x,
                origin.y,
                0
        );
        // A SecurityException from the dispatch is printed and the press is dropped.
        try {
            view.dispatchTouchEvent(downEvent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 200 ms on a worker thread, then posts a down and an up 100 ms apart, aimed at selPoint
     * or else at destination.
     */
    public void clickUp(final View view, final PointF destination) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the trace is printed and the tap is sent at
                    // once.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long downTime = SystemClock.uptimeMillis();
                long eventTime = downTime + 10;
                float x;
                float y;
                if (selPoint != null) {
                    x = selPoint.x;
                    y = selPoint.y;
                }
                else {
                    x = destination.x;
                    y = destination.y;
                }
                final MotionEvent event = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        MotionEvent.ACTION_DOWN,
                        x,
                        y,
                        0
                );
                final MotionEvent upEvent = MotionEvent.obtain(
                        downTime,
                        eventTime + 100,
                        MotionEvent.ACTION_UP,
                        x,
                        y,
                        0
                );
                // The events are dispatched through view.post so they run on the UI thread, not on
                // the worker thread that built them.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.dispatchTouchEvent(event);
                        view.dispatchTouchEvent(upEvent);
                    }
                });
            }
        });
        thread.start();
    }

    private boolean mThirdClick = false;

    private GestureDetectorCompat mDetector;

    // Simulates a touch on the bar closest to the given point to open the crosshair tooltip
    private void openClosesCrosshair(PointF point, int touchCount) {
        // Any exception from a cast, an index or a lookup is caught and printed, so a failed
        // attempt just leaves the tooltip closed.
        try {
            ShinobiChart chart = this.chart.getShinobiChart();
            if (chart.getSeries().size() <= 0) return;
            Rect plotAreaFrame = chart.getPlotAreaRect();
            // The plot width must be positive, because it divides the touch offset below.
            if (chart.getCrosshair() != null && chart.getPlotAreaRect().width() > 0) {
                int numberOfBars = chart.getSeries().get(0).getDataAdapter().size();
                if (numberOfBars > 0 && !this.chart.getShinobiChart().getCrosshair().getTooltip().isShown()) {
                    // The touch x is turned into a fraction of the plot width, clamped at 0 below.
                    // With left=40, width=400, x=240 and 10 bars, the fraction is 0.5 and the bar
                    // index is 5.
                    float xProcentage = (point.x - plotAreaFrame.left) / plotAreaFrame.width();
                    if (xProcentage < 0) xProcentage = 0;
                    int predictionSeriesIndex = (int) (numberOfBars * xProcentage);
                    CategoryAxis xaxis = (CategoryAxis) chart.getXAxis();
                    NumberAxis yaxis = (NumberAxis) chart.getYAxis();
                    // The x axis must be a CategoryAxis, and the first series' y values must be
                    // Float.
                    float px = (float) xaxis.getPixelValueForUserValue((double) predictionSeriesIndex);
                    float interpolatedYValue = (Float) chart.getSeries().get(0).getDataAdapter().get(predictionSeriesIndex).getY();
                    yaxis.getPixelValueForUserValue((double) interpolatedYValue);
                    // Stored for onTrackingInfoChangedForTooltipListener, which centres the
                    // tooltip on this bar.
                    selectedDataPoint =  new DataPoint<Double, Double>((double)predictionSeriesIndex, (double)interpolatedYValue);
                    if (interpolatedYValue >= 0) {
                        int tooltiptopmargin = plotAreaFrame.bottom - 5;
                    }
                    // The tap goes to the bar's pixel x shifted by the plot left, the chart view's
                    // left and the chart_margin_left dimension, and 20 px below the plot bottom.
                    final PointF rectpoint = new PointF(plotAreaFrame.left + px + this.chart.getLeft() + mContext.getResources().getDimensionPixelSize(R.dimen.chart_margin_left), plotAreaFrame.bottom + 20);
                    selPoint = rectpoint;
                    // Successive presses try different heights: the base point, then 15 px higher,
                    // then just under half the base y.
                    if (touchCount == 0) {
                        click(this.chart, rectpoint);
                        Log.d("TOUCHED 1st time", "run: " + rectpoint.toString());
                    }
                    else if (touchCount == 1) {
                        PointF nPoint = new PointF(rectpoint.x, rectpoint.y - 15);
                        click(this.chart, nPoint);
                        Log.d("TOUCHED 2nd time", "run: " + nPoint.toString());
                    }
                    else if (touchCount == 2) {
                        PointF nPoint = new PointF(rectpoint.x, rectpoint.y/2 - 1);
                        click(this.chart, nPoint);
                        Log.d("TOUCHED 3rd time", "run: " + nPoint.toString());
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Chart(Context context) {
        // Delegates with null attributes, so the chart starts as an empty line chart with no
        // model.
        this(context, null);
    }

    public Chart(Context context, PanelChartType chartType, Model data, int measurementIndex,
                 FrameLayout.LayoutParams params, ChartMeasurementSwipeInterface measurementSwipeInterface,
                 ChartPieSelectionChangeInterface chartPieSelectionChangeInterface, View.OnTouchListener onTouchListener) {
        // setData runs before setupChart, while chart is still null, so nothing is drawn during
        // construction. measurementIndex is assigned afterwards.
        super(context, null);
        mContext = context;
        type = chartType;
        setData(data);
        this.measurementIndex = measurementIndex;
        setLayoutParams(params);
        chartMeasurementSwipeInterface = measurementSwipeInterface;
        this.chartPieSelectionChangeInterface = chartPieSelectionChangeInterface;
        this.onTouchListener = onTouchListener;
        setupChart(context);
    }

    public Chart(Context context, PanelChartType chartType, Model data, int measurementIndex,
                 FrameLayout.LayoutParams params, ChartMeasurementSwipeInterface measurementSwipeInterface,
                 ChartPieSelectionChangeInterface chartPieSelectionChangeInterface) {
        super(context, null);
        mContext = context;
        type = chartType;
        setData(data);
        this.measurementIndex = measurementIndex;
        setLayoutParams(params);
        chartMeasurementSwipeInterface = measurementSwipeInterface;
        this.chartPieSelectionChangeInterface = chartPieSelectionChangeInterface;
        setupChart(context);
    }

    public Chart(Context context, PanelChartType chartType, Model data, int measurementIndex,
                 FrameLayout.LayoutParams params, ChartMeasurementSwipeInterface measurementSwipeInterface) {
        // This variant leaves chartPieSelectionChangeInterface null, so pie slice taps must not
        // reach the selection callback.
        super(context, null);
        mContext = context;
        type = chartType;
        setData(data);
        this.measurementIndex = measurementIndex;
        setLayoutParams(params);
        chartMeasurementSwipeInterface = measurementSwipeInterface;
        setupChart(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        // No type is set here, so setupChart resets measurementIndex to 0, clears the model and
        // picks the line type.
        super(context, attrs);
        mContext = context;
        setupChart(context);
    }

    /**
     * Builds the view tree and wires the chart listeners. chartMeasurementSwipeInterface must
     * already be assigned, because the swipe detector captures its value here.
     */
    private void setupChart(Context context) {
        setGravity(Gravity.CENTER); // set center
        setOrientation(VERTICAL);

        mDetector = new GestureDetectorCompat(context, new onSwipeListener(this.chartMeasurementSwipeInterface));

        graphDrawFlag = false;
        globalLayoutFlag = false;
        dimensionData = null;
        sum = -1;
        average = -1;
        selectedPosition = -1;
        // Only the AttributeSet path reaches setupChart with a null type, and it always starts at
        // the first measurement.
        if (type == null) measurementIndex = 0;
        selected = false;
        showAxis = false;
        tickMarkCache = new HashMap<>();
        int padding = (int) context.getResources().getDimension(R.dimen.margin_normal);
        // Center part
        chartContainer = new FrameLayout(context);
        // Zero height with weight 8 lets the chart frame share the vertical space by weight.
        chartContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 8));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // The pie-centre overlay is added after the chart view, so it is drawn on top of it.
        circle = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.chart_pie_center, null, false);
        circle.setLayoutParams(params);
        valueText = (TextView) circle.findViewById(R.id.piechart_center_value);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(-2, -2);
        params1.gravity = Gravity.CENTER;
        graphTypeButton = new AnimatedImageButton(getContext());
        graphTypeButton.setLayoutParams(params1);
        graphTypeButton.setImageResource(R.drawable.h_bar);
        graphTypeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        graphTypeButton.setBackgroundResource(R.color.white);
        // Tapping the type button cycles the chart type through onGraphTypeClickCB.
        graphTypeButton.setOnClickListener(onGraphTypeClickCB);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(-1, -1);
        params2.topMargin = 20;
        chart = new ChartView(context);
        chart.getShinobiChart().setOnGestureListener(gestureListener);
        chart.getShinobiChart().setOnTrackingInfoChangedForTooltipListener(onTrackingInfoChangedForTooltipListener);
        chart.setLayoutParams(params2);
        chart.setPadding(padding, padding, padding, (int) (padding * 1.5));

        // Tooltip
        chartTooltip = new ChartTooltip(context);
        Crosshair crosshair = this.chart.getShinobiChart().getCrosshair();
        // The crosshair's own tooltip background and border are made transparent, so the
        // ChartTooltip view supplies the visible tooltip.
        crosshair.getStyle().setTooltipBackgroundColor(getResources().getColor(R.color.transparent));
        crosshair.getStyle().setTooltipBorderColor(getResources().getColor(R.color.transparent));
        crosshair.getTooltip().setView(chartTooltip);

        chart.getShinobiChart().getCrosshair().setLineSeriesInterpolationEnabled(false);

        chartContainer.addView(chart);
        chartContainer.addView(circle);

        addView(chartContainer);

        if (type == null) {
            data = null;
            type = PanelChartType.PanelChartTypeLine;
        }
        // previousType starts as Pie before any type switch has run.
        previousType = PanelChartType.PanelChartTypePie;
        graphObjects = null;

    }

    /**
     * Context kept from construction; openClosesCrosshair reads the chart_margin_left dimension
     * through it.
     */
    Context mContext;


}
