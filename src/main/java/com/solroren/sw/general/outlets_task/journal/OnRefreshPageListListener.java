/*
 * Callback that hands a page list new search, sort and filter values.
 */
package com.solroren.sw.general.outlets_task.journal;

public interface OnRefreshPageListListener {
    void updateList(String searchString, String sortString, TasksFilter tasksFilter);
}
