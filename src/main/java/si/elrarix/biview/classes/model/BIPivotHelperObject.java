package si.elrarix.biview.classes.model;

public class BIPivotHelperObject {

    public String dimensionTitle;
    public Number dimenisonIndex;

    public BIPivotHelperObject(String dimensionName, Number dimension_index) {
        this.dimensionTitle = dimensionName;
        this.dimenisonIndex = dimension_index;
    }

}
