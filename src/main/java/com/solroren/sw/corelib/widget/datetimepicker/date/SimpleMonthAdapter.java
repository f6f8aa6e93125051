package com.solroren.sw.corelib.widget.datetimepicker.date;

/**
 * Month data of the date picker. {@link CalendarDay} is one day of it.
 */
public class SimpleMonthAdapter {

    public static class CalendarDay {
        public final int year;
        public final int month;
        public final int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }
}
