/*
 * Opens the external agent app's launcher activity, stores which page it should show, broadcasts
 * the visit data through DataExchangeActivity, and then finishes the host activity. Subclasses
 * choose the page by overriding getPage, so TPOFragment stores 1 where this class stores 0.
 */
package com.solroren.sw.SWE.visit.navigation.kubp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;

public class POSInventoryFragment extends BizFragment {
    private static final String TAG = "act_POSInventory";
    private static final String EXTERNAL_APP_PACKAGE = "kubp.m.agent.ho";
    private static final int POS_INVENTORY_PAGE = 0;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_POSInventory.getName();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_pos_inventory;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the activity as visited using the form id, which is -1 here, so the item id is
        // "-1".
        setActivityVisitedWithItemId(String.valueOf(getFormId()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        launchKubpMAgent(getContext());
        if (getActivity() != null) {
            // The host is finished whether or not the launch succeeded.
            getActivity().finish();
        }
    }

    private void launchKubpMAgent(Context context) {
        // Any exception thrown while getting or starting the launch intent, including the case
        // where the package has no launch intent, lands in the catch. There the toast is shown and
        // the page save and broadcast are skipped.
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(EXTERNAL_APP_PACKAGE);
            context.startActivity(intent);

            // The page must be stored before the broadcast, because the broadcast reads it back
            // from this preference.
            Preferences.getObj().I_KUBP_M_AGENT_PAGE.set(getPage());
            DataExchangeActivity.sendBroadcastKubpMAgent(getActivityContext());

        } catch (Exception e) {
            Toast.makeText(getActivityContext(), R.string.label_outlet_menu_kubp_m_agent_not_installed, Toast.LENGTH_LONG).show();
            //todo надо выйти или логировать?
        }
    }

    private Context getActivityContext() {
        // Falls back to the application context when the fragment is detached, so the toast and
        // the broadcast still have a context.
        return getActivity() == null ? SalesWorksApplication.getApplication() : getActivity();
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    protected int getPage() {
        return POS_INVENTORY_PAGE;
    }
}
