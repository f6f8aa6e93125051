/*
 * Root of the XML price reply: totals as strings, a status flag, an optional message and the
 * per-product Items list, read by Simple XML with unknown content ignored. RTPricingApiCall treats
 * a reply as good only when getIsSuccessful is true, and the view model then hands it to
 * DbRealTimePricing.savePrices.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Order {
    /**
     * The totals are kept as raw strings; nothing here parses them.
     */
    @Element(name = "NetPriceIncludingVAT", required = false)
    private String netPriceIncludingVAT;

    @Element(name = "NetPrice", required = false)
    private String netPrice;

    @Element(name = "BasePrice", required = false)
    private String basePrice;

    /**
     * The only required element, so a reply without it fails to deserialize.
     */
    @Element
    private int isSuccessful;

    @Element(name = "Message", required = false)
    private String message;

    /**
     * Optional, so getItems returns null when the reply has no Items element.
     */
    @ElementList(name = "Items", required = false)
    private List<Item> items;

    public String getNetPriceIncludingVAT() {
        return netPriceIncludingVAT;
    }

    public void setNetPriceIncludingVAT(String netPriceIncludingVAT) {
        this.netPriceIncludingVAT = netPriceIncludingVAT;
    }

    public String getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(String netPrice) {
        this.netPrice = netPrice;
    }

    public String getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    /**
     * Example: 1 gives true; 0 or any other number gives false, and RTPricingApiCall then calls
     * onFail.
     */
    public boolean getIsSuccessful() {
        return isSuccessful == 1;
    }

    public void setIsSuccessful(int isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "Order{" +
                "netPriceIncludingVAT='" + netPriceIncludingVAT + '\'' +
                ", netPrice='" + netPrice + '\'' +
                ", basePrice='" + basePrice + '\'' +
                ", isSuccessful=" + isSuccessful +
                ", message='" + message + '\'' +
                ", items=" + items +
                '}';
    }
}
