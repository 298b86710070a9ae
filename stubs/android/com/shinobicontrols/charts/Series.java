package com.shinobicontrols.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

// Stand-in for ShinobiCharts' Series (com.shinobicontrols.charts, a commercial chart library that no
// package registry serves), written from this app's calls. A series plots the points of its data
// adapter, keeps which points are selected, and reports selection changes to the chart's
// OnSeriesSelectionListener. A tap selects as the gesture selection mode says: SERIES toggles the
// whole series, POINT_MULTIPLE toggles the tapped point, POINT_SINGLE also clears the others.
public abstract class Series<T extends SeriesStyle> {
    public enum GestureSelectionMode { NONE, SERIES, POINT_SINGLE, POINT_MULTIPLE }

    ShinobiChart chart;
    private DataAdapter<?, ?> dataAdapter;
    private GestureSelectionMode gestureSelectionMode = GestureSelectionMode.NONE;
    private final T style;
    private final T selectedStyle;
    boolean selected;
    private final Set<Integer> selectedPoints = new TreeSet<>();

    Series(T style, T selectedStyle) {
        this.style = style;
        this.selectedStyle = selectedStyle;
    }

    public DataAdapter<?, ?> getDataAdapter() {
        return dataAdapter;
    }

    public void setDataAdapter(DataAdapter<?, ?> adapter) {
        if (dataAdapter != null) dataAdapter.series = null;
        dataAdapter = adapter;
        adapter.series = this;
        if (chart != null) chart.redrawChart();
    }

    public void setGestureSelectionMode(GestureSelectionMode mode) {
        gestureSelectionMode = mode;
    }

    public T getStyle() {
        return style;
    }

    public T getSelectedStyle() {
        return selectedStyle;
    }

    public boolean isPointSelected(int index) {
        return selectedPoints.contains(index);
    }

    /** Selects or deselects a point; a change is reported to the chart's selection listener. */
    public void setPointSelected(boolean select, int index) {
        if (select ? selectedPoints.add(index) : selectedPoints.remove(index)) {
            ShinobiChart owner = chart;
            if (owner != null) {
                if (owner.selectionListener != null) {
                    owner.selectionListener.onPointSelectionStateChanged(this, index);
                }
                owner.redrawChart();
            }
        }
    }

    int size() {
        return dataAdapter == null ? 0 : dataAdapter.size();
    }

    void onTap(float x, float y, Rect plot) {
        int index = indexAt(x, y, plot);
        if (index < 0 || gestureSelectionMode == GestureSelectionMode.NONE) return;
        if (gestureSelectionMode == GestureSelectionMode.SERIES) {
            ShinobiChart owner = chart;
            selected = !selected;
            if (owner.selectionListener != null) owner.selectionListener.onSeriesSelectionStateChanged(this);
            owner.redrawChart();
            return;
        }
        if (gestureSelectionMode == GestureSelectionMode.POINT_SINGLE) {
            for (Integer other : new ArrayList<>(selectedPoints)) {
                if (other != index) setPointSelected(false, other);
            }
        }
        setPointSelected(!isPointSelected(index), index);
    }

    /** The point under a position in the chart view, or -1. */
    abstract int indexAt(float x, float y, Rect plot);

    abstract void draw(Canvas canvas, Rect plot, Paint paint);
}
