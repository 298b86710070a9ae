/*
 * Carries a progress percentage and a description text between Android components as a Parcelable.
 * writeToParcel writes the float and then the string, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order; the two orders must stay matched or the
 * fields come back wrong.
 */
package si.elrarix.biview.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateNotificationParcelable implements Parcelable{

    public float percent;
    public String descriptionText;

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a float and a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(percent);
        out.writeString(descriptionText);
    }

    /**
     * The framework looks this field up by name to rebuild instances from a Parcel and to allocate
     * arrays of them.
     */
    public static final Creator<UpdateNotificationParcelable> CREATOR = new Creator<UpdateNotificationParcelable>() {
        public UpdateNotificationParcelable createFromParcel(Parcel in) {
            return new UpdateNotificationParcelable(in);
        }

        public UpdateNotificationParcelable[] newArray(int size) {
            return new UpdateNotificationParcelable[size];
        }
    };

    public UpdateNotificationParcelable(float percent, String descriptionText) {
        this.percent = percent;
        this.descriptionText = descriptionText;
    }

    private UpdateNotificationParcelable(Parcel in) {
        percent = in.readFloat();
        descriptionText = in.readString();
    }
}
