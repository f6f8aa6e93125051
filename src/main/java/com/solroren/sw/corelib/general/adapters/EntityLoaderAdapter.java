/*
 * Base for list adapters whose rows come from a subclass's queryForItems, run off the main thread
 * through the DataViewModel scoped to the fragment. The constructor subscribes onLoadFinished to
 * that model's LiveData and, when there is no saved state, asks for the first load at once;
 * refresh asks for later loads. Each delivered list is copied into mCollection, and the adapter is
 * then notified. On a ListViewEmpty, the constructor and a goTop refresh detach the adapter and
 * show progress. onLoadFinished clears the progress and reattaches the adapter only when mGoTop is
 * set.
 */
package com.solroren.sw.corelib.general.adapters;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Заготовка для адаптера
 */
public abstract class EntityLoaderAdapter<T> extends BaseAdapter {

    // reference to list view
    protected final View mListView;
    protected final Fragment mFragment;
    private final boolean mIsProgressSupported;

    /**
     * The list of items for this adapter. Can be null.
     */
    protected ArrayList<T> mCollection;

    private static final int NORMAL_ITEM = 0;
    private static final int SELECTED_ITEM = 1;

    /**
     * Must exceed the largest value getItemViewType returns; it returns 0 or 1 here.
     */
    private static final int ITEM_TYPE_COUNT = 2;

    private boolean mGoTop = false;

    private static final boolean DEBUG = false;
    public static final String TAG = "LOADER_ADAPTER";

    public EntityLoaderAdapter(Fragment ref, View list) {
        this(ref, list, null);
    }

    public EntityLoaderAdapter(final Fragment ref, final View list, Bundle savedInstance) {
        mFragment = ref;
        mListView = list;
        // Guards every ListViewEmpty cast. For any other view, onLoadFinished casts it to ListView
        // when jumping to the top.
        mIsProgressSupported = list instanceof ListViewEmpty;

        DataViewModel dbListVM = DataViewModel.getViewModel(mFragment);
        // LiveData delivers results to onLoadFinished on the main thread, and only while the
        // fragment is at least started.
        dbListVM.getLiveData().observe(mFragment, this::onLoadFinished);
        // initial load only when there is no saved state
        if ( savedInstance == null ) {
            if (mIsProgressSupported) {
                ListViewEmpty l = ((ListViewEmpty) list);
                l.setAdapter(null);
                l.setProggresState(true);
            }
			// Passing false means no delay, so the query is scheduled at once on DataViewModel's
			// single worker thread.
			dbListVM.update(this::queryForItems, false);
        }
    }

    @Override
    public int getCount() {
        return mCollection != null ? mCollection.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return (mCollection != null && mCollection.size() > position && position >= 0) ? mCollection.get(position) : null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        int selectedPosition = getSelectedPosition();
        if (position == selectedPosition) {
            return SELECTED_ITEM;
        } else {
            return NORMAL_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mCollection == null) {
            throw new IllegalStateException("this should only be called when the collection data is valid");
        }

        // Relies on getItem returning null for positions out of range. A null element stored in
        // mCollection also triggers this exception.
        if (getItem(position) == null) {
            throw new IllegalStateException("couldn't read data at position " + position);
        }

        View view;
        if (convertView == null) {
            view = newView(parent, position);
        } else {
            view = convertView;
        }
        bindView(view, position);
        updateSelection(view, position);

        return view;
    }

    /**
     * Makes a new view to hold the data at the given position.
     *
     * @param parent The ViewGroup that new View will be attached to.
     * @param position Position of item being created.
     * @return Newly created view.
     */
    protected abstract View newView(ViewGroup parent, int position);

    /**
     * Bind an existing view to the data pointed to by position
     *
     * @param view Existing view to be bind.
     * @param position Position of item being bind.
     */
    protected abstract void bindView(View view, int position);

    public void onLoadFinished(List<T> result) {
        Log.d(TAG, "onLoadFinished, mGoTop = " + mGoTop);
        // The list is copied, so later set calls from refresh and refreshItem change only this
        // adapter's copy and not the value held by the LiveData.
        mCollection = new ArrayList<>(result);
        if (mGoTop && mIsProgressSupported) {
            ((ListViewEmpty) mListView).setAdapter(this);
        }
        notifyDataSetChanged();
        // onSelectedPositionChanged(0) lets a subclass move its own selection before the list
        // scrolls to the first row.
        if (mGoTop) {
            onSelectedPositionChanged(0);
            if (mIsProgressSupported) {
                ((ListViewEmpty) mListView).setSelection(0);
            } else {
                ((ListView) mListView).setSelection(0);
            }
        }
        if (mIsProgressSupported) {
            ((ListViewEmpty) mListView).setProggresState(false);
        }
    }

    public Drawable getSelectedPositionBackground() {
        Resources res = mFragment.getResources();
        return new ColorDrawable(
                res.getColor(R.color._color_current_item, CoreApplication.getContext().getTheme()));
    }

    public int getSelectedPosition() {
        return -1;
    }

    public void updateSelection(View view, int position) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
        case SELECTED_ITEM:
            view.setBackground(getSelectedPositionBackground());
            break;
        case NORMAL_ITEM:
            break;
        default:
            break;
        }
    }

    public void onSelectedPositionChanged(int newPosition) {
    }

    protected abstract List<T> queryForItems();

    protected T queryForItem(int position){
        return null;
    }

    /**
     * Replaces one row with an item the caller already has, without any query, and does nothing
     * before the first load.
     */
    protected void refreshItem(int position, T item) {
        if (mCollection != null) {
            mCollection.set(position, item);
            notifyDataSetChanged();
        }
    }

    /**
     * position is used only when reloadAll is false and data is already loaded. A non-null
     * queryForItem result replaces that row at once and delays the full reload by 2000 ms. A newer
     * update drops a reload that is still waiting. For example, refresh(3, false, false) redraws
     * row 3 now and reloads two seconds later, while refresh(3, true, true) reloads at once and
     * then jumps to row 0. The base queryForItem returns null, so the reload is never delayed
     * without a subclass override.
     */
    public void refresh(int position, boolean reloadAll, boolean goTop) {
        // mGoTop is read in onLoadFinished and stays in effect for every later delivered list
        // until the next refresh call.
        mGoTop = goTop;
        boolean delayed = false;
        if (!reloadAll && mCollection != null) {
            // query a specific item at position, replace it in the list, and redraw
            T item = queryForItem(position);
            if (item != null) {
                mCollection.set(position, item);
                notifyDataSetChanged();
                delayed = true;
            }
        }

        if (goTop){
            // we want to see "Loading..."
            if (mIsProgressSupported && mListView != null) {
                ListViewEmpty l = ((ListViewEmpty) mListView);
                l.setAdapter(null);
                l.setProggresState(true);
            }
        }

		DataViewModel dbListVM = DataViewModel.getViewModel(mFragment);
		dbListVM.update(this::queryForItems, delayed);
	}
}
