/*
 * Maps one product row of a distribution list, with each public field annotated with its result
 * column and Product_Id as the id column. It uses the same column names and field types as
 * DistributionCalcModel.
 */
package com.solroren.sw.SWE.visit.distribution.db;

import com.solroren.sw.corelib.db.collection.Column;

public class DistributionListModel {

    @Column(id = true, name = "Product_Id")
    public int mProductId;
    @Column(name = "IsConcurrent")
    public int mIsConcurrent;
    @Column(name = "DistrValue")
    public String mDistributionValue;
    @Column(name = "FacingValue")
    public String mFacingValue;
    @Column(name = "ExpirationDate")
    public Double mManufactureDate;
    @Column(name = "Estimate")
    public Double mEstimate;
    @Column(name = "Price")
    public Double mPrice;
    @Column(name = "Name")
    public String mName;
}
