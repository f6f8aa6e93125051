/*
 * Stores and queries favorite filters per form tag in tblFavoriteFilters. Most read methods put
 * the tag, and in some cases a name or an expression, straight into the SQL text, escaping quotes
 * by hand. Writes bind their values as parameters instead. getFavoriteFilters can add a "not
 * selected" placeholder row that counts as the default when no stored filter is marked as default.
 * setDefaultFilter is what moves the default mark from one filter to another.
 */
package com.solroren.sw.core.toolbar.filter.custom.db;

import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.custom.model.FavoriteFilterModel;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbFavoriteFilter {

    /**
     * [NO_SELECTED] becomes either nothing or a placeholder SELECT followed by UNION ALL. Its ord
     * of 1 against 0 for stored rows puts it first, and the rest sort by name using the LOCALIZED
     * collation.
     */
    private static String SQL_FETCH_FAVORITE_FILTERS = "[NO_SELECTED]"
            + "SELECT FilterTag, FilterId, FilterName, FilterExpression, IsDefault, 0 ord "
            + "FROM tblFavoriteFilters "
            + "WHERE FilterTag='[FORM_TAG]' "
            + "ORDER BY ord DESC, FilterName COLLATE LOCALIZED ";

    private static String SQL_HAS_FAVORITE = "SELECT 1 FROM tblFavoriteFilters "
            + "WHERE FilterTag='[FORM_TAG]'";

    private static String SQL_FETCH_DEFAULT_FAVORITE_FILTER =
            "SELECT FilterTag, FilterId, FilterName, FilterExpression FROM tblFavoriteFilters "
                    + "WHERE FilterTag='[FORM_TAG]' AND IsDefault = 1;";

    private static String SQL_FETCH_SELECTED_FILTERS =
            "SELECT FilterId FROM tblFavoriteFilters "
                    + "WHERE FilterTag='[FORM_TAG]' "
                    + "AND FilterName IN([FILTER_NAMES]);";

    private static String SQL_REMOVE_FILTER = "DELETE FROM tblFavoriteFilters "
            + "WHERE FilterId=? "
            + "AND FilterTag=?";

    private static String SQL_SET_DEFAULT_FILTER =
            "UPDATE tblFavoriteFilters SET IsDefault=1 "
                    + "WHERE FilterId=? "
                    + "AND FilterTag=?;";

    private static String SQL_RESET_DEFAULT_PREV_FILTER =
            "UPDATE tblFavoriteFilters SET IsDefault=0 "
                    + "WHERE IsDefault=1 "
                    + "AND FilterTag=?;";

    private static String SQL_SAVE_FILTER =
            "INSERT INTO tblFavoriteFilters(FilterTag, FilterId, FilterName, "
                    + "FilterExpression, IsDefault) "
                    + "VALUES (?,uuid(), ?, ?, 0)";

    private static String SQL_CHECK_FAVORITE_EXISTS =
            "SELECT 1 FROM tblFavoriteFilters "
                    + "WHERE FilterTag='[FILTER_TAG]' "
                    + "AND  FilterExpression=\"[FILTER_EXPRESSION]\";";

    private static String SQL_CHECK_FAVORITE_TITLE_EXISTS =
            "SELECT 1 FROM tblFavoriteFilters "
                    + "WHERE FilterTag='[FILTER_TAG]' "
                    + "AND  FilterName=\"[FILTER_TITLE]\";";

    /**
     * The placeholder's IsDefault is 0 when some row for this tag has IsDefault=1; otherwise the
     * subquery yields NULL and ifnull turns it into 1.
     */
    public static CursorOrder getFavoriteFilters(String formTag,boolean enableNoSelected) {
        // the optional first row stands for "no favorite filter selected"
        String sql = SQL_FETCH_FAVORITE_FILTERS.
                replace("[NO_SELECTED]", enableNoSelected ? "SELECT '' FilterTag, -1 FilterId, '"
                        + SalesWorksApplication.getContext().getString(R.string
                        .drawer_favorite_is_not_selected).replace("'", "''")
                        + "' FilterName, '' FilterExpression, ifnull((SELECT 0 FROM tblFavoriteFilters WHERE FilterTag='[FORM_TAG]' AND IsDefault=1), 1) IsDefault, 1 ord UNION ALL "
                        : "")
                .replace("[FORM_TAG]", quote(formTag));
        // [FORM_TAG] is replaced after [NO_SELECTED], so the tag inside the inserted placeholder
        // SQL gets filled in too.
        return new CursorOrder(new SqlCommand(sql));
    }

    /**
     * Doubles single quotes so the value stays inside a single-quoted SQL literal.
     */
    private static String quote(String value) {
        return value.replace("'", "''");
    }

    public static boolean hasFavorites(String formTag) {
        Cursor data = DbBase.open(new CursorOrder(new SqlCommand(
                SQL_HAS_FAVORITE.replace("[FORM_TAG]", quote(formTag)))));
        boolean status = false;
        if (data.moveToFirst()) {
            status = true;
        }
        data.close();
        return status;
    }

    /**
     * Returns null when no row for the tag has IsDefault=1; otherwise it takes the first matching
     * row.
     */
    public static FavoriteFilterModel getDefaultFilter(String formTag) {
        Cursor data = DbBase.open(new CursorOrder(new SqlCommand(
                SQL_FETCH_DEFAULT_FAVORITE_FILTER.replace("[FORM_TAG]", quote(formTag)))));
        FavoriteFilterModel model = null;
        if (data.moveToFirst()) {
            model = new FavoriteFilterModel();
            model.mFilterTag = data.getString(data.getColumnIndex("FilterTag"));
            model.mFilterId = data.getString(data.getColumnIndex("FilterId"));
            model.mFilterName = data.getString(data.getColumnIndex("FilterName"));
            model.mFilterExpression = data.getString(data.getColumnIndex("FilterExpression"));
        }
        data.close();
        return model;
    }

    /**
     * Returns FilterId values, not names. filterNames goes into IN(...) unchanged, so it must
     * already be a valid SQL list of quoted names.
     */
    public static ArrayList<String> getSelectedFilters(String form, String filterNames) {
        ArrayList<String> names = new ArrayList<String>();
        Cursor data = DbBase.open(new CursorOrder(new SqlCommand(SQL_FETCH_SELECTED_FILTERS.
                replace("[FORM_TAG]", quote(form))
                .replace("[FILTER_NAMES]", filterNames))));

        if (data.moveToFirst()) {
            do {
                names.add(data.getString(0));
            } while (data.moveToNext());
        }
        data.close();
        return names;
    }

    /**
     * The reset runs first so that the given filter ends up as the tag's only default. If filterId
     * matches no row, as with the placeholder's -1, the tag is left with no default, and the
     * placeholder row then reports IsDefault 1.
     */
    public static void setDefaultFilter(String filterId, String formTag) {
        DbBase.executeBind(SQL_RESET_DEFAULT_PREV_FILTER, new String[]{formTag});
        DbBase.executeBind(SQL_SET_DEFAULT_FILTER, new String[]{filterId, formTag});
    }

    /**
     * The FilterId is made in SQL by uuid(), and a new filter never starts as the default.
     */
    public static void saveFavoriteFilter(String formTag, String filterName, String filterExpression) {
        DbBase.executeBind(SQL_SAVE_FILTER,
                new String[]{formTag, filterName, filterExpression});
    }

    public static void removeFilter(String filter, String formTag) {
        DbBase.executeBind(SQL_REMOVE_FILTER, new String[]{filter, formTag});
    }

    /**
     * The expression sits in a double-quoted literal, so its double quotes are doubled instead of
     * its single quotes.
     */
    public static boolean isFavoriteExists(String formTag,String sqlExpression){
        Cursor data = DbBase.open(new CursorOrder(new SqlCommand(SQL_CHECK_FAVORITE_EXISTS
                .replace("[FILTER_TAG]",quote(formTag))
                .replace("[FILTER_EXPRESSION]",sqlExpression.replace("\"", "\"\"")))));
        boolean status = false;
        if (data.moveToFirst()){status=true;}
        data.close();
        return status;
    }

    /**
     * Same check as isFavoriteExists, matching on the filter name instead of its expression.
     */
    public static boolean isFavoriteTitleExists(String formTag,String title){
        Cursor data = DbBase.open(new CursorOrder(new SqlCommand(
                SQL_CHECK_FAVORITE_TITLE_EXISTS.replace("[FILTER_TAG]", quote(formTag))
                        .replace("[FILTER_TITLE]", title.replace("\"", "\"\"")))));
        boolean status=false;
        if (data.moveToFirst()){status=true;}
        data.close();
        return status;
    }
}
