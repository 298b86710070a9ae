package si.elrarix.biview.classes.details;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * Number format used for measurement values
 *
 */
public class MeasurementFormat {
	/**
	 * Display name of this format.
	 */
	public String name;
	
	public DecimalFormat format;
	/**
	 * Multiplier applied after the decimal-places division; 1 leaves the value unchanged.
	 */
	public int shortPlacesFactor = 1;
	/**
	 * Divisor for values stored as scaled integers; 1 means no scaling.
	 */
	public int decimalPlacesFactor = 1;
	/**
	 * The pattern's own minimum fraction digits, restored after each temporary override.
	 */
	private short decimalPlaces;

	/**
	 * Constructor
	 * @param pattern the origin pattern
	 */
	public MeasurementFormat(String pattern) {
		format = (DecimalFormat) DecimalFormat.getInstance();
		if (pattern != null) {
			// DecimalFormat quotes literal text with single quotes, so double quotes are converted
			// first.
			pattern = StringUtils.replace(pattern, "\"", "'");
			if (pattern.contains("")) {
				shortPlacesFactor = 100;
				if (pattern.contains("...")) {
					shortPlacesFactor = 1000;
				}
				int index = pattern.indexOf("");
				if (index > 0) {
					pattern = pattern.substring(0, index);
				}
			} else {
				// keep only digits and dots to count the decimal places
				String stripped = pattern.replaceAll("[^\\d.]", "");
				// Counts the digits after the last dot. For example, "#,##0.00" strips to "0.00",
				// the dot is at 1, and the factor is 10^(4-2)=100.
				int index = stripped.lastIndexOf('.');
				if (index > -1) {
					decimalPlacesFactor = (int) Math.pow(10, stripped.length()
							- (1 + index));
				}
			}
		}
		// With no pattern, two fraction digits are always shown.
		format.applyPattern(pattern == null ? "#.00" : pattern);
		decimalPlaces = (short) format.getMinimumFractionDigits();
	}
	
    /**
     * Returns the number formatted with the internal {@link #format},
     * scaled by the decimal places and short places factors.
     * @param num the number to be formatted
     * @return the formatted number
     */
   public String format(int num) {
       // Widening int to float keeps exact values only up to 2^24.
       return format((float) num);
   }

    /**
     * Returns the number formatted with the internal {@link #format},
     * scaled by the decimal places and short places factors.
     * @param num the number to be formatted
     * @return the formatted number
     */
	public String format(float num) {
		// Example: with a divisor of 100 and shortPlacesFactor 1, num 1234 becomes 12.34 before
		// formatting.
		return format.format(num / decimalPlacesFactor * shortPlacesFactor);
    }

    /**
     * Returns the number formatted with the internal {@link #format}
     * without any scaling.
     * @param num the number to be formatted
     * @return the formatted number
     */
	public String formatPlain(float num) {
		return format.format(num);
    }

    /**
     * Returns the number formatted with the internal {@link #format},
     * scaled by the decimal places and short places factors.
     * @param num The number to be formatted.
     * @param minDecimalPlaces The minimum number of fraction digits to display.
     * @return The formatted number.
     */
	public String format(float num, int minDecimalPlaces){
		// Values of zero or less keep the pattern's minimum. The shared format is changed for the
		// length of this call, so calls on one instance must not overlap.
		if (minDecimalPlaces > 0) {
			format.setMinimumFractionDigits(minDecimalPlaces);
		}
		String temp = format.format(num / decimalPlacesFactor * shortPlacesFactor);
		format.setMinimumFractionDigits(decimalPlaces);
		return temp;
	}


	/**
	 * Same as formatPlain: no scaling is applied.
	 */
	public String formatPercentage(float num) {
		return format.format(num);
	}

}
