/*
 * Shows an outlet's debts as a tree flattened into a single list, and lets the user pay one row or
 * a multi-selected set of rows. The top-level rows come from DbDebts when the adapter is built.
 * Expanding a row inserts its children right after it, and collapsing removes its descendants
 * again, so mItemsList always holds the visible rows in display order. Selected rows are kept in
 * mSelectedInvoices and matched by mDbPositionId. That list is handed to the payment screen,
 * summed for the selection listener, and saved and restored through a Bundle together with the ids
 * of expanded rows.
 */
package com.solroren.sw.SWE.directory.debts;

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

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.payment.DebtPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Each row's text, indentation, chevron, pay button and checkbox are rebuilt from its
 * DebtMLItemModel on every bind, because row views are recycled. Click handling finds the row
 * again through the ViewHolder stored as a tag on the clicked view.
 */
class DebtMLListAdapter extends BaseAdapter
{
    /**
     * Tree depths that getTextForNodeLevel switches on. In parent-company tree mode, getView
     * treats levels 1 and 2 as summary nodes and level 5 as the invoice leaf.
     */
    private static final int TREE_LEVEL_TOP = 1;
    private static final int TREE_LEVEL_DEBT_TYPE = 2;
    private static final int TREE_LEVEL_PLAN_PAY_DATE = 3;
    private static final int TREE_LEVEL_OUTLET = 4;
    private static final int TREE_LEVEL_INVOICE = 5;
    private static final int UNDEFINED_INDEX = -1;
    /**
     * selectDeselectAll stops expanding rows once the flattened list is longer than this.
     */
    static final int MAX_MULTI_SELECT_COUNT = 500;
    /**
     * Bundle keys used by saveState and restoreState, which must agree on them.
     */
    private static final String BUNDLE_SELECTED_INVOICES = "BUNDLE_SELECTED_INVOICES";
    private static final String BUNDLE_EXPANDED_POSITIONS = "BUNDLE_EXPANDED_POSITIONS";

    /**
     * Holds the views of one recycled row. mPosition is overwritten on every getView, so a click
     * always resolves to the row currently shown in that view.
     */
    private static class ViewHolder
    {
        public View mContainer;
        public TextView mTextView;
        public ImageView mExpandImageView;
        public ImageView mPayImageView;
        public CheckBox mMultiselectCheckBox;
        public int mPosition;
    }

    /**
     * Told the selection count and the outstanding sum of the selection, as computed by sumDebt.
     */
    public interface ISelectionListener
    {
        void onItemSelected(int itemsCount, double totalSum);
    }


    private final ListViewEmpty mListViewEmpty;
    private final FragmentActivity mFragmentActivity;
    /**
     * Used for the payment intent and for refreshing today's paid sums. List queries use
     * mJunctionOutletId instead.
     */
    private final long mOutletId;
    private int mCustId;
    private String mPCompId;
    private final String mCurrencyLabel;
    /**
     * Ends with a space so that an invoice number can be appended directly.
     */
    private final String mCachedRStringLabelDebtInvoice;
    private final String mTodayPaidSumLabel;
    private final String mInvoiceSumLabel;

    /**
     * Read once at construction and used by getParentLevelId and the junction-outlet choice;
     * getView reads the same parent-company preference afresh on each bind.
     */
    private final boolean mShowCurrentDebtForOutletAndPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
    private final boolean mDebtsByParentCompany = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
    private final boolean mAllowRefreshMLList;
    /**
     * The pay button is only shown in this module mode.
     */
    private final boolean mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
    private final boolean mIsPaymentWithoutInvoiceAllowed = UserPrefs.getObj().ALLOW_PAYMENT_WITHOUT_INVOICE.get();
    /**
     * Outlet whose debts are listed. It equals mOutletId unless the constructor switches it to the
     * junction outlet.
     */
    private long mJunctionOutletId ;

