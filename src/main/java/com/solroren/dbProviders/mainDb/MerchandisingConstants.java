/*
 * Groups integer and string constants for merchandising code into nested holder classes: bit flags
 * for what a planned evaluation shows, two-character separator strings for assembling query text,
 * an unknown object type value, key names, action bar and menu indexes, and filter indexes.
 */
package com.solroren.dbProviders.mainDb;

public final class MerchandisingConstants {

    /**
     * Each flag is a distinct bit, so flags combine with bitwise OR: SHOW_PRODUCT | SHOW_PRICE
     * gives 5, and (mask & SHOW_FACE) != 0 tests one flag.
     */
    public static final class PlannedEvaluationShowMask {
        public static final int SHOW_PRODUCT = 0x1;
        public static final int SHOW_FACE = 0x2;
        public static final int SHOW_PRICE = 0x4;
    }

    public static final class QuerySeparators {
        public static final String ITEM_SEPARATOR = "\u2205\u2207";
        public static final String GROUP_SEPARATOR = "\u2297\u2295";
        public static final String ITEM_NO_TARGET = "\u24FF\u24FF"; //circled digit zero
    }

    public static final class UPLObjectTypes {
        public final static int OBJECT_TYPE_UNKNOWN = -1;
    }

    public static final class Keys {
        public static String KEY_MERCH_PLACING = "MerchandisingPlacing";
        public static String KEY_MERCH_TARGET_TYPE = "MerchandisingTargetType";
    }

    public final static class ActionBar {
        /**
         * The tab indexes 0 to 3 and the menu ids 4 to 6 share one range with no repeats.
         */
        public final static int MERCH_REPORTS_IDX = 0;
        public final static int MERCH_PHOTOS_GAL_IDX = 1;
        public final static int MERCH_PHOTO_IDX = 2;
        public final static int MERCH_MHT_IDX = 3;

        public final static int MENU_ADD_PHOTO = 4;
        public final static int MENU_TASKS = 5;
        public final static int MENU_CONTENT = 6;

    }

    public static final class Filters {
        public final static int PLACE = 0;
        public final static int PLACE_TYPE = 1;
        public final static int PLACE_STANDARD = 2;
    }
}
