/*
 * Binds a ListView to a cursor-backed adapter that lists merchandising evaluations for one outlet.
 * initListFragment stores the ListView and the adapter factory, then calls reInitListData, which
 * builds an adapter and a CursorData for the list state's target type, releases the previous
 * cursor data, applies filters, search text and sort, loads the cursor synchronously and attaches
 * fresh click listeners. onSearchText, onSortChanged and refreshData then change parameters on the
 * existing command and re-query in place, so they need reInitListData to have run first. onRestore
 * and dismissDialogs pass through to the listener holder made in initListeners.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.list;

import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.pure.merchandising.controller.list.MerchListAdapterFactory;
import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.SWE.pure.merchandising.general.ObjectType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEvaluationsBaseSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchStandartInfo;
import com.solroren.sw.SWE.pure.merchandising.view.components.MerchProducsEquipmentCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.experimental.adapters.CursorAdapterAbs;

/**
 * Keeps together Holder, Cursors and adapters. Perform sorts, rebounds and init each of them.
 */
public class MerchandisingListHolderNew {

    /**
     * Passed to the adapter factory on every reInitListData, so each adapter is built for this
     * outlet.
     */
    private final long mOutletUId;
    /**
     * Kept for the holder's lifetime and used both to create cursor data and, in refreshData, to
     * push new filter values into the current one.
     */
    private final MerchListCursorDataFactoryNew mCursorDataFactory = new MerchListCursorDataFactoryNew();
    private ListView mList;
    private MerchListAdapterFactory mAdapterFactory;
    /**
     * Null until the first reInitListData and replaced on each later call; its command is cast to
     * MerchEvaluationsBaseSC throughout, so the factory has to return cursor data whose command is
     * of that type.
     */
    private CursorData mListCursorData;
    private ListenersHolderNew mListenerHolder;

    public MerchandisingListHolderNew(long outletId) {
        mOutletUId = outletId;
    }

    public long getOutletId(){
        return mOutletUId;
    }

    /**
     * Only the search text changes; filters and sort already on the command stay, and the cursor
     * is re-queried on the calling thread.
     */
    public void onSearchText(String s) {
        ((MerchEvaluationsBaseSC) mListCursorData.command).setSearchText(s);
        mListCursorData.refreshCursorSynchronously();
    }

    /**
     * The toolbar sort model is mapped to eSortType by fromNewSortToOld before it reaches the
     * command.
     */
    public void onSortChanged(SortHelper.SortModel o) {
        ((MerchEvaluationsBaseSC) mListCursorData.command).setSortParam(fromNewSortToOld(o));
        mListCursorData.refreshCursorSynchronously();
    }

    /**
     * The new adapter is created before the old cursor data is released, so a failure in the
     * factory leaves the previous cursor in place.
     */
    public void reInitListData(final ListStateHolder listState) {
        //creating correct listAdapter for targetType
        final CursorAdapterAbs adapter = mAdapterFactory.createAdapter(TargetType.fromId(listState.mTargetType.getId()), mOutletUId);
        //set objectType for products & equipment
        if (listState.mTargetType.getId() == TargetType.Pos.getId() || listState.mTargetType.getId() == TargetType.Products.getId())
            ((MerchProducsEquipmentCursorAdapter) adapter).setObjectType(ObjectType.fromId(listState.getObjectType().getId()));
        //set StandardInfo to adapter
        adapter.setParam(MerchStandartInfo.getPlannedEvaluationShowMode(listState.mFPStandard));
        // the previous cursor data is released before it is replaced
        if (mListCursorData != null) {
            // The cursor is closed on its own before destroy is called on the cursor data.
            if (mListCursorData.cursor != null)
                mListCursorData.cursor.close();
            mListCursorData.destroy();
        }
        // creating correct cursor data
        mListCursorData = mCursorDataFactory.createCursorData(TargetType.fromId(listState.mTargetType.getId()));
        // Only the new cursor data is registered for requery events; the old one was destroyed
        // above.
        mListCursorData.registerRequeryEvent();
        // Filter values are set first, then search text and sort, all before the first query, so
        // the initial cursor already reflects the full list state.
        mCursorDataFactory.setParams(mListCursorData, listState);
        ((MerchEvaluationsBaseSC) mListCursorData.command).setSearchText(listState.mSearchText);
        ((MerchEvaluationsBaseSC) mListCursorData.command).setSortParam(fromNewSortToOld(listState.mSortModel));
        // The cursor must be loaded here, because the adapter reads mListCursorData.cursor right
        // after.
        mListCursorData.initCursorSynchronously();
        // setting cursor to adapter
        adapter.setCursor(mListCursorData.cursor);
        // mList is null until initListFragment has run, so calling reInitListData directly before
        // that throws a NullPointerException.
        adapter.setContext(mList.getContext());
        //setting adapter to list
        mList.setAdapter(adapter);
        // A new listener holder is made on every reinitialisation, replacing the one used by
        // onRestore and dismissDialogs.
        initListeners(listState);
    }

    /**
     * The parameter shadows the field; the assignment below is what makes the ListView available
     * to the other methods.
     */
    public void initListFragment(ListView mList, ListStateHolder filterRef) {
        this.mList = mList;
        mAdapterFactory = new MerchListAdapterFactory();
        reInitListData(filterRef);
    }

    /**
     * Builds the click and long-click listeners from the current list state, so they see the
     * filter the list was built with.
     */
    public void initListeners(final ListStateHolder filterRef) {
        //creating and setting click/long click listeners
        mListenerHolder = new ListenersHolderNew(filterRef);
        mList.setOnItemClickListener(mListenerHolder.getClickListener());
        mList.setOnItemLongClickListener(mListenerHolder.getLongClickListener());
    }

    /**
     * Needs initListeners to have run, otherwise mListenerHolder is null.
     */
    public void onRestore() {
        mListenerHolder.restoreActiveItem(mList);
    }

    public void dismissDialogs(FragmentManager frgMan) {
        mListenerHolder.dismissDialogs(frgMan);
    }

    /**
     * Unlike reInitListData, this keeps the current adapter and cursor data and does not set
     * search text or sort; the cast for Pos and Products assumes the adapter already on the list
     * was built for one of those targets.
     */
    public void refreshData(ListStateHolder newFilter) {
        //refresh cursor data with new values
        if (newFilter.mTargetType.getId() == TargetType.Pos.getId() || newFilter.mTargetType.getId() == TargetType.Products.getId())
            ((MerchProducsEquipmentCursorAdapter) mList.getAdapter()).setObjectType(ObjectType.fromId(newFilter.getObjectType().getId()));
        ((CursorAdapterAbs) mList.getAdapter()).setParam(MerchStandartInfo.getPlannedEvaluationShowMode(newFilter.mFPStandard));
        mCursorDataFactory.setParams(mListCursorData, newFilter);
        mListCursorData.refreshCursorSynchronously();
    }

    /**
     * Maps sort ids: 1001 gives eAsc, 1002 gives eDesc, and any other id, for example 1000, gives
     * eOff; a null model throws a NullPointerException.
     */
    private eSortType fromNewSortToOld(SortHelper.SortModel value) {
        eSortType sort;
        switch (value.mId) {
            case 1001:
                sort = eSortType.eAsc;
                break;
            case 1002:
                sort = eSortType.eDesc;
                break;
            default:
                sort = eSortType.eOff;
        }
        return sort;
    }
}
