/*
 * Base for one filter condition on a column with a comparison, eLike unless one is given.
 * Subclasses supply getCondition, and toString yields "" when the column key is null or empty.
 */
package com.solroren.sw.SWE.db.utils.filter;

import com.solroren.sw.module.global.utils.filter.comparison;

public abstract class BaseFilterItem {
    private final String column_key;
    private final comparison comparator;

    public abstract String getCondition();

    public BaseFilterItem(String column) {
        column_key = column;
        comparator = comparison.eLike;
    }

    public BaseFilterItem(String column, comparison comparator) {
        column_key = column;
        this.comparator = comparator;
    }

    protected boolean isBroken() {
        return (column_key == null || column_key.length() <= 0);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof BaseFilterItem)
        {
            BaseFilterItem arg = (BaseFilterItem)o;

            // Items are equal when comparator and column key match; the column key must not be
            // null, since equals is called on it.
            if (this.comparator == arg.comparator)
            {
                result = column_key.equals(arg.column_key);
            }
        }

        return result;

    }

    @Override
    public String toString() {
        return (isBroken()) ? "" : getCondition();
    }

    protected String getColumnKey()
    {
        return this.column_key;
    }

    protected comparison getComparator()
    {
        return this.comparator;
    }
}
