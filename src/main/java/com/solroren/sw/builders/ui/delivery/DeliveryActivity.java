/*
 * Shows a month's delivery quantities as a filterable list in which rows can be edited inline, and
 * saves each edited quantity back through DbDeliveryReports. Filter widgets in the action bar
 * popup write their values into mActionBarInfo, and update() reads those six slots to re-run the
 * shared mDeliveryCursorOrder and refresh the total line. A row edit opens in onItemClick and is
 * saved when the edit ends, by the back key, IME Done, a click on another row, or the row
 * scrolling out of view. mSelectedPos and mSelectedViewHolder track the open editor, and any
 * filter change resets mSelectedPos to -1 so a later save cannot hit a row of the new list.
 */
package com.solroren.sw.builders.ui.delivery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.widgets.EditTextWithBackListener;
import com.solroren.sw.builders.base.ActionBarInfo;
import com.solroren.sw.builders.db.delivery.DbDeliveryReports;
import com.solroren.sw.builders.widgets.ShortDateWidget;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.CheckBoxWidget;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.core.widget.SpinnerWidget;

import java.util.Calendar;

import ra.dbengine.CursorOrder;

public class DeliveryActivity extends BaseActionBarFrAct implements AdapterView.OnItemClickListener {

    /**
     * Read once in onCreateAct; without categories the Add button only shows a message.
     */
    private boolean mHasCategories;
    /**
     * Query object created for the previous month in onCreateAct; update() re-runs it with the
     * current filters instead of building a new cursor.
     */
    private CursorOrder mDeliveryCursorOrder;

    private InputMethodManager mInputMethodManager;
    /**
     * Holder of the row whose quantity editor is open, or null; cleared when that row scrolls out
     * of view.
     */
    private Adapter.ItemViewHolder mSelectedViewHolder;
    /**
     * Shows the overall total returned by DbDeliveryReports.getGeneralResult for the current
     * filters.
     */
    private TextView mGeneralResult;

    /**
     * Month names indexed by Calendar.MONTH, used for the action bar caption.
     */
    private String[] mMonths;

    private Adapter mAdapter;

    /**
     * Supplies the action bar's Add item, built once on first request and reused afterwards.
     */
    private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
        private TextView mAddView = null;

