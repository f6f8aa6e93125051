/*
 * Integer range custom field: mFrom and mTo are nullable bounds being entered, while mAppliedFrom
 * and mAppliedTo are the primitive values CustomFieldFilterModel puts into its NUMERIC range
 * clause.
 */
package com.solroren.sw.supervisor.territory.model;

public class IntCF extends CustomField {

    /**
     * Null means that bound has not been entered, which is exactly what hasValueFrom and
     * hasValueTo test.
     */
    private Integer mFrom;
    private Integer mTo;

    /**
     * Primitive, so they start at 0, and passing null to setAppliedFrom or setAppliedTo throws
     * NullPointerException during unboxing.
     */
    private int mAppliedFrom;
    private int mAppliedTo;

    public IntCF(String fieldName, String filedCaption) {
        super(fieldName, filedCaption);
    }

    public Integer getFrom() {
        return mFrom;
    }

    public void setFrom(Integer from) {
        this.mFrom = from;
    }

    public Integer getTo() {
        return mTo;
    }

    public void setTo(Integer to) {
        this.mTo = to;
    }

    public boolean hasValueFrom() {
        return mFrom != null;
    }

    public boolean hasValueTo() {
        return mTo != null;
    }

    public Integer getAppliedFrom() {
        return mAppliedFrom;
    }

    public void setAppliedFrom(Integer mAppliedFrom) {
        this.mAppliedFrom = mAppliedFrom;
    }

    public Integer getAppliedTo() {
        return mAppliedTo;
    }

    public void setAppliedTo(Integer mAppliedTo) {
        this.mAppliedTo = mAppliedTo;
    }

    @Override
    public String getAsString() {
        // Returns null unless both entered bounds are non-null; otherwise shows the applied
        // bounds, so applied 5 and 12 give '5 - 12'.
        return hasValueFrom() && hasValueTo() ? String.valueOf(mAppliedFrom) + " - " + String.valueOf(mAppliedTo) : null;
    }

}
