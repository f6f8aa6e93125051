/*
 * Variant of the outlet group row where the parent is a String and the child count a nullable
 * Integer, plus group and type numbers.
 */
package com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list;

public class OutletGroupValueEntity2 {
    public String mId;
    public String mName;
    public String mParrent;
    public Integer mChildren;
    public int mLevel;
    public int mGroup;
    public int mType;
}
