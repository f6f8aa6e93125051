package com.solroren.sw.SWE.db.units.RefBooks.UPLInfo;

import android.provider.BaseColumns;

import com.solroren.sw.corelib.db.binders.Preferences;

public class DbUplFiltering
        implements BaseColumns {
    public static final int OBJECT_TYPE_PRODUCT_TYPE = 0;
    public static final int OBJECT_TYPE_PRODUCT = 1;
    public static final int OBJECT_TYPE_EQUIPMENT = 2;
    public static final int OBJECT_TYPE_ARTICUL = 3;

    /**
     * Returns the stored list minus its first character. Returns null when that list is empty.
     */
    public static String getUplFilterItemString(int pType) {
        String uplFilter = FilterState.get(pType);
        return uplFilter.length() > 0 ? uplFilter.substring(1) : null;
    }

    public static boolean isFilteringEnabled(int pType) {
        return (FilterState.get(pType).length() > 0);
    }

    private static class FilterState {

        private final static int UPL_OBJECT_TYPES_COUNT = 4;
        private final static String UPL_LISTS_SEPARATOR = "_";

        /**
         * The stored value holds one list per object type joined by "_", so pType must be 0..3.
         * String.split drops trailing empty parts, so "a_b__" gives 2 parts and then every type
         * reads as "".
         */
        static String get(int pType) {
            String[] uplFilterLists = Preferences.getObj().S_UPL_FILTER_CHECKED_IDS.get().split(
                    UPL_LISTS_SEPARATOR);
            if (uplFilterLists.length == UPL_OBJECT_TYPES_COUNT)
                return uplFilterLists[pType];
            return "";
        }
    }
}
