/*
 * One product's distribution row, with shelf values and visit values side by side. It formats both
 * prices as text and decides whether any visit value is present to show a tooltip.
 */
package com.solroren.dbProviders.mainDb.supervisor.distribution;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DistributionModel {
    // English symbols keep '.' as the decimal separator
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#########0.00", new DecimalFormatSymbols(Locale.ENGLISH));

    public int productId;
    public String productName;
    public String distribution;
    public Integer outofStockReason;
    public String facing;
    public Double price;
    public boolean isConcurrent;
    public boolean isProductWeight;
    public String visitDistribution;
    public String visitFacing;
    public Double visitPrice;
    public int lastSold;
    public boolean hasContent;

    public String getPrice() {
        // A null price gives "0.0" with one decimal, not the formatter's "0.00".
        return (price == null) ? "0.0" : DECIMAL_FORMATTER.format(price);
    }

    public String getTooltipPrice() {
        return (visitPrice == null) ? "0.0" : DECIMAL_FORMATTER.format(visitPrice);
    }

    public boolean hasTooltip() {
        // Empty strings count as absent, but a visitPrice of 0.0 still counts as present.
        return !TextUtils.isEmpty(visitDistribution)
                || !TextUtils.isEmpty(visitFacing)
                || visitPrice != null;
    }
}
