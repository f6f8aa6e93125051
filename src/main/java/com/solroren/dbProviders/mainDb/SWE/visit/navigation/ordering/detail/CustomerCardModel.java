/*
 * Mutable holder for one customer-card row; dates, distribution and sales figures are kept as
 * strings exactly as CustomerCardDao_Impl reads them.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail;

public class CustomerCardModel {

    public int mProductId;
    public long mVisitId;
    public String mDate;
    public String mDistribution;
    public String mOrdered;
    public String mLastSold;
    public String mEstimate;
    public int mDistributionMode;
    public boolean mHasData;
    public long mDocumentNo;
}
