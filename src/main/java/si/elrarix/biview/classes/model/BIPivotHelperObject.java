/*
 * Pairs a dimension's display title with its index; the boxed index may be null.
 */
package si.elrarix.biview.classes.model;

public class BIPivotHelperObject {

    public String dimensionTitle;
    public Integer dimenisonIndex;

    public BIPivotHelperObject(String dimensionName, Integer dimension_index) {
        this.dimensionTitle = dimensionName;
        this.dimenisonIndex = dimension_index;
    }

}
