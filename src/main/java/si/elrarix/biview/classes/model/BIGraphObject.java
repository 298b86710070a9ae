/*
 * Holds a graph's element array together with its average, minimum, maximum, total and total text.
 */
package si.elrarix.biview.classes.model;

public class BIGraphObject implements Cloneable {

    BIVisualGraphElement [] grapItems;

    public Number average;
    public Number minimum;
    public Number maximum;
    public long total;
    public String totalString;

    /**
     * Replaces a null array with an empty one stored in the field, so callers always get a
     * non-null array; the array itself is returned, not copied.
     */
    public BIVisualGraphElement[] grapItems() {
        if (grapItems == null) {
            grapItems = new BIVisualGraphElement[]{};
        }
        return grapItems;
    }

    public Object clone() {
        try {
            BIGraphObject twoD = (BIGraphObject) super.clone();
            return twoD;
        } catch(CloneNotSupportedException cnse) {
            throw new Error("Cloning error");
        }
    }

    public Object deepClone() {
        // clone already copies every field shallowly, so the result shares the element array and
        // the Number objects with this object.
        BIGraphObject twoD = (BIGraphObject) clone();
        twoD.grapItems = this.grapItems;
        twoD.average = this.average;
        twoD.minimum = this.minimum;
        twoD.maximum = this.maximum;
        twoD.total = this.total;
        twoD.totalString = this.totalString;
        return twoD;
    }

    @Override
    public String toString() {
        // average, minimum and maximum must be non-null; totalString is not printed.
        String retValue = String.format(" BIGraphObject : { \r" +
                "average :  %f " +
                "\rminimum : %f " +
                "\rmaksimum : %f " +
                "\rtotal : %d " +
                "\r",
                this.average.floatValue(),
                this.minimum.floatValue(),
                this.maximum.floatValue(),
                this.total);

        return retValue;
    }
}
