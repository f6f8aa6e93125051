/*
 * Lists the objects of the current project and opens screens for them. onCreate builds a cursor
 * order for the project and an adapter over the opened cursor. onResume requeries that same order
 * so the rows pick up changes made on screens launched from here. Tapping a row opens the
 * organization-role screen for that object, and the add button opens the object screen with a
 * freshly generated ID. Both routes pass the project and organization IDs in the intent extras.
 */
package com.solroren.sw.builders.ui.object;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.builders.base.CommonActionBarFAct;
import com.solroren.sw.builders.base.IntentArgs;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.object.DbObjectList;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import ra.dbengine.CursorOrder;

public class ObjectListFragment extends XFragmentWIP implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ObjectAdapter mObjectAdapter;
    /**
     * Kept so onResume can requery the exact query the adapter was built from.
     */
    private CursorOrder mCursorOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is scoped to the project ID this fragment was started with.
        mCursorOrder = DbObjectList.createSimpleObjectList(getProjectID());
        mObjectAdapter = new ObjectAdapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        //initializing button for add new object
        View addNewObject = inflater.inflate(R.layout.bld_common_button, container, false);
        ((TextView) addNewObject).setText(R.string.bld_object_add);
        addNewObject.setOnClickListener(this);
        rootView.addView(addNewObject);
        //initializing list with all objects
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setOnItemClickListener(this);
        listView.setAdapter(mObjectAdapter);
        rootView.addView(listView);
        return rootView;
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter() {
        });
        swActionBar.setCapture(getSWActionBarTitle());
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, including the first resume straight after
        // onCreate.
        DbBase.requery(mCursorOrder);
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The clicked position is used directly as the adapter index to find the object's ID.
        String objectID = mObjectAdapter.getItem(position).mObjectID;
        Intent intent = CommonActionBarFAct.createIntent(getActivity(), ObjectOrganizationRoleFragment.class);
        IntentArgs intentArgs = new IntentArgs();
        intentArgs.setObjectID(objectID);
        intentArgs.setProjectID(getProjectID());
        intentArgs.setOrganizationID(getOrganizationID());
        intent.putExtras(intentArgs.toBundle());
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        Intent intent = CommonActionBarFAct.createIntent(getActivity(), ObjectFragment.class);
        IntentArgs intentArgs = new IntentArgs();
        // A new GUID is made on every click, so the object screen gets a fresh ID rather than one
        // from the list.
        intentArgs.setObjectID(Commons.makeNewGuidForDB());
        intentArgs.setProjectID(getProjectID());
        intentArgs.setOrganizationID(getOrganizationID());
        intent.putExtras(intentArgs.toBundle());
        getActivity().startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {
        // Always false: this screen intercepts nothing on back.
        return false;
    }

    /**
     * Shows each SimpleObjectModel's name in a common list row. newView builds the row and
     * attaches its holder, and bindView fills the row from the collection item at the same
     * position.
     */
    private static class ObjectAdapter extends DbCollectionAdapter<DbObjectList.SimpleObjectModel> {

        protected ObjectAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            ViewHolder viewHolder = new ViewHolder();
            // Inflated with no parent, so the layout_ attributes on the row layout's root are not
            // applied.
            View row = LayoutInflater.from(mContext).inflate(R.layout.bld_common_list_row, null);
            // The holder is stored as the tag so bindView can reach the name view without
            // searching the row again.
            row.setTag(viewHolder);
            viewHolder.mName = (TextView) row.findViewById(R.id.bld_common_list_row_name);
            return row;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            DbObjectList.SimpleObjectModel model = mCollection.getItem(position);
            viewHolder.mName.setText(model.mObjectName);
        }

        private class ViewHolder {
            private TextView mName;
        }
    }
}
