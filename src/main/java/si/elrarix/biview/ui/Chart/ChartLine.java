/*
 * Builds a line chart for one measurement of a Model on top of the inherited Chart view and its
 * ShinobiChart. The constructor with a non-null model, setData and resetGraph all end in
 * initGraph, which also refreshes the measurement. initGraph strips the previous series and axes
 * and adds a category X axis and a numeric Y axis with gestures disabled. It then fills an adapter
 * from the dimension values and adds one line series. setData and resetGraph clear the inherited
 * dimensionData and selected flag so that initGraph recomputes the values from the graph object.
 */
package si.elrarix.biview.ui.Chart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.AxisStyle;
import com.shinobicontrols.charts.CategoryAxis;
import com.shinobicontrols.charts.ChartStyle;
import com.shinobicontrols.charts.Crosshair;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.LineSeriesStyle;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.PointStyle;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.SeriesStyle;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.TickMark;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.ChartAdapter;
import si.elrarix.biview.classes.details.ChartValueHolder;
import si.elrarix.biview.classes.model.BIDecimalPlacesCalculator;
import si.elrarix.biview.classes.model.BIGraphObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.enums.PanelChartType;
import si.elrarix.biview.interfaces.ChartMeasurementSwipeInterface;
import si.elrarix.biview.utils.Utils;

/**
 * Only the constructor taking a Model and a measurement index draws at once; the view-inflation
 * constructors wait for setData.
 */
public class ChartLine extends Chart {

