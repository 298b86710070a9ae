/*
 * Builds a column chart for one measurement of a Model on top of the inherited Chart view and its
 * ShinobiChart. Three paths lead into initGraph: the constructor that takes a non-null model,
 * setData, and resetGraph. initGraph removes the chart's previous series and axes. It then creates
 * a category X axis and a numeric Y axis with gestures turned off, fills an adapter from the
 * dimension values, and adds a single column series. Inherited state (dimensionData, selected,
 * sum, average, measurement, tickMarkCache) decides whether values are recomputed. resetGraph
 * clears dimensionData so that initGraph rebuilds it from the graph object.
 */
package si.elrarix.biview.ui.Chart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.AxisStyle;
import com.shinobicontrols.charts.CategoryAxis;
import com.shinobicontrols.charts.ChartStyle;
import com.shinobicontrols.charts.ColumnSeries;
import com.shinobicontrols.charts.ColumnSeriesStyle;
import com.shinobicontrols.charts.Crosshair;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.SeriesStyle;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.TickMark;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.ChartAdapter;
import si.elrarix.biview.classes.ChartDecimalFormatter;
import si.elrarix.biview.classes.details.ChartValueHolder;
import si.elrarix.biview.classes.model.BIDecimalPlacesCalculator;
import si.elrarix.biview.classes.model.BIGraphObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.enums.PanelChartType;
import si.elrarix.biview.interfaces.ChartMeasurementSwipeInterface;
import si.elrarix.biview.utils.Utils;

/**
 * Only the constructor that takes a Model and a measurement index draws a chart at once; the
 * view-inflation constructors leave it empty until setData.
 */
public class ChartColumn extends Chart {

