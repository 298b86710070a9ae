package com.shinobicontrols.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

// Stand-in for ShinobiCharts' ShinobiChart (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls. It keeps the series, axes and
// styles it is handed, draws them in its ChartView, and calls the registered listeners: tick marks
// as axis labels are drawn, selection when a tap or setPointSelected changes it, tracking when the
// crosshair tracks a point, gestures as ChartView reports touches. Series added take the chart's
// first x and y axes.
public class ShinobiChart {
    final ChartView view;
    private final List<Series<?>> series = new ArrayList<>();
    private final List<Axis<?, ?>> xAxes = new ArrayList<>();
    private final List<Axis<?, ?>> yAxes = new ArrayList<>();
    private final ChartStyle style = new ChartStyle();
    private final Crosshair crosshair;
    int longTouchTimeout = ViewConfiguration.getLongPressTimeout();
    OnTickMarkUpdateListener tickMarkListener;
    OnGestureListener gestureListener;
    OnTrackingInfoChangedForTooltipListener trackingListener;
    OnSeriesSelectionListener selectionListener;

    public interface OnTickMarkUpdateListener {
        void onUpdateTickMark(TickMark tick, Axis<?, ?> axis);
    }

    public interface OnSeriesSelectionListener {
        void onSeriesSelectionStateChanged(Series<?> series);

        void onPointSelectionStateChanged(Series<?> series, int position);
    }

    public interface OnTrackingInfoChangedForTooltipListener {
        void onTrackingInfoChanged(Tooltip tooltip, DataPoint<?, ?> dataPoint, DataPoint<?, ?> optionalPointA, DataPoint<?, ?> optionalPointB);
    }

    /** ChartView calls the single touch, long touch and swipe members; no pinch, double tap or second touch is detected. */
    public interface OnGestureListener {
        void onSingleTouchDown(ShinobiChart chart, PointF position);

        void onSingleTouchUp(ShinobiChart chart, PointF position);

        void onSecondTouchDown(ShinobiChart chart, PointF position, PointF secondPosition);

        void onSecondTouchUp(ShinobiChart chart, PointF position, PointF secondPosition);

        void onDoubleTapDown(ShinobiChart chart, PointF position);

        void onDoubleTapUp(ShinobiChart chart, PointF position);

        void onLongTouchDown(ShinobiChart chart, PointF position);

        void onLongTouchUp(ShinobiChart chart, PointF position);

        void onSwipe(ShinobiChart chart, PointF from, PointF to);

        void onSwipeEnd(ShinobiChart chart, PointF position, boolean flung, PointF velocity);

        void onPinch(ShinobiChart chart, PointF start, PointF end, PointF scale);

        void onPinchEnd(ShinobiChart chart, PointF position, boolean flung, PointF velocity);
    }

    public interface OnPieDonutSliceUpdateListener {
        void onUpdateSlice(PieDonutSlice slice, PieDonutSeries<?> series);
    }

    ShinobiChart(ChartView view) {
        this.view = view;
        crosshair = new Crosshair(this);
    }

    public void setOnTickMarkUpdateListener(OnTickMarkUpdateListener listener) {
        tickMarkListener = listener;
    }

    public void setOnGestureListener(OnGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnTrackingInfoChangedForTooltipListener(OnTrackingInfoChangedForTooltipListener listener) {
        trackingListener = listener;
    }

    public void setOnSeriesSelectionListener(OnSeriesSelectionListener listener) {
        selectionListener = listener;
    }

    /** The view's padded area, less room for the y labels on the left and the x labels below. */
    public Rect getPlotAreaRect() {
        int left = view.getPaddingLeft() + (getYAxis() != null ? (int) (3 * getYAxis().labelSize()) : 0);
        int top = view.getPaddingTop();
        int right = Math.max(left, view.getWidth() - view.getPaddingRight());
        int bottom = view.getHeight() - view.getPaddingBottom() - (getXAxis() != null ? (int) (1.5f * getXAxis().labelSize()) : 0);
        return new Rect(left, top, right, Math.max(top, bottom));
    }

    public Crosshair getCrosshair() {
        return crosshair;
    }

    /** A copy, so that callers may remove series while they walk it. */
    public List<Series<?>> getSeries() {
        return new ArrayList<>(series);
    }

    public Axis<?, ?> getXAxis() {
        return xAxes.isEmpty() ? null : xAxes.get(0);
    }

    public Axis<?, ?> getYAxis() {
        return yAxes.isEmpty() ? null : yAxes.get(0);
    }

    public void addXAxis(Axis<?, ?> axis) {
        axis.chart = this;
        axis.orientation = Axis.Orientation.HORIZONTAL;
        xAxes.add(axis);
    }

    public void addYAxis(Axis<?, ?> axis) {
        axis.chart = this;
        axis.orientation = Axis.Orientation.VERTICAL;
        yAxes.add(axis);
    }

    public void removeXAxis(Axis<?, ?> axis) {
        xAxes.remove(axis);
    }

    public void removeYAxis(Axis<?, ?> axis) {
        yAxes.remove(axis);
    }

    public void addSeries(Series<?> s) {
        s.chart = this;
        if (s instanceof CartesianSeries) {
            ((CartesianSeries<?>) s).xAxis = getXAxis();
            ((CartesianSeries<?>) s).yAxis = getYAxis();
        }
        series.add(s);
        redrawChart();
    }

    /** Removing the series the crosshair tracks hides the tooltip. */
    public void removeSeries(Series<?> s) {
        series.remove(s);
        s.chart = null;
        if (crosshair.getTooltip().trackedSeries == s) {
            crosshair.getTooltip().trackedSeries = null;
            crosshair.getTooltip().setShown(false);
        }
        redrawChart();
    }

    public void setLongTouchTimeout(int timeout) {
        longTouchTimeout = timeout;
    }

    public ChartStyle getStyle() {
        return style;
    }

    public void redrawChart() {
        view.postInvalidate();
    }

    /** A tap: with the tooltip shown it closes the crosshair, otherwise the series select. */
    void tap(float x, float y) {
        if (crosshair.getTooltip().isShown()) {
            crosshair.getTooltip().setShown(false);
            return;
        }
        Rect plot = getPlotAreaRect();
        for (Series<?> s : getSeries()) {
            if (s.chart == this) s.onTap(x, y, plot);
        }
    }

    void draw(Canvas canvas, Paint paint) {
        Rect plot = getPlotAreaRect();
        paint.reset();
        canvas.drawColor(style.backgroundColor);
        paint.setColor(style.canvasBackgroundColor);
        canvas.drawRect(view.getPaddingLeft(), view.getPaddingTop(), view.getWidth() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingBottom(), paint);
        paint.setColor(style.plotAreaBackgroundColor);
        canvas.drawRect(plot, paint);
        List<Axis<?, ?>> axes = new ArrayList<>(xAxes);
        axes.addAll(yAxes);
        for (Axis<?, ?> axis : axes) {
            paint.reset();
            paint.setAntiAlias(true);
            axis.draw(canvas, plot, paint);
        }
        for (Series<?> s : series) {
            paint.reset();
            paint.setAntiAlias(true);
            s.draw(canvas, plot, paint);
        }
    }
}
