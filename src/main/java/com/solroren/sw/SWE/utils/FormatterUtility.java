package com.solroren.sw.SWE.utils;

import com.solroren.sw.SWE.binders.Preferences;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Every method here is static; the shared NumberFormat is reconfigured on each call, so each
 * branch sets the fraction digits it needs before formatting.
 */
public class FormatterUtility {
    private static final String EMPTY_STRING = "";
    private static final String DECIMAL_FORMAT = "%d";
    private static final String PACKAGES_FORMAT = "%s%s.%s";
    private static final String COORDINATES_FORMAT = "%d\u00BA %d' %d ''";
    private static final String EMPTY_COORDINATES = "-- \u00BA -- ' -- ''";
    private static final String MINUS = "-";
    private static final int DIGIT_ZERO = 0;
    private static final int DIGIT_THREE = 3;
    private static final double MAX_VALUE_93 = 9.99999999999E8;
    private static final double MIN_VALUE = 0D;
    /**
     * Locale.ENGLISH keeps the decimal separator a dot, which fromPackagesToItems and the package
     * strings rely on.
     */
    private static final NumberFormat FORMAT = DecimalFormat.getNumberInstance(Locale.ENGLISH);

    static {
        // Without grouping, 1234.5 prints as "1234.5" rather than "1,234.5".
        FORMAT.setGroupingUsed(false);
    }

    /**
     * Formats a number of items to a string.
     *
     * @param isWeight true if a product has weight type measure, false otherwise
     * @param value    number of pieces to be formatted
     * @param packageQty
     * @param isSinglePackage
     * @return formatted value
     */
    public static String updateFormat(boolean isWeight, double value, double packageQty, boolean isSinglePackage) {
        // Package mode writes items as "packages.rests". With packageQty 12, -27 gives "-2.3", 5
        // gives ".5", 24 gives "2." and 0 gives "0".
        String result;
        if (isSinglePackage) {
            if (isWeight) {
                // Weight values in single packages always show three decimals, so 1.5 prints as
                // "1.500".
                FORMAT.setMaximumFractionDigits(DIGIT_THREE);
                FORMAT.setMinimumFractionDigits(DIGIT_THREE);
                result = FORMAT.format(value);
            } else {
                FORMAT.setMaximumFractionDigits(DIGIT_ZERO);
                result = FORMAT.format(value);
            }
        } else if (isWeight) {
            FORMAT.setMaximumFractionDigits(DIGIT_THREE);
            result = FORMAT.format(value / packageQty);
        } else {
            String sign, packs, rests;
            sign = (value < MIN_VALUE) ? MINUS : EMPTY_STRING;
            int packagesCount = (int) Math.abs(value / packageQty);
            if (packagesCount == DIGIT_ZERO)
                packs = EMPTY_STRING;
            else
                packs = String.format(Locale.ENGLISH, DECIMAL_FORMAT, packagesCount);
            // Rests are whole items left after full packages: for 27 items and packageQty 12 this
            // is 27 - 24 = 3.
            int restsCount = (int) (Math.abs(value) - (packagesCount * packageQty));
            if (restsCount == DIGIT_ZERO)
                rests = EMPTY_STRING;
            else
                rests = String.format(Locale.ENGLISH, DECIMAL_FORMAT, restsCount);
            // When both parts are empty the result is "0", not a bare dot or a lone minus sign.
            if (packagesCount == DIGIT_ZERO && restsCount == DIGIT_ZERO) {
                result = Integer.toString(0);
            } else {
                result = String.format(Locale.ENGLISH, PACKAGES_FORMAT, sign, packs, rests);
            }
        }
        return result.trim();
    }

    /**
     * Callculate a number of items from packages
     *
     * @param sEnteredValue number of packages
     * @param packageQty
     * @param isWeight
     * @return quantity in items
     */
    public static double fromPackagesToItems(String sEnteredValue, double packageQty, boolean isWeight) {
        // Digits after the dot are an item count, not a fraction. With packageQty 12, "2.3" gives
        // 2*12 + 3 = 27 items, and "2.30" adds 30 items.
        double d;
        int dotIndex;
        if (sEnteredValue == null) {
            d = 0;
        } else if (!isWeight) {
            d = Double.valueOf(((int) getDouble(sEnteredValue)) * packageQty);
            // A trailing dot, as in "2.", adds no rests and gives just the packages.
            if ((dotIndex = sEnteredValue.indexOf(".")) != -1 && dotIndex < sEnteredValue.length() - 1) {
                String str = sEnteredValue.substring(dotIndex + 1);
                int rests = Integer.valueOf(str);
                d += sEnteredValue.startsWith(MINUS) ? -rests : rests;
            }
        } else
            d = getDouble(sEnteredValue) * packageQty;
        return d;
    }

    /**
     * Callculate a number of packages from items
     *
     * @param inputValue number of items
     * @param packageQty
     * @return quantity in packages and items separated by dot
     */
    public static String fromItemsToPackages(double inputValue, double packageQty) {
        // This is the inverse of fromPackagesToItems for whole counts: 27 items at packageQty 12
        // give "2.3".
        return ((int) ((inputValue / packageQty))) + "." + ((int) ((inputValue % packageQty)));
    }

