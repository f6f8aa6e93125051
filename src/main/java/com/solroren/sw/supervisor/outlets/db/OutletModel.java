/*
 * Holds one outlet row mapped from database columns by Column annotations, with "OL_Id" marked as
 * the id column, and serves its text fields to outlet lists through the IOutletListItem getters,
 * which return the fields unchanged. clone gives an independent instance whose fields are set one
 * by one from this one, so changing a flag on the copy leaves the source untouched. The route,
 * visit and check flags and the org structure id are plain public fields that callers read and
 * write directly.
 */
package com.solroren.sw.supervisor.outlets.db;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.general.outlets.IOutletListItem;

public class OutletModel implements Cloneable, IOutletListItem {
    @Column(id = true, name = "OL_Id")
    public long mId;
    @Column(name = "OLName")
    public String mOutletName;
    @Column(name = "OLDeliveryAddress")
    public String mOutletAddress;
    @Column(name = "Network_Name")
    public String mOutletNetwork;
    @Column(name = "OLSubTypeName")
    public String mOutletSubType;
    @Column(name = "Cust_Name")
    public String mOutletCustomerName;
    /**
     * Column and field names differ here: the "OutletOwner" column feeds mOutletOwnerMap
     * (getOutletOwnerMapName), while the "Name" column feeds mOutletOwner (getOutletOwnerName).
     */
    @Column(name = "OutletOwner")
    public String mOutletOwnerMap;
    @Column(name = "Name")
    public String mOutletOwner;
    @Column(name = "LastVisit")
    public String mOutletLastVisit;
    @Column(name = "IsInRoute")
    public boolean mIsInRoute;
    @Column(name = "WasVisited")
    public boolean mWasVisited;
    @Column(name = "OrgstructureId")
    public String mOrgStructureId;
    @Column(name = "WasChecked")
    public boolean mWasChecked;

    /**
     * Copies by field assignment rather than super.clone(), so any field added to the class must
     * also be assigned here or the copy keeps its default value.
     */
    @Override
    public OutletModel clone() {

        OutletModel copyModel = new OutletModel();

        copyModel.mId = this.mId;
        copyModel.mOutletName = this.mOutletName;
        copyModel.mOutletAddress = this.mOutletAddress;
        copyModel.mOutletNetwork = this.mOutletNetwork;
        copyModel.mOutletSubType = this.mOutletSubType;
        copyModel.mOutletCustomerName = this.mOutletCustomerName;
        copyModel.mOutletOwner = this.mOutletOwner;
        copyModel.mOutletLastVisit = this.mOutletLastVisit;
        copyModel.mOutletOwnerMap = this.mOutletOwnerMap;
        copyModel.mOrgStructureId = this.mOrgStructureId;
        copyModel.mIsInRoute = this.mIsInRoute;
        copyModel.mWasVisited = this.mWasVisited;
        copyModel.mWasChecked = this.mWasChecked;
        copyModel.mOrgStructureId = this.mOrgStructureId;

        return copyModel;
    }

    @Override
    public long getOutletId() {
        return mId;
    }

    @Override
    public String getOutletName() {
        return mOutletName;
    }

    @Override
    public String getOutletAddress() {
        return mOutletAddress;
    }

    @Override
    public String getOutletNetworkName() {
        return mOutletNetwork;
    }

    @Override
    public String getOutletSubTypeName() {
        return mOutletSubType;
    }

    @Override
    public String getOutletCustomerName() {
        return mOutletCustomerName;
    }

    @Override
    public String getOutletOwnerName() {
        return mOutletOwner;
    }

    @Override
    public String getOutletOwnerMapName() {
        return mOutletOwnerMap;
    }

    @Override
    public String getOutletLastVisit() {
        return mOutletLastVisit;
    }
}
