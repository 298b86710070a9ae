/*
 * Callbacks that report pie selection as an index list and legend selection as a single index.
 */
package si.elrarix.biview.interfaces;

import java.util.ArrayList;

public interface ChartPieSelectionChangeInterface {
    void onPieSelectionChange(ArrayList<Integer> selectionIndex);

    void onLegendSelectionChange(int selectionIndex);
}
