/*
 * A filter item whose condition is its column key, returned unchanged, so the key itself holds a
 * ready-made condition.
 */
package com.solroren.sw.module.global.utils.filter;

public class CombinedFilterItem extends BaseFilterItem
{
    public CombinedFilterItem(String pColumnKey)
    {
        super(pColumnKey);
    }

    public CombinedFilterItem(String pColumnKey, comparison pComparison)
    {
        super(pColumnKey, pComparison);
    }

    @Override
    public String getCondition()
    {
        return getColumnKey();
    }
}
