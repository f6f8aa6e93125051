package com.solroren.sw.directory;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.directory.sales_plans.SalePlanDetailListActivity;
import com.solroren.sw.SWE.directory.sales_plans.SalePlanDetailListFragment;
import com.solroren.sw.SWE.directory.sales_plans.SalesPlansListActivity;
import com.solroren.sw.SWE.directory.upl.UplActivity;
import com.solroren.sw.SWE.directory.warehouse.WarehouseActivity;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The directories the board opens (plain intents) list the rows of the main database. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryListsTest {

    @Before
    public void setUp() {
        Screens.mainDb("lists");
    }

    private static List<String> shown(Class<? extends android.app.Activity> cls) {
        return Screens.texts(Screens.open(cls, new Intent(LoginTestApp.getContext(), cls)));
    }

    @Test
    public void salesPlansListShowsActivePlans() {
        MainDbProvider.execSQL("insert into tblSalePlanProperties(SalePlan_Id, SalePlanShortName, SalePlanType, SalePlanPeriod, SalePlanByPackage, SalePlanByWeight, SalePlanByVolume, SalePlanByMoney, SalePlanDateFrom, SalePlanDateTo, Status) "
                + "values(?, ?, 1, '3', '1', 0, 0, '0', date('now', 'start of month'), date('now', 'start of month', '+1 month', '-1 day'), 2)", 5, "Autumn plan");
        List<String> texts = shown(SalesPlansListActivity.class);
        assertTrue(texts.toString(), texts.contains("Autumn plan"));
    }

    /** A plan opened from the list takes a search typed while its items are still loading, then shows its own items that match it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the shown items' scroll bars fade out; legacy graphics never ends the fade
    public void salePlanTakesASearchWhileItsItemsAreLoading() {
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, Status, SortOrder) values(?, ?, ?, 2, 1), (?, ?, ?, 2, 2)", 11, "Milk", "Milk", 12, "Milk shake", "Milk shake");
        // the plan's own item; its item in another status and the other plan's item stay out
        MainDbProvider.execSQL("insert into tblSalePlans(SalePlan_Id, Item_Id, Packages, Weight, Volume, Money, Status) values(?, ?, 3, 0, 0, 10, 2), (?, ?, 3, 0, 0, 10, 9), (?, ?, 3, 0, 0, 10, 2)", 6, 11, 6, 12, 7, 12);
        Intent detail = planOpened(6, "Dairy plan");

        // the plan's items: their load held back while the search is typed
        org.robolectric.android.util.concurrent.PausedExecutorService load = heldLoads();
        androidx.fragment.app.FragmentActivity items = org.robolectric.Robolectric.buildActivity(SalePlanDetailListActivity.class, detail).setup().get();
        SalePlanDetailListFragment plan = (SalePlanDetailListFragment) items.getSupportFragmentManager().findFragmentById(com.solroren.sw.SWE.R.id.activity_frame_layout);
        plan.onSearchChanged("Milk");
        assertTrue(plan.isResumed());
        load.runAll();
        Screens.idle();
        List<String> texts = Screens.texts(items);
        assertTrue(texts.toString(), texts.contains("Milk") && !texts.contains("Milk shake"));
    }

    /** A plan's items shown with their summary, then the screen re-created (a rotation): the items load again beside the summary kept from before, and show. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the shown items' scroll bars fade out; legacy graphics never ends the fade
    public void salePlanShowsItsItemsAgainAfterRecreation() {
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, Status, SortOrder) values(?, ?, ?, 2, 1)", 21, "Rye bread", "Rye bread");
        MainDbProvider.execSQL("insert into tblSalePlans(SalePlan_Id, Item_Id, Packages, Weight, Volume, Money, Status) values(?, ?, 4, 0, 0, 12, 2)", 8, 21);
        Intent detail = planOpened(8, "Bakery plan");

        // each load of the plan's items runs off the main thread, as the app runs it
        org.robolectric.android.util.concurrent.PausedExecutorService load = heldLoads();
        org.robolectric.android.controller.ActivityController<SalePlanDetailListActivity> items = org.robolectric.Robolectric.buildActivity(SalePlanDetailListActivity.class, detail).setup();
        load.runAll();
        Screens.idle();
        assertTrue(Screens.texts(items.get()).toString(), Screens.texts(items.get()).contains("Rye bread"));

        items.recreate();
        Screens.idle();
        load.runAll();
        Screens.idle();
        List<String> texts = Screens.texts(items.get());
        assertTrue(texts.toString(), texts.contains("Rye bread"));
    }

    /** A plan opened, then left (the home button) while its items still load: they finish loading, and show when the plan is back. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the shown items' scroll bars fade out; legacy graphics never ends the fade
    public void salePlanShowsItsItemsWhenBackAfterItWasLeftWhileLoading() {
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, Status, SortOrder) values(?, ?, ?, 2, 1)", 31, "Apple juice", "Apple juice");
        MainDbProvider.execSQL("insert into tblSalePlans(SalePlan_Id, Item_Id, Packages, Weight, Volume, Money, Status) values(?, ?, 5, 0, 0, 15, 2)", 9, 31);
        Intent detail = planOpened(9, "Drinks plan");

        // the plan's items: their load held back while the screen is left
        org.robolectric.android.util.concurrent.PausedExecutorService load = heldLoads();
        org.robolectric.android.controller.ActivityController<SalePlanDetailListActivity> items = org.robolectric.Robolectric.buildActivity(SalePlanDetailListActivity.class, detail).setup();
        items.pause().stop();
        load.runAll();
        Screens.idle();

        items.restart().resume();
        Screens.idle();
        List<String> texts = Screens.texts(items.get());
        assertTrue(texts.toString(), texts.contains("Apple juice"));
    }

    @Test
    public void uplDirectoryShowsTodaysListsUnderTheirType() {
        MainDbProvider.execSQL("insert into tblGlobalLookup(LKey, LValue, TableName, FieldName, Status) values(?, ?, 'tblUPLProperties', 'Type', 2)", "0", "Must stock list");
        MainDbProvider.execSQL("insert into tblUPLProperties(upl_id, type, ObjectType, UPLShortName, UPLName, Begin_time, End_time, Status) values(?, ?, 1, ?, ?, date('now', '-1 day'), date('now', '+1 day'), 2)",
                7, "0", "Core SKU", "Core SKU list");
        List<String> texts = shown(UplActivity.class);
        assertTrue(texts.toString(), texts.contains("Must stock list"));
    }

    @Test
    public void warehouseShowsProductStocks() {
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, prefValue) values(?, ?)", 52, "0");
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, IsConcurrent, SortOrder) values(?, ?, ?, 0, 1)", 11, "Milk 1 l", "Milk");
        MainDbProvider.execSQL("insert into tblWarehouses(w_id, W_ShortName, StockOrder, VAN, cust_id) values(?, ?, 0, '0', 1)", "W1", "Main store");
        MainDbProvider.execSQL("insert into tblProductStocks(W_Id, Product_Id, Stock) values(?, ?, ?)", "W1", 11, 7);
        List<String> texts = shown(WarehouseActivity.class);
        assertTrue(texts.toString(), texts.contains("Milk"));
        assertTrue(texts.toString(), texts.contains("7"));
    }

    /** The plan of the id, of this month, as the sync delivers it, opened from the plans list: the intent that starts its items' screen. */
    private static Intent planOpened(int planId, String name) {
        MainDbProvider.execSQL("insert into tblSalePlanProperties(SalePlan_Id, SalePlanName, SalePlanShortName, SalePlanType, SalePlanPeriod, SalePlanByPackage, SalePlanByWeight, SalePlanByVolume, SalePlanByMoney, SalePlanDateFrom, SalePlanDateTo, Status) "
                + "values(?, ?, ?, 2, '1', '1', 0, 0, '1', date('now', 'start of month'), date('now', 'start of month', '+1 month', '-1 day'), 2)", planId, name, name);
        android.app.Activity plans = Screens.open(SalesPlansListActivity.class, new Intent(LoginTestApp.getContext(), SalesPlansListActivity.class));
        android.widget.ListView list = com.solroren.sw.ordering.Visit.find(plans.getWindow().getDecorView(), android.widget.ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return org.robolectric.Shadows.shadowOf(plans).getNextStartedActivity();
    }

    /** Each load of a plan's items, which the app runs off the main thread, held back until the test runs it. */
    private static org.robolectric.android.util.concurrent.PausedExecutorService heldLoads() {
        org.robolectric.android.util.concurrent.PausedExecutorService load = new org.robolectric.android.util.concurrent.PausedExecutorService();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(load);
        return load;
    }
}
