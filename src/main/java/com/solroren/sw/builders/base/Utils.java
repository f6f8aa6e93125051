/*
 * Static helpers for building SQL search conditions and quoting text for SQL literals, truncating
 * a date to midnight, making tab indicators and filling a layout with name/value rows. The view
 * helpers need a Context and the app's resources.
 */
package com.solroren.sw.builders.base;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.Calendar;

public class Utils {

    public static final String SYBMOL_SPLIT = "∅∇";

    /**
     * Takes the current time in the default zone and sets hour, minute, second and millisecond to
     * their minimums, so 14:37:12.500 becomes 00:00:00.000 of the same day.
     */
    public static Calendar getInstanceDateOnly() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
        return calendar;
    }

    public static TabHost.TabSpec createTab(LayoutInflater inflater, FragmentTabHost mFragmentTabHost,
                                    String tabName, int layoutTabName) {
        View view = inflater.inflate(R.layout._tab_indicator, null);
        // setMinimumHeight takes pixels, so 50 is not scaled by screen density; setText below
        // treats the int as a string resource id.
        view.setMinimumHeight(50);
        ((TextView) view.findViewById(android.R.id.title)).setText(layoutTabName);
        TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(tabName);
        tabSpec.setIndicator(view);
        return tabSpec;
    }

    /**
     * Returns a condition to append to an existing WHERE clause, with one AND term per
     * space-separated token, so every token must appear. Fields {"name","city"} with text "ab_c x"
     * give " AND ifnull(name,'')||'|'||ifnull(city,'') LIKE '%ab^_c%' ESCAPE '^'" followed by the
     * same term for x. Null fields or null or empty text give an empty string.
     */
    public static String genSearchStr(String[] fields, String searchText) {
        String searchStr = "";
        if (fields != null && searchText != null && searchText.length() != 0) {
            // Consecutive spaces produce empty tokens, which the check below skips.
            String[] tTokens = searchText.split(" ");
            for (String token : tTokens) {
                if (!token.equals("")) {
                    // Field values are joined with '|', so a token matches across two fields only
                    // if it contains '|' itself.
                    searchStr += String.format(" AND ifnull(%s,'') LIKE '%%",
                            TextUtils.join(",'')||'|'||ifnull(", fields));

                    // ^ is doubled first so the carets added for _ and % are not escaped again.
                    // Those two then lose their LIKE wildcard meaning, and the quote is doubled to
                    // stay inside the SQL literal.
                    searchStr += token.replace("^", "^^")
                            .replace("_", "^_")
                            .replace("%", "^%")
                            .replace("'", "''");

                    searchStr += "%' ESCAPE '^'";
                }
            }
        }
        return searchStr;
    }

    public static String fixField(String ssFld) {
        return ssFld.replace("'", "''");
    }

    /**
     * Adds one horizontal row per name, with the title weighted 1 and the bold value weighted 2,
     * and a 1-pixel line between rows but not after the last. Both strings are split by
     * splitSymbol as a regular expression. productsCount needs at least as many parts as
     * productsName, or indexing throws ArrayIndexOutOfBoundsException. A null or empty
     * productsName adds nothing.
     */
    public static void splitAndAddToLayout(Context context, LinearLayout parentLayout, String productsName, String productsCount, String splitSymbol) {
        if (!TextUtils.isEmpty(productsName)) {
            String[] tProductName = productsName.split(splitSymbol);
            String[] tProductCount = productsCount.split(splitSymbol);
            for (int i = 0; i < tProductName.length; i++) {

                LinearLayout llDataItem = new LinearLayout(context);
                TextView tvDataTitle = new TextView(context);
                TextView tvDataValue = new TextView(context);

                tvDataTitle.setTextColor(context.getResources().getColor(R.color._color_blue));
                tvDataValue.setTextColor(context.getResources().getColor(R.color._color_blue));

                tvDataValue.setTypeface(null, Typeface.BOLD);
                tvDataValue.setPadding(10, 0, 0, 0);

                //sub line
                View subline = new View(context);
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                subline.setLayoutParams(llParams);
                subline.setBackgroundColor(context.getResources().getColor(R.color._color_black_250));

                tvDataTitle.setText(tProductName[i]);
                tvDataValue.setText(tProductCount[i]);

                llDataItem.addView(tvDataTitle, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

                llDataItem.addView(tvDataValue, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 2f));

                parentLayout.addView(llDataItem, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                if (i != tProductName.length - 1)
                    parentLayout.addView(subline);
            }
        }
    }

    public static void dumpSqlQuery(String query, String selectionArgs) {
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper and so counts as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
