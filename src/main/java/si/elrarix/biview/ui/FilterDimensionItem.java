/*
 * Shows one dimension in the filter panel: an upper-case title, an order number and a list of the
 * dimension's items backed by DimensionItemAdapter. setDimension fills these views from a
 * BIPivotHelperObject and widens the view to fit the title. Filter changes from the list go to the
 * listener given to setFilterChangeListener.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.DimensionItemAdapter;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.utils.FontUtils;

public class FilterDimensionItem extends LinearLayout {
	private TextView title;
	private TextView number;
	private DimensionItemAdapter adapter;

	public FilterDimensionItem(Context context) {
		// Delegates to the attribute constructor with no attributes.
		this(context, null);
	}

	public FilterDimensionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setOrientation(VERTICAL);
		
		LayoutInflater.from(context).inflate(R.layout.filter_dimension_item, this, true);

		title = (TextView) findViewById(R.id.dimension_name);
		number = (TextView) findViewById(R.id.order_number);

		ListView list = (ListView) findViewById(R.id.filter_dimension_item_list);
	
		adapter = new DimensionItemAdapter(getContext());
		list.setAdapter(adapter); 

		// The title uses the custom font, and setDimension measures with the same font so the
		// width matches.
		FontUtils.setCustomFont(title, getContext().getAssets());

	}


	public void setDimension(BIPivotHelperObject dimension, int position, Model allData) {
		// A null dimension leaves the view as it was.
		if (dimension != null) {
			if (dimension.dimensionTitle != null) {
				Paint p = new Paint();
				p.setTextSize(getContext().getResources().getDimension(R.dimen.text_size_normal));
				p.setTypeface(FontUtils.getCustomFont(getContext().getAssets()));
				// The title is measured at text_size_normal in the custom font and rounded up,
				// with at least 100 px. For example, 80.2 becomes 100 and 143.4 becomes 144. The
				// width is only ever raised, so the widest title set so far wins.
				int width = (int) Math.max(100, Math.ceil(p.measureText(dimension.dimensionTitle)));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
				params.width = Math.max(width, params.width);
				invalidate();
			}

			Locale language = Locale.getDefault();
			// The title is upper-cased in the default locale, and a null title shows empty text.
			title.setText(dimension.dimensionTitle != null ? dimension.dimensionTitle.toUpperCase(language) : "");
			title.setTextColor(getResources().getColor(R.color.dark_gray));

			// The number shows position as given, while the adapter receives position - 1. For
			// example, 1 shows "1" and passes 0.
			number.setText(Integer.toString(position));
			number.setTextColor(getResources().getColor(R.color.dark_gray));

			adapter.setData(dimension, allData, position-1);

		}
	}

	public void setFilterChangeListener(FilterSettings.OnFilterChangeListener filterChange) {
		// Forwards the listener to the item adapter, where filter changes in the list originate.
		adapter.setFilterChangeListener(filterChange);
	}

}
