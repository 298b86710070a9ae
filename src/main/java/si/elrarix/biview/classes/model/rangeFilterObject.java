/*
 * Groups the measurement ranges that apply to one dimension. The map is keyed by
 * measurementRangeObject, whose equality looks only at the id, so a new key with the same
 * measurementID finds the stored range.
 */
package si.elrarix.biview.classes.model;

import java.util.HashMap;
import java.util.Locale;

public class rangeFilterObject {

    public int dimensionID;
    public HashMap<measurementRangeObject, measurementRangeObject> measurementRangeObjects;

    public rangeFilterObject(int dimensionID){
        this.dimensionID = dimensionID;
    }

    /**
     * Creates the map on first use; reading the public field directly before this call can give
     * null.
     */
    public HashMap<measurementRangeObject, measurementRangeObject> measurementRangeObjects() {

        if(measurementRangeObjects == null){
            measurementRangeObjects = new HashMap<>();
        }

        return measurementRangeObjects;
    }

    /**
     * Produces text such as "D: 3 -> {[1, 0 <-> 50]}", with one bracket per measurement range.
     */
    public String description(){

        String string = String.format(Locale.getDefault(), "D: %d -> {", this.dimensionID);

        for (measurementRangeObject m : measurementRangeObjects().values()) {
            string = string.concat(String.format(Locale.getDefault(),"[%d, %d <-> %d]", m.measurementID, m.minValue, m.maxValue));
        }

        return string.concat("}");
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        rangeFilterObject that = (rangeFilterObject) o;

        // Identity is the dimension alone, so a set or map holds at most one filter per
        // dimensionID.
        return dimensionID == that.dimensionID;

    }

    @Override
    public int hashCode() {
        int result = dimensionID;
        result = 31 * result + dimensionID;
        return result;
    }
}
