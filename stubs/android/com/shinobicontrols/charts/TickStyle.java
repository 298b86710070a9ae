package com.shinobicontrols.charts;

import android.graphics.Color;

// Stand-in for ShinobiCharts' tick style (com.shinobicontrols.charts, a commercial chart library that
// no package registry serves), written from this app's calls: reached through
// AxisStyle.getTickStyle(). The label text size is in sp.
public class TickStyle {
    boolean minorTicksShown;
    boolean majorTicksShown = true;
    boolean labelsShown = true;
    int labelColor = Color.DKGRAY;
    float labelTextSize = 12f;

    public void setMinorTicksShown(boolean shown) {
        minorTicksShown = shown;
    }

    public void setMajorTicksShown(boolean shown) {
        majorTicksShown = shown;
    }

    public void setLabelsShown(boolean shown) {
        labelsShown = shown;
    }

    public void setLabelColor(int color) {
        labelColor = color;
    }

    public void setLabelTextSize(float size) {
        labelTextSize = size;
    }
}
