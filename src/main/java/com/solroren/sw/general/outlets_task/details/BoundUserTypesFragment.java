/*
 * Lists the user types bound to a task template, as executors or as confirmators, reading both the
 * template id and the choice from arguments set in getInstance. The data is loaded and the adapter
 * attached once the host activity exists, and each start of the fragment logs an open event.
 */
package com.solroren.sw.general.outlets_task.details;

import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import com.solroren.dbProviders.mainDb.outlets_task.details.BindingUserTypeModel;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.outlets_task.details.adapters.BoundUserTypesAdapter;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;

import java.util.List;

public class BoundUserTypesFragment extends ListFragment {

    private static final String EXTRAS_TASK_TEMPLATE_ID_KEY = "BoundUserTypesFragment.EXTRAS_TASK_TEMPLATE_ID_KEY";
    private static final String EXTRAS_USERS_TYPE_KEY = "BoundUserTypesFragment.EXTRAS_USERS_TYPE_KEY";

    /**
     * usersTypesType takes BoundObjectsActivity's type constants; only
     * BINDING_EXECUTORS_TYPES_TYPE selects executors.
     */
    public static BoundUserTypesFragment getInstance(String taskTemplateId, int usersTypesType) {
        BoundUserTypesFragment fragment = new BoundUserTypesFragment();
        Bundle args = new Bundle();
        args.putString(EXTRAS_TASK_TEMPLATE_ID_KEY, taskTemplateId);
        args.putInt(EXTRAS_USERS_TYPE_KEY, usersTypesType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String taskTemplateId = getArguments().getString(EXTRAS_TASK_TEMPLATE_ID_KEY);
        final int usersType = getArguments().getInt(EXTRAS_USERS_TYPE_KEY);
        // Any other value, including the outlets type 0, loads the confirmators list.
        final List<BindingUserTypeModel> userTypesList = usersType == BoundObjectsActivity.BINDING_EXECUTORS_TYPES_TYPE ?
                DbTaskDetail.getExecutorsTypesList(taskTemplateId, null) :
                DbTaskDetail.getConfirmatorsTypesList(taskTemplateId, null);
        setListAdapter(new BoundUserTypesAdapter(getActivity(), userTypesList));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logged on every start, so returning from the background logs another open.
        Logger.log(Event.TaskDictionaryDetailsBoundUserTypes, Activity.Open);
    }
}
