/*
 * Groups the merchandising screens' fixed values into nested holder classes: action bar tab and
 * menu indexes, filter kinds, key strings, bit flags for planned evaluations, query separator
 * markers and an unknown object type code. ObjectType uses UPLObjectTypes.OBJECT_TYPE_UNKNOWN as
 * its fallback filter code.
 */
package com.solroren.sw.SWE.pure.merchandising.general;

public final class MerchandisingConstants
{
    /**
     * ActionBar tab indexes
     */
    public static final class ActionBar
    {
        public static final int MENU_CONTENT = 6;
        public static final int MENU_TASKS = 5;
        public static final int MENU_ADD_PHOTO = 4;

        public static final int MERCH_MHT_IDX = 3;
        public static final int MERCH_PHOTO_IDX = 2;
        public static final int MERCH_PHOTOS_GAL_IDX = 1;
        public static final int MERCH_REPORTS_IDX = 0;
    }

    public static final class Filters
    {
        public static final int PLACE = 0;
        public static final int PLACE_TYPE = 1;
        public static final int PLACE_STANDARD = 2;
    }

    public static final class Keys
    {
        public static String KEY_MERCH_TARGET_TYPE = "MerchandisingTargetType";
        public static String KEY_MERCH_PLACING = "MerchandisingPlacing";
    }

    public static final class PlannedEvaluationShowMask
    {
        /**
         * Each flag is a distinct bit (1, 2, 4), so flags combine with OR and are tested with AND;
         * SHOW_PRODUCT | SHOW_PRICE is 5, and 5 & SHOW_FACE is 0.
         */
        public static final int SHOW_PRODUCT = 1;
        public static final int SHOW_FACE = 1 << 1;
        public static final int SHOW_PRICE = 1 << 2;
    }

    public static final class QuerySeparators
    {
        public final static String GROUP_SEPARATOR = "⊗⊕";
        public final static String ITEM_SEPARATOR = "∅∇";
        public final static String ITEM_NO_TARGET = "⓿⓿";
    }

    /**
     * workaround to prevent usage of UPL_ObjectTypes enumerator for filter purposes
     */
    public static final class UPLObjectTypes
    {
        public final static int OBJECT_TYPE_UNKNOWN = -1;
    }
}
