/*
 * Binds each UserTypesModel to a list row with a name and two check boxes, and writes every check
 * change straight to the edit table through DbOutletTaskUserTypes. newView builds the row and
 * caches its child views in a ViewHolder stored as the row's tag. bindView fills that row from
 * mCollection and stores the row position on each check box, and onCheckedChanged reads that
 * position back to find the model to update. The confirmation column is shown only when the module
 * runs in Supervisor mode.
 */
package com.solroren.sw.general.outlets_task.edit.user_types;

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
import com.solroren.sw.general.outlets_task.edit.user_types.db.DbOutletTaskUserTypes;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

/**
 * Provides Adapter for UserTypes ListView.
 */
public class UserTypesAdapter extends EntityListAdapter<UserTypesModel> implements CompoundButton.OnCheckedChangeListener
{
    /** Task Id **/
    private String             mTaskId;

    /**
     * taskId is passed to every toggle query, so each change is written against the task template
     * being edited.
     */
    protected UserTypesAdapter(Context context, List<UserTypesModel> list, String taskId)
    {
        super(context, list);
        mTaskId = taskId;
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        ViewHolder holder = new ViewHolder();
        // Inflating with attachToRoot false gives the row the parent's layout params without
        // adding it to the parent here.
        View v = LayoutInflater.from(mContext).inflate(R.layout.outlet_task_user_type_item, parent, false);
        holder.mName = (TextView) v.findViewById(R.id.user_type_item_name);
        holder.mExecution = (CheckBox) v.findViewById(R.id.user_type_item_execution_check);
        holder.mConfirmation = (CheckBox) v.findViewById(R.id.user_type_item_confirmation_check);
        holder.mConfCol = v.findViewById(R.id.user_type_item_confirmation_col);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View convertView, int position)
    {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        UserTypesModel ut = mCollection.get(position);

        holder.mName.setText(ut.mName);
        boolean isSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
        holder.mConfCol.setVisibility(isSupervisor ? View.VISIBLE : View.GONE);

        // The listener is detached before setChecked so that restoring the stored state on a
        // recycled row does not fire onCheckedChanged and rewrite the database using the row's
        // previous position.
        holder.mConfirmation.setOnCheckedChangeListener(null);
        holder.mConfirmation.setChecked(ut.mIsConfirmation);
        holder.mConfirmation.setOnCheckedChangeListener(this);
        // onCheckedChanged uses this position tag to find the model, so it must be set again on
        // every bind of a recycled view.
        holder.mConfirmation.setTag(position);

        holder.mExecution.setOnCheckedChangeListener(null);
        holder.mExecution.setChecked(ut.mIsExecution);
        holder.mExecution.setOnCheckedChangeListener(this);
        holder.mExecution.setTag(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int position = (Integer) buttonView.getTag();
        UserTypesModel ut = mCollection.get(position);
        // The view id tells which flag changed. The in-memory model is updated as well, so the row
        // shows the new state when it is rebound. Ids other than the two check boxes fall through
        // and are ignored.
        switch (buttonView.getId())
        {
            case R.id.user_type_item_confirmation_check:
                ut.mIsConfirmation = isChecked;
                DbOutletTaskUserTypes.toggleAsConfirmation(mTaskId, ut.mUserTypeId, isChecked);
                break;
            case R.id.user_type_item_execution_check:
                ut.mIsExecution = isChecked;
                DbOutletTaskUserTypes.toggleAsExecution(mTaskId, ut.mUserTypeId, isChecked);
                break;
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are the user type ids rather than list positions.
        return mCollection.get(position).mUserTypeId;
    }


    /** Provides View Holder functionality for ListView **/
    private static class ViewHolder
    {
        /** User Type Name **/
        private TextView mName;

        /** Is Execution User Type {@link android.widget.CompoundButton}. **/
        private CheckBox mExecution;

        /** Is Confirmation User Type {@link android.widget.CompoundButton}. **/
        private CheckBox mConfirmation;

        /** Confirmation {@link android.widget.CompoundButton} column. **/
        private View mConfCol;
    }

}
