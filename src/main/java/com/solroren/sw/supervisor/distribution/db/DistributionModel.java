/*
 * Holds one product's distribution row, with its current values and a separate set of values
 * recorded at the visit. The getters turn prices into display strings and decide whether any visit
 * data exists to show in a tooltip.
 */
package com.solroren.sw.supervisor.distribution.db;

import android.text.TextUtils;

import com.solroren.sw.corelib.db.collection.Column;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DistributionModel {

    /**
     * Always two decimals, at least one integer digit, no grouping, and a dot separator whatever
     * the device locale. For example 1234.5 becomes "1234.50" and 7 becomes "7.00".
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#########0.00", new DecimalFormatSymbols(Locale.ENGLISH));

    @Column(id = true, name = "Product_Id")
    public int productId;

    @Column(name = "Distribution")
    public String distribution;

    @Column(name = "Facing")
    public String facing;

    @Column(name = "Price")
    public Double price;

    @Column(name = "Name")
    public String productName;

    @Column(name = "IsProductWeight")
    public boolean isProductWeight;

    @Column(name = "PayForm_Id")
    public int pauformId;

    @Column(name = "IsConcurrent")
    public boolean isConcurrent;

    @Column(name = "VisitDistribution")
    public String visitDistribution;

    @Column(name = "VisitFacing")
    public String visitFacing;

    /**
     * nil = true lets this column load as null, which getTooltipPrice and hasTooltip treat as "no
     * visit price".
     */
    @Column(name = "VisitPrice", nil = true)
    public Double visitPrice;

    public String getPrice() {
        return DECIMAL_FORMATTER.format(price);
    }

    public String getTooltipPrice() {
        // With no visit price this returns the literal "0.0", not a value passed through the
        // formatter.
        return visitPrice == null ? "0.0" : DECIMAL_FORMATTER.format(visitPrice);
    }

    public boolean hasTooltip() {
        // True when any one visit value is present. A visit price of 0.0 still counts because only
        // null is tested, while empty strings count as absent.
        return !TextUtils.isEmpty(visitDistribution) || !TextUtils.isEmpty(visitFacing) || visitPrice != null;
    }
}
