/*
 * Three task statuses, each bound to a fixed integer code returned by getValue.
 */
package com.solroren.sw.general.outlets_task.edit;

public enum ETaskStatus {

    Draft(1), //черновик
    Active(2), //активный
    NotActive(9);

    private int mValue;

    ETaskStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
