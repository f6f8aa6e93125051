/*
 * Drives the outlet creation request form against fresh main databases: editing a stored request,
 * cancelling a network search, saving while another request's working-table links are present, and
 * creating a new request from the list. Each test builds its own database by name through
 * Screens.mainDb, seeds rows with MainDbProvider.execSQL and reads results back with its query
 * helpers. Screens are started through Screens.open, which runs the main looper before any view is
 * read. Later steps idle the looper directly where a dialog has to appear or close. Saving goes
 * through toolbar action 103, and the assertions then check the main tables.
 */
package com.solroren.sw.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.NetworkDialogFragment;
import com.solroren.sw.SWE.requests.RequestsListActivity;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationFormFragment;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequestCreateOutlet;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new-outlet request not yet sent, opened for editing as the unprocessed requests list opens it, renamed and saved;
 * a new one made from the list's add button, refused without coordinates, saved with the coordinates the location
 * provider hands the GPS dialog and listed among the unprocessed requests.
 */
@RunWith(RobolectricTestRunner.class)
public class OutletRequestSaveTest {
    /**
     * Request key shared by the editing test and the links test; the links test inserts no row
     * with it.
     */
    private static final String ID = "{0A1B2C3D-0000-4000-8000-000000000001}";

    @Test
    public void editedRequestIsSaved() {
        Screens.mainDb("request");
        // The row already carries KLADR_ID 5, network 3 and coordinates, so only the trading name
        // changes before the save; CreationDate is set one day back.
        MainDbProvider.execSQL("insert into tblOutletCreateRequest(RequestID, CreationDate, OrgStructureID, OL_id, OLTradingName, OLDeliveryAddress, KLADR_ID, Network_ID, Latitude, Longitude, "
                + "OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, Status, SyncStatus) values(?, julianday('now', 'localtime', '-1 day'), '1', 0, ?, ?, 5, 3, 50.45, 30.52, 0, 0, 0, 0, 0, 9)", ID, "New kiosk", "5 Park lane");
        // Gives KLADR_ID 5, which the request row points at, a name in tblKLADR.
        MainDbProvider.execSQL("insert into tblKLADR(KLADR_ID, KLADR_Name, Parent_ID, Level) values(5, ?, 0, 1)", "Park lane");
        // its photo (content entity type 13: outlet creation request)
        MainDbProvider.execSQL("insert into tblContent(ContentID, ContentName, Status, ReadyToUse) values(?, 'photo', 2, '1')", "C1");
        // Links content C1 to the request by its id, and the file row below ties front.jpg to C1,
        // so the request has one photo file.
        MainDbProvider.execSQL("insert into tblContentByEntity(ContentID, EntityTypeId, EntityId, Status) values(?, 13, ?, 2)", "C1", ID);
        MainDbProvider.execSQL("insert into tblContentFiles(ContentFileID, ContentID, ContentFileName, Status, ReadyToUse) values(?, ?, 'front.jpg', 2, '1')", "F1", "C1");
        // as UnprocessedRequestsListFragment.getRequestFormIntent builds it for editing
        Intent intent = new Intent(LoginTestApp.getContext(), RequestCreationActivity.class)
                .putExtra("BUNDLE_KEY_REQUEST_ID", ID)
                .putExtra("BUNDLE_KEY_REQUEST_TYPE", ERequestType.OutletCreation.getId())
                .putExtra("BUNDLE_KEY_OUTLET_ID", 0L)
                .putExtra("BUNDLE_KEY_VIEW_MODE", false);
        // Screens.open also idles the looper, so the form has loaded the stored row before its
        // name field is read.
        RequestCreationActivity a = Screens.open(RequestCreationActivity.class, intent);
        EditText name = a.findViewById(R.id.frg_outlet_request_fact_name);
        // Confirms the form loaded the stored trading name before it is changed.
        assertEquals("New kiosk", name.getText().toString());
        name.setText("Corner kiosk");
        ((Toolbar) a.findViewById(R.id.fragment_toolbar)).getMenu().performIdentifierAction(103, 0);

        // Read straight from tblOutletCreateRequest, so the rename has to reach the main table
        // through the toolbar action above.
        assertEquals("Corner kiosk", MainDbProvider.queryForString("select OLTradingName from tblOutletCreateRequest where RequestID = ?", ID));
    }

