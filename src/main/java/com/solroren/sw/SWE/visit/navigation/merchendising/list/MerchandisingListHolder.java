/*
 * Ties a merchandising ListView to its cursor data, adapter and click listeners for one outlet and
 * list state. initListFragment must come first, since it stores the ListView that reInitListData
 * and every later call use. reInitListData destroys the old cursor data, builds cursor data and an
 * adapter for the target type, applies filter, search and sort from a ListStateHolder, and
 * installs a new ListenersHolder. refreshData reruns the query synchronously, notifies the
 * enforcement listener and passes the rows to the adapter. Taps reported by the adapters' row
 * widgets are forwarded into the same listeners the ListView uses.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.list;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchGeneralCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchProducsEquipmentCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.enforcement.OnEnforcementChangeListener;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsBaseSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsGeneralSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsObjectSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.general.adapters.CursorAdapterAbs;

public class MerchandisingListHolder implements MerchGeneralCursorAdapter.OnGeneralEvaluationClickListener
        , MerchProducsEquipmentCursorAdapter.OnEvaluationClickListeners
{
    /**
     * Null until reInitListData runs, so onSearchText, onSortChanged, refreshData and
     * getSqlCommand all need that call first.
     */
    private MerchEvaluationsBaseSC mListCursorData;
    private CursorAdapterAbs       mAdapter;
    private ListStateHolder        mListStateHolder;
    private ListView               mList;
    private MerchEvaluationsBaseSC.OnChangeListener mChangeListener;
    private OnAnswerChosenListener mOnAnswerChosenListener;
    private OnEnforcementChangeListener mEnforcementChangeListener;

    private ListenersHolder mListenerHolder;

    private final long      mOutletUId;

    public MerchandisingListHolder(long outletUid, ListStateHolder listStateHolder
            , OnEnforcementChangeListener onEnforcementChangeListener){
        // Both default callbacks refresh with the ListStateHolder given to this constructor, not
        // the one later passed to reInitListData.
        mChangeListener        = () -> {
            refreshData(mListStateHolder);
        };
        mOnAnswerChosenListener = () -> {refreshData(mListStateHolder);};

        mOutletUId              = outletUid;
        mListStateHolder        = listStateHolder;
        mEnforcementChangeListener = onEnforcementChangeListener;
    }

    public long getOutletId(){
        return mOutletUId;
    }

    public void onSearchText(String searchText){
        mListCursorData.setSearchText(searchText);
        mListCursorData.refreshDataSynchronously();
    }

    public void onSortChanged(SortHelper.SortModel sortParam){
        mListCursorData.setSortParam(fromNewSortToOld(sortParam));
        mListCursorData.refreshDataSynchronously();
    }

    /**
     * Takes effect at the next reInitListData, which creates the adapter with it.
     */
    public void setChangeListener(MerchEvaluationsBaseSC.OnChangeListener onChangeListener){
        mChangeListener = onChangeListener;
    }

    /**
     * Chooses the adapter by the runtime class of cursorData rather than by type. Only the general
     * adapter gets changeListener, only the object adapter gets type and outletUid, and any other
     * cursor data yields null.
     */
    private static CursorAdapterAbs createAdapter(TargetType type
        , long outletUid
        , MerchGeneralCursorAdapter.OnGeneralEvaluationClickListener onGeneralEvaluationClickListener
        , MerchProducsEquipmentCursorAdapter.OnEvaluationClickListeners onEvaluationClickListener
        , MerchEvaluationsBaseSC.OnChangeListener changeListener
        , MerchEvaluationsBaseSC cursorData
        , Context context){
        if (cursorData instanceof MerchEvaluationsGeneralSC){
            return new MerchGeneralCursorAdapter(onGeneralEvaluationClickListener, changeListener, ((MerchEvaluationsGeneralSC) cursorData).getData(), context);
        }
        else if(cursorData instanceof MerchEvaluationsObjectSC){
            return new MerchProducsEquipmentCursorAdapter(type, outletUid, onEvaluationClickListener,((MerchEvaluationsObjectSC) cursorData).getData(), context);
        }
        else
            return null;
    }

    /**
     * General maps to general cursor data, Pos and Products map to object cursor data, and any
     * other type yields null. The initial query params set here are replaced by
     * setQueryParams(newParams) in reInitListData.
     */
    private static MerchEvaluationsBaseSC createCursorData(TargetType aType){
        MerchEvaluationsBaseSC cursorData = null;
        switch (aType) {
            case General:
                cursorData = new MerchEvaluationsGeneralSC();
                cursorData.setQueryParams(aType, "", -1 , null);
                break;
            case Pos:
            case Products:
                cursorData = new MerchEvaluationsObjectSC();
                cursorData.setQueryParams(aType, "", -1 , null);
                break;
        }
        return cursorData;
    }

    public void reInitListData(ListStateHolder newParams){
        initListeners(newParams, mOnAnswerChosenListener);

        // The previous cursor data is destroyed before being replaced; on the first call there is
        // none.
        if(mListCursorData != null)
            mListCursorData.destroy();

        mListCursorData = createCursorData(newParams.mTargetType);

        // Created on every call, for the new cursor data, its target type and the current change
        // listener, and set on the list, which may be a new ListView passed to initListFragment.
        mAdapter = createAdapter(newParams.mTargetType, mOutletUId,this,this, mChangeListener, mListCursorData, mList.getContext());
        mAdapter.setParam(MerchStandartInfo.getPlannedEvaluationShowMode(newParams.mFPStandard));
        mList.setAdapter(mAdapter);

        if(mAdapter instanceof MerchProducsEquipmentCursorAdapter)
            ((MerchProducsEquipmentCursorAdapter)mAdapter).setObjectType(newParams.getObjectType());

        // Registers for requery events before applying the new state. Requeries report to
        // mChangeListener, which by default refreshes with the constructor's ListStateHolder.
        mListCursorData.registerRequeryEvent();
        mListCursorData.setQueryParams(newParams);
        mListCursorData.setSearchText(newParams.mSearchText);
        mListCursorData.setSortParam(fromNewSortToOld(newParams.mSortModel));
        mListCursorData.setOnRequeryListener(mChangeListener);
        mAdapter.setContext(mList.getContext());
        // Builds a second ListenersHolder from the same params, replacing the one from the start
        // of this method, so the list keeps only the newer listeners.
        initListeners(newParams, mOnAnswerChosenListener);
    }

    public void initListFragment(ListView listView, ListStateHolder newParams){
        mList = listView;
        reInitListData(newParams);
    }

    /**
     * Each call makes a new ListenersHolder, so a dialog held in mDialog by the old holder can no
     * longer be reached through dismissDialogs.
     */
    private void initListeners(ListStateHolder newParams, OnAnswerChosenListener onAnswerChosenListener){
        mListenerHolder = new ListenersHolder(newParams, onAnswerChosenListener);
        mList.setOnItemClickListener(mListenerHolder.getClickListener());
        mList.setOnItemLongClickListener(mListenerHolder.getLongClickListener());
    }

    public void onRestore(){
        mListenerHolder.restoreActiveItem(mList);
    }

    public void dismissDialogs(FragmentManager fragmentManager){
        mListenerHolder.dismissDialogs(fragmentManager);
    }

    /**
     * The adapter's object type and show mode are set and the query is reloaded before setItems
     * hands the adapter the new data. The enforcement listener is told in between, once the reload
     * has finished.
     */
    public void refreshData(ListStateHolder newParams){
        if(mAdapter instanceof MerchProducsEquipmentCursorAdapter)
            ((MerchProducsEquipmentCursorAdapter)mAdapter).setObjectType(newParams.getObjectType());
        mAdapter.setParam(MerchStandartInfo.getPlannedEvaluationShowMode(newParams.mFPStandard));
        mListCursorData.setQueryParams(newParams);
        mListCursorData.setSearchText(newParams.mSearchText);
        mListCursorData.setSortParam(fromNewSortToOld(newParams.mSortModel));
        mListCursorData.refreshDataSynchronously();

        if(mEnforcementChangeListener != null)
            mEnforcementChangeListener.onEnforcementChange(this);

        mAdapter.setItems(mListCursorData.getData());
    }

    /**
     * Maps the sort model id: 1001 gives eAsc, 1002 gives eDesc, and any other id, for example 0,
     * gives eOff.
     */
    private eSortType fromNewSortToOld(SortHelper.SortModel sortParam){
        int id = sortParam.mId;
        eSortType sortType = eSortType.eOff;
        if(id == 1001){
            sortType = eSortType.eAsc;
        }else if(id == 1002){
            sortType = eSortType.eDesc;
        }
        return sortType;
    }

    @Override
    public void onGeneralEvaluationClick(int position) {
        // The row view is built fresh from the adapter to fit the listener signature; the general
        // listeners use it only for its context.
        View view = mList.getAdapter().getView(position, null, null);
        mListenerHolder.getClickListener().onItemClick(mList
                , view, position
                , mList.getAdapter().getItemId(position));
    }

    @Override
    public void onGeneralEvaluationLongClick(int position) {
        View view = mList.getAdapter().getView(position, null, null);
        mListenerHolder.getLongClickListener().onItemLongClick(mList
                , view, position
                , mList.getAdapter().getItemId(position));
    }

    @Override
    public void onPosProdEvaluationClick(int position, int evaluationPosition) {
        // The evaluation index must be stored before the click is replayed, because the
        // Pos/Products click listener opens a dialog only when that index isn't -1. The listener
        // reads it from the ListStateHolder it was built with, which is the one given to
        // reInitListData.
        mListStateHolder.mClickActiveItemPos = position;
        mListStateHolder.mClickActiveEvaluationItemPos = evaluationPosition;
        View view = mList.getAdapter().getView(position, null, null);
        mListenerHolder.getClickListener().onItemClick(mList
                , view
                , position
                , mList.getAdapter().getItemId(position));
    }

    @Override
    public void onPosProdEvaluationLongClick(int position, int evaluationPosition) {
        // Stores the row and evaluation index as well, although the Pos/Products long-click
        // listener uses only the row position.
        mListStateHolder.mLongClickActiveItemPos = position;
        mListStateHolder.mClickActiveEvaluationItemPos = evaluationPosition;
        View view = mList.getAdapter().getView(position, null, null);
        mListenerHolder.getLongClickListener().onItemLongClick(mList
                , view, position
                , mList.getAdapter().getItemId(position));
    }

    /**
     * Adapter callback; reloads using the ListStateHolder given to the constructor.
     */
    @Override
    public void refreshData() {
        refreshData(mListStateHolder);
    }

    public String getSqlCommand(){
        return mListCursorData.getSqlCommand();
    }

    /**
     * Passed into evaluation dialogs and menus; this holder's own instance calls refreshData with
     * its ListStateHolder.
     */
    public interface OnAnswerChosenListener{
        void updateListData();
    }
}
