package si.elrarix.biview.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils
{
    /**
     * Adds child to parent at index, clamped to [0, number of children]; a child that still has
     * a parent is removed from it first.
     */
    public static void addView(ViewGroup parent, View child, int index)
    {
	ViewParent oldParent = child.getParent();
	if (oldParent instanceof ViewGroup)
	    ((ViewGroup) oldParent).removeView(child);

	index = Math.max(0, Math.min(index, parent.getChildCount()));
	parent.addView(child, index);
    }

    /**
     * @return a view id that no other generated id uses.
     */
    public static int generateViewId()
    {
	return View.generateViewId();
    }
}
