/*
 * Callbacks for left and right swipes, scrolling to a y value, and fake-drag start and end.
 */
package si.elrarix.biview.interfaces;

public interface ChartMeasurementSwipeInterface {
    void swipeLeft();

    void swipeRight();

    void scrollTo(float y);

    void beginFakeDrag(float y);

    void endFakeDrag(float velocity);
}
