/*
 * Shows a tree of ITLWValueModel nodes in a RecyclerView as a flat list of rows, each with a
 * tri-state checkbox. mWorkList holds the visible rows in depth-first order, and mCachedItems maps
 * each node that has been loaded or expanded to its children list, fetched lazily from the
 * IDataProvider. A row tap expands or collapses the node. A checkbox tap pushes CHECKED or
 * UNCHECKED down through cached children, then recomputes every ancestor from its children in both
 * the work list and the cache. getSelectedList walks the cache from the zero node and returns the
 * topmost fully checked nodes; reset clears both collections and can rebuild them.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.corelib.utils.Commons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Expanding a node inserts its children right after it in mWorkList, so a node's descendants
 * always sit in a contiguous block below it.
 */
public class TreeAdapter<T extends ITLWValueModel> extends RecyclerView.Adapter {

    /**
     * Only a checkbox tap on a row fires this callback; setChecked and setSelectedItems change
     * state without calling it.
     */
    public interface OnItemCheckChangeListener {
        void onItemCheckChange();
    }

    /**
     * Stays null until setItemCheckChange is called; switchCheckState skips the callback while it
     * is null.
     */
    private OnItemCheckChangeListener mItemCheckChangeListener;

    /**
     * Размер списка у виджета совпадает с количеством видимых позиций на экране
     * а РАЗМЕР МАССИВА МОЖЕТ БЫТЬ ЛЮБЫМ, ноль компоненты находятся в начале массива
     */
    private ArrayList<T> mWorkList = new ArrayList<>();
    /**
     * Keys are parents and values are their children lists. An entry is added on init or on the
     * first expand and is only cleared by reset, so collapsing keeps the children and their check
     * states. expand inserts these same list elements into mWorkList, so state changes on cached
     * children show up in the rows.
     */
    private Map<T, List<T>> mCachedItems = new HashMap<>();

    private final Context mContext;
    private IDataProvider<T> mDataProvider;

    /**
     * Определяет отвечает ли адаптер за проставление/снятие галок у родителей дочерних нод при проставлении голки у ребенка
     */
    private final boolean  mAutoCheckParent;

    /**
     * Сохраняет было ли произведено инициализирование
     */
    private boolean  mIsInitialized;

    /**
     * These values are compared against getSelectedState(), and each one picks the checkbox
     * drawable in getCheckedDrawable.
     */
    private static final  int  UNCHECKED = 0;
    private static final  int  CHECKED = 1;
    private static final  int  PARTIALLY_CHECKED = 2;

    /**
     * Создает треелист адаптер с заданным датапровайдером и флагом проставления чекбоксов у родителей
     * дочерних элементов при взаимодействии с ними
     */
    public TreeAdapter(Context context, IDataProvider<T> dataProvider, boolean autoCheckParent) {
        mContext = context;
        mDataProvider = dataProvider;
        mAutoCheckParent = autoCheckParent;
        // Building the root here means the adapter already has rows before it is attached.
        initIfNecessary();
    }

    /**
     * Создает треелист адаптер с заданным датапровайдером
     */
    public TreeAdapter(Context context, IDataProvider<T> dataProvider) {
        // Defaults to recomputing parents as CHECKED once all their children are checked.
        this(context, dataProvider, true);
    }

