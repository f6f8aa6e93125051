package com.solroren.sw.supervisor.calendar;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * View helpers of {@link com.solroren.sw.module.questionnaire.Utils} plus the calendar's date formatting.
 */
public class Utils extends com.solroren.sw.module.questionnaire.Utils {

    /** Formats the event's time span in the device time zone (flags as DateUtils). */
    public static String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
        return DateUtils.formatDateRange(context, startMillis, endMillis, flags);
    }
}
