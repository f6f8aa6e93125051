/*
 * Free-text custom field holding the text being typed, the applied text that
 * CustomFieldFilterModel matches with LIKE, and a focus flag kept with the field.
 */
package com.solroren.sw.supervisor.territory.model;

public class StringCF extends CustomField {

    private String mInputValue;
    private String mAppliedValue;

    private boolean mHasFocus;

    public void setFocus(boolean hasFocus) {
        mHasFocus = hasFocus;
    }

    public boolean hasFocus() {
        return mHasFocus;
    }

    public StringCF(String fieldName, String filedCaption) {
        super(fieldName, filedCaption);
    }

    public String getAppliedValue() {
        return mAppliedValue;
    }

    public void setAppliedValue(String appliedValue) {
        mAppliedValue = appliedValue;
    }

    public String getInputValue() {
        return mInputValue;
    }

    public void setInputValue(String value) {
        mInputValue = value;
    }

    @Override
    public String getAsString() {
        // Returns the applied text unchanged, or null before anything is applied.
        return getAppliedValue();
    }

}
