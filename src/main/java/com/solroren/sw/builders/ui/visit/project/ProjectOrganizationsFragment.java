/*
 * Lists the organizations linked to the current project, each row showing its name plus its object
 * and role names, with a button to connect another organization. The cursor order is created once
 * in onCreate and requeried on every resume, which is how connections made on other screens appear
 * here. A tap opens the list of that organization's objects within the project, a long press opens
 * the organization itself, and the button opens the connect screen; all three pass the project ID
 * through IntentArgs. Before a save, canSave clears object-by-organization records that are no
 * longer referenced.
 */
package com.solroren.sw.builders.ui.visit.project;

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
import com.solroren.sw.builders.db.organization.DbOrganizationList;
import com.solroren.sw.builders.db.project.DbProject;
import com.solroren.sw.builders.ui.object.ObjectListFragment;
import com.solroren.sw.builders.ui.organization.ConnectFragment;
import com.solroren.sw.builders.ui.organization.OrganizationActivity;
import com.solroren.sw.builders.ui.visit.VisitActivity;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import ra.dbengine.CursorOrder;

public class ProjectOrganizationsFragment extends XFragmentWIP implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener
{
	private Adapter mAdapter;
	private CursorOrder mCursorOrder;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mCursorOrder = DbOrganizationList.createOrganizationsByProjectList(getProjectID());
		mAdapter = new Adapter(getActivity(), DbBase.open(mCursorOrder));
	}

	@Override
	public void onResume()
	{
		// The adapter registers no change listener, so this requery is what picks up organizations
		// connected while the screen was in the background.
		DbBase.requery(mCursorOrder);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);

		//list of organizations
		TextView label = (TextView)inflater.inflate(R.layout.bld_info_bookmark, container, false);
		label.setText(R.string.bld_project_organizations);
		rootView.addView(label);

		//add organization menu item
		View addNewOrganization = inflater.inflate(R.layout.bld_common_button, container, false);
		addNewOrganization.setOnClickListener(this);
		((TextView)addNewOrganization).setText(R.string.bld_object_connect_organization);
		rootView.addView(addNewOrganization);

		//list of organizations
		ListViewEmpty listView = new ListViewEmpty(getActivity());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		rootView.addView(listView);

		return rootView;
	}

	@Override
	protected void initActionBar()
	{
		swActionBar.initActionBar(new AbsActionBarAdapter(true)
		{
		});
		String projectName = (TextUtils.isEmpty(getProjectID())) ? "" : DbProject.getProjectModel(getProjectID()).mName;
		// Unlike the objects screen, the visit title prefix is used whatever the hosting activity
		// is.
		swActionBar.setCapture(VisitActivity.sSWActionBarTitle + projectName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DbOrganizationList.OrganizationModel model = mAdapter.getItem(position);
		String organizationID = model.mOrganizationID;
		Intent intent = CommonActionBarFAct.createIntent(getActivity(), ObjectListFragment.class);
		IntentArgs args = new IntentArgs();
		args.setProjectID(getProjectID());
		args.setOrganizationID(organizationID);
		String projectName = DbProject.getProjectModel(getProjectID()).mName;
		// The opened list receives its action bar title through the arguments, as the project
		// label, a dash and the project name.
		args.setSWActionBarTitle(getString(R.string.bld_project) + " - " + projectName);
		intent.putExtras(args.toBundle());
		getActivity().startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		DbOrganizationList.OrganizationModel model = mAdapter.getItem(position);
		String organizationID = model.mOrganizationID;
		Intent intent = new Intent(getActivity(), OrganizationActivity.class);
		IntentArgs args = new IntentArgs();
		args.setProjectID(getProjectID());
		args.setOrganizationID(organizationID);
		intent.putExtras(args.toBundle());
		getActivity().startActivity(intent);
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

	@Override
	public void onClick(View view)
	{
		Intent intent = CommonActionBarFAct.createIntent(getActivity(), ConnectFragment.class);
		IntentArgs intentArgs = new IntentArgs();
		intentArgs.setProjectID(getProjectID());
		intent.putExtras(intentArgs.toBundle());
		getActivity().startActivity(intent);
	}

	@Override
	public boolean canSave()
	{
		// The cleanup runs on every save check with a null argument, and the method returns true,
		// so it never blocks the save.
		DbObjectByOrganization.cleanUnreferenced(null);
		return true;
	}

	/**
	 * Static, so it holds no reference to the fragment and only reads rows from the cursor it is
	 * given.
	 */
	private static class Adapter extends DbCollectionAdapter<DbOrganizationList.OrganizationModel>
	{
		private class ViewHolder
		{
			private TextView mName;
			private LinearLayout mDataLayout;
		}

		protected Adapter(Context context, Cursor cursor)
		{
			super(context, cursor);
		}

		@Override
		protected View newView(ViewGroup parent, int position)
		{
			ViewHolder viewHolder = new ViewHolder();
			View row = LayoutInflater.from(mContext).inflate(R.layout.bld_frg_project_organization_list_row, null);
			row.setTag(viewHolder);
			//name, objects and roles
			viewHolder.mName = (TextView) row.findViewById(R.id.bld_frg_project_organization_list_name);
			viewHolder.mDataLayout = (LinearLayout)row.findViewById(R.id.bld_frg_project_organization_list_data_parent_layout);
			return row;
		}

		@Override
		protected void bindView(View view, int position)
		{
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			DbOrganizationList.OrganizationModel model = mCollection.getItem(position);
			viewHolder.mName.setText(model.mName);
			// Rows are recycled, so object and role views added for an earlier row must be removed
			// before new ones are added.
			viewHolder.mDataLayout.removeAllViews();
			// Splits the object and role name strings on the two-character separator and adds the
			// resulting pieces into the data layout.
			Utils.splitAndAddToLayout(mContext, viewHolder.mDataLayout, model.mObjectNames, model.mRoleNames, "\u2205" + "\u2207");
		}
	}
}
