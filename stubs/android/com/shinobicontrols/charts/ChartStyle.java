package com.shinobicontrols.charts;

// Stand-in for ShinobiCharts' ChartStyle (com.shinobicontrols.charts, a commercial chart library that
// no package registry serves), written from this app's calls: the chart's background colours.
public class ChartStyle {
    int backgroundColor;
    int canvasBackgroundColor;
    int plotAreaBackgroundColor;

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setCanvasBackgroundColor(int color) {
        canvasBackgroundColor = color;
    }

    public void setPlotAreaBackgroundColor(int color) {
        plotAreaBackgroundColor = color;
    }
}
