/*
 * Backs a list of one outlet card's documents with a database cursor, showing each row's number,
 * edit index, order type, warehouse, payment form, and an optional operation and comment, with the
 * current order highlighted. Each row has a data area and a delete button; both carry the row's
 * holder as their tag, and onClick reads the row position from it. A tap on the data area selects
 * that document and dismisses the owning dialog. A tap on delete passes the position to the delete
 * listener. setDismissCallback must be called before a tap can change the current order, since
 * selectDocument calls the callback without a null check.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.document_choice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.documents_choice.db.DbDocument;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;

public class DocumentChoiceAdapter extends DbCollectionAdapter<DbDocument.DocumentModel> implements View.OnClickListener {
    private CursorOrder mCursorOrder;
    private DocumentChoiceFragmentDialog mDialog;
    /**
     * Order number drawn highlighted; changed only by selectDocument, so it can lag behind the
     * owning dialog until the dialog rebuilds the adapter.
     */
    private long mCurrentOrderNo;
    private DocumentChoiceFragmentDialog.DismissCallback mDismissCallback;
    private OnDeleteDocumentListener mOnDeleteListener;

    /**
     * constructor for adapter
     */
    protected DocumentChoiceAdapter(long currentOrderNo, Context ctx, CursorOrder cursorOrder,
                                    DocumentChoiceFragmentDialog dialog, OnDeleteDocumentListener onDeleteListener) {
        super(ctx, DbBase.open(cursorOrder));
        mCursorOrder = cursorOrder;
        mCurrentOrderNo = currentOrderNo;
        mDialog = dialog;
        mOnDeleteListener = onDeleteListener;
    }

    @Override
    protected View newView(ViewGroup viewGroup, int position) {
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_document_choice_fragment_dialog, null);
        viewHolder.mDocumentName = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_order_no);
        viewHolder.mOrderType = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_document);
        viewHolder.mWarehouse = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_warehouse);
        viewHolder.mPayForm = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_payment);
        viewHolder.mOperation = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_operation);
        viewHolder.mOperationTitle = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_operation_title);
        viewHolder.mCommentTitle = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_comment_title);
        viewHolder.mComment = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_comment);

        // Both clickable children get the same holder as their tag so onClick can find the row
        // position whichever one was tapped.
        View dataHolderView = view.findViewById(R.id.row_document_choice_fragment_dialog_data_holder);
        dataHolderView.setOnClickListener(this);
        dataHolderView.setTag(viewHolder);

        dataHolderView = view.findViewById(R.id.row_document_choice_fragment_dialog_delete);
        dataHolderView.setOnClickListener(this);
        dataHolderView.setTag(viewHolder);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        DbDocument.DocumentModel model = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        // Rows are recycled, so the position is refreshed on every bind rather than fixed in
        // newView.
        holder.mPosition = position;

        // For example, edit index 2 and order number 1057 give "[2] 1057".
        holder.mDocumentName.setText("[" + model.mEdit + "] " + String.valueOf(model.mOrderNo));
        holder.mOrderType.setText(model.mOrderTypeName);
        holder.mWarehouse.setText(model.mWarehouseName);
        holder.mPayForm.setText(model.mPayFormName);

        // TextUtils.isEmpty treats null as empty, so a missing operation hides both the label and
        // its title; both branches set visibility because a recycled row may hold the other state.
        if (!TextUtils.isEmpty(model.mOperationName)) {
            holder.mOperationTitle.setVisibility(View.VISIBLE);
            holder.mOperation.setVisibility(View.VISIBLE);
            holder.mOperation.setText(model.mOperationName);
        } else {
            holder.mOperationTitle.setVisibility(View.GONE);
            holder.mOperation.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(model.mComment)) {
            holder.mCommentTitle.setVisibility(View.VISIBLE);
            holder.mComment.setVisibility(View.VISIBLE);
            holder.mComment.setText(model.mComment);
        } else {
            holder.mCommentTitle.setVisibility(View.GONE);
            holder.mComment.setVisibility(View.GONE);
        }

        // Set on every bind for the same recycling reason: the current order gets a solid colour
        // and every other row gets the selector drawable.
        view.setBackgroundResource(model.mOrderNo == mCurrentOrderNo ? R.color._color_black_75 : R.drawable.c__row_selector);
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();

        switch (v.getId()) {
            case R.id.row_document_choice_fragment_dialog_data_holder:
                // The ordering time of the order that was current is closed, and that of the order
                // current after the tap, the same one or the picked one, is opened again.
                OrderingTime.onOrderingOut(mContext, mCurrentOrderNo);
                // selectDocument may change mCurrentOrderNo, so the next line opens timing for the
                // newly chosen order.
                selectDocument(holder.mPosition);
                OrderingTime.onOrderingIn(mContext, mCurrentOrderNo);
                break;
            case R.id.row_document_choice_fragment_dialog_delete:
                mOnDeleteListener.onDeleteListener(holder.mPosition);
                break;
        }
    }

    /**
     * Picking the already current order only dismisses the dialog. Otherwise the new order's edit
     * index is stored in preferences, the callback is told with isNewDocument false, and a change
     * event is raised for the order header table before dismissing.
     */
    private void selectDocument(int selectedPosition) {
        long selectedOrderNo = getItem(selectedPosition).mOrderNo;

        if (mCurrentOrderNo != selectedOrderNo) {
            mCurrentOrderNo = selectedOrderNo;
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(getItem(selectedPosition).mEdit);
            mDismissCallback.onDialogDismiss(mCurrentOrderNo, false);
            DbEngineProvider.getDbEngine().notifyEventPropeller(new String[]{"tblOutletOrderH"});
        }

        mDialog.dismiss();
    }

    public void refresh() {
        // Re-runs the query on the cursor given to the constructor, so the list reflects rows
        // changed elsewhere, such as a cancelled order.
        DbBase.requery(mCursorOrder);
    }

    public void setDismissCallback(DocumentChoiceFragmentDialog.DismissCallback dismissCallback) {
        mDismissCallback = dismissCallback;
    }

    private class ViewHolder {
        private TextView mDocumentName;
        private TextView mOrderType;
        private TextView mWarehouse;
        private TextView mPayForm;
        private TextView mOperation;
        private TextView mOperationTitle;
        private TextView mCommentTitle;
        private TextView mComment;
        private int mPosition;
    }

    public interface OnDeleteDocumentListener {
        /**
         * Receives the adapter position of the row whose delete button was tapped.
         */
        void onDeleteListener(int position);
    }
}
