/*
 * Pairs a dimension item's name with its sort index.
 */
package si.elrarix.biview.classes.model;

public class BIDimensionItemsSortDescriptor {

    public String dimensionItemName;
    public Number dimensionItemSortIndex;

}
