/*
 * A text view that shows an online or offline label and keeps the matching boolean. The enum
 * overload maps a network result to that boolean, then delegates to the boolean overload, which
 * sets the label and redraws.
 */
package si.elrarix.biview.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import si.elrarix.biview.R;
import si.elrarix.biview.enums.NetworkReturnStatus;

public class NetworkToggleButton extends AppCompatTextView {

    private boolean status;

    public NetworkToggleButton(Context context) {
        this(context, null);
    }

    public NetworkToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Until setStatus is called, the label is empty and getStatus returns false.
        setText("");
        status = false;
    }

    public void setStatus(NetworkReturnStatus status) {

        // A null result counts as offline, and the boolean overload below still sets the offline
        // label.
        if (status == null) {
            this.status = false;
        } else {
            switch (status) {
                case OK:
                    this.setText(getContext().getString(R.string.online_cap));
                    this.status = true;
                    break;
                // Counts as online, the same as OK; every other status counts as offline.
                case INVALID_USERNAME_OR_PASSWORD:
                    this.setText(getContext().getString(R.string.online_cap));
                    this.status = true;
                    break;
                default:
                    this.setText(getContext().getString(R.string.offline_cap));
                    this.status = false;
                    break;
            }
        }

        // Writes the same label again and calls invalidate, so both overloads end in one place.
        setStatus(this.status);
    }

    public void setStatus(boolean status) {
        if (status) {
            this.setText(getContext().getString(R.string.online_cap));
            this.status = true;
        } else {
            this.setText(getContext().getString(R.string.offline_cap));
            this.status = false;
        }

        this.invalidate();
    }

    public boolean getStatus() {
        return status;
    }
}
