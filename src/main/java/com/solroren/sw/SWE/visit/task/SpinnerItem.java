package com.solroren.sw.SWE.visit.task;

/**
 * Id and text of one choice of the task status and task type spinners.
 */
public class SpinnerItem {
    private final int mId;
    private final String mValue;

    public SpinnerItem(int id, String value) {
        mId = id;
        mValue = value;
    }

    public int getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }
}
