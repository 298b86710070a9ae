/*
 * Animates a view's layout width from its width at construction to a target width, requesting
 * layout each frame.
 */
package si.elrarix.biview.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that takes a view's layout width from its current width to the given width.
 */
public class ResizeWidthAnimation extends Animation {
    private View mView;
    private int mStartWidth;
    private int mWidth;

    public ResizeWidthAnimation(View view, int width) {
        mView = view;
        mWidth = width;
        // Read now, so a view not yet laid out starts from 0.
        mStartWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: 100 to 300 px at time 0.25 gives 150 px.
        mView.getLayoutParams().width = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
