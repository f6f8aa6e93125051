/*
 * Hosts one list screen for a task template, choosing from an int extra whether it lists bound
 * outlets or bound executor or confirmator user types. onCreate reads the template id and the type
 * from the launching intent and titles the action bar to match. It then places either
 * BoundOutletsFragment or BoundUserTypesFragment in the main frame. getActivityNameId reports the
 * same title resource, and creation and back navigation are logged.
 */
package com.solroren.sw.general.outlets_task.details;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;

public class BoundObjectsActivity extends SWAppCompatActivity {

    /**
     * The launching intent must supply extras under these keys, since getExtras() is used in
     * onCreate without a null check.
     */
    public static final String EXTRAS_TASK_TEMPLATE_ID_KEY = "BindingObjectActivity.EXTRAS_TASK_TEMPLATE_ID_KEY";
    public static final String EXTRAS_BINDING_OBJECT_TYPE_KEY = "BindingObjectActivity.EXTRAS_BINDING_OBJECT_KEY";
    //Binding object type
    public static final int BINDING_OUTLETS_TYPE = 0;
    public static final int BINDING_EXECUTORS_TYPES_TYPE = 1;
    public static final int BINDING_CONFIRMATORS_TYPES_TYPE = 2;

    /**
     * Object type from the intent, kept in a field so getActivityNameId can give the title after
     * onCreate.
     */
    private int mObjectType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.svm_simple_frame_layout);

        final Bundle extras = getIntent().getExtras();
        final String taskTemplateId = extras.getString(EXTRAS_TASK_TEMPLATE_ID_KEY);
        mObjectType = extras.getInt(EXTRAS_BINDING_OBJECT_TYPE_KEY);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        // Any type other than 0 or 1 gets the confirmators title, while a missing type extra reads
        // as 0 and gets the outlets title.
        actionBar.setTitle(mObjectType == BINDING_OUTLETS_TYPE ? R.string.label_outlet_task_outlets :
                mObjectType == BINDING_EXECUTORS_TYPES_TYPE ? R.string.label_outlet_task_executors :
                        R.string.label_outlet_task_confirmators);

        final FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment into main_frame, so
        // adding only when the frame is empty avoids stacking a second list.
        if (fm.findFragmentById(R.id.main_frame) == null) {
            // Type 0 gets the outlet list; every other value goes to BoundUserTypesFragment, which
            // then picks executors or confirmators itself.
            final ListFragment fragment = mObjectType == BINDING_OUTLETS_TYPE ?
                    BoundOutletsFragment.getInstance(taskTemplateId) :
                    BoundUserTypesFragment.getInstance(taskTemplateId, mObjectType);
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.main_frame, fragment);
            ft.commit();
        }

        Logger.log(Event.TaskDictionaryDetailsBoundUserTypes, Activity.Create);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.log(Event.TaskDictionaryDetailsBoundUserTypes, Activity.Back);
    }

    @Override
    public Integer getActivityNameId() {
        return mObjectType == BINDING_OUTLETS_TYPE ? R.string.label_outlet_task_outlets :
                mObjectType == BINDING_EXECUTORS_TYPES_TYPE ? R.string.label_outlet_task_executors :
                        R.string.label_outlet_task_confirmators;
    }
}
