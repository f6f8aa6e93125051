/*
 * Holds the filter, search and sort settings of the product list for one outlet's order. OrderList
 * passes it to DBProductsOrdering with every block query it creates or updates. Callers set its
 * public fields directly; resetFilter and resetLastSold change fields as a group.
 */
package com.solroren.sw.SWE.visit.order;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;

import java.util.ArrayList;

@Deprecated
public class OrderListState
{
    /**
     * Kept as text, with "-1" as the default when no product is given.
     */
    public       String   productId  = "-1";
    public       ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo  info    = new ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo(0L, null,
            null, false);

    public       int      subCategoryId = 0;
    public       int      unitId     = 0;
    public       boolean  requiredDist = false;
    public       boolean  requiredDistUnmarked = false;
    public       boolean  productsFromSameArticle = false;
    public       boolean  productsMix = false;
    public       boolean  negativeStocks = false;
    public boolean nonZeroStockFilterEnabled = false;
    public boolean nonZeroNumbersFilterEnabled = false;
    public       boolean  discountOverused = false;
    public String UPLFilter;
    public       ArrayList<Integer> lastSold = new ArrayList<>();
    public       String searchText = null;
    
    // Holds current state of sorting
    public eSortType uplSortType = eSortType.eOff;
    public eSortType productSortType = eSortType.eOff;
    public eSortType productCodeSortType = eSortType.eOff;
    public       String sortColumn = null;

    public final long   mOutletId;

    /**
     * The zero-stock filter starts on only when both the hide-zero-stock and stock-column
     * preferences are set; UPL sorting starts ascending when ProductCache asks for sort-order
     * sorting.
     */
    public OrderListState(long olId)
    {
        mOutletId = olId;
        nonZeroStockFilterEnabled = Preferences.getObj().B_HIDE_ZERO_STOCK.get()
                && Preferences.getObj().B_STOCK_COLUMN_VIEW.get();
        uplSortType = ProductCache.useUPLSortBySortOrder() ? eSortType.eAsc : eSortType.eOff;
    }

    /**
     * Reads no preferences, so nonZeroStockFilterEnabled and uplSortType keep their off defaults.
     */
    public OrderListState(long olId, String productId)
    {
        mOutletId = olId;
        this.productId = productId;
    }

    /**
     * Clears filters but leaves sort fields, searchText, productId and both non-zero filter flags
     * unchanged; it also clears the UPL filter stored in the database for this outlet's ordering.
     */
    public void resetFilter()
    {
        info = new ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo();
        subCategoryId = 0;
        unitId = 0;
        UPLFilter = null;
        requiredDist = false;
        requiredDistUnmarked = false;
        productsFromSameArticle = false;
        productsMix = false;
        negativeStocks = false;
        discountOverused = false;
        lastSold.clear();
        DbUplFiltering.cleanUplFilter(mOutletId, 1, eTransactions.eOrdering);
    }

    /**
     * Update values of field @lastSold and check if they are changed
     * @param newLastSold
     * @return true if contents of new @lastSold differ from contents of previous
     */
    public boolean resetLastSold(ArrayList<Integer> newLastSold)
    {
        boolean isChanged = false;
        // Compares as sets, ignoring order and duplicates: [1, 2, 2] against [2, 1] counts as
        // unchanged. On a change the caller's list itself is kept, not a copy.
        if (!lastSold.containsAll(newLastSold) || !newLastSold.containsAll(lastSold))
        {
            lastSold = newLastSold;
            isChanged = true;
        }
        return isChanged;
    }
}
