/*
 * Holds one key-figure entry: formatted value, raw value, formatted delta, measurement name, delta
 * sign flag, measurement id and item name, all set by the single constructor.
 */
package si.elrarix.biview.classes.model;

public class BIKPIObject {

    public String value;
    /**
     * Boxed, so it can be null.
     */
    public Long rawValue;
    public String delta;
    public String measurementName;
    /** is delta positive or negative */
    public boolean positive;
    public Number mID;
    public String nameOfItem;

    public BIKPIObject(String value, Long rawValue, String delta, String measurementName, boolean positive, Number mID, String nameOfItem) {
        this.value = value;
        this.rawValue = rawValue;
        this.delta = delta;
        this.measurementName = measurementName;
        this.positive = positive;
        this.mID = mID;
        this.nameOfItem = nameOfItem;
    }

}
