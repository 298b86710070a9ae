/*
 * Carries a numeric range and renders it as text.
 */
package si.elrarix.biview.classes.model;

import java.text.DecimalFormat;

public class BIFilterMinMaxReturnObject {

    public Number minValue;
    public Number maxValue;

    public BIFilterMinMaxReturnObject(Number min_value, Number max_value) {
        minValue = min_value;
        maxValue = max_value;
    }

    public String description() {
        // The pattern drops a leading zero, so 0.5 prints as ".50"; both bounds must be non-null.
        DecimalFormat df = new DecimalFormat("#.00");
        return String.format("[min = %s ; max = %s]", df.format(minValue.floatValue()), df.format(maxValue.floatValue()));
    }

}
