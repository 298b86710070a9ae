/*
 * Wraps a stored cube category row and spreads its cubes over CubePage objects: the last page
 * fills until CubePage.isFull reports true, and then a new page starts. initCategoryView binds the
 * category to one of two view slots in a CategoryPage layout. It creates a CubeAdapter for the
 * pager and colours the title, lines and indicator by type, and removeCategoryView later drops
 * those view references. Per-page view binding, listener forwarding, filtering into a new category
 * and a cube iterator that walks pages slot by slot all work on the shared cubePages list.
 * Equality and hashing use only the id.
 */
package si.elrarix.biview.classes.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.CubeAdapter;
import si.elrarix.biview.database.table.DBOCubeCategory;
import si.elrarix.biview.interfaces.CategoryListener;
import si.elrarix.biview.interfaces.LoadCubeListener;
import si.elrarix.biview.utils.FontUtils;

public class CubeCategory extends DBOCubeCategory implements Iterable<Cube> {

    /**
     * Type codes compared with getType(). Only TYPE_SERVER is treated specially here: it gets blue
     * colouring and its title ignores long clicks, while every other value is handled the same
     * way.
     */
    public static final int TYPE_SERVER = 0;
    public static final int TYPE_CUSTOM = 1;
    public static final int TYPE_FAVORITES = 2;

    /**
     * Ordered pages. A page's index in this list is the position given to its CubePage constructor
     * by addCube, and the index used by initCubeView, removeCubeView and the iterator.
     */
    ArrayList<CubePage> cubePages = new ArrayList<>();

    /**
     * Set by setOnCategoryListener and read only by the title long-click callback.
     */
    CategoryListener listener = null;

    /**
     * Replaced on every initCategoryView call and attached to vPager; removeCategoryView does not
     * clear it.
     */
    public CubeAdapter aAdapter;
    /**
     * View references are held only between initCategoryView and removeCategoryView.
     */
    private ViewPager vPager;
    private TextView vTitle;
    private View vTopLine, vBottomLine;

    public enum GrupeType {
        GrupeTypeNotEditable,
        GrupeTypeEditable
    }

    public CubeCategory(Long id) {
        super(id);
    }

    public CubeCategory(Long id, Long server_id, String title, Number type, Number position) {
        super(id, server_id, title, type, position);
    }

    public CubeCategory(Long id, Long server_id, Number categoryID, Number lock, Number position, String storeDescription, String title, Number type, List<Cube> cube, Server server) {
        super(id, server_id, categoryID, lock, position, storeDescription, title, type, cube, server);
    }

    //---------------------------------------------------------------------------------
    // View
    //---------------------------------------------------------------------------------
    public void initCategoryView(View root, CategoryPage.Position pos) {
        // A null root does nothing. Only FIRST and SECOND are matched: they pick the _1 or _2 set
        // of view ids, depending on which slot of its CategoryPage this category fills.
        if (root != null) {
            CirclePageIndicator indicator = null;
            switch (pos) {
                case FIRST:
                    vTitle = (TextView) root.findViewById(R.id.text_category_1);
                    vTopLine = root.findViewById(R.id.line_category_1_top);
                    vPager = (ViewPager) root.findViewById(R.id.pager_category_1);
                    vBottomLine = root.findViewById(R.id.line_category_1_bottom);
                    indicator = (CirclePageIndicator) root.findViewById(R.id.pager_indicator_category_1);
                    break;
                case SECOND:
                    vTitle = (TextView) root.findViewById(R.id.text_category_2);
                    vTopLine = root.findViewById(R.id.line_category_2_top);
                    vPager = (ViewPager) root.findViewById(R.id.pager_category_2);
                    vBottomLine = root.findViewById(R.id.line_category_2_bottom);
                    indicator = (CirclePageIndicator) root.findViewById(R.id.pager_indicator_category_2);
                    break;
            }

            // The adapter gets the application context, not the view's own context, and this
            // category as its data source.
            aAdapter = new CubeAdapter(root.getContext().getApplicationContext(), this);

            vPager.setAdapter(aAdapter);

            // A null title is shown as empty text.
            vTitle.setText(getTitle() != null ? getTitle() : "");

            int color;
            int colorTransparent;

            // Blue colour pair for TYPE_SERVER, orange pair for every other type; the transparent
            // variant goes to the top and bottom lines.
            switch (getType().intValue()) {
                case CubeCategory.TYPE_SERVER:
                    color = root.getResources().getColor(R.color.blue);
                    colorTransparent = root.getResources().getColor(R.color.blue_transparent);
                    break;

                default:
                    color = root.getResources().getColor(R.color.orange);
                    colorTransparent = root.getResources().getColor(R.color.orange_transparent);
                    break;
            }

            // findViewById returns null when the id is absent from the layout, so the indicator is
            // set up only when found.
            if (indicator != null) {
                indicator.setViewPager(vPager);
                indicator.setFillColor(color);
                indicator.setStrokeColor(root.getResources().getColor(R.color.total_cell_background));
            }

            vTitle.setTextColor(color);
            vTopLine.setBackgroundColor(colorTransparent);
            vBottomLine.setBackgroundColor(colorTransparent);

            // Registered here and cleared in removeCategoryView, so the title stops calling back
            // once the views are released.
            vTitle.setOnLongClickListener(onTitleLongClickCB);
        }
    }

