/*
 * Tracks dimension and measurement counts, plus lists of dimension indexes for the pivots and for
 * parked dimensions.
 */
package si.elrarix.biview.classes.model;

import java.util.ArrayList;
import java.util.List;

public class BIModelProperties {

    public ArrayList<Integer> pivot = new ArrayList<Integer>();
    public ArrayList<Integer> mPivot = new ArrayList<Integer>();
    public ArrayList<Integer> parkedDimensions = new ArrayList<>();
    public int numberOfDimension = 0;
    public int numberOfMeasurements = 0;

    public int numberOfDimensionsInMeasurements = 0;

    public void addParkedDimension() {
        // Appends a copy of every parked index to pivot, so calling this twice appends them twice.
        List<Integer> parkedPivotItems = addNumberToSet(parkedDimensions);
        pivot.addAll(parkedPivotItems);
    }

    public int numberOfNotParkedDimensions() {
        // Counts parked indexes as part of pivot, so the parked ones must already have been added
        // there.
        return pivot.size() - parkedDimensions.size();
    }

    private List<Integer> addNumberToSet(List set) {
        ArrayList<Integer> set_mutable = new ArrayList<Integer>();
        for (Object items : set) {
            set_mutable.add((Integer)items);
        }
        return set_mutable;
    }
}
