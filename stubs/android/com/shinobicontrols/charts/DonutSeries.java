package com.shinobicontrols.charts;

// Stand-in for ShinobiCharts' DonutSeries (com.shinobicontrols.charts, a commercial chart library
// that no package registry serves), written from this app's calls: a PieDonutSeries drawn as a ring.
public class DonutSeries extends PieDonutSeries<DonutSeriesStyle> {

    public DonutSeries() {
        super(new DonutSeriesStyle(), new DonutSeriesStyle());
    }
}
