/*
 * Entry point for request queries. get() builds a new RequestsDao_Impl on every call, and that
 * object runs a given SQL statement and maps its rows onto the models of this package.
 */
package com.solroren.dbProviders.mainDb.SWE.requests;

import java.util.List;

public abstract class RequestsDao {
    public abstract List<RequestsModel> getRequestsList(String statement);

    public abstract List<RequestsNotificationsModel> getRequestsNotificationsModels(String statement);

    public abstract RequestCreationModel getRequestCreationModel(String statement);

    public static RequestsDao get() {
        return new RequestsDao_Impl();
    }
}
