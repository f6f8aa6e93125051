/*
 * Row holder for an outlet group node with a string id but an integer parent, child count and
 * level.
 */
package com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list;

public class OutletGroupValueEntity {
    public String mId;
    public String mName;
    public int mParrent;
    public int mChildren;
    public int mLevel;
}
