/*
 * Base RecyclerView adapter whose items come from a DbCollection built over a Cursor; subclasses
 * supply view holder creation and binding. Each constructor registers an observer on the
 * collection, so any change the collection reports triggers a full notifyDataSetChanged. Items are
 * split into two view types, selected and normal, by comparing each position with
 * getSelectedPosition, which a subclass overrides. updateSelection then paints the selected
 * background.
 */
package com.solroren.sw.experimental.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.lang.reflect.ParameterizedType;

public abstract class DbCollectionRecyclerAdapter<T> extends RecyclerView.Adapter
{
    protected final DbCollection<T> mCollection;
    protected final Context mContext;
    private static final int NORMAL_ITEM = 0;
    private static final int SELECTED_ITEM = 1;
    private static final int ITEM_TYPES_COUNT = 2;
    /**
     * Registered in every constructor; it refreshes the whole list because no item ranges are
     * passed along.
     */
    protected final DataSetObserver mCollectionObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            DbCollectionRecyclerAdapter.this.notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    protected DbCollectionRecyclerAdapter(Context context, Cursor cursor)
    {
        // Reads T from the subclass declaration, so class FooAdapter extends
        // DbCollectionRecyclerAdapter<Foo> yields Foo.class; the cast fails unless the direct
        // superclass carries a concrete type argument, and the next constructor avoids this by
        // taking the class explicitly.
        Class<T> itemClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        mCollection = new DbCollection<>(itemClass, cursor);
        mCollection.registerDataSetObserver(mCollectionObserver);
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    protected DbCollectionRecyclerAdapter(Context context, Cursor cursor, Class<?> itemClass)
    {
        mCollection = new DbCollection<>((Class<T>)itemClass, cursor);
        mCollection.registerDataSetObserver(mCollectionObserver);
        mContext = context;
    }

    /**
     * The given collection is used as is and only gets the observer added; a null collection fails
     * on that call.
     */
    protected DbCollectionRecyclerAdapter(Context context, DbCollection<T> dbCollection)
    {
        mCollection = dbCollection;
        mCollection.registerDataSetObserver(mCollectionObserver);
        mContext = context;
    }

    @Override
    public int getItemCount()
    {
        return mCollection != null ? mCollection.getCount() : 0;
    }

    public T getItem(int position)
    {
        // A position at or past the count gives null instead of being passed on to the collection.
        return mCollection != null && mCollection.getCount() > position ? mCollection.getItem(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // TODO: do Cursor supports long Ids?
        return  mCollection != null && mCollection.getCount() > position ? mCollection.getItemId(position) : 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With the default getSelectedPosition of -1, every position is NORMAL_ITEM, so viewType
        // is always 0 unless a subclass overrides it.
        return position == this.getSelectedPosition() ? SELECTED_ITEM : NORMAL_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return newView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindView(holder, position);
    }

    /**
     * No notify call is made here; any refresh has to come through mCollectionObserver.
     */
    public void setCursor(Cursor cursor)
    {
        if (mCollection != null)
        {
            mCollection.setCursor(cursor);
        }
    }
    
    protected abstract RecyclerView.ViewHolder newView(ViewGroup parent, int viewType);

    protected abstract void bindView(RecyclerView.ViewHolder holder, int position);

    /**
     * @return position for which should be set {@link DbCollectionRecyclerAdapter#getSelectedPositionBackground()}background
     * if it is supposed to be highlighted (@see {@link #updateSelection(View, int)}).
     * if negative - means no position is highlighted.
     */
    public int getSelectedPosition()
    {
        return -1;
    }

    /**
     * override if special background is need for selection instead of default
     * @return drawable to be set to background of item if it is selected (@see {@link #updateSelection(View, int)})
     */
    public Drawable getSelectedPositionBackground()
    {
        // Needs a non-null mContext; subclasses override this to change the highlight.
        return mContext.getResources().getDrawable(R.drawable.row_selected_blue);
    }


    public void updateSelection(View view, int position)
    {
        // Only sets the background for the selected position and never clears it, so other views
        // keep whatever background they already had.
        if (getItemViewType(position) == SELECTED_ITEM)
        {
            view.setBackgroundDrawable(getSelectedPositionBackground());
        }
    }
}
