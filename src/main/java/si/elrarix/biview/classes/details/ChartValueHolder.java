/*
 * Mutable name and value pair for chart data; the boxed Float value may be null.
 */
package si.elrarix.biview.classes.details;

public class ChartValueHolder {
    public String name;
    public Float value;

    public ChartValueHolder(String name, Float value) {
        this.name = name;
        this.value = value;
    };
}
