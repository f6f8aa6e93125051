/*
 * Shows one row per user type for a task, each with a name and two checkboxes, one for execution
 * and one for confirmation. Ticking a box updates the row's model and writes the change through
 * DbPersonalTaskUsers, using the task id given to the constructor. newView inflates a row and
 * keeps its child views in a ViewHolder stored as the row's tag, and bindView reuses them. Each
 * checkbox carries its row index as a tag, so the one shared listener can find the item that
 * changed.
 */
package com.solroren.sw.general.personal_task.task_edit.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.personal_task.task_edit.users.db.DbPersonalTaskUsers;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

public class PersonalTaskUsersAdapter extends EntityListAdapter<UserTypesModel> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Task id passed to every toggle call, so each checkbox change is written against this task.
     */
    private String mTaskId;

    protected PersonalTaskUsersAdapter(Context context, List<UserTypesModel> list, String taskId) {
        super(context, list);
        mTaskId = taskId;
    }

    @Override
    protected View newView(ViewGroup parent, int row) {
        ViewHolder holder = new ViewHolder();
        // Passing false with the parent gives the row the parent's layout params without attaching
        // it, since the list attaches the returned view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.outlet_task_user_type_item, parent, false);
        holder.mName = view.findViewById(R.id.user_type_item_name);

        holder.mExecution = view.findViewById(R.id.user_type_item_execution_check);
        holder.mConfirmation = view.findViewById(R.id.user_type_item_confirmation_check);
        holder.mConfCol = view.findViewById(R.id.user_type_item_confirmation_col);

        // Keeping the holder on the view spares bindView the findViewById lookups when a row is
        // reused.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int row) {
        ViewHolder holder = (ViewHolder) view.getTag();
        UserTypesModel itemModel = mCollection.get(row);
        holder.mName.setText(itemModel.mName);
        // The confirmation column is shown only in Supervisor mode; GONE also removes it from the
        // layout, although its checkbox is still bound below.
        holder.mConfCol.setVisibility(Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor ? View.VISIBLE : View.GONE);
        // The listener is removed before setChecked, because a reused row still holds the previous
        // row's tag and would otherwise write that row's old state to the database.
        holder.mConfirmation.setOnCheckedChangeListener(null);
        holder.mConfirmation.setChecked(itemModel.mIsConfirmation);
        holder.mConfirmation.setOnCheckedChangeListener(this);
        // Row index read back in onCheckedChanged to find the model.
        holder.mConfirmation.setTag(row);
        holder.mExecution.setOnCheckedChangeListener(null);
        holder.mExecution.setChecked(itemModel.mIsExecution);
        holder.mExecution.setOnCheckedChangeListener(this);
        holder.mExecution.setTag(row);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Position comes from the tag set in bindView, so it is only right while the collection
        // keeps the order it had when the row was bound.
        Integer position = (Integer) buttonView.getTag();
        UserTypesModel item = mCollection.get(position);
        int id = buttonView.getId();
        // Both checkboxes share this listener, so the view id picks the flag; a change from any
        // other id is ignored.
        if (id == R.id.user_type_item_confirmation_check) {
            // The model is updated as well as the database, so a row rebound after scrolling shows
            // the new state.
            item.mIsConfirmation = isChecked;
            DbPersonalTaskUsers.toggleAsConfirmation(mTaskId, item.mUserTypeId, isChecked);
        } else if (id == R.id.user_type_item_execution_check) {
            item.mIsExecution = isChecked;
            DbPersonalTaskUsers.toggleAsExecution(mTaskId, item.mUserTypeId, isChecked);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row id is the user type id rather than the list position.
        return mCollection.get(position).mUserTypeId;
    }

    private static class ViewHolder {
        private TextView mName;
        private CheckBox mExecution;
        private CheckBox mConfirmation;
        private View mConfCol;
    }
}