    /**
     * Visible rows in display order, with each expanded node's children placed directly after it.
     * Position in this list is the adapter position.
     */
    private ArrayList<DebtMLItemModel> mItemsList = new ArrayList<>();
    /**
     * Current selection. The pay button replaces it with a single row, and the same list object is
     * passed to startPayment.
     */
    private ArrayList<DebtMLItemModel> mSelectedInvoices = new ArrayList<>();
    private ISelectionListener mSelectionListener;
    private boolean mIsMultiselect;
    /**
     * Once set it stays true; only selectDeselectAll sets it.
     */
    private boolean mHasMoreThanMaxCount;

    /**
     * Click handler shared by a row's container, text, pay image and checkbox. The ViewHolder tag
     * gives back the position, and the view id picks the action.
     */
    private View.OnClickListener mItemClickListener = (View v) -> {
        DebtMLListAdapter.ViewHolder holder = (DebtMLListAdapter.ViewHolder) v.getTag();
        final DebtMLItemModel item = mItemsList.get(holder.mPosition);
        switch (v.getId()) {
            // Paying one row discards any earlier selection, so the payment screen and
            // refreshState see exactly this item.
            case R.id.item_debt_ml_row_pay_image:
                mSelectedInvoices.clear();
                mSelectedInvoices.add(item);
                startPayment(mSelectedInvoices);
                break;
            // Toggles the row: if isItemSelected finds an index the row is removed, otherwise it
            // is added. The listener then gets the new count and sum.
            case R.id.item_debt_ml_row_multiselect:
                int index = isItemSelected(item);
                if (index == UNDEFINED_INDEX) {
                    mSelectedInvoices.add(item);
                } else {
                    mSelectedInvoices.remove(index);
                }

                if (mSelectionListener != null) {
                    mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
                }
                notifyDataSetChanged();
                break;
            // Clicks on the container or text toggle expansion. A row that can neither expand nor
            // collapse only triggers a redraw.
            default:
                if (item.canExpand()) {
                    expand(item);
                } else if (item.canCollapse()) {
                    collapse(item);
                }
                notifyDataSetChanged();
        }
    };

    /**
     * Picks the outlet to query, optionally rebuilds the temporary debt table, then loads the
     * top-level rows. Multiselect starts off.
     */
    public DebtMLListAdapter(FragmentActivity fragmentActivity, ListViewEmpty listViewEmpty, long outletId, String pCompId
            , int custId, boolean allowRefreshMLList)
    {
        mFragmentActivity = fragmentActivity;
        mListViewEmpty = listViewEmpty;
        mOutletId = outletId;
        mCustId = custId;
        mPCompId = pCompId;
        mAllowRefreshMLList = true;
        mCachedRStringLabelDebtInvoice = mFragmentActivity.getString(R.string.label_debt_Invoice) + " ";
        mCurrencyLabel = DbCountryInfo.getCurrencyName();
        mTodayPaidSumLabel = fragmentActivity.getString(R.string.label_cash_payment_today_paid);
        mInvoiceSumLabel = fragmentActivity.getString(R.string.label_cash_payment_invoice_sum);
        mJunctionOutletId = mOutletId;
        // The junction outlet is used only when outlet debts are shown for DC and neither the
        // combined outlet-and-company view nor grouping by parent company is on.
        if (UserPrefs.getObj().DISPLAY_OUTLET_DEBTS_FOR_DC.get() && !mShowCurrentDebtForOutletAndPcomp && !mDebtsByParentCompany) {
            mJunctionOutletId = DbDebts.getJunctionOutlet(outletId);
        }
        // The temp table must already exist before getDebtMLList reads from it; when this flag is
        // false the table built earlier is reused.
        if (allowRefreshMLList) {
            DbDebts.createTempTable(mJunctionOutletId, mPCompId, mCustId, -1.0, getParentLevelId(pCompId));
        }
        mItemsList.addAll(DbDebts.getDebtMLList(mJunctionOutletId, getParentLevelId(pCompId)));
        mIsMultiselect = false;
    }

    /**
     * A list holding one row without sub-items is reported as empty. Because of that,
     * selectDeselectAll, saveState and restoreState, which loop up to getCount, skip that single
     * row.
     */
    @Override
    public int getCount()
    {
        int size = mItemsList.size();
        if ((size == 1) && (!mItemsList.get(0).mHasSubItems)) {
            return 0;
        }
        return size;
    }

