/*
 * Drives a cascade of merchandising filter widgets. Choosing a facing place type reloads the place
 * spinner, choosing a place reloads the standard spinner, and choosing a standard decides which
 * pages the page spinner allows. Every choice is written into one shared MerchandisingFilterState.
 * notifyListenerChanged hands that state to the registered OnFilterChangeListener, and can first
 * refresh the UPL, product, POS and EU filters to match the new target and object type. Two
 * DataSetObservers on the place and standard cursors either auto-select a first standard or resume
 * an enforcement run, during which ENFORCEMENT_POPULATING stays true and listeners and observers
 * keep calling enforceFilterSwitch until the state matches the RequiredStandartParams.
 * initSpinners must run before any method that touches the widgets, and destroy releases the
 * cursors and observers.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.filter;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.pos.view.PosMultiLevelSpinner;
import com.solroren.sw.SWE.pure.merchandising.controller.enforcement.RequiredStandartParams;
import com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations.EUObjectEvaluationsListEntry;
import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.SWE.pure.merchandising.general.ObjectType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnFilterChangeListener;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.UICallbackListener;
import com.solroren.sw.SWE.pure.merchandising.model.MerchandisingFilterState;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchFPsSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchStandardsSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchStandartInfo;
import com.solroren.sw.SWE.pure.merchandising.view.components.SpinnerSimpleHighlightedCursorAdapter;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.SWE.widget.adapters.SpinnerWidgetAdapter;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;

import java.util.List;

/**
 * Created for one outlet and one target type; every widget field stays null until initSpinners
 * binds it from a parent view.
 */
public class MerchandisingFilterHolder
{

    /**
     * Both factories are built in the constructor so the init methods can create adapters and
     * cursor sources.
     */
    private MerchFilterAdapterFactory                           mAdapterFactory;
    private MerchFilterCursorDataFactory                        mCursorFactory;

    private SpinnerWidget                                       mSpinnerFilterPlaceType;
    private SpinnerWidget                                       mSpinnerFilterPlace;
    private PosMultiLevelSpinner                                mSpinnerFilterPos;
    private ProductsMultiLevelSpinner                           mSpinnerFilterProducts;
    /**
     * Clickable view that opens the evaluation-result filter dialog; its drawable shows whether
     * any entry carries a result value.
     */
    private TextView                                            mEUFilter;
    private SpinnerWidget                                       mSpinnerFilterPlaceStandard;
    private SpinnerWidget                                       mSpinnerPageWhereIam;

    /**
     * Gets its click handler from setUPLFilterOnClickListener and is enabled only when the current
     * object type supports UPL filtering.
     */
    private TextView                                            m_tvFilterUPL;
    /**
     * Loaded in initUPLFilter, which must run before updateFilterUI applies either drawable.
     */
    private Drawable                                            mUplFilterOn;
    private Drawable                                            mUplFilterOff;

    /**
     * Single state object shared by all listeners; getFilter returns this same reference, so
     * callers see every later change.
     */
    private MerchandisingFilterState                            mGeneralFilterState;

    private OnFilterChangeListener                              mFilterChangeListener;

    /**
     * Cursor sources for the place, place-type and standard spinners; each is created in its init
     * method and released in destroy.
     */
    private CursorData                                          m_cdFP;
    private CursorData                                          m_cdFPType;
    private CursorData                                          m_cdFPStandard;
    /**
     * Outlet whose UPL filter data refreshUPLFilter initialises or cleans.
     */
    final long                                                  mOutletId;

    /**
     * True while an enforcement run is switching the spinners; listeners then write the chosen ids
     * into mReqiuredParams and continue the chain instead of treating the change as a user choice.
     * It is reset when a standard is chosen, when the chain gets no changed params, or when a
     * place is chosen while the required target type is Unknown.
     */
    private boolean                                             ENFORCEMENT_POPULATING     = false;
    /**
     * Parameters of the running enforcement; cleared when a standard is selected, which lets
     * notifyListenerChanged re-enable the place spinners.
     */
    private RequiredStandartParams                              mReqiuredParams            = null;

    private UICallbackListener                                  m_uiEventCallback;

    /**
     * Pages allowed for the chosen place and standard; null until refreshPagesAvalibility runs,
     * and while null every page entry is disabled.
     */
    private List<TargetType>                                    mEnabledPageList;

