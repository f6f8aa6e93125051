/*
 * Hosts a single DocumentPrefFragment in a toolbar screen with the action bar hidden, and decides
 * what back navigation means. When the screen opens as the first step of a new visit, back cancels
 * pending orders through OrderRemover and finishes with RESULT_CANCELED. Otherwise the fragment is
 * asked first and can keep the user on the screen.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.core.toolbar.ToolbarActivity;

public class DocumentPrefActivity extends ToolbarActivity {
    public static final String EXTRA_NEW_VISIT_FIRST_LAUNCH = "EXTRA_NEW_VISIT_FIRST_LAUNCH";
    private boolean mCancelVisitBackPress = false;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        // getExtras() is dereferenced directly, so the launching intent has to carry extras. A
        // missing flag defaults to false.
        mCancelVisitBackPress = getIntent().getExtras().getBoolean(EXTRA_NEW_VISIT_FIRST_LAUNCH, false);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The fragment is added only on a fresh start. After recreation the fragment manager has
        // already restored it, and replacing it would throw its state away.
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, new DocumentPrefFragment()).commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        boolean handled = false;
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);

        // The cancel path also runs when the frame holds no DocumentPrefFragment, not only on the
        // first launch of a new visit.
        if (!mCancelVisitBackPress && frg instanceof DocumentPrefFragment) {
            if(((DocumentPrefFragment) frg).onBackPress()) {
                handled = super.onBackPress();
            }
        } else {
            OrderRemover.cancelOrders();
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            handled = super.onBackPress();
        }
        return handled;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
