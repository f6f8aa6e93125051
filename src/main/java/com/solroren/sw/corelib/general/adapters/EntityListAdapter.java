package com.solroren.sw.corelib.general.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;

import java.util.List;

/**
 * Заготовка для конкретных спистков
 */
public abstract class EntityListAdapter<T> extends BaseAdapter {

      /**
       * Read once when the class loads, so CoreApplication's context must exist before any adapter
       * is first used.
       */
      public static final int mColorBlack;
      public static final int mColorEmphasis;

      static {
          Resources resources = CoreApplication.getContext().getResources();
          mColorBlack = resources.getColor(android.R.color.black);
          mColorEmphasis = resources.getColor(R.color._color_filter_emphasis);
      }

    private static final int NORMAL_ITEM = 0;
    private static final int SELECTED_ITEM = 1;

    private static final int ITEM_TYPE_COUNT = 1;

    /**
     * The list of items for this adapter. Can be null.
     */
    protected List<T> mCollection;

    /**
     * A context to use, mainly for resources and view inflation.
     */
    protected final Context mContext;

    /**
     * collectionData may be null, in which case getCount reports 0.
     */
    protected EntityListAdapter(Context context, List<T> collectionData) {
        mCollection = collectionData;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mCollection != null ? mCollection.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return mCollection != null && mCollection.size() > position ? mCollection.get(position) : null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position reported by getSelectedPosition gets the selected type. The default of
        // -1 matches no row.
        int selectedPosition = getSelectedPosition();
        int result = NORMAL_ITEM;
        if (position == selectedPosition) {
            result = SELECTED_ITEM;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getItem, getView fails loudly on null data or a bad position, because every row
        // it draws needs backing data.
        if (mCollection == null) {
            throw new IllegalStateException("this should only be called when the collection data is valid");
        }

        if (position < 0 || position >= mCollection.size()) {
            throw new IllegalStateException("couldn't read data at position " + position);
        }

        View view;
        if (convertView == null) {
            view = newView(parent, position);
        } else {
            view = convertView;
        }
        // bindView runs for new and recycled views alike, so it must set every field it shows.
        bindView(view, position);
        updateSelection(view, position);

        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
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

    /**
     * Call this method in order to replace current collection with new one.
     * Now adapter will be notified about data set change.
     *
     * @param collection
     *            New collection. Can be null.
     */
    public void setItems(List<T> collection) {
        // Null is allowed here: getCount then returns 0, and getView throws if it is still called.
        mCollection = collection;
        notifyDataSetChanged();
    }

    public Drawable getSelectedPositionBackground() {
        return mContext.getResources().getDrawable(R.drawable.row_selected_blue);
    }

    /**
     * Subclasses override this to mark a row as selected. -1 means none.
     */
    public int getSelectedPosition() {
        return -1;
    }

    /**
     * Only the selected type changes the background. Normal rows keep whatever bindView set.
     */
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
}
