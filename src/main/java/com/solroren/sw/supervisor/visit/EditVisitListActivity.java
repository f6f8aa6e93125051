/*
 * Shows an EditVisitListFragment built from the StructVisitData that the launching Intent carries
 * under ARG_VISIT_DATA. The Intent must have extras, since the bundle is read without a null
 * check. The fragment is tagged with its canonical class name, so a recreated activity finds the
 * restored instance and skips building a new one, and the up arrow simply finishes the screen.
 */
package com.solroren.sw.supervisor.visit;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;

public class EditVisitListActivity extends SWAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.svm_simple_frame_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        FragmentManager fm = getSupportFragmentManager();
        Fragment editFragment = fm.findFragmentByTag(EditVisitListFragment.class.getCanonicalName());
        if (editFragment == null) {
            Bundle bundle = getIntent().getExtras();
            EditVisitListFragment
                    .StructVisitData visitData = (EditVisitListFragment
                    .StructVisitData) bundle.getSerializable(EditVisitListFragment.ARG_VISIT_DATA);
            editFragment = EditVisitListFragment.getInstance(visitData);
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_frame, editFragment, EditVisitListFragment.class.getCanonicalName()).commit();
        }
    }

    /**
     * Returns null, so this screen reports no activity name id to SWAppCompatActivity.
     */
    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
