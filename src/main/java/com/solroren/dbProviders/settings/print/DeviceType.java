/*
 * Lists the connection kinds a printer entry can have, each with a numeric id and a display
 * string. Ids of 100 and above (CASHE_REGISTER) mark cash registers, which PrinterDao selects by
 * range.
 */
package com.solroren.dbProviders.settings.print;

public enum DeviceType {
    NONE(-1, "NONE"),
    BLUETOOTH(0, "BLUETOOTH"),
    WIFI(1, "WIFI"),
    MINIFP54(100, "MINI-FP54"),
    GROTEM_MOBILE(101, "GROTEM.EXPRESS");

    // Тип устройства >= 100 является кассовым аппаратом
    public static final int CASHE_REGISTER = 100;
    private int mId;
    private String mValue;

    DeviceType(int id, String value) {
        this.mId = id;
        mValue = value;
    }

    public int getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Linear scan over the constants; an id no constant has, such as 5, gives null.
     */
    public static DeviceType getById(int id) {
        for (DeviceType e : values()) {
            if (id == e.getId()) return e;
        }
        return null;
    }

}
