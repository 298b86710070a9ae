package com.shinobicontrols.charts;

import android.graphics.Color;

// Stand-in for ShinobiCharts' AxisStyle (com.shinobicontrols.charts, a commercial chart library that
// no package registry serves), written from this app's calls: axis line colour, tick labels and
// gridlines.
public class AxisStyle {
    int lineColor = Color.DKGRAY;
    float interSeriesPadding;
    final TickStyle tickStyle = new TickStyle();
    final GridlineStyle gridlineStyle = new GridlineStyle();

    public void setLineColor(int color) {
        lineColor = color;
    }

    public TickStyle getTickStyle() {
        return tickStyle;
    }

    public GridlineStyle getGridlineStyle() {
        return gridlineStyle;
    }

    public void setInterSeriesPadding(float padding) {
        interSeriesPadding = padding;
    }
}
