package si.elrarix.biview.ui;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.utils.FontUtils;

/**
 * View scheme:
 * SortLayout
 *      for childCount(-2) : item_sort_layout
 *          text_dimension_name
 *          text_order_number
 *          button_left
 *          button_right
 *      button_ok
 *      button_cancel
 */
public class SortLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
		View.OnDragListener {


	/**
	 * Duration in milliseconds of every arrow fade in this layout.
	 */
	private static final int ALPHA_ANIMATION_DURATION = 300;

	public interface DimensionPivotInterface {

		/**
		 * newPivot holds the dimension IDs taken from the view tags, in the order shown on screen.
		 */
		void onPivot(int[] newPivot);
		void onCancel();
	}

	/* Parameters */
	private Paint paint;
	private Paint paintButtonBackground;
	private DimensionPivotInterface listener = null;

	public void setPivotListener(DimensionPivotInterface listener) {
		this.listener = listener;
	}

	/* Constructor */
	public SortLayout(Context context) {
		this(context, null);
	}

	public SortLayout(Context context, AttributeSet attrs) {
		this(context, attrs, null, null);
	}

	/**
	 * Children are the dimension views first, then OK and Cancel; code below relies on the last
	 * two children being those buttons.
	 */
	public SortLayout(Context context, AttributeSet attrs, ArrayList<Number> dimensions, Model data) {
		super(context, attrs);

		/* Global settings for this layout */
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw by default; without this the separator lines and the button
		// background are never painted.
		setWillNotDraw(false);

		/* Create dimensions views */
		dimensionsCount = 0;
		// With null dimensions, or no unparked dimensions, no views or buttons are added and
		// dimensionsCount stays 0.
		if (dimensions != null && data.modelProperties.numberOfNotParkedDimensions() > 0) {

			dimensionsCount = data.modelProperties.numberOfNotParkedDimensions();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Each dimension view gets zero width and weight 1, so all dimension views share the
			// width equally.
			for (int i = 0; i < dimensionsCount; i++) {

				// Inflate layout
				View v = inflater.inflate(R.layout.item_sort_layout, this, false);

				// Setup and increase weight
				v.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

				// Texts
				TextView textDimension = (TextView) v.findViewById(R.id.text_dimension_name);
				textDimension.setText(data.nameOfDimensionAtDimensionIndex(i));

				TextView textNumber = (TextView) v.findViewById(R.id.text_order_number);
				textNumber.setText(Integer.toString(i+1));

				// Save dimension ID
				v.setTag(dimensions.get(i));

				// Add listeners
				v.setOnClickListener(this);
				// dimensions must hold Integer values: the tag is cast to Integer when OK is
				// pressed, and clearSelection uses it to recognise dimension views.
				v.setOnLongClickListener(this);
				// Arrow clicks reach onClick with the arrow as the view; its parent is taken as
				// the dimension view.
				v.findViewById(R.id.button_left).setOnClickListener(this);
				v.findViewById(R.id.button_right).setOnClickListener(this);

				addView(v);
			}

			// OK and cancel buttons
			inflater.inflate(R.layout.button_sort_layout, this, true);
			findViewById(R.id.button_ok).setOnClickListener(this);
			findViewById(R.id.button_cancel).setOnClickListener(this);
		}

		/* Add listeners and settings */
		setOnDragListener(this);
		// Animates the sibling shifts when a dimension view is removed and re-added during
		// reordering.
		setLayoutTransition(new LayoutTransition());

		/* Setup drawing */
		// Paint
		this.paint = new Paint();
		this.paint.setColor(context.getResources().getColor(R.color.white));

		// Paint for button background
		this.paintButtonBackground = new Paint();
		this.paintButtonBackground.setColor(context.getResources().getColor(R.color.blue));

		// Background resource
		setBackgroundResource(R.color.dimension_header_background);

		/* Set font */
		FontUtils.setCustomFont(this, context.getAssets());
	}

	/* Number of dimension views */
	private int dimensionsCount;

	/* Parameters */
	private int[] dragChildWidths;
	private View dragView;
	private int dragPreviousIndex;
	private int dragFirstIndex;

	@Override
	protected void onDraw(Canvas canvas) {

		// Widths are cached across draws and refreshed only after moves and drags; the array also
		// covers the two button children.
		if (dragChildWidths == null) dragChildWidths = calculateChildWidths(this, null);

		int tempSum = 0;
		int tempHeight = this.getHeight();
		// Lines run from a quarter to three quarters of the height, e.g. height 80 gives 20 to 60.
		int tempHeightOffset = tempHeight>>2;
		tempHeight -= tempHeightOffset;

		/* Draw lines between dimensions */
		for (int i = 0; i < dragChildWidths.length - 1; i++) {
			tempSum += dragChildWidths[i];

			if (i == dimensionsCount - 1) {

				// Draw background for Ok and Cancel buttons
				canvas.drawRect(tempSum, 0, getWidth(), getHeight(), paintButtonBackground);

				// Draw line
				canvas.drawLine(tempSum - 2, tempHeightOffset, tempSum - 2, tempHeight, paint);
				canvas.drawLine(tempSum + 2, tempHeightOffset, tempSum + 2, tempHeight, paint);
			} else {

				// Draw line
				canvas.drawLine(tempSum, tempHeightOffset, tempSum, tempHeight, paint);
			}
		}
		// Children are drawn after onDraw, so they paint over these lines and the fill.
		super.onDraw(canvas);
	}

	/* Click listeners */
	@Override
	public boolean onLongClick(View v) {
		// Clearing first leaves only the pressed view showing arrows during the drag.
		clearSelection(this);
		selectDimension(v);

		// Drag events go to this layout's OnDragListener; no clip data or local state is passed.
		v.startDrag(null, new View.DragShadowBuilder(v), true, 0);
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// Ok button
		case R.id.button_ok:
			if (listener != null) {
				// Only the first dimensionsCount children are read, in their current order, so the
				// buttons are skipped.
				int[] order = new int[dimensionsCount];
				for (int i = 0; i < dimensionsCount; i++) {
					int index = (Integer) getChildAt(i).getTag();
					order[i] = index;
				}
				listener.onPivot(order);
			}
			break;

			// Cancel button
		case R.id.button_cancel:
			if (listener != null) listener.onCancel();
			break;

			// Left arrow
		case R.id.button_left:
			// A faded arrow counts as hidden: tapping it toggles the selection instead of moving
			// the view.
			if (v.getAlpha() < 0.5f) {
				selectDimension((View) v.getParent());
			} else {
				moveViewLeft(this, (View) v.getParent());

				/* Recalculate width of children views and redraw */
				dragChildWidths = calculateChildWidths(this, dragChildWidths);
				invalidate();
			}
			break;

			// Right arrow
		case R.id.button_right:
			if (v.getAlpha() < 0.5f) {
				selectDimension((View) v.getParent());
			} else {
				moveViewRight(this, (View)v.getParent());

				/* Recalculate width of children views and redraw */
				dragChildWidths = calculateChildWidths(this, dragChildWidths);
				invalidate();
			}
			break;

			// Select dimension
		default:
			selectDimension(v);
			break;
		}
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:

			// Widths are computed here only if no draw has happened yet.
			if (dragChildWidths == null) {

				/* Recalculate width of children views and redraw */
				dragChildWidths = calculateChildWidths(this, dragChildWidths);
			}

			// -1 marks that no drag location has been seen yet.
			this.dragPreviousIndex = -1;
			this.dragFirstIndex = -1;
			break;
		case DragEvent.ACTION_DRAG_LOCATION:
			float x = event.getX();
			int index = this.getIndex(x, dragChildWidths);

			// The dragged view is whichever child lies under the first reported position.
			if (this.dragFirstIndex == -1) {

				this.dragPreviousIndex = index;
				this.dragFirstIndex = index;
				this.dragView = this.getChildAt(this.dragFirstIndex);
			}

			// Removing and re-adding moves the view into the slot under the pointer; the widths
			// array is reused while the child count is unchanged.
			if (index != this.dragPreviousIndex) {
				int count = getChildCount() - 2;
				removeView(this.dragView);
				addView(this.dragView, index);

				// Recalculate width of children views and redraw
				this.dragChildWidths = calculateChildWidths(this, this.dragChildWidths);
				invalidate();

				// Animate arrow
				if(index == 0) {

					animate(this.dragView.findViewById(R.id.button_left), "alpha", 1, 0, ALPHA_ANIMATION_DURATION);
				} else if (index == count - 1) {

					animate(this.dragView.findViewById(R.id.button_right), "alpha", 1, 0, ALPHA_ANIMATION_DURATION);
				}
				if (this.dragPreviousIndex == 0) {

					animate(this.dragView.findViewById(R.id.button_left), "alpha", 0, 1, ALPHA_ANIMATION_DURATION);
				} else if (this.dragPreviousIndex == count - 1) {

					animate(this.dragView.findViewById(R.id.button_right), "alpha", 0, 1, ALPHA_ANIMATION_DURATION);
				}
			}
			this.dragPreviousIndex = index;
			break;
		case DragEvent.ACTION_DRAG_ENDED:

			/* Recalculate width of children views and redraw */
			dragChildWidths = calculateChildWidths(this, dragChildWidths);
			invalidate();
			break;
		default:
			break;
		}
		// Returning true on ACTION_DRAG_STARTED is needed to keep receiving the later drag events.
		return true;
	}

	/* Click actions */
	/**
	 * Select dimension header and display left and right arrows for moving it around
	 * @param v
	 */
	private void selectDimension(View v) {

		// Check how many dimensions and get current index
		ViewGroup parent = (ViewGroup) v.getParent();
		// Number of dimension views; the last two children are the buttons.
		int size = parent.getChildCount() - 2;
		int index = parent.indexOfChild(v);

		// Extract arrow views
		View left = v.findViewById(R.id.button_left);
		View right = v.findViewById(R.id.button_right);

		// Clear other views' focus
		clearSelection(this);

		// Display or hide arrow views
		if (left.getAlpha() > 0.5f || right.getAlpha() > 0.5f) {
			// If either arrow shows, the tap hides both; otherwise the left arrow appears unless
			// first and the right arrow unless last.
			if (left.getAlpha() > 0.5f) animate(left, "alpha", 1, 0, ALPHA_ANIMATION_DURATION);
			if (right.getAlpha() > 0.5f) animate(right, "alpha", 1, 0, ALPHA_ANIMATION_DURATION);
		} else {
			if (index > 0) animate(left, "alpha", 0, 1, ALPHA_ANIMATION_DURATION);
			if (index < size - 1) animate(right, "alpha", 0, 1, ALPHA_ANIMATION_DURATION);
		}

	}

	/**
	 * Set invisible every selected dimensions (invisible left and right arrows)
	 * @param layout
	 */
	private static void clearSelection(ViewGroup layout) {

		int count = layout.getChildCount() - 2;
		for (int i = 0; i < count; i++) {
			// Only children tagged with an Integer are treated as dimension views.
			View c = layout.getChildAt(i);

			// Check if it's a dimension
			if (c.getTag() != null && c.getTag() instanceof Integer) {

				// Left arrow
				View v = c.findViewById(R.id.button_left);
				if (v.getAlpha() > 0.5f) animate(v, "alpha", 1, 0, ALPHA_ANIMATION_DURATION);

				// Right arrow
				v = c.findViewById(R.id.button_right);
				if (v.getAlpha() > 0.5f) animate(v, "alpha", 1, 0, ALPHA_ANIMATION_DURATION);
			}
		}
	}

	/**
	 * Animate attribute 'property' of View 'v' from 'from' to 'to' in 'time' milliseconds.
	 * @param v
	 * @param property
	 * @param from
	 * @param to
	 * @param time
	 */
	private static void animate(View v, String property, float from, float to, int time) {
		// ObjectAnimator resolves the property by name, so "alpha" drives View.setAlpha.
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, property, from, to);
		animator.setDuration(time);
		animator.start();
	}

	/**
	 * Getting index of dimension on x axe
	 *
	 * @param x
	 * @param widths
	 * @return
	 */
	private int getIndex(float x, int[] widths) {

		int i;
		int sum = 0;
		/* Calculating child position */
		for (i = 0; i < widths.length; i++) {
			sum += widths[i];

			// Take current view
			if (x < sum) {
				break;
			}
		}
		// Positions over the last dimension or beyond map to widths.length - 3, the last dimension
		// slot when the two buttons follow. Example: 3 dimensions give 5 widths and index 2, also
		// for x over OK or Cancel.
		if (i >= this.dimensionsCount - 1) {
			i = widths.length - 3;
		}
		return i;
	}

	/**
	 * Animate and move View v one index to "the left".<br>
	 * Animate right arrow view if it's the last index.
	 *
	 * @param layout LinearLayout containing the View
	 * @param v View which we want to move
	 */
	private static void moveViewLeft(ViewGroup layout, View v) {

		int count = layout.getChildCount() - 2;
		int index = layout.indexOfChild(v);

		// The first dimension cannot move left.
		if (index > 0) {

			layout.removeView(v);
			layout.addView(v, index -1);

			// Animate arrow
			if (index - 1 == 0) {

				// On reaching index 0 the left arrow fades out.
				animate(v.findViewById(R.id.button_left), "alpha", 1, 0, ALPHA_ANIMATION_DURATION);
			}
			if (index == count - 1) {

				animate(v.findViewById(R.id.button_right), "alpha", 0, 1, ALPHA_ANIMATION_DURATION);
			}
		}
	}

	/**
	 * Animate and move View v one index "to the right".<br>
	 * Animate left arrow view if it's first index.
	 * @param layout LinearLayout which contains View v
	 * @param v View which we want to move
	 */
	private static void moveViewRight(ViewGroup layout, View v) {

		int count = layout.getChildCount() - 2;
		int index = layout.indexOfChild(v);

		// count excludes the buttons, so the last dimension never swaps with OK.
		if (index < count - 1) {

			layout.removeView(v);
			layout.addView(v, index + 1);

			// Animate arrow
			if (index + 1 == count - 1) {

				// On reaching the last dimension slot the right arrow fades out.
				animate(v.findViewById(R.id.button_right), "alpha", 1, 0, ALPHA_ANIMATION_DURATION);
			}
			if (index == 0) {

				animate(v.findViewById(R.id.button_left), "alpha", 0, 1, ALPHA_ANIMATION_DURATION);
			}
		}
	}

	/**
	 * Returns widths in child order, buttons included; the passed array is reused only when its
	 * length matches the child count.
	 */
	private static int[] calculateChildWidths(ViewGroup layout, int[] widths) {

		int count = layout.getChildCount();
		if (widths == null || widths.length != count) widths = new int[count];
		for (int i = 0; i < count; i++) {
			View c = layout.getChildAt(i);
			// Store current width of each child
			widths[i] = c.getWidth();
		}
		return widths;
	}
}
