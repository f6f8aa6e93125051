/*
 * Declares the request queries, each taking a ready SQL string and mapping its rows to a list, a
 * single object or a ResultSet of entities. Callers obtain an implementation through get.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

import com.solroren.dbAnnotations.ResultSet;

import java.util.List;

public abstract class PosRequestsDao {

    public abstract List<PosRequestListModel> getPosRequestList(String query);

    public abstract PosRequestForInstallEntity getPosRequestForInstallEntity(String query);

    public abstract PosRequestForMovementEntity getPosRequestForMovementEntity(String query);

    public abstract PosRequestForDeinstallEntity getPosRequestForDeinstallEntity(String query);

    public abstract ResultSet<PosEntity> getPosEntitys(String query);

    public abstract ResultSet<SparePartValueEntity> getValueEntitys(String query);

    public abstract PosSparePartModel getSparePartForRequest(String query);

    public abstract List<PosSparePartModel> getSparePartForRequestList(String query);

    public abstract List<BatPosRequestModel> getBatPosRequestList(String query);

    /**
     * Builds a fresh PosRequestsDao_Impl on every call, so nothing is cached or shared between
     * callers.
     */
    public static PosRequestsDao get() {
        return new PosRequestsDao_Impl();
    }
}
