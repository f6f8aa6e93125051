/*
 * Binds attendee models to list rows for AttendeesListFragment. Each row shows a check box in
 * multi-select mode or a radio button otherwise, checked when the fragment's selected-attendees
 * map holds that attendee's id. Clicks on a whole row and on its show-more view both come to this
 * adapter. It forwards the row position to the matching listener and then refreshes the list so
 * the selection marks are redrawn.
 */
package com.solroren.sw.supervisor.attendees;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class AttendeesListAdapter extends EntityListAdapter<AttendeeModel> 
implements View.OnClickListener{
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnMoreItemClickListener;
    /**
     * Read on every bind for mIsMultiSelect and the selection map; the adapter holds no selection
     * of its own.
     */
    private AttendeesListFragment mFragment;

    protected AttendeesListAdapter(AttendeesListFragment fragment, List<AttendeeModel> data) {
        super(fragment.getActivity(), data);
        mFragment = fragment;
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.svm_attendee_row, null);
        // The holder is stored as the row's tag, which is how onClick recovers the row position
        // from the clicked view.
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setOnClickListener(this);
        convertView.setTag(holder);
        return convertView;
    }
    
    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        AttendeeModel attendee = mCollection.get(position);
        // The position is stored on every bind because recycled rows are reused for other
        // positions; clicks report this latest value.
        viewHolder.mPosition = position;
        
        // Only the control the ViewHolder set up for this mode is looked up, so this branch must
        // follow the same flag.
        if (mFragment.mIsMultiSelect) {
            viewHolder.mCheckBox.setChecked(mFragment.getSelectedAttendees().containsKey(attendee.mId));
        } else {
            viewHolder.mRadioButton.setChecked(mFragment.getSelectedAttendees().containsKey(attendee.mId));
        }
        viewHolder.mName.setText(attendee.mFullName);
        viewHolder.mMobilePhone.setText(attendee.mMobilePhone);
        viewHolder.mClassification.setText(attendee.mClassification);
        viewHolder.mWorkingDays.setText(attendee.mWorkingDays);
        
        
        viewHolder.mShowMore.setOnClickListener(this);
        // The show-more view carries the same holder as its row, so both click paths find the
        // position the same way.
        viewHolder.mShowMore.setTag(viewHolder);
    }
    
    @Override
    public long getItemId(int position) {
        return -1;
    }
    
    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder)v.getTag();
        
        // The show-more view is recognized by its id; any other clicked view is the row itself.
        switch (v.getId()) {
            case R.id.svm_attendee_show_more:
                if(mOnMoreItemClickListener != null){
                    mOnMoreItemClickListener.onItemClick(v, holder.mPosition);
                }
                break;

            default:
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(v, holder.mPosition);
                }
                break;
        }
        
        // Rebinding the visible rows after any click redraws the check marks from the fragment's
        // selection, picking up whatever change the listener made.
        notifyDataSetChanged();
    }
    
    private class ViewHolder {
        public CheckBox mCheckBox;
        public RadioButton mRadioButton;
        public TextView mName;
        public TextView mMobilePhone;
        public TextView mClassification;
        public TextView mWorkingDays;
        public TextView mShowMore;
        /**
         * Adapter position of the item most recently bound to this row.
         */
        public int mPosition;
        
        public ViewHolder(View view) {
            if (mFragment.mIsMultiSelect) {
                mCheckBox = (CheckBox)view.findViewById(R.id.svm_attendee_row_check_box);
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mRadioButton = (RadioButton)view.findViewById(R.id.svm_attendee_row_radio_button);
                mRadioButton.setVisibility(View.VISIBLE);
            }
            mName = (TextView)view.findViewById(R.id.svm_attendee_row_name);
            mMobilePhone = (TextView)view.findViewById(R.id.svm_attendee_row_mobile_phone);
            mClassification = (TextView)view.findViewById(R.id.svm_attendee_row_classification);
            mWorkingDays = (TextView)view.findViewById(R.id.svm_attendee_row_working_days);
            mShowMore = (TextView)view.findViewById(R.id.svm_attendee_show_more);
        }
    }
    
    public void setOnItemClick(OnItemClickListener onClickListener) {
        mOnItemClickListener = onClickListener;
    }
    
    public void setOnMoreItemClick(OnItemClickListener onClickListener) {
        mOnMoreItemClickListener = onClickListener;
    }
    
    /**
     * Callback that receives the clicked view and the position of its row.
     */
    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    
}
