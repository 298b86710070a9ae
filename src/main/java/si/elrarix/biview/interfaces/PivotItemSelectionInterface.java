/*
 * One callback that reports a dimension index and a left-or-right flag.
 */
package si.elrarix.biview.interfaces;

public interface PivotItemSelectionInterface {
    void onPivotItemSelection(int dimension, boolean left);
}
