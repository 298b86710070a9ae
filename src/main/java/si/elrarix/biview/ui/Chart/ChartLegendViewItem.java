/*
 * A legend row that inflates the chart_legend_item layout into this LinearLayout and offers
 * setters for the category label, a formatted value and the icon colour. The icon colour is picked
 * by index from a caller-supplied colour array. It falls back to a default palette when no array
 * is set or the index lies past the array's end.
 */
package si.elrarix.biview.ui.Chart;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.Colors;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.model.BIDecimalPlacesCalculator;
import si.elrarix.biview.classes.model.BIValueFormatter;

public class ChartLegendViewItem extends LinearLayout {

    private ImageView legendIcon;
    private Guideline guideline;
    private TextView category;
    private TextView value;

    /**
     * May be null; only the four-argument constructor or setColorArray supply one.
     */
    private int[] colorArray;

    public ChartLegendViewItem(Context context) {
        super(context);
        this.InitializeView(context, null, null);
    }

    public ChartLegendViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.InitializeView(context, null, null);
    }

    public ChartLegendViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.InitializeView(context, null, null);
    }

    public ChartLegendViewItem(Context context, ViewGroup parent, int[] colorArray) {
        super(context);
        this.InitializeView(context, parent, colorArray);
    }

    /**
     * The layout is inflated with attachToRoot false and then added as this view's only child.
     * With a null parent, as in the three standard constructors, the layout root's size attributes
     * are not turned into LayoutParams.
     */
    private void InitializeView(Context context, ViewGroup parent, int[] array) {

        ConstraintLayout chartConstraintLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.chart_legend_item, parent, false);
        legendIcon = (ImageView) chartConstraintLayout.findViewById(R.id.chart_legend_icon);
        guideline = (Guideline) chartConstraintLayout.findViewById(R.id.guideline_legend);
        category = (TextView) chartConstraintLayout.findViewById(R.id.chart_legend_category);
        value = (TextView) chartConstraintLayout.findViewById(R.id.chart_legend_value);

        colorArray = array;

        this.addView(chartConstraintLayout);
    }

    public void setCategory(String categoryValue) {
        category.setText(categoryValue);
    }

    public void setValue(float nativeValue, final Measurement measurement) {

        // The float is expanded exactly into a BigDecimal and scaled by
        // BIG_DECIMAL_POINT_MULTIPLIER, because getStringWithFormatMask takes a long. longValue
        // then drops any fraction left after scaling.
        BigDecimal bigDecimal = new BigDecimal(nativeValue);

        String valueString = BIValueFormatter.getStringWithFormatMask(measurement.getFormatMask(), (bigDecimal.multiply(BIDecimalPlacesCalculator.BIG_DECIMAL_POINT_MULTIPLIER).longValue()));

        // Set value text
        value.setText(valueString);
    }

    public void setColorArray(final int[] colorArray) {
        this.colorArray = colorArray;
    }

    public void setColor(int index) {
        Drawable tempDrawable = legendIcon.getDrawable();

        // The icon's drawable must be a LayerDrawable holding a GradientDrawable layer with id
        // chart_legend_icon, or the casts throw.
        GradientDrawable drawable = (GradientDrawable) ((LayerDrawable) tempDrawable).findDrawableByLayerId(R.id.chart_legend_icon);

        // An index past the end uses the default colour for that index: with a three-colour array,
        // index 3 falls back while index 2 takes colorArray[2].
        if (colorArray == null || colorArray.length - 1 < index)
            drawable.setColor(Colors.getDefaultColorWithSelectedIndex(index));
        else
            drawable.setColor(colorArray[index]);
    }
}
