/*
 * Builds legend rows for a chart from a list of value holders. Each row shows a holder's name, its
 * value formatted with the current measurement, and its row position as the colour index. Rows
 * whose positions are in selectedIndexArray get a highlight background, and the others get a
 * transparent one. setData and setSelectedIndex refresh the list. setColorArray does not, so new
 * colours reach rows only as they are redrawn.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.details.ChartValueHolder;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.ui.Chart.ChartLegendViewItem;

public class ChartLegendAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChartValueHolder> holderArray;
    private Measurement measurement;
    private int[] colorArray;
    /**
     * Positions to highlight, where null means none.
     */
    private ArrayList<Integer> selectedIndexArray;

    public ChartLegendAdapter(Context context, int[] colorArray) {
        this.context = context;
        this.colorArray = colorArray;
    }

    public void setData(ArrayList<ChartValueHolder> data, Measurement measurement, int[] colorArray) {
        this.holderArray = data;
        this.measurement = measurement;
        this.colorArray = colorArray;

        notifyDataSetChanged();
    }

    public void setSelectedIndex(ArrayList<Integer> selectedIndexArray) {
        this.selectedIndexArray = selectedIndexArray;
        notifyDataSetChanged();
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
    }

    @Override
    public int getCount() {
        return holderArray == null ? 0 : holderArray.size();
    }

    @Override
    public ChartValueHolder getItem(int position) {
        // getCount is 0 while holderArray is null, so the list asks only for positions inside the
        // data.
        return holderArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChartValueHolder h = getItem(position);
        ChartLegendViewItem clv;

        // A recycled row is reused and given the current colour array, since the array may have
        // changed after the row was built.
        if (convertView == null) {
            clv = new ChartLegendViewItem(context, parent, colorArray);
        } else {
            clv = (ChartLegendViewItem) convertView;
            clv.setColorArray(colorArray);
        }

        // The background is set in both branches so a recycled row does not keep the highlight
        // from its previous position.
        if (selectedIndexArray != null && selectedIndexArray.contains(position)) {
            clv.setBackgroundColor(context.getResources().getColor(R.color.chart_legend_sub));
        } else {
            clv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        clv.setCategory(h.name);
        clv.setValue(h.value, measurement);
        clv.setColor(position);
        return clv;
    }

}
