/*
 * Stores a date-range custom field as millisecond timestamps, with a selected pair for editing and
 * an applied pair that CustomFieldFilterModel converts to Julian days for its SQL range. The
 * string getters format these through one dd/MM/yyyy formatter, and getAsString joins the applied
 * pair for display.
 */
package com.solroren.sw.supervisor.territory.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateCF extends CustomField {

    private final SimpleDateFormat mDateFormat;

    private long mSelectedDateFrom;
    private long mSelectedDateTo;

    private long mAppliedDateFrom;
    private long mAppliedDateTo;

    public DateCF(String fieldName, String filedCaption) {
        super(fieldName, filedCaption);
        // Locale.US keeps digits and separators fixed regardless of the device locale; the
        // formatter renders in the default time zone.
        mDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // All four bounds start at the current moment, so an untouched field has a range that
        // begins and ends now; the separate calls may differ by a few milliseconds.
        mSelectedDateFrom = System.currentTimeMillis();
        mSelectedDateTo = System.currentTimeMillis();

        mAppliedDateFrom = System.currentTimeMillis();
        mAppliedDateTo = System.currentTimeMillis();
    }

    public long getSelectedDateFrom() {
        return mSelectedDateFrom;
    }

    public String getSelectedDateFromStr() {
        return mDateFormat.format(new Date(mSelectedDateFrom));
    }

    public void setSelectedDateFrom(long selectedDateFrom) {
        mSelectedDateFrom = selectedDateFrom;
    }

    public long getSelectedDateTo() {
        return mSelectedDateTo;
    }

    public void setSelectedDateTo(long selectedDateTo) {
        mSelectedDateTo = selectedDateTo;
    }

    public String getSelectedDateToStr() {
        return mDateFormat.format(new Date(mSelectedDateTo));
    }

    public long getAppliedDateFrom() {
        return mAppliedDateFrom;
    }

    public void setAppliedDateFrom(long mAppliedDateFrom) {
        this.mAppliedDateFrom = mAppliedDateFrom;
    }

    public long getAppliedDateTo() {
        return mAppliedDateTo;
    }

    public String getAppliedDateFromStr() {
        return mDateFormat.format(new Date(mAppliedDateFrom));
    }

    public void setAppliedDateTo(long mAppliedDateTo) {
        this.mAppliedDateTo = mAppliedDateTo;
    }

    public String getAppliedDateToStr() {
        return mDateFormat.format(new Date(mAppliedDateTo));
    }

    @Override
    public String getAsString() {
        // Joins two dd/MM/yyyy strings with a hyphen and no spaces, unlike the ' - ' used by IntCF
        // and NumCF.
        return getAppliedDateFromStr() + "-" +getAppliedDateToStr();
    }

}
