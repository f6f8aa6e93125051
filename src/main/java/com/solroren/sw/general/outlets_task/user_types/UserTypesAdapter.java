/*
 * Binds each row of the user type cursor to a name and two check boxes, one for execution and one
 * for confirmation. Every check change is written straight to the database through
 * DbOutletTaskUserTypes, for the task template given at construction. The confirmation column
 * shows only in Supervisor mode. Each check box carries its row position as a tag, so the one
 * shared listener can find the model item it belongs to.
 */
package com.solroren.sw.general.outlets_task.user_types;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.general.outlets_task.user_types.db.DbOutletTaskUserTypes;
import com.solroren.sw.general.outlets_task.user_types.db.UserTypesModel;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

/**
 * Adapter for user types list
 */
public class UserTypesAdapter extends DbCollectionAdapter<UserTypesModel> implements
        CompoundButton.OnCheckedChangeListener {
    private String mTaskId;

    protected UserTypesAdapter(Context context, Cursor cursor, String taskId) {
        super(context, cursor);
        mTaskId = taskId;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder viewHolder = new ViewHolder();

        View v = LayoutInflater.from(mContext).inflate(R.layout.outlet_task_user_type_item, parent, false);

        viewHolder.mName = (TextView) v.findViewById(R.id.user_type_item_name);
        viewHolder.mExecution = (CheckBox) v.findViewById(R.id.user_type_item_execution_check);
        viewHolder.mConfirmation = (CheckBox) v.findViewById(R.id.user_type_item_confirmation_check);

        viewHolder.mConfCol = v.findViewById(R.id.user_type_item_confirmation_col);
        // The holder kept in the tag lets bindView reach the child views without searching for
        // them again.
        v.setTag(viewHolder);

        return v;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        UserTypesModel item = mCollection.getItem(position);

        viewHolder.mName.setText(item.mName);
        viewHolder.mConfCol.setVisibility(Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor ?
                View.VISIBLE : View.GONE);
        // The listener is detached before setChecked so that restoring a recycled row's state does
        // not fire onCheckedChanged and write a toggle to the database for a row the user never
        // touched.
        viewHolder.mConfirmation.setOnCheckedChangeListener(null);
        viewHolder.mConfirmation.setChecked(item.mIsConfirmation);
        viewHolder.mConfirmation.setOnCheckedChangeListener(this);
        // The position is stored on every bind because recycled views move between rows, and
        // onCheckedChanged relies on it being current.
        viewHolder.mConfirmation.setTag(position);

        viewHolder.mExecution.setOnCheckedChangeListener(null);
        viewHolder.mExecution.setChecked(item.mIsExecution);
        viewHolder.mExecution.setOnCheckedChangeListener(this);
        viewHolder.mExecution.setTag(position);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Integer pos = (Integer) buttonView.getTag();
        UserTypesModel item = mCollection.getItem(pos);
        switch (buttonView.getId()) {
            case R.id.user_type_item_execution_check:
                // The cached item is updated as well as the table, so a later rebind of this row
                // shows the new state instead of the value loaded from the cursor.
                item.mIsExecution = isChecked;
                DbOutletTaskUserTypes.toggleAsExecution(mTaskId, item.mUserTypeId, isChecked);
                break;
            case R.id.user_type_item_confirmation_check:
                item.mIsConfirmation = isChecked;
                DbOutletTaskUserTypes.toggleAsConfirmation(mTaskId, item.mUserTypeId, isChecked);
                break;
        }
    }

    private static class ViewHolder {
        private TextView mName;
        private CheckBox mExecution;
        private CheckBox mConfirmation;
        private View mConfCol;
    }
}
