package si.elrarix.biview.interfaces;

/**
 * Interface for handling backbutton press in fragment
 */
public interface OnBackPressedListener {
    /**
     * Method called when button back is clicked
     */
    void doBack();
}
