/*
 * Describes the total shown under one table column: the column's item type, the aggregate wanted,
 * and where its values sit in the totals query's result row. It builds that column's SELECT
 * fragment and the label prefix for its value.
 */
package com.solroren.sw.module.questionnaire.table_quest.totals;

import java.util.Locale;

public class TotalType {

    /**
     * Kinds of total; any other value gets only a placeholder column and an empty prefix.
     */
    public static final int  MIN_VALUE = 0;
    public static final int  MAX_VALUE = 1;
    public static final int  AVG_VALUE = 2;
    public static final int  SUM_VALUE = 3;
    public static final int  RELATION_VALUE = 4;

    private final int mItemType;
    private final int mTotalType;
    /**
     * mLength is how many result columns this total reads; mOffset is how far its first result
     * column is pushed right by earlier columns.
     */
    private final int mLength;
    private final int mOffset;

    public TotalType(int itemType, int totalType, int offset) {
        mItemType = itemType;
        mTotalType = totalType;
        mLength = getLength(totalType);
        mOffset = offset;
    }

    /**
     * True only for a non-negative total kind on item types 1, 2, 3 or 9.
     */
    public boolean isNotEmpty() {
        return mTotalType >= 0
                && (mItemType == 1
                || mItemType == 2
                || mItemType == 3
                || mItemType == 9);
    }

    /**
     * Returns one comma-terminated fragment per column, so result positions stay aligned; for
     * example, order 2 with SUM_VALUE on item type 1 gives sum(Field2) , and a column with no
     * total gives null 'col2', instead.
     */
    public String createGroupingQuery(int order) {
        String returnQuery = String.format(Locale.UK, "null 'col%d',", order);

        // item type 3 holds 'true'/'false' values
        if (mItemType == 3 && mTotalType == SUM_VALUE) {
            returnQuery = String.format(Locale.UK, "sum(Field%d='true') ,", order);
        } else if (mItemType == 3 && mTotalType == RELATION_VALUE) {
            // A relation on a true/false column gives three result columns: the count of true
            // values, the count of non-null values, and the count of Reference_id.
            returnQuery = String.format(Locale.UK, "sum(lower(Field%d) = 'true') ,", order)
                    + String.format(Locale.UK, "count(Field%d) ,", order) + "count(Reference_id) ,";
        } else if (isNotEmpty()) {

            switch (mTotalType) {
                case MIN_VALUE:
                    returnQuery = String.format(Locale.UK, "min(CAST (Field%d AS NUMERIC)) ,", order);
                    break;
                case MAX_VALUE:
                    returnQuery = String.format(Locale.UK, "max(CAST (Field%d AS NUMERIC)) ,", order);
                    break;
                case AVG_VALUE:
                    returnQuery = String.format(Locale.UK, "round(avg(Field%d), 2) ,", order);
                    break;
                case SUM_VALUE:
                    returnQuery = String.format(Locale.UK, "sum(Field%d) ,", order);
                    break;
            }
        }
        return returnQuery;
    }

    public String getPrefix() {

        switch (mTotalType) {
            case MIN_VALUE:
                return "Min:  ";
            case MAX_VALUE:
                return "Max:  ";
            case AVG_VALUE:
                return "Avg:  ";
            case SUM_VALUE:
                return "Sum:  ";
            case RELATION_VALUE:
                return "Rt:  ";
        }
        return "";
    }

    public int getItemType() {
        return mItemType;
    }

    public int getTotalType() {
        return mTotalType;
    }

    public int getLength() {
        return mLength;
    }

    public int getOffset() {
        return mOffset;
    }

    public static int getLength(int type) {
        return type == RELATION_VALUE ? 3 : 1;
    }

    public static int getOffset(int type) {
        return type == RELATION_VALUE ? 2 : 0;
    }
}
