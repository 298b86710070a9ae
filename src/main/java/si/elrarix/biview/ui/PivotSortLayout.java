/*
 * Shows the pivot dimensions as a horizontal row of one-character items that can be tapped to
 * select or held and dragged to reorder. setData stores the model and the Long/dimension pairs and
 * calls LoadViews, which inflates one tagged item per pivot dimension and wires a touch listener:
 * a short tap calls onClick, while a hold of LONG_CLICK_TIMEOUT ms runs mLongPressed, which starts
 * a system drag handled by onDrag. While dragging, a placeholder follows the finger using cached
 * child widths. On release the item returns at the placeholder's slot and, if the slot changed,
 * the listener gets the new order and selected position.
 */
package si.elrarix.biview.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import si.elrarix.biview.Application;
import si.elrarix.biview.R;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.interfaces.PhoneDimensionPivotInterface;
import si.elrarix.biview.interfaces.PivotItemSelectionInterface;
import si.elrarix.biview.utils.FontUtils;

public class PivotSortLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnDragListener
{

    /**
     * Hold time in milliseconds after which a press becomes a drag instead of a tap; the touch
     * listener compares the press duration against it.
     */
    private static final int LONG_CLICK_TIMEOUT = 100;
    private Model data;
    /**
     * Pairs in the order given to setData; item tags point at these pairs, and indices reported to
     * the selection listener are positions in this list, not current on-screen positions.
     */
    private ArrayList<Pair<Long, BIPivotHelperObject>> clonedArray;
    /**
     * Separator line paint used by onDraw; it is created in LoadViews, so setData must run before
     * the view is first drawn.
     */
    private Paint paint;
    /**
     * Item being dragged; it is detached from the layout between drag start and drag end.
     */
    private View dragView;
    /**
     * Placeholder occupying the dragged item's slot; inflated on demand in addEmptyViewAtPosition
     * and set back to null at drag end so the next drag inflates a fresh one.
     */
    private View dummyView;
    /**
     * Child position the dragged item had when the drag started; compared with dragPreviousIndex
     * at the end to decide whether the order changed.
     */
    private int dragFirstIndex;
    /**
     * Child position where the placeholder currently sits.
     */
    private int dragPreviousIndex;
    /**
     * Cached widths of the children in child order, used to map an x coordinate to a child
     * position; null means they must be re-read from the children.
     */
    private int[] dragChildWidths;

    private Paint paintButtonBackground;
    /**
     * x of the drag start, after the tablet adjustment; location events at exactly this x are
     * ignored so the placeholder does not move before the finger does.
     */
    float mDragStartedX;

    //receives the reordered dimensions after a drag
    private PhoneDimensionPivotInterface listener;

    //interface we send changes on pivot item selection to
    private PivotItemSelectionInterface selectionItemListener;
    private int mDimensionIdx;
    /**
     * Number of items LoadViews created; getIndex and getDragIndex turn any position from
     * dimensionsCount - 1 onward into the last child.
     */
    private int dimensionsCount;
    /**
     * Posts mLongPressed on touch down and removes it again on up or cancel.
     */
    private final Handler handler = new Handler();
    /**
     * Item touched last, picked up by mLongPressed when the hold time elapses.
     */
    private View mSelectedView = null;
    /**
     * Set once the hold time elapsed so the following ACTION_UP is not also treated as a tap;
     * cleared at drag end.
     */
    private boolean mGoneFlag = false;

    public PivotSortLayout(Context context)
    {
        this(context, null);
    }

    public PivotSortLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPivotListener(PhoneDimensionPivotInterface listener)
    {
        this.listener = listener;
    }

    public void setPivotItemSelectionInterface(PivotItemSelectionInterface pivotItemSelectionInterface)
    {
        selectionItemListener = pivotItemSelectionInterface;
    }

    /**
     * Sets the dimensions to show and rebuilds the item views
     *
     * @param clonedArray
     * @param data
     */
    public void setData(ArrayList<Pair<Long, BIPivotHelperObject>> clonedArray, Model data, int dimensionIdx)
    {
        // Reset so it stays 0 when LoadViews creates no items.
        dimensionsCount = 0;
        // Clearing the cache makes onDraw or the drag code re-read widths for the items LoadViews
        // is about to create.
        dragChildWidths = null;
        this.data = data;
        this.clonedArray = clonedArray;
        mDimensionIdx = dimensionIdx;
        LoadViews();
    }

