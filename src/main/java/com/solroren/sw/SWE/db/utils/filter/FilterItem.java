/*
 * Filter item holding a value to match in its column: getCondition builds an ifnull-wrapped SQL
 * comparison, and isBroken also rejects a null or empty value.
 */
package com.solroren.sw.SWE.db.utils.filter;

import com.solroren.sw.module.global.utils.filter.comparison;

public class FilterItem extends BaseFilterItem {
    private String value;

    @Override
    public String getCondition() {
        if (isBroken()) return null;
        switch (getComparator()){
            case eEquals:
                // Exact match, e.g. "ifnull(name,'')='O''Brien'", with single quotes doubled.
                return "ifnull(" + getColumnKey() + ",'')" + "='" + value.replace("'", "''") + "'";
            default:
                // Any other comparator gives a contains test; %% yields a literal %, and the value
                // is passed as an argument so its own % signs are not read as format codes.
                return String.format("ifnull(" + getColumnKey() + ",'')" + " like '%%%s%%'", value.replace("'", "''"));
        }
    }

    public FilterItem(String column, String value) {
        super(column);
        this.value = value;
    }

    public FilterItem(String column, String value, comparison compare) {
        super(column, compare);
        this.value = value;
    }

    @Override
    public boolean isBroken() {
        return (super.isBroken() ||
                value == null ||
                value.length() <= 0);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (super.equals(o) &&
                o instanceof FilterItem) {
            FilterItem arg = (FilterItem)o;
            result = value == null ? arg.value == null : value.equals(arg.value);
        }

        return result;
    }

    public void setFilter(String filterText)
    {
        this.value = filterText;
    }
}
