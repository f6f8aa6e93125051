package com.solroren.sw.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void installationRequestsAreListed() throws Exception {
        Supervisor.db("svmreq");
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress) values(?, ?, ?, ?, ?)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        MainDbProvider.execSQL("insert into tblPOSRequestForInstall(RequestId, Date, OrgstructureId, Ol_Id, POSType_Id, ExpectedDate, RequestStatus, Comment, Status)"
                + " values(?, julianday('now', 'localtime'), ?, ?, ?, julianday('now', 'localtime', '+3 days'), 1, ?, 2)", "R1", "1", 7, 11, "Needs a cooler");
        MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue) values(?, ?, ?, ?)", "pos.tblRequestForInstall", "RequestStatus", 1, "New");
        RelocationActivity a = Supervisor.start(new Intent(RuntimeEnvironment.getApplication(), RelocationActivity.class));
        assertNotNull(SupervisorCalendarTest.withText(a.getWindow().getDecorView(), "Corner shop"));
        com.google.android.material.tabs.TabLayout tabs = a.findViewById(com.solroren.sw.SWE.R.id.act_relocation_request_tab_layout);
        assertEquals("Installation requests (" + com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation.getCountOfUnconfirmedRequests(0) + ")",
                String.valueOf(tabs.getTabAt(0).getText())); // the tab's title with the count its adapter appends
    }

    @Test
    public void repairRequestDetailShowsItsDocument() throws Exception {
        Supervisor.db("svmrepair");
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, Status) values(?, ?, ?, ?, ?, 2)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        MainDbProvider.execSQL("insert into tblPOSRepairs(POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, Comment, Status, RepairStatus, SynchronizedStatus, OrgStructureID, FBG1)"
                + " values(?, julianday('now', 'localtime'), ?, ?, ?, 0, 2, 0, ?, ?)", 501, 7, 31, "Door does not close", "1", "EXT-77");
        MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue) values(?, ?, ?, ?)", "pos.tblRepairs", "Status", 0, "New");
        // a row of the repair requests list (RequestRepairsListAdapter)
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), DetailRequestActivity.class).putExtra(DetailRequestActivity.BUNDLE_POS_REPAIR_ID, 501L);
        DetailRequestActivity a = Supervisor.start(detail);
        assertNotNull(SupervisorCalendarTest.withText(a.getWindow().getDecorView(), "EXT-77"));
        android.widget.TextView comment = a.findViewById(com.solroren.sw.SWE.R.id.label_request_to_repair_comment);
        assertTrue(comment.isShown()); // the comment is read only until the status is changed
        assertEquals("Door does not close", comment.getText().toString());
    }
}
