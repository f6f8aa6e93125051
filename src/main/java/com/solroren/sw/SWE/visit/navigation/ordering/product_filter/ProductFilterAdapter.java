/*
 * Drives an expandable RecyclerView tree of product categories, groups and types, loading each
 * level lazily from DbProductFilter. The flat mWorkList holds the shown rows in display order, and
 * mExpandedItems holds the Id strings of expanded rows. Both lists survive recreation through
 * onSaveInstanceState and the constructor's Bundle. Tapping a chevron inserts or removes a row's
 * children directly below it, while tapping the row body reports it to the
 * ProductFilterSelectListener. Which levels exist comes from three preference flags read once at
 * construction.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterAdapter extends RecyclerView.Adapter {

    private static final String BUNDLE_WORK_LIST_ARRAY = "BUNDLE_WORK_LIST_ARRAY";
    private static final String BUNDLE_EXPANDED_ITEMS = "BUNDLE_EXPANDED_ITEMS";

    private Context mContext;
    /**
     * Level switches fixed at construction; they decide the top level and what each expansion
     * loads.
     */
    private boolean mHasCategoryLevel;
    private boolean mHasGroupLevel;
    private boolean mHasTypeLevel;

    /**
     * Visible rows in display order: a row's children sit directly after it, before its next
     * sibling.
     */
    private ArrayList<ProductTreeListModel> mWorkList;
    /**
     * Ids embed the whole path, such as category;group, so they stay distinct across levels.
     */
    private ArrayList<String> mExpandedItems;
    private ProductFilterSelectListener mSelectListener;

    /**
     * A non-empty restored work list is reused as is, so no query runs after recreation; an empty
     * one, fresh or restored, triggers a load of the top level.
     */
    public ProductFilterAdapter(Context context, Bundle savedInstanceState, ProductFilterSelectListener selectionListener) {
        mContext = context;
        mSelectListener = selectionListener;

        mHasCategoryLevel = Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_CATEGORY.get();
        mHasGroupLevel = Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_GROUP.get();
        mHasTypeLevel = Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_TYPE.get();

        if (savedInstanceState != null) {
            mWorkList = savedInstanceState.getParcelableArrayList(BUNDLE_WORK_LIST_ARRAY);
            mExpandedItems = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_ITEMS);
        } else {
            mWorkList = new ArrayList<>();
            mExpandedItems = new ArrayList<>();
        }
        if (mWorkList.size() == 0)
            initFirstLevel();
    }


    public ArrayList<ProductTreeListModel> getWorkList() {
        return mWorkList;
    }

    public ArrayList<String> getExpandedItems() {
        return mExpandedItems;
    }

    /**
     * Separates the two tap targets: onItemClick toggles expansion and onItemSelect chooses the
     * row as the filter.
     */
    interface ClickListener {
        void onItemClick(int position);

        void onItemSelect(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mName;
        View mRootView;
        ImageView mChevron;
        private ClickListener mClickListener;

        public ViewHolder(View itemView, ClickListener clickListener) {
            super(itemView);

            mRootView = itemView.findViewById(R.id.item_product_filter_list_row_without_divider);
            mName = itemView.findViewById(R.id.item_product_filter_level_name);
            mChevron = itemView.findViewById(R.id.item_product_filter_chevron);


            mClickListener = clickListener;
            mRootView.setOnClickListener(this);
            mChevron.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The chevron and row body share this handler and are told apart by view id; taps on a
            // holder with no adapter position are dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (mClickListener != null) {
                switch (view.getId()) {
                    case R.id.item_product_filter_chevron:
                        mClickListener.onItemClick(position);
                        break;
                    case R.id.item_product_filter_list_row_without_divider:
                        mClickListener.onItemSelect(position);
                        break;
                }
            }
        }
    }

    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void onItemClick(int position) {
            // Expanding inserts the children right after the tapped row and records its id; for
            // example, expanding row 2 into three groups moves the old row 3 to index 6.
            ProductTreeListModel fb = getItem(position);
            if (isExpanded(fb)) {
                collapse(fb);
            } else {
                List<ProductTreeListModel> children = getChildren(fb);
                mWorkList.addAll(position + 1, children);
                mExpandedItems.add(fb.id);
            }

            // A full refresh is used because many positions shift and the tapped row's chevron
            // icon must flip as well.
            notifyDataSetChanged();
        }

        @Override
        public void onItemSelect(int position) {
            // Passes the whole model whatever its level, so the listener can read which category,
            // group or type was chosen.
            ProductTreeListModel model = mWorkList.get(position);
            mSelectListener.onProductFilterSelect(model);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.item_product_filter_list_row, parent, false);
        return new ViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = ((ViewHolder) holder);
        ProductTreeListModel item = getItem(position);
        vh.mName.setText(item.name);
        // Indents by depth as 5 + level × 20 dp: categories get 25 dp, groups 45 dp and types 65
        // dp.
        vh.mRootView.setPadding((int) Commons.getComplexUnitInPixels(mContext, 5 + item.level * 20, TypedValue.COMPLEX_UNIT_DIP),
                0, 0, 0);
        // INVISIBLE rather than GONE keeps the chevron's space, so names line up whether or not a
        // row can expand.
        vh.mChevron.setVisibility(item.childLevel > 0 ? View.VISIBLE : View.INVISIBLE);
        vh.mChevron.setImageResource(isExpanded(item) ? R.drawable._chevron_up : R.drawable._chevron_down);

        // Level 1 rows get the main selector, level 2 the child selector, and any other level the
        // grey one.
        vh.mRootView.setBackground(
                item.level == 1
                        ? mContext.getResources().getDrawable(R.drawable.c__row_selector)
                        : item.level == 2
                        ? mContext.getResources().getDrawable(R.drawable.expandable_child_row_selector)
                        : mContext.getResources().getDrawable(R.drawable.c__row_selector_grey)
        );
    }

    @Override
    public int getItemCount() {
        return mWorkList.size();
    }


    protected ProductTreeListModel getItem(int position) {
        return mWorkList.get(position);
    }

    /**
     * The host must call this from its own save hook for the constructor to restore the tree and
     * its expansion state.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(BUNDLE_WORK_LIST_ARRAY, mWorkList);
        outState.putStringArrayList(BUNDLE_EXPANDED_ITEMS, mExpandedItems);
    }

    private boolean isExpanded(ProductTreeListModel fb) {
        return mExpandedItems.contains(fb.id);
    }

    /**
     * Re-runs the same child query and removes each of those rows from the work list, first
     * collapsing any that are expanded so their descendants are removed too.
     */
    private void collapse(ProductTreeListModel fb) {
        List<ProductTreeListModel> children = getChildren(fb);
        for (ProductTreeListModel fb2 : children) {
            if (isExpanded(fb2)) {
                collapse(fb2);
            }
            mWorkList.remove(fb2);
        }
        mExpandedItems.remove(fb.id);
    }

    /**
     * The top level is the highest enabled one, and its rows' ChildLevel is the next enabled level
     * below; with categories and types on but groups off, categories expand straight into types.
     * With no level enabled, all types are listed flat.
     */
    private void initFirstLevel() {
        if (mHasCategoryLevel) {
            mWorkList.addAll(
                    DbProductFilter.getCategories(
                            mHasGroupLevel
                                    ? DbProductFilter.LEVEL_GROUPS
                                    : mHasTypeLevel
                                    ? DbProductFilter.LEVEL_TYPES
                                    : DbProductFilter.LEVEL_NONE)
            );
        } else {
            if (mHasGroupLevel) {
                mWorkList.addAll(DbProductFilter.getGroups(DbProductFilter.L_VALUE_ALL, mHasTypeLevel ? DbProductFilter.LEVEL_TYPES : DbProductFilter.LEVEL_NONE));
            } else {
                mWorkList.addAll(DbProductFilter.getTypes(DbProductFilter.L_VALUE_ALL, DbProductFilter.L_VALUE_ALL));
            }
        }
    }

    /**
     * Groups are filtered by the row's category; types by its group, or by its category when the
     * group column holds L_VALUE_ALL. A row whose ChildLevel is anything else yields null.
     */
    private List<ProductTreeListModel> getChildren(ProductTreeListModel item) {
        switch (item.childLevel) {
            case DbProductFilter.LEVEL_GROUPS:
                return DbProductFilter.getGroups(item.categoryId, mHasTypeLevel ? DbProductFilter.LEVEL_TYPES : DbProductFilter.LEVEL_NONE);
            case DbProductFilter.LEVEL_TYPES:
                return DbProductFilter.getTypes(item.categoryId, item.groupId);
        }
        return null;
    }

}
