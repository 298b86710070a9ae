package com.shinobicontrols.charts;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

// Stand-in for ShinobiCharts' Axis (com.shinobicontrols.charts, a commercial chart library that no
// package registry serves), written from this app's calls. The orientation comes from
// ShinobiChart.addXAxis (HORIZONTAL) or addYAxis (VERTICAL). Pixel values are measured from the
// plot area's left (horizontal) or top (vertical) edge.
public abstract class Axis<T, U> {
    public enum Orientation { HORIZONTAL, VERTICAL }

    ShinobiChart chart;
    Orientation orientation;
    private AxisStyle style = new AxisStyle();
    boolean bouncingAtLimits, animation, gesturePanning, gestureZooming, momentumPanning, momentumZooming;
    String expectedLongestLabel;

    public Orientation getOrientation() {
        return orientation;
    }

    public AxisStyle getStyle() {
        return style;
    }

    public void setStyle(AxisStyle style) {
        this.style = style;
    }

    public void enableBouncingAtLimits(boolean enable) {
        bouncingAtLimits = enable;
    }

    public void enableAnimation(boolean enable) {
        animation = enable;
    }

    public void enableGesturePanning(boolean enable) {
        gesturePanning = enable;
    }

    public void enableGestureZooming(boolean enable) {
        gestureZooming = enable;
    }

    public void enableMomentumPanning(boolean enable) {
        momentumPanning = enable;
    }

    public void enableMomentumZooming(boolean enable) {
        momentumZooming = enable;
    }

    public void setExpectedLongestLabel(String label) {
        expectedLongestLabel = label;
    }

    /** Pixel of a value along this axis, from the plot area's leading edge. */
    abstract float pixel(double value);

    abstract void draw(Canvas canvas, Rect plot, Paint paint);

    /** The chart's series drawn against this axis. */
    List<CartesianSeries<?>> series() {
        List<CartesianSeries<?>> result = new ArrayList<>();
        if (chart != null) {
            for (Series<?> s : chart.getSeries()) {
                if (s instanceof CartesianSeries
                        && (((CartesianSeries<?>) s).xAxis == this || ((CartesianSeries<?>) s).yAxis == this)) {
                    result.add((CartesianSeries<?>) s);
                }
            }
        }
        return result;
    }

    /** Length of the plot area along this axis, in pixels. */
    float length() {
        if (chart == null) return 0;
        Rect plot = chart.getPlotAreaRect();
        return orientation == Orientation.VERTICAL ? plot.height() : plot.width();
    }

    float labelSize() {
        if (chart == null) return style.tickStyle.labelTextSize;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.tickStyle.labelTextSize,
                chart.view.getResources().getDisplayMetrics());
    }

    /** Hands the tick to the chart's OnTickMarkUpdateListener, then draws its label if still shown. */
    void drawLabel(Canvas canvas, TickMark tick, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.tickStyle.labelColor);
        paint.setTextSize(labelSize());
        if (chart.tickMarkListener != null) {
            chart.tickMarkListener.onUpdateTickMark(tick, this);
        }
        if (tick.labelShown && style.tickStyle.labelsShown && tick.getLabelText() != null) {
            canvas.drawText(tick.getLabelText(), tick.getLabelCenter().x, tick.getLabelCenter().y, paint);
        }
    }

    void drawGridline(Canvas canvas, float x0, float y0, float x1, float y1, Paint paint) {
        GridlineStyle grid = style.gridlineStyle;
        if (!grid.gridlinesShown) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(grid.lineColor);
        paint.setStrokeWidth(grid.lineWidth);
        paint.setPathEffect(grid.gridlinesDashed && grid.dashStyle != null ? new DashPathEffect(grid.dashStyle, 0) : null);
        canvas.drawLine(x0, y0, x1, y1, paint);
        paint.setPathEffect(null);
    }
}
