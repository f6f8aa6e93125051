/*
 * Supplies the query parts that the loader helper reads when it builds a CursorLoader, so setter
 * changes apply only on the next loader restart. getFilter joins the base selection with the
 * filter's condition, and getSortOrder puts the external sort key ahead of the base order.
 * setCursor installs a loaded cursor into the weakly held CursorCollection, closes the cursor it
 * replaced and posts a notification to the swap listener through a Handler. Changing the
 * projection rebuilds the filter with one item per projected column.
 */
package com.solroren.sw.SWE.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortOrder;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.db.utils.filter.ActionBarSearchQueryFilter;
import com.solroren.sw.SWE.db.utils.filter.BaseSearchFilter;
import com.solroren.sw.SWE.db.utils.filter.FilterItem;

import gueei.binding.collections.CursorCollection;
import gueei.binding.collections.TrackedCursorCollection;

import java.lang.ref.WeakReference;

/**
 *  CursorParametersHolderEx holds the query parameters of a cursor loader. The base selection and sort order
 *  are combined with a dynamic search filter condition and an external sort order, and loaded cursors are
 *  passed to the bound collection and to the registered swap listener.
 */

public final class CursorParametersHolderEx {
    public static final int SORT_PRODUCT_NAME_COLUMN = 0;
    public static final int SORT_UPL_ORDER_COLUMN = 1;
    public static final int SORT_PRODUCT_CODE_COLUMN = 2;
    protected final WeakReference<CursorCollection<?>> mWRCollection;
    protected final WeakReference<Context> mHostActivity;
    /**
     * Starts as an empty weak reference, so get() yields null and no notification is posted until
     * a listener registers.
     */
    protected WeakReference<IOnSwapCursorListener> mWRonSwapCursorListener = new WeakReference<>(null);

    // --------------------
    //    BASE QUERY PART
    // --------------------
    protected Uri mUri;
    protected String[] mProjection;
    protected String mSelection;
    protected String[] mSelectionArgs;
    protected String mSortOrder;

    // ----------------------
    //     FILTER QUERY PART
    // ----------------------
    protected BaseSearchFilter mFilter;
    protected SortOrder mSortOrderExternal;




    public CursorParametersHolderEx(Context aContext, CursorCollection<?> aCollection, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        this(aContext, aCollection, uri, projection, selection, selectionArgs, sortOrder, null);
    }

    // regular
    public CursorParametersHolderEx(Context aContext, CursorCollection<?> aCollection, Uri uri, String[] projection, String selection,
                                    String[] selectionArgs, String sortOrder, BaseSearchFilter aFilter) {
        //holded criteria for fix part of cursor query
        mUri = uri == null ? new Uri.Builder().build() : uri;
        // A null uri is replaced by an empty Uri, so getUri returns non-null unless setUri later
        // stores null.
        mProjection = projection;

        //holded criteria for dynamic changes during user filters
        mFilter = aFilter == null ? new ActionBarSearchQueryFilter() : aFilter;
        // The field is still null while the constructor runs, so a fresh SortOrder is created
        // here.
        mSortOrderExternal = mSortOrderExternal == null ? new SortOrder() : mSortOrderExternal;

        mSortOrder = sortOrder;
        // Must follow the mFilter assignment, because reInitFilter clears and fills mFilter.
        reInitFilter(projection);
        // A null selection becomes empty, which getFilter treats as no base selection.
        mSelection = selection == null ? "" : selection;
        mSelectionArgs = selectionArgs;
        mWRCollection = new WeakReference<CursorCollection<?>>(aCollection);
        mHostActivity = new WeakReference<Context>(aContext);
    }

    /**
     * Init filter by projection columns
     * */
    private void reInitFilter(String[] aProjection){
        // Clearing drops earlier filter values; each column then gets an item with a null value,
        // and a null projection leaves the filter empty.
        mFilter.clear();
        if (aProjection != null) {
            for(String projectionColumnName: aProjection) {
                mFilter.addFilter(new FilterItem(projectionColumnName, null));
            }
        }
    }

    public void setCursor(int id, Cursor aNewCursor) {
        CursorCollection<?> collection = mWRCollection.get();
        Context context = mHostActivity.get();
        if (collection != null) {
            Cursor oldCursor = collection.getCursor();
            collection.setCursor(aNewCursor);
            // The tracking URI is set again after each swap, but only while the context is alive
            // and the collection is a TrackedCursorCollection.
            if (context != null && mUri != null && collection instanceof TrackedCursorCollection) {
                ((TrackedCursorCollection)collection).setContentObserverTrackingUri(context, mUri);
            }
            // The old cursor is not closed when the same instance is delivered again, because the
            // collection still uses it.
            if (oldCursor != null && oldCursor != aNewCursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }
        }

        // The listener is notified even when the collection has been collected.
        sendNotification(id, aNewCursor);
    }

