/*
 * Holds a flat list of categories and, alongside it, the same kind of categories packed into
 * CategoryPage objects; addCategory fills the last page until isFull and then starts a new one.
 * addCube looks up a category by equals and routes the cube into it, registering new categories in
 * both structures. View binding, refresh and listener setup are forwarded page by page. filter
 * builds a new holder from the filtered categories, and the iterator walks the pages, yielding
 * each page's FIRST and then SECOND category.
 */
package si.elrarix.biview.classes.main;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import si.elrarix.biview.interfaces.CategoryListener;
import si.elrarix.biview.interfaces.LoadCubeListener;
import si.elrarix.biview.utils.FontUtils;

public class DataHolder implements Iterable<CubeCategory> {

    /**
     * getCategory and listSize use categoryList; the page methods use categoryPages. Only addCube
     * adds to categoryList, while addCategory and addPage change only categoryPages, so a holder
     * built by filter has pages but an empty list.
     */
    ArrayList<CubeCategory> categoryList = new ArrayList<>();
    ArrayList<CategoryPage> categoryPages = new ArrayList<>();

    public CategoryPage getCategoryPage(int position) {
        if (isValidIndex(position)) {
            return categoryPages.get(position);
        }

        return null;
    }

    public CubeCategory getCategory(int index) {
        if (isValidListIndex(index)) {
            return categoryList.get(index);
        }

        return null;
    }

    /**
     * Only pages present at the time of the call are updated.
     */
    public void setOnCategoryListener(CategoryListener listener) {
        if (categoryPages != null) {
            for (CategoryPage p : categoryPages) {
                p.setOnCategoryListener(listener);
            }
        }
    }

    public void setOnCubeListener(LoadCubeListener listener) {
        if (categoryPages != null) {
            for (CategoryPage p : categoryPages) {
                p.setOnCubeListener(listener);
            }
        }
    }

    /**
     * Binds the page at position to root, and applies custom fonts to root even when position is
     * out of range.
     */
    public void initCategoryView(View root, int position) {
        if (isValidIndex(position)) {
            CategoryPage page = categoryPages.get(position);
            page.initCategoryView(root);
        }

        if (root != null) {
            FontUtils.setCustomFont(root, root.getContext().getAssets());
        }
    }

    public void removeCategoryView(int position) {
        if (isValidIndex(position)) {
            CategoryPage cp = categoryPages.get(position);
            if (cp != null) {
                cp.removeCategoryView();
            }
        }
    }

    /**
     * filter calls this once its new holder is built.
     */
    public void setRefresh() {
        for (CategoryPage cp : categoryPages) {
            cp.setRefresh();
        }
    }

    /**
     * The lookup uses CubeCategory.equals. A known category receives the cube on the stored
     * instance. An unknown one gets the cube first and is then appended to the list and paged.
     */
    public void addCube(Cube cube, CubeCategory category) {
        int index = categoryList.indexOf(category);
        if (index < 0) {
            category.addCube(cube);
            categoryList.add(category);
            addCategory(category);
        } else if (index < categoryList.size()) {
            CubeCategory cat = categoryList.get(index);
            cat.addCube(cube);
            // Stores back the same instance; the cube was already added through cat.
            categoryList.set(index, cat);
        }
    }

    /**
     * Creates a page when none exists, or when the last one is null or full; otherwise the
     * category joins the last page.
     */
    public void addCategory(CubeCategory category) {
        if (categoryPages.size() <= 0) {
            CategoryPage page = new CategoryPage();
            page.add(category);
            categoryPages.add(page);
        } else {
            CategoryPage last = categoryPages.get(categoryPages.size() - 1);
            if (last == null || last.isFull()) {
                CategoryPage page = new CategoryPage();
                page.add(category);
                categoryPages.add(page);
            } else {
                last.add(category);
            }
        }
    }

    /**
     * Before appending page, tops up a non-full last page with categories from it. An empty last
     * page gets page's FIRST and SECOND; a partly filled one gets SECOND, then FIRST if room
     * remains. page is appended in every case.
     */
    public void addPage(CategoryPage page) {
        if (categoryPages.size() > 0) {
            CategoryPage last = categoryPages.get(categoryPages.size() - 1);
            if (last != null && last.isFull() == false) {
                if (last.isEmpty()) {
                    last.add(page.getCategory(CategoryPage.Position.FIRST));
                    last.add(page.getCategory(CategoryPage.Position.SECOND));
                } else {
                    last.add(page.getCategory(CategoryPage.Position.SECOND));
                    if (last.isFull() == false) {
                        last.add(page.getCategory(CategoryPage.Position.FIRST));
                    }
                }
            }
        }

        categoryPages.add(page);
    }

