/*
 * Takes a base ARGB color and makes shades of it, moving the HSV value and saturation in even
 * steps by an index out of a total. The steps are kept small so that the last index stays inside
 * set limits.
 */
package si.elrarix.biview.classes.model;

import android.graphics.Color;

public class PieColor extends Color {

    private int hue = 0;
    private float saturation = 0f;
    private float value = 0f;
    private int alpha = 0;

    /**
     * Stores the hue as whole degrees and keeps alpha apart, so every shade keeps the base color's
     * transparency.
     */
    public PieColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        this.hue = (int)hsv[0];
        this.saturation= hsv[1];
        this.value = hsv[2];

        this.alpha = Color.alpha(color);
    }

    /**
     * A result above 1 is clamped to 0.999 and one below 0 to 0.001; either branch rebuilds the
     * color from hue, saturation and the resulting brightness.
     */
    private int add(float b) {
        float nbr= value+b;
        if (1f < value+ b) nbr = 0.999f;
        if (0f > value  +b) nbr =0.001f;;

        if (nbr!= this.value) {
            float[] outgoing_hsv = {this.hue, this.saturation,nbr};
            int res = Color.HSVToColor(this.alpha, outgoing_hsv);
            return res;
        }  else {
            float[] outgoing_hsv = {this.hue, this.saturation, this.value};
            int res = Color.HSVToColor(this.alpha, outgoing_hsv);
            return res;
        }
    }
    private int add(float s,float b) {
        float nbr= value+b;
        float snbr = saturation+ s;
        if (1f < value+ b) nbr = 0.999f;
        if (0f > value +b) nbr =0.001f;
        if (1f < saturation + s) snbr = 0.999f;
        if (0f > saturation + s) snbr =0.001f;

        if (snbr==this.saturation && nbr == this.value) {
            float[] outgoing_hsv = {this.hue, this.saturation, this.value};
            int res = Color.HSVToColor(this.alpha, outgoing_hsv);
            return res;
        } else {
            float[] outgoing_hsv = {this.hue,snbr,nbr};
            int res = Color.HSVToColor(this.alpha, outgoing_hsv);
            return res;
        }
    }


    /**
     * Example: with saturation 0.5 and a total of 5, 0.5 − 0.6 is below 0.1, so the step becomes
     * 0.4 / 5 = 0.08 and index 5 ends at 0.1. The value step drops from 0.02 to 0.01 if the full
     * run would go past 1.
     */
    public int getLighterShade(int index, int total){
        float valueToAdd = 0.02f;
        if(total*valueToAdd+this.value>1f) valueToAdd =0.01f;
        float saturationToAdd =0.12f;
        if(this.saturation-total*saturationToAdd<0.1) saturationToAdd=(float)(this.saturation -0.1)/total;
        return add(-saturationToAdd*index,valueToAdd*index);
    }
    /**
     * Example: with value 0.5 and a total of 5, 0.5 − 0.4 = 0.1 is below 0.2, so the step becomes
     * 0.06 and index 5 ends at 0.2.
     */
    public int getDarkerShade(int index, int total){
        float valueToAdd =0.08f;
        if(this.value-total*valueToAdd<0.2) valueToAdd =(float)(value -0.2)/total;

        return add(-valueToAdd*index);
    }
}