    /**
     * Colors the item at this child position as selected without notifying the selection listener.
     */
    public void setCurrentItemIndex(int dimensionIdx)
    {
        colorPivotItem(dimensionIdx);
    }

    /**
     * Draws a vertical separator at the right edge of every child except the last, spanning the
     * middle half of the height; e.g. with height 80 the offset is 80 >> 2 = 20, so lines run from
     * y 20 to y 60.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Drawing follows layout, so the widths cached here are the children's laid-out widths.
        if (dragChildWidths == null)
        {
            dragChildWidths = calculateChildWidths(this, null);
        }

        int tempSum = 0;
        final int tempHeight = getHeight();
        final int tempHeightOffset = tempHeight >> 2;
        final int tempHeightActual = tempHeight - tempHeightOffset;

        for (int i = 0; i < (dragChildWidths.length - 1); i++)
        {
            tempSum += dragChildWidths[i];
            if (i == dimensionsCount - 1)
            {
                canvas.drawLine(tempSum - 2, tempHeightOffset, tempSum - 2, tempHeightActual, paint);
                canvas.drawLine(tempSum + 2, tempHeightOffset, tempSum + 2, tempHeightActual, paint);
            }
            else
            {
                canvas.drawLine(tempSum, tempHeightOffset, tempSum, tempHeightActual, paint);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        return result;
    }

    /**
     * Marks v as selected and notifies the selection listener, then starts a system drag with v's
     * own image as the shadow; the drag events reach onDrag because LoadViews registers this
     * layout as its drag listener.
     */
    @Override
    public boolean onLongClick(View v)
    {
        selectDimension(v, false);

        // Drag start maps the touch x to a child through these widths, so they must exist before
        // the drag begins.
        if (dragChildWidths == null || dragChildWidths.length == 0)
        {
            dragChildWidths = calculateChildWidths(this, null);
        }

        v.startDrag(null, new View.DragShadowBuilder(v), true, 0);
        return true;
    }

    /**
     * Taps arrive from the touch listener in LoadViews, which calls this directly.
     */
    @Override
    public void onClick(View v)
    {
        final int viewId = v.getId();

        selectDimension(v, false);
    }

