/*
 * Shows a dialog that lists the order documents (tblOutletOrderH rows with Edit > 0) of one outlet
 * card and lets the user switch to another document, add a new one, or delete one after a
 * confirmation. initDialog must be called before the fragment is created: it stores the card, the
 * current order number and the dismiss callback, and builds the query that onCreate opens into the
 * list adapter. Clicks on each row's select and delete views and on the footer "add" row all reach
 * onClick, which chooses selectDocument, deleteDocument or addDocument by view id. Those methods
 * keep mCurrentOrderNo, the activity intent's "orderNo" extra and the I_CURRENT_EDIT_DOCUMENT
 * preference in step, then report through the callback.
 */
package com.solroren.sw.SWE.visit.documents_choice;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.documents_choice.db.DbDocument;
import com.solroren.sw.SWE.visit.documents_choice.db.DbDocument.DocumentModel;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;

@Deprecated
public class DocumentChoiceDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Called when the dialog changes the current document. isAddDocument is true only after
     * addDocument has created a new order, and false after a selection or a confirmed delete.
     */
    public interface DismissCallback {
        void onDialogDismiss(DocumentChoiceDialog documentChoiceDialog, boolean isAddDocument);
    }

    /**
     * Order number of the document being edited. Rows whose OrderNo equals it get the blue
     * selected background, and each change is also written to the intent extra "orderNo".
     */
    private long mCurrentOrderNo;
    private DismissCallback mOnDismissCallback;
    /**
     * Query for the card's document list, built by initDialog or rebuilt in onCreate. It is kept
     * so that a delete can requery the same cursor the adapter shows.
     */
    private CursorOrder mCursorOrder;
    private DocumentListAdapter mDocumentListAdapter;
    private long mOlCardId;

    private static final String KEY_OL_CARD_ID = "olCardId";
    private static final String KEY_CURRENT_ORDER_NO = "currentOrderNo";

    /**
     * Only the two ids are saved; onCreate rebuilds the query from them, while the callback cannot
     * be saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_OL_CARD_ID, mOlCardId);
        outState.putLong(KEY_CURRENT_ORDER_NO, mCurrentOrderNo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No title bar is used; onCreateView draws its own title as a TextView.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);

        // mCursorOrder comes from initDialog, so initDialog must run before this fragment is
        // created. After the system recreates the fragment, the card and document are restored
        // from savedInstanceState; the callback cannot be, so the dialog then closes.
        if (mCursorOrder == null && savedInstanceState != null) {
            mOlCardId = savedInstanceState.getLong(KEY_OL_CARD_ID);
            mCurrentOrderNo = savedInstanceState.getLong(KEY_CURRENT_ORDER_NO);
            mCursorOrder = DbDocument.getDocumentList(mOlCardId);
            if (mOnDismissCallback == null) {
                dismiss();
            }
        }
        // Opens the query into a cursor once per fragment instance, before onCreateView attaches
        // the adapter to its ListView.
        mDocumentListAdapter = new DocumentListAdapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(5, 5, 5, 5);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(getActivity());
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(R.string.label_outlet_menu_documents);
        root.addView(title);

        // The footer "add" row gets no id, so its clicks fall to the default branch of onClick and
        // call addDocument.
        TextView adderView = new TextView(getActivity());
        adderView.setTextColor(Color.BLACK);
        adderView.setTypeface(Typeface.DEFAULT_BOLD);
        adderView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        adderView.setText(R.string.label_document_add);
        adderView.setHeight(getResources().getDimensionPixelSize(R.dimen.base_property_widget_height));
        adderView.setBackgroundResource(R.drawable.list_selector_white);
        adderView.setOnClickListener(this);
        ListView documentList = new ListView(getActivity());
        documentList.addFooterView(adderView);
        documentList.setAdapter(mDocumentListAdapter);

        root.addView(documentList);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Stretches the dialog to full width with a content-sized height. This happens in
            // onStart because the dialog window exists by then.
            getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.panel_background);
        }
    }

    @Override
    public void onClick(View v) {
        // The select and delete views carry the row's ViewHolder as their tag. The footer has no
        // tag, so holder is null there, but the default branch never reads it.
        DocumentListAdapter.ViewHolder holder = (DocumentListAdapter.ViewHolder) v.getTag();
        switch (v.getId()) {
            case R.id.item_documents_list_select:
                //time counting
                OrderingTime.onOrderingOut(getActivity(), mCurrentOrderNo);
                selectDocument(holder.mPosition);
                //time counting
                OrderingTime.onOrderingIn(getActivity(), mCurrentOrderNo);
                break;
            case R.id.item_documents_list_delete:
                deleteDocument(holder.mPosition);
                break;
            default:
                //time counting
                OrderingTime.onOrderingOut(getActivity(), mCurrentOrderNo);
                // addDocument replaces mCurrentOrderNo with the new order's number, so
                // onOrderingIn below counts time for the new order.
                addDocument();
                //time counting
                OrderingTime.onOrderingIn(getActivity(), mCurrentOrderNo);
                break;
        }
    }

    /**
     * Stores the inputs and builds the card's document query without running it; onCreate opens it
     * later.
     */
    public void initDialog(long olCardId, long currentOrderNo, DismissCallback onDismissCallback) {
        mOlCardId = olCardId;
        mCurrentOrderNo = currentOrderNo;
        mOnDismissCallback = onDismissCallback;
        mCursorOrder = DbDocument.getDocumentList(mOlCardId);
    }

    private void deleteDocument(int selectedPosition) {
        // Delete is offered only while the card has more than one document. If the count query
        // returns no row, getDocumentsCount yields 1 and the delete is refused.
        if (DbDocument.getDocumentsCount(mOlCardId) > 1) {
            DocumentModel documentModel = mDocumentListAdapter.getItem(selectedPosition);
            showConfirmDeleteDialog(documentModel.mOrderNo);
        } else {
            showCantDeleteDialog();
        }
    }

    private void addDocument() {
        // The new document's Edit is set before the order is created: one more than the card's
        // highest Edit, e.g. documents with Edit 1 and 2 give 3.
        Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(DbDocument.getNextDocumentEdit(mOlCardId));

        Order order = Order.getNewOrder(mOlCardId, null);
        mCurrentOrderNo = order.getOrderNo();

        // The intent extra is updated before the callback runs, so the callback already sees the
        // new order number.
        getActivity().getIntent().putExtra("orderNo", mCurrentOrderNo);
        mOnDismissCallback.onDialogDismiss(this, true);
        dismiss();
    }

    private void selectDocument(int selectedPosition) {
        long orderNo = mDocumentListAdapter.getItem(selectedPosition).mOrderNo;

        // Picking the document that is already current only closes the dialog. Otherwise the
        // preference takes the row's Edit, the intent takes its order number, the callback runs,
        // and the database engine is notified about tblOutletOrderH.
        if (mCurrentOrderNo != orderNo) {
            mCurrentOrderNo = orderNo;
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(mDocumentListAdapter.getItem(selectedPosition).mEdit);
            getActivity().getIntent().putExtra("orderNo", mCurrentOrderNo);
            mOnDismissCallback.onDialogDismiss(this, false);
            DbEngineProvider.getDbEngine().notifyEventPropeller(new String[]{"tblOutletOrderH"});
        }
        dismiss();
    }

    /**
     * Adapter over the card's document cursor. Each row has separate select and delete views that
     * send their clicks to the dialog.
     */
    private class DocumentListAdapter extends DbCollectionAdapter<DocumentModel> {

        protected DocumentListAdapter(Context context, Cursor data) {
            super(context, data);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            View docView;
            ViewHolder dateViewHolder = new ViewHolder();
            // Compares the row's order number with the current one when the view is created. For a
            // match, the row and both of its buttons get the blue selected background.
            final boolean isSelected = mCollection.getItem(position).mOrderNo == mCurrentOrderNo;

            LayoutInflater inflater = LayoutInflater.from(mContext);

            docView = inflater.inflate(R.layout.item_documents_list, null);
            docView.setBackgroundResource(isSelected ? R.drawable.row_selected_blue : R.drawable.list_selector_white);
            // The same holder is tagged on the row, the select view and the delete view, so
            // onClick can read the position from whichever view was clicked.
            docView.setTag(dateViewHolder);

            dateViewHolder.mDocumentName = (TextView) docView.findViewById(R.id.item_documents_list_name);

            dateViewHolder.mOrderType = (TextView) docView.findViewById(R.id.item_documents_list_order_type);
            dateViewHolder.mWarehouse = (TextView) docView.findViewById(R.id.item_documents_list_warehouse);
            dateViewHolder.mPayform = (TextView) docView.findViewById(R.id.item_documents_list_payform);

            dateViewHolder.mOperationArea = docView.findViewById(R.id.item_documents_list_operation_area);
            dateViewHolder.mOperation = (TextView) docView.findViewById(R.id.item_documents_list_operation);

            dateViewHolder.mCommentArea = docView.findViewById(R.id.item_documents_list_comment_area);
            dateViewHolder.mComment = (TextView) docView.findViewById(R.id.item_documents_list_comment);

            View selectView = docView.findViewById(R.id.item_documents_list_select);
            selectView.setBackgroundResource(isSelected ? R.drawable.row_selected_blue : R.drawable.list_selector_white);
            selectView.setOnClickListener(DocumentChoiceDialog.this);
            selectView.setTag(dateViewHolder);

            View deleteView = docView.findViewById(R.id.item_documents_list_delete);
            deleteView.setBackgroundResource(isSelected ? R.drawable.row_selected_blue : R.drawable.list_selector_white);
            deleteView.setOnClickListener(DocumentChoiceDialog.this);
            deleteView.setTag(dateViewHolder);

            return docView;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();

            DocumentModel documentModel = mCollection.getItem(position);
            // The position is stored on every bind, so a click on a reused view points to the row
            // it shows now.
            holder.mPosition = position;
            // Shows the Edit in brackets before the order number, e.g. Edit 2 and OrderNo 5071
            // give "[2] 5071".
            holder.mDocumentName.setText("[" + documentModel.mEdit + "] " + String.valueOf(documentModel.mOrderNo));

            holder.mOrderType.setText(documentModel.mOrderTypeName);
            holder.mWarehouse.setText(documentModel.mWarehouseName);
            holder.mPayform.setText(documentModel.mPayFormName);

            // The operation line is hidden when the name is null or empty; the LEFT JOIN yields
            // null for an order without an operation.
            if (!TextUtils.isEmpty(documentModel.mOperationName)) {
                holder.mOperationArea.setVisibility(View.VISIBLE);
                holder.mOperation.setText(documentModel.mOperationName);
            } else {
                holder.mOperationArea.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(documentModel.mComment)) {
                holder.mCommentArea.setVisibility(View.VISIBLE);
                holder.mComment.setText(documentModel.mComment);
            } else {
                holder.mCommentArea.setVisibility(View.GONE);
            }
        }

        @Override
        public int getSelectedPosition() {
            return super.getSelectedPosition();
        }

        private class ViewHolder {
            int mPosition;
            TextView mDocumentName;

            TextView mOrderType;
            TextView mWarehouse;
            TextView mPayform;

            View mOperationArea;
            TextView mOperation;

            View mCommentArea;
            TextView mComment;
        }
    }

    private void showConfirmDeleteDialog(final long orderNo) {
        final MessageDialog warningDialog = new MessageDialog(getActivity());
        warningDialog.setTitle(R.string.label_order_details_confirm_title);
        warningDialog.setMessage(R.string.label_order_details_confirm_message);
        warningDialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs first, while its subquery can still find the deleted order's Edit, shifting
                // later documents down by one. The order is then cancelled and the list's cursor
                // is requeried.
                DbDocument.recalculateDocumentsNumbers(orderNo);
                OrderRemover.cancelOrder(orderNo);
                DbBase.requery(mCursorOrder);

                // If the deleted order was current, the first remaining row becomes current with
                // preference 1. If the current order number is higher than the deleted one, the
                // preference drops by one, e.g. 3 becomes 2.
                if (mCurrentOrderNo == orderNo) {
                    mCurrentOrderNo = mDocumentListAdapter.getItem(0).mOrderNo;
                    getActivity().getIntent().putExtra("orderNo", mCurrentOrderNo);
                    Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);
                } else if (mCurrentOrderNo > orderNo) {
                    Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get() - 1);
                }

                mOnDismissCallback.onDialogDismiss(DocumentChoiceDialog.this, false);
                warningDialog.dismiss();
            }
        });
        warningDialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warningDialog.dismiss();
            }
        });
        warningDialog.show();
    }

    /**
     * Shown when a delete is refused; no buttons are set on it here.
     */
    private void showCantDeleteDialog() {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(R.string.c_msg_attention);
        dialog.setMessage(R.string.msg_delete_last_order);
        dialog.show();
    }
}
