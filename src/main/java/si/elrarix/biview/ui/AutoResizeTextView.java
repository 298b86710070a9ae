package si.elrarix.biview.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

/**
 * Text view that shrinks its text size, starting from the maximum size, until the text fits the
 * view's width and height. It fits again after every change of text or size; resizeText fits it
 * at once.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /* Smallest text size in sp the text is shrunk to */
    private static final float MIN_TEXT_SIZE_SP = 8;

    /* Size in px the text starts from; 0 until setMaxTextSize or the first size from XML */
    private float mMaxTextSize;

    /* Smallest text size in px */
    private float mMinTextSize;

    /* Set while the text or size changed and the text has not been fitted since; no initializer,
       because setText in the super constructor already sets it */
    private boolean mNeedsResize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
    }

    /**
     * @param maxTextSize largest text size in px, as Resources.getDimension gives it
     */
    public void setMaxTextSize(float maxTextSize) {
        mMaxTextSize = maxTextSize;
        mNeedsResize = true;
        requestLayout();
    }

    /**
     * Callers pass sizes from Resources.getDimension, so the size is taken in px.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mNeedsResize) {
            resizeText();
        }
    }

    /**
     * Fits the text now. Before the view has a size it stays marked and is fitted on layout.
     */
    public void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight();
        // A view that wraps its height grows with the text, up to its maximum height if it has one.
        if (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = getMaxHeight() < 0 ? Integer.MAX_VALUE : getMaxHeight();
        }
        height = height == Integer.MAX_VALUE ? height : height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();

        if (width <= 0 || height <= 0 || text == null || text.length() == 0 || mMaxTextSize <= 0) {
            mNeedsResize = true;
            return;
        }

        float size = mMaxTextSize;
        while (size > mMinTextSize && !fits(text, size, width, height)) {
            size = Math.max(mMinTextSize, size - 1);
        }

        mNeedsResize = false;
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);

        if (getMaxLines() == 1) {
            return paint.measureText(text, 0, text.length()) <= width && paint.getFontMetricsInt(null) <= height;
        }

        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (getMaxLines() > 0 && layout.getLineCount() > getMaxLines()) {
            return false;
        }
        // The layout would break a word wider than the line, so such a word does not fit either.
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > width) {
                return false;
            }
        }
        return layout.getHeight() <= height;
    }
}
