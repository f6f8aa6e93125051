/*
 * Plain data holder for one order's delivery details: order number, a post office key and
 * department, city, region, recipient and delivery type. All of them are public mutable fields
 * with no validation, and toString builds a single-line text of the values for inspection.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

public class OutletOrdersNovaPoshtaEntity {

    /**
     * Primitive long, so an unset order number reads as 0 while unset string fields stay null.
     */
    public long mOrderNo;
    public String mNewPostKey;
    public String mDepartmentName;
    public String mGeographyId;
    public String mCityKey;
    public String mCityName;
    public String mRegionGuid;
    public String mRegionName;
    public String mRecipient;
    public String mRecipientMobileNo;
    public String mDeliveryType;

    @Override
    public String toString() {
        // String values are wrapped in single quotes, so a null field prints as 'null' inside the
        // quotes.
        return "OutletOrdersNovaPoshtaEntity{" +
                "mOrderNo=" + mOrderNo +
                ", mNewPostKey='" + mNewPostKey + '\'' +
                ", mDepartmentName='" + mDepartmentName + '\'' +
                ", mGeographyId='" + mGeographyId + '\'' +
                ", mCityKey='" + mCityKey + '\'' +
                ", mCityName='" + mCityName + '\'' +
                ", mRegionGuid='" + mRegionGuid + '\'' +
                ", mRegionName='" + mRegionName + '\'' +
                ", mRecipient='" + mRecipient + '\'' +
                ", mRecipientMobileNo='" + mRecipientMobileNo + '\'' +
                '}';
    }
}
