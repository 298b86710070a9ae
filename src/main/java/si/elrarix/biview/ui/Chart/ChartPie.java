package si.elrarix.biview.ui.Chart;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.ChartStyle;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.DonutSeries;
import com.shinobicontrols.charts.DonutSeriesStyle;
import com.shinobicontrols.charts.PieDonutSeries;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.ShinobiChart;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.ChartAdapter;
import si.elrarix.biview.classes.Colors;
import si.elrarix.biview.classes.details.ChartValueHolder;
import si.elrarix.biview.classes.model.BIGraphObject;
import si.elrarix.biview.classes.model.BIValueFormatter;
import si.elrarix.biview.classes.model.BIVisualGraphElement;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.enums.PanelChartType;
import si.elrarix.biview.interfaces.ChartMeasurementSwipeInterface;
import si.elrarix.biview.interfaces.ChartPieSelectionChangeInterface;

/**
 * Class that handles pie charts. Extends {@link Chart}.
 *
 */

public class ChartPie extends Chart {

    public int[] pieChartColors;
    /**
     * List of selected indexes in the chart.
     */
    public ArrayList<Integer> selectedIndexArray;
    /**
     * If currently selecting/deselecting values in the legend view
     */
    public boolean selectingFromLegend = false;

    public ChartPie(Context context) {
        super(context);
    }

