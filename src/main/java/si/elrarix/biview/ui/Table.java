/*
 * Wraps a header strip, a subtitle strip, a row list and a back button from one inflated layout,
 * and hands all table state to a FactTableAdapter it creates itself. The adapter is bound to these
 * views only while this view is attached to a window and is unbound on detach, so header, scroll
 * and back-button updates reach the views only between those two calls. Data, drill-up and filter
 * calls change the adapter's model and then ask the adapter to rebuild and redraw.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.FactTableAdapter;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.model.FilterObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.interfaces.TableChangedListener;
import si.elrarix.biview.utils.FontUtils;

/**
 * View scheme:
 * LinearLayout
 *      Horizontal Scroll view
 *          id_headers (LinearLayout)
 *      ListView
 *          Back button LinearLayout
 *              TextView with back icon font
 */
public class Table extends LinearLayout {

	/* ListView of table */
	/**
	 * View containing headers of columns
	 */
	LinearLayout headers;

	/**
	 * View containing subtitles of columns
	 */
	LinearLayout subtitles;

	/**
	 * ListView containing table rows
	 */
	ListView list;

	/**
	 * Back button layout
	 */
	View back;

	/* Adapter */
	public FactTableAdapter adapter;
	private int tableWidth;

	public Table(Context context) {
		this(context, null);
	}

	public Table(Context context, AttributeSet attrs) {
		super(context, attrs);

		/* Load table layout */
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout's views as children of this view, which lets
		// the findViewById calls below find them.
		inflater.inflate(R.layout.table_layout, this, true);

		/* Set global properties */
		setGravity(Gravity.CENTER);

		/* Get controls from the inflater */
		headers = (LinearLayout) findViewById(R.id.table_headers);
		subtitles = (LinearLayout) findViewById(R.id.table_subtitles);
		list = (ListView) findViewById(R.id.table_list);
		back = findViewById(R.id.table_back);

		/* Create adapter */
		this.adapter = new FactTableAdapter(getContext()
				.getApplicationContext());
		this.tableWidth = 0;

		/* Set custom fonts */
		FontUtils.setCustomFont(back, context.getAssets());
	}

	@Override
	protected void onAttachedToWindow() {

		/* Set adapter to controls */
		adapter.setHeaderLayout(headers, subtitles);
		adapter.setBackButtonLayout(back);
		list.setOnScrollListener(this.adapter);
		list.setAdapter(this.adapter);
		adapter.notifyDataSetChanged();

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {

		/* Detach adapter from controls */
		adapter.setHeaderLayout(null, null);
		adapter.setBackButtonLayout(null);
		list.setOnScrollListener(null);

		super.onDetachedFromWindow();
	}

	public void setDataHandler(TableChangedListener handler) {
		this.adapter.setDataHandler(handler);
	}

	public void drillUp() {
		if (adapter != null && adapter.data != null) {
			// Drilling out changes the model's level, so headers are reset before the notify
			// redraws the rows.
			this.adapter.data.drillOut();
			this.adapter.resetHeaders();
			this.adapter.notifyDataSetChanged();
		}
	}

	public boolean onBackButtonPressed() {
		if (adapter != null) {
			return adapter.onBackButtonPressed();
		}
		return false;
	}

	public void setTableWidth(int width) {
		if (adapter != null) {
			this.adapter.setTableWidth(width);
		}
	}

	public void setData(Model data) {

		if (adapter != null) {
			/* Set table width */
			if (this.tableWidth > 0) {
				this.adapter.setTableWidth(this.tableWidth);
			}

			this.adapter.setData(data);
		}
	}

	public Model getData() {
		return (adapter != null) ? adapter.data : null;
	}

	public FilterObject getFilter() {
		return (adapter != null && adapter.data != null) ? adapter.data.filterObject
				: null;
	}

	public void filterDimensionItem(int dim, int item, boolean add) {
		if (adapter != null && adapter.data != null) {
			// Each filter method follows the same order: change the model's filter, increment
			// adapter.version, recompute column lengths from the filtered data, then notify so the
			// list redraws with the new lengths.
			this.adapter.data.applaySingleFilterWithDimensionID(dim, item, add);
			adapter.version++;
			this.adapter.calculateColumnLength();
			this.adapter.notifyDataSetChanged();
		}
	}

	public void filterDimensionItemByItem(DimensionItem item, boolean add) {
		if (adapter != null && adapter.data != null) {
			this.adapter.data.applaySingleFilterWithDimensionItem(item, add);
			adapter.version++;
			this.adapter.calculateColumnLength();
			this.adapter.notifyDataSetChanged();
		}
	}

	public void filterMeasurement(int dim, int item, float val1, float val2,
			boolean inclusive) {
		if (adapter != null && adapter.data != null) {
			this.adapter.data.applayRangeFilterForDimensionID(dim, item, val1,
					val2);
			adapter.version++;
			this.adapter.calculateColumnLength();
			this.adapter.notifyDataSetChanged();
		}
	}

	public void resetHeaders() {
		if (adapter != null) {
			adapter.resetHeaders();
		}
	}

}
