/*
 * Measurement type over DBOMeasurement that derives number-format factors from the format mask and
 * allows an in-memory override of the aggregate type. Both full constructors set the fields
 * through setters, then parse the mask. A mask with ".." or "..." picks a shortening factor;
 * otherwise the digits after the last dot give a power of ten for the decimal places.
 * getAgregateType prefers the override from changeAgregateType over the stored number.
 */
package si.elrarix.biview.classes.details;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import si.elrarix.biview.database.table.DBOMeasurement;
import si.elrarix.biview.enums.MeasurementAgregateType;

public class Measurement extends DBOMeasurement {

    /**
     * Both default to 1; shortPlacesFactor becomes 100 or 1000 for dotted masks, and
     * decimalPlacesFactor becomes 10 raised to the number of decimal digits.
     */
    public  int shortPlacesFactor;
    public  int decimalPlacesFactor;


    /**
     * Override set by changeAgregateType; null means the stored agregareType number is used.
     */
    private MeasurementAgregateType localAgregateType;


    public enum MeasurementTotalType {
        MeasurementTotalTypeNone,
        MeasurementTotalTypeShow;

        public static MeasurementTotalType fromString(String str) {
            // Switching on a null string throws NullPointerException; any text other than "SHOW"
            // yields MeasurementTotalTypeNone.
            switch (str) {
                case "SHOW":
                    return MeasurementTotalTypeShow;
                default:
                    return MeasurementTotalTypeNone;
            }
        }
    }

    public enum MeasurementType {
        MeasurementTypeData;

        public static MeasurementType fromString(String str) {
            // Both branches give the only constant, so every input, null included, maps to
            // MeasurementTypeData.
            return str != null ? MeasurementTypeData : MeasurementTypeData;
        }
    }

    public Measurement(Long id) {
        super(id);
    }

    public Measurement(Long id, Long mID, Long cubeItemID, String name, String formatMask, Number agregareType, Number sortIndex, Number total, Number type, Long measurID) {
        super(id, mID, cubeItemID, name, formatMask, agregareType, sortIndex, total, type, measurID);


        this.setId(id);
        this.setmID(mID);
        this.setCubeItemID(cubeItemID);
        this.setNamet(name);
        this.setFormatMask(formatMask);
        this.setAgregareType(agregareType);
        this.setSortIndex(sortIndex);
        this.setTotal(total);
        this.setType(type);
        this.setMeasurID(measurID);

        shortPlacesFactor = 1;
        decimalPlacesFactor = 1;
        localAgregateType = null;

        // A null mask leaves both factors at 1.
        if (formatMask != null) {

//         ".." in the mask shortens values by 100, "..." by 1000;
//         otherwise the digits after the last dot give the decimal places

            String newMask = formatMask.replaceAll("\"", "'");
            // Double quotes were turned into single quotes first; a mask with two adjacent dots
            // takes the shortening path and leaves decimalPlacesFactor at 1.
            if (newMask.contains("..")) {
                // take shortPlaces
                shortPlacesFactor = 100;

                // "..." also contains "..", so a three-dot mask first gets 100 and is then raised
                // to 1000.
                if (newMask.contains("...")) {
                    shortPlacesFactor = 1000;
                }

                int dotPosition = newMask.indexOf("..");
                if (dotPosition > 0) {
                    newMask.substring(0,dotPosition);
                }

            }
            else {
                // Keeps only digits and dots, so "#,##0.00" becomes "0.00": length 4 with the last
                // dot at index 1 gives 10^(4-1-1)=100. "#,##0" has no dot and keeps 1, and '#'
                // places are not counted.
                String numberMask = newMask.replaceAll("[^\\d.]", "");
                int dotPosition = numberMask.lastIndexOf('.');
                if (dotPosition > -1) {
                    decimalPlacesFactor = (int) Math.pow(10,numberMask.length()-1-dotPosition);
                }
            }
        }
    }

    public Measurement(Long id, Long mID, Long cubeItemID, String name, String formatMask, Number agregareType, Number sortIndex, Number total, Number type, Long measurID, ArrayList<Integer> calculationSource) {
        super(id, mID, cubeItemID, name, formatMask, agregareType, sortIndex, total, type, measurID, calculationSource);


        this.setId(id);
        this.setmID(mID);
        this.setCubeItemID(cubeItemID);
        this.setNamet(name);
        this.setFormatMask(formatMask);
        this.setAgregareType(agregareType);
        this.setSortIndex(sortIndex);
        this.setTotal(total);
        this.setType(type);
        this.setMeasurID(measurID);
        // The list is stored by reference, not copied.
        this.calculationSource = calculationSource;

        shortPlacesFactor = 1;
        decimalPlacesFactor = 1;
        localAgregateType = null;

        // Same mask parsing as the first constructor; StringUtils.replace swaps the quotes
        // literally, without a regex.
        if (formatMask != null) {

//         ".." in the mask shortens values by 100, "..." by 1000;
//         otherwise the digits after the last dot give the decimal places

            String newMask = StringUtils.replace(formatMask, "\"", "'");
            if (newMask.contains("..")) {
                // take shortPlaces
                shortPlacesFactor = 100;

                if (newMask.contains("...")) {
                    shortPlacesFactor = 1000;
                }

                int dotPosition = newMask.indexOf("..");
                if (dotPosition > 0) {
                    newMask.substring(0,dotPosition);
                }

            }
            else {

                String numberMask = newMask.replaceAll("[^\\d.]", "");
                int dotPosition = numberMask.lastIndexOf('.');
                if (dotPosition > -1) {
                    decimalPlacesFactor = (int) Math.pow(10,numberMask.length()-1-dotPosition);
                }
            }

        }

    }

    /**
     * A local override wins; otherwise a stored value above 0 goes through
     * MeasurementAgregateType.fromInt, and null, 0 or a negative value gives
     * MeasurementAgregateTypeValue.
     */
    public MeasurementAgregateType getAgregateType() {
        MeasurementAgregateType agregatetype = MeasurementAgregateType.MeasurementAgregateTypeValue;

        if (localAgregateType == null) {
            if (this.getAgregareType() != null && this.getAgregareType().intValue() > 0) {
                agregatetype = MeasurementAgregateType.fromInt(this.getAgregareType().intValue());
            }
        }
        else {
            agregatetype = localAgregateType;
        }

        return agregatetype;
    }

    /**
     * Passing null clears the override, so the stored value applies again.
     */
    public void changeAgregateType(MeasurementAgregateType type) {
        localAgregateType = type;
    }

    @Override
    public String toString () {
        return String.format(Locale.getDefault(), "----------\nmID: %d\nmeasurID: %d\nname: %s\ntotal: %d",this.getmID(), this.getMeasurID(), this.getName(), this.getTotal().intValue());
    }




}