    public boolean isValidIndex(int position) {
        return (categoryPages != null && position > -1 && position < categoryPages.size());
    }

    public boolean isValidListIndex(int poisition) {
        return (categoryList != null && poisition > -1 && poisition < categoryList.size());
    }

    /**
     * Counts pages; listSize counts entries of categoryList.
     */
    public int size() {
        return categoryPages.size();
    }

    public int listSize() {
        return categoryList.size();
    }

    /**
     * Returns the index of the first page whose contains(c) is true, or -1; for null it looks for
     * a null page entry.
     */
    public int indexOf(CubeCategory c) {
        if (categoryPages != null) {
            final int size = categoryPages.size();
            if (c == null) {
                for (int i = 0; i < size; i++) {
                    if (categoryPages.get(i) == null) {
                        return i;
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    if (categoryPages.get(i).contains(c)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Gives a position value for a category placed before the FIRST category of page index. If the
     * previous page has a SECOND category, it returns the midpoint: positions 4 and 6 give 5.0.
     * Otherwise it returns FIRST's position minus 0.5, so 4 gives 3.5. An index at or past the
     * page count gives Float.MAX_VALUE; a negative index or a page without FIRST gives 0.0.
     */
    public float getInsertCategoryPosition(int index) {
        float insertPosition = 0.0f;
        if (index > -1) {
            if (index < categoryPages.size()) {
                CategoryPage page = categoryPages.get(index);
                CubeCategory category = page.getCategory(CategoryPage.Position.FIRST);
                if (category != null) {
                    if (index - 1 > -1) {
                        CategoryPage pageBefore = categoryPages.get(index - 1);
                        CubeCategory categoryBefore = pageBefore.getCategory(CategoryPage.Position.SECOND);
                        if (categoryBefore != null) {
                            insertPosition = (category.getPosition().floatValue() + categoryBefore.getPosition().floatValue()) / 2.0f;
                            return insertPosition;
                        }
                    }

                    insertPosition = category.getPosition().floatValue() - 0.5f;
                }
            } else {
                insertPosition = Float.MAX_VALUE;
            }
        }

        return insertPosition;
    }

    /**
     * Walks this holder's pages through its iterator and drops categories whose filter returns
     * null. The survivors are packed into new pages from scratch.
     */
    public DataHolder filter(String filter) {
        DataHolder holder = new DataHolder();
        for (CubeCategory c : this) {
            CubeCategory temp = c.filter(filter);
            if (temp != null) {
                holder.addCategory(temp);
            }
        }
        holder.setRefresh();

        return holder;
    }

    @Override
    public Iterator<CubeCategory> iterator() {
        return new CategoryIterator();
    }

    /**
     * Starts at page -1, slot SECOND, so the first next moves to page 0's FIRST. From FIRST it
     * returns the same page's SECOND only when that page is full; from SECOND it moves to the next
     * non-empty page. A null or empty page ends iteration.
     */
    public class CategoryIterator implements Iterator<CubeCategory> {

        private int pagePosition = -1;
        private CategoryPage.Position position = CategoryPage.Position.SECOND;

        @Override
        public boolean hasNext() {
            boolean result = true;

            if (position == CategoryPage.Position.FIRST) {
                if (isValidIndex(pagePosition)) {
                    CategoryPage temp = categoryPages.get(pagePosition);
                    if (temp == null || temp.isFull() == false) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                if (isValidIndex(pagePosition + 1)) {
                    CategoryPage temp = categoryPages.get(pagePosition + 1);
                    if (temp == null || temp.isEmpty() == true) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }

            return result;
        }

        @Override
        public CubeCategory next() {
            if (position == CategoryPage.Position.FIRST) {
                if (isValidIndex(pagePosition)) {
                    CategoryPage temp = categoryPages.get(pagePosition);
                    if (temp != null && temp.isFull() == true) {
                        position = CategoryPage.Position.SECOND;
                        return temp.getCategory(CategoryPage.Position.SECOND);
                    }
                }
            } else {
                if (isValidIndex(pagePosition + 1)) {
                    CategoryPage temp = categoryPages.get(pagePosition + 1);
                    if (temp != null && temp.isEmpty() == false) {
                        pagePosition += 1;
                        position = CategoryPage.Position.FIRST;
                        return temp.getCategory(CategoryPage.Position.FIRST);
                    }
                }
            }

            // Returns null instead of throwing when nothing remains.
            return null;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove not supported");
        }
    }

}
