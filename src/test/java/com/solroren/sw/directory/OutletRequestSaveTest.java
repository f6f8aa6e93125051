package com.solroren.sw.directory;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new-outlet request not yet sent, opened for editing as the unprocessed requests list opens it, renamed and saved. */
@RunWith(RobolectricTestRunner.class)
public class OutletRequestSaveTest {
    private static final String ID = "{0A1B2C3D-0000-4000-8000-000000000001}";

    @Test
    public void editedRequestIsSaved() {
        Screens.mainDb("request");
        MainDbProvider.execSQL("insert into tblOutletCreateRequest(RequestID, CreationDate, OrgStructureID, OL_id, OLTradingName, OLDeliveryAddress, KLADR_ID, Network_ID, Latitude, Longitude, "
                + "OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, Status, SyncStatus) values(?, julianday('now', 'localtime', '-1 day'), '1', 0, ?, ?, 5, 3, 50.45, 30.52, 0, 0, 0, 0, 0, 9)", ID, "New kiosk", "5 Park lane");
        MainDbProvider.execSQL("insert into tblKLADR(KLADR_ID, KLADR_Name, Parent_ID, Level) values(5, ?, 0, 1)", "Park lane");
        // its photo (content entity type 13: outlet creation request)
        MainDbProvider.execSQL("insert into tblContent(ContentID, ContentName, Status, ReadyToUse) values(?, 'photo', 2, '1')", "C1");
        MainDbProvider.execSQL("insert into tblContentByEntity(ContentID, EntityTypeId, EntityId, Status) values(?, 13, ?, 2)", "C1", ID);
        MainDbProvider.execSQL("insert into tblContentFiles(ContentFileID, ContentID, ContentFileName, Status, ReadyToUse) values(?, ?, 'front.jpg', 2, '1')", "F1", "C1");
        // as UnprocessedRequestsListFragment.getRequestFormIntent builds it for editing
        Intent intent = new Intent(LoginTestApp.getContext(), RequestCreationActivity.class)
                .putExtra("BUNDLE_KEY_REQUEST_ID", ID)
                .putExtra("BUNDLE_KEY_REQUEST_TYPE", ERequestType.OutletCreation.getId())
                .putExtra("BUNDLE_KEY_OUTLET_ID", 0L)
                .putExtra("BUNDLE_KEY_VIEW_MODE", false);
        RequestCreationActivity a = Screens.open(RequestCreationActivity.class, intent);
        EditText name = a.findViewById(R.id.frg_outlet_request_fact_name);
        assertEquals("New kiosk", name.getText().toString());
        name.setText("Corner kiosk");
        ((Toolbar) a.findViewById(R.id.fragment_toolbar)).getMenu().performIdentifierAction(103, 0);

        assertEquals("Corner kiosk", MainDbProvider.queryForString("select OLTradingName from tblOutletCreateRequest where RequestID = ?", ID));
    }
}
