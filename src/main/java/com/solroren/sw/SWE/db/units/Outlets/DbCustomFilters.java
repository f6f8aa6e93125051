package com.solroren.sw.SWE.db.units.Outlets;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.SWE.other_model.CheckBoxListModel;
import com.solroren.sw.db.DbEngineProvider;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbCustomFilters {

    public static final String USAGE_TAG_ROUTE = "route";
    public static final String USAGE_TAG_ORDER = "order";
    public static final String USAGE_TAG_DISTRIBUTION = "distribution";

    /**
     * FilterName is the translation when the joined row is for [locale] or is the default;
     * otherwise it is the base name. The WHERE CASE keeps untranslated filters and rows for
     * [locale]. If a filter has no default and no [locale] row, its translations are kept.
     * Otherwise only the default row is kept, and only when no [locale] row exists. GROUP BY c.Id
     * leaves one row per filter.
     */
    private static final String sSQL_SELECT_FILTERS =
            "SELECT " +
                    "    c.Id, " +
                    "    c.UsageTag, " +
                    "    CASE WHEN l.Value IS NULL THEN c.FilterName " +
                    "         WHEN l.Value NOTNULL AND l.Locale != '[locale]' AND l.IsDefault != 1 THEN c.FilterName " +
                    "    ELSE l.Value END AS FilterName, " +
                    "    c.Filter, " +
                    "    l.Locale, " +
                    "    l.Value" +
                    " FROM " +
                    "    tblCustomFilters c " +
                    "    LEFT JOIN tblCustomFiltersLocale l ON c.FilterName = l.FilterName " +
                    "        WHERE c.UsageTag = '[usage_tag]' AND CASE " +
                    "    WHEN l.Value IS NULL AND c.UsageTag = '[usage_tag]' " +
                    "        THEN c.UsageTag = '[usage_tag]' " +
                    "    WHEN (l.Locale = '[locale]') " +
                    "        THEN c.UsageTag = '[usage_tag]' AND l.Locale = '[locale]' " +
                    "    WHEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName ) " +
                    "        AND '[locale]' NOT IN (SELECT ll.Locale FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName) " +
                    "        THEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName) " +
                    "    WHEN c.FilterName IN (SELECT ll.FilterName FROM tblCustomFiltersLocale ll WHERE c.FilterName = ll.FilterName) AND l.Locale != '[locale]' " +
                    "        THEN l.IsDefault = 1 AND l.Locale != '[locale]' AND c.FilterName NOT IN (SELECT FilterName FROM tblCustomFiltersLocale WHERE Locale = '[locale]') " +
                    "END GROUP BY c.Id";


    private final static Logger LOG = Logger.getLogger(DbCustomFilters.class);

    /**
     * usageTag and locale must not be null, or replace throws NullPointerException. String.replace
     * substitutes every occurrence of each placeholder.
     */
    public static ArrayList<CheckBoxListModel> getCustomFiltersList(Context context, String usageTag, String locale) {
        ArrayList<CheckBoxListModel> checkBoxListModels = new ArrayList<>();

        // values are placed inside SQL string literals, so quotes are doubled
        String qry = sSQL_SELECT_FILTERS.replace("[usage_tag]", usageTag.replace("'", "''"));

        qry = qry.replace("[locale]", locale.replace("'", "''"));

        // If validation fails, the query is not run, and an empty list is returned after logging.
        if (DbEngineProvider.getISQLiteConcreteDb().validateSQL(qry)) {

            Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(qry)));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int resId = cursor.getInt(cursor.getColumnIndex("Id"));
                        String title = cursor.getString(cursor.getColumnIndex("FilterName"));
                        String data = cursor.getString(cursor.getColumnIndex("Filter"));
                        // Every model starts unchecked.
                        CheckBoxListModel listModel = new CheckBoxListModel(resId, title, data, false);
                        checkBoxListModels.add(listModel);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } else {
            LOG.error("wrong sql: " + qry);
        }
        LOG.debug("UsageTag '" + usageTag + "'; Locale '" + locale + "'; Filters count: " + checkBoxListModels.size());
        return checkBoxListModels;
    }
}
