package com.shinobicontrols.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.text.NumberFormat;

// Stand-in for ShinobiCharts' NumberAxis (com.shinobicontrols.charts, a commercial chart library that
// no package registry serves), written from this app's calls. Its range runs from the smaller of 0
// and the lowest y of its series to the larger of 0 and the highest y, plus the high range padding.
// Drawn as the vertical axis, with a label and gridline at each multiple of the major tick frequency.
public class NumberAxis extends Axis<Double, Double> {
    private TickMark.ClippingMode tickMarkClippingModeHigh;
    private Double majorTickFrequency;
    private Double rangePaddingHigh;
    private NumberFormat labelFormat;

    public NumberAxis() {
    }

    public void setTickMarkClippingModeHigh(TickMark.ClippingMode mode) {
        tickMarkClippingModeHigh = mode;
    }

    public void setMajorTickFrequency(Double frequency) {
        majorTickFrequency = frequency;
    }

    public void setRangePaddingHigh(Double padding) {
        rangePaddingHigh = padding;
    }

    public void setLabelFormat(NumberFormat format) {
        labelFormat = format;
    }

    public float getPixelValueForUserValue(Double value) {
        return pixel(value);
    }

    public Double getUserValueForPixelValue(float pixel) {
        double[] range = range();
        double share = pixel / length();
        if (orientation == Orientation.VERTICAL) share = 1 - share;
        return range[0] + share * (range[1] - range[0]);
    }

    public String getFormattedString(Double value) {
        return labelFormat != null ? labelFormat.format(value) : String.valueOf(value);
    }

    double[] range() {
        double min = 0, max = 0;
        for (CartesianSeries<?> s : series()) {
            for (int i = 0; i < s.size(); i++) {
                min = Math.min(min, s.getDataAdapter().yValue(i));
                max = Math.max(max, s.getDataAdapter().yValue(i));
            }
        }
        if (rangePaddingHigh != null) max += rangePaddingHigh;
        if (max <= min) max = min + 1;
        return new double[]{min, max};
    }

    @Override
    float pixel(double value) {
        double[] range = range();
        double share = (value - range[0]) / (range[1] - range[0]);
        return (float) ((orientation == Orientation.VERTICAL ? 1 - share : share) * length());
    }

    @Override
    void draw(Canvas canvas, Rect plot, Paint paint) {
        double[] range = range();
        double step = majorTickFrequency != null && majorTickFrequency > 0 ? majorTickFrequency : (range[1] - range[0]) / 4;
        double value = Math.ceil(range[0] / step) * step;
        for (int n = 0; value <= range[1] && n < 50; n++, value += step) {
            int y = plot.top + (int) pixel(value);
            drawGridline(canvas, plot.left, y, plot.right, y, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            drawLabel(canvas, new TickMark(getFormattedString(value), new Point(plot.left - (int) (labelSize() / 2), y), paint), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getStyle().lineColor);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
    }
}
