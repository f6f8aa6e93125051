package com.solroren.dbProviders.mainDb.promo;

/**
 * An outlet taking part in promo activities, with how many activities it has.
 */
public class PromoOutletsModel {
    public long mId;
    public String mName;
    public String mAddress;
    public int mCountOfPromo;

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