    /**
     * Counterpart of initCategoryView: it unhooks the long-click callback first, then nulls the
     * view fields. aAdapter stays until the next init replaces it.
     */
    public void removeCategoryView() {
        if (vTitle != null) {
            vTitle.setOnLongClickListener(null);
        }

        vTitle = null;
        vBottomLine = null;
        vTopLine = null;
        vPager = null;
    }

    /**
     * Binds the CubePage at pos to root; the cube argument is not read. Custom fonts are applied
     * to root even when pos is out of range.
     */
    public void initCubeView(View root, int pos, Cube cube) {
        if (isValidIndex(pos)) {
            CubePage page = cubePages.get(pos);
            page.initCubeView(root);
        }

        if (root != null) {
            FontUtils.setCustomFont(root, root.getContext().getAssets());
        }
    }

    /**
     * Out-of-range positions are ignored.
     */
    public void removeCubeView(int pos) {
        if (isValidIndex(pos)) {
            CubePage page = cubePages.get(pos);
            page.removeCubeView();
        }
    }

    /**
     * Server categories never notify the listener; other types pass id, title and position as a
     * float. Returning false leaves the long click unconsumed.
     */
    private View.OnLongClickListener onTitleLongClickCB = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null && getType().intValue() != CubeCategory.TYPE_SERVER) {
                listener.onLongClick(getId(), getTitle(), getPosition().floatValue());
            }

            return false;
        }
    };

    public void setOnCategoryListener(CategoryListener listener) {
        this.listener = listener;
    }

    /**
     * Only pages present at the time of the call get the listener.
     */
    public void setOnCubeListener(LoadCubeListener listener) {
        if (cubePages != null) {
            for (CubePage cp : cubePages) {
                cp.setOnCubeListener(listener);
            }
        }
    }

    //---------------------------------------------------------------------------------
    // CubePage
    //---------------------------------------------------------------------------------
    public int size() {
        // Counts pages, not cubes.
        return cubePages != null ? cubePages.size() : 0;
    }

    public CubePage getCubePage(int pos) {
        if (isValidIndex(pos)) {
            return cubePages.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Adds to the last page while it has room, otherwise opens a new page whose index equals the
     * current page count. Example: with two pages and page 1 full, the cube goes into new
     * CubePage(this, 2). The empty-list branch creates page 0 first, so the last-page lookup
     * always finds a page.
     */
    public void addCube(Cube cube) {
        if (cubePages.size() <= 0) {
            cubePages.add(new CubePage(this, 0));

        }

        CubePage last = cubePages.get(cubePages.size() - 1);
        if (last.isFull() == false) {
            last.add(cube);
        } else {
            CubePage page = new CubePage(this, cubePages.size());
            page.add(cube);
            cubePages.add(page);
        }
    }

    /**
     * Appends with no fullness check; filter uses it to keep pages as CubePage.filter returns
     * them.
     */
    public void addCubePage(CubePage page) {
        cubePages.add(page);
    }

    /**
     * Returns the index of the first page whose contains(c) is true, or -1. For a null argument it
     * looks for a null page entry instead.
     */
    public int indexOf(Cube c) {
        if (cubePages != null) {
            final int size = cubePages.size();
            if (c == null) {
                for (int i = 0; i < size; i++) {
                    if (cubePages.get(i) == null) {
                        return i;
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    if (cubePages.get(i).contains(c)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Valid range is 0 to page count minus one.
     */
    public boolean isValidIndex(int pos) {
        return (cubePages != null && pos > -1 && pos < cubePages.size());
    }

    @Override
    public String toString() {
        // For example, id 7 with title Sales gives "  7: Sales", since %3d pads the id to three
        // characters.
        return String.format(Locale.US, "%3d: %s", getId(), getTitle() != null ? getTitle() : "null");
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, then adds 31; id 5 gives 5 ^
        // 0 + 31 = 36. It depends only on the id, matching equals.
        return (int) (getId() ^ (getId() >>> 32)) + 31;
    }

    @Override
    public boolean equals(Object obj) {
        // Categories are equal when their ids match under Objects.equals, whatever their titles or
        // cubes. DataHolder.addCube relies on this through ArrayList.indexOf.
        boolean result = true;

        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (obj instanceof CubeCategory == false) {
            result = false;
        } else {
            CubeCategory other = (CubeCategory) obj;
            if (!Objects.equals(getId(), other.getId())) {
                result = false;
            }
        }

        return result;
    }

    //---------------------------------------------------------------------------------
    // Filter
    //---------------------------------------------------------------------------------
    public CubeCategory filter(String filter) {
        // Builds a new category with the same id, server, title, type and position. It then keeps
        // each page for which CubePage.filter, given the new category as owner, returns non-null.
        // It returns null when no page survives, and DataHolder.filter then drops the category.
        CubeCategory category = new CubeCategory(getId(), getServer_id(), getTitle(), getType(), getPosition());
        boolean flag = false;
        for (CubePage cp : cubePages) {
            // Surviving pages are kept as returned; cubes are not repacked across pages.
            CubePage temp = cp.filter(category, filter);
            if (temp != null) {
                category.addCubePage(temp);
                flag = true;
            }
        }

        if (flag == false) {
            category = null;
        }

        return category;
    }

    //---------------------------------------------------------------------------------
    // Iterator
    //---------------------------------------------------------------------------------
    @Override
    public Iterator<Cube> iterator() {
        return new CubeIterator();
    }

    /**
     * The cursor is a page index plus the slot last returned, starting at page -1, slot FOURTH, so
     * the first step lands on page 0, slot FIRST. Within a page it moves FIRST, SECOND, THIRD,
     * FOURTH; from FOURTH it moves to the next page's FIRST. The first null cube or null page ends
     * iteration, even if later pages hold cubes.
     */
    private class CubeIterator implements Iterator<Cube> {

        private int pagePosition = -1;
        private CubePage.Position pos = CubePage.Position.FOURTH;

        public CubeIterator() {
        }

        @Override
        public boolean hasNext() {
            // Looks at the slot after pos without moving the cursor, with the same checks as next.
            boolean result = true;

            switch (pos) {
                case FIRST:
                    if (isValidIndex(pagePosition)) {
                        CubePage temp = cubePages.get(pagePosition);
                        if (temp == null || temp.getCube(CubePage.Position.SECOND) == null) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    break;
                case SECOND:
                    if (isValidIndex(pagePosition)) {
                        CubePage temp = cubePages.get(pagePosition);
                        if (temp == null || temp.getCube(CubePage.Position.THIRD) == null) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    break;
                case THIRD:
                    if (isValidIndex(pagePosition)) {
                        CubePage temp = cubePages.get(pagePosition);
                        if (temp == null || temp.getCube(CubePage.Position.FOURTH) == null) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    break;
                case FOURTH:
                    // From the last slot, only the first slot of the following page is checked.
                    if (isValidIndex(pagePosition + 1)) {
                        CubePage temp = cubePages.get(pagePosition + 1);
                        if (temp == null || temp.getCube(CubePage.Position.FIRST) == null) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    break;
            }

            return result;
        }

        @Override
        public Cube next() {
            // Returns null instead of throwing when nothing remains; the cursor moves only when a
            // cube is found.
            Cube cube = null;

            switch (pos) {
                case FIRST:
                    if (isValidIndex(pagePosition)) {
                        CubePage temp = cubePages.get(pagePosition);
                        if (temp != null) {
                            cube = temp.getCube(CubePage.Position.SECOND);
                            if (cube != null) {
                                pos = CubePage.Position.SECOND;
                                return cube;
                            }
                        }
                    }
                    break;
                case SECOND:
                    if (isValidIndex(pagePosition)) {
                        CubePage temp = cubePages.get(pagePosition);
                        if (temp != null) {
                            cube = temp.getCube(CubePage.Position.THIRD);
                            if (cube != null) {
                                pos = CubePage.Position.THIRD;
                                return cube;
                            }
                        }
                    }
                    break;
                case THIRD:
                    if (isValidIndex(pagePosition)) {
                        CubePage temp = cubePages.get(pagePosition);
                        if (temp != null) {
                            cube = temp.getCube(CubePage.Position.FOURTH);
                            if (cube != null) {
                                pos = CubePage.Position.FOURTH;
                                return cube;
                            }
                        }
                    }
                    break;
                case FOURTH:
                    if (isValidIndex(pagePosition + 1)) {
                        CubePage temp = cubePages.get(pagePosition + 1);
                        if (temp != null) {
                            cube = temp.getCube(CubePage.Position.FIRST);
                            if (cube != null) {
                                // The page index advances only here, on the step from FOURTH to
                                // the next page's FIRST.
                                pagePosition += 1;
                                pos = CubePage.Position.FIRST;
                                return cube;
                            }
                        }
                    }
                    break;
            }

            return null;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove not supported");
        }
    }

}
