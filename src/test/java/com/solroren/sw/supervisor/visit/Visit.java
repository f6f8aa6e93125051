package com.solroren.sw.supervisor.visit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.module.login.LoginTestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The rows an open visit stands on (outlet 7, customer 3, visit card 100 in edit), and a visit step started as TargetActivity starts it. */
final class Visit {
    static final long OL_ID = 7, CUST_ID = 3, OLCARD_ID = 100;

    static void open(String db) {
        MainDbProvider.setActive(LoginTestApp.createMainDb(db));
        MainDbProvider.execSQL("insert into tblCustomers(Cust_Id, Cust_Name) values(?, ?)", CUST_ID, "Main customer");
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress) values(?, ?, ?, ?, ?)",
                OL_ID, CUST_ID, "Corner shop", "Corner shop", "1 Main st");
        MainDbProvider.execSQL("insert into tblOutletCardH(OLCard_Id, Edit, OL_Id, Cust_Id, OLCardDate, BeginTime, EndTime, QuickOrder, Draft, Inaccessible, OLCardType)"
                + " values(?, 1, ?, ?, datetime('now', 'localtime'), datetime('now', 'localtime'), datetime('now', 'localtime'), 0, 0, 0, 0)", OLCARD_ID, OL_ID, CUST_ID);
        Preferences.resetFull(); // as login does: the preferences of an earlier test's database are dropped
    }

    /** TargetActivity.onActivitySelected's intent for a step without flag. */
    static Intent step(Class<?> fragment, String activityId) {
        return BizActivity.getStartIntent(RuntimeEnvironment.getApplication(), fragment, activityId)
                .putExtra("KEY_OUTLET_ID", OL_ID).putExtra("KEY_VISIT_MODE", 1)
                .putExtra("KEY_ACTIVITY_FLAG", -1).putExtra("KEY_ACTIVITY_ID", activityId);
    }

    static <T extends Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void print(View v) {
        if (v instanceof TextView && v.isShown()) System.out.println("SCREEN " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }

    private Visit() {
    }
}
