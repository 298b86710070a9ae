package si.elrarix.biview.interfaces;

/**
 * Interface for tracking scrolling of the scroll view
 */
public interface ScrollViewScrolledInterface {
    /**
     * Method called when scroll view is scrolled. Give info about scrollY
     *
     * @param scrollY vertical scroll position
     */
    void onScroll(int scrollY);
}
