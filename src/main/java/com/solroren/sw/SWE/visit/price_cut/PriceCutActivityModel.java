/*
 * Drives the price-cut step of a visit: it shows the outlet's price-cut items in a list and
 * filters them by product classification, subcategory and missing price type. It also checks for
 * empty required values before the page can be left. The cursor order built in initPriceCutList is
 * the shared state: the sort adapter, the filter callbacks and the list-refresh callback all
 * re-run or requery that one order instead of building a new adapter. The order of calls matters:
 * initVisitModel, then onInitActionBar builds the filter adapter, postInflatingInit caches edit
 * modes and finds the ListView, and refresh installs the adapter. Only after refresh may
 * onViewHide and the price-type checks read rows. The action-bar menu opens reports, visit photos,
 * outlet tasks and a cached price-cut info dialog, and a report callback is registered while the
 * page is shown.
 */
package com.solroren.sw.SWE.visit.price_cut;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.enums.EUplObjectType;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.visit.order.db.DbProductSubCategory;
import com.solroren.sw.SWE.visit.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.price_cut.db.PriceCutModel;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWE.widget.FilterBar_GOODBYE_TCUI;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.CheckBoxWidget;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.general.report.ReportEnvironmentHelper;

import java.util.ArrayList;
import java.util.HashSet;

import ra.dbengine.CursorOrder;

/**
 * Lifecycle hooks are called by the visit framework; the list adapter exists only after refresh,
 * so any method that reads mPriceCutListView.getAdapter() depends on that call having run first.
 */
@Deprecated
public class PriceCutActivityModel extends AbsVisitModel {
    /**
     * Built lazily in onInitActionBar; the filter callbacks and getPriceTypeRequiredWidget assume
     * it is non-null after that point.
     */
    private IFilterAdapter mFilterAdapter;

    /**
     * Single query description shared by the adapter, sorting and filtering; it is replaced only
     * by initPriceCutList, and every other update goes through DbPriceCut.updatePriceCutItemsList
     * or DbBase.requery on this same object.
     */
    private CursorOrder mPriceCutCursorOrder;
    private ListView mPriceCutListView;

    //Flag has visible Contracts
    public boolean HasVisibleContracts = false;

    /**
     * The keys put into the SparseArray (0, 1, 3, 14) are the values the click listener switches
     * on, so adding a menu item needs a matching key in both methods.
     */
    private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>();

            menuItems.put(0, new MenuItem(R.string.label_reports, R.drawable.ic_reports_html));

