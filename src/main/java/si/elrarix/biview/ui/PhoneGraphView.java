/*
 * Shows one chart (line, column or pie) for a data model inside an inflated card, with a ViewPager
 * of measurement pages and a title indicator above it, plus a legend for pie charts. Swipes, drags
 * and page changes all lead to the same update: set the chart's measurement index, refresh its
 * filter, redraw it and, for a pie, reload the legend. Touches on the chart area drive the pager
 * through fake drags, and a gesture detector turns swipes into calls on the swipe handler. Build
 * with the two-argument constructor, then call setData, because the chart is created before any
 * model is set.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.adapter.ChartViewPagerAdapter;
import si.elrarix.biview.classes.model.Model;
import si.elrarix.biview.classes.onSwipeListener;
import si.elrarix.biview.enums.PanelChartType;
import si.elrarix.biview.interfaces.ChartMeasurementSwipeInterface;
import si.elrarix.biview.interfaces.ChartPieSelectionChangeInterface;
import si.elrarix.biview.ui.Chart.Chart;
import si.elrarix.biview.ui.Chart.ChartColumn;
import si.elrarix.biview.ui.Chart.ChartLine;
import si.elrarix.biview.ui.Chart.ChartPie;

public class PhoneGraphView extends FrameLayout {
    private Context context;

    public FrameLayout view;
    public LinearLayout chartView;
    public LinearLayout legendView;
    public TitlePageIndicator pageIndicator;
    private Guideline guideline;
    public ChartViewPagerAdapter chartAdapter;
    public ViewPager pager;

    private float mPosY1 = 0;
    private float mPosX1 = 0;
    private float mStartDragX = 0;

    private Chart chart;
    private Model data;

    private ChartLegendView legend;

    private GestureDetectorCompat mDetector;

    /**
     * Handed to the pie chart. It lets the parent intercept only while the gesture detector
     * reports it handled the event, and brackets each touch with a pager fake drag. It then passes
     * the event to this view's own onTouchEvent and always returns true, so the touch counts as
     * consumed.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(!mDetector.onTouchEvent(event));
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!pager.isFakeDragging()) {
                    pager.beginFakeDrag();
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (pager.isFakeDragging()) {
                    pager.endFakeDrag();
                }
            }

            onTouchEvent(event);
            return true;
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The index comes from the pager, not from the position argument. It becomes the
            // measurement index, so page N shows measurement N.
            int idx = pager.getCurrentItem();

            chart.setMeasurementIndex(idx);
            chart.notifyFilterChanged();
            chart.resetGraph();

            if (chart.getType() == PanelChartType.PanelChartTypePie) {
                // The legend reads the measurement at the chart's new index, so the index must be
                // set first.
                legend.reload(chart.dimensionData, data.getMeasurements()[chart.measurementIndex],((ChartPie)chart).pieChartColors);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Created in the field initializer, before the constructor runs, so the gesture detector and
     * the chart can both be given it there.
     */
    ChartMeasurementSwipeInterface onChartSwipe = new ChartMeasurementSwipeInterface() {
        public void swipeLeft() {
            int idx = chart.measurementIndex;
            // Moves to the next measurement only if one exists. With 3 measurements and index 2,
            // nothing changes.
            if (idx < data.getNumberOfMeasurements() - 1) {
                chart.setMeasurementIndex(idx + 1);
                chart.notifyFilterChanged();
                chart.resetGraph();
                if (chart.getType() == PanelChartType.PanelChartTypePie) {
                    legend.reload(chart.dimensionData, data.getMeasurements()[chart.measurementIndex],((ChartPie)chart).pieChartColors);
                }
                // The chart is updated before the pager moves. When the page changes, the pager
                // also calls onPageSelected, which applies the same index again.
                pager.setCurrentItem(idx + 1, true);
            }
        }

        public void swipeRight() {
            int idx = chart.measurementIndex;
            // Index 0 is the first measurement, so a right swipe there does nothing.
            if (idx > 0) {
                chart.setMeasurementIndex(idx - 1);
                chart.notifyFilterChanged();
                chart.resetGraph();
                if (chart.getType() == PanelChartType.PanelChartTypePie) {
                    legend.reload(chart.dimensionData, data.getMeasurements()[chart.measurementIndex],((ChartPie)chart).pieChartColors);
                }
                pager.setCurrentItem(idx - 1, true);
            }
        }

        public void beginFakeDrag(float startx) {
            if (!pager.isFakeDragging())
                pager.beginFakeDrag();
            // Stored so endFakeDrag can tell the drag direction.
            mStartDragX = startx;
        }

        public void endFakeDrag(float stopx) {
            int page = pager.getCurrentItem();
            // Left edge of the current page. For page 2 and width 400, this is 800, and the
            // half-way tests below use 600 and 1000.
            int pageScrollX = page * pager.getWidth();

            if (pager.isFakeDragging())
                pager.endFakeDrag();

            // A finger that moved right goes back a page only if the pager has scrolled more than
            // half a page left of the current page's edge. Page 0 stays on 0.
            if (mStartDragX < stopx) {
                if (pager.getScrollX() < pageScrollX - (pager.getWidth() / 2)) {
                    int newPage = page == 0 ? 0 : page - 1;
                    pager.setCurrentItem(newPage, true);
                }
            }
            else {
                // A finger that moved left, or did not move, goes forward once the pager has
                // scrolled at least half a page past the current page's edge.
                if (pager.getScrollX() >= pageScrollX + (pager.getWidth() / 2)) {
                    int newPage = page == pager.getChildCount() - 1 ? pager.getChildCount() : page + 1;
                    pager.setCurrentItem(newPage, true);
                }
            }

            Log.d("SCROLLING", "ENDFAKEDRAG: " + page);

            pageIndicator.invalidate();
        }

        public void scrollTo(float diffX) {
            Log.d("SCROLLING", "DIFFX: " + diffX);

            int pageWidth = pager.getWidth();

            int scrollValue = (int)diffX;
            if (pager.getCurrentItem() > 0)
                scrollValue = pager.getCurrentItem() * pageWidth + (int)diffX;

            if (!pager.isFakeDragging())
                pager.beginFakeDrag();

            // fakeDragBy moves the pager by diffX pixels from where it now is. It does nothing
            // unless a fake drag is active, which the lines above ensure.
            if (pager.isFakeDragging())
                pager.fakeDragBy(diffX);

            pageIndicator.invalidate();
        }
    };

    /**
     * Links the pie and its legend both ways. A pie selection is pushed to the legend, and a
     * legend tap selects the matching pie slice.
     */
    ChartPieSelectionChangeInterface onPieSelectionChange = new ChartPieSelectionChangeInterface() {
        @Override
        public void onPieSelectionChange(ArrayList<Integer> index) {
            setIndex(index);
        }

        @Override
        public void onLegendSelectionChange(int index) {
            ((ChartPie)chart).selectSlice(index);
        }
    };

    /**
     * Stores only the context. The chart, pager, adapter and legend stay null, so setData has
     * nothing to update except the stored model.
     */
    public PhoneGraphView(Context context) {
        super(context);

        this.context = context;
    }

    public PhoneGraphView(Context context, PanelChartType chartType) {
        super(context);

        this.context = context;

        // Swipes recognised by onSwipeListener are sent to onChartSwipe's swipeLeft and
        // swipeRight.
        mDetector = new GestureDetectorCompat(this.context, new onSwipeListener(onChartSwipe, 0.3f));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );

        this.setLayoutParams(layoutParams);

        this.view = (FrameLayout)LayoutInflater.from(this.context).inflate(R.layout.details_listview_item_chart, null, false);

        LinearLayout.LayoutParams mlayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            this.getResources().getDimensionPixelSize(R.dimen.chart_container)
        );
        this.view.setLayoutParams(mlayoutParams);

        this.chartView = (LinearLayout)this.view.findViewById(R.id.details_graph_container);
        this.legendView = (LinearLayout)this.view.findViewById(R.id.details_graph_legend);

        this.pageIndicator = (TitlePageIndicator)this.view.findViewById(R.id.titleindicator);
        this.guideline = (Guideline)this.view.findViewById(R.id.guideline3);

        this.legendView.setTag("legendview");

        this.chartAdapter = new ChartViewPagerAdapter(this.context);

        this.pager = (ViewPager)this.view.findViewById(R.id.chart_pager);
        // Keeps up to five pages on each side of the current one alive, not just one.
        this.pager.setOffscreenPageLimit(5);
        this.pager.addOnPageChangeListener(onPageChangeListener);
        this.pager.setAdapter(chartAdapter);

        this.pageIndicator = (TitlePageIndicator)this.view.findViewById(R.id.titleindicator);
        this.pageIndicator.setViewPager(this.pager);

        // Shared by the overlay, chart, chart container and legend container. A down touch starts
        // a fake drag and records where the touch started. Up or cancel ends the drag and clears
        // the start point. Any move during a drag is reported as handled. Every other event falls
        // through to this view's onTouchEvent.
        View.OnTouchListener tl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!pager.isFakeDragging()) {
                        Log.d("DRAGGING", "FAKE DRAG ON");
                        pager.beginFakeDrag();
                        mPosY1 = event.getY();
                        mPosX1 = event.getX();
                    }
                }
                else {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (pager.isFakeDragging()) {
                            Log.d("DRAGGING", "FAKE DRAG OFF");
                            pager.endFakeDrag();
                            mPosY1 = 0;
                            mPosX1 = 0;
                        }

                    }
                    else {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (pager.isFakeDragging()) {
                                float diffX = 0;
                                float diffY = 0;

                                result = true;

                                if (mPosY1 > 0 && mPosX1 > 0) {
                                    diffX = Math.abs(event.getX() - mPosX1);
                                    diffY = Math.abs(event.getY() - mPosY1);
                                }
                            }
                        }
                    }
                }

                return result || onTouchEvent(event);
            }
        };

        if (chartType == PanelChartType.PanelChartTypePie) {
            // The data field is not yet assigned here, so the chart is created with a null model.
            // setData supplies the model later.
            chart = this.createChart(data, PanelChartType.PanelChartTypePie, onChartSwipe, onPieSelectionChange, onTouchListener);

            // The legend is given the pie's own selection list and colours, and both callbacks, so
            // selections and swipes in the legend reach the pie.
            this.legend = new ChartLegendView(this.context, ((ChartPie)chart).selectedIndexArray, ((ChartPie)chart).pieChartColors, onChartSwipe, onPieSelectionChange);
            this.legendView.addView(this.legend);
        }
        else {
            this.legendView.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams glp = (ConstraintLayout.LayoutParams)this.guideline.getLayoutParams();
            // With no legend, the guideline is moved to the far edge (guidePercent 1) of its
            // constraint layout.
            glp.guidePercent = 1;
            this.guideline.setLayoutParams(glp);

            chart = this.createChart(data, chartType, onChartSwipe, null, onTouchListener);
        }
        this.chartView.addView(chart);

        // A transparent overlay added last to the card, so it sits above the chart and gets
        // touches first. It shares the card's layout params and therefore its size.
        View dummy = new View(context);
        dummy.setLayoutParams(mlayoutParams);
        dummy.setOnTouchListener(tl);
        dummy.setClickable(false);
        dummy.setTag("dummy view");

        this.legendView.setOnTouchListener(tl);
        this.chartView.setOnTouchListener(tl);

        this.chart.setOnTouchListener(tl);
        this.view.addView(dummy);

        this.addView(this.view);
    }

    public void destroyView() {
        // Only this view's own reference is cleared. The chart and gesture detector were handed
        // the object in the constructor and still hold it.
        this.onChartSwipe = null;
    }

    public void setData(Model data) {
        this.data = data;

        if (this.chart != null) {
            if (data != null) {
                this.chart.setData(data);
                this.chart.notifyFilterChanged();
                // The legend reads the measurement at the chart's current index, so a pie chart
                // needs a model with at least that many measurements.
                if (chart.getClass().equals(ChartPie.class)) {
                    this.legend.setData(chart.dimensionData, this.data.getMeasurements()[this.chart.measurementIndex], ((ChartPie) chart).pieChartColors);
                }
            }
        }

        if (this.chartAdapter != null) {
            // The adapter is given the model even when it is null.
            this.chartAdapter.setData(data);
            this.chartAdapter.notifyDataSetChanged();
        }

    }

    public void setIndex(ArrayList<Integer> selectedIndexArray) {
        // Only pie charts have a legend. Before setData there is nothing to mark, so the call does
        // nothing.
        if (this.chart != null && this.data != null) {
            if (this.chart.getType() == PanelChartType.PanelChartTypePie) {
                this.legend.setIndex(selectedIndexArray);
            }

        }
    }

    /**
     * Assumes the two-argument constructor built the chart. For a pie it also assumes setData has
     * supplied a model.
     */
    public void notifyDatasetChanged() {
        this.chart.notifyFilterChanged();
        this.chart.resetGraph();
        if (this.chart.getType() == PanelChartType.PanelChartTypePie) {
            this.legend.reload(this.chart.dimensionData, this.data.getMeasurements()[this.chart.measurementIndex], ((ChartPie)this.chart).pieChartColors);
        }
    }

    private Chart createChart(Model data, PanelChartType chartType, ChartMeasurementSwipeInterface measurementSwipeInterface, ChartPieSelectionChangeInterface chartPieSelectionChangeInterface, View.OnTouchListener touchListener) {
        int margin;

        Chart chart;

        FrameLayout.LayoutParams layoutParams;

        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        margin = 0;

        layoutParams.topMargin = margin;
        layoutParams.leftMargin = margin;

        // Only the pie gets the selection callback and the touch listener. Any type other than
        // line, bar or pie gets a column chart.
        switch (chartType) {
            case PanelChartTypeLine:
                chart = new ChartLine(this.context, chartType, data, 0, layoutParams, measurementSwipeInterface);
                break;
            case PanelChartTypeBar:
                chart = new ChartColumn(this.context, chartType, data, 0, layoutParams, measurementSwipeInterface);
                break;
            case PanelChartTypePie: {
                chart = new ChartPie(this.context, chartType, data, 0, layoutParams, measurementSwipeInterface, chartPieSelectionChangeInterface, touchListener);
                break;
            }
            default:
                chart = new ChartColumn(this.context, chartType, data, 0, layoutParams, measurementSwipeInterface);
                break;
        }

        return chart;
    }
}
