/*
 * Renders the products of an order as ListView rows, keeps single-row or multiselect check state,
 * and turns taps on row controls into calculator dialogs or direct distribution and facing writes.
 * Items come from an OrderList that is asked for a position together with the current visible
 * range. getView builds a row once in newView, caches its children in a ViewHolder stored as the
 * row's tag, and fills it in bindView. Click handlers read that holder back from the tapped view's
 * tag. Check state lives in two structures that setItemChecked keeps in step: positions to flags
 * and product ids to positions. After a database write, update() reloads the visible blocks and
 * redraws the list.
 */
package com.solroren.sw.SWE.visit.order;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.SWE.binders.UPL;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.visit.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.order.db.ProductListModel;
import com.solroren.sw.SWE.visit.order.db.block_reader.BlockReader;
import com.solroren.sw.SWE.visit.order.widget.SquareFilterIndicator;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWE.widget.DistributionFacingWidget;
import com.solroren.sw.SWE.widget.MultiselectCheckBoxWidget;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.util.HashSet;

/**
 * The adapter is itself the click and long-click listener for every control in every row, and
 * dispatches on the view id.
 */
@Deprecated
public class OrderListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Receives whether every row is now checked. updateMultiSelectAllCheckedStateUpdate sends the
     * computed value, and checkAll sends false when it refuses to act.
     */
    public interface IMultiSelectAllCheckedCallback {
        void onAllCheckedChange(boolean isAllChecked);
    }

    /**
     * Text colour of a product name whose ordered display quantity is above zero.
     */
    private static final int COLOR_ROSY = 0xFFFF4242;
    /**
     * Cap on multiselect. onClick will not check a further row once 500 ids are checked, and
     * checkAll only runs when the product count is below 500.
     */
    private static final int MAX_SELECTION_COUNT = 500;
    private final OrderActivityModel mActivityModel;
    /**
     * Ids from the UPL outlet map of the visit's outlet, passed to every UPL highlight lookup in
     * bindView.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    /**
     * Holds the result of the most recent highlight lookup in bindView and decides whether the UPL
     * area is shown.
     */
    private boolean mIsUPLImagePresent = false;
    private OrderList mList = new OrderList();

    /**
     * Prefix for the discounted price, shown only when discounts are enabled.
     */
    private String mDiscountSymbol = "\u25BC";
    /**
     * Prefix for the undiscounted price, used only when discounts are enabled.
     */
    private String mWithOutDiscountSymbol = "\u25B2";
    private boolean mIsDiscountEnable = false;

    private final Visit mVisit;
    private final Order mOrder;
    private final ListViewEmpty mListView;
    /**
     * The currency name is read once, when the adapter is created, and shown on every row.
     */
    private String mCurrency = DbCountryInfo.getCurrencyName();
    private OrderListState mState;
    private final eTransactions mCurrentTransaction;
    private final boolean mShowClientCard;
    private final boolean mShowStock;
    /**
     * True only in the eOrderingView transaction. onClick then ignores every tap, but long clicks
     * still toggle all rows or open the product dialog.
     */
    private final boolean mIsReadOnly;
    private final boolean mUPLOrderHolderVisibility;
    /**
     * Opens the quantity, distribution, facing and date calculators and tracks whether a save is
     * running.
     */
    private CalculatorHelper mCalculatorHelper;
    private boolean mShowEANCode;
    private boolean mUseResidueLimit;

    /**
     * Last all-checked value sent to the callback. onClick compares against it so the callback
     * fires only when the value flips.
     */
    private boolean mMultiSelectIsAllChecked = false;
    private IMultiSelectAllCheckedCallback mMultiSelectAllCheckedCallback;
    /**
     * Position-to-flag map. Unchecking stores false rather than removing the entry.
     */
    private SparseBooleanArray mCheckedPositions;
    /**
     * Product-id-to-position map holding only checked rows. Its size is the checked count.
     */
    private LongSparseArray<Integer> mCheckedIds;
    /**
     * The value 2 hides the facing column in bindView. Any other value is the visit's facing mode.
     */
    private final int mFacingType;
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Reads display flags from the activity model and from preferences only here. A later
     * preference change takes effect only in a new adapter.
     */
    protected OrderListAdapter(OrderActivityModel activityModel, ListViewEmpty listView, Visit visit, Order order,
                               eTransactions currentTransaction, GT_SWCalculator.IRefreshListCallback refreshListCallback, OrderListState state) {
        mActivityModel = activityModel;
        mListView = listView;
        mState = state;
        mVisit = visit;
        mOrder = order;
        mCurrentTransaction = currentTransaction;
        mShowClientCard = activityModel.isShowClientCard();
        mIsDiscountEnable = activityModel.isDiscountEnable();
        mShowStock = activityModel.isShowStock();
        // Read-only is decided by the transaction type alone, not by the order.
        mIsReadOnly = mCurrentTransaction == eTransactions.eOrderingView;
        // Returns, or a switched-off I_INSTALLED_COL_SHOW preference, force the value 2 and hide
        // facing. For example, a return order gets 2 whatever the visit's facing mode is.
        mFacingType = !mOrder.getIsReturn() && Preferences.getObj().I_INSTALLED_COL_SHOW.get()
                ? mVisit.getFacingMode() : 2;
        mUPLOrderHolderVisibility = Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get();
        mCalculatorHelper = new CalculatorHelper(listView.getContext(), order, visit, this, currentTransaction, refreshListCallback, mIsDiscountEnable);

        // Loads the outlet's UPL ids once, so highlights reflect the outlet map as it was at
        // creation time.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mVisit.getOutletId()));

        mShowEANCode = Preferences.getObj().getShowBarcode();
        mUseResidueLimit = Preferences.getObj().getUseResidueLimit();
        // The list is initialised last, once the order and state fields are set, and gets this
        // adapter as a reference.
        mList.init(mOrder, mState, this);
        mCheckedPositions = new SparseBooleanArray();
        mCheckedIds = new LongSparseArray<>();
    }

    @Override
    public int getCount() {
        return mList.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list. Otherwise the current first and last visible positions
        // go with the request to the list.
        return mList.getCount() > 0 ? mList.getItem(position, mListView.getFirstVisiblePosition(), mListView.getLastVisiblePosition()) : null;
    }

    @Override
    public long getItemId(int position) {
        // A missing item yields id 0, so every such row shares one key in mCheckedIds.
        ProductListModel model = (ProductListModel) getItem(position);
        return model != null ? model.mProductId : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row still carries another row's holder values, so bindView always runs,
        // whether or not the view is new.
        View retView;
        if (convertView == null) {
            retView = newView();
        } else {
            retView = convertView;
        }

        bindView(retView, position);
        return retView;
    }

    /**
     * Caches one row's child views. mPosition and mModel are rewritten on every bind, and the
     * holder is set as the tag of each clickable control. The client card fields are filled only
     * when the client card is shown.
     */
    private class ViewHolder {
        int mPosition;

        ProductListModel mModel;
        View mRowContainer;
        View mMultiselectClick;
        View mUplArea;
        ImageView mUplImage;
        TextView mUplOrder;

        SquareFilterIndicator mFilterIndicator;
        TextView mProductName;
        TextView mProductPrice, mProductPriceDiscount;
        Button mProductPriceClick, mProductPriceDiscountClick;
        TextView mProductDiscount;
        Button mProductDiscountClick;
        TextView mProductCurrency;
        TextView mProductEANCode;
        TextView mManufactureDate;
        DistributionFacingWidget mDistribution, mFacing;
        TextView mProductCount;
        TextView mProductBalance;
        View mDistributionClick, mFacingClick, mProductCountClick, mProductBalanceClick;
        LinearLayout mManufactureDateRow;

        View mCCArea;

        View mCCDistributionArea;
        DistributionFacingWidget mCCDistribution0, mCCDistribution1, mCCDistribution2, mCCDistribution3;

        View mCCOrderArea;
        TextView mCCOrder0, mCCOrder1, mCCOrder2, mCCOrder3;

        View mCCLastSoldArea;
        TextView mCCLastSold0, mCCLastSold1, mCCLastSold2, mCCLastSold3;

        View mCCEstimateArea;
        TextView mCCEstimate0, mCCEstimate1, mCCEstimate2, mCCEstimate3;
    }

    @Override
    public void onClick(View v) {
        // Each clickable control got this holder as its tag in bindView, so it identifies the row
        // currently bound.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (!mIsReadOnly) {
            // Outside multiselect, any tap first makes this row the single selected row before its
            // control is handled.
            if (!mActivityModel.isMultiselectMode()) {
                updateBackground(viewHolder.mPosition);
            }
            switch (v.getId()) {
                case R.id.item_order_row_multiselect_click:
                    // New state is the opposite of the current flag. Checking is refused at the
                    // cap, while unchecking always goes through. For example, with 500 ids
                    // checked, tapping an unchecked row does nothing, and tapping a checked row
                    // unchecks it.
                    boolean updatingRowState = !mCheckedPositions.get(viewHolder.mPosition);
                    if ((updatingRowState && getCheckedItemsCount() < MAX_SELECTION_COUNT) || !updatingRowState) {
                        setItemChecked(viewHolder.mPosition, updatingRowState);
                        updateBackground(viewHolder.mPosition);
                        // Compares total rows with checked ids. For example, 20 rows with 20
                        // checked flips the flag to true and notifies the callback once.
                        if (mMultiSelectIsAllChecked != (getCount() == getCheckedItemsCount())) {
                            updateMultiSelectAllCheckedStateUpdate();
                        }
                    }
                    break;
                case R.id.item_order_row_distribution_click:
                    // In TYPE_STOCK mode distribution is entered through the calculator. Otherwise
                    // the widget cycles to its next value, which is saved at once.
                    if (mVisit.getDistributionMode() == CalculatorHelper.TYPE_STOCK) {
                        mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION, viewHolder.mPosition, viewHolder.mModel);
                    } else {
                        viewHolder.mDistribution.toggle();

                        String value = viewHolder.mDistribution.getValue();
                        boolean juriticalOL = mVisit.getDistributionMode() == CalculatorHelper.TYPE_STOCK;

                        // In multiselect, tapping a checked row writes the same value to every
                        // checked product, using the comma-separated id list. Otherwise only this
                        // row's product is written.
                        if (mActivityModel.isMultiselectMode() && mCheckedPositions.get(viewHolder.mPosition)) {
                            DbDistribution.setDistribution(mVisit.getOlCardId(), getCheckedItemIds(), value, null,
                                    mOrder.getConsumerUnit() != 0 && juriticalOL);
                        } else {
                            DbDistribution.setDistribution(mVisit.getOlCardId(), String.valueOf(((ProductListModel) getItem(viewHolder.mPosition)).mProductId), value, null,
                                    mOrder.getConsumerUnit() != 0 && juriticalOL);
                        }
                        // Reloads the visible blocks so the rows show the values just stored.
                        update();
                    }
                    break;
                case R.id.item_order_row_facing_click:
                    // Same handling as distribution, but driven by the visit's facing mode and
                    // saved through setFacing.
                    if (mVisit.getFacingMode() == CalculatorHelper.TYPE_STOCK) {
                        mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_FACING, viewHolder.mPosition, viewHolder.mModel);
                    } else {
                            viewHolder.mFacing.toggle();

                        String value = viewHolder.mFacing.getValue();
                        boolean juriticalOL = mVisit.getFacingMode() == CalculatorHelper.TYPE_STOCK;

                        // Applies the value to all checked products only when this row is itself
                        // checked in multiselect.
                        if (mActivityModel.isMultiselectMode() && mCheckedPositions.get(viewHolder.mPosition)) {
                            DbDistribution.setFacing(mVisit.getOlCardId(), getCheckedItemIds(), value, null,
                                    mOrder.getConsumerUnit() != 0 && juriticalOL);
                        } else {
                            DbDistribution.setFacing(mVisit.getOlCardId(), String.valueOf(((ProductListModel) getItem(viewHolder.mPosition)).mProductId), value, null,
                                    mOrder.getConsumerUnit() != 0 && juriticalOL);
                        }
                        update();
                    }
                    break;
                case R.id.item_order_row_product_count_click:
                    mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_QUANTITY, viewHolder.mPosition, viewHolder.mModel);
                    break;
                case R.id.item_order_row_product_discount_click:
                // Tapping the discount, balance or either price opens the quantity calculator, the
                // same as tapping the count.
                case R.id.item_order_row_product_balance_click:
                case R.id.item_order_row_product_price_click:
                case R.id.item_order_row_product_price_without_discount_click:
                    mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_QUANTITY, viewHolder.mPosition, viewHolder.mModel);
                    break;
                case R.id.item_order_row_manufacture_date_row:
                    // The manufacture date row opens the date calculator. It gets a listener only
                    // when the residue limit is in use.
                    mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_DATE, viewHolder.mPosition, viewHolder.mModel);
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-pressing a multiselect checkbox sets every row to the opposite of this row's state.
        // Any other control opens the product info dialog. Returning true consumes the press, so
        // no click follows it.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        switch (v.getId()) {
            case R.id.item_order_row_multiselect_click:
                checkAll(!mCheckedPositions.get(viewHolder.mPosition));
                break;
            default:
                showProductDialog(((ProductListModel) getItem(viewHolder.mPosition)).mProductId);
                if (mActivityModel.isMultiselectMode()) {
                    updateBackground(viewHolder.mPosition);
                }
                break;
        }
        return true;
    }

    public void checkAll(final boolean updatingCheckState){
        // The count comes from BlockReader, not from getCount. Only 1 to 499 products are
        // processed. Otherwise nothing changes and the callback receives false. For example, 500
        // products means nothing is checked and the callback hears false.
        int count = BlockReader.getProductsCount();
        if(count > 0 && count < MAX_SELECTION_COUNT){
            final int fcount = count;
            for (int i = 0; i < fcount; i++) {
                // updateBackground redraws only rows that are on screen. Off-screen rows pick up
                // their state when bindView runs.
                setItemChecked(i,updatingCheckState);
                updateBackground(i);
            }
            updateMultiSelectAllCheckedStateUpdate();
        } else {
            if (mMultiSelectAllCheckedCallback != null) {
                mMultiSelectAllCheckedCallback.onAllCheckedChange(false);
            }
        }
    }

    /**
     * Keeps both structures in step. A position keeps a false entry when unchecked, while its id
     * is removed, so only checked rows are counted.
     */
    public void setItemChecked(int position, boolean value) {
        mCheckedPositions.put(position, value);
        if (value) {
            mCheckedIds.put(getItemId(position), position);
        } else {
            mCheckedIds.delete(getItemId(position));
        }
    }

    /**
     * Drops every check without redrawing. Callers must refresh the list to clear highlights.
     */
    public void clearChoices() {
        mCheckedIds.clear();
        mCheckedPositions.clear();
    }

    /**
     * Reloads the blocks in the visible window before notifying, so getView reads fresh models.
     */
    public void update() {
        mList.updateVisibleBlocks();
        notifyDataSetChanged();
    }

    /**
     * Checks the position without clearing other checks or redrawing any row.
     */
    public void setSelectedItemPosition(int position) {
        setItemChecked(position, true);
    }

    /**
     * In multiselect, only an on-screen row is redrawn. Its child index is position minus the
     * first visible position, so with the first visible at 10, position 13 is child 3. In normal
     * mode the row becomes the single checked row.
     */
    public void updateBackground(int position) {
        View listItem;
        if (mActivityModel.isMultiselectMode()) { // Update multi selection row state
            if (position >= mListView.getFirstVisiblePosition() && position <= mListView.getLastVisiblePosition()) {
                listItem = mListView.getListView().getChildAt(position - mListView.getFirstVisiblePosition());
                ViewHolder viewHolder = (ViewHolder) listItem.getTag();
                ((MultiselectCheckBoxWidget) viewHolder.mMultiselectClick).enableAnimation(true);
                ((MultiselectCheckBoxWidget) viewHolder.mMultiselectClick).setChecked(mCheckedPositions.get(position));
                viewHolder.mRowContainer.setSelected(mCheckedPositions.get(position));
                // Saves the product ids of the first visible row and of this row after every
                // redraw.
                setSelectedPositions(mListView.getFirstVisiblePosition(), position);
            }
        } else { // Update normal selection row state
            // An already selected row is left as it is. Otherwise the first true flag is taken as
            // the previous selection, which relies on single mode having at most one.
            if (!mCheckedPositions.get(position)) {
                int index = mCheckedPositions.indexOfValue(true);
                if (index >= 0) {
                    int deselectRowPosition = mCheckedPositions.keyAt(index);
                    setItemChecked(deselectRowPosition, false);
                    // The old row's highlight is cleared only if it is on screen. bindView
                    // restores correct highlights for the other rows.
                    if (deselectRowPosition >= mListView.getFirstVisiblePosition() && deselectRowPosition <= mListView.getLastVisiblePosition()) {
                        // Remove previous selection
                        ((ViewHolder) mListView.getListView().getChildAt(deselectRowPosition  - mListView.getFirstVisiblePosition())
                                .getTag()).mRowContainer.setSelected(false);
                    }
                }
                // Finds the tapped row's child view by the same offset from the first visible
                // position.
                listItem = mListView.getListView().getChildAt(position - mListView.getFirstVisiblePosition());
                setItemChecked(position, true);
                ((ViewHolder) listItem.getTag()).mRowContainer.setSelected(true);

                setSelectedPositions(mListView.getFirstVisiblePosition(), position);
            }
        }
    }

    public void setMultiSelectAllCheckedCallback(IMultiSelectAllCheckedCallback multiSelectAllCheckedCallback) {
        mMultiSelectAllCheckedCallback = multiSelectAllCheckedCallback;
    }

    /**
     * A target at or above the first visible row goes to the top. A target at or below the last
     * row scrolls just enough to show it: with rows 10 to 19 visible and target 25, the top
     * becomes 10+25-19+1=17. Targets strictly between are left alone.
     */
    public void scrollToPosition(int position) {
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if (position <= first) {
            mListView.getListView().setSelection(position);
        } else if (position >= last) {
            mListView.getListView().setSelection(first + position - last + 1);
        }
    }

    public OrderActivityModel getActivityModel() {
        return mActivityModel;
    }

    /**
     * Returns the adapter's own array, so changes made by the caller affect the check state.
     */
    public SparseBooleanArray getCheckedItemPositions() {
        return mCheckedPositions;
    }

    /**
     * Joins the checked ids in LongSparseArray key order and strips the trailing ", ". For
     * example, ids 5 and 9 give "5, 9". With no ids checked, substring(0, -2) throws
     * StringIndexOutOfBoundsException, so call it only when at least one row is checked.
     */
    public String getCheckedItemIds() {
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < mCheckedIds.size(); i++) {
            builder.append(String.valueOf(mCheckedIds.keyAt(i))).append(", ");
        }
        String result = builder.toString();
        return result.substring(0, result.length() - 2);
    }

    public LongSparseArray<Integer> getCheckedIds() {
        return mCheckedIds;
    }

    /**
     * Counts checked ids. Rows that share a product id count once.
     */
    public int getCheckedItemsCount() {
        return mCheckedIds.size();
    }

    /**
     * @return save state
     */
    public boolean isSavingInProgress() {
        return mCalculatorHelper.isSavingInProgress();
    }

    /**
     * Stores product ids, not positions, under fixed shared preference keys.
     */
    private void setSelectedPositions(int firstVisibleProductPosition, int currentSelectedProductPosition) {
        SharedPrefsHlpr.putInt("FIRST_VISIBLE_PRODUCT_ID", ((ProductListModel) getItem(firstVisibleProductPosition)).mProductId);
        SharedPrefsHlpr.putInt("CURRENT_SELECTED_PRODUCT_ID", ((ProductListModel) getItem(currentSelectedProductPosition)).mProductId);
    }

    /**
     * Without a callback, nothing happens and the cached flag is not updated either.
     */
    private void updateMultiSelectAllCheckedStateUpdate(){
        if(mMultiSelectAllCheckedCallback != null){
            mMultiSelectIsAllChecked = getCount() == getCheckedItemsCount();
            mMultiSelectAllCheckedCallback.onAllCheckedChange(mMultiSelectIsAllChecked);
        }
    }

    /**
     * Inflates a row and looks up its children once. The name-wrapping choice and the client card
     * area are fixed when the row is created.
     */
    private View newView() {
        ViewHolder viewHolder = new ViewHolder();

        View itemView = LayoutInflater.from(mListView.getContext()).inflate(R.layout.item_order_row, null);
        {
            viewHolder.mRowContainer = itemView.findViewById(R.id.item_order_row_container);
            viewHolder.mMultiselectClick = (MultiselectCheckBoxWidget) itemView.findViewById(R.id.item_order_row_multiselect_click);
            viewHolder.mUplArea = itemView.findViewById(R.id.item_order_row_upl_area);
            viewHolder.mUplImage = (ImageView) itemView.findViewById(R.id.item_order_row_upl_image);
            viewHolder.mUplOrder = (TextView) itemView.findViewById(R.id.item_order_row_upl_order);

            viewHolder.mFilterIndicator = (SquareFilterIndicator) itemView.findViewById(R.id.item_order_row_filter_indicator);
            viewHolder.mProductName = (TextView) itemView.findViewById(R.id.item_order_row_product_name);
            // When the preference is set, the name is kept to one line and cut at the end.
            // Otherwise it wraps.
            if (Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get()) {
                viewHolder.mProductName.setSingleLine(true);
                viewHolder.mProductName.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                viewHolder.mProductName.setSingleLine(false);
                viewHolder.mProductName.setEllipsize(null);
            }

            // The discounted price is the view with id item_order_row_product_price. The plain
            // price is the "without_discount" view.
            viewHolder.mProductPriceDiscount = (TextView) itemView.findViewById(R.id.item_order_row_product_price);
            viewHolder.mProductPriceDiscountClick = (Button) itemView.findViewById(R.id.item_order_row_product_price_click);
            viewHolder.mProductPrice = (TextView) itemView.findViewById(R.id.item_order_row_product_price_without_discount);
            viewHolder.mProductPriceClick = (Button) itemView.findViewById(R.id.item_order_row_product_price_without_discount_click);
            viewHolder.mProductDiscount = (TextView) itemView.findViewById(R.id.item_order_row_product_discount);
            viewHolder.mProductDiscountClick = (Button) itemView.findViewById(R.id.item_order_row_product_discount_click);
            viewHolder.mProductCurrency = (TextView) itemView.findViewById(R.id.item_order_row_product_currency);

            viewHolder.mProductEANCode = (TextView) itemView.findViewById(R.id.item_order_row_product_eancode);
            viewHolder.mManufactureDate = (TextView) itemView.findViewById(R.id.item_order_row_manufacture_date);

            viewHolder.mDistribution = (DistributionFacingWidget) itemView.findViewById(R.id.item_order_row_distribution_area);
            viewHolder.mFacing = (DistributionFacingWidget) itemView.findViewById(R.id.item_order_row_facing_area);

            viewHolder.mProductCount = (TextView) itemView.findViewById(R.id.item_order_row_product_count);
            viewHolder.mProductBalance = (TextView) itemView.findViewById(R.id.item_order_row_product_balance);

            viewHolder.mDistributionClick = itemView.findViewById(R.id.item_order_row_distribution_click);
            viewHolder.mFacingClick = itemView.findViewById(R.id.item_order_row_facing_click);
            viewHolder.mProductCountClick = itemView.findViewById(R.id.item_order_row_product_count_click);
            viewHolder.mProductBalanceClick = itemView.findViewById(R.id.item_order_row_product_balance_click);
            viewHolder.mManufactureDateRow = (LinearLayout) itemView.findViewById(R.id.item_order_row_manufacture_date_row);
        }

        // The card area is added to the row root, which must be a LinearLayout for the cast to
        // succeed.
        if (mShowClientCard) {
            View cardArea = LayoutInflater.from(mListView.getContext()).
                    inflate(R.layout.item_order_row_client_card, null);
            viewHolder.mCCArea = cardArea;
            viewHolder.mCCDistributionArea = cardArea.findViewById(R.id.item_order_row_cc_distribution_area);
            viewHolder.mCCDistribution0 = (DistributionFacingWidget) cardArea.findViewById(R.id.item_order_row_cc_distribution_0);
            viewHolder.mCCDistribution1 = (DistributionFacingWidget) cardArea.findViewById(R.id.item_order_row_cc_distribution_1);
            viewHolder.mCCDistribution2 = (DistributionFacingWidget) cardArea.findViewById(R.id.item_order_row_cc_distribution_2);
            viewHolder.mCCDistribution3 = (DistributionFacingWidget) cardArea.findViewById(R.id.item_order_row_cc_distribution_3);

            viewHolder.mCCOrderArea = cardArea.findViewById(R.id.item_order_row_cc_order_area);
            viewHolder.mCCOrder0 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_order_0);
            viewHolder.mCCOrder1 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_order_1);
            viewHolder.mCCOrder2 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_order_2);
            viewHolder.mCCOrder3 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_order_3);

            viewHolder.mCCLastSoldArea = cardArea.findViewById(R.id.item_order_row_cc_last_sold_area);
            viewHolder.mCCLastSold0 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_last_sold_0);
            viewHolder.mCCLastSold1 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_last_sold_1);
            viewHolder.mCCLastSold2 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_last_sold_2);
            viewHolder.mCCLastSold3 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_last_sold_3);

            viewHolder.mCCEstimateArea = cardArea.findViewById(R.id.item_order_row_cc_estimate_area);
            viewHolder.mCCEstimate0 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_estimate_0);
            viewHolder.mCCEstimate1 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_estimate_1);
            viewHolder.mCCEstimate2 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_estimate_2);
            viewHolder.mCCEstimate3 = (TextView) cardArea.findViewById(R.id.item_order_row_cc_estimate_3);

            ((LinearLayout) itemView).addView(cardArea, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            );
        }

        // The tag lets getView and the click handlers find this holder again.
        itemView.setTag(viewHolder);
        return itemView;
    }

    private void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        ProductListModel model = (ProductListModel) getItem(position);
        // A null model leaves the recycled view showing whatever it last displayed.
        if (model != null) {

            viewHolder.mModel = model;
            String productName;

            Drawable d;
            // Product id 0 skips the highlight lookup, and the previous row's presence flag is
            // kept.
            if (model.mProductId != 0) {
                d = UPL.getUPLProdsHilight(model.mProductId, mUplOLIdFilter);
                if (d != null) {
                    viewHolder.mUplImage.setImageDrawable(d);
                }
                mIsUPLImagePresent = d != null;
            }

            // The selected look and the checkbox both come from the position flag, so a recycled
            // row shows its own check state.
            viewHolder.mRowContainer.setSelected(mCheckedPositions.get(position));
            viewHolder.mMultiselectClick.setVisibility(mActivityModel.isMultiselectMode() ? View.VISIBLE : View.GONE);
            ((MultiselectCheckBoxWidget) viewHolder.mMultiselectClick).setChecked(mCheckedPositions.get(position));
            viewHolder.mMultiselectClick.setTag(viewHolder);
            viewHolder.mMultiselectClick.setOnClickListener(this);
            viewHolder.mMultiselectClick.setOnLongClickListener(this);
            viewHolder.mUplArea.setVisibility(mIsUPLImagePresent ? View.VISIBLE : View.GONE);

            // The UPL sort order is shown in cyan only when the UPL order column preference is on.
            if (mUPLOrderHolderVisibility) {
                viewHolder.mUplOrder.setVisibility(View.VISIBLE);
                viewHolder.mUplOrder.setText(model.mUplSortOrder);
                viewHolder.mUplOrder.setTextColor(Color.CYAN);
            } else {
                viewHolder.mUplOrder.setVisibility(View.GONE);
            }
            viewHolder.mPosition = position;

            String productCommonName;
            String productCode = "";

            // The code is prefixed with a trailing space only when it is non-empty. For example,
            // code "A12" gives "A12 " plus the name.
            if (Preferences.getObj().B_SHOW_PRODUCT_CODE.get() && !model.mProductCode.equals("")) {
                productCode = model.mProductCode + " ";
            }

            // The full-or-short preference chooses between the model's full and short product
            // names.
            if (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get()) {
                productCommonName = model.mProductFullName;
            } else {
                productCommonName = model.mProductShortName;
            }

            productName = productCode + productCommonName;
            viewHolder.mProductName.setText(productName);

            if (model.mOrderedDisplayQty > 0) {
                viewHolder.mProductName.setTextColor(COLOR_ROSY);
            } else {
                viewHolder.mProductName.setTextColor(Color.BLACK);
            }

            // The EAN line is hidden when the preference is off or the code is null or empty.
            if (mShowEANCode && model.mEANCode != null && model.mEANCode.length() > 0) {
                viewHolder.mProductEANCode.setVisibility(View.VISIBLE);
                viewHolder.mProductEANCode.setText(model.mEANCode);
            } else {
                viewHolder.mProductEANCode.setVisibility(View.GONE);
            }

            if (mUseResidueLimit) {
                // A null date shows " - ". Otherwise the stored Julian day is converted to a date
                // and formatted with the calculator's date format.
                String mfgDate = model.mManufactureDate == null ? " - " : CalculatorConsts.DATE_FORMAT.format(JulianDay.julianDayToDate(model.mManufactureDate.doubleValue()));
                viewHolder.mManufactureDate.setText(mfgDate);
            }

            // The filter square is drawn from the model's last-sold value.
            viewHolder.mFilterIndicator.initIndicator(model.mLastSold);

            if (mIsDiscountEnable) {
                viewHolder.mProductPriceDiscount.setVisibility(View.VISIBLE);
                viewHolder.mProductPriceDiscount.setText(mDiscountSymbol + model.mProductPriceDiscount);
                // With discounts on, the plain price is greyed so the discounted price stands out.
                viewHolder.mProductPrice.setTextColor(SalesWorksApplication.getContext().getResources().getColor(R.color.gray));

                viewHolder.mProductDiscount.setVisibility(View.VISIBLE);
                viewHolder.mProductDiscount.setText(model.mDiscount);

                viewHolder.mProductDiscountClick.setVisibility(View.VISIBLE);
                viewHolder.mProductDiscountClick.setOnClickListener(this);
                viewHolder.mProductDiscountClick.setOnLongClickListener(this);
                viewHolder.mProductDiscountClick.setTag(viewHolder);

                // The discounted-price button is wired only when the layout contains it.
                if (viewHolder.mProductPriceDiscountClick != null) {
                    viewHolder.mProductPriceDiscountClick.setVisibility(View.VISIBLE);
                    viewHolder.mProductPriceDiscountClick.setOnClickListener(this);
                    viewHolder.mProductPriceDiscountClick.setOnLongClickListener(this);
                    viewHolder.mProductPriceDiscountClick.setTag(viewHolder);
                }

            } else {
                viewHolder.mProductPriceDiscount.setVisibility(View.GONE);
                viewHolder.mProductDiscount.setVisibility(View.GONE);
            }

            // With discounts on, the plain price gets the up-arrow prefix. Otherwise it shows
            // without a prefix.
            viewHolder.mProductPrice.setText((mIsDiscountEnable ? mWithOutDiscountSymbol : "") + model.mProductPrice);
            viewHolder.mProductCurrency.setText(mCurrency);
            // The quantity is formatted with the package size. The last flag is true when the
            // order's consumer unit is 0, and the unit name is appended.
            viewHolder.mProductCount.setText(FormatterUtility.updateFormat(model.mProductIsWeight, model.mOrderedDisplayQty, model.mPackageQty, mOrder.getConsumerUnit() == 0) + " " + model.mProductUnit);
            // The stock flag is final, so hidden balance views never need to be shown again on
            // recycled rows.
            if (mShowStock) {
                viewHolder.mProductBalance.setText(FormatterUtility.updateFormat(model.mProductIsWeight, model.mProductStockValue, model.mPackageQty, mOrder.getConsumerUnit() == 0));
            } else {
                viewHolder.mProductBalance.setVisibility(View.GONE);
                viewHolder.mProductBalanceClick.setVisibility(View.GONE);
            }
            // Distribution and facing widgets get values only in a visit transaction, the only
            // case in which they are shown.
            if (mCurrentTransaction == eTransactions.eVisit) {
                viewHolder.mDistribution.initControl(mVisit.getDistributionMode(), model.mDistributionValue);
                viewHolder.mFacing.initControl(mVisit.getFacingMode(), model.mFacingValue);
            }

            // Distribution shows only in a visit, for a non-return order, when its mode is not
            // TYPE_NO_CHECK.
            if (mVisit.getDistributionMode() != CalculatorHelper.TYPE_NO_CHECK && mCurrentTransaction == eTransactions.eVisit && !mOrder.getIsReturn()) {
                viewHolder.mDistributionClick.setOnClickListener(this);
                viewHolder.mDistributionClick.setOnLongClickListener(this);
                viewHolder.mDistributionClick.setTag(viewHolder);
                viewHolder.mDistributionClick.setVisibility(View.VISIBLE);
                viewHolder.mDistribution.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mDistributionClick.setVisibility(View.GONE);
                viewHolder.mDistribution.setVisibility(View.GONE);
            }

            // Facing uses the value fixed in the constructor, so returns and the off preference
            // always hide it.
            if (mFacingType != 2 && mCurrentTransaction == eTransactions.eVisit && !mOrder.getIsReturn()) {
                viewHolder.mFacingClick.setOnClickListener(this);
                viewHolder.mFacingClick.setOnLongClickListener(this);
                viewHolder.mFacingClick.setTag(viewHolder);
                viewHolder.mFacingClick.setVisibility(View.VISIBLE);
                viewHolder.mFacing.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mFacingClick.setVisibility(View.GONE);
                viewHolder.mFacing.setVisibility(View.GONE);
            }

            // Count, price and balance taps are wired even in read-only mode, since onClick does
            // the read-only check.
            viewHolder.mProductCountClick.setOnClickListener(this);
            viewHolder.mProductCountClick.setOnLongClickListener(this);
            viewHolder.mProductCountClick.setTag(viewHolder);

            if (viewHolder.mProductPriceClick != null) {
                viewHolder.mProductPriceClick.setOnClickListener(this);
                viewHolder.mProductPriceClick.setOnLongClickListener(this);
                viewHolder.mProductPriceClick.setTag(viewHolder);
            }
            viewHolder.mProductBalanceClick.setOnClickListener(this);
            viewHolder.mProductBalanceClick.setOnLongClickListener(this);
            viewHolder.mProductBalanceClick.setTag(viewHolder);

            // Without the residue limit, the date row is hidden and gets no listener.
            if (mUseResidueLimit) {
                viewHolder.mManufactureDateRow.setOnClickListener(this);
                viewHolder.mManufactureDateRow.setOnLongClickListener(this);
                viewHolder.mManufactureDateRow.setTag(viewHolder);
            } else {
                viewHolder.mManufactureDateRow.setVisibility(View.GONE);
            }

            initClientCardArea(viewHolder, model);
        }
    }

    /**
     * The client card fields exist only when mShowClientCard is set, so the whole block is skipped
     * otherwise. Each model can still hide its own card, and preferences switch each of the four
     * history rows, each row showing four recent values.
     */
    private void initClientCardArea(ViewHolder viewHolder, ProductListModel model) {

        if ( mShowClientCard ){

            if ( model.mShowClientCard ){
                viewHolder.mCCArea.setVisibility(View.VISIBLE);
                if (Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get()) {
                    viewHolder.mCCDistributionArea.setVisibility(View.VISIBLE);
                    viewHolder.mCCDistribution0.initControl(model.mRecentDistribution0);
                    viewHolder.mCCDistribution1.initControl(model.mRecentDistribution1);
                    viewHolder.mCCDistribution2.initControl(model.mRecentDistribution2);
                    viewHolder.mCCDistribution3.initControl(model.mRecentDistribution3);
                } else {
                    viewHolder.mCCDistributionArea.setVisibility(View.GONE);
                }
                if( Preferences.getObj().B_SHOW_LAST_ORDERING.get()) {
                    viewHolder.mCCOrderArea.setVisibility(View.VISIBLE);
                    viewHolder.mCCOrder0.setText(model.mRecentOrder0);
                    viewHolder.mCCOrder1.setText(model.mRecentOrder1);
                    viewHolder.mCCOrder2.setText(model.mRecentOrder2);
                    viewHolder.mCCOrder3.setText(model.mRecentOrder3);
                } else {
                    viewHolder.mCCOrderArea.setVisibility(View.GONE);
                }
                if( Preferences.getObj().B_SHOW_LAST_SAL_OUT.get() ) {
                    viewHolder.mCCLastSoldArea.setVisibility(View.VISIBLE);
                    viewHolder.mCCLastSold0.setText(model.mRecentLastSold0);
                    viewHolder.mCCLastSold1.setText(model.mRecentLastSold1);
                    viewHolder.mCCLastSold2.setText(model.mRecentLastSold2);
                    viewHolder.mCCLastSold3.setText(model.mRecentLastSold3);
                } else {
                    viewHolder.mCCLastSoldArea.setVisibility(View.GONE);
                }
                // The estimate row is filled when estimate ordering is enabled and hidden when it
                // is not.
                if( Preferences.getObj().getEnabledEstimateOrder() ) {
                    viewHolder.mCCEstimate0.setText(model.mRecentEstimate0);
                    viewHolder.mCCEstimate1.setText(model.mRecentEstimate1);
                    viewHolder.mCCEstimate2.setText(model.mRecentEstimate2);
                    viewHolder.mCCEstimate3.setText(model.mRecentEstimate3);
                } else {
                    viewHolder.mCCEstimateArea.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mCCArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dialog gets the product and the order's payform id. The list's context must be a
     * FragmentActivity for the fragment manager lookup.
     */
    private void showProductDialog(int productId) {
        ProductInfoFragment dialog = ProductInfoFragment.getInstance(productId, mOrder.getPayform().getPayformId(), null);
        dialog.show(((FragmentActivity) mListView.getContext()).getSupportFragmentManager(), ProductInfoFragment.class.getSimpleName());
    }
}
