/*
 * Lists products with their warehouse stock, van stock and order quantity, filtered by the
 * toolbar's filters, search and sort, and lets the user edit those three numbers in place with a
 * pop-up numeric pad. Every filter, search, sort or column-header change writes into the shared
 * mFiltersParams, and updateList then re-runs mWarehouseListCmd with it and hands the new rows to
 * mAdapter. The adapter calls onShowCalc when a row cell is tapped. One NumPad instance is reused:
 * three lock flags record which column's pad is open, and switching to another column saves and
 * closes the pad that was open first. The filter params go into the saved-state Bundle and are
 * read back in onActivityCreated, before the list command is created.
 */
package com.solroren.sw.SWE.directory.warehouse;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.SWE.directory.warehouse.ProductWarehouseRowModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;

import java.util.ArrayList;

public class WarehouseListFragment extends ToolbarFragment implements
        WarehouseListAdapter.IShowCalcListener,
        NumPad.Calculatable {

    private static final String FILTER_TAG = "WarehouseFragment.FILTER_TAG";
    private static final String BUNDLE_WAREHOUSES_SEARCH_STRING_KEY = "warehouses_search_string";
    private static final String BUNDLE_WAREHOUSES_SORT_STRING_KEY = "warehouses_sort_string";
    private static final String BUNDLE_WAREHOUSES_FILTER_KEY = "warehouses_filter_key";
    private static final String BUNDLE_WAREHOUSES_VAN_STRING_KEY = "warehouses_van_string";
    private static final String BUNDLE_WAREHOUSES_VAN_DEFAULT_STRING_KEY = "warehouses_van_default_string";
    private static final String BUNDLE_WAREHOUSES_INIT_WAREHOUSE_STRING_KEY = "warehouses_init_warehouse_string";
    private static final String BUNDLE_WAREHOUSE_PRODUCTS_CATEGORY_KEY = "warehouses_product_category_key";
    private static final String BUNDLE_WAREHOUSE_PRODUCTS_TYPE_KEY = "warehouses_product_type_key";
    private static final String BUNDLE_WAREHOUSE_PRODUCTS_GROUP_KEY = "warehouses_product_group_key";
    private static final String BUNDLE_WAREHOUSE_ALT_CLASSIFICATION_KEY = "warehouses_alt_classification_key";
    private static final String BUNDLE_WAREHOUSE_BRAND_KEY = "warehouses_brand_key";

    /**
     * Query command built from mFiltersParams in onActivityCreated; updateList re-runs it and
     * onRefreshList re-reads its items.
     */
    private DbWarehouses.DbWarehouseListCmd mWarehouseListCmd;
    private WarehouseListAdapter mAdapter;
    private LinearLayout mRootContainer;
    /**
     * Single pad shared by all three editable columns; the lock flags below tell which column it
     * was opened for.
     */
    private NumPad mNumPad;
    private ListView mListView;
    private MenuItem mCopyInitMenuItem;
    /**
     * Read from the database when the fragment is constructed; mExistsVAN is derived from it on
     * the next line, so these two fields must stay in this order.
     */
    private final String mDefaultVANId = DbWarehouses.getOldVANId();
    private final boolean mExistsVAN = !TextUtils.isEmpty(mDefaultVANId);
    private final boolean mExistsWarehouse = DbWarehouses.existsWarehouse();
    /**
     * Filter ids are packed so the filters that exist get consecutive ids from 0. With both a
     * warehouse and a VAN: warehouse 0, VAN 1, init 2, products 3, alt classification 4, brand 5.
     * With neither: warehouse -1, VAN -1, init 0, products 1. With a warehouse but no VAN,
     * FILTER_ID_VAN equals FILTER_ID_WAREHOUSE; the VAN filter is then not built, and
     * onFilterSelected tests the warehouse id first.
     */
    private final int FILTER_ID_WAREHOUSE = mExistsWarehouse ? 0 : -1;
    private final int FILTER_ID_VAN = mExistsVAN ? FILTER_ID_WAREHOUSE + 1 : FILTER_ID_WAREHOUSE;
    private final int FILTER_ID_INIT = FILTER_ID_VAN + 1;
    private final int FILTER_ID_PRODUCTS = FILTER_ID_VAN + 2;
    private final int FILTER_ID_ALT_CLASSIFICATION = FILTER_ID_VAN + 3;
    private final int FILTER_ID_BRAND = FILTER_ID_VAN + 4;
    private DbWarehouses.WarehouseFiltersParams mFiltersParams = new DbWarehouses.WarehouseFiltersParams();
    private ImageView mBalanceColumnIcon;
    private ImageView mVanColumnIcon;
    private TextView mOrderColumn;
    private ImageView mOrderColumnIcon;
    private TextView mBalanceColumn;
    private TextView mVanColumn;
    /**
     * True while a pad opened for the van-balance column is alive. The flag is set and cleared
     * only by mNumPadVanBalanceCallback; the next two flags work the same way for the order and
     * warehouse-balance columns.
     */
    private boolean mNumPadVanBalanceLocked = false;
    private boolean mNumPadOrderLocked = false;
    private boolean mNumPadWarehouseBalanceLocked = false;
    /**
     * Passed to the NumPad builder for the van column; its onCreate and onDismiss keep
     * mNumPadVanBalanceLocked in step with the pad's lifetime.
     */
    private NumPad.LifeCycleCallback mNumPadVanBalanceCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadVanBalanceLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadVanBalanceLocked = false;
        }
    };
    private NumPad.LifeCycleCallback mNumPadOrderCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadOrderLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadOrderLocked = false;
        }
    };
    private NumPad.LifeCycleCallback mNumPadWarehouseBalanceCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadWarehouseBalanceLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadWarehouseBalanceLocked = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.Warehouse, Activity.Create);
        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Warehouse, Activity.Open);
    }

    @Override
    public void onPause() {
        // Closes any open pad before the fragment leaves the foreground, so it does not outlive
        // the visible screen.
        closeCalc();
        super.onPause();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Inflated without a parent and added to the toolbar-supplied container at the end of this
        // method.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frg_warehouses_dictionary, null);
        mRootContainer = view.findViewById(R.id.frg_warehouses_warehouse_root_container);
        mListView = view.findViewById(R.id.frg_warehouses_listview);
        // The van and warehouse balance headers are shown and wired up only when that kind of
        // stock exists, so their view fields stay null otherwise. The order header further down is
        // always wired.
        if (mExistsVAN) {
            view.findViewById(R.id.frg_warehouses_van_balance_container).setVisibility(View.VISIBLE);
            mVanColumnIcon = view.findViewById(R.id.frg_warehouses_van_balance_icon);
            mVanColumn = view.findViewById(R.id.frg_warehouses_van_balance_title);

            // Tapping the header toggles a filter on that column. The pad is closed first because
            // the list is re-queried right after and the rows under it change.
            mVanColumn.setOnClickListener(v -> {
                closeCalc();
                mFiltersParams.isVanFilterEnabled = !mFiltersParams.isVanFilterEnabled;
                updateFilteredColumn(mFiltersParams.isVanFilterEnabled, mVanColumn, mVanColumnIcon);
            });
        }

        if (mExistsWarehouse) {
            view.findViewById(R.id.frg_warehouses_warehouse_balance_container).setVisibility(View.VISIBLE);
            mBalanceColumnIcon = view.findViewById(R.id.frg_warehouses_warehouse_balance_icon);
            mBalanceColumn = view.findViewById(R.id.frg_warehouses_warehouse_balance_title);

            mBalanceColumn.setOnClickListener(v -> {
                closeCalc();
                mFiltersParams.isBalanceFilterEnabled = !mFiltersParams.isBalanceFilterEnabled;
                updateFilteredColumn(mFiltersParams.isBalanceFilterEnabled, mBalanceColumn, mBalanceColumnIcon);
            });
        }

        mOrderColumn = view.findViewById(R.id.frg_warehouses_order);
        mOrderColumnIcon = view.findViewById(R.id.frg_warehouses_order_icon);
        mOrderColumn.setOnClickListener(v -> {
            closeCalc();
            mFiltersParams.isOrderFilterEnabled = !mFiltersParams.isOrderFilterEnabled;
            updateFilteredColumn(mFiltersParams.isOrderFilterEnabled, mOrderColumn, mOrderColumnIcon);
        });
        container.addView(view);
    }

    private void updateFilteredColumn(Boolean isFilterEnabled, TextView column, ImageView columnIcon) {
        // Shows the filter-on or filter-off icon and bolds the header when its filter is active,
        // then re-queries the list so the toggled flag takes effect.
        columnIcon.setImageResource(isFilterEnabled ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
        column.setTypeface(null, isFilterEnabled ? Typeface.BOLD : Typeface.NORMAL);
        updateList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_warehouse_title);

        // On recreation the filter params come back from the Bundle. Keys that were never written,
        // such as null lists or absent parcelables, read back as null, which means no filter. On a
        // fresh start only the default VAN id is seeded.
        if (savedInstanceState != null) {
            mFiltersParams.mSearch = savedInstanceState.getString(BUNDLE_WAREHOUSES_SEARCH_STRING_KEY);
            mFiltersParams.mSortOrder = savedInstanceState.getString(BUNDLE_WAREHOUSES_SORT_STRING_KEY);
            mFiltersParams.mWarehouseId = savedInstanceState.getString(BUNDLE_WAREHOUSES_FILTER_KEY);
            mFiltersParams.mCategories = savedInstanceState.getStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_CATEGORY_KEY);
            mFiltersParams.mTypes = savedInstanceState.getStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_TYPE_KEY);
            mFiltersParams.mGroups = savedInstanceState.getStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_GROUP_KEY);
            mFiltersParams.mAltClassificationInfo = savedInstanceState.getParcelable(BUNDLE_WAREHOUSE_ALT_CLASSIFICATION_KEY);
            mFiltersParams.mBrandId = savedInstanceState.getParcelable(BUNDLE_WAREHOUSE_BRAND_KEY);
            mFiltersParams.mVANId = savedInstanceState.getString(BUNDLE_WAREHOUSES_VAN_STRING_KEY);
            mFiltersParams.mVANDefaultId = savedInstanceState.getString(BUNDLE_WAREHOUSES_VAN_DEFAULT_STRING_KEY);
            mFiltersParams.mInitWarehouseId = savedInstanceState.getString(BUNDLE_WAREHOUSES_INIT_WAREHOUSE_STRING_KEY);
        } else {
            mFiltersParams.setVANdefaultId(mDefaultVANId);
        }

        // The command is created only after the params are restored, so the first query already
        // honours them.
        mWarehouseListCmd = DbWarehouses.createWarehouseList(mFiltersParams);
        mAdapter = new WarehouseListAdapter(getActivity(), mWarehouseListCmd.getItems(), this, mExistsWarehouse, mExistsVAN);
        mAdapter.setSelectedWarehouse(mFiltersParams.mWarehouseId);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.warehouses_list_menu, menu);
        mCopyInitMenuItem = menu.findItem(R.id.warehouse_menu_action_bar_init_balance_copy);

        // Copying initial stocks is offered only when an init warehouse is chosen, the list has
        // rows, and the first row permits it. mAdapter must already exist here.
        mCopyInitMenuItem.setEnabled(mFiltersParams.mInitWarehouseId != null &&
                !mAdapter.isEmpty() &&
                mAdapter.getItem(0).mCanCopyInitStocks);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.warehouse_menu_action_bar_init_balance_copy:
                showConfirmMessage();
                return true;

            case R.id.warehouse_menu_action_bar_report: {
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                // Opens the warehouse report with an empty parameter map.
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Warehouse.getValue());
                intent.putExtra("ReportActivity.REPORT_VALUES", new HashMapParcelable());
                getActivity().startActivity(intent);
            }
            return true;

            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onFilterSelected(Filter filterModel) {
        // Each branch copies the chosen filter value into mFiltersParams, or clears it on
        // deselection, and then re-queries the list.
        super.onFilterSelected(filterModel);
        if (FILTER_ID_WAREHOUSE == filterModel.getFilterId()) {
            mFiltersParams.mWarehouseId = filterModel.isSelected() ? ((ListItemValueModel) filterModel.getFilterValue()).filterStringId : null;
            updateList();
        } else if (FILTER_ID_VAN == filterModel.getFilterId()) {
            // Deselecting the VAN filter falls back to the default VAN id, not null, so some van
            // is always targeted.
            mFiltersParams.mVANId = filterModel.isSelected() ? ((ListItemValueModel) filterModel.getFilterValue()).filterStringId : mDefaultVANId;
            updateList();
        } else if (FILTER_ID_INIT == filterModel.getFilterId()) {
            mFiltersParams.mInitWarehouseId = filterModel.isSelected() ? ((ListItemValueModel) filterModel.getFilterValue()).filterStringId : null;
            updateList();
            // Re-evaluated after updateList so the enabled state follows the new first row. It
            // also checks that getItem(0) is non-null, where onCreateToolbarMenu checks isEmpty
            // instead.
            mCopyInitMenuItem.setEnabled(mFiltersParams.mInitWarehouseId != null && mAdapter.getItem(0) != null
                                         && mAdapter.getItem(0).mCanCopyInitStocks);
        } else if (FILTER_ID_PRODUCTS == filterModel.getFilterId()) {
            if (filterModel.isSelected()) {
                ProductFiltersTreeAdapter.ProductInfoModel selectedValue = (ProductFiltersTreeAdapter.ProductInfoModel) filterModel.getFilterValue();
                mFiltersParams.mGroups = selectedValue.groups;
                mFiltersParams.mCategories = selectedValue.categories;
                mFiltersParams.mTypes = selectedValue.types;
            } else {
                mFiltersParams.mGroups = null;
                mFiltersParams.mCategories = null;
                mFiltersParams.mTypes = null;
            }
            updateList();
        } else if (FILTER_ID_ALT_CLASSIFICATION == filterModel.getFilterId()) {
            if (filterModel.isSelected()) {
                mFiltersParams.mAltClassificationInfo = (filterModel.getFilterValue() != null) ?
                        (AltClassificationFiltersTreeAdapter.AltClassificationInfoModel) filterModel.getFilterValue() : null;
            } else {
                mFiltersParams.mAltClassificationInfo = null;
            }
            updateList();
        } else if (FILTER_ID_BRAND == filterModel.getFilterId()) {
            if (filterModel.isSelected()) {
                // A brand multi-select with nothing ticked is stored as null, the same as no brand
                // filter.
                mFiltersParams.mBrandId = ((MultiSelectValue) filterModel.getFilterValue()).getSelectedSize() != 0 ?
                        (MultiSelectValue) filterModel.getFilterValue() : null;
            } else {
                mFiltersParams.mBrandId = null;
            }
            updateList();
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Clears every param and disables the copy action, since the init warehouse is gone.
        mFiltersParams.clear();
        mCopyInitMenuItem.setEnabled(false);
        updateList();
    }

    @Override
    public void onSearchChanged(String searchString) {
        super.onSearchChanged(searchString);
        // Turns the raw text into a search expression over the command's search projection before
        // storing it.
        mFiltersParams.mSearch = Utils.genSearchStr(DbWarehouses.getSearchProjection(), searchString);
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        mFiltersParams.mSortOrder = sortModel.mSortStr;
        updateList();
    }

    private void onRefreshList() {
        // Reloads rows from the existing command without calling update first, unlike updateList;
        // it is used after a single cell edit.
        mAdapter.setItems(mWarehouseListCmd.getItems());
    }

    @Override
    public void onShowCalc(View anchor, ProductWarehouseRowModel model) {
        // Each case follows the same pattern. A tap on the same column and product whose pad is
        // already open does nothing. checkCalcLocked saves and closes a pad open on another
        // column. A new pad is then built if this column has none. Otherwise the pad is showing
        // for a different product in this column: its pending input is saved against that product,
        // and the pad is retitled and cleared for reuse. Example: van pad open on product A, tap
        // the warehouse cell of B, and A's van input is saved, the pad is dismissed and a
        // warehouse pad is built for B.
        switch (anchor.getId()) {
            case R.id.item_warehouse_row_balance_van: {
                if (mNumPadVanBalanceLocked && model.mProductId == ((ProductWarehouseRowModel) mNumPad.getModel()).mProductId)
                    return;

                checkCalcLocked(model, mNumPadVanBalanceCallback);
                if (!mNumPadVanBalanceLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .title(model.mProductName)
                            .lifeCycleCallback(mNumPadVanBalanceCallback)
                            .build();
                } else {
                    saveVanBalance((ProductWarehouseRowModel) mNumPad.getModel(), mNumPad.getInput());
                    mNumPad.setTitle(model.mProductName);
                    mNumPad.clearInput();
                }
                // Pre-fills the pad with the current van stock, formatted according to whether the
                // product is sold by weight, and saves into this row's model when Done is pressed.
                mNumPad.setInput(DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mVanStocks));
                mNumPad.setOnDoneListener(input -> saveVanBalance(model, input));
            }
            break;
            case R.id.item_warehouse_row_balance_warehouse: {
                if (mNumPadWarehouseBalanceLocked && model.mProductId == ((ProductWarehouseRowModel) mNumPad.getModel()).mProductId)
                    return;

                checkCalcLocked(model, mNumPadWarehouseBalanceCallback);
                if (!mNumPadWarehouseBalanceLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .title(model.mProductName)
                            .lifeCycleCallback(mNumPadWarehouseBalanceCallback)
                            .build();
                } else {
                    saveWarehouseBalance((ProductWarehouseRowModel) mNumPad.getModel(), mNumPad.getInput());
                    mNumPad.setTitle(model.mProductName);
                    mNumPad.clearInput();
                }
                mNumPad.setInput(DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mWarehouseStocks));
                mNumPad.setOnDoneListener(input -> saveWarehouseBalance(model, input));
            }
            break;

            case R.id.item_warehouse_row_order: {
                if (mNumPadOrderLocked && model.mProductId == ((ProductWarehouseRowModel) mNumPad.getModel()).mProductId)
                    return;

                checkCalcLocked(model, mNumPadOrderCallback);
                if (!mNumPadOrderLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .title(model.mProductName)
                            .lifeCycleCallback(mNumPadOrderCallback)
                            .build();
                } else {
                    saveOrder((ProductWarehouseRowModel) mNumPad.getModel(), mNumPad.getInput());
                    mNumPad.setTitle(model.mProductName);
                    mNumPad.clearInput();
                }
                mNumPad.setInput(DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mRequired));
                mNumPad.setOnDoneListener(input -> saveOrder(model, input));
            }
            break;
            default:
                return;
        }
        // Shared tail for all three columns: binds the row model, which later saves and
        // same-product checks read back, limits input with the Regx10dot3 filter, allows a decimal
        // point only for weighted products, and anchors the pad to the tapped cell.
        mNumPad.setModel(model);
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        mNumPad.setDotButtonEnabled(model.mIsProductWeight);
        mNumPad.showInParent(mRootContainer, anchor);
    }

    /**
     * Only acts when a pad is showing. For each column other than the selected one whose lock is
     * set, it saves the pad's current input against the previous row model and marks the pad for
     * dismissal. The pad is dismissed once at the end.
     */
    private void checkCalcLocked(ProductWarehouseRowModel model, NumPad.LifeCycleCallback selectedCallback) {
        if (mNumPad != null && mNumPad.isShowing()) {
            ProductWarehouseRowModel prevModel = (ProductWarehouseRowModel) mNumPad.getModel();
            final String inputValue = mNumPad.getInput();
            boolean needToClose = false;
            if (selectedCallback != mNumPadVanBalanceCallback && mNumPadVanBalanceLocked) {
                saveVanBalance(prevModel, inputValue);
                // When the previous pad was on the same product, the previous model's van stock is
                // copied into the new model. The warehouse branch below does the same for
                // warehouse stock, and the order branch does not.
                if (prevModel.mProductId == model.mProductId)
                    model.mVanStocks = prevModel.mVanStocks;
                needToClose = true;
            }
            if (selectedCallback != mNumPadOrderCallback && mNumPadOrderLocked) {
                saveOrder(prevModel, inputValue);
                needToClose = true;
            }
            if (selectedCallback != mNumPadWarehouseBalanceCallback && mNumPadWarehouseBalanceLocked) {
                saveWarehouseBalance(prevModel, inputValue);
                if (prevModel.mProductId == model.mProductId)
                    model.mWarehouseStocks = prevModel.mWarehouseStocks;
                needToClose = true;
            }

            if (needToClose)
                mNumPad.dismiss();
        }
    }

    private void saveVanBalance(ProductWarehouseRowModel model, String input) {
        // The input must parse as a double; parseDouble throws on an empty or non-numeric string.
        double newValue = Double.parseDouble(input);
        // An unchanged value skips the database write and only redraws the rows, so the list
        // reflects the closed pad.
        if (model.mVanStocks != newValue) {
            // editOrderStock takes both the order amount and the stock amount, so the unchanged
            // order value is re-sent from the model. Example: required 2, van stock 5, input "7"
            // gives editOrderStock(vanId, product, formatted 2, formatted "7").
            DbWarehouses.editOrderStock(model.mVANid,
                    model.mProductId,
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mRequired),
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, input));
            onRefreshList();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void saveOrder(ProductWarehouseRowModel model, String input) {
        double newValue = Double.parseDouble(input);
        if (model.mRequired != newValue) {
            // Writes against the VAN id with the new order amount and the model's current van
            // stock.
            DbWarehouses.editOrderStock(model.mVANid,
                    model.mProductId,
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, input),
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mVanStocks));
            onRefreshList();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void saveWarehouseBalance(ProductWarehouseRowModel model, String input) {
        double newValue = Double.parseDouble(input);
        if (model.mWarehouseStocks != newValue) {
            // Writes against the row's warehouse id, not the VAN, keeping the order amount from
            // the model and replacing the stock with the input.
            DbWarehouses.editOrderStock(model.mWarehouseId,
                    model.mProductId,
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mRequired),
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, input));
            onRefreshList();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_WAREHOUSES_SEARCH_STRING_KEY, mFiltersParams.mSearch);
        outState.putString(BUNDLE_WAREHOUSES_SORT_STRING_KEY, mFiltersParams.mSortOrder);
        outState.putString(BUNDLE_WAREHOUSES_FILTER_KEY, mFiltersParams.mWarehouseId);
        outState.putString(BUNDLE_WAREHOUSES_VAN_STRING_KEY, mFiltersParams.mVANId);
        outState.putString(BUNDLE_WAREHOUSES_VAN_DEFAULT_STRING_KEY, mFiltersParams.mVANDefaultId);
        outState.putString(BUNDLE_WAREHOUSES_INIT_WAREHOUSE_STRING_KEY, mFiltersParams.mInitWarehouseId);
        // putStringArrayList needs an ArrayList, so each list is copied into one. Null lists are
        // skipped and read back as null on restore.
        if (mFiltersParams.mCategories != null)
            outState.putStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_CATEGORY_KEY, new ArrayList<>(mFiltersParams.mCategories));
        if (mFiltersParams.mGroups != null)
            outState.putStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_GROUP_KEY, new ArrayList<>(mFiltersParams.mGroups));
        if (mFiltersParams.mTypes != null)
            outState.putStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_TYPE_KEY, new ArrayList<>(mFiltersParams.mTypes));
        if (mFiltersParams.mAltClassificationInfo != null)
            outState.putParcelable(BUNDLE_WAREHOUSE_ALT_CLASSIFICATION_KEY,
                    mFiltersParams.mAltClassificationInfo);
        if (mFiltersParams.mBrandId != null)
            outState.putParcelable(BUNDLE_WAREHOUSE_BRAND_KEY, mFiltersParams.mBrandId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();
        // Filters are built only once; later calls return the list the base class already holds.
        if (!hasFilters()) {
            if (mExistsWarehouse) {
                ListAdapter adapter = new ListAdapter<>(getActivity(), DbWarehouses.getWarehousesFilter());
                Filter warehouseFilter = new Filter.FilterBuilder(Filter.Type.LIST,
                        FILTER_ID_WAREHOUSE,
                        FILTER_TAG)
                        .setFilterExtraData(adapter)
                        .setFilterName(getString(R.string.label_general_warehouse))
                        .build();
                filtersList.put(FILTER_ID_WAREHOUSE, warehouseFilter);
            }

            if (mExistsVAN) {
                ListAdapter adapter = new ListAdapter<>(getActivity(), DbWarehouses.getOldVANFilter());
                // The first VAN entry is preselected and made the filter's default value, matching
                // the default VAN id used when the filter is deselected.
                adapter.setSelection(0);
                ListItemValueModel vanFilterDefaultValue = adapter.getItem(0);
                Filter vanFilter = new Filter.FilterBuilder(Filter.Type.LIST,
                        FILTER_ID_VAN,
                        FILTER_TAG)
                        .setFilterExtraData(adapter)
                        .setFilterName(getString(R.string.label_general_van_warehouse))
                        .build();
                vanFilter.changeDefaultValue(vanFilterDefaultValue);
                filtersList.put(FILTER_ID_VAN, vanFilter);
            }

            {
                // The init-balance filter is always added and lists all warehouses, not only those
                // in the warehouse filter.
                ListAdapter adapter = new ListAdapter<>(getActivity(), DbWarehouses.getAllWarehousesFilter());
                Filter initFilter = new Filter.FilterBuilder(Filter.Type.LIST,
                        FILTER_ID_INIT,
                        FILTER_TAG)
                        .setFilterExtraData(adapter)
                        .setFilterName(getString(R.string.label_general_init_balance))
                        .build();
                filtersList.put(FILTER_ID_INIT, initFilter);
            }

            {
                // The product tree is built from the list command's SQL so its options match the
                // rows the list can show.
                ProductFiltersTreeAdapter productsAdapter = new ProductFiltersTreeAdapter(getToolbarActivity(), false, 4, mWarehouseListCmd.getSqlCommand());
                Filter productsFilterModel = new Filter.FilterBuilder(Filter.Type.TREE_LIST,
                        FILTER_ID_PRODUCTS,
                        FILTER_TAG)
                        .setFilterName(R.string.label_general_production)
                        .setIsStartOfNewGroup(true)
                        .build();
                ((TreeListFilter) productsFilterModel).setFilterExtraData(productsAdapter);
                productsFilterModel.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
                filtersList.put(FILTER_ID_PRODUCTS, productsFilterModel);
            }

            // The alternative-classification and brand filters are added only when they have data;
            // the brand cursor is queried once for the emptiness check and again for the adapter.
            if (AltClassificationFiltersTreeAdapter.DataProvider.hasItems()) {
                AltClassificationFiltersTreeAdapter altClassificationAdapter = new AltClassificationFiltersTreeAdapter(getActivity());
                Filter altClassificationFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST,
                        FILTER_ID_ALT_CLASSIFICATION,
                        FILTER_TAG)
                        .setFilterName(R.string.label_general_alt_classification)
                        .build();
                ((TreeListFilter) altClassificationFilter).setFilterExtraData(altClassificationAdapter);
                altClassificationFilter.setFilterValue(new AltClassificationFiltersTreeAdapter.AltClassificationInfoModel());
                filtersList.put(FILTER_ID_ALT_CLASSIFICATION, altClassificationFilter);
            }

            if (!DbOrdering.getBrandListCursor().isEmpty()) {
                MultiSelectListAdapter brandsAdapter = new MultiSelectListAdapter(getActivity(),
                        DbOrdering.getBrandListCursor());
                Filter brandFilter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST,
                        FILTER_ID_BRAND,
                        FILTER_TAG)
                        .setFilterExtraData(brandsAdapter)
                        .setFilterName(getString(R.string.label_general_brand)).build();
                brandFilter.setFilterValue(new MultiSelectValue());
                filtersList.put(FILTER_ID_BRAND, brandFilter);
            }
        }
        return filtersList;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_warehouse_title;
    }

    /**
     * The selected warehouse is passed to the adapter before the rows are replaced, so the new
     * rows render with the current selection.
     */
    private void updateList() {
        mAdapter.setSelectedWarehouse(mFiltersParams.mWarehouseId);
        mWarehouseListCmd.update(mFiltersParams);
        mAdapter.setItems(mWarehouseListCmd.getItems());
    }

    private void showConfirmMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_order_details_confirm_title)
                .setMessage(R.string.label_warehouse_init_balance_copy_confirm)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    // On confirmation copies initial stocks from the chosen init warehouse, then
                    // re-queries so the copied values show.
                    DbWarehouses.copyInitStocks(mFiltersParams.mInitWarehouseId);
                    updateList();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    /**
     * Dismisses the pad without saving its input and redraws the rows. It returns true only when a
     * pad was actually showing.
     */
    private boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCalcClose() {
        // Reports to NumPad callers whether a pad was open and has now been closed.
        return closeCalc();
    }
}
