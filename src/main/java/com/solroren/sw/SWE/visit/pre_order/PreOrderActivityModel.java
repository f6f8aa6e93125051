/*
 * Drives the pre-order screen of a visit. It lists the outlet's products from DbPreOrder, lets the
 * user edit quantities through CalculatorHelper, and wires the action bar's filter, sort, search
 * and menu pages to one shared PreOrderFilters object. Each handler changes a field of mFiltres
 * and calls refresh, which builds the cursor and adapter on the first call and afterwards
 * requeries the same cursor. The menu page also holds a pay-form spinner whose changes are saved
 * to the pre-order, sometimes after a reduction warning. postInflatingInit must set mList before
 * the first refresh.
 */
package com.solroren.sw.SWE.visit.pre_order;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.dialogs.OrderReductionWarningDialog;
import com.solroren.sw.SWE.visit.order.db.DbProductSubCategory;
import com.solroren.sw.SWE.visit.order.db.DbUnits;
import com.solroren.sw.SWE.visit.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;

@Deprecated
public class PreOrderActivityModel extends AbsVisitModel
                                   implements View.OnClickListener 
{
    private String mPreOrderId;
    /**
     * Flipped by clicks on the quantity header; mirrors mFiltres.mShowOnlyOrdered and chooses the
     * header's red or default colour.
     */
    private boolean mIsQuantityChecked = false;
    /**
     * Re-read from DbPreOrder on every onViewShow; when true, row clicks open no calculator and
     * the pay-form spinner is disabled.
     */
    private boolean mIsReadOnly;
    /**
     * Created on the first editable row click and reused afterwards. It keeps the adapter from the
     * first refresh, which stays current because later refreshes requery that same cursor.
     */
    private CalculatorHelper mCalculator;
    private CommentDialog mCommentDialog;
    /**
     * Single filter state shared by every action-bar handler and passed to each list query.
     */
    private PreOrderFilters mFiltres = new PreOrderFilters();
    private ListView mList;
    /**
     * Null until the first refresh; refresh checks it to decide between building the adapter and
     * requerying.
     */
    private CursorOrder mCursorOrder;
    private SpinnerWidget mPayFormSpinner;
    /**
     * Position of the last pay form actually saved. It is used to ignore reselecting the same item
     * and to roll the spinner back when a reduction is declined.
     */
    private int mPayFormSpinnerPosition;
    
    //ActionBar private members
    private final AbsFilterAdapter mFilterAdapter = new AbsFilterAdapter()
    {
        private SpinnerWidget mSpinnerSubcategory;
        private SpinnerWidget mSpinnerUnits;
        private ProductsMultiLevelSpinner mSpinnerClassification;
        // Built on the first popup request and then reused, so spinner selections persist between
        // openings.
        private View rootView;
        
        // classification spinner
        private OnDataChangeListener mSpinnerClassificationListener = new OnDataChangeListener()
        {  
            @Override
            public void onDataChange(Object issuer, Object info)
            {
                ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo selected = mSpinnerClassification.getSelectedInfo();
                // Refreshes only when the classification really changed, so reselecting the same
                // value causes no requery.
                if (!mFiltres.mClassifier.isEqual(selected))
                {
                    mFiltres.mClassifier = selected;
                    refresh();
                }
            }
        };
        
        // subcategory spinner
        private SpinnerWidget.OnItemSelectListener mSpinnerSubcategoryListener = new SpinnerWidget.OnItemSelectListener() 
        {
            @Override
            public void onItemSelect(SpinnerWidget spinner, Object item, int position)
            {
                int id = ((DbProductSubCategory.SubCategoryModel) item).mSubCategoryId;
                // Same change check as the classification; 0 counts as "no subcategory" in
                // isFilterActive.
                if (mFiltres.mSubCategory != id)
                {
                    mFiltres.mSubCategory = id;
                    refresh();
                }
            }
        };
        
        // units spinner
        private SpinnerWidget.OnItemSelectListener mSpinnerUnitsListener = new SpinnerWidget.OnItemSelectListener() 
        {
            @Override
            public void onItemSelect(SpinnerWidget spinner, Object item, int position)
            {
                int id = ((DbUnits.UnitModel) item).mUnitId;
                if (mFiltres.mUnitId != id)
                {
                    mFiltres.mUnitId = id;
                    refresh();
                }
            }
        };
        
        @Override
        public View getPopupWindowContentView()
        {
            if (rootView == null)
            {
                // inflate view of the window
                rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.act_pre_order_filter, null, false);
                
                // classification spinner
                mSpinnerClassification = (ProductsMultiLevelSpinner) rootView.findViewById(R.id.act_pre_order_spinner_classification);
                // Restored from mFiltres so the popup shows the classification that is currently
                // applied.
                mSpinnerClassification.setSelectedInfo(mFiltres.mClassifier);
                
                // subcategory spinner
                mSpinnerSubcategory = (SpinnerWidget) rootView.findViewById(R.id.act_pre_order_spinner_subcategory);
                mSpinnerSubcategory.initSpinner(DbProductSubCategory.getSubCategoryListCursor(), DbProductSubCategory.SubCategoryModel.class);
                // Starts at the first entry of the subcategory cursor.
                mSpinnerSubcategory.setSelectedPosition(0);
                
                // units spinner
                mSpinnerUnits = (SpinnerWidget) rootView.findViewById(R.id.act_pre_order_spinner_units);
                mSpinnerUnits.initSpinner(DbUnits.getUnitListCursor(), DbUnits.UnitModel.class);
                mSpinnerUnits.setSelectedPosition(0);

                // Attached only after the initial selections, so those setup calls have no
                // listener to reach.
                regListeners();
            }
            
            return rootView;
        }
        
        private void regListeners()
        {
            // classification spinner
            mSpinnerClassification.setOnDataChangeListener(mSpinnerClassificationListener);
            // subcategory spinner
            mSpinnerSubcategory.setOnItemSelectListener(mSpinnerSubcategoryListener);
            // units spinner
            mSpinnerUnits.setOnItemSelectListener(mSpinnerUnitsListener);
        }
        
        private void unregListeners()
        {
            // classification spinner
            mSpinnerClassification.setOnDataChangeListener(null);
            // subcategory spinner
            mSpinnerSubcategory.setOnItemSelectListener(null);
            // units spinner
            mSpinnerUnits.setOnItemSelectListener(null);
        }
        
        @Override
        public void cleanFilter()
        {
            // Requires getPopupWindowContentView to have run, since the spinner fields are set
            // only there. Listeners are detached while the spinners are reset so the resets cannot
            // each trigger a refresh; a single refresh follows.
            unregListeners();
            
            mFiltres.mClassifier = new ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo();
            mFiltres.mSubCategory = 0;
            mFiltres.mUnitId = 0;
            
            mSpinnerClassification.setSelectedInfo(mFiltres.mClassifier);
            mSpinnerSubcategory.setSelectedPosition(0);
            mSpinnerUnits.setSelectedPosition(0);
            
            regListeners();
            // refresh output data
            refresh();
            
            super.cleanFilter();
        }
    };
    
    private final ISortAdapter mSortAdapter = new AbsSortAdapter()
    {  
        private static final int SORT_PRODUCT_NAME_COLUMN = 0;
        private static final int SORT_PRODUCT_CODE_COLUMN = 1;
                
        @Override
        public SparseArray<SortColumnData> getColumnsList()
        {
            // Sorting by name is always offered; sorting by product code is offered only when the
            // show-product-code preference is on.
            SparseArray<SortColumnData> sortColumn = new SparseArray<SortColumnData>();
            
            // sort by product name
            sortColumn.put(SORT_PRODUCT_NAME_COLUMN, new SortColumnData(R.string.label_sort_name));
            
            // sort by product code
            if (Preferences.getObj().B_SHOW_PRODUCT_CODE.get().booleanValue())
            {
                SortColumnData product_code_column = new SortColumnData(R.string.label_sort_product_code, true);
                sortColumn.put(SORT_PRODUCT_CODE_COLUMN, product_code_column);
            }
            
            return sortColumn;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType sortType)
        {
            // Each toggle overwrites mSortOrder, so only one column sorts at a time and the last
            // toggled column wins.
            switch (columnId)
            {
            case SORT_PRODUCT_NAME_COLUMN:
                // Builds an ORDER BY fragment: the column, a localized collation and the sort
                // type's SQL operator. eOff stores an empty string instead.
                mFiltres.mSortOrder = (sortType != eSortType.eOff) ? "p.ProductShortName COLLATE LOCALIZED " + sortType.getSqlOperator() : "";
                break;
                
            case SORT_PRODUCT_CODE_COLUMN:
                mFiltres.mSortOrder = (sortType != eSortType.eOff) ? "p.ProductCode " + sortType.getSqlOperator() : "";
                break;

            default:
                break;
            }
            // refresh output data
            refresh();
        }
        
        // Empties the sort fragment and requeries, leaving filters and search untouched.
        @Override
        public void cleanSort()
        {
            mFiltres.mSortOrder = "";
            // refresh output data
            refresh();
        }
    };
   
    private final AbsMenuAdapter mMenuAdapter = new AbsMenuAdapter()
    {
        private static final int MENU_PRE_ORDER_COMMENT = 0;   

        @Override
        public SparseArray<MenuItem> getMenuItems()
        {
            SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>();
            menuItems.put(MENU_PRE_ORDER_COMMENT, new MenuItem(
                    R.string.label_pre_order_menu_comment,
                    R.drawable.ic_menu_documents));
            
            return menuItems;
        }
        
        @Override
        public IOnMenuClickListener getMenuItemClickListener()
        {
            IOnMenuClickListener menuListener = new IOnMenuClickListener()
            {
                @Override
                public boolean onMenuItemClick(View v)
                {
                    // Matches the view tag against MENU_PRE_ORDER_COMMENT. Other tags do nothing
                    // but are still reported as handled by returning true.
                    switch ((Integer) v.getTag())
                    {
                    case MENU_PRE_ORDER_COMMENT:
                        showCommentDialog();
                        break;
                    }
                    return true;
                }
            };
            return menuListener;
        }
        
        @Override
        public View getMenuView()
        {
            // Inflates a fresh view on each call, so the pay-form spinner, its listener and the
            // remembered position are rebuilt from the database every time.
            View rootView = LayoutInflater.from(getHostActivity()).inflate(
                    R.layout.act_pre_order_custom_menu, null, false);
            // init pay-form spinner
            mPayFormSpinner = (SpinnerWidget) rootView.findViewById(R.id.act_pre_order_filter_pay_forms);
            // The pay-form list depends on the visit's outlet.
            mPayFormSpinner.initSpinner(DbPreOrder.getPreOrderPayFormList(mVisit.getOutletId()), SimpleSpinnerModel.class);
            // Uses the row flagged isSelected, or position 0 when none is.
            mPayFormSpinnerPosition = getSelectedPayForm();
            mPayFormSpinner.setSelectedPosition(mPayFormSpinnerPosition);
            // create listener for spinner
            SpinnerWidget.OnItemSelectListener payFormSpinnerListener = new SpinnerWidget.OnItemSelectListener()
            {  
                @Override
                public void onItemSelect(SpinnerWidget spinner, Object item, int position)
                {
                    // Reselecting the saved position does nothing; this also covers the spinner
                    // being set back to it after a declined reduction.
                    if (position != mPayFormSpinnerPosition)
                    {
                        SimpleSpinnerModel payForm = (SimpleSpinnerModel)item;
                        // check if there is any products that require order reduction
                        ArrayList<String> reduction_list = DbPreOrder.getPreOrderReductionSet(payForm.mId);
                        if (reduction_list.size() > 0)
                        {
                            // some products don't meet minimum requirement
                            // so show them as an alert window and ask for action
                            showReductionDialog(reduction_list);
                        }
                        else
                        {
                            // no products require reduction
                            mPayFormSpinnerPosition = position;
                            // change pre-order
                            DbPreOrder.updatePreOrderPayForm(payForm.mId);
                            // refresh
                            refresh();
                        }
                    }
                }
            };
            mPayFormSpinner.setOnItemSelectListener(payFormSpinnerListener);
            return rootView;
        }
    };
        
    private final ISearchAdapter mSearchAdapter = new AbsSearchAdapter()
    {  
        @Override
        public void onSearchTextChanged(String newSearchText)
        {
            // Stores the raw text, and every change requeries the list.
            mFiltres.mSearchFilter = newSearchText;
            refresh();
        }
    };
    
    /**
     * Row model for the pay-form cursor; the Column annotations map the ID, Value and isSelected
     * result columns onto the fields.
     */
    public static class SimpleSpinnerModel implements SpinnerWidget.ISpinnerWidgetItem
    {
        @Column(name = "ID", id = true)
        public long mId;
        
        @Column(name = "Value")
        public String mValue;
        
        @Column (name = "isSelected")
        public boolean mIsSelected;

        @Override
        public String getValue()
        {
            return mValue;
        }
    }
    
    /**
     * Parameters for DbPreOrder list queries, shared and mutated by every handler; empty strings
     * and zero ids are the defaults.
     */
    public static class PreOrderFilters
    {
        public String mSortOrder = "";
        public String mSearchFilter = "";
        public boolean mShowOnlyOrdered = false;
        public ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo mClassifier = new ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo(Long.valueOf(0L), null, null, false);
        public int mSubCategory = 0;
        public int mUnitId = 0;
        
        public boolean isFilterActive()
        {
            // Only the classifier category, subcategory and unit count as active; search, sort and
            // show-only-ordered never light the indicator. A null or zero category id means
            // inactive, e.g. the default classifier built with 0L.
            boolean classifier = (mClassifier.getCategoryIdN() != null && mClassifier.getCategoryIdN().longValue() != 0) ? true : false;
            return classifier || mSubCategory != 0 || mUnitId != 0;
        }
    }
    
    @Override
    public void initVisitModel(FragmentActivity act)
    {
        super.initVisitModel(act);
        mPreOrderId = DbPreOrder.initPreOrderData();
    }
    
    @Override
    public void onInitActionBar()
    {
        // Hands the four prebuilt page adapters to the action bar; all of them share mFiltres and
        // call refresh.
        getActionBar().initActionBar(new AbsActionBarAdapter()
        {   
            @Override
            public IMenuAdapter getMenuAdapter()
            {
                return mMenuAdapter;
            }  
  
            @Override
            public ISortAdapter getSortAdapter()
            {
                return mSortAdapter;
            }

            @Override
            public ISearchAdapter getSearchAdapter()
            {
                return mSearchAdapter;
            }
            
            @Override
            public IFilterAdapter getFilterAdapter()
            {
                return mFilterAdapter;
            }
        });
    }
    
    @Override
    public int getLayoutId()
    {
        return R.layout.act_pre_order;
    }

    @Override
    public void postInflatingInit(View modelView)
    {
        TextView product_qty = (TextView) modelView.findViewById(R.id.act_pre_order_header_quantity);
        product_qty.setOnClickListener(this);
        // Colour comes from mIsQuantityChecked, so a re-inflated header matches the current
        // show-only-ordered state.
        product_qty.setTextColor(getHostActivity().getResources().getColor(mIsQuantityChecked ? R.color.red : R.color._color_black_250));
        
        mList = (ListView) modelView.findViewById(R.id.act_pre_order_list);
    }
    
    @Override
    public boolean useBinding()
    {
        return false;
    }
    
    @Override
    public void refresh()
    {
        // The first call builds the cursor, adapter and click listener. Later calls rerun the
        // query on the same cursor with the current filters, so the adapter and cached calculator
        // stay bound to it.
        if (mCursorOrder == null) 
        {
            mCursorOrder = DbPreOrder.getPreOrderList(mVisit.getOutletId(), mFiltres);
            
            final PreOrderListAdapter adapter = new PreOrderListAdapter(getHostActivity(), DbBase.open(mCursorOrder));
            mList.setAdapter(adapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> listPreOrder, View view, int position, long id)
                {
                    // mIsReadOnly is read at click time, so a change picked up in onViewShow
                    // applies without rebuilding the listener.
                    if (!mIsReadOnly)
                    {
                        if (mCalculator == null)
                        {
                            mCalculator = new CalculatorHelper(adapter, getHostActivity(), new GT_SWCalculator.IRefreshListCallback()
                            {
                                @Override
                                public void refreshList()
                                {
                                    // Dismissing the calculator requeries the list so the edited
                                    // quantity appears.
                                    refresh();
                                }
                            });
                        }
                        // no column is used, only the clicked row
                        mCalculator.showCalculator(-1, position, null);
                    }
                }
            });
        } 
        else 
        {
            DbPreOrder.refreshPreOrderList(mCursorOrder, mVisit.getOutletId(), mFiltres);
            DbBase.requery(mCursorOrder);
        }
        
        // The indicator reflects only the classifier, subcategory and unit filters.
        getActionBar().setFilterIndicatorState(mFiltres.isFilterActive());
        
        super.refresh();
    }

    @Override
    public boolean onViewShow(int mode_mask)
    {
        // Requires the menu view to exist already, since mPayFormSpinner is set only in
        // getMenuView.
        mIsReadOnly = DbPreOrder.isReadonly();
        mPayFormSpinner.setEnabled(!mIsReadOnly);
        SalesWorksTracker.getInstance().activityStart("Visit:PreOrderActivityModel");
        return super.onViewShow(mode_mask);
    }

    @Override
	public void onClick(View v)
	{
        // Each header click switches between all products and only ordered ones, then recolours
        // the header and requeries.
        mIsQuantityChecked = !mIsQuantityChecked;
        mFiltres.mShowOnlyOrdered = mIsQuantityChecked;
        ((TextView) v).setTextColor(getHostActivity().getResources().getColor(mIsQuantityChecked ? R.color.red : R.color._color_black_250));
        refresh();
	}
	
	private void showCommentDialog()
	{
        // Created lazily and reused; the dialog itself reloads the comment on each show.
        if (mCommentDialog == null)
        {
            mCommentDialog = new CommentDialog(getHostActivity());
        }
        mCommentDialog.show();
	}
	
	private int getSelectedPayForm()
	{
	    // Falls back to 0 when no row is flagged; the first flagged row wins.
	    int selected_position = 0;
	    final BaseAdapter adapter = mPayFormSpinner.getAdapter();
	    SimpleSpinnerModel item = null;
	    for (int i = 0; i < adapter.getCount(); i++)
	    {
	        item = (SimpleSpinnerModel)adapter.getItem(i);
    	    // The cast assumes the spinner adapter yields SimpleSpinnerModel items, as set up in
    	    // getMenuView.
    	    if (item.mIsSelected)
    	    {
    	        selected_position = i;
    	        break;
    	    }
	    }
        return selected_position;
	}
	
    private void showReductionDialog(ArrayList<String> productsList)
    {
        final OrderReductionWarningDialog dialog = new OrderReductionWarningDialog(getHostActivity(), productsList);
        dialog.setTitle(R.string.label_pre_order_change_pay_form_msg);
        dialog.setButtonsClickListeners(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switch (view.getId()) 
                {
                case R.id.dialog_order_reduction_button_yes:
                    // Yes keeps the newly selected item: it remembers its position, saves its pay
                    // form and requeries.
                    mPayFormSpinnerPosition = mPayFormSpinner.getSelectedPosition();
                    SimpleSpinnerModel payForm = (SimpleSpinnerModel)mPayFormSpinner.getSelectedItem();
                    DbPreOrder.updatePreOrderPayForm(payForm.mId);
                    refresh();
                    break;
                    
                case R.id.dialog_order_reduction_button_no:
                    // No moves the spinner back to the last saved position and leaves the stored
                    // pay form unchanged.
                    mPayFormSpinner.setSelectedPosition(mPayFormSpinnerPosition);
                default:
                    break; 
                }
                // Runs after any button, so the dialog always closes.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
