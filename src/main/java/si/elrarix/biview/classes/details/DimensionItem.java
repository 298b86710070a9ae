/*
 * Dimension item type over DBODimensionItem with one extra in-memory flag, isFiltered, which
 * starts false and is not passed to the base constructors.
 */
package si.elrarix.biview.classes.details;

import si.elrarix.biview.database.table.DBODimensionItem;

public class DimensionItem extends DBODimensionItem {

    public boolean isFiltered = false;

    public DimensionItem(Long id) {
        super(id);
    }

    public DimensionItem(Long id, Long dimensionId, Integer dimItemId, String name, Long sortIndex) {
        super(id, dimensionId, dimItemId, name, sortIndex);
    }

    public DimensionItem(Long id, Long dimensionId, Integer dimItemId, String name, Long sortIndex, Dimension dimension) {
        super(id, dimensionId, dimItemId, name, sortIndex, dimension);
    }
}
