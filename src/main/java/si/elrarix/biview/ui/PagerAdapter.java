package si.elrarix.biview.ui;

/**
 * Adapter type of the app's pagers such as VerticalViewPager. The support PagerAdapter does the
 * work, including the View-based instantiateItem and destroyItem that CategoryAdapter overrides.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
