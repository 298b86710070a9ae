/*
 * Loads six measurement colors from the graph color resources in init and returns one by
 * measurement index. The fields stay 0 until init is called. Indexes 0 to 5 map to the six colors
 * in order; any other index, negative or above 5, falls back to the first.
 */
package si.elrarix.biview.classes;

import android.content.res.Resources;

import si.elrarix.biview.R;

public class DetailListViewColor {
    private static int measurement1;
    private static int measurement2;
    private static int measurement3;
    private static int measurement4;
    private static int measurement5;
    private static int measurement6;


    public static void init(Resources res)
    {
        measurement1 = res.getColor(R.color.graph_1);
        measurement2 = res.getColor(R.color.graph_2);
        measurement3 = res.getColor(R.color.graph_3);
        measurement4 = res.getColor(R.color.graph_4);
        measurement5 = res.getColor(R.color.graph_5);
        measurement6 = res.getColor(R.color.graph_6);
    }

    public static int getColor(int measurementIdx)
    {
        int measurementColor;
        switch ((measurementIdx)) {
            case 0:
                measurementColor = measurement1;
                break;
            case 1:
                measurementColor = measurement2;
                break;
            case 2:
                measurementColor = measurement3;
                break;
            case 3:
                measurementColor = measurement4;
                break;
            case 4:
                measurementColor = measurement5;
                break;
            case 5:
                measurementColor = measurement6;
                break;
            default:
                measurementColor = measurement1;
                break;
        }

        return measurementColor;
    }
}
