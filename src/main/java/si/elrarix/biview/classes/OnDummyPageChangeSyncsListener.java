/*
 * Mirrors user drags of one ViewPager, the actor, onto a header pager and a list of target pagers
 * using fake drags. A user drag start begins fake drags on the header and on every target except
 * the actor; idle ends them. While dragging, scroll offsets are scaled to the header's width and
 * passed on. Page selection is forwarded to the callback and set on every follower not currently
 * fake dragging. Every handler body is skipped while the actor is itself being fake-dragged, which
 * stops events from echoing back.
 */
package si.elrarix.biview.classes;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import si.elrarix.biview.interfaces.ViewPageChangedInterface;

public class OnDummyPageChangeSyncsListener implements ViewPager.OnPageChangeListener {
    private ViewPager actor;
    private ArrayList<ViewPager> targets;
    private ViewPageChangedInterface listener;
    private int mHalfWidth = 0;
    /**
     * Page index used to offset the targets' scroll relative to the header; callers update it
     * through setSortedIndex.
     */
    private int mSortedIdx;
    private ViewPager mHeader;

    public OnDummyPageChangeSyncsListener(ViewPager actor, ViewPager header, ArrayList<ViewPager> targets, ViewPageChangedInterface viewPageChangeListener, int halfWidth, int sortedItem) {
        this.actor = actor;
        this.targets = targets;
        this.listener = viewPageChangeListener;
        this.mHalfWidth = halfWidth;
        this.mSortedIdx = sortedItem;
        mHeader = header;

        this.actor.addOnPageChangeListener(this);
    }

    public void setSortedIndex(int sortedIdx) {
        this.mSortedIdx = sortedIdx;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!actor.isFakeDragging()) {
            // The actor's scroll is rescaled to header pixels. Targets are shifted back by
            // sortedIdx header pages. For example, actor width 1000, header width 400, scrollX
            // 1500 and sortedIdx 1 give header 600 and targets 200.
            int absoluteWidthScroll = (actor.getScrollX() * mHeader.getWidth())  / actor.getWidth();

            int diff = absoluteWidthScroll - mSortedIdx * mHeader.getWidth();

            // Followers are scrolled only while a fake drag is active, so a follower the user is
            // not driving this way is left untouched.
            if (mHeader.isFakeDragging()) {
                mHeader.scrollTo(absoluteWidthScroll, 0);
            }
            for (ViewPager target : targets) {
                if (actor != target) {
                    if (target.isFakeDragging()) {
                        target.scrollTo(diff, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected(int page) {
        // The callback hears every selection, even ones that come from the actor being
        // fake-dragged.
        if (listener != null) {
            listener.onPageChange(page);

        }
        if (!actor.isFakeDragging()) {
            if (!mHeader.isFakeDragging()) {
                mHeader.setCurrentItem(page);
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

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        if (!actor.isFakeDragging()) {
            // Fake drags are started only when a real drag begins and ended at idle, so the
            // followers stay in fake-drag mode for exactly the span of the user's gesture.
            if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                mHeader.beginFakeDrag();
                for (ViewPager target : targets) {
                    if (actor != target) {
                        target.beginFakeDrag();
                    }
                }
            } else if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                if (mHeader.isFakeDragging()) {
                    mHeader.endFakeDrag();
                }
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
