package com.shinobicontrols.charts;

import android.graphics.Color;

// Stand-in for ShinobiCharts' PointStyle (com.shinobicontrols.charts, a commercial chart library that
// no package registry serves), written from this app's calls: the dots drawn on a line series.
public class PointStyle {
    boolean pointsShown;
    int color = Color.DKGRAY;
    int colorBelowBaseline = Color.DKGRAY;
    float radius = 4f;

    public void setPointsShown(boolean shown) {
        pointsShown = shown;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorBelowBaseline(int color) {
        colorBelowBaseline = color;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
