/*
 * Gives a pager one page per measurement of a model, titled with that measurement's name, while
 * each page's content is an empty View. setData reads the measurement array once and does not
 * notify the pager itself.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.model.Model;

public class ChartViewPagerAdapter extends PagerAdapter {
    private Context context;
    private Measurement measurements[];
    private Model data;

    public ChartViewPagerAdapter(Context context) {
        this.context = context;
        data = null;
    }

    public void setData(Model data) {
        this.data = data;
        // measurements is replaced only for a non-null model.
        if (this.data != null) measurements = this.data.getMeasurements();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be below getCount, and the title is the name of the measurement at the
        // same index.
        Measurement m = measurements[position];
        return m.getName();
    }

    @Override
    public int getCount() {
        return measurements == null ? 0 : measurements.length;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The page is a blank View added to the container and returned as its own key.
        View v = new View(context);
        collection.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && view == object;
    }
}
