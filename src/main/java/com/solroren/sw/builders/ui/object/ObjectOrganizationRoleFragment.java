/*
 * Shows a checkbox list of the roles for one object within one organization, and writes the
 * checked roles back when the user leaves. onCreate builds a cursor order from the object and
 * organization IDs and wraps the cursor opened from it in the adapter. onResume requeries that
 * same order. Each checkbox toggle is written straight into the item model at its position, and
 * onBackPressed reads those models to decide which role IDs to store.
 */
package com.solroren.sw.builders.ui.object;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.object.DbObject;
import com.solroren.sw.builders.db.object.DbObjectByOrganization;
import com.solroren.sw.builders.db.organization.DbOrganization;
import com.solroren.sw.builders.ui.dialogs.CheckBoxListDialog;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;

public class ObjectOrganizationRoleFragment extends XFragmentWIP {

    private ArrayList<String> checkedRoles;
    private Adapter mRoleAdapter;
    private CursorOrder mCursorOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because onResume requeries this same order; the adapter only holds the
        // cursor opened from it.
        mCursorOrder = DbObjectByOrganization.createObjectOrganizationRoleList(getObjectID(), getOrganizationID());
        mRoleAdapter = new Adapter(getActivity(),
                DbBase.open(mCursorOrder),
                DbObjectByOrganization.ObjectByOrganizationModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ListView parent = new ListView(getActivity());
        parent.setAdapter(mRoleAdapter);

        return parent;
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter() {
        });
        String mObjectName = DbObject.getObjectModel(getObjectID()).mName;
        String mOrganizationName = DbOrganization.getOrganizationModel(getOrganizationID()).mName;

        // Builds a breadcrumb caption of the form "object - name > organization - name > choose
        // roles" from string resources and the two looked-up names.
        swActionBar.setCapture(getString(R.string.bld_object) + " - " + mObjectName +
                " > " + getString(R.string.bld_organization) + " - "
                + mOrganizationName + " > "
                + getString(R.string.bld_choose_rolls));
    }

    @Override
    public void onResume() {
        // The cursor is refreshed before the base class resumes, so rows reflect the current
        // database state each time the fragment comes back.
        DbBase.requery(mCursorOrder);
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Walks every adapter position, not only visible rows, because the checked state lives in
        // the item models rather than in the views.
        ArrayList<String> checked = new ArrayList<>();

        for (int i = 0; i < mRoleAdapter.getCount(); i++) {
            if (mRoleAdapter.getItem(i).isChecked()) {
                // Each role ID is wrapped in single quotes, e.g. role ID 12 becomes '12'; the cast
                // is needed because the adapter's item type is the checkbox-item interface.
                checked.add("'" + ((DbObjectByOrganization.ObjectByOrganizationModel) mRoleAdapter.getItem(i)).mRoleID + "'");
            }
        }
        // The roles are written on every back press, whether or not any box changed; an empty list
        // is passed when nothing is checked.
        DbObjectByOrganization.updateRoles(getObjectID(), getProjectID(), getOrganizationID(), checked);
        return false;

    }

    /**
     * Binds each row to a single CheckBox and copies the box's checked state into the matching
     * item model.
     */
    private static class Adapter extends
            DbCollectionAdapter<CheckBoxListDialog.ICheckBoxListItem> implements CompoundButton.OnCheckedChangeListener {

        private final LayoutInflater mInflater;

        protected Adapter(Context context, Cursor cursor, Class<?> itemModelClass) {
            super(context, cursor, itemModelClass);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        protected View newView(ViewGroup parent, int id) {
            return mInflater.inflate(R.layout.item_checkbox_list_row, parent, false);
        }

        @Override
        protected void bindView(View boundView, int position) {
            CheckBox checkBox = (CheckBox) boundView;
            // The position in the tag is how onCheckedChanged finds the item, since one listener
            // serves every row.
            checkBox.setTag(position);
            // The listener is removed before setChecked so that rebinding a reused view to a new
            // row does not write the old row's state into the new item.
            checkBox.setOnCheckedChangeListener(null);

            CheckBoxListDialog.ICheckBoxListItem item = getItem(position);
            checkBox.setText(item.getName());
            checkBox.setChecked(item.isChecked());
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getItem((Integer) buttonView.getTag()).setChecked(isChecked);
        }

    }
}
