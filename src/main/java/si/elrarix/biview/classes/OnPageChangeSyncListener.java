/*
 * Syncs one ViewPager's user drags to a list of target pagers through fake drags. It also reports
 * drag start, drag end, a scaled scroll position and page changes to an OnPageChangeInterface.
 * Scroll is copied to each target in proportion to its width. Page changes are reported only by
 * the non-header listener and only for real, not fake, drags.
 */
package si.elrarix.biview.classes;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import si.elrarix.biview.interfaces.OnPageChangeInterface;

public class OnPageChangeSyncListener implements ViewPager.OnPageChangeListener {
    private ViewPager actor;
    private ArrayList<ViewPager> targets;
    private int mLastPagePosition;
    private OnPageChangeInterface onPageChangedListener;
    private int mHalfWidth = 0;
    private boolean isHeader = false;

    public OnPageChangeSyncListener(ViewPager actor, ArrayList<ViewPager> targets, OnPageChangeInterface onPageChangedListener, int halfWidth, int pagerPosition, boolean isHeader) {
        this.actor = actor;
        this.targets = targets;
        this.mHalfWidth = halfWidth;
        // Page position fixed at construction and added, in halfWidth units, to the scroll
        // reported in onPageScrolled.
        this.mLastPagePosition = pagerPosition;
        this.onPageChangedListener = onPageChangedListener;
        this.isHeader = isHeader;

        this.actor.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        if (!actor.isFakeDragging()) {
            if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                for (ViewPager target : targets) {
                    if (actor != target) {
                        target.beginFakeDrag();
                    }
                }
                // The begin and end callbacks fire after the targets' fake drags are started or
                // ended, so the listener sees the targets already in their new state.
                onPageChangedListener.onBeginFakeDrag();
            } else if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                for (ViewPager target : targets) {
                    if (actor != target) {
                        if (target.isFakeDragging()) {
                            target.endFakeDrag();
                        }
                    }
                }
                onPageChangedListener.onEndFakeDrag();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!actor.isFakeDragging()) {
            for (ViewPager target : targets) {
                if (actor != target) {
                    if (target.isFakeDragging()) {
                        // Keeps each target at the same fraction of its width as the actor; for
                        // example, actor scrollX 1200, actor width 1000 and target width 500 give
                        // 600.
                        int targetValue = actor.getScrollX() * target.getWidth() / actor.getWidth();
                        target.scrollTo(targetValue, 0);
                    }
                }
            }
            // A zero actor width is replaced by 1 for the reported value only. The reported value
            // is (lastPosition × halfWidth + scrollX) × halfWidth / width in integer math. For
            // example, position 1, halfWidth 300, scrollX 1000 and width 1000 give 390.
            int totalWidth = actor.getWidth() == 0 ? 1 : actor.getWidth();
            onPageChangedListener.onPageScrolled(((mLastPagePosition * mHalfWidth + actor.getScrollX()) * mHalfWidth) / totalWidth, 0);
        }
    }

    @Override
    public void onPageSelected(int page) {
        if (!actor.isFakeDragging()) {
            // Header listeners skip the callback so each change is reported once, by the
            // non-header pager; here the call also requires the actor not to be fake dragging.
            if (!isHeader) {
                if (onPageChangedListener != null) {
                    onPageChangedListener.onPageChanged(page);
                }
            }

            for (ViewPager target : targets) {
                if (actor != target) {
                    if (!target.isFakeDragging()) {
                        target.setCurrentItem(page);
                    }
                }
            }
        }
    }
}
