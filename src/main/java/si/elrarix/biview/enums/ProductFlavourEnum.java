/*
 * Four product flavours, chosen from an identifier string.
 */
package si.elrarix.biview.enums;

public enum ProductFlavourEnum {

    BIVIEW,
    GLOBAL_REPORTING,
    STOOTS,
    SIXT;

    /**
     * Only exact matches count, and unknown identifiers give BIVIEW. A null identifier throws
     * NullPointerException from the String switch.
     */
    public static ProductFlavourEnum fromString(String identifier) {
        switch (identifier) {
            case "si.biview.result":
                return ProductFlavourEnum.BIVIEW;
            case "globalreporting":
                return ProductFlavourEnum.GLOBAL_REPORTING;
            case "stoots":
                return ProductFlavourEnum.STOOTS;
            case "sixt":
                return ProductFlavourEnum.SIXT;
            default:
                return ProductFlavourEnum.BIVIEW;
        }
    }
}
