/*
 * Mirrors one ViewPager's user drags onto a list of target pagers through fake drags, with no
 * separate header pager. A real drag start begins fake drags on every target except the actor, and
 * idle ends them. Scroll offsets are converted using halfWidth and the sorted index before being
 * passed on. Page selection is set on the followers, and it is reported to the callback only when
 * this listener was built as a header listener.
 */
package si.elrarix.biview.classes;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import si.elrarix.biview.interfaces.ViewPageChangedInterface;

public class OnHeaderPageChangeSyncsListener implements ViewPager.OnPageChangeListener {
    private ViewPager actor;
    private ArrayList<ViewPager> targets;
    private ViewPageChangedInterface listener;
    private int mHalfWidth = 0;
    private boolean isHeader = false;
    private int mSortedIdx;

    public OnHeaderPageChangeSyncsListener(ViewPager actor, ArrayList<ViewPager> targets, ViewPageChangedInterface viewPageChangeListener, int halfWidth, int sortedItem, boolean isHeader) {
        this.actor = actor;
        this.targets = targets;
        this.listener = viewPageChangeListener;
        this.mHalfWidth = halfWidth;
        this.mSortedIdx = sortedItem;
        this.isHeader = isHeader;

        this.actor.addOnPageChangeListener(this);
    }

    public void setSortedIndex(int sortedIdx) {
        this.mSortedIdx = sortedIdx;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!actor.isFakeDragging()) {
            int diff;
            // With a sorted index above 0, the actor's scroll is offset by that many halfWidths
            // and scaled by halfWidth over the actor width. With 0, the raw scroll is passed
            // through. For example, halfWidth 500, sortedIdx 2, scrollX 1500 and width 1000 give
            // diff 500 and target scroll 250.
            if (mSortedIdx > 0) {
                diff = actor.getScrollX() - mHalfWidth * mSortedIdx;
            } else {
                diff = actor.getScrollX();
            }

            int absoluteScrollX = 0;
            if (mSortedIdx > 0) {
                absoluteScrollX = (diff * mHalfWidth) / actor.getWidth();
            } else {
                absoluteScrollX = actor.getScrollX();
            }
            for (ViewPager target : targets) {
                if (actor != target) {
                    if (target.isFakeDragging()) {
                        target.scrollTo(absoluteScrollX, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected(int page) {
        // Only the header listener reports selections, so the callback fires once per change
        // rather than once per synced pager. It is notified even while the actor is being
        // fake-dragged.
        if (isHeader) {
            if (listener != null) {
                listener.onPageChange(page);

            }
        }

        if (!actor.isFakeDragging()) {
            for (ViewPager target : targets) {
                if (actor != target) {
                    if (!target.isFakeDragging()) {
                        target.setCurrentItem(page);
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        // Nothing here runs while the actor itself is being fake-dragged, so the actor's own
        // synthetic drags never start or stop fake drags on others.
        if (!actor.isFakeDragging()) {
            if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                for (ViewPager target : targets) {
                    if (actor != target) {
                        target.beginFakeDrag();
                    }
                }
            } else if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                for (ViewPager target : targets) {
                    if (actor != target) {
                        if (target.isFakeDragging()) {
                            target.endFakeDrag();
                        }
                    }
                }
            }
        }
    }
}
