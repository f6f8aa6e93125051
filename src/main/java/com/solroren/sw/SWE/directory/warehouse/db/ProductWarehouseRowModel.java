/*
 * Holds one product's stock figures for a warehouse and a van, together with flags saying whether
 * each balance may be edited or go negative. Annotated fields are filled from the named columns,
 * with _id as the row id. The two static helpers turn a new amount into display text, using three
 * decimals for weighed products and whole units otherwise.
 */
package com.solroren.sw.SWE.directory.warehouse.db;

import android.text.TextUtils;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.Locale;

public class ProductWarehouseRowModel {

    @Column(id = true, name = "_id")
    public int mProductId;

    @Column(name = "Name")
    public String mProductName;

    @Column(name = "IsProductWeight")
    public boolean mIsProductWeight;

    @Column(name = "WarehouseStocks")
    public double mWarehouseStocks;

    @Column(name = "VanStocks")
    public double mVanStocks;

    @Column(name = "Required")
    public double mRequired;

    @Column(name = "IniStock")
    public double mIniStock;

    @Column(name = "EditWareHouseBalance")
    public boolean mEditWareHouseBalance;

    @Column(name = "EditVANBalance")
    public boolean mEditVANBalance;

    @Column(name = "AllowWarehouseNegativeBalance")
    public boolean mAllowWarehouseNegativeBalance;

    @Column(name = "AllowVANNegativeBalance")
    public boolean mAllowVANNegativeBalance;

    @Column(name = "CanCopyInitStocks")
    public boolean mCanCopyInitStocks;

    @Column(name = "InitWarehouseId")
    public String mInitWarehouseId;

    @Column(name = "CustId")
    public String mCustId;

    @Column(name = "VANid")
    public String mVANid;

    @Column(name = "WarehouseId")
    public String mWarehouseId;

    /**
     * Has no Column annotation, so it is not filled from the query and must be set by whoever
     * places the row.
     */
    public int mPosition;

    /**
     * Locale.US forces a dot as the decimal separator whatever the device locale is; for example,
     * 1.5 gives "1.500" for a weighed product, and 7.6 gives "8" for a counted one.
     */
    public static String getFormattedNewValue(boolean isProductWeight, double newAmount) {
        return String.format(Locale.US, isProductWeight ? "%.3f" : "%.0f", newAmount);
    }

    public static String getFormattedNewValue(boolean isProductWeight, String newAmount) {
        // A null or empty string gives null instead of text; any other string goes through
        // Double.valueOf, so a non-numeric value throws NumberFormatException.
        return TextUtils.isEmpty(newAmount) ? null : String.format(Locale.US, isProductWeight ? "%.3f" : "%.0f", Double.valueOf(newAmount));
    }
}
