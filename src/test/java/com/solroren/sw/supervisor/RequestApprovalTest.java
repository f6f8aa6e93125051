/*
 * Robolectric tests for the supervisor's relocation (POS installation) requests and repair
 * requests. Each test passes a name of its own to Supervisor.db and inserts outlet, request and
 * tblGlobalLookup rows through MainDbProvider. It then either starts an activity and drives its
 * views, menus and dialogs, or calls the list queries directly with a filter state object. Results
 * are read from shown views, toasts or returned items, and every database read-back is made on an
 * _E table that holds edited rows. The repair tests share their fixture through repair501, which
 * is called after Supervisor.db.
 */
package com.solroren.sw.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.supervisor.requests.relocation.RelocationActivity;
import com.solroren.sw.supervisor.requests.repairs.confirmation.DetailRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A35: the relocation requests screen, opened as the main board's tile opens it, lists the POS installation requests. */
@RunWith(RobolectricTestRunner.class)
public class RequestApprovalTest {

    /**
     * Starts RelocationActivity with one installation request for outlet 7, then checks that the
     * outlet's name is shown and what the first tab's title reads.
     */
    @Test
    public void installationRequestsAreListed() throws Exception {
        Supervisor.db("svmreq");
        // Outlet 7 is the one the request's Ol_Id points at, so its name is the text the list is
        // checked for.
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress) values(?, ?, ?, ?, ?)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        // The expected date is three days after the request date, with RequestStatus 1 and Status
        // 2; status key 1 is named "New" by the lookup row inserted next.
        MainDbProvider.execSQL("insert into tblPOSRequestForInstall(RequestId, Date, OrgstructureId, Ol_Id, POSType_Id, ExpectedDate, RequestStatus, Comment, Status)"
                + " values(?, julianday('now', 'localtime'), ?, ?, ?, julianday('now', 'localtime', '+3 days'), 1, ?, 2)", "R1", "1", 7, 11, "Needs a cooler");
        MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue) values(?, ?, ?, ?)", "pos.tblRequestForInstall", "RequestStatus", 1, "New");
        RelocationActivity a = Supervisor.start(new Intent(RuntimeEnvironment.getApplication(), RelocationActivity.class));
        // The check passes only if withText finds a view under the decor view that shows the
        // outlet name.
        assertNotNull(SupervisorCalendarTest.withText(a.getWindow().getDecorView(), "Corner shop"));
        com.google.android.material.tabs.TabLayout tabs = a.findViewById(com.solroren.sw.SWE.R.id.act_relocation_request_tab_layout);
        // The count comes from getCountOfUnconfirmedRequests(0) rather than a literal, so only the
        // title's format, "Installation requests (n)", is fixed here.
        assertEquals("Installation requests (" + com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation.getCountOfUnconfirmedRequests(0) + ")",
                String.valueOf(tabs.getTabAt(0).getText())); // the tab's title with the count its adapter appends
    }

    /** The expected date filter's "others" row, as BaseRelocationFragment takes it, keeps only the request without an expected date. */
    @Test
    public void expectedDateOthersRowListsTheRequestWithoutADate() throws Exception {
        Supervisor.db("svmnodate");
        MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue) values(?, ?, ?, ?)", "pos.tblRequestForInstall", "RequestStatus", 1, "New");
        // Both requests go in with one insert: R1 is expected in three days and R2 has a null
        // ExpectedDate.
        MainDbProvider.execSQL("insert into tblPOSRequestForInstall(RequestId, Date, Ol_Id, ExpectedDate, RequestStatus, Status)"
                + " values(?, julianday('now'), 7, julianday('now', '+3 days'), 1, 2), (?, julianday('now'), 7, null, 1, 2)", "R1", "R2");
        java.util.List<com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel> dates =
                com.solroren.sw.supervisor.requests.relocation.db.DbInstallationList.getExpectedDateFilter(RuntimeEnvironment.getApplication());
        com.solroren.sw.supervisor.requests.relocation.db.RelocationFilterState state = new com.solroren.sw.supervisor.requests.relocation.db.RelocationFilterState();
        // Turned off so that the result is judged on the date choice alone.
        state.setOnlyUnConfirmed(false);
        // The row carries its value as a string, and setExpectedDate takes a double, the same kind
        // of number julianday stores.
        state.setExpectedDate(Double.parseDouble(dates.get(dates.size() - 1).filterStringId)); // the last row: "others"
        java.util.List<com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel> items =
                com.solroren.sw.supervisor.requests.relocation.db.DbInstallationList.getInstallationList(state).getItems();
        // One item, and it must be R2: R1, dated three days ahead, has to fall outside the
        // "others" row.
        assertEquals(1, items.size());
        assertEquals("R2", items.get(0).id);
    }

    /** A request picked by a long press, "Status" in the selection bar, "Declined" in the status dialog: it is saved declined and the toast counts it. */
    @Test
    public void installationRequestDeclined() throws Exception {
        Supervisor.db("svmdecline");
        MainDbProvider.execSQL("insert into tblOrganizationalStructureUserTypes(OrgStructureID, UserType_id) values(?, 1)", "1"); // a territory manager (M2)
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress) values(?, ?, ?, ?, ?)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        // The request has RequestStatus 1 ("New"), SynchronizedStatus 1 and POS 31.
        MainDbProvider.execSQL("insert into tblPOSRequestForInstall(RequestId, Date, OrgstructureId, Ol_Id, POSType_Id, POS_Id, ExpectedDate, RequestStatus, SynchronizedStatus, Comment, Status)"
                + " values(?, julianday('now', 'localtime'), ?, ?, ?, ?, julianday('now', 'localtime', '+3 days'), 1, 1, ?, 2)", "R1", "1", 7, 11, 31, "Needs a cooler");
        // Names status keys 1, 8 and 10; the radio button later looked up by id 10 must read
        // "Declined".
        for (Object[] status : new Object[][]{{1, "New"}, {8, "Approved"}, {10, "Declined"}})
            MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue) values(?, ?, ?, ?)", "pos.tblRequestForInstall", "RequestStatus", status[0], status[1]);
        RelocationActivity a = Supervisor.start(new Intent(RuntimeEnvironment.getApplication(), RelocationActivity.class));

        // With a single request in the data, this finds the only row in the list.
        android.view.View row = a.findViewById(com.solroren.sw.SWE.R.id.item_request_relocation_confirmation_row_id);
        // A long press starts the selection bar; performLongClick returns true only if a listener
        // handled it.
        assertTrue(row.performLongClick());
        Supervisor.idle();
        // The selection bar's action mode is read by reflection from the fragment's private
        // mActionMode field; get() throws if no BaseRelocationFragment is attached.
        androidx.appcompat.view.ActionMode mode = org.robolectric.util.ReflectionHelpers.getField(
                a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationFragment).findFirst().get(), "mActionMode");
        assertTrue(mode.getMenu().performIdentifierAction(com.solroren.sw.SWE.R.id.request_to_repair_menu_status, 0)); // the bar's "Status"
        a.getSupportFragmentManager().executePendingTransactions(); // the status dialog shown (its window, drawn without end by the host's legacy graphics, is not idled)

        // The status dialog is taken as the latest one Robolectric recorded.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The button is found by id 10, the key the loop above gives "Declined", and the next
        // assert checks its label.
        android.widget.RadioButton declined = dialog.findViewById(10);
        assertEquals("Declined", declined.getText().toString());
        declined.performClick();
        // The positive button applies the pick; its handler runs as a task on the main looper,
        // which the loop below steps through.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs one main-looper task at a time, at most 100, until a toast shows; if none does, the
        // toast text stays null and the assert below fails.
        for (int i = 0; i < 100 && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null; i++)
            shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // the dialog's button handler, between the dialog's frames

        // "1 of 1": the one selected request was changed.
        assertEquals("Status changed for 1 of 1 requests", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The new status is read from the edited copy tblPOSRequestForInstall_E and must be key
        // 10.
        assertEquals(10, MainDbProvider.queryForInt("select RequestStatus from tblPOSRequestForInstall_E where RequestId = ?", "R1"));
    }

    /**
     * Opens the detail of repair 501 by its id and checks that its FBG1 value and its comment are
     * shown.
     */
    @Test
    public void repairRequestDetailShowsItsDocument() throws Exception {
        Supervisor.db("svmrepair");
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, Status) values(?, ?, ?, ?, ?, 2)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        // Status 0 matches the lookup row below that names pos.tblRepairs key 0 "New"; FBG1 holds
        // "EXT-77", the text checked on screen.
        MainDbProvider.execSQL("insert into tblPOSRepairs(POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, Comment, Status, RepairStatus, SynchronizedStatus, OrgStructureID, FBG1)"
                + " values(?, julianday('now', 'localtime'), ?, ?, ?, 0, 2, 0, ?, ?)", 501, 7, 31, "Door does not close", "1", "EXT-77");
        MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue) values(?, ?, ?, ?)", "pos.tblRepairs", "Status", 0, "New");
        // a row of the repair requests list (RequestRepairsListAdapter)
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), DetailRequestActivity.class).putExtra(DetailRequestActivity.BUNDLE_POS_REPAIR_ID, 501L);
        // The repair id goes in as a long extra, 501L.
        DetailRequestActivity a = Supervisor.start(detail);
        assertNotNull(SupervisorCalendarTest.withText(a.getWindow().getDecorView(), "EXT-77"));
        android.widget.TextView comment = a.findViewById(com.solroren.sw.SWE.R.id.label_request_to_repair_comment);
        assertTrue(comment.isShown()); // the comment is read only until the status is changed
        assertEquals("Door does not close", comment.getText().toString());
    }

    /** A request whose edited copy holds a status that keeps the comment open (6), its comment typed and Done, no status picked: the comment is saved and the status stays. */
    @Test
    public void repairCommentTypedWithoutAStatusIsSavedAndTheStatusStays() throws Exception {
        Supervisor.db("svmrepaircomment");
        repair501();
        // Copies repair 501 into tblPOSRepairs_E, swapping its Status 2 for 6 and setting
        // SyncStatus and WasChanged to 1.
        MainDbProvider.execSQL("insert into tblPOSRepairs_E(POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, Comment, Status, RepairStatus, SynchronizedStatus, OrgStructureID, FBG1, SyncStatus, WasChanged)"
                + " select POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, Comment, 6, RepairStatus, SynchronizedStatus, OrgStructureID, FBG1, 1, 1 from tblPOSRepairs"); // status 6 saved earlier, not yet sent
        DetailRequestActivity a = Supervisor.start(new Intent(RuntimeEnvironment.getApplication(), DetailRequestActivity.class).putExtra(DetailRequestActivity.BUNDLE_POS_REPAIR_ID, 501L));
        // With status 6 the editable comment field is checked, not the label read in the previous
        // test.
        android.widget.EditText comment = a.findViewById(com.solroren.sw.SWE.R.id.label_request_to_repair_comment_value);
        assertTrue(comment.isShown());
        comment.setText("Hinge replaced");
        // Done is pressed with no status chosen in a dialog.
        shadowOf(a).clickMenuItem(com.solroren.sw.SWE.R.id.request_repair_done);

        // The activity closes, the typed text replaces "Door does not close", and Status keeps the
        // 6 of the edited row.
        assertTrue(a.isFinishing());
        assertEquals("Hinge replaced", MainDbProvider.queryForString("select Comment from tblPOSRepairs_E where POSRepairs_Id = ?", 501));
        assertEquals(6, MainDbProvider.queryForInt("select Status from tblPOSRepairs_E where POSRepairs_Id = ?", 501));
    }

    /** A service centre's user (OS) picks "Returned" (6) in the status dialog, the screen rotates, Done: the picked status is saved. */
    @Test
    public void repairStatusPickedBeforeARotationIsSavedOnDone() throws Exception {
        Supervisor.db("svmrepairturn");
        MainDbProvider.execSQL("insert into tblOrganizationalStructureUserTypes(OrgStructureID, UserType_id) values(?, 20)", "1"); // OS
        repair501();
        // Built with an activity controller rather than Supervisor.start, so that recreate can be
        // called on it later.
        org.robolectric.android.controller.ActivityController<DetailRequestActivity> detail = org.robolectric.Robolectric.buildActivity(DetailRequestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailRequestActivity.class).putExtra(DetailRequestActivity.BUNDLE_POS_REPAIR_ID, 501L)).setup();
        Supervisor.idle();
        // The status menu item opens the dialog; pending fragment transactions run next so the
        // dialog exists before it is read.
        shadowOf(detail.get()).clickMenuItem(com.solroren.sw.SWE.R.id.request_to_repair_menu_status);
        detail.get().getSupportFragmentManager().executePendingTransactions();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Id 6 is the key repair501 gives "Returned".
        dialog.findViewById(6).performClick();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Supervisor.idle();

        detail.recreate(); // a rotation
        Supervisor.idle();
        // Done is pressed on the recreated activity, so the status saved has to come from the pick
        // made before recreate.
        shadowOf(detail.get()).clickMenuItem(com.solroren.sw.SWE.R.id.request_repair_done);

        assertTrue(detail.get().isFinishing());
        assertEquals(6, MainDbProvider.queryForInt("select Status from tblPOSRepairs_E where POSRepairs_Id = ?", 501));
    }

    /** The service centre and sync point filters' "others" rows, as RequestRepairsListFragment takes them, keep only the repair without a service centre or a sync point. */
    @Test
    public void repairsOthersRowsListTheRepairWithoutAServiceCentreOrSyncPoint() {
        Supervisor.db("svmrepairothers");
        repair501();
        // Repair 502 has a null POSSC_ID and a null Cust_id; 501 gets centre 4 and customer 3 in
        // the update below.
        MainDbProvider.execSQL("insert into tblPOSRepairs(POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, Status, RepairStatus, SynchronizedStatus, POSSC_ID, Cust_id)"
                + " values(?, julianday('now', 'localtime'), ?, ?, 2, 2, 2, null, null)", 502, 7, 31);
        MainDbProvider.execSQL("update tblPOSRepairs set POSSC_ID = 4, Cust_id = 3 where POSRepairs_Id = ?", 501);
        // Names for centre 4, customer 3, POS 31 and type 11, so that each id on repair 501 has a
        // row with a name.
        MainDbProvider.execSQL("insert into tblPOSServiceCentres(POSSC_ID, POSSC_Name) values(4, ?)", "North service");
        MainDbProvider.execSQL("insert into tblCustomers(Cust_id, Cust_Name) values(3, ?)", "Main distributor");
        MainDbProvider.execSQL("insert into tblPOS(POS_Id, POSType_Id, Serial_No) values(31, 11, ?)", "SN-1");
        MainDbProvider.execSQL("insert into tblPOSTypes(POSType_ID, POSType_Name) values(11, ?)", "Cooler");
        // Run before any filter or list query below.
        com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList.initTempTable(); // as the list opens
        com.solroren.sw.supervisor.requests.repairs.confirmation.RepairsListFilterStateHolder state = new com.solroren.sw.supervisor.requests.repairs.confirmation.RepairsListFilterStateHolder();
        state.setOnlyUnConfirmed(false);

        java.util.List<com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel> centres =
                com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList.getServiceCenterFilter(RuntimeEnvironment.getApplication());
        state.setServiceCenterId(centres.get(centres.size() - 1).filterIntId); // the last row: "others"
        java.util.List<com.solroren.dbProviders.mainDb.supervisor.requests.repairs.RepairRequestModel> items =
                com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList.getRepairsList(state).getItems();
        // Only 502, the repair with a null POSSC_ID, is listed.
        assertEquals(1, items.size());
        assertEquals(502, items.get(0).repairId);

        // Drops the service centre choice so that the second query is judged on the sync point
        // row.
        state.clearFilter();
        java.util.List<com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel> syncPoints =
                com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList.getSyncPointFilter(RuntimeEnvironment.getApplication());
        // Again the last row, this time the sync point filter's "others" row.
        state.setSyncPointId(syncPoints.get(syncPoints.size() - 1).filterIntId);
        items = com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList.getRepairsList(state).getItems();
        // Again only 502, the repair whose Cust_id is null.
        assertEquals(1, items.size());
        assertEquals(502, items.get(0).repairId);
    }

    /** Repair request 501 for outlet 7, synchronized as approved (2), with the names of the statuses the tests use. */
    private static void repair501() {
        // Outlet 7 with Status 2, the outlet the repair points at.
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, Status) values(?, ?, ?, ?, ?, 2)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        // Repair 501 has Status, RepairStatus and SynchronizedStatus all 2, POS 31, OrgStructureID
        // "1" and FBG1 "EXT-77".
        MainDbProvider.execSQL("insert into tblPOSRepairs(POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, Comment, Status, RepairStatus, SynchronizedStatus, OrgStructureID, FBG1)"
                + " values(?, julianday('now', 'localtime'), ?, ?, ?, 2, 2, 2, ?, ?)", 501, 7, 31, "Door does not close", "1", "EXT-77");
        // Names pos.tblRepairs Status keys 2, 6 and 8; the rotation test clicks the radio button
        // with id 6.
        for (Object[] s : new Object[][]{{2, "Approved"}, {6, "Returned"}, {8, "Closed"}})
            MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue) values(?, ?, ?, ?)", "pos.tblRepairs", "Status", s[0], s[1]);
    }
}
