/*
 * Holds one product distribution row as filled by DistributionDao_Impl, with public fields. Helper
 * methods format the prices, detect recorded previous values and duplicate the object.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.distribution;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DistributionModel
{
    /**
     * This shared formatter always prints two decimals with a dot and no grouping, so 1234.5
     * becomes "1234.50" and 3 becomes "3.00".
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#########0.00", new DecimalFormatSymbols(Locale.ENGLISH));

    public int mProductId;
    public boolean mIsProductWeight;
    public String mName;
    public String mDistributionValue;
    public String mFacingValue;
    public Boolean mIsConcurrent;
    public Double mManufactureDate;
    public Double mPrice;
    public Double mEstimate;
    public String mLastDistributionValue;
    public String mLastFacingValue;
    public Double mLastPrice;
    public boolean mHasContent;
    public Integer mOutOfStockReason;
    public int mLastSold;

    public DistributionModel()
    {
    }

    /**
     * A missing price shows as "0.00", the same text a real zero produces.
     */
    public String getPrice()
    {
        return (mPrice == null) ? "0.00" : DECIMAL_FORMATTER.format(mPrice);
    }

    /**
     * Follows the same rule as getPrice, applied to mLastPrice.
     */
    public String getLastPrice()
    {
        return (mLastPrice == null) ? "0.00" : DECIMAL_FORMATTER.format(mLastPrice);
    }

    /**
     * Returns true when at least one of the three previous-value fields is set; mLastSold is not
     * considered.
     */
    public boolean hasLastValues()
    {
        return mLastDistributionValue != null || mLastFacingValue != null || mLastPrice != null;
    }

    /**
     * Assigns every field to a new instance. A field added to the class must also be added here,
     * or copies will leave it at its default.
     */
    public DistributionModel copy()
    {
        DistributionModel copy = new DistributionModel();
        copy.mProductId = mProductId;
        copy.mIsProductWeight = mIsProductWeight;
        copy.mName = mName;
        copy.mDistributionValue = mDistributionValue;
        copy.mFacingValue = mFacingValue;
        copy.mIsConcurrent = mIsConcurrent;
        copy.mManufactureDate = mManufactureDate;
        copy.mPrice = mPrice;
        copy.mEstimate = mEstimate;
        copy.mLastDistributionValue = mLastDistributionValue;
        copy.mLastFacingValue = mLastFacingValue;
        copy.mLastPrice = mLastPrice;
        copy.mHasContent = mHasContent;
        copy.mOutOfStockReason = mOutOfStockReason;
        copy.mLastSold = mLastSold;
        return copy;
    }
}
