/*
 * Feeds a RecyclerView with prebuilt panel views from panels, one item per panel position, instead
 * of inflating new views. getItemViewType gives each position its own view type, so
 * onCreateViewHolder can recover the panel index from the type and wrap that panel in a holder
 * matching its class. mItems holds a running id per item and sets only the item count. addItem and
 * removeItem change that count and notify the RecyclerView, but panels is not changed. Because
 * getItemViewType indexes panels by position, the count must not exceed panels.length.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import si.elrarix.biview.ui.DetailTable;
import si.elrarix.biview.ui.PhoneGraphView;
import si.elrarix.biview.ui.UIKpiView;

/**
 * View types encode the panel class and index: 1000 + i is a PhoneGraphView at index i, and 2000 +
 * i is a DetailTable. For example, a DetailTable at position 3 has type 2003. Any other panel gets
 * its index i as type.
 */
public class DetailRecycleAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item count used by the two-argument constructor.
     */
    private static final int DEFAULT_ITEM_COUNT = 100;
    private final List<Integer> mItems;
    public boolean last;
    /**
     * Next id to hand out. Ids only increase and are not reused after removal.
     */
    private int mCurrentItemId = 0;
    private Object[] panels;

    public DetailRecycleAdapater(Context context, RecyclerView recyclerView, int itemCount, PhoneGraphView graphView, DetailTable tableView) {
        // The graph is panel 0 and the table is panel 1, so positions beyond 1 have no panel in
        // this layout.
        this.panels = new Object[]{graphView, tableView};
        mItems = new ArrayList<>(itemCount);
        // Each addItem call inserts at i, which is the end of the list at that point, and notifies
        // that one insertion.
        for (int i = 0; i < itemCount; i++) {
            addItem(i);
        }
    }

    public DetailRecycleAdapater(Context context, RecyclerView recyclerView, int itemCount, Object[] panels) {
        this.panels = panels;
        mItems = new ArrayList<>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            addItem(i);
        }
    }

    public DetailRecycleAdapater(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, DEFAULT_ITEM_COUNT, null, null);
    }

    public void addItem(int position) {
        // position may range from 0 up to the current size, and inserting shifts later ids up by
        // one index.
        final int id = mCurrentItemId++;
        mItems.add(position, id);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        // Uses the int overload of List.remove, so this removes by index rather than by id value.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The type is turned back into a panel index. For example, type 2003 gives panels[3] as a
        // DetailTable, type 1001 gives panels[1] as a PhoneGraphView, and a type below 1000 is
        // itself the index of a UIKpiView.
        if (viewType < 1000) {
            UIKpiView v = (UIKpiView) panels[viewType];
            KpiViewHolder vh = new KpiViewHolder(v);
            return vh;
        } else if (viewType >= 1000 && viewType < 2000) {
            PhoneGraphView v = (PhoneGraphView) panels[viewType - 1000];
            ChartViewHolder vh = new ChartViewHolder(v);
            return vh;
        } else if (viewType >= 2000) {
            DetailTable v = (DetailTable) panels[viewType - 2000];
            TableViewHolder vh = new TableViewHolder(v);
            return vh;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are matched by exact class. Since each position has its own view type, the panel
        // assigned here is the one the holder already wraps.
        if (holder.getClass().equals(KpiViewHolder.class))
            ((KpiViewHolder)holder).view = (UIKpiView) panels[position];
        else if (holder.getClass().equals(ChartViewHolder.class))
            ((ChartViewHolder)holder).view = (PhoneGraphView) panels[position];
        else if (holder.getClass().equals(TableViewHolder.class))
            ((TableViewHolder)holder).view = (DetailTable) panels[position];
    }

    @Override
    public int getItemViewType(int position) {
        // Any panel that is not exactly a PhoneGraphView or a DetailTable keeps its position as
        // type, which onCreateViewHolder treats as a UIKpiView.
        int type = position;
        // Matching is by exact class, so a subclass of PhoneGraphView or DetailTable gets its index as type.
        if (panels[position].getClass().equals(PhoneGraphView.class))
            type = 1000 + position;
        else if (panels[position].getClass().equals(DetailTable.class))
            type = 2000 + position;

        return type;
    }

    @Override
    public int getItemCount() {
        // The item count comes from mItems, not from panels.
        return mItems.size();
    }


    /**
     * Holder wrapping a DetailTable panel, whose view field is reassigned on bind.
     */
    public static class TableViewHolder extends RecyclerView.ViewHolder {
        public DetailTable view;

        public TableViewHolder(DetailTable itemView) {
            super(itemView);
            view = itemView;
        }
    }

    /**
     * Holder wrapping a PhoneGraphView panel, whose view field is reassigned on bind.
     */
    public static class ChartViewHolder extends RecyclerView.ViewHolder {
        public PhoneGraphView view;

        public ChartViewHolder(PhoneGraphView itemView) {
            super(itemView);
            view = itemView;
        }
    }

    /**
     * Holder wrapping a UIKpiView panel, whose view field is reassigned on bind.
     */
    public static class KpiViewHolder extends RecyclerView.ViewHolder {
        public UIKpiView view;

        public KpiViewHolder(UIKpiView itemView) {
            super(itemView);
            view = itemView;
        }
    }

}
