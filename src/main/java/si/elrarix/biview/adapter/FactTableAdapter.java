/*
 * Drives a list view that draws a pivot-style fact table: each row shows dimension cells, then
 * measurement cells, built from the model's table of cells. A separate header and sub-header row
 * is built in notifyDataSetChanged. Column widths come from calculateColumnLength, which measures
 * header texts and then stretches the columns to fill the table width. The `version` counter and
 * the cached width arrays are shared by every path that changes the table's shape (drill in, drill
 * out, pivot, new data), so recycled rows and header widths get rebuilt. setHeaderLayout and
 * setTableWidth must run before notifyDataSetChanged for a header to appear. Long clicks on cells
 * drill in, the back view drills out, and header drags reorder the pivot.
 */
package si.elrarix.biview.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.Colors;
import si.elrarix.biview.classes.MeasurementViewType;
import si.elrarix.biview.classes.RowColor;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.classes.model.BICellElement;
import si.elrarix.biview.classes.model.BIPivotHelperObject;
import si.elrarix.biview.classes.model.BISortObject;
import si.elrarix.biview.classes.model.BIVisualObject;
import si.elrarix.biview.classes.model.DimensionHolder;
import si.elrarix.biview.classes.model.FilterObject;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.interfaces.TableChangedListener;
import si.elrarix.biview.ui.TextViewVerticalLine;
import si.elrarix.biview.utils.Config;
import si.elrarix.biview.utils.FontUtils;

