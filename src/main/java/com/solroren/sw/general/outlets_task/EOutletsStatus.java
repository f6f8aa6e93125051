/*
 * Outlet statuses, each with a fixed integer code from getValue; the codes are not ordinals.
 */
package com.solroren.sw.general.outlets_task;

public enum  EOutletsStatus {
    Draft(1), Active(2), NotActive(9);

    private int mValue;

    EOutletsStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
