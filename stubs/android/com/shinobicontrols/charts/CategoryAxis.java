package com.shinobicontrols.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

// Stand-in for ShinobiCharts' CategoryAxis (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls. The data x values are category
// names; the axis works in category indexes (0.0, 1.0, ...), each category centred in an equal
// band of the plot width. Drawn as the horizontal axis.
public class CategoryAxis extends Axis<String, Double> {

    public CategoryAxis() {
    }

    public float getPixelValueForUserValue(Double value) {
        return pixel(value);
    }

    /** The category name at the index value, or "" outside the categories. */
    public String getFormattedString(Double value) {
        int index = (int) Math.round(value);
        for (CartesianSeries<?> s : series()) {
            if (index >= 0 && index < s.size()) {
                return String.valueOf(s.getDataAdapter().get(index).getX());
            }
        }
        return "";
    }

    int count() {
        int count = 0;
        for (CartesianSeries<?> s : series()) {
            count = Math.max(count, s.size());
        }
        return count;
    }

    @Override
    float pixel(double value) {
        return (float) ((value + 0.5) * length() / Math.max(1, count()));
    }

    /** The category whose band holds the pixel, clamped to the categories; -1 when there are none. */
    int indexAt(float pixel) {
        int count = count();
        if (count == 0 || length() <= 0) return -1;
        return Math.max(0, Math.min(count - 1, (int) (pixel * count / length())));
    }

    @Override
    void draw(Canvas canvas, Rect plot, Paint paint) {
        int count = count();
        for (int i = 0; i < count; i++) {
            int x = plot.left + (int) pixel(i);
            drawGridline(canvas, x, plot.top, x, plot.bottom, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            drawLabel(canvas, new TickMark(getFormattedString((double) i), new Point(x, plot.bottom + (int) labelSize()), paint), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getStyle().lineColor);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
    }
}
