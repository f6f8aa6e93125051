/*
 * Contract for the host that stores the journal's shared sort string, search string and task
 * filter, and tracks which list pages have already applied them.
 */
package com.solroren.sw.general.outlets_task.journal;

import com.solroren.sw.core.toolbar.sort.SortHelper;

public interface ISharedConfigs {
    void saveSearch(String string);

    void saveSort(SortHelper.SortModel sortModel);

    String getSortString();

    String getSearchString();

    void saveTaskFilter(TasksFilter tasksFilter);

    TasksFilter getTaskFilter();

    boolean isAlreadyFiltered(int page);

    void saveFilteredPage(int page);

    void resetFilters();
}
