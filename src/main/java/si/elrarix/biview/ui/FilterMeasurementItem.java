/*
 * Builds one measurement's filter row: a title, a radio group with one button per dimension, an
 * underline that slides beneath the chosen button, and a range seek bar. setMeasurement creates
 * the buttons and clicks the first one. onClick animates the underline and the bar, then loads the
 * bar's bounds and selection for that dimension from the Model. onGlobalLayout sizes the underline
 * once, from the first button's measured width. When the bar's values change, the checked button's
 * top icon is faded to match the filtered flag and the normalized range goes to the listener, but
 * only after a dimension has been clicked.
 */
package si.elrarix.biview.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.details.Dimension;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.model.BIFilterMinMaxReturnObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.utils.FontUtils;
import si.elrarix.biview.utils.Utils;
import si.elrarix.biview.utils.ViewUtils;

public class FilterMeasurementItem extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, RangeSeekBar.OnRangeSeekBarChangeListener {
	private TextView title;
	private RadioGroup dimensionContainer;
	View dimensionLine;
	private RangeSeekBar bar;
	private FilterSettings.OnFilterChangeListener listener;
	private int measurementId;
	/**
	 * Index of the dimension last handled by onClick. It is -1 until the first click, which makes
	 * that first click animate and keeps onRangeSeekBarValuesChanged silent until then.
	 */
	private int previousDimensionIndex;
	/**
	 * Set on the first onGlobalLayout so the underline is sized only once, even if the observer
	 * fires again before it is removed.
	 */
	boolean layoutFlag;
	Model data;
	boolean filteredPrevious = false;
	private Dimension[] dimensions;
	/**
	 * Position of this measurement in the model's list. It stays -1 until setMeasurement, and
	 * onClick falls back to 0 while it is negative.
	 */
	private int measurementIndex;

	public FilterMeasurementItem(Context context) {
		this(context, null);
	}

	public FilterMeasurementItem(Context context, AttributeSet attrs){
		super(context, attrs);
		setOrientation(VERTICAL);
		listener = null;
		layoutFlag = false;
		measurementId = -1;
		previousDimensionIndex = -1;
		measurementIndex = -1;

		// Inflating with attachToRoot true puts the layout's children directly under this
		// LinearLayout, so the findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.filter_measurement_item, this, true);

		title = (TextView) findViewById(R.id.measurement_name);

		dimensionContainer = (RadioGroup) findViewById(R.id.dimensions_container);

		dimensionLine = findViewById(R.id.dimensions_line);
		// The observer removes itself in onGlobalLayout after its first run.
		getViewTreeObserver().addOnGlobalLayoutListener(this);

		ViewGroup barContainer = (ViewGroup) findViewById(R.id.bar_container);
		// The seek bar is created in code and added to the placeholder container rather than
		// declared in the layout.
		bar = new RangeSeekBar(context);
		barContainer.addView(bar);


		FontUtils.setCustomFont(title, getContext().getAssets());
	}

