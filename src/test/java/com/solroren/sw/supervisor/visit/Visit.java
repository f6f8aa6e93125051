package com.solroren.sw.supervisor.visit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.corelib.db.binders.Preferences;

/** The open visit of the ordering tests' helper (outlet 7, customer 3, visit card 100 in edit), and a visit step started as TargetActivity starts a step without flag. */
final class Visit {
    static final long OL_ID = com.solroren.sw.ordering.Visit.OL_ID, CUST_ID = com.solroren.sw.ordering.Visit.CUST_ID;

    static void open(String db) {
        com.solroren.sw.ordering.Visit.open(db);
        Preferences.resetFull(); // as login does: the mode of an earlier test's database is dropped too
    }

    /** TargetActivity.onActivitySelected's intent for a step without flag. */
    static Intent step(Class<?> fragment, String activityId) {
        return com.solroren.sw.ordering.Visit.step(fragment, activityId).putExtra("KEY_ACTIVITY_FLAG", -1);
    }

    static <T extends Activity> T start(Intent intent) throws Exception {
        return com.solroren.sw.ordering.Visit.start(intent);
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

    private Visit() {
    }
}
