/*
 * Builds a horizontal row of TextView indicators, one per ItemModel, each red when its model
 * reports checked and gray otherwise. initFilterBar stores the model list and listener and appends
 * one indicator per model, with the model kept as the view's tag. onClick reads that tag back,
 * toggles the model, restyles its indicator and then reports the click. The list is shared with
 * the caller, so after changing models directly the caller uses updateIndicators to restyle every
 * indicator from its model.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.core.customization.FieldsNameCustomizer;

import java.util.List;

/**
 * Bar of text indicators, one per ItemModel.
 * Usage:
 * 1. Create a list of items that will be displayed in filter bar
 * 2. Pass it with an OnFilterBarItemClick listener to initFilterBar()
 * A click on a clickable item toggles it and is reported to the listener.
 */
public class FilterBar_GOODBYE_TCUI extends LinearLayout implements View.OnClickListener {
    /**
     * Returned by getIndicatorIndex when no child carries the given model.
     */
    public static final int INDEX_IS_NOT_SET = -1;
    private List<ItemModel> mItems;
    private OnFilterBarItemClick mListener;

    public FilterBar_GOODBYE_TCUI(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Indicators are appended to existing children without clearing them, so a second call adds a
     * second set of indicators.
     */
    public void initFilterBar(List<ItemModel> models, OnFilterBarItemClick listener) {
        mItems = models;
        mListener = listener;
        initIndicators();
    }

    @Override
    public void onClick(View v) {
        // Every child is created by addIndicator with its ItemModel as tag, so the cast holds for
        // views this bar made.
        ItemModel itemModel = (ItemModel) v.getTag();
        // Clicks on non-clickable items, and any click before a listener is set, change nothing
        // and are not reported.
        if (itemModel.isClickable() && mListener != null) {
            toggleIndicator(itemModel);
            updateIndicator(itemModel);
            mListener.onItemClick(this, itemModel);
        }
    }

    /**
     * The color set here follows the state before the toggle; onClick calls updateIndicator right
     * after, which recolors from the toggled state.
     */
    private void toggleIndicator(ItemModel item) {
        int index = getIndicatorIndex(item);
        TextView layout = (TextView) getChildAt(index);

        if (item.isChecked()) {
            layout.setTextColor(Color.RED);
        } else {
            layout.setTextColor(Color.GRAY);
        }

        item.toggle();
    }

    private void initIndicators() {
        for (ItemModel item : mItems) {
            addIndicator(item);
        }
    }

    private void addIndicator(ItemModel item) {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams params;
        // A positive fixed width gives the indicator that exact width in pixels; otherwise it gets
        // weight 1 and shares the width with the other weighted indicators, so in a bar of only
        // three unfixed indicators each gets a third.
        if (item.isFixedWidth()) {
            params = new LayoutParams(item.getFixedWidht(), LayoutParams.MATCH_PARENT);
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        }

        textView.setLayoutParams(params);
        textView.setGravity(item.getGravity());
        textView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        textView.setText(FieldsNameCustomizer.getCustomFieldNameById(item.getStringId()));
        textView.setOnClickListener(this);
        textView.setTag(item);

        if (item.isChecked()) {
            textView.setTextColor(Color.RED);
        } else {
            textView.setTextColor(Color.GRAY);
        }

        this.addView(textView);
    }

    /**
     * Reapplies size, gravity, text, visibility and color from the model; a model with no
     * indicator in this bar is ignored.
     */
    private void updateIndicator(ItemModel item) {
        int index = getIndicatorIndex(item);
        if (index != INDEX_IS_NOT_SET) {
            TextView textView = (TextView) this.getChildAt(index);
            LinearLayout.LayoutParams params;
            if (item.isFixedWidth()) {
                params = new LayoutParams(item.getFixedWidht(), LayoutParams.MATCH_PARENT);
            } else {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
            }

            textView.setLayoutParams(params);
            textView.setGravity(item.getGravity());
            textView.setText(FieldsNameCustomizer.getCustomFieldNameById(item.getStringId()));
            textView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            textView.setTag(item);

            if (item.isChecked()) {
                textView.setTextColor(Color.RED);
            } else {
                textView.setTextColor(Color.GRAY);
            }
        }
    }

    public void updateIndicators() {
        for (ItemModel item : mItems) {
            updateIndicator(item);
        }
    }

    /**
     * Matches by identity, not equals, so only the exact model instance passed to initFilterBar is
     * found; an empty bar returns INDEX_IS_NOT_SET at once.
     */
    private int getIndicatorIndex(ItemModel item) {
        int count = this.getChildCount();
        if (count == 0) {
            return INDEX_IS_NOT_SET;
        }
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            ItemModel itemDataModel = (ItemModel) view.getTag();
            if (itemDataModel == item) {
                return i;
            }
        }
        return INDEX_IS_NOT_SET;
    }

