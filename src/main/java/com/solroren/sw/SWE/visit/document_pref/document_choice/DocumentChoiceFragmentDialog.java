/*
 * Dialog for choosing, adding and deleting the documents of one outlet card. initDialog must
 * supply the card id, current order and callback before the view is built, because showDocuments
 * builds the adapter from them. The dialog serves as its adapter's owning dialog and delete
 * listener. A delete request is kept in mDeletingPos until its confirmation closes, is saved
 * across recreation and reopened in onResume. Each outcome, whether selecting, deleting or adding,
 * reaches the caller through DismissCallback.onDialogDismiss.
 */
package com.solroren.sw.SWE.visit.document_pref.document_choice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.DocumentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.corelib.db.binders.Preferences;

public class DocumentChoiceFragmentDialog extends DialogFragment implements View.OnClickListener,
        DocumentChoiceAdapter.OnDeleteDocumentListener {

    public static final String TAG = "DocumentChoiceFragmentDialog";
    public static final String BUNDLE_DELETE_POS_KEY = "BUNDLE_DELETE_POS_KEY";
    /**
     * Marks that no deletion confirmation is pending, in mDeletingPos and in the saved bundle.
     */
    public static final int DEFAULT_POS_VALUE = Integer.MAX_VALUE;

    private DocumentChoiceAdapter mAdapter;
    private long mOlCardId;
    private long mCurrentOrderNo;
    private DismissCallback mOnDismissCallback;
    private int mDeletingPos = DEFAULT_POS_VALUE;
    /**
     * The confirmation dialog currently shown, if any. onResume uses it to avoid opening a second
     * one, and onDestroyView closes it.
     */
    private AlertDialog mAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        setStyle(style, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_document_choice, null);
        ListView listView = view.findViewById(R.id.dialog_document_choice_list_view);

        showDocuments(listView);

        view.findViewById(R.id.dialog_document_choice_add_button).setOnClickListener(this);

        // The pending delete position is only restored here. onResume then reopens the
        // confirmation for it.
        if (savedInstanceState != null) {
            mDeletingPos = savedInstanceState.getInt(BUNDLE_DELETE_POS_KEY);
        }

        return view;
    }

    /** Lists the outlet card's documents with the current one marked. */
    private void showDocuments(ListView listView) {
        // Reads mOlCardId, mCurrentOrderNo and mOnDismissCallback, which is why initDialog has to
        // run before the view exists.
        mAdapter = new DocumentChoiceAdapter(mCurrentOrderNo, getActivity(), DbDocument.getDocumentList(mOlCardId),
                this, this);
        mAdapter.setDismissCallback(mOnDismissCallback);
        listView.setAdapter(mAdapter);
    }

    /*
     * re-show the delete confirmation that was pending when the state was saved
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reopens the confirmation only when a delete is pending and no confirmation is already
        // visible.
        if (mDeletingPos != DEFAULT_POS_VALUE && (mAlertDialog == null || !mAlertDialog.isShowing())) {
            onDeleteListener(mDeletingPos);
        }
    }

    @Override
    public void onDestroyView() {
        if (mAlertDialog != null) {
            // The dismiss listener is cleared first so that closing the dialog here does not reset
            // mDeletingPos. The pending position then survives into onSaveInstanceState and the
            // recreated view.
            mAlertDialog.setOnDismissListener(null);
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(BUNDLE_DELETE_POS_KEY, mDeletingPos);
    }

    @Override
    public void onClick(View view) {
        // Ordering time is closed for the old current order. Because addDocument sets
        // mCurrentOrderNo to -2, it is reopened with -2.
        OrderingTime.onOrderingOut(getActivity(), mCurrentOrderNo);
        addDocument();
        OrderingTime.onOrderingIn(getActivity(), mCurrentOrderNo);
    }

    @Override
    public void onDeleteListener(int position) {
        mDeletingPos = position;
        DocumentModel item = mAdapter.getItem(position);
        // The last-document flag comes from the database count for the card, not from the adapter,
        // and it chooses both the message and the confirm action.
        showConfirmDeleteDialog(item.mOrderNo, DbDocument.getDocumentsCount(mOlCardId) == 1);
    }

    private void showConfirmDeleteDialog(long orderNo, boolean isLastDocument) {
        mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.label_order_details_confirm_title)
                .setMessage(isLastDocument ? R.string.msg_delete_last_order : R.string.label_order_details_confirm_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Numbers are recalculated, the order is cancelled and the list is reloaded
                    // only when other documents remain.
                    if (!isLastDocument) {
                        DbDocument.recalculateDocumentsNumbers(orderNo);
                        OrderRemover.cancelOrder(orderNo);
                    }
                    if (!isLastDocument) {
                        mAdapter.setItems(DbDocument.getDocumentList(mOlCardId));
                        // When the current document was deleted, the first remaining row becomes
                        // current with edit number 1. The adapter is rebuilt so its own current
                        // order and row highlight follow.
                        if (mCurrentOrderNo == orderNo) {
                            mCurrentOrderNo = mAdapter.getItem(0).mOrderNo;
                            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);
                            showDocuments(getView().findViewById(R.id.dialog_document_choice_list_view));
                        } else if (mCurrentOrderNo > orderNo) {
                            // When the current order number is above the deleted one, the stored
                            // edit number drops by one; for example, 3 becomes 2.
                            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get() - 1);
                        }
                    }
                    if (mOnDismissCallback != null) {
                        // The callback gets the possibly changed current order and the deleted
                        // order, even in the last-document case, where nothing was removed here.
                        mOnDismissCallback.onDialogDismiss(mCurrentOrderNo, orderNo, false);
                    }
                    dialog.dismiss();
                    if (isLastDocument) {
                        // Deleting the last document also closes the choice dialog itself, not
                        // just the confirmation.
                        dismiss();
                    }
                })
                .setOnDismissListener(dialog -> mDeletingPos = DEFAULT_POS_VALUE)
                .create();
        mAlertDialog.show();
    }

    public void initDialog(long olCardId, long currentOrderNo, DismissCallback dismissCallback) {
        mOnDismissCallback = dismissCallback;
        mOlCardId = olCardId;
        mCurrentOrderNo = currentOrderNo;
    }

    private void addDocument() {
        // The next edit number for the card becomes current before the caller is told.
        Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(DbDocument.getNextDocumentEdit(mOlCardId));
        mCurrentOrderNo = -2;
        if (mOnDismissCallback != null)
            mOnDismissCallback.onDialogDismiss(mCurrentOrderNo, -1, true);
        dismiss();
    }

    public interface DismissCallback {
        /**
         * deletedOrderNo is -1 when nothing was deleted, and isNewDocument is true only from
         * addDocument.
         */
        void onDialogDismiss(long currentOrderNo, long deletedOrderNo, boolean isNewDocument);
    }
}
