package com.shinobicontrols.charts;

// Stand-in for ShinobiCharts' SeriesStyle (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls: the base of the series styles.
public class SeriesStyle {
    public enum FillStyle { FLAT }

    FillStyle fillStyle = FillStyle.FLAT;

    public void setFillStyle(FillStyle style) {
        fillStyle = style;
    }
}
