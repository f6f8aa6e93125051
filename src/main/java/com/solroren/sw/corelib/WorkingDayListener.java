/*
 * Single-method callback that hands a listener one boolean flag, isWorked.
 */
package com.solroren.sw.corelib;

public interface WorkingDayListener {
    void onWorkingDay(boolean isWorked);
}
