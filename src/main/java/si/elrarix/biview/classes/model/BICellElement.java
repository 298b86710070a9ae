/*
 * Models one cell of a tabular view: display value, element type, color and parent choices,
 * percentages, level, dimension item id, holder and sort value. Description methods build label
 * text from the value and type, and hideValue suppresses the value. Equality ignores the text and
 * the type, comparing only item id, level, hideValue, average percent and measurement. hashCode
 * uses a subset of those fields, so equal cells hash alike.
 */
package si.elrarix.biview.classes.model;

import java.util.Locale;

import si.elrarix.biview.classes.details.Measurement;
import si.elrarix.biview.enums.BICellElementType;

public class BICellElement implements Cloneable {

    public Measurement measurement;
    public int colorIndex;
    public int parentChoice;
    public int colorChoice;
    public boolean shouldShowTotal;
    public String value;
    public BICellElementType type;
    public float percent;
    public float averagePercent;
    public int level;
    public int dimensionItemId;
    public Holder holder;
    public Object sortValue;
    /**
     * When true, labels omit the value: nameDescription gives an empty string and
     * nameAndTypeDescription gives only the type suffix.
     */
    public boolean hideValue = false;

    public String description() {
        return nameDescription();
    }

    public String valueDescription() {
        return value != null ? value : "";
    }

    public String colorDescription() {
        return String.format(Locale.getDefault(),"%d",colorIndex);
    }

    public String colorAndNameDescription() {
        String str = this.nameDescription() + " - ";
        return str.concat(this.colorDescription());
    }

    public String colorParentDescription() {
        String str = this.nameDescription() + " - ";
        return str.concat(String.format(Locale.getDefault(),"%d", parentChoice));
    }

    public String nameDescription() {
        String value = "";
        // With hideValue false and value null, String.format writes the text "null", unlike
        // valueDescription, which gives an empty string.
        if (hideValue == false) {
            value = String.format("%s", this.value);
        }
        return String.format("%s", value);
    }

    public String nameAndTypeDescription() {
        String typeString = null;
        // type must be non-null, since switching on a null enum throws NullPointerException. value
        // must also be non-null, because concat runs even when hideValue is true. Example: value
        // "Q1" with a dimension type gives "Q1: D", or ": D" when hidden.
        switch (this.type) {
            case BICellElementTypeDimension:
                typeString = ": D";
                break;
            case BICellElementTypeMeasurement:
                typeString = ": M";
                break;
            case BICellElementTypeTotals:
                typeString = ": T";
                break;
            case BICellElementTypeMeasurementTotals:
                typeString = ": TM";
                break;
        }
        String valueText = this.value;
        valueText = valueText.concat(typeString);
        return String.format("%s", this.hideValue == true ? typeString : valueText);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object obj = super.clone();
        return obj;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (this == object) {
            sameSame = true;
        } else if (object != null && getClass() == object.getClass()) {
            sameSame = this.dimensionItemId == ((BICellElement)object).dimensionItemId &&
                    this.level == ((BICellElement)object).level &&
                    this.hideValue == ((BICellElement)object).hideValue &&
                    Float.compare(averagePercent, ((BICellElement) object).averagePercent) == 0 &&
                    (measurement != null ? measurement.equals(((BICellElement)object).measurement) : ((BICellElement) object).measurement == null);
        }

        return sameSame;
    }

    @Override
    public int hashCode() {
        // Example: id 5, level 2 and hidden gives (5*31+2)*31+1 = 4868.
        int result = dimensionItemId;
        result = 31 * result + level;
        result = 31 * result + (hideValue ? 1 : 0);
        return result;
    }

}
