/*
 * Maps the integer license-usage codes 0, 1 and 2 to three levels. fromValue sends any other code
 * to eOff, the same level as code 0.
 */
package com.solroren.sw.SWE.outlet_licenses.model;

public enum ELicenseUsage {
    eOff(0),
    eWarning(1),
    eDeny(2);

    private final int mValue;


    private ELicenseUsage(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static ELicenseUsage fromValue(int value) {
        switch (value) {
            case 0:
                return eOff;
            case 1:
                return eWarning;
            case 2:
                return eDeny;
        }

        return eOff;
    }
}
