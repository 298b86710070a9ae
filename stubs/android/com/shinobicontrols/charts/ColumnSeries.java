package com.shinobicontrols.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

// Stand-in for ShinobiCharts' ColumnSeries (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls: one column per point, from the
// zero baseline to its y value.
public class ColumnSeries extends CartesianSeries<ColumnSeriesStyle> {

    public ColumnSeries() {
        super(new ColumnSeriesStyle(), new ColumnSeriesStyle());
    }

    @Override
    void draw(Canvas canvas, Rect plot, Paint paint) {
        if (xAxis == null || yAxis == null || size() == 0) return;
        ColumnSeriesStyle style = selected ? getSelectedStyle() : getStyle();
        float half = 0.3f * plot.width() / size();
        float base = y(0, plot);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < size(); i++) {
            double value = getDataAdapter().yValue(i);
            float top = y(value, plot);
            paint.setColor(value < 0 ? style.areaColorBelowBaseline : style.areaColor);
            canvas.drawRect(x(i, plot) - half, Math.min(top, base), x(i, plot) + half, Math.max(top, base), paint);
        }
    }
}
