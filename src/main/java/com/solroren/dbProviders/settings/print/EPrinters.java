/*
 * Lists the supported printer models, each with a numeric id and a display name; getById maps an
 * id back to its constant and returns null for an unknown id such as 4.
 */
package com.solroren.dbProviders.settings.print;

public enum EPrinters {
    EpsonPrinter(1, "EpsonPrinter"),
    MPTIII(2, "MPT-III"),
    Other(3, "Laser printer");

    private int mId;
    private String mName;

    EPrinters(int id, String name) {
        this.mId = id;
        this.mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public static EPrinters getById(int id) {
        for (EPrinters e : values()) {
            if (id == e.getId()) return e;
        }
        return null;
    }

}
