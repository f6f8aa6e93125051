/*
 * Holds the three prepared strings of one price request, which RTPricingApiCall sends unchanged as
 * the header, item and crc form fields. The Gson names let the same object be read from or written
 * as JSON.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model;

import com.google.gson.annotations.SerializedName;

public class DocumentModel {
    @SerializedName("header")
    private String header;

    @SerializedName("item")
    private String item;

    @SerializedName("crc")
    private String crc;

    public DocumentModel(String header, String item, String crc) {
        this.header = header;
        this.item = item;
        this.crc = crc;
    }

    public String getHeader() {
        return header;
    }

    public String getItem() {
        return item;
    }

    public String getCrc() {
        return crc;
    }
}
