/*
 * Plain holder for route totals read by SummaryDao_Impl.getRouteSummaryModel; mOrderCount is a
 * String taken from the sumOrderCount column.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

public class RouteSummaryModel {
    public double mPlanVolume;
    public double mOrderedQty;
    public double mOrderedVolume;
    public double mOrderWeight;
    public int mOrderedPackagesFull;
    public int mOrderedPackagesRest;
    public double mPlanVolumeRecalc;
    public String mOrderCount;
    public double mSumOrderSum;
}