    public ArrayList<T> getWorkList() {
        return mWorkList;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller has to refresh
     * the view.
     */
    public void setWorkList(ArrayList<T> workList) {
        this.mWorkList = workList;
    }

    public Map<T, List<T>> getCachedItems() {
        return mCachedItems;
    }

    /**
     * Like setWorkList, this swaps the reference without any notify call.
     */
    public void setCachedItems(Map<T, List<T>> cachedItems) {
        this.mCachedItems = cachedItems;
    }

    /**
     * Производит инициализацию в случае если она еще не была произведена.
     *
     * Получает из датапровайдера нулевую компоненту и её дочерние элементы, заносит нулевую
     * компоненту на позицию 0, а её дочерние элементы в таблицу. Если нулевая компонента - метка "All",
     * она раскрывается и дочерние элементы добавляются в список.
     */
    @SuppressWarnings("unchecked")
    public void initIfNecessary() {
        // The flag is set even when the provider returns no zero node, so later calls do nothing
        // until reset clears it.
        if (mIsInitialized) {
            return;
        }
        // The provider is asked for the zero node twice: first with 0, to fetch the children, and
        // then with the number of children found, which gives the node that is actually stored.
        ITLWValueModel zeroNode =  mDataProvider.getZeroNode(0);
        if (zeroNode != null) {
            // The name is compared to the localized "All" label. Only then does the zero node
            // start expanded with its children shown.
            boolean isAll = Objects.equals(zeroNode.getName(), CoreApplication.getContext().getString(R.string.c_svm_label_all));
            List<T> items = mDataProvider.getChildren((T) zeroNode);
            ITLWValueModel newZeroNode = mDataProvider.getZeroNode(items.size());
            for (T childItem : items) {
                // Children are pointed at the second zero node's id so that getParentId lookups in
                // getChildItems and the parent updates can find it.
                childItem.setParentId(newZeroNode.getId());
            }
            newZeroNode.setExpanded(isAll);
            mCachedItems.put((T) newZeroNode, items);
            mWorkList.add((T) newZeroNode);
            if (isAll) {
                mWorkList.addAll(items);
            }
        }
        mIsInitialized = true;
        notifyDataSetChanged();
    }

    /**
     * Раскрывает корневой элемент, если он сам не входит в переданный набор
     */
    private void openRootIfNeeded(List<T> inSets) {
        // The root level comes from the provider's zero node. The method handles the first cache
        // key found at that level, in HashMap order, and then returns, whether or not it expanded
        // that key.
        int rootLevel = mDataProvider.getZeroNode(0).getLevel();
        for (T item : mCachedItems.keySet()) {
            if (item.getLevel() == rootLevel) {
                boolean hasEqual = false;
                for (T set : inSets) {
                    if (set.getId().equals(item.getId())) {
                        hasEqual = true;
                        break;
                    }
                }

                // If the root itself is among the selections, checking it already covers all its
                // children, so it is not expanded.
                if (item.canExpand() && !hasEqual) {
                    expand(item);
                }
                return;
            }
        }
    }

    /**
     * Служит для возможности подписки на изменение проставленных элементов
     */
    public void setItemCheckChange(OnItemCheckChangeListener callback) {
        mItemCheckChangeListener = callback;
    }

    @Override
    public int getItemCount() {
        return mWorkList.size();
    }

    protected T getItem(int index) {
        return mWorkList.get(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_treelist_row, parent, false);
        return new ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ITLWValueModel item = getItem(position);

        // Indent grows 20dp per level. For example, level 0 gives 5dp and level 2 gives 45dp,
        // converted to pixels on the next line.
        int marginInDp = 5 + 20 * item.getLevel();

        int margin = (int) Commons.getComplexUnitInPixels(mContext, marginInDp, TypedValue.COMPLEX_UNIT_DIP);

        viewHolder.itemView.setPadding(margin, 0, 0, 0);

        viewHolder.mValue.setText(item.getName());

        // canExpand() true shows the down chevron and otherwise the up chevron. INVISIBLE rather
        // than GONE keeps the icon's space, so leaf names line up with parent names.
        if (item.getChildCount() > 0) {
            viewHolder.mImagePrev.setVisibility(View.VISIBLE);
            viewHolder.mImagePrev.setImageResource(item.canExpand() ?
                    R.drawable._chevron_down_normal : R.drawable._chevron_up_normal);
        } else {
            viewHolder.mImagePrev.setVisibility(View.INVISIBLE);
        }

        viewHolder.mCheckStateView.setImageDrawable(mContext.getResources().getDrawable(getCheckedDrawable(item.getSelectedState())));
    }

    private int getCheckedDrawable(int checkState) {
        switch (checkState) {
            case CHECKED:
                return R.drawable._ic_checkbox_checked;
            case PARTIALLY_CHECKED:
                return R.drawable._ic_checkbox_particular_checked;
            case UNCHECKED:
            // Any state outside the three constants is drawn as unchecked.
            default:
                return R.drawable._ic_checkbox_unchecked;
        }
    }

    /**
     * Expands the parents of the given items and checks the items
     */
    public void setSelectedItems(List<T> inSets) {
        if (inSets == null || inSets.isEmpty()) {
            return;
        }
        // The root is opened first so that its children are cache keys and rows before the
        // ancestor search in expandParentsAndCheck runs.
        openRootIfNeeded(inSets);
        for (T set : inSets) {
           expandParentsAndCheck(set);
        }
    }

    /**
     * Walks the ancestors from the provider in list order. For each ancestor it looks for a cache
     * key one level above whose children contain it. A matched entry with the selected item's own
     * id is checked; any other matched ancestor is expanded, which caches its children so the
     * next, deeper ancestor can be found.
     */
    private void expandParentsAndCheck(T in) {
        //Получаем родителей
        List<T> parents = mDataProvider.getParents(in);

        for (int i = 0; i < parents.size(); i++) {
            //Берем родителя
            T parent = parents.get(i);

            boolean isBreak = false;
            //тут пробегаемся по записанному
            for (T item : mCachedItems.keySet()) {
                // This search works only if the ancestor's own parent is already a cache key,
                // which the earlier root opening and expands are there to ensure.
                if (item.getLevel() == parent.getLevel() - 1) {
                    for (T value : mCachedItems.get(item)) {
                        if (value.getId().equals(parent.getId())) {
                            isBreak = true;
                            if (value.getId().equals(in.getId())) {//Если текущий итем это выбранное значение
                                setChecked(value, CHECKED);//отмечаем его
                            } else {
                                if (value.canExpand()) {
                                    expand(value);
                                }
                            }
                            // Leaving both loops right after expand matters: expand can put a new
                            // key into mCachedItems, and continuing to iterate keySet would then
                            // throw ConcurrentModificationException.
                            break;
                        }
                    }
                    if (isBreak) {
                        break;
                    }
                } else if (Objects.equals(parent.getId(), "fakeId")) {//Тут случай нулевой компоненты
                    if (item.getChildCount() > 1) {
                        for (T value : mCachedItems.get(item)) {
                            if (value.getId().equals(in.getId())) {
                                isBreak = true;
                                setChecked(value, CHECKED);
                                break;
                            }
                        }
                    } else {
                        for (T p : mCachedItems.keySet()) {
                            if (Objects.equals(in.getId(), p.getId())) {
                                setChecked(p, CHECKED);
                                isBreak = true;
                                break;
                            }
                            for (T value : mCachedItems.get(p)) {
                                if (Objects.equals(value.getId(), in.getId())) {
                                    setChecked(value, CHECKED);
                                    isBreak = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isBreak) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Internal bridge from each ViewHolder's taps to the adapter's own handlers.
     */
    interface ClickListener {
        void onItemClick(View v, int position);

        void onCheckStateChange(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView mImagePrev;
        public TextView mValue;
        private ClickListener mClickListener;
        public ImageView mCheckStateView;
        public TextView mLevelName;
        public View mDividerView;
        public View mRootView;

        public ViewHolder(View itemView, ClickListener clickListener) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.item_treelist_row_root_view);
            mImagePrev = (ImageView) itemView.findViewById(R.id.item_treelist_row_prev);
            mCheckStateView =  (ImageView) itemView.findViewById(R.id.item_treelist_row_checkmark);
            mValue = (TextView) itemView.findViewById(R.id.spinner_item_value);
            mLevelName = (TextView) itemView.findViewById(R.id.item_level_name);
            mDividerView = itemView.findViewById(R.id.item_bottom_divider);
            mClickListener = clickListener;
            // The row root and the checkmark share one onClick, which routes by view id: row taps
            // expand or collapse, checkmark taps change the check state.
            mRootView.setOnClickListener(this);
            mCheckStateView.setOnClickListener(this);
        }

        /**
         * Sets the label and plays the grow_from_bottom animation on the view passed in, which
         * need not be this holder's view.
         */
        public void setText(String text, View v) {
            mValue.setText(text);
            v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grow_from_bottom));
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // NO_POSITION means the holder is no longer bound to a position, for example during
            // removal, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION)
                return;

            if (mClickListener != null) {
                if (R.id.item_treelist_row_root_view == v.getId()) {
                    mClickListener.onItemClick(v, position);
                } else if (R.id.item_treelist_row_checkmark == v.getId()) {
                    mClickListener.onCheckStateChange(position);
                }
            }
        }
    }

    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            T item = getItem(position);

            // Only nodes with children toggle. The whole set is refreshed because expand and
            // collapse insert or remove a block of rows.
            if (item.getChildCount() > 0) {
                toggle(position);
            }

            notifyDataSetChanged();
        }

        @Override
        public void onCheckStateChange(int position) {
            T item = getItem(position);
            // A check change can alter the states of ancestors and descendants in other rows, so
            // every row is redrawn.
            switchCheckState(item);
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    private void toggle(int position) {
        T item = getItem(position);

        // canExpand is tested first, so a node that reports both goes through expand.
        if (item.canExpand()) {
            expand(item);
        } else if (item.canCollapse()) {
            collapse(item);
        }
    }

    @SuppressWarnings("unchecked")
    private void expand(T in) {
        List<T> items = null;
        // A cached children list is reused, so check states set earlier survive collapsing and
        // expanding again.
        for (T item : mCachedItems.keySet()) {
            if (in.equals(item)) {
                items = mCachedItems.get(item);
                break;
            }
        }
        if (items == null) {
            items = mDataProvider.getChildren(in);
            for (T item : items) {
                item.setParentId(in.getId());
                // Children loaded under a CHECKED parent start CHECKED. Under a PARTIALLY_CHECKED
                // parent they keep the state the provider gave them.
                if (in.getSelectedState() == CHECKED) { // если родитель отмечен, отмечаем и дочерние элементы
                    item.setSelectedState(CHECKED);
                }
            }
            mCachedItems.put(in, items);
        }

        // Children are inserted right after the parent. For example, a parent at position 3 puts
        // its first child at 4. If the parent is not in the list, indexOf gives -1 and the
        // children go to position 0.
        int index = mWorkList.indexOf(in) + 1;

        mWorkList.addAll(index, items);
        in.setExpanded(true);
    }

    @SuppressWarnings("unchecked")
    private void collapse(T in) {
        // Expanded children are collapsed recursively first so their own descendants leave
        // mWorkList too. remove(Object) matches by equals, so the entries returned by
        // getChildItems locate the rows by equality.
        List<T> children = getChildItems(in, mWorkList);
        for (T item : children) {
            if (item.canCollapse()) {
                collapse(item);
            }
            mWorkList.remove(item);
        }

        // Clears the expanded flag on the matching cache key and also on the first child in its
        // cached list.
        for (T item : mCachedItems.keySet()) {
            if (in.equals(item)) {
                item.setExpanded(false);
                if (mCachedItems.get(item) != null && mCachedItems.get(item).size() > 0) {
                    mCachedItems.get(item).get(0).setExpanded(false);
                }
            }
        }

        in.setExpanded(false);
    }

    /**
     * Scans linearly for rows whose parentId equals the node's id and stops once the count reaches
     * getChildCount(). For example, with a child count of 3 it stops at the third match.
     */
    private ArrayList<T> getChildItems(T in, ArrayList<T> array) {
        ArrayList<T> items = new ArrayList<>();
        for (int i = 0, end = array.size(); i < end; i++) {

            T item = array.get(i);
            if (in.getId().equals(item.getParentId()) && isChild(item, in)) {
                items.add((T) item.clone());
            }

            if (items.size() == in.getChildCount()) {
                break;
            }
        }

        return items;
    }

    /**
     * Always returns true here, so parent-child matching rests on id comparisons alone; the method
     * is public and can be overridden.
     */
    public boolean isChild(T child, T parent) {
        return true;
    }

    private void switchCheckState(T in) {
        // Здесь идет проверки get состояния и потом что с ним из этого делать
        switch (in.getSelectedState()) {
            case UNCHECKED:
            case PARTIALLY_CHECKED:
                setChecked(in, CHECKED);
                break;
            default:
                setChecked(in, UNCHECKED);
        }

        if (mItemCheckChangeListener != null) {
            mItemCheckChangeListener.onItemCheckChange();
        }
    }

    /**
     * Only CHECKED and UNCHECKED have an effect; passing PARTIALLY_CHECKED changes nothing.
     */
    public void setChecked(T in, int state) {
        if (state == CHECKED) {
            setItemChecked(in);
        }

        if (state == UNCHECKED) {
            setItemUnchecked(in);
        }
    }

    /**
     * Проставление всем дочерним галочек
     */
    private void setItemChecked(T in) {
        // Children are updated before parents so that the parent recomputation reads the
        // children's new states.
        setCheckedChilds(in);
        setCheckedParent(in);
    }

    /**
     * Снятие галочки со всех дочерних
     */
    private void setItemUnchecked(T in) {
        setUncheckedChilds(in);
        setUncheckedParent(in);
    }

    /**
     * Recurses only into children that are not already CHECKED, and each call sets its own node
     * last. Nodes that were never cached have no children to visit here, and their children pick
     * up CHECKED later through expand.
     */
    private void setCheckedChilds(T in) {
        if (in.getChildCount() > 0) {
            for (T item : mCachedItems.keySet()) {
                if (in.equals(item)) {
                    List<T> children = mCachedItems.get(item);
                    if (children == null || children.isEmpty()) {
                        continue;
                    }

                    for (T child : children) {
                        // т.к. у чаилдов тоже могут быть дети - рекурсию здесь выполняем
                        if (child.getSelectedState() != CHECKED) {
                            setCheckedChilds(child);
                        }
                    }
                }
            }
        }

        in.setSelectedState(CHECKED);
    }

    /**
     * Mirrors setCheckedChilds. It skips children that are already UNCHECKED, and children that
     * were never loaded keep whatever the provider gives them.
     */
    private void setUncheckedChilds(T in) {
        if (in.getChildCount() > 0) {
            for (T item : mCachedItems.keySet()) {
                if (in.equals(item)) {
                    List<T> children = mCachedItems.get(item);
                    if (children == null || children.isEmpty())
                        continue;

                    for (T child : children) {
                        // т.к. у чилдов тоже могут быть дети - рекурсию здесь выполняем
                        if (child.getSelectedState() != UNCHECKED) {
                            setUncheckedChilds(child);
                        }
                    }
                }
            }
        }

        in.setSelectedState(UNCHECKED);
    }

    /**
     * Counts children over every cache key with the node's id. For example, with 3 children: none
     * checked gives UNCHECKED; 2 checked gives PARTIALLY_CHECKED; 3 checked gives CHECKED only
     * when mAutoCheckParent is set, otherwise PARTIALLY_CHECKED. A node with no cached children
     * gives UNCHECKED.
     */
    private int getStateAccordingChild(T in) {
        int total = 0;
        int goodChildrenCount = 0;
        boolean bad = false;

        for (T item : mCachedItems.keySet()) {
            if (item.getId().equals(in.getId())) {
                List<T> children = mCachedItems.get(item);

                if (children == null || children.isEmpty()) {
                    continue;
                }


                total += children.size();
                for (T child : children) {
                    //если хоть один ребенок частично проставлен, то родитель тоже будет
                    if (child.getSelectedState()  == PARTIALLY_CHECKED) {
                        // Any partially checked child makes the parent partial at once, without
                        // counting the remaining children.
                        bad = true;
                        break;
                    }

                    // Since a PARTIALLY_CHECKED child exits the loop above, only CHECKED children
                    // reach this count.
                    if (child.getSelectedState() != UNCHECKED) {
                        goodChildrenCount += 1;
                    }
                }
            }

            if (bad) {
                return PARTIALLY_CHECKED; //хотя бы один дочерний элемент является частично проставленным
            }
        }

        if (goodChildrenCount == 0) {
            return UNCHECKED;
        } else {
            return goodChildrenCount == total && mAutoCheckParent ? CHECKED : PARTIALLY_CHECKED;
        }
    }

    /**
     * Устанавливаем для родителей состояние CHECKED если все чилды тоже CHECKED
     */
    private void setCheckedParent(T in) {
        // A node without a parent has no ancestors to recompute.
        if (!in.hasParent()) {
            return;
        }

        // The work-list pass updates visible ancestor rows. The cache pass also copies the node's
        // state into its entry in the parent's cached children, so later recomputations read it.
        setCheckedParentWorkList(in);
        setCheckedParentCache(in);
    }

    private void setCheckedParentWorkList(T in) {
        for (T item : mWorkList) {
            // Recursion climbs one level per call by matching each ancestor's id against the
            // current node's parentId, and it ends at a node whose parent is not in the list.
            if (item.getId().equals(in.getParentId()) && isChild(in, item)) {
                item.setSelectedState(getStateAccordingChild(item));
                setCheckedParentWorkList(item);
            }
        }
    }

    private void setCheckedParentCache(T in) {
        List<T> children;

        for (T item : mCachedItems.keySet()) {
            if (item.getId().equals(in.getParentId()) && isChild(in, item)) {
                if (mCachedItems.get(item) != null) {
                    children = mCachedItems.get(item);
                    for (T child : children) {
                        if (child.getId().equals(in.getId())) {
                            child.setSelectedState(in.getSelectedState());
                        }
                    }
                }
                item.setSelectedState(getStateAccordingChild(item));

                // Recursing from the parent repeats the copy and recompute one level higher, up to
                // a key with no matching parent.
                setCheckedParentCache(item);
            }
        }
    }

    /*************************************************/
    /*          UNCHECKED  PARENT NODES               */
    /*************************************************/

    private void setUncheckedParent(T in) {
        // Same upward recomputation as setCheckedParent. getStateAccordingChild decides the
        // result, so these passes are identical apart from the state being propagated.
        if (!in.hasParent()) {
            return;
        }

        setUncheckedParentWorkList(in);
        setUncheckedParentCache(in);
    }

    private void setUncheckedParentWorkList(T in) {
        for (T item : mWorkList) {
            if (item.getId().equals(in.getParentId()) && isChild(in, item)) {
                item.setSelectedState(getStateAccordingChild(item));
                setUncheckedParentWorkList(item);
            }
        }
    }

    private void setUncheckedParentCache(T in) {
        for (T item : mCachedItems.keySet()) {
            if (item.getId().equals(in.getParentId()) && isChild(in, item)) {
                if (mCachedItems.get(item) != null) {
                    List<T> children = mCachedItems.get(item);
                    for (T child : children) {
                        if (child.getId().equals(in.getId())) {
                            child.setSelectedState(in.getSelectedState());
                        }
                    }
                }
                item.setSelectedState(getStateAccordingChild(item));
                setUncheckedParentCache(item);
            }
        }
    }

    /**
     * Finds the cache key whose id matches the provider's zero node and collects from it. If the
     * zero node was never cached, the result is empty.
     */
    public List<T> getSelectedList() {
        ArrayList<T> result = new ArrayList<>();

        ITLWValueModel zeroNode = mDataProvider.getZeroNode(0);

        T zeroItem = null;

        for (T item : mCachedItems.keySet()) {
            if (item.getId().equals(zeroNode.getId())) {
                zeroItem = item;
                break;
            }
        }

        if (zeroItem != null) {
            checkNodes(result, zeroItem);
        }

        return result;
    }

    /**
     * A CHECKED node is added without descending, so a fully checked subtree is reported as its
     * top node. PARTIALLY_CHECKED descends into the cached children, and UNCHECKED adds nothing.
     * For example, a partial root with A checked and B unchecked gives [A].
     */
    private void checkNodes(List<T> source, T item) {
        switch (item.getSelectedState()) {
            case CHECKED:
                source.add(item);
                break;
            case PARTIALLY_CHECKED:
                T currentItem = null;

                for (T possibleItem : mCachedItems.keySet()) {
                    if (possibleItem.equals(item)) {
                        currentItem = possibleItem;
                        break;
                    }
                }

                List<T> children = mCachedItems.get(currentItem);

                if (children == null || children.isEmpty()) {
                    return;
                } else {
                    for (T child : children) {
                        checkNodes(source, child);
                    }
                }
        }
    }

    public void reset(boolean reNew) {
        // Fresh collections are created instead of clearing the old ones, so lists handed out
        // earlier by getWorkList or getCachedItems keep their contents.
        mWorkList = new ArrayList<>();
        mCachedItems = new HashMap<>();
        mIsInitialized = false;
        // With reNew true, initIfNecessary rebuilds from the provider and notifies the view
        // itself; otherwise the empty list is shown.
        if(reNew) {
            initIfNecessary();
        } else {
            notifyDataSetChanged();
        }
    }
}
