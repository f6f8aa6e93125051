/*
 * Drop-down custom field that keeps the chosen item index and its caption twice, as a selected
 * pair for editing and an applied pair used by the filter SQL and by getAsString.
 */
package com.solroren.sw.supervisor.territory.model;

public class SpinnerCF extends CustomField {

    /**
     * Item indexes default to 0, which CustomFieldFilterModel treats as unspecified and turns into
     * a test for rows with no stored value for this field.
     */
    private int mSelectedItem;
    private int mAppliedItem;
    private String mSelectedItemTextValue;
    /**
     * Callers must set the text alongside the matching index, since no setter here updates the
     * other.
     */
    private String mAppliedItemTextValue;

    public SpinnerCF(String fieldName, String filedCaption) {
        super(fieldName, filedCaption);
    }

    public int getAppliedItem() {
        return mAppliedItem;
    }

    public void setAppliedItem(int appliedItem) {
        this.mAppliedItem = appliedItem;
    }

    public void setAppliedItemTextValue(String appliedItemTextValue) {
        this.mAppliedItemTextValue = appliedItemTextValue;
    }

    public String getAppliedItemTextValue() {
        return mAppliedItemTextValue;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.mSelectedItem = selectedItem;
    }

    public String getSelectedItemTextValue() {
        return mSelectedItemTextValue;
    }

    public void setSelectedItemTextValue(String text) {
        this.mSelectedItemTextValue = text;
    }


    @Override
    public String getAsString() {
        // Shows the applied caption, or null if none was set.
        return getAppliedItemTextValue();
    }

}
