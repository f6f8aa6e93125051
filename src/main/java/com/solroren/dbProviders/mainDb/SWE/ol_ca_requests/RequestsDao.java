/*
 * Abstract contract for request data: a list of RequestModel rows from caller-supplied SQL, one
 * counterparty or outlet request looked up by id, lists of SpinnerItemModel choices and a list of
 * RequestDocumentModel entries. get() builds a new RequestsDao_Impl on every call, so no instance
 * is shared between callers.
 */
package com.solroren.dbProviders.mainDb.SWE.ol_ca_requests;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.List;

public abstract class RequestsDao {

    public static RequestsDao get(){
        return new RequestsDao_Impl();
    }

    public abstract List<RequestModel> getRequestList(String sql);

    /**
     * Returns one model rather than a list, found by request id.
     */
    public abstract ContragentRequestModel getContragentRequestModel(String requestId);

    public abstract OutletRequestModel getOutletRequestModel(String requestId);

    public abstract List<SpinnerItemModel> getDeliveryTypeList(String ol_info);

    public abstract List<SpinnerItemModel> getLicenseKindList(String ol_info);

    public abstract List<SpinnerItemModel> getLicenseTypeList(String ol_info);

    public abstract List<SpinnerItemModel> getSalesTypeList(String ol_info);

    public abstract List<SpinnerItemModel> getSeasonProjectCodeList(String ol_info);

    public abstract List<SpinnerItemModel> getOutletSalesChannelList(String ol_info);

    public abstract List<SpinnerItemModel> getOLSubTypeList(String ol_info);

    public abstract List<SpinnerItemModel> getContragentSalesChannelList(String ca_info);

    public abstract List<SpinnerItemModel> getNetworkTypeList(String ca_info);

    public abstract List<SpinnerItemModel> getGeographyList(String ca_info);

    public abstract List<RequestDocumentModel> getRequestDocumentModelList(String ca_info);
}
