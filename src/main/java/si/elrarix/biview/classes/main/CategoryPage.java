/*
 * Groups up to two cube categories into one page, filling the first empty slot on add, and passes
 * view binding, unbinding and listener setup on to whichever slots are filled. A view must be
 * bound with initCategoryView before isViewFromObject can match it. filter builds a new page from
 * each category's own filter result and marks it with the refresh flag, which keeps
 * isViewFromObject false until getRefresh reads and clears it. Equality compares both slots, and
 * an empty slot equals only an empty slot.
 */
package si.elrarix.biview.classes.main;

import android.view.View;

import si.elrarix.biview.interfaces.CategoryListener;
import si.elrarix.biview.interfaces.LoadCubeListener;

public class CategoryPage {
    public enum Position {
        FIRST,
        SECOND
    };
    
    private CubeCategory category1 = null;
    private CubeCategory category2 = null;
    private View view = null;
    /**
     * Set by setRefresh, including on every page produced by filter, and cleared only by
     * getRefresh.
     */
    private boolean refresh = false;
    
    public void initCategoryView(View root) {
        this.view = root;
        
        if (category1 != null) {
            category1.initCategoryView(root, Position.FIRST);
        }
        
        if (category2 != null) {
            category2.initCategoryView(root, Position.SECOND);
        }
    }
    
    public void removeCategoryView() {
        if (category1 != null) {
            category1.removeCategoryView();
        }
        
        if (category2 != null) {
            category2.removeCategoryView();
        }
    }
    
    /**
     * Returns false while a refresh is pending, even for the very view this page bound, so a
     * refreshed page is not recognised as owning its old view.
     */
    public boolean isViewFromObject(View v) {
        return (view == v) && !refresh;
    }
    
    public void setOnCategoryListener(CategoryListener listener) {
        if (category1 != null) {
            category1.setOnCategoryListener(listener);
        }
        
        if (category2 != null) {
            category2.setOnCategoryListener(listener);
        }
    }
    
    public void setOnCubeListener(LoadCubeListener listener) {
        if (category1 != null) {
            category1.setOnCubeListener(listener);
        }
        
        if (category2 != null) {
            category2.setOnCubeListener(listener);
        }
    }
    
    public String getTitle() {
        return (category1 != null ? category1.toString() : "null") + " - " + (category2 != null ? category2.toString() : "null" );
    }
    
    /**
     * FIRST and any position other than SECOND resolve to the first slot.
     */
    public CubeCategory getCategory(Position position) {
        CubeCategory result;
        
        switch (position) {
        case SECOND:
            result = category2;
            break;

        default:
            result = category1;
            break;
        }
        
        return result;
    }
    
    /**
     * Read and clear: a second call right after a true result returns false.
     */
    public boolean getRefresh() {
        boolean retVal = refresh;
        refresh = false;
        return retVal;
    }
    
    public void setRefresh() {
        refresh = true;
    }
    
    public String getCategoryName(Position pos) {
        String name;
        
        switch (pos) {
        case FIRST:
            name = category1 != null ? category1.getTitle() : null;
            break;

        default:
            name = category2 != null ? category2.getTitle() : null;
            break;
        }
        
        return name;
    }
    
    public View getView() {
        return view;
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        
        if (obj != null && obj instanceof CategoryPage) {
            CategoryPage other = (CategoryPage) obj;
            
            // An empty slot matches only an empty slot.
            if ((other.category1 == null ? category1 == null : other.category1.equals(category1))
                    && (other.category2 == null ? category2 == null : other.category2.equals(category2))) {
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * A null argument gives false, so empty slots never count as containing anything.
     */
    public boolean contains(CubeCategory c) {
        return c != null && (c.equals(category1) || c.equals(category2));
    }
    
    public boolean isFull() {
        return category2 != null && category1 != null;
    }
    
    public boolean isEmpty() {
        return category1 == null && category2 == null;
    }
    
    /**
     * When both slots are taken the category is dropped without notice, so a third add leaves the
     * page unchanged.
     */
    public void add(CubeCategory category) {
        if (category1 == null) {
            category1 = category;
        } else if (category2 == null) {
            category2 = category;
        }
    }
    
    /**
     * The cube goes into the slot whose category equals the given one; if neither slot matches,
     * nothing happens.
     */
    public void add(Cube cube, CubeCategory category) {
        if (category1.equals(category)) {
            category1.addCube(cube);
        } else if (category2 != null && category2.equals(category)) {
            category2.addCube(cube);
        }
    }
    
    @Override
    public String toString() {
        return (category1 != null ? category1.toString() : "null" ) + "\n" + (category2 != null ? category2.toString() : "null" );
    }

    /**
     * Returns null when neither category keeps anything after filtering. Because add fills the
     * first empty slot, a result from only the second category ends up in the first slot of the
     * new page.
     */
    public CategoryPage filter(String filter) {
        CategoryPage page = new CategoryPage();
        CubeCategory temp;
        boolean flag = false;
        page.setRefresh();
        
        if (category1 != null) {
            temp = category1.filter(filter);
            
            if (temp != null) {
                page.add(temp);
                flag = true;
            }
        } 
        
        if (category2 != null) {
            temp = category2.filter(filter);
            
            if (temp != null) {
                page.add(temp);
                flag = true;
            }
        } 
        
        if (!flag) {
            page = null;
        }
        
        return page;
    }
    
}
