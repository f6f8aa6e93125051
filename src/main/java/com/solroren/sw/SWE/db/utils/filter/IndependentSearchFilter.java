/*
 * Joins the conditions of all non-broken items with AND, giving an empty string when none apply;
 * setFilterValue changes the first item with the given key and ignores unknown keys.
 */
package com.solroren.sw.SWE.db.utils.filter;

public class IndependentSearchFilter extends BaseSearchFilter {
    @Override
    public String getCondition() {
        String condition = "";
        boolean isNull = true;

        for(FilterItem filter: filters){
            String itemCondition = filter.getCondition();

            if (itemCondition != null){
                condition +=
                        (isNull ? "" : " AND ") +
                        itemCondition;
                isNull = false;
            }
        }

        return condition;
    }

    @Override
    public void setFilterValue(String columnKey, String filterText)
    {
        FilterItem key = getItem(columnKey);

        if (key != null)
            key.setFilter(filterText);
    }
}
