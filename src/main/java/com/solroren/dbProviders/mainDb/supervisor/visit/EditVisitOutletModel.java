/*
 * Data holder extending the empty BaseEditVisitModel, listed by VisitDao per event id.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class EditVisitOutletModel extends BaseEditVisitModel {

    public long mOL_Id;
    public String mName;
    public String mOlAddress;
    public int mLastSold;
    public boolean mIsInRoute;
}
