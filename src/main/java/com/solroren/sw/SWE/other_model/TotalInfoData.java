/*
 * Carries summary data: an order count kept as text, a highlighted position and a list of
 * label/value entries. The constructor stores the given list without copying it, and getEntries
 * returns that same list.
 */
package com.solroren.sw.SWE.other_model;

import java.util.List;

public class TotalInfoData {
    private final String mOrderCount;
    private final int mHighlightedPosition;
    private final List<TotalInfoEntryData> mEntries;

    public TotalInfoData(List<TotalInfoEntryData> entries, int highlightedPosition, String orderCount) {
        mEntries = entries;
        mHighlightedPosition = highlightedPosition;
        mOrderCount = orderCount;
    }

    public String getOrderCount() {
        return mOrderCount;
    }

    public int getHighlightedPosition() {
        return mHighlightedPosition;
    }

    public List<TotalInfoEntryData> getEntries() {
        return mEntries;
    }

    public TotalInfoEntryData getEntryByPos(int pos) {
        // Delegates to List.get, so a position outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return mEntries.get(pos);
    }

    /**
     * One label/value pair, both fixed at construction.
     */
    public static class TotalInfoEntryData {
        private final String mLabel;
        private final String mValue;

        public TotalInfoEntryData(String label, String value) {
            mLabel = label;
            mValue = value;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getValue() {
            return mValue;
        }
    }
}