	public void setMeasurement(int measurementIndex, Measurement measurement, Dimension[] dimensions, Model data) {
		this.data = data;
		this.dimensions = dimensions;
		this.measurementIndex = measurementIndex;

		// With a null measurement or dimension array, the title and buttons stay unset and
		// measurementId stays -1, which blocks listener calls.
		if (measurement != null && dimensions!= null) {
			bar.setMeasurement(measurement);
			measurementId = measurement.getId().intValue();
			// The title is upper-cased with a fixed German locale, while the dimension names below
			// use the device's default locale.
			title.setText(measurement.getName() != null ? measurement.getName().toUpperCase(Locale.GERMAN) : "ERROR");
            title.setTextColor(getResources().getColor(R.color.dark_gray));

			LayoutInflater inflater = LayoutInflater.from(getContext());

			for (int i = 0 ; i < dimensions.length ; i++) {
				Dimension d = dimensions[i];
				RadioButton item = (RadioButton) inflater.inflate(R.layout.filter_measurement_item_dimension_item, dimensionContainer, false);
				// Each button needs a unique id so RadioGroup can track the checked one and
				// onRangeSeekBarValuesChanged can find it through getCheckedRadioButtonId.
				item.setId(ViewUtils.generateViewId());
				item.setText(d.getName() != null ? d.getName().toUpperCase(Locale.getDefault()) : "ERROR");
				// The transition drawable goes in the top slot, which is index 1 of the
				// getCompoundDrawables array read in onRangeSeekBarValuesChanged.
				item.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transition, 0, 0);
				int padding = (int) getContext().getResources().getDimension(R.dimen.margin_normal);
				item.setPadding(0, 0, 0, padding);
				item.setOnClickListener(this);
				// The tag carries the dimension index that onClick uses, plus the filtered state
				// that the icon transition compares against.
				item.setTag(new ButtonTag(i, false));
				FontUtils.setCustomFont(item, getContext().getAssets());

				// A vertical separator goes before every button except the first, so child 0 is
				// always a button and dimension i sits at child 2*i.
				if (i > 0) {
					View line = inflater.inflate(R.layout.line_vertical_with_margin, dimensionContainer, false);
					dimensionContainer.addView(line);
				}
				dimensionContainer.addView(item);
			}

			// Clicking the first button runs onClick with previousDimensionIndex -1, which selects
			// dimension 0 and loads its range into the bar.
			dimensionContainer.getChildAt(0).performClick();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Listeners are set again on attach because onDetachedFromWindow clears them. Every child
		// gets one, and onClick skips children that carry no tag.
		int count = dimensionContainer.getChildCount();
		for(int i=0 ; i < count ; i++) {
			dimensionContainer.getChildAt(i).setOnClickListener(this);
		}
		bar.setOnRangeSeekBarChangeListener(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		int count = dimensionContainer.getChildCount();
		for(int i=0 ; i < count ; i++) {
			dimensionContainer.getChildAt(i).setOnClickListener(null);
		}
		bar.setOnRangeSeekBarChangeListener(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void onGlobalLayout() {
		if (!layoutFlag) {
			layoutFlag = true;

			//Initial layout the dimension line
			FrameLayout.LayoutParams paramsLine = (FrameLayout.LayoutParams) dimensionLine.getLayoutParams();
			// Example: a first button 200 px wide gives an xOffset of 20, so the line is 160 px
			// wide and starts 20 px in, the same 10% inset that onClick uses.
			int width = dimensionContainer.getChildAt(0).getWidth();
			int xOffset = (int) (width * 0.1f);
			paramsLine.width = width - xOffset * 2;
			paramsLine.leftMargin = xOffset;
			dimensionLine.setLayoutParams(paramsLine);

			Utils.removeViewTreeObserver(getViewTreeObserver(), this);
		}
	}

	@Override
	public void onClick(final View v) {
		// Views without a ButtonTag are ignored.
		if (v.getTag() == null)
			return;

		ButtonTag tag = (ButtonTag) v.getTag();
		int index = tag.index;

		//If we clicked different button, animate
		if (index != previousDimensionIndex) {

			//Animate the dimension slider
			float width = v.getWidth() * 0.1f;
			// Moves the underline to the clicked button's x plus a 10% inset and, at the same
			// time, resizes it to 80% of that button's width, matching the sizing in
			// onGlobalLayout.
			ObjectAnimator animatorMove = ObjectAnimator.ofFloat(dimensionLine, "x", dimensionLine.getX(), v.getX() + width);
			ValueAnimator animatorWidth = ValueAnimator.ofInt(dimensionLine.getWidth(), (int) (v.getWidth() - 2 * width));
			animatorWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The width is applied through layout params on each frame, and the clicked
					// button's checked state is set on every frame as well.
					int val = (Integer) animation.getAnimatedValue();

					ViewGroup.LayoutParams params = dimensionLine.getLayoutParams();
					params.width = val;
					dimensionLine.setLayoutParams(params);

					((RadioButton)v).setChecked(true);
				}
			});

			animatorMove.setInterpolator(new AccelerateDecelerateInterpolator());
			animatorMove.setDuration(500);
			animatorWidth.setDuration(500);

			animatorMove.start();
			animatorWidth.start();


			//Animate the bar
			float init = bar.getX();
			float to = 0;
			// Moving to a higher index sends the bar out to x = +width and brings it back from
			// -width; moving lower does the reverse. Example: width 600, going from index 0 to 2,
			// the bar goes out to 600, then returns from -600 to its start x.
			if (previousDimensionIndex < index) {
				to = 0 + bar.getWidth();
			} else {
				to = 0 - bar.getWidth();
			};
			float barStart = (previousDimensionIndex < index) ? (0 - bar.getWidth()) : bar.getWidth();

			AnimatorSet set = new AnimatorSet();
			ObjectAnimator animatorBarMoveAway = ObjectAnimator.ofFloat(bar, "x", init, to);
			ObjectAnimator animatorBarMoveBack = ObjectAnimator.ofFloat(bar, "x", barStart, init);
			animatorBarMoveAway.setDuration(100);
			animatorBarMoveBack.setDuration(400);
			animatorBarMoveAway.setInterpolator(new AccelerateInterpolator());
			animatorBarMoveBack.setInterpolator(new AccelerateDecelerateInterpolator());

			// The 100 ms exit runs first and the 400 ms return follows, so the bar is briefly off
			// screen while its values are replaced below.
			set.playSequentially(animatorBarMoveAway, animatorBarMoveBack);
			set.start();

			// Range loading is skipped when dimensions is null or the index is past its end.
			if (dimensions != null && index < dimensions.length) {
				Dimension d = dimensions[index];

				if (measurementIndex < 0) measurementIndex = 0;
				BIFilterMinMaxReturnObject minmaxAbsolute = data.getAbsoluteMinandMaxForDimension(d.getDimID().intValue(), measurementIndex);
				// Reads the bar's current normalized thumb positions before the new bounds are
				// applied just below.
				BIFilterMinMaxReturnObject minmax = data.getMinMaxForSliderPositionOnDimensionIndex(d.getDimID().intValue(), measurementIndex, bar.getNormalizedMinValue(), bar.getNormalizedMaxValue());
				// Values are integer-divided by 100, so fractions are truncated: 12345 becomes 123
				// and -150 becomes -1. Null bounds leave the bar's previous range or selection as
				// they were.
				if (minmaxAbsolute.minValue != null && minmaxAbsolute.maxValue != null)
					bar.setMinMaxValue(minmaxAbsolute.minValue.intValue() / 100, minmaxAbsolute.maxValue.intValue() / 100);
				if (minmax.minValue != null && minmax.maxValue != null) {
					bar.setSelectedMinValue(minmax.minValue.intValue() / 100);
					bar.setSelectedMaxValue(minmax.maxValue.intValue() / 100);
				}
			}

			// Recorded last, so the direction test above compares against the previous selection.
			previousDimensionIndex = index;
		}
	}

