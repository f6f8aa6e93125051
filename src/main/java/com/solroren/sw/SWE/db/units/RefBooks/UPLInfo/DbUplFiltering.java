/*
 * Keeps the checked UPL ids that filter an outlet's UPL list, one list for each object type 0 to 3
 * (the OBJECT_TYPE_ constants), and builds the checkable rows for that filter. All four lists live
 * in one preference string through FilterState. Each list is stored with a leading comma, and an
 * empty list means filtering is off for that type. getUplFilter passes the stored ids to the
 * filter query and maps its rows; setUplFilter writes back only the checked ones, so initUplFilter
 * drops ids the outlet no longer offers.
 */
package com.solroren.sw.SWE.db.units.RefBooks.UPLInfo;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.SWE.other_model.UplFiltersRowModel;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbUPLFiltering;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;

public class DbUplFiltering
        implements BaseColumns {
    public static final int OBJECT_TYPE_PRODUCT_TYPE = 0;
    public static final int OBJECT_TYPE_PRODUCT = 1;
    public static final int OBJECT_TYPE_EQUIPMENT = 2;
    public static final int OBJECT_TYPE_ARTICUL = 3;

    /**
     * Strips the leading comma of the stored form: ",5,7" gives "5,7", and an empty list gives
     * null.
     */
    public static String getUplFilterItemString(int pType) {
        String uplFilter = FilterState.get(pType);
        return uplFilter.length() > 0 ? uplFilter.substring(1) : null;
    }

    public static boolean isFilteringEnabled(int pType) {
        return (FilterState.get(pType).length() > 0);
    }

    /**
     * The outlet's UPLs of the type, checked as the stored selection says (the default selection
     * while none is stored).
     */
    public static ArrayList<UplFiltersRowModel> getUplFilter(long outletId, int pType, eTransactions trans) {
        ArrayList<UplFiltersRowModel> rows = new ArrayList<>();
        // The cursor's columns are read as id, name, checked flag and enabled flag;
        // try-with-resources closes the cursor even when mapping a row throws.
        try (Cursor c = DbBase.open(DbUPLFiltering.getUplFilter(outletId, pType,
                getUplFilterItemString(pType), eTransactions.eOrdering.equals(trans)))) {
            while (c.moveToNext()) {
                rows.add(new UplFiltersRowModel(c.getInt(0), c.getString(1), c.getInt(2) != 0, c.getInt(3) != 0));
            }
        }
        return rows;
    }

    /** Keeps the stored selection as far as the outlet still has those UPLs. */
    public static void initUplFilter(long outletId, int pType, eTransactions trans) {
        setUplFilter(pType, getUplFilter(outletId, pType, trans));
    }

    /** Back to the default selection. */
    public static void cleanUplFilter(long outletId, int pType, eTransactions trans) {
        FilterState.set(pType, "");
        initUplFilter(outletId, pType, trans);
    }

    public static void setUplFilter(int pType, ArrayList<UplFiltersRowModel> rows) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (UplFiltersRowModel row : rows) {
            if (row.isChecked()) ids.add(row.getId());
        }
        setUplFilter(pType, TextUtils.join(",", ids));
    }

    /** ids as getUplFilterItemString gives them; none means no filtering. */
    public static void setUplFilter(int pType, String ids) {
        // Example: "5,7" is stored as ",5,7"; null or "" stores an empty list, which turns
        // filtering off for pType.
        FilterState.set(pType, TextUtils.isEmpty(ids) ? "" : "," + ids);
    }

    private static class FilterState {

        private final static int UPL_OBJECT_TYPES_COUNT = 4;
        private final static String UPL_LISTS_SEPARATOR = "_";

        /**
         * The stored value holds one list per object type joined by "_", so pType must be 0..3.
         */
        static String get(int pType) {
            // Limit -1 keeps trailing empty lists, so "_,5__" splits into four parts with only
            // type 1 set.
            String[] uplFilterLists = Preferences.getObj().S_UPL_FILTER_CHECKED_IDS.get().split(
                    UPL_LISTS_SEPARATOR, -1);
            // Any other part count, such as the single part an empty stored string gives, counts
            // as no filter for every type.
            if (uplFilterLists.length == UPL_OBJECT_TYPES_COUNT)
                return uplFilterLists[pType];
            return "";
        }

        static void set(int pType, String list) {
            String[] lists = new String[UPL_OBJECT_TYPES_COUNT];
            // Re-reads the other three lists so only pType changes; if the stored value was
            // malformed they come back empty and are written that way, e.g. set(1, ",5") on ""
            // writes "_,5__".
            for (int i = 0; i < UPL_OBJECT_TYPES_COUNT; i++) lists[i] = i == pType ? list : get(i);
            Preferences.getObj().S_UPL_FILTER_CHECKED_IDS.set(TextUtils.join(UPL_LISTS_SEPARATOR, lists));
        }
    }
}
