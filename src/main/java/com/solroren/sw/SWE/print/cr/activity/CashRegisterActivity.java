/*
 * Hosts the cash-register screen in a toolbar activity: on creation it puts a CashRegisterFragment
 * into the frame layout unless one is already there, and it logs cash-register open and back
 * events.
 */
package com.solroren.sw.SWE.print.cr.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.cr.CashRegisterFragment;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class CashRegisterActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.activity_frame_layout);

        // The null check keeps a fragment the fragment manager restored after recreation, so a
        // second instance is not stacked on top.
        if (fragment == null) {
            fm.beginTransaction()
                    .replace(R.id.activity_frame_layout, CashRegisterFragment.getInstance())
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_cash_register_title;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.CashRegister, Activity.Open);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.CashRegister, Activity.Back);
        // The Back event is logged before delegating, so it is recorded whatever the base class
        // returns.
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstance) {
        return 1;
    }
}
