/*
 * Seeds two outlet create/edit requests straight into a fresh main database, opens the requests
 * list activity with a plain intent, lets its loading settle and checks that both trading names
 * are among the visible texts. The rows differ in IsCreateRequest and SyncStatus, so the list has
 * to show rows of both kinds.
 */
package com.solroren.sw.directory;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.ol_ca_requests.RequestListActivity;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The directories' requests list (outlet and contragent requests) shows each request's row with its menu. */
@RunWith(RobolectricTestRunner.class)
public class OutletContragentRequestsListedTest {

    @Test
    public void requestsAreListed() {
        Screens.mainDb("carequests");
        // Status is fixed in the statement and the other five values are bound per row; SQLite
        // computes CreationDate as a Julian day number in local time, so each row is dated at the
        // moment the test runs.
        String request = "insert into tblOutletCreateEditRequest(RequestID, OLTradingName, OLAddress, IsCreateRequest, SyncStatus, Status, CreationDate) values(?, ?, ?, ?, ?, 2, julianday('now', 'localtime'))";
        MainDbProvider.execSQL(request, "{0A1B2C3D-0000-4000-8000-000000000011}", "New kiosk", "5 Park lane", 1, 1);
        MainDbProvider.execSQL(request, "{0A1B2C3D-0000-4000-8000-000000000012}", "Corner shop", "1 Main st", 0, 0);
        // as the directories board's requests row opens it
        RequestListActivity a = Robolectric.buildActivity(RequestListActivity.class, new Intent(LoginTestApp.getContext(), RequestListActivity.class)).setup().get();
        // Screens.idle advances the main looper in five steps of 200 ms, so queued list loading
        // runs before the texts are read.
        Screens.idle();
        List<String> texts = Screens.texts(a);
        // The whole list of texts is the failure message, so a miss shows what was on screen
        // instead.
        assertTrue(texts.toString(), texts.contains("New kiosk"));
        assertTrue(texts.toString(), texts.contains("Corner shop"));
    }
}
