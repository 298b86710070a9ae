package si.elrarix.biview.ui;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import si.elrarix.biview.interfaces.ScrollViewScrolledInterface;

/**
 * NestedScrollView that reports its vertical scroll position to a ScrollViewScrolledInterface.
 */
public class LockableNestedScrollView extends NestedScrollView {

    private ScrollViewScrolledInterface mListener = null;

    public LockableNestedScrollView(Context context) {
        super(context);
    }

    public LockableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener stops the reports.
     */
    public void setScrollViewScrolledInterface(ScrollViewScrolledInterface listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the absolute scrollY, not the change.
        if (mListener != null) {
            mListener.onScroll(t);
        }
    }
}
