/*
 * Six dash view kinds, parsed from names or integer codes; the two parsers handle unknown input
 * differently.
 */
package si.elrarix.biview.enums;

public enum DashViewType {
    TABLE,
    CHART,
    TEXT,
    PIVOTTABLE,
    MIX,
    MULTIDASHVIEW;

    /**
     * Comparison ignores case, so "chart" and "Chart" both give CHART. Null or an unmatched string
     * gives null, so callers must check the result.
     */
    static public DashViewType fromString(String type) {

        DashViewType toReturn;

        if (type != null) {
            if (type.equalsIgnoreCase("TABLE")) {
                toReturn = DashViewType.TABLE;
            } else if (type.equalsIgnoreCase("CHART")) {
                toReturn = DashViewType.CHART;
            } else if (type.equalsIgnoreCase("TEXT")) {
                toReturn = DashViewType.TEXT;
            } else if (type.equalsIgnoreCase("PIVOTTABLE")) {
                toReturn = DashViewType.PIVOTTABLE;
            } else if (type.equalsIgnoreCase("MIX")) {
                toReturn = DashViewType.MIX;
            } else if (type.equalsIgnoreCase("MULTIDASHVIEW")) {
                toReturn = DashViewType.MULTIDASHVIEW;
            } else {
                toReturn = null;
            }
        } else {
            toReturn = null;
        }
        return toReturn;
    }

    /**
     * Codes 0 to 5 follow declaration order. Any other code, e.g. 9, gives MIX rather than null.
     */
    public static DashViewType fromInt(int type) {
        switch (type) {
            case 0:
                return TABLE;
            case 1:
                return CHART;
            case 2:
                return TEXT;
            case 3:
                return PIVOTTABLE;
            case 4:
                return MIX;
            case 5:
                return MULTIDASHVIEW;
            default:
                return MIX;
        }
    }
}
