/*
 * Row model for a product's customer card in an order, binding visit, document and product ids
 * together with last-sold, distribution, ordered, estimate and recent-order-date values to public
 * fields by column name.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail.db;

import com.solroren.sw.corelib.db.collection.Column;

public class CustomerCardModel {

    @Column(name = "VisitId")
    public long mVisitId;
    @Column(name = "DocumentNo")
    public long mDocumentNo;
    /**
     * Product_Id is the only column here marked id = true.
     */
    @Column(id = true, name = "Product_Id")
    public int mProductId;

    @Column(name = "NotEmpty")
    public boolean mHasData;

    @Column(name = "DistributionMode")
    public int mDistributionMode;

    @Column(name = "LastSold")
    public String mLastSold;
    @Column(name = "Distribution")
    public String mDistribution;
    @Column(name = "Ordered")
    public String mOrdered;
    @Column(name = "Estimate")
    public String mEstimate;
    /**
     * The only column here with nil = true; the field is a String, so it can hold null.
     */
    @Column(name = "RecentOrderDate", nil = true)
    public String mDate;


}
