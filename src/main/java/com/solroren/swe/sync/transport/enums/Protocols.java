/*
 * Packs a transport choice into one address string as "address&&PROTOCOL" and splits it back
 * apart. fromStr accepts case-insensitive names, maps both HTTP and HTTPS to HTTPS, and returns
 * null for anything else.
 */
package com.solroren.swe.sync.transport.enums;

import android.text.TextUtils;

public enum Protocols {
    TCP, HTTPS;

    public static final String SEPARATOR = "&&";

    public static String[] splitAddr(String address) {
        if (TextUtils.isEmpty(address)) {
            // A null or empty address yields a one-element array holding null, so indexing [0]
            // gives null rather than an exception.
            return new String[1];
        }
        return address.split(SEPARATOR);
    }

    public static String combine(String address, Protocols protocol) {
        return combine(address, protocol.name());
    }

    public static String combine(String address, String protocol) {
        return address + SEPARATOR + protocol;
    }

    public static Protocols fromStr(String protocol) {
        switch (protocol.toUpperCase()) {
            case "TCP":
                return TCP;

            case "HTTP":
            case "HTTPS":
                return HTTPS;

            default:
                return null;
        }
    }

}
