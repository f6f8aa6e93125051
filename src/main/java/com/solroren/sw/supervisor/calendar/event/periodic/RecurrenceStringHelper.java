/*
 * Builds the one-line, human-readable text that describes a Recurrence, using string and
 * string-array resources from the given Context. getStringRepresentation picks a pattern text from
 * recurrenceType (daily, weekly, absolute monthly or relative monthly) and joins it with a range
 * text taken from the occurrence count or the end date. A null recurrence gets a fixed "not
 * recurrent" text with no range. Weekday digits stored in daysOfWeekStr are turned into localized
 * names by plain text replacement.
 */
package com.solroren.sw.supervisor.calendar.event.periodic;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.SWE.R;

import java.util.Date;

/**
 * Get the pretty string representation of the {@link Recurrence} object
 */
public class RecurrenceStringHelper
{
    public static String getStringRepresentation(Context context, Recurrence recurrence) {
        String recurrenceRepresentation = "";
        // A null recurrence returns straight away, so the range lookup below, which reads
        // recurrence fields, is never reached with null.
        if (recurrence == null) {
            return getString(context, R.string.recurrence_result_not_recurrent);
        } else {
            int recurrenceType = recurrence.recurrenceType;
            // Types 0 to 3 are the only ones handled; any other value leaves the pattern text
            // empty, so the result then starts with the single space added below.
            switch (recurrenceType) {
                case 0: // daily
                    recurrenceRepresentation = getDailyRepresentation(context, recurrence);
                    break;
                case 1: // weekly
                    recurrenceRepresentation = getWeeklyRepresentation(context, recurrence);
                    break;
                case 2: // monthly, absolute day
                    recurrenceRepresentation = getAbsoluteMonthlyRepresentation(context, recurrence);
                    break;
                case 3: // monthly, relative day
                    recurrenceRepresentation = getRelativeMonthlyRepresentation(context, recurrence);
                    break;
            }
        }
        String rangeRepresentation = getRecurrenceRangeRepresentation(context, recurrence);
        // The range text is always joined after one space, so when there is no range the result
        // ends with a trailing space.
        return recurrenceRepresentation.concat(" ").concat(rangeRepresentation);
    }

    private static String getRecurrenceRangeRepresentation(Context context, Recurrence recurrence) {
        // The occurrence count is checked first, so a recurrence that has both a count and an end
        // date is shown with the count only.
        if (recurrence.numberOfOccurences != null) {
            return context.getString(R.string.recurrence_result_range_number, recurrence.numberOfOccurences);
        }

        if (recurrence.endDate != null) {
            // endDate holds a Julian day number, which is turned into a Date and then formatted
            // with abbreviated weekday and month, the date and the year.
            Date dateTime = JulianDay.julianDayToDate(recurrence.endDate.doubleValue());
            return context.getString(R.string.recurrence_result_range_end_date,
                    DateUtils.formatDateTime(context, dateTime.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));

        }

        return "";
    }

    private static String getRelativeMonthlyRepresentation(Context context, Recurrence recurrence) {
        Resources resources = context.getResources();
        int weekPosition =  recurrence.indexOfWeek;
        String[] weeks = resources.getStringArray(R.array.monthly_condition);
        // indexOfWeek must be a valid index into the monthly_condition array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        String weekOfMonthName = weeks[weekPosition];

        // In this relative form dayOfMonth is used as the index into the monthly_days array, not
        // as a calendar day.
        int weekDayPosition =  recurrence.dayOfMonth;
        String[] weekDays =  resources.getStringArray(R.array.monthly_days);
        String weekDayName = weekDays[weekDayPosition];

        return context.getString(R.string.recurrence_result_every_month_rel, weekOfMonthName, weekDayName, recurrence.interval);
    }

    private static String getAbsoluteMonthlyRepresentation(Context context, Recurrence recurrence) {
        return context.getString(R.string.recurrence_result_every_month_abs, recurrence.dayOfMonth, recurrence.interval);
    }

    private static String getWeeklyRepresentation(Context context, Recurrence recurrence) {
        String daysOfWeekStr = null;
        // interval must not be null here, because equals is called on it; only an interval of
        // exactly 1 uses the "every week" wording.
        if (recurrence.interval.equals(1)) { //"every ..."
            if (TextUtils.isEmpty(recurrence.daysOfWeekStr)) {
                return getString(context, R.string.recurrence_result_every_week);
            }
            daysOfWeekStr = getWeekDays(context, recurrence.daysOfWeekStr);
            return context.getString(R.string.recurrence_result_every_week_day, daysOfWeekStr);
        }
        //"every N week ..."
        if (TextUtils.isEmpty(recurrence.daysOfWeekStr)) {
            return context.getString(R.string.recurrence_result_every_nweek, recurrence.interval);
        }
        daysOfWeekStr = getWeekDays(context, recurrence.daysOfWeekStr);
        return context.getString(R.string.recurrence_result_every_nweek_day, recurrence.interval, daysOfWeekStr);
    }

    private static String getWeekDays(Context context, String daysOfWeekRaw) {
        Resources resources = context.getResources();
        String[] weekDays =  resources.getStringArray(R.array.weekly_days);
        //Sunday is indexed as 0 but goes as last item in string array of 7 days
        return daysOfWeekRaw.replace("1", weekDays[0])
                            .replace("2", weekDays[1])
                            .replace("3", weekDays[2])
                            .replace("4", weekDays[3])
                            .replace("5", weekDays[4])
                            .replace("6", weekDays[5])
                            .replace("0", weekDays[6]);
    }

    private static String getDailyRepresentation(Context context, Recurrence recurrence) {
        // Any non-empty day string gives the workday text, whatever its content, and the interval
        // is not used in that case.
        if (TextUtils.isEmpty(recurrence.daysOfWeekStr)) {
            if (recurrence.interval.equals(1)) {
                return getString(context, R.string.recurrence_result_every_day);
            } else {
                return context.getString(R.string.recurrence_result_every_nday, recurrence.interval);
            }
        }
        return getString(context, R.string.recurrence_result_every_workday);
    }

    private static String getString(Context context, int id) {
        return context.getString(id);
    }
}
