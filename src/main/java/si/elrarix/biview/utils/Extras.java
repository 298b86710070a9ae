/*
 * Defines the strings "id" and "filter" as shared key constants.
 */
package si.elrarix.biview.utils;

public class Extras {
    public static final String ID = "id";
    public static final String FILTER = "filter";
}
