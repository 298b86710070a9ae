/*
 * Plain View that draws a filled circle with three centred text blocks: the value in the middle,
 * the title above it and the percentage below. setText stores the strings, then initTexts builds
 * StaticLayouts and their offsets from the view's current size. onDraw then paints the circle and
 * the layouts at those offsets. Sizes are read when initTexts runs, so text set before the view is
 * laid out is measured against a zero size until setText is called again.
 */
package si.elrarix.biview.ui.Chart;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import si.elrarix.biview.R;
import si.elrarix.biview.utils.FontUtils;

/**
 * Circle where details about the selected element are shown.
 *
 */
public class SurfaceCircleObject extends View {
    private static final int FRAME_TIME = 25;
    private static final int ANIMATION_TIME = 2000;

    /**
     * A quarter of the view's smaller side, set in initTexts; it also sets the text wrap widths.
     */
    private int radius;

    private int height;
    private int width;

    private int centerH;
    private int centerW;

    /**
     * Top-left offsets, in view pixels, of the title, value and percentage layouts, set in
     * initTexts and used by doDraw.
     */
    private int titleH;
    private int valueH;
    private int percentH;

    private int titleW;
    private int valueW;
    private int percentW;

    /**
     * Fill colour for the circle, set to a transparent colour resource in the constructor.
     */
    private Paint paint;
    private TextPaint textPaint;
    private TextPaint textPaintSmall;

    private StaticLayout layoutTitle;
    private StaticLayout layoutValue;
    private StaticLayout layoutPercent;

    private boolean init;
    private RectF oval;

    private String value;
    private String percentage;
    private String temp;
    private String title;

    private ObjectAnimator animatorUp;
    private ObjectAnimator animatorDown;

    private long time;

    private float startY = -1;
    private float downY = -1;

    private volatile int arcAnimEndSize;
    private volatile int arcAnimStartSize;
    private volatile int arcSize;

    private volatile int arcAnimEndStart;
    private volatile int arcAnimStartStart;
    private volatile int arcStart;

    private DecelerateInterpolator interpolator;

    public SurfaceCircleObject(final Context context) {
        this(context, null);
    }

    public SurfaceCircleObject(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.transparent));
        paint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(context.getResources().getColor(R.color.dark_gray));
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_extra_large));
        textPaint.setTypeface(FontUtils.getCustomFont(context.getAssets()));

        textPaintSmall = new TextPaint();
        // The small paint copies the large paint's colour and typeface, so only the text size
        // differs.
        textPaintSmall.setColor(textPaint.getColor());
        textPaintSmall.setTextSize(context.getResources().getDimension(R.dimen.text_size_small));
        textPaintSmall.setTypeface(textPaint.getTypeface());


        textPaint.setAntiAlias(true);
        textPaintSmall.setAntiAlias(true);

        init = false;

        oval = new RectF();

        // Empty strings rather than null, so initTexts can call length() before setText has run.
        temp = "";
        value = "";
        percentage = "";
        title = "";

        time = System.currentTimeMillis();

        arcAnimEndSize = 360;
        arcAnimStartSize = 360;
        arcSize = 360;

        arcAnimEndStart = 90;
        arcAnimStartStart = 90;
        arcStart = 90;

        interpolator = new DecelerateInterpolator(2.2f);
    }

    /**
     * Draws the circle and its texts.
     */
    void doDraw(final Canvas canvas) {
        // The circle is drawn first so the texts are painted on top of it.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);

        // Move to correct position and draw static texts

        if (layoutValue != null) {
            // Each translation is undone right after drawing, so every layout is placed from the
            // canvas origin using only its own offset.
            canvas.translate(valueW, valueH);
            layoutValue.draw(canvas);
            canvas.translate(-valueW, -valueH);
        }

        if (layoutTitle != null) {
            canvas.translate(titleW, titleH);
            layoutTitle.draw(canvas);
            canvas.translate(-titleW, -titleH);
        }

        if (layoutPercent != null) {
            canvas.translate(percentW, percentH);
            layoutPercent.draw(canvas);
            canvas.translate(-percentW, -percentH);
        }


    }

    public void moveCircle(float progress) {
    }

    /**
     * Set a text that's to be drawn on the sprite.
     *
     * @param title      is a title (e.g. current pie chart selection name)
     * @param percentage is the percentage value (e.g. the percentage of the selected pie chart section)
     * @param value      is the value string (e.g. aggregated measurement on the selected pie char section)
     */
    public void setText(final String title, String percentage, String value) {
        // Null arguments become empty strings, which initTexts can lay out without checks.
        this.percentage = percentage == null ? "" : percentage;
        this.value = value == null ? "" : value;
        this.title = title == null ? "" : title;
        initTexts();
        invalidate();
    }

    /**
     * Creates the text layouts.
     * Texts are set to correctly fill the circle object's space.
     */
    public void initTexts() {
        height = this.getHeight();
        width = this.getWidth();

        // Halving by shift gives the integer centre; for a 400x600 view, centerH = 300 and centerW
        // = 200.
        centerH = height >> 1;
        centerW = width >> 1;

        // For the 400x600 example the radius is 100, so the value wraps at 160px and the title and
        // percentage at 100px.
        radius = (int) (0.25f * Math.min(height, width));

        layoutValue = new StaticLayout(value, 0, value.length() == 0 ? 0 : value.length(), textPaint, (int) (radius * 1.6), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true, TextUtils.TruncateAt.MARQUEE, 0);
        valueH = centerH - layoutValue.getHeight() / 2;
        valueW = centerW - layoutValue.getWidth() / 2;

        layoutTitle = new StaticLayout(title, 0, title.length() == 0 ? 0 : title.length(), textPaintSmall, (int) (radius * 1.0), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true, TextUtils.TruncateAt.MARQUEE, 0);
        // getLineEnd(0) is the end offset of the first line. If the title wraps past it, the title
        // is cut to that line minus three characters plus "...". For example, a 20-character title
        // whose first line ends at 12 becomes its first 9 characters and "...".
        int marqueueL = layoutTitle.getLineEnd(0);
        if (marqueueL < title.length() && marqueueL > 3) {
            temp = title.substring(0, marqueueL - 3) + "...";
            layoutTitle = new StaticLayout(temp, 0, temp.length(), textPaintSmall, (int) (radius * 1.0), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true, TextUtils.TruncateAt.MARQUEE, 0);
        }
        // The title's bottom sits the value's full height above centre, leaving a gap of half the
        // value's height above the value block.
        titleH = centerH - layoutValue.getHeight() - layoutTitle.getHeight();
        titleW = centerW - layoutTitle.getWidth() / 2;

        layoutPercent = new StaticLayout(percentage, 0, percentage.length() == 0 ? 0 : percentage.length(), textPaintSmall, (int) (radius * 1.0), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true, TextUtils.TruncateAt.MARQUEE, 0);
        // The percentage starts the value's full height below centre, which gives the same
        // half-height gap below the value block.
        percentH = centerH + layoutValue.getHeight();
        percentW = centerW - layoutPercent.getWidth() / 2;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        doDraw(canvas);
    }
}
