/*
 * Shows one row per stored request: name, address, whether it creates or edits, date, status
 * label, and a sync icon tinted green for sent requests and brand colour otherwise. newView
 * inflates each row once and keeps a ViewHolder as its tag; bindView then refills that row for any
 * position. The row's more button stores its position as a tag. The adapter itself listens to that
 * button and forwards the position and view to the registered OnMoreButtonSelectedListener.
 */
package com.solroren.sw.SWE.ol_ca_requests.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.RequestModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class RequestListAdapter extends EntityListAdapter<RequestModel> implements View.OnClickListener {

    /**
     * Indexed directly by RequestModel.requestStatus, so status must be 0..3: 0 is draft, 1 and 3
     * both show the new label, and 2 is sent.
     */
    private final String[] mRequestStatus = new String[4];
    private final PorterDuffColorFilter mFilterRed;
    private final PorterDuffColorFilter mFilterGreen;
    private OnMoreButtonSelectedListener mListener;

    public RequestListAdapter(Context context, List<RequestModel> data){
        super(context, data);
        mRequestStatus[0] = context.getString(R.string.label_request_draft);
        mRequestStatus[1] = context.getString(R.string.label_request_new);
        mRequestStatus[2] = context.getString(R.string.label_request_sent);
        mRequestStatus[3] = context.getString(R.string.label_request_new);

        // SRC_IN replaces the icon's colour while keeping its shape, so one drawable serves both
        // sync states.
        mFilterRed = new PorterDuffColorFilter(mContext.getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN);
        mFilterGreen = new PorterDuffColorFilter(mContext.getColor(R.color._color_green), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so item ids can't be used to tell rows apart.
        return -1;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Inflated without a parent, so the inflater applies no layout params from the row's root
        // element.
        View view = LayoutInflater.from(mContext).inflate(R.layout.frg_ol_ca_requests_list_row, null);
        ViewHolder holder = new ViewHolder(view);
        // The listener is attached once per inflated view; bindView only updates the position tag
        // that the listener reads.
        holder.mMorePopup.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        RequestModel item = mCollection.get(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.mName.setText(item.name);
        holder.mAdress.setText(item.address);
        holder.mRequestType.setText((item.createRequest) ?
                mContext.getString(R.string.label_request_to_create_from) :
                mContext.getString(R.string.label_request_to_edit_from));
        holder.mCreateDate.setText(item.requestDate);
        holder.mStatus.setText(mRequestStatus[item.requestStatus]);
        // Refreshed on every bind because recycled views move between positions; onClick reads
        // this tag back as an Integer.
        holder.mMorePopup.setTag(position);
        holder.mSyncStatus.setImageResource(R.drawable._ic_status_visit_synced);

        // Status 2 (sent) is tinted green, and all other statuses use the brand colour; for
        // example, requestStatus 3 shows the new label with a brand-coloured icon.
        holder.mSyncStatus.setColorFilter(item.requestStatus == 2 ? mFilterGreen : mFilterRed);
    }

    public interface OnMoreButtonSelectedListener {
        void onMoreButtonSelected(int pos, View v);
    }

    public void setOnMoreButtonSelectedListener(OnMoreButtonSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The id check means only the more button triggers the callback, and clicks are ignored
        // until a listener is set.
        if (mListener != null && v.getId() == R.id.frg_request_list_row_more) {
            mListener.onMoreButtonSelected((Integer) v.getTag(), v);
        }
    }

    private static class ViewHolder {
        TextView mName;
        TextView mAdress;
        TextView mRequestType;
        TextView mCreateDate;
        TextView mStatus;
        ImageView mSyncStatus, mMorePopup;

        public ViewHolder(View view) {
            mName = view.findViewById(R.id.frg_request_list_row_name);
            mAdress = view.findViewById(R.id.frg_request_list_row_outlet_address);
            mRequestType = view.findViewById(R.id.frg_request_list_row_request_type);
            mCreateDate = view.findViewById(R.id.frg_request_list_row_create_date);
            mStatus = view.findViewById(R.id.frg_request_list_row_result);
            mSyncStatus = view.findViewById(R.id.frg_request_list_row_sync_status);
            mMorePopup = view.findViewById(R.id.frg_request_list_row_more);
        }
    }
}
