/*
 * Hosts a single XFragment named by the FRAGMENT_CLASS_NAME extra, which createIntent fills from a
 * class object. On first creation the fragment is built by reflection, given all intent extras as
 * arguments and added with its class name as tag. After recreation, that tag finds the fragment
 * the manager restored. Back and save clicks go to the fragment.
 */
package com.solroren.sw.builders.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;

public class CommonActionBarFAct extends BaseActionBarFrAct {

    public static final String FRAGMENT_CLASS_NAME = "FRAGMENT_CLASS_NAME";

    private XFragment mFragment;

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        setContentView(R.layout.bld_common_actionbar_frg_layout);

        String name = getIntent().getExtras().getString(FRAGMENT_CLASS_NAME);

        if (savedInstanceState == null) {
             try {
                 // newInstance needs a public no-argument constructor on the named class.
                 mFragment = (XFragment)Class.forName(name).newInstance();
             } catch (Exception e) {
                 e.printStackTrace();
             }
            mFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.bld_fragment_place, mFragment,name)
                    .commit();

        } else {
           mFragment = (XFragment) getSupportFragmentManager().findFragmentByTag(name);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it handled back itself, for example by showing its exit
        // dialog, so the activity's default back runs only on false.
        if (!mFragment.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onSaveClick() {
        mFragment.onSaveClick();
    }

    public static Intent createIntent(Context context, Class<?> fragmentClass) {
        Intent intent = new Intent(context, CommonActionBarFAct.class);
        intent.putExtra(CommonActionBarFAct.FRAGMENT_CLASS_NAME, fragmentClass.getName());
        return intent;
    }
}
