/*
 * Lists the register report kinds, each with a fixed integer code returned by getValue.
 */
package com.solroren.sw.SWE.print.cr.enums;

public enum ECRReports {
    X_REPORT(0),
    Z_REPORT(1),
    X3_REPORT(10),
    X4_REPORT(12);

    int mValue;

    ECRReports(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
