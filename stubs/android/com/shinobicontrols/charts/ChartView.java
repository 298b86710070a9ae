package com.shinobicontrols.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

// Stand-in for ShinobiCharts' ChartView (com.shinobicontrols.charts, a commercial chart library that
// no package registry serves), written from this app's calls: a FrameLayout that holds and draws
// one ShinobiChart and turns touches into its gestures. A down reports onSingleTouchDown; a move
// past the touch slop starts a swipe (onSwipe from the previous to the new position each move, then
// onSwipeEnd on the up); a down held for the chart's long touch timeout reports onLongTouchDown,
// then the crosshair tracks the point under it (and follows the finger) until onLongTouchUp; any
// other up is a tap: it selects (or moves the shown crosshair), then reports onSingleTouchUp.
// Touches sent from another thread are handled on the main thread.
public class ChartView extends FrameLayout {
    private final ShinobiChart chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final int minimumFlingVelocity;
    private VelocityTracker velocityTracker;
    private PointF down;
    private PointF last;
    private boolean swiping;
    private boolean longTouched;

    private final Runnable longTouch = new Runnable() {
        @Override
        public void run() {
            PointF position = down;
            if (position == null) return;
            if (chart.gestureListener != null) chart.gestureListener.onLongTouchDown(chart, position);
            // The listener may send touches of its own; the held press stays the current one.
            removeCallbacks(longTouch);
            down = position;
            longTouched = true;
            chart.getCrosshair().trackAt(position.x);
        }
    };

    public ChartView(Context context) {
        super(context);
        setWillNotDraw(false);
        chart = new ShinobiChart(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minimumFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public ShinobiChart getShinobiChart() {
        return chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final MotionEvent copy = MotionEvent.obtain(event);
            post(new Runnable() {
                @Override
                public void run() {
                    onTouchEvent(copy);
                    copy.recycle();
                }
            });
            return true;
        }
        ShinobiChart.OnGestureListener listener = chart.gestureListener;
        PointF position = new PointF(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(longTouch);
            if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
            velocityTracker.clear();
            down = position;
            last = position;
            swiping = false;
            longTouched = false;
        }
        if (down == null) return true;
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onSingleTouchDown(chart, position);
                postDelayed(longTouch, chart.longTouchTimeout);
                break;
            case MotionEvent.ACTION_MOVE:
                if (longTouched) {
                    chart.getCrosshair().trackAt(position.x);
                    break;
                }
                if (!swiping && Math.hypot(position.x - down.x, position.y - down.y) > touchSlop) {
                    swiping = true;
                    removeCallbacks(longTouch);
                }
                if (swiping) {
                    if (listener != null) listener.onSwipe(chart, last, position);
                    last = position;
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longTouch);
                boolean wasLongTouch = longTouched;
                boolean wasSwipe = swiping;
                velocityTracker.computeCurrentVelocity(1000);
                PointF velocity = new PointF(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                down = null;
                if (wasLongTouch) {
                    if (listener != null) listener.onLongTouchUp(chart, position);
                } else if (wasSwipe) {
                    if (listener != null) listener.onSwipeEnd(chart, position,
                            Math.hypot(velocity.x, velocity.y) > minimumFlingVelocity, velocity);
                } else {
                    chart.tap(position.x, position.y);
                    if (listener != null) listener.onSingleTouchUp(chart, position);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longTouch);
                down = null;
                break;
            default:
                break;
        }
        return true;
    }
}