    /**
     * Handles drag start, location and end, and returns true for every event so this layout keeps
     * receiving events for the whole drag.
     */
    @Override
    public boolean onDrag(View v, DragEvent event)
    {
        float x = event.getX();

        switch (event.getAction())
        {
            case DragEvent.ACTION_DRAG_STARTED:

                // On tablets the layout's left edge on screen is subtracted, putting x in this
                // layout's coordinates before it is matched against child widths.
                if (Application.isDeviceTablet)
                {
                    int[] a = new int[2];
                    this.getLocationOnScreen(a);

                    x = event.getX() - a[0];
                }

                mDragStartedX = x;
                if (dragChildWidths == null)
                {
                    dragChildWidths = calculateChildWidths(this, null);
                }

                final int index = getIndex(x, dragChildWidths);
                dragPreviousIndex = index;
                dragFirstIndex = index;
                dragView = getChildAt(index);

                // The held item is swapped for the placeholder at the same position, so the child
                // count and the width array length stay the same.
                removeView(dragView);
                addEmptyViewAtPosition(index);

                dragChildWidths = calculateChildWidths(this, dragChildWidths);
                invalidate();
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // Uses the lookup shifted by half a slot, so the placeholder moves once the finger
                // passes the middle of a neighbouring slot.
                final int currentIndex = getDragIndex(x, dragChildWidths);

                Log.d("DRAG","onDrag: DRAG LOCATION");
                if ((currentIndex != dragPreviousIndex) && (mDragStartedX != x))
                {
                    Log.d("DRAG","onDrag: DRAG LOCATION INDEX NOT PREVIOUS IDX");
                    // A view can have only one parent, so the placeholder is detached before being
                    // inserted at the new position.
                    if (dummyView != null)
                    {
                        if (dummyView.getParent() != null)
                        {
                            removeView(dummyView);
                            invalidate();
                        }

                        addView(dummyView, currentIndex);
                    }

                    // Children shifted, so widths are re-read in their new order.
                    dragChildWidths = calculateChildWidths(this, dragChildWidths);
                    dragPreviousIndex = currentIndex;
                }
                else if (currentIndex == (dragChildWidths.length - 1) && (mDragStartedX != x))
                {
                    Log.d("DRAG","onDrag: DRAG LOCATION INDEX LAST");
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                Log.d("DRAG","onDrag: DRAG ENDED");

                // The placeholder carries no SelectionTag, so it must be gone before
                // getSortedArray and getColoredItemPosition walk the children; clearing the field
                // makes the next drag inflate a new one.
                if (dummyView != null)
                {
                    removeView(dummyView);
                    dummyView = null;
                }

                // The dragged item is reinserted at the placeholder's last slot and the listener
                // gets the dimensions in their new child order plus the selected item's new
                // position.
                if (dragFirstIndex != dragPreviousIndex)
                {
                    if ((dragView != null) && (dragView.getParent() == null))
                    {
                        Log.d("DRAG","onDrag: ADD VIEW");
                        addView(dragView, dragPreviousIndex);
                    }

                    listener.onPivot(getSortedArray(), getColoredItemPosition());
                }
                else
                {
                    // Order unchanged: the item goes back to its starting slot, and if it already
                    // has a parent it is moved there.
                    if (dragView != null)
                    {
                        if (dragView.getParent() == null)
                        {
                            Log.d("DRAG","onDrag: ADD VIEW");
                            addView(dragView, dragFirstIndex);
                        }
                        else {
                            Log.d("DRAG","onDrag: REMOVE AND ADD VIEW");
                            removeView(dragView);
                            addView(dragView, dragFirstIndex);
                        }
                    }
                }

                dragChildWidths = calculateChildWidths(this, dragChildWidths);
                invalidate();
                // Lets later short presses count as taps again.
                mGoneFlag = false;
                break;
        }

        return true;
    }

    /**
     * Rebuilds the items from clonedArray and data; when clonedArray is null or the model has no
     * unparked dimensions the row stays empty, but the drag listener, transition and paints are
     * still set up.
     */
    public void LoadViews()
    {
        this.removeAllViewsInLayout();
        setOrientation(LinearLayout.HORIZONTAL);

        // ViewGroups skip onDraw by default; this enables it so the separators are drawn.
        setWillNotDraw(false);
        if (clonedArray != null && data.modelProperties.numberOfNotParkedDimensions() > 0)
        {
            setWeightSum(clonedArray.size());
            dimensionsCount = data.getNumberOfPivotDimensions();

            final LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < dimensionsCount; i++)
            {
                final View v = inflater.inflate(R.layout.item_pivot_sort_layout, this, false);

                final TextView textView = (TextView) v.findViewById(R.id.text_dimension_name);
                // The title comes from the model's helper list while the tag pair comes from
                // clonedArray at the same index; the title must be non-empty since only its first
                // character is shown.
                String title = data.arrayOfPivotHelpers().get(i).dimensionTitle;
                textView.setText(title.substring(0, 1));

                // Only the first item starts flagged as selected; colorPivotItem below overrides
                // this with mDimensionIdx.
                v.setTag(new SelectionTag((i == 0), clonedArray.get(i)));
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean result = true;
                        // Returning true on down keeps the rest of the gesture coming here. E.g. a
                        // 60 ms tap is under 100 ms, so onClick runs; a 150 ms hold has already
                        // run mLongPressed, set mGoneFlag and started a drag.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            /** When finger is touched set the long press to run after LONG_CLICK_TIMEOUT ms **/
                            mSelectedView = v;
                            handler.postDelayed(mLongPressed, LONG_CLICK_TIMEOUT);
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP) {
                            handler.removeCallbacks(mLongPressed);
                            long time = event.getEventTime() - event.getDownTime();
                            if (time < LONG_CLICK_TIMEOUT && !mGoneFlag) {
                                onClick(v);
                                result = false;
                            }
                        }
                        else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            handler.removeCallbacks(mLongPressed);
                        }
                        return result;
                    }

                });
                addView(v);
            }
            // mDimensionIdx is used as a child position; right after building, child positions
            // equal clonedArray indices.
            colorPivotItem(mDimensionIdx);
        }

        this.setOnDragListener(this);
        // Animates the items shifting as the placeholder is removed and added during a drag.
        this.setLayoutTransition(new LayoutTransition());

        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.white));

        paintButtonBackground = new Paint();
        paintButtonBackground.setColor(getContext().getResources().getColor(R.color.blue));

        // Applies the custom font across the whole row.
        FontUtils.setCustomFont(this, getContext().getAssets());
    }

    /**
     * Method to add the placeholder view shown while dragging
     *
     * @param position
     */
    private void addEmptyViewAtPosition(int position)
    {
        // The placeholder is inflated once per drag and reused for each move until the drag ends.
        if (dummyView == null)
        {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            final View v = inflater.inflate(R.layout.item_pivot_sort_dummy_layout, this, false);
            dummyView = v;
        }

        addView(dummyView, position);
    }

    /**
     * Posted on touch down; mGoneFlag is set first so the later ACTION_UP does not also count as a
     * tap, and mSelectedView is cleared so the long click fires once per touch.
     */
    Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            mGoneFlag = true;
            if (mSelectedView != null) {
                onLongClick(mSelectedView);
                mSelectedView = null;
            }
        }
    };


    /**
     * Per-item state stored as the item view's tag: whether it is selected and which pair from
     * clonedArray it shows; the pair moves with the view when it is reordered.
     */
    private class SelectionTag
    {
        boolean selected = false;
        Pair<Long, BIPivotHelperObject> objectPair;

        public SelectionTag(boolean selected, Pair<Long, BIPivotHelperObject> objectPair)
        {
            this.selected = selected;
            this.objectPair = objectPair;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

        public void setObjectPair(Pair<Long, BIPivotHelperObject> objectPair)
        {
            this.objectPair = objectPair;
        }

        public boolean getSelected()
        {
            return selected;
        }

        public Pair<Long, BIPivotHelperObject> getObjectPair()
        {
            return objectPair;
        }
    }

    /**
     * Method that colors all tags to not selected and the tag from view to selected
     *
     * @param v View to colour selected
     */
    private void colorPivotItem(View v)
    {
        // Every child must carry a SelectionTag and a GradientDrawable background on its text
        // view.
        for (int i = 0; i < getChildCount(); i++)
        {
            //get pivot layout child
            View tmp = getChildAt(i);
            SelectionTag selectionTag = (SelectionTag) tmp.getTag();

            //mark all views to not selected
            selectionTag.setSelected(false);

            TextView textView = (TextView) tmp.findViewById(R.id.text_dimension_name);
            GradientDrawable background = (GradientDrawable) textView.getBackground();
            // mutate() gives each item its own drawable state, so changing one item's color does
            // not recolor others loaded from the same resource.
            background.mutate();

            //mark view that was selected
            if (tmp == v)
            {
                selectionTag.setSelected(true);
                background.setColor(getResources().getColor(R.color.blue));
            }
            else
            {
                background.setColor(getResources().getColor(R.color.pageindicator_underline));
            }
        }
        invalidate();
    }

    /**
     * Same as the view variant but picks the item by child position and does not invalidate; an
     * out-of-range idx leaves every item unselected.
     */
    private void colorPivotItem(int idx)
    {

        for (int i = 0; i < getChildCount(); i++)
        {
            //get pivot layout child
            View tmp = getChildAt(i);
            SelectionTag selectionTag = (SelectionTag) tmp.getTag();

            //mark all views to not selected
            selectionTag.setSelected(false);

            TextView textView = (TextView) tmp.findViewById(R.id.text_dimension_name);
            GradientDrawable background = (GradientDrawable) textView.getBackground();
            background.mutate();

            //mark view that was selected
            if (i == idx)
            {
                selectionTag.setSelected(true);
                background.setColor(getResources().getColor(R.color.blue));
            }
            else
            {
                background.setColor(getResources().getColor(R.color.pageindicator_underline));
            }
        }
    }

    /**
     * Function returns position of the selected dimension in the current order, or 0 if none is selected
     */
    public int getColoredItemPosition()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View tmp = getChildAt(i);
            SelectionTag selectionTag = (SelectionTag) tmp.getTag();

            if (selectionTag.getSelected())
                return i;
        }

        return 0;
    }

    /**
     * Getter for sorted array
     *
     * @return sorted array
     */
    public ArrayList<BIPivotHelperObject> getSortedArray()
    {
        // Walks the children in their current on-screen order; each must be a LinearLayout with a
        // SelectionTag, so the drag placeholder must not be attached.
        ArrayList<BIPivotHelperObject> arrayPivot = new ArrayList<>();

        for (int i = 0; i < getChildCount(); i++)
        {
            LinearLayout item = (LinearLayout) getChildAt(i);
            SelectionTag selectionTag = (SelectionTag) item.getTag();
            arrayPivot.add(selectionTag.getObjectPair().second);
        }

        return arrayPivot;
    }

    /**
     * Method colors the dimension selected and if longClick = false notifies the selection listener
     *
     * @param v
     */
    private void selectDimension(View v, boolean longClick)
    {
        // The index given to the listener is the item's position in clonedArray, not its child
        // position; e.g. after dragging the first pair to the end, tapping it reports 0 although
        // it sits at child position 2.
        if (v != null)
        {
            colorPivotItem(v);

            if (!longClick)
            {
                selectionItemListener.onPivotItemSelection(getViewDimensionIdx(v), false);
            }
        }
    }

    /**
     * Takes an index into clonedArray and colors the child currently showing that pair, matched by
     * the Long in the pair's first element; falls back to child 0 when none matches.
     */
    public void selectDimensionByIndex(int index)
    {
        colorPivotItem(getViewPositionByIdx(index));
    }

    private int getViewPositionByIdx(int index)
    {
        Pair<Long, BIPivotHelperObject> item = clonedArray.get(index);

        for (int i = 0; i < getChildCount(); i++)
        {
            View tmp = getChildAt(i);
            SelectionTag selectionTag = (SelectionTag) tmp.getTag();

            if (selectionTag.getObjectPair().first.intValue() == item.first.longValue())
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * Child position of v, or 0 when v is not a child.
     */
    private int getViewPosition(View v)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View tmp = getChildAt(i);
            if (v == tmp)
            {
                return i;
            }
        }

        return 0;
    }

    private int getViewDimensionIdx(View v)
    {
        // indexOf compares with equals, so a pair equal to an earlier one in clonedArray reports
        // that earlier index.
        SelectionTag tag = (SelectionTag) v.getTag();
        return clonedArray.indexOf(tag.getObjectPair());
    }

    // Check our cached child widths and return the first
    // child's index encompassing x
    private int getIndex(float x, int[] widths)
    {
        int sum = 0;
        int i = 0;

        for (i = 0; i < widths.length; i++)
        {
            sum += widths[i];

            if (x < sum)
            {
                break;
            }
        }

        if (i >= (dimensionsCount - 1))
        {
            i = widths.length - 1;
        }

        return i;
    }

    // Check our cached child widths and return the first
    // child's index encompassing x, shifted by half of the first width
    private int getDragIndex(float x, int[] widths)
    {
        int sum = 0;
        int i = 0;
        int halfValue = 0;

        if (widths.length > 0)
        {
            halfValue = (widths[0] / 2);
        }

        for (i = 0; i < widths.length; i++)
        {
            sum += widths[i];

            if (x < (sum - halfValue))
            {
                break;
            }
        }

        if (i >= (dimensionsCount - 1))
        {
            i = widths.length - 1;
        }

        return i;
    }

    /**
     * Reuses the given array when its length matches the child count, otherwise allocates a new
     * one, then fills it with each child's current width; widths read before layout are 0.
     */
    private static int[] calculateChildWidths(ViewGroup layout, int[] widths)
    {
        final int count = layout.getChildCount();
        if ((widths == null) || (widths.length != count))
        {
            widths = new int[count];
        }

        for (int i = 0; i < count; i++)
        {
            widths[i] = layout.getChildAt(i).getWidth();
        }

        return widths;
    }
}
