/*
 * Builds the user type list screen for the template whose id comes from the host activity's
 * intent, as a ListView created in code with an inflated header row. The header's confirmation
 * label and the adapter's confirmation column follow the same Supervisor mode check, so the labels
 * line up with the check boxes.
 */
package com.solroren.sw.general.outlets_task.user_types;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.outlets_task.user_types.db.DbOutletTaskUserTypes;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

/**
 * Fragment with user types list
 */
public class UserTypesFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The extra must be present, because createUserTypesList calls replace on this id.
        String mTaskId = getActivity().getIntent().getStringExtra("TAG_OUTLET_TASK_TEMPLATE_ID");
        ListView mListView = new ListView(getActivity());
        View head = inflater.inflate(R.layout.outlet_task_user_type_header, mListView, false);
        head.findViewById(R.id.outlet_task_user_types_header_conf_label).setVisibility
                (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor ?
                        View.VISIBLE : View.GONE);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(head);
        mListView.setLayoutParams(new AbsListView.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mListView.setAdapter(new UserTypesAdapter(getActivity(),
                DbBase.open(DbOutletTaskUserTypes.createUserTypesList(mTaskId)), mTaskId));
        return mListView;
    }
}
