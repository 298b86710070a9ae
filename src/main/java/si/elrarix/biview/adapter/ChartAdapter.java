/*
 * Chart data adapter whose add fires the chart update handler after every point. With auto-notify
 * off, points can be added in a batch and one explicit notifyDataSetChanged call updates the
 * chart.
 */
package si.elrarix.biview.adapter;

import com.shinobicontrols.charts.Data;
import com.shinobicontrols.charts.DataAdapter;

public class ChartAdapter<Tx, Ty> extends DataAdapter<Tx, Ty> {

    private boolean update;

    public ChartAdapter(){
        update = true;
    }


    public void setAutoNotifyDataSetChanged(boolean update) {
        this.update = update;
    }

    public void notifyDataSetChanged() {
        fireUpdateHandler();
    }

    @Override
    public boolean add(Data<Tx, Ty> dataPoint) {
        boolean res = super.add(dataPoint);
        if (update)
            fireUpdateHandler();
        return res;
    }

}
