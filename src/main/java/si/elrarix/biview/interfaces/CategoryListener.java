/*
 * Long-click callback carrying a widget id, JSON text and a density value.
 */
package si.elrarix.biview.interfaces;

public interface CategoryListener {
    void onLongClick(long widgetID, String jsonData, float density);
}
