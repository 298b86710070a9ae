package si.elrarix.biview.classes;

import android.view.GestureDetector;
import android.view.MotionEvent;

import si.elrarix.biview.interfaces.ChartMeasurementSwipeInterface;

/**
 * Gesture listener that turns horizontal swipes into swipeLeft (finger moved left, next
 * measurement) and swipeRight (finger moved right, previous measurement).
 */
public class onSwipeListener extends GestureDetector.SimpleOnGestureListener {
    /* Shortest swipe in px and slowest swipe in px per second that count */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private ChartMeasurementSwipeInterface listener;

    /**
     * Largest ratio of vertical to horizontal distance for which a swipe counts as horizontal.
     * 1 takes every swipe that is more horizontal than vertical; 0.3 only nearly flat ones.
     */
    private float ratio;

    public onSwipeListener(ChartMeasurementSwipeInterface listener) {
        this(listener, 1.0f);
    }

    public onSwipeListener(ChartMeasurementSwipeInterface listener, float ratio) {
        this.listener = listener;
        this.ratio = ratio;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A horizontal move is reported as taken, a vertical one is left to the scrolling parent.
        return e1 != null && isHorizontal(e2.getX() - e1.getX(), e2.getY() - e1.getY());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || listener == null)
            return false;

        float diffX = e2.getX() - e1.getX();
        float diffY = e2.getY() - e1.getY();

        if (isHorizontal(diffX, diffY) && Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
            if (diffX < 0)
                listener.swipeLeft();
            else
                listener.swipeRight();
            return true;
        }
        return false;
    }

    private boolean isHorizontal(float diffX, float diffY) {
        return diffX != 0 && Math.abs(diffY) <= Math.abs(diffX) * ratio;
    }
}
