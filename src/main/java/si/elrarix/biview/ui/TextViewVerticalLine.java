package si.elrarix.biview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view that paints its own background, an optional bar growing left or right from the center
 * and an optional vertical line, with the text on top.
 */
public class TextViewVerticalLine extends AppCompatTextView {

	/* Variable which determines if we have to draw column from center */
	private boolean columnPercentageFlag;

	/* Variable which determines if we have to draw a line at linePositionPercentage */
	private boolean linePositionFlag;

	/* Percentage of column, positive value if column is drawn right of center, negative otherwise */
	private float columnPercentage;

	/* Percentage of line position */
	private float linePositionPercentage;

	/* Paint for column */
	private Paint columnPaint;

	/* Paint for line */
	private Paint linePaint;

	/* Stroke width for paint of column */
	private float strokeWidth;

	/* Background color */
	private int backgroundColor;

	public TextViewVerticalLine(Context context) {
		super(context);

		this.columnPercentageFlag = false;
		this.linePositionFlag = false;
		// -1 is stored while the matching flag is false; onDraw reads these values only when the
		// flag is set.
		this.columnPercentage = -1;
		this.linePositionPercentage = -1;
		this.columnPaint = null;
		this.linePaint = null;
		this.strokeWidth = 0;
		this.backgroundColor = 0;
	}

	public TextViewVerticalLine(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.columnPercentageFlag = false;
		this.linePositionFlag = false;
		this.columnPercentage = -1;
		this.linePositionPercentage = -1;
		this.columnPaint = null;
		this.linePaint = null;
		this.strokeWidth = 0;
		this.backgroundColor = 0;
	}

	public TextViewVerticalLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.columnPercentageFlag = false;
		this.linePositionFlag = false;
		this.columnPercentage = -1;
		this.linePositionPercentage = -1;
		this.columnPaint = null;
		this.linePaint = null;
		this.strokeWidth = 0;
		this.backgroundColor = 0;
	}

	/**
	 * The real background is made transparent and the color kept for onDraw, which paints it under
	 * the bar and the line.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(0x00000000);
		this.backgroundColor = color;
	}

	/* Percentage setters */
	/**
	 * Set column percentage.<br>
	 * Column percentage is in range [-100,100] (positive if column is drawn right of center, negative otherwise).
	 *
	 * @param percent
	 */
	public void setColumnPercentage(float percent) {
		this.columnPercentageFlag = true;
		// Stored as a fraction of half the width: 50 on a 200 px view draws the bar from x 100 to
		// 150, -50 from 50 to 100.
		this.columnPercentage = percent / 100.0f;
	}
	public void setColumnPaint(Paint paint) {
		this.columnPaint = paint;
		// paint must be non-null; its stroke width is also used to pull the line inside the view
		// edges.
		this.strokeWidth = paint.getStrokeWidth();
	}

	/**
	 * Set line position percentage.<br>
	 * Line position percentage is in range [0,100].
	 *
	 * @param percent
	 */
	public void setLinePosition(float percent) {
		this.linePositionFlag = true;
		// Placed from the center like the column: 0 is the center, 100 the right edge and -100 the
		// left edge.
		this.linePositionPercentage = percent / 100;
	}

	/**
	 * Unset line position
	 */
	public void unsetLinePosition() {
		this.linePositionFlag = false;
		this.linePositionPercentage = -1;
	}

	/**
	 * Unset column percentage
	 */
	public void unsetColumnPercentage() {
		this.columnPercentageFlag = false;
		this.columnPercentage = -1;
	}

	/**
	 * Unset column percentage and set background color of whole view
	 *
	 * @param backgroundColor
	 */
	public void unsetColumnPercentage(int backgroundColor) {
		unsetColumnPercentage();
		// Calls the superclass directly, so the color becomes the real view background rather than
		// the one painted in onDraw.
		super.setBackgroundColor(backgroundColor);
	}
	public void setLinePaint(Paint paint) {
		this.linePaint = paint;
		// Anti-aliasing is turned on in the passed Paint itself, which affects every other user of
		// that object.
		this.linePaint.setAntiAlias(true);
	}

	/**
	 * The center uses integer halving: a 201 px width centers at 100.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// Get center x position on view
		float xCenter = canvas.getWidth() / 2;

		// Get height of the view
		int height = canvas.getHeight();

		// Set whole view background color
		canvas.drawColor(this.backgroundColor);

		// Draw column from center of the view with given percentages
		if (this.columnPercentageFlag) {
			// The bar leaves 20% of the height free above and below: height 50 draws from 10 to
			// 40.
			float dim = height * 0.2f;
			float p = xCenter + this.columnPercentage*xCenter;
			if (xCenter > p) {
				canvas.drawRect(p, dim, xCenter, height - dim, this.columnPaint);
			} else {
				canvas.drawRect(xCenter, dim, p, height - dim, this.columnPaint);
			}
		}

		// Draw line at percentage given
		if (this.linePositionFlag) {
			float p = xCenter + this.linePositionPercentage*xCenter;
			// A line on an edge is moved half the stroke inward so it shows in full; with no
			// column paint set the stroke width is 0 and nothing moves.
			if (p >= canvas.getWidth()) p -= (this.strokeWidth/2);
			if (p == 0) p += (this.strokeWidth/2);
			canvas.drawLine(p, 0, p, height, this.linePaint);
		}

		// Text is drawn last, over the background, bar and line.
		super.onDraw(canvas);
	}

}
