/*
 * Callbacks for sorting a DetailTable, drilling into a BICellElement, and drilling out.
 */
package si.elrarix.biview.interfaces;

import si.elrarix.biview.classes.model.BICellElement;
import si.elrarix.biview.ui.DetailTable;

public interface NotfiyDataReloadInterface {
    void onSort(DetailTable detailTable);

    void onDrillIn(BICellElement cellElement);

    void onDrillOut();
}
