package si.elrarix.biview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.main.CubeCategory;
import si.elrarix.biview.classes.main.CubePage;

/**
 * One page per CubePage of the category. A page is a row of four cube tiles (item1..item4) that
 * the page's cubes bind themselves to; tiles without a cube stay invisible.
 */
public class CubeAdapter extends PagerAdapter {

    private Context mContext;
    private CubeCategory mCategory;

    public CubeAdapter(Context context, CubeCategory category) {
        mContext = context;
        mCategory = category;
        // A category without cubes shows one empty page, so that a cube can be dropped into it
        // (CubePage places a dropped cube in the first empty slot).
        if (category.size() == 0) {
            category.addCubePage(new CubePage(category, 0));
        }
    }

    @Override
    public int getCount() {
        return mCategory.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cube_page, container, false);
        mCategory.initCubeView(view, position, null);

        // The page index is kept so getItemPosition can find the page's CubePage again.
        view.setTag(position);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mCategory.removeCubeView(position);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A page whose CubePage is gone or flagged for refresh is rebuilt on notifyDataSetChanged;
     * every other page keeps its place.
     */
    @Override
    public int getItemPosition(Object object) {
        CubePage page = mCategory.getCubePage((Integer) ((View) object).getTag());

        if (page == null || page.getRefresh())
            return POSITION_NONE;

        return POSITION_UNCHANGED;
    }
}
