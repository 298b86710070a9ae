/*
 * Callbacks for scroll position and offset, page change, and fake-drag start and end.
 */
package si.elrarix.biview.interfaces;

public interface OnPageChangeInterface {
    void onPageScrolled(int position, int positionOffset);

    void onPageChanged(int position);

    void onBeginFakeDrag();

    void onEndFakeDrag();
}
