/*
 * Holds one product's stock picture as read by ProductWarehousesDao_Impl: warehouse and van stock,
 * required quantity, initial stock, and the flags that govern balance edits and negative balances.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.warehouse;

public class ProductWarehouseRowModel {
    public int mProductId;
    public String mProductName;
    public boolean mIsProductWeight;
    public String mCustId;
    public String mWarehouseId;
    public double mWarehouseStocks;
    public boolean mEditWareHouseBalance;
    public boolean mAllowWarehouseNegativeBalance;
    public String mVANid;
    public double mVanStocks;
    public double mRequired;
    public boolean mEditVANBalance;
    public boolean mAllowVANNegativeBalance;
    public String mInitWarehouseId;
    public double mIniStock;
    public boolean mCanCopyInitStocks;
    public int mPosition;
}
