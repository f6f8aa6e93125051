/*
 * Hosts PromoDictionaryFragment in the activity frame. The fragment is added under a fixed tag
 * only when no fragment with that tag exists, so a recreated activity reuses the restored
 * instance.
 */
package com.solroren.sw.general.promo;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PromoDictionaryActivity extends ToolbarActivity {
    private static final String TAG_PROMO_DICTIONARY_FRAGMENT = "TAG_PROMO_DICTIONARY_FRAGMENT";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG_PROMO_DICTIONARY_FRAGMENT) == null) {
            PromoDictionaryFragment promoDictionaryFragment = PromoDictionaryFragment.getInstance();
            fm.beginTransaction()
                    .replace(R.id.activity_frame_layout, promoDictionaryFragment, TAG_PROMO_DICTIONARY_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // Returns drawer state 2, unlike the 1 that PromoDescriptionActivity returns.
        return 2;
    }
}
