/*
 * Binds RequestsNotificationsModel items to notification rows, showing outlet name, address,
 * request type and a status label. Status 2 shows the confirmed label and icon. Status 9 shows the
 * canceled label and icon and reveals the canceling-reason and comment views. newView creates and
 * tags the view holder, and bindView fills it for each position.
 */
package com.solroren.sw.SWE.requests.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.requests.RequestsNotificationsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class RequestsNotificationsDialogListAdapter extends EntityListAdapter<RequestsNotificationsModel> {
    /**
     * Kept from the constructor and used both to inflate rows and to read status strings.
     */
    private Context mContext;

    public RequestsNotificationsDialogListAdapter(Context context, List<RequestsNotificationsModel> items) {
        super(context, items);
        this.mContext = context;
    }

    @Override
    protected View newView(ViewGroup container, int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.frg_requests_notifications_list_row, null);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View v, int position) {
        ViewHolder holder = (ViewHolder) v.getTag();
        RequestsNotificationsModel model = mCollection.get(position);

        // Stays empty for any status other than 2 or 9, so the status view then shows no text.
        String status = "";

        switch (model.mStatus) {
            case 9:
                status = mContext.getResources().getString(R.string.label_request_canceled);
                holder.mStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_list_task_not_confirm, 0, 0, 0);
                break;
            case 2:
                status = mContext.getResources().getString(R.string.label_request_confirmed);
                holder.mStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_list_task_confirm, 0, 0, 0);
                break;
        }

        // These four views are shown only for status 9 and are set on every bind, so recycled rows
        // reset correctly.
        holder.mReasonsCancelingLabel.setVisibility(model.mStatus ==9 ? View.VISIBLE : View.GONE);
        holder.mReasonsCancelingLing.setVisibility(model.mStatus ==9 ? View.VISIBLE : View.GONE);
        holder.mCommentsLabel.setVisibility(model.mStatus ==9 ? View.VISIBLE : View.GONE);
        holder.mComments.setVisibility(model.mStatus ==9 ? View.VISIBLE : View.GONE);

        // Texts are set whatever the status; they are simply hidden unless the status is 9.
        holder.mReasonsCancelingLing.setText(model.mReasonCancelingName);
        holder.mComments.setText(model.mCommentCanceling);

        holder.mOutletName.setText(model.mOlTradingName);
        holder.mOutletAddress.setText(model.mAddress);
        holder.mRequestTo.setText(model.mRequestType);
        holder.mStatus.setText(status);

    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for every position, so no row has its own id.
        return -1;
    }

    /**
     * Holds the row's looked-up views, stored as the row tag in newView and read back in bindView.
     */
    private class ViewHolder {
        TextView mOutletName;
        TextView mOutletAddress;
        TextView mRequestTo;
        TextView mStatus;
        TextView mReasonsCancelingLabel;
        TextView mReasonsCancelingLing;
        TextView mCommentsLabel;
        TextView mComments;

        public ViewHolder(View view) {
            mOutletName = view.findViewById(R.id.frg_requests_notofications_row_outlet_name);
            mOutletAddress = view.findViewById(R.id.frg_requests_notofications_row_outlet_address);
            mRequestTo = view.findViewById(R.id.frg_requests_notofications_row_name);
            mStatus = view.findViewById(R.id.frg_requests_notofications_row_status_result);
            mReasonsCancelingLabel = view.findViewById(R.id.frg_requests_notofications_row_reasons_canceling_label);
            mReasonsCancelingLing = view.findViewById(R.id.frg_requests_notofications_row_reasons_canceling);
            mCommentsLabel = view.findViewById(R.id.frg_requests_notofications_row_comment_label);
            mComments = view.findViewById(R.id.frg_requests_notofications_row_comment);

        }
    }
}
