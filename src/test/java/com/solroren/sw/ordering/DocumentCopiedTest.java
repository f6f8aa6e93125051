package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Ordering on today's visit with user option CopyDoc on: the document page's menu item "Copy" lists the outlet's
 * documents, and the order picked there, yesterday's, is copied into the visit's new order. The visit screen reopened on a saved visit keeps
 * the visit's type on its visit page, whose comment dialog copies a template over a longer selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp")
public class DocumentCopiedTest {

    @Test
    public void previousOrderIsCopied() throws Exception {
        copy(false);
    }

    /** With promo on (preference 568), the order's header promo is copied too, under the new order. */
    @Test
    public void previousOrderIsCopiedWithPromo() throws Exception {
        copy(true);
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblOutletOrderDPromo_E p join tblOutletOrderH h on h.OrderNo = p.OrderNo"
                + " where h.OLCard_Id = ? and h.Edit = 1 and p.Product_Id = -1 and p.PromoActivities_ID = 7", Visit.OLCARD_ID));
    }

    /** The visit page of a reopened visit keeps the visit type stored with it. */
    @Test
    public void reopenedVisitKeepsItsType() throws Exception {
        Visit.active("visittype");
        Visit.orderingRoute("visittype");
        Visit.visitPageRefs();
        MainDbProvider.execSQL("insert into tblMMVisitTypes(VisitTypeID, IsMain, VisitTypeName, GpsTaking) values(4, 0, ?, '0')", "Audit");
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values('VisitTypeChoice', '4')");
        Visit.card();
        MainDbProvider.execSQL("update tblOutletCardH set Edit = 0, OLCardType = 4 where OLCard_Id = ?", Visit.OLCARD_ID);

        lastVisit(eTransactions.eVisit);
        assertEquals(4, MainDbProvider.queryForInt("select min(OLCardType) from tblOutletCardH where OLCard_Id = ?", Visit.OLCARD_ID));
    }

    /** On the visit page, a comment template copied over a selection longer than the template replaces it. */
    @Test
    public void templateReplacesALongerSelection() throws Exception {
        Visit.active("commenttemplate");
        Visit.orderingRoute("commenttemplate");
        Visit.visitPageRefs();
        MainDbProvider.execSQL("insert into tblCommentTemplates(ID, Content, Status, Cust_Id) values('1', 'Ok', 2, ?)", Visit.CUST_ID);
        Visit.card();
        MainDbProvider.execSQL("update tblOutletCardH set Edit = 0, Comments = '' where OLCard_Id = ?", Visit.OLCARD_ID);

        Activity visit = lastVisit(eTransactions.eVisit);
        visit.findViewById(R.id.act_visit_pref_comment).findViewById(R.id.widget_property_comment_area).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.widget.EditText edit = dialog.findViewById(R.id.dialog_comment_edittext);
        edit.setText("Closed for lunch");
        edit.selectAll();
        dialog.findViewById(R.id.dialog_comment_copy).performClick();
        assertEquals("Ok", edit.getText().toString());
    }

    /** The document page's menu, closed by a touch outside it, opens again on the next tap of the menu button. */
    @Test
    public void menuOpensAgainAfterATouchOutsideIt() throws Exception {
        Visit.active("menuoutside");
        Visit.orderingRoute("menuoutside");
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values(?, '1')", "CopyDoc");
        Visit.visitPageRefs();
        Visit.card();
        MainDbProvider.execSQL("update tblOutletCardH set Edit = 0 where OLCard_Id = ?", Visit.OLCARD_ID);
        MainDbProvider.execSQL("update tblOutlets set DeliveryDelay = 0");

        Activity visit = lastVisit(eTransactions.eOrdering);
        View button = visit.findViewById(R.id.visit_flipper).findViewById(R.id.sw_actionbar_v5_menu_button);
        button.performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        long now = SystemClock.uptimeMillis();
        menu.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(menu.isShowing());
        button.performClick();
        assertTrue("the menu opens only on a second tap", menu.isShowing());
    }

    /** The visit screen on the outlet's last visit, as the outlet list starts it for the transaction. */
    private static Activity lastVisit(eTransactions transaction) throws Exception {
        return Visit.start(new Intent(RuntimeEnvironment.getApplication(), VisitFlipperActivity.class)
                .putExtra("createNewVisit", false).putExtra("visitType", transaction.getId())
                .putExtra("visitRouteId", com.solroren.sw.visit.Outlets.ROUTE_ID).putExtra("visitOutletId", Visit.OL_ID));
    }

    private static void copy(boolean promo) throws Exception {
        Visit.active("copydoc");
        Visit.orderingRoute("copydoc");
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values(?, '1')", "CopyDoc");
        Visit.visitPageRefs();
        // yesterday's visit 99 with its order 9000; today's visit 100, saved without an order
        Visit.card();
        Visit.savedOrder(9000);
        if (promo) {
            com.solroren.sw.corelib.db.binders.Preferences.getObj().B_INBEV_PROMO_ACTIVATED.set(true);
            MainDbProvider.execSQL("update tblCustomers set pref_568 = 1");
            MainDbProvider.execSQL("insert into tblOutletOrderHPromo(OrderNo, ActivationOrder, ActionType, PromoActivities_ID, Protected, Edit) values(9000, 1, 1, 7, 0, 0)");
            MainDbProvider.execSQL("create table tmpProductPromoDiscounts(Product_Id int not null primary key)"); // the promo engine's, left by an earlier order page
        }
        MainDbProvider.execSQL("update tblOutletCardH set OLCard_Id = 99, OLCardDate = OLCardDate - 1, BeginTime = BeginTime - 1, EndTime = EndTime - 1");
        MainDbProvider.execSQL("update tblOutletOrderH set OLCard_Id = 99");
        Visit.card();
        MainDbProvider.execSQL("update tblOutletCardH set Edit = 0 where OLCard_Id = ?", Visit.OLCARD_ID);

        // ordering on the outlet's last visit, as the outlet list starts it: the document page opens
        Activity visit = lastVisit(eTransactions.eOrdering);
        Visit.menu(visit, R.string.label_copy);

        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ExpandableListView documents = dialog.findViewById(R.id.id_documents_expandable);
        for (int i = 0; i < documents.getChildCount(); i++)
            if (Visit.withText(documents.getChildAt(i), "9000") != null)
                documents.getChildAt(i).findViewById(R.id.documents_radio_button_area).performClick();
        dialog.findViewById(R.id.btn_visit_details_copy).performClick();
        Visit.idle();
        assertEquals(10, MainDbProvider.queryForInt("select d.Product_qty from tblOutletOrderD d join tblOutletOrderH h on h.OrderNo = d.OrderNo"
                + " where h.OLCard_Id = ? and h.Edit = 1 and d.Edit = 1 and d.Product_Id = ?", Visit.OLCARD_ID, Visit.PRODUCT_ID));
    }
}
