package si.elrarix.biview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.model.BIValueFormatter;

/**
 * Slider with two thumbs that select a range between an absolute minimum and maximum. The thumbs
 * are kept as normalized positions, 0 at the absolute minimum and 1 at the maximum, and are
 * labeled with their values formatted by the measurement. A change made by the user is reported
 * when the thumb is released.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        /**
         * @param grow     the selected range is wider than at the last report
         * @param filtered the selected range is narrower than the absolute range
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue, boolean grow, boolean filtered);
    }

    private enum Thumb {
        MIN, MAX
    }

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float mThumbRadius;
    private final float mLineHeight;
    private final float mTextMargin;

    private int mAbsoluteMinValue = 0;
    private int mAbsoluteMaxValue = 100;
    private float mNormalizedMinValue = 0f;
    private float mNormalizedMaxValue = 1f;

    /* Selected span at the last report, to tell whether the range grew */
    private float mReportedSpan = 1f;

    private Thumb mPressedThumb = null;
    private Measurement mMeasurement = null;
    private OnRangeSeekBarChangeListener mListener = null;

    public RangeSeekBar(Context context) {
        super(context);

        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mLineHeight = 4 * density;
        mTextMargin = 4 * density;

        mLinePaint.setColor(getResources().getColor(R.color.gray));
        mRangePaint.setColor(getResources().getColor(R.color.MainThemeColor));
        mThumbPaint.setColor(getResources().getColor(R.color.MainThemeColor));
        mTextPaint.setColor(getResources().getColor(R.color.dark_gray));
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_small));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A null listener stops the reports.
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * The measurement whose format mask labels the thumbs.
     */
    public void setMeasurement(Measurement measurement) {
        mMeasurement = measurement;
        invalidate();
    }

    /**
     * Sets the absolute range; the thumbs keep their normalized positions.
     */
    public void setMinMaxValue(int min, int max) {
        mAbsoluteMinValue = min;
        mAbsoluteMaxValue = max;
        invalidate();
    }

    /**
     * Moves the minimum thumb to the value, kept between the absolute minimum and the maximum thumb.
     * Nothing is reported.
     */
    public void setSelectedMinValue(int value) {
        if (mAbsoluteMaxValue != mAbsoluteMinValue) {
            mNormalizedMinValue = Math.max(0f, Math.min(valueToNormalized(value), mNormalizedMaxValue));
            mReportedSpan = mNormalizedMaxValue - mNormalizedMinValue;
            invalidate();
        }
    }

    /**
     * Moves the maximum thumb to the value, kept between the minimum thumb and the absolute maximum.
     * Nothing is reported.
     */
    public void setSelectedMaxValue(int value) {
        if (mAbsoluteMaxValue != mAbsoluteMinValue) {
            mNormalizedMaxValue = Math.min(1f, Math.max(valueToNormalized(value), mNormalizedMinValue));
            mReportedSpan = mNormalizedMaxValue - mNormalizedMinValue;
            invalidate();
        }
    }

    public float getNormalizedMinValue() {
        return mNormalizedMinValue;
    }

    public float getNormalizedMaxValue() {
        return mNormalizedMaxValue;
    }

    private float valueToNormalized(int value) {
        return (float) (value - mAbsoluteMinValue) / (float) (mAbsoluteMaxValue - mAbsoluteMinValue);
    }

    private int normalizedToValue(float normalized) {
        return Math.round(mAbsoluteMinValue + normalized * (mAbsoluteMaxValue - mAbsoluteMinValue));
    }

    private float normalizedToScreen(float normalized) {
        return mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius);
    }

    private float screenToNormalized(float x) {
        float width = getWidth() - 2 * mThumbRadius;
        if (width <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (x - mThumbRadius) / width));
    }

    private String label(float normalized) {
        long value = normalizedToValue(normalized);
        // The bar's values are the model's values divided by 100.
        if (mMeasurement != null) {
            return BIValueFormatter.maskMeasurementFloatValue(value * 100, mMeasurement);
        }
        return String.valueOf(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent + mTextMargin + 2 * mThumbRadius);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerY = getHeight() - mThumbRadius;
        float minX = normalizedToScreen(mNormalizedMinValue);
        float maxX = normalizedToScreen(mNormalizedMaxValue);

        // The whole line, then the selected part over it.
        canvas.drawRect(mThumbRadius, centerY - mLineHeight / 2, getWidth() - mThumbRadius, centerY + mLineHeight / 2, mLinePaint);
        canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mRangePaint);

        canvas.drawCircle(minX, centerY, mThumbRadius, mThumbPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius, mThumbPaint);

        float textY = centerY - mThumbRadius - mTextMargin - mTextPaint.getFontMetrics().descent;
        canvas.drawText(label(mNormalizedMinValue), minX, textY, mTextPaint);
        canvas.drawText(label(mNormalizedMaxValue), maxX, textY, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = pressedThumb(event.getX());
                if (mPressedThumb == null) {
                    return false;
                }
                setPressed(true);
                // The parent must not take the drag away.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    moveThumb(event.getX());
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mPressedThumb != null) {
                    moveThumb(event.getX());
                    mPressedThumb = null;
                    setPressed(false);
                    notifyChange();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != null) {
                    mPressedThumb = null;
                    setPressed(false);
                    notifyChange();
                }
                break;
        }
        return true;
    }

    /**
     * The nearer thumb within twice its radius; when both thumbs sit on one point, the one that can
     * still move in the direction of the touch.
     */
    private Thumb pressedThumb(float x) {
        float minDistance = Math.abs(x - normalizedToScreen(mNormalizedMinValue));
        float maxDistance = Math.abs(x - normalizedToScreen(mNormalizedMaxValue));
        float limit = 2 * mThumbRadius;

        if (minDistance > limit && maxDistance > limit) {
            return null;
        }
        if (minDistance == maxDistance) {
            return x < normalizedToScreen(mNormalizedMinValue) ? Thumb.MIN : Thumb.MAX;
        }
        return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
    }

    private void moveThumb(float x) {
        float normalized = screenToNormalized(x);
        if (mPressedThumb == Thumb.MIN) {
            mNormalizedMinValue = Math.min(normalized, mNormalizedMaxValue);
        } else {
            mNormalizedMaxValue = Math.max(normalized, mNormalizedMinValue);
        }
        invalidate();
    }

    private void notifyChange() {
        float span = mNormalizedMaxValue - mNormalizedMinValue;
        boolean grow = span > mReportedSpan;
        boolean filtered = mNormalizedMinValue > 0f || mNormalizedMaxValue < 1f;
        mReportedSpan = span;

        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, normalizedToValue(mNormalizedMinValue), normalizedToValue(mNormalizedMaxValue), grow, filtered);
        }
    }
}
