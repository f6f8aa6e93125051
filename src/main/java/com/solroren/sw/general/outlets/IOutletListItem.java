package com.solroren.sw.general.outlets;

/**
 * Common interface for work with general outlet list items in SVE and SVM
 */
public interface IOutletListItem {
    /**
     * Ids are longs and every display field is a string, including the last visit.
     */
    public long getOutletId();

    public String getOutletName();

    public String getOutletAddress();

    public String getOutletSubTypeName();

    public String getOutletNetworkName();

    public String getOutletCustomerName();

    public String getOutletOwnerName();

    public String getOutletOwnerMapName();

    public String getOutletLastVisit();
}
