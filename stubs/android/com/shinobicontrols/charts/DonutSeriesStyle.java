package com.shinobicontrols.charts;

// Stand-in for ShinobiCharts' DonutSeriesStyle (com.shinobicontrols.charts, a commercial chart
// library that no package registry serves), written from this app's calls: slice colours (one
// flavor colour per slice, repeated when there are more slices) and the rotation, in radians.
public class DonutSeriesStyle extends SeriesStyle {
    float initialRotation;
    boolean labelsShown = true;
    boolean crustShown = true;
    int[] flavorColors;
    PieDonutSeries.RadialEffect radialEffect = PieDonutSeries.RadialEffect.FLAT;
    float crustThickness;
    int[] crustColors;

    public void setInitialRotation(float rotation) {
        initialRotation = rotation;
    }

    public void setLabelsShown(boolean shown) {
        labelsShown = shown;
    }

    public void setCrustShown(boolean shown) {
        crustShown = shown;
    }

    public void setFlavorColors(int[] colors) {
        flavorColors = colors;
    }

    public void setRadialEffect(PieDonutSeries.RadialEffect effect) {
        radialEffect = effect;
    }

    public void setCrustThickness(float thickness) {
        crustThickness = thickness;
    }

    public void setCrustColors(int[] colors) {
        crustColors = colors;
    }
}
