package com.solroren.sw.SWE.print.form.protocol.network;

/** How the Bluetooth socket to a printer is made (setting I_BLUETOOTH_CONNECTION_MODE). */
public enum EBTConnectionMode {
    /** secure socket, insecure if that fails */
    eDefault(0),
    eInsecure(1),
    eSecure(2);

    private final int mValue;

    EBTConnectionMode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static EBTConnectionMode fromValue(int value) {
        for (EBTConnectionMode m : values()) {
            if (m.mValue == value) return m;
        }
        return eDefault;
    }
}
