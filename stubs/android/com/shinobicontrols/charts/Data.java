package com.shinobicontrols.charts;

// Stand-in for ShinobiCharts' Data (com.shinobicontrols.charts, a commercial chart library that no
// package registry serves), written from this app's calls: one point, an x and a y value.
public interface Data<Tx, Ty> {
    Tx getX();

    Ty getY();
}
