package com.solroren.sw.experimental.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;

import ra.dbengine.utils.NullCursor;

/**
 * Base adapter for rows read through a CursorReader that the subclass supplies. A null cursor is
 * replaced with NullCursor, so the reader never holds null.
 */
public abstract class CursorAdapterAbs extends BaseAdapter
{
    protected Context mContext;
    protected final CursorReader mCursorReader;
    protected final Handler mHandler = new Handler();
    protected final DataSetObserver mDSObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            propagateChanges();
        }

        @Override
        public void onInvalidated()
        {
            propagateChanges();
        }

        private void propagateChanges()
        {
            // The Handler is created on the thread that built the adapter, so notifyDataSetChanged
            // runs there even when the cursor notifies from another thread. That thread must have
            // a Looper.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyDataSetChanged();
                }
            });
        }
    };
    
    private int mParam = 0;

    public CursorAdapterAbs()
    {
        this(null, null);
    }
    
    public CursorAdapterAbs(Context context)
    {
        this(context, null);
    }

    public CursorAdapterAbs(Context context, Cursor cursor)
    {
        mContext = context;
        // Called from the constructor before subclass fields are initialised, so implementations
        // must not rely on them.
        mCursorReader = initCursorReader();
        // The constructor does not register mDSObserver; only setCursor does.
        mCursorReader.setCursor(cursor == null ? new NullCursor() : cursor);
    }
    
    /**
     * Some adapters can not work without context, e.g. when the contents
     * of getDropDownView depend on the Context in which the View is inflated.
     *
     * Note: override createDropDownView if you want your adapter to use a
     * custom drop-down View (by default
     * {@link CursorAdapterAbs#createDropDownView CursorAdapterAbs.createDropDownView}
     * returns Views via {@link CursorAdapterAbs#createView CursorAdapterAbs.createView}).
     */
    public void setContext(Context context)
    {
        mContext = context;
    }
    
    protected View createDropDownView(int position, ViewGroup parent)
    {
        return createView(position, parent);
    }
    
    /**
     * Return {@link CursorReader} for cursor parser
     */
    protected abstract CursorReader initCursorReader();
    
    /**
     * Creates a new {@link View} for the item.
     * 
     * @param position
     *            The position of the item within the adapter's data set of the item whose view
     *            we want.
     * @param parent
     *            The parent to which the new view is attached to
     * @return the newly created {@link View}.
     */
    protected abstract View createView(int position, ViewGroup parent);
    
    /**
     * Bind an existing view to the data pointed to by cursor
     * 
     * @param view
     *            Existing view, returned earlier by createView or createDropDownView
     * @param position
     *            The position of the view to bind
     */
    protected abstract View bindView(View view, int position);
    
    /**
     * Set new cursor for CursorAdapterAbs
     * DataSetObserver will be unregistered and registered after cursor is changed
     * After changing cursor {@link #notifyDataSetChanged()} will be called
     */
    public void setCursor(Cursor cur)
    {
        Cursor newCur = cur == null ? new NullCursor() : cur;
        // Unregister, swap, then register, so repeated calls keep exactly one registration of the
        // observer.
        mCursorReader.unregisterDataSetObserver(mDSObserver);
        mCursorReader.setCursor(newCur);
        mCursorReader.registerDataSetObserver(mDSObserver);
        notifyDataSetChanged();
    }
    
    /**
     * Sets the work-param.
     */
    public void setParam(int param)
    {
        mParam = param;
    }
    
    /**
     * @return work-param
     */
    public int getParam()
    {
        return mParam;
    }
    
    @Override
    public int getCount()
    {
        return mCursorReader.recordsCount();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mCursorReader.create(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever the cursor contents change.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        if (convertView == null)
        {
            view = createView(position, parent);
        }
        else
        {
            view = convertView;
        }
        
        // A recycled view is passed in as is, so bindView has to set every part of its state.
        return bindView(view, position);
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View view;
        if (convertView == null)
        {
            view = createDropDownView(position, parent);
        }
        else
        {
            view = convertView;
        }
        
        return bindView(view, position);
    }
}
