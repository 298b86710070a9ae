package com.shinobicontrols.charts;

import android.content.Context;
import android.widget.LinearLayout;

// Stand-in for ShinobiCharts' DefaultTooltipView (com.shinobicontrols.charts, a commercial chart
// library that no package registry serves), written from this app's calls: the view type the app's
// ChartTooltip extends; Tooltip.setView places it on the chart.
public class DefaultTooltipView extends LinearLayout {

    public DefaultTooltipView(Context context) {
        super(context);
    }
}
