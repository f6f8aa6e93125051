/*
 * Holds the product list's filter and sort settings for one outlet. UPL sorting starts ascending
 * when ProductCache enables UPL priority sort, and off otherwise. resetFilter clears the spinner
 * selection, subcategory, unit and UPL filter, but keeps the search text and both sort types.
 */
package com.solroren.sw.SWE.visit.distribution;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;

public class DistributionListState {
    public ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo mInfo
            = new ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo(0L, null, null, false);
    public int mSubCategoryId = 0;
    public int mUnitId = 0;
    public String mSearchText = null;
    public String mUPLFilter;
    public eSortType mUplSortType = eSortType.eOff;
    public eSortType mSortType = eSortType.eOff;
    private final long mOutletId;

    public DistributionListState(long outletId) {
        mOutletId = outletId;
        mUplSortType = ProductCache.useUPLSortByPriority() ? eSortType.eAsc : eSortType.eOff;
    }

    public void resetFilter() {
        mInfo = new ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo();
        mSubCategoryId = 0;
        mUnitId = 0;
        mUPLFilter = null;
        // Also clears this outlet's UPL filter saved in the database for distribution.
        DbUplFiltering.cleanUplFilter(mOutletId, 1, eTransactions.eDistribution);
    }
}
