package com.shinobicontrols.charts;

import android.graphics.Rect;

// Stand-in for ShinobiCharts' Crosshair (com.shinobicontrols.charts, a commercial chart library that
// no package registry serves), written from this app's calls. It tracks one point of the first
// series with the crosshair enabled: the chart's OnTrackingInfoChangedForTooltipListener gets the
// tooltip and the point as (Double category index, Double y value), both as the data point and as
// optionalPointA (optionalPointB is null), and then the tooltip is shown. Without a listener the
// tooltip is centred on the point. It draws no lines.
public class Crosshair {
    public enum Mode { SINGLE_SERIES }

    public enum DrawLinesBehavior { NEVER }

    private final ShinobiChart chart;
    private final CrosshairStyle style = new CrosshairStyle();
    private final Tooltip tooltip;
    private Mode mode = Mode.SINGLE_SERIES;
    private DrawLinesBehavior drawLinesBehavior;
    private boolean lineSeriesInterpolationEnabled = true;

    Crosshair(ShinobiChart chart) {
        this.chart = chart;
        tooltip = new Tooltip(chart);
    }

    public CrosshairStyle getStyle() {
        return style;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setLineSeriesInterpolationEnabled(boolean enabled) {
        lineSeriesInterpolationEnabled = enabled;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawLinesBehavior(DrawLinesBehavior behavior) {
        drawLinesBehavior = behavior;
    }

    /** Tracks the given point when a crosshair series holds it. */
    public void setFocus(Data<?, ?> point) {
        for (Series<?> s : chart.getSeries()) {
            for (int i = 0; s instanceof CartesianSeries && ((CartesianSeries<?>) s).crosshairEnabled && i < s.size(); i++) {
                if (s.getDataAdapter().get(i) == point) {
                    track((CartesianSeries<?>) s, i);
                    return;
                }
            }
        }
    }

    /** Tracks the point whose category is under x (chart view coordinates). */
    void trackAt(float x) {
        Rect plot = chart.getPlotAreaRect();
        for (Series<?> s : chart.getSeries()) {
            if (s instanceof CartesianSeries && ((CartesianSeries<?>) s).crosshairEnabled) {
                int index = s.indexAt(x, plot.exactCenterY(), plot);
                if (index >= 0) {
                    track((CartesianSeries<?>) s, index);
                    return;
                }
            }
        }
    }

    private void track(CartesianSeries<?> series, int index) {
        DataPoint<Double, Double> point = new DataPoint<>((double) index, series.getDataAdapter().yValue(index));
        tooltip.trackedSeries = series;
        if (chart.trackingListener != null) {
            chart.trackingListener.onTrackingInfoChanged(tooltip, point, point, null);
        } else {
            tooltip.setCenter(point);
        }
        tooltip.setShown(true);
    }
}
