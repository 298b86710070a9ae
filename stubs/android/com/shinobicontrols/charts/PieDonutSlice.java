package com.shinobicontrols.charts;

import android.graphics.Point;

// Stand-in for ShinobiCharts' PieDonutSlice (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls: the slice that an
// OnPieDonutSliceUpdateListener is handed (the app registers none); angles in radians.
public class PieDonutSlice {
    float y;
    String labelText;
    float centerAngle;
    float centerX;
    float centerY;
    final Point labelCenter = new Point();

    public float getY() {
        return y;
    }

    public void setLabelText(String text) {
        labelText = text;
    }

    public float getCenterAngle() {
        return centerAngle;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public Point getLabelCenter() {
        return labelCenter;
    }
}
