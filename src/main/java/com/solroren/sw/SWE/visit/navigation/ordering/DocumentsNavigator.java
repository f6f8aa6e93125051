/*
 * Keeps the documents of one outlet card, loaded through DbDocument, together with the index of
 * the one shown, and binds that document's data to views found in onCreateView. The constructor
 * loads the list and finds the starting position. Previous and next arrows move the index, store
 * the document's edit value in I_CURRENT_EDIT_DOCUMENT, redraw, and report the new order number to
 * DocumentChoiceCallback. setOrderNo jumps to a given document and setOrderSum writes a fresh sum
 * into the cached entry. Ordering mode adds detail fields, a delete icon and a promo icon.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.DocumentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.logback.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DocumentsNavigator {
    private static final String TAG = DocumentsNavigator.class.getSimpleName();

    public static final String ORDER_SUM = "ORDER_SUM",
            UPDATE_ORDER_SUM = "UPDATE_ORDER_SUM",
            DEPOSIT_SUM = "DEPOSIT_SUM",
            RETURNABLE_SUM = "RETURNABLE_SUM";

    /**
     * Alpha values given to the previous and next arrows in refreshDocumentNavigation, to mark
     * whether clicking them moves to another document.
     */
    public static final float ALPHA_DISABLED = 0.24f, ALPHA_ENABLED = 0.87f;

    private DocumentChoiceCallback mCallback;
    /**
     * mOrderNo is the order number of the shown document; refreshItems and the arrow clicks keep
     * it in step with mCurrentPosition.
     */
    private long mOlCardId, mOrderNo;

    /**
     * The cached list also holds sums and promo flags written by setOrderSum and
     * updatePromoApplied, which are lost when refreshItems reloads it.
     */
    private List<DocumentModel> mDocumentItems;
    private int mCurrentPosition;

    private ImageView mPreviousDocument;
    private ImageView mNextDocument;
    private TextView mDocumentNumber;
    private TextView mOrderSum;
    private TextView mDepositSum;
    private TextView mReturnableSum;


    /**
     * When false, the ordering-only views are never looked up and stay null;
     * refreshDocumentNavigation touches them only under the same flag.
     */
    private boolean mIsOrdering;
    private TextView mOrderNumber, mOrderType, mWarehouse, mPayForm, mOperation, mCommentTitle,
            mComment, mAllDocumentsSum, mOlCode, mOlName, mOlAddress, mDeliveryDate;
    private ImageView mLastDocument;
    private ImageView mPromo;
    private Group mOperationGroup;

    public DocumentsNavigator(long olCardId, boolean isOrdering, long orderNo,
                              DocumentChoiceCallback callback) {
        mOlCardId = olCardId;
        mIsOrdering = isOrdering;
        mOrderNo = orderNo;
        mCallback = callback;

        // The list must be loaded here, because refreshItems(false) calls isEmpty on
        // mDocumentItems and would fail on a null list.
        refreshItems(true);
    }

    /**
     * Call after the constructor with the inflated layout; until then the display methods find
     * null views and skip drawing.
     */
    public void onCreateView(View view, boolean canChangeDocument) {
        mPreviousDocument = view.findViewById(R.id.previousDocument);
        mNextDocument = view.findViewById(R.id.nextDocument);
        mDocumentNumber = view.findViewById(R.id.document_number);
        mOrderSum = view.findViewById(R.id.order_sum);
        mDepositSum = view.findViewById(R.id.row_document_choice_fragment_deposit_sum);
        mReturnableSum = view.findViewById(R.id.row_document_choice_fragment_returnable_sum);

        if (mIsOrdering) {
            mPromo = view.findViewById(R.id.promo);
            mOrderNumber = view.findViewById(R.id.row_document_choice_fragment_dialog_order_no);
            mOrderType = view.findViewById(R.id.row_document_choice_fragment_dialog_document);
            mWarehouse = view.findViewById(R.id.row_document_choice_fragment_dialog_warehouse);
            mPayForm = view.findViewById(R.id.row_document_choice_fragment_dialog_payment);
            mOperation = view.findViewById(R.id.row_document_choice_fragment_dialog_operation);
            mOperationGroup = view.findViewById(R.id.operation_group);
            mCommentTitle = view.findViewById(R.id.row_document_choice_fragment_dialog_comment_title);
            mComment = view.findViewById(R.id.row_document_choice_fragment_dialog_comment);
            mLastDocument = view.findViewById(R.id.delete);
            mAllDocumentsSum = view.findViewById(R.id.row_document_choice_fragment_dialog_sum_all_documents);
            mOlCode = view.findViewById(R.id.row_bs_ol_code);
            mOlName = view.findViewById(R.id.row_bs_ol_name);
            mOlAddress = view.findViewById(R.id.row_bs_ol_addr);
            mDeliveryDate = view.findViewById(R.id.row_bs_delivery_date);
        }

        // Only mDepositSum is checked, so a layout that has the deposit sum must also contain the
        // returnable sum and both title views.
        if (mDepositSum != null) {
            mDepositSum.setVisibility(getPackagingVisibility());
            mReturnableSum.setVisibility(getPackagingVisibility());
            view.findViewById(R.id.row_document_choice_fragment_deposit_sum_title)
                    .setVisibility(getPackagingVisibility());
            view.findViewById(R.id.row_document_choice_fragment_returnable_sum_title)
                    .setVisibility(getPackagingVisibility());
        }

        refreshDocumentNavigation(canChangeDocument);
    }

    /**
     * The preference is read on every call, so visibility follows its current value.
     */
    private static int getPackagingVisibility() {
        return Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get() ?
                View.VISIBLE : View.GONE;
    }

    /**
     * Reloads when asked to or when the cached list is empty, otherwise keeps the cached entries.
     * The position is then looked up again, and an order number not in the list falls back to
     * position 0.
     */
    private void refreshItems(boolean needRefreshItems) {
        if (needRefreshItems || mDocumentItems.isEmpty()) {
            mDocumentItems = DbDocument.getDocumentList(mOlCardId);
        }

        mCurrentPosition = getCurrentDocument(mOrderNo);
    }

    public void setOrderNo(long orderNo, boolean canChangeDocument, boolean needRefreshItems) {
        // Example: the same order number with needRefreshItems false keeps the cached list and
        // only looks up the position again, while a different order number always forces a reload.
        needRefreshItems = (mOrderNo != orderNo) || needRefreshItems;

        mOrderNo = orderNo;

        refreshItems(needRefreshItems);
        refreshDocumentNavigation(canChangeDocument);
    }

    /**
     * Only the order sum is stored in the cached entry; deposit and returnable sums are just
     * displayed, so a later refreshDocumentNavigation shows them as 0.00. On an empty list nothing
     * changes.
     */
    public void setOrderSum(double orderSum, double depositSum, double returnableSum) {
        if (!mDocumentItems.isEmpty()) {
            mDocumentItems.get(mCurrentPosition).mOrderSum = orderSum;
            displayOrderSum(orderSum, depositSum, returnableSum);
            displayAllOrdersSum();
            updatePromoApplied();
        }
    }

    /**
     * Queries the database for the shown document and caches the result, so a later redraw can
     * show the right icon without another query.
     */
    private void updatePromoApplied() {
        if (mIsOrdering) {
            boolean wasPromoApplied = DbDocument.wasPromoApplied(mDocumentItems.get(mCurrentPosition).mOrderNo);
            mDocumentItems.get(mCurrentPosition).mWasPromoApplied = wasPromoApplied;
            if (mPromo != null)
                mPromo.setImageResource(wasPromoApplied ? R.drawable.ic_promo_applied : R.drawable.ic_promo);
        }
    }

    /**
     * Locale.US fixes a dot as the decimal separator, for example 1234.5 shows as "label:
     * 1234.50"; deposit and returnable texts are set only when packaging is enabled and those
     * views exist.
     */
    private void displayOrderSum(double orderSum, double depositSum, double returnableSum) {
        Log.d(TAG, "displayOrderSum " + orderSum + ", depositSum " + depositSum + ", returnableSum " + returnableSum);
        if (mOrderSum != null) {
            mOrderSum.setText(String.format(Locale.US, "%s: %.2f",
                    CoreApplication.getContext().getResources().getString(R.string.label_sale_plans_full_info_money),
                    orderSum));
            if (Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get()) {
                if (mDepositSum != null) {
                    mDepositSum.setText(String.format(Locale.US, "%.2f", depositSum));
                    mReturnableSum.setText(String.format(Locale.US, "%.2f", returnableSum));
                }
            }
        }
    }

    /**
     * Return documents count as 0; for cached sums 100 and 50 where the 50 is a return, the total
     * shows 100.00.
     */
    private void displayAllOrdersSum() {
        if (mAllDocumentsSum != null) {
            double allOrdersSum = 0;
            for (DocumentModel item : mDocumentItems) {
                allOrdersSum += item.mIsReturn ? 0 : item.mOrderSum;
            }
            mAllDocumentsSum.setText(String.format(Locale.US, "%.2f", allOrdersSum));
        }
    }

    /**
     * With 3 documents the positions are 0 to 2, so this is true at positions 0 and 1.
     */
    private boolean hasNextDocument() {
        return mCurrentPosition < mDocumentItems.size() - 1;
    }

    private boolean hasPrevDocument() {
        return mCurrentPosition > 0;
    }

    /**
     * Does nothing while the list is empty or the views are not yet bound. An arrow is enabled
     * only if changing documents is allowed and a neighbour exists; otherwise it is dimmed and its
     * listener removed.
     */
    public void refreshDocumentNavigation(boolean canChangeDocument) {
        Log.d(TAG, "refreshDocumentNavigation, canChangeDocument " + canChangeDocument + ", mOrderNo " + mOrderNo);
        if (mDocumentItems.size() > 0 && mPreviousDocument != null) {
            if (canChangeDocument && hasPrevDocument()) {
                mPreviousDocument.setAlpha(ALPHA_ENABLED);
                mPreviousDocument.setOnClickListener(v -> {
                    // The index is decremented before it is read, so mOrderNo, the preference, the
                    // redraw and the callback all use the new document.
                    mOrderNo = mDocumentItems.get(--mCurrentPosition).mOrderNo;
                    Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(mDocumentItems.get(mCurrentPosition).mEdit);
                    // Redraws with true, because the arrow is only clickable when changing
                    // documents was allowed.
                    refreshDocumentNavigation(true);
                    if (mCallback != null)
                        mCallback.setOrderNo(mOrderNo);
                    FirebaseHelper.logSimpleEvent(CoreApplication.getContext(), getClass().getSimpleName(), "prev_order");
                });
            } else {
                mPreviousDocument.setAlpha(ALPHA_DISABLED);
                mPreviousDocument.setOnClickListener(null);
            }

            if (canChangeDocument && hasNextDocument()) {
                mNextDocument.setAlpha(ALPHA_ENABLED);
                mNextDocument.setOnClickListener(v -> {
                    mOrderNo = mDocumentItems.get(++mCurrentPosition).mOrderNo;
                    Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(mDocumentItems.get(mCurrentPosition).mEdit);
                    refreshDocumentNavigation(true);
                    if (mCallback != null)
                        mCallback.setOrderNo(mOrderNo);
                    FirebaseHelper.logSimpleEvent(CoreApplication.getContext(), getClass().getSimpleName(), "next_order");
                });
            } else {
                mNextDocument.setAlpha(ALPHA_DISABLED);
                mNextDocument.setOnClickListener(null);
            }

            // Position is shown 1-based, for example "(2/3)" when mCurrentPosition is 1 of three
            // documents.
            String documentNumber = CoreApplication.getContext().getResources().getString(
                    R.string.label_request_to_repair_document)
                    + " (" + (mCurrentPosition + 1) + "/" + mDocumentItems.size() + ")";
            mDocumentNumber.setText(documentNumber);
            // Uses the cached order sum; the deposit and returnable fields are reset to 0.00 here.
            displayOrderSum(mDocumentItems.get(mCurrentPosition).mOrderSum, 0d, 0d);

            if (mIsOrdering) {
                if (mPromo != null)
                    mPromo.setImageResource(mDocumentItems.get(mCurrentPosition).mWasPromoApplied ? R.drawable.ic_promo_applied : R.drawable.ic_promo);
                String orderLabel = SalesWorksApplication.getContext().getResources()
                        .getString(R.string.label_van_selling_order);
                mOrderNumber.setText(String.format(Locale.getDefault(), "%s: %d", orderLabel, mOrderNo));

                // For order number -2 the delete icon and the detail fields are left unchanged.
                if (mOrderNo != -2L)
                {
                    DocumentModel document = mDocumentItems.get(mCurrentPosition);
                    // Deletion requires canChangeDocument and no linked payment; in
                    // read-only-after-printing mode a nonzero printed flag also blocks it. With
                    // that mode off, the printed flag is ignored.
                    boolean canDelete = canChangeDocument;
                    if (canDelete) {
                        boolean isTaxFromPrintedMode = Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get();
                        canDelete = !(isTaxFromPrintedMode && (document.mIsTaxFormPrinted != 0))
                                && document.mPaymentId == null; //cannot delete draft documents if payment have created
                    }
                    mLastDocument.setVisibility(canDelete ? View.VISIBLE : View.GONE);
                    mOrderType.setText(document.mOrderTypeName);
                    mWarehouse.setText(document.mWarehouseName);
                    mPayForm.setText(document.mPayFormName);

                    // TextUtils.isEmpty treats null the same as an empty string, so either hides
                    // the whole operation group.
                    if (!TextUtils.isEmpty(document.mOperationName)) {
                        mOperation.setText(document.mOperationName);
                        mOperationGroup.setVisibility(View.VISIBLE);
                    } else {
                        mOperationGroup.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(document.mComment)) {
                        mCommentTitle.setVisibility(View.VISIBLE);
                        mComment.setVisibility(View.VISIBLE);
                        mComment.setText(document.mComment);
                    } else {
                        mCommentTitle.setVisibility(View.GONE);
                        mComment.setVisibility(View.GONE);
                    }


                    mOlCode.setText(document.mOlCode);
                    mOlName.setText(document.mOlName);
                    mOlAddress.setText(document.mOlAddress);

                    // Starts with the stored text, so the raw value is shown when parsing fails.
                    String deliveryDate = document.mDeliveryDate;
                    try {
                        Date parsedDate = SQLITE_DATE_FORMAT.parse(document.mDeliveryDate);
                        if (parsedDate != null) {
                            // A parsed date is reformatted in the short style of the first
                            // configured locale.
                            DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT,
                                    SalesWorksApplication.getContext().getResources().
                                            getConfiguration().getLocales().get(0));
                            deliveryDate = format.format(parsedDate);
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, "Date format error: " + document.mDeliveryDate);
                    }
                    mDeliveryDate.setText(deliveryDate);
                }
            }
        }
    }

    /**
     * Linear search that returns the first match; no match or an empty list gives 0.
     */
    private int getCurrentDocument(long orderNo) {
        for (int i = 0; i < mDocumentItems.size(); i++) {
            if (mDocumentItems.get(i).mOrderNo == orderNo)
                return i;
        }

        return 0;
    }

    /**
     * Parses stored delivery dates in the "yyyy-MM-dd" pattern; Locale.US keeps parsing
     * independent of the device locale.
     */
    private final static SimpleDateFormat SQLITE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

}
