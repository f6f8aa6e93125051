/*
 * Binds RequestsModel items to request list rows for the unsent and synced views. The isSynch flag
 * is fixed at construction and applied once per row in newView: it shows either the more button or
 * the status result. bindView fills the texts for each position and sets the status-dependent
 * views. A tap on the more button reaches the registered listener with the row position that
 * bindView stored on the button's tag.
 */
package com.solroren.sw.SWE.requests.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.requests.RequestsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class RequestsListAdapter extends EntityListAdapter<RequestsModel> implements View.OnClickListener {
    /**
     * Read only in newView, so every row this adapter creates uses the same mode.
     */
    private boolean mIsSynch;
    private OnMoreButtonSelectedListener mListener;

    public interface OnMoreButtonSelectedListener {
        void onMoreButtonSelected(int selected, View v);
    }

    public RequestsListAdapter(Context context, List<RequestsModel> items, boolean isSynch) {
        super(context, items);
        this.mIsSynch = isSynch;
    }

    @Override
    protected View newView(ViewGroup container, int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.frg_requests_list_row, null);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.mOutletAdress.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_address_physical, 0, 0, 0);
        // With mIsSynch true the status result is shown and the more button hidden; with false the
        // reverse.
        viewHolder.mPopapmenu.setVisibility(mIsSynch ? View.GONE : View.VISIBLE);
        viewHolder.mCreateStatusResult.setVisibility(mIsSynch ? View.VISIBLE : View.GONE);
        // One listener, the adapter itself, serves every row's button; onClick tells buttons apart
        // by id and rows apart by tag.
        viewHolder.mPopapmenu.setOnClickListener(this);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    protected void bindView(View v, int position) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Re-tagged on every bind because a recycled row view can move to another position;
        // onClick reads this tag back.
        holder.mPopapmenu.setTag(position);
        RequestsModel model = mCollection.get(position);
        holder.mOutletName.setText(model.mOlTradingName);
        holder.mOutletAdress.setText(model.mAddress);
        holder.mRequestType.setText(model.mRequestType);
        holder.mCreateDate.setText(model.mCreateDate);

        // Each branch sets both canceling layouts' visibility, so a recycled row never keeps the
        // previous row's state. Status 2 shows the confirmed label and icon, status 9 shows the
        // canceled label and icon plus reason and comment, and any other status clears the text
        // and icon (0 means no drawable).
        switch (model.mStatus) {
            case 2:
                holder.mCreateStatusResult.setText(mContext.getResources().getString(R.string.label_request_confirmed));
                holder.mCreateStatusResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_list_task_confirm, 0, 0, 0);
                holder.mReasonCancelingLayout.setVisibility(View.GONE);
                holder.mCommentCancelingLayout.setVisibility(View.GONE);
                break;
            case 9:
                holder.mReasonCancelingLayout.setVisibility(View.VISIBLE);
                holder.mCommentCancelingLayout.setVisibility(View.VISIBLE);
                holder.mReasonCanceling.setText(model.mReasonCancelingName);
                holder.mCommentCanceling.setText(model.mCommentCanceling);
                holder.mCreateStatusResult.setText(mContext.getResources().getString(R.string.label_request_canceled));
                holder.mCreateStatusResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_list_task_not_confirm, 0, 0, 0);
                break;
            default:
                holder.mCreateStatusResult.setText("");
                holder.mCreateStatusResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.mReasonCancelingLayout.setVisibility(View.GONE);
                holder.mCommentCancelingLayout.setVisibility(View.GONE);
        }

        holder.mResult.setText(model.mStatusResult);

    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, -1, so rows have no distinct ids.
        return -1;
    }

    public void setOnMoreButtonSelectedListener(OnMoreButtonSelectedListener listner) {
        this.mListener = listner;
    }

    @Override
    public void onClick(View v) {
        // Only the more button's id is handled; the cast needs the Integer tag set in bindView.
        switch (v.getId()) {
            case R.id.frg_request_list_row_more:
                if (null != mListener) {
                    mListener.onMoreButtonSelected((Integer) v.getTag(), v);
                }
        }
    }

    /**
     * Caches the row's view lookups; newView stores it as the row view's tag and bindView reads it
     * back.
     */
    private class ViewHolder {
        TextView mOutletName;
        TextView mOutletAdress;
        TextView mRequestType;
        TextView mCreateDate;
        TextView mCreateStatusResult;
        ImageView mPopapmenu;
        TextView mResult;

        LinearLayout mReasonCancelingLayout;
        TextView mReasonCanceling;
        LinearLayout mCommentCancelingLayout;
        TextView mCommentCanceling;

        public ViewHolder(View view) {
            mOutletName = view.findViewById(R.id.frg_request_list_row_name);
            mOutletAdress = view.findViewById(R.id.frg_request_list_row_outlet_address);
            mRequestType = view.findViewById(R.id.frg_request_list_row_request_type);
            mCreateDate = view.findViewById(R.id.frg_request_list_row_create_date);
            mCreateStatusResult = view.findViewById(R.id.frg_request_list_row_create_status);
            mPopapmenu = view.findViewById(R.id.frg_request_list_row_more);
            mResult = view.findViewById(R.id.frg_request_list_row_result);
            mReasonCancelingLayout = view.findViewById(R.id.frg_request_list_row_reason_canceling_layout);
            mReasonCanceling = view.findViewById(R.id.frg_request_list_row_reason_canceling);
            mCommentCancelingLayout = view.findViewById(R.id.frg_request_list_row_comment_canceling_layout);
            mCommentCanceling = view.findViewById(R.id.frg_request_list_row_comment_canceling);
        }
    }
}
