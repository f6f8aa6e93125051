/*
 * Lists one row per object of the current project, each row showing the object's name and its
 * product names and counts. The query is built once in onCreate from the project id, and the
 * adapter is made on its cursor. The same CursorOrder is requeried on every resume, so the rows
 * pick up changes made while another screen was in front, such as the needs screen this list
 * opens. Tapping a row starts ObjectNeedsFragment inside CommonActionBarFAct, passing the project
 * id, the row's object id and a title through IntentArgs.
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
import com.solroren.sw.builders.db.needs.DbProductNeeds;
import com.solroren.sw.builders.db.project.DbProject;
import com.solroren.sw.builders.ui.object.ObjectNeedsFragment;
import com.solroren.sw.builders.ui.visit.VisitActivity;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import ra.dbengine.CursorOrder;

public class ProjectPotentialFragment extends XFragmentWIP implements AdapterView.OnItemClickListener {

    /**
     * Kept as a field so that onResume can requery the same query whose cursor the adapter was
     * built on.
     */
    private CursorOrder mCursorOrder;
    private Adapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query and adapter are made in onCreate rather than onCreateView, so they outlive any
        // rebuilding of the view.
        mCursorOrder = DbProductNeeds.createNeedsListByObject(getProjectID());
        mAdapter = new Adapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public void onResume() {
        // Refreshes the adapter's cursor each time the fragment comes back to the foreground.
        DbBase.requery(mCursorOrder);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no inflated layout, so the list itself is the fragment's whole view.
        ListViewEmpty view = new ListViewEmpty(getActivity());
        view.setAdapter(mAdapter);
        view.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {
        });
        // An empty project id skips the database lookup and leaves just the shared visit title;
        // otherwise the stored project name is appended to it.
        String projectName = TextUtils.isEmpty(getProjectID()) ? "" : (DbProject.getProjectModel(getProjectID())).mName;
        swActionBar.setCapture(VisitActivity.sSWActionBarTitle  + projectName);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
        // The clicked position indexes the adapter's models directly to find which object to open.
        String objectId = mAdapter.getItem(i).mObjectID;
        Intent needLaunch = CommonActionBarFAct.createIntent(getActivity(), ObjectNeedsFragment.class);
        IntentArgs intentArgs = new IntentArgs();
        intentArgs.setProjectID(getProjectID());
        intentArgs.setObjectID(objectId);
        // The title is the project string resource, then " - ", then the stored project name; for
        // example, a project named Tower gives "Project - Tower" when the resource reads
        // "Project".
        intentArgs.setSWActionBarTitle(getString(R.string.bld_project) + " - " + DbProject.getProjectModel(getProjectID()).mName);
        needLaunch.putExtras(intentArgs.toBundle());
        (getActivity()).startActivity(needLaunch);
    }

    /**
     * Binds ProductsByObjectModel items to rows, with a ViewHolder kept in each row's tag.
     */
    private static class Adapter extends DbCollectionAdapter<DbProductNeeds.ProductsByObjectModel> {

        protected Adapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(mContext).inflate(R.layout.bld_frg_project_object_needs_row, null);
            // The holder is stored in the tag so that bindView can reach the child views without
            // looking them up again.
            view.setTag(holder);
            holder.mObjectName = (TextView) view.findViewById(R.id.bld_frg_project_object_needs_row_name);
            holder.mDataLayout = (LinearLayout) view.findViewById(R.id.bld_frg_project_object_needs_row_data_parent_layout);
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            DbProductNeeds.ProductsByObjectModel model = mCollection.getItem(position);
            holder.mObjectName.setText(model.mObjectName);
            // bindView may run on a row that still holds product views from an earlier bind, so
            // those children are cleared before new ones are added.
            holder.mDataLayout.removeAllViews();
            // Passes the model's product names and counts, with a fixed string, to Utils, which
            // fills the row's data layout.
            Utils.splitAndAddToLayout(mContext, holder.mDataLayout, model.mProductNames, model.mProductCounts, "\u2205\u2207");
        }

        private class ViewHolder {
            private TextView mObjectName;
            private LinearLayout mDataLayout;
        }
    }
}
