/*
 * Image button whose tint can fade. setOverlayColor applies a colour as the filter and keeps its
 * red, green and blue parts, and setOverlayColorAlpha rebuilds the filter from those kept parts
 * with a new alpha.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class AnimatedImageButton extends AppCompatImageButton {
    private int overlayColor = 0;
    private int overlayColorAlpha = 255;

    private int red, green, blue = 0;


    public AnimatedImageButton(Context context) {
        this(context, null);
    }

    public AnimatedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverlayColor(int color) {
        this.overlayColor = color;

        this.red = Color.red(color);
        this.green = Color.green(color);
        this.blue = Color.blue(color);

        setColorFilter(color);
    }

    public int getOverlayColorAlpha() {
        return overlayColorAlpha;
    }

    /**
     * Only the alpha changes: after setOverlayColor(0xFF336699), setOverlayColorAlpha(128) filters
     * with argb(128, 0x33, 0x66, 0x99).
     */
    public void setOverlayColorAlpha(int alpha) {
        this.overlayColorAlpha = alpha;
        setColorFilter(Color.argb(alpha, red, green, blue));
    }
}
