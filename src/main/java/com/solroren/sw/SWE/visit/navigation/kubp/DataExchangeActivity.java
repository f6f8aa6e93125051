/*
 * A headless activity: each time it starts, it broadcasts the active visit's identifiers to the
 * external agent app, then finishes at once. POSInventoryFragment uses the same static broadcast
 * method after storing the page number that the broadcast reads from preferences.
 */
package com.solroren.sw.SWE.visit.navigation.kubp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.controller.GeneralController;
import com.solroren.sw.corelib.db.binders.Preferences;

public class DataExchangeActivity extends AppCompatActivity {
    private static final String TAG = DataExchangeActivity.class.getSimpleName();
    private static final String APP_INTENT_FILTER = "com.solroren.sw.SWE.KUBP_M_AGENT";
    private static final String APP_DATA_MANAGER = "manager";
    private static final String APP_DATA_TT = "TT";
    private static final String APP_DATA_VISIT = "vstId";
    private static final String APP_DATA_PAGE = "Page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendBroadcastKubpMAgent(this);
        // Finishing in onStart closes the activity right after the broadcast, so it never stays on
        // screen.
        finish();
    }

    public static void sendBroadcastKubpMAgent(Context context) {
        // With no active visit, nothing is built or sent.
        if (BizModel.hasActive()) {
            BizVisit bizVisit = BizModel.getActive().getVisit();
            Intent intent = new Intent();
            intent.setAction(APP_INTENT_FILTER);
            intent.putExtra(APP_DATA_MANAGER, GeneralController.getOrgStructureId());
            // Ids are sent as decimal strings, so an outlet id of 1234 travels as "1234". The page
            // is read from the preference that the caller stored just before.
            intent.putExtra(APP_DATA_TT, Long.toString(bizVisit.getOutletId()));
            intent.putExtra(APP_DATA_VISIT, Long.toString(bizVisit.getOlCardId()));
            intent.putExtra(APP_DATA_PAGE, Long.toString(Preferences.getObj().I_KUBP_M_AGENT_PAGE.get()));
            // With a null context, the intent is built but not sent.
            if (context != null) {
                context.sendBroadcast(intent);
            }
        }
    }
}
