package com.shinobicontrols.charts;

import android.graphics.Rect;

// Stand-in for ShinobiCharts' CartesianSeries (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls: a series on an x and a y axis
// (the chart's axes at the time of ShinobiChart.addSeries). With the crosshair enabled, a long
// press on the chart tracks its points.
public abstract class CartesianSeries<T extends SeriesStyle> extends Series<T> {
    Axis<?, ?> xAxis;
    Axis<?, ?> yAxis;
    boolean crosshairEnabled;

    CartesianSeries(T style, T selectedStyle) {
        super(style, selectedStyle);
    }

    public Axis<?, ?> getXAxis() {
        return xAxis;
    }

    public Axis<?, ?> getYAxis() {
        return yAxis;
    }

    public void setCrosshairEnabled(boolean enabled) {
        crosshairEnabled = enabled;
    }

    /** The category under x; y plays no part. */
    @Override
    int indexAt(float x, float y, Rect plot) {
        return xAxis instanceof CategoryAxis && size() > 0 ? ((CategoryAxis) xAxis).indexAt(x - plot.left) : -1;
    }

    float x(int index, Rect plot) {
        return plot.left + xAxis.pixel(index);
    }

    float y(double value, Rect plot) {
        return plot.top + yAxis.pixel(value);
    }
}
