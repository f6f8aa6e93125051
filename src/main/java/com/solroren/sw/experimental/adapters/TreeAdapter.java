/*
 * Backs a RecyclerView with a lazily loaded, collapsible tree of ITLWValueModel items, each with a
 * three-state checkbox. Rows come from mWorkList, the flat list of visible nodes in display order.
 * Children fetched from IDataProvider are kept in mCachedItems under their parent, so expanding
 * splices a parent's cached or freshly fetched children in right after it, and collapsing removes
 * them again. Checking a node pushes the state down through cached descendants and then recomputes
 * each ancestor from its children, both in the visible list and in the cache. Row and checkbox
 * clicks go through ViewHolder to an inner listener, which changes state and then redraws the
 * whole list.
 */
package com.solroren.sw.experimental.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.core.toolbar.filter.treelist.ITLWValueModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeAdapter<T extends ITLWValueModel> extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, resolve drawables and convert dip padding to pixels.
     */
    private final Context mContext;
    //whole data
    @SuppressWarnings("WeakerAccess")
    protected IDataProvider<T> mDataProvider;
    //part of whole data,without all sub levels
    private ArrayList<T> mWorkList = new ArrayList<>();
    //cached all data
    private Map<T, List<T>> mCachedItems = new HashMap<>();

    /**
     * Guards initIfNecessary so the root and first level are added only once; reset clears it.
     */
    private boolean mIsInitialized;

    private OnItemCheckChangeListener mItemCheckChangeListener;

    /**
     * Selection states stored on each item through setSelectedState; any other value is drawn and
     * treated as unchecked.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int UNCHECKED = 0;
    @SuppressWarnings("WeakerAccess")
    public static final int CHECKED = 1;
    @SuppressWarnings("WeakerAccess")
    public static final int PARTIALLY_CHECKED = 2;

    /**
     * Notified after a checkbox tap has changed check states.
     */
    public interface OnItemCheckChangeListener {
        void onItemCheckChange();
    }

    /**
     * Builds the root level at once, so rows are available as soon as the adapter exists.
     */
    public TreeAdapter(Context context, IDataProvider<T> dataProvider) {
        super();
        mContext = context;
        mDataProvider = dataProvider;
        initIfNecessary();
    }

    /**
     * Adds the zero node and its first-level children to both the work list and the cache. If the
     * provider has no zero node, nothing is added, but the adapter is still marked initialized.
     */
    public void initIfNecessary() {
        if (!mIsInitialized) {
            T zeroNode = mDataProvider.getZeroNode(0),
                    currentZeroNode;

            if (zeroNode != null) {
                List<T> firstLevel = mDataProvider.getChildren(zeroNode);

                // The node that owns the first level is fetched again with the first-level size.
                // The first-level items get its id as their parent id, and it is the one placed in
                // the cache and the list.
                currentZeroNode = mDataProvider.getZeroNode(firstLevel.size());

                for (T item : firstLevel) {
                    item.setParentId(currentZeroNode.getId());
                }

                // Marked expanded so the chevron and toggle treat the root as already open.
                currentZeroNode.setExpanded(true);

                mCachedItems.put(currentZeroNode, firstLevel);
                mWorkList.add(currentZeroNode);
                mWorkList.addAll(firstLevel);
            }

            mIsInitialized = true;

            notifyDataSetChanged();
        }
    }

    /**
     * Opens the first cache key found at the zero node's level, in the map's iteration order, and
     * only when that node can still be expanded. It stops after the first such key either way.
     */
    private void openRootIfNeeded() {
        T zeroNode = mDataProvider.getZeroNode(0);
        int level = zeroNode.getLevel();

        for (T key : mCachedItems.keySet()) {
            if (key.getLevel() == level) {
                if (key.canExpand()) {
                    expand(key);
                }

                break;
            }
        }
    }

    public void setItemCheckChange(OnItemCheckChangeListener itemCheckChange) {
        this.mItemCheckChangeListener = itemCheckChange;
    }

    @Override
    public int getItemCount() {
        return mWorkList.size();
    }

    /**
     * Positions map directly onto mWorkList, so they stay valid only until the next expand or
     * collapse.
     */
    private T getItem(int position) {
        return mWorkList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_treelist_row, parent, false);
        return new ViewHolder(v, clickListener);
    }

    /**
     * Indents each row by its depth: level 2 gives 2 * 20 + 5 = 45 dip.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        final T item = getItem(position);

        vh.itemView.setPadding(
                (int) Commons.getComplexUnitInPixels(mContext, item.getLevel() * 20 + 5, TypedValue.COMPLEX_UNIT_DIP),
                0,
                0,
                0
        );

        vh.mValue.setText(item.getName());

        // Visibility is reset before every bind because recycled holders may still be hidden from
        // a leaf row.
        vh.mImagePrev.setVisibility(View.VISIBLE);

        // A down chevron means the node can still be expanded; otherwise the up chevron is shown.
        if (item.getChildCount() > 0) {
            if (item.canExpand()) {
                vh.mImagePrev.setImageDrawable(mContext.getResources().getDrawable(R.drawable._chevron_down_normal));
            } else {
                vh.mImagePrev.setImageDrawable(mContext.getResources().getDrawable(R.drawable._chevron_up_normal));
            }
        } else {
            // Uses INVISIBLE rather than GONE, so leaf rows keep the chevron's space and their
            // text lines up with siblings.
            vh.mImagePrev.setVisibility(View.INVISIBLE);
        }

        vh.mCheckStateView.setImageDrawable(mContext.getResources().getDrawable(getCheckedDrawable(item.getSelectedState())));

    }

    /**
     * Maps a selection state to its checkbox drawable, with unchecked for any unknown value.
     */
    private int getCheckedDrawable(int selected) {
        int selectedDrawable;

        switch (selected) {
            case CHECKED:
                selectedDrawable = R.drawable._ic_checkbox_checked;
                break;
            case PARTIALLY_CHECKED:
                selectedDrawable = R.drawable._ic_checkbox_particular_checked;
                break;
            default:
                selectedDrawable = R.drawable._ic_checkbox_unchecked;
                break;
        }

        return selectedDrawable;
    }

    /**
     * Restores a saved selection by opening the root, then expanding down to each selected item
     * and checking it. A null or empty list changes nothing and does not redraw.
     */
    public void setSelectedItems(List<ITLWValueModel> selectedItems) {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            openRootIfNeeded();

            for (ITLWValueModel i : selectedItems) {
                expandParentsAndCheck(i);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * For each entry from getParents, it searches the cached child lists one level above that
     * entry for a child with the same id. A match that is the selected item itself is checked; any
     * other match is expanded. Expanding loads the next level into the cache, so a deeper entry is
     * found only if its parent's entry was handled earlier in the list.
     */
    private void expandParentsAndCheck(ITLWValueModel selectedItem) {
        //noinspection unchecked
        List<T> parents = ((IDataProvider) mDataProvider).getParents(selectedItem);

        for (int i = 0; i < parents.size(); i++) {
            T parent = parents.get(i);

            Set<T> keySet = mCachedItems.keySet();

            for (T t : keySet) {
                if (t.getLevel() == (parent.getLevel() - 1)) {
                    List<T> children = mCachedItems.get(t);

                    boolean isFound = false;

                    for (T child : children) {
                        if (child.getId().equals(parent.getId())) {
                            isFound = true;

                            // The selected item is checked only when getParents returns an entry
                            // carrying its own id.
                            if (child.getId().equals(selectedItem.getId())) {
                                setChecked(child, CHECKED);
                            } else if (child.canExpand()) {
                                expand(child);
                            }

                            break;
                        }
                    }

                    if (isFound) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Expanding takes priority, so a node that reports both canExpand and canCollapse is expanded.
     */
    private void toggle(int itemPosition) {
        T item = getItem(itemPosition);

        if (item.canExpand()) {
            expand(item);
        } else if (item.canCollapse()) {
            collapse(item);
        }
    }

    /**
     * Cache lookup goes by id, not by key identity. On a miss, the provider is queried once and
     * the result is cached, so later expands reuse the same child objects and their check states.
     */
    private void expand(T item) {
        List<T> children = null;
        //Try to get from cache
        Iterator<T> iterator = mCachedItems.keySet().iterator();

        while (iterator.hasNext()) {
            T currentItem = iterator.next();
            if (currentItem.getId().equals(item.getId())) {
                children = mCachedItems.get(currentItem);

                break;
            }
        }

        if (children == null) {
            //Not found in cache, so need to query data
            children = mDataProvider.getChildren(item);

            //fill relationship
            for (T child : children) {
                child.setParentId(item.getId());

                // A fully checked parent passes CHECKED to newly loaded children, which keeps it
                // consistent with setCheckedChilds having covered only the cached levels. A
                // partially checked parent passes nothing.
                if (item.getSelectedState() == CHECKED) {
                    child.setSelectedState(CHECKED);
                }
            }

            //cache new data
            mCachedItems.put(item, children);
        }

        // The children are inserted directly after the parent row, which shifts every later
        // position by the number of children.
        int index = mWorkList.indexOf(item);

        mWorkList.addAll(index + 1, children);

        item.setExpanded(true);
    }

    /**
     * Removes the node's visible descendants from the work list, depth first, then clears its
     * expanded flag.
     */
    private void collapse(T item) {
        List<T> children = getChildItems(item.getId(), item.getChildCount(), mWorkList);

        for (T child : children) {
            // Nested open levels are collapsed first, so grandchildren leave the list before their
            // parent row does.
            if (child.canCollapse()) {
                collapse(child);
            }
            mWorkList.remove(child);
        }

        // Clears the expanded flag on every cache key that shares the node's id.
        Iterator<T> iterator = mCachedItems.keySet().iterator();
        T current;

        while (iterator.hasNext()) {
            current = iterator.next();
            if (current.getId().equals(item.getId())) {
                current.setExpanded(false);
                T currentItem = mCachedItems.get(current).get(0);
                currentItem.setExpanded(false);
            }
        }

        item.setExpanded(false);
    }

    /**
     * Scans the list in order and keeps items whose parent id matches, stopping once childCount
     * matches are found. For example, with childCount 3 the scan ends at the third match rather
     * than at the list's end.
     */
    private ArrayList<T> getChildItems(String itemId, int childCount, ArrayList<T> levelList) {
        ArrayList<T> childlist = new ArrayList<>();
        T levelItem;

        for (int i = 0, itemCount = levelList.size(); i < itemCount; i++) {
            levelItem = levelList.get(i);
            if (itemId.equals(levelItem.getParentId())) {
                childlist.add((T) levelItem.clone());
            }

            if (childlist.size() == childCount)
                break;
        }

        return childlist;
    }

    /**
     * Tapping an unchecked or partially checked item checks it fully; tapping a checked item
     * clears it. The listener fires after the whole tree has been updated. Redrawing is left to
     * the caller.
     */
    public void switchCheckState(T item) {
        int currentSelectionType = item.getSelectedState();

        if ((currentSelectionType == UNCHECKED) || (currentSelectionType == PARTIALLY_CHECKED)) {
            setChecked(item, CHECKED);
        } else {
            setChecked(item, UNCHECKED);
        }

        if (mItemCheckChangeListener != null) {
            mItemCheckChangeListener.onItemCheckChange();
        }
    }


    /**
     * Only CHECKED and UNCHECKED have an effect; PARTIALLY_CHECKED is ignored, because partial
     * states are only derived from children.
     */
    public void setChecked(T item, int type) {
        if (type == CHECKED) {
            setItemChecked(item);
        }
        if (type == UNCHECKED) {
            setItemUnchecked(item);
        }
    }

    /**
     * Children go first so that the parent recount that follows sees their new states.
     */
    private void setItemChecked(T item) {
        setCheckedChilds(item);
        setCheckedParent(item);
    }

    private void setItemUnchecked(T item) {
        setUncheckedChilds(item);
        setUncheckedParent(item);
    }

    /**
     * Recursively checks every cached descendant, then the item itself. Children never loaded stay
     * untouched here and take CHECKED from expand later.
     */
    private void setCheckedChilds(T item) {
        int childCount = item.getChildCount();

        if (childCount > 0) {
            Iterator<T> iterator = mCachedItems.keySet().iterator();
            List<T> children;

            while (iterator.hasNext()) {
                T currentItem = iterator.next();

                if (currentItem.getId().equals(item.getId())) {
                    children = mCachedItems.get(currentItem);

                    if (children != null && !children.isEmpty()) {
                        for (T child : children) {
                            // Already checked children are skipped because their cached subtrees
                            // were set when they were checked.
                            if (child.getSelectedState() != CHECKED) {
                                setCheckedChilds(child);
                            }
                        }
                    }
                }
            }
        }

        item.setSelectedState(CHECKED);
    }

    /**
     * Mirror of setCheckedChilds: clears cached descendants not already unchecked, then the item.
     */
    private void setUncheckedChilds(T item) {
        int childCount = item.getChildCount();

        if (childCount > 0) {
            Iterator<T> iterator = mCachedItems.keySet().iterator();
            List<T> children;

            while (iterator.hasNext()) {
                T currentItem = iterator.next();

                if (currentItem.getId().equals(item.getId())) {
                    children = mCachedItems.get(currentItem);

                    if (children != null && !children.isEmpty()) {
                        for (T child : children) {
                            if (child.getSelectedState() != UNCHECKED) {
                                setUncheckedChilds(child);
                            }
                        }
                    }
                }
            }
        }

        item.setSelectedState(UNCHECKED);
    }

    /**
     * Derives a parent's state from its cached children. Any partially checked child makes the
     * parent partial at once. Otherwise the checked children are counted against getChildCount:
     * with 3 children, 0 checked gives UNCHECKED, 3 give CHECKED, and 2 give PARTIALLY_CHECKED.
     * Children not yet cached count as unchecked.
     */
    private int getStateAccordingChild(T parent) {
        int counter = 0;

        Iterator<T> iterator = mCachedItems.keySet().iterator();
        List<T> children;

        while (iterator.hasNext()) {
            T currentItem = iterator.next();

            if (currentItem.getId().equals(parent.getId())) {
                children = mCachedItems.get(currentItem);

                if (children != null && !children.isEmpty()) {
                    for (T child : children) {
                        if (child.getSelectedState() == PARTIALLY_CHECKED) {
                            return PARTIALLY_CHECKED;
                        }

                        if (child.getSelectedState() != UNCHECKED) {
                            counter++;
                        }
                    }
                }
            }
        }

        return (counter == 0) ? UNCHECKED : (counter == parent.getChildCount()) ? CHECKED : PARTIALLY_CHECKED;
    }

    /**
     * Only items with a parent trigger the upward pass; the root's state comes only from direct
     * setting.
     */
    private void setCheckedParent(T item) {
        if (item.hasParent()) {
            setCheckedParentWorkList(item);
            setCheckedParentCache(item);
        }
    }

    /**
     * Recomputes each visible ancestor in turn, walking up by parent id until no parent row is
     * found.
     */
    private void setCheckedParentWorkList(T item) {//find parent only in work list
        for (T parent : mWorkList) {
            if (parent.getId().equals(item.getParentId())) {
                parent.setSelectedState(getStateAccordingChild(parent));
                setCheckedParentWorkList(parent);
            }
        }
    }

    /**
     * First copies the item's state onto the same-id entry in its parent's cached list, so the
     * recount that follows sees it even if that entry is a separate object. It then recomputes the
     * parent and continues upward through the cache.
     */
    private void setCheckedParentCache(T item) {//find parent in cached items
        Set<T> cachedParents = mCachedItems.keySet();

        for (T parent : cachedParents) {
            if (parent.getId().equals(item.getParentId())) {
                List<T> children = mCachedItems.get(parent);
                for (T child : children) {
                    if (child.getId().equals(item.getId())) {
                        child.setSelectedState(item.getSelectedState());
                    }
                }
                parent.setSelectedState(getStateAccordingChild(parent));
                setCheckedParentCache(parent);
            }
        }
    }

    /**
     * Same upward passes as setCheckedParent; the recount itself decides each ancestor's new
     * state.
     */
    private void setUncheckedParent(T item) {
        if (item.hasParent()) {
            setUncheckedParentWorkList(item);
            setUncheckedParentCache(item);
        }
    }

    private void setUncheckedParentWorkList(T item) {//find parent only in work list
        for (T parent : mWorkList) {
            if (parent.getId().equals(item.getParentId())) {
                parent.setSelectedState(getStateAccordingChild(parent));
                setUncheckedParentWorkList(parent);
            }
        }
    }

    private void setUncheckedParentCache(T item) {//find parent in cached items
        Set<T> cachedParents = mCachedItems.keySet();

        for (T parent : cachedParents) {
            if (parent.getId().equals(item.getParentId())) {
                List<T> children = mCachedItems.get(parent);
                for (T child : children) {
                    if (child.getId().equals(item.getId())) {
                        child.setSelectedState(item.getSelectedState());
                    }
                }
                parent.setSelectedState(getStateAccordingChild(parent));
                setUncheckedParentCache(parent);
            }
        }
    }

    /**
     * Returns the smallest set of nodes that covers the selection. It starts at the cache key
     * sharing the zero node's id, and an empty list comes back if the root was never cached.
     */
    public List<T> getSelectedList() {
        List<T> selected = new ArrayList<>();

        T zeroNode = mDataProvider.getZeroNode(0),
                currentNode = null;

        Iterator<T> iterator = mCachedItems.keySet().iterator();
        T node;

        while (iterator.hasNext()) {
            node = iterator.next();
            if (node.getId().equals(zeroNode.getId())) {
                currentNode = node;
                break;
            }
        }

        if (currentNode != null) {
            checkNodes(selected, currentNode);
        }

        return selected;
    }

    /**
     * A fully checked node is added without looking below it, a partial node is replaced by a walk
     * over its cached children, and an unchecked node adds nothing. For example, a partial root
     * with checked child A and unchecked child B yields just A, not A's descendants.
     */
    private void checkNodes(List<T> selected, T currentNode) {
        switch (currentNode.getSelectedState()) {
            case CHECKED: {
                selected.add(currentNode);
                break;
            }

            case PARTIALLY_CHECKED: {
                List<T> currentNodeList;
                T cachedNode = null;

                Iterator<T> iterator = mCachedItems.keySet().iterator();
                T node, child;

                while (iterator.hasNext()) {
                    node = iterator.next();
                    if (node.getId().equals(currentNode.getId())) {
                        cachedNode = node;
                        break;
                    }
                }

                // If no cache key matches, the lookup uses null and the partial node contributes
                // nothing.
                currentNodeList = mCachedItems.get(cachedNode);

                if (currentNodeList != null && !currentNodeList.isEmpty()) {
                    iterator = currentNodeList.iterator();

                    while (iterator.hasNext()) {
                        child = iterator.next();
                        checkNodes(selected, child);
                    }
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Drops all visible rows and cached children; initIfNecessary must be called again before any
     * rows appear.
     */
    @SuppressWarnings("unused")
    public void reset() {
        mWorkList = new ArrayList<>();
        mCachedItems = new HashMap<>();
        mIsInitialized = false;
        notifyDataSetChanged();
    }

    @SuppressWarnings("WeakerAccess")
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mRootView;
        public ImageView mImagePrev;
        public ImageView mCheckStateView;
        public TextView mValue;
        private ClickListener mClickListener;

        public ViewHolder(View v, ClickListener clickListener) {
            super(v);
            mRootView = v.findViewById(R.id.item_treelist_row_root_view);
            mImagePrev = (ImageView) v.findViewById(R.id.item_treelist_row_prev);
            mCheckStateView = (ImageView) v.findViewById(R.id.item_treelist_row_checkmark);
            mValue = (TextView) v.findViewById(R.id.spinner_item_value);
            mClickListener = clickListener;

            mRootView.setOnClickListener(this);
            mCheckStateView.setOnClickListener(this);
        }

        /**
         * Sets the label and plays the grow animation on the given view, which need not be the
         * label.
         */
        public void setText(String text, View view) {
            mValue.setText(text);
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.grow_from_bottom);
            view.startAnimation(anim);
        }

        /**
         * The position is read at click time and NO_POSITION taps are ignored, so a holder being
         * removed or rebound never reaches getItem with a stale index.
         */
        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && mClickListener != null) {
                switch (v.getId()) {
                    case R.id.item_treelist_row_root_view:
                        mClickListener.onItemClick(v, adapterPosition);
                        break;
                    case R.id.item_treelist_row_checkmark:
                        mClickListener.onCheckStateChange(adapterPosition);
                        break;
                }
            }
        }
    }

    /**
     * Created with the adapter and handed to every ViewHolder, so all rows share this single
     * handler.
     */
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            T item = getItem(position);

            // Leaf rows are not toggled, but the list is still redrawn.
            if (item.getChildCount() > 0) {
                toggle(position);
            }

            // A full redraw is needed because expand and collapse change the row count and the
            // positions of all later rows.
            notifyDataSetChanged();
        }

        @Override
        public void onCheckStateChange(int position) {
            switchCheckState(getItem(position));
            notifyDataSetChanged();
        }
    };

    /**
     * Separates row taps, which expand or collapse, from checkbox taps, which change check state.
     */
    interface ClickListener {
        void onItemClick(View view, int position);

        void onCheckStateChange(int position);
    }
}
