/*
 * Kinds of outlet request, each with a fixed numeric id; getEntryById maps an id back to its
 * constant.
 */
package com.solroren.sw.SWE.requests;

public enum ERequestType {

    OutletCreation(0),
    OutletEdit(1),
    OutletDelete(2);

    private final int mId;

    ERequestType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static ERequestType getEntryById(int id) {
        switch (id) {
            case 0:
                return OutletCreation;
            case 1:
                return OutletEdit;
            case 2:
                return OutletDelete;
            // Any unknown id falls back to OutletCreation; for example, 5 returns OutletCreation.
            default:
                return OutletCreation;
        }
    }

}
