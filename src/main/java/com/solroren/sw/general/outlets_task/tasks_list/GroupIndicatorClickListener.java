/*
 * Single-method callback through which a caller reports an integer indicator position.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

public interface GroupIndicatorClickListener {
    void onIndicatorClick (int indicatorPosition);
}
