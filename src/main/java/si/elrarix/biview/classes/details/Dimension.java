/*
 * Dimension type over DBODimension, plus the enums that turn stored text or numbers into type,
 * total, position and sort settings. Every string parser calls equals on the literal, so unknown
 * or null input falls back to a default instead of throwing.
 */
package si.elrarix.biview.classes.details;

import java.util.List;
import java.util.Locale;

import si.elrarix.biview.database.table.DBODimension;

public class Dimension extends DBODimension {

    public enum DimensionType {
        DimensionTypeString,
        DimensionTypeWideString,
        DimensionTypeInteger,
        DimensionTypeDate,
        DimensionTypeDateTime;

        /**
         * "INTEGER" gives DimensionTypeInteger, while null, lowercase "integer" or any other text
         * gives DimensionTypeString.
         */
        public static DimensionType fromString(String str) {
            return "INTEGER".equals(str) ? DimensionTypeInteger :
                    "STRING".equals(str) ? DimensionTypeString :
                            "WIDESTRING".equals(str) ? DimensionTypeWideString :
                                    "DATE".equals(str) ? DimensionTypeDate :
                                            "DATETIME".equals(str) ? DimensionTypeDateTime :
                                                    DimensionTypeString;
        }
    }

    public enum DimensionTotalType {
        DimensionTotalTypeNone,
        DimensionTotalTypeTop,
        DimensionTotalTypeBottom;

        /**
         * Unrecognised or null text yields DimensionTotalTypeNone.
         */
        public static DimensionTotalType fromString(String str) {
            return "NONE".equals(str) ? DimensionTotalTypeNone :
                    "TOP".equals(str) ? DimensionTotalTypeTop :
                            "BOTTOM".equals(str) ? DimensionTotalTypeBottom :
                                    DimensionTotalTypeNone;
        }
    }

    /**
     * Constant order matters: CubeItem.getParkDimension compares the stored position with
     * DimensionPositionParked.ordinal(), which is 1.
     */
    public enum DimensionPosition {
        DimensionPositionRow,
        DimensionPositionParked;

        public static DimensionPosition fromString(String str) {
            // Anything other than "PARKED", null included, means a row position.
            return "PARKED".equals(str) ? DimensionPositionParked :
                    "ROW".equals(str) ? DimensionPositionRow :
                            DimensionPositionRow;
        }
    }

    public enum DimensionSort {
        DimensionSortNameA,
        DimensionSortNameD,
        DimensionSortDateA,
        DimensionSortDateD,
        DimensionSortNaturale;

        /**
         * 0 to 3 map to the first four constants in order; any other number, including negatives,
         * gives DimensionSortNaturale, so 4 and 99 both mean natural order.
         */
        public static DimensionSort fromInt(int value) {
            switch (value) {
                case 0:
                    return DimensionSortNameA;
                case 1:
                    return DimensionSortNameD;
                case 2:
                    return DimensionSortDateA;
                case 3:
                    return DimensionSortDateD;
            }
            return DimensionSortNaturale;
        }

        /**
         * Matching is case sensitive, and unknown text means natural order.
         */
        public static DimensionSort fromString(String str) {
            return "ANAME".equals(str) ? DimensionSortNameA :
                    "DNAME".equals(str) ? DimensionSortNameD :
                            "ADATE".equals(str) ? DimensionSortDateA :
                                    "DDATE".equals(str) ? DimensionSortDateD : DimensionSortNaturale;
        }
    }

    public Dimension(Long id) {
        super(id);
    }

    public Dimension(Long id, Long dID, Long dimID, Long cubeID, String name, int position, int sort, Number total, Number type) {
        super(id, dID, dimID, cubeID, name, position, sort, total, type);
    }

    public Dimension(Long id, Long dID, Long dimID, Long cubeItemId, String name, int position, int sort, Number total, Number type, CubeItem cubeItem, List<DimensionItem> dimensionItems) {
        super(id, dID, dimID, cubeItemId, name, position, sort, total, type, cubeItem, dimensionItems);
    }

    @Override
    public String toString() {
        // Position is printed through intValue(), so a null position throws NullPointerException
        // here.
        return String.format(Locale.getDefault(), "(dID = %d, dimID = %d, name = %s, position = %d)", getdID(), getDimID(), getName(), getPosition().intValue());
    }
}
