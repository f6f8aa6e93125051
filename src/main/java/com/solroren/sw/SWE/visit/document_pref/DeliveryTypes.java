/*
 * Delivery options for a document, each with a fixed integer code from 0 to 4 that getValue
 * returns.
 */
package com.solroren.sw.SWE.visit.document_pref;

public enum DeliveryTypes {
    Uncertain(0),
    SelfDelivery(1),
    TransportService(2),
    NovaPoshta(3),
    Dropshipping(4);

    private final int value;

    DeliveryTypes(int type) {
        value = type;
    }

    public int getValue() {
        return value;
    }
}
