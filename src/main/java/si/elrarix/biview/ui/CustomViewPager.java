/*
 * ViewPager that takes every move for paging but passes plain taps on to an attached
 * NonScrollListView. On press it keeps a copy of the down event. On release, if the finger drifted
 * less than 4 px and the press was short, it replays that down and the up into the list view, with
 * y shifted by the list's top.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomViewPager extends ViewPager {

    private NonScrollListView mListView = null;
    private MotionEvent mDownEvent = null;
    private long mDownTime;
    private float mDownPositionX = 0;
    private boolean mHasSwiped = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context, NonScrollListView mListView) {
        super(context);
        this.mListView = mListView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super still runs so the pager tracks the gesture, but only ACTION_MOVE is intercepted.
        super.onInterceptTouchEvent(ev);
        boolean onInterceptTouchEvent = false;
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE)
            onInterceptTouchEvent = true;
        return onInterceptTouchEvent;
    }

    // Taps that are not swipes are forwarded to the list view, shifted into its coordinates
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        boolean b = true;


        // mListView must be set through the constructor or setListView before the first press.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mHasSwiped = false;
            mDownTime = System.currentTimeMillis();
            if (mDownEvent != null)
                mDownEvent.recycle();
            mDownEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, event.getX(), event.getY() - mListView.getTop(), 0);
            mDownPositionX = event.getX();

        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Forwards the tap only when the press lasted less than the tap timeout plus 100 ms.
            if (!mHasSwiped && (System.currentTimeMillis() - mDownTime - 100) < ViewConfiguration.getTapTimeout()) {
                mListView.dispatchTouchEvent(mDownEvent);
                MotionEvent upEvent = MotionEvent.obtain(event);
                upEvent.setLocation(upEvent.getX(), upEvent.getY() - mListView.getTop());
                mListView.dispatchTouchEvent(upEvent);
                upEvent.recycle();
            }

            b = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Recomputed on each move from the distance to the press point: under 4 px clears the
            // flag, 4 px or more sets it. For example, pressing at 100, moving to 110 and then to
            // 102 ends as not swiped.
            if (Math.abs(event.getX() - mDownPositionX) < 4)
                mHasSwiped = false;
            else
                mHasSwiped = event.getX() != mDownPositionX;
        }

        return b;
    }

    public void setListView(NonScrollListView mListView) {
        this.mListView = mListView;
    }

}
