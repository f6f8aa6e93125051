/*
 * Owns the merchandising list's fragment, adapter and query data and keeps them in step with the
 * filter state. initListFragment must run first, because it finds the fragment and creates the
 * adapter factory that reinitListData needs. reinitListData rebuilds the adapter, the cursor data
 * and the click listeners for a filter. refreshData keeps all three and only updates parameters
 * and requeries. The last search text and sort type are kept across rebuilds, so each new query
 * starts with the user's previous choices.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.list;

import android.support.v4.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.pure.merchandising.controller.ListenersHolder;
import com.solroren.sw.SWE.pure.merchandising.controller.enforcement.RequiredStandartParams;
import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnSearchTextListener;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnSortChangeListener;
import com.solroren.sw.SWE.pure.merchandising.model.MerchandisingFilterState;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEvaluationsBaseSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchStandartInfo;
import com.solroren.sw.SWE.pure.merchandising.view.MerchandisingListFragment;
import com.solroren.sw.SWE.pure.merchandising.view.components.MerchProducsEquipmentCursorAdapter;
import com.solroren.sw.experimental.adapters.CursorAdapterAbs;

// doing everything what should be done from parent
public class MerchandisingListHolder implements OnSortChangeListener, OnSearchTextListener {
    /**
     * Current query and cursor, replaced on every reinitListData and released before being
     * replaced.
     */
    private CursorData mListCursorData;
    private MerchListAdapterFactory mAdapterFactory;
    private MerchandisingListFragment mList;
    private ListenersHolder mListenerHolder;
    private MerchListCursorDataFactory mCursorDataFactory;

    private final long mOutletUId;

    /**
     * Reapplied to every newly built command, so a filter change does not drop an active search.
     */
    private String mPrevSearchString = "";

    /**
     * Starts as eOff, so the first query is unsorted until onSortChanged runs.
     */
    private eSortType mPrevSortType = eSortType.eOff;

    public MerchandisingListHolder(long outletUId) {
        mCursorDataFactory = new MerchListCursorDataFactory();
        mOutletUId = outletUId;
    }

    /**
     * Saves the text for later rebuilds, then updates the live command and requeries. It needs
     * reinitListData to have run first, since mListCursorData is null until then.
     */
    @Override
    public void onSearchText(String text) {
        mPrevSearchString = text;
        ((MerchEvaluationsBaseSC)mListCursorData.command).setSearchText(text);
        mListCursorData.refreshCursorAsynchronously();
    }

    @Override
    public void onSortChanged(final int columnId, final eSortType sortType) {
        mPrevSortType = sortType;
        ((MerchEvaluationsBaseSC)mListCursorData.command).setSortParam(sortType);
        mListCursorData.refreshCursorAsynchronously();
    }

    
    /**
     * Call only after initListFragment, because mAdapterFactory and mList are assigned there.
     */
    public void reinitListData(MerchandisingFilterState filterRef,
                               RequiredStandartParams.Enforcement enforcementParams){
        // the adapter and cursor data are created anew every time

        CursorAdapterAbs adapter = mAdapterFactory.createAdapter(filterRef.getTargetType(), mOutletUId);
        // Only the products/POS adapter class has setObjectType, and the cast relies on the
        // factory returning that class for these two types.
        if(filterRef.getTargetType().equals(TargetType.Pos) ||
                filterRef.getTargetType().equals(TargetType.Products))
            ((MerchProducsEquipmentCursorAdapter)adapter).setObjectType(filterRef.getObjectType());
        // The filter's facing-place standard decides the adapter's show mode for planned
        // evaluations.
        adapter.setParam(MerchStandartInfo.getPlannedEvaluationShowMode(filterRef.getFacingPlaceStandard()));

        // the previous cursor data is released before it is replaced
        if (mListCursorData != null) {
            if (mListCursorData.cursor != null)
                mListCursorData.cursor.close();
            mListCursorData.destroy();
        }

        mListCursorData = mCursorDataFactory.createCursorData(filterRef.getTargetType());
        // register about requery message
        mListCursorData.registerRequeryEvent();

        // set params
        mCursorDataFactory.setParams(mListCursorData, filterRef);

        // set previously called search and sort params
        ((MerchEvaluationsBaseSC) mListCursorData.command).setSearchText(mPrevSearchString);
        ((MerchEvaluationsBaseSC) mListCursorData.command).setSortParam(mPrevSortType);

        // call requery
        mListCursorData.initCursorAsynchronously();

        // set cursor to adapter
        adapter.setCursor(mListCursorData.cursor);

        // set new adapter
        mList.setListAdapter(adapter);
        // init listeners
        initListeners(filterRef);

        // apply enforcement
        enforce(enforcementParams);
    }


    /**
     * Turns item clicks off while the required photo's start flag is set and back on when it is
     * clear. It does nothing when no parameters are given, as on the first build, or before any
     * listeners exist.
     */
    public void enforce(RequiredStandartParams.Enforcement enforcementParams) {
        if(enforcementParams != null && mListenerHolder != null){
            mListenerHolder.setClickingEnabled(!enforcementParams.mRequiredPhotoInfo.mStartRequired);
        }
    }


    public void initListFragment(FragmentActivity parentFragment, MerchandisingFilterState filterRef) {
        mList = (MerchandisingListFragment) parentFragment.getSupportFragmentManager().
                findFragmentById(R.id.merchandising_list_fragment);

        mAdapterFactory = new MerchListAdapterFactory();
        reinitListData(filterRef, null);
    }

    /**
     * A new ListenersHolder is made on each call, so enforce always acts on the listeners for the
     * latest filter.
     */
    public void initListeners(MerchandisingFilterState filterRef){
        mListenerHolder = new ListenersHolder(filterRef.getTargetType(), filterRef);
        mList.setOnItemClickListener(mListenerHolder.getClickListener());
        mList.setOnItemLongClickListener(mListenerHolder.getLongClickListener());
    }

    /**
     * Unlike reinitListData, this keeps the adapter, cursor data and listeners. The new filter
     * must have the target type the cursor data was built with, since setParams casts the existing
     * command to that type's class.
     */
    public void refreshData(MerchandisingFilterState newFilter) {
        if(newFilter.getTargetType().equals(TargetType.Pos) ||
                newFilter.getTargetType().equals(TargetType.Products))
            ((MerchProducsEquipmentCursorAdapter)mList.getListAdapter())
                    .setObjectType(newFilter.getObjectType());
        mList.getListAdapter().setParam
                (MerchStandartInfo.getPlannedEvaluationShowMode(newFilter.getFacingPlaceStandard()));

        mCursorDataFactory.setParams(mListCursorData, newFilter);
        mListCursorData.refreshCursorAsynchronously();
    }

    /**
     * Requeries with the current parameters, search and sort unchanged.
     */
    public void refreshData() {
        mListCursorData.refreshCursorAsynchronously();
    }

    public void requestListFocus() {
        mList.requestFocus();
    }
}
