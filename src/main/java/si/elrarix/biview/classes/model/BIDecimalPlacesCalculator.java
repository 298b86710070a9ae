/*
 * Converts numbers to and from fixed-point longs that hold thousandths, so 1 becomes 1000, and
 * converts back to a BigDecimal rounded to hundredths.
 */
package si.elrarix.biview.classes.model;

import java.math.BigDecimal;

import org.apache.commons.lang3.math.NumberUtils;

public class BIDecimalPlacesCalculator {

    public static int DECIMAL_POINT_MULTIPLIER = 1000;
    public static BigDecimal BIG_DECIMAL_POINT_MULTIPLIER = new BigDecimal(DECIMAL_POINT_MULTIPLIER);

    public static long convertStringIntoDecimalLongValue(String number_string) {
        long retValue = 0;
        // Non-numeric input gives 0. Parsing goes through double, scaled in decimal, and digits
        // beyond thousandths are dropped toward zero.
        if (NumberUtils.isNumber(number_string)) {
            retValue = BigDecimal.valueOf(NumberUtils.createDouble(number_string)).multiply(BIG_DECIMAL_POINT_MULTIPLIER).longValue();
        }
        return retValue;
    }

    public static long convertFloatIntoDecimalLongValue(String number_string) {
        // Unlike the string method above, bad input throws NumberFormatException here; the exact
        // decimal is truncated, so "1.2349" gives 1234.
        BigDecimal number = new BigDecimal(number_string);
        return number.multiply(BIG_DECIMAL_POINT_MULTIPLIER).longValue();
    }

    public static long convertIntegerIntoDecimalLongValue(int number) {
        // The product is computed in int before widening, so inputs must stay within about
        // ±2,147,483.
        return DECIMAL_POINT_MULTIPLIER * number;
    }

    public static long convertLongIntoDecimalLongValue(float number) {
        return (long)(DECIMAL_POINT_MULTIPLIER * number);
    }

    public static Number convertLongLongValueToRealNumber(long long_value) {
        BigDecimal number = new BigDecimal(String.valueOf(long_value));
        // Rounds half-up to two places: 12345 gives 12.35.
        number = number.divide(BIG_DECIMAL_POINT_MULTIPLIER, 2, BigDecimal.ROUND_HALF_UP);
        return number;
    }

}
