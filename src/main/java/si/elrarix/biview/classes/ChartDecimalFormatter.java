/*
 * Formats long chart values as text according to a mask string. Masks starting with the two time
 * prefixes are delegated to BIValueFormatter's time formatting. Any other mask is used as a
 * DecimalFormat pattern: the value is scaled down, the mask is repaired and stripped, and a "%" is
 * appended when the mask contained one. All instances share one static NumberFormat, so each call
 * applies its own pattern before formatting.
 */
package si.elrarix.biview.classes;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import si.elrarix.biview.classes.model.BIDecimalPlacesCalculator;
import si.elrarix.biview.classes.model.BIValueFormatter;

public class ChartDecimalFormatter extends DecimalFormat {
    public String mMask;
    /**
     * Shared by all instances; applyPattern mutates it, so every format call must apply its
     * pattern immediately before using it.
     */
    private static NumberFormat decimalFormat = DecimalFormat.getInstance();

    public ChartDecimalFormatter(String mask) {
        this.mMask = mask;
    }

    @Override
    public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
        if (StringUtils.startsWith(mMask, "t::min")) {
            return new StringBuffer(BIValueFormatter.getTimeSpecificStringWithFormatMask(mMask, number, "min"));
        } else if (StringUtils.startsWith(mMask, "t::s")) {
            return new StringBuffer(BIValueFormatter.getTimeSpecificStringWithFormatMask(mMask, number, "s"));
        }
        StringBuffer resultValue;
        String percent = "%";
        double divider = BIValueFormatter.getMultiplierFromMask(mMask);
        boolean isPercentage = StringUtils.contains(mMask, percent);
        // The repaired mask is kept in a local, so the field keeps the original mask for later calls.
        String mask = BIValueFormatter.repairFromMask(mMask);

        // The long is divided by the fixed decimal-point multiplier times the mask's multiplier,
        // giving a floating value in display units.
        Number value = number / (BIDecimalPlacesCalculator.DECIMAL_POINT_MULTIPLIER * divider);
        mask = StringUtils.strip(mask);

        // An empty or whitespace-only mask falls back to two decimals; for example, -2.5 then
        // formats as "-2.50".
        if (StringUtils.equals(mask, "")) {
            mask = "#0.00";
        }
        // The explicit negative subpattern makes negatives use the same mask with a leading minus
        // sign.
        String maskPositive = mask + ";-" + mask;
        if (isPercentage) {
            ((DecimalFormat) decimalFormat).applyPattern(maskPositive);
            resultValue = new StringBuffer(decimalFormat.format(value) + percent);
        } else {
            // Only the non-percentage path catches a bad pattern. It falls back to "%f" in the
            // default locale, which prints six decimals, for example 1.5 as "1.500000".
            try {
                ((DecimalFormat) decimalFormat).applyPattern(maskPositive);
                resultValue = new StringBuffer(decimalFormat.format(value));
            }
            catch (Exception e) {
                e.printStackTrace();
                resultValue = new StringBuffer(String.format(Locale.getDefault(), "%f", value.floatValue()));
            }
        }
        return resultValue;
    }
}