    /**
     * Fires when the standard cursor reloads. During enforcement this is the final step that
     * selects the required standard; otherwise it may pick the first standard after a manual place
     * change.
     */
    private DataSetObserver                                     mFacingPlaceStandardLoadedObserver = new DataSetObserver()
                                                                {
                                                                    @Override
                                                                    public void onChanged()
                                                                    {
                                                                        if (ENFORCEMENT_POPULATING)
                                                                        {
                                                                            // last is true, so the private enforceFilterSwitch
                                                                            // selects requiredParams.MS_Id instead of reloading
                                                                            // the standard cursor again, which would loop back
                                                                            // here.
                                                                            enforceFilterSwitch(mReqiuredParams, true);
                                                                            // The page spinner was disabled when the place type
                                                                            // changed; the required page is already set, so it
                                                                            // can be used again.
                                                                            mSpinnerPageWhereIam.setEnabled(true);
                                                                        }
                                                                        else
                                                                        {
                                                                            // In this class only the place listener sets
                                                                            // EMPTY_STANDARD_AUTO_INIT, so the first standard is
                                                                            // auto-selected after a place choice. A place type
                                                                            // change sets EMPTY_STANDARD and gets no
                                                                            // auto-selection.
                                                                            if (null != mGeneralFilterState
                                                                                    && mGeneralFilterState.getFacingPlaceStandard() == MerchandisingFilterState.EMPTY_STANDARD_AUTO_INIT
                                                                                    && null != mGeneralFilterState.getFacingPlace()
                                                                                    && !TextUtils.isEmpty(mGeneralFilterState.getFacingPlace().getId())
                                                                                    && mGeneralFilterState.getFacingPlaceStandard() != MerchandisingFilterState.EMPTY_STANDARD)
                                                                            {
                                                                                // if standard is not chosen yet
                                                                                // select the first one
                                                                                mSpinnerFilterPlaceStandard.setSelectedItemPositionAndNotify(0);
                                                                            }
                                                                        }
                                                                    }
                                                                };

    /**
     * Fires when the place cursor reloads after refreshFacingPlaceFilter; during enforcement it
     * resumes the chain so the required place can be selected from the new rows.
     */
    private DataSetObserver                                     mFacingPlaceLoadedObserver = new DataSetObserver()
                                                                {
                                                                    @Override
                                                                    public void onChanged()
                                                                    {
                                                                        if (mGeneralFilterState.getFacingPlace() != null)
                                                                        {
                                                                            // last is false because the place step never ends
                                                                            // the chain.
                                                                            if (ENFORCEMENT_POPULATING)
                                                                                enforceFilterSwitch(mReqiuredParams,
                                                                                        false);
                                                                            else
                                                                                ENFORCEMENT_POPULATING = false;
                                                                        }
                                                                    }
                                                                };

    /**
     * Only builds the factories and the state for the given target type; no view is touched until
     * initSpinners.
     */
    public MerchandisingFilterHolder(long outletId, FragmentActivity context, TargetType merchType)
    {
        mCursorFactory = new MerchFilterCursorDataFactory();
        mAdapterFactory = new MerchFilterAdapterFactory(context);
        mGeneralFilterState = new MerchandisingFilterState(merchType);
        mOutletId = outletId;
    }

    /**
     * Init spinners
     */
    public void initSpinners(View parent)
    {
        // All widgets are bound before initFilters, because the init steps reach across widgets;
        // initUPLFilter, for example, calls updateFilterUI.
        mSpinnerFilterPlace = (SpinnerWidget) parent.findViewById(R.id.merch_filter_place);
        mSpinnerFilterPlaceType = (SpinnerWidget) parent.findViewById(R.id.merch_filter_place_type);
        mSpinnerFilterPlaceStandard = (SpinnerWidget) parent.findViewById(R.id.merch_filter_place_standard);
        mSpinnerPageWhereIam = (SpinnerWidget) parent.findViewById(R.id.merch_filter_page);
        mSpinnerFilterProducts = (ProductsMultiLevelSpinner) parent.findViewById(R.id.merch_filter_ml_products);
        mSpinnerFilterPos = (PosMultiLevelSpinner) parent.findViewById(R.id.merch_filter_ml_pos);
        m_tvFilterUPL = (TextView) parent.findViewById(R.id.merch_filter_upl);
        mEUFilter = (TextView) parent.findViewById(R.id.merch_filter_eu);

        // Filters are filled and given their first selections before initListeners attaches any
        // data-change listener, so those selections reach no listener of this class.
        initFilters();
        initListeners();
    }

    /**
     * Get filter state to use outside
     *
     * @return - MerchandisingFilterState object
     */
    public MerchandisingFilterState getFilter()
    {
        return mGeneralFilterState;
    }

