package com.woxthebox.draglistview;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the DragItemAdapter of the DragListView library (com.woxthebox.draglistview, which no
// package registry here serves), written from this app's calls: the list of items that a
// DragListView shows, one text row each (a Pair shows its second value), in the order that drags
// leave them.
public class DragItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> itemList = new ArrayList<>();

    public List<T> getItemList() {
        return itemList;
    }

    public void setItemList(List<T> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    void moveItem(int from, int to) {
        itemList.add(to, itemList.remove(from));
        notifyItemMoved(from, to);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = itemList.get(position);
        ((TextView) holder.itemView).setText(String.valueOf(item instanceof Pair ? ((Pair<?, ?>) item).second : item));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
