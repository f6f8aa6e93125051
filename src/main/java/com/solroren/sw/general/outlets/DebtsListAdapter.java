/*
 * Shows an outlet's debts as an expandable tree held in one flat list, with rows loaded from
 * DbDebts. The constructor can rebuild a temporary table and then loads the top rows. Expanding a
 * node inserts its children right after it in the same list, and collapsing removes them
 * recursively. getView binds each row, picks an HTML or spanned text builder by tree mode and
 * level, and enables the pay icon and checkbox only for payable rows. Clicks toggle expansion, pay
 * a single row, or add or remove a row in the shared selection that payDebts, sumDebt and the
 * selection listener read, while saveState and restoreState carry the selection and expanded nodes
 * across recreation.
 */
package com.solroren.sw.general.outlets;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.payment.DebtPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Each row's mLevel sets its indent and the text layout used, and an expanded node's children
 * always sit directly below it in mItemsList.
 */
class DebtsListAdapter extends BaseAdapter {

    /**
     * Returned by isItemSelected when the row is not in mSelectedInvoices.
     */
    private static final int UNDEFINED_INDEX = -1;

    /**
     * Cap on the flat list size: selectDeselectAll stops expanding once the list grows past it and
     * records that in mHasMoreThanMaxCount.
     */
    static final int MAX_MULTI_SELECT_COUNT = 500;

    /**
     * Tree levels as stored in each item's mLevel; the indent is level times the base padding, so
     * a level 5 invoice row sits five paddings in.
     */
    private static final int TREE_LEVEL_TOP = 1;
    private static final int TREE_LEVEL_DEBT_TYPE = 2;
    private static final int TREE_LEVEL_PLAN_PAY_DATE = 3;
    private static final int TREE_LEVEL_OUTLET = 4;
    private static final int TREE_LEVEL_INVOICE = 5;

    /**
     * Keys for the Bundle written by saveState and read by restoreState.
     */
    private static final String BUNDLE_SELECTED_INVOICES = "BUNDLE_SELECTED_INVOICES";
    private static final String BUNDLE_EXPANDED_POSITIONS = "BUNDLE_EXPANDED_POSITIONS";

    private final long mOutletId;
    private final Fragment mFragment;
    private final ListViewEmpty mListViewEmpty;
    private int mCustId;
    private double mPayDate = -1;
    /**
     * These settings are read once at construction; they choose the parent level id and whether
     * the junction outlet replaces the outlet in debt queries.
     */
    private final boolean mShowCurrentDebtForOutletAndPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
    private final boolean mDebtsByParentCompany = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
    private final boolean mIsPaymentWithoutInvoiceAllowed = UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get();
    private final boolean mAllowRefreshMLList;
    private String mPCompId;
    /**
     * Labels cached once so getView does not look up resources for every row.
     */
    private final String mCachedRStringLabelDebtInvoice;
    private final String mCurrencyLabel;
    private final String mTodayPaidSumLabel;
    private final String mInvoiceSumLabel;
    private ArrayList<DebtMLItemModel> mItemsList = new ArrayList<>();
    /**
     * Rows chosen for payment; the pay icon replaces it with a single row, and the multiselect
     * checkbox toggles entries matched by mDbPositionId.
     */
    private ArrayList<DebtMLItemModel> mSelectedInvoices = new ArrayList<>();
    private ISelectionListener mSelectionListener;
    private boolean mIsMultiselect;
    /**
     * Outlet id used for every DbDebts list query; it equals mOutletId unless the junction outlet
     * rule in the constructor applies.
     */
    private long mJunctionOutletId;
    /**
     * Sticky flag: once selectDeselectAll sets it, nothing in this class clears it.
     */
    private boolean mHasMoreThanMaxCount;

