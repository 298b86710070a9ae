package com.shinobicontrols.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

// Stand-in for ShinobiCharts' LineSeries (com.shinobicontrols.charts, a commercial chart library that
// no package registry serves), written from this app's calls: a line through the points, the area
// between it and the zero baseline filled, and the points drawn when the point style shows them.
public class LineSeries extends CartesianSeries<LineSeriesStyle> {

    public LineSeries() {
        super(new LineSeriesStyle(), new LineSeriesStyle());
    }

    @Override
    void draw(Canvas canvas, Rect plot, Paint paint) {
        if (xAxis == null || yAxis == null || size() == 0) return;
        LineSeriesStyle style = selected ? getSelectedStyle() : getStyle();
        Path line = new Path();
        Path area = new Path();
        float base = y(0, plot);
        area.moveTo(x(0, plot), base);
        for (int i = 0; i < size(); i++) {
            float y = y(getDataAdapter().yValue(i), plot);
            if (i == 0) line.moveTo(x(i, plot), y); else line.lineTo(x(i, plot), y);
            area.lineTo(x(i, plot), y);
        }
        area.lineTo(x(size() - 1, plot), base);
        area.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.areaColor);
        canvas.drawPath(area, paint);
        if (style.lineShown) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(style.lineWidth);
            paint.setColor(style.lineColor);
            canvas.drawPath(line, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < size(); i++) {
            PointStyle point = isPointSelected(i) ? style.selectedPointStyle : style.pointStyle;
            if (point.pointsShown) {
                double value = getDataAdapter().yValue(i);
                paint.setColor(value < 0 ? point.colorBelowBaseline : point.color);
                canvas.drawCircle(x(i, plot), y(value, plot), point.radius, paint);
            }
        }
    }
}
