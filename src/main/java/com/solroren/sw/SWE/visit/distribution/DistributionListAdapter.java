/*
 * Shows a visit's products as list rows in which the user sets price, distribution, facing,
 * manufacture date and estimate for the visited outlet. newView builds each row once and bindView
 * refills it. Every tappable area carries its ViewHolder as a tag, so onClick and onLongClick find
 * the row's position from the tapped view. Values either go through CalculatorHelper or, in toggle
 * modes, are written directly with DbDistribution, after which the refresh callback reloads the
 * list. Checked rows are kept twice, by position and by product id, and setItemChecked keeps the
 * two in step; outside multiselect mode the same store holds the single highlighted row.
 */
package com.solroren.sw.SWE.visit.distribution;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.UPL;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.visit.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.distribution.db.DistributionListModel;
import com.solroren.sw.SWE.visit.order.OrderListAdapter;
import com.solroren.sw.SWE.widget.DistributionFacingWidget;
import com.solroren.sw.SWE.widget.MultiselectCheckBoxWidget;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.HashSet;
import java.util.Locale;

public class DistributionListAdapter extends DbCollectionAdapter<DistributionListModel>
        implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Upper bound for checked rows: a tap checks a row only while fewer than this many are
     * checked, and checkAll acts only on lists shorter than this.
     */
    private static final int MAX_SELECTION_COUNT = 500;

    /**
     * bindView applies this with the English locale, so a price of 12.5 always shows as "12.50"
     * with a dot, whatever the device locale.
     */
    private static final String STRING_PRODUCT_PRICE_FORMAT = "%.2f";
    /**
     * Product name color for rows whose mIsConcurrent is non-zero; all other rows are black.
     */
    private static final int COLOR_BLUE = 0xFF00C8FF;

    private final Visit mVisit;
    private final GT_SWCalculator.IRefreshListCallback mRefreshListCallback;
    private final CalculatorHelper mCalculatorHelper;
    /**
     * Ids from DbUPLOutletMap for this visit's outlet, filled once in the constructor and passed
     * to the UPL highlight lookup for every row.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<Integer>();
    
    /**
     * Both preference flags are read once, when the adapter is created, so a changed setting shows
     * only in a new adapter. bindView relies on them staying constant, because it hides the price
     * views but never makes them visible again.
     */
    private boolean useResidueLimit = Preferences.getObj().getUseResidueLimit();
    private boolean showPriceCount = Preferences.getObj().getShowPriceCount();

    // region multiselect
    private OrderListAdapter.IMultiSelectAllCheckedCallback mMultiSelectAllCheckedCallback;
    /**
     * Last all-checked state sent to the callback; onClick compares it with the current state so
     * that it notifies only on a change.
     */
    private boolean mMultiSelectIsAllChecked = false;
    /**
     * Maps row position to its checked flag; bindView reads it to restore the highlight and the
     * checkbox on recycled views.
     */
    private SparseBooleanArray mCheckedPositions;
    /**
     * Maps the product id from getItemId to the position of each checked row; its size is the
     * checked count and its keys feed getCheckedItemIds.
     */
    private LongSparseArray<Integer> mCheckedIds;
    private DistributionActivityModel mActivityModel;
    // endregion
    private ListViewEmpty mListView;
    /**
     * True only when both the previous-order preference and the estimate-order preference are on;
     * it controls the estimate column in every row.
     */
    private boolean mEnabledEstimate;

    protected DistributionListAdapter(FragmentActivity context,
                                      Cursor c,
                                      Visit visit,
                                      GT_SWCalculator.IRefreshListCallback refreshListCallback,
                                      DistributionActivityModel activityModel,
                                      ListViewEmpty listview) {
        super(context, c);
        mVisit = visit;
        mRefreshListCallback = refreshListCallback;
        mActivityModel = activityModel;
        mListView = listview;
        // The helper gets this adapter and the refresh callback, so a calculator edit for a
        // position can reload the list.
        mCalculatorHelper = new CalculatorHelper(context, mVisit, this, refreshListCallback);
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mVisit.getOutletId()));

        mCheckedPositions = new SparseBooleanArray();
        mCheckedIds = new LongSparseArray<Integer>();

        mEnabledEstimate = Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get() &&
                            Preferences.getObj().getEnabledEstimateOrder();
    }

    @Override
    protected View newView(ViewGroup parent, int position) 
    {
        ViewHolder viewHolder = new ViewHolder();
        // Inflated without a parent. Every child view is looked up once here and cached in the
        // ViewHolder stored as the view's tag, which bindView and the click handlers read back.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_distribution_row, null);

        // row
        viewHolder.mDistributionRowLayout = view.findViewById(R.id.item_distribution_row_layout);

        // UPL mark
        viewHolder.mUplImage = (ImageView) view.findViewById(R.id.item_distribution_row_upl_image);

        // Product name
        viewHolder.mProductName = (TextView) view.findViewById(R.id.item_distribution_row_product_name);
        // With the preference on, the name stays on one line and is cut at the end with an
        // ellipsis; otherwise it wraps. This is set here rather than in bindView because it does
        // not vary per row.
        if (Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get()) {
            viewHolder.mProductName.setSingleLine(true);
            viewHolder.mProductName.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            viewHolder.mProductName.setSingleLine(false);
            viewHolder.mProductName.setEllipsize(null);
        }
        // price
        viewHolder.mPriceArea = view.findViewById(R.id.item_distribution_row_price_area);
        viewHolder.mProductPriceValue = (TextView) view.findViewById(R.id.item_distribution_row_price_value);

        // Distribution
        viewHolder.mDistributionArea = view.findViewById(R.id.item_distribution_row_distribution_area);
        viewHolder.mDistribution = (DistributionFacingWidget) view.findViewById(R.id.item_distribution_row_distribution);

        // Facing
        viewHolder.mFacingArea = view.findViewById(R.id.item_distribution_row_facing_area);
        viewHolder.mFacing = (DistributionFacingWidget) view.findViewById(R.id.item_distribution_row_facing);
        
        // Price click
        viewHolder.mPriceClick = view.findViewById(R.id.item_distribution_row_price_click);
        // Distribution click
        viewHolder.mDistributionClick = view.findViewById(R.id.item_distribution_row_distribution_click);
        // Facing click
        viewHolder.mFacingClick = view.findViewById(R.id.item_distribution_row_facing_click);
        // Select click
        viewHolder.mMultiselectClick = (MultiselectCheckBoxWidget) view.findViewById(R.id.item_distribution_row_multiselect_click);
        
        // Manufacture Date started --
        // residue limit area
        viewHolder.mManufactureDateArea = (LinearLayout) view.findViewById(R.id.item_distribution_row_manufacture_date_area);
        // Manufacture date
        viewHolder.mManufactureDate = (TextView) view.findViewById(R.id.item_distribution_row_manufacture_date);
        // Manufacture Date done --

        // estimate order info
        viewHolder.mEstimateArea = view.findViewById(R.id.item_distribution_row_estimate_area);
        viewHolder.mEstimate = (TextView) view.findViewById(R.id.item_distribution_row_estimate_value);
        viewHolder.mEstimateClick = view.findViewById(R.id.item_distribution_row_estimate_click);

        view.setTag(viewHolder);

        return view;
    }
    
    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        DistributionListModel row = null;
        row = mCollection.getItem(position);

        // The position is saved in the holder because the click handlers receive only the tapped
        // view and need to know which row to act on.
        viewHolder.mPosition = position;
        // Without this, a recycled view would keep the highlight of the row it showed before.
        viewHolder.mDistributionRowLayout.setSelected(mCheckedPositions.get(position));

        // The UPL mark is looked up only for rows that have a product id. It is shown when the
        // lookup returns a drawable and hidden when it returns null.
        if (row.mProductId != 0)
        {
            Drawable uplRowImage;
            uplRowImage = UPL.getUPLProdsHilight(row.mProductId, mUplOLIdFilter);
            if (uplRowImage != null) {
                viewHolder.mUplImage.setImageDrawable(uplRowImage);
                viewHolder.mUplImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mUplImage.setVisibility(View.GONE);
            }
        }
        viewHolder.mProductName.setText(row.mName);
        viewHolder.mProductName.setTextColor(row.mIsConcurrent != 0 ? COLOR_BLUE : Color.BLACK);
        // The price area and its click area get listeners only when price editing is shown.
        // Because showPriceCount is fixed for the adapter, hiding them once per view is enough.
        if (showPriceCount) {
            viewHolder.mPriceArea.setTag(viewHolder);
            viewHolder.mPriceArea.setOnClickListener(this);
            viewHolder.mPriceArea.setOnLongClickListener(this);
        } else {
            viewHolder.mPriceArea.setVisibility(View.GONE);
        }
        viewHolder.mProductPriceValue.setText(String.format(Locale.ENGLISH,
                STRING_PRODUCT_PRICE_FORMAT, row.mPrice));

        // mode 2 hides the distribution/facing controls
        viewHolder.mDistributionArea.setVisibility(
                mVisit.getDistributionMode() == CalculatorHelper.TYPE_NO_CHECK ? View.GONE : View.VISIBLE);
        // Each tappable area gets the holder as its tag and this adapter as both click and
        // long-click listener, which is how onClick finds the row and the action.
        viewHolder.mDistributionArea.setTag(viewHolder);
        viewHolder.mDistributionArea.setOnClickListener(this);
        viewHolder.mDistributionArea.setOnLongClickListener(this);
        // The widget draws the stored distribution value according to the visit's distribution
        // mode; the facing widget below works the same way with the facing mode.
        viewHolder.mDistribution.initControl(mVisit.getDistributionMode(), row.mDistributionValue);
        
        viewHolder.mFacingArea.setVisibility(mVisit.getFacingMode() == CalculatorHelper.TYPE_NO_CHECK ? View.GONE : View.VISIBLE);
        viewHolder.mFacingArea.setTag(viewHolder);
        viewHolder.mFacingArea.setOnClickListener(this);
        viewHolder.mFacingArea.setOnLongClickListener(this);
        viewHolder.mFacing.initControl(mVisit.getFacingMode(), row.mFacingValue);

        if (showPriceCount) {
            viewHolder.mPriceClick.setTag(viewHolder);
            viewHolder.mPriceClick.setOnClickListener(this);
            viewHolder.mPriceClick.setOnLongClickListener(this);
        } else {
            viewHolder.mPriceClick.setVisibility(View.GONE);
        }
        viewHolder.mDistributionClick.setVisibility(
                mVisit.getDistributionMode() == CalculatorHelper.TYPE_NO_CHECK ? View.GONE : View.VISIBLE);
        viewHolder.mDistributionClick.setTag(viewHolder);
        viewHolder.mDistributionClick.setOnClickListener(this);
        viewHolder.mDistributionClick.setOnLongClickListener(this);
        viewHolder.mFacingClick.setVisibility(
                mVisit.getFacingMode() == CalculatorHelper.TYPE_NO_CHECK ? View.GONE : View.VISIBLE);
        viewHolder.mFacingClick.setTag(viewHolder);
        viewHolder.mFacingClick.setOnClickListener(this);
        viewHolder.mFacingClick.setOnLongClickListener(this);

        // The checkbox is shown only in multiselect mode. Animation is turned off so that
        // restoring checked states while scrolling does not animate; updateBackground turns it
        // back on for real taps.
        viewHolder.mMultiselectClick.setVisibility(mActivityModel.isMultiselectMode() ? View.VISIBLE : View.GONE);
        viewHolder.mMultiselectClick.enableAnimation(false);
        viewHolder.mMultiselectClick.setChecked(mCheckedPositions.get(position));
        viewHolder.mMultiselectClick.setTag(viewHolder);
        viewHolder.mMultiselectClick.setOnClickListener(this);
        viewHolder.mMultiselectClick.setOnLongClickListener(this);

        if (useResidueLimit) {
            viewHolder.mManufactureDateArea.setVisibility(View.VISIBLE);
            viewHolder.mManufactureDateArea.setTag(viewHolder);
            viewHolder.mManufactureDateArea.setOnClickListener(this);
            viewHolder.mManufactureDateArea.setOnLongClickListener(this);
            // A value of 0.0 means no date is stored and shows " - ". Any other value is a Julian
            // day number, converted to a date and formatted with the calculator date format.
            viewHolder.mManufactureDate.setText(
                    row.mManufactureDate == 0.0
                    ? " - "
                    : CalculatorConsts.DATE_FORMAT.format(JulianDay.julianDayToDate(row.mManufactureDate)));
        } else {
            viewHolder.mManufactureDateArea.setVisibility(View.GONE);
        }

        viewHolder.mEstimateArea.setVisibility(mEnabledEstimate ? View.VISIBLE : View.GONE);
        viewHolder.mEstimateArea.setTag(viewHolder);
        viewHolder.mEstimateArea.setOnClickListener(this);
        viewHolder.mEstimateArea.setOnLongClickListener(this);
        
        viewHolder.mEstimateClick.setVisibility(mEnabledEstimate ? View.VISIBLE : View.GONE);
        viewHolder.mEstimateClick.setTag(viewHolder);
        viewHolder.mEstimateClick.setOnClickListener(this);
        viewHolder.mEstimateClick.setOnLongClickListener(this);
        // The estimate text is set only when the column is visible.
        if (mEnabledEstimate) {
            viewHolder.mEstimate.setText(String.valueOf(row.mEstimate));
        }
    }

    /** highlights the selected row in the entire list */
    public void updateBackground(int currentPosition)
    {
        // In multiselect mode, only the given row's checkbox and highlight are redrawn from
        // mCheckedPositions, and only if that row is on screen; the caller must already have set
        // the checked state.
        if(mActivityModel.isMultiselectMode())
        {
            if(currentPosition >= mListView.getFirstVisiblePosition()
                    && currentPosition <= mListView.getLastVisiblePosition()) {
                // The child index is the position minus the first visible position; for example,
                // position 12 with first visible position 10 is child 2.
                ViewHolder currentHolder = (ViewHolder) mListView.getListView().getChildAt(currentPosition - mListView.getFirstVisiblePosition()).getTag();
                currentHolder.mMultiselectClick.enableAnimation(true);
                currentHolder.mMultiselectClick.setChecked(mCheckedPositions.get(currentPosition));
                currentHolder.mDistributionRowLayout.setSelected(mCheckedPositions.get(currentPosition));
            }
        }
        else
        {
            // Outside multiselect mode the checked store works as a single selection. Tapping a
            // row that is already highlighted changes nothing. Otherwise the first checked
            // position found is unchecked, and the tapped row becomes the only checked one.
            if (!mCheckedPositions.get(currentPosition))
            {
                // Deselect the previously selected row
                int left = mCheckedPositions.indexOfValue(true);
                if(left >=0 )
                {
                    left = mCheckedPositions.keyAt(left);
                    setItemChecked(left, false);
                    // The old row's view is updated only while it is on screen; rows off screen
                    // get the right state from bindView when they are shown again.
                    if(left >= mListView.getFirstVisiblePosition() && left <= mListView.getLastVisiblePosition()) {
                        ViewHolder vh = (ViewHolder) mListView.getListView().getChildAt(left - mListView.getFirstVisiblePosition()).getTag();
                        vh.mDistributionRowLayout.setSelected(false);
                    }
                }

                // Select the current row
                View view = mListView.getListView().getChildAt(currentPosition - mListView.getFirstVisiblePosition());
                setItemChecked(currentPosition, true);
                ((ViewHolder) view.getTag()).mDistributionRowLayout.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final ViewHolder viewHolder = (ViewHolder) v.getTag();
        // Outside multiselect mode, any tap first moves the single highlight to the tapped row,
        // before the action below runs.
        if (!mActivityModel.isMultiselectMode())
        {
            updateBackground(viewHolder.mPosition);
        }
        switch (v.getId()) {
            case R.id.item_distribution_row_price_area:
            case R.id.item_distribution_row_price_click:
                mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_PRICE,
                        viewHolder.mPosition, null);
                break;
            case R.id.item_distribution_row_distribution_area:
            case R.id.item_distribution_row_distribution_click:
                // mode 1 edits the value in the calculator, otherwise the widget toggles it
                if (mVisit.getDistributionMode() == CalculatorHelper.TYPE_STOCK) {
                    mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION,
                            viewHolder.mPosition, null);
                } else {
                    // Toggle modes change the value in place and write it at once. In multiselect
                    // mode, when the tapped row is checked, the new value goes to every checked
                    // product id; otherwise it goes only to this row's product.
                    viewHolder.mDistribution.toggle();
                    String value = viewHolder.mDistribution.getValue();
                    if (isInMultiselectMode() && mCheckedPositions.get(viewHolder.mPosition) )
                    {
                        DbDistribution.setDistribution(mVisit.getOlCardId(),
                                getCheckedItemIds(), value, null, false );
                    } else {
                        DbDistribution.setDistribution(mVisit.getOlCardId(),
                                String.valueOf(getItem(viewHolder.mPosition).mProductId), value, null, false);
                    }
                    // The list reloads so that rows show the values read back from the database.
                    mRefreshListCallback.refreshList();
                }
                break;
            case R.id.item_distribution_row_facing_area:
            case R.id.item_distribution_row_facing_click:
                if (mVisit.getFacingMode() == CalculatorHelper.TYPE_STOCK) {
                    mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_FACING,
                            viewHolder.mPosition, null);
                } else {
                    // Facing cannot be toggled on rows whose mIsConcurrent is non-zero; a tap on
                    // such a row does nothing here.
                    if(getItem(viewHolder.mPosition).mIsConcurrent == 0) {
                        viewHolder.mFacing.toggle();
                        String value = viewHolder.mFacing.getValue();
                        if (isInMultiselectMode() && mCheckedPositions.get(viewHolder.mPosition))
                        {
                            DbDistribution.setFacing(mVisit.getOlCardId(),
                                    getCheckedItemIds(), value, null, false);
                        } else {
                            DbDistribution.setFacing(mVisit.getOlCardId(),
                                    String.valueOf(getItem(viewHolder.mPosition).mProductId), value, null, false);
                        }
                        mRefreshListCallback.refreshList();
                    }
                }
                break;
            case R.id.item_distribution_row_manufacture_date_area:
                mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_DATE,
                        viewHolder.mPosition, null);
                break;
            case R.id.item_distribution_row_estimate_area:
            case R.id.item_distribution_row_estimate_click:
                mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_ESTIMATE,
                        viewHolder.mPosition, null);
                break;
            case R.id.item_distribution_row_multiselect_click:
                // The new state is the opposite of the current one. Checking is allowed only below
                // MAX_SELECTION_COUNT; unchecking is always allowed.
                boolean checkValue = !mCheckedPositions.get(viewHolder.mPosition);
                if (checkValue && getCheckedItemsCount() < MAX_SELECTION_COUNT || ! checkValue) {
                    setItemChecked(viewHolder.mPosition, checkValue);
                    updateBackground(viewHolder.mPosition);

                    // Example: with 10 rows and 9 checked, the stored state is false. Checking the
                    // tenth row makes the counts equal, which differs from the stored false, so
                    // the callback receives true.
                    final boolean isMultiSelectAllChecked = mMultiSelectIsAllChecked;
                    // notify only when the all-checked state has changed
                    if (isMultiSelectAllChecked != (getCount() == getCheckedItemsCount())) {
                        updateMultiSelectAllCheckedStateUpdate();
                    }
                }
                break;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are product ids from getItemId and are declared stable, so the list can track rows
        // by product across data changes.
        return true;
    }

    @Override
    public long getItemId(int position) {
        DistributionListModel item = mCollection.getItem(position);
        // A missing row gives id 0.
        return item != null ? item.mProductId : 0;
    }

    /**
     * Brings a position into view only when it is at or beyond an edge. At or above the first
     * visible row, it becomes the top row. At or below the last visible row, the list moves down
     * by the overshoot plus one: with rows 10 to 19 visible, position 22 selects 14, so 22 lands
     * inside the new range. Positions strictly between the edges leave the list as it is.
     */
    public void scrollToPosition(int position) {
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if (position <= first)
        {
            mListView.getListView().setSelection(position);
        } else if (position >= last)
        {
            mListView.getListView().setSelection(first + (position - last) + 1);
        }
    }
    
    private class ViewHolder {
        int mPosition;
        View mDistributionRowLayout;
        ImageView mUplImage;
        TextView mProductName;
        TextView mProductPriceValue;
        View mPriceArea;
        View mDistributionArea;
        DistributionFacingWidget mDistribution;
        View mFacingArea;
        DistributionFacingWidget mFacing;
        View mPriceClick;
        View mDistributionClick;
        View mFacingClick;
        MultiselectCheckBoxWidget mMultiselectClick;
        //Manufacture Date's block
        LinearLayout mManufactureDateArea;
        TextView mManufactureDate;
        //Estimate Block
        View mEstimateArea;
        TextView mEstimate;
        View mEstimateClick;
    }

    public boolean isInMultiselectMode() {
        return mActivityModel.isMultiselectMode();
    }

    /**
     * Returns the adapter's own array, so any change the caller makes alters the adapter's checked
     * state.
     */
    public SparseBooleanArray getCheckedItemPositions() {
        return mCheckedPositions;
    }

    /**
     * Builds a comma-separated product id list by appending ", " after each id and cutting off the
     * last two characters; checked ids 5 and 9 give "5, 9". Callers need at least one checked id,
     * which holds in onClick because the tapped row is checked there.
     */
    public String getCheckedItemIds() {
        String arrayIds = "";
        for (int i = 0; i < mCheckedIds.size(); ++i) {
            arrayIds += String.valueOf(mCheckedIds.keyAt(i)) + ", ";
        }
        return arrayIds.substring(0, arrayIds.length() - 2);
    }

    @Override
    public boolean onLongClick(View v) {
        final ViewHolder viewHolder = (ViewHolder) v.getTag();
        switch (v.getId()) {
            // Check/uncheck all items by long click
            case R.id.item_distribution_row_multiselect_click:
                // A long press on a checkbox checks every row if this row is unchecked, and
                // unchecks every row otherwise.
                boolean toCheck = !mCheckedPositions.get(viewHolder.mPosition);
                checkAll(toCheck);
            break;
            default:
                // A long press on any other area opens product info for the row; returning true
                // consumes the event so no click follows.
                DistributionListModel row = mCollection.getItem(viewHolder.mPosition);
                showProductInfoDialog(row.mProductId);
                if (mActivityModel.isMultiselectMode())
                {
                    updateBackground(viewHolder.mPosition);
                }
        }
        return true;
    }

    public void checkAll(final boolean check) {
        final int count = getCount();

        // check/uncheck all items only if their number is > than 0 and < MAX_SELECTION_COUNT
        if (count > 0 && count < MAX_SELECTION_COUNT) {
            // Each row goes through setItemChecked and updateBackground, so visible rows redraw at
            // once; the callback then receives the resulting all-checked state.
            for (int i = 0; i < count; i++) {
                setItemChecked(i, check);
                updateBackground(i);
            }
            updateMultiSelectAllCheckedStateUpdate();
        } else if (mMultiSelectAllCheckedCallback != null){
            mMultiSelectAllCheckedCallback.onAllCheckedChange(false);
        }
    }

    public void setItemChecked(int position, boolean value) {
        // mCheckedPositions keeps false entries, while mCheckedIds drops the id, so the checked
        // count is taken from the ids.
        mCheckedPositions.put(position, value);

        if (value) {
            // Keyed by getItemId, the product id, so the position must refer to the current
            // collection.
            mCheckedIds.put(getItemId(position), position);
        } else {
            mCheckedIds.delete(getItemId(position));
        }
    }

    public void clearChoices() {
        // Both stores are cleared together so that positions and ids stay in step.
        mCheckedIds.clear();
        mCheckedPositions.clear();
    }

    public int getCheckedItemsCount() {
        return mCheckedIds.size();
    }

    public void setMultiSelectAllCheckedCallback(OrderListAdapter.IMultiSelectAllCheckedCallback multiSelectAllCheckedCallback) {
        this.mMultiSelectAllCheckedCallback = multiSelectAllCheckedCallback;
    }

    private void updateMultiSelectAllCheckedStateUpdate() {
        // Report the current all-checked state to the select-all checkbox.
        if (mMultiSelectAllCheckedCallback != null) {
            // The stored state changes only when a callback is set, so without one the comparison
            // in onClick keeps its old value.
            mMultiSelectIsAllChecked = getCount() == getCheckedItemsCount();
            mMultiSelectAllCheckedCallback.onAllCheckedChange(mMultiSelectIsAllChecked);
        }
    }

    /**
     * Opens the product info dialog on the host activity's fragment manager, tagged with the
     * fragment's class name.
     */
    private void showProductInfoDialog(int productId) {
        ProductInfoFragment dialog =
                ProductInfoFragment.getInstance(productId, -1, null);
        // ProductInfoFragment is AndroidX: this holds only on an AndroidX host.
        dialog.show(((androidx.fragment.app.FragmentActivity) mContext).getSupportFragmentManager(), ProductInfoFragment.class.getSimpleName());
    }
}
