/*
 * Holds one row of a distribution calculation result, with each public field tagged with its
 * @Column name and Product_Id marked as the id column.
 */
package com.solroren.sw.SWE.visit.distribution.db;

import com.solroren.sw.corelib.db.collection.Column;

public class DistributionCalcModel {

    @Column(id = true, name = "Product_Id")
    public int mProductId;
    
    @Column(name = "IsConcurrent")
    public int mIsConcurrent;
    
    @Column(name = "DistrValue")
    public String mDistributionValue;
    
    @Column(name = "FacingValue")
    public String mFacingValue;
    
    int dd;
    
    /**
     * This field is bound to the ExpirationDate column, whatever its name says.
     */
    @Column(name = "ExpirationDate")
    public Double mManufactureDate;
    
    @Column(name = "Estimate")
    public Double mEstimate;
    
    @Column(name = "Price")
    public Double mPrice;
    
    @Column(name = "Name")
    public String mName;
}