        @Override
        public View getMenuView() {
            if (mAddView == null) {
                mAddView = new TextView(DeliveryActivity.this);
                mAddView.setText(R.string.bld_add);
                mAddView.setGravity(Gravity.CENTER_VERTICAL);
                mAddView.setTypeface(Typeface.DEFAULT_BOLD);
                mAddView.setTextColor(Color.BLACK);
                mAddView.setBackgroundResource(R.drawable.spiner_widget_white);

                mAddView.setHeight((int) getResources().getDimension(R.dimen.base_property_widget_height));
                mAddView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_add, 0, 0, 0);
                mAddView.setCompoundDrawablePadding(5);
                mAddView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getSWActionBar().onBackPressed() runs in each of the three branches, so
                        // the menu closes whether or not the dialog opens.
                        if (mHasCategories) {
                            // New deliveries may only be added for the current or previous month,
                            // as decided by canEdit().
                            if (canEdit()) {
                                // The dialog receives the currently filtered period, so a new
                                // delivery belongs to the month being shown.
                                new AddDeliveryDialog(mActionBarInfo.getDeliveryPeriodDate())
                                        .show(getSupportFragmentManager(), AddDeliveryDialog.class.getName());
                                getSWActionBar().onBackPressed();
                            } else {
                                getSWActionBar().onBackPressed();
                                Toast.makeText(DeliveryActivity.this,
                                        R.string.bld_msg_delivery_lock,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            getSWActionBar().onBackPressed();
                            Toast.makeText(DeliveryActivity.this,
                                    R.string.bld_msg_delivery_category_empty,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
            }

            return mAddView;
        }
    };

    /**
     * Builds the six filter widgets once and keeps them; their positions in mFilters match the
     * ABInfo slot ids 0 to 5, which cleanFilter relies on.
     */
    private final IFilterAdapter mFilterAdapter = new AbsFilterAdapter() {

        private View[] mFilters = null;

        @Override
        public View[] getPopupWindowContentViews() {
            if (mFilters == null) {
                LayoutInflater inflater = LayoutInflater.from(DeliveryActivity.this);

                ShortDateWidget periodFilter =
                        (ShortDateWidget) inflater.inflate(R.layout.bld_common_filter_date, null);
                // Each init method also writes the default value into mActionBarInfo, so the
                // filter slots are set as the popup views are created.
                initPeriodFilter(periodFilter);

                SpinnerWidget customerFilter =
                        (SpinnerWidget) inflater.inflate(R.layout.bld_common_filter, null);
                initCustomerFilter(customerFilter);

                SpinnerWidget objectFilter =
                        (SpinnerWidget) inflater.inflate(R.layout.bld_common_filter, null);
                initObjectFilter(objectFilter);

                SpinnerWidget buyerFilter =
                        (SpinnerWidget) inflater.inflate(R.layout.bld_common_filter, null);
                initBuyerFilter(buyerFilter);

                SpinnerWidget categoryFilter =
                        (SpinnerWidget) inflater.inflate(R.layout.bld_common_filter, null);
                initCategoryFilter(categoryFilter);

                CheckBoxWidget zeroFilter =
                        (CheckBoxWidget) inflater.inflate(R.layout.bld_common_filter_checkbox, null);
                initZeroQtyFilter(zeroFilter);

                mFilters = new View[] {periodFilter, customerFilter, objectFilter, buyerFilter, categoryFilter, zeroFilter};
            }
            return mFilters;
        }

        // The period filter starts at the cached first day of the previous month, the same value
        // updateFilterIndicator treats as the default.
        private void initPeriodFilter(ShortDateWidget shortDateWidget) {
            shortDateWidget.setLabel(R.string.bld_delivery_date);
            shortDateWidget.setDateTime(getPreviousMonth());

            mActionBarInfo.setFilter(ABInfo.FILTER_PERIOD_ID, getPreviousMonth());
            shortDateWidget.setOnDataChanged(new ShortDateWidget.IOnDataChanged() {
                @Override
                public void onDataChanged(View view, Calendar newData) {
                    // Clears the selection so an open editor is not saved against a row of the new
                    // list.
                    mSelectedPos = -1;
                    mActionBarInfo.setFilter(ABInfo.FILTER_PERIOD_ID, newData);
                    // A different period can change whether editing is allowed, so the cached
                    // answer is dropped and canEdit() computes it again on next use.
                    mCanEdit = null;
                    update();
                    // The caption follows the chosen period, for example the months entry for the
                    // chosen month followed by its year.
                    getSWActionBar().setCapture(getString(R.string.bld_deliveries) + " - " + getFormattedDate(newData));

                }
            });
        }

        // The customer, object, buyer and category filters share one pattern: fill the spinner
        // from a DbDeliveryReports query, select the first entry and store "-1", which
        // updateFilterIndicator treats as no filtering.
        private void initCustomerFilter(SpinnerWidget filterSpinner) {
            filterSpinner.setLabel(R.string.bld_customer);
            filterSpinner.initSpinner(DbBase.open(DbDeliveryReports.createCustomersFilter())
                    , DbDeliveryReports.SimpleModel.class);
            filterSpinner.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_CUSTOMER_ID, "-1");

            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int position) {
                    mSelectedPos = -1;
                    // The selected model's mId becomes the filter value passed on to the delivery
                    // query by update().
                    mActionBarInfo.setFilter(ABInfo.FILTER_CUSTOMER_ID, ((DbDeliveryReports.SimpleModel) selectedItem).mId);
                    update();
                }
            });
        }

        private void initObjectFilter(SpinnerWidget filterSpinner) {
            filterSpinner.setLabel(R.string.bld_object);
            filterSpinner.initSpinner(DbBase.open(DbDeliveryReports.createObjectsFilter())
                    , DbDeliveryReports.SimpleModel.class);
            filterSpinner.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_OBJECT_ID, "-1");

            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int position) {
                    mSelectedPos = -1;
                    mActionBarInfo.setFilter(ABInfo.FILTER_OBJECT_ID, ((DbDeliveryReports.SimpleModel) selectedItem).mId);
                    update();
                }
            });
        }

        private void initBuyerFilter(SpinnerWidget filterSpinner) {
            filterSpinner.setLabel(R.string.bld_buyer);
            filterSpinner.initSpinner(DbBase.open(DbDeliveryReports.createBuyersFilter())
                    , DbDeliveryReports.SimpleModel.class);
            filterSpinner.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_BUYER_ID, "-1");

            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int position) {
                    mSelectedPos = -1;
                    mActionBarInfo.setFilter(ABInfo.FILTER_BUYER_ID, ((DbDeliveryReports.SimpleModel) selectedItem).mId);
                    update();
                }
            });
        }

        private void initCategoryFilter(SpinnerWidget filterSpinner) {
            filterSpinner.setLabel(R.string.bld_category);
            filterSpinner.initSpinner(DbBase.open(DbDeliveryReports.createCategoriesFilter())
                    , DbDeliveryReports.SimpleModel.class);
            filterSpinner.setSelectedPosition(0);
            mActionBarInfo.setFilter(ABInfo.FILTER_CATEGORY_ID, "-1");

            filterSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
                @Override
                public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int position) {
                    mSelectedPos = -1;
                    mActionBarInfo.setFilter(ABInfo.FILTER_CATEGORY_ID, ((DbDeliveryReports.SimpleModel) selectedItem).mId);
                    update();
                }
            });
        }

        // Unchecked by default; when checked, update() passes true as the zero-quantity flag to
        // the delivery query.
        private void initZeroQtyFilter(CheckBoxWidget zeroFilter) {
            zeroFilter.setLabel(getString(R.string.bld_zero_quantity));
            mActionBarInfo.setFilter(ABInfo.FILTER_ZERO_QTY_ID, false);

            zeroFilter.setOnCheckedCheckListener(new CheckBoxWidget.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View view, boolean isChecked) {
                    mSelectedPos = -1;
                    mActionBarInfo.setFilter(ABInfo.FILTER_ZERO_QTY_ID, isChecked);
                    update();
                }
            });
        }

        @Override
        public void cleanFilter() {
            // Resets each widget to the same default that its init method set.
            mSelectedPos = -1;
            ((ShortDateWidget) mFilters[0]).setDateTime(getPreviousMonth());
            ((SpinnerWidget) mFilters[1]).setSelectedPosition(0);
            ((SpinnerWidget) mFilters[2]).setSelectedPosition(0);
            ((SpinnerWidget) mFilters[3]).setSelectedPosition(0);
            ((SpinnerWidget) mFilters[4]).setSelectedPosition(0);
            ((CheckBoxWidget) mFilters[5]).setChecked(false);
        }
    };

    /**
     * First day of the previous month, computed once by getPreviousMonth().
     */
    private Calendar mPreviousMonth = null;
    /**
     * Holds the six filter values by the ABInfo slot ids; every query and the filter indicator
     * read from here.
     */
    private ABInfo mActionBarInfo = new ABInfo();
    /**
     * Adapter position of the row being edited, or -1 when no edit is pending a save.
     */
    private int mSelectedPos = -1;
    /**
     * Cached result of canEdit(); null means it must be recomputed.
     */
    private Boolean mCanEdit = null;

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        // Months and the input manager are looked up before any view or listener that uses them is
        // set up.
        mHasCategories = DbDeliveryReports.hasCategories();
        mMonths = getResources().getStringArray(R.array.months);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.bld_act_delivery);

        mGeneralResult = (TextView) findViewById(R.id.bld_act_delivery_general_result);

        // The list starts on the previous month; update() later applies the full filter set to the
        // same cursor order.
        mDeliveryCursorOrder = DbDeliveryReports.createDeliveryList(getPreviousMonth());
        mAdapter = new Adapter(this, DbBase.open(mDeliveryCursorOrder));

        ListViewEmpty listView = (ListViewEmpty) findViewById(R.id.bld_act_delivery_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Scrolling is watched so that an open editor is saved and closed once its row leaves the
        // screen.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView adapterView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mSelectedPos != -1) {
                    // Fires only when the edited position is outside the visible range, before the
                    // list can rebind that row view to another position while it still holds the
                    // editor.
                    if ((adapterView.getFirstVisiblePosition() > mSelectedPos
                            || adapterView.getLastVisiblePosition() < mSelectedPos)
                            && mSelectedViewHolder != null) {
                        if (mInputMethodManager.isActive())
                            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                        // Slot 0 is the period filter; the quantity is saved for that month.
                        Calendar deliveryDate = (Calendar) mActionBarInfo.getFilter(0);
                        // The model is looked up by the stored position before update() refreshes
                        // the list.
                        DbDeliveryReports.DeliveryModel model = mAdapter.getItem(mSelectedPos);
                        String qty = mSelectedViewHolder.mQtyEdit.getText().toString();
                        DbDeliveryReports.addDeliveryQty(deliveryDate, model.mCustomerID,
                                model.mObjectID, model.mBuyerID, model.mProductID, qty);
                        // The list is refreshed after the save so the stored quantity shows up.
                        update();

                        // Switches the row back from editor to label and forgets the holder, so a
                        // later click does not save it again.
                        mSelectedViewHolder.mQty.setVisibility(View.VISIBLE);
                        mSelectedViewHolder.mQtyEdit.setVisibility(View.GONE);
                        mSelectedViewHolder.mQtyEdit.clearFocus();
                        mSelectedViewHolder = null;
                    }
                }
            }
        });
    }

    /**
     * List adapter with two row types, ordinary delivery rows with an inline quantity editor and
     * total rows, and it also acts as the editor's Done and back-key handler.
     */
    public class Adapter extends DbCollectionAdapter<DbDeliveryReports.DeliveryModel>
            implements TextView.OnEditorActionListener, EditTextWithBackListener.IOnBackPressed {

        static final int SIMPLE_ITEM = 0;
        static final int RESULT_ITEM = 1;

        /**
         * Rejects the insertion when a "0" would start an empty field or the field already holds 6
         * characters. Returning "" drops the input and null keeps it, so typing "0" into an empty
         * field does nothing and typing "7" after "123456" is ignored.
         */
        private final InputFilter mInputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if ((source.equals("0") && dest.length() == 0) || dest.length() == 6)
                    return "";
                else
                    return null;
            }
        };

        protected Adapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        private class ItemViewHolder {
            private TextView mCustomer;
            private TextView mObject;
            private TextView mProject;
            private TextView mBuyer;
            private TextView mCategory;
            private TextView mQty;
            private EditTextWithBackListener mQtyEdit;
        }

        private class ResultViewHolder {
            private TextView mCustomer;
            private TextView mQty;
        }

        /**
         * Two types let the list recycle item rows and total rows separately, so a view is only
         * rebound to a row of its own layout.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // A model with an empty customer ID is a total row; every other model is an ordinary
            // row.
            return TextUtils.isEmpty(mCollection.getItem(position).mCustomerID) ?
                    RESULT_ITEM : SIMPLE_ITEM;
        }

        /**
         * Left empty, so the base adapter does no selection marking; the editor swap shows the
         * selected row.
         */
        @Override
        public void updateSelection(View view, int position) {
        }

        @Override
        public boolean onEditorAction(TextView editText, int actionId, KeyEvent keyEvent) {
            // Only IME Done ends the edit; other editor actions are ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onBackPressed((EditTextWithBackListener) editText);
            }

            // Returning false leaves the default handling of the action in place.
            return false;
        }

        @Override
        public void onBackPressed(EditTextWithBackListener editText) {
            // Called on the back key or, through onEditorAction, on IME Done. It saves the row at
            // mSelectedPos, which onItemClick set when the editor was opened. After a filter change
            // it is -1 and the editor is only collapsed.
            if (mSelectedPos != -1) {
                Calendar deliveryDate = (Calendar) mActionBarInfo.getFilter(0);
                DbDeliveryReports.DeliveryModel model = mCollection.getItem(mSelectedPos);
                String qty = editText.getText().toString();
                DbDeliveryReports.addDeliveryQty(deliveryDate, model.mCustomerID, model.mObjectID, model.mBuyerID, model.mProductID, qty);
            }

            // The keyboard is hidden only while the input method is active.
            if (mInputMethodManager.isActive())
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);

            // The holder was attached to the edit field in newView, so it is found here from the
            // EditText alone.
            ItemViewHolder item = (ItemViewHolder) editText.getTag();
            item.mQty.setVisibility(View.VISIBLE);
            item.mQtyEdit.setVisibility(View.GONE);
            item.mQtyEdit.clearFocus();
            // Cleared so that the scroll listener and onItemClick will not save this row a second
            // time.
            mSelectedPos = -1;
            // Refreshes the list and total so the saved quantity appears.
            update();
        }

        @Override
        protected View newView(ViewGroup viewGroup, int position) {
            View view;

            // The layout and holder follow the row type, so a recycled view always has the holder
            // that bindView casts to.
            if (getItemViewType(position) == SIMPLE_ITEM) {
                ItemViewHolder viewHolder = new ItemViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.bld_act_delivery_item_row, null);
                view.setTag(viewHolder);

                viewHolder.mCustomer = (TextView) view.findViewById(R.id.bld_act_delivery_item_row_customer);
                viewHolder.mObject = (TextView) view.findViewById(R.id.bld_act_delivery_item_row_object);
                viewHolder.mProject = (TextView) view.findViewById(R.id.bld_act_delivery_item_row_project);
                viewHolder.mBuyer = (TextView) view.findViewById(R.id.bld_act_delivery_item_row_buyer);
                viewHolder.mCategory = (TextView) view.findViewById(R.id.bld_act_delivery_item_row_category);
                viewHolder.mQty = (TextView) view.findViewById(R.id.bld_act_delivery_item_row_qty);
                // The edit field stays hidden until requestInput shows it for the selected row.
                viewHolder.mQtyEdit = (EditTextWithBackListener) view.findViewById(R.id.bld_act_delivery_item_row_qty_edit);
                viewHolder.mQtyEdit.setOnEditorActionListener(this);
                viewHolder.mQtyEdit.setOnBackPressListener(this);
                // The edit field carries the holder too, so onBackPressed can reach the label and
                // editor from the field alone.
                viewHolder.mQtyEdit.setTag(viewHolder);
                // setFilters replaces the field's filter list, so mInputFilter is the only filter
                // on it.
                viewHolder.mQtyEdit.setFilters(new InputFilter[]{mInputFilter});
            } else {
                ResultViewHolder viewHolder = new ResultViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.bld_act_delivery_result_row, null);
                view.setTag(viewHolder);

                viewHolder.mCustomer = (TextView) view.findViewById(R.id.bld_act_delivery_result_row_customer);
                viewHolder.mQty = (TextView) view.findViewById(R.id.bld_act_delivery_result_row_qty);
            }

            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            DbDeliveryReports.DeliveryModel model = mCollection.getItem(position);

            if (getItemViewType(position) == SIMPLE_ITEM) {
                ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
                viewHolder.mCustomer.setText(model.mCustomerName);
                viewHolder.mObject.setText(model.mObjectName);
                viewHolder.mProject.setText(model.mProjectName);
                viewHolder.mBuyer.setText(model.mBuyerName);
                viewHolder.mCategory.setText(model.mProductName);
                viewHolder.mQty.setText(model.mQty);
                // The editor gets the same quantity as the label so an edit starts from the stored
                // value.
                viewHolder.mQtyEdit.setText(model.mQty);
            } else {
                ResultViewHolder viewHolder = (ResultViewHolder) view.getTag();
                // A total row shows the localized label followed by the customer name.
                String label = mContext.getResources().getString(R.string.bld_result_in);
                viewHolder.mCustomer.setText(label + " " + model.mCustomerName);
                viewHolder.mQty.setText(model.mQty);
            }
        }
    }

    @Override
    protected void onInitActionBar() {
        // Hands the filter popup and the Add menu to the shared action bar.
        getSWActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }

            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }
        });
        // The caption starts with the previous month, which matches the period filter's default.
        getSWActionBar().setCapture(getString(R.string.bld_deliveries) + " - " + getFormattedDate(getPreviousMonth()));
    }

    @Override
    protected void onResume() {
        // Reloads the list each time the screen resumes, so changes such as a delivery added in
        // the dialog show up.
        update();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows can be edited only when the filtered period is the current or previous month;
        // clicks are ignored otherwise.
        if (canEdit()) {
            if (mAdapter.getItemViewType(position) == Adapter.SIMPLE_ITEM) {
                final Adapter.ItemViewHolder item = (Adapter.ItemViewHolder) view.getTag();

                // Clicking a row whose editor is already open does nothing.
                if (item.mQtyEdit.getVisibility() == View.GONE) {
                    // An editor open on a different row is saved first and then collapsed.
                    if (mSelectedPos != position && mSelectedViewHolder != null) {
                        // With mSelectedPos at -1 after a filter change the old row is only
                        // collapsed, not saved.
                        if (mSelectedPos != -1) {
                            Calendar deliveryDate = (Calendar) mActionBarInfo.getFilter(0);
                            DbDeliveryReports.DeliveryModel model = mAdapter.getItem(mSelectedPos);
                            String qty = mSelectedViewHolder.mQtyEdit.getText().toString();
                            DbDeliveryReports.addDeliveryQty(deliveryDate, model.mCustomerID,
                                    model.mObjectID, model.mBuyerID, model.mProductID, qty);
                            update();
                        }
                        mSelectedViewHolder.mQty.setVisibility(View.VISIBLE);
                        mSelectedViewHolder.mQtyEdit.setVisibility(View.GONE);
                    }

                    // The new selection is recorded before the posted runnable reads
                    // mSelectedViewHolder.
                    mSelectedPos = position;
                    mSelectedViewHolder = item;
                    // Opening the editor is posted to the main thread's queue, so focus and the
                    // keyboard are requested only after this click has been handled.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            requestInput(mSelectedViewHolder);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

    /**
     * Re-runs the delivery query and the total with the six current filter values, casting each
     * slot to the type its filter widget stored.
     */
    public void update() {
        updateFilterIndicator();
        Calendar deliveryDate = mActionBarInfo.getDeliveryPeriodDate();
        String customerID = (String) mActionBarInfo.getFilter(1);
        String objectID = (String) mActionBarInfo.getFilter(2);
        String buyerID = (String) mActionBarInfo.getFilter(3);
        String categoryUID = (String) mActionBarInfo.getFilter(4);
        // Unboxes slot 5, the zero-quantity flag that initZeroQtyFilter stored as false.
        boolean isZeroQty = (Boolean) mActionBarInfo.getFilter(5);

        DbDeliveryReports.updateDeliveryList(mDeliveryCursorOrder, deliveryDate, customerID,
                objectID, buyerID, categoryUID, isZeroQty);
        mGeneralResult.setText(DbDeliveryReports.getGeneralResult(deliveryDate, customerID, objectID,
                buyerID, categoryUID, isZeroQty));
    }

    private void requestInput(Adapter.ItemViewHolder viewHolder) {
        // The null check matters because the posted call reads mSelectedViewHolder when it runs,
        // and the scroll listener may have cleared it by then.
        if (viewHolder != null) {
            viewHolder.mQty.setVisibility(View.GONE);
            viewHolder.mQtyEdit.setVisibility(View.VISIBLE);
            viewHolder.mQtyEdit.requestFocus();
            // The cursor goes to the end of the current text so digits can be appended or deleted
            // at once.
            viewHolder.mQtyEdit.setSelection(viewHolder.mQtyEdit.getText().length());

            if (mInputMethodManager.isActive())
                mInputMethodManager.showSoftInput(viewHolder.mQtyEdit, InputMethodManager.SHOW_IMPLICIT);

        }
    }

    /**
     * The indicator is on when any filter differs from its default: the previous-month period,
     * "-1" for the four spinners, or a checked zero box.
     */
    private void updateFilterIndicator() {
        // Calendar.equals compares the instant and the calendar settings, so the period counts as
        // default only when it matches the cached previous-month value exactly.
        boolean dateFilter = mActionBarInfo.getFilter(0).equals(getPreviousMonth());
        boolean customerFilter = mActionBarInfo.getFilter(1).equals("-1");
        boolean objectFilter = mActionBarInfo.getFilter(2).equals("-1");
        boolean buyerFilter = mActionBarInfo.getFilter(3).equals("-1");
        boolean categoryFilter = mActionBarInfo.getFilter(4).equals("-1");
        boolean zeroFilter = (Boolean) mActionBarInfo.getFilter(5);
        getSWActionBar().setFilterIndicatorState(!dateFilter || !customerFilter || !objectFilter ||
                !buyerFilter || !categoryFilter || zeroFilter);
    }

    /**
     * True when the filtered period is in the current month or the month before it, compared by
     * year and month only. For example, with today in May of year Y, a filter in May Y or April Y
     * is editable and March Y is not.
     */
    private boolean canEdit() {
        if (mCanEdit == null) {
            Calendar filterPeriod = mActionBarInfo.getDeliveryPeriodDate();
            Calendar currentPeriod = Calendar.getInstance();
            Calendar previousPeriod = Calendar.getInstance();
            // previousPeriod starts as the current time and is moved to the first day of the month
            // before.
            if (previousPeriod.get(Calendar.MONTH) == Calendar.FEBRUARY) {
                // month 12 of the previous year rolls over to January of the current year
                previousPeriod.set(previousPeriod.get(Calendar.YEAR) - 1,
                        12,
                        1);
            } else {
                // In January the month becomes -1, which the lenient Calendar normalises to
                // December of the year before, so the year still comes out right.
                previousPeriod.set(previousPeriod.get(Calendar.YEAR),
                        previousPeriod.get(Calendar.MONTH) - 1,
                        1);
            }
            int filterPeriodYear = filterPeriod.get(Calendar.YEAR);
            int filterPeriodMonth = filterPeriod.get(Calendar.MONTH);
            // The day and time are ignored; only the year and month fields of the filter period
            // are compared.
            mCanEdit = (filterPeriodYear == currentPeriod.get(Calendar.YEAR) &&
                    filterPeriodMonth == currentPeriod.get(Calendar.MONTH))
                    || (filterPeriodYear == previousPeriod.get(Calendar.YEAR) &&
                    filterPeriodMonth == previousPeriod.get(Calendar.MONTH));
        }
        return mCanEdit;
    }

    /**
     * Computed once and cached, so the default period and the filter-indicator comparison stay the
     * same Calendar for the life of the activity.
     */
    private Calendar getPreviousMonth() {
        if (mPreviousMonth == null) {
            mPreviousMonth = Calendar.getInstance();
            if (mPreviousMonth.get(Calendar.MONTH) == Calendar.FEBRUARY) {
                // month 12 of the previous year rolls over to January of the current year
                mPreviousMonth.set(mPreviousMonth.get(Calendar.YEAR) - 1,
                        12,
                        1);
            } else {
                // The day is set to 1 but the time of day keeps the time of the first call.
                mPreviousMonth.set(mPreviousMonth.get(Calendar.YEAR),
                        mPreviousMonth.get(Calendar.MONTH) - 1,
                        1);
            }
        }
        return mPreviousMonth;
    }

    private String getFormattedDate(Calendar calendar) {
        // Indexes mMonths by Calendar.MONTH, which runs 0 to 11, so the array needs twelve names
        // starting with January.
        return mMonths[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
    }

    /**
     * Gives names to the filter slots; update() and updateFilterIndicator use the matching numbers
     * 0 to 5 directly.
     */
    private static class ABInfo extends ActionBarInfo {
        public static final int FILTER_PERIOD_ID = 0;
        public static final int FILTER_CUSTOMER_ID = 1;
        public static final int FILTER_OBJECT_ID = 2;
        public static final int FILTER_BUYER_ID = 3;
        public static final int FILTER_CATEGORY_ID = 4;
        public static final int FILTER_ZERO_QTY_ID = 5;

        /**
         * Slot 0 always holds a Calendar, set first by initPeriodFilter and then by its date
         * listener.
         */
        public Calendar getDeliveryPeriodDate() {
            return (Calendar) getFilter(FILTER_PERIOD_ID);
        }

    }

}
