/*
 * Holds one graph data point: a name, a Long value and a raw Number value, a measurement id, a
 * percent flag and preformatted text; toString prints the name, value and measurement.
 */
package si.elrarix.biview.classes.model;

import java.util.Locale;

public class BIVisualGraphElement
{
    public Long value;
    public Number realValue;
    public String name;
    public int measurementID;
    public boolean showPercent;
    public String valueFormatted;

    public BIVisualGraphElement()
    {
    }

    @Override
    public String toString()
    {
        return String.format(Locale.getDefault(), "[name : %s | value : %s] - measurement : %d", name, value, measurementID);
    }
}
