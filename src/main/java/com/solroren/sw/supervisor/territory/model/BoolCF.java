/*
 * Holds a yes/no custom field as an int that is NO, YES or DEFAULT, kept twice: a selected value
 * being edited and an applied value that getAsString and CustomFieldFilterModel read.
 */
package com.solroren.sw.supervisor.territory.model;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class BoolCF extends CustomField {

    public static final int NO = 0;
    public static final int YES = 1;
    public static final int DEFAULT = -1;

    /**
     * Both values start at DEFAULT (-1) until a setter is called.
     */
    private int mAppliedValue = DEFAULT;
    private int mSelectedValue = DEFAULT;

    public BoolCF(String fieldName, String fieldCaption) {
        super(fieldName, fieldCaption);
    }

    public int getAppliedValue() {
        return mAppliedValue;
    }

    public void setAppliedValue(int appliedValue) {
        mAppliedValue = appliedValue;
    }

    public int getSelectedValue() {
        return mSelectedValue;
    }

    public void setSelectedValue(int selectedValue) {
        mSelectedValue = selectedValue;
    }

    @Override
    public String getAsString() {
        // Only NO (0) and YES (1) map to localized text from the application context; DEFAULT or
        // any other number falls through to null.
        switch (mAppliedValue) {
            case NO:
                return SalesWorksApplication.getContext().getString(R.string.svm_response_no);
            case YES:
                return SalesWorksApplication.getContext().getString(R.string.svm_response_yes);
        }
        return null;
    }
}
