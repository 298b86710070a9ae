/*
 * Keeps the sort state of a view: one measurement sort, held as a direction and an id, and per-row
 * dimension sorts stored in a map as direction ordinals. setSortForRow steps a row to its next
 * direction, while addSortOnRow sets a direction directly. Either call records whether the last
 * sort chosen was a measurement sort. The enum converts directions to and from ordinals, text
 * codes and signed ints.
 */
package si.elrarix.biview.classes.model;

import java.util.HashMap;

import si.elrarix.biview.classes.details.Measurement;

public class BISortObject {
    /**
     * sortDictionary - Dictionary with Dimension Numbers. sorted items are as BISortObjectType
     */
    public HashMap<Integer, Number> sortDictionary = sortDictionary();
    /**
     * Starts null, so the first measurement toggle sets ascending.
     */
    public BISortObjectType measurementSortType;
    public Measurement measurement;
    public boolean isMeasurementSort;
    public int measurementID;

    public HashMap<Integer, Number> sortDictionary() {
        if (sortDictionary == null) {
            this.sortDictionary = new HashMap<>();
        }
        return this.sortDictionary;
    }

    public void setSortForRow(int row, boolean isMeasurement) {

        isMeasurementSort = isMeasurement;

        // Ascending flips to descending; descending, none or null become ascending.
        if (isMeasurement == true) {
            if (measurementSortType == BISortObjectType.BISortObjectTypeAsc) {
                measurementSortType = BISortObjectType.BISortObjectTypeDes;
            }
            else {
                measurementSortType = BISortObjectType.BISortObjectTypeAsc;
            }
            this.measurementID = row;
        }
        else {
            int directionInt = BISortObjectType.BISortObjectTypeNone.ordinal();
            Number direction = this.sortDictionary().get(row);
            if (direction != null) {
                // (d + 2) % 3 steps Asc(2) to Des(1), Des to None(0) and None to Asc, while a row
                // with no entry stores None first. The cast needs the Integer values that
                // addSortOnRow stores.
                directionInt = (((Integer)direction).intValue() + 2) % 3;
            }
            this.addSortOnRow(row, isMeasurement, BISortObjectType.fromInt(directionInt));
        }

    }

    public void addSortOnRow(int row, boolean isMeasurement, BISortObjectType direction) {
        isMeasurementSort = isMeasurement;

        if (isMeasurement == true) {
            measurementSortType = direction;
            measurementID = row;
        }
        else {
            // Stored as an Integer ordinal; a measurement sort leaves the map unchanged.
            this.sortDictionary().put(row, direction.ordinal());
        }
    }

    /**
     * The ordinals None 0, Des 1 and Asc 2 are stored in sortDictionary and cycled by
     * setSortForRow, so reordering the constants changes what stored values mean.
     */
    public enum BISortObjectType {

        BISortObjectTypeNone,
        BISortObjectTypeDes,
        BISortObjectTypeAsc;

        /**
         * Only the two D codes give descending; any other string, including null, gives ascending.
         */
        public static BISortObjectType fromString(String string) {
            if ("ANAME".equals(string) || "ADATE".equals(string)) {
                return BISortObjectType.BISortObjectTypeAsc;
            }
            else if ("DNAME".equals(string) || "DDATE".equals(string)) {
                return BISortObjectType.BISortObjectTypeDes;
            }
            else {
                return BISortObjectType.BISortObjectTypeAsc;
            }
        }

        public static BISortObjectType fromInt(int direction) {
            BISortObjectType type;
            // Any int other than 0 or 1, negatives included, gives ascending.
            switch (direction) {
                case 0:
                    type = BISortObjectType.BISortObjectTypeNone;
                    break;
                case 1:
                    type = BISortObjectType.BISortObjectTypeDes;
                    break;
                default:
                    type = BISortObjectType.BISortObjectTypeAsc;
            }
            return type;
        }

        public static int fromBISortObjectType(BISortObjectType type) {
            int result = 0;
            // A null type throws NullPointerException in the switch.
            switch (type) {
                case BISortObjectTypeAsc:
                    result = 1;
                    break;
                case BISortObjectTypeDes:
                    result = -1;
                    break;
                case BISortObjectTypeNone:
                    result = 0;
                    break;
            }
            return result;
        }

        /**
         * Reverses fromBISortObjectType; unknown ints give none, unlike fromInt, which falls back
         * to ascending.
         */
        public static BISortObjectType fromBoolean(int type) {

            BISortObjectType result;
            switch (type) {
                case 0:
                    result = BISortObjectType.BISortObjectTypeNone;
                    break;
                case -1:
                    result = BISortObjectType.BISortObjectTypeDes;
                    break;
                case 1:
                    result = BISortObjectType.BISortObjectTypeAsc;
                    break;
                default:
                    result = BISortObjectType.BISortObjectTypeNone;
            }
            return result;
        }
    }
}
