/*
 * Holds the outlet shown by the pager along with pager state (current page, edit mode, cached
 * coordinate flag), and serves the database lookups the pages need. The constructor loads or
 * creates the outlet, may start an edit session and initialises route bindings. saveOutlet or
 * cancelEdit later commits or discards coordinates, route bindings and the outlet.
 */
package com.solroren.sw.SWE.pure.outlet.pager.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.db.units.DbLookup_OLD;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletSubTypes;
import com.solroren.sw.SWE.outlet.photo.db.DbOutletImage;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators.OutletPageFragmentCreator;
import com.solroren.sw.SWE.pure.outlet.pages.routes.db.RouteBindingDataProvider;
import com.solroren.sw.core.db.collection.DbBase;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class OutletPagerDataProxy extends Proxy {
    /**
     * Adds a row with _id -1 and an empty label to the customer rows, giving the list an empty
     * choice.
     */
    private static final String sGET_CUSTOMER_LIST_QUERY =
            "SELECT -1 _id, '' LValue " +
                    "UNION ALL " +
                    "SELECT cust_id _id, Cust_Name LValue " +
                    "FROM tblCustomers " +
                    "ORDER BY Cust_Name COLLATE LOCALIZED";

    private static final String sGET_CUSTOMER_COUNT_QUERY = "SELECT count(*) FROM tblCustomers";

    private OutletPageFragmentCreator mOutletPageCreator;
    private int mCurrentPagePos;
    /**
     * When true, the constructor skips starting an edit session.
     */
    private boolean mRecovery;
    private int mEditMode;
    /**
     * Set only in the constructor, so later coordinate edits do not change it.
     */
    private boolean mHasCoordinates;

    public OutletPagerDataProxy(String name, long outletId, boolean recovery) {
        super(name, outletId == -1 ? Outlet.getNewOutlet() : Outlet.getOutlet(outletId));

        mOutletPageCreator = new OutletPageFragmentCreator();

        mCurrentPagePos = 0;
        // An id of -1 above selects a new outlet. The id is re-read from the instance so the
        // edit-mode, coordinate and route lookups below use the instance's own id.
        outletId = getOutletInst().getOutletId();
        mRecovery = recovery;
        // With the check below, an edit session starts only for an existing outlet, outside
        // recovery, and in a mode other than 0 or 3.
        mEditMode = DbOutlet.getOutletEditMode(outletId);
        mHasCoordinates = com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates.hasCoordinates(outletId);

        // edit mode 0: not editable; edit mode 3: only coordinates may be set
        if (outletId != -1 && !mRecovery && mEditMode != 0 && mEditMode != 3)
            DbOutlet.startEditOutlet(outletId);

        RouteBindingDataProvider.init(outletId);
    }

    /**
     * Commits coordinates and route bindings before the outlet's final save.
     */
    public void saveOutlet() {
        com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates.saveEditData();
        RouteBindingDataProvider.save();
        getOutletInst().finalSave();
    }

    /**
     * Discards pending coordinates, temporarily stored images and route bindings, then cancels the
     * outlet's changes.
     */
    public void cancelEdit() {
        com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates.cancelEditData();
        DbOutletImage.deleteTepmorarilyData();
        RouteBindingDataProvider.cancel();
        getOutletInst().cancel();
    }

    public int getCurrentPagePos() {
        return mCurrentPagePos;
    }

    public void setCurrentPagePos(int pos) {
        mCurrentPagePos = pos;
    }

    public Outlet getOutletInst() {
        return (Outlet) getData();
    }

    public boolean hasCoordinates() {
        return mHasCoordinates;
    }

    public OutletPageFragmentCreator getOutletPageFragmentCreator() {
        return mOutletPageCreator;
    }

    public String getSubTypeName(int id) {
        return DbOutletSubTypes.getSubTypeName(id);
    }

    public String getTemplate(int id) {
        return DbActivityTemplates.getTemplateName(id);
    }

    /**
     * Queries the statuses lookup through the app's ContentResolver, asking for the _id and LValue
     * columns with no filter or sort; as with any ContentResolver.query, the result may be null.
     */
    public Cursor getOutletStatuses() {
        ContentResolver contentResolver = SalesWorksApplication.getContext().getContentResolver();
        Uri uri = DbLookup_OLD.getUriOutletStatuses(false);
        String[] projection = new String[] { "_id", "LValue" };

        return contentResolver.query(uri, projection, null, null, null);
    }

    public Cursor getOutletCustomers() {
        return DbBase.open(new CursorOrder(
                new SqlCommand(
                        sGET_CUSTOMER_LIST_QUERY)
        ));

    }

    /**
     * True only when more than one customer exists; an empty table or a failed first move gives
     * false.
     */
    public boolean isMultiCustomerMode() {
        Cursor cursor = DbBase.open(new CursorOrder(
                new SqlCommand(
                        sGET_CUSTOMER_COUNT_QUERY)
        ));
        return cursor.moveToFirst() && cursor.getInt(0) > 1;
    }

    /**
     * Fills data[0] with longitude and data[1] with latitude from the first coordinate row, so the
     * array needs at least two slots. With no cursor or no row, the array is left untouched.
     */
    public void getOutletCoordinates(float[] data) {
        Cursor cursor = com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates
                .getCoordibatesByOlId(getOutletInst().getOutletId());

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data[0] = cursor.getFloat(cursor.getColumnIndex("Longitude"));
                data[1] = cursor.getFloat(cursor.getColumnIndex("Latitude"));
            }
            cursor.close();
        }
    }

    public boolean autoExpandTree() {
        return Preferences.getObj().B_AUTOSHOW_TREES.get();
    }

    public int getEditMode() {
        return mEditMode;
    }
}
