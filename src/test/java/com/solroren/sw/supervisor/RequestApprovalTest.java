package com.solroren.sw.supervisor;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.supervisor.requests.relocation.RelocationActivity;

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
    }
}
