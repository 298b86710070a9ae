package com.shinobicontrols.charts;

import java.util.ArrayList;
import java.util.List;

// Stand-in for ShinobiCharts' DataAdapter (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls: the points a series plots, in
// the order added. fireUpdateHandler tells the chart that shows the series to redraw.
public abstract class DataAdapter<Tx, Ty> {
    private final List<Data<Tx, Ty>> points = new ArrayList<>();
    Series<?> series;

    public boolean add(Data<Tx, Ty> point) {
        return points.add(point);
    }

    public Data<Tx, Ty> get(int index) {
        return points.get(index);
    }

    public int size() {
        return points.size();
    }

    protected void fireUpdateHandler() {
        if (series != null && series.chart != null) {
            series.chart.redrawChart();
        }
    }

    /** The y value of a point as a number; values that are not numbers count as 0. */
    double yValue(int index) {
        Object y = points.get(index).getY();
        return y instanceof Number ? ((Number) y).doubleValue() : 0;
    }
}