    public ChartColumn(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartColumn(final Context context, final PanelChartType chartType, final Model data,
                       final int measurementIndex, final FrameLayout.LayoutParams params,
                       final ChartMeasurementSwipeInterface measurementSwipeInterface) {

        // initGraph reads inherited state such as chart and circle, so it can run only after the
        // base constructor; with null data the chart stays empty until setData supplies a model.
        super(context, chartType, data, measurementIndex, params, measurementSwipeInterface);

        if (data != null)
            initGraph();
    }

    public ChartColumn(final Context context) {
        super(context);
    }

    @Override
    public void setData(Model data) {
        this.data = data;

        // A rebuild needs a non-null model with at least one dimension and an existing chart view;
        // otherwise the model is only stored and nothing is redrawn.
        if (this.data != null && this.data.getNumberOfDimensions() > 0 && chart != null)
            resetGraph();
    }

    @Override
    public void resetGraph() {
        // Clearing dimensionData makes initGraph recompute the values, sum and average from the
        // graph object instead of reusing the old list; measurementIndex must be a valid index
        // into the model's measurements or the array access below throws.
        dimensionData = null;
        selected = false;
        measurement = data.getMeasurements()[measurementIndex];
        initGraph();
    }

    /**
     * Rebuilds the whole chart on the same ShinobiChart each time it is called; when graphObject
     * returns null for the current measurement it changes nothing beyond type and
     * fixedDimensionId, leaving the previous drawing in place.
     */
    private void initGraph() {
        type = PanelChartType.PanelChartTypeBar;

        // Only the first fixed dimension is used; a null or empty list means there is no fixed
        // dimension.
        if (data.allFixedDimensionsForCharts == null || data.allFixedDimensionsForCharts.size() == 0)
            fixedDimensionId = null;
        else
            fixedDimensionId = data.allFixedDimensionsForCharts.get(0);

        BIGraphObject gObject = graphObject(measurementIndex);

        if (gObject != null) {
            // Emptied on every rebuild so entries gathered for the previous axes are not carried
            // over to the new ones.
            tickMarkCache.clear();

            circle.setVisibility(INVISIBLE);

            ShinobiChart shinobi = chart.getShinobiChart();
            // A long touch is recognised after 200 ms on this chart; the line chart keeps the
            // library default.
            shinobi.setLongTouchTimeout(200);
            shinobi.setOnTickMarkUpdateListener(onTickMarkUpdateListener);
            shinobi.setOnSeriesSelectionListener(onGraphSelectionCB);

            // Clear all the series and the axis from the plotArea
            for (Series s : shinobi.getSeries())
                shinobi.removeSeries(s);

            // initGraph always adds a fresh X and Y axis below, so without removing the old ones
            // each rebuild would stack another pair.
            Axis currentAxis = shinobi.getXAxis();
            if (currentAxis != null)
                shinobi.removeXAxis(currentAxis);

            currentAxis = shinobi.getYAxis();
            if (currentAxis != null)
                shinobi.removeYAxis(currentAxis);

            // Create all the necessary axis
            CategoryAxis numberAxisX = new CategoryAxis();
            NumberAxis numberAxisY = new NumberAxis();

            // Panning and zooming, by gesture or momentum, are off on both axes, so the visible
            // range follows the data alone.
            numberAxisX.enableBouncingAtLimits(true);
            numberAxisX.enableAnimation(true);
            numberAxisX.enableGesturePanning(false);
            numberAxisX.enableGestureZooming(false);
            numberAxisX.enableMomentumPanning(false);
            numberAxisX.enableMomentumZooming(false);
            numberAxisX.setExpectedLongestLabel(null);

            numberAxisY.enableAnimation(true);
            numberAxisY.enableBouncingAtLimits(true);
            numberAxisY.enableGesturePanning(false);
            numberAxisY.enableGestureZooming(false);
            numberAxisY.enableMomentumPanning(false);
            numberAxisY.enableMomentumZooming(false);

            AxisStyle axisStyle = numberAxisX.getStyle();
            // When axes are hidden the axis line is painted in the page background colour rather
            // than removed, so it blends in.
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
            // Dash pattern shared by the gridlines of both axes: one unit drawn, one unit blank.
            float[] dash = {1.0f, 1.0f};
            axisStyle.getGridlineStyle().setLineWidth(1.0f);
            axisStyle.getGridlineStyle().setLineColor(
                    getResources().getColor(R.color.pageindicator_underline));
            axisStyle.getGridlineStyle().setDashStyle(dash);
            axisStyle.getGridlineStyle().setGridlinesDashed(true);
            axisStyle.getGridlineStyle().setGridlinesShown(true);
            // Spacing between neighbouring column series on the category axis.
            axisStyle.setInterSeriesPadding(0.7f);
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
                    getResources().getColor(R.color.pageindicator_underline));
            axisStyle.getGridlineStyle().setDashStyle(dash);
            axisStyle.getGridlineStyle().setGridlinesDashed(true);
            axisStyle.getGridlineStyle().setGridlinesShown(true);
            numberAxisY.setStyle(axisStyle);

            // Keeps the top tick mark shown when it falls on the clipped high edge of the Y axis.
            numberAxisY.setTickMarkClippingModeHigh(TickMark.ClippingMode.TICKS_PERSIST);

            // Prepare data source
            ChartAdapter<String, Float> adapter = new ChartAdapter<>();
            // With automatic notification off, the chart is told about the new data once, after
            // all points are added, instead of on every add.
            adapter.setAutoNotifyDataSetChanged(false);

            // dimensionData is null after resetGraph or before any first computation; a list that
            // survives is reused together with the earlier sum, average and selection.
            if (dimensionData == null) {
                dimensionData = getFirstDimensionSum(measurementIndex, "N/A", gObject);
                selected = false;
                sum = gObject.total;
                average = gObject.average.floatValue();
            }

            // The Y scale comes from the graph object's maximum, converted from its long form to a
            // real number. For a maximum of 800, major ticks fall every 400 and 24 units of
            // padding are added above the highest value.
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
            // Points keep the order of dimensionData; null entries are skipped, so the chart can
            // show fewer columns than the list size.
            for (int i = 0; i < count; i++) {
                point = dimensionData.get(i);
                if (point != null)
                    adapter.add(new DataPoint<>(point.name, point.value));
            }

            adapter.notifyDataSetChanged(); // Notify the plotArea that the data has changed

            ColumnSeries columnSeries = new ColumnSeries();
            columnSeries.setDataAdapter(adapter);
            // Series-level selection lets a tap on the columns reach onGraphSelectionCB, which is
            // registered above.
            columnSeries.setGestureSelectionMode(Series.GestureSelectionMode.SERIES);
            columnSeries.setCrosshairEnabled(true);

            // Set plotArea style
            ColumnSeriesStyle seriesStyle = (ColumnSeriesStyle) columnSeries.getStyle();
            seriesStyle.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriesStyle.setAreaColor(getResources().getColor(R.color.chart_column));
            // Columns that fall below the baseline take the negative colour.
            seriesStyle.setAreaColorBelowBaseline(getResources().getColor(R.color.negativeChartColor));
            seriesStyle.setLineShown(false);

            // The selected style copies the normal one, so selecting the series does not change
            // how the columns look.
            ColumnSeriesStyle seriessSelectedStyle = (ColumnSeriesStyle) columnSeries.getSelectedStyle();
            seriessSelectedStyle.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriessSelectedStyle.setAreaColor(getResources().getColor(R.color.chart_column));
            seriessSelectedStyle.setAreaColorBelowBaseline(getResources().getColor(R.color.negativeChartColor));
            seriessSelectedStyle.setLineShown(false);

            ChartStyle chartStyle = shinobi.getStyle();
            chartStyle.setBackgroundColor(getResources().getColor(R.color.background_main));
            chartStyle.setCanvasBackgroundColor(getResources().getColor(R.color.background_main));
            chartStyle.setPlotAreaBackgroundColor(getResources().getColor(R.color.background_main));

            // The crosshair follows one series, and its lines are hidden three ways: never drawn,
            // transparent and zero width.
            shinobi.getCrosshair().setMode(Crosshair.Mode.SINGLE_SERIES);
            shinobi.getCrosshair().setDrawLinesBehavior(Crosshair.DrawLinesBehavior.NEVER);
            shinobi.getCrosshair().getStyle().setLineColor(getResources().getColor(R.color.transparent));
            shinobi.getCrosshair().getStyle().setLineWidth(0.0f);

            // Create format
            ChartDecimalFormatter decimalFormat = new ChartDecimalFormatter(measurement.getFormatMask());
            // Y axis labels use the measurement's format mask, so axis values read the same way as
            // that measurement elsewhere.
            numberAxisY.setLabelFormat(decimalFormat);

            // Add series to plotArea
            shinobi.addSeries(columnSeries);
            // The series is added last, after both axes are attached and styled, and one redraw
            // shows the rebuilt chart.
            shinobi.redrawChart();
        }
    }
}
