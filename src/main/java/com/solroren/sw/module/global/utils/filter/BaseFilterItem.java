/*
 * Base for one column condition in a filter: it keeps a column key and a comparison mode,
 * defaulting to eLike, and leaves the SQL text to subclasses. An item with a null or empty key
 * counts as broken, and toString then returns an empty string instead of calling getCondition.
 */
package com.solroren.sw.module.global.utils.filter;

public abstract class BaseFilterItem {
    private final String column_key;
    private final comparison comparator;

    public BaseFilterItem(String column_key){
        this.column_key = column_key;
        comparator = comparison.eLike;
    }

    public BaseFilterItem(String column_key, comparison comparator){
        this.column_key = column_key;
        this.comparator = comparator;
    }

    protected boolean isBroken(){
        return column_key == null || column_key.length() <= 0;
    }

    public abstract String getCondition();

    @Override
    public boolean equals(Object o){
        if (o instanceof BaseFilterItem){
            BaseFilterItem i = (BaseFilterItem)o;
            return comparator == i.comparator && column_key.equals(i.column_key);
        }
        return false;
    }

    @Override
    public String toString() {
        return isBroken()?"":getCondition();
    }

    protected String getColumnKey(){
        return column_key;
    }

    protected comparison getComparator(){
        return comparator;
    }
}
