/*
 * Outlet list row that extends OutletListItem with an org-structure id and route, visit and check
 * flags; the copy constructor passes the source to the parent constructor, then copies the four
 * own fields.
 */
package com.solroren.dbProviders.mainDb.supervisor.outlets;

import com.solroren.dbProviders.mainDb.outlets.OutletListItem;

public class OutletModel extends OutletListItem {

    public String mOrgStructureId;
    public boolean mIsInRoute;
    public boolean mWasVisited;
    public boolean mWasChecked;

    public OutletModel() {
    }

    public OutletModel(OutletModel model) {
        super(model);
        mOrgStructureId = model.mOrgStructureId;
        mIsInRoute = model.mIsInRoute;
        mWasVisited = model.mWasVisited;
        mWasChecked = model.mWasChecked;
    }


}
