/*
 * Filter condition comparing one column with a text value, built with ifnull so a NULL column
 * compares as an empty string. An item without a value is broken too, and getCondition then
 * returns null.
 */
package com.solroren.sw.module.global.utils.filter;

public class FilterItem extends BaseFilterItem {
    private String value;

    public FilterItem(String column_key, String value){
        super(column_key);
        this.value = value;
    }

    public FilterItem(String column_key, String value, comparison comparator){
        super(column_key, comparator);
        this.value = value;
    }

    @Override
    public String getCondition() {
        if (isBroken()) return null;
        // single quotes are doubled to keep the SQL string literal intact
        String escaped = value.replace("'", "''");
        switch (getComparator()){
            case eEquals: return "ifnull("+getColumnKey()+",'')='" + escaped + "'";
            case eLike:
            // The doubled %% becomes a literal %, so column Name with value O'Neil yields
            // ifnull(Name,'') like '%O''Neil%'.
            default:    return String.format("ifnull("+ getColumnKey()+",'') like '%%%s%%'", escaped);
        }
    }

    @Override
    public boolean isBroken(){
        return (super.isBroken() || value == null || value.length() <= 0);
    }

    public void setFilter(String val) {
        value = val;
    }

    @Override
    public boolean equals(Object o){
        // Adds a null-safe value comparison to the base key and comparator check.
        if (super.equals(o) && o instanceof FilterItem){
            FilterItem i = (FilterItem)o;
            return value == null ? i.value == null : value.equals(i.value);
        }
        return false;
    }
}
