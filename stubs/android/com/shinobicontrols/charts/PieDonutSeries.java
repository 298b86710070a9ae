package com.shinobicontrols.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

// Stand-in for ShinobiCharts' PieDonutSeries (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls. One slice per point, its share of
// the ring the share of |y| in the sum of |y|, clockwise from twelve o'clock turned by the style's
// initial rotation. Slices are drawn as a ring around a hole of half the radius; a selected slice
// is drawn wider. A tap on a slice selects it as the gesture selection mode says.
public abstract class PieDonutSeries<T extends DonutSeriesStyle> extends Series<T> {
    public enum RadialEffect { FLAT }

    private static final float HOLE = 0.5f;

    PieDonutSeries(T style, T selectedStyle) {
        super(style, selectedStyle);
    }

    /** The rotation of the series, in radians. */
    public float getRotation() {
        return getStyle().initialRotation;
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < size(); i++) total += Math.abs(getDataAdapter().yValue(i));
        return total;
    }

    private float radius(Rect plot) {
        return 0.45f * Math.min(plot.width(), plot.height());
    }

    @Override
    int indexAt(float x, float y, Rect plot) {
        float dx = x - plot.exactCenterX();
        float dy = y - plot.exactCenterY();
        double distance = Math.hypot(dx, dy);
        double total = total();
        if (distance > radius(plot) || distance < HOLE * radius(plot) || total == 0) return -1;
        double angle = ((Math.toDegrees(Math.atan2(dx, -dy) - getRotation()) % 360) + 360) % 360;
        double start = 0;
        for (int i = 0; i < size(); i++) {
            start += 360 * Math.abs(getDataAdapter().yValue(i)) / total;
            if (angle < start) return i;
        }
        return -1;
    }

    @Override
    void draw(Canvas canvas, Rect plot, Paint paint) {
        double total = total();
        if (total == 0) return;
        float radius = radius(plot);
        float start = (float) (Math.toDegrees(getRotation()) - 90);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < size(); i++) {
            float sweep = (float) (360 * Math.abs(getDataAdapter().yValue(i)) / total);
            int[] colors = (isPointSelected(i) ? getSelectedStyle() : getStyle()).flavorColors;
            float width = radius * (1 - HOLE) * (isPointSelected(i) ? 1.2f : 1f);
            float middle = HOLE * radius + width / 2;
            paint.setColor(colors == null || colors.length == 0 ? Color.GRAY : colors[i % colors.length]);
            paint.setStrokeWidth(width);
            canvas.drawArc(new RectF(plot.exactCenterX() - middle, plot.exactCenterY() - middle,
                    plot.exactCenterX() + middle, plot.exactCenterY() + middle), start, sweep, false, paint);
            start += sweep;
        }
    }
}
