package com.shinobicontrols.charts;

// Stand-in for ShinobiCharts' crosshair style (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls: reached through
// Crosshair.getStyle(). This stand-in draws no crosshair lines, so the values are only kept.
public class CrosshairStyle {
    int tooltipBackgroundColor;
    int tooltipBorderColor;
    int lineColor;
    float lineWidth;

    public void setTooltipBackgroundColor(int color) {
        tooltipBackgroundColor = color;
    }

    public void setTooltipBorderColor(int color) {
        tooltipBorderColor = color;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
