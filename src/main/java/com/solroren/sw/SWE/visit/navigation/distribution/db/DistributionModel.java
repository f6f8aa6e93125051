/*
 * Holds one product's distribution row, with each field filled from the database column named in
 * its @Column annotation and Product_Id marked as the id. It also formats the current and previous
 * prices as two-decimal strings, and makes a copy that duplicates every mapped field.
 */
package com.solroren.sw.SWE.visit.navigation.distribution.db;

import com.solroren.sw.corelib.db.collection.Column;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DistributionModel {
    @Column(name = "DistrValue")
    public String mDistributionValue;
    @Column(name = "LastDistrValue")
    public String mLastDistributionValue;
    @Column(name = "FacingValue")
    public String mFacingValue;
    @Column(name = "LastFacingValue")
    public String mLastFacingValue;
    @Column(name = "Price")
    public Double mPrice;
    /**
     * Declared with nil = true. getLastPrice and hasLastValues both treat null here as "no
     * previous price".
     */
    @Column(name = "LastPrice", nil = true)
    public Double mLastPrice;
    @Column(id = true, name = "Product_Id")
    public int mProductId;
    @Column(name = "Name")
    public String mName;
    @Column(name = "IsProductWeight")
    public boolean mIsProductWeight;
    @Column(name = "HasContent")
    public boolean mHasContent;
    @Column(name = "Estimate")
    public Double mEstimate;
    @Column(name = "IsConcurrent")
    public Boolean mIsConcurrent;
    @Column(name = "ExpirationDate")
    public Double mManufactureDate;

    /**
     * The pattern always prints at least one integer digit and exactly two decimals. English
     * symbols keep the separator a dot whatever the device locale, so 7 becomes "7.00" and 1234.5
     * becomes "1234.50".
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#########0.00",
            new DecimalFormatSymbols(Locale.ENGLISH));

    public String getPrice() {
        return DECIMAL_FORMATTER.format(mPrice);
    }

    public String getLastPrice() {
        // A missing previous price is shown as "0.00" instead of being formatted.
        return mLastPrice == null ? "0.00" : DECIMAL_FORMATTER.format(mLastPrice);
    }

    public boolean hasLastValues() {
        // True as soon as any one of the three previous values is present; a stored last price of
        // zero still counts.
        return mLastDistributionValue != null || mLastFacingValue != null || mLastPrice != null;
    }

    public DistributionModel copy() {
        // All thirteen mapped fields are copied one by one, so a field added to this class must
        // also be added here. Strings and boxed numbers are immutable, so the shallow copy can be
        // changed without affecting the original.
        final DistributionModel cpy = new DistributionModel();
        cpy.mProductId = this.mProductId;
        cpy.mIsProductWeight = this.mIsProductWeight;
        cpy.mName = this.mName;
        cpy.mDistributionValue = this.mDistributionValue;
        cpy.mFacingValue = this.mFacingValue;
        cpy.mIsConcurrent = this.mIsConcurrent;
        cpy.mManufactureDate = this.mManufactureDate;
        cpy.mPrice = this.mPrice;
        cpy.mEstimate = this.mEstimate;
        cpy.mLastDistributionValue = this.mLastDistributionValue;
        cpy.mLastFacingValue = this.mLastFacingValue;
        cpy.mLastPrice = this.mLastPrice;
        cpy.mHasContent = this.mHasContent;
        return cpy;
    }


}
