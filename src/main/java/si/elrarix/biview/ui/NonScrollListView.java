package si.elrarix.biview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view that shows all its rows at full height and never scrolls itself; the scroll view
 * around it scrolls instead.
 * The flags tell the adapter which pass asks for a row: isMeasure while the rows are measured,
 * isLayout while they are laid out. The adapter fills a row only in the layout pass.
 */
public class NonScrollListView extends ListView {

    public boolean isMeasure = false;
    public boolean isLayout = false;

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec can carry makes the list as tall as all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        isMeasure = true;
        super.onMeasure(widthMeasureSpec, expandSpec);
        isMeasure = false;
    }

    @Override
    protected void layoutChildren() {
        isLayout = true;
        super.layoutChildren();
        isLayout = false;
    }
}
