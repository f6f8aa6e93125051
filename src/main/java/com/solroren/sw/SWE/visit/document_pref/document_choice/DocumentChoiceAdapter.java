/*
 * Shows an outlet card's documents as list rows and turns taps on a row into either a switch of
 * the current document or a delete request. Each row view is built once in newView with a
 * ViewHolder, and bindView fills it and stores the row position in that holder. onClick reads the
 * holder back from the tapped view's tag. A tap on the data area runs selectDocument, which
 * records the new current order, notifies the dismiss callback and the order-header table
 * listeners, then closes the owning dialog. A tap on the delete button only passes the position to
 * the delete listener.
 */
package com.solroren.sw.SWE.visit.document_pref.document_choice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.DocumentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class DocumentChoiceAdapter extends EntityListAdapter<DocumentModel> implements View.OnClickListener {

    /**
     * Order number of the row drawn as current. bindView compares against it to pick the
     * background, and selectDocument compares against it to skip re-selecting the same order. Only
     * selectDocument changes it after construction.
     */
    private long mCurrentOrderNo;
    private DocumentChoiceFragmentDialog mDialog;
    private OnDeleteDocumentListener mOnDeleteListener;
    /**
     * Assigned after construction through setDismissCallback. It must be set before any row is
     * tapped, because selectDocument calls it directly.
     */
    private DocumentChoiceFragmentDialog.DismissCallback mDismissCallback;

    protected DocumentChoiceAdapter(long currentOrderNo, Context context, List<DocumentModel> collection,
                                    DocumentChoiceFragmentDialog dialog, OnDeleteDocumentListener onDeleteListener) {
        super(context, collection);
        mCurrentOrderNo = currentOrderNo;
        mDialog = dialog;
        mOnDeleteListener = onDeleteListener;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        final ViewHolder holder = new ViewHolder();

        View view = LayoutInflater.from(mContext).inflate(R.layout.row_document_choice_fragment_dialog, null);
        holder.mDocumentName = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_order_no);
        holder.mOrderType = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_document);
        holder.mWarehouse = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_warehouse);
        holder.mPayForm = (TextView) view.findViewById(R.id.row_document_choice_fragment_dialog_payment);
        holder.mOperation = view.findViewById(R.id.row_document_choice_fragment_dialog_operation);
        holder.mOperationTitle = view.findViewById(R.id.row_document_choice_fragment_dialog_operation_title);
        holder.mCommentTitle = view.findViewById(R.id.row_document_choice_fragment_dialog_comment_title);
        holder.mComment = view.findViewById(R.id.row_document_choice_fragment_dialog_comment);

        // The data area and the delete button both carry the holder as their tag and share this
        // listener. onClick tells them apart by view id and reads the row position from the
        // holder.
        View dataHolder = view.findViewById(R.id.row_document_choice_fragment_dialog_data_holder);
        dataHolder.setOnClickListener(this);
        dataHolder.setTag(holder);

        holder.mDeleteDocumentButton = view.findViewById(R.id.row_document_choice_fragment_dialog_delete);
        holder.mDeleteDocumentButton.setOnClickListener(this);
        holder.mDeleteDocumentButton.setTag(holder);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        DocumentModel document = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // The position is written on every bind, so a click reports the document this view shows
        // now rather than one it showed earlier.
        holder.mPosition = position;
        // Shows the edit number in brackets before the order number; for example, mEdit 2 and
        // mOrderNo 1057 give "[2] 1057".
        holder.mDocumentName.setText("[" + document.mEdit + "] " + String.valueOf(document.mOrderNo));
        holder.mOrderType.setText(document.mOrderTypeName);
        holder.mWarehouse.setText(document.mWarehouseName);
        holder.mPayForm.setText(document.mPayFormName);
        // Every bind sets visibility in both branches, so the operation and comment lines never
        // keep the state left from a previously bound document.
        if (!TextUtils.isEmpty(document.mOperationName)) {
            holder.mOperationTitle.setVisibility(View.VISIBLE);
            holder.mOperation.setVisibility(View.VISIBLE);
            holder.mOperation.setText(document.mOperationName);
        } else {
            holder.mOperationTitle.setVisibility(View.GONE);
            holder.mOperation.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(document.mComment)) {
            holder.mCommentTitle.setVisibility(View.VISIBLE);
            holder.mComment.setVisibility(View.VISIBLE);
            holder.mComment.setText(document.mComment);
        } else {
            holder.mCommentTitle.setVisibility(View.GONE);
            holder.mComment.setVisibility(View.GONE);
        }
        // && binds tighter than ||, so the button is hidden when the read-only-after-printing
        // preference is on and the tax form is printed, or when any payment id is present. A
        // payment id alone is enough to hide it, whatever the preference.
        boolean needShowDeleteButton = !(Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get() && document.mIsTaxFormPrinted != 0
                || document.mPaymentId != null);
        if (needShowDeleteButton) {
            holder.mDeleteDocumentButton.setVisibility(View.VISIBLE);
        } else {
            holder.mDeleteDocumentButton.setVisibility(View.GONE);
        }
        // The current order gets a fixed colour; every other row gets the selector drawable, which
        // gives it press feedback.
        view.setBackgroundResource(document.mOrderNo == mCurrentOrderNo ? R.color._color_black_75 : R.drawable.c__row_selector);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are order numbers rather than positions.
        return mCollection.get(position).mOrderNo;
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        switch (view.getId()) {
            case R.id.row_document_choice_fragment_dialog_data_holder:
                // Ordering time for the current order is closed before the selection can switch
                // away from it, and opened for the order current after the tap.
                OrderingTime.onOrderingOut(mContext, mCurrentOrderNo);
                selectDocument(holder.mPosition);
                OrderingTime.onOrderingIn(mContext, mCurrentOrderNo);
                break;
            case R.id.row_document_choice_fragment_dialog_delete:
                // Confirmation and the actual removal are left to the listener; only the row
                // position goes out.
                mOnDeleteListener.onDeleteListener(holder.mPosition);
                break;
        }
    }

    /**
     * Only when the tapped order differs from the current one does it store the new order, save
     * its edit number as the current edit document, and tell the callback. The callback gets -1 as
     * the deleted order and false for a new document. Listeners of the order-header table are then
     * notified.
     */
    private void selectDocument(int position) {
        long orderNo = getItem(position).mOrderNo;
        if (mCurrentOrderNo != orderNo) {
            mCurrentOrderNo = orderNo;
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(getItem(position).mEdit);
            mDismissCallback.onDialogDismiss(mCurrentOrderNo, -1, false);
            Notifier.tblOutletOrderH.fireEvent();
        }
        // The dialog closes even when the tapped row was already current.
        mDialog.dismiss();
    }

    public void setDismissCallback(DocumentChoiceFragmentDialog.DismissCallback dismissCallback) {
        mDismissCallback = dismissCallback;
    }

    public interface OnDeleteDocumentListener {
        void onDeleteListener(int position);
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
        private ImageView mDeleteDocumentButton;
        /**
         * Set in bindView and read in onClick.
         */
        private int mPosition;

        ViewHolder() {
        }
    }
}
