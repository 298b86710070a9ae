/*
 * Supplies a page indicator with its page count, taken from the model's pivot dimension count, and
 * a selected or unselected icon for each index. The selected icon goes to the index last passed to
 * setCurrentItemIndex, which is 0 until it is set.
 */
package si.elrarix.biview.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.viewpagerindicator.IconPagerAdapter;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.model.Model;

public class TableIconPagerAdapter extends PagerAdapter implements IconPagerAdapter
{
    private int currentItemIndex;
    private int dimensionCount = 0;

    @Override
    public int getIconResId(int index)
    {
        // Only the stored current index gets the selected drawable; for example, with current
        // index 2, indexes 0, 1 and 3 get the unselected one.
        return (currentItemIndex == index)? R.drawable.indicator_icon_selected: R.drawable.indicator_icon_unselected;
    }

    @Override
    public int getCount()
    {
        return dimensionCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return false;
    }

    /**
     * A null model leaves the previous count unchanged rather than resetting it to zero.
     */
    public void setData(Model data)
    {
        if(data != null)
        {
            dimensionCount = data.getNumberOfPivotDimensions();
        }
    }

    /**
     * Only stores the index; the new selection appears the next time getIconResId is queried.
     */
    public void setCurrentItemIndex(int currentItemIndex)
    {
        this.currentItemIndex = currentItemIndex;
    }
}
