/*
 * Setters only store values here; this stub's LineSeries.draw reads lineColor, lineWidth,
 * areaColor, lineShown and the point styles, not the area-line or below-baseline line settings.
 */
package com.shinobicontrols.charts;

import android.graphics.Color;

// Stand-in for ShinobiCharts' LineSeriesStyle (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls: line, area fill and point styles.
public class LineSeriesStyle extends SeriesStyle {
    int lineColor = Color.DKGRAY;
    float lineWidth = 1f;
    int areaLineColor = Color.DKGRAY;
    float areaLineWidth = 1f;
    int areaColor = Color.TRANSPARENT;
    int lineColorBelowBaseline = Color.DKGRAY;
    int areaLineColorBelowBaseline = Color.DKGRAY;
    boolean lineShown = true;
    final PointStyle pointStyle = new PointStyle();
    final PointStyle selectedPointStyle = new PointStyle();

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setAreaLineColor(int color) {
        areaLineColor = color;
    }

    public void setAreaLineWidth(float width) {
        areaLineWidth = width;
    }

    public void setAreaColor(int color) {
        areaColor = color;
    }

    public void setLineColorBelowBaseline(int color) {
        lineColorBelowBaseline = color;
    }

    public void setAreaLineColorBelowBaseline(int color) {
        areaLineColorBelowBaseline = color;
    }

    public void setLineShown(boolean shown) {
        lineShown = shown;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public PointStyle getSelectedPointStyle() {
        return selectedPointStyle;
    }
}
