/*
 * Runs caller-supplied SQL through MainDbProvider and turns each returned row into a
 * ProductWarehouseRowModel. It first rejects SQL that still has unreplaced placeholders. It then
 * resolves every column index by name once, copies all rows, and closes the cursor before
 * returning a read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.warehouse;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ProductWarehousesDao_Impl extends ProductWarehousesDao {

    /**
     * The caller's SQL must expose columns under the exact names looked up below, such as _id,
     * Name, IsProductWeight, CustId and WarehouseId, since each field is read through its named
     * index.
     */
    public List<ProductWarehouseRowModel> getProductWarehousesList(String sql) {
        // Any :name: token left in the text, such as :warehouseId:, throws
        // IllegalArgumentException before the query runs.
        if ( sql .matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else try (Cursor cur = MainDbProvider.query(sql)) {
            ArrayList localList = new ArrayList();
            final String[] listCol = cur.getColumnNames();
            final int idx_id = MainDbProvider.getColumnIndex(listCol, "_id");
            final int idx_name = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_IsPWeight =MainDbProvider.getColumnIndex(listCol, "IsProductWeight");
            final int idx_CustId =MainDbProvider.getColumnIndex(listCol, "CustId");
            final int idx_WareHouseId =MainDbProvider.getColumnIndex(listCol, "WarehouseId");
            final int idx_WareHouseStocks =MainDbProvider.getColumnIndex(listCol, "WarehouseStocks");
            final int idx_EditWareHouse =MainDbProvider.getColumnIndex(listCol, "EditWareHouseBalance");
            final int idx_AWNB =MainDbProvider.getColumnIndex(listCol, "AllowWarehouseNegativeBalance");
            final int idx_VanId =MainDbProvider.getColumnIndex(listCol, "VANid");
            final int idx_VanStocks =MainDbProvider.getColumnIndex(listCol, "VanStocks");
            final int idx_Required =MainDbProvider.getColumnIndex(listCol, "Required");
            final int idx_EVANB =MainDbProvider.getColumnIndex(listCol, "EditVANBalance");
            final int idx_AVANB =MainDbProvider.getColumnIndex(listCol, "AllowVANNegativeBalance");
            final int idx_InitWarehouseId =MainDbProvider.getColumnIndex(listCol, "InitWarehouseId");
            final int idx_IniStock =MainDbProvider.getColumnIndex(listCol, "IniStock");
            final int idx_CCIS =MainDbProvider.getColumnIndex(listCol, "CanCopyInitStocks");

            while(cur.moveToNext()) {
    			ProductWarehouseRowModel obj = new ProductWarehouseRowModel();
      	        // The product id comes from the _id column and is read as an int.
      	        obj.mProductId = cur.getInt(idx_id);
      	        obj.mProductName = cur.isNull(idx_name) ? null : cur.getString(idx_name);
      	        // Flags are stored as integers and any non-zero value counts as true, so 1 and 2
      	        // both give true and 0 gives false.
      	        obj.mIsProductWeight = cur.getLong(idx_IsPWeight) != 0;
      	        obj.mCustId = cur.isNull(idx_CustId) ? null : cur.getString(idx_CustId);
      	        obj.mWarehouseId = cur.isNull(idx_WareHouseId) ? null : cur.getString(idx_WareHouseId);
      	        // Stock, required and initial quantities are read as doubles with no null check.
      	        // Only the string columns keep NULL as null.
      	        obj.mWarehouseStocks = cur.getDouble(idx_WareHouseStocks);
      	        obj.mEditWareHouseBalance = cur.getLong(idx_EditWareHouse) != 0;
      	        obj.mAllowWarehouseNegativeBalance = cur.getLong(idx_AWNB) != 0;
      	        obj.mVANid = cur.isNull(idx_VanId) ? null : cur.getString(idx_VanId);
      	        obj.mVanStocks = cur.getDouble(idx_VanStocks);
      	        obj.mRequired = cur.getDouble(idx_Required);
      	        obj.mEditVANBalance = cur.getLong(idx_EVANB) != 0;
      	        obj.mAllowVANNegativeBalance = cur.getLong(idx_AVANB) != 0;
      	        obj.mInitWarehouseId = cur.isNull(idx_InitWarehouseId) ? null : cur.getString(idx_InitWarehouseId);
      	        obj.mIniStock = cur.getDouble(idx_IniStock);
      	        obj.mCanCopyInitStocks = cur.getLong(idx_CCIS) != 0;
   	            localList.add(obj);
    		}
    		
            // The list is wrapped read-only, and mPosition is not set here, so it keeps its
            // default of 0.
            return Collections.unmodifiableList(localList);
        }
    }
}
