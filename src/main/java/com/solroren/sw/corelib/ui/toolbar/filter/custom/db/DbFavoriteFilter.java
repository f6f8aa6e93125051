/*
 * Reads and writes saved favorite filters in the tblFavoriteFilters table, with each row scoped by
 * a form tag. Every method fills placeholders in one of the static SQL templates by plain string
 * replacement, passes tag, id and title values through Utils.fixField, and hands the finished text
 * to FiltersDao or MainDbProvider. Only one row per tag is meant to carry IsDefault=1, so
 * setDefaultFilter clears the old flag before setting the new one. Fetched rows come back as
 * FavoriteFilterModel objects, and the list query can put a made-up "not selected" row in front of
 * the stored ones.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.customFilters.FavoriteFilterEntity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.FavoriteFilterModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DbFavoriteFilter {

    /**
     * [NO_SELECTED] becomes either an empty string or a SELECT ... UNION ALL prefix. Real rows
     * carry the constant ord 0 and the prefix row carries ord 1, so ORDER BY ord DESC puts that
     * row first. The rest are then sorted by name with LOCALIZED collation.
     */
    private static String SQL_FETCH_FAVORITE_FILTERS = "[NO_SELECTED]" +
            "SELECT " +
            "FilterTag, FilterId, FilterName, FilterExpression, IsDefault, 0 ord " +
            "FROM tblFavoriteFilters " +
            "WHERE FilterTag='[FORM_TAG]' " +
            "ORDER BY ord DESC, FilterName COLLATE LOCALIZED ";

    private static String SQL_HAS_FAVORITE = "SELECT 1 " +
            "FROM tblFavoriteFilters " +
            "WHERE FilterTag='[FORM_TAG]'";

    private static String SQL_FETCH_DEFAULT_FAVORITE_FILTER = "SELECT " +
            "FilterTag, FilterId, FilterName, FilterExpression, IsDefault " +
            "FROM tblFavoriteFilters " +
            "WHERE FilterTag='[FORM_TAG]' " +
            "AND IsDefault = 1;";

    /**
     * [FILTER_NAMES] is spliced in exactly as given, so the caller must pass a ready SQL list of
     * quoted names, e.g. 'A','B'.
     */
    private static String SQL_FETCH_SELECTED_FILTERS = "SELECT FilterId " +
            "FROM tblFavoriteFilters " +
            "WHERE FilterTag='[FORM_TAG]' " +
            "AND FilterName IN([FILTER_NAMES]);";

    private static String SQL_SET_DEFAULT_FILTER = "UPDATE tblFavoriteFilters " +
            "SET IsDefault=1 " +
            "WHERE FilterId='[FILTER_ID]' " +
            "AND FilterTag='[FILTER_TAG]';";

    private static String SQL_RESET_DEFAULT_PREV_FILTER = "UPDATE tblFavoriteFilters " +
            "SET IsDefault=0 " +
            "WHERE IsDefault=1 " +
            "AND FilterTag='[FILTER_TAG]';";

    /**
     * The tag is spliced into the text, while name and expression are bound to the two ?
     * parameters in that order. The id comes from uuid() inside the statement, and IsDefault
     * always starts at 0.
     */
    private static String SQL_SAVE_FILTER = "INSERT INTO tblFavoriteFilters(" +
            "FilterTag, FilterId, FilterName, FilterExpression, IsDefault" +
            ") " +
            "VALUES (" +
            "'[FILTER_TAG]',uuid(), ?, ?, 0)";

    private static String SQL_REMOVE_FILTER = "DELETE " +
                                            "FROM tblFavoriteFilters " +
                                            "WHERE FilterId='[FILTER_ID]' " +
                                            "AND FilterTag='[FILTER_TAG]'";

    /**
     * The expression sits inside double quotes rather than single ones; isFavoriteExists prepares
     * the text for that.
     */
    private static String SQL_CHECK_FAVORITE_EXISTS = "SELECT 1 FROM tblFavoriteFilters " +
            "WHERE FilterTag='[FILTER_TAG]' " +
            "AND  FilterExpression=\"[FILTER_EXPRESSION]\"";

    private static String SQL_CHECK_FAVORITE_TITLE_EXISTS = "SELECT 1 FROM tblFavoriteFilters " +
            "WHERE FilterTag='[FILTER_TAG]' " +
            "AND  FilterName='[FILTER_TITLE]'";


    /**
     * With hasNotSelected, the first row has FilterId -1, the localized "not selected" label as
     * its name, and an empty tag and expression. Its IsDefault is 1 only when the tag has no
     * default row: the subquery yields 0 if one exists, and ifnull turns "no row" into 1.
     * [NO_SELECTED] is replaced first so that the [FORM_TAG] inside the prefix is also filled by
     * the second replace.
     */
    public static List<FavoriteFilterModel> getFavoriteFilters(String formTag, boolean hasNotSelected){
        String sql = SQL_FETCH_FAVORITE_FILTERS
                .replace("[NO_SELECTED]", hasNotSelected ?
                        "SELECT " +
                        "'' FilterTag, -1 FilterId, '"+
                        Utils.fixField(CoreApplication.getContext().getString(R.string.drawer_favorite_is_not_selected)) +"' FilterName, '' FilterExpression, ifnull("+
                        "(SELECT 0 FROM tblFavoriteFilters WHERE FilterTag='[FORM_TAG]' AND IsDefault=1), 1) IsDefault, 1 ord " +
                        "UNION ALL ":"")
                .replace("[FORM_TAG]", Utils.fixField(formTag));

       // Rows are mapped to FavoriteFilterModel through the constructor reference.
       return FiltersDao.get().getFavoriteFilterEntitys(sql).asList(FavoriteFilterModel::new);
    }

    /**
     * The query selects the constant 1 per matching row, so only whether rows exist decides the
     * result.
     */
    public static boolean hasFavorites(String formTag){
        String sql = SQL_HAS_FAVORITE.replace("[FORM_TAG]", Utils.fixField(formTag));
        return MainDbProvider.hasRows(sql);
    }


    /**
     * Returns null when the DAO finds no default row for the tag.
     */
    public static FavoriteFilterModel getDefaultFilter(String formTag){
        String sql = SQL_FETCH_DEFAULT_FAVORITE_FILTER.replace("[FORM_TAG]", Utils.fixField(formTag));
        FavoriteFilterEntity entity = FiltersDao.get().getFavoriteFilterEntity(sql);
        return entity != null ? new FavoriteFilterModel(entity) : null;
    }

    /**
     * Each FilterId of a matching row is added in cursor order; when no name matches, the list is
     * empty. Try-with-resources closes the cursor even if reading throws.
     */
    public static ArrayList<String> getSelectedFilters(String formTag, String filterNames) {

        ArrayList<String> selectedIds = new ArrayList<>();
        String sql = SQL_FETCH_SELECTED_FILTERS
                .replace("[FORM_TAG]", Utils.fixField(formTag))
                .replace("[FILTER_NAMES]", filterNames);
        try (Cursor cursor = MainDbProvider.query(sql)) {
            while (cursor.moveToNext()) {
                selectedIds.add(cursor.getString(0));
            }
        }
        return selectedIds;
    }

    /**
     * The reset runs first so that the tag ends up with a single default; in the reverse order the
     * reset would also clear the flag just set.
     */
    public static void setDefaultFilter(String filterId, String formTag){
        MainDbProvider.execSQL(SQL_RESET_DEFAULT_PREV_FILTER.replace("[FILTER_TAG]", Utils.fixField(formTag)));
        MainDbProvider.execSQL(SQL_SET_DEFAULT_FILTER.replace("[FILTER_ID]", Utils.fixField(filterId)).replace("[FILTER_TAG]", Utils.fixField(formTag)));
    }


    /**
     * The new row is never the default, and its id is made by the database, so the caller gets no
     * id back from this call.
     */
    public static void saveFavoriteFilter(String filterTag, String filterName, String filterExpression){
        MainDbProvider.execSQL(SQL_SAVE_FILTER.replace("[FILTER_TAG]", Utils.fixField(filterTag)), filterName, filterExpression);
    }

    /**
     * A row is deleted only when both its id and its tag match.
     */
    public static void removeFilter(String filterId, String formTag){
        MainDbProvider.execSQL(SQL_REMOVE_FILTER.replace("[FILTER_ID]", Utils.fixField(filterId)).replace("[FILTER_TAG]", Utils.fixField(formTag)));
    }

    /**
     * Matches on the exact expression text within the tag.
     */
    public static boolean isFavoriteExists(String formTag, String filterExpression){
        // the expression sits inside a double-quoted literal, so its double quotes are doubled
        String sql = SQL_CHECK_FAVORITE_EXISTS
                .replace("[FILTER_TAG]", Utils.fixField(formTag))
                .replace("[FILTER_EXPRESSION]", filterExpression.replace("\"", "\"\""));
        return MainDbProvider.hasRows(sql);
    }

    /**
     * True when the tag already has a favorite with this exact title, compared by the database's
     * default rules.
     */
    public static boolean isFavoriteTitleExists(String formTag, String filterTitle){
        String sql = SQL_CHECK_FAVORITE_TITLE_EXISTS
                .replace("[FILTER_TAG]", Utils.fixField(formTag))
                .replace("[FILTER_TITLE]", Utils.fixField(filterTitle));
        return MainDbProvider.hasRows(sql);
    }

}
