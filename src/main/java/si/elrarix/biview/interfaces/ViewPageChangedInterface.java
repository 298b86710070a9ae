package si.elrarix.biview.interfaces;

/**
 * Interface for tracking view page changes
 */
public interface ViewPageChangedInterface {
    /**
     * Method that tracks page change
     *
     * @param page current page
     */
    void onPageChange(int page);
}
