package com.solroren.sw.visit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The outlet card's Documents page, its tab tapped, lists the outlet's saved documents. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone: the card's tabs, two document rows and its buttons fit on one screen
public class OutletCardDocumentsListedTest {

    @Test
    public void documentsPageListsTheOutletsOrders() throws Exception {
        String page = documentsPage("card_documents");
        assertTrue(page, page.contains("9001") && page.contains("9002") && page.contains("25.00"));
    }

    /** A document whose status has no highlight colour is listed. */
    @Test
    public void documentWithAnUncolouredStatusIsListed() throws Exception {
        String page = documentsPage("card_documents_status",
                "insert into tblDenials(Denial_id, DenialName, StatusHighlightColor) values(1, 'Delivered', '')",
                "insert into tblOutletOrderHDenial(OrderNo, Denial_id) values(9001, 1)");
        assertTrue(page, page.contains("9001"));
    }

    /** The card's Documents page for the outlet's two saved orders and the rows given. */
    private static String documentsPage(String db, String... rows) throws Exception {
        Outlets.todaysRoute(db);
        MainDbProvider.execSQL("insert into tblMMUProfilesTabVisibility(DetailID, Value) values(2, '1')"); // the Documents tab
        Visit.card();
        Visit.orderRefs();
        Visit.savedOrder(9001);
        Visit.savedOrder(9002);
        for (String row : rows)
            MainDbProvider.execSQL(row);
        OutletsActivity outlets = Outlets.outletsList();
        shadowOf(Outlets.list(outlets)).performItemClick(0);
        Outlets.idle();

        TabLayout tabs = outlets.findViewById(R.id.act_outlets_info_tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (outlets.getString(R.string.label_outlet_menu_documents_full).contentEquals(tabs.getTabAt(i).getText()))
                tabs.getTabAt(i).view.performClick();
        Outlets.idle();

        return Outlets.texts(outlets.findViewById(R.id.documents_list));
    }
}
