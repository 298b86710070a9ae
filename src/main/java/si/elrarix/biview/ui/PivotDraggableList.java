/*
 * Drives a pivot panel made of a drag-reorderable list of dimension entries and confirm and cancel
 * buttons. Confirm sends the list's current order to the listener, and cancel puts back a snapshot
 * of the list and tells the listener. The caller must set the listener and call setClonedArray
 * before either button is pressed.
 */
package si.elrarix.biview.ui;

import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import si.elrarix.biview.DetailsPhoneActivity;
import si.elrarix.biview.R;
import si.elrarix.biview.adapter.PivotDimensionAdapter;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.interfaces.PhoneDimensionPivotInterface;

public class PivotDraggableList {
    /**
     * Stored as button tags and compared through Integer equals in the click handler.
     */
    private static final int BUTTON_CONFIRM = 0;
    private static final int BUTTON_CANCEL = 1;

    public PhoneDimensionPivotInterface listener;
    public DragListView dragListView;
    private ArrayList<Pair<Long, BIPivotHelperObject>> clonedArray;

    View.OnClickListener onPivotButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Confirm sends a result only when the list has entries. With an empty list the else
            // branch runs, but tag 0 does not match cancel, so nothing happens.
            if (view.getTag().equals(PivotDraggableList.BUTTON_CONFIRM) && dragListView.getAdapter().getItemList().size() > 0) {
                ArrayList<BIPivotHelperObject> arrayPivot = new ArrayList<>();

                // Each item is a Pair keyed by a Long. Only its second value, the helper object,
                // is passed on, in the list's current order.
                for (Object o: dragListView.getAdapter().getItemList()) {
                    ((ArrayList) arrayPivot).add(((Pair)o).second);
                }

                listener.onPivot(arrayPivot, 0);
            }
            else {
                if (view.getTag().equals(PivotDraggableList.BUTTON_CANCEL)) {
                    // The list gets a shallow copy of the snapshot, so later drags reorder the
                    // copy and leave the snapshot intact for the next cancel.
                    dragListView.getAdapter().setItemList((ArrayList)clonedArray.clone());
                    listener.onCancel();
                }
            }
        }
    };

    public PivotDraggableList(DetailsPhoneActivity activity, View pivotview) {
        // An alpha of 200 out of 255 makes the panel background partly see-through.
        pivotview.getBackground().setAlpha(200);
        ProgressButton confirmbutton = (ProgressButton)pivotview.findViewById(R.id.pivot_button_confirm);
        confirmbutton.setTag(PivotDraggableList.BUTTON_CONFIRM);
        confirmbutton.setOnClickListener(this.onPivotButtonClick);

        ProgressButton cancelbutton = (ProgressButton)pivotview.findViewById(R.id.pivot_button_cancel);
        cancelbutton.setTag(PivotDraggableList.BUTTON_CANCEL);
        cancelbutton.setOnClickListener(this.onPivotButtonClick);

        this.dragListView = (DragListView) pivotview.findViewById(R.id.list_dimensions);
        this.dragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
            }
        });

        this.dragListView.setLayoutManager(new LinearLayoutManager(activity));
        this.dragListView.setAdapter(new PivotDimensionAdapter(), true);
        // Items can be dragged only up and down.
        this.dragListView.setCanDragHorizontally(false);
    }

    public void setClonedArray(ArrayList<Pair<Long, BIPivotHelperObject>> clonedArray) {
        this.clonedArray = clonedArray;
    }
}
