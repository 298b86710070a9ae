/*
 * Groups two header and two footer TextViews into containers and applies centring, width, text and
 * background to them together. Only the second header view is checked for null.
 */
package si.elrarix.biview.classes.details;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class HeaderFooter {

    public HeaderFooterContainer headers;
    public HeaderFooterContainer footers;

    /**
     * The second header view may be null and is skipped wherever it is used; the first header view
     * and both footer views must be non-null.
     */
    public HeaderFooter(TextView header1TV, TextView header2TV, TextView footer1TV, TextView footer2TV, int imageWidht) {

        headers = new HeaderFooterContainer(header1TV, header2TV) ;
        footers = new HeaderFooterContainer(footer1TV, footer2TV) ;

        headers.column1.setGravity(Gravity.CENTER);
        if (headers.column2 != null) {
            headers.column2.setGravity(Gravity.CENTER);
        }

        footers.column1.setGravity(Gravity.CENTER);
        footers.column2.setGravity(Gravity.CENTER);

    }


    /**
     * The first header column keeps its width; only the second header and both footers are
     * resized.
     */
    public void setHeaderFooterWidth(int value) {

        if (headers.column2 != null) {
            headers.column2.setWidth(value);
        }
        footers.column1.setWidth(value);
        footers.column2.setWidth(value);
    }


    public void setSumFooterText (String value) {

        footers.column2.setText(value);
    }


    /**
     * An empty string leaves that column's current text unchanged, and a null argument throws on
     * isEmpty().
     */
    public void setText (String header1, String header2, String footer1, String footer2) {

        if (!header1.isEmpty()) {
            headers.column1.setText(header1);
        }
        if (headers.column2 != null && !header2.isEmpty()) {
            headers.column2.setText(header2);
        }
        if (!footer1.isEmpty()) {
            footers.column1.setText(footer1);
        }
        if (!footer2.isEmpty()) {
            footers.column2.setText(footer2);
        }
    }

    /**
     * Colours the header views and their parents, which must be Views; the footers keep their
     * colour.
     */
    public void setBackgroundColor (int color) {
        headers.column1.setBackgroundColor(color);
        View parent1 = (View) headers.column1.getParent();
        parent1.setBackgroundColor(color);

        if (headers.column2 != null) {
            headers.column2.setBackgroundColor(color);
            View parent2 = (View) headers.column2.getParent();
            parent2.setBackgroundColor(color);
        }

    }


}
