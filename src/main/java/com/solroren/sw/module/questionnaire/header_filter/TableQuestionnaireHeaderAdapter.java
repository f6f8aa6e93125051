/*
 * Drives a list of column-filter headers above a table. Each header shows a filter name, a filter
 * icon that turns blue when its chosen option has a non-empty query, and an optional total.
 * Tapping a header records its position and opens the shared SingleChoiceDialogFragment with that
 * filter's option names. Choosing an option stores its index in the shared selection map, passes
 * its query to the header-filter holder, redraws, and asks the caller to reload content. setItems
 * replaces the headers only when the section, the set of filters or the peek mode changes, may
 * apply a stored default filter, and sizes headers through the PeekingLinearLayoutManager ratio.
 */
package com.solroren.sw.module.questionnaire.header_filter;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.function.Function0;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.header_filter.db.DbHeaderFilters;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.totals.QPageKey;
import com.solroren.sw.module.questionnaire.table_quest.totals.TotalsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableQuestionnaireHeaderAdapter
        extends RecyclerView.Adapter<TableQuestionnaireHeaderAdapter.ViewHolder> {
    private static final String TAG_SINGLE_CHOICE_FRAGMENT = "TAG_SINGLE_CHOICE_FRAGMENT";

    /**
     * Position of the header whose dialog is open, or -1 when none is. The dialog callback reads
     * it to learn which filter the chosen option belongs to; the constructor takes its starting
     * value and getLastSelectedFilterHeader exposes it.
     */
    private int mLastSelectedItem = -1;

    /**
     * One option of a filter: a display name, given as a string resource or as literal text, plus
     * the query handed to the filter holder. An empty query draws the header icon as inactive.
     */
    public static class FilterItemModel {
        private final int mNameRes;
        public final String mQuery;
        public final int mId;
        private final String mName;

        public FilterItemModel(@IdRes int id, @StringRes int nameRes, String query) {
            this(id, nameRes, null, query);
        }

        public FilterItemModel(@IdRes int id, String name, String query) {
            // getName prefers mName whenever it is non-null, so the -1 resource id is not read for
            // names passed as text.
            this(id, -1, name, query);
        }

        public FilterItemModel(@IdRes int id, @StringRes int nameRes) {
            // Options made here have an empty query, so choosing one shows the header icon as
            // inactive.
            this(id, nameRes, null, "");
        }

        private FilterItemModel(@IdRes int id, @StringRes int nameRes, String name, String query) {
            mId = id;
            mNameRes = nameRes;
            mName = name;
            mQuery = query;
        }

        @NonNull
        public String getName(Resources res) {
            return (mName == null) ? res.getString(mNameRes) : mName;
        }
    }
    /**
     * One header: an id that keys the selection map and the filter holder, a display name, and its
     * list of options.
     */
    public static class FilterModel {
        public final String mId;
        public final String mName;
        public final List<FilterItemModel> mItems;

        public FilterModel(String id, String name, List<FilterItemModel> items) {
            mId = id;
            mName = name;
            mItems = items;
        }

        /**
         * Equality compares only names, so two models with the same name but different ids or
         * options count as equal in needSetNewItems' containsAll checks.
         */
        @Override
        public boolean equals(Object obj) {
            FilterModel other = obj instanceof FilterModel ? (FilterModel) obj : null;
            return other != null && mName.equals(other.mName);
        }
    }

    /**
     * Stored default for a section: the id of a header and the index of the option to preselect
     * within it.
     */
    public static class DefaultFilterModel {
        public String mItemId;
        public int mFilterId;

        public DefaultFilterModel(String ItemId, int FilterId) {
            this.mItemId = ItemId;
            this.mFilterId = FilterId;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public static final int POSITION_MIDDLE = 0;
        public static final int POSITION_FIRST = 1;
        public static final int POSITION_LAST = 2;
        public static final int POSITION_SINGLE = 3;

        private final TextView mFilterView;
        private final TextView mTotalView;
        private final Action1<Integer> mOnItemSelected;

        public ViewHolder(@NonNull View itemView, Action1<Integer> onItemSelected) {
            super(itemView);
            mOnItemSelected = onItemSelected;

            mFilterView = itemView.findViewById(com.solroren.sw.module.questionnaire.R.id.questionnaire_table_header_filter);
            mTotalView = itemView.findViewById(com.solroren.sw.module.questionnaire.R.id.questionnaire_table_header_total);
        }

        /**
         * currentFilter indexes item.mItems and must be in range; a null total is shown as empty
         * text.
         */
        public void bind(FilterModel item, int position, int background, int currentFilter,
                         String total, boolean isTotalVisible) {
            Resources res = mFilterView.getResources();
            mFilterView.setText(item.mName);
            itemView.setBackground(res.getDrawable(background));
            mFilterView.setBackground(res.getDrawable(background));

            // Example: an option built with the two-argument constructor has query "", so the icon
            // is grey; an option with a query shows the blue icon.
            updateDrawable(mFilterView, !item.mItems
                    .get(currentFilter).mQuery.isEmpty());

            // Passes the position captured at this bind; notifyDataSetChanged rebinds every row,
            // so the captured value stays current.
            mFilterView.setOnClickListener(v -> mOnItemSelected.run(position));

            mTotalView.setText((total == null) ? "" : total);
            mTotalView.setVisibility(isTotalVisible ? View.VISIBLE : View.GONE);

        }

        private void updateDrawable(TextView view, boolean isSelected) {
            Resources res = view.getResources();
            Drawable icon = res.getDrawable(isSelected
                    ? R.drawable.c__ic_ab_filter_on_blue : R.drawable.c__ic_ab_filter_blue);
            // mutate keeps the tint from spreading to other uses of the same drawable; the
            // selected icon is left untinted.
            icon = icon.mutate();
            if (!isSelected) {
                icon.setColorFilter(res.getColor(R.color._color_black_600), PorterDuff.Mode.SRC_IN);
            }
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            view.setTextColor(res.getColor(isSelected ? R.color._color_blue :  R.color._color_black_600));
        }
    }

    private List<FilterModel> mItems;
    /**
     * Maps header id to chosen option index. The map passed to the constructor is updated in place
     * and returned by getSelectedHeaderFilters, so the caller sees each change.
     */
    private Map<String, Integer> mSelectedHeaderFilters;

    private final RecyclerView mList;
    private final PeekingLinearLayoutManager mLayoutManager;
    private SingleChoiceDialogFragment mSingleChoiceDialogFragment;

    private Action1<Integer> mOnItemSelected;
    private Section mCurrentSection;
    private final TotalsHelper mTotalsHelper;

    public TableQuestionnaireHeaderAdapter(RecyclerView list,
                 Map<String, Integer> selectedHeaderFilters, int lastSelectedFilterHeader,
                 FragmentManager fragmentManager,
                 Function0<QuestionnaireHeaderFilterHolder> fetchHeaderFilterHolder,
                 Action0 reloadContent, Section currentSection, TotalsHelper totalsHelper) {
        mList = list;
        // The list must already use a PeekingLinearLayoutManager; any other layout manager makes
        // this cast throw ClassCastException.
        mLayoutManager = (PeekingLinearLayoutManager) list.getLayoutManager();
        mSelectedHeaderFilters = selectedHeaderFilters;
        mLastSelectedItem = lastSelectedFilterHeader;
        mTotalsHelper = totalsHelper;

        // Starts with an empty list. Because mCurrentSection is still null, sectionChanged returns
        // true and this call goes through; the preset step is skipped because the list is empty.
        setItems(new ArrayList<>(), false, currentSection,
                fetchHeaderFilterHolder, reloadContent);

        initSingleChoiceFragment(fragmentManager, fetchHeaderFilterHolder, reloadContent);
        initOnItemSelectedCallback(list.getResources(), fragmentManager);
    }

    private void initSingleChoiceFragment(FragmentManager fragmentManager,
                                          Function0<QuestionnaireHeaderFilterHolder> filterHolderFunction,
                                          Action0 reloadContentAction
    ) {
        // Reuses a dialog that the FragmentManager already holds under the tag, for example after
        // recreation, so its callback is set again below; otherwise a new one is made.
        Fragment fragment = fragmentManager
                .findFragmentByTag(TAG_SINGLE_CHOICE_FRAGMENT);
        if (fragment == null) {
            mSingleChoiceDialogFragment = SingleChoiceDialogFragment.getInstance();
        } else {
            mSingleChoiceDialogFragment = (SingleChoiceDialogFragment) fragment;
        }

        mSingleChoiceDialogFragment.setIcon(R.drawable.c__ic_ab_filter).setOnItemSelectedCallback(
                (selectedIndex, itemName) -> {
                    mSingleChoiceDialogFragment.dismiss();
                    // The bounds check drops the choice when the stored position no longer fits
                    // the current items, for example after the list changed while the dialog was
                    // open.
                    if (mLastSelectedItem >= 0 && mLastSelectedItem < mItems.size()) {
                        FilterModel filterModel = mItems.get(mLastSelectedItem);
                        FilterItemModel item = filterModel.mItems.get(selectedIndex);
                        // The map is updated before notifyDataSetChanged so the rebind shows the
                        // new icon, and the holder gets the query before reloadContentAction runs
                        // so the reload sees it.
                        setSelectedHeaderFilter(filterModel.mId, selectedIndex);
                        filterHolderFunction.run().setHeaderFilter(filterModel.mId, item.mQuery);
                        notifyDataSetChanged();
                        reloadContentAction.run();
                    }
                    // Cleared in both branches so that a later dialog callback cannot apply to
                    // this header.
                    mLastSelectedItem = -1;
                });
    }

    private void initOnItemSelectedCallback(Resources res, FragmentManager fragmentManager) {
        // Runs on a header tap with that header's position; the single dialog instance gets its
        // title, option names and selected index replaced each time.
        mOnItemSelected = position -> {
            mLastSelectedItem = position;

            FilterModel item = mItems.get(position);

            int itemsCount = item.mItems.size();
            String[] items = new String[itemsCount];
            for (int i = 0; i < itemsCount; i++) {
                items[i] = item.mItems.get(i).getName(res);
            }

            mSingleChoiceDialogFragment.setTitle(item.mName)
                    .setItems(items)
                    .setSelectedItem(getSelectedHeaderFilter(item.mId))
                    .show(fragmentManager, TAG_SINGLE_CHOICE_FRAGMENT);
        };
    }

    public void setItems(List<FilterModel> items, boolean isPeek, Section currentSection,
                         Function0<QuestionnaireHeaderFilterHolder> fetchHeaderFilterHolder,
                         Action0 reloadContent) {
        // Returns early only when the section is the same page, both lists hold equal models by
        // name, and the peek mode is unchanged.
        if (!sectionChanged(currentSection) && !needSetNewItems(items, isPeek)) {
            return;
        }

        mCurrentSection = currentSection;
        mItems = items;
        // Presets apply only when there are items and the holder asks for them; otherwise existing
        // selections are left as they are.
        if (mItems == null || mItems.isEmpty() || !fetchHeaderFilterHolder.run().isNeedPreset()) {
            //nothing need to do
        } else {
            DefaultFilterModel defaultFilterModel = DbHeaderFilters.getDefaultFilter(currentSection);
            if (defaultFilterModel != null) {
                for (FilterModel model : mItems) {
                    if (model.mId.equals(defaultFilterModel.mItemId)) {
                        // Example: a stored index of 2 applies only if the header has at least 3
                        // options; an index that is too large is skipped, yet the loop still stops
                        // at the matching header, so reloadContent runs at most once.
                        if (model.mItems.size() > defaultFilterModel.mFilterId) {
                            FilterItemModel filterModel = model.mItems.get(defaultFilterModel.mFilterId);
                            setSelectedHeaderFilter(model.mId, defaultFilterModel.mFilterId);
                            fetchHeaderFilterHolder.run().setHeaderFilter(model.mId, filterModel.mQuery);
                            reloadContent.run();
                        }
                        break;
                    }
                }
            }
        }

        // Without peek, each of n headers gets 1/n of the width, so 4 headers take 25% each; in
        // peek mode, or with no items, the ratio is 0 and headers wrap their content.
        mLayoutManager.setRatio(isPeek || mItems == null || mItems.size() == 0 ? 0 : 1.f / mItems.size());
        notifyDataSetChanged();

        if (isPeek) {
            // wrap content unless all filters fit without scrolling
            mList.post(() -> {
                if (!mList.canScrollHorizontally(1)) {
                    mLayoutManager.setRatio(!isPeek || mItems == null || mItems.size() == 0 ? 0 : 1.f / mItems.size());
                    notifyDataSetChanged();
                }
            });
        }
    }

    private boolean sectionChanged(Section section) {
        // Any null section counts as a change; otherwise sections match when their QPageKey values
        // are equal.
        return mCurrentSection == null || section == null
                ||
                !new QPageKey(mCurrentSection).equals(new QPageKey(section));
    }

    private boolean needSetNewItems(List<FilterModel> items, boolean isPeek) {
        // Compares as sets through FilterModel.equals, so order is ignored. The last term is true
        // when the current mode, read as peek when the ratio is 0 or less, differs from the
        // requested one. After the posted step raises the ratio for a peek list, the next peek
        // call therefore sets the items again.
        return mItems == null || mItems.isEmpty()
                || !mItems.containsAll(items)
                || !items.containsAll(mItems)
                || mLayoutManager.getRatio() <= 0 != isPeek;
    }

    public Map<String, Integer> getSelectedHeaderFilters() {
        return mSelectedHeaderFilters;
    }

    public int getLastSelectedFilterHeader() {
        return mLastSelectedItem;
    }

    private int getSelectedHeaderFilter(String column) {
        Integer result = mSelectedHeaderFilters.get(column);
        // A header with no stored choice counts as option 0.
        return result != null ? result : 0;
    }

    private void setSelectedHeaderFilter(String column, int filterIndex) {
        mSelectedHeaderFilters.put(column, filterIndex);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(com.solroren.sw.module.questionnaire.R.layout.questionnaire_table_header_item, parent, false),
                mOnItemSelected);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FilterModel item = mItems.get(position);
        Integer selectedItem = mSelectedHeaderFilters.get(item.mId);

        int position_background;
        // Picks a border drawable by place: a lone header, the first, the last or one in the
        // middle.
        if (mItems.size() == 1) {
            position_background = R.drawable.border_bottom;
        } else if (position == 0) {
            position_background = R.drawable.border_bottom_right;
        } else if (position == mItems.size() - 1) {
            position_background = R.drawable.border_bottom_left;
        } else {
            position_background = R.drawable.border_bottom_left_right;
        }

        // Totals show on every header or on none, depending on whether the section has any total;
        // each header then asks for its own total by position.
        boolean isTotalVisible = mTotalsHelper.hasAtLeastOneTotal(mCurrentSection);

        holder.bind(item, position, position_background,
                (selectedItem == null) ? 0 : selectedItem,
                mTotalsHelper.getCountedTotal(mCurrentSection, position),
                isTotalVisible);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

}
