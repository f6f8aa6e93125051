package com.solroren.sw.pricing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.login.LoginTestApp;

import org.robolectric.Robolectric;

import java.time.Duration;

/** The rows an open visit stands on (outlet 7, customer 3, visit card 100 in edit), and a screen started like Start.open. */
final class Visit {
    static final long OL_ID = 7, CUST_ID = 3, OLCARD_ID = 100;

    static void open(String db) {
        MainDbProvider.setActive(LoginTestApp.createMainDb(db));
        // as the login does for the database it opens: no preference values cached from another database
        com.solroren.sw.corelib.db.binders.Preferences.reset();
        com.solroren.sw.corelib.db.binders.UserPrefs.reset();
        MainDbProvider.execSQL("insert into tblCustomers(Cust_Id, Cust_Name) values(?, ?)", CUST_ID, "Main customer");
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress) values(?, ?, ?, ?, ?)",
                OL_ID, CUST_ID, "Corner shop", "Corner shop", "1 Main st");
        MainDbProvider.execSQL("insert into tblOutletCardH(OLCard_Id, Edit, OL_Id, Cust_Id, OLCardDate, BeginTime, EndTime, QuickOrder, Draft, Inaccessible, OLCardType, OrgStructureID)"
                + " values(?, 1, ?, ?, datetime('now', 'localtime'), datetime('now', 'localtime'), datetime('now', 'localtime'), 0, 0, 0, 0, '1')", OLCARD_ID, OL_ID, CUST_ID);
    }

    /** A visit step's intent as the visit's step list builds it. */
    static Intent step(Class<?> fragment, String activityId) {
        return com.solroren.sw.SWE.visit.navigation.biz.BizActivity.getStartIntent(org.robolectric.RuntimeEnvironment.getApplication(), fragment, activityId)
                .putExtra("KEY_OUTLET_ID", OL_ID).putExtra("KEY_VISIT_MODE", 1)
                .putExtra("KEY_ACTIVITY_FLAG", 1).putExtra("KEY_ACTIVITY_ID", activityId);
    }

    static <T extends Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** Lets the screen run for a while, its background loads included. */
    static void idle() {
        for (int i = 0; i < 10; i++) {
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
