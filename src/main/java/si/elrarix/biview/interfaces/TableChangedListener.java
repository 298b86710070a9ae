package si.elrarix.biview.interfaces;

import android.view.View;

/**
 * Interface for listening to changes of table
 */
public interface TableChangedListener {
    /**
     * Method called when table needs to pivot some data
     *
     * @param imageView view that triggered the pivot
     */
    void pivot(View imageView);

    /**
     * Method called to do Drill In operation on table
     */
    void drillIn();

    /**
     * Method called to do Drill Out operation on table
     */
    void drillOut();

    /**
     * Method called when order of the table measurements changes
     */
    void measurementOrderChanged();

}
