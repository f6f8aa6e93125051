/*
 * Drives a warehouse request from start to end. The test seeds two warehouses, two products
 * stocked in one of them, and two status lookups, opens the main board's Warehouse entry, and
 * builds the request screen from the intent its add button starts. Quantities go in through each
 * row's number pad. The done action is tried first with no status, when nothing may be stored, and
 * again after a status is picked, when the header and lines are checked. A warehouse document tied
 * to the request is then inserted directly and opened in the detail screen, which must show both
 * warehouses and both lines.
 */
package com.solroren.sw.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentListModel;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.van_selling.CreateRequestActivity;
import com.solroren.sw.SWE.van_selling.DocumentDetailActivity;
import com.solroren.sw.SWE.van_selling.VanSelling;
import com.solroren.sw.SWE.van_selling.db.DbDocuments;
import com.solroren.sw.SWE.van_selling.db.DocumentsFilterStateHolder;
import com.solroren.sw.SWE.van_selling.db.DbRequests;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.presentations.MainBoard;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A request to the warehouse for two products, from the main board's Warehouse menu and its requests page's add button: refused
 * while it has no status, then saved with its lines and listed among the requests; the warehouse's document made from it
 * opened with its warehouses and lines.
 */
@RunWith(RobolectricTestRunner.class)
public class VanSellingRequestSavedTest {

