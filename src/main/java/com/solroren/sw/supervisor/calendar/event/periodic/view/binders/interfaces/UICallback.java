/*
 * Base callback that gives a binder its starting interval and receives selection changes.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view.binders.interfaces;

public interface UICallback {

    String getInterval();

    void onSelectionChanged(boolean isSelected);

}