    public ChartLine(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartLine(final Context context, final PanelChartType chartType, final Model data,
                     final int measurementIndex, final FrameLayout.LayoutParams params, final ChartMeasurementSwipeInterface measurementSwipeInterface) {

        // initGraph reads inherited state such as chart and circle, so it can run only after the
        // base constructor; with null data nothing is drawn until setData.
        super(context, chartType, data, measurementIndex, params, measurementSwipeInterface);

        if (data != null)
            initGraph();
    }

    public ChartLine(final Context context) {
        super(context);
    }

    /**
     * Unlike ChartColumn, this rebuilds through initGraph directly, after clearing cached
     * dimensionData and the selected flag.
     */
    @Override
    public void setData(Model data) {
        this.data = data;
        dimensionData = null;
        selected = false;

        // A rebuild needs a non-null model with at least one dimension and an existing chart view;
        // otherwise the model is stored and the cleared state waits for the next rebuild.
        if (this.data != null && this.data.getNumberOfDimensions() > 0 && chart != null)
            initGraph();
    }

    @Override
    public void resetGraph() {
        // measurementIndex must be a valid index into the model's measurements, here and again at
        // the top of initGraph, or the array access throws.
        dimensionData = null;
        selected = false;
        measurement = data.getMeasurements()[measurementIndex];
        initGraph();
    }

    /**
     * Rebuilds the chart on the existing ShinobiChart; when graphObject returns null, only type,
     * measurement and fixedDimensionId are updated and the previous drawing stays.
     */
    private void initGraph() {
        type = PanelChartType.PanelChartTypeLine;
        // The tooltip formats with this measurement; setData does not pass through resetGraph.
        measurement = data.getMeasurements()[measurementIndex];

        // Only the first fixed dimension is used; a null or empty list means there is no fixed
        // dimension.
        if (data.allFixedDimensionsForCharts == null || data.allFixedDimensionsForCharts.size() == 0)
            fixedDimensionId = null;
        else
            fixedDimensionId = data.allFixedDimensionsForCharts.get(0);

        BIGraphObject gObject = graphObject(measurementIndex);

        if (gObject != null) {
            // Emptied on every rebuild so entries gathered for the previous axes are not carried
            // over.
            tickMarkCache.clear();

            circle.setVisibility(INVISIBLE);

            ShinobiChart shinobi = chart.getShinobiChart();

            // No long-touch timeout is set here, unlike the column chart.
            shinobi.setOnTickMarkUpdateListener(onTickMarkUpdateListener);
            shinobi.setOnSeriesSelectionListener(onGraphSelectionCB);

            // Clear all the series and the axis from the plotArea
            for (Series s : shinobi.getSeries())
                shinobi.removeSeries(s);

            // A fresh X and Y axis are always added below, so the old pair must go first or each
            // rebuild would stack another.
            Axis currentAxis = shinobi.getXAxis();
            if (currentAxis != null)
                shinobi.removeXAxis(currentAxis);

            currentAxis = shinobi.getYAxis();
            if (currentAxis != null)
                shinobi.removeYAxis(currentAxis);

            // Create all the necessary axis
            final CategoryAxis numberAxisX = new CategoryAxis();
            final NumberAxis numberAxisY = new NumberAxis();

            // Panning and zooming, by gesture or momentum, are off on both axes, so the visible
            // range follows the data alone.
            numberAxisX.enableBouncingAtLimits(true);
            numberAxisX.enableAnimation(true);
            numberAxisX.enableGesturePanning(false);
            numberAxisX.enableGestureZooming(false);
            numberAxisX.enableMomentumPanning(false);
            numberAxisX.enableMomentumZooming(false);

            numberAxisY.enableAnimation(true);
            numberAxisY.enableBouncingAtLimits(true);
            numberAxisY.enableGesturePanning(false);
            numberAxisY.enableGestureZooming(false);
            numberAxisY.enableMomentumPanning(false);
            numberAxisY.enableMomentumZooming(false);

            numberAxisX.setExpectedLongestLabel(null);

            AxisStyle axisStyle = numberAxisX.getStyle();
            // With axes hidden, the axis line takes the page background colour so it blends in
            // rather than being removed.
            if (showAxis)
                axisStyle.setLineColor(getResources().getColor(R.color.dark_gray));
            else
                axisStyle.setLineColor(getResources().getColor(R.color.background_main));
            axisStyle.getTickStyle().setMinorTicksShown(false);
            axisStyle.getTickStyle().setMajorTicksShown(false);
            axisStyle.getTickStyle().setLabelsShown(true);
            axisStyle.getTickStyle().setLabelColor(getResources().getColor(R.color.subTextColor));
            axisStyle.getTickStyle().setLabelTextSize(
                    Utils.pxToDp((int) getResources().getDimension(R.dimen.text_size_smallFont)));
            // Only the Y axis gridlines use this one-on, one-off pattern; the X axis passes null
            // as its dash style.
            float[] dash = {1.0f, 1.0f};
            axisStyle.getGridlineStyle().setLineWidth(1.0f);
            // Gridlines on this chart use subTextColor, where the column chart uses the
            // page-indicator colour.
            axisStyle.getGridlineStyle().setLineColor(
                    getResources().getColor(R.color.subTextColor));
            axisStyle.getGridlineStyle().setDashStyle(null);
            axisStyle.getGridlineStyle().setGridlinesDashed(true);
            axisStyle.getGridlineStyle().setGridlinesShown(true);
            numberAxisX.setStyle(axisStyle);

            axisStyle = numberAxisY.getStyle();
            if (showAxis)
                axisStyle.setLineColor(getResources().getColor(R.color.dark_gray));
            else
                axisStyle.setLineColor(getResources().getColor(R.color.background_main));
            axisStyle.getTickStyle().setMinorTicksShown(false);
            axisStyle.getTickStyle().setMajorTicksShown(false);
            axisStyle.getTickStyle().setLabelsShown(true);
            axisStyle.getTickStyle().setLabelColor(getResources().getColor(R.color.mainTextColor));
            axisStyle.getTickStyle().setLabelTextSize(
                    Utils.pxToDp((int) getResources().getDimension(R.dimen.text_size_footnoteFont)));
            axisStyle.getGridlineStyle().setLineWidth(1.0f);
            axisStyle.getGridlineStyle().setLineColor(
                    getResources().getColor(R.color.subTextColor));
            axisStyle.getGridlineStyle().setDashStyle(dash);
            axisStyle.getGridlineStyle().setGridlinesDashed(true);
            axisStyle.getGridlineStyle().setGridlinesShown(true);
            numberAxisY.setStyle(axisStyle);

            // Keeps the top tick mark shown when it falls on the clipped high edge of the Y axis.
            numberAxisY.setTickMarkClippingModeHigh(TickMark.ClippingMode.TICKS_PERSIST);

            // Prepare data source
            ChartAdapter<String, Float> adapter = new ChartAdapter<>();
            // With automatic notification off, the chart is told about the data once, after all
            // points are added.
            adapter.setAutoNotifyDataSetChanged(false);

            // Recomputed only when setData or resetGraph has cleared it; unlike the column chart,
            // sum, average and selected are not set here.
            if (dimensionData == null) {
                dimensionData = getFirstDimensionSum(measurementIndex, "N/A", gObject);
            }

            // The Y scale comes from the graph object's maximum, converted from its long form: a
            // maximum of 120 puts major ticks every 60 and adds 3.6 units of padding above the top
            // value.
            float maximum = BIDecimalPlacesCalculator.convertLongLongValueToRealNumber(gObject.maximum.longValue()).floatValue();
            double majorFrequency = ((double) maximum) / 2.0;

            double rangePadding = 0.03 * (double) maximum;

            numberAxisY.setMajorTickFrequency(majorFrequency);
            numberAxisY.setRangePaddingHigh(rangePadding);

            shinobi.addXAxis(numberAxisX);
            shinobi.addYAxis(numberAxisY);

            // Fill the adapter with values
            int count = dimensionData.size();
            ChartValueHolder point;
            // Points keep the order of dimensionData; null entries are skipped, so the line can
            // have fewer points than the list size.
            for (int i = 0; i < count; i++) {
                point = dimensionData.get(i);
                if (point != null)
                    adapter.add(new DataPoint<>(point.name, point.value));
            }

            // Create series
            LineSeries lineSeries = new LineSeries();
            lineSeries.setDataAdapter(adapter);
            // Gesture selection is off, so taps do not select the series even though
            // onGraphSelectionCB is registered; the crosshair stays enabled.
            lineSeries.setGestureSelectionMode(Series.GestureSelectionMode.NONE);
            lineSeries.setCrosshairEnabled(true);

            // Notify the plotArea that the data has changed
            adapter.notifyDataSetChanged();

            // Set plotArea style
            LineSeriesStyle seriesStyle = (LineSeriesStyle) lineSeries.getStyle();
            seriesStyle.setLineColor(getResources().getColor(R.color.chart_line));
            seriesStyle.setLineWidth(2.0f);
            seriesStyle.setAreaLineColor(getResources().getColor(R.color.chart_line));
            seriesStyle.setAreaLineWidth(2.f);
            seriesStyle.setAreaColor(getResources().getColor(R.color.chartAreaColor));
            // The line, the area outline and the points below the baseline take the negative
            // colour.
            seriesStyle.setLineColorBelowBaseline(getResources().getColor(R.color.negativeChartColor));
            seriesStyle.setAreaLineColorBelowBaseline(getResources().getColor(R.color.negativeChartColor));
            seriesStyle.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriesStyle.setLineShown(true);

            ChartStyle chartStyle = shinobi.getStyle();
            chartStyle.setBackgroundColor(getResources().getColor(R.color.background_main));
            chartStyle.setCanvasBackgroundColor(getResources().getColor(R.color.background_main));
            chartStyle.setPlotAreaBackgroundColor(getResources().getColor(R.color.background_main));

            PointStyle pointStyle = seriesStyle.getPointStyle();
            // Points are hidden in both the normal and the selected style; their colour and radius
            // matter only if points are turned on.
            pointStyle.setPointsShown(false);
            pointStyle.setColor(getResources().getColor(R.color.chart_line));
            pointStyle.setColorBelowBaseline(getResources().getColor(R.color.negativeChartColor));
            pointStyle.setRadius(4.0f);

            PointStyle seriesSelectedStyle = seriesStyle.getSelectedPointStyle();
            seriesSelectedStyle.setPointsShown(false);
            seriesSelectedStyle.setColor(getResources().getColor(R.color.chart_line));
            seriesSelectedStyle.setColorBelowBaseline(getResources().getColor(R.color.negativeChartColor));
            seriesSelectedStyle.setRadius(4.0f);

            // The crosshair follows one series, and its lines are hidden three ways: never drawn,
            // transparent and zero width.
            shinobi.getCrosshair().setMode(Crosshair.Mode.SINGLE_SERIES);
            shinobi.getCrosshair().setDrawLinesBehavior(Crosshair.DrawLinesBehavior.NEVER);
            shinobi.getCrosshair().getStyle().setLineColor(getResources().getColor(R.color.transparent));
            shinobi.getCrosshair().getStyle().setLineWidth(0.0f);

            // The series is added after the axes and all styling, and a single redraw then shows
            // the rebuilt chart.
            shinobi.addSeries(lineSeries);

            shinobi.redrawChart();
        }
    }
}
