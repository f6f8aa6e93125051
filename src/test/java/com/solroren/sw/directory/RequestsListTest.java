/*
 * Seeds one outlet creation request, opens the requests list through Screens.open and checks that
 * its trading name is among the shown texts. It then clicks the add button and inspects the
 * recorded intent without starting it: the target class and the request type extra have to name an
 * outlet creation form.
 */
package com.solroren.sw.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.RequestsListActivity;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The territory's requests list shows the outlet requests not yet processed; its add button opens a new outlet request. */
@RunWith(RobolectricTestRunner.class)
public class RequestsListTest {

    @Test
    public void listShowsUnprocessedRequestsAndAddOpensCreation() {
        Screens.mainDb("requests");
        // Status 0 and SyncStatus 9 are the same values the stored request in
        // OutletRequestSaveTest carries.
        MainDbProvider.execSQL("insert into tblOutletCreateRequest(RequestID, CreationDate, OrgStructureID, OLTradingName, OLDeliveryAddress, Status, SyncStatus) values(?, julianday('now', 'localtime'), '1', ?, ?, 0, 9)",
                "R1", "New kiosk", "5 Park lane");
        RequestsListActivity a = Screens.open(RequestsListActivity.class, new Intent(LoginTestApp.getContext(), RequestsListActivity.class));
        List<String> texts = Screens.texts(a);
        assertTrue(texts.toString(), texts.contains("New kiosk"));

        a.findViewById(R.id.frg_task_list_add).performClick();
        // getNextStartedActivity returns the intent Robolectric recorded for the click; no
        // activity is started.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RequestCreationActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default, so a missing extra fails the comparison.
        assertEquals(ERequestType.OutletCreation.getId(), next.getIntExtra(RequestCreationActivity.BUNDLE_KEY_REQUEST_TYPE, -1));
    }
}