    /**
     * Linear search by id: the first model with that id wins, and null is returned when none
     * matches.
     */
    public ItemModel getItemModel(int id) {
        ItemModel filterItem = null;
        for (ItemModel item : mItems) {
            if (item.mId == id) {
                filterItem = item;
                break;
            }
        }
        return filterItem;
    }

    //interface for handle click events
    public interface OnFilterBarItemClick {
        void onItemClick(FilterBar_GOODBYE_TCUI layout, ItemModel itemModel);
    }

    /**
     * Display state for one indicator; non-clickable models ignore setChecked and toggle and
     * always report unchecked.
     */
    public static class ItemModel {
        private final int mId;
        private final int mStringId;
        private boolean mIsChecked;
        private boolean mClickable;
        private boolean mVisibility;
        private int mGravity;
        private int mFixedWidth;

        /**
         * The shorter constructors default to clickable, visible, centered and a fixed width of 0,
         * which means weighted width.
         */
        public ItemModel(int id, boolean isChecked, int string_id) {
            this(id, isChecked, true, string_id, true, Gravity.CENTER);
        }

        public ItemModel(int id, boolean isChecked, boolean isClickable, int string_id) {
            this(id, isChecked, isClickable, string_id, true, Gravity.CENTER);
        }

        public ItemModel(int id, boolean isChecked, boolean isClickable, int string_id, boolean vis, int gravity) {
            this(id, isChecked, isClickable, string_id, vis, gravity, 0);
        }

        public ItemModel(int id, boolean isChecked, boolean isClickable, int string_id, boolean vis, int gravity, int fixedWidth) {
            this.mId = id;
            mIsChecked = isChecked;
            mClickable = isClickable;
            this.mStringId = string_id;
            mVisibility = vis;
            mGravity = gravity;
            mFixedWidth = fixedWidth;
        }

        public int getId() {
            return mId;
        }

        public int getStringId() {
            return mStringId;
        }

        /**
         * A model built checked but not clickable still reports false here, so it is drawn gray.
         */
        public boolean isChecked() {
            return mIsChecked && mClickable;
        }

        public void setChecked(boolean mIsChecked) {
            if (!mClickable) return;
            if (this.mIsChecked != mIsChecked) {
                this.mIsChecked = mIsChecked;
            }
        }

        public boolean isVisible() {
            return mVisibility;
        }

        public void setVisible(boolean isVisible) {
            if (isVisible != this.mVisibility) {
                this.mVisibility = isVisible;
            }
        }

        public int getGravity() {
            return mGravity;
        }

        public void setGravity(int gravity) {
            if (this.mGravity != gravity) {
                this.mGravity = gravity;
            }
        }

        public boolean isClickable() {
            return mClickable;
        }

        public void toggle() {
            if (mClickable) {
                mIsChecked = !mIsChecked;
            }
        }

        /**
         * A width of zero or below means weighted layout.
         */
        public boolean isFixedWidth() {
            return mFixedWidth > 0;
        }

        public int getFixedWidht() {
            return mFixedWidth;
        }

    }
}
