/*
 * Shows a list of local POS equipment rows and turns clicks and spinner choices in each row into
 * callbacks to the screen that owns the adapter. The equipment states are loaded once from the
 * main database into two parallel label and id lists, one of them with a leading blank entry. Each
 * row's spinner uses the list with or without the blank, depending on the exists flag and whether
 * the code was scanned. Each clickable view carries its row position as a tag, so the single
 * onClick handler and the spinner callback can find their model.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocalPosAdapter extends EntityListAdapter<LocalPosModel> implements View.OnClickListener {

    private Context mContext;
    /**
     * mData and mDataIds are parallel: the label at index i belongs to the state id at index i.
     */
    private final ArrayList<String> mData = new ArrayList<>();
    private final ArrayList<Integer> mDataIds = new ArrayList<>();
    /**
     * Same as mData and mDataIds, but with a blank label at index 0 paired with id -1, so every
     * real entry sits one index later.
     */
    private final ArrayList<String> mDataWithEmpty = new ArrayList<>();
    private final ArrayList<Integer> mDataIdsWithEmpty = new ArrayList<>();
    private OnItemSelectedListener mListener;
    private OnItemCommentChanged mCommentChangeListener;
    private OnItemStateChanged mStateChangeListener;
    private OnItemInfoSelected mInfoSelectedListener;
    /**
     * -1 means no row is selected.
     */
    private int mSelectedPosition = -1;

    protected LocalPosAdapter(Context context, List<LocalPosModel> collection) {
        super(context, collection);
        mContext = context;
        initSpinnerData();
    }

    /**
     * Reads the state id from column 0 and the title from column 1 of each cursor row; if the
     * query returns no cursor, all four lists stay empty.
     */
    private void initSpinnerData() {
        try (Cursor cursor = MainDbProvider.query(DbLocalPos.getLocalPosStatesSql())) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Integer dataIds = cursor.getInt(0);
                    String entityTitle = cursor.getString(1);
                    mData.add(entityTitle);
                    mDataIds.add(dataIds);
                }
                // The blank entry is prepended only after all real states are read, which keeps
                // both lists in the same order.
                mDataWithEmpty.add("");
                mDataWithEmpty.addAll(mData);
                mDataIdsWithEmpty.add(-1);
                mDataIdsWithEmpty.addAll(mDataIds);
            }
        }
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.item_local_pos, null);

        ViewHolder holder = new ViewHolder();
        holder.localPosName = rowView.findViewById(R.id.item_local_pos_name);
        holder.commentArea = rowView.findViewById(R.id.item_local_pos_comment_area);
        holder.serialNo = rowView.findViewById(R.id.item_local_pos_serial_no);
        holder.inventNo = rowView.findViewById(R.id.item_local_pos_invent_no);
        holder.installationDate = rowView.findViewById(R.id.item_local_pos_installationdate);
        holder.threeSideContractNumber = rowView.findViewById(R.id.item_local_pos_threesidecontractnumber);
        holder.threeSideContractStartDate = rowView.findViewById(R.id.item_local_pos_threesidecontractstartdate);
        holder.threeSideContractEndDate = rowView.findViewById(R.id.item_local_pos_threesidecontractenddate);
        holder.equipmentExists = rowView.findViewById(R.id.item_local_pos_exists);
        holder.equipmentState = rowView.findViewById(R.id.item_local_pos_state);
        holder.infoIcon = rowView.findViewById(R.id.item_local_pos_info);

        rowView.setTag(holder);

        return rowView;
    }

    @Override
    protected void bindView(View view, int position) {
        final int pos = position;
        ViewHolder holder = (ViewHolder) view.getTag();
        // The spinner listener is cleared first, so that replacing the adapter and selection below
        // does not reach a listener left from the view's previous binding.
        final LocalPosModel model = mCollection.get(position);
        holder.equipmentState.setOnItemSelectedListener(null);
        holder.infoIcon.setTag(position);
        holder.equipmentState.setTag(position);
        holder.equipmentExists.setTag(position);
        holder.commentArea.setTag(position);

        // The blank choice is offered unless the equipment exists (value 1) and its code was not
        // scanned.
        initStateSpinner(holder.equipmentState,
                model.equipmentExists != 1 || model.codeWasScanned,
                model);

        holder.localPosName.setText(model.localPosName);
        holder.serialNo.setText(model.serialNo);
        holder.inventNo.setText(model.inventNo);
        holder.installationDate.setText(model.installationDate);
        holder.threeSideContractNumber.setText(model.threeSideContractNumber);
        holder.threeSideContractStartDate.setText(model.threeSideContractStartDate);
        holder.threeSideContractEndDate.setText(model.threeSideContractEndDate);

        holder.equipmentExists.setEnabled(model.canSetExists);
        holder.equipmentExists.setState(model.equipmentExists);
        // The state can only be changed while the equipment is marked as existing.
        holder.equipmentState.setEnabled(model.equipmentExists == 1);

        holder.commentArea.setBackgroundResource(TextUtils.isEmpty(model.comments) ? R.drawable._ic_comment_new : R.drawable._ic_comment_view);
        // Comments are editable when the exists flag cannot be set, or when the equipment exists.
        holder.commentArea.setEnabled(!model.canSetExists || model.equipmentExists == 1);

        holder.equipmentExists.setOnClickListener(this);
        holder.commentArea.setOnClickListener(this);
        holder.infoIcon.setOnClickListener(this);

        holder.equipmentState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {

                LocalPosModel localPosModel = getItem(pos);
                // The condition negates the one passed to initStateSpinner, so the position is
                // read from the same list the spinner shows. With states A=5 and B=7, position 1
                // gives 5 in the blank list but 7 in the plain one.
                Integer selected = (model.equipmentExists == 1 && !model.codeWasScanned) ? mDataIds.get(position) : mDataIdsWithEmpty.get(position);
                // Skips the callback when the spinner only repeats the model's current state, for
                // example after setSelection during binding.
                if (localPosModel.equipmentState == selected) {
                    return;
                }
                mStateChangeListener.onChangedState(selected, pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * If the model's state is not in the chosen id list, indexOf gives -1 and no selection is
     * made, so the spinner shows its default first entry, which is the blank when one is offered.
     */
    private void initStateSpinner(Spinner spinner, boolean addEmptyValue, LocalPosModel model) {

        // The raw ArrayList is the same label list as mData or mDataWithEmpty, and ids is always
        // picked to match it.
        ArrayList items = addEmptyValue ? mDataWithEmpty : mData;
        ArrayList<Integer> ids = addEmptyValue ? mDataIdsWithEmpty : mDataIds;

        ArrayAdapter adapter = new ArrayAdapter<Object>(mContext, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.item_local_pos_spinner_dropdown);
        spinner.setAdapter(adapter);
        int index = ids.indexOf(model.equipmentState);
        if (index >= 0) {
            spinner.setSelection(index);
        }

    }


    /**
     * The row id is just the position, so ids are not stable across changes to the collection.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Rebinds all rows so the new selection is drawn.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Every view that reaches this handler had its row position set as its tag in bindView.
        LocalPosModel model = getItem((int) v.getTag());
        switch (v.getId()) {
            case R.id.item_local_pos_exists:
                if (v instanceof NullableCheckBoxNew) {
                    NullableCheckBoxNew cb = (NullableCheckBoxNew) v;
                    // The checkbox state is toggled before it is read, so isChecked and getState
                    // below report the new value.
                    cb.toogle();
                    // the row's root view carries the ViewHolder
                    ViewHolder holder = (ViewHolder) ((View) v.getParent().getParent().getParent()).getTag();
                    // When unchecked the blank is always offered; when checked it is offered only
                    // for a scanned code.
                    initStateSpinner(holder.equipmentState,
                            cb.isChecked() ? model.codeWasScanned : true,
                            model);
                    if (cb.isChecked()) {
                        // Opens the state drop-down right away so a state can be chosen for
                        // equipment that was just marked as existing.
                        holder.equipmentState.performClick();
                    }
                    if (mListener != null) {
                        mListener.onItemSelected(cb.getState(), (int) v.getTag());
                    }
                }
                break;
            case R.id.item_local_pos_comment_area:
                if (mCommentChangeListener != null) {
                    mCommentChangeListener.onChangedComment((int) v.getTag());
                }
                break;
            case R.id.item_local_pos_info:
                mInfoSelectedListener.onItemInfoSelected(model.localPOSID);
                break;
        }
    }

    public void setOnItemSelected(OnItemSelectedListener l) {
        mListener = l;
    }

    public void setItemCommentListener(OnItemCommentChanged l) {
        mCommentChangeListener = l;
    }

    public void setOnItemStateListener(OnItemStateChanged l) {
        mStateChangeListener = l;
    }

    public void setOnItemInfoListener(OnItemInfoSelected l) {
        this.mInfoSelectedListener = l;
    }

    /**
     * Receives the new exists state of the checkbox and the row position.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int res, int position);
    }

    /**
     * Receives only the position; the handler looks up the row's comment itself.
     */
    public interface OnItemCommentChanged {
        void onChangedComment(int position);
    }

    /**
     * Receives the chosen state id, which is -1 when the blank entry is picked, and the row
     * position.
     */
    public interface OnItemStateChanged {
        void onChangedState(int state, int position);
    }

    /**
     * Receives the row's local POS id taken from the model.
     */
    public interface OnItemInfoSelected {
        void onItemInfoSelected(String localPosId);
    }

    /**
     * Caches the row's child views found in newView, stored as the row root's tag and read back in
     * bindView and onClick.
     */
    private static class ViewHolder {
        TextView localPosName;
        ImageView commentArea;
        TextView serialNo;
        TextView inventNo;
        TextView installationDate;
        TextView threeSideContractNumber;
        TextView threeSideContractStartDate;
        TextView threeSideContractEndDate;
        NullableCheckBoxNew equipmentExists;
        Spinner equipmentState;
        ImageView infoIcon;
    }

}
