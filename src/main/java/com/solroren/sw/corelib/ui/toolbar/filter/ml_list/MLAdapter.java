/*
 * Drives a drill-down list over a tree supplied by an IDataProvider: the list shows the children
 * of the current node, and two header rows show where the user is in the tree. mParentNodes is a
 * path stack from the zero node to the current node. Row clicks push onto it, header clicks pop
 * from it, and onSelectedItem rebuilds it from a stored value. Header views and their holders in
 * mHeaders are built lazily by getHeaderViewZero and getHeaderViewOne, and setListView must also
 * be called, because the click listeners and setItems use both without null checks.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.ml_list;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.widget.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MLAdapter<T extends IMLWValueModel> extends EntityListAdapter<T> {

    /**
     * Keys into mHeaders: ZERO_HEADER maps to the holder of mHeaderViewZero, FIRST_HEADER to that
     * of mHeaderViewOne.
     */
    protected final static int ZERO_HEADER = 0;
    protected final static int FIRST_HEADER = 1;

    // Filter
    protected ArrayList<T> mParentNodes = new ArrayList<>();
    /**
     * Node whose children are listed; set by clicks and onSelectedItem, and cleared by
     * resetViewsState.
     */
    protected T mSelectedItem;
    /**
     * True only when the zero node exists and returns non-null SQL; it is fixed at construction.
     */
    protected boolean mHasSqlPart = false;
    // Header
    protected SparseArray<ViewHolder> mHeaders = new SparseArray<>();
    /**
     * The zero header shows the parent of the current node, or the zero node itself at the top
     * level; header one shows the current node and is hidden at the top level.
     */
    protected CheckableLinearLayout mHeaderViewZero;
    protected CheckableLinearLayout mHeaderViewOne;
    protected IDataProvider<T> mDataProvider;
    protected ListView mListView;

    /**
     * Holds the views of a list row or header
     */
    public class ViewHolder {
        public TextView mValue;
        public ImageView mImagePrev;
        public ImageView mImageNext;
        public CheckedTextView mHeaderCTV;

        /**
         * A null item shows empty text, and colored items use the emphasis color. Each call
         * replays the grow animation on the given view, which need not be the view that owns this
         * holder.
         */
        public void setText(IMLWValueModel headerItem, final View headerView) {

            mValue.setText(headerItem != null ? headerItem.getName() : "");
            mValue.setTextColor(headerItem != null && headerItem.isColored() ? mColorEmphasis : mColorBlack);

            headerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grow_from_bottom));
        }
    }

    /**
     * Goes up one level. Example: stack [Z, A, B] becomes [Z, A], the list shows A's children,
     * header zero shows Z and header one shows A. A second click gives [Z] and returns both
     * headers to the top-level layout.
     */
    private View.OnClickListener onHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With an empty stack or no attached list there is no level to go back to.
            if (mParentNodes.isEmpty() || mListView == null)
                return;

            mListView.setVisibility(View.VISIBLE);

            if (mParentNodes.size() > 1) {
                // delete from list parent node
                mParentNodes.remove(mParentNodes.size() - 1);

                // change items and headers
                T newSelectedItem = mParentNodes.get(mParentNodes.size() - 1);

                setItems(mDataProvider.getItems(newSelectedItem));

                if (mParentNodes.size() > 1) {
                    mHeaders.get(ZERO_HEADER).setText(mParentNodes.get(mParentNodes.size() - 2), mHeaderViewZero);
                    mHeaders.get(FIRST_HEADER).setText(newSelectedItem, mHeaderViewOne);
                } else {
                    // Back at the top level: the back arrow is removed and the text is indented by
                    // 50dp instead, header one is hidden, and header zero is checked with its
                    // checkmark shown.
                    mHeaders.get(ZERO_HEADER).mImagePrev.setVisibility(View.GONE);
                    mHeaders.get(ZERO_HEADER).mValue.setPadding((int) Commons.getComplexUnitInPixels(mContext, 50, TypedValue.COMPLEX_UNIT_DIP), 0, 0, 0);

                    mHeaderViewOne.setVisibility(View.GONE);

                    mHeaderViewZero.setChecked(true);
                    mHeaders.get(ZERO_HEADER).mHeaderCTV.setVisibility(View.VISIBLE);

                    mHeaders.get(ZERO_HEADER).setText(newSelectedItem, mHeaderViewZero);
                }
            } else {
                // Enable header
                mHeaderViewZero.setChecked(true);
                // Already at the zero node, the click only re-checks header zero and hides header
                // one; the stack keeps the zero node.
                mHeaders.get(ZERO_HEADER).mHeaderCTV.setVisibility(View.VISIBLE);
                mHeaderViewOne.setVisibility(View.GONE);

                notifyDataSetInvalidated();
            }

            // In every branch the new top of the stack becomes the selection.
            mSelectedItem = mParentNodes.get(mParentNodes.size() - 1);
        }
    };

    /**
     * Goes down one level by pushing the clicked row. Example: stack [Z, A] plus row B gives [Z,
     * A, B], so header zero shows A and header one shows B.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            mHeaders.get(ZERO_HEADER).mImagePrev.setVisibility(View.VISIBLE);
            mHeaders.get(ZERO_HEADER).mValue.setPadding(0, 0, 0, 0);

            T newSelectedItem = getItem(i);
            mParentNodes.add(newSelectedItem);
            mHeaderViewOne.setVisibility(View.VISIBLE);
            mHeaderViewZero.setChecked(false);
            mHeaderViewOne.setChecked(true);
            mHeaders.get(ZERO_HEADER).mHeaderCTV.setVisibility(View.INVISIBLE);

            // Change second level header items
            mHeaders.get(ZERO_HEADER).setText(mParentNodes.get(mParentNodes.size() - 2), mHeaderViewZero);
            mHeaders.get(FIRST_HEADER).setText(newSelectedItem, mHeaderViewOne);

            // Leaf nodes make the list INVISIBLE rather than GONE, so it keeps its space and can
            // be shown again by a header click.
            if (newSelectedItem.getChildCount() > 0) {

                setItems(mDataProvider.getItems(newSelectedItem));
            } else {
                mListView.setVisibility(View.INVISIBLE);
            }

            mSelectedItem = newSelectedItem;
        }
    };

    /**
     * getZeroNode is called twice, once for the initial rows and once to seed the stack. A null
     * zero node leaves the stack empty, which makes header clicks do nothing.
     */
    public MLAdapter(Context context, IDataProvider<T> iDataProvider) {
        super(context, iDataProvider.getItems(iDataProvider.getZeroNode()));

        T zeroElement = iDataProvider.getZeroNode();

        mHasSqlPart = (zeroElement != null && zeroElement.getSQL() != null);
        if (zeroElement != null) {
            mParentNodes.add(zeroElement);
        }

        this.mDataProvider = iDataProvider;
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        // Rows get 70dp of left padding, compared with 60dp on header one, so they are indented
        // past it.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_ml_row, null);
        v.setPadding(((int) Commons.getComplexUnitInPixels(mContext, 70, TypedValue.COMPLEX_UNIT_DIP)), 0, 0, 0);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImageNext = v.findViewById(R.id.item_ml_row_next);
        viewHolder.mImagePrev = v.findViewById(R.id.item_ml_row_prev);
        viewHolder.mHeaderCTV = v.findViewById(R.id.item_ml_row_checkmark);
        viewHolder.mValue = v.findViewById(R.id.spinner_item_value);
        // bindView reads this holder back from the tag.
        v.setTag(viewHolder);

        return v;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        T item = getItem(position);
        viewHolder.mValue.setText(getItem(position).getName());
        viewHolder.mValue.setTextColor(item.isColored() ? mColorEmphasis : mColorBlack);

        // The arrow marks rows with children, which are the only rows a click will drill into.
        if (getItem(position).getChildCount() > 0) {
            viewHolder.mImageNext.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mImageNext.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id -1.
        return -1;
    }

    @Override
    public void setItems(List<T> items) {
        super.setItems(items);
        // The adapter is set on the list again after every data change, so setListView must come
        // first.
        mListView.setAdapter(this);
    }

    /**
     * Get header view zero
     *
     * @return header view zero
     */
    public View getHeaderViewZero() {
        // Built once and then reused, so every call returns the same view and the holder stored in
        // mHeaders.
        if (mHeaderViewZero == null) {
            initHVZero();
        }

        return mHeaderViewZero;
    }

    /**
     * Get header view one
     *
     * @return header view one
     */
    public View getHeaderViewOne() {
        if (mHeaderViewOne == null) {
            initHVOne();
        }

        return mHeaderViewOne;
    }

    public void setListView(ListView listView) {
        this.mListView = listView;

        // A restored selection with no children hides the list completely.
        if (mSelectedItem != null && mSelectedItem.getChildCount() <= 0) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Get current selected item
     *
     * @return current selected item
     */
    public T getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Mark the zero header as checked or not and show or hide its checkmark.
     *
     * @param selected - selected or not
     */
    public void selectHeader(boolean selected) {
        // Requires header zero to be built already. Unselected means unchecked with the checkmark
        // INVISIBLE.
        mHeaderViewZero.setChecked(selected);
        mHeaders.get(ZERO_HEADER).mHeaderCTV.setVisibility(!selected ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Get on item click listener
     *
     * @return listener
     */
    public final AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Get header view click listener
     *
     * @return listener
     */
    public final View.OnClickListener getOnClickListener() {
        return onHeaderClickListener;
    }

    protected void resetViewsState() {
        // Headers are reset only when a list is attached, and in that case both header views must
        // already exist.
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);

            mHeaderViewZero.setChecked(false);
            mHeaderViewOne.setVisibility(View.GONE);
            mHeaderViewOne.setChecked(false);
        }

        mSelectedItem = null;
    }

    public void setSelectedItem(T selectedItem) {
        this.mSelectedItem = selectedItem;
    }

    /**
     * Initialize begin header
     */
    protected void initHVZero() {
        mHeaderViewZero = (CheckableLinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_ml_row, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mValue = mHeaderViewZero.findViewById(R.id.spinner_item_value);
        viewHolder.mImagePrev = mHeaderViewZero.findViewById(R.id.item_ml_row_prev);
        viewHolder.mImageNext = mHeaderViewZero.findViewById(R.id.item_ml_row_next);
        viewHolder.mHeaderCTV = mHeaderViewZero.findViewById(R.id.item_ml_row_checkmark);

        // Picks the parent of the top node. Example: size 1 gives cutAmount 1 and index 0 (the
        // zero node); size 3 gives cutAmount 2 and index 1.
        if (!mParentNodes.isEmpty()) {
            int cutAmount = 1;
            T hvItem = null;

            int size = mParentNodes.size();
            if (size > 1) {
                cutAmount = 2;
            }

            hvItem = mParentNodes.get(size - cutAmount);

            viewHolder.setText(hvItem, mHeaderViewZero);

            // A top-level node with no parent gets a 50dp indent instead of the back arrow.
            if (!hvItem.hasParent() && size <= 1) {
                viewHolder.mValue.setPadding((int) Commons.getComplexUnitInPixels(mContext, 50, TypedValue.COMPLEX_UNIT_DIP), 0, 0, 0);
            } else {
                viewHolder.mImagePrev.setVisibility(View.VISIBLE);
            }
        }

        mHeaders.put(ZERO_HEADER, viewHolder);
    }

    /**
     * Initialize middle header
     */
    protected void initHVOne() {
        ViewHolder viewHolder = new ViewHolder();
        mHeaderViewOne = (CheckableLinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_ml_row, null);
        mHeaderViewOne.setPadding(((int) Commons.getComplexUnitInPixels(mContext, 60, TypedValue.COMPLEX_UNIT_DIP)), 0, 0, 0);
        mHeaderViewOne.setClickable(true);
        viewHolder.mValue = mHeaderViewOne.findViewById(R.id.spinner_item_value);
        viewHolder.mImagePrev = mHeaderViewOne.findViewById(R.id.item_ml_row_prev);
        viewHolder.mImageNext = mHeaderViewOne.findViewById(R.id.item_ml_row_next);
        viewHolder.mHeaderCTV = mHeaderViewOne.findViewById(R.id.item_ml_row_checkmark);
        // Header one always shows its checkmark.
        viewHolder.mHeaderCTV.setVisibility(View.VISIBLE);

        mHeaders.put(FIRST_HEADER, viewHolder);

        // Header one shows the top node only when the stack is deeper than the zero node.
        if (!mParentNodes.isEmpty() && mParentNodes.size() > 1) {
            T hvItem = mParentNodes.get(mParentNodes.size() - 1);
            viewHolder.setText(hvItem, mHeaderViewOne);
        } else {
            mHeaderViewOne.setVisibility(View.GONE);
        }
    }

    /**
     * Check whether model is equals or no
     *
     * @param model      - element from list
     * @param dbSelected - element for check from db
     * @return true - equals, false - not equals
     */
    protected boolean isEquals(T model, T dbSelected) {
        // Any exception, such as the NullPointerException from a null model or null id, counts as
        // not equal, so two nulls are unequal.
        try {
            return model.getId().equals(dbSelected.getId());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check support sql expression or no
     *
     * @return support sql
     */
    public boolean isSupportSqlExpression() {
        return mHasSqlPart;
    }

    /**
     * On selected model from db. Configure views
     *
     * @param dbSelected - model for set to adapter
     */

    public void onSelectedItem(T dbSelected) {
        // A value with the same id as the current selection leaves everything as it is.
        if (isEquals(dbSelected, mSelectedItem))
            return;

        mParentNodes.clear();

        resetViewsState();
        T selected;
        if (dbSelected != null) {
            // The path is rebuilt as the zero node followed by getParents' result, and its last
            // element becomes the selection. If getParents returns null or empty, the selection is
            // the zero node.
            mParentNodes.add(mDataProvider.getZeroNode());
            List<T> parents = mDataProvider.getParents(dbSelected);
            if (parents != null && parents.size() > 0) {
                mParentNodes.addAll(parents);
            }

            selected = mParentNodes.get(mParentNodes.size() - 1);
            mSelectedItem = selected;

            // Deep path: header one shows the selection, header zero shows the node below it with
            // a back arrow and no checkmark. Both headers must already be built.
            if (mParentNodes.size() > 1) {
                mHeaderViewOne.setVisibility(View.VISIBLE);
                mHeaderViewOne.setChecked(true);
                mHeaders.get(FIRST_HEADER).setText(selected, mHeaderViewOne);
                mHeaders.get(ZERO_HEADER).setText(mParentNodes.get(mParentNodes.size() - 2), mHeaderViewZero);
                mHeaders.get(ZERO_HEADER).mImagePrev.setVisibility(View.VISIBLE);
                mHeaders.get(ZERO_HEADER).mHeaderCTV.setVisibility(View.GONE);
                mHeaders.get(ZERO_HEADER).mValue.setPadding(0, 0, 0, 0);

                if (selected.getChildCount() <= 0 && mListView != null) {
                    mListView.setVisibility(View.INVISIBLE);
                }
            } else {
                mHeaders.get(ZERO_HEADER).setText(selected, mHeaderViewZero);
                mHeaders.get(ZERO_HEADER).mImagePrev.setVisibility(View.GONE);
            }
        } else {
            // A null value returns to the zero node.
            selected = mDataProvider.getZeroNode();

            if (selected != null) {
                mParentNodes.add(selected);
            }
            ViewHolder vh = mHeaders.get(ZERO_HEADER);

            // The zero holder receives the zero node's text, while the animation runs on header
            // one's view.
            if (vh != null && mHeaderViewOne != null) {
                vh.setText(selected, mHeaderViewOne);
                vh.mValue.setPadding(((int) Commons.getComplexUnitInPixels(mContext, 50, TypedValue.COMPLEX_UNIT_DIP)), 0, 0, 0);

                mHeaderViewZero.setChecked(true);
                vh.mImagePrev.setVisibility(View.GONE);
            }
        }

        // When a list is attached, it always ends up showing the children of the new selection.
        if (mListView != null) {
            setItems(mDataProvider.getItems(selected));
        }
    }
}
