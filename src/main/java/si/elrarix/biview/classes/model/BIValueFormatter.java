/*
 * Turns scaled long measurement values into display strings through DecimalFormat masks, and
 * compares pairs of cell strings to produce sort directions for BISortObject. Number masks go
 * through getStringWithFormatMask. It reads a scale divider from trailing commas and stars, strips
 * those and any percent sign, and formats the value divided by
 * BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER. Masks starting with t::min or t::s are split
 * into day, hour, minute and second sub-masks, and each sub-mask is sent back through the same
 * method. The static formatters and comparisonOption are shared by all calls.
 */
package si.elrarix.biview.classes.model;

import java.math.BigDecimal;
import java.nio.CharBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import si.elrarix.biview.classes.details.Measurement;

public class BIValueFormatter {

    /**
     * Set by getSortResultOfString on every call to record whether both inputs passed
     * NumberUtils.isNumber; NUMERIC selects the BigDecimal comparison there.
     */
    public enum ComparisonOption {
        CASEINSENSITIVE,
        NUMERIC
    }

    // Day name format for date conversion  (Monday)
    private static DateFormat dfEEEE;
    // Month name format for date conversion  (Mart)
    private static DateFormat dfMMMM;
    // Day format for date conversion  (dd. MM. yyyy)
    private static DateFormat dateFormat;
    /**
     * Shared by every getStringWithFormatMask call, which applies its own pattern to it each time,
     * so no pattern carries over from one call to the next.
     */
    private static NumberFormat decimalFormat = DecimalFormat.getInstance();
    private static final int DIVIDER = 1000;
    private static BIValueFormatter.ComparisonOption comparisonOption;

    /**
     * Each pattern finds a unit's braces, such as d{...}. The time formatter cuts the sub-mask out
     * by match offsets rather than by group, so its skipped prefix lengths (2 for d{, h{ and s{, 4
     * for min{) must match these literals.
     */
    private static Pattern regex_day = Pattern.compile("d\\{(.*?)\\}");
    private static Pattern regex_hours = Pattern.compile("h\\{(.*?)\\}");
    private static Pattern regex_minutes = Pattern.compile("min\\{(.*?)\\}");
    private static Pattern regex_secunds = Pattern.compile("s\\{(.*?)\\}");

    private BIValueFormatter() {
    }

    /**
     * Creates the date formats in the default locale and resets the shared state. It runs lazily
     * from getSortResultOfString1 the first time dfEEEE is null, because the date fields are not
     * set at class load.
     */
    private static void init() {
        dfEEEE = new SimpleDateFormat("EEEE");
        dfMMMM = new SimpleDateFormat("MMMM");
        dateFormat = new SimpleDateFormat("dd. MM. yyyy");

        decimalFormat = DecimalFormat.getInstance();
        comparisonOption = ComparisonOption.CASEINSENSITIVE;
        regex_day = Pattern.compile("d\\{(.*?)\\}");
        regex_hours = Pattern.compile("h\\{(.*?)\\}");
        regex_minutes = Pattern.compile("min\\{(.*?)\\}");
        regex_secunds = Pattern.compile("s\\{(.*?)\\}");
    }

    /**
     * Removes every double quote from the mask before formatting. A null mask falls back to value
     * / 100 as a whole number, truncated toward zero, so 12345 gives 123 and -150 gives -1.
     */
    public static String maskMeasurementFloatValue(long value, String formatMask) {

        if (formatMask != null) {
            return getStringWithFormatMask(StringUtils.replace(formatMask, "\"", ""), value);
        } else {
            return String.format(Locale.getDefault(), "%d", value/ 100);
        }
    }

    public static String maskMeasurementFloatValue(long value, Measurement measurement) {
        return maskMeasurementFloatValue(value, measurement.getFormatMask());
    }

