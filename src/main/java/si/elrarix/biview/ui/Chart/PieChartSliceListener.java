package si.elrarix.biview.ui.Chart;

import android.graphics.PointF;

import com.shinobicontrols.charts.PieDonutSeries;
import com.shinobicontrols.charts.PieDonutSlice;
import com.shinobicontrols.charts.ShinobiChart;

import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.model.BIValueFormatter;

/**
 * Used for updating value of the pie chart slices
 *
 */
public class PieChartSliceListener implements ShinobiChart.OnPieDonutSliceUpdateListener {
    private Measurement measurement;

    public PieChartSliceListener(Measurement measurement){
        super();
        this.measurement = measurement;
    }

    @Override
    public void onUpdateSlice(PieDonutSlice slice, PieDonutSeries<?> series) {
        // The slice value is truncated to long before masking. For example, 12.9 is formatted as
        // 12.
        String sliceValue = BIValueFormatter.maskMeasurementFloatValue((long)slice.getY(), measurement);
        slice.setLabelText(sliceValue);
        offsetLabelCenter(series, slice);
    }

    /**
     * Moves the slice label away from the center to have a better visibility
     *
     * @param series is a certain pie or donut series that the label offset will be updated
     * @param slice is a slice that will have it's label offset property updated
     */
    private void offsetLabelCenter(PieDonutSeries<?> series, PieDonutSlice slice) {
        // We get the angle of the label center, including series rotation.
        float pointAngle = slice.getCenterAngle() + series.getRotation();
        PointF pivot = new PointF(slice.getCenterX(), slice.getCenterY());

        // The label is moved 150 px from the slice center. Math.sin and Math.cos take radians. An
        // angle of 0 moves the label 150 px straight up.
        slice.getLabelCenter().x = (int) (pivot.x - (150 * Math.sin(pointAngle)));
        slice.getLabelCenter().y = (int) (pivot.y - (150 * Math.cos(pointAngle)));
    }
}
