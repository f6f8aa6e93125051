/*
 * Unrelated static helpers: date and time-zone arithmetic for date pickers, SQL LIKE clause
 * building and quote escaping, creation of tab, row and progress-dialog views, and screen,
 * orientation and locale queries. No state is kept between calls.
 */
package com.solroren.sw.corelib.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.sw.corelib.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    
    public static final String SYBMOL_SPLIT = "\u2205\u2207";

    public static long getTimeZoneOffset() {
        // Milliseconds from UTC at this instant, daylight saving included; a zone at UTC+3 gives
        // 10800000.
        TimeZone tz = Calendar.getInstance().getTimeZone();
        return tz.getOffset(new Date().getTime());
    }

    /**
     * Starts from today's UTC midnight in a UTC calendar and takes only year, month and
     * day from the argument, so the result lines up with date picker selections.
     */
    public static long getTimeForSelection(Calendar calendar) {
        long today = MaterialDatePicker.todayInUtcMilliseconds();
        // Seeded with today's UTC midnight, so after the date fields change, the time of day stays
        // zero.
        Calendar selectedCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        selectedCalendar.setTimeInMillis(today);
        // Year, month and day are read in the argument's own zone: local day 14 becomes midnight
        // UTC of day 14, even where local midnight falls on another UTC day.
        selectedCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        return selectedCalendar.getTimeInMillis();
    }

    /**
     * Time fields set to their minimum, zero, giving local midnight of today.
     */
    public static Calendar getInstanceDateOnly() {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, instance.getActualMinimum(Calendar.HOUR_OF_DAY));
        instance.set(Calendar.MINUTE, instance.getActualMinimum(Calendar.MINUTE));
        instance.set(Calendar.SECOND, instance.getActualMinimum(Calendar.SECOND));
        instance.set(Calendar.MILLISECOND, instance.getActualMinimum(Calendar.MILLISECOND));
        return instance;
    }

    public static TabHost.TabSpec createTab(LayoutInflater inflater, FragmentTabHost fragmentTabHost, String tabId, int textResource) {
        // Inflated without a parent, so the layout's root parameters are not applied here; the
        // minimum height is 50 pixels.
        View tabIndicator = inflater.inflate(R.layout._tab_indicator, null);
        tabIndicator.setMinimumHeight(50);
        TextView title = tabIndicator.findViewById(android.R.id.title);
        title.setText(textResource);
        TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(tabId);
        tabSpec.setIndicator(tabIndicator);
        return tabSpec;
    }

    // colNames - columns to search in, query - space separated words to search for
    public static String genSearchStr(String[] colNames, String query) {
        StringBuilder extra = new StringBuilder();

        // Empty result for null columns or an empty query, so callers can always append it.
        if (colNames == null || query == null || query.length() == 0) {
            return extra.toString();
        }

        // Empty pieces from repeated spaces are skipped; each word adds its own AND clause, so all
        // words must appear.
        String[] queryWords = query.split(" ");
        for (String word : queryWords) {
            if (word.equals(""))
                continue;

            // Joins the columns, null as empty, with | between them so a word matches in any
            // column: columns name and code with word ab give AND
            // ifnull(name,'')||'|'||ifnull(code,'') LIKE '%ab%' ESCAPE '^'.
            extra.append(String.format(" AND ifnull(%s,'') LIKE '%%", TextUtils.join(",'')||'|'||ifnull(", colNames)));
            // ^ is doubled first so the escapes added for _ and % aren't escaped again; _ and %
            // lose their wildcard meaning and a quote is doubled to stay inside the literal.
            extra.append(word
                    .replace("^", "^^")
                    .replace("_", "^_")
                    .replace("%", "^%")
                    .replace("'", "''")
            );
            extra.append("%' ESCAPE '^'");
        }

        return extra.toString();
    }

    public static String fixField(String val) {
        // Doubles single quotes for an SQL literal, e.g. O'Neil becomes O''Neil; null stays null.
        return val != null ? val.replace("'", "''") : val;
    }

    public static void splitAndAddToLayout(Context ctx, LinearLayout view, String titleStr, String valueStr, String splitSymbol) {
        if (!TextUtils.isEmpty(titleStr)) {
            // split treats splitSymbol as a regular expression and drops trailing empty pieces;
            // rows follow Titles, so Values needs at least as many pieces or the indexing below
            // throws.
            String[] Titles = titleStr.split(splitSymbol);
            String[] Values = valueStr.split(splitSymbol);

            for (int i = 0; i < Titles.length; i++) {

                LinearLayout lLayout = new LinearLayout(ctx);
                TextView txtDes = new TextView(ctx);
                TextView txtVal = new TextView(ctx);
                txtDes.setTextColor(ctx.getResources().getColor(R.color._color_blue));
                txtVal.setTextColor(ctx.getResources().getColor(R.color._color_blue));
                txtVal.setTypeface(null, Typeface.BOLD);
                txtVal.setPadding(10, 0, 0, 0);
                View separator = new View(ctx);
                separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                separator.setBackgroundColor(ctx.getResources().getColor(R.color._color_black_250));
                txtDes.setText(Titles[i]);
                txtVal.setText(Values[i]);
                LinearLayout.LayoutParams lParamsDes = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
                LinearLayout.LayoutParams lParamsVal = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2.0f);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


                lLayout.addView(txtDes, lParamsDes);
                lLayout.addView(txtVal, lParamsVal);

                view.addView(lLayout, lParams);

                // The separator goes only between rows, never after the last.
                if (i != (Titles.length - 1)) {
                    view.addView(separator);
                }
            }
        }
    }

    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, which then counts as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void dumpSqlQuery(String cmd, String selectionArgs) {
    }

    public static void showDialogFragment(FragmentTransaction ft, DialogFragment dialogFragment, String tag) {
        // Avoids the exception a normal commit throws after the activity saved its state, though
        // the transaction can then be lost on restore.
        ft.add(dialogFragment, tag).commitAllowingStateLoss();
    }

    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        // Landscape at ROTATION_270 gives reverse landscape, portrait at ROTATION_90 reverse
        // portrait; other configurations give unspecified.
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    public static ProgressDialog getProgressDialog(Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity, R.style._AlertDialogThemeRounded);
        progressDialog.setMessage(activity.getString(R.string.target_activity_progress_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back cannot dismiss it; the caller shows and dismisses it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // getSize leaves out system decorations such as the navigation bar, unlike getRealSize
        // below.
        display.getSize(size);
        return size;
    }

    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    public static String getStringInEnglishLocale(int id, Context context) {
        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();
        Locale defaultLocale = conf.locale;
        // Switches the shared Resources to English only for the read, then restores the previous
        // locale.
        conf.locale = new Locale("en");
        resources.updateConfiguration(conf, null);
        String name = resources.getString(id);
        conf.locale = defaultLocale;
        resources.updateConfiguration(conf, null);
        return name;
    }

}
