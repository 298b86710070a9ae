/*
 * Computes a color index from the parent's: 765 when totalDimensionElements is 0, parentColor less
 * 5% on odd levels, else parentColor minus 765·0.5^(total−1)/2, truncated.
 */
package si.elrarix.biview.classes.model;

public class ColorHelper
{
    private static final ColorHelper instance = new ColorHelper();

    public static ColorHelper getInstance()
    {
        return instance;
    }

    public int getColorIndexForDimensionParent(int parentColor, int totalDimensionElements, int currentElement, int actualhierarchyLevel)
    {
        int index = (totalDimensionElements == 0) ? 765 : (actualhierarchyLevel % 2 == 1 ? (int)(parentColor -  parentColor * 0.05f) : (int)(parentColor * 2 - (Math.pow(0.5f, (totalDimensionElements - 1)) * 765))/2);
        return index;
    }
}
