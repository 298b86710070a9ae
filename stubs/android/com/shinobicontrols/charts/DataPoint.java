package com.shinobicontrols.charts;

// Stand-in for ShinobiCharts' DataPoint (com.shinobicontrols.charts, a commercial chart library that
// no package registry serves), written from this app's calls: a point that keeps the x and y it is
// given.
public class DataPoint<Tx, Ty> implements Data<Tx, Ty> {
    private final Tx x;
    private final Ty y;

    public DataPoint(Tx x, Ty y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Tx getX() {
        return x;
    }

    @Override
    public Ty getY() {
        return y;
    }
}
