/*
 * Lists the five dialog modes, each with a string label and a numeric id, and maps a label or an
 * id back to its constant, throwing on an unknown one.
 */
package com.solroren.sw.corelib.compat.dialog;

public enum EDialogType {
    Date("date", 1),
    /**
     * Label "time", id 2; DateTimeDialog shows it as a full time with seconds.
     */
    xxxTime("time", 2),
    DateTime("datetime", 3),
    ShortTime("shorttime", 4),
    DayDate("daydate", 5);

    private final String mLabel;
    private final int mId;

    EDialogType(String label, int id) {
        mLabel = label;
        mId = id;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getId() {
        return mId;
    }

    public static EDialogType getEntryByLabel(String label) {
        // equals is called on the constant's label, so a null or unknown label falls through to
        // the RuntimeException.
        if (DateTime.mLabel.equals(label)) {
            return DateTime;
        } else if (Date.mLabel.equals(label)) {
            return Date;
        } else if (xxxTime.mLabel.equals(label)) {
            return xxxTime;
        } else if (ShortTime.mLabel.equals(label)) {
            return ShortTime;
        } else if (DayDate.mLabel.equals(label)) {
            return DayDate;
        } else {
            throw new RuntimeException("Unsuported Label");
        }
    }

    public static EDialogType getEntryById(int id) {
        // Ids run from 1 to 5: 4 gives ShortTime, while 0 or 6 throws IndexOutOfBoundsException.
        if (id == Date.mId) {
            return Date;
        } else if (id == xxxTime.mId) {
            return xxxTime;
        } else if (id == DateTime.mId) {
            return DateTime;
        } else if (id == ShortTime.mId) {
            return ShortTime;
        } else if (id == DayDate.mId) {
            return DayDate;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }
}
