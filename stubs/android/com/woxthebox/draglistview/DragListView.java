package com.woxthebox.draglistview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

// Stand-in for DragListView (com.woxthebox.draglistview, a drag-to-reorder list library that no
// package registry here serves), written from this app's calls: a FrameLayout holding a
// RecyclerView over the app's DragItemAdapter (setAdapter). A row touched on its grab handle is
// picked up (onItemDragStarted), at once or after the long press timeout as its ViewHolder asks;
// moving over another row moves the item there (onItemDragging with the item's position and the
// touch, whose x stays at the pick-up point unless horizontal dragging is allowed); lifting drops
// it (onItemDragEnded).
public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragging(int itemPosition, float x, float y);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    private final RecyclerView recyclerView;
    private DragItemAdapter<?, ?> adapter;
    private DragListListener dragListListener;
    private boolean canDragHorizontally = true;
    private float downX, downY;
    private int dragFrom = RecyclerView.NO_POSITION;
    private int dragPosition = RecyclerView.NO_POSITION;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            dragFrom = positionAt(downX, downY);
            dragPosition = dragFrom;
            if (dragFrom != RecyclerView.NO_POSITION && dragListListener != null) {
                dragListListener.onItemDragStarted(dragFrom);
            }
        }
    };

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDragListListener(DragListListener listener) {
        dragListListener = listener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    public void setAdapter(DragItemAdapter<?, ?> adapter, boolean hasFixedItemSize) {
        this.adapter = adapter;
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public DragItemAdapter getAdapter() {
        return adapter;
    }

    private int positionAt(float x, float y) {
        View row = recyclerView.findChildViewUnder(x - recyclerView.getLeft(), y - recyclerView.getTop());
        return row == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(row);
    }

    /** The row under the touch when the touch is on its grab handle, else null. */
    private DragItemAdapter.ViewHolder grabbedAt(float x, float y) {
        View row = recyclerView.findChildViewUnder(x - recyclerView.getLeft(), y - recyclerView.getTop());
        if (row == null) {
            return null;
        }
        DragItemAdapter.ViewHolder holder = (DragItemAdapter.ViewHolder) recyclerView.getChildViewHolder(row);
        Rect handle = new Rect();
        holder.mGrabView.getDrawingRect(handle);
        offsetDescendantRectToMyCoords(holder.mGrabView, handle);
        return handle.contains((int) x, (int) y) ? holder : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }

    /** Returns whether a drag is going on, so that the rows no longer get the touches. */
    private boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragFrom = RecyclerView.NO_POSITION;
                removeCallbacks(startDrag);
                DragItemAdapter.ViewHolder grabbed = grabbedAt(downX, downY);
                if (grabbed != null && grabbed.mDragOnLongPress) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                } else if (grabbed != null) {
                    startDrag.run();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragFrom == RecyclerView.NO_POSITION) {
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        removeCallbacks(startDrag);
                    }
                    break;
                }
                int over = positionAt(event.getX(), event.getY());
                if (over != RecyclerView.NO_POSITION && over != dragPosition) {
                    adapter.moveItem(dragPosition, over);
                    dragPosition = over;
                }
                if (dragListListener != null) {
                    dragListListener.onItemDragging(dragPosition, canDragHorizontally ? event.getX() : downX, event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragFrom != RecyclerView.NO_POSITION) {
                    int from = dragFrom;
                    dragFrom = RecyclerView.NO_POSITION;
                    if (dragListListener != null) dragListListener.onItemDragEnded(from, dragPosition);
                    return true;
                }
                break;
            default:
                break;
        }
        return dragFrom != RecyclerView.NO_POSITION;
    }
}
