/*
 * Hosts a single Fragment whose class name arrives in the FRAGMENT_CLASS_NAME extra, as
 * createIntent builds it. On first creation it instantiates that class by reflection, passes it
 * all intent extras as arguments and places it in R.id.mainFrame, tagged with the class name.
 * After recreation it finds the existing fragment by that tag and does not create a new one.
 */
package com.solroren.sw.SWE.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;

public class BaseFragmentActivity extends BaseActionBarFrAct {

    public static final String FRAGMENT_CLASS_NAME = "FRAGMENT_CLASS_NAME";

    private Fragment mFragment;

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        setContentView(R.layout.common_frg_layout);

        String className = getIntent().getExtras().getString(FRAGMENT_CLASS_NAME);

        if(savedInstanceState == null){

            try {
                // Class.forName with newInstance needs a fragment class that has an accessible
                // no-argument constructor.
                mFragment = (Fragment) Class.forName(className).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.mainFrame, mFragment, className).commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentByTag(className);
        }
    }

    public static Intent createIntent(Context context, Class<?> clazz){
        Intent intent = new Intent(context, BaseFragmentActivity.class);
        intent.putExtra(FRAGMENT_CLASS_NAME, clazz.getName());

        return intent;
    }


}
