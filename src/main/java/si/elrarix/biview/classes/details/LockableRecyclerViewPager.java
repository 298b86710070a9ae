/*
 * RecyclerViewPager whose swiping can be locked. Move events are always reported as unhandled.
 * When unlocked they are still passed to the pager; when locked they reach it only if the pointer
 * moved downward and swipeDirection is true. Every other action goes to the pager unchanged, so
 * down and up events always arrive.
 */
package si.elrarix.biview.classes.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class LockableRecyclerViewPager extends RecyclerViewPager {

    /**
     * When true, move events are filtered by direction before they reach the pager.
     */
    private boolean swipeLocked;
    /**
     * Read only while locked; true lets downward moves through.
     */
    private boolean swipeDirection;

    public LockableRecyclerViewPager(Context context) {
        super(context);
        if (isInEditMode()) return;
    }

    public LockableRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableRecyclerViewPager(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean getSwipeLocked () {
        return  swipeLocked;
    }

    public void setSwipeLocked(boolean value) {
        swipeLocked = value;
    }

    public boolean getSwipeDirection () {
        return  swipeDirection;
    }

    public void setSwipeDirection (boolean value) {
        swipeDirection = value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_MOVE)
        {
            // Compares the oldest batched Y with the current one; Y grows downward in Android, so
            // true means the pointer moved toward the bottom. With no history the value stays
            // false, so a locked pager drops that move.
            boolean isUp = false;
            if (event.getHistorySize() > 0) {
                isUp = event.getHistoricalY(0) < event.getY();
            }

            // move events are passed on to the pager but never reported as consumed
            if (!swipeLocked) {
                super.onTouchEvent(event);
            }
            else {
                if (isUp && swipeDirection) {
                    super.onTouchEvent(event);
                }
            }
            return false;
        }
        else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_MOVE)
        {
            // Uses the same direction test as onTouchEvent, so interception follows the same lock
            // rules.
            boolean isUp = false;
            if (event.getHistorySize() > 0) {
                isUp = event.getHistoricalY(0) < event.getY();
            }

            // move events are passed on to the pager but never intercepted
            if (!swipeLocked) {
                super.onInterceptTouchEvent(event);
            }
            else {
                if (isUp && swipeDirection) {
                    super.onInterceptTouchEvent(event);
                }
            }
            return false;
        }
        else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction);
    }
}
