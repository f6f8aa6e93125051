/*
 * Filter item whose condition is the column key text itself, so a ready SQL expression can be
 * stored as an item.
 */
package com.solroren.sw.SWE.db.utils.filter;

import com.solroren.sw.module.global.utils.filter.comparison;

public class CombinedFilterItem extends BaseFilterItem {

    public CombinedFilterItem(String column) {
        super(column);
    }

    public CombinedFilterItem(String column, comparison comparator) {
        super(column, comparator);
    }

    @Override
    public String getCondition() {
        return getColumnKey();
    }
}