    @Test
    public void requestWithTwoProductsIsSavedAndListed() {
        Screens.mainDb("van");
        // W1 has VAN 0 and V1 has VAN 1; the saved header later pairs them as W_id W1 and W_id_VAN
        // V1.
        MainDbProvider.execSQL("insert into tblWarehouses(w_id, W_ShortName, W_LongName, VAN, Priority, cust_id) values('W1', ?, ?, 0, 1, 1), ('V1', ?, ?, 1, 1, 1)",
                "Central", "Central", "Van 1", "Van 1");
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, IsConcurrent, IsProductWeight, SortOrder) values(10, ?, ?, 0, 0, 1), (11, ?, ?, 0, 0, 2)",
                "Cola 0.5 l", "Cola", "Water 1 l", "Water");
        // Stock exists only in W1: 50 of product 10 and 40 of product 11.
        MainDbProvider.execSQL("insert into tblProductStocks(W_Id, Product_Id, Stock) values('W1', 10, 50), ('W1', 11, 40)");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, prefValue) values(52, '0')");
        // Two lookup rows for the request header's Status; the stored header later reads Status 1.
        MainDbProvider.execSQL("insert into tblGlobalLookup(LValue, LKey, TableName, FieldName) values(?, '1', 'tblWarehouseOrderRequestH', 'Status'), (?, '2', 'tblWarehouseOrderRequestH', 'Status')",
                "New", "Draft");

        // the Warehouse entry of the main board's menu, and its requests page's add button
        MainBoard.entries("Warehouse");
        MainBoardActivity board = MainBoard.open();
        assertTrue(MainBoard.menu(board, R.string.label_van_selling_warehouse) instanceof VanSelling);
        ((FloatingActionsMenu) board.findViewById(R.id.frg_van_selling_request_menu)).expand();
        board.findViewById(R.id.frg_van_selling_request_add).performClick();
        // Robolectric records a started activity without launching it, so the intent is taken from
        // the board's shadow and the request screen is built from it by hand after the board
        // finishes.
        Intent intent = shadowOf(board).getNextStartedActivity();
        board.finish();
        Screens.idle();
        CreateRequestActivity a = Robolectric.buildActivity(CreateRequestActivity.class, intent).setup().get();
        Screens.idle();
        ListView products = a.findViewById(R.id.frg_document_detail_list_view);
        assertEquals(2, products.getAdapter().getCount());
        // Rows 0 and 1 get 3 and 5, checked later as products 10 and 11.
        enterQuantity(a, 0, 3);
        enterQuantity(a, 1, 5);

        Toolbar toolbar = a.findViewById(R.id.fragment_toolbar);
        // Done is pressed while the status spinner has no choice.
        toolbar.getMenu().performIdentifierAction(R.id.van_selling_menu_action_bar_done, 0);
        Screens.idle();
        assertEquals("no status: not saved", 0, MainDbProvider.queryForLong("select count(*) from tblWarehouseOrderRequestH"));

        ((StyledSpinner) a.findViewById(R.id.frg_document_detail_spinner_status)).setSelection(1);
        Screens.idle();
        toolbar.getMenu().performIdentifierAction(R.id.van_selling_menu_action_bar_done, 0);

        // Status and both warehouse ids are joined into one string, so a single query checks all
        // three.
        assertEquals("1|W1|V1", MainDbProvider.queryForString("select Status || '|' || W_id || '|' || W_id_VAN from tblWarehouseOrderRequestH"));
        // The subquery orders lines by Product_Id so group_concat's order is fixed; Qty reads 3.0
        // and 5.0, so it comes back as a real value.
        assertEquals("10:3.0,11:5.0", MainDbProvider.queryForString("select group_concat(Product_Id || ':' || Qty) from (select * from tblWarehouseOrderRequestD order by Product_Id)"));
        // A default filter holder lists exactly the one saved request.
        assertEquals(1, DbRequests.getRequestsList(new com.solroren.sw.SWE.van_selling.db.RequestsFilterStateHolder()).getItems().size());

        // the warehouse's document made from the request, as the sync delivers it, opened as the documents page opens it
        MainDbProvider.execSQL("insert into tblGlobalLookup(LValue, LKey, TableName, FieldName) values(?, '1', 'tblWarehouseOrderH', 'OrderType')", "Stock delivery");
        // The insert-select copies WRequestId from the saved header, tying document 500 to the
        // request. OrderType 1 matches the lookup row just added, and julianday('now',
        // 'localtime') dates it today.
        MainDbProvider.execSQL("insert into tblWarehouseOrderH(WOrderId, OrderNo, OrderDate, OrderType, W_id_VAN, Comment, W_Id, WRequestId) "
                + "select 500, 77, julianday('now', 'localtime'), 1, 'V1', ?, 'W1', WRequestId from tblWarehouseOrderRequestH", "Loaded in the morning");
        MainDbProvider.execSQL("insert into tblWarehouseOrderD(WOrderId, Product_Id, Qty) values(500, 10, 3), (500, 11, 5)");
        DocumentListModel document = DbDocuments.getDocumentsList(new DocumentsFilterStateHolder()).getItems().get(0);
        // The cast stores KEY_TYPE as a short extra rather than an int; the id and document type
        // come from the listed document.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), DocumentDetailActivity.class)
                .putExtra("KEY_ID", document.documentId)
                .putExtra("KEY_TYPE", (short) 2)
                .putExtra("EXTRAS_DOCUMENT_TYPE", document.documentType);
        DocumentDetailActivity d = Robolectric.buildActivity(DocumentDetailActivity.class, detail).setup().get();
        Screens.idle();
        // The spinners show the warehouses' names, Central for W1 and Van 1 for V1.
        assertEquals("Central", ((StyledSpinner) d.findViewById(R.id.frg_document_detail_spinner_warehouse)).getText().toString());
        assertEquals("Van 1", ((StyledSpinner) d.findViewById(R.id.frg_document_detail_spinner_VAN_warehouse)).getText().toString());
        assertEquals(2, ((ListView) d.findViewById(R.id.frg_document_detail_list_view)).getAdapter().getCount());
    }

    /** Taps the row's quantity button and types the digit on the number pad. */
    private static void enterQuantity(CreateRequestActivity a, int row, int digit) {
        ListView products = a.findViewById(R.id.frg_document_detail_list_view);
        // getChildAt counts laid-out rows, so the row must be on screen.
        View button = products.getChildAt(row).findViewById(R.id.item_van_selling_request_ordered_products_row_button);
        button.performClick();
        Screens.idle();
        // The number pad is taken to be the most recently shown popup window.
        View numPad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(numPad);
        // The digit's button id is looked up by name at run time; a digit with no matching id
        // yields 0 and no view.
        numPad.findViewById(a.getResources().getIdentifier("numpad_button_" + digit, "id", a.getPackageName())).performClick();
        // Enter confirms the typed digit as the row's quantity.
        numPad.findViewById(R.id.numpad_button_enter).performClick();
        Screens.idle();
    }
}
