/*
 * Builds cursors for the product subcategory drop-down, placing localized labels for special rows
 * into the SQL before it is opened. The current query puts a -1 "null subcategories" row first and
 * aliases the columns FilterIntId, FilterValue and FilterStringId. The deprecated query also has a
 * 0 "all" row and keeps the table's own column names.
 */
package com.solroren.sw.SWE.visit.order.db;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Db requests for ProductSubCategory filter
 */
public class DbProductSubCategory {

    /**
     * Special category values to show in drop down list
     */
    @Deprecated
    private static final String sSubCategorySQL_OLD =
            "SELECT 0 ProdSubCategory_ID, '[AllSubcategories]' ProdSubCategoryShortName, 0 priority " +
                    "UNION ALL " +
                    "SELECT -1 ProdSubCategory_ID, '[NullSubcategories]' ProdSubCategoryShortName, 1 priority " +
                    "UNION ALL " +
                    "SELECT ProdSubCategory_ID, ProdSubCategoryShortName, 2 priority " +
                    "FROM tblProductSubCategory " +
                    "ORDER BY priority, ProdSubCategory_ID, ProdSubCategoryShortName COLLATE LOCALIZED ";

    /**
     * Actual category values to show in drop down list
     */
    private static final String SQL_SUBCATEGORY =
            "SELECT -1 FilterIntId, '[NullSubcategories]' FilterValue, 1 priority, '' FilterStringId " +
                    "UNION ALL " +
                    "SELECT ProdSubCategory_ID FilterIntId, ProdSubCategoryShortName FilterValue, 2 priority, '' FilterStringId " +
                    "FROM tblProductSubCategory " +
                    "ORDER BY priority, ProdSubCategoryShortName COLLATE LOCALIZED ";

    /**
     * @return Cursor to filter data
     */
    @Deprecated
    public static Cursor getSubCategoryListCursor() {
        // Both placeholders are replaced with localized label strings before the query is opened.
        Context ctx = SalesWorksApplication.getContext();
        String query = sSubCategorySQL_OLD
                .replace("[AllSubcategories]", ctx.getString(R.string.label_order_all_subcategories))
                .replace("[NullSubcategories]", ctx.getString(R.string.label_order_null_subcategories));
        return DbBase.open(new CursorOrder(new SqlCommand(query)));
    }

    /**
     * Returns no "all" row; real subcategories follow the -1 row and are sorted by localized name,
     * whereas the old query sorted by id first.
     */
    public static Cursor getSubcategoryListCursor() {
        Context ctx = SalesWorksApplication.getContext();
        String query = SQL_SUBCATEGORY
                .replace("[NullSubcategories]", ctx.getString(R.string.label_order_null_subcategories));
        return DbBase.open(new CursorOrder(new SqlCommand(query)));
    }

    /**
     * Its column names match sSubCategorySQL_OLD, not the aliases of SQL_SUBCATEGORY.
     */
    @Deprecated
    public static class SubCategoryModel implements SpinnerWidget.ISpinnerWidgetItem {

        @Column(id = true, name = "ProdSubCategory_ID")
        public int mSubCategoryId;

        @Column(name = "ProdSubCategoryShortName")
        public String mSubCategoryName;

        /**
         * The short name is the text shown in the spinner.
         */
        @Override
        public String getValue() {
            return mSubCategoryName;
        }
    }
}