    /**
     * When allowRefresh is false the temp table is not rebuilt, so the top rows come from whatever
     * the table already holds.
     */
    public DebtsListAdapter(Fragment fragment, ListViewEmpty listViewEmpty, long outletId, String companyId, int custId, double payDate, boolean allowRefresh) {
        mFragment = fragment;
        mListViewEmpty = listViewEmpty;
        mOutletId = outletId;
        mCustId = custId;
        mPayDate = payDate;
        mPCompId = companyId;
        mAllowRefreshMLList = true;
        mCachedRStringLabelDebtInvoice = fragment.getString(R.string.label_debt_Invoice) + " ";
        mCurrencyLabel = DbCountryInfo.getCurrencyName();
        mTodayPaidSumLabel = fragment.getString(R.string.label_cash_payment_today_paid);
        mInvoiceSumLabel = fragment.getString(R.string.label_cash_payment_invoice_sum);

        mJunctionOutletId = mOutletId;
        // The junction outlet is used only when the DC display setting is on and neither the
        // outlet-and-company mode nor the parent company mode is on.
        if (UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get() && !mShowCurrentDebtForOutletAndPcomp && !mDebtsByParentCompany) {
            mJunctionOutletId = DbDebts.getJunctionOutlet(mOutletId);
        }
        if (allowRefresh) {
            DbDebts.createTempTable(mJunctionOutletId, companyId, mCustId, mPayDate, getParentLevelId(mPCompId));
        }
        mItemsList.addAll(DbDebts.getDebtMLList(mJunctionOutletId, getParentLevelId(mPCompId)));
        mIsMultiselect = false;
    }

    /**
     * Loops in this class are bounded by getCount, so when only one row without sub items is
     * loaded they visit nothing.
     */
    @Override
    public int getCount() {
        // A single row without sub items is treated as an empty list
        int count = mItemsList.size();
        return count == 1 && !mItemsList.get(0).mHasSubItems ? 0 : count;
    }

    @Override
    public DebtMLItemModel getItem(int position) {
        return mItemsList.get(position);
    }