	@Override
	public void onRangeSeekBarValuesChanged(final RangeSeekBar rangeSeekBar, int minValue, int maxValue, boolean grow, boolean filtered) {
		//Notify FilterSettings
		if (listener != null && dimensions != null && previousDimensionIndex > -1 && measurementId > -1) {
			Dimension d = dimensions[previousDimensionIndex];

			// The checked button is found by its id. If none is checked, the icon step is skipped
			// but the listener is still notified.
			RadioButton b = (RadioButton) dimensionContainer.findViewById(dimensionContainer.getCheckedRadioButtonId());

			if (b != null) {
				ButtonTag tag = b.getTag() != null ? (ButtonTag) b.getTag() : null;

				if (tag != null) {
					//Apply the transition if changed
					if (filtered && !tag.filtered) {
						((TransitionDrawable) b.getCompoundDrawables()[1]).startTransition(500);
					} else if (!filtered && tag.filtered) {
						((TransitionDrawable) b.getCompoundDrawables()[1]).reverseTransition(500);
					}

					tag.filtered = filtered;
					filteredPrevious = filtered;
				}
			}

			// Reports the dimension's id, not its index, together with the bar's normalized
			// bounds.
			listener.onMeasurementFilter(d.getDimID().intValue(),
					measurementIndex,
					bar.getNormalizedMinValue(),
					bar.getNormalizedMaxValue(),
					grow);
		}
	}

	/**
	 * Applies to later range changes; a null listener stops notifications.
	 */
	public void setFilterChangeListener(FilterSettings.OnFilterChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Per-button state stored as the view tag. It is mutable so that filtered can flip on each
	 * change.
	 */
	private static class ButtonTag {
		public int index;
		public boolean filtered;

		public ButtonTag(int index, boolean filtered) {
			this.index = index;
			this.filtered = filtered;
		}
	}
}
