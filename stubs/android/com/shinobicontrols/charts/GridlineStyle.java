package com.shinobicontrols.charts;

import android.graphics.Color;

// Stand-in for ShinobiCharts' gridline style (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls: reached through
// AxisStyle.getGridlineStyle().
public class GridlineStyle {
    float lineWidth = 1f;
    int lineColor = Color.LTGRAY;
    float[] dashStyle;
    boolean gridlinesDashed;
    boolean gridlinesShown;

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setDashStyle(float[] dash) {
        dashStyle = dash;
    }

    public void setGridlinesDashed(boolean dashed) {
        gridlinesDashed = dashed;
    }

    public void setGridlinesShown(boolean shown) {
        gridlinesShown = shown;
    }
}