    public static String getStringWithFormatMask(String mask, long number) {

        String retVal;


        // A mask starting with t::min reads number as scaled minutes, and one starting with t::s
        // reads it as scaled seconds; both build their text from unit sub-masks.
        if(StringUtils.startsWith(mask, "t::min")) {
            retVal = getTimeSpecificStringWithFormatMask(mask, number, "min");
        }
        else if(StringUtils.startsWith(mask, "t::s")) {
            retVal = getTimeSpecificStringWithFormatMask(mask, number, "s");
        }
        else {

            String percent = "%";

            // Trailing commas raise the divider by 1000 each. For example, #0.0,, gives 1,000,000,
            // so 5,000,000 × DECIMAL_POINT_MULTIPLIER formats as 5.0.
            double divider = getMultiplierFromMask(mask);

            // The percent sign is detected on the raw mask but removed from the pattern by
            // repairFromMask, because a % in a DecimalFormat pattern would multiply the value by
            // 100. Here the value is formatted as is and the sign is appended, so 125 ×
            // DECIMAL_POINT_MULTIPLIER with mask 0.0% gives 125.0%.
            boolean isPercentage = StringUtils.contains(mask, percent);

            String s = repairFromMask(mask);

            Number num = (double) number / ((double) BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER * divider);

            String s1 = StringUtils.strip(s);


            // A mask that is empty or only whitespace falls back to two decimal places.
            if (StringUtils.equals(s1, "")) {
                s1 = "#0.00";
            }

            // The explicit negative subpattern puts a plain minus before the same layout, so
            // #0.00;-#0.00 prints -3.50.
            String pattern = s1 + ";-" + s1;

            if (isPercentage == true) {
                ((DecimalFormat) decimalFormat).applyPattern(pattern);

                retVal = decimalFormat.format(num) + percent;
            } else {
                // If the pattern cannot be applied or formatted, the stack trace is printed and
                // the value is written with %f in the default locale instead.
                try {

                    ((DecimalFormat) decimalFormat).applyPattern(pattern);
                    retVal = decimalFormat.format(num);
                } catch (Exception e) {
                    e.printStackTrace();
                    retVal = String.format(Locale.getDefault(), "%f",  num);
                }
            }
        }

        return retVal;

    }

    /**
     * Splits number into days, hours, minutes and seconds using the divisors for the chosen unit,
     * formats each present part through its own sub-mask, and joins the parts with single spaces.
     * For s, a day is 86400 and an hour is 3600. For min, a day is 1440 and an hour is 60, and the
     * seconds part is multiplied by 60 instead of divided. Any other type leaves every divisor at
     * 1.
     */
    public static String getTimeSpecificStringWithFormatMask(String mask, long number, String type) {

        String fullText = "";

        String dayMask = null;
        String hourMask = null;
        String minutesMask = null;
        String secondMask = null;

        int dayDelimiter = 1;
        int hourDelimiter = 1;
        int minutesDelimiter = 1;
        int secondDelimiter = 1;

        if(StringUtils.equals(type, "min")) {
            dayDelimiter = 1440;
            hourDelimiter = 60;
            minutesDelimiter = 1;
            secondDelimiter = 60;

        }
        else if(StringUtils.equals(type, "s")) {
            dayDelimiter = 86400;
            hourDelimiter = 3600;
            minutesDelimiter = 60;
            secondDelimiter = 1;
        }

        Matcher match_day = regex_day.matcher(mask);
        Matcher match_hours = regex_hours.matcher(mask);
        Matcher match_minutes = regex_minutes.matcher(mask);
        Matcher match_seconds = regex_secunds.matcher(mask);

        // The offsets strip the unit prefix and the closing brace, so h{#0 h} yields the sub-mask
        // #0 h.
        if(match_day.find()) {
            dayMask = StringUtils.substring(mask, match_day.start() + 2, match_day.end() - 1);
        }
        if(match_hours.find()) {
            hourMask = StringUtils.substring(mask, match_hours.start() + 2, match_hours.end() - 1);
        }
        if(match_minutes.find()) {
            minutesMask = StringUtils.substring(mask, match_minutes.start() + 4, match_minutes.end() - 1);
        }
        if(match_seconds.find()) {
            secondMask = StringUtils.substring(mask, match_seconds.start() + 2, match_seconds.end() - 1);
        }

        // When a smaller unit follows, the day count is cut down to a whole multiple of
        // DECIMAL_POINT_MULTIPLIER so the fraction of a day carries into the hours. For example,
        // with type s and number 90000 × DECIMAL_POINT_MULTIPLIER, the day part becomes exactly
        // one day and 3600 × DECIMAL_POINT_MULTIPLIER is left for the hours.
        if(dayMask != null && hourMask != null) {
            // We have day and hour mask. Calculate day value
            long day_number = number / dayDelimiter;
            day_number -= day_number % BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER;
            // A zero day count is left out of the text, so the result can then begin with the
            // space added before the hour part.
            if(day_number > 0) {
                fullText = String.format("%s", getStringWithFormatMask(dayMask, day_number));
            }
            // Subtracting the formatted days in base units leaves only the remainder for the next
            // unit.
            number -= dayDelimiter * day_number;
        }
        else if(dayMask != null) {
            // We have day mask and no hour mask. calculate day value
            long day_number = number / dayDelimiter;
            // Without an hour mask, the day count keeps its scaled fraction, so 129600 ×
            // DECIMAL_POINT_MULTIPLIER seconds shows as 1.5 days through a mask with a decimal
            // place.
            if(day_number > 0) {
                fullText = String.format("%s", getStringWithFormatMask(dayMask, day_number));
            }
            number -= dayDelimiter * day_number;
        }

        // Hours follow the same truncate-and-carry rule as days, one unit down.
        if(hourMask != null && minutesMask != null) {
            // We have hour and minute mask. Calculate hour value
            long hour_number = number / hourDelimiter;
            hour_number -= hour_number % BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER;
            if(hour_number > 0) {
                fullText = fullText + String.format(" %s", getStringWithFormatMask(hourMask, hour_number));
            }
            number -= hourDelimiter * hour_number;
        }
        else if(hourMask != null) {
            // We have hour mask and no minute mask. calculate hour value
            long hour_number = number / hourDelimiter;
            if(hour_number > 0) {
                fullText = fullText + String.format(" %s", getStringWithFormatMask(hourMask, hour_number));
            }
            number -= hourDelimiter * hour_number;
        }

        // Minutes follow the same rule; for type min the divisor is 1, so the count is the scaled
        // remainder itself.
        if(minutesMask != null && secondMask != null) {
            // We have minute and second mask. Calculate minute value
            long minutes_number = number / minutesDelimiter;
            minutes_number -= minutes_number % BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER;
            if(minutes_number > 0) {
                fullText = fullText + String.format(" %s", getStringWithFormatMask(minutesMask, minutes_number));
            }
            number -= minutesDelimiter * minutes_number;
        }
        else if(minutesMask != null) {
            // We have minute mask and no second mask. calculate minute value
            long minutes_number = number / minutesDelimiter;
            // Unlike days and hours, a lone minutes part is printed even when it is zero.
            fullText = fullText + String.format(" %s", getStringWithFormatMask(minutesMask, minutes_number));
            number -= minutesDelimiter * minutes_number;
        }

        if(secondMask != null) {
            // We have a second mask. Calculate second value
            long second_number = number * secondDelimiter;
            fullText = fullText + String.format(" %s", getStringWithFormatMask(secondMask, second_number));
        }

        return fullText;

    }

