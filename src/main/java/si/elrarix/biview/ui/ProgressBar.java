/*
 * Compound progress view that inflates a layout with a title, a bar, a status line and a
 * percentage, styles the title and separator line from XML attributes, and keeps the bar and both
 * texts in step through setMax and setProgress.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import si.elrarix.biview.R;
import si.elrarix.biview.utils.FontUtils;

public class ProgressBar extends RelativeLayout {
	private TextView title;
	private TextView percentage;
	private TextView status;

	private android.widget.ProgressBar bar;

	/**
	 * -1 means not set; updateProgressText shows text only once both values are positive.
	 */
	private int progress = -1;
	private int max = -1;

	public ProgressBar(Context context) {
		this(context, null);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressBar, 0, 0);

		// Get all style attributes: line color, title color, title size, title text
		int lineColor = a.getColor(0, Color.BLACK);
		int titleColor = a.getColor(1, Color.BLACK);
		// The 20 sp default is converted to pixels here and applied with COMPLEX_UNIT_PX below, so
		// it is not scaled twice.
		float titleSize = a.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics()));
		String titleText = a.getString(3);

		a.recycle();

		// Create layout
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.table_progress_layout, this, true);

		// Get all views
		bar = (android.widget.ProgressBar) findViewById(R.id.progress_bar);
		title = (TextView) findViewById(R.id.progress_title);
		percentage = (TextView) findViewById(R.id.progress_precentage);
		status = (TextView) findViewById(R.id.progress_status);
		View line = findViewById(R.id.progress_line);

		// Initiate all views
		line.setBackgroundColor(lineColor);
		title.setTextColor(titleColor);
		title.setText(titleText);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

		FontUtils.setCustomFont(title, context.getAssets());
		FontUtils.setCustomFont(percentage, context.getAssets());
		FontUtils.setCustomFont(status, context.getAssets());
	}

	public void setMax(int max) {
		this.max = max;
		bar.setMax(max);
		updateProgressText();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		bar.setProgress(progress);
		updateProgressText();
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setTitle(int resId) {
		this.title.setText(resId);
	}

	private void updateProgressText() {
		// A progress or max of 0 or less clears both texts.
		if (max > 0 && progress > 0) {
			status.setText(String.format(Locale.UK, "%d/%d", progress, max));
			// Integer division: progress 3 with max 8 shows "3/8" and 100 * 3 / 8 = 37, so "37%".
			percentage.setText(String.format(Locale.UK, "%d%%", 100 * progress / max));
		} else {
			status.setText("");
			percentage.setText("");
		}
	}
}