    private void sendNotification(int id, Cursor aCursor) {
        IOnSwapCursorListener listener = mWRonSwapCursorListener.get();

        if (listener != null ) {
            // new Handler() binds to the calling thread's Looper and needs one to exist; the
            // listener runs later, after setCursor returns.
            new Handler().post(new NotificationRunnable(id, aCursor, listener));
        }
    }

    /**
     * Holds only weak references, so a listener collected before run is skipped and a collected
     * cursor arrives as null.
     */
    public static class NotificationRunnable implements Runnable {
        private final WeakReference<Cursor> mWRCursor;
        private final WeakReference<IOnSwapCursorListener> mWRListener;
        private final int mLoaderId;

        public NotificationRunnable(int anId, Cursor aCursor, IOnSwapCursorListener aListener) {
            mLoaderId = anId;
            mWRCursor = new WeakReference<Cursor>(aCursor);
            mWRListener = new WeakReference<IOnSwapCursorListener>(aListener);
        }

        @Override
        public void run() {
            IOnSwapCursorListener listener = getListener();
            Cursor cursor = getCursor();
            if (listener!= null) {
                // The cursor can be null after a loader reset or collection.
                listener.onSwapCursor(mLoaderId, cursor);
            }

        }

        private Cursor getCursor() {
            return mWRCursor.get();
        }

        private IOnSwapCursorListener getListener() {
            return mWRListener.get();
        }
    }

    /**
     * Detaches the cursor from the collection without closing it here.
     */
    public void destroy() {
        CursorCollection<?> collection = mWRCollection.get();
        if (collection != null) {
            collection.setCursor(null);
        }
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    public String[] getProjection() {
        return mProjection;
    }

    /**
    *
    * set projectionColumnNames
    * mProjection - projectionColumnNames criteria for Loader
    * mFilter - filter items by this projection
    * */
    public void setProjection(String[] projection) {
        // Replacing the projection also resets every filter item to a null value.
        this.mProjection = projection;
        reInitFilter(projection);
    }

    public String getSelection() {
        return mSelection;
    }

    public void setSelection(String selection) {
        this.mSelection = selection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.mSelectionArgs = selectionArgs;
    }

    /*Returns current filter condition*/
    public String getFilter() {
        boolean
            isbaseSelectionCriteriaApllied = (mSelection != null && mSelection.length() > 0),
            isFilterCriteriaApllied = false;

        // With selection "a=1" and condition "b=2" the result is "a=1 AND b=2"; if only one of
        // them is non-empty it is returned alone, and if both are empty the result is "".
        String filterCondition = mFilter.getCondition();
        isFilterCriteriaApllied = (filterCondition != null && filterCondition.length() > 0);

        return (isbaseSelectionCriteriaApllied ? mSelection : "")/*base*/ + (isbaseSelectionCriteriaApllied && isFilterCriteriaApllied ? " AND " : "") + (isFilterCriteriaApllied ? filterCondition /*filters*/ : "");
    }

    /*Returns current sort order*/
    public String getSortOrder() {
        boolean
            isSortOrderCriteriaApllied = (mSortOrder != null && mSortOrder.length() > 0),
            isSortOrderExternalCriteriaApllied = false;

        // With external order "name ASC" and base "_id" the result is "name ASC,_id"; either part
        // alone is returned without the comma.
        String sortOrderExternal = mSortOrderExternal.getSortOrder();
        isSortOrderExternalCriteriaApllied = (sortOrderExternal != null && sortOrderExternal.length() > 0);


        return (isSortOrderExternalCriteriaApllied ? sortOrderExternal : "")
                +  (isSortOrderExternalCriteriaApllied && isSortOrderCriteriaApllied ? "," : "")
                +  (isSortOrderCriteriaApllied ? mSortOrder : "");
    }

    /**
     * Sets the sort order to external param
     *
     * @param orderBy sort criteria (column)
     * @param eSortType mode (asc, desc)
     */
    public void setSortOrder(String orderBy, eSortType eSortType) {
        // Clearing first keeps a single external sort key rather than adding to previous ones.
        mSortOrderExternal.clearSortOrder();
        mSortOrderExternal.setSortOrder(orderBy, eSortType);
    }

    public void registerOnSwapCursorListener(IOnSwapCursorListener aNewListener) {
        // Replaces any earlier listener and holds it weakly, so the caller must keep its own
        // strong reference.
        mWRonSwapCursorListener = new WeakReference<IOnSwapCursorListener>(aNewListener);
    }

    public static  interface IOnSwapCursorListener {
        public abstract void onSwapCursor(int anId, Cursor aCursor);
    }
}
