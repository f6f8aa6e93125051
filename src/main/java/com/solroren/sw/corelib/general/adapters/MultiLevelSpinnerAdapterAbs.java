/*
 * Shows a flattened tree (`MLList`) as rows of a single-choice `ListView`: each row is indented by
 * its level, has an expand/collapse indicator, and has a checkbox and selection area that check
 * the row. A click on a row's checkbox or selection area is forwarded as a `ListView` item click.
 * An indicator click expands or collapses the list and records the event position and kind in
 * fields. `onChanged` then refreshes the views, and `handleEvent` uses those fields to scroll new
 * children into view and restore the checked row, then clears the event. The click listeners and
 * `handleEvent` use `mListView`, which is only captured in `getView`, so rows must have been drawn
 * first.
 */
package com.solroren.sw.corelib.general.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.widgets.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.corelib.utils.mlcollection.MLItem;
import com.solroren.sw.corelib.utils.mlcollection.MLList;

public abstract class MultiLevelSpinnerAdapterAbs extends BaseAdapter
        implements ISpinnerWidgetAdapter {

    /**
     * Tree rows in display order; every position in this class indexes into it. It is not assigned
     * here, so it must be set before `getCount` or `getView` run.
     */
    protected MLList mList;

    /**
     * The tag holds the row position; forwarding it as an item click lets the `ListView` update
     * its checked row and call its item listener as if the row itself were tapped.
     */
    protected View.OnClickListener mSelectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            mListView.performItemClick(null, position, 0);
        }
    };

    /**
     * Tries expand first, then collapse only if `canCollapse` allows it; either way
     * `mEventPosition` and `mEventIsExpandEvent` are left set for `handleEvent`.
     */
    protected View.OnClickListener mActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEventPosition = (Integer) v.getTag();
            if (mList.canExpand(mEventPosition)) {
                mEventIsExpandEvent = true;
                mList.expand(mEventPosition);
            } else if (canCollapse(mEventPosition)) {
                MLItem item = mList.get(mEventPosition);
                // get sub-items count of event item to be collapsed
                mEventItemSubItemsCount = 0;
                int sourceItemLevel = item.getLevel();

                // Counts following rows until one on the same level appears; for an item at 3 on
                // level 1 with rows 4 and 5 on level 2 and row 6 on level 1, the count is 2.
                for (int i = mEventPosition + 1; i < mList.size() && mList.get(i).getLevel() != sourceItemLevel; i++) {
                    mEventItemSubItemsCount++;
                }

                mEventIsExpandEvent = false;
                // Read before collapsing, because the collapse removes rows and shifts the checked
                // index.
                int currentCheckedPosition = mListView.getCheckedItemPosition();
                int collapsingPosition = mEventPosition;
                int collapsedCount = mList.collapse(mEventPosition);

                // Example: checked row 8, collapsing row 3 removes 2 rows, so row 6 is checked
                // instead.
                if (collapsingPosition < currentCheckedPosition ) {
                    // update checked position if collapsing item is higher
                    // in the tree than checked item so checked item will be kept in visible place
                    final int newPosition = currentCheckedPosition - collapsedCount;
                    mListView.setItemChecked(newPosition, true);
                }
            }
        }
    };

    protected ListView mListView = null;
    protected Context mContext = null;

    /**
     * Indent per tree level, passed to `setMargins`, which takes pixels.
     */
    private static final int LEFT_MARGIN = 30;

    protected int mEventItemSubItemsCount;
    protected boolean mEventIsExpandEvent;
    /**
     * `NOTHING` means no expand/collapse is waiting for `handleEvent`.
     */
    protected int mEventPosition = NOTHING;

    private static final int NOTHING = -1;

    protected Drawable mExpandedDrawable;
    protected Drawable mCollapsedDrawable;

    /**
     * The group indicators are resolved from the context theme, so the context must carry a theme
     * defining `expandableListViewStyle`.
     */
    public MultiLevelSpinnerAdapterAbs(Context context) {
        mContext = context;

        initGroupIndicators();
    }

    /**
     * Views are refreshed first so that `handleEvent` scrolls and checks against the updated rows.
     */
    public void onChanged() {
        notifyDataSetChanged();
        handleEvent();
    }

    @Override
    public int getCount() {
        int size = mList.size();

        // A tree holding only one childless row reports zero rows, so the list shows empty.
        if (size == 1) {
            if (mList.get(0).getChildCount() == 0) {
                return 0;
            }
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows above are expanded or collapsed.
        return position;
    }

    /**
     * для того, что бы можно было проверить, может ли узел свернуться.
     * В сворачивании узла нельзя допускать потери выбранного элемента.
     *
     * @param position индекс узла для проверки возможности сворачивания
     * @return возвращает true если узел может свернуться.
     */
    protected boolean canCollapse(int position) {
        boolean canCollapse = mList.canCollapse(mEventPosition);

        if (canCollapse) {
            MLItem item = mList.get(position);

            MLItem checkedItemParent = null;
            // Without a checked row there is no ancestor chain to protect, and this check avoids
            // `get(-1)`.
            if (mListView.getCheckedItemPosition() != ListView.INVALID_POSITION) {
                checkedItemParent = mList.get(mListView.getCheckedItemPosition()).getParent();
            }

            // bottom-up check up checked item hierarchy
            // if any of parents equals to current item. then we can't collapse it
            while (checkedItemParent != null) {
                if (checkedItemParent.equals(item)) {
                    canCollapse = false;
                    break;
                }
                checkedItemParent = checkedItemParent.getParent();
            }
        }

        return canCollapse;
    }

    public View getView(int position, View row, ViewGroup parent) {
        // Captures the list so the click listeners and `handleEvent` can reach it.
        mListView = (ListView) parent;
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.pfli_ml_prod_filter, parent, false);
        }

        // The same tag goes on the checkbox, selection area and indicator, so each listener knows
        // its row.
        Integer tag = position;
        ImageView indicator = row.findViewById(R.id.indicator);
        TextView itemText = row.findViewById(R.id.item_text);
        CheckBox checkmark = row.findViewById(R.id.checkmark);

        checkmark.setTag(tag);
        // The checkbox mirrors the `ListView` checked position rather than keeping its own state,
        // which matters for recycled rows.
        checkmark.setChecked(mListView.getCheckedItemPosition() == position);
        checkmark.setOnClickListener(mSelectionClickListener);

        View selection = row.findViewById(R.id.selection);
        selection.setTag(tag);
        selection.setOnClickListener(mSelectionClickListener);

        MLItem treeItem = mList.get(position);
        if (treeItem.getChildCount() > 0) {
            indicator.setImageDrawable(treeItem.isExpanded() ? mExpandedDrawable : mCollapsedDrawable);
            indicator.setTag(tag);
            indicator.setOnClickListener(mActionClickListener);
        } else {
            // Leaves get no icon and no listener; clearing both matters because a recycled row may
            // still carry a parent's.
            indicator.setTag(tag);
            indicator.setOnClickListener(null);
            indicator.setImageDrawable(null);
        }

        // Copies the indicator params and sets the left margin to level times 30, for example 60
        // pixels on level 2.
        LinearLayout.LayoutParams content = new LinearLayout.LayoutParams(indicator.getLayoutParams());
        content.setMargins(treeItem.getLevel() * LEFT_MARGIN, content.topMargin, content.rightMargin, content.bottomMargin);
        indicator.setLayoutParams(content);

        itemText.setText(getItemValue(position));
        itemText.setTextColor(Color.BLACK);
        row.setBackgroundColor(Color.WHITE);

        return row;
    }

    /**
     * Runs once per recorded event; after an expand it may scroll, and for both kinds it re-checks
     * the selected row.
     */
    protected void handleEvent() {

        if (NOTHING != mEventPosition) {
            int currentPosition = mListView.getCheckedItemPosition();

            if (mEventIsExpandEvent) {
                int expandedItemSubItemCount = mList.get(mEventPosition).getChildCount();
                int firstVPos = mListView.getFirstVisiblePosition();
                int lastVPos = mListView.getLastVisiblePosition();
                // `viewCount` is the number of rows on screen and `movePosition` is how many of
                // them lie below the expanded row.
                int viewCount = lastVPos - firstVPos + 1;
                int movePosition = lastVPos - mEventPosition;

                View lastItem = mListView.getChildAt(lastVPos);
                if (lastItem == null || lastItem.getBottom() > mListView.getHeight()) {
                    // last row is not fully visible
                    movePosition--;
                    viewCount--;
                }

                int scrollCount = expandedItemSubItemCount;
                // Example: visible rows 0 to 9, expand at 7 with 5 children: `viewCount` is 10,
                // `movePosition` is 2, `scrollCount` is 5, `scrollOffset` is 4, so the list
                // scrolls toward row 11.
                if (scrollCount >= viewCount) {
                    scrollCount = viewCount;
                }

                if (scrollCount >= movePosition) {
                    int scrollOffset = scrollCount;
                    if (movePosition > 0) scrollOffset--;
                    if (scrollOffset >= viewCount) scrollOffset--;

                    mListView.smoothScrollToPosition(mEventPosition + scrollOffset, mList.size() - 1);
                }

                // Rows inserted above the checked row push it down; checked 8, expanding row 3
                // with 4 children gives 12.
                currentPosition += (mEventPosition >=currentPosition ? 0 : expandedItemSubItemCount);
            }
            // `getCheckedItemPosition` returns -1 when nothing is checked, so row 0 is checked
            // then.
            if (currentPosition < 0) {
                currentPosition = 0;
            }

            mListView.setItemChecked(currentPosition, true);

            mEventPosition = NOTHING;
        }
    }

    /**
     * Takes the `groupIndicator` state list from the theme's expandable list style; `getCurrent`
     * after each `setState` picks the expanded image and then the image used for the collapsed
     * state.
     */
    private void initGroupIndicators() {
        Resources.Theme theme = mContext.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(android.R.attr.expandableListViewStyle, typedValue, true);

        TypedArray array = theme.obtainStyledAttributes(typedValue.resourceId, new int[]{android.R.attr.groupIndicator});
        StateListDrawable listDrawable = (StateListDrawable) array.getDrawable(0);

        listDrawable.setState(new int[]{android.R.attr.state_expanded});
        mExpandedDrawable = listDrawable.getCurrent();

        listDrawable.setState(new int[]{android.R.attr.state_first});
        mCollapsedDrawable = listDrawable.getCurrent();
    }
}
