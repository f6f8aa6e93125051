/*
 * Decimal range custom field built like IntCF, but every bound is a nullable Double, including the
 * applied pair that CustomFieldFilterModel writes into its NUMERIC range clause.
 */
package com.solroren.sw.supervisor.territory.model;

public class NumCF extends CustomField {

    /**
     * Entered bounds; null means not entered, as hasValueFrom and hasValueTo report.
     */
    private Double mNumFrom;
    private Double mNumTo;

    /**
     * Applied bounds stay null until their setters are called.
     */
    private Double mAppliedFrom;
    private Double mAppliedTo;

    public NumCF(String fieldName, String filedCaption) {
        super(fieldName, filedCaption);
    }

    public Double getNumFrom() {
        return mNumFrom;
    }

    public void setNumFrom(Double numFrom) {
        this.mNumFrom = numFrom;
    }

    public Double getNumTo() {
        return mNumTo;
    }

    public void setNumTo(Double numTo) {
        this.mNumTo = numTo;
    }

    public boolean hasValueFrom() {
        return mNumFrom != null;
    }

    public boolean hasValueTo() {
        return mNumTo != null;
    }

    public Double getAppliedFrom() {
        return mAppliedFrom;
    }

    public void setAppliedFrom(Double appliedFrom) {
        this.mAppliedFrom = appliedFrom;
    }

    public Double getAppliedTo() {
        return mAppliedTo;
    }

    public void setAppliedTo(Double appliedTo) {
        this.mAppliedTo = appliedTo;
    }

    @Override
    public String getAsString() {
        // Needs both entered bounds to be non-null, then concatenates the applied Doubles through
        // Double.toString, so applied 1.5 and 3 give '1.5 - 3.0'.
        return hasValueFrom() && hasValueTo() ? mAppliedFrom + " - " + mAppliedTo : null;
    }

}
