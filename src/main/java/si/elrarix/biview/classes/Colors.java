/*
 * Holds app colors in static fields loaded from resources by init, and derives chart and table
 * colors from them. The fields are 0 until init runs, so init must come before any getter. The
 * palette gives six graph tints by index. Pie schemas spread darker and lighter shades around a
 * main color. Row colors are tinted in HSV by nesting level.
 */
package si.elrarix.biview.classes;

import android.content.res.Resources;
import android.graphics.Color;

import java.util.ArrayList;

import si.elrarix.biview.R;
import si.elrarix.biview.classes.model.PieColor;

public class Colors {
    private static int blue1;
    private static int blue2;
    private static int blue3;
    private static int blue4;
    private static int blue5;
    private static int blue6;

    private static int orange1;
    private static int orange2;
    private static int orange3;
    private static int orange4;
    private static int orange5;
    private static int orange6;

    private static int sum;

    private static int dflt;

    private static int mainTint1;
    private static int mainTint2;
    private static int mainTint3;
    private static int mainTint4;
    private static int mainTint5;
    private static int mainTint6;

    private static int kpiColor;

    public static void init(Resources res) {
        blue1 = res.getColor(R.color.blue_1);
        blue2 = res.getColor(R.color.blue_2);
        blue3 = res.getColor(R.color.blue_3);
        blue4 = res.getColor(R.color.blue_4);
        blue5 = res.getColor(R.color.blue_5);
        blue6 = res.getColor(R.color.blue_6);

        orange1 = res.getColor(R.color.orange_1);
        orange2 = res.getColor(R.color.orange_2);
        orange3 = res.getColor(R.color.orange_3);
        orange4 = res.getColor(R.color.orange_4);
        orange5 = res.getColor(R.color.orange_5);
        orange6 = res.getColor(R.color.orange_6);

        sum = res.getColor(R.color.total_cell_background);

        dflt = Color.WHITE;

        mainTint1 = res.getColor(R.color.graph_1);
        mainTint2 = res.getColor(R.color.graph_2);
        mainTint3 = res.getColor(R.color.graph_3);
        mainTint4 = res.getColor(R.color.graph_4);
        mainTint5 = res.getColor(R.color.graph_5);
        mainTint6 = res.getColor(R.color.graph_6);

        kpiColor = res.getColor(R.color.kpi_color);
    }

    /**
     * Indexes 0 to 5 pick the matching tint; any other index, including 6 and above, returns the
     * first tint.
     */
    public static int getMainTintColorForIndex(int index) {
        int color;
        switch (index) {
            case 0:
                color = mainTint1;
                break;
            case 1:
                color = mainTint2;
                break;
            case 2:
                color = mainTint3;
                break;
            case 3:
                color = mainTint4;
                break;
            case 4:
                color = mainTint5;
                break;
            case 5:
                color = mainTint6;
                break;
            default:
                color = mainTint1;
                break;
        }
        return color;
    }

    /**
     * Wraps the index modulo 6, so 7 gives the second tint and 12 the first. A negative index
     * leaves a negative remainder, which falls to the default and returns the first tint.
     */
    public static int getDefaultColorWithSelectedIndex(int index) {
        int color;
        switch ((index) % 6) {
            case 0:
                color = mainTint1;
                break;
            case 1:
                color = mainTint2;
                break;
            case 2:
                color = mainTint3;
                break;
            case 3:
                color = mainTint4;
                break;
            case 4:
                color = mainTint5;
                break;
            case 5:
                color = mainTint6;
                break;
            default:
                color = mainTint1;
                break;
        }
        return color;
    }

    /**
     * Orders darker shades from darkest to lightest, then the main color, then lighter shades. For
     * 5 slices: dark 2 and light 2, giving darker(2,2), darker(1,2), main, lighter(1,2),
     * lighter(2,2). For 4 slices the split is 2 dark and 1 light. The result has numberOfSlices
     * entries, or just the main color when numberOfSlices is below 1.
     */
    public static int[] getPieColorSchema(int mainColor, int numberOfSlices) {
        ArrayList<Integer> schema = new ArrayList<Integer>();
        int darkShadesNumber = numberOfSlices / 2;
        int lightShadesNumber = numberOfSlices - darkShadesNumber - 1;

        PieColor pieColor = new PieColor(mainColor);
        int i = darkShadesNumber - 1;
        while (i >= 0) {
            schema.add(pieColor.getDarkerShade(i + 1, darkShadesNumber));
            i--;
        }

        schema.add(mainColor);

        i = 0;
        while (i < lightShadesNumber) {
            schema.add(pieColor.getLighterShade(i + 1, lightShadesNumber));
            i++;
        }

        int[] colors = new int[schema.size()];
        for (i = 0; i < colors.length; i++) {
            colors[i] = schema.get(i).intValue();
        }

        return colors;
    }


    public static int getViewColor() {
        return kpiColor;
    }

    /**
     * Keeps the RGB channels and replaces alpha with ratio times 255, truncated; for example,
     * ratio 0.5 gives alpha 127.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        int newColor = 0;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int al = (int) (ratio * 255);
        newColor = Color.argb(al, r, g, b);

        return newColor;
    }

    /**
     * A null row color gives red and SUM gives the total background. For other colors at level 0,
     * tint is replaced by the first blue, or by the first orange for both ORANGE and WHITE. The
     * tint's HSV value then rises by level/6 × 0.3, plus 0.12 for WHITE, and saturation drops by
     * half that. For example, level 3 WHITE gives +0.27 value and −0.135 saturation.
     */
    public static int getColor(RowColor c, int level, int tint, int color1) {
        int color;

        if (c == null) {
            color = Color.RED;
        } else if (c == RowColor.SUM) {
            color = sum;
        } else {
            float[] hsv = new float[3];
            if (level == 0) {
                if (c == RowColor.BLUE) {
                    tint = blue1;
                } else {
                    tint = orange1;
                }
            }
            Color.colorToHSV(tint, hsv);
            float lineSteps = level / 6.0f;
            float v = (float) (lineSteps * 0.3);
            if (c == RowColor.WHITE) {
                v += 0.12f;
            }
            hsv[2] += v;
            hsv[1] -= (v / 2.0f);
            color = Color.HSVToColor(hsv);
        }
        return color;
    }
}