public class FactTableAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    Context context;
    /**
     * Model being shown; most methods read it without a null check and assume setData has been
     * called.
     */
    public Model data;
    TableChangedListener listener;

    /**
     * Header and sub-header rows receive views inflated in notifyDataSetChanged; headerHolder
     * keeps those views so later calls reuse them instead of inflating again.
     */
    LinearLayout header;
    Holder headerHolder;
    private LinearLayout subHeader;

    /**
     * Drill-out control: visible while drilled below level 1. Its width is taken out of the table
     * width while it shows.
     */
    View back;

    private Paint bluePaint;
    private Paint orangePaint;

    private int textColorBlack;
    private int textColorWhite;
    private int measurementColorEven;
    private int measurementColorOdd;
    private int tableWidth;
    /**
     * Number of dimension columns shown at the current drill level. It is copied from the model at
     * the start of notifyDataSetChanged, and calculateColumnLength reads it, so widths computed
     * before the first notify give every dimension column zero width.
     */
    private int visibleDimensionDepth;

    /**
     * Bumped whenever column count or widths change; getView reuses a recycled row only if its
     * Holder carries the same version, so a bump forces every row to be rebuilt.
     */
    public int version;

    boolean scrollSubItemsVisible = false;
    /**
     * Static, so the last scroll state seen by any instance is shared across all adapters.
     */
    static volatile int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    int previousPosition = -1;

    /**
     * Selects how measurement cells are drawn: plain value, a bar, or a bar plus an average line;
     * cycled by tapping a measurement cell.
     */
    MeasurementViewType measurementViewType;
    private Paint averageLinePaint;

    /**
     * Paint used only for measuring text when sizing columns, configured with the normal text size
     * and the custom typeface used by the cells.
     */
    private Paint textLengthPaint;
    /**
     * Pixel widths per dimension and per measurement column; null means "recompute on next use",
     * which is how every structural change invalidates them.
     */
    int[] dimensionColumnLengths;
    int[] measurementColumnLengths;

    /**
     * Tag is a DataHolder only on dimension cells that had a value when bound (getView clears it
     * otherwise), so empty cells ignore taps. Widths and version are invalidated before the model
     * handles the tap, because the tap can change the table's shape; this callback does not
     * refresh the list itself.
     */
    View.OnClickListener onDimensionClickCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof DataHolder) {
                DataHolder dataHolder = (DataHolder) v.getTag();
                dimensionColumnLengths=null;
                measurementColumnLengths=null;
                version++;
                data.tapOnDimensionCellAtCoordinateX(dataHolder.dimensionIndex, dataHolder.position);
            }
        }
    };

    /**
     * Drills into the pressed cell only if a deeper dimension exists: with 4 dimensions at drill
     * level 1, index 1 passes (1+1=2 < 3) but index 2 does not (3 < 3 fails). Any
     * DataHolder-tagged cell consumes the long click, even when no drill happens.
     */
    View.OnLongClickListener onDimensionLongClickCB = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean handled = false;

            if (v.getTag() != null && v.getTag() instanceof DataHolder) {
                DataHolder dataHolder = (DataHolder) v.getTag();

                if (data!=null && data.getDimensions()!=null && dataHolder.dimensionIndex + data.drillDownLevel() < data.getDimensions().length - 1) {
                    dimensionColumnLengths=null;
                    measurementColumnLengths=null;
                    version++;
                    data.drillInOnCell(dataHolder.cellElement);
                    if (listener != null) {
                        listener.drillIn();
                    }
                    back.setVisibility(View.VISIBLE);

                    notifyDataSetChanged();
                }

                handled = true;
            }

            return handled;
        }
    };

    /**
     * Cycles VALUE → COLUMN → COLUMN_AVERAGE → VALUE (any other type goes to COLUMN). The version
     * is not bumped, because only the binding in getView changes, not the row structure.
     */
    View.OnClickListener onMeasurementClickCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (measurementViewType) {
                case COLUMN:
                    measurementViewType = MeasurementViewType.COLUMN_AVERAGE;
                    break;
                case COLUMN_AVERAGE:
                    measurementViewType = MeasurementViewType.VALUE;
                    break;
                default:
                    measurementViewType = MeasurementViewType.COLUMN;
                    break;
            }

            notifyDataSetChanged();
        }
    };

    /**
     * Steps out one drill level. resetHeaders clears the widths on every step, and the back button
     * hides only on returning to the top level, 1.
     */
    View.OnClickListener onbackClickCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (data != null && data.drillDownLevel() > 1) {
                data.drillOutInMainThread();
                if (listener != null) {
                    listener.drillOut();
                }
                if (data.drillDownLevel() == 1) {
                    back.setVisibility(View.GONE);
                    dimensionColumnLengths=null;
                    measurementColumnLengths=null;
                }
                version++;
                resetHeaders();

                notifyDataSetChanged();
            }
        }
    };

    /**
     * The tag is the dimension index set while building the header, so sorting is requested by
     * column position.
     */
    View.OnClickListener onDimensionHeaderClickCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof Integer) {
                int index = (Integer) v.getTag();
                data.sortInColumn(index);
            }
        }
    };

    /**
     * The tag read here is set during header binding as visible dimension count plus measurement
     * index, so the model receives one column index that places measurements after the visible
     * dimensions.
     */
    View.OnClickListener onMeasurementHeaderClickCB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof Integer) {
                int index = (Integer) v.getTag();
                data.sortInColumn(index);
            }
        }
    };

    /**
     * Pivot handling is left to the listener, given the pressed header view; without a listener
     * the long click is not consumed.
     */
    View.OnLongClickListener onDimensionHeaderLongClickCB = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean handled = false;
            if (listener != null) {
                listener.pivot(v);
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Local state Boolean.FALSE is how Drag tells this drag apart: it selects the measurement
     * boundary table and offsets the index by the dimension column count.
     */
    View.OnLongClickListener onMeasurementHeaderLongClickCB = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean handled = false;

            if (v.getTag() != null && v.getTag() instanceof Integer) {
                v.startDrag(null, new View.DragShadowBuilder(v), Boolean.FALSE, 0);
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Writes the static field, not a per-instance one, so the parameter shadows it and needs the
     * class qualifier.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        FactTableAdapter.scrollState = scrollState;
    }

    /**
     * Shared holder for the header (headerHolder) and for each row (as the row view's tag). Arrays
     * stay null until notifyDataSetChanged or getView fills them, and version records which table
     * shape the views were built for.
     */
    private static class Holder {
        int version;
        TextViewVerticalLine[] measurements;
        TextView[] subHeaders;
        TextView[] dimensions;
        ColorDrawable[] measurementsBackground;
        ClipDrawable[] measurementsClipBackground;
        String[] dimensionsName;
        ArrayList<BICellElement> cellElements;

        public Holder(int version) {
            this.version = version;

            measurements = null;
            subHeaders = null;
            dimensions = null;
            measurementsBackground = null;
            measurementsClipBackground = null;
            dimensionsName = null;

            if (this.cellElements == null) {
                this.cellElements = new ArrayList<>();
            }
        }
    }

    /**
     * Attached as the tag of a bound dimension cell so the click callbacks know which row, which
     * dimension column and which cell element were pressed.
     */
    private static class DataHolder {
        int position;
        int dimensionIndex;
        boolean open;
        BICellElement cellElement;

        public DataHolder(int position, int dimensionIndex, boolean open, BICellElement cellElement) {
            this.position = position;
            this.dimensionIndex = dimensionIndex;
            this.open = open;
            this.cellElement = cellElement;
        }
    }

    public FactTableAdapter(final Context context) {
        super();

        // Only the application context is kept; the Activity context passed in is used just for
        // reading resources during construction.
        this.context = context.getApplicationContext();
        listener = null;
        measurementViewType = MeasurementViewType.VALUE;

        averageLinePaint = new Paint();
        averageLinePaint.setColor(context.getResources().getColor(R.color.average_line));

        bluePaint = new Paint();
        bluePaint.setColor(context.getResources().getColor(R.color.blue));
        bluePaint.setStrokeWidth(0);

        orangePaint = new Paint();
        orangePaint.setColor(context.getResources().getColor(R.color.orange));
        orangePaint.setStrokeWidth(2);

        textLengthPaint = new Paint();
        textLengthPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_normal));
        textLengthPaint.setTypeface(FontUtils.getCustomFont(context.getAssets()));

        textColorBlack = context.getResources().getColor(R.color.dark_gray);
        // WHITE is not one of the cases in getColor, so this resolves through its default branch
        // to the white resource colour; the shade index 0 is ignored there.
        textColorWhite = getColor(RowColor.WHITE, 0);
        measurementColorEven = context.getResources().getColor(R.color.measurement_cell_background_even);
        measurementColorOdd = context.getResources().getColor(R.color.measurement_cell_background_odd);

        version = 0;
        tableWidth = 0;
        visibleDimensionDepth = 0;
        this.dimensionColumnLengths = null;
        this.measurementColumnLengths = null;

    }

    /**
     * Performs the same steps as the back view's click callback and returns true only when a drill
     * level was popped, so the caller can fall back to default back handling at level 1.
     */
    public boolean onBackButtonPressed() {
        boolean handled=false;

        if (data != null && data.drillDownLevel() > 1) {
            data.drillOutInMainThread();
            if (listener != null) {
                listener.drillOut();
            }
            if (data.drillDownLevel() == 1) {
                back.setVisibility(View.GONE);
                dimensionColumnLengths=null;
                measurementColumnLengths=null;
            }
            version++;

            resetHeaders();

            notifyDataSetChanged();
            handled=true;
        }

        return handled;
    }

    public void setDataHandler(TableChangedListener handler) {
        this.listener = handler;
    }

    /**
     * Bumping version makes every recycled row stale, so rows are rebuilt for the new model's
     * column counts.
     */
    public void setData(Model model) {
        this.data = model;
        this.version ++;

        this.notifyDataSetChanged();
    }

    public FilterObject getFilter() {
        return this.data != null ? this.data.filterObject : null;
    }

    /**
     * The listener is removed from any previously set back view so it can't drill out after being
     * replaced.
     */
    public void setBackButtonLayout(View back) {
        if (this.back != null) {
            this.back.setOnClickListener(null);
        }
        this.back = back;
        if (this.back != null) {
            this.back.setOnClickListener(onbackClickCB);
        }
    }

    /**
     * Passing null for either view detaches both rows, removes their child views and the drag
     * listener, and drops headerHolder, after which notifyDataSetChanged builds no header. A fresh
     * Holder has null arrays, so the next notify inflates all header views again.
     */
    public void setHeaderLayout(LinearLayout header, LinearLayout subHeader) {
        if (header == null || subHeader == null) {
            if (this.header != null) {
                this.header.removeAllViews();
                this.header.setOnDragListener(null);
            }
            if (this.subHeader != null) {
                this.subHeader.removeAllViews();
            }
            this.header = null;
            this.headerHolder = null;
            this.subHeader = null;
        }
        else {
            this.header = header;
            this.subHeader = subHeader;
            this.headerHolder = new Holder(version);
        }
    }

    /**
     * Widths depend on the table width, so they are cleared and recomputed lazily on next use.
     */
    public void setTableWidth(final int tableWidth) {
        this.tableWidth = tableWidth;
        resetHeaders();
    }

    public void resetHeaders() {
        this.dimensionColumnLengths = null;
        this.measurementColumnLengths = null;
    }

    /**
     * Returns without computing when any required part is missing, which leaves the width arrays
     * as they were (possibly null). Dimension columns fit their name plus ten spaces, at least 100
     * px; columns beyond the visible depth stay 0. Measurement columns take the widest of 100 px,
     * the name with eight leading spaces, and the formatted grand total of all measurements, which
     * is the same value for every measurement column.
     */
    public void calculateColumnLength() {
        if (header==null || data==null || data.getDimensions()==null || data.getMeasurements()==null || data.filterObject==null || data.modelProperties.pivot==null || data.getCurrentHolder()==null || ((DimensionHolder) data.getCurrentHolder()).sumDictionary==null) return;

        // The back view's width is subtracted only while it is visible, so drilled-in tables fit
        // beside it.
        int width = this.tableWidth;
        if (back!=null && back.getVisibility()==View.VISIBLE) {
            width -= context.getResources().getDimension(R.dimen.table_back_width);
        }

        this.dimensionColumnLengths = new int[data.getDimensions().length];
        this.measurementColumnLengths = new int[data.getMeasurements().length];

        int sum = 0;
        int size;
        int i;

        size = data.getDimensions().length;
        for (i = 0; i < size; ++i) {
            if (i < visibleDimensionDepth) {
                dimensionColumnLengths[i] = (int) Math.ceil(textLengthPaint.measureText(data.nameOfColumnAtIndex(i) + "          "));
                dimensionColumnLengths[i] = Math.max(dimensionColumnLengths[i], 100);

                sum += dimensionColumnLengths[i];
            }
        }

        size = data.getMeasurements().length;
        for (i = 0; i < size; ++i) {
            String name;

            name = "        " + data.getMeasurements()[i].getName();
            // sumOfAllMeasurements is truncated to int before being scaled down by
            // DECIMAL_PLACES_FACTOR, so the sizing string shows whole stored units divided by that
            // factor.
            int sumOfMeasurementss = (int)((DimensionHolder)data.getCurrentHolder()).sumOfAllMeasurements();
            final String value = String.format(Locale.getDefault(), "    %,.02f  ", (float)sumOfMeasurementss/Config.DECIMAL_PLACES_FACTOR);

            measurementColumnLengths[i] = Math.max(100, (int) Math.ceil(textLengthPaint.measureText(name)));
            measurementColumnLengths[i] = Math.max(measurementColumnLengths[i], (int)Math.ceil(textLengthPaint.measureText(value)));

            sum += measurementColumnLengths[i];
        }

        // Leftover space is split evenly over visible dimensions and measurements. Example: width
        // 1003, dimensions 120 and 100, measurements 150 and 130 give sum 500 and dw = 503/4 =
        // 125, new sum 1000, and the remaining 3 px go to the first dimension column. When the
        // natural sum already reaches the width, no column is widened.
        if (sum < width) {
            final int dw = (width - sum) / (Math.min(dimensionColumnLengths.length, visibleDimensionDepth) + measurementColumnLengths.length);

            sum = 0;

            for (i = 0; i < dimensionColumnLengths.length; ++i) {
                if (i < visibleDimensionDepth) {
                    dimensionColumnLengths[i] += dw;
                    sum += dimensionColumnLengths[i];
                }
            }
            for (i = 0; i < measurementColumnLengths.length; ++i) {
                measurementColumnLengths[i] += dw;
                sum += measurementColumnLengths[i];
            }
            if (sum < width) {
                dimensionColumnLengths[0] += width - sum;
            }
        }

    }

    @Override
    public void notifyDataSetChanged() {
        // The header is rebuilt only when a header layout is attached, a filter exists and the
        // table has rows; the list itself is always notified at the end.
        if (header!=null && data!=null && data.filterObject!=null && data.visualeObject.visualeTableOfCells().size()>0) {

            // Must be set before calculateColumnLength runs below, because the width calculation
            // counts only this many dimension columns.
            this.visibleDimensionDepth = data.getNumberOfVisibleDimensions();

            final int dimensionDepth = data.getNumberOfVisibleDimensions();
            if (data.filterObject == null) return;

            final int dimensionCount = data.modelProperties.numberOfNotParkedDimensions();
            final int measurementCount = data.getNumberOfMeasurements();
            final Measurement measurements[] = data.getMeasurements();

            // Header arrays are sized once from the non-parked dimension count and measurement
            // count, and reused until setHeaderLayout creates a new holder.
            if (headerHolder.dimensions == null) {
                headerHolder.dimensions = new TextView[dimensionCount];
                headerHolder.subHeaders = new TextView[dimensionCount];
            }
            if (headerHolder.measurements == null) {
                headerHolder.measurements = new TextViewVerticalLine[measurementCount];
            }
            if (headerHolder.dimensionsName == null) {
                headerHolder.dimensionsName = new String[dimensionCount];
            }

            // Sums the widths of the dimension headers left visible; Drag uses it as the left edge
            // of the first measurement column.
            int dimensionsWidth = 0;

            calculateColumnLength();

            /*
             * Dimensions
             */
            for (int i = 0; i < dimensionCount; ++i) {
                if (dimensionColumnLengths==null) {
                }
                // Header and sub-header views are inflated and appended only the first time; later
                // calls just resize, relabel and show or hide them.
                if (headerHolder.dimensions[i] == null) {
                    final LayoutInflater inflater = LayoutInflater.from(context);

                    headerHolder.dimensions[i] = (TextView) inflater.inflate(R.layout.table_dimension_header, null, false);
                    headerHolder.dimensions[i].setOnClickListener(onDimensionHeaderClickCB);
                    headerHolder.dimensions[i].setOnLongClickListener(onDimensionHeaderLongClickCB);
                    FontUtils.setCustomFont(headerHolder.dimensions[i], context.getAssets());
                    header.addView(headerHolder.dimensions[i]);

                    headerHolder.subHeaders[i] = (TextView) inflater.inflate(R.layout.table_dimension_sub_header, null, false);
                    FontUtils.setCustomFont(headerHolder.subHeaders[i], context.getAssets());
                    subHeader.addView(headerHolder.subHeaders[i]);
                }

                headerHolder.dimensions[i].setLayoutParams(new LinearLayout.LayoutParams(dimensionColumnLengths[i], LinearLayout.LayoutParams.WRAP_CONTENT));
                headerHolder.subHeaders[i].setLayoutParams(new LinearLayout.LayoutParams(dimensionColumnLengths[i], LinearLayout.LayoutParams.WRAP_CONTENT));

                // Columns past the current depth are hidden with GONE so they take no room;
                // sub-headers stay INVISIBLE in both branches, keeping their width.
                if (i <= dimensionDepth) {
                    dimensionsWidth += dimensionColumnLengths[i];
                    headerHolder.dimensions[i].setVisibility(View.VISIBLE);
                    headerHolder.subHeaders[i].setVisibility(View.INVISIBLE);

                    ArrayList<BIPivotHelperObject> arrayPivot = data.arrayOfPivotHelpers();
                    if (arrayPivot!=null) {
                        headerHolder.dimensionsName[i] = data.nameOfDimensionAtDimensionIndex(i);
                        headerHolder.dimensions[i].setText(data.nameOfDimensionAtDimensionIndex(i));
                        headerHolder.dimensions[i].setTag(i);
                    }
                    else {
                        headerHolder.dimensionsName[i] = "null";
                        headerHolder.dimensions[i].setText("null");
                    }

                    // The icon is reset to "none" first so an old sort arrow never survives. The
                    // dimension sort state is looked up by the column's holder ID and shown only
                    // when the column info reports no error; any exception falls back to the
                    // "none" icon.
                    try {
                        headerHolder.dimensions[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.none), null, null, null);

                        if (data.sortObject !=null && data.sortObject.isMeasurementSort==false) {
                            BIVisualObject.BIVisualObjectCoulmnInfo info = data.visualeObject.getInformationAboutColumn(i);
                            if(info.error<1){

                                BISortObject.BISortObjectType sort = BISortObject.BISortObjectType.fromInt(data.sortObject.sortDictionary().get(info.holderID).intValue());
                                if (sort != null){
                                    switch (sort) {
                                        case BISortObjectTypeAsc:
                                            headerHolder.dimensions[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ascending), null, null, null);
                                            break;
                                        case BISortObjectTypeDes:
                                            headerHolder.dimensions[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.descending), null, null, null);
                                            break;
                                        case BISortObjectTypeNone:
                                            headerHolder.dimensions[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.none), null, null, null);
                                            break;
                                        default:
                                            headerHolder.dimensions[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.none), null, null, null);
                                            break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        headerHolder.dimensions[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.none), null, null, null);
                    }
                }
                else {
                    headerHolder.dimensions[i].setVisibility(View.GONE);
                    headerHolder.subHeaders[i].setVisibility(View.INVISIBLE);
                }
            }

            /*
             * Measurements
             */
            for (int i = 0; i < measurementCount; ++i) {
                if (measurementColumnLengths==null) {
                    calculateColumnLength();
                }
                if (headerHolder.measurements[i] == null) {
                    final LayoutInflater inflater = LayoutInflater.from(context);
                    headerHolder.measurements[i] = (TextViewVerticalLine) inflater.inflate(R.layout.table_measurement_header, null, false);

                    // Provisional sort index; it is overwritten below with the visible dimension
                    // count plus i whenever the measurement exists.
                    headerHolder.measurements[i].setTag(dimensionCount + i);
                    headerHolder.measurements[i].setOnClickListener(onMeasurementHeaderClickCB);
                    headerHolder.measurements[i].setOnLongClickListener(onMeasurementHeaderLongClickCB);
                    FontUtils.setCustomFont(headerHolder.measurements[i], context.getAssets());
                    header.addView(headerHolder.measurements[i]);
                }
                headerHolder.measurements[i].setLayoutParams(new LinearLayout.LayoutParams(measurementColumnLengths[i], LinearLayout.LayoutParams.WRAP_CONTENT));
                headerHolder.measurements[i].setVisibility(View.VISIBLE);

                Measurement m = measurements[i];

                if (m != null) {
                    headerHolder.measurements[i].setText(data.nameOFMeauserementColumnAtIndex(i));
                    headerHolder.measurements[i].setTag(data.getNumberOfVisibleDimensions() + i);
                }
                else {
                    headerHolder.measurements[i].setText("null");
                }

                try {
                    headerHolder.measurements[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.none), null, null, null);

                    if (data.sortObject!=null && data.sortObject.measurement != null && data.sortObject.isMeasurementSort && data.sortObject.measurementSortType!=null) {
                        // The measurement sort arrow is matched by object identity, so it shows
                        // only when the sort object holds this same Measurement instance.
                        if (data.sortObject.measurement == m) {
                            switch (data.sortObject.measurementSortType) {
                                case BISortObjectTypeAsc:
                                    headerHolder.measurements[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ascending), null, null, null);
                                    break;
                                case BISortObjectTypeDes:
                                    headerHolder.measurements[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.descending), null, null, null);
                                    break;
                                case BISortObjectTypeNone:
                                    headerHolder.measurements[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.none), null, null, null);
                                    break;
                                default:
                                    headerHolder.measurements[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.none), null, null, null);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    headerHolder.measurements[i].setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.none), null, null, null);
                }
            }

            // A new Drag is built on every header rebuild so its boundary tables match the widths
            // just applied to the header views.
            header.setOnDragListener(new Drag(dimensionColumnLengths, dimensionsWidth, measurementColumnLengths));
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 when there is no model, so the list shows nothing before setData.
        return data != null && data.visualeObject.visualeTableOfCells()!=null ? data.visualeObject.visualeTableOfCells().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.visualeObject.visualeTableOfCells().get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        LinearLayout row;

        // A recycled row is reused only if it was built for the current version; otherwise a new
        // row is built with one view per visible dimension and per measurement, sized from the
        // cached widths.
        if (convertView != null && convertView.getTag() != null && ((Holder) convertView.getTag()).version == this.version) {

            row = (LinearLayout) convertView;
            holder = (Holder) row.getTag();

        } else {
            holder = new Holder(this.version);
            row = new LinearLayout(this.context);

            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(params);

            final int dimensions = data.getNumberOfVisibleDimensions();
            final int measurements = data.getNumberOfMeasurements();

            holder.dimensions = new TextView[dimensions];
            holder.measurements = new TextViewVerticalLine[measurements];
            holder.measurementsBackground = new ColorDrawable[measurements];
            holder.measurementsClipBackground = new ClipDrawable[measurements];

            LayoutInflater inflater = LayoutInflater.from(this.context);
            for (int i = 0; i < dimensions; ++i) {
                // Widths may have been cleared by a drill or pivot since the last header build, so
                // they are recomputed lazily before being read.
                if (dimensionColumnLengths==null) {
                    this.calculateColumnLength();
                }
                TextViewVerticalLine text = (TextViewVerticalLine) inflater.inflate(R.layout.item_table_column, null, false);
                text.setOnClickListener(onDimensionClickCB);
                text.setOnLongClickListener(onDimensionLongClickCB);
                FontUtils.setCustomFont(text, context.getAssets());

                text.setLayoutParams(new LinearLayout.LayoutParams(dimensionColumnLengths[i], LinearLayout.LayoutParams.MATCH_PARENT));
                holder.dimensions[i] = text;
                row.addView(text);
            }

            for (int i = 0; i < measurements; ++i) {
                TextViewVerticalLine text = (TextViewVerticalLine) inflater.inflate(R.layout.item_table_column, null, false);

                text.setGravity(Gravity.RIGHT);

                text.setLayoutParams(new LinearLayout.LayoutParams(measurementColumnLengths[i], LinearLayout.LayoutParams.MATCH_PARENT));
                // Even measurement columns draw with the blue paint and odd ones with orange, so
                // neighbouring columns differ.
                text.setLinePaint(i % 2 == 0 ? bluePaint : orangePaint);
                text.setColumnPaint(i % 2 == 0 ? bluePaint : orangePaint);

                text.setOnClickListener(onMeasurementClickCB);
                text.setTag("italic");

                FontUtils.setCustomFont(text, context.getAssets());

                holder.measurements[i] = text;
                row.addView(text);

                holder.measurementsBackground[i] = new ColorDrawable();
                holder.measurementsClipBackground[i] = new ClipDrawable(holder.measurementsBackground[i], Gravity.LEFT, ClipDrawable.HORIZONTAL);
            }

            holder.cellElements = data.visualeObject.visualeTableOfCells().get(position);

            row.setTag(holder);
        }

        // Binding runs for both reused and new rows. Measurement values are read from the tail of
        // the cell list: with 5 cells and 2 measurements, cellElementsDimensionSize is 3, so
        // measurement 0 reads cell 3.
        if (data.visualeObject.visualeTableOfCells()!=null && data.visualeObject.visualeTableOfCells().size()>0) {
            holder.cellElements = data.visualeObject.visualeTableOfCells().get(position);

            final int cellElementsDimensionSize = holder.cellElements.size() - data.getNumberOfMeasurements();
            final int viewDimensionSize = holder.dimensions.length;
            final int rowDimensionsSize = dimensionColumnLengths[holder.cellElements.get(0).level];

            boolean totalItem = false;

            // lastColor carries from column to column within the row: cells without a value repeat
            // the colour of the column before them, and Colors.getColor receives it as the
            // previous colour.
            int lastTextColor = textColorBlack;
            int lastColor = Color.BLACK;
            /*
             * Dimensions
             */
            for (int i = 0; i < viewDimensionSize; ++i) {
                if (i < visibleDimensionDepth) {
                    boolean holderFlag = false;
                    holder.dimensions[i].setVisibility(View.VISIBLE);
                    if ((i < rowDimensionsSize) && (i < (holder.cellElements.size() - data.getNumberOfMeasurements()))) {

                        boolean open = false;
                        if (holder.cellElements.get(i).holder == null){
                            open=false;
                        }
                        else {
                            open=holder.cellElements.get(i).holder.isOpen;
                        }
                        String text="";
                        // Cells flagged hideValue keep their background and tag but show empty
                        // text.
                        if (holder.cellElements != null && !holder.cellElements.get(i).hideValue) {
                            text = data.visualeObject.visualeTableOfCells().get(position).get(i).value;
                        }


                        if (!(holder.cellElements.get(i)==null || holder.cellElements.get(i).value==null)){
                            holderFlag=true;

                            // The last row of the table is drawn as the total row, with white text
                            // and gray background, once one of its dimension cells has a value.
                            if (position == data.visualeObject.visualeTableOfCells().size() - 1) {
                                totalItem = true;
                                lastTextColor = textColorWhite;
                            } else {
                                lastTextColor = textColorBlack;
                            }

                            if (totalItem) {
                                lastColor = Color.GRAY;
                            } else {
                                lastColor = Colors.getColor(RowColor.getRowColorFromInt(holder.cellElements.get(i).colorChoice), i, lastColor, position);
                            }

                            holder.dimensions[i].setBackgroundColor(lastColor);
                            // The DataHolder tag is what makes this cell respond to the dimension
                            // click and long-click callbacks.
                            holder.dimensions[i].setTag(new DataHolder(position, i, open, holder.cellElements.get(i)));
                        }
                        holder.dimensions[i].setTextColor(lastTextColor);
                        holder.dimensions[i].setText(text);
                    }
                    // Cells without a value lose their tag so the click callbacks ignore them, and
                    // they take the colour carried from the previous column.
                    if (!holderFlag){
                        holder.dimensions[i].setTag(null);
                        holder.dimensions[i].setBackgroundColor(lastColor);
                    }
                } else {
                    holder.dimensions[i].setVisibility(View.GONE);
                }
            }

            for (int i = 0; i < data.getNumberOfMeasurements(); ++i) {
                // Measurement backgrounds alternate by row parity, except on the total row, which
                // stays gray.
                holder.measurements[i].setBackgroundColor(totalItem ? Color.GRAY : position % 2 == 0 ? measurementColorEven : measurementColorOdd );

                switch (measurementViewType) {
                    case COLUMN: {
                        // Cell percentages are fractions scaled to 0–100 for the bar: percent 0.25
                        // draws a bar at 25.
                        final float percentage = holder.cellElements.get(data.getNumberOfVisibleDimensions() + i).percent * 100;
                        holder.measurements[i].setColumnPercentage(percentage);

                        holder.measurements[i].unsetLinePosition();
                    }
                    break;
                    case COLUMN_AVERAGE:{
                        final float percentageA = holder.cellElements.get(data.getNumberOfVisibleDimensions() + i).percent * 100;
                        // The average line uses the cell's averagePercent on the same 0–100 scale
                        // as the bar.
                        final float percentageB = holder.cellElements.get(data.getNumberOfVisibleDimensions() + i).averagePercent * 100;
                        holder.measurements[i].setColumnPercentage(percentageA);
                        holder.measurements[i].setLinePosition(percentageB);
                    }
                    break;
                    default: {
                        holder.measurements[i].unsetLinePosition();
                        holder.measurements[i].unsetColumnPercentage();
                    }
                    break;
                }

                holder.measurements[i].setText(holder.cellElements.get(i + cellElementsDimensionSize).value);
                holder.measurements[i].setTextColor( totalItem ? textColorWhite : textColorBlack );
            }
        }

        return row;
    }

    /**
     * Picks a shade of the row colour by column index: indexes 0–4 get their own resource shade
     * and any higher index gets the sixth. SUM and a null colour return the initial constant
     * unchanged; any other colour returns white.
     */
    private int getColor(final RowColor color, final int i){
        int c = 0xFFFFFF00;
        Resources res = context.getResources();

        if (color!=null){
            switch (color) {
                case SUM:
                    break;
                case ORANGE:
                    switch (i){
                        case 0:
                            c = res.getColor(R.color.orange_1);
                            break;
                        case 1:
                            c = res.getColor(R.color.orange_2);
                            break;
                        case 2:
                            c = res.getColor(R.color.orange_3);
                            break;
                        case 3:
                            c = res.getColor(R.color.orange_4);
                            break;
                        case 4:
                            c = res.getColor(R.color.orange_5);
                            break;
                        default:
                            c = res.getColor(R.color.orange_6);
                            break;
                    }
                    break;
                case BLUE:
                    switch (i){
                        case 0:
                            c = res.getColor(R.color.blue_1);
                            break;
                        case 1:
                            c = res.getColor(R.color.blue_2);
                            break;
                        case 2:
                            c = res.getColor(R.color.blue_3);
                            break;
                        case 3:
                            c = res.getColor(R.color.blue_4);
                            break;
                        case 4:
                            c = res.getColor(R.color.blue_5);
                            break;
                        default:
                            c = res.getColor(R.color.blue_6);
                                break;
                    }
                    break;
                default:
                    c = res.getColor(R.color.white);
                    break;
            }
        }

        return c;
    }

    /**
     * Handles drags over the header row. Boundary tables locate the column under the pointer,
     * location events move the dragged header view live, and a drop of a dimension header rewrites
     * the model's pivot order to match.
     */
    private class Drag implements View.OnDragListener {
        private int dimensionHeaderWidths[];
        private int measurementHeaderWidth[];
        private int previousIndex;
        private int firstIndex;
        private View view;

        /**
         * Stores cumulative right edges: dimension widths 120, 100, 80 give 120, 220, 300.
         * Measurement edges start at dimensionsWidth, so with 220 and widths 150, 130 they are
         * 370, 500.
         */
        public Drag(int dimensionHeaderLength[], int dimensionsWidth, int measurementHeaderWidth[]) {
            this.dimensionHeaderWidths = new int[dimensionHeaderLength.length];
            this.measurementHeaderWidth = new int[measurementHeaderWidth.length];
            this.previousIndex = -1;
            this.firstIndex = -1;
            this.view = null;

            int sum = 0;
            for (int i = 0; i < dimensionHeaderLength.length; ++i) {
                sum += dimensionHeaderLength[i];
                this.dimensionHeaderWidths[i] = sum;
            }

            sum = dimensionsWidth;
            for (int i = 0; i < measurementHeaderWidth.length; ++i) {
                sum += measurementHeaderWidth[i];
                this.measurementHeaderWidth[i] = sum;
            }
        }

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            boolean handled = false;

            LinearLayout p = null;
            if (view instanceof LinearLayout) {
                p = (LinearLayout) view;
            }
            // Only drags whose local state is a Boolean are handled; returning true for them keeps
            // this listener receiving the rest of the drag's events.
            if (p != null && dragEvent != null && dragEvent.getLocalState() != null && dragEvent.getLocalState() instanceof Boolean) {

                final boolean isDimension = (boolean) dragEvent.getLocalState();
                final int indexOffset = isDimension ? 0 : dimensionHeaderWidths.length;

                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                    case DragEvent.ACTION_DRAG_ENDED:
                        this.firstIndex = -1;
                        break;
                    // The drop index is the first column whose right edge lies past x, or the last
                    // column when x is beyond every edge. Example: measurement edges 370, 500 and
                    // x = 250 give index 0, then the dimension count is added as offset.
                    case DragEvent.ACTION_DROP: {
                        int index = -1;
                        final float x = dragEvent.getX();

                        if (isDimension) {
                            for (int i = 0; i < dimensionHeaderWidths.length; ++i) {
                                if (x < dimensionHeaderWidths[i]) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index < 0) {
                                index = dimensionHeaderWidths.length - 1;
                            }
                        }
                        else {
                            for (int i = 0; i < measurementHeaderWidth.length; ++i) {
                                if (x < measurementHeaderWidth[i]) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index < 0) {
                                index = measurementHeaderWidth.length - 1;
                            }
                        }
                        index += indexOffset;

                        // Only dimension drops change the model; a measurement drop just resets
                        // firstIndex, leaving the header children as moved during location events.
                        if (index != this.firstIndex) {
                            if (isDimension) {
                                // Pivot entries before the drill level are not touched, so header
                                // positions are shifted by the drill level. Example: level 1,
                                // moving from 0 to 2 sets pivot[1]=pivot[2], pivot[2]=pivot[3],
                                // and pivot[3]=the old pivot[1].
                                final int delta = data.drillDownLevel();
                                final int i = data.modelProperties.pivot.get(this.firstIndex + delta);
                                final TextView tv = headerHolder.dimensions[this.firstIndex];
                                final String name = headerHolder.dimensionsName[this.firstIndex];

                                if (index < this.firstIndex) {
                                    for (int j = this.firstIndex; j > index; --j) {
                                        data.modelProperties.pivot.set(j + delta, data.modelProperties.pivot.get(j - 1 + delta));
                                        headerHolder.dimensions[j] = headerHolder.dimensions[j - 1];
                                        headerHolder.dimensionsName[j] = headerHolder.dimensionsName[j - 1];
                                    }
                                } else {
                                    for (int j = this.firstIndex; j < index; ++j) {
                                        data.modelProperties.pivot.set(j + delta, data.modelProperties.pivot.get(j + 1 + delta));
                                        headerHolder.dimensions[j] = headerHolder.dimensions[j + 1];
                                        headerHolder.dimensionsName[j] = headerHolder.dimensionsName[j + 1];
                                    }
                                }
                                data.modelProperties.pivot.set(index + delta, i);
                                headerHolder.dimensions[index] = tv;
                                headerHolder.dimensionsName[index] = name;

                                // Widths and version are invalidated, and the back view hidden,
                                // only when a listener exists to rebuild the table via pivot;
                                // without one the header arrays and pivot are reordered but
                                // nothing is refreshed.
                                if (listener != null) {
                                    FactTableAdapter.this.dimensionColumnLengths=null;
                                    FactTableAdapter.this.measurementColumnLengths=null;
                                    version ++;
                                    back.setVisibility(View.GONE);
                                    listener.pivot(header);
                                }
                            }
                        }
                        this.firstIndex = -1;
                    }
                    break;
                    case DragEvent.ACTION_DRAG_LOCATION: {
                        int index = -1;
                        final float x = dragEvent.getX();

                        if (isDimension) {
                            for (int i = 0; i < dimensionHeaderWidths.length; ++i) {
                                if (x < dimensionHeaderWidths[i]) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index < 0) {
                                index = dimensionHeaderWidths.length - 1;
                            }
                        }
                        else {
                            for (int i = 0; i < measurementHeaderWidth.length; ++i) {
                                if (x < measurementHeaderWidth[i]) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index < 0) {
                                index = measurementHeaderWidth.length - 1;
                            }
                        }
                        index += indexOffset;

                        // The first location event of a drag records the starting column and the
                        // header child there; that same view is moved on every later index change.
                        if (this.firstIndex <= -1) {
                            this.firstIndex = index;
                            this.view = p.getChildAt(index);
                        }
                        // The view is re-inserted only when the pointer has crossed into a
                        // different column, avoiding a relayout on every movement inside one
                        // column.
                        if (index != this.previousIndex) {
                            p.removeView(this.view);
                            p.addView(this.view, index);
                        }
                        this.previousIndex = index;

                        Log.d("DRAG", "Location: childIndex=" + index + " firstIndex=" + this.firstIndex + " x=" + dragEvent.getX());
                    }
                    break;
                    default:
                        break;
                }
                handled = true;
            }

            return handled;
        }
    }
}