    public ChartPie(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for a pie chart. Fills the data for the right dimension (depending on constructor params)
     * and initializes the graph that's to be displayed. The graph is of pie type.
     * <p>
     *
     * @param context    The context this view is associated with
     * @param type       Type of the current chart
     * @param _data      Data that is loaded to the view. Is in Model type
     * @param numIn      Index that defines if the first or the second measurement is to be loaded to the view
     * @param parms      Layout parameters that are used when composing the view
     * @param swipeIf    Interface used to notify ChartViewHolder when user swipes on the chart
     * @param pieChartSI Interface used to notify ChartViewHolder when a slice is selected (or deselected) on the pie chart
     */
    public ChartPie(Context context, PanelChartType type, Model _data, int numIn, FrameLayout.LayoutParams parms, ChartMeasurementSwipeInterface swipeIf, ChartPieSelectionChangeInterface pieChartSI, View.OnTouchListener alternateOTL) {
        super(context, type, _data, numIn, parms, swipeIf, pieChartSI, alternateOTL);
        this.selectedIndexArray = new ArrayList<>();

        // Without a model the graph is left empty here and is built later through setData.
        if (_data != null) {
            this.initGraph();
        }
    }

    /**
     * Set data to the chart; bypasses the constructor required datasource.
     * <p>
     *
     * @param _data Data that is loaded to the view. Is in Model type
     */
    @Override
    public void setData(Model _data) {
        this.data = _data;
        this.dimensionData = null;

        // The model is always stored, but the graph is rebuilt only when it has at least one
        // dimension and the chart view already exists.
        if (this.data != null && this.data.getNumberOfDimensions() > 0) {
            if (chart != null) {
                this.initGraph();
            }
        }
    }

    /**
     * Resets the values loaded in the Chart view to all the values from the model, removing all the filters applied
     * */
    @Override
    public void resetGraph() {
        // Clearing dimensionData makes initGraph recompute the unfiltered first-dimension sums and
        // reset the selection, sum and average. The model must be non-null here.
        this.selectedIndexArray.clear();
        this.dimensionData = null;
        this.selected = false;
        this.measurement = this.data.getMeasurements()[measurementIndex];
        this.initGraph();
    }

    /**
     * Toggles the slice at index on the first series, which must be the DonutSeries added by
     * initGraph. The legend flag is set before the toggle and is not cleared in this class.
     */
    public void selectSlice(int index) {
        selectingFromLegend = true;
        DonutSeries chartSeries = (DonutSeries) chart.getShinobiChart().getSeries().get(0);
        chartSeries.setPointSelected(!chartSeries.isPointSelected(index), index);
    }

    /**
     * Prepares a pie graph that's to be displayed on the Chart view.
     * <p>
     */
    private void initGraph() {

        this.type = PanelChartType.PanelChartTypePie;
        // Check if there are any fixed dimensions for charts binded
        if (data.allFixedDimensionsForCharts != null && data.allFixedDimensionsForCharts.size() != 0) {

            fixedDimensionId = data.allFixedDimensionsForCharts.get(0);
        } else {
            fixedDimensionId = null;
        }

        BIGraphObject bi = graphObject(this.measurementIndex);
        // Returning here leaves the previously drawn series and axes in place.
        if (bi == null) return;

        this.measurement = data.getMeasurements()[this.measurementIndex];
        this.tickMarkCache.clear();
        circle.setVisibility(View.VISIBLE);

        ShinobiChart pie = chart.getShinobiChart();
        pie.setOnTickMarkUpdateListener(null);

        // Erase any possible previous graph
        pie.setOnSeriesSelectionListener(null);

        for (Series s : pie.getSeries()) {
            pie.removeSeries(s);
        }

        // A pie has no axes, so every X and then Y axis is removed until none is returned.
        Axis a = pie.getXAxis();
        while (a != null) {
            pie.removeXAxis(a);
            a = pie.getXAxis();
        }

        a = pie.getYAxis();
        while (a != null) {
            pie.removeYAxis(a);
            a = pie.getYAxis();
        }

        ChartAdapter<String, Float> dataAdapter = new ChartAdapter<String, Float>();

        // Auto-notify is off so each add does not trigger a notification; one notify follows after
        // the adapter is filled.
        dataAdapter.setAutoNotifyDataSetChanged(false);

        // A null dimensionData means no filter is applied. A filtered dimensionData keeps the
        // existing sum and average.
        if (dimensionData == null) {
            this.dimensionData = this.getFirstDimensionSum(this.measurementIndex, "N/A", bi);
            this.selected = false;
            this.sum = bi.total;
            this.average = bi.average.floatValue();
        }

        Float minimum = null;

        // Take the absolute first value and fill the adapter
        int count = dimensionData.size();
        for (int i = 0; i < count; i++) {
            ChartValueHolder pair = dimensionData.get(i);
            if (pair != null) {
                // minimum is the absolute value of the first non-null entry, not the smallest one.
                // For example, the values -40 and 5 give 40. Zero is replaced by 0.00001 so the
                // division below never divides by a zero minimum.
                if (minimum == null) {
                    minimum = Math.abs(pair.value);
                    if (minimum == 0) {
                        minimum = (float) 0.00001;
                    }
                }


                dataAdapter.add(new DataPoint<String, Float>(pair.name, pair.value));
            }
        }

        // Each element is truncated to long before it is added. For example, 2.7 and 3.6 give 5,
        // not 6. All graph items are summed, not only the filtered dimensionData.
        long sumv = 0;

        // Calculate sum
        for (BIVisualGraphElement year : bi.grapItems()) {
            sumv += year.value.longValue();
        }

        // Update the value text
        valueText.setText(BIValueFormatter.getStringWithFormatMask(measurement.getFormatMask(), sumv));

        //Notify the adapter
        dataAdapter.notifyDataSetChanged();

        // Configure the data series.
        pieChartColors = Colors.getPieColorSchema(this.getResources().getColor(R.color.chart_line), count);

        DonutSeries pieSeries = new DonutSeries();
        pieSeries.setDataAdapter(dataAdapter);
        // Several slices can be selected at once.
        pieSeries.setGestureSelectionMode(Series.GestureSelectionMode.POINT_MULTIPLE);

        DonutSeriesStyle pieStyle = (DonutSeriesStyle) pieSeries.getStyle();

        DonutSeriesStyle pieStyleSelected = (DonutSeriesStyle) pieSeries.getSelectedStyle();

        pieStyle.setInitialRotation(0f);
        pieStyle.setLabelsShown(false);
        pieStyle.setCrustShown(false);

        Resources res = getContext().getResources();

        pieStyle.setFlavorColors(pieChartColors);
        pieStyle.setRadialEffect(PieDonutSeries.RadialEffect.FLAT);
        pieStyle.setCrustThickness(0);
        pieStyle.setCrustColors(new int[]{res.getColor(R.color.background_main), res.getColor(R.color.background_main), res.getColor(R.color.background_main), res.getColor(R.color.background_main), res.getColor(R.color.background_main), res.getColor(R.color.background_main)});

        // Configure the selected data series.
        pieStyleSelected.setFlavorColors(pieChartColors);
        pieStyleSelected.setRadialEffect(PieDonutSeries.RadialEffect.FLAT);
        pieStyleSelected.setCrustThickness(0);
        pieStyleSelected.setCrustColors(new int[]{res.getColor(R.color.background_main), res.getColor(R.color.background_main), res.getColor(R.color.background_main), res.getColor(R.color.background_main), res.getColor(R.color.background_main), res.getColor(R.color.background_main)});


        // Apply background styling
        ChartStyle style = pie.getStyle();

        style.setBackgroundColor(res.getColor(R.color.background_main));
        style.setCanvasBackgroundColor(res.getColor(R.color.background_main));
        style.setPlotAreaBackgroundColor(res.getColor(R.color.background_main));


        // Only allow selection if there are multiple values to display.
        if (dimensionData.size() > 1) {
            pie.setOnSeriesSelectionListener(this.onGraphSelectionCB);
        } else {
            pieSeries.setGestureSelectionMode(Series.GestureSelectionMode.NONE);
            pie.setOnSeriesSelectionListener(null);
        }

        // With no non-null entries, minimum falls back to 1.
        if (minimum == null) minimum = (float) 1.0;

        pie.addSeries(pieSeries);

        // percentage = 100 / |sum * minimum|. For example, a sum of 200 and a minimum of 40 give
        // 0.0125.
        setPointSelected(pie, pieSeries, 100 / Math.abs((sum * minimum)));

        pie.redrawChart();
    }

    /**
     * The guard requires the chart to already hold a non-null first series, so this runs after
     * addSeries.
     */
    private static void setPointSelected(ShinobiChart pie, DonutSeries series, float percentage) {

        if (pie != null && pie.getSeries() != null && pie.getSeries().size() > 0 && pie.getSeries().get(0) != null && series != null) {
        }
    }
}
