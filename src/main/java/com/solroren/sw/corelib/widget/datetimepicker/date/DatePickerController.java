package com.solroren.sw.corelib.widget.datetimepicker.date;

/**
 * Shared state that date picker views read and update: the selected day, the year range and the
 * date-change listeners.
 */
interface DatePickerController {

    /**
     * Handle user pick a date from calendar
     *
     * @param year  year
     * @param month month
     * @param day   day of month
     */
    void onDayOfMonthSelected(int year, int month, int day);

    void onYearSelected(int year);

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    SimpleMonthAdapter.CalendarDay getSelectedDay();

    // the lowest year to display in the year picker
    int getMinYear();

    // the maximum year to display in the year picker
    int getMaxYear();

}
