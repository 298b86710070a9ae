package com.shinobicontrols.charts;

import android.graphics.Color;

// Stand-in for ShinobiCharts' ColumnSeriesStyle (com.shinobicontrols.charts, a commercial chart
// library that no package registry serves), written from this app's calls: column colours above and
// below the zero baseline.
public class ColumnSeriesStyle extends SeriesStyle {
    int areaColor = Color.GRAY;
    int areaColorBelowBaseline = Color.GRAY;
    boolean lineShown = true;

    public void setAreaColor(int color) {
        areaColor = color;
    }

    public void setAreaColorBelowBaseline(int color) {
        areaColorBelowBaseline = color;
    }

    public void setLineShown(boolean shown) {
        lineShown = shown;
    }
}
