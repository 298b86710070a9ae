package si.elrarix.biview.adapter;

import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.model.BIPivotHelperObject;

/**
 * The rows of the pivot list (PivotDraggableList): one per dimension, showing its title. Each item
 * pairs a stable id with its dimension; a long press on a row picks it up.
 */
public class PivotDimensionAdapter extends DragItemAdapter<Pair<Long, BIPivotHelperObject>, PivotDimensionAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pivot_dimension_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(mItemList.get(position).second.dimensionTitle);
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    static class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView title;

        ViewHolder(View itemView) {
            super(itemView, R.id.pivot_dimension_title, true);
            title = (TextView) itemView.findViewById(R.id.pivot_dimension_title);
        }
    }
}
