/*
 * Holds the two TextViews of one header or footer row; HeaderFooter allows the second header view
 * to be null.
 */
package si.elrarix.biview.classes.details;

import android.widget.TextView;

public class HeaderFooterContainer {

    public TextView column1;
    public TextView column2;

    public HeaderFooterContainer(TextView column1, TextView column2) {
        this.column1 = column1;
        this.column2 = column2;
    }
}