    /**
     * Expects a fraction and multiplies it by 100 before formatting, so 0.125 with mask 0.0 gives
     * 12.5; no percent sign is added.
     */
    public static String getStringWithPercentFormatMask(String mask, float number) {

        String pattern = mask + ";-" + mask;
        NumberFormat df = DecimalFormat.getInstance();
        ((DecimalFormat) df).applyPattern(pattern);
        Number num = number * 100;
        String s = df.format(num);

        return s;
    }

    /**
     * Formats the float unchanged, with the same positive and negative layout, using a new
     * DecimalFormat rather than the shared one.
     */
    public static String getStringWithFloatFormatMask(String mask, float number) {

        String pattern = mask + ";-" + mask;
        NumberFormat df = DecimalFormat.getInstance();
        ((DecimalFormat) df).applyPattern(pattern);
        Float num = number;
        String s = df.format(num);

        return s;
    }

    /**
     * Formats through the mask the model holds for this measurement, so a null mask from the model
     * leads to the value / 100 fallback.
     */
    public static String getStringWithModel(Model model, int measurementID, long number) {
        String formatMask = model.formatMaskForMeasurement(measurementID);
        return maskMeasurementFloatValue(number, formatMask);
    }

    /**
     * Same as getStringWithModel, but uses the mask the model keeps for charts.
     */
    public static String getStringForGraphWithModel(Model model, int measurementID, long number) {
        String formatMask = model.formatMaskInGraphForMeasurement(measurementID);
        return maskMeasurementFloatValue(number, formatMask);
    }

    /**
     * Reads scaling from the end of the mask. Each trailing * divides the result by 100 and
     * removes the last two characters, and each trailing comma then multiplies it by 1000, so 0,,
     * gives 1,000,000. A null or empty mask gives 1.0.
     */
    public static Double getMultiplierFromMask(String mask) {
        Double divider = 1.0;

        if (mask != null && !mask.isEmpty()) {
            // Check * sign
            while (StringUtils.substring(mask, mask.length() - 1).equals("*")) {
                mask = StringUtils.substring(mask, 0, mask.length() - 2);
                divider /= 100;
            }
            while (StringUtils.substring(mask, mask.length() - 1).equals(",")) {
                mask = StringUtils.substring(mask, 0, mask.length() - 1);
                divider *= 1000;
            }

        }
        return divider;
    }

