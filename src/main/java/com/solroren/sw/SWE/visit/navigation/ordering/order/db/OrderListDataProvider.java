/*
 * Feeds a paged order product list to a fragment. A loader fetches rows from DbOrdering in blocks
 * around an anchor row id, and the provider maps list positions onto those blocks. refresh sets
 * the anchor and mode on the loader; the background run builds a fresh OrderListDataSet, and
 * onLoadFinished swaps it in and notifies the listener. While the list is read, getItem starts an
 * upper or lower load when a position nears the edge of the outermost block, and the loader builds
 * the next set from the current one plus the new block. initLoader must run first, since refresh
 * and block loading go through the loader it stores.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.content.Context;
import android.database.SQLException;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductListModel;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;
import com.solroren.sw.logback.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class OrderListDataProvider
{

    private final static boolean DEBUG = false;

    /**
     * Nominal rows per block; the lower and upper modes treat a shorter page as reaching the
     * bottom or top of the list.
     */
    public static final int BLOCK_SIZE = 200;
    /**
     * Load modes are passed to DbOrdering.getOrderProductList and held as a byte in the loader;
     * NONE makes loadInBackground return null, so nothing is delivered until refresh picks a mode.
     */
    public static final int LOAD_MODE_NONE = -2;
    public static final int LOAD_MODE_BIG = 2;
    public static final int LOAD_MODE_LOWER = 1;
    public static final int LOAD_MODE_MAIN = 0;
    public static final int LOAD_MODE_UPPER = -1;
    /**
     * SINGLE is used for the one-row query in loadMainBlock; MAIN_DELAYED waits before running the
     * main query.
     */
    public static final int LOAD_MODE_SINGLE = 3;
    public static final int LOAD_MODE_MAIN_DELAYED = 4;

    /**
     * Half-second and five-second waits; the delayed main load in loadInBackground sleeps for the
     * same totals in 50 ms steps.
     */
    public static final int BLOCK_LOAD_DELAY_SHORT = 500;
    public static final int BLOCK_LOAD_DELAY = 5000;

    private final int mLoaderId;
    private final Fragment mHostFragment;
    private final long mOutletId;
    /**
     * Updated by each refresh and read by onCreateLoader when the loader is first made.
     */
    private long mOrderNo;

    private final OrderListFilters mFilterState;
    private final boolean mIsDistributionOrdering;
    private final Long mBaseOrderNo;

    /**
     * May be null; loads still run but nobody is told of them.
     */
    private OnDataSetEventsListener mDSEventsListener;
    private OrderListLoader mLoader;
    /**
     * The set currently shown; each finished load replaces it whole.
     */
    private OrderListDataSet mDataSet;

    private final LoaderManager.LoaderCallbacks mCallBackHandler = new LoaderManager.LoaderCallbacks<OrderListDataSet>()
    {

        @Override
        public Loader<OrderListDataSet> onCreateLoader(int id, Bundle args)
        {
            // Uses the host activity as the loader context and the provider's values at the moment
            // the loader is created.
            return new OrderListLoader(mHostFragment.getActivity(), mOutletId, mOrderNo, mFilterState, mIsDistributionOrdering, mBaseOrderNo);
        }

        @Override
        public void onLoadFinished(Loader<OrderListDataSet> loader, OrderListDataSet newDataSet)
        {
            // A result from a cancelled run, or the null a LOAD_MODE_NONE run returns, leaves the
            // shown set in place.
            if (((OrderListLoader) loader).isCancelled() || newDataSet == null)
                return;

            mDataSet = newDataSet;

            if (mDSEventsListener != null)
            {
                // mIsOk is false when the filtered query threw and was rerun without the custom
                // and favorites filters.
                if (!mDataSet.mIsOk)
                {
                    mDSEventsListener.onFilterExpressionError();
                }

                mDSEventsListener.onDataSetChanged(mDataSet.mNewPosition, mDataSet.mFirstVisibleItemOffset);
                // Cleared after notifying so that a later redelivery of this same cached set from
                // onStartLoading does not move the list again.
                mDataSet.mNewPosition = null;
                mDataSet.mFirstVisibleItemOffset = 0;
                // Ends the loading state that refresh began with onStateChanged(true, ...).
                mDSEventsListener.onStateChanged(false, false);
            }
        }

        @Override
        public void onLoaderReset(Loader<OrderListDataSet> loader)
        {
            // After reset the set holds no blocks and getCount reports 0.
            if (mDataSet != null)
                mDataSet.reset();
        }
    };


    public OrderListDataProvider(Fragment hostFragment, int loaderId, long outletId, OrderListFilters filters, long orderNo, boolean isDistributionOrdering, Long baseOrderNo)
    {
        mLoaderId = loaderId;
        mHostFragment = hostFragment;
        mOutletId = outletId;
        mOrderNo = orderNo;
        mFilterState = filters;
        mIsDistributionOrdering = isDistributionOrdering;
        mBaseOrderNo = baseOrderNo;
    }

    public void initLoader()
    {
        // LoaderManager.initLoader hands back an existing loader with this id without calling
        // onCreateLoader, so the check is made first and a reused loader is given the current
        // order, filters and base order below.
        Loader<OrderListDataSet> loader = mHostFragment.getLoaderManager().getLoader(mLoaderId);
        boolean isReused = loader != null;

        mLoader = (OrderListLoader) mHostFragment.getLoaderManager().initLoader(mLoaderId, null, mCallBackHandler);

        //In case of reused loader onCreateLoader not called by LoaderCallbacks. Init manually.
        if (isReused)
        {
            mLoader.init(mOrderNo, mFilterState, mIsDistributionOrdering, mBaseOrderNo);
            // A new provider over a reused loader starts with no set, so it adopts the one the
            // loader last built.
            if (mDataSet == null)
            {
                mDataSet = mLoader.mDataSet;
            }
        }
    }

    public void setDataSetEventsListener(OnDataSetEventsListener listener)
    {
        mDSEventsListener = listener;
    }

    public void refresh(boolean populateSortOrder, boolean resetToFirstItem, int listItemIndex, long orderNo, boolean isDistributionOrdering, boolean skipSingleItemRefresh)
    {
        // The row at listItemIndex becomes the anchor; with no model there, such as a placeholder
        // row, it defaults to row id 1 and no product. This lookup can itself start a block load.
        OrderProductListModel curModel = (OrderProductListModel) getItem(listItemIndex);
        int curRowId = 1;
        Integer SKUId = null;
        if (curModel != null)
        {
            curRowId = curModel.__rowid__;
            SKUId = curModel.productId;
        }

        mOrderNo = orderNo;
        // True when the one row was fetched synchronously into the single-item map, with the full
        // reload following after a delay.
        boolean singleItem = mLoader.loadMainBlock(populateSortOrder, resetToFirstItem, listItemIndex, curRowId, SKUId, orderNo, isDistributionOrdering, skipSingleItemRefresh, mDataSet);
        if (mDSEventsListener == null)
            return;

        // The second argument is true when the list will be re-sorted or sent back to the first
        // row.
        mDSEventsListener.onStateChanged(true, populateSortOrder || resetToFirstItem);
        // The single-item result is shown at once from the map, with no new position and no shift.
        if (singleItem)
            mDSEventsListener.onDataSetChanged(null, 0);
    }

    /**
     * Adds the top placeholder through mReportedOffset; a bottom placeholder is already counted in
     * mSize. Returns 0 before the first delivery.
     */
    public int getCount()
    {
        return mDataSet != null ? mDataSet.mSize + mDataSet.mReportedOffset : 0;
    }

    public Object getItem(int position)
    {
        return getItem(position, false);
    }

    /**
     * Same lookup as getItem, but it never starts an upper or lower block load.
     */
    public Object getItemNoLoad(int position)
    {
        return getItem(position, true);
    }

    private Object getItem(int position, boolean suppressLoading)
    {
        if (mDataSet == null)
            return null;

        Object result = null;

        // Rows patched by a single-item refresh are keyed by list position and take precedence
        // over block data until a main load delivers a set without the map.
        if (mDataSet.mModels != null)
        {
            Object model;
            model = mDataSet.mModels.get(position);
            if (model != null)
                return model;
        }

        // Block positions exclude the top placeholder, so the offset is removed first. Placeholder
        // rows and any index past the loaded rows fall through and return null.
        int adjPosition = position - mDataSet.mReportedOffset;
        if (adjPosition >= 0 && adjPosition < mDataSet.mSize)
        {
            // Lookups serialize on the set's own lock, which guards mCurrentBlock and
            // mLoadingStarted.
            synchronized (mDataSet.mLock)
            {
                int modelBlockPosition = -1;
                // mCurrentBlock caches the last block hit, so sequential scrolling skips the walk.
                // Outside its range the blocks are walked in order, summing counts: with blocks of
                // 200 and 150, adjusted position 260 passes the first and lands at 60 in the
                // second.
                if (mDataSet.mCurrentBlock == null || adjPosition < mDataSet.mCurrentBlock.mFirstItemPos || adjPosition > mDataSet.mCurrentBlock.mLastItemPos)
                {
                    int accountedItems = 0;
                    for (ModelBlock block : mDataSet.mBlocks)
                    {
                        int cnt = block.getCount();

                        if (adjPosition - accountedItems < cnt)
                        {
                            modelBlockPosition = adjPosition - accountedItems;
                            mDataSet.mCurrentBlock = block;
                            result = mDataSet.mCurrentBlock.getItem(modelBlockPosition);
                            break;
                        }
                        accountedItems += cnt;
                    }
                } else
                {
                    modelBlockPosition = adjPosition - mDataSet.mCurrentBlock.mFirstItemPos;
                    result = mDataSet.mCurrentBlock.getItem(modelBlockPosition);
                }
                // Load surrounding block of model static pool if current position is on top or bottom side of current model static pool.
                if (!suppressLoading && modelBlockPosition != -1 && !mDataSet.mLoadingStarted && mDataSet.mCurrentBlock != null)
                {
                    // Rows from an edge that trigger a load. The upper test fires for block
                    // positions 0 to 69; the lower test compares against count minus 70, so a
                    // 200-row block fires for 131 to 199. A position of -1 means no block held the
                    // row, and nothing loads.
                    final int LOAD_TRIGGERING_THRESHOLD = 70;

                    if (!mDataSet.mCurrentBlock.mIsTop
                            && modelBlockPosition < LOAD_TRIGGERING_THRESHOLD
                            //only top most block is allowed to trigger new block loading
                            && mDataSet.mCurrentBlock == mDataSet.mBlocks.getFirst())
                    {
                        // One load per set: every new set starts with the flag false, so replacing
                        // mDataSet reopens loading.
                        mDataSet.mLoadingStarted = true;
                        // The head row's id anchors the upper query.
                        int upperBlockRowid = ((OrderProductListModel) mDataSet.mCurrentBlock.getItem(0)).__rowid__;
                        mLoader.loadUpperBlock(upperBlockRowid);
                    } else if (!mDataSet.mCurrentBlock.mIsBottom
                            && modelBlockPosition > mDataSet.mCurrentBlock.mLastItemPos - mDataSet.mCurrentBlock.mFirstItemPos - LOAD_TRIGGERING_THRESHOLD + 1
                            //only bottom most block is allowed to trigger new block loading
                            && mDataSet.mCurrentBlock == mDataSet.mBlocks.getLast())
                    {
                        mDataSet.mLoadingStarted = true;
                        // The tail row's id anchors the lower query.
                        int lowerBlockRowid = ((OrderProductListModel) mDataSet.mCurrentBlock.getItem(mDataSet.mCurrentBlock.getCount() - 1)).__rowid__;
                        mLoader.loadLowerBlock(lowerBlockRowid);
                    }
                }
            }
        }

        return result;
    }

    public boolean isMultiSelectDataReady()
    {
        // Ready when the big block was loaded, or when the first block reaches the top and the
        // last reaches the bottom, so no placeholder remains.
        return mDataSet != null && (mDataSet.mBigBlockLoaded || mDataSet.mBlocks.getFirst().mIsTop && mDataSet.mBlocks.getLast().mIsBottom);
    }

    public long getOrderNo()
    {
        return mOrderNo;
    }

    /**
     * One delivered state of the list; every loader run builds a new one, copying block shells
     * from the previous set for upper and lower loads.
     */
    static class OrderListDataSet
    {
        /**
         * Loaded rows plus one when the last block is not the bottom, for the placeholder row
         * below.
         */
        int mSize = 0;
        /**
         * 1 when a placeholder row stands above the first block, otherwise 0 as set by the loader;
         * list position equals block position plus this value.
         */
        int mReportedOffset = 0;
        /**
         * 0 asks the listener to jump to the first row; null keeps the current position.
         */
        Integer mNewPosition = null;
        /**
         * Shift to apply to the first visible row, derived in the main and upper branches of
         * loadInBackground.
         */
        int mFirstVisibleItemOffset = 0;
        boolean mBigBlockLoaded = false;
        LinkedList<ModelBlock> mBlocks = new LinkedList<>();
        /**
         * Single-item overrides keyed by list position, created on demand by loadMainBlock; the
         * map's own monitor guards writes and the upper-load copy.
         */
        HashMap<Integer, Object> mModels = null;
        ModelBlock mCurrentBlock = null;
        private final Object mLock = new Object();
        /**
         * Set by getItem when it starts an edge load; loadMainBlock also reads it to avoid
         * restarting the loader for a delayed reload.
         */
        private boolean mLoadingStarted = false;
        private boolean mIsOk = true;

        /**
         * Drops each block's reference to its rows and empties the set; mModels and mCurrentBlock
         * are left as they are.
         */
        void reset()
        {
            for (ModelBlock block : mBlocks)
            {
                block.destroy();
            }
            mBlocks.clear();
            mSize = 0;
            mReportedOffset = 0;
        }
    }

    /**
     * A run of rows with its inclusive range in positions that exclude the top placeholder; mIsTop
     * and mIsBottom mark that no rows exist above or below it.
     */
    private static class ModelBlock
    {
        List<OrderProductListModel> mModelCollection;
        int mFirstItemPos;
        int mLastItemPos;
        boolean mIsTop = false;
        boolean mIsBottom = false;

        ModelBlock(List<OrderProductListModel> modelCollection)
        {
            mModelCollection = modelCollection;
        }

        int getCount()
        {
            return mModelCollection != null ? mModelCollection.size() : 0;
        }

        Object getItem(int position)
        {
            return mModelCollection != null ? mModelCollection.get(position) : null;
        }

        /**
         * Only clears this block's reference; copies made for later sets point to the same list
         * and keep it.
         */
        void destroy()
        {
            if (mModelCollection != null)
            {
                mModelCollection = null;
            }
        }
    }

    /**
     * Runs one query per content change, reading the mode and anchor fields that loadMainBlock,
     * loadUpperBlock or loadLowerBlock set on the calling thread.
     */
    private static class OrderListLoader extends AsyncTaskLoader<OrderListDataSet>
    {

        private final long mOutletId;
        private long mOrderNo;

        /**
         * volatile because onCancelLoad sets it on the calling thread while loadInBackground polls
         * it on the worker.
         */
        private volatile boolean mCancelled;
        private OrderListFilters mFilterState;
        private int mSelectedPosition = 0;
        /**
         * Anchor row id for the next query; 1 starts from the beginning.
         */
        private int mSelectedRowId = 1;
        /**
         * Read only by the main modes' half-block top and bottom tests; 1002 in the big mode.
         */
        private int mBlockSize = BLOCK_SIZE;
        private boolean mRepopulateSortOrder = true;
        private boolean mReposToFirstItem = true;
        private byte mLoadMode = LOAD_MODE_NONE;
        private boolean mIsDistributionOrdering;
        private Long mBaseOrderNo;
        private final boolean mSingleItemRefreshEnabled;
        private final boolean mRecommendationAllowed;

        /**
         * Last set this loader built and did not cancel; the base for upper and lower merges and
         * for redelivery.
         */
        private OrderListDataSet mDataSet;

        OrderListLoader(Context context, long outletId, long orderNo, OrderListFilters filters, boolean isDistributionOrdering, Long baseOrderNo)
        {
            super(context);
            // Fixed for the loader's life: init does not recompute it, so a reused loader keeps
            // the preference values read at creation.
            mSingleItemRefreshEnabled = !OrderRecommendedParamHolder.selectiveDistributionActive() && !Preferences.getObj().B_USE_ANALOGS.get() &&
                    !Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get();
            mRecommendationAllowed = OrderRecommendedEngine.isRecommendationFormulaValid();
            mFilterState = filters;
            mOutletId = outletId;
            mOrderNo = orderNo;
            mIsDistributionOrdering = isDistributionOrdering;
            mBaseOrderNo = baseOrderNo;
        }

        /**
         * Updates a reused loader's order, filters and flags; the anchor, mode and cached set
         * stay.
         */
        void init(long orderNo, OrderListFilters filters, boolean isDistributionOrdering, Long baseOrderNo)
        {
            mFilterState = filters;
            mOrderNo = orderNo;
            mIsDistributionOrdering = isDistributionOrdering;
            mBaseOrderNo = baseOrderNo;
        }

        @Override
        public OrderListDataSet loadInBackground()
        {
            if (mLoadMode == LOAD_MODE_NONE)
                return null;

            // Cleared per run so that cancelling an earlier run does not stop this one.
            mCancelled = false;

            // Copied to locals because the calling thread may change these fields for the next run
            // while this one works.
            boolean repopulateSortOrder = mRepopulateSortOrder;
            boolean reposToFirstItem = mReposToFirstItem;
            // Going back to the first row ignores the selected position and anchors at row id 1.
            int currentPosition = mReposToFirstItem ? 0 : mSelectedPosition;
            int currentRowId = mReposToFirstItem ? 1 : mSelectedRowId;
            byte loadMode = mLoadMode;
            int blockSize = mBlockSize;

            try
            {
                int delayAmount = 0;
                // The delayed mode waits 100 × 50 ms = 5 s, or 10 × 50 ms = 0.5 s with real-time
                // pricing, checking for a cancel between sleeps so it can end early.
                if (loadMode == LOAD_MODE_MAIN_DELAYED)
                {
                    delayAmount = Preferences.getObj().B_USE_REAL_TIME_PRICING.get() ? 10 : 100;
                }
                for (int i = 0; i < delayAmount; i++)
                {
                    if (mCancelled)
                        break;
                    Thread.sleep(50);
                }
            } catch (InterruptedException ignore)
            {
            }


            OrderListDataSet dataSet = new OrderListDataSet();
            List<OrderProductListModel> items;
            DbOrderPromo.initEngine(mOrderNo);

            // The sort order is rebuilt once per request; clearing the flag makes later block
            // loads skip it.
            if (!mCancelled && repopulateSortOrder)
            {
                DbOrdering.populateSortOrder(mFilterState, mRecommendationAllowed);
                mRepopulateSortOrder = false;
            }
            if (!mCancelled)
            {
                boolean isOk = true;
                try
                {
                    items = DbOrdering.getOrderProductList(mOutletId, mOrderNo, mFilterState, mIsDistributionOrdering, mRecommendationAllowed, loadMode, currentRowId, null, mBaseOrderNo).getItems();
                } catch (SQLException ex)
                {
                    // A bad filter expression surfaces as SQLException: the custom and favorites
                    // filters are cleared on the shared filter state, the query runs again, and
                    // mIsOk false later triggers onFilterExpressionError.
                    mFilterState.setCustomFilter(null);
                    mFilterState.setFavoritesFilter(null);
                    items = DbOrdering.getOrderProductList(mOutletId, mOrderNo, mFilterState, mIsDistributionOrdering, mRecommendationAllowed, loadMode, currentRowId, null, mBaseOrderNo).getItems();
                    isOk = false;
                }
                ModelBlock curBlock = new ModelBlock(items);
                int newBlockSize = curBlock.getCount();
                switch (loadMode)
                {
                    case LOAD_MODE_MAIN:
                    case LOAD_MODE_BIG:
                    case LOAD_MODE_MAIN_DELAYED:
                        if (loadMode == LOAD_MODE_BIG)
                            dataSet.mBigBlockLoaded = true;
                        int selectedPosition = 0;
                        int loadedRowId = 0;
                        boolean singlePageOnly = false;
                        // Finds the first row whose id reaches the anchor; singlePageOnly stays
                        // false when every row lies before it.
                        while (selectedPosition < newBlockSize)
                        {
                            loadedRowId = ((OrderProductListModel) curBlock.getItem(selectedPosition)).__rowid__;
                            if (loadedRowId >= currentRowId)
                            {
                                singlePageOnly = true;
                                break;
                            }
                            selectedPosition++;
                        }
                        // Fewer than half a block before the anchor means the start was reached.
                        // With a block size of 200 that is under 99 rows, or under 100 when the
                        // found row passed the anchor; an anchor at index 40 marks the block top,
                        // so no placeholder goes above.
                        curBlock.mIsTop = loadedRowId > currentRowId && selectedPosition < blockSize / 2 || selectedPosition < blockSize / 2 - 1;
                        // Bottom when no row reached the anchor, or when the rows from the anchor
                        // to the end, plus one, fall under half a block. 200 rows with the anchor
                        // at 100 give 101, so a placeholder is added below.
                        curBlock.mIsBottom = !singlePageOnly || loadedRowId > currentRowId && newBlockSize - selectedPosition + 1 <= blockSize / 2 || newBlockSize - selectedPosition + 1 < blockSize / 2;
                        curBlock.mFirstItemPos = 0;
                        curBlock.mLastItemPos = newBlockSize - 1;
                        dataSet.mSize = newBlockSize;
                        dataSet.mIsOk = isOk;
                        if (curBlock.mIsTop)
                            dataSet.mReportedOffset = 0;
                        else
                            dataSet.mReportedOffset = 1;
                        if (!curBlock.mIsBottom)
                            dataSet.mSize++;
                        // New list index of the anchor row minus its old one: anchor at block
                        // index 100, old list index 30, offset 1 gives 100 - 30 + 1 = 71. When no
                        // row reached the anchor, the last row is used.
                        dataSet.mFirstVisibleItemOffset = !singlePageOnly && selectedPosition > 0 ? selectedPosition - 1 : selectedPosition;
                        dataSet.mFirstVisibleItemOffset -= currentPosition;
                        dataSet.mFirstVisibleItemOffset += dataSet.mReportedOffset;
                        dataSet.mBlocks.add(curBlock);
                        if (reposToFirstItem)
                            dataSet.mNewPosition = 0;
                        break;
                    case LOAD_MODE_LOWER:
                        // A page shorter than BLOCK_SIZE means nothing lies below.
                        curBlock.mIsBottom = newBlockSize < BLOCK_SIZE;
                        ModelBlock tailBlock;

                        // Earlier blocks are copied into new shells so that flag changes here,
                        // such as marking the tail bottom, leave the set still on screen
                        // untouched; the row lists themselves are shared.
                        for (ModelBlock item : mDataSet.mBlocks)
                        {
                            ModelBlock clonedBlock = new ModelBlock(item.mModelCollection);
                            clonedBlock.mIsTop = item.mIsTop;
                            clonedBlock.mIsBottom = item.mIsBottom;
                            clonedBlock.mFirstItemPos = item.mFirstItemPos;
                            clonedBlock.mLastItemPos = item.mLastItemPos;
                            dataSet.mBlocks.add(clonedBlock);
                        }
                        tailBlock = dataSet.mBlocks.getLast();
                        if (newBlockSize > 0)
                        {
                            curBlock.mFirstItemPos = tailBlock.mLastItemPos + 1;
                            curBlock.mLastItemPos = tailBlock.mLastItemPos + newBlockSize;
                            dataSet.mBlocks.add(curBlock);
                            // The old size counted a bottom placeholder, which the new rows
                            // replace; one is added back if the list still goes on. Old 201 plus
                            // 200 new: 201 + 200 - 1 + 1 = 401.
                            dataSet.mSize = mDataSet.mSize + newBlockSize - 1;
                            if (!curBlock.mIsBottom)
                                dataSet.mSize++;
                        } else
                        {
                            // An empty page ends the list: the tail becomes the bottom and its
                            // placeholder is dropped.
                            tailBlock.mIsBottom = true;
                            dataSet.mSize = mDataSet.mSize - 1;
                        }
                        dataSet.mReportedOffset = mDataSet.mReportedOffset;
                        // Rows appended below do not move list positions, so the single-item map
                        // is shared as is.
                        dataSet.mModels = mDataSet.mModels;
                        break;
                    case LOAD_MODE_UPPER:
                        ModelBlock headBlock;

                        // Only a full page leaves room above.
                        curBlock.mIsTop = newBlockSize < BLOCK_SIZE;
                        boolean firstBlockFound = true;

                        // The new block goes first and the range of each earlier block shifts down
                        // by its row count.
                        if (newBlockSize > 0)
                        {
                            curBlock.mFirstItemPos = 0;
                            curBlock.mLastItemPos = newBlockSize - 1;
                            dataSet.mBlocks.add(curBlock);
                        }
                        for (ModelBlock item : mDataSet.mBlocks)
                        {
                            ModelBlock clonedBlock = new ModelBlock(item.mModelCollection);
                            clonedBlock.mIsTop = item.mIsTop;
                            clonedBlock.mIsBottom = item.mIsBottom;
                            clonedBlock.mFirstItemPos = item.mFirstItemPos + newBlockSize;
                            clonedBlock.mLastItemPos = item.mLastItemPos + newBlockSize;
                            if (firstBlockFound)
                            {
                                // The former head becomes the top only if the page was empty;
                                // otherwise the new block's flag decides.
                                clonedBlock.mIsTop = newBlockSize == 0;
                                firstBlockFound = false;
                            }
                            dataSet.mBlocks.add(clonedBlock);
                        }
                        headBlock = dataSet.mBlocks.getFirst();
                        dataSet.mSize = mDataSet.mSize + newBlockSize;
                        // The top placeholder absorbs the new rows. With offset 1, a full page of
                        // 200 gives -199, so the offset returns to 1 and the list shifts 200 rows.
                        // A short page of 50 reaches the top, giving offset 0 and a shift of 49.
                        // An empty page drops the placeholder with a shift of -1.
                        dataSet.mReportedOffset = mDataSet.mReportedOffset - newBlockSize;
                        if (headBlock.mIsTop && dataSet.mReportedOffset != 0)
                        {
                            dataSet.mFirstVisibleItemOffset = -dataSet.mReportedOffset;
                            dataSet.mReportedOffset = 0;
                        } else if (dataSet.mReportedOffset < 0)
                        {
                            dataSet.mFirstVisibleItemOffset = -dataSet.mReportedOffset + 1;
                            dataSet.mReportedOffset = 1;
                        }
                        /** clone model hash map by indexes for known model positions */
                        HashMap<Integer, Object> oldModels = mDataSet.mModels;
                        if (oldModels != null)
                        {
                            // Shift for stored list positions, following the offset change: a full
                            // page gives 200 - 1 + 1 = 200, a page of 50 gives 50 - 1 + 0 = 49, an
                            // empty page gives -1.
                            int newIndex = newBlockSize - mDataSet.mReportedOffset + dataSet.mReportedOffset;
                            dataSet.mModels = new HashMap<>();
                            // Locks the old map because loadMainBlock may write to it from the
                            // calling thread.
                            synchronized (oldModels)
                            {
                                for (int existingIndex : oldModels.keySet())
                                {
                                    dataSet.mModels.put(existingIndex + newIndex, oldModels.get(existingIndex));
                                }
                            }
                        }
                        break;
                }
            }
            // A cancelled run still returns its set, but onLoadFinished drops it and it does not
            // become the merge base.
            if (!mCancelled)
            {
                mDataSet = dataSet;
            }
            return dataSet;
        }

        /**
         * Runs on the calling thread: records the anchor, picks the mode and block size, then
         * restarts the load through onContentChanged.
         */
        boolean loadMainBlock(boolean populateSortOrder, boolean resetToFirstItem, int listItemIndex, int curRowId, Integer SKUId, long orderNo, boolean isDistributionOrdering, boolean skipSingleItemRefresh, OrderListDataSet dataSet)
        {
            mSelectedPosition = listItemIndex;
            mSelectedRowId = curRowId;
            mOrderNo = orderNo;
            mIsDistributionOrdering = isDistributionOrdering;
            // A pending sort rebuild stays requested until a run performs it, and is forced while
            // recommended products are shown or sorted descending.
            mRepopulateSortOrder = mRepopulateSortOrder || populateSortOrder || mFilterState.getRecommededOrderSortType() == eSortType.eDesc || mFilterState.getShowRecommendedProducts();
            mReposToFirstItem = populateSortOrder || resetToFirstItem;

            boolean singleItem = false;

            // Skipping the single-item path loads one big block with 1002 as the block size for
            // the main-mode tests and marks mBigBlockLoaded.
            if (skipSingleItemRefresh)
            {
                mLoadMode = LOAD_MODE_BIG;
                mBlockSize = 1002;
            } else
            {
                // The one-row shortcut needs single-item refresh enabled, an existing set, and no
                // re-sort or jump to the first row.
                if (!mSingleItemRefreshEnabled || populateSortOrder || resetToFirstItem || dataSet == null)
                {
                    mLoadMode = LOAD_MODE_MAIN;
                    mBlockSize = BLOCK_SIZE;
                } else
                {
                    if (dataSet.mModels == null)
                        dataSet.mModels = new HashMap<>();
                    // Only the anchor row is fetched synchronously, so it shows at once; the
                    // delayed full reload brings the rest up to date.
                    Object singleModel = DbOrdering.getOrderProductList(mOutletId, mOrderNo, mFilterState, mIsDistributionOrdering, mRecommendationAllowed, LOAD_MODE_SINGLE, mSelectedRowId, SKUId, mBaseOrderNo).getOrderProductModel();
                    synchronized (dataSet.mModels)
                    {
                        dataSet.mModels.put(listItemIndex, singleModel);
                    }
                    mLoadMode = LOAD_MODE_MAIN_DELAYED;
                    singleItem = true;
                    mBlockSize = BLOCK_SIZE;
                }
            }
            // A delayed reload is not started while an edge load is already running on this set;
            // every other case restarts the loader.
            if (mLoadMode != LOAD_MODE_MAIN_DELAYED || dataSet == null || !dataSet.mLoadingStarted)
                onContentChanged();
            return singleItem;
        }

        /**
         * Anchors on the head row's id and keeps the current sort and position; the result is
         * merged onto mDataSet.
         */
        void loadUpperBlock(int rowId)
        {
            mLoadMode = LOAD_MODE_UPPER;
            mRepopulateSortOrder = false;
            mReposToFirstItem = false;

            mSelectedRowId = rowId;
            onContentChanged();
        }

        void loadLowerBlock(int rowid)
        {
            mLoadMode = LOAD_MODE_LOWER;
            mRepopulateSortOrder = false;
            mReposToFirstItem = false;

            mSelectedRowId = rowid;
            onContentChanged();
        }

        /**
         * After a reset the next request re-sorts and returns to the first row, and the cached set
         * is emptied.
         */
        @Override
        protected void onReset()
        {
            super.onReset();

            mSelectedPosition = 0;
            mRepopulateSortOrder = true;
            mReposToFirstItem = true;
            if (mDataSet != null)
                mDataSet.reset();
        }

        /**
         * Redelivers the cached set unless a change arrived while stopped or no set has been built
         * yet.
         */
        @Override
        protected void onStartLoading()
        {
            if (takeContentChanged() || mDataSet == null)
            {
                forceLoad();
            } else
            {
                deliverResult(mDataSet);
            }
        }

        /**
         * The flag stops the delay loop and the query steps and makes onLoadFinished ignore the
         * result.
         */
        @Override
        protected boolean onCancelLoad()
        {
            mCancelled = true;
            Log.d("ORDER_LOADER", "onCancelLoad() called");
            return super.onCancelLoad();
        }

        public boolean isCancelled()
        {
            return mCancelled;
        }
    }

    /**
     * onStateChanged(true, ...) comes when refresh starts a load and (false, false) after each
     * delivery; onDataSetChanged receives the set's new position and first-visible shift.
     */
    public interface OnDataSetEventsListener
    {
        void onDataSetChanged(Integer newPosition, int firstVisibleItemOffset);

        void onFilterExpressionError();

        void onStateChanged(boolean loading, boolean populatedSortedOrder);
    }
}
