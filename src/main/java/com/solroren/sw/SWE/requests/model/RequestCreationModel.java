/*
 * Holds one request-creation record, each public field bound to a database column by its @Column
 * name, so a reader that matches those names can fill the fields directly.
 */
package com.solroren.sw.SWE.requests.model;

import com.solroren.sw.corelib.db.collection.Column;

public class RequestCreationModel {

    /**
     * Column names are matched as written, so "RequestId" here and "RequestID" in the other
     * request models are distinct strings.
     */
    @Column(name = "RequestId")
    public String mRequestId;

    @Column(name = "OLTradingName")
    public String mOlName;

    @Column(name = "OLDeliveryAddress")
    public String mOlAddress;

    @Column(name = "CloseReason")
    public int mCloseReason;

    /**
     * Open, close and break times, like the creation date below, are kept as double values rather
     * than as text.
     */
    @Column(name = "OLCloseTime")
    public double mCloseTime;

    @Column(name = "OLOpenTime")
    public double mOpenTime;

    @Column(name = "OLBreakTimeFrom")
    public double mBreakFrom;

    @Column(name = "OLBreakTimeTo")
    public double mBreakTo;

    @Column(name = "Comment")
    public String mComment;

    @Column(name = "CreationDate")
    public double mCreationDate;

    @Column(name = "KLADR_ID")
    public int mKladrId;

    /**
     * Coordinates are plain doubles and no range check is made on them here.
     */
    @Column(name = "Latitude")
    public double mLatitude;

    @Column(name = "Longitude")
    public double mLongitude;

    @Column(name = "ExternalFormat_ID")
    public int mExternalFormatId;

    @Column(name = "Network_ID")
    public int mNetworkId;

    @Column(name = "BlockLetter")
    public String mBlockLetter;

    @Column(name = "Block")
    public String mBlock;

    @Column(name = "House")
    public String mHouse;

    @Column(name = "HouseLetter")
    public String mHouseLetter;

    @Column(name = "Place")
    public String mPlace;

    @Column(name = "SyncStatus")
    public int mSyncStatus;
}