    /**
     * Ids are positions, so they change whenever expand or collapse inserts or removes rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created only for new views; recycled views reuse the one kept in their
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mFragment.getActivity())
                    .inflate(R.layout.item_debt_ml_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mContainer = convertView.findViewById(R.id.item_debt_ml_row_container);
            holder.mTextView = (TextView) convertView.findViewById(R.id.item_debt_ml_row_debt_value);
            holder.mExpandImageView = (ImageView) convertView.findViewById(R.id.item_debt_ml_row_expand_image);
            holder.mPayImageView = (ImageView) convertView.findViewById(R.id.item_debt_ml_row_pay_image);
            holder.mMultiselectCheckBox = (CheckBox) convertView.findViewById(R.id.item_debt_ml_row_multiselect);
            convertView.setTag(holder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        DebtMLItemModel item = getItem(position);

        // The position is set on every bind because a recycled view may now show another item, and
        // every clickable child carries the holder so the shared listener can find the row.
        viewHolder.mPosition = position;
        viewHolder.mContainer.setTag(viewHolder);
        viewHolder.mTextView.setTag(viewHolder);
        viewHolder.mPayImageView.setTag(viewHolder);
        viewHolder.mMultiselectCheckBox.setTag(viewHolder);

        viewHolder.mContainer.setOnClickListener(mItemClickListener);
        viewHolder.mTextView.setOnClickListener(mItemClickListener);

        // The per-row pay icon is hidden in multiselect, where payDebts pays the selection
        // instead.
        viewHolder.mPayImageView.setVisibility(mIsMultiselect ? View.GONE : View.VISIBLE);
        viewHolder.mPayImageView.setOnClickListener(mItemClickListener);

        // In parent company tree mode a row is payable only if its debt is non-empty and non-zero,
        // and either payment without invoice is allowed or the row is at invoice level; for
        // example a debt of "0.00" disables the icon.
        if (Preferences.getObj().I_DEBTS_TREE_MODE.get() != 0 && Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()) {
            viewHolder.mPayImageView.setEnabled(!TextUtils.isEmpty(item.mDebt) && Double.parseDouble(item.mDebt) != 0.0 && (mIsPaymentWithoutInvoiceAllowed || item.mLevel >= TREE_LEVEL_INVOICE));
            // The checkbox is gone for nodes and outside multiselect, and invisible (keeping its
            // space) for unpayable leaves, so payable leaves line up.
            viewHolder.mMultiselectCheckBox.setVisibility(item.mHasSubItems || !mIsMultiselect ? View.GONE : (mIsPaymentWithoutInvoiceAllowed || item.mLevel >= TREE_LEVEL_INVOICE ? View.VISIBLE : View.INVISIBLE));
            viewHolder.mTextView.setEnabled(mIsPaymentWithoutInvoiceAllowed || item.mLevel == TREE_LEVEL_INVOICE || item.mHasSubItems);
        } else {
            // Outside that mode the invoice rule is having a non-empty mInvoiceId rather than
            // being at invoice level.
            viewHolder.mPayImageView.setEnabled(!TextUtils.isEmpty(item.mDebt) && Double.parseDouble(item.mDebt) != 0.0 && (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId)));
            viewHolder.mMultiselectCheckBox.setVisibility(item.mHasSubItems || !mIsMultiselect ? View.GONE : (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId) ? View.VISIBLE : View.INVISIBLE));
            viewHolder.mTextView.setEnabled(mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId) || item.mHasSubItems);
        }

        // The colour compares today's payment with the debt: debt 100 with 40 paid gives red, 100
        // or more paid gives green, and nothing paid on a positive debt gives blue.
        if (viewHolder.mPayImageView.isEnabled()) {
            if (item.mTodayPaymentSum != 0 && Double.parseDouble(item.mDebt) > item.mTodayPaymentSum) {
                viewHolder.mPayImageView.setColorFilter(mFragment.getContext().getResources().getColor(R.color.red));
            } else if (item.mTodayPaymentSum >= Double.parseDouble(item.mDebt)) {
                viewHolder.mPayImageView.setColorFilter(mFragment.getContext().getResources().getColor(R.color._color_green));
            } else {
                viewHolder.mPayImageView.setColorFilter(mFragment.getContext().getResources().getColor(R.color._color_blue));
            }
        } else {
            viewHolder.mPayImageView.clearColorFilter();
        }

        int level = item.mLevel;
        int leftPadding = level * mFragment.getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        viewHolder.mTextView.setPadding(leftPadding, 0, 0, 0);

        // In parent company tree mode, levels 1 and 2 get plain spanned text, and deeper levels
        // get HTML from getTextForNodeLevel, a checkbox listener, and a chevron except at invoice
        // level.
        if (Preferences.getObj().I_DEBTS_TREE_MODE.get() != 0 && Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()) {
            if (item.mLevel != TREE_LEVEL_TOP && item.mLevel != TREE_LEVEL_DEBT_TYPE) {
                viewHolder.mMultiselectCheckBox.setOnClickListener(mItemClickListener);
                viewHolder.mMultiselectCheckBox.setChecked(-1 != isItemSelected(item));
                if (item.mLevel == TREE_LEVEL_INVOICE) {
                    viewHolder.mExpandImageView.setImageDrawable(null);
                } else {
                    viewHolder.mExpandImageView.setImageResource(item.mIsExpanded ? R.drawable._chevron_up_normal : R.drawable._chevron_down_normal);
                }
                viewHolder.mTextView.setText(Html.fromHtml(getTextForNodeLevel(item)));
            } else {
                viewHolder.mTextView.setText(getTextForNode(item));
                viewHolder.mExpandImageView.setImageResource(item.mIsExpanded ? R.drawable._chevron_up_normal : R.drawable._chevron_down_normal);
                viewHolder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else if (item.mHasSubItems) {
            viewHolder.mExpandImageView.setImageResource(item.mIsExpanded ? R.drawable._chevron_up_normal : R.drawable._chevron_down_normal);
            viewHolder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (Preferences.getObj().B_USE_ENCASHMENT_IN_PAYMENT.get() && item.mLevel == TREE_LEVEL_TOP) {
                String plannedPayment = DbPayments.getPlannedPayment(mOutletId);
                viewHolder.mTextView.setText(getTextForNodeWithPlanned(item, plannedPayment));
            } else {
                viewHolder.mTextView.setText(getTextForNode(item));
            }
        } else {
            // Leaves get the checkbox listener and a checked state taken from the current
            // selection.
            viewHolder.mMultiselectCheckBox.setOnClickListener(mItemClickListener);
            viewHolder.mMultiselectCheckBox.setChecked(-1 != isItemSelected(item));
            viewHolder.mExpandImageView.setImageDrawable(null);
            viewHolder.mTextView.setText(getTextForLeaf(item));
        }
        return convertView;
    }

    /**
     * Passing the same customer id does nothing; a new one rebuilds the temp table and reloads the
     * list.
     */
    public void setCustId(int custId) {
        if (mCustId != custId) {
            mCustId = custId;
            updateList();
        }
    }

    public void setSelectionListener(ISelectionListener selectionListener) {
        this.mSelectionListener = selectionListener;
    }

    /**
     * Switching mode either way drops the current selection.
     */
    public void setMultiselectMode(boolean enabled) {
        mIsMultiselect = enabled;
        mSelectedInvoices.clear();
        notifyDataSetChanged();
    }

    public boolean getMultiselectMode() {
        return mIsMultiselect;
    }

