/*
 * Builds the header row of a table view: one header per measurement in the cube's sorted order,
 * and one per dimension level found by descending a DimensionHolder tree. The lists start null and
 * are created by their same-named accessors, so code should read them through those methods.
 * calculateHeaderElements fills them and must run before headersTable() or toString() have
 * anything to report.
 */
package si.elrarix.biview.classes.model;

import java.util.ArrayList;

import si.elrarix.biview.classes.details.CubeItem;
import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.enums.BICellElementType;

public class BIVisualHeaderObject
{
    /**
     * Replaced by a fresh list on every headersTable() call.
     */
    public ArrayList<BIHeaderElement> headersTable = null;
    public ArrayList<BIHeaderElement> dimensionHeaderElements = null;
    public ArrayList<BIHeaderElement> measurementHeaderElements = null;

    public BIVisualHeaderObject() {}

    public class BIHeaderElement
    {
        public String name;
        public BICellElementType type;

        public BIHeaderElement(String name, BICellElementType type)
        {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Copies only the dimension headers into a new list on each call; measurement headers are left
     * out, so toString shows only D entries.
     */
    public ArrayList<BIHeaderElement> headersTable()
    {
        ArrayList<BIHeaderElement> array = new ArrayList<>();
        array.addAll(dimensionHeaderElements());

        headersTable = array;
        return headersTable;
    }

    public ArrayList<BIHeaderElement> dimensionHeaderElements()
    {
        if (dimensionHeaderElements == null)
            dimensionHeaderElements = new ArrayList<>();

        return dimensionHeaderElements;
    }

    public ArrayList<BIHeaderElement> measurementHeaderElements()
    {
        if (measurementHeaderElements == null)
            measurementHeaderElements = new ArrayList<>();

        return measurementHeaderElements;
    }

    /**
     * Measurements are added before dimensions, and the lists are never cleared, so a second call
     * appends duplicate headers.
     */
    public void calculateHeaderElements(CubeItem cubeItem, DimensionHolder dimHolder, Integer dimLevelCount)
    {
        calculateMeasurementElements(cubeItem);
        calculateDimensionElements(cubeItem, dimHolder, dimLevelCount);
    }

    private void addDimensionHeaderElement(String dimensionName)
    {
        BIHeaderElement element = this.new BIHeaderElement(dimensionName, BICellElementType.BICellElementTypeDimension);
        dimensionHeaderElements().add(element);
    }

    // Walks down the first branch of the holder tree, adding one header per hierarchy level
    private void calculateDimensionElements(CubeItem cubeItem, DimensionHolder dimHolder, int dimLevelCount)
    {
        // Recursion stops when dimLevelCount reaches 0, so a count of 2 yields two headers: the
        // root's first child, then that child's first child.
        if (dimLevelCount > 0)
        {
            // Takes whichever child the items map yields first; if a holder has no items while
            // levels remain, next() throws NoSuchElementException.
            DimensionHolder objectDimHolder = (DimensionHolder) dimHolder.items.values().iterator().next();
            String nameOfDimension = cubeItem.getDimensionNameWhitID(objectDimHolder.dimensionIDLevel);
            addDimensionHeaderElement(nameOfDimension);

            calculateDimensionElements(cubeItem, objectDimHolder, dimLevelCount - 1);
        }
    }

    private void calculateMeasurementElements(CubeItem cubeItem)
    {
        for (Measurement measurement : cubeItem.measurementSorted())
        {
            String name = measurement.getName();
            BIHeaderElement element = this.new BIHeaderElement(name, BICellElementType.BICellElementTypeMeasurement);
            measurementHeaderElements().add(element);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder string = new StringBuilder("[");

        for (BIHeaderElement element : headersTable())
        {
            // Any type other than dimension is printed as M.
            string.append((element.type == BICellElementType.BICellElementTypeDimension) ? "D" : "M");
            string.append(":");
            if (element.name != null) string.append(element.name);
            string.append(", ");
        }

        string.append("]");
        // Drops the separator after the last entry, so "[D:A, D:B, ]" becomes "[D:A, D:B]", and
        // with no headers the result is "[]".
        replaceAll(string, ", ]", "]");

        return string.toString();
    }

    /**
     * Replaces every occurrence in place; scanning resumes after each inserted text, so a
     * replacement that contains from is not matched again.
     */
    private static void replaceAll(final StringBuilder sb, final String from, final String to)
    {
        int index = sb.indexOf(from);
        while (index != -1)
        {
            sb.replace(index, index + from.length(), to);
            index += to.length(); // Move to the end of the replacement
            index = sb.indexOf(from, index);
        }
    }
}
