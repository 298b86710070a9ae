/*
 * Lists the three modes: value, column and column average.
 */
package si.elrarix.biview.classes;

public enum MeasurementViewType {
    VALUE,

    COLUMN,

    COLUMN_AVERAGE;
}
