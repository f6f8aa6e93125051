/*
 * Holds a key, a value and an optional label for one spinner entry, fixed at construction and
 * exposed read-only through ISpinnerItem; the two-argument constructor leaves the label null.
 */
package com.solroren.sw.SWE.widgets;

import com.solroren.sw.corelib.ui.widgets.ISpinnerItem;

public class SpinnerItem implements ISpinnerItem {

    private Object mKey;
    private String mValue;
    private String mLabel;

    public SpinnerItem(Object key, String value, String label) {
        mKey = key;
        mValue = value;
        mLabel = label;
    }

    public SpinnerItem(Object key, String value) {
        this(key, value, null);
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public Object getKey() {
        return mKey;
    }
}
