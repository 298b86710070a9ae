/*
 * A pager adapter whose page count is the number of measurements in the last non-null Model passed
 * to setData; it starts at 0.
 */
package si.elrarix.biview.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import si.elrarix.biview.classes.model.Model;

public class TableCirclePagerAdapter extends PagerAdapter{

    private int measurementCount = 0;

    public void setData(Model model){
        if(model != null){
            measurementCount = model.getNumberOfMeasurements();
        }
    }

    @Override
    public int getCount() {
        return measurementCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return false;
    }
}
