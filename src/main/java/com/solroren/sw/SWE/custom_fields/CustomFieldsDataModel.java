/*
 * A mutable holder for one custom field: its type, internal name, display label, current value,
 * required flags and spinner state. ECustomField pairs each input kind with a short type code.
 * SpinnerContent wraps a value/id pair for use as a spinner entry through ISpinnerItem. Fields are
 * set through either constructor or the setters, and no member checks that the value matches the
 * type.
 */
package com.solroren.sw.SWE.custom_fields;

import com.solroren.sw.corelib.ui.widgets.ISpinnerItem;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;

/**
 * Used for store one particular Custom field data
 */
public class CustomFieldsDataModel {

    /**
     * Enum FIELD_TYPE which equals field type form database
     */
    public enum ECustomField {
        /**
         * Each constant stores the code returned by getFName.
         */
        INTEGER_INP_TYPE("FI"),
        DATE_INP_TYPE("FD"),
        NUMERIC_INP_TYPE("FN"),
        STRING_INP_TYPE("FS"),
        ENUM_INP_TYPE("FI"),
        BOOL_INP_TYPE("FB");

        String FName;

        ECustomField(String FName) {
            this.FName = FName;
        }

        public String getFName() {
            return FName;
        }
    }

    ;


    public ECustomField getType() {
        return this.type;
    }

    public void setType(ECustomField type) {
        this.type = type;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        // A null value is still stored; it only produces an info log entry, with label as the tag
        // and fieldName as the message, and either may itself be null if not yet set.
        if (value == null)
            Log.i(label, fieldName);

        this.value = value;
    }

    public ArrayList<Object> getSpinnerItemsSource() {
        return spinnerItemsSource;
    }

    public void setSpinnerItemsSource(ArrayList<Object> spinnerItemsSource) {
        this.spinnerItemsSource = spinnerItemsSource;
    }

    public String getSpinnerValueCaption() {
        return spinnerValueCaption;
    }

    public void setSpinnerValueCaption(String spinnerValueCaption) {
        this.spinnerValueCaption = spinnerValueCaption;
    }

    public int getSpinnerSelectedPosition() {
        return spinnerSelectedPosition;
    }

    public void setSpinnerSelectedPosition(int spinnerSelectedPosition) {
        this.spinnerSelectedPosition = spinnerSelectedPosition;
    }

    private ECustomField type;

    /**
     * Sets only type, value and label from caption, so fieldName stays null and the spinner
     * position stays -1 until the setters are called.
     */
    public CustomFieldsDataModel(ECustomField type, Object value, String caption) {
        this.type = type;
        this.value = value;
        this.label = caption;
    }

    /**
     * Leaves every reference field null except spinnerItemsSource, which starts as an empty list.
     */
    public CustomFieldsDataModel() {

    }

    /**
     * Used for store SPINNER TYPE in Custom Fields
     */
    public static class SpinnerContent implements ISpinnerItem {

        /**
         * Value comes first and id second; swapping the arguments would make the id the displayed
         * text.
         */
        public SpinnerContent(String value, String id) {
            this.id = id;
            this.value = value;
        }

        @Override
        public String toString() {
            // Any text shown through toString is the value, never the id.
            return value;
        }

        @Override
        public String getValue() {
            return value;
        }

        public String getId() {
            return id;
        }

        @Override
        public Object getKey() {
            // Both getKey and getLabel return null, so code relying on ISpinnerItem can read only
            // getValue from these entries.
            return null;
        }

        @Override
        public String getLabel() {
            return null;
        }

        private String id;
        private String value;
    }

    // Real Datatype Name form DB
    public int INTEGER_INP_TYPE = 0;
    public int DATE_INP_TYPE = 1;
    public int NUMERIC_INP_TYPE = 2;
    public int STRING_INP_TYPE = 3;
    /**
     * These int codes are per-instance, non-final fields unrelated to ECustomField, and
     * ENUM_INP_TYPE jumps to 10 rather than continuing at 4.
     */
    public int ENUM_INP_TYPE = 10;

    ;
    /**
     * Unlike the int codes above, these two are shared static constants.
     */
    static public final int MAX_DECIMAL_LEN = 21;
    static public final int PRECISION = 9;

    /**
     * Value of particular Custom Field
     */
    private Object value;
    /**
     * used along with SpinnerValueCaption
     */
    private ArrayList<Object> spinnerItemsSource = new ArrayList<>();
    /**
     * -1 means no spinner entry is selected.
     */
    private int spinnerSelectedPosition = -1;
    private String label;
    private String fieldName;
    private String spinnerValueCaption;

    /**
     * Defaults to false, and levelOfRequired defaults to 0; the class does not keep the two
     * consistent with each other.
     */
    private boolean isRequired;

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public boolean isRequired() {
        return isRequired;
    }

    private int levelOfRequired;

    public int getLevelOfRequired() {
        return levelOfRequired;
    }

    public void setLevelOfRequired(int levelOfRequired) {
        this.levelOfRequired = levelOfRequired;
    }


}
