/*
 * Row holder for an outlet list, with public fields and read-only getters; the copy constructor
 * lets a caller take an independent snapshot of an item.
 */
package com.solroren.dbProviders.mainDb.outlets;

public class OutletListItem {
    public long mId;
    public String mOutletName;
    public String mOutletAddress;
    public String mOutletNetwork;
    public String mOutletSubType;
    public String mOutletCustomerName;
    public String mOutletOwner;
    public String mOutletLastVisit;
    public String mOutletOwnerMap;
    public String mOutletLegalAddress;
    public String mOutletLegalName;
    public int mLastSold;

    public OutletListItem() {

    }

    /**
     * Copies all twelve fields. The Strings are shared but cannot change, so later field
     * assignments on either object do not affect the other.
     */
    public OutletListItem(OutletListItem src) {
        this.mId = src.mId;
        this.mOutletName = src.mOutletName;
        this.mOutletAddress = src.mOutletAddress;
        this.mOutletNetwork = src.mOutletNetwork;
        this.mOutletSubType = src.mOutletSubType;
        this.mOutletCustomerName = src.mOutletCustomerName;
        this.mOutletOwner = src.mOutletOwner;
        this.mOutletLastVisit = src.mOutletLastVisit;
        this.mOutletOwnerMap = src.mOutletOwnerMap;
        this.mOutletLegalAddress = src.mOutletLegalAddress;
        this.mOutletLegalName = src.mOutletLegalName;
        this.mLastSold = src.mLastSold;
    }

    /**
     * Some getters have names that differ from their fields: getOutletId reads mId,
     * getOutletNetworkName reads mOutletNetwork, getOutletSubTypeName reads mOutletSubType,
     * getOutletOwnerName reads mOutletOwner and getOutletOwnerMapName reads mOutletOwnerMap.
     */
    public long getOutletId() {
        return mId;
    }

    public String getOutletName() {
        return mOutletName;
    }

    public String getOutletAddress(){
        return mOutletAddress;
    }

    public String getOutletLegalName() {
        return mOutletLegalName;
    }

    public String getOutletLegalAddress(){
        return mOutletLegalAddress;
    }

    public String getOutletNetworkName() {
        return mOutletNetwork;
    }

    public String getOutletSubTypeName() {
        return mOutletSubType;
    }

    public String getOutletCustomerName() {
        return mOutletCustomerName;
    }

    public String getOutletOwnerName() {
        return mOutletOwner;
    }

    public String getOutletOwnerMapName() {
        return mOutletOwnerMap;
    }

    public String getOutletLastVisit() {
        return mOutletLastVisit;
    }

    public int getLastSold() {
        return mLastSold;
    }
}
