/*
 * Converts quantities between an item count and a "packs.items" text form, snaps counts to a quant
 * step, and formats times and coordinates for display. Quantities are either free, meaning
 * fractional and multiplied straight by unitsInPack, or counted. In counted form the text before
 * the dot is whole packs and the digits after it are loose items, so 25 items at 10 per pack is
 * "2.5". fromPackagesToItems and fromItemsToPackages are the two directions of that conversion,
 * and the quant and truncation methods build on them.
 */
package com.solroren.sw.corelib.utils;

import android.content.Context;
import android.location.Location;

import com.solroren.sw.corelib.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FormatterUtility {

    private static final String COORDINATES_FORMAT = "%d\u00ba %d' %d''";
    private static final String COORDINATES_FORMAT_STRING = "%s\u00ba%s'%s''";
    private static final String EMPTY_COORDINATES = "--\u00ba --' --''";
    /**
     * Upper bound for the result of truncateToMaxPossible.
     */
    private static final double MAX_VALUE_93 = 9.99999999999E08;
    /**
     * Shared by every call and reconfigured by updateFormat; with grouping off, 1234.5 prints as
     * "1234.5" rather than "1,234.5".
     */
    private static final NumberFormat FORMAT = DecimalFormat.getNumberInstance(Locale.ENGLISH);
    private static final String DECIMAL_FORMAT = "%d";
    private static final String DOUBLE_FORMAT = "%.3f";
    private static final String EMPTY_STRING = "";
    private static final String MINUS = "-";
    private static final int DIGIT_ZERO = 0;
    private static final double MIN_VALUE = 0;
    private static final int DIGIT_THREE = 3;

    static {
        FORMAT.setGroupingUsed(false);
    }

    public static String updateFormat(boolean isDecimal, double value, double unitsInPack, boolean isQuantityFree) {
        return updateFormat(isDecimal, value, unitsInPack, isQuantityFree, false);
    }

    /**
     * Digit limits set on FORMAT here persist into later calls, because each branch sets only some
     * of them.
     */
    public static String updateFormat(boolean isDecimal, double value, double unitsInPack, boolean isQuantityFree, boolean isSmart) {
        String outputValue;
        if (isQuantityFree) {
            if (isDecimal) {
                FORMAT.setMaximumFractionDigits(DIGIT_THREE);
                FORMAT.setMinimumFractionDigits(DIGIT_THREE);
                outputValue = FORMAT.format(value);
            } else {
                FORMAT.setMaximumFractionDigits(DIGIT_ZERO);
                outputValue = FORMAT.format(value);
            }
        } else {
            if (isDecimal) {
                FORMAT.setMaximumFractionDigits(3);
                outputValue = FORMAT.format(value / unitsInPack);
            } else {
                final String sign = value < MIN_VALUE ? MINUS : EMPTY_STRING;

                // Counted form: value -25 with unitsInPack 10 gives sign "-", pre 2 and post 5,
                // printed as "-2.5", or as "-2.[5]" when isSmart is set.
                final int pre = (int) Math.abs(value / unitsInPack);
                // A zero part prints as empty, so value 5 gives ".5" and value 20 gives "2.".
                final String preRes = pre == 0 ? EMPTY_STRING : String.format(Locale.ENGLISH, DECIMAL_FORMAT, pre);

                final int post = (int) (Math.abs(value) - pre * unitsInPack);
                final String postRes = post == 0 ? EMPTY_STRING : String.format(Locale.ENGLISH, DECIMAL_FORMAT, post);

                if (pre == 0 && post == 0) {
                    // Both parts being zero would otherwise print a lone "." or "-.".
                    outputValue = Integer.toString(DIGIT_ZERO);
                } else {
                    String formatString;
                    if (isSmart && post > 0) {
                        formatString = "%s%s.[%s]";
                    } else {
                        formatString = "%s%s.%s";
                    }
                    outputValue = String.format(Locale.ENGLISH, formatString, sign, preRes, postRes);
                }
            }
        }
        return outputValue.trim();
    }

    public static double fromPackagesToItems(final String unitsCounter,
                                             final double unitsInPack, final boolean isQuantityFree) {
        if (unitsCounter == null) {
            return 0;
        }
        double resultCount = 0;
        if (!isQuantityFree) {
            // The (int) cast truncates toward zero, so "-2.5" at 10 per pack gives -20 here and
            // then -5 below, for a total of -25.
            resultCount = (int) getDouble(unitsCounter) * unitsInPack;
            final int dotIndex = unitsCounter.indexOf(".");
            if (dotIndex != -1 && dotIndex < unitsCounter.length() - 1) {
                // The digits after the dot are read as a whole item count, so "2.05" and "2.5"
                // both add 5; Long.valueOf throws NumberFormatException if they are not an
                // integer.
                final String other = unitsCounter.substring(dotIndex + 1);
                long numberAfterDot = Long.valueOf(other);
                resultCount += unitsCounter.startsWith(MINUS) ? -numberAfterDot : numberAfterDot;
            }
        } else {
            resultCount = getDouble(unitsCounter) * unitsInPack;
        }
        return resultCount;
    }

    public static String fromItemsToPackages(final double counter, final double unitsInPack) {
        // Reverses fromPackagesToItems for counted quantities: 25 items at 10 per pack gives
        // "2.5", and fractional items are truncated.
        return (int) (counter / unitsInPack) + "." + (int) (counter % unitsInPack);
    }

    public static double truncateToMaxPossible(final String step,
                                               final boolean isQuantityFree,
                                               final double unitsInPack,
                                               final boolean isLimited) {
        double maxCount = 0;
        if (isLimited) {
            // A lone dot is the empty counted form and counts as zero.
            if (step == null || step.equals(".")) {
                maxCount = 0;
            } else {
                double stepNumber = getDouble(step);
                if (isQuantityFree) {
                    // Rounds to three decimals: "1.23456" becomes 1235 / 1000 = 1.235.
                    double res = (Math.round(stepNumber * 1000));
                    maxCount = res / 1000;
                } else {
                    maxCount = Math.floor(stepNumber);
                }
            }
        } else {
            maxCount = fromPackagesToItems(step, unitsInPack, isQuantityFree);
        }
        // Clamps to the range from 0 to MAX_VALUE_93; the long cast below then cuts counted
        // quantities to a whole number.
        double maxPossible = Math.min(Math.max(maxCount, 0), MAX_VALUE_93);
        if (!isQuantityFree) {
            return Long.valueOf((long) maxPossible);
        } else {
            return maxPossible;
        }
    }

    public static double recalculateToQuant(double value, int quant, int quantTolerancePercent) {
        if (quant == 0) {
            // avoiding division by 0
            return value;
        }
        // Example: quant 10 and tolerance 30 give 3.0. For value 23 the whole part is 20 and the
        // remainder 3 equals the tolerance, so the result is 30; 22.9 gives 20 and 24 gives 30.
        double quantToleranceValue = quant * quantTolerancePercent / 100d;
        double wholePart = (int) (value / quant) * quant;//prevent error operation
        double fractionalPart = value - wholePart;
        if (fractionalPart > quantToleranceValue ||
                (quantTolerancePercent != 0 && Double.compare(fractionalPart, quantToleranceValue) == 0)) {
            value = wholePart + quant;
        } else {
            value = wholePart;
        }
        return value;
    }

    public static String recalculateToQuant(final String value, int quant,
                                            int quantTolerancePercent, double unitsInPack,
                                            final boolean isLimit, final boolean isQuantityFree) {
        String result;
        // Parsed in both branches, so text that is not a number throws here even on the package
        // path.
        double currentValue = Double.valueOf(value);
        if (isLimit) {
            currentValue = recalculateToQuant(currentValue, quant, quantTolerancePercent);
            // Quantity-free results keep double text such as "30.0"; counted ones are cut to an
            // int.
            result = isQuantityFree ? String.valueOf(currentValue) : String.valueOf((int) currentValue);
        } else {
            currentValue = fromPackagesToItems(value, unitsInPack, isQuantityFree);
            currentValue = recalculateToQuant(currentValue, quant, quantTolerancePercent);
            // Example: "2.3" at 10 per pack with quant 5 and tolerance 0 gives 23 items; the
            // remainder 3 rounds up to 25, returned as "2.5".
            result = fromItemsToPackages(currentValue, unitsInPack);
        }
        return result;
    }

    public static double getDouble(final String step) {
        // A null input also lands in the catch, so it returns 0 too.
        double stepNumber = 0;
        try {
            stepNumber = Double.valueOf(step);
        } catch (Exception ex) {
            // not a number, 0 is returned
        }
        return stepNumber;
    }

    public static String millisToHours(final long millis) {
        StringBuilder timeString = new StringBuilder();
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / (1000 * 60)) % 60);
        // Hours wrap at 24: 90061000 ms (25 h 1 min 1 s) gives "01:01:01".
        int hours = (int) ((millis / (1000 * 60 * 60)) % 24);

        timeString.append(String.valueOf(((hours < 10) ? "0" : "") + hours) +
                ":" +
                String.valueOf(((minutes < 10) ? "0" : "") + minutes) +
                ":" +
                String.valueOf(((seconds < 10) ? "0" : "") + seconds));
        return timeString.toString();
    }

    public static StringBuilder formatSeconds(final long seconds) {
        return formatSeconds(seconds, true);
    }

    public static StringBuilder formatSeconds(final long seconds, final boolean showHours) {
        StringBuilder timeString = new StringBuilder();

        int sec = (int) seconds % 60;
        int minutes = (int) ((seconds / 60) % 60);
        int hours = (int) ((seconds / (60 * 60)) % 24);

        String zeroDigitChar = "0";
        // Hours are shown when requested or when nonzero: 125 s gives "00:02:05", or "02:05" with
        // showHours false.
        if (showHours || hours > 0) {
            timeString.append(hours < 10 ? zeroDigitChar : "");
            timeString.append(hours);
            timeString.append(":");
        }
        timeString.append(minutes < 10 ? zeroDigitChar : "");
        timeString.append(minutes);
        timeString.append(":");
        timeString.append(sec < 10 ? zeroDigitChar : "");
        timeString.append(sec);
        return timeString;
    }

    public static String initCoordinates(final Float value) {
        String strCoordinate;
        if (value == null) {
            strCoordinate = EMPTY_COORDINATES;
        } else {
            // Each step truncates toward zero: 12.5 gives 12, 30 and 0, printed as 12º 30' 0''.
            int grad = (int) (float) value;
            int min = (int) (60 * (value - grad));
            int sec = (int) (((value - grad) * 3600) - (min * 60));
            strCoordinate = String.format(Locale.ENGLISH, COORDINATES_FORMAT, grad, min, sec);
        }
        return strCoordinate;
    }

    public static String getCoordinatesString(Context context, float latitude, float longitude) {
        StringBuilder stringBuilder = new StringBuilder();

        // With FORMAT_SECONDS, Location.convert joins degrees, minutes and decimal seconds with
        // colons; the sign is removed first and shown by the hemisphere label instead.
        String latitudeStr = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS);
        latitudeStr = latitudeStr.split(":")[0] + "\u00ba" +
                latitudeStr.split(":")[1] + "'" +
                latitudeStr.split(":")[2].split("[,.]")[0] + "''";
        stringBuilder
                .append(latitudeStr)
                .append(context.getResources().getString(latitude < 0 ?
                        R.string.coordinates_south_label :
                        R.string.coordinates_north_label))
                .append("  ");

        String longitudeStr = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS);
        longitudeStr = longitudeStr.split(":")[0] + "\u00ba" +
                longitudeStr.split(":")[1] + "'" +
                longitudeStr.split(":")[2].split("[,.]")[0] + "''";
        stringBuilder
                .append(longitudeStr)
                .append(context.getResources().getString(longitude < 0 ?
                        R.string.coordinates_west_label :
                        R.string.coordinates_east_label))
                .append(" ");

        return stringBuilder.toString();
    }
}
