/*
 * Holds one daily plan row as filled by DailyPlanDao_Impl and formats its sales volume for
 * display.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DailyPlanModel {
    public String name;
    public String OLTradingName;
    public String Object_Id;
    public double salesVolume;
    public int planType;
    public double planDate;
    public double status;

    /* English symbols keep the decimal separator a dot whatever the device locale is. */
    private final static DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#########0.00",
            new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Gives at least one integer digit, exactly two decimals and no grouping: 1234.5 becomes
     * "1234.50" and 0 becomes "0.00".
     */
    public String getSalesVolume() {
        return DECIMAL_FORMATTER.format(salesVolume);
    }
}