    /**
     * Removes the same trailing stars and commas that getMultiplierFromMask counts, in the same
     * order, plus every % anywhere in the mask. This keeps the pattern in step with the divider
     * computed from the raw mask.
     */
    public static String repairFromMask(String mask) {

        if (mask != null && !mask.isEmpty()) {
            // Check * sign
            while (StringUtils.substring(mask, mask.length() - 1).equals("*")) {
                mask = StringUtils.substring(mask, 0, mask.length() - 2);
            }
            while (StringUtils.substring(mask, mask.length() - 1).equals(",")) {
                mask = StringUtils.substring(mask, 0, mask.length() - 1);
            }

            if (StringUtils.contains(mask, "%")) {
                mask = StringUtils.replace(mask, "%", "");
            }
        }
        return mask;
    }

    /**
     * Tries to read both strings as day names, then as month names, then as dd. MM. yyyy dates,
     * and compares them with the first format that parses both. Failing all three, it compares the
     * text ignoring case: Asc when string1 sorts first, Des otherwise, and None only for exactly
     * equal text. Strings that differ only by case therefore give Des.
     */
    public static int getSortResultOfString1(String string1, String string2){

        int sortObjectType;

        if (dfEEEE == null) init();

        Date date1 = null;
        Date date2 = null;
        // A ParseException is ignored. If either string fails, the pair moves to the next format,
        // and both dates are reset first so a half-parsed pair is not reused.
        try {
            date1 = dfEEEE.parse(string1);
            date2 = dfEEEE.parse(string2);
        } catch (ParseException e) {
        }

        if (date1 != null && date2!= null) {
            sortObjectType = BISortObject.BISortObjectType.fromBISortObjectType(compareDates(date1, date2));
        } else {
            date1 = null;
            date2 = null;
            try {
                date1 = dfMMMM.parse(string1);
                date2 = dfMMMM.parse(string2);
            } catch (ParseException e) {
            }

            if (date1 != null && date2!= null) {
                sortObjectType = BISortObject.BISortObjectType.fromBISortObjectType(compareDates(date1, date2));
            } else {
                date1 = null;
                date2 = null;
                try {
                    date1 = dateFormat.parse(string1);
                    date2 = dateFormat.parse(string2);
                } catch (ParseException e) {
                }

                if (date1 != null && date2!= null) {
                    sortObjectType = BISortObject.BISortObjectType.fromBISortObjectType(compareDates(date1, date2));
                } else if (!string1.equals(string2)){

                        if (string1.compareToIgnoreCase(string2) < 0){
                            sortObjectType = BISortObject.BISortObjectType.fromBISortObjectType(BISortObject.BISortObjectType.BISortObjectTypeAsc);
                        } else {
                            sortObjectType = BISortObject.BISortObjectType.fromBISortObjectType(BISortObject.BISortObjectType.BISortObjectTypeDes);
                        }

                }
                else {
                    sortObjectType = BISortObject.BISortObjectType.fromBISortObjectType(BISortObject.BISortObjectType.BISortObjectTypeNone);
                }
            }
        }
        return sortObjectType;
    }

    /**
     * Asc when string1 sorts after string2 ignoring case, Des when it sorts before or differs only
     * by case, and None when the text is equal. It returns the enum itself rather than the int
     * from fromBISortObjectType.
     */
    public static BISortObject.BISortObjectType getSortResultOfString2(String string1, String string2){

        BISortObject.BISortObjectType sortObjectType = BISortObject.BISortObjectType.BISortObjectTypeNone;

        if (!string1.equals(string2)){
            if (string1.compareToIgnoreCase(string2) > 0){
                sortObjectType = BISortObject.BISortObjectType.BISortObjectTypeAsc;
            } else {
                sortObjectType = BISortObject.BISortObjectType.BISortObjectTypeDes;
            }
        }
        return sortObjectType;
    }

