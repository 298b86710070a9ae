package com.shinobicontrols.charts;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

// Stand-in for ShinobiCharts' Tooltip (com.shinobicontrols.charts, a commercial chart library that no
// package registry serves), written from this app's calls. Its view is a child of the ChartView,
// hidden until the crosshair tracks a point. setCenter takes a point in axis values (category index,
// y value) and places the view's bottom centre on it. The size and position getters are the view's.
public class Tooltip {
    private final ShinobiChart chart;
    private View view;
    CartesianSeries<?> trackedSeries;
    private boolean shown;

    Tooltip(ShinobiChart chart) {
        this.chart = chart;
    }

    public void setView(View view) {
        if (this.view != null) chart.view.removeView(this.view);
        this.view = view;
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        chart.view.addView(view);
    }

    public View getView() {
        return view;
    }

    public CartesianSeries<?> getTrackedSeries() {
        return trackedSeries;
    }

    public boolean isShown() {
        return shown;
    }

    void setShown(boolean shown) {
        this.shown = shown;
        if (view != null) view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setCenter(Data<?, ?> point) {
        if (view == null || trackedSeries == null || trackedSeries.xAxis == null || trackedSeries.yAxis == null) return;
        Rect plot = chart.getPlotAreaRect();
        float x = trackedSeries.x((int) Math.round(((Number) point.getX()).doubleValue()), plot);
        float y = trackedSeries.y(((Number) point.getY()).doubleValue(), plot);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = (int) x - view.getMeasuredWidth() / 2;
        params.topMargin = (int) y - view.getMeasuredHeight();
        view.setLayoutParams(params);
    }

    public int getMeasuredWidth() {
        return view == null ? 0 : view.getMeasuredWidth();
    }

    public int getLeft() {
        return view == null ? 0 : view.getLeft();
    }

    public int getRight() {
        return view == null ? 0 : view.getRight();
    }

    public int getTop() {
        return view == null ? 0 : view.getTop();
    }

    public int getWidth() {
        return view == null ? 0 : view.getWidth();
    }
}
