/*
 * Joins the non-null conditions of all filter items with AND, and passes filter text to the item
 * found by its column key.
 */
package com.solroren.sw.module.global.utils.filter;

public class IndependentSearchFilter extends BaseSearchFilter
{
    @Override
    public String getCondition()
    {
        String cond = "";
        boolean isNull = true;

        for (FilterItem filter : filters)
        {
            String itemCondition = filter.getCondition();

            if (itemCondition != null)
            {
                // The first included condition gets no separator; null conditions are skipped, so
                // no items, or only null conditions, give an empty string.
                cond += (isNull ? "" : " AND ");
                cond += itemCondition;

                isNull = false;
            }
        }

        return cond;
    }

    @Override
    public void setFilterValue(String pColumnKey, String pFilterText)
    {
        FilterItem key = getItem(pColumnKey);

        if (key != null)
            key.setFilter(pFilterText);
    }
}