    public void setOnFilterChangeListener(OnFilterChangeListener filterChangeListener)
    {
        mFilterChangeListener = filterChangeListener;
    }

    /**
     * Get header's filter resource id for display current merchandising type
     *
     * @return header's filter resource id
     */
    public int getHeaderResId()
    {
        // Stays -1 for a target type other than General, Pos or Products, such as Unknown, so -1
        // means there is no header text.
        int resId = -1;
        switch (mGeneralFilterState.getTargetType())
        {
            case General :
                resId = R.string.label_merchandising_header_general;
                break;
            case Pos :
                resId = R.string.label_merchandising_header_pos;
                break;
            case Products :
                resId = R.string.label_merchandising_header_producion;
                break;
        }
        return resId;
    }

    public void setUPLFilterOnClickListener(View.OnClickListener l)
    {
        m_tvFilterUPL.setOnClickListener(l);
    }

    /**
     * Get additional header resource id for the current object type
     */
    public int getHeaderAdditionalResId()
    {
        // Stays -1 for an object type with no label in this switch.
        int resId = -1;
        switch (mGeneralFilterState.getObjectType())
        {
            case Products :
            case AllProducts :
                resId = R.string.label_merchandising_object_type_products;
                break;
            case Pos :
            case AllPos :
                resId = R.string.label_merchandising_object_type_pos;
                break;
            case ProductGroups :
                resId = R.string.label_merchandising_object_type_groups;
                break;
            case ProductArticuls :
                resId = R.string.label_merchandising_object_type_articuls;
                break;
            case ProductTypes :
                resId = R.string.label_merchandising_object_type_types;
                break;
            case PosTypes :
                resId = R.string.label_merchandising_object_type_pos_types;
                break;
        }
        return resId;
    }

