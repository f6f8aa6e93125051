/*
 * Shows the outlets bound to a task template as a plain list, taking the template id from its
 * arguments.
 */
package com.solroren.sw.general.outlets_task.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import com.solroren.sw.general.outlets_task.details.adapters.BoundOutletsAdapter;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;

public class BoundOutletsFragment extends ListFragment {

    private static final String EXTRAS_TASK_TEMPLATE_ID_KEY = "BindingOutletFragment.EXTRAS_TASK_TEMPLATE_ID_KEY";

    /**
     * The id travels in the fragment arguments so it is still there when the framework recreates
     * the fragment.
     */
    public static BoundOutletsFragment getInstance(String taskTemplateId) {
        final BoundOutletsFragment fragment = new BoundOutletsFragment();
        Bundle args = new Bundle();
        args.putString(EXTRAS_TASK_TEMPLATE_ID_KEY, taskTemplateId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String taskTemplateId = getArguments().getString(EXTRAS_TASK_TEMPLATE_ID_KEY);
        // The adapter is rebuilt from DbTaskDetail each time the view is created, so coming back
        // to this fragment reloads the list; it is set before super builds the list view.
        setListAdapter(new BoundOutletsAdapter(getActivity(), DbTaskDetail.getOutletList(taskTemplateId, null)));

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
