/*
 * Supplies the rows of a detail table list, where each row shows a first-column label and a
 * horizontally paged set of cells. Every row's pager is kept in mPagers, so
 * setCurrentViewPagerItem and setFakeDrag move all rows together. notifyDataSetChanged copies the
 * model's table of cells into a snapshot list and clears mPagers, which getView refills as the
 * parent lays rows out. Releasing a touch on a non-total row, while the model can still drill
 * deeper, runs DrillInTask. That task marks the model busy and notifies the reload listener on the
 * UI thread, drills into the row's first cell in the background, then clears the busy flag and
 * reloads.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.NonSwipeableViewPager;
import si.elrarix.biview.classes.details.HeaderFooter;
import si.elrarix.biview.classes.model.BICellElement;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.enums.BICellElementType;
import si.elrarix.biview.interfaces.NotfiyDataReloadInterface;
import si.elrarix.biview.interfaces.ViewPageChangedInterface;
import si.elrarix.biview.ui.AutoResizeTextView;
import si.elrarix.biview.ui.NonScrollListView;

public class DetailTableAdapter extends BaseAdapter {

    private final Context context;
    private Model data;
    private ViewPageChangedInterface listener;
    private ViewPager mHeadPager;
    public ArrayList<ViewPager> mPagers;
    public int mPagerPosition;
    public HeaderFooter headerFooter;
    public ImageButton drillOutButton;
    private float mMaxTextSize;
    private int mHalfWidth = 0;
    private NotfiyDataReloadInterface notfiyDataReloadInterfaceListener;
    private boolean areCellsRendering = false;
    private ArrayList<ArrayList<BICellElement>> list;
    AsyncTask mTask;
    private boolean mTaskStatus;


    ColorDrawable[] mTransColorStart, mTransColorEnd;
    TransitionDrawable mTransStart, mTransEnd;
    private Handler handler;

    /**
     * Only ACTION_UP does any work, and returning true consumes every event so the row receives
     * the whole gesture. The row position comes from the tag set in getView, and the last row
     * never drills in: with 5 rows, only positions 0 to 3 can start a drill.
     */
    private View.OnTouchListener cellTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("TOUCHED", "onTouch: DOWN");
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("TOUCHED", "onTouch: UP");
                // Drilling is allowed only while the current level is below the number of pivot
                // dimensions, e.g. level 2 of 3 dimensions, but not level 3.
                if (data.drillDownLevel() < data.getNumberOfPivotDimensions()) {
                    int position = (Integer) v.getTag();
                    if (position < list.size() - 1) {
                        // Flashes the row by fading from transparent to the underline colour over
                        // 100 ms, using the one shared transition drawable.
                        v.setBackground(mTransStart);
                        mTransStart.startTransition(100);
                        ArrayList<BICellElement> elementArray = list.get(position);
                        BICellElement el = elementArray.get(0);
                        // A new drill-in starts only if the previous task is not running and
                        // setTaskStatus has not blocked it, so repeated taps do not stack drills.
                        if (!mTask.getStatus().equals(AsyncTask.Status.RUNNING) && !mTaskStatus) {
                            mTask = new DetailTableAdapter.DrillInTask(position, el);
                            ((DetailTableAdapter.DrillInTask) mTask).execute();
                        }
                        v.performClick();
                    }
                }
            }
            return true;
        }
    };

    public void setNotfiyDataReloadInterfaceListener(NotfiyDataReloadInterface notfiyDataReloadInterfaceListener) {
        this.notfiyDataReloadInterfaceListener = notfiyDataReloadInterfaceListener;
    }

    public DetailTableAdapter(Context context, ViewPager headPager, ViewPageChangedInterface listener) {
        this.context = context;
        this.data = null;
        this.headerFooter = null;
        this.drillOutButton = null;
        this.listener = listener;
        this.mHeadPager = headPager;
        this.handler = new Handler();
        this.mMaxTextSize = context.getResources().getDimension(R.dimen.text_size_row_item);
        this.mPagers = new ArrayList<>();
        this.list = new ArrayList<>();
        // Unstarted placeholder task, so the status check in the touch listener always has a task
        // to query.
        mTask = new DetailTableAdapter.DrillInTask(0, null);

        mTransColorStart = new ColorDrawable[]{
                new ColorDrawable(context.getResources().getColor(R.color.transparent)),
                new ColorDrawable(context.getResources().getColor(R.color.pageindicator_underline))
        };
        mTransStart = new TransitionDrawable(mTransColorStart);
        mTransColorEnd = new ColorDrawable[]{
                new ColorDrawable(context.getResources().getColor(R.color.pageindicator_underline)),
                new ColorDrawable(context.getResources().getColor(R.color.transparent))
        };
        mTransEnd = new TransitionDrawable(mTransColorEnd);

    }

    public void setData(Model data) {
        this.data = data;
    }

    public void setListener(ViewPageChangedInterface listener) {
        this.listener = listener;
    }

    /**
     * changeHeader writes into this object, so it has to exist before data is reloaded.
     */
    public void setHeaderFooter(TextView tv1, TextView tv2, TextView tv3, TextView tv4, int sWidth, int sHeight) {
        headerFooter = new HeaderFooter(tv1, tv2, tv3, tv4, sHeight);
        headerFooter.setBackgroundColor(context.getResources().getColor(R.color.background_main));
    }

    /**
     * Begins or ends a fake drag on each row pager that was bound in the last layout pass.
     */
    public void setFakeDrag(boolean setFake) {
        for (ViewPager vp : mPagers) {
            if (setFake) vp.beginFakeDrag();
            else vp.endFakeDrag();
        }
    }

    /**
     * The page is remembered so that rows bound later in getView open at the same page.
     */
    public void setCurrentViewPagerItem(int item) {
        this.mPagerPosition = item;
        for (ViewPager vp : mPagers) {
            vp.setCurrentItem(item, false);
        }
    }

    /**
     * The title comes from the pivot helper at drillDownLevel - 1, so level 1 shows the first
     * dimension's title.
     */
    private void changeHeader() {
        if (data != null) {
            //Update header
            headerFooter.headers.column1.setText(data.arrayOfPivotHelpers().get(data.drillDownLevel() - 1).dimensionTitle);
        }
    }

    private void changeFooter(BICellElement firstDrill) {

    }

    /**
     * mPagers is cleared first because getView adds one pager per bound row; keeping the old ones
     * would make later page changes also drive stale pagers. Any exception is printed and
     * swallowed, and the list is then not notified.
     */
    @Override
    public void notifyDataSetChanged() {
        try {
            this.mPagers.clear();
            this.changeHeader();
            this.list.clear();
            this.list.addAll(data.visualeObject.visualeTableOfCells());
            super.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * While the model is idle, the count is the model's row count, or 0 when the first row holds a
     * single cell. While a drill-in is working, the size of the snapshot list is used, so the old
     * rows stay on screen until the reload.
     */
    @Override
    public int getCount() {
        int result = 0;
        if (data != null && data.visualeObject != null && data.visualeObject.visualeTableOfCells() != null) {
            if(!data.isWorking()) {
                if (data.visualeObject.visualeTableOfCells().size() > 0) {
                    // Rows with only a single cell are not shown
                    if(data.visualeObject.visualeTableOfCells().get(0).size()>1) {
                        result = data.visualeObject.visualeTableOfCells().size();
                    }
                } else if(data.visualeObject != null){
                    result = data.visualeObject.visualeTableOfCells().size();
                }
            } else result = list.size();
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Reads the model directly, not the snapshot list that getView uses.
        return data.visualeObject.visualeTableOfCells().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.details_listview_item_table_row, parent, false);
        }
        // Rows are bound only during the parent's layout pass; in a measure pass the inflated or
        // recycled view is returned unbound.
        boolean state = ((NonScrollListView) parent).isMeasure;
        if (!state) {

            state = ((NonScrollListView) parent).isLayout;

            if (state) {
                try {
                    ArrayList<BICellElement> elementsArray = this.list.get(position);
                    NonSwipeableViewPager cellPager = (NonSwipeableViewPager) convertView.findViewById(R.id.cell_pager);
                    // Keeps up to five pages on each side of the current page alive.
                    cellPager.setOffscreenPageLimit(5);
                    cellPager.setAdapter(new CellPagerAdapter(context));
                    // The pager is registered before it is filled, so shared page changes reach
                    // this row as well.
                    this.mPagers.add(cellPager);
                    CellPagerAdapter adapter = (CellPagerAdapter) cellPager.getAdapter();
                    adapter.setElementsArray(elementsArray);
                    cellPager.setCurrentItem(this.mPagerPosition, false);

                    int backgroundColor = context.getResources().getColor(R.color.background_main);
                    //Column1 - Head
                    LinearLayout column1Layout = (LinearLayout) convertView.findViewById(R.id.llColumn1);
                    LinearLayout column2Layout = (LinearLayout) convertView.findViewById(R.id.llColumn2);
                    ConstraintLayout row = (ConstraintLayout) convertView.findViewById(R.id.details_listview_item_table_row);
                    AutoResizeTextView column1 = (AutoResizeTextView) convertView.findViewById(R.id.column1);
                    column1.setText(elementsArray.get(0).value);
                    // Total rows get a bold label, a white background, no touch listener and a
                    // null tag, so they cannot drill in. Other rows reset every style they might
                    // have inherited from a recycled total row.
                    if (elementsArray.get(0).type == BICellElementType.BICellElementTypeTotals) {
                        column1.setGravity(Gravity.START | Gravity.CENTER);
                        column1.setMaxTextSize(this.mMaxTextSize);
                        column1.setTextSize(this.mMaxTextSize);
                        column1.setTypeface(Typeface.DEFAULT_BOLD);
                        column1.setTextColor(context.getResources().getColor(R.color.black));

                        column1Layout.setGravity(Gravity.START | Gravity.CENTER);
                        column2Layout.setGravity(Gravity.END | Gravity.CENTER);
                        row.setBackgroundColor(context.getResources().getColor(R.color.white));
                        row.setOnTouchListener(null);
                        row.setTag(null);
                    } else {
                        row.setBackground(null);
                        column1.setMaxTextSize(this.mMaxTextSize);
                        column1.setTextSize(this.mMaxTextSize);
                        column1.setGravity(Gravity.START | Gravity.CENTER);
                        column1.setTextColor(context.getResources().getColor(R.color.black));
                        column1.setTypeface(Typeface.DEFAULT);

                        column1Layout.setGravity(Gravity.START | Gravity.CENTER);
                        column2Layout.setGravity(Gravity.END | Gravity.CENTER);

                        row.setOnTouchListener(cellTouchListener);
                        row.setTag(position);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Once the last row has been handed out, any fake drag on the header pager is ended.
            if (position == (getCount() - 1)) {
                if (mHeadPager.isFakeDragging()) {
                    mHeadPager.endFakeDrag();
                }
            }
        }

        return convertView;
    }

    /**
     * Keeps a reference to its adapter so it can reload the list after the model has changed.
     */
    private class DrillInTask extends AsyncTask<Void, Void, Void> {

        public int position;
        public BICellElement cellElement;
        public DetailTableAdapter adapter;

        private DrillInTask(int position, BICellElement cellElement) {
            this.position = position;
            this.cellElement = cellElement;
            this.adapter = DetailTableAdapter.this;
        }

        @Override
        protected void onPreExecute() {

            // The model is marked working before the drill starts, so getCount falls back to the
            // snapshot while the model changes in the background.
            data.setWorking(true);
            notfiyDataReloadInterfaceListener.onDrillIn(cellElement);
        }

        @Override
        protected Void doInBackground(Void... data1) {

            // Runs off the UI thread and changes the model in place.
            data.drillInOnCell(cellElement);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The busy flag is cleared before reloading, so getCount reads the new table again.
            data.setWorking(false);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * While set to true, touches on rows start no drill-in.
     */
    public void setTaskStatus(boolean b) {
        mTaskStatus = b;
    }
}
