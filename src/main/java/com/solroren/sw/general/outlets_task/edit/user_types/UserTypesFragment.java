/*
 * Fragment page that shows the user types of one outlet task template as a ListView built in code,
 * with a header row above the adapter's rows. The task id comes from the hosting activity's intent
 * on first creation and from the saved bundle after recreation. That id is handed both to the list
 * query and to the adapter, which uses it for its updates.
 */
package com.solroren.sw.general.outlets_task.edit.user_types;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.general.outlets_task.edit.user_types.db.DbOutletTaskUserTypes;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class UserTypesFragment extends SWFragment
{
    private static final String BUNDLE_KEY_TASK_ID = "BUNDLE_KEY_TASK_ID";
    private String mTaskId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A null bundle means first creation, so the id is read from the intent extra. Otherwise
        // the id saved in onSaveInstanceState is reused.
        if (savedInstanceState == null)
        {
            mTaskId = getActivity().getIntent().getStringExtra("TAG_OUTLET_TASK_TEMPLATE_ID");
        }
        else
        {
            mTaskId = savedInstanceState.getString(BUNDLE_KEY_TASK_ID);
        }

        ListView listView = new ListView(getActivity());

        View header = inflater.inflate(R.layout.outlet_task_user_type_header, listView, false);
        // Hides the confirmation header label outside Supervisor mode, matching the adapter, which
        // hides the confirmation column in each row under the same check.
        header.findViewById(R.id.outlet_task_user_types_header_conf_label).setVisibility(Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor ? View.VISIBLE : View.GONE);
        listView.addHeaderView(header);

        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        listView.setAdapter(new UserTypesAdapter(getActivity(), DbOutletTaskUserTypes.createUserTypesList(mTaskId), mTaskId));
        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an open event only when the page becomes visible to the user, not when it is
        // hidden.
        if (isVisibleToUser)
            Logger.log(Event.TaskCreateEditViewPageUserTypes, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(BUNDLE_KEY_TASK_ID, mTaskId);
    }

    @Override
    public Integer getFragmentName()
    {
        return R.string.label_outlet_task_users;
    }
}
