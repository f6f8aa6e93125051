/*
 * Adapts a DbCollection of model objects to Android list widgets, leaving view creation and
 * binding to subclasses through newView and bindView. Each constructor registers an internal
 * observer on the collection, so the collection's change and invalidation events are re-sent to
 * the adapter's own observers. getView creates a view only when no recycled one is given, binds
 * it, then applies a selected background to the row at getSelectedPosition. Two view types keep
 * selected and normal rows in separate recycle pools.
 */
package com.solroren.sw.core.db.collection;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.lang.reflect.ParameterizedType;

public abstract class DbCollectionAdapter<T> extends BaseAdapter
{
    protected final Context mContext;

    protected final DbCollection<T> mCollection;

    /**
     * observer of data set!!!
     */
    protected final DataSetObserver mCollectionObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Runs on every getView, for both new and recycled views, to fill the view with the item at
     * position.
     */
    protected abstract void bindView(View view, int position);

    /**
     * Called only when getView gets no convertView to reuse.
     */
    protected abstract View newView(ViewGroup parent, int position);

    protected DbCollectionAdapter(Context context, Cursor cursor)
    {
        // the first generic param is used as the model type of the collection
        Class<?> modelType = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        mCollection = new DbCollection<T>(modelType, cursor);
        mCollection.registerDataSetObserver(mCollectionObserver);
        mContext = context;
    }

    /**
     * Takes the model type explicitly, for subclasses whose supertype does not name a concrete
     * class.
     */
    protected DbCollectionAdapter(Context context, Cursor cursor, Class<?> modelType)
    {
        mCollection = new DbCollection<T>(modelType, cursor);
        mCollection.registerDataSetObserver(mCollectionObserver);
        mContext = context;
    }

    /**
     * Adopts a collection built elsewhere and registers the relay observer on it; a null
     * collection fails at registerDataSetObserver.
     */
    protected DbCollectionAdapter(Context context, DbCollection<T> collection){
        mCollection = collection;
        mCollection.registerDataSetObserver(mCollectionObserver);
        mContext = context;
    }
    /**
     * Two view types let the framework reuse a selected row's view only for a selected row;
     * updateSelection never resets the background, so one shared pool could carry the highlight
     * onto a normal row.
     */
    private static final int NORMAL_ITEM = 0, SELECTED_ITEM = 1, ITEM_TYPES_COUNT = 2;
    @Override
    public int getViewTypeCount() {
        return ITEM_TYPES_COUNT;
    }

    @Override
    public int getCount()
    {
        return (mCollection != null) ? mCollection.getCount() : 0;
    }

    @Override
    public T getItem(int position)
    {
        // Positions at or past the count give null instead of reaching the collection.
        return (mCollection != null && mCollection.getCount() > position) ? mCollection.getItem(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Out-of-range positions give id 0; hasStableIds below declares the collection's ids
        // stable.
        return (mCollection != null && mCollection.getCount() > position) ? mCollection.getItemId(position) : 0;
    }

    /**
     * With the default getSelectedPosition of -1 no row matches, so every row is NORMAL_ITEM until
     * a subclass overrides it.
     */
    @Override
    public int getItemViewType(int position){
        //0 - default state
        //1 - selected state
        return position == getSelectedPosition() ? SELECTED_ITEM : NORMAL_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Both checks throw instead of returning a placeholder view.
        if (mCollection == null)
        {
            throw new IllegalStateException("this should only be called when the collection data is valid");
        }
        if (!mCollection.isValidPosition(position))
        {
            throw new IllegalStateException("couldn't read data at position " + position);
        }

        View view;
        if (convertView == null)
        {
            view = newView(parent, position);
        }
        else
        {
            view = convertView;
        }
        // Selection styling runs after binding, so its background replaces any bindView set on the
        // selected row.
        bindView(view, position);
        updateSelection(view, position);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Hands the new cursor to the collection; does nothing when the collection is null.
     */
    public void setCursor(Cursor cursor) {
        if (mCollection != null) {
            mCollection.setCursor(cursor);
        }
    }

    /**
     * Subclasses override this to mark a row; -1 matches no position.
     */
    public int getSelectedPosition(){
        return -1;
    }

    /**
     * Called each time the selected row is shown, so the drawable is loaded again per call;
     * override for a different highlight.
     */
    public Drawable getSelectedPositionBackground(){
        return mContext.getResources().getDrawable(R.drawable.row_selected_blue);
    }

    /**
     * Only the selected row gets a background here; other rows keep whatever their view already
     * has.
     */
    public void updateSelection(View view, int position){
        if(getItemViewType(position) == SELECTED_ITEM){
            view.setBackgroundDrawable(getSelectedPositionBackground());
        }
    }

}
