package com.solroren.sw.ordering;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.login.LoginTestApp;

import org.robolectric.Robolectric;

import java.time.Duration;

/** The rows an open visit stands on (outlet 7, customer 3, visit card 100 in edit, its times as julian days as the visit start writes them), and a screen started like Start.open. */
public final class Visit {
    public static final long OL_ID = 7, CUST_ID = 3, OLCARD_ID = 100, PAYFORM_ID = 11, W_ID = 5, PRODUCT_ID = 21;

    public static void open(String db) {
        java.io.File file = LoginTestApp.createMainDb(db);
        active(db); // as the login does: the settings' active database is the one opened
        MainDbProvider.setActive(file);
        MainDbProvider.execSQL("insert into tblCustomers(Cust_Id, Cust_Name) values(?, ?)", CUST_ID, "Main customer");
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress) values(?, ?, ?, ?, ?)",
                OL_ID, CUST_ID, "Corner shop", "Corner shop", "1 Main st");
        card();
    }

    /** The outlet's visit card 100, in edit, as the visit start writes it. */
    public static void card() {
        MainDbProvider.execSQL("insert into tblOutletCardH(OLCard_Id, Edit, OL_Id, Cust_Id, OLCardDate, BeginTime, EndTime, QuickOrder, Draft, Inaccessible, OLCardType, OrgStructureID)"
                + " values(?, 1, ?, ?, julianday('now', 'localtime'), julianday('now', 'localtime'), julianday('now', 'localtime'), 0, 0, 0, 0, '1')", OLCARD_ID, OL_ID, CUST_ID);
    }

    /** As the login does: the database is the settings' active one, which the old data layer opens too. */
    public static void active(String db) {
        com.solroren.dbProviders.settings.databases.DbDescr descr = new com.solroren.dbProviders.settings.databases.DbDescr();
        descr.name = db;
        descr.displayName = "Main customer";
        descr.userName = "Tester";
        descr.readyToUse = true;
        com.solroren.dbProviders.SettingsDb.getDbList().replace(descr);
        com.solroren.dbProviders.SettingsDb.getDbList().setActive(db);
        // as the login does for the database it opens: no preference values cached from another database
        com.solroren.sw.corelib.db.binders.Preferences.reset();
        com.solroren.sw.corelib.db.binders.UserPrefs.reset();
    }

    /** A sale document type with its cash pay form and warehouse for the visit's customer, and one product priced in it. */
    public static void orderRefs() {
        MainDbProvider.execSQL("update tblOutlets set OLDirector = ?, OLDeliveryAddress = ?, ReturnOrderOnly = 0 where OL_Id = ?", "J. Smith", "1 Main st", OL_ID);
        // the user's order number range, as the server's counters keep it in both user tables
        MainDbProvider.execSQL("update tblMobileModuleUser set OrderNoMinValue = 1000, OrderNoMaxValue = 9999, OrderNoCurrentValue = 1000");
        MainDbProvider.execSQL("insert into tmpMobileModuleUser(OrderNoMinValue, OrderNoCurrentValue, OrderNoMaxValue) values(1000, 1000, 9999)");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(350, 0), (364, 0)"); // short product names; customers not by warehouse
        MainDbProvider.execSQL("insert into tblCurrencies(CurrencyID, CurrencyShortName, CurrencyName) values(1, ?, ?)", "EUR", "Euro");
        MainDbProvider.execSQL("insert into tblCountry(CurrencyID) values(1)");
        MainDbProvider.execSQL("insert into tblOrderTypes(OrderType, OrderTypeName, IsReturn) values(1, ?, 0)", "Sale");
        MainDbProvider.execSQL("insert into tblPayForms(PayForm_Id, Cust_id, OrderType, IsPreOrder, LockedByHistory, IsBasePayment, IsRecommended, PayFormName, status, VatCalcMode, PayFormType, PricePrecision)"
                + " values(?, ?, 1, 0, 0, 1, 0, ?, 2, 2, 1, 2)", PAYFORM_ID, CUST_ID, "Cash");
        MainDbProvider.execSQL("insert into tblPayFormTypes(PayFormType, PayFormTypeName) values(1, ?)", "Cash");
        MainDbProvider.execSQL("insert into tblWarehouses(W_Id, Cust_Id, W_ShortName, Priority) values(?, ?, ?, 1)", W_ID, CUST_ID, "Main");
        MainDbProvider.execSQL("insert into tblWarehouseRelations(W_Id, OrderType) values(?, 1)", W_ID);
        MainDbProvider.execSQL("insert into tblUnits(UNIT_Id, UNIT_Name) values(1, ?)", "btl");
        MainDbProvider.execSQL("insert into tblProductCategory(ProdCategory_Id, ProdCategoryName, ProdCategoryShortName, Status, IsConcurrent) values(1, ?, ?, 2, 0)", "Drinks", "Drinks");
        MainDbProvider.execSQL("insert into tblProductGroups(ProdGroup_ID, ProdCategory_Id, ProdGroupName, ProdGroupShortName, Status, IsConcurrent) values(1, 1, ?, ?, 2, 0)", "Soft", "Soft");
        MainDbProvider.execSQL("insert into tblProductTypes(ProductType_id, ProdGroup_ID, ProdTypeName, ProductTypeShortName, Status) values(1, 1, ?, ?, 2)", "Lemonade", "Lemonade");
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, ProductCode, IsBonuse, IsConcurrent, IsProductWeight, Status, Package_qty,"
                + " ProdCategory_Id, ProdGroup_Id, ProductType_Id, VAT, Unit_Id) values(?, ?, ?, ?, 0, 0, 0, 2, 1, 1, 1, 1, 0, 1)", PRODUCT_ID, "Lemonade 0.5", "Lemonade", "L05");
        MainDbProvider.execSQL("insert into tblCustomersActTypesLinks(Cust_id, ActivityType) values(?, 1)", CUST_ID);
        MainDbProvider.execSQL("insert into tblProductsActTypesLinks(Product_Id, ActivityType) values(?, 1)", PRODUCT_ID);
        MainDbProvider.execSQL("insert into tblPriceList(PayForm_Id, Product_Id, Price) values(?, ?, 2.5)", PAYFORM_ID, PRODUCT_ID);
    }

    /**
     * What the old visit screen's visit and document pages read, as a sync delivers it: outlet licences off, the visit
     * page's availability reasons, a warehouse without stock accounting (its quantities are not NULL) and the order's units.
     */
    public static void visitPageRefs() {
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(126, 0), (127, 0)");
        MainDbProvider.execSQL("insert into tblInaccessibilityReasons(Reason_Id, Reason, Status) values(0, ?, 2), (1, ?, 2)", "Outlet is open", "Outlet is closed");
        MainDbProvider.execSQL("update tblWarehouses set StockAccounting = '0', StockNegative = '0'");
        MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue, Status) values('tblOutletOrderH', 'ConsumerUnit', '0', ?, 2)", "Base unit");
    }

    /** Today's route of Outlets.todaysRoute with the ordering step, and the sale document's rows of orderRefs. */
    public static void orderingRoute(String db) {
        com.solroren.sw.visit.Outlets.todaysRoute(db);
        MainDbProvider.execSQL("update tblActivities set Name = 'act_Ordering'");
        orderRefs();
    }

    /** An order saved in the visit (the visit closed): ten of the product at 2.50. */
    public static void savedOrder(long orderNo) {
        MainDbProvider.execSQL("update tblOutletCardH set Edit = 0 where OLCard_Id = ?", OLCARD_ID);
        MainDbProvider.execSQL("insert into tblOutletOrderH(OrderNo, OLCard_Id, Edit, PayForm_Id, W_Id, OLOrderAmount, Discount, VAT_Sum, IsReturn, OLOrderDate, OrderExecutionDate)"
                + " values(?, ?, 0, ?, ?, 25, 0, 0, 0, datetime('now', 'localtime'), julianday('now'))", orderNo, OLCARD_ID, PAYFORM_ID, W_ID);
        MainDbProvider.execSQL("insert into tblOutletOrderD(OrderNo, Product_Id, Edit, Price, Product_qty, IsReturnable, BasePrice, Discount, VAT) values(?, ?, 0, 2.5, 10, 0, 2.5, 0, 0)", orderNo, PRODUCT_ID);
    }

    /** The outlet's journal as the outlet menu opens it. */
    static Activity journal() throws Exception {
        return start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.solroren.sw.SWE.visit.journal.JournalDocumentsActivity.class)
                .putExtra("OUTLET_ID", OL_ID).putExtra("OUTLET_NAME", "Corner shop").putExtra("visitRouteId", 0L));
    }

    /** The visit's distribution step, capturing presence and facings, opened as the step list opens it. */
    static com.solroren.sw.SWE.visit.navigation.biz.BizActivity distribution() throws Exception {
        open("distribution");
        orderRefs();
        MainDbProvider.execSQL("update tblOutletCardH set DistributionCaptureMode = 0, FacingCaptureMode = 2 where OLCard_Id = ?", OLCARD_ID);
        return start(com.solroren.sw.SWE.visit.navigation.biz.BizActivity.getStartIntent(org.robolectric.RuntimeEnvironment.getApplication(),
                        com.solroren.sw.SWE.visit.navigation.distribution.DistributionFragment.class, com.solroren.sw.SWE.visit.navigation.biz.BizActivity.DISTRIBUTION)
                .putExtra("KEY_OUTLET_ID", OL_ID).putExtra("KEY_VISIT_MODE", 1)
                .putExtra("KEY_ACTIVITY_FLAG", -1).putExtra("KEY_ACTIVITY_ID", com.solroren.sw.SWE.visit.navigation.biz.BizActivity.DISTRIBUTION));
    }

    /** The ordering step's intent as the visit's step list builds it. */
    public static Intent ordering() {
        return step(com.solroren.sw.SWE.visit.navigation.ordering.OrderingPagerFragment.class, "act_Ordering");
    }

    /** A visit step's intent as the visit's step list builds it. */
    public static Intent step(Class<?> fragment, String activityId) {
        return com.solroren.sw.SWE.visit.navigation.biz.BizActivity.getStartIntent(org.robolectric.RuntimeEnvironment.getApplication(), fragment, activityId)
                .putExtra("KEY_OUTLET_ID", OL_ID).putExtra("KEY_VISIT_MODE", 1)
                .putExtra("KEY_ACTIVITY_FLAG", 1).putExtra("KEY_ACTIVITY_ID", activityId);
    }

    /** The ordering step after its document screen was confirmed: the pager shows the order page. Returns the order number. */
    public static long chooseDocument(Activity biz) throws Exception {
        Intent docIntent = shadowOf(biz).getNextStartedActivity();
        Activity doc = start(docIntent);
        ((androidx.appcompat.widget.Toolbar) doc.findViewById(com.solroren.sw.SWE.R.id.fragment_toolbar)).getMenu()
                .performIdentifierAction(com.solroren.sw.SWE.R.id.document_pref_menu_action_bar_done, 0);
        shadowOf(biz).receiveResult(docIntent, shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
        for (int i = 0; i < 9 && biz.findViewById(com.solroren.sw.SWE.R.id.item_frg_order_row_order_value_click) == null; i++)
            idle(); // the product list loads after a pause
        return shadowOf(doc).getResultIntent().getLongExtra("EXTRAS_ORDER_NO", -2);
    }

    /** Types a quantity for the first product of the order page on its number pad. */
    static void enterQuantity(Activity biz, int digit) {
        typeOnNumPad(biz, biz.findViewById(com.solroren.sw.SWE.R.id.item_frg_order_row_order_value_click), digit);
    }

    /** Taps a quantity field and types one digit on the number pad it opens. */
    public static void typeOnNumPad(Activity biz, android.view.View field, int digit) {
        field.performClick();
        idle();
        android.view.View numPad = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        numPad.findViewById(biz.getResources().getIdentifier("numpad_button_" + digit, "id", biz.getPackageName())).performClick();
        numPad.findViewById(com.solroren.sw.SWE.R.id.numpad_button_enter).performClick();
        idle();
    }

    public static <T extends Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** Pricing on, and a price list that the outlet monitors: what turns the pricing pages of the ordering pager on. */
    public static void priceList() {
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(113, 1), (107, 0), (108, 0), (167, 0)"); // pricing on; price cut asks both prices of every product
        MainDbProvider.execSQL("insert into tblUPLProperties(upl_id, type, ObjectType, Begin_time, End_time, Cycle, UPLName, UPLShortName, Status)"
                + " values(1, '1', 1, julianday('now', '-1 day'), julianday('now', '+1 day'), '0', ?, ?, 2)", "Shelf prices", "Shelf prices");
        MainDbProvider.execSQL("insert into tblUPLPropertiesByItem(item_id, upl_id, SortOrder, priority, minPrice, maxPrice) values(?, 1, 1, 1, 1, 5)", String.valueOf(PRODUCT_ID));
        MainDbProvider.execSQL("insert into tblOutletUPLMap(Ol_id, UPL_id) values(?, 1)", OL_ID);
        MainDbProvider.execSQL("insert into tblUPLPropertiesByCustomer(UPL_Id, Cust_id) values(1, ?)", CUST_ID);
    }

    /** The first view of the type in the tree. */
    public static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** The first view shown in the tree with exactly the text. */
    public static android.view.View withText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the row that shows the text: the nearest view at or above it that takes clicks. */
    public static void click(Activity a, String text) {
        android.view.View row = withText(a.getWindow().getDecorView(), text);
        while (!row.hasOnClickListeners() && row.getParent() instanceof android.view.View) row = (android.view.View) row.getParent();
        row.performClick();
        idle();
    }

    /** The texts shown on the screen, one a line. */
    public static String texts(Activity a) {
        StringBuilder b = new StringBuilder();
        texts(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void texts(android.view.View view, StringBuilder b) {
        if (view instanceof android.widget.TextView && view.isShown()) b.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts(((android.view.ViewGroup) view).getChildAt(i), b);
    }

    /** Prints the texts of the screen and of any dialog shown over it. */
    static void print(Activity a) {
        print(a.getWindow().getDecorView());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) print(d.getWindow().getDecorView());
    }

    private static void print(android.view.View view) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((android.widget.TextView) view).getText());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) print(((android.view.ViewGroup) view).getChildAt(i));
    }

    /**
     * A saved order in the outlet's journal, long-pressed, and the menu's item tapped: the intent of the visit screen it
     * starts. Preference 350 (full product names) as a sync delivers it.
     */
    public static Intent fromJournal(String db, int menuItem, int fullNames) throws Exception {
        open(db);
        orderRefs();
        MainDbProvider.execSQL("update tblPreferences set PrefValue = ? where Pref_Id = 350", fullNames);
        savedOrder(9001);
        MainDbProvider.execSQL("update tblOutletOrderH set Comments = ?, ResponsiblePerson = ? where OrderNo = 9001", "Deliver before noon", "J. Smith");
        // the order's unit choices, as a sync delivers them
        MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue, Status) values('tblOutletOrderH', 'ConsumerUnit', '0', ?, 2)", "Base unit");
        Activity journal = journal();
        return fromJournal(journal, find(journal.getWindow().getDecorView(), android.widget.ExpandableListView.class), menuItem);
    }

    /** The first row of a page of the journal long-pressed and its menu's item tapped: the intent of the visit screen it starts. */
    public static Intent fromJournal(Activity journal, android.widget.ExpandableListView list, int menuItem) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        idle();
        android.widget.TextView item = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(menuItem);
        org.junit.Assert.assertTrue("the menu's item has no text", item.getText().length() > 0);
        item.performClick();
        Intent intent = shadowOf(journal).getNextStartedActivity();
        org.junit.Assert.assertTrue(intent.getComponent().getClassName().equals(com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity.class.getName()));
        return intent;
    }

    /** Save in the action bar's menu: a long press on its navigation button, the finger dragged to the save item and lifted. */
    public static void save(Activity visit) {
        android.view.View bar = (android.view.View) ((com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct) visit).getSWActionBar();
        android.view.View button = bar.findViewById(com.solroren.sw.SWE.R.id.sw_actionbar_v5_navigation_button);
        button.performLongClick();
        int[] xy = new int[2];
        bar.getLocationOnScreen(xy);
        android.util.DisplayMetrics screen = visit.getResources().getDisplayMetrics();
        // the save item: the menu's right column, its third row
        float x = screen.widthPixels * 0.8125f, y = (screen.heightPixels - xy[1]) / 8f * 5.5f;
        long now = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 3; i++)
            idle(); // the save runs on a thread of its own
    }

    /** The page's menu: the menu button of the shown page's action bar tapped, then the row with the text. */
    public static void menu(Activity visit, int text) {
        visit.findViewById(com.solroren.sw.SWE.R.id.visit_flipper).findViewById(com.solroren.sw.SWE.R.id.sw_actionbar_v5_menu_button).performClick();
        android.view.View menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.view.View) withText(menu, visit.getString(text)).getParent()).performClick();
        idle();
    }

    /** A stroke drawn on a signature pad with the finger. */
    public static void sign(android.view.View pad) {
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 220, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 220, 40, 0));
    }

    /** Lets the screen run for a while, its background loads included. */
    public static void idle() {
        idleUntil(() -> true);
    }

    /** The toolbar fragment's filter of the id, as its filter panel hands it to onFilterSelected. */
    @SuppressWarnings("unchecked")
    public static <T extends com.solroren.sw.corelib.ui.toolbar.filter.Filter> T filter(com.solroren.sw.corelib.ui.toolbar.ToolbarFragment list, int id) throws Exception {
        java.lang.reflect.Method getFilter = com.solroren.sw.corelib.ui.toolbar.ToolbarFragment.class.getDeclaredMethod("getFilter", int.class);
        getFilter.setAccessible(true);
        return (T) getFilter.invoke(list, id);
    }

    /** What is left of the weakly held object once the runtime has collected garbage, as it does at any time. */
    public static Object letGo(java.lang.ref.WeakReference<?> held) {
        for (int i = 0; i < 20 && held.get() != null; i++)
            System.gc();
        return held.get();
    }

    /** As idle, then on until done holds, however long a busy machine takes (at most half a minute). */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 10 || i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private Visit() {
    }
}
