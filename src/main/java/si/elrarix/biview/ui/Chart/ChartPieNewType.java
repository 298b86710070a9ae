/*
 * Empty Chart subclass whose only constructor passes the context to Chart.
 */
package si.elrarix.biview.ui.Chart;

import android.content.Context;

public class ChartPieNewType extends Chart {

    public ChartPieNewType(Context context) {
        super(context);
    }

}