    /** A network search that matches nothing, then OK: the dialog closes and no network is picked. */
    @Test
    public void networkSearchWithoutMatchThenOkPicksNoNetwork() {
        Screens.mainDb("requestnetwork");
        RequestCreationActivity a = Screens.open(RequestCreationActivity.class, new Intent(LoginTestApp.getContext(), RequestCreationActivity.class)
                .putExtra("BUNDLE_KEY_REQUEST_TYPE", ERequestType.OutletCreation.getId())
                .putExtra("BUNDLE_KEY_OUTLET_ID", 0L)
                .putExtra("BUNDLE_KEY_VIEW_MODE", false));
        // from here the clock stands still: the dialog's search box and list would draw on and on
        a.findViewById(R.id.frg_outlet_request_network).performClick();
        // Runs the pending work so the network dialog fragment is attached and has a view before
        // it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog is found under its class name as tag; requireView throws if it has no view
        // yet.
        View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(NetworkDialogFragment.class.getName())).requireView();
        ((SearchView) ((ViewGroup) dialog.findViewById(R.id.frg_outlet_request_address_header)).getChildAt(0)).setQuery("no such network", false);
        // OK is pressed while the query matches nothing, so no row is selected when the dialog
        // closes.
        dialog.findViewById(R.id.frg_outlet_request_address_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A null lookup shows the dialog was removed from the fragment manager.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(NetworkDialogFragment.class.getName()));
        // The network field stays as empty text, so nothing was picked.
        assertEquals("", ((TextView) a.findViewById(R.id.frg_outlet_request_network)).getText().toString());
    }

    /** Delivery types picked in another request's edit that was left without cancel don't reach that request when this one is saved. */
    @Test
    public void savedRequestLeavesAnAbandonedEditsLinksOut() {
        Screens.mainDb("requestlinks");
        // A link row for another request, R2, left only in the _E working table, as an edit left
        // without cancel would leave it.
        MainDbProvider.execSQL("insert into tblOutletRequestActivityTypeDeliveryTypeLinks_E(RequestID, ActivityType, DeliveryType_ID, DLM, Status) values('R2', 1, 7, julianday('now'), 2)");
        // Starts an edit of request ID, which has no row in this database, so R2's working link is
        // the only other data present.
        DbRequestCreateOutlet.getRequest(ID, false, "1");
        DbRequestCreateOutlet.saveRequest();

        // Counts R2's rows in the main links table: the save must not carry the other request's
        // working links across.
        assertEquals(0, MainDbProvider.queryForLong("select count(*) from tblOutletRequestActivityTypeDeliveryTypeLinks where RequestID = 'R2'"));
    }

    @Test
    public void newRequestIsSavedWithCoordinatesAndListed() throws Exception {
        Screens.mainDb("newrequest");
        // Location permissions are granted before the GPS dialog is requested later in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainDbProvider.execSQL("insert into tblKLADR(KLADR_ID, KLADR_Name, Parent_ID, Level) values(5, ?, 0, 1)", "Park lane");
        RequestsListActivity list = Screens.open(RequestsListActivity.class, new Intent(LoginTestApp.getContext(), RequestsListActivity.class));
        list.findViewById(R.id.frg_task_list_add).performClick();
        // Starts the form from the exact intent the add button recorded.
        RequestCreationActivity a = Screens.open(RequestCreationActivity.class, shadowOf(list).getNextStartedActivity());
        // Finds the form fragment among the attached ones; if none matches, form stays null and
        // the later callback calls throw.
        RequestCreationFormFragment form = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof RequestCreationFormFragment)
                form = (RequestCreationFormFragment) f;
        // The id generated for the new request in the working table is read here for the photo
        // rows and the final query.
        String id = MainDbProvider.queryForString("select RequestID from tblOutletCreateRequest_E");
        // its photo, as the content screen leaves it in the working tables
        MainDbProvider.execSQL("insert into tblContent_E(ContentID, ContentName, Status, ReadyToUse) values(?, 'photo', 2, '1')", "C2");
        // Links photo C2 to the new request in the working tables, with the same entity type 13 as
        // the stored request's photo.
        MainDbProvider.execSQL("insert into tblContentByEntity_E(ContentID, EntityTypeId, EntityId, Status) values(?, 13, ?, 2)", "C2", id);
        MainDbProvider.execSQL("insert into tblContentFiles_E(ContentFileID, ContentID, ContentFileName, Status, ReadyToUse) values(?, ?, 'front.jpg', 2, '1')", "F2", "C2");
        ((EditText) a.findViewById(R.id.frg_outlet_request_fact_name)).setText("Corner kiosk");
        // what the address and network dialogs hand back
        form.onAddressSelected(5, "Park lane");
        // Calls the form's callbacks directly with address 5 seeded above and network 3, so
        // neither dialog is opened.
        form.onNetworkSelected(3, "City shops");
        Toolbar toolbar = a.findViewById(R.id.fragment_toolbar);
        // First save attempt, with latitude and longitude still unset.
        toolbar.getMenu().performIdentifierAction(103, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Nothing reaches the main table, and the latitude field below carries the required-field
        // error as its message.
        assertEquals("no coordinates: not saved", 0, MainDbProvider.queryForLong("select count(*) from tblOutletCreateRequest"));
        assertEquals(a.getString(R.string.label_required_field), ((TextView) a.findViewById(R.id.frg_outlet_request_latitude)).getError().toString());

        // from here the clock stands still: the GPS dialog's countdown and the two stacked screens would draw on and on
        toolbar.getMenu().performIdentifierAction(101, 0); // get coordinates
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The GPS dialog is found by the tag GPSListenerDialog once the looper has run.
        DialogFragment gps = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("GPSListenerDialog");
        // A fix at 50.45, 30.52, the same values the final query expects back.
        Location fix = new Location("gps");
        fix.setLatitude(50.45);
        fix.setLongitude(30.52);
        ((PLRequestObject) OutletGpsListenerDialog.class.getField("mRequest").get(gps)).onLocationObtained(fix);
        // Lets the form take up the delivered coordinates before the dialog is closed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        gps.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Second save, now with coordinates.
        toolbar.getMenu().performIdentifierAction(103, 0);

        // The three columns are joined with '|' in SQL, so one string compares name, latitude and
        // longitude together.
        assertEquals("Corner kiosk|50.45|30.52", MainDbProvider.queryForString("select OLTradingName || '|' || Latitude || '|' || Longitude from tblOutletCreateRequest where RequestID = ?", id));
        // A fresh list activity is built so it queries the database again; it is set up without
        // Screens.open, so the looper is idled once directly.
        RequestsListActivity reopened = Robolectric.buildActivity(RequestsListActivity.class, new Intent(LoginTestApp.getContext(), RequestsListActivity.class)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The saved request appears in the list under its new name.
        assertTrue(Screens.texts(reopened).contains("Corner kiosk"));
    }
}
