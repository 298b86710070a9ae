package si.elrarix.biview.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image button of the details bar that opens and closes the pivot and filter popups.
 */
public class ToggleImageView extends AppCompatImageView {

    public ToggleImageView(Context context) {
        this(context, null);
    }

    public ToggleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
