/*
 * Holds the min and max of one measurement. Two objects are equal when their measurementID
 * matches, so the object works as a map key.
 */
package si.elrarix.biview.classes.model;

public class measurementRangeObject {

    public int measurementID;
    public long maxValue;
    public long minValue;

    public measurementRangeObject(int measurementID, boolean isMin){

        this.measurementID = measurementID;

        if(isMin){
            // minValue starts high so the first smaller value replaces it; otherwise both bounds
            // start at 0.
            this.minValue = Integer.MAX_VALUE;
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        measurementRangeObject that = (measurementRangeObject) o;

        return measurementID == that.measurementID;

    }

    @Override
    public int hashCode() {
        // Depends only on measurementID, which keeps it in line with equals; the result is 32 ×
        // id.
        int result = measurementID;
        result = 31 * result + measurementID;
        return result;
    }
}
