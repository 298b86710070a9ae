/*
 * Five data source kinds; fromString gives an int code and fromInt turns that code back into a
 * constant.
 */
package si.elrarix.biview.enums;

public enum SourceType {

    XLS,
    CSV,
    DROPBOX,
    JIRA,
    DATABASE;

    /**
     * Returns a code, not a constant. Exact, case-sensitive names give 0 to 4 in declaration
     * order, while null or unknown names, e.g. "csv", give 4.
     */
    public static int fromString(String value) {

        int toReturn;

        if (value != null) {
            switch (value) {
                case "XLS":
                    toReturn = 0;
                    break;
                case "CSV":
                    toReturn = 1;
                    break;
                case "DROPBOX":
                    toReturn = 2;
                    break;
                case "JIRA":
                    toReturn = 3;
                    break;
                case "DATABASE":
                    toReturn = 4;
                    break;
                default:
                    toReturn = 4;
                    break;
            }
        } else {
            toReturn = 4;
        }

        return toReturn;
    }

    /**
     * Inverse of fromString, and out-of-range codes give DATABASE. So fromInt(fromString(s)) is
     * either the constant named s or DATABASE.
     */
    public static SourceType fromInt(int value) {

        switch (value) {
            case 0:
                return XLS;
            case 1:
                return CSV;
            case 2:
                return DROPBOX;
            case 3:
                return JIRA;
            case 4:
                return DATABASE;
            default:
                return DATABASE;
        }
    }
}