    /**
     * expand inserts children right after the current index and getCount is re-read on each pass,
     * so the new children are visited in the same loop and are themselves expanded or selected.
     * Once the list passes MAX_MULTI_SELECT_COUNT the loop breaks, leaving later rows unvisited.
     * With select false every node is still expanded but nothing is selected.
     */
    public void selectDeselectAll(boolean select) {
        mSelectedInvoices.clear();
        for (int i = 0; i < getCount(); i++) {
            DebtMLItemModel debtItem = mItemsList.get(i);
            if (debtItem.canExpand()) {
                if (mItemsList.size() > MAX_MULTI_SELECT_COUNT) {
                    break;
                }
                expand(debtItem);
                continue;
            }
            // Only leaves that pass the invoice rule from getView are selected.
            if (!debtItem.mHasSubItems && (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(debtItem.mInvoiceId)) && select) {
                mSelectedInvoices.add(debtItem);
            }
        }
        mHasMoreThanMaxCount = mHasMoreThanMaxCount || mItemsList.size() > MAX_MULTI_SELECT_COUNT;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the selection is empty.
     */
    public void payDebts() {
        if (mSelectedInvoices.size() > 0) {
            startPayment(mSelectedInvoices);
        }
    }

    boolean hasMoreThanMaxCount() {
        return mHasMoreThanMaxCount;
    }

    /**
     * Expanded nodes are saved by mDbPositionId rather than by index, because indexes shift as
     * nodes expand.
     */
    public void saveState(Bundle bundle) {
        bundle.putParcelableArrayList(BUNDLE_SELECTED_INVOICES, mSelectedInvoices);

        ArrayList<String> expandedPositions = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            DebtMLItemModel debtItem = mItemsList.get(i);
            if (debtItem.mHasSubItems && debtItem.mIsExpanded) {
                expandedPositions.add(debtItem.mDbPositionId);
            }
        }
        bundle.putStringArrayList(BUNDLE_EXPANDED_POSITIONS, expandedPositions);
    }

