/*
 * Three billing categories, parsed from exact, case-sensitive strings or from integer codes.
 */
package si.elrarix.biview.enums;

public enum BillableType {

    FREEFORALL,
    FREE,
    PAYABLE;

    /**
     * Null yields null, but any other unmatched string, such as "free" in lower case, yields
     * PAYABLE.
     */
    static public BillableType fromString(String type) {

        BillableType toReturn;

        if (type != null) {
            switch (type) {
                case "FreeForAll":
                    toReturn = BillableType.FREEFORALL;
                    break;
                case "Free":
                    toReturn = BillableType.FREE;
                    break;
                case "Payable":
                    toReturn = BillableType.PAYABLE;
                    break;
                default:
                    toReturn = PAYABLE;
                    break;
            }
        } else {
            toReturn = null;
        }
        return toReturn;
    }

    /**
     * Codes 0 to 2 follow declaration order. Every other code, e.g. 7 or -1, falls back to PAYABLE
     * rather than null.
     */
    public static BillableType fromInt(int type) {
        switch (type) {
            case 0:
                return FREEFORALL;
            case 1:
                return FREE;
            case 2:
                return PAYABLE;
            default:
                return PAYABLE;
        }
    }
}
