/*
 * Shows the projects linked to the current organization and leads to other screens from them. A
 * tap opens the object list for that project, passing the project and organization IDs and a title
 * built from the organization name. A long press opens the project itself, and the button opens
 * the connect screen for this organization. The query is built in onCreate and re-run on every
 * resume. Each row shows the project name and entries built from its object and role names.
 */
package com.solroren.sw.builders.ui.visit.organization;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.builders.base.CommonActionBarFAct;
import com.solroren.sw.builders.base.IntentArgs;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.object.DbObjectByOrganization;
import com.solroren.sw.builders.db.organization.DbOrganization;
import com.solroren.sw.builders.db.project.DbProjectList;
import com.solroren.sw.builders.ui.object.ObjectListFragment;
import com.solroren.sw.builders.ui.project.ConnectFragment;
import com.solroren.sw.builders.ui.project.ProjectActivity;
import com.solroren.sw.builders.ui.visit.VisitActivity;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import ra.dbengine.CursorOrder;

public class OrganizationProjectsFragment extends XFragmentWIP implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private CursorOrder mCursorOrder;
    private Adapter mAdapter;

    @Override
    protected void initActionBar() {
        // The action bar adapter overrides nothing. The title is the visit screen's title followed
        // by the organization name, or by nothing when no organization ID is set.
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {
        });
        String s = TextUtils.isEmpty(getOrganizationID()) ? ""
                : DbOrganization.getOrganizationModel(getOrganizationID()).mName;
        swActionBar.setCapture(VisitActivity.sSWActionBarTitle + s);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCursorOrder = DbProjectList.createProjectByOrganizationList(getOrganizationID());
        mAdapter = new Adapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public void onResume() {
        // Re-running the query on resume makes the list show projects connected or changed while
        // another screen was on top.
        DbBase.requery(mCursorOrder);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);

        TextView label = (TextView) inflater.inflate(R.layout.bld_info_bookmark, container, false);
        label.setText(R.string.bld_organization_projects);
        rootView.addView(label);

        View addNewProject = inflater.inflate(R.layout.bld_common_button, container, false);
        ((TextView) addNewProject).setText(R.string.bld_connect_project);
        addNewProject.setOnClickListener(this);
        rootView.addView(addNewProject);

        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(mAdapter);
        rootView.addView(listView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // deleteFake runs each time the view is destroyed, before the default teardown.
        DbObjectByOrganization.deleteFake();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // show objects list
        final String projectID = mAdapter.getItem(position).mProjectID;
        Intent intent = CommonActionBarFAct.createIntent(getActivity(), ObjectListFragment.class);
        IntentArgs intentArgs = new IntentArgs();
        intentArgs.setProjectID(projectID);
        intentArgs.setOrganizationID(getOrganizationID());
        final String organizationName = DbOrganization.getOrganizationModel(getOrganizationID()).mName;
        // For an organization named "North Yard", the title is the organization label, then " -
        // North Yard".
        intentArgs.setSWActionBarTitle(getString(R.string.bld_organization) + " - " + organizationName);
        intent.putExtras(intentArgs.toBundle());
        getActivity().startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // open the project
        final String projectID = mAdapter.getItem(position).mProjectID;
        // Starts the project screen with only the project ID.
        Intent intent = new Intent(getActivity(), ProjectActivity.class);
        IntentArgs intentArgs = new IntentArgs();
        intentArgs.setProjectID(projectID);
        intent.putExtras(intentArgs.toBundle());
        getActivity().startActivity(intent);
        // Returning true consumes the long press, so the click handler does not fire as well.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the organization ID is passed to the connect screen; onResume picks up any link it
        // adds.
        Intent intent = CommonActionBarFAct.createIntent(getActivity(), ConnectFragment.class);
        IntentArgs intentArgs = new IntentArgs();
        intentArgs.setOrganizationID(getOrganizationID());
        intent.putExtras(intentArgs.toBundle());
        getActivity().startActivity(intent);
    }

    /**
     * Static, so unlike the needs list it reads no fragment state. Rows are created in newView and
     * filled in bindView.
     */
    private static class Adapter extends DbCollectionAdapter<DbProjectList.ProjectModel> {

        protected Adapter(final Context context, final Cursor dataCursor) {
            super(context, dataCursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            final ViewHolder viewHolder = new ViewHolder();
            final View row = LayoutInflater.from(mContext).inflate(R.layout.bld_frg_organization_project_list_row, null);
            row.setTag(viewHolder);
            viewHolder.mName = (TextView) row.findViewById(R.id.bld_frg_organization_project_list_name);
            viewHolder.mDataLayout = (LinearLayout) row.findViewById(R.id.bld_frg_organization_project_list_data_parent_layout);
            return row;
        }

        @Override
        protected void bindView(View view, int position) {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            final DbProjectList.ProjectModel model = mCollection.getItem(position);
            viewHolder.mName.setText(model.mName);
            // Emptied first because bindView adds views to this layout; rebinding a row without it
            // would append the entries again.
            viewHolder.mDataLayout.removeAllViews();
            String separator = "∅∇";
            // The object and role names are handed to Utils.splitAndAddToLayout with this
            // separator to fill the row's layout.
            Utils.splitAndAddToLayout(mContext, viewHolder.mDataLayout, model.mObjectNames, model.mRoleNames, separator);
        }

        private class ViewHolder {
            private TextView mName;
            private LinearLayout mDataLayout;
        }
    }
}
