/*
 * Lists the supported cash register models, each with a numeric id and a display name, and looks a
 * model up by its id.
 */
package com.solroren.sw.SWE.print.cr.enums;

public enum ECashRegistersType {
    MINIFP54(100, "MINI-FP54"),;

    private int mId;
    private String mValue;

    ECashRegistersType(int id, String val) {
        mId = id;
        mValue = val;
    }

    public int getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Scans all constants in turn: getById(100) returns MINIFP54, while an unknown id such as 101
     * returns null.
     */
    static public ECashRegistersType getById(int id) {
        for (ECashRegistersType cash : ECashRegistersType.values()) {
            if (id == cash.getId()) {
                return cash;
            }
        }
        return null;
    }
}
