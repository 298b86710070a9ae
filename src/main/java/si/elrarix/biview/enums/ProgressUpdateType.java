/*
 * Four kinds of progress update, with no parsing methods.
 */
package si.elrarix.biview.enums;

public enum  ProgressUpdateType {
    MAX,
    PROGRESS,
    TITLE,
    ONLINE;
}
