/*
 * Lays out the filter settings view: a row of dimension filters, one per pivot dimension, and a
 * column of FilterMeasurementItem rows, one per measurement, separated by horizontal lines.
 * setData rebuilds both containers from the Model and gives the current listener to each new item.
 * setOnFilterChangeListener passes a later listener to items already built. The nested
 * OnFilterChangeListener is the callback type the items report changes through.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.utils.FontUtils;

public class FilterSettings extends LinearLayout {
	/**
	 * FilterMeasurementItem calls onMeasurementFilter with a dimension id, the measurement's
	 * position, its normalized slider bounds and the grow flag.
	 */
	public interface OnFilterChangeListener {
		void onFilter(Integer dimensionId, Integer measurementId);

		/**
		 * Called when active dimension filter changes
		 */
		void onDimensionFilter(int dimensionIndex, int itemIndex, boolean rebuild);

		/**
		 * Called when active measurement filter changes
		 */
		void onMeasurementFilter(int dimensionId, int measurementIndex, float normalizedMinValue, float normalizedMaxValue, boolean grow);

		void onDimensionItemFilter(DimensionItem item, boolean selected);
	}

	private OnFilterChangeListener listener = null;

	private LinearLayout dimensionFilterContainer;
	private LinearLayout measurementFilterContainer;

	private FilterDimensionItem[] filterDimensionItems = null;
	private FilterMeasurementItem[] filterMeasurementItems = null;

	public FilterSettings(Context context) {
		this(context, null);
	}

	public FilterSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.filter_settings, this, true);

		dimensionFilterContainer = (LinearLayout) findViewById(R.id.dimension_filter_container);
		measurementFilterContainer = (LinearLayout) findViewById(R.id.measurement_filter_container);

		int padding = (int) context.getResources().getDimension(R.dimen.margin_large);
		setPadding(padding, padding, padding, padding);

		FontUtils.setCustomFont(this, context.getAssets());
	}

	public void setData(Model data) {
		//Check if we have sufficient data
		if (data == null || data.getNumberOfDimensions().intValue() <= 0 || data.getNumberOfMeasurements().intValue() <= 0) {
			// Returns before clearing, so with no dimensions or no measurements the previous views
			// stay in place.
			return;
		}

		//Clear the containers
		dimensionFilterContainer.removeAllViews();
		measurementFilterContainer.removeAllViews();

		//Set up layout params
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);

		// The array is sized by the total dimension count but filled only for pivot dimensions.
		// Any slots past the pivot count stay null, and setOnFilterChangeListener skips them.
		filterDimensionItems = new FilterDimensionItem[data.getNumberOfDimensions().intValue()];
		int count = data.getNumberOfPivotDimensions();
		for (int i=0 ; i < count ; i++) {
			BIPivotHelperObject dimension = data.arrayOfPivotHelpers().get(i);
			filterDimensionItems[i] = new FilterDimensionItem(getContext());
			filterDimensionItems[i].setLayoutParams(params);
			// Dimension items get a 1-based position, i+1, while the measurement items below get a
			// 0-based index.
			filterDimensionItems[i].setDimension(dimension, i+1, data);
			// The listener current at build time is passed in; a later one reaches the items
			// through setOnFilterChangeListener.
			filterDimensionItems[i].setFilterChangeListener(listener);
			dimensionFilterContainer.addView(filterDimensionItems[i]);
		}


		//Set up layout
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		filterMeasurementItems = new FilterMeasurementItem[data.getMeasurements().length];
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i=0 ; i < data.getMeasurements().length ; i++) {
			Measurement measurement = data.getMeasurements()[i];
			filterMeasurementItems[i] = new FilterMeasurementItem(getContext());
			filterMeasurementItems[i].setLayoutParams(params);
			// Each measurement item receives all of the model's dimensions, so it builds one radio
			// button per dimension.
			filterMeasurementItems[i].setMeasurement(i, measurement, data.getDimensions(), data);
			filterMeasurementItems[i].setFilterChangeListener(listener);

			// A separator goes before every measurement item except the first.
			if (i > 0) {
				View hLine = inflater.inflate(R.layout.line_horizontal_with_margins, measurementFilterContainer, false);
				measurementFilterContainer.addView(hLine);
			}
			measurementFilterContainer.addView(filterMeasurementItems[i]);
		}


	}

	public void setOnFilterChangeListener(OnFilterChangeListener listener) {
		this.listener = listener;
		// Both arrays are assigned together in setData, so one null check covers both; before any
		// setData, the listener is only stored.
		if (filterDimensionItems != null) {
			for (FilterDimensionItem item : filterDimensionItems) {
				if (item != null) {
					item.setFilterChangeListener(listener);;
				}
			}

			for (FilterMeasurementItem item : filterMeasurementItems) {
				if (item != null) {
					item.setFilterChangeListener(listener);;
				}
			}
		}
	}

}
