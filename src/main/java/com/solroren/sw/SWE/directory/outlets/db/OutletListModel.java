/*
 * Maps one row of the outlet list query onto fields by column alias through @Column, with _id as
 * the key. The flag columns are SQL comparisons giving 0 or 1. The coordinate columns are SQL NULL
 * when no GPS row joined, so the matching Has...GpsData flags tell whether they hold data.
 */
package com.solroren.sw.SWE.directory.outlets.db;

import com.solroren.sw.corelib.db.collection.Column;

public class OutletListModel {
    @Column(id = true, name = "_id")
    public long outletId;

    @Column(name = "Name")
    public String outletDisplayName;

    @Column(name = "OLName")
    public String outletLegalName;

    @Column(name = "OlAddress")
    public String outletAddress;

    @Column(name = "OlDeliveryAddress")
    public String outletDeliveryAddress;

    @Column(name = "Status")
    public int status;

    @Column(name = "HasNotSyncedVisits")
    public boolean hasNotSyncedVisits;

    @Column(name = "HasVisitGpsData")
    public boolean hasVisitGpsData;

    @Column(name = "HasOutletGpsData")
    public boolean hasOutletGpsData;

    @Column(name = "VisitLatitude")
    public double visitLatitude;

    @Column(name = "VisitLongitude")
    public double visitLongitude;

    @Column(name = "OutletLatitude")
    public double outletLatitude;

    @Column(name = "OutletLongitude")
    public double outletLongitude;

    /**
     * True only on ordered routes where an earlier active outlet, by route number or by id when
     * the number is 0, has no visit card with Edit 0 dated today.
     */
    @Column(name = "VisitsLocked")
    public boolean visitsLocked;

    @Column(name = "HasMerchHiberData")
    public boolean hasMerchHiberData;

    @Column(name = "WasVisitedToday")
    public boolean wasVisitedToday;
}