    /**
     * Numeric comparison runs only when NumberUtils accepts both strings. They are read as decimals,
     * and forms BigDecimal rejects, such as hex values, through NumberUtils.createNumber, so "1.5",
     * "1e3" or "0x1F" compare by numeric value. All other strings compare case-sensitively by UTF-16
     * code units.
     */
    public static int getSortResultOfString(String string1, String string2) {

        // This also overwrites the shared comparisonOption field, so the field reflects the last
        // pair compared.
        if (NumberUtils.isNumber(string1) && NumberUtils.isNumber(string2)) {
            comparisonOption = ComparisonOption.NUMERIC;
        } else {
            comparisonOption = ComparisonOption.CASEINSENSITIVE;
        }
        int sortObjectTypeEnum;

        if (comparisonOption == ComparisonOption.NUMERIC) {
            BigDecimal number1 = toDecimal(string1);
            BigDecimal number2 = toDecimal(string2);
            // BigDecimal.compareTo ignores scale, so 1.0 and 1.00 give None. Its sign, compared
            // with 0, maps to Asc when string1 is smaller and Des when it is larger.
            sortObjectTypeEnum = BISortObject.BISortObjectType.fromBISortObjectType(compareNumbers((long) number1.compareTo(number2), 0L));

        } else {
            int result = string1.compareTo(string2);
            if (result < 0){
                sortObjectTypeEnum = BISortObject.BISortObjectType.fromBISortObjectType(BISortObject.BISortObjectType.BISortObjectTypeAsc);
            } else if (result > 0){
                sortObjectTypeEnum = BISortObject.BISortObjectType.fromBISortObjectType(BISortObject.BISortObjectType.BISortObjectTypeDes);
            }
            else {
                sortObjectTypeEnum = BISortObject.BISortObjectType.fromBISortObjectType(BISortObject.BISortObjectType.BISortObjectTypeNone);
            }

        }
        return sortObjectTypeEnum;
    }

    /**
     * Tries BigDecimal first so decimal text keeps its exact value; only text it rejects goes
     * through NumberUtils.createNumber and that number's toString.
     */
    private static BigDecimal toDecimal(String number) {
        try {
            return new BigDecimal(number);
        } catch (NumberFormatException e) {
            return new BigDecimal(NumberUtils.createNumber(number).toString());
        }
    }

    /**
     * Returns Asc when num1 < num2, Des when num1 is greater, and None when they are equal. equals
     * is used because the arguments are boxed Longs, where == would compare references.
     */
    private static BISortObject.BISortObjectType compareNumbers(Long num1, Long num2){
        BISortObject.BISortObjectType calculatedSortObjectType;
        if (!num1.equals(num2)){
            if (num1 < 0 && num2 < 0){
                if (num1 < num2 ){
                    calculatedSortObjectType = BISortObject.BISortObjectType.BISortObjectTypeAsc;
                } else {
                    calculatedSortObjectType = BISortObject.BISortObjectType.BISortObjectTypeDes;
                }
            } else
            {
                if (num1 < num2 ){
                    calculatedSortObjectType = BISortObject.BISortObjectType.BISortObjectTypeAsc;
                } else {
                    calculatedSortObjectType = BISortObject.BISortObjectType.BISortObjectTypeDes;
                }
            }
        } else {
            calculatedSortObjectType = BISortObject.BISortObjectType.BISortObjectTypeNone;
        }
        return calculatedSortObjectType;
    }

    /**
     * An earlier d1 gives Asc, a later d1 gives Des, and equal dates give None.
     */
    private static BISortObject.BISortObjectType compareDates(Date d1, Date d2){
        BISortObject.BISortObjectType sortObjectType;

        if (!d1.equals(d2)){
            if (d1.after(d2)){
                sortObjectType = BISortObject.BISortObjectType.BISortObjectTypeDes;
            } else {
                sortObjectType = BISortObject.BISortObjectType.BISortObjectTypeAsc;
            }
        } else {
            sortObjectType = BISortObject.BISortObjectType.BISortObjectTypeNone;
        }
        return sortObjectType;
    }


    /**
     * Returns the leading run of ASCII digits and stops at the first other character: 12ab3 gives
     * 12, a12 gives an empty string, and null input returns null.
     */
    public static String stripNonDigitsV2(final CharSequence input) {

        if (input == null) {
            return null;
        }

        if (input.length() == 0) {
            return "";
        }

        // Keeps only the leading run of digits
        final char[] result = new char[input.length()];
        int cursor = 0;
        final CharBuffer buffer = CharBuffer.wrap(input);
        while (buffer.hasRemaining()) {
            final char chr = buffer.get();
            // The exclusive range between '/' and ':' is exactly '0' to '9'.
            if (chr > '/' && chr < ':') {
                result[cursor++] = chr;
            } else break;
        }

        // Only the first cursor slots were filled, so the rest of the array is ignored.
        return new String(result, 0, cursor);
    }

}