            // Visit photo item
            menuItems.put(1, new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));

            //Price cut information item
            menuItems.put(3, new MenuItem(R.string.label_price_cut_information, R.drawable.ic_information_2));

            // Outlet tasks
            menuItems.put(14, new MenuItem(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks));

            return menuItems;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View view) {
                    // The tag is unboxed as an Integer, so a view without an Integer tag would
                    // throw here; a tag with no matching case falls through and still reports the
                    // click as handled.
                    switch ((Integer) view.getTag()) {
                        case 0:
                            getHostActivity().startActivity(new Intent(getHostActivity(), ReportActivity.class));
                            break;

                        case 1:
                            // Open visit photo activity
                            Intent visitPhotoIntent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
                            // The photo screen gets the visit's olCard id, while the tasks screen
                            // below gets the outlet id; the two extras come from different getters
                            // on mVisit.
                            visitPhotoIntent.putExtra("olCardId", mVisit.getOlCardId());
                            getHostActivity().startActivity(visitPhotoIntent);
                            break;

                        case 3:
                            showPriceCutInfo();
                            break;

                        case 14:
                            Intent intent = new Intent(getHostActivity(), OutletTasksActivity.class);
                            intent.putExtra("visitOutletId", mVisit.getOutletId());
                            getHostActivity().startActivity(intent);
                            break;
                    }

                    // Returned for every tag, including unmatched ones.
                    return true;
                }
            };
        }
    };

    //Passed to the list adapter to refresh the list
    private GT_SWCalculator.IRefreshListCallback mRefreshListCallback = new GT_SWCalculator.IRefreshListCallback() {
        // Called by the list adapter after an edit; it requeries the existing cursor order rather
        // than rebuilding the adapter, so the scroll position and adapter instance stay.
        @Override
        public void refreshList() {
            // update the list
            DbBase.requery(mPriceCutCursorOrder);
            refreshContractVisibility();
            //Update availability of Price Type
            CheckBoxWidget checkBoxWidget = getPriceTypeRequiredWidget();
            // The price-type filter is re-applied only while the filter checkbox is on; otherwise
            // a row that just received a price type would stay hidden or visible according to a
            // stale id set.
            if (mIsPriceTypeRequired && checkBoxWidget != null && checkBoxWidget.isChecked()) {
                updatePriceTypeIdsSet();
                updatePriceCutList(mPriceTypeIdsSet, true);
            }
        }
    };

    /**
     * 0 means no subcategory filter, as updateFilterIndicator treats it; the subcategory listener
     * maps a selected id of -1 to Integer.MAX_VALUE, and cleanFilter resets it to 0.
     */
    private int mSubcategoryId = 0;
    /**
     * Category id 0 is the unfiltered state; updateFilterIndicator counts the classification as
     * active only when getCategoryIdN() is non-null and non-zero.
     */
    private ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo mClassification = new
        ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo(Long.valueOf(0L), null, null, true);

    private static final class SortColumns {
        private static final int PRODUCT_NAME_COLUMN = 0;
    }

    /**
     * Offers only the product-name column; toggling it re-runs the list query with an ORDER BY
     * text built from the sort type, e.g. "ItemName " followed by that type's SQL operator.
     */
    private final ISortAdapter mSortAdapter = new AbsSortAdapter() {
        @Override
        public SparseArray<SortColumnData> getColumnsList() {
            SparseArray<SortColumnData> data = new SparseArray<SortColumnData>();
            data.put(SortColumns.PRODUCT_NAME_COLUMN, new SortColumnData(R.string.label_sort_name));
            return data;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType eSortType) {
            switch (columnId) {
                case SortColumns.PRODUCT_NAME_COLUMN:
                    // Sorting passes mPriceTypeIdsSet with false for the flag argument, unlike
                    // updatePriceCutList, which passes the set chosen by the filter checkbox and
                    // the checkbox state.
                    DbPriceCut.updatePriceCutItemsList(mPriceCutCursorOrder, getOutletId(), isCreateNewVisit(), mClassification,
                            mSubcategoryId, mPriceTypeIdsSet, false, "ItemName " + eSortType.getSqlOperator());
                    break;
            }
        }
    };

    //for PriceCutProductDetailsDialog
    private PriceCutProductDetailsDialogModel priceCutProductDetailsDialogModel = null;
    /**
     * Holds the text for the info dialog keyed by the dialog's view id, so FullInfoDialog receives
     * one SparseArray entry for dialog_pricecut_product_details_info.
     */
    private class PriceCutProductDetailsDialogModel {
        public final SparseArray<String> mInfoArray = new SparseArray<>();

        public void addRow(String priceCutName, String type, String dtFrom, String dtTo) {
            String info = mInfoArray.get(R.id.dialog_pricecut_product_details_info);
            // Rows are separated by a blank HTML line: after two addRow calls the entry is
            // "row1<br><br>row2", and the first call starts from an empty string because get
            // returns null.
            if (!TextUtils.isEmpty(info))
                info += "<br><br>";
            else info = "";

            info += String.format(getHostActivity().getString(R.string.msg_price_cut_info), priceCutName, type, dtFrom, dtTo);

            mInfoArray.put(R.id.dialog_pricecut_product_details_info, info);
        }
    }

    //Report environment callback
    private ReportEnvironmentCallback mReportCallback = new ReportsCallback();

    //Mode of editing for column
    private int inputPriceEditMode = 0;
    private int outputPriceEditMode = 0;
    private int salOut_QtyEditMode = 0;

    //Ids of items with a missing price type
    private HashSet<String> mPriceTypeIdsSet = new HashSet<>();
    /**
     * Nothing is ever added to this set; it is passed as the id set whenever the price-type
     * checkbox is off.
     */
    private HashSet<String> mPriceTypeIdsEmptySet = new HashSet<>();

    /**
     * Both flags are read once when the model is constructed, so preference or data changes during
     * the visit are not seen until a new model is created.
     */
    private boolean mIsPriceTypeRequired = Preferences.getObj().getIsPriceTypeRequired();
    private boolean mHasPriceTypes = DbPriceCut.hasPriceTypes();

    //Presence of empty required fields
    boolean mIsInput = false;
    boolean mIsOutput = false;
    boolean mIsSalQty = false;

    /**
     * Refreshes contract visibility before anything else, then primes ProductCache with the
     * visit's outlet, olCard and customer ids converted to strings before calling its init.
     */
    @Override
    public void initVisitModel(FragmentActivity hostActivity) {
        super.initVisitModel(hostActivity);

        refreshContractVisibility();

        ProductCache.setVisitInfo(Long.toString(mVisit.getOutletId()),
                Long.toString(mVisit.getOlCardId()), Integer.toString(mVisit.getCustId()));
        ProductCache.init(-1, false);
    }

    @Override
    public boolean useBinding() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_price_cut;
    }

    @Override
    public void onInitActionBar() {
        // The filter adapter must exist before initActionBar, because the anonymous action-bar
        // adapter returns mFilterAdapter directly.
        this.initFilterAdapter();
        getActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }

            @Override
            public ISortAdapter getSortAdapter() {
                return mSortAdapter;
            }

            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }
        });
    }

    @Override
    public void postInflatingInit(View modelView) {
        // Edit modes must be cached before the visibility check below; the fields start at 0, so
        // skipping this call would always show the filter bar.
        initPrefValues();
        mPriceCutListView = (ListView) modelView.findViewById(R.id.act_price_cut_listview);
        // When all three columns have edit mode 3 the filter bar is hidden; otherwise
        // populateFilterBar adds one header item per column whose mode is not 3.
        if (inputPriceEditMode == 3 && outputPriceEditMode == 3 && salOut_QtyEditMode == 3) {
            modelView.findViewById(R.id.act_price_cut_filterbar).setVisibility(View.GONE);
        } else {
            FilterBar_GOODBYE_TCUI filterBar = (FilterBar_GOODBYE_TCUI) modelView.findViewById(R.id.act_price_cut_filterbar);
            filterBar.initFilterBar(populateFilterBar(), null);
        }

    }

    @Override
    protected void onBackPressed() {
        getHostActivity().finish();
    }

    @Override
    protected void releaseCursorCollections() {
        // Nulling the callback after unregistering means a later register call in onViewShow would
        // pass null.
        Reports.unregisterCallback(mReportCallback);
        mReportCallback = null;
    }

    @Override
    public boolean onViewHide(int direction) {
        boolean result = true;
        // Runs for every direction, including -1, so the adapter must already be installed by
        // refresh even when no validation follows.
        updateEmptySet();
        // Directions 1, 0 and -2 are validated; any other value returns true without checks.
        if (direction == 1 ||
            direction == 0 ||
            direction == -2) {

            //mIsInput, mIsOutput, mIsSalQty are missing required fields
            if (mIsInput || mIsOutput || mIsSalQty) {
                // Empty required values take priority: the price-type check in the else branch
                // runs only when none of the three flags is set.
                result = false;
                ArrayList<String> strBuild = new ArrayList<>();

                // Each flagged column adds one line whose wording depends on its obligation
                // preference: 1 picks the concur_required text, 2 the own_required text, any other
                // value the plain required text.
                if (mIsInput)
                    if (Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get() == 1)
                        strBuild.add("- " + getHostActivity().getResources().getString(R.string.label_price_cut_price_input_concur_required));
                    else
                    if (Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get() == 2)
                        strBuild.add("- " + getHostActivity().getResources().getString(R.string.label_price_cut_price_input_own_required));
                    else
                        strBuild.add("- " + getHostActivity().getResources().getString(R.string.label_price_cut_price_input_required));
                if (mIsOutput)
                    if (Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get() == 1)
                        strBuild.add("- " + getHostActivity().getResources().getString(R.string.label_price_cut_price_output_concur_required));
                    else
                    if (Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get() == 2)
                        strBuild.add("- " + getHostActivity().getResources().getString(R.string.label_price_cut_price_output_own_required));
                    else
                        strBuild.add("- " + getHostActivity().getResources().getString(R.string.label_price_cut_price_output_required));
                if (mIsSalQty)
                    if (Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get() == 1)
                        strBuild.add("- " + getHostActivity().getResources().getString(R.string.label_price_cut_price_salQty_concur_required));
                    else
                    if (Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get() == 2)
                        strBuild.add("- " + getHostActivity().getResources().getString(R.string.label_price_cut_price_salQty_own_required));
                    else
                        strBuild.add("- " + getHostActivity().getResources().getString(R.string.label_price_cut_price_salQty_required));

                String begin = getHostActivity().getResources().getString(R.string.label_price_cut_price_required_fields_empty);
                // Lines are joined with ";<br/>" and one more ";<br/>" follows the last, so two
                // missing columns give "<b>begin</b><br/>- a;<br/>- b;<br/>" and then the closing
                // sentence.
                Spanned errorMsgBold = Html.fromHtml("<b>" + begin + "</b><br/>" + TextUtils.join(";<br/>", strBuild.toArray()) + ";<br/>" +
                        getHostActivity().getResources().getString(R.string.label_price_cut_price_cut_required));

                new MessageDialog(getHostActivity(), 0, errorMsgBold).show();
            }

            //mIsPriceTypeRequired, mHasPriceTypes - required Price types are missing
            else if (mIsPriceTypeRequired && mHasPriceTypes) {
                // Rebuilt here because updatePriceTypeIdsSet depends on the mIsInput, mIsOutput
                // and mIsSalQty values just computed by updateEmptySet.
                updatePriceTypeIdsSet();
                if (mPriceTypeIdsSet.size() > 0) {
                    result = false;
                    new MessageDialog(getHostActivity(),
                            0,
                            R.string.msg_price_cut_price_type_required)
                            .show();
                    // Turns the price-type filter on so that only the offending rows remain
                    // visible after the dialog.
                    updateFilterIndicator(true);
                    updatePriceCutList(mPriceTypeIdsSet, true);
                }
            }
        }

        // Leaving with direction -1 unregisters the report callback; this happens even when
        // validation above returned false.
        if(direction == -1)
             Reports.unregisterCallback(mReportCallback);
        return result;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Each refresh creates a new cursor order and a new adapter, discarding the previous
        // filter and sort applied to the old order.
        initPriceCutList();
    }


    @Override
    public boolean onViewShow(int direction) {
        //register report callback
        if(direction == 1)
            Reports.registerCallback(mReportCallback);

        // Registration happens only for direction 1, while tracking runs for every direction.
        SalesWorksTracker.getInstance().activityStart(getHostActivity(), "Visit:PriceCutActivityModel");
        return super.onViewShow(direction);
    }

    /**
     * Collects the itemIds of rows that have an editable, filled value but an empty price type
     * name. Example: a row with priceInit 5, an editable input column, mIsInput false and no price
     * type name is added. The same row is not added when mIsInput is true, because then the input
     * column is ignored for every row.
     */
    private void updatePriceTypeIdsSet() {
        PriceCutListAdapter adapter = (PriceCutListAdapter) mPriceCutListView.getAdapter();
        mPriceTypeIdsSet.clear();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PriceCutModel itemModel = adapter.getItem(i);
            // A value of at least 0 counts as filled; updateEmptySet treats -1 as empty.
            boolean checkInput = adapter.allowEdit(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get(), itemModel.isConcurent) &&
                    itemModel.priceInit >= 0 && !mIsInput;
            boolean checkOutput = adapter.allowEdit(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get(), itemModel.isConcurent) &&
                    itemModel.priceOut >= 0 && !mIsOutput;
            boolean checkSalQty = adapter.allowEdit(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get(), itemModel.isConcurent) &&
                    itemModel.salOutQty >= 0 && !mIsSalQty;

            // Rows are added by itemId, so duplicate itemIds in the list collapse to one entry in
            // the set.
            if ((checkInput || checkOutput || checkSalQty) && TextUtils.isEmpty(itemModel.priceTypeName))
                mPriceTypeIdsSet.add(adapter.getItem(i).itemId);
        }
    }

    //Update value of mIsInput/mIsOutput/mIsSalQty.
    private void updateEmptySet() {
        // Sets each flag when at least one row has that column editable, empty (-1) and obligated
        // by its preference. Every flag is first reset so results from an earlier call never leak.
        PriceCutListAdapter adapter = (PriceCutListAdapter) mPriceCutListView.getAdapter();
        mIsInput = false;
        mIsOutput = false;
        mIsSalQty = false;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PriceCutModel itemModel = adapter.getItem(i);
            // Once a flag is true it is not re-evaluated for later rows, so a later row cannot
            // clear it.
            if (!mIsInput) {
                mIsInput = adapter.allowEdit(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get(), itemModel.isConcurent) &&
                        itemModel.priceInit == -1 && adapter.isPriceCutObligated(
                        Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get(),
                        itemModel.isConcurent);
            }

            if (!mIsOutput) {
                mIsOutput = adapter.allowEdit(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get(), itemModel.isConcurent) &&
                        itemModel.priceOut == -1 && adapter.isPriceCutObligated(
                        Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get(),
                        itemModel.isConcurent);
            }

            if (!mIsSalQty) {
                mIsSalQty = adapter.allowEdit(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get(), itemModel.isConcurent) &&
                        itemModel.salOutQty == -1 && adapter.isPriceCutObligated(
                        Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get(),
                        itemModel.isConcurent);
            }

            // Stops scanning as soon as all three flags are set; with no rows, every flag stays
            // false.
            if (mIsInput && mIsOutput && mIsSalQty)
                break;
        }
    }

    /**
     * Creates the filter adapter, whose popup view is inflated on first request. Afterward,
     * cleanFilter and the checkbox reads rely on that view, so cleanFilter must not run before
     * getPopupWindowContentView.
     */
    private void initFilterAdapter() {
        mFilterAdapter = new AbsFilterAdapter() {
            private View rootView;
            private ProductsMultiLevelSpinner mSpinnerClassification;
            private SpinnerWidget mSpinnerSubcategory;
            private CheckBoxWidget mCheckBoxPriceTypeRequired;
            private boolean mIsUPLProducts = false;

            {
                // Show UPL filters only if the stored objects are products
                DbCollection<DbPriceCut.UPLInfoModel> UPLInfo = DbPriceCut.getUPLInfo(getOutletId());
                // Decides by the first UPL entry's object type only; with no entries, or a null
                // collection, the classification and subcategory filters stay hidden.
                if (UPLInfo != null && UPLInfo.getCount() > 0)
                    mIsUPLProducts = EUplObjectType.fromInt(UPLInfo.getItem(0).objectType) == EUplObjectType.eUplObjectTypeProducts;
            }

            @Override
            public View getPopupWindowContentView() {
                // Inflation happens once; getPriceTypeRequiredWidget also calls this method, so
                // asking for the checkbox builds the view if needed.
                if (rootView == null) {
                    initFilterView();
                }
                return rootView;
            }

            @Override
            public void cleanFilter() {
                // Classification and subcategory are reset only when their spinners are shown;
                // otherwise they keep their current values.
                if (mIsUPLProducts) {
                    mClassification = new ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo(Long.valueOf(0L), null, null, true);
                    mSubcategoryId = 0;
                    mSpinnerClassification.setSelectedInfo(mClassification);
                    mSpinnerSubcategory.setSelectedPosition(0);
                }
                mCheckBoxPriceTypeRequired.setChecked(false);
                updateFilterIndicator(false);
                // Clearing always reloads the list with the empty id set and the flag off, after
                // the indicator has been recomputed with the checkbox unchecked.
                updatePriceCutList(mPriceTypeIdsEmptySet, false);
            }

            private void initFilterView() {
                rootView = LayoutInflater.from(getHostActivity()).
                        inflate(R.layout.act_price_cut_filter, null, false);

                this.mSpinnerClassification = (ProductsMultiLevelSpinner) rootView.findViewById(R.id.act_price_cut_filter_ml_products);
                if (mIsUPLProducts) {
                    mSpinnerClassification.setVisibility(View.VISIBLE);
                    mSpinnerClassification.setSelectedInfo(mClassification);
                    mSpinnerClassification.setOnDataChangeListener(new OnDataChangeListener() {
                        @Override
                        public void onDataChange(Object issuer, Object info) {
                            ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo newClassification = mSpinnerClassification.getSelectedInfo();
                            // Reloads only on a real change, keeping the current checkbox state so
                            // the price-type filter survives a classification change.
                            if (!mClassification.isEqual(newClassification)) {
                                mClassification = newClassification;
                                boolean isPriceTypeRequiredChecked = mCheckBoxPriceTypeRequired.isChecked();
                                updateFilterIndicator(isPriceTypeRequiredChecked);
                                updatePriceCutList(isPriceTypeRequiredChecked ? mPriceTypeIdsSet : mPriceTypeIdsEmptySet,
                                        isPriceTypeRequiredChecked);
                            }
                        }
                    });
                }
                else
                    mSpinnerClassification.setVisibility(View.GONE);

                this.mSpinnerSubcategory = (SpinnerWidget) rootView.findViewById(R.id.act_price_cut_filter_subcategory);
                if (mIsUPLProducts) {
                    mSpinnerSubcategory.setVisibility(View.VISIBLE);
                    mSpinnerSubcategory.initSpinner(DbProductSubCategory.getSubCategoryListCursor(), DbProductSubCategory.SubCategoryModel.class);
                    mSpinnerSubcategory.setSelectedPosition(0);
                    mSpinnerSubcategory.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                        @Override
                        public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int i) {
                            int id = ((DbProductSubCategory.SubCategoryModel) selectedItem).mSubCategoryId;
                            if (mSubcategoryId != id) {
                                // A selected id of -1 is stored as Integer.MAX_VALUE rather than
                                // -1, so it still counts as an active filter in
                                // updateFilterIndicator.
                                mSubcategoryId = (id == -1) ? Integer.MAX_VALUE : id;
                                boolean isPriceTypeRequiredChecked = mCheckBoxPriceTypeRequired.isChecked();
                                updateFilterIndicator(isPriceTypeRequiredChecked);
                                updatePriceCutList(isPriceTypeRequiredChecked ? mPriceTypeIdsSet : mPriceTypeIdsEmptySet,
                                        isPriceTypeRequiredChecked);
                            }
                        }
                    });
                }
                else
                    mSpinnerSubcategory.setVisibility(View.GONE);

                mCheckBoxPriceTypeRequired = (CheckBoxWidget) rootView.findViewById(R.id.act_price_cut_filter_price_type_required);
                // The checkbox is shown only when price types are both required and present, the
                // same pair of conditions onViewHide tests before its price-type check.
                mCheckBoxPriceTypeRequired.setVisibility((mIsPriceTypeRequired && mHasPriceTypes) ? View.VISIBLE : View.GONE);
                mCheckBoxPriceTypeRequired.setChecked(false);
                mCheckBoxPriceTypeRequired.setOnCheckedCheckListener(new CheckBoxWidget.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(View view, boolean isChecked) {
                        updateFilterIndicator(isChecked);
                        updatePriceCutList(isChecked ? mPriceTypeIdsSet : mPriceTypeIdsEmptySet, isChecked);
                    }
                });
            }
        };
    }

    /**
     * For the ePriceMonitoring transaction nothing is refreshed and HasVisibleContracts keeps its
     * previous value, false on a fresh model.
     */
    private void refreshContractVisibility() {
        // check for visible contracts
        if (getCurrentTransaction() != eTransactions.ePriceMonitoring) {
            prContracts.refresh();
            HasVisibleContracts = prContracts.hasNext();
        }
    }

    /**
     * Items are added in the fixed order input price, output price, sales volume, skipping any
     * column whose cached edit mode is 3; with all three skipped, postInflatingInit hides the bar
     * instead of calling this.
     */
    private ArrayList<FilterBar_GOODBYE_TCUI.ItemModel> populateFilterBar() {
        ArrayList<FilterBar_GOODBYE_TCUI.ItemModel> itemsList = new ArrayList<>();

        if (inputPriceEditMode != 3) {
            FilterBar_GOODBYE_TCUI.ItemModel item = new FilterBar_GOODBYE_TCUI.ItemModel(
                    112,
                    false,
                    false,
                    R.string.label_price_cut_price_init,
                    true,
                    Gravity.CENTER);

            itemsList.add(item);
        }

        if (outputPriceEditMode != 3) {
            FilterBar_GOODBYE_TCUI.ItemModel item = new FilterBar_GOODBYE_TCUI.ItemModel(
                    113,
                    false,
                    false,
                    R.string.label_price_cut_price_out,
                    true,
                    Gravity.CENTER);

            itemsList.add(item);
        }

        if (salOut_QtyEditMode != 3) {
            FilterBar_GOODBYE_TCUI.ItemModel item = new FilterBar_GOODBYE_TCUI.ItemModel(
                    114,
                    false,
                    false,
                    R.string.label_price_cut_salout,
                    true,
                    Gravity.CENTER);

            itemsList.add(item);
        }

        return itemsList;
    }

    /**
     * Builds the query from the current classification and subcategory; the price-type id set and
     * sort are not passed here, so they take effect only after a later update call.
     */
    private void initPriceCutList() {
        mPriceCutCursorOrder = DbPriceCut.createPriceCutItemsList(getOutletId(), isCreateNewVisit(),
                mClassification, mSubcategoryId);

        PriceCutListAdapter adapter = new PriceCutListAdapter(getHostActivity(),
                DbBase.open(mPriceCutCursorOrder), getOutletId(),
                mRefreshListCallback, isCreateNewVisit());

        mPriceCutListView.setAdapter(adapter);

    }

    //Init cache for get value from preferences
    private void initPrefValues() {
        inputPriceEditMode = Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get();
        outputPriceEditMode = Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get();
        salOut_QtyEditMode = Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get();
    }

    /**
     * Passes null as the order argument, whereas the sort adapter passes an ORDER BY text.
     */
    private void updatePriceCutList(HashSet<String> idsSet, boolean forceSetFilterOn) {
        DbPriceCut.updatePriceCutItemsList(mPriceCutCursorOrder, getOutletId(), isCreateNewVisit(),
                mClassification, mSubcategoryId, idsSet, forceSetFilterOn, null);
    }

    //Info menu item, show info about price cuts of the outlet
    private void showPriceCutInfo() {
        // The info text is built once per model from the outlet's UPL entries and then reused, so
        // entries added later in the visit are not shown.
        if (priceCutProductDetailsDialogModel == null) {
            priceCutProductDetailsDialogModel = new PriceCutProductDetailsDialogModel();

            DbCollection<DbPriceCut.UPLInfoModel> collection = DbPriceCut.getUPLInfo(getOutletId());
            for (DbPriceCut.UPLInfoModel model : collection.asList()) {
                priceCutProductDetailsDialogModel.addRow(
                        model.uplName,
                        EUplObjectType.getStrValue(getHostActivity(), model.objectType),
                        model.beginTime,
                        model.endTime);
            }
        }

        // A new dialog is created on every tap but shares the cached SparseArray.
        FullInfoDialog infoDialog = new FullInfoDialog(
                getHostActivity(),
                R.layout.dialog_pricecut_product_details,
                priceCutProductDetailsDialogModel.mInfoArray);

        infoDialog.show();
    }

    private CheckBoxWidget getPriceTypeRequiredWidget() {
        CheckBoxWidget checkBoxWidget = null;
        // Calling getPopupWindowContentView on the adapter built in initFilterAdapter inflates the
        // filter view when it does not exist yet, so this lookup has that side effect.
        if (mFilterAdapter.getPopupWindowContentView() != null) {
            checkBoxWidget = (CheckBoxWidget) mFilterAdapter.getPopupWindowContentView()
                    .findViewById(R.id.act_price_cut_filter_price_type_required);
        }
        return checkBoxWidget;
    }

    /**
     * Recomputes the price-type id set on every filter operation before choosing the indicator
     * state, so updatePriceCutList callers that follow always get a fresh set.
     */
    private void updateFilterIndicator(boolean isChecked) {
        updatePriceTypeIdsSet(); // check price type on each filter operation

        boolean check = mIsPriceTypeRequired && isChecked;

        CheckBoxWidget priceTypeRequired = getPriceTypeRequiredWidget();
        if (priceTypeRequired != null) {
            priceTypeRequired.setChecked(check);
        }

        // && binds before ||, so the filter counts as on when any of these holds: a non-null,
        // non-zero category, a subcategory other than 0, or the checkbox being on while price
        // types are required. Example: category 0, subcategory 0, checkbox off gives false.
        boolean filterEnabled = mClassification.getCategoryIdN() != null && mClassification.getCategoryIdN() != 0 ||
                mSubcategoryId != 0 ||
                check;

        getActionBar().setFilterIndicatorState(filterEnabled);
    }

    /**
     * Supplies the report environment from the current visit and marks the request with the
     * price-monitoring report activity.
     */
    private class ReportsCallback implements ReportEnvironmentCallback {
        @Override
        public void getReportEnvironment(ContentValues envValues, HashSet<EReportActivity> activity) {
            ReportEnvironmentHelper.fillEnvironment(envValues, mVisit);
            activity.add(EReportActivity.act_PriceMonitoring);
        }
    }
}