    public void updateFilterUI()
    {
        // getUPLFilterObjectType gives -1 for object types without UPL filtering, and the database
        // check runs only for the others.
        boolean isUplFilterOn = mGeneralFilterState.getObjectType().getUPLFilterObjectType() != -1
                && DbUplFiltering.isFilteringEnabled(mGeneralFilterState.getObjectType().getUPLFilterObjectType());
        m_tvFilterUPL.setCompoundDrawablesWithIntrinsicBounds(null, null, isUplFilterOn ? mUplFilterOn : mUplFilterOff, null);

        // The EU icon and the overall filter flag are computed only when a UI callback is
        // registered.
        if (m_uiEventCallback != null)
        {
            boolean isEUFilterOn = false;
            if (mGeneralFilterState.getEUFilterEntries() != null)
            {
                List<EUObjectEvaluationsListEntry> entries = mGeneralFilterState.getEUFilterEntries();
                // One entry with a non-empty result value is enough to turn the EU filter on; a
                // null entry list counts as off.
                for (EUObjectEvaluationsListEntry entry : entries)
                    isEUFilterOn |= !TextUtils.isEmpty(entry.getResultValue());
            }
            mEUFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, isEUFilterOn?R.drawable.ic_oe_filter_on:R.drawable.ic_oe_filter_off, 0);
            // A product category of Long.MAX_VALUE or 0, or a POS category of -1, counts as no
            // selection. For example, product category 0, POS category -1, UPL off and EU off give
            // hasFilter false.
            boolean hasFilter = isUplFilterOn || (mSpinnerFilterProducts.getSelectedInfo().getCategoryId() != Long.MAX_VALUE && mSpinnerFilterProducts.getSelectedInfo().getCategoryId() != 0) || mSpinnerFilterPos.getSelectedInfo().getCategoryId() != -1
                    || isEUFilterOn;
            // Event code 1 reports whether any filter is active.
            m_uiEventCallback.onUIEvent(1, hasFilter);
        }
    }

    /**
     * Highlight fields
     *
     * @param enforcementParams which will be used for enforcement
     */
    public void enforceEnabling(RequiredStandartParams.Enforcement enforcementParams)
    {
        // Does nothing when no params are given or before initSpinners has bound the place
        // spinners.
        if (enforcementParams != null && mSpinnerFilterPlace != null && mSpinnerFilterPlaceType != null)
        {
            // Place and type stay locked while start or end photos are required or evaluations
            // remain unchecked, so the user cannot leave the current facing place.
            if (enforcementParams.mRequiredPhotoInfo.mStartRequired || enforcementParams.mRequiredPhotoInfo.mEndRequired ||
                    enforcementParams.hasNotCheckEvaluations)
            {
                mSpinnerFilterPlace.setEnabled(false);
                mSpinnerFilterPlaceType.setEnabled(false);
            }
            else
            {
                mSpinnerFilterPlace.setEnabled(true);
                mSpinnerFilterPlaceType.setEnabled(true);
            }
        }
    }

    /**
     * Perform filter switching depending on {@link RequiredStandartParams}. Initialization
     * will be recursive. Cascade will be build as next FacingPlaceType ->
     * FacingPlace -> Page -> Standard.
     *
     * @param requiredParams which will be used for enforcement
     */
    public void enforceFilterSwitch(RequiredStandartParams requiredParams)
    {
        // The flag is raised before the first step, so the listeners fired by the spinner changes
        // treat those changes as part of the enforcement.
        ENFORCEMENT_POPULATING = true;
        enforceFilterSwitch(requiredParams, false);
    }

    /**
     * Perform filter switching depending on {@link RequiredStandartParams}. Initialization
     * will be recursive. Cascade will be build as next FacingPlaceType ->
     * FacingPlace -> Page -> Standard.
     *
     * @param requiredParams which will be used for enforcement
     * @param last           last element in the chain. Standard spinner. Will set proper standard
     */
    private void enforceFilterSwitch(RequiredStandartParams requiredParams, boolean last)
    {
        // Each call switches at most one level and then returns. That level's listener, or a
        // cursor observer, calls back here to move to the next level once the change has been
        // applied.
        if (requiredParams != null && requiredParams.wasChanged)
        {
            // Stored so that listeners and observers running later in the chain can read and
            // update it.
            mReqiuredParams = requiredParams;
            // Checking from the top level down means a lower level is switched only when every
            // level above it already matches.
            if (!mGeneralFilterState.getFacingPlaceType().equals(requiredParams.FPType_Id))
            {
                // set facing place type id
                mSpinnerFilterPlaceType.setSelectedItem(requiredParams.FPType_Id);
            }
            else if (!mGeneralFilterState.getFacingPlace().getId().equals(requiredParams.FP_Id))
            {
                // set facing place id
                mSpinnerFilterPlace.setSelectedItem(requiredParams.FP_Id);
            }
            else if (!mGeneralFilterState.getTargetType().equals(requiredParams.targetType))
            {
                // set the required target type
                mSpinnerPageWhereIam.setSelectedItemPositionAndNotify(requiredParams.targetType.getId());
            }
            else
            {
                // With last false, the standard cursor is reloaded so that its observer calls back
                // with last true.
                if (last)
                    // set the standard
                    mSpinnerFilterPlaceStandard.setSelectedItem(String.valueOf(requiredParams.MS_Id));
                else
                    // force standard cursor reloading if id is not changed (no statement to force cursor reloading)
                    refreshFacingStandardFilter();
            }
        }
        else
        {
            // No params, or params with nothing changed, end the run.
            ENFORCEMENT_POPULATING = false;
        }
    }

    /**
     * Method provides selected target type using page's spinner
     *
     * @return selected target type
     */
    public TargetType getSelectedType()
    {
        // Spinner positions equal TargetType ids; refreshPagesAvalibility uses the same mapping
        // when it selects neededPage.getId().
        return TargetType.fromId(mSpinnerPageWhereIam.getSelectedItemPosition());
    }

    /**
     * Releases cursors, observers and the filter change listener
     */
    public void destroy()
    {
        // Each observer is unregistered from its cursor before that cursor's data is destroyed.
        if (m_cdFPStandard != null)
        {
            m_cdFPStandard.cursor.unregisterDataSetObserver(mFacingPlaceStandardLoadedObserver);
            mFacingPlaceStandardLoadedObserver = null;
            m_cdFPStandard.destroy();
            m_cdFPStandard = null;
        }

        if (m_cdFP != null)
        {
            m_cdFP.cursor.unregisterDataSetObserver(mFacingPlaceLoadedObserver);
            mFacingPlaceLoadedObserver = null;
            m_cdFP.destroy();
            m_cdFP = null;
        }

        if (m_cdFPType != null)
        {
            m_cdFPType.destroy();
            m_cdFPType = null;
        }
        mFilterChangeListener = null;
    }

    public void setUiCallbackListener(UICallbackListener uiCallbackListener)
    {
        m_uiEventCallback = uiCallbackListener;
    }

    /**
     * Init and build cascade for filters
     */
    private void initFilters()
    {
        // Init filter of place type
        initPlaceTypeFilter();
        // Init filter of place
        initPlaceFilter();
        // Init spinner pages to switch fragments
        initPagesSpinner();
        // Init filter of place standard
        initPlaceStandardFilter();
        // Init UPL spinner
        initUPLFilter();
        // Init products spinner
        initProductsFilter();
        // Init pos spinner
        initPosFilter();
    }

    /**
     * Init place type spinner filter
     */
    private void initPlaceTypeFilter()
    {
        // refresh cursor on selection from initFilters
        m_cdFPType = mCursorFactory.createCursorData(1);
        // The adapter is bound to the cursor first, then the cursor is loaded synchronously, so
        // position 0 exists when it is selected.
        SpinnerSimpleHighlightedCursorAdapter adapter = mAdapterFactory.createAdapter(mSpinnerFilterPlaceType);
        mSpinnerFilterPlaceType.setAdapter(adapter);
        adapter.setCursor(m_cdFPType.cursor);
        m_cdFPType.refreshCursorSynchronously();
        mSpinnerFilterPlaceType.setSelectedItemPosition(0);
    }

    /**
     * Init place filter
     */
    private void initPlaceFilter()
    {
        // On re-initialisation the observer is removed from the old cursor so it does not stay
        // attached to it.
        if (m_cdFP != null)
            m_cdFP.cursor.unregisterDataSetObserver(mFacingPlaceLoadedObserver);
        // The place cursor is not loaded here; refreshFacingPlaceFilter loads it once a place type
        // is known.
        m_cdFP = mCursorFactory.createCursorData(0);
        // init place adapter
        SpinnerSimpleHighlightedCursorAdapter adapter = mAdapterFactory.createAdapter(mSpinnerFilterPlace);
        mSpinnerFilterPlace.setAdapter(adapter);
        // The observer is registered before the adapter takes the cursor, so every later reload
        // reaches mFacingPlaceLoadedObserver.
        m_cdFP.cursor.registerDataSetObserver(mFacingPlaceLoadedObserver);
        adapter.setCursor(m_cdFP.cursor);
    }

    /**
     * Init place standard spinner filter
     */
    private void initPlaceStandardFilter()
    {
        // Same re-initialisation guard as initPlaceFilter, for the standard observer.
        if (m_cdFPStandard != null)
            m_cdFPStandard.cursor.unregisterDataSetObserver(mFacingPlaceStandardLoadedObserver);
        // Like the place cursor, this one is loaded only by refreshFacingStandardFilter, once a
        // place is known.
        m_cdFPStandard = mCursorFactory.createCursorData(2);
        SpinnerSimpleHighlightedCursorAdapter adapter = mAdapterFactory.createAdapter(mSpinnerFilterPlaceStandard);
        mSpinnerFilterPlaceStandard.setAdapter(adapter);
        m_cdFPStandard.cursor.registerDataSetObserver(mFacingPlaceStandardLoadedObserver);
        adapter.setCursor(m_cdFPStandard.cursor);
    }

    /**
     * Init UPL filter
     */
    private void initUPLFilter()
    {
        mUplFilterOn = SalesWorksApplication.getContext().getResources().getDrawable(R.drawable.ic_pspio_filter_on);
        mUplFilterOff = SalesWorksApplication.getContext().getResources().getDrawable(R.drawable.ic_pspio_filter_off);
        // Disabled until refreshUPLFilter finds an object type that supports UPL filtering.
        m_tvFilterUPL.setEnabled(false);
        // The drawables are loaded above because updateFilterUI applies one of them.
        updateFilterUI();
    }

    private void initProductsFilter()
    {
        // Hidden until refreshProductFilter shows it for the Products target type.
        mSpinnerFilterProducts.setWithConcurrent(true);
        mSpinnerFilterProducts.setSelectedItemPosition(0);
        mSpinnerFilterProducts.setVisibility(View.GONE);
    }

    private void initPosFilter()
    {
        // Hidden until refreshPosFilter shows it for the Pos target type.
        mSpinnerFilterPos.setSelectedItemPosition(0);
        mSpinnerFilterPos.setVisibility(View.GONE);
    }

    public void cleanFilters()
    {
        // Clears the stored UPL filter for the outlet; the reload requested at the end calls
        // refreshUPLFilter(false), which initialises it again.
        refreshUPLFilter(true);
        mSpinnerFilterProducts.setSelectedItemPosition(0);
        // The state copies the reset selections so it matches the widgets.
        mGeneralFilterState.setProductInfo(mSpinnerFilterProducts.getSelectedInfo());
        mSpinnerFilterPos.setSelectedItemPosition(0);
        mGeneralFilterState.setPosInfo(mSpinnerFilterPos.getSelectedInfo());
        // On pages that support EU filtering this drops the stored entries and installs a fresh
        // dialog listener.
        refreshEUFilter();
        // true makes notifyListenerChanged run refreshFilters before the listener hears about the
        // change.
        notifyListenerChanged(true);
    }

    private void refreshFilters()
    {
        refreshUPLFilter();
        refreshProductFilter();
        refreshPosFilter();
        refreshEUFilter();
    }

    private void refreshUPLFilter()
    {
        refreshUPLFilter(false);
    }

    private void refreshUPLFilter(boolean cleanFilter)
    {
        // -1 marks an object type without UPL filtering.
        int objectType = mGeneralFilterState.getObjectType().getUPLFilterObjectType();
        if (objectType == -1)
        {
            m_tvFilterUPL.setEnabled(false);
            updateFilterUI();
        }
        else
        {
            m_tvFilterUPL.setEnabled(true);
            // Cleaning clears the outlet's filter for this object type, while initialising sets it
            // up for the merchandising transaction.
            if (cleanFilter)
                DbUplFiltering.cleanUplFilter(mOutletId, objectType, eTransactions.eMerchandising);
            else
                DbUplFiltering.initUplFilter(mOutletId, objectType, eTransactions.eMerchandising);
            updateFilterUI();
        }
    }

    private void refreshProductFilter()
    {
        // The product spinner is shown only on the Products page and can be changed only while the
        // object type is Products.
        mSpinnerFilterProducts.setVisibility(mGeneralFilterState.getTargetType() == TargetType.Products ? View.VISIBLE : View.GONE);
        mSpinnerFilterProducts.setEnabled(mGeneralFilterState.getObjectType() == ObjectType.Products);
    }

    private void refreshPosFilter()
    {
        // The same rule as for products, applied to the Pos page and object type.
        mSpinnerFilterPos.setVisibility(mGeneralFilterState.getTargetType() == TargetType.Pos ? View.VISIBLE : View.GONE);
        mSpinnerFilterPos.setEnabled(mGeneralFilterState.getObjectType() == ObjectType.Pos);
    }

    private void refreshEUFilter()
    {

        // General and Unknown pages have no EU filter, so the view is disabled and any existing
        // entries are left untouched.
        if (mGeneralFilterState.getTargetType() == TargetType.General || mGeneralFilterState.getTargetType() == TargetType.Unknown)
        {
            mEUFilter.setEnabled(false);
        }
        else
        {
            // Entries are cleared on each refresh so that an evaluation filter chosen earlier does
            // not carry over to a new page, place or standard.
            mGeneralFilterState.setEUFilterEntries(null);
            mEUFilter.setEnabled(true);
            // Each refresh replaces the listener with one whose dialog is still null, so the next
            // click builds a dialog for the current target type, place and standard.
            mEUFilter.setOnClickListener(new View.OnClickListener()
            {

                EUFilterDialog dialog;

                @Override
                public void onClick(View v)
                {
                    // The dialog is built on the first click and then reused; the target type,
                    // place and standard passed here are read only at that moment.
                    if (dialog == null)
                    {
                        dialog = new EUFilterDialog(v.getContext(),
                                mGeneralFilterState.getTargetType(),
                                mGeneralFilterState.getFacingPlace().getId(),
                                mGeneralFilterState.getFacingPlaceStandard(),
                                new OnDataChangeListener()
                                {
                                    @Override
                                    public void onDataChange(Object who, Object what)
                                    {
                                        // Stores the chosen entries, updates the icons and
                                        // notifies without a reload, because a reload would clear
                                        // these entries through refreshEUFilter.
                                        mGeneralFilterState.setEUFilterEntries((List<EUObjectEvaluationsListEntry>) what);
                                        updateFilterUI();
                                        notifyListenerChanged(false);
                                    }
                                });
                    }
                    dialog.show();
                }
            });
        }
    }

    /**
     * Init pages spinner
     */
    private void initPagesSpinner()
    {
        // Disabled until the standard listener enables it after a standard is chosen.
        mSpinnerPageWhereIam.setEnabled(false);
        SpinnerWidgetAdapter adapter = mAdapterFactory.createSpinnerTargetTypeAdapter(mSpinnerPageWhereIam);

        // Wraps the target-type adapter so pages outside mEnabledPageList are greyed out and
        // cannot be chosen.
        mSpinnerPageWhereIam.setAdapter(new SpinnerWidgetAdapter(adapter)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);
                // The enabled state is applied to the row view so unavailable pages also look
                // disabled.
                v.setEnabled(isEnabled(position));
                return v;
            }

            @Override
            public boolean isEnabled(int position)
            {
                // A null list, as before any standard is chosen, disables every page. A list
                // holding only Products enables only the row at position Products.getId().
                return mEnabledPageList == null ? false : mEnabledPageList.contains(TargetType.fromId(position));
            }
        });
        // Position 0 is selected while the spinner is disabled and has no listener attached.
        mSpinnerPageWhereIam.setSelectedItemPosition(0);
    }

    /**
     * Set listeners for all spinners
     */
    private void initListeners()
    {
        mSpinnerFilterPlaceType.setOnDataChangeListener(new OnDataChangeListener()
        {
            @Override
            public void onDataChange(Object who, Object what)
            {
                // event comes from PlaceType spinner
                String spinnerId = (String) ((SpinnerSimpleHighlightedCursorAdapter.HighlightedSpinnerSimpleEntry) what).getIdAsObj();
                // Choosing the type that is already selected does nothing.
                if (mGeneralFilterState.getFacingPlaceType() == null || !mGeneralFilterState.getFacingPlaceType().equals(spinnerId))
                {
                    mGeneralFilterState.setFacingPlaceType(spinnerId);
                    // A new type invalidates the chosen place and standard, and the page spinner
                    // stays disabled until a standard is chosen again.
                    mGeneralFilterState.setFacingPlace(null, null);
                    mGeneralFilterState.setFacingPlaceStandard(MerchandisingFilterState.EMPTY_STANDARD);
                    mSpinnerPageWhereIam.setEnabled(false);
                    // enforcement if needed
                    if (ENFORCEMENT_POPULATING)
                    {
                        // The chosen id is written back so the type level counts as matched on the
                        // next enforcement step.
                        mReqiuredParams.FPType_Id = spinnerId;
                    }
                    else
                    {
                        notifyListenerChanged(true);
                    }
                    cleanFilters();
                    // Reloading the place cursor lets its observer continue an enforcement run;
                    // the standard cursor is then reloaded for the cleared place.
                    refreshFacingPlaceFilter();
                    refreshFacingStandardFilter();
                }
            }
        });

        mSpinnerFilterPlace.setOnDataChangeListener(new OnDataChangeListener()
        {
            @Override
            public void onDataChange(Object who, Object what)
            {
                // event comes from Place spinner
                String spinnerId = (String) ((SpinnerSimpleHighlightedCursorAdapter.HighlightedSpinnerSimpleEntry) what).getIdAsObj();
                // The other value of a place entry is its place type id, which is stored together
                // with the place.
                String typetId = ((SpinnerSimpleHighlightedCursorAdapter.HighlightedSpinnerSimpleEntry) what).getOtherValue();

                if (mGeneralFilterState.getFacingPlace() == null || !mGeneralFilterState.getFacingPlace().equals(spinnerId))
                {
                    mGeneralFilterState.setFacingPlace(spinnerId, typetId);
                    // enforcement if needed
                    if (ENFORCEMENT_POPULATING && !mReqiuredParams.targetType.equals(TargetType.Unknown))
                    {
                        mReqiuredParams.FP_Id = spinnerId;
                        enforceFilterSwitch(mReqiuredParams, false);
                    }
                    else
                    {
                        ENFORCEMENT_POPULATING = false;
                    }
                    // Refresh filter of standards
                    cleanFilters();
                    // AUTO_INIT tells the standard observer to select the first standard once the
                    // reload below completes.
                    mGeneralFilterState.setFacingPlaceStandard(MerchandisingFilterState.EMPTY_STANDARD_AUTO_INIT);
                    refreshFacingStandardFilter();
                }
            }
        });

        mSpinnerFilterPlaceStandard.setOnDataChangeListener(new OnDataChangeListener()
        {
            @Override
            public void onDataChange(Object who, Object what)
            {
                // event comes from Place standard spinner
                if (what != null)
                {
                    // The entry id is narrowed to int because the state holds standards as int
                    // ids.
                    int spinnerId = (int) ((SpinnerSimpleHighlightedCursorAdapter.HighlightedSpinnerSimpleEntry) what).getId();

                    // Set the chosen standard to work with
                    if (mGeneralFilterState.getFacingPlaceStandard() != spinnerId || ENFORCEMENT_POPULATING)
                    {
                        mGeneralFilterState.setFacingPlaceStandard(spinnerId);
                        // Clearing the required params lets notifyListenerChanged re-enable the
                        // place spinners.
                        mReqiuredParams = null;
                        cleanFilters();
                    }
                    // cleanup filter for merch page spinner to be able to use it
                    // See refreshPagesAvalibility method
                    ENFORCEMENT_POPULATING = false;
                    refreshPagesAvalibility();
                    // The page spinner becomes usable once the allowed pages are known.
                    mSpinnerPageWhereIam.setEnabled(true);
                }
            }
        });

        mSpinnerPageWhereIam.setOnDataChangeListener(new OnDataChangeListener()
        {
            @Override
            public void onDataChange(Object who, Object what)
            {
                // The position is read from the widget rather than from what, and it equals the
                // TargetType id.
                int spinnerId = ((SpinnerWidget) who).getSelectedItemPosition();

                if (mGeneralFilterState.getTargetType().getId() != spinnerId)
                {
                    mGeneralFilterState.setTargetType(TargetType.fromId(spinnerId));
                    // refresh enforcement if needed
                    if (ENFORCEMENT_POPULATING)
                    {
                        // Records the chosen page so the next enforceFilterSwitch call sees the
                        // target level as matched and goes on to reload the standard.
                        mReqiuredParams.targetType = TargetType.fromId(spinnerId);
                        enforceFilterSwitch(mReqiuredParams, false);
                    }
                    cleanFilters();
                }
            }
        });


        mSpinnerFilterProducts.setOnDataChangeListener(new OnDataChangeListener()
        {
            @Override
            public void onDataChange(Object who, Object what)
            {
                // Product and POS changes notify without a reload, which would clear the EU
                // entries and reinitialise the UPL filter.
                mGeneralFilterState.setProductInfo(mSpinnerFilterProducts.getSelectedInfo());
                notifyListenerChanged(false);
                updateFilterUI();
            }
        });

        mSpinnerFilterPos.setOnDataChangeListener(new OnDataChangeListener()
        {
            @Override
            public void onDataChange(Object who, Object what)
            {
                mGeneralFilterState.setPosInfo(mSpinnerFilterPos.getSelectedInfo());
                notifyListenerChanged(false);
                updateFilterUI();
            }
        });

        // Sets the EU view's state for the initial target type now that the listeners are in
        // place.
        refreshEUFilter();
    }

    private void refreshFacingPlaceFilter()
    {
        ((MerchFPsSC) m_cdFP.command).setQueryParams(mGeneralFilterState.getFacingPlaceType());
        mSpinnerFilterPlace.setSelectedItemPosition(-1);
        m_cdFP.refreshCursorSynchronously();
    }

    private void refreshFacingStandardFilter()
    {
        ((MerchStandardsSC) m_cdFPStandard.command).setQueryParams(mGeneralFilterState.getFacingPlace().getId());
        mSpinnerFilterPlaceStandard.setSelectedItemPosition(-1);
        m_cdFPStandard.refreshCursorSynchronously();
    }

    private void refreshPagesAvalibility()
    {
        // Allowed pages depend on both the place and the chosen standard.
        mEnabledPageList = MerchStandartInfo.getEnabledPagesForFP(mGeneralFilterState.getFacingPlace().getId(), mGeneralFilterState.getFacingPlaceStandard());
        // The current page is kept when it is allowed or when the list is null or empty. If the
        // list holds Pos and Products and the current page is General, the first entry, Pos,
        // becomes the page.
        if (mEnabledPageList != null && mEnabledPageList.size() > 0 && !mEnabledPageList.contains(mGeneralFilterState.getTargetType()))
        {
            try
            {
                TargetType neededPage = mEnabledPageList.get(0);
                // The widget is moved by position and the state is set directly, so the page
                // listener's own change check has nothing left to do.
                mSpinnerPageWhereIam.setSelectedItemPosition(neededPage.getId());
                mGeneralFilterState.setTargetType(neededPage);
                cleanFilters();
            }
            catch (Exception e)
            {
                Log.v("Interesting", e.getMessage());
            }
        }
    }

    /**
     * isFilterReload true refreshes the UPL, product, POS and EU filters before the listener is
     * called.
     */
    private void notifyListenerChanged(boolean isFilterReload)
    {
        // if required params are set, leave the place filters as they are - disabled
        if (mReqiuredParams == null)
        {
            // While required params exist, the place spinners keep the enabled state that
            // enforceEnabling gave them.
            mSpinnerFilterPlace.setEnabled(true);
            mSpinnerFilterPlaceType.setEnabled(true);
        }
        if (isFilterReload)
        {
            refreshFilters();
        }
        if (mFilterChangeListener != null)
        {
            mFilterChangeListener.onFilterChange(mGeneralFilterState);
        }
    }

}