    @Override
    public DebtMLItemModel getItem(int position)
    {
        return mItemsList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Binds a row in two modes. Parent-company tree mode with a nonzero tree mode uses level
     * numbers and HTML text; every other case uses mHasSubItems and plain spans.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DebtMLListAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mFragmentActivity)
                    .inflate(R.layout.item_debt_ml_row, parent, false);
            holder = new DebtMLListAdapter.ViewHolder();
            holder.mContainer = convertView.findViewById(R.id.item_debt_ml_row_container);
            holder.mTextView = (TextView) convertView.findViewById(R.id.item_debt_ml_row_debt_value);
            holder.mExpandImageView = (ImageView) convertView.findViewById(R.id.item_debt_ml_row_expand_image);
            holder.mPayImageView = (ImageView) convertView.findViewById(R.id.item_debt_ml_row_pay_image);
            holder.mMultiselectCheckBox = (CheckBox) convertView.findViewById(R.id.item_debt_ml_row_multiselect);
            convertView.setTag(holder);
        } else {
            holder = (DebtMLListAdapter.ViewHolder) convertView.getTag();
        }
        final DebtMLItemModel item = getItem(position);
        // Tags are reset on every bind because the recycled row may have shown another position
        // before.
        holder.mPosition = position;

        holder.mContainer.setTag(holder);
        holder.mTextView.setTag(holder);
        holder.mPayImageView.setTag(holder);
        holder.mMultiselectCheckBox.setTag(holder);

        holder.mContainer.setOnClickListener(mItemClickListener);
        holder.mTextView.setOnClickListener(mItemClickListener);

        // Tree mode and the parent-company flag are read from Preferences on each bind, so a
        // change takes effect at the next redraw.
        final int mDebtsTreeMode = Preferences.getObj().I_DEBTS_TREE_MODE.get();
        if (mDebtsTreeMode == 0 || !Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()) {
            // Payable means a non-empty, nonzero debt, plus either permission to pay without an
            // invoice or an invoice id. Because of the isEmpty check, parseDouble is never reached
            // with an empty debt. The checkbox is GONE for nodes or outside multiselect, and
            // INVISIBLE rather than GONE for unpayable leaves, so it still keeps its space.
            holder.mPayImageView.setEnabled(!TextUtils.isEmpty(item.mDebt) && Double.parseDouble(item.mDebt) != 0
                    && (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId)));
            holder.mMultiselectCheckBox.setVisibility(!item.mHasSubItems && mIsMultiselect ?
                    (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId) ? View.VISIBLE : View.INVISIBLE) : View.GONE);
            holder.mTextView.setEnabled(mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId)
                    || item.mHasSubItems);
        } else {
            // In tree mode, depth replaces the invoice-id test: only rows at level 5 or deeper
            // count as payable unless payment without an invoice is allowed.
            holder.mPayImageView.setEnabled(!TextUtils.isEmpty(item.mDebt) && Double.parseDouble(item.mDebt) != 0
                    && (mIsPaymentWithoutInvoiceAllowed || item.mLevel >= 5));
            holder.mMultiselectCheckBox.setVisibility(!item.mHasSubItems && mIsMultiselect ?
                    (mIsPaymentWithoutInvoiceAllowed || item.mLevel >= 5 ? View.VISIBLE : View.INVISIBLE) : View.GONE);
            holder.mTextView.setEnabled(mIsPaymentWithoutInvoiceAllowed || item.mLevel == 5 || item.mHasSubItems);
        }

        // Colors the pay icon from today's payment against the debt. For debt 100: paid 40 gives
        // red, paid 100 or more gives green, paid 0 gives blue.
        if (holder.mPayImageView.isEnabled()) {
            if (item.mTodayPaymentSum != 0 && Double.parseDouble(item.mDebt) > item.mTodayPaymentSum) {
                holder.mPayImageView.setColorFilter(mFragmentActivity.getResources().getColor(R.color.red));
            } else if (item.mTodayPaymentSum >= Double.parseDouble(item.mDebt)) {
                holder.mPayImageView.setColorFilter(mFragmentActivity.getResources().getColor(R.color._color_green));
            } else {
                holder.mPayImageView.setColorFilter(mFragmentActivity.getResources().getColor(R.color._color_blue));
            }
        } else {
            holder.mPayImageView.clearColorFilter();
        }
        // Visibility is set after enabling, so a hidden button still carries its enabled state and
        // color.
        holder.mPayImageView.setVisibility(mIsSaleWoksModule && !mIsMultiselect ? View.VISIBLE : View.GONE);
        holder.mPayImageView.setOnClickListener(mItemClickListener);

        // Indentation grows with depth; a level-3 row gets three times the base padding.
        final int margin = item.mLevel * mFragmentActivity.getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        holder.mTextView.setPadding(margin, 0, 0, 0);

        // Levels 1 and 2 show the bold summary text with a chevron. Deeper levels get a checkbox
        // listener and HTML text, and level 5 gets no chevron.
        if (mDebtsTreeMode != 0 && Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()) {
            if (item.mLevel == 1 || item.mLevel == 2) {
                holder.mTextView.setText(getTextForNode(item));
                holder.mExpandImageView.setImageResource(item.mIsExpanded ?
                        R.drawable._chevron_up_normal : R.drawable._chevron_down_normal);
                holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.mMultiselectCheckBox.setOnClickListener(mItemClickListener);
                holder.mMultiselectCheckBox.setChecked(isItemSelected(item) != UNDEFINED_INDEX);
                if (item.mLevel == 5) {
                    holder.mExpandImageView.setImageDrawable(null);
                } else {
                    holder.mExpandImageView.setImageResource(item.mIsExpanded ?
                            R.drawable._chevron_up_normal : R.drawable._chevron_down_normal);
                }
                holder.mTextView.setText(Html.fromHtml(getTextForNodeLevel(item)));
            }
        } else {
            // Nodes get no checkbox listener, which fits with their checkbox being GONE.
            if (item.mHasSubItems) {
                holder.mTextView.setText(getTextForNode(item));
                holder.mExpandImageView.setImageResource(item.mIsExpanded ?
                        R.drawable._chevron_up_normal : R.drawable._chevron_down_normal);
                holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.mMultiselectCheckBox.setOnClickListener(mItemClickListener);
                holder.mMultiselectCheckBox.setChecked(isItemSelected(item) != UNDEFINED_INDEX);
                holder.mExpandImageView.setImageDrawable(null);
                holder.mTextView.setText(getTextForLeaf(item));
            }
        }
        return convertView;
    }

    /**
     * Reloads the list only when the customer actually changes.
     */
    public void setCustId(int custId)
    {
        if (mCustId != custId) {
            mCustId = custId;
            updateList();
        }
    }

    public void setSelectionListener(ISelectionListener listener)
    {
        mSelectionListener = listener;
    }

    /**
     * Switching the mode in either direction drops the current selection.
     */
    public void setMultiselectMode(boolean enabled)
    {
        mIsMultiselect = enabled;
        mSelectedInvoices.clear();
        notifyDataSetChanged();
    }

    /**
     * Expands every expandable row and, when selectAll is true, selects each payable leaf.
     * getCount is re-read on each pass, so children inserted by expand are visited in the same
     * loop. Once the list is longer than MAX_MULTI_SELECT_COUNT, the next expandable row ends the
     * loop, and the rows after it are neither expanded nor selected. The listener is not notified
     * here.
     */
    public void selectDeselectAll(boolean selectAll)
    {
        mSelectedInvoices.clear();
        for (int i = 0; i < getCount(); i++) {
            DebtMLItemModel item = mItemsList.get(i);
            if (item.canExpand()) {
                if (mItemsList.size() > MAX_MULTI_SELECT_COUNT) {
                    break;
                } else {
                    expand(item);
                }
            } else {
                // Nodes whose children are already shown land here too, but only leaves are
                // selected.
                if (!item.mHasSubItems
                        && (mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId))) {
                    if (selectAll) {
                        mSelectedInvoices.add(item);
                    }
                }
            }
        }
        // Records that the size limit was hit; the flag is never cleared.
        mHasMoreThanMaxCount = mHasMoreThanMaxCount || mItemsList.size() > MAX_MULTI_SELECT_COUNT;
        notifyDataSetChanged();
    }

    public void payDebts()
    {
        if (mSelectedInvoices.size() > 0) {
            startPayment(mSelectedInvoices);
        }
    }

    public int getSelectionCount()
    {
        return mSelectedInvoices.size();
    }

    boolean hasMoreThanMaxCount()
    {
        return mHasMoreThanMaxCount;
    }

    /**
     * Saves the selected items themselves and, for expanded nodes, only their mDbPositionId
     * values.
     */
    public void saveState(Bundle outState)
    {
        outState.putParcelableArrayList(BUNDLE_SELECTED_INVOICES, mSelectedInvoices);

        ArrayList<String> expandedPositions = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            DebtMLItemModel item = mItemsList.get(i);
            if (item.mHasSubItems && item.mIsExpanded) {
                expandedPositions.add(item.mDbPositionId);
            }
        }
        outState.putStringArrayList(BUNDLE_EXPANDED_POSITIONS, expandedPositions);
    }

    /**
     * Re-expands saved nodes first, so that nested rows exist before selections are restored.
     * Children inserted by expand are reached later in the same loop, so deeper saved expansions
     * are restored in order. Restored selections are separate objects, which is fine because
     * isItemSelected compares mDbPositionId.
     */
    public void restoreState(Bundle savedInstanceState)
    {
        ArrayList<String> expandedPositions = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_POSITIONS);
        if (expandedPositions != null && !expandedPositions.isEmpty()) {
            for (int i = 0; i < getCount(); i++) {
                DebtMLItemModel item = mItemsList.get(i);
                for (int j = 0; j < expandedPositions.size(); j++) {
                    String pos = expandedPositions.get(j);
                    if (item.canExpand() && item.mDbPositionId.equals(pos)) {
                        expand(item);
                    }
                }
            }
        }

        ArrayList<DebtMLItemModel> items = savedInstanceState.getParcelableArrayList(BUNDLE_SELECTED_INVOICES);
        if (items != null && !items.isEmpty()) {
            mSelectedInvoices.addAll(items);
            if (mSelectionListener != null) {
                mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes today's payment sum for the selected items and clears the selection.
     */
    public void refreshState()
    {
        // In single-choice mode the selection must hold at least one item, since get(0) is read.
        // Only that first item is refreshed in that mode.
        if (mListViewEmpty.getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            refreshItem(mSelectedInvoices.get(0));
        } else {
            for (DebtMLItemModel item : mSelectedInvoices) {
                refreshItem(item);
            }
        }
        mSelectedInvoices.clear();
        if (mSelectionListener != null) {
            mSelectionListener.onItemSelected(mSelectedInvoices.size(), sumDebt());
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the temporary table for the current customer and reloads only the top level.
     * Expansions and the selection are lost, and the list goes back to single choice.
     */
    private void updateList()
    {
        String pCompId = getParentLevelId(mPCompId);
        DbDebts.createTempTable(mJunctionOutletId, mPCompId, mCustId, -1.0, pCompId);
        mItemsList.clear();
        mItemsList.addAll(DbDebts.getDebtMLList(mJunctionOutletId, pCompId));
        mSelectedInvoices.clear();
        mListViewEmpty.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        notifyDataSetChanged();
    }

    /**
     * Reloads today's payment sum for a {@link DebtMLItemModel} from the database.
     *
     * @param item is {@link DebtMLItemModel} with payment to be refreshed
     */
    private void refreshItem(DebtMLItemModel item)
    {
        // Queries by mOutletId rather than mJunctionOutletId, keyed by the item's type and
        // invoice.
        item.mTodayPaymentSum = DbDebts.getItemRefreshedPaymentSum(mOutletId, item.mTypeId, item.mInvoiceId);
    }

    private String getParentLevelId(String pCompId)
    {
        if (mShowCurrentDebtForOutletAndPcomp) {
            return mDebtsByParentCompany ? pCompId + "@top" : "summary";
        }
        return !mDebtsByParentCompany ? "{00000000-0000-0000-0000-000000000000}"+ "@top" :  pCompId + "@top";
    }

    /**
     * Sends the outlet, company and items as extras. The fragment that receives the result is
     * expected to refresh today's sums, for example through refreshState.
     */
    private void startPayment(ArrayList<DebtMLItemModel> items)
    {
        Intent intent = PaymentActivity.createIntent(mFragmentActivity, DebtPaymentFragment.class);
        intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
        intent.putExtra("PaymentFragment.P_COMP_ID", mPCompId);
        intent.putParcelableArrayListExtra("PaymentFragment.PAYMENT_ITEMS", items);
        // The result goes to the fragment hosted in activity_frame_layout, which must handle
        // request code DebtsMLListFragment.REQUEST_CODE.
        mFragmentActivity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_frame_layout)
                .startActivityForResult(intent, DebtsMLListFragment.REQUEST_CODE);
    }

    /**
     * Children are fetched by the node's type id and level and inserted right after it. Callers
     * must call notifyDataSetChanged afterwards.
     */
    private void expand(DebtMLItemModel item)
    {
        item.mIsExpanded = true;
        final int index = mItemsList.indexOf(item);
        mItemsList.addAll(index + 1, DbDebts.getDebtMLList(mJunctionOutletId, item.mTypeId, item.mLevel));
    }

    private void collapse(DebtMLItemModel item)
    {
        item.mIsExpanded = false;
        removeSubItems(item);
    }

    /**
     * Removes the direct children first, by matching mTypeParentId to this node's mTypeId (rows
     * typed "top" are kept), and then recurses into removed children that have sub-items. The
     * recursion scans the already-shortened list, so grandchildren anywhere below are removed.
     */
    private void removeSubItems(DebtMLItemModel item)
    {
        final ArrayList<DebtMLItemModel> removedItems = new ArrayList<>();
        for (DebtMLItemModel i : mItemsList) {
            if (item.mTypeId.equals(i.mTypeParentId) && !i.mTypeId.equals("top")) {
                removedItems.add(i);
            }
        }
        mItemsList.removeAll(removedItems);
        for (DebtMLItemModel subItem : removedItems) {
            if (subItem.mHasSubItems) {
                removeSubItems(subItem);
            }
        }
    }

    /**
     * Returns the selection index of the row with the same mDbPositionId, or UNDEFINED_INDEX.
     * TextUtils.equals also treats two null ids as equal.
     */
    private int isItemSelected(DebtMLItemModel checkedItem)
    {
        for (int i = 0; i < mSelectedInvoices.size(); i++) {
            DebtMLItemModel item = mSelectedInvoices.get(i);
            if (TextUtils.equals(item.mDbPositionId, checkedItem.mDbPositionId)) {
                return i;
            }
        }
        return UNDEFINED_INDEX;
    }

    /**
     * Locale.ENGLISH keeps a dot as the decimal separator: "12.5" becomes "12.50 " with a trailing
     * space. A non-numeric value throws NumberFormatException.
     */
    private String changeValueToCorrectSumFormat(String value)
    {
        double debt = Double.parseDouble(value);
        return String.format(Locale.ENGLISH, "%.2f ", debt);
    }

    /**
     * The bold span starts at the space after the comment and covers the debt. For comment "Total"
     * (5 chars) and debt "120.00" (6 chars) it spans [5, 12), which is " 120.00".
     */
    private SpannableString getTextForNode(DebtMLItemModel item)
    {
        SpannableString spannable = new SpannableString(item.mComment + " " + item.mDebt + " " + mCurrencyLabel);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), item.mComment.length()
                , item.mComment.length() + item.mDebt.length() + 1, 0);
        return spannable;
    }

    /**
     * HTML for a level-3 row: date, bold debt and quantity, then the overdue line. That line gets
     * the bold comment with the currency as its first format argument and the delay as its second.
     */
    private String getTextForPlanPayDate(DebtMLItemModel item)
    {
        String qtyText = "";
        if (item.mQty != 0) {
            qtyText = ", " + String.format(mFragmentActivity.getString(R.string.outlet_info_pieces), item.mQty);
        }
        StringBuilder sb = new StringBuilder().append(item.mPlanPayDate).append(" <b>").append(item.mDebt)
                .append("</b> ").append(mCurrencyLabel).append(qtyText).append("<br>")
                .append(String.format(Locale.ENGLISH, mFragmentActivity.getString(R.string.label_debt_overdue),
                        "<b>" + item.mComment + "</b> " + mCurrencyLabel + " ", item.mDebtOverdueDelay));
        return sb.toString();

    }

    /**
     * HTML for a level-4 row: bold invoice number, invoice id, bold debt and quantity, then the
     * same overdue line.
     */
    private String getTextForOutlet(DebtMLItemModel item)
    {
        String qtyText = "";
        if (item.mQty != 0) {
            qtyText = ", " + String.format(mFragmentActivity.getString(R.string.outlet_info_pieces), item.mQty);
        }
        StringBuilder sb = new StringBuilder("<b>").append(item.mInvoiceNo).append("</b><br>").append(item.mInvoiceId)
                .append("<br><b>").append(item.mDebt).append("</b> ").append(mCurrencyLabel).append(qtyText).append("<br>")
                .append(String.format(Locale.ENGLISH, mFragmentActivity.getString(R.string.label_debt_overdue),
                        "<b>" + item.mComment + "</b> " + mCurrencyLabel + " ", item.mDebtOverdueDelay));
        return sb.toString();
    }

    /**
     * HTML for a level-5 row. Without both an invoice number and an invoice id, only the binding
     * hint is added. Otherwise the invoice label, invoice sum and today's paid sum are added, each
     * on its own line.
     */
    private String getTextForInvoice(DebtMLItemModel item)
    {
        String invoiceLabel = item.mInvoiceNo;
        String invoiceText = "";
        String invoiceSum = invoiceText;
        String paidSum = "";
        String bindingMessage = "";
        if (TextUtils.isEmpty(item.mInvoiceNo) || TextUtils.isEmpty(item.mInvoiceId)) {
            bindingMessage = "<br>" + mFragmentActivity.getString(R.string.label_cash_payment_binding_invoice);
        } else {
            invoiceText = mCachedRStringLabelDebtInvoice + invoiceLabel;
            invoiceSum = mInvoiceSumLabel + " <b>" + changeValueToCorrectSumFormat(item.mInvoiceSum) + "</b> " + mCurrencyLabel;
            paidSum = "<br>" + mTodayPaidSumLabel + " <b>" + changeValueToCorrectSumFormat(String.valueOf(item.mTodayPaymentSum)) + "</b> " + mCurrencyLabel;
        }
        String tempTypeRepresentation = "";
        if (!TextUtils.isEmpty(item.mComment)) {
            tempTypeRepresentation = "(<b>" + item.mComment + "</b>)";
        }
        String qtyText = "";
        if (item.mQty != 0) {
            qtyText = ", " + String.format(mFragmentActivity.getString(R.string.outlet_info_pieces), item.mQty);
        }
        // When invoiceText is empty, both conditional appends add an empty string, so no blank
        // lines appear.
        StringBuilder sb = new StringBuilder().append(item.mDate).append(" <b>").append(item.mDebt)
                .append("</b> ").append(mCurrencyLabel).append(qtyText).append("<br>")
                .append(String.format(Locale.ENGLISH, mFragmentActivity.getString(R.string.label_debt_overdue),
                        "<b>" + item.mComment + "</b> " + mCurrencyLabel + " ", item.mDebtOverdueDelay))
                .append(!TextUtils.isEmpty(invoiceText) ? "<br>" + invoiceText : invoiceText)
                .append(!TextUtils.isEmpty(invoiceText) ? "<br>" + invoiceSum : invoiceText)
                .append(bindingMessage).append(" ").append(tempTypeRepresentation).append(paidSum);
        return sb.toString();
    }

    /**
     * Levels outside 3 to 5 give empty text; getView only calls this for levels other than 1 and
     * 2.
     */
    private String getTextForNodeLevel(DebtMLItemModel item)
    {
        switch (item.mLevel) {
            case TREE_LEVEL_PLAN_PAY_DATE:
                return getTextForPlanPayDate(item);
            case TREE_LEVEL_OUTLET:
                return getTextForOutlet(item);
            case TREE_LEVEL_INVOICE:
                return getTextForInvoice(item);
            default:
                return "";
        }
    }

    /**
     * Plain-text version used outside tree mode, styled with spans that are located by the lengths
     * of the date, the debt and the paid line.
     */
    private SpannableString getTextForLeaf(DebtMLItemModel item)
    {
        String invoiceLabel = item.mInvoiceNo;
        String invoiceText = "";
        String invoiceSum = invoiceText;
        String paidSum = "";
        String bindingMessage = "";
        if (TextUtils.isEmpty(item.mInvoiceNo) || TextUtils.isEmpty(item.mInvoiceId)) {
            bindingMessage = "\n" + mFragmentActivity.getString(R.string.label_cash_payment_binding_invoice);
        } else {
            invoiceText = mCachedRStringLabelDebtInvoice + invoiceLabel;
            invoiceSum = mInvoiceSumLabel + " " + changeValueToCorrectSumFormat(item.mInvoiceSum) + " " + mCurrencyLabel;
            paidSum = "\n" + mTodayPaidSumLabel + " " + changeValueToCorrectSumFormat(String.valueOf(item.mTodayPaymentSum)) + " " + mCurrencyLabel;
        }
        String plannedPaymentDate = "";
        // The planned payment line depends on a user preference.
        if (UserPrefs.getObj().SHOW_EXPECTED_PAYMENT_DATE.get()) {
            plannedPaymentDate = "\n" + mFragmentActivity.getString(R.string.label_cash_payment_planned_payment_date)
                    + " " + item.mPlanPayDate;
        }
        String tempTypeRepresentation = "";
        if (!TextUtils.isEmpty(item.mComment)) {
            tempTypeRepresentation = "(" + item.mComment + ")";
        }
        String debtOverdueDaysText = "\n" + String.format(Locale.ENGLISH,
                mFragmentActivity.getString(R.string.label_debt_overdue_delay), (item.mDebtOverdueDelay));

        // The paid line is always last, so its span can be measured back from the end of the text.
        SpannableString spannable = new SpannableString(item.mDate + " " + item.mDebt
                + " " + mCurrencyLabel + debtOverdueDaysText
                + (!TextUtils.isEmpty(invoiceText) ? "\n" + invoiceText : invoiceText)
                + (!TextUtils.isEmpty(invoiceText) ? "\n" + invoiceSum : invoiceText)
                + bindingMessage + " " + tempTypeRepresentation + plannedPaymentDate + paidSum);
        // The date gets the darker color for payable rows and the lighter one otherwise, and
        // caption size. The bold debt span covers the space plus the debt: a 10-char date and debt
        // "50.00" give [10, 16).
        spannable.setSpan(new ForegroundColorSpan(mFragmentActivity.getResources().getColor(
                item.mHasSubItems || mIsPaymentWithoutInvoiceAllowed || !TextUtils.isEmpty(item.mInvoiceId)
                        ? R.color._color_black_600 : R.color._color_black_250)), 0, item.mDate.length(), 0);
        spannable.setSpan(new AbsoluteSizeSpan(
                mFragmentActivity.getResources().getDimensionPixelSize(R.dimen._text_size_caption)), 0, item.mDate.length(), 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), item.mDate.length()
                , item.mDate.length() + item.mDebt.length() + 1, 0);
        // When paidSum is empty this span has zero length and has no effect.
        if (item.mTodayPaymentSum != 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), spannable.length() - paidSum.length()
                    , spannable.length(), 0);
        }
        return spannable;
    }

    /**
     * Sums what is still owed on the selection: debt minus today's payment, floored at zero per
     * item. Debts 100 paid 30, and 50 paid 80, give 70 + 0 = 70.
     */
    public double sumDebt()
    {
        double totalDebt = 0;
        for (DebtMLItemModel item : mSelectedInvoices) {
            double debt = Double.valueOf(item.mDebt) - (item.mTodayPaymentSum);
            if (debt < 0.0) {
                debt = 0.0;
            }
            totalDebt += debt;
        }
        return totalDebt;
    }

    public String getCurrencyLabel()
    {
        return mCurrencyLabel;
    }
}