    /**
     * truncate a value for prevent overflow
     *
     * @param sValue value for truncate
     * @param isWeight
     * @param packageQty
     * @param isSinglePackage
     * @return truncated a value
     */
    public static double truncateToMaxPossible(String sValue, boolean isWeight, double packageQty, boolean isSinglePackage) {
        double result = 0;
        if (isSinglePackage) {
            // A lone "." is how typing a decimal begins, so it leaves the result at 0 instead of
            // being parsed.
            if (sValue != null && !sValue.equals(".")) {
                double tmp = getDouble(sValue);
                // Weight-type product measure
                if (isWeight)
                    result = Math.round((tmp) * 1000) / 1000D;
                else
                    result = Math.floor(tmp);
            }
        } else
            result = fromPackagesToItems(sValue, packageQty, isWeight);
        // The result is clamped to the range 0 to 999999999.99999. Negatives become 0, and
        // non-weight values are then cut to a whole number.
        result = Math.min(Math.max(result, MIN_VALUE), MAX_VALUE_93);
        if (!isWeight)
            result = (long) result;
        return result;
    }

    /**
     * Calculate quantity according to quant
     * Be careful if you want to change this logic as it will affect taking orders
     *
     * @param inputValue - user input, order quantity
     * @param quantQty
     * @return quantity in items
     */
    public static double recalculateToQuant(double inputValue, int quantQty) {
        // A quantQty of 0 turns off rounding and returns the input unchanged.
        if (quantQty != 0) {
            int threshold = Preferences.getObj().I_QUANT_THRESHOLD.get();
            int packageQuants = (int) (inputValue / quantQty);
            // The threshold is a percentage of one quant. A remainder above it rounds up to the
            // next quant; otherwise the remainder is dropped.
            double quantPart = (quantQty * threshold) / 100D;
            double inputValRest = inputValue - packageQuants * quantQty;
            inputValue = packageQuants * quantQty;
            // A remainder equal to the threshold part rounds up only when the threshold is
            // non-zero. With quant 6 and threshold 50, 14 gives 12 and 15 gives 18. With threshold
            // 0, any remainder above zero rounds up.
            if ((inputValRest > quantPart) || ((threshold != 0) && (Double.compare(inputValRest, quantPart) == 0))) {
                inputValue += quantQty;
            }
        }
        return inputValue;
    }

    /**
     * Calculate quantity according to quant
     *
     * @param inputValue - user input, order quantity
     * @param quantQty
     * @param packageQty
     * @param isSinglePackage
     * @param isWeightProduct
     * @return quantity in quants and items separated by dot
     */
    public static String recalculateToQuant(String inputValue, int quantQty,
                                            double packageQty, boolean isSinglePackage, boolean isWeightProduct) {
        String resultStr;
        double inputVal = Double.valueOf(inputValue);
        if (isSinglePackage) {
            inputVal = recalculateToQuant(inputVal, quantQty);
            if (isWeightProduct)
                resultStr = String.valueOf(inputVal);
            else
                resultStr = String.valueOf((int) inputVal);
        } else {
            // In package mode the value is rounded as items and then written back as
            // "packages.rests".
            double items = fromPackagesToItems(inputValue, packageQty, isWeightProduct);
            items = recalculateToQuant(items, quantQty);
            resultStr = fromItemsToPackages(items, packageQty);
        }
        return resultStr;
    }

    public static double getDouble(String strDouble) {
        double result = 0;
        try {
            result = Double.valueOf(strDouble);
        } catch (Exception e) {
            // unparsable input leaves the result at zero
        }
        // A null input also ends here as 0, because Double.valueOf throws on null.
        return result;
    }

    public static String millisToHours(long milliseconds) {
        StringBuilder time = new StringBuilder();
        int seconds = (int) (milliseconds / 1000) % 60;
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        // Hours wrap at 24, so 90061000 ms (25 h 1 min 1 s) prints as "01:01:01".
        int hours = (int) ((milliseconds / (1000 * 60 * 60)) % 24);

        time.append(String.valueOf((hours < 10 ? "0" : "") + hours));
        time.append(":");
        time.append(String.valueOf((minutes < 10 ? "0" : "") + minutes));
        time.append(":");
        time.append(String.valueOf((seconds < 10 ? "0" : "") + seconds));

        return time.toString();
    }

    /**
     * Splits decimal degrees into whole degrees, minutes and seconds, each truncated. 50.5 gives
     * 50, 30 and 0; null gives the dashed placeholder.
     */
    public static String initCoordinates(Float value) {
        String s;

        if (value == null) {
            s = EMPTY_COORDINATES;
        } else {
            int degree = (int) value.floatValue();
            int min = (int) ((value - degree) * 60);
            int sec = (int) (((value - degree) * 3600) - (min * 60));
            s = String.format(Locale.ENGLISH, COORDINATES_FORMAT, degree, min, sec);
        }
        return s;
    }
}