    /**
     * Expects the freshly loaded list. Expanding a node inserts its children after it and getCount
     * is re-read, so nested expanded nodes are reopened in the same pass once their parent opens.
     * Restored selections are added to the current ones, and the listener is called only when some
     * were saved.
     */
    public void restoreState(Bundle bundle) {
        ArrayList<String> expandedPositions = bundle.getStringArrayList(BUNDLE_EXPANDED_POSITIONS);
        if (expandedPositions != null && !expandedPositions.isEmpty()) {
            for (int i = 0; i < getCount(); i++) {
                DebtMLItemModel debtItem = mItemsList.get(i);
                for (int j = 0; j < expandedPositions.size(); j++) {
                    String expandedPosition = expandedPositions.get(j);
                    if (debtItem.mHasSubItems && !debtItem.mIsExpanded
                            && debtItem.mDbPositionId.equals(expandedPosition)) {
                        expand(debtItem);
                    }
                }
            }
        }

        ArrayList<DebtMLItemModel> selectedItems = bundle.getParcelableArrayList(BUNDLE_SELECTED_INVOICES);
        if (selectedItems != null && !selectedItems.isEmpty()) {
            mSelectedInvoices.addAll(selectedItems);

            if (mSelectionListener != null) {
                mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Reloads today's paid sum for the rows just sent to payment and then clears the selection; in
     * single choice mode only the first selected row is refreshed.
     */
    public void refreshState() {
        if (mListViewEmpty.getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            if (mSelectedInvoices.size() > 0) {
                DebtMLItemModel item = mSelectedInvoices.get(0);
                refreshItem(item);
            }
        } else {
            for (DebtMLItemModel debtItem : mSelectedInvoices) {
                refreshItem(debtItem);
            }
        }
        mSelectedInvoices.clear();
        // The listener hears the now empty selection (count 0, sum 0) only in multiselect mode.
        if (mSelectionListener != null && mIsMultiselect) {
            mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
        }
        notifyDataSetChanged();
    }

    /**
     * A full refresh reloads today's paid sum for every row and keeps the selection.
     */
    public void refreshState(boolean fullRefresh) {
        if (fullRefresh) {
            for (DebtMLItemModel debtItem : mItemsList) {
                refreshItem(debtItem);
            }
            notifyDataSetChanged();
        } else {
            refreshState();
        }
    }

    /**
     * Rebuilds the temp table for the current customer, reloads only top rows (so all expansion is
     * lost), clears the selection and resets the list to single choice.
     */
    private void updateList() {
        String parentLevelId = getParentLevelId(mPCompId);
        DbDebts.createTempTable(mJunctionOutletId, mPCompId, mCustId, mPayDate, parentLevelId);

        mItemsList.clear();
        mItemsList.addAll(DbDebts.getDebtMLList(mJunctionOutletId, parentLevelId));
        mSelectedInvoices.clear();
        mListViewEmpty.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        notifyDataSetChanged();
    }

    /**
     * Only today's paid sum is reloaded; the debt string itself is left as loaded.
     */
    private void refreshItem(DebtMLItemModel item) {
        item.mTodayPaymentSum = DbDebts.getItemRefreshedPaymentSum(mOutletId, item.mTypeId, item.mInvoiceId);
    }

    private String getParentLevelId(String parentCompanyId) {
        String parentLevelId;
        if (mShowCurrentDebtForOutletAndPcomp) {
            parentLevelId = mDebtsByParentCompany ? parentCompanyId + "@top" : "summary";
        } else {
            parentLevelId = mDebtsByParentCompany ? parentCompanyId + "@top" : "{00000000-0000-0000-0000-000000000000}@top";
        }
        return parentLevelId;
    }

    /**
     * The selected rows travel as a parcelable list extra, and the result returns to the activity
     * under DebtsFragment.REQUEST_CODE.
     */
    private void startPayment(ArrayList<DebtMLItemModel> debtMLItems) {
        Intent intent = PaymentActivity.createIntent(mFragment.getActivity(), DebtPaymentFragment.class);
        intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
        intent.putExtra("PaymentFragment.P_COMP_ID", mPCompId);
        intent.putParcelableArrayListExtra("PaymentFragment.PAYMENT_ITEMS", debtMLItems);
        mFragment.getActivity().startActivityForResult(intent, DebtsFragment.REQUEST_CODE);
    }

    /**
     * Callers check canExpand first, since there is no guard here against inserting the same
     * children twice. Children are fetched by the node's type id and level and inserted directly
     * after the node so they display below it.
     */
    private void expand(DebtMLItemModel debtItem) {
        debtItem.mIsExpanded = true;

        int debtItemIndex = mItemsList.indexOf(debtItem);
        mItemsList.addAll(debtItemIndex + 1,
                DbDebts.getDebtMLList(mJunctionOutletId, debtItem.mTypeId, debtItem.mLevel));
    }

    private void collapse(DebtMLItemModel debtItem) {
        debtItem.mIsExpanded = false;

        removeSubItems(debtItem);
    }

    /**
     * Collects every row whose mTypeParentId equals this node's mTypeId, except rows typed "top",
     * and removes them. It then recurses into removed rows that have sub items. The recursion
     * works after removal because descendants are found by parent id, not by position.
     */
    private void removeSubItems(DebtMLItemModel item) {
        ArrayList<DebtMLItemModel> subItems = new ArrayList<>();
        String itemParentId = item.mTypeId;
        for (DebtMLItemModel currentItem : mItemsList) {
            if (itemParentId.equals(currentItem.mTypeParentId)
                    && !currentItem.mTypeId.equals("top")) {
                subItems.add(currentItem);
            }
        }
        mItemsList.removeAll(subItems);

        for (DebtMLItemModel subItem : subItems) {
            if (subItem.mHasSubItems) {
                removeSubItems(subItem);
            }
        }
    }

    public int getAmountSelected() {
        return mSelectedInvoices.size();
    }

    /**
     * Linear search by mDbPositionId; a selected entry with a null id never matches, so its
     * checkbox shows unchecked.
     */
    private int isItemSelected(DebtMLItemModel itemModel) {
        for (int i = 0; i < mSelectedInvoices.size(); i++) {
            DebtMLItemModel selectedInvoice = mSelectedInvoices.get(i);
            if (selectedInvoice.mDbPositionId != null
                    && TextUtils.equals(selectedInvoice.mDbPositionId, itemModel.mDbPositionId)) {
                return i;
            }
        }
        return UNDEFINED_INDEX;
    }

    /**
     * Formats a numeric string to two decimals with a trailing space, for example "1234.5" gives
     * "1234.50 ". Locale.ENGLISH keeps a dot separator, and a non-numeric value throws
     * NumberFormatException.
     */
    private String changeValueToCorrectSumFormat(String value) {
        return String.format(Locale.ENGLISH, "%.2f ", Double.parseDouble(value));
    }

    /**
     * Builds invoice-level HTML. The invoice number, invoice sum and today's payment appear only
     * when both the number and the id are present; otherwise a binding-invoice hint takes their
     * place.
     */
    private String getTextForInvoice(DebtMLItemModel item) {
        String plannedPayment;
        String invoiceString = item.mInvoiceNo;
        String invoiceIdString = "";
        String inputInvoiceSum = "";
        String todayPayment = "";

        if (!TextUtils.isEmpty(item.mInvoiceNo) && !TextUtils.isEmpty(item.mInvoiceId)) {
            invoiceIdString = mCachedRStringLabelDebtInvoice + invoiceString;
            inputInvoiceSum = mInvoiceSumLabel + " " + "<b>" + changeValueToCorrectSumFormat(item.mInvoiceSum) + "</b>" + " " + mCurrencyLabel + "";

            todayPayment = "<br>" + mTodayPaidSumLabel + " " + "<b>" + String.valueOf(changeValueToCorrectSumFormat(String.valueOf(item.mTodayPaymentSum))) + "</b>" + " " + mCurrencyLabel + "";
            plannedPayment = "";
        } else {
            plannedPayment = "<br>" + mFragment.getString(R.string.label_cash_payment_binding_invoice);
        }

        String byOutlet = "";
        if (!TextUtils.isEmpty(item.mComment)) {
            byOutlet = "(" + "<b>" + item.mComment + "</b>" + ")";
        }

        String debtOverdueDelayPeriod = "<b>" + item.mComment + "</b> " + mCurrencyLabel + " ";
        // label_debt_overdue receives the bold mComment with the currency and then the overdue
        // delay as its two arguments.
        String debtOverdueDelayString = "<br>" + String.format(Locale.ENGLISH, mFragment.getString(R.string.label_debt_overdue), debtOverdueDelayPeriod, item.mDebtOverdueDelay);

        String qtyString = (item.mQty != 0 ? ", " + String.format(mFragment.getString(R.string.outlet_info_pieces), item.mQty) : "");
        String value = item.mDate + " " + "<b>" + item.mDebt + "</b>" + " " + mCurrencyLabel + "" + qtyString + debtOverdueDelayString;

        if (!TextUtils.isEmpty(invoiceIdString)) {
            invoiceIdString = "<br>" + invoiceIdString;
        }

        if (!TextUtils.isEmpty(inputInvoiceSum)) {
            inputInvoiceSum = "<br>" + inputInvoiceSum;
        }
        // Pieces are joined in a fixed order: the date and debt line, the overdue line, the
        // invoice and sum lines, the hint, the comment, and today's payment last.
        return value + invoiceIdString + inputInvoiceSum + plannedPayment + " " + byOutlet + todayPayment;
    }

    /**
     * Plain-text twin of getTextForInvoice with spans. The date gets caption size and a colour,
     * and the space plus the debt are bold: a 10 character date and a debt "250.00" bold
     * characters 10 to 17.
     */
    private SpannableString getTextForLeaf(DebtMLItemModel item) {
        String surrender;
        String invoiceString = item.mInvoiceNo;

        String invoiceIdString = "";
        String inputInvoiceSum = "";
        String todayPayment = "";

        if (!TextUtils.isEmpty(item.mInvoiceNo) && !TextUtils.isEmpty(item.mInvoiceId)) {
            invoiceIdString = mCachedRStringLabelDebtInvoice + invoiceString;
            inputInvoiceSum = mInvoiceSumLabel + " " + changeValueToCorrectSumFormat(item.mInvoiceSum) + " " + mCurrencyLabel + "";
            todayPayment = "\n" + mTodayPaidSumLabel + " " + changeValueToCorrectSumFormat(String.valueOf(item.mTodayPaymentSum)) + " " + mCurrencyLabel + "";
            surrender = "";
        } else {
            surrender = "\n" + mFragment.getString(R.string.label_cash_payment_binding_invoice);
        }

        String plannedPayment = "";
        if (UserPrefs.getObj().SHOW_EXPECTED_PAYMENT_DATE.get()) {
            plannedPayment = "\n" + mFragment.getString(R.string.label_cash_payment_planned_payment_date) + " " + item.mPlanPayDate;
        }

        String byOutlet = "";
        if (!TextUtils.isEmpty(item.mComment)) {
            byOutlet = "(" + item.mComment + ")";
        }

        String qtyString = (item.mQty != 0 ? ", " + String.format(mFragment.getString(R.string.outlet_info_pieces), item.mQty) : "");
        String allText = item.mDate + " " + item.mDebt + " " + mCurrencyLabel + "" + qtyString + "\n" + String.format(Locale.ENGLISH, mFragment.getString(R.string.label_debt_overdue_delay), item.mDebtOverdueDelay);

        if (!TextUtils.isEmpty(invoiceIdString)) {
            invoiceIdString = "\n" + invoiceIdString;
        }

        if (!TextUtils.isEmpty(inputInvoiceSum)) {
            inputInvoiceSum = "\n" + inputInvoiceSum;
        }
        allText = allText + invoiceIdString + inputInvoiceSum + surrender + " " + byOutlet + plannedPayment + todayPayment;

        SpannableString spannableDateString = new SpannableString(allText);
        int spanColor;
        // Grey marks a leaf that cannot be paid because it has no invoice id and payment without
        // invoice is not allowed.
        if (!item.mHasSubItems && !mIsPaymentWithoutInvoiceAllowed && TextUtils.isEmpty(item.mInvoiceId)) {
            spanColor = R.color._color_black_250;
        } else {
            spanColor = R.color._color_black_600;
        }
        spannableDateString.setSpan(new ForegroundColorSpan(mFragment.getResources().getColor(spanColor)), 0, item.mDate.length(), 0);
        spannableDateString.setSpan(new AbsoluteSizeSpan(mFragment.getResources().getDimensionPixelSize(R.dimen._text_size_caption)), 0, item.mDate.length(), 0);
        spannableDateString.setSpan(new StyleSpan(Typeface.BOLD), item.mDate.length(), item.mDate.length() + item.mDebt.length() + 1, 0);
        // todayPayment is appended last, so its span runs to the end; without an invoice it is
        // empty and the span has zero length.
        if (item.mTodayPaymentSum != 0.0) {
            spannableDateString.setSpan(new StyleSpan(Typeface.BOLD), spannableDateString.length() - todayPayment.length(), spannableDateString.length(), 0);
        }
        return spannableDateString;
    }

    /**
     * getView calls this only for levels below 2, so the empty default is not displayed there.
     */
    private String getTextForNodeLevel(DebtMLItemModel debtMLModel) {
        String value;
        switch (debtMLModel.mLevel) {
            case TREE_LEVEL_INVOICE: {
                value = getTextForInvoice(debtMLModel);
                break;
            }
            case TREE_LEVEL_OUTLET: {
                value = getTextForOutlet(debtMLModel);
                break;
            }
            case TREE_LEVEL_PLAN_PAY_DATE: {
                value = getTextForPlanPayDate(debtMLModel);
                break;
            }
            default:
                value = "";
        }
        return value;
    }

    /**
     * HTML for the outlet level: bold mInvoiceNo, then mInvoiceId, then the bold debt with
     * quantity and the overdue line.
     */
    private String getTextForOutlet(DebtMLItemModel debtMLModel) {
        String debtOverdueDelayPeriod = "<b>" + debtMLModel.mComment + "</b> " + mCurrencyLabel + " ";
        String debtOverdueDelayString = "<br>" + String.format(Locale.ENGLISH, mFragment.getString(R.string.label_debt_overdue), debtOverdueDelayPeriod, debtMLModel.mDebtOverdueDelay);

        String qtyString = (debtMLModel.mQty != 0 ? ", " + String.format(mFragment.getString(R.string.outlet_info_pieces), debtMLModel.mQty) : "");

        return "<b>" + debtMLModel.mInvoiceNo + "</b>"
                + "<br>" + debtMLModel.mInvoiceId
                + "<br>" + "<b>" + debtMLModel.mDebt + "</b>" + " " + mCurrencyLabel + "" + qtyString
                + debtOverdueDelayString;
    }

    /**
     * HTML for the plan pay date level: the date and bold debt, then quantity and the overdue
     * line, built like the outlet level.
     */
    private String getTextForPlanPayDate(DebtMLItemModel debtMLModel) {
        String debtOverdueDelayPeriod = "<b>" + debtMLModel.mComment + "</b> " + mCurrencyLabel + " ";
        String debtOverdueDelayString = "<br>" + String.format(Locale.ENGLISH, mFragment.getString(R.string.label_debt_overdue), debtOverdueDelayPeriod, debtMLModel.mDebtOverdueDelay);

        String qtyString = (debtMLModel.mQty != 0 ? ", " + String.format(mFragment.getString(R.string.outlet_info_pieces), debtMLModel.mQty) : "");

        return debtMLModel.mPlanPayDate + " "
                + "<b>" + debtMLModel.mDebt + "</b>" + " " + mCurrencyLabel + ""
                + qtyString + debtOverdueDelayString;
    }

    /**
     * The bold span starts at the comment length and covers the space plus the debt: comment
     * "Total" and debt "120.00" bold characters 5 to 12.
     */
    private SpannableString getTextForNode(DebtMLItemModel model) {
        String qtyString = (model.mQty != 0 ? ", " + String.format(mFragment.getString(R.string.outlet_info_pieces), model.mQty) : "");
        SpannableString content = new SpannableString(model.mComment + " " + model.mDebt + " " + mCurrencyLabel + "" + qtyString);
        content.setSpan(new StyleSpan(Typeface.BOLD), model.mComment.length(), model.mComment.length() + model.mDebt.length() + 1, 0);
        return content;
    }

    /**
     * Same layout as getTextForNode, followed by "/", the planned sum and the currency again.
     */
    private SpannableString getTextForNodeWithPlanned(DebtMLItemModel model, String plannedPayment) {
        String qtyString = (model.mQty != 0 ? ", " + String.format(mFragment.getString(R.string.outlet_info_pieces), model.mQty) : "");
        SpannableString content = new SpannableString(model.mComment + " " + model.mDebt + " " + mCurrencyLabel + "" + qtyString + "/" + plannedPayment + " " + mCurrencyLabel + "");
        content.setSpan(new StyleSpan(Typeface.BOLD), model.mComment.length(), model.mComment.length() + model.mDebt.length() + 1, 0);
        // The planned sum sits between "/" and the trailing " " + currency
        int plannedStart = content.length() - mCurrencyLabel.length() - 1 - plannedPayment.length();
        content.setSpan(new StyleSpan(Typeface.BOLD), plannedStart, plannedStart + plannedPayment.length(), 0);
        return content;
    }

    public String getCurrencyLabel() {
        return mCurrencyLabel;
    }

    /**
     * Adds each selected row's remaining debt, clamped at zero: a debt of 100 with 30 paid adds
     * 70, and a debt of 50 with 80 paid adds 0.
     */
    public double sumDebt() {
        double sum = 0.0;
        for (DebtMLItemModel selectedInvoice : mSelectedInvoices) {
            double debt = Double.parseDouble(selectedInvoice.mDebt) - selectedInvoice.mTodayPaymentSum;
            sum += debt < 0 ? 0 : debt;
        }
        return sum;
    }

    /**
     * Finds the row through the holder position and acts by view id; the container and the text
     * fall through to the default case.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            DebtMLItemModel debtItem = mItemsList.get(holder.mPosition);

            switch (v.getId()) {
                // The selection becomes just this row and stays set after payment starts;
                // refreshState later uses it to refresh that row and then clears it.
                case R.id.item_debt_ml_row_pay_image: {
                    mSelectedInvoices.clear();
                    mSelectedInvoices.add(debtItem);
                    startPayment(mSelectedInvoices);
                    break;
                }
                case R.id.item_debt_ml_row_multiselect: {
                    // Toggles the row by mDbPositionId and reports the new count and remaining
                    // debt.
                    int position = isItemSelected(debtItem);
                    if (position == UNDEFINED_INDEX) {
                        mSelectedInvoices.add(debtItem);
                    } else {
                        mSelectedInvoices.remove(position);
                    }
                    if (mSelectionListener != null) {
                        mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
                    }
                    notifyDataSetChanged();
                    break;
                }
                default: {
                    // A click on a row expands it if it can expand, else collapses it if it can
                    // collapse.
                    if (debtItem.canExpand()) {
                        expand(debtItem);
                    } else if (debtItem.canCollapse()) {
                        collapse(debtItem);
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * Cached child views of one row, with the position of the item currently bound to it.
     */
    private static class ViewHolder {
        public View mContainer;
        public TextView mTextView;
        public ImageView mExpandImageView;
        public ImageView mPayImageView;
        public CheckBox mMultiselectCheckBox;
        public int mPosition;
    }

    /**
     * Receives the selection count and the remaining debt total computed by sumDebt.
     */
    public interface ISelectionListener {
        void onItemSelected(int selectedInvoicesCount, double sum);
    }

}
