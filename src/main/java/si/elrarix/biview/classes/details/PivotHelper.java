/*
 * Pairs a list of pivot helper objects with an int index, both set through the constructor or
 * setters. The default constructor leaves the list null and the index at 0.
 */
package si.elrarix.biview.classes.details;

import java.util.ArrayList;

import si.elrarix.biview.classes.model.BIPivotHelperObject;

public class PivotHelper {
    
    private ArrayList<BIPivotHelperObject> mPivotHelperObjects;
    
    private int mIndex;
    
    public PivotHelper() {
        mIndex = 0; 
    }

    /**
     * The list is stored as given and shared with the caller.
     */
    public PivotHelper(ArrayList<BIPivotHelperObject> pivotHelperObjects, int index) {
        mPivotHelperObjects = pivotHelperObjects;
        mIndex = index;
    }

    public ArrayList<BIPivotHelperObject> getPivotHelperObjects() {
        return mPivotHelperObjects;
    }

    public void setPivotHelperObjects(ArrayList<BIPivotHelperObject> pivotHelperObjects) {
        mPivotHelperObjects = pivotHelperObjects;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }
}
