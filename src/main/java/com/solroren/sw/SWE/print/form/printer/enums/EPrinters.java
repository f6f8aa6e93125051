/*
 * Enumerates two printer kinds, each pairing a numeric id with a display name that can differ from
 * the constant's name (MPTIII shows as "MPT-III").
 */
package com.solroren.sw.SWE.print.form.printer.enums;

public enum EPrinters {
    EpsonPrinter(1, "EpsonPrinter"),
    MPTIII(2, "MPT-III");

    private int mId;
    private String mName;

    EPrinters(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Finds the constant by a linear scan of values(), so getById(2) returns MPTIII.
     */
    public static EPrinters getById(int id) {
        for (EPrinters printer : EPrinters.values()) {
            if (id == printer.getId())
                return printer;
        }
        // Reached for any id not declared above, such as 0 or 3, so callers must handle null.
        return null;
    }
}
