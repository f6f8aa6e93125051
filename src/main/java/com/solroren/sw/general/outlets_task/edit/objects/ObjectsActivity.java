package com.solroren.sw.general.outlets_task.edit.objects;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.SWE.R;

/**
 * Picks task objects for the requisite description: the object groups, then the objects of a group
 * (ObjectsSelectionFragment, added over the groups in android.R.id.content), whose Done returns
 * EXTRAS_SELECTED_OBJECT as the result.
 */
public class ObjectsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.label_outlet_task_group_objects);
        }
        // After recreation the restored fragments are kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ObjectsGroupsFragment.getInstance(), ObjectsGroupsFragment.FRG_SYNC_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
