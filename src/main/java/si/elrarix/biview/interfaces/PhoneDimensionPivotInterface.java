package si.elrarix.biview.interfaces;

import java.util.ArrayList;

import si.elrarix.biview.classes.model.BIPivotHelperObject;

/**
 * Interface for tracking pivoting of a dimension
 */
public interface PhoneDimensionPivotInterface {
    /**
     * Method called when a pivot is done
     *
     * @param pivotObjects consist of all axis with hierarchy set
     * @param dimension    dimension to be pivoted
     */
    void onPivot(ArrayList<BIPivotHelperObject> pivotObjects, int dimension);

    /**
     * Method called when pivot action is canceled
     */
    void onCancel();
}
