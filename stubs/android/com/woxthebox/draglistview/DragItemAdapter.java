package com.woxthebox.draglistview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the DragItemAdapter of the DragListView library (com.woxthebox.draglistview, which no
// package registry here serves), written from this app's calls: the list of items that a
// DragListView shows, in the order that drags leave them. Like the library's, it is abstract: the
// app makes and binds the rows, gives each item a stable id, and names each row's grab handle.
public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mItemList = new ArrayList<>();

    public DragItemAdapter() {
        setHasStableIds(true);
    }

    public abstract long getUniqueItemId(int position);

    public List<T> getItemList() {
        return mItemList;
    }

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    void moveItem(int from, int to) {
        mItemList.add(to, mItemList.remove(from));
        notifyItemMoved(from, to);
    }

    @Override
    public long getItemId(int position) {
        return getUniqueItemId(position);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /** A row: a drag starts on its grab handle, at once or after a long press. */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        final View mGrabView;
        final boolean mDragOnLongPress;

        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            mGrabView = itemView.findViewById(handleResId);
            mDragOnLongPress = dragOnLongPress;
        }
    }
}
