package com.shinobicontrols.charts;

import android.graphics.Paint;
import android.graphics.Point;

// Stand-in for ShinobiCharts' TickMark (com.shinobicontrols.charts, a commercial chart library that
// no package registry serves), written from this app's calls: one axis label as it is about to be
// drawn. The chart's OnTickMarkUpdateListener may hide it with setLabelShown(false).
public class TickMark {
    public enum ClippingMode { TICKS_PERSIST }

    private final String labelText;
    private final Point labelCenter;
    private final Paint labelPaint;
    boolean labelShown = true;

    TickMark(String labelText, Point labelCenter, Paint labelPaint) {
        this.labelText = labelText;
        this.labelCenter = labelCenter;
        this.labelPaint = labelPaint;
    }

    public Point getLabelCenter() {
        return labelCenter;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelShown(boolean shown) {
        labelShown = shown;
    }
}
