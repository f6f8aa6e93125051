/*
 * Drives the directories screens over a main database that each test prepares through
 * Screens.mainDb and fills with MainDbProvider.execSQL. The board test adds two profile rows for
 * the start page's Directories content, expects both to be listed, and expects the first to open
 * PriceListActivity. The price tests add a pay form, a product with 20 percent VAT and its price,
 * then open PriceListActivity and read the shown texts. The last test also selects an order type
 * whose only pay form is a pre-order one and presses the drawer's reset button.
 */
package com.solroren.sw.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.DirectoriesBoardActivity;
import com.solroren.sw.SWE.directory.price_lists.PriceListActivity;
import com.solroren.sw.SWE.directory.price_lists.PriceListFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The directories tile's board lists the profile's directories and opens the chosen one; the price list shows the prices. */
@RunWith(RobolectricTestRunner.class)
public class DirectoriesBoardTest {

    @Test
    public void boardListsProfileDirectoriesAndOpensThePriceList() {
        Screens.mainDb("dirs");
        // One row per directory under StartPage, Content, Directories, with its name and
        // DetailOrder bound as parameters.
        String sql = "insert into tblMobileModuleUserProfilesScreenDetails(Group1Name, Group2Name, Group3Name, DetailName, Value, DetailOrder) values('StartPage', 'Content', 'Directories', ?, '1', ?)";
        MainDbProvider.execSQL(sql, "PriceLists", 1);
        MainDbProvider.execSQL(sql, "Warehouses", 2);
        DirectoriesBoardActivity board = Screens.open(DirectoriesBoardActivity.class, new Intent(LoginTestApp.getContext(), DirectoriesBoardActivity.class));
        ListView list = board.findViewById(R.id.frg_directories_dictionary_list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Screens.texts(board).contains(board.getString(R.string.label_price_lists_title)));

        // Row 0 is expected to be PriceLists, the directory with DetailOrder 1, so the click
        // starts PriceListActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(PriceListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void priceListShowsProductPricesWithVat() {
        Screens.mainDb("prices");
        // Pay form 1, "Base", is a base, non-pre-order form of order type 1, which the price list
        // uses.
        MainDbProvider.execSQL("insert into tblPayForms(PayForm_id, PayFormName, Cust_id, status, IsPreOrder, LockedByHistory, IsBasePayment, IsRecommended, OrderType) values(?, ?, 1, 2, 0, 0, 1, 0, 1)", 1, "Base");
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, VAT, SortOrder) values(?, ?, ?, 20, 1)", 10, "Cola 0.5 l", "Cola");
        // The product's net price on pay form 1 is 5.0.
        MainDbProvider.execSQL("insert into tblPriceList(Payform_Id, Product_id, Price) values(?, ?, ?)", 1, 10, 5.0);
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, prefValue) values(?, ?)", 52, "0");
        PriceListActivity prices = Screens.open(PriceListActivity.class, new Intent(LoginTestApp.getContext(), PriceListActivity.class));
        java.util.List<String> texts = Screens.texts(prices);
        assertTrue(texts.toString(), texts.contains("Cola"));
        // With VAT 20 the shown price is 5.0 × 1.2 = 6.0, so some text starting with "6" is
        // expected, whatever its decimal format.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("6")));
    }

    /** An order type whose only pay form is a pre-order one leaves the price lists' filter empty; the filters' reset then goes back to the first price list. */
    @Test
    public void resetAfterAnOrderTypeWithoutPriceListsShowsThePricesAgain() throws Exception {
        Screens.mainDb("pricesreset");
        MainDbProvider.execSQL("insert into tblOrderTypes(OrderType, OrderTypeName, IsReturn) values(1, ?, 0), (2, ?, 0)", "Sale", "Pre-order");
        // Pay form 2 is marked IsPreOrder and belongs to order type 2; the only price row is on
        // pay form 1.
        MainDbProvider.execSQL("insert into tblPayForms(PayForm_id, PayFormName, Cust_id, status, IsPreOrder, LockedByHistory, IsBasePayment, IsRecommended, OrderType)"
                + " values(?, ?, 1, 2, 0, 0, 1, 0, 1), (?, ?, 1, 2, 1, 0, 1, 0, 2)", 1, "Base", 2, "Pre-order base");
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, VAT, SortOrder) values(?, ?, ?, 20, 1)", 10, "Cola 0.5 l", "Cola");
        MainDbProvider.execSQL("insert into tblPriceList(Payform_Id, Product_id, Price) values(?, ?, ?)", 1, 10, 5.0);
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, prefValue) values(?, ?)", 52, "0");
        PriceListActivity prices = Screens.open(PriceListActivity.class, new Intent(LoginTestApp.getContext(), PriceListActivity.class));
        PriceListFragment list = (PriceListFragment) prices.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The filter at position 1 of the fragment's filters, used here as the order type filter.
        Filter orderType = Visit.filter(list, 1);
        orderType.setFilterValue(new ListItemValueModel(2, "", "Pre-order")); // as the order type's list leaves it when "Pre-order" is tapped
        // Applies the choice the way a tap would; since order type 2 has only a pre-order pay
        // form, the price list filter is left with nothing to offer.
        list.onFilterSelected(orderType);
        Screens.idle();

        // Reset is expected to return the price list filter to the first pay form, "Base", so Cola
        // shows again.
        prices.findViewById(R.id.widget_richlistview_drawer_reset_button).performClick();
        Screens.idle();
        java.util.List<String> texts = Screens.texts(prices);
        assertTrue(texts.toString(), texts.contains("Cola"));
        // The filter at position 2 holds the chosen price list, read through its filterValue.
        assertEquals("Base", ((ListItemValueModel) Visit.<Filter>filter(list, 2).getFilterValue()).filterValue);
    }
}
