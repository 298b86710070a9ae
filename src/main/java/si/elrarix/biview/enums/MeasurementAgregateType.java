/*
 * Twelve measurement aggregation kinds, with parsers for integer codes and for upper-case names;
 * both parsers fall back to the Value kind instead of returning null.
 */
package si.elrarix.biview.enums;

public enum MeasurementAgregateType {

    MeasurementAgregateTypeValue,
    MeasurementAgregateTypePercentInParent,
    MeasurementAgregateTypePercentInTotal,
    MeasurementAgregateTypeHorizontalPercent,
    MeasurementAgregateTypeAverage,
    MeasurementAgregateTypeAveragePercent,
    MeasurementAgregateTypeRatio,
    MeasurementAgregateTypeDeviation,
    MeasurementAgregateTypeCount,
    MeasurementAgregateTypeAverageParent,
    MeasurementAgregateTypeMax,
    MeasurementAgregateTypeMin;

    /**
     * Codes 0 to 11 equal each constant's ordinal, and out-of-range codes give Value. The switch
     * unboxes its Integer, so a null argument throws NullPointerException.
     */
    static public MeasurementAgregateType fromInt(Integer type){
        switch (type) {
            case 0:
                return MeasurementAgregateTypeValue;
            case 1:
                return MeasurementAgregateTypePercentInParent;
            case 2:
                return MeasurementAgregateTypePercentInTotal;
            case 3:
                return MeasurementAgregateTypeHorizontalPercent;
            case 4:
                return MeasurementAgregateTypeAverage;
            case 5:
                return MeasurementAgregateTypeAveragePercent;
            case 6:
                return MeasurementAgregateTypeRatio;
            case 7:
                return MeasurementAgregateTypeDeviation;
            case 8:
                return MeasurementAgregateTypeCount;
            case 9:
                return MeasurementAgregateTypeAverageParent;
            case 10:
                return MeasurementAgregateTypeMax;
            case 11:
                return MeasurementAgregateTypeMin;
            default:
                return MeasurementAgregateTypeValue;
        }
    };

    /**
     * Matching is exact and case-sensitive. Null, "VALUE" and any unknown string, e.g. "ratio" in
     * lower case, all give Value.
     */
    static public MeasurementAgregateType fromString(String type) {
        if (type == null) {
            return MeasurementAgregateTypeValue;
        }
        switch (type) {
            case "RATIO":
                return MeasurementAgregateTypeRatio;
            case "DEVIATION":
                return MeasurementAgregateTypeDeviation;
            case "AVERAGE":
                return MeasurementAgregateTypeAverage;
            // Both spellings are accepted and map to the same parent-percent kind.
            case "PERCENTINPAIR":
            case "PERCENTINPAR":
                return MeasurementAgregateTypePercentInParent;
            case "PERCENTHOR":
                return MeasurementAgregateTypeHorizontalPercent;
            case "PERCENTAVG":
                return MeasurementAgregateTypeAveragePercent;
            case "PERCENTINTOT":
                return MeasurementAgregateTypePercentInTotal;
            case "COUNT":
                return MeasurementAgregateTypeCount;
            case "AVERAGEPARENT":
                return MeasurementAgregateTypeAverageParent;
            case "MAX":
                return MeasurementAgregateTypeMax;
            case "MIN":
                return MeasurementAgregateTypeMin;
            default:
                return MeasurementAgregateTypeValue;
        }
    }

}
