/*
 * Shows journal documents (orders and drafts) as list rows with an expandable detail area and a
 * per-row popup menu of document actions. newView inflates a row, fills a ViewHolder and attaches
 * one shared click listener to the row, the detail button and the menu button. bindView fills the
 * holder from the DocumentModel at the given position and tags the clickable views with the
 * holder, so the listener can recover the row position. The positions of expanded rows live in
 * mOpenedDetail, a list supplied by the caller and returned by getOpenedDetail. Menu choices are
 * passed to an optional IOrderMenuClickListener together with the row's document.
 */
package com.solroren.sw.SWE.visit.journal.documents;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.solroren.dbProviders.mainDb.SWE.journal.DocumentModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.db.DbJournal;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class JournalDocumentsAdapter extends EntityListAdapter<DocumentModel> {

    /**
     * Item ids given to Menu.add for the popup entries; the listener can tell which entry was
     * chosen by comparing MenuItem.getItemId with these distinct values.
     */
    public static final int ORDER_MENU_EDIT = 0;
    public static final int ORDER_MENU_VIEW = 1;
    public static final int ORDER_MENU_DELETE = 2;
    public static final int ORDER_MENU_PRINT = 3;
    public static final int ORDER_MENU_PAY = 4;
    public static final int ORDER_MENU_RETURN = 5;
    public static final int ORDER_MENU_MARK_TO_DELETE = 6;
    /**
     * Splits the denial colour list and also locates line breaks in the denial name, so both
     * strings must use this same separator for line-by-line colouring to line up.
     */
    public static String SEPARATOR = "\n";
    /**
     * Row positions (not document ids) whose detail area is expanded; the same list object is
     * given to the constructor and handed back by getOpenedDetail.
     */
    private List<Integer> mOpenedDetail;
    /**
     * Holds the last popup shown so notifyDataSetChanged can dismiss it.
     */
    private PopupMenu mOrderMenu;
    /**
     * When true, edit and delete are disabled and the quick return entry is left out of the menu.
     */
    private final boolean mIsStartedFromVisit;

    /**
     * May be null; the popup then reports every item click as unhandled.
     */
    private IOrderMenuClickListener mOnMenuItemClickListener;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // bindView tags the row, detail button and menu button with the same holder, so every
            // click source leads back to the row's position.
            ViewHolder holder = (ViewHolder) v.getTag();
            int id = v.getId();
            if (id == R.id.row_frg_journal_document_data_root || id == R.id.row_frg_journal_document_detail_button) {

                // Toggles the detail area and keeps mOpenedDetail in step, so a recycled row shows
                // the right state on its next bind.
                if (holder.mDetailArea.getVisibility() == View.VISIBLE) {
                    holder.mDetailArea.setVisibility(View.GONE);
                    // mPosition is an Integer, so the element is found with indexOf and removed by
                    // its int index, which avoids the clash between List.remove(int) and
                    // List.remove(Object).
                    int index = mOpenedDetail.indexOf(holder.mPosition);
                    if (index >= 0) {
                        mOpenedDetail.remove(index);
                    }
                    holder.mDetailButton
                        .setImageResource(R.drawable._chevron_down);
                } else {
                    holder.mDetailArea.setVisibility(View.VISIBLE);
                    holder.mDetailButton.setImageResource(R.drawable._chevron_up);
                    mOpenedDetail.add(holder.mPosition);
                }
            } else if (id == R.id.row_frg_journal_document_menu) {
                final DocumentModel collectionItem = mCollection.get(holder.mPosition);
                // Edit and delete need all five conditions: not yet synced, not paid, no tax form
                // printed, not opened from a visit and no van return order. If any one fails, for
                // example a paid document, both entries stay visible but disabled.
                final boolean canEditOrDelete = SyncStatusFlag.isNotSynced(collectionItem.mSyncStatus) && !collectionItem.mIsPayed
                        && !collectionItem.mIsTaxFormPrinted && !mIsStartedFromVisit && !collectionItem.mHasVanReturnOrder;

                // A new popup is built on each tap, so its enabled states match the document as it
                // is now.
                mOrderMenu = new PopupMenu(mContext, v);
                // The lambda captures the document chosen at tap time; with no listener set it
                // returns false.
                mOrderMenu.setOnMenuItemClickListener(
                        item -> mOnMenuItemClickListener != null && mOnMenuItemClickListener.onItemClick(item, collectionItem)
                );
                Menu orderMenu = mOrderMenu.getMenu();
                orderMenu.add(Menu.NONE, ORDER_MENU_EDIT, Menu.NONE, R.string.label_order_details_context_edit)
                        .setEnabled(canEditOrDelete);
                orderMenu.add(
                        Menu.NONE,
                        ORDER_MENU_PAY,
                        Menu.NONE,
                        R.string.label_order_details_context_pay)
                        .setEnabled(!collectionItem.mIsOrderReturn && !collectionItem.mIsVisitDraft);
                // The quick return entry is added only outside a visit and when the preference is
                // on; the preference value is unboxed through a cast to boolean.
                if (!mIsStartedFromVisit && (boolean) UserPrefs.getObj().ALLOW_VAN_QUICK_RETURN_ORDER.get()) {
                    orderMenu.add(
                            Menu.NONE,
                            ORDER_MENU_RETURN,
                            Menu.NONE,
                            R.string.label_order_details_context_create_return_order)
                            .setEnabled(collectionItem.mVanReturnAllowed);
                }
                orderMenu.add(Menu.NONE, ORDER_MENU_VIEW, Menu.NONE, R.string.label_order_details_context_view);
                orderMenu.add(Menu.NONE, ORDER_MENU_DELETE, Menu.NONE, R.string.label_order_details_context_delete)
                        .setEnabled(canEditOrDelete);
                orderMenu.add(Menu.NONE, ORDER_MENU_PRINT, Menu.NONE, R.string.label_order_details_context_print)
                        .setEnabled(collectionItem.mIsPrintable);
                // The mark-to-delete entry exists only for documents that can be marked. It is
                // enabled from a journal database check on the order number, run each time the
                // menu opens.
                if (collectionItem.mCanBeMarked)
                    orderMenu.add(Menu.NONE, ORDER_MENU_MARK_TO_DELETE, Menu.NONE, R.string.label_order_details_context_mark_to_delete)
                        .setEnabled(DbJournal.DbJournalDocument.checkWhetherOrderNotMarked(collectionItem.mOrderNo));
                mOrderMenu.show();
            }
        }
    };


    public JournalDocumentsAdapter(Context context, List<DocumentModel> items, List<Integer> openedDetail, boolean isStartedFromVisit) {
        super(context, items);
        mOpenedDetail = openedDetail;
        mIsStartedFromVisit = isStartedFromVisit;
    }

    /**
     * Dismisses any open popup before refreshing, so a menu built for an item from the old data
     * does not stay on screen.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mOrderMenu != null)
            mOrderMenu.dismiss();
        super.notifyDataSetChanged();
    }

    @Override
    protected View newView(ViewGroup container, int position) {
        // The row is inflated without a parent; the holder stored as its tag lets bindView reuse
        // the looked-up views.
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_frg_journal_document, null);
        ViewHolder holder = new ViewHolder();

        holder.mIco = v.findViewById(R.id.row_frg_journal_document_ico);
        holder.mSyncIco = v.findViewById(R.id.row_frg_journal_document_sync_ico);
        holder.mPrintIco = v.findViewById(R.id.row_frg_journal_document_print_ico);
        holder.mDistribution = v.findViewById(R.id.row_frg_journal_document_distribution);
        holder.mNumberTitle = v.findViewById(R.id.row_frg_journal_document_number_title);
        holder.mOlCodeArea = v.findViewById(R.id.row_frg_journal_document_olCode_area);
        holder.mOlCode = v.findViewById(R.id.row_frg_journal_document_olCode);
        holder.mOrderNo = v.findViewById(R.id.row_frg_journal_document_number);
        holder.mDate = v.findViewById(R.id.row_frg_journal_document_date);
        holder.mSumArea = v.findViewById(R.id.row_frg_journal_document_sum_are);
        holder.mSum = v.findViewById(R.id.row_frg_journal_document_sum);
        holder.mLabelSum = v.findViewById(R.id.row_frg_journal_document_label_sum);
        holder.mSumWithoutVatArea = v.findViewById(R.id.row_frg_journal_document_sum_without_vat_area);
        holder.mSumWithoutVat = v.findViewById(R.id.row_frg_journal_document_sum_without_vat);
        holder.mTotalPacksArea = v.findViewById(R.id.row_frg_journal_document_total_packs_area);
        holder.mTotalPacks = v.findViewById(R.id.row_frg_journal_document_total_packs);
        holder.mLabelSumWithoutVat = v.findViewById(R.id.row_frg_journal_document_label_sum_without_vat);
        holder.mQtyArea = v.findViewById(R.id.row_frg_journal_document_qty_area);
        holder.mQty = v.findViewById(R.id.row_frg_journal_document_qty);
        holder.mPaymentArea = v.findViewById(R.id.row_frg_journal_document_payed_amount_area);
        holder.mPayment = v.findViewById(R.id.row_frg_journal_document_payed_amount);
        holder.mExecutionDateArea = v.findViewById(R.id.row_frg_journal_document_execution_date_area);
        holder.mExecutionDate = v.findViewById(R.id.row_frg_journal_document_execution_date);
        holder.mCommets = v.findViewById(R.id.row_frg_journal_document_comments);
        holder.mType = v.findViewById(R.id.row_frg_journal_document_type);
        holder.mPayForm = v.findViewById(R.id.row_frg_journal_document_pay_form);
        holder.mOrderedPerson = v.findViewById(R.id.row_frg_journal_document_ordered_person);
        holder.mOperation = v.findViewById(R.id.row_frg_journal_document_operation);
        holder.mStatusArea = v.findViewById(R.id.row_frg_journal_document_status_area);
        holder.mStatus = v.findViewById(R.id.row_frg_journal_document_status);
        holder.mDetailArea = v.findViewById(R.id.row_frg_journal_document_detail);
        holder.mDetailButton = v.findViewById(R.id.row_frg_journal_document_detail_button);
        holder.mDetailButton.setOnClickListener(mOnClickListener);

        holder.mMenuButton = v.findViewById(R.id.row_frg_journal_document_menu);
        holder.mMenuButton.setOnClickListener(mOnClickListener);

        holder.mContainer = v.findViewById(R.id.row_frg_journal_document_data_root);
        holder.mContainer.setOnClickListener(mOnClickListener);

        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View v, int position) {
        // Rows are recycled, so the position and the holder tags are set again on every bind.
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.mPosition = position;
        holder.mMenuButton.setTag(holder);
        holder.mDetailButton.setTag(holder);
        holder.mContainer.setTag(holder);

        DocumentModel item = mCollection.get(position);

        // Icon rules are checked in order: a draft gets the draft icon, a fully paid order a green
        // tint, a paid order a red tint, and anything else hides the icon. A draft that is also
        // paid therefore shows the draft icon.
        if (item.isDraft) {
            holder.mLabelSum.setText(R.string.label_templates_info_sum);
            holder.mIco.setVisibility(View.VISIBLE);
            holder.mIco.setImageResource(R.drawable._ic_documents_draft);
        } else if (item.mIsFullyPayed && item.mHasOrder) {
            holder.mIco.setVisibility(View.VISIBLE);
            holder.mIco.setColorFilter(mContext.getResources().getColor(R.color._color_green));
        } else if (item.mIsPayed && item.mHasOrder) {
            holder.mIco.setVisibility(View.VISIBLE);
            holder.mIco.setColorFilter(mContext.getResources().getColor(R.color.red));
        } else
            holder.mIco.setVisibility(View.GONE);

        holder.mSyncIco.setVisibility(item.isDraft ? View.INVISIBLE : View.VISIBLE);
        // The synced icon appears only when the sync status is 0 and the item is not marked as
        // edited.
        holder.mSyncIco.setImageResource((item.mSyncStatus == 0 && !item.mEdit) ? R.drawable._ic_status_visit_synced : R.drawable._ic_status_visit_non_synced);
        holder.mPrintIco.setVisibility(item.mIsPrintable ? View.VISIBLE : View.GONE);
        holder.mDate.setText(item.mActionDate);
        // The title becomes the name label for drafts, the document label plus the number symbol
        // for orders, and only the number symbol for other rows. Those other rows also hide both
        // buttons, show the distribution text and are not clickable.
        String title = mContext.getString(R.string.label_journal_number_symb);
        if (item.isDraft) {
            holder.mMenuButton.setVisibility(View.GONE);
            holder.mDetailButton.setVisibility(View.VISIBLE);
            holder.mDistribution.setVisibility(View.GONE);
            holder.mContainer.setClickable(true);
            title = mContext.getString(R.string.label_journal_name);
        } else {
            if (item.mHasOrder) {
                holder.mDetailButton.setVisibility(View.VISIBLE);
                holder.mMenuButton.setVisibility(View.VISIBLE);
                holder.mDistribution.setVisibility(View.GONE);
                title = mContext.getString(R.string.label_journal_doc) + " " + title;
                holder.mContainer.setClickable(true);
            } else {
                holder.mDetailButton.setVisibility(View.GONE);
                holder.mMenuButton.setVisibility(View.GONE);
                holder.mDistribution.setVisibility(View.VISIBLE);
                holder.mContainer.setClickable(false);
            }
        }

        // The chevron direction follows the stored expanded state, not the row's previous
        // contents.
        if (mOpenedDetail.indexOf(position) >= 0) {
            holder.mDetailButton.setImageResource(R.drawable._chevron_up);
        } else {
            holder.mDetailButton.setImageResource(R.drawable._chevron_down);
        }

        holder.mNumberTitle.setText(title);

        final boolean isExtendedForm = (boolean) UserPrefs.getObj().EXTEND_DOCUMENT_FORM.get();
        if (isExtendedForm)
            holder.mOlCode.setText(item.mOl_Code);
        else
            holder.mOlCodeArea.setVisibility(View.GONE);

        // Drafts show their name in place of the order number.
        holder.mOrderNo.setText(item.isDraft ? item.draftName : Long.toString(item.mOrderNo));
        // Non-draft return orders get the brand colour; drafts always use the default colour.
        holder.mOrderNo.setTextColor(mContext.getResources().getColor(item.mIsOrderReturn && !item.isDraft ? R.color._color_brand : R.color._color_black_600));

        // English symbols force a dot decimal separator whatever the device locale. The pattern
        // has no grouping and always keeps two decimals, so 1234.5 becomes "1234.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        if (item.mHasOrder) {
            holder.mSumArea.setVisibility(View.VISIBLE);
            holder.mSum.setText(decimalFormat.format(item.mDocumentSumInclVat));
            holder.mSumWithoutVatArea.setVisibility(View.VISIBLE);
            holder.mSumWithoutVat.setText(decimalFormat.format(item.mDocumentSumWithoutVat));

            // No fraction digits, with DecimalFormat's default half-even rounding: 12.5 becomes
            // "12" and 13.5 becomes "14".
            DecimalFormat qtyFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH));

            holder.mQtyArea.setVisibility(isExtendedForm ? View.VISIBLE : View.GONE);
            holder.mQty.setText(qtyFormat.format(item.mDocumentQty));
            holder.mPaymentArea.setVisibility(View.VISIBLE);
            holder.mPayment.setText(decimalFormat.format(item.mPayedAmountSum));
            holder.mExecutionDateArea.setVisibility(View.VISIBLE);
            holder.mExecutionDate.setText(item.mExecutionDate);
        } else {
            holder.mSumArea.setVisibility(View.GONE);
            holder.mSumWithoutVatArea.setVisibility(View.GONE);
            holder.mQtyArea.setVisibility(View.GONE);
            holder.mPaymentArea.setVisibility(View.GONE);
            holder.mExecutionDateArea.setVisibility(View.GONE);
        }

        // The packaging total is shown only for orders when packaging is included in orders.
        if (Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get() && item.mHasOrder) {
            holder.mTotalPacksArea.setVisibility(View.VISIBLE);
            holder.mTotalPacks.setText(decimalFormat.format(item.mDocumentTareSum));
        } else
            holder.mTotalPacksArea.setVisibility(View.GONE);

        holder.mDetailArea.setVisibility(mOpenedDetail.contains(position) ? View.VISIBLE : View.GONE);
        // This overrides the payment visibility set above, so a draft with an order still hides
        // its payment.
        holder.mPaymentArea.setVisibility(!item.isDraft && item.mHasOrder ? View.VISIBLE : View.GONE);
        holder.mStatusArea.setVisibility(item.isDraft ? View.GONE : View.VISIBLE);
        holder.mType.setText(item.mOrderTypeName);
        holder.mPayForm.setText(item.mPayFormName);
        holder.mOrderedPerson.setText(item.mResponsiblePerson);
        holder.mOperation.setText(item.mOperationName);

        // Each line of the denial name is coloured with the matching line of the colour list
        String[] colors = item.mDenialColour.isEmpty() ? new String[0] : item.mDenialColour.split(SEPARATOR);
        // Default colour, used for the last segment when no colours are given.
        int color = mContext.getResources().getColor(R.color._color_black_600, null);
        int from = 0;
        int to = 0;
        SpannableString sstr = new SpannableString(item.mDenialName);
        // Each pass finds the next separator after the current segment start, colours [to, next)
        // and moves past the separator. Example: name "A\nBB\nC" with three colours gives spans
        // [0,1) and [2,4). The third pass finds no separator, so that colour only carries over to
        // the tail span [5,6).
        for (String c : colors) {
            int next = item.mDenialName.indexOf(SEPARATOR, to + 1);
            // Colours are integer strings; 0 means the default colour.
            color = Integer.parseInt(c);
            if (color == 0)
                color = mContext.getResources().getColor(R.color._color_black_600, null);
            if (next >= 0) {
                from = to;
                to = next;
                sstr.setSpan(new ForegroundColorSpan(color), from, to, 0);
                to++;
            }
        }
        // The final segment gets the last parsed colour, including when there are more colours
        // than lines.
        sstr.setSpan(new ForegroundColorSpan(color), to, item.mDenialName.length(), 0);
        holder.mStatus.setText(sstr);
        holder.mCommets.setText(item.mComments);
        // Tapping the comment opens the full text in a dialog. The listener is replaced on every
        // bind, so it always shows the current item's comment.
        holder.mCommets.setOnClickListener(onClickComment -> {
            new AlertDialog.Builder(mContext, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.lable_comment)
                    .setPositiveButton(
                            R.string.label_ok,
                            (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()
                    )
                    .setMessage(item.mComments)
                    .show();
        });
    }

    /**
     * The id is the position, so ids are not tied to a document and change when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DocumentModel getItem(int position) {
        return mCollection.get(position);
    }

    public void setOnMenuItemClickListener(IOrderMenuClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Returns the same list object, not a copy, so expansion changes made here are visible to
     * whoever holds it.
     */
    public List<Integer> getOpenedDetail() {
        return mOpenedDetail;
    }

    /**
     * Receives the chosen menu item and the document it was opened for; the return value is passed
     * to the popup as whether the click was handled.
     */
    public interface IOrderMenuClickListener {
        boolean onItemClick(MenuItem item, DocumentModel documentModel);
    }

    private class ViewHolder {

        /**
         * Boxed so it can be looked up in mOpenedDetail with indexOf; it stays null until the
         * first bindView.
         */
        private Integer mPosition;
        private ImageView mIco;
        private ImageView mSyncIco;
        private ImageView mPrintIco;
        private TextView mDistribution;
        private TextView mNumberTitle;
        private TextView mOlCode;
        private View mOlCodeArea;
        private TextView mOrderNo;
        private TextView mDate;
        private View mSumArea;
        private TextView mSum;
        private TextView mLabelSum;
        private View mSumWithoutVatArea;
        private TextView mSumWithoutVat;
        private View mTotalPacksArea;
        private TextView mTotalPacks;
        private TextView mLabelSumWithoutVat;
        private View mQtyArea;
        private TextView mQty;
        private View mPaymentArea;
        private TextView mPayment;
        private View mExecutionDateArea;
        private TextView mExecutionDate;
        private TextView mCommets;
        private TextView mType;
        private TextView mPayForm;
        private TextView mOrderedPerson;
        private TextView mOperation;
        private View mStatusArea;
        private TextView mStatus;
        private View mDetailArea;
        private ImageView mDetailButton;
        private View mMenuButton;
        private RelativeLayout mContainer;
    }
}
