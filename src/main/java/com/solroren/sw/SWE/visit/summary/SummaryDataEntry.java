/*
 * Immutable holder for one summary row: an icon drawable id (0 for none), a label and a value
 * string, all fixed at construction.
 */
package com.solroren.sw.SWE.visit.summary;

public class SummaryDataEntry {
    private final int mIcon;
    private final String mLabel;
    private final String mValue;

    public SummaryDataEntry(int icon, String label, String value) {
        mIcon = icon;
        mLabel = label;
        mValue = value;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getValue() {
        return mValue;
    }
}
