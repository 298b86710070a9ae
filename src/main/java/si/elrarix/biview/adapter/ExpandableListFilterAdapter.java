/*
 * Shows the filter dimensions of a Model as groups and each dimension's filter items as child rows
 * with a check box that is checked while the item is not filtered. Group count and titles come
 * from the model's pivot helpers, shifted by the drill-down level. Each child row stores its
 * current group and child position in a Holder tag; one shared click listener reads it back,
 * reports the tap to the OnFilterChangeListener, recolors the row and calls notifyDataSetChanged.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.DetailListViewColor;
import si.elrarix.biview.classes.details.DimensionItem;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.ui.FilterSettingsPhone;

public class ExpandableListFilterAdapter extends BaseExpandableListAdapter {
    private final Context _context;

    /**
     * Read on every call, so nothing is cached between setData calls.
     */
    private Model data;

    private FilterSettingsPhone.OnFilterChangeListener listener;

    public ExpandableListFilterAdapter(Context context) {
        this._context = context;

        this.listener = null;
    }

    public void setData(Model data) {
        this.data = data;

        notifyDataSetChanged();
    }

    public void setFilterChangeListener(FilterSettingsPhone.OnFilterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        // Only helpers from the drill-down level on become groups: 4 helpers at level 2 give 4 - 2
        // + 1 = 3 groups; null data or no helpers give 0.
        return data != null && (data.arrayOfPivotHelpers().size() > 0) ? (data.arrayOfPivotHelpers().size() - data.drillDownLevel() + 1) : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group position is passed as the dimension index with no drill-down offset.
        return data.numberOfFilterDimensionItemsForDimensionIndex(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group positions are shifted by drillDownLevel - 1, so at level 2 group 0 shows helper 1
        // and group 2 shows helper 3.
        return data.arrayOfPivotHelpers().get(groupPosition + data.drillDownLevel() - 1).dimensionTitle;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Row index comes first and the group second.
        return data.getDimensionItemWithRowIndex(childPosition, groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_listview_filter_group, null);
        }

        convertView.setTag(groupPosition);

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.expandable_listview_group_title);

        lblListHeader.setTypeface(null, Typeface.BOLD);

        lblListHeader.setText(getGroup(groupPosition).toString());

        View dividerView = convertView.findViewById(R.id.divider);

        View v1 = dividerView.findViewById(R.id.divider_line);
        // Each group's divider line gets the color DetailListViewColor assigns to its position.
        v1.setBackgroundColor(DetailListViewColor.getColor(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView;

        DimensionItem dimensionItem = (DimensionItem) getChild(groupPosition, childPosition);

        // Only new rows get the shared click listener and a Holder; recycled rows keep both.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = infalInflater.inflate(R.layout.expandable_listview_filter_item,
                    null);

            TextView textview = (TextView) row.findViewById(R.id.filter_text);
            textview.setText(dimensionItem.getName());

            Holder holder = new Holder(row);
            row.setOnClickListener(onFilterItemClick);
            row.setTag(holder);
        }

        Holder holder = (Holder) row.getTag();

        CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkBox);
        // A non-clickable check box leaves the tap to the row, so the shared listener handles
        // every toggle.
        checkbox.setClickable(false);
        holder.title.setText(dimensionItem.getName() != null ? dimensionItem.getName() : "");
        // Rewritten on every bind so a recycled row reports the item it shows now, not the one it
        // was inflated for.
        holder.position.groupId = groupPosition;
        holder.position.childId = childPosition;
        // Checked means not filtered: a filtered item shows unchecked with gray text, others
        // checked with white text.
        boolean state = !data.isDimensionItemFiltered(dimensionItem) ? true : false;

        setCellTextColor(row, state);

        return row;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Taps are handled by the row's own click listener instead.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Reports not empty even when there are zero groups.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Every child gets combined id 0.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Every group gets combined id 0.
        return 0;
    }

    /**
     * Group and child position of the item a row last showed; -1 marks a row that has not been
     * bound yet.
     */
    private static class Position {
        public int groupId;
        public int childId;
        public boolean filterState = true;

        public Position(int groupId, int childId, boolean filterState) {
            this.groupId = groupId;
            this.childId = childId;
            this.filterState = filterState;
        }
    }

    /**
     * Caches the row's title and check box views; stored as the row's tag.
     */
    private static class Holder {
        public Position position = new Position(-1,-1, true);
        public TextView title;
        public CheckBox checked;

        public Holder(View v) {
            title = (TextView) v.findViewById(R.id.filter_text);
            checked = (CheckBox) v.findViewById(R.id.checkBox);
        }
    }

    /**
     * One instance serves every row and tells rows apart only through the Holder in the view's
     * tag.
     */
    View.OnClickListener onFilterItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Holder holder = (Holder) view.getTag();

            if(holder.position.groupId > -1 && holder.position.childId > -1) {
                DimensionItem item = (DimensionItem) getChild(holder.position.groupId, holder.position.childId);
                if(item != null) {
                    if(ExpandableListFilterAdapter.this.listener != null) {
                        // Arguments go child first, then group; the recolor and refresh happen
                        // only when a listener is set.
                        ExpandableListFilterAdapter.this.listener.onFilter(holder.position.childId, holder.position.groupId);
                        // isFiltered is read after the listener runs, so the row shows the state
                        // the listener left.
                        setCellTextColor(view, !item.isFiltered);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Checked rows get a translucent white background and white text, others a transparent
     * background and dark gray text.
     */
    private void setCellBackground(View view, boolean checked) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        TextView textView = (TextView) view.findViewById(R.id.filter_text);

        checkBox.setChecked(checked);

        if (checked) {
            view.setBackgroundColor(_context.getResources().getColor(R.color.white_transparent));
            textView.setTextColor(_context.getResources().getColor(R.color.white));
        } else {
            view.setBackgroundColor(_context.getResources().getColor(R.color.transparent));
            textView.setTextColor(_context.getResources().getColor(R.color.dark_gray));
        }
    }

    /**
     * Changes the check box and text color only, leaving the background as it is.
     */
    private void setCellTextColor(View view, boolean checked) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        TextView textView = (TextView) view.findViewById(R.id.filter_text);

        checkBox.setChecked(checked);

        if (checked) {
            textView.setTextColor(_context.getResources().getColor(R.color.white));
        } else {
            textView.setTextColor(_context.getResources().getColor(R.color.gray));
        }
    }

}
