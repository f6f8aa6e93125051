/*
 * Backs a visit's navigation drawer list. setData builds the rows: fixed FakeActivity entries
 * placed around the caller's BizNavigator.ActivityModel items. getView renders each row's title
 * and colours, and casts every row that is not a FakeActivity to ActivityModel.
 * setSelectedPosition records the highlighted row and marks the next activity as allowed. The
 * telegram row's index is only learned while rendering, and it changes how far unlocking may
 * reach.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.main_board.EMainBoard;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;

import java.util.ArrayList;
import java.util.List;

public class VisitNavigationAdapter extends BaseAdapter {

    /**
     * Attached to the row as its tag, so recycled rows reuse the looked-up title and divider
     * views.
     */
    private class ViewHolder {
        public View row;
        public TextView labelView;
        public View divider;
    }

    public static final int DEFAULT_SELECTED_INDEX = -1;
    /**
     * Compared with each position in getView; -1 matches no row, so nothing is highlighted before
     * setSelectedPosition.
     */
    private long mSelectedPosition = DEFAULT_SELECTED_INDEX;
    private final boolean mIsQuickOrder;
    /**
     * Set only when getView renders the TELEGRAM row; unlockNextActivity checks only whether it is
     * still -1.
     */
    private int mTelegramIndex = -1;
    private final List<Object> mActivityList = new ArrayList<>();

    public VisitNavigationAdapter(boolean isQuickOrder) {
        mIsQuickOrder = isQuickOrder;
    }

    @Override
    public int getCount() {
        return mActivityList.size();
    }

    /**
     * VISIT is always at index 0, then the given items. Outside quick order, VISIT_PHOTO follows,
     * then TELEGRAM if the profile details contain the telegram detail name. For example, three
     * models without telegram give five rows.
     */
    public void setData(List<? extends Object> data) {
        mActivityList.clear();
        mActivityList.add(FakeActivity.VISIT);
        mActivityList.addAll(data);
        if (!mIsQuickOrder) {
            mActivityList.add(FakeActivity.VISIT_PHOTO);
            if (DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.TELEGRAM.getDetailName())) {
                mActivityList.add(FakeActivity.TELEGRAM);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mActivityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources res = SalesWorksApplication.getContext().getResources();
        ViewHolder holder;
        String title = "";
        if (convertView == null) {
            convertView = LayoutInflater.from(SalesWorksApplication.getContext()).inflate(R.layout.main_board_drawer_visit_row, parent, false);
            holder = new ViewHolder();
            holder.row = convertView;
            holder.labelView = (TextView) convertView.findViewById(R.id.title);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        if (mActivityList.get(position) instanceof FakeActivity) {
            FakeActivity activityModel = (FakeActivity) mActivityList.get(position);
            switch (activityModel) {
                case VISIT:
                    title = res.getString(R.string.target_activity_title_visit);
                    break;
                case VISIT_PHOTO:
                    title = res.getString(R.string.label_visit_photo);
                    holder.divider.setVisibility(View.VISIBLE);
                    break;
                case TELEGRAM:
                    mTelegramIndex = position;
                    title = res.getString(R.string.telegram_title);
                    // The divider is hidden when the row above is a FakeActivity, such as
                    // VISIT_PHOTO right before it. The position > 0 test keeps the lookup from
                    // reading index -1.
                    holder.divider.setVisibility(position > 0 && mActivityList.get(position - 1) instanceof FakeActivity ? View.GONE : View.VISIBLE);
                    break;
            }
        } else {
            String modelTitle = ((BizNavigator.ActivityModel) mActivityList.get(position)).getModel().title;
            // A literal title wins; titleRes is resolved only when the title is null.
            title = modelTitle == null ? res.getString(((BizNavigator.ActivityModel) mActivityList.get(position)).getModel().titleRes) : modelTitle;
            // visit state 2: activity is unavailable
            if (((BizNavigator.ActivityModel) mActivityList.get(position)).getVisitState() == 2) {
                holder.row.setBackgroundResource(R.color._activity_unavailable);
                holder.labelView.setTextColor(res.getColor(R.color.gray));
            } else {
                // Only available activity rows show selection, with a dark background and blue
                // text.
                holder.row.setBackgroundResource((position == mSelectedPosition) ? R.color._color_black_75 : R.drawable.c__ab_items_selector);
                holder.labelView.setTextColor((position == mSelectedPosition) ? res.getColor(R.color._color_blue) : res.getColor(R.color._color_black_950));
            }
        }
        holder.labelView.setText(title);
        return convertView;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // Unlocking runs before notifyDataSetChanged, so one redraw shows both the highlight and
        // the newly allowed row.
        unlockNextActivity(position);
        notifyDataSetChanged();
    }

    private void unlockNextActivity(int position) {
        int mActivityListOffset = mIsQuickOrder ? 1 : (mTelegramIndex == -1 ? 2 : 3); // quick order offset 1 for [Visit]; if telegram not active offset 2 for [Visit, visit photo] else 3 for [Visit, visit photo and Telegram]
        // With rows [VISIT, A, B, C, VISIT_PHOTO] and offset 2: position 1 unlocks B, and position
        // 2 unlocks C. Position 3 returns, since 3 >= 5 - 2. Position 0 never unlocks anything.
        if (position <= 0 || mActivityList.size() <= position + 1 || position >= mActivityList.size() - mActivityListOffset)
            return;
        Object object = mActivityList.get(position + 1);
        if (object instanceof BizNavigator.ActivityModel) {
            BizNavigator.ActivityModel nextActivity = (BizNavigator.ActivityModel) object;
            // visit state 3: activity is allowed
            nextActivity.setVisitState(3);
        }
    }

    public boolean isContentActivity(long itemId) {
        // itemId is a row index, because getItemId returns the position. Identity comparison works
        // since the entries are enum constants.
        return mActivityList.get((int) itemId) == FakeActivity.VISIT_PHOTO;
    }

    public boolean isTelegramActivity(long itemId) { return mActivityList.get((int) itemId) == FakeActivity.TELEGRAM; }

    public long getSelectedPosition() {
        return mSelectedPosition;
    }
}
