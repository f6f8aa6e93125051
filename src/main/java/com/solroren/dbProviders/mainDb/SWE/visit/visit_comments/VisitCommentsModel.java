/*
 * Plain holder for one visit comment row; isSynced may be null.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.visit_comments;

public class VisitCommentsModel {

    public long olCard_Id;
    public String olCardDate;
    public String comments;
    public Boolean isSynced;
}
