/*
 * Lists the items of one filter dimension, loaded from the model for a given group index, and
 * toggles an item's filtered flag when it is tapped. Selected and unselected items are two view
 * types, because the circle icon is set only when a row is inflated. The click handler finds the
 * item through the Holder in the row's tag, flips isFiltered, reports the item and group positions
 * to the filter listener, and refreshes the list so the row is rebuilt with the right icon.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.ui.FilterSettings;
import si.elrarix.biview.utils.FontUtils;

public class DimensionItemAdapter extends BaseAdapter implements View.OnClickListener {


    /**
     * getViewTypeCount reports these two values, so the list recycles selected and unselected rows
     * separately.
     */
    private static final short TYPE_NOT_SELECTED = 0;
    private static final short TYPE_SELECTED = 1;

    private Context context;
    private FilterSettings.OnFilterChangeListener listener;

    private List<DimensionItem> items;

    private BIPivotHelperObject dimension;
    private int groupPosition;

    public DimensionItemAdapter(Context context) {
        this.context = context;
        listener = null;
        items = null;
        dimension = null;
    }

    /**
     * The same items list is reused across calls; e.g. if the model reports 3 items for the group,
     * rows 0, 1 and 2 are loaded. The dimension is kept only to gate listener calls.
     */
    public void setData(BIPivotHelperObject dimension, Model data, int groupPosition) {
        this.dimension = dimension;
        this.groupPosition = groupPosition;
        if (items == null) {
            items = new ArrayList<DimensionItem>();
        } else {
            items.clear();
        }
        int count = data.numberOfFilterDimensionItemsForDimensionIndex(groupPosition);
        for(int i = 0; i < count; i++) {
            items.add(data.getDimensionItemWithRowIndex(i, groupPosition));
        }

        notifyDataSetChanged();
    }

    public void setFilterChangeListener(FilterSettings.OnFilterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the type follows isFiltered, toggling an item changes its type, and the list
        // supplies a view that already has the matching icon.
        boolean state = items.get(position).isFiltered;
        return state ? TYPE_SELECTED : TYPE_NOT_SELECTED;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder;
        // The icon is set only on inflation, so a recycled row relies on its view type to show the
        // right circle.
        if (convertView == null || convertView.getTag() == null) {
            row = LayoutInflater.from(context).inflate(R.layout.filter_dimension_item_list_item, parent, false);
            TextView tv = ((TextView) row);
            switch (getItemViewType(position)) {
                case TYPE_NOT_SELECTED:
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_circle_blue, 0, 0, 0);
                    break;
                case TYPE_SELECTED:
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_circle_orange, 0, 0, 0);
                    break;
            }
            FontUtils.setCustomFont(row, context.getAssets());
            holder = new Holder(row);
            row.setOnClickListener(this);
            row.setTag(holder);
        } else {
            holder = (Holder)row.getTag();
        }
        DimensionItem item = items.get(position);
        // A null name is shown as an empty title.
        holder.title.setText(item.getName() != null ? item.getName() : "");
        holder.position = position;
        holder.group = groupPosition;
        return row;
    }

    @Override
    public void onClick(View v) {
        Holder holder = (Holder)v.getTag();
        // The position stays -1 until getView has bound the holder.
        if (holder.position > -1) {
            DimensionItem item = items.get(holder.position);
            if (item != null) {
                item.isFiltered = !item.isFiltered;
                if (listener != null && dimension != null) {
                    // The listener is called only when it is set and setData has supplied a
                    // dimension.
                    listener.onFilter(holder.position, holder.group);
                }
            }
            notifyDataSetChanged();
        }
    }

    private static class Holder {
        public TextView title;
        public int position;
        public int group;

        public Holder(View v) {
            position = -1;
            this.title = (TextView)v.findViewById(R.id.title);
        }
    }
}
