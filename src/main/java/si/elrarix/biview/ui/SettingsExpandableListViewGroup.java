/*
 * A vertical layout that inflates the settings group list into itself and exposes its
 * ExpandableListView as a public field. Callers attach a group adapter through setAdapter and can
 * read the measured height through getMHeight. The public flags mIsLayout and mIsMeasure start
 * false and are not changed in this class.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.SettingsExpandableListviewGroupAdapter;

public class SettingsExpandableListViewGroup extends LinearLayout {

	private Context mContext;
	public ExpandableListView mListView;
	public boolean mIsLayout=false;
	public boolean mIsMeasure=false;

	public SettingsExpandableListViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	public SettingsExpandableListViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public SettingsExpandableListViewGroup(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * r is handed to the two-argument initialize, which inflates the same layout in every case.
	 */
	public SettingsExpandableListViewGroup(Context context, ViewGroup r) {
		super(context);
		initialize(context, r);
	}

	private void initialize(Context context) {
		initialize(context, null);
	}

	private void initialize(Context context, ViewGroup r) {
		mContext = context;

    LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

		// Passing this as the root attaches the inflated views to this layout, so findViewById
		// below can find group_list.
		layoutInflater.inflate(R.layout.settings_group_list, this);
		mListView = (ExpandableListView) findViewById(R.id.group_list);
	}

	public void setAdapter(SettingsExpandableListviewGroupAdapter adapter) {
		mListView.setAdapter(adapter);
	}


	/**
	 * The measured height is only meaningful after a measure pass; it is 0 before the first one.
	 */
	public int getMHeight() {
		return this.getMeasuredHeight();
	}
}
